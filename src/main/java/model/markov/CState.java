package model.markov;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import model.CBasicEvent;
import model.CBasicEvent.Partiality;
import model.CEvent;
import model.CEvent.ConstructionStates;
import model.CGenericBasicEvent;
import model.CGenericBasicEvent.BackwardTypes;
import model.CGenericBasicEvent.ForwardTypes;
import model.GBEmodels;
import model.CIntlDescriptions;
import model.CLiteralPairsList;
import model.CMarkovChain;
import model.CMarkovChains;
import model.CProject;
import model.CSystemModel;
import model.Conversions;
import model.EditReturn;
import model.EditReturn.Editcodes;
import model.IVisParamsLoader;
import model.LoaderInfoString;

import org.jdom2.Element;
import org.jdom2.Namespace;

import view.TextOutput;
import view.TextOutput.TextCategories;
import model.IUndo;

/** 
* States are the places in the diagram where edges start and end.
*/
public final class CState extends CEvent {
	/** unique name in diagram, used as a key */
	String name = ""; //$NON-NLS-1$

	/** map language -> description */
	private CIntlDescriptions descriptions = new CIntlDescriptions();
	/** entry probability */
	double p0 = 0.0;
	/** flag indicating if contributing to unavailability */
	boolean contribUnavail = false; 
	/** flag indicating if contributing to occurrence rate */
	boolean contribOccRate = false;

	/** list of edges entering this state */
	private final ArrayList inEdges = new ArrayList();
	/** list of edges leaving this state */
	private final ArrayList outEdges = new ArrayList();

	/** state probability, result of last calculation */
	double pSteady = 0.0;
	/** type of state. Computed from graph structure. */
	CState.StateTypes stateType = CState.StateTypes.Undefined;

	/** list of predecessor states */
	ArrayList predecessors;
	/** list of successor states */
	ArrayList successors;
	int depth; 

	/**
	 * Copies only the data fields; edge lists start empty and stateType stays Undefined, so the
	 * copy is unconnected until edges are attached.
	 */
	protected CState(CState o)
	{
		super(o);
		if (status != CEvent.ConstructionStates.OK)
		{
			return;
		}
		// The copy gets a new name derived from the original, so both can live in the same
		// diagram.
		name = ((CMarkovModel) owningModel).createUniqueName(o.name);
		descriptions = new CIntlDescriptions(o.descriptions);
		p0 = o.p0;
		pSteady = o.pSteady;
		contribUnavail = o.contribUnavail;
		contribOccRate = o.contribOccRate;
	}

	/** 
	* Constructor for a new state with a generated unique name.
	* @param owningModel owning model of this state
	*/
	public CState(CSystemModel owningModel)
	{
		super(owningModel);
		if (status != CEvent.ConstructionStates.OK)
		{
			return;
		}
		name = ((CMarkovModel) this.owningModel).createUniqueName("S"); //$NON-NLS-1$
	}

