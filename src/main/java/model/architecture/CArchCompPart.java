package model.architecture;

import org.jdom2.Element;

/**
 * Abstract base of the named parts of an architecture component, such as its outputs.
 */
public abstract class CArchCompPart {

	/**
	 * Construction from prototype.
	 * @param prototype the part to copy the name from
	 * @param owner Owning component of the copy.
	 */
	CArchCompPart(CArchCompPart prototype, CArchComponent owner) {
		this.owner = owner;
		name = prototype.name;
	}

	/**
	 * Construction from model file: reads the name attribute.
	 * @param mfPart xml model file element of the part.
	 * @param owner Owning component.
	 */
	CArchCompPart(Element mfPart, CArchComponent owner) {
		this.owner = owner;
		String strName = mfPart.getAttributeValue("name");
		if(strName != null)
			name = strName;
	}

	/**
	 * Creates a part with the given name.
	 * @param owner Owning component.
	 * @param newName name of the part.
	 */
	CArchCompPart(CArchComponent owner, String newName) {
		this.owner = owner;
		name = newName;
	}

	/**
	 * Creates the xml element of the part with the base attributes.
	 * @param tag the element name
	 * @return the element in the architecture namespace, holding the name
	 */
	final Element createBaseElement(String tag) {
		Element e = new Element(tag, CArchitecture.ARCHNS);
		e.setAttribute("name", name);
		return(e);
	}

	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Name of the part, unique within its component.
	 */
	String name = "";
	/**
	 * Owning component.
	 */
	CArchComponent owner;
}
