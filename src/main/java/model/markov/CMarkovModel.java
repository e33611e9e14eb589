package model.markov;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import model.CEvent;
import model.CGenericBasicEvent;
import model.CLibrary;
import model.CLiteral;
import model.CLiteralPairsList;
import model.CMarkovChain;
import model.CMarkovChains;
import model.CModel;
import model.CPackage;
import model.CProject;
import model.CSystemModel;
import model.EditReturn;
import model.IUndo;
import model.IVisParamsLoader;
import model.LoaderInfoString;

import org.jdom2.Element;
import org.jdom2.Namespace;

import presenter.ProgressMonitor;

import view.TextOutput;
import view.TextOutput.TextCategories;

/**
 * Markov models are system models given by states and the edges between them. An edge refers to a
 * generic basic event, whose occurrence moves the process from the source to the target state and
 * whose restoration moves it back. The states contributing to unavailability and occurrence rate
 * give Q, h and F of the model.
 */
public final class CMarkovModel extends CSystemModel {
	/** Markov model namespace for V7 files. */
	public static final Namespace MMNS_V7 = Namespace.getNamespace("mm",
			"http://www.riskmodel.example/xml/markovmodel");
	/** Location of the concerning XSD, used for the root element. */
	public static final String MarkovModelXsdLoc = MMNS_V7.getURI() + " https://www.riskmodel.example/xml/markovmodel.xsd";

	/** Ways to evaluate a Markov model. */
	public static enum MarkovModelEvaluationModes {
		/** the model is evaluated as it is */
		IMMEDIATE,
		/** a final model with common causes is created from the chains of the model and evaluated */
		COMMONCAUSES,
		/** a final model with common causes and complete chains is created and evaluated */
		COMPLETE
	}

	/**
	 * Predefined frequency algorithms to use.
	 *
	 */
	public static enum MarkovFrequencyModes {
		/**
		 * Renaming a constant changes the strings used by name() and valueOf().
		 */
		DEVIDE_BY_A,

		DEVIDE_BY_1MP_OK
	}

	/** horizontal and vertical distance of the states laid out for a model built from chains */
	private static final int LAYOUT_DX = 150;
	private static final int LAYOUT_DY = 100;

	/** list of states */
	ArrayList states = new ArrayList();
	/** list of edges */
	ArrayList edges = new ArrayList();
	/** positions (java.awt.Point) of the states of a model built from chains, in the order of the states */
	public List statepositions = new ArrayList();

	/** evaluation mode of the Markov model */
	private CMarkovModel.MarkovModelEvaluationModes markovModelMode = CMarkovModel.MarkovModelEvaluationModes.IMMEDIATE;
	/** how the occurrence rate is derived from the failure intensity; a new model takes the project's mode */
	private CMarkovModel.MarkovFrequencyModes markovFrequencyMode = CMarkovModel.MarkovFrequencyModes.DEVIDE_BY_A;
	/** the model evaluated instead of this one, if the evaluation mode is not IMMEDIATE */
	private CMarkovModel finalModel = null;

	/* evaluation data of the model */
	/** states that are not left at once */
	private ArrayList realStates;
	/** chains of edges between real states */
	private ArrayList forwardChains;
	/** rates of the forward chains used last */
	private double[] chainRates;
	/** edges with continuous restorations */
	private ArrayList restorations;
	/** edges with cyclic restorations, only in transient evaluation */
	private ArrayList cyclicRestorations;
	/** probabilities of the real states */
	private double[] p;
	/** generator and matrix of the last transient step */
	private double[][] stepGenerator;
	private double[][] stepMatrix;
	/** results of the last evaluation of the states */
	private double resultQ;
	private double resultW;
	private double resultH;
	/** integrated occurrence rate for F(t) */
	private double accumulatedH;

	/**
	 * Constructor for a new Markov model with one initial state.
	 * @param pack the package
	 * @param name the name of the model
	 */
	public CMarkovModel(CPackage pack, String name) {
		super(pack, name, false);
		if (status != CProject.CreationStates.OK) {
			return;
		}
		markovFrequencyMode = getProject().getMarkovFrequencyMode();
		CState state = new CState(this);
		state.p0 = 1.0;
		states.add(state);
	}

	/**
	 * Constructor for a Markov model built from Markov chains.
	 * @param pack the package
	 * @param name the name of the model
	 * @param chains the chains
	 */
	public CMarkovModel(CPackage pack, String name, CMarkovChains chains) {
		this(pack, name, chains, false);
	}

	private CMarkovModel(CPackage pack, String name, CMarkovChains chains, boolean temporary) {
		super(pack, name, temporary);
		if (status != CProject.CreationStates.OK) {
			return;
		}
		markovFrequencyMode = getProject().getMarkovFrequencyMode();
		buildFromChains(chains);
	}

	/**
	 * Creates a temporary Markov model from Markov chains.
	 * @param pack the package
	 * @param name the name of the model
	 * @param chains the chains
	 * @return the model
	 */
	public static CMarkovModel createTemporaryMM(CPackage pack, String name, CMarkovChains chains) {
		return new CMarkovModel(pack, name, chains, true);
	}

