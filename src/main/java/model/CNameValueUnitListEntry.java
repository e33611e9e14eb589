package model;

import java.text.DecimalFormat;
import java.util.Comparator;

/**
 * One line of a CResultList: a name, a numeric value and its unit
 */
public final class CNameValueUnitListEntry extends StringArrayListEntry {

	/** the name of the line */
	private final String name;

	/** the value of the line */
	private final double value;

	/**
	 * @param name the name
	 * @param value the value
	 * @param unit the unit; null if the value has none
	 * @param format the format the value is shown in
	 */
	public CNameValueUnitListEntry(String name, double value, String unit, DecimalFormat format) {
		super(unit == null ? new String[]{name, format.format(value)}
				: new String[]{name, format.format(value), unit});
		this.name = name;
		this.value = value;
	}

	/**
	 * @return compares lines by decreasing value
	 */
	public static Comparator<CNameValueUnitListEntry> getListEntryValueDecreaseComparator() {
		return new Comparator<CNameValueUnitListEntry>() {
			@Override
			public int compare(CNameValueUnitListEntry a, CNameValueUnitListEntry b) {
				return Double.compare(b.value, a.value);
			}
		};
	}

	/**
	 * @return compares lines by their names in alphabetical order
	 */
	public static Comparator<CNameValueUnitListEntry> getListEntryNameComparator() {
		return new Comparator<CNameValueUnitListEntry>() {
			@Override
			public int compare(CNameValueUnitListEntry a, CNameValueUnitListEntry b) {
				return a.name.compareTo(b.name);
			}
		};
	}
}
