package view;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * The output window: the message log of the program. Every part of the program, also the
 * evaluations that run in background tasks, appends its errors, warnings, infos and hints here.
 * The main window shows the log; as long as it does not, the messages go to the console.
 */
public class TextOutput {

	/**
	 * Category of a message. It sets the color in which the message is shown.
	 */
	public enum TextCategories {
		Error, Warning, Info, Hint
	}

	/** Messages since the last clear, in their order */
	private static final ArrayList<String> texts = new ArrayList<String>();
	/** Category of each message in texts */
	private static final ArrayList<TextCategories> categories = new ArrayList<TextCategories>();
	/** The same messages, to find repeated ones quickly */
	private static final HashSet<String> textSet = new HashSet<String>();
	/** Text component that shows the log, null until the main window asks for it */
	private static JTextPane textPane = null;
	/** Scroll pane around textPane */
	private static JScrollPane scrollPane = null;

	/**
	 * Appends a message to the log. May be called from any thread.
	 * @param text Message; it carries its own prefix such as "Error:", if any.
	 * @param category Category of the message
	 */
	public static void addText(String text, TextCategories category) {
		synchronized (TextOutput.class) {
			texts.add(text);
			categories.add(category);
			textSet.add(text);
			if (textPane == null) {
				if ((category == TextCategories.Error) || (category == TextCategories.Warning))
					System.err.println(text);
				else
					System.out.println(text);
				return;
			}
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				append(text, category);
			}
		});
	}

	/**
	 * Appends a message to the log, unless the same text is in the log already. This avoids
	 * repeating a message on each recomputation.
	 * @param text Message
	 * @param category Category of the message
	 */
	public static void addTextIfNew(String text, TextCategories category) {
		synchronized (TextOutput.class) {
			if (textSet.contains(text))
				return;
			addText(text, category);
		}
	}

	/**
	 * @return true if an error was logged since the last clear
	 */
	public static synchronized boolean containsErrorMessage() {
		return categories.contains(TextCategories.Error);
	}

	/**
	 * @return true if a warning was logged since the last clear
	 */
	public static synchronized boolean containsWarningMessage() {
		return categories.contains(TextCategories.Warning);
	}

	/**
	 * Empties the log, e.g. before a project is loaded.
	 */
	public static synchronized void clear() {
		texts.clear();
		categories.clear();
		textSet.clear();
		if (textPane != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					textPane.setText("");
				}
			});
		}
	}

	/**
	 * Returns the component that shows the log, for the main window. It is created on the first
	 * call and then shows the messages logged so far. Call on the event dispatch thread.
	 * @return the output window component
	 */
	public static synchronized JComponent getComponent() {
		if (scrollPane == null) {
			JTextPane pane = new JTextPane();
			pane.setEditable(false);
			scrollPane = new JScrollPane(pane);
			textPane = pane;
			for (int i = 0; i < texts.size(); i++)
				append(texts.get(i), categories.get(i));
		}
		return scrollPane;
	}

	/**
	 * Writes one message as a line at the end of the text component. Runs on the event dispatch
	 * thread.
	 */
	private static void append(String text, TextCategories category) {
		SimpleAttributeSet style = new SimpleAttributeSet();
		switch (category) {
		case Error:
			StyleConstants.setForeground(style, Color.RED);
			break;
		case Warning:
			StyleConstants.setForeground(style, new Color(200, 100, 0));
			break;
		case Hint:
			StyleConstants.setForeground(style, Color.BLUE);
			break;
		default:
			StyleConstants.setForeground(style, Color.BLACK);
		}
		StyledDocument doc = textPane.getStyledDocument();
		try {
			doc.insertString(doc.getLength(), text + "\n", style);
		} catch (BadLocationException e) {
			// The end of the document is always a valid location.
		}
		textPane.setCaretPosition(doc.getLength());
	}
}
