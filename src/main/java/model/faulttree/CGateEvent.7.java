package model.faulttree;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

import model.CBasicEvent;
import model.CEvent;
import model.CLiteralPairsList;
import model.CMarkovChain;
import model.CMarkovChains;
import model.CNameValueUnitListEntry;
import model.CResultList;
import model.CSystemModel;
import model.faulttree.robdd.CImplicantsBDD;
import model.faulttree.robdd.CROBDD;

import presenter.ProgressMonitor;

import view.MainWindow;
import view.TextOutput;

// *****************************************************************************
// Class CGateEvent 
//******************************************************************************
public final class CGateEvent extends CEvent implements ITreeEvent {
	private static DecimalFormat integerFormat;

	private static final DecimalFormat exponentFormat;

	String gateName = "";

	String description = "";

	CGateEvent.GateTypes gateType = CGateEvent.GateTypes.OR;

	int combinationCount = 1;

	int combinationSize = 1;

	// This is of interface-type ITreeEvent, since this can also be a
	// direct reference to a basic event.
	ArrayList inputs = new ArrayList<>();

	String transferExtension = "";

	// Cause of the last null result.
	private ITreeEvent.NullReasons nullReason;

	// ROBDD used for the unavailability (Q).
	private CROBDD bdd;

	// ROBDD used for F (not direct) and HQ.
	private CROBDD bddRestricted;

	// ROBDD used for F in direct mode.
	private CROBDD bddReduced;

	// Prime implicants of the recent calculation.
	CPrimeImplicantsList primeImplicants;

	// Contains the result of a recent minimal cutset SIRF calculation.
	CDisjunctionSIRF disjunctionSirf;

	private double cachedValue = -1.0;

	// Set while the condition input of an INHIBIT gate is evaluated.
	static boolean inConditionPath = false;

	static boolean evaluationFlag = false;

//******************************************************************************
// Build the prime implicants for the calculation value of the fault tree.
	private boolean computePrimeImplicants(CFaultTree fTree, CLiteralPairsList pairs) {
		// False means no usable result: no pairs, a calculation value other than F, Q or HQ, a
		// failed ROBDD build, or no list from the implicants conversion.
		if (pairs == null)
			return false;
		// Cleared first, so a failed build cannot leave a list from an earlier calculation type in
		// place.
		primeImplicants = null;

		switch (fTree.getCalcValue()) {
		case F:
			// In DIRECT mode F uses the reduced ROBDD from buildUnrelBdd. Otherwise F shares the
			// restricted structure ROBDD with HQ.
			if (fTree.getFTUnreliabilityMode() == CFaultTree.FTUnreliabilityModes.DIRECT) {
				// A cached ROBDD is reused as is. pairs only matters when the ROBDD still has to
				// be built.
				if ((bddReduced == null) && !buildUnrelBdd(fTree, this, pairs)) {
					return false;
				}
				if (bddReduced != null) {
					CImplicantsBDD impl2 = new CImplicantsBDD(bddReduced);
					primeImplicants = impl2.toCPrimeImplicantsList();
					if (primeImplicants == null) return false;
				}
			} else {
				if (( bddRestricted == null) && (buildStructureBdd(fTree, this, pairs) != CreateBDD_h_retCode.OK)) {
					return false;
				}
				if (bddRestricted != null) {
					CImplicantsBDD impred = new CImplicantsBDD(bddRestricted);
					primeImplicants = impred.toCPrimeImplicantsList();
					if (primeImplicants == null) return false;
				}
			}
			break;

		case Q:
			if (( bdd == null) && !buildUnavailBdd(fTree, this, pairs)) {
				return false;
			}
			if (bdd != null ) {
				CImplicantsBDD impb = new CImplicantsBDD(bdd);
				primeImplicants = impb.toCPrimeImplicantsList();
				if (primeImplicants == null) return false;
			}
			break;

		case HQ:
			if ((bddRestricted == null) && (buildStructureBdd(fTree, this, pairs) != CreateBDD_h_retCode.OK)) {
				return false;
			}
			if (bddRestricted != null) {
				CImplicantsBDD impmdd = new CImplicantsBDD(bddRestricted);
				primeImplicants = impmdd.toCPrimeImplicantsList();
				if (primeImplicants == null) return false;
			}
			break;
		default:
			return false;	
		}
    return true;
		}

