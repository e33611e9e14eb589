package presenter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.event.DocumentEvent;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.BadLocationException;

import model.CBasicEvent;
import model.CGenericBasicEvent;
import model.CMarkovChains;
import model.CMarkovChains.FinalChainTypes;
import model.CModel;
import model.CPackage;
import model.CProject;
import model.CSystemModel;
import model.Conversions;
import model.EditReturn;
import model.IUndo;
import model.IVisParams;
import model.IVisParamsLoader;
import model.faulttree.CFaultTree;
import model.faulttree.CGateEvent;
import model.faulttree.CTreeBasicEvent;
import model.faulttree.ITreeEvent;
import model.faulttree.monte_carlo.MonteCarloSim;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import presenter.report.ReportDocx;

import view.FaultTreeBasicEventPropertiesPanel;
import view.FaultTreeGatePropertiesPanel;
import view.FaultTreeGraphicPanel;
import view.FaultTreePropertiesPanel;
import view.GraphicScrollPane;
import view.MainWindow;
import view.TextOutput;
import model.EditReturn.Editcodes;
import model.faulttree.CGateEvent.GateTypes;
import java.util.concurrent.ExecutionException;
import javax.swing.SwingWorker;
import model.faulttree.CGateEvent.GateToMarkovConversionTypes;
import model.markov.CMarkovModel;
import view.TextOutput.TextCategories;
import java.util.Comparator;
import javax.swing.JFrame;
import model.CNameValueUnitListEntry;
import model.CResultList;
import view.HTMLFrame;
import org.jdom2.Namespace;

/**
 * Class representing a fault tree presenter
 */
public class FaultTreePresenter extends SystemModelPresenter implements IVisParamsLoader {

    private final int symbolMarginX = 5;
    private final int symbolMarginY = 5;
    private final int symbolMarginZ = 5;

    protected final Color STD_FG_COLOR = Color.BLACK;
    protected final Color SELECTED_COLOR = Color.BLUE;
    protected final Color GBE_MARKED_FG_COLOR = Color.BLUE;

    static int maxOffset = 1000;

    /**
     * Static, so switching values on or off affects every fault tree presenter.
     */
    protected static boolean showValues = true;
    /**
     * Static, so cut, copy and paste work across all fault tree presenters. clearStaticVariables
     * resets it.
     */
    protected static ITreeEvent savedBranch = null;
    protected static final FaultTreeBasicEventPropertiesPanel treeBasicEventPanel = new FaultTreeBasicEventPropertiesPanel();

    protected int xOffset = 5;
    protected int yOffset = 5;
    protected int headerXPosition = 5;
    protected boolean isConditionPath = false;

    //Global presenter elements:
    private FaultTreeGraphicPanel graphicPanel;
    private FaultTreeGatePropertiesPanel gatePropertiesPanel;

    //Application elements:
    private int eventWidth = 118;
    private ITreeEvent selectedEvent;
    private int maxDepth = 0;
    private int leafCount = 0;

    private ConversionToMarkowModelTask conversionTask;
    private PrimeImplicantsTask primeImplicantsTask;
    private ExportMarkovChainsTask exportMarkovChainsTask;

    /**
     * The constructor for new fault trees to create presenter
     *
     * @param model   The fault tree
     * @param modFile The directory of the model file
     */
    public FaultTreePresenter(CFaultTree model, File modFile) {
        // The parent constructor may leave initialized false; in that case nothing is built. The
        // flag is then held false until every panel and listener is in place, so any early exit
        // leaves an uninitialized presenter behind.
        super(new File(modFile, model.getName() + ".ftl"), true);
        if (!initialized) return;
        initialized = false;
        this.model = model;
        graphicScrollPane = new GraphicScrollPane(this);
        graphicPanel = new FaultTreeGraphicPanel(this);
        graphicScrollPane.setViewComponent(graphicPanel);
        gatePropertiesPanel = new FaultTreeGatePropertiesPanel(this);
        modelPropertiesPanel = new FaultTreePropertiesPanel();
        getProject().addChangeListener(this);
        this.model.addChangeListener(this);
        initialized = true;
    }

    /**
     * The constructor for fault trees with a specific file extension
     *
     * @param model     The fault tree
     * @param modFile   The directory of the model file
     * @param extension The file extension
     */
    public FaultTreePresenter(CFaultTree model, File modFile, String extension) {
        super(new File(modFile, model.getName() + "." + extension), true);
        if (!initialized) return;
        initialized = false;
        this.model = model;
        graphicScrollPane = new GraphicScrollPane(this);
        graphicPanel = new FaultTreeGraphicPanel(this);
        graphicScrollPane.setViewComponent(graphicPanel);
        gatePropertiesPanel = new FaultTreeGatePropertiesPanel(this);
        modelPropertiesPanel = new FaultTreePropertiesPanel();
        getProject().addChangeListener(this);
        this.model.addChangeListener(this);
        initialized = true;
    }

    /**
     * The constructor for fault trees to create presenter
     *
     * @param modFile existing model file
     *
     */
    public FaultTreePresenter(File modFile) {
        super(modFile, false);
        if (!initialized) return;
        initialized = false;
        Element modelelement;
        modelelement = Presenter.loadModelElement(file);
        if (modelelement == null) return;
        String pkgname;
        // A file directly in the project directory belongs to the package named after the project.
        // Otherwise the name of its parent directory is the package name.
        if (modFile.getParentFile().equals(Presenter.getProjectDirectory())) {
            pkgname = getProject().getProjectName();
        } else {
            pkgname = modFile.getParentFile().getName();
        }
        CPackage pkg = getProject().getPackage(pkgname);
        String filename = modFile.getName();
        // Strips the extension, so "Tree1.ftl" becomes "Tree1". A file name without a dot makes
        // substring throw StringIndexOutOfBoundsException.
        String modelName = filename.substring(0, filename.lastIndexOf("."));
        model = new CFaultTree(pkg, modelelement, modelName, this);
        if (model == null) return;
        // Anything other than OK leaves initialized false, and the model is not added to the
        // package.
        if(model.getStatus() != CProject.CreationStates.OK) return;
        pkg.addModel(model);
        // Vis params are read before the panels are created, so the first drawing already uses the
        // stored offsets and width.
        readVisParams(modelelement);
        graphicScrollPane = new GraphicScrollPane(this);
        graphicPanel = new FaultTreeGraphicPanel(this);
        graphicScrollPane.setViewComponent(graphicPanel);
        gatePropertiesPanel = new FaultTreeGatePropertiesPanel(this);
        modelPropertiesPanel = new FaultTreePropertiesPanel();
        getProject().addChangeListener(this);
        model.addChangeListener(this);
        initialized = true;
    }

    /**
     * Asks for a name and creates a new fault tree, holding only a top OR gate, in the package of
     * the active presenter (the global package if none is active), then saves and shows it.
     */
    public static void newFaultTree() {
        CPackage pkg = getPackageOfNewModel("fault tree");
        String name = askNameOfNewModel(pkg, "fault tree");
        if (name == null) {
            return;
        }
        CFaultTree tree = new CFaultTree(pkg, name, null);
        if (tree.getStatus() != CProject.CreationStates.OK) {
            MainWindow.setStatusText("Error: Fault tree could not be created.");
            return;
        }
        pkg.addModel(tree);
        showNewModel(new FaultTreePresenter(tree, Presenter.getPackageDirectory(pkg)));
    }

    @Override
    public String getFileNameExtension() {
        return "ftl";
    }

    @Override
    public String getPresenterTypeDialogString() {
        return "Fault tree";
    }

    @Override
    public Icon getIcon() {
        // The icon is loaded from the classpath on every call.
        return new ImageIcon(FaultTreePresenter.class.getResource("/view/resources/faulttree_icon.png"));
    }

    /**
     * Read the visualization parameters from file
     *
     * @param modelelement The model element from the parsed XML file
     * @return true, if reading was successful
     **/
    private boolean readVisParams(Element modelelement) {
        // The V7 namespace stores each parameter as its own child element. Any other namespace is
        // read as legacy key/value "data" entries in the V6 namespace.
        if (modelelement.getNamespace().equals(CFaultTree.FTNS_V7)) {
            return readVisParamsV7(modelelement);
        } else {
            return readLegacyVisParams(modelelement);
        }
    }