	/**
	 * Loads a Markov model from XML.
	 * @param pack the package
	 * @param element the element of the model
	 * @param name the name of the model
	 * @param loader loader for the visible parameters of the states
	 */
	public CMarkovModel(CPackage pack, Element element, String name, IVisParamsLoader loader) {
		super(pack, element, name);
		if (status != CProject.CreationStates.OK) {
			return;
		}
		markovFrequencyMode = getProject().getMarkovFrequencyMode();
		if (loadFromXml(element, loader)) {
			status = CProject.CreationStates.OK;
		} else {
			status = CProject.CreationStates.NOK;
		}
	}

	/**
	 * Reloads the Markov model from XML and resets the calculated values.
	 * @param element the element of the model
	 * @param loader loader for the visible parameters of the states
	 * @return false on error
	 */
	public boolean reload(Element element, IVisParamsLoader loader) {
		if (!super.reload(element)) {
			return false;
		}
		resetP();
		return loadFromXml(element, loader);
	}

	/**
	 * Builds the states and edges from the chains, starting in one initial state. Chains with the same
	 * beginning share their states and edges, and the end state of each chain gets the chain's
	 * contributions. Then equal states reached by the same events in another order are merged.
	 */
	private void buildFromChains(CMarkovChains chains) {
		CState start = new CState(this);
		start.p0 = 1.0;
		start.depth = 0;
		states.add(start);

		for (Object o : chains) {
			CMarkovChain chain = (CMarkovChain) o;
			CState current = start;
			for (int i = 0; i < chain.size(); i++) {
				CLiteral lit = chain.getLiteral(i);
				CState next = null;
				for (Object e : current.getOutEdges()) {
					if (((CEdge) e).literal == lit) {
						next = ((CEdge) e).getTarget();
						break;
					}
				}
				if (next == null) {
					next = new CState(this);
					next.depth = current.depth + 1;
					states.add(next);
					CEdge edge = new CEdge(this, lit, current, next);
					edge.literal = lit;
					edges.add(edge);
				}
				current = next;
			}
			if (chain.isContribUnavailability()) {
				current.contribUnavail = true;
			}
			if (chain.isContribOccurrenceRate()) {
				current.contribOccRate = true;
				current.contribUnavail = true;
			}
		}

		mergeEquivalentStates(start, new TreeSet(), new HashMap(), new ArrayList());

		// lay out the states in columns by their depth
		ArrayList rows = new ArrayList();
		for (Object o : states) {
			CState state = (CState) o;
			while (rows.size() <= state.depth) {
				rows.add(0);
			}
			int row = (Integer) rows.get(state.depth);
			rows.set(state.depth, row + 1);
			statepositions.add(new Point(LAYOUT_DX / 2 + state.depth * LAYOUT_DX, LAYOUT_DY / 2 + row * LAYOUT_DY));
		}
	}

	/**
	 * Merges the states of the tree below the state that were reached by the same literals in another
	 * order and that have the same contributions and the same following chains. Each state merged into an
	 * equal one is removed together with its out edges, and its in edge leads to the equal state.
	 * @param state the state
	 * @param path the literals on the way to the state
	 * @param canonical map from the description of a state to the state kept for it
	 * @param kept the states kept, their position gives their short description
	 * @return the state kept for the state
	 */
	private CState mergeEquivalentStates(CState state, TreeSet path, HashMap canonical, ArrayList kept) {
		TreeSet following = new TreeSet();
		for (Object o : state.getOutEdges()) {
			CEdge edge = (CEdge) o;
			String lit = edge.literal.index + (edge.literal.isNegated() ? "-" : "+");
			TreeSet nextPath = new TreeSet(path);
			nextPath.add(lit);
			CState target = edge.getTarget();
			CState equal = mergeEquivalentStates(target, nextPath, canonical, kept);
			if (equal != target) {
				for (Object e : target.getOutEdges()) {
					((CEdge) e).getTarget().removeInEdge((CEdge) e);
					edges.remove(e);
				}
				states.remove(target);
				target.removeInEdge(edge);
				edge.target = equal;
				equal.addInEdge(edge);
			}
			following.add(lit + kept.indexOf(equal));
		}
		String key = path.toString() + state.contribUnavail + state.contribOccRate + following;
		CState equal = (CState) canonical.get(key);
		if (equal == null) {
			canonical.put(key, state);
			kept.add(state);
			return state;
		}
		return equal;
	}

