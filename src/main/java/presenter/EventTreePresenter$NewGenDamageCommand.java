package presenter;

import model.EditReturn;
import model.EditReturn$Editcodes;
import model.IUndo;
import model.eventtree.CDamage;
import model.eventtree.CEventTree;
import model.eventtree.CGenericDamage;

import view.MainWindow;

/**
 * Creates a new generic damage and links it to the given damage, if any.
 */
class EventTreePresenter$NewGenDamageCommand extends Command 
{
	private final String name;
	private final CDamage damage;  //Damage or null if no damage is to be linked.
	private final CGenericDamage genericDamage;
	private IUndo undo = null;
	private IUndo genericDamageUndo = null;
	private EventTreePresenter owner;

	EventTreePresenter$NewGenDamageCommand(EventTreePresenter owner, EventTreePresenter p, String s, CDamage damage) 
	{
            super(p);
            this.owner = owner;
            description = "create and add new generic damage.";
            name = s;
            CEventTree et = (CEventTree) owner.projectModel;
            // Created once here, so a redo adds the same generic damage object again.
            genericDamage = new CGenericDamage(et, name);
            this.damage = damage;
	}

	@Override
	public EditReturn execute() 
	{
		EditReturn er = ((CEventTree) owner.projectModel).addGenericDamage(genericDamage);
		undo = er.getUndo();

		//Change also linked damage:
		if (er.code == EditReturn$Editcodes.CHANGED && damage != null) 
		{
			er = damage.setGenericDamage(genericDamage);
			genericDamageUndo = er.getUndo();
			owner.markChanged();
			owner.selectObject(damage);
		}

		MainWindow.setStatusText(er.text);

		return er;
	}

	@Override
	public void unexecute() 
	{
		// Undone in reverse order: first unlink the damage, then remove the generic damage.
		if (genericDamageUndo != null) {
			genericDamageUndo.undo();
			owner.markChanged();
			owner.selectObject(damage);
		}

		undo.undo();
	}
}
