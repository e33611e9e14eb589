/*
 * Holds one fault tree model: its top gate, its evaluation settings (evaluation type, algorithms
 * and modes for unavailability, unreliability and occurrence rate, Monte Carlo parameters) and its
 * latest results. The model loads from XML in either a V7 element layout or an older GraphML
 * layout, and saves in the V7 layout. Editing methods change the gate structure and return
 * EditReturn objects that carry undo records; most of them then mark the model changed and drop
 * results through resetP. Evaluation has two steps. A preparation call builds either the gate BDDs
 * and prime implicants or a flattened final tree with event lists for Monte Carlo, and the
 * steady-state or per-time-step calculation then reads those to produce h, Q, F and the occurrence
 * rate. Monte Carlo settings are pushed into static fields of MonteCarloSim before a run, and its
 * counters are turned back into event values, gate values and confidence figures.
 */
package model.faulttree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import model.CBasicEvent;
import model.CEvent;
import model.CEvent.ConstructionStates;
import model.CGenericBasicEvent;
import model.CLibrary;
import model.CLiteral;
import model.CLiteralPair;
import model.CModel;
import model.CPackage;
import model.CProject;
import model.CProject.CreationStates;
import model.CResultList;
import model.CSystemModel;
import model.CSystemModel.CalcValues;
import model.CSystemModel.EvaluationModes;
import model.Conversions;
import model.EditReturn;
import model.EditReturn.Editcodes;
import model.IUndo;
import model.IVisParamsLoader;
import model.LoaderInfoString;
import model.architecture.FtEvent;
import model.faulttree.monte_carlo.MonteCarloSim;
import model.faulttree.monte_carlo.MonteCarloSim.TargetValues;

import org.apache.commons.math3.special.Erf;
import org.jdom2.Element;
import org.jdom2.Namespace;

import presenter.Presenter;
import presenter.ProgressMonitor;

import view.MainWindow;
import view.TextOutput;
import view.TextOutput.TextCategories;

/**
 * Extends CSystemModel, which supplies status, calcValue, dt, nSteps, evalMode, the mission time
 * and the result setters used below.
 */
public final class CFaultTree extends CSystemModel {

    public static final Namespace FTNS_V6 = Namespace.getNamespace("http://graphml.graphdrawing.org/xmlns");

    // V7 namespace with prefix 'ft'
    public static final Namespace FTNS_V7 = Namespace.getNamespace("ft", "http://www.faulttree-tool.example/fusasu/xml/faulttree");
    // XML schema location
    public static final String FaultTreeXsdLoc = "http://www.faulttree-tool.example/fusasu/xml/faulttree https://www.faulttree-tool.example/fusasu/xml/faulttree.xsd";
    /**
     * Used to turn erf into the standard normal CDF, Phi(z) = 0.5 + 0.5 * erf(z / sqrt2), in the
     * two confidence helpers near the end.
     */
    private static final double sqrt2 = Math.sqrt(2.0);

    //*** Parameters and settings **************************************************************************************
    CFaultTree.FTEvaluationTypes evaluationType = CFaultTree.FTEvaluationTypes.QUANTITATIVE;

    /**
     * Each of these settings has a setter that returns false when the value is unchanged and
     * otherwise calls resetP, so a change never leaves results computed with the old setting.
     */
    private CFaultTree.FTUnavailabilityModes unavailMode = CFaultTree.FTUnavailabilityModes.SAFE;
    private CFaultTree.FTUnreliabilityAlgorithms unrelAlgorithm = CFaultTree.FTUnreliabilityAlgorithms.UNREL_BDD;
    private CFaultTree.FTUnreliabilityModes unrelMode = CFaultTree.FTUnreliabilityModes.DIRECT;
    private CFaultTree.FTUnavailabilityAlgorithms unavailAlgorithm = CFaultTree.FTUnavailabilityAlgorithms.UNAVAIL_BDD;
    private CFaultTree.FTOccRateAlgorithms occRateAlgorithm = CFaultTree.FTOccRateAlgorithms.OCCRATE_PI_W;
    /**
     * Combined with isMinimizeCalculation() wherever it is read: gates get their own values only
     * when this is true and minimization is off.
     */
    private boolean calcAllGates = true;


    //*** Monte Carlo parameters and results **************************************************************************
    private boolean monteCarloSim = false;
    private boolean mcImmediateReplacement = false;
    /**
     * The initial values of these Monte Carlo parameters are the same as the fallbacks that
     * loadV7Format passes to Conversions. The setters below bound them: threshold 1e-11 to 1e-4,
     * tolerable Q 1e-7 to 0.1, tolerable F 1e-6 to 0.1, confidence factor 1 to 10000.
     */
    private float mcThreshold = 1.0e-9F;
    private float mcTolerableUnavail = 1.0e-5F;
    private float mcTolerableUnrel = 1.0e-4F;
    private float mcConfidenceFactor = 100.0F;
    /**
     * Copied into MonteCarloSim.rand_seed in evaluateTransientSteps before each Monte Carlo run.
     */
    private long mcSeed = 1L;

    //*** The tree *****************************************************************************************************
    CGateEvent topEvent;

    //*** Evaluation results *******************************************************************************************
    private String sirfResult = "";

    // current results
    private double currentQ;

    /**
     * Per-step values that calcTransientStep overwrites at each time step before it hands them to
     * setTransientStepResultWHQFf.
     */
    private double currentW;

    private double currentH;

    private double currentF;

    private double currentOccRate;

    /**
     * Set back to 0 by resetP and by initTransientEvaluation. Once h or the sum is not finite, it
     * becomes +infinity and stays there until the next reset, which forces F to 1.
     */
    private double accumulatedH = -1; // Accumulated integral of the hazard rate


    /**
     * Root of the flattened final branch built for Monte Carlo. It is distinct from topEvent,
     * which keeps the editable structure.
     */
    private CGateEvent mcTopEvent;
    /**
     * Per-time-step Q and w arrays that the Monte Carlo run fills. They are fetched once at step 0
     * and indexed by timeStep afterwards.
     */
    private double[] mcQt;
    private double[] mcWt;
    /**
     * Confidence and sigma values for the top result. Only storeMonteCarloResults writes them; the
     * getters further down return whatever the last run left.
     */
    private double mcConfH;
    private double mcConfQ;
    private double mcConfF;
    private double mcSigmaH;
    private double mcSigmaQ;
    private double mcSigmaF;
    /**
     * mcBasicEvents keeps one entry per distinct basic event, sorted by compareTo.
     * mcTreeBasicEvents keeps every occurrence in the tree. mcGateEvents keeps the gates in
     * tree-walk order. Their indices must line up with the per-event result arrays of
     * MonteCarloSim.
     */
    private ArrayList mcBasicEvents;
    private ArrayList mcTreeBasicEvents;
    private ArrayList mcGateEvents;

    /**
     * Cleared before each determineFinalBranch walk, so no entry from a previous flattening is
     * reused.
     */
    final HashMap finalBranchCache = new HashMap();
    /**
     * Gates whose values rely on this tree. resetP invalidates each of them, and empties the list
     * only when no importance calculation is running.
     */
    ArrayList dependentGates = new ArrayList();



    /**
     * Creates a tree whose only event is an OR gate named "TE". When a template tree is given, its
     * evaluation and Monte Carlo settings are copied, but none of its events.
     */
    public CFaultTree(final CPackage cp, final String name, final CFaultTree tree) {
        super(cp, name, false);

        // Stops early when the base class reports a failed creation; callers check status before
        // using the object.
        if (status != CProject.CreationStates.OK) {
            return;
        }

        final CGateEvent gate = new CGateEvent(this, null);
        gate.setName("TE");
        gate.setType(CGateEvent.GateTypes.OR);
        topEvent = gate;

        if (tree != null) {
            calcValue = tree.calcValue;
            dt = tree.dt;
            modelMissionTime = tree.modelMissionTime;
            evalMode = tree.evalMode;
            evaluationType = tree.evaluationType;
            mcConfF = tree.mcConfF;
            mcConfH = tree.mcConfH;
            mcConfQ = tree.mcConfQ;
            mcThreshold = tree.mcThreshold;
            mcTolerableUnrel = tree.mcTolerableUnrel;
            mcTolerableUnavail = tree.mcTolerableUnavail;
            mcConfidenceFactor = tree.mcConfidenceFactor;
            mcImmediateReplacement = tree.mcImmediateReplacement;
            unavailMode = tree.unavailMode;
            unavailAlgorithm = tree.unavailAlgorithm;
            occRateAlgorithm = tree.occRateAlgorithm;
            calcAllGates = tree.calcAllGates;
            unrelAlgorithm = tree.unrelAlgorithm;
            unrelMode = tree.unrelMode;
            monteCarloSim = tree.monteCarloSim;
        }
    }

    /**
     * Creates a fault tree with the settings and a copy of the structure of the given tree.
     * @param tree The source fault tree.
     */
    public CFaultTree(final CFaultTree tree, final String name) {
        // Copy constructor: takes a subset of the settings (mode, step, mission time,
        // unavailability and occurrence-rate choices, calcAllGates) plus a deep duplicate of the
        // source's event tree.
        super(tree.pack, name, false);

        // Copy parameters from existing tree
        this.evalMode = tree.evalMode;
        this.dt = tree.dt;
        this.modelMissionTime = tree.modelMissionTime;
        this.unavailMode = tree.unavailMode;
        this.unavailAlgorithm = tree.unavailAlgorithm;
        this.occRateAlgorithm = tree.occRateAlgorithm;
        this.calcAllGates = tree.calcAllGates;

        // A source without a top event gives a copy whose topEvent stays null; most methods below
        // check for that case.
        if (tree.topEvent == null) {
            return;
        }
        // Duplicate fault tree branch from event
        topEvent = tree.topEvent.duplicateBranch();
    }

    /**
     * Loads a tree from its XML element and turns the result of loadFromXml into the creation
     * status OK or NOK.
     */
    public CFaultTree(final CPackage cp, final Element element, final String name, final IVisParamsLoader loader) {
        super(cp, element, name);

        if (status != CProject.CreationStates.OK) {
            return;
        }

        if (loadFromXml(element, loader)) {
            status = CProject.CreationStates.OK;
        } else {
            status = CProject.CreationStates.NOK;
        }
    }

    /**
     * Constructor for FT modules.
     * @param ftEvent - Top FT event representing the fault tree structure. Must not be null.
     * @param cp      - The CPackage containing this fault tree
     * @param name    - The name of the fault tree
     */
    public CFaultTree(final FtEvent ftEvent, final CPackage cp, final String name) {
        // Builds a tree from an FtEvent hierarchy. A basic event is wrapped in a new top gate
        // named after the tree, and a gate with children is converted recursively. When the event
        // is neither, topEvent stays null.
        super(cp, name, false);

        if (status != CProject.CreationStates.OK) {
            return;
        }

        if (ftEvent.isBasicEvent()) {
            this.topEvent = new CGateEvent(this, null);
            topEvent.setName(name);
            // Transfer basic event:
            final CTreeBasicEvent be = new CTreeBasicEvent(this, null, ftEvent.getGbe());
            be.setSuffix(ftEvent.getSuffix());
            this.topEvent.addInput(be, -1);
        } else if (ftEvent.getNChildren() > 0) {
            this.topEvent = buildGateFromEvent(ftEvent, null);
        }
    }

