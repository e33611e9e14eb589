package presenter;

import java.awt.Color;
import java.awt.Point;
import java.util.List;

import model.IVisParams;
import model.faulttree.CFaultTree;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * Only color is written to and read from XML; position is never stored.
 */
class FaultTreePresenter$TreeEventVisParams implements IVisParams
{
	// DIRECTLY ACCESSIBLE FIELD
		Point position;							// the position where this should be shown
		Color color;							// the color of the event, defaults to defaultColor
		
	// PRIVATE FIELDS
		private Color defaultColor= Color.WHITE;
		/**
		 * Matched case-insensitively, since the attribute is upper-cased before comparing.
		 */
		private String colorKey = "EVENT_COLOR";	// v6
	
	// references
		private FaultTreePresenter presenter;
	
	// CONSTRUCTORS
		// default
		FaultTreePresenter$TreeEventVisParams(FaultTreePresenter presenter)
		{
			 position = new Point();
			 color = defaultColor;
			 this.presenter = presenter;
		}
		
		private FaultTreePresenter$TreeEventVisParams(FaultTreePresenter presenter, Point p)
		{
			this.position = new Point();
			// Keeps the given Point itself; duplicate() passes a fresh copy so two objects never
			// share one.
			this.position = p;
			 this.presenter = presenter;
			color = defaultColor; 
		}
		
		// construct from element
		FaultTreePresenter$TreeEventVisParams(FaultTreePresenter presenter, Element element) 
		{
			position = new Point();
			this.presenter = presenter;
			color = defaultColor; 
	    	// without an element the defaults stay
	    	if(element == null) 
	    		return; 
	    	// The namespace picks the format: V7 reads a color child, anything else is read as V6
	    	// data entries.
	    	Namespace ns = element.getNamespace();
	    	// SELECT V6/V7 ###################################
	    	if(ns.equals(CFaultTree.FTNS_V7))
	    	{		
	    		// V7 **************************	    		
	    		// color
	    		Element colorElement = element.getChild("color", CFaultTree.FTNS_V7);
	    		// Text is the decimal getRGB() value, e.g. white is "-1"; non-numeric text throws
	    		// NumberFormatException.
	    		if(colorElement != null)
	    			color = new Color(Integer.parseInt(colorElement.getText()));; 
	    	}
	    	else
	    	{
	    		// V6 ***********************************************
	    		// loop over entries ****************************************
	    		for(Element dataelement : (List<Element>) element.getChildren("data",ns))
	    		{
	    			// get key
	    			String key = dataelement.getAttributeValue("key");	
	    			// check for null pointer
	    			if(key == null)
	    				continue;
	    			// case distinction with regard to keys
	    			if(key.toUpperCase().equals(colorKey))
	    			{	
	    				// convert to color
	    				color = new Color(Integer.parseInt(dataelement.getText())); 
	    			}
	    			// else leave as default value
	    		}
	    	}
		}
	
		// FUNCTIONS
			// to Element
			@Override
			public Element toElement()
			{
					// create a element
					Element spvp = new Element("eventVisParams",CFaultTree.FTNS_V7);
					// color
					Element color = new Element("color",CFaultTree.FTNS_V7);
					// Stored as signed getRGB(), e.g. white becomes "-1"; Color(int) reads it back
					// fully opaque, dropping alpha.
					color.setText(Integer.toString(this.color.getRGB()));
					spvp.addContent(color);
					// return
					return spvp;
			}
		
			// check if the position lies within the given bounds
			final boolean isInBounds(int minx, int maxx, int miny, int maxy)
			{
				// Both bounds are inclusive, e.g. x equal to maxx is inside.
				if(this.position.x >= minx && this.position.x <= maxx && this.position.y >= miny && this.position.y <= maxy) 
		          return true;
		        else 
		          return false;
			}
	
		// duplicate
		@Override
		public IVisParams duplicate()
		{
			// create new 
			FaultTreePresenter$TreeEventVisParams result = new FaultTreePresenter$TreeEventVisParams(presenter,new Point(position));
			// set
			result.color = color;
			// return
			return result;
		}
}
