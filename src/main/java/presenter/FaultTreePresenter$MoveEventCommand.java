package presenter;

import model.EditReturn;
import model.EditReturn$Editcodes;
import model.IUndo;
import model.faulttree.CFaultTree;
import model.faulttree.ITreeEvent;

import view.MainWindow;

class FaultTreePresenter$MoveEventCommand extends Command
{
	// PRIVATE FIELDS
		private ITreeEvent event;
		/**
		 * Only LEFT, UP and RIGHT move the event; any other direction yields OP_NOT_POSS.
		 */
		private ProjectModelPresenter$Directions direction;
		private IUndo undo;
		
	// references
		private FaultTreePresenter presenter;
		
	// CONSTRUCTORS
    FaultTreePresenter$MoveEventCommand(FaultTreePresenter presenter, FaultTreePresenter presenter_, ITreeEvent event, ProjectModelPresenter$Directions direction)
	{
		super(presenter_);
		this.presenter = presenter;
		description = "move event.";
		this.event = event;	
		this.direction = direction;
	}
    
    // EXECUTE 
    @Override
    public EditReturn execute()
	{
		// Assigned in every branch, including default, so it is always set before use.
		EditReturn result;
		// switch according to direction
		switch(direction)
		{
			case LEFT:
				result = ((CFaultTree)presenter.model).moveLeft(event);
				break;
			case UP:
				result = ((CFaultTree)presenter.model).moveUp(event);
				break;
			case RIGHT:
				result = ((CFaultTree)presenter.model).moveRight(event);
				break;	
			default:
				result = new EditReturn(EditReturn$Editcodes.OP_NOT_POSS,"",null);		// only the cases above are possible
		}
		MainWindow.setStatusText(result.text);
		// unexecute() uses this undo, so undo must follow execute().
		this.undo = result.getUndo();
		presenter.refreshView();
		// The moved event stays selected after the move and after undo.
		presenter.setSelectedEvent(event);
		// return
		return result;
	}
	
	// UNDO
	@Override
	public void unexecute() 
	{
		// Restore the model before refreshing so the reselected event is shown in its old place.
		undo.undo();
		presenter.refreshView();
		presenter.setSelectedEvent(event);
	}
}
