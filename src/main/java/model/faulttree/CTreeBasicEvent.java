package model.faulttree;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import model.CBasicEvent;
import model.CBasicEvent.Partiality;
import model.CEvent;
import model.CEvent.ConstructionStates;
import model.CGenericBasicEvent;
import model.GBEmodels;
import model.CLiteral;
import model.CLiteralPair;
import model.CLiteralPairsList;
import model.CMarkovChain;
import model.CMarkovChains;
import model.CModel;
import model.CSystemModel;
import model.CSystemModel.CalcValues;
import model.EditReturn;
import model.EditReturn.Editcodes;
import model.IUndo;
import model.IVisParamsLoader;
import model.faulttree.robdd.CBoolExpression;
import model.faulttree.robdd.IBoolExpression;
import model.faulttree.robdd.IBoolExpression.Operators;

import org.jdom2.Attribute;
import org.jdom2.Element;
import org.jdom2.Namespace;

import presenter.ProgressMonitor;

import view.TextOutput;
import view.TextOutput.TextCategories;

/**
 * Representation of a CBasicEvent within a fault tree.
 * 
 * The occurring probability is determined by the underlying generic basic event. In addition, the maximum number (n)
 * of single events of this generic basic event can be defined.
 */
public final class CTreeBasicEvent extends CBasicEvent implements ITreeEvent {

	/**
	 * Second line of the event. Here, the user can store a qualitative text such as a safety level.
	 */
	String secondLine = "";

	/**
	 * Parent Gate Event
	 */
	private CGateEvent parentGate = null;

	/**
	 * Null reason of invalid SubTrees
	 */
	private ITreeEvent.NullReasons nullReason;

	/**
	 * The original this Copy was created from
	 */
	private final CTreeBasicEvent original;

	/**
	 * cached value, set on the original by a copy
	 */
	private double hMeanNoComb = -1;

	/**
	 * cached value, set on the original by a copy
	 */
	private double qMeanNoComb = -1;

	/**
	 * cached value, set on the original by a copy
	 */
	private double ftNoComb = -1;

	/**
	 * Copy constructor
	 */
	private CTreeBasicEvent(CTreeBasicEvent original) {

		// Keeps a link to the source event so setCachedValues on this copy can write results back
		// to it. If super(original) leaves status not OK, secondLine and parentGate are left
		// unset.
		super(original);

		this.original = original;

		if (status != CEvent.ConstructionStates.OK)
			return;

		secondLine = original.secondLine;
		parentGate = original.parentGate;
	}

	/**
	 * Constructs a new Fault Tree Basic Event.
	 * 
	 * @param gbe
	 *            the generic basic event
	 */
	public CTreeBasicEvent(CFaultTree owningTree, CGateEvent parentGate, CGenericBasicEvent gbe) {

		super(owningTree, gbe);

		original = null;

		if (status != CEvent.ConstructionStates.OK)
			return;

		this.parentGate = parentGate;
	}

	/**
	 * Generates a new Fault Tree Basic Event from an Element.
	 * 
	 * @param owningTree
	 *            the owning fault tree
	 * @param parentGate
	 *            the parent gate
	 * @param element
	 *            The JDOM Element to load from.
	 * @param vpLoader
	 *            loader for the visual parameters
	 */
	CTreeBasicEvent(CFaultTree owningTree, CGateEvent parentGate, Element element, IVisParamsLoader vpLoader) {

		super(owningTree, element);

		original = null;

		if (status != CEvent.ConstructionStates.OK)
			return;

		this.parentGate = parentGate;

		// new
		if (element.getNamespace().equals(CFaultTree.FTNS_V7)) {

			// Event visual parameters
			Element visParamsElem = element.getChild("eventVisParams", CFaultTree.FTNS_V7);
			if (visParamsElem != null) {
				visParams = vpLoader.loadVisParams(visParamsElem);
			}

			Attribute a = element.getAttribute("secondLine");
			if (a != null) {
				secondLine = a.getValue();
			}

		} else {

			// old

			Namespace ns = element.getNamespace();

			visParams = vpLoader.loadVisParams(element);

			// <data key='2ndline'>
			for (Object o : element.getChildren("data", ns)) {
				Element sonElement = (Element) o;

				String key = sonElement.getAttributeValue("key");
				if (key != null) {
					// The key is matched case-insensitively. If several data elements carry
					// 2NDLINE, the last one wins.
					if (key.toUpperCase().equals("2NDLINE")) {
						secondLine = sonElement.getText();
					}
				}
			}
		}
	}