    /**
     * Read the visualization parameters from legacy XML file
     *
     * @param modelelement The model element from the parsed XML file
     * @return true, if reading was successful
     **/
    private boolean readLegacyVisParams(Element modelelement) {
        Element dataelement;
        int val;
        String element;
        List elementlist = modelelement.getChildren("data", CFaultTree.FTNS_V6);
        Iterator iter = elementlist.iterator();
        while (iter.hasNext()) {
            dataelement = (Element) iter.next();
            if ((element = dataelement.getAttributeValue("key")) != null) {
                // Keys are matched case-insensitively. Unknown keys are skipped.
                switch (element.toUpperCase()) {
                    case "XOFFSET" -> {
                        // Values outside the accepted range are ignored and the current value is
                        // kept. Offsets must be 0 to 1000, event width 50 to 200, and the header
                        // position 0 to 10000. Text that is not an integer makes Integer.valueOf
                        // throw NumberFormatException.
                        if ((val = Integer.valueOf(dataelement.getText())) >= 0 && val <= 1000) {
                            xOffset = val;
                        }
                    }
                    case "YOFFSET" -> {
                        if ((val = Integer.valueOf(dataelement.getText())) >= 0 && val <= 1000) {
                            yOffset = val;
                        }
                    }
                    case "EVENTWIDTH" -> {
                        if ((val = Integer.valueOf(dataelement.getText())) >= 50 && val <= 200) {
                            eventWidth = val;
                        }
                    }
                    case "HEADERXPOSITION" -> {
                        if ((val = Integer.valueOf(dataelement.getText())) >= 0 && val <= 10000) {
                            headerXPosition = val;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Read the visualization parameters from V7 XML file
     *
     * @param modelelement The model element from the parsed XML file
     * @return true, if reading was successful
     **/
    private boolean readVisParamsV7(Element modelelement) {
        Element paramselement;
        Element propelement;
        int propval;
        // Without a treeVisParams child, all current values are kept and false is returned. A
        // missing single child leaves only that value unchanged.
        if ((paramselement = modelelement.getChild("treeVisParams", CFaultTree.FTNS_V7)) == null) {
            return false;
        }
        //Read offsets
        if ((propelement = paramselement.getChild("xOffset", CFaultTree.FTNS_V7)) != null) {
            if ((propval = Integer.valueOf(propelement.getText())) >= 0 && propval <= 1000) {
                xOffset = propval;
            }
        }
        if ((propelement = paramselement.getChild("yOffset", CFaultTree.FTNS_V7)) != null) {
            if ((propval = Integer.valueOf(propelement.getText())) >= 0 && propval <= 1000) {
                yOffset = propval;
            }
        }
        //Read event width
        if ((propelement = paramselement.getChild("eventWidth", CFaultTree.FTNS_V7)) != null) {
            if ((propval = Integer.valueOf(propelement.getText())) >= 50 && propval <= 200) {
                eventWidth = propval;
            }
        }
        if ((propelement = paramselement.getChild("headerXpos", CFaultTree.FTNS_V7)) != null) {
            // In this format the header position is accepted only from 0 to 4000.
            if ((propval = Integer.valueOf(propelement.getText())) >= 0 && propval <= 4000) {
                headerXPosition = propval;
            }
        }
        return true;
    }

    @Override
    protected final boolean reload() {
        super.reload();
        if (!(model instanceof CFaultTree)) {
            return false;
        }
        CFaultTree tree = (CFaultTree) model;
        // The change marks are cleared before reloading, so the reload itself does not leave the
        // presenter flagged as modified.
        tree.clearChanged();
        modified = false;
        Element modelelement;
        modelelement = Presenter.loadModelElement(file);
        if (modelelement == null) return false;
        if (!tree.reload(modelelement, this)) {
            return false;
        }
        readVisParams(modelelement);
        // The selection is dropped because the reloaded tree holds new event objects, and the old
        // reference would match nothing.
        selectedEvent = null;
        resetAfterReload();
        Presenter.refreshPresenter(this);
        return true;
    }

    @Override
    final void onSaveHook() {
        //nothing to do here
    }

    @Override
    final void saveVisParams(Element modelelement) {
        // Always written in the V7 form, so a legacy file is stored in the V7 layout the next time
        // it is saved.
        Element paramselement = new Element("treeVisParams", CFaultTree.FTNS_V7);
        Element propelement;
        //First write offsets
        propelement = new Element("xOffset", CFaultTree.FTNS_V7);
        propelement.setText(Integer.toString(xOffset));
        paramselement.addContent(propelement);
        propelement = new Element("yOffset", CFaultTree.FTNS_V7);
        propelement.setText(Integer.toString(yOffset));
        paramselement.addContent(propelement);
        //Write event width
        propelement = new Element("eventWidth", CFaultTree.FTNS_V7);
        propelement.setText(Integer.toString(eventWidth));
        paramselement.addContent(propelement);
        //write header position
        propelement = new Element("headerXpos", CFaultTree.FTNS_V7);
        propelement.setText(Integer.toString(headerXPosition));
        paramselement.addContent(propelement);
        //Add the params element to the model element
        modelelement.addContent(paramselement);
    }

    @Override
    void clearStaticVariables() {
        savedBranch = null;
    }

    //****************************************************************
    // Calculation stuff, results, edit
    //****************************************************************
    /**
     * Callback for a mouse click in the fault tree graphic: a single click selects the event, a double click on a
     * link or transfer gate activates the referred model
     *
     * @param e The mouse event that happened
     */
    public void mouseClicked(MouseEvent e) {
        // Mouse coordinates are in zoomed panel space. Dividing by scale maps them back to the
        // unscaled coordinates stored in the events' vis params.
        int x = ((int) (e.getX() / zoomFactor));
        int y = ((int) (e.getY() / zoomFactor));
        ITreeEvent clickedEvent = findEventAt(((CFaultTree) model).getTopEvent(), x, y);
        // A single click on empty space selects null and so clears the selection. A double click
        // on a link event opens the linked model, and on a TRANSFER_IN gate it opens the referred
        // tree. Other click counts only repaint.
        if (e.getClickCount() == 1) {
            setSelectedEvent(clickedEvent);
        } else if (e.getClickCount() == 2 && clickedEvent != null) {
            if (clickedEvent instanceof CBasicEvent) {
                CBasicEvent basicevent = (CBasicEvent) clickedEvent;
                if (basicevent.isLink()) {
                    CGenericBasicEvent gbe = basicevent.getGenericBasicEvent();
                    ProjectMemberPresenter prs = Presenter.getPresenter(gbe.getLinkedSystemModel());
                    Presenter.setActivePresenter(prs);
                }
            } else if (clickedEvent instanceof CGateEvent) { //Fault Tree specific double click
                CGateEvent gateevent = (CGateEvent) clickedEvent;
                if (gateevent.getType() == CGateEvent.GateTypes.TRANSFER_IN) {
                    //Find the external tree
                    CSystemModel referredModel = model.getPackage().getSystemModel(gateevent.getReferredTreeName());
                    //Get the presenter of the referred model
                    ProjectMemberPresenter prs = Presenter.getPresenter(referredModel);
                    //... and select it
                    Presenter.setActivePresenter(prs);
                }
            }
        }
        updateGraphicsPanel();
    }

    /**
     *
     * Called, whenever the gate description is changed
     *
     * @param e Event of the description
     *
     */
    public void setGateDescription(DocumentEvent e) {
        String description = "";
        try {
            description = e.getDocument().getText(0, e.getDocument().getLength());
        } catch (BadLocationException ex) {
        }
        CGateEvent selectedGate = getSelectedGate();
        if (selectedGate != null) {
            String newDescription = description;
            CGateEvent gate = selectedGate;
            FaultTreePresenter presenter = this;
            // Read before execute() runs, because afterwards the gate already holds the new text.
            String oldDescription = gate.getDescription(Presenter.getSelectedLanguageString());
            ChangeGateDescriptionCommand cmd = new ChangeGateDescriptionCommand(presenter, presenter, gate, newDescription);
            EditReturn ret = cmd.execute();
            // CHANGED_NO_UNDO means the description was changed but no undo was recorded.
            // Keystrokes are folded into one undo entry per gate: if the previous command edited
            // the same gate in this presenter, only its target text is updated.
            if (ret.code == EditReturn.Editcodes.CHANGED_NO_UNDO) {
                //There has to be some undo, but not more than one per description. So here we take the last undo command.
                //If it is a ChangeGateDescription command, we replace the new description of that.
                //Otherwise we set the old description and add the command to undo.
                Command lastCommand = getLastCommand();
                if (lastCommand instanceof ChangeGateDescriptionCommand && !canRedo()) {
                    ChangeGateDescriptionCommand lastDescrCmd = (ChangeGateDescriptionCommand) lastCommand;
                    if (lastDescrCmd.presenter == presenter && lastDescrCmd.gate == gate
                            && lastDescrCmd.languageCode.equals(cmd.languageCode)) {
                        lastDescrCmd.newDescription = newDescription;
                        return;
                    }
                }
                // The starting text is filled in only when a new undo entry is begun, so undo
                // returns to the description the gate had before this run of edits.
                cmd.oldDescription = oldDescription;
                presenter.addCommand(cmd);
            }
        }

    }

    public void editFaultTreeProperties() {
        //Only if the model exists
        if (getMember() != null) {
            //Get a dialog for editing the tree properties
            FTEvaluationPropertiesDialog frm = new FTEvaluationPropertiesDialog(Presenter.mainWindow, this);
            addDialogToOpenDialogs(frm);
            //show that dialog
            frm.setVisible(true);
        }
    }

    /**
     * Set the fault tree's evaluation type
     *
     * @param evaluationType The evaluation type
     */
    public void setFTEvaluationMode(CFaultTree.FTEvaluationTypes evaluationType) {
        CFaultTree tree = ((CFaultTree) model);
        tree.setFTEvaluationType(evaluationType);
    }

    /**
     * Returns whether the fault tree is just calculated qualitatively
     *
     * @return whether the fault tree is just calculated qualitative
     */
    public boolean isFTQualitative() {
        return (((CFaultTree) model).isFTQualitative());
    }

    /**
     * Returns whether the fault tree is calculated quantitative
     *
     * @return whether the fault tree is calculated quantitative
     */
    public boolean isFTQuantitative() {
        return (((CFaultTree) model).isFTQuantitative());
    }

    /**
     * Set the fault tree's unreliability algorithm
     *
     * @param algorithm The algorithm
     */
    final void setFTUnreliabilityAlgorithm2(CFaultTree.FTUnreliabilityAlgorithms algorithm) {
        CFaultTree tree = ((CFaultTree) model);
        tree.setFTUnreliabilityAlgorithm(algorithm);
    }

    /**
     * Set the fault tree's unreliability calculation mode
     *
     * @param mode The calculation mode
     */
    final void setFTUnreliabilityMode2(CFaultTree.FTUnreliabilityModes mode) {
        CFaultTree tree = ((CFaultTree) model);
        tree.setFTUnreliabilityMode(mode);
    }

    /**
     * Returns whether the direct calculation method of F is applied
     *
     * @return true, if the direct method is applied
     */
    final boolean isFTUnreliabilityDirect() {
        return ((CFaultTree) model).getFTUnreliabilityMode() == CFaultTree.FTUnreliabilityModes.DIRECT;
    }

    /**
     * Set the fault tree's unavailability mode
     *
     * @param mode The calculation mode
     */
    final void setFTUnavailabilityMode2(CFaultTree.FTUnavailabilityModes mode) {
        CFaultTree tree = ((CFaultTree) model);
        tree.setFTUnavailabilityMode(mode);
    }

    /**
     * Set the fault tree's unavailability algorithm
     *
     * @param algorithm The algorithm
     */
    final void setFTUnavailabilityAlgorithm2(CFaultTree.FTUnavailabilityAlgorithms algorithm) {
        CFaultTree tree = ((CFaultTree) model);
        tree.setFTUnavailabilityAlgorithm(algorithm);
    }

    /**
     * Set the fault tree's occurrence rate algorithm
     *
     * @param algorithm The algorithm
     */
    final void setFTOccRateAlgorithm2(CFaultTree.FTOccRateAlgorithms algorithm) {
        CFaultTree tree = ((CFaultTree) model);
        tree.setFTOccRateAlgorithm(algorithm);
        updateGraphicsPanel();
    }

    /**
     * Returns whether the fault tree is evaluated by Monte-Carlo simulation
     *
     * @return true if Monte-Carlo simulation is used
     */
    public boolean isMonteCarlo() {
        return ((CFaultTree) model).isMonteCarloSim();
    }

    /**
     * Set whether the fault tree is evaluated by Monte-Carlo simulation
     *
     * @param isMonteCarlo true if Monte-Carlo simulation is used
     */
    public void setMonteCarloSim(boolean isMonteCarlo) {
        ((CFaultTree) model).setMonteCarloSim(isMonteCarlo);
    }

    /**
     * Get the value of the immediate replacement on top failure mode.
     *
     * @return true, if immediate replacement on top failure is used
     */
    public boolean isMCimmediateReplaceOnTopFailure() {
        return ((CFaultTree) model).isMcImmediateReplacementOnTopFailure();
    }

    /**
     * Set the value of the immediate replacement on top failure mode.
     *
     * @param isInstantRepair true, if immediate replacement on top failure is used
     */
    public void setMCimmediateReplaceOnTopFailure(boolean isInstantRepair) {
        ((CFaultTree) model).setMcImmediateReplacementOnTopFailure(isInstantRepair);
    }

    /**
     * Return whether CUDA is available or not.
     *
     * @return true, if available; false otherwise
     */
    public boolean isCudaAvailable() {
        return MonteCarloSim.isCudaAvailable();
    }

    /**
     * Set whether CUDA should be used for Monte-Carlo simulation
     *
     * @param use true, if should be used; false, else
     */
    public void setUseCuda(boolean use) {
        ((CFaultTree) model).setUseCuda(use);
    }

    /**
     * Return whether CUDA should be used for Monte-Carlo simulation
     *
     * @return true, if should be used; false, else
     */
    public boolean isUseCuda() {
        return ((CFaultTree) model).isUseCuda();
    }

    /**
     * Return whether OpenCl is available or not.
     *
     * @return true, if available; false otherwise
     */
    public boolean isOpenClAvailable() {
        return MonteCarloSim.isOpenClAvailable();
    }

    /**
     * Set whether OpenCL should be used for Monte-Carlo simulation
     *
     * @param use true, if should be used; false, else
     */
    public void setUseOpenCl(boolean use) {
        ((CFaultTree) model).setUseOpenCl(use);
    }

    /**
     * Return whether OpenCl should be used for Monte-Carlo simulation
     *
     * @return true, if should be used; false, else
     */
    public boolean isUseOpenCl() {
        return ((CFaultTree) model).isUseOpenCl();
    }

    public void setMcTolValue(float value) {
        CFaultTree tree = (CFaultTree) model;
        // The same input field holds a different tolerance depending on the calculated value: F
        // sets the F tolerance, Q the Q tolerance, and HQ the THR.
        switch (tree.getCalcValue()) {
            case F -> tree.setMcTolF(value);
            case Q -> tree.setMcTolQ(value);
            case HQ -> tree.setMcTHR(value);
        }
    }

    public double getMcTolValue() {
        double value = 0.;
        CFaultTree tree = (CFaultTree) model;
        switch (tree.getCalcValue()) {
            case F:
                value = tree.getMcTolF();
                break;
            case Q:
                value = tree.getMcTolQ();
                break;
            case HQ:
                value = tree.getMcTHR();
                break;
        }
        return value;
    }

    public String getMcTolLabelString() {
        CSystemModel tree = (CFaultTree) model;
        String labelString = "";
        switch (tree.getCalcValue()) {
            case F -> labelString = "F_tol";
            case Q -> labelString = "Q_tol";
            case HQ -> labelString = "THR [1/h]";
        }
        return labelString;
    }

    public boolean setMcConfidenceFactor(float factor) {
        // Accepted range is 1 to 10000 inclusive. Values outside it are rejected with a status
        // message and leave the stored factor unchanged.
        if (factor < 1) {
            MainWindow.setStatusText("Error: The factor must be at least 1.");
            return false;
        }
        if (factor > 10000) {
            MainWindow.setStatusText("Error: The maximum factor is 10000.");
            return false;
        }
        ((CFaultTree) model).setMcConfidenceFactor(factor);
        return true;
    }

    public float getMcConfidenceFactor() {
        return ((CFaultTree) model).getMcConfidenceFactor();
    }

    public boolean setMcSeed(long seed) {
        ((CFaultTree) model).setMcSeed(seed);
        return true;
    }

    public long getMcSeed() {
        return ((CFaultTree) model).getMcSeed();
    }

    /**
     * The factor must lie in (0, 10]. It is stored statically in CFaultTree, so it applies to all
     * trees.
     */
    public static boolean setMcKernelTimeFactor(float factor) {
        if (factor <= 0) {
            MainWindow.setStatusText("Error: The factor must be greater than 0.");
            return false;
        }
        if (factor > 10) {
            MainWindow.setStatusText("Error: The maximum factor is 10.");
            return false;
        }
        CFaultTree.setMcKernelTimeFactor(factor);
        return true;
    }

    public static float getMcKernelTimeFactor() {
        return CFaultTree.getMcKernelTimeFactor();
    }

    /**
     * Set the flag, whether to calculate all gates of the fault tree
     *
     * @param calcallgates true, if to calculate all gates
     */
    final void setFtCalcAllGates2(boolean calcallgates) {
        ((CFaultTree) model).setFtCalcAllGates(calcallgates);
    }

    /**
     * Returns whether to calculate all gates of the fault tree
     *
     * @return true, if all gates are calculated
     */
    final boolean isFtCalcAllGates2() {
        return ((CFaultTree) model).isFtCalcAllGates();
    }

    /**
     * Provide a list of importance values that can be shown
     *
     */
    @Override
    public List getSelectableImportancies() {
        // null, not an empty list, when the values are not valid.
        if (!model.isValuesValid()) {
            return null;
        }
        CFaultTree faulttree = (CFaultTree) model;
        var retlist = new ArrayList<CSystemModel.ImportanceTypes>();
        //First add the "normal" importancies
        retlist.add(CSystemModel.ImportanceTypes.PD_BE);
        retlist.add(CSystemModel.ImportanceTypes.PD_GBE);
        retlist.add(CSystemModel.ImportanceTypes.FV_BE);
        retlist.add(CSystemModel.ImportanceTypes.FV_GBE);
        retlist.add(CSystemModel.ImportanceTypes.CRI_BE);
        retlist.add(CSystemModel.ImportanceTypes.CRI_GBE);
        retlist.add(CSystemModel.ImportanceTypes.RR_BE);
        retlist.add(CSystemModel.ImportanceTypes.RR_GBE);
        retlist.add(CSystemModel.ImportanceTypes.RRW_BE);
        retlist.add(CSystemModel.ImportanceTypes.RRW_GBE);
        //Next, add the RA and RAW importancies, but not for occurrence rates, for unreliability via h
        //or for trees containing PAND gates
        if (faulttree.getCalcValue() == CSystemModel.CalcValues.HQ
                || (faulttree.getCalcValue() == CSystemModel.CalcValues.F && faulttree.getFTUnreliabilityMode() == CFaultTree.FTUnreliabilityModes.VIA_H)
                || faulttree.containsPAND()) {
            return retlist;
        } else {
            retlist.add(CSystemModel.ImportanceTypes.RA_BE);
            retlist.add(CSystemModel.ImportanceTypes.RA_GBE);
            retlist.add(CSystemModel.ImportanceTypes.RAW_BE);
            retlist.add(CSystemModel.ImportanceTypes.RAW_GBE);
            return retlist;
        }
    }

    //***********************************************************************
    // Interface toward frame/menu
    //***********************************************************************
    @Override
    public void lostActivePresenter() {
        //nothing to do here
    }

    @Override
    public Component getGraphicComponent() {
        return graphicScrollPane;
    }

    @Override
    public int getWidth100() {
        //compile width100 using graphical elements
        if (eventWidth + xOffset > width100) {
            width100 = eventWidth + xOffset;
        }
        // leafCount comes from the last draw. For example, 10 leaves at eventWidth 118 with
        // xOffset 5 need at least 1185 px. width100 only grows here and never shrinks.
        if (leafCount * eventWidth + xOffset > width100) {
            width100 = leafCount * eventWidth + xOffset;
        }
        return width100;
    }

    @Override
    public int getHeight100() {
        return height100;
    }

    public int getEventWidth() {
        return eventWidth;
    }

    public int getHeaderXPosition() {
        return headerXPosition;
    }

    public final int getX0() {
        return xOffset;
    }

    public final int getY0() {
        return yOffset;
    }

    public boolean isShowValues() {
        return showValues;
    }

    public void setShowValues(boolean show) {
        if (showValues == show) {
            return;
        }
        showValues = show;
        updateGraphicsPanel();
        updatePropertiesPanel();
    }

    /**
     * Returns the background color of the selected event
     *
     * @return the background color of the selected event
     */
    public Color getEventBgColor() {
        // null when nothing is selected or the event has not been drawn yet.
        if (selectedEvent == null) {
            return null;
        }
        IVisParams prms = selectedEvent.getVisParams();
        if (prms instanceof TreeEventVisParams) {
            TreeEventVisParams visprms = (TreeEventVisParams) prms;
            return visprms.color;
        } else {
            return null;
        }
    }

    /**
     * Sets the background color of the selected event
     *
     * @param color the background color to apply
     */
    public void colorChanged(Color color) {
        // Ignored while panels are being refreshed, so setting the colour control does not create
        // a command.
        if (updating) {
            return;
        }
        if (selectedEvent == null) {
            return;
        }
        ChangeColorCommand cmd = new ChangeColorCommand(this, this, selectedEvent, color);
        EditReturn ret = cmd.execute();
        MainWindow.setStatusText(ret.text);
        // CHANGED_NO_UNDO means the colour was changed but not recorded, so it is recorded here.
        if (ret.code == EditReturn.Editcodes.CHANGED_NO_UNDO) {
            this.addCommand(cmd);
        }
    }

    /**
     * Returns a sorted list of other tree names in this package and the global package An empty list, if this is the
     * only one
     *
     * @return A sorted list of other tree names in this package and the global package An empty list, if this is the
     * only one
     */
    public TreeSet getSortedTreeNamesList() {
        CPackage pkg = model.getPackage();
        TreeSet<String> treenames = pkg.getSortedTreeNames();
        if (!pkg.isGlobalPackage()) {
            treenames.addAll(getProject().getGlobalPackage().getSortedTreeNames());
        }
        // The tree's own name is removed, so it cannot refer to itself. Names from the global
        // package are added only for trees in other packages.
        treenames.remove(model.getName());
        return treenames;
    }

    /**
     * Returns a sorted list of gate names of another tree
     *
     * @param treename
     * @return A sorted list of gate names of the tree specified by treename. null, if the tree was not found.
     */
    public SortedSet getAvailableGates(String treename) {
        CSystemModel mod = model.getPackage().getSystemModel(treename);
        if (mod instanceof CFaultTree) {
            // null means the name does not refer to a fault tree in this package.
            return ((CFaultTree) mod).getGateEventNames();
        } else {
            return null;
        }
    }

    @Override
    protected void adjustSelectionToMarkedGBE() {
        // An ID of 0 or less means no GBE is marked.
        if (markedGbeId <= 0) {
            //nothing to adjust
        } else if (selectedEvent instanceof CTreeBasicEvent && ((CBasicEvent) selectedEvent).getGenericBasicEvent().getID() != markedGbeId) {
            //A tree basic event which is not the marked one, deselect
            setSelectedEvent(null);
        } else {
            //Something different or nothing is selected: Just leave it
        }
    }

    /**
     * Returns the currently selected gate event
     *
     * @return The currently selected gate event, null if no gate is selected
     */
    protected CGateEvent getSelectedGate() {
        if (selectedEvent instanceof CGateEvent) {
            return (CGateEvent) selectedEvent;
        } else {
            return null;
        }
    }

    /**
     * Returns the currently selected tree basic event
     *
     * @return The currently selected tree basic event, null if none is selected
     */
    protected CTreeBasicEvent getSelectedTreeBasicEvent() {
        if (selectedEvent instanceof CTreeBasicEvent) {
            return (CTreeBasicEvent) selectedEvent;
        } else {
            return null;
        }
    }

    protected void setSelectedEvent(ITreeEvent event) {
        selectedEvent = event;
        if (isTreeBasicEventSelected()) {
            // Selecting a tree basic event marks its generic basic event, so other occurrences of
            // it are drawn in blue. -1 means nothing is marked.
            markedGbeId = ((CBasicEvent) selectedEvent).getGenericBasicEvent().getID();
        } else {
            markedGbeId = -1;
        }
        this.updateEnables();
        this.updateGraphicsPanel();
        this.updatePropertiesPanel();
    }

    @Override
    protected void setSelectedGBE(CGenericBasicEvent gbe) {
        adjustSelectionToMarkedGBE();
        updatePropertiesPanel();
    }

    @Override
    protected CGenericBasicEvent getSelectedGBE() {
        CGenericBasicEvent gbe;
        if (selectedEvent instanceof CTreeBasicEvent) {
            gbe = ((CTreeBasicEvent) selectedEvent).getGenericBasicEvent();
        } else {
            gbe = null;
        }
        return gbe;
    }

    @Override
    protected void updateEnables() {
        // updating is held true while menus and panels are set by code. The change handlers return
        // early while it is set, so these refreshes do not create edit commands.
        updating = true;
        CFaultTree ft = (CFaultTree) model;
        Presenter.mainWindow.updateZoomMenu(true);
        Presenter.mainWindow.updateFileMenu(true, true, true, true, true, true, true, true, true, true, true);
        boolean mayUndo = canUndo();
        boolean mayRedo = canRedo();
        boolean mayAddBasicEvent = false;
        boolean mayAddGate = false;
        boolean mayConvertToSubtree = false;
        boolean mayDelete = false;
        boolean mayDeleteBranch = false;
        boolean mayPaste = false;
        boolean mayCopy = false;
        boolean mayMoveUpDown = false;
        CGateEvent parentGate = null;
        if (selectedEvent != null) {
            parentGate = selectedEvent.getParentGate(); //NULL for top event
        }
        CGateEvent gate = getSelectedGate();
        if (gate != null && gate.getType() != CGateEvent.GateTypes.TRANSFER_IN) {
            mayAddBasicEvent = true;
            mayAddGate = true;
        }
        boolean mayConvertToGate = isTreeBasicEventSelected();
        if (gate != null && parentGate != null && gate.getType() != CGateEvent.GateTypes.TRANSFER_IN) {
            mayConvertToSubtree = true;
        }
        if (gate != null) {
            if (parentGate != null) {
                //The inputs of the gate have to fit into the parent gate
                mayDelete = gate.getNInputs() + parentGate.getNInputs() <= parentGate.getMaxInputs();
            }
        } else if (isTreeBasicEventSelected()) {
            mayDelete = true;
        }
        if (parentGate != null) {
            mayDeleteBranch = true;
        }
        // Exchange needs both a clipboard branch and any selection. Paste needs a gate that is not
        // TRANSFER_IN, since transfer gates take no inputs here.
        boolean mayExchange = savedBranch != null && selectedEvent != null;
        if (savedBranch != null && gate != null && gate.getType() != CGateEvent.GateTypes.TRANSFER_IN) {
            mayPaste = true;
        }
        boolean eventSelected = selectedEvent != null;
        if (isGateEventSelected()) {
            mayCopy = true;
        } else if (isTreeBasicEventSelected()) {
            mayCopy = true;
        }
        if (parentGate != null) {
            mayMoveUpDown = true;
        }
        Presenter.mainWindow.updateEditMenuFaultTree(mayUndo, mayRedo, mayAddBasicEvent, mayAddGate, mayConvertToGate,
                mayConvertToSubtree, true, true, mayDelete, mayDeleteBranch, eventSelected, mayPaste,
                mayExchange, mayCopy, mayMoveUpDown);
        // Results for the prime implicant item are also available when the tree is only
        // qualitative and prime implicants already exist, even without valid values.
        Presenter.mainWindow.updateCalcMenuFaultTree(isFTQuantitative(), isFTQualitative(), model.isValuesValid(), model.isValuesValid() && ft.isTransient(), model.isValuesValid() || (isFTQualitative() && ft.isPIsAvailable()));
        Presenter.mainWindow.updateExportMenuFaultTree(true, true, model.isValuesValid() && ft.isTransient(), true, isGateEventSelected());
        Presenter.mainWindow.updateGBEMenu(true, isTreeBasicEventSelected(), isTreeBasicEventSelected());
        updating = false;
    }

    @Override
    protected void updatePropertiesPanel() {
        // Same guard as in updateEnables: filling the panels must not trigger the change handlers.
        updating = true;
        if (isTreeBasicEventSelected()) {
            treeBasicEventPanel.updateDisplayedProperties(this, getSelectedTreeBasicEvent());
            Presenter.mainWindow.setPropertiesPanel(treeBasicEventPanel);

        } else if (isGateEventSelected()) {
            gatePropertiesPanel.updateDisplayedProperties(getSelectedGate());
            Presenter.mainWindow.setPropertiesPanel(gatePropertiesPanel);
        } else {
            modelPropertiesPanel.updateDisplayedProperties(this);
            Presenter.mainWindow.setLeftComponents(Presenter.projectTreePanel, modelPropertiesPanel);
        }
        updating = false;
    }

    @Override
    protected void updateGraphicsPanel() { // repaint the graphic panel
        graphicScrollPane.repaintPanel();
    }

    //***********************************************************************
    // Calculations
    //***********************************************************************
    /**
     * Show primeimplicants
     */
    public void showPrimeImplicants() {
        // The single global progress monitor works as a lock. Only one evaluation task can run at
        // a time, and every task start checks it first.
        if (Presenter.progressMonitor != null) {
            MainWindow.setStatusText("Some evaluation task is already running. Cannot create cutsets/prime implicants.");
            return;
        }
        Presenter.progressMonitor = new ProgressMonitor(Presenter.mainWindow, "Determine Minimal Cut-sets and/or Prime Implicants...", model.getName() + ":");
        primeImplicantsTask = new PrimeImplicantsTask(this); //Creates a new Task Object with this presenter
        primeImplicantsTask.showResult = true;
        primeImplicantsTask.execute(); //Executes the task.
        Presenter.progressMonitor.setVisible(true);
    }

    /**
     * Checks the fault tree for SIRF applicability
     */
    public void checkTreeToSIRF() {
        MainWindow.setStatusText("");
        if (getProject() == null) {
            MainWindow.setStatusText("No project open. Cannot calculate.");
            return;
        }
        CFaultTree tree = (CFaultTree) model;
        tree.checkTreeToSIRF();
        updateEnables();
    }

    /**
     * Converts this fault tree to a reliability block diagram
     */
    public void convertToReliabilityBD() {
        MainWindow.setStatusText("");
        String name = getMemberName() + "_RBD";
        CModel mod = model.getPackage().getModel(name);
        if (mod != null) //A model with this name already exists!
        //So stop here
        {
            // The name "<tree>_RBD" must be free in the package.
            MainWindow.setStatusText("Error: Reliability block diagram '" + name + "' already exists. Rename fault tree first or remove reliability block diagram from project.");
            return;
        }
        CFaultTree tree = (CFaultTree) model;
        CFaultTree convertedRBD = tree.convertToRBD(name);
        if (convertedRBD == null) //The model creation failed
        //So we better stop here, but don't really know why.
        {
            MainWindow.setStatusText("Error: Reliability block diagram could not be created.");
            return;
        }
        if(convertedRBD.getStatus() != CProject.CreationStates.OK) {
            MainWindow.setStatusText("Error: Reliability block diagram could not be created.");
            return;            
        }
        convertedRBD.setName(name);
        model.getPackage().addModel(convertedRBD);
        ProjectMemberPresenter prs = new ReliabilityBDPresenter(convertedRBD, Presenter.getPackageDirectory(model.getPackage()));
        // If the presenter could not be initialized, the converted diagram has already been added
        // to the package but gets no presenter.
        if (!prs.initialized) {
            return;
        }
        Presenter.addPresenter(prs);
        prs.save(true);
        Presenter.setActivePresenter(prs);
    }

    /**
     * Converts this fault tree part (top of selected gate or top event) to a Markov model
     */
    public void convertToMarkovModel() {
        if (Presenter.progressMonitor != null) {
            MainWindow.setStatusText("Some evaluation task is already running. Cannot convert now.");
            return;
        }
        MainWindow.setStatusText("");
        CGateEvent gate;
        if (isGateEventSelected()) {
            gate = getSelectedGate();
        } else {
            //Convert the top event
            gate = ((CFaultTree) model).getTopEvent();
        }
        // The name combines the tree and the gate, for example "Tree1_G3". Converting the same
        // gate twice is refused until the first model is renamed or removed.
        String markovModelName = getMemberName() + "_" + gate.getName();
        CModel mod = model.getPackage().getModel(markovModelName);
        if (mod != null) //A model with this name already exists!
        //So stop here
        {
            MainWindow.setStatusText("Error: Markov model '" + markovModelName + "' already exists. Rename marked event first or remove Markov model from project.");
            return;
        }
        //Ask for the chain options
        MarkovChainsDialog dialog = new MarkovChainsDialog(Presenter.mainWindow, false);
        boolean showDetails = dialog.completeModeButton.isSelected();
        Presenter.progressMonitor = new ProgressMonitor(Presenter.mainWindow, "Conversion to Markov model...", markovModelName + ":");
        //Run that as task
        conversionTask = new ConversionToMarkowModelTask(this); //Creates a new Task Object with this presenter
        conversionTask.gate = gate;
        conversionTask.name = markovModelName;
        conversionTask.showDetails = showDetails;
        conversionTask.execute(); //Executes the task.
        Presenter.progressMonitor.setVisible(true);
    }

    //***********************************************************************
    // Modifications
    //***********************************************************************
    /**
     * Adds a basic event
     */
    public void addTreeBasicEvent() {
        //Find the latest GBE
        CGenericBasicEvent gbe = model.getPackage().getLatestGenericBasicEvent();
        // The package's latest GBE is used first, then the global package's. The selected gate is
        // checked only after a GBE has been found.
        if (gbe == null) {
            gbe = getProject().getGlobalPackage().getLatestGenericBasicEvent();
            if (gbe == null) {
                MainWindow.setStatusText("No generic basic event in any library. Please create new generic basic event first.");
                return;
            }
        }
        //Check that a gate is selected in order to add a tree event
        if (!isGateEventSelected()) {
            MainWindow.setStatusText("No gate selected. Cannot add basic event.");
            return;
        }
        //Get the selected gate
        CGateEvent gate = getSelectedGate();
        //Make a new tree event with that GBE and 
        //add it to the selected gate
        CTreeBasicEvent tbe = new CTreeBasicEvent((CFaultTree) model, gate, gbe);
        AddEventCommand cmd = new AddEventCommand(this, this, gate, tbe);
        EditReturn ret = cmd.execute();
        if (ret.code == EditReturn.Editcodes.CHANGED) {
            this.addCommand(cmd);
        }
    }

    /**
     * Adds a gate
     */
    public void addGate() {
        //Check that a gate is selected
        if (!isGateEventSelected()) {
            MainWindow.setStatusText("No gate selected. Cannot add basic event.");
            return;
        }
        //Get the selected gate
        CGateEvent gate = getSelectedGate();
        //Add a new gate to the selected gate
        CGateEvent newgate = new CGateEvent((CFaultTree) model, gate);
        AddEventCommand cmd = new AddEventCommand(this, this, gate, newgate);
        EditReturn ret = cmd.execute();
        if (ret.code == EditReturn.Editcodes.CHANGED) {
            this.addCommand(cmd);
        }
    }

    /**
     * Converts a tree basic event to a gate with the same name
     */
    public void convertToGate() {
        if (!isTreeBasicEventSelected()) {
            MainWindow.setStatusText("No basic event selected. Could not convert to gate.");
            return;
        }
        CTreeBasicEvent tbe = (CTreeBasicEvent) selectedEvent;
        // A basic event without a parent gate is the top event, and it has no slot to exchange.
        if (tbe.getParentGate() == null) {
            MainWindow.setStatusText("Cannot convert top event.");
            return;
        }
        CGateEvent newgate = new CGateEvent((CFaultTree) model, tbe.getParentGate());
        newgate.setName(tbe.getGenericBasicEvent().getName());
        // The new gate takes the GBE's name and its description in every project language.
        for (String languageString : Presenter.getProjectLanguageStrings()) {
            newgate.setDescription(languageString, tbe.getGenericBasicEvent().getDescription(languageString));
        }
        ExchangeBranchCommand cmd = new ExchangeBranchCommand(this, this, tbe, newgate);
        EditReturn ret = cmd.execute();
        if (ret.code == EditReturn.Editcodes.CHANGED) {
            this.addCommand(cmd);
        }
    }

    /**
     * Deletes the selected event
     */
    @Override
    public void delete() {
        if (!(isGateEventSelected() || isTreeBasicEventSelected())) {
            MainWindow.setStatusText("No event selected.");
            return;
        }
        ITreeEvent member = selectedEvent;
        // The top event has no parent gate and cannot be removed. The same rule applies to
        // deleteBranch, move and cut.
        if (member.getParentGate() == null) {
            MainWindow.setStatusText("Cannot delete top event.");
            return;
        }
        DeleteEventCommand cmd = new DeleteEventCommand(this, this, member);
        EditReturn ret = cmd.execute();
        if (ret.code == EditReturn.Editcodes.CHANGED) {
            this.addCommand(cmd);
        }
    }

    /**
     * Deletes the selected branch
     */
    public void deleteBranch() {
        if (!(isGateEventSelected() || isTreeBasicEventSelected())) {
            MainWindow.setStatusText("No branch selected.");
            return;
        }
        ITreeEvent member = selectedEvent;
        if (member.getParentGate() == null) {
            MainWindow.setStatusText("Cannot delete top event.");
            return;
        }
        DeleteBranchCommand cmd = new DeleteBranchCommand(this, this, member);
        EditReturn ret = cmd.execute();
        if (ret.code == EditReturn.Editcodes.CHANGED) {
            this.addCommand(cmd);
        }
    }

    /**
     * Converts the selected gate to a subtree
     */
    public void convertToSubtree() {
        convertToSubtree(getSelectedGate(), false);
    }

    /**
     * Replaces the branch of a gate by a transfer gate referring to a subtree with the gate's name
     *
     * @param gate The gate to be converted
     * @param replaceExisting true, if an existing fault tree with that name gets the branch as its new top event
     */
    public void convertToSubtree(CGateEvent gate, boolean replaceExisting) {
        if (gate == null) {
            MainWindow.setStatusText("Can only convert a gate event to a subtree.");
            return;
        }
        if (gate.getParentGate() == null) {
            MainWindow.setStatusText("Cannot convert top event.");
            return;
        }
        String name = gate.getName();
        CModel existingModel = model.getPackage().getModel(name);
        if (existingModel != null) {
            // An existing model of that name is only used when replaceExisting is set. If it is
            // not a fault tree, the method returns without a message.
            if (!replaceExisting) {
                MainWindow.setStatusText("Error: A model named '" + name + "' already exists. Rename gate first.");
                return;
            }
            if (!(existingModel instanceof CFaultTree)) {
                return;
            }
        }
        CFaultTree tree = (CFaultTree) model;
        //Create the transfer gate replacing the branch
        CGateEvent transferGate = new CGateEvent(tree, gate.getParentGate());
        transferGate.setType(CGateEvent.GateTypes.TRANSFER_IN);
        for (String languageString : Presenter.getProjectLanguageStrings()) {
            transferGate.setDescription(languageString, gate.getDescription(languageString));
        }
        // The transfer gate refers to the new tree and to a gate of the same name, so
        // double-clicking it opens the subtree.
        transferGate.setReferredTreeName(name);
        transferGate.setReferredGateName(gate.getName());
        // The branch is exchanged first. The subtree is created only if the exchange returned
        // CHANGED, and that exchange is the only step recorded for undo.
        ExchangeBranchCommand cmd = new ExchangeBranchCommand(this, this, gate, transferGate);
        EditReturn ret = cmd.execute();
        if (ret.code != EditReturn.Editcodes.CHANGED) {
            return;
        }
        this.addCommand(cmd);
        if (existingModel == null) {
            //Create a new tree holding the branch
            CFaultTree subtree = new CFaultTree(model.getPackage(), name, tree);
            if (subtree.getStatus() != CProject.CreationStates.OK) {
                MainWindow.setStatusText("Error: Could not create subtree.");
                return;
            }
            FaultTreePresenter prs = new FaultTreePresenter(subtree, Presenter.getPackageDirectory(model.getPackage()));
            if (!prs.initialized) {
                MainWindow.setStatusText("Error: Could not create presenter for subtree.");
                return;
            }
            // The subtree receives a copy of the gate's branch. The gate object itself was just
            // replaced in this tree by the transfer gate.
            EditReturn topRet = subtree.setTopEvent(gate.duplicateBranch());
            model.getPackage().addModel(subtree);
            MainWindow.setStatusText(topRet.text);
            if (topRet.code == EditReturn.Editcodes.CHANGED) {
                Presenter.addPresenter(prs);
                return;
            }
            MainWindow.setStatusText("Error: Could not set top event of new tree");
            return;
        }
        //Put the branch into the existing tree
        if (!(existingModel instanceof CFaultTree existingTree)) {
            return;
        }
        EditReturn topRet = existingTree.setTopEvent(gate.duplicateBranch());
        if (topRet.code != EditReturn.Editcodes.CHANGED) {
            MainWindow.setStatusText("Error: Could not set top event of new tree, because: " + topRet.text);
        }
    }

    /**
     * Moves the selected event
     *
     * @param direction The direction the event is moved
     */
    @Override
    public void move(ProjectModelPresenter.Directions direction) {
        if (!(isGateEventSelected() || isTreeBasicEventSelected())) {
            MainWindow.setStatusText("No event selected.");
            return;
        }
        if (selectedEvent.getParentGate() == null) {
            MainWindow.setStatusText("Cannot move top event.");
            return;
        }
        MoveEventCommand cmd = new MoveEventCommand(this, this, selectedEvent, direction);
        EditReturn ret = cmd.execute();
        if (ret.code == EditReturn.Editcodes.CHANGED) {
            this.addCommand(cmd);
        }
    }

    /**
     * Cut the selected event or branch
     *
     * @return Short text describing what was cut
     */
    @Override
    public String cut() {
        if (!(isGateEventSelected() || isTreeBasicEventSelected())) {
            MainWindow.setStatusText("No event selected.");
            return null;
        } else {
            if (selectedEvent.getParentGate() == null) {
                MainWindow.setStatusText("Cannot cut top event.");
                return null;
            }
            // The clipboard holds a copy taken before the delete, so it stays valid after the
            // branch is removed. The delete goes through deleteBranch, and that command is what
            // gets recorded for undo.
            savedBranch = selectedEvent.duplicateBranch();
            deleteBranch();
            return "paste branch";
        }
    }

    /**
     * Copy the selected event or branch
     *
     * @return the short text describing what was copied
     */
    @Override
    public String copy() {
        if (!(isTreeBasicEventSelected() || isGateEventSelected())) {
            MainWindow.setStatusText("No event selected.");
            return null;
        } else {
            MainWindow.setStatusText("");
            savedBranch = selectedEvent.duplicateBranch();
            updateEnables();
            return "paste branch";
        }
    }

    /**
     * Insert a saved tree branch under the selected gate event
     */
    @Override
    public void paste() {
        CGateEvent parentgate = getSelectedGate();
        if (parentgate == null) {
            MainWindow.setStatusText("No gate event selected. Cannot paste.");
            return;
        }
        if (savedBranch == null) {
            MainWindow.setStatusText("Nothing to paste.");
            return;
        }
        ITreeEvent newEvent;
        // The clipboard is copied again on every paste, so the same branch can be pasted several
        // times without sharing event objects.
        if (savedBranch instanceof CGateEvent) {
            newEvent = ((CGateEvent) savedBranch).duplicateBranch();
        } else {
            newEvent = ((CTreeBasicEvent) savedBranch).duplicate();
        }
        //Check, if GBEs need to be inserted
        HashSet<CGenericBasicEvent> gbes = new HashSet<>();
        // Collects the generic basic events used by the pasted branch and hands them to
        // insertGenericBasicEvents for this package before the branch is added.
        newEvent.getLocallyUsedGenericBasicEvents(gbes);
        insertGenericBasicEvents(new ArrayList<>(gbes), model.getPackage());
        // The copy may come from another tree, because savedBranch is static. It is moved into
        // this model before it is added.
        newEvent.setOwningModel(model);
        AddEventCommand cmd = new AddEventCommand(this, this, parentgate, newEvent);
        EditReturn ret = cmd.execute();
        if (ret.code == EditReturn.Editcodes.CHANGED) {
            this.addCommand(cmd);
        }
    }

    /**
     * Change a tree basic event to reference to another GBE
     *
     * @param gbename The name of the new GBE
     */
    public void gbeNameComboBoxStateChanged(String gbename) {
        if (updating) {
            return;
        }
        CTreeBasicEvent tbe = getSelectedTreeBasicEvent();
        if (tbe == null) {
            MainWindow.setStatusText("No tree basic event selected.");
            return;
        }
        CGenericBasicEvent gbe = model.getPackage().getGenericBasicEventInclGlobal(gbename);
        if (gbe == null) {
            MainWindow.setStatusText("GBE " + gbename + " not existing. Cannot change.");
            return;
        }
        ChangeTreeBasicEventCommand cmd = new ChangeTreeBasicEventCommand(this, this, tbe, gbe);
        EditReturn ret = cmd.execute();
        if (ret.code == EditReturn.Editcodes.CHANGED) {
            this.addCommand(cmd);
        }
    }

    /**
     * In a tree basic event, a string is changed
     *
     * @param property Enumeration indicating which property has changed
     * @param newvalue The new value for this property
     */
    public void treeBasicEventStringValueChanged(TreeBasicEventStringValues property, String newvalue) {
        if (updating) {
            return;
        }
        CTreeBasicEvent tbe = getSelectedTreeBasicEvent();
        if (tbe == null) {
            MainWindow.setStatusText("No tree basic event selected.");
            return;
        }
        ChangeTreeBasicEventCommand cmd = new ChangeTreeBasicEventCommand(this, this, tbe, property, newvalue);
        EditReturn ret = cmd.execute();
        if (ret.code == EditReturn.Editcodes.CHANGED) {
            this.addCommand(cmd);
        }
    }

    /**
     * A gate type button was changed
     *
     * @param property The gate type button
     * @param selected true, if the button was selected
     */
    public void gateTypeButtonChanged(FaultTreePresenter.GateTypeButtons property, boolean selected) {
        if (updating) {
            return;
        }
        // Only the newly selected button acts; the deselect event of the previous button is
        // ignored.
        if (!selected) {
            return;
        }
        CGateEvent gate = getSelectedGate();
        if (gate == null) {
            MainWindow.setStatusText("No gate selected.");
            return;
        }
        ChangeGateEventCommand cmd = new ChangeGateEventCommand(this, this, gate, property);
        EditReturn ret = cmd.execute();
        if (ret.code == EditReturn.Editcodes.CHANGED) {
            this.addCommand(cmd);
        }
    }

    /**
     * In a gate event, a string is changed
     *
     * @param property Enumeration indicating which property has changed
     * @param newvalue The new value for this property
     */
    public void gateStringValueChanged(GateEventStringValues property, String newvalue) {
        if (updating) {
            return;
        }
        CGateEvent gate = getSelectedGate();
        if (gate == null) {
            MainWindow.setStatusText("No gate selected.");
            return;
        }
        if (property == GateEventStringValues.REFMODELNAME) {
            CSystemModel refmod = model.getPackage().getSystemModel(newvalue);
            // Any CFaultTree is accepted. This includes diagrams created by convertToRBD, which
            // returns a CFaultTree.
            if (!(refmod instanceof CFaultTree)) {
                MainWindow.setStatusText("Cannot find a fault tree or reliability block diagram with this name.");
                return;
            }
            CGateEvent refevent = ((CFaultTree) refmod).getTopEvent();
            // The model name and the referred event name are changed in one MultiCommand, so a
            // single undo reverts both. The event name is set to the top event of the referred
            // tree.
            MultiCommand mcmd = new MultiCommand(this, "change referred tree or rbd.");
            mcmd.addCommand(new ChangeGateEventCommand(this, this, gate, GateEventStringValues.REFMODELNAME, newvalue));
            mcmd.addCommand(new ChangeGateEventCommand(this, this, gate, GateEventStringValues.REFEVENTNAME, refevent.getName()));
            EditReturn ret = mcmd.execute();
            if (ret.code == EditReturn.Editcodes.CHANGED) {
                this.addCommand(mcmd);
            }
        } else {
            ChangeGateEventCommand cmd = new ChangeGateEventCommand(this, this, gate, property, newvalue);
            EditReturn ret = cmd.execute();
            if (ret.code == EditReturn.Editcodes.CHANGED) {
                this.addCommand(cmd);
            }
        }
    }

    /**
     * In a gate event, an integer is changed
     *
     * @param property Enumeration indicating which property has changed
     * @param newvalue The new value for this property
     */
    public void gateIntegerValueChanged(GateIntegerValues property, String newvalue) {
        if (updating) {
            return;
        }
        CGateEvent gate = getSelectedGate();
        if (gate == null) {
            MainWindow.setStatusText("No gate selected.");
            return;
        }
        ChangeGateEventCommand cmd = new ChangeGateEventCommand(this, this, gate, property, newvalue);
        EditReturn ret = cmd.execute();
        if (ret.code == EditReturn.Editcodes.CHANGED) {
            this.addCommand(cmd);
        }
    }

    /**
     * If a diag gate is selected, determine possible detect basic events, and select here
     *
     * @param detectGate the gate where to change the detectable basic events for diagnosis
     *
     */
    public void showDetectTbes(CGateEvent detectGate) {
        //Get the gate and check if diagnosable
        CGateEvent.GateTypes gatetype = detectGate.getType();
        if (gatetype == CGateEvent.GateTypes.DIAGNOSIS || gatetype == CGateEvent.GateTypes.DIAGNOSIS_AND || gatetype == CGateEvent.GateTypes.DIAGNOSIS_AND_REPLACEMENT || gatetype == CGateEvent.GateTypes.DIAGNOSIS_INHIBIT || gatetype == CGateEvent.GateTypes.PRIORITY_AND || gatetype == CGateEvent.GateTypes.RESTORATION_ON_SAFE_FAILURE || gatetype == CGateEvent.GateTypes.VOTING_AND) //Diagnosing gate, proceed here
        {
            //Get the select-detectable basic events
            if (detectGate.determineFinalBranch((CFaultTree) model, "", ITreeEvent.FinalTreeUsage.MonteCarlo) == null) {
                MainWindow.setStatusText("Error: Could not determine the final branch of gate " + detectGate.getName() + ". See output window for more details.");
                return;
            }
            //and open a dialog to select the detecting basic events
            TreeSet<String> selectable = detectGate.getRestorableGbeNames();
            HashSet<String> selected = detectGate.getRestoreGbeNames();
            SelectDetectTBEsDialog detectsdlg = new SelectDetectTBEsDialog(Presenter.mainWindow, detectGate, this, selectable, selected);
            detectsdlg.setVisible(true);
        }
    }

    /**
     * Sets the detect events for the selected diagnosis gate
     *
     * @param gate       the selected gate
     * @param selection  the selected list (array of Strings) to be checked for inhibition
     */
    final void setDiagnosisSelection(CGateEvent gate, ArrayList selection) {
        if (updating) {
            return;
        }
        // The raw list is expected to hold only Strings. Any other element makes toArray throw
        // ArrayStoreException.
        String[] selected = (String[]) selection.toArray(String[]::new);
        TreeSet<String> selectable = gate.getRestorableGbeNames();

        //check: if inhibition, all events should be included!
        if ((gate.getType() == CGateEvent.GateTypes.DIAGNOSIS_INHIBIT) && !selection.containsAll(selectable)) {
            TextOutput.addText("Warning: you didn't select all basic events for diagnosis!\nThis is typically an error, since the inhibition presumes, that all failures can be detected in order to send the system to a safe state!", TextOutput.TextCategories.Warning);
        }

        ChangeGateEventCommand cmd = new ChangeGateEventCommand(this, this, gate, selected);
        EditReturn ret = cmd.execute();
        if (ret.code == EditReturn.Editcodes.CHANGED) {
            // Only a CHANGED result is recorded for undo.
            this.addCommand(cmd);
        }
    }

    /**
     * Changes a visualization parameter
     *
     * @param property The visualization parameter to be changed
     * @param newvalue The new value of that parameter
     */
    public void visIntegerValueChanged(VisIntegerValues property, String newvalue) {
        if (updating) {
            return;
        }
        int newvalueint;
        // Unlike loading from file, no range check is done here. A value outside the ranges
        // readVisParams accepts is saved, but it is ignored on the next load.
        switch (property) {
            case X0 -> {
                newvalueint = Conversions.s2i(newvalue, 10);
                if (xOffset != newvalueint) {
                    xOffset = newvalueint;
                    this.markChanged();
                }
            }
            case Y0 -> {
                newvalueint = Conversions.s2i(newvalue, 10);
                if (yOffset != newvalueint) {
                    yOffset = newvalueint;
                    this.markChanged();
                }
            }
            case EventWidth -> {
                newvalueint = Conversions.s2i(newvalue, 110);
                if (eventWidth != newvalueint) {
                    eventWidth = newvalueint;
                    this.markChanged();
                    // The active presenter is repainted too, because it may be a different
                    // presenter than this one.
                    ProjectMemberPresenter prs = Presenter.getActivePresenter();
                    if (prs != null) {
                        prs.updateGraphicsPanel();
                    }
                }
            }
            case HeaderXPosition -> {
                newvalueint = Conversions.s2i(newvalue, 5);
                if (headerXPosition != newvalueint) {
                    headerXPosition = newvalueint;
                    this.markChanged();
                    ProjectMemberPresenter prs = Presenter.getActivePresenter();
                    if (prs != null) {
                        prs.updateGraphicsPanel();
                    }
                }
            }
            default -> {
                return;
            }
        }
        updateGraphicsPanel();
        updatePropertiesPanel();
    }

    /**
     * Sets the GBE of the selected tree basic event, or adds a new tree basic event with that GBE to the selected gate
     *
     * @param gbe The generic basic event
     *
     * @return The undo of the change, or null if nothing is selected
     */
    @Override
    IUndo changeGenericBasicEvent(CGenericBasicEvent gbe) {
        CBasicEvent selectedTbe = getSelectedTreeBasicEvent();
        if (selectedTbe != null) {
            // The undo is returned instead of being added here; recording it is left to the
            // caller.
            return selectedTbe.setGenericBasicEvent(gbe).getUndo();
        }
        CGateEvent gate = getSelectedGate();
        if (gate != null) {
            CTreeBasicEvent newTbe = new CTreeBasicEvent((CFaultTree) model, gate, gbe);
            AddEventCommand cmd = new AddEventCommand(this, this, gate, newTbe);
            if (cmd.execute().getUndo() == null) {
                return null;
            }
            // Undone through the command, which selects the gate again, so that a redo adds the
            // event to it once more.
            return cmd::unexecute;
        }
        return null;
    }

    //********************************************************************************************
    // import/export
    //********************************************************************************************
    public void exportFinalFaultTree() {
        if (Presenter.progressMonitor != null) {
            MainWindow.setStatusText("Some evaluation task is already running. Cannot export final tree now.");
            return;
        }
        String finaltreename = model.getName() + "_final";
        CModel finalmodel = model.getPackage().getModel(finaltreename);
        // A previous "<name>_final" model is removed first, so the new export can take that name.
        if (finalmodel != null) {
            ProjectMemberPresenter presenter = Presenter.getPresenter(finalmodel);
            if (presenter instanceof ProjectModelPresenter) {
                ProjectModelPresenter finalpresenter = (ProjectModelPresenter) presenter;
                finalpresenter.removeModel(true);
                Presenter.removePresenter(finalpresenter);
            }
        }
        //Determine final tree
        Presenter.progressMonitor = new ProgressMonitor(Presenter.mainWindow, "Determine final fault tree...", model.getName() + ":"); //Create a progess monitor
        // This runs synchronously while the monitor is shown, and the monitor is released right
        // after. That keeps the lock held only for the duration of the call.
        CFaultTree ft = ((CFaultTree) model).determineFinalTreeForExport();
        Presenter.progressMonitor.dispose(); //Close/Dispose the monitor
        Presenter.progressMonitor = null;
        // null means the final model is only a basic event, which cannot be stored as a tree of
        // its own.
        if (ft == null) {
            MainWindow.setStatusText("Error: The final model only consists of a basic event. Cannot be exported as separate fault tree.");
            return;
        }
        model.getPackage().addModel(ft);
        //Create the presenter in the package's export directory
        FaultTreePresenter prs = new FaultTreePresenter(ft, Presenter.getPackageExportDirectory(model.getPackage()));
        if (!prs.initialized) {
            return;
        }
        // The new presenter is reloaded from the file it just wrote, so it shows the stored state.
        if (prs.save(true)) {
            MainWindow.setStatusText("Final model saved as '" + prs.file.getPath() + "'.");
        }
        prs.reload();
        Presenter.addPresenter(prs);
        Presenter.setActivePresenter(prs);
        Presenter.updateProjectView(prs);
    }

    /**
     * Exports the Markov chains of the selected gate or the top event to a file.
     */
    public void exportMarkovChains() {
        if (Presenter.progressMonitor != null) {
            MainWindow.setStatusText("Some evaluation task is already running. Cannot export Markov chains now.");
            return;
        }
        MainWindow.setStatusText("");
        CGateEvent gate;
        if (isGateEventSelected()) {
            gate = getSelectedGate();
        } else {
            gate = ((CFaultTree) model).getTopEvent();
        }
        //First ask for the chain options
        MarkovChainsDialog dialog = new MarkovChainsDialog(Presenter.mainWindow, true);
        boolean showDetails = dialog.completeModeButton.isSelected();
        // The first selected option decides the chain type. FINAL is used if none of the listed
        // buttons is selected.
        FinalChainTypes chainType = dialog.basicChainsButton.isSelected() ? FinalChainTypes.BASIC
                : dialog.basicHarmonizedButton.isSelected() ? FinalChainTypes.BASIC_HARMONIZED
                : dialog.completeChainsButton.isSelected() ? FinalChainTypes.COMPLETE
                : dialog.completeHarmonizedButton.isSelected() ? FinalChainTypes.COMPLETE_HARMONIZED
                : dialog.normalCommonCausesButton.isSelected() ? FinalChainTypes.NORMAL_COMMON_CAUSE_ONLY
                : dialog.conditionCommonCausesButton.isSelected() ? FinalChainTypes.CONDITION_COMMON_CAUSE_ONLY
                : FinalChainTypes.FINAL;
        //Then let the user select the file to save
        String path = Presenter.chooseSaveFilePath("Select storage location for chains:", new FileNameExtensionFilter("Markov chain files", "mch"));
        // A null path means the dialog was cancelled, and no task or monitor is created.
        if (path == null) //Dialog was aborted
        {
            return;
        }
        Presenter.progressMonitor = new ProgressMonitor(Presenter.mainWindow, "Export Markov chains...", model.getName() + ":"); //Create a progess monitor
        exportMarkovChainsTask = new ExportMarkovChainsTask(this);
        exportMarkovChainsTask.chainTypes = chainType;
        exportMarkovChainsTask.showDetails = showDetails;
        exportMarkovChainsTask.gateEvent = gate;
        exportMarkovChainsTask.file = new File(path);
        exportMarkovChainsTask.execute(); //Executes the task.
        Presenter.progressMonitor.setVisible(true);
    }

    /**
     * Static method to save Markov chains to a file
     *
     * @param chains The chains or null, if the chains could not be produced for some reason
     * @param file The file to be written to
     */
    static void saveMarkovChains(Element chains, File file) {
        if (chains == null) {
            MainWindow.setStatusText("Could not create Markov chains.");
            return;
        }
        Document elementtree = new Document(chains);
        try (FileOutputStream os = new FileOutputStream(file)) {
            // Raw format keeps the text as it is. Only a two-space indent is added.
            Format fmt = Format.getRawFormat();
            fmt.setIndent("  ");
            new XMLOutputter(fmt).output(elementtree, os);
            os.flush();
            os.close();
            Presenter.refreshProjectTree();
        } catch (IOException e) {
            MainWindow.setStatusText("Error: Could not save chains.\n" + e.toString());
        }
    }

    //***********************************************************************
    // Helpers
    //***********************************************************************
    /**
     * Check if a tree basic event is currently selected
     *
     * @return true, if a tree basic event is currently selected
     */
    private boolean isTreeBasicEventSelected() {
        if(selectedEvent == null) return false;
        return selectedEvent instanceof CTreeBasicEvent;
    }

    /**
     * Check if a gate event is currently selected or not.
     *
     * @return true, if a gate is selected
     */
    private boolean isGateEventSelected() {
        if(selectedEvent == null) return false;
        return selectedEvent instanceof CGateEvent;
    }

    //***************************************************
    // Drawing the graphic and header information
    //***************************************************
    /**
     * Draws the fault tree on the graphic
     *
     * @return true, if drawing was successful
     */
    @Override
    protected boolean draw() {
        // width100, height100, leafCount and maxDepth are rebuilt while drawing, so they must be
        // reset before every pass. Otherwise the leaf numbering and the panel size would keep
        // growing on each repaint.
        width100 = 0;
        height100 = 0;
        drawHeader();
        int xPos = width100;
        int startX = xOffset;
        leafCount = 0;
        maxDepth = 0;
        drawTreeEvent(((CFaultTree) model).getTopEvent(), 1, -1);
        return true;
    }

    /**
     * Writes the header information of the model at the header position, followed by the SIRF result, the
     * Monte-Carlo confidence or the calculation method, if applicable.
     */
    protected void drawHeader() {
        if (!Presenter.isHeaderVisible()) {
            return;
        }
        int panelXPosition;
        int panelYPosition;
        CFaultTree tree; //target tree
        tree = (CFaultTree) model;
        if (isFTQualitative()) {
            panelXPosition = headerXPosition;
            panelYPosition = drawGenericHeader(panelXPosition, 8, false);
            String text = tree.getSirfResult();
            int lines = GraphDraw.drawMultilineText(text, panelXPosition, panelYPosition, Color.BLACK, GraphDraw.TextAlign.LEFT, 11F, 2);
            // The y position advances 11 px per drawn line. The header width grows to fit the
            // widest text.
            panelYPosition += lines * 11;
            int textwidth = GraphDraw.getTextWidth(text, (float) 11);
            if (panelXPosition + textwidth > width100) {
                width100 = panelXPosition + textwidth;
            }
        } else {
            int currRepXPosition = headerXPosition;
            // While a report is computed for another top model, only the generic header is drawn,
            // without Monte-Carlo or method lines.
            if ((ReportDocx.getReportCalcTopModel() != null) && (ReportDocx.getReportCalcTopModel() != tree)) {
                drawGenericHeader(currRepXPosition, 8, false);
            } else {
                panelYPosition = super.drawGenericHeader(currRepXPosition, 8, true);
                //Monte-Carlo-confidence
                if (tree.isMonteCarloSim() && tree.isValuesValid()) {
                    String mcConfStr = "";
                    switch (tree.getCalcValue()) {
                        case F -> {
                            mcConfStr += "p(F_real < F_tol) = " + Presenter.NoExpFormat_1_3.format(tree.getMcConfF());
                            // Shows the value that would be reached with 99% confidence, next to
                            // the probability of staying below the tolerance.
                            double F99 = MonteCarloSim.calcFforConfidence(tree.getF_T(), tree.getMcSigmaF(), 0.99);
                            mcConfStr += "\nF for 99% confidence: " + Presenter.ExpFormat_1_2.format(F99);
                        }
                        case Q -> {
                            mcConfStr += "p(Q_real < Q_tol) = " + Presenter.NoExpFormat_1_3.format(tree.getMcConfQ());
                            double Q99 = MonteCarloSim.calcQforConfidence(tree.getQ_mean(), tree.getMcSigmaQ(), 0.99);
                            mcConfStr += "\nQ for 99% confidence: " + Presenter.ExpFormat_1_2.format(Q99);
                        }
                        case HQ -> {
                            mcConfStr += "p(HR_real < THR) = " + Presenter.NoExpFormat_1_3.format(tree.getMcConfH());
                            double h99 = MonteCarloSim.calcHforConfidence(tree.geth_mean(), tree.getMcSigmaH(), 0.99);
                            mcConfStr += "\nh for 99% confidence: " + Presenter.ExpFormat_1_2.format(h99) + "/h";
                        }
                    }
                    int lines = GraphDraw.drawMultilineText(mcConfStr, currRepXPosition, panelYPosition, Color.BLACK, GraphDraw.TextAlign.LEFT, 9F, 3);
                    panelYPosition += lines * 9;
                    int textwidth = GraphDraw.getTextWidth(mcConfStr, (float) 9);
                    if (currRepXPosition + textwidth > width100) {
                        width100 = currRepXPosition + textwidth;
                    }
                }
                //Method used for calculation
                if (Presenter.isShowCalcMethod() && showValues) {
                    String meanMethodStr = "";
                    switch (tree.getCalcValue()) {
                        case F -> {
                            meanMethodStr = tree.getFTUnreliabilityAlgorithmString();
                        }
                        case Q -> {
                            meanMethodStr = tree.getFTUnavailabilityAlgorithmString();
                        }
                        case HQ -> {
                            meanMethodStr = tree.getFTOccRateAlgorithmString();
                        }
                    }
                    int lines = GraphDraw.drawMultilineText(meanMethodStr, currRepXPosition, panelYPosition, Color.BLACK, GraphDraw.TextAlign.LEFT, 9F, 3);
                    panelYPosition += lines * 9;
                    int textwidth = GraphDraw.getTextWidth(meanMethodStr, (float) 9);
                    if (currRepXPosition + textwidth > width100) {
                        width100 = currRepXPosition + textwidth;
                    }
                }
            }
        }
    }

    /**
     * Draws a tree event (gate with its branch or basic event).
     *
     * @param event The event to be drawn
     * @param depth The depth (number of levels) used for the y direction
     * @param xPos Not used
     * @return The horizontal position of this event in leaves, -1 for unknown event types
     */
    private double drawTreeEvent(ITreeEvent event, int depth, double xPos) {
        if (event instanceof CGateEvent) {
            return drawGateEvent((CGateEvent) event, depth);
        } else if (event instanceof CTreeBasicEvent) {
            return drawBasicEvent((CTreeBasicEvent) event, depth, -1);
        }
        return -1;
    }

    /**
     * Draws a basic event at a position derived from depth desired in y direction and the leafcount in x direction.
     *
     * @param event The event to be drawn
     * @param depth The depth (number of levels) used for the y direction
     * @param xPos Not used
     * @return The position of this event, which is the number of leaves counted from 1
     */
    private double drawBasicEvent(CTreeBasicEvent event, int depth, double xPos) {
        String val;
        CFaultTree tree = (CFaultTree) model;
        if (maxDepth < depth) {
            maxDepth = depth;
        }
        // leaves are counted from 1 onwards
        CGenericBasicEvent gbe = event.getGenericBasicEvent();
        leafCount++;
        // Leaves are centred in consecutive slots one event width wide. With eventWidth 118 and
        // xOffset 5, leaf 1 is at x 64 and leaf 2 at x 182.
        int xPosi = leafCount * eventWidth - eventWidth / 2 + xOffset;
        // Each tree level is 120 px high. Depth 1 is drawn at yOffset, and depth 3 with yOffset 5
        // is drawn at y 245.
        int yPosi = (depth - 1) * 120 + yOffset;
        float lineThickness = 0.5F;
        Color fg_color = STD_FG_COLOR;
        //Check if selected
        if (event == selectedEvent) {
            fg_color = SELECTED_COLOR;
            lineThickness = 2;
        } //Check if marked (that is, different from selected, but also the generic basic event)
        else if (gbe.getID() == markedGbeId) {
            fg_color = GBE_MARKED_FG_COLOR;
        }
        IVisParams prms = event.getVisParams();
        // Vis params are created when an event is first drawn. Until then getEventBgColor returns
        // null and the event cannot be found by a click.
        if (!(prms instanceof TreeEventVisParams)) {
            prms = new TreeEventVisParams(this);
            event.setVisParams(prms);
        }
        TreeEventVisParams visprms = (TreeEventVisParams) prms;
        Color bg_color = visprms.color;
        //Draw the symbol box
        int halfWidth = (int) (0.48 * eventWidth);
        GraphDraw.drawRect(xPosi - halfWidth, yPosi, 2 * halfWidth, 40, bg_color, fg_color, lineThickness);
        //Draw the description
        String descriptionText = gbe.getDescription(Presenter.getSelectedLanguageString());
        if (Presenter.isWrapTextToWidth()) {
            GraphDraw.drawMultilineText(descriptionText, xPosi, yPosi + 2, fg_color, GraphDraw.TextAlign.CENTER, 9.5f, (int) (0.95 * eventWidth), 40);
        } else {
            GraphDraw.drawMultilineText(descriptionText, xPosi, yPosi + 2, fg_color, GraphDraw.TextAlign.CENTER, 9.5f, 4);
        }
        //Draw the specific failure type if HOUSE, NOTDEVELOPED or CONDITION
        if (gbe.isHouseEvent()) {
            GraphDraw.drawHOUSE(xPosi, yPosi + 60, bg_color, fg_color, lineThickness);
        } else if (gbe.isNotDeveloped()) {
            GraphDraw.drawUNDEVELOPED(xPosi, yPosi + 60, bg_color, fg_color, lineThickness);
        } else if (gbe.isCondition()) {
            GraphDraw.drawCONDITION(xPosi, yPosi + 60, bg_color, fg_color, lineThickness);
        } else { //it is a normal basic event
            GraphDraw.drawBASIC(xPosi, yPosi + 60, bg_color, fg_color, lineThickness);
        }
        //Draw the basic event box for name and value display (determine box names)
        String basicBoxName;
        // A suffix is shown after a dot, for example "GBE1.2".
        if (event.getSuffix().isEmpty()) {
            basicBoxName = gbe.getName();
        } else {
            basicBoxName = gbe.getName() + "." + event.getSuffix();
        }
        if (isFTQualitative()) {
            GraphDraw.drawRect(xPosi - halfWidth, yPosi + 40, 2 * halfWidth, 21, bg_color, fg_color, lineThickness);
            GraphDraw.drawText(basicBoxName, xPosi, yPosi + 40, fg_color, GraphDraw.TextAlign.CENTER, 10);
            GraphDraw.drawText(event.getQualitativeText(), xPosi, yPosi + 50, fg_color, GraphDraw.TextAlign.CENTER, 10);
        } else {
            //upper basic event case
            if (gbe.isNoOccurrenceRate()) {
                // A GBE without an occurrence rate gets a grey name box.
                GraphDraw.drawRect(xPosi - halfWidth, yPosi + 40, 2 * halfWidth, 21, Color.LIGHT_GRAY, fg_color, lineThickness);
            } else {
                GraphDraw.drawRect(xPosi - halfWidth, yPosi + 40, 2 * halfWidth, 21, bg_color, fg_color, lineThickness);
            }
            GraphDraw.drawText(basicBoxName, xPosi, yPosi + 40, fg_color, GraphDraw.TextAlign.CENTER, 10);
            //lower basic event case
            if (gbe.isMeanValuesValid() && isShowValues()) {
                val = "";
                //Frequency value
                if (gbe.isCondition() || isConditionPath) // no value
                {
                    val += "";
                } else {
                    if (tree.getCalcValue() == CSystemModel.CalcValues.F) {
                        double F_all = event.getFT_all_noComb();
                        if (F_all >= 0.) {
                            val += "F=" + Presenter.ExpFormat_1_2.format(F_all);
                        } else {
                            val += "F=error  ";
                        }
                    } else if (tree.getCalcValue() == CSystemModel.CalcValues.HQ) {
                        if (gbe.isNoOccurrenceRate()) {
                            val += "h=n/a";
                        } else {
                            double h_all = event.geth_mean_all_noComb();
                            if (h_all >= 0.) {
                                val += "h=" + Presenter.ExpFormat_1_1.format(h_all) + "/h ";
                            } else {
                                val += "h=error  ";
                            }
                        }
                    } else {
                        val += "";  //no value
                    }
                }
                //Unavailability value
                if (tree.getCalcValue() != CSystemModel.CalcValues.F || isConditionPath || gbe.isCondition()) {
                    if (tree.getEvaluationMode() == CSystemModel.EvaluationModes.TRANSIENT) {
                        double Q_mean = event.getQ_mean_all_noComb();
                        if (Q_mean >= 0.) {
                            val += "Q=" + Presenter.ExpFormat_1_1.format(Q_mean);
                        } else {
                            val += "Q=error";
                        }
                    } //fault tree
                    else {
                        // In SAFE unavailability mode the maximum Q is shown; otherwise the mean Q
                        // is shown.
                        if (tree.getFTUnavailabilityMode() == CFaultTree.FTUnavailabilityModes.SAFE) {
                            double Q_max = event.getQ_max_all_noComb();
                            if (Q_max >= 0.) {
                                val += "Q=" + Presenter.ExpFormat_1_1.format(Q_max);
                            } else {
                                val += "Q=error";
                            }
                        } else {
                            double Q_mean = event.getQ_mean_all_noComb();
                            if (Q_mean >= 0.) {
                                val += "Q=" + Presenter.ExpFormat_1_1.format(Q_mean);
                            } else {
                                val += "Q=error";
                            }
                        }
                    }
                }
                GraphDraw.drawText(val, xPosi, yPosi + 50, fg_color, GraphDraw.TextAlign.CENTER, 10);
            }
        }
        //draw the data below the symbol
        int dataOffset = 104;
        if (isFTQuantitative() && isShowValues()) {
            switch (gbe.getModel()) {
                case NONREP -> {
                    //First line: lambda-op
                    val = "\u03BB_op = " + Presenter.ExpFormat_1_1.format(gbe.getLambdaOp()) + "/h";
                    GraphDraw.drawText(val, xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 10);
                    dataOffset += 11;
                    //lambda-sb and duty cycle
                    if (gbe.getLambdaSb() > 0. && (gbe.getDutycycle() != 1.)) {
                        val = "\u03BB_sb = " + Presenter.ExpFormat_1_1.format(gbe.getLambdaSb()) + "/h";
                        GraphDraw.drawText(val, xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 10);
                        dataOffset += 11;
                        val = "D = " + Presenter.NoExpFormat_1_3.format(gbe.getDutycycle());
                        GraphDraw.drawText(val, xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 10);
                        dataOffset += 11;
                    }
                    //Additional info: WeibullDistribution k
                    if (gbe.getWD_k() != 1.) {
                        val = "Weibull k = " + Presenter.NoExpFormat_to9_to4.format(gbe.getWD_k());
                        GraphDraw.drawText(val, xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 10);
                        dataOffset += 11;
                    }
                    //Additional info: Component change interval
                    if (gbe.getCompLifetime() > 0.) {
                        val = "Change interval = " + Presenter.NoExpFormat_to9_to4.format(gbe.getCompLifetime());
                        GraphDraw.drawText(val, xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 10);
                        dataOffset += 11;
                    }
                }
                case REPAIRABLE -> {
                    val = "\u03BB_op = " + Presenter.ExpFormat_1_1.format(gbe.getLambdaOp()) + "/h";
                    GraphDraw.drawText(val, xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 10);
                    dataOffset += 11;
                    //lambda-sb and duty cycle
                    if (gbe.getLambdaSb() > 0. && (gbe.getDutycycle() != 1.)) {
                        val = "\u03BB_sb = " + Presenter.ExpFormat_1_1.format(gbe.getLambdaSb()) + "/h";
                        GraphDraw.drawText(val, xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 10);
                        dataOffset += 11;
                        val = "D = " + Presenter.NoExpFormat_1_3.format(gbe.getDutycycle());
                        GraphDraw.drawText(val, xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 10);
                        dataOffset += 11;
                    }
                    val = "t_check = " + Presenter.NoExpFormat_to9_to4.format(gbe.getTCheck()) + "h";
                    GraphDraw.drawText(val, xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 10);
                    dataOffset += 11;
                    if (gbe.getTRep() > 0.) {
                        val = "t_rep = " + Presenter.NoExpFormat_to9_to4.format(gbe.getTRep()) + "h";
                        GraphDraw.drawText(val, xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 10);
                        dataOffset += 11;
                    }
                }
                case STANDBY_REP -> {
                    //lambda-op, if set, and lambda-sb
                    if (gbe.getLambdaOp() > 0.) {
                        val = "\u03BB_op = " + Presenter.ExpFormat_1_1.format(gbe.getLambdaOp()) + "/h";
                        GraphDraw.drawText(val, xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 10);
                        dataOffset += 11;
                    }
                    val = "\u03BB_sb = " + Presenter.ExpFormat_1_1.format(gbe.getLambdaSb()) + "/h";
                    GraphDraw.drawText(val, xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 10);
                    dataOffset += 11;
                    //check interval
                    val = "t_check = " + Presenter.NoExpFormat_to9_to4.format(gbe.getTCheck()) + "h";
                    GraphDraw.drawText(val, xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 10);
                    dataOffset += 11;
                    //repair time, if set
                    if (gbe.getTRep() > 0.) {
                        val = "t_rep = " + Presenter.NoExpFormat_to9_to4.format(gbe.getTRep()) + "h";
                        GraphDraw.drawText(val, xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 10);
                        dataOffset += 11;
                    }
                    //operation time, if set
                    if (gbe.getTOp() > 0) {
                        val = "t_op = " + Presenter.NoExpFormat_to9_to4.format(gbe.getTOp()) + "h";
                        GraphDraw.drawText(val, xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 10);
                        dataOffset += 11;
                    }
                    //gamma for failure if set
                    if (gbe.getGamma() > 0) {
                        val = "\u03B3 = " + Presenter.ExpFormat_1_1.format(gbe.getGamma());
                        GraphDraw.drawText(val, xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 10);
                        dataOffset += 11;
                    }
                }
                case CYCLIC -> {
                    //Draw cyclic data            
                    val = "\u03B3 = " + Presenter.ExpFormat_1_1.format(gbe.getGamma());
                    GraphDraw.drawText(val, xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 10);
                    dataOffset += 11;
                    if (gbe.getN() > 0.) // use N
                    {
                        val = "n = " + Presenter.NoExpFormat_to9_to4.format(gbe.getN());
                    } else {
                        val = "T = " + Presenter.NoExpFormat_to9_to4.format(gbe.getDt()) + "h";
                    }
                    GraphDraw.drawText(val, xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 10);
                    dataOffset += 11;
                    if (gbe.gett0_fwd() > 0.) {
                        val = "t0 = " + Presenter.NoExpFormat_to9_to4.format(gbe.gett0_fwd()) + "h";
                        GraphDraw.drawText(val, xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 10);
                        dataOffset += 11;
                    }
                    if (gbe.getReturnDelay() > 0.) {
                        val = "t_delay = " + Presenter.NoExpFormat_to9_to4.format(gbe.getReturnDelay()) + "h";
                        GraphDraw.drawText(val, xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 10);
                        dataOffset += 11;
                    }
                }
                case IMMEDIATE -> {
                    if (gbe.getHImm() > 0.) {
                        val = "h = " + Presenter.ExpFormat_1_1.format(gbe.getHImm()) + "/h";
                        GraphDraw.drawText(val, xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 10);
                        dataOffset += 11;
                    }
                    if (gbe.getQImm() > 0.) {
                        val = "Q = " + Presenter.ExpFormat_1_1.format(gbe.getQImm());
                        GraphDraw.drawText(val, xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 10);
                        dataOffset += 11;
                    }
                }
                case NONREP_SPARE -> {
                    val = "\u03BB = " + Presenter.ExpFormat_1_1.format(gbe.getLambdaOp()) + "/h";
                    GraphDraw.drawText(val, xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 10);
                    dataOffset += 11;
                    if (gbe.getWD_k() != 1.) {
                        val = "Weibull k = " + Presenter.NoExpFormat_to9_to4.format(gbe.getWD_k());
                        GraphDraw.drawText(val, xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 10);
                        dataOffset += 11;
                    }
                }
                case LINK -> {
                    GraphDraw.drawText(gbe.getLinkedModelName(), xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 10);
                    dataOffset += 11;
                    String reportPage = Presenter.getReportPage(gbe.getLinkedSystemModel());
                    if (reportPage != null) {
                        GraphDraw.drawText(reportPage, xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 10);
                        dataOffset += 11;
                    }
                }
            }
        }
        //Additional info if CCC set:
        if (gbe.getCCC() != 0.) {
            val = "\u03B2 = " + Presenter.NoExpFormat_1_3.format(gbe.getCCC());
            GraphDraw.drawText(val, xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 10);
            dataOffset += 11;
        }
        //Additional info: names of the diagnosing gates
        String ParentDiaGGatesStr = event.getDiagnosingGateNames();
        if (ParentDiaGGatesStr != null) {
            int printLines;
            printLines = GraphDraw.drawMultilineText(ParentDiaGGatesStr, xPosi, yPosi + dataOffset, fg_color, GraphDraw.TextAlign.CENTER, 9, 20);
            // Diagnosing gate names wrap, and each printed line takes 10 px.
            dataOffset += printLines * 10;
        }//else print nothing
        //If at the bottom: increase height
        if (depth == maxDepth) {
            // The height is the event's top plus everything drawn below the symbol, plus a 3 px
            // margin.
            int newHeight = yPosi + dataOffset + 3;
            if (newHeight > height100) {
                height100 = newHeight;
            }
        }
        //Set the parameters for matching in double-clicking
        visprms.position = new Point(xPosi, yPosi);
        //Return the position of this event, which always is the next leaf number
        return leafCount;
    }

    /**
     * Draw the whole branch beginning at the given gate
     *
     * @return The horizontal center position of the gate (between the first and the last leaf)
     */
    private double drawGateEvent(CGateEvent event, int depth) {
        double xPos;
        String val;
        CFaultTree tree = (CFaultTree) model;
        if (maxDepth < depth) {
            maxDepth = depth;
        }
        CGateEvent.GateTypes type = event.getType();
        // Recursion of input branches
        int nInputs = event.getNInputs();
        double[] inputPositions = new double[nInputs];
        // Condition input of INHIBIT, DIAGNOSIS, DIAGNOSIS_INHIBIT, ITE and DIAGNOSIS_AND_REPLACEMENT
        int conditionInput = -1;
        if (type == CGateEvent.GateTypes.INHIBIT || type == CGateEvent.GateTypes.DIAGNOSIS || type == CGateEvent.GateTypes.DIAGNOSIS_INHIBIT) {
            conditionInput = 1;
        } else if (type == CGateEvent.GateTypes.ITE | type == CGateEvent.GateTypes.DIAGNOSIS_AND_REPLACEMENT) {
            conditionInput = 2;
        }
        // Each input is drawn before the gate itself, because the gate's x position is derived
        // from the leaf positions its inputs return. The condition input stays at the gate's own
        // depth, so it sits beside the gate; all other inputs go one level deeper.
        for (int i = 0; i < nInputs; i++) {
            if (i == conditionInput) {
                // The flag is cleared only by the call that set it. When a condition branch is
                // nested inside another one, the inner call must leave it true, or the rest of the
                // outer condition branch would show frequency values again.
                if (!isConditionPath) {
                    // start condition branch
                    isConditionPath = true;
                    inputPositions[i] = drawTreeEvent(event.getInput(i), depth, -1);
                    // end condition branch
                    isConditionPath = false;
                } else {
                    inputPositions[i] = drawTreeEvent(event.getInput(i), depth, -1);
                }
            } else {
                inputPositions[i] = drawTreeEvent(event.getInput(i), depth + 1, -1);
            }
        }
        // A gate without inputs takes a leaf slot of its own, so the next leaf is shifted right by
        // one event width.
        if (nInputs == 0) {
            leafCount++;
            xPos = (double) leafCount;
        } else if (conditionInput == 1) {
            // xPos directly above the first input
            xPos = inputPositions[0];
        } else if (conditionInput == 2) {
            if (nInputs >= 2) {
                // xPos between the first two inputs
                xPos = 0.5 * (inputPositions[0] + inputPositions[1]);
            } else {
                xPos = inputPositions[0];
            }
        } else {
            // between the first and the last input child
            xPos = 0.5 * (inputPositions[0] + inputPositions[nInputs - 1]);
        }
        int xPosi = (int) (xPos * eventWidth) - eventWidth / 2 + xOffset;
        int yPosi = (depth - 1) * 120 + yOffset;
        float lineThickness = 0.5F;
        Color fg_color = STD_FG_COLOR;
        if (event == selectedEvent) {
            fg_color = SELECTED_COLOR;
            lineThickness = 2;
        }
        IVisParams prms = event.getVisParams();
        if (!(prms instanceof TreeEventVisParams)) {
            prms = new TreeEventVisParams(this);
            event.setVisParams(prms);
        }
        TreeEventVisParams visprms = (TreeEventVisParams) prms;
        Color bg_color = visprms.color;
        int halfSymbolBoxWidth = (int) (0.48 * eventWidth);
        //Make gates with several inputs wider
        int symbolBoxWidth = halfSymbolBoxWidth;
        // Gates with several inputs (except condition-at-index-1 gates) get a wider symbol box.
        // With eventWidth 118 it is 2*70 = 140 px instead of 112 px. The name box below keeps the
        // narrow width.
        if (conditionInput != 1 && nInputs > 1) {
            symbolBoxWidth = (int) (0.6 * eventWidth);
        }
        GraphDraw.drawRect(xPosi - symbolBoxWidth, yPosi, 2 * symbolBoxWidth, 40, bg_color, fg_color, lineThickness);
        //Draw the description
        String descriptionText = event.getDescription(Presenter.getSelectedLanguageString());
        if (Presenter.isWrapTextToWidth()) {
            GraphDraw.drawMultilineText(descriptionText, xPosi, yPosi + 2, fg_color, GraphDraw.TextAlign.CENTER, 9.5f, (int) (1.98 * symbolBoxWidth), 40);
        } else {
            GraphDraw.drawMultilineText(descriptionText, xPosi, yPosi + 2, fg_color, GraphDraw.TextAlign.CENTER, 9.5f, 4);
        }
        //Draw the symbol
        BasicSymbolTypes symbol = BasicSymbolTypes.AND;
        switch (type) {
            case NOT:
                GraphDraw.drawNOT(xPosi, yPosi + 60, bg_color, fg_color, lineThickness);
                break;

            case AND, VOTING_AND, DIAGNOSIS_AND:
                symbol = BasicSymbolTypes.AND;
                // A single-input AND or OR is drawn as a plain vertical line instead of a symbol.
                if (event.getNInputs() > 1) {
                    GraphDraw.drawAND(xPosi, yPosi + 60, bg_color, fg_color, lineThickness);
                    if (type == CGateEvent.GateTypes.DIAGNOSIS_AND) {
                        GraphDraw.drawDIAG(xPosi, yPosi + 60, bg_color, fg_color, lineThickness);
                        GraphDraw.drawText("DIAG", xPosi, yPosi + 75, fg_color, GraphDraw.TextAlign.CENTER, 11);
                    } else if (type == CGateEvent.GateTypes.VOTING_AND) {
                        GraphDraw.drawText("> ?", xPosi, yPosi + 75, fg_color, GraphDraw.TextAlign.CENTER, 15);
                    }
                } else {
                    GraphDraw.drawLine(xPosi, yPosi + 60, xPosi, yPosi + 100, fg_color, 1F);
                }
                break;
            case OR:
                symbol = BasicSymbolTypes.OR;
                if (event.getNInputs() > 1) {
                    GraphDraw.drawOR(xPosi, yPosi + 60, bg_color, fg_color, lineThickness);
                } else {
                    GraphDraw.drawLine(xPosi, yPosi + 60, xPosi, yPosi + 100, fg_color, 1F);
                }
                break;
            case INHIBIT, DIAGNOSIS_INHIBIT:
                symbol = BasicSymbolTypes.INHIBIT;
                GraphDraw.drawINHIBIT(xPosi, yPosi + 60, bg_color, fg_color, lineThickness);
                if (type == CGateEvent.GateTypes.DIAGNOSIS_INHIBIT) {
                    GraphDraw.drawDIAG(xPosi, yPosi + 60, bg_color, fg_color, lineThickness);
                    GraphDraw.drawText("DIAG", xPosi, yPosi + 75, fg_color, GraphDraw.TextAlign.CENTER, 11);
                }
                break;
            case ITE:
                symbol = BasicSymbolTypes.MUX;
                GraphDraw.drawMUX(xPosi, yPosi + 60, bg_color, fg_color, lineThickness);
                GraphDraw.drawText("C   ¬C", xPosi, yPosi + 85, fg_color, GraphDraw.TextAlign.CENTER, 11);
                break;
            case COMBINATION:
                symbol = BasicSymbolTypes.OR;
                GraphDraw.drawOR(xPosi, yPosi + 60, bg_color, fg_color, lineThickness);
                GraphDraw.drawText(Integer.toString(event.getM()), xPosi, yPosi + 70, fg_color, GraphDraw.TextAlign.CENTER, 11);
                break;
            case PRIORITY_AND:
                symbol = BasicSymbolTypes.AND;
                GraphDraw.drawAND(xPosi, yPosi + 60, bg_color, fg_color, lineThickness);
                GraphDraw.drawLine(xPosi - 20, yPosi + 100, xPosi, yPosi + 60, fg_color, 1F);
                GraphDraw.drawLine(xPosi + 20, yPosi + 100, xPosi, yPosi + 60, fg_color, 1F);
                break;
            case DIAGNOSIS:
                symbol = BasicSymbolTypes.DIAGNOSIS;
                GraphDraw.drawDIAG(xPosi, yPosi + 60, bg_color, fg_color, lineThickness);
                GraphDraw.drawText("DIAG", xPosi, yPosi + 75, fg_color, GraphDraw.TextAlign.CENTER, 11);
                break;
            case REPLACEMENT:
                symbol = BasicSymbolTypes.REPLACEMENT;
                GraphDraw.drawREPLACEMENT(xPosi, yPosi + 60, bg_color, fg_color, lineThickness);
                break;
            case DIAGNOSIS_AND_REPLACEMENT:
                symbol = BasicSymbolTypes.REPLACEMENT;
                GraphDraw.drawREPLACEMENT(xPosi, yPosi + 60, bg_color, fg_color, lineThickness);
                GraphDraw.drawDIAG(xPosi, yPosi + 60, bg_color, fg_color, lineThickness);
                GraphDraw.drawText("DIAG", xPosi, yPosi + 75, fg_color, GraphDraw.TextAlign.CENTER, 11);
                break;
            case SEQUENTIAL:
                symbol = BasicSymbolTypes.SEQUENTIAL;
                GraphDraw.drawSEQUENTIAL(xPosi, yPosi + 60, bg_color, fg_color, lineThickness);
                break;
            case SPARE:
                symbol = BasicSymbolTypes.SPARE;
                GraphDraw.drawSPARE(xPosi, yPosi + 60, bg_color, fg_color, lineThickness);
                GraphDraw.drawLine(xPosi - 10, yPosi + 75, xPosi + 10, yPosi + 75, fg_color, 3F);
                GraphDraw.drawLine(xPosi - 10, yPosi + 80, xPosi + 10, yPosi + 80, fg_color, 3F);
                GraphDraw.drawLine(xPosi - 10, yPosi + 85, xPosi + 10, yPosi + 85, fg_color, 3F);
                GraphDraw.drawText(Integer.toString(event.getN()), xPosi + 5, yPosi + 101, fg_color, GraphDraw.TextAlign.LEFT, 11);
                GraphDraw.drawLine(xPosi - 3, yPosi + 110, xPosi + 3, yPosi + 104, fg_color, 3F);
                break;
            case RESTORATION_ON_SAFE_FAILURE:
                symbol = BasicSymbolTypes.OR;
                GraphDraw.drawOR(xPosi, yPosi + 60, bg_color, fg_color, lineThickness);
                GraphDraw.drawText("D  S", xPosi, yPosi + 75, fg_color, GraphDraw.TextAlign.CENTER, 11);
                break;
            case TRANSFER_IN:
                GraphDraw.drawTRANSFERIN(xPosi, yPosi + 60, bg_color, fg_color, lineThickness);
                GraphDraw.drawText(event.getReferredTreeName() + ":", xPosi, yPosi + 104, fg_color, GraphDraw.TextAlign.CENTER, 10);
                GraphDraw.drawText(event.getReferredGateName(), xPosi, yPosi + 115, fg_color, GraphDraw.TextAlign.CENTER, 10);
                GraphDraw.drawText(event.getTransferExtension(), xPosi, yPosi + 126, fg_color, GraphDraw.TextAlign.CENTER, 10);
                //If the referred tree has a report page, get that
                String reportPage;
                CSystemModel subtree = model.getPackage().getSystemModel(event.getReferredTreeName());
                if (subtree instanceof CFaultTree) {
                    reportPage = Presenter.getReportPage(subtree);
                    // The page line is drawn only for a non-empty page of a referred fault tree.
                    if (reportPage != null && !reportPage.isEmpty()) {
                        GraphDraw.drawText("Page " + reportPage, xPosi, yPosi + 140, fg_color, GraphDraw.TextAlign.CENTER, 12);
                    }
                }
                break;
            case RED_COMBINATION:
                symbol = BasicSymbolTypes.OR;
                GraphDraw.drawOR(xPosi, yPosi + 60, bg_color, fg_color, lineThickness);
                GraphDraw.drawText(Integer.toString(event.getM()), xPosi, yPosi + 80, fg_color, GraphDraw.TextAlign.CENTER, 11);
                GraphDraw.drawText(Integer.toString(event.getN()), xPosi + 5, yPosi + 101, fg_color, GraphDraw.TextAlign.LEFT, 11);
                GraphDraw.drawLine(xPosi - 3, yPosi + 110, xPosi + 3, yPosi + 104, fg_color, 3F);
                break;
            default:
                // Every gate type must have a case here; a new type without one fails while
                // drawing.
                throw new AssertionError(type.name());
        }
        //Draw the transferout labels, if there are any, and set width
        ArrayList transferouts = event.getReferringTrees();
        if (!transferouts.isEmpty()) {
            GraphDraw.drawTRANSFEROUT(xPosi + symbolBoxWidth, yPosi + 10, bg_color, fg_color, 1f);
            int txtWidth, txtMaxWidth = 0;
            for (int i = 0; i < transferouts.size(); i++) {
                txtWidth = GraphDraw.drawText(((CFaultTree) transferouts.get(i)).getName(), xPosi + symbolBoxWidth + 18, yPosi + 6 + i * 11, fg_color, GraphDraw.TextAlign.LEFT, 10);
                if (txtWidth > txtMaxWidth) {
                    txtMaxWidth = txtWidth;
                }
            }
            if (width100 < (xPosi + symbolBoxWidth + 18 + txtMaxWidth)) {
                width100 = (xPosi + symbolBoxWidth + 18 + txtMaxWidth);
            }
        }

        //draw the box for name and value display
        GraphDraw.drawRect(xPosi - halfSymbolBoxWidth, yPosi + 40, 2 * halfSymbolBoxWidth, 21, bg_color, fg_color, lineThickness);
        GraphDraw.drawText(event.getName(), xPosi, yPosi + 40, fg_color, GraphDraw.TextAlign.CENTER, 10);
        //Second line: Draw the failure value text (only if there exist results)
        if (isFTQualitative()) {
            GraphDraw.drawText(event.getQualitativeText(), xPosi, yPosi + 50, fg_color, GraphDraw.TextAlign.CENTER, 10);
        } else if (model.isValuesValid() && isShowValues()) {
            // Without "calculate all gates" only the top gate (depth 1) has a value, and all other
            // gates show n/a.
            if (!tree.isFtCalcAllGates() && depth != 1) // text 'not calculated'
            {
                GraphDraw.drawText("n/a", xPosi, yPosi + 50, fg_color, GraphDraw.TextAlign.CENTER, 10);
            } else {
                val = "";
                if (isConditionPath) //no frequency value on this branch
                {
                    val += "";
                } else {
                    if (tree.getCalcValue() == CSystemModel.CalcValues.F) {
                        double F = event.getFT();
                        if (F >= 0.) {
                            val += "F=" + Presenter.ExpFormat_1_2.format(F);
                        } else {
                            val += "F=error  ";
                        }
                    } else if (tree.getCalcValue() == CSystemModel.CalcValues.HQ) {
                        double h_mean = event.geth_mean();
                        if (h_mean >= 0.) {
                            val += "h=" + Presenter.ExpFormat_1_1.format(h_mean) + "/h ";
                        } else {
                            val += "h=error  ";
                        }
                    } else {
                        val += "";
                    }
                }
                // && binds tighter than ||. Q is shown when the value is not F and immediate
                // replacement is off, or always on a condition path.
                if (tree.getCalcValue() != CSystemModel.CalcValues.F && !tree.isMcImmediateReplacementOnTopFailure() || isConditionPath) {
                    double Q_mean = event.getQ_mean();
                    if (Q_mean >= 0.) {
                        val += "Q=" + Presenter.ExpFormat_1_1.format(Q_mean);
                    } else {
                        val += "Q=error";
                    }
                }
                GraphDraw.drawText(val, xPosi, yPosi + 50, fg_color, GraphDraw.TextAlign.CENTER, 10);
            }
        }
        //Draw the input lines
        for (int i = 0; i < nInputs; i++) {
            if (i == conditionInput) {
                //Horizontal line to the condition input
                int xStart = xPosi + 20;
                int xEnd = (int) (inputPositions[i] * eventWidth) - eventWidth / 2 + xOffset;
                ITreeEvent input = event.getInput(conditionInput);
                if (input instanceof CTreeBasicEvent) {
                    if (((CTreeBasicEvent) input).isCondition()) {
                        xEnd -= 30;
                    } else {
                        xEnd -= 20;
                    }
                } else if (input instanceof CGateEvent) {
                    if (((CGateEvent) input).getType() == CGateEvent.GateTypes.NOT) {
                        xEnd -= 10;
                    } else {
                        xEnd -= 20;
                    }
                }
                int yLine = yPosi + 80;
                GraphDraw.drawLine(xStart, yLine, xEnd, yLine, fg_color, 1F);
            } else {
                int xStart;
                if (conditionInput == 1) {
                    xStart = xPosi;
                } else if (conditionInput == 2) {
                    if (nInputs == 1) {
                        xStart = xPosi;
                    } else {
                        xStart = xPosi + i * 20 - 10;
                    }
                } else if (nInputs == 1) {
                    xStart = xPosi;
                } else {
                    // Spreads the line starts over 20 px below the symbol. The integer division
                    // happens after the multiplication. With 3 inputs the offsets are -10, 0 and
                    // +10; with 4 inputs they are -10, -4, 3 and 10.
                    xStart = xPosi + i * 20 / (nInputs - 1) - 10;
                }
                int yStart = yPosi + 100;
                int xEnd = (int) (inputPositions[i] * eventWidth - eventWidth / 2 + xOffset);
                int yEnd = yPosi + 120;
                int yBend = yPosi + 105;
                //Stagger the horizontal parts so that the lines do not overlap
                if (inputPositions[i] < xPos) {
                    yBend += 4 * i;
                } else if (conditionInput < 0) {
                    yBend += 4 * (nInputs - i - 1);
                }
                // OR-style symbols (OR, COMBINATION, RED_COMBINATION and
                // RESTORATION_ON_SAFE_FAILURE) end 6 px higher, so their lines start at yPosi + 94
                // instead of yPosi + 100.
                if (symbol == BasicSymbolTypes.OR) {
                    yStart -= 6;
                }
                GraphDraw.drawMultiLines(new int[]{xStart, xStart, xEnd, xEnd}, new int[]{yStart, yBend, yBend, yEnd}, fg_color, 1F);
            }
        }
        //If at the bottom: increase height
        if (depth == maxDepth) {
            // A gate ends 100 px below its top. A TRANSFER_IN gate gets 56 px more for its
            // referred tree, gate, extension and report-page lines, which reach down to yPosi +
            // 140.
            int newHeight = yPosi + 100 + 3;
            if (type == CGateEvent.GateTypes.TRANSFER_IN) {
                newHeight += 56;
            }
            if (newHeight > height100) {
                height100 = newHeight;
            }
        }
        //Set the parameters for matching in double-clicking
        visprms.position = new Point(xPosi, yPosi);
        return xPos;
    }

    /**
     * Find the event drawn at the given position, searching the branch of the given event
     *
     * @param currEvent The event where the search starts
     * @param xPos The current x position of the mouse pointer
     * @param yPos The current y position of the mouse pointer
     * @return The first event found at that position, or null if none
     */
    private ITreeEvent findEventAt(ITreeEvent currEvent, int xPos, int yPos) {
        //First check, if this event was drawn and lies inside
        IVisParams prms = currEvent.getVisParams();
        // An event without TreeEventVisParams has not been drawn yet. The search stops there for
        // its whole branch, and its inputs are not checked.
        if (!(prms instanceof TreeEventVisParams)) {
            return null;
        }
        // The stored position is the top centre of the event. The window passed here is one event
        // width wide and centred on the click, and reaches up to 100 px above it. A gate is tested
        // before its inputs, and the first match in depth-first order wins.
        if (((TreeEventVisParams) prms).isInBounds(xPos - eventWidth / 2, xPos + eventWidth / 2, yPos - 100, yPos)) {
            return currEvent;
        }
        //else check all inputs
        if (currEvent instanceof CGateEvent) {
            CGateEvent gate = (CGateEvent) currEvent;
            for (int i = 0; i < gate.getNInputs(); i++) {
                ITreeEvent returnedevent = findEventAt(gate.getInput(i), xPos, yPos);
                if (returnedevent != null) {
                    return returnedevent;
                }
            }
        }
        return null;
    }

    /*
     * Create a 'data carrier' object for the visual parameters of the tree events 
     * @see model.IVisParamsLoader#loadVisParams(org.jdom2.Element)
     */
    @Override
    public IVisParams loadVisParams(Element paramsElement) {
        if (paramsElement == null) {
            return null;
        }
        return new TreeEventVisParams(this, paramsElement);
    }

	/**
	 * Commands to handle the undo / redo list
	 */
	static class AddEventCommand extends Command {
	    private CGateEvent gate;
	    private ITreeEvent event;
	    private IUndo undo;
	    private FaultTreePresenter presenter;

	    AddEventCommand(final FaultTreePresenter presenter, final FaultTreePresenter owner,
	                                       final CGateEvent gate, final ITreeEvent event) {
	        super(owner);
	        this.presenter = presenter;
	        description = "add event.";
	        this.gate = gate;
	        this.event = event;
	    }

	    @Override
	    public EditReturn execute() {
	        // The undo handle from the model's result is kept for unexecute, so unexecute must only
	        // run after execute.
	        EditReturn er = ((CFaultTree) presenter.model).addBranch(gate, event, -1);
	        MainWindow.setStatusText(er.text);
	        undo = er.getUndo();
	        presenter.markChanged();
	        presenter.setSelectedEvent(event);
	        return er;
	    }

	    @Override
	    public void unexecute() {
	        undo.undo();
	        presenter.markChanged();
	        // After undo the added event no longer exists, so the selection moves back to the parent
	        // gate.
	        presenter.setSelectedEvent(gate);
	    }
	}

	/**
	 * <p>
	 * The definition of the enumeration type of symbols to be drawn.
	 * </p>
	 *
	 */
	enum BasicSymbolTypes {
	    /**
	     * Kinds of symbols the presenter can draw.
	     */
	    OR,
	    AND,
	    NOT,
	    INHIBIT,
	    MUX,
	    TRANSFER_IN,
	    DIAGNOSIS,
	    REPLACEMENT,
	    SEQUENTIAL,
	    SPARE
	}

	/**
	 * Commands to handle the undo / redo list
	 */
	static class ChangeColorCommand extends Command {
	    private ITreeEvent event;
	    private Color oldColor;
	    private Color newColor;
	    private FaultTreePresenter presenter;

	    ChangeColorCommand(final FaultTreePresenter presenter, final FaultTreePresenter owner,
	                       final ITreeEvent event,
	                       final Color newColor) {
	        super(owner);
	        this.presenter = presenter;
	        description = "adjust event color";
	        this.event = event;
	        this.newColor = newColor;
	    }

	    @Override
	    public EditReturn execute() {  // This change requires no undo.
	        // The display will be updated, of course.
	        IVisParams vp = event.getVisParams();
	        // Events without this presenter's visual parameters carry no color; nothing is changed and
	        // no old color is recorded.
	        if (! (vp instanceof FaultTreePresenter.TreeEventVisParams)) {
	            return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "No vis data available.", null);
	        }
	        FaultTreePresenter.TreeEventVisParams fvp = (FaultTreePresenter.TreeEventVisParams) vp;
	        // The previous color is kept so unexecute can put it back.
	        oldColor = fvp.color;
	        fvp.color = newColor;
	        presenter.markChanged();
	        // Color lives only in the visual parameters, so a redraw is needed to show it.
	        presenter.updateGraphicsPanel();
	        // This change is not explicitly undoable.
	        return new EditReturn(EditReturn.Editcodes.CHANGED_NO_UNDO, "", null);
	    }

	    @Override
	    public void unexecute() {
	        // The cast has no type check, so this relies on execute having passed the type test above.
	        FaultTreePresenter.TreeEventVisParams fvp = (FaultTreePresenter.TreeEventVisParams) event.getVisParams();
	        fvp.color = oldColor;
	        presenter.markChanged();
	        presenter.updateGraphicsPanel();
	    }
	}

	/**
	 * Commands to handle the undo / redo list
	 */
	static class ChangeGateDescriptionCommand extends Command {
	    String languageCode;
	    final CGateEvent gate;
	    String newDescription;
	    String oldDescription;
	    private boolean executed = false;
	    private FaultTreePresenter presenter;

	    ChangeGateDescriptionCommand(final FaultTreePresenter presenter,
	                                                    final FaultTreePresenter owner,
	                                                    final CGateEvent node, final String newDescription) {
	        super(owner);
	        this.presenter = presenter;
	        // The language is fixed at construction, so later redo and undo act on the same language
	        // even if the selected language changes.
	        languageCode = Presenter.getSelectedLanguageString();
	        description = "change description of gate.";
	        this.gate = node;
	        this.newDescription = newDescription;
	    }

	    @Override
	    public EditReturn execute() {
	        EditReturn er;
	        // setDescription reports whether the text changed; neither result carries an undo handle,
	        // so unexecute writes the text back itself.
	        if (gate.setDescription(languageCode, newDescription)) {
	            er = new EditReturn(EditReturn.Editcodes.CHANGED_NO_UNDO, "", null);
	        } else {
	            er = new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
	        }
	        presenter.markChanged();
	        if (executed) {
	            // Don't need it before the first time.
	            presenter.setSelectedEvent(gate);
	        }
	        presenter.updateGraphicsPanel();
	        // From now on, execute counts as a redo.
	        executed = true;
	        return er;
	    }

	    @Override
	    public void unexecute() {
	        gate.setDescription(languageCode, oldDescription);
	        presenter.markChanged();
	        presenter.setSelectedEvent(gate);
	    }
	}

	/**
	 * Commands to handle the undo / redo list
	 */
	static class ChangeGateEventCommand extends Command {
	    private CGateEvent gate;
	    /**
	     * The constructor sets exactly one of typeButton, stringField, integerField and restoreNames;
	     * execute tests them in this order.
	     */
	    private FaultTreePresenter.GateTypeButtons typeButton = null;
	    private FaultTreePresenter.GateEventStringValues stringField = null;
	    private FaultTreePresenter.GateIntegerValues integerField = null;
	    private String value;
	    private String[] restoreNames;
	    private HashSet referringGates = new HashSet(); // Important to avoid duplicates.
	    /**
	     * Set only by execute; unexecute depends on it.
	     */
	    private IUndo undo;
	    private FaultTreePresenter presenter;

	    /**
	     * Changes the gate type from a type button.
	     */
	    ChangeGateEventCommand(final FaultTreePresenter presenter, final FaultTreePresenter owner,
	                                              final CGateEvent gate,
	                                              final FaultTreePresenter.GateTypeButtons typeButton) {
	        super(owner);
	        this.presenter = presenter;
	        description = "change gate parameter.";
	        this.gate = gate;
	        this.typeButton = typeButton;
	    }

	    /**
	     * Changes a string attribute of the gate to value.
	     */
	    ChangeGateEventCommand(final FaultTreePresenter presenter, final FaultTreePresenter owner,
	                                              final CGateEvent gate,
	                                              final FaultTreePresenter.GateEventStringValues stringField,
	                                              final String value) {
	        super(owner);
	        this.presenter = presenter;
	        description = "change gate parameter.";
	        this.gate = gate;
	        this.stringField = stringField;
	        this.value = value;
	    }

	    /**
	     * Changes M or N from text; the text is converted in execute, not here.
	     */
	    ChangeGateEventCommand(final FaultTreePresenter presenter, final FaultTreePresenter owner,
	                                              final CGateEvent gate,
	                                              final FaultTreePresenter.GateIntegerValues integerField,
	                                              final String value) {
	        super(owner);
	        this.presenter = presenter;
	        description = "change gate parameter.";
	        this.gate = gate;
	        this.integerField = integerField;
	        this.value = value;
	    }

	    /**
	     * Replaces the gate's restore GBE names with the given array.
	     */
	    ChangeGateEventCommand(final FaultTreePresenter presenter, final FaultTreePresenter owner,
	                                              final CGateEvent gate, final String[] names) {
	        super(owner);
	        this.presenter = presenter;
	        description = "change gate parameter.";
	        this.gate = gate;
	        this.restoreNames = names;
	    }

	    @Override
	    public EditReturn execute() {
	        EditReturn er;
	        // A type change goes through setType, whose result carries the undo for the previous type.
	        if (typeButton != null) {
	            switch (typeButton) {
	                // Some button names differ from the model's type names: COMB, PRIOAND, REDCOMB and
	                // TRANSFER map to COMBINATION, PRIORITY_AND, RED_COMBINATION and TRANSFER_IN.
	                case OR:
	                    er = gate.setType(CGateEvent.GateTypes.OR);
	                    break;
	                case AND:
	                    er = gate.setType(CGateEvent.GateTypes.AND);
	                    break;
	                case COMB:
	                    er = gate.setType(CGateEvent.GateTypes.COMBINATION);
	                    break;
	                case NOT:
	                    er = gate.setType(CGateEvent.GateTypes.NOT);
	                    break;
	                case INHIBIT:
	                    er = gate.setType(CGateEvent.GateTypes.INHIBIT);
	                    break;
	                case ITE:
	                    er = gate.setType(CGateEvent.GateTypes.ITE);
	                    break;
	                case DIAGNOSIS:
	                    er = gate.setType(CGateEvent.GateTypes.DIAGNOSIS);
	                    break;
	                case DIAGNOSIS_INHIBIT:
	                    er = gate.setType(CGateEvent.GateTypes.DIAGNOSIS_INHIBIT);
	                    break;
	                case DIAGNOSIS_AND:
	                    er = gate.setType(CGateEvent.GateTypes.DIAGNOSIS_AND);
	                    break;
	                case VOTING_AND:
	                    er = gate.setType(CGateEvent.GateTypes.VOTING_AND);
	                    break;
	                case REPLACEMENT:
	                    er = gate.setType(CGateEvent.GateTypes.REPLACEMENT);
	                    break;
	                case DIAGNOSIS_AND_REPLACEMENT:
	                    er = gate.setType(CGateEvent.GateTypes.DIAGNOSIS_AND_REPLACEMENT);
	                    break;
	                case PRIOAND:
	                    er = gate.setType(CGateEvent.GateTypes.PRIORITY_AND);
	                    break;
	                case SEQUENTIAL:
	                    er = gate.setType(CGateEvent.GateTypes.SEQUENTIAL);
	                    break;
	                case SPARE:
	                    er = gate.setType(CGateEvent.GateTypes.SPARE);
	                    break;
	                case RESTORATION_ON_SAFE_FAILURE:
	                    er = gate.setType(CGateEvent.GateTypes.RESTORATION_ON_SAFE_FAILURE);
	                    break;
	                case REDCOMB:
	                    er = gate.setType(CGateEvent.GateTypes.RED_COMBINATION);
	                    break;
	                case TRANSFER:
	                    er = gate.setType(CGateEvent.GateTypes.TRANSFER_IN);
	                    break;
	                default: // Should not occur.
	                    er = new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Unknown model (Software error).", null);
	            }
	        } else if (stringField != null) {
	            switch (stringField) {
	                case GATENAME:
	                    // First, get all referring trees from all packages.
	                    ArrayList locallyReferringTrees = presenter.model.getPackage()
	                            .getLocallyReferringTrees(gate);
	                    // A gate in the global package can be referred to from trees in every package
	                    // of the project, so all of them are searched.
	                    if (presenter.model.getPackage().isGlobalPackage()) {
	                        List<CPackage> allpacks = presenter.getProject().getPackages();
	                        for (CPackage cp : allpacks) {
	                            locallyReferringTrees.addAll(cp.getLocallyReferringTrees(gate));
	                        }
	                    }
	                    // The gates referring to this gate must be renamed accordingly.
	                    referringGates.clear();
	                    ArrayList<CGateEvent> tempArray;
	                    CFaultTree tempTree;
	                    CGateEvent tempGate;
	                    // The set is cleared and rebuilt on each execute, so a redo finds the
	                    // referring gates again; the HashSet keeps a gate found in several trees only
	                    // once.
	                    for (final Object locallyReferringTree : locallyReferringTrees) {
	                        tempTree = (CFaultTree) locallyReferringTree;
	                        tempArray = tempTree.getTransferInGates(gate);
	                        referringGates.addAll(tempArray);
	                    }
	                    // Referring transfer-in gates follow the new name only when setName reports
	                    // CHANGED.
	                    er = gate.setName(value);
	                    if (er.code == EditReturn.Editcodes.CHANGED) {
	                        // If the name has changed, we must adapt the referring gate transfer-in gates.
	                        Iterator i = referringGates.iterator();
	                        while (i.hasNext()) {
	                            tempGate = (CGateEvent) i.next();
	                            tempGate.setReferredGateName(value);
	                        }
	                    }
	                    break;
	                case GATE_QUAL:
	                    er = gate.setQualitativeText(value);
	                    break;
	                case REFMODELNAME:
	                    er = gate.setReferredTreeName(value);
	                    break;
	                case REFEVENTNAME:
	                    er = gate.setReferredGateName(value);
	                    break;
	                case TRANSFER_EXTENSION:
	                    er = gate.setTransferExtension(value);
	                    break;
	                default: // Should not occur.
	                    er = new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "No method implemented (Software error).", null);
	                    break;
	            }
	        } else if (integerField != null) {
	            switch (integerField) {
	                case M:
	                    er = gate.setM(Conversions.s2i(value, 1));
	                    break;
	                case N:
	                    er = gate.setN(Conversions.s2i(value, 1));
	                    break;
	                default: // Should not occur.
	                    er = new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "No method implemented (Software error).", null);
	                    break;
	            }
	        } else if (restoreNames != null) {
	            // The whole name array is handed to the gate; the gate's result supplies the undo.
	            er = gate.setRestoreGbeNames(restoreNames);
	        } else {
	            // Returns before the undo handle is set; the model, status text and modified state
	            // stay untouched.
	            return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "", null);  // Should not occur.
	        }
	        MainWindow.setStatusText(er.text);
	        undo = er.getUndo();
	        presenter.markChanged();
	        presenter.setSelectedEvent(gate);
	        return er;
	    }

	    @Override
	    public void unexecute() {
	        // The gate itself is reverted first, so the referring gates below can be reset from its
	        // restored name.
	        undo.undo();
	        // Only a name change touches other gates; every other field is reverted by the undo handle
	        // alone.
	        if (stringField != null && stringField == FaultTreePresenter.GateEventStringValues.GATENAME) {
	            // Undo the name-change for the referring gates.
	            String n = gate.getName();
	            Iterator i = referringGates.iterator();
	            CGateEvent tempGate;
	            while (i.hasNext()) {
	                tempGate = (CGateEvent) i.next();
	                tempGate.setReferredGateName(n);
	            }
	        }
	        presenter.markChanged();
	        presenter.setSelectedEvent(gate);
	    }
	}

	/**
	 * Commands to handle the undo / redo list
	 */
	static class ChangeTreeBasicEventCommand extends Command {
	    private CTreeBasicEvent event;
	    /**
	     * The constructor sets either genericEvent or stringField; execute checks genericEvent first.
	     */
	    private CGenericBasicEvent genericEvent = null;
	    private FaultTreePresenter.TreeBasicEventStringValues stringField = null;
	    private String value = null;
	    private IUndo undo;
	    private FaultTreePresenter presenter;

	    ChangeTreeBasicEventCommand(final FaultTreePresenter presenter,
	                                final FaultTreePresenter owner,
	                                final CTreeBasicEvent event,
	                                final CGenericBasicEvent gbe) {
	        super(owner);
	        this.presenter = presenter;
	        description = "change basic event GBE.";
	        this.event = event;
	        this.genericEvent = gbe;
	    }

	    ChangeTreeBasicEventCommand(final FaultTreePresenter presenter,
	                                final FaultTreePresenter owner,
	                                final CTreeBasicEvent event,
	                                final FaultTreePresenter.TreeBasicEventStringValues stringField,
	                                final String value) {
	        super(owner);
	        this.presenter = presenter;
	        description = "change basic event GBE.";
	        this.event = event;
	        this.stringField = stringField;
	        this.value = value;
	    }

	    @Override
	    public EditReturn execute() {
	        EditReturn er;

	        if (genericEvent != null) {
	            // Assigns a different generic basic event; the result carries the undo for the
	            // previous assignment.
	            er = event.setGenericBasicEvent(genericEvent);
	        } else if (stringField != null) {
	            switch (stringField) {
	                // TBE_QUAL and TBE_SUFFIX both take the text value as given.
	                case TBE_QUAL:
	                    er = event.setQualitativeText(value);
	                    break;
	                case TBE_SUFFIX:
	                    er = event.setSuffix(value);
	                    break;
	                default:  // Should not occur
	                    er = new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "No method implemented (Software fault).", null);
	                    break;
	            }
	        } else {  // Should not occur as well
	            // Returns before undo is set, so nothing in the model changes.
	            return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "", null);
	        }

	        MainWindow.setStatusText(er.text);
	        undo = er.getUndo();
	        presenter.markChanged();
	        presenter.setSelectedEvent(event);
	        return er;
	    }

	    @Override
	    public void unexecute() {
	        // Uses the undo handle from the last execute; unlike adding an event, the edited event
	        // stays selected afterwards.
	        undo.undo();
	        presenter.markChanged();
	        presenter.setSelectedEvent(event);
	    }

	}