	/**
	 * Loads states and edges. V7 files hold state and edge elements; other files hold a graph with node and
	 * edge elements.
	 */
	private boolean loadFromXml(Element element, IVisParamsLoader loader) {
		Namespace ns = element.getNamespace();
		List stateElements;
		List edgeElements;

		states = new ArrayList();
		edges = new ArrayList();
		if (ns.equals(MMNS_V7)) {
			Element modeElement = element.getChild("markovModelMode", MMNS_V7);
			if (modeElement != null) {
				switch (modeElement.getText().toUpperCase()) {
				case "COMMONCAUSES":
					markovModelMode = CMarkovModel.MarkovModelEvaluationModes.COMMONCAUSES;
					break;
				case "COMPLETE":
					markovModelMode = CMarkovModel.MarkovModelEvaluationModes.COMPLETE;
					break;
				default:
					markovModelMode = CMarkovModel.MarkovModelEvaluationModes.IMMEDIATE;
				}
			}
			Element frequencyModeElement = element.getChild("markovFrequencyMode", MMNS_V7);
			if (frequencyModeElement != null) {
				if (frequencyModeElement.getText().equalsIgnoreCase("DEVIDE_BY_1MP_OK")) {
					markovFrequencyMode = CMarkovModel.MarkovFrequencyModes.DEVIDE_BY_1MP_OK;
				} else {
					markovFrequencyMode = CMarkovModel.MarkovFrequencyModes.DEVIDE_BY_A;
				}
			}
			stateElements = element.getChildren("state", MMNS_V7);
			edgeElements = element.getChildren("edge", MMNS_V7);
		} else {
			Element graphElement = element.getChild("graph", ns);
			if (graphElement == null) {
				LoaderInfoString.addText("Error loading Markov model " + name + ". File does not contain a graph element.");
				return false;
			}
			stateElements = graphElement.getChildren("node", ns);
			edgeElements = graphElement.getChildren("edge", ns);
		}

		// States that cannot be loaded are left out; the state has given the reason.
		for (Object o : stateElements) {
			CState state = new CState(this, (Element) o, loader);
			if (state.getStatus() == CEvent.ConstructionStates.OK) {
				states.add(state);
			}
		}
		for (Object o : edgeElements) {
			CEdge edge = new CEdge(this, (Element) o);
			if (edge.getStatus() == CEvent.ConstructionStates.OK) {
				edges.add(edge);
			}
		}
		// An edge left out may be registered at one of its states already.
		for (Object o : states) {
			((CState) o).reloadEdges();
		}
		return true;
	}

	@Override
	public Element marshalToXml(String localname) {
		Element topelement = new Element("markovmodel", MMNS_V7);
		topelement.addNamespaceDeclaration(CProject.COMMONNS);
		topelement.addNamespaceDeclaration(CProject.XsiNamespace);
		topelement.setAttribute("schemaLocation", MarkovModelXsdLoc, CProject.XsiNamespace);

		super.marshalToXml(topelement, localname);

		Element ele = new Element("markovModelMode", MMNS_V7);
		ele.setText(markovModelMode.name());
		topelement.addContent(ele);

		ele = new Element("markovFrequencyMode", MMNS_V7);
		ele.setText(markovFrequencyMode.name());
		topelement.addContent(ele);

		for (Object o : states) {
			topelement.addContent(((CState) o).toElement());
		}
		for (Object o : edges) {
			topelement.addContent(((CEdge) o).toElement());
		}
		return topelement;
	}

	/**
	 * Gives a name based on base, which no state of the model uses yet.
	 * @param base the wanted name
	 * @return base if it is free, else base followed by the lowest number giving a free name
	 */
	public String createUniqueName(String base) {
		if (isNameUnique(base)) {
			return base;
		}
		int i = 1;
		while (!isNameUnique(base + i)) {
			i++;
		}
		return base + i;
	}

	/**
	 * @param stateName name of a state
	 * @return true if no state of the model has this name
	 */
	public boolean isNameUnique(String stateName) {
		return getState(stateName) == null;
	}

	/**
	 * @param stateName name of a state
	 * @return the state with this name, null if not found
	 */
	public CState getState(String stateName) {
		for (Object o : states) {
			if (((CState) o).getName().equals(stateName)) {
				return (CState) o;
			}
		}
		return null;
	}

	/**
	 * @param state a state
	 * @return the edges ending in the state
	 */
	public Collection getEdgesTo(CState state) {
		ArrayList result = new ArrayList();
		for (Object o : edges) {
			if (((CEdge) o).getTarget() == state) {
				result.add(o);
			}
		}
		return result;
	}

	/**
	 * @param state a state
	 * @return the edges starting in the state
	 */
	public Collection getEdgesFrom(CState state) {
		ArrayList result = new ArrayList();
		for (Object o : edges) {
			if (((CEdge) o).getSource() == state) {
				result.add(o);
			}
		}
		return result;
	}

	/**
	 * @return the model created from the chains of this model and evaluated instead of it, null if this
	 *         model is evaluated itself
	 */
	public CMarkovModel getFinalModel() {
		return finalModel;
	}

	/** @return the evaluation mode of the Markov model */
	public CMarkovModel.MarkovModelEvaluationModes getMarkovModelMode() {
		return markovModelMode;
	}

	/**
	 * Sets the evaluation mode of the Markov model and resets the evaluation.
	 * @param mode the new mode
	 * @return true if the mode changed
	 */
	public boolean setMarkovModelMode(CMarkovModel.MarkovModelEvaluationModes mode) {
		if (markovModelMode == mode) {
			return false;
		}
		markovModelMode = mode;
		setChanged();
		resetP();
		return true;
	}

	/** @return how the occurrence rate is derived from the failure intensity */
	public CMarkovModel.MarkovFrequencyModes getMarkovFrequencyMode() {
		return markovFrequencyMode;
	}

