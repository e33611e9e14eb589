/*
 * Models one gate of a fault tree together with the branch of events below it, and carries that
 * branch from XML loading and interactive editing through to analysis results. Edits return
 * EditReturn objects that hold small undo classes, each saving one field or the input list.
 * Analysis first rewrites the branch with determineFinalBranch into a copy that resolves
 * transfer-ins and expands combinations; outside Monte Carlo use it also replaces special gate
 * types conservatively. From that copy, calculateGateValues builds literal pairs, ROBDDs and prime
 * implicants, and calculateGate and calculateValues then compute unavailability, occurrence rate
 * and unreliability for each time step. Three static flags, above all inConditionPath, are shared
 * by every gate during these recursions and must be cleared after each guarded sub-evaluation; cut
 * sets for safety-level checks and Markov chains come from separate recursive walks, and
 * invalidate clears cached values along parent and child gates.
 */
package model.faulttree;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import model.CBasicEvent;
import model.CEvent;
import model.CGenericBasicEvent;
import model.CIntlDescriptions;
import model.CLiteral;
import model.CLiteralPair;
import model.CLiteralPairsList;
import model.CMarkovChain;
import model.CMarkovChains;
import model.CMarkovChains.FinalChainTypes;
import model.CModel;
import model.CNameValueUnitListEntry;
import model.CPackage;
import model.CProject;
import model.CResultList;
import model.CSystemModel;
import model.EditReturn;
import model.GBEmodels;
import model.IVisParamsLoader;
import model.LoaderInfoString;
import model.faulttree.robdd.CBoolExpression;
import model.faulttree.robdd.CFinalROBDD;
import model.faulttree.robdd.CImplicantsBDD;
import model.faulttree.robdd.CROBDD;
import model.faulttree.robdd.IBoolExpression;
import model.markov.CMarkovModel;

import org.jdom2.Attribute;
import org.jdom2.Element;
import org.jdom2.Namespace;
import model.IUndo;

import presenter.ProgressMonitor;
import view.MainWindow;
import view.TextOutput;
import view.TextOutput.TextCategories;

/**
 * This class implements a gate event in a fault tree.
 * A gate is either
 * <ul>
 *  <li>an operator gate like OR, AND, k-out-of-n etc., having prohabilistic inputs (leaf events 
 * in the tree)</li>
 *  <li>a transfer-in gate.</li>
 * </ul>
 */
