package presenter;

import java.awt.Color;

import model.EditReturn;
import model.EditReturn$Editcodes;
import model.IVisParams;
import model.faulttree.ITreeEvent;

/**
 * Commands to handle the undo / redo list
 */
class FaultTreePresenter$ChangeColorCommand extends Command {
    private ITreeEvent event;
    private Color oldColor;
    private Color newColor;
    private FaultTreePresenter presenter;

    FaultTreePresenter$ChangeColorCommand(final FaultTreePresenter presenter, final FaultTreePresenter owner,
                       final ITreeEvent event,
                       final Color newColor) {
        super(owner);
        this.presenter = presenter;
        description = "adjust event color";
        this.event = event;
        this.newColor = newColor;
    }

    @Override
    public EditReturn execute() {  // This change requires no undo.
        // The display will be updated, of course.
        IVisParams vp = event.getVisParams();
        // Events without this presenter's visual parameters carry no color; nothing is changed and
        // no old color is recorded.
        if (! (vp instanceof FaultTreePresenter$TreeEventVisParams)) {
            return new EditReturn(EditReturn$Editcodes.OP_NOT_POSS, "No vis data available.", null);
        }
        FaultTreePresenter$TreeEventVisParams fvp = (FaultTreePresenter$TreeEventVisParams) vp;
        // The previous color is kept so unexecute can put it back.
        oldColor = fvp.color;
        fvp.color = newColor;
        presenter.markModified();
        // Color lives only in the visual parameters, so a redraw is needed to show it.
        presenter.updateGraphicsPanel();
        // This change is not explicitly undoable.
        return new EditReturn(EditReturn$Editcodes.CHANGED_NO_UNDO, "", null);
    }

    @Override
    public void unexecute() {
        // The cast has no type check, so this relies on execute having passed the type test above.
        FaultTreePresenter$TreeEventVisParams fvp = (FaultTreePresenter$TreeEventVisParams) event.getVisParams();
        fvp.color = oldColor;
        presenter.markModified();
        presenter.updateGraphicsPanel();
    }
}
