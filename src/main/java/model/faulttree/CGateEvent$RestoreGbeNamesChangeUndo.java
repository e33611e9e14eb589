package model.faulttree;

import java.util.TreeSet;

import model.IUndo;

/** Undo that restores the saved generic basic event names of a gate. */
class CGateEvent$RestoreGbeNamesChangeUndo implements IUndo
{
	private CGateEvent gate;
	private TreeSet savedGbeNames;

	
	/** Constructor, create with saved gate. */
	CGateEvent$RestoreGbeNamesChangeUndo(CGateEvent orig)
	{
		gate = orig;
		// This keeps the same set reference, not a copy, so in-place changes to the set are not
		// undone.
		savedGbeNames = orig.keepNames;
	}
	/** Copy back members.*/
	@Override
	public void undo()
	{
		gate.keepNames = savedGbeNames;
	}
}
