package model;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Element;
import org.jdom2.Namespace;

import presenter.ProgressMonitor;

import view.MainWindow;
import view.TextOutput;
import view.TextOutput.TextCategories;

/**
 * Generic basic event of a library with its probability model parameters, undo support for editing, listener notification and the
 * evaluation of mean and time-dependent unavailabilities and occurrence rates.
 */
public final class CGenericBasicEvent implements IProbabilityChangeListener {
  public static final CGenericBasicEvent NULL_EVENT;

  /**
   * The entries are in the same order as ParameterTooltips and the cases of getString, one per
   * parameter.
   */
  public static final String[] ParameterNames = { "Name", "Description", "Usage", "Model", "\u03BB_op", "\u03BB_sb", "D", "WB k", "Lifetime",
      "T_op", "T_rep", "T_chk", "Dt", "t0", "delay", "q_imm", "h_imm", "\u03BC_imm", "\u03B3", "n", "link", "\u03B2" };
  public static final String[] ParameterTooltips = { "Name", "Description", "used by model(s)", "Model", "failure rate in operation",
      "failure rate in standby", "dutycycle", "shape parameter of the Weibull distribution", "mean component life time",
      "mean operation time after activation", "mean repair time after detection", "mean time to detect",
      "mean time interval between events", "time shift to first check or event", "return delay", "mean unavailability",
      "mean occurance rate (or failure rate)", "mean restoration rate", "probability of failure on demand",
      "(mean) number of events during mission", "name of the linked system model", "common cause factor" };
  private static final DecimalFormatSymbols decimalSymbols;
  private static final DecimalFormat sciFormat4;
  private static final DecimalFormat sciFormat3;
  private static final DecimalFormat plainFormat;
  private String eventName = "";
  private long lastModified;
  CIntlDescriptions descriptions = new CIntlDescriptions();
  GBEmodels model = GBEmodels.REPAIRABLE;

  // model parameters
  double lambdaOp = 1.0;
  double lambdaSb = 0.0;
  double dutycycle = 1.0;
  double tCheck = 0.0;
  double tRep = 0.0;
  double tOp = 0.0;
  double wdK = 1.0;
  double compLifetime = -1.0;
  double gamma = 0.0;
  double cycleCount = 1.0;
  double dt = 0.0;
  double returnDelay = 0.0;
  double hImm = 0.0;
  double qImm = 0.0;
  double muImm = 0.0;
  double t0 = 0.0;
  String linkedModelName = "";
  double commonCause = 0.1;
  /**
   * This must stay equal to 1 - commonCause. evaluate recomputes it, but paths that change
   * commonCause do not always update it.
   */
  double commonCauseComplement = 0.9;

  boolean houseEvent = false;
  boolean conditionEvent = false;
  boolean undevelopedEvent = false;
  boolean noOccurrenceRate = false;

  private static int instanceCounter = 0;
  private final int eventId;
  private CProject.CreationStates creationStatus = CProject.CreationStates.NOK;// set to OK when successfully created
  private boolean meanValuesValid = false; // set to true after evaluation of mean values, invalidated if a change of data was done
  /**
   * Each entry is removed when notified, so listeners must register again to be told about later
   * changes.
   */
  private ArrayList listeners = new ArrayList();// collect all listeners, clear listeners when notified
  private boolean modified = false; // set to true when modified, reset to false when written to file
  CLibrary library; // to which library do we belong?
  private double scaleFactor = 1.0;
  private boolean lowerBounds = false;
  private boolean upperBounds = false;
  /**
   * The variant flags decide whether the per-index getters call updateForIndex or return the
   * constant mean values.
   */
  private boolean qVariant;
  boolean yVariant;
  boolean hVariant;
  boolean gVariant;
  private double evalStep = -1.0;
  ForwardTypes forwardType = ForwardTypes.continuous;
  BackwardTypes backwardType = BackwardTypes.none;
  private boolean truncatedLife = false;
  private double effectiveLambda = -1.0;
  /**
   * -1 means no per-index values are cached.
   */
  int cachedIndex = -1;
  private double restoredUnavail = -1.0;
  private double restoredUnavailU = -1.0;
  private double restoredUnavailC = -1.0;
  double hMeanRate = -1.0;
  private double unavailRate = -1.0;
  double hRateU = -1.0;
  double hRateC = -1.0;
  private double survivalNo = -1.0;
  private double survivalU = -1.0;
  private double survivalC = -1.0;

  /** probability of occurrence up to the current time step */
  private double ftAverage = -1.0;
  double ftU = -1.0;
  double ftC = -1.0;

  /** mean unavailability */
  private double qMean = -1.0;
  double qMeanU = -1.0;
  double qMeanC = -1.0;

  // standby model: parameters kept for the time-dependent evaluation
  private double standbyE = -1.0;
  private double standbyF = -1.0;
  private double standbyG = -1.0;

  /** maximum unavailability */
  double qMax = -1.0;
  double qMaxU = -1.0;
  double qMaxC = -1.0;

  /** mean occurrence rate */
  double hMean = -1.0;

  /** mean occurrence rate weighted by availability */
  double hMeanUnavail = -1.0;
  double hMeanUnavailU = -1.0;
  double hMeanUnavailC = -1.0;
  double hMeanMaxUnavail = -1.0;
  double hMeanMaxUnavailU = -1.0;
  double hMeanMaxUnavailC = -1.0;
  /**
   * Set to 0 when there is no repair share.
   */
  private double repFactor = 0.0; // for periodically tested events the fraction of the failure duration during test and repair
  ITopEvent linkedTopEvent = null; // if this is a link event, we must know the connected model

  // parameters for markovian restoration:
  private double occurrencePeriod = -1.0; // in case of cyclic occurrence: the period
  private double restorationPeriod = -1.0; // in case of cyclic restoration: the period
  private double mu = -1.0;
  private double commonCauseRate = 0.0;
  double commonCauseProb = -1.0;

  // fault tree data
  double fT = -1.0;
  double fTU = -1.0;
  double fTC = -1.0;

  // One-time setup of the class-level formatting objects.
  static {
    // The decimal point is fixed to '.' so that exported numbers do not depend on the locale.
    decimalSymbols = new DecimalFormatSymbols();
    decimalSymbols.setDecimalSeparator('.');
    sciFormat4 = new DecimalFormat();
    sciFormat4.applyPattern("0.0000E00");
    sciFormat4.setDecimalFormatSymbols(decimalSymbols);
    sciFormat3 = new DecimalFormat();
    sciFormat3.applyPattern("0.000E00");
    sciFormat3.setDecimalFormatSymbols(decimalSymbols);
    plainFormat = new DecimalFormat();
    plainFormat.applyPattern("########0.0########");
    plainFormat.setDecimalFormatSymbols(decimalSymbols);

    // Initialize the NULL_EVENT.
    NULL_EVENT = new CGenericBasicEvent("NULL");
    NULL_EVENT.model = GBEmodels.IMMEDIATE;
    NULL_EVENT.undevelopedEvent = true;
    NULL_EVENT.commonCause = 0.0;
    NULL_EVENT.commonCauseComplement = 1.0;
    NULL_EVENT.clearMeanValues();
  }

  /**
   * Used for temporary basic events. These events do not belong to a library and their ID is set to -1.
   * 
   * @param name --
   *          the name of the temporary basic event.
   */
  public CGenericBasicEvent(String name) {
    // Temporary events are created as valid immediately, with no library to notify.
    eventId = -1;
    library = null;
    this.eventName = name;
    lastModified = Calendar.getInstance().getTimeInMillis();
    creationStatus = CProject.CreationStates.OK;
  }

  /** Private copy constructor as part of duplicate. */
  private CGenericBasicEvent(CGenericBasicEvent source, boolean isRenamed) {
    // Evaluation results, bounds, scale factor and listeners are not copied, so the copy starts
    // unevaluated.
    eventId = CGenericBasicEvent.getNextID(); // copies need new IDs
    library = null;// doesn't belong to any library

    // copy all data
    eventName = source.eventName;
    descriptions = new CIntlDescriptions(source.descriptions);
    model = source.model;
    lambdaOp = source.lambdaOp;
    lambdaSb = source.lambdaSb;
    dutycycle = source.dutycycle;
    tCheck = source.tCheck;
    tRep = source.tRep;
    tOp = source.tOp;
    t0 = source.t0;
    gamma = source.gamma;
    wdK = source.wdK;
    compLifetime = source.compLifetime;
    cycleCount = source.cycleCount;
    dt = source.dt;
    returnDelay = source.returnDelay;
    qImm = source.qImm;
    hImm = source.hImm;
    muImm = source.muImm;
    commonCause = source.commonCause;
    commonCauseComplement = source.commonCauseComplement;

    linkedTopEvent = source.linkedTopEvent;
    linkedModelName = source.linkedModelName;

    houseEvent = source.houseEvent;
    conditionEvent = source.conditionEvent;
    undevelopedEvent = source.undevelopedEvent;
    noOccurrenceRate = source.noOccurrenceRate;

    // preserve original values from source
    forwardType = source.forwardType;
    backwardType = source.backwardType;
    lastModified = source.lastModified;

    creationStatus = CProject.CreationStates.OK;
  }

  /**
   * Creates a new generic basic event in the given library.
   */
  public CGenericBasicEvent(CLibrary aLibrary, String id) {
    // Without a library the name stays empty and the status stays NOK.
    if (aLibrary == null) {
      eventId = -1;
      library = null;
    } else {
      library = aLibrary;
      eventName = id;
      eventId = CGenericBasicEvent.getNextID();
      lastModified = Calendar.getInstance().getTimeInMillis();
      creationStatus = CProject.CreationStates.OK;
    }
  }

  /**
   * Constructor for loading a generic basic event from a file.
   * 
   * @param aLibrary
   * @param subTree
   */
  public CGenericBasicEvent(CLibrary aLibrary, Element subTree) {
    // Without a library nothing is read and the status stays NOK.
    if (aLibrary == null) {
      eventId = -1;
      library = null;
      return;
    }
    library = aLibrary;
    eventId = CGenericBasicEvent.getNextID();

    // get name from file and check that it isn't empty
    eventName = subTree.getAttributeValue("name");
    if (eventName == null)
      eventName = subTree.getAttributeValue("id");
    if (eventName == null) {
      LoaderInfoString.addText("Error: Generic basic event with no id.");
      return;
    }
    if (eventName.isEmpty()) {
      LoaderInfoString.addText("Error: Generic basic event with empty id string. ");
      return;
    }
    // elements in the common namespace carry the probability model as element name
    Namespace nsp = subTree.getNamespace();
    // Files in the common namespace carry the model as the element name with one child per
    // parameter. Other files use key/value data elements.
    if (nsp.equals(CProject.COMMONNS)) {
      Element el = subTree;
      CGenericBasicEvent ev = this;
      Attribute attr;
      if ((attr = el.getAttribute("name")) == null) {
        LoaderInfoString.addText("Error: Generic basic event has no name.");
        return;
      }

      ev.eventName = attr.getValue();
      // A name that is only whitespace is rejected here. The generic check above only rejects an
      // empty name.
      if (ev.eventName.isBlank()) {
        LoaderInfoString.addText("Error: Generic basic event has no name.");
        return;
      }

      Element inl = el.getChild("intlDescriptions", CProject.COMMONNS);
      if (inl != null)
        ev.descriptions = new CIntlDescriptions(inl);

      Element child;
      Element child2;
      switch (el.getName()) {
        case "operational_nonrep":
          ev.model = GBEmodels.NONREP;
          if ((child = el.getChild("lambda_op", CProject.COMMONNS)) != null)
            ev.lambdaOp = Conversions.s2d(child.getText(), 0.1);

          if ((child = el.getChild("lambda_sb", CProject.COMMONNS)) != null)
            ev.lambdaSb = Conversions.s2d(child.getText(), 0.1);

          if ((child = el.getChild("dutycycle", CProject.COMMONNS)) != null)
            ev.dutycycle = Conversions.s2d(child.getText(), 1.0);

          if ((child = el.getChild("wd_k", CProject.COMMONNS)) != null)
            ev.wdK = Conversions.s2d(child.getText(), 1.0);

          if ((child = el.getChild("t_rep", CProject.COMMONNS)) != null)
            ev.tRep = Conversions.s2d(child.getText(), 10.0);

          if ((child = el.getChild("exchange_interval", CProject.COMMONNS)) != null)
            ev.compLifetime = Conversions.s2d(child.getText(), -1.0);
          break;

        case "operational_rep":
          ev.model = GBEmodels.REPAIRABLE;
          if ((child = el.getChild("lambda_op", CProject.COMMONNS)) != null)
            ev.lambdaOp = Conversions.s2d(child.getText(), 0.1);

          if ((child = el.getChild("lambda_sb", CProject.COMMONNS)) != null)
            ev.lambdaSb = Conversions.s2d(child.getText(), 0.1);

          if ((child = el.getChild("dutycycle", CProject.COMMONNS)) != null)
            ev.dutycycle = Conversions.s2d(child.getText(), 1.0);

          if ((child = el.getChild("wd_k", CProject.COMMONNS)) != null)
            ev.wdK = Conversions.s2d(child.getText(), 1.0);

          if ((child = el.getChild("t_check", CProject.COMMONNS)) != null)
            ev.tCheck = Conversions.s2d(child.getText(), 1000.0);

          if ((child = el.getChild("t_check0", CProject.COMMONNS)) != null)
            ev.t0 = Conversions.s2d(child.getText(), 0.0);

          if ((child = el.getChild("t_rep", CProject.COMMONNS)) != null)
            ev.tRep = Conversions.s2d(child.getText(), 10.0);
          break;

        case "standby":
          ev.model = GBEmodels.STANDBY_REP;
          if ((child = el.getChild("lambda_sb", CProject.COMMONNS)) != null)
            ev.lambdaSb = Conversions.s2d(child.getText(), 0.1);

          if ((child = el.getChild("t_check", CProject.COMMONNS)) != null)
            ev.tCheck = Conversions.s2d(child.getText(), 1000.0);

          if ((child = el.getChild("t_rep", CProject.COMMONNS)) != null)
            ev.tRep = Conversions.s2d(child.getText(), 1000.0);

          if ((child = el.getChild("gamma", CProject.COMMONNS)) != null)
            ev.gamma = Conversions.s2d(child.getText(), 0.1);

          if ((child = el.getChild("lambda_op", CProject.COMMONNS)) != null)
            ev.lambdaOp = Conversions.s2d(child.getText(), 0.1);

          if ((child = el.getChild("t_op", CProject.COMMONNS)) != null)
            ev.tOp = Conversions.s2d(child.getText(), 10.0);
          break;

        case "cyclic":
          ev.model = GBEmodels.CYCLIC;
          if ((child = el.getChild("gamma", CProject.COMMONNS)) != null)
            ev.gamma = Conversions.s2d(child.getText(), 0.1);

          if ((child = el.getChild("n_cycles", CProject.COMMONNS)) != null)
            ev.cycleCount = Conversions.s2d(child.getText(), 2.0);

          if ((child = el.getChild("dt_call", CProject.COMMONNS)) != null)
            ev.dt = Conversions.s2d(child.getText(), 1000.0);

          if ((child = el.getChild("t_call0", CProject.COMMONNS)) != null)
            ev.t0 = Conversions.s2d(child.getText(), 0.0);

          if ((child = el.getChild("return_delay", CProject.COMMONNS)) != null)
            ev.returnDelay = Conversions.s2d(child.getText(), 1.0);
          break;

        case "immediate":
          ev.model = GBEmodels.IMMEDIATE;
          if ((child = el.getChild("h_imm", CProject.COMMONNS)) != null)
            ev.hImm = Conversions.s2d(child.getText(), 0.1);

          if ((child = el.getChild("q_imm", CProject.COMMONNS)) != null)
            ev.qImm = Conversions.s2d(child.getText(), 0.1);

          if ((child = el.getChild("mu_imm", CProject.COMMONNS)) != null)
            ev.muImm = Conversions.s2d(child.getText(), 0.1);
          break;

        case "nonrep_spare":
          ev.model = GBEmodels.NONREP_SPARE;
          if ((child = el.getChild("lambda_op", CProject.COMMONNS)) != null)
            ev.lambdaOp = Conversions.s2d(child.getText(), 0.1);

          if ((child = el.getChild("wd_k", CProject.COMMONNS)) != null)
            ev.wdK = Conversions.s2d(child.getText(), 1.0);
          break;

        case "link":
          ev.model = GBEmodels.LINK;
          if ((child = el.getChild("linked_model", CProject.COMMONNS)) != null)
            ev.linkedModelName = child.getText();

          if ((child = el.getChild("t_check", CProject.COMMONNS)) != null)
            ev.tCheck = Conversions.s2d(child.getText(), 1000.0);

          if ((child = el.getChild("t_check0", CProject.COMMONNS)) != null)
            ev.t0 = Conversions.s2d(child.getText(), 0.0);

          if ((child = el.getChild("t_rep", CProject.COMMONNS)) != null)
            ev.tRep = Conversions.s2d(child.getText(), 0.0);
          break;

        default:
          // An unknown element name ends loading with creationStatus still NOK.
          return;
      }

      // The complement is not updated here. evaluate recomputes it from commonCause.
      if ((child2 = el.getChild("ccc", CProject.COMMONNS)) != null)
        ev.commonCause = Conversions.s2d(child2.getText(), 0.1);

      if ((attr = el.getAttribute("modifier")) != null) {
        String modifier = attr.getValue();

        if (modifier.equals("UNDEVELOPED"))
          ev.undevelopedEvent = true;
        else if (modifier.equals("CONDITION"))
          ev.conditionEvent = true;
        else if (modifier.equals("HOUSE"))
          ev.houseEvent = true;
      }
    } else if (!this.loadDataElements(subTree))
      return;

    // Modifiers are exclusive, with the precedence condition, then house, then undeveloped.
    // toElement writes them in the same order.
    if (this.conditionEvent && (this.houseEvent || this.undevelopedEvent)) {
      LoaderInfoString.addText("Warning: Multiple modifiers set for event " + subTree.getAttributeValue("id")
          + "Only 'condition event' will be kept.");
      this.undevelopedEvent = false;
      this.houseEvent = false;
    }
    if (this.houseEvent && this.undevelopedEvent) {
      LoaderInfoString.addText("Warning: Multiple modifiers set for event " + subTree.getAttributeValue("id")
          + "Only 'house event' will be kept.");
      this.undevelopedEvent = false;
    }
    if (this.houseEvent && this.model != GBEmodels.IMMEDIATE) {
      LoaderInfoString.addText("Warning: Event " + this.eventName + ":\nHouse events must be described by 'Immediate data'.");
    }

    // This is reached only after all checks. Every early return leaves the status NOK, although an
    // ID has already been used up.
    creationStatus = CProject.CreationStates.OK;
  }

