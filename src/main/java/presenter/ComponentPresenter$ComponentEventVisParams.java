package presenter;

import java.awt.Color;
import java.awt.Point;

import model.IVisParams;

import org.jdom2.Element;

// This class is used to keep the graphical data (position and color) of a failure mode.
class ComponentPresenter$ComponentEventVisParams implements IVisParams {
    /**
     * Overwritten by every draw with the box's top centre and read by mouse hit testing.
     */
    Point position;
    private final Color defaultColor = Color.WHITE;
    /**
     * White means no colour has been chosen. draw() then uses the safe or dangerous default
     * colour.
     */
    Color color = defaultColor;
    private ComponentPresenter presenter;

    // constructor
    ComponentPresenter$ComponentEventVisParams(ComponentPresenter p) {
        this.presenter = p;
        position = new Point();
    }

    // create a copy of this class
    @Override
    public IVisParams duplicate() {
        // The position is copied into a new Point, so the copy does not share it with the
        // original.
        ComponentPresenter$ComponentEventVisParams ceVisParams = new ComponentPresenter$ComponentEventVisParams(presenter, new Point(this.position));
        ceVisParams.color = this.color;
        return ceVisParams;
    }

    // copy constructor
    private ComponentPresenter$ComponentEventVisParams(ComponentPresenter p, Point position) {
        this.presenter = p;
        this.position = new Point();
        this.position = position;
    }

    // These vis params are not saved to an element.
    @Override
    public Element toElement() {
        // Neither colour nor position is written to the file. Positions are recomputed on each
        // draw.
        return null;
    }
}
