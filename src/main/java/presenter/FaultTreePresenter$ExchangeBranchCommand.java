package presenter;

import model.EditReturn;
import model.IUndo;
import model.faulttree.CFaultTree;
import model.faulttree.CGateEvent;
import model.faulttree.ITreeEvent;

import view.MainWindow;

class FaultTreePresenter$ExchangeBranchCommand extends Command
{
	// PRIVATE FIELDS
		private ITreeEvent event;
		/**
		 * Set by execute() and used by unexecute(), so undo must follow execute().
		 */
		private IUndo undo;
		private CGateEvent newBranch;
		
	// references
		private FaultTreePresenter presenter;
		
	// CONSTRUCTORS
    FaultTreePresenter$ExchangeBranchCommand(FaultTreePresenter presenter, FaultTreePresenter presenter_, ITreeEvent event, CGateEvent newBranch)
	{
		super(presenter_);
		this.presenter = presenter;
		description = "exchange branch.";
		this.event = event;
		this.newBranch = newBranch;
	}
    
    // EXECUTE 
    @Override
    public EditReturn execute()
	{
		EditReturn result = ((CFaultTree)presenter.model).exchangeBranch(event,newBranch);
		MainWindow.setStatusText(result.text);
		this.undo = result.getUndo();
		presenter.refreshView();
		// After the exchange, the new branch is selected, not the replaced event.
		presenter.setSelectedEvent(newBranch);
		// return
		return result;
	}
	
	// UNDO
	@Override
	public void unexecute()
	{
		// Undo swaps the original event back in, so selection returns to it rather than to
		// newBranch.
		undo.undo();
		presenter.refreshView();
		presenter.setSelectedEvent(event);
	}
}
