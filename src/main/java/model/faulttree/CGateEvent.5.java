package model.faulttree;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.TreeSet;
import model.CEvent;
import model.CGenericBasicEvent;
import model.CLiteralPairsList;
import model.CSystemModel;
import model.faulttree.robdd.CBoolExpression;
import model.faulttree.robdd.CFinalROBDD;
import model.faulttree.robdd.CImplicantsBDD;
import model.faulttree.robdd.CROBDD;
import model.faulttree.robdd.IBoolExpression;

import presenter.ProgressMonitor;
import view.TextOutput;

/**
 * Gate of a fault tree. It builds the Boolean structure function of its inputs and, from its final
 * branch, the BDDs and prime implicants for unavailability, occurrence rate or unreliability.
 */
public final class CGateEvent extends CEvent implements ITreeEvent {

  /* Gate name (used in messages) */
  String gateName = "";
  /* some description ... */
  String description = "";
  /* Gate type of this gate */
  CGateEvent.GateTypes gateType = CGateEvent.GateTypes.OR;

  /* List of input events of this gate */
  ArrayList inputs = new ArrayList();

  /* Names of all GBEs which have to be used in "final events" */
  TreeSet keepNames = new TreeSet();
  
  private ITreeEvent finalBranch;
  private ITreeEvent.NullReasons nullReason;
  private boolean branchIsNull = false;
  CLiteralPairsList literalPairs;

  /* Various BDDs, PIs .. for this gate. */
  private CROBDD bdd, bddRestricted;
  private CFinalROBDD finalBddRestricted;
  private CROBDD bddReduced;
  CPrimeImplicantsList primeImplicants;

  private double cachedValue = -1.0;
  
  /**
   * Shared by every gate, not per instance. It is true only while the condition branch of an
   * INHIBIT or ITE gate is being processed, so every place that sets it must clear it again on
   * every exit path.
   */
  static boolean inConditionPath = false;
  
  /* this method will be used to wrap the original tree into a new vertex of "OR" type
   * in case, the tree is a basic event which is not to be used as final event by the MCS to be built */
  private ITreeEvent wrapForMonteCarlo(ITreeEvent.FinalTreeUsage finalBranchUsed, ITreeEvent basicBranch) {
    // Only in MonteCarlo usage is a basic event missing from keepNames wrapped in a one-input OR
    // gate, so that it does not become a final event. All other branches are returned unchanged.
    if (finalBranchUsed == ITreeEvent.FinalTreeUsage.MonteCarlo) {
      if (basicBranch instanceof CTreeBasicEvent) {
    	  CTreeBasicEvent tempBasicEvent = (CTreeBasicEvent) basicBranch;
        if (!keepNames.contains(tempBasicEvent.getGenericBasicEvent().getName())) {
          CGateEvent newGate = new CGateEvent((CFaultTree) owningModel, this);
          newGate.gateType = CGateEvent.GateTypes.OR;
          newGate.inputs.add(basicBranch);
          return newGate;
        }
      }
    }
    return basicBranch;
  }
  
