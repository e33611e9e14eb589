package presenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;

class SelectDetectTBEsDialog$2 implements ActionListener {
	SelectDetectTBEsDialog$2(SelectDetectTBEsDialog dialog) {
		this.dialog = dialog;
	}

	private SelectDetectTBEsDialog dialog;

	/**
	 * Collects the checked labels in box order. An empty list is still passed to the presenter.
	 */
	public void actionPerformed(ActionEvent evt) {
		SelectDetectTBEsDialog dialog = this.dialog;
		// determine the selected entries in the list
		ArrayList<String> selectedTBEs = new ArrayList<String>();
		for (JCheckBox cb : dialog.checkBoxes) {
			if (cb.isSelected()) {
				selectedTBEs.add(cb.getText());
			}
		}

		dialog.presenter.setDiagnosisSelection(dialog.gateEvent, selectedTBEs);
		dialog.dispose();
	}
}
