package presenter;

import model.EditReturn;
import model.EditReturn$Editcodes;
import model.component.CFailureMode;

// Change description of failure mode command
class ComponentPresenter$ChangeDescriptionCommand extends Command {
    private ComponentPresenter presenter;
    CFailureMode failureMode;
    String oldDescription;
    String newDescription;
    private boolean executed = false;
    private String language;

    ComponentPresenter$ChangeDescriptionCommand(ComponentPresenter presenter, ComponentPresenter p, CFailureMode failureMode, String newDescription) {
        super(p);
        this.presenter = presenter;
        // The language is fixed when the command is created, so redo and undo change the same
        // language entry even if the selected language changes later.
        language = Presenter.getSelectedLanguageString();
        description = "change description of failure mode.";
        this.failureMode = failureMode;
        this.newDescription = newDescription;
    }

    @Override
    public EditReturn execute() {
        // The old text is re-read on every execute.
        oldDescription = this.failureMode.getDescription(language);
        EditReturn ret;
        if (failureMode.setDescription(language, newDescription)) {
            ret = new EditReturn(EditReturn$Editcodes.CHANGED_NO_UNDO, "", null);
        } else {
            ret = new EditReturn(EditReturn$Editcodes.NOT_CHANGED, "", null);
        }
        presenter.markModified();
        // Only re-executions (redo) reselect the mode and refresh the panels. The first run only
        // repaints.
        if ( executed == true ) {
            presenter.setSelectedFailureMode(failureMode);
        }
        presenter.updateGraphicsPanel();
        executed = true;
        return ret;
    }

    @Override
    public void unexecute() {
        failureMode.setDescription(language, oldDescription);
        presenter.markModified();
        presenter.setSelectedFailureMode(failureMode);
    }
}
