package model.architecture;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Undoable change of the type of a net. Like every AbstractUndoableEdit it starts as done: the
 * constructor sets the new type, undo() restores the old one and redo() sets the new one again.
 */
public final class CNetTypeChange extends AbstractUndoableEdit {

	private final CNet net;
	private final CNet.NetTypes oldType;
	private final CNet.NetTypes newType;

	/**
	 * Sets the new type of the net and marks the architecture changed.
	 * @param net the net
	 * @param newType the new type
	 */
	public CNetTypeChange(CNet net, CNet.NetTypes newType) {
		this.net = net;
		this.newType = newType;
		oldType = net.netType;
		setType(newType);
	}

	@Override
	public void undo() {
		super.undo();
		setType(oldType);
	}

	@Override
	public void redo() {
		super.redo();
		setType(newType);
	}

	private void setType(CNet.NetTypes type) {
		net.netType = type;
		net.architecture.setChanged();
	}
}
