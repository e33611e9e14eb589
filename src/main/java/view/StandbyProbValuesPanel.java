package view;

import java.awt.Dimension;

import model.CGenericBasicEvent;

import presenter.EventTreePresenter;
import presenter.IGenericBasicEventEditor;
import presenter.Presenter;

/**
 * Panel for the values of a standby basic event: standby failure rate, test interval, repair time,
 * failure probability on demand, operating failure rate, operating time and common cause factor.
 * Each field sends its text to the editor under its own GbeDoubleValues key.
 */
public class StandbyProbValuesPanel extends GbeValuesPanel
{


    /** Creates new form */
    public StandbyProbValuesPanel()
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

        lambdaSField.setText(Presenter.ExpFormat_1_2.format( event.getLambdaSb()) );
        tCheckField.setText(Presenter.NoExpFormat_to9_to4.format( event.getTCheck()) );
        tRepField.setText(Presenter.NoExpFormat_to9_to4.format( event.getTRep()) );
        gammaField.setText(Presenter.ExpFormat_1_2.format( event.getGamma()) );
        lambdaOField.setText(Presenter.ExpFormat_1_2.format( event.getLambdaOp()) );
        tOpField.setText(Presenter.NoExpFormat_to9_to4.format( event.getTOp()) );
        cccField.setText(Presenter.NoExpFormat_1_3.format( event.getCCC()) );

        boolean cccEnabled = !(editor instanceof EventTreePresenter);
        cccLabel.setEnabled(cccEnabled);
        cccField.setEnabled(cccEnabled);
    }



    private javax.swing.JLabel cccLabel;

    MyTextField lambdaSField;
    MyTextField tCheckField;
    MyTextField tRepField;
    MyTextField gammaField;
    MyTextField lambdaOField;
    MyTextField tOpField;
    MyTextField cccField;

    private void initComponents()
    {
        lambdaSField = new MyTextField();
        tCheckField = new MyTextField();
        tRepField = new MyTextField();
        gammaField = new MyTextField();
        lambdaOField = new MyTextField();
        tOpField = new MyTextField();
        cccField = new MyTextField();

        setName("Form");
        setOpaque(false);
        setRequestFocusEnabled(false);
        setLayout(new java.awt.GridBagLayout());

        // The first field sets the width of the field column.
        lambdaSField.setMinimumSize(new Dimension(60, 20));
        lambdaSField.setPreferredSize(new Dimension(80, 20));

        addRow(0, "standby failure rate [1/h]", lambdaSField, IGenericBasicEventEditor.GbeDoubleValues.LAMBDAS);
        addRow(1, "test interval [h]", tCheckField, IGenericBasicEventEditor.GbeDoubleValues.TCHK);
        addRow(2, "repair time [h/failure]", tRepField, IGenericBasicEventEditor.GbeDoubleValues.TREP);
        addRow(3, "failure probability on demand \u03b3", gammaField, IGenericBasicEventEditor.GbeDoubleValues.GAMMA);
        addRow(4, "operating failure rate [1/h]", lambdaOField, IGenericBasicEventEditor.GbeDoubleValues.LAMBDAO);
        addRow(5, "operating time [h]", tOpField, IGenericBasicEventEditor.GbeDoubleValues.TOP);
        cccLabel = addRow(6, "Common cause factor \u03b2", cccField, IGenericBasicEventEditor.GbeDoubleValues.CCC);
    }


}