  /**
   * Maps the value wanted above to the value a lower gate must deliver. Inside a condition path
   * the answer is always Q, Q stays Q, F stays F only in DIRECT mode, and everything else (HQ, or
   * F via H) becomes HQ.
   */
  static CSystemModel.CalcValues combineCalcValues(CSystemModel.CalcValues upper, CFaultTree.FTUnreliabilityModes mode) {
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
     * Returns null on failure and stores the reason in nullReason, which callers read through
     * getNullReason.
     */
    @Override
    public final IBoolExpression determineStructureFunction(CFaultTree analTree, CLiteralPairsList pairs,
            boolean createPI, LinkedHashSet usedGBEs) {
        IBoolExpression bExpr = null;

        switch (gateType) {
            case OR:
                for (ITreeEvent input : (ArrayList<ITreeEvent>) inputs) {
                    ITreeEvent newTBEThis;
                    IBoolExpression retExpr;
                    newTBEThis = input;
                    retExpr = newTBEThis.determineStructureFunction(analTree, pairs, createPI, usedGBEs);
                    if (retExpr == null) {
                        // The child's reason is copied into this gate even when later inputs
                        // succeed. NOOCCRATE inputs are skipped, while ERROR and NEGATED abort the
                        // whole OR.
                        nullReason = newTBEThis.getNullReason();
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
                // If every input was skipped, or there are none, this OR reports NOOCCRATE so that
                // a parent OR can skip it in turn.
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
                        // An input without an occurrence rate is dropped from an AND only when no
                        // PIs are wanted. When createPI is set, any null input aborts.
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
                // A negated branch cannot deliver an occurrence rate. NOT is therefore rejected
                // when HQ is wanted, or F via H, unless we are inside a condition path.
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

                IBoolExpression retExpr = ((ITreeEvent) inputs.get(0)).determineStructureFunction(analTree, pairs, createPI, usedGBEs);
                if (retExpr == null) {
                    nullReason = ((ITreeEvent) inputs.get(0)).getNullReason();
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
                bdd1 = ((ITreeEvent) inputs.get(0)).determineStructureFunction(analTree, pairs, createPI, usedGBEs);
                if (bdd1 == null) {
                    nullReason = ((ITreeEvent) inputs.get(0)).getNullReason();
                    return null;
                }

                // The condition branch is built with the flag set, which makes gates below it
                // reject nested INHIBIT/ITE gates and NOT-gate checks treat it as a condition. The
                // flag is cleared before the null check so that a failing condition branch does
                // not leave it set.
                inConditionPath = true;
                bdd2 = ((ITreeEvent) inputs.get(1)).determineStructureFunction(analTree, pairs, createPI, usedGBEs);
                inConditionPath = false;
                if (bdd2 == null) {
                    nullReason = ((ITreeEvent) inputs.get(1)).getNullReason();
                    return null;
                }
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

                bdd1 = ((ITreeEvent) inputs.get(0)).determineStructureFunction(analTree, pairs, createPI, usedGBEs);
                if (bdd1 == null) {
                    nullReason = ((ITreeEvent) inputs.get(0)).getNullReason();
                    return null;
                }

                bdd2 = ((ITreeEvent) inputs.get(1)).determineStructureFunction(analTree, pairs, createPI, usedGBEs);
                if (bdd2 == null) {
                    nullReason = ((ITreeEvent) inputs.get(1)).getNullReason();
                    return null;
                }

                // Same rule as for INHIBIT: only the third input is a condition branch, and the
                // flag is cleared before the null check.
                inConditionPath = true;
                IBoolExpression bdd3 = ((ITreeEvent) inputs.get(2)).determineStructureFunction(analTree, pairs, createPI, usedGBEs);
                inConditionPath = false;
                if (bdd3 == null) {
                    nullReason = ((ITreeEvent) inputs.get(2)).getNullReason();
                    return null;
                }

                // The ITE result is ((in0 AND in2) OR (in1 AND NOT in2)) AND (in0 XOR in1). For
                // example, in0=1, in1=0, in2=1 gives 1, but in0=in1=1 gives 0 whatever in2 is,
                // because the XOR term is then 0.
                CBoolExpression first = new CBoolExpression(IBoolExpression.Operators.AND, bdd1, bdd3);

                IBoolExpression notBdd = bdd3.createNegated(pairs);
                CBoolExpression second = new CBoolExpression(IBoolExpression.Operators.AND, bdd2, notBdd);
                CBoolExpression result = new CBoolExpression(IBoolExpression.Operators.OR, first, second);

                CBoolExpression xorExpr = new CBoolExpression(IBoolExpression.Operators.XOR, bdd1, bdd2);

                bExpr = new CBoolExpression(IBoolExpression.Operators.AND, result, xorExpr);
                break;

            default:
                TextOutput.addText("Error: In gate " + gateName + ": Gate type not supported for creation of cut-sets. Could not determine cut-sets.", TextOutput.TextCategories.Error);
                nullReason = NullReasons.ERROR;
                return null;
        }
        return bExpr;
    }

  /**
   * Builds this gate's final branch and the BDDs required by the calc value of analTree. With
   * isHigher set, lower gates are calculated first. Returns false on error.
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
    // The fall-through is intended. UNAVAIL_PI counts two tasks (BDD plus PIs) and UNAVAIL_BDD
    // counts one. For example, tasks starts at 1 and becomes 3 for UNAVAIL_PI.
    switch (unavailAlgo) {
      case UNAVAIL_PI:
        tasks++;
      case UNAVAIL_BDD:
        tasks++;
      default:
        break;
    }

    // Occurrence-rate steps run only outside a condition path and when the value is not Q, which
    // matches createOccRateBDDs. The basic BDD plus one PI or BDD step makes 2 tasks, and the
    // disjunct variants add a further step for 3.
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

    // Every createSublevel must be closed by finishLevel, which is why each failing return below
    // calls finishLevel first.
    monitor.createSublevel("Calculate gate values...", tasks);

    if (isHigher) {
      monitor.nextTask("Gate " + gateName + ": Initialize lower gates...");
      // INHIBIT and ITE keep their condition branch as the last input. It is calculated separately
      // so the flag can be set around it.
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
        // After the loop, i holds the index of the last input, and that input is used as the
        // condition branch below.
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
          // If we are already inside a condition path, the flag is left untouched so the outer
          // owner still clears it.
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
              // The flag must be cleared on this failing exit too, or later gates would all be
              // treated as conditions.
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
    finalBranch = determineFinalBranch(analTree, "", ITreeEvent.FinalTreeUsage.PIs);
    if (finalBranch == null) {
      branchIsNull = true;
      // A branch that is null because of NULL_EVENT counts as success. branchIsNull records that
      // no BDDs were built.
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
    // Only a gate or a tree basic event is accepted as the final branch.
    if (finalBranch instanceof CGateEvent) {
      ((CGateEvent) finalBranch).collectBasicEvents(tt);
    } else if (finalBranch instanceof CTreeBasicEvent) {
      tt.add((CTreeBasicEvent) finalBranch);
    } else {
      return false;
    }
    
    // The literal pairs come from the basic events of the final branch. They must exist before any
    // BDD below is built, because every build step receives them.
    literalPairs = new CLiteralPairsList(tt, analTree);

    // HQ builds unavailability and occurrence-rate BDDs, Q builds only unavailability, F in DIRECT
    // mode builds only the unreliability BDD, and F in any other mode is handled like HQ.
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
            // Only the GBEs of this gate's own final branch are checked, not those of lower gates.
            // The warnings do not stop the calculation.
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
                // In DIRECT mode the unreliability PIs are taken from bddReduced.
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

  /**
   * Returns null when this gate has no final branch. With withRecord set, the GBEs of lower gates
   * are added as well.
   */
  final HashSet getUsedGenericBasicEvents(boolean withRecord) {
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

  /**
   * Builds the unavailability BDDs and, for UNAVAIL_PI, the prime implicants from bdd. Returns
   * false on either failure.
   */
  private boolean createUnavailabilityBDDs(ProgressMonitor monitor, 
                                        CFaultTree tree, ITreeEvent branch, 
                                        CFaultTree.FTUnavailabilityAlgorithms unavailAlgo) {
    monitor.nextTask("Gate " + gateName + ": Create BDDs for unavailability and" +
                     " availability...");
    if (buildUnavailBdd(tree, branch, literalPairs)) {
      TextOutput.addText("Gate " + gateName + ": Creating BDDs for" +
                         " unavailability and availability finished.",
                         TextOutput.TextCategories.Info);

      if (unavailAlgo == CFaultTree.FTUnavailabilityAlgorithms.UNAVAIL_PI) {
        monitor.nextTask(  "Gate " + gateName + ": Determine prime implicants for" +
                        " unavailability...");
        // primeImplicants is a single field. In HQ mode, the occurrence-rate PIs built later
        // replace these unavailability PIs.
        primeImplicants = new CImplicantsBDD(bdd).toCPrimeImplicantsList();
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

  /**
   * Builds the occurrence-rate BDDs or PIs from bddRestricted according to occRateAlgo. Returns
   * false only on errors.
   */
  private boolean createOccRateBDDs(ProgressMonitor monitor, 
                                    CFaultTree tree, ITreeEvent branch, 
                                    CFaultTree.FTOccRateAlgorithms occRateAlgo) {
    // Inside a condition path no basic occurrence-rate BDD is built here, and bddRestricted keeps
    // its current value.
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
          // NO_H is only a warning. Clearing bddRestricted skips all PI and BDD steps below, and
          // the method still returns true.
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

        retCode = buildOccRateBdds(bddRestricted);
        // The final BDD is wrapped before the return code is checked. Any code other than OK or
        // ERROR passes without a message.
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

        // This uses the prime implicants computed just above, since both disjunct algorithms are
        // also in the PI branch.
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
}
