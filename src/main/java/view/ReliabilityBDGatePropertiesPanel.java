/*
 * Shows and edits a gate's name, description, conjunction type, combination count m and, for
 * qualitative trees, a second qualitative line. The constructor stacks three titled sections above
 * a tall spacer and wires each control to a presenter call that reports the user's edit.
 * updateDisplayedProperties refills every control from a CGateEvent and enables the type choices
 * that fit its input count. The updating flag is true during construction and during each refill,
 * so the description listener does not report text the panel wrote itself; edits the user makes
 * afterwards go straight to the presenter.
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

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import model.faulttree.CGateEvent;

import presenter.FaultTreePresenter;
import presenter.Presenter;
import presenter.ReliabilityBDPresenter;

/**
 * A panel to display general properties for a gate event within a diagram.
 */
public class ReliabilityBDGatePropertiesPanel extends JPanel
{

    /**
     * Read only inside updateDisplayedProperties; null until the first refill, and the listeners
     * report edits through the presenter rather than through this reference.
     */
    private CGateEvent gateEvent = null;   // what gate we are displaying

    private final ReliabilityBDPresenter presenter; // So we can talk to the fault tree editor

    /**
     * Makes the three type buttons mutually exclusive, so selecting one deselects the previously
     * selected one and both buttons fire item events.
     */
    private ButtonGroup gateTypeGroup;
    private JLabel descriptionLabel;
    private JPanel generalPanel;
    private JPanel gateTypePanel;
    private JLabel mLabel;
    private JLabel nameLabel;
    private JPanel qualitativePanel;
    private JLabel qualitativeLineLabel;
    private JPanel spacerPanel;

    /**
     * Package-private, unlike the containers above, so other classes in the view package can reach
     * these controls directly.
     */
    JTextArea descriptionTextArea;
    JRadioButton andButton;
    MyTextField mTextField;
    MyTextField nameTextField;
    MyTextField qualitativeLineTextField;
    JRadioButton combinationButton;
    JRadioButton inhibitButton;



    /**
     * While true, the description listener sends nothing to the presenter. Starts true so
     * constructor setup is silent, and is cleared as the constructor's last step.
     */
    boolean updating = true;

