package model;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

import presenter.Presenter;

/**
 * A list of internationalized descriptions
 * Implements basic functionality needed in all classes which contain internationalized descriptions.
 * 
 */
public final class CIntlDescriptions {

	/** The XML tag for this kind of information
	 */
	public static final String XML_INTLDESCRIPTIONS_TAG = "intlDescriptions";
	
	/** Initialize a new and empty instance of this class
	 */
	public CIntlDescriptions() {}
	
	/** Make a copy of these descriptions
	 * @param source the descriptions to be copied
	 */
	public CIntlDescriptions(CIntlDescriptions source) {
		// New entries are built in the source's order, so the first (main) description stays
		// first.
		for (IntlDescription s : source.descriptions) this.descriptions.add( new IntlDescription(this, s.language, s.text) );
	}
	
	/** Construct a new instance containing the internationalized descriptions from XML
	 * @param descElement the XML element containing the intlDescription children
	 */
	public CIntlDescriptions(Element descElement) {
		@SuppressWarnings("unchecked")
		List<Element> children = descElement.getChildren("intlDescription", CProject.COMMONNS);
		for (Element c : children) {
			String lang = c.getAttributeValue("lang");
			// Entries without a language are dropped on load; an empty text is kept.
			if ((lang == null) || lang.isEmpty()) continue;
			String text = c.getText();
			descriptions.add( new IntlDescription(this, lang, text) );
		}
	}

	/**
	 * Transform the descriptions into XML
	 */
	public final Element marshalToXml() {
		Element list = new Element(CIntlDescriptions.XML_INTLDESCRIPTIONS_TAG, CProject.COMMONNS);
		
		for (IntlDescription s : descriptions) {
			// Every path that adds an entry rejects a null or empty language, so this check only
			// guards the export.
			if ((s.language == null) || s.language.isEmpty()) continue;
			Element el = new Element("intlDescription", CProject.COMMONNS);
			el.setAttribute("lang", s.language);
			el.setText(s.text);
			list.addContent(el);
		}

		return list;
	}

	/** Set the description in the selected language if the selected language is not empty
	 * @param newDescription the new description text
	 */
	public final void setFirstDescription(String newDescription) {
		String sLang = Presenter.getSelectedLanguageString();
		if (sLang == null) return;
		if (sLang.isEmpty()) return;
		for (IntlDescription s : descriptions) {
			// The language is never null here, because every path that adds an entry rejects null.
			if (s.language.equals(sLang)) {
				s.text = newDescription;
				return;
			}
		}
		// if no entry exists for the selected language, create it new
		descriptions.add( new IntlDescription(this, sLang, newDescription) );
		return;
	}
	
	/**
	 * Set a internationalized description for a given language.
	 * @param language the language of the description
	 * @param newDescription the new description text for the selected language.
	 * @return true if the description was changed, otherwise the existing description is not overwritten.
	 */
	public final boolean setDescription(String language, String newDescription) {
		if (language == null) return false;
		if (language.isEmpty()) return false;
		for (IntlDescription s : descriptions) {
			if (s.language.equals(language)) {
				if ((s.text == null) ? (newDescription == null) : s.text.equals(newDescription)) return false; // if nothing changed, return false
				s.text = newDescription;
				return true;
			}
		}
		// if no entry exists, create one new
		descriptions.add( new IntlDescription(this, language, newDescription) );
		return true;
	}
	
	/** Get the description in the main language
	 * @return the description in the main language
	 */
	public final String getFirstDescription() {
		// The main language is the first entry in insertion order, which is the first loaded or
		// added.
		if (descriptions.isEmpty()) return "";
		return descriptions.get(0).text;
	}
	
	/** Retrieve the description in the selected language
	 * @param language the language for which the description must be retrieved
	 * @return the retrieved description. If the description does not exist for the selected language, a new entry with the text of the first description is created and returned.
	 */
	public final String getDescription(String language) {
		if (language == null) return null;
		if (language.isEmpty()) return null;
		for (IntlDescription s : descriptions) {
			if (s.language.equals(language)) return s.text;
		}
		
		// if no description exists for the required language, create a new one with the text of the first description
		String text = "";
		if (!descriptions.isEmpty()) text = descriptions.get(0).text;
		// This lookup adds an entry as a side effect, so the new language is written by the next
		// marshalToXml. The change flag is not set.
		descriptions.add( new IntlDescription(this, language, text) );
		return text;
	}

	/** get the languages of all descriptions
	 * @return an array filled with the languages
	 */
	public final String[] getLanguages() {
		// The array follows list order, so index 0 is the main language.
		String[] l = new String[descriptions.size()];
		for (int i=0; i<descriptions.size(); i++) l[i] = descriptions.get(i).language;
		return l;
	}

	/**
	 * A description in one language
	 * 
	 */
	public class IntlDescription {
		protected String language, text;
		protected IntlDescription(CIntlDescriptions parent, String language, String text) {
			this.language = language;
			this.text = text;
		}
	}
	
	private final ArrayList<IntlDescription> descriptions = new ArrayList<IntlDescription>();

}
