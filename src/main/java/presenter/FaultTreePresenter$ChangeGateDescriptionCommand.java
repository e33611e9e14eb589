package presenter;

import model.EditReturn;
import model.EditReturn$Editcodes;
import model.faulttree.CGateEvent;

/**
 * Commands to handle the undo / redo list
 */
class FaultTreePresenter$ChangeGateDescriptionCommand extends Command {
    private String languageCode;
    final CGateEvent gate;
    String newDescription;
    String oldDescription;
    private boolean executed = false;
    private FaultTreePresenter presenter;

    FaultTreePresenter$ChangeGateDescriptionCommand(final FaultTreePresenter presenter,
                                                    final FaultTreePresenter owner,
                                                    final CGateEvent node, final String newDescription) {
        super(owner);
        this.presenter = presenter;
        // The language is fixed at construction, so later redo and undo act on the same language
        // even if the selected language changes.
        languageCode = Presenter.getSelectedLanguageString();
        description = "change description of gate.";
        this.gate = node;
        this.newDescription = newDescription;
    }

    @Override
    public EditReturn execute() {
        EditReturn er;
        // setDescription reports whether the text changed; neither result carries an undo handle,
        // so unexecute writes the text back itself.
        if (gate.setDescription(languageCode, newDescription)) {
            er = new EditReturn(EditReturn$Editcodes.CHANGED_NO_UNDO, "", null);
        } else {
            er = new EditReturn(EditReturn$Editcodes.NOT_CHANGED, "", null);
        }
        presenter.markModified();
        if (executed) {
            // Don't need it before the first time.
            presenter.setSelectedEvent(gate);
        }
        presenter.updateGraphicsPanel();
        // From now on, execute counts as a redo.
        executed = true;
        return er;
    }

    @Override
    public void unexecute() {
        gate.setDescription(languageCode, oldDescription);
        presenter.markModified();
        presenter.setSelectedEvent(gate);
    }
}