	/** constructor to be used for loading a state from XML diagram.
	* @param owningModel owning model of this state
	* @param e JDOM element to load from
	* @param visParamsLoader loader for loading visible parameters
	*/
	public CState(CSystemModel owningModel, Element e, IVisParamsLoader visParamsLoader)
	{
		super(owningModel);
		if (status != CEvent.ConstructionStates.OK)
		{
			return;
		}
		// Status stays NOK on every early return below and becomes OK only once the required parts
		// are read.
		status = CEvent.ConstructionStates.NOK;

		// V7 stores the data as attributes. Any other namespace uses an "id" attribute plus "data"
		// child elements.
		if (e.getNamespace().equals(CMarkovModel.MMNS_V7)) {
			String s;
			Element visParamsElem;

			// Without a name the state cannot be keyed, so loading stops here. In this branch the
			// name is taken as is, without a uniqueness check.
			if ((s = e.getAttributeValue("name")) != null) { //$NON-NLS-1$
				this.name = s;
			} else {
				LoaderInfoString.addText("State must have a name. Cannot load state."); //$NON-NLS-1$
				return;
			}
			// Absent attributes fall back to the values passed here: false, false and 0.0.
			this.contribUnavail = Conversions.s2b(e.getAttributeValue("contribUnavail"), false); //$NON-NLS-1$
			this.contribOccRate = Conversions.s2b(e.getAttributeValue("contribOccRate"), false); //$NON-NLS-1$
			this.p0 = Conversions.s2d(e.getAttributeValue("p0"), 0.0); //$NON-NLS-1$
			visParamsElem = e.getChild("intlDescriptions", CProject.COMMONNS); //$NON-NLS-1$
			if (visParamsElem != null) {
				this.descriptions = new CIntlDescriptions(visParamsElem);
			}
			visParamsElem = e.getChild("stateVisParams", CMarkovModel.MMNS_V7); //$NON-NLS-1$
			if (visParamsElem != null) {
				this.visParams = visParamsLoader.loadVisParams(visParamsElem);
			}
			this.status = CEvent.ConstructionStates.OK;
			return;
		}

		/* --------------- namespaces other than MMNS_V7 ----------------- */

		Namespace ns;
		List dataElements;

		ns = e.getNamespace();

		// In the non-V7 format a duplicate id is renamed and reported, not rejected.
		this.name = e.getAttributeValue("id"); //$NON-NLS-1$
		if (!((CMarkovModel) this.owningModel).isNameUnique(this.name)) {
			String name_cand;
			name_cand = ((CMarkovModel) this.owningModel).createUniqueName(this.name);
			LoaderInfoString.addText("In diagram " + this.owningModel.getName() + ", state " + this.name + ": State name already exists. Changed to " + name_cand + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			this.name = name_cand;
		}

		Element target;
		// Multilingual descriptions take precedence; the single "desc" text is read only when they
		// are absent.
		if ((target = e.getChild("intlDescriptions", CProject.COMMONNS)) != null) { //$NON-NLS-1$
			descriptions = new CIntlDescriptions(target);
		} else {
			// old description
			if ((target = e.getChild("desc", ns)) != null) { //$NON-NLS-1$
				this.descriptions.setFirstDescription(target.getText());
			}
		}
		
		// In this format the visual parameters are read from the state element itself.
		this.visParams = visParamsLoader.loadVisParams(e);		

		dataElements = e.getChildren("data", ns); //$NON-NLS-1$
		// A state without data elements stays NOK.
		if (dataElements.isEmpty()) {
			LoaderInfoString.addText("Error: In diagram " + this.owningModel.getName() + //$NON-NLS-1$
				", state " + this.name + ": State has no data."); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		Iterator iter = dataElements.iterator();
		while (iter.hasNext()) {
			String key;
			Element data;

			data = (Element) iter.next();
			if ((key = data.getAttributeValue("key")) != null) { //$NON-NLS-1$
				// Keys are matched case-insensitively. Elements without a key, or with an unknown
				// key, are ignored.
				key = key.toUpperCase();
				if (key.equals("P0")) { //$NON-NLS-1$
					// Malformed text makes parseDouble throw NumberFormatException out of the
					// constructor.
					this.p0 = Double.parseDouble(data.getText());
				} else if (key.equals("UNAVAIL")) { //$NON-NLS-1$
					// Any text other than "true" (ignoring case) gives false.
					contribUnavail = Boolean.parseBoolean(data.getText());
				} else if (key.equals("OCCRATE")) { //$NON-NLS-1$
					contribOccRate = Boolean.parseBoolean(data.getText());
					// Occurrence rate implies unavailability. A later UNAVAIL entry can still
					// overwrite the flag, so the order of data elements matters.
					if (contribOccRate) {
						contribUnavail = true;
					}
				}
			}
		}
		this.status = CEvent.ConstructionStates.OK;
	}

	/**
	 * Always writes the V7 form, whatever format the state was loaded from. It clears the changed
	 * flag, so callers must really persist the element.
	 */
	final Element toElement()
	{
		Element res;

		res = new Element("state", CMarkovModel.MMNS_V7); //$NON-NLS-1$
		res.setAttribute("name", name); //$NON-NLS-1$
		res.setAttribute("contribUnavail", Boolean.toString(contribUnavail)); //$NON-NLS-1$
		res.setAttribute("contribOccRate", Boolean.toString(contribOccRate)); //$NON-NLS-1$
		res.setAttribute("p0", Double.toString(p0)); //$NON-NLS-1$
		res.addContent(descriptions.marshalToXml());
		if (visParams != null) {
			res.addContent(visParams.toElement());
		}
		resetChanged();
		return res;
	}

	/** Returns a copy of this state.
	*/
	public final CState duplicate()
	{
		return new CState(this);
	}

	/**
	* Changes the name of a state. No changes are made in the outEdges
	* of the diagram.
	* 
	* @param m the name to be set
	* @return object for getStatus- and UNDO-information
	*/
	public final EditReturn setName(String m) {
		// m must not be null. The same name gives NOT_CHANGED, and a name used by another state
		// gives OP_NOT_POSS; neither creates an undo.
		if (m.equals(name)) {
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED,	"", null);
		}
		else if (!((CMarkovModel) owningModel).isNameUnique(m)) {
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS,
					"Name already exists. Please enter another name.", null); //$NON-NLS-1$
		} else {
			// The undo object is built while the old name is still set.
			CState.NameChangeUndo undo;
			undo = new CState.NameChangeUndo(this);
			name = m;
			setChanged();
			return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
		}
	}

