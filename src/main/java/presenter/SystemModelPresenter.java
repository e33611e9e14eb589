package presenter;

import java.awt.Color;
import java.io.File;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

import model.CNameValueUnitListEntry;
import model.CResultList;
import model.Conversions;
import model.CSystemModel;
import model.CSystemModel.CalcValues;
import model.CSystemModel.EvaluationModes;

import view.GraphicScrollPane;
import view.HTMLFrame;
import view.MainWindow;
import view.SafetyValuesChartFrame;
import view.TextOutput;

/**
 * Superclass for the presenter of system models.
 */
public abstract class SystemModelPresenter extends ProjectModelPresenter {
	
	/**
	 * Parent scroll pane of the graphic editor.
	 */
	protected GraphicScrollPane graphicScrollPane;

	/**
	 * Background Swing (Progress) task which is responsible for evaluation.
	 */
	private SystemModelPresenter.EvaluationTask evaluationTask;

	/**
	 * Background Swing (Progress) task which is responsible for calculating
	 * importancies.
	 */
	private SystemModelPresenter.CalcImportanciesTask importanciesTask;
	
	/**
	 * List of importancies that the user has selected for the last calculation.
	 */
	private static List selectedImportancies = null;
	
	/**
	 * Simple constructor.
	 */
	protected SystemModelPresenter(File f, boolean importedMode) {
		super(f, importedMode);
	}

	/**
	 * Returns null for non-system models. The boolean flags depend on the calc value: Q and HQ
	 * differ only in the last flag, and any other value uses a different set.
	 */
	public final SafetyValuesChartFrame createChart() {
		if (this.model instanceof CSystemModel == false) {
			return null;
		}
		CSystemModel model = (CSystemModel)this.model;
		SafetyValuesChartFrame frame;
		
		switch (model.getCalcValue()) {
		case Q:
			frame = new SafetyValuesChartFrame(model,
					model.getTimeVect(),
					model.getQVect(), model.getfVect(), model.getFVect(),
					model.getwVect(), model.gethVect(),
					true, false, false, false, false);
			break;
		case HQ:
			frame = new SafetyValuesChartFrame(model,
					model.getTimeVect(),
					model.getQVect(), model.getfVect(), model.getFVect(),
					model.getwVect(), model.gethVect(),
					true, false, false, false, true);
			break;
		default:
			frame = new SafetyValuesChartFrame(model,
					model.getTimeVect(),
					model.getQVect(), model.getfVect(), model.getFVect(),
					model.getwVect(), model.gethVect(),
					false, true, true, false, false);
		}
		this.addFrameToOpenFrames(frame);
		return frame;
	} // end createChart()
	
	/**
	 * Writes "<name>_transdata.tdf" into the package export directory (model "Pump" gives
	 * "Pump_transdata.tdf"), then refreshes the project files.
	 */
	public final void exportTransientData() {
		if ((this.model instanceof CSystemModel) == false) {
			return;
		}
		if (Presenter.project == null) {
			MainWindow.setStatusText("No project open. Cannot export data.");
			return;
		}
		File exportDir = Presenter.getPackageExportDirectory(this.model.getPackage());
		File f = new File(exportDir, this.model.getName()+"_transdata.tdf");
		((CSystemModel)this.model).saveTransientValues(f);
		Presenter.refreshProjectTree();
	} // end exportTransientData()
	
	public final boolean isSteadyState() {
		if (this.model instanceof CSystemModel) {
			CSystemModel model = (CSystemModel)this.model;
			return model.isSteadyState();
		}
		return false;
	}
	
	public final boolean isTransient() {
		if (this.model instanceof CSystemModel) {
			CSystemModel model = (CSystemModel)this.model;
			return model.isTransient();
		}
		return false;
	}
	
	public final void setSteadyStateEvaluation() {
		if (this.model instanceof CSystemModel) {
			CSystemModel model = (CSystemModel)this.model;
			model.setEvaluationMode(CSystemModel.EvaluationModes.STEADYSTATE);
			this.updateEverything();
		}
	}
	
