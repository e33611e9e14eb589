package presenter;

import model.EditReturn;
import model.EditReturn$Editcodes;
import model.IUndo;
import model.eventtree.CCrotch;

import view.MainWindow;

/**
 * Changes the setting of 'always' value of crotch.
 */
class EventTreePresenter$ChangeCrotchCommand extends Command 
{
	private CCrotch crotch;
	private EventTreePresenter$CrotchCheckboxes box = null;
	private boolean newval;
	private IUndo undo;
	private EventTreePresenter owner;

	EventTreePresenter$ChangeCrotchCommand(EventTreePresenter owner, EventTreePresenter p, CCrotch crotch, EventTreePresenter$CrotchCheckboxes box, boolean newval) 
	{
            super(p);
            this.owner = owner;
            description = "change crotch data.";
            this.crotch = crotch;
            this.box = box;
            this.newval = newval;
	}

	@Override
	public EditReturn execute() {
		EditReturn er;
		// Only ALWAYS is handled; other values give OP_NOT_POSS with no undo. A null box returns
		// OP_NOT_POSS without status text or changed flag. The crotch stays selected after execute
		// and undo.
		if (box != null) {
			switch (box) {
				case ALWAYS:
					er = crotch.setAlways(newval);
					break;

				default:
					er = new EditReturn(EditReturn$Editcodes.OP_NOT_POSS, "No method implemented (Software fault).", null);
			}

			MainWindow.setStatusText(er.text);
			undo = er.getUndo();
			owner.markChanged();
			owner.selectObject(crotch);
			return er;
		}
		return new EditReturn(EditReturn$Editcodes.OP_NOT_POSS, "", null);
	}

	@Override
	public void unexecute() 
	{
		undo.undo();
		owner.markChanged();
		owner.selectObject(crotch);
	}
}
