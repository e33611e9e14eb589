package view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import model.CPackage;
import model.faulttree.CTreeBasicEvent;

import presenter.FaultTreePresenter;

/**
 * Panel for editing a basic event of a fault tree: the generic basic event it uses, its name
 * suffix, its qualitative line and its background colour, followed by the properties of the
 * generic basic event itself. One panel serves all fault trees; each update binds it to the
 * presenter of the shown event.
 */
@SuppressWarnings("serial")
public class FaultTreeBasicEventPropertiesPanel extends JPanel {

	/**
	 * The presenter of the shown event, null until the first update.
	 */
	FaultTreePresenter presenter = null;
	/**
	 * While this is true, the changes made to the widgets from the model are not sent back.
	 */
	boolean updating = true;

	private JPanel basicEventPanel;
	private JLabel gbeNameLabel;
	JComboBox<String> gbeNameComboBox;
	private JLabel suffixLabel;
	MyTextField suffixTextField;
	private JPanel qualitativePropertiesPanel;
	private JLabel qualitativeLineLabel;
	MyTextField qualitativeLineTextField;
	private JPanel backgroundColorPanel;
	private ColorSelectionPanel colorSelectionPanel;
	private GenericBasicEventPropertiesPanel gbePropertiesPanel;

	/**
	 * Class constructor. The panel needs neither a presenter nor the main window, so it can be
	 * built when the presenter class is loaded.
	 */
	public FaultTreeBasicEventPropertiesPanel() {
		setName("Form"); // NOI18N
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

		basicEventPanel = new JPanel();
		basicEventPanel.setBorder(BorderFactory.createTitledBorder("Basic Event"));
		basicEventPanel.setLayout(new GridBagLayout());

		gbeNameLabel = new JLabel("Generic basic event");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 0, 4, 4);
		basicEventPanel.add(gbeNameLabel, gridBagConstraints);

		gbeNameComboBox = new JComboBox<>();
		gbeNameComboBox.setName("gbeNameComboBox"); // NOI18N
		// Only a selection made by the user switches the event to another generic basic event.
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
		basicEventPanel.add(gbeNameComboBox, gridBagConstraints);

		suffixLabel = new JLabel("Suffix");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 0, 4, 4);
		basicEventPanel.add(suffixLabel, gridBagConstraints);

		suffixTextField = new MyTextField();
		suffixTextField.setName("suffixTextField"); // NOI18N
		// The suffix reaches the presenter when the field fires its action.
		suffixTextField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				presenter.treeBasicEventStringValueChanged(FaultTreePresenter.TreeBasicEventStringValues.TBE_SUFFIX, suffixTextField.getText());
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 0, 4, 0);
		basicEventPanel.add(suffixTextField, gridBagConstraints);
		add(basicEventPanel);

		qualitativePropertiesPanel = new JPanel();
		qualitativePropertiesPanel.setBorder(BorderFactory.createTitledBorder("Qualitative Properties")); // NOI18N
		qualitativePropertiesPanel.setLayout(new GridBagLayout());
		qualitativeLineLabel = new JLabel("Qualitative line");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 0, 4, 4);
		qualitativePropertiesPanel.add(qualitativeLineLabel, gridBagConstraints);
		qualitativeLineTextField = new MyTextField();
		qualitativeLineTextField.setColumns(20);
		qualitativeLineTextField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				presenter.treeBasicEventStringValueChanged(FaultTreePresenter.TreeBasicEventStringValues.TBE_QUAL, qualitativeLineTextField.getText());
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		qualitativePropertiesPanel.add(qualitativeLineTextField, gridBagConstraints);
		add(qualitativePropertiesPanel);

		backgroundColorPanel = new JPanel();
		backgroundColorPanel.setBorder(BorderFactory.createTitledBorder("Background Color")); // NOI18N
		backgroundColorPanel.setLayout(new BorderLayout());
		colorSelectionPanel = new ColorSelectionPanel();
		backgroundColorPanel.add(colorSelectionPanel, BorderLayout.CENTER);
		colorSelectionPanel.setColorChangeListener(new ColorChangeListener() {
			@Override
			public void colorChanged(Color color) {
				if (!updating) {
					presenter.colorChanged(color);
				}
			}
		});
		add(backgroundColorPanel);

		gbePropertiesPanel = new GenericBasicEventPropertiesPanel();
		add(gbePropertiesPanel);
		updating = false;
	}

	/**
	 * Shows the given basic event and binds the panel to its presenter.
	 *
	 * @param presenter the presenter of the event's fault tree
	 * @param event the shown basic event, not null
	 */
	public void updateDisplayedProperties(FaultTreePresenter presenter, CTreeBasicEvent event) {
		updating = true;
		this.presenter = presenter;
		// The generic basic events of the tree's package and of the global package can be used.
		CPackage pkg = presenter.getMember().getPackage();
		TreeSet<String> names = new TreeSet<>(pkg.getLibrary().getSortedGBENamesList());
		if (!pkg.isGlobalPackage() && pkg.project != null && pkg.project.getGlobalPackage() != null) {
			names.addAll(pkg.project.getGlobalPackage().getLibrary().getSortedGBENamesList());
		}
		gbeNameComboBox.removeAllItems();
		for (String name : names) {
			gbeNameComboBox.addItem(name);
		}
		gbeNameComboBox.setSelectedItem(event.getGenericBasicEvent().getName());
		suffixTextField.setText(event.getSuffix());
		qualitativeLineTextField.setText(event.getQualitativeText());
		qualitativePropertiesPanel.setVisible(presenter.isFTQualitative());
		colorSelectionPanel.setColor(presenter.getEventBgColor());
		gbePropertiesPanel.updateDisplayedProperties(presenter, event.getGenericBasicEvent());
		updating = false;
	}

	@Override
	public Dimension getMinimumSize() {
		return sumOf(basicEventPanel.getMinimumSize(), qualitativePropertiesPanel.getMinimumSize(),
				backgroundColorPanel.getMinimumSize(), gbePropertiesPanel.getMinimumSize());
	}

	@Override
	public Dimension getPreferredSize() {
		return sumOf(basicEventPanel.getPreferredSize(), qualitativePropertiesPanel.getPreferredSize(),
				backgroundColorPanel.getPreferredSize(), gbePropertiesPanel.getPreferredSize());
	}

	/**
	 * Width of the widest and height of all stacked sections; the qualitative section counts only
	 * while it is shown.
	 */
	private Dimension sumOf(Dimension basic, Dimension qual, Dimension color, Dimension gbe) {
		int width = Math.max(Math.max(basic.width, color.width), gbe.width);
		int height = basic.height + color.height + gbe.height;
		if (qualitativePropertiesPanel.isVisible()) {
			width = Math.max(width, qual.width);
			height += qual.height;
		}
		return new Dimension(width, height);
	}
}
