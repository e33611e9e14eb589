package presenter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import model.CProject;
import model.CProject$CreationStates;
import model.LoaderInfoString;

import org.jdom2.Element;
import org.jdom2.Namespace;

import presenter.report.ReportOptions;

import view.MainWindow;
import view.TextOutput;
import view.TextOutput$TextCategories;

/**
 * SwingWorker class (executed in background task) to load a project
 */
class Presenter$ProjectLoadTask extends SwingWorker {
    
    /** Path of the file that belongs to the project */
    private String projectPath;
    /** JDOM 2 root element of the XML tree of the project file */
    private Element projectRoot;
    /** Flag that indicates if the project could be loaded successfully */
    private boolean loaded = false;
    /** Version of the project save format */
    private String formatVersion = "1.0";
    
    /**
     * Constructor
     * @param path Path of the file that contains the project
     * @param jdomRoot JDOM 2 element that is a root of the XML structure of the project file
     */
    Presenter$ProjectLoadTask(String path, Element jdomRoot) {
        this.projectPath = path;
        this.projectRoot = jdomRoot;
    }
    
    /**
     * Load a project in file format V6
     * @return false, if the user aborted the conversion, else true
     */
    private Boolean loadV6Project() {
        boolean modelOk = true;
        boolean languageSet = false;

        // Project data is read from this namespace, while languages below are read from
        // CProject.COMMONNS.
        final Namespace ns = CProject.getV6ProjectNamespace();
        
        Element e;
        // Without this element the version stays "1.0", so the file is converted by the version 1
        // package converter further down.
        if ((e = this.projectRoot.getChild("presenterversion", ns)) != null)
                this.formatVersion = e.getText();
        
        List<Element> languagesList = this.projectRoot.getChildren("language", CProject.COMMONNS);
        String l;
        // Empty entries and duplicates are skipped. The first language listed becomes the selected
        // one.
        for (Element el: languagesList) {
            l = el.getText();
            
            if ((l==null) || l.isEmpty())
                continue;
            if (!Presenter.projectLanguages.contains(l))
                Presenter.projectLanguages.add(l);
        }
        
        // If the project defines no language, set the default language
        if (Presenter.projectLanguages.isEmpty()) {
            Presenter.setDefaultLanguage();
            languageSet = true;
        }
        else
            Presenter.selectedLanguage = (String) Presenter.projectLanguages.get(0);
        
        Presenter.mainWindow.setLanguageText(Presenter.selectedLanguage);
        
        // read content from JDOM structure
        Presenter.project = new CProject(this.projectPath, this.projectRoot);
        
        // The architecture is reset before loading, so each project load starts from a reset
        // state.
        ArchitecturePresenter.reset();
        ArchitecturePresenter.load(Presenter.getProjectDirectory());
        
        // Loader messages are flushed to the output as info and the buffer is cleared, so the next
        // load does not repeat them.
        if (Presenter.project.getStatus() != CProject$CreationStates.OK) {
            TextOutput.addText(LoaderInfoString.getText(),TextOutput$TextCategories.Info);
            LoaderInfoString.clear();
        } else {
            // Versions are compared as strings, character by character. For example, "5.3" sorts
            // before "6.", so the project is marked changed and saved in the current format.
            if (this.formatVersion.compareTo("6.") < 0)
                languageSet = true;
            if (languageSet)
                Presenter.project.setChanged();
            // Versions sorting before "4.", such as "3.9" or the default "1.0", need package
            // conversion.
            if (this.formatVersion.compareTo("4.") < 0) {
                // Backup project file
                try {
                    // The backup goes next to the project file as <projectName>.prj_backup and
                    // replaces any earlier backup.
                    Path backupPath = new File(Presenter.getProjectDirectory(), Presenter.project.getProjectName()+".prj_backup").toPath();
                    Files.copy(Presenter.projectFile.toPath(), backupPath, StandardCopyOption.REPLACE_EXISTING);
                    // Let user confirm the conversion
                    Object[] options = {"Ok", "Cancel"};
                    // With DEFAULT_OPTION the dialog returns the chosen button's index, and "Ok"
                    // is index 0, which equals OK_OPTION. "Cancel" is the preselected button.
                    // Cancelling or closing the dialog aborts the load.
                    if (JOptionPane.showOptionDialog(Presenter.mainWindow,
                        "The project is in an older format.\n"+
                            "It will be converted to version 4.x format automatically.\n"+
                            "A backup of the project file has been created.\n"+
                            "However model files might be moved to other directories\n"+
                            "and generic basic events might be shifted to new libraries.\n"+
                            "Please save a copy of the project to another directory\n"+
                            "if you want to keep the old project before pressing 'Ok'.",
                            "Confirm project conversion",
                            JOptionPane.DEFAULT_OPTION,
                            JOptionPane.WARNING_MESSAGE,
                            null,
                            options,
                            options[1]) != JOptionPane.OK_OPTION)
                        return false;
                } catch (java.io.IOException e2) {
                    // Let user confirm the conversion
                    Object[] options = {"Ok", "Cancel"};
                    // The copy failed, so the same confirmation is shown without the sentence
                    // about the backup.
                    if (JOptionPane.showOptionDialog(Presenter.mainWindow,
                        "The project is in an older format.\n"+
                            "It will be converted to version 4.x format automatically.\n"+
                            "Please save a copy of the project to another directory\n"+
                            "if you want to keep the old project before pressing 'Ok'.",
                            "Confirm project conversion",
                            JOptionPane.DEFAULT_OPTION,
                            JOptionPane.WARNING_MESSAGE,
                            null,
                            options,
                            options[1]) != JOptionPane.OK_OPTION)
                        return false;
                }
                
                if (this.formatVersion.equals("1.0"))
                    Presenter.globalPackage = Presenter$MethodsForOldVersions.convertVersion1Package(this.projectRoot);
                else
                    Presenter.globalPackage = Presenter$MethodsForOldVersions.convertPackage(this.projectRoot);
                // A failed conversion skips package loading, but the report options and the backup
                // below still run.
                if (Presenter.globalPackage == null) {
                    modelOk = false;
                } else {
                    // The converted global package is registered first. The directory load below
                    // then reassigns globalPackage.
                    Presenter.packages.add(Presenter.globalPackage);
                    Presenter$MethodsForOldVersions.convertProjectElement(this.projectRoot);
                    Presenter.project.setChanged();
                }
            }
            
            if (modelOk) {
                // Load the global package and each package directory
                File[] packageDirectories = Presenter.getProjectDirectory().listFiles(new Presenter$DirectoryFileFilter());
                // One step is counted for the global package plus one per directory. For example,
                // 3 directories give 4 steps.
                Presenter.progressMonitor.createSublevel("Loading packages...", packageDirectories.length+1);

                boolean globalLoaded = false;

                Presenter.progressMonitor.nextTask("Loading global package...");
                Presenter.globalPackage = Presenter.loadPackage(Presenter.getProjectDirectory());
                if (Presenter.globalPackage == null)
                    globalLoaded = false;
                else
                    globalLoaded  = Presenter.globalPackage.loaded;

                // Sub-packages are loaded only when the global package loaded.
                if (globalLoaded) {
                    for (File d:packageDirectories) {
                        Presenter.progressMonitor.nextTask("Loading package '"+d.getName()+"' ...");

                        // The current library extension is preferred, with ".lib" as the fallback.
                        // A directory with neither file is skipped, but its progress step is still
                        // taken.
                        File libFile = new File(d, d.getName()+"."+LibraryPresenter.getFileNameExtension());
                        if (!libFile.exists()) {
                            libFile = new File(d, d.getName()+".lib");
                        }
                        if (libFile.exists()) {
                            Presenter.loadPackage(d);
                        }
                    }
                    // This runs once, after every package has been loaded.
                    if (this.formatVersion.compareTo("4.") < 0)
                        Presenter$MethodsForOldVersions.convertLoadedPackages();
                } else {
                    TextOutput.addText("Error: Cannot load project '"+Presenter.project.getProjectName()+"', because global package cannot be loaded.",TextOutput$TextCategories.Error);
                }
                Presenter.progressMonitor.finishLevel();
            }
            
            ReportOptions.setOptionsV6(this.projectRoot);
            
            Presenter.project.getDescription(Presenter.selectedLanguage);
            
            // The backup directory is a sibling of the project directory. For example, /work/proj
            // becomes /work/proj_V6.
            File backupDirectory = new File(Presenter.getProjectDirectory().getParentFile(), Presenter.getProjectDirectory().getName()+"_V6");
            JOptionPane.showMessageDialog(Presenter.mainWindow, "The project you just loaded uses older file formats.\nI'll create a backup in directory "+backupDirectory.toString(), "Creating Backup", JOptionPane.INFORMATION_MESSAGE);
            try {
                // The copy runs before saveAll(true), so the backup keeps the files in their old
                // format.
                Presenter.copyDirectory(Presenter.getProjectDirectory().toPath(), backupDirectory.toPath());
                Presenter.saveAll(true);
            } catch (IOException ex) {
                Object[] options = {"Continue", "Abort"};
                // "Continue" is index 0, which equals OK_OPTION. Choosing it converts without a
                // backup. "Abort" or closing the dialog fails the load.
                if (JOptionPane.showOptionDialog(Presenter.mainWindow,
                    "Could not create backup of your project because of:\n"+ex.getMessage(),
                    "Convert all files to most recent file format anyhow?",
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    Presenter.defaultDialogIcon,
                    options,
                    options[0]) == JOptionPane.OK_OPTION)
                    Presenter.saveAll(true);
                else {
                    this.loaded = false;
                    return false;
                }
            }
        }
        this.loaded = true;
        return true;
    }

