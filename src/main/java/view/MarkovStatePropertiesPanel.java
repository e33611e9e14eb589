package view;

import java.awt.Component;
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

import model.markov.CState;

import presenter.MarkovPresenter;
import presenter.MarkovPresenter.StateCheckboxes;
import presenter.MarkovPresenter.StateValues;
import presenter.Presenter;

/**
 * Shows a state of a Markov model: its name, its description in the selected language, its entry
 * probability p0 and whether it contributes to the unavailability and to the occurrence rate.
 * Every edit goes to the presenter, which makes it an undoable command. One panel serves all
 * Markov models; each update binds it to the presenter of the shown state.
 */
@SuppressWarnings("serial")
public class MarkovStatePropertiesPanel extends JPanel {

	/**
	 * The presenter of the shown state, null until the first update.
	 */
	MarkovPresenter presenter = null;
	/**
	 * While this is true, the changes made to the widgets from the model are not sent back.
	 */
	boolean updating = true;

	private JPanel statePanel;
	MyTextField nameTextField;
	JTextArea descriptionTextArea;
	MyTextField p0TextField;
	JCheckBox unavailabilityCheckBox;
	JCheckBox occurrenceRateCheckBox;

	/**
	 * Class constructor. The panel needs neither a presenter nor the main window.
	 */
	public MarkovStatePropertiesPanel() {
		setName("Form"); // NOI18N
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

		statePanel = new JPanel();
		statePanel.setBorder(BorderFactory.createTitledBorder("State"));
		statePanel.setLayout(new GridBagLayout());

		nameTextField = new MyTextField();
		nameTextField.setName("nameTextField"); // NOI18N
		// Text fields are committed with Enter, not on each keystroke.
		nameTextField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				presenter.stateValueChanged(StateValues.NAME, nameTextField.getText());
			}
		});
		addRow("Name", nameTextField, 0);

		descriptionTextArea = new JTextArea();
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
			public void changedUpdate(DocumentEvent evt) { }
			public void insertUpdate(DocumentEvent evt)  { descriptionChanged(); }
			public void removeUpdate(DocumentEvent evt)  { descriptionChanged(); }
		});
		addRow("Description", descriptionTextArea, 1);

		p0TextField = new MyTextField();
		p0TextField.setName("p0TextField"); // NOI18N
		p0TextField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				presenter.stateValueChanged(StateValues.P0, p0TextField.getText());
			}
		});
		addRow("p0", p0TextField, 2);

		unavailabilityCheckBox = addCheckBox("contributes to unavailability", "unavailabilityCheckBox",
				StateCheckboxes.UNAVAILABILITY, 3);
		occurrenceRateCheckBox = addCheckBox("contributes to occurrence rate", "occurrenceRateCheckBox",
				StateCheckboxes.OCCURRENCE_RATE, 4);
		statePanel.setMaximumSize(new Dimension(32000, statePanel.getPreferredSize().height));

		add(statePanel);
		updating = false;
	}

	/**
	 * Adds a labelled field as a row of the state panel.
	 */
	private void addRow(String label, Component field, int row) {
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = row;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new Insets(4, 2, 2, 4);
		statePanel.add(new JLabel(label), gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = row;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 0, 2, 0);
		statePanel.add(field, gridBagConstraints);
	}

	/**
	 * Adds a check box that sends its state to the presenter as a row of the state panel.
	 */
	private JCheckBox addCheckBox(String text, String name, final StateCheckboxes checkbox, int row) {
		final JCheckBox box = new JCheckBox(text);
		box.setName(name);
		box.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				if (!updating) {
					presenter.stateCheckboxStateChanged(checkbox, box.isSelected());
				}
			}
		});
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = row;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		statePanel.add(box, gridBagConstraints);
		return box;
	}

	private void descriptionChanged() {
		if (!updating) {
			presenter.stateDescriptionChanged(descriptionTextArea.getText());
		}
	}

	/**
	 * Shows the given state and binds the panel to its presenter.
	 *
	 * @param presenter the presenter of the state's Markov model
	 * @param state the shown state, not null
	 */
	public void updateDisplayedProperties(MarkovPresenter presenter, CState state) {
		updating = true;
		this.presenter = presenter;
		nameTextField.setText(state.getName());
		descriptionTextArea.setText(state.getDescription(Presenter.getSelectedLanguageString()));
		p0TextField.setText(String.valueOf(state.getP0()));
		unavailabilityCheckBox.setSelected(state.isContribUnavailability());
		occurrenceRateCheckBox.setSelected(state.isContribOccurrenceRate());
		updating = false;
	}
}
