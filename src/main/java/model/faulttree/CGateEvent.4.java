package model.faulttree;
import java.util.ArrayList;
import model.CEvent;
import model.CGenericBasicEvent;
import model.GBEmodels;
import view.TextOutput;
import view.TextOutput.TextCategories;

public final class CGateEvent extends CEvent implements ITreeEvent {

	// Name of the gate.
	String gateName = "";
	// Type of the gate.
	GateTypes gateType = GateTypes.OR;
	// Combination parameter m.
	int combinationCount = 1;
	// Combination parameter n.
	int combinationSize = 1;
	// Transfer path that, if not blank, replaces the one built from the gate name
	// and the preceding path.
	String transferExtension = "";
	// The input events of this gate. They can be basic events or gates.
	ArrayList<ITreeEvent> inputs = new ArrayList<>();
	// The final branch of the tree under this node. In the strict mathematical
	// sense this is a graph and not really a tree.
	private ITreeEvent finalBranch;
	// The reason why the final branch is null. Reset on every construction.
	private ITreeEvent.NullReasons nullReason;
	
	// The Transfer-In gate through which this final branch was created, if any.
	private CGateEvent original;
	
	// A flag that is set while a condition path is evaluated.
	static boolean inConditionPath = false;
	// A flag that is set while a replacement branch is evaluated. A replacement must not have
	// another replacement under it.
	static boolean evaluating = false;
	// A flag that is set while a spare or sequential branch is evaluated. These
	// must not have another spare or sequential gates under them.
	static boolean hintsEnabled = false;
	
