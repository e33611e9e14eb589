package view;

import java.awt.Dimension;

import model.CGenericBasicEvent;

import presenter.IGenericBasicEventEditor;
import presenter.Presenter;

/**
 * Panel for the values of a cyclic basic event: probability per event, number of events, interval
 * between events, first event and return delay. A cyclic event has no common cause factor. Each
 * field sends its text to the editor under its own GbeDoubleValues key.
 */
public class CyclicProbValuesPanel extends GbeValuesPanel
{


    /** Creates new form */
    public CyclicProbValuesPanel()
    {
        initComponents();
    }



    /**
     * Fills all fields from the event and rebinds the editor.
     */
    public void updateDisplayedProperties(IGenericBasicEventEditor parent, CGenericBasicEvent event)
    {
        editor = parent;

        gammaField.setText(Presenter.ExpFormat_1_2.format( event.getGamma()) );
        nField.setText(Presenter.NoExpFormat_to9_to4.format( event.getN()) );
        dtField.setText(Presenter.NoExpFormat_to9_to4.format( event.getDt()) );
        t0Field.setText(Presenter.NoExpFormat_to9_to4.format( event.gett0_fwd()) );
        tDelayField.setText(Presenter.NoExpFormat_to9_to4.format( event.getReturnDelay()) );
    }



    MyTextField gammaField;
    MyTextField nField;
    MyTextField dtField;
    MyTextField t0Field;
    MyTextField tDelayField;

    private void initComponents()
    {
        gammaField = new MyTextField();
        nField = new MyTextField();
        dtField = new MyTextField();
        t0Field = new MyTextField();
        tDelayField = new MyTextField();

        setName("Form");
        setOpaque(false);
        setRequestFocusEnabled(false);
        setLayout(new java.awt.GridBagLayout());

        // The first field sets the width of the field column.
        gammaField.setMinimumSize(new Dimension(60, 20));
        gammaField.setPreferredSize(new Dimension(80, 20));

        addRow(0, "probability per event \u03b3", gammaField, IGenericBasicEventEditor.GbeDoubleValues.GAMMA);
        addRow(1, "number of events n", nField, IGenericBasicEventEditor.GbeDoubleValues.N);
        addRow(2, "interval between events [h]", dtField, IGenericBasicEventEditor.GbeDoubleValues.DT);
        addRow(3, "first event after [h]", t0Field, IGenericBasicEventEditor.GbeDoubleValues.T0);
        addRow(4, "return delay [h]", tDelayField, IGenericBasicEventEditor.GbeDoubleValues.TDELAY);
    }


}
