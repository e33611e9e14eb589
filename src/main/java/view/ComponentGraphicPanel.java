package view;

import presenter.ComponentPresenter;

/**
 * The panel a component is drawn on.
 */
@SuppressWarnings("serial")
public class ComponentGraphicPanel extends ModelGraphicPanel {

	/**
	 * @param presenter the presenter of the shown model
	 */
	public ComponentGraphicPanel(ComponentPresenter presenter) {
		super(presenter);
	}
}
