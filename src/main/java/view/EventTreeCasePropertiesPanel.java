package view;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import model.CPackage;
import model.eventtree.CCase;

import presenter.EventTreePresenter;
import presenter.Presenter;

/**
 * Shows a case of an event tree: the generic basic event it stands for, which can be exchanged
 * for another one, and the properties of that generic basic event, which are edited through the
 * presenter. One instance is shared by all event tree presenters; it is bound to the presenter
 * passed to updateDisplayedProperties.
 */
@SuppressWarnings("serial")
public class EventTreeCasePropertiesPanel extends JPanel {

    EventTreePresenter presenter = null;
    /**
     * True while the panel fills its own controls, so that refilling the combo box is not taken
     * for a user's choice. It starts true while the components are built.
     */
    boolean updating = true;

    private JPanel                           generalPanel;
    private JLabel                           gbeLabel;
    JComboBox<String>                        gbeNameComboBox;
    private GenericBasicEventPropertiesPanel gbePropertiesPanel;

    public EventTreeCasePropertiesPanel() {

        initComponents();
        updating = false;
    }

    private void initComponents() {

        generalPanel = new JPanel();
        gbeLabel = new JLabel();
        gbeNameComboBox = new JComboBox<String>();
        gbePropertiesPanel = new GenericBasicEventPropertiesPanel();

        setName("Form"); // NOI18N
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

        generalPanel.setBorder(BorderFactory.createTitledBorder("Case"));
        generalPanel.setName("caseProperties"); // NOI18N
        generalPanel.setLayout(new GridBagLayout());

        gbeLabel.setText("Generic basic event");
        gbeLabel.setName("gbeLabel"); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 0, 4, 4);
        generalPanel.add(gbeLabel, gridBagConstraints);

        gbeNameComboBox.setName("gbeNameComboBox"); // NOI18N
        gbeNameComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // Only the newly selected item counts; events raised while the list is refilled
                // are ignored.
                if ((evt.getStateChange() == ItemEvent.SELECTED) && !updating) {
                    presenter.gbeNameComboBoxStateChanged((String) gbeNameComboBox.getSelectedItem());
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        generalPanel.add(gbeNameComboBox, gridBagConstraints);
        generalPanel.setMaximumSize(new Dimension(32000, generalPanel.getPreferredSize().height));

        add(generalPanel);
        add(gbePropertiesPanel);
    }

    /**
     * Binds the panel to the presenter and shows the case. The combo box lists the generic basic
     * events of the tree's package and of the global package.
     */
    public void updateDisplayedProperties(EventTreePresenter p, CCase c) {

        updating = true;

        presenter = p;
        CPackage pkg = p.getMember().getPackage();
        TreeSet<String> names = new TreeSet<String>(pkg.getLibrary().getSortedGBENamesList());
        CPackage global = Presenter.getProject().getGlobalPackage();
        if (global != null) {
            names.addAll(global.getLibrary().getSortedGBENamesList());
        }
        gbeNameComboBox.removeAllItems();
        for (String name : names) {
            gbeNameComboBox.addItem(name);
        }
        gbeNameComboBox.setSelectedItem(c.getGenericBasicEvent().getName());

        gbePropertiesPanel.updateDisplayedProperties(p, c.getGenericBasicEvent());

        updating = false;
    }
}
