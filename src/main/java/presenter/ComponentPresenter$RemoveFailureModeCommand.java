package presenter;

import model.EditReturn;
import model.IUndo;
import model.component.CComponent;
import model.component.CFailureMode;

// Remove failure mode
class ComponentPresenter$RemoveFailureModeCommand extends Command {
    private ComponentPresenter presenter;
    private CFailureMode failureMode;
    private IUndo undo;

    ComponentPresenter$RemoveFailureModeCommand(ComponentPresenter presenter, ComponentPresenter p, CFailureMode failureMode) {
        super(p);
        this.presenter = presenter;
        description = "remove failure mode.";
        this.failureMode = failureMode;
    }

    @Override
    public EditReturn execute() {
        // The model supplies the undo object that unexecute relies on.
        EditReturn ret = ((CComponent)presenter.model).removeFailureMode(failureMode);
        undo = ret.getUndo();
        presenter.markModified();
        presenter.setSelectedFailureMode((CFailureMode) null);
        return ret;
    }

    @Override
    public void unexecute() {
        undo.undo();
        presenter.markModified();
        // After undo, the restored failure mode is selected again.
        presenter.setSelectedFailureMode(failureMode);
    }
}
