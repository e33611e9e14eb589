package presenter;

import java.util.Comparator;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

import model.CNameValueUnitListEntry;
import model.CResultList;
import model.faulttree.CFaultTree;

import view.HTMLFrame;
import view.MainWindow;
import view.TextOutput;
import view.TextOutput$TextCategories;

/**
 * doInBackground finds or calculates prime implicants off the event thread; done() reports and
 * shows them on it.
 */
class FaultTreePresenter$PrimeImplicantsTask extends SwingWorker<Boolean,Object>
{
	// DIRECTLY ACCESSIBLE FIELDS
		boolean showResult;
	
	// PRIVATE FIELDS
		
		// refs
			private FaultTreePresenter presenter;
			
	// CONSTRUCTORS
		FaultTreePresenter$PrimeImplicantsTask(FaultTreePresenter presenter)
		{
			this.presenter = presenter;
		}
	
	@Override
	public void done()
	{
		// Clear the shared dialog first, so later tasks do not reuse a disposed one.
		if(Presenter.progressDialog != null)
		{
			Presenter.progressDialog.dispose();
			Presenter.progressDialog = null;
		}
		
		try 
		{
        	// false means no dialog, a failed calculation, or a qualitative tree without prime
        	// implicants.
        	if(!get())
			{
				TextOutput.addText("Error in determination or calculation of prime implicants: ",TextOutput$TextCategories.Error);
				MainWindow.setStatusText("Error in determination or calculation of prime implicants.");
				return;
			}
        	else
			{
				CFaultTree ft = (CFaultTree)presenter.model;
        		// Even on success the tree may hold no prime implicants.
        		if(!ft.isPIsAvailable())
					MainWindow.setStatusText("No prime implicants available.");	
				else
				{
            		if(showResult == true)
					{
						// file filter for saving the PI data
						FileNameExtensionFilter filter = new FileNameExtensionFilter("PI Files","pis");
						CResultList piList = ft.getPiList();
						Comparator<CNameValueUnitListEntry> comp = null;				// compare function used in the next two sections
						// Qualitative trees have no values, so sort by name; otherwise largest
						// value first.
						if(presenter.isFTQualitative())
							comp = CNameValueUnitListEntry.getListEntryNameComparator();
						else
							comp = CNameValueUnitListEntry.getListEntryValueDecreaseComparator();
						String htmlString = piList.toHtmlString(comp,FaultTreePresenter.maxOffset);
						// Without HTML no frame opens and no message is shown.
						if(htmlString == null)
							return;
						// string for pi data save
						String piDataString = piList.toSeparatedString(comp, ";");
						// result frame
						JFrame cutsetDialog = new HTMLFrame(presenter.model,"Prime implicants of " + presenter.getMemberName(),"showCutsets.png",piDataString,htmlString,filter);
						cutsetDialog.setVisible(true);
						// Registered so the presenter can track this frame among its open frames.
						presenter.addFrameToOpenFrames(cutsetDialog);
						cutsetDialog.setLocationRelativeTo(Presenter.mainFrame);
        			}
				}
			}		
    	}
		catch(InterruptedException ignore) 
		{
			// Interruption ends silently with no message.
			return;
    	} 
        catch(ExecutionException e) 
		{
           	String why = null;
           	Throwable cause = e.getCause();
           	if(cause != null) 
           		why = cause.getMessage();
			else 
           		why = e.getMessage();
            // Prefer the cause's message, since ExecutionException wraps the one from
            // doInBackground.
            TextOutput.addText("Error in determination of prime implicants: " + why, TextOutput$TextCategories.Error);
			MainWindow.setStatusText("Error in determination or calculation of prime implicants.");
        }	
	}

	@Override
	public Boolean doInBackground() 
	{
		// Without a progress dialog the calculation is skipped and done() reports an error.
		if(Presenter.progressDialog == null)
			return false;
		CFaultTree ft = (CFaultTree)presenter.model;
		// Qualitative trees are not calculated; only existing prime implicants count.
		if(presenter.isFTQualitative())
			return ft.isPIsAvailable();
		else
		{
			// Existing prime implicants are only recalculated; otherwise they are determined
			// first.
			if(ft.isPIsAvailable())
				return (Boolean)ft.calculatePIs(Presenter.progressDialog);
			else
        		return (Boolean)ft.determineAndCalculatePIs(Presenter.progressDialog);
		}
	}
}
