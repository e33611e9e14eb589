/*
 * Modal dialog that shows one check box per basic-event name and hands the checked names to the
 * presenter for one gate event. The constructor builds the scroll pane and button row, then adds a
 * check box for each name in tbes. A box starts checked when selection holds the same name. The
 * dialog is packed again so the boxes are included. OK collects the checked names in check-box
 * order and calls setDiagnosisSelection before disposing; Cancel and the title-bar close only
 * dispose, so the presenter's selection stays as it was.
 */
package presenter;

import java.util.Set;

import javax.swing.JCheckBox;

import model.faulttree.CGateEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Dialog used to select a set of basic events of which failure can be detected
 * when the gate that this dialog is associated with fails.
 */
public final class SelectDetectTBEsDialog extends javax.swing.JDialog {
	
	final FaultTreePresenter presenter;
	final CGateEvent gateEvent;
	/**
	 * One entry per element of tbes, in the set's iteration order; OK reads them back in this
	 * order.
	 */
	final JCheckBox[] checkBoxes;
	
    /** 
     * Creates new form SelectDetectTBEsDialog
     */
    public SelectDetectTBEsDialog(java.awt.Frame parent, CGateEvent gateEvent,
    		FaultTreePresenter presenter, Set tbes, Set selection) {
        super(parent, true);
        this.gateEvent = gateEvent;
        this.presenter = presenter;
        this.initComponents();
        this.setLocationRelativeTo(parent);
        // Set after initComponents so it replaces the title that method sets.
        this.setTitle("Select basic events whose fault will be detected when the gate fails:");
        
        // Sized from tbes before filling; an empty set gives a zero-length array, and OK then
        // passes an empty list.
        this.checkBoxes = new JCheckBox[tbes.size()];
        int i = 0;
        // The raw sets are treated as holding strings; a non-String element in tbes fails the cast
        // here with a ClassCastException.
        for (String name : (Set<String>) tbes) {
        	this.checkBoxes[i] = new JCheckBox(name, selection.contains(name));
        	this.checkBoxPanel.add(this.checkBoxes[i]);
        	i++;
        }
        
        this.addWindowListener(new SelectDetectTBEsDialog.WindowCloseListener(this));
        
        // Second pack, because the one in initComponents ran before any check box existed.
        this.pack();
    } // end constructor
    
    private void initComponents() {
        this.scrollPane = new javax.swing.JScrollPane();
        this.checkBoxPanel = new javax.swing.JPanel();
        this.buttonPanel = new javax.swing.JPanel();
        this.okButton = new javax.swing.JButton();
        this.cancelButton = new javax.swing.JButton();

        this.setTitle("Define packages for models");
        this.setAlwaysOnTop(true);
        this.setModal(true);

        // With horizontal scrolling off, the pane scrolls only vertically through the stacked
        // check boxes.
        this.scrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // PAGE_AXIS stacks the check boxes from top to bottom.
        this.checkBoxPanel.setLayout(new javax.swing.BoxLayout(this.checkBoxPanel, javax.swing.BoxLayout.PAGE_AXIS));
        this.scrollPane.setViewportView(this.checkBoxPanel);

        this.getContentPane().add(this.scrollPane, java.awt.BorderLayout.CENTER);

        this.buttonPanel.setLayout(new java.awt.GridLayout(1, 2));

        this.okButton.setText("Ok");
        this.okButton.addActionListener(new SelectDetectTBEsDialog.OkListener(this));
        this.buttonPanel.add(this.okButton);

        this.cancelButton.setText("Cancel");
        this.cancelButton.addActionListener(new SelectDetectTBEsDialog.CancelListener(this));
        this.buttonPanel.add(this.cancelButton);

        this.getContentPane().add(this.buttonPanel, java.awt.BorderLayout.SOUTH);

        this.pack();
    }
    
    // Variables declaration
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton okButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel checkBoxPanel;
    private javax.swing.JScrollPane scrollPane;
    // End of variables declaration
    

	static class CancelListener implements ActionListener {
		CancelListener(SelectDetectTBEsDialog dialog) {
			this.dialog = dialog;
		}

		private SelectDetectTBEsDialog dialog;

		public void actionPerformed(ActionEvent evt) {
			this.dialog.dispose();
		}
	}

	static class OkListener implements ActionListener {
		OkListener(SelectDetectTBEsDialog dialog) {
			this.dialog = dialog;
		}

		private SelectDetectTBEsDialog dialog;

		public void actionPerformed(ActionEvent evt) {
			SelectDetectTBEsDialog dialog = this.dialog;
			// determine the selected entries in the list
			ArrayList<String> selectedTBEs = new ArrayList<String>();
			// Names come from the check-box labels, which were set from the tbes names, so the
			// list holds exactly the checked names.
			for (JCheckBox cb : dialog.checkBoxes) {
				if (cb.isSelected()) {
					selectedTBEs.add(cb.getText());
				}
			}

			dialog.presenter.setDiagnosisSelection(dialog.gateEvent, selectedTBEs);
			dialog.dispose();
		}
	}

	static class WindowCloseListener extends WindowAdapter {
		WindowCloseListener(SelectDetectTBEsDialog dialog) {
			this.dialog = dialog;
		}

		private SelectDetectTBEsDialog dialog;

		/**
		 * Fires when the user closes the dialog from the title bar.
		 */
		public void windowClosing(WindowEvent e) {
			// Same effect as Cancel: the window closes without changing the presenter's selection.
			this.dialog.dispose();
		}
	}
}
