package presenter;

import model.EditReturn;
import model.IUndo;
import model.eventtree.CCondition;
import model.eventtree.CEventTree;

import view.MainWindow;

/**
 * Removes a condition.
 */
class EventTreePresenter$RemoveConditionCommand extends Command 
{
	private CCondition condition;
	private IUndo undo;
	private EventTreePresenter owner;

	EventTreePresenter$RemoveConditionCommand(EventTreePresenter owner, EventTreePresenter p, CCondition condition) 
	{
            super(p);
            this.owner = owner;
            description = "remove condition.";
            this.condition = condition;
	}

	@Override
	public EditReturn execute() 
	{
		// The presenter's delete only builds this for a condition without cases. The selection is
		// cleared, and unexecute uses the undo stored here.
		EditReturn er = ((CEventTree) owner.projectModel).removeCondition(condition);
		MainWindow.setStatusText(er.text);
		undo = er.getUndo();
		owner.markChanged();
		owner.selectObject((CCondition) null);
		return er;
	}

	@Override
	public void unexecute() 
	{
		undo.undo();
		owner.markChanged();
		owner.selectObject(condition);
	}
}
