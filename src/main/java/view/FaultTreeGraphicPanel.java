package view;

import presenter.FaultTreePresenter;

/**
 * The panel a fault tree is drawn on.
 */
@SuppressWarnings("serial")
public class FaultTreeGraphicPanel extends ModelGraphicPanel {

	/**
	 * @param presenter the presenter of the shown model
	 */
	public FaultTreeGraphicPanel(FaultTreePresenter presenter) {
		super(presenter);
	}
}
