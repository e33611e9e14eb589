package presenter;

import model.CGenericBasicEvent;
import model.EditReturn;
import model.EditReturn$Editcodes;
import model.IUndo;
import model.faulttree.CTreeBasicEvent;

import view.MainWindow;

/**
 * Commands to handle the undo / redo list
 */
class FaultTreePresenter$ChangeTreeBasicEventCommand extends Command {
    private CTreeBasicEvent event;
    /**
     * The constructor sets either genericEvent or stringField; execute checks genericEvent first.
     */
    private CGenericBasicEvent genericEvent = null;
    private FaultTreePresenter$TreeBasicEventStringValues stringField = null;
    private String value = null;
    private IUndo undo;
    private FaultTreePresenter presenter;

    FaultTreePresenter$ChangeTreeBasicEventCommand(final FaultTreePresenter presenter,
                                final FaultTreePresenter owner,
                                final CTreeBasicEvent event,
                                final CGenericBasicEvent gbe) {
        super(owner);
        this.presenter = presenter;
        description = "change basic event GBE.";
        this.event = event;
        this.genericEvent = gbe;
    }

    FaultTreePresenter$ChangeTreeBasicEventCommand(final FaultTreePresenter presenter,
                                final FaultTreePresenter owner,
                                final CTreeBasicEvent event,
                                final FaultTreePresenter$TreeBasicEventStringValues stringField,
                                final String value) {
        super(owner);
        this.presenter = presenter;
        description = "change basic event GBE.";
        this.event = event;
        this.stringField = stringField;
        this.value = value;
    }

    @Override
    public EditReturn execute() {
        EditReturn er;

        if (genericEvent != null) {
            // Assigns a different generic basic event; the result carries the undo for the
            // previous assignment.
            er = event.setGenericBasicEvent(genericEvent);
        } else if (stringField != null) {
            switch (stringField) {
                // TBE_QUAL and TBE_SUFFIX both take the text value as given.
                case TBE_QUAL:
                    er = event.setQualitativeText(value);
                    break;
                case TBE_SUFFIX:
                    er = event.setSuffix(value);
                    break;
                default:  // Should not occur
                    er = new EditReturn(EditReturn$Editcodes.OP_NOT_POSS, "No method implemented (Software fault).", null);
                    break;
            }
        } else {  // Should not occur as well
            // Returns before undo is set, so nothing in the model changes.
            return new EditReturn(EditReturn$Editcodes.OP_NOT_POSS, "", null);
        }

        MainWindow.setStatusText(er.text);
        undo = er.getUndo();
        presenter.markModified();
        presenter.setSelectedEvent(event);
        return er;
    }

    @Override
    public void unexecute() {
        // Uses the undo handle from the last execute; unlike adding an event, the edited event
        // stays selected afterwards.
        undo.undo();
        presenter.markModified();
        presenter.setSelectedEvent(event);
    }

}
