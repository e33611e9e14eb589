package view;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import presenter.Presenter;
import presenter.ProjectMemberPresenter;
import presenter.SystemModelPresenter;

/**
 * Shows and sets the mission time of a system model. An empty field, or a time of 0 or less, lets
 * the model use the system life time of the project. The fault tree and component panels hold it;
 * a Markov model shows it while nothing of the model is selected.
 */
@SuppressWarnings("serial")
public class SystemModelPropertiesPanel extends IMemberSpecificPanel {

    /**
     * Replaced on each updateDisplayedProperties call, so the listener acts on the presenter last
     * shown.
     */
    SystemModelPresenter presenter = null;

    private JPanel missionTimePanel;
    MyTextField missionTimeField;
    private JLabel projectTimeLabel;

    public SystemModelPropertiesPanel() {
        setName("Form"); // NOI18N
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

        missionTimePanel = new JPanel(new GridBagLayout());
        missionTimePanel.setBorder(BorderFactory.createTitledBorder("Mission time"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 4);
        missionTimePanel.add(new JLabel("Mission time [h]"), gridBagConstraints);

        missionTimeField = new MyTextField();
        missionTimeField.setColumns(8);
        missionTimeField.setHorizontalAlignment(JTextField.RIGHT);
        missionTimeField.setMinimumSize(missionTimeField.getPreferredSize());
        // Committed with Enter; the presenter converts the text.
        missionTimeField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                presenter.setModelMissionTime(missionTimeField.getText());
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        missionTimePanel.add(missionTimeField, gridBagConstraints);

        projectTimeLabel = new JLabel();
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        missionTimePanel.add(projectTimeLabel, gridBagConstraints);
        add(missionTimePanel);
    }

    /**
     * Shows the mission time of the model of a system model presenter. Any other presenter hides
     * the panel.
     */
    @Override
    public void updateDisplayedProperties(ProjectMemberPresenter pres) {
        if (!(pres instanceof SystemModelPresenter)) {
            setVisible(false);
            return;
        }
        presenter = (SystemModelPresenter) pres;
        missionTimeField.setText(presenter.getModelMissionTimeString());
        projectTimeLabel.setText("Empty: the project's " + Presenter.NoExpFormat_to9_to4.format(Presenter.getProject().getProjectSystemLifeTime()) + " h");
        missionTimePanel.setMaximumSize(missionTimePanel.getPreferredSize());
        setVisible(true);
    }
}