	/**
	 * Changes the name, no checks.
	 * @param name new name.
	 */
	public final void setNameForced(String name)
	{
		// Bypasses the uniqueness check, the changed flag and undo.
		this.name = name;
	}
	
	/** Returns the state name, to identify the state in the diagram.
	* @return name of the state
	*/
	public final String getName()
	{
		return name;
	}

	/** 
	* Adds or overwrites a state description in a known language.
	*/
	public final boolean setDescription(String lang, String desc)
	{
		// The changed flag is set only when the description store reports a change.
		if (descriptions.setDescription(lang, desc))
		{
			setChanged();
			return true;
		}
		return false;
	}
	
	/**
	 * Gets description for specified language.
	 * @param lang language shortcut
	 * @return description in language
	 */
	public final String getDescription(String lang)
	{
		return descriptions.getDescription(lang);
	}	

	/** Returns the probability of this state being the start state.
	* @return start probability
	*/
	public final double getP0()
	{
		return p0;
	}

	/**
	* Sets the probability of this state being the start state.
	* @param p0 start probability to be set
	* @return status object giving status of edit
	*/
	public final EditReturn setP0(double p0) {
		// Exact double comparison; setting the current value returns NOT_CHANGED without undo.
		if (this.p0 == p0) 
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
		CState.P0ChangeUndo undo;
		undo = new CState.P0ChangeUndo(this);
		this.p0 = p0;
		this.setChanged();
		// Any change to p0 invalidates the computed probabilities of the whole model.
		this.resetProbabilities();
		return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
	}

	/**
	* Returns if this state contributes to the unavailability. 
	* @return true, if this state contributes to the unavailability.
	*/
	public final boolean isContribUnavailability()
	{
		return contribUnavail;
	}
	
	/**
	* Sets the status of the state concerning the contribution
	* to the unavailability.
	* @param c flag if state contributes
	* @return status object giving status of edit
	*/
	public final EditReturn setContribUnavailability(boolean c)
	{
		if (contribUnavail == c)
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
		CState.ContribChangeUndo undo;
		// The snapshot holds both flags, because clearing unavailability below also clears the
		// occurrence rate.
		undo = new CState.ContribChangeUndo(this);
		contribUnavail = c; 
		// occurrence rate needs to imply unavailability, too.
		if (!contribUnavail)
			contribOccRate = false;
		setChanged();
		resetProbabilities();
		return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
	}

	/**
	* Returns if this state contributes to the occurrence rate. 
	* @return true, if this state contributes to the occurrence rate.
	*/
	public final boolean isContribOccurrenceRate()
	{
		return contribOccRate;
	}
	
	/**
	* Sets the status of the state concerning the contribution
	* to the occurrence rate.
	* @param c flag if state contributes
	* @return status object giving status of edit
	*/
	public final EditReturn setContribOccurrenceRate(boolean c)
	{
		if (contribOccRate == c)
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
		CState.ContribChangeUndo undo;
		undo = new CState.ContribChangeUndo(this);
		contribOccRate = c; 
		//occurrence rate needs to imply unavailability, too.
		if (contribOccRate)
			contribUnavail = true;
		setChanged();
		resetProbabilities();
		return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
	}

