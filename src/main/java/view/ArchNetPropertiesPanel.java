/*
 * Shows and edits one architecture net's label and type. updateDisplayedProperties copies a net's
 * values into the text field and radio buttons and stores the presenter. After that, committing
 * the field or selecting a type button wraps the change in a CNetLabelEdit or CNetTypeChange and
 * passes it to the presenter's addUndoable. The updating flag is raised while the code itself sets
 * the widgets, so those programmatic selections are not sent back as edits. The panel stacks the
 * properties box, the type box and a filler vertically.
 */
package view;

import java.awt.Dimension;
import java.awt.event.ItemEvent;

import javax.swing.GroupLayout;

import model.architecture.CNet;
import model.architecture.CNet.NetTypes;
import model.architecture.CNetLabelEdit;
import model.architecture.CNetTypeChange;

import presenter.ArchitecturePresenter;

public class ArchNetPropertiesPanel extends javax.swing.JPanel
{

	/**
	 * Set, together with net, only by updateDisplayedProperties. The event handlers dereference
	 * both, so that method must run before any user edit reaches them.
	 */
	ArchitecturePresenter presenter;
	private CNet net = null;

	/**
	 * True while widgets are being set from code, both during construction and inside
	 * updateDisplayedProperties. The type-button handlers ignore events while it is true.
	 */
	boolean updating = true;
	/** Creates new form ArchNetPropertiesPanel */
	public ArchNetPropertiesPanel(){
		 
		initComponents();
		updating = false;
	}

	public void updateDisplayedProperties (ArchitecturePresenter p, CNet net) {
		// Raised first because setSelected below fires item events on the buttons whose state
		// changes. Without it, those events would be sent back as type changes on the same net.
		updating = true;
		this.presenter = p;
		this.net = net;
		labelTextField.setText(this.net.getLabel());
		// Selecting one button deselects the previously selected one through typeGroup. If the
		// matching button is already selected, no event fires at all.
		switch (this.net.getNetType()) {
			case ABSTRACT:
				abstractButton.setSelected(true);
				break;
			case BUS:
				busButton.setSelected(true);
				break;
			case PIPE:
				pipeButton.setSelected(true);
				break;
			case CABLE:
				cableButton.setSelected(true);
				break;
			case WIRE:
				wireButton.setSelected(true);
				break;
		}
		// Every type button ends up enabled, whatever the net's current type is.
		wireButton.setEnabled(true);
		busButton.setEnabled(true);
		cableButton.setEnabled(true);
		pipeButton.setEnabled(true);
		abstractButton.setEnabled(true);
		// Lowered last, after all widgets hold the new net's values, so only later user clicks
		// create undoable edits.
		updating = false;
	}

	@Override
	public Dimension getMinimumSize() {
		// Sums the heights and takes the larger width of the two titled boxes. The filler is left
		// out, so its huge preferred height is not counted. For example, a 200×50 box and a
		// 150×120 box give 200×170.
		Dimension s1 = generalPropertiesPanel.getMinimumSize();
		Dimension s2 = typePanel.getMinimumSize();
		int height = s1.height + s2.height;
		int width = s1.width > s2.width ? s1.width : s2.width;
		return new Dimension(width, height);
	}

	@Override
	public Dimension getPreferredSize() {
		// Same rule as getMinimumSize, applied to the preferred sizes.
		Dimension s1 = generalPropertiesPanel.getPreferredSize();
		Dimension s2 = typePanel.getPreferredSize();
		int height = s1.height + s2.height;
		int width = s1.width > s2.width ? s1.width : s2.width;
		return new Dimension(width, height);
	}

	
	// This method is called from within the constructor to initialize the form.
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        typeGroup = new javax.swing.ButtonGroup();
        generalPropertiesPanel = new javax.swing.JPanel();
        netLabel = new javax.swing.JLabel();
        labelTextField = new MyTextField();
        typePanel = new javax.swing.JPanel();
        wireButton = new javax.swing.JRadioButton();
        busButton = new javax.swing.JRadioButton();
        cableButton = new javax.swing.JRadioButton();
        pipeButton = new javax.swing.JRadioButton();
        abstractButton = new javax.swing.JRadioButton();
        fillerPanel = new javax.swing.JPanel();

