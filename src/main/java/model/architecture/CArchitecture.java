package model.architecture;

import java.util.ArrayList;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * The architecture of a project: its components and the nets connecting their outputs.
 */
public final class CArchitecture {
	/**
	 * Namespace of architecture files.
	 */
	public static final Namespace ARCHNS = Namespace.getNamespace("arch",
			"http://www.xml-schemas.example/fusasu/xml/architecture");

	/**
	 * Creates an empty architecture.
	 */
	public CArchitecture() {
	}

	/**
	 * Constructor for loading from model file. The components are read first, then the nets, which connect
	 * the outputs of the components. Errors go to the LoaderInfoString.
	 * @param mfArchitecture the root element of the architecture file.
	 */
	public CArchitecture(Element mfArchitecture) {
		for(Element mfComponent : mfArchitecture.getChildren("component", ARCHNS))
			components.add(new CArchComponent(mfComponent, this));
		for(Element mfNet : mfArchitecture.getChildren("net", ARCHNS))
			nets.add(new CNet(mfNet, this));
	}

	/**
	 * Builds the xml element of the architecture, as the constructor reads it, and clears the changed flag.
	 * @return the root element
	 */
	public final Element buildXmlElement() {
		Element e = new Element("architecture", ARCHNS);
		for(CArchComponent ac : components)
			e.addContent(ac.buildXmlElement());
		for(CNet net : nets)
			e.addContent(net.buildXmlElement());
		changed = false;
		return(e);
	}

	/**
	 * @param componentName name of a component
	 * @return the component with the given name, null if there is none
	 */
	public final CArchComponent getComponent(String componentName) {
		for(CArchComponent ac : components)
			if(ac.name.equals(componentName))
				return ac;
		return null;
	}

	/**
	 * @return the number of nets
	 */
	public final int getNNets() {
		return nets.size();
	}

	/**
	 * @param index index of the net
	 * @return the net, null if the index is out of range
	 */
	public final CNet getNet(int index) {
		if((index >= 0) && (index < nets.size()))
			return nets.get(index);
		return null;
	}

	/**
	 * Marks the architecture changed.
	 */
	public final void setChanged() {
		changed = true;
	}

	/**
	 * @return true if the architecture has changed since it was loaded or written
	 */
	public final boolean isChanged() {
		return changed;
	}

	/**
	 * The components.
	 */
	ArrayList<CArchComponent> components = new ArrayList<CArchComponent>();
	/**
	 * The nets.
	 */
	ArrayList<CNet> nets = new ArrayList<CNet>();
	/**
	 * Changed since loaded or written?
	 */
	private boolean changed = false;
}