    /**
     * Same conversion as the FtEvent constructor, but on an existing model, followed by
     * setChanged. An FtEvent that is neither a basic event nor a gate with children leaves the
     * current top event in place.
     */
    public void updateFaultTree(final FtEvent ftEvent) {
        if (ftEvent.isBasicEvent()) {
            this.topEvent = new CGateEvent(this, null);
            topEvent.setName(name);
            final CTreeBasicEvent be = new CTreeBasicEvent(this, null, ftEvent.getGbe());
            be.setSuffix(ftEvent.getSuffix());
            this.topEvent.addInput(be, -1);
        } else if (ftEvent.getNChildren() > 0) {
            this.topEvent = buildGateFromEvent(ftEvent, null);
        }
        setChanged();
    }

    /**
     * Constructor for temporary fault trees.
     */
    private CFaultTree(final CPackage cp, final String name, final boolean temporary) {
        // Temporary variant: passes true as the third argument to the base constructor, where the
        // public constructors pass false, and starts with a single OR gate "TE".
        super(cp, name, true);

        if (status != CProject.CreationStates.OK) {
            return;
        }

        final CGateEvent gate = new CGateEvent(this, null);
        gate.setName("TE");
        gate.setType(CGateEvent.GateTypes.OR);
        topEvent = gate;
    }

    /**
     * Package-level factory for temporary trees, because the matching constructor is private.
     */
    static CFaultTree createEmpty(final CPackage cp, final String name) {
        return new CFaultTree(cp, name, true);
    }

    /**
     * Results are dropped before parsing, so values computed for the old content cannot survive a
     * reload. The XML result is returned without setting status.
     */
    public boolean reload(final Element element, final IVisParamsLoader loader) {
        if (!super.reload(element)) {
            return false;
        }

        resetP();
        return loadFromXml(element, loader);
    }

    private boolean loadFromXml(final Element element, final IVisParamsLoader loader) {
        // The project-wide evaluation type is applied first. In the V7 branch an ftType element
        // can still replace it, while the GraphML branch never changes it.
        evaluationType = Presenter.getProject().getEvaluationType();
        // Any element outside the V7 namespace is parsed as GraphML, using the element's own
        // namespace for every child lookup.
        if (element.getNamespace().equals(FTNS_V7)) {
            return loadV7Format(element, loader);
        } else {
            return loadGraphMl(element, loader);
        }
    }


    //***** GraphML based format ****************************************************************************************

    private boolean loadGraphMl(final Element element, final IVisParamsLoader loader) {

        Element elem;
        String str;
        final Namespace ns = element.getNamespace();

        // data elements:
        final List dataList = element.getChildren("data", ns);
        // Each data element with a key attribute sets at most one option. Elements without a key,
        // and unknown keys, are skipped.
        for (final Iterator iterator = dataList.iterator(); iterator.hasNext(); ) {
            elem = (Element) iterator.next();
            if (elem == null || (str = elem.getAttributeValue("key")) == null) {
                continue;
            }
            // Keys and values are upper-cased before matching, so GraphML files are
            // case-insensitive. The V7 loader matches exact text.
            switch (str.toUpperCase()) {
                case "FTUNAVAILMODE": {
                    str = elem.getText();
                    // An unknown unavailability mode leaves the current mode as it is.
                    switch (str.toUpperCase()) {
                        case "SAFE":
                            unavailMode = CFaultTree.FTUnavailabilityModes.SAFE;
                            break;
                        case "OPTIMISTIC":
                            unavailMode = CFaultTree.FTUnavailabilityModes.OPTIMISTIC;
                            break;
                        case "CORRECTED":
                            unavailMode = CFaultTree.FTUnavailabilityModes.CORRECTED;
                            break;
                    }
                    break;
                }
                case "FTUNRELALG": {
                    str = elem.getText();
                    switch (str.toUpperCase()) {
                        // Any value other than UNREL_BDD falls through to UNREL_PI here, whereas
                        // the field's own initial value is UNREL_BDD.
                        case "UNREL_PI":
                        default:
                            unrelAlgorithm = CFaultTree.FTUnreliabilityAlgorithms.UNREL_PI;
                            break;
                        case "UNREL_BDD":
                            unrelAlgorithm = CFaultTree.FTUnreliabilityAlgorithms.UNREL_BDD;
                            break;
                    }
                    break;
                }
                case "FTUNRELMODE": {
                    str = elem.getText();
                    switch (str.toUpperCase()) {
                        // Any value other than DIRECT selects VIA_H, so F is then derived from the
                        // integrated hazard rate.
                        case "VIA_H":
                        default:
                            unrelMode = CFaultTree.FTUnreliabilityModes.VIA_H;
                            break;
                        case "DIRECT":
                            unrelMode = CFaultTree.FTUnreliabilityModes.DIRECT;
                            break;
                    }
                    break;
                }
                case "FTUNAVAILALG": {
                    str = elem.getText();
                    switch (str.toUpperCase()) {
                        case "UNAVAIL_PI":
                        default:
                            unavailAlgorithm = CFaultTree.FTUnavailabilityAlgorithms.UNAVAIL_PI;
                            break;
                        case "UNAVAIL_BDD":
                            unavailAlgorithm = CFaultTree.FTUnavailabilityAlgorithms.UNAVAIL_BDD;
                            break;
                    }
                    break;
                }
                case "FT_OCCRATEALGORITHM": {
                    str = elem.getText();
                    // An unknown occurrence-rate name leaves the algorithm unchanged. The value
                    // UNAVAILBILITY_ONLY does not pick an algorithm; it switches calcValue to Q
                    // instead.
                    switch (str.toUpperCase()) {
                        case "OCCRATE_PI_W":
                            occRateAlgorithm = CFaultTree.FTOccRateAlgorithms.OCCRATE_PI_W;
                            break;
                        case "OCCRATE_BDD_W":
                            occRateAlgorithm = CFaultTree.FTOccRateAlgorithms.OCCRATE_BDD_W;
                            break;
                        case "OCCRATE_PI_DISJUNCT_W":
                            occRateAlgorithm = CFaultTree.FTOccRateAlgorithms.OCCRATE_PI_DISJUNCT_W;
                            break;
                        case "OCCRATE_PI_DISJUNCT":
                            occRateAlgorithm = CFaultTree.FTOccRateAlgorithms.OCCRATE_PI_DISJUNCT;
                            break;
                        case "OCCRATE_BDD":
                            occRateAlgorithm = CFaultTree.FTOccRateAlgorithms.OCCRATE_BDD;
                            break;
                        case "OCCRATE_PI":
                            occRateAlgorithm = CFaultTree.FTOccRateAlgorithms.OCCRATE_PI;
                            break;
                        case "UNAVAILBILITY_ONLY":
                            calcValue = CSystemModel.CalcValues.Q;
                            break;
                    }
                    break;
                }
                case "FT_CALC_ALL_GATES":
                    try {
                        // Boolean.parseBoolean gives true only for the text "true" in any letter
                        // case; any other text gives false.
                        calcAllGates = Boolean.parseBoolean(elem.getText());
                    } catch (NumberFormatException ex) {
                        calcAllGates = true;
                    }
                    break;
            }
        }

        // Graph:
        final Element graphElem;
        // Without a graph element nothing more can be built, so loading fails with a message in
        // the loader log.
        if ((graphElem = element.getChild("graph", ns)) == null) {
            LoaderInfoString.addText("Error loading tree " + name + ". File does not contain a graph element.");
            return false;
        }

        // Nodes:
        final List nodeList = graphElem.getChildren("node", ns);
        if (nodeList.isEmpty()) {
            LoaderInfoString.addText("Error: graph " + graphElem.getAttributeValue("id") + " has no nodes.");
            return false;
        }
        Element treeElement;
        // The first node element is taken as the top gate. The whole graph element is passed along
        // so that the gate constructor can resolve the remaining nodes.
        if ((treeElement = (Element) nodeList.get(0)) == null) {
            LoaderInfoString.addText("Error: In tree " + name + ", the top gate has no data.");
            return false;
        }

        topEvent = new CGateEvent(this, null, graphElem, treeElement, loader);

        if (topEvent == null) {
            return false;
        }
        // A gate whose construction did not end in OK makes the whole load fail, even though
        // topEvent has already been replaced.
        if (topEvent.getStatus() != CEvent.ConstructionStates.OK) {
            return false;
        }

        return true;
    }


    //***** V7 format ************************************************************************************************

    private boolean loadV7Format(final Element element, final IVisParamsLoader loader) {

        Element ele, ele1, ele2;

        // FT type:
        ele = element.getChild("ftType", FTNS_V7);
        if (ele != null) {
            // Exact, case-sensitive match: any text other than QUALITATIVE selects the
            // quantitative evaluation.
            if (ele.getText().equals("QUALITATIVE")) {
                evaluationType = CFaultTree.FTEvaluationTypes.QUALITATIVE;
            } else {
                evaluationType = CFaultTree.FTEvaluationTypes.QUANTITATIVE;
            }
        }
        // Algorithms and algorithm parameters:
        ele1 = element.getChild("algParams", FTNS_V7);
        // If algParams is missing, every algorithm setting keeps its current value. Only the top
        // gate is then read from the file.
        if (ele1 != null) {
            // Algorithm for unavailability calculation:
            ele2 = ele1.getChild("unavailAlg", FTNS_V7);
            if (ele2 != null) {
                if (ele2.getText().equals("UNAVAIL_BDD")) {
                    unavailAlgorithm = CFaultTree.FTUnavailabilityAlgorithms.UNAVAIL_BDD;
                } else {
                    unavailAlgorithm = CFaultTree.FTUnavailabilityAlgorithms.UNAVAIL_PI;
                }
            }
            // Unavailability mode for unavailability calculation:
            ele2 = ele1.getChild("unavailMode", FTNS_V7);
            if (ele2 != null) {
                // Unlike the GraphML loader, an unknown mode here resets the mode to SAFE instead
                // of keeping it.
                switch (ele2.getText()) {
                    case "OPTIMISTIC":
                        unavailMode = CFaultTree.FTUnavailabilityModes.OPTIMISTIC;
                        break;
                    case "CORRECTED":
                        unavailMode = CFaultTree.FTUnavailabilityModes.CORRECTED;
                        break;
                    default:
                        unavailMode = CFaultTree.FTUnavailabilityModes.SAFE;
                        break;

                }
            }
            // Algorithm for unreliability calculation:
            ele2 = ele1.getChild("unrelAlg", FTNS_V7);
            if (ele2 != null) {
                if (ele2.getText().equals("UNREL_BDD")) {
                    unrelAlgorithm = CFaultTree.FTUnreliabilityAlgorithms.UNREL_BDD;
                } else {
                    unrelAlgorithm = CFaultTree.FTUnreliabilityAlgorithms.UNREL_PI;
                }
            }
            // Unreliability mode for unreliability calculation:
            ele2 = ele1.getChild("unrelMode", FTNS_V7);
            if (ele2 != null) {
                if (ele2.getText().equals("DIRECT")) {
                    unrelMode = CFaultTree.FTUnreliabilityModes.DIRECT;
                } else {
                    unrelMode = CFaultTree.FTUnreliabilityModes.VIA_H;
                }
            }
            // Algorithm for occurence rate calculation:
            ele2 = ele1.getChild("occRateAlg", FTNS_V7);
            if (ele2 != null) {
                switch (ele2.getText()) {
                    case "OCCRATE_PI_W":
                        occRateAlgorithm = CFaultTree.FTOccRateAlgorithms.OCCRATE_PI_W;
                        break;
                    case "OCCRATE_BDD_W":
                        occRateAlgorithm = CFaultTree.FTOccRateAlgorithms.OCCRATE_BDD_W;
                        break;
                    case "OCCRATE_PI":
                        occRateAlgorithm = CFaultTree.FTOccRateAlgorithms.OCCRATE_PI;
                        break;
                    case "OCCRATE_PI_DISJUNCT_W":
                        occRateAlgorithm = CFaultTree.FTOccRateAlgorithms.OCCRATE_PI_DISJUNCT_W;
                        break;
                    case "OCCRATE_PI_DISJUNCT":
                        occRateAlgorithm = CFaultTree.FTOccRateAlgorithms.OCCRATE_PI_DISJUNCT;
                        break;
                    case "OCCRATE_BDD":
                        occRateAlgorithm = CFaultTree.FTOccRateAlgorithms.OCCRATE_BDD;
                        break;
                    // An unknown name keeps the current occurrence-rate algorithm. Marshalling
                    // writes the enum name, so a file written by this class always matches one of
                    // the cases.
                    default:
                    //No action. Leave occRateAlgorithm unchanged

                }
            }
            // Monte Carlo parameters:
            ele2 = ele1.getChild("mcParams", FTNS_V7);
            if (ele2 != null) {
                // Each fallback equals the field's initial value, so a missing attribute restores
                // the default rather than keeping an earlier setting.
                mcThreshold = Conversions.s2f(ele2.getAttributeValue("mcThr"), 1.0E-9F);
                mcTolerableUnavail = Conversions.s2f(ele2.getAttributeValue("mcTolQ"), 1.0E-5F);
                mcTolerableUnrel = Conversions.s2f(ele2.getAttributeValue("mcTolF"), 1.0E-4F);
                mcConfidenceFactor = Conversions.s2f(ele2.getAttributeValue("mcConfFactor"), 100.0F);
                mcImmediateReplacement = Conversions.s2b(ele2.getAttributeValue("mcImmediateReplacementOnTopFailure"), false);
            }
            // Read from algParams itself, so these two flags are loaded even when no mcParams
            // child exists.
            calcAllGates = Conversions.s2b(ele1.getAttributeValue("calcAllGates"), true);
            monteCarloSim = Conversions.s2b(ele1.getAttributeValue("monteCarlo"), false);

        }
        // Fault tree (top gate):
        if ((ele = element.getChild("gate", FTNS_V7)) == null) {
            return false;  // Error in file
        }
        // The V7 gate element describes its subtree on its own, so no graph element is passed,
        // unlike the GraphML path.
        topEvent = new CGateEvent(this, null, null, ele, loader);
        if (topEvent.getStatus() != CEvent.ConstructionStates.OK) {
            return false;
        }

        // Done:
        return true;
    }