	/**
	 * Only reports whether the current prime implicants give a non-negative value for the given
	 * mode; the value itself is discarded. A calcType other than F, Q or HQ keeps -1 and so gives
	 * false.
	 */
	final boolean hasImplicantValue(CSystemModel.CalcValues calcType, CFaultTree.FTUnavailabilityModes unavailabilityModes,
							  CFaultTree.FTUnreliabilityModes unreliabilityModes, int ImplMode) {
		if (primeImplicants == null) return false;
		double value = -1.0;
		switch (calcType) {
		case F:
			if (unreliabilityModes == CFaultTree.FTUnreliabilityModes.DIRECT) {
				value =primeImplicants.computeUnavailability(ImplMode);
			} else {
				// Non-direct F is computed the same way as HQ, over the system lifetime.
				value = primeImplicants.computeUnavailabilityWithRate(unavailabilityModes, ImplMode, ((CSystemModel) owningModel).getSystemLifeTime());
			}
			break;
		case Q:
			value = primeImplicants.computeUnavailabilityByMode(unavailabilityModes, ImplMode);
			break;
		case HQ:
			value = primeImplicants.computeUnavailabilityWithRate(unavailabilityModes,
					ImplMode, ((CSystemModel) owningModel).getSystemLifeTime());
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
		// The qualitative branch ignores calcValue and lists the cutsets of the last
		// determineMinimalCutsetsSIRF call, with their index as the value.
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
			switch (calcValue) {
			case F:
				// The lifetime is rounded to whole hours for the title, e.g. 8760.4 gives
				// "F(8760h)".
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
				// For any other calcValue the titles are blank, and the per-row switch below adds
				// no line, so the list comes back empty.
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
					if (basic.isNegated()) string = string + "¬";
					string = string+ basic.getName();
					// The m/n part is shown only for non-link events with n other than 1. For
					// example, negated event A with m=2, n=3 and suffix s reads "¬A_2/3.s". Events
					// in one implicant are joined by " * ".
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


		nullReason = ITreeEvent.NullReasons.UNKNOWN; // Assume unknown cause.
		// Reset so that any failure below leaves null, which getPiList reports as "No prime
		// implicants available."
		disjunctionSirf = null;

		// TRANSFER_IN takes its content from findTransferTarget, so it is the only type allowed
		// without inputs.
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
					// The referred tree's disjunction object itself is used, and normalize() at
					// the end runs on that same object.
					assembledDisjunctionSIRF = tempDisSIRF;
				} else {
					if (gateName.endsWith("%")) {
						// A '%' marks a prefix for the suffixes of marked basic events.

						String temp;
						// For example, gateName "X%" gives prefix "X.", so suffix "s#" becomes
						// "X.s". A bare "%" gives an empty prefix, and "s#" becomes "s".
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
									// The event is duplicated before its suffix changes, so the
									// referred tree's event keeps "s#". Unmarked events are added
									// unchanged.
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
									// Unlike the '%' branch, the event is not duplicated. The
									// suffix is changed on the object taken from the referred
									// cutset and keeps its trailing '#'. For example,
									// transferExtension "T" and suffix "s#" give "T.s#".
									CTreeBasicEvent bev=oldPrimeImplicant.get(j);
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
			// PRIORITY_AND is treated like AND here; input order plays no part in the cutsets.
			case PRIORITY_AND:
				// AND all cutsets of all subevents, e.g.
				// Expand: (a+b) (c+d) = (ac + ad + bc + bd)
				if (inputs.size() == 1) {
					assembledDisjunctionSIRF = ((ITreeEvent) inputs.get(0)).determineMinimalCutsetsSIRF();
				} else {
					assembledDisjunctionSIRF = ((ITreeEvent) inputs.get(0)).determineMinimalCutsetsSIRF();
					if (assembledDisjunctionSIRF == null)
						return null;

					// loop through all subevents (starting from 1)
					for (int k = 1; k < inputs.size(); k++) {

						// Get all Prime-Implicants of sub event.
						tempDisSIRF = ((ITreeEvent) inputs.get(k)).determineMinimalCutsetsSIRF();
						if (tempDisSIRF == null)
							return null;
						// The number of cutsets can grow as a product, e.g. 3 cutsets AND 4
						// cutsets gives up to 12 before normalize().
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
						// Cutsets are appended unchanged; normalize() runs once on the combined
						// list below.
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
					assembledDisjunctionSIRF = ((ITreeEvent) inputs.get(0)).determineMinimalCutsetsSIRF();
					if (assembledDisjunctionSIRF == null)
						return null;
					CDisjunctionSIRF disInh;
					// The flag is static. Only the outermost INHIBIT sets and clears it, so a
					// nested INHIBIT in the condition path does not clear it while the outer
					// condition is still being evaluated.
					if (inConditionPath) {
						// Inhibit inside inhibit condition path.
						disInh = ((ITreeEvent) inputs.get(1)).determineMinimalCutsetsSIRF();

					} else {
						// Evaluate the condition path.
						inConditionPath = true;
						disInh = ((ITreeEvent) inputs.get(1)).determineMinimalCutsetsSIRF();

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
				assembledDisjunctionSIRF = this.expandCombinations().determineMinimalCutsetsSIRF();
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
		nullReason = ITreeEvent.NullReasons.UNKNOWN; // Assume unknown cause.
		if (inputs.isEmpty() && (this.gateType != CGateEvent.GateTypes.TRANSFER_IN)) {
			// This is allowed only for TRANSFER-IN.
			TextOutput.addText("Error: In gate " + gateName + ": Gate has no input.",
					TextOutput.TextCategories.Error);
			return null;
		}

		// determine minimal list of event occurrence pairs
		if (pairs == null) {
			// The pairs list is built once, from this gate's basic events, and the same list is
			// passed to every subtree.
			ArrayList<CBasicEvent> basicEventList = new ArrayList<>();
			this.collectBasicEvents(basicEventList);
			pairs = new CLiteralPairsList(basicEventList, null);
		}

		try {
			switch (gateType) {
			case AND:
				if (inputs.size() == 1)
					return ((ITreeEvent) inputs.get(0)).determineMarkovChains(monitor, faultTree, pairs);
				else {
					CMarkovChains markovChains1, markovChains2;
					markovChains1 = ((ITreeEvent) inputs.get(0)).determineMarkovChains(monitor, faultTree, pairs);
					if (markovChains1 == null)
						return null;
					for (int k = 1; k < inputs.size(); k++) {
						markovChains2 = ((ITreeEvent) inputs.get(k)).determineMarkovChains(monitor, faultTree, pairs);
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
					markovChains1 = ((ITreeEvent) inputs.get(0)).determineMarkovChains(monitor, faultTree, pairs);
					if (markovChains1 == null)
						return null;
					// A gate on the condition input is not expanded recursively into Markov
					// chains. Its whole subtree goes through the ROBDD prime implicants, which are
					// then converted to chains with the same pairs.
					if (inConditionPath) {
						// DON'T recursively update the inConditionPath variable for nested INHIBIT gates
						if (inputs.get(1) instanceof CGateEvent) {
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
								// The flag must be cleared before this early return. Otherwise
								// later evaluations would still see themselves as being inside a
								// condition path.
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
					// First input, then condition, in that order. NO_NONREL is passed here, while
					// PRIORITY_AND passes ALSO_NONREL.
					return markovChains1.pandMarkov(markovChains2,
							CMarkovChains.Sequence.THIS_FIRST, CMarkovChains.Built.NO_NONREL);
				case 3:
					markovChains1 = ((ITreeEvent) inputs.get(0)).determineMarkovChains(monitor, faultTree, pairs);
					if (markovChains1 == null)
						return null;
					markovChains2 = ((ITreeEvent) inputs.get(1)).determineMarkovChains(monitor, faultTree, pairs);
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
					// The negated condition is needed for the second-input branch. A null here,
					// like a null condition, is reported as ERROR rather than left UNKNOWN.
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
				CMarkovChains markovChainsNew = new CMarkovChains();
				// loop through all subevents
				for (ITreeEvent event : (ArrayList<ITreeEvent>) inputs) {
					markovChains1 = event.determineMarkovChains(monitor, faultTree, pairs);
					if (markovChains1 == null) return null;
					for (CMarkovChain mc : (Iterable<CMarkovChain>) markovChains1) {
						// Each chain is merged into the result one at a time through orMarkov, not
						// added as a whole set.
						markovChainsNew.orMarkov(mc);
					}
				}
				return markovChainsNew;

			case NOT:
				// A NOT reached through this method always fails. A NOT below an INHIBIT condition
				// input goes through computePrimeImplicants instead and never gets here.
				TextOutput.addText("Error: In gate " + gateName +
								": NOT gate is outside condition branch. Markov model doesn't exist for this gate.",
						TextOutput.TextCategories.Error);
				return null;

			case PRIORITY_AND:
				// The check depends on the static flag being set by an enclosing INHIBIT.
				if (inConditionPath) {
					TextOutput.addText("Error: In gate " + gateName +
									": A Priority-And gate must not be used in the condition path, since this doesn't make sense.",
							TextOutput.TextCategories.Error);
					nullReason = ITreeEvent.NullReasons.ERROR;
					return null;
				} else if (inputs.size() == 1) {

					return ((ITreeEvent) inputs.get(0)).determineMarkovChains(monitor, faultTree, pairs);
				} else {
					markovChains1 = ((ITreeEvent) inputs.get(0)).determineMarkovChains(monitor, faultTree, pairs);
					if (markovChains1 == null)
						return null;
					for (int k = 1; k < inputs.size(); k++) {
						markovChains2 = ((ITreeEvent) inputs.get(k)).determineMarkovChains(monitor, faultTree, pairs);
						if (markovChains2 == null)
							return null;
						// Inputs are chained in list order, each one after the previous ones.
						markovChains1 = markovChains1.pandMarkov(markovChains2,
								CMarkovChains.Sequence.THIS_FIRST, CMarkovChains.Built.ALSO_NONREL);
						if (markovChains1 == null)
							return null;
					}
				}
				return markovChains1;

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
}
