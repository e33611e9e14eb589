package view;

import presenter.EventTreePresenter;

/**
 * The panel an event tree is drawn on.
 */
@SuppressWarnings("serial")
public class EventTreeGraphicPanel extends ModelGraphicPanel {

	/**
	 * @param presenter the presenter of the shown model
	 */
	public EventTreeGraphicPanel(EventTreePresenter presenter) {
		super(presenter);
	}
}
