package presenter;

import model.Conversions;
import model.EditReturn;
import model.EditReturn$Editcodes;
import model.IUndo;
import model.eventtree.CGenericDamage;

import view.MainWindow;

/**
 * Changes data of damage.
 */
class EventTreePresenter$ChangeGenericDamageCommand extends Command 
{
	private CGenericDamage genericDamage;
	private EventTreePresenter$GenericDamageDoubleValues values = null;
	private String newValue;
	private IUndo undo;
	private EventTreePresenter owner;

	EventTreePresenter$ChangeGenericDamageCommand(EventTreePresenter owner, EventTreePresenter p, CGenericDamage genericDamage, EventTreePresenter$GenericDamageDoubleValues val, String newVal) 
	{
            super(p);
            this.owner = owner;
            description = "change generic damage data.";
            this.genericDamage = genericDamage;
            values = val;
            newValue = newVal;
	}

	@Override
	public EditReturn execute() 
	{
		// Edits the generic damage, so every damage linked to it shows the new severity. Only
		// DAMAGE_EQUIV is handled; other values give OP_NOT_POSS with no undo. The selection is
		// cleared.
		if (values != null) 
		{
			EditReturn er;
			switch (values) {
				case DAMAGE_EQUIV:
					er = genericDamage.setSeverity(Conversions.s2d(newValue, (double) 1));
					break;

				default:
					er = new EditReturn(EditReturn$Editcodes.OP_NOT_POSS, "No method implemented (Software fault).", null);
			}
			MainWindow.setStatusText(er.text);
			undo = er.getUndo();
			owner.markChanged();
			owner.selectObject((CGenericDamage) null);
			return er;
		}
		return new EditReturn(EditReturn$Editcodes.OP_NOT_POSS, "", null);
	}

	@Override
	public void unexecute() {
		undo.undo();
		owner.markChanged();
		owner.selectObject((CGenericDamage) null);
	}
}