	/**
	 * Returns state probability.
	 * @return probability or -1.0 if not calculated
	 */
	public final double getPsteady() 
	{
		// -1.0 means no valid result: either values are stale or a final model exists.
		if (!(owningModel.isValuesValid())) { 
			return -1.0;
		}
		if (((CMarkovModel) owningModel).getFinalModel() != null) {
			return -1.0;
		}
		return pSteady;
	}	

	/** Returns in edges (incoming edges) of state.
	 * @return List of in edges
	 */
	final ArrayList getInEdges()
	{
		// Returns a copy, so callers may iterate while edges are added or removed.
		return new ArrayList(inEdges);
	}
	
	/** Returns out edges (outgoing edges) of state.
	 * @return List of out edges
	 */
	final ArrayList getOutEdges()
	{
		return new ArrayList(outEdges);
	}
	
	/**
	 * Collects all successor real states in a given vector.
	 * 
	 * @param states All found states are added to this vector.
	 */
	final void collectRealStates(ArrayList states)
	{
		CEdge edge;
		CState endState;

		// A state with any instantaneous out edge is passed through: its targets are collected
		// instead of itself. There is no visited set, so this relies on instantaneous edges
		// forming no cycle.
		if (hasInstantaneousOutEdge()) {
			Iterator iter = outEdges.iterator();
			while (iter.hasNext()) {
				edge = (CEdge) iter.next();
				endState = edge.target;
				endState.collectRealStates(states);
			}
		} else {
			// there is NO instantaneous outEdge
			if (!states.contains(this)) {
				states.add(this);
			}
		}
	}

	/**
	 * Adds an in edge if not yet present.
	 * 
	 * @param inEdge Edge to add.
	 */
	final void addInEdge(CEdge inEdge)
	{
		// A duplicate edge is ignored.
		if (!inEdges.contains(inEdge)) {
			inEdges.add(inEdge);
		}
	}

	/** Removes an in edge.
	 * 
	 * @param inEdge Edge to remove.
	 */
	final void removeInEdge(CEdge inEdge)
	{
		inEdges.remove(inEdge);
	}

	/** Adds an out edge if not yet present and resets the state type.
	 * 
	 * @param outEdge Edge to add.
	 */
	final void addOutEdge(CEdge outEdge)
	{
		if (!outEdges.contains(outEdge)) {
			outEdges.add(outEdge);
		}
		// The state type depends on out edges, so it must be recomputed.
		stateType = CState.StateTypes.Undefined;
	}

	/** Removes an out edge.
	 * 
	 * @param outEdge Edge to remove.
	 */
	final void removeOutEdge(CEdge outEdge)
	{
		outEdges.remove(outEdge);
		stateType = CState.StateTypes.Undefined;
	}

	/** Resets the calculated probability and the state type. */
	final void resetProbabilities()
	{
		// Also clears the model-wide results, not only this state.
		pSteady = 0.0;
		owningModel.resetP();
		stateType = CState.StateTypes.Undefined;
	}

	/** Reloads the in and out edges from the owning model. */
	final void reloadEdges()
	{
		inEdges.clear();
		inEdges.addAll(((CMarkovModel) owningModel).getEdgesTo(this));
		outEdges.clear();
		outEdges.addAll(((CMarkovModel) owningModel).getEdgesFrom(this));
	}

	/**
	 * Returns the edges connecting this state with any preceding real state.
	 * If the preceding state is real, return these and continue. If it is virtual, 
	 * concatenate the result received from it by the result of its subsequent call to virtual predecessors,
	 * recursively.
	 * 
	 * @param pathLength initial capacity of a new path list
	 * @return list of edge lists
	 */
	final ArrayList enumeratePaths(int pathLength)
	{
		// A Real source ends a path; any other source is expanded recursively. Relies on stateType
		// already being set by determineStateType. Each path lists edges from the real state
		// onward: for R -a-> V -b-> this, it is [a, b]. pathLength only sizes the list and grows
		// by one per virtual level.
		CEdge inEdge;
		CState inState;
		ArrayList result = new ArrayList();

		for (Iterator i = inEdges.iterator(); i.hasNext();) {
			inEdge = (CEdge) i.next();
			inState = inEdge.getSource();
			if (inState.stateType == CState.StateTypes.Real) {
				ArrayList path;
				path = new ArrayList(pathLength);
				path.add(inEdge);
				result.add(path);
			} else {
				ArrayList predList; // virtual predecessor list
				predList = inState.enumeratePaths(pathLength + 1);
				// move all elements of pred to all real list
				for (Iterator ii = predList.iterator(); ii.hasNext();) {
					ArrayList al = (ArrayList) ii.next();
					al.add(inEdge);
					result.add(al);
				}
			}
		}
		return result;
	}