    //***** Save to XML *************************************************************************************************

    @Override
    public Element marshalToXml(final String indent) {
        // A tree without a top event produces no element at all, so callers must handle null.
        if (topEvent == null) {
            return null;
        }

        // Generate fault tree element
        final Element element = new Element("faulttree", FTNS_V7);
        // Declares the common and xsi namespaces on the root and sets xsi:schemaLocation, so that
        // children using those namespaces resolve.
        element.addNamespaceDeclaration(CProject.COMMONNS);
        element.addNamespaceDeclaration(CProject.XsiNamespace);
        element.setAttribute("schemaLocation", FaultTreeXsdLoc, CProject.XsiNamespace);

        // The base class adds its shared content to the element before the tree-specific children
        // below are appended.
        super.marshalToXml(element, indent);

        //*****************************************************************************************

        // FT evaluation type

        Element ele = new Element("ftType", FTNS_V7);
        if (isFTQualitative()) {
            ele.setText("QUALITATIVE");
        } else {
            ele.setText("QUANTITATIVE");
        }
        element.addContent(ele);

        //*****************************************************************************************

        // Algorithm parameters

        final Element ele1 = new Element("algParams", FTNS_V7);
        // The two flags are stored as attributes of algParams. loadV7Format reads them from the
        // same element with the same defaults.
        ele1.setAttribute("monteCarlo", Boolean.toString(monteCarloSim));
        ele1.setAttribute("calcAllGates", Boolean.toString(calcAllGates));

        //*****************************************************************************************

        // Algorithm for unavailability

        ele = new Element("unavailAlg", FTNS_V7);
        // Each text written here is the exact string that loadV7Format compares against, so a save
        // followed by a load keeps the setting.
        switch (unavailAlgorithm) {
            case UNAVAIL_BDD:
                ele.setText("UNAVAIL_BDD");
                break;
            case UNAVAIL_PI:
                ele.setText("UNAVAIL_PI");
                break;
        }
        ele1.addContent(ele);

        //*****************************************************************************************

        // Unavailability mode

        ele = new Element("unavailMode", FTNS_V7);
        switch (unavailMode) {
            case SAFE:
                ele.setText("SAFE");
                break;
            case OPTIMISTIC:
                ele.setText("OPTIMISTIC");
                break;
            case CORRECTED:
                ele.setText("CORRECTED");
                break;
        }
        ele1.addContent(ele);

        //*****************************************************************************************

        // Algorithm for unreliability

        ele = new Element("unrelAlg", FTNS_V7);
        switch (unrelAlgorithm) {
            case UNREL_PI:
                ele.setText("UNREL_PI");
                break;
            case UNREL_BDD:
                ele.setText("UNREL_BDD");
                break;
        }
        ele1.addContent(ele);

        //*****************************************************************************************

        // Unreliability mode

        ele = new Element("unrelMode", FTNS_V7);
        switch (unrelMode) {
            case DIRECT:
                ele.setText("DIRECT");
                break;
            case VIA_H:
                ele.setText("VIA_H");
                break;
        }
        ele1.addContent(ele);

        //*****************************************************************************************

        // Occurrence rate algorithm

        ele = new Element("occRateAlg", FTNS_V7);
        // An enum constant's toString() is its name, which is the same set of strings that
        // loadV7Format switches on.
        ele.setText(occRateAlgorithm.toString());
        ele1.addContent(ele);

        //*****************************************************************************************

        // Monte Carlo parameters if Monte Carlo simulation is enabled

        if (monteCarloSim) {
            // mcParams is written only while Monte Carlo is enabled. A tree saved with it off
            // stores no Monte Carlo values, and on load those fields keep their current values.
            ele = new Element("mcParams", FTNS_V7);
            ele.setAttribute("mcThr", Float.toString(mcThreshold));
            ele.setAttribute("mcTolQ", Float.toString(mcTolerableUnavail));
            ele.setAttribute("mcTolF", Float.toString(mcTolerableUnrel));
            ele.setAttribute("mcConfFactor", Float.toString(mcConfidenceFactor));
            ele.setAttribute("mcImmediateReplacementOnTopFailure", Boolean.toString(mcImmediateReplacement));
            ele1.addContent(ele);
        }

        //*****************************************************************************************

        element.addContent(ele1);

        // Append top gate
        element.addContent(topEvent.toElement());


        // Order of the children: the base class content, ftType, algParams with its sub-elements,
        // then the gate tree.
        return element;
    }


    @Override
    public String updateGBEreferences() {
        // Delegates to the gate tree and returns its text. Without a top event the result is the
        // empty string.
        String res = "";
        if (topEvent != null) {
            res = topEvent.updateGBEreferences();
        }

        return res;
    }

    /**
     * Every setter of this form returns false and does nothing when the value is unchanged.
     * Otherwise it stores the value, drops results and marks the model changed.
     */
    public boolean setMonteCarloSim(final boolean monteCarlo) {
        if (monteCarloSim == monteCarlo) {
            return false;
        }
        monteCarloSim = monteCarlo;
        resetP();
        setChanged();
        return true;
    }

    public boolean isMonteCarloSim() {
        return monteCarloSim;
    }

    public boolean setMcImmediateReplacementOnTopFailure(final boolean immediateReplacement) {
        if (mcImmediateReplacement == immediateReplacement) {
            return false;
        }
        mcImmediateReplacement = immediateReplacement;
        resetP();
        setChanged();
        return true;
    }

    public boolean isMcImmediateReplacementOnTopFailure() {
        return mcImmediateReplacement;
    }


    /**
     * These two checks are not simply opposites; each compares against one constant.
     */
    public boolean isFTQualitative() {
        if (evaluationType == CFaultTree.FTEvaluationTypes.QUALITATIVE) {
            return true;
        }
        return false;
    }

    public boolean isFTQuantitative() {
        if (evaluationType == CFaultTree.FTEvaluationTypes.QUANTITATIVE) {
            return true;
        }
        return false;
    }

    public boolean setFTEvaluationType(final CFaultTree.FTEvaluationTypes evaluationType) {
        if (this.evaluationType == evaluationType) {
            return false;
        }

        // setChanged runs before the field is assigned here, unlike setMonteCarloSim. Both calls
        // happen in the same method, so the final state is the same.
        setChanged();
        this.evaluationType = evaluationType;
        resetP();
        return true;

    }

    public boolean setFTUnavailabilityMode(final CFaultTree.FTUnavailabilityModes mode) {
        if (unavailMode == mode) {
            return false;
        }

        unavailMode = mode;

        resetP();
        // During an importance calculation the mode can change without marking the model modified.
        // Results are still dropped in every case.
        if (!isImportanceCalculationOngoing()) {
            setChanged();
        }
        return true;
    }

    public CFaultTree.FTUnavailabilityModes getFTUnavailabilityMode() {
        return unavailMode;
    }


    public boolean setFTUnreliabilityAlgorithm(final CFaultTree.FTUnreliabilityAlgorithms algorithm) {
        if (unrelAlgorithm == algorithm) {
            return false;
        }

        setChanged();
        this.unrelAlgorithm = algorithm;

        resetP();

        return true;
    }

    public CFaultTree.FTUnreliabilityAlgorithms getFTUnreliabilityAlgorithm() {
        return unrelAlgorithm;
    }

    /**
     * Gives a user-facing label. Monte Carlo overrides every algorithm choice, and VIA_H mode
     * describes the occurrence-rate path instead of an F algorithm.
     */
    public String getFTUnreliabilityAlgorithmString() {
        String res;
        if (monteCarloSim) {
            res = "Monte Carlo simulation";
        } else {

            if (unrelMode == CFaultTree.FTUnreliabilityModes.DIRECT) {
                switch (unrelAlgorithm) {
                    case UNREL_PI:
                        res = "Direct based on PIs";
                        break;
                    case UNREL_BDD:
                        res = "Direct based on BDD";
                        break;
                    default:
                        res = "unknown";
                        break;
                }

            } else {
                // getFTOccRateAlgorithmString itself appends the unavailability description, so
                // the text spans three lines, for example "Calculation via occurrence rate.\nPIs
                // by density\nunavailability: BDD".
                res = "Calculation via occurrence rate.\n"
                      + getFTOccRateAlgorithmString();
            }

        }

        return res;
    }

    public boolean setFTUnreliabilityMode(final CFaultTree.FTUnreliabilityModes mode) {
        if (unrelMode == mode) {
            return false;
        }

        setChanged();
        unrelMode = mode;

        resetP();

        return true;
    }

    public CFaultTree.FTUnreliabilityModes getFTUnreliabilityMode() {
        return unrelMode;
    }


    public boolean setFTUnavailabilityAlgorithm(final CFaultTree.FTUnavailabilityAlgorithms algorithm) {
        if (unavailAlgorithm == algorithm) {
            return false;
        }

        setChanged();
        unavailAlgorithm = algorithm;

        resetP();

        return true;
    }

    public CFaultTree.FTUnavailabilityAlgorithms getFTUnavailabilityAlgorithm() {
        return unavailAlgorithm;
    }

    public String getFTUnavailabilityAlgorithmString() {
        String res;
        if (monteCarloSim) {
            res = "Monte Carlo simulation";
        } else {
            switch (unavailAlgorithm) {
                case UNAVAIL_BDD:
                    res = "BDD";
                    break;
                case UNAVAIL_PI:
                    res = "PI";
                    break;
                default:
                    res = "unknown";
                    break;
            }
            // The SAFE, OPTIMISTIC or CORRECTED suffix is added only in steady state; transient
            // text names only the algorithm.
            if (this.isSteadyState()) {
                switch (unavailMode) {
                    case SAFE:
                        res += " safe";
                        break;
                    case OPTIMISTIC:
                        res += " optimistic";
                        break;
                    case CORRECTED:
                        res += " corrected";
                        break;
                }

            }
        }

        return res;
    }

