package presenter;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal dialog holding a single panel with a grid layout.
 */
public class GateRestoreDialog extends JDialog {

	private JPanel panel;
	
	/**
	 * Creates new dialog.
	 */
	public GateRestoreDialog(
	    Frame parent,
	    boolean modal
	){
		// set dialog as modal
		super(parent, true);
		
		panel = new JPanel();
		
		// restrict access of dialog
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// setModal(true) selects the default modality, and the next call narrows it to
		// DOCUMENT_MODAL. Only windows of the parent's document are blocked.
		this.setModal(true);
		this.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		
		// set basic layout;
		panel.setLayout(new GridLayout());		
		this.getContentPane().add(panel, BorderLayout.CENTER);
		
		// Sizes the dialog to the panel added above.
		this.pack();
	}
	
	
	/**
	 * Updates the dialog content; currently does nothing.
	 */
	public void update(String criteria, String[] constraintIds, String[] gates){
		
		
		
	}
	
	
}