	public final void setTransientEvaluation() {
		if (this.model instanceof CSystemModel) {
			CSystemModel model = (CSystemModel)this.model;
			model.setEvaluationMode(CSystemModel.EvaluationModes.TRANSIENT);
			this.updateEverything();
		}
	}
	
	public final double getIntervalTime() {
		if (this.model instanceof CSystemModel) {
			CSystemModel model = (CSystemModel)this.model;
			return model.getIntervalTime();
		}
		// Non-system models report 0, as getIntervalTimeString does.
		return 0;
	}

	/**
	 * Returns the time step for transient evaluation as string.
	 * 
	 * @return  the time step for transient evaluation as string.
	 */
	public final String getIntervalTimeString() {
		double t = 0.;
		if (this.model instanceof CSystemModel) {
			CSystemModel model = (CSystemModel)this.model;
			t = model.getIntervalTime();
		}
		return Presenter.NoExpFormat_to5_1.format(t);
	}

	/**
	 * Sets the time step to calculate the transient values of the evaluation.
	 * 
	 * @param d  the time step to calculate the transient values of the
	 *     evaluation.
	 */
	public final void setIntervalTime(double d) {
		if (this.model instanceof CSystemModel) {
			CSystemModel model = (CSystemModel)this.model;
			model.setIntervalTime(d);
			this.updateEverything();
		}
	}

	/**
	 * Returns the mission time of the model as string, empty if the model uses the system life
	 * time of the project.
	 * 
	 * @return  the mission time of the model as string.
	 */
	public final String getModelMissionTimeString() {
		if ((this.model instanceof CSystemModel) && (((CSystemModel)this.model).getModelMissionTime() > 0)) {
			return Presenter.NoExpFormat_to9_to4.format(((CSystemModel)this.model).getModelMissionTime());
		}
		return "";
	}

	/**
	 * Sets the mission time of the model. An empty text or a time of 0 or less lets the model
	 * use the system life time of the project.
	 * 
	 * @param text  the mission time in hours.
	 */
	public final void setModelMissionTime(String text) {
		if (this.model instanceof CSystemModel) {
			CSystemModel model = (CSystemModel)this.model;
			model.setModelMissionTime(Conversions.s2d(text, -1.0));
			this.updateEverything();
		}
	}

	/**
	 * Returns the type of the performance value that is calculated.
	 * 
	 * @return  the type of the performance value that is calculated.
	 */
	public final CSystemModel.CalcValues getCalcValue() {
		if (this.model instanceof CSystemModel) {
			CSystemModel model = (CSystemModel)this.model;
			return model.getCalcValue();
		}
		// HQ is the default reported for non-system models.
		return CSystemModel.CalcValues.HQ;
	}

	/**
	 * Sets the type of performance value to be calculated.
	 * 
	 * @param d  the type of performance value to be calculated.
	 */
	public final void setCalcValue(CSystemModel.CalcValues d) {
		if (this.model instanceof CSystemModel) {
			CSystemModel model = (CSystemModel)this.model;
			model.setCalcValue(d);
			this.updateEverything();
		}
	}

	/**
	 * Triggers the evaluation of the model.
	 */
	public void calc() {
    	// A non-null Presenter.progressMonitor is taken as a running task, so only one evaluation
    	// or importance calculation runs at a time.
    	if (Presenter.progressMonitor != null) {
   			MainWindow.setStatusText("Some evaluation task is already running. Cannot evaluate model now.");
   			return;
    	}
		MainWindow.setStatusText("");
		if ((this.model instanceof CSystemModel) == false) {
			return;
		}

		// The monitor is assigned before execute(), so a second call sees it. It is shown only
		// after the background task has started.
		Presenter.progressMonitor = new ProgressMonitor(Presenter.mainWindow,
				"Evaluation...", this.model.getName()+":");
		this.evaluationTask = new SystemModelPresenter.EvaluationTask(this);
		// The presenter and model are set before execute() so the background task can read them.
		this.evaluationTask.presenter = this;
		this.evaluationTask.model = (CSystemModel)this.model;
		this.evaluationTask.execute();
		Presenter.progressMonitor.setVisible(true);
	} // end calc()
	