	/**
	 * Builds a Markov model from a gate on a worker thread and installs it when done. gate, name and
	 * showDetails must be set before the worker is started.
	 */
	static class ConversionToMarkowModelTask extends SwingWorker {
	        CGateEvent gate;
	        String name;
	        private CMarkovModel model;
	        boolean showDetails;
	        private FaultTreePresenter presenter;

	        ConversionToMarkowModelTask(final FaultTreePresenter presenter) {
	            super();
	            this.presenter = presenter;
	        }

	        /**
	         * Add the converted model to the package and open it in a Markov presenter.
	         * Executed in event dispatching thread.
	         */
	        @Override
	        public void done() {
	            // The shared progress dialog is closed first, so it goes away whether the conversion
	            // succeeded, returned null or failed.
	            if (Presenter.progressMonitor != null) {
	                Presenter.progressMonitor.dispose();
	                Presenter.progressMonitor = null;
	            }
	            try {
	                // get() does not block here, because done runs only after doInBackground has
	                // finished; a failure inside it arrives as ExecutionException.
	                model = (CMarkovModel) get();
	                if (model == null) {
	                    MainWindow.setStatusText("Could not convert gate to a Markov model.");
	                    return;
	                }
	                model.setName(name);
	                presenter.model.getPackage().addModel(model);
	                // Start the Markov presenter.
	                MarkovPresenter modelPresenter = new MarkovPresenter(model,
	                        Presenter.getPackageDirectory(presenter.model.getPackage()));
	                // Positions are copied by index, so state i in the presenter takes position i from
	                // the model.
	                if (modelPresenter.initialized) {
	                    // Set the initial layout in the presenter.
	                    for (int i = 0; i < model.statepositions.size(); i++) {
	                        modelPresenter.setStatePosition(i, (Point) model.statepositions.get(i));
	                    }
	                    Presenter.addPresenter(modelPresenter);
	                    modelPresenter.save(true);
	                    Presenter.setActivePresenter(modelPresenter);
	                }
	            } catch (InterruptedException ignore) {
	            } catch (ExecutionException e) {
	                String modelMessage;
	                // The cause holds the message thrown during conversion; the wrapper's own message
	                // is used only when there is no cause.
	                Throwable why = e.getCause();
	                if (why != null) {
	                    modelMessage = why.getMessage();
	                } else {
	                    modelMessage = e.getMessage();
	                }
	                TextOutput.addText("Error converting to Markov model: " + modelMessage, TextOutput.TextCategories.Error);
	            }
	        }

