package presenter;

import model.EditReturn;
import model.IUndo;
import model.eventtree.CCase;
import model.eventtree.CCrotch;
import model.eventtree.CEventTree;

import view.MainWindow;

/**
 * Adds a case to a crotch.
 */
class EventTreePresenter$AddCaseCommand extends Command 
{
	private CCrotch crotch;
	private CCase cas;
	private IUndo undo;
	private EventTreePresenter owner;

	EventTreePresenter$AddCaseCommand(EventTreePresenter owner, EventTreePresenter p, CCrotch crotch, CCase cas) 
	{
            super(p);
            this.owner = owner;
            description = "add case.";
            this.crotch = crotch;
            this.cas = cas;
	}

	/**
	 * Stores the model's undo for unexecute, so unexecute is only valid after execute. The new
	 * case is selected.
	 */
	@Override
	public EditReturn execute() {
		EditReturn er = ((CEventTree) (owner.projectModel)).addCase(crotch.getCondition(), cas, -1);
		MainWindow.setStatusText(er.text);
		undo = er.getUndo();
		owner.markChanged();
		owner.selectObject(cas);
		return er;
	}

	@Override
	public void unexecute() {
		undo.undo();
		owner.markChanged();
		// The case is gone after undo, so its crotch is selected instead.
		owner.selectObject(crotch);
	}
}
