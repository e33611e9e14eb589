/*
 * Swing panel that shows one damage of an event tree and sends the user's edits to an
 * EventTreePresenter. It has a name combo box filled from the presenter's sorted damage names, a
 * description text area and a damage-equivalent field. updateDisplayedProperties binds a CDamage
 * and refills every widget while the updating flag is raised, so the listeners that forward edits
 * stay quiet during the refresh. Edits travel one way only: choosing a name, changing the
 * description or pressing Enter in the field each call a presenter method, and the panel never
 * writes to the damage itself. The size overrides count only the two titled sections.
 */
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
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import model.eventtree.CDamage;

import presenter.EventTreePresenter;
import presenter.Presenter;

public class EventTreeDamagePropertiesPanel extends JPanel {

    /**
     * Receives every edit made in this panel; it is fixed at construction, unlike in the event
     * tree properties panel.
     */
    final EventTreePresenter presenter;
    /**
     * Damage currently shown; it stays null until the first updateDisplayedProperties call, and
     * the description and equivalent handlers send nothing to the presenter while it is null.
     */
    private CDamage damage = null;
    /**
     * Starts true so that nothing set up in initComponents reaches the presenter; the constructor
     * clears it once the widgets exist.
     */
    boolean updating = true;

    private JLabel              damageEquivalentLabel;
    MyTextField                 damageEquivalentField;
    private JLabel              descriptionLabel;
    private JTextArea           descriptionTextArea;
    private JPanel              generalPanel;
    private JPanel              spacerPanel;
    JComboBox nameComboBox;
    private JLabel              nameLabel;
    private JPanel              valuesPanel;

    public EventTreeDamagePropertiesPanel(EventTreePresenter presenter) {

        this.presenter = presenter;
        initComponents();
        // From here on, user edits are forwarded to the presenter.
        updating = false;
    }

    /**
     * Stacks the general section, the values section and a spacer from top to bottom; the
     * description listener is attached last, after all widgets are configured.
     */
    private void initComponents() {

        generalPanel = new JPanel();
        nameLabel = new JLabel();
        nameComboBox = new JComboBox();
        descriptionLabel = new JLabel();
        descriptionTextArea = new JTextArea();
        valuesPanel = new JPanel();
        damageEquivalentLabel = new JLabel();
        damageEquivalentField = new MyTextField();
        spacerPanel = new JPanel();

        setName("Form"); // NOI18N
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

        generalPanel.setBorder(BorderFactory.createTitledBorder("General Properties"));
        generalPanel.setName("generalEventProperties"); // NOI18N
        generalPanel.setLayout(new GridBagLayout());

        nameLabel.setText("Name");
        nameLabel.setName("nameLabel"); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 0, 4, 4);
        generalPanel.add(nameLabel, gridBagConstraints);

        // These four entries are visible only until updateDisplayedProperties replaces the whole
        // list with the presenter's damage names.
        nameComboBox.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        nameComboBox.setName("nameComboBox"); // NOI18N
        nameComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // A change of selection fires a DESELECTED event and then a SELECTED event, so
                // testing for SELECTED gives one presenter call per change; the updating test
                // ignores the events caused by the refill in updateDisplayedProperties.
                if ((evt.getStateChange() == ItemEvent.SELECTED) && !updating) {
                    nameComboBoxItemSelected();
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        generalPanel.add(nameComboBox, gridBagConstraints);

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

        add(generalPanel);

        valuesPanel.setBorder(BorderFactory.createTitledBorder("Values"));
        valuesPanel.setName("valuesPanel"); // NOI18N
        valuesPanel.setLayout(new GridBagLayout());

        damageEquivalentLabel.setText("Damage equivalent");
        damageEquivalentLabel.setName("damageEquivalentLabel"); // NOI18N
        damageEquivalentLabel.setRequestFocusEnabled(false);
        damageEquivalentLabel.setVerifyInputWhenFocusTarget(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        valuesPanel.add(damageEquivalentLabel, gridBagConstraints);

        damageEquivalentField.setHorizontalAlignment(JTextField.RIGHT);
        // Shown only before the first update, which overwrites it with the damage's calculated
        // value.
        damageEquivalentField.setText("1");
        damageEquivalentField.setMinimumSize(new Dimension(30, 20));
        damageEquivalentField.setPreferredSize(new Dimension(30, 20));
        // Fires when Enter is pressed in the field, not on each keystroke, so a value is only
        // checked once the user commits it.
        damageEquivalentField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                damageEquivalentFieldActionPerformed();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        valuesPanel.add(damageEquivalentField, gridBagConstraints);

        add(valuesPanel);

        spacerPanel.setName("jPanel2"); // NOI18N
        // With a preferred height of 32767, the spacer takes the leftover vertical space and keeps
        // the two sections at the top of the page-axis box.
        spacerPanel.setPreferredSize(new Dimension(250, 32767));
        GroupLayout jPanel2Layout = new GroupLayout(spacerPanel);
        spacerPanel.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 239, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 291, Short.MAX_VALUE)
        );

        add(spacerPanel);

