package presenter;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SelectDetectTBEsDialog$1 extends WindowAdapter {
	SelectDetectTBEsDialog$1(SelectDetectTBEsDialog dialog) {
		this.dialog = dialog;
	}

	private SelectDetectTBEsDialog dialog;

	/**
	 * Fires once the dialog is already disposed.
	 */
	public void windowClosed(WindowEvent e) {
		this.dialog.dispose();
	}
}
