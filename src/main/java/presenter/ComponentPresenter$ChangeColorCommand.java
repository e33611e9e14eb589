package presenter;

import java.awt.Color;

import model.EditReturn;
import model.EditReturn$Editcodes;
import model.IVisParams;
import model.component.CFailureMode;

// event colour
class ComponentPresenter$ChangeColorCommand extends Command {
    private ComponentPresenter p;
    private CFailureMode failureMode;
    private Color previousColor;
    private Color newColor;

    ComponentPresenter$ChangeColorCommand(ComponentPresenter p, ComponentPresenter p2, CFailureMode failureMode, Color color) {
        super(p2);
        this.p = p;
        description = "adjust failure color";
        this.failureMode = failureMode;
        newColor = color;
    }

    @Override
    public EditReturn execute() {
        IVisParams visParams;
        ComponentPresenter$ComponentEventVisParams fcvp;
        // Fails with OP_NOT_POSS when the mode has no vis params of this type. The old colour is
        // kept for unexecute.
        if ((visParams = failureMode.getVisParams()) instanceof ComponentPresenter$ComponentEventVisParams) {
            fcvp = (ComponentPresenter$ComponentEventVisParams) visParams;
            previousColor = fcvp.color;
            fcvp.color = newColor;
        } else {
            return new EditReturn(EditReturn$Editcodes.OP_NOT_POSS, "No vis data available.", null);
        }
        p.markModified();
        p.setSelectedFailureMode(failureMode);
        // Success is always reported as CHANGED_NO_UNDO.
        return new EditReturn(EditReturn$Editcodes.CHANGED_NO_UNDO, "", null);
    }

    @Override
    public void unexecute() {
        // Assumes execute ran successfully, so the vis params have the expected type.
        ComponentPresenter$ComponentEventVisParams fcvp = (ComponentPresenter$ComponentEventVisParams) failureMode.getVisParams();
        fcvp.color = previousColor;
        p.markModified();
        p.setSelectedFailureMode(failureMode);
    }
}
