package model.faulttree;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import model.CEvent;
import model.CIntlDescriptions;
import model.CLiteralPairsList;
import model.CModel;
import model.CProject;
import model.EditReturn;
import model.IVisParamsLoader;
import model.LoaderInfoString;
import model.faulttree.robdd.CFinalROBDD;
import model.faulttree.robdd.CROBDD;

import org.jdom2.Attribute;
import org.jdom2.Element;
import org.jdom2.Namespace;
import model.IUndo;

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
  String description = "";
  GateTypes gateType = GateTypes.OR;
  int combinationCount = 1;                        // needed if gate is "combination" or "reducedCombination"
  int combinationSize = 1;                         // needed if gate is "combination" or "reducedCombination"
  ArrayList inputs = new ArrayList();         // the list of input events
  String refTreeName = "";                      // in case of transfer in, this is the reference tree
  String refGateName = "";                      // in case of transfer in, this is the name of the gate in the cited tree
  String transferExtension = "";                // in case of transfer in, optional name extension for all events below the gate
  TreeSet keepNames = new TreeSet();            // names of the basic events restored at this gate
  private TreeSet resetEventNames = new TreeSet();  // names of the basic events reset at this gate
  CGateEvent parentGate = null;             // null if there is no parent gate
  private ITreeEvent finalBranch;
  private ITreeEvent.NullReasons nullReason;
  private boolean branchIsNull = false;

  CLiteralPairsList literalPairs;
  
  /**
   * The gate this one was duplicated from.
   */
  
  private CGateEvent original; 
  
  public ArrayList restoreTBEs;
  
  public ArrayList activate_resetTBEs;
  
  private CROBDD bdd;
  CFinalROBDD bddResult;

  private CFinalROBDD finalBdd;
  private CROBDD bddRestricted;
  private CFinalROBDD finalBddRestricted;
  private CROBDD bddReduced;
  private CFinalROBDD finalBddReduced;
  CFinalROBDD[] bddsPerInput;
  
  private CFinalROBDD[] bddsCache;
  private CFinalROBDD[] bddsTemp;
  
  CPrimeImplicantsList primeImplicants;
  private CFinalROBDD[] bddsNegated;  
  private CFinalROBDD[] bddsAux;
  CDisjunctionSIRF disjunctionSirf;

  boolean dirty = false;
  
  private double h_t = -1d;
  private double Q_t = -1d;
  private double importanceP = -1d;
  private double cachedValue = -1d;
  private double rateValue = -1d;
  private double mtbf = -1; 
  private double Q_mean = -1d;
  private double Q_max = -1d;
  private double pfd = -1d;
  private double cumOccRate = -1d;
  private double cumOccIntegral = -1d;
  
  private double FT = -1d;
  
  static boolean inConditionPath = false;
  static boolean analysisFlag = false;
  static boolean evaluationFlag = false;
  
  private static DecimalFormat scientificFormat;
  static {
    // create a new symbol, so that the encoding for the DecimalFormat object will be "."
    DecimalFormatSymbols myDecimalFormatSymbol = new DecimalFormatSymbols();
    // Without this the separator would follow the default locale, and some locales use ','.
    myDecimalFormatSymbol.setDecimalSeparator('.');

    scientificFormat = new DecimalFormat();
    // For example, 0.00001234 is formatted as "1.234E-05".
    scientificFormat.applyPattern("0.000E00");
    scientificFormat.setDecimalFormatSymbols(myDecimalFormatSymbol);
  }
  private static DecimalFormat integerFormat;
  static {
    integerFormat = new DecimalFormat();
    // This format uses the default locale symbols.
    integerFormat.applyPattern("0");
  }
  private final static DecimalFormat exponentFormat;
  static {
    // create a new symbol, so that the encoding for the DecimalFormat object will be "."
    DecimalFormatSymbols myDecimalFormatSymbol = new DecimalFormatSymbols();
    myDecimalFormatSymbol.setDecimalSeparator('.');

    exponentFormat = new DecimalFormat();
    exponentFormat.applyPattern("0.000E00");
    exponentFormat.setDecimalFormatSymbols(myDecimalFormatSymbol);
  }
  
  // used when duplicating a branch: copies the gate's own data, but no inputs
  private CGateEvent(CGateEvent github) {
    super(github);
    this.original = github;
    this.gateName = github.gateName;
    this.descriptions = new CIntlDescriptions(github.descriptions);
    this.description = github.description;
    this.gateType = github.gateType;
    this.combinationCount = github.combinationCount;
    this.combinationSize = github.combinationSize;
    this.refGateName = github.refGateName;
    this.refTreeName = github.refTreeName;
    this.transferExtension = github.transferExtension;
    this.inputs.clear();
  }

  // build a gate as a child of the given parent gate
  public CGateEvent(
      final CFaultTree owningModel
    , final CGateEvent parentGate
    ) {
    super(owningModel);
    this.parentGate = parentGate;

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
    // Every early return below leaves the gate NOK. The calling parent then either drops it (v7)
    // or aborts itself (older format).
    status = CEvent.ConstructionStates.NOK; // becomes OK as soon as we get to the end
    this.parentGate = parentGate;

    // The namespace decides between the v7 layout and the older graph-based layout.
    if(gateNode.getNamespace().equals(CFaultTree.FTNS_V7)){
      // version v7
      Attribute a;
      if((a = gateNode.getAttribute("name")) != null) {
        gateName = a.getValue();
      }
      if((a = gateNode.getAttribute("type")) != null) {
        GateTypes gtTemp;
        // The attribute must be the exact, case-sensitive name of a GateTypes constant. valueOf
        // does not accept other spellings.
        if((gtTemp = GateTypes.valueOf(a.getValue())) != null) {
          gateType = gtTemp;
        }        
      }
      if((a = gateNode.getAttribute("secondLine")) != null) {
        description = a.getValue();
      }
      if((a = gateNode.getAttribute("m")) != null) {
        // Unlike the older format, m and n are taken as stored, without clamping against the input
        // count. A non-numeric value makes parseInt throw.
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
      if((eGateParams = gateNode.getChild("eventVisParams", CFaultTree.FTNS_V7)) != null) {
        visParams = loader.loadVisParams(eGateParams);
      }
      
      // inputs loading:
      
      ITreeEvent e;
      // Children are visited in document order, which becomes the input order. Only "gate" and
      // "treeBasicEvent" children become inputs, and a child that fails to load is skipped instead
      // of failing this gate.
      for(Element e0: (List<Element>) gateNode.getChildren()){
        e = null;
        if(e0.getName().equals("gate")) {
          // The v7 format has no separate graph element, so child gates get null for it.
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
      
      keepNames.clear();
      resetEventNames.clear();

      for(Element e0: (List<Element>) gateNode.getChildren("restoreBasicEvent", CFaultTree.FTNS_V7)){
        keepNames.add(e0.getText());
      }

      for(Element e0: (List<Element>) gateNode.getChildren("resetBasicEvent", CFaultTree.FTNS_V7)){
        resetEventNames.add(e0.getText());
      }
      
    } else {
      // older format

      Namespace gNS = gateNode.getNamespace();
    
      List children;
      
      // In the older format, the first node holds the gate's own data and each further node holds
      // one input.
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
      // Example: a graph with 4 node elements yields 3 inputs, read in node order from index 1 on.
      numOfInputs = children.size()-1;   // the first node holds the gate itself, each further node one input
  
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
          // With a single input, m is capped by n as read so far, so an N entry listed after M
          // leaves the cap at the default 1. With several inputs, m is capped by the input count:
          // for example, 5 inputs and m=7 give m=5.
          case "M":
  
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
            // Only a gate with exactly one input keeps its own n. Otherwise n becomes the input
            // count, so 4 inputs always give n=4.
            combinationSize = Integer.parseInt(e.getText());
            if (numOfInputs != 1) { 
              LoaderInfoString.addText("Warning: In tree "+this.owningModel.getName()+", gate "+gateName+": Gate has more than 1 input. n ignored.");
              combinationSize = numOfInputs;
            }
            break;
          case "GATETYPE":
            String type;
            if((type = e.getText()) != null) {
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
      for(int i = 0; i < numOfInputs; ++i) {
        //order of inputs must be preserved
        Element edge = (Element)children.get(i+1);
        graphs = edge.getChildren("graph", gNS);
        // An input node with one graph is a sub-gate and one without a graph is a basic event.
        // More than one graph is rejected.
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
            // A failing sub-gate aborts this gate too. Basic events in this format are added
            // without a status check.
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
    
    // Only the INHIBIT-with-three-inputs case is corrected automatically. Every other mismatch
    // just warns and the gate still ends up OK.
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

    // The combination count is only checked for COMBINATION gates and only warns. C(20,10)=184756
    // triggers the warning, C(14,7)=3432 does not.
    int comb;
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
    
    // If any input fails to duplicate, the whole copy is discarded and null is returned.
    CGateEvent newEvent = new CGateEvent(this);

    for(ITreeEvent innerEvent : ((ArrayList<ITreeEvent>) inputs)) {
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
    
    CGateEvent newEvent = new CGateEvent(this);

    for(ITreeEvent innerEvent : ((ArrayList<ITreeEvent>) inputs)) {
      
      // Only the direct inputs are filtered by the list. Each selected input is copied with its
      // complete branch.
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
    
    Element e = new Element("gate", CFaultTree.FTNS_V7);
    e.setAttribute("name", gateName);
    e.setAttribute("type", gateType.toString());
    e.setAttribute("secondLine", description);

    // m is written only for the combination gates and n only for RED_COMBINATION and SPARE. The
    // loader falls back to 1 for any attribute that is absent.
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
      e.addContent(((ITreeEvent)inputs.get(i)).toElement());
    }

    // restored events are saved here:
    
    Element eR;
    for(String s: (TreeSet<String>) keepNames) {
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

    
    // Serialising counts as saving, so the changed flag is cleared here.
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
      // The results are concatenated in input order, so the string covers the whole branch below
      // this gate.
      result += element.updateGBEreferences();
      // a gate just passes the information upwards.
    }
      
    return result;
  }
  
  public final int getMaxInputs() { 
    switch(this.gateType) {
    case OR:
      // 1023 is the limit for all n-ary gate types.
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
      // A transfer-in gate has no inputs of its own, because its branch is taken from the
      // referenced tree.
      return 0;
    default:
        return 0;
    }
  }
  
  // index of the input acting as condition, -1 if the gate type has none
  public final int getConditionInputIdx() {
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
    // The identity check stops the recursion when the model is unchanged, and the caller learns
    // that nothing happened.
    if (owningModel == this.owningModel) {
      return false;
    }
    this.owningModel = owningModel;
    
    // The new model is pushed down the whole branch.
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
    // A transfer-in gate shows the description of the gate it refers to. If that gate is not
    // found, it falls back to its own descriptions.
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
    
    // newDescription must not be null.
    if(newDescription.equals(description)) {
      return new EditReturn(
          EditReturn.Editcodes.NOT_CHANGED
        , ""
        , null
        );
    } else {
      // The undo object is created before the text changes, so it captures the old text.
      CGateEvent.QualitativeTextChangeUndo undo = new CGateEvent.QualitativeTextChangeUndo(this);
  
      description = newDescription;
      setChanged();
  
      // The text is already changed at this point even though no undo is returned.
      if (owningModel == null) {
        return new EditReturn(
            EditReturn.Editcodes.OP_NOT_POSS
          , "Gate doesn't belong to any fault tree."
          , null
          );
      }
      // Only a qualitatively evaluated tree depends on the text, so only then are the results
      // reset.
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

	/** Types of fault tree gates. */
	public enum GateTypes {
		/**
		 * Reordering these constants changes their ordinal values and their compareTo order.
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
			gate = orig;
			// Copies of both input lists are taken at construction, so the gate must already have a
			// parent gate. Later edits to the live lists don't affect the saved copies.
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
				// Parent links are reset because the restored inputs may point to other gates after
				// the move.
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
			// This keeps the same set reference, not a copy, so in-place changes to the set are not
			// undone.
			savedGbeNames = orig.keepNames;
		}
		/** Copy back members.*/
		@Override
		public void undo()
		{
			gate.keepNames = savedGbeNames;
		}
	}
}
