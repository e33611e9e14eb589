/*
 * Swing panel for the settings of a whole event tree: horizontal and vertical drawing offsets,
 * condition width, the calculation mode, tolerable risk and actual hazard frequency.
 * updateDisplayedProperties accepts any ProjectMemberPresenter. It hides the panel unless the
 * presenter is an EventTreePresenter; otherwise it adopts that presenter, copies its values into
 * the fields and enables only the value that matters in the current mode. Pressing Enter in a
 * field sends the field's raw text to the presenter, and choosing a radio button sends the new
 * mode. The updating flag stops the radio listeners from echoing a refresh back to the presenter.
 */
package view;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import model.eventtree.CEventTree.EventTreeModes;

import presenter.EventTreePresenter;
import presenter.EventTreePresenter.EventTreeDoubleValues;
import presenter.EventTreePresenter.VisIntegerValues;
import presenter.ProjectMemberPresenter;

public class EventTreePropertiesPanel extends IMemberSpecificPanel {

    /**
     * Not final because updateDisplayedProperties replaces it; the anonymous listeners read this
     * field each time an event fires, so edits always go to the presenter shown most recently.
     */
    EventTreePresenter presenter = null;
    /**
     * Starts false, unlike in the damage panel; only the radio button listeners check it.
     */
    boolean updating = false;

    private JLabel           actFreqLabel;
    MyTextField              actFreqField;
    private ButtonGroup      calcModeGroup;
    JRadioButton             calcRiskButton;
    JRadioButton             calcTHRButton;
    private JLabel           conditionWidthLabel;
    MyTextField              conditionWidthField;
    private JLabel          deUnitLabel;
    private JLabel          hourUnitLabel;
    private JLabel           maxRiskLabel;
    MyTextField              maxRiskField;
    private JPanel           presentationPanel;
    private JPanel           valuesPanel;
    private JLabel           xOffsetLabel;
    MyTextField              xOffsetField;
    private JLabel           yOffsetLabel;
    MyTextField              yOffsetField;

    public EventTreePropertiesPanel(EventTreePresenter presenter) {

        this.presenter = presenter;
        initComponents();
    }