	        @Override
	        public Object doInBackground() {
	            // Without a progress dialog nothing is converted; null makes done report that the
	            // conversion failed.
	            if (Presenter.progressMonitor == null) {
	                return null;
	            }
	            CFaultTree tree = (CFaultTree) presenter.model;
	            // Conversion starts from the event the tree picks as final top event for the given
	            // gate; anything but a gate yields null.
	            ITreeEvent finalgate = tree.determineFinalTopEventForMarkov(gate);
	            if (!(finalgate instanceof CGateEvent)) {
	                return null;
	            }
	            return ((CGateEvent) finalgate).convertToMarkovModel(Presenter.progressMonitor, tree,
	                    CGateEvent.GateToMarkovConversionTypes.PERMANENT, showDetails);
	        }
	    }

	static class DeleteBranchCommand extends Command
	{
		// PRIVATE FIELDS
			private ITreeEvent event;
			private IUndo undo;

		// references
			private FaultTreePresenter presenter;

		// CONSTRUCTORS
	    DeleteBranchCommand(FaultTreePresenter presenter, FaultTreePresenter presenter_, ITreeEvent event)
		{
			super(presenter_);
			this.presenter = presenter;
			description = "delete branch.";
			this.event = event;	
		}

	    // EXECUTE 
	    @Override
	    public EditReturn execute()
		{
			EditReturn result = ((CFaultTree)presenter.model).deleteBranch(event);
			MainWindow.setStatusText(result.text);
			// unexecute() calls this undo, so it must only run after execute().
			this.undo = result.getUndo();
			presenter.refreshView();
			// The deleted event no longer stays selected; undo selects it again.
			presenter.setSelectedEvent(null);
			// return
			return result;
		}

