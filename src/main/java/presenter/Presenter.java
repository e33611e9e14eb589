package presenter;

import java.io.File;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import model.CProject;

/**
 * The presenter of the program. It holds the opened project and the settings that all parts of
 * the program share.
 */
public class Presenter {

    /** The opened project, null if no project is open */
    static CProject project = null;
    /** Language in which descriptions are shown and edited */
    static String selectedLanguage = "english";

    /*
     * Number formats. They use '.' as decimal separator in every locale, because the numbers are
     * written to files and read back from text fields.
     */
    /** Exponential format with 1 fraction digit, e.g. 1.2E-05 */
    public static final DecimalFormat ExpFormat_1_1 = createFormat("0.0E00");
    /** Exponential format with 2 fraction digits, e.g. 1.23E-05 */
    public static final DecimalFormat ExpFormat_1_2 = createFormat("0.00E00");
    /** Exponential format with 3 fraction digits, e.g. 1.234E-05 */
    public static final DecimalFormat ExpFormat_1_3 = createFormat("0.000E00");
    /** Plain format with 3 fraction digits, e.g. 0.123 */
    public static final DecimalFormat NoExpFormat_1_3 = createFormat("0.000");
    /** Plain format with up to 4 fraction digits, e.g. 8760 or 0.1235 */
    public static final DecimalFormat NoExpFormat_to9_to4 = createFormat("########0.####");
    /** Plain format without fraction, e.g. 87600 */
    public static final DecimalFormat NoExpFormat_to9_0 = createFormat("########0");
    /** Plain format with 1 fraction digit, e.g. 8760.0 */
    public static final DecimalFormat NoExpFormat_to5_1 = createFormat("####0.0");

    /**
     * @param pattern Pattern of the format
     * @return a number format with '.' as decimal separator
     */
    private static DecimalFormat createFormat(String pattern) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        DecimalFormat format = new DecimalFormat();
        format.applyPattern(pattern);
        format.setDecimalFormatSymbols(symbols);
        return format;
    }

    /**
     * @return the opened project, null if no project is open
     */
    public static CProject getProject() {
        return project;
    }

    /**
     * @return the language in which descriptions are shown and edited
     */
    public static String getSelectedLanguageString() {
        return selectedLanguage;
    }

    /**
     * @return the directory that holds the program's jar file (or its class directory). The
     * program's native libraries and kernels are in its subdirectory "lib".
     */
    public static File getJarDir() {
        try {
            return new File(Presenter.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        } catch (URISyntaxException e) {
            return new File(System.getProperty("user.dir"));
        }
    }
}
