package view;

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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import model.eventtree.CCondition;
import model.eventtree.CCrotch;

import presenter.EventTreePresenter;
import presenter.EventTreePresenter.ConditionStringValues;
import presenter.EventTreePresenter.CrotchCheckboxes;
import presenter.Presenter;

/**
 * Shows the condition of a selected crotch: its name and description, which are edited through
 * the presenter, its cases with their probabilities, and the crotch's 'always' flag.
 */
@SuppressWarnings("serial")
public class EventTreeConditionPropertiesPanel extends JPanel {

    final EventTreePresenter presenter;
    /**
     * True while the panel fills its own controls, so that setText and setSelected are not sent
     * to the presenter as user edits. It starts true while the components are built.
     */
    boolean updating = true;

    private JPanel      generalPanel;
    private JLabel      nameLabel;
    MyTextField         nameField;
    private JLabel      descriptionLabel;
    private JTextArea   descriptionTextArea;
    JCheckBox           alwaysCheckBox;
    private JPanel      casesPanel;
    private JTextArea   casesTextArea;

    public EventTreeConditionPropertiesPanel(EventTreePresenter presenter) {

        this.presenter = presenter;
        initComponents();
        updating = false;
    }

    private void initComponents() {

        generalPanel = new JPanel();
        nameLabel = new JLabel();
        nameField = new MyTextField();
        descriptionLabel = new JLabel();
        descriptionTextArea = new JTextArea();
        alwaysCheckBox = new JCheckBox();
        casesPanel = new JPanel();
        casesTextArea = new JTextArea();

        setName("Form"); // NOI18N
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

        generalPanel.setBorder(BorderFactory.createTitledBorder("Condition"));
        generalPanel.setName("conditionProperties"); // NOI18N
        generalPanel.setLayout(new GridBagLayout());

        nameLabel.setText("Name");
        nameLabel.setName("nameLabel"); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 0, 4, 4);
        generalPanel.add(nameLabel, gridBagConstraints);

        nameField.setColumns(15);
        nameField.setName("nameField"); // NOI18N
        // The name is committed with Enter, not on each keystroke.
        nameField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                presenter.conditionStringValueChanged(ConditionStringValues.CONDITION_NAME, nameField.getText().trim());
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        generalPanel.add(nameField, gridBagConstraints);

        descriptionLabel.setText("Description");
        descriptionLabel.setName("descriptionLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(4, 0, 0, 4);
        generalPanel.add(descriptionLabel, gridBagConstraints);

        descriptionTextArea.setColumns(20);
        descriptionTextArea.setFont(new Font("Tahoma", 0, 11)); // NOI18N
        descriptionTextArea.setRows(5);
        descriptionTextArea.setBorder(BorderFactory.createEtchedBorder());
        descriptionTextArea.setMinimumSize(new Dimension(170, 80));
        descriptionTextArea.setName("descriptionTextArea"); // NOI18N
        descriptionTextArea.setPreferredSize(new Dimension(180, 80));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        generalPanel.add(descriptionTextArea, gridBagConstraints);
        // Every change is sent; the presenter merges the edits of one description into one undo
        // step. setText in updateDisplayedProperties is not sent, because updating is set.
        descriptionTextArea.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent evt) { }
            public void insertUpdate(DocumentEvent evt)  { descriptionChanged(evt); }
            public void removeUpdate(DocumentEvent evt)  { descriptionChanged(evt); }
        });

        alwaysCheckBox.setText("always");
        alwaysCheckBox.setName("alwaysCheckBox"); // NOI18N
        alwaysCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (!updating) {
                    presenter.crotchCheckboxStateChanged(CrotchCheckboxes.ALWAYS, alwaysCheckBox.isSelected());
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        generalPanel.add(alwaysCheckBox, gridBagConstraints);

        add(generalPanel);

        casesPanel.setBorder(BorderFactory.createTitledBorder("Cases"));
        casesPanel.setName("casesPanel"); // NOI18N
        casesPanel.setLayout(new BoxLayout(casesPanel, BoxLayout.PAGE_AXIS));
        casesTextArea.setEditable(false);
        casesTextArea.setOpaque(false);
        casesTextArea.setFont(new Font("Tahoma", 0, 11)); // NOI18N
        casesTextArea.setName("casesTextArea"); // NOI18N
        casesPanel.add(casesTextArea);

        add(casesPanel);
    }

    private void descriptionChanged(DocumentEvent evt) {

        if (!updating) {
            presenter.setConditionDescription(evt);
        }
    }

    /**
     * Shows the condition of the crotch. A case's probability is shown once it is known; the last
     * line is the default case, which takes the rest of 1.
     */
    public void updateDisplayedProperties(CCondition condition, CCrotch crotch) {

        updating = true;

        nameField.setText(condition.getName());
        descriptionTextArea.setText(condition.getDescription(Presenter.getSelectedLanguageString()));
        alwaysCheckBox.setSelected(crotch.isAlways());

        StringBuilder cases = new StringBuilder();
        boolean allDefined = true;
        for (int i = 0; i <= condition.getNCases(); i++) {
            cases.append(condition.getCaseName(i));
            double q = condition.getCaseQ(i);
            // As in the drawing: a case's value is known once its generic basic event is
            // evaluated, the default case's once all cases are.
            boolean defined = allDefined;
            if (i < condition.getNCases()) {
                defined = condition.getCase(i).getGenericBasicEvent().isMeanValuesValid();
                allDefined = allDefined && defined;
            }
            if (defined && (q >= 0.0)) {
                cases.append(": p=").append(Presenter.ExpFormat_1_3.format(q));
            }
            if (i < condition.getNCases()) {
                cases.append('\n');
            }
        }
        casesTextArea.setText(cases.toString());

        updating = false;
    }

    /**
     * Built from the two titled panels only, like the other properties panels.
     */
    @Override
    public Dimension getPreferredSize () {

        Dimension d1 = generalPanel.getPreferredSize();
        Dimension d2 = casesPanel.getPreferredSize();
        return new Dimension(Math.max(d1.width, d2.width), d1.height + d2.height);
    }
}
