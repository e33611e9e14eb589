package model.markov;

import java.util.ArrayList;

import model.IUndo;

/**
 * Undo for changes in the states and edge lists of a {@link CMarkovModel}
 */
class CMarkovModel$ChangeStructureUndo implements IUndo {

	private CMarkovModel model;
	private ArrayList savedStates;
	private ArrayList savedEdges;

	/**
	 * Constructor
	 * 
	 * @param model
	 *            the CMarkovModel
	 */
	CMarkovModel$ChangeStructureUndo(CMarkovModel model) {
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
