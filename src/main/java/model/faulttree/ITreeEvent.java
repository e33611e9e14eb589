package model.faulttree;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import model.CEvent;
import model.CEvent.ConstructionStates;
import model.CGenericBasicEvent;
import model.CLiteralPair;
import model.CLiteralPairsList;
import model.CMarkovChains;
import model.CModel;
import model.IVisParams;
import model.faulttree.robdd.IBoolExpression;

import org.jdom2.Element;

import presenter.ProgressMonitor;

/**
 * The Interface ITreeEvent.
 */
public interface ITreeEvent {

	/**
	 * Duplicates the branch of this event without adding it as parent of the copies
	 * 
	 * @return a copy of this tree event
	 */
	public ITreeEvent duplicateBranch();

	/**
	 * Checks if is locally referred event.
	 * 
	 * @param event
	 *            the event
	 * @return true, if is locally referred event
	 */
	public boolean isLocallyReferredEvent(ITreeEvent event);

	/**
	 * Gets all generic events used in the local tree branch.
	 * 
	 * @param v
	 *            the set to fill
	 */
	public void getLocallyUsedGenericBasicEvents(Set<CGenericBasicEvent> v);

	/**
	 * Reports whether this branch refers to the given model through a linked generic basic event.
	 * For a basic event, the check is the identity of the linked system model.
	 */
	public boolean hasLinkTo(CModel sM);

	/**
	 * Gets the local tree events.
	 * 
	 * @param v
	 *            the list to fill
	 */
	public void getLocalTreeEvents(ArrayList<CTreeBasicEvent> v);

	/**
	 * Updates the generic basic event references.
	 * 
	 * @return the string
	 */
	public String updateGBEreferences();

	/**
	 * Checks if is GBE used.
	 * 
	 * @param gbe
	 *            the gbe
	 * @return true, if is GBE used
	 */
	public boolean isGBEused(CGenericBasicEvent gbe);

	/**
	 * Determine final tree.
	 * 
	 * @param owningTree
	 *            the owning tree
	 * @param allSuffix
	 *            the all suffix
	 * @param finalTreeUsage
	 *            the purpose of the final tree
	 * @return the final tree event, null on error
	 */
	public ITreeEvent determineFinalBranch(CFaultTree owningTree, String allSuffix,
			ITreeEvent.FinalTreeUsage finalTreeUsage);

	/**
	 * @param owningTree
	 *            the owning tree
	 * @param litPairs
	 *            the List of literal pairs describing the basic events (normal and complementary).
	 * @param allowNoOCR
	 *            the allow no ocr
	 * @param failedModeLiterals
	 *            the failed mode literals
	 * @return structure function of this branch
	 */
	public IBoolExpression determineStructureFunction(CFaultTree owningTree, CLiteralPairsList litPairs, boolean allowNoOCR,
			LinkedHashSet<CLiteralPair> failedModeLiterals);

	/**
	 * Determine minimal cutsets SIRF.
	 * 
	 * @return the c disjunction SIRF
	 */
	public CDisjunctionSIRF determineMinimalCutsetsSIRF();

	/**
	 * Determine markov chains.
	 * 
	 * @param monitor
	 *            the monitor
	 * @param owningTree
	 *            the owning tree
	 * @param litPairs
	 *            the lit pairs
	 * @return the c markov chains
	 */
	public CMarkovChains determineMarkovChains(ProgressMonitor monitor, CFaultTree owningTree, CLiteralPairsList litPairs);

	/**
	 * Gets the reason why null was returned.
	 * 
	 * @return the null reason
	 */
	public ITreeEvent.NullReasons getNullReason();

	/**
	 * check if event is suitable for SIRF
	 * 
	 * @return Return false on any error, true on success.
	 */
	public boolean checkToSIRF();

	/**
	 * Sets the parent gate.
	 * 
	 * @param parentGate
	 *            the parent gate
	 * @return true, if successful
	 */
	public boolean setParentGate(CGateEvent parentGate);

	/**
	 * Gets the parent gate.
	 * 
	 * @return the parent gate
	 */
	public CGateEvent getParentGate();

	/**
	 * Gets the second line string
	 * 
	 * @return the second line string
	 */
	public String getQualitativeText();

	/**
	 * Gets the safety integrity level.
	 * 
	 * @return the SL
	 */
	public int getSL();

	/* Methods for the view **********************/

	public String getName();

	/**
	 * linebreak is inserted wherever the description needs a new line.
	 */
	public String getDescription(String linebreak);

	/* Methods from CEvent *************************/

	/**
	 * @return xml element
	 */
	public Element toElement();

	/* Methods from CModelComponent *************/

	abstract public boolean setOwningModel(CModel owningModel);

	/**
	 * For a basic event this can be null until a parent gate or owning model is set. Callers such
	 * as setQualitativeText check for that.
	 */
	abstract public CModel getOwningModel();

	/* Methods from IDrawableComponent ************/

	public IVisParams getVisParams();
	/**
	 * toElement writes the visual parameters only when they are not null.
	 */
	public void setVisParams(IVisParams vP);

	/* Methods from IErrorState **********/

	abstract public CEvent.ConstructionStates getStatus();

	/**
	 * Purpose for which a final tree is determined.
	 */
	public enum FinalTreeUsage {

		/**
		 * Only MonteCarlo triggers the standby and replacement warnings in
		 * CTreeBasicEvent.determineFinalBranch.
		 */
		PIs,
		MonteCarlo,
		MarkovConversion;
	}

	/**
	 * Reason why determineFinalBranch or determineStructureFunction returned null.
	 */
	public enum NullReasons {
		UNKNOWN,
		ERROR,
		/** The branch can never occur. */
		NULL_EVENT,
		/** The branch has no occurrence rate. */
		NOOCCRATE,
		NEGATED
	}
}
