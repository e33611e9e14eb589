package model;

import org.jdom2.Element;

/**
 * Reads visualization parameters from XML for the model elements that carry them.
 */
public interface IVisParamsLoader {
	/**
	 * @param element the XML element holding the parameters
	 * @return the visualization parameters read from the element
	 */
	public IVisParams loadVisParams(Element element);
}
