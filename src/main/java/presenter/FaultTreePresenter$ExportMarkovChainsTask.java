package presenter;

import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import model.CMarkovChains$FinalChainTypes;
import model.CProject;
import model.faulttree.CFaultTree;
import model.faulttree.CGateEvent;
import model.faulttree.ITreeEvent;

import org.jdom2.Element;

import view.TextOutput;
import view.TextOutput$TextCategories;

/**
 * doInBackground runs off the event thread; done() runs on it and writes the file.
 */
class FaultTreePresenter$ExportMarkovChainsTask extends SwingWorker<Element,Object>
{
	// DIRECTLY ACCESSIBLE FIELDS
		CMarkovChains$FinalChainTypes chainTypes = CMarkovChains$FinalChainTypes.FINAL;
		boolean showDetails;
		CGateEvent gateEvent;
		File file;
	
	// PRIVATE FIELDS
		private Element result;
		
		// refs
			private FaultTreePresenter presenter;
			
	// CONSTRUCTORS
		FaultTreePresenter$ExportMarkovChainsTask(FaultTreePresenter presenter)
		{
			this.presenter = presenter;
		}
	
	@Override
	public void done()
	{
		// Clear the shared dialog first, so a new task can only start once this one finishes.
		if(Presenter.progressDialog != null)
		{
			Presenter.progressDialog.dispose();
			Presenter.progressDialog = null;
		}
		
		try 
		{
        	this.result = get();
        	// result is null if no dialog existed or the top event was not a gate.
        	FaultTreePresenter.saveMarkovChains(result,file);
    	} 
		catch(InterruptedException ignore) 
		{
        	// Interruption ends silently: nothing is saved and no message is shown.
        	return;
    	} 
        catch(ExecutionException e) 
		{
        	// ExecutionException wraps the exception thrown in doInBackground, so its cause has
        	// the useful message.
        	String why = null;
        	Throwable cause = e.getCause();
        	if(cause != null)
        	{
        	    why = cause.getMessage();
        	} 
        	else 
        	{
        	    why = e.getMessage();
        	}
        	TextOutput.addText("Error exporting Markov chains: " + why, TextOutput$TextCategories.Error);
    	}
	}
	
	@Override
	public Element doInBackground() 
	{
		// Without a progress dialog nothing is exported.
		if(Presenter.progressDialog == null)
			return null;
		CFaultTree ft = (CFaultTree)presenter.model;
		ITreeEvent topEvent =  ft.determineFinalTopEventForMarkov(gateEvent);
		// Only a gate event can export Markov chains.
		if(!(topEvent instanceof CGateEvent))
			return null;
		return ((CGateEvent)topEvent).exportMarkovChains(Presenter.progressDialog,ft,chainTypes,showDetails,CProject.getV6ProjectNamespace());
	}
}
