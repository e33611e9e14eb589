package view;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import model.CProject;

import presenter.Presenter;

/**
 * Shows the properties of the opened project while its node is selected in the project tree: the
 * system life time, which event trees and the models without a mission time of their own use, and
 * the description in the selected language. Each edit goes to the project through Presenter.
 */
@SuppressWarnings("serial")
public class ProjectPropertiesPanel extends JPanel {

    /**
     * While true, the panel fills its own controls and the description is not sent back.
     */
    boolean updating = false;

    MyTextField lifeTimeField;
    JTextArea descriptionTextArea;

    public ProjectPropertiesPanel() {
        setName("Form"); // NOI18N
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

        JPanel projectPanel = new JPanel(new GridBagLayout());
        projectPanel.setBorder(BorderFactory.createTitledBorder("Project"));

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 4);
        projectPanel.add(new JLabel("System life time [h]"), gridBagConstraints);

        lifeTimeField = new MyTextField();
        lifeTimeField.setColumns(8);
        lifeTimeField.setHorizontalAlignment(JTextField.RIGHT);
        // Committed with Enter.
        lifeTimeField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Presenter.setProjectSystemLifeTime(lifeTimeField.getText());
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        projectPanel.add(lifeTimeField, gridBagConstraints);

        // The description takes a row of its own below its label, so the panel fits the properties area.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 4);
        projectPanel.add(new JLabel("Description"), gridBagConstraints);

        descriptionTextArea = new JTextArea(5, 20);
        descriptionTextArea.setLineWrap(true);
        descriptionTextArea.setWrapStyleWord(true);
        descriptionTextArea.setBorder(BorderFactory.createEtchedBorder());
        descriptionTextArea.setMinimumSize(new Dimension(170, 80));
        // Each keystroke reaches the project, as in the other description fields.
        descriptionTextArea.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                if (!updating)
                    Presenter.setProjectDescription(descriptionTextArea.getText());
            }

            public void removeUpdate(DocumentEvent e) {
                if (!updating)
                    Presenter.setProjectDescription(descriptionTextArea.getText());
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(2, 2, 2, 0);
        projectPanel.add(descriptionTextArea, gridBagConstraints);

        add(projectPanel);
        projectPanel.setMaximumSize(projectPanel.getPreferredSize());
    }

    /**
     * Shows the system life time of the project and its description in the selected language.
     *
     * @param project the opened project
     */
    public void updateDisplayedProperties(CProject project) {
        updating = true;
        lifeTimeField.setText(Presenter.NoExpFormat_to9_to4.format(project.getProjectSystemLifeTime()));
        descriptionTextArea.setText(project.getDescription(Presenter.getSelectedLanguageString()));
        updating = false;
    }
}
