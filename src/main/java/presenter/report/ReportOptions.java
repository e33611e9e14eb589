/*
 * Holds the report settings as static fields shared by the whole program, writes them to a JDOM
 * element and reads them back from two project formats. toXMLElement emits the lowercase element
 * names that setOptionsV7 looks up, so a saved set round-trips. setOptionsV6 reads capitalised
 * names in a separate namespace and takes the selected importancies as one comma-separated text.
 * Both loaders change only the fields whose element is present, except that the importancy list is
 * emptied whenever the report element exists.
 */
package presenter.report;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import model.CProject;
import model.CSystemModel.ImportanceTypes;
import model.Conversions;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class ReportOptions {

	public enum PageLayoutOptions {
		A4Portrait, A4Landscape, LetterPortrait, LetterLandscape
	};

	/**
	 * Because every field is static, loading one project's options changes the values seen by
	 * every later report until another load overwrites them.
	 */
	public static PageLayoutOptions pageLayoutOption = PageLayoutOptions.A4Landscape;
	public static boolean graphicsAsPng = true;
	public static boolean includeCutsets = true;
	public static enum SubTreeOptions {
		SubtreesOnceOnly, SubtreesForEachTopModel
	};
	public static SubTreeOptions subTreeOption = SubTreeOptions.SubtreesOnceOnly;
	public static int maxCutsets = 1000;
	/**
	 * Raw list of ImportanceTypes values, kept in the order read. toXMLElement casts each entry to
	 * ImportanceTypes, so anything else stored here fails there with a ClassCastException. If the
	 * input repeats a type, the loaders add it twice.
	 */
	public static final List importancies = new ArrayList();  // Selected importancies
	
	// ******************************************************************************************
	public static Element toXMLElement() {
		Namespace ns = CProject.COMMONNS;
		Element e = new Element("reportOptions", ns);
		Element e2;
		e2 = new Element("layout", ns);
		switch (pageLayoutOption) {
			case A4Portrait:
				e2.setText("A4Portrait");
				break;
			case A4Landscape:
				e2.setText("A4Landscape");
				break;
			case LetterPortrait:
				e2.setText("LetterPortrait");
				break;
			case LetterLandscape:
				e2.setText("LetterLandscape");
				break;
		}
		e.addContent(e2);
		e2 = new Element("graphicsAsPng", ns);
		e2.setText(Boolean.toString(graphicsAsPng));
		e.addContent(e2);
		e2 = new Element("includeCutsets", ns);
		e2.setText(Boolean.toString(includeCutsets));
		e.addContent(e2);
		e2 = new Element("subtreesOnce", ns);
		// The two-value enum is stored as a boolean: true for SubtreesOnceOnly, false for
		// SubtreesForEachTopModel, which setOptionsV7 maps back the same way.
		e2.setText(Boolean.toString(subTreeOption == SubTreeOptions.SubtreesOnceOnly));
		e.addContent(e2);
		Iterator i = importancies.iterator();
		ImportanceTypes it;
		// Writes one importancy element per selected type, by name. An empty list writes none,
		// which setOptionsV7 reads back as an empty selection.
		while (i.hasNext()) {
			it = (ImportanceTypes) i.next();
			e2 = new Element("importancy", ns);
			e2.setText(it.name());
			e.addContent(e2);
		}
		e2 = new Element("maxCutsets", ns);
		e2.setText(Integer.toString(maxCutsets));
		e.addContent(e2);
		return e;
	}	

	// ******************************************************************************************
	public static void setOptionsV6(Element node) {
		Namespace reportNamespace = Namespace.getNamespace("http://vendor.example/fusasuReportProperties/xmlns");
		Element rep = node.getChild("ReportOptions", reportNamespace);
		if (rep == null)
			return;  // nothing to do
		Element tmp = rep.getChild("Layout", reportNamespace);
		if (tmp != null) {
			String lo = tmp.getText();
			// Text that matches none of the four names leaves the current layout unchanged.
			if (lo.equals("A4Portrait"))
				pageLayoutOption = PageLayoutOptions.A4Portrait;
			else if (lo.equals("A4Landscape"))
				pageLayoutOption = PageLayoutOptions.A4Landscape;
			else if (lo.equals("LetterPortrait"))
				pageLayoutOption = PageLayoutOptions.LetterPortrait;
			else if (lo.equals("LetterLandscape"))
				pageLayoutOption = PageLayoutOptions.LetterLandscape;
		}
		tmp = rep.getChild("GraphicsAsPng", reportNamespace);
		if (tmp != null)
			graphicsAsPng = Boolean.parseBoolean(tmp.getText());
		tmp = rep.getChild("IncludeCutsets", reportNamespace);
		if (tmp != null)
			includeCutsets = Boolean.parseBoolean(tmp.getText());
		tmp = rep.getChild("Subtreeoption", reportNamespace);
		if (tmp != null) {
			String so = tmp.getText();
			if (so.equals("SubtreesOnceOnly"))
				subTreeOption = SubTreeOptions.SubtreesOnceOnly;
			else if (so.equals("SubtreesForEachTopModel"))
				subTreeOption = SubTreeOptions.SubtreesForEachTopModel;
		}
		// Cleared before reading, so an absent Importancies element leaves no types selected,
		// whereas the other options keep their values.
		importancies.clear();
		tmp = rep.getChild("Importancies", reportNamespace);
		if (tmp != null) {
			String iList = tmp.getText();
			if (iList != null) {
				// Codes are compared with the enum names exactly, so an unknown code or one with
				// spaces around the comma is skipped. For "A,B", with both names defined, two
				// types are added in that order.
				String[] iCodes = iList.split(",");
				ImportanceTypes[] availableImportancies = ImportanceTypes.values();
				for (int i= 0; i < iCodes.length; i++) {
					for (int j = 0; j < availableImportancies.length; j++) {
						if (availableImportancies[j].name().equals(iCodes[i])) {
							importancies.add(ImportanceTypes.values()[j]);
							break;
						}
					}
				}
			}
		}
		tmp = rep.getChild("MaxCutsets", reportNamespace);
		if (tmp != null)
			maxCutsets = Integer.parseInt(tmp.getText());
	}

	public static void setOptionsV7(Element project) {
		Namespace ns = CProject.COMMONNS;
		Element rep = project.getChild("reportOptions", ns);
		if (rep == null)
			return;  // nothing to do
		Element tmp = rep.getChild("layout", ns);
		if (tmp != null) {
			String lo = tmp.getText();
			if (lo.equals("A4Portrait"))
				pageLayoutOption = PageLayoutOptions.A4Portrait;
			else if (lo.equals("A4Landscape"))
				pageLayoutOption = PageLayoutOptions.A4Landscape;
			else if (lo.equals("LetterPortrait"))
				pageLayoutOption = PageLayoutOptions.LetterPortrait;
			else if (lo.equals("LetterLandscape"))
				pageLayoutOption = PageLayoutOptions.LetterLandscape;
		}
		tmp = rep.getChild("graphicsAsPng", ns);
		if (tmp != null)
			graphicsAsPng = Conversions.s2b(tmp.getText(), true);
		tmp = rep.getChild("includeCutsets", ns);
		if (tmp != null)
			includeCutsets = Conversions.s2b(tmp.getText(), true);
		tmp = rep.getChild("subtreesOnce", ns);
		if (tmp != null) {
			if (Conversions.s2b(tmp.getText(), true))
				subTreeOption = SubTreeOptions.SubtreesOnceOnly;
			else
				subTreeOption = SubTreeOptions.SubtreesForEachTopModel;
		}
		// As in setOptionsV6, the selection is rebuilt from scratch. Each importancy element whose
		// text equals an enum name adds that type, and any other text is ignored.
		importancies.clear();
		List children = rep.getChildren("importancy", ns);
		ImportanceTypes[] availableImportancies = ImportanceTypes.values();
		Iterator it = children.iterator();
		while (it.hasNext()) {
			String iCode = ((Element) it.next()).getText();
			for (ImportanceTypes importancy : availableImportancies) {
				if (importancy.name().equals(iCode)) {
					importancies.add(importancy);
					break;
				}
			}
		}
		tmp = rep.getChild("maxCutsets", ns);
		if (tmp != null)
			maxCutsets = Conversions.s2i(tmp.getText(), 1000);
	}
	
}