	/**
	 * Sets how the occurrence rate is derived from the failure intensity and resets the evaluation.
	 * @param mode the new mode
	 * @return true if the mode changed
	 */
	public boolean setMarkovFrequencyMode(CMarkovModel.MarkovFrequencyModes mode) {
		if (markovFrequencyMode == mode) {
			return false;
		}
		markovFrequencyMode = mode;
		setChanged();
		resetP();
		return true;
	}

	/** @return the states of the model */
	public List getStates() {
		return states;
	}

	/** @return the edges of the model */
	public List getEdges() {
		return edges;
	}

	/**
	 * Adds a state to the model.
	 * @param state the new state, owned by this model
	 * @return the result with the undo of the change
	 */
	public EditReturn addState(CState state) {
		IUndo undo = new CMarkovModel.ChangeStructureUndo(this);
		states.add(state);
		return structureChanged(undo);
	}

	/**
	 * Adds an edge between two states of the model.
	 * @param edge the new edge, owned by this model
	 * @return the result with the undo of the change
	 */
	public EditReturn addEdge(CEdge edge) {
		IUndo undo = new CMarkovModel.ChangeStructureUndo(this);
		edges.add(edge);
		return structureChanged(undo);
	}

	/**
	 * Removes a state together with the edges starting or ending in it.
	 * @param state a state of the model
	 * @return the result with the undo of the change
	 */
	public EditReturn removeState(CState state) {
		IUndo undo = new CMarkovModel.ChangeStructureUndo(this);
		edges.removeAll(getEdgesFrom(state));
		edges.removeAll(getEdgesTo(state));
		states.remove(state);
		return structureChanged(undo);
	}

	/**
	 * Removes an edge.
	 * @param edge an edge of the model
	 * @return the result with the undo of the change
	 */
	public EditReturn removeEdge(CEdge edge) {
		IUndo undo = new CMarkovModel.ChangeStructureUndo(this);
		edges.remove(edge);
		return structureChanged(undo);
	}

	/**
	 * Gives each state its edges from the changed lists and resets the evaluation.
	 * @param undo the undo taken before the change
	 * @return the result of the change
	 */
	private EditReturn structureChanged(IUndo undo) {
		for (Object o : states) {
			((CState) o).reloadEdges();
		}
		setChanged();
		resetP();
		return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
	}

