package model.architecture;

import java.util.ArrayList;

import org.jdom2.Element;

/**
 * A component of an architecture with its outputs.
 */
public final class CArchComponent {

	/**
	 * Constructor for loading from model file.
	 * @param mfComponent xml model file element of the component.
	 * @param arch the architecture the component belongs to.
	 */
	CArchComponent(Element mfComponent, CArchitecture arch) {
		architecture = arch;
		String strName = mfComponent.getAttributeValue("name");
		if(strName != null)
			name = strName;
		failFunctionContext = name;
		for(Element mfOutput : mfComponent.getChildren("output", CArchitecture.ARCHNS))
			outputs.add(new Output(mfOutput, this));
	}

	/**
	 * Builds the xml element of the component and its outputs.
	 * @return the element
	 */
	final Element buildXmlElement() {
		Element e = new Element("component", CArchitecture.ARCHNS);
		e.setAttribute("name", name);
		for(Output o : outputs)
			e.addContent(o.buildXmlElement());
		return(e);
	}

	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @param outputName name of an output
	 * @return the output of this component with the given name, null if there is none
	 */
	public final Output getOutput(String outputName) {
		for(Output o : outputs)
			if(o.name.equals(outputName))
				return o;
		return null;
	}

	/**
	 * Name of the component.
	 */
	String name = "";
	/**
	 * The architecture, which is told of changes.
	 */
	CArchitecture architecture;
	/**
	 * The context the failure functions of the outputs are read in: the component name, which qualifies the
	 * names of their terms.
	 */
	String failFunctionContext;
	/**
	 * The outputs.
	 */
	ArrayList<Output> outputs = new ArrayList<Output>();
}
