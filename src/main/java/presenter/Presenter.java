package presenter;

import java.awt.Component;
import java.awt.Image;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;

import model.CGenericBasicEvent;
import model.CModel;
import model.CPackage;
import model.CPackageMember;
import model.CProject;
import model.Conversions;
import model.EditReturn;
import model.LoaderInfoString;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import presenter.report.ReportDocx;
import presenter.report.ReportOptions;

import view.MainWindow;
import view.ProjectPropertiesPanel;
import view.TextOutput;

/**
 * The presenter of the program. It holds the opened project and the settings that all parts of
 * the program share.
 */
public class Presenter {

    /** Extension of project files */
    static final String PROJECT_FILE_EXTENSION = "prj";

    /** The main window; parent of the program's dialogs */
    public static MainWindow mainWindow = null;
    /** The panel with the project tree, shown above the properties of a model */
    public static Component projectTreePanel = null;
    /** Icon of the program's dialogs, null if the resource is missing */
    static Icon defaultDialogIcon = null;
    /** Image of the program's dialogs, null if the resource is missing */
    static Image defaultDialogIconImage = null;
    /** The license of this installation */
    private static final License license = new License();

    /** The opened project, null if no project is open */
    static CProject project = null;
    /** The project file of the opened project, null if no project is open */
    static File projectFile = null;
    /** The global package of the opened project */
    static CPackage globalPackage = null;
    /** The loaded packages of the opened project, the global package first */
    static final List<CPackage> packages = new ArrayList<CPackage>();
    /** Languages of the descriptions of the project */
    static final List<String> projectLanguages = new ArrayList<String>();
    /** Language in which descriptions are shown and edited */
    static String selectedLanguage = "english";

    /** Presenters of the members of the opened project */
    private static final List<ProjectMemberPresenter> presenters = new ArrayList<ProjectMemberPresenter>();
    /** The presenter whose model is edited, null if there is none */
    private static ProjectMemberPresenter activePresenter = null;
    /** Properties of the project, shown while its node is selected in the project tree */
    private static ProjectPropertiesPanel projectPropertiesPanel = null;

    /**
     * Progress monitor of the running background task. It is also the lock of the background
     * tasks: null means that no task is running.
     */
    static ProgressMonitor progressMonitor = null;

    /** Pages of the models in the project report, by model */
    public static final Map<CModel, String> reportPages = new HashMap<CModel, String>();

    /*
     * Display settings of the drawings
     */
    /** Draw the header with name and values above a model */
    private static boolean headerVisible = true;
    /** Show the evaluation mode in the header */
    private static boolean evaluationModeVisible = true;
    /** Show the calculation method in the header of a fault tree */
    private static boolean showCalcMethod = true;
    /** Wrap descriptions to the width of their event */
    private static boolean wrapTextToWidth = true;

    /*
     * Number formats. They use '.' as decimal separator in every locale, because the numbers are
     * written to files and read back from text fields.
     */
    /** Exponential format with 1 fraction digit, e.g. 1.2E-05 */
    public static final DecimalFormat ExpFormat_1_1 = createFormat("0.0E00");
    /** Exponential format with 2 fraction digits, e.g. 1.23E-05 */
    public static final DecimalFormat ExpFormat_1_2 = createFormat("0.00E00");
    /** Exponential format with 3 fraction digits, e.g. 1.234E-05 */
    public static final DecimalFormat ExpFormat_1_3 = createFormat("0.000E00");
    /** Plain format with 3 fraction digits, e.g. 0.123 */
    public static final DecimalFormat NoExpFormat_1_3 = createFormat("0.000");
    /** Plain format with up to 4 fraction digits, e.g. 8760 or 0.1235 */
    public static final DecimalFormat NoExpFormat_to9_to4 = createFormat("########0.####");
    /** Plain format without fraction, e.g. 87600 */
    public static final DecimalFormat NoExpFormat_to9_0 = createFormat("########0");
    /** Plain format with 1 fraction digit, e.g. 8760.0 */
    public static final DecimalFormat NoExpFormat_to5_1 = createFormat("####0.0");

