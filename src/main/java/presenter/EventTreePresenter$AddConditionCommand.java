package presenter;

import model.EditReturn;
import model.IUndo;
import model.eventtree.CCondition;
import model.eventtree.CEventTree;

import view.MainWindow;

/**
 * Adds a condition.
 */
class EventTreePresenter$AddConditionCommand extends Command 
{
	private CCondition parentcondition;
	private CCondition condition;
	private IUndo undo;
	private EventTreePresenter owner;

	EventTreePresenter$AddConditionCommand(EventTreePresenter owner, EventTreePresenter p, CCondition parentcondition, CCondition condition) 
	{
		super(p);

		this.owner = owner;
		description = "add condition.";
		this.parentcondition = parentcondition;
		this.condition = condition;
	}

	@Override
	public EditReturn execute() 
	{
		// Inserts relative to parentcondition, which is null when no crotch was selected. The
		// selection is cleared after both execute and undo, and unexecute needs the undo stored
		// here.
		EditReturn er = ((CEventTree) owner.projectModel).insertCondition(parentcondition, condition);
		MainWindow.setStatusText(er.text);
		undo = er.getUndo();
		owner.markChanged();
		owner.selectObject(null);
		return er;
	}

	@Override
	public void unexecute() 
	{
		undo.undo();
		owner.markChanged();
		owner.selectObject(null);
	}
}