    /**
     * presenter must be non-null, since every listener and both size methods call it.
     */
    public ReliabilityBDGatePropertiesPanel(final ReliabilityBDPresenter presenter)
    {
        this.presenter = presenter;
        // Named reference used for BoxLayout and for adding sections; the add order fixes the
        // stacking: General, Conjunction Type, Qualitative, then spacer.
        final ReliabilityBDGatePropertiesPanel panel = this;

        gateTypeGroup = new ButtonGroup();
        generalPanel = new JPanel();
        nameLabel = new JLabel();
        descriptionLabel = new JLabel();
        nameTextField = new MyTextField();
        descriptionTextArea = new JTextArea();
        gateTypePanel = new JPanel();
        andButton = new JRadioButton();
        inhibitButton = new JRadioButton();
        combinationButton = new JRadioButton();
        mLabel = new JLabel();
        mTextField = new MyTextField();
        qualitativePanel = new JPanel();
        qualitativeLineLabel = new JLabel();
        qualitativeLineTextField = new MyTextField();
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
        // Runs only when the name field raises its action event, not on every keystroke, and sends
        // the whole current text as the new gate name.
        nameTextField.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                String newName = nameTextField.getText();
                presenter.gateStringValueChanged(FaultTreePresenter.GateEventStringValues.GATENAME, newName);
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

        gateTypePanel.setBorder(BorderFactory.createTitledBorder("Conjunction Type"));
        gateTypePanel.setName("gateTypeSelect"); // NOI18N
        gateTypePanel.setLayout(new GridBagLayout());
        gateTypeGroup.add(andButton);
        // AND starts selected so the group is never empty before the first refill replaces it.
        andButton.setSelected(true);
        andButton.setText("AND");
        andButton.setFocusPainted(false);
        andButton.setName("gateTypeAND"); // NOI18N
        // Fires on both selection and deselection and passes the button's new state, so the
        // presenter hears false for the button losing selection and true for the one gaining it.
        // It does not check updating, so setSelected calls made in updateDisplayedProperties are
        // reported too.
        andButton.addItemListener(new ItemListener()
        {

            @Override
            public void itemStateChanged(ItemEvent evt)
            {
                presenter.gateTypeButtonChanged(FaultTreePresenter.GateTypeButtons.AND, andButton.isSelected());
            }

        });
        GridBagConstraints gridBagConstraints4;
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 0;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        gridBagConstraints4.insets = new Insets(0, 2, 0, 5);
        gateTypePanel.add(andButton, gridBagConstraints4);

        gateTypeGroup.add(inhibitButton);
        inhibitButton.setText("Inhibit");
        // Starts disabled; updateDisplayedProperties enables it according to the gate's input
        // count.
        inhibitButton.setEnabled(false);
        inhibitButton.setFocusPainted(false);
        inhibitButton.setName("gateTypeINHIBIT"); // NOI18N
        inhibitButton.addItemListener(new ItemListener()
        {

            @Override
            public void itemStateChanged(ItemEvent evt)
            {
                presenter.gateTypeButtonChanged(FaultTreePresenter.GateTypeButtons.INHIBIT, inhibitButton.isSelected());
            }

        });
        GridBagConstraints gridBagConstraints5;
        gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 2;
        gridBagConstraints5.anchor = GridBagConstraints.WEST;
        gridBagConstraints5.insets = new Insets(0, 2, 0, 5);
        gateTypePanel.add(inhibitButton, gridBagConstraints5);

        gateTypeGroup.add(combinationButton);
        combinationButton.setText("Combination");
        combinationButton.setEnabled(false);
        combinationButton.setFocusPainted(false);
        combinationButton.setName("gateTypeCombination"); // NOI18N
        combinationButton.addItemListener(new ItemListener()
        {

            @Override
            public void itemStateChanged(ItemEvent evt)
            {
                presenter.gateTypeButtonChanged(FaultTreePresenter.GateTypeButtons.COMB, combinationButton.isSelected());
            }

        });
        GridBagConstraints gridBagConstraints6;
        gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 3;
        gridBagConstraints6.anchor = GridBagConstraints.WEST;
        gridBagConstraints6.insets = new Insets(0, 2, 0, 0);
        gateTypePanel.add(combinationButton, gridBagConstraints6);

        // Label and m field start disabled; a refill enables them only for a COMBINATION gate.
        mLabel.setText("m=");
        mLabel.setEnabled(false);
        mLabel.setFocusable(false);
        mLabel.setName("labelM"); // NOI18N
        mLabel.setRequestFocusEnabled(false);
        mLabel.setVerifyInputWhenFocusTarget(false);
        GridBagConstraints gridBagConstraints7;
        gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 1;
        gridBagConstraints7.gridy = 3;
        gridBagConstraints7.anchor = GridBagConstraints.EAST;
        gridBagConstraints7.insets = new Insets(0, 2, 0, 0);
        gateTypePanel.add(mLabel, gridBagConstraints7);

        // 1 is only the initial text; each refill overwrites it with the gate's m.
        mTextField.setText("1");
        mTextField.setEnabled(false);
        mTextField.setMinimumSize(new Dimension(30, 20));
        mTextField.setName("gateCombination_M"); // NOI18N
        mTextField.setPreferredSize(new Dimension(30, 20));
        // The raw text is sent unparsed; this panel does no number check on m.
        mTextField.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                presenter.gateIntegerValueChanged(FaultTreePresenter.GateIntegerValues.M, mTextField.getText());
            }

        });
        GridBagConstraints gridBagConstraints8;
        gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 2;
        gridBagConstraints8.gridy = 3;
        gridBagConstraints8.anchor = GridBagConstraints.WEST;
        gridBagConstraints8.insets = new Insets(0, 0, 0, 2);
        gateTypePanel.add(mTextField, gridBagConstraints8);
        panel.add(gateTypePanel);

        qualitativePanel.setBorder(BorderFactory.createTitledBorder("Qualitative Properties"));
        qualitativePanel.setName("qualitativeProperties"); // NOI18N
        qualitativePanel.setLayout(new GridBagLayout());

        qualitativeLineLabel.setHorizontalAlignment(SwingConstants.CENTER);
        qualitativeLineLabel.setText("2nd line");
        qualitativeLineLabel.setName("qualitativeLineLabel"); // NOI18N
        GridBagConstraints gridBagConstraints9;
        gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.insets = new Insets(0, 0, 0, 4);
        qualitativePanel.add(qualitativeLineLabel, gridBagConstraints9);

        qualitativeLineTextField.setColumns(20);
        // SL1 is only initial text; each refill replaces it with the gate's qualitative text.
        qualitativeLineTextField.setText("SL1");
        qualitativeLineTextField.setAutoscrolls(false);
        qualitativeLineTextField.setName("qualitativeLineText"); // NOI18N
        // Reported only through the action event; unlike the description, this field has no
        // document listener.
        qualitativeLineTextField.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                presenter.gateStringValueChanged(FaultTreePresenter.GateEventStringValues.GATE_QUAL, qualitativeLineTextField.getText());
            }

            
        });
        GridBagConstraints gridBagConstraints10;
        gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.weightx = 1.0;
        qualitativePanel.add(qualitativeLineTextField, gridBagConstraints10);

        panel.add(qualitativePanel);

        spacerPanel.setEnabled(false);
        spacerPanel.setFocusable(false);
        spacerPanel.setName("jPanel1"); // NOI18N
        // The huge preferred height makes the spacer take the leftover vertical space under
        // BoxLayout, keeping the three sections packed at the top.
        spacerPanel.setPreferredSize(new Dimension(10, 32000));
        spacerPanel.setRequestFocusEnabled(false);
        spacerPanel.setVerifyInputWhenFocusTarget(false);

        GroupLayout jPanel1Layout = new GroupLayout(spacerPanel);
        spacerPanel.setLayout(jPanel1Layout);
        // Both gaps may stretch to Short.MAX_VALUE, so the spacer can grow in either direction.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 245, Short.MAX_VALUE));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 23, Short.MAX_VALUE));

        panel.add(spacerPanel);

        // Every document change runs processDescriptionEvent, so description edits are reported
        // per keystroke, unlike the name field.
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
                // Skipped while updating, so setText in updateDisplayedProperties does not echo
                // the loaded description back; replacing non-empty text fires a remove and then an
                // insert, and both are suppressed.
                if (!updating)
                {
                    String description = descriptionTextArea.getText();
                    presenter.gateStringValueChanged(FaultTreePresenter.GateEventStringValues.GATE_DESC, description);
                }
            }

        });

        // Cleared only after every listener exists, so later description edits reach the
        // presenter.
        this.updating = false;
    }

    /**
     * Redisplay all the data in the form from the model gate marked as selected in the diagram
     * @param gate The selected gate
     */
    public void updateDisplayedProperties(CGateEvent gate)
    {
        // Raised before any setText so the description listener ignores the refill; gate must be
        // non-null since its getters are called directly.
        this.updating = true;

        this.gateEvent = gate;
        this.nameTextField.setText(gateEvent.getName());
        // Only the description for the presenter's currently selected language string is loaded.
        this.descriptionTextArea.setText(gateEvent.getDescription(Presenter.getSelectedLanguageString()));

        // Update the qualitative line
        this.qualitativeLineTextField.setText( gateEvent.getQualitativeText());

        // m is always loaded and both m controls disabled first, so only the COMBINATION case
        // below turns them back on; switching to another gate type leaves them off.
        mTextField.setText(String.valueOf(gateEvent.getM()));
        mLabel.setEnabled(false);
        mTextField.setEnabled(false);
        // Maps the gate type onto one button. For a type with no case here, the default leaves
        // whichever button was selected before, so the previous gate's choice can stay shown.
        switch (gateEvent.getType())
        {
            case AND:
                andButton.setSelected(true);
                break;
            case INHIBIT:
                inhibitButton.setSelected(true);
                break;
            case COMBINATION:
                combinationButton.setSelected(true);
                mLabel.setEnabled(true);
                mTextField.setEnabled(true);
                break;
            case PRIORITY_AND:
                andButton.setSelected(true);       // Note the PriorityAnd is an AND. Just with an order amongst the inputs 
                break;
            default:
                break;
        }
        // AND is offered for every gate; for example a gate with 2 inputs allows AND, Inhibit or
        // Combination, one with 3 inputs AND or Combination, and one with 0 inputs AND only.
        andButton.setEnabled(true);
        // allow Inhibit gate if there are two inputs
        inhibitButton.setEnabled(gateEvent.getNInputs() == 2);
        // allow Combination gate if there are inputs
        combinationButton.setEnabled(gateEvent.getNInputs() > 0);
        
        // Only display the qualitative line if we are a qualitative fault tree
        if( presenter.isFTQualitative())
        	this.qualitativePanel.setVisible(true);
        else
        	this.qualitativePanel.setVisible(false);
        // Cleared only after every control holds the new gate's values.
        this.updating = false;
    }

    /**
     * Width is the widest section and height the sum of sections, spacer excluded; e.g. widths
     * 220, 180, 250 and heights 150, 90, 50 give 250 by 290 for a qualitative tree, or 250 by 240
     * otherwise. The qualitative width counts even when that section is hidden.
     */
    @Override
    public Dimension getMinimumSize()
    {
        Dimension gd = generalPanel.getMinimumSize();
        Dimension gt = gateTypePanel.getMinimumSize();
        Dimension qp = qualitativePanel.getMinimumSize();
        int bestX = gd.width;
        if (gt.width > bestX)
        {
            bestX = gt.width;
        }
        if (qp.width > bestX)
        {
            bestX = qp.width;
        }
        if( presenter.isFTQualitative())
            return new Dimension(bestX, gd.height + gt.height + qp.height);
        else
            return new Dimension(bestX, gd.height + gt.height);
    }

    /**
     * Same rule as getMinimumSize but with preferred sizes, which keeps the spacer's 32000 height
     * out of the panel's preferred height.
     */
    @Override
    public Dimension getPreferredSize()
    {
        Dimension gd = generalPanel.getPreferredSize();
        Dimension gt = gateTypePanel.getPreferredSize();
        Dimension qp = qualitativePanel.getPreferredSize();
        int bestX = gd.width;
        if (gt.width > bestX)
        {
            bestX = gt.width;
        }
        if (qp.width > bestX)
        {
            bestX = qp.width;
        }
        if( presenter.isFTQualitative())
            return new Dimension(bestX, gd.height + gt.height + qp.height);
        else
            return new Dimension(bestX, gd.height + gt.height);
    }
}
