package presenter;

import java.awt.Point;

import model.IVisParams;

import org.jdom2.Element;

/**
 * Visual parameters of a crotch.
 */
class EventTreePresenter$CrotchVisParams implements IVisParams 
{
	/**
	 * Left end of the crotch's incoming line in graphic pixels, one column left of the crotch. It
	 * is set by drawCrotch on every draw.
	 */
	protected Point position;
	private EventTreePresenter presenter;

	EventTreePresenter$CrotchVisParams(EventTreePresenter p, Point position1) {
		presenter = p;

		//Set defaults:
		position = new Point();
		position = position1;
	}

	/**
	 * Nothing is read from elem, so the position stays (0, 0) until the next draw.
	 */
	EventTreePresenter$CrotchVisParams(EventTreePresenter p, Element elem) {
		presenter = p;

		//Set defaults:
		position = new Point();
	}

	@Override
	public Element toElement() 
	{
		return null;
	}

	/**
	 * The hit band is one column wide and reaches 5 px above and below the line, bounds included.
	 * The width is read from the presenter on every call.
	 */
	final boolean containsPoint(int x, int y) 
	{
		if ((x >= position.x) && (x <= position.x + presenter.conditionWidth) && (y >= position.y - 5) && (y <= position.y + 5)) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public IVisParams duplicate() 
	{
		EventTreePresenter$CrotchVisParams thisdup = this;
		EventTreePresenter$CrotchVisParams newdup = new EventTreePresenter$CrotchVisParams(thisdup.presenter, new Point(thisdup.position));
		return newdup;
	}
}
