package presenter;

import model.EditReturn;
import model.EditReturn$Editcodes;
import model.IUndo;
import model.eventtree.CCrotch;
import model.eventtree.CEventTree;

import view.MainWindow;

/**
 * Moves a condition to the left or right.
 */
class EventTreePresenter$MoveConditionCommand extends Command 
{
	private ProjectModelPresenter$Directions direction;
	private CCrotch crotch;
	private IUndo undo;
	private EventTreePresenter owner;

	EventTreePresenter$MoveConditionCommand(EventTreePresenter owner, EventTreePresenter p, CCrotch crotch, ProjectModelPresenter$Directions dir) 
	{
            super(p);
            this.owner = owner;
            description = "move condition.";
            this.crotch = crotch;
            direction = dir;
	}

	@Override
	public EditReturn execute() {
		CEventTree et = (CEventTree) owner.projectModel;
		EditReturn er;
		// Only LEFT and RIGHT shift the crotch's condition. Other directions return OP_NOT_POSS
		// without status text, undo or changed flag. The crotch stays selected after both execute
		// and undo.
		switch (direction) {
			case RIGHT:
				er = et.shiftConditionRight(crotch.getCondition());
				break;

			case LEFT:
				er = et.shiftConditionLeft(crotch.getCondition());
				break;

			default:
				return new EditReturn(EditReturn$Editcodes.OP_NOT_POSS, "", null);
		}
		MainWindow.setStatusText(er.text);
		undo = er.getUndo();
		owner.markChanged();
		owner.selectObject(crotch);
		return er;
	}

	@Override
	public void unexecute() {
		undo.undo();
		owner.markChanged();
		owner.selectObject(crotch);
	}
}
