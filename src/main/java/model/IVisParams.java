package model;

import org.jdom2.Element;

/**
 * Visualization parameters that can be copied independently of the original and written to XML.
 */
public interface IVisParams {
	/**
	 * returns an independent copy of this object
	 *
	 * Gives a new VisPar object, that represents all paramters from this object, but with no links to this one.
	 *
	 * @return an independent VisPar object representing the parameters
	 */
	public IVisParams duplicate();

	/**
	 * Converts the visualization parameters to xml
	 *
	 * @return an element containing the parameters
	 */
	public Element toElement();
}
