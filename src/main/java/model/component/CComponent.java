package model.component;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import model.CEvent.ConstructionStates;
import model.CGenericBasicEvent;
import model.CLibrary;
import model.CModel;
import model.CPackage;
import model.CProject;
import model.CProject.CreationStates;
import model.CSystemModel;
import model.CSystemModel.CalcValues;
import model.Conversions;
import model.EditReturn;
import model.IUndo;
import model.LoaderInfoString;

import org.jdom2.Element;
import org.jdom2.Namespace;

import presenter.ProgressMonitor;

import view.TextOutput;
import view.TextOutput.TextCategories;

/**
 * Components are special system models with local reliability data and failure modes (Weibull events).
 *
 * CComponents are implemented as a subclass of CSystemModel, because they share the functionality of systems.
 */
public final class CComponent extends CSystemModel {
    /**
     * The Constant CNS_V6: Component namespace for legacy files.
     */
    public static final Namespace CNS_V6 = Namespace.getNamespace("ftcomponentns");

    /**
     * The Constant CNS_V7: Component namespace for V7 files.
     */
    public static final Namespace CNS_V7 = Namespace.getNamespace("comp", "http://fusasu.example/fusasu/xml/component");

    /**
     * The Constant CompXsdLoc: location of the concerning XSD as an URL, used for root element.
     */
    public static final String CompXsdLoc = "http://fusasu.example/fusasu/xml/component https://fusasu.example/fusasu/xml/component.xsd";


    /**
     * Display names of the rows of the natural chart values array, indexed by the ci* constants.
     */
    public static final String[] naturalChartNames = {"T", "h", "h_d", "R", "f", "\u03C6_d", "F", "\u03A6_d",
            "MTTF(T)", "MTTF_d(T)","\u03BB_eff(T)", "\u03BB_eff,d(T)"};
    /**
     * The Index within the {@code natural_chart_values}-Array for the T-Values regarding the x axis.
     */
    public static final int ciT = 0;
    /**
     * The Index within the {@code natural_chart_values}-Array identifies hazard rate values.
     */
    public static final int cih = 1;
    /**
     * The Index within the {@code natural_chart_values}-Array identifies danger hazard rate values.
     */
    public static final int cih_d = 2;
    /**
     * The Index within the {@code natural_chart_values}-Array identifies the reliability R(T).
     */
    public static final int ciR = 3;
    /**
     * The Index within the {@code natural_chart_values}-Array identifies the failure density f(T).
     */
    public static final int cif = 4;
    /**
     * The Index within the {@code natural_chart_values}-Array identifies the danger frequency phi_d(T).
     */
    public static final int ciphi_d = 5;
    /**
     * The Index within the {@code natural_chart_values}-Array identifies the integrated failure
     * frequency (unreliability), which is the complement to the reliability.
     */
    public static final int ciF = 6;
    /**
     * The Index within the {@code natural_chart_values}-Array identifies the integrated danger failure
     * frequency, which is the integrated danger frequency.
     */
    public static final int ciPhi_d = 7;
    /**
     * The Index within the {@code natural_chart_values}-Array identifies MTTF(T), i.e. the MTTF
     * attained up to time T under the condition that the component fails.
     */
    public static final int ciMTTF_T = 8;
    /**
     * The Index within the {@code natural_chart_values}-Array identifies MTTF_d(T), i.e. the MTTF_d
     * attained up to time T under the condition that a danger failure occurs.
     */
    public static final int ciMTTF_d_T = 9;
    /**
     * The Index within the {@code natural_chart_values}-Array identifies lambda_eff(T), i.e. the average
     * effective failure rate up to time T.
     */
    public static final int cilambda_eff_T = 10;
    /**
     * The Index within the {@code natural_chart_values}-Array identifies lambda_eff,d(T), i.e. the
     * average effective danger failure rate up to time T.
     */
    public static final int cilambda_eff_d_T = 11;

    /**
     * The rows of the natural chart values array, in the order of the ci* constants and of {@code naturalChartNames}.
     */
    public enum Cidx {
        T, h, h_d, R, f, phi_d, F, Phi_d, MTTF_T, MTTF_d_T, lambda_eff_T, lambda_eff_d_T
    }

    /**
     * The maintenance types of a component, derived from its repairability and its maximum life time.
     */
    public enum MaintenanceTypes {
        /** Neither repaired nor changed preventively. */
        None,
        /** Changed preventively after its maximum life time only. */
        Preventive_only,
        /** Tested and repaired only. */
        Repairable_only,
        /** Tested, repaired and changed preventively. */
        Preventive_Repairable
    }

    /**
     * The causes of the actual end of life of a component.
     */
    enum ActualLifeendTypes {
        /** The system life time ends first. */
        System,
        /** The component fails naturally first. */
        Natural,
        /** The component is changed preventively first. */
        Preventive
    }


    /**
     * The failure modes of the component.
     */
    ArrayList failureModes;
    /**
     * The maximum life time of the component, determining the change interval of the component.
     */
    double max_life_time = -1;
    /**
     * Is the component repairable?
     */
    boolean repairable = false;
    /**
     * The test time interval t_check of the component, determining the interval between 2 tests of the component.
     */
    double t_check = 8760;
    /**
     * The t_0 value (offset time after change where the first check is reached).
     */
    double t_check_offset = 0;
    /**
     * The mean repair time T_rep of the component.
     */
    double t_rep = 0;
    /**
     * The maintenance type of the component.
     */
    public MaintenanceTypes maintenanceType = MaintenanceTypes.None;
    /**
     * Information about actual lifeend cause.
     */
    private ActualLifeendTypes lifeendType;
    /**
     * The time step during which the last calculation occurred (transient evaluation).
     */
    private int lastStep = -1;
    /**
     * The natural MTTF of the component, integrated from its reliability function.
     */
    private double mttf_nat = -1;
    /**
     * The danger MTTF of the component - regarding danger failures of modes
     */
    private double mttf_nat_d = -1;
    /**
     * The danger MTTF of the component within its actual life time (preventive change or system life time).
     */
    private double mttf_pm_d = -1;
    /**
     * The T_b(10%) of the component regarding failures only.
     */
    private double tb10 = -1;
    /**
     * The danger T_b(10) of the component regarding danger failures of modes only.
     */
    private double tb10d = -1;
    /**
     * The average failure frequency of the component, corresponding to the failure rate.
     */
    private double F = -1;
    /**
     * The average hazard rate of the component.
     */
    private double h = -1;
    /**
     * The maximum unavailability of the component during system life time.
     */
    private double Umax = -1;
    /**
     * The unavailability of the component averaged within system life time.
     */
    private double U = -1;
    /**
     * The reliability at end of the system lifetime regarding the non repairable failure modes.
     */
    private double R_T = -1;
    /**
     * Integrated failure probability used for calculation of transient behavior. Used as integration
     * helper value.
     */
    private double Phi_int = -1;
    /**
     * The reliability of renewable components at the last change. Used as integration helper value.
     */
    private double R_0 = -1;

    /**
     * The quantile levels (used for MTTF calculation).
     */
    private static final double[] quantile_levels = {1.0, .99, .98, .97, .95, .9, .5, .2, .1};

    /**
     * The Quantile times. The times corresponding to the {@code quantileLevels}, as result of reliability function
     * calculation.
     */
    private final double[] quantile_times = new double[quantile_levels.length];
    /**
     * The Tail limit. The time at which the reliability has dropped to 1e-3.
     */
    private double tail_limit;
    /**
     * Transient U(t)?
     */
    private boolean transientU = false;

    /**
     * Instantiates a new standard CComponent with a default Weibull failure mode.
     *
     * @param parent     the parent
     * @param objectName the object name
     */
    public CComponent(CPackage parent, String objectName) {

        super(parent, objectName, false);

        // If base construction fails, the failure mode list is never created; getNFailureModes
        // therefore treats a null list as zero modes.
        if (status != CreationStates.OK) {
            return; //error value check
        }
        // A new component always starts with exactly one default Weibull failure mode.
        failureModes = new ArrayList();
        failureModes.add(new CWeibullFailureMode(this));
    }

    /**
     * Loads the component from an XML element. Value and error checks are done.
     *
     * @param pkg     the parent package
     * @param element the element
     * @param objName the object name
     */
    public CComponent(CPackage pkg, Element element, String objName) {
        super(pkg, element, objName);
        // A failed base load keeps its status; only after a successful base load does the local
        // data decide the final status.
        if (status != CreationStates.OK)
            return; //error value check
        if (loadLegacyData(element)) {
            status = CreationStates.OK;
        } else {
            status = CreationStates.NOK;
        }
    }


    /**
     * Reloads the component from the given element and resets the calculated values.
     *
     * @param element the element
     * @return success?
     */
    @Override
    public final boolean reload(Element element) {
        if (!super.reload(element)) {
            return false;
        }
        // Cached results are cleared before the new data is read, so nothing from the previous
        // calculation remains even if loading fails below.
        resetP();
        return loadLegacyData(element); // true if loaded without error

    }

    /**
     * Loads the local data of the component, depending on the namespace of the element.
     *
     * @param element the element
     * @return boolean false if error
     */
    private boolean loadLegacyData(Element element) {
        // Only elements in the V7 namespace take the V7 path; any other namespace, CNS_V6
        // included, is read as the legacy key/value layout.
        if (element.getNamespace().equals(CNS_V7)) {
            return loadV7Xml(element);
        } else {
            return loadModelParams(element);
        }
    }

