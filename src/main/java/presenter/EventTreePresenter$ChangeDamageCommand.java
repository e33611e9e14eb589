package presenter;

import model.EditReturn;
import model.IUndo;
import model.eventtree.CDamage;
import model.eventtree.CGenericDamage;

import view.MainWindow;

/**
 * Changes the generic damage linked to a damage.
 */
class EventTreePresenter$ChangeDamageCommand extends Command 
{
	private CDamage damage;
	private CGenericDamage newGenDam;
	private IUndo undo;
	private EventTreePresenter owner;

	EventTreePresenter$ChangeDamageCommand(EventTreePresenter owner, EventTreePresenter p, CDamage damage, CGenericDamage newGenericDamage) 
	{
            super(p);
            this.owner = owner;
            description = "change damage.";
            this.damage = damage;
            newGenDam = newGenericDamage;
	}

	@Override
	public EditReturn execute() 
	{
		// Relinks only this damage to another generic damage. The damage stays selected after both
		// execute and undo, and unexecute uses the undo stored here.
		EditReturn er = damage.setGenericDamage(newGenDam);
		MainWindow.setStatusText(er.text);
		undo = er.getUndo();
		owner.markChanged();
		owner.selectObject(damage);
		return er;
	}

	@Override
	public void unexecute() 
	{
		undo.undo();
		owner.markChanged();
		owner.selectObject(damage);
	}
}
