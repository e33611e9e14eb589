package presenter;

import java.util.Set;

import javax.swing.JCheckBox;

import model.faulttree.CGateEvent;

/**
 * Dialog used to select a set of basic events of which failure can be detected
 * when the gate that this dialog is associated with fails.
 */
public final class SelectDetectTBEsDialog extends javax.swing.JDialog {
	
	final FaultTreePresenter presenter;
	final CGateEvent gateEvent;
	/**
	 * One box per entry of tbes, in the set's iteration order; the OK listener reads the labels
	 * back from these boxes.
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
        // Overrides the title set in initComponents, which runs first.
        this.setTitle("Select basic events whose fault will be detected when the gate fails:");
        
        this.checkBoxes = new JCheckBox[tbes.size()];
        int i = 0;
        // The raw Set is cast to Set<String>, so a non-String element throws ClassCastException
        // here. A box starts checked when its name is in selection.
        for (String name : (Set<String>) tbes) {
        	this.checkBoxes[i] = new JCheckBox(name, selection.contains(name));
        	this.checkBoxPanel.add(this.checkBoxes[i]);
        	i++;
        }
        
        this.addWindowListener(new SelectDetectTBEsDialog$1(this));
        
        // Packs again, because the pack in initComponents ran before any boxes were added.
        this.pack();
    } // end constructor
    
    private void initComponents() {
        this.scrollPane = new javax.swing.JScrollPane();
        this.checkBoxPanel = new javax.swing.JPanel();
        this.buttonPanel = new javax.swing.JPanel();
        this.okButton = new javax.swing.JButton();
        this.cancelButton = new javax.swing.JButton();

        this.setTitle("Define packages for models");
        // Kept above other windows in addition to being modal.
        this.setAlwaysOnTop(true);
        this.setModal(true);

        this.scrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        this.checkBoxPanel.setLayout(new javax.swing.BoxLayout(this.checkBoxPanel, javax.swing.BoxLayout.PAGE_AXIS));
        this.scrollPane.setViewportView(this.checkBoxPanel);

        this.getContentPane().add(this.scrollPane, java.awt.BorderLayout.CENTER);

        this.buttonPanel.setLayout(new java.awt.GridLayout(1, 2));

        this.okButton.setText("Ok");
        this.okButton.addActionListener(new SelectDetectTBEsDialog$2(this));
        this.buttonPanel.add(this.okButton);

        this.cancelButton.setText("Cancel");
        this.cancelButton.addActionListener(new SelectDetectTBEsDialog$3(this));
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
    
}
