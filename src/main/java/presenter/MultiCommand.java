package presenter;

import java.util.ArrayList;
import java.util.List;

import model.EditReturn;

/**
 * Several commands that are done and undone as one step.
 */
public class MultiCommand extends Command {

	/**
	 * The parts, in the order they are executed.
	 */
	private final List<Command> commands = new ArrayList<Command>();

	/**
	 * The parts that changed the model in the last execute(). Only these are taken back, since
	 * a part that changed nothing has nothing to undo.
	 */
	private final List<Command> changedCommands = new ArrayList<Command>();

	/**
	 * @param owner the presenter whose undo list will hold this command
	 * @param description what the whole command does
	 */
	public MultiCommand(ProjectMemberPresenter owner, String description) {
		super(owner);
		this.description = description;
	}

	/**
	 * Appends a part; parts are executed in the order they are added.
	 */
	public void addCommand(Command command) {
		commands.add(command);
	}

	/**
	 * Executes all parts in order.
	 *
	 * @return CHANGED if any part returned CHANGED, otherwise CHANGED_NO_UNDO if any part
	 *         changed the model; else the result of the last part. The text is that of the last
	 *         part.
	 */
	@Override
	public EditReturn execute() {
		changedCommands.clear();
		EditReturn.Editcodes code = null;
		String text = "";
		for (Command command : commands) {
			EditReturn er = command.execute();
			text = er.text;
			if (er.code == EditReturn.Editcodes.CHANGED || er.code == EditReturn.Editcodes.CHANGED_NO_UNDO) {
				changedCommands.add(command);
				if (code != EditReturn.Editcodes.CHANGED) {
					code = er.code;
				}
			} else if (changedCommands.isEmpty()) {
				code = er.code;
			}
		}
		if (code == null) {
			code = EditReturn.Editcodes.NOT_CHANGED;
		}
		return new EditReturn(code, text, null);
	}

	/**
	 * Takes back the parts that changed the model, in reverse order.
	 */
	@Override
	public void unexecute() {
		for (int i = changedCommands.size() - 1; i >= 0; i--) {
			changedCommands.get(i).unexecute();
		}
	}
}
