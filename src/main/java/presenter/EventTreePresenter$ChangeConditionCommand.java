package presenter;

import model.EditReturn;
import model.EditReturn$Editcodes;
import model.IUndo;
import model.eventtree.CCrotch;

import view.MainWindow;

/**
 * Changes the condition of a crotch.
 */
class EventTreePresenter$ChangeConditionCommand extends Command 
{
	private CCrotch crotch;
	private EventTreePresenter$ConditionStringValues values = null;
	private String newValue;
	private IUndo undo;
	private EventTreePresenter owner;

	EventTreePresenter$ChangeConditionCommand(EventTreePresenter owner, EventTreePresenter p, CCrotch crotch, EventTreePresenter$ConditionStringValues values, String val) 
	{
            super(p);
            this.owner = owner;
            description = "change condition.";
            this.crotch = crotch;
            this.values = values;
            newValue = val;
	}

	@Override
	public EditReturn execute() 
	{
		// Only CONDITION_NAME is handled; any other value gives OP_NOT_POSS with no undo. A null
		// values returns OP_NOT_POSS without touching the status text or the changed flag. The
		// crotch stays selected.
		if (values != null) 
		{
			EditReturn er;
			switch (values) {
				case CONDITION_NAME:
					er = crotch.getCondition().setName(newValue);
					break;

				default:
					er = new EditReturn(EditReturn$Editcodes.OP_NOT_POSS, "No method implemented (Software fault).", null);
			}

			MainWindow.setStatusText(er.text);
			undo = er.getUndo();
			owner.markChanged();
			owner.selectObject(crotch);
			return er;
		}
		return new EditReturn(EditReturn$Editcodes.OP_NOT_POSS, "", null);
	}

	@Override
	public void unexecute() {
		undo.undo();
		owner.markChanged();
		owner.selectObject(crotch);
	}
}