	/**
	 * Classifies the state and stores the result in stateType. Every rule violation is reported as
	 * an error and yields Inconsistent, stopping at the first one found.
	 */
	final CState.StateTypes determineStateType()
	{
		CEdge outEdge;

		if (hasInstantaneousOutEdge()) {
			stateType = CState.StateTypes.Virtual;
		} else {
			stateType = CState.StateTypes.Real;
		}
		if (stateType == CState.StateTypes.Virtual) {
			double prob = 0.0;
			// Safe because Virtual implies at least one out edge.
			outEdge = (CEdge) outEdges.get(0);
			// The first edge picks the rule set. IMMEDIATE requires all edges to be IMMEDIATE and
			// instantaneous. Otherwise all edges must refer to the very same GBE object.
			if (outEdge.getGenericBasicEvent().getModel() == GBEmodels.IMMEDIATE) {
				// outEdges must all be instantaneous outEdges

				for (Iterator i = outEdges.iterator(); i.hasNext();) {
					outEdge = (CEdge) i.next();
					if (outEdge.getGenericBasicEvent().getModel() != GBEmodels.IMMEDIATE) {
						TextOutput.addText("Error: State '" + name + //$NON-NLS-1$
								"' is not consistent: There are different types of instantaneous edges leaving it.", //$NON-NLS-1$
								TextOutput.TextCategories.Error);
						stateType = CState.StateTypes.Inconsistent;
						return stateType;
					}
					if (outEdge.computeForwardType() != CGenericBasicEvent.ForwardTypes.instantaneous) {
						TextOutput.addText("Error: State '" + name + //$NON-NLS-1$
							"' is not consistent: There are instantaneous and other edges starting.", //$NON-NLS-1$
							TextOutput.TextCategories.Error);
						stateType = CState.StateTypes.Inconsistent;
						return stateType;
					}
					// Partial probabilities are summed over all out edges.
					prob += outEdge.getPpart();
					if (outEdge.hasRestoration()) { 
						TextOutput.addText("Error: State '" + name + //$NON-NLS-1$
								"' is not consistent: No restorations may enter a virtual state.", //$NON-NLS-1$
								TextOutput.TextCategories.Error);
						stateType = CState.StateTypes.Inconsistent;
						return stateType;
					}
				}
				// A sum above 1.0 beyond this margin fails, e.g. 0.7 + 0.4 = 1.1. A sum below 1.0
				// is accepted.
				if (prob - 1.0 > outEdges.size() * Math.ulp(1.0)) {
					TextOutput.addText("Error: State '" + //$NON-NLS-1$
						name + "' is not consistent: The sum of the instantaneous probabilities is greater than 1.0", //$NON-NLS-1$
						TextOutput.TextCategories.Error);
					stateType = CState.StateTypes.Inconsistent;
					return stateType;
				}
			} else {
				CGenericBasicEvent genBasEv;

				genBasEv = outEdge.getGenericBasicEvent();
				Iterator iter;
				CBasicEvent.Partiality partiality;
				boolean single, common, all, negate, error;
				single = common = all = negate = error = false;
				iter = outEdges.iterator();
				while (iter.hasNext()) {
					outEdge = (CEdge) iter.next();
					if (outEdge.getGenericBasicEvent() != genBasEv) {
						TextOutput.addText("Error: State '" + name + //$NON-NLS-1$
								"' is not consistent: Either all instantaneous edges must refer to GBE's of model 'immediate' or all must refer to the same GBE.", //$NON-NLS-1$
								TextOutput.TextCategories.Error);
						stateType = CState.StateTypes.Inconsistent;
						return stateType;
					}
					partiality = outEdge.getPartiality();
					// At most one negated edge is allowed, and it must use ALL partiality.
					if (outEdge.isNegated()) {
						if (partiality != CBasicEvent.Partiality.ALL) {
							TextOutput.addText("Error: State '" + name + //$NON-NLS-1$
									"' is not consistent: Partiality for"	+ //$NON-NLS-1$
									" negated probabilities must be" + //$NON-NLS-1$
									" 'complete'.", TextOutput.TextCategories.Error); //$NON-NLS-1$
							stateType = CState.StateTypes.Inconsistent;
							return stateType;
						}
						if (negate) {
							error = true;
						} else {
							negate = true;
						}
					}
					else {
						// Each partiality may appear at most once among non-negated edges.
						switch(partiality) {
							case SINGLE:
								if (single) {
									error = true;
								} else {
									single = true;
								}
								break;
							case COMMON:
								if (common) {
									error = true;
								} else {
									common = true;
								}
								break;
							case ALL:
								if (all) {
									error = true;
								} else {
									all = true;
								}
							break;
						}
					}
					if (error) {
						TextOutput.addText("Error: State '" + name + //$NON-NLS-1$
								"' is not consistent: Several instantaneous edges referring to same GBE and same partiality leaving.", //$NON-NLS-1$
								TextOutput.TextCategories.Error);
						stateType = CState.StateTypes.Inconsistent;
						return stateType;
					}
					if (outEdge.hasRestoration()) {
						TextOutput.addText("Error: State '" + name + //$NON-NLS-1$
								"' is not consistent: No restorations may enter a virtual state.", //$NON-NLS-1$
								TextOutput.TextCategories.Error);
						stateType = CState.StateTypes.Inconsistent;
						return stateType;
					}
				}
				// ALL cannot be combined with SINGLE or COMMON; SINGLE together with COMMON is
				// allowed.
				if ((single && all) || (common && all))	{
					TextOutput.addText("Error: State '" + name + //$NON-NLS-1$
							"' is not consistent: Partialities of instantaneous edges don't match.", //$NON-NLS-1$
							TextOutput.TextCategories.Error);
					stateType = CState.StateTypes.Inconsistent;
					return stateType;
				}
			}
			// Restorations are forbidden on incoming edges of a virtual state as well.
			Iterator iter = inEdges.iterator();
			while (iter.hasNext()) {
				CEdge temp =  (CEdge) iter.next();
				if (temp.hasRestoration()) {
					TextOutput.addText("Error: State '" + name + //$NON-NLS-1$
							"' is not consistent: A virtual state must not have restorations.", //$NON-NLS-1$
							TextOutput.TextCategories.Error); 
					stateType = CState.StateTypes.Inconsistent;
					return stateType;
				}
			}
		} else {
			/* no instantaneous outgoing edge: check the partialities of
			 edges referring to the same GBE and the cyclic edges.
			 */
			int i, ii;
			// verify single, common, all of out edges referring to the same GBE
			for (i = 0; i < outEdges.size(); i++)
			{
				outEdge = (CEdge) outEdges.get(i);
				if (outEdge.computeForwardType() != CGenericBasicEvent.ForwardTypes.none)
				{
					for (ii = i+1; ii < outEdges.size(); ii++)
					{
						CEdge compareEdge = (CEdge) outEdges.get(ii);
						if (compareEdge.computeForwardType() == CGenericBasicEvent.ForwardTypes.none)
						{
							continue;
						}
						if (compareEdge.getGenericBasicEvent() == outEdge.getGenericBasicEvent())
						{
							// Partiality must match
							if (
									(outEdge.isUseCommon() && !compareEdge.isUseSingle()) ||
									(outEdge.isUseSingle() && compareEdge.isUseAll()) ||
									(outEdge.isUseAll() && !compareEdge.isUseAll()) 
								)
							{
								TextOutput.addText(
										"Error in state " + //$NON-NLS-1$
										name +
										": Partiality of edges " + //$NON-NLS-1$
										outEdge.getName() +
										" is inconsistent.", //$NON-NLS-1$
										TextOutput.TextCategories.Error);
								stateType = CState.StateTypes.Inconsistent;
								return stateType;
							}
						}
					}
				}
			}
			boolean cyclicExtended = false;
			// At most one cyclic forward out edge is allowed.
			for (i = 0; i < outEdges.size(); i++)
			{
				outEdge = (CEdge) outEdges.get(i);
				if (outEdge.computeForwardType() == CGenericBasicEvent.ForwardTypes.cyclic)
				{
					if (cyclicExtended)
					{
						TextOutput.addText(
								"Error: State " + name +  //$NON-NLS-1$
								" has multiple cyclic outputs.", //$NON-NLS-1$
								TextOutput.TextCategories.Error);
						stateType = CState.StateTypes.Inconsistent;
						return stateType;
					}
					cyclicExtended = true;
				}
			}

			// inEdges:
			cyclicExtended = false;
			// Holds the first cyclic in edge until a second one shows up. For cyclic in edges A,
			// B, C: A is remembered, at B both A and B are converted, and at C only C is
			// converted.
			CEdge last = null;
			for (Iterator it = inEdges.iterator(); it.hasNext();)
			{
				CEdge inEdge = (CEdge) it.next();
				// Every in edge gets computeContinuous(false) before its backward type is read.
				inEdge.computeContinuous(false);
				if (inEdge.computeBackwardType() == CGenericBasicEvent.BackwardTypes.cyclic)
				{
					if (cyclicExtended)
					{
						if (last != null)
						{
							// so last Edge was not yet processed.
							boolean success  = last.computeContinuous(true); 
							if (success)
							{								
								// addTextIfNew avoids repeating the same message on each
								// recomputation.
								TextOutput.addTextIfNew("Warning: State " + name + //$NON-NLS-1$
										" has multiple cyclic outputs. Converted return part of " + last.getName() +  //$NON-NLS-1$
										" to continuous.", //$NON-NLS-1$
										TextOutput.TextCategories.Warning);
								// Cleared so the first edge is converted only once.
								last = null;
							} else {
								
								TextOutput.addTextIfNew("Error: State " + name + //$NON-NLS-1$
										" has multiple cyclic outputs, but return part of " + last.getName() + //$NON-NLS-1$ 
										" cannot be converted to continuous." //$NON-NLS-1$
										, TextOutput.TextCategories.Error);						
								stateType = CState.StateTypes.Inconsistent;
								return stateType;
							}
						}
						boolean success = inEdge.computeContinuous(true); 
						if (success)
						{
							TextOutput.addTextIfNew("Warning: State " + name + //$NON-NLS-1$
									" has multiple cyclic outputs. Converted return part of " + inEdge.getName() + //$NON-NLS-1$
									" to continuous.", TextOutput.TextCategories.Warning); //$NON-NLS-1$
						} else {
							TextOutput.addTextIfNew("Error: State " + name + //$NON-NLS-1$
									" has multiple cyclic outputs, but return part of " + inEdge.getName() + //$NON-NLS-1$
									" cannot be converted to continuous."  //$NON-NLS-1$
									, TextOutput.TextCategories.Error);						
							stateType = CState.StateTypes.Inconsistent;
							return stateType;
						}
					} else
					{		
						cyclicExtended = true;
						last = inEdge;
					}
				}
			} // InEdges...
		} // none Virtual	
		return stateType;		
	} // determineStateType()


