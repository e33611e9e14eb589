package presenter;

import model.EditReturn;
import model.IUndo;
import model.eventtree.CCase;
import model.eventtree.CCondition;
import model.eventtree.CEventTree;

import view.MainWindow;

/**
 * Removes a case.
 */
class EventTreePresenter$RemoveCaseCommand extends Command 
{
	private CCondition condition;
	private CCase cas;
	private IUndo undo;
	private EventTreePresenter owner;

	EventTreePresenter$RemoveCaseCommand(EventTreePresenter owner, EventTreePresenter p, CCondition condition, CCase cas) 
	{
            super(p);
            this.owner = owner;
            description = "remove case.";
            this.condition = condition;
            this.cas = cas;
	}

	@Override
	public EditReturn execute() {
		// The selection is cleared after removal. Undo restores the case and selects it again,
		// using the undo stored here.
		EditReturn er = ((CEventTree) owner.projectModel).removeCase(condition, cas);
		MainWindow.setStatusText(er.text);
		undo = er.getUndo();
		owner.markChanged();
		owner.selectObject((CCase) null);
		return er;
	}

	@Override
	public void unexecute() {
		undo.undo();
		owner.markChanged();
		owner.selectObject(cas);
	}
}