    /**
     * Load the local data of the  Component.
     *
     * @param element file element (root)
     * @return boolean false if error
     */
    private boolean loadModelParams(Element element) {

        Element curelement;
        String datakey;
        Namespace curns = element.getNamespace();

        // Find all data tags
        List datalist = element.getChildren("data", curns);
        // The legacy format needs at least one data tag; an element without one is rejected even
        // if it carries failure modes.
        if (datalist.isEmpty()) {
            LoaderInfoString.addText("Error: In component " + name + ": Component has no data.");
            return false;
        }
        // go through
        Iterator it = datalist.iterator();
        MainLoop:
        while (it.hasNext()) {
            curelement = (Element) it.next();
            // Keys are matched case-insensitively. Data tags without a key or with an unknown key
            // are skipped, and fields whose key is absent keep their current values.
            if ((datakey = curelement.getAttributeValue("key")) != null) {
                switch (datakey.toUpperCase()) {
                    case ("T_LIFE"):
                        // Unparsable numeric text makes Double.parseDouble throw
                        // NumberFormatException, which propagates to the caller.
                        max_life_time = Double.parseDouble(curelement.getText());
                        continue MainLoop;
                    case ("REP"):
                        // Boolean.parseBoolean yields false for any text other than a
                        // case-insensitive "true".
                        repairable = Boolean.parseBoolean(curelement.getText());
                        continue MainLoop;
                    case ("T_CHECK"):
                        t_check = Double.parseDouble(curelement.getText());
                        continue MainLoop;
                    case ("T_0"):
                        t_check_offset = Double.parseDouble(curelement.getText());
                        continue MainLoop;
                    case ("T_REP"):
                        t_rep = Double.parseDouble(curelement.getText());
                        continue MainLoop;
                } // switch
            }

        } // While

        // Go through all Weibull_Event elements
        List events = element.getChildren("Weibull_Event", curns);
        // Every Weibull_Event is added regardless of its construction status; loadV7Xml instead
        // drops modes that did not construct OK.
        failureModes = new ArrayList(events.size());

        for (Object curobject : events) {
            failureModes.add(new CWeibullFailureMode(this, (Element) curobject));
        }
        return true;
    }

    /**
     * Load V7 xml.
     *
     * @param element the element
     * @return boolean false if error
     */
    private boolean loadV7Xml(Element element) {


        Element curelement;

        // max. life time
        if ((curelement = element.getChild("maxCompLifetime", CNS_V7)) == null) {
            return false;
        }
        // The second argument of each conversion equals the field's initial value (-1, false,
        // 8760, 0, 0).
        max_life_time = Conversions.s2d(curelement.getText(), -1.0);

        // repairable?
        if ((curelement = element.getChild("repairable", CNS_V7)) == null) {
            return false;
        }
        repairable = Conversions.s2b(curelement.getText(), false);

        // t_check
        if ((curelement = element.getChild("tCheck", CNS_V7)) == null) {
            return false;
        }
        t_check = Conversions.s2d(curelement.getText(), 8760.0);

        // t_check offset
        if ((curelement = element.getChild("tCheck0", CNS_V7)) == null) {
            return false;
        }
        t_check_offset = Conversions.s2d(curelement.getText(), 0.0);

        // repair time t_rep
        if ((curelement = element.getChild("tRepair", CNS_V7)) == null) {
            return false;
        }
        t_rep = Conversions.s2d(curelement.getText(), 0.0);

        // Go through all Weibull failure elements
        List events = element.getChildren("weibullFailure", CNS_V7);
        failureModes = new ArrayList(2 * events.size());

        for (Object curobject : events) {
            CWeibullFailureMode tweibull;
            // Failure modes whose construction does not report OK are left out. A component with
            // no remaining modes still loads with true.
            if ((tweibull = new CWeibullFailureMode(this, (Element) curobject)).getStatus() == ConstructionStates.OK)
                failureModes.add(tweibull);
        }
        return true;
    }

    /**
     * Marshal to XML.
     *
     * @param localname the local name
     * @return the component element
     */
    @Override
    public final Element marshalToXml(String localname) {
        Namespace curns;
        Element lele, topelement;
        CFailureMode cE;

        // Output is always written in the V7 namespace, so a component read from a legacy file is
        // saved in the V7 layout.
        curns = CNS_V7;
        topelement = new Element("component", curns);
        topelement.addNamespaceDeclaration(CProject.COMMONNS);
        topelement.addNamespaceDeclaration(CProject.XsiNamespace);
        // The schema location attribute lives in the XSI namespace declared just above.
        topelement.setAttribute("schemaLocation", CompXsdLoc, CProject.XsiNamespace);

        // The inherited stuff
        super.marshalToXml(topelement, localname);

        // write all data into child elements
        // Max. life time
        lele = new Element("maxCompLifetime", curns);
        lele.setText(Double.toString(max_life_time));
        topelement.addContent(lele);

        // repairable?
        lele = new Element("repairable", curns);
        lele.setText(Boolean.toString(repairable));
        topelement.addContent(lele);
        // t_check
        lele = new Element("tCheck", curns);
        lele.setText(Double.toString(t_check));
        topelement.addContent(lele);
        // t_check offset
        lele = new Element("tCheck0", curns);
        lele.setText(Double.toString(t_check_offset));
        topelement.addContent(lele);
        // repair time t_rep
        lele = new Element("tRepair", curns);
        lele.setText(Double.toString(t_rep));
        topelement.addContent(lele);


        // the failure modes
        Iterator ife = failureModes.iterator();
        // Failure modes are written after the parameters, in list order; both loaders rebuild the
        // list in document order.
        while (ife.hasNext()) {
            cE = (CFailureMode) ife.next();
            lele = cE.toElement();
            topelement.addContent(lele);
        }

        return topelement;
    }

    /**
     * Sets the time after which a component must be changed automatically.
     *
     * @param life_time the new t component life
     * @return edit return object, evaluating op. success
     */
    public final EditReturn setTComponentLife(final double life_time) {

        // A working copy, so that the non-positive case can be normalized to -1 below.
        double life_time_final = life_time;

        DataChangeUndo undo;

        // Equality is tested against the raw argument, before any normalization.
        if (max_life_time == life_time_final) {
            return (new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null));
        } else if (life_time_final <= 0.0) {
            //life time <= 0 means no max life time
            life_time_final = -1.00;
        } else if (life_time_final <= 24) { //value not plausible
            // Values in (0, 24] are rejected. A value of 0 or below means no life limit and is
            // stored as -1; for example, -5 becomes -1.
            return (new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Error: Limitation of component life time must be > 24 h. Value not changed.", null));
        }
        // Make Undo Object
        undo = new DataChangeUndo(this);
        // Change value and recalculate
        max_life_time = life_time_final;
        // The undo snapshot was taken before the assignment, so it holds the previous value.
        // resetP then invalidates every cached result that depends on it.
        setChanged();
        // Calculate new values and set damaged
        resetP();

        return (new EditReturn(EditReturn.Editcodes.CHANGED, "", undo));
    }

    /**
     * Gets the time after which a component must be changed automatically.
     *
     * @return the t component life
     */
    public final double getTComponentLife() {
        return (max_life_time);
    }

    /**
     * Sets the function test interval (test interval) of the component. Only used for repairable components.
     *
     * @param t_check the new t_check
     * @return edit return object, evaluating op. success
     */
    public final EditReturn setTcheck(final double t_check) {
        DataChangeUndo undo;
        // A zero or negative interval is rejected. The offset is not rechecked here, so it may end
        // up >= t_check; for repairable components evaluateTransientSteps then resets it to 0.
        if (this.t_check == t_check) {
            return (new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null));
        } else if (t_check <= 0) {
            return (new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Error: Test interval must be > 0 h. Value not changed.", null));
        }
        // Make Undo Object
        undo = new DataChangeUndo(this);
        // Change value and recalculate
        this.t_check = t_check;
        setChanged();
        resetP();

        return (new EditReturn(EditReturn.Editcodes.CHANGED, "", undo));
    }

    /**
     * Gets the test interval (test interval) of the component. Only used for repairable components.
     *
     * @return the t_check
     */
    public final double getTcheck() {
        return (t_check);
    }

    /**
     * Sets the mean repair time of the component. Only used for repairable components.
     *
     * @param t_rep the new mean repair time
     * @return edit return object, evaluating op. success
     */
    public final EditReturn setTrepair(final double t_rep) {
        DataChangeUndo undo;
        // The range check comes first, so a negative value is always rejected. Values below 1e-3 h
        // are treated as negligible in the unavailability formulas.
        if (t_rep < 0) {
            return (new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Error: Repair time must be >= 0 h. Value not changed.", null));
        } else if (this.t_rep == t_rep) {
            return (new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null));
        }

        // Make Undo Object
        undo = new DataChangeUndo(this);
        // Change value and recalculate
        this.t_rep = t_rep;
        setChanged();
        resetP();

        return (new EditReturn(EditReturn.Editcodes.CHANGED, "", undo));
    }


    /**
     * Gets the mean repair time of the component. Only used for repairable components.
     *
     * @return t_rep the mean repair time
     */
    public final double getTrepair() {
        return (t_rep);
    }

