package view;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import model.CPackage;
import model.markov.CEdge;

import presenter.MarkovPresenter;
import presenter.MarkovPresenter.EdgeCheckboxes;

/**
 * Panel for editing an edge of a Markov model: the generic basic event it uses and its four flags,
 * followed by the properties of the generic basic event itself. One panel serves all Markov
 * models; each update binds it to the presenter of the shown edge.
 */
@SuppressWarnings("serial")
public class MarkovEdgePropertiesPanel extends JPanel {

	/**
	 * The presenter of the shown edge, null until the first update.
	 */
	MarkovPresenter presenter = null;
	/**
	 * While this is true, the changes made to the widgets from the model are not sent back.
	 */
	boolean updating = true;

	private JPanel edgePanel;
	JComboBox<String> gbeNameComboBox;
	JCheckBox noForwardCheckBox;
	JCheckBox contForwardCheckBox;
	JCheckBox noReturnCheckBox;
	JCheckBox contReturnCheckBox;
	private GenericBasicEventPropertiesPanel gbePropertiesPanel;

	/**
	 * Class constructor. The panel needs neither a presenter nor the main window.
	 */
	public MarkovEdgePropertiesPanel() {
		setName("Form"); // NOI18N
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

		edgePanel = new JPanel();
		edgePanel.setBorder(BorderFactory.createTitledBorder("Edge"));
		edgePanel.setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 0, 4, 4);
		edgePanel.add(new JLabel("Generic basic event"), gridBagConstraints);

		gbeNameComboBox = new JComboBox<>();
		gbeNameComboBox.setName("gbeNameComboBox"); // NOI18N
		// Only a selection made by the user switches the edge to another generic basic event.
		gbeNameComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				if (!updating && evt.getStateChange() == ItemEvent.SELECTED) {
					presenter.gbeNameComboBoxStateChanged((String) gbeNameComboBox.getSelectedItem());
				}
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 0, 4, 0);
		edgePanel.add(gbeNameComboBox, gridBagConstraints);

		noForwardCheckBox = addCheckBox("neglect occurrence", "noForwardCheckBox", EdgeCheckboxes.NO_FORWARD, 1);
		contForwardCheckBox = addCheckBox("cyclic occurrence as continuous", "contForwardCheckBox",
				EdgeCheckboxes.CONT_FORWARD, 2);
		noReturnCheckBox = addCheckBox("neglect restoration", "noReturnCheckBox", EdgeCheckboxes.NO_RETURN, 3);
		contReturnCheckBox = addCheckBox("cyclic restoration as continuous", "contReturnCheckBox",
				EdgeCheckboxes.CONT_RETURN, 4);
		add(edgePanel);

		gbePropertiesPanel = new GenericBasicEventPropertiesPanel();
		add(gbePropertiesPanel);
		updating = false;
	}

	/**
	 * Adds a check box that sends its state to the presenter as a row of the edge panel.
	 */
	private JCheckBox addCheckBox(String text, String name, final EdgeCheckboxes checkbox, int row) {
		final JCheckBox box = new JCheckBox(text);
		box.setName(name);
		box.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				if (!updating) {
					presenter.edgeCheckboxStateChanged(checkbox, box.isSelected());
				}
			}
		});
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = row;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		edgePanel.add(box, gridBagConstraints);
		return box;
	}

	/**
	 * Shows the given edge and binds the panel to its presenter.
	 *
	 * @param presenter the presenter of the edge's Markov model
	 * @param edge the shown edge, not null
	 */
	public void updateDisplayedProperties(MarkovPresenter presenter, CEdge edge) {
		updating = true;
		this.presenter = presenter;
		// The generic basic events of the model's package and of the global package can be used.
		CPackage pkg = presenter.getMember().getPackage();
		TreeSet<String> names = new TreeSet<>(pkg.getLibrary().getSortedGBENamesList());
		if (!pkg.isGlobalPackage() && pkg.project != null && pkg.project.getGlobalPackage() != null) {
			names.addAll(pkg.project.getGlobalPackage().getLibrary().getSortedGBENamesList());
		}
		gbeNameComboBox.removeAllItems();
		for (String name : names) {
			gbeNameComboBox.addItem(name);
		}
		gbeNameComboBox.setSelectedItem(edge.getGenericBasicEvent().getName());
		noForwardCheckBox.setSelected(edge.isNoForward());
		contForwardCheckBox.setSelected(edge.isContForward());
		noReturnCheckBox.setSelected(edge.isNoReturn());
		contReturnCheckBox.setSelected(edge.isContRestoration());
		gbePropertiesPanel.updateDisplayedProperties(presenter, edge.getGenericBasicEvent());
		updating = false;
	}
}
