package view;

import java.awt.Dimension;

import model.CGenericBasicEvent;

import presenter.EventTreePresenter;
import presenter.IGenericBasicEventEditor;
import presenter.Presenter;

/**
 * Panel for the values of a repairable basic event: operating and standby failure rate, duty
 * cycle, Weibull exponent k, test interval, first test, repair time and common cause factor. Each
 * field sends its text to the editor under its own GbeDoubleValues key.
 */
public class RepairableProbValuesPanel extends GbeValuesPanel
{


    /** Creates new form */
    public RepairableProbValuesPanel()
    {
        initComponents();
    }



    /**
     * Fills all fields from the event and rebinds the editor. The common cause factor is disabled
     * for the event tree editor.
     */
    public void updateDisplayedProperties(IGenericBasicEventEditor parent, CGenericBasicEvent event)
    {
        editor = parent;

        lambdaOField.setText(Presenter.ExpFormat_1_2.format( event.getLambdaOp()) );
        lambdaSField.setText(Presenter.ExpFormat_1_2.format( event.getLambdaSb()) );
        dutyCycleField.setText(Presenter.NoExpFormat_1_3.format( event.getDutycycle()) );
        wdKField.setText(Presenter.NoExpFormat_to9_to4.format( event.getWD_k()) );
        tCheckField.setText(Presenter.NoExpFormat_to9_to4.format( event.getTCheck()) );
        t0Field.setText(Presenter.NoExpFormat_to9_to4.format( event.gett0_fwd()) );
        tRepField.setText(Presenter.NoExpFormat_to9_to4.format( event.getTRep()) );
        cccField.setText(Presenter.NoExpFormat_1_3.format( event.getCCC()) );

        boolean cccEnabled = !(editor instanceof EventTreePresenter);
        cccLabel.setEnabled(cccEnabled);
        cccField.setEnabled(cccEnabled);
    }



    private javax.swing.JLabel cccLabel;

    MyTextField lambdaOField;
    MyTextField lambdaSField;
    MyTextField dutyCycleField;
    MyTextField wdKField;
    MyTextField tCheckField;
    MyTextField t0Field;
    MyTextField tRepField;
    MyTextField cccField;


    private void initComponents()
    {
        lambdaOField = new MyTextField();
        lambdaSField = new MyTextField();
        dutyCycleField = new MyTextField();
        wdKField = new MyTextField();
        tCheckField = new MyTextField();
        t0Field = new MyTextField();
        tRepField = new MyTextField();
        cccField = new MyTextField();

        setName("Form");
        setOpaque(false);
        setRequestFocusEnabled(false);
        setLayout(new java.awt.GridBagLayout());

        // The first field sets the width of the field column.
        lambdaOField.setMinimumSize(new Dimension(60, 20));
        lambdaOField.setPreferredSize(new Dimension(80, 20));

        addRow(0, "operating failure rate [1/h]", lambdaOField, IGenericBasicEventEditor.GbeDoubleValues.LAMBDAO);
        addRow(1, "standby failure rate [1/h]", lambdaSField, IGenericBasicEventEditor.GbeDoubleValues.LAMBDAS);
        addRow(2, "duty cycle [1]", dutyCycleField, IGenericBasicEventEditor.GbeDoubleValues.DUTYCYCLE);
        addRow(3, "Weibull exponent k", wdKField, IGenericBasicEventEditor.GbeDoubleValues.WD_K);
        addRow(4, "test interval [h]", tCheckField, IGenericBasicEventEditor.GbeDoubleValues.TCHK);
        addRow(5, "first test after [h]", t0Field, IGenericBasicEventEditor.GbeDoubleValues.T0);
        addRow(6, "repair time [h/failure]", tRepField, IGenericBasicEventEditor.GbeDoubleValues.TREP);
        cccLabel = addRow(7, "Common cause factor \u03b2", cccField, IGenericBasicEventEditor.GbeDoubleValues.CCC);
    }


}