    /**
     * Builds a presentation section with three integer fields and a values section holding the
     * mode buttons and two numeric fields with unit labels.
     */
    private void initComponents() {

        calcModeGroup = new ButtonGroup();
        presentationPanel = new JPanel();
        xOffsetLabel = new JLabel();
        xOffsetField = new MyTextField();
        yOffsetLabel = new JLabel();
        yOffsetField = new MyTextField();
        conditionWidthLabel = new JLabel();
        conditionWidthField = new MyTextField();
        valuesPanel = new JPanel();
        calcTHRButton = new JRadioButton();
        calcRiskButton = new JRadioButton();
        maxRiskLabel = new JLabel();
        maxRiskField = new MyTextField();
        actFreqLabel = new JLabel();
        actFreqField = new MyTextField();
        deUnitLabel = new JLabel();
        hourUnitLabel = new JLabel();

        setName("Form"); // NOI18N
        setRequestFocusEnabled(false);
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

        presentationPanel.setBorder(BorderFactory.createTitledBorder("Presentation Properties"));
        presentationPanel.setName("presentationProperties"); // NOI18N
        presentationPanel.setLayout(new GridBagLayout());

        xOffsetLabel.setText("Horizontal Offset");
        xOffsetLabel.setName("xOffsetLabel"); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        presentationPanel.add(xOffsetLabel, gridBagConstraints);

        xOffsetField.setColumns(4);
        xOffsetField.setHorizontalAlignment(JTextField.RIGHT);
        // The initial texts of these fields are replaced with the presenter's values on each
        // update.
        xOffsetField.setText("5");
        xOffsetField.setAlignmentX(0.0F);
        xOffsetField.setMinimumSize(new Dimension(40, 20));
        xOffsetField.setName("xOffsetValue"); // NOI18N
        xOffsetField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The text is passed on without parsing, so any checking and any error feedback
                // for these values take place in the presenter.
                presenter.visIntegerValueChanged(VisIntegerValues.X0, xOffsetField.getText());
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        presentationPanel.add(xOffsetField, gridBagConstraints);

        yOffsetLabel.setText("Vertical Offset");
        yOffsetLabel.setName("yOffsetLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        presentationPanel.add(yOffsetLabel, gridBagConstraints);

        yOffsetField.setColumns(4);
        yOffsetField.setHorizontalAlignment(JTextField.RIGHT);
        yOffsetField.setText("5");
        yOffsetField.setAlignmentX(0.0F);
        yOffsetField.setMinimumSize(new Dimension(40, 20));
        yOffsetField.setName("yOffsetValue"); // NOI18N
        yOffsetField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                presenter.visIntegerValueChanged(VisIntegerValues.Y0, yOffsetField.getText());
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        presentationPanel.add(yOffsetField, gridBagConstraints);

        conditionWidthLabel.setText("Condition Width");
        conditionWidthLabel.setName("conditionWidthLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        presentationPanel.add(conditionWidthLabel, gridBagConstraints);

        conditionWidthField.setColumns(4);
        conditionWidthField.setHorizontalAlignment(JTextField.RIGHT);
        conditionWidthField.setText("116");
        conditionWidthField.setAlignmentX(0.0F);
        conditionWidthField.setName("conditionWidthValue"); // NOI18N
        conditionWidthField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                presenter.visIntegerValueChanged(VisIntegerValues.ConditionWidth, conditionWidthField.getText());
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        presentationPanel.add(conditionWidthField, gridBagConstraints);

        add(presentationPanel);

        valuesPanel.setBorder(BorderFactory.createTitledBorder("Values"));
        valuesPanel.setName("valuesPanel"); // NOI18N
        valuesPanel.setLayout(new GridBagLayout());

        // The button group makes the two modes mutually exclusive, so selecting one deselects the
        // other.
        calcModeGroup.add(calcTHRButton);
        ResourceBundle rb = java.util.ResourceBundle.getBundle("view/Bundle");
        calcTHRButton.setText(rb.getString("EventTreePropertiesPanel.calcTHRButton.text"));
        calcTHRButton.setName("calcTHRButton"); // NOI18N
        calcTHRButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // A mode switch fires a deselect event on one button and a select event on the
                // other; the isSelected test means only the newly chosen button calls
                // setEventTreeMode, giving one call per switch.
                if (calcTHRButton.isSelected() && !updating) {
                    presenter.setEventTreeMode(EventTreeModes.CALC_THR);
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Rows are ordered so that each mode's button sits directly above its value: risk button
        // at row 0, hazard frequency at row 1, THR button at row 2, tolerable risk at row 3.
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        valuesPanel.add(calcTHRButton, gridBagConstraints);

        calcModeGroup.add(calcRiskButton);
        // Risk calculation is the default selection until the first update reflects the
        // presenter's mode.
        calcRiskButton.setSelected(true);
        calcRiskButton.setText(rb.getString("EventTreePropertiesPanel.calcRiskButton.text"));
        calcRiskButton.setName("calcRiskButton"); // NOI18N
        calcRiskButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (calcRiskButton.isSelected() && !updating) {
                    presenter.setEventTreeMode(EventTreeModes.CALC_RISK);
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        valuesPanel.add(calcRiskButton, gridBagConstraints);

        maxRiskLabel.setText("Tolerable Risk");
        maxRiskLabel.setName("maxRiskLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        valuesPanel.add(maxRiskLabel, gridBagConstraints);

        maxRiskField.setColumns(4);
        maxRiskField.setHorizontalAlignment(JTextField.RIGHT);
        maxRiskField.setText("1e-6");
        maxRiskField.setAlignmentX(0.0F);
        maxRiskField.setMinimumSize(new Dimension(40, 20));
        maxRiskField.setName("maxRiskValue"); // NOI18N
        maxRiskField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Raw text is sent for both numeric values, for example "1e-6", and the presenter
                // decides whether it is valid.
                presenter.eventTreeDoubleValueChanged(EventTreeDoubleValues.MAX_RISK, maxRiskField.getText());
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        valuesPanel.add(maxRiskField, gridBagConstraints);

        actFreqLabel.setText("Actual Hazard Frequency");
        actFreqLabel.setName("actFreqLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        valuesPanel.add(actFreqLabel, gridBagConstraints);

        actFreqField.setColumns(4);
        actFreqField.setHorizontalAlignment(JTextField.RIGHT);
        actFreqField.setText("1e-6");
        actFreqField.setAlignmentX(0.0F);
        actFreqField.setName("actFreqValue"); // NOI18N
        actFreqField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                presenter.eventTreeDoubleValueChanged(EventTreeDoubleValues.ACT_FREQ, actFreqField.getText());
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        valuesPanel.add(actFreqField, gridBagConstraints);

        // The unit labels sit in column 2 beside their fields: "DE/h" next to tolerable risk (row
        // 3) and "/h" next to hazard frequency (row 1).
        deUnitLabel.setText("DE/h");
        deUnitLabel.setName("jLabel1"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        valuesPanel.add(deUnitLabel, gridBagConstraints);

        hourUnitLabel.setText("/h");
        hourUnitLabel.setName("jLabel2"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        valuesPanel.add(hourUnitLabel, gridBagConstraints);

        add(valuesPanel);
    }

    /**
     * Raises updating first, so selecting a radio button below does not call setEventTreeMode back
     * on the presenter. Each exit path clears the flag again.
     */
    @Override
    public void updateDisplayedProperties(ProjectMemberPresenter pres) {

        updating = true;

        // For any other kind of member the panel just hides; the previous presenter stays in the
        // field, so the panel's listeners still point to it.
        if (!(pres instanceof EventTreePresenter)) {
            this.setVisible(false);
            updating = false;
            return;
        }

        // From now on, every listener sends its changes to this presenter.
        presenter = (EventTreePresenter) pres;

        xOffsetLabel.setEnabled(true);
        xOffsetField.setEditable(true);
        xOffsetField.setText(String.valueOf(presenter.getX0()));

        yOffsetLabel.setEnabled(true);
        yOffsetField.setEditable(true);
        yOffsetField.setText(String.valueOf(presenter.getY0()));

        conditionWidthLabel.setEnabled(true);
        conditionWidthField.setEditable(true);
        conditionWidthField.setText(String.valueOf(presenter.getConditionWidth()));

        // In THR mode only tolerable risk can be edited; in risk mode only the actual hazard
        // frequency can. The field that does not apply is disabled but still filled.
        if (presenter.isCalcTHR()) {
            calcTHRButton.setSelected(true);
            maxRiskLabel.setEnabled(true);
            maxRiskField.setEnabled(true);
            actFreqLabel.setEnabled(false);
            actFreqField.setEnabled(false);
        }
        else {
            // Selecting the button fires its item listener, but updating is true, so the presenter
            // is not told about its own mode.
            calcRiskButton.setSelected(true);

            // disable maximal risk field
            maxRiskLabel.setEnabled(false);
            maxRiskField.setEnabled(false);

            actFreqLabel.setEnabled(true);
            actFreqField.setEnabled(true);
        }

        // Both values are written whatever the mode, so the disabled field still shows the stored
        // number; String.valueOf prints a value of 1e-6 as "1.0E-6".
        maxRiskField.setText(String.valueOf(presenter.getMaxRisk()));
        actFreqField.setText(String.valueOf(presenter.getActFrequency()));

        // Makes the panel visible again in case an earlier call hid it for a member of another
        // kind.
        this.setVisible(true);

        updating = false;
    }

}