    /**
     * @param pattern Pattern of the format
     * @return a number format with '.' as decimal separator
     */
    private static DecimalFormat createFormat(String pattern) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        DecimalFormat format = new DecimalFormat();
        format.applyPattern(pattern);
        format.setDecimalFormatSymbols(symbols);
        return format;
    }

    /**
     * @return the opened project, null if no project is open
     */
    public static CProject getProject() {
        return project;
    }

    /**
     * @return the language in which descriptions are shown and edited
     */
    public static String getSelectedLanguageString() {
        return selectedLanguage;
    }

    /**
     * @return the directory that holds the program's jar file (or its class directory). The
     * program's native libraries and kernels are in its subdirectory "lib".
     */
    public static File getJarDir() {
        try {
            return new File(Presenter.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        } catch (URISyntaxException e) {
            return new File(System.getProperty("user.dir"));
        }
    }

    /**
     * Starts the program: shows the main window and opens the project file given as argument,
     * if any.
     * @param args optional path of a project file
     */
    public static void main(final String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                URL iconUrl = Presenter.class.getResource("/view/resources/ffticon.png");
                if (iconUrl != null) {
                    ImageIcon icon = new ImageIcon(iconUrl);
                    defaultDialogIcon = icon;
                    defaultDialogIconImage = icon.getImage();
                }
                mainWindow = new MainWindow();
                projectTreePanel = mainWindow.getProjectTreePanel();
                if (defaultDialogIconImage != null)
                    mainWindow.setIconImage(defaultDialogIconImage);
                mainWindow.setLanguageText(selectedLanguage);
                refreshProjectTree();
                refreshMenus();
                mainWindow.updateExportMenu(false);
                mainWindow.setVisible(true);
                if (args.length > 0)
                    openProject(new File(args[0]));
            }
        });
    }

    /**
     * @return the license of this installation
     */
    public static License getLicense() {
        return license;
    }

    //********************************************************************************************
    // project, packages and files
    //********************************************************************************************

    /**
     * @return the directory of the opened project, null if no project is open
     */
    public static File getProjectDirectory() {
        if (projectFile == null)
            return null;
        return projectFile.getAbsoluteFile().getParentFile();
    }

    /**
     * @param pkg a package of the opened project
     * @return the directory of the package: the project directory for the global package, else
     * its subdirectory named after the package
     */
    public static File getPackageDirectory(CPackage pkg) {
        if (pkg.isGlobalPackage())
            return getProjectDirectory();
        return new File(getProjectDirectory(), pkg.getPackageName());
    }

    /**
     * @param pkg a package of the opened project
     * @return the directory to which models and data of the package are exported
     */
    public static File getPackageExportDirectory(CPackage pkg) {
        return getPackageDirectory(pkg);
    }

    /**
     * Reads the root element of an XML file, e.g. of a model, a library or a project.
     * @param file the file
     * @return the root element, null if the file cannot be read; the reason goes to the output
     * window
     */
    public static Element loadModelElement(File file) {
        try {
            return new SAXBuilder().build(file).getRootElement();
        } catch (JDOMException | IOException e) {
            TextOutput.addText("Error: Cannot read file '" + file.getPath() + "': " + e.getMessage(), TextOutput.TextCategories.Error);
            return null;
        }
    }

    /**
     * Writes an element as XML file.
     * @param root the root element
     * @param file the file
     * @throws IOException if the file cannot be written
     */
    static void writeXmlFile(Element root, File file) throws IOException {
        try (OutputStream os = new FileOutputStream(file)) {
            new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), os);
        }
    }

    /**
     * Lets the user choose a project file and opens it.
     */
    public static void openProject() {
        JFileChooser chooser = new JFileChooser(getProjectDirectory());
        chooser.setDialogTitle("Open project");
        chooser.setFileFilter(new FileNameExtensionFilter("Project files", PROJECT_FILE_EXTENSION));
        if (chooser.showOpenDialog(mainWindow) == JFileChooser.APPROVE_OPTION)
            openProject(chooser.getSelectedFile());
    }

    /**
     * Opens a project: the file is read and checked, the opened project is closed, then the
     * project is loaded by a ProjectLoadTask while a progress monitor is shown. A file that is no
     * project leaves the opened project open.
     * @param file the project file
     */
    public static void openProject(File file) {
        if (progressMonitor != null) {
            MainWindow.setStatusText("Some task is running. Cannot open a project now.");
            return;
        }
        Element root = loadModelElement(file);
        if (root == null) {
            MainWindow.setStatusText("Error: Cannot read project file '" + file.getPath() + "'.");
            return;
        }
        if (!root.getNamespace().equals(CProject.getV6ProjectNamespace()) && !root.getNamespace().equals(CProject.getV7CommonNamespace())) {
            TextOutput.addText("Error: Invalid XML namespace in project file. Cannot load project.", TextOutput.TextCategories.Error);
            MainWindow.setStatusText("Error: Invalid XML namespace in project file '" + file.getPath() + "'.");
            return;
        }
        if (!closeProject())
            return;
        projectLanguages.clear();
        TextOutput.clear();
        projectFile = file.getAbsoluteFile();
        String name = file.getName();
        if (name.lastIndexOf('.') > 0)
            name = name.substring(0, name.lastIndexOf('.'));
        progressMonitor = new ProgressMonitor(mainWindow, "Loading project...", name + ":");
        new ProjectLoadTask(name, root).execute();
        progressMonitor.setVisible(true);
    }

    /**
     * Called when a ProjectLoadTask is done.
     */
    static void loadingFinished() {
        if (project == null) {
            mainWindow.setTitle(MainWindow.TITLE);
            return;
        }
        mainWindow.setTitle(MainWindow.TITLE + " - " + project.getProjectName());
        mainWindow.setLanguageText(selectedLanguage);
        if (!TextOutput.containsErrorMessage() && !TextOutput.containsWarningMessage())
            MainWindow.setStatusText("Project '" + project.getProjectName() + "' loaded.");
    }

    /**
     * Lets the user choose a new project directory and creates a project in it.
     */
    public static void newProject() {
        JFileChooser chooser = new JFileChooser(getProjectDirectory() == null ? null : getProjectDirectory().getParentFile());
        chooser.setDialogTitle("New project: enter the name of the new project directory");
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showSaveDialog(mainWindow) == JFileChooser.APPROVE_OPTION)
            newProject(chooser.getSelectedFile());
    }

    /**
     * Creates a new project in a new or empty directory. The project is named after the
     * directory; its project file and its global library are saved at once.
     * @param dir the project directory
     */
    public static void newProject(File dir) {
        if (progressMonitor != null) {
            MainWindow.setStatusText("Some task is running. Cannot create a project now.");
            return;
        }
        dir = dir.getAbsoluteFile();
        String[] content = dir.list();
        if ((content != null) && (content.length > 0)) {
            MainWindow.setStatusText("Error: Directory '" + dir.getPath() + "' is not empty. Cannot create a project in it.");
            return;
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            MainWindow.setStatusText("Error: Cannot create directory '" + dir.getPath() + "'.");
            return;
        }
        if (!closeProject())
            return;
        TextOutput.clear();
        String name = dir.getName();
        projectFile = new File(dir, name + "." + PROJECT_FILE_EXTENSION);
        project = new CProject(name);
        setDefaultLanguage();
        globalPackage = project.getGlobalPackage();
        packages.add(globalPackage);
        LibraryPresenter lp = new LibraryPresenter(globalPackage, new File(dir, name + "." + LibraryPresenter.getFileNameExtension()));
        if (lp.initialized)
            addPresenter(lp);
        globalPackage.loaded = true;
        saveAll(true);
        refreshProjectTree();
        refreshMenus();
        mainWindow.updateExportMenu(true);
        mainWindow.setTitle(MainWindow.TITLE + " - " + name);
        MainWindow.setStatusText("Project '" + name + "' created in '" + dir.getPath() + "'.");
    }

    /**
     * Loads a package: its library and the models in its directory. The package is created in
     * the project unless it exists already (e.g. converted from an older format).
     * @param dir the package directory; the project directory for the global package
     * @return the package, null if it cannot be loaded
     */
    static CPackage loadPackage(File dir) {
        String name = dir.equals(getProjectDirectory()) ? project.getProjectName() : dir.getName();
        CPackage pkg = project.getPackage(name);
        if (pkg == null)
            pkg = new CPackage(project, name);
        if (!packages.contains(pkg))
            packages.add(pkg);

        // The library is read from the current file or else from the legacy ".lib" file. It is
        // saved to the current file.
        File libFile = new File(dir, name + "." + LibraryPresenter.getFileNameExtension());
        File readFile = libFile.exists() ? libFile : new File(dir, name + ".lib");
        if (readFile.exists()) {
            Element libElement = loadModelElement(readFile);
            if (libElement == null)
                return null;
            pkg.getLibrary().reload(libElement);
        }
        LibraryPresenter lp = new LibraryPresenter(pkg, libFile);
        if (!lp.initialized)
            return null;
        addPresenter(lp);

        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (!f.isFile())
                    continue;
                ProjectMemberPresenter prs = createModelPresenter(f);
                if (prs != null)
                    addPresenter(prs);
            }
        }
        if (!LoaderInfoString.getText().isEmpty()) {
            TextOutput.addText(LoaderInfoString.getText(), TextOutput.TextCategories.Info);
            LoaderInfoString.clear();
        }
        pkg.loaded = true;
        return pkg;
    }

    /**
     * Creates the presenter of a model file by its extension. The presenter loads the model into
     * its package.
     * @param file a file in a package directory
     * @return the presenter, null if the file holds no model or the model cannot be loaded
     */
    private static ProjectMemberPresenter createModelPresenter(File file) {
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1);
        // The presenters of fault trees ("ftl"), event trees ("etf") and components ("cmp") join
        // here, each with its editor.
        ProjectModelPresenter prs;
        switch (extension) {
        case "ftl":
            prs = new FaultTreePresenter(file);
            break;
        case "etf":
            prs = new EventTreePresenter(file);
            break;
        case "cmp":
            prs = new ComponentPresenter(file);
            break;
        case "rbd":
            prs = new ReliabilityBDPresenter(file);
            break;
        case "mmf":
            prs = new MarkovPresenter(file);
            break;
        default:
            return null;
        }
        return prs.initialized ? prs : null;
    }

    /**
     * Saves the project file and every member of the project.
     * @param force true to save the members also when they are unchanged
     */
    static void saveAll(boolean force) {
        if (project == null)
            return;
        try {
            Element root = project.toXMLElement();
            root.addContent(ReportOptions.toXMLElement());
            writeXmlFile(root, projectFile);
        } catch (IOException e) {
            TextOutput.addText("Error: Cannot save project file '" + projectFile.getPath() + "': " + e.getMessage(), TextOutput.TextCategories.Error);
            MainWindow.setStatusText("Error: Cannot save project file.");
            return;
        }
        for (ProjectMemberPresenter p : presenters)
            p.save(force);
        ArchitecturePresenter.save();
        refreshMenus();
    }

    /**
     * Saves the project file and every changed member of the project.
     */
    public static void saveAll() {
        saveAll(false);
        if (project != null)
            MainWindow.setStatusText("Project '" + project.getProjectName() + "' saved.");
    }

    /**
     * Saves the member of the active presenter.
     */
    public static void saveActive() {
        if ((activePresenter != null) && activePresenter.save(true))
            MainWindow.setStatusText("'" + activePresenter.getMemberName() + "' saved.");
    }

    /**
     * Closes the opened project. The user is asked whether changes shall be saved.
     * @return false if the user cancelled, so the project stays open
     */
    public static boolean closeProject() {
        if (project == null)
            return true;
        boolean changed = project.isChanged();
        for (ProjectMemberPresenter p : presenters)
            changed = changed || p.modified || p.getMember().isChanged();
        changed = changed || ArchitecturePresenter.isChanged();
        if (changed) {
            int answer = JOptionPane.showConfirmDialog(mainWindow, "Save the changes of project '" + project.getProjectName() + "'?",
                    "Close project", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if ((answer == JOptionPane.CANCEL_OPTION) || (answer == JOptionPane.CLOSED_OPTION))
                return false;
            if (answer == JOptionPane.YES_OPTION)
                saveAll(false);
        }
        setActivePresenter(null);
        for (ProjectMemberPresenter p : presenters) {
            mainWindow.hidePresenter(p);
            p.clearStaticVariables();
        }
        presenters.clear();
        packages.clear();
        ArchitecturePresenter.reset();
        globalPackage = null;
        project = null;
        projectFile = null;
        reportPages.clear();
        projectLanguages.clear();
        setDefaultLanguage();
        refreshProjectTree();
        refreshMenus();
        mainWindow.updateExportMenu(false);
        mainWindow.setTitle(MainWindow.TITLE);
        return true;
    }

    /**
     * Closes the project and ends the program, unless the user cancels.
     */
    public static void exit() {
        if (closeProject())
            System.exit(0);
    }

    /**
     * Copies a directory with all its content.
     * @param source the directory
     * @param target the copy; existing files are replaced
     * @throws IOException if a file cannot be copied
     */
    static void copyDirectory(Path source, Path target) throws IOException {
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path t = target.resolve(source.relativize(p));
                if (Files.isDirectory(p))
                    Files.createDirectories(t);
                else
                    Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Lets the user choose a file to write to.
     * @param title title of the dialog
     * @param filter the file type; its first extension is added if the name has none of them
     * @return the path, null if the user cancelled
     */
    static String chooseSaveFilePath(String title, FileNameExtensionFilter filter) {
        JFileChooser chooser = new JFileChooser(getProjectDirectory());
        chooser.setDialogTitle(title);
        chooser.setFileFilter(filter);
        if (chooser.showSaveDialog(mainWindow) != JFileChooser.APPROVE_OPTION)
            return null;
        String path = chooser.getSelectedFile().getPath();
        if (!filter.accept(chooser.getSelectedFile()))
            path += "." + filter.getExtensions()[0];
        return path;
    }

    /**
     * Opens the opened project again from its files.
     */
    public static void reloadProject() {
        if (projectFile != null)
            openProject(projectFile);
    }

    /**
     * Reads the member of the active presenter again from its file.
     */
    public static void reloadActive() {
        if (activePresenter == null)
            return;
        if (activePresenter.modified && (JOptionPane.showConfirmDialog(mainWindow, "Discard the changes of '" + activePresenter.getMemberName() + "'?",
                "Reload", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION))
            return;
        if (activePresenter.reload())
            refreshPresenter(activePresenter);
    }

    /**
     * Lets the user rename the model of the active presenter.
     */
    public static void renameActive() {
        if (!(activePresenter instanceof ProjectModelPresenter)) {
            MainWindow.setStatusText("Only models can be renamed.");
            return;
        }
        new RenameModelDialog(mainWindow, (ProjectModelPresenter) activePresenter).setVisible(true);
    }

    /**
     * Removes the model of the active presenter from the project and deletes its file, if the
     * user confirms.
     */
    public static void removeActive() {
        if (!(activePresenter instanceof ProjectModelPresenter)) {
            MainWindow.setStatusText("Only models can be removed.");
            return;
        }
        ProjectModelPresenter p = (ProjectModelPresenter) activePresenter;
        if (JOptionPane.showConfirmDialog(mainWindow, "Remove model '" + p.getMemberName() + "' and delete its file?",
                "Remove model", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
            return;
        p.removeModel(true);
        removePresenter(p);
        MainWindow.setStatusText("Model '" + p.getMemberName() + "' removed.");
    }

    /**
     * Removes an empty package from the project, if the user confirms: its library leaves the
     * project tree, and its library file and its directory are deleted.
     * @param pkg the package
     */
    public static void removePackage(CPackage pkg) {
        if (JOptionPane.showConfirmDialog(mainWindow, "Remove package '" + pkg.getPackageName() + "' and delete its directory?",
                "Remove package", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
            return;
        EditReturn er = project.removePackage(pkg);
        if (er.code != EditReturn.Editcodes.CHANGED) {
            MainWindow.setStatusText("Error: " + er.text);
            return;
        }
        packages.remove(pkg);
        ProjectMemberPresenter lp = getPresenter(pkg.getLibrary());
        if (lp != null) {
            removePresenter(lp);
            lp.file.delete();
        }
        getPackageDirectory(pkg).delete();
        MainWindow.setStatusText("Package '" + pkg.getPackageName() + "' removed.");
    }

    /**
     * Shows the properties of the opened project below the project tree: its system life time
     * and its description in the selected language.
     */
    public static void showProjectProperties() {
        if (project == null)
            return;
        setActivePresenter(null);
        if (projectPropertiesPanel == null)
            projectPropertiesPanel = new ProjectPropertiesPanel();
        projectPropertiesPanel.updateDisplayedProperties(project);
        mainWindow.setPropertiesPanel(projectPropertiesPanel);
    }

    /**
     * Sets the system life time of the project, which event trees and the models without a
     * mission time of their own use.
     * @param text the time in hours; a text that is no number leaves the time as it is
     */
    public static void setProjectSystemLifeTime(String text) {
        project.setProjectSystemLifeTime(Conversions.s2d(text, project.getProjectSystemLifeTime()));
        projectPropertiesPanel.updateDisplayedProperties(project);
    }

    /**
     * Sets the description of the project in the selected language.
     * @param text the description
     */
    public static void setProjectDescription(String text) {
        project.setDescription(selectedLanguage, text);
    }

    /**
     * Changes the zoom of the active model.
     * @param factor factor to the current zoom; 0 for 100%
     */
    public static void zoom(double factor) {
        if (activePresenter instanceof ProjectModelPresenter) {
            ProjectModelPresenter p = (ProjectModelPresenter) activePresenter;
            p.setZoomFactor(factor == 0 ? 1.0 : p.getZoomFactor() * factor);
        }
    }

    /**
     * Shows the library of the package of the active presenter.
     */
    public static void showLibrary() {
        if (activePresenter != null)
            setActivePresenter(getPresenter(activePresenter.getMember().getPackage().getLibrary()));
    }

    /**
     * Lets the user choose a generic basic event of the package or the global library for the
     * selected event of the active model.
     */
    public static void chooseGenericBasicEvent() {
        if (!(activePresenter instanceof ProjectModelPresenter))
            return;
        CPackage pkg = activePresenter.getMember().getPackage();
        List<Object> names = new ArrayList<Object>(pkg.getLibrary().getSortedGBENamesList());
        if (!pkg.isGlobalPackage() && (globalPackage != null))
            names.addAll(globalPackage.getLibrary().getSortedGBENamesList());
        if (names.isEmpty()) {
            MainWindow.setStatusText("The library has no generic basic events.");
            return;
        }
        Object name = JOptionPane.showInputDialog(mainWindow, "Generic basic event:", "Set generic basic event",
                JOptionPane.QUESTION_MESSAGE, defaultDialogIcon, names.toArray(), names.get(0));
        if (name != null)
            ((ProjectModelPresenter) activePresenter).setGenericBasicEventOfSelection(pkg.getGenericBasicEventInclGlobal(name.toString()));
    }

    /**
     * Shows the generic basic event of the selection of the active model in its library.
     */
    public static void showGenericBasicEventInLibrary() {
        if (activePresenter == null)
            return;
        CGenericBasicEvent gbe = activePresenter.getSelectedGBE();
        if ((gbe == null) || (gbe.getLibrary() == null) || (getPresenter(gbe.getLibrary()) == null)) {
            MainWindow.setStatusText("No generic basic event of a library selected.");
            return;
        }
        ProjectMemberPresenter lp = getPresenter(gbe.getLibrary());
        setActivePresenter(lp);
        lp.setSelectedGBE(gbe);
    }

    //********************************************************************************************
    // languages
    //********************************************************************************************

    /**
     * Makes English the only language of the project and selects it.
     */
    static void setDefaultLanguage() {
        addProjectLanguage("english");
        setSelectedLanguage("english");
    }

    /**
     * Selects the language in which descriptions are shown and edited. May be called from any
     * thread.
     * @param language the language
     */
    public static void setSelectedLanguage(String language) {
        selectedLanguage = language;
        if (mainWindow != null)
            mainWindow.setLanguageText(language);
    }

    /**
     * Adds a language to the languages of the project, unless it is there already.
     * @param language the language
     */
    public static void addProjectLanguage(String language) {
        if (!projectLanguages.contains(language))
            projectLanguages.add(language);
        // The languages of the project are those of its descriptions, so they are saved with it.
        if ((project != null) && !Arrays.asList(project.getDescriptions().getLanguages()).contains(language)) {
            project.getDescription(language);
            project.setChanged();
        }
    }

    /**
     * @return the languages of the descriptions of the project
     */
    public static List<String> getProjectLanguageStrings() {
        return projectLanguages;
    }

    //********************************************************************************************
    // display settings
    //********************************************************************************************

    /**
     * @return true if a header with name and values is drawn above each model
     */
    public static boolean isHeaderVisible() {
        return headerVisible;
    }

    /**
     * @param visible true to draw a header above each model
     */
    public static void setHeaderVisible(boolean visible) {
        headerVisible = visible;
        refreshViews();
    }

    /**
     * @return true if the header shows the evaluation mode
     */
    public static boolean isEvaluationModeVisible() {
        return evaluationModeVisible;
    }

    /**
     * @param visible true to show the evaluation mode in the header
     */
    public static void setEvaluationModeVisible(boolean visible) {
        evaluationModeVisible = visible;
        refreshViews();
    }

    /**
     * @return true if the header of a fault tree shows the calculation method
     */
    public static boolean isShowCalcMethod() {
        return showCalcMethod;
    }

    /**
     * @param show true to show the calculation method in the header of a fault tree
     */
    public static void setShowCalcMethod(boolean show) {
        showCalcMethod = show;
        refreshViews();
    }

    /**
     * @return true if descriptions are wrapped to the width of their event
     */
    public static boolean isWrapTextToWidth() {
        return wrapTextToWidth;
    }

    /**
     * @param wrap true to wrap descriptions to the width of their event
     */
    public static void setWrapTextToWidth(boolean wrap) {
        wrapTextToWidth = wrap;
        refreshViews();
    }

    //********************************************************************************************
    // presenters and views
    //********************************************************************************************

    /**
     * @param member a library or model
     * @return the presenter of the member, null if it has none
     */
    public static ProjectMemberPresenter getPresenter(CPackageMember member) {
        for (ProjectMemberPresenter p : presenters) {
            if (p.getMember() == member)
                return p;
        }
        return null;
    }

    /**
     * Registers the presenter of a member of the project.
     * @param presenter the presenter
     */
    static void addPresenter(ProjectMemberPresenter presenter) {
        if (!presenters.contains(presenter))
            presenters.add(presenter);
        // While a project loads in the background, the tree is built when loading is done.
        if (SwingUtilities.isEventDispatchThread())
            refreshProjectTree();
    }

    /**
     * Removes the presenter of a member that left the project.
     * @param presenter the presenter
     */
    static void removePresenter(ProjectMemberPresenter presenter) {
        if (presenter == activePresenter)
            setActivePresenter(null);
        presenters.remove(presenter);
        mainWindow.hidePresenter(presenter);
        refreshProjectTree();
    }

    /**
     * Makes a presenter the active one: its tab is shown, its properties and menus are set.
     * @param presenter the presenter, null for none
     */
    public static void setActivePresenter(ProjectMemberPresenter presenter) {
        if ((activePresenter != null) && (activePresenter != presenter))
            activePresenter.lostActivePresenter();
        activePresenter = presenter;
        if (presenter == null) {
            mainWindow.setLeftComponents(projectTreePanel, null);
        } else {
            mainWindow.showPresenter(presenter);
            presenter.updatePropertiesPanel();
        }
        refreshMenus();
    }

    /**
     * @return the presenter whose member is edited, null if there is none
     */
    public static ProjectMemberPresenter getActivePresenter() {
        return activePresenter;
    }

    /**
     * Shows a presenter anew after its member was reloaded.
     * @param presenter the presenter
     */
    static void refreshPresenter(ProjectMemberPresenter presenter) {
        presenter.updateGraphicsPanel();
        if (presenter == activePresenter) {
            mainWindow.showPresenter(presenter);
            presenter.updatePropertiesPanel();
            presenter.updateEnables();
        }
        refreshProjectTree();
    }

    /**
     * Shows a member that was added to the project in the project tree.
     * @param presenter the presenter of the member
     */
    static void updateProjectView(ProjectMemberPresenter presenter) {
        refreshProjectTree();
    }

    /**
     * Draws all models again, e.g. after a display setting or the language changed.
     */
    public static void refreshViews() {
        for (ProjectMemberPresenter p : presenters)
            p.updateGraphicsPanel();
        if (activePresenter != null)
            activePresenter.updatePropertiesPanel();
        else if ((projectPropertiesPanel != null) && (project != null))
            projectPropertiesPanel.updateDisplayedProperties(project);
    }

    /**
     * Builds the project tree anew: the project, its packages and in each package its library and
     * models. Also after files were written to the project.
     */
    public static void refreshProjectTree() {
        if (mainWindow == null)
            return;
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(project == null ? "No project" : project.getProjectName());
        for (CPackage pkg : packages) {
            DefaultMutableTreeNode pkgNode = new DefaultMutableTreeNode(pkg);
            for (ProjectMemberPresenter p : presenters) {
                if (p.getMember().getPackage() == pkg)
                    pkgNode.add(new DefaultMutableTreeNode(p));
            }
            root.add(pkgNode);
        }
        ArchitecturePresenter.addNetNodes(root);
        mainWindow.setProjectTreeRoot(root);
    }

    /**
     * Enables the menu items for the opened project and the active presenter.
     */
    static void refreshMenus() {
        mainWindow.updateProjectMenu(project != null);
        if (activePresenter == null) {
            mainWindow.disableMemberMenus();
            ArchitecturePresenter.updateEnables();
        } else
            activePresenter.updateEnables();
    }

    /**
     * @param model a model
     * @return the page of the model in the project report, null if the report has none
     */
    static String getReportPage(CModel model) {
        return reportPages.get(model);
    }

    /**
     * Updates a project report: the report file is filled in by an UpdateReportTask while a
     * progress monitor is shown.
     * @param reportFile the report template
     * @param reportTitle title of the report
     * @param outputFile the report to write
     */
    public static void updateReport(File reportFile, String reportTitle, File outputFile) {
        if (progressMonitor != null) {
            MainWindow.setStatusText("Some task is running. Cannot create the report now.");
            return;
        }
        progressMonitor = new ProgressMonitor(mainWindow, "Updating report...", reportTitle + ":");
        UpdateReportTask task = new UpdateReportTask();
        task.reportFile = reportFile;
        task.reportTitle = reportTitle;
        task.outputFile = outputFile;
        task.execute();
        progressMonitor.setVisible(true);
    }

    /**
     * Lets the user choose the report document of the project and updates it; a document that
     * does not exist yet is written new.
     */
    public static void updateReport() {
        if (project == null)
            return;
        String path = chooseSaveFilePath("Update report", new FileNameExtensionFilter("Word documents", "docx"));
        if (path == null)
            return;
        File file = new File(path);
        updateReport(file, project.getProjectName(), file);
    }

    //********************************************************************************************
    // values of generic basic events
    //********************************************************************************************

    /**
     * Passes the text of a field to a value of the selected generic basic event of an editor.
     * @param field the field
     * @param editor the editor of the event
     * @param gbe the event
     * @param property the value: the name of its method in GBEEditor, e.g. "CCCFromString"
     */
    public static void setTextDouble(JTextField field, IGenericBasicEventEditor editor, CGenericBasicEvent gbe, String property) {
        if (gbe == null)
            return;
        callGBEEditor(property, editor, field.getText());
    }

    /**
     * Passes the selected text of a combo box to a value of the selected generic basic event of an
     * editor.
     * @param combo the combo box
     * @param editor the editor of the event
     * @param gbe the event
     * @param property the value: the name of its method in GBEEditor, e.g.
     * "LinkedModelNameFromString"
     */
    public static void setTextString(JComboBox combo, IGenericBasicEventEditor editor, CGenericBasicEvent gbe, String property) {
        if ((gbe == null) || (combo.getSelectedItem() == null))
            return;
        callGBEEditor(property, editor, combo.getSelectedItem().toString());
    }

    /**
     * Calls the method of GBEEditor that is named after a value of a generic basic event.
     * @param property the name of the method
     * @param editor the editor of the event
     * @param text the text of the value
     */
    private static void callGBEEditor(String property, IGenericBasicEventEditor editor, String text) {
        try {
            GBEEditor.class.getMethod(property, IGenericBasicEventEditor.class, String.class).invoke(null, editor, text);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            MainWindow.setStatusText("Error: No method implemented for '" + property + "' (Software error).");
        } catch (InvocationTargetException e) {
            TextOutput.addText("Error: " + e.getCause(), TextOutput.TextCategories.Error);
        }
    }

    //********************************************************************************************
    // nested classes
    //********************************************************************************************

    /**
     * Accepts directories only, e.g. the package directories of a project directory.
     */
    static class DirectoryFileFilter implements FileFilter {
        public boolean accept(File file) {
            return file.isDirectory();
        }
    }

    /**
     * Converts projects of file formats before version 4. Their project file holds the generic
     * basic events of the project.
     */
    static class MethodsForOldVersions {

        /**
         * Converts the package of a project of format version 1.0.
         * @param projectRoot root element of the project file
         * @return the global package with the generic basic events of the project
         */
        static CPackage convertVersion1Package(Element projectRoot) {
            return convertPackage(projectRoot);
        }

        /**
         * Converts the package of a project of a format before version 4: the generic basic
         * events of the project file go to the library of the global package.
         * @param projectRoot root element of the project file
         * @return the global package, null if it cannot be created
         */
        static CPackage convertPackage(Element projectRoot) {
            CPackage pkg = new CPackage(project, project.getProjectName());
            if (!pkg.isGlobalPackage())
                return null;
            String summary = pkg.getLibrary().importGenericBasicEvents(projectRoot);
            TextOutput.addText(summary, TextOutput.TextCategories.Info);
            pkg.loaded = true;
            return pkg;
        }

        /**
         * Removes the generic basic events, which went to the global library, from the project
         * element.
         * @param projectRoot root element of the project file
         */
        static void convertProjectElement(Element projectRoot) {
            projectRoot.removeChildren("basicevent", CProject.getV6ProjectNamespace());
        }

        /**
         * Links the events of the loaded models again to the generic basic events by their names,
         * since these moved to the libraries.
         */
        static void convertLoadedPackages() {
            for (ProjectMemberPresenter p : presenters) {
                if (p.getMember() instanceof CModel) {
                    String errors = ((CModel) p.getMember()).updateGBEreferences();
                    if (!errors.isEmpty())
                        TextOutput.addText(errors, TextOutput.TextCategories.Error);
                }
            }
        }
    }

	/**
	 * SwingWorker class (executed in background task) to load a project
	 */
	static class ProjectLoadTask extends SwingWorker {
    
	    /** Name of the project, the name of its file without extension */
	    private String projectName;
	    /** JDOM 2 root element of the XML tree of the project file */
	    private Element projectRoot;
	    /** Flag that indicates if the project could be loaded successfully */
	    private boolean loaded = false;
	    /** Version of the project save format */
	    private String formatVersion = "1.0";
    
	    /**
	     * Constructor
	     * @param name Name of the project, the name of its file without extension
	     * @param jdomRoot JDOM 2 element that is a root of the XML structure of the project file
	     */
	    ProjectLoadTask(String name, Element jdomRoot) {
	        this.projectName = name;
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
	            Presenter.selectedLanguage = Presenter.projectLanguages.get(0);
        
	        Presenter.mainWindow.setLanguageText(Presenter.selectedLanguage);
        
	        // read content from JDOM structure
	        Presenter.project = new CProject(this.projectName, this.projectRoot);
        
	        // The architecture is reset before loading, so each project load starts from a reset
	        // state.
	        ArchitecturePresenter.reset();
	        ArchitecturePresenter.load(Presenter.getProjectDirectory());
        
	        // Loader messages are flushed to the output as info and the buffer is cleared, so the next
	        // load does not repeat them.
	        if (Presenter.project.getStatus() != CProject.CreationStates.OK) {
	            TextOutput.addText(LoaderInfoString.getText(),TextOutput.TextCategories.Info);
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
	                    Presenter.globalPackage = MethodsForOldVersions.convertVersion1Package(this.projectRoot);
	                else
	                    Presenter.globalPackage = MethodsForOldVersions.convertPackage(this.projectRoot);
	                // A failed conversion skips package loading, but the report options and the backup
	                // below still run.
	                if (Presenter.globalPackage == null) {
	                    modelOk = false;
	                } else {
	                    // The converted global package is registered first. The directory load below
	                    // then reassigns globalPackage.
	                    Presenter.packages.add(Presenter.globalPackage);
	                    MethodsForOldVersions.convertProjectElement(this.projectRoot);
	                    Presenter.project.setChanged();
	                }
	            }
            
	            if (modelOk) {
	                // Load the global package and each package directory
	                File[] packageDirectories = Presenter.getProjectDirectory().listFiles(new DirectoryFileFilter());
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
	                        MethodsForOldVersions.convertLoadedPackages();
	                } else {
	                    TextOutput.addText("Error: Cannot load project '"+Presenter.project.getProjectName()+"', because global package cannot be loaded.",TextOutput.TextCategories.Error);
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
        
	        // On failure the project, its file, its packages and its presenters are cleared, so
	        // views and menus show no open project.
	        if (!this.loaded) {
	            Presenter.project = null;
	            Presenter.projectFile = null;
	            for (ProjectMemberPresenter p : Presenter.presenters)
	                p.clearStaticVariables();
	            Presenter.presenters.clear();
	            Presenter.packages.clear();
	            Presenter.globalPackage = null;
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
	            TextOutput.addText("Error: Invalid XML namespace in project file. Cannot load project.", TextOutput.TextCategories.Error);
	            return false;
	        }
        
	        final Namespace commonNs = CProject.getV7CommonNamespace();
	        Element e;
	        if ((e = this.projectRoot.getChild("fusasuVersion", commonNs)) != null)
	                this.formatVersion = e.getText();
        
	        // read content from JDOM structure
	        Presenter.project = new CProject(this.projectName, this.projectRoot);
        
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
	        if (Presenter.project.getStatus() != CProject.CreationStates.OK) {
	            TextOutput.addText(LoaderInfoString.getText(),TextOutput.TextCategories.Info);
	            LoaderInfoString.clear();
	            return false;
	        } else {
	            // Load the global package and each package directory
	            File[] packageDirectories = Presenter.getProjectDirectory().listFiles(new DirectoryFileFilter());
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
	                TextOutput.addText("Error: Cannot load project '"+Presenter.project.getProjectName()+"', because global package cannot be loaded.",TextOutput.TextCategories.Error);
	            }

	            // Report options are read even when the global package failed to load.
	            ReportOptions.setOptionsV7(this.projectRoot);
            
	            Presenter.progressMonitor.finishLevel();
	            this.loaded = true;
	        }
	        return true;
	    }
	}

	/**
	 * Background task to update report file
	 */
	static class UpdateReportTask extends SwingWorker {
	    /**
	     * These fields are package-private and must be set by the caller before execute().
	     */
	    File reportFile;
	    String reportTitle;
	    File outputFile;
	    private boolean running = false;
	    private boolean succeeded = false;
    
	    @Override
	    public Object doInBackground() {
	        // Without a monitor, succeeded stays false and done() reports an error.
	        if (Presenter.progressMonitor == null)
	            return false;
	        this.running = true;

	        this.succeeded = ReportDocx.updateReport(Presenter.progressMonitor, reportFile, reportTitle, outputFile);

	        return this.succeeded;
	    }
	    @Override
	    public void done() {
	        // done() also runs after an early return or an exception, and in both cases the report is
	        // shown as failed.
	        this.running = false;
        
	        if (Presenter.progressMonitor != null) {
	            Presenter.progressMonitor.dispose();
	            Presenter.progressMonitor = null;
	        }
	        if (this.succeeded) {
	            TextOutput.addText("Report created successfully.",TextOutput.TextCategories.Info);
	            MainWindow.setStatusText("Report created successfully.");
	            Presenter.refreshViews();
	        } else {
	            TextOutput.addText("Error: Could not create report.",TextOutput.TextCategories.Error);
	            MainWindow.setStatusText("Error: Could not create report.");
	        }
	    }
	}
}
