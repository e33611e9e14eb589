package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import presenter.EventTreePresenter;

/**
 * The panel an event tree is drawn on. The presenter draws the tree at the zoom of the presenter;
 * the panel takes the size of the drawing and passes mouse clicks to the presenter, which maps
 * them back to the unzoomed positions of the crotches, cases and damages.
 */
@SuppressWarnings("serial")
public class EventTreeGraphicPanel extends JPanel {

	/**
	 * The presenter that draws the tree and handles the clicks.
	 */
	private final EventTreePresenter presenter;

	/**
	 * The size of the drawing when it was last laid out.
	 */
	private Dimension drawnSize = new Dimension();

	/**
	 * @param presenter the presenter of the shown event tree
	 */
	public EventTreeGraphicPanel(EventTreePresenter presenter) {
		this.presenter = presenter;
		setBackground(Color.WHITE);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				EventTreeGraphicPanel.this.presenter.mouseClicked(e);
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
		// The height of the drawing is known only after it was drawn, so the scroll pane is laid
		// out again when it changed.
		Dimension size = getPreferredSize();
		if (!size.equals(drawnSize)) {
			drawnSize = size;
			revalidate();
		}
	}
}
