package model.eventtree;

import model.CBasicEvent;
import model.CGenericBasicEvent;

import org.jdom2.Element;

public final class CCase extends CBasicEvent {
	public CCase(CEventTree et, CGenericBasicEvent base_event) {
		super(et, base_event); 
	}
	public CCase(CEventTree et, Element e) {
		super(et, e);
	}
	
	/**
	* Creates a Jdom Element for this base event
	* @return The new base event Jdom Element
	*/
	public final Element toElement() {
		// Always written in the V7 namespace, whatever namespace it was loaded from.
		Element ret = new Element("case", CEventTree.ETNS_V7);
		super.addToElement(ret);
		// Building the element counts as saving, so the changed flag is cleared.
		resetChanged();
		return ret;
	}

}
