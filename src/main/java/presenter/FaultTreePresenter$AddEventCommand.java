package presenter;

import model.EditReturn;
import model.IUndo;
import model.faulttree.CFaultTree;
import model.faulttree.CGateEvent;
import model.faulttree.ITreeEvent;

import view.MainWindow;

/**
 * Commands to handle the undo / redo list
 */
class FaultTreePresenter$AddEventCommand extends Command {
    private CGateEvent gate;
    private ITreeEvent event;
    private IUndo undo;
    private FaultTreePresenter presenter;

    FaultTreePresenter$AddEventCommand(final FaultTreePresenter presenter, final FaultTreePresenter owner,
                                       final CGateEvent gate, final ITreeEvent event) {
        super(owner);
        this.presenter = presenter;
        description = "add event.";
        this.gate = gate;
        this.event = event;
    }

    @Override
    public EditReturn execute() {
        // The undo handle from the model's result is kept for unexecute, so unexecute must only
        // run after execute.
        EditReturn er = ((CFaultTree) presenter.model).addBranch(gate, event, -1);
        MainWindow.setStatusText(er.text);
        undo = er.getUndo();
        presenter.markModified();
        presenter.setSelectedEvent(event);
        return er;
    }

    @Override
    public void unexecute() {
        undo.undo();
        presenter.markModified();
        // After undo the added event no longer exists, so the selection moves back to the parent
        // gate.
        presenter.setSelectedEvent(gate);
    }
}