	/**
	 * @see model.faulttree.ITreeEvent#duplicateBranch()
	 */
	@Override
	public CTreeBasicEvent duplicateBranch() {
		return new CTreeBasicEvent(this);
	}

	/**
	 * Creates a copy of this event.
	 */
	public CTreeBasicEvent duplicate() {
		return new CTreeBasicEvent(this);
	}

	/**
	 * @see model.faulttree.ITreeEvent#toElement()
	 */
	@Override
	public Element toElement() {

		Element element = new Element("treeBasicEvent", CFaultTree.FTNS_V7);

		super.addToElement(element);

		// An empty second line is not written. Loading a V7 element without the attribute leaves
		// secondLine as "", so the value survives a save and reload.
		if (!secondLine.isEmpty()) {
			element.setAttribute("secondLine", secondLine);
		}

		if (visParams != null) {
			element.addContent(visParams.toElement());
		}

		// Serializing counts as saving, so the changed flag is cleared here.
		resetChanged();

		return element;
	}

	/**
	 * Updates the reference to the generic basic event.
	 */
	@Override
	public String updateGBEreferences() {
		return super.updateGBEreference();
	}

	/**
	 * Gets the Second Line Information of the event.
	 * 
	 * @return Second Line Information
	 */
	@Override
	public String getQualitativeText() {
		return secondLine;
	}

	/**
	 * Sets the second line of the event.
	 * 
	 * @param newQualitativeText
	 *            the second line
	 * @return edit return structure
	 */
	public EditReturn setQualitativeText(String newQualitativeText) {

		// The argument must not be null, since equals is called on it. Setting the same text
		// returns NOT_CHANGED with no undo object.
		if (newQualitativeText.equals(secondLine))
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);

		// Created while secondLine still holds the old text.
		CTreeBasicEvent.QualitativeTextChangeUndo undoObj = new CTreeBasicEvent.QualitativeTextChangeUndo(this);
		secondLine = newQualitativeText;

		// The change and the changed flag stay in place even when the method then returns
		// OP_NOT_POSS because there is no owning model.
		setChanged();

		if (owningModel == null)
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Event doesn't belong to any fault tree.", null);

		// Results are reset only for QUALITATIVE evaluation. Other evaluation types keep their
		// values.
		if (((CFaultTree) owningModel).evaluationType == CFaultTree.FTEvaluationTypes.QUALITATIVE)
			owningModel.resetP();