public final class CGateEvent 
  extends CEvent 
  implements ITreeEvent {
  
  String gateName = "";                         // the gate name (single-language)
  private CIntlDescriptions descriptions = new CIntlDescriptions();     // descriptions translatable into different languages
  /**
   * Qualitative second line of the gate, saved as the secondLine attribute. getSL reads the safety
   * level from the start of this text, so editing it changes what checkToSIRF reports.
   */
  String description = "";
  /**
   * New gates start as OR. The constant's name is what toElement writes and what the v7 loader
   * passes to GateTypes.valueOf.
   */
  GateTypes gateType = GateTypes.OR;
  int combinationCount = 1;                        // needed if gate is "combination" or "reducedCombination"
  /**
   * The n of m-out-of-n. It can only be set while the gate has exactly one input. With several
   * inputs, the old-format loader forces it to the input count, and expandCombinations works from
   * the input count rather than from this field.
   */
  int combinationSize = 1;                         // needed if gate is "combination" or "reducedCombination"
  /**
   * Input order carries meaning. For INHIBIT the second input is the condition and for ITE the
   * third (see getConditionInputIdx), and the diagnosis, replacement and spare gate types also
   * read their inputs at fixed positions.
   */
  ArrayList<ITreeEvent> inputs = new ArrayList<>();         // the list of input events
  String refTreeName = "";                      // in case of transfer in, this is the reference tree
  String refGateName = "";                      // in case of transfer in, this is the name of the gate in the cited tree
  String transferExtension = "";                // in case of transfer in, optional name extension for all events below the gate
  /**
   * A raw set of basic event names. It is saved and restored through undo, consulted by
   * wrapForMonteCarlo and addAffectedGates, and pruned in place by getRestorableGbeNames. Copies
   * made by the private constructor start with an empty set.
   */
  TreeSet restoreEventNames = new TreeSet();            // names of the basic events restored at this gate
  private TreeSet resetEventNames = new TreeSet();  // names of the basic events reset at this gate
  CGateEvent parentGate = null;             // null if there is no parent gate
  /**
   * The rewritten branch last produced by determineFinalBranch. It is built from copies, so the
   * edited inputs stay untouched; invalidate drops it.
   */
  private ITreeEvent finalBranch;
  /**
   * Why the last determineFinalBranch, determineStructureFunction or cut-set call produced null.
   * Parents read it through getNullReason to decide whether a null input is simply dropped
   * (NULL_EVENT, NOOCCRATE) or aborts them.
   */
  private ITreeEvent.NullReasons nullReason;
  /**
   * Set when the final branch vanished as a NULL_EVENT. calculateGate and calculateValues then
   * report zero unavailability and occurrence rate instead of calculating anything.
   */
  private boolean branchIsNull = false;

  /**
   * Built from the basic events of the final branch and handed to every BDD and prime-implicant
   * builder of this gate, so they all refer to the same literal list.
   */
  CLiteralPairsList literalPairs;
  
  /**
   * The gate this one was duplicated from.
   */
  
  private CGateEvent original; 
  
  public ArrayList restoreTBEs;
  
  public ArrayList activate_resetTBEs;
  
  /**
   * Structure ROBDD of the final branch for unavailability, built with createPI set.
   * computePrimeImplicants reuses it in Q mode rather than building it again.
   */
  private CROBDD bdd;
  /**
   * Final form of bdd; calcUnavailability takes Q_t from it with the UNAVAIL_BDD algorithm.
   */
  CFinalROBDD bddResult;

  /**
   * Final form of the negated structure function. Except in steady-state corrected mode, its
   * probability becomes importanceP.
   */
  private CFinalROBDD finalBdd;
  /**
   * Structure ROBDD for the occurrence rate, built with createPI false. It is null when the gate
   * contributes no occurrence rate, and calcOccRate then fails.
   */
  private CROBDD bddRestricted;
  /**
   * Final form of bddRestricted; OCCRATE_BDD_W divides by one minus its probability.
   */
  private CFinalROBDD finalBddRestricted;
  /**
   * Structure ROBDD for direct unreliability. Its final form, finalBddReduced, feeds
   * calcUnreliability and bddFToString.
   */
  private CROBDD bddReduced;
  private CFinalROBDD finalBddReduced;
  /**
   * Indexed like the variables of bddRestricted. Entry i comes from the BDD with variable i pushed
   * to the top, and calcOccRate takes its event from getVariable(0). Entries for condition events
   * and for events without occurrence rate stay null and are skipped.
   */
  CFinalROBDD[] bddsPerInput;
  
  /**
   * High and low cofactors per variable, filled by buildOccRateBdds. calcOccRate uses the low ones
   * in bddsTemp for the OCCRATE_BDD denominator.
   */
  private CFinalROBDD[] bddsCache;
  private CFinalROBDD[] bddsTemp;
  
  /**
   * One slot shared by several builders. It holds the unavailability, occurrence-rate or
   * unreliability prime implicants, whichever was built last, and getPiList, calcOccRate and
   * calcUnreliability read whatever it holds at that moment.
   */
  CPrimeImplicantsList primeImplicants;
  /**
   * Unavailability prime implicants kept apart, because the occurrence-rate step may replace
   * primeImplicants afterwards in HQ mode.
   */
  private CPrimeImplicantsList primeImplicantsUnavail;
  /**
   * Per-variable BDDs for the disjunct algorithms. bddsNegated[i] is the OR of all prime
   * implicants that contain variable i, and bddsAux[i] is the same BDD after variable i is
   * removed. Both stay null for skipped variables.
   */
  private CFinalROBDD[] bddsNegated;  
  private CFinalROBDD[] bddsAux;
  /**
   * Cut-set list from the last successful determineMinimalCutsetsSIRF call, read by getPiList in
   * qualitative mode and by checkToSIRF.
   */
  CDisjunctionSIRF disjunctionSirf;

  /**
   * True once calculateValues has finished its last step. invalidate clears values and structures,
   * and spreads to other gates, only while this is true.
   */
  boolean valuesValid = false;
  
  /**
   * Each result starts at -1, the marker for not calculated or failed. invalidate and failed
   * calculations restore that marker, while a gate whose final branch is a NULL_EVENT gets 0
   * (importanceP gets 1).
   */
  private double h_t = -1d;
  private double Q_t = -1d;
  /**
   * Probability of the gate not being failed, taken either from the negated BDD or as 1 - Q_t.
   * calcOccRate multiplies h by it to get cachedValue.
   */
  private double importanceP = -1d;
  /**
   * The gate's w value, returned by getw_t and written by calcOccRate.
   */
  private double cachedValue = -1d;
  private double unreliability = -1d;
  private double h_mean = -1; 
  private double Q_mean = -1d;
  private double Q_max = -1d;
  /**
   * Running sum of Q_t over the time steps, reset at step 0. Q_mean is this sum divided by the
   * number of steps so far.
   */
  private double pfd = -1d;
  /**
   * Running sum of h_t times deltaT, reset at step 0. At the last step it gives FT = 1 -
   * exp(-cumOccRate).
   */
  private double cumOccRate = -1d;
  /**
   * Running sum of t times the density h_t·exp(-cumOccRate) times deltaT. It is used for h_mean at
   * the last step.
   */
  private double cumOccIntegral = -1d;
  
  /**
   * Unreliability at the end of the run. It is set at the last time step, or directly from
   * unreliability in steady state.
   */
  private double FT = -1d;
  
  /**
   * Static, so shared by all gates of all trees. While it is true, the branch being evaluated is a
   * condition branch: INHIBIT, ITE and the diagnosis gates are refused there, and no occurrence
   * rate is computed. Every path that sets it, early error returns included, must clear it again,
   * or later evaluations run as if inside a condition.
   */
  static boolean inConditionPath = false;
  // A flag that is set while a replacement branch is evaluated. A replacement must not have
  // another replacement under it.
  static boolean inReplacementPath = false;
  // A flag that is set while a spare or sequential branch is evaluated. These
  // must not have another spare or sequential gates under them.
  static boolean inSpareOrSequentialPath = false;
  
  private static DecimalFormat scientificFormat;
  static {
    // create a new symbol, so that the encoding for the DecimalFormat object will be "."
    DecimalFormatSymbols myDecimalFormatSymbol = new DecimalFormatSymbols();
    myDecimalFormatSymbol.setDecimalSeparator('.');

    scientificFormat = new DecimalFormat();
    // The pattern gives four significant digits and an exponent of at least two digits, so 0.0025
    // is written as 2.500E-03.
    scientificFormat.applyPattern("0.000E00");
    scientificFormat.setDecimalFormatSymbols(myDecimalFormatSymbol);
  }
  private static DecimalFormat integerFormat;
  static {
    integerFormat = new DecimalFormat();
    // No fraction digits. getPiList uses it for the integer safety-level index of each cut set.
    integerFormat.applyPattern("0");
  }
  private final static DecimalFormat exponentFormat;
  static {
    // create a new symbol, so that the encoding for the DecimalFormat object will be "."
    DecimalFormatSymbols myDecimalFormatSymbol = new DecimalFormatSymbols();
    myDecimalFormatSymbol.setDecimalSeparator('.');

    exponentFormat = new DecimalFormat();
    // Same pattern as scientificFormat; getPiList formats prime-implicant values with it.
    exponentFormat.applyPattern("0.000E00");
    exponentFormat.setDecimalFormatSymbols(myDecimalFormatSymbol);
  }
  
  // used when duplicating a branch: copies the gate's own data, but no inputs
  private CGateEvent(CGateEvent source) {
    super(source);
    // Every copy points back to its source. Results calculated on final-branch copies can then be
    // propagated back, and restore names can be looked up on the edited gate.
    this.original = source;
    this.gateName = source.gateName;
    this.descriptions = new CIntlDescriptions(source.descriptions);
    this.description = source.description;
    this.gateType = source.gateType;
    this.combinationCount = source.combinationCount;
    this.combinationSize = source.combinationSize;
    this.refGateName = source.refGateName;
    this.refTreeName = source.refTreeName;
    this.transferExtension = source.transferExtension;
    // Neither the inputs nor the restore and reset name sets are copied. Callers such as
    // duplicateBranch and determineFinalBranch fill in the inputs themselves.
    this.inputs.clear();
  }

  // build a gate as a child of the given parent gate
  public CGateEvent(
      final CFaultTree owningModel
    , final CGateEvent parentGate
    ) {
    super(owningModel);
    // Only the back link is set; the new gate is not added to the parent's inputs, which is left
    // to addInput or to the caller.
    this.parentGate = parentGate;

    // Picks the first unused name of the form Gate_<n> in the owning tree. With Gate_1 and Gate_2
    // already taken, the gate becomes Gate_3.
    int suffix = 1;
    TreeSet ts = owningModel.getGateEventNames(); 
    do {
      gateName = "Gate_" + Integer.toString(suffix);
      ++suffix;
    } while (ts.contains(gateName));
  }
  
  /**
   * Loads the gate and the tree branch below the gate.
   * @param owningModel
   * @param parentGate
   * @param graphElement
   * @param gateNode
   * @param loader
   */
  
  CGateEvent(
      final CFaultTree owningModel
    , final CGateEvent parentGate
    , final Element graphElement
    , final Element gateNode
    , IVisParamsLoader loader
    ) {
    
    super(owningModel);
    // If the base construction already failed, its status is kept and nothing is loaded.
    if(status != CEvent.ConstructionStates.OK) {
      return;
    }
    // Every early return below leaves the status NOK. The v7 loop then drops such a child, and the
    // older loop aborts its parent.
    status = CEvent.ConstructionStates.NOK; // becomes OK as soon as we get to the end
    this.parentGate = parentGate;

    // Files in the v7 namespace store gate fields as attributes and inputs as nested gate and
    // treeBasicEvent elements. Anything else is read in the older graph-of-nodes format.
    if(gateNode.getNamespace().equals(CFaultTree.FTNS_V7)){
      // version v7
      Attribute a;
      if((a = gateNode.getAttribute("name")) != null) {
        gateName = a.getValue();
      }
      if((a = gateNode.getAttribute("type")) != null) {
        GateTypes gtTemp;
        if((gtTemp = GateTypes.valueOf(a.getValue())) != null) {
          gateType = gtTemp;
        }        
      }
      if((a = gateNode.getAttribute("secondLine")) != null) {
        description = a.getValue();
      }
      if((a = gateNode.getAttribute("m")) != null) {
        combinationCount = Integer.parseInt(a.getValue());
      }
      if((a = gateNode.getAttribute("n")) != null) {
        combinationSize = Integer.parseInt(a.getValue());
      }
      if((a = gateNode.getAttribute("refTreeName")) != null) {
        refTreeName = a.getValue();
      }
      if((a = gateNode.getAttribute("refGateName")) != null) {
        refGateName = a.getValue();
      }
      if((a = gateNode.getAttribute("transfer_extension")) != null) {
        transferExtension = a.getValue();
      }
      
      Element eDesc;
      if((eDesc = gateNode.getChild("intlDescriptions", CProject.COMMONNS)) != null) {
          descriptions = new CIntlDescriptions(eDesc);
      }
      
      Element eGateParams;
      // Visual parameters are optional in v7 and are loaded through the given loader only when
      // present.
      if((eGateParams = gateNode.getChild("eventVisParams", CFaultTree.FTNS_V7)) != null) {
        visParams = loader.loadVisParams(eGateParams);
      }
      
      // inputs loading:
      
      ITreeEvent e;
      // Inputs are taken in document order, which keeps their meaning for condition and
      // replacement gates. Child elements that fail to load are skipped, so the gate may end up
      // with fewer inputs than the file lists.
      for(Element e0: (List<Element>) gateNode.getChildren()){
        e = null;
        if(e0.getName().equals("gate")) {
          // The nested gate gets no graph element; the v7 branch never reads one.
          e = new CGateEvent(
              (CFaultTree)this.owningModel
            , this
            , null
            , e0
            , loader
            );
        } else if(e0.getName().equals("treeBasicEvent")) {
          e = new CTreeBasicEvent(
              (CFaultTree)this.owningModel
            , this
            , e0
            , loader
            );
        }
        
        if((e != null) && (e.getStatus() == CEvent.ConstructionStates.OK)) {
          inputs.add(e);
        }
      }
      
      collectBasicEvents(new ArrayList());

      // restore/reset information:
      
      restoreEventNames.clear();
      resetEventNames.clear();

      // Restore and reset names are child elements whose text is a basic event name. The sets drop
      // duplicates and keep the names sorted.
      for(Element e0: (List<Element>) gateNode.getChildren("restoreBasicEvent", CFaultTree.FTNS_V7)){
        restoreEventNames.add(e0.getText());
      }

      for(Element e0: (List<Element>) gateNode.getChildren("resetBasicEvent", CFaultTree.FTNS_V7)){
        resetEventNames.add(e0.getText());
      }
      
    } else {
      // older format

      Namespace gNS = gateNode.getNamespace();
    
      List children;
      
      // In the older format, the graph's first node holds the gate's own data and every further
      // node holds one input. An input node that contains a graph is itself a gate; any other node
      // is a basic event.
      children = graphElement.getChildren("node", gNS);
      if(children.isEmpty()) {
        LoaderInfoString.addText("Error: graph "+graphElement.getAttributeValue("id")+" has no nodes.");
        return;
      }
      Element eGateData = (Element)children.get(0);
      if(eGateData == null) {
        LoaderInfoString.addText("Error: In tree "+this.owningModel.getName()+", gate in graph "+graphElement.getAttributeValue("id")+" has has no data.");
        return;
      }

      Element eDesc;
      // A multilingual description element takes precedence; otherwise a single desc element
      // becomes the first description.
      if((eDesc = eGateData.getChild("intlDescriptions", CProject.COMMONNS)) != null) {
        descriptions = new CIntlDescriptions(eDesc);
      } else if((eDesc = eGateData.getChild("desc", gNS)) != null) {
        descriptions.setFirstDescription(eDesc.getText());
      }

      visParams = loader.loadVisParams(eGateData);
  
      List dataElements = eGateData.getChildren("data", gNS);
  
      if(dataElements.isEmpty()) {
        LoaderInfoString.addText("Error: In tree "+this.owningModel.getName()+", gate in graph "+graphElement.getAttributeValue("id")+" has has no data.");
        return;
      }
  
      inputs.clear();
      String key; int numOfInputs;
      numOfInputs = children.size()-1;   // the first node holds the gate itself, each further node one input
  
      // Every data element carries a key, compared without regard to case; unknown keys are
      // ignored.
      for(Iterator it = dataElements.iterator(); it.hasNext(); ) {
        Element e = (Element)it.next();
  
        if((key = e.getAttributeValue("key")) != null) {
          switch(key.toUpperCase()) {
          case "2NDLINE":
            description = e.getText();
            break;
          case "NAME":
            gateName = e.getText();
            break;
          case "M":
  
            // m is clamped rather than rejected. With 3 inputs, m = 5 becomes 3, and m = 0 becomes
            // 1. With a single input the bound is n as read so far, so the order of the M and N
            // entries in the file affects the result.
            int value = Integer.parseInt(e.getText());
            if(value <= 0) {
              LoaderInfoString.addText("Warning: In tree "+this.owningModel.getName()+", gate "+gateName+": m must be >=1. Set to 1.");
              combinationCount = 1;
            } else if (numOfInputs != 1 && value > numOfInputs) {
              LoaderInfoString.addText("Warning: In tree "+this.owningModel.getName()+", gate "+gateName+": m must not be greater than number of inputs. Set to n.");
              combinationCount = numOfInputs;
            } else if (numOfInputs == 1 && value > combinationSize) {
              LoaderInfoString.addText("Warning: In tree "+this.owningModel.getName()+", gate "+gateName+": m must not be greater than n. Set to n.");
              combinationCount = combinationSize;
            } else {
              combinationCount = value;
            }
            break;
  
          case "N":
            // With any input count other than one, n is replaced by the input count and a warning
            // is logged; for example, 4 inputs and n = 7 give n = 4.
            combinationSize = Integer.parseInt(e.getText());
            if (numOfInputs != 1) { 
              LoaderInfoString.addText("Warning: In tree "+this.owningModel.getName()+", gate "+gateName+": Gate has more than 1 input. n ignored.");
              combinationSize = numOfInputs;
            }
            break;
          case "GATETYPE":
            String type;
            if((type = e.getText()) != null) {
              // Only these nine type names are known in this format. Any other name, including the
              // diagnosis, replacement, spare and sequential types, falls back to OR with a
              // warning.
              switch(type.toUpperCase()) {
              case "PRIORITY_AND":
                gateType = GateTypes.PRIORITY_AND;
                break;
              case "AND":
                gateType = GateTypes.AND;
                break;
              case "ITE":
                gateType = GateTypes.ITE;
                break;
              case "INHIBIT":
                gateType = GateTypes.INHIBIT;
                break;
              case "NOT":
                gateType = GateTypes.NOT;
                break;
              case "OR":
                gateType = GateTypes.OR;
                break;
              case "TRANSFER_IN":
                gateType = GateTypes.TRANSFER_IN;
                break;
              case "COMBINATION":
                gateType = GateTypes.COMBINATION;
                break;
              case "RED_COMBINATION":
                gateType = GateTypes.RED_COMBINATION;
                break;
              default:
                LoaderInfoString.addText("Warning: In tree "+this.owningModel.getName()
                                            +", gate "+gateName+": Gate type not known. Set to OR.");
                gateType = GateTypes.OR;
                break;
              }
            }
            break;
          case "REFTREENAME":
            refTreeName = e.getText();
            break;
          case "REFEVENTNAME":
            refGateName = e.getText();
            break;
          case "TRANSFER_EXTENSION":
              transferExtension = e.getText();
              break;
          default:
            // do nothing: simply ignore anything we do not care for
          }
        }
      }
  
      List graphs;
      CGateEvent ge; CTreeBasicEvent tbe; ITreeEvent e;
      // Node 0 is the gate itself, so input i comes from node i + 1.
      for(int i = 0; i < numOfInputs; ++i) {
        //order of inputs must be preserved
        Element edge = (Element)children.get(i+1);
        graphs = edge.getChildren("graph", gNS);
        // A node may hold at most one nested graph; more than one aborts the whole load with
        // status NOK.
        if(graphs.size() > 1) {
          LoaderInfoString.addText("Error: node "+edge.getAttributeValue("id")+" has too many graphs.");
          return;
        }
        if(graphs.size() == 1) {
          Element g = (Element)graphs.get(0);
          List subNodes = g.getChildren("node", gNS);
          if(subNodes.isEmpty()) {
            LoaderInfoString.addText("Error: graph "+g.getAttributeValue("id")+" has no nodes.");
            return;
          }
          Element n = (Element)subNodes.get(0);
  
          if(n == null) {
            LoaderInfoString.addText("Error: In tree "+this.owningModel.getName()+", a gate below "+gateName+": Event has no data.");
            return;
          }
          ge = new CGateEvent(
              (CFaultTree)this.owningModel
            , this
            , g
            , n
            , loader
            );
            e = ge;
            // A failed sub-gate aborts this gate's load as well, while basic-event inputs below
            // are added whatever their status.
            if(e.getStatus() != CEvent.ConstructionStates.OK) {
              return;
            }
        } else {
          tbe = new CTreeBasicEvent(
              (CFaultTree)this.owningModel
            , this
            , edge
            , loader
            );
          e = tbe;
        }
        inputs.add(e);
      }
    }

    // check general condition issues:
    
    int numOfInputs = inputs.size();
    
    // Input-count checks here only warn, with one exception: an INHIBIT gate with three inputs is
    // turned into ITE. A gate with a wrong count still loads as OK, and the error shows up later
    // when the final branch is built.
    if((gateType == GateTypes.INHIBIT) 
        && (numOfInputs == 3)) {
      LoaderInfoString.addText("Hint: In tree "+this.owningModel.getName()+", gate "+gateName+": Inhibit with 3 inputs found. "
        +"Changed type to ITE.");
      gateType = GateTypes.ITE;
    } else if((gateType == GateTypes.ITE) 
           && (numOfInputs != 3)) {
      LoaderInfoString.addText("Warning: In tree "+this.owningModel.getName()+", gate "+gateName+": If-Then-Else (ITE) gate needs exactly three inputs. "
        +"Please correct.");
    } else if((gateType == GateTypes.DIAGNOSIS_AND_REPLACEMENT) 
        && (numOfInputs != 3)) {
      LoaderInfoString.addText("Warning: In tree "+this.owningModel.getName()+", gate "+gateName+": Diagnosis + Replacement gate needs exactly three inputs. "
        +"Please correct.");
    } else if((gateType == GateTypes.RED_COMBINATION) 
         && (numOfInputs != 1)) {                          
      LoaderInfoString.addText("Warning: In tree "+this.owningModel.getName()+", gate "+gateName+": Reduced-Combination gate needs exactly one input. "
        +"Please correct.");
    } else if((gateType == GateTypes.SPARE) 
        && (numOfInputs != 1)) {                          
     LoaderInfoString.addText("Warning: In tree "+this.owningModel.getName()+", gate "+gateName+": Spare gate needs exactly one input. "
       +"Please correct.");
    } else if((gateType != GateTypes.TRANSFER_IN) 
           && (numOfInputs == 0)){
      LoaderInfoString.addText("Warning: In tree "+this.owningModel.getName()+", gate "+gateName+": Gate has no inputs.");
    }

    int comb;
    // For COMBINATION the number of AND terms is C(n, m). For example, n = 20 and m = 10 give
    // 184756, above the limit of 10000, so a warning is logged but loading still succeeds.
    if(   (gateType == GateTypes.COMBINATION) 
       && ((comb = binomialCoefficient(
            combinationSize
          , combinationCount
          )) > 10000)) {
      LoaderInfoString.addText("Warning: In tree "+this.owningModel.getName()+", gate "+gateName+": "
          +"Gate results in "+comb+" combinations. Maximum is 10000.");
    }

    // all is nice and ok:
    status = CEvent.ConstructionStates.OK;
  }
  
  /**
   * Duplicates this gate together with all events below it.
   * 
   * @return the event or null in case of error.
   */
  
  @Override
  public final CGateEvent duplicateBranch() {
    
    ITreeEvent dup;
    
    // Copies this gate's data, then each input's branch recursively, relinking every copy to the
    // new gate. If any input cannot be copied, the whole result is null and the partial copy is
    // discarded.
    CGateEvent newEvent = new CGateEvent(this);

    for(ITreeEvent innerEvent : inputs) {
      if((dup = innerEvent.duplicateBranch()) == null) {
        return null;
      }
      // success, all is nice and ok:
      dup.setParentGate(newEvent);
      newEvent.inputs.add(dup);
    }
    
    return newEvent;
  }
  
  /**
   * Duplicates this gate together with those inputs contained in the given list
   * and all events below them.
   * 
   * @return the event or null in case of error.
   */
  
  public final CGateEvent duplicateBranchPartly(final List pairings) {
    
    ITreeEvent dup;
    
    // Only those direct inputs for which pairings.contains is true are copied, keeping their
    // original order; the rest are left out of the copy entirely.
    CGateEvent newEvent = new CGateEvent(this);

    for(ITreeEvent innerEvent : inputs) {
      
      if(pairings.contains(innerEvent)) {
        if((dup = innerEvent.duplicateBranch()) == null) {
          return null;
        }
        // success, all is nice and ok:
        dup.setParentGate(newEvent);
        newEvent.inputs.add(dup);
      }
    }
    
    return newEvent;
  }

  
  @Override
  public final Element toElement() {
    
    // Writes the v7 format that the loading constructor reads: attributes first, then descriptions
    // and visual parameters, then the inputs in order, then the restore and reset names.
    Element e = new Element("gate", CFaultTree.FTNS_V7);
    e.setAttribute("name", gateName);
    e.setAttribute("type", gateType.toString());
    e.setAttribute("secondLine", description);

    // m is written only for the two combination types, and n only for RED_COMBINATION and SPARE.
    // For other types these values are not saved and reload as 1.
    if(gateType == GateTypes.RED_COMBINATION
    || gateType == GateTypes.COMBINATION) {
    e.setAttribute("m", Integer.toString(combinationCount));
    }
    if(gateType == GateTypes.RED_COMBINATION
      || gateType == GateTypes.SPARE) {
      e.setAttribute("n", Integer.toString(combinationSize));
    }
    
    if(gateType == GateTypes.TRANSFER_IN) {
      e.setAttribute("refTreeName", refTreeName);
      e.setAttribute("refGateName", refGateName);
      e.setAttribute("transfer_extension", transferExtension);
    }

    e.addContent(descriptions.marshalToXml());
    
    if(visParams != null) {
      e.addContent(visParams.toElement());
    }

    // inner events are written into this element:
    
    for(int i = 0; i < inputs.size(); ++i) {
      e.addContent(inputs.get(i).toElement());
    }

    // restored events are saved here:
    
    Element eR;
    for(String s: (TreeSet<String>) restoreEventNames) {
      eR = new Element("restoreBasicEvent", CFaultTree.FTNS_V7);
      eR.setText(s);
      e.addContent(eR);
    }

    // reset events are saved here:
    
    for(String s: (TreeSet<String>) resetEventNames) {
      eR = new Element("resetBasicEvent", CFaultTree.FTNS_V7);
      eR.setText(s);
      e.addContent(eR);
    }

    
    resetChanged();

    return e;    
  }
  
  /**
   * Updates the global basic event references of all inputs.
   * 
   * @return the concatenated results of all inputs.
   */
  
  @Override
  public final String updateGBEreferences() {
    
    String result = "";
    
    for(Iterator iterator = inputs.iterator(); iterator.hasNext();) {
      ITreeEvent element = (ITreeEvent) iterator.next();
      result += element.updateGBEreferences();
      // a gate just passes the information upwards.
    }
      
    return result;
  }
  
  /**
   * Types that return 1023 are exactly those addInput accepts without a count check. TRANSFER_IN
   * returns 0, as does any type not listed.
   */
  public final int getMaxInputs() { 
    switch(this.gateType) {
    case OR:
      return 1023;
    case AND:
      return 1023;
    case COMBINATION:
      return 1023;
    case NOT:
      return 1;
    case INHIBIT:
      return 2;
    case ITE:
      return 3;
    case DIAGNOSIS:
      return 2;
    case DIAGNOSIS_INHIBIT:
      return 2;
    case DIAGNOSIS_AND:
      return 1023;
    case VOTING_AND:
      return 1023;
    case REPLACEMENT:
      return 2;
    case DIAGNOSIS_AND_REPLACEMENT:
      return 3;
    case PRIORITY_AND:
      return 1023;
    case SEQUENTIAL:
      return 1023;
    case SPARE:
      return 1;
    case RESTORATION_ON_SAFE_FAILURE:
      return 2;
    case RED_COMBINATION:
      return 1;
    case TRANSFER_IN:
      return 0;
    default:
        return 0;
    }
  }
  
  // index of the input acting as condition, -1 if the gate type has none
  public final int getConditionInputIdx() {
    // calculateGate evaluates the input at this index with inConditionPath set; for ITE this is
    // the third input.
    switch(this.gateType) {
    case INHIBIT:
      return 1;
    case ITE:
      return 2;
    case DIAGNOSIS:
      return 1;
    case DIAGNOSIS_INHIBIT:
      return 1;
    case DIAGNOSIS_AND_REPLACEMENT:
      return 2;
    default:
      return -1;
    }
  }
  
  @Override
  public final boolean setOwningModel(CModel owningModel) {
    // An unchanged model ends the call without descending, so inputs are re-pointed only when this
    // gate actually moves to another model.
    if (owningModel == this.owningModel) {
      return false;
    }
    this.owningModel = owningModel;
    
    for(Iterator it = inputs.iterator(); it.hasNext();) {
      ((ITreeEvent) it.next()).setOwningModel(this.owningModel);
    }
    
    return true;
  }

  @Override
  public final String getName() {
    return gateName;
  }
  
  @Override
  public final String getDescription(final String language) {
    
    ITreeEvent srcEvent;
    // A transfer-in gate whose target resolves shows the target's description. If the target is
    // missing, it falls back to its own.
    if((gateType == GateTypes.TRANSFER_IN)
    && ((srcEvent = findTransferTarget()) != null)) {
      return srcEvent.getDescription(language);
    } 
    return this.descriptions.getDescription(language);
  }

  @Override
  public final String getQualitativeText() {
    return description;
  }
  
  public final EditReturn setQualitativeText(final String newDescription) {
    
    if(newDescription.equals(description)) {
      return new EditReturn(
          EditReturn.Editcodes.NOT_CHANGED
        , ""
        , null
        );
    } else {
      // The undo snapshot must be taken before description is overwritten.
      CGateEvent.QualitativeTextChangeUndo undo = new CGateEvent.QualitativeTextChangeUndo(this);
  
      description = newDescription;
      setChanged();
  
      if (owningModel == null) {
        return new EditReturn(
            EditReturn.Editcodes.OP_NOT_POSS
          , "Gate doesn't belong to any fault tree."
          , null
          );
      }
      // Only in qualitative evaluation does this text affect results, because getSL reads the
      // safety level from it. So only then are the model's results reset.
      if (((CFaultTree) owningModel).evaluationType == CFaultTree.FTEvaluationTypes.QUALITATIVE) {
        owningModel.resetP();
      }
      return new EditReturn(
          EditReturn.Editcodes.CHANGED
        , ""
        , undo
        );
    }
  }
  
  @Override
  public final boolean setParentGate(final CGateEvent owningGate) {
    // Returns false without side effects when the parent is unchanged. Otherwise the event also
    // moves into the parent's model, while a null parent leaves the model as it was.
    if(owningGate == this.parentGate) {
      return false;
    }
    this.parentGate = owningGate;
    // the event belongs to the model of its parent gate
    if(this.parentGate != null) {
      this.owningModel = this.parentGate.owningModel;
    }
    return true;
  }
  
  @Override
  public final CGateEvent getParentGate() {
    return this.parentGate;
  }

	final boolean collectReferredTrees(HashSet trees) {

		boolean rval = true;
		
		// Adds the fault trees that transfer-in gates in this branch point to. A reference that
		// does not resolve to a fault tree makes the result false, but the walk still continues
		// with the other inputs.
		if (this.gateType == GateTypes.TRANSFER_IN) {

			CSystemModel sysModel = this.owningModel.getPackage().getSystemModel(this.getReferredTreeName());
			if (sysModel instanceof CFaultTree) 
				trees.add((CFaultTree) sysModel);
			else
				rval = false;
		}
		else {
			for (ITreeEvent ev : this.inputs) 
				if (ev instanceof CGateEvent) {
					if (((CGateEvent) ev).collectReferredTrees(trees) == false)
						rval = false;
				}
		}
		return rval;
	}

	/**
	 * Gathers the models linked by basic events anywhere below this gate. Returns null as soon as
	 * a child gate or a linked basic event cannot resolve its linked model.
	 */
	public final HashSet getLocallyLinkedSystemModels() {
		HashSet result = new HashSet();

		for (ITreeEvent ev : this.inputs) {
			if (ev instanceof CGateEvent) {
				HashSet gateResult = ((CGateEvent) ev).getLocallyLinkedSystemModels();
				if (gateResult == null)
					return null;
				else
					result.addAll(gateResult);
			}
			else {
				if (ev instanceof CTreeBasicEvent) {
					CTreeBasicEvent tbe = (CTreeBasicEvent) ev;
	
					if (tbe.isLink()) {
	
						CSystemModel systemModel = tbe.getLocallyLinkedSystemModel();
						if (systemModel == null)
							return null;
						else
							result.add(systemModel);
					}
				}
			}
		}

		return result;
	}

	/// @return true if there is a TreeBasicEvent in the tree that is linked to the specified system model, false otherwise.
	@Override
	public final boolean hasLinkTo(CModel model) {
		boolean result = false;

		for (ITreeEvent ev : this.inputs) {
			if (ev.hasLinkTo(model)) {
				result = true;
				break;
			}
		}

		return result;
	}

	@Override
	public final boolean isLocallyReferredEvent(ITreeEvent gate) { 
		boolean result = false;

		// A transfer-in matches the given gate when its tree name resolves in this package to the
		// gate's model and its referred gate name equals the gate's name. Other gates search their
		// inputs and stop at the first match.
		if (this.gateType == GateTypes.TRANSFER_IN) {
			result = (this.owningModel.getPackage().getSystemModel(this.refTreeName) == gate.getOwningModel() &&
					this.refGateName.equals(gate.getName()));
		}
		else {
			for (ITreeEvent event : this.inputs) {
				if (event.isLocallyReferredEvent(gate)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}
	
	@Override
	public final void getLocallyUsedGenericBasicEvents(Set gbes) {

		// A transfer-in gate contributes the events below its target gate. An unresolved target
		// adds nothing and reports no error.
		if (this.gateType == GateTypes.TRANSFER_IN) {

			ITreeEvent targetGate = this.findTransferTarget();

			if (targetGate == null)
				return;

			targetGate.getLocallyUsedGenericBasicEvents(gbes);	// Call recursively on target
		}
		else
			for (ITreeEvent event : this.inputs)
				event.getLocallyUsedGenericBasicEvents(gbes);
	}

	/**
	 * Child names are added before this gate's own. A name that is already in the set only
	 * triggers a warning, and collection goes on.
	 */
	final void collectGateNames(TreeSet names) {

		for (ITreeEvent ev : this.inputs) 
			if (ev instanceof CGateEvent)
				((CGateEvent) ev).collectGateNames(names);

		if (names.add(this.gateName) == false)
			TextOutput.addText("Warning: Duplicate gate name '" + this.gateName + "' in fault tree '" + this.owningModel.getName() + "'.", TextOutput.TextCategories.Warning);
	}

	@Override
	public final void getLocalTreeEvents(ArrayList events) {

		// Post-order: for a gate G with inputs A and B, where B has input C, the list receives A,
		// C, B, G.
		for (ITreeEvent ev : this.inputs) 
			ev.getLocalTreeEvents(events);

		events.add(this);
	}

	public final ArrayList getReferringTrees() {

		ArrayList result;

		// A gate in the global package can be referred to from any package, so every package of
		// the project is searched; otherwise only the own package is searched.
		if (this.owningModel.getPackage().isGlobalPackage()) {
			result = new ArrayList();

			for (CPackage pckg : (List<CPackage>) this.owningModel.getProject().getPackages()) {
				ArrayList tmp = pckg.getLocallyReferringTrees(this);
				result.addAll(tmp);
			}
		}
		else
			result = this.owningModel.getPackage().getLocallyReferringTrees(this);
	
		return result;
	}
	
	public final ArrayList getReferringGates() {
		
		ArrayList result;

		// Same package rule as getReferringTrees, but collecting the referring transfer-in gates.
		if (this.owningModel.getPackage().isGlobalPackage()) {
			result = new ArrayList();

			for (CPackage pckg : (List<CPackage>) this.owningModel.getProject().getPackages()) {
				ArrayList tmp = pckg.getReferringGates(this);
				result.addAll(tmp);
			}
		}
		else
			result = this.owningModel.getPackage().getReferringGates(this);
	
		return result;
	}

	/**
	 * Returns null before a final branch exists or after invalidate, and an empty list when the
	 * final branch is a single basic event. Otherwise it returns every gate of the final branch in
	 * post-order, with its root last.
	 */
	public final ArrayList getFinalTreeGates() {
		ArrayList finalTreeGates = null;
		
		if (this.finalBranch != null)
			if (this.finalBranch instanceof CTreeBasicEvent)
				finalTreeGates = new ArrayList();
			else {
				ArrayList<ITreeEvent> localTreeEvents = new ArrayList<>();
				((CGateEvent) this.finalBranch).getLocalTreeEvents(localTreeEvents);

				finalTreeGates = new ArrayList();
				
				for (ITreeEvent evt : localTreeEvents) {

					if (evt instanceof CGateEvent)
						finalTreeGates.add((CGateEvent) evt);
				}
			}

		return finalTreeGates;
	}
	
	/// Gets the names of generic basic events that need to be restored.
	public final TreeSet getRestorableGbeNames() {
		// Only a final branch whose root gate has a restoring type yields names. For
		// DIAGNOSIS_AND, VOTING_AND, PRIORITY_AND and RESTORATION_ON_SAFE_FAILURE all basic events
		// below the root count; for the three diagnosis types only those under the first input
		// count. Of these, events with REPAIRABLE or NONREP models are returned.
		TreeSet rval;
		
		if (this.finalBranch == null)
			rval = null;
		else if (this.finalBranch instanceof CGateEvent == false)
			rval = null;
		else {
			CGateEvent dgate = (CGateEvent) this.finalBranch;
			ArrayList inputEvents = new ArrayList();
			
			if (dgate.gateType == GateTypes.DIAGNOSIS_AND || dgate.gateType == GateTypes.VOTING_AND || dgate.gateType == GateTypes.PRIORITY_AND || dgate.gateType == GateTypes.RESTORATION_ON_SAFE_FAILURE)
				dgate.collectBasicEvents(inputEvents);
			else if (dgate.gateType == GateTypes.DIAGNOSIS || dgate.gateType == GateTypes.DIAGNOSIS_INHIBIT || dgate.gateType == GateTypes.DIAGNOSIS_AND_REPLACEMENT)
				if (((CGateEvent) this.finalBranch).inputs.get(0) instanceof CTreeBasicEvent) {
					inputEvents.add((CTreeBasicEvent) ((CGateEvent) this.finalBranch).inputs.get(0));
				}
				else if (((CGateEvent) this.finalBranch).inputs.get(0) instanceof CGateEvent)
					(((CGateEvent) ((CGateEvent) this.finalBranch).inputs.get(0))).collectBasicEvents(inputEvents);
				else
					return null;
			else
				return null;

			rval = new TreeSet();

			for (Object obj : inputEvents) {
				CBasicEvent tbe = (CBasicEvent) obj;
				if (tbe.getGenericBasicEvent().getModel() == GBEmodels.REPAIRABLE || tbe.getGenericBasicEvent().getModel() == GBEmodels.NONREP)
					rval.add(tbe.getName());
			}
			
			// This getter also prunes restoreEventNames in place, dropping every name that is no longer
			// restorable under the final branch.
			Iterator iter = this.restoreEventNames.iterator();
			
			while (iter.hasNext())
				if (rval.contains(iter.next()) == false)
					iter.remove();
		}
		
		return rval;
	}
	
	public final HashSet getRestoreGbeNames() {

		// Returns a copy, taken from the original gate when this gate is a copy. Callers on a
		// final-branch gate thus see the names edited on the tree gate and cannot change them.
		if (this.original != null)
			return new HashSet(this.original.restoreEventNames);
		else
			return new HashSet(this.restoreEventNames);
	}
	
	public final EditReturn setRestoreGbeNames(String[] rgbes) {
		// The undo keeps the current set object. Installing a fresh set here, instead of changing
		// the old one, lets the undo bring the old names back unchanged. Duplicate names collapse
		// into one entry.
		RestoreGbeNamesChangeUndo undo = new RestoreGbeNamesChangeUndo(this);

		this.restoreEventNames = new TreeSet();

		this.restoreEventNames.addAll(Arrays.asList(rgbes));

		this.setChanged();
		this.invalidate();

		return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
	}
	
	/// Adds all gates where the specified tbe is relevant to the specified list.
	final void addAffectedGates(CTreeBasicEvent tbe, ArrayList gates) {
	
		// Walks upward, both through every transfer-in gate that refers to this gate and through
		// the parent chain, so restoring gates in referring trees are found too.
		for (Object obj : this.getReferringGates())
			((CGateEvent) obj).addAffectedGates(tbe, gates);
		
		if (this.parentGate != null)
			this.parentGate.addAffectedGates(tbe, gates);
		
		// Only gates with a non-empty restoreEventNames and one of these restoring types can be affected;
		// a gate is added at most once.
		if (this.restoreEventNames.isEmpty() == false && 
				(	this.gateType == GateTypes.DIAGNOSIS || 
					this.gateType == GateTypes.DIAGNOSIS_INHIBIT || 
					this.gateType == GateTypes.DIAGNOSIS_AND ||
					this.gateType == GateTypes.VOTING_AND ||
					this.gateType == GateTypes.PRIORITY_AND ||
					this.gateType == GateTypes.DIAGNOSIS_AND_REPLACEMENT ||
					this.gateType == GateTypes.RESTORATION_ON_SAFE_FAILURE)) {

			if (this.restoreEventNames.contains(tbe.getName()) && gates.contains(this) == false)
				gates.add(this);
		}
	}

	/// Collects all TBEs with the specifed model recursively.
	public final ArrayList getTBEs(GBEmodels model) {
		ArrayList result = new ArrayList();

		// Each input contributes its matching basic events; a gate input contributes all of those
		// anywhere below it. An input that is neither a gate nor a tree basic event makes the
		// whole result null.
		for (int i = 0; i < this.getNInputs(); ++i)

			if (this.getInput(i) instanceof CGateEvent) {
				// Basic events below this input that use the specified model
				ArrayList basicEvents = new ArrayList();

				((CGateEvent) this.getInput(i)).collectBasicEvents(basicEvents);

				ArrayList inputResult = new ArrayList();

				for (Object obj : basicEvents) {
					CBasicEvent be = (CBasicEvent) obj;
					if (be.getGenericBasicEvent().getModel() == model)
						inputResult.add((CTreeBasicEvent) be);
				}

				result.addAll(inputResult);
			}
			else if (this.getInput(i) instanceof CTreeBasicEvent) {
				GBEmodels inputModel= ((CTreeBasicEvent)this.getInput(i)).getGenericBasicEvent().getModel();

				if(inputModel == model)

					result.add((CTreeBasicEvent)this.getInput(i));
			}
			else
				return null;

		return result;
	}

	private CGateEvent findGate(String gateName) {
		CGateEvent rval;
		
		// Depth-first, checking this gate before its inputs, and returns the first gate with the
		// name. Transfer-in gates are not followed.
		if (this.gateName.equals(gateName))
			rval = this;
		else {
			for (ITreeEvent event : this.inputs)
				if (event instanceof CGateEvent)
					if ((rval = ((CGateEvent) event).findGate(gateName)) != null)
						return rval;
		
			rval = null;
		}
		
		return rval;
	}
	
	@Override
	public final boolean isGBEused(CGenericBasicEvent gbe) {
		boolean result = false;
		for (ITreeEvent event : this.inputs) {
			if (event.isGBEused(gbe)) {
				result = true;
				break;
			}
		}
		return result;
	}

	final boolean hasPriorityAnd() {
		boolean result = false;

		CGateEvent gate = this;

		// Follows chains of transfer-in gates iteratively. For any other gate it checks the gate
		// itself, then searches its input gates recursively and stops at the first PRIORITY_AND.
		// An unresolved transfer target counts as having no PRIORITY_AND.
		while (true) {
			if (gate.gateType == GateTypes.PRIORITY_AND) {
				result = true;
				break; 
			}

			if (gate.gateType == GateTypes.TRANSFER_IN) {
				gate = gate.findTransferTarget();
				if (gate == null) {
					result = false;
					break;
				}
			}
			else {
				for (ITreeEvent event : gate.inputs)
					if (event instanceof CGateEvent && ((CGateEvent) event).hasPriorityAnd()) {
						result = true;
						break; 
					}
				break;
			}
		}

		return result;
	}
	
	/// Sets the description of this gate for the given culture.
	public final boolean setDescription(String culture, String description) {

		// A connected transfer-in shows its target's description (see getDescription), so its own
		// text for the culture is blanked instead and false is returned.
		if (this.gateType == GateTypes.TRANSFER_IN && this.findTransferTarget() != null) {		// Transfer-in with connected target
			this.descriptions.setDescription(culture, "");
			return false;
		}
		else if (this.descriptions.setDescription(culture, description)) {
			this.setChanged();
			return true;
		}
		else
			return false;
	}

	public final EditReturn setName(String newName) {

		if (newName.equals(this.gateName))
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
		else {
			NameChangeUndo undo = new NameChangeUndo(this);

			// An extension ending with the old name is replaced by the new name as a whole. With
			// extension A.Gate_1 and name Gate_1, renaming to X leaves the extension X.
			if (this.transferExtension.endsWith(this.gateName))
				this.transferExtension = newName;

			this.gateName = newName;

			this.setChanged();
			this.invalidate();

			return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
		}
	}

	public final EditReturn setType(GateTypes newType) {

		String warnings = "";

		if (newType == this.gateType)
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
		else {

			// Only upper input limits are checked, so a gate may take a type whose required input
			// count it does not yet reach; determineFinalBranch reports that later. For
			// COMBINATION the count uses the stored n rather than the input count, and it only
			// warns.
			switch (newType) {
			case OR:
					break;
			case AND:
					break;
			case DIAGNOSIS_AND:
					break;
			case VOTING_AND:
					break;
			case PRIORITY_AND:
					break;
			case COMBINATION: {
					int c = this.binomialCoefficient(combinationSize, this.combinationCount);
					if (c > 10000)
						warnings += "Warning: Gate results in " + c + " combinations. Maximum is 10000. Gate cannot be calculated.";
				}
					break;
			case SEQUENTIAL:
					break;
			case NOT:
					if (this.inputs.size() > 1) {
						warnings += "Error: Could not convert to NOT gate because gate has more than 1 input.";
						return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
					}
					break;
			case INHIBIT:
					if (this.inputs.size() > 2) {
						warnings += "Error: Could not convert to INHIBIT gate because gate has more than 2 inputs.";
						return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
					}
					break;
			case ITE:
					if (this.inputs.size() > 3) {
						warnings += "Error: Could not convert to ITE gate because gate has more than 3 inputs.";
						return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
					}
					break;
			case DIAGNOSIS:
					if (this.inputs.size() > 2) {
						warnings += "Error: Could not convert to DIAGNOSIS gate because gate has more than 2 inputs.";
						return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
					}
					break;
			case DIAGNOSIS_INHIBIT:
					if (this.inputs.size() > 2) {
						warnings += "Error: Could not convert to DIAGNOSIS_INHIBIT gate because gate has more than 2 inputs.";
						return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
					}
					break;
			case REPLACEMENT:
					if (this.inputs.size() > 2) {
						warnings += "Error: Could not convert to REPLACEMENT gate because gate has more than 2 inputs.";
						return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
					}
					break;
			case DIAGNOSIS_AND_REPLACEMENT:
					if (this.inputs.size() > 3) {
						warnings += "Error: Could not convert to DIAGNOSIS_AND_REPLACEMENT gate because gate has more than 3 inputs.";
						return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
					}
					break;
			case SPARE:
					if (this.inputs.size() > 1) {
						warnings += "Error: Could not convert to SPARE gate because gate has more than 1 input.";
						return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
					}
					break;
			case RESTORATION_ON_SAFE_FAILURE:
					if (this.inputs.size() > 2) {
						warnings += "Error: Could not convert to RESTORATION_ON_SAFE_FAILURE gate because gate has more than 2 inputs.";
						return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
					}
					break;
			case RED_COMBINATION:
					if (this.inputs.size() > 1) {
						warnings += "Error: Could not convert to REDUCED COMBINATION gate because gate has more than 1 input.";
						return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
					}
					break;
			case TRANSFER_IN:
					if (this.inputs.isEmpty() == false) {
						warnings += "Error: Could not convert to TRANSFER-IN gate because gate has input(s).";
						return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
					}
					break;
			default :
					throw new java.lang.AssertionError(newType.name());
			}

			// The undo is created only after all checks have passed, so a refused change leaves no
			// undo behind.
			TypeChangeUndo undo = new TypeChangeUndo(this);

			this.gateType = newType;

			this.setChanged();
			this.invalidate();

			return new EditReturn(EditReturn.Editcodes.CHANGED, warnings, undo);
		}
	}

	public final GateTypes getType() {

		return this.gateType;
	}

	public final EditReturn setM(int newValue) {

		String warnings = "";

		// Same bounds as the loader, but out-of-range values are refused instead of clamped. With
		// 4 inputs, m = 5 is rejected; with a single input, m may not exceed n.
		if (this.combinationCount == newValue)
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
		else
			if (newValue <= 0) {
				warnings += "Error: m must be >= 1.";
				return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
			}
			else
				if (this.inputs.size() != 1 && newValue > this.inputs.size()) {
					warnings += "Error: m must be <= number of inputs.";
					return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
				}
				else
					if (this. inputs.size() == 1 && newValue > this.combinationSize) {
						warnings += "Error: m must be <= n.";
						return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
					}
					else {

						MChangeUndo undo = new MChangeUndo(this);

						this.combinationCount = newValue;

						this.setChanged();
						this.invalidate();

						return new EditReturn(EditReturn.Editcodes.CHANGED, warnings, undo);
					}
	}

	public final int getM() {

		return this.combinationCount;
	}

	public final EditReturn setN(int newValue) {

		String warnings = "";

		// n can only be changed with exactly one input, the reduced-combination case; any other
		// input count refuses the change.
		if (this.combinationSize == newValue)
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
		else
			if (newValue <= 0) {
				warnings += "Error: n must be >=1.";
				return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
			}
			else
				if (this.inputs.size() != 1) {
					warnings += "Error: n can only be set if gate has only one input.";
					return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
				}
				else {
					NChangeUndo undo = new NChangeUndo(this);

					this.combinationSize = newValue;

					this.setChanged();
					this.invalidate();

					return new EditReturn(EditReturn.Editcodes.CHANGED, warnings, undo);
				}
	}

	public final int getN() {

		return this.combinationSize;
	}

	public final EditReturn setReferredGateName(String referredGateName) {

		if (this.refGateName.equals(referredGateName))
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
		else {
			ReferredEventNameChangeUndo undo = new ReferredEventNameChangeUndo(this);

			// The referred gate name decides which branch determineFinalBranch pulls in, so cached
			// results are invalidated.
			this.refGateName = referredGateName;

			this.setChanged();
			this.invalidate();

			return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
		}
	}

	public final String getReferredGateName() {

		return this.refGateName;
	}

	public final EditReturn setReferredTreeName(String referredTreeName) {

		if (this.refTreeName.equals(referredTreeName))
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
		else {
			ReferredTreeNameChangeUndo undo = new ReferredTreeNameChangeUndo(this);

			this.refTreeName = referredTreeName;

			this.setChanged();
			this.invalidate();

			return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
		}
	}

	public final String getReferredTreeName() {

		return this.refTreeName;
	}

	public final String getTransferExtension() {
		return this.transferExtension;
	}

	public final EditReturn setTransferExtension(String extension) {

		// Unlike the other setters, this one does not call invalidate. It only resets the model's
		// results, and it refuses when the gate has no model.
		if (extension.equals(this.transferExtension))
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
		else if (this.owningModel == null)
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Gate doesn't belong to any fault tree.", null);
		else {	

			TransferExtensionChangeUndo undo = new TransferExtensionChangeUndo(this);

			this.transferExtension = extension;

			this.setChanged();

			owningModel.resetP();

			return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
		}
	}

	public final ITreeEvent getInput(int inputNo) {

		// Returns null for an index at or beyond the end instead of throwing.
		if (this.inputs.size() > inputNo)
			return this.inputs.get(inputNo);
		else
			return null;
	}

	public final int getNInputs() {

		return this.inputs.size();
	}

    public final String bddFToString() {
        StringBuilder retVal = new StringBuilder();

        // Only the direct-unreliability BDD is printed. Without it the result is empty and the
        // status bar says so.
        if (this.finalBddReduced == null) {
            MainWindow.setStatusText("No BDD for unreliability available.");
        } else {
            retVal.append("BDD for unreliability:\n").append(this.finalBddReduced.toString()).append("\n");
        }
        return retVal.toString();
    }

    private CGateEvent findTransferTarget() {
        // Resolves the tree by refTreeName within this gate's package, then the gate by
        // refGateName below that tree's top gate. Any failed step gives null, as does a gate that
        // is not TRANSFER_IN.
        if (this.gateType != GateTypes.TRANSFER_IN) {
            return null;
        }
        CSystemModel sm = this.owningModel.getPackage().getSystemModel(this.refTreeName);
        if (!(sm instanceof CFaultTree)) {
            return null;
        }

        CEvent top = ((CFaultTree) sm).getTopEvent();
        if (!(top instanceof CGateEvent)) {
            return null;
        }

        return ((CGateEvent) top).findGate(this.refGateName);
    }

    /**
     * Updates "with reminder" names of BEs.
     */
    
    public final void updateBEsNameReminders() {

        for (Iterator it = this.inputs.iterator(); it.hasNext();) {
            ITreeEvent input;

            input = (ITreeEvent) it.next();

            // Any input that is not a gate is treated as a tree basic event.
            if (input instanceof CGateEvent) {
                ((CGateEvent) input).updateBEsNameReminders();
            } else {
                ((CTreeBasicEvent) input).updateNameReminder();
            }
        }
    }

    /**
     * Adds event into common or priority gate input.
     * @param newInput new input event
     * @param index index of new input event in inputs list. If it is less than
     * zero or equal or greater than list count, input will be added to end of
     * list.
     * @return edit return with undo command.
     */
    
    final EditReturn addInput(ITreeEvent newInput, int index) {
        ChangeInputsUndo undo;
        String warn;
        int combCount;

        warn = "";

        // A null input changes nothing and produces no undo.
        if (newInput == null) {
            return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
        }

        // The per-type checks use the input count before the new input is added, and they mirror
        // getMaxInputs.
        switch (this.gateType) {
            case OR:
            case AND:
            case DIAGNOSIS_AND:
            case VOTING_AND:
            case PRIORITY_AND:
            case SEQUENTIAL:
                // no restrictions
                break;
            case COMBINATION:
                // Binomial coefficient computation displays warning for
                // more than 10 000 combinations.
                combCount = binomialCoefficient(this.inputs.size(), this.combinationCount);

                // For example, 14 inputs with m = 7 give C(14, 7) = 3432, below the limit. The
                // warning never blocks the add.
                if (combCount > 10000) {

                    warn += "Warning: Gate results in " + combCount + " combinations. Maximum is "
                            + "10000 for evaluation, except of Monte Carlo simulation.";
                }
                break;
            case NOT:
                if (this.inputs.size() == 1) {
                    warn += "Error: Could not add event because NOT gate already has an input.";

                    return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                }
                break;
            case INHIBIT:
                if (this.inputs.size() >= 2) {
                    warn += "Error: Cannot add events to Inhibit gate.";

                    return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                }
                break;
            case ITE:
                if (this.inputs.size() >= 3) {
                    warn += "Error: Cannot add events to ITE gate.";

                    return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                }
                break;
            case DIAGNOSIS:
                if (this.inputs.size() >= 2) {
                    warn += "Error: Could not add event because DIAGNOSIS gate already has two inputs.";

                    return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                }
                break;
            case DIAGNOSIS_INHIBIT:
                if (this.inputs.size() >= 2) {
                    warn += "Error: Could not add event because DIAGNOSIS_INHIBIT gate already has two inputs.";

                    return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                }
                break;
            case REPLACEMENT:
                if (this.inputs.size() >= 2) {
                    warn += "Error: Could not add event because REPLACEMENT gate already has two inputs.";

                    return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                }
                break;
            case DIAGNOSIS_AND_REPLACEMENT:
                if (this.inputs.size() >= 3) {
                    warn += "Error: Could not add event because DIAGNOSIS_AND_REPLACEMENT gate already has three inputs.";

                    return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                }
                break;
            case SPARE:
                if (this.inputs.size() > 0) {
                    warn += "Error: Could not add event because SPARE gate already has an input.";

                    return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                }
                break;
            case RESTORATION_ON_SAFE_FAILURE:
                if (this.inputs.size() >= 2) {
                    warn += "Error: Could not add event because RESTORATION_ON_SAFE_FAILURE gate already has two inputs.";

                    return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                }
                break;
            case RED_COMBINATION:
                if (this.inputs.size() == 1) {
                    warn += "Error: Could not add event because Reduced Combination gate already has an input.";

                    return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                }
                break;
            case TRANSFER_IN:
                warn += "Error: Cannot add events to Transfer-in gate.";

                return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
            default:
                throw new AssertionError(this.gateType.name());
        }

        // The undo snapshot is taken only after all checks have passed.
        undo = new ChangeInputsUndo(this);

        // The new branch is linked to this gate and moved into its model before it is inserted.
        newInput.setParentGate(this);
        newInput.setOwningModel(this.owningModel);

        // Any index outside 0 to size - 1 appends, so both -1 and size mean "at the end".
        if ((index >= 0) && (index < this.inputs.size())) {
            this.inputs.add(index, newInput);
        } else {
            this.inputs.add(newInput);
        }

        this.setChanged();
        this.invalidate();

        return new EditReturn(EditReturn.Editcodes.CHANGED, warn, undo);
    }

    /**
     * Removes event from common or priority gate input.
     * @param inputEvent event to be removed
     * @return edit return with undo command.
     */
    final EditReturn removeInput(ITreeEvent inputEvent) {
        int combCount;
        int removedGateNInputs;
        String warn;
        ChangeInputsUndo undo;

        warn = "";
        removedGateNInputs = 0;

        // Removing a gate hands its own inputs to this gate, so the limits are checked on the
        // resulting count: current inputs plus the removed gate's inputs, minus one. For example,
        // an INHIBIT with 2 inputs cannot lose a sub-gate that has 2 inputs, because that would
        // leave 3.
        if (inputEvent instanceof CGateEvent) {
            removedGateNInputs = ((CGateEvent) inputEvent).getNInputs();

            switch (this.gateType) {
                case INHIBIT:
                    if (((this.inputs.size() + removedGateNInputs) - 1) > 2) {
                        warn += "Error: Could not delete gate because INHIBIT gate would get more than 2 inputs.";

                        return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                    }
                    break;
                case ITE:
                    if (((this.inputs.size() + removedGateNInputs) - 1) > 3) {
                        warn += "Error: Could not delete gate because ITE gate would get more than 3 inputs.";

                        return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                    }
                    break;
                case DIAGNOSIS:
                    if (((this.inputs.size() + removedGateNInputs) - 1) > 2) {
                        warn += "Error: Could not delete gate because DIAGNOSIS gate would get more than 2 inputs.";

                        return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                    }
                    break;
                case DIAGNOSIS_INHIBIT:
                    if (((this.inputs.size() + removedGateNInputs) - 1) > 2) {
                        warn += "Error: Could not delete gate because DIAGNOSIS_INHIBIT gate would get more than 2 inputs.";

                        return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                    }
                    break;
                case REPLACEMENT:
                    if (((this.inputs.size() + removedGateNInputs) - 1) > 2) {
                        warn += "Error: Could not delete gate because REPLACEMENT gate would get more than 2 inputs.";

                        return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                    }
                    break;
                case DIAGNOSIS_AND_REPLACEMENT:
                    if (((this.inputs.size() + removedGateNInputs) - 1) > 3) {
                        warn += "Error: Could not delete gate because DIAGNOSIS_AND_REPLACEMENT gate would get more than 3 inputs.";

                        return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                    }
                    break;
                case SPARE:
                    // For single-input types, the removed gate may bring at most one input, which
                    // then takes its place.
                    if (removedGateNInputs > 1) {
                        warn += "Error: Can only delete gates with maximum one input below SPARE gate.";

                        return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                    }
                    break;
                case RESTORATION_ON_SAFE_FAILURE:
                    if (((this.inputs.size() + removedGateNInputs) - 1) > 2) {
                        warn += "Error: Could not delete gate because RESTORATION_ON_SAFE_FAILURE gate would get more than 2 inputs.";

                        return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                    }
                    break;
                case RED_COMBINATION:
                    if (removedGateNInputs > 1) {
                        warn += "Error: Can only delete gates with maximum one input below REDUCED-COMBINATION gate.";

                        return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                    }
                    break;
                case NOT:
                    if (removedGateNInputs > 1) {
                        warn += "Error: Can only delete gates with maximum one input below NOT gate.";

                        return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                    }
                    break;
                case COMBINATION:
                    // Binomial coefficient computation displays warning for
                    // more than 10 000 combinations
                    combCount = binomialCoefficient(this.inputs.size() + removedGateNInputs - 1, this.combinationCount);

                    if (combCount > 10000) {
                        warn += "Warning: Gate results in " + combCount + " combinations. Maximum is "
                                + "10000 for evaluation, except of Monte Carlo simulation.";
                    }
                    break;
                case OR:
                case AND:
                case DIAGNOSIS_AND:
                case VOTING_AND:
                case PRIORITY_AND:
                case SEQUENTIAL:
                case TRANSFER_IN:
                    // unrestricted
                    break;
                default:
                    throw new AssertionError(this.gateType.name());
            }
        }

        // Inputs are matched by identity, not by equals. An event that is not found changes
        // nothing and yields no undo.
        for (int i = 0; i < this.inputs.size(); i++) {
            if (this.inputs.get(i) == inputEvent) {
                undo = new ChangeInputsUndo(this);

                if (inputEvent instanceof CGateEvent) {
                    CGateEvent g;

                    g = (CGateEvent) inputEvent;

                    // A single grandchild takes the removed gate's position. Several grandchildren
                    // are appended at the end instead, so with inputs A, G(B, C), D, removing G
                    // gives A, D, B, C.
                    if (g.getNInputs() == 1) {
                        ITreeEvent singleGrandChild;

                        singleGrandChild = g.getInput(0);
                        singleGrandChild.setParentGate(this);
                        this.inputs.set(i, singleGrandChild);
                    } else {
                        for (Iterator it = g.inputs.iterator(); it.hasNext();) {
                            ITreeEvent grandChild;

                            grandChild = (ITreeEvent) it.next();
                            grandChild.setParentGate(this);
                            this.inputs.add(grandChild);
                        }
                        this.inputs.remove(i);
                    }
                } else {
                    this.inputs.remove(i);
                }

                this.setChanged();
                this.invalidate();

                return new EditReturn(EditReturn.Editcodes.CHANGED, warn, undo);
            }
        }

        return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
    }

    /**
     * Searches for occurence of origin in child events (non recursive) and
     * replaces it by <tt>newEvent</tt>.
     * @param origin origin
     * @param newEvent replacement event
     * @return edit return, status OP_NOT_POSS if origin was not found.
     */
    final EditReturn replaceInput(ITreeEvent origin, ITreeEvent newEvent) {
        int index;
        String warn;
        ChangeInputsUndo undo;

        warn = "";

        // The lookup uses indexOf and therefore equals. No input limits are checked, because the
        // count does not change.
        index = inputs.indexOf(origin);

        if (index < 0) {
            warn += "Origin not found in gate.";

            return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, warn, null);
        }
        undo = new ChangeInputsUndo(this);

        this.inputs.set(index, newEvent);

        newEvent.setParentGate(this);
        newEvent.setOwningModel(this.owningModel);

        this.setChanged();
        this.invalidate();

        return new EditReturn(EditReturn.Editcodes.CHANGED, warn, undo);
    }

	/**
	 * Builds a rewritten copy of this branch for the given purpose and stores it in finalBranch,
	 * or returns null with nullReason set. transferPath is the suffix path passed down below
	 * transfer-ins. Monte Carlo keeps the special gate types; other purposes replace them
	 * conservatively with AND, INHIBIT, OR or just their first input, and log a warning. A
	 * NULL_EVENT input is dropped by OR and by Monte Carlo COMBINATION, while most other types
	 * pass a null input up as a null result.
	 */
	@Override
	public final ITreeEvent determineFinalBranch(final CFaultTree host,final String transferPath,final FinalTreeUsage purpose) {
		// Initialize nullReason.
		finalBranch = null;
		// Reset first, so a stale branch from an earlier call is never left behind on an error
		// path.
		nullReason = NullReasons.UNKNOWN;
		
		// Gate name is obligatory.
		if (gateName.isEmpty() == true) {
			if (owningModel != null) {
				TextOutput.addText("Error: In tree '" + owningModel.getName() + "': Gate has no name.", TextCategories.Error);
			} else {
				TextOutput.addText("Error: There is a gate with no name.", TextCategories.Error);
			}
			nullReason = NullReasons.ERROR;
			return null;
		}
		
		// Except for Transfer-In gates, there must be inputs to the gate.
		if ((inputs.isEmpty() == true) && (gateType != GateTypes.TRANSFER_IN)) {
			TextOutput.addText("Error: In gate " + gateName + ": Gate has no input.", TextCategories.Error);
			nullReason = NullReasons.ERROR;
			return null;
		}
		
		// Only transfer in gates are allowed to end with '%'.
		if ((gateType != GateTypes.TRANSFER_IN) && (gateName.endsWith("%"))) {
			TextOutput.addText("Error: In gate " + gateName + ": Only names of Transfer-In gates may end with '%'.", TextCategories.Error);
			nullReason = NullReasons.ERROR;
			return null;
		}
		
		switch (gateType) {
		
			// Copies here and below come from the private constructor, so each final-branch gate
			// points back to its tree gate through original.
			case AND:
				// Get final branches of all inputs. If any is null, the gate is null.
				CGateEvent copy = new CGateEvent(this);
				for (final ITreeEvent inputEvent : inputs) {
					ITreeEvent newInput;
					if ((newInput = inputEvent.determineFinalBranch(host,transferPath,purpose)) == null) {
						nullReason = inputEvent.getNullReason();
						return null;
					}
					copy.inputs.add(newInput);
				}
				
				finalBranch = copy;
				break;
				
			case RED_COMBINATION: {
				if (inputs.size() != 1) {
					TextOutput.addText("Error: In gate " + gateName + ": Reduced-Combination gate needs exactly one input.",
							TextCategories.Error);
					nullReason = NullReasons.ERROR;
					return null;
				}
				
				if (combinationSize > 170) {
					TextOutput.addText("Error: In gate " + gateName + ": n must be <= 170 in Reduced-Combination gate.",
							TextCategories.Error);
					nullReason = NullReasons.ERROR;
					return null;
				}
				
				if ((combinationCount <= 0) || (combinationCount > combinationSize)) {
					TextOutput.addText("Error: In gate " + gateName + ": m must be 1 <= m <= n in Reduced-Combination gate.",
							TextCategories.Error);
					nullReason = NullReasons.ERROR;
					return null;
				}
				
				// This error return leaves nullReason at UNKNOWN.
				if (purpose == FinalTreeUsage.MarkovConversion) {
					TextOutput.addText("Error: In gate " + gateName + ": Reduced-Combination gates cannot be converted to Markov models automatically.",
							TextCategories.Error);
					return null;
				}
				
				CGenericBasicEvent event;
				// A basic-event input is used directly. A gate input is turned into a separate
				// fault tree, which is linked through a generic basic event.
				ITreeEvent input = inputs.get(0);
				
				if (input instanceof CTreeBasicEvent) {
					event = ((CTreeBasicEvent) input).getGenericBasicEvent();
					
				} else if (input instanceof CGateEvent){
					// The link event is cached in the host per gate, so repeated final-branch
					// builds reuse one linked tree instead of creating another.
					event = (CGenericBasicEvent) host.finalBranchCache.get(this);
					
					// Link the input branch as a separate tree, created once per gate.
					if (event == null) {
						// duplicateBranch copies the input branch, so the linked tree does not
						// share events with the host tree.
						final CGateEvent subTree = ((CGateEvent) input).duplicateBranch();
						
						final CFaultTree reduced = CFaultTree.createEmpty(host.getPackage(),gateName);
						
						// The linked tree inherits the host's evaluation settings and computes no
						// per-gate values. Its calculation value is adapted by combineCalcValues;
						// for example, it becomes Q inside a condition path.
						reduced.setEvaluationMode(host.getEvaluationMode());
						reduced.setIntervalTime(host.getIntervalTime());
						reduced.setFTUnavailabilityMode(host.getFTUnavailabilityMode());
						reduced.setFTUnavailabilityAlgorithm(host.getFTUnavailabilityAlgorithm());
						reduced.setFTUnreliabilityAlgorithm(host.getFTUnreliabilityAlgorithm());
						reduced.setFTUnreliabilityMode(host.getFTUnreliabilityMode());
						reduced.setFTOccRateAlgorithm(host.getFTOccRateAlgorithm());
						reduced.setFtCalcAllGates(false);				
						reduced.setCalcValue(combineCalcValues(host.getCalcValue(),host.getFTUnreliabilityMode()));
						
						reduced.setTopEvent(subTree);
						
						// Named after the gate and the combination: gate G with m = 2 and n = 3
						// gives G_2/3.
						String name = gateName + "_" + combinationCount + "/" + combinationSize;
						event = new CGenericBasicEvent(name);
						
						event.setModel(GBEmodels.LINK);
						event.setLinkedModel(reduced);
						event.setCCCTemporary(0.0);
						
						host.finalBranchCache.put(this,event);
					}
					
				} else {
					TextOutput.addText("Error: Unknown event class. This is a software bug.",TextCategories.Error);
					nullReason = NullReasons.ERROR;
					return null;
				}
				
				// A basic event carrying m/n stands in for the whole gate, and its own final
				// branch becomes this gate's final branch.
				CTreeBasicEvent child = new CTreeBasicEvent(host,this,event);
				child.setCombination(combinationCount,combinationSize);
				
				if (gateName.endsWith("#") == true) {
					child.setSuffixImmediately(transferPath);
				}
				
				finalBranch = child.determineFinalBranch(host,transferPath,purpose);
				break;
			}
			
			case COMBINATION:
				// In MonteCarlo evaluations, it is OK to keep the gate. In all others,
				// the gate is replaced.
				if (purpose == FinalTreeUsage.MonteCarlo) {
					copy = new CGateEvent(this);
					for (final ITreeEvent inputEvent : inputs) {
						ITreeEvent newInput;
						if ((newInput = inputEvent.determineFinalBranch(host,transferPath,purpose)) == null) {
							nullReason = inputEvent.getNullReason();
							if (nullReason != NullReasons.NULL_EVENT) {
								return null;
							}
						} else {
							copy.inputs.add(newInput);
						}
					}
					// Fewer remaining inputs than m means the gate can never occur. For example, m
					// = 2 with three inputs, two of them NULL_EVENT, leaves one, so the gate
					// itself becomes NULL_EVENT and null is returned.
					if (copy.inputs.size() >= copy.combinationCount) {
						finalBranch = copy;
					} else {
						nullReason = NullReasons.NULL_EVENT;
					}
				} else {
					// Outside Monte Carlo the gate is expanded into an OR of AND terms, and the
					// final branch of that expansion is used.
					final ITreeEvent act = expandCombinations();
					if (act == null) {
						nullReason = NullReasons.ERROR;
						return null;
					}
					finalBranch = act.determineFinalBranch(host,transferPath,purpose);
					nullReason = act.getNullReason();
				}
				
				break;
				
			case DIAGNOSIS_AND:
				copy = new CGateEvent(this);
				
				// Outside Monte Carlo, replace the gate by an AND gate.
				if (purpose != FinalTreeUsage.MonteCarlo) {
					TextOutput.addText("Warning: In gate " + gateName + ": DIAGNOSIS_AND will be replaced by standard AND (conservative).",
							TextCategories.Warning);
				
					copy.gateType = GateTypes.AND;
				}
				
				// Get final branches of all inputs. If any is null, the gate is null.
				for (final ITreeEvent inputEvent : inputs) {
					final ITreeEvent ftBranch = inputEvent.determineFinalBranch(host,transferPath,purpose);
					if (ftBranch == null) {
						nullReason = inputEvent.getNullReason();
						return null;
					}
					
					// In Monte Carlo, a basic event whose generic basic event is not named for
					// restoration is wrapped in a one-input OR; see wrapForMonteCarlo.
					copy.inputs.add(wrapForMonteCarlo(purpose, ftBranch));
				}
				
				finalBranch = copy;
				break;
				
			case VOTING_AND:
				if (purpose == FinalTreeUsage.MonteCarlo) {
					copy = new CGateEvent(this);
					for (final ITreeEvent inputEvent : inputs) {
						ITreeEvent newInput;
						if ((newInput = inputEvent.determineFinalBranch(host,transferPath,purpose)) == null) {
							nullReason = inputEvent.getNullReason();
							return null;
						}
						
						newInput = wrapForMonteCarlo(purpose,newInput);
						copy.inputs.add(newInput);
					}
					finalBranch = copy;
				} else {
					TextOutput.addText("Warning: In gate " + gateName + ": VOTING_AND will be replaced by COMBINATION with m = floor(n/2) (conservative).",
							TextCategories.Warning);
				
					final CGateEvent voting = new CGateEvent(this);
					
					voting.gateType = GateTypes.COMBINATION;
					// Integer division gives floor(n/2), so five inputs become 2-out-of-5. The
					// original inputs are handed over rather than copies, and the final-branch
					// step of the COMBINATION copies them.
					voting.combinationCount = getNInputs() / 2;
					
					for (final ITreeEvent t : inputs) {
						voting.inputs.add(t);
					}
					
					finalBranch = voting.determineFinalBranch(host,transferPath,purpose);
				}
				
				break;
				
			// NULL_EVENT inputs are skipped, and any other null reason aborts the gate. If every
			// input is NULL_EVENT, the gate is one as well and null is returned.
			case OR:
				copy = new CGateEvent(this);
				for (final ITreeEvent inputEvent : inputs) {
					ITreeEvent newInput;
					if ((newInput = inputEvent.determineFinalBranch(host,transferPath,purpose)) == null) {
						nullReason = inputEvent.getNullReason();
						if (nullReason != NullReasons.NULL_EVENT) {
							return null;
						}
					} else {
						copy.inputs.add(newInput);
					}
				}
				
				if (copy.inputs.isEmpty() == false) {
					finalBranch = copy;
				} else {
					nullReason = NullReasons.NULL_EVENT;
				}
				break;
				
			case NOT:
				// A wrong input count returns null without setting nullReason, so it stays
				// UNKNOWN.
				if (inputs.size() != 1) {
					TextOutput.addText("Error: In gate " + gateName + ": NOT-Gate must have exactly one input.",
							TextCategories.Error);
					return null;
				}
				
				copy = new CGateEvent(this);
				final ITreeEvent firstBranch = inputs.get(0).determineFinalBranch(host,transferPath,purpose);
				if (firstBranch == null) {
					nullReason = inputs.get(0).getNullReason();
					return null;
				}
				copy.inputs.add(firstBranch);
				finalBranch = copy;
				break;
				
			case INHIBIT: {
				// This is not allowed in a condition path.
				if (inConditionPath == true) {
					TextOutput.addText("Error: In gate " + gateName + ": Inhibit gate isn't allowed in condition path.",
							TextCategories.Error);
					nullReason = NullReasons.ERROR;
					return null;
				}
				
				if (inputs.size() != 2) {
					TextOutput.addText("Error: In gate " + gateName + ": INHIBIT gates need exactly two inputs.",
							TextCategories.Error);
					nullReason = NullReasons.ERROR;
					return null;
				}
				
				copy = new CGateEvent(this);
				final ITreeEvent result = inputs.get(0).determineFinalBranch(host,transferPath,purpose);
				
				if (result == null) {
					nullReason = inputs.get(0).getNullReason();
					return null;
				}
				
				copy.inputs.add(result);
				
				// Now set the flag and evaluate the condition path.
				inConditionPath = true;
				// The flag is cleared right after the condition, so sibling branches evaluated
				// later are not treated as conditions.
				final ITreeEvent condition = inputs.get(1).determineFinalBranch(host,transferPath,purpose);
				inConditionPath = false;
				
				if (condition == null) {
					nullReason = inputs.get(1).getNullReason();
					return null;
				}
				
				if (condition instanceof CTreeBasicEvent) {
					// If the condition is an immediate basic event with probability 1 or 0,
					// the gate is simplified.
					final CGenericBasicEvent conditionEvent = ((CTreeBasicEvent) condition).getGenericBasicEvent();
					final boolean isImmediate = (conditionEvent.getModel() == GBEmodels.IMMEDIATE) ? true : false;
					
					// An immediate condition of exactly 1 reduces the gate to its first input.
					// Exactly 0 means the gate never occurs: nullReason becomes NULL_EVENT and
					// null is returned.
					if ((isImmediate == true) && (conditionEvent.getQImm() == 1.0d)) {
						finalBranch = result;	
					} else if ((isImmediate == true) && (conditionEvent.getQImm() == 0d)) {
						nullReason = NullReasons.NULL_EVENT;
					} else {
						copy.inputs.add(condition);
						finalBranch = copy;
					}
				// For any other condition, an INHIBIT gate with constructed branch remains.
				} else {
					copy.inputs.add(condition);
					finalBranch = copy;
				}
			
				break;
			}
			
			// The conditional event is not allowed in a condition path. Its third input is
			// evaluated as condition path.
			case ITE: {
				if (inConditionPath == true) {
					TextOutput.addText("Error: In gate " + gateName + ": ITE gate isn't allowed in condition path.",
							TextCategories.Error);
					nullReason = NullReasons.ERROR;
					return null;
				}
				
				if (inputs.size() != 3) {
					TextOutput.addText("Error: In gate " + gateName + ": ITE gates need exactly three inputs.",
							TextCategories.Error);
					nullReason = NullReasons.ERROR;
					return null;
				}
				
				copy = new CGateEvent(this);
				// The first two inputs are evaluated normally; only the third is the condition.
				ITreeEvent interBranch = inputs.get(0).determineFinalBranch(host,transferPath,purpose);
				
				if (interBranch == null) {
					nullReason = inputs.get(0).getNullReason();
					return null;
				}

				copy.inputs.add(interBranch);
				
				interBranch = inputs.get(1).determineFinalBranch(host,transferPath,purpose);
				
				if (interBranch == null) {
					nullReason = inputs.get(1).getNullReason();
					return null;
				}
				
				copy.inputs.add(interBranch);
				
				// Now set the flag and evaluate the condition path.
				inConditionPath = true;
				interBranch = inputs.get(2).determineFinalBranch(host,transferPath,purpose);
				inConditionPath = false;
				
				if (interBranch == null) {
					nullReason = inputs.get(2).getNullReason();
					return null;
				}
				
				copy.inputs.add(interBranch);
				
				finalBranch = copy;
				break;
			}
			
			case DIAGNOSIS_INHIBIT: {
				// This is not allowed in a condition path.
				if (inConditionPath == true) {
					TextOutput.addText("Error: In gate " + gateName + ": DIAGNOSIS_INHIBIT gate isn't allowed in condition path.",
							TextCategories.Error);
					nullReason = NullReasons.ERROR;
					return null;
				}
				
				if (inputs.size() != 2) {
					TextOutput.addText("Error: In gate " + gateName + ": DIAGNOSIS_INHIBIT gates need exactly two inputs.",
							TextCategories.Error);
					nullReason = NullReasons.ERROR;
					return null;
				}
				
				ITreeEvent result = inputs.get(0).determineFinalBranch(host,transferPath,purpose);
				
				if (result == null) {
					nullReason = inputs.get(0).getNullReason();
					return null;
				}
				
				copy = new CGateEvent(this);
				copy.inputs.add(result);
				
				// Outside Monte Carlo the gate becomes a plain INHIBIT, and its condition is still
				// evaluated under the flag.
				if (purpose != FinalTreeUsage.MonteCarlo) {
					TextOutput.addText("Warning: In gate " + gateName + ": DIAGNOSIS_INHIBIT only supported in Monte Carlo simulation. " +
							"Replaced by INHIBIT (conservative).", TextCategories.Warning);
					
					copy.gateType = GateTypes.INHIBIT;
				}
				
				inConditionPath = true;
				result = inputs.get(1).determineFinalBranch(host,transferPath,purpose);
				inConditionPath = false;
				
				if (result == null) {
					nullReason = inputs.get(1).getNullReason();
					return null;
				}
				
				copy.inputs.add(result);
				finalBranch = copy;
			
				break;
			}
				
			case DIAGNOSIS:
				if (inConditionPath == true) {
					TextOutput.addText("Error: In gate " + gateName + ": DIAGNOSIS gate isn't allowed in condition path.",
							TextCategories.Error);
					nullReason = NullReasons.ERROR;
					return null;
				}
				
				if (inputs.size() != 2) {
					TextOutput.addText("Error: In gate " + gateName + ": DIAGNOSIS gates need exactly two inputs.",
							TextCategories.Error);
					nullReason = NullReasons.ERROR;
					return null;
				}
				
				ITreeEvent branch = inputs.get(0).determineFinalBranch(host,transferPath,purpose);
				if (branch == null) {
					nullReason = inputs.get(0).getNullReason();
					return null;
				}
			
				// Outside Monte Carlo only the first input's branch is returned. The second input
				// is never evaluated, so errors below it go unreported.
				if (purpose != FinalTreeUsage.MonteCarlo) {
					TextOutput.addText("Warning: In gate " + gateName + ": DIAGNOSIS gates are only supported in Monte Carlo simulation. " +
							"Diagnosis is ignored (conservative).", TextCategories.Warning);
					
					finalBranch = branch;
				} else {
					copy = new CGateEvent(this);
					copy.inputs.add(branch);
					
					inConditionPath = true;
					branch = inputs.get(1).determineFinalBranch(host,transferPath,purpose);
					inConditionPath = false;
					
					// In Monte Carlo the diagnosis input may not vanish: even a NULL_EVENT result
					// is an error here.
					if (branch == null) {
						TextOutput.addText("Error: In gate " + gateName + ": DIAGNOSIS input must not be NULL.",
								TextCategories.Error);
						nullReason = NullReasons.ERROR;
						return null;
					}
					
					copy.inputs.add(branch);
					finalBranch = copy;
				}
				break;
				
			case REPLACEMENT:
				if (inputs.size() != 2) {
					TextOutput.addText("Error: In gate " + gateName + ": REPLACEMENT gates need exactly two inputs.",
							TextCategories.Error);
					nullReason = NullReasons.ERROR;
					return null;
				}
				
				// An enclosing REPLACEMENT or DIAGNOSIS_AND_REPLACEMENT sets this static flag
				// while its replacement input is evaluated.
				if (inReplacementPath == true) {
					TextOutput.addText("Error: In gate " + gateName + ": REPLACEMENT gate isn't allowed in replacement branch.",
							TextCategories.Error);
					nullReason = NullReasons.ERROR;
					return null;
				}
				
				branch = inputs.get(0).determineFinalBranch(host,transferPath,purpose);
				if (branch == null) {
					nullReason = inputs.get(0).getNullReason();
					return null;
				}
			
				if (purpose != FinalTreeUsage.MonteCarlo) {
					TextOutput.addText("Warning: In gate " + gateName + ": REPLACEMENT gates are only supported in Monte Carlo simulation. " +
							"Replacement is ignored (conservative).", TextCategories.Warning);
					
					finalBranch = branch;
				} else {
					copy = new CGateEvent(this);
					copy.inputs.add(branch);
					
					// Set flag while evaluating replacement.
					inReplacementPath = true;
					branch = inputs.get(1).determineFinalBranch(host,transferPath,purpose);
					inReplacementPath = false;
					
					if (branch == null) {
						nullReason = inputs.get(1).getNullReason();
						return null;
					}
					
					copy.inputs.add(branch);
					finalBranch = copy;
				}
				break;
				
			case DIAGNOSIS_AND_REPLACEMENT: {
				if (inputs.size() != 3) {
					TextOutput.addText("Error: In gate " + gateName + ": DIAGNOSIS_AND_REPLACEMENT gates need exactly three inputs.",
							TextCategories.Error);
					nullReason = NullReasons.ERROR;
					return null;
				}

				if (inConditionPath == true) {
					TextOutput.addText("Error: In gate " + gateName + ": DIAGNOSIS_AND_REPLACEMENT gate isn't allowed in condition branch.",
							TextCategories.Error);
					nullReason = NullReasons.ERROR;
					return null;
				}
				
				if (inReplacementPath == true) {
					TextOutput.addText("Error: In gate " + gateName + ": DIAGNOSIS_AND_REPLACEMENT gate isn't allowed in replacement branch.",
							TextCategories.Error);
					nullReason = NullReasons.ERROR;
					return null;
				}
				
				branch = inputs.get(0).determineFinalBranch(host,transferPath,purpose);
				if (branch == null) {
					nullReason = inputs.get(0).getNullReason();
					return null;
				}
			
				if (purpose != FinalTreeUsage.MonteCarlo) {
					TextOutput.addText("Warning: In gate " + gateName + ": DIAGNOSIS_AND_REPLACEMENT only supported in Monte Carlo simulation. " +
							"Diagnosis and replacement are ignored.", TextCategories.Warning);
					
					// As with DIAGNOSIS and REPLACEMENT, outside Monte Carlo the second and third
					// inputs are not evaluated at all.
					finalBranch = branch;
				} else {
					copy = new CGateEvent(this);
					copy.inputs.add(branch);
					
					// Set flag while evaluating replacement.
					inReplacementPath = true;
					branch = inputs.get(1).determineFinalBranch(host,transferPath,purpose);
					inReplacementPath = false;
					
					// Here a null result is an error whatever its reason, unlike a null first
					// input, whose own reason is passed up.
					if (branch == null) {
						nullReason = NullReasons.ERROR;
						TextOutput.addText("Error: In gate " + gateName + ": Replacement must not be NULL_EVENT.",
								TextCategories.Error);
						return null;
					}
					
					copy.inputs.add(branch);
					
					// Set flag. No diagnosis in condition.
					inConditionPath = true;
					branch = inputs.get(2).determineFinalBranch(host,transferPath,purpose);
					inConditionPath = false;
					
					if (branch == null) {
						nullReason = NullReasons.ERROR;
						TextOutput.addText("Error: In gate " + gateName + ": Diagnosis must not be NULL_EVENT.",
								TextCategories.Error);
						return null;
					}
					
					copy.inputs.add(branch);
					finalBranch = copy;
				}
				
				break;
			}
				
			case PRIORITY_AND:
				// Use gate in Markov conversion.
				copy = new CGateEvent(this);
				if (purpose == FinalTreeUsage.MarkovConversion) {
					// For Markov conversion the gate keeps its type and its inputs are not
					// wrapped; determineMarkovChains handles PRIORITY_AND itself.
					for (final ITreeEvent inputEvent : inputs) {
						ITreeEvent newInput;
						if ((newInput = inputEvent.determineFinalBranch(host,transferPath,purpose)) == null) {
							nullReason = inputEvent.getNullReason();
							return null;
						}
						
						copy.inputs.add(newInput);
					}
					
					finalBranch = copy;
				// Otherwise, outside Monte Carlo, replace the PAND by an AND gate.
				} else {
					if (purpose != FinalTreeUsage.MonteCarlo) {
						TextOutput.addText("Warning: In gate " + gateName + ": PRIORITY_AND will be replaced by standard AND (conservative).",
								TextCategories.Warning);
					
						copy.gateType = GateTypes.AND;
					}
					
					// Get final branches of all inputs. If any is null, the gate is null.
					for (final ITreeEvent inputEvent : inputs) {
						ITreeEvent newInput;
						if ((newInput = inputEvent.determineFinalBranch(host,transferPath,purpose)) == null) {
							nullReason = inputEvent.getNullReason();
							return null;
						}
						copy.inputs.add(wrapForMonteCarlo(purpose, newInput));
					}
					
					finalBranch = copy;
				}
				break;
				
			case SEQUENTIAL: {
				copy = new CGateEvent(this);
				if (purpose != FinalTreeUsage.MonteCarlo) {
					TextOutput.addText("Warning: In gate " + gateName + ": SEQUENTIAL will be replaced by standard AND (conservative).",
							TextCategories.Warning);
				
					copy.gateType = GateTypes.AND;
				}
				
				// Checked against the static flag, which an enclosing SPARE or a preceding
				// SEQUENTIAL input sets.
				if (inSpareOrSequentialPath == true) {
					TextOutput.addText("Error: In gate " + gateName + ": SEQUENTIAL gate isn't allowed in a spare or sequential branch.",
							TextCategories.Error);
					nullReason = NullReasons.ERROR;
					return null;
				}
				
				// All inputs after the first one are evaluated as sequential branch.
				for (final ITreeEvent inputEvent : inputs) {
					final ITreeEvent ftBranch = inputEvent.determineFinalBranch(host,transferPath,purpose);
					if (ftBranch == null) {
						nullReason = inputEvent.getNullReason();
						// The flag is cleared on this early return so that it does not leak into
						// later evaluations.
						inSpareOrSequentialPath = false;
						return null;
					}
					
					copy.inputs.add(ftBranch);
					// The flag is set after each input is added, so only the first input is
					// evaluated outside the sequential branch. A SPARE or SEQUENTIAL gate is
					// therefore allowed below the first input only.
					inSpareOrSequentialPath = true;
				}
				
				inSpareOrSequentialPath = false;
				finalBranch = copy;
			
				break;
			}
			
			case SPARE:
				if (inputs.size() != 1) {
					TextOutput.addText("Error: In gate " + gateName + ": SPARE gates need exactly one input.",
							TextCategories.Error);
					nullReason = NullReasons.ERROR;
					return null;
				}
				
				// A SPARE may not sit under another SPARE, or under any but the first input of a
				// SEQUENTIAL, as tracked by the static flag.
				if (inSpareOrSequentialPath == true) {
					TextOutput.addText("Error: In gate " + gateName + ": SPARE gate isn't allowed in a spare or sequential branch.",
							TextCategories.Error);
					nullReason = NullReasons.ERROR;
					return null;
				}
				
				copy = new CGateEvent(this);
				if (purpose != FinalTreeUsage.MonteCarlo) {
					TextOutput.addText("Warning: In gate " + gateName + ": SPARE gates are only supported in Monte Carlo simulation. " +
							"Spares are ignored (conservative).", TextCategories.Warning);
				
					// Outside Monte Carlo the spare gate becomes a one-input OR that passes its
					// input through.
					copy.gateType = GateTypes.OR;
				}
				
				// The flag marks the spare's input branch, so nested SPARE and SEQUENTIAL gates
				// are refused there.
				inSpareOrSequentialPath = true;
				branch = inputs.get(0).determineFinalBranch(host,transferPath,purpose);
				inSpareOrSequentialPath = false;
				
				if (branch == null) {
					nullReason = inputs.get(0).getNullReason();
					return null;
				}
				
				copy.inputs.add(branch);
				finalBranch = copy;
				
				break;
				
			case RESTORATION_ON_SAFE_FAILURE:
				if (inputs.size() != 2) {
					TextOutput.addText("Error: In gate " + gateName + ": RESTORATION_ON_SAFE_FAILURE gates need exactly two inputs.",
							TextCategories.Error);
					nullReason = NullReasons.ERROR;
					return null;
				}
				
				branch = inputs.get(0).determineFinalBranch(host,transferPath,purpose);
				if (branch == null) {
					nullReason = inputs.get(0).getNullReason();
					return null;
				}
				
				if (purpose != FinalTreeUsage.MonteCarlo) {
					TextOutput.addText("Warning: In gate " + gateName + ": RESTORATION_ON_SAFE_FAILURE gates are only supported in Monte Carlo simulation. " +
							"Safe failure is ignored (conservative).", TextCategories.Warning);
					
					finalBranch = branch;
				} else {
					copy = new CGateEvent(this);
					copy.inputs.add(branch);
					
					// Without a safe failure branch, only the first input remains.
					final ITreeEvent safeFailure = inputs.get(1).determineFinalBranch(host,transferPath,purpose);
					// A null second input, whatever its reason, leaves just the first branch.
					if (safeFailure == null) {
						finalBranch = branch;
					} else {
						copy.inputs.add(safeFailure);
						finalBranch = copy;
					}
				}
				
				break;
				
			case TRANSFER_IN:
				String transfer;
				
				// First find the correct event.
				CGateEvent transferEvent = findTransferTarget();
				// An unresolved reference is an error, because a transfer-in has no inputs of its
				// own to fall back on.
				if (transferEvent == null) {
					TextOutput.addText("Error: In gate " + gateName + ": Did not find referred sub tree event.",
							TextCategories.Error);
					nullReason = NullReasons.ERROR;
					return null;
				}
				
				// Register this Transfer-In gate with the tree that holds the referred event.
				if (transferEvent.owningModel instanceof CFaultTree) {
					((CFaultTree) transferEvent.owningModel).dependentGates.add(this);
				}
				
				// A name ending in '%' is used without the '%' as the path, instead of
				// the preceding path.
				if (gateName.endsWith("%")) {
					// A gate named P% evaluates its target with the path P, whatever path was
					// passed in. A name of just '%' is rejected.
					transfer = gateName.substring(0,gateName.length() - 1);
					
					if (transfer.isEmpty() == true) {
						TextOutput.addText("Error: '%' only is no valid gate name.",TextCategories.Error);
						nullReason = NullReasons.ERROR;
						return null;
					}
					
					finalBranch = transferEvent.determineFinalBranch(host,transfer,purpose);
				} else {
					// No preceding path.
					if (transferPath.isEmpty() == true) {
						// Without an enclosing path, the path is the transfer extension if one is
						// set, otherwise the gate name. Inside a path, for example path Outer and
						// gate T, the path becomes T.Outer. A non-blank extension again replaces
						// the whole path.
						if (transferExtension.isBlank() == true) {
							finalBranch = transferEvent.determineFinalBranch(host,gateName,purpose);
						} else {
							finalBranch = transferEvent.determineFinalBranch(host,transferExtension,purpose);
						}
					// Otherwise, use path in tree name.
					} else {
						if (transferExtension.isBlank() == true) {
							transfer = gateName + "." + transferPath;
							finalBranch = transferEvent.determineFinalBranch(host,transfer,purpose);
						} else {
							finalBranch = transferEvent.determineFinalBranch(host,transferExtension,purpose);
						}
					}
				}
				
				// The copy made for the target would point back to the target gate. Pointing it at
				// this transfer-in gate instead lets propagateToParent deliver the results here.
				if (finalBranch instanceof CGateEvent) {
					((CGateEvent) finalBranch).original = this;
				}
	
				// The target's determineFinalBranch call also stores its result in the target's
				// own finalBranch field, so a target reached through several transfer-ins keeps
				// only the last copy.
				nullReason = transferEvent.getNullReason();
				break;
				
			default:
				TextOutput.addText("Error: In gate " + gateName + ": Could not create final tree.", TextCategories.Error);
				nullReason = NullReasons.ERROR;
				return null;
		}
		
		return finalBranch;
	}

  /* this method will be used to wrap the original tree into a new vertex of "OR" type
   * in case, the tree is a basic event which is not to be used as final event by the MCS to be built */
  private ITreeEvent wrapForMonteCarlo(ITreeEvent.FinalTreeUsage finalBranchUsed, ITreeEvent basicBranch) {
    // Only in MonteCarlo usage is a basic event missing from restoreEventNames wrapped in a one-input OR
    // gate, so that it does not become a final event. All other branches are returned unchanged.
    if (finalBranchUsed == ITreeEvent.FinalTreeUsage.MonteCarlo) {
      if (basicBranch instanceof CTreeBasicEvent) {
    	  CTreeBasicEvent tempBasicEvent = (CTreeBasicEvent) basicBranch;
        if (!restoreEventNames.contains(tempBasicEvent.getGenericBasicEvent().getName())) {
          // The public constructor gives the wrapper a fresh Gate_<n> name from the tree and makes
          // this gate its parent, but the wrapper is not added to this gate's inputs. A new
          // wrapper is created on every call.
          CGateEvent newGate = new CGateEvent((CFaultTree) owningModel, this);
          newGate.gateType = CGateEvent.GateTypes.OR;
          newGate.inputs.add(basicBranch);
          return newGate;
        }
      }
    }
    return basicBranch;
  }
  
  static CSystemModel.CalcValues combineCalcValues(CSystemModel.CalcValues upper, CFaultTree.FTUnreliabilityModes mode) {
    // Derives the calculation value of a linked sub-tree. A condition path or an upper Q gives Q,
    // F with DIRECT unreliability stays F, and everything else, such as F via the occurrence rate,
    // becomes HQ.
    if (inConditionPath)
      return CSystemModel.CalcValues.Q;
    
    if (upper == CSystemModel.CalcValues.Q)
      return CSystemModel.CalcValues.Q;

    if (upper == CSystemModel.CalcValues.F && mode == CFaultTree.FTUnreliabilityModes.DIRECT) {
      return CSystemModel.CalcValues.F;
    }

    return CSystemModel.CalcValues.HQ;    
  }

    /**
     * Translates an already final branch into a Boolean expression over the literal pairs,
     * recording the variables it uses in usedGBEs. Only OR, AND, NOT, INHIBIT and ITE are
     * supported, so determineFinalBranch must have replaced all other types first. createPI is
     * passed down unchanged.
     */
    @Override
    public final IBoolExpression determineStructureFunction(CFaultTree analTree, CLiteralPairsList pairs,
            boolean createPI, LinkedHashSet usedGBEs) {
        IBoolExpression bExpr = null;

        switch (gateType) {
            case OR:
                for (ITreeEvent input : inputs) {
                    ITreeEvent newTBEThis;
                    IBoolExpression retExpr;
                    newTBEThis = input;
                    retExpr = newTBEThis.determineStructureFunction(analTree, pairs, createPI, usedGBEs);
                    if (retExpr == null) {
                        nullReason = newTBEThis.getNullReason();
                        // An ERROR or NEGATED input aborts the OR, while an input reported as
                        // NOOCCRATE is left out of the disjunction.
                        if (nullReason == NullReasons.ERROR)
                            return null;
                        else if (nullReason == NullReasons.NOOCCRATE)
                            continue;
                        else if (nullReason == NullReasons.NEGATED)
                            return null;
                    }
                    if (bExpr == null) {
                        bExpr = retExpr;
                    } else {
                        bExpr = new CBoolExpression(IBoolExpression.Operators.OR, bExpr, retExpr);
                    }
                }
                // If every input was left out, the OR reports NOOCCRATE, so an enclosing OR can
                // drop it in turn.
                if (bExpr == null) {
                    nullReason = NullReasons.NOOCCRATE;
                }
                break;

            case AND:
                for (Object input : inputs) {
                    ITreeEvent newTBEThis;
                    IBoolExpression retExpr;
                    newTBEThis = (ITreeEvent) input;
                    retExpr = newTBEThis.determineStructureFunction(analTree, pairs, createPI, usedGBEs);
                    if (retExpr == null) {
                        nullReason = newTBEThis.getNullReason();
                        // For the occurrence-rate structure (createPI false), an input without
                        // occurrence rate is dropped from the AND. When unavailability or
                        // unreliability expressions are built, such an input makes the whole AND
                        // fail.
                        if ((nullReason == NullReasons.NOOCCRATE) && !createPI) {
                            continue;
                        }
                        return null;
                    }
                    if (bExpr == null) {
                        bExpr = retExpr;
                    } else {
                        bExpr = new CBoolExpression(IBoolExpression.Operators.AND, bExpr, retExpr);
                    }
                }
                break;

            case NOT: {
                if (inputs.size() != 1) {
                    TextOutput.addText("Error: In gate " + gateName + ": Gate has no input.",
                            TextOutput.TextCategories.Error);
                    nullReason = NullReasons.ERROR;
                    return null;
                }

                CSystemModel.CalcValues calcValue = analTree.getCalcValue();
                // Outside a condition path a negation is refused whenever h is needed, that is for
                // HQ or for F via h. It is reported as NEGATED, which makes an enclosing OR abort
                // as well.
                if (((calcValue == CSystemModel.CalcValues.HQ) ||
                        ((calcValue == CSystemModel.CalcValues.F) && (analTree.getFTUnreliabilityMode() ==
                        CFaultTree.FTUnreliabilityModes.VIA_H)))
                        && !inConditionPath) {
                    TextOutput.addTextIfNew("Error: Gate " + gateName + " is not" +
                            " in a condition branch, but doesn't deliver an" +
                            " occurrence rate due to NOT-gate.",
                            TextOutput.TextCategories.Error);
                    nullReason = NullReasons.NEGATED;
                    return null;
                }

                IBoolExpression retExpr = inputs.get(0).determineStructureFunction(analTree, pairs, createPI, usedGBEs);
                if (retExpr == null) {
                    nullReason = inputs.get(0).getNullReason();
                    return null;
                }

                bExpr = retExpr.createNegated(pairs);
            }
            break;

            case INHIBIT:
                if (inputs.size() != 2) {
                    TextOutput.addText("Error: In gate " + gateName + ": Inhibit gate hasn't 2 inputs.",
                            TextOutput.TextCategories.Error);
                    nullReason = NullReasons.ERROR;
                    return null;
                }

                if (inConditionPath) {
                    TextOutput.addText("Error: In gate " + gateName + ": Inhibit gate isn't allowed in condition path.",
                            TextOutput.TextCategories.Error);
                    nullReason = NullReasons.ERROR;
                    return null;
                }

                IBoolExpression bdd1, bdd2;
                bdd1 = inputs.get(0).determineStructureFunction(analTree, pairs, createPI, usedGBEs);
                if (bdd1 == null) {
                    nullReason = inputs.get(0).getNullReason();
                    return null;
                }

                // The condition input is built with the flag set, so a NOT gate below it passes
                // the occurrence-rate check, while nested INHIBIT or ITE gates are refused.
                inConditionPath = true;
                bdd2 = inputs.get(1).determineStructureFunction(analTree, pairs, createPI, usedGBEs);
                inConditionPath = false;
                if (bdd2 == null) {
                    nullReason = inputs.get(1).getNullReason();
                    return null;
                }
                // INHIBIT reduces to the AND of the input and its condition.
                bExpr = new CBoolExpression(IBoolExpression.Operators.AND, bdd1, bdd2);
                break;

            case ITE:
                if (inputs.size() != 3) {
                    TextOutput.addText("Error: In gate " + gateName + ": ITE gate hasn't 3 inputs.",
                            TextOutput.TextCategories.Error);
                    nullReason = NullReasons.ERROR;
                    return null;
                }

                if (inConditionPath) {
                    TextOutput.addText("Error: In gate " + gateName + ": ITE gate isn't allowed in condition path.",
                            TextOutput.TextCategories.Error);
                    nullReason = NullReasons.ERROR;
                    return null;
                }

                bdd1 = inputs.get(0).determineStructureFunction(analTree, pairs, createPI, usedGBEs);
                if (bdd1 == null) {
                    nullReason = inputs.get(0).getNullReason();
                    return null;
                }

                bdd2 = inputs.get(1).determineStructureFunction(analTree, pairs, createPI, usedGBEs);
                if (bdd2 == null) {
                    nullReason = inputs.get(1).getNullReason();
                    return null;
                }

                inConditionPath = true;
                IBoolExpression bdd3 = inputs.get(2).determineStructureFunction(analTree, pairs, createPI, usedGBEs);
                inConditionPath = false;
                if (bdd3 == null) {
                    nullReason = inputs.get(2).getNullReason();
                    return null;
                }

                // The ITE result is (in0 AND in2) OR (in1 AND NOT in2). For example, in0=1, in1=0,
                // in2=1 gives 1, and in0=in1=1 gives 1 whatever in2 is.
                CBoolExpression first = new CBoolExpression(IBoolExpression.Operators.AND, bdd1, bdd3);

                IBoolExpression notBdd = bdd3.createNegated(pairs);
                CBoolExpression second = new CBoolExpression(IBoolExpression.Operators.AND, bdd2, notBdd);
                bExpr = new CBoolExpression(IBoolExpression.Operators.OR, first, second);
                break;

            default:
                TextOutput.addText("Error: In gate " + gateName + ": Gate type not supported for creation of cut-sets. Could not determine cut-sets.", TextOutput.TextCategories.Error);
                nullReason = NullReasons.ERROR;
                return null;
        }
        return bExpr;
    }

  /**
   * Prepares everything calculateValues needs for this gate: first the child gates when isHigher
   * is set, then the final branch, its literal pairs, and the BDDs or prime implicants that the
   * tree's calculation value requires. During importance calculation it returns true without doing
   * any work; a NULL_EVENT branch also returns true, with branchIsNull set.
   */
  final boolean calculateGateValues(ProgressMonitor monitor, CFaultTree analTree, 
                                   CSystemModel.EvaluationModes evalMode, 
                                   CFaultTree.FTUnreliabilityAlgorithms unrelAlgo,
                                   CFaultTree.FTUnavailabilityAlgorithms unavailAlgo,
                                   CFaultTree.FTOccRateAlgorithms occRateAlgo, 
                                   CFaultTree.FTUnavailabilityModes unavailMode, 
                                   boolean isHigher, double time) {

    // no additional gate values during importance calculation
    if (CSystemModel.isImportanceCalculationOngoing())
      return true;

    // count the tasks for the progress monitor
    int tasks = 1;
    // The cases fall through, so UNAVAIL_PI adds two tasks (BDD and prime implicants) and
    // UNAVAIL_BDD adds one. For example, UNAVAIL_PI with OCCRATE_PI_DISJUNCT, outside a condition
    // path and with isHigher set, gives 1 + 2 + 3 + 1 = 7 tasks.
    switch (unavailAlgo) {
      case UNAVAIL_PI:
        tasks++;
      case UNAVAIL_BDD:
        tasks++;
      default:
        break;
    }

    // Occurrence-rate tasks are counted only where an occurrence rate can be computed: outside
    // condition paths and for calculation values other than Q.
    if (!inConditionPath && analTree.getCalcValue() != CSystemModel.CalcValues.Q) {
      switch (occRateAlgo) {
          case OCCRATE_BDD:
          case OCCRATE_BDD_W:
              tasks += 2;
              break;
          case OCCRATE_PI:
          case OCCRATE_PI_W:
              tasks += 2;
              break;
          case OCCRATE_PI_DISJUNCT:
          case OCCRATE_PI_DISJUNCT_W:
              tasks += 3;
              break;
          default:
              break;
      }
    }
    
    if (isHigher)
      tasks++;

    monitor.createSublevel("Calculate gate values...", tasks);

    if (isHigher) {
      monitor.nextTask("Gate " + gateName + ": Initialize lower gates...");
      // Child gates are prepared first. For INHIBIT and ITE the last input is the condition and is
      // prepared with inConditionPath set; when a condition path is already active, the flag is
      // left as it is.
      if ((gateType != GateTypes.INHIBIT) && (gateType != GateTypes.ITE)) {
        for (Object input : inputs) {
          if (input instanceof CGateEvent)
            if (!((CGateEvent) input).calculateGateValues(monitor, analTree, evalMode,
                    unrelAlgo, unavailAlgo, occRateAlgo, unavailMode, true, time)) {
              monitor.finishLevel();
              return false;
            }
        }
      } else {
        int i = 0;
        for (i = 0; i < inputs.size() - 1; i++) {
          if (inputs.get(i) instanceof CGateEvent)
            if (!((CGateEvent) inputs.get(i)).calculateGateValues(monitor, analTree, 
                    evalMode, unrelAlgo, unavailAlgo, occRateAlgo, unavailMode, true, time)) {
              monitor.finishLevel();
              return false;
            }
        }
  
        
        // the last input is the condition branch, it is calculated in the condition path
        if (inputs.get(i) instanceof CGateEvent) {
          if (inConditionPath) {
            if (!((CGateEvent) inputs.get(i)).calculateGateValues(monitor, analTree, evalMode,
                    unrelAlgo, unavailAlgo, occRateAlgo, unavailMode, true, time)) {
              monitor.finishLevel();
              return false;
            }
          }
          else {
            inConditionPath = true;
            if (!((CGateEvent) inputs.get(i)).calculateGateValues(monitor, analTree, evalMode,
                    unrelAlgo, unavailAlgo, occRateAlgo, unavailMode, true, time)) {
              inConditionPath = false;
              monitor.finishLevel();
              return false;
            }
            inConditionPath = false;        
          }
        }
      }
    }

    monitor.nextTask("Gate " + gateName + ": Determine final branch...");
    // The final branch is always built for prime-implicant use here, so the Monte Carlo-only gate
    // types are replaced.
    finalBranch = determineFinalBranch(analTree, "", ITreeEvent.FinalTreeUsage.PIs);
    if (finalBranch == null) {
      // A NULL_EVENT branch is not an error: branchIsNull makes the later calculation report zero
      // values.
      branchIsNull = true;
      if (getNullReason() == ITreeEvent.NullReasons.NULL_EVENT)
        return true;

      TextOutput.addText("Error: In gate " + gateName + ": Creating final branch failed.",
              TextOutput.TextCategories.Error);
      return false;
    }
    branchIsNull = false;
    
    TextOutput.addText("Gate " + gateName + ": Creating final branch finished.",
            TextOutput.TextCategories.Info);

    // collect all basic events used in the final branch
    ArrayList tt = new ArrayList();
    if (finalBranch instanceof CGateEvent) {
      ((CGateEvent) finalBranch).collectBasicEvents(tt);
    } else if (finalBranch instanceof CTreeBasicEvent) {
      tt.add((CTreeBasicEvent) finalBranch);
    } else {
      return false;
    }
    
    literalPairs = new CLiteralPairsList(tt, analTree);

    // The structures built follow the calculation value. HQ needs unavailability and
    // occurrence-rate BDDs, Q only unavailability, F with DIRECT unreliability only the
    // unreliability BDD, and F via h the same as HQ.
    switch (analTree.getCalcValue()) {
      case HQ:
        if (!createUnavailabilityBDDs(monitor, analTree, finalBranch, unavailAlgo)) {
          monitor.finishLevel();
          return false;
        }

        if (!createOccRateBDDs(monitor, analTree, finalBranch, occRateAlgo)) {
          monitor.finishLevel();
          return false;
        }
        break;

      case Q:
        if (!createUnavailabilityBDDs(monitor, analTree, finalBranch, unavailAlgo)) {
          monitor.finishLevel();
          return false;
        }
        break;

      case F:        
        if (analTree.getFTUnreliabilityMode() == CFaultTree.FTUnreliabilityModes.DIRECT) {
          // building BDDs for the unreliabilities only
          boolean noError = false;
          if (finalBranch != null) {
            noError = true;
            // The warnings are checked on the generic basic events used by the final branch.
            // addTextIfNew keeps each warning from repeating for every gate.
            Object gbeList[] = getUsedGenericBasicEvents(false).toArray();
            for (Object tempO : gbeList) {
              CGenericBasicEvent tempGBE = (CGenericBasicEvent) tempO;
              if (tempGBE.isCondition()) {
                TextOutput.addTextIfNew("Warning: In fault tree " +
                        analTree.getName() + ": You want to calculate the unreliability," +
                        " but GBE '" + tempGBE.getName() + "'" +
                        " is a condition.\n" +
                        "This is not correct in most applications, and the result might be" +
                        " too optimistic.\n" +
                        " If you are sure that it is correct, you should select" +
                        " 'calculation via occurrence rate'.",
                        TextOutput.TextCategories.Warning);
              }
              if (tempGBE.hasFaultTreeRestoration() && !tempGBE.isLink()) {
                TextOutput.addTextIfNew("Warning: In fault tree " +
                        analTree.getName() + ": You want to calculate the unreliability," +
                        " but GBE '" + tempGBE.getName() + "'" +
                        " is restorable.\n" +
                        "This is not correct in most applications. If you are sure that" +
                        " it is correct, you should select" +
                        " 'calculation via occurrence rate'.",
                        TextOutput.TextCategories.Warning);
              }
            }

            monitor.nextTask("Gate " + gateName + ": Create BDD for unreliability...");
            if (buildUnrelBdd(analTree, finalBranch, literalPairs)) {
              TextOutput.addText("Gate " + gateName + ": Creating BDD for unreliability finished.",
                      TextOutput.TextCategories.Info);

              if (unrelAlgo == CFaultTree.FTUnreliabilityAlgorithms.UNREL_PI) {
                monitor.nextTask("Gate " + gateName + ": Determine prime implicants for unreliability...");
                // For UNREL_PI, the unreliability prime implicants take the shared primeImplicants
                // slot.
                primeImplicants = new CImplicantsBDD(bddReduced).toCPrimeImplicantsList();
                if (primeImplicants == null) {
                  TextOutput.addText("Error: Gate " + gateName + 
                                     ": Creating PIs for unreliability failed. ", 
                                     TextOutput.TextCategories.Error);
                  noError = false;
                }
              }
            } else {
              TextOutput.addText("Error: Gate " + gateName + ": Creating BDD for" +
                                 " unreliability failed.", 
                                 TextOutput.TextCategories.Error);
              noError = false;
            }
          }
          if (noError == false) {
            monitor.finishLevel();
            return false;
          }

          break;
        }

        // unreliability not calculated directly: create unavailability and occurrence rate BDDs
        if (!createUnavailabilityBDDs(monitor, analTree, finalBranch, unavailAlgo)) {
          monitor.finishLevel();
          return false;
        }

        if (!createOccRateBDDs(monitor, analTree, finalBranch, occRateAlgo)) {
          monitor.finishLevel();
          return false;
        }

        break;

      default:
        monitor.finishLevel();
        return false;
    }

    monitor.finishLevel();
    return true;
  }

  final HashSet getUsedGenericBasicEvents(boolean withRecord) {
    // Requires a final branch. With withRecord set, the sets of the child gates of the edited tree
    // are added as well.
    if (finalBranch == null)
      return null;

    HashSet collectedEvents = new HashSet();
    finalBranch.getLocallyUsedGenericBasicEvents(collectedEvents);

    if (withRecord) {
      for (Object input : inputs) {
        if (input instanceof CGateEvent)
          collectedEvents.addAll(((CGateEvent) input).getUsedGenericBasicEvents(withRecord));
      }
    }

    return collectedEvents;
  }

  private boolean createUnavailabilityBDDs(ProgressMonitor monitor, 
                                        CFaultTree tree, ITreeEvent branch, 
                                        CFaultTree.FTUnavailabilityAlgorithms unavailAlgo) {
    // Builds bdd, bddResult and finalBdd through buildUnavailBdd, then the unavailability prime
    // implicants for UNAVAIL_PI; returns false on any failure.
    monitor.nextTask("Gate " + gateName + ": Create BDDs for unavailability and" +
                     " availability...");
    if (buildUnavailBdd(tree, branch, literalPairs)) {
      TextOutput.addText("Gate " + gateName + ": Creating BDDs for" +
                         " unavailability and availability finished.",
                         TextOutput.TextCategories.Info);

      if (unavailAlgo == CFaultTree.FTUnavailabilityAlgorithms.UNAVAIL_PI) {
        monitor.nextTask(  "Gate " + gateName + ": Determine prime implicants for" +
                        " unavailability...");
        // In HQ mode, the occurrence-rate PIs built later replace these in primeImplicants, so
        // the unavailability is calculated from primeImplicantsUnavail.
        primeImplicants = primeImplicantsUnavail = new CImplicantsBDD(bdd).toCPrimeImplicantsList();
        if (primeImplicants == null) {
          TextOutput.addText(  "Error: Gate " + gateName + ": Creating PIs for" +
                          " unavailability failed. ",
                          TextOutput.TextCategories.Error);
          return false;
        }
      }
    } else {
      TextOutput.addText("Error: Gate " + gateName + 
                         ": Creating BDDs for unavailability and" +
                         " availability failed.",
                         TextOutput.TextCategories.Error);
      return false;
    }
    return true;
  }

  private boolean createOccRateBDDs(ProgressMonitor monitor, 
                                    CFaultTree tree, ITreeEvent branch, 
                                    CFaultTree.FTOccRateAlgorithms occRateAlgo) {
    // Inside a condition path no occurrence-rate structure is built, and the steps below run only
    // if bddRestricted is still set.
    if (!inConditionPath) {
      monitor.nextTask(  "Gate " + gateName + ": Create basic BDD for occurrence" +
                      " rate...");
      CreateBDD_h_retCode retCode;
      retCode = buildStructureBdd(tree, branch, 
                                             literalPairs);
      switch (retCode) {
        case OK:
          TextOutput.addText(  "Gate " + gateName + ": Creating basic BDD for" +
                          " occurrence rate finished.",
                          TextOutput.TextCategories.Info);
          break;

        case ERROR:
          TextOutput.addText(  "Error: Gate " + gateName + ": Creating basic BDD for" +
                          " occurrence rate failed.",
                          TextOutput.TextCategories.Error);          
          return false;
          
        case NO_H:
          TextOutput.addText(  "Warning: Gate " + gateName + ": Gate doesn't" +
                          " contribute to occurrence rate.",
                          TextOutput.TextCategories.Warning);
          // A gate without occurrence rate, such as a NOT gate, only triggers a warning. With
          // bddRestricted null, all further steps are skipped and the result is true.
          bddRestricted = null;
          break;
      }
    }

    if (bddRestricted != null) {
      if (occRateAlgo == CFaultTree.FTOccRateAlgorithms.OCCRATE_PI ||
        occRateAlgo == CFaultTree.FTOccRateAlgorithms.OCCRATE_PI_W ||
        occRateAlgo == CFaultTree.FTOccRateAlgorithms.OCCRATE_PI_DISJUNCT ||
        occRateAlgo == CFaultTree.FTOccRateAlgorithms.OCCRATE_PI_DISJUNCT_W) {

        monitor.nextTask(  "Gate " + gateName + ": Determine prime implicants for" +
                        " occurrence rate...");
        // These prime implicants replace whatever primeImplicants held before, such as the
        // unavailability ones.
        primeImplicants = new CImplicantsBDD(bddRestricted).toCPrimeImplicantsList();
        if (primeImplicants == null) {
          TextOutput.addText(  "Error: Gate " + gateName + ": Creating PIs for" +
                          " occurrence rate failed. ",
                          TextOutput.TextCategories.Error);
          return false;
        }
      } else if (occRateAlgo == CFaultTree.FTOccRateAlgorithms.OCCRATE_BDD ||
                 occRateAlgo == CFaultTree.FTOccRateAlgorithms.OCCRATE_BDD_W) {
        monitor.nextTask(  "Gate " + gateName + ": Create BDDs for occurrence rate" +
                        " and unreliability...");
        CreateBDD_h_retCode retCode;

        // Only ERROR fails here. NO_H from buildOccRateBdds passes silently, and
        // finalBddRestricted is built either way.
        retCode = buildOccRateBdds(bddRestricted);
        finalBddRestricted = new CFinalROBDD(bddRestricted);

        if (retCode == CreateBDD_h_retCode.OK) {
          TextOutput.addText(  "Gate " + gateName + ": Creating BDDs for" +
                          " occurrence rate and unreliability finished.",
                          TextOutput.TextCategories.Info);
        } else {
          if (retCode == CreateBDD_h_retCode.ERROR) {
            TextOutput.addText("Error: Gate " + gateName + ": Creating BDDs failed.",
                       TextOutput.TextCategories.Error);
            return false;
          }
        }
      }

      if (occRateAlgo == CFaultTree.FTOccRateAlgorithms.OCCRATE_PI_DISJUNCT ||
          occRateAlgo == CFaultTree.FTOccRateAlgorithms.OCCRATE_PI_DISJUNCT_W) {
        monitor.nextTask(  "Gate " + gateName + ": Create BDDs for occurrence" +
                        " rate and unreliability based on PIs...");

        // The disjunct algorithms reuse the occurrence-rate prime implicants just built, so this
        // step must run after the prime-implicant step above.
        if (!buildDisjunctBdds(primeImplicants, bddRestricted.
                                               getVariablesList())) {
          TextOutput.addText(  "Error: Gate " + gateName + 
                          ": Creating BDDs based on PIs failed.",
                          TextOutput.TextCategories.Error);
          return false;
        } else {
          TextOutput.addText( "Gate " + gateName + 
                              ": Creating BDDs for PIs for occurrence rate and " +
                              "unreliability finished.",TextOutput.TextCategories.Info);
        }
      }
    }
    return true;
  }

    /**
     * Creates the ROBDD of the structure function used for
     * occurrence rate (h) calculation.
     * @param faultTree Owning fault tree
     * @param function ITreeObject to create the BDD for
     * @param literalPairs List of CLiteralPair to use for creating the ROBDD
     * @return Return code of type CreateBDD_h_retCode
     */
    private CreateBDD_h_retCode buildStructureBdd(CFaultTree faultTree, ITreeEvent function, CLiteralPairsList literalPairs) {
    	
    	if(this.gateType == CGateEvent.GateTypes.NOT) {
    		//negation gates have no h
    		bddRestricted = null;
    		return CreateBDD_h_retCode.NO_H;
    	}
    	
    	// determineStructureFunction adds each variable it uses to this set, and the set's
    	// insertion order becomes the variable order of the ROBDD.
    	final LinkedHashSet variables 
			= new LinkedHashSet(literalPairs.size());
    	
    	final IBoolExpression expression
	    	= function.determineStructureFunction(faultTree, literalPairs, false, variables);
    	
    	// A null expression, whether from an error or from a gate without occurrence rate, is
    	// reported as NO_H.
    	if(expression == null) {
    		//error, Gate not available for h.
    		bddRestricted = null;
    		return CreateBDD_h_retCode.NO_H;
    	}
    	
    	final CLiteralPair[] literalPairsA = (CLiteralPair[])variables.toArray(new CLiteralPair[variables.size()]);
    	
    	bddRestricted = new CROBDD(literalPairsA, expression);
    	return CreateBDD_h_retCode.OK;
    }
    
    // Creates the ROBDD used for unreliability calculation
    private boolean buildUnrelBdd(CFaultTree faultTree, ITreeEvent function, CLiteralPairsList literalPairs) {
    	// Same construction as buildStructureBdd, but with createPI true, so AND gates keep inputs
    	// that have no occurrence rate.
    	final LinkedHashSet variables
			= new LinkedHashSet(literalPairs.size());
		
		final IBoolExpression expression
    		= function.determineStructureFunction(faultTree, literalPairs, true, variables);
		
    	
		if(expression == null) {
			//error, structure function not available
			return false;
		}
		
		final CLiteralPair[] literalPairsA = (CLiteralPair[])variables.toArray(new CLiteralPair[variables.size()]);
		
		bddReduced = new CROBDD(literalPairsA, expression);
		
		finalBddReduced = new CFinalROBDD(bddReduced);
		
		return true;
    }
    
    /**
     * Creates the ROBDDs for unavailability (Q) calculation
     * of the structure function and of its negation.
     * @param function ITreeObject to create the BDDs for
     * @param literalPairs List of CLiteralPair to use for creating ROBDDs
     * @return True on success, False on failure
     */
	private boolean buildUnavailBdd(CFaultTree faultTree, ITreeEvent function, CLiteralPairsList literalPairs) {
		
		final LinkedHashSet variables
			= new LinkedHashSet(literalPairs.size());
		
		final IBoolExpression expression 
			= function.determineStructureFunction(faultTree, literalPairs, true, variables);
		
		
		if(expression == null) {
			//error, structure function not available
			return false;
		}
		
		final CLiteralPair[] literalPairsA = (CLiteralPair[])variables.toArray(new CLiteralPair[variables.size()]);
		
		bdd = new CROBDD(literalPairsA, expression);
		
		bddResult = new CFinalROBDD(bdd);
		if(bddResult == null)	return false;
		
		//Build the negation of the fault tree BDD
		IBoolExpression notExpression = expression.createNegated(literalPairs);
		
		// The negation uses the same variable order as bdd. Its final form, finalBdd, gives the
		// probability of the gate not occurring, which becomes importanceP.
		final CROBDD bddNeg = new CROBDD(literalPairsA, notExpression);
		
		finalBdd = new CFinalROBDD(bddNeg);

		return true;
	}
	
	/**
	 * Fills all BDDs required for occurrence rate (h) calculation.
	 * 
	 * @param bddRestrictedTmp Structure BDD for occurrence rate calculation
	 * @return ret code of type CreateBDD_h_retCode
	 */
	private CreateBDD_h_retCode buildOccRateBdds(CROBDD bddRestrictedTmp) {
		
		if(bddRestrictedTmp == null)	return CreateBDD_h_retCode.NO_H;
		
		final CLiteralPair[] literalPairs 
			= bddRestrictedTmp.getVariablesList();
		
		// The three arrays are indexed like the variables of the restricted BDD.
		bddsPerInput = new CFinalROBDD[ literalPairs.length ];
		bddsCache = new CFinalROBDD[ literalPairs.length ];
		bddsTemp = new CFinalROBDD[ literalPairs.length ];
		for (int i = 0; i < literalPairs.length; i++) {
			CGenericBasicEvent basicEvent 
				= literalPairs[i].normal.getGenericBasicEvent();
			if (basicEvent.isNoOccurrenceRate() || basicEvent.isCondition()) {
				//skip inputs without occurrence rate and conditions
				bddsPerInput[i] = null;
				bddsCache[i] = null;
				bddsTemp[i] = null;
				continue;
			}
			
			// calcOccRate later takes the event for entry i from getVariable(0) of the BDD built
			// from this pushed copy.
			final CROBDD bddPushedToTop = bddRestricted.createPushedToTop(i);
			
			//generate bdd with variable literalPairs[i] assumed to be true
					final CROBDD bddHigh = bddPushedToTop.createHigh();
					bddsCache[i] = new CFinalROBDD(bddHigh);
			
			//generate bdd with variable literalPairs[i] assumed to be false
					final CROBDD bddLow = bddPushedToTop.createLow();
					bddsTemp[i] = new CFinalROBDD(bddLow);
			
					// falseLessThanTrue is applied only after both cofactors have been taken from
					// the pushed BDD.
					bddPushedToTop.falseLessThanTrue();
			
					bddsPerInput[i] = new CFinalROBDD(bddPushedToTop);
					
					if (bddsPerInput[i] == null || bddsTemp[i] == null) {
						return CreateBDD_h_retCode.ERROR;
					}
		}
		
		return CreateBDD_h_retCode.OK;
	}
	
	/**
	 * Generates all bdds necessary for occurrence rate
	 * calculation of type OCCRATE_PI_DISJUNCT and OCCRATE_PI_DISJUNCT_W
	 * @param primeImplicants Prime Implicants to use
	 * @param literalPairs Variables of the bdds
	 * @return True on success, False on failure
	 */
	private boolean buildDisjunctBdds(CPrimeImplicantsList primeImplicants, CLiteralPair[] literalPairs) {
		
		final int length = literalPairs.length;
		bddsNegated = new CFinalROBDD[length];
		bddsAux = new CFinalROBDD[length];
		
		IBoolExpression[] boolExpressions = primeImplicants.toBoolExpressions();
		
		for (int i=0; i < literalPairs.length; i++) {
			
			final CLiteral positiveLiteral = literalPairs[i].normal;
			
			CGenericBasicEvent basicEvent 
				= positiveLiteral.getGenericBasicEvent();
			if( basicEvent.isNoOccurrenceRate() || basicEvent.isCondition()) {
				//skip inputs without occurrence rate and conditions
				bddsNegated[i] = null;
				bddsAux[i] = null;
				continue;
			}
			
			IBoolExpression tempExpression = null;
			
			// Collects the OR of all prime implicants that contain the positive literal of
			// variable i. For example, with implicants a·b, a·c and d, variable a gets a·b + a·c.
			for(IBoolExpression expr : boolExpressions) {
				if( expr.contains(positiveLiteral)) {
					if(tempExpression == null) {
						tempExpression = expr;
					}
					else {
						tempExpression = new CBoolExpression(IBoolExpression.Operators.OR, tempExpression, expr);
					}
				}
			}
			
			// A variable that appears in no implicant contributes nothing and gets null entries.
			if(tempExpression == null) {
				bddsNegated[i] = null;
				bddsAux[i] = null;
				continue;
			}
			
			final CROBDD tempBdd = new CROBDD(literalPairs, tempExpression);
						
			bddsNegated[i] = new CFinalROBDD(tempBdd);
			
			// The order matters: bddsNegated is built from the BDD before remove(i) is applied to
			// the same object, and bddsAux after it.
			tempBdd.remove(i);
			bddsAux[i] = new CFinalROBDD(tempBdd);
			if(bddsAux[i] == null)	{
				return false;
			}
		}
		
		return true;
	}
    
	/**
	 * Calculates all child gates first and afterwards the values of this gate.
	 * @param parentProgress Progress monitor
	 * @param faultTree Owning fault tree
	 * @param deltaT Length of a time step
	 * @param step Time step to calculate for
     * @return True on success, False on failure
	 */
	final boolean calculateGate(ProgressMonitor parentProgress, CFaultTree faultTree, double deltaT, int step) {
		// A NULL_EVENT branch yields zero results, an importance of 1 and valid values, without
		// any calculation.
		if(branchIsNull) {
			h_mean = 0;
			Q_mean = 0;
			Q_max = 0;
			FT = 0;
			unreliability = 0;
			h_t = 0;
			Q_t = 0;
			importanceP = 1.0;
			cachedValue = 0;
			valuesValid = true;
			return true;
		}
		// Child gates are calculated before this gate, in input order; basic events need no
		// calculation here. The condition input is calculated with inConditionPath set, unless a
		// condition path is already active.
		for (int i=0; i<inputs.size(); i++){
			final ITreeEvent event = inputs.get(i);
			if(!inConditionPath && i == getConditionInputIdx()) {
				//the condition input is calculated with inConditionPath set
				inConditionPath = true;
				if(event instanceof CGateEvent) {
					if(!((CGateEvent)event).calculateGate( parentProgress, faultTree, deltaT, step)) {
						inConditionPath = false;
						return false;
					}
				}
				inConditionPath = false;
			}
			else {
				if(event instanceof CGateEvent) {
					if(!((CGateEvent)event).calculateGate( parentProgress, faultTree, deltaT, step)) {
						return false;
					}
				}
			}
		}
		return calculateValues( parentProgress, faultTree, deltaT, step);
	}
    	
	// Calculates the values of this gate for one time step
	final boolean calculateValues(ProgressMonitor parentProgress, CFaultTree faultTree, double deltaT, int timeStep) {
		if(branchIsNull) {
			h_mean = 0;
			Q_mean = 0;
			Q_max = 0;
			FT = 0;
			unreliability = 0;
			h_t = 0;
			Q_t = 0;
			importanceP = 1.0;
			cachedValue = 0;
			valuesValid = true;
			return true;
		}
		
		// Step 0 or below starts a new time run, so the running sums are reset.
		if(timeStep <= 0) {
			pfd = 0.0;
			cumOccRate = 0.0;
			cumOccIntegral = 0.0;
			unreliability = 0.0;
		}
    
		boolean ret = true;
	
		// Unavailability is needed for everything except F computed directly.
		if(faultTree.getCalcValue() != CSystemModel.CalcValues.F || faultTree.getFTUnreliabilityMode() == CFaultTree.FTUnreliabilityModes.VIA_H) {
			// If we need Unavailability
			ret = calcUnavailability(parentProgress,  
					faultTree.getEvaluationMode(),
					faultTree.getFTUnavailabilityAlgorithm(),
					faultTree.getFTUnavailabilityMode(),
					timeStep);
		}
		// h_t and cachedValue start each step at 0, so they stay 0 when no occurrence rate is
		// calculated, as for Q.
		h_t = 0.0;
		cachedValue = 0;
		
		// If we need occurrence rate h
		if( ret == true && !inConditionPath && (faultTree.getCalcValue() == CSystemModel.CalcValues.HQ || faultTree.getCalcValue() == CSystemModel.CalcValues.F && faultTree.getFTUnreliabilityMode() == CFaultTree.FTUnreliabilityModes.VIA_H)) {
			// The occurrence rate is needed for HQ and for F via h, and never inside a condition
			// path.
			ret = calcOccRate(parentProgress, 
							  faultTree.getEvaluationMode(),
							  faultTree.getFTUnavailabilityMode(),
							  faultTree.getFTOccRateAlgorithm(),
							  timeStep);
		}
		
		// If we need unreliability F
		if( ret == true && faultTree.getCalcValue() == CSystemModel.CalcValues.F	) {
			// Runs after calcOccRate, which F via h depends on. At this point cumOccRate holds the
			// sum up to the previous step, because the current h_t is added only below.
			ret = calcUnreliability(faultTree.getEvaluationMode(),
									faultTree.getFTUnreliabilityAlgorithm(),
									faultTree.getFTUnreliabilityMode(),
									timeStep);
		}
		
		if(ret == true	) {
			// Inside a condition branch only unavailability counts, so the rate and unreliability
			// results are marked -1.
			if(inConditionPath) {
				h_t = -1;
				cachedValue = -1;
				h_mean = -1;
				unreliability = -1;
				FT = -1;
			}
			
			// In steady state the single result is final at once.
			if(faultTree.isSteadyState()) {
				h_mean = h_t;
				FT = unreliability;
				
				valuesValid = true;
			}
			else {
				// In time mode, cumOccRate accumulates h_t·Δt. pt is the density
				// h_t·exp(-cumOccRate), replaced by 0 if it is not finite, and cumOccIntegral
				// accumulates t·pt·Δt.
				cumOccRate += h_t * deltaT;
				final double t =  deltaT * timeStep;
				double pt = h_t * Math.exp(-cumOccRate);
				
				if(Double.isFinite(pt) == false) {
					pt = 0;
				}
				
				cumOccIntegral += t * pt * deltaT;
				
				// Only the last step completes the results. For example, cumOccRate 0.01 gives FT
				// ≈ 0.00995. With cumOccIntegral 100, t = 1000 and FT = 0.5, h_mean is 1 / (1100 /
				// 0.5 - 1000) = 1/1200 ≈ 8.3E-4.
				if(timeStep == faultTree.getNSteps()-1) {
					
					if(Double.isFinite(cumOccRate)) {
						FT = -Math.expm1(-cumOccRate); //FT = 1 - exp(-cumOccRate);
					}
					else {
						FT = 1;
					}
					
					h_mean = 1 / ((cumOccIntegral + t) / FT - t);
					
					valuesValid = true;
				}
			}
		}
		else {
			//something failed!
			valuesValid = false;
			Q_mean = -1;
			Q_max = -1;
			h_mean = -1;
			Q_t = -1;
			importanceP = -1;
			
			cachedValue = -1;
			h_t = -1; 
			unreliability = -1;
			FT = -1;
		}
		return ret;
	}
	
	final void propagateToParent(double mean, double w, double ft) {
		// Only copies made from another gate have a target. Results are written straight into the
		// original and marked valid: Q_max is set to the mean passed in, and the original's h_t
		// takes this copy's h_mean.
		if(original == null) return;
    		  
		// Scales by 1 / (1 - mean). For example, w = 0.002 and mean = 0.5 give 0.004. A mean of
		// 1 divides by zero.
		original.h_mean = w / (1 - mean);
		original.Q_mean = mean;
		original.Q_max = mean;
		original.FT = ft;
		original.unreliability = ft;
		original.h_t = this.h_mean;
		original.Q_t = Q_mean;
		original.cachedValue = w;
		original.valuesValid = true;
	}

	/*
	 * Evaluation of functions is done by creating a BDD for an entity inside the tree
	 * and calculating the probability of that BDD, or by using the prime implicants list.
	 */


	/**
	 * Calculates the unavailability Q_t with BDDs or prime implicants.
	 * @param parentProgress Progress monitor
	 * @param evaluationMode Steady state or time based evaluation
	 * @param unavailAlorithm Algorithm to use
	 * @param unavailMode Unavailability mode
	 * @param timeStep Time step to calculate for
	 * @return True on success, False on failure
	 */
	private boolean calcUnavailability(ProgressMonitor parentProgress, 
				CSystemModel.EvaluationModes evaluationMode,
				CFaultTree.FTUnavailabilityAlgorithms unavailAlorithm,
				CFaultTree.FTUnavailabilityModes unavailMode,
				int timeStep){
		switch (unavailAlorithm) {
			case UNAVAIL_BDD:
				// Q_t comes from bddResult. importanceP is 1 - Q_t only in steady state with
				// corrected unavailability; otherwise it is the probability of the negated BDD.
				if(bddResult == null) {
					return false;
				}
				Q_t = bddResult.calcQ( parentProgress, evaluationMode, unavailMode, timeStep);
				bddResult.clearPterms();
				
				if(Q_t < 0) {
					return false;
				}
				
				// Q_max keeps the largest Q_t seen. Since invalidate sets it to -1, the first
				// calculated step always sets it.
				if(Q_max < Q_t) Q_max = Q_t;
				
				//P
				if( evaluationMode == CSystemModel.EvaluationModes.STEADYSTATE &&
					unavailMode == CFaultTree.FTUnavailabilityModes.CORRECTED) {
					importanceP = 1.0 - Q_t;
				}
				else {
					importanceP = finalBdd.calcQ( parentProgress, evaluationMode, unavailMode, timeStep);
					finalBdd.clearPterms();
				}
				break;
			case UNAVAIL_PI:
				// The dedicated unavailability implicants are used rather than primeImplicants,
				// which may hold occurrence-rate implicants by this time.
				if(primeImplicantsUnavail == null)	{
					return false;
				}
				
				Q_t = primeImplicantsUnavail.computeUnavailabilityByMode( unavailMode, timeStep);
				
				if(Q_t < 0) {
					return false;
				}
				
				if(Q_max < Q_t) Q_max = Q_t;
				
				//P
				importanceP = 1.0 - Q_t;
				
				break;
			default:
				break;
		}
		
		
		// A negative importanceP, such as the initial -1 when no algorithm set it, is clipped to
		// 0.
		if(importanceP < 0) importanceP = 0;
		
		// In time mode Q_mean is the running average: Q_t values of 0.1, 0.2 and 0.3 at steps 0 to
		// 2 give 0.6 / 3 = 0.2.
		pfd += Q_t;
		
		//Calculate mean Q_t
		if(evaluationMode  == CSystemModel.EvaluationModes.STEADYSTATE) {
			Q_mean = Q_t;
		} else {
			Q_mean = pfd / (timeStep + 1);
		}
		
		return true;
	}
	
	
	/**
	 * Calculates the occurrence rate h_t of this gate
	 * with the selected algorithm.
     * @param parentProgress Progress monitor
     * @param evaluationMode Steady state or time based evaluation
     * @param unavailMode Unavailability mode
     * @param occRateAlgorithm Algorithm to use
     * @param timeStep Current time step to calculate for
     * @return False on failure, True on succes
     */
    private boolean calcOccRate(ProgressMonitor parentProgress, CSystemModel.EvaluationModes evaluationMode,
    								   CFaultTree.FTUnavailabilityModes unavailMode,
    								   CFaultTree.FTOccRateAlgorithms occRateAlgorithm,
    								   int timeStep) {
		
		// Without an occurrence-rate structure, as for a NOT gate, no occurrence rate can be
		// computed and false is returned.
		if(bddRestricted == null)	return false;
			
			switch(occRateAlgorithm) {
			case OCCRATE_BDD:
				if(bddsPerInput == null) {
					return false;
				}
				
				// h is the sum, over events with an occurrence rate, of hpart·pterm / (1 -
				// pcache). hpart comes from geth_mean_part or gethpart_t, pterm from the pushed
				// BDD, and pcache from calcQignoreCond on the low cofactor. For example, hpart
				// 1E-4, pterm 0.5 and pcache 0.2 give 6.25E-5; a pcache of 1 makes the sum
				// infinite, which is reported below.
				h_t = 0.0;
				for (int i=0; i < bddsPerInput.length; i++) {
					if(bddsPerInput[i] == null)	{
						continue;
					}
					
					final CBasicEvent basicEvent 
						= bddsPerInput[i].getVariable(0).normal;
					
					double hpart;
					double pterm;
					double pcache;
					if(evaluationMode == CSystemModel.EvaluationModes.STEADYSTATE) {
						hpart = basicEvent.geth_mean_part();
					}
					else {
						hpart = basicEvent.gethpart_t( timeStep);
					}
					
					pterm = bddsPerInput[i].calcQ( parentProgress, evaluationMode, unavailMode, timeStep);
					bddsPerInput[i].clearPterms();
					
					if(	pterm < 0)	return false;
					
					pcache = bddsTemp[i].calcQignoreCond( parentProgress, evaluationMode, unavailMode, timeStep);
					bddsTemp[i].clearPterms();
					
					if(	pcache < 0)	return false;
					
					final double occrate = hpart * pterm / (1.0 - pcache);
					
					if(occrate < 0)	{
						return false;
					}
					
					h_t += occrate;
				} //completes the loop through the margins of all inputs
				
					// w follows as h times the probability of the gate not being failed.
					cachedValue = h_t * importanceP;
				
					if(Double.isFinite(h_t) == false) {
						TextOutput.addTextIfNew("Error: In Gate '" + gateName 
								+ "': Some unavailability is 1.0 in calculation of occurrence rate, therefore occurrence rate cannot be calculated. Please check warnings and lower events."
								, TextOutput.TextCategories.Error);
						return false;
					}
				break;
			case OCCRATE_BDD_W:
					if(bddsPerInput == null) {
						return false;
					}
					
					cachedValue = 0.0;
					h_t = 0.0;
					
					// Here the w parts are summed, and each part divided by 1 - tR adds to h, with
					// tR from calcQignoreCond on the restricted BDD. For example, wpart 2E-4 and
					// pterm 0.5 give a w part of 1E-4, and with tR = 0.2 the h part is 1.25E-4. In
					// steady-state SAFE mode the safe w part is used.
					double tR = finalBddRestricted.calcQignoreCond( parentProgress, evaluationMode, unavailMode, timeStep);
					if(tR < 0) return false;
					
					for (int i=0; i < bddsPerInput.length; i++) {
						if(bddsPerInput[i] == null) {
							continue;
						}
						
						final CBasicEvent basicEvent 
							= bddsPerInput[i].getVariable(0).normal;
						
						double wpart;
						
						if(evaluationMode == CSystemModel.EvaluationModes.STEADYSTATE) {
							if(unavailMode == CFaultTree.FTUnavailabilityModes.SAFE) {
								wpart = basicEvent.getw_mean_safe_part();
							}
							else {
								wpart = basicEvent.getw_mean_part();
							}
						}
						else {
							wpart = basicEvent.getwpart_t(timeStep);
						}
						
						final double pterm = bddsPerInput[i].calcQ( parentProgress, evaluationMode, unavailMode, timeStep);
						bddsPerInput[i].clearPterms();
						
						if(pterm < 0) return false;
						
						final double insPart = wpart * pterm;
						final double outsW = insPart / (1 - tR);
						
						if(outsW < 0) return false;
					
						cachedValue += insPart;
						h_t += outsW;
					}
					
					if(Double.isFinite(h_t) == false) {
						TextOutput.addTextIfNew("Error: In Gate '" + gateName 
								+ "': Some unavailability is 1.0 in calculation of occurrence rate, therefore occurrence rate cannot be calculated. Please check warnings and lower events."
								, TextOutput.TextCategories.Error);
						return false;
					}
				break;
			case OCCRATE_PI:
				if(primeImplicants == null) {
					return false;
				}
				
				// h comes from the prime implicants evaluated with the system lifetime, and w is h
				// times importanceP.
				double occrate = primeImplicants.computeUnavailabilityWithRate( unavailMode, timeStep, ((CSystemModel)owningModel).getSystemLifeTime());
				h_t = occrate;
				
				if(occrate < 0) return false;
					
				cachedValue = occrate * importanceP;
				break;
			case OCCRATE_PI_W:
				if(primeImplicants == null) {
					return false;
				}
				
				// cachedValue comes from computeQMean and h_t from computeHMean; only h_t is
				// checked for failure.
				cachedValue = primeImplicants.computeQMean( unavailMode, timeStep);
				h_t = primeImplicants.computeHMean( unavailMode, timeStep);
				
				if(h_t < 0)	return false;
					
				break;
			case OCCRATE_PI_DISJUNCT:
				if(bddsAux == null)	return false;
				
				// Unlike OCCRATE_BDD there is no denominator: h is the sum of hpart·pterm over the
				// aux BDDs, and the event is taken from getVariable(i) rather than getVariable(0).
				h_t = 0.0;
				
				for (int i=0; i < bddsAux.length; i++) {
					if(bddsAux[i] == null) {
						continue;
					}
					
					final CBasicEvent basicEvent 
						= bddsAux[i].getVariable(i).normal;
					
					double hpart;
					
					if(evaluationMode == CSystemModel.EvaluationModes.STEADYSTATE) {
						hpart = basicEvent.geth_mean_part();
					}
					else {
						hpart = basicEvent.gethpart_t( timeStep);
					}
					
					final double pterm = bddsAux[i].calcQ( parentProgress, evaluationMode, unavailMode, timeStep);
					bddsAux[i].clearPterms();
					
					if(	pterm < 0)	return false;
					
					final double occratePart = hpart * pterm;
					
					if(occratePart < 0)	return false;
						
					h_t += occratePart;
				}
				
					cachedValue = h_t * importanceP;
				break;
			case OCCRATE_PI_DISJUNCT_W:
				if(bddsAux == null)	return false;
				
				cachedValue = 0.0;
				h_t = 0.0;
				for (int i=0; i < bddsAux.length; i++) {
					if(bddsAux[i] == null) {
						continue;
					}
					
					final CBasicEvent basicEvent
						= bddsAux[i].getVariable(i).normal;
					
					double wpart;
					
					if(evaluationMode == CSystemModel.EvaluationModes.STEADYSTATE) {
						if(unavailMode == CFaultTree.FTUnavailabilityModes.SAFE) {
							wpart = basicEvent.getw_mean_safe_part();
						}
						else{
							wpart = basicEvent.getw_mean_part();
						}
					}
					else{
						wpart = basicEvent.getwpart_t( timeStep);
					}
					
					final double pterm = bddsAux[i].calcQ( parentProgress, evaluationMode, unavailMode, timeStep);
					bddsAux[i].clearPterms();
					
					if(	pterm < 0)	return false;
					
					final double insPart = wpart * pterm;
					
					final double p_cache = bddsNegated[i].calcQignoreCond( parentProgress, evaluationMode, unavailMode, timeStep);
					bddsNegated[i].clearPterms();
					
					if(p_cache < 0)	return false;
					
					double outsW;
						
					// The division by 1 - p_cache is guarded. At or below Double.MIN_NORMAL, the
					// event's gethpart_t for the step is used instead, in either evaluation mode.
					final double divisor = 1.0 - p_cache;
					if(divisor > Double.MIN_NORMAL){
						outsW = insPart / divisor;
					}
					else{
						outsW = basicEvent.gethpart_t( timeStep);
					}
					
					
					cachedValue+= insPart;
					h_t += outsW;
					
					if(insPart < 0) return false;
				}
				break;
			// Not supported methods	
			default:
				// Any other algorithm fails.
				return false;
			}
			
			return true;
    }
    
    private boolean calcUnreliability(CSystemModel.EvaluationModes evaluationMode,  
    								  CFaultTree.FTUnreliabilityAlgorithms unrelAlgorithm,
    								  CFaultTree.FTUnreliabilityModes unrelMode,
    								  int step){
    	// Via h, F = 1 - exp(-h·T) in steady state, with T the system lifetime; h = 1E-5 and T =
    	// 10000 give about 0.0952. In time mode the exponent is cumOccRate. expm1 keeps small
    	// values accurate, and a non-finite input gives 1.
    	if(unrelMode == CFaultTree.FTUnreliabilityModes.VIA_H) {
    		if(evaluationMode == CSystemModel.EvaluationModes.STEADYSTATE) {
				if(Double.isFinite(h_t)) {
					unreliability = -Math.expm1(- h_t * ((CSystemModel)owningModel).getSystemLifeTime());
				}    	
				else {
					unreliability = 1;
				}
			}
			else {
				if(Double.isFinite(cumOccRate)) {
					unreliability = -Math.expm1( -cumOccRate);
				}    	
				else {
					unreliability = 1;
				}
			}
		}
		else {
			// Direct mode evaluates either the unreliability BDD or the prime implicants, as the
			// algorithm asks.
			switch (unrelAlgorithm) {
			case UNREL_BDD:
				if(finalBddReduced == null)	{
					return false;
				}
				
				unreliability = finalBddReduced.calcF( evaluationMode, step);
				finalBddReduced.clearPterms();
				
				break;
			case UNREL_PI:
				if(primeImplicants == null) {
					return false;
				}
				unreliability = primeImplicants.computeUnavailability( step);
				
				break;
			}
		}
		
		  if(unreliability<0)	return false;
		  return true;
    }
    
    public final boolean determinePrimeImplicants(ProgressMonitor parentProgress, CFaultTree faultTree) {
    	
    	//the final branch of this gate is created first,
    	//the prime implicants are calculated from it
    	
    	if (finalBranch == null){
    		// The final branch and literal pairs are built only when they are missing, for example
    		// when calculateGateValues has not run since the last invalidate.
    		parentProgress.nextTask("Gate " + gateName + ": Determine final branch...");
    		finalBranch = determineFinalBranch(faultTree, "", ITreeEvent.FinalTreeUsage.PIs);
    		if(finalBranch == null) {
    			branchIsNull = true;
    			if(getNullReason() == ITreeEvent.NullReasons.NULL_EVENT) return true;
    			TextOutput.addText("Error: In gate " + gateName + ": Creating final branch failed.", TextOutput.TextCategories.Error);
    			return false;
    		}
    		branchIsNull = false;
    		TextOutput.addText("Gate " + gateName + ": Creating final branch finished.", TextOutput.TextCategories.Info);
    		
    		final ArrayList basicEvents = new ArrayList();
    		
    		if(finalBranch instanceof CGateEvent) {
    			((CGateEvent)finalBranch).collectBasicEvents(basicEvents);
    		}
    		else if(finalBranch instanceof CTreeBasicEvent){
    			basicEvents.add((CTreeBasicEvent)finalBranch);
    		}
    		else return false;
    		
    		literalPairs = new CLiteralPairsList(basicEvents, faultTree);
    	}
		
    	// Prime implicants are computed on the final-branch copy, and this gate takes a reference
    	// to its list. A final branch that is a single basic event gives one implicant with one
    	// literal.
    	if(finalBranch instanceof CGateEvent) {
			final CGateEvent gate = (CGateEvent)finalBranch;
    
    		if(!gate.computePrimeImplicants( faultTree, literalPairs)) {
    			return false;
    		}
    		primeImplicants = gate.primeImplicants;
    	}
    	else if (finalBranch instanceof CTreeBasicEvent) {
    		final CTreeBasicEvent basicEvent = (CTreeBasicEvent)finalBranch;
    		
    		final CPrimeImplicant newRowPositive = new CPrimeImplicant();
    		newRowPositive.add(literalPairs.getLiteral(basicEvent));
    		primeImplicants = new CPrimeImplicantsList();
   			primeImplicants.add(newRowPositive);
    	}
    	else {
    		return false;
    	}
    	return true;
    }

//******************************************************************************
// Build the prime implicants for the calculation value of the fault tree.
	private boolean computePrimeImplicants(CFaultTree fTree, CLiteralPairsList pairs) {
		// Chooses the BDD matching the tree's calculation value: the unreliability BDD for direct
		// F, the occurrence-rate BDD for F via h and for HQ, and the unavailability BDD for Q. An
		// existing BDD is reused; otherwise it is built first.
		if (pairs == null)
			return false;
		primeImplicants = null;

		switch (fTree.getCalcValue()) {
		case F:
			if (fTree.getFTUnreliabilityMode() == CFaultTree.FTUnreliabilityModes.DIRECT) {
				if ((bddReduced == null) && !buildUnrelBdd(fTree, this, pairs)) {
					return false;
				}
				if (bddReduced != null) {
					primeImplicants = new CImplicantsBDD(bddReduced).toCPrimeImplicantsList();
					if (primeImplicants == null) return false;
				}
			} else {
				if (( bddRestricted == null) && (buildStructureBdd(fTree, this, pairs) != CreateBDD_h_retCode.OK)) {
					return false;
				}
				if (bddRestricted != null) {
					primeImplicants = new CImplicantsBDD(bddRestricted).toCPrimeImplicantsList();
					if (primeImplicants == null) return false;
				}
			}
			break;

		case Q:
			if (( bdd == null) && !buildUnavailBdd(fTree, this, pairs)) {
				return false;
			}
			if (bdd != null ) {
				primeImplicants = new CImplicantsBDD(bdd).toCPrimeImplicantsList();
				if (primeImplicants == null) return false;
			}
			break;

		case HQ:
			if ((bddRestricted == null) && (buildStructureBdd(fTree, this, pairs) != CreateBDD_h_retCode.OK)) {
				return false;
			}
			if (bddRestricted != null) {
				primeImplicants = new CImplicantsBDD(bddRestricted).toCPrimeImplicantsList();
				if (primeImplicants == null) return false;
			}
			break;
		default:
			return false;	
		}
    return true;
		}

	final boolean hasImplicantValue(CSystemModel.CalcValues calcType, CFaultTree.FTUnavailabilityModes unavailabilityModes,
							  CFaultTree.FTUnreliabilityModes unreliabilityModes, int timeStep) {
		// Evaluates the prime implicants as the calculation value requires and reports only
		// whether the value is non-negative; the value itself is discarded.
		if (primeImplicants == null) return false;
		double value = -1.0;
		switch (calcType) {
		case F:
			if (unreliabilityModes == CFaultTree.FTUnreliabilityModes.DIRECT) {
				value =primeImplicants.computeUnavailability(timeStep);
			} else {
				value = primeImplicants.computeUnavailabilityWithRate(unavailabilityModes, timeStep, ((CSystemModel) owningModel).getSystemLifeTime());
			}
			break;
		case Q:
			value = primeImplicants.computeUnavailabilityByMode(unavailabilityModes, timeStep);
			break;
		case HQ:
			value = primeImplicants.computeUnavailabilityWithRate(unavailabilityModes,
					timeStep, ((CSystemModel) owningModel).getSystemLifeTime());
			break;
		}
		if (value < 0) return false;
		else return true;
	}

	/**
	 * Gets the Prime Implicants List for specific calculation type of the gate or the Disjunction of SIRF if qualitative analysis is done .
	 *
	 * @param calcValue Required calculation type
	 * @return The list of prime implicants or list of disjunction SIRFs or null
	 */
	public final CResultList getPiList(CSystemModel.CalcValues calcValue) {
		String[] titleArray;
		CResultList lst;
		// In qualitative evaluation the list comes from the cut sets. Each line joins the event
		// names with " * " and shows the cut set's safety-level index.
		if ( ((CFaultTree) owningModel).evaluationType == CFaultTree.FTEvaluationTypes.QUALITATIVE) {
			if (disjunctionSirf == null) {
				MainWindow.setStatusText("No prime implicants available.");
				return null;
			}
			disjunctionSirf.normalize();
			titleArray = new String[] {"Prime implicant", "SL"};
			lst = new CResultList(owningModel, "List of Minimal Cutsets or Prime Implicants", titleArray);
			lst.typeString = "PI";

			for (int i=0; i<disjunctionSirf.cutsets.size(); i++) {
				CMinimalCutsetSIRF sirf = disjunctionSirf.getCutset(i);
				String str=new String();
				for (int j=0; j<sirf.events.size(); j++) {
					if (j != 0) str=str+ " * "; 
					str=str+sirf.get(j).getName();
					if (!sirf.get(j).getSuffix().isEmpty()) {
						str = str + "." + sirf.get(j).getSuffix();}
				}
				lst.addLine(new CNameValueUnitListEntry(str,sirf.index, null, integerFormat));
			}
		}
		else {

			if (primeImplicants == null)
				return null;
			ArrayList<CPrimeImplicant> list;
			// Lines are sorted by the value shown: F at the system lifetime, Q_mean, or h_mean. A
			// lifetime of 8760.4 gives the column title F(8760h).
			switch (calcValue) {
			case F:
				titleArray = new String[]{"Prime implicant", "F("+
						Math.round(((CSystemModel) owningModel).getSystemLifeTime())+"h)", "unit"};
				list = primeImplicants.sortFValueDown();
				break;
			case Q:
				titleArray = new String[]{"Prime implicant", "Q_mean", "unit"};
				list = primeImplicants.sortQValueDown();
				break;
			case HQ:
				titleArray = new String[]{"Prime implicant", "h_mean", "unit"};
				list = primeImplicants.sortHValueDown();
				break;
			default:
				titleArray = new String[]{"", "", ""};
				list = primeImplicants.sortHValueDown();
				break;
			}
			lst = new CResultList(owningModel, "List of Minimal Cutsets or Prime Implicants", titleArray);
			lst.typeString = "PI";
			for (CPrimeImplicant listEntry : list) {
				String str = new String();
				for (int j = 0; j < listEntry.size(); j++) {
					CBasicEvent basic = listEntry.get(j);
					if (j != 0) str = str+ " * ";
					String string = "";
					// Each event is written with ¬ when negated, with _m/n for non-link events
					// whose n is not 1, and with .suffix when it has one. For example, negated A
					// with m = 2, n = 3 and suffix x gives ¬A_2/3.x.
					if (basic.isNegated()) string = string + "¬";
					string = string+ basic.getName();
					if (!basic.isLink() && (basic.getn() != 1)) {
						string = string + "_" + basic.getm() + "/" + basic.getn();}
					if (!basic.getSuffix().isEmpty()) {
						string = string + "." + basic.getSuffix();}
					str = str+string;
				}
				switch (calcValue) {
				case F:
					lst.addLine(new CNameValueUnitListEntry(str, listEntry.getFTValue(), "[1]", exponentFormat));
					break;
				case Q:
					lst.addLine(new CNameValueUnitListEntry(str, listEntry.getQmeanValue(), "[1]", exponentFormat));
					break;
				case HQ:
					lst.addLine(new CNameValueUnitListEntry(str, listEntry.getHmeanValue(), "[1/h]", exponentFormat));
					break;

				}
			}
		}
		return lst;
	}

	/**
	 * Determine Minimal cutsets for this gate tree using the positive structure function.
	 * This method is used for qualitative analysis; NOT gates are not supported.
	 *
	 * @return the disjunction SIRF
	 */
	@Override
	public final CDisjunctionSIRF determineMinimalCutsetsSIRF() {
		CDisjunctionSIRF assembledDisjunctionSIRF;

		CDisjunctionSIRF tempDisSIRF;


		// The cached list is cleared first, so a failed call leaves no list behind.
		nullReason = ITreeEvent.NullReasons.UNKNOWN; // Assume unknown cause.
		disjunctionSirf = null;

		if (inputs.isEmpty() && (this.gateType != CGateEvent.GateTypes.TRANSFER_IN)) {
			// This is allowed only for TRANSFER-IN
			TextOutput.addText("Error: In gate " + gateName + ": Gate has no input.",
					TextOutput.TextCategories.Error);
			return null;
		}

		try {
			switch (gateType) {
			case TRANSFER_IN:
				assembledDisjunctionSIRF = new CDisjunctionSIRF();
				// Get relevant sub-tree sub event.
				CGateEvent referred = findTransferTarget();
				if (referred == null) {
					TextOutput.addText(
							"Error: In gate " + gateName + ": Did not find referred sub tree event.",
							TextOutput.TextCategories.Error);
					return null;
				}
				// Add link to Transfer out node to detect changed dependencies.
				if (referred.owningModel instanceof CFaultTree) {
					((CFaultTree) referred.owningModel).dependentGates.add(this);}
				// Get all Prime-Implicants and add them to the resulting array.
				tempDisSIRF = referred.determineMinimalCutsetsSIRF();
				if (tempDisSIRF == null)
					return null;
				// Copy the prime implicants of the Transfer node and extend basic events
				// according to the external extension of this naming entry.
				if (gateName.isEmpty()) { // No extension.
					assembledDisjunctionSIRF = tempDisSIRF;
				} else {
					if (gateName.endsWith("%")) {
						// A '%' marks a prefix for the suffixes of marked basic events.

						String temp;
						// For example, gate P% turns the event suffix s# into P.s, while a gate
						// named just % gives s.
						temp = gateName.substring(0, gateName.length() - 1);
						if (!temp.isEmpty())
							temp = temp + ".";
						// For all new PI's, copy the old PI but extend marked basic
						// events.
						for (int i = 0; i < tempDisSIRF.cutsets.size(); i++) {
							CMinimalCutsetSIRF oldPrimeImplicant = tempDisSIRF.getCutset(i);
							CMinimalCutsetSIRF newPrimeImplicant = new CMinimalCutsetSIRF(oldPrimeImplicant.events.size());
							for (int j = 0; j < oldPrimeImplicant.events.size(); j++) {
								if (oldPrimeImplicant.get(j).getSuffix().endsWith("#")) {
									CTreeBasicEvent newTbe = oldPrimeImplicant.get(j).duplicateBranch();
									// Prefix the suffix and drop its trailing '#'.
									newTbe.setSuffixImmediately(temp + newTbe.getSuffix().substring(0, newTbe.getSuffix().length() - 1));
									newPrimeImplicant.add(newTbe);
								} else {
									newPrimeImplicant.add(oldPrimeImplicant.get(j));
								}
							}
							assembledDisjunctionSIRF.addCutset(newPrimeImplicant);
						}
					} else {
						// Prefix marked basic events with the transfer extension.
						for (int i = 0; i < tempDisSIRF.cutsets.size(); i++) {
							CMinimalCutsetSIRF oldPrimeImplicant = tempDisSIRF.getCutset(i);
							CMinimalCutsetSIRF newPrimeImplicant = new CMinimalCutsetSIRF(oldPrimeImplicant.events.size());
							for (int j = 0; j < oldPrimeImplicant.events.size(); j++) {
								if (oldPrimeImplicant.get(j).getSuffix().endsWith("#")) {
									// As in the '%' branch, the event is duplicated before its
									// suffix changes, but here it keeps its trailing '#'. For
									// example, transferExtension "T" and suffix "s#" give "T.s#".
									CTreeBasicEvent bev=oldPrimeImplicant.get(j).duplicateBranch();
									bev.setSuffixImmediately(transferExtension + "." + bev.getSuffix());
									newPrimeImplicant.add(bev);
								} else newPrimeImplicant.add(oldPrimeImplicant.get(j));
							}
							assembledDisjunctionSIRF.addCutset(newPrimeImplicant);
						}
					}
				}
				break;

			case AND:
			// PRIORITY_AND is treated exactly like AND; the order of its inputs is not kept in the
			// cut sets.
			case PRIORITY_AND:
				// AND all cutsets of all subevents, e.g.
				// Expand: (a+b) (c+d) = (ac + ad + bc + bd)
				if (inputs.size() == 1) {
					assembledDisjunctionSIRF = inputs.get(0).determineMinimalCutsetsSIRF();
				} else {
					assembledDisjunctionSIRF = inputs.get(0).determineMinimalCutsetsSIRF();
					if (assembledDisjunctionSIRF == null)
						return null;

					// loop through all subevents (starting from 1)
					for (int k = 1; k < inputs.size(); k++) {

						// Get all Prime-Implicants of sub event.
						tempDisSIRF = inputs.get(k).determineMinimalCutsetsSIRF();
						if (tempDisSIRF == null)
							return null;
						assembledDisjunctionSIRF = assembledDisjunctionSIRF.andDisjunction(tempDisSIRF);
						if (assembledDisjunctionSIRF == null) return null;
					}

				}
				break;

			case OR: // OR : Simply combine the Prime-Implicants of all subevents.
				assembledDisjunctionSIRF = new CDisjunctionSIRF();
				// loop through all subevents
				Iterator inputIterator = inputs.iterator();
				while (inputIterator.hasNext()) {
					tempDisSIRF = ((ITreeEvent) (inputIterator.next())).determineMinimalCutsetsSIRF();
					if (tempDisSIRF == null)
						return null;
					// Store all prime implicants of each sub event in new list.
					for (int j = 0; j < tempDisSIRF.cutsets.size(); j++) {
						assembledDisjunctionSIRF.addCutset(tempDisSIRF.getCutset(j));}
				}
				break;

			case INHIBIT:
				// Combine the first input with the condition (second input).
				if (inputs.size() == 1) {
					TextOutput.addText("Error: In gate " + gateName + ": INHIBIT Gate has only one input.",
							TextOutput.TextCategories.Error);
					return null;
				} else if (inputs.size() > 2) {
					TextOutput.addText("Error: In gate " + gateName + ": INHIBIT Gate has more than two inputs."
							+ " This is not allowed for qualitative check.",
							TextOutput.TextCategories.Error);
					return null;

				} else {
					assembledDisjunctionSIRF = inputs.get(0).determineMinimalCutsetsSIRF();
					if (assembledDisjunctionSIRF == null)
						return null;
					CDisjunctionSIRF disInh;
					if (inConditionPath) {
						// Inhibit inside inhibit condition path.
						disInh = inputs.get(1).determineMinimalCutsetsSIRF();

					} else {
						// Evaluate the condition path.
						inConditionPath = true;
						disInh = inputs.get(1).determineMinimalCutsetsSIRF();

						inConditionPath = false;
					}
					if (disInh == null)
						return null;
					else {
						assembledDisjunctionSIRF = assembledDisjunctionSIRF.andDisjunction(disInh);
						if (assembledDisjunctionSIRF == null) return null;
					}
				}
				break;

			case COMBINATION:
				//Expand Combination to the Gate with OR gate as head.
				final CGateEvent expanded = this.expandCombinations();
				if (expanded == null)
					return null;
				assembledDisjunctionSIRF = expanded.determineMinimalCutsetsSIRF();
				break;

			case RED_COMBINATION:
				TextOutput.addText("Error: In gate " + gateName + ": Reduced-Combination gates"
						+ " are not allowed in fault trees for SIRF.", TextOutput.TextCategories.Error);
				return null;
			case NOT:
				TextOutput.addText("Error: In gate " + gateName + ": NOT gates are not allowed in qualitative fault trees.",
						TextOutput.TextCategories.Error);
				return null;

			default:
				TextOutput.addText("Error: In gate " + gateName + ": Could not determine minimal cut-set list.",
						TextOutput.TextCategories.Error);
				return null;
			}

			// The normalized list is cached in disjunctionSirf, which getPiList and checkToSIRF
			// read.
			if (assembledDisjunctionSIRF == null)
				return null;
			assembledDisjunctionSIRF.normalize();
			disjunctionSirf = assembledDisjunctionSIRF;
			return assembledDisjunctionSIRF; // Return this gate's list of PI.
		} catch (Error err) {
			TextOutput.addText(err.toString(), TextOutput.TextCategories.Error);
			return null;
		}
	}

	/**
	 * Determine Markov chains for this fault tree gate.
	 *
	 * @param monitor The monitor need to show progress of calculation
	 * @param faultTree The used fault tree
	 * @param pairs The list of literal pairs, or null to build it from all basic events
	 * @return The complete list of Markov chains
	 */
	@Override
	public final CMarkovChains determineMarkovChains(ProgressMonitor monitor, CFaultTree faultTree, CLiteralPairsList pairs) {
		// nullReason starts as UNKNOWN and is set to ERROR only on some of the failure paths
		// below.
		nullReason = ITreeEvent.NullReasons.UNKNOWN; // Assume unknown cause.
		if (inputs.isEmpty() && (this.gateType != CGateEvent.GateTypes.TRANSFER_IN)) {
			// This is allowed only for TRANSFER-IN.
			TextOutput.addText("Error: In gate " + gateName + ": Gate has no input.",
					TextOutput.TextCategories.Error);
			return null;
		}

		// determine minimal list of event occurrence pairs
		if (pairs == null) {
			// When no pairs are given, all basic events below this gate form the literal list,
			// built without a fault tree.
			ArrayList<CBasicEvent> basicEventList = new ArrayList<>();
			this.collectBasicEvents(basicEventList);
			pairs = new CLiteralPairsList(basicEventList, null);
		}

		try {
			switch (gateType) {
			// AND folds the chains of all inputs together with andMarkov, from left to right.
			case AND:
				if (inputs.size() == 1)
					return inputs.get(0).determineMarkovChains(monitor, faultTree, pairs);
				else {
					CMarkovChains markovChains1, markovChains2;
					markovChains1 = inputs.get(0).determineMarkovChains(monitor, faultTree, pairs);
					if (markovChains1 == null)
						return null;
					for (int k = 1; k < inputs.size(); k++) {
						markovChains2 = inputs.get(k).determineMarkovChains(monitor, faultTree, pairs);
						if (markovChains2 == null)
							return null;
						markovChains1 = markovChains1.andMarkov(markovChains2);
						if (markovChains1 == null)
							return null;
					}
					return markovChains1;
				}
			case INHIBIT:
				CMarkovChains markovChains1, markovChains2;
				switch (inputs.size()) {
				case 0:
					TextOutput.addText(
							"Error: In gate " + gateName + ": INHIBIT Gate has no input.",
							TextOutput.TextCategories.Error);
					return null;
				case 1:
					TextOutput.addText(
							"Error: In gate " + gateName + ": INHIBIT Gate has only one input.",
							TextOutput.TextCategories.Error);
					return null;
				case 2:
					markovChains1 = inputs.get(0).determineMarkovChains(monitor, faultTree, pairs);
					if (markovChains1 == null)
						return null;
					if (inConditionPath) {
						// DON'T recursively update the inConditionPath variable for nested INHIBIT gates
						if (inputs.get(1) instanceof CGateEvent) {
							// A condition that is a gate contributes through its prime implicants,
							// converted to chains, not through its own Markov chains.
							if (!((CGateEvent) inputs.get(1)).computePrimeImplicants(faultTree, pairs)) {
								return null;
							}
							markovChains2 = ((CGateEvent) inputs.get(1)).primeImplicants.toMarkovChains(pairs);
						} else
							markovChains2 = ((CTreeBasicEvent) inputs.get(1)).determineMarkovChains(monitor, faultTree, pairs);
					} else {
						// Evaluate the condition path.
						inConditionPath = true;
						if (inputs.get(1) instanceof CGateEvent) {
							if (!((CGateEvent) inputs.get(1)).computePrimeImplicants(faultTree, pairs)) {
								inConditionPath = false;
								return null;
							}
							markovChains2 = ((CGateEvent) inputs.get(1)).primeImplicants.toMarkovChains(pairs);
						} else {
							markovChains2 = ((CTreeBasicEvent) inputs.get(1)).determineMarkovChains(monitor, faultTree, pairs);
						}
						inConditionPath = false;
					}
					if (markovChains2 == null)
						return null;
					// The input comes first, followed by the condition. NO_NONREL is passed here,
					// whereas PRIORITY_AND passes ALSO_NONREL.
					return markovChains1.pandMarkov(markovChains2,
							CMarkovChains.Sequence.THIS_FIRST, CMarkovChains.Built.NO_NONREL);
				// Three inputs are handled as if-then-else: the first input followed by the
				// condition, plus the second input followed by the negated condition, collected in
				// one chain list.
				case 3:
					markovChains1 = inputs.get(0).determineMarkovChains(monitor, faultTree, pairs);
					if (markovChains1 == null)
						return null;
					markovChains2 = inputs.get(1).determineMarkovChains(monitor, faultTree, pairs);
					if (markovChains2 == null)
						return null;
					CMarkovChains markovChains3;
					if (inConditionPath) {
						// DON'T recursively update the inConditionPath variable for nested INHIBIT gates.
						if (inputs.get(2) instanceof CGateEvent) {
							if (!((CGateEvent) inputs.get(2)).computePrimeImplicants(faultTree, pairs))
								return null;
							markovChains3 = ((CGateEvent) inputs.get(2)).primeImplicants.toMarkovChains(pairs);
						} else
							markovChains3 = ((CTreeBasicEvent) inputs.get(2)).determineMarkovChains(monitor, faultTree, pairs);
					} else {
						// Evaluate the condition path.
						inConditionPath = true;
						if (inputs.get(2) instanceof CGateEvent) {
							if (!((CGateEvent) inputs.get(2)).computePrimeImplicants(faultTree, pairs)) {
								inConditionPath = false;
								return null;
							}
							markovChains3 = ((CGateEvent) inputs.get(2)).primeImplicants.toMarkovChains(pairs);
						} else {
							markovChains3 = ((CTreeBasicEvent) inputs.get(2)).determineMarkovChains(monitor, faultTree, pairs);
						}
						inConditionPath = false;
					}
					if (markovChains3 == null) {
						nullReason = ITreeEvent.NullReasons.ERROR;
						return null;
					}
					CMarkovChains negatedCondition = markovChains3.negateMarkov();
					if (negatedCondition == null) {
						nullReason = ITreeEvent.NullReasons.ERROR;
						return null;
					}
					// First input followed by the condition, plus the second input
					// followed by the negated condition.
					CMarkovChains result = markovChains1.pandMarkov(markovChains3,
							CMarkovChains.Sequence.THIS_FIRST, CMarkovChains.Built.NO_NONREL);
					for (CMarkovChain mc : (Iterable<CMarkovChain>) markovChains2.pandMarkov(negatedCondition,
								CMarkovChains.Sequence.THIS_FIRST, CMarkovChains.Built.NO_NONREL)) {
						result.addChain(mc);
					}
					return result;
				default:
					TextOutput.addText(
							"Error: In gate " + gateName + ": INHIBIT Gate" +
									" has more than three inputs.",
							TextOutput.TextCategories.Error);
					return null;
				}

			case OR:
				// OR merges every chain of every input into one list through orMarkov.
				CMarkovChains markovChainsNew = new CMarkovChains();
				// loop through all subevents
				for (ITreeEvent event : inputs) {
					markovChains1 = event.determineMarkovChains(monitor, faultTree, pairs);
					if (markovChains1 == null) return null;
					for (CMarkovChain mc : (Iterable<CMarkovChain>) markovChains1) {
						markovChainsNew.orMarkov(mc);
					}
				}
				return markovChainsNew;

			// Condition gates are handled through computePrimeImplicants instead, so a NOT gate
			// reached here lies outside any condition.
			case NOT:
				TextOutput.addText("Error: In gate " + gateName +
								": NOT gate is outside condition branch. Markov model doesn't exist for this gate.",
						TextOutput.TextCategories.Error);
				return null;

			case PRIORITY_AND:
				if (inConditionPath) {
					TextOutput.addText("Error: In gate " + gateName +
									": A Priority-And gate must not be used in the condition path, since this doesn't make sense.",
							TextOutput.TextCategories.Error);
					nullReason = ITreeEvent.NullReasons.ERROR;
					return null;
				} else if (inputs.size() == 1) {

					return inputs.get(0).determineMarkovChains(monitor, faultTree, pairs);
				} else {
					markovChains1 = inputs.get(0).determineMarkovChains(monitor, faultTree, pairs);
					if (markovChains1 == null)
						return null;
					for (int k = 1; k < inputs.size(); k++) {
						markovChains2 = inputs.get(k).determineMarkovChains(monitor, faultTree, pairs);
						if (markovChains2 == null)
							return null;
						// Inputs must occur in order, first input first, and ALSO_NONREL is passed
						// at each step.
						markovChains1 = markovChains1.pandMarkov(markovChains2,
								CMarkovChains.Sequence.THIS_FIRST, CMarkovChains.Built.ALSO_NONREL);
						if (markovChains1 == null)
							return null;
					}
				}
				return markovChains1;

			// ITE gates are not handled here; only an INHIBIT with three inputs produces
			// if-then-else chains.
			default:
				TextOutput.addText("Error: In gate " + gateName + ": Could not determine Markov chains.",
						TextOutput.TextCategories.Error);
				return null;
			}
		} catch (java.lang.Error err) { // This can happen if out of memory
			// occurs.
			TextOutput.addText(err.toString(), TextOutput.TextCategories.Error);
			TextOutput.addText("Error in gate " + gateName + " while trying to create Markov chains.\n" +
					"If error is 'Out of memory':\n" +
					"This is typically due to a very complex tree with many AND or COMBINATION gates.\n" +
					"You may try to increase the maximum memory assigned to JAVA by adding e.g. '-Xmx1024m'\n" +
					"in your command line (shortcut).\n" +
					"Maybe you can also simplify your tree by pre-calculating a complex sub-tree and creating" +
					" a new generic basic event (with model 'immediate') equivalent to the sub-tree.",
					TextOutput.TextCategories.Error);
			return null;
		}
	}

	/** Invalidates all calculated values of this event, its parent and its child gates. */
	final void invalidate() {
		// The valuesValid guard limits the spread. A gate passes the call to its parent and child
		// gates only while it is valid, so each gate is visited once and the mutual calls end. A
		// gate that was not valid keeps its structures and neighbours untouched and only resets
		// the model.
		if (valuesValid == true) {
			valuesValid = false;

			h_mean = -1;
			FT = -1;
			Q_mean = -1;
			Q_max = -1;
			h_t = -1;
			cachedValue = -1;
			Q_t = -1;
			importanceP = -1;
			unreliability = -1;

			if (parentGate != null)
				parentGate.invalidate();

			ITreeEvent t;
			for (int i = 0; i < inputs.size(); i++) {
				if ((t = inputs.get(i)) instanceof CGateEvent)
					((CGateEvent) t).invalidate();
			}

			// During importance calculation the BDDs, prime implicants and final branch are kept
			// so they can be reused; only the values are dropped.
			if (CSystemModel.isImportanceCalculationOngoing() == false) {
				bdd = null;
				bddResult = null;
				finalBdd = null;
				bddRestricted = null;
				finalBddRestricted = null;
				bddReduced = null;
				finalBddReduced = null;
				bddsPerInput = null;
				bddsCache = null;
				bddsTemp = null;
				bddsAux = null;
				bddsNegated = null;
				primeImplicants = null;
				primeImplicantsUnavail = null;
				disjunctionSirf = null;
				finalBranch = null;
				literalPairs = null;
			}
		}

		if (owningModel != null)
			owningModel.resetP();
	}

	/**
	 * Creates automatically a Markov model from the fault tree.
	 * 
	 * @param progressMonitor
	 *            The monitor for the progress bar
	 * @param a_faultTree
	 *            The fault tree to be converted
	 * @param conversionType
	 *            Whether the Markov model is created as a temporary model or as a
	 *            regular model
	 * @param selDepFailRates
	 *            Passed on when creating the final Markov chains.
	 * @return The automatic created Markov model.
	 */
	public final CMarkovModel convertToMarkovModel(ProgressMonitor progressMonitor, CFaultTree a_faultTree,
			GateToMarkovConversionTypes conversionType, boolean selDepFailRates) {
		// A monitor is required. The chains are built from all basic events below the gate, turned
		// into final chains, and wrapped in a temporary or regular Markov model named after the
		// gate, such as G_MM, which takes over the tree's calculation and time settings.
		if (progressMonitor == null)
			return null;

		ArrayList list = new ArrayList();
		collectBasicEvents(list);

		CMarkovChains newChains;
		if ((newChains = determineMarkovChains(progressMonitor, a_faultTree, new CLiteralPairsList(list, null))) == null)
			return null;

		CMarkovChains fchains;
		if ((fchains = newChains.createFinalChains(CMarkovChains.FinalChainTypes.FINAL, selDepFailRates,
				progressMonitor)) == null)
			return null;

		CMarkovModel a_mm;
		if (conversionType == GateToMarkovConversionTypes.INTERNAL)
			a_mm = CMarkovModel.createTemporaryMM(owningModel.getPackage(), gateName + "_MM", fchains);
		else
			a_mm = new CMarkovModel(owningModel.getPackage(), gateName + "_MM", fchains);

		a_mm.setCalcValue(a_faultTree.getCalcValue());
		a_mm.setMarkovModelMode(CMarkovModel.MarkovModelEvaluationModes.IMMEDIATE);
		a_mm.setEvaluationMode(a_faultTree.getEvaluationMode());
		a_mm.setIntervalTime(a_faultTree.getIntervalTime());
		a_mm.setModelMissionTime(a_faultTree.getModelMissionTime());
		if (a_mm.getStatus() != CProject.CreationStates.OK)
			return null;

		return a_mm;
	}

	/**
	 * Converts this branch into a structure for a reliability block diagram.
	 * Nested gates of the same type are merged; TRANSFER_IN gates are copied.
	 * 
	 * @param tree
	 *            The owning model of the created gates
	 * @return The converted gate, or null if the branch contains unsupported gate
	 *         types.
	 */
	final CGateEvent toBlockDiagram(final CFaultTree tree) {
		// Only these five types can be converted. Any other gate below, except under transfer-ins,
		// makes the whole result null.
		if (gateType != GateTypes.AND && gateType != GateTypes.COMBINATION && gateType != GateTypes.INHIBIT
				&& gateType != GateTypes.OR && gateType != GateTypes.TRANSFER_IN) {
			TextOutput.addText(
					"Error: Fault tree contains gates different from AND, Combination, Inhibit, OR, Transfer-In. Cannot convert to reliability block diagram.",
					TextOutput.TextCategories.Error);
			return null;
		}

		CGateEvent topGateN = new CGateEvent(this);
		// The copy moves into the target tree, and its inputs are rebuilt below.
		topGateN.owningModel = tree;

		ITreeEvent t;
		for (int i = 0; i < inputs.size(); i++) {
			t = inputs.get(i);
			if (t instanceof CGateEvent) {
				CGateEvent inGateN = (CGateEvent) t;

				// Transfer-in gates are copied without their target, and the copy has no inputs.
				if (inGateN.gateType == GateTypes.TRANSFER_IN) {
					CGateEvent gateTransferIn = new CGateEvent(inGateN);
					gateTransferIn.setParentGate(topGateN);
					topGateN.inputs.add(gateTransferIn);
				} else {
					CGateEvent inGate;
					if ((inGate = inGateN.toBlockDiagram(tree)) == null)
						return null;

					// A child gate of the same type as an OR or AND parent has its inputs moved
					// up, so OR(A, OR(B, C)) becomes OR(A, B, C). Otherwise the child is attached
					// directly when either gate is OR. In all other cases an OR holding the child
					// and a NULL_EVENT basic event is put in between, so AND over COMBINATION
					// becomes AND over OR(COMBINATION, NULL_EVENT).
					if (!((topGateN.gateType == GateTypes.OR || topGateN.gateType == GateTypes.AND
							|| topGateN.gateType == GateTypes.PRIORITY_AND) && topGateN.gateType == inGate.gateType)) {
						if (topGateN.gateType == GateTypes.OR || inGate.gateType == GateTypes.OR) {
							inGate.setParentGate(topGateN);
							topGateN.inputs.add(inGate);
						} else {
							CGateEvent interGate = new CGateEvent(tree, topGateN);
							interGate.setType(GateTypes.OR);
							topGateN.inputs.add(interGate);

							interGate.inputs.add(inGate);
							inGate.setParentGate(interGate);

							CTreeBasicEvent b = new CTreeBasicEvent(tree, interGate, CGenericBasicEvent.NULL_EVENT);
							interGate.inputs.add(b);
						}
					} else {
						ITreeEvent in;
						for (int j = 0; j < inGate.inputs.size(); j++) {
							in = inGate.inputs.get(j);
							in.setParentGate(topGateN);
							topGateN.inputs.add(in);
						}
					}
				}
			} else {
				// Basic events are duplicated, so the diagram never shares them with the tree.
				CTreeBasicEvent curBe = (CTreeBasicEvent) t.duplicateBranch();
				curBe.setParentGate(topGateN);
				topGateN.inputs.add(curBe);
			}
		}

		return topGateN;
	}

	/**
	 * Create Markov chains for fault tree from this gate and export them.
	 * 
	 * @param progressMonitor
	 *            The monitor for the progress bar
	 * @param a_faultTree
	 *            The fault tree to be converted
	 * @return The element holding the literals and the Markov chains.
	 */
	final public Element exportMarkovChains(ProgressMonitor progressMonitor, CFaultTree a_faultTree,
			FinalChainTypes finalChainType, boolean selDepFailRates, final Namespace a_namespace) {
		CMarkovChains nodes;
		CMarkovChains fnNodes;

		if (progressMonitor == null)
			return null;

		// Like convertToMarkovModel, except that the caller chooses the final chain type, and the
		// literals and final chains are returned as XML in the given namespace.
		ArrayList list = new ArrayList();
		collectBasicEvents(list);
		CLiteralPairsList literals = new CLiteralPairsList(list, null);

		if ((nodes = determineMarkovChains(progressMonitor, a_faultTree, literals)) == null)
			return null;

		if ((fnNodes = nodes.createFinalChains(finalChainType, selDepFailRates, progressMonitor)) == null)
			return null;

		Element root = new Element("MarkovChainsExport", a_namespace);
		root.addContent(literals.toElement(a_namespace));
		root.addContent(fnNodes.toElement(a_namespace));

		return root;
	}

	/** Get reason why branch is a null branch. */
	@Override
	public final NullReasons getNullReason() {
		return nullReason;
	}

	/**
	 * Collects all basic events below this gate.
	 * 
	 * @param list
	 *            List of BEs.
	 */
	private void collectBasicEvents(final ArrayList list) {
		ITreeEvent t;
		// Depth-first in input order; anything that is not a gate is taken as a tree basic event.
		for (int i = 0; i < inputs.size(); i++) {
			t = inputs.get(i);
			if (t instanceof CGateEvent)
				((CGateEvent) t).collectBasicEvents(list);
			else
				list.add((CTreeBasicEvent) t);
		}
	}

	/** Get Q_mean of the gate. */
	public final double getQ_mean() {
		return Q_mean;
	}

	/** Get Q_max of the gate. */
	public final double getQ_max() {
		return Q_max;
	}

	/** Get Q(t) of the gate. */
	public final double getQ_t() {
		return Q_t;
	}

	/** Get h_mean of the gate. */
	public final double geth_mean() {
		return h_mean;
	}

	/** Get h(t) of the gate. */
	public final double geth_t() {
		return h_t;
	}

	/** Get w(t) of the gate. */
	public final double getw_t() {
		return cachedValue;
	}

	/** Get F(T) of the gate. */
	public final double getFT() {
		return FT;
	}

	/** Get F(t) of the gate. */
	public final double getF_t() {
		return unreliability;
	}

	/**
	 * Check whether list of pMCS correspond to the safety level.
	 * 
	 * @return True: supports SiRF.
	 */
	@Override
	public final boolean checkToSIRF () {
		// Requires the cut sets from determineMinimalCutsetsSIRF and a safety level in the gate's
		// text.
		if (disjunctionSirf == null) {
			MainWindow.setStatusText("Error: In gate " + gateName + ": "
					+ "No list of minimal cut-sets available. Cannot check for SiRF. ");
			return false;
		}
		
		int sl = getSL();
		if (sl < 0) {
			TextOutput.addText("Error: In gate " + gateName + ": No safety level stated.", TextOutput.TextCategories.Error);
			return false;
		}
		
		int i;
		// All inputs are checked first. Below an OR, every input must reach the gate's level, and
		// a higher level only earns a hint.
		for (i = 0; i < inputs.size(); i++) {
			if (inputs.get(i).checkToSIRF() == false) return false;
			if (gateType == GateTypes.OR){
				if (inputs.get(i).getSL() < sl) {
					TextOutput.addText("Error: Inadequacy in gate " + gateName + ": Input " + 
								  (i+1) + " has lower safety level than OR-gate.", TextOutput.TextCategories.Error); 
					return false; 
				} else if (inputs.get(i).getSL() > sl) {
					TextOutput.addText("Hint: In gate " + gateName + ": Input " + 
							  (i+1) + " has higher safety level than OR-gate. This is not an error.", TextOutput.TextCategories.Hint);
				}
			}
		}
	
		// Each cut set's index is the sum of its events' safety levels, except that an event with
		// the same generic basic event as the one just before adds no level of its own. On the
		// first such repeat, a common cause factor up to 0.01 with level ≥ 2 adds 2, and one up to
		// 0.1 with level > 0 adds 1. Only adjacent events are compared.
		for (i = 0; i < disjunctionSirf.cutsets.size(); i++) {
			CMinimalCutsetSIRF conjSIRF = disjunctionSirf.get(i);
			conjSIRF.index = 0;
			CTreeBasicEvent node, lastNode=null;
			CGenericBasicEvent genNode, genNodeOld2 = null, genNodeOld1 = null; 
			// For example, the cut set A, A, B with levels 1, 1 and 2, and a factor of 0.05 for A,
			// gives 1, then +1 for the repeat, then +2, an index of 4.
			for (int j = 0; j < conjSIRF.events.size(); j++) {
				node = conjSIRF.get (j);
				genNode = node.getGenericBasicEvent();
				if (genNode == null) return false;
				int bsl;
				bsl = node.getSL();
				if (bsl < 0) {
					TextOutput.addText("Error: In gate " + gateName + ": No safety level stated for input " +
										(j+1) + ".", TextOutput.TextCategories.Error);
					conjSIRF.index = -1;
					return false; 
				}
				if (genNode != genNodeOld1) {
					conjSIRF.index += bsl;
				} else {
					if (lastNode == null) return false;
					if (bsl != lastNode.getSL()) {
						TextOutput.addTextIfNew("Warning: Inadequacy in gate " + gateName + ": Similar elements of type " +
								 genNode.getName() + " have different safety level.", TextOutput.TextCategories.Warning);
					}
					 
					if (genNodeOld1 != genNodeOld2) {
						double ccf;
						ccf = genNode.getCCC();
						if (ccf < 0.001) {
							TextOutput.addTextIfNew("Hint: You must add a common cause factor >= 0.001 to event '"+ 
									genNode.getName() + "' in order to increase the safety level in AND gates.", 
									TextOutput.TextCategories.Hint);
						} else if (ccf <= 0.01 && bsl >= 2) {
							conjSIRF.index += 2;
						} else if (ccf <= 0.1 && bsl > 0) {
							conjSIRF.index++;
						}
					}
				}
				genNodeOld2 = genNodeOld1; genNodeOld1 = genNode;
				lastNode = node;
			}
			if (conjSIRF.index < sl) {
				TextOutput.addTextIfNew("Error: Inadequacy in gate " + gateName + ": Safety level of gate cannot be achieved.\n" +
									 "Exporting the list of minimal cut-sets might help to find the reason.", TextOutput.TextCategories.Error);
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Reads the safety level from the gate description.<br>
	 * Allows in description: "SAS 0", "SIL 1", "SL 2". <br>
	 * A single space between prefix and level is allowed.
	 */
	@Override
	public final int getSL () {
		int level, position;
		String descriptionU = description.toUpperCase();
		if (descriptionU.startsWith("SAS") == false && descriptionU.startsWith("SIL") == false &&
		    descriptionU.startsWith ("SL") == false) {
			return -1;
		}
		// Only one character after the prefix is read, skipping a single space: SIL 2 gives 2, SL3
		// gives 3, SIL 12 gives 1, and SAS 5 is out of range and gives -1.
		if (descriptionU.startsWith ("SL")) position = 2; else position = 3;
		String subDescription = descriptionU.substring (position, position +1);
		if (subDescription.matches(" ")) subDescription = descriptionU.substring (position+1, position +2);
		
		try {
			level = Integer.parseInt(subDescription);
		} catch (NumberFormatException e) {
			return -1;
		}
		
		if (level < 0 || level > 4) return -1;
		
		return level;
	}
	
	/**
	 * Auxiliary method to calculate the number of sub-sets.
	 * 
	 * @param n
	 *            Number of elements.
	 * @param k
	 *            Selection size of sub-set.
	 * @return Number of sub-sets (binomial coefficient).
	 */
	private static int binomialCoefficient(int n, int k) {
		int n_k, r, i;

		// Uses C(n, k) = C(n, n-k) to bring k to at most n/2, then multiplies up r = n-k+1. After
		// step i, r equals C(n-k+i, i), so every division is exact. For example, n = 5 and k = 3:
		// k becomes 2, r = 4, then 4·5/2 = 10. k = 0, including after the swap when k = n, gives
		// 1.
		while (k != 0) {
			if (2 * k > n) {
				n_k = n;
				k = n - k;
				n = n_k;
			} else {
				r = n - k + 1;
				for (i = 2; i <= k; i++)
					r = r * (n - k + i) / i;
				return r;
			}
		}
		return 1;
	}

	/**
	 * Initializes the integer array with ascending index of the gates.
	 */
	private GenReturn initCombinationIndices(int comp[]) {
		int i;

		// m larger than the input count is an error, and m = 0 yields no combination at all.
		// Otherwise the first combination is 0, 1, …, m-1.
		if (combinationCount > inputs.size())
			return GenReturn.GEN_ERROR;
		if (combinationCount == 0)
			return GenReturn.GEN_EMPTY;
		for (i = 0; i < combinationCount; i++)
			comp[i] = i;
		return GenReturn.GEN_NEXT;
	}

	/**
	 * Advance the index list to the next ascending gate index.
	 */
	private GenReturn advanceCombinationIndices(int comp[]) {
		int i;

		// Steps to the next combination in lexicographic order. It raises the last index if
		// possible; otherwise it finds the rightmost index below its maximum, size - m + i, raises
		// it, and resets the following indices to consecutive values. For 4 inputs and m = 2: 0,1
		// → 0,2 → 0,3 → 1,2 → 1,3 → 2,3, then GEN_TERM, six combinations in all.
		if (comp[combinationCount - 1] < inputs.size() - 1) {
			comp[combinationCount - 1]++;
			return GenReturn.GEN_NEXT;
		}

		for (i = combinationCount - 2; i >= 0 && comp[i] >= inputs.size() - combinationCount + i; i--)
			;

		if (i < 0)
			return GenReturn.GEN_TERM;
		else
			comp[i]++;
		for (i = i; i < combinationCount - 1; i++)
			comp[i + 1] = comp[i] + 1;

		return GenReturn.GEN_NEXT;
	}

	/**
	 * Creates an OR gate with the k-out-of-n combinations. The k-out-of-n
	 * combinations are counted and for each combination an AND gate is created.
	 * 
	 * @return The OR gate, or null if creating the combinations failed.
	 */
	private CGateEvent expandCombinations() {
		// Each AND term holds references to the original inputs, so one input can appear in
		// several terms, and the terms are not set as their parents. For example, three inputs
		// with m = 2 give OR(AND(0,1), AND(0,2), AND(1,2)). With m = 0 the OR stays empty.
		CGateEvent orGate = new CGateEvent(this);
		orGate.gateType = GateTypes.OR;

		int[] comb = new int[combinationCount];
		CGateEvent andGate;
		int j;
		GenReturn status = initCombinationIndices(comb);

		if (status == GenReturn.GEN_ERROR) {
			TextOutput.addText("Error: In gate " + gateName + ": Algorithm for creating combinations failed.", TextOutput.TextCategories.Error);
			return null;
		}

		while (status == GenReturn.GEN_NEXT) {
			andGate = new CGateEvent(this);
			andGate.gateType = GateTypes.AND;
			for (j = 0; j < combinationCount; j++) {
				andGate.inputs.add(inputs.get(comb[j]));
			}
			orGate.inputs.add(andGate);
			status = advanceCombinationIndices(comb);
		}

		return orGate;
	}

	/** Returns the tree of hash codes of this gate and its child gates, indented by depth. */
	public final String getStructOfHashs(StringBuilder clerPrint, int depth) {
		int i;
		CGateEvent gateRef;
		
		// At depth 0 the passed builder is ignored and a fresh one is started; deeper calls append
		// to it with two spaces of indent per level. Transfer-in inputs are followed to their
		// target.
		if (depth == 0)
			clerPrint = new StringBuilder();

		for (i = 0; i < depth; i++)
			clerPrint.append("  ");
		clerPrint.append(this.hashCode() + "(\n");

		for (i = 0; i < inputs.size(); i++) {
			if (inputs.get(i) instanceof CGateEvent) {
				if ((gateRef = (CGateEvent) inputs.get(i)).gateType == GateTypes.TRANSFER_IN)
					gateRef.findTransferTarget().getStructOfHashs(clerPrint, depth + 1);
				else
					gateRef.getStructOfHashs(clerPrint, depth + 1);
			}
		}

		for (i = 0; i < depth; i++)
			clerPrint.append("  ");
		clerPrint.append(")\n");
		
		return clerPrint.toString();
	}
	
	/** Returns the tree of hash codes of the original gates, indented by depth. */
	public final String getStructOfOrigHashs(StringBuilder clerPrint, int depth) {
		int i;
		CGateEvent gateRef;
		
		if (depth==0) clerPrint = new StringBuilder();

		// A gate without an original writes nothing for itself or for anything below it.
		if (original == null) return clerPrint.toString();
		for (i = 0; i < depth; i++)
			clerPrint.append("  ");
		clerPrint.append(original.hashCode() + "(\n");

		for (i = 0; i < inputs.size(); i++) {
			if (inputs.get(i) instanceof CGateEvent) {
				if ((gateRef = (CGateEvent) inputs.get(i)).gateType == GateTypes.TRANSFER_IN)
					gateRef.findTransferTarget().getStructOfOrigHashs(clerPrint, depth + 1);
				else
					gateRef.getStructOfOrigHashs(clerPrint, depth + 1);
			}
		}

		for (i = 0; i < depth; i++)
			clerPrint.append("  ");
		clerPrint.append(")\n");
		
		return clerPrint.toString();
	}


	/** Types of fault tree gates. */
	public enum GateTypes {
		/**
		 * The constant names are written to files and read back by name, so renaming one breaks
		 * the loading of saved trees.
		 */
		OR,
		AND,
		COMBINATION,
		NOT,
		INHIBIT,
		ITE,
		DIAGNOSIS,
		DIAGNOSIS_INHIBIT,
		DIAGNOSIS_AND,
		VOTING_AND,
		REPLACEMENT,
		DIAGNOSIS_AND_REPLACEMENT,
		PRIORITY_AND,
		SEQUENTIAL,
		SPARE,
		RESTORATION_ON_SAFE_FAILURE,
		RED_COMBINATION,
		TRANSFER_IN
	}

	/** Undo that restores the inputs of a gate and of its parent gate. */
	static class MoveUpUndo implements IUndo
	{
		private CGateEvent gate;
		private ArrayList savedChildren;
		private ArrayList savedOtherChildren;


		/** Constructor, create with saved gate. */
		MoveUpUndo(CGateEvent orig)
		{
			// Must be created while the gate still has a parent, because the parent's inputs are
			// saved as well. undo restores both lists onto whatever parent the gate has at that
			// time.
			gate = orig;
			savedChildren = new ArrayList(gate.inputs);		// clone
			savedOtherChildren = new ArrayList(gate.parentGate.inputs);
		}
		/** Copy back members.*/
		@Override
		public void undo()
		{
			// copy children
			gate.inputs = savedChildren;
			// reset them
			for( ITreeEvent iter: gate.inputs ){
				iter.setParentGate(gate);
			}
			// copy other children back to the parent gate
			gate.parentGate.inputs = savedOtherChildren;
			// reset them
			for( ITreeEvent iter: gate.parentGate.inputs ){
				iter.setParentGate(gate.parentGate);
			}
			gate.setChanged();
			gate.invalidate();
		}
	}

	/** Undo that restores the saved generic basic event names of a gate. */
	static class RestoreGbeNamesChangeUndo implements IUndo
	{
		private CGateEvent gate;
		private TreeSet savedGbeNames;


		/** Constructor, create with saved gate. */
		RestoreGbeNamesChangeUndo(CGateEvent orig)
		{
			gate = orig;
			// Keeps the set object itself and relies on setRestoreGbeNames installing a new set.
			// undo swaps it back without calling setChanged or invalidate.
			savedGbeNames = orig.restoreEventNames;
		}
		/** Copy back members.*/
		@Override
		public void undo()
		{
			gate.restoreEventNames = savedGbeNames;
		}
	}

	/** How a gate is converted to a Markov model: as a temporary model or as a regular model. */
	public enum GateToMarkovConversionTypes {
		INTERNAL,
		PERMANENT
	}

	/** Return codes when building the BDD for the occurrence rate. */
	enum CreateBDD_h_retCode {
		OK,
		ERROR,
		/** The gate has no occurrence rate, e.g. a NOT gate. */
		NO_H
	}

	/** Return codes of the generator for the combinations of a COMBINATION gate. */
	private enum GenReturn {
		/**
		 * GEN_EMPTY is returned only for m = 0, GEN_TERM after the last combination, and GEN_ERROR
		 * when m exceeds the input count.
		 */
		GEN_ERROR,
		GEN_EMPTY,
		GEN_NEXT,
		GEN_TERM
	}

	/** Undo that restores the inputs of a gate. */
	static class ChangeInputsUndo implements IUndo
	{
		private CGateEvent gate;
		private ArrayList<ITreeEvent> savedInputs;


		/** Constructor, create with saved gate. */
		ChangeInputsUndo(CGateEvent orig)
		{
			gate = orig;
			// Shallow copy of the list: the input events themselves remain shared with the gate.
			savedInputs = new ArrayList<>(gate.inputs);		// clone
		}
		/** Copy back members.*/
		@Override
		public void undo()
		{
			gate.inputs = savedInputs;
			// Parent links are reset, also one level below, because removeInput hands the inputs
			// of a removed gate over to this gate.
			for( ITreeEvent iter: gate.inputs ){
				iter.setParentGate(gate);
				if( iter instanceof CGateEvent )
					for( ITreeEvent child: ((CGateEvent) iter).inputs )
						child.setParentGate((CGateEvent) iter);
			}
			gate.setChanged();
			gate.invalidate();
		}
	}

	/** Undo that restores the qualitative text of a gate. */
	static class QualitativeTextChangeUndo implements IUndo
	{
		private CGateEvent gate;
		private String savedDescription;


		/** Constructor, create with saved gate. */
		QualitativeTextChangeUndo(CGateEvent orig)
		{
			gate = orig;
			savedDescription = orig.description;
		}
		/** Copy back members.*/
		@Override
		public void undo()
		{
			gate.description = savedDescription;
			gate.setChanged();
			// Resets results under the same condition as setQualitativeText, that is, in
			// qualitative evaluation only.
			if (gate.owningModel instanceof CFaultTree
					&& ((CFaultTree) gate.owningModel).evaluationType == CFaultTree.FTEvaluationTypes.QUALITATIVE)
				gate.owningModel.resetP();
		}
	}

	/** Undo that restores the name and the transfer extension of a gate. */
	static class NameChangeUndo implements IUndo
	{
		private CGateEvent gate;
		private String savedName;
		private String savedTransferExtension;


		/** Constructor, create with saved gate. */
		NameChangeUndo(CGateEvent orig)
		{
			gate = orig;
			savedName = orig.gateName;
			// The extension is saved as well, because setName may rewrite it.
			savedTransferExtension = orig.transferExtension;
		}
		/** Copy back members.*/
		@Override
		public void undo()
		{
			gate.gateName = savedName;
			gate.transferExtension = savedTransferExtension;
			gate.setChanged();
			gate.invalidate();
		}
	}

	/** Undo that restores the type of a gate. */
	static class TypeChangeUndo implements IUndo
	{
		private CGateEvent gate;
		private GateTypes savedType;


		/** Constructor, create with saved gate. */
		TypeChangeUndo(CGateEvent orig)
		{
			gate = orig;
			savedType = orig.gateType;
		}
		/** Copy back members.*/
		@Override
		public void undo()
		{
			gate.gateType = savedType;
			gate.setChanged();
			gate.invalidate();
		}
	}

	/** Undo that restores m of a gate. */
	static class MChangeUndo implements IUndo
	{
		private CGateEvent gate;
		private int savedM;


		/** Constructor, create with saved gate. */
		MChangeUndo(CGateEvent orig)
		{
			gate = orig;
			savedM = orig.combinationCount;
		}
		/** Copy back members.*/
		@Override
		public void undo()
		{
			gate.combinationCount = savedM;
			gate.setChanged();
			gate.invalidate();
		}
	}

	/** Undo that restores n of a gate. */
	static class NChangeUndo implements IUndo
	{
		private CGateEvent gate;
		private int savedN;


		/** Constructor, create with saved gate. */
		NChangeUndo(CGateEvent orig)
		{
			gate = orig;
			savedN = orig.combinationSize;
		}
		/** Copy back members.*/
		@Override
		public void undo()
		{
			gate.combinationSize = savedN;
			gate.setChanged();
			gate.invalidate();
		}
	}

	/** Undo that restores the referred gate name of a transfer-in gate. */
	static class ReferredEventNameChangeUndo implements IUndo
	{
		private CGateEvent gate;
		private String savedRefGateName;


		/** Constructor, create with saved gate. */
		ReferredEventNameChangeUndo(CGateEvent orig)
		{
			gate = orig;
			savedRefGateName = orig.refGateName;
		}
		/** Copy back members.*/
		@Override
		public void undo()
		{
			gate.refGateName = savedRefGateName;
			gate.setChanged();
			gate.invalidate();
		}
	}

	/** Undo that restores the referred tree name of a transfer-in gate. */
	static class ReferredTreeNameChangeUndo implements IUndo
	{
		private CGateEvent gate;
		private String savedRefTreeName;


		/** Constructor, create with saved gate. */
		ReferredTreeNameChangeUndo(CGateEvent orig)
		{
			gate = orig;
			savedRefTreeName = orig.refTreeName;
		}
		/** Copy back members.*/
		@Override
		public void undo()
		{
			gate.refTreeName = savedRefTreeName;
			gate.setChanged();
			gate.invalidate();
		}
	}

	/** Undo that restores the transfer extension of a gate. */
	static class TransferExtensionChangeUndo implements IUndo
	{
		private CGateEvent gate;
		private String savedTransferExtension;


		/** Constructor, create with saved gate. */
		TransferExtensionChangeUndo(CGateEvent orig)
		{
			gate = orig;
			savedTransferExtension = orig.transferExtension;
		}
		/** Copy back members.*/
		@Override
		public void undo()
		{
			gate.transferExtension = savedTransferExtension;
			gate.setChanged();
			// Like setTransferExtension, this resets the model's results without calling
			// invalidate.
			if (gate.owningModel != null)
				gate.owningModel.resetP();
		}
	}
}