    public boolean setFTOccRateAlgorithm(final CFaultTree.FTOccRateAlgorithms algorithm) {
        if (occRateAlgorithm == algorithm) {
            return false;
        }

        setChanged();
        occRateAlgorithm = algorithm;

        resetP();

        return true;
    }

    public CFaultTree.FTOccRateAlgorithms getFTOccRateAlgorithm() {
        return occRateAlgorithm;
    }

    public String getFTOccRateAlgorithmString() {
        String res;
        if (monteCarloSim) {
            res = "Monte Carlo simulation";
        } else {
            switch (occRateAlgorithm) {
                case OCCRATE_PI:
                    res = "PIs by rate";
                    break;
                case OCCRATE_BDD:
                    res = "BDDs by rate";
                    break;
                case OCCRATE_PI_DISJUNCT:
                    res = "disjuncted PIs by rate";
                    break;
                case OCCRATE_PI_W:
                    res = "PIs by density";
                    break;
                case OCCRATE_BDD_W:
                    res = "BDDs by density";
                    break;
                case OCCRATE_PI_DISJUNCT_W:
                    res = "disjuncted PIs by density";
                    break;
                default:
                    res = "unknown";
                    break;
            }

            // Every non-Monte Carlo occurrence-rate label also names the unavailability method it
            // relies on.
            res += "\nunavailability: " + getFTUnavailabilityAlgorithmString();
        }

        return res;
    }

    public boolean isFtCalcAllGates() {
        return calcAllGates;
    }

    public boolean setFtCalcAllGates(final boolean calcAll) {
        if (calcAll == calcAllGates) {
            return false;
        }

        setChanged();
        calcAllGates = calcAll;

        resetP();

        return true;
    }

    public boolean setUseCuda(final boolean useCuda) {
        // The simulator may refuse the request. A return value that differs from the requested
        // flag means the setting did not take effect, so nothing is reset or marked changed.
        boolean res = MonteCarloSim.setUseCuda(useCuda);
        if (res != useCuda) {
            return false;
        }
        // Results are dropped only if valid ones exist, while the model is marked changed either
        // way.
        if (isValuesValid()) {
            resetP();
        }
        setChanged();
        return true;
    }

    public boolean setUseOpenCl(final boolean useOpenCl) {
        boolean res = MonteCarloSim.setUseOpenCl(useOpenCl);
        if (res != useOpenCl) {
            return false;
        }
        if (isValuesValid()) {
            resetP();
        }
        setChanged();
        return true;
    }

    public boolean isUseCuda() {
        return MonteCarloSim.isUseCuda();
    }

    public boolean isUseOpenCl() {
        return MonteCarloSim.isUseOpenCl();
    }

    public boolean setMcTHR(float mcTHR) {
        // Out-of-range values are rejected with a status-bar message, and the stored threshold is
        // left unchanged.
        if (mcTHR < 1.0E-11F || mcTHR > 1.0E-4F) {
            MainWindow.setStatusText("Error: The THR must be 1e-4/h to 1e-11/h.");
            return false;
        }
        mcThreshold = mcTHR;
        if (isValuesValid()) {
            resetP();
        }
        setChanged();
        return true;
    }

    public float getMcTHR() {
        return mcThreshold;
    }

    public boolean setMcTolQ(float mcTolQ) {
        if (mcTolQ < 1.0E-7F || mcTolQ > 0.1F) {
            MainWindow.setStatusText("Error: The tolerable unavailability must be 1e-1 to 1e-7.");
            return false;
        }
        mcTolerableUnavail = mcTolQ;
        if (isValuesValid()) {
            resetP();
        }
        setChanged();
        return true;
    }

    public float getMcTolQ() {
        return mcTolerableUnavail;
    }

    public boolean setMcTolF(float mcTolF) {
        if (mcTolF < 1.0E-6F || mcTolF > 0.1F) {
            MainWindow.setStatusText("Error: The tolerable unreliability must be 1e-1 to 1e-6.");
            return false;
        }
        mcTolerableUnrel = mcTolF;
        if (isValuesValid()) {
            resetP();
        }
        setChanged();
        return true;
    }

    public float getMcTolF() {
        return mcTolerableUnrel;
    }

    public boolean setMcConfidenceFactor(float confFactor) {
        // Unlike the other Monte Carlo setters, a rejected confidence factor shows no status
        // message.
        if (confFactor < 1.0F || confFactor > 10000.0F) {
            return false;
        }
        mcConfidenceFactor = confFactor;
        if (isValuesValid()) {
            resetP();
        }
        setChanged();
        return true;
    }

    public float getMcConfidenceFactor() {
        return mcConfidenceFactor;
    }

    /**
     * Any seed is accepted, so this always returns true.
     */
    public boolean setMcSeed(final long seed) {
        mcSeed = seed;
        if (isValuesValid()) {
            resetP();
        }
        setChanged();
        return true;
    }

    public long getMcSeed() {
        return mcSeed;
    }

    /**
     * Static and shared by all trees. The factor is stored multiplied by 1e9 and divided back on
     * read, for example 2.5 becomes 2.5e9 and reads back as 2.5. Values at or below 0, or above
     * 100, are rejected.
     */
    public static boolean setMcKernelTimeFactor(float timeFactor) {
        if (timeFactor <= 0.0F || timeFactor > 100.0F) {
            return false;
        }
        MonteCarloSim.kernel_time_factor = timeFactor * 1.0E9F;
        return true;
    }

    public static float getMcKernelTimeFactor() {
        return MonteCarloSim.kernel_time_factor * 1.0E-9F;
    }

    /**
     * Returns a new list filled by a walk of the tree, empty when there is no top event. Changing
     * the list does not change the tree.
     */
    public List getLocalTreeEvents() {
        final ArrayList events = new ArrayList();
        if (topEvent != null) {
            topEvent.getLocalTreeEvents(events);
        }
        return events;
    }

    @Override
    public HashSet getLocallyUsedGBEs() {
        final HashSet gbes = new HashSet();
        if (topEvent != null) {
            topEvent.getLocallyUsedGenericBasicEvents(gbes);
        }
        return gbes;
    }

    @Override
    public HashSet getLocallyUsedGBEs(final CLibrary library) {
        final HashSet gbes = new HashSet();
        if (topEvent != null) {
            topEvent.getLocallyUsedGenericBasicEvents(gbes);
        }

        // Remove GBEs from other libraries:
        final Iterator it = gbes.iterator();
        CGenericBasicEvent gbe;
        while (it.hasNext()) {
            if ((gbe = (CGenericBasicEvent) it.next()).getLibrary() != library) {
                it.remove();
            }
        }
        return gbes;
    }


    @Override
    public HashSet getImpGBEs() {
        // Uses the literal pairs prepared on the top gate, so it returns something only after a
        // valid evaluation. Literals that use the common value are skipped.
        final HashSet gbes = new HashSet();
        if (isValuesValid() && topEvent != null) {
            final CGateEvent gate = topEvent;
            if (gate.literalPairs != null) {
                for (int i = 0; i < gate.literalPairs.size(); i++) {
                    final CLiteralPair litPair = gate.literalPairs.getLitPair(i);
                    if (!litPair.normal.isUseCommon()) {
                        final CGenericBasicEvent gbe = litPair.normal.getGenericBasicEvent();
                        if (gbe.isLink()) {
                            // Linked system models: temporary ones contribute their own GBEs
                            final CSystemModel linkedModel = gbe.getLinkedSystemModel();
                            if (linkedModel != null) {
                                // A link to a temporary model is replaced by that model's own
                                // importance GBEs. A link to a regular model counts as one GBE,
                                // and a link with no model is dropped.
                                if (linkedModel.isTemporary()) {
                                    gbes.addAll(linkedModel.getImpGBEs());
                                } else {
                                    gbes.add(gbe);
                                }
                            }
                        } else {
                            gbes.add(gbe);
                        }
                    }
                }
            }
        }
        return gbes;
    }

    @Override
    public HashSet getImpBEs() {
        final HashSet bes = new HashSet();
        if (isValuesValid() && topEvent != null) {
            final CGateEvent gate = topEvent;
            if (gate.literalPairs != null) {
                for (int i = 0; i < gate.literalPairs.size(); i++) {
                    final CLiteral normal = gate.literalPairs.getLitPair(i).normal;
                    // Literals that stand for two or more events, as below reduced combination
                    // gates, are left out, and a hint is printed once.
                    if (normal.getn() >= 2) {
                        TextOutput.addTextIfNew("Note: Basic events below reduced combination gates are not considered in importance analysis.",
                                TextOutput.TextCategories.Hint);
                    } else {
                        final CGenericBasicEvent gbe = normal.getGenericBasicEvent();
                        if (gbe.isLink()) {
                            // Linked system models: temporary ones contribute their own BEs
                            final CSystemModel linkedModel = gbe.getLinkedSystemModel();
                            if (linkedModel != null) {
                                if (linkedModel.isTemporary()) {
                                    bes.addAll(linkedModel.getImpBEs());
                                } else {
                                    bes.add(normal);
                                    // A literal without an owning model is given the top gate's
                                    // model, so importance results can later be traced back to
                                    // this tree.
                                    if (normal.getOwningModel() == null) {
                                        normal.setOwningModel(gate.owningModel);
                                    }
                                }
                            }
                        } else {
                            bes.add(normal);
                            if (normal.getOwningModel() == null) {
                                normal.setOwningModel(gate.owningModel);
                            }
                        }
                    }
                }
            }
        }
        return bes;
    }

    @Override
    public HashSet getLocallyLinkedSystemModels() {
        if (topEvent != null) {
            return topEvent.getLocallyLinkedSystemModels();
        } else {
            return new HashSet();
        }
    }


    /**
     * A TreeSet, so the names come back sorted and without duplicates.
     */
    public TreeSet getGateEventNames() {
        final TreeSet names = new TreeSet();
        if (topEvent != null) {
            topEvent.collectGateNames(names);
        }
        return names;
    }

    /**
     * Walks every local event and keeps the TRANSFER_IN gates whose referred tree name equals the
     * name of the source gate's owning model, and whose referred gate name equals the source
     * gate's name.
     */
    public ArrayList getTransferInGates(final CGateEvent transferOutGate) {
        final ArrayList transferGates = new ArrayList();
        if (topEvent == null) {
            return transferGates;
        }

        final ArrayList events = new ArrayList();
        topEvent.getLocalTreeEvents(events);
        ITreeEvent event;
        CGateEvent gate;
        for (final Object event1 : events) {
            if ((event = (ITreeEvent) event1) instanceof CGateEvent) {
                // Check if gate is transfer IN gate
                if ((gate = ((CGateEvent) event)).getType() == CGateEvent.GateTypes.TRANSFER_IN) {
                    // Compare the name of the source fault tree with
                    // the referred tree name of the transfer gate:
                    if (transferOutGate.getOwningModel().getName().equals(gate.getReferredTreeName())
                        // Compare the name of the source gate with the referred gate name:
                        && transferOutGate.getName().equals(gate.getReferredGateName())) {
                        transferGates.add(gate);
                    }
                }
            }
        }

        return transferGates;
    }

    /**
     * Checks the fault tree and returns true if it contains a PAND (priority and) gate.
     * @return true if it contains a PAND gate.
     */
    public boolean containsPAND() {
        if (topEvent == null) {
            return false;
        }
        // Asks the gate tree whether it contains a priority-AND gate; a tree without a top event
        // has none.
        return topEvent.hasPriorityAnd();
    }


