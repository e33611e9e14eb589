package view;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The main window of the program.
 */
public class MainWindow extends JFrame {

	/** Text of the status bar. It is kept while no window exists. */
	private static volatile String statusText = " ";
	/** The main window, once it is created */
	private static volatile MainWindow mainWindow = null;

	/** Status bar at the bottom of the window */
	private JLabel statusLabel;

	/**
	 * Creates the main window with its status bar, which shows the last status text.
	 */
	public MainWindow() {
		super();
		statusLabel = new JLabel(statusText);
		getContentPane().add(statusLabel, BorderLayout.SOUTH);
		mainWindow = this;
	}

	/**
	 * Shows a one-line message in the status bar; an empty text clears it. May be called from
	 * any thread.
	 * @param text Message
	 */
	public static void setStatusText(String text) {
		// An empty label would lose its height, so a blank stands for no text.
		final String t = ((text == null) || text.isEmpty()) ? " " : text;
		statusText = t;
		if (mainWindow == null)
			return;
		if (SwingUtilities.isEventDispatchThread()) {
			mainWindow.statusLabel.setText(t);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					mainWindow.statusLabel.setText(t);
				}
			});
		}
	}
}