  /**
   * Load the event data from key/value data elements.
   * 
   * @param subTree --
   *          DOM tree
   * @return boolean success
   */
  private boolean loadDataElements(Element subTree) {
    Namespace nsp = subTree.getNamespace();

    Element inl = subTree.getChild("intlDescriptions", CProject.COMMONNS);
    if (inl != null) {
      this.descriptions = new CIntlDescriptions(inl);
    } else {
      Element desc = subTree.getChild("desc", nsp);
      if (desc != null)
        this.descriptions.setFirstDescription(desc.getText());
    }

    // An event without any data element counts as a load failure.
    List dataList = subTree.getChildren("data", nsp);
    if (dataList.isEmpty()) {
      LoaderInfoString.addText("Error: Generic basic event " + this.eventName + " has no data.");
      return false;
    }
    for (Iterator dataIt = dataList.iterator(); dataIt.hasNext();) {
      Element data = (Element) dataIt.next();

      // decode all keys
      String key = data.getAttributeValue("key");
      // Keys are matched regardless of case. Unknown keys are ignored.
      switch (key.toUpperCase()) {
        case "PROB_MODEL":
          String pmodel = data.getText();
          if (pmodel != null) {
            switch (pmodel.toUpperCase()) {
              case "OPERATIONAL_NONREP":
                this.model = GBEmodels.NONREP;
                break;
              case "OPERATIONAL_REP":
                this.model = GBEmodels.REPAIRABLE;
                break;
              case "STANDBY_REP":
                this.model = GBEmodels.STANDBY_REP;
                break;
              case "CYCLIC":
                this.model = GBEmodels.CYCLIC;
                break;
              case "IMMEDIATE":
                this.model = GBEmodels.IMMEDIATE;
                break;
              case "LINK":
                this.model = GBEmodels.LINK;
                break;
              default:
                // An unknown probability model falls back to Immediate instead of failing the
                // load.
                LoaderInfoString.addText("Error: Probability model of generic basic event " + this.eventName + " not known. Set to 'Immediate'.");
                this.model = GBEmodels.IMMEDIATE;
            }
          }
          break;
        case "REFMODELNAME":
          this.linkedModelName = data.getText();
          break;
        case "HOUSE_EVENT":
          this.houseEvent = Boolean.parseBoolean(data.getText());
          break;
        case "CONDITION_EVENT":
          this.conditionEvent = Boolean.parseBoolean(data.getText());
          break;
        case "UNDEVELOPED_EVENT":
          this.undevelopedEvent = Boolean.parseBoolean(data.getText());
          break;
        case "NO_UNREL":
          this.noOccurrenceRate = Boolean.parseBoolean(data.getText());
          break;
        case "LASTMODTIME":
          this.lastModified = Long.parseLong(data.getText());
          break;
        default:
          try {
            // Double-valued parameters
            switch (key.toUpperCase()) {
              case "LAMBDA_OP":
                this.lambdaOp = Double.parseDouble(data.getText());
                break;
              case "LAMBDA_SB":
                this.lambdaSb = Double.parseDouble(data.getText());
                break;
              case "DUTYCYCLE":
                this.dutycycle = Double.parseDouble(data.getText());
                break;
              case "T_CHECK":
                this.tCheck = Double.parseDouble(data.getText());
                break;
              case "T_REP":
                this.tRep = Double.parseDouble(data.getText());
                break;
              case "T_OP":
                this.tOp = Double.parseDouble(data.getText());
                break;
              case "WD_K":
                this.wdK = Double.parseDouble(data.getText());
                break;
              case "LIFETIME":
                this.compLifetime = Double.parseDouble(data.getText());
                break;
              case "GAMMA":
                this.gamma = Double.parseDouble(data.getText());
                break;
              case "N":
                this.cycleCount = Double.parseDouble(data.getText());
                break;
              case "W_IMM":
                this.hImm = Double.parseDouble(data.getText());
                break;
              case "Q_IMM":
                this.qImm = Double.parseDouble(data.getText());
                break;
              case "MU_IMM":
                this.muImm = Double.parseDouble(data.getText());
                break;
              // A negative t0 from file is clamped to 0, the same rule as in sett0.
              case "T0":
                this.t0 = Double.parseDouble(data.getText());
                if (this.t0 < 0.0)
                  this.t0 = 0.0;
                break;
              case "DT":
                this.dt = Double.parseDouble(data.getText());
                break;
              case "FBDELAY":
                this.returnDelay = Double.parseDouble(data.getText());
                break;
              // The complement is kept consistent here because CCC is read together with it.
              case "CCC":
                this.commonCause = Double.parseDouble(data.getText());
                this.commonCauseComplement = 1.0 - this.commonCause;
                break;
              default: // unknown keys are ignored
            }
          } catch (NumberFormatException ex) {
            LoaderInfoString.addText("Error: key " + key + " in " + this.eventName + " does not contain double value. Set to -1.");
          }
      }
    }
    return true;
  }

  /**
   * Generator for sequential ID numbers.
   * 
   * @return The new event id.
   */
  public static int getNextID() {
    // IDs start at 1. -1 is reserved for events without a library.
    instanceCounter++;
    return instanceCounter;
  }

  // ------------------------- Mandatory interface ---------------------------------------------

  /**
   * Get a duplicate of this generic basic event.
   * 
   * @return CGenericBasicEvent -- a duplicate. OWNERSHIP OF THIS OBJECT IS OVERTAKEN BY THE CALLER.
   */
  public final CGenericBasicEvent duplicate() {
    // The copy gets a new ID and no library. Results, bounds and listeners are not copied, so it
    // must be evaluated again.
    return new CGenericBasicEvent(this, false);
  }

  public static void setDecimalSeparator(Character decimalSeparator) {
    if (CGenericBasicEvent.sciFormat3 == null) {
      return;
    }

    // A null argument restores the fixed '.' symbols, which toElement needs for saved files. The
    // new symbols otherwise follow the default locale.
    if (decimalSeparator != null) {
      DecimalFormatSymbols decimalSymbols = new DecimalFormatSymbols();
      decimalSymbols.setDecimalSeparator(decimalSeparator);
      CGenericBasicEvent.sciFormat4.setDecimalFormatSymbols(decimalSymbols);
      CGenericBasicEvent.sciFormat3.setDecimalFormatSymbols(decimalSymbols);
      CGenericBasicEvent.plainFormat.setDecimalFormatSymbols(decimalSymbols);
    } else {
      CGenericBasicEvent.sciFormat4.setDecimalFormatSymbols(CGenericBasicEvent.decimalSymbols);
      CGenericBasicEvent.sciFormat3.setDecimalFormatSymbols(CGenericBasicEvent.decimalSymbols);
      CGenericBasicEvent.plainFormat.setDecimalFormatSymbols(CGenericBasicEvent.decimalSymbols);
    }
  }

  /** @return time stamp of last modification */
  public final long getLastModificationTime() {
    return lastModified;
  }

  /** @return the status of creation (did we read correctly from a file?) */
  public final CProject.CreationStates getStatus() {
    return creationStatus;
  }

  /** @return the internal ID of this instance */
  public final int getID() {
    return eventId;
  }

  /** @return the assigned library or null */
  public final CLibrary getLibrary() {
    return this.library;
  }

  // ----------------------- Element/Document management --------------------------------------

  /**
   * Export this generic basic event.
   * 
   * @return Element
   */
  public final Element toElement() {
    Element subTree = null;
    Element child;

    // The element name encodes the model and must match the names read by the loading constructor.
    // A model without a case returns null.
    switch (this.model) {
      case NONREP:
        subTree = new Element("operational_nonrep", CProject.COMMONNS);
        subTree.addContent(this.descriptions.marshalToXml());

        child = new Element("lambda_op", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.lambdaOp));
        subTree.addContent(child);

        child = new Element("lambda_sb", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.lambdaSb));
        subTree.addContent(child);

