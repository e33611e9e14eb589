package view;

import javax.swing.JPanel;

import presenter.ProjectMemberPresenter;

/**
 * A properties panel that shows the properties of a whole project member (model), as opposed to
 * those of a selected element.
 */
@SuppressWarnings("serial")
public abstract class IMemberSpecificPanel extends JPanel {

	/**
	 * Fills the panel from the member of the given presenter.
	 *
	 * @param presenter the presenter of the member to show
	 */
	public abstract void updateDisplayedProperties(ProjectMemberPresenter presenter);
}
