/*
 * Builds three titled sub-panels (failure mode, Weibull parameters, background colour) and passes
 * user edits to the ComponentPresenter. The name and the Weibull values are sent when Enter is
 * pressed, the description on each document change, and the safe flag and the colour when they
 * change. updateDisplayedProperties fills the controls from a CFailureMode while the shared
 * updating flag is true. The listeners that check that flag then ignore the changes caused by this
 * filling. The constructor must run initComponents before it clears the flag.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import model.component.CFailureMode;
import model.component.CWeibullFailureMode;

import presenter.ComponentPresenter;
import presenter.ComponentPresenter.FailureModeCheckboxes;
import presenter.ComponentPresenter.FailureModeDoubleValues;
import presenter.ComponentPresenter.FailureModeStringValues;
import presenter.Presenter;

/**
 * Shows the selected failure mode of a component: its name, description, whether it is safe, the
 * Weibull parameters and the background colour of its drawing. Every edit goes to the presenter,
 * which makes it an undoable command.
 */
@SuppressWarnings("serial")
public class ComponentEventPropertiesPanel extends JPanel {

    /**
     * Receives every edit made in this panel and also supplies the background colour that
     * updateDisplayedProperties shows.
     */
    final ComponentPresenter presenter;
    /**
     * True while the panel fills its own controls, so that setText and setSelected are not sent
     * to the presenter as user edits. It starts true while the components are built.
     */
    boolean updating = true;

    private JPanel              generalPanel;
    MyTextField                 nameField;
    private JTextArea           descriptionTextArea;
    JCheckBox                   safeCheckBox;
    private JPanel              weibullPanel;
    MyTextField                 lambdaField;
    MyTextField                 mttfField;
    MyTextField                 kField;
    MyTextField                 t0Field;
    MyTextField                 tb10Field;
    private JPanel              backgroundColorPanel;
    private ColorSelectionPanel colorSelectionPanel;

    public ComponentEventPropertiesPanel(ComponentPresenter presenter) {

        this.presenter = presenter;
        initComponents();
        // Cleared only after initComponents has built every control and attached its listener, so
        // the flag-checking listeners start forwarding once the panel is complete.
        updating = false;
    }

