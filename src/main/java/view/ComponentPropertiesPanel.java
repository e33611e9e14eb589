package view;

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
import javax.swing.JTextField;

import presenter.ComponentPresenter;
import presenter.ComponentPresenter.ComponentCheckboxes;
import presenter.ComponentPresenter.ComponentDoubleValues;
import presenter.ProjectMemberPresenter;

/**
 * Shows the data of a component while none of its failure modes is selected: whether it is
 * repaired, its maximum life time, and the check interval, the time of the first check and the
 * repair time. Every edit goes to the presenter, which makes it an undoable command.
 */
@SuppressWarnings("serial")
public class ComponentPropertiesPanel extends IMemberSpecificPanel {

    /**
     * Replaced on each updateDisplayedProperties call, so the listeners act on the presenter last
     * shown.
     */
    ComponentPresenter presenter;
    /**
     * True while the panel fills its own controls, so that setSelected is not sent to the
     * presenter as a user edit.
     */
    boolean updating = false;

    private JPanel  valuesPanel;
    JCheckBox       repairableCheckBox;
    MyTextField     lifetimeField;
    MyTextField     tCheckField;
    MyTextField     t0Field;
    MyTextField     tRepairField;
    private SystemModelPropertiesPanel missionTimePanel;

    public ComponentPropertiesPanel(ComponentPresenter presenter) {

        this.presenter = presenter;
        initComponents();
    }

    private void initComponents() {

        valuesPanel = new JPanel();
        repairableCheckBox = new JCheckBox();
        lifetimeField = new MyTextField();
        tCheckField = new MyTextField();
        t0Field = new MyTextField();
        tRepairField = new MyTextField();

        setName("Form"); // NOI18N
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

        valuesPanel.setBorder(BorderFactory.createTitledBorder("Component"));
        valuesPanel.setName("valuesPanel"); // NOI18N
        valuesPanel.setLayout(new GridBagLayout());

        addValueField(lifetimeField, "Max. life time [h]", ComponentDoubleValues.LIFETIME, 0);

        repairableCheckBox.setText("repairable");
        repairableCheckBox.setName("repairableCheckBox"); // NOI18N
        repairableCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (!updating) {
                    presenter.componentCheckboxStateChanged(ComponentCheckboxes.REPAIRABLE, repairableCheckBox.isSelected());
                }
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        valuesPanel.add(repairableCheckBox, gridBagConstraints);

        addValueField(tCheckField, "Check interval [h]", ComponentDoubleValues.TCHECK, 2);
        addValueField(t0Field, "First check [h]", ComponentDoubleValues.T0_CHECK, 3);
        addValueField(tRepairField, "Repair time [h]", ComponentDoubleValues.TREPAIR, 4);

        add(valuesPanel);
        missionTimePanel = new SystemModelPropertiesPanel();
        add(missionTimePanel);
    }

    private void addValueField(final MyTextField field, String label, final ComponentDoubleValues value, int row) {

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 4);
        valuesPanel.add(new JLabel(label), gridBagConstraints);

        field.setColumns(8);
        field.setHorizontalAlignment(JTextField.RIGHT);
        // The raw text is passed on; the presenter converts it. Committed with Enter.
        field.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                presenter.componentDoubleValueChanged(value, field.getText());
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        valuesPanel.add(field, gridBagConstraints);
    }

    /**
     * A presenter that is not a ComponentPresenter hides the panel. The check and repair times
     * are enabled for a repairable component only.
     */
    @Override
    public void updateDisplayedProperties(ProjectMemberPresenter pres) {

        updating = true;

        if (!(pres instanceof ComponentPresenter)) {
            this.setVisible(false);
            updating = false;
            return;
        }
        presenter = (ComponentPresenter) pres;

        lifetimeField.setText(String.valueOf(presenter.getComponentLifetime()));
        repairableCheckBox.setSelected(presenter.isRepairable());
        tCheckField.setText(String.valueOf(presenter.getTCheck()));
        t0Field.setText(String.valueOf(presenter.getT0()));
        tRepairField.setText(String.valueOf(presenter.getTRepair()));
        tCheckField.setEnabled(presenter.isRepairable());
        t0Field.setEnabled(presenter.isRepairable());
        tRepairField.setEnabled(presenter.isRepairable());
        missionTimePanel.updateDisplayedProperties(pres);

        this.setVisible(true);

        updating = false;
    }
}