	/*
	 ***********************************************************************
	 * From CModel
	 ***********************************************************************
	 */
	@Override
	public boolean hasLinkTo(CModel model) {
		for (Object o : edges) {
			CEdge edge = (CEdge) o;
			if (edge.isLink() && edge.getGenericBasicEvent().getLinkedSystemModel() == model) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasReferenceTo(CGenericBasicEvent gbe) {
		for (Object o : edges) {
			if (((CEdge) o).isGBEused(gbe)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public HashSet getLocallyUsedGBEs() {
		HashSet gbes = new HashSet();
		for (Object o : edges) {
			gbes.add(((CEdge) o).getGenericBasicEvent());
		}
		return gbes;
	}

	@Override
	public HashSet getLocallyUsedGBEs(CLibrary library) {
		HashSet gbes = new HashSet();
		for (Object o : edges) {
			CGenericBasicEvent gbe = ((CEdge) o).getGenericBasicEvent();
			if (gbe.getLibrary() == library) {
				gbes.add(gbe);
			}
		}
		return gbes;
	}

	@Override
	public void updateBEsNameReminders() {
		for (Object o : edges) {
			((CEdge) o).updateNameReminder();
		}
	}

	@Override
	public String updateGBEreferences() {
		String res = "";
		for (Object o : edges) {
			res += ((CEdge) o).updateGBEreference();
		}
		return res;
	}

	/*
	 ***********************************************************************
	 * From CSystemModel
	 ***********************************************************************
	 */
	@Override
	public HashSet getLocallyLinkedSystemModels() {
		HashSet result = new HashSet();
		for (Object o : edges) {
			CEdge edge = (CEdge) o;
			if (edge.isLink()) {
				CSystemModel systemModel = edge.getLocallyLinkedSystemModel();
				if (systemModel == null) {
					return null;
				}
				result.add(systemModel);
			}
		}
		return result;
	}

	@Override
	public HashSet getImpGBEs() {
		HashSet gbes = new HashSet();
		if (isValuesValid()) {
			for (Object o : getEvaluatedModel().edges) {
				CGenericBasicEvent gbe = ((CEdge) o).getGenericBasicEvent();
				// Linked system models: temporary ones contribute their own GBEs
				CSystemModel linkedModel = gbe.isLink() ? gbe.getLinkedSystemModel() : null;
				if (linkedModel != null && linkedModel.isTemporary()) {
					gbes.addAll(linkedModel.getImpGBEs());
				} else {
					gbes.add(gbe);
				}
			}
		}
		return gbes;
	}

	@Override
	public HashSet getImpBEs() {
		HashSet bes = new HashSet();
		if (isValuesValid()) {
			for (Object o : getEvaluatedModel().edges) {
				CEdge edge = (CEdge) o;
				CSystemModel linkedModel = edge.isLink() ? edge.getLocallyLinkedSystemModel() : null;
				if (linkedModel != null && linkedModel.isTemporary()) {
					bes.addAll(linkedModel.getImpBEs());
				} else {
					bes.add(edge);
				}
			}
		}
		return bes;
	}

	@Override
	protected HashSet initSteadyStateEvaluation(ProgressMonitor monitor) {
		return initEvaluation(monitor);
	}

	@Override
	protected HashSet initTransientEvaluation(ProgressMonitor monitor) {
		return initEvaluation(monitor);
	}

	/**
	 * Calculates the steady state probabilities of the states from the mean rates of the edges.
	 */
	@Override
	protected boolean calcSteadyState(ProgressMonitor monitor) {
		CMarkovModel model = getEvaluatedModel();
		if (!model.prepareStructure() || !model.solveSteadyState()) {
			return false;
		}
		setSteadyStateResultHQF(model.resultH, model.resultQ, model.resultQ, -Math.expm1(-model.resultH * getSystemLifeTime()));
		setValuesValid();
		return true;
	}

	/**
	 * Calculates the state probabilities at the time step, starting with the initial probabilities at step
	 * 0. F is derived from the integrated occurrence rate.
	 */
	@Override
	protected boolean calcTransientStep(ProgressMonitor monitor, int step) {
		CMarkovModel model = getEvaluatedModel();
		if (step == 0 && !model.prepareStructure()) {
			return false;
		}
		model.transientStep(step, dt);

		double h = model.resultH;
		double f;
		// Integrate h over the step in two halves, F is taken at the middle.
		if (step == 0) {
			f = 0.0;
			accumulatedH = Double.isFinite(h) ? 0.5 * h * dt : Double.POSITIVE_INFINITY;
		} else {
			accumulatedH = Double.isFinite(h) ? accumulatedH + 0.5 * h * dt : Double.POSITIVE_INFINITY;
			f = -Math.expm1(-accumulatedH);
			accumulatedH = Double.isFinite(h) ? accumulatedH + 0.5 * h * dt : Double.POSITIVE_INFINITY;
		}
		setTransientStepResultWHQFf(step, model.resultW, h, model.resultQ, f, Double.isFinite(h) ? h * (1.0 - f) : 0.0);

		if (step == nSteps - 1) {
			setValuesValid();
		}
		return true;
	}

	/*
	 ***********************************************************************
	 * Evaluation
	 ***********************************************************************
	 */
	/** @return the final model if there is one, otherwise this model */
	private CMarkovModel getEvaluatedModel() {
		return finalModel != null ? finalModel : this;
	}

	/**
	 * Creates the final model if needed.
	 * @return the generic basic events of the evaluated model, null on error
	 */
	private HashSet initEvaluation(ProgressMonitor monitor) {
		finalModel = null;
		if (markovModelMode != CMarkovModel.MarkovModelEvaluationModes.IMMEDIATE) {
			if ((finalModel = createFinalModel(monitor)) == null) {
				return null;
			}
		}
		return getEvaluatedModel().getLocallyUsedGBEs();
	}

	/**
	 * Creates a temporary model from the chains starting at the first state with an entry probability.
	 * The chains are completed by common causes and, in mode COMPLETE, by the non contributing chains.
	 * @return the model, null on error
	 */
	private CMarkovModel createFinalModel(ProgressMonitor monitor) {
		CState start = null;
		for (Object o : states) {
			if (((CState) o).p0 > 0.0) {
				start = (CState) o;
				break;
			}
		}
		if (start == null) {
			TextOutput.addText("Error in model '" + name + "': No state has an entry probability. Cannot create final model.",
					TextCategories.Error);
			return null;
		}
		if (start.hasCycleFrom(new HashSet())) {
			TextOutput.addText("Error in model '" + name + "': The model contains cycles. Cannot create final model.",
					TextCategories.Error);
			return null;
		}
		CMarkovChains chains = start.buildMarkovChains(new CLiteralPairsList(new ArrayList(edges), null));
		if (chains == null) {
			TextOutput.addText("Error in model '" + name + "': Edges with common partiality cannot be converted. Cannot create final model.",
					TextCategories.Error);
			return null;
		}
		CMarkovChains fchains = chains.createFinalChains(CMarkovChains.FinalChainTypes.FINAL,
				markovModelMode == CMarkovModel.MarkovModelEvaluationModes.COMPLETE, monitor);
		if (fchains == null) {
			return null;
		}
		CMarkovModel model = createTemporaryMM(pack, name, fchains);
		if (model.getStatus() != CProject.CreationStates.OK) {
			return null;
		}
		model.markovFrequencyMode = markovFrequencyMode;
		model.calcValue = calcValue;
		model.evalMode = evalMode;
		model.dt = dt;
		model.modelMissionTime = modelMissionTime;
		return model;
	}

	/**
	 * Determines the types of the states, the real states, the forward chains of edges between them and
	 * the restorations.
	 * @return false if a state is inconsistent
	 */
	private boolean prepareStructure() {
		realStates = new ArrayList();
		for (Object o : states) {
			CState state = (CState) o;
			if (state.determineStateType() == CState.StateTypes.Inconsistent) {
				return false;
			}
			if (state.stateType == CState.StateTypes.Real) {
				realStates.add(state);
			}
		}
		forwardChains = new ArrayList();
		for (int j = 0; j < realStates.size(); j++) {
			for (Object path : ((CState) realStates.get(j)).enumeratePaths(1)) {
				ArrayList edgeList = (ArrayList) path;
				int i = realStates.indexOf(((CEdge) edgeList.get(0)).getSource());
				if (i != j) {
					forwardChains.add(new CMarkovModel.CalcForwardChain(this, i, j, edgeList));
				}
			}
		}
		chainRates = new double[forwardChains.size()];
		restorations = new ArrayList();
		cyclicRestorations = new ArrayList();
		for (Object o : edges) {
			CEdge edge = (CEdge) o;
			if (!edge.hasRestoration()) {
				continue;
			}
			// cyclic restorations are handled as continuous ones in the steady state
			CGenericBasicEvent.BackwardTypes type = edge.computeBackwardType();
			if (type == CGenericBasicEvent.BackwardTypes.continuous
					|| (type == CGenericBasicEvent.BackwardTypes.cyclic && isSteadyState())) {
				restorations.add(edge);
			} else if (type == CGenericBasicEvent.BackwardTypes.cyclic) {
				cyclicRestorations.add(edge);
			}
		}
		return true;
	}

	/**
	 * Builds the generator matrix of the real states.
	 * @param step time step, or -1 for the mean rates
	 * @return the matrix, row sums are zero
	 */
	private double[][] buildGenerator(int step) {
		int n = realStates.size();
		double[][] g = new double[n][n];
		for (int k = 0; k < forwardChains.size(); k++) {
			CMarkovModel.CalcForwardChain chain = (CMarkovModel.CalcForwardChain) forwardChains.get(k);
			if (step < 0) {
				// the first edge's lambda part times the P parts of the later edges
				chainRates[k] = ((CEdge) chain.edges.get(0)).getLambdaPart();
				for (int i = 1; i < chain.edges.size(); i++) {
					chainRates[k] *= ((CEdge) chain.edges.get(i)).getPpart();
				}
			} else {
				chain.computeProbability(step);
				chainRates[k] = chain.probability;
			}
			g[chain.startIndex][chain.endIndex] += chainRates[k];
			g[chain.startIndex][chain.startIndex] -= chainRates[k];
		}
		for (Object o : restorations) {
			CEdge edge = (CEdge) o;
			int i = realStates.indexOf(edge.getTarget());
			int j = realStates.indexOf(edge.getSource());
			double mu = edge.getMu();
			if (i >= 0 && j >= 0 && i != j && mu > 0.0 && Double.isFinite(mu)) {
				g[i][j] += mu;
				g[i][i] -= mu;
			}
		}
		return g;
	}

	/**
	 * Solves the balance equations of the real states with the mean rates. The probability entering the
	 * states at the start, directly or through transient states, is kept by each closed class of states, so
	 * that models split by conditions keep the weights of their branches.
	 * @return false if there is no unique solution
	 */
	private boolean solveSteadyState() {
		double[][] g = buildGenerator(-1);
		int n = g.length;
		double[] init = new double[n];
		p = init;
		for (Object o : states) {
			CState state = (CState) o;
			if (state.p0 > 0.0) {
				distribute(state, state.p0, -1);
			}
		}

		// reach[i][j]: state j can be reached from state i
		boolean[][] reach = new boolean[n][n];
		for (int i = 0; i < n; i++) {
			ArrayList open = new ArrayList();
			open.add(i);
			reach[i][i] = true;
			while (!open.isEmpty()) {
				int k = (Integer) open.remove(open.size() - 1);
				for (int j = 0; j < n; j++) {
					if (!reach[i][j] && g[k][j] > 0.0) {
						reach[i][j] = true;
						open.add(j);
					}
				}
			}
		}
		// a state is in a closed class if it can return from every state it reaches; the class is named
		// by its first state, transient states get -1
		int[] closedClass = new int[n];
		ArrayList transients = new ArrayList();
		for (int i = 0; i < n; i++) {
			closedClass[i] = -1;
			for (int j = 0; j < n && closedClass[i] < 0; j++) {
				if (reach[i][j] && reach[j][i]) {
					closedClass[i] = j;
				}
			}
			for (int j = 0; j < n; j++) {
				if (reach[i][j] && !reach[j][i]) {
					closedClass[i] = -1;
					transients.add(i);
					break;
				}
			}
		}

		// probability entering the closed classes: x * (-g_TT) = init_T gives the time spent in the transient
		// states, and x * g_TR the flow from them
		double[] inflow = init.clone();
		int nt = transients.size();
		if (nt > 0) {
			double[][] a = new double[nt][nt];
			double[] b = new double[nt];
			for (int r = 0; r < nt; r++) {
				for (int c = 0; c < nt; c++) {
					a[r][c] = -g[(Integer) transients.get(c)][(Integer) transients.get(r)];
				}
				b[r] = init[(Integer) transients.get(r)];
			}
			double[] x = solve(a, b);
			if (x == null) {
				return false;
			}
			for (int r = 0; r < nt; r++) {
				int t = (Integer) transients.get(r);
				for (int j = 0; j < n; j++) {
					if (closedClass[j] >= 0) {
						inflow[j] += x[r] * g[t][j];
					}
				}
			}
		}

		// balance equations of the states, one of each closed class replaced by its total probability
		double[][] a = new double[n][n];
		double[] b = new double[n];
		for (int j = 0; j < n; j++) {
			if (closedClass[j] < 0) {
				a[j][j] = 1.0;
			} else if (closedClass[j] == j) {
				for (int i = 0; i < n; i++) {
					if (closedClass[i] == j) {
						a[j][i] = 1.0;
						b[j] += inflow[i];
					}
				}
			} else {
				for (int i = 0; i < n; i++) {
					a[j][i] = g[i][j];
				}
			}
		}
		double[] prob = solve(a, b);
		if (prob == null) {
			return false;
		}
		for (int i = 0; i < n; i++) {
			prob[i] = Math.max(0.0, prob[i]);
		}
		p = prob;
		calcResults();
		return true;
	}

	/**
	 * Solves a system of linear equations by Gaussian elimination with partial pivoting.
	 * @param a matrix, changed
	 * @param b right side, changed
	 * @return the solution, null if the matrix is singular
	 */
	private double[] solve(double[][] a, double[] b) {
		int n = b.length;
		for (int c = 0; c < n; c++) {
			int pivot = c;
			for (int r = c + 1; r < n; r++) {
				if (Math.abs(a[r][c]) > Math.abs(a[pivot][c])) {
					pivot = r;
				}
			}
			if (!(Math.abs(a[pivot][c]) > 0.0)) {
				TextOutput.addText("Error in model '" + name + "': Steady state probabilities are not unique. Check restorations.",
						TextCategories.Error);
				return null;
			}
			double[] row = a[c];
			a[c] = a[pivot];
			a[pivot] = row;
			double tmp = b[c];
			b[c] = b[pivot];
			b[pivot] = tmp;
			for (int r = c + 1; r < n; r++) {
				double factor = a[r][c] / a[c][c];
				if (factor != 0.0) {
					for (int k = c; k < n; k++) {
						a[r][k] -= factor * a[c][k];
					}
					b[r] -= factor * b[c];
				}
			}
		}
		double[] x = new double[n];
		for (int r = n - 1; r >= 0; r--) {
			double sum = b[r];
			for (int k = r + 1; k < n; k++) {
				sum -= a[r][k] * x[k];
			}
			x[r] = sum / a[r][r];
		}
		return x;
	}

	/**
	 * Calculates the results at a time step and then moves the state probabilities on to the next step.
	 * @param step time step
	 * @param interval length of a step
	 */
	private void transientStep(int step, double interval) {
		double[][] g = buildGenerator(step);
		if (step == 0) {
			p = new double[realStates.size()];
			for (Object o : states) {
				CState state = (CState) o;
				if (state.p0 > 0.0) {
					distribute(state, state.p0, 0);
				}
			}
			stepGenerator = null;
		}
		calcResults();

		// The step matrix exp(g*dt) is kept as long as the rates stay the same.
		if (stepGenerator == null || !Arrays.deepEquals(g, stepGenerator)) {
			stepGenerator = g;
			stepMatrix = exponential(g, interval);
		}
		double[] next = new double[p.length];
		for (int i = 0; i < p.length; i++) {
			if (p[i] != 0.0) {
				for (int j = 0; j < p.length; j++) {
					next[j] += p[i] * stepMatrix[i][j];
				}
			}
		}
		p = next;

		// cyclic restorations: at each test time the target's probability returns to the source
		double t0 = step * interval;
		double t1 = t0 + interval;
		for (Object o : cyclicRestorations) {
			CEdge edge = (CEdge) o;
			double period = edge.getDispRestorationPeriod();
			if (period <= 0.0) {
				continue;
			}
			double tTest = edge.gett0_bwd() + Math.floor((t1 - edge.gett0_bwd()) / period) * period;
			int i = realStates.indexOf(edge.getTarget());
			int j = realStates.indexOf(edge.getSource());
			if (tTest > t0 && tTest > 0.0 && i >= 0 && j >= 0) {
				p[j] += p[i];
				p[i] = 0.0;
			}
		}
	}

	/**
	 * Adds an entry probability to the real states reached from the state, following instantaneous edges.
	 * @param step time step, or -1 for the mean probabilities of the edges
	 */
	private void distribute(CState state, double mass, int step) {
		int i = realStates.indexOf(state);
		if (i >= 0) {
			p[i] += mass;
			return;
		}
		for (Object o : state.getOutEdges()) {
			CEdge edge = (CEdge) o;
			distribute(edge.getTarget(), mass * (step < 0 ? edge.getPpart() : edge.getPpart_t(step)), step);
		}
	}

	/**
	 * Calculates Q, w and h from the probabilities of the real states and stores them in the states. Q is
	 * the probability of the states contributing to unavailability, w the rate of entering states
	 * contributing to occurrence rate from the others. h is w divided by the availability or by the
	 * probability of the states not contributing to occurrence rate, as the project's frequency mode says.
	 */
	private void calcResults() {
		double q = 0.0;
		double pOcc = 0.0;
		double w = 0.0;
		for (Object o : states) {
			((CState) o).pSteady = 0.0;
		}
		for (int i = 0; i < realStates.size(); i++) {
			CState state = (CState) realStates.get(i);
			state.pSteady = p[i];
			if (state.contribUnavail) {
				q += p[i];
			}
			if (state.contribOccRate) {
				pOcc += p[i];
			}
		}
		for (int k = 0; k < forwardChains.size(); k++) {
			CMarkovModel.CalcForwardChain chain = (CMarkovModel.CalcForwardChain) forwardChains.get(k);
			if (!((CState) realStates.get(chain.startIndex)).contribOccRate
					&& ((CState) realStates.get(chain.endIndex)).contribOccRate) {
				w += p[chain.startIndex] * chainRates[k];
			}
		}
		resultQ = q;
		resultW = w;
		if (markovFrequencyMode == CMarkovModel.MarkovFrequencyModes.DEVIDE_BY_A) {
			resultH = w / (1.0 - q);
		} else {
			resultH = w / (1.0 - pOcc);
		}
	}

	/**
	 * Computes exp(g*t) by scaling and squaring of the Taylor series.
	 */
	private static double[][] exponential(double[][] g, double t) {
		int n = g.length;
		double norm = 0.0;
		for (int i = 0; i < n; i++) {
			double row = 0.0;
			for (int j = 0; j < n; j++) {
				row += Math.abs(g[i][j] * t);
			}
			norm = Math.max(norm, row);
		}
		int squarings = norm > 0.5 ? (int) Math.ceil(Math.log(norm / 0.5) / Math.log(2.0)) : 0;
		double scale = t / Math.pow(2.0, squarings);
		double[][] a = new double[n][n];
		double[][] term = new double[n][n];
		for (int i = 0; i < n; i++) {
			a[i][i] = 1.0;
			term[i][i] = 1.0;
		}
		for (int k = 1; k <= 30; k++) {
			double[][] next = new double[n][n];
			double max = 0.0;
			for (int i = 0; i < n; i++) {
				for (int l = 0; l < n; l++) {
					if (term[i][l] != 0.0) {
						for (int j = 0; j < n; j++) {
							next[i][j] += term[i][l] * g[l][j] * scale / k;
						}
					}
				}
				for (int j = 0; j < n; j++) {
					a[i][j] += next[i][j];
					max = Math.max(max, Math.abs(next[i][j]));
				}
			}
			term = next;
			if (max < 1e-18) {
				break;
			}
		}
		for (int s = 0; s < squarings; s++) {
			double[][] sq = new double[n][n];
			for (int i = 0; i < n; i++) {
				for (int l = 0; l < n; l++) {
					if (a[i][l] != 0.0) {
						for (int j = 0; j < n; j++) {
							sq[i][j] += a[i][l] * a[l][j];
						}
					}
				}
			}
			a = sq;
		}
		return a;
	}

	/**
	 * Computes the probability for a partial forward chain of edges.
	 *
	 */
	static class CalcForwardChain {
		/**
		 * A chain of edges whose probability is the first edge's lambda part times the P parts of all
		 * later edges.
		 */
		int startIndex;
		int endIndex;
		ArrayList edges; // corresponding edges
		double probability = -1;
		boolean hasVariant = false;
		double reservedValue = -1;

		CalcForwardChain(CMarkovModel model, int startIndex, int endIndex, ArrayList elist) {
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			// elist must be non-empty. The list is copied, so later changes to elist are not seen.
			this.edges = new ArrayList(elist);

			// Only the first edge's h variant matters, because later edges contribute only their P
			// part. For those, only the q variant counts.
			if (((CEdge) edges.get(0)).getGenericBasicEvent()
					.isHVariant()) {
				hasVariant = true;
			} else {
				for (int i = 1; i < edges.size(); i++) {
					if (((CEdge) edges.get(i)).getGenericBasicEvent()
							.isQVariant()) {
						hasVariant = true;
						break;
					}
				}
			}
		}

		final void computeProbability(int t) {
			// check for a time dependant element
			if (t > 0 && !hasVariant) {
				return; // t==0 to initialize
			}

			probability = ((CEdge) edges.get(0)).getLambdaPart_t(t); // lambda part from the first element
			// and multiply by the p part of all others
			for (int i = 1; i < edges.size(); i++) {
				probability *= ((CEdge) edges.get(i)).getPpart_t(t);
			}
		}
	}

	/**
	 * Undo for changes in the states and edge lists of a {@link CMarkovModel}
	 */
	static class ChangeStructureUndo implements IUndo {

		private CMarkovModel model;
		private ArrayList savedStates;
		private ArrayList savedEdges;

		/**
		 * Constructor
		 * 
		 * @param model
		 *            the CMarkovModel
		 */
		ChangeStructureUndo(CMarkovModel model) {
			this.model = model;

			// Copies of the lists are taken, so later edits to the model lists do not alter this
			// snapshot.
			savedStates = new ArrayList(model.states);
			savedEdges = new ArrayList(model.edges);
		}

		/**
		 * Rebuilds all connections after restoring state and edge lists
		 */
		@Override
		public void undo() {
			// The saved lists themselves become the model's lists. Each state then rebuilds its edge
			// references from them.
			model.states = savedStates;
			model.edges = savedEdges;
			// set restored items in the objects
			for (CState state : (ArrayList<CState>) model.states)
				state.reloadEdges();
			model.setChanged();
			model.resetP();
		}
	}
}