	/**
	 * Returns true if this state has an edge with a model that leads to 
	 * an instantaneous transition.
	 * 
	 */
	public final boolean hasInstantaneousOutEdge()
	{
		// No out edges gives false, which makes the state Real.
		Iterator iter;
		iter = outEdges.iterator();
		while (iter.hasNext()) {
			if (((CEdge) iter.next()).isInstantaneous()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds list of lists containing linked lists of IMarkovs for
	 * Markov unavailability models.
	 * 
	 * @param markovList List of Markov elements.
	 * @return Tree of nested lists as described above, or null if an
	 * out edge uses common partiality.
	 */
	final CMarkovChains buildMarkovChains(CLiteralPairsList markovList)
	{
		// Any edge with COMMON partiality anywhere downstream turns the whole result into null,
		// which callers must handle.
		CMarkovChains chains
			= new CMarkovChains();

		Iterator iter = outEdges.iterator();
		while (iter.hasNext()) {
			CEdge edge = (CEdge) iter.next();			
			if (edge.isUseCommon()) {
				return null;
			}
			// Edges marked noForward add no chain.
			if (edge.noForward)
			{
				continue;
			}
			CState target = edge.target;
				
			boolean last = false;
			// A target without out edges ends the chain and supplies its contribution flags. For
			// this -a-> X -b-> Y, the result is chain [a, b] with Y's flags. Recursion assumes no
			// cycle.
			if (target.outEdges.isEmpty()) { last = true;	}
			if (last) {
				CMarkovChain c = new CMarkovChain(
					markovList.getLiteral(edge), markovList,
					target.contribUnavail, target.contribOccRate);
				chains.addChain(c);
			} else {
				CMarkovChains list
					= target.buildMarkovChains(markovList);
				if (list == null) {
					return null;
				}
				// copy childchains with edge added to begin
				for (Iterator i = list.iterator(); i.hasNext();) {
					CMarkovChain sublist = (CMarkovChain) i.next();
					CMarkovChain c = new CMarkovChain(
							sublist.size() + 1,
							markovList,
							sublist.isContribUnavailability(),
							sublist.isContribOccurrenceRate()
							);
					c.addMarkov(markovList.getLiteral(edge));
					c.appendChain(sublist);
					chains.addChain(c);
				}
			}
		}
		return chains;
	}

	/**
	* Recursive, verifies that starting from initial starting set and going along
	* edges there is no cycle, that is the same state is not reached twice.
	* @param starts states visited so far
	* @return true when a cycle was found
	*/
	final boolean hasCycleFrom(HashSet starts)
	{
		// starts holds the states on the current path; an empty set begins the search here. hits
		// is a fresh copy, so sibling branches do not see each other's states. Only a return to a
		// path state counts, so two paths meeting at one state is not a cycle.
		HashSet hits;

		// reflexive clone, begin with starting point
		// set of visited states each step
		hits = new HashSet(starts);
		hits.add(this);
		for (Iterator it = outEdges.iterator(); it.hasNext();) { 
			CEdge edge = (CEdge) it.next();
			CState targetState = edge.getTarget();
			// A self-loop is caught one level down, where this is in starts.
			if (starts.contains(targetState)) {
					return true; 
			}
			if (targetState.hasCycleFrom(hits)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Types of states, determined from the graph structure by determineStateType.
	 */
	static enum StateTypes {
		/** not yet determined */
		Undefined,
		/** a state the process stays in for some time */
		Real,
		/** a state left at once through instantaneous edges */
		Virtual,
		/** a state whose edges break the rules */
		Inconsistent
	}

	/**
	 * Saves the name of the state.
	 */
	static class NameChangeUndo implements IUndo {
	    private String savedName;

	    private CState state;

	    NameChangeUndo(CState state) {
	        this.state = state;
	        savedName = state.name;
	    }

	    @Override
	    public void undo() {
	        state.name = savedName;
	        state.setChanged();
	    }
	}

	/**
	 * Saves the entry probability of the state.
	 */
	static class P0ChangeUndo implements IUndo {
	    private double savedP0;

	    private CState state;

	    P0ChangeUndo(CState state) {
	        this.state = state;
	        savedP0 = state.p0;
	    }

	    @Override
	    public void undo() {
	        state.p0 = savedP0;
	        state.setChanged();
	        state.resetProbabilities();
	    }
	}

	/**
	 * Captures both flags, since either setter may change both of them.
	 */
	static class ContribChangeUndo implements IUndo {
	    private boolean savedContribUnavail;

	    private boolean savedContribOccRate;

	    private CState state;

	    ContribChangeUndo(CState state) {
	        this.state = state;
	        savedContribUnavail = state.contribUnavail;
	        savedContribOccRate = state.contribOccRate;
	    }

	    @Override
	    public void undo() {
	        state.contribUnavail = savedContribUnavail;
	        state.contribOccRate = savedContribOccRate;
	        // Restoring the flags also invalidates computed probabilities.
	        state.setChanged();
	        state.resetProbabilities();
	    }
	}
}
