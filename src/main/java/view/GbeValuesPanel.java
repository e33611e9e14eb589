package view;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import presenter.IGenericBasicEventEditor;

/**
 * A panel of value fields of a generic basic event, a label and a field in each row. Enter in a
 * field sends its text to the editor under the field's GbeDoubleValues key.
 */
public abstract class GbeValuesPanel extends javax.swing.JPanel
{

    /** Set by updateDisplayedProperties; the field listeners read it when they fire. */
    IGenericBasicEventEditor editor;

    /**
     * Adds a label and its field in one row. Enter in the field sends its text to the editor.
     * @return the label
     */
    javax.swing.JLabel addRow(int row, String text, final MyTextField field, final IGenericBasicEventEditor.GbeDoubleValues value)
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
        return label;
    }
}
