package presenter;

import model.Conversions;
import model.EditReturn;
import model.EditReturn$Editcodes;
import model.IUndo;
import model.component.CFailureMode;
import model.component.CWeibullFailureMode;

// Change failure mode data command
class ComponentPresenter$ChangeFailureModeCommand extends Command {
    private ComponentPresenter presenter;
    private CFailureMode failureMode;
    private ComponentPresenter$FailureModeCheckboxes checkboxes = null;
    private boolean checked;
    private ComponentPresenter$FailureModeDoubleValues doubleValues = null;
    private ComponentPresenter$FailureModeStringValues stringValues = null;
    private String value;
    private IUndo undo;

    ComponentPresenter$ChangeFailureModeCommand(ComponentPresenter presenter, ComponentPresenter p, CFailureMode failureMode, ComponentPresenter$FailureModeCheckboxes cb, boolean checked) {
        super(p);
        this.presenter = presenter;
        description = "change failure mode data.";
        this.failureMode = failureMode;
        this.checkboxes = cb;
        this.checked = checked;
    }

    ComponentPresenter$ChangeFailureModeCommand(ComponentPresenter presenter, ComponentPresenter p, CFailureMode failureMode, ComponentPresenter$FailureModeDoubleValues dv, String value) {
        super(p);
        this.presenter = presenter;
        description = "change failure mode data.";
        this.failureMode = failureMode;
        this.doubleValues = dv;
        this.value = value;
    }

    ComponentPresenter$ChangeFailureModeCommand(ComponentPresenter presenter, ComponentPresenter p, CFailureMode failureMode, ComponentPresenter$FailureModeStringValues sv, String value) {
        super(p);
        this.presenter = presenter;
        description = "change failure mode data.";
        this.failureMode = failureMode;
        this.stringValues = sv;
        this.value = value;
    }

    @Override
    public EditReturn execute() {
        EditReturn ret;
        // Exactly one of the checkbox, double and string fields is set by the constructor used.
        if (checkboxes != null) {
            switch(checkboxes) {
                case SAFE:
                    ret = failureMode.setSafe(checked);
                    break;
                default:
                    return new EditReturn(EditReturn$Editcodes.OP_NOT_POSS, "", null);
            }
        } else if ( doubleValues != null) {
            // Numeric parameters exist only for Weibull modes. Any other mode gets OP_NOT_POSS and
            // nothing is changed.
            if ( !(failureMode instanceof CWeibullFailureMode)) {
                return new EditReturn(EditReturn$Editcodes.OP_NOT_POSS, "Unknown failure mode model.", null);
            }
            CWeibullFailureMode wMode = (CWeibullFailureMode) failureMode;
            switch(doubleValues) {
                case WEIBULL_MU:
                    // The input is a mean time and is stored as its reciprocal rate, e.g. 1000
                    // becomes a lambda of 0.001. An input of 0 gives positive infinity in double
                    // arithmetic.
                    ret = wMode.setLambda(1. / Conversions.s2d(value, 1000.));
                    break;
                case WEIBULL_LAMBDA:
                    ret = wMode.setLambda(Conversions.s2d(value, 0.001));
                    break;
                case WEIBULL_K:
                    ret = wMode.setK(Conversions.s2d(value, 1.));
                    break;
                case WEIBULL_T0:
                    ret = wMode.setT0(Conversions.s2d(value, 0.));
                    break;
                case WEIBULL_TB10:
                    ret = wMode.setTb10(Conversions.s2d(value, 1.));
                    break;
                default:
                    return new EditReturn(EditReturn$Editcodes.OP_NOT_POSS, "", null);
            }
        } else if ( stringValues != null) {
            switch(stringValues) {
                case EVENTNAME:
                    ret = failureMode.setName(this.value);
                    break;
                default:
                    return new EditReturn(EditReturn$Editcodes.OP_NOT_POSS, "", null);
            }
        } else {
            return new EditReturn(EditReturn$Editcodes.OP_NOT_POSS, "", null);
        }
        // The undo comes from the model, and unexecute relies on it. The edited mode stays
        // selected so the panel shows the new values.
        undo = ret.getUndo();
        presenter.markModified();
        presenter.setSelectedFailureMode(failureMode);
        return ret;

    }

    @Override
    public void unexecute() {
        undo.undo();
        presenter.markModified();
        presenter.setSelectedFailureMode(failureMode);
    }
}
