package model;

/**
 * One line of a CResultList: a row of cells given as strings
 */
public class StringArrayListEntry {

	/** the cells of this line */
	protected final String[] cells;

	/**
	 * @param cells the cells of this line
	 */
	public StringArrayListEntry(String[] cells) {
		this.cells = cells;
	}

	/**
	 * @return the cells of this line
	 */
	public final String[] getCells() {
		return cells;
	}
}