        // Insert, remove and attribute changes all take the same route; setText in
        // updateDisplayedProperties fires a remove and an insert event, which descrTextAreaChanged
        // ignores because updating is set.
        descriptionTextArea.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent evt) { descrTextAreaChanged(evt); }
            public void insertUpdate(DocumentEvent evt)  { descrTextAreaChanged(evt); }
            public void removeUpdate(DocumentEvent evt)  { descrTextAreaChanged(evt); }
        });
    }

    /**
     * Requires a non-null damage, because its name, description and risk are read directly. The
     * name list is fetched again on every call so that names added elsewhere appear, and updating
     * is raised before any widget changes.
     */
    public void updateDisplayedProperties(CDamage d) {

        updating = true;

        damage = d;

        // update nameComboList
        ArrayList<String> damageNamesList = presenter.getSortedDamageNamesList();
        // Clearing and refilling the combo box fires item events; they are ignored because
        // updating is already true.
        nameComboBox.removeAllItems();
        for (int i = 0; i < damageNamesList.size(); i++) {
            nameComboBox.addItem(damageNamesList.get(i));
        }

        nameComboBox.setSelectedItem(damage.getName());
        descriptionTextArea.setText(damage.getDescription(Presenter.getSelectedLanguageString()));
        // The field shows calcRisk() through String.valueOf, so a value of 2 appears as "2.0".
        damageEquivalentField.setText(String.valueOf(damage.calcRisk()));

        updating = false;
    }

    private void nameComboBoxItemSelected() {

        // A null selection, for example from an empty name list, fails the instanceof test, so the
        // presenter is never called with null.
        if (nameComboBox.getSelectedItem() instanceof String) {

            // The presenter links the damage to the chosen generic damage and shows it again.
            presenter.damageNameComboBoxStateChanged((String) nameComboBox.getSelectedItem());
        }
    }

    /**
     * Sends every change of the description to the presenter, which stores it under the currently
     * selected language and merges the changes of one description into one undo step. Nothing is
     * sent while no damage is bound.
     */
    private void descrTextAreaChanged(DocumentEvent evt) {

        // The updating test also blocks the events that the programmatic setText in
        // updateDisplayedProperties produces.
        if (damage != null && !updating) {
            presenter.setDamageDescription(evt);
        }
    }

    /**
     * Checks a committed equivalent before handing it on. Empty text only shows a status hint.
     * Other text is trimmed and parsed, and anything unparsable or not above zero shows the hint
     * and clears the field. For example, " 2.5 " sends "2.5", while "0" and "   " both clear the
     * field, because trimming leaves "" and parseDouble("") fails. The trimmed text is passed on,
     * not the parsed double.
     */
    private void damageEquivalentFieldActionPerformed() {

        if (!updating) {
            String damageStr = damageEquivalentField.getText();
            if (!damageStr.isEmpty()) {
                try {
                    double newDamage = Double.parseDouble(damageEquivalentField.getText().trim());
                    if (newDamage <= 0.0) {
                        // Sends a non-positive value through the same catch path as unparsable
                        // text, so both give the same hint and clearing.
                        throw new NumberFormatException();
                    }
                    // When no damage is bound, a valid value is accepted silently and goes
                    // nowhere.
                    if (damage != null) {
                        presenter.genDamageDoubleValueChanged(EventTreePresenter.GenericDamageDoubleValues.DAMAGE_EQUIV, damageStr.trim());
                    }
                }
                catch (NumberFormatException nfe) {
                    // The hint comes from the view/Bundle resource bundle under the key
                    // ENTER_DE_MODEL_6.
                    MainWindow.setStatusText(java.util.ResourceBundle.getBundle("view/Bundle").getString("ENTER_DE_MODEL_6"));
                    damageEquivalentField.setText("");
                }
            }
            else {
                MainWindow.setStatusText(java.util.ResourceBundle.getBundle("view/Bundle").getString("ENTER_DE_MODEL_6"));
            }
        }
    }

    /**
     * The width is the wider of the two sections and the height is their sum; the spacer and this
     * panel's own insets are left out. Sections of 200x100 and 180x50 give 200x150.
     */
    @Override
    public Dimension getMinimumSize () {

        int   totalWidth = 0, totalHeight = 0;
        Dimension d1 = generalPanel.getMinimumSize();
        Dimension d2 = valuesPanel.getMinimumSize();
        totalWidth = (d1.width > totalWidth ? d1.width : totalWidth);
        totalWidth = (d2.width > totalWidth ? d2.width : totalWidth);
        totalHeight += d1.height;
        totalHeight += d2.height;
        return new Dimension(totalWidth, totalHeight);
    }

    /**
     * Uses the same rule as getMinimumSize with preferred sizes, so the spacer's 32767 height
     * never inflates the result.
     */
    @Override
    public Dimension getPreferredSize () {

        int   totalWidth = 0, totalHeight = 0;
        Dimension d1 = generalPanel.getPreferredSize();
        Dimension d2 = valuesPanel.getPreferredSize();
        totalWidth = (d1.width > totalWidth ? d1.width : totalWidth);
        totalWidth = (d2.width > totalWidth ? d2.width : totalWidth);
        totalHeight += d1.height;
        totalHeight += d2.height;
        return new Dimension(totalWidth, totalHeight);
    }
}
