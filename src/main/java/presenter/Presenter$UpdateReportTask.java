package presenter;

import java.io.File;

import javax.swing.SwingWorker;

import presenter.report.ReportDocx;

import view.MainWindow;
import view.TextOutput;
import view.TextOutput$TextCategories;

/**
 * Background task to update report file
 */
class Presenter$UpdateReportTask extends SwingWorker {
    /**
     * These fields are package-private and must be set by the caller before execute().
     */
    File reportFile;
    String reportTitle;
    File outputFile;
    private boolean running = false;
    private boolean succeeded = false;
    
    @Override
    public Object doInBackground() {
        // Without a monitor, succeeded stays false and done() reports an error.
        if (Presenter.progressMonitor == null)
            return false;
        this.running = true;

        this.succeeded = ReportDocx.updateReport(Presenter.progressMonitor, reportFile, reportTitle, outputFile);

        return this.succeeded;
    }
    @Override
    public void done() {
        // done() also runs after an early return or an exception, and in both cases the report is
        // shown as failed.
        this.running = false;
        
        if (Presenter.progressMonitor != null) {
            Presenter.progressMonitor.dispose();
            Presenter.progressMonitor = null;
        }
        if (this.succeeded) {
            TextOutput.addText("Report created successfully.",TextOutput$TextCategories.Info);
            MainWindow.setStatusText("Report created successfully.");
            Presenter.refreshViews();
        } else {
            TextOutput.addText("Error: Could not create report.",TextOutput$TextCategories.Error);
            MainWindow.setStatusText("Error: Could not create report.");
        }
    }
}
