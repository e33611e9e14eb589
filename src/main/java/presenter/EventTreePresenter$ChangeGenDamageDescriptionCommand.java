package presenter;

import model.EditReturn;
import model.EditReturn$Editcodes;
import model.eventtree.CDamage;

/**
 * Changes the generic damage description
 */
class EventTreePresenter$ChangeGenDamageDescriptionCommand extends Command 
{
	/**
	 * Captured at construction, so undo and redo apply to the language selected when the text was
	 * typed.
	 */
	private String languageCode;
	final CDamage damage;
	/**
	 * Package-private: the presenter fills in oldDescription and updates newDescription when
	 * merging consecutive edits.
	 */
	String newDescription;
	String oldDescription;
	private boolean executed = false;	//keeps track whether object is executed the first time already.
	private EventTreePresenter owner;

	EventTreePresenter$ChangeGenDamageDescriptionCommand(EventTreePresenter owner, EventTreePresenter p, CDamage damage, String newDescription) 
	{
            super(p);
            this.owner = owner;
            languageCode = Presenter.getSelectedLanguageString();
            description = "change description of generic damage.";
            this.damage = damage;
            this.newDescription = newDescription;
	}

	@Override
	public EditReturn execute() 
	{
		EditReturn er;
		if (damage.getGenericDamage().setDescription(languageCode, newDescription)) {
			// There is no model undo; unexecute restores oldDescription instead.
			er = new EditReturn(EditReturn$Editcodes.CHANGED_NO_UNDO, "", null);
		}
		else {
			er = new EditReturn(EditReturn$Editcodes.NOT_CHANGED, "", null);
		}
		owner.markChanged();
		// The first run comes from the edit in progress and leaves the selection alone. Only redo
		// reselects the damage.
		if (executed) {
			owner.selectObject(damage);
		}
		executed = true;
		return er;
	}

	@Override
	public void unexecute() {
		damage.getGenericDamage().setDescription(languageCode, oldDescription);
		owner.markChanged();
		owner.selectObject(damage);
	}
}