		// UNDO
		@Override
		public void unexecute()
		{
			// Restore the model first so the refreshed view can show the reselected event.
			undo.undo();
			presenter.refreshView();
			presenter.setSelectedEvent(event);
		}
	}

	static class DeleteEventCommand extends Command
	{
		// PRIVATE FIELDS
			private ITreeEvent event;
			private IUndo undo;

		// references
			private FaultTreePresenter presenter;

		// CONSTRUCTORS
	    DeleteEventCommand(FaultTreePresenter presenter, FaultTreePresenter presenter_, ITreeEvent event)
		{
			super(presenter_);
			this.presenter = presenter;
			description = "delete event.";
			this.event = event;
		}

	    // EXECUTE 
	    @Override
	    public EditReturn execute()
		{
			EditReturn result = ((CFaultTree)presenter.model).deleteEvent(event);
			MainWindow.setStatusText(result.text);
			// unexecute() calls this undo, so it must only run after execute().
			this.undo = result.getUndo();
			presenter.refreshView();
			// The deleted event no longer stays selected; undo selects it again.
			presenter.setSelectedEvent(null);
			// return
			return result;
		}

		// UNDO
		@Override
		public void unexecute()
		{
			// Restore the model first so the refreshed view can show the reselected event.
			undo.undo();
			presenter.refreshView();
			presenter.setSelectedEvent(event);
		}
	}

