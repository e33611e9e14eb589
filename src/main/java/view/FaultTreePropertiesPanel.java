package view;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import presenter.FaultTreePresenter;
import presenter.FaultTreePresenter.VisIntegerValues;
import presenter.ProjectMemberPresenter;

/**
 * Edits a fault tree's presentation (offsets, event width, header position, values shown) and
 * opens its evaluation properties, through the current FaultTreePresenter. It is shown while no
 * event of the tree is selected.
 */
@SuppressWarnings("serial")
public class FaultTreePropertiesPanel extends IMemberSpecificPanel {

    /**
     * Replaced on each updateDisplayedProperties call, so the listeners act on the latest
     * presenter.
     */
    FaultTreePresenter presenter = null;
    /**
     * While true, the check box change made from the presenter is not sent back.
     */
    boolean updating = false;

    private JPanel presentationPanel;
    MyTextField xOffsetField;
    MyTextField yOffsetField;
    MyTextField eventWidthField;
    MyTextField headerXPositionField;
    JCheckBox showValuesCheckBox;
    private JButton evaluationPropertiesButton;
    private SystemModelPropertiesPanel missionTimePanel;

    public FaultTreePropertiesPanel() {
        setName("Form"); // NOI18N
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

        presentationPanel = new JPanel();
        presentationPanel.setBorder(BorderFactory.createTitledBorder("Presentation"));
        presentationPanel.setLayout(new GridBagLayout());
        // Each field reaches the presenter when it fires its action; setText fires none.
        xOffsetField = addField("X offset", 0, VisIntegerValues.X0);
        yOffsetField = addField("Y offset", 1, VisIntegerValues.Y0);
        eventWidthField = addField("Event width", 2, VisIntegerValues.EventWidth);
        headerXPositionField = addField("Header x position", 3, VisIntegerValues.HeaderXPosition);

        showValuesCheckBox = new JCheckBox("Show values");
        showValuesCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (!updating) {
                    presenter.setShowValues(showValuesCheckBox.isSelected());
                }
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        presentationPanel.add(showValuesCheckBox, gridBagConstraints);
        add(presentationPanel);

        evaluationPropertiesButton = new JButton("Evaluation properties...");
        evaluationPropertiesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                presenter.editFaultTreeProperties();
            }
        });
        JPanel evaluationPanel = new JPanel();
        evaluationPanel.setBorder(BorderFactory.createTitledBorder("Evaluation"));
        evaluationPanel.add(evaluationPropertiesButton);
        add(evaluationPanel);
        missionTimePanel = new SystemModelPropertiesPanel();
        add(missionTimePanel);
        evaluationPanel.setMaximumSize(evaluationPanel.getPreferredSize());
        presentationPanel.setMaximumSize(presentationPanel.getPreferredSize());
    }

    /**
     * Adds a labelled field in the given row of the presentation panel that sends its text as the
     * given parameter.
     */
    private MyTextField addField(String label, int row, final VisIntegerValues property) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 4, 4);
        presentationPanel.add(new JLabel(label), gridBagConstraints);
        final MyTextField field = new MyTextField();
        field.setColumns(6);
        field.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                presenter.visIntegerValueChanged(property, field.getText());
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        presentationPanel.add(field, gridBagConstraints);
        return field;
    }

    /**
     * Shows the values of the given fault tree presenter. Any other presenter hides the panel.
     */
    @Override
    public void updateDisplayedProperties(ProjectMemberPresenter pres) {
        if (!(pres instanceof FaultTreePresenter)) {
            setVisible(false);
            return;
        }
        updating = true;
        presenter = (FaultTreePresenter) pres;
        xOffsetField.setText(String.valueOf(presenter.getX0()));
        yOffsetField.setText(String.valueOf(presenter.getY0()));
        eventWidthField.setText(String.valueOf(presenter.getEventWidth()));
        headerXPositionField.setText(String.valueOf(presenter.getHeaderXPosition()));
        showValuesCheckBox.setSelected(presenter.isShowValues());
        missionTimePanel.updateDisplayedProperties(pres);
        setVisible(true);
        updating = false;
    }
}