    /**
     * Compares the referred trees by identity, not by name.
     */
    public boolean hasLocalReferenceTo(final CFaultTree faultTree) {
        if (topEvent == null) {
            return false;
        }

        final HashSet locals = getLocallyReferredTrees();
        for (final Object local : locals) {
            if (local == faultTree) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean hasReferenceTo(final CGenericBasicEvent gbe) {
        if (topEvent == null) {
            return false;
        }
        return topEvent.isGBEused(gbe);
    }

    @Override
    public boolean hasLinkTo(final CModel model) {
        if (topEvent == null) {
            return false;
        }

        return topEvent.hasLinkTo(model);
    }

    public boolean isReferredEvent(final ITreeEvent event) {
        if (topEvent == null) {
            return false;
        }

        return topEvent.isLocallyReferredEvent(event);
    }

    /**
     * Only direct references of this tree are collected here; getAllReferredTrees follows them
     * further.
     */
    public HashSet getLocallyReferredTrees() {
        final HashSet trees = new HashSet();
        if (topEvent != null) {
            topEvent.collectReferredTrees(trees);
        }

        return trees;
    }

    /**
     * Depth-first collection. The contains check skips trees already listed, so each tree is added
     * once and a cycle of references ends instead of recursing forever.
     */
    public void getAllReferredTrees(final ArrayList referredFaultTrees) {
        for (final Object o : getLocallyReferredTrees()) {
            final CFaultTree referredTree = (CFaultTree) o;
            if (!referredFaultTrees.contains(referredTree)) {
                referredFaultTrees.add(referredTree);
                referredTree.getAllReferredTrees(referredFaultTrees);
            }
        }
    }

    @Override
    public void updateBEsNameReminders() {
        if (topEvent != null) {
            topEvent.updateBEsNameReminders();
        }
    }

    //*****************************************************************************************
    // Editing functions
    //*****************************************************************************************

    public EditReturn setTopEvent(final CGateEvent newTop) {
        // Replacing the top event resets its parent to null and its owner to this tree, so later
        // walks start at the right root.
        if (newTop == null) {
            return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "No event given.", null);
        }

        // The undo record is created before the change, so it captures the previous top event.
        final CFaultTree.SetTopEventUndo undo = new CFaultTree.SetTopEventUndo(this);
        topEvent = newTop;
        newTop.setOwningModel(this);
        newTop.setParentGate(null);

        setChanged();
        resetP();

        return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
    }

    public CGateEvent getTopEvent() {
        return topEvent;
    }


    /*******************************************************************************************
     * Returns the final tree of an hierarchically structured tree if no circular reference exists,
     * otherwise null.
     * The final branch of the top event will be determined and duplicated into a new tree.
     *
     *******************************************************************************************/
    public CFaultTree determineFinalTreeForExport() {
        // Returns null in three cases: there is no top event, a reference cycle exists, or
        // flattening does not yield a gate.
        if (topEvent == null) {
            return null;
        }
        final String circularRef;
        // The cycle check runs first, because determineFinalBranch follows references recursively.
        if ((circularRef = findCircularReference(null)) != null) {
            MainWindow.setStatusText("Error: Circular reference: Fault tree '" + circularRef + "' is refered in submodel(s).");
            return null;
        }
        finalBranchCache.clear();
        final ITreeEvent finalEvent = topEvent.determineFinalBranch(this, "", ITreeEvent.FinalTreeUsage.MonteCarlo);
        // Flattening can return a non-gate event. That is treated as failure, since a tree needs a
        // gate at its top.
        if (!(finalEvent instanceof CGateEvent)) {
            return null;
        }
        final CFaultTree finalTree;
        // The new tree is built with this tree as template, so it inherits the evaluation settings
        // and gets the name plus "_final". Its top is a duplicate, so the cached final branch is
        // not shared.
        if ((finalTree = new CFaultTree(getPackage(), name + "_final", this)).status != CProject.CreationStates.OK) {
            return null;
        }
        finalTree.setTopEvent(((CGateEvent) finalEvent).duplicateBranch());
        return finalTree;

    }

    /*******************************************************************************************
     * Returns the final branch of the given event for the Markov conversion if no circular
     * reference exists, otherwise null.
     *
     *******************************************************************************************/
    public ITreeEvent determineFinalTopEventForMarkov(final CGateEvent event) {
        // Same cycle check and cache reset as the export path, but the given event is flattened
        // for Markov conversion and returned without wrapping it in a tree.
        final String circularRef;
        if ((circularRef = findCircularReference(null)) != null) {
            MainWindow.setStatusText("Error: Circular reference: Fault tree '" + circularRef + "' is refered in submodel(s).");
            return null;
        }
        finalBranchCache.clear();
        return event.determineFinalBranch(this, "", ITreeEvent.FinalTreeUsage.MarkovConversion);

    }

    /*******************************************************************************************
     * Adds the given event to the given parent event.
     * @param parentEvent
     * @param event     The event to add
     * @param idx       The index of the destination in the list of inputs.
     * @return An EditReturn object
     *******************************************************************************************/
    public EditReturn addBranch(final CGateEvent parentEvent, final ITreeEvent event, final int idx) {
        // Adding is delegated to the parent gate. The model is marked changed and results dropped
        // only when the gate reports CHANGED.
        if (parentEvent == null) {
            return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "No parent given.", null);
        }

        final EditReturn er;
        if ((er = parentEvent.addInput(event, idx)).code == EditReturn.Editcodes.CHANGED) {

            setChanged();
            resetP();
        }
        return er;
    }

    public EditReturn deleteEvent(final ITreeEvent event) {
        // The top event cannot be deleted. Other events are removed through their parent gate's
        // removeInput, and what happens to their inputs is decided by that gate.
        if (event == null || event == topEvent) {
            return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "No event given or event ist top event.", null);
        }

