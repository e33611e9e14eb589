package presenter;

import java.awt.Color;
import java.awt.Point;
import java.util.Iterator;

import model.IVisParams;

import org.jdom2.Element;

/**
 * Visual parameters of a damage.
 */
class EventTreePresenter$DamageVisParams implements IVisParams 
{
	private Color defaultColor = java.awt.Color.WHITE;
	private String colorKey = "EVENT_COLOR";
	Color color;
	/**
	 * Top-left corner of the damage box, set by drawDamage on every draw.
	 */
	Point position;
	private EventTreePresenter presenter;

	EventTreePresenter$DamageVisParams(EventTreePresenter p, Element elem) 
	{
		presenter = p;

		//Set defaults:
		color = defaultColor;

		position = new Point(); //Default position is top left corner.

		if (elem == null) {
			return;
		}

		//Load data from other parameters:
		{
                    Element c;
                    String keystring;
                    // Reads "data" children in the element's own namespace. A key equal to
                    // EVENT_COLOR, ignoring case, sets the colour.
                    Iterator datiter = elem.getChildren("data", elem.getNamespace()).iterator();
                    while (datiter.hasNext()) 
                    {
                        c = (Element) datiter.next();
                        if ((keystring = c.getAttributeValue("key")) != null) 
                        {
                            if (keystring.toUpperCase().equals(colorKey)) {
                                    // The text must be a decimal integer, which Color(int) reads
                                    // as 0xRRGGBB with opaque alpha. Non-numeric text throws
                                    // NumberFormatException.
                                    color = new Color(Integer.valueOf(c.getText()) );
                            }
                        }
                    }
		}
	}

	EventTreePresenter$DamageVisParams(EventTreePresenter p, Point position1) 
	{
		presenter = p;

		//Set defaults:
		color = defaultColor;

		position = new Point(); //Default position is top left corner.
		position = position1;
	}

	@Override
	public Element toElement() 
	{
		return null;
	}

	final boolean isOverPathRiskArea(int x, int y) 
	{
		// Covers the incoming line in the column left of the box, from 3 to 13 px below the box
		// top, around the line drawn at +9. The left edge is included and the right edge excluded.
		if ((x >= position.x - presenter.conditionWidth) && (x < position.x) && (y >= position.y + 3) && (y <= position.y + 13)) {
			return true;
		}
		else {
			return false;
		}
	}

	final boolean isInside(int x, int y) 
	{
		// Covers the 16 px high box, one column wide, with edges included.
		if ((x >= position.x) && (x <= position.x + presenter.conditionWidth) && (y >= position.y) && (y <= position.y + 16)) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public IVisParams duplicate() 
	{
		EventTreePresenter$DamageVisParams thisdup = this;
		EventTreePresenter$DamageVisParams newdup = new EventTreePresenter$DamageVisParams(thisdup.presenter, new Point(thisdup.position));
		newdup.color = thisdup.color;
		return newdup;
	}
}
