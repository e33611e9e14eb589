/*
 * Modal dialog that asks for a chain mode, either direct or complete, and in export mode also for
 * one of seven mutually exclusive export options. The constructor builds the components, applies
 * default selections, syncs which export options are enabled, and then shows itself. Because the
 * dialog is modal, the constructor returns only after the dialog is disposed. Several radio
 * buttons are package-visible, so their selection state can still be read after that.
 */
package presenter;

import java.awt.Frame;

import javax.swing.JDialog;

public final class MarkovChainsDialog extends JDialog {


	/**
	 * The exportMode flag picks the title and decides whether the export panel is shown and kept
	 * in sync with the chain mode.
	 */
	public MarkovChainsDialog(final Frame frame, boolean exportMode) {
		super(frame, true);
		if (exportMode) {
			super.setTitle("Select Markov chains to export:");
		} else {
			super.setTitle("Select Markov chain mode:");
		}
		super.setIconImage(Presenter.defaultDialogIconImage);
		// This must be assigned before updateOptionStates runs below, because that method does
		// nothing unless it sees true here.
		this.exportMode = exportMode;
		initComponents();
		setLocationRelativeTo(frame);
		exportPanel.setVisible(exportMode);
		// Direct mode is already selected in initComponents, so this call fires no item event; the
		// explicit updateOptionStates call is what disables the complete-chain options at startup.
		directModeButton.setSelected(true);
		finalChainsButton.setSelected(true);
		updateOptionStates();
		// This blocks until the OK button or closing the window disposes the dialog.
		setVisible(true);
	}

	// <editor-fold defaultstate="collapsed" desc="initComponents">
						 
	private void initComponents() {

		exportGroup = new javax.swing.ButtonGroup();
		chainModeGroup = new javax.swing.ButtonGroup();
		chainModePanel = new javax.swing.JPanel();
		directModeButton = new javax.swing.JRadioButton();
		completeModeButton = new javax.swing.JRadioButton();
		exportPanel = new javax.swing.JPanel();
		basicChainsButton = new javax.swing.JRadioButton();
		basicHarmonizedButton = new javax.swing.JRadioButton();
		completeChainsButton = new javax.swing.JRadioButton();
		completeHarmonizedButton = new javax.swing.JRadioButton();
		normalCommonCausesButton = new javax.swing.JRadioButton();
		conditionCommonCausesButton = new javax.swing.JRadioButton();
		finalChainsButton = new javax.swing.JRadioButton();
		buttonPanel = new javax.swing.JPanel();
		okButton = new javax.swing.JButton();

		// Closing the window disposes the dialog the same way OK does, so both leave the current
		// selections in place.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setLocationByPlatform(true);
		setModal(true);
		// This replaces the application-wide modality set just above, so the dialog blocks only
		// windows that share the owner frame's document root.
		setModalityType(java.awt.Dialog.ModalityType.DOCUMENT_MODAL);
		setName(""); // NOI18N

		chainModePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Chain mode"));
		chainModePanel.setLayout(new javax.swing.BoxLayout(chainModePanel, javax.swing.BoxLayout.PAGE_AXIS));

		chainModeGroup.add(directModeButton);
		directModeButton.setSelected(true);
		directModeButton.setText("Create direct chains only");
		directModeButton.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				// An item event fires on both selection and deselection, so this guard runs the
				// update once per switch, from the newly selected button.
				if (directModeButton.isSelected()) updateOptionStates(); 
			}
		});
		chainModePanel.add(directModeButton);

		chainModeGroup.add(completeModeButton);
		completeModeButton.setText("Create complete chains");
		completeModeButton.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				if (completeModeButton.isSelected()) updateOptionStates(); 
			}
		});
		chainModePanel.add(completeModeButton);

		getContentPane().add(chainModePanel, java.awt.BorderLayout.NORTH);

		exportPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Chains to export"));
		exportPanel.setLayout(new javax.swing.BoxLayout(exportPanel, javax.swing.BoxLayout.PAGE_AXIS));

		// The exportGroup allows only one of the seven export options to be selected at a time.
		exportGroup.add(basicChainsButton);
		basicChainsButton.setText("Basic chains");
		exportPanel.add(basicChainsButton);

		exportGroup.add(basicHarmonizedButton);
		basicHarmonizedButton.setText("Basic chains after harmonization of conditions");
		exportPanel.add(basicHarmonizedButton);

		exportGroup.add(completeChainsButton);
		completeChainsButton.setText("Complete chains");
		exportPanel.add(completeChainsButton);

		exportGroup.add(completeHarmonizedButton);
		completeHarmonizedButton.setText("Complete chains after harmonization of conditions");
		exportPanel.add(completeHarmonizedButton);

		exportGroup.add(normalCommonCausesButton);
		normalCommonCausesButton.setText("Chains with common causes of normal events only");
		exportPanel.add(normalCommonCausesButton);

		exportGroup.add(conditionCommonCausesButton);
		conditionCommonCausesButton.setText("Chains with common causes of condition only");
		exportPanel.add(conditionCommonCausesButton);

		exportGroup.add(finalChainsButton);
		finalChainsButton.setText("Final chains");
		exportPanel.add(finalChainsButton);

		getContentPane().add(exportPanel, java.awt.BorderLayout.CENTER);

		// The grid has two columns, but only the OK button is added to it.
		buttonPanel.setLayout(new java.awt.GridLayout(1, 2, 5, 10));

		okButton.setText("Ok");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				dispose();
			}
		});
		buttonPanel.add(okButton);

		getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

		pack();
	}// </editor-fold>
	
	private final boolean exportMode;
	
	// Complete chain exports are only offered in complete chain mode
	final void updateOptionStates() {
		// Outside export mode the export panel is hidden, so no option states are changed.
		if (exportMode) {
			if (completeModeButton.isSelected()) {
				completeChainsButton.setEnabled(true);
				completeHarmonizedButton.setEnabled(true);
			} else {
				// Before the complete options are disabled, a selected one falls back to its basic
				// counterpart, so the group never keeps a disabled selection. For example, if
				// "Complete chains after harmonization" is selected and direct mode is chosen,
				// "Basic chains after harmonization" becomes selected.
				if (completeChainsButton.isSelected()) basicChainsButton.setSelected(true);
				if (completeHarmonizedButton.isSelected()) basicHarmonizedButton.setSelected(true);
				completeChainsButton.setEnabled(false);
				completeHarmonizedButton.setEnabled(false);
			}
		}
	}


	
	// <editor-fold defaultstate="collapsed" desc="Variables">
					 
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JButton okButton;
	private javax.swing.JPanel chainModePanel;
	/**
	 * Package-visible buttons expose the chosen mode and export options to other classes in the
	 * presenter package.
	 */
	javax.swing.JRadioButton directModeButton;
	javax.swing.JRadioButton completeModeButton;
	private javax.swing.JPanel exportPanel;
	javax.swing.JRadioButton basicChainsButton;
	javax.swing.JRadioButton basicHarmonizedButton;
	javax.swing.JRadioButton completeChainsButton;
	javax.swing.JRadioButton completeHarmonizedButton;
	javax.swing.JRadioButton normalCommonCausesButton;
	javax.swing.JRadioButton conditionCommonCausesButton;
	private javax.swing.JRadioButton finalChainsButton;
	private javax.swing.ButtonGroup exportGroup;
	private javax.swing.ButtonGroup chainModeGroup;

	// </editor-fold>
}
