package model.faulttree;
import java.util.ArrayList;
import model.CEvent;
import model.CGenericBasicEvent;
import model.CLiteralPairsList;
import model.CMarkovChains;
import model.CMarkovChains.FinalChainTypes;
import model.CProject;
import model.CSystemModel;
import model.faulttree.robdd.CFinalROBDD;
import model.faulttree.robdd.CROBDD;
import model.markov.CMarkovModel;
import org.jdom2.Element;
import org.jdom2.Namespace;

import presenter.ProgressMonitor;

import view.MainWindow;
import view.TextOutput;

/**
 * This is a gate in the {@link CFaultTree fault tree}.
 */
public final class CGateEvent extends CEvent implements ITreeEvent {

	/** Name of gate. */
	String gateName = "";

	/** Description of gate; may contain the safety level. */
	String description = "";

	/** Type of gate. */
	GateTypes gateType = GateTypes.OR;

	/** Only for COMBINATION gate: Number of inputs in each combination. */
	int combinationCount = 1;

	/** List of inputs to gate. */
	ArrayList inputs = new ArrayList();

	/** Transfer extension of gate. */
	String transferExtension = "";

	/** Parent gate. */
	CGateEvent parentGate = null;

	/** Reduced branch of this gate. */
	private ITreeEvent finalBranch;

	/** Reason when a branch is reduced to a null branch. */
	private NullReasons nullReason;

	/** Literal pairs of gate. */
	CLiteralPairsList literalPairs;

	/** Reference to the original gate. */
	private CGateEvent original;

	/** ROBDD of gate. */
	private CROBDD bdd;

	/** Final ROBDD of gate. */
	CFinalROBDD bddf;

	/** Auxiliary ROBDD for temporarily restricted BDD. */
	private CROBDD bddRestricted;

	/** Final ROBDD for temporarily restricted BDD. */
	private CFinalROBDD bddfRestricted;

	/** Auxiliary ROBDD for temporarily reduced BDD. */
	private CROBDD bddReduced;

	/** Final ROBDD for temporarily reduced BDD. */
	private CFinalROBDD bddfReduced;

	/** Final ROBDDs for gate events. */
	CFinalROBDD bddfSingle[];

	/** Auxiliary ROBDDs for gate events. */
	private CFinalROBDD bddfSingleTemp[];

	/** Prime implicants of gate. */
	CPrimeImplicantsList primeImplicants;

	/** Intermediate results for the importance factor. */
	private CFinalROBDD bddfNegated[];

	/** Auxiliary ROBDDs for intermediate results. */
	private CFinalROBDD bddfAux[];

	/** List of minimal cut-sets used for the SiRF check. */
	CDisjunctionSIRF disjunctionSirf;

	/** True if calculated values are present that must be reset on invalidation. */
	boolean dirty = false;

	/** Calculated values; -1 means not yet calculated. */
	private double h_t = -1, Q_t = -1, importanceP = -1, cachedValue = -1, F_t = -1;

	/** Calculated values; -1 means not yet calculated. */
	private double mtbf = -1, Q_mean = -1, Q_max = -1, FT = -1;

