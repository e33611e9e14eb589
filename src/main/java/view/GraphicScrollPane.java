package view;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import presenter.ProjectMemberPresenter;

/**
 * The scroll pane around the graphic panel of a model; it is what the model's tab shows.
 */
@SuppressWarnings("serial")
public class GraphicScrollPane extends JScrollPane {

	/**
	 * The presenter whose drawing is shown.
	 */
	private final ProjectMemberPresenter presenter;

	/**
	 * @param presenter the presenter whose drawing is shown
	 */
	public GraphicScrollPane(ProjectMemberPresenter presenter) {
		super();
		this.presenter = presenter;
	}

	/**
	 * Puts the graphic panel into the pane.
	 */
	public void setViewComponent(JComponent view) {
		setViewportView(view);
	}

	/**
	 * Draws the graphic panel again after the model or the selection changed. The drawing may have
	 * changed size, so the panel is laid out again as well.
	 */
	public void repaintPanel() {
		if (getViewport().getView() instanceof JComponent) {
			JComponent view = (JComponent) getViewport().getView();
			view.revalidate();
			view.repaint();
		}
	}
}
