package view;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import model.CGenericBasicEvent;

import presenter.IGenericBasicEventEditor;
import presenter.Presenter;

/**
 * Panel for the common cause factor of a basic event, the only value shown in a qualitative fault
 * tree. The field sends its text to the editor under GbeDoubleValues.CCC.
 */
public class CommonCauseValuePanel extends javax.swing.JPanel
{

    /** Set by updateDisplayedProperties; the field listeners read it when they fire. */
    IGenericBasicEventEditor editor;

    /** Creates new form */
    public CommonCauseValuePanel()
    {
        initComponents();
    }



    /**
     * Fills the field from the event and rebinds the editor.
     */
    public void updateDisplayedProperties(IGenericBasicEventEditor parent, CGenericBasicEvent event)
    {
        editor = parent;

        cccField.setText(Presenter.NoExpFormat_1_3.format( event.getCCC()) );
    }



    MyTextField cccField;

    private void initComponents()
    {
        cccField = new MyTextField();

        setName("Form");
        setOpaque(false);
        setRequestFocusEnabled(false);
        setLayout(new java.awt.GridBagLayout());

        cccField.setMinimumSize(new Dimension(60, 20));
        cccField.setPreferredSize(new Dimension(80, 20));

        addRow(0, "Common cause factor \u03b2", cccField, IGenericBasicEventEditor.GbeDoubleValues.CCC);
    }

    /**
     * Adds a label and its field in one row. Enter in the field sends its text to the editor.
     */
    private void addRow(int row, String text, final MyTextField field, final IGenericBasicEventEditor.GbeDoubleValues value)
    {
        javax.swing.JLabel label = new javax.swing.JLabel(text);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        add(label, gridBagConstraints);

        field.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            { editor.gbeDoubleValueChanged(value, field.getText()); }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(field, gridBagConstraints);
    }

}
