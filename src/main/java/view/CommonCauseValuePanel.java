package view;

import java.awt.Dimension;

import model.CGenericBasicEvent;

import presenter.IGenericBasicEventEditor;
import presenter.Presenter;

/**
 * Panel for the common cause factor of a basic event, the only value shown in a qualitative fault
 * tree. The field sends its text to the editor under GbeDoubleValues.CCC.
 */
public class CommonCauseValuePanel extends GbeValuesPanel
{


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


}
