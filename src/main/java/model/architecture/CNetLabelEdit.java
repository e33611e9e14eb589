package model.architecture;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Undoable change of the label of a net. Like every AbstractUndoableEdit it starts as done: the
 * constructor sets the new label, undo() restores the old one and redo() sets the new one again.
 */
public final class CNetLabelEdit extends AbstractUndoableEdit {

	private final CNet net;
	private final String oldLabel;
	private final String newLabel;

	/**
	 * Sets the new label of the net and marks the architecture changed.
	 * @param net the net
	 * @param newLabel the new label
	 */
	public CNetLabelEdit(CNet net, String newLabel) {
		this.net = net;
		this.newLabel = newLabel;
		oldLabel = net.label;
		setLabel(newLabel);
	}

	@Override
	public void undo() {
		super.undo();
		setLabel(oldLabel);
	}

	@Override
	public void redo() {
		super.redo();
		setLabel(newLabel);
	}

	private void setLabel(String label) {
		net.label = label;
		net.architecture.setChanged();
	}
}