        setName("Form"); // NOI18N
        // The page-axis BoxLayout stacks the children in the order they are added: properties box,
        // type box, filler.
        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.PAGE_AXIS));

        // Titles and captions come from the view/Bundle resource bundle under the keys shown. A
        // missing key makes getString throw MissingResourceException.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("view/Bundle"); // NOI18N
        generalPropertiesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("ArchNetPropertiesPanel.netGeneralProperties.border.title"))); // NOI18N
        generalPropertiesPanel.setName("netGeneralProperties"); // NOI18N
        generalPropertiesPanel.setLayout(new java.awt.GridBagLayout());

        netLabel.setText(bundle.getString("ArchNetPropertiesPanel.netLabelLabel.text")); // NOI18N
        netLabel.setName("netLabelLabel"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 4);
        generalPropertiesPanel.add(netLabel, gridBagConstraints);

        labelTextField.setColumns(20);
        labelTextField.setText("Name");
        labelTextField.setAlignmentX(0.0F);
        labelTextField.setName("netLabelTextField"); // NOI18N
        // Edits are committed through this listener rather than on each keystroke, so typed text
        // reaches the net only when the field fires its action.
        labelTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                labelTextFieldActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        // Only the text field takes extra width, so the caption keeps its natural size.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 0);
        generalPropertiesPanel.add(labelTextField, gridBagConstraints);

        add(generalPropertiesPanel);

        typePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("ArchNetPropertiesPanel.netTypeSelect.border.title"))); // NOI18N
        typePanel.setName("netTypeSelect"); // NOI18N
        // Five rows, one for each radio button in the order added: wire, bus, cable, pipe,
        // abstract.
        typePanel.setLayout(new java.awt.GridLayout(5, 1));

        // The group keeps at most one type selected. A click produces both a DESELECTED and a
        // SELECTED event, so the handlers act only on SELECTED.
        typeGroup.add(wireButton);
        wireButton.setText(bundle.getString("ArchNetPropertiesPanel.netTypeWireButton.text")); // NOI18N
        wireButton.setFocusPainted(false);
        wireButton.setName("netTypeWireButton"); // NOI18N
        wireButton.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                wireButtonItemStateChanged(evt);
            }
        });
        typePanel.add(wireButton);

        typeGroup.add(busButton);
        busButton.setText(bundle.getString("ArchNetPropertiesPanel.netTypeBusButton.text")); // NOI18N
        busButton.setFocusPainted(false);
        busButton.setName("netTypeBusButton"); // NOI18N
        busButton.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                busButtonItemStateChanged(evt);
            }
        });
        typePanel.add(busButton);

        typeGroup.add(cableButton);
        cableButton.setText(bundle.getString("ArchNetPropertiesPanel.netTypeCableButton.text")); // NOI18N
        cableButton.setFocusPainted(false);
        cableButton.setName("netTypeCableButton"); // NOI18N
        cableButton.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cableButtonItemStateChanged(evt);
            }
        });
        typePanel.add(cableButton);

        typeGroup.add(pipeButton);
        pipeButton.setText(bundle.getString("ArchNetPropertiesPanel.netTypePipeButton.text")); // NOI18N
        pipeButton.setFocusPainted(false);
        pipeButton.setName("netTypePipeButton"); // NOI18N
        pipeButton.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                pipeButtonItemStateChanged(evt);
            }
        });
        typePanel.add(pipeButton);

        typeGroup.add(abstractButton);
        abstractButton.setText(bundle.getString("ArchNetPropertiesPanel.netTypeAbstractButton.text")); // NOI18N
        abstractButton.setFocusPainted(false);
        abstractButton.setName("netTypeAbstractButton"); // NOI18N
        abstractButton.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                abstractButtonItemStateChanged(evt);
            }
        });
        typePanel.add(abstractButton);

        add(typePanel);

        fillerPanel.setEnabled(false);
        fillerPanel.setFocusable(false);
        fillerPanel.setName("jPanel1"); // NOI18N
        // A preferred height of 32000 lets the filler take the leftover vertical space in the
        // BoxLayout, pushing both boxes to the top of the panel.
        fillerPanel.setPreferredSize(new java.awt.Dimension(10, 32000));
        fillerPanel.setRequestFocusEnabled(false);
        fillerPanel.setVerifyInputWhenFocusTarget(false);

        GroupLayout jPanel1Layout = new GroupLayout(fillerPanel);
        fillerPanel.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 141, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        add(fillerPanel);
    }// </editor-fold>//GEN-END:initComponents

	private void labelTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_labelTextFieldActionPerformed
		// No updating check is made here, so committing the field with unchanged text still
		// records an edit.
		CNetLabelEdit nle = new CNetLabelEdit(net, labelTextField.getText());
		presenter.addUndoable(nle, true);
	}//GEN-LAST:event_labelTextFieldActionPerformed

	private void wireButtonItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_wireButtonItemStateChanged
		// Acts only when this button becomes selected and the change did not come from
		// updateDisplayedProperties. Each handler below follows the same pattern with its own
		// NetTypes value.
		if (evt.getStateChange() == ItemEvent.SELECTED && !updating) {
			CNetTypeChange ntc = new CNetTypeChange(net, NetTypes.WIRE);
			presenter.addUndoable(ntc, true);
		}
	}//GEN-LAST:event_wireButtonItemStateChanged

	private void busButtonItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_busButtonItemStateChanged
		if (evt.getStateChange() == ItemEvent.SELECTED && !updating) {
			CNetTypeChange ntc = new CNetTypeChange(net, NetTypes.BUS);
			presenter.addUndoable(ntc, true);
		}
	}//GEN-LAST:event_busButtonItemStateChanged

	private void cableButtonItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_cableButtonItemStateChanged
		if (evt.getStateChange() == ItemEvent.SELECTED && !updating) {
			CNetTypeChange ntc = new CNetTypeChange(net, NetTypes.CABLE);
			presenter.addUndoable(ntc, true);
		}
	}//GEN-LAST:event_cableButtonItemStateChanged

	private void pipeButtonItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_pipeButtonItemStateChanged
		if (evt.getStateChange() == ItemEvent.SELECTED && !updating) {
			CNetTypeChange ntc = new CNetTypeChange(net, NetTypes.PIPE);
			presenter.addUndoable(ntc, true);
		}
	}//GEN-LAST:event_pipeButtonItemStateChanged

	private void abstractButtonItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_abstractButtonItemStateChanged
		if (evt.getStateChange() == ItemEvent.SELECTED && !updating) {
			CNetTypeChange ntc = new CNetTypeChange(net, NetTypes.ABSTRACT);
			presenter.addUndoable(ntc, true);
		}
	}//GEN-LAST:event_abstractButtonItemStateChanged

    // Variables declaration - do not modify//GEN-BEGIN:variables
    javax.swing.JRadioButton abstractButton;
    javax.swing.JRadioButton busButton;
    javax.swing.JRadioButton cableButton;
    private javax.swing.JPanel fillerPanel;
    private javax.swing.JPanel generalPropertiesPanel;
    /**
     * Package-private, like the radio buttons, so other classes in the view package can reach
     * these widgets.
     */
    MyTextField labelTextField;
    private javax.swing.JLabel netLabel;
    javax.swing.JRadioButton pipeButton;
    private javax.swing.ButtonGroup typeGroup;
    private javax.swing.JPanel typePanel;
    javax.swing.JRadioButton wireButton;
    // End of variables declaration//GEN-END:variables

	
}
