/*
 * Shows and edits a transfer-in gate in a reliability block diagram: its name, description, the
 * diagram it refers to, and a background color. The constructor stacks General, Referred diagram
 * and Background Color sections above a tall spacer and wires each control to an rbd-prefixed
 * presenter call. updateDisplayedProperties reloads the controls from a CGateEvent plus the
 * presenter's sorted tree-name list and event color. The updating flag, true during construction
 * and during each reload, stops the description and color listeners from reporting values the
 * panel set itself.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import model.faulttree.CGateEvent;

import presenter.Presenter;
import presenter.ReliabilityBDPresenter;

public class ReliabilityBDTransferInPropertiesPanel extends JPanel
{

    final ReliabilityBDPresenter presenter;            // So we can gather the data from the editor
    /**
     * Starts true so setup is silent; the constructor clears it as its last step.
     */
    boolean updating = true;

    private ColorSelectionPanel colorSelectionPanel;
    private JPanel backgroundColorPanel;
    private JLabel descriptionLabel;
    JTextArea descriptionTextArea;
    private JPanel referredTreePanel;
    private JPanel generalPanel;
    private JPanel spacerPanel;
    private JLabel referredTreeLabel;
    private JLabel nameLabel;
    MyTextField nameTextField;
    /**
     * Raw JComboBox holding the tree names as Strings.
     */
    JComboBox treeNameComboBox;

    /**
     * presenter must be non-null, since every listener and the reload call it.
     */
    public ReliabilityBDTransferInPropertiesPanel(final ReliabilityBDPresenter presenter)
    {
        this.presenter = presenter;
        final ReliabilityBDTransferInPropertiesPanel panel = this;

        generalPanel = new JPanel();
        nameLabel = new JLabel();
        descriptionLabel = new JLabel();
        nameTextField = new MyTextField();
        descriptionTextArea = new JTextArea();
        referredTreePanel = new JPanel();
        referredTreeLabel = new JLabel();
        treeNameComboBox = new JComboBox();
        backgroundColorPanel = new JPanel();
        spacerPanel = new JPanel();

        setName("Form"); // NOI18N
        setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));

        generalPanel.setBorder(BorderFactory.createTitledBorder("General Properties"));
        generalPanel.setName("generalEventProperties"); // NOI18N
        generalPanel.setLayout(new GridBagLayout());

        nameLabel.setText("Name");
        nameLabel.setName("nameLabel"); // NOI18N
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 0, 4, 4);
        generalPanel.add(nameLabel, gridBagConstraints);

        descriptionLabel.setText("Description");
        descriptionLabel.setName("descriptionLabel"); // NOI18N
        GridBagConstraints gridBagConstraints1;
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        gridBagConstraints1.insets = new Insets(4, 0, 0, 4);
        generalPanel.add(descriptionLabel, gridBagConstraints1);

        nameTextField.setText("Name"); // NOI18N
        nameTextField.setAlignmentX(LEFT_ALIGNMENT);
        nameTextField.setName("nameTextField"); // NOI18N
        // Runs on the name field's action event only, sending the whole text through
        // rbdSetEventName.
        nameTextField.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                String newName = nameTextField.getText();
                presenter.rbdSetEventName(newName);

                // Focus on the description
                descriptionTextArea.requestFocus();
            }
        });
        GridBagConstraints gridBagConstraints2;
        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.insets = new Insets(0, 0, 4, 0);
        generalPanel.add(nameTextField, gridBagConstraints2);

        descriptionTextArea.setColumns(20);
        descriptionTextArea.setFont(new Font("Tahoma", 0, 11)); // NOI18N
        descriptionTextArea.setRows(5);
        descriptionTextArea.setBorder(BorderFactory.createEtchedBorder());
        descriptionTextArea.setMinimumSize(new Dimension(170, 80));
        descriptionTextArea.setName("descriptionTextArea"); // NOI18N
        descriptionTextArea.setPreferredSize(new Dimension(180, 80));

        GridBagConstraints gridBagConstraints3;
        gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.weightx = 1.0;
        generalPanel.add(descriptionTextArea, gridBagConstraints3);
        panel.add(generalPanel);

        referredTreePanel.setBorder(BorderFactory.createTitledBorder("Referred Reliability Block Diagram"));
        referredTreePanel.setName("gateTypeSelect"); // NOI18N
        referredTreePanel.setLayout(new GridBagLayout());

        referredTreeLabel.setText("Referred RBD");
        // Label and combo start disabled and stay so until the first reload enables them; nothing
        // in this panel disables them again.
        referredTreeLabel.setEnabled(false);
        referredTreeLabel.setName("labelRefTree"); // NOI18N
        GridBagConstraints gridBagConstraints4;
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 0;
        gridBagConstraints4.anchor = GridBagConstraints.EAST;
        gridBagConstraints4.insets = new Insets(4, 4, 4, 4);
        referredTreePanel.add(referredTreeLabel, gridBagConstraints4);

        // Editable, so the user may type a name not in the list and setSelectedItem can show such
        // a name.
        treeNameComboBox.setEditable(true);
        treeNameComboBox.setEnabled(false);
        treeNameComboBox.setMinimumSize(new Dimension(100, 22));
        treeNameComboBox.setName("valueTreeName"); // NOI18N
        // Not gated by updating, so a reload is reported too: the first addItem into the emptied
        // list selects that name, then setSelectedItem selects the gate's referred name. The
        // listener reads the current selection rather than the event's item, so a deselect and
        // select pair can send the same name twice; the instanceof check drops null selections
        // such as after removeAllItems.
        treeNameComboBox.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent evt)
            {
                if (treeNameComboBox.getSelectedItem() instanceof String)
                {
                    String name = (String) (treeNameComboBox.getSelectedItem());
                    presenter.rbdSetReferredTreeName(name);
                }
            }
        });
        GridBagConstraints gridBagConstraints5;
        gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.gridy = 0;
        gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.anchor = GridBagConstraints.WEST;
        gridBagConstraints5.weightx = 1.0;
        referredTreePanel.add(treeNameComboBox, gridBagConstraints5);

        panel.add(referredTreePanel);

        backgroundColorPanel.setBorder(BorderFactory.createTitledBorder("Background Color"));
        backgroundColorPanel.setName("backgroundColor"); // NOI18N
        backgroundColorPanel.setLayout(new BorderLayout());
        panel.add(backgroundColorPanel);

        spacerPanel.setEnabled(false);
        spacerPanel.setFocusable(false);
        spacerPanel.setName("jPanel1"); // NOI18N
        // The huge preferred height makes the spacer take the leftover vertical space under
        // BoxLayout, keeping the sections packed at the top.
        spacerPanel.setPreferredSize(new Dimension(10, 32000));
        spacerPanel.setRequestFocusEnabled(false);
        spacerPanel.setVerifyInputWhenFocusTarget(false);

        GroupLayout jPanel1Layout = new GroupLayout(spacerPanel);
        spacerPanel.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 239, Short.MAX_VALUE));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 237, Short.MAX_VALUE));

        panel.add(spacerPanel);

        // Placed in the center of the color section, which BorderLayout stretches to fill it.
        colorSelectionPanel = new ColorSelectionPanel();
        backgroundColorPanel.add(colorSelectionPanel, BorderLayout.CENTER);

        // Forward color changes from the color selection panel to the presenter
        colorSelectionPanel.setColorChangeListener(new ColorChangeListener()
        {
            @Override
            public void colorChanged(Color color)
            {
                // Gated by updating, so the color set during a reload is not sent back as a
                // change.
                if (!updating)
                {
                    presenter.rbdEventBackgroundColor( color );
                }
            }
        });

        // Every document change runs processDescriptionEvent, so description edits are reported
        // per keystroke.
        this.descriptionTextArea.getDocument().addDocumentListener(new DocumentListener()
        {

            @Override
            public void insertUpdate(DocumentEvent e)
            {
                processDescriptionEvent();
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                processDescriptionEvent();
            }

            @Override
            public void changedUpdate(DocumentEvent e)
            {
                processDescriptionEvent();
            }

            private void processDescriptionEvent()
            {
                // Skipped while updating; replacing non-empty text fires a remove then an insert,
                // and both are suppressed during a reload.
                if (!updating)
                {
                    String description = descriptionTextArea.getText();
                    presenter.rbdEventDescription(description);
                }
            }

        });

        this.updating = false;
    }

    /**
     * Redisplay all the data in the form from the transfer-in gate marked as selected in the diagram
     *
     * @param transferInGate The selected transfer-in gate
     */
    public void updateDisplayedProperties(CGateEvent transferInGate)
    {
        // Set first so the field changes below are not reported back as edits. transferInGate must
        // not be null, because its getters are called directly.
        updating = true;

        this.nameTextField.setText(transferInGate.getName());
        this.descriptionTextArea.setText(transferInGate.getDescription(Presenter.getSelectedLanguageString()));

        // Rebuilt from the presenter on each reload, so the list shows the trees that exist at
        // that moment.
        treeNameComboBox.removeAllItems();

        // add the list of fault tree names to the combobox
        for (String name : presenter.getSortedTreeNamesList())
        {
            treeNameComboBox.addItem(name);
        }

        // With an editable combo this selects the stored name even when it is not among the listed
        // trees.
        treeNameComboBox.setSelectedItem(transferInGate.getReferredTreeName());
        this.referredTreeLabel.setEnabled(true);
        this.treeNameComboBox.setEnabled(true);
        treeNameComboBox.setOpaque(true);

        // The color comes from the presenter, not from transferInGate.
        colorSelectionPanel.setColor(presenter.getEventBgColor());

        // Cleared only after every control holds the new gate's values.
        updating = false;
    }

    /**
     * Width is the widest of the three sections and height their sum, spacer excluded; e.g. widths
     * 230, 200, 260 and heights 150, 60, 50 give 260 by 260.
     */
    @Override
    public Dimension getMinimumSize()
    {
        Dimension gd = generalPanel.getMinimumSize();
        Dimension bc = backgroundColorPanel.getMinimumSize();
        Dimension rt = referredTreePanel.getMinimumSize();
        int bestX = gd.width;
        if (bc.width > bestX)
        {
            bestX = bc.width;
        }
        if (rt.width > bestX)
        {
            bestX = rt.width;
        }
        return new Dimension(bestX, gd.height + bc.height + rt.height);
    }

    /**
     * Same rule as getMinimumSize but with preferred sizes, which keeps the spacer's 32000 height
     * out of the panel's preferred height.
     */
    @Override
    public Dimension getPreferredSize()
    {
        Dimension gd = generalPanel.getPreferredSize();
        Dimension bc = backgroundColorPanel.getPreferredSize();
        Dimension rt = referredTreePanel.getPreferredSize();
        int bestX = gd.width;
        if (bc.width > bestX)
        {
            bestX = bc.width;
        }
        if (rt.width > bestX)
        {
            bestX = rt.width;
        }
        return new Dimension(bestX, gd.height + bc.height + rt.height);
    }
}