		return new EditReturn(EditReturn.Editcodes.CHANGED, "", undoObj);
	}

	/**
	 * @see model.faulttree.ITreeEvent#isLocallyReferredEvent(model.faulttree.ITreeEvent)
	 */
	@Override
	public boolean isLocallyReferredEvent(ITreeEvent event) {
		return false;
	}

	@Override
	public boolean hasLinkTo(CModel sM) {
		if (gbe.isLink()) {
			if (gbe.getLinkedSystemModel() == sM)
				return true;
		}

		return false;
	}

	/**
	 * @see model.faulttree.ITreeEvent#getLocalTreeEvents(java.util.ArrayList)
	 */
	@Override
	public void getLocalTreeEvents(ArrayList<CTreeBasicEvent> basicEventList) {

		basicEventList.add(this);
	}

	/**
	 * Returns the generic basic events used by this tree event.
	 * 
	 * @param s
	 *            the set to add to
	 */
	@Override
	public void getLocallyUsedGenericBasicEvents(Set<CGenericBasicEvent> s) {
		s.add(gbe);
	}

	/**
	 * @see model.faulttree.ITreeEvent#setParentGate(model.faulttree.CGateEvent)
	 */
	@Override
	public boolean setParentGate(CGateEvent parentGate) {

		// Setting the same gate returns false. A null gate clears the parent but keeps the current
		// owningModel.
		if (parentGate == this.parentGate)
			return false;

		this.parentGate = parentGate;

		if (parentGate != null)
			owningModel = parentGate.getOwningModel();

		return true;
	}

	/**
	 * @see model.faulttree.ITreeEvent#getParentGate()
	 */
	@Override
	public CGateEvent getParentGate() {
		return parentGate;
	}

	/**
	 * Generates a basic event tree node from this event leaf.
	 * 
	 * @param owningTree
	 *            owning fault tree
	 * @return the finalized event, null on error
	 */
	@Override
	public ITreeEvent determineFinalBranch(CFaultTree owningTree, String allSuffix,
			ITreeEvent.FinalTreeUsage finalTreeUsage) {

		// nullReason is stored on this event, not on a copy. Callers read it through getNullReason
		// after a null return.
		if (gbe == CGenericBasicEvent.NULL_EVENT) {
			nullReason = ITreeEvent.NullReasons.NULL_EVENT;
			return null;
		}

		if (CGateEvent.inConditionPath && !gbe.isCondition()) {
			TextOutput.addTextIfNew("Warning: Event " + gbe.getName() + " is used as condition,"
					+ " but condition flag isn't set.", TextOutput.TextCategories.Warning);
		}
		if (!CGateEvent.inConditionPath && gbe.isCondition()) {
			TextOutput.addTextIfNew("Warning: Condition " + gbe.getName() + " is used at"
					+ " non-condition position in a fault tree.", TextOutput.TextCategories.Warning);
		}

		// check consistency of parameters and model
		if (finalTreeUsage == ITreeEvent.FinalTreeUsage.MonteCarlo
				&& gbe.getModel() == GBEmodels.STANDBY_REP && !CGateEvent.inReplacementPath
				&& !CGateEvent.inSpareOrSequentialPath) {

			if (gbe.getLambdaOp() > 0 || gbe.getGamma() > 0 || gbe.getTOp() > 0) {
				TextOutput.addTextIfNew("Warning: Event " + gbe.getName()
						+ " is used outside a replacement or spare branch."
						+ " Lambda_op, t_op and gamma will be ignored.", TextOutput.TextCategories.Warning);
			}
		}

		if (finalTreeUsage == ITreeEvent.FinalTreeUsage.MonteCarlo
				&& CGateEvent.inReplacementPath && gbe.getModel() != GBEmodels.STANDBY_REP)
			TextOutput.addTextIfNew("Warning: Event " + gbe.getName() + " is used in a replacement branch," +
					" but it's type is different from STANDBY.", TextOutput.TextCategories.Warning);

		// create the finalized basic event

		CTreeBasicEvent fTE = new CTreeBasicEvent(this);
		fTE.setOwningModel(owningTree);

		// A trailing '#' marks a suffix the user did not set, and only such suffixes are rebuilt;
		// a user-set suffix stays as copied. With allSuffix "X": "A#" gives "X.A" and "#" gives
		// "X". With allSuffix "": "A#" gives "A".
		if (suffix.endsWith("#")) { // if suffix is not user set

			String suffixWoUserOne = suffix.substring(0, suffix.length() - 1);

			if (suffixWoUserOne.isEmpty()) {
				fTE.suffix = allSuffix;
			}
			else {
				if (allSuffix.isEmpty())
					fTE.suffix = suffixWoUserOne;
				else
					fTE.suffix = allSuffix + "." + suffixWoUserOne;
			}
		}

		// check and link link-model
		if (gbe.isLink()) {

			CSystemModel linkedModel = gbe.getLinkedSystemModel();

			if (linkedModel == null) {
				TextOutput.addText("Error: Could not find linked model "
						+ "'" + gbe.getLinkedModelName() + "'.", TextOutput.TextCategories.Error);
				nullReason = ITreeEvent.NullReasons.ERROR;
				return null;
			}

			// The calc-value check is skipped for temporary linked models and for an event with no
			// parent gate.
			if (!linkedModel.isTemporary() && parentGate != null) {

				CSystemModel.CalcValues calcValue = CGateEvent.combineCalcValues(owningTree.getCalcValue(),
						owningTree.getFTUnreliabilityMode());

				if (linkedModel.getCalcValue() != calcValue) {

					TextOutput
							.addText("Error: Model " + "'" + gbe.getLinkedModelName()
									+ "' doesn't calculate necessary value(s).",
									TextOutput.TextCategories.Error);

					nullReason = ITreeEvent.NullReasons.ERROR;
					return null;
				}
			}
		}

		return fTE;
	}

	/**
	 * @see model.faulttree.ITreeEvent#determineStructureFunction(model.faulttree.CFaultTree, model.CLiteralPairsList,
	 *      boolean, LinkedHashSet)
	 */
	@Override
	public IBoolExpression determineStructureFunction(CFaultTree owningTree,
			CLiteralPairsList litPairs, boolean allowNoOccRates, LinkedHashSet<CLiteralPair> failedModeLiterals) {

		if (gbe.isNoOccurrenceRate() && !allowNoOccRates) {
			nullReason = ITreeEvent.NullReasons.NOOCCRATE;
			return null;
		}

		/**
		 * determine literal which represents this event
		 */

		CLiteral lit;
		lit = litPairs.getLiteral(this);

		// commonIndex >= 0 means the event has a separate common-cause literal. The event then
		// fails if the single part or the common part fails (a negated event if neither fails),
		// and both pairs are recorded as failed-mode literals.
		if (lit.commonIndex >= 0) { // if component is not fully common

			CLiteralPair litPair = litPairs.getLitPair(lit.index);
			CLiteralPair com_litPair = litPairs.getLitPair(lit.commonIndex);

			failedModeLiterals.add(com_litPair);
			failedModeLiterals.add(litPair);

			if (lit.isNegated())
				return new CBoolExpression(IBoolExpression.Operators.AND, litPair.negated, com_litPair.negated);
			return new CBoolExpression(IBoolExpression.Operators.OR, litPair.normal, com_litPair.normal);
		}
		else {
			failedModeLiterals.add(litPairs.getLitPair(lit.index));
			return lit;
		}
	}

	/**
	 * @see model.faulttree.ITreeEvent#determineMinimalCutsetsSIRF()
	 */
	@Override
	public CDisjunctionSIRF determineMinimalCutsetsSIRF() {

		CTreeBasicEvent thisWoCom = new CTreeBasicEvent(this);

		CMinimalCutsetSIRF MCSIRF = new CMinimalCutsetSIRF(thisWoCom);

		CDisjunctionSIRF DS;

		// With no common cause factor, or with more than one event (n > 1), a single cutset covers
		// everything. Otherwise the single part and a "COM" copy marked COMMON become two separate
		// cutsets.
		if (gbe.getCCC() <= 0.0 || getn() > 1) {
			// always include com

			thisWoCom.part = CBasicEvent.Partiality.ALL;

			DS = new CDisjunctionSIRF(1);

			DS.addCutset(MCSIRF);
		}
		else {
			// handle single or com only

			thisWoCom.part = CBasicEvent.Partiality.SINGLE;

			DS = new CDisjunctionSIRF(2);
			DS.addCutset(MCSIRF);

			CTreeBasicEvent comEvent = new CTreeBasicEvent(this);
			comEvent.suffix = "COM";
			comEvent.part = CBasicEvent.Partiality.COMMON;

			DS.addCutset(new CMinimalCutsetSIRF(comEvent));
		}

		return DS;
	}

	/**
	 * Creates a Markov chains for all basic events. It also handles the common cause events if there are any.
	 * 
	 * @param monitor
	 *            the progress monitor to call
	 * @param owningTree
	 *            the owning fault tree
	 * @param litPairs
	 *            the list to add the literals to
	 * @return the CMarkovChains, null on error
	 */
	@Override
	public CMarkovChains determineMarkovChains(ProgressMonitor monitor,
			CFaultTree owningTree, CLiteralPairsList litPairs) {

		// check nullness

		if (gbe == CGenericBasicEvent.NULL_EVENT) {

			nullReason = ITreeEvent.NullReasons.NULL_EVENT;

			TextOutput.addTextIfNew("Warning: NULL event included.", TextOutput.TextCategories.Warning);

			return null;
		}

		if (CGateEvent.inConditionPath && !gbe.isCondition()) {
			TextOutput.addTextIfNew("Warning: Event " + gbe.getName() + " is used as condition,"
					+ " but condition flag isn't set.", TextOutput.TextCategories.Warning);
		}
		if (!CGateEvent.inConditionPath && gbe.isCondition()) {
			TextOutput.addTextIfNew("Warning: Condition " + gbe.getName() + " is used at"
					+ " non-condition position in a fault tree.", TextOutput.TextCategories.Warning);
		}

		/**
		 * get Literal Representing the basic event
		 */

		CLiteral lit = litPairs.getLiteral(this);

		if (lit == null) {
			nullReason = ITreeEvent.NullReasons.ERROR;
			return null;
		}

		CMarkovChains M = new CMarkovChains();

		boolean isTemporary;
		// The chain is marked temporary exactly when the generic event has an occurrence rate.
		isTemporary = !gbe.isNoOccurrenceRate();
		CMarkovChain singleMC = new CMarkovChain(lit, litPairs, true, isTemporary);

		// check for combination
		if (lit.commonIndex >= 0 && getn() <= 1) {

			part = CBasicEvent.Partiality.SINGLE;
		}
		else {

			part = CBasicEvent.Partiality.ALL;
		}

		M.addChain(singleMC);

		return M;
	}

	@Override
	public void pChanged() {
		// -1 marks every cache as invalid, so the getters fall back to the superclass calculation.
		ftNoComb = -1;

		hMeanNoComb = -1;

		qMeanNoComb = -1;

		super.pChanged();
	}

	@Override
	public ITreeEvent.NullReasons getNullReason() {
		return nullReason;
	}

	/**
	 * @see model.faulttree.ITreeEvent#checkToSIRF()
	 */
	@Override
	public boolean checkToSIRF() {

		if (getSL() < 0) {

			TextOutput.addText(
					"Error: In basic event " + gbe.getName() + "." + suffix + ": No safety level stated.",
					TextOutput.TextCategories.Error);
			return false;

		}

		return true;
	}

	/**
	 * Stores the given values in the original this copy was created from.
	 */
	final void setCachedValues(double qMean, double hMean, double ft) {

		// Only copies have an original. Called on an original, this does nothing.
		if (original == null)
			return;

		original.qMeanNoComb = qMean;
		original.hMeanNoComb = hMean;
		original.ftNoComb = ft;
	}

	/**
	 * @see model.faulttree.ITreeEvent#getSL()
	 */
	@Override
	public int getSL() {

		// check 2nd line syntax and get safety level requirement parameter

		String sirt = secondLine.toUpperCase();
		// Only "SAS", "SIL" or "SL" prefixes, in any letter case, carry a level. Anything else
		// returns -1.
		if (!sirt.startsWith("SAS") && !sirt.startsWith("SIL") && !sirt.startsWith("SL"))
			return -1;

		int SIL = 0;
		try {
			String helper;

			if (sirt.startsWith("SL")) {
				helper = sirt.substring(2, 3);
				// One space may follow the prefix, and exactly one digit is read. "SIL 3" gives 3,
				// "SL2" gives 2, and "SIL10" gives 1. A text too short, such as "SL", ends in the
				// caught index exception and returns -1.
				if (helper.matches(" "))
					helper = sirt.substring(3, 4);
			}
			else {
				helper = sirt.substring(3, 4);
				if (helper.matches(" "))
					helper = sirt.substring(4, 5);
			}

			SIL = Integer.parseInt(helper);

			// Levels outside 0..4 are rejected before the common-cause raise, so a COMMON part can
			// return up to 6. For example, SIL 3 with CCC 0.005 gives 5.
			if (SIL < 0 || SIL > 4)
				return -1;

			// raise the level for the common cause part

			if (this.part == CBasicEvent.Partiality.COMMON) {
				if (gbe.getCCC() <= 0.01)
					SIL += 2;
				else if (gbe.getCCC() <= 0.1)
					SIL += 1;
			}

		} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
			return -1;
		}

		return SIL;
	}

	public String getDiagnosingGateNames() {

		ArrayList<CGateEvent> gl = new ArrayList<CGateEvent>();
		// Requires a parent gate. Returns null when no gate diagnoses this event.
		parentGate.addAffectedGates(this, gl);

		if (gl.isEmpty())
			return null;

		StringBuilder builder = new StringBuilder();

		builder.append("diagnosed by:");

		for (CGateEvent g : gl) {

			builder.append("\n");

			// Gates from another model are prefixed with that model's name, one gate per line
			// after "diagnosed by:".
			if (owningModel != g.getOwningModel()) {
				builder.append(g.getOwningModel().getName());
				builder.append(" : ");
			}

			builder.append(g.getName());
		}
		return builder.toString();
	}

	@Override
	public double getFT_all_noComb() {

		// A cached value is used only if it is non-negative.
		if (ftNoComb >= 0)
			return ftNoComb;
		else
			return super.getFT_all_noComb();
	}

	@Override
	public double geth_mean_all_noComb() {
		if (hMeanNoComb >= 0)
			return hMeanNoComb;
		else
			return super.geth_mean_all_noComb();
	}

	@Override
	public double getQ_mean_all_noComb() {
		if (qMeanNoComb >= 0)
			return qMeanNoComb;
		else
			return super.getQ_mean_all_noComb();
	}

	@Override
	public double getQ_max_all_noComb() {
		if (qMeanNoComb >= 0)
			return qMeanNoComb;
		else
			return super.getQ_max_all_noComb();
	}

	/**
	 * Undo that restores the second line of a basic event.
	 */
	static class QualitativeTextChangeUndo implements IUndo {
		private CTreeBasicEvent event;

		private String savedSecondLine;

		QualitativeTextChangeUndo(CTreeBasicEvent event) {
			this.event = event;
			savedSecondLine = event.secondLine;
		}

		@Override
		public void undo() {
			event.secondLine = savedSecondLine;
			event.setChanged();
			if (event.owningModel instanceof CFaultTree
					&& ((CFaultTree) event.owningModel).evaluationType == CFaultTree.FTEvaluationTypes.QUALITATIVE)
				event.owningModel.resetP();
		}
	}
}
