package view;

import java.awt.Color;

/**
 * Is told when the user chooses a colour in a ColorSelectionPanel.
 */
public interface ColorChangeListener {

	/**
	 * @param color the chosen colour
	 */
	void colorChanged(Color color);
}
