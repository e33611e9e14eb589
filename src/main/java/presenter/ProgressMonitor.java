package presenter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Progress dialog of a long computation that runs in a background task (evaluation, prime
 * implicants, conversion, project load). The computation reports its progress in nested levels:
 * createSublevel opens a level of a number of tasks, nextTask starts the next of these tasks,
 * setTaskProgress tells how far the current task is, and finishLevel closes the level. The
 * computation polls isCancelled, which the Cancel button of the dialog sets.
 * The dialog is created when the monitor is shown, so a computation can also report to a monitor
 * that is never shown.
 */
public class ProgressMonitor {

/**
 * Level indicator for task progress in monitor
 */
static class Level {

    int total, completed;
    String name;
    String taskName;
    double progress;

    Level(ProgressMonitor monitor, String namep, int lengthp) {
	total = lengthp;
	name = namep;
	taskName = "Task";
	progress = 0;
        completed = -1;
    }

    final double getFraction() {
	// For example, total 4, completed 1 and progress 0.5 give 0.375.
	return (completed + progress) / total;
    }

    final int getPercent() {
	// The fraction is truncated, so 0.375 becomes 37 percent.
	return (int) (getFraction() * 100);
    }
};

    /** Parent window of the dialog */
    private final Frame owner;
    /** Title of the dialog */
    private final String title;
    /** Text above the progress bars, e.g. the name of the model */
    private final String label;
    /** Open levels, the innermost one last */
    private final ArrayList<Level> levels = new ArrayList<Level>();
    /** Text shown behind the name of the current task */
    private String taskLabelExtension = "";
    /** Set when the user cancels the computation */
    private volatile boolean cancelled = false;
    /** Set while a refresh of the dialog is queued */
    private boolean refreshPending = false;

    /** The dialog, while the monitor is shown */
    private JDialog dialog = null;
    private JLabel levelLabel;
    private JLabel taskLabel;
    private JProgressBar totalBar;
    private JProgressBar levelBar;
    private JButton cancelButton;

    /**
     * Creates a progress monitor.
     * @param owner Parent window of the dialog
     * @param title Title of the dialog
     * @param label Text above the progress bars
     */
    public ProgressMonitor(Frame owner, String title, String label) {
        this.owner = owner;
        this.title = title;
        this.label = label;
    }

    /**
     * Opens a level of tasks below the current task.
     * @param levelName Name of the level
     * @param nTasks Number of tasks of the level
     */
    public synchronized void createSublevel(String levelName, int nTasks) {
        levels.add(new Level(this, levelName, nTasks));
        taskLabelExtension = "";
        refresh();
    }

    /**
     * Starts the next task of the current level.
     * @param taskLabel Name of the task
     */
    public synchronized void nextTask(String taskLabel) {
        if (levels.isEmpty())
            return;
        Level level = levels.get(levels.size() - 1);
        level.completed++;
        level.progress = 0;
        level.taskName = taskLabel;
        taskLabelExtension = "";
        refresh();
    }

    /**
     * Sets how far the current task of the current level is.
     * @param fractionOfCurrentTask 0 to 1
     */
    public synchronized void setTaskProgress(double fractionOfCurrentTask) {
        if (levels.isEmpty())
            return;
        levels.get(levels.size() - 1).progress = fractionOfCurrentTask;
        refresh();
    }

    /**
     * Shows a text behind the name of the current task, replacing the one shown before.
     * @param suffix Text, e.g. ", step 3/100"
     */
    public synchronized void extendTaskLabel(String suffix) {
        taskLabelExtension = suffix;
        refresh();
    }

    /**
     * Closes the current level.
     */
    public synchronized void finishLevel() {
        if (levels.isEmpty())
            return;
        levels.remove(levels.size() - 1);
        taskLabelExtension = "";
        refresh();
    }

    /**
     * @return true if the user cancelled the computation
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Shows or hides the dialog. The dialog is modal: showing it returns when the dialog is
     * disposed, which the task does when it is done.
     * @param visible true to show the dialog
     */
    public void setVisible(boolean visible) {
        if (!visible) {
            if (dialog != null)
                dialog.setVisible(false);
            return;
        }
        if (dialog == null)
            createDialog();
        updateDialog();
        dialog.setVisible(true);
    }

    /**
     * Closes the dialog for good.
     */
    public void dispose() {
        if (dialog != null) {
            dialog.dispose();
            dialog = null;
        }
    }

    /**
     * Builds the dialog: the label, the total progress, the name of the current level and task,
     * the progress of the current level and a Cancel button.
     */
    private void createDialog() {
        dialog = new JDialog(owner, title, true);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });

        levelLabel = new JLabel(" ");
        taskLabel = new JLabel(" ");
        totalBar = new JProgressBar(0, 100);
        totalBar.setStringPainted(true);
        totalBar.setPreferredSize(new Dimension(400, 20));
        levelBar = new JProgressBar(0, 100);
        levelBar.setStringPainted(true);
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });

        JPanel panel = new JPanel(new GridLayout(0, 1, 0, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        panel.add(new JLabel(label));
        panel.add(totalBar);
        panel.add(levelLabel);
        panel.add(taskLabel);
        panel.add(levelBar);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(cancelButton);
        dialog.getContentPane().add(panel, BorderLayout.CENTER);
        dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
    }

    /**
     * Cancels the computation. The task ends at its next check and then disposes the dialog.
     */
    private void cancel() {
        cancelled = true;
        cancelButton.setEnabled(false);
        cancelButton.setText("Cancelling...");
    }

    /**
     * Queues an update of the dialog on the event dispatch thread, unless one is queued already.
     * Called with the monitor locked.
     */
    private void refresh() {
        if (refreshPending)
            return;
        refreshPending = true;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updateDialog();
            }
        });
    }

    /**
     * Shows the current state in the dialog. Runs on the event dispatch thread.
     */
    private void updateDialog() {
        String levelText = " ";
        String taskText = " ";
        int levelPercent = 0;
        int totalPercent = 0;
        synchronized (this) {
            refreshPending = false;
            if (dialog == null)
                return;
            if (!levels.isEmpty()) {
                Level level = levels.get(levels.size() - 1);
                levelText = level.name;
                if (level.completed >= 0)
                    taskText = level.taskName + taskLabelExtension;
                levelPercent = level.getPercent();
                // The progress of a task that has a sublevel is the fraction of that sublevel.
                for (int i = levels.size() - 1; i > 0; i--)
                    levels.get(i - 1).progress = Math.max(0.0, Math.min(1.0, levels.get(i).getFraction()));
                totalPercent = levels.get(0).getPercent();
            }
        }
        levelLabel.setText(levelText);
        taskLabel.setText(taskText);
        levelBar.setValue(Math.max(0, Math.min(100, levelPercent)));
        totalBar.setValue(Math.max(0, Math.min(100, totalPercent)));
    }
}
