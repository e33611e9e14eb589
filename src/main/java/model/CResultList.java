package model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A titled table of result lines, e.g. importances or prime implicants of a model
 */
public final class CResultList {

	/** the model the results belong to, null if there is none */
	private final CModel owner;

	/** the title of the list */
	private final String title;

	/** the titles of the columns */
	private final String[] columnTitles;

	/** the kind of results in the list */
	public String typeString = "";

	/** the lines of the list */
	private final ArrayList<StringArrayListEntry> lines = new ArrayList<StringArrayListEntry>();

	/**
	 * @param owner the model the results belong to, may be null
	 * @param title the title of the list
	 * @param columnTitles the titles of the columns
	 */
	public CResultList(CModel owner, String title, String[] columnTitles) {
		this.owner = owner;
		this.title = title;
		this.columnTitles = columnTitles;
	}

	/**
	 * Append a line
	 * 
	 * @param line the line; a CNameValueUnitListEntry or a StringArrayListEntry
	 */
	public final void addLine(StringArrayListEntry line) {
		lines.add(line);
	}

	/**
	 * @param comp the order of the lines, null to keep the order they were added in
	 * @return a copy of this list with its lines sorted
	 */
	public final CResultList getSortedList(Comparator comp) {
		CResultList sorted = new CResultList(owner, title, columnTitles);
		sorted.typeString = typeString;
		sorted.lines.addAll(sortedLines(comp));
		return sorted;
	}

	@SuppressWarnings("unchecked")
	private ArrayList<StringArrayListEntry> sortedLines(Comparator comp) {
		ArrayList<StringArrayListEntry> result = new ArrayList<StringArrayListEntry>(lines);
		if (comp != null) Collections.sort(result, comp);
		return result;
	}

	/**
	 * @return the title, followed by the owner's name if there is an owner
	 */
	public final String getTitle() {
		return fullTitle();
	}

	/**
	 * @return the titles of the columns
	 */
	public final String[] getColumnTitles() {
		return columnTitles;
	}

	/**
	 * @param comp the order of the lines, null to keep the order they were added in
	 * @return the lines, sorted
	 */
	public final ArrayList<StringArrayListEntry> getLines(Comparator comp) {
		return sortedLines(comp);
	}

	/**
	 * @return the title, followed by the owner's name if there is an owner
	 */
	private String fullTitle() {
		if (owner == null) return title;
		return title + " - " + owner.getName();
	}

	/**
	 * Text with one line per row, cells separated by sep, e.g. to be saved as a file
	 * 
	 * @param comp the order of the lines, null to keep the order they were added in
	 * @param sep the cell separator
	 * @return the text, or null if the list has no lines
	 */
	public final String toSeparatedString(Comparator comp, String sep) {
		if (lines.isEmpty()) return null;
		StringBuilder sb = new StringBuilder();
		sb.append(fullTitle()).append('\n');
		sb.append(String.join(sep, columnTitles)).append('\n');
		for (StringArrayListEntry line : sortedLines(comp)) {
			sb.append(String.join(sep, line.getCells())).append('\n');
		}
		return sb.toString();
	}

	/**
	 * HTML table of the list
	 * 
	 * @param comp the order of the lines, null to keep the order they were added in
	 * @param maxLines at most this many lines are shown
	 * @return the HTML text, or null if the list has no lines
	 */
	public final String toHtmlString(Comparator comp, int maxLines) {
		if (lines.isEmpty()) return null;
		StringBuilder sb = new StringBuilder();
		sb.append("<h3>").append(html(fullTitle())).append("</h3>\n<table border=\"1\">\n<tr>");
		for (String t : columnTitles) sb.append("<th>").append(html(t)).append("</th>");
		sb.append("</tr>\n");
		ArrayList<StringArrayListEntry> sorted = sortedLines(comp);
		int n = Math.min(maxLines, sorted.size());
		for (int i = 0; i < n; i++) {
			sb.append("<tr>");
			for (String c : sorted.get(i).getCells()) sb.append("<td>").append(html(c)).append("</td>");
			sb.append("</tr>\n");
		}
		sb.append("</table>\n");
		if (n < sorted.size()) sb.append("<p>").append(sorted.size() - n).append(" more lines not shown.</p>\n");
		return sb.toString();
	}

	private static String html(String s) {
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
