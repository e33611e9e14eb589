package model;

/**
 * The result of an edit operation on the model: what happened, a message for the user and the
 * record that undoes the edit.
 */
public final class EditReturn {

	/**
	 * Outcome of an edit
	 */
	public static enum Editcodes {
		/** the model was changed; an undo record may be attached */
		CHANGED,
		/** the model was changed, but the change cannot be undone */
		CHANGED_NO_UNDO,
		/** nothing was changed */
		NOT_CHANGED,
		/** the operation is not possible; the text tells why */
		OP_NOT_POSS
	}

	/** the outcome of the edit */
	public final Editcodes code;

	/** a message for the user, may be empty or null */
	public final String text;

	/** the record that undoes the edit, null if there is none */
	private final IUndo undo;

	/**
	 * @param code the outcome of the edit
	 * @param text a message for the user
	 * @param undo the record that undoes the edit, or null
	 */
	public EditReturn(Editcodes code, String text, IUndo undo) {
		this.code = code;
		this.text = text;
		this.undo = undo;
	}

	/**
	 * @return the record that undoes the edit, or null
	 */
	public final IUndo getUndo() {
		return undo;
	}
}