	/**
	 * Builds and returns the evaluated copy of this subtree for the given purpose, or null. On
	 * null, nullReason tells callers why: NULL_EVENT means the branch can never occur, so OR and
	 * some other gates drop it, while ERROR or any other reason aborts the caller. The static
	 * flags are shared by every gate and are only set around the evaluation of one child branch.
	 */
	@Override
	public final ITreeEvent determineFinalBranch(final CFaultTree host,final String transferPath,final FinalTreeUsage purpose) {
		// Initialize nullReason.
		finalBranch = null;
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
		
			case AND:
				// Get final branches of all inputs. If any is null, the gate is null.
				CGateEvent copy = new CGateEvent(this);
				for (final ITreeEvent inputEvent : inputs) {
					ITreeEvent newInput;
					// In an AND gate, an input that can never occur means the gate can never
					// occur, so any null input ends the evaluation, NULL_EVENT included.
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
				
				// The limit on n is checked before the range of m, so an n that is too large is
				// reported even if m is also out of range.
				if (combinationSize > 170) {
					TextOutput.addText("Error: In gate " + gateName + ": n must be <= 170 in Reduced-Combination gate.",
							TextCategories.Error);
					nullReason = NullReasons.ERROR;
					return null;
				}
				
				// Valid only for 1 <= m <= n. For example, m = 0 or m = 4 with n = 3 is rejected.
				if ((combinationCount <= 0) || (combinationCount > combinationSize)) {
					TextOutput.addText("Error: In gate " + gateName + ": m must be 1 <= m <= n in Reduced-Combination gate.",
							TextCategories.Error);
					nullReason = NullReasons.ERROR;
					return null;
				}
				
				if (purpose == FinalTreeUsage.MarkovConversion) {
					TextOutput.addText("Error: In gate " + gateName + ": Reduced-Combination gates cannot be converted to Markov models automatically.",
							TextCategories.Error);
					return null;
				}
				
				CGenericBasicEvent event;
				ITreeEvent input = inputs.get(0);
				
				if (input instanceof CTreeBasicEvent) {
					event = ((CTreeBasicEvent) input).getGenericBasicEvent();
					
				} else if (input instanceof CGateEvent){
					// The linked tree is cached in the host under this gate, so a repeated
					// evaluation of the same gate for the same host reuses one linked event
					// instead of building another tree.
					event = (CGenericBasicEvent) host.reducedCombinationEvents.get(this);
					
					// Link the input branch as a separate tree, created once per gate.
					if (event == null) {
						// The branch is duplicated so that the separate tree gets its own nodes
						// and not the ones still held by this gate.
						final CGateEvent subTree = ((CGateEvent) input).duplicateBranch();
						
						final CFaultTree reduced = CFaultTree.createEmpty(host.getPackage(),gateName);
						
						// The linked tree takes over the host's evaluation settings, so its result
						// is computed the same way as the host's; it does not compute every gate.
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
						
						// For example, gate "G1" with m = 2 and n = 3 gives the linked event name
						// "G1_2/3".
						String name = gateName + "_" + combinationCount + "/" + combinationSize;
						event = new CGenericBasicEvent(name);
						
						event.setModel(GBEmodels.LINK);
						event.setLinkedModel(reduced);
						event.setCCCTemporary(0.0);
						
						host.reducedCombinationEvents.put(this,event);
					}
					
				} else {
					TextOutput.addText("Error: Unknown event class. This is a software bug.",TextCategories.Error);
					nullReason = NullReasons.ERROR;
					return null;
				}
				
				CTreeBasicEvent child = new CTreeBasicEvent(host,this,event);
				child.setCombination(combinationCount,combinationSize);
				
				// For a name ending in '#', the current transfer path is applied to the created
				// event right away.
				if (gateName.endsWith("#") == true) {
					child.setSuffixImmediately(transferPath);
				}
				
				// The created basic event is evaluated like any other input, so the same rules
				// apply to it.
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
					// Inputs that are NULL_EVENT are dropped. The gate survives only if at least m
					// inputs remain. For example, m = 2 with three inputs of which two are
					// NULL_EVENT leaves one input, so the gate becomes NULL_EVENT.
					if (copy.inputs.size() >= copy.combinationCount) {
						finalBranch = copy;
					} else {
						nullReason = NullReasons.NULL_EVENT;
					}
				} else {
					// The expanded structure is evaluated in place of this gate, and its null
					// reason is passed on.
					final ITreeEvent act = expandCombinations();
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
					
					// Each input branch is passed through wrapForMonteCarlo with the current
					// purpose before it is added.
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
					// Integer division rounds down. For example, 5 inputs give m = 2, and 4 inputs
					// also give m = 2.
					voting.combinationCount = getNInputs() / 2;
					
					for (final ITreeEvent t : inputs) {
						voting.inputs.add(t);
					}
					
					// The replacement COMBINATION gate is evaluated again. Outside Monte Carlo it
					// is then expanded as well.
					finalBranch = voting.determineFinalBranch(host,transferPath,purpose);
				}
				
				break;
				
			case OR:
				copy = new CGateEvent(this);
				for (final ITreeEvent inputEvent : inputs) {
					ITreeEvent newInput;
					// NULL_EVENT inputs can simply be left out of an OR. Any other null reason
					// aborts.
					if ((newInput = inputEvent.determineFinalBranch(host,transferPath,purpose)) == null) {
						nullReason = inputEvent.getNullReason();
						if (nullReason != NullReasons.NULL_EVENT) {
							return null;
						}
					} else {
						copy.inputs.add(newInput);
					}
				}
				
				// If every input was NULL_EVENT, the OR gate itself becomes NULL_EVENT.
				if (copy.inputs.isEmpty() == false) {
					finalBranch = copy;
				} else {
					nullReason = NullReasons.NULL_EVENT;
				}
				break;
				
			case NOT:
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
				final ITreeEvent condition = inputs.get(1).determineFinalBranch(host,transferPath,purpose);
				// The flag is cleared before the null check. Otherwise a failed condition would
				// leave it set for every later gate.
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
					
					// Both values are compared exactly. A condition that is always true leaves
					// only the first input. A condition that is never true makes the whole gate
					// NULL_EVENT. Any value in between keeps the gate.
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
				ITreeEvent interBranch = inputs.get(0).determineFinalBranch(host,transferPath,purpose);
				
				if (interBranch == null) {
					nullReason = inputs.get(0).getNullReason();
					return null;
				}

				copy.inputs.add(interBranch);
				
				// The first two inputs are evaluated normally. Only the third input is the
				// condition path.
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
				
				if (purpose != FinalTreeUsage.MonteCarlo) {
					TextOutput.addText("Warning: In gate " + gateName + ": DIAGNOSIS_INHIBIT only supported in Monte Carlo simulation. " +
							"Replaced by INHIBIT (conservative).", TextCategories.Warning);
					
					copy.gateType = GateTypes.INHIBIT;
				}
				
				// The copy already has the first input, so the condition becomes its second input.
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
			
				// Outside Monte Carlo the diagnosis input is never evaluated, so problems in it
				// are not reported there.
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
					
					// Unlike other inputs, a diagnosis that is NULL_EVENT counts as an error.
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
				
				// A REPLACEMENT gate inside a replacement branch is rejected. Its own first input
				// is evaluated without the flag set.
				if (evaluating == true) {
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
					evaluating = true;
					branch = inputs.get(1).determineFinalBranch(host,transferPath,purpose);
					evaluating = false;
					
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
				
				// The same nesting rule as for REPLACEMENT applies here.
				if (evaluating == true) {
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
					
					finalBranch = branch;
				} else {
					copy = new CGateEvent(this);
					copy.inputs.add(branch);
					
					// Set flag while evaluating replacement.
					evaluating = true;
					branch = inputs.get(1).determineFinalBranch(host,transferPath,purpose);
					evaluating = false;
					
					// A replacement that is NULL_EVENT is an error here, not a reason to drop the
					// gate.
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
				// Only Markov conversion keeps PRIORITY_AND. Monte Carlo keeps it too, but its
				// inputs are wrapped.
				if (purpose == FinalTreeUsage.MarkovConversion) {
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
				
				// This check comes after the warning above, so outside Monte Carlo the warning is
				// also printed for a gate that is then rejected.
				if (hintsEnabled == true) {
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
						hintsEnabled = false;
						return null;
					}
					
					copy.inputs.add(ftBranch);
					hintsEnabled = true;
				}
				
				hintsEnabled = false;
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
				
				if (hintsEnabled == true) {
					TextOutput.addText("Error: In gate " + gateName + ": SPARE gate isn't allowed in a spare or sequential branch.",
							TextCategories.Error);
					nullReason = NullReasons.ERROR;
					return null;
				}
				
				copy = new CGateEvent(this);
				if (purpose != FinalTreeUsage.MonteCarlo) {
					TextOutput.addText("Warning: In gate " + gateName + ": SPARE gates are only supported in Monte Carlo simulation. " +
							"Spares are ignored (conservative).", TextCategories.Warning);
				
					// Outside Monte Carlo the gate becomes an OR gate with one input, so it passes
					// that input through.
					copy.gateType = GateTypes.OR;
				}
				
				// The single input is the spare branch, and it is evaluated with the flag set.
				hintsEnabled = true;
				branch = inputs.get(0).determineFinalBranch(host,transferPath,purpose);
				hintsEnabled = false;
				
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
					// A safe-failure branch that is null for any reason, errors included, is
					// dropped here and does not fail the gate.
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
				if (transferEvent == null) {
					TextOutput.addText("Error: In gate " + gateName + ": Did not find referred sub tree event.",
							TextCategories.Error);
					nullReason = NullReasons.ERROR;
					return null;
				}
				
				// Register this Transfer-In gate with the tree that holds the referred event.
				if (transferEvent.owningModel instanceof CFaultTree) {
					((CFaultTree) transferEvent.owningModel).transferInGates.add(this);
				}
				
				// A name ending in '%' is used without the '%' as the path, instead of
				// the preceding path.
				if (gateName.endsWith("%")) {
					// For example, "T1%" gives the path "T1". This path replaces the preceding
					// path and any transfer extension.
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
						if (transferExtension.isBlank() == true) {
							finalBranch = transferEvent.determineFinalBranch(host,gateName,purpose);
						} else {
							finalBranch = transferEvent.determineFinalBranch(host,transferExtension,purpose);
						}
					// Otherwise, use path in tree name.
					} else {
						if (transferExtension.isBlank() == true) {
							// For example, gate "T2" below path "T1" gives "T2.T1". A non-blank
							// transferExtension is used as the whole path instead.
							transfer = gateName + "." + transferPath;
							finalBranch = transferEvent.determineFinalBranch(host,transfer,purpose);
						} else {
							finalBranch = transferEvent.determineFinalBranch(host,transferExtension,purpose);
						}
					}
				}
				
				// The resulting gate records the Transfer-In gate that produced it. Other results,
				// such as basic events, do not record it.
				if (finalBranch instanceof CGateEvent) {
					((CGateEvent) finalBranch).original = this;
				}
	
				// The target resets its own nullReason on each call, so this takes the reason from
				// the evaluation just made.
				nullReason = transferEvent.getNullReason();
				break;
				
			// Reached for any gate type that has no case above.
			default:
				TextOutput.addText("Error: In gate " + gateName + ": Could not create final tree.", TextCategories.Error);
				nullReason = NullReasons.ERROR;
				return null;
		}
		
		return finalBranch;
	}

}
