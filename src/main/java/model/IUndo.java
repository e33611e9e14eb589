package model;

/**
 * A record that takes back one edit of the model.
 */
public interface IUndo {
	/**
	 * Restore the state saved when the edit was made.
	 */
	public void undo();
}
