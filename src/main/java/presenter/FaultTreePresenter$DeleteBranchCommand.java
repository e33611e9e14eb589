package presenter;

import model.EditReturn;
import model.IUndo;
import model.faulttree.CFaultTree;
import model.faulttree.ITreeEvent;

import view.MainWindow;

class FaultTreePresenter$DeleteBranchCommand extends Command
{
	// PRIVATE FIELDS
		private ITreeEvent event;
		private IUndo undo;
		
	// references
		private FaultTreePresenter presenter;
		
	// CONSTRUCTORS
    FaultTreePresenter$DeleteBranchCommand(FaultTreePresenter presenter, FaultTreePresenter presenter_, ITreeEvent event)
	{
		super(presenter_);
		this.presenter = presenter;
		description = "delete branch.";
		this.event = event;	
	}
    
    // EXECUTE 
    @Override
    public EditReturn execute()
	{
		EditReturn result = ((CFaultTree)presenter.model).deleteBranch(event);
		MainWindow.setStatusText(result.text);
		// unexecute() calls this undo, so it must only run after execute().
		this.undo = result.getUndo();
		presenter.refreshView();
		// The deleted event no longer stays selected; undo selects it again.
		presenter.setSelectedEvent(null);
		// return
		return result;
	}
	
	// UNDO
	@Override
	public void unexecute()
	{
		// Restore the model first so the refreshed view can show the reselected event.
		undo.undo();
		presenter.refreshView();
		presenter.setSelectedEvent(event);
	}
}