    private void initComponents() {

        generalPanel = new JPanel();
        nameField = new MyTextField();
        descriptionTextArea = new JTextArea();
        safeCheckBox = new JCheckBox();
        weibullPanel = new JPanel();
        lambdaField = new MyTextField();
        mttfField = new MyTextField();
        kField = new MyTextField();
        t0Field = new MyTextField();
        tb10Field = new MyTextField();
        backgroundColorPanel = new JPanel();
        colorSelectionPanel = new ColorSelectionPanel();

        setName("Form"); // NOI18N
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

        generalPanel.setBorder(BorderFactory.createTitledBorder("Failure Mode"));
        generalPanel.setName("generalProperties"); // NOI18N
        generalPanel.setLayout(new GridBagLayout());

        addLabel(generalPanel, "Name", 0);
        nameField.setColumns(15);
        nameField.setName("nameField"); // NOI18N
        // Text fields are committed with Enter, not on each keystroke.
        nameField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Surrounding blanks are trimmed before the name reaches the presenter.
                presenter.failureModeStringValueChanged(FailureModeStringValues.EVENTNAME, nameField.getText().trim());
            }
        });
        addField(generalPanel, nameField, 0);

        addLabel(generalPanel, "Description", 1);
        descriptionTextArea.setColumns(20);
        descriptionTextArea.setFont(new Font("Tahoma", 0, 11)); // NOI18N
        descriptionTextArea.setRows(4);
        descriptionTextArea.setBorder(BorderFactory.createEtchedBorder());
        descriptionTextArea.setMinimumSize(new Dimension(170, 64));
        descriptionTextArea.setPreferredSize(new Dimension(180, 64));
        descriptionTextArea.setName("descriptionTextArea"); // NOI18N
        // Every change is sent; the presenter merges the edits of one description into one undo
        // step.
        descriptionTextArea.getDocument().addDocumentListener(new DocumentListener() {
            // changedUpdate reports attribute changes, not text changes, so only inserts and
            // removes count as edits of the description.
            public void changedUpdate(DocumentEvent evt) { }
            public void insertUpdate(DocumentEvent evt)  { descriptionChanged(evt); }
            public void removeUpdate(DocumentEvent evt)  { descriptionChanged(evt); }
        });
        addField(generalPanel, descriptionTextArea, 1);

        safeCheckBox.setText("safe failure mode");
        safeCheckBox.setName("safeCheckBox"); // NOI18N
        safeCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // setSelected in updateDisplayedProperties fires this listener whenever it changes
                // the state; the flag keeps that from becoming an undoable edit.
                if (!updating) {
                    presenter.failureModeCheckboxStateChanged(FailureModeCheckboxes.SAFE, safeCheckBox.isSelected());
                }
            }
        });
        addField(generalPanel, safeCheckBox, 2);

        add(generalPanel);

        weibullPanel.setBorder(BorderFactory.createTitledBorder("Weibull Parameters"));
        weibullPanel.setName("weibullPanel"); // NOI18N
        weibullPanel.setLayout(new GridBagLayout());
        // Fills rows 0 to 4 of the Weibull grid, and each field carries its own key. λ and MTTF
        // both describe the rate, since updateDisplayedProperties fills MTTF as 1/λ.
        addValueField(lambdaField, "λ [1/h]", FailureModeDoubleValues.WEIBULL_LAMBDA, 0);
        addValueField(mttfField, "MTTF = 1/λ [h]", FailureModeDoubleValues.WEIBULL_MU, 1);
        addValueField(kField, "k", FailureModeDoubleValues.WEIBULL_K, 2);
        addValueField(t0Field, "t0 [h]", FailureModeDoubleValues.WEIBULL_T0, 3);
        addValueField(tb10Field, "T(B10) [h]", FailureModeDoubleValues.WEIBULL_TB10, 4);

        add(weibullPanel);

        backgroundColorPanel.setBorder(BorderFactory.createTitledBorder("Background Color"));
        backgroundColorPanel.setLayout(new BorderLayout());
        backgroundColorPanel.add(colorSelectionPanel, BorderLayout.CENTER);
        // ColorSelectionPanel calls this only when the user picks a colour in its dialog, not for
        // the setColor call in updateDisplayedProperties.
        colorSelectionPanel.setColorChangeListener(new ColorChangeListener() {
            public void colorChanged(Color color) {
                if (!updating) {
                    presenter.colorChanged(color);
                }
            }
        });

        add(backgroundColorPanel);
    }

    /**
     * Places labels in column 0, anchored to the top right, so each label lines up with the first
     * line of a taller field such as the four-row description area.
     */
    private static void addLabel(JPanel panel, String text, int row) {

        JLabel label = new JLabel(text);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(4, 2, 2, 4);
        panel.add(label, gridBagConstraints);
    }

    /**
     * Places fields in column 1 with weightx 1.0 and horizontal fill, so extra width goes to the
     * fields and the labels keep their natural size.
     */
    private static void addField(JPanel panel, java.awt.Component field, int row) {

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        panel.add(field, gridBagConstraints);
    }

    /**
     * The key and the field are final so that each anonymous listener keeps the pair it was
     * created for.
     */
    private void addValueField(final MyTextField field, String label, final FailureModeDoubleValues value, int row) {

        addLabel(weibullPanel, label, row);
        field.setColumns(8);
        field.setHorizontalAlignment(JTextField.RIGHT);
        // The raw text is passed on; the presenter converts it.
        field.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                presenter.failureModeDoubleValueChanged(value, field.getText());
            }
        });
        addField(weibullPanel, field, row);
    }

    private void descriptionChanged(DocumentEvent evt) {

        if (!updating) {
            // The presenter receives the DocumentEvent itself rather than the current text.
            presenter.setEventDescription(evt);
        }
    }

    /**
     * Shows the failure mode. The Weibull parameters are shown for a Weibull failure mode only;
     * T(B10) is not defined for t0 > 0.
     */
    public void updateDisplayedProperties(CFailureMode failureMode) {

        // Set before any setText, because replacing the description text fires remove and insert
        // events on its document.
        updating = true;

        nameField.setText(failureMode.getName());
        descriptionTextArea.setText(failureMode.getDescription(Presenter.getSelectedLanguageString()));
        safeCheckBox.setSelected(failureMode.isSafe());

        if (failureMode instanceof CWeibullFailureMode) {
            CWeibullFailureMode wfm = (CWeibullFailureMode) failureMode;
            weibullPanel.setVisible(true);
            lambdaField.setText(String.valueOf(wfm.getLambda()));
            // MTTF is derived rather than stored. For example, λ = 0.0001 shows 10000.0, and λ = 0
            // shows "Infinity" because double division by zero gives infinity.
            mttfField.setText(String.valueOf(1. / wfm.getLambda()));
            kField.setText(String.valueOf(wfm.getK()));
            t0Field.setText(String.valueOf(wfm.getT0()));
            // t0 can be edited only when the failure mode is not defined by T(B10).
            t0Field.setEnabled(!wfm.isDefinedByTb10());
            // A negative T(B10) is shown as an empty field rather than as a number.
            tb10Field.setText(wfm.getTb10() >= 0 ? String.valueOf(wfm.getTb10()) : "");
            // T(B10) can be edited only when t0 is exactly 0, matching the rule that T(B10) is
            // undefined for t0 > 0.
            tb10Field.setEnabled(wfm.getT0() == 0);
        }
        else {
            weibullPanel.setVisible(false);
        }
        // The colour comes from the presenter, not from the failure mode. setColor does not notify
        // the colour listener.
        colorSelectionPanel.setColor(presenter.getEventBgColor());

        // Cleared only after every control has been filled, so that user edits are forwarded
        // again.
        updating = false;
    }

    /**
     * Built from the titled panels only, like the other properties panels.
     */
    @Override
    public Dimension getPreferredSize () {

        // Only the three titled panels are measured: the width is the widest of them and the
        // height is their sum. For example, widths 200, 180 and 150 give 200. The Weibull panel's
        // preferred height is added even while it is hidden, so the size stays the same for every
        // kind of failure mode.
        Dimension d1 = generalPanel.getPreferredSize();
        Dimension d2 = weibullPanel.getPreferredSize();
        Dimension d3 = backgroundColorPanel.getPreferredSize();
        return new Dimension(Math.max(d1.width, Math.max(d2.width, d3.width)), d1.height + d2.height + d3.height);
    }
}