	static class ExchangeBranchCommand extends Command
	{
		// PRIVATE FIELDS
			private ITreeEvent event;
			/**
			 * Set by execute() and used by unexecute(), so undo must follow execute().
			 */
			private IUndo undo;
			private CGateEvent newBranch;

		// references
			private FaultTreePresenter presenter;

		// CONSTRUCTORS
	    ExchangeBranchCommand(FaultTreePresenter presenter, FaultTreePresenter presenter_, ITreeEvent event, CGateEvent newBranch)
		{
			super(presenter_);
			this.presenter = presenter;
			description = "exchange branch.";
			this.event = event;
			this.newBranch = newBranch;
		}

	    // EXECUTE 
	    @Override
	    public EditReturn execute()
		{
			EditReturn result = ((CFaultTree)presenter.model).exchangeBranch(event,newBranch);
			MainWindow.setStatusText(result.text);
			this.undo = result.getUndo();
			presenter.refreshView();
			// After the exchange, the new branch is selected, not the replaced event.
			presenter.setSelectedEvent(newBranch);
			// return
			return result;
		}

		// UNDO
		@Override
		public void unexecute()
		{
			// Undo swaps the original event back in, so selection returns to it rather than to
			// newBranch.
			undo.undo();
			presenter.refreshView();
			presenter.setSelectedEvent(event);
		}
	}

