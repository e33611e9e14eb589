/*
 * Shows the parameters of a CGenericBasicEvent whose values are tied to another system model: a
 * combo box of model names, followed by rows for test interval, time offset, repair time and the
 * common cause factor. updateDisplayedProperties refills the combo from the editor's sorted model
 * names, selects the event's linked model name, formats the numeric values into MyTextFields and
 * enables rows by editor type. The timing rows are usable only with a MarkovPresenter, and the
 * factor row is disabled for an EventTreePresenter. Edits flow to Presenter.setTextDouble or
 * Presenter.setTextString with the stored editor and its selected event, so
 * updateDisplayedProperties must run before any listener fires.
 */
package view;


import javax.swing.JPanel;

import model.CGenericBasicEvent;

import presenter.EventTreePresenter;
import presenter.IGenericBasicEventEditor;
import presenter.MarkovPresenter;
import presenter.Presenter;

/**
 * Form that specify the properties of a {@link model.CGenericBasicEvent}
 * whose probability parameters are taken from another system model. The link
 * is determined trough the properties <code>LinkedModelName</code>
 * that should be the name of the linked model.
 */
public class LinkProbValuesPanel extends JPanel {
    /**
     * Replaced on each updateDisplayedProperties call and read by the listeners at event time.
     */
    IGenericBasicEventEditor editor;
    private javax.swing.ButtonGroup buttonGroup;

    /** Creates new form LinkProbValuesPanel */
    public LinkProbValuesPanel() {
        initComponents();
    }

    public void updateDisplayedProperties(IGenericBasicEventEditor editor, CGenericBasicEvent event) {
        this.editor = editor;


        // Clearing first keeps names from a previous call from piling up; the combo's item
        // listener can also fire during this refill and the selection below, because Swing reports
        // selection changes made in code as well as by the user.
        modelNameCombo.removeAllItems();
        // The iteration order of the sorted set is the order of the list.
        for(String item : this.editor.getSortedSystemModelNamesSet()) {
            modelNameCombo.addItem(item);
        }
        // Because the combo is editable, a linked name that is not in the list is still selected
        // and shown in the editor part; a non-editable combo would ignore it.
        modelNameCombo.setSelectedItem(event.getLinkedModelName());

        // All three time values share the no-exponent format; the time offset is read from
        // gett0_bwd.
        tRepField.setText(Presenter.NoExpFormat_to9_to4.format(event.getTRep()));
        tCheckField.setText(Presenter.NoExpFormat_to9_to4.format(event.getTCheck()));
        t0Field.setText(Presenter.NoExpFormat_to9_to4.format(event.gett0_bwd()));
        ccfField.setText(Presenter.NoExpFormat_1_3.format(event.getCCC()));



		// The model name row is enabled for every editor type.
		modelNameLabel.setEnabled(true);
		modelNameCombo.setEnabled(true);

        //enable/disable components that are not avaliable for all the editors
		if (this.editor instanceof MarkovPresenter) {
			// Test interval, time offset and repair time are editable only for a Markov editor;
			// every other editor gets them disabled.
			tRepLabel.setEnabled(true);
			tRepField.setEnabled(true);
			t0Label.setEnabled(true);
            t0Field.setEnabled(true);
			tCheckLabel.setEnabled(true);
            tCheckField.setEnabled(true);
		} else {
			tRepLabel.setEnabled(false);
			tRepField.setEnabled(false);
			t0Label.setEnabled(false);
			t0Field.setEnabled(false);
			tCheckLabel.setEnabled(false);
			tCheckField.setEnabled(false);
		}
		
		// This check is independent of the Markov check above, so each call sets both groups of
		// rows for every editor type.
		if(this.editor instanceof EventTreePresenter) {
			ccfLabel.setEnabled(false);
			ccfField.setEnabled(false);
		} else {
			ccfLabel.setEnabled(true);
			ccfField.setEnabled(true);
		}
	}

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Rows run from gridy 0 for the model name to gridy 4 for the common cause factor,
        // regardless of the order in which components are added here.
        buttonGroup = new javax.swing.ButtonGroup();
        ccfLabel = new javax.swing.JLabel();
        ccfField = new MyTextField();
        modelNameLabel = new javax.swing.JLabel();
        modelNameCombo = new javax.swing.JComboBox();
        tCheckLabel = new javax.swing.JLabel();
        tCheckField = new MyTextField();
        t0Label = new javax.swing.JLabel();
        t0Field = new MyTextField();
        tRepLabel = new javax.swing.JLabel();
        tRepField = new MyTextField();