	/**
	 * Allows the user to select items for which importancies are calculated
	 * and starts the calculation.
	 */
	public final void calcImportancies() {
		// get importancies and let the user select what he wants to calculate
		List selectableImportancies = this.getSelectableImportancies();
		if (selectableImportancies == null) {
			return;
		}
		if (selectableImportancies.isEmpty() == true) {
			return;
		}

		// let user select what to calculate
		ImportanciesPanel panel = new ImportanciesPanel(selectableImportancies,
				this.getSelectedImportancies());
		JOptionPane pane = new JOptionPane(panel,
				JOptionPane.QUESTION_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION
			);
		JDialog dialog = pane.createDialog("Select Importancies...");
		
		dialog.setVisible(true);
		Object rval = pane.getValue();
		// Any non-Integer value, such as closing the dialog without a button, cancels.
		if ((rval instanceof Integer) == false) {
			return;
		}
		if (((Integer)rval).intValue() != JOptionPane.OK_OPTION) {
			return;
		}
		// Static, so the selection is shared by all system model presenters. It is stored before
		// the running-task check, so it becomes the preselection next time even if this run is
		// refused.
		selectedImportancies = panel.getSelectedImportancies();
		if (selectedImportancies == null) {
			return;
		}
		if (selectedImportancies.isEmpty() == true) {
			return;
		}
		
		if (Presenter.progressMonitor != null) {
   			MainWindow.setStatusText("Some evaluation task is already running. Cannot calculate importancies now.");
   			return;
    	}
		MainWindow.setStatusText("");
		if ((this.model instanceof CSystemModel) == false) {
			return;
		}

		Presenter.progressMonitor = new ProgressMonitor(Presenter.mainWindow,
				"Calculate Importancies...", this.model.getName()+":");
		this.importanciesTask = new SystemModelPresenter.CalcImportanciesTask(this);
		this.importanciesTask.presenter = this;
		this.importanciesTask.model = (CSystemModel)this.model;
		this.importanciesTask.importancies = selectedImportancies;
		this.importanciesTask.execute();
		Presenter.progressMonitor.setVisible(true);
	} // end calcImportancies()
	
	/**
	 * Returns the list of items for which importancies are available.
	 * 
	 * @return  the list of items for which importancies are available.
	 */
	public abstract List getSelectableImportancies();
	
	/**
	 * Returns the list of importancies that the user has selected in the panel.
	 * 
	 * @return  the list of importancies that the user has selected in the panel.
	 *      Returns null if selection is still empty.
	 */
	public List getSelectedImportancies() {
		return selectedImportancies;
	}
	
	/**
	 * Opens a new frame containing text and graphical representation of the
	 * importancies calculated before.
	 */
	final void showImportanciesFrame() {
		if ((this.model instanceof CSystemModel) == false) {
			return;
		}
		// Does nothing until an importance task has been started; the lists come from that task's
		// results.
		if (this.importanciesTask == null) {
			return;
		}
		Comparator comp = CNameValueUnitListEntry.getListEntryValueDecreaseComparator();
    	StringBuilder impList = new StringBuilder();
		StringBuilder impListHTML = new StringBuilder();
		CResultList list;
		String listString;
		Iterator iter = this.importanciesTask.results.iterator();
		while (iter.hasNext()) {
			// Null result lists are skipped; entries are ordered by decreasing value.
			list = (CResultList)iter.next();
    		if (list == null) {
    			continue;
    		}
    		listString = list.toSeparatedString(comp, ";");
    		if (listString != null) {
    			impList.append(listString);
    		}
    		listString = list.toHtmlString(comp, 10000);
    		if (listString != null) {
    			impListHTML.append(listString);
    		}
		}
    	FileNameExtensionFilter impFilter = new FileNameExtensionFilter("Importance files", "imp");

		String htmlimp = impListHTML.toString();
		if (htmlimp == null) {
			return;
		}
		String imp = impList.toString();
		HTMLFrame valuesFrame = new HTMLFrame(this.model,
				"Importancies for "+this.model.getName(),
				"calcImportance.png",
				imp, htmlimp, impFilter);
		this.addFrameToOpenFrames(valuesFrame);
		valuesFrame.setVisible(true);
		valuesFrame.setLocationRelativeTo(Presenter.mainWindow);
		this.updateGraphicsPanel();
		this.updateEnables();
	} // end showImportanciesFrame();