        final EditReturn er;
        if ((er = event.getParentGate().removeInput(event)).code == EditReturn.Editcodes.CHANGED) {

            setChanged();
            resetP();
        }
        return er;
    }

    public EditReturn deleteBranch(final ITreeEvent event) {
        if (event == null || event == topEvent) {
            return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "No event given or event ist top event.", null);
        }

        EditReturn er;
        final CGateEvent parentEvent;
        final ITreeEvent event1 = event;
        // A parent whose input list does not hold the event produces OP_NOT_POSS, and then the
        // model is left untouched.
        if (!(parentEvent = event.getParentGate()).inputs.contains(event1)) {
            er = new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Error: Event is no child of this branch.", null);
        } else {
            // Unlike deleteEvent, the input is removed from the list directly, together with
            // everything below it. The undo record snapshots the inputs first.
            final CGateEvent.ChangeInputsUndo undo = new CGateEvent.ChangeInputsUndo(parentEvent);

            parentEvent.inputs.remove(event1);
            parentEvent.setChanged();
            parentEvent.invalidate();

            er = new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
        }

        if (er.code == EditReturn.Editcodes.CHANGED) {

            setChanged();
            resetP();
        }
        return er;
    }

    /**
     * Exchanges the branch originating in the source event with the branch originating in the
     * destination event.
     * @param source      The source event
     * @param destination The destination event
     * @return An EditReturn object
     */
    public EditReturn exchangeBranch(final ITreeEvent source, final ITreeEvent destination) {
        if (source == null) {
            return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "No source given.", null);
        }
        if (destination == null) {
            return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "No destination given.", null);
        }

        // A source without a parent is the top event, which cannot be swapped.
        if (source.getParentGate() == null) {
            return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Cannot exchange top event.", null);
        }

        EditReturn er = source.getParentGate().replaceInput(source, destination);

        if (er.code == EditReturn.Editcodes.CHANGED) {

            setChanged();
            resetP();
        }

        return er;
    }

    public EditReturn moveRight(final ITreeEvent event) {
        final CGateEvent parentEvent;
        if ((parentEvent = event.getParentGate()) == null) {
            return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Event is top event.", null);
        }

        final CGateEvent parent = parentEvent;
        final ITreeEvent sourceEvent = event;

        //... find index of source event
        int idx1 = 0;
        // The search stops at the matching input by identity. If the event is not found, idx1
        // equals the size of the list.
        while (idx1 < parent.inputs.size() && parent.inputs.get(idx1) != sourceEvent) {
            idx1++;
        }

        // For inputs [X, Y, Z], moving Y gives idx1 = 1, and it swaps with Z to give [X, Z, Y].
        // Moving Z gives idx1 = 2, and 3 >= 3 means there is no right neighbour. An event not
        // found fails the same way.
        if ((idx1 + 1) >= parent.inputs.size()) {
            return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "", null);
        } // Error: at end

        // The undo snapshot is taken before the swap. The parent gate is flagged and invalidated,
        // but this method does not call the tree's own setChanged or resetP.
        final CGateEvent.ChangeInputsUndo undo = new CGateEvent.ChangeInputsUndo(parent);

        //.. exchange position
        parent.inputs.set(idx1, parent.inputs.get(idx1 + 1));
        parent.inputs.set(idx1 + 1, sourceEvent);

        // Notify about change
        parent.setChanged();

        parent.invalidate();

        return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
    }

    public EditReturn moveLeft(final ITreeEvent event) {
        final CGateEvent parentEvent;
        if ((parentEvent = event.getParentGate()) == null) {
            return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Event is top event.", null);
        }

        final CGateEvent parent = parentEvent;
        final ITreeEvent sourceEvent = event;

        //... find index of source event
        int idx1 = 1;
        // The search starts at index 1, so the first input is never found. It falls through to
        // idx1 == size and is reported as already leftmost, just like an event that is not an
        // input.
        while (idx1 < parent.inputs.size() && parent.inputs.get(idx1) != sourceEvent) {
            idx1++;
        }

        if (idx1 == parent.inputs.size()) {
            return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "", null);
        } // Error: at begin

        final CGateEvent.ChangeInputsUndo undo = new CGateEvent.ChangeInputsUndo(parent);

        //.. exchange position
        parent.inputs.set(idx1, parent.inputs.get(idx1 - 1));
        parent.inputs.set(idx1 - 1, sourceEvent);

        // Notify about change
        parent.setChanged();

        parent.invalidate();

        return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
    }

    /**
     * Moves an event one level up, from its parent gate to the grandparent, and only when the
     * grandparent is an OR or AND gate.
     */
    public EditReturn moveUp(final ITreeEvent event) {
        final CGateEvent parentEvent;
        if ((parentEvent = event.getParentGate()) == null) {
            return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Event is top event. Cannot move higher.", null);
        }
        CGateEvent tmpGate;
        if ((tmpGate = parentEvent.getParentGate()) == null) {
            return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Cannot move above top event.", null);
        }
        if (tmpGate.getType() != CGateEvent.GateTypes.OR && tmpGate.getType() != CGateEvent.GateTypes.AND) {
            return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Move up is only possible below OR and AND gates.", null);
        }

        final ITreeEvent changeEvent = event;
        final CGateEvent parentGate = parentEvent;

        if (parentGate.parentGate == null) {
            return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "The event is the top event. Cannot move up.", null);
        }
        final CGateEvent grandParentGate;
        if ((grandParentGate = parentGate.parentGate) == null) {
            return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "The event is just below the top event. Cannot move up.", null);
        }

        // The undo record is keyed on the old parent and is built before anything moves.
        final CGateEvent.MoveUpUndo undo = new CGateEvent.MoveUpUndo(parentGate);

        EditReturn res;
        // The event is added to the grandparent before it is removed from the parent. If adding
        // fails, the tree is left unchanged.
        if ((res = grandParentGate.addInput(changeEvent, -1)).code == EditReturn.Editcodes.OP_NOT_POSS) {
            return res;
        }

        parentGate.inputs.remove(changeEvent);
        res = new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);

        return res;
    }

    /**
     * The copy constructor supplies the settings and a duplicate structure. That structure is then
     * replaced by the block-diagram form of this tree's top event. Null means creation or
     * conversion failed.
     */
    public CFaultTree convertToRBD(final String name) {
        if (topEvent == null) {
            return null;
        }

        final CFaultTree blocks;
        if ((blocks = new CFaultTree(this, name)).status != CProject.CreationStates.OK) {
            return null;
        }

        // toBlockDiagram receives the new tree so the events it creates belong to that model.
        blocks.topEvent = topEvent.toBlockDiagram(blocks);

        if (blocks.topEvent == null) {
            return null;
        }

        return blocks;
    }


    //****************************************************************************************

    @Override
    public boolean resetP() {

        // Dependent gates are invalidated on every call, even when the base class has nothing to
        // reset.
        if (dependentGates != null) {
            for (final Object dependentGate : dependentGates) {
                ((CGateEvent) dependentGate).invalidate();
            }
            // During an importance calculation the list is kept, so the same gates can be
            // invalidated again by later resets in that calculation.
            if (!isImportanceCalculationOngoing()) {
                dependentGates.clear();
            }
        }

        // Returns true if either the base results or a SiRF text were cleared. Otherwise there was
        // nothing to reset and the result is false.
        if (super.resetP()) {

            sirfResult = "";

            accumulatedH = 0.0;

            // Invalidate tree:
            if (topEvent instanceof CGateEvent) {
                topEvent.invalidate();
            }
            return true;
        }
        else if (sirfResult != null && !sirfResult.isEmpty()) {
            // A stored SiRF result alone is enough to count as something reset.
            sirfResult = "";
            return true;
        }

        return false;
    }

    /**
     * Prepares the evaluation of the fault tree.
     * For Monte Carlo simulation the final tree and the event lists are created, otherwise the
     * gate values are prepared.
     * @param monitor Progress monitor necessary for analysis.
     * @return the used generic basic events, or null if the analysis failed.
     */
    private HashSet evaluateTransientSteps(final ProgressMonitor monitor) {

        // Release memory:
        finalBranchCache.clear();
        final TreeSet names = new TreeSet();
        topEvent.collectGateNames(names);

        // Monte Carlo path: the tree is flattened into mcTopEvent, the static simulator parameters
        // are set, and the event lists that calcSteadyState and calcTransientStep hand to the
        // simulator are built.
        if (monteCarloSim) {
            // Create temporary final fault tree:
            final ITreeEvent finalEvent = topEvent.determineFinalBranch(this, "", ITreeEvent.FinalTreeUsage.MonteCarlo);
            if (!(finalEvent instanceof CGateEvent)) {
                mcTopEvent = null;
                return null;
            }
            mcTopEvent = (CGateEvent) finalEvent;

            // Initialize Monte Carlo kernel parameters:
            switch (calcValue) {
                // Chooses the simulator's stopping target from the requested value. For any other
                // calcValue the static target keeps whatever the previous run set.
                case Q:
                    MonteCarloSim.targetValue = MonteCarloSim.TargetValues.tolQ;
                    break;
                case F:
                    MonteCarloSim.targetValue = MonteCarloSim.TargetValues.tolF;
                    break;
                case HQ:
                    MonteCarloSim.targetValue = MonteCarloSim.TargetValues.tolHR;
                    break;
                default:
                    break;
            }
            // These are static fields of MonteCarloSim, so they hold this tree's values only until
            // another tree sets them.
            MonteCarloSim.tolHR = mcThreshold;
            MonteCarloSim.tolQ = mcTolerableUnavail;
            MonteCarloSim.tolF = mcTolerableUnrel;
            MonteCarloSim.confidence_factor = mcConfidenceFactor;
            MonteCarloSim.rand_seed = mcSeed;

            // Create lists where the basic events and the gates have to be stored:
            final ArrayList events = new ArrayList();
            // Events are taken from the flattened branch, not from topEvent, so transfer
            // references have already been resolved.
            mcTopEvent.getLocalTreeEvents(events);
            mcBasicEvents = new ArrayList();
            mcTreeBasicEvents = new ArrayList();
            mcGateEvents = new ArrayList();
            CTreeBasicEvent treeEvent;
            CGateEvent gateEvent;
            int i, cmp;
            for (final Object event : events) {
                if ((event) instanceof CTreeBasicEvent) {
                    treeEvent = (CTreeBasicEvent) event;
                    // Add all tree basic events to use later for storing values
                    mcTreeBasicEvents.add(treeEvent);
                    // Find events without multiple occurances:
                    cmp = -1;
                    // Sorted insert with duplicate removal. For occurrences A, C, A, B the list
                    // grows [A], then [A, C]; the second A matches and is skipped; B sorts after A
                    // and before C, giving [A, B, C].
                    for (i = 0; i < mcBasicEvents.size(); i++) {
                        if ((cmp = ((CBasicEvent) mcBasicEvents.get(i)).compareTo(treeEvent)) == 0) {
                            break;    // Found
                        }
                        if (cmp > 0) {
                            mcBasicEvents.add(i, treeEvent);
                            break;    // Inserted
                        }
                    }

                    // cmp stays negative when the list is empty or every entry sorts before the
                    // event, so the event is appended at the end.
                    if (cmp < 0) {
                        mcBasicEvents.add(treeEvent);    // Append
                    }

                } else if (event instanceof CGateEvent) {
                    gateEvent = (CGateEvent) event;
                    mcGateEvents.add(gateEvent);
                } else {
                    // An event that is neither a basic event nor a gate makes preparation fail
                    // with null.
                    return null;
                }
            }

            // Now get generic basic events:
            final HashSet gbes = new HashSet();
            // The GBEs come from the flattened branch so that basic events reached through
            // references are included.
            mcTopEvent.getLocallyUsedGenericBasicEvents(gbes);

            return gbes;

        } else {
            // The deterministic path builds BDDs and prime implicants on the real top gate. The
            // GBEs it returns depend on whether gates are evaluated individually.
            final boolean calcGates = calcAllGates && !isMinimizeCalculation();
            // Prepare BDDs and PIs:
            if (!topEvent.calculateGateValues(monitor, this, evalMode, unrelAlgorithm, unavailAlgorithm, occRateAlgorithm, unavailMode, calcGates, dt)) {
                return null;
            }

            return topEvent.getUsedGenericBasicEvents(calcGates);
        }
    }

    /**
     * Prepares the steady state evaluation.
     */
    @Override
    public HashSet initSteadyStateEvaluation(final ProgressMonitor monitor) {
        // Steady state and transient preparation share the same steps; only the transient variant
        // also resets the accumulated hazard.
        return evaluateTransientSteps(monitor);
    }

    /**
     * Calculates the top event.
     * @param monitor The monitor to notice the user about the progress.
     * @return true if no errors occurred
     */
    @Override
    public boolean calcSteadyState(final ProgressMonitor monitor) {
        boolean calcGates;
        if (monteCarloSim) {

            // Init Monte Carlo parameters:
            if (!MonteCarloSim.initMonteCarloSimulation(mcBasicEvents, mcGateEvents, new ArrayList(evalGBEs), (float) getSystemLifeTime(), mcImmediateReplacement)) {
                // evalGBEs is copied into a new list before it is handed to the simulator.
                return false;
            }
            // -1.0F and -1 are passed in place of the step length and the step count that
            // calcTransientStep passes.
            if (MonteCarloSim.runMonteCarloSimulation(this, monitor, -1.0F, -1) == MonteCarloSim.MONTE_CARLO_SUCCEEDED) {
                // Counters are stored into the events and gates first, because the top-event
                // getters on the next line read the values that storeMonteCarloResults propagates.
                storeMonteCarloResults();
                setSteadyStateResultHQF(topEvent.geth_mean(), topEvent.getQ_mean(), topEvent.getQ_max(), topEvent.getFT());
                setValuesValid();
                return true;
            }

        } else {
            calcGates = calcAllGates && !isMinimizeCalculation();
            if (calcGates) {
                if (!topEvent.calculateGate(monitor, this, dt, -1)) {
                    return false;
                }
            } else {
                if (!topEvent.calculateValues(monitor, this, dt, -1)) {
                    return false;
                }
            }

            final double h, f;
            h = topEvent.geth_mean();
            // In direct mode F is taken from the tree, otherwise it is derived from h.
            if (calcValue == CSystemModel.CalcValues.F && unrelMode == CFaultTree.FTUnreliabilityModes.DIRECT) {
                f = topEvent.getFT();
            } else {
                // -expm1(-x) computes 1 - e^-x without losing digits for small x. For example, h =
                // 1e-6 and a lifetime of 1e4 give h*T = 0.01 and F = 0.00995.
                f = -Math.expm1(-h * this.getSystemLifeTime());
            }
            setSteadyStateResultHQF(h, topEvent.getQ_mean(), topEvent.getQ_max(), f);
            setValuesValid();

            // Done:
            return true;
        }
        return false;
    }

    /**
     * Resets the accumulated hazard and prepares the transient evaluation.
     */
    @Override
    public HashSet initTransientEvaluation(final ProgressMonitor monitor) {
        // Starts the hazard integral at zero before the preparation step.
        accumulatedH = 0;
        return evaluateTransientSteps(monitor);
    }

    /**
     * Calculates the fault tree for transient analysis in the given time step.
     */
    @Override
    public boolean calcTransientStep(final ProgressMonitor monitor, final int timeStep) {
        boolean calcGates;
        if (monteCarloSim) {
            // At step 0 the simulation runs once over all nSteps and fills mcQt and mcWt. Later
            // steps only read those arrays by index.
            if (timeStep == 0) {
                // Init Monte Carlo parameters:
                if (!MonteCarloSim.initMonteCarloSimulation(mcBasicEvents, mcGateEvents, new ArrayList(evalGBEs), (float) getSystemLifeTime(), mcImmediateReplacement)
                        || MonteCarloSim.runMonteCarloSimulation(this, monitor, (float) dt, nSteps) != MonteCarloSim.MONTE_CARLO_SUCCEEDED) {
                    return false;
                }
                mcQt = MonteCarloSim.getQt();
                mcWt = MonteCarloSim.getWt();
                currentF = 0.0;
                accumulatedH = 0.0;
            }

            // Hazard rate as failure density per unit of non-failed probability, h = w / (1 - Q).
            // For example, w = 9.9e-6 with Q = 0.01 gives h = 1e-5.
            currentH = mcWt[timeStep] / (1.0 - mcQt[timeStep]);
            if (!Double.isFinite(currentH) || !Double.isFinite(accumulatedH)) {
                accumulatedH = Double.POSITIVE_INFINITY;
            } else {
                // Half of the current step's hazard is added before F is computed and half after.
                // With h = 1e-5 and dt = 10 at step 0, the sum is 5e-5 when F is taken (F is about
                // 5e-5) and 1e-4 after the step.
                accumulatedH += 0.5 * currentH * dt;
            }
            if (Double.isFinite(accumulatedH)) {
                currentF = -Math.expm1(-accumulatedH);
            } else {
                currentF = 1.0;
            }
            if (!Double.isFinite(currentH) || !Double.isFinite(accumulatedH)) {
                accumulatedH = Double.POSITIVE_INFINITY;
            } else {
                accumulatedH += 0.5 * currentH * dt;
            }
            if (Double.isFinite(currentH)) {
                // The occurrence rate is the hazard weighted by the chance of not having failed
                // yet. For example, h = 1e-5 and F = 1e-4 give 9.999e-6. A non-finite h yields 0.
                currentOccRate = currentH * (1.0 - currentF);
            } else {
                currentOccRate = 0.0;
            }
            setTransientStepResultWHQFf(timeStep, mcWt[timeStep], currentH, mcQt[timeStep], currentF, currentOccRate);

            // After the last step the counters are turned into event and gate values, and the
            // model's results are marked valid.
            if (timeStep == nSteps - 1) {
                storeMonteCarloResults();
                setValuesValid();
                if (mcImmediateReplacement) {
                    // With immediate replacement, the mean hazard of the top gate is written into
                    // the base class's h_mean.
                    h_mean = topEvent.geth_mean();
                }
            }
        } else {
            calcGates = calcAllGates && !isMinimizeCalculation();
            if (calcGates) {
                if (!topEvent.calculateGate(monitor, this, dt, timeStep)) {
                    return false;
                }
            } else {
                if (!topEvent.calculateValues(monitor, this, dt, timeStep)) {
                    return false;
                }
            }
            // The deterministic path reads the top gate's values for this step, which
            // calculateGate or calculateValues has just computed.
            currentQ = topEvent.getQ_t();
            currentH = topEvent.geth_t();
            currentW = topEvent.getw_t();
            // In direct mode F is taken from the tree, otherwise it is derived from the integrated h.
            if (calcValue == CSystemModel.CalcValues.F && this.unrelMode == CFaultTree.FTUnreliabilityModes.DIRECT) {
                // In DIRECT mode with F requested, the tree's own F is used and the hazard
                // integral is not advanced.
                currentF = topEvent.getF_t();
            } else if (timeStep == 0) {
                // Trapezoid rule over the steps: step 0 stores h0*dt/2 and reports F = 0. Each
                // later step adds half of its h, takes F, then adds the other half. With a
                // constant h = 1e-5 and dt = 10, step 1 gets F = 1 - e^-1e-4, about 1e-4.
                currentF = 0.0;
                if (!Double.isFinite(currentH) || !Double.isFinite(accumulatedH)) {
                    accumulatedH = Double.POSITIVE_INFINITY;
                } else {
                    accumulatedH = currentH * 0.5 * dt;
                }
            } else {
                    // Integrate h over the step in two halves, F is taken at the middle.
                    if (!Double.isFinite(currentH) || !Double.isFinite(accumulatedH)) {
                        accumulatedH = Double.POSITIVE_INFINITY;
                    } else {
                        accumulatedH += currentH * 0.5 * dt;
                    }
                    if (Double.isFinite(accumulatedH)) {
                        currentF = -Math.expm1(-accumulatedH);
                    } else {
                        currentF = 1.0;
                    }
                    if (!Double.isFinite(currentH) || !Double.isFinite(accumulatedH)) {
                        accumulatedH = Double.POSITIVE_INFINITY;
                    } else {
                        accumulatedH += currentH * 0.5 * dt;
                    }
            }
            // Same weighting as in the Monte Carlo branch: occurrence rate = h * (1 - F), and 0
            // when h is not finite.
            if (Double.isFinite(currentH)) {
                currentOccRate = currentH * (1.0 - currentF);
            } else {
                currentOccRate = 0.0;
            }
            setTransientStepResultWHQFf(timeStep, currentW, currentH, currentQ, currentF, currentOccRate);

            // Results count as valid only after the last step, so partial transient runs stay
            // invalid.
            if (timeStep == nSteps - 1) {
                setValuesValid();
            }
        }

        return true;
    }

    /**
     * These getters return the values from the last storeMonteCarloResults call. Before any Monte
     * Carlo run they are zero.
     */
    public double getMcConfQ() {
        return mcConfQ;
    }

    public double getMcConfF() {
        return mcConfF;
    }

    public double getMcConfH() {
        return mcConfH;
    }

    public double getMcSigmaQ() {
        return mcSigmaQ;
    }

    public double getMcSigmaF() {
        return mcSigmaF;
    }

    public double getMcSigmaH() {
        return mcSigmaH;
    }




    /**
     * Gets a string representation of the BDD for unavailability.
     * @return A string or null if no BDD is available. It also sends the error/information to
     * the text output or the status bar.
     */
    public String bddQToString() {
        String res = null;
        // topEvent is declared as CGateEvent, so the instanceof test fails only when it is null.
        // In that case null is returned.
        if (!(topEvent instanceof CGateEvent)) {
            TextOutput.addText("No BDD available because top event is no gate.", TextOutput.TextCategories.Info);
            return res;
        }

        final CGateEvent gate = topEvent;
        final StringBuilder str = new StringBuilder();

        // With a top gate but no BDD, an empty string is returned and the reason goes to the
        // status bar.
        if (gate.bddResult == null) {
            MainWindow.setStatusText("No BDD for unavailability available.");
        } else {
            str.append("BDD for unavailability:\n");
            str.append(gate.bddResult.toString());
            str.append("\n");
        }
        res = str.toString();

        return res;
    }

    /**
     * Gets a string representation of the BDDs for unreliability and occurrence rate.
     * @return A string or null if no BDD is available. It also sends the error/information to
     * the text output or the status bar.
     */
    public String bddsWToString() {
        String res = null;
        if (!(topEvent instanceof CGateEvent)) {
            TextOutput.addText("No BDDs available because top event is no gate.", TextOutput.TextCategories.Info);
            return res;
        }

        final CGateEvent gate = topEvent;
        final StringBuilder str = new StringBuilder();

        // One BDD per top-gate input may exist, and empty slots are skipped. Each BDD is labelled
        // with the normal literal of its variable 0.
        if (gate.bddsPerInput != null) {
            str.append("BDDs for unreliability and occurrence rate:\n");
            for (int i = 0; i < gate.bddsPerInput.length; i++) {
                if (gate.bddsPerInput[i] != null) {
                    str.append("\nBDD ").append(i).append(" for occurrence rate of event ").append(gate.bddsPerInput[i].getVariable(0).normal.toString()).append(":\n");
                    str.append(gate.bddsPerInput[i].toString());
                    str.append("\n");
                }
            }
        } else {
            MainWindow.setStatusText("No BDDs for unreliability and occurrence rate available.");
        }

        res = str.toString();

        return res;
    }


    public boolean isPIsAvailable() {
        final CGateEvent gate = topEvent;
        // A qualitative tree counts as ready when the SiRF disjunction exists, and a quantitative
        // one when prime implicants exist. This requires a non-null topEvent.
        if (((CFaultTree) gate.owningModel).evaluationType == CFaultTree.FTEvaluationTypes.QUALITATIVE) {
            if (gate.disjunctionSirf != null) {
                return true;
            }
        } else {
            if (gate.primeImplicants != null) {
                return true;
            }
        }

        return false;
    }


    /**
     * Determines and calculates the prime implicants of the given fault tree.
     * @param monitor ProgressMonitor
     * @return false if analysis failed or was aborted. It also sends the error/information to
     * the status bar.
     */
    public boolean determineAndCalculatePIs(final ProgressMonitor monitor) {
        // A monitor is required, because progress, cancellation and sublevels all go through it.
        if (monitor == null) {
            return false;
        }

        // Check for circular reference in fault tree. This avoids running in an infinite recursion.
        final String circularRef;
        if ((circularRef = findCircularReference(null)) != null) {
            MainWindow.setStatusText("Error: Circular reference: Fault tree '" + circularRef + "' is refered in submodel(s).");
            return false;
        }

        // Create progress monitor sublevel:
        monitor.createSublevel("Determine and calculate prime implicants...", 2);

        // Try to determine PIs of tree:
        monitor.nextTask("Determine prime implicants...");
        // When determining the implicants fails, the sublevel opened above is closed before
        // returning, so the monitor's nesting stays balanced.
        if (!topEvent.determinePrimeImplicants(monitor, this)) {
            TextOutput.addText("Error in fault tree " + name + ": Creating prime implicants (minimal cut-sets) failed.", TextOutput.TextCategories.Error);
            monitor.finishLevel();
            return false;
        }
        TextOutput.addText("Fault tree " + name + ": Creating prime implicants (minimal cut-sets) finished.", TextOutput.TextCategories.Info);

        // Determine evaluation probabilities of prime implicants...
        monitor.nextTask("Calculate prime implicants...");
        final boolean res;
        // The second task evaluates the implicants just determined.
        res = calculatePIs(monitor);

        monitor.finishLevel();

        return res;
    }

    /**
     * Calculates the prime implicants if available.
     * @param monitor
     * @return true if success, false if errors occurred or abortion by user.
     */
    public boolean calculatePIs(final ProgressMonitor monitor) {
        final CGateEvent gate = topEvent;
        // In steady state one evaluation with step -1 is done and its result is not checked.
        // Transient mode evaluates every step and stops at the first error or on cancellation.
        if (evalMode == CSystemModel.EvaluationModes.STEADYSTATE) {
            // Result is not checked in steady state:
            gate.hasImplicantValue(calcValue, unavailMode, unrelMode, -1);
        } else {
            // On a failed or cancelled step this method closes a monitor level itself before
            // returning false.
            for (int j = 0; j < nSteps; j++) {
                if (!gate.hasImplicantValue(calcValue, unavailMode, unrelMode, j)) {
                    TextOutput.addText("Model " + name + ": Error in evaluation.", TextOutput.TextCategories.Error);
                    monitor.finishLevel();
                    return false;
                }
                if (monitor.isCancelled()) {
                    TextOutput.addText("Model " + name + ": Evaluation aborted by user.", TextOutput.TextCategories.Info);
                    monitor.finishLevel();
                    return false;
                }
                // Progress is j / nSteps, so it reaches (nSteps - 1) / nSteps on the last step
                // rather than 1.
                monitor.setTaskProgress((double) j / (double) nSteps);
            }
        }

        return true;
    }


    /**
     * Returns a list of prime implicants if available.
     * @return null if not available or a list with prime implicants. It also sends the error/information to
     * the status bar.
     */
    public CResultList getPiList() {
        if (!(topEvent instanceof CGateEvent)) {
            MainWindow.setStatusText("No prime implicants available because top event is no gate.");
            return null;
        }
        // The list is produced for the currently selected calcValue.
        return topEvent.getPiList(calcValue);
    }


    /**
     * The result text is replaced only when the check actually runs. With no top event or a
     * reference cycle, the previous sirfResult stays.
     */
    public void checkTreeToSIRF() {
        if (topEvent == null) {
            return;
        }

        // Check for circular reference in fault tree. This avoids running in an infinite recursion.
        final String circularRef;
        if ((circularRef = findCircularReference(null)) != null) {
            MainWindow.setStatusText("Error: Circular reference: Fault tree '" + circularRef + "' is refered in subtree(s). Cannot check.");
            return;
        }

        // Determine the minimal cut sets for the SiRF check:
        topEvent.determineMinimalCutsetsSIRF();

        // Check all nodes:
        if (topEvent.checkToSIRF()) {
            // The minimal cut sets have to be determined before checkToSIRF, which checks the
            // nodes against them.
            sirfResult = "SAS/safety level partitioning\nok according to SiRF.";
        } else {
            sirfResult = "Error encountered when checking\nSAS/safety level according to SiRF.";
        }
    }

    /**
     *
     * @return A string with the result.
     */
    public String getSirfResult() {
        // Empty after resetP and until checkTreeToSIRF has produced a result.
        return sirfResult;
    }


    //**********************************************************************************************
    // Private functions
    //**********************************************************************************************


    private void storeMonteCarloResults() {

        // Get the results for the basic events:
        final double[] basicGateFt = MonteCarloSim.getBasicEventFailedTimes();
        // These arrays are indexed in the same order as mcBasicEvents and mcGateEvents, the lists
        // passed to initMonteCarloSimulation.
        final int[] basicN = MonteCarloSim.getBasicEventFailures();
        final double[] gateFt = MonteCarloSim.getGateFailedTimes();
        final int[] gateN = MonteCarloSim.getGateFailures();
        final double totalTime = MonteCarloSim.getOverallSimTime();
        // Number of simulated lifetimes. It is the denominator for the per-life failure
        // probabilities below.
        final int nLifes = MonteCarloSim.getNLifes();

        // Set results:
        double q, w, f;
        int i, j;
        int cmp;
        CBasicEvent basicEvent;
        CTreeBasicEvent myEvent;

        // Update MC basic events
        for (i = 0, j = mcBasicEvents.size(); i < j; i++) {
            // Normalize values:
            basicEvent = (CBasicEvent) mcBasicEvents.get(i);
            // q is the fraction of simulated time the event spent failed. w counts failures per
            // failed-free hour, e.g. 3 failures over 1e6 h with q=0.001 give about 3.003e-6/h.
            q = basicGateFt[i] / totalTime;
            // A failed time of 1000 over a total of 1e6 gives q = 0.001.
            w = (double) basicN[i] / totalTime / (1.0 - q);
            // f is the chance of at least one failure per life when failures are Poisson with mean
            // N/nLifes. For example 5 failures over 1000 lives give 1 - exp(-0.005), about
            // 0.00499.
            f = (double) -basicN[i] / (double) nLifes;
            f = -Math.expm1(f);

            // Set the same values for all tree basic events equal to this basic event.
            for (final Object mcTreeBasicEvent : mcTreeBasicEvents) {
                // Every occurrence that compares equal to the distinct event gets the same cached
                // q, w and f, so repeated basic events show the same results.
                if ((cmp = basicEvent.compareTo((myEvent = (CTreeBasicEvent) mcTreeBasicEvent))) == 0) {
                    myEvent.setCachedValues(q, w, f);
                }
            }
        }

        // Update MC gates
        for (i = 0, j = mcGateEvents.size(); i < j; i++) {

            // Gate q and f follow the same formulas as for basic events, but gate w is failures
            // per total time, without the 1/(1 - q) factor.
            q = gateFt[i] / totalTime;
            w = (double) gateN[i] / totalTime;
            f = (double) -gateN[i] / (double) nLifes;
            f = -Math.expm1(f);

            ((CGateEvent) mcGateEvents.get(i)).propagateToParent(q, w, f);
        }


        // Last gate:
        i = mcGateEvents.size() - 1;
        // The code treats the last entry of mcGateEvents as the top for the confidence figures.
        // Its rate sigma is sqrt(N)/T; for example, N = 100 over 1e8 gives 1e-7.
        mcSigmaH = Math.sqrt((double) gateN[i]) / totalTime;
        mcConfH = poissonConfidenceH(gateN[i], totalTime);

        f = (double) gateN[i] / (double) nLifes;
        // Standard error of the per-life failure fraction. For 5 failures in 1000 lives, f = 0.005
        // and the sample sd is sqrt(0.005 * 0.995 * 1000 / 999), about 0.0706, which divided by
        // sqrt(1000) gives about 0.00223.
        mcSigmaF = Math.sqrt(f * (double) nLifes * (1.0 - f) / (double) (nLifes - 1)) / Math.sqrt((double) nLifes);
        mcConfF = binomialConfidenceF(gateN[i], nLifes);

        double Qsum = 0.0;
        float[] ft2 = MonteCarloSim.getTopFailedTimes();
        // Each entry of ft2 is turned into a per-life unavailability by dividing it by the system
        // lifetime, and its squared distance from the overall Q_mean is summed.
        final double Q_mean = gateFt[i] / totalTime;
        for (final double fe : ft2) {
            final double Qj = fe / getSystemLifeTime();
            Qsum += (Qj - Q_mean) * (Qj - Q_mean);
        }
        // Sample standard deviation of the per-life Q divided by sqrt(count), that is the standard
        // error of the mean. It has to be set before the next line, because normalConfidenceQ
        // divides by mcSigmaQ.
        mcSigmaQ = Math.sqrt(Qsum / (double) (ft2.length - 1)) / Math.sqrt((double) ft2.length);
        // j still holds mcGateEvents.size() from the loop above, so index j - 1 is the same last
        // gate as i.
        mcConfQ = normalConfidenceQ(gateFt[j - 1], totalTime);
    }

    private double poissonConfidenceH(final int failureCount, final double totalSimHours) {
        double res;

        // Expected number of failures if the true rate were exactly the threshold over the
        // simulated hours, for example 1e-9 * 1e9 = 1.
        final double mean = mcThreshold * totalSimHours;

        // The terms for k = 0 and k = 1 are always added, whatever the failure count. The loop
        // adds the terms for k = 2 up to failureCount.
        double tmp = Math.exp(-mean);
        tmp += mean * Math.exp(-mean);
        for (int i = 2; i <= failureCount; i++) {
            // Poisson term mean^k e^-mean / k!, with k! approximated as sqrt(2*pi*(k + 1/6)) *
            // (k/e)^k, a well-known refinement of Stirling's formula. For mean = 1 and k = 2 the
            // term is about 0.1842, against an exact 0.1839.
            res = (double) i * (1.0 + Math.log(mean / (double) i)) - mean;
            tmp += Math.exp(res) / Math.sqrt(2.0 * Math.PI * ((double) i + 1.0 / 6.0));
        }
        // One minus the cumulative Poisson sum, clamped at 0. With mean 1 and two failures, 1 -
        // (0.3679 + 0.3679 + 0.1842) gives about 0.080.
        res = 1.0 - tmp;
        if (res <= 0.0) {
            res = 0.0;
        }

        return res;
    }

    private double binomialConfidenceF(final int failures, final int nSimulations) {
        // Normal approximation to the binomial: Phi((n*p - failures) / sqrt(n*p*(1-p))) with p =
        // mcTolerableUnrel. For n = 1e6, p = 1e-4 and 80 failures, z is about 2.0, giving about
        // 0.977.
        return 0.5 + 0.5 * Erf.erf(((double) (mcTolerableUnrel * (float) nSimulations) - (double) failures) / (Math.sqrt(nSimulations * mcTolerableUnrel * (1.0 - mcTolerableUnrel)) * sqrt2));
    }


    private double normalConfidenceQ(final double TotalFailureTime, final double SimHours) {

        // Phi((tolerable Q - observed Q) / mcSigmaQ). For tolerable Q = 1e-5, observed 8e-6 and
        // sigma 1e-6, z = 2, giving about 0.977.
        return 0.5 + 0.5 * Erf.erf((mcTolerableUnavail - TotalFailureTime / SimHours) / (mcSigmaQ * sqrt2));
    }


    //****************************************************************************************

    private CGateEvent buildGateFromEvent(final FtEvent event, final CGateEvent parent) {
        // Converts an FtEvent gate recursively. Ordinary logic gates copy their children,
        // TRANSFER_IN gates copy only their reference, and any other gate type returns null.
        final CGateEvent gateEvent;
        (gateEvent = new CGateEvent(this, parent)).setType(event.getGateType());
        gateEvent.setName(event.getGateName());
        // For these gate types the description is stored under the selected language, and the
        // combination count is copied, whatever the type.
        if ((event.getGateType() == CGateEvent.GateTypes.AND) ||
            (event.getGateType() == CGateEvent.GateTypes.OR) ||
            (event.getGateType() == CGateEvent.GateTypes.NOT) ||
            (event.getGateType() == CGateEvent.GateTypes.INHIBIT) ||
            (event.getGateType() == CGateEvent.GateTypes.COMBINATION)) {
            gateEvent.setDescription(Presenter.getSelectedLanguageString(), event.getDescription());
            gateEvent.combinationCount = event.getCombM();

            // Adding the child nodes:
            FtEvent child;
            for (int i = 0; i < event.getNChildren(); i++) {
                // Get child of gate:
                if ((child = event.getChild(i)).isBasicEvent()) {
                    // Transfer basic event:
                    final CTreeBasicEvent be = new CTreeBasicEvent(this, parent, child.getGbe());
                    // Each basic child is wrapped as a tree basic event with its suffix. Children
                    // that are neither basic nor carry a gate type are skipped.
                    be.setSuffix(child.getSuffix());
                    gateEvent.addInput(be, -1);
                } else if (child.getGateType() != null) {
                    // Additional gate -> recursive calling of this function:
                    gateEvent.addInput(buildGateFromEvent(child, gateEvent), -1);
                }
            }
        } else if (event.getGateType() == CGateEvent.GateTypes.TRANSFER_IN) {

            // A transfer gate gets no inputs; it only names the referred tree and gate, which are
            // resolved later when the tree is flattened.
            gateEvent.setReferredTreeName(event.getRefTreeName());
            gateEvent.setReferredGateName(event.getRefGateName());
            gateEvent.setTransferExtension(event.getTransferExtension());


        } else {
            // A null here is passed to addInput by the recursive caller; at the top level it
            // leaves topEvent null.
            return null;
        }

        return gateEvent;
    }

	/**
	 * DIRECT takes F from the top gate when F is requested; VIA_H derives F from the integrated
	 * hazard rate as 1 - e^-H.
	 */
	public enum FTUnreliabilityModes {
	    DIRECT,
	    VIA_H
	}

	/**
	 * QUALITATIVE checks the safety levels of the minimal cut sets (SiRF); QUANTITATIVE calculates
	 * probabilities.
	 */
	public enum FTEvaluationTypes {
	    QUALITATIVE,
	    QUANTITATIVE
	}

	/**
	 * SAFE uses the maximum unavailability of the basic events, OPTIMISTIC the mean, CORRECTED the
	 * mean corrected for the integration parts.
	 */
	public enum FTUnavailabilityModes {
	    SAFE,
	    OPTIMISTIC,
	    CORRECTED
	}

	/**
	 * Unreliability F from the BDD or from the prime implicants.
	 */
	public enum FTUnreliabilityAlgorithms {
	    UNREL_PI,
	    UNREL_BDD
	}

	/**
	 * Unavailability Q from the BDD or from the prime implicants.
	 */
	public enum FTUnavailabilityAlgorithms {
	    UNAVAIL_PI,
	    UNAVAIL_BDD
	}

	/**
	 * Occurrence rate from the BDD, the prime implicants or the disjunct prime implicants; the _W
	 * variants go via the occurrence density w. The names are written to the project file.
	 */
	public enum FTOccRateAlgorithms {
	    OCCRATE_PI,
	    OCCRATE_BDD,
	    OCCRATE_PI_DISJUNCT,
	    OCCRATE_PI_W,
	    OCCRATE_BDD_W,
	    OCCRATE_PI_DISJUNCT_W
	}

	/**
	 * Undo that restores the previous top event of a fault tree.
	 */
	static class SetTopEventUndo implements IUndo {
	    /**
	     * The tree whose top event this undo record restores.
	     */
	    private CFaultTree tree;

	    private CGateEvent savedTopEvent;

	    SetTopEventUndo(CFaultTree tree) {
	        this.tree = tree;
	        // Captures the current top event, which may be null, at construction time. setTopEvent
	        // builds the record before it assigns the new top.
	        savedTopEvent = tree.topEvent;
	    }

	    @Override
	    public void undo() {
	        // Restoring re-attaches the old top to this tree as a root. Marking the tree changed
	        // and resetting it ensures results of the undone top are not kept.
	        tree.topEvent = savedTopEvent;
	        if (savedTopEvent != null) {
	            savedTopEvent.setOwningModel(tree);
	            savedTopEvent.setParentGate(null);
	        }
	        tree.setChanged();
	        tree.resetP();
	    }
	}
}
