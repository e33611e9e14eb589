package presenter;

import model.EditReturn;
import model.EditReturn$Editcodes;
import model.eventtree.CCrotch;

/**
 * Changes the description of a condition.
 */
class EventTreePresenter$ChangeConditionDescriptionCommand extends Command 
{
	/**
	 * Captured at construction, so undo and redo apply to the language that was selected when the
	 * text was typed.
	 */
	private String languageCode;
	final CCrotch crotch;
	/**
	 * Package-private: the presenter fills in oldDescription and updates newDescription when
	 * merging consecutive edits.
	 */
	String newDescription;
	String oldDescription;
	private boolean executed = false;	//keeps track whether object is executed the first time already.
	private EventTreePresenter owner;

	EventTreePresenter$ChangeConditionDescriptionCommand(EventTreePresenter owner, EventTreePresenter p, CCrotch crotch, String newDescription) {
            super(p);
            this.owner = owner;
            languageCode = Presenter.getSelectedLanguageString();
            description = "change description of condition.";
            this.crotch = crotch;
            this.newDescription = newDescription;
	}

	@Override
	public EditReturn execute() 
	{
		EditReturn er;
		if (crotch.getCondition().setDescription(languageCode, newDescription))
		{
			// There is no model undo; unexecute restores oldDescription instead.
			er = new EditReturn(EditReturn$Editcodes.CHANGED_NO_UNDO, "", null);
		}
		else
		{
			er = new EditReturn(EditReturn$Editcodes.NOT_CHANGED, "", null);
		}

		owner.markChanged();
		// The first run comes from the edit in progress and leaves the selection alone. Only redo
		// reselects the crotch.
		if (executed) 
		{
			owner.selectObject(crotch);
		}
		owner.updateGraphicsPanel();
		executed = true;
		return er;
	}

	@Override
	public void unexecute() 
	{
		crotch.getCondition().setDescription(languageCode, oldDescription);
		owner.markChanged();
		owner.selectObject(crotch);
	}
}