        setName("Form"); // NOI18N
        setOpaque(false);
        setRequestFocusEnabled(false);
        setLayout(new java.awt.GridBagLayout());

        ccfLabel.setText("Common cause factor \u03b2");
        ccfLabel.setName("labelCCC"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints;
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        add(ccfLabel, gridBagConstraints);

        // This field has fixed 60-pixel sizes and no fill, so unlike the other fields it keeps its
        // own width and sits at the west edge of column 1.
        ccfField.setMinimumSize(new java.awt.Dimension(60, 20));
        ccfField.setName("valueCCC"); // NOI18N
        ccfField.setPreferredSize(new java.awt.Dimension(60, 20));
        ccfField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	Presenter.setTextDouble(ccfField, editor, editor.getSelectedEvent(), "CCCFromString");
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 0);
        add(ccfField, gridBagConstraints);

        modelNameLabel.setText("Linked model name");
        modelNameLabel.setName("labelModelName"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        add(modelNameLabel, gridBagConstraints);

        // Being editable lets the user type a model name that is not among the listed ones.
        modelNameCombo.setEditable(true);
        modelNameCombo.setMinimumSize(new java.awt.Dimension(80, 22));
        modelNameCombo.setName("valueModelName"); // NOI18N
        // JComboBox fires this for both the deselected and the newly selected item, and for
        // selection changes made from code, so setTextString can run more than once per change.
        modelNameCombo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
            	Presenter.setTextString(modelNameCombo, editor, editor.getSelectedEvent(), "LinkedModelNameFromString");
            }
        });

        // gridx and gridy stay RELATIVE, so GridBagLayout places the combo right after the
        // previously added modelNameLabel at column 0, row 0, which puts it at column 1, row 0;
        // weightx 1.0 gives column 1 all the extra horizontal space. Moving this add call would
        // move the combo.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(modelNameCombo, gridBagConstraints);

        tCheckLabel.setText("test interval [h]");
        tCheckLabel.setName("labelTCheck"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        add(tCheckLabel, gridBagConstraints);

        tCheckField.setName("valueTCheck"); // NOI18N
        tCheckField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	Presenter.setTextDouble(tCheckField, editor, editor.getSelectedEvent(), "TCheckFromString");
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(tCheckField, gridBagConstraints);

        t0Label.setText("time offset [h]");
        t0Label.setName("labelT0"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        add(t0Label, gridBagConstraints);

        t0Field.setName("valueT0"); // NOI18N
        t0Field.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	// The property name follows the t0_bwd spelling of the getter used when this field
            	// is filled.
            	Presenter.setTextDouble(t0Field, editor, editor.getSelectedEvent(), "t0_bwdFromString");
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(t0Field, gridBagConstraints);

        tRepLabel.setText("repair time [h/failure]");
        tRepLabel.setName("labelTRep"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        add(tRepLabel, gridBagConstraints);

        tRepField.setName("valueTRep"); // NOI18N
        tRepField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	Presenter.setTextDouble(tRepField, editor, editor.getSelectedEvent(), "TRepFromString");
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(tRepField, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel ccfLabel;
    MyTextField ccfField;
    private javax.swing.JLabel modelNameLabel;
    /**
     * Raw JComboBox type; its items are the String model names added in updateDisplayedProperties.
     */
    javax.swing.JComboBox modelNameCombo;
    private javax.swing.JLabel tCheckLabel;
    MyTextField tCheckField;
    private javax.swing.JLabel t0Label;
    MyTextField t0Field;
    private javax.swing.JLabel tRepLabel;
    MyTextField tRepField;
    // End of variables declaration//GEN-END:variables
}