        child = new Element("dutycycle", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.dutycycle));
        subTree.addContent(child);

        child = new Element("wd_k", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.wdK));
        subTree.addContent(child);

        child = new Element("t_rep", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.tRep));
        subTree.addContent(child);

        child = new Element("exchange_interval", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.compLifetime));
        subTree.addContent(child);
        break;

      case REPAIRABLE:
        subTree = new Element("operational_rep", CProject.COMMONNS);
        subTree.addContent(this.descriptions.marshalToXml());

        child = new Element("lambda_op", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.lambdaOp));
        subTree.addContent(child);

        child = new Element("lambda_sb", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.lambdaSb));
        subTree.addContent(child);

        child = new Element("dutycycle", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.dutycycle));
        subTree.addContent(child);

        child = new Element("wd_k", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.wdK));
        subTree.addContent(child);

        child = new Element("t_check", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.tCheck));
        subTree.addContent(child);

        child = new Element("t_check0", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.t0));
        subTree.addContent(child);

        child = new Element("t_rep", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.tRep));
        subTree.addContent(child);
        break;

      case STANDBY_REP:
        subTree = new Element("standby", CProject.COMMONNS);
        subTree.addContent(this.descriptions.marshalToXml());

        child = new Element("lambda_sb", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.lambdaSb));
        subTree.addContent(child);

        child = new Element("t_check", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.tCheck));
        subTree.addContent(child);

        child = new Element("t_rep", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.tRep));
        subTree.addContent(child);

        child = new Element("gamma", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.gamma));
        subTree.addContent(child);

        child = new Element("lambda_op", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.lambdaOp));
        subTree.addContent(child);

        child = new Element("t_op", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.tOp));
        subTree.addContent(child);
        break;

      case CYCLIC:
        subTree = new Element("cyclic", CProject.COMMONNS);
        subTree.addContent(this.descriptions.marshalToXml());

        child = new Element("gamma", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.gamma));
        subTree.addContent(child);

        child = new Element("n_cycles", CProject.COMMONNS);
        // n and the immediate values are written with Double.toString, so they keep full precision
        // and ignore setDecimalSeparator. The other values use sciFormat4 with its current
        // separator.
        child.setText(Double.toString(this.cycleCount));
        subTree.addContent(child);

        child = new Element("dt_call", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.dt));
        subTree.addContent(child);

        child = new Element("t_call0", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.t0));
        subTree.addContent(child);

        child = new Element("return_delay", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.returnDelay));
        subTree.addContent(child);
        break;

      case IMMEDIATE:
        subTree = new Element("immediate", CProject.COMMONNS);
        subTree.addContent(this.descriptions.marshalToXml());

        child = new Element("h_imm", CProject.COMMONNS);
        child.setText(Double.toString(this.hImm));
        subTree.addContent(child);

        child = new Element("q_imm", CProject.COMMONNS);
        child.setText(Double.toString(this.qImm));
        subTree.addContent(child);

        child = new Element("mu_imm", CProject.COMMONNS);
        child.setText(Double.toString(this.muImm));
        subTree.addContent(child);
        break;

      case NONREP_SPARE:
        subTree = new Element("nonrep_spare", CProject.COMMONNS);
        subTree.addContent(this.descriptions.marshalToXml());

        child = new Element("lambda_op", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.lambdaOp));
        subTree.addContent(child);

        child = new Element("wd_k", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.wdK));
        subTree.addContent(child);
        break;

      case LINK:
        subTree = new Element("link", CProject.COMMONNS);
        subTree.addContent(this.descriptions.marshalToXml());

        child = new Element("linked_model", CProject.COMMONNS);
        child.setText(this.linkedModelName);
        subTree.addContent(child);

        child = new Element("t_check", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.tCheck));
        subTree.addContent(child);

        child = new Element("t_check0", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.t0));
        subTree.addContent(child);

        child = new Element("t_rep", CProject.COMMONNS);
        child.setText(CGenericBasicEvent.sciFormat4.format(this.tRep));
        subTree.addContent(child);
        break;

      default:
        return null;
    }

    child = new Element("ccc", CProject.COMMONNS);
    child.setText(CGenericBasicEvent.sciFormat4.format(this.commonCause));
    subTree.addContent(child);

    subTree.setAttribute("name", eventName);
    if (conditionEvent)
      subTree.setAttribute("modifier", "CONDITION");
    else if (houseEvent)
      subTree.setAttribute("modifier", "HOUSE");
    else if (undevelopedEvent)
      subTree.setAttribute("modifier", "UNDEVELOPED");

    // Only an export clears the modified flag, so markModified can flag the library again after
    // saving.
    this.modified = false; // reset because it is now exported
    return subTree;
  }// toElement()

  /**
   * Call if any change occurs to indicate that the library /this event has been modified.
   * 
   * @return true/false if when the object was NOT already marked as modified.
   */
  final boolean markModified() {
    // The time stamp is refreshed on every call. The library is flagged only once until toElement
    // resets the modified flag.
    lastModified = Calendar.getInstance().getTimeInMillis();
    if (!modified) {
      modified = true; // for saving
      if (library != null) // not temporary
        library.setChanged(); // for user
      return true; // indicates that it was no already marked as modified
    }
    return false; // it has already been marked as modified
  }

  /**
   * @return true if all parameters are equal to the corresponding ones of the given generic event. The event ID is not compared, so also
   *         copies of the same event with different IDs can be compared.
   */
  public final boolean isEqual(CGenericBasicEvent other) {
    if (!this.eventName.equals(other.eventName))
      return false;
    if (this.model != other.model)
      return false;
    if (this.houseEvent != other.houseEvent)
      return false;
    if (this.conditionEvent != other.conditionEvent)
      return false;
    if (this.undevelopedEvent != other.undevelopedEvent)
      return false;
    if (this.noOccurrenceRate != other.noOccurrenceRate)
      return false;

    // Only the parameters used by the model are compared, and doubles are compared exactly.
    // Descriptions, time stamps and the complement are not compared.
    switch (this.model) {
      case NONREP:
        if (this.lambdaOp != other.lambdaOp)
          return false;
        if (this.lambdaSb != other.lambdaSb)
          return false;
        if (this.dutycycle != other.dutycycle)
          return false;
        if (this.wdK != other.wdK)
          return false;
        if (this.compLifetime != other.compLifetime)
          return false;
        break;
      case REPAIRABLE:
        if (this.lambdaOp != other.lambdaOp)
          return false;
        if (this.lambdaSb != other.lambdaSb)
          return false;
        if (this.dutycycle != other.dutycycle)
          return false;
        if (this.tCheck != other.tCheck)
          return false;
        if (this.tRep != other.tRep)
          return false;
        if (this.t0 != other.t0)
          return false;
        break;
      case STANDBY_REP:
        if (this.lambdaOp != other.lambdaOp)
          return false;
        if (this.lambdaSb != other.lambdaSb)
          return false;
        if (this.tCheck != other.tCheck)
          return false;
        if (this.tRep != other.tRep)
          return false;
        if (this.tOp != other.tOp)
          return false;
        if (this.gamma != other.gamma)
          return false;
        break;
      case CYCLIC:
        if (this.gamma != other.gamma)
          return false;
        if (cycleCount != other.cycleCount)
          return false;
        if (this.t0 != other.t0)
          return false;
        if (this.dt != other.dt)
          return false;
        if (this.returnDelay != other.returnDelay)
          return false;
        break;
      case IMMEDIATE:
        if (this.hImm != other.hImm)
          return false;
        if (this.qImm != other.qImm)
          return false;
        if (this.muImm != other.muImm)
          return false;
        break;
      case NONREP_SPARE:
        if (this.lambdaOp != other.lambdaOp)
          return false;
        if (this.wdK != other.wdK)
          return false;
        break;
      case LINK:
        if (!this.linkedModelName.equals(other.linkedModelName))
          return false;
        break;
      default:
        return false;
    }
    if (this.commonCause != other.commonCause)
      return false;

    return true;
  }// isEqual()

  /**
   * Rename this GBE
   * 
   * @param aName --
   *          the new name
   * @param lifetime --
   *          the lifetime; PERMANENT events are renamed within their library
   * @return boolean
   */
  final boolean rename(String aName, GBElifetime lifetime) {
    // A name is refused if it is null, unchanged, or contains '+'. A permanent event also needs a
    // library in which the name is not yet taken.
    if (aName == null)
      return false;
    if (aName.equals(this.eventName))
      return false;
    if (aName.contains("+"))
      return false;

    if (lifetime == GBElifetime.PERMANENT) {
      if (library == null)
        return false;
      if (library.getGenericBasicEvent(aName) != null)
        return false;
    }
    this.eventName = aName;

    if (lifetime == GBElifetime.PERMANENT) {
      this.markModified();
      // Models that refer to this event are marked changed and refresh their stored copies of its
      // name.
      ArrayList modRefLibs = library.getProject().getLocallyReferringModels(this);
      Iterator iter = modRefLibs.iterator();
      while (iter.hasNext()) {
        CModel model = (CModel) iter.next();
        model.setChanged();
        model.updateBEsNameReminders();
      }
    }
    return true;
  }// rename()

  // -------------------- Event-specific management -------------------------------------------------------

  /**
   * @return the name
   */
  public final String getName() {
    return this.eventName;
  }

  /**
   * Set the description.
   * 
   * @param lang --
   *          the language
   * @param description --
   *          the descritption
   * @return boolean
   */
  public final boolean setDescription(String lang, String description) {
    if (this.descriptions.setDescription(lang, description)) {
      this.markModified();
      return true;
    }

    return false;
  }

  /**
   * Get the description.
   * 
   * @param lang --
   *          the language
   * @return String
   */
  public final String getDescription(String lang) {
    return this.descriptions.getDescription(lang);
  }

  /**
   * @param aModel -
   * 
   * @return EditReturn
   */
  public final EditReturn setModel(GBEmodels aModel) {
    if (this.model == aModel)
      return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);

    // The observer is created before the change so that it can record the old model.
    GBEModelChangeUndo observer = new GBEModelChangeUndo(this);

    this.model = aModel;
    this.markModified();
    this.clearMeanValues(); // invalidates occurrence and unavailability rates as well as fault tree parameters

    // A cyclic event cannot have a common cause
    if (this.model == GBEmodels.CYCLIC && this.commonCause > 0.0) {
      commonCause = 0.0;
      TextOutput.addText("Warning: A cyclic event cannot have a common cause. Changed common cause contribution to 0.0.", TextCategories.Warning);
      MainWindow.setStatusText("Warning: Changed common cause contribution to 0.0.");
    }
    // A spare event cannot have a common cause
    if (this.model == GBEmodels.NONREP_SPARE && this.commonCause > 0.0) {
      commonCause = 0.0;
      TextOutput.addText("Warning: A spare event cannot have a common cause. Changed common cause contribution to 0.0.", TextCategories.Warning);
      MainWindow.setStatusText("Warning: Changed common cause contribution to 0.0.");
    }

    return new EditReturn(EditReturn.Editcodes.CHANGED, "", observer);
  }// setModel()

  /** @return the model */
  public final GBEmodels getModel() {
    return this.model;
  }

  /**
   * Set the operational failure rate.
   * 
   * @param aValue --
   *          the new rate
   * @return the edit return
   */
  public final EditReturn setLambdaOp(double aValue) {
    String message = "";

    // The check compares the raw input. Example: with a stored value of 0, an input of -1 still
    // counts as a change and is clamped to 0 below.
    if (this.lambdaOp == aValue)
      return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, message, null);

    // The undo observer captures the old value before clamping, so undo restores the value that
    // was in force before this call. All parameter setters follow this pattern.
    DoubleChangeUndo observer = new DoubleChangeUndo(this, Parameters.LAMBDAO, this.lambdaOp);

    if (aValue < 0.0) {
      message = "lambda_op < 0. Set to 0.";
      this.lambdaOp = 0.0;
    } else {
      this.lambdaOp = aValue;
    }

    this.markModified();// do this also when invalid to get correct field color
    this.clearMeanValues(); // invalidates occurrence and unavailability rates as well as fault tree parameters
    return new EditReturn(EditReturn.Editcodes.CHANGED, message, observer);
  }// setLambdaOp()

  /**
   * @return the operational failure rate.
   */
  public final double getLambdaOp() {
    return this.lambdaOp;
  }

  /**
   * @param aValue
   * 
   * @return the edit return
   */
  public final EditReturn setLambdaSb(double aValue) {
    String message = "";

    if (this.lambdaSb == aValue)
      return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, message, null);

    DoubleChangeUndo observer = new DoubleChangeUndo(this, Parameters.LAMBDAS, this.lambdaSb);

    if (aValue < 0.0) {
      message = "lambda_sb < 0. Set to 0.";
      this.lambdaSb = 0.0;
    } else {
      this.lambdaSb = aValue;
    }

    this.markModified();// do this also when invalid to get correct field color
    this.clearMeanValues(); // invalidates occurrence and unavailability rates as well as fault tree parameters
    return new EditReturn(EditReturn.Editcodes.CHANGED, message, observer);
  }// setLambdaSb()

  /**
   * @return the standby failure rate.
   */
  public final double getLambdaSb() {
    return this.lambdaSb;
  }

  /**
   * @param aValue
   * 
   * @return the edit return
   */
  public final EditReturn setDutycycle(double aValue) {
    String message = "";

    if (this.dutycycle == aValue)
      return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, message, null);

    DoubleChangeUndo observer = new DoubleChangeUndo(this, Parameters.DC, this.dutycycle);

    // The duty cycle is clamped to [0, 1] because it weights λ_op against λ_sb.
    if (aValue < 0.0) {
      message = "dutycycle < 0. Set to 0.";
      this.dutycycle = 0.0;
    } else if (aValue > 1.0) {
      message = "dutycycle > 1. Set to 1.";
      this.dutycycle = 1.0;
    } else {
      this.dutycycle = aValue;
    }

    this.markModified();// do this also when invalid to get correct field color
    this.clearMeanValues(); // invalidates occurrence and unavailability rates as well as fault tree parameters
    return new EditReturn(EditReturn.Editcodes.CHANGED, message, observer);
  }// setDutycycle()

  /**
   * @return the dutycycle
   */
  public final double getDutycycle() {
    return this.dutycycle;
  }

  /**
   * @param aValue
   * 
   * @return the edit return
   */
  public final EditReturn setTCheck(double aValue) {
    String message = "";

    if (this.tCheck == aValue)
      return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, message, null);

    DoubleChangeUndo observer = new DoubleChangeUndo(this, Parameters.TCHK, this.tCheck);

    if (aValue < 0.0) {
      message = "t_check < 0. Set to 0.";
      this.tCheck = 0.0;
    } else {
      this.tCheck = aValue;
    }

    this.markModified();// do this also when invalid to get correct field color
    this.clearMeanValues(); // invalidates occurrence and unavailability rates as well as fault tree parameters
    return new EditReturn(EditReturn.Editcodes.CHANGED, message, observer);
  }// setTCheck()

  /**
   * @return the check time interval.
   */
  public final double getTCheck() {
    return this.tCheck;
  }

  /**
   * @param aValue
   * 
   * @return the edit return
   */
  public final EditReturn setTRep(double aValue) {
    String message = "";

    if (this.tRep == aValue)
      return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, message, null);

    DoubleChangeUndo observer = new DoubleChangeUndo(this, Parameters.TREP, this.tRep);

    if (aValue < 0.0) {
      message = "t_rep < 0. Set to 0.";
      this.tRep = 0.0;
    } else {
      this.tRep = aValue;
    }

    this.markModified();// do this also when invalid to get correct field color
    this.clearMeanValues(); // invalidates occurrence and unavailability rates as well as fault tree parameters
    return new EditReturn(EditReturn.Editcodes.CHANGED, message, observer);
  }// setTRep()

  /**
   * @return the repair time.
   */
  public final double getTRep() {
    return this.tRep;
  }

  /**
   * @param aValue --
   *          the new operation time.
   * 
   * @return the edit return
   */
  public final EditReturn setTOp(double aValue) {
    String message = "";

    if (this.tOp == aValue)
      return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, message, null);

    DoubleChangeUndo observer = new DoubleChangeUndo(this, Parameters.TOP, this.tOp);

    if (aValue < 0.0) {
      message = "t_op < 0. Set to 0.";
      this.tOp = 0.0;
    } else {
      this.tOp = aValue;
    }

    this.markModified();// do this also when invalid to get correct field color
    this.clearMeanValues(); // invalidates occurrence and unavailability rates as well as fault tree parameters
    return new EditReturn(EditReturn.Editcodes.CHANGED, message, observer);
  }

  /**
   * @return the mean operation time after activation.
   */
  public final double getTOp() {
    return this.tOp;
  }

  /**
   * Set the Weibull k.
   * 
   * @param aValue --
   *          the new k parameter
   * @return EditReturn the edit return
   */
  public final EditReturn setWD_k(double aValue) {
    String message = "";

    if (this.wdK == aValue)
      return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, message, null);

    DoubleChangeUndo observer = new DoubleChangeUndo(this, Parameters.WD_K, this.wdK);

    // Values outside (0, 10] are replaced by 1, the exponential case, not by the nearest bound.
    if (aValue <= 0.0) {
      message = ("k <= 0. Set to " + Double.toString(1.0) + ".");
      this.wdK = 1.0;
    } else if (aValue > 10.0) {
      message = ("k > 10.0. Set to " + Double.toString(1.0) + ".");
      this.wdK = 1.0;
    } else {
      this.wdK = aValue;
    }

    this.markModified();// do this also when invalid to get correct field color
    this.clearMeanValues(); // invalidates occurrence and unavailability rates as well as fault tree parameters
    return new EditReturn(EditReturn.Editcodes.CHANGED, message, observer);
  }// setWD_k()

  /**
   * @return double the Weibull k
   */
  public final double getWD_k() {
    return this.wdK;
  }

  /**
   * @param aValue
   * 
   * @return EditReturn the edit return
   */
  public final EditReturn setCompLifetime(double aValue) {
    String message = "";

    if (this.compLifetime == aValue)
      return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, message, null);

    DoubleChangeUndo observer = new DoubleChangeUndo(this, Parameters.COMPONENTLIFETIME, this.compLifetime);

    // -1 marks an unset life time. evaluate then uses the mission time.
    if (aValue <= 0.0) {
      message = "System life time / mission time will be used.";
      this.compLifetime = -1.0;
    } else {
      this.compLifetime = aValue;
    }

    this.markModified();// do this also when invalid to get correct field color
    this.clearMeanValues(); // invalidates occurrence and unavailability rates as well as fault tree parameters

    return new EditReturn(EditReturn.Editcodes.CHANGED, message, observer);
  }// setCompLifetime()

  /**
   * @return double the mean life time
   */
  public final double getCompLifetime() {
    return this.compLifetime;
  }

  /**
   * @param aValue --
   *          the new gamma value in the range [0, 1]
   * 
   * @return EditReturn the edit return
   */
  public final EditReturn setGamma(double aValue) {
    String message = "";

    if (this.gamma == aValue)
      return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, message, null);

    DoubleChangeUndo observer = new DoubleChangeUndo(this, Parameters.GAMMA, this.gamma);

    if (aValue < 0.0) {
      message = "gamma < 0. Set to 0.";
      this.gamma = 0.0;
    } else if (aValue > 1.0) {
      message = ("gamma > " + Double.toString(1.0) + ". Set to " + Double.toString(1.0) + ".");
      this.gamma = 1.0;
    } else {
      this.gamma = aValue;
    }

    this.markModified();// do this also when invalid to get correct field color
    this.clearMeanValues(); // invalidates occurrence and unavailability rates as well as fault tree parameters
    return new EditReturn(EditReturn.Editcodes.CHANGED, message, observer);
  }// setGamma()

  /**
   * @return double the gamma value
   */
  public final double getGamma() {
    return this.gamma;
  }

  /**
   * @param aValue --
   *          the new number of events during system lifetime.
   * 
   * @return EditReturn the edit return
   */
  public final EditReturn setN(double aValue) {
    String message = "";

    if (this.cycleCount == aValue)
      return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);

    DoubleChangeUndo observer = new DoubleChangeUndo(this, Parameters.N, this.cycleCount);

    // Only negative counts are clamped. Fractional counts are kept, and evaluate requires exactly
    // one of n and Dt to be positive.
    if (aValue < 0.0) {
      message = "n < 0. Set to 0.";
      this.cycleCount = 0;
    } else {
      this.cycleCount = aValue;
    }

    this.markModified();// do this also when invalid to get correct field color
    this.clearMeanValues(); // invalidates occurrence and unavailability rates as well as fault tree parameters
    return new EditReturn(EditReturn.Editcodes.CHANGED, message, observer);
  }// setN()

  /**
   * @return double the mean number of events during system lifetime.
   */
  public final double getN() {
    return this.cycleCount;
  }

  /**
   * @param aValue --
   *          the new intensity.
   * 
   * @return EditReturn the edit return
   */
  public final EditReturn setHImm(double aValue) {
    String message = "";

    if (this.hImm == aValue)
      return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);

    DoubleChangeUndo observer = new DoubleChangeUndo(this, Parameters.HIMM, this.hImm);

    if (aValue < 0.0) {
      message = "w_imm < 0. Set to 0.";
      this.hImm = 0.0;
    } else {
      this.hImm = aValue;
    }

    this.markModified();// do this also when invalid to get correct field color
    this.clearMeanValues(); // invalidates occurrence and unavailability rates as well as fault tree parameters
    return new EditReturn(EditReturn.Editcodes.CHANGED, message, observer);
  }// setHImm()

  /**
   * @return double the frequency in case of fixed occurrence frequency.
   */
  public final double getHImm() {
    return this.hImm;
  }

  /**
   * @param aValue
   * 
   * @return the edit return
   */
  public final EditReturn setQImm(double aValue) {
    String message = "";

    if (this.qImm == aValue)
      return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, message, null);

    DoubleChangeUndo observer = new DoubleChangeUndo(this, Parameters.QIMM, this.qImm);

    if (aValue < 0.0) {
      message = "q_imm < 0. Set to 0.";
      this.qImm = 0.0;
    } else if (aValue > 1.0) {
      message = ("q_imm > " + Double.toString(0.99999) + ". Set to " + Double.toString(0.99999) + ".");
      this.qImm = 0.99999; // limit to 0.99999
    } else {
      this.qImm = aValue;
    }

    this.markModified();// do this also when invalid to get correct field color
    this.clearMeanValues(); // invalidates occurrence and unavailability rates as well as fault tree parameters
    return new EditReturn(EditReturn.Editcodes.CHANGED, message, observer);
  }// setQImm()

  /**
   * @return the unavailability in case of fixed unavailability.
   */
  public final double getQImm() {
    return this.qImm;
  }

  /**
   * @param aValue
   * 
   * @return the edit return
   */
  public final EditReturn setMuImm(double aValue) {
    String message = "";

    if (this.muImm == aValue)
      return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, message, null);

    DoubleChangeUndo observer = new DoubleChangeUndo(this, Parameters.MUIMM, this.muImm);

    if (aValue < 0.0) {
      message = "mu_imm < 0. Set to 0.";
      this.muImm = 0.0;
    } else if (aValue > 1.0) {
      message = "mu_imm > 1. Set to 1.";
      this.muImm = 1.0;
    } else {
      this.muImm = aValue;
    }

    this.markModified();// do this also when invalid to get correct field color
    this.clearMeanValues(); // invalidates occurrence and unavailability rates as well as fault tree parameters
    return new EditReturn(EditReturn.Editcodes.CHANGED, message, observer);
  }// setMuImm()

  /**
   * @return the restoration rate in case of fixed restoration frequency.
   */
  public final double getMuImm() {
    return this.muImm;
  }

  /**
   * Set the first test / failure interval.
   * 
   * @param aValue --
   *          the new interval.
   * @return EditReturn edit return
   */
  public final EditReturn sett0(double aValue) {
    String message = "";

    if (this.t0 == aValue)
      return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, message, null);

    DoubleChangeUndo observer = new DoubleChangeUndo(this, Parameters.T0, this.t0);

    if (aValue < 0.0) {
      message = "t0 < 0. Set to 0.";
      this.t0 = 0.0;
    } else {
      this.t0 = aValue;
    }

    this.markModified();// do this also when invalid to get correct field color
    this.clearMeanValues(); // invalidates occurrence and unavailability rates as well as fault tree parameters
    return new EditReturn(EditReturn.Editcodes.CHANGED, message, observer);
  }// sett0()

  /**
   * Get the time interval of the first check or failure event of this element in forward direction.
   * 
   * @return double the t0.
   */
  public final double gett0_fwd() {
    return this.t0;
  }

  /**
   * Get the time interval of the first check or failure event of this element in backward direction.
   * 
   * @return double the t0.
   */
  public final double gett0_bwd() {
    // For cyclic events the return delay is included, non repairable events have no first check.
    if (this.model == GBEmodels.CYCLIC)
      return t0 + returnDelay;
    else if (this.model == GBEmodels.NONREP || this.model == GBEmodels.NONREP_SPARE)
      return 0.0;

    return t0;
  }

  /**
   * @param aValue --
   *          the interval.
   * 
   * @return the edit return
   */
  public final EditReturn setDt(double aValue) {
    String message = "";

    if (this.dt == aValue)
      return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, message, null);

    DoubleChangeUndo observer = new DoubleChangeUndo(this, Parameters.DT, this.dt);

    if (aValue < 0.0) {
      message = "Dt < 0. Set to 0.";
      this.dt = 0.0;
    } else {
      this.dt = aValue;
    }

    this.markModified();// do this also when invalid to get correct field color
    this.clearMeanValues(); // invalidates occurrence and unavailability rates as well as fault tree parameters
    return new EditReturn(EditReturn.Editcodes.CHANGED, message, observer);
  }// setDt()

  /**
   * @return double the interval.
   */
  public final double getDt() {
    return this.dt;
  }

  /**
   * @param aValue
   * 
   * @return the edit return
   */
  public final EditReturn setReturnDelay(double aValue) {
    String message = "";

    if (this.returnDelay == aValue)
      return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, message, null);

    DoubleChangeUndo observer = new DoubleChangeUndo(this, Parameters.TDELAY, this.returnDelay);

    if (aValue < 0.0) {
      message = "fallback delay < 0. Set to 0.";
      this.returnDelay = 0.0;
    } else {
      this.returnDelay = aValue;
    }

    this.markModified();// do this also when invalid to get correct field color
    this.clearMeanValues(); // invalidates occurrence and unavailability rates as well as fault tree parameters
    return new EditReturn(EditReturn.Editcodes.CHANGED, message, observer);
  }// setReturnDelay()

  /**
   * @return the fallback delay value
   */
  public final double getReturnDelay() {
    return this.returnDelay;
  }

  /**
   * @param aValue --
   *          the ccc factor between 0 and 1.
   * 
   * @return EditReturn edit return
   */
  public final EditReturn setCCC(double aValue) {
    // Temporary events without a library cannot change β through the edit path. setCCCTemporary
    // does not need a library.
    if (this.library == null)
      return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Program error: Permanent GBE with no library!", null);

    if (this.commonCause == aValue)
      return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);

    DoubleChangeUndo observer = new DoubleChangeUndo(this, Parameters.BETA, this.commonCause);

    String message = "";
    if (aValue < 0.0) {
      message = "ccc < 0. Set to 0.";
      this.commonCause = 0.0;
      this.commonCauseComplement = 1.0;
    } else if (aValue >= 1.0) {
      message = "ccc >= 1. Set to 0.5.";
      this.commonCause = 0.5;
      this.commonCauseComplement = 0.5;
    } else {
      this.commonCause = aValue;
      this.commonCauseComplement = 1.0 - this.commonCause;
    }

    this.markModified();// do this also when invalid to get correct field color
    this.clearMeanValues(); // invalidates occurrence and unavailability rates as well as fault tree parameters
    return new EditReturn(EditReturn.Editcodes.CHANGED, message, observer);
  }// setCCC()

  /**
   * Temporarily change the common cause parameter, without undo, modification mark or invalidation of the mean values.
   * 
   * @param aValue --
   *          the new CCC factor
   */
  public final void setCCCTemporary(double aValue) {
    // The mean values are not invalidated here, so the caller must trigger a new evaluation.
    if (this.commonCause == aValue)
      return;

    if (aValue < 0.0) {
      this.commonCause = 0.0;
      this.commonCauseComplement = 1.0;
    } else if (aValue >= 1.0) {
      this.commonCause = 0.5;
      this.commonCauseComplement = 0.5;
    } else {
      this.commonCause = aValue;
      this.commonCauseComplement = 1.0 - this.commonCause;
    }
  }// setCCCTemporary()

  /**
   * @return the common cause probability.
   */
  public final double getCCC() {
    return this.commonCause;
  }

  /**
   * @return the complemented common cause probability
   */
  public final double getCCC_() {
    return this.commonCauseComplement;
  }

  /**
   * @param aFlag --
   *          true if this is a "condition event", false otherwise
   * 
   * @return the edit return
   */
  public final EditReturn setConditionEvent(boolean aFlag) {

    String message = "";

    if (this.conditionEvent == aFlag)
      return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, message, null);

    ModifierChangeUndo observer = new ModifierChangeUndo(this, Modifiers.Condition, this.conditionEvent);

    // The error paths return NOT_CHANGED and drop the observer, so no undo entry is kept.
    if (aFlag) {
      if ((this.houseEvent) || (this.undevelopedEvent)) {
        message = "Error: Type modifier 'Condition Event' not set,"
            + " because event already has other modifier.";
        return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, message, null);
      }
      if (this.model == GBEmodels.CYCLIC) {
        message = "Error: Type modifier 'Condition Event' not set,"
            + " because a Cyclic event cannot be a 'Condition Event'.";
        return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, message, null);
      }
      this.conditionEvent = true;
    } else {
      this.conditionEvent = false;
    }

    this.markModified();// do this also when invalid to get correct field color
    this.clearMeanValues(); // invalidates occurrence and unavailability rates as well as fault tree parameters

    return new EditReturn(EditReturn.Editcodes.CHANGED, message, observer);
  }// setConditionEvent()

  /**
   * @return boolean true if this is a "condition event", false otherwise
   */
  public final boolean isCondition() {
    return this.conditionEvent;
  }

  /**
   * Setting a GBE as "house event".
   *
   * @param aFlag true if this is a "house event", false otherwise
   *
   * @return the edit Return
   */
  public final EditReturn setHouseEvent(boolean aFlag) {
    String message = "";

    if (this.houseEvent == aFlag)
      return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, message, null);

    ModifierChangeUndo observer = new ModifierChangeUndo(this, Modifiers.House, this.houseEvent);

    if (aFlag) {
      if ((this.conditionEvent) || (this.undevelopedEvent)) {
        message = "Error: Type modifier 'House Event' not set because event already has other modifier.";
        return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, message, null);
      }
      // House events are allowed only for the Immediate or Cyclic model.
      if (!(this.model == GBEmodels.IMMEDIATE || this.model == GBEmodels.CYCLIC)) {
        message = "Error: Type modifier 'House Event' not set because probability model is neither 'Immediate' not 'Cyclic'.";
        return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, message, null);
      }
      this.houseEvent = true;
    } else {
      this.houseEvent = false;
    }

    this.markModified();// do this also when invalid to get correct field color
    this.clearMeanValues(); // invalidates occurrence and unavailability rates as well as fault tree parameters

    return new EditReturn(EditReturn.Editcodes.CHANGED, message, observer);
  }// setHouseEvent()

  /**
   * @return boolean true if this is a house event, false otherwise
   */
  public final boolean isHouseEvent() {
    return this.houseEvent;
  }

  /**
   * @param aFlag --
   *          true if this is an undeveloped event, false otherwise
   * 
   * @return the edit return
   */
  public final EditReturn setNotDeveloped(boolean aFlag) {
    String message = "";

    if (this.undevelopedEvent == aFlag)
      return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, message, null);

    ModifierChangeUndo observer = new ModifierChangeUndo(this, Modifiers.NotDeveloped, this.undevelopedEvent);

    if (aFlag) {
      if ((this.conditionEvent) || (this.houseEvent)) {
        message = "Error: Type modifier 'not developed' not set because event already has other modifier.";
        return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, message, null);
      }
      this.undevelopedEvent = true;
    } else {
      this.undevelopedEvent = false;
    }

    // The undeveloped flag does not enter evaluate, so the mean values stay valid.
    this.markModified();// do this also when invalid to get correct field color
    return new EditReturn(EditReturn.Editcodes.CHANGED, message, observer);
  }// setNotDeveloped()

  /**
   * @return boolean true if this is an undeveloped event, false otherwise
   */
  public final boolean isNotDeveloped() {
    return this.undevelopedEvent;
  }

  /**
   * @param aFlag --
   *          true if this is an event with no occurence rates, false otherwise
   * 
   * @return the edit return
   */
  public final EditReturn setNoOccurrenceRate(boolean aFlag) {
    if (this.noOccurrenceRate == aFlag)
      return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);

    ModifierChangeUndo observer = new ModifierChangeUndo(this, Modifiers.NoOccRate, this.noOccurrenceRate);

    this.noOccurrenceRate = aFlag;

    this.markModified();// do this also when invalid to get correct field color
    this.clearMeanValues(); // invalidates occurrence and unavailability rates as well as fault tree parameters

    return new EditReturn(EditReturn.Editcodes.CHANGED, "", observer);
  }// setNoOccurrenceRate()

  /**
   * @return boolean true if this is an no occurence rate event
   */
  public final boolean isNoOccurrenceRate() {
    return this.noOccurrenceRate;
  }

  /**
   * Is this a link?
   * 
   * @return boolean
   */
  public final boolean isLink() {
    if (this.model == GBEmodels.LINK)
      return true;
    else
      return false;
  }

  /**
   * @param aName --
   *          the name of the (embedded) model.
   * 
   * @return a new EditReturn object with the EditResults
   */
  public final EditReturn setLinkedModelName(String aName) {
    if (this.linkedModelName.equals(aName))
      return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);

    // tell editor to listen for changes
    LinkedModelNameChangeUndo observer = new LinkedModelNameChangeUndo(this);

    // ok, change
    this.linkedModelName = aName;
    this.markModified();
    this.clearMeanValues();

    return new EditReturn(EditReturn.Editcodes.CHANGED, "", observer);
  }// setLinkedModelName()

  /**
   * Set a linked model (link event).
   * 
   * @param aModel --
   *          the (embedded) system model.
   */
  public final void setLinkedModel(CSystemModel aModel) {
    // A null model leaves the current link unchanged.
    if (aModel == null)
      return;
    this.linkedTopEvent = aModel;
  }

  /**
   * @return the name of the (embedded) model.
   */
  public final String getLinkedModelName() {
    return this.linkedModelName;
  }

  /**
   * @return the model that is linked with this event.
   */
  public final CSystemModel getLinkedSystemModel() {
    if (this.model != GBEmodels.LINK)
      return null;

    // An empty name refers to a model set with setLinkedModel. A non-empty name is looked up again
    // on every call and replaces linkedTopEvent; this needs a library.
    if (this.linkedModelName.isEmpty()) { // model within the same library.
      if (this.linkedTopEvent == null)
        return null;
      else
        return this.linkedTopEvent.getSystemModel();
    } else { // external model: searched in the package by name
      this.linkedTopEvent = this.library.getPackage().getSystemModel(this.linkedModelName);
      if (this.linkedTopEvent == null) {
        TextOutput.addTextIfNew(("Error in generic basic event " + this.eventName) + ": Referred model not found in project.",
            TextCategories.Error);
        return null;
      }
      return this.linkedTopEvent.getSystemModel();
    }
  }// getLinkedSystemModel()

  // -----------------------------Observer/Observable mechanism------------------------------------------

  /**
   * Add a listener.
   * 
   * @param aListener --
   *          the new listener.
   */
  public final void addPChangeListener(IProbabilityChangeListener aListener) {
    // A listener is registered at most once until it has been notified.
    if (this.listeners.contains(aListener))
      return;
    this.listeners.add(aListener);
  }

  /**
   * warn all listeners that something changed and clear listener list.
   */
  final void notifyListeners() {
    // Iterating from the end keeps the indices of the remaining listeners intact while each one is
    // removed. Each registration therefore fires exactly once.
    for (int i = this.listeners.size() - 1; i >= 0; i--) {
      ((IProbabilityChangeListener) this.listeners.get(i)).pChanged(this);
      this.listeners.remove(i); // remove current listener
    }
  }

  // -----------------------------Special methods for evaluation------------------------------------------

  public final boolean isMeanValuesValid() {
    return this.meanValuesValid;
  }

  /**
   * Clear the mean values, because they will probably need a re-evaluation.
   * 
   * @return whether the mean values were still valid before it was cleared.
   */
  final boolean clearMeanValues() {
    // Notification happens only on the transition from valid to invalid. Because the flag is
    // cleared before the listeners run, a chain of linked events that calls back here stops
    // instead of looping.
    if (this.meanValuesValid) {
      this.meanValuesValid = false;
      // listeners are only notified if the values were valid before
      this.qMean = -1.0;
      this.qMeanU = -1.0;
      this.qMeanC = -1.0;
      this.hMean = -1.0;
      this.fT = -1.0; // signals to clear the forward evaluation
      this.cachedIndex = -1;
      this.notifyListeners();
      return true;
    }

    return false;
  }

  /**
   * This is an implementation of IProbabilityChangeListener. A linked model notifies this event about changes, which invalidates the
   * mean values.
   * 
   * @param param --
   *          may be anything.
   */
  @Override
  public final void pChanged(Object param) {
    this.clearMeanValues();
  }

  /**
   * @param aP
   * 
   * @return boolean
   */
  public final boolean isParameterUsed(Parameters aP) {
    return isParameterUsedBy(this.model, aP);
  }

  /**
   * Is the parameter used by the given model?
   * 
   * @param aModel --
   *          the model
   * @param aP --
   *          the parameter
   * 
   * @return boolean
   */
  static boolean isParameterUsedBy(GBEmodels aModel, Parameters aP) {
    if (aP == Parameters.NAME)
      return true;
    if (aP == Parameters.DESCRIPTION)
      return true;
    if (aP == Parameters.USAGE)
      return true;
    if (aP == Parameters.MODEL)
      return true;
    // β counts as used by every model, even though setModel forces it to 0 for cyclic and spare
    // events.
    if (aP == Parameters.BETA)
      return true;
    switch (aModel) {
      case NONREP:
        if (aP == Parameters.LAMBDAO)
          return true;
        if (aP == Parameters.LAMBDAS)
          return true;
        if (aP == Parameters.DC)
          return true;
        if (aP == Parameters.WD_K)
          return true;
        if (aP == Parameters.COMPONENTLIFETIME)
          return true;
        break;
      case REPAIRABLE:
        if (aP == Parameters.LAMBDAO)
          return true;
        if (aP == Parameters.LAMBDAS)
          return true;
        if (aP == Parameters.DC)
          return true;
        if (aP == Parameters.TREP)
          return true;
        if (aP == Parameters.TCHK)
          return true;
        if (aP == Parameters.T0)
          return true;
        break;
      case STANDBY_REP:
        if (aP == Parameters.LAMBDAO)
          return true;
        if (aP == Parameters.LAMBDAS)
          return true;
        if (aP == Parameters.TREP)
          return true;
        if (aP == Parameters.TCHK)
          return true;
        if (aP == Parameters.TOP)
          return true;
        if (aP == Parameters.GAMMA)
          return true;
        break;
      case CYCLIC:
        if (aP == Parameters.GAMMA)
          return true;
        if (aP == Parameters.N)
          return true;
        if (aP == Parameters.T0)
          return true;
        if (aP == Parameters.DT)
          return true;
        if (aP == Parameters.TDELAY)
          return true;
        break;
      case IMMEDIATE:
        if (aP == Parameters.QIMM)
          return true;
        if (aP == Parameters.HIMM)
          return true;
        if (aP == Parameters.MUIMM)
          return true;
        break;
      case NONREP_SPARE:
        if (aP == Parameters.LAMBDAO)
          return true;
        if (aP == Parameters.WD_K)
          return true;
        break;
      case LINK:
        if (aP == Parameters.TREP)
          return true;
        if (aP == Parameters.TCHK)
          return true;
        if (aP == Parameters.T0)
          return true;
        if (aP == Parameters.LINKNAME)
          return true;
        break;
      default:
        break;
    }
    return false;
  }// isParameterUsedBy()

  /**
   * May this generic basic event be restored in a fault tree?.
   * 
   * @return boolean
   */
  public final boolean hasFaultTreeRestoration() {
    // Condition events with q_imm exactly 0 or 1 are fixed outcomes and are never restored. All
    // other condition events are.
    if (this.conditionEvent) {
      if ((this.model == GBEmodels.IMMEDIATE) && (this.qImm == 0.0)) {
        return false;
      } else if ((this.model == GBEmodels.IMMEDIATE) && (this.qImm == 1.0)) {
        return false;
      } else {
        return true; // Condition events can be restored
      }
    }
    switch (this.model) {
      case NONREP:
        return false;
      case REPAIRABLE:
        return true;
      case STANDBY_REP:
        return true;
      case CYCLIC:
        if (this.returnDelay > 0.0)
          return true;
        else
          return false;
      case IMMEDIATE:
        if (this.qImm > 0.0)
          return true;
        else
          return false;
      case NONREP_SPARE:
        return false;
      case LINK:
        // For links, restoration requires non-negative test and repair times with at least one of
        // them positive.
        if (this.tCheck >= 0.0 && this.tRep >= 0.0 && (this.tCheck > 0.0 || this.tRep > 0.0))
          return true;
        else
          return false;
      default:
        return false;
    }
  }// hasFaultTreeRestoration()

  /**
   * May this generic basic event be restored in a Markov model?.
   * 
   * @return boolean
   */
  public final boolean hasMarkovRestoration() {
    if (this.conditionEvent) {
      return false;
    }
    switch (this.model) {
      case NONREP:
        // For non-repairable events this depends on the backward type set by the last evaluation:
        // it is none unless replacement or steady state applies.
        if (this.backwardType == BackwardTypes.none)
          return false;
        else
          return true;
      case REPAIRABLE:
        return true;
      case STANDBY_REP:
        return false;
      case CYCLIC:
        if (this.returnDelay > 0.0)
          return true;
        else
          return false;
      case IMMEDIATE:
        if (this.muImm > 0.0)
          return true;
        else
          return false;
      case NONREP_SPARE:
        if (this.backwardType == BackwardTypes.none)
          return false;
        else
          return true;
      case LINK:
        if (this.tCheck >= 0.0 && this.tRep >= 0.0 && (this.tCheck > 0.0 || this.tRep > 0.0))
          return true;
        else
          return false;
      default:
        return false;
    }
  }// hasMarkovRestoration()

  /**
   * Does this generic basic event occur instantaneously?
   * 
   * @return boolean
   */
  public final boolean isInstantaneous() {
    if (this.conditionEvent) {
      return true;
    }
    switch (this.model) {
      case NONREP:
        return false;
      case REPAIRABLE:
        return false;
      case STANDBY_REP:
        return true;
      case CYCLIC:
        return false;
      case IMMEDIATE:
        // An immediate event acts at once only when it has a probability but no rate.
        if (this.hImm <= 0.0 && this.qImm > 0.0)
          return true;
        else
          return false;
      case NONREP_SPARE:
        return false;
      case LINK:
        return false;
      default:
        return false;
    }
  }// isInstantaneous()

  /**
   * Gets the partial integration value of a fault tree integral.
   * Example: Repairable event
   * 
   * <pre>
   * (t_check/2) / (t_check/2+t_rep)
   * </pre>
   *
   * Event types not listed return 0.
   * 
   * @return double the value.
   */
  public final double getIntegrationPart() {
    switch (this.model) {
      case NONREP:
        return 1.0;

      case REPAIRABLE:
        // Example: T_check 1000 and T_rep 10 give 500/510 ≈ 0.98.
        return (0.5 * tCheck) / (0.5 * tCheck + tRep);

      case STANDBY_REP:
        // This is the standby analogue of the repairable fraction: half the standby failures
        // within a test interval, compared with all contributions including operation and γ.
        return (0.5 * lambdaSb * tCheck) / (0.5 * lambdaSb * tCheck + lambdaSb * tRep + lambdaOp * tOp + gamma);

      case NONREP_SPARE:
        return 1.0;

      default:
        return 0.0;
    }
  }// getIntegrationPart()

  /**
   * Evaluates this generic event and fill unavailability and occurrence rates.
   * 
   * @param evalMode --
   *          the evaluation mode
   * @param evTstp --
   *          the iteration step
   * @param aEndTime --
   *          the end time (of mission), can be replaced by compLifeTime in specific cases.
   * @param aMonitor --
   *          the progress monitor
   * 
   * @return boolean false in case of error.
   */
  final boolean evaluate(CSystemModel.EvaluationModes evalMode, double evTstp, double aEndTime, ProgressMonitor aMonitor) {
    double effLifeTime;

    // Bound modes skip all parameter checks and model formulas. Lower bounds force every result to
    // 0. All variant flags are cleared, so the per-index getters return these constants.
    if (this.lowerBounds) {
      this.qMean = 0.0; // mission time average values
      this.qMeanU = 0.0;
      this.qMeanC = 0.0;
      this.qMax = 0.0; // maximum within mission time
      this.qMaxU = 0.0;
      this.qMaxC = 0.0;
      this.restoredUnavail = 0.0;
      this.restoredUnavailU = 0.0;
      this.restoredUnavailC = 0.0;
      this.commonCauseProb = 0.0;
      this.commonCauseRate = 0.0;
      this.fT = 0.0;
      this.fTU = 0.0;
      this.fTC = 0.0;
      this.ftAverage = 0.0;
      this.ftU = 0.0;
      this.ftC = 0.0;
      this.hMean = 0.0;
      this.hMeanRate = 0.0;
      this.hMeanUnavail = 0.0;
      this.hMeanMaxUnavail = 0.0;
      this.unavailRate = 0.0;
      this.hMeanUnavailU = 0.0;
      this.hMeanMaxUnavailU = 0.0;
      this.hRateU = 0.0;
      this.hMeanUnavailC = 0.0;
      this.hMeanMaxUnavailC = 0.0;
      this.hRateC = 0.0;
      this.qVariant = false;
      this.yVariant = false;
      this.hVariant = false;
      this.gVariant = false;
      this.meanValuesValid = true;
      return true;
    }
    // Upper bounds force the probabilities to 1 but leave the rates at -1. Rates have no upper
    // bound in this sense.
    if (this.upperBounds) {
      this.qMean = 1.0; // mission time average values
      this.qMeanU = 1.0;
      this.qMeanC = 1.0;
      this.qMax = 1.0; // maximum within mission time
      this.qMaxU = 1.0;
      this.qMaxC = 1.0;
      this.restoredUnavail = 1.0;
      this.restoredUnavailU = 1.0;
      this.restoredUnavailC = 1.0;
      this.commonCauseProb = 1.0;
      this.commonCauseRate = 1.0;
      this.fT = 1.0;
      this.fTU = 1.0;
      this.fTC = 1.0;
      this.ftAverage = 1.0;
      this.ftU = 1.0;
      this.ftC = 1.0;
      this.hMean = -1.0;
      this.hMeanRate = -1.0;
      this.hMeanUnavail = -1.0;
      this.hMeanMaxUnavail = -1.0;
      this.unavailRate = -1.0;
      this.hMeanUnavailU = -1.0;
      this.hMeanMaxUnavailU = -1.0;
      this.hRateU = -1.0;
      this.hMeanUnavailC = -1.0;
      this.hMeanMaxUnavailC = -1.0;
      this.hRateC = -1.0;
      this.qVariant = false;
      this.yVariant = false;
      this.hVariant = false;
      this.gVariant = false;
      this.meanValuesValid = true;
      return true;
    }

    // evalStep is kept because updateForIndex converts an index to time as index × evalStep.
    this.evalStep = evTstp;
    this.qVariant = false; // per default constant values
    this.yVariant = false; // per default constant values
    this.hVariant = false; // per default constant values
    // gVariant is true for every normal evaluation except of immediate events, so getFT reads the
    // per-index ftAverage. Immediate events and the bound modes set it to false.
    this.gVariant = this.model != GBEmodels.IMMEDIATE;
    this.cachedIndex = -1;
    this.qMean = -1.0; // avoid using invalid data due to errors during this evaluation
    this.qMeanU = -1.0;
    this.qMeanC = -1.0;
    this.qMax = -1.0;
    this.qMaxU = -1.0;
    this.qMaxC = -1.0;
    this.restoredUnavail = -1.0;
    this.restoredUnavailU = -1.0;
    this.restoredUnavailC = -1.0;
    this.ftAverage = -1.0;
    this.ftU = -1.0;
    this.ftC = -1.0;
    this.fT = -1.0; // no valid forward data as yet
    this.fTU = -1.0;
    this.fTC = -1.0;
    this.hMean = -1.0;
    this.hMeanRate = -1.0;
    this.hMeanUnavail = -1.0;
    this.hMeanMaxUnavail = -1.0;
    this.unavailRate = -1.0;
    this.hMeanUnavailU = -1.0;
    this.hMeanMaxUnavailU = -1.0;
    this.hRateU = -1.0;
    this.hMeanUnavailC = -1.0;
    this.hMeanMaxUnavailC = -1.0;
    this.hRateC = -1.0;
    // The types are reset before the model switch, so an evaluation that returns false leaves no
    // forward or backward transition.
    this.forwardType = ForwardTypes.none;
    this.backwardType = BackwardTypes.none;
    this.mu = 0.0;// assume no recovery per default
    this.commonCauseRate = -1.0;
    this.commonCauseProb = -1.0;
    this.occurrencePeriod = -1.0;
    this.restorationPeriod = -1.0;
    // The complement is recomputed on every evaluation, because several paths change commonCause
    // without updating it.
    this.commonCauseComplement = 1.0 - this.commonCause;

    switch (this.model) {
      case NONREP: { // Non repairable
        // compLifetime is -1 when unset, because setCompLifetime stores -1 for non-positive input.
        // In that case, and when compLifetime exceeds the mission, the mission time is used and no
        // replacement is modelled.
        if ((this.compLifetime <= 0.0) || (this.compLifetime > aEndTime)) { // use the mission time if not set or longer
          this.truncatedLife = false;
          effLifeTime = aEndTime;
        } else {
          this.truncatedLife = true;
          effLifeTime = this.compLifetime;
        }

        // Any failed check returns false before meanValuesValid is set, so the results stay at the
        // -1 markers written above. wdK = 0 passes this check, while setWD_k never stores it.
        if ((this.lambdaOp <= 0.0) || (this.lambdaSb < 0.0) || (this.dutycycle <= 0.0) || (this.dutycycle > 1.0) || (this.wdK < 0) || (effLifeTime <= 0)) {
          TextOutput.addText(("Error in generic basic event " + this.eventName) + ": One of lambda_op>0, lambda_sb>=0, 0<dutycycle<=1, life time>0 not fulfilled.",
              TextCategories.Error);
          return false; // invalid data
        }

        // failure probability during life time
        this.effectiveLambda = this.dutycycle * this.lambdaOp + (1.0 - this.dutycycle) * this.lambdaSb;

        // temp is the Weibull cumulative hazard (λ·T)^k over one life interval. The effective rate
        // mixes operation and standby by duty cycle: duty cycle 0.5, λ_op 1e-4 and λ_sb 1e-5 give
        // 5.5e-5.
        double temp = Math.pow(this.effectiveLambda * effLifeTime, this.wdK);
        double qPc = Math.exp(-temp);
        // The independent and common cause parts scale the hazard exponent, not the probability.
        // Example: temp 0.1 and β 0.1 give fT ≈ 0.095, fTU = 1 - e^-0.09 ≈ 0.086 and fTC = 1 -
        // e^-0.01 ≈ 0.010.
        double qU = Math.exp(-temp * commonCauseComplement);
        double qC = Math.exp(-temp * commonCause);

        if (this.truncatedLife) {
          // nEv counts the life intervals completed before the mission end. Together with the
          // remainder test below, every life interval that was started contributes one survival
          // factor. A leftover of up to 1 time unit is ignored. Example with life 300: end 1000
          // gives floor(999/300) = 3 plus a remainder of 100, so 4 factors; end 900 gives 2 plus a
          // remainder of 300, so 3 factors; end 901 gives 3 with a remainder of exactly 1, so 3
          // factors.
          double nEv = Math.floor((aEndTime - 1.0) / effLifeTime);

          if (evalMode == CSystemModel.EvaluationModes.TRANSIENT) {
            // The warning only fires for few replacements (fewer than 5) and a leftover of more
            // than 10 % of a life interval. Example: end 1000 and life 300 leave 100/300 ≈ 0.33,
            // so the warning is shown.
            if (nEv < 5.0 && (aEndTime % effLifeTime) / effLifeTime > 0.1)
              TextOutput.addTextIfNew(("Warning in generic basic event " + eventName)
                  + ": The system lifetime differs from a multiple of the replacement time.\nThe result might significantly depend on the system lifetime.",
                  TextCategories.Warning);
          }
          double qPn = Math.pow(qPc, nEv);
          double qU2 = Math.pow(qU, nEv);
          double qC2 = Math.pow(qC, nEv);
          // This test works together with nEv: it adds the factor for the started life interval
          // that is not yet counted.
          if ((aEndTime - nEv * effLifeTime) > 1.0) { // If the system lifetime does not coincide with a multiple of the life time, add
                                      // a failure probability
            qPn *= Math.exp(-temp);
            qU2 *= Math.exp(-temp * commonCauseComplement);
            qC2 *= Math.exp(-temp * commonCause);
          }

          this.fT = 1 - qPn;
          this.fTU = 1 - qU2;
          this.fTC = 1 - qC2;
          this.qMax = 1 - qPc;
          this.qMaxU = 1 - qU;
          this.qMaxC = 1 - qC;
        } else {
          this.fT = -Math.expm1(-temp); // 1-e^-x = -Math.expm1(-x)
          this.fTU = -Math.expm1(-temp * commonCauseComplement);
          this.fTC = -Math.expm1(-temp * commonCause);

          // Without replacement the unreliability only grows over the life time, so the maximum
          // equals the value at its end.
          this.qMax = fT;
          this.qMaxU = fTU;
          this.qMaxC = fTC;
        }

        // time average of the unavailability over the effective life time
        this.qMean = integrateUnreliability(new WeibullUnreliability(this, this.effectiveLambda, this.wdK), 0.0, effLifeTime) / effLifeTime;
        this.qMeanU = this.qMean * commonCauseComplement;
        this.qMeanC = this.qMean * commonCause;

        if (this.qMax >= 0.99999) {
          TextOutput.addTextIfNew(("Warning in generic basic event " + this.eventName)
              + ": Component is not modelled correctly or not suitable for practical use, since its maximum unavailability is very close to 1.\nAdjust parameters, introduce tests, change architecture or use a better component!",
              TextCategories.Warning);
        } else if (this.qMean > 0.5) {
          TextOutput.addTextIfNew(("Warning in generic basic event " + this.eventName)
              + ": Component is not modelled correctly or not suitable for practical use, since its mean unavailability is > 0.5.\nYou should adjust parameters, introduce tests, change architecture or use a better component!\n",
              TextCategories.Warning);
        }

        // mean occurrence rate over the effective life time
        if (this.wdK == 1.0)
          this.hMean = this.effectiveLambda;
        else {
          // For k ≠ 1 the mean rate is the cumulative hazard divided by the life time. Example: λ
          // 1e-4, T 1000 and k 2 give 0.01 / 1000 = 1e-5. If qPc underflows to 0, the logarithm is
          // infinite and the rate is capped at 1e3.
          this.hMean = -Math.log(qPc) / effLifeTime;
          if (!Double.isFinite(this.hMean))
            this.hMean = 1e3;
        }

        this.hMeanUnavail = this.hMean * (1.0 - this.qMean);
        this.hMeanMaxUnavail = this.hMean * (1.0 - this.qMax);
        this.hMeanUnavailU = this.hMean * commonCauseComplement * (1.0 - this.qMeanU);
        this.hMeanMaxUnavailU = this.hMean * commonCauseComplement * (1.0 - this.qMaxU);
        this.hMeanUnavailC = this.hMean * commonCause * (1.0 - this.qMeanC);
        this.hMeanMaxUnavailC = this.hMean * commonCause * (1.0 - this.qMaxC);

        // Steady state uses constant transitions both ways. mu is derived from the balance h/(h +
        // mu) = qMean.
        if (evalMode == CSystemModel.EvaluationModes.STEADYSTATE) {
          forwardType = ForwardTypes.continuous;
          backwardType = BackwardTypes.continuous;

          // backward evaluation
          mu = this.hMean / this.qMean - this.hMean;
        } else { // variant evaluation with restoration
          this.repFactor = 0.0;

          this.qVariant = true; // not constant in time during iteration
          this.restoredUnavail = 0.0;
          this.restoredUnavailU = 0.0;
          this.restoredUnavailC = 0.0;

          this.yVariant = true;

          this.forwardType = ForwardTypes.continuous;
          // effLifeTime is only shorter than the mission when truncatedLife is set. Each
          // replacement then restores the event, which is modelled as a cyclic backward transition
          // with the life time as period.
          if (effLifeTime < aEndTime) { // replaced during mission time
            // restoration interval equals replacement interval
            this.restorationPeriod = effLifeTime;

            this.backwardType = BackwardTypes.cyclic;

            // backward evaluation
            this.mu = this.hMean / this.qMean - this.hMean;
          } else
            // non repairable
            this.backwardType = BackwardTypes.none; // no recovery

          // occurrence rate (conditional)
          if (this.wdK == 1.0) {
            this.hVariant = false;
            this.hMeanRate = this.effectiveLambda; // always equal to parameter h
          } else {
            this.hVariant = true;

            // rate during the first step: (1-exp(-(lambda*step)^k)) / step
            double ltk = Math.pow(this.effectiveLambda * evTstp, this.wdK);

            // This is the mean rate over the first step, (1 - e^-(λ·step)^k) / step. It is used
            // instead of the hazard at t = 0, which is 0 for k > 1 and unbounded for k < 1.
            temp = -Math.expm1(-ltk); // 1-exp(-ltk) = -Math.expm1(-ltk)
            this.hMeanRate = temp / evTstp;
          }

          this.unavailRate = this.hMeanRate; // restored unavailability=0 at t=0
          this.hRateU = commonCauseComplement * this.hMeanRate;
          this.hRateC = commonCause * this.hMeanRate;

          // adaptive reduction:
          if (effLifeTime < evTstp * 10) {
            // life time shorter than 10 iteration steps: handle as constant rate and unavailability
            restorationPeriod = -1;

            // Example: a step of 10 and a life time of 80 (< 100) take this branch. The per-step
            // Weibull shape is then replaced by the constant mean values computed above.
            this.qVariant = false;
            this.yVariant = false;
            this.hVariant = false;

            this.restoredUnavail = this.qMean;
            this.restoredUnavailU = this.qMeanU;
            this.restoredUnavailC = this.qMeanC;
            this.hMeanRate = this.hMean;
            this.unavailRate = this.hMeanRate * (1.0 - qMean);
            this.hRateU = this.hMeanRate * commonCauseComplement * (1 - qMeanU);
            this.hRateC = this.hMeanRate * commonCause * (1 - qMeanC);

            TextOutput.addTextIfNew(
                ("Note: In " + this.eventName) + ": T_Life less than 10 times the iteration interval. Handled as constant rate and constant unavailability.",
                TextCategories.Info);

            // constant backward calculation
            backwardType = BackwardTypes.continuous;
          }
        }// variant eval
        break;
      } // case NONREP

      case REPAIRABLE: { // Periodically repairable event

        // t0 must lie within the first test interval. The stored parameter is reset here directly,
        // without an undo entry or a modification mark.
        if (this.t0 >= this.tCheck && this.tCheck > 0.0) {
          TextOutput.addTextIfNew(("Warning in generic basic event " + this.eventName) + ": t0 >= T_check. Set to 0.", TextCategories.Warning);
          this.t0 = 0.0;
        }

        if (this.t0 > 0.0 && evalMode == CSystemModel.EvaluationModes.STEADYSTATE)
          TextOutput.addTextIfNew(("Warning in generic basic event " + this.eventName) + ": t0 ignored due to steady-state evaluation.",
              TextCategories.Warning);

        // ensure that parameters are ok:
        if (this.lambdaOp <= 0.0) {
          TextOutput.addText(("Error in generic basic event " + this.eventName) + ": lambda_op must be positive.", TextCategories.Error);
          return false;
        } else if (this.lambdaSb < 0.0) {
          TextOutput.addText(("Error in generic basic event " + this.eventName) + ": lambda_sb must not be negative.", TextCategories.Error);
          return false;
        } else if ((this.dutycycle <= 0.0) || (this.dutycycle > 1.0)) {
          TextOutput.addText(("Error in generic basic event " + this.eventName) + ": 0<dutycycle<=1 not fulfilled.", TextCategories.Error);
          return false; // invalid data
        }

        if (this.tCheck < 0.0) {
          TextOutput.addText(("Warning in generic basic event " + this.eventName) + ": T_check was negative, set to 0.", TextCategories.Warning);
          this.tCheck = 0.0;
        }
        if (this.tRep < 0.0) {
          TextOutput.addText(("Warning in generic basic event " + this.eventName) + ": T_rep was negative, set to 0.", TextCategories.Warning);
          this.tRep = 0.0;
        }

        // At least one of T_check ≥ 1e-4 and T_rep ≥ 1e-3 is required. These thresholds are the
        // ones that select the formula branches below, so both must change together.
        if (this.tCheck < 0.1e-3 && this.tRep < 1.0e-3) {
          TextOutput.addText(("Error in generic basic event " + this.eventName) + ": T_check >= " + Double.toString(0.1e-3)
              + " not fulfilled and T_rep >= " + Double.toString(1e-3) + " not fulfilled. At least one of both must be fulfilled.", TextCategories.Error);
          return false; // invalid data
        }

        this.effectiveLambda = this.dutycycle * this.lambdaOp + (1.0 - this.dutycycle) * this.lambdaSb;

        // probability of failure during mission time
        this.fT = -Math.expm1(-this.effectiveLambda * aEndTime);
        this.fTU = -Math.expm1(-this.effectiveLambda * this.commonCauseComplement * aEndTime);
        this.fTC = -Math.expm1(-this.effectiveLambda * this.commonCause * aEndTime);

        // fT ignores tests and repairs: it is the probability of at least one failure during the
        // mission. Example: λ 1e-4 and mission 1000 give ≈ 0.095.
        double temp;
        if (this.tCheck >= 0.1e-3) {
          if (evalMode == CSystemModel.EvaluationModes.TRANSIENT && (aEndTime / this.tCheck) < 5.0
              && (aEndTime % this.tCheck / this.tCheck) > 0.1)
            TextOutput.addTextIfNew(("Warning in generic basic event " + this.eventName)
                + ": The test time is quite long and the system lifetime differs from a multiple of the test time.\nThe result might significantly depend on the system lifetime.",
                TextCategories.Warning);
          if (this.tRep >= 1e-3) {
            // With x = λ·T_check and z = λ·T_rep, qMean = 1 + (e^-x - 1) / (x - z·(e^-x - 1)).
            // Example: x 0.01 and z 0.001 give ≈ 0.0060, close to x/2 + z.
            temp = this.effectiveLambda * this.tCheck;
            double tempRep = this.effectiveLambda * this.tRep;
            double tempLog = Math.expm1(-temp);
            // tempRep1 equals -1/(z + 1). It is used both as factor and as exponent scale of the
            // maximum, which is reached at the end of a test interval.
            double tempRep1 = tempRep / (tempRep + 1.0) - 1.0;
            this.qMean = tempLog / (temp - tempRep * tempLog) + 1.0;
            this.qMax = 1.0 + tempRep1 * Math.exp(tempRep1 * this.tCheck * this.effectiveLambda);

            temp = this.effectiveLambda * commonCauseComplement * this.tCheck;
            tempRep = this.effectiveLambda * commonCauseComplement * this.tRep;
            tempLog = Math.expm1(-temp);
            tempRep1 = tempRep / (tempRep + 1.0) - 1.0;
            this.qMeanU = tempLog / (temp - tempRep * tempLog) + 1.0;
            this.qMaxU = 1.0 + tempRep1 * Math.exp(tempRep1 * this.tCheck * this.effectiveLambda * commonCauseComplement);

            temp = this.effectiveLambda * commonCause * this.tCheck;
            tempRep = this.effectiveLambda * commonCause * this.tRep;
            tempLog = Math.expm1(-temp);
            tempRep1 = tempRep / (tempRep + 1.0) - 1.0;
            this.qMeanC = tempLog / (temp - tempRep * tempLog) + 1.0;
            this.qMaxC = 1.0 + tempRep1 * Math.exp(tempRep1 * this.tCheck * this.effectiveLambda * commonCause);
          } else { // short repair time is neglected
            // With repair time neglected, qMean = 1 - (1 - e^-x)/x and qMax = 1 - e^-x. Example: x
            // 0.01 gives qMean ≈ 0.0050 and qMax ≈ 0.00995.
            temp = this.effectiveLambda * this.tCheck;

            this.qMean = 1.0 + Math.expm1(-temp) / temp;
            this.qMax = -Math.expm1(-temp);

            temp = this.effectiveLambda * this.commonCauseComplement * this.tCheck;
            this.qMeanU = 1.0 + Math.expm1(-temp) / temp;
            this.qMaxU = -Math.expm1(-temp);

            temp = this.effectiveLambda * this.commonCause * this.tCheck;
            this.qMeanC = 1.0 + Math.expm1(-temp) / temp;
            this.qMaxC = -Math.expm1(-temp);
          }
        } else { // repair only, if tCheck < 0.1e-3
          // Without tests only repair restores the event, and the unavailability is the constant
          // z/(z + 1). Example: λ 1e-3 and T_rep 10 give 0.01/1.01 ≈ 0.0099, so the maximum equals
          // the mean.
          temp = this.effectiveLambda * this.tRep;

          this.qMean = temp / (temp + 1.0);
          this.qMax = this.qMean;

          temp = this.effectiveLambda * this.commonCauseComplement * this.tRep;
          this.qMeanU = temp / (temp + 1.0);
          this.qMaxU = this.qMeanU;

          temp = this.effectiveLambda * this.commonCause * this.tRep;
          this.qMeanC = temp / (temp + 1.0);
          this.qMaxC = this.qMeanC;
        }

        if (this.qMax >= 0.99999) {
          TextOutput.addTextIfNew(("Warning in generic basic event " + this.eventName)
              + ": Test/repair intervals not suitable for practical use, since the component's mean unavailability is very close to 1.\nAdjust parameters, increase test frequency or use a better component!",
              TextCategories.Warning);
        }

        if (this.qMean > 0.5) {
          TextOutput.addTextIfNew(("Warning in generic basic event " + this.eventName)
              + ": Test/repair intervals not suitable for practical use, since the component's mean unavailability is > 0.5.\nYou should adjust parameters, increase test frequency or use a better component!",
              TextCategories.Warning);
        }

        // occurrence rate:
        this.hMean = this.effectiveLambda;
        this.hMeanUnavail = this.hMean * (1.0 - this.qMean);
        this.hMeanMaxUnavail = this.hMean * (1.0 - this.qMax);
        this.hMeanUnavailU = this.hMean * this.commonCauseComplement * (1.0 - this.qMeanU);
        this.hMeanMaxUnavailU = this.hMean * this.commonCauseComplement * (1.0 - this.qMaxU);
        this.hMeanUnavailC = this.hMean * this.commonCause * (1.0 - this.qMeanC);
        this.hMeanMaxUnavailC = this.hMean * this.commonCause * (1.0 - this.qMaxC);

        // mu is chosen so that a two-state balance reproduces qMean: q = h/(h + mu). Example: h
        // 1e-3 and q 0.01 give mu 0.099, and 1e-3/0.1 = 0.01. qMean = 0 gives an infinite mu.
        this.mu = this.hMean / this.qMean - this.hMean;

        if (evalMode == CSystemModel.EvaluationModes.STEADYSTATE) {
          this.forwardType = ForwardTypes.continuous;
          this.backwardType = BackwardTypes.continuous;
        } else { // variant evaluation with restoration
          this.restorationPeriod = this.tCheck;
          // This is the fraction of a test-plus-repair cycle spent in repair. Example: T_rep 10
          // and T_check 1000 give 10/1010 ≈ 0.0099.
          this.repFactor = this.tRep / (this.tRep + this.tCheck);

          this.qVariant = true; // not constant in time during iteration
          this.restoredUnavail = 0.0;
          this.restoredUnavailU = 0.0;
          this.restoredUnavailC = 0.0;

          this.hMeanRate = this.effectiveLambda;
          this.unavailRate = this.hMeanRate; // i.e. unavailability at t=0 equals 0.
          this.hRateU = this.hMeanRate * this.commonCauseComplement;
          this.hRateC = this.hMeanRate * this.commonCause;

          this.yVariant = true;

          this.forwardType = ForwardTypes.continuous;
          this.backwardType = BackwardTypes.cyclic;

          // adaptive reduction:
          if (tCheck < evTstp * 10) {
            // test interval shorter than 10 iteration steps: constant restoration rate and unavailability
            restorationPeriod = -1;

            // Example: a step of 10 and T_check 50 (< 100) take this branch. The saw-tooth
            // unavailability is replaced by its mean, and the unavailability-weighted rates are
            // used as constant rates.
            this.qVariant = false; // constant in time during iteration
            this.restoredUnavail = this.qMean;
            this.restoredUnavailU = this.qMeanU;
            this.restoredUnavailC = this.qMeanC;

            this.yVariant = false;
            this.unavailRate = this.hMeanUnavail;
            this.hRateU = this.hMeanUnavailU;
            this.hRateC = this.hMeanUnavailC;

            TextOutput.addTextIfNew(
                ("Note: In " + this.eventName) + ": T_test less than 10 times the iteration interval. Handled as constant restoration rate and constant unavailability.",
                TextCategories.Info);
            this.backwardType = BackwardTypes.continuous;
          }
        }// variant eval
        break;
      } // case REPAIRABLE

      case STANDBY_REP: {
        // Periodically tested standby component
        if (!conditionEvent)
          TextOutput.addText(("Hint: In generic basic event " + this.eventName)
              + ": A standby event is typically a condition event, except when used as a replacement.", TextCategories.Hint);

        // ensure that parameters are ok:
        if (this.lambdaOp < 0.0) {
          TextOutput.addText(("Error in generic basic event " + this.eventName) + ": lambda_op must not be negative.", TextCategories.Error);
          return false;
        } else if (this.lambdaSb < 0.0) {
          TextOutput.addText(("Error in generic basic event " + this.eventName) + ": lambda_sb must not be negative.", TextCategories.Error);
          return false;
        }

        if (this.tCheck < 0.0) {
          TextOutput.addText(("Warning in generic basic event " + this.eventName) + ": T_check was negative, set to 0.", TextCategories.Warning);
          this.tCheck = 0.0;
        }
        if (this.tRep < 0.0) {
          TextOutput.addText(("Warning in generic basic event " + this.eventName) + ": T_rep was negative, set to 0.", TextCategories.Warning);
          this.tRep = 0.0;
        }
        if (this.tOp < 0.0) {
          TextOutput.addText(("Warning in generic basic event " + this.eventName) + ": T_op was negative, set to 0.", TextCategories.Warning);
          this.tOp = 0.0;
        }

        if (this.tCheck < 0.1e-3 && this.tRep < 1.0e-3) {
          TextOutput.addText(("Error in generic basic event " + this.eventName) + ": T_check >= " + Double.toString(0.1e-3)
              + " not fulfilled and T_rep >= " + Double.toString(1e-3) + " not fulfilled. At least one of both must be fulfilled.", TextCategories.Error);
          return false; // invalid data
        }

        if (this.gamma < 0.0 || this.gamma >= 1.0) {
          TextOutput.addText(("Error in generic basic event " + this.eventName) + ": 0<=gamma<1 not fulfilled.", TextCategories.Error);
          return false; // gamma must be between 0 and 1
        }

        double tempox = this.lambdaOp * this.tOp; // lambda_op * t_op
        double z = this.lambdaSb * this.tRep; // lambda_sb * t_rep
        double h = this.lambdaSb * this.tCheck; // lambda_sb * t_check

        // unavailability directly after a test
        this.standbyE = Math.exp(-tempox) * (z * (1.0 - this.gamma) / (z + 1.0) + this.gamma - 1.0) + 1.0;
        // standbyE simplifies to 1 - e^(-λ_op·T_op)·(1-γ)/(1 + λ_sb·T_rep), so it lies in [0, 1]
        // and k1 is never positive. Within a test interval q(t) = 1 + k1·e^(k1·λ_sb·t). Averaging
        // this over T_check gives qMean; its value at the end of the interval gives qMax. Example:
        // γ 0.01 with the other products 0 gives standbyE 0.01.
        double k1 = this.standbyE - 1.0;
        // average value:
        this.qMean = 1.0 + Math.expm1(k1 * h) / h;

        // maximum value
        this.qMax = k1 * Math.expm1(k1 * h) + this.standbyE;

        // The U and C variants repeat the formula with rates and γ scaled by (1-β) and β
        // respectively.
        tempox = this.lambdaOp * this.commonCauseComplement * this.tOp;
        z = this.lambdaSb * commonCauseComplement * this.tRep;
        h = this.lambdaSb * commonCauseComplement * this.tCheck;
        this.standbyF = Math.exp(-tempox)
            * (z * (1.0 - this.gamma * this.commonCauseComplement) / (z + 1.0) + this.gamma * commonCauseComplement - 1.0) + 1.0;
        k1 = this.standbyF - 1.0;
        this.qMeanU = 1.0 + Math.expm1(k1 * h) / h;
        this.qMaxU = k1 * Math.expm1(k1 * h) + this.standbyF;

        tempox = this.lambdaOp * this.commonCause * this.tOp;
        z = this.lambdaSb * commonCause * this.tRep;
        h = this.lambdaSb * commonCause * this.tCheck;
        this.standbyG = Math.exp(-tempox) * (z * (1.0 - this.gamma * this.commonCause) / (z + 1.0) + this.gamma * commonCause - 1.0) + 1.0;
        k1 = this.standbyG - 1.0;
        this.qMeanC = 1.0 + Math.expm1(k1 * h) / h;
        this.qMaxC = k1 * Math.expm1(k1 * h) + this.standbyG;

        // Unlike the other models, a maximum near 1 makes the standby evaluation fail instead of
        // only warning.
        if (this.qMax >= 0.99999) {
          TextOutput.addTextIfNew(("Warning in generic basic event " + this.eventName)
              + ": Test/repair intervals not suitable for practical use, since the component's maximum unavailability is very close to 1.\nAdjust parameters or use better component!",
              TextCategories.Warning);
          return false;
        }

        if (this.qMean > 0.5) {
          TextOutput.addTextIfNew(("Warning in generic basic event " + this.eventName)
              + ": Test/repair intervals not suitable for practical use, since the component's mean unavailability is > 0.5.\nYou should adjust parameters, increase test frequency or use a better component!",
              TextCategories.Warning);
        }

        // A standby event always acts at the moment of demand, so its forward type is
        // instantaneous in both evaluation modes.
        this.forwardType = ForwardTypes.instantaneous;

        if (evalMode == CSystemModel.EvaluationModes.TRANSIENT) {
          // variant calculation:

          this.restorationPeriod = -1;

          this.qVariant = true; // may change in branches.
          // In transient mode each test interval starts at the post-test unavailability standbyE.
          // updateForIndex then follows q(t) from there.
          this.restoredUnavail = this.standbyE;
          this.restoredUnavailU = this.standbyF;
          this.restoredUnavailC = this.standbyG;

          // adaptive reduction:
          if (this.tCheck < evTstp * 10) {
            // test interval shorter than 10 iteration steps: constant unavailability
            this.qVariant = false;
            this.restoredUnavail = this.qMean;
            this.restoredUnavailU = this.qMeanU;
            this.restoredUnavailC = this.qMeanC;
            TextOutput.addTextIfNew(
                ("Note: In " + this.eventName) + ": T_check less than 10 times the iteration interval. Handled as constant restoration rate and constant unavailability.",
                TextCategories.Info);
          }
        }// variant eval
        break;
      } // case STANDBY_REP

      case CYCLIC: { // events that occur n times or every Dt time units
        if (this.conditionEvent) {
          TextOutput.addText((("Error in generic basic event GBE " + this.eventName)
              + ": A cyclic event cannot be a condition event. Reset modifier 'condition event' or select another model."), TextCategories.Error);
          return false;
        }
        // commonCause is reset directly, without an undo entry or a modification mark. It is
        // stored this way in the event until the user changes it.
        if (this.commonCause > 0.0) {
          this.commonCause = 0.0;
          TextOutput.addText((("Warning in generic basic event " + this.eventName)
              + ": A cyclic event cannot have a common cause. Changed common cause contribution to 0.0."), TextCategories.Warning);
        }
        // Exactly one of n > 0 and Dt > 0 must hold (exclusive or). Example: n 3 with Dt 0 passes,
        // while n 3 with Dt 100, or both 0, is rejected.
        if (this.gamma <= 0.0 || this.gamma > 1.0 || ((this.cycleCount > 0) ^ (this.dt > 0.0)) == false || aEndTime <= 0.0) {
          TextOutput.addText(("Error in generic basic event " + this.eventName) + ": One of p>0, p<=1, n>0 xor Dt>0, mission time>0 not fulfilled.",
              TextCategories.Error);
          return false; // invalid data
        }

        // n occurrences per mission each fail with probability γ. Example: γ 0.1, n 3 and mission
        // 1000 give fT = 1 - 0.9^3 = 0.271, hMean = 3e-4 and a period of about 333.3.
        if (this.cycleCount > 0) { // case n cycles per system lifetime
          this.fT = 1.0 - Math.pow(1.0 - this.gamma, this.cycleCount);

          // expected number of occurrences divided by the mission time
          this.hMean = this.gamma * this.cycleCount / aEndTime;
          this.occurrencePeriod = aEndTime / this.cycleCount;
        } else { // case Dt > 0
          // With a fixed interval the number of demands is mission / Dt, which may be fractional.
          // Example: γ 0.1, Dt 100 and mission 1000 give 1 - 0.9^10 ≈ 0.651.
          this.fT = 1.0 - Math.pow(1.0 - this.gamma, aEndTime / this.dt);

          this.hMean = this.gamma / this.dt;
          this.occurrencePeriod = this.dt;
        }

        this.qMean = this.fT;
        // Cyclic events whose probability is close to 1 are accepted only as house events. A house
        // event then has its unavailability set to 0 below.
        if (this.qMean > 0.99999 && !this.houseEvent) {
          TextOutput.addText(("Error in generic basic event " + this.eventName)
              + ": Probability close or equal to 1. Either adjust probability or select 'house event'.", TextCategories.Error);
          return false; // invalid data
        }

        if (this.houseEvent) {
          // house events have no unavailability
          this.qMean = 0.0;
          this.qMax = 0.0;
          this.hMeanUnavail = this.hMean;
          this.hMeanMaxUnavail = this.hMean;
        } else {
          this.qMax = this.qMean;

          this.hMeanUnavail = this.hMean * (1.0 - this.qMean);
          this.hMeanMaxUnavail = this.hMean * (1.0 - this.qMax);
        }

        // This check comes after the period is known, because t0 is limited by the occurrence
        // period and not by T_check.
        if (this.t0 >= this.occurrencePeriod) {
          TextOutput.addTextIfNew(("Warning in generic basic event " + this.eventName) + ": t0 >= T. Set t0=0.", TextCategories.Warning);
          this.t0 = 0.0;
        }

        // These constants hold for the rate-based path; the cyclic path below replaces them with
        // per-step values.
        this.hMeanRate = this.hMean;
        this.hVariant = false;

        this.restoredUnavail = this.qMean;
        this.qVariant = false;

        this.unavailRate = this.hMeanUnavail;

        this.yVariant = false;
        this.commonCauseProb = this.fT;

        if (evalMode == CSystemModel.EvaluationModes.STEADYSTATE) {
          this.forwardType = ForwardTypes.continuous;
          if ((returnDelay) > 0.0) {
            TextOutput.addText(("Error in generic basic event " + this.eventName) + ": Delay must be 0 for steady state evaluation.",
                TextCategories.Error);
            return false;
          }
        } else {
          // Example: a step of 10 and a period of 50 (< 100) are handled as a continuous rate. A
          // return delay cannot be represented that way, so it is rejected.
          if (this.occurrencePeriod < evTstp * 10) {
            // if the cyclic event occurs often, handle it as rate:
            forwardType = ForwardTypes.continuous;
            occurrencePeriod = -1;

            // In rate form the common cause probability per evaluation equals the cumulated
            // probability fT.
            commonCauseRate = this.commonCauseProb;

            if ((returnDelay) > 0.0) {
              TextOutput.addText(("Error in generic basic event " + this.eventName)
                  + ": Occurrence interval less than 10 times the iteration interval and return delay > 0.\nPlease set return delay to 0, so that the event can be handled by a continuous rate.\nIf this is not suitable, reduce simulation step time.",
                  TextCategories.Error);
              return false;
            }
            TextOutput.addTextIfNew(
                ("Warning in generic basic event " + this.eventName) + ": Occurrence interval less than 10 times the iteration interval. Handled as rate.\nIf this is not suitable, reduce simulation step time.",
                TextCategories.Warning);
          } else {
            // otherwise handle the occurrences cyclically:

            // occurrence rate
            this.hMeanRate = 0.0;
            this.hVariant = true;

            this.unavailRate = 0.0;
            this.yVariant = true;
            this.commonCauseRate = 0.0;

            this.restoredUnavail = 0.0;
            // House events keep qVariant false, so getRestoredUnavail returns qMean, which is 0
            // for them.
            this.qVariant = !(this.houseEvent);

            this.forwardType = ForwardTypes.cyclic;

            // with a return delay, the restoration is cyclic as well
            if ((returnDelay) > 0.0) {
              this.backwardType = BackwardTypes.cyclic;
              this.restorationPeriod = occurrencePeriod;
            }
          }
        }
        break;
      } // case CYCLIC

      case IMMEDIATE: { // fixed probability, occurrence and restoration rates
        this.qVariant = false; // constant in time during iteration
        this.yVariant = false;
        this.hVariant = false;

        if (this.qImm < 0.0 && this.hImm < 0.0 && this.muImm < 0.0) {
          TextOutput.addText((("Error in generic basic event GBE " + this.eventName) + ": All q_imm, w_imm and μ_imm < 0."), TextCategories.Error);
          return false; // invalid data
        }

        // A condition event with q_imm exactly 1 bypasses the β split, so the independent and
        // common cause parts are also 1 and the branch is always taken.
        if (this.conditionEvent && (this.qImm == 1.0)) {
          // Forced to 1 so that the β split below cannot reduce a certain condition.
          this.qMean = 1.0;
          this.qMeanU = 1.0;
          this.qMeanC = 1.0;
        } else {
          this.qMean = this.qImm;
          this.qMeanU = qMean * commonCauseComplement;
          this.qMeanC = qMean * commonCause;
        }
        this.qMax = this.qMean; // maximum within mission time
        this.qMaxU = this.qMeanU;
        this.qMaxC = this.qMeanC;

        this.restoredUnavail = this.qMean;
        this.restoredUnavailU = this.qMean * commonCauseComplement;
        this.restoredUnavailC = this.qMean * commonCause;

        if (this.conditionEvent) {
          if (this.qImm > 0.0) {// condition event: q_imm is a probability
            this.forwardType = ForwardTypes.instantaneous;
            if (this.muImm > 0.0)
              TextOutput.addTextIfNew(("Warning for Markov models: in generic basic event " + this.eventName)
                  + ": q_imm and μ_imm >0. Only q_imm is used, μ_imm is ignored.", TextCategories.Warning);
            if (this.qImm > 0.99999)
              TextOutput.addTextIfNew(("Warning in generic basic event " + this.eventName)
                  + ": q_imm close to 1. This is probably not correct and may cause trouble in calculation.", TextCategories.Warning);
          } else if (this.qImm == 0.0)
            TextOutput.addTextIfNew(("Warning in generic basic event " + this.eventName) + ": q_imm is 0. Branch will be ignored.",
                TextCategories.Warning);
          else {
            TextOutput.addTextIfNew(("Error in generic basic event " + this.eventName) + ": GBE is marked as 'condition', but q_imm is <0.",
                TextCategories.Error);
            return false; // Invalid data
          }
        } else {// unconditional events
          // cumulated probability:
          this.fT = -Math.expm1(-this.hImm * aEndTime);
          this.fTU = -Math.expm1(-this.hImm * this.commonCauseComplement * aEndTime);
          this.fTC = -Math.expm1(-this.hImm * this.commonCause * aEndTime);

          // without a given probability use the cumulated probability
          if (this.qImm < 0.0) {
            this.qMean = this.fT;
            this.qMeanU = this.fTU;
            this.qMeanC = this.fTC;
            this.qMax = this.fT;
            this.qMaxU = this.fTU;
            this.qMaxC = this.fTC;

            this.restoredUnavail = this.fT;
            this.restoredUnavailU = this.fTU;
            this.restoredUnavailC = this.fTC;
          }

          this.hMean = this.hImm;
          this.hMeanRate = this.hMean;
          this.hMeanUnavail = this.hMean * (1.0 - this.qMean);
          this.hMeanMaxUnavail = this.hMean * (1.0 - this.qMax);
          this.unavailRate = this.hMeanUnavail;

          this.hMeanUnavailU = this.hMean * this.commonCauseComplement * (1.0 - this.qMeanU);
          this.hMeanMaxUnavailU = this.hMean * this.commonCauseComplement * (1.0 - this.qMaxU);
          this.hRateU = this.hMeanUnavailU;

          this.hMeanUnavailC = this.hMean * this.commonCause * (1.0 - this.qMeanC);
          this.hMeanMaxUnavailC = this.hMean * this.commonCause * (1.0 - this.qMaxC);
          this.hRateC = this.hMeanUnavailC;

          // Only a positive rate gives a continuous forward transition. With h_imm ≤ 0 the forward
          // type stays none.
          if (this.hImm > 0.0) {
            this.forwardType = ForwardTypes.continuous;
          } else if (this.qImm > 0.0)
            TextOutput.addTextIfNew(("Warning for Markov models: in generic basic event " + this.eventName)
                + ": If you want to use q_imm, set modifier 'Condition event'.", TextCategories.Warning);
        }

        // Condition events use q_imm as a probability and never a restoration rate, which is why
        // μ_imm is ignored for them.
        if (muImm > 0.0 && !conditionEvent) { // only for unconditional events
          this.backwardType = BackwardTypes.continuous;
          this.mu = this.muImm;
        }
        break;
      }
      case NONREP_SPARE:
        if (this.lambdaOp <= 0.0 || this.wdK <= 0.0) {
          TextOutput.addText(("Error in generic basic event " + this.eventName) + ": One of lambda_op>0 or wd_k>0 not fulfilled.",
              TextCategories.Error);
          return false; // invalid data
        }

        // failure probability during mission time
        this.effectiveLambda = this.lambdaOp;

        double temp = Math.pow(this.effectiveLambda * aEndTime, this.wdK);
        double qPn = Math.exp(-temp);

        this.fT = -Math.expm1(-temp);
        this.fTU = -Math.expm1(-temp * commonCauseComplement);
        this.fTC = -Math.expm1(-temp * commonCause);
        this.qMax = this.fT;
        this.qMaxU = this.fTU;
        this.qMaxC = this.fTC;

        // time average of the unavailability over the mission time
        this.qMean = integrateUnreliability(new WeibullUnreliability(this, this.effectiveLambda, this.wdK), 0.0, aEndTime) / aEndTime;
        this.qMeanU = this.qMean * commonCauseComplement;
        this.qMeanC = this.qMean * commonCause;

        if (this.wdK == 1.0)
          this.hMean = this.effectiveLambda;
        else {
          this.hMean = -Math.log(qPn) / aEndTime;
          if (!Double.isFinite(this.hMean))
            this.hMean = 1e3;
        }

        this.hMeanUnavail = this.hMean * (1.0 - qMean);
        this.hMeanMaxUnavail = this.hMean * (1.0 - qMax);
        this.hMeanUnavailU = this.hMean * commonCauseComplement * (1.0 - qMeanU);
        this.hMeanMaxUnavailU = this.hMean * commonCauseComplement * (1.0 - qMaxU);
        this.hMeanUnavailC = this.hMean * commonCause * (1.0 - qMeanC);
        this.hMeanMaxUnavailC = this.hMean * commonCause * (1.0 - qMaxC);

        if (evalMode == CSystemModel.EvaluationModes.STEADYSTATE) {
          this.forwardType = ForwardTypes.continuous;
          this.backwardType = BackwardTypes.continuous;
          // backward evaluation
          this.mu = this.hMean / this.qMean - this.hMean;
        } else { // variant evaluation with restoration
          this.repFactor = 0.0;

          this.qVariant = true; // not constant in time during iteration
          this.restoredUnavail = 0.0;
          this.restoredUnavailU = 0.0;
          this.restoredUnavailC = 0.0;

          this.yVariant = true;

          this.forwardType = ForwardTypes.continuous;

          this.backwardType = BackwardTypes.none;

          if (this.wdK == 1.0) { // constant
            this.hVariant = false;
            this.hMeanRate = this.effectiveLambda; // always equal to parameter h
          } else {
            this.hVariant = true;

            // rate during the first step: (1-exp(-(lambda*step)^k)) / step
            double ltk = Math.pow(this.effectiveLambda * evTstp, this.wdK);
            this.hMeanRate = -Math.expm1(-ltk) / evTstp;
          }

          // unavailability is zero at mission start
          this.unavailRate = this.hMeanRate;
          this.hRateU = this.commonCauseComplement * this.hMeanRate;
          this.hRateC = this.commonCause * this.hMeanRate;

          if (aEndTime < evTstp * 10) {
            // if the mission time is less than 10 intervals, handle as rate:
            this.restorationPeriod = -1;

            this.qVariant = false; // constant in time during iteration
            this.yVariant = false;
            this.hVariant = false;

            this.restoredUnavail = this.qMean;
            this.restoredUnavailU = this.qMeanU;
            this.restoredUnavailC = this.qMeanC;

            this.hMeanRate = this.hMean;
            this.unavailRate = this.hMeanRate * (1.0 - this.qMean);
            this.hRateU = this.hMeanRate * this.commonCauseComplement * (1.0 - this.qMeanU);
            this.hRateC = this.hMeanRate * this.commonCause * (1.0 - this.qMeanC);

            TextOutput.addTextIfNew(
                ("Note: In " + this.eventName) + ": T_Life less than 10 times the iteration interval. Handled as constant rate and constant unavailability.",
                TextCategories.Info);

            this.backwardType = BackwardTypes.continuous;
          }
        }
        break;

      case LINK:
        if (!this.evaluateLink(evalMode, evTstp, aMonitor)) {
          return false;
        }
        break;

      default:
        TextOutput.addText(("Error in generic basic event " + this.eventName) + ": Basic event model not defined.", TextCategories.Error);
        return false;
    }// switch

    // This runs after the model branches, so it overrides any rate or cumulated probability they
    // computed for a condition event.
    if (this.conditionEvent) { // condition events have no occurrence rate and no cumulated probability
      this.hMean = 0.0;
      this.hMeanRate = 0.0;
      this.hMeanUnavail = 0.0;
      this.hMeanMaxUnavail = 0.0;
      this.unavailRate = 0.0;
      this.hMeanUnavailU = 0.0;
      this.hMeanMaxUnavailU = 0.0;
      this.hRateU = 0.0;
      this.hMeanUnavailC = 0.0;
      this.hMeanMaxUnavailC = 0.0;
      this.hRateC = 0.0;

      this.fT = 0.0;
      this.fTU = 0.0;
      this.fTC = 0.0;
      this.ftAverage = 0.0;
      this.ftU = 0.0;
      this.ftC = 0.0;
      this.yVariant = false;
      this.hVariant = false;

      this.forwardType = ForwardTypes.instantaneous;
      this.backwardType = BackwardTypes.none;
    }

    // Scaling comes last, so it applies to the final values of every model, including the zeroed
    // values of condition events.
    if (this.scaleFactor != 1.0) {
      this.qMean *= this.scaleFactor;
      this.qMeanU *= this.scaleFactor;
      this.qMeanC *= this.scaleFactor;
      this.qMax *= this.scaleFactor;
      this.qMaxU *= this.scaleFactor;
      this.qMaxC *= this.scaleFactor;
      this.restoredUnavail *= this.scaleFactor;
      this.restoredUnavailU *= this.scaleFactor;
      this.restoredUnavailC *= this.scaleFactor;
      this.fT *= this.scaleFactor;
      this.fTU *= this.scaleFactor;
      this.fTC *= this.scaleFactor;
      this.ftAverage *= this.scaleFactor;
      this.ftU *= this.scaleFactor;
      this.ftC *= this.scaleFactor;
      this.hMean *= this.scaleFactor;
      this.hMeanRate *= this.scaleFactor;
      this.hMeanUnavail *= this.scaleFactor;
      this.hMeanMaxUnavail *= this.scaleFactor;
      this.unavailRate *= this.scaleFactor;
      this.hMeanUnavailU *= this.scaleFactor;
      this.hRateU *= this.scaleFactor;
      this.hMeanUnavailC *= this.scaleFactor;
      this.hRateC *= this.scaleFactor;
      this.hMeanMaxUnavailU *= this.scaleFactor;
      this.hMeanMaxUnavailC *= this.scaleFactor;
      this.commonCauseRate *= this.scaleFactor;
      this.commonCauseProb *= this.scaleFactor;
    }

    this.meanValuesValid = true;// success
    return true;
  }// evaluate()

  /**
   * Evaluates a link generic basic event. The linked system model is evaluated and its results are taken over.
   * 
   * @param evalMode --
   *          the evaluation mode
   * @param step --
   *          the iteration interval
   * @param aMonitor --
   *          the progress monitor
   * 
   * @return boolean
   */
  private boolean evaluateLink(CSystemModel.EvaluationModes evalMode, double step, ProgressMonitor aMonitor) {
    CSystemModel model;

    if (this.linkedModelName.isEmpty()) { // model within the same library.
      if (this.linkedTopEvent == null)
        return false;
      model = this.linkedTopEvent.getSystemModel();
    } else { // external model: searched in the package by name
      this.linkedTopEvent = this.library.getPackage().getSystemModel(this.linkedModelName);
      if (this.linkedTopEvent == null) {
        TextOutput.addTextIfNew(("Error in generic basic event " + this.eventName) + ": Referred model not found in project.",
            TextCategories.Error);
        return false;
      }
      model = this.linkedTopEvent.getSystemModel();
    }

    // A condition link needs a linked model that calculates Q. A house link needs one that
    // calculates a frequency (HQ).
    if (this.conditionEvent) {
      if (model.getCalcValue() == CSystemModel.CalcValues.F) {
        TextOutput.addTextIfNew(("Error in generic basic event " + this.eventName)
            + ": GBE is marked as 'condition', but referred model doesn't calculate Q.", TextCategories.Error);
        return false;
      }
    } else if (this.houseEvent && model.getCalcValue() != CSystemModel.CalcValues.HQ) {
      TextOutput.addTextIfNew(("Error in generic basic event " + this.eventName)
          + ": GBE is marked as 'house event', but referred model doesn't calculate frequency.", TextCategories.Error);
      return false;
    }

    if (!model.evaluateSystemModel(aMonitor))
      return false;

    // get notified about changes of the linked model
    model.addPChangeListener(this);

    this.qMean = this.linkedTopEvent.getQ_mean();
    this.qMeanU = this.qMean * this.commonCauseComplement;
    this.qMeanC = this.qMean * this.commonCause;
    this.qMax = this.linkedTopEvent.getQ_max();
    this.qMaxU = this.qMax * this.commonCauseComplement;
    // qMax is used here for the common cause maximum.
    this.qMaxC = this.qMax * this.commonCause;
    // The time dependence follows the linked model: transient models make the restored
    // unavailability vary per index.
    this.qVariant = model.isTransient();
    this.cachedIndex = -1;

    if (!this.conditionEvent) { // house/undeveloped/normal link
      this.fT = this.linkedTopEvent.getF_T();
      this.fTU = this.fT * this.commonCauseComplement;
      this.fTC = this.fT * this.commonCause;

      this.hMean = this.linkedTopEvent.geth_mean();
      this.hMeanRate = this.hMean;
      this.hMeanUnavail = this.hMean * (1.0 - this.qMean);
      this.hMeanMaxUnavail = this.hMean * (1.0 - this.qMax);

      this.hMeanUnavailU = this.hMean * this.commonCauseComplement * (1.0 - this.qMeanU);
      this.hMeanMaxUnavailU = this.hMean * this.commonCauseComplement * (1.0 - this.qMaxU);

      this.hMeanUnavailC = this.hMean * this.commonCause * (1.0 - this.qMeanC);
      this.hMeanMaxUnavailC = this.hMean * this.commonCause * (1.0 - this.qMaxC);

      this.forwardType = ForwardTypes.continuous;
      this.yVariant = model.isTransient(); // variance is inherited from the linked model
      this.hVariant = model.isTransient();
      if (this.t0 > this.tCheck) {
        TextOutput.addTextIfNew(("Warning in generic basic event " + this.eventName) + ": t0 > T_check. Set t0=0.", TextCategories.Warning);
        this.t0 = 0.0;
      }
      // Restoration requires both times to be non-negative and at least one of them to be
      // positive. The same test appears in hasFaultTreeRestoration and hasMarkovRestoration.
      if (this.tCheck >= 0.0 && this.tRep >= 0.0 && (this.tCheck > 0.0 || this.tRep > 0.0)) {
        // repairable
        if (evalMode == CSystemModel.EvaluationModes.STEADYSTATE) {
          this.backwardType = BackwardTypes.continuous;
          this.mu = this.hMean / this.qMean - this.hMean;
        } else {
          this.restorationPeriod = this.tCheck;
          this.repFactor = this.tRep / (this.tRep + this.tCheck);

          this.backwardType = BackwardTypes.cyclic;
          if (this.tCheck < step * 10) {
            // test interval shorter than 10 iteration steps: constant restoration rate
            this.restorationPeriod = -1.0;
            TextOutput.addTextIfNew(
                ("Note: In " + this.eventName)
                    + ": In case this link is used inside a Markov model: T_test less than 10 times the iteration interval. Handled as constant restoration rate.",
                TextCategories.Info);
            this.backwardType = BackwardTypes.continuous;
            // qMean is given a lower limit of 1e-12 to keep mu finite. Example: h 1e-6 and q 0
            // give mu = 1e6 - 1e-6.
            if (qMean > 1.0e-12) {
              this.mu = this.hMean / this.qMean - this.hMean;
            } else {
              this.mu = this.hMean / 1.0e-12 - this.hMean; // lower limit for the unavailability
            }
          }
        }// variant eval
      } else {
        // no restoration
        this.mu = 0.0;
      }
    } // no condition event

    return true;
  }// evaluateLink()

  /**
   * Update the variant values for a specific time step (index), which is used in CTMC and simulation.
   * 
   * @param index --
   *          the iteration index
   */
  final void updateForIndex(int index) {
    // The cache makes repeated calls for one index cheap. evaluate and clearMeanValues reset
    // cachedIndex to -1, so the first call after them always recomputes.
    if (index == this.cachedIndex)
      return;

    this.cachedIndex = index;
    // Example: index 25 with a step of 10 gives time 250.
    double tout = this.cachedIndex * this.evalStep;

    switch (this.model) {
      case NONREP: { // non-repairable event

        // The survival products carry over from call to call and are multiplied at each
        // replacement. The values are therefore only consistent when indices are requested in
        // increasing order, starting at 0.
        if (index == 0) {
          this.survivalNo = 1.0;
          this.survivalU = 1.0;
          this.survivalC = 1.0;
          this.ftAverage = 0.0;
          this.ftU = 0.0;
          this.ftC = 0.0;

          // The rest will be filled at the next call
          break;
        }

        double temp;
        double z = tout;
        // With replacement, z is the time since the last replacement. Example: life 300 and time
        // 650 give 50.
        if (this.truncatedLife)
          z %= this.compLifetime;

        double ltk = this.effectiveLambda * z;

        // For k < 1 the hazard is unbounded at the start of a life interval, so the mean rate over
        // the first step is used there instead.
        if (z < this.evalStep) {
          // first step after a replacement
          if (this.wdK < 1.0)
            this.hMeanRate = -Math.expm1(-Math.pow(this.effectiveLambda * this.evalStep, this.wdK)) / this.evalStep;
          else {
            temp = Math.pow(ltk, this.wdK);
            if (ltk == 0.0)
              this.hMeanRate = 0.0;
            else
              this.hMeanRate = this.effectiveLambda * this.wdK * (temp / ltk);
          }
          // The survival of the completed life interval is multiplied into the accumulated product
          // before the new interval starts.
          temp = -Math.pow(this.effectiveLambda * this.compLifetime, this.wdK);
          this.survivalNo *= Math.exp(temp);
          this.survivalU *= Math.exp(temp * this.commonCauseComplement);
          this.survivalC *= Math.exp(temp * this.commonCause);
          this.ftAverage = 1.0 - this.survivalNo;
          this.ftU = 1.0 - this.survivalU;
          this.ftC = 1.0 - this.survivalC;
          this.restoredUnavail = 0;
          this.restoredUnavailU = 0;
          this.restoredUnavailC = 0;
        } else {
          // Weibull hazard rate
          temp = Math.pow(ltk, this.wdK);
          if (ltk == 0.0)
            this.hMeanRate = 0.0;
          else
            this.hMeanRate = this.effectiveLambda * this.wdK * (temp / ltk);

          double qPn = Math.exp(-temp);
          double qU2 = Math.exp(-temp * this.commonCauseComplement);
          double qC2 = Math.exp(-temp * this.commonCause);
          // The cumulated probability combines all earlier life intervals (survivalNo) with the
          // survival in the current one.
          this.ftAverage = 1.0 - this.survivalNo * qPn;
          this.ftU = 1.0 - this.survivalU * qU2;
          this.ftC = 1.0 - this.survivalC * qC2;
          this.restoredUnavail = 1.0 - qPn;
          this.restoredUnavailU = 1.0 - qU2;
          this.restoredUnavailC = 1.0 - qC2;
        }

        // update unavailability rate for backward algorithm
        if (this.yVariant) {
          this.unavailRate = this.hMeanRate * (1.0 - this.restoredUnavail);
          this.hRateU = this.hMeanRate * this.commonCauseComplement * (1.0 - this.restoredUnavailU);
          this.hRateC = this.hMeanRate * this.commonCause * (1.0 - this.restoredUnavailC);
        }
        break;
      } // case NONREP

      case REPAIRABLE: { // repairable event
        double tt;
        // Java's % keeps the sign of the dividend, so times before t0 become negative and fall
        // back to the plain time. Example: t0 200, T_check 1000 and time 100 give -100, so tt =
        // 100; time 1300 gives tt = 100.
        tt = (tout - this.t0) % (this.tCheck);
        if (tt < 0.0)
          tt = tout;// for t < t0, there is no rep factor yet.

        if (this.tRep >= 1e-3) { // long repair time
          double temp = this.effectiveLambda * this.tRep;
          double temp3 = -this.effectiveLambda * tt / (temp + 1.0);
          // The unavailability after a test starts at z/(z + 1) and rises towards 1 at the rate
          // λ/(z + 1), with z = λ·T_rep.
          this.restoredUnavail = (-Math.expm1(temp3) + temp) / (temp + 1.0);
          temp = this.effectiveLambda * this.commonCauseComplement * this.tRep;
          temp3 = -this.effectiveLambda * commonCauseComplement * tt / (temp + 1.0);
          this.restoredUnavailU = (-Math.expm1(temp3) + temp) / (temp + 1.0);
          temp = this.effectiveLambda * this.commonCause * this.tRep;
          temp3 = -this.effectiveLambda * commonCause * tt / (temp + 1.0);
          this.restoredUnavailC = (-Math.expm1(temp3) + temp) / (temp + 1.0);
        } else { // short repair time: repair time is negligible in calculation
          this.restoredUnavail = -Math.expm1(-this.effectiveLambda * tt);
          this.restoredUnavailU = -Math.expm1(-this.effectiveLambda * this.commonCauseComplement * tt);
          this.restoredUnavailC = -Math.expm1(-this.effectiveLambda * this.commonCause * tt);
        }

        if (this.yVariant) {
          this.unavailRate = this.effectiveLambda * (1.0 - this.restoredUnavail);
          this.hRateU = this.effectiveLambda * this.commonCauseComplement * (1.0 - this.restoredUnavailU);
          this.hRateC = this.effectiveLambda * this.commonCause * (1.0 - this.restoredUnavailC);
        }
        this.hMeanRate = this.effectiveLambda; // constant occurrence rate
        this.ftAverage = -Math.expm1(-this.effectiveLambda * tout);
        this.ftU = -Math.expm1(-this.effectiveLambda * this.commonCauseComplement * tout);
        this.ftC = -Math.expm1(-this.effectiveLambda * this.commonCause * tout);
        break;
      } // case REPAIRABLE

      case STANDBY_REP: { // standby
        double tt;
        tt = (tout - this.t0) % (this.tCheck);
        if (tt < 0.0)
          tt = tout;
        // This is the standby curve q(tt) = 1 + cv·e^(cv·λ_sb·tt). At tt = 0 it equals standbyE,
        // the unavailability right after a test.
        double cv = this.standbyE - 1.0;
        this.restoredUnavail = cv * Math.expm1(cv * this.lambdaSb * (tt)) + this.standbyE;
        cv = this.standbyF - 1.0;
        this.restoredUnavailU = cv * Math.expm1(cv * this.lambdaSb * this.commonCauseComplement * (tt)) + this.standbyF;
        cv = this.standbyG - 1.0;
        this.restoredUnavailC = cv * Math.expm1(cv * lambdaSb * commonCause * (tt)) + this.standbyG;
        break;
      } // case STANDBY_REP;

      case CYCLIC: { // cyclic events
        double temp;
        double z = tout;
        if (index == 0)
          this.ftAverage = 0.0; // nothing has occurred before the first step
        // A negative value means the first occurrence has not happened yet. Example: t0 50, period
        // 100 and time 30 give -20.
        z = (z - this.t0) % this.occurrencePeriod;
        if (z < 0.0) {
          this.ftAverage = 0.0; // before the first occurrence
          this.ftU = 0.0;
          this.ftC = 0.0;
          break;
        }
        // The occurrence probability γ is spread over the step in which the occurrence falls, as
        // the rate γ / step.
        if (z < this.evalStep) {
          // occurrence step
          this.hMeanRate = this.gamma / this.evalStep;
          this.unavailRate = this.hMeanRate * (1.0 - this.restoredUnavail);
          this.hRateU = this.unavailRate;
          this.commonCauseRate = this.gamma;
          this.ftAverage = 1.0 - (1 - this.ftAverage) * (1.0 - this.gamma);
          this.ftU = this.ftAverage;

        } else if (z < 2 * this.evalStep) {
          // step after the occurrence
          if (this.houseEvent)
            this.restoredUnavail = 0.0; // house event is restored immediately
          else if (this.returnDelay > 0)
            this.restoredUnavail = this.gamma;
          else {
            // Without a return delay, repeated occurrences accumulate. Example: with γ 0.1 the
            // value goes 0 → 0.1 → 0.19.
            this.restoredUnavail += (1.0 - this.restoredUnavail) * this.gamma;
          }
          this.restoredUnavailU = this.restoredUnavail;
          this.hMeanRate = 0.0;
          this.commonCauseRate = 0.0;
          this.unavailRate = 0.0;
          this.hRateU = 0.0;
        }

        if (this.returnDelay > 0) {
          // last restoring time: one return delay after the last occurrence
          temp = Math.floor((tout - this.t0 - this.returnDelay) / this.occurrencePeriod) * this.occurrencePeriod + this.t0 + this.returnDelay;
          z = tout - temp;
          // restored in the step after the return delay elapsed
          if (temp > 0 && z < this.evalStep)
            this.restoredUnavail = this.restoredUnavailU = this.restoredUnavailC = 0;
        }

        break;
      } // case CYCLIC

      case IMMEDIATE: // constant values
        break;

      case NONREP_SPARE: { // non repairable spare event
        if (index == 0) {
          this.survivalNo = 1.0;
          this.survivalU = 1.0;
          this.survivalC = 1.0;
          this.ftAverage = 0.0;
          this.ftU = 0.0;
          this.ftC = 0.0;

          // The rest will be filled at the next call
          break;
        }
        double z = tout;

        double ltk = this.effectiveLambda * z;

        double temp;
        if (z < this.evalStep) {
          // first step
          if (this.wdK < 1.0)
            this.hMeanRate = -Math.expm1(-Math.pow(this.effectiveLambda * this.evalStep, this.wdK)) / this.evalStep;
          else {
            temp = Math.pow(ltk, this.wdK);
            if (ltk == 0.0)
              this.hMeanRate = 0.0;
            else
              this.hMeanRate = this.effectiveLambda * this.wdK * (temp / ltk);
          }
          temp = -Math.pow(this.effectiveLambda * this.compLifetime, this.wdK);
          this.survivalNo *= Math.exp(temp);
          this.survivalU *= Math.exp(temp * this.commonCauseComplement);
          this.survivalC *= Math.exp(temp * this.commonCause);
          this.ftAverage = 1.0 - this.survivalNo;
          this.ftU = 1.0 - this.survivalU;
          this.ftC = 1.0 - this.survivalC;
          this.restoredUnavail = 0;
          this.restoredUnavailU = 0;
          this.restoredUnavailC = 0;
        } else {
          // Weibull hazard rate
          temp = Math.pow(ltk, this.wdK);
          if (ltk == 0.0)
            this.hMeanRate = 0.0;
          else
            this.hMeanRate = this.effectiveLambda * this.wdK * (temp / ltk);

          double qPn = Math.exp(-temp);
          double qU2 = Math.exp(-temp * this.commonCauseComplement);
          double qC2 = Math.exp(-temp * this.commonCause);
          this.ftAverage = 1.0 - this.survivalNo * qPn;
          this.ftU = 1.0 - this.survivalU * qU2;
          this.ftC = 1.0 - this.survivalC * qC2;
          this.restoredUnavail = 1.0 - qPn;
          this.restoredUnavailU = 1.0 - qU2;
          this.restoredUnavailC = 1.0 - qC2;
        }
        if (this.yVariant) {
          this.unavailRate = this.hMeanRate * (1.0 - this.restoredUnavail);
          this.hRateU = this.hMeanRate * this.commonCauseComplement * (1.0 - this.restoredUnavailU);
          this.hRateC = this.hMeanRate * this.commonCause * (1.0 - this.restoredUnavailC);
        }
        break;
      } // case NONREP_SPARE

      case LINK:
        // Link values come straight from the linked model at the time index × evalStep. This
        // requires linkedTopEvent to be set by evaluateLink.
        this.restoredUnavail = this.linkedTopEvent.getSystemModel().getQ_t(this.cachedIndex * this.evalStep);
        this.restoredUnavailU = this.restoredUnavail * this.commonCauseComplement;
        this.restoredUnavailC = this.restoredUnavail * this.commonCause;

        if (this.hVariant) {
          this.hMeanRate = this.linkedTopEvent.getSystemModel().geth_t(this.cachedIndex * this.evalStep);
        }
        if (this.yVariant) {
          this.unavailRate = this.hMeanRate * (1.0 - restoredUnavail);
          this.hRateU = this.hMeanRate * this.commonCauseComplement * (1.0 - this.restoredUnavailU);
          this.hRateC = this.hMeanRate * this.commonCause * (1.0 - this.restoredUnavailC);
        }
        this.ftAverage = this.linkedTopEvent.getSystemModel().getF_T();
        this.ftU = this.ftAverage * this.commonCauseComplement;
        this.ftC = this.ftAverage * this.commonCause;
        break;

      default:
        // noop
    }
    // Scaling is repeated here because every call recomputes the per-index values without it.
    if (this.scaleFactor != 1.0) {
      this.restoredUnavail *= this.scaleFactor;
      this.restoredUnavailU *= this.scaleFactor;
      this.restoredUnavailC *= this.scaleFactor;
      this.ftAverage *= this.scaleFactor;
      this.ftU *= this.scaleFactor;
      this.ftC *= this.scaleFactor;
      this.hMeanRate *= this.scaleFactor;
      this.unavailRate *= this.scaleFactor;
      this.hRateU *= this.scaleFactor;
      this.hRateC *= this.scaleFactor;
      this.commonCauseRate *= this.scaleFactor;
    }
  }// updateForIndex

  /**
   * Integrates g over [0, lb] by placing each tabulated node pair symmetrically around the
   * interval center and summing the weighted function values. The weighted sum is then scaled by
   * the half width. Example: lb = 100 gives center 50 and half width 50, so the node 0.5 is
   * evaluated at 25 and at 75.
   */
  private static double integrateUnreliability(WeibullUnreliability g, double la, double lb) {
    // symmetric quadrature with 50 node pairs; the integration always starts at 0
    double[] xi = { 0.015628984421543084, 0.046871682421591634, 0.07806858281343663, 0.10918920358006111, 0.14020313723611397,
        0.17108008053860327, 0.201789864095736, 0.23230248184497396, 0.2625881203715035, 0.292617188038472, 0.32236034390052914,
        0.3517885263724217, 0.38087298162462996, 0.40958529167830154, 0.4378974021720315, 0.46578164977335806, 0.49321078920819095,
        0.520158019881763, 0.5465970120650941, 0.5725019326213812, 0.5978474702471788, 0.6226088602037078, 0.6467619085141293,
        0.670283015603141, 0.693149199355802, 0.7153381175730564, 0.7368280898020207, 0.7575981185197072, 0.7776279096494955,
        0.7968978923903145, 0.8153892383391762, 0.8330838798884008, 0.8499645278795913, 0.8660146884971647, 0.8812186793850184,
        0.895561644970727, 0.9090295709825297, 0.921609298145334, 0.9332885350430795, 0.944055870136256, 0.9539007829254917,
        0.9628136542558156, 0.9707857757637063, 0.9778093584869183, 0.983877540706057, 0.9889843952429918, 0.9931249370374434,
        0.9962951347331251, 0.9984919506395958, 0.9997137267734413 };
    double[] wi = { 0.031255423453863354, 0.031224884254849358, 0.031163835696209907, 0.031072337427566515, 0.030950478850490987,
        0.03079837903115259, 0.030616186583980447, 0.03040407952645482, 0.030162265105169145, 0.029890979593332832, 0.029590488059912642,
        0.029261084110638276, 0.0289030896011252, 0.028516854322395098, 0.028102755659101173, 0.02766119822079239, 0.02719261344657688,
        0.026697459183570964, 0.026176219239545676, 0.025629402910208116, 0.02505754448157959, 0.024461202707957052, 0.023840960265968207,
        0.023197423185254123, 0.022531220256336273, 0.021843002416247388, 0.021133442112527642, 0.020403232646209433, 0.019653087494435305,
        0.018883739613374903, 0.018095940722128116, 0.017290460568323583, 0.016468086176145213, 0.015629621077546004, 0.014775884527441302,
        0.013907710703718773, 0.013025947892971542, 0.012131457662979498, 0.011225114023185977, 0.01030780257486897, 0.009380419653694457,
        0.00844387146966897, 0.007499073255464711, 0.006546948450845322, 0.005588428003865515, 0.0046244500634221196, 0.0036559612013263754,
        0.0026839253715534826, 0.0017093926535181052, 0.0007346344905056717 };
    double sum = 0.0;
    int ii;

    // half width and center of the interval
    double halfWidth = lb * 0.5, center = 0.5 * (lb + 0.0);

    for (ii = 0; ii < xi.length; ++ii) {
      sum += wi[ii] * (g.evaluate(center - halfWidth * xi[ii]) + g.evaluate(center + halfWidth * xi[ii]));
    }

    return halfWidth * sum;
  }// integrateUnreliability()

  /**
   * Use conservative failure data (unavailability and occurrence rates).
   * 
   * @param aSafetyFactor --
   *          the safety factor
   * 
   * @return boolean
   */
  final boolean useConservativeBounds(double aSafetyFactor) {
    // not possible for condition events with q_imm of 0 or 1 and for links
    if (this.model == GBEmodels.IMMEDIATE && this.conditionEvent && (this.qImm == 0.0 || this.qImm == 1.0))
      return false;
    // Links take their values from the linked model, so they cannot be scaled here.
    if (this.model == GBEmodels.LINK)
      return false;

    this.lowerBounds = false;
    this.upperBounds = false;
    // Conservative mode scales every result by the safety factor in evaluate and updateForIndex,
    // and clears both bound flags.
    this.scaleFactor = aSafetyFactor;
    this.clearMeanValues();
    return true;
  }

  /**
   * Use lower unavailability (and occurrence rate) bounds for the results
   * 
   * @return boolean
   */
  final boolean useLowerBounds() {
    // not possible for condition events with q_imm of 0 or 1
    if ((this.model == GBEmodels.IMMEDIATE) && (this.conditionEvent)) {
      if (this.qImm == 0.0)
        return false;
      else if (this.qImm == 1.0)
        return false;
    }
    // Lower and upper bounds exclude each other and reset the scale factor, so the last call wins.
    this.lowerBounds = true;
    this.upperBounds = false;
    this.scaleFactor = 1.0;
    this.clearMeanValues();
    return true;
  }

  /**
   * Use upper unavailability(and occurrence rate) bounds for the results
   *
   * @return boolean
   */
  final boolean useUpperBounds() {
    // not possible for condition events with q_imm of 0 or 1
    if ((this.model == GBEmodels.IMMEDIATE) && (this.conditionEvent)) {
      if (this.qImm == 0.0)
        return false;
      else if (this.qImm == 1.0)
        return false;
    }
    this.lowerBounds = false;
    this.upperBounds = true;
    this.scaleFactor = 1.0;
    this.clearMeanValues();
    return true;
  }

  /**
   * Reset lower / upper unavailability (and occurrence rate) bounds for the results
   * 
   * @return boolean
   */
  final boolean resetBounds() {
    // The cleared mean values force the next evaluation to use the normal model formulas again.
    this.lowerBounds = false;
    this.upperBounds = false;
    this.scaleFactor = 1.0;
    this.clearMeanValues();
    return true;
  }

  /**
   * @return double the mean occurrence rate
   */
  public final double geth_all_mean() {
    return this.hMean;
  }

  /**
   * @param index -
   * 
   * @return double the occurrence rate of this event at the given iteration index, or the mean rate if it is constant.
   */
  final double getConditionalRate(int index) {
    // The flags set by evaluate decide whether a per-index value or the constant mean is returned.
    if (this.hVariant) {
      if (index != this.cachedIndex)
        this.updateForIndex(index);
      return this.hMeanRate;
    } else
      return this.hMean;
  }// getConditionalRate()

  /**
   * @param index -
   * 
   * @return double the unavailability rate of this event at iteration index.
   */
  final double getUnavailRate(int index) {
    if (this.yVariant) {
      if (index != this.cachedIndex)
        this.updateForIndex(index);
      return this.unavailRate;
    } else
      return this.hMeanUnavail;
  }// getUnavailRate()

  /**
   * @param index -
   * 
   * @return double the unavailability rate of the independent (single) part of this event at iteration index.
   */
  final double getUnavailRateU(int index) {
    if (this.yVariant) {
      if (index != this.cachedIndex)
        this.updateForIndex(index);
      return this.hRateU;
    } else
      return this.hMeanUnavailU;
  }// getUnavailRateU()

  /**
   * @param index -
   * 
   * @return double the unavailability rate of the common cause part of this event at iteration index.
   */
  final double getUnavailRateC(int index) {
    if (this.yVariant) {
      if (index != this.cachedIndex)
        this.updateForIndex(index);
      return this.hRateC;
    } else
      return this.hMeanUnavailC;
  }// getUnavailRateC()

  /**
   * @return double the mean unavailability
   */
  public final double getQ_all_mean() {
    return this.qMean;
  }

  /**
   * @param index -
   * 
   * @return double the variant unavailability used during simulation and Markov process in restored state.
   */
  final double getRestoredUnavail(int index) {
    if (this.qVariant) {
      if (index != this.cachedIndex)
        this.updateForIndex(index);
      return this.restoredUnavail;
    } else
      return this.qMean;
  }// getRestoredUnavail()

  /**
   * @param index -
   * 
   * @return double the variant unavailability used during simulation and Markov process in restored state.
   */
  final double getRestoredUnavailU(int index) {
    if (this.qVariant) {
      if (index != cachedIndex)
        updateForIndex(index);
      return this.restoredUnavailU;
    } else
      return this.qMeanU;
  }// getRestoredUnavailU()

  /**
   * @param index -
   * 
   * @return double the variant unavailability used during simulation and Markov process in restored state.
   */
  final double getRestoredUnavailC(int index) {
    if (this.qVariant) {
      if (index != cachedIndex)
        updateForIndex(index);
      return this.restoredUnavailC;
    } else
      return this.qMeanC;
  }// getRestoredUnavailC()

  /**
   * @param index -
   * @return the probability of occurrence.
   */
  final double getFT(int index) {
    if (this.gVariant) {
      if (index != cachedIndex)
        updateForIndex(index);
      return this.ftAverage;
    } else
      return this.fT;
  }// getFT()

  /**
   * @param index -
   * @return the probability of occurrence of the independent (single) part.
   */
  final double getFTU(int index) {
    if (this.gVariant) {
      if (index != cachedIndex)
        updateForIndex(index);
      return this.ftU;
    } else
      return this.fTU;
  }// getFTU()

  /**
   * @param index -
   * @return the probability of occurrence of the common cause part.
   */
  final double getFTC(int index) {
    if (this.gVariant) {
      if (index != cachedIndex)
        updateForIndex(index);
      return this.ftC;
    } else
      return this.fTC;
  }// getFTC()

  /**
   * @return the restoration rate
   */
  public final double getMu() {
    return this.mu;
  }

  /**
   * @param index -
   * 
   * @return the common cause probability of occurrence during the current iteration.
   */
  final double getCommonCauseProb(int index) {
    // The choice between per-step and mean common cause probability uses the unavailability flag
    // qVariant.
    if (this.qVariant) {
      if (index != this.cachedIndex)
        this.updateForIndex(index);
      return this.commonCauseRate;
    } else
      return this.commonCauseProb;
  }// getCommonCauseProb()

  // ----------------------- Element/Document management --------------------------------------

  /** @return the occurrence period of cyclic events */
  public final double getOccurrencePeriod() {
    return occurrencePeriod;
  }

  /** @return the restoration period */
  public final double getRestorationPeriod() {
    return restorationPeriod;
  }

  /** @return the fraction of the failure duration due to repair */
  public final double getRepFactor() {
    return repFactor;
  }

  public final ForwardTypes getForwardType() {
    return forwardType;
  }

  public final BackwardTypes getBackwardType() {
    return backwardType;
  }

  public final boolean isQVariant() {
    return qVariant;
  }

  public final boolean isHVariant() {
    return hVariant;
  }

  public final String getString(int index) {

    // index is the position in Parameters, in the same order as ParameterNames. Out-of-range
    // values return an empty string.
    if ((index < 0) || (index >= Parameters.values().length)) {
      return "";
    }

    switch (Parameters.values()[index]) {
      case NAME:
        return getName();
      case DESCRIPTION: { // first non-empty description
        return this.descriptions.getFirstDescription();
      }
      case USAGE:
        if (this.library == null)
          return "";
        // Referring models are listed one per line.
        ArrayList models = this.library.getProject().getLocallyReferringModels(this);
        // create usage string
        String usage = "";
        Iterator it = models.iterator();
        while (it.hasNext()) {
          CModel model = (CModel) it.next();
          if (usage.isEmpty())
            usage += model.getName();
          else
            // second line
            usage += "\n" + model.getName();
        }
        return usage;
      case MODEL:
        switch (this.model) {
          case NONREP:
            return "Non repairable";
          case REPAIRABLE:
            return "Repairable";
          case STANDBY_REP:
            return "Standby";
          case CYCLIC:
            return "Cyclic";
          case IMMEDIATE:
            return "Immediate";
          case NONREP_SPARE:
            return "Non repairable spare";
          case LINK:
            return "Link";
          default:
            return "";
        }
      case LAMBDAO:
        return CGenericBasicEvent.sciFormat3.format(this.lambdaOp);
      case LAMBDAS:
        return CGenericBasicEvent.sciFormat3.format(this.lambdaSb);
      case DC:
        return CGenericBasicEvent.plainFormat.format(this.dutycycle);
      case WD_K:
        return CGenericBasicEvent.plainFormat.format(this.wdK);
      case COMPONENTLIFETIME:
        return CGenericBasicEvent.plainFormat.format(this.compLifetime);
      case TOP:
        return CGenericBasicEvent.plainFormat.format(this.tOp);
      case TREP:
        return CGenericBasicEvent.plainFormat.format(this.tRep);
      case TCHK:
        return CGenericBasicEvent.plainFormat.format(this.tCheck);
      case DT:
        return CGenericBasicEvent.plainFormat.format(this.dt);
      case T0:
        return CGenericBasicEvent.plainFormat.format(this.t0);
      case TDELAY:
        return CGenericBasicEvent.plainFormat.format(this.returnDelay);
      case QIMM:
        return CGenericBasicEvent.sciFormat3.format(this.qImm);
      case HIMM:
        return CGenericBasicEvent.sciFormat3.format(this.hImm);
      case MUIMM:
        return CGenericBasicEvent.sciFormat3.format(this.muImm);
      case GAMMA:
        return CGenericBasicEvent.plainFormat.format(this.gamma);
      case N:
        return CGenericBasicEvent.plainFormat.format(this.cycleCount);
      case LINKNAME:
        return this.linkedModelName;
      case BETA:
        return CGenericBasicEvent.plainFormat.format(this.commonCause);
      default:
        break;
    }

    // default
    return "";
  }// getString()

  // index specifies the model parameter, NOT the output line number
  public static int getAssumedStringLen(int index) {

    // Out-of-range indices return a width of 1.
    if ((index < 0) || (index >= Parameters.values().length)) {
      return 1;
    }

    switch (Parameters.values()[index]) {
      case NAME:
        return 15;
      case DESCRIPTION:
        return 18;
      case USAGE:
        return 18;
      case MODEL:
        return 11;
      case LAMBDAO:
        return 8;
      case LAMBDAS:
        return 8;
      case DC:
        return 6;
      case WD_K:
        return 6;
      case COMPONENTLIFETIME:
        return 8;
      case TOP:
        return 6;
      case TREP:
        return 6;
      case TCHK:
        return 6;
      case DT:
        return 6;
      case T0:
        return 6;
      case TDELAY:
        return 6;
      case QIMM:
        return 8;
      case HIMM:
        return 8;
      case MUIMM:
        return 8;
      case GAMMA:
        return 6;
      case N:
        return 6;
      case LINKNAME:
        return 12;
      case BETA:
        return 6;
      default:
        break;
    }
    return 1;
  }// getAssumedStringLen()

  // ----------------------- Nested types --------------------------------------

  /**
   * Kind of the forward (occurrence) transition of this event in a Markov model, set by evaluate.
   */
  public static enum ForwardTypes {
    /** no occurrence */
    none,
    /** occurrence with a (possibly time-dependent) rate */
    continuous,
    /** occurrence at the moment of demand */
    instantaneous,
    /** occurrence once per occurrence period */
    cyclic
  }

  /**
   * Kind of the backward (restoration) transition of this event in a Markov model, set by evaluate.
   */
  public static enum BackwardTypes {
    /** no restoration */
    none,
    /** restoration with the rate mu */
    continuous,
    /** restoration once per restoration period */
    cyclic
  }

  /**
   * The type modifiers of a generic basic event.
   */
  public static enum Modifiers {
    Condition, House, NotDeveloped, NoOccRate
  }

  /**
   * The parameters of a generic basic event. The entries are in the same order as ParameterNames, ParameterTooltips and the
   * cases of getString, so that the ordinal is the parameter index.
   */
  public static enum Parameters {
    NAME, DESCRIPTION, USAGE, MODEL, LAMBDAO, LAMBDAS, DC, WD_K, COMPONENTLIFETIME, TOP, TREP, TCHK, DT, T0, TDELAY, QIMM, HIMM, MUIMM,
    GAMMA, N, LINKNAME, BETA
  }

  /**
   * Undo of the change of one double-valued parameter.
   */
  private static final class DoubleChangeUndo implements IUndo {
    private final CGenericBasicEvent event;
    private final Parameters parameter;
    private final double savedValue;

    DoubleChangeUndo(CGenericBasicEvent event, Parameters parameter, double savedValue) {
      this.event = event;
      this.parameter = parameter;
      this.savedValue = savedValue;
    }

    @Override
    public void undo() {
      switch (this.parameter) {
        case LAMBDAO:
          event.lambdaOp = savedValue;
          break;
        case LAMBDAS:
          event.lambdaSb = savedValue;
          break;
        case DC:
          event.dutycycle = savedValue;
          break;
        case WD_K:
          event.wdK = savedValue;
          break;
        case COMPONENTLIFETIME:
          event.compLifetime = savedValue;
          break;
        case TOP:
          event.tOp = savedValue;
          break;
        case TREP:
          event.tRep = savedValue;
          break;
        case TCHK:
          event.tCheck = savedValue;
          break;
        case DT:
          event.dt = savedValue;
          break;
        case T0:
          event.t0 = savedValue;
          break;
        case TDELAY:
          event.returnDelay = savedValue;
          break;
        case QIMM:
          event.qImm = savedValue;
          break;
        case HIMM:
          event.hImm = savedValue;
          break;
        case MUIMM:
          event.muImm = savedValue;
          break;
        case GAMMA:
          event.gamma = savedValue;
          break;
        case N:
          event.cycleCount = savedValue;
          break;
        case BETA:
          event.commonCause = savedValue;
          event.commonCauseComplement = 1.0 - savedValue;
          break;
        default:
          return;
      }
      event.markModified();
      event.clearMeanValues(); // invalidates occurrence and unavailability rates as well as fault tree parameters
    }
  }// DoubleChangeUndo

  /**
   * Undo of the change of one type modifier.
   */
  private static final class ModifierChangeUndo implements IUndo {
    private final CGenericBasicEvent event;
    private final Modifiers modifier;
    private final boolean savedFlag;

    ModifierChangeUndo(CGenericBasicEvent event, Modifiers modifier, boolean savedFlag) {
      this.event = event;
      this.modifier = modifier;
      this.savedFlag = savedFlag;
    }

    @Override
    public void undo() {
      switch (this.modifier) {
        case Condition:
          event.conditionEvent = savedFlag;
          break;
        case House:
          event.houseEvent = savedFlag;
          break;
        case NotDeveloped:
          event.undevelopedEvent = savedFlag;
          // The undeveloped flag does not enter evaluate, so the mean values stay valid.
          event.markModified();
          return;
        case NoOccRate:
          event.noOccurrenceRate = savedFlag;
          break;
        default:
          return;
      }
      event.markModified();
      event.clearMeanValues();
    }
  }// ModifierChangeUndo

  /**
   * Undo of a change of the probability model. setModel may also reset the common cause, so it is saved as well.
   */
  private static final class GBEModelChangeUndo implements IUndo {
    private final CGenericBasicEvent event;
    private final GBEmodels savedModel;
    private final double savedCommonCause;
    private final double savedCommonCauseComplement;

    GBEModelChangeUndo(CGenericBasicEvent event) {
      this.event = event;
      this.savedModel = event.model;
      this.savedCommonCause = event.commonCause;
      this.savedCommonCauseComplement = event.commonCauseComplement;
    }

    @Override
    public void undo() {
      event.model = savedModel;
      event.commonCause = savedCommonCause;
      event.commonCauseComplement = savedCommonCauseComplement;
      event.markModified();
      event.clearMeanValues();
    }
  }// GBEModelChangeUndo

  /**
   * Undo of a change of the name of the linked model.
   */
  private static final class LinkedModelNameChangeUndo implements IUndo {
    private final CGenericBasicEvent event;
    private final String savedName;

    LinkedModelNameChangeUndo(CGenericBasicEvent event) {
      this.event = event;
      this.savedName = event.linkedModelName;
    }

    @Override
    public void undo() {
      event.linkedModelName = savedName;
      event.markModified();
      event.clearMeanValues();
    }
  }// LinkedModelNameChangeUndo

  /**
   * The Weibull unreliability 1-exp(-(lambda*t)^k), averaged over the life time to give the mean unavailability.
   */
  private static final class WeibullUnreliability {
    private final double lambda;
    private final double k;

    /**
     * @param owner --
     *          the event whose unreliability is integrated
     * @param lambda --
     *          the (effective) failure rate
     * @param k --
     *          the Weibull shape parameter
     */
    WeibullUnreliability(CGenericBasicEvent owner, double lambda, double k) {
      this.lambda = lambda;
      this.k = k;
    }

    /**
     * @param t --
     *          the time
     * @return the unreliability at time t
     */
    double evaluate(double t) {
      return -Math.expm1(-Math.pow(this.lambda * t, this.k)); // 1-e^-x = -Math.expm1(-x)
    }
  }// WeibullUnreliability
}
