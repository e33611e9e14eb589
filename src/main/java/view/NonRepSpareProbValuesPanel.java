/*
 * Shows and edits two values of a CGenericBasicEvent: the operating failure rate in exponential
 * notation and the Weibull exponent k in plain notation. updateDisplayedProperties stores the
 * editor and fills both fields from the event. When a field fires an action event, its current
 * text is passed to that editor's gbeDoubleValueChanged, tagged with the matching GbeDoubleValues
 * key. The panel never writes to the event itself, and updateDisplayedProperties must run before
 * either field fires, because the listeners call through the stored editor.
 */
package view;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import model.CGenericBasicEvent;

import presenter.IGenericBasicEventEditor;
import presenter.Presenter;

public class NonRepSpareProbValuesPanel extends javax.swing.JPanel
{

    /**
     * Set only by updateDisplayedProperties. It is null until the first call, and both field
     * listeners dereference it.
     */
    IGenericBasicEventEditor editor;
    
    /** Creates new form */
    public NonRepSpareProbValuesPanel()
    {

        // Builds the labels, fields and layout. The fields stay empty until
        // updateDisplayedProperties is called.
        initComponents();
    }

    
    
    /**
     * Replaces the stored editor on each call, so later field edits go to the most recent parent.
     */
    public void updateDisplayedProperties(IGenericBasicEventEditor parent, CGenericBasicEvent event)
    {
        editor = parent;

        // Each value is shown through a shared formatter from Presenter, so the text follows that
        // formatter's pattern, not the raw double.
        lambdaField.setText(Presenter.ExpFormat_1_2.format( event.getLambdaOp()) );
        wdKField.setText(Presenter.NoExpFormat_to9_to4.format( event.getWD_k()) );

        // Both pairs are enabled on every call, which undoes any disabling done between updates.
        lambdaLabel.setEnabled(true);
        lambdaField.setEnabled(true);

        wdKLabel.setEnabled(true);
        wdKField.setEnabled(true);
    }


    
    
    private javax.swing.JLabel lambdaLabel;
    /**
     * The fields have no private modifier, so other classes in the view package can reach them.
     */
    MyTextField lambdaField;
    private javax.swing.JLabel wdKLabel;
    MyTextField wdKField;


    private void initComponents()
    {
        lambdaLabel = new javax.swing.JLabel();
        lambdaField = new MyTextField();
        wdKLabel = new javax.swing.JLabel();
        wdKField = new MyTextField();

        setName("Form");
        // A non-opaque panel lets the background of its container show through.
        setOpaque(false);
        setRequestFocusEnabled(false);
        setLayout(new java.awt.GridBagLayout());

        // Loads the label and tooltip texts. A missing key makes getString throw
        // MissingResourceException while the panel is being built.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("view/Bundle");
        lambdaLabel.setText(bundle.getString("NonRepSpareProbValuesPanel.labelLambdaO.text"));
        lambdaLabel.setName("labelLambdaO"); // NOI18N
        // Labels go in grid column 0 and fields in column 1. The right inset of 4 leaves a gap
        // between each label and its field.
        java.awt.GridBagConstraints gridBagConstraints = new GridBagConstraints();
        
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        add(lambdaLabel, gridBagConstraints);

        lambdaField.setToolTipText(bundle.getString("NonRepSpareProbValuesPanel.valueLambdaO.toolTipText")); // NOI18N
        // Only this field gets explicit sizes. Its 80-pixel preferred width makes column 1 at
        // least that wide, and the other field stretches to it through HORIZONTAL fill.
        lambdaField.setMinimumSize(new Dimension(60, 20));
        lambdaField.setName("valueLambdaO"); // NOI18N
        lambdaField.setPreferredSize(new Dimension(80, 20));
        // The raw text is read when the event fires and passed on unparsed, so any number parsing
        // happens in the editor.
        lambdaField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            { editor.gbeDoubleValueChanged(IGenericBasicEventEditor.GbeDoubleValues.LAMBDAO, lambdaField.getText()); }
        });
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        
        add(lambdaField, gridBagConstraints);

        // This label text is fixed in English, not taken from the bundle like the first label.
        wdKLabel.setText("Weibull exponent k");
        wdKLabel.setName("labelWD_k"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        
        gridBagConstraints.gridx = 0;
        // Row 3 matches the row of the same field in NonRepairableProbValuesPanel. GridBagLayout
        // gives the empty rows 1 and 2 no height, so this pair sits directly below row 0.
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        add(wdKLabel, gridBagConstraints);

        wdKField.setToolTipText(bundle.getString("NonRepSpareProbValuesPanel.valueWD_k.toolTipText")); // NOI18N
        wdKField.setName("valueWD_k"); // NOI18N
        wdKField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            { editor.gbeDoubleValueChanged(IGenericBasicEventEditor.GbeDoubleValues.WD_K, wdKField.getText()); }
        });
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(wdKField, gridBagConstraints);


    }

}
