package presenter;

import model.CGenericBasicEvent;
import model.EditReturn;
import model.IUndo;
import model.eventtree.CCase;

import view.MainWindow;

/**
 * Changes the GBE linked to a case.
 */
class EventTreePresenter$ChangeCaseCommand extends Command 
{
	private CCase cas;
	private CGenericBasicEvent newGBE;
	private IUndo undo;
	private EventTreePresenter owner;

	EventTreePresenter$ChangeCaseCommand(EventTreePresenter owner, EventTreePresenter p, CCase cas, CGenericBasicEvent newGBE) 
	{
            super(p);
            this.owner = owner;
            description = "change case GBE.";
            this.cas = cas;
            this.newGBE = newGBE;
	}

	@Override
	public EditReturn execute() 
	{
		// The case stays selected after both execute and undo. unexecute relies on the undo stored
		// here, so it is only valid after execute.
		EditReturn er = cas.setGenericBasicEvent(newGBE);
		MainWindow.setStatusText(er.text);
		undo = er.getUndo();
		owner.markChanged();
		owner.selectObject(cas);
		return er;
	}

	@Override
	public void unexecute() 
	{
		undo.undo();
		owner.markChanged();
		owner.selectObject(cas);
	}
}
