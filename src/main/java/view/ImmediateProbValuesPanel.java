/*
 * Displays and edits four numeric parameters of a CGenericBasicEvent in a two-column grid of
 * labels and MyTextFields: hImm in row 0, qImm in row 1, muImm in row 2 and the common cause
 * factor in row 3. updateDisplayedProperties copies the event's values into the fields using
 * Presenter's number formats, stores the editor, and enables rows according to the editor's type.
 * Pressing Enter in a field passes its text to Presenter.setTextDouble, together with the stored
 * editor, that editor's currently selected event and a property name string. The field listeners
 * dereference the stored editor, which stays null until updateDisplayedProperties has run once.
 */
package view;

import javax.swing.JPanel;

import model.CGenericBasicEvent;

import presenter.EventTreePresenter;
import presenter.IGenericBasicEventEditor;
import presenter.Presenter;

/**
 * This form allows to specify the parameters of a {@link model.CGenericBasicEvent}
 * under the hypothesis that the probability of failure per demand is derived by
 * the model of immediate activation of redundant structures.
 */
public class ImmediateProbValuesPanel extends JPanel {
	/**
	 * Set on every updateDisplayedProperties call and read by each field listener when Enter is
	 * pressed, so edits go to whichever editor was passed last.
	 */
	IGenericBasicEventEditor editor;

    /** Creates new form ImmediateProbValuesPanel */
    public ImmediateProbValuesPanel() {
        initComponents();
    }

	/**
	 * The event is only read here to fill the fields; the listeners write to
	 * editor.getSelectedEvent(), not to this parameter.
	 */
	public void updateDisplayedProperties(IGenericBasicEventEditor editor, CGenericBasicEvent event) {
		this.editor = editor;

        // MyTextField.setText also resets the field's background, so any orange marking left by an
        // unconfirmed edit is cleared whenever the panel is refreshed.
        hImmField.setText(Presenter.ExpFormat_1_2.format(event.getHImm()));
        qImmField.setText(Presenter.ExpFormat_1_2.format(event.getQImm()));
        muImmField.setText(Presenter.ExpFormat_1_2.format(event.getMuImm()));
        // The common cause factor uses the non-exponential format, unlike the three
        // exponential-format values above.
        ccfField.setText(Presenter.NoExpFormat_1_3.format(event.getCCC()));

		//disable some components for the event tree editor
		if(this.editor instanceof EventTreePresenter) {
	        // With an event tree editor only the probability p row stays editable; the hImm, muImm
	        // and beta rows are greyed out.
	        hImmLabel.setEnabled(false);
	        hImmField.setEnabled(false);
	        muImmLabel.setEnabled(false);
	        muImmField.setEnabled(false);            
	        ccfLabel.setEnabled(false);
	        ccfField.setEnabled(false);
		} else {
	        // Both branches set every flag explicitly because enabled state persists on the
	        // components between calls; without this branch, rows would stay disabled after an
	        // event tree editor had been shown.
	        hImmLabel.setEnabled(true);
	        hImmField.setEnabled(true);
	        muImmLabel.setEnabled(true);
	        muImmField.setEnabled(true);            
	        ccfLabel.setEnabled(true);
	        ccfField.setEnabled(true);		
		}

        // The probability row is enabled for every editor type.
        qImmLabel.setEnabled(true);
        qImmField.setEnabled(true);
	}
  
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Visual position comes from the gridx and gridy constraints, not from the order of the
        // add calls, which is why the beta row is built first yet appears last.
        ccfLabel = new javax.swing.JLabel();
        ccfField = new MyTextField();
        hImmLabel = new javax.swing.JLabel();
        hImmField = new MyTextField();
        qImmLabel = new javax.swing.JLabel();
        qImmField = new MyTextField();
        muImmLabel = new javax.swing.JLabel();
        muImmField = new MyTextField();

        setName("Form"); // NOI18N
        setOpaque(false);
        setRequestFocusEnabled(false);
        setLayout(new java.awt.GridBagLayout());

        ccfLabel.setText("common cause factor \u03b2");
        ccfLabel.setName("labelCCC"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints;
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // The 4-pixel top inset separates the beta row from the muImm row above; the matching
        // field uses the same top inset so both cells line up.
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 4);
        add(ccfLabel, gridBagConstraints);

        ccfField.setName("valueCCC"); // NOI18N
        ccfField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	// MyTextField registers its own action listener in its constructor, so the same
            	// Enter press also restores the field's normal background.
            	Presenter.setTextDouble(ccfField, editor, editor.getSelectedEvent(), "CCCFromString");
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 0);
        add(ccfField, gridBagConstraints);

        // Only the hImm label text comes from the view/Bundle resource bundle; the other labels
        // are hard-coded, and getBundle throws MissingResourceException if the bundle cannot be
        // found.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("view/Bundle"); // NOI18N
        hImmLabel.setText(bundle.getString("ImmediateProbValuesPanel.labelHImm.text")); // NOI18N
        hImmLabel.setName("labelHImm"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        add(hImmLabel, gridBagConstraints);

        // Column 1 becomes as wide as its widest preferred size, here 80 pixels, and the other
        // fields stretch to that width because their fill is HORIZONTAL.
        hImmField.setMinimumSize(new java.awt.Dimension(60, 20));
        hImmField.setName("valueHImm"); // NOI18N
        hImmField.setPreferredSize(new java.awt.Dimension(80, 20));
        hImmField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	Presenter.setTextDouble(hImmField, editor, editor.getSelectedEvent(), "HImmFromString");
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(hImmField, gridBagConstraints);

        qImmLabel.setText("probability p [1/demand]");
        qImmLabel.setName("labelQImm"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        add(qImmLabel, gridBagConstraints);

        qImmField.setName("valueQImm"); // NOI18N
        qImmField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	Presenter.setTextDouble(qImmField, editor, editor.getSelectedEvent(), "QImmFromString");
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(qImmField, gridBagConstraints);

        muImmLabel.setText("restoration rate \u03bc [1/h]");
        muImmLabel.setName("labelMuImm"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        add(muImmLabel, gridBagConstraints);

        muImmField.setName("valueMuImm"); // NOI18N
        muImmField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	Presenter.setTextDouble(muImmField, editor, editor.getSelectedEvent(), "MuImmFromString");
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(muImmField, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel ccfLabel;
    /**
     * The fields are package-private, so other classes in the view package can reach them
     * directly; the labels stay private.
     */
    MyTextField ccfField;
    private javax.swing.JLabel hImmLabel;
    MyTextField hImmField;
    private javax.swing.JLabel qImmLabel;
    MyTextField qImmField;
    private javax.swing.JLabel muImmLabel;
    MyTextField muImmField;
    // End of variables declaration//GEN-END:variables
}