	/**
	 * doInBackground runs off the event thread; done() runs on it and writes the file.
	 */
	static class ExportMarkovChainsTask extends SwingWorker<Element,Object>
	{
		// DIRECTLY ACCESSIBLE FIELDS
			CMarkovChains.FinalChainTypes chainTypes = CMarkovChains.FinalChainTypes.FINAL;
			boolean showDetails;
			CGateEvent gateEvent;
			File file;

		// PRIVATE FIELDS
			private Element result;

			// refs
				private FaultTreePresenter presenter;

		// CONSTRUCTORS
			ExportMarkovChainsTask(FaultTreePresenter presenter)
			{
				this.presenter = presenter;
			}

		@Override
		public void done()
		{
			// Clear the shared dialog first, so a new task can only start once this one finishes.
			if(Presenter.progressMonitor != null)
			{
				Presenter.progressMonitor.dispose();
				Presenter.progressMonitor = null;
			}

			try 
			{
	        	this.result = get();
	        	// result is null if no dialog existed or the top event was not a gate.
	        	FaultTreePresenter.saveMarkovChains(result,file);
	    	} 
			catch(InterruptedException ignore) 
			{
	        	// Interruption ends silently: nothing is saved and no message is shown.
	        	return;
	    	} 
	        catch(ExecutionException e) 
			{
	        	// ExecutionException wraps the exception thrown in doInBackground, so its cause has
	        	// the useful message.
	        	String why = null;
	        	Throwable cause = e.getCause();
	        	if(cause != null)
	        	{
	        	    why = cause.getMessage();
	        	} 
	        	else 
	        	{
	        	    why = e.getMessage();
	        	}
	        	TextOutput.addText("Error exporting Markov chains: " + why, TextOutput.TextCategories.Error);
	    	}
		}