    @Override
    public void done() {
        // The monitor is used by one task only. Clearing it makes a later task without a new
        // monitor return at once.
        if (Presenter.progressMonitor != null) {
            Presenter.progressMonitor.dispose();
            Presenter.progressMonitor = null;
        }
        
        // On failure the project and its file are cleared, so views and menus show no open
        // project.
        if (!this.loaded) {
            Presenter.project = null;
            Presenter.projectFile = null;
        }
        
        Presenter.refreshViews();
        Presenter.refreshProjectTree();
        Presenter.refreshMenus();
        Presenter.mainWindow.updateExportMenu(Presenter.project != null);
        
        // Errors take precedence over warnings. With neither, the status text stays unchanged.
        if (TextOutput.containsErrorMessage()) {
            MainWindow.setStatusText("Error: Error(s) detected while loading the project. See output window for details.");
        } else if (TextOutput.containsWarningMessage()) {
            MainWindow.setStatusText("Warning: Warnings(s) detected while loading the project. See output window for details.");
        }
        
        Presenter.loadingFinished();
    }

    @Override
    public Object doInBackground() {
        // The caller must create the progress monitor before executing this task. Otherwise
        // nothing is loaded.
        if (Presenter.progressMonitor == null)
            return false;
        this.loaded = false;
        
        if (this.projectRoot == null)
            return false;
        
        // Results of the V6 loader include false when the user aborts the conversion.
        if (this.projectRoot.getNamespace().equals(CProject.getV6ProjectNamespace()))
            return this.loadV6Project();
        
        // Only the V6 project namespace and the V7 common namespace are accepted.
        if (!this.projectRoot.getNamespace().equals(CProject.getV7CommonNamespace())) {
            TextOutput.addText("Error: Invalid XML namespace in project file. Cannot load project.", TextOutput$TextCategories.Error);
            return false;
        }
        
        final Namespace commonNs = CProject.getV7CommonNamespace();
        Element e;
        if ((e = this.projectRoot.getChild("fusasuVersion", commonNs)) != null)
                this.formatVersion = e.getText();
        
        // read content from JDOM structure
        Presenter.project = new CProject(this.projectPath, this.projectRoot);
        
        // The first described language becomes the selected one. A project without descriptions
        // gets "english".
        String[] availableLanguages = Presenter.project.getDescriptions().getLanguages();
        if (availableLanguages.length > 0) {
            Presenter.projectLanguages.addAll(Arrays.asList(availableLanguages));
            Presenter.setSelectedLanguage(availableLanguages[0]);
        } else {
            Presenter.addProjectLanguage("english");
            Presenter.setSelectedLanguage("english");
        }
        
        ArchitecturePresenter.reset();
        ArchitecturePresenter.load(Presenter.getProjectDirectory());
        
        // Unlike the V6 path, a bad creation status fails the load here, so done() clears the
        // project.
        if (Presenter.project.getStatus() != CProject$CreationStates.OK) {
            TextOutput.addText(LoaderInfoString.getText(),TextOutput$TextCategories.Info);
            LoaderInfoString.clear();
            return false;
        } else {
            // Load the global package and each package directory
            File[] packageDirectories = Presenter.getProjectDirectory().listFiles(new Presenter$DirectoryFileFilter());
            Presenter.progressMonitor.createSublevel("Loading packages...", packageDirectories.length+1);

            boolean globalLoaded = false;

            Presenter.progressMonitor.nextTask("Loading global package...");
            Presenter.globalPackage = Presenter.loadPackage(Presenter.getProjectDirectory());
            if (Presenter.globalPackage == null)
                globalLoaded = false;
            else
                globalLoaded  = Presenter.globalPackage.loaded;

            if (globalLoaded) {
                for (File d:packageDirectories) {
                    Presenter.progressMonitor.nextTask("Loading package '"+d.getName()+"' ...");

                    File libFile = new File(d, d.getName()+"."+LibraryPresenter.getFileNameExtension());
                    if (!libFile.exists()) {
                        libFile = new File(d, d.getName()+".lib");
                    }
                    if (libFile.exists()) {
                        Presenter.loadPackage(d);
                    }
                }
            } else {
                TextOutput.addText("Error: Cannot load project '"+Presenter.project.getProjectName()+"', because global package cannot be loaded.",TextOutput$TextCategories.Error);
            }

            // Report options are read even when the global package failed to load.
            ReportOptions.setOptionsV7(this.projectRoot);
            
            Presenter.progressMonitor.finishLevel();
            this.loaded = true;
        }
        return true;
    }
}
