package model;

/**
 * Conversions of strings, e.g. from XML attributes or input fields, to numbers.
 * A null string or one that cannot be parsed gives the default value.
 */
public final class Conversions {

	private Conversions() {}

	/**
	 * @param s the string to convert, may be null
	 * @param def the value returned if s is null or no double
	 * @return the value of s
	 */
	public static double s2d(String s, double def) {
		if (s == null) return def;
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * @param s the string to convert, may be null
	 * @param def the value returned if s is null or no float
	 * @return the value of s
	 */
	public static float s2f(String s, float def) {
		if (s == null) return def;
		try {
			return Float.parseFloat(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * @param s the string to convert, may be null
	 * @param def the value returned if s is null or no integer
	 * @return the value of s
	 */
	public static int s2i(String s, int def) {
		if (s == null) return def;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * @param s the string to convert, may be null
	 * @param def the value returned if s is neither "true" nor "false"
	 * @return the value of s
	 */
	public static boolean s2b(String s, boolean def) {
		if (s == null) return def;
		String t = s.trim();
		if (t.equalsIgnoreCase("true")) return true;
		if (t.equalsIgnoreCase("false")) return false;
		return def;
	}
}