	/**
	 * Draws the generic header that shows the evaluation mode and all calculated
	 * global values.
	 * 
	 * @param startx  the first x coordinate to draw at.
	 * @param starty  the first y coordinate to draw at.
	 * @param printGraph  true if this is to be printed to graph.
	 * @return  the y coordinate below the drawn header.
	 */
	protected int drawGenericHeader(int startx, int starty, boolean printGraph) {
		// Returns 0, not starty, when the header is hidden. Otherwise each drawn line adds 12 to y
		// and widens width100 to its right edge. For example, HQ with the mode line and all three
		// values shown ends 48 below drawHeader's result.
		int x, y;
		
		if (Presenter.isHeaderVisible() == false) {
			return 0;
		}
		
		y = super.drawHeader(startx, starty);

		if (this.model instanceof CSystemModel) {
			CSystemModel model = (CSystemModel)this.model;
			int width;

			if (Presenter.isEvaluationModeVisible() == true) {
				x = startx;
				String textstr = "Evaluation mode: "+model.getEvaluationModeString();
				width = GraphDraw.drawText(textstr,
						x, y, Color.BLACK, GraphDraw.TextAlign.LEFT, 11.0F);
				if (x+width > width100) {
					width100 = x+width;
				}
				y = y + 12;
			}

			String lifetimestr = String.valueOf(model.getSystemLifeTime());

			String str;
			// Value lines are drawn only for valid values when printGraph is set; negative values
			// are skipped, and calc values other than F, HQ and Q add nothing.
			if (model.isValuesValid() == true && printGraph == true) {
				switch (model.getCalcValue()) {
				case F:
					double F_T = model.getF_T();
					if (F_T >= 0) {
						x = startx;
						str = "F("+lifetimestr+"h)="+Presenter.ExpFormat_1_2.format(F_T);
						width = GraphDraw.drawText(str,
								x, y, Color.BLACK, GraphDraw.TextAlign.LEFT, 11.0F);
						if (x+width > width100) {
							width100 = x+width;
						}
						y = y + 12;
					}
					break;
				case HQ:
					double h_mean = model.geth_mean();
					if (h_mean >= 0) {
						x = startx;
						str = "h_mean="+Presenter.ExpFormat_1_2.format(h_mean)+"/h";
						width = GraphDraw.drawText(str,
								x, y, Color.BLACK, GraphDraw.TextAlign.LEFT, 11.0F);
						if (x+width > width100) {
							width100 = x+width;
						}
						y = y + 12;
					}
					double N_T = model.getN_T();
					if (N_T >= 0) {
						x = startx;
						str = "N("+lifetimestr+"h)="+Presenter.ExpFormat_1_2.format(N_T);
						width = GraphDraw.drawText(str,
								x, y, Color.BLACK, GraphDraw.TextAlign.LEFT, 11.0F);
						if (x+width > width100) {
							width100 = x+width;
						}
						y = y + 12;
					}
					// falls through: Q_mean is drawn as well
				case Q:
					double Q_mean = model.getQ_mean();
					if (Q_mean >= 0) {
						x = startx;
						str = "Q_mean="+Presenter.ExpFormat_1_2.format(Q_mean);
						width = GraphDraw.drawText(str,
								x, y, Color.BLACK, GraphDraw.TextAlign.LEFT, 11.0F);
						if (x+width > width100) {
							width100 = x+width;
						}
						y = y + 12;
					}
					break;
				}
			} // end if (model.isValuesValid() == true && printGraph == true)
		} // end if instanceof CSystemModel

		return y;
	} // end drawGenericHeader()