    /**
     * Sets the function test offset interval (t_0) of the component. Only used for repairable components.
     *
     * @param t the new t offset
     * @return edit return object, evaluating op. success
     */
    public final EditReturn setCheckT0(final double t) {
        DataChangeUndo undo;
        // The offset must satisfy 0 <= t < t_check, checked against the current t_check. For
        // example, with t_check 8760 any offset just below 8760 is accepted.
        if (t < 0) {
            return (new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Error: Offset time must be >= 0 h. Value not changed.", null));
        } else if (t >= t_check) {
            return (new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Error: Offset time must be less than test period. Value not changed.", null));
        } else if (this.t_check_offset == t) {
            return (new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null));
        }
        // Make Undo Object
        undo = new DataChangeUndo(this);
        // Change value and recalculate
        this.t_check_offset = t;
        setChanged();
        resetP();

        return (new EditReturn(EditReturn.Editcodes.CHANGED, "", undo));
    }

    /**
     * Gets the function test offset interval (t_0) of the component. Only used for repairable components.
     *
     * @return the t offset
     */
    public final double getCheckT0() {
        return (t_check_offset);
    }

    /**
     * Sets the component to repairable or not. Depending on this state, part of the properties might get activated or
     * not.
     *
     * @param repairable the new repairable
     * @return edit return object, evaluating op. success
     */
    public final EditReturn setRepairable(final boolean repairable) {

        DataChangeUndo undo;
        // Toggling this flag changes which maintenance mode evaluateTransientSteps selects.
        if (this.repairable == repairable) {
            return (new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null));
        }
        // Make Undo Object
        undo = new DataChangeUndo(this);
        // Change value and recalculate
        this.repairable = repairable;
        setChanged();
        resetP();

        return (new EditReturn(EditReturn.Editcodes.CHANGED, "", undo));
    }

    /**
     * Is the component repairable?
     *
     * @return the boolean
     */
    public final boolean isRepairable() {
        return (repairable);
    }

