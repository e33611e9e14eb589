package presenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectDetectTBEsDialog$3 implements ActionListener {
	SelectDetectTBEsDialog$3(SelectDetectTBEsDialog dialog) {
		this.dialog = dialog;
	}

	private SelectDetectTBEsDialog dialog;

	/**
	 * Closes without calling the presenter, leaving its selection untouched.
	 */
	public void actionPerformed(ActionEvent evt) {
		this.dialog.dispose();
	}
}
