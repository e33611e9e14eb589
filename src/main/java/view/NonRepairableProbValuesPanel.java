/*
 * Shows and edits six parameters of a CGenericBasicEvent in a two-column grid of labels and fields
 * on rows 0 to 5: operating and standby failure rates, duty cycle, Weibull exponent k, component
 * life time and common cause factor. updateDisplayedProperties stores the editor, writes each
 * value through a Presenter formatter and sets which pairs are enabled. The common cause pair is
 * disabled when the editor is an EventTreePresenter. When a field fires an action event, it sends
 * its raw text with its GbeDoubleValues key to the stored editor, so that call must happen before
 * any field is used.
 */
package view;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import model.CGenericBasicEvent;

import presenter.EventTreePresenter;
import presenter.IGenericBasicEventEditor;
import presenter.Presenter;

public class NonRepairableProbValuesPanel extends javax.swing.JPanel
{

    /**
     * Shared by all six field listeners. It is null until updateDisplayedProperties first runs and
     * is replaced on every later call.
     */
    IGenericBasicEventEditor editor;

    /** Creates new form */
    public NonRepairableProbValuesPanel()
    {

        initComponents();
    }
    
    
    
    /**
     * The panel can be refilled many times with different editors and events. Because of that,
     * every enabled state is set explicitly on each call rather than only changed when needed.
     */
    public void updateDisplayedProperties(IGenericBasicEventEditor parent, CGenericBasicEvent event)
    {
        editor = parent;

        // The two rates use exponential format. Duty cycle and common cause factor share
        // NoExpFormat_1_3, while k and life time share NoExpFormat_to9_to4.
        lambdaOField.setText(Presenter.ExpFormat_1_2.format( event.getLambdaOp()) );
        lambdaSField.setText(Presenter.ExpFormat_1_2.format( event.getLambdaSb()) );
        dutyCycleField.setText(Presenter.NoExpFormat_1_3.format( event.getDutycycle()) );
        wdKField.setText(Presenter.NoExpFormat_to9_to4.format( event.getWD_k()) );
        // A life time of zero or below shows the text "System life time" instead of a number. If
        // that field then fires without being edited, this text is what reaches the editor as the
        // COMPLIFETIME value.
        if (event.getCompLifetime() > 0)
            lifeTimeField.setText(Presenter.NoExpFormat_to9_to4.format( event.getCompLifetime()) );
        else
            lifeTimeField.setText("System life time");
        cccField.setText(Presenter.NoExpFormat_1_3.format( event.getCCC()) );

        // The first five pairs are enabled on every call. Only the common cause pair depends on
        // the editor.
        lambdaOLabel.setEnabled(true);
        lambdaOField.setEnabled(true);

        lambdaSLabel.setEnabled(true);
        lambdaSField.setEnabled(true);

        dutyCycleLabel.setEnabled(true);
        dutyCycleField.setEnabled(true);

        wdKLabel.setEnabled(true);
        wdKField.setEnabled(true);

        lifeTimeLabel.setEnabled(true);
        lifeTimeField.setEnabled(true);

        //den common cause factor nur freigeben, wenn der Editor kein EventTreePresenter ist
        if (editor instanceof EventTreePresenter)
        {
            // instanceof also matches subclasses of EventTreePresenter, so any such editor gets
            // the common cause pair disabled.
            cccLabel.setEnabled(false);
            cccField.setEnabled(false);
        }
        else
        {
            // This branch is needed because the same panel can be refilled after an
            // EventTreePresenter call. Without it, the common cause pair would stay disabled for
            // an editor that should allow it.
            cccLabel.setEnabled(true);
            cccField.setEnabled(true);
        }
    }

    
    
    /**
     * Labels are private, while the fields below have package access so other classes in view can
     * reach them.
     */
    private javax.swing.JLabel lambdaOLabel;
    private javax.swing.JLabel lambdaSLabel;
    private javax.swing.JLabel dutyCycleLabel;
    private javax.swing.JLabel wdKLabel;
    private javax.swing.JLabel lifeTimeLabel;
    private javax.swing.JLabel cccLabel;

    /**
     * All six fields are created in initComponents and never reassigned, so the listeners always
     * read the field they were attached to.
     */
    MyTextField lambdaOField;
    MyTextField lambdaSField;
    MyTextField dutyCycleField;
    MyTextField wdKField;
    MyTextField lifeTimeField;
    MyTextField cccField;