		@Override
		public Element doInBackground() 
		{
			// Without a progress dialog nothing is exported.
			if(Presenter.progressMonitor == null)
				return null;
			CFaultTree ft = (CFaultTree)presenter.model;
			ITreeEvent topEvent =  ft.determineFinalTopEventForMarkov(gateEvent);
			// Only a gate event can export Markov chains.
			if(!(topEvent instanceof CGateEvent))
				return null;
			return ((CGateEvent)topEvent).exportMarkovChains(Presenter.progressMonitor,ft,chainTypes,showDetails,CProject.getV6ProjectNamespace());
		}
	}

	/**
	 * Reordering constants changes their ordinal() and values() order.
	 */
	public enum GateTypeButtons
	{ 
		OR, 
		AND, 
		COMB, 
		NOT, 
		INHIBIT, 
		ITE,
		DIAGNOSIS,
		DIAGNOSIS_INHIBIT,
		DIAGNOSIS_AND,
		VOTING_AND,
		REPLACEMENT,
		DIAGNOSIS_AND_REPLACEMENT,
		PRIOAND,
		SEQUENTIAL,
		SPARE,
		RESTORATION_ON_SAFE_FAILURE,
		REDCOMB,
		TRANSFER;
	}

	/**
	 * The string properties of a gate that the properties panels change.
	 */
	public enum GateEventStringValues
	{
		GATENAME,
		GATE_DESC,
		GATE_QUAL,
		REFMODELNAME,
		REFEVENTNAME,
		TRANSFER_EXTENSION;
	}

	/**
	 * The integer properties of a gate (M of a combination, N of a spare or reduced combination).
	 */
	public enum GateIntegerValues
	{
		M,
		N;
	}

	/**
	 * The string properties of a tree basic event: its qualitative line and its name suffix.
	 */
	public enum TreeBasicEventStringValues
	{
		TBE_QUAL,
		TBE_SUFFIX;
	}

	/**
	 * The layout parameters of the drawing: offsets, event width and header position.
	 */
	public enum VisIntegerValues
	{
		X0,
		Y0,
		EventWidth,
		HeaderXPosition;
	}

	static class MoveEventCommand extends Command
	{
		// PRIVATE FIELDS
			private ITreeEvent event;
			/**
			 * Only LEFT, UP and RIGHT move the event; any other direction yields OP_NOT_POSS.
			 */
			private ProjectModelPresenter.Directions direction;
			private IUndo undo;

		// references
			private FaultTreePresenter presenter;

		// CONSTRUCTORS
	    MoveEventCommand(FaultTreePresenter presenter, FaultTreePresenter presenter_, ITreeEvent event, ProjectModelPresenter.Directions direction)
		{
			super(presenter_);
			this.presenter = presenter;
			description = "move event.";
			this.event = event;	
			this.direction = direction;
		}

	    // EXECUTE 
	    @Override
	    public EditReturn execute()
		{
			// Assigned in every branch, including default, so it is always set before use.
			EditReturn result;
			// switch according to direction
			switch(direction)
			{
				case LEFT:
					result = ((CFaultTree)presenter.model).moveLeft(event);
					break;
				case UP:
					result = ((CFaultTree)presenter.model).moveUp(event);
					break;
				case RIGHT:
					result = ((CFaultTree)presenter.model).moveRight(event);
					break;	
				default:
					result = new EditReturn(EditReturn.Editcodes.OP_NOT_POSS,"",null);		// only the cases above are possible
			}
			MainWindow.setStatusText(result.text);
			// unexecute() uses this undo, so undo must follow execute().
			this.undo = result.getUndo();
			presenter.refreshView();
			// The moved event stays selected after the move and after undo.
			presenter.setSelectedEvent(event);
			// return
			return result;
		}

		// UNDO
		@Override
		public void unexecute() 
		{
			// Restore the model before refreshing so the reselected event is shown in its old place.
			undo.undo();
			presenter.refreshView();
			presenter.setSelectedEvent(event);
		}
	}

	/**
	 * doInBackground finds or calculates prime implicants off the event thread; done() reports and
	 * shows them on it.
	 */
	static class PrimeImplicantsTask extends SwingWorker<Boolean,Object>
	{
		// DIRECTLY ACCESSIBLE FIELDS
			boolean showResult;

		// PRIVATE FIELDS

			// refs
				private FaultTreePresenter presenter;

		// CONSTRUCTORS
			PrimeImplicantsTask(FaultTreePresenter presenter)
			{
				this.presenter = presenter;
			}

		@Override
		public void done()
		{
			// Clear the shared dialog first, so later tasks do not reuse a disposed one.
			if(Presenter.progressMonitor != null)
			{
				Presenter.progressMonitor.dispose();
				Presenter.progressMonitor = null;
			}

			try 
			{
	        	// false means no dialog, a failed calculation, or a qualitative tree without prime
	        	// implicants.
	        	if(!get())
				{
					TextOutput.addText("Error in determination or calculation of prime implicants: ",TextOutput.TextCategories.Error);
					MainWindow.setStatusText("Error in determination or calculation of prime implicants.");
					return;
				}
	        	else
				{
					CFaultTree ft = (CFaultTree)presenter.model;
	        		// Even on success the tree may hold no prime implicants.
	        		if(!ft.isPIsAvailable())
						MainWindow.setStatusText("No prime implicants available.");	
					else
					{
	            		if(showResult == true)
						{
							// file filter for saving the PI data
							FileNameExtensionFilter filter = new FileNameExtensionFilter("PI Files","pis");
							CResultList piList = ft.getPiList();
							Comparator<CNameValueUnitListEntry> comp = null;				// compare function used in the next two sections
							// Qualitative trees have no values, so sort by name; otherwise largest
							// value first.
							if(presenter.isFTQualitative())
								comp = CNameValueUnitListEntry.getListEntryNameComparator();
							else
								comp = CNameValueUnitListEntry.getListEntryValueDecreaseComparator();
							String htmlString = piList.toHtmlString(comp,FaultTreePresenter.maxOffset);
							// Without HTML no frame opens and no message is shown.
							if(htmlString == null)
								return;
							// string for pi data save
							String piDataString = piList.toSeparatedString(comp, ";");
							// result frame
							JFrame cutsetDialog = new HTMLFrame(presenter.model,"Prime implicants of " + presenter.getMemberName(),"showCutsets.png",piDataString,htmlString,filter);
							cutsetDialog.setVisible(true);
							// Registered so the presenter can track this frame among its open frames.
							presenter.addFrameToOpenFrames(cutsetDialog);
							cutsetDialog.setLocationRelativeTo(Presenter.mainWindow);
	        			}
					}
				}		
	    	}
			catch(InterruptedException ignore) 
			{
				// Interruption ends silently with no message.
				return;
	    	} 
	        catch(ExecutionException e) 
			{
	           	String why = null;
	           	Throwable cause = e.getCause();
	           	if(cause != null) 
	           		why = cause.getMessage();
				else 
	           		why = e.getMessage();
	            // Prefer the cause's message, since ExecutionException wraps the one from
	            // doInBackground.
	            TextOutput.addText("Error in determination of prime implicants: " + why, TextOutput.TextCategories.Error);
				MainWindow.setStatusText("Error in determination or calculation of prime implicants.");
	        }	
		}

		@Override
		public Boolean doInBackground() 
		{
			// Without a progress dialog the calculation is skipped and done() reports an error.
			if(Presenter.progressMonitor == null)
				return false;
			CFaultTree ft = (CFaultTree)presenter.model;
			// Qualitative trees are not calculated; only existing prime implicants count.
			if(presenter.isFTQualitative())
				return ft.isPIsAvailable();
			else
			{
				// Existing prime implicants are only recalculated; otherwise they are determined
				// first.
				if(ft.isPIsAvailable())
					return (Boolean)ft.calculatePIs(Presenter.progressMonitor);
				else
	        		return (Boolean)ft.determineAndCalculatePIs(Presenter.progressMonitor);
			}
		}
	}

	/**
	 * Only color is written to and read from XML; position is never stored.
	 */
	static class TreeEventVisParams implements IVisParams
	{
		// DIRECTLY ACCESSIBLE FIELD
			Point position;							// the position where this should be shown
			Color color;							// the color of the event, defaults to defaultColor

		// PRIVATE FIELDS
			private Color defaultColor= Color.WHITE;
			/**
			 * Matched case-insensitively, since the attribute is upper-cased before comparing.
			 */
			private String colorKey = "EVENT_COLOR";	// v6

		// references
			private FaultTreePresenter presenter;

		// CONSTRUCTORS
			// default
			TreeEventVisParams(FaultTreePresenter presenter)
			{
				 position = new Point();
				 color = defaultColor;
				 this.presenter = presenter;
			}

			private TreeEventVisParams(FaultTreePresenter presenter, Point p)
			{
				this.position = new Point();
				// Keeps the given Point itself; duplicate() passes a fresh copy so two objects never
				// share one.
				this.position = p;
				 this.presenter = presenter;
				color = defaultColor; 
			}

			// construct from element
			TreeEventVisParams(FaultTreePresenter presenter, Element element) 
			{
				position = new Point();
				this.presenter = presenter;
				color = defaultColor; 
		    	// without an element the defaults stay
		    	if(element == null) 
		    		return; 
		    	// The namespace picks the format: V7 reads a color child, anything else is read as V6
		    	// data entries.
		    	Namespace ns = element.getNamespace();
		    	// SELECT V6/V7 ###################################
		    	if(ns.equals(CFaultTree.FTNS_V7))
		    	{		
		    		// V7 **************************	    		
		    		// color
		    		Element colorElement = element.getChild("color", CFaultTree.FTNS_V7);
		    		// Text is the decimal getRGB() value, e.g. white is "-1"; non-numeric text throws
		    		// NumberFormatException.
		    		if(colorElement != null)
		    			color = new Color(Integer.parseInt(colorElement.getText()));; 
		    	}
		    	else
		    	{
		    		// V6 ***********************************************
		    		// loop over entries ****************************************
		    		for(Element dataelement : element.getChildren("data",ns))
		    		{
		    			// get key
		    			String key = dataelement.getAttributeValue("key");	
		    			// check for null pointer
		    			if(key == null)
		    				continue;
		    			// case distinction with regard to keys
		    			if(key.toUpperCase().equals(colorKey))
		    			{	
		    				// convert to color
		    				color = new Color(Integer.parseInt(dataelement.getText())); 
		    			}
		    			// else leave as default value
		    		}
		    	}
			}

			// FUNCTIONS
				// to Element
				@Override
				public Element toElement()
				{
						// create a element
						Element spvp = new Element("eventVisParams",CFaultTree.FTNS_V7);
						// color
						Element color = new Element("color",CFaultTree.FTNS_V7);
						// Stored as signed getRGB(), e.g. white becomes "-1"; Color(int) reads it back
						// fully opaque, dropping alpha.
						color.setText(Integer.toString(this.color.getRGB()));
						spvp.addContent(color);
						// return
						return spvp;
				}

				// check if the position lies within the given bounds
				final boolean isInBounds(int minx, int maxx, int miny, int maxy)
				{
					// Both bounds are inclusive, e.g. x equal to maxx is inside.
					if(this.position.x >= minx && this.position.x <= maxx && this.position.y >= miny && this.position.y <= maxy) 
			          return true;
			        else 
			          return false;
				}

			// duplicate
			@Override
			public IVisParams duplicate()
			{
				// create new 
				TreeEventVisParams result = new TreeEventVisParams(presenter,new Point(position));
				// set
				result.color = color;
				// return
				return result;
			}
	}
}
