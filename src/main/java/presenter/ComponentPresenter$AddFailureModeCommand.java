package presenter;

import model.EditReturn;
import model.IUndo;
import model.component.CComponent;
import model.component.CFailureMode;

// Insert failure mode
class ComponentPresenter$AddFailureModeCommand extends Command {
    private ComponentPresenter presenter;
    private CFailureMode failureMode;
    private IUndo undo;

    ComponentPresenter$AddFailureModeCommand(ComponentPresenter presenter, ComponentPresenter p, CFailureMode failureMode) {
        super(p);
        this.presenter = presenter;
        description = "add failure mode.";
        this.failureMode = failureMode;
    }

    @Override
    public EditReturn execute() {
        // The model supplies the undo object that unexecute relies on.
        EditReturn ret = ((CComponent)presenter.model).addFailureMode(failureMode);
        undo = ret.getUndo();
        presenter.markModified();
        // The new mode becomes the selection. Undo clears the selection again.
        presenter.setSelectedFailureMode(failureMode);
        return ret;
    }

    @Override
    public void unexecute() {
        undo.undo();
        presenter.markModified();
        presenter.setSelectedFailureMode((CFailureMode) null);
    }
}