    /**
     * Every component follows the same steps: set its text or tooltip, set its name, attach a
     * listener if it is a field, then add it with fresh GridBagConstraints. A fresh constraints
     * object means insets or anchor from the previous component do not carry over.
     */
    private void initComponents()
    {

        lambdaOLabel = new javax.swing.JLabel();
        lambdaOField = new MyTextField();
        lambdaSLabel = new javax.swing.JLabel();
        lambdaSField = new MyTextField();
        dutyCycleLabel = new javax.swing.JLabel();
        dutyCycleField = new MyTextField();
        wdKLabel = new javax.swing.JLabel();
        wdKField = new MyTextField();
        lifeTimeLabel = new javax.swing.JLabel();
        lifeTimeField = new MyTextField();
        cccLabel = new javax.swing.JLabel();
        cccField = new MyTextField();

        setName("Form");
        setOpaque(false);
        // setRequestFocusEnabled(false) keeps a mouse click on the panel itself from requesting
        // focus. The fields still take focus on their own.
        setRequestFocusEnabled(false);
        setLayout(new java.awt.GridBagLayout());

        // Label texts here are fixed English strings. Only the tooltips come from the bundle.
        lambdaOLabel.setText("operating failure rate [1/h]");
        lambdaOLabel.setName("labelLambdaO"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // The right inset of 4 separates each label in column 0 from its field in column 1.
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        add(lambdaOLabel, gridBagConstraints);

        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("view/Bundle");
        lambdaOField.setToolTipText(bundle.getString("NonRepairableProbValuesPanel.valueLambdaO.toolTipText")); // NOI18N
        // Only this field gets explicit sizes. Its 80-pixel preferred width makes column 1 at
        // least that wide, and the other fields fill that width through HORIZONTAL.
        lambdaOField.setMinimumSize(new Dimension(60, 20));
        lambdaOField.setName("valueLambdaO"); // NOI18N
        lambdaOField.setPreferredSize(new Dimension(80, 20));
        // The text is read at the moment the event fires and passed on unparsed, so any number
        // parsing happens in the editor.
        lambdaOField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            { editor.gbeDoubleValueChanged(IGenericBasicEventEditor.GbeDoubleValues.LAMBDAO, lambdaOField.getText()); }
        });
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        
        add(lambdaOField, gridBagConstraints);

        lambdaSLabel.setText("standby failure rate [1/h]");
        lambdaSLabel.setName("labelLambdaS"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Rows increase by one per parameter, so inserting a new pair means shifting gridy for
        // every pair below it.
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        add(lambdaSLabel, gridBagConstraints);

        lambdaSField.setToolTipText(bundle.getString("NonRepairableProbValuesPanel.valueLambdaS.toolTipText")); // NOI18N
        lambdaSField.setName("valueLambdaS"); // NOI18N
        lambdaSField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            { editor.gbeDoubleValueChanged(IGenericBasicEventEditor.GbeDoubleValues.LAMBDAS, lambdaSField.getText()); }
        });
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // This field gets no explicit size and takes its width from column 1.
        add(lambdaSField, gridBagConstraints);

        dutyCycleLabel.setText("duty cycle [1]");
        dutyCycleLabel.setName("labelDutyCycle"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        add(dutyCycleLabel, gridBagConstraints);

        dutyCycleField.setToolTipText(bundle.getString("NonRepairableProbValuesPanel.valueDutyCycle.toolTipText")); // NOI18N
        dutyCycleField.setName("valueDutyCycle"); // NOI18N
        // The duty cycle is sent under the DUTYCYCLE key. Like every field, the raw text is passed
        // on unparsed.
        dutyCycleField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            { editor.gbeDoubleValueChanged(IGenericBasicEventEditor.GbeDoubleValues.DUTYCYCLE, dutyCycleField.getText()); }
        });
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(dutyCycleField, gridBagConstraints);

        // Row 3 places k at the same grid row used by NonRepSpareProbValuesPanel.
        wdKLabel.setText("Weibull exponent k");
        wdKLabel.setName("labelWD_k"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        add(wdKLabel, gridBagConstraints);

        wdKField.setToolTipText(bundle.getString("NonRepairableProbValuesPanel.valueWD_k.toolTipText")); // NOI18N
        wdKField.setName("valueWD_k"); // NOI18N
        wdKField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            { editor.gbeDoubleValueChanged(IGenericBasicEventEditor.GbeDoubleValues.WD_K, wdKField.getText()); }
        });
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(wdKField, gridBagConstraints);

        lifeTimeLabel.setText("Component life time [h]");
        lifeTimeLabel.setName("labelLifeTime"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        add(lifeTimeLabel, gridBagConstraints);

        lifeTimeField.setToolTipText(bundle.getString("NonRepairableProbValuesPanel.valueLifeTime.toolTipText")); // NOI18N
        lifeTimeField.setName("valueLifeTime"); // NOI18N
        lifeTimeField.addActionListener(new ActionListener()
        {
            // The field text may still be the "System life time" placeholder set in
            // updateDisplayedProperties. It is forwarded exactly as shown.
            public void actionPerformed(ActionEvent e)
            { editor.gbeDoubleValueChanged(IGenericBasicEventEditor.GbeDoubleValues.COMPLIFETIME, lifeTimeField.getText()); }
        });
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(lifeTimeField, gridBagConstraints);

        cccLabel.setText("Common cause factor \u03b2");
        cccLabel.setName("labelCCC"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The top inset of 4 sets the common cause row slightly apart from the rows above. The
        // field's constraints repeat the same top inset, so label and field stay level.
        gridBagConstraints.insets = new Insets(4, 0, 0, 4);
        add(cccLabel, gridBagConstraints);

        cccField.setToolTipText(bundle.getString("NonRepairableProbValuesPanel.valueCCC.toolTipText")); // NOI18N
        cccField.setName("valueCCC"); // NOI18N
        cccField.addActionListener(new ActionListener()
        {
            // Whether this field can be used depends on the editor type checked in
            // updateDisplayedProperties.
            public void actionPerformed(ActionEvent e)
            { editor.gbeDoubleValueChanged(IGenericBasicEventEditor.GbeDoubleValues.CCC, cccField.getText()); }
        });
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // Unlike the other fields, this one sets insets, giving it a top inset of 4 to match its
        // label.
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        add(cccField, gridBagConstraints);
    }

}
