package presenter;

import model.EditReturn;

/**
 * An edit of a project member that can be undone and redone. A presenter runs the command with
 * execute() and, if the model changed, puts it on its undo list. Undo calls unexecute(), redo
 * calls execute() again.
 */
public abstract class Command {

	/**
	 * The presenter whose undo list holds this command.
	 */
	final ProjectMemberPresenter ownerPresenter;

	/**
	 * What the command does, as shown after "Undo" and "Redo". Set by each subclass constructor.
	 */
	protected String description = "";

	/**
	 * @param owner the presenter whose undo list will hold this command
	 */
	protected Command(ProjectMemberPresenter owner) {
		this.ownerPresenter = owner;
	}

	/**
	 * Does the edit, also when it is redone.
	 *
	 * @return the result of the edit; only a changed model is put on the undo list
	 */
	public abstract EditReturn execute();

	/**
	 * @return true if the edit can be taken back now; a command that refuses says why in the status bar
	 */
	public boolean canUnexecute() {
		return true;
	}

	/**
	 * Takes the edit back. Only called after execute() and if canUnexecute() allows it.
	 */
	public abstract void unexecute();
}
