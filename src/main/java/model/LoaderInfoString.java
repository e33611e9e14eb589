package model;

/**
 * Collects the messages given while a project is loaded, so that they can be shown at once.
 */
public final class LoaderInfoString {

	private static final StringBuilder text = new StringBuilder();

	private LoaderInfoString() {}

	/**
	 * Add a message as a line of its own
	 * 
	 * @param s the message
	 */
	public static synchronized void addText(String s) {
		text.append(s).append('\n');
	}

	/**
	 * @return all messages collected since the last clear
	 */
	public static synchronized String getText() {
		return text.toString();
	}

	/**
	 * Forget all messages
	 */
	public static synchronized void clear() {
		text.setLength(0);
	}
}
