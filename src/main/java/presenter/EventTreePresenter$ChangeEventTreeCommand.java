package presenter;

import model.Conversions;
import model.EditReturn;
import model.EditReturn$Editcodes;
import model.IUndo;
import model.eventtree.CEventTree;

import view.MainWindow;

/**
 * Changes data of event tree.
 */
class EventTreePresenter$ChangeEventTreeCommand extends Command 
{
	private EventTreePresenter$EventTreeDoubleValues values = null;
	private String newValue;
	private IUndo undo;
	private EventTreePresenter owner;

	EventTreePresenter$ChangeEventTreeCommand(EventTreePresenter owner, EventTreePresenter p, EventTreePresenter$EventTreeDoubleValues val, String newVal) {
            super(p);
            this.owner = owner;
            description = "change event tree data.";
            values = val;
            newValue = newVal;
	}

	@Override
	public EditReturn execute() 
	{
		// MAX_RISK and ACT_FREQ are converted from text by Conversions.s2d. Other values give
		// OP_NOT_POSS with no undo, and a null values returns OP_NOT_POSS without any side effect.
		// The selection is cleared in both directions.
		if (values != null) 
		{
			EditReturn er;
			switch (values) 
			{
				case MAX_RISK:
					er =((CEventTree) owner.projectModel).setMaxRisk(Conversions.s2d(newValue, (double) 1));
					break;
				case ACT_FREQ:
					er =((CEventTree) owner.projectModel).setActFrequency(Conversions.s2d(newValue, (double) 1));
					break;
				default:
					er = new EditReturn(EditReturn$Editcodes.OP_NOT_POSS, "No method implemented (Software fault).", null);
			}
			MainWindow.setStatusText(er.text);
			undo = er.getUndo();
			owner.markChanged();
			owner.selectObject((CEventTree) null);
			return er;
		}
		return new EditReturn(EditReturn$Editcodes.OP_NOT_POSS, "", null);
	}

	@Override
	public void unexecute() {
		undo.undo();
		owner.markChanged();
		owner.selectObject((CEventTree) null);
	}
}