	/**
	 * Background task that evaluates a system model on the shared progress monitor. presenter
	 * and model must be set before the task is executed.
	 */
	static class EvaluationTask extends SwingWorker<Boolean,Object> {
		SystemModelPresenter presenter;
		CSystemModel model;

		EvaluationTask(SystemModelPresenter presenter) {
			this.presenter = presenter;
		}

		@Override
		public Boolean doInBackground() {
			// Without a progress monitor nothing is evaluated.
			if (Presenter.progressMonitor == null) {
				return false;
			}
			return this.model.evaluateSystemModel(Presenter.progressMonitor);
		}

		/**
		 * Closes the progress monitor and shows the results. Executed in the event dispatching
		 * thread.
		 */
		@Override
		public void done() {
			if (Presenter.progressMonitor != null) {
				Presenter.progressMonitor.dispose();
				Presenter.progressMonitor = null;
			}
			try {
				if (get()) {
					MainWindow.setStatusText("Evaluation of "+this.model.getName()+" finished.");
				} else {
					MainWindow.setStatusText("Evaluation of "+this.model.getName()+" failed.");
				}
			} catch (InterruptedException ignore) {
			} catch (ExecutionException e) {
				Throwable why = e.getCause();
				TextOutput.addText("Error in evaluation of model "+this.model.getName()+": "
						+(why != null ? why.getMessage() : e.getMessage()), TextOutput.TextCategories.Error);
				MainWindow.setStatusText("Evaluation of "+this.model.getName()+" failed.");
			}
			this.presenter.updateEverything();
		}
	} // end class EvaluationTask

	/**
	 * Background task that calculates the selected importancies of a system model on the shared
	 * progress monitor. presenter, model and importancies must be set before the task is
	 * executed; the result lists are kept in results.
	 */
	static class CalcImportanciesTask extends SwingWorker<Boolean,Object> {
		SystemModelPresenter presenter;
		CSystemModel model;
		List importancies;
		List results;

		CalcImportanciesTask(SystemModelPresenter presenter) {
			this.presenter = presenter;
		}

		@Override
		public Boolean doInBackground() {
			// Without a progress monitor nothing is calculated.
			if (Presenter.progressMonitor == null) {
				return false;
			}
			this.results = this.model.calcImportanciesLists(Presenter.progressMonitor, this.importancies);
			return this.results != null;
		}

		/**
		 * Closes the progress monitor and opens the frame with the importancies. Executed in the
		 * event dispatching thread.
		 */
		@Override
		public void done() {
			if (Presenter.progressMonitor != null) {
				Presenter.progressMonitor.dispose();
				Presenter.progressMonitor = null;
			}
			try {
				if (get()) {
					MainWindow.setStatusText("");
					this.presenter.showImportanciesFrame();
				} else {
					MainWindow.setStatusText("Calculation of importancies of "+this.model.getName()+" failed.");
				}
			} catch (InterruptedException ignore) {
			} catch (ExecutionException e) {
				Throwable why = e.getCause();
				TextOutput.addText("Error in calculation of importancies of model "+this.model.getName()+": "
						+(why != null ? why.getMessage() : e.getMessage()), TextOutput.TextCategories.Error);
				MainWindow.setStatusText("Calculation of importancies of "+this.model.getName()+" failed.");
			}
			this.presenter.updateEverything();
		}
	} // end class CalcImportanciesTask
	
} // end class SystemModelPresenter
