package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows a colour and lets the user choose another one. A choice is passed on to the listener;
 * setting the colour from code is not.
 */
@SuppressWarnings("serial")
public class ColorSelectionPanel extends JPanel {

	/**
	 * The shown colour; null if there is none.
	 */
	private Color color = null;

	private final JLabel colorField;
	private final JButton chooseButton;

	/**
	 * Told with this panel as the event source; null if none is set.
	 */
	private ChangeListener changeListener = null;

	/**
	 * Told with the chosen colour; null if none is set.
	 */
	private ColorChangeListener colorChangeListener = null;

	public ColorSelectionPanel() {
		super(new FlowLayout(FlowLayout.LEFT));
		colorField = new JLabel();
		colorField.setOpaque(true);
		colorField.setPreferredSize(new Dimension(40, 18));
		colorField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		add(colorField);
		chooseButton = new JButton("Choose...");
		chooseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Color chosen = JColorChooser.showDialog(ColorSelectionPanel.this, "Background color", color);
				// Cancel returns null and keeps the colour.
				if (chosen != null) {
					setColor(chosen);
					if (changeListener != null) {
						changeListener.stateChanged(new ChangeEvent(ColorSelectionPanel.this));
					}
					if (colorChangeListener != null) {
						colorChangeListener.colorChanged(chosen);
					}
				}
			}
		});
		add(chooseButton);
	}

	/**
	 * Shows a colour without telling the listener.
	 *
	 * @param color the colour, or null to show none
	 */
	public void setColor(Color color) {
		this.color = color;
		colorField.setBackground(color == null ? getBackground() : color);
	}

	/**
	 * @return the shown colour, or null if there is none
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * Sets the listener told when the user chooses a colour; the event source is this panel.
	 */
	public void setColorChangeListener(ChangeListener listener) {
		changeListener = listener;
	}

	/**
	 * Sets the listener told the colour the user chooses.
	 */
	public void setColorChangeListener(ColorChangeListener listener) {
		colorChangeListener = listener;
	}
}