    /**
     * Adds a new failure mode to the component, optionally at the given index.
     *
     * @param fM    the failure mode
     * @param index the index
     * @return success?
     */
    public final EditReturn addFailureMode(final CFailureMode fM, final int index) {
        if (fM == null) {
            return (new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "", null));
        }
        // Ownership and a unique name are set before insertion, so the new mode is not compared
        // against itself unless it is already in the list.
        fM.setOwningModel(this);
        fM.name = getUniqueFMName(fM.name);
        StructureChangeUndo undo = new StructureChangeUndo(this);
        // Any index outside 0..size-1, including the -1 passed by the single-argument overload,
        // appends at the end.
        if ((index >= 0) && (index < failureModes.size())) {
            failureModes.add(index, fM);
        } else
            failureModes.add(fM);
        setChanged();
        resetP();
        return (new EditReturn(EditReturn.Editcodes.CHANGED, "", undo));
    }

    /**
     * Adds the given failure mode to the components failure mode list.
     *
     * @param fM the failure mode
     * @return success?
     */
    public final EditReturn addFailureMode(final CFailureMode fM) {
        return (addFailureMode(fM, -1));
    }

    /**
     * Removes given failure mode from the list, but does not delete it.
     *
     * @param fM the failure mode
     * @return success?
     */
    public final EditReturn removeFailureMode(final CFailureMode fM) {

        // Only the list entry is removed; the mode's owning model reference is left as it is.
        if (failureModes.contains(fM)) {
            // Make Undo Object
            StructureChangeUndo undo = new StructureChangeUndo(this);

            failureModes.remove(fM);
            setChanged();
            resetP();
            return (new EditReturn(EditReturn.Editcodes.CHANGED, "", undo));
        }
        return (new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "Weibull event not found in list.", null));
    }

    /**
     * Gets the failure mode with the given name. If no failure mode object exists, null is returned.
     *
     * @param ename the ename
     * @return the failure mode / null if not found
     */
    public final CFailureMode getFailureMode(final String ename) {
        CFailureMode curE;
        Iterator ife = failureModes.iterator();
        while (ife.hasNext()) {
            curE = (CFailureMode) ife.next();

            // Returns the first match. Only addFailureMode enforces unique names; loaded modes are
            // not renamed.
            if (curE.getName().equals(ename)) {
                return curE;
            }
        }
        return null; // no success
    }

    /**
     * Gets the {@code index} Failure Mode Object.
     *
     * @param index the index
     * @return the failure mode / null if index out of range
     */
    public final CFailureMode getFailureMode(final int index) {
        if ((index >= 0) && (index < failureModes.size()))
            return (CFailureMode) failureModes.get(index);
        return null;
    }

    /**
     * Gets the number of failure modes in the component.
     *
     * @return the n failure modes
     */
    public final int getNFailureModes() {
        if (failureModes == null) {
            return 0;
        } else {
            return failureModes.size();
        }
    }

    /**
     * Gets the unique failure mode {@code name}, using the given suggestion (if any).
     *
     * @param suggestion the suggestion
     * @return the unique fm name
     */
    public final String getUniqueFMName(final String suggestion) {
        if (isUniqueFMName(suggestion)) {
            return suggestion;
        }
        // not unique
        String rt = suggestion + '_';
        int index = 1;
        while (!(isUniqueFMName(rt + Integer.toString(index)))) {
            index++;
        }
        return rt + Integer.toString(index);
    }

    /**
     * Is the given name unique compared to the names of all failure modes of the component?
     *
     * @param checkName Name to be checked.
     * @return Unique?
     */
    public final boolean isUniqueFMName(final String checkName) {

        for (Object failureModeObject : failureModes) {

            CFailureMode fm = ((CFailureMode) failureModeObject);

            if (fm.getName().equals(checkName)) {
                return false;
            }
        }
        //not found -> unique!
        return true;
    }

    /**
     * Resets all data that needs to be (re-)calculated.
     *
     * @return changed?
     */
    @Override
    public final boolean resetP() {
        // Local caches are cleared only when the base class reports a change. h, U, Umax and R_T
        // are not cleared here; the next evaluateTransientSteps overwrites them.
        if (super.resetP()) {
            mttf_nat = -1;
            mttf_nat_d = -1;
            mttf_pm_d = -1;
            tb10 = -1;
            tb10d = -1;
            Phi_int = -1;
            return true;
        }
        return false;
    }

    // Implementation of methods defined in CSystemModel -------------------------------------------------------------------------

    /**
     * Gets 2000 data points describing the component's lifecycle.
     * <br>
     * data arrangement:
     * <pre>
     *     Index Name    explanation
     *     0=>    T         time T
     *     1=>    h         hazard rate h
     *     2=>    h_d       danger hazard rate h_d
     *     3=>    R         reliability R
     *     4=>    f         failure density f
     *     5=>    phi_d     danger failure density phi_d
     *     6=>    F         unreliability F
     *     7=>    phi_d,int  integrated danger failure density phi_d,int
     *     8=>    MTTF(T)   MTTF up to T
     *     9=>    MTTF_d(T) danger MTTF(T)
     *     10=>   lambda_eff(T)   average effective hazard rate up to T
     *     11=>   lambda_eff,d(T) average effective danger hazard rate up to T
     * </pre>
     * Each value type is a row, the columns are the data points:
     * <pre> array[type][point]</pre>
     *
     * @param tstart early-start point
     * @param tend late-end point
     * @return requested chart values, null if the component values are not valid
     */
    public final double[][] calcNaturalChartValues(final double tstart, final double tend) {

        // The chart uses quantile_times and tail_limit from the last evaluateTransientSteps run,
        // so it is only built while the values are valid.
        if (!isValuesValid()) {
            return null;
        }

        double data[][] = new double[Cidx.values().length][2000];
        double rmin;

        // setup integration functions
        SurvivalIntegrand Rfunct = new SurvivalIntegrand(this);
        FailureDensityIntegrand phi_dfunct = new FailureDensityIntegrand(this);

        // calculate minimum chart data value
        rmin = 0;
        // The lower bound is at least 1 h. If that reaches the tail limit, it is pulled back to
        // half of the tail limit.
        if (tstart > 0) {
            rmin = tstart;
        } else {
            rmin = 1;
        }
        if (rmin >= tail_limit) {
            rmin = 0.5 * tail_limit;
        }
        // calculate maximum.
        double rmax = tend;
        // tend is ignored when it is not above tstart or lies beyond tail_limit, and the range
        // never exceeds 1e6 h. For example, tstart 0, tend 0 and tail_limit 5e4 give 1..5e4 with a
        // step of 49999/1999 ≈ 25.01 h.
        if (rmax <= tstart || rmax >= tail_limit) {
            rmax = tail_limit;
        }
        if (rmax > 1e6) {
            rmax = 1e6;
        }

        // fill data
        double T = -1;
        double t = rmin;
        // quantile_times[0] is always 0, so index 1 is the first boundary that can lie ahead of
        // the chart.
        int quantileIndex = 1;
        double quantileTime = quantile_times[1];
        double step = (rmax - rmin) / (1 * 2000 - 1);
        double lastt = 0;
        // sum_dR and the Phi_d row are running integrals from 0; each point adds only the interval
        // since the previous point, the first point covering 0..rmin.
        double sum_dR = 0;
        for (int k = 0; k < 2000; k++) {
            T = t;
            // data in current row
            data[ciT][k] = T; // x axis values
            double hSum = 0;
            for (Object curobject : failureModes) {
                hSum += ((CFailureMode) curobject).geth(T);
            }
            data[cih][k] = hSum; // total hazard rate
            data[cih_d][k] = nonRepairableHazardAt(T); // danger hazard rate
            data[ciR][k] = reliabilityAt(T); // reliability
            data[cif][k] = data[cih][k] * data[ciR][k]; // natural failure density
            data[ciF][k] = -Math.expm1(-integratedHazardAt(T)); // integrated hazard rate (= unreliability)
            // natural danger frequency (assume 0 in 0)
            if (k == 0) {
                // At the first point the reliability is taken as 1 and the integrated danger
                // density as 0.
                data[ciphi_d][k] = data[cih_d][k];
                data[ciPhi_d][k] = 0;
            } else {
                data[ciphi_d][k] = data[cih_d][k] * data[ciR][k];
                data[ciPhi_d][k] = data[ciPhi_d][k - 1];
            }
            // integrate up to the quantile times passed since the last point
            while (quantileTime < T) {
                // Whole segments up to each quantile time that has been passed are integrated with
                // the full rule, so no single quadrature spans a quantile boundary.
                data[ciPhi_d][k] += CGauss_Quadrature.integrate(phi_dfunct, lastt, quantileTime);
                sum_dR += CGauss_Quadrature.integrate(Rfunct, lastt, quantileTime);
                lastt = quantileTime;
                quantileIndex++;
                if (quantileIndex >= quantile_times.length) {
                    // After the last quantile, tail_limit is the only boundary left.
                    quantileTime = tail_limit;
                    break; // exit while-Loop if end
                }
                quantileTime = quantile_times[quantileIndex];
            }
            // The remainder, from the last boundary up to T, uses the partial rule.
            data[ciPhi_d][k] += CGauss_Quadrature.integratePartial(phi_dfunct, lastt, T);
            sum_dR += CGauss_Quadrature.integratePartial(Rfunct, lastt, T);
            // T is reused here. It now holds sum_dR + T·R(T), which divided by F(T) gives the
            // stored MTTF(T).
            T = sum_dR + T * data[ciR][k]; // now T = MTTF(T) * F(T)
            // Near the start F(T) is 0 and the quotient is NaN or infinite. Such values, and
            // anything above 1e10, are stored as MTTF 1e10 with rate 1e-10.
            if (Double.valueOf(T/data[ciF][k]).isNaN() || T/data[ciF][k] > 1e10){
                data[ciMTTF_T][k] = 1e10;
                data[cilambda_eff_T][k] = 1e-10;
            } else{
                data[ciMTTF_T][k] =  T/data[ciF][k]; // avg MTTF(T)
                data[cilambda_eff_T][k] = 1 / data[ciMTTF_T][k];
            }
            // MTTF_d(T) scales MTTF(T) by F(T)/Phi_d(T). Phi_d is 0 at the first point, so that
            // point always falls into the 1e10 cap.
            T = data[ciMTTF_T][k] * data[ciF][k] / data[ciPhi_d][k];
            if (Double.valueOf(T).isNaN() || T > 1e10){
                data[ciMTTF_d_T][k] = 1e10; // MTTF_d(T)
                data[cilambda_eff_d_T][k] = 1e-10;
            } else {
                data[ciMTTF_d_T][k] = T; // MTTF_d(T)
                data[cilambda_eff_d_T][k] = 1 / data[ciMTTF_d_T][k];
            }
            // prepare for next loop
            lastt = t;
            // lastt now holds this point's time, so the next point integrates only from here.
            t += step;
        }
        return data;
    }

    /**
     * Checks whether components data already have been calculated during a previous evaluation - and
     * if so, returns HashSet(). Else, it calls the "evaluateTransientSteps()" method and then returns empty HashSet, if this was
     * successful, otherwise null.
     *
     * @param progressMonitor the progress monitor
     * @return empty HashSet, null on error
     */
    @Override
    public final HashSet initSteadyStateEvaluation(ProgressMonitor progressMonitor) {

        // A component depends on no other models, so the returned set is always empty; null
        // signals a failed evaluation.
        if (isValuesValid()) {
            return new HashSet();
        }
        if (evaluateTransientSteps(progressMonitor)) {
            return new HashSet();
        } else {
            return null;
        }
    }

    /**
     * Sets the steady state results from the locally evaluated component data.
     *
     * @param progressMonitor the progress monitor
     * @return true
     */
    @Override
    public final boolean calcSteadyState(ProgressMonitor progressMonitor) {
        // Relies on h, U, Umax and R_T set by evaluateTransientSteps during
        // initSteadyStateEvaluation; nothing is recalculated here.
        setSteadyStateResultHQF(h, U, Umax, 1 - R_T);
        setValuesValid();
        return true;
    }

    /**
     * Checks whether components data already have been calculated during a previous evaluation - and
     * if so, returns HashSet(). Else, it calls the "evaluateTransientSteps()" method and puts empty HashSet on output.
     *
     * @param progressMonitor the progress monitor
     * @return empty HashSet, null on error
     */
    @Override
    public final HashSet initTransientEvaluation(final ProgressMonitor progressMonitor) {
        if (isValuesValid()) {
            return new HashSet();
        }
        // calculate steps and leave if error
        if (!evaluateTransientSteps(progressMonitor)) {
            return null;
        }
        // check whether maintenance time frame is too low compared to calculation steps
        if (repairable) {
            // With fewer than 10 steps per test interval the periodic unavailability is not
            // resolved. For example, dt 100 h and t_check 500 h give a constant mean U.
            if (t_check < dt * 10) {// regard as constant unavailability
                transientU = false;
                // log note
                TextOutput.addText("Note: In " + name +
                        ": T_test less than 10 times the iteration interval. Handled as constant unavailability.", TextCategories.Info);
            } else {
                transientU = true;
            }
        } else { // not repairable
            // Non-repairable components are always evaluated transiently.
            transientU = true;
        }
        // everything ok
        return new HashSet();
    }

    /**
     * Calculates the transient results for the given time step, unless already done.
     *
     * @param progressMonitor the progress monitor
     * @param step the time step
     * @return Operation OK?
     */
    @Override
    public final boolean calcTransientStep(ProgressMonitor progressMonitor, final int step) {

        if (isValuesValid()) {
            return true;
        }
        // Phi_int is accumulated step by step, so a repeated call for the same step must not
        // integrate again.
        if (lastStep == step) {
            return true;
        }
        lastStep = step;
        double A, d, y;
        double h_d;
        // Time of this step in hours; step 0 is t = 0.
        double t = (double) step * dt;

        switch (maintenanceType) {

            case None: { // No preventive maintenance
                // Step 0 evaluates the density and hazard at dt instead of at 0.
                if (step == 0) {
                    // intermediate marginal failure propability
                    d = unconditionalFailureDensityAt(dt);
                    // no parameter in 0
                    h_d = nonRepairableHazardAt(dt);
                    // initialize first time step
                    Phi_int = 0;
                    setTransientStepResultWHQFf(step, d, h_d, Phi_int, Phi_int, d);
                    // Negative results are rejected only after they have been stored.
                    if (d < 0 || h_d < 0) {
                        return false;
                    }
                } else {
                    // calculate intermediate marginal failure propability
                    d = unconditionalFailureDensityAt(t);
                    // danger hazard rate
                    h_d = nonRepairableHazardAt(t);
                    // advance integral values
                    Phi_int += d * dt;
                    setTransientStepResultWHQFf(step, d, h_d, Phi_int, Phi_int, d);
                    // A cumulative probability above 1 means the rectangle sum Phi_int += d·dt has
                    // overshot, and the step fails.
                    if (d < 0 || h_d < 0 || Phi_int > 1) {
                        return false;
                    }
                }
            }
            break;

            case Preventive_only: { // only preventive maintenance due to max life time
                    if (step == 0) {
                        // intermediate marginal failure propability
                        d = unconditionalFailureDensityAt(dt);
                        // no parameter in 0
                        h_d = nonRepairableHazardAt(dt);
                        // initialize first time step
                        Phi_int = 0;
                        // start value for R_0
                        R_0 = 1;
                        // R_0 is the probability of surviving all completed change cycles; it is 1
                        // before the first change.
                        setTransientStepResultWHQFf(step, d, h_d, Phi_int, Phi_int, d);
                        if (d < 0 || h_d < 0) {
                            return false;
                        }
                    } else {
                        // modulo t_pm what gives the current relative time
                        // interval since last preventive maintenance
                        double tRel = t % max_life_time;
                        // new cycle started?
                        if (tRel < dt) {
                            // advance intermediate marginal failure propability
                            d = unconditionalFailureDensityAt(dt);
                            // This step falls within the first dt of a new cycle, so the component
                            // is evaluated as new. For example, max_life_time 1000 and dt 100 make
                            // steps 10, 20, ... cycle starts.
                            h_d = nonRepairableHazardAt(dt);
                            // advance R_0
                            R_0 = R_0 * nonRepairableSurvivalAt(max_life_time);
                            // definitive failure propability
                            double Phi_d = d * R_0;
                            // advance mean damage propability
                            Phi_int += Phi_d * dt;
                            // R_0 now includes survival over one more full cycle, and the
                            // unreliability of the fresh component is reported as 0.
                            setTransientStepResultWHQFf(step, d, h_d, 0, Phi_int, Phi_d);
                            if (d < 0 || h_d < 0 || Phi_int > 1) {
                                return false;
                            }
                        } else {
                            // intermediate marginal failure propability
                            d = unconditionalFailureDensityAt(tRel);
                            h_d = nonRepairableHazardAt(tRel);
                            // definitive failure propability
                            double Phi_d = d * R_0;
                            // advance mean damage propability
                            Phi_int += Phi_d * dt;
                            // estimate from the corresponding step of the first cycle
                            int ti = (int) Math.floor(step % (max_life_time / dt));
                            // ti is the matching step within the first cycle. For example,
                            // max_life_time 1000, dt 100 and step 13 give ti 3; with max_life_time
                            // 1050 it is floor(13 % 10.5) = 2.
                            double Fc;
                            // step <= ti holds only in the first cycle; later cycles reuse the
                            // stored value of the matching first-cycle step.
                            if (step <= ti) {
                                Fc = Phi_int;
                            } else {
                                Fc = this.getF_t(ti);
                            }
                            setTransientStepResultWHQFf(step, d, h_d, Fc, Phi_int, Phi_d);
                            if (d < 0 || h_d < 0 || Phi_int > 1) {
                                return false;
                            }
                        }
                    }
            }
            break;

            case Repairable_only: { // maintenance by function test interval
                // Here Phi_int is the closed form 1 - exp(-h·t), and d is its finite difference
                // over the last step.
                double lastPhi = (step == 0) ? 0 : Phi_int;
                Phi_int = -Math.expm1(-h * (t));
                d = (Phi_int - lastPhi) / dt;
                if (transientU) {
                    // calculate transient unavailability
                    A = (t - t_check_offset) % t_check;
                    // Java's % keeps the sign of t - t_check_offset, so before the first test A is
                    // negative and the time since start is used. For example, with t0 200 and
                    // t_check 1000, t 150 gives 150 and t 1300 gives 100.
                    if (A < 0) {
                        A = t;
                    }
                    double arg = -h * (A);
                    double density = h * Math.exp(arg);

                    // Below 1e-3 h the repair time is neglected, as in the steady-state branches.
                    if (t_rep >= 0.001) {
                        // With y = h·t_rep the unavailability is (1 - exp(-h·A/(y+1)) + y)/(y+1);
                        // for t_rep 0 it reduces to the else branch.
                        y = h * t_rep;
                        // note: T_rep is in hours; hazard is per hour
                        y = (-Math.expm1(arg / (y + 1)) + y) / (y + 1);
                    } else {
                        y = -Math.expm1(arg);
                    }

                    setTransientStepResultWHQFf(step, density, h, y, Phi_int, d);
                } else {// use constant mean unavailability
                    // Constant mode reuses the steady-state F, h and U for every step.
                    setTransientStepResultWHQFf(step, F, h, U, Phi_int, d);
                }
            }
            break;

            case Preventive_Repairable: { // maintenance by function test interval and PM
                double lastPhi = (step == 0) ? 0 : Phi_int;
                Phi_int = -Math.expm1(-h * (t));
                d = (Phi_int - lastPhi) / dt;
                if (transientU) {
                    // modulo t_pm what gives the current relative time
                    // interval since last preventive maintenance
                    A = t % max_life_time;
                    // calculate transient unavailability
                    y = (t - t_check_offset) % t_check;
                    if (y < 0) {
                        y = t;
                    }
                    // the lowest value is significant
                    y = Math.min(y, A);
                    // Both a test and a preventive change renew the component, so the shorter of
                    // the two elapsed times is used. For example, 300 h since the test and 100 h
                    // since the change give 100.
                    double arg = -h * (y);
                    double density = h * Math.exp(arg);
                    if (t_rep >= 0.001) {
                        y = h * t_rep;
                        // Note: T_rep is in hours; hazard is per hour
                        y = (-Math.expm1(arg / (y + 1)) + y) / (y + 1);
                    } else {
                        y = -Math.expm1(arg);
                    }

                    setTransientStepResultWHQFf(step, density, h, y, Phi_int, d);
                } else {// use constant mean unavailability
                    setTransientStepResultWHQFf(step, F, h, U, Phi_int, d);
                }
            }
            break;

            default: {
                return false; // ERROR
            }
        }
        // are we at end?
        if (step == (nSteps - 1)) {
            // Values are marked valid only after the last step; later calls then return
            // immediately.
            setValuesValid(); // data valid now
        }
        return true;

    }

    /**
     * Gets the natural MTTF of the component.
     *
     * @return the natural MTTF
     */
    public final double getMTTF_natural() {
        return (mttf_nat);
    }

    /**
     * Gets the natural danger MTTF of the component.
     *
     * @return the natural danger MTTF
     */
    public final double getMTTF_natural_d() {
        return (mttf_nat_d);
    }

    /**
     * Gets the danger MTTF of the component within its actual life time.
     *
     * @return the danger MTTF regarding preventive maintenance
     */
    public final double getMTTF_preventive_d() {
        return (mttf_pm_d);
    }

    /**
     * Gets the T(10%)_b value of the component.
     *
     * @return the tb10 value
     */
    public final double getTb10() {
        return tb10;
    }

    /**
     * Gets the danger T(10%)_b value of the component.
     *
     * @return the tb10d value
     */
    public final double getTb10d() {
        return tb10d;
    }

    /**
     * Returns the natural reliability at time {@code t}.
     * @param t Time t
     * @return R(t)
     */
    final double reliabilityAt(final double t) { // Pure reliability without regarding maintenance
        // Includes every failure mode, safe or not.
        return (Math.exp(-integratedHazardAt(t)));
    }

    /**
     * Returns the non_repairable part of the natural reliability at time {@code t}.
     * @param t Time t
     * @return R(t)
     */
    private double nonRepairableSurvivalAt(final double t) {
        return (Math.exp(-integratedNonRepairableHazardAt(t)));
    }

    /**
     * Returns the non_repairable part of the natural hazard rate at time {@code t}.
     * @param t Time t
     * @return h(t)
     */
    private double nonRepairableHazardAt(final double t) {
        double y=0;
        for (Object curobject : failureModes) {
            CFailureMode curE = (CFailureMode) curobject;
            // Modes flagged safe are excluded from all non-repairable sums.
            if(!curE.safe) {
                y += curE.geth(t);
            }
        }
        return y;
    }

    /**
     * Returns the natural integrated hazard rate at time {@code t}.
     * @param t Time t
     * @return integratedHazardAt(t)
     */
    private double integratedHazardAt(final double t) {
        double y = 0;
        for (Object curobject : failureModes) {
            CFailureMode curE = (CFailureMode) curobject;
            y += curE.getIntH(t);
        }
        return y;
    }

    /**
     * Returns the integrated non_repairable part of the natural integrated hazard rate at time {@code t}.
     * @param t Time t
     * @return intR(t)
     */
    private double integratedNonRepairableHazardAt(final double t) {
        double y = 0;
        for (Object curobject : failureModes) {
            CFailureMode curE = (CFailureMode) curobject;
            if(!curE.safe) {
                y += curE.getIntH(t);
            }
        }
        return y;
    }

    /**
     * Returns the total natural failure(1->0) probability at time {@code t}.
     *
     * @param t Time t.
     * @return f(t)
     */
    final double failureDensityAt(final double t) {
        double y = 0;
        for (Object curobject : failureModes) {
            CFailureMode curFM = (CFailureMode) curobject;
            y += curFM.geth(t);
        }
        // The total hazard of all modes times the total reliability.
        return (y * reliabilityAt(t));
    }

    /**
     * Returns the non_repairable failure density, regarding the non_repairable failure modes only.
     * @param t Time t.
     * @return h_d(t) * R_d(t)
     */
    private double unconditionalFailureDensityAt(final double t) {
        // Unlike nonRepairableDensityAt, this multiplies by the survival of the non-safe modes
        // only.
        double h = nonRepairableHazardAt(t);
        double R = Math.exp(-integratedNonRepairableHazardAt(t));
        return(h*R);
    }


    /**
     * Returns the danger failure (1->0) probability at time {@code t}. Only danger failure modes counted...
     *
     * @param t Time t.
     * @return f(t)
     */
    final double nonRepairableDensityAt(final double t) {
        double y = 0;
        for (Object curobject : failureModes) {
            CFailureMode curFM = (CFailureMode) curobject;
            if(!curFM.safe)
                y += curFM.geth(t);
        }
        // The danger hazard times the reliability of all modes, safe ones included.
        return (y * reliabilityAt(t));
    }


    /**
     * Damped, rational step Newton method to solve for the dangerous failure quantiles.
     * @param iFun the cumulative function
     * @param y the target value
     * @param tol the tolerance
     * @param t_init the initial guess
     * @return the solution, NaN if none was found
     */
    private static double dampedNewtonSolve(CumulativeFailureFunction iFun, final double y, final double tol, final double t_init) {
        double h, x, y0=0, bh;

        // bh is the damping factor in (0, 1]. It is halved on each rejected step and doubled after
        // an accepted one.
        bh = 0.5;
        // h is the relative perturbation for the secant slope. It halves after every probe and is
        // never restored, so each outer iteration probes closer to x.
        h = 0.1;
        // t_init must be positive: the probe x + h·x cannot move from 0, and steps to t <= 0 are
        // rejected.
        x = t_init;
        y0 = (iFun).evaluate(x);
        if (!Double.isFinite(y0)){
            return Double.NaN;
        }
        double ydif = Math.abs(y - y0);
        double ydif_raw;
        double x_raw;
        double y0_raw;
        while (ydif>tol) {
            do {
                // Once the perturbation drops below the smallest normal double, no finite probe is
                // left and the search returns NaN.
                if (h<Double.MIN_NORMAL) { // below 2^-1022
                    return Double.NaN; // cannot find
                }
                x_raw = x + h*x;
                y0_raw = iFun.evaluate(x_raw);
                h=h*0.5;
            } while (!Double.isFinite(y0_raw));
            double m = (y0_raw - y0) / (x_raw - x);
            // For a flat slope, the probe point is halved while the function value is below 0.5
            // and doubled otherwise, until the slope exceeds 1e-20.
            while (Math.abs(m) < 1e-20) {
                if (y0_raw < 0.5) {
                    x_raw = x_raw * 0.5;
                } else {
                    x_raw = x_raw * 2.0;
                }
                y0_raw = iFun.evaluate(x_raw);
                if (!Double.isFinite(y0_raw)) {
                    return Double.NaN;
                }
                m = (y0_raw - y0) / (x_raw - x);
            }
            while (true) {
                x_raw = x+bh*(y-y0)/m;              // damped step
                y0_raw = iFun.evaluate(x_raw);         // evaluate
                // A step is rejected if it increases the residual, reaches t <= 0 or yields a
                // non-finite value.
                if ((Math.abs(y-y0_raw)>ydif) || (x_raw <= 0) || Double.isNaN(x_raw) || Double.isInfinite(x_raw) || Double.isNaN(y0_raw)) {
                    bh= bh * 0.5;
                } else {
                    x=x_raw;
                    y0=y0_raw;
                    ydif=Math.abs(y-y0);
                    bh= bh * 2;
                    // Damping is capped at 1, i.e. a full Newton step.
                    if (bh > 1){
                        bh=1;
                    }
                    break;
                }
            }
        }
        return x;
    }

    /**
     * Function to find bracketing values for the root finding
     * @param Rfunc the reliability function
     * @param y the target value
     * @param monotoneIncrease unused
     * @return the bracketing times
     */
    private static double[] findBracket(ReliabilityFunction Rfunc, final double y, final boolean monotoneIncrease){
        final int FIND_BRACKET_INCREASE = 1;
        final int FIND_BRACKET_DECREASE = 0;
        double[] bracket = {0,1};
        double fy, t1, t2, t;

        // The search starts at t = 1 h and moves by factors of 10.
        t = 1;
        int direction = FIND_BRACKET_INCREASE;

        // If R(1) is still above y, the crossing lies later and t is multiplied by 10; otherwise t
        // is divided by 10. For example, y 0.9 with R(100) 0.95 and R(1000) 0.85 gives the bracket
        // [100, 1000].
        if (Rfunc.evaluate(t) > y){
            direction = FIND_BRACKET_DECREASE;
        }
        // The loop ends only when a crossing is found, so R must actually pass y in the searched
        // direction.
        while(true) {
            if (direction == FIND_BRACKET_DECREASE) {
                t1 = 10 * t;
                fy = Rfunc.evaluate(t1);
                if (fy < y) {
                    bracket[0] = t;
                    bracket[1] = t1;
                    break;
                } else {
                    t = t1;
                }
            } else if(direction == FIND_BRACKET_INCREASE){
                t2 = 0.1 * t;
                fy = Rfunc.evaluate(t2);
                if (fy > y) {
                    bracket[0] = t2;
                    bracket[1] = t;
                    break;
                } else{
                    t = t2;
                }
            }
        }
        return bracket;
    }

    /**
     * Standard root finding using the bisection method.
     * @param Rfunc the reliability function
     * @param y the target value
     * @param tol the tolerance
     * @param xa lower bracket
     * @param xb upper bracket
     * @return the root, NaN if the bracket is invalid
     */
    private static double bisectRoot(ReliabilityFunction Rfunc, final double y, final double tol, double xa, double xb){
        double ya, yb, t, yt;
        ya = Rfunc.evaluate(xa)-y;
        // An exact hit at either end is returned at once.
        if (ya == 0){
            return xa;
        }
        yb = Rfunc.evaluate(xb)-y;
        if (yb == 0){
            return xb;
        }
        // Both ends on the same side means there is no crossing in the bracket, and NaN is
        // returned.
        if(Math.signum(ya) == Math.signum(yb)){
            return Double.NaN;
        }
        t = 0.5*(xa+xb);
        yt = Rfunc.evaluate(t)-y;
        // The tolerance applies to R(t) - y, not to the width of the interval.
        while (Math.abs(yt)>tol) {
            if(Math.signum(yt) == Math.signum(ya)) {
                xa = t;
                ya = yt;
            } else{
                // yb is not updated, since only the sign of ya is compared.
                xb= t;
            }
            t = 0.5*(xa + xb);
            yt = Rfunc.evaluate(t)-y;
        }
        return t;
    }


    /**
     * Evaluate steady state parameters, MTTFs and the T(X)-quantiles.
     *
     * @param progressMonitor the progress monitor
     * @return false on error
     */
    private boolean evaluateTransientSteps(ProgressMonitor progressMonitor) {
        double y, m, tmp;

        // functions
        ReliabilityFunction Rfunc = new ReliabilityFunction(this);
        SurvivalFunction Sfunc = new SurvivalFunction(this);

        FailureDensityFunction phifunc = new FailureDensityFunction(this);
        CumulativeFailureFunction iphifunc = new CumulativeFailureFunction(this, phifunc);

        // reset results
        mttf_nat = -1;
        mttf_nat_d = -1;
        mttf_pm_d = -1;
        tb10 = -1;
        tb10d = -1;
        double quantile;
        double x0;
        // calculate quantiles
        // by definition quantile(0) = 0
        quantile_times[0] = 0;
        // Each level is a reliability value, so quantile_times[k] is the time at which R drops to
        // quantile_levels[k]. Index 0, level 1.0, is 0 by definition.
        for (int k = 1; k < quantile_levels.length; k++) {
            quantile = quantile_levels[k];
            // find bracketing times t1, t2
            double[] bracket = findBracket(Rfunc, quantile, false);
            // find zero-crossing
            quantile_times[k] = bisectRoot(Rfunc, quantile, 1e-4, bracket[0], bracket[1]);
        }
        // find time at which the reliability drops to 1e-3
        double[] tailBracket = findBracket(Rfunc, 1e-3, false);
        // tail_limit is where R falls to 1e-3; it bounds all tail integrals.
        tail_limit = bisectRoot(Rfunc, 1e-3, 1e-5, tailBracket[0], tailBracket[1]);

        // calculate tb10
        tb10 = quantile_times[5];
        // Index 5 above is level 0.9, so tb10 is the time at which 10 % have failed.
        progressMonitor.setTaskProgress(.1);

        // calculate mean lifetime (natural behavior)
        mttf_nat = 0;
        // Integration based on quantile values
        for (int k = 0; k < (quantile_levels.length - 1); k++) {
            // Integrating segment by segment between quantile times keeps each quadrature within
            // one band of R.
            mttf_nat += CGauss_Quadrature.integrate(Sfunc, quantile_times[k], quantile_times[k + 1]);
        }
        // Add tail
        mttf_nat += CGauss_Quadrature.integrateTail(Sfunc, quantile_times[quantile_times.length - 1], tail_limit);
        // Same again with danger failures
        progressMonitor.setTaskProgress(.2);
        // y accumulates the non-repairable failure probability from 0 upward.
        y = 0;
        tb10d = -1;

        for (int k = 0; k < (quantile_levels.length - 1); k++) {
            tmp = y;
            y += CGauss_Quadrature.integrate(phifunc, quantile_times[k], quantile_times[k + 1]);
            // Check if T(.1) Has been reached yet.
            if (y > 0.1 && tb10d < 0) {
                // do iterative approach
                x0 = 0.1 - tmp; // delta dangerous failure frequency

                // The solver covers only the remaining 0.1 - tmp inside this segment, starting
                // from its lower end. For example, tmp 0.07 leaves a target of 0.03.
                iphifunc.lowerBound = quantile_times[k]; //lower boundary

                // solve, starting in the middle of the interval
                tb10d = (dampedNewtonSolve(iphifunc, x0, 1e-4, 0.5 * (quantile_times[k] + quantile_times[k + 1])));
            }
        }
        progressMonitor.setTaskProgress(.4);
        // Add tail
        tmp = y; // still saved, compared to next iteration (last step)
        y += CGauss_Quadrature.integrateTail(phifunc, quantile_times[quantile_times.length - 1], tail_limit);

        // If the total danger probability including the tail stays at or below 0.1, tb10d is
        // infinite.
        if (y <= 0.1) { // threshold not reached
            tb10d = Double.POSITIVE_INFINITY;
        } else if(tb10d < 0) { // if not already set above
            x0 = 0.1 - tmp; // delta dangerous frequency
            // The tail may still grow above the threshold, although the quantile intervals did not
            iphifunc.lowerBound = quantile_times[quantile_levels.length - 1]; // lower boundary to last quantil point
            // initial guess (include some of the tail)
            tb10d = (dampedNewtonSolve(iphifunc, x0, 1e-4, 2 * quantile_times[quantile_levels.length - 1]));
        }

        // Divide result by the final danger failure probability including tail.
        if (y > 1e-9) {
            // mttf_nat divided by the total danger probability; for example, 50000 h and 0.25 give
            // 200000 h.
            mttf_nat_d = mttf_nat / y;
        } else {
            mttf_nat_d = Double.POSITIVE_INFINITY;
        }

        // Evaluate values, behavior, corrections
        MaintenanceTypes maintenanceMode;
        // A change interval counts only if it is positive and shorter than the system life time.
        if ((max_life_time > 0) && (max_life_time < getSystemLifeTime())) {
            // Maintenance interval exists
            if (repairable) {
                maintenanceMode = MaintenanceTypes.Preventive_Repairable;
                if (t_check > max_life_time) {
                    // This overwrites the stored t_check and offset, so the adjusted values
                    // persist and are written out by marshalToXml.
                    t_check = max_life_time;
                    t_check_offset = 0;
                    TextOutput.addText("Info: Component " + name + " is repairable, but not checked between changes. Test time set to change interval.", TextCategories.Info);
                }
            } else { // component will be changed preventively
                maintenanceMode = MaintenanceTypes.Preventive_only;
            }
        } else { // no maintenance interval
            if (repairable) {
                maintenanceMode = MaintenanceTypes.Repairable_only;
            } else {
                maintenanceMode = MaintenanceTypes.None;
            }
        }
        // Store maintenance mode for later usage
        maintenanceType = maintenanceMode;

        // get actual life time
        double A0 = -1;
        // A0 is the life time over which the component is integrated: the system life without
        // changes, otherwise the change interval.
        switch (maintenanceMode) {

            case Repairable_only:
                A0 = getSystemLifeTime(); // system maximum lifetime used
                if (mttf_nat > getSystemLifeTime()) {
                    lifeendType = ActualLifeendTypes.System; // completed system lifetime is reached
                } else { // natural component end of life time
                    lifeendType = ActualLifeendTypes.Natural; // end of life time
                }
                // A repairable component cannot report unreliability: a transient evaluation
                // fails, while a steady-state one only warns.
                if (calcValue == CalcValues.F) {
                    if (isTransient()) {
                        TextOutput.addText("Error: Component " + name +
                                " is repairable.The unreliability F(T) is no meaningful value " +
                                "for this kind of maintenance and not calculated, therefore.", TextCategories.Error);
                        return false;
                    } else {
                        TextOutput.addText("Warning: Component " + name +
                                " is repairable.The unreliability F(T) is no meaningful value " +
                                "for this kind of maintenance.", TextCategories.Warning);
                    }
                }
                break;

            case Preventive_Repairable:
                A0 = max_life_time; // max life time used
                if (mttf_nat > max_life_time) {
                    lifeendType = ActualLifeendTypes.Preventive; // maximum lifetime is reached
                } else { // natural component end of life time
                    lifeendType = ActualLifeendTypes.Natural; // end of life time
                    TextOutput.addText("Warning: Component " + name +
                            " shall be changed every " + max_life_time + " hours, but its MTTF is only " + mttf_nat + " hours. It will probably fail before preventive change.", TextCategories.Warning);
                }
                if (calcValue == CalcValues.F) {
                    if (isTransient()) {
                        TextOutput.addText("Error: Component " + name +
                                " is repairable.The unreliability F(T) is no meaningful value " +
                                "for this kind of maintenance and not calculated, therefore.", TextCategories.Error);
                        return false;
                    } else {
                        TextOutput.addText("Warning: Component " + name +
                                " is repairable.The unreliability F(T) is no meaningful value " +
                                "for this kind of maintenance.", TextCategories.Warning);
                    }
                }
                break;

            case Preventive_only:
                A0 = max_life_time; // max life time used
                if (mttf_nat > max_life_time) {
                    lifeendType = ActualLifeendTypes.Preventive; // maximum lifetime is reached
                } else { // natural component end of life time
                    lifeendType = ActualLifeendTypes.Natural; // end of life time
                    TextOutput.addText("Warning: Component " + name +
                            " shall be changed every " + max_life_time + " hours, but its MTTF is only " + mttf_nat + " hours. It will probably fail before preventive change.", TextCategories.Warning);
                }
                break;

            case None:
                A0 = getSystemLifeTime();
                if (mttf_nat > getSystemLifeTime()) {
                    lifeendType = ActualLifeendTypes.System;
                } else { // natural component end of life time
                    lifeendType = ActualLifeendTypes.Natural; // end of life time
                    TextOutput.addText("Warning: Component " + name +
                            " is supposed not to be maintained during system life time, but its MTTF is only " +
                            Math.round(mttf_nat) + " hours. It will probably fail before system life time expires.", TextCategories.Warning);
                }
                break;

            default:
                return false;
        }
        progressMonitor.setTaskProgress(.6);
        // integrate reliability and danger failure density up to the actual life time
        double sumR = 0;
        double sumPhi = 0;
        for (int k = 0; k < (quantile_levels.length - 1); k++) {
            // The first segment that reaches A0 is cut off at A0 and ends the loop.
            if (!(quantile_times[k + 1] < A0)) {
                sumR += CGauss_Quadrature.integrate(Sfunc, quantile_times[k], A0);
                sumPhi += CGauss_Quadrature.integrate(phifunc, quantile_times[k], A0);
                break;
            }
            sumR += CGauss_Quadrature.integrate(Sfunc, quantile_times[k], quantile_times[k + 1]);
            sumPhi += CGauss_Quadrature.integrate(phifunc, quantile_times[k], quantile_times[k + 1]);
        }
        // add tail, if the actual life time lies beyond the quantiles
        if (quantile_times[quantile_times.length - 1] < A0) {
            // Beyond the last quantile, the tail is integrated up to the actual life time, at most up to tail_limit.
            sumR += CGauss_Quadrature.integrateTail(Sfunc, quantile_times[quantile_times.length - 1], Math.min(A0, tail_limit));
            sumPhi += CGauss_Quadrature.integrateTail(phifunc, quantile_times[quantile_times.length - 1], Math.min(A0, tail_limit));
        }
        // calculate MTTF_pm
        if (sumPhi > 1e-15) {
            // MTTF_pm,d = (∫0^A0 R + A0·R(A0)) / Φ_d(A0). A danger probability below 1e-15 is
            // treated as never failing.
            mttf_pm_d = (sumR + A0 * reliabilityAt(A0)) / sumPhi;
        } else {
            mttf_pm_d = Double.POSITIVE_INFINITY;
        }
        progressMonitor.setTaskProgress(.8);

        // get least time from tb10 values and warn if less than life time
        double minTb10 = 1e6;
        // 1e6 serves as the no-value marker; only non-safe Weibull modes defined by Tb10 take
        // part.
        Iterator iBE = failureModes.iterator();
        while (iBE.hasNext()) {
            CFailureMode curBE = (CFailureMode) iBE.next();
            // check class type -> tb10 only in weibull modes
            if ((curBE instanceof CWeibullFailureMode) && !curBE.isSafe()){
                CWeibullFailureMode fW;
                fW = (CWeibullFailureMode) curBE;
                if (fW.isDefinedByTb10()) {
                    if (fW.getTb10() < minTb10) {
                        minTb10 = fW.getTb10();
                    }
                }
            }
        }
        // warn
        if (minTb10 < mttf_nat && minTb10 != 1e6) {
            // The hint appears only if some Tb10 was found and it is below the natural MTTF.
            TextOutput.addText("Attention: Component " + name +
                    " must be replaced latest every " + Double.toString(minTb10) + " h.", TextCategories.Hint);
        }
        progressMonitor.setTaskProgress(.8);

        // check the maintenance values of repairable components
        if (repairable) {
            // These corrections run after the maintenance mode was chosen and before the
            // unavailability formulas below, which expect non-negative t_check and t_rep.
            if ((t_check_offset >= t_check) && (t_check > 0)) {
                // -> set zero
                TextOutput.addText("Warning in component " + name + ": t0 >= T_check. Set t0=0.", TextCategories.Warning);
                t_check_offset = 0;
            }
            if (t_check < 0) {
                TextOutput.addText("Warning in component " + name + ": T_check was negative, set to 0.", TextCategories.Warning);
                t_check = 0;
            }
            if (t_rep < 0) {
                TextOutput.addText("Warning in component " + name + ": T_rep was negative, set to 0.", TextCategories.Warning);
                t_rep = 0;
            }
            // At least one of t_check >= 1e-4 and t_rep >= 1e-3 must hold; otherwise evaluation
            // fails.
            if (t_check < 1e-4 && t_rep < 1e-3) {
                TextOutput.addText("Error in component " + name + ": T_check >= " + Double.toString(1e-4) +
                        " not fulfilled and T_rep >= " + Double.toString(1e-3) + " not fulfilled. At least one of both must be fulfilled.", TextCategories.Error);
                return false;
            }
        }

        // equations and tests here
        switch (maintenanceType) {
            case None:
                // The average hazard is -ln(R_T)/T_sys; for example, R_T 0.9 and 87600 h give
                // about 1.2e-6 per hour. R_T = 0 makes h infinite, and it is then replaced by
                // 1000.
                R_T = nonRepairableSurvivalAt(getSystemLifeTime());
                // average h and Umax must be "calculated"
                h = -Math.log(R_T) / getSystemLifeTime();
                if(!Double.isFinite(h)){
                    h = 1000;
                }
                // Without maintenance, the unavailability equals the unreliability at the end of
                // system life.
                Umax = 1 - R_T;
                U = Umax;
                F = h * (1 - U);
                break;

            case Preventive_only:
                // F_T must be calculated in system lifetime
                double R_i, tmp1;
                R_i = nonRepairableSurvivalAt(max_life_time);
                // Number of completed change cycles. Subtracting 1 h makes an exact multiple count
                // its last cycle in the remainder: 87600 h with a 20000 h interval gives 4 cycles
                // plus 7600 h, and 80000 h gives 3 plus 20000 h.
                y = Math.floor((getSystemLifeTime() - 1) / max_life_time);
                tmp1 = (getSystemLifeTime() - y * max_life_time);
                // if last lifeTime is large enough: calculate the exact, remaining portion in the same way
                if (tmp1 > 1) {
                    // A remainder of 1 h or less is ignored.
                    R_T = Math.pow(R_i, y) * nonRepairableSurvivalAt(tmp1);
                } else {
                    R_T = Math.pow(R_i, y);
                }
                // average h and Umax must be "calculated"
                h = -Math.log(R_T) / getSystemLifeTime();
                if(!Double.isFinite(h)){
                    h = 1000;
                }
                // Umax is the unreliability over one change cycle, reached just before each
                // change.
                Umax = 1 - R_i;
                U = Umax;
                F = h * (1 - U);
                break;

            case Repairable_only:
                // (h, U) = f(t_check, t_rep, lambda, T)  with
                // nonrepairables
                R_T = nonRepairableSurvivalAt(getSystemLifeTime());
                // h:=lambda
                h = 1 / mttf_nat_d;
                // h is the inverse natural danger MTTF here; an infinite result is replaced by
                // 1000.
                if(!Double.isFinite(h)){
                    h = 1000;
                }
                // Calculate averaged U when t_check time constant:
                if (t_check>=1e-4){
                    // check t_rep
                    if (t_rep >= 1e-3){
                        // Mean unavailability U = 1 + (e^-m - 1)/(m - y(e^-m - 1)), with m =
                        // h·t_check and y = h·t_rep.
                        m = h * t_check;
                        y = h * t_rep;
                        // note: T_rep is in hours; hazard is per hour
                        U = Math.expm1(-m);
                        U = U/(m - y * U);
                        U += 1;
                        // max unavailability
                        Umax = 1 + (y/(y+1) - 1)*Math.exp((y/(y+1) - 1)*t_check*h);
                    }else{ // neglect repair time t_rep
                        // With y = 0 this becomes U = 1 - (1 - e^-m)/m; for example, m 0.01 gives
                        // U of about 0.00498, close to m/2.
                        m = h * t_check;
                        U = Math.expm1(-m);
                        U = 1 + U / m;
                        Umax = -Math.expm1(-m);
                    }
                } else { // if t_check below limit, then assume rapid checking
                    // Rapid checking: U = y/(y+1); for example, h 1e-4 per hour and t_rep 10 h
                    // give about 0.000999.
                    y = h * t_rep;
                    // note: T_rep is in hours; hazard is per hour
                    U = y/(y+1);
                    Umax = U;
                }
                // The failure frequency is the hazard rate weighted by availability.
                F = h * (1 - U);
                break;

            case Preventive_Repairable:
                // (h, U) = f(t_check, t_rep, lambda, t_pm, T)  with
                // nonrepairables
                R_i = nonRepairableSurvivalAt(max_life_time);
                // Same cycle count as in Preventive_only; for example, 87600 h with a 20000 h
                // interval gives 4 full cycles plus 7600 h.
                y = Math.floor((getSystemLifeTime() - 1) / max_life_time);
                tmp1 = (getSystemLifeTime() - y * max_life_time);
                // if last lifeTime is large enough: calculate the exact, remaining portion in the same way
                if (tmp1>1){
                    R_T = Math.pow(R_i, y) * nonRepairableSurvivalAt(tmp1);
                }
                else
                {
                       R_T = Math.pow(R_i, y);
                }
                // Add repairable part
                h = 1 / mttf_pm_d;
                // h uses the danger MTTF within the change interval, not the natural one.
                if(!Double.isFinite(h)){
                    h = 1000;
                }

                // Calculate averaged U when t_check time constant:
                if (t_check>=1e-4){
                    // check t_rep
                    if (t_rep >= 1e-3) {
                        m = h * t_check;
                        y = h * t_rep;
                        // Note: T_rep is in hours; hazard is per hour
                        U = Math.expm1(-m);
                        U = U/(m - y * U);
                        U += 1;
                        // max unavailability
                        Umax = 1 + (y / (y + 1) - 1) * Math.exp((y / (y + 1) - 1) * t_check * h);
                    }else{ // neglect repair time t_rep
                        m = h * t_check;
                        U = Math.expm1(-m);
                        U = 1 + U / m;
                        Umax = -Math.expm1(-m);
                    }
                } else { // if t_check below limit, then assume rapid checking
                    y = h * t_rep;
                    // note: T_rep is in hours; hazard is per hour
                    U = y/(y+1);
                    Umax = U;
                }
                F = h*(1-U);
                break;

            default:
                return false;
        }
        // warn, if problematic
        if (Umax >= 0.99999) {
            // Warned when Umax reaches 0.99999. A mean U above 0.5 adds a second warning, output
            // only if not already present.
            TextOutput.addText("Warning in component " + name + ": Component and/or test/repair intervals not suitable for practical use, since the component's maximimum unavailability is very close to 1. Adjust parameters, increase test frequency or use a better component!", TextCategories.Warning);
        }
        if (U > 0.5) {// too high
            TextOutput.addTextIfNew("Warning in component " + name + ": Test/repair intervals " +
                            "not suitable for practical use, since the component's mean unavailability is > 0.5.\n" +
                            "You should adjust parameters, increase test frequency or use a better component!"
                    , TextCategories.Warning);
        }
        return true;
    }


    /**
     * CComponents contain no links to other systems or looping potential.
     * @param motherProposal the model to check
     * @return false
     */
    @Override
    public final boolean hasLinkTo(final CModel motherProposal){
        return false;
    }

    /**
     * CComponents only contain local basic events.
     * @param gbe the generic basic event
     * @return false
     */
    @Override
    public final boolean hasReferenceTo(final CGenericBasicEvent gbe) {
        return false;
    }

    /**
     * No external events are used by components.
     */
    @Override
    public final void updateBEsNameReminders() {
    }

    /**
     * Components contain no GBE references.
     * @return HashSet()
     */
    @Override
    public final HashSet getLocallyUsedGBEs() {
        return new HashSet();
    }

    /**
     * Components contain no GBE references.
     * @param sourceLibrary the library
     * @return HashSet()
     */
    @Override
    public final HashSet getLocallyUsedGBEs(CLibrary sourceLibrary){
        return new HashSet(); }

    /**
     * Components contain no GBE references.
     * @return HashSet()
     */
    public final HashSet getAllUsedGBEs() {
        return new HashSet();
    }

    /**
     *  Components contain no GBE references.
     * @return HashSet()
     */
    @Override
    public final HashSet getImpGBEs(){
        return new HashSet();
    }

    /**
     *  Components contain no BE references.
     * @return HashSet()
     */
    @Override
    public final HashSet getImpBEs() { return new HashSet(); }

    /**
     * Components contain no GBE references - no non-local reference needed.
     * @return empty string
     */
    @Override
    public final String updateGBEreferences() {
        return "";
    }

    /**
     * Components contain no system model reference
     * @return HashSet()
     */
    @Override
    public final HashSet getLocallyLinkedSystemModels(){
        return new HashSet();
    }

    /**
     * Undo of a change of the component data (life time, repairability, test and repair times).
     */
    static class DataChangeUndo implements IUndo {
        private CComponent component;
        private double savedMaxLifeTime;
        private boolean savedRepairable;
        private double savedTCheck;
        private double savedTCheckOffset;
        private double savedTRep;

        DataChangeUndo(CComponent component) {
            this.component = component;
            savedMaxLifeTime = component.max_life_time;
            savedRepairable = component.repairable;
            savedTCheck = component.t_check;
            savedTCheckOffset = component.t_check_offset;
            savedTRep = component.t_rep;
        }

        @Override
        public void undo() {
            component.max_life_time = savedMaxLifeTime;
            component.repairable = savedRepairable;
            component.t_check = savedTCheck;
            component.t_check_offset = savedTCheckOffset;
            component.t_rep = savedTRep;
            component.setChanged();
            component.resetP();
        }
    }

    /**
     * Undo of a change of the failure mode list of the component.
     */
    static class StructureChangeUndo implements IUndo {
        private CComponent component;
        private ArrayList savedFailureModes;

        StructureChangeUndo(CComponent component) {
            this.component = component;
            // A copy, so that later changes of the list do not alter the snapshot.
            savedFailureModes = new ArrayList(component.failureModes);
        }

        @Override
        public void undo() {
            component.failureModes = savedFailureModes;
            component.setChanged();
            component.resetP();
        }
    }

    // Inner classes for calculations

    /**
     * Numerical limited Weibull type survival function based on multiple failure modes.
     */
    class SurvivalFunction extends Function {
        CComponent myComponent;

        SurvivalFunction(CComponent owningComponent){
            myComponent = owningComponent;
        }

        @Override
        public final double evaluate(double t){
            // Includes all failure modes; used for the natural MTTF and for the integral up to A0.
            return Math.exp(-myComponent.integratedHazardAt(t));
        }

    }

    /**
     * Calculates the reliability function.
     */
    class ReliabilityFunction extends Function {
        CComponent myComponent;

        ReliabilityFunction(CComponent component){
            this.myComponent = component;
        }

        @Override
        public final double evaluate(double t){
            // Also includes all failure modes; used for the quantile and tail-limit search.
            return Math.exp(-myComponent.integratedHazardAt(t));
        }

    }

    /**
     * Gives the failure density.
     */
    class FailureDensityFunction extends Function {
        CComponent myComponent;

        FailureDensityFunction(CComponent component){
            this.myComponent = component;
        }

        @Override
        public final double evaluate(double t){
            // Non-safe modes only, using their own survival; integrated for the danger probability
            // and tb10d.
            return myComponent.unconditionalFailureDensityAt(t);
        }

    }

    /**
     * Calculates the non_repairable survival function.
     */
    class SurvivalIntegrand extends Function {
        CComponent myComponent;

        SurvivalIntegrand(CComponent component){
            this.myComponent = component;
        }

        @Override
        public final double evaluate(double t){
            // Non-safe modes only; integrated as sum_dR in the chart.
            return myComponent.nonRepairableSurvivalAt(t);
        }
    }

    /**
     * Gives the failure density of the non_repairable.
     */
    class FailureDensityIntegrand extends Function {
        CComponent myComponent;

        FailureDensityIntegrand(CComponent component){
            this.myComponent = component;
        }

        @Override
        public final double evaluate(double t){
            // The danger hazard times the total reliability; integrated as the chart's Phi_d row.
            return myComponent.nonRepairableDensityAt(t);
        }
    }
}
