package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import presenter.ProjectModelPresenter;

/**
 * The panel a model is drawn on. The presenter draws the model at the zoom of the presenter;
 * the panel takes the size of the drawing and passes mouse clicks to the presenter, which maps
 * them back to the unzoomed positions of the model's elements.
 */
@SuppressWarnings("serial")
public class ModelGraphicPanel extends JPanel {

	/**
	 * The presenter that draws the model and handles the clicks.
	 */
	private final ProjectModelPresenter presenter;

	/**
	 * The size of the drawing when it was last laid out.
	 */
	private Dimension drawnSize = new Dimension();

	/**
	 * @param presenter the presenter of the shown model
	 */
	public ModelGraphicPanel(ProjectModelPresenter presenter) {
		this.presenter = presenter;
		setBackground(Color.WHITE);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				ModelGraphicPanel.this.presenter.mouseClicked(e);
			}
		});
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension((int) (presenter.getWidth100() * presenter.getZoomFactor()),
				(int) (presenter.getHeight100() * presenter.getZoomFactor()));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		presenter.paintGraphic(g2);
		g2.dispose();
		// The size of the drawing is known only after it was drawn, so the scroll pane is laid
		// out again when it changed.
		Dimension size = getPreferredSize();
		if (!size.equals(drawnSize)) {
			drawnSize = size;
			revalidate();
		}
	}
}
