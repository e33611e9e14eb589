package presenter;

import model.Conversions;
import model.EditReturn;
import model.EditReturn$Editcodes;
import model.IUndo;
import model.component.CComponent;
import model.component.CFailureMode;

// Change component data command
class ComponentPresenter$ChangeComponentCommand extends Command {
    private ComponentPresenter presenter;
    private ComponentPresenter$ComponentCheckboxes checkbox = null;
    private boolean checked;
    private ComponentPresenter$ComponentDoubleValues doubleValue = null;
    private String value;
    private IUndo undo;

    ComponentPresenter$ChangeComponentCommand(ComponentPresenter presenter, ComponentPresenter p, ComponentPresenter$ComponentCheckboxes cb, boolean checked) {
        super(p);
        this.presenter = presenter;
        description = "change component data.";
        this.checkbox = cb;
        this.checked = checked;
    }

    ComponentPresenter$ChangeComponentCommand(ComponentPresenter presenter, ComponentPresenter p, ComponentPresenter$ComponentDoubleValues dv, String value) {
        super(p);
        this.presenter = presenter;
        description = "change component data.";
        this.doubleValue = dv;
        this.value = value;
    }

    @Override
    public EditReturn execute() {
        EditReturn ret;
        CComponent component = (CComponent)presenter.model;
        // Each constructor sets either the checkbox or the double field. The other stays null.
        if (checkbox != null) {
            switch(checkbox) {
                case REPAIRABLE:
                    ret = component.setRepairable(checked);
                    break;
                default:
                    return new EditReturn(EditReturn$Editcodes.OP_NOT_POSS, "", null);
            }
        } else if ( doubleValue != null) {
            switch (doubleValue) {
                case LIFETIME:
                    // The input text goes through Conversions.s2d, with a different second
                    // argument per field.
                    ret = component.setTComponentLife(Conversions.s2d(value, 1000.0));
                    break;
                case TCHECK:
                    ret = component.setTcheck(Conversions.s2d(value, 1.0));
                    break;
                case T0_CHECK:
                    ret = component.setCheckT0(Conversions.s2d(value, 0.0));
                    break;
                case TREPAIR:
                    ret = component.setTrepair(Conversions.s2d(value, 1.0));
                    break;
                default:
                    return new EditReturn(EditReturn$Editcodes.OP_NOT_POSS, "", null);
            }
        } else {
            return new EditReturn(EditReturn$Editcodes.OP_NOT_POSS, "", null);
        }
        // Any component change clears the selection, so the component properties panel is shown
        // afterwards.
        undo = ret.getUndo();
        presenter.markModified();
        presenter.setSelectedFailureMode((CFailureMode)null);
        return ret;
    }

    @Override
    public void unexecute() {
        // Needs the undo object from a successful execute.
        undo.undo();
        presenter.markModified();
        presenter.setSelectedFailureMode((CFailureMode)null);
    }
}
