package presenter;

import model.EditReturn;
import model.IUndo;
import model.eventtree.CCrotch;
import model.eventtree.CDamage;

import view.MainWindow;

/**
 * Exchanges a consequence.
 */
class EventTreePresenter$ChangeConsequenceCommand extends Command 
{
	private CCrotch crotch;
	private int idx;
	private CDamage consequence;
	private IUndo undo;
	private EventTreePresenter owner;

	EventTreePresenter$ChangeConsequenceCommand(EventTreePresenter owner, EventTreePresenter p, CCrotch crotch, int idx, CDamage con) 
	{
            super(p);
            this.owner = owner;
            description = "exchange consequence by other consequence.";
            this.crotch = crotch;
            this.idx = idx;
            consequence = con;
	}

	@Override
	public EditReturn execute() 
	{
		// Replaces consequence idx of the crotch; unexecute needs the undo stored here.
		EditReturn er = crotch.setConsequence(idx, consequence);
		MainWindow.setStatusText(er.text);
		undo = er.getUndo();
		owner.markChanged();
		// Selects whatever now sits at idx: the new damage after execute and the previous
		// consequence after undo.
		owner.selectObject(crotch.getConsequence(idx));
		return er;
	}

	@Override
	public void unexecute() 
	{
		undo.undo();
		owner.markChanged();
		owner.selectObject(crotch.getConsequence(idx));
	}
}
