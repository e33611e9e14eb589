package model.faulttree;

import java.util.ArrayList;

import model.IUndo;

/** Undo that restores the inputs of a gate and of its parent gate. */
class CGateEvent$MoveUpUndo implements IUndo
{
	private CGateEvent gate;
	private ArrayList savedChildren;
	private ArrayList savedOtherChildren;

	
	/** Constructor, create with saved gate. */
	CGateEvent$MoveUpUndo(CGateEvent orig)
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