	/** Invalidates all calculated values of this event, its parent and its child gates. */
	final void invalidate() {
		if (dirty == true) {
			// The flag is cleared before recursing. Parent and children call back into this gate,
			// and the cleared flag stops that recursion.
			dirty = false;

			mtbf = -1;
			FT = -1;
			Q_mean = -1;
			Q_max = -1;
			h_t = -1;
			cachedValue = -1;
			Q_t = -1;
			importanceP = -1;
			F_t = -1;

			if (parentGate != null)
				parentGate.invalidate();

			ITreeEvent t;
			for (int i = 0; i < inputs.size(); i++) {
				if ((t = (ITreeEvent) inputs.get(i)) instanceof CGateEvent)
					((CGateEvent) t).invalidate();
			}

			// BDDs and cut-sets are kept while an importance calculation is running; only the
			// numeric values are reset.
			if (CSystemModel.isImportanceCalculationOngoing() == false) {
				bdd = null;
				bddf = null;
				bddRestricted = null;
				bddfRestricted = null;
				bddReduced = null;
				bddfReduced = null;
				bddfSingle = null;
				bddfSingleTemp = null;
				bddfAux = null;
				bddfNegated = null;
				primeImplicants = null;
				disjunctionSirf = null;
				finalBranch = null;
				literalPairs = null;
			}
		}

		// The owning model is reset even when this gate held no calculated values.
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
		if (progressMonitor == null)
			return null;

		ArrayList list = new ArrayList();
		collectBasicEvents(list);

		CMarkovChains newChains;
		// The literal pairs cover every basic event below this gate.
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

		// Evaluation settings are copied from the fault tree before the status check, so a model
		// that fails the check is still returned as null.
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
		if (gateType != GateTypes.AND && gateType != GateTypes.COMBINATION && gateType != GateTypes.INHIBIT
				&& gateType != GateTypes.OR && gateType != GateTypes.TRANSFER_IN) {
			TextOutput.addText(
					"Error: Fault tree contains gates different from AND, Combination, Inhibit, OR, Transfer-In. Cannot convert to reliability block diagram.",
					TextOutput.TextCategories.Error);
			return null;
		}

		CGateEvent topGateN = new CGateEvent(this);
		topGateN.owningModel = tree;

		ITreeEvent t;
		for (int i = 0; i < inputs.size(); i++) {
			t = (ITreeEvent) inputs.get(i);
			if (t instanceof CGateEvent) {
				CGateEvent inGateN = (CGateEvent) t;

				// TRANSFER_IN gates are copied but not followed, so the referenced branch is not
				// converted here.
				if (inGateN.gateType == GateTypes.TRANSFER_IN) {
					CGateEvent gateTransferIn = new CGateEvent(inGateN);
					gateTransferIn.setParentGate(topGateN);
					topGateN.inputs.add(gateTransferIn);
				} else {
					CGateEvent inGate;
					if ((inGate = inGateN.toBlockDiagram(tree)) == null)
						return null;

					// Nested OR, AND or PRIORITY_AND gates of the same type are flattened, and the
					// child's inputs are lifted into this gate.
					if (!((topGateN.gateType == GateTypes.OR || topGateN.gateType == GateTypes.AND
							|| topGateN.gateType == GateTypes.PRIORITY_AND) && topGateN.gateType == inGate.gateType)) {
						// Any other non-OR child of a non-OR gate gets wrapped in an OR gate
						// together with a NULL_EVENT. After conversion, every gate below a non-OR
						// gate is therefore an OR gate or a TRANSFER_IN copy.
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
							in = (ITreeEvent) inGate.inputs.get(j);
							in.setParentGate(topGateN);
							topGateN.inputs.add(in);
						}
					}
				}
			} else {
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

		ArrayList list = new ArrayList();
		collectBasicEvents(list);
		CLiteralPairsList literals = new CLiteralPairsList(list, null);

		// The same literals object is used to build the chains and is exported in front of them.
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
		for (int i = 0; i < inputs.size(); i++) {
			t = (ITreeEvent) inputs.get(i);
			// Every non-gate input must be a CTreeBasicEvent, otherwise the cast fails. Events are
			// added in depth-first order, and an event reached twice is added twice.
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
		// h_mean is held in mtbf.
		return mtbf;
	}

	/** Get h(t) of the gate. */
	public final double geth_t() {
		return h_t;
	}

	/** Get w(t) of the gate. */
	public final double getw_t() {
		// w(t) is held in cachedValue.
		return cachedValue;
	}

	/** Get F(T) of the gate. */
	public final double getFT() {
		return FT;
	}

	/** Get F(t) of the gate. */
	public final double getF_t() {
		return F_t;
	}

	/**
	 * Check whether list of pMCS correspond to the safety level.
	 * 
	 * @return True: supports SiRF.
	 */
	@Override
	public final boolean checkToSIRF () {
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
		for (i = 0; i < inputs.size(); i++) {
			if (((ITreeEvent)inputs.get(i)).checkToSIRF() == false) return false;
			// An OR gate fails as soon as any single input fails, so no input may have a lower
			// safety level than the gate. Inputs are checked recursively before their levels are
			// compared.
			if (gateType == GateTypes.OR){
				if (((ITreeEvent)inputs.get(i)).getSL() < sl) {
					TextOutput.addText("Error: Inadequacy in gate " + gateName + ": Input " + 
								  (i+1) + " has lower safety level than OR-gate.", TextOutput.TextCategories.Error); 
					return false; 
				} else if (((ITreeEvent)inputs.get(i)).getSL() > sl) {
					TextOutput.addText("Hint: In gate " + gateName + ": Input " + 
							  (i+1) + " has higher safety level than OR-gate. This is not an error.", TextOutput.TextCategories.Hint);
				}
			}
		}
	
		for (i = 0; i < disjunctionSirf.cutsets.size(); i++) {
			CMinimalCutsetSIRF conjSIRF = disjunctionSirf.get(i);
			conjSIRF.index = 0;
			CTreeBasicEvent node, lastNode=null;
			CGenericBasicEvent genNode, genNodeOld2 = null, genNodeOld1 = null; 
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
				// A run of the same generic event counts its safety level only once. Events of one
				// generic type must therefore be adjacent in the cut set to be seen as a run.
				if (genNode != genNodeOld1) {
					conjSIRF.index += bsl;
				} else {
					if (lastNode == null) return false;
					if (bsl != lastNode.getSL()) {
						TextOutput.addTextIfNew("Warning: Inadequacy in gate " + gateName + ": Similar elements of type " +
								 genNode.getName() + " have different safety level.", TextOutput.TextCategories.Warning);
					}
					 
					// The common cause bonus applies only to the second event of a run. For
					// example, two events of one type with level 2 and factor 0.005 give 2 + 2 =
					// 4, while factor 0.05 with level 1 gives 1 + 1 = 2.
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
			// Each minimal cut set on its own must reach the gate's safety level, otherwise the
			// whole check fails.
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
		if (descriptionU.startsWith ("SL")) position = 2; else position = 3;
		// Reads exactly one digit after the prefix and at most one space. "SIL 2" and "SL2" both
		// give 2, and "SIL 10" gives 1.
		String subDescription = descriptionU.substring (position, position +1);
		if (subDescription.matches(" ")) subDescription = descriptionU.substring (position+1, position +2);
		
		try {
			level = Integer.parseInt(subDescription);
		} catch (NumberFormatException e) {
			return -1;
		}
		
		// Only levels 0 to 4 are accepted; anything else counts as no level stated.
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

		while (k != 0) {
			// Uses symmetry, C(n,k) = C(n,n-k), so the loop below runs over the smaller k. For
			// example, n=5, k=3 becomes k=2 and yields r = 4 * 5 / 2 = 10. Each division is exact
			// because the partial product is itself a binomial coefficient. k=0 returns 1.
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

		// The index array must hold at least combinationCount entries.
		if (combinationCount > inputs.size())
			return GenReturn.GEN_ERROR;
		// With zero inputs per combination, expandCombinations returns an OR gate with no inputs.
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

		if (comp[combinationCount - 1] < inputs.size() - 1) {
			comp[combinationCount - 1]++;
			return GenReturn.GEN_NEXT;
		}

		// Scans from the second-last slot down for the rightmost index that can still grow; slot i
		// can reach at most inputs.size() - combinationCount + i. For 2 of 4 the order is [0,1]
		// [0,2] [0,3] [1,2] [1,3] [2,3], then GEN_TERM.
		for (i = combinationCount - 2; i >= 0 && comp[i] >= inputs.size() - combinationCount + i; i--)
			;

		if (i < 0)
			return GenReturn.GEN_TERM;
		else
			comp[i]++;
		// Every slot after the one just raised restarts one above its left neighbour, so the
		// indices stay strictly ascending.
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
				// The AND gates hold the same input objects as this gate; the inputs are not
				// duplicated. For 2 of 3 inputs, three AND gates are created.
				andGate.inputs.add((ITreeEvent) inputs.get(comb[j]));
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
		
		// At depth 0 the passed builder is ignored and a fresh one is started. Every level returns
		// the whole text built so far.
		if (depth == 0)
			clerPrint = new StringBuilder();

		for (i = 0; i < depth; i++)
			clerPrint.append("  ");
		clerPrint.append(this.hashCode() + "(\n");

		for (i = 0; i < inputs.size(); i++) {
			if (inputs.get(i) instanceof CGateEvent) {
				// TRANSFER_IN gates are followed to their target, so the referenced branch appears
				// in the output.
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

		// A gate without an original contributes nothing, and neither do its child gates.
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

}
