/*
 * Builds a Swing side panel that shows and edits one fault-tree gate and passes the user's edits
 * to a FaultTreePresenter, which applies them to the model. The constructor stacks four titled
 * sub-panels and a spacer. The sub-panels hold the general text, the gate type with its
 * parameters, a qualitative line and a background colour, and each control is wired to a presenter
 * call. updateDisplayedProperties loads a CGateEvent into the controls, selects its type button,
 * enables only the parameter fields and TBES buttons that type uses, and limits the type choices
 * by the gate's input count. The updating flag is raised while the panel writes into its own
 * controls, so the description and colour listeners do not send those writes back to the
 * presenter. The nested HelpFrame dialog shows an HTML help page located on disk relative to where
 * the classes were loaded from.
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
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import model.faulttree.CGateEvent;
import model.faulttree.CGateEvent.GateTypes;

import presenter.FaultTreePresenter;
import presenter.FaultTreePresenter.GateEventStringValues;
import presenter.FaultTreePresenter.GateIntegerValues;
import presenter.FaultTreePresenter.GateTypeButtons;
import presenter.Presenter;

/**
 * Panel for editing FT gates
 */
public class FaultTreeGatePropertiesPanel extends JPanel {

		/**
		 * Target of the changes made through this panel's controls. updateDisplayedProperties and
		 * the size methods also query it for tree names, available gates, qualitative mode and the
		 * background colour.
		 */
		final FaultTreePresenter presenter;
		/**
		 * Gate currently shown. It stays null until the first updateDisplayedProperties call, and
		 * the TBES buttons pass it unchanged to presenter.showDetectTbes.
		 */
		CGateEvent gateEvent = null;
		/**
		 * Most recently opened help dialog. Each help-button click replaces it with a newly built
		 * HelpFrame instead of reusing the old one.
		 */
		HelpFrame helpFrame = null;
		
		
		/**
		 * Child dialog of the main window that shows the gate-type help page as read-only HTML. It
		 * is built completely in its constructor, and closing it disposes it, so showing help
		 * again needs a new instance.
		 */
		static class HelpFrame extends JDialog {
			private JEditorPane editorPane;
			/**
			 * Wraps the editor pane so that a help page longer or wider than the dialog can be
			 * scrolled.
			 */
			private JScrollPane scrollPane = new JScrollPane();
			private FaultTreeGatePropertiesPanel panel;
			
			HelpFrame(FaultTreeGatePropertiesPanel panel, MainWindow mainframe) {
				super(mainframe);
				this.panel = panel;
				editorPane = new JEditorPane();
				// Disposing on close frees the window each time, which fits the help button's
				// habit of building a new dialog on every click.
				super.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
				super.setTitle("Functional Safety Suite - Gate Types");
				editorPane.setEditable(false);
				scrollPane.setViewportView(editorPane);
				// A single-component GroupLayout makes the scroll pane fill the whole content
				// pane, with a preferred 400 by 300 and room to grow up to Short.MAX_VALUE in each
				// direction.
				GroupLayout layout = new GroupLayout(super.getContentPane());
				super.getContentPane().setLayout(layout);
				layout.setHorizontalGroup(
					layout.createParallelGroup(Alignment.LEADING)
						.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
				);
				layout.setVerticalGroup(
					layout.createParallelGroup(Alignment.LEADING)
						.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
				);
				// The content type is set before the page is loaded, so the pane is already set up
				// for HTML when setPage runs below.
				editorPane.setContentType("text/html");
				// A relative resource name is resolved against this class's package, so the lookup
				// is for view/resources/ffticon.png on the classpath. If it is not found, the
				// dialog keeps the default window icon.
				URL imgURL = HelpFrame.class.getResource("resources/ffticon.png");
				if (imgURL != null) {
					
					ImageIcon icon = new ImageIcon(imgURL);
					super.setIconImage(icon.getImage());
				}
				File file;
				// The help path starts at the location the classes were loaded from and climbs two
				// parents. For example, a jar at /opt/fss/lib/app.jar gives /opt/fss/lib, then
				// /opt/fss, then /opt/fss/doc/help/gatesHelp.html. A class directory
				// /work/proj/target/classes/ gives /work/proj/doc/help/gatesHelp.html. Using
				// toURI().getPath() decodes escaped characters such as spaces, so the File sees
				// the real path.
				try {
					// the help page lives two levels above the code location
					file = new File(HelpFrame.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath()).getParentFile().getParentFile();
					// The page is joined under the directory found above. Its existence is not
					// checked here, so a missing file only shows up as the IOException from
					// setPage.
					file= new File(file, "doc/help/gatesHelp.html");
					editorPane.setPage(file.toURI().toString());
				} catch (IOException | URISyntaxException e) {
					// A missing page or a bad code location only produces text through
					// MainWindow.setStatusText. The dialog is still packed and can be shown with
					// an empty pane.
					MainWindow.setStatusText(e.toString());
				}
				// pack sizes the dialog from the scroll pane's preferred 400 by 300 plus the
				// window decorations.
				super.pack();
		
			}


			
		}
		  

	    /**
	     * True while the panel writes into its own controls: from field initialisation until the
	     * end of the constructor, and during each updateDisplayedProperties call. The description
	     * document listener and the colour listener check it, so those writes are not reported as
	     * user edits. The radio-button, combo-box and text-field listeners do not check it.
	     */
	    boolean  updating = true;
	    private ColorSelectionPanel colorSelectionPanel;
	    private JPanel backgroundColorPanel;
	    private JLabel combinationMLabel;
	    private JLabel descriptionLabel;
	    JTextArea descriptionTextArea;
	    /**
	     * Two fields show M and two show N for the same gate. combinationMField and
	     * redCombinationMField both display getM and both report GateIntegerValues.M.
	     * redCombinationNField and spareNField both display getN and both report
	     * GateIntegerValues.N. Only the pair belonging to the selected type is enabled.
	     */
	    MyTextField combinationMField;
	    MyTextField redCombinationMField;
	    MyTextField redCombinationNField;
	    MyTextField spareNField;
	    /**
	     * All gate-type radio buttons join gateTypeGroup, so selecting one deselects whichever was
	     * selected before, and at most one is selected at a time.
	     */
	    JRadioButton andButton;
	    private ButtonGroup gateTypeGroup;
	    JRadioButton combinationButton;
	    JRadioButton diagnosisButton;
	    JRadioButton diagnosisAndButton;
	    JRadioButton diagnosisInhibitButton;
	    JRadioButton diagnosisReplacementButton;
	    JRadioButton inhibitButton;
	    JRadioButton iteButton;
	    JRadioButton notButton;
	    JRadioButton orButton;
	    JRadioButton priorityAndButton;
	    JRadioButton redCombinationButton;
	    JRadioButton replacementButton;
	    JRadioButton restorationOnSafeFailureButton;
	    private JPanel gateTypePanel;
	    JRadioButton sequentialButton;
	    JRadioButton spareButton;
	    JRadioButton transferButton;
	    JRadioButton votingAndButton;
	    private JPanel generalPropertiesPanel;
	    private JButton helpButton;
	    private JPanel spacerPanel;
	    private JLabel redCombinationMLabel;
	    private JLabel redCombinationNLabel;
	    private JLabel referredEventLabel;
	    private JLabel referredTreeLabel;
	    private JLabel spareNLabel;
	    private JLabel transferExtensionLabel;
	    private JLabel nameLabel;
	    MyTextField nameTextField;
	    private JLabel qualitativeLineLabel;
	    MyTextField qualitativeLineTextField;
	    private JPanel qualitativePropertiesPanel;
	    /**
	     * Seven TBES buttons sit beside the diagnostic-style gate types. Each one calls
	     * presenter.showDetectTbes with the current gate, and updateDisplayedProperties enables
	     * only the one on the row of the gate's type.
	     */
	    private JButton selectAndDiagTbesButton;
	    private JButton selectDiagInhibitTbesButton;
	    private JButton selectDiagReplTbesButton;
	    private JButton selectDiagTbesButton;
	    private JButton selectPrioAndTbesButton;
	    private JButton selectSafeFailTbesButton;
	    private JButton selectVotingDiagTbesButton;
	    MyTextField transferExtensionTextField;
	    /**
	     * The combo boxes are declared with raw types. They are filled with tree and gate names,
	     * and the listeners cast their selected items to String.
	     */
	    JComboBox referredEventCombo;
	    JComboBox referredTreeCombo;

	    /**
	     * Class constructor
	     * @param presenter 
	     */
	
	    public FaultTreeGatePropertiesPanel(FaultTreePresenter presenter) {
	    		// The constructor first creates every component, then configures each one and adds
	    		// it in display order. It registers the colour and description listeners last and
	    		// finally clears updating. Nothing is loaded from a gate here; the controls show
	    		// default texts until updateDisplayedProperties is called.
	    		this.presenter = presenter;
	    		
	    		
	    		
	    	    gateTypeGroup = new ButtonGroup();
	    	    generalPropertiesPanel = new JPanel();
	            nameLabel = new JLabel();
	            descriptionLabel = new JLabel();
	            nameTextField = new MyTextField();
	            descriptionTextArea = new JTextArea();
	            gateTypePanel = new JPanel();
	            orButton = new JRadioButton();
	            andButton = new JRadioButton();
	            inhibitButton = new JRadioButton();
	            combinationButton = new JRadioButton();
	            combinationMLabel = new JLabel();
	            combinationMField = new MyTextField();
	            redCombinationButton = new JRadioButton();
	            redCombinationMLabel = new JLabel();
	            redCombinationMField = new MyTextField();
	            redCombinationNLabel = new JLabel();
	            redCombinationNField = new MyTextField();
	            transferButton = new JRadioButton();
	            referredTreeLabel = new JLabel();
	            referredTreeCombo = new JComboBox<>();
	            referredEventLabel = new JLabel();
	            referredEventCombo = new JComboBox<>();
	            transferExtensionLabel = new JLabel();
	            transferExtensionTextField = new MyTextField();
	            iteButton = new JRadioButton();
	            notButton = new JRadioButton();
	            diagnosisAndButton = new JRadioButton();
	            selectAndDiagTbesButton = new JButton();
	            votingAndButton = new JRadioButton();
	            selectVotingDiagTbesButton = new JButton();
	            diagnosisButton = new JRadioButton();
	            selectDiagTbesButton = new JButton();
	            diagnosisInhibitButton = new JRadioButton();
	            selectDiagInhibitTbesButton = new JButton();
	            replacementButton = new JRadioButton();
	            diagnosisReplacementButton = new JRadioButton();
	            selectDiagReplTbesButton = new JButton();
	            priorityAndButton = new JRadioButton();
	            selectPrioAndTbesButton = new JButton();
	            sequentialButton = new JRadioButton();
	            spareButton = new JRadioButton();
	            spareNLabel = new JLabel();
	            spareNField = new MyTextField();
	            restorationOnSafeFailureButton = new JRadioButton();
	            selectSafeFailTbesButton = new JButton();
	            helpButton = new JButton();
	            qualitativePropertiesPanel = new JPanel();
	            qualitativeLineLabel = new JLabel();
	            qualitativeLineTextField = new MyTextField();
	            backgroundColorPanel = new JPanel();
	            spacerPanel = new JPanel();

	            // Component names are set on the panel and on each control; they are not shown on
	            // screen and are independent of the visible texts.
	            setName("Form"); // NOI18N
	            // PAGE_AXIS stacks the sub-panels from top to bottom in the order they are added:
	            // general properties, gate type, qualitative properties, background colour, then
	            // the spacer.
	            setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

	            generalPropertiesPanel.setBorder(BorderFactory.createTitledBorder("General Properties")); // NOI18N
	            generalPropertiesPanel.setName("generalEventProperties"); // NOI18N
	            generalPropertiesPanel.setLayout(new GridBagLayout());

	            nameLabel.setText("Name");
	            nameLabel.setName("nameLabel"); // NOI18N
	            // The general panel uses a two-column grid: column 0 holds the labels and column 1
	            // the inputs. weightx 1.0 on the input column gives it all extra width.
	            GridBagConstraints gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 0;
	            gridBagConstraints.gridy = 0;
	            gridBagConstraints.insets = new Insets(0, 0, 4, 4);
	            generalPropertiesPanel.add(nameLabel, gridBagConstraints);

	            descriptionLabel.setText("Description");
	            descriptionLabel.setName("descriptionLabel"); // NOI18N
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 0;
	            gridBagConstraints.gridy = 1;
	            // The Description label is anchored NORTH so that it lines up with the first line
	            // of the multi-line text area instead of its vertical centre.
	            gridBagConstraints.anchor = GridBagConstraints.NORTH;
	            gridBagConstraints.insets = new Insets(4, 0, 0, 4);
	            generalPropertiesPanel.add(descriptionLabel, gridBagConstraints);

	            nameTextField.setText("Name");
	            nameTextField.setAlignmentX(0.0F);
	            nameTextField.setName("nameTextField"); // NOI18N
	            // Sends the name only on the field's action event, not on each keystroke, and then
	            // moves focus to the description area.
	            nameTextField.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    presenter.gateStringValueChanged(GateEventStringValues.GATENAME, nameTextField.getText());
	                    descriptionTextArea.requestFocus();
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 1;
	            gridBagConstraints.gridy = 0;
	            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	            gridBagConstraints.anchor = GridBagConstraints.WEST;
	            gridBagConstraints.weightx = 1.0;
	            gridBagConstraints.insets = new Insets(0, 0, 4, 0);
	            generalPropertiesPanel.add(nameTextField, gridBagConstraints);

	            // The description area has fixed preferred (180 by 80) and minimum (170 by 80)
	            // sizes, so adding text does not resize the general panel. Its bundle text is a
	            // placeholder that the first refresh replaces.
	            descriptionTextArea.setColumns(20);
	            descriptionTextArea.setFont(new Font("Tahoma", 0, 11)); // NOI18N
	            descriptionTextArea.setRows(5);
	            // All localised texts in this constructor come from the view/Bundle resource
	            // bundle. A missing key makes getString throw MissingResourceException, and the
	            // panel is then not built.
	            ResourceBundle bundle = ResourceBundle.getBundle("view/Bundle");
	            descriptionTextArea.setText(bundle.getString("FaultTreeGatePropertiesPanel.descriptionTextArea.text")); // NOI18N
	            descriptionTextArea.setBorder(BorderFactory.createEtchedBorder());
	            descriptionTextArea.setMinimumSize(new Dimension(170, 80));
	            descriptionTextArea.setName("descriptionTextArea"); // NOI18N
	            descriptionTextArea.setPreferredSize(new Dimension(180, 80));
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 1;
	            gridBagConstraints.gridy = 1;
	            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	            gridBagConstraints.weightx = 1.0;
	            generalPropertiesPanel.add(descriptionTextArea, gridBagConstraints);

	            add(generalPropertiesPanel);

	            gateTypePanel.setBorder(BorderFactory.createTitledBorder("Gate Type")); // NOI18N
	            gateTypePanel.setName("gateTypeSelect"); // NOI18N
	            gateTypePanel.setLayout(new GridBagLayout());

	            // OR starts selected, so the panel shows an OR gate until a gate is loaded.
	            // updateDisplayedProperties also falls back to OR for types without a case.
	            gateTypeGroup.add(orButton);
	            orButton.setSelected(true);
	            orButton.setText("OR");
	            orButton.setFocusPainted(false);
	            orButton.setName("gateTypeOR"); // NOI18N
	            // Item listeners fire for deselection as well as selection. When the selection
	            // moves, say from OR to AND, the presenter gets (OR, false) and then (AND, true).
	            // Because these listeners do not check updating, the same pair also arrives when
	            // updateDisplayedProperties selects a button. Re-selecting the already selected
	            // button fires nothing.
	            orButton.addItemListener(new ItemListener() {
	                public void itemStateChanged(ItemEvent evt) {
	                    presenter.gateTypeButtonChanged(GateTypeButtons.OR, orButton.isSelected());
	                }
	            });
	            // The gate-type grid uses column 0 for the radio buttons, columns 1 to 2 for an m
	            // label and field, and columns 3 to 4 for an n label and field or a TBES button.
	            // Row 0 also holds the help button in columns 2 to 4.
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 0;
	            gridBagConstraints.gridy = 0;
	            gridBagConstraints.anchor = GridBagConstraints.WEST;
	            gridBagConstraints.insets = new Insets(0, 2, 0, 5);
	            gateTypePanel.add(orButton, gridBagConstraints);

	            gateTypeGroup.add(andButton);
	            andButton.setText("AND");
	            andButton.setFocusPainted(false);
	            andButton.setName("gateTypeAND"); // NOI18N
	            andButton.addItemListener(new ItemListener() {
	                public void itemStateChanged(ItemEvent evt) {
	                	presenter.gateTypeButtonChanged(GateTypeButtons.AND, andButton.isSelected());
	                }
	            });
	            // gridwidth 5 lets buttons with no parameters span every column, so their labels
	            // do not widen column 0. Buttons with an m or n field on their row keep a width of
	            // 1.
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 0;
	            gridBagConstraints.gridy = 1;
	            gridBagConstraints.gridwidth = 5;
	            gridBagConstraints.anchor = GridBagConstraints.WEST;
	            gridBagConstraints.insets = new Insets(0, 2, 0, 5);
	            gateTypePanel.add(andButton, gridBagConstraints);

	            gateTypeGroup.add(inhibitButton);
	            inhibitButton.setText("Inhibit");
	            inhibitButton.setFocusPainted(false);
	            inhibitButton.setName("gateTypeINHIBIT"); // NOI18N
	            inhibitButton.addItemListener(new ItemListener() {
	                public void itemStateChanged(ItemEvent evt) {
	                	presenter.gateTypeButtonChanged(GateTypeButtons.INHIBIT, inhibitButton.isSelected());
	                	
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 0;
	            gridBagConstraints.gridy = 2;
	            gridBagConstraints.gridwidth = 5;
	            gridBagConstraints.anchor = GridBagConstraints.WEST;
	            gridBagConstraints.insets = new Insets(0, 2, 0, 5);
	            gateTypePanel.add(inhibitButton, gridBagConstraints);

	            // Combination sits on row 3, with its m label in column 1 and its field in column
	            // 2.
	            gateTypeGroup.add(combinationButton);
	            combinationButton.setText("Combination");
	            combinationButton.setFocusPainted(false);
	            combinationButton.setName("gateTypeCombination"); // NOI18N
	            combinationButton.addItemListener(new ItemListener() {
	                public void itemStateChanged(ItemEvent evt) {
	                	presenter.gateTypeButtonChanged(GateTypeButtons.COMB, combinationButton.isSelected());
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 0;
	            gridBagConstraints.gridy = 3;
	            gridBagConstraints.anchor = GridBagConstraints.WEST;
	            gridBagConstraints.insets = new Insets(0, 2, 0, 0);
	            gateTypePanel.add(combinationButton, gridBagConstraints);

	            // Parameter labels never take focus and do not trigger input verification when
	            // they are clicked.
	            combinationMLabel.setText("m=");
	            combinationMLabel.setFocusable(false);
	            combinationMLabel.setName("combLabelM"); // NOI18N
	            combinationMLabel.setRequestFocusEnabled(false);
	            combinationMLabel.setVerifyInputWhenFocusTarget(false);
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 1;
	            gridBagConstraints.gridy = 3;
	            gridBagConstraints.anchor = GridBagConstraints.EAST;
	            gridBagConstraints.insets = new Insets(0, 14, 0, 0);
	            gateTypePanel.add(combinationMLabel, gridBagConstraints);

	            combinationMField.setText("1");
	            combinationMField.setMinimumSize(new Dimension(30, 20));
	            combinationMField.setName("gateCombination_M"); // NOI18N
	            combinationMField.setPreferredSize(new Dimension(30, 20));
	            // Sends the raw field text on the field's action event. Parsing to an integer and
	            // rejecting bad text are left to presenter.gateIntegerValueChanged.
	            combinationMField.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    presenter.gateIntegerValueChanged(GateIntegerValues.M, combinationMField.getText());
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 2;
	            gridBagConstraints.gridy = 3;
	            gridBagConstraints.anchor = GridBagConstraints.WEST;
	            gridBagConstraints.insets = new Insets(0, 0, 0, 2);
	            gateTypePanel.add(combinationMField, gridBagConstraints);

	            // Row 20 is below every other row (0 to 19), so Red. Combination is shown last
	            // even though it is built here. GridBagLayout orders rows by gridy, not by the
	            // order in which components are added.
	            gateTypeGroup.add(redCombinationButton);
	            redCombinationButton.setText("Red. Combination");
	            redCombinationButton.setFocusPainted(false);
	            redCombinationButton.setName("gateTypeRedCombination"); // NOI18N
	            redCombinationButton.addItemListener(new ItemListener() {
	                public void itemStateChanged(ItemEvent evt) {
	                	presenter.gateTypeButtonChanged(GateTypeButtons.REDCOMB, redCombinationButton.isSelected());
	                    
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 0;
	            gridBagConstraints.gridy = 20;
	            gridBagConstraints.anchor = GridBagConstraints.WEST;
	            gridBagConstraints.insets = new Insets(0, 2, 0, 0);
	            gateTypePanel.add(redCombinationButton, gridBagConstraints);

	            redCombinationMLabel.setText("m=");
	            redCombinationMLabel.setFocusable(false);
	            redCombinationMLabel.setName("labelRedM"); // NOI18N
	            redCombinationMLabel.setRequestFocusEnabled(false);
	            redCombinationMLabel.setVerifyInputWhenFocusTarget(false);
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 1;
	            gridBagConstraints.gridy = 20;
	            gridBagConstraints.anchor = GridBagConstraints.EAST;
	            gridBagConstraints.insets = new Insets(0, 14, 0, 0);
	            gateTypePanel.add(redCombinationMLabel, gridBagConstraints);

	            redCombinationMField.setText("1");
	            redCombinationMField.setMinimumSize(new Dimension(30, 20));
	            redCombinationMField.setName("gateRedCombination_M"); // NOI18N
	            redCombinationMField.setPreferredSize(new Dimension(30, 20));
	            // Reports to the same GateIntegerValues.M as combinationMField. Which gate
	            // parameter it changes therefore depends on the presenter, not on which field was
	            // edited.
	            redCombinationMField.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    presenter.gateIntegerValueChanged(GateIntegerValues.M, redCombinationMField.getText());
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 2;
	            gridBagConstraints.gridy = 20;
	            gridBagConstraints.anchor = GridBagConstraints.WEST;
	            gridBagConstraints.insets = new Insets(0, 0, 0, 2);
	            gateTypePanel.add(redCombinationMField, gridBagConstraints);

	            redCombinationNLabel.setText("n=");
	            redCombinationNLabel.setFocusable(false);
	            redCombinationNLabel.setName("labelRedN"); // NOI18N
	            redCombinationNLabel.setRequestFocusEnabled(false);
	            redCombinationNLabel.setVerifyInputWhenFocusTarget(false);
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 3;
	            gridBagConstraints.gridy = 20;
	            gridBagConstraints.anchor = GridBagConstraints.EAST;
	            gridBagConstraints.insets = new Insets(0, 2, 0, 0);
	            gateTypePanel.add(redCombinationNLabel, gridBagConstraints);

	            redCombinationNField.setText("1");
	            redCombinationNField.setMinimumSize(new Dimension(30, 20));
	            redCombinationNField.setName("gateRedCombination_N"); // NOI18N
	            redCombinationNField.setPreferredSize(new Dimension(30, 20));
	            // Shares GateIntegerValues.N with spareNField, so the presenter handles both N
	            // fields the same way.
	            redCombinationNField.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    presenter.gateIntegerValueChanged(GateIntegerValues.N, redCombinationNField.getText());
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 4;
	            gridBagConstraints.gridy = 20;
	            gridBagConstraints.anchor = GridBagConstraints.WEST;
	            gridBagConstraints.insets = new Insets(0, 0, 0, 2);
	            gateTypePanel.add(redCombinationNField, gridBagConstraints);

	            // Transfer In is on row 4, and rows 5 to 7 below it hold the referred tree,
	            // referred event and extension inputs. updateDisplayedProperties shows those only
	            // for TRANSFER_IN gates.
	            gateTypeGroup.add(transferButton);
	            transferButton.setText("Transfer In");
	            transferButton.setFocusPainted(false);
	            transferButton.setName("gateTypeTransfer"); // NOI18N
	            transferButton.addItemListener(new ItemListener() {
	                public void itemStateChanged(ItemEvent evt) {
	                	presenter.gateTypeButtonChanged(GateTypeButtons.TRANSFER, transferButton.isSelected());
	                	
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 0;
	            gridBagConstraints.gridy = 4;
	            gridBagConstraints.gridwidth = 5;
	            gridBagConstraints.anchor = GridBagConstraints.WEST;
	            gridBagConstraints.insets = new Insets(0, 2, 0, 0);
	            gateTypePanel.add(transferButton, gridBagConstraints);

	            referredTreeLabel.setText("Referred Tree");
	            referredTreeLabel.setName("labelRefTree"); // NOI18N
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 0;
	            gridBagConstraints.gridy = 5;
	            gridBagConstraints.anchor = GridBagConstraints.EAST;
	            gridBagConstraints.insets = new Insets(0, 0, 0, 4);
	            gateTypePanel.add(referredTreeLabel, gridBagConstraints);

	            referredTreeCombo.setMinimumSize(new Dimension(100, 22));
	            referredTreeCombo.setName("valueTreeName"); // NOI18N
	            // Fires on every selection change, including those caused by removeAllItems,
	            // addItem and setSelectedItem during a refresh, and for deselection as well as
	            // selection. getSelectedItem can be null at that moment, for example right after
	            // removeAllItems, and the null is passed on to the presenter.
	            referredTreeCombo.addItemListener(new ItemListener() {
	                public void itemStateChanged(ItemEvent evt) {
	                    presenter.gateStringValueChanged(GateEventStringValues.REFMODELNAME, (String) referredTreeCombo.getSelectedItem());
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 1;
	            gridBagConstraints.gridy = 5;
	            gridBagConstraints.gridwidth = 4;
	            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	            gridBagConstraints.anchor = GridBagConstraints.WEST;
	            gridBagConstraints.weightx = 1.0;
	            gateTypePanel.add(referredTreeCombo, gridBagConstraints);

	            referredEventLabel.setText("Referred Event");
	            referredEventLabel.setName("labelRefEvent"); // NOI18N
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 0;
	            gridBagConstraints.gridy = 6;
	            gridBagConstraints.anchor = GridBagConstraints.EAST;
	            gridBagConstraints.insets = new Insets(0, 0, 0, 4);
	            gateTypePanel.add(referredEventLabel, gridBagConstraints);

	            referredEventCombo.setMinimumSize(new Dimension(100, 22));
	            referredEventCombo.setName("valueEventName"); // NOI18N
	            // Behaves like the tree combo listener: it reports REFEVENTNAME during refreshes
	            // too, and may pass null while the combo is empty.
	            referredEventCombo.addItemListener(new ItemListener() {
	                public void itemStateChanged(ItemEvent evt) {
	                	presenter.gateStringValueChanged(GateEventStringValues.REFEVENTNAME, (String) referredEventCombo.getSelectedItem());
	                    
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 1;
	            gridBagConstraints.gridy = 6;
	            gridBagConstraints.gridwidth = 4;
	            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	            gridBagConstraints.anchor = GridBagConstraints.WEST;
	            gridBagConstraints.weightx = 1.0;
	            gateTypePanel.add(referredEventCombo, gridBagConstraints);

	            transferExtensionLabel.setText(bundle.getString("FaultTreeGatePropertiesPanel.labelTransferExtension.text")); // NOI18N
	            transferExtensionLabel.setName("labelTransferExtension"); // NOI18N
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 0;
	            gridBagConstraints.gridy = 7;
	            gridBagConstraints.anchor = GridBagConstraints.EAST;
	            gridBagConstraints.insets = new Insets(0, 0, 0, 4);
	            gateTypePanel.add(transferExtensionLabel, gridBagConstraints);

	            transferExtensionTextField.setText(bundle.getString("FaultTreeGatePropertiesPanel.transferExtensionTextField.text")); // NOI18N
	            transferExtensionTextField.setName("transferExtensionTextField"); // NOI18N
	            // The transfer extension is sent only on the field's action event; leaving the
	            // field without that event sends nothing.
	            transferExtensionTextField.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                	presenter.gateStringValueChanged(GateEventStringValues.TRANSFER_EXTENSION, transferExtensionTextField.getText());
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 1;
	            gridBagConstraints.gridy = 7;
	            gridBagConstraints.gridwidth = 4;
	            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	            gridBagConstraints.anchor = GridBagConstraints.WEST;
	            gridBagConstraints.weightx = 1.0;
	            gateTypePanel.add(transferExtensionTextField, gridBagConstraints);

	            // ITE, the diagnostic types, replacement, priority AND, sequential, spare and
	            // restoration take their labels from the bundle, while OR, AND, Inhibit,
	            // Combination, Red. Combination, Transfer In and NOT use fixed texts.
	            gateTypeGroup.add(iteButton);
	            iteButton.setText(bundle.getString("FaultTreeGatePropertiesPanel.gateTypeITE.text")); // NOI18N
	            iteButton.setFocusPainted(false);
	            iteButton.setName("gateTypeITE"); // NOI18N
	            iteButton.addItemListener(new ItemListener() {
	                public void itemStateChanged(ItemEvent evt) {
	                	presenter.gateTypeButtonChanged(GateTypeButtons.ITE, iteButton.isSelected());
	                	
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 0;
	            gridBagConstraints.gridy = 8;
	            gridBagConstraints.gridwidth = 5;
	            gridBagConstraints.anchor = GridBagConstraints.WEST;
	            gridBagConstraints.insets = new Insets(0, 2, 0, 0);
	            gateTypePanel.add(iteButton, gridBagConstraints);

	            gateTypeGroup.add(notButton);
	            notButton.setText("NOT");
	            notButton.setFocusPainted(false);
	            notButton.setName("gateTypeNOT"); // NOI18N
	            notButton.addItemListener(new ItemListener() {
	                public void itemStateChanged(ItemEvent evt) {
	                	presenter.gateTypeButtonChanged(GateTypeButtons.NOT, notButton.isSelected());
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 0;
	            gridBagConstraints.gridy = 9;
	            gridBagConstraints.gridwidth = 5;
	            gridBagConstraints.anchor = GridBagConstraints.WEST;
	            gridBagConstraints.insets = new Insets(0, 2, 0, 5);
	            gateTypePanel.add(notButton, gridBagConstraints);

	            gateTypeGroup.add(diagnosisAndButton);
	            diagnosisAndButton.setText(bundle.getString("FaultTreeGatePropertiesPanel.gateTypeDiagnosisAND.text")); // NOI18N
	            diagnosisAndButton.setFocusPainted(false);
	            diagnosisAndButton.setName("gateTypeDiagnosisAND"); // NOI18N
	            diagnosisAndButton.addItemListener(new ItemListener() {
	                public void itemStateChanged(ItemEvent evt) {
	                	presenter.gateTypeButtonChanged(GateTypeButtons.DIAGNOSIS_AND, diagnosisAndButton.isSelected());
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 0;
	            gridBagConstraints.gridy = 10;
	            gridBagConstraints.gridwidth = 3;
	            gridBagConstraints.anchor = GridBagConstraints.WEST;
	            gridBagConstraints.insets = new Insets(0, 2, 0, 0);
	            gateTypePanel.add(diagnosisAndButton, gridBagConstraints);

	            // Each TBES button sits in columns 3 to 4 on the row of its gate type and is
	            // enabled only when the loaded gate has that type.
	            selectAndDiagTbesButton.setText(bundle.getString("FaultTreeGatePropertiesPanel.selectAndDiagTbesButton.text")); // NOI18N
	            selectAndDiagTbesButton.setName("selectAndDiagTbesButton"); // NOI18N
	            // All seven TBES buttons do the same thing: they hand the gate last loaded by
	            // updateDisplayedProperties to presenter.showDetectTbes, and the presenter decides
	            // what to show from that gate.
	            selectAndDiagTbesButton.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    presenter.showDetectTbes(gateEvent);
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 3;
	            gridBagConstraints.gridy = 10;
	            gridBagConstraints.gridwidth = 2;
	            gateTypePanel.add(selectAndDiagTbesButton, gridBagConstraints);

	            gateTypeGroup.add(votingAndButton);
	            votingAndButton.setText(bundle.getString("FaultTreeGatePropertiesPanel.gateTypeVotingAND.text")); // NOI18N
	            votingAndButton.setFocusPainted(false);
	            votingAndButton.setName("gateTypeVotingAND"); // NOI18N
	            votingAndButton.addItemListener(new ItemListener() {
	                public void itemStateChanged(ItemEvent evt) {
	                	presenter.gateTypeButtonChanged(GateTypeButtons.VOTING_AND, votingAndButton.isSelected());
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 0;
	            gridBagConstraints.gridy = 11;
	            gridBagConstraints.gridwidth = 3;
	            gridBagConstraints.anchor = GridBagConstraints.WEST;
	            gridBagConstraints.insets = new Insets(0, 2, 0, 0);
	            gateTypePanel.add(votingAndButton, gridBagConstraints);

	            selectVotingDiagTbesButton.setText(bundle.getString("FaultTreeGatePropertiesPanel.selectVotingDiagTbesButton.text")); // NOI18N
	            selectVotingDiagTbesButton.setName("selectVotingDiagTbesButton"); // NOI18N
	            selectVotingDiagTbesButton.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    presenter.showDetectTbes(gateEvent);
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 3;
	            gridBagConstraints.gridy = 11;
	            gridBagConstraints.gridwidth = 2;
	            gateTypePanel.add(selectVotingDiagTbesButton, gridBagConstraints);

	            gateTypeGroup.add(diagnosisButton);
	            diagnosisButton.setText(bundle.getString("FaultTreeGatePropertiesPanel.gateTypeDiagnosis.text")); // NOI18N
	            diagnosisButton.setFocusPainted(false);
	            diagnosisButton.setName("gateTypeDiagnosis"); // NOI18N
	            diagnosisButton.addItemListener(new ItemListener() {
	                public void itemStateChanged(ItemEvent evt) {
	                	presenter.gateTypeButtonChanged(GateTypeButtons.DIAGNOSIS, diagnosisButton.isSelected());
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 0;
	            gridBagConstraints.gridy = 12;
	            gridBagConstraints.gridwidth = 3;
	            gridBagConstraints.anchor = GridBagConstraints.WEST;
	            gridBagConstraints.insets = new Insets(0, 2, 0, 0);
	            gateTypePanel.add(diagnosisButton, gridBagConstraints);

	            selectDiagTbesButton.setText(bundle.getString("FaultTreeGatePropertiesPanel.selectDiagTbesButton.text")); // NOI18N
	            selectDiagTbesButton.setName("selectDiagTbesButton"); // NOI18N
	            selectDiagTbesButton.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    presenter.showDetectTbes(gateEvent);
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 3;
	            gridBagConstraints.gridy = 12;
	            gridBagConstraints.gridwidth = 2;
	            gateTypePanel.add(selectDiagTbesButton, gridBagConstraints);

	            gateTypeGroup.add(diagnosisInhibitButton);
	            diagnosisInhibitButton.setText(bundle.getString("FaultTreeGatePropertiesPanel.gateTypeDiagnosisInhibit.text")); // NOI18N
	            diagnosisInhibitButton.setFocusPainted(false);
	            diagnosisInhibitButton.setName("gateTypeDiagnosisInhibit"); // NOI18N
	            diagnosisInhibitButton.addItemListener(new ItemListener() {
	                public void itemStateChanged(ItemEvent evt) {
	                	presenter.gateTypeButtonChanged(GateTypeButtons.DIAGNOSIS_INHIBIT, diagnosisInhibitButton.isSelected());
	                	
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 0;
	            gridBagConstraints.gridy = 13;
	            gridBagConstraints.gridwidth = 3;
	            gridBagConstraints.anchor = GridBagConstraints.WEST;
	            gridBagConstraints.insets = new Insets(0, 2, 0, 0);
	            gateTypePanel.add(diagnosisInhibitButton, gridBagConstraints);

	            selectDiagInhibitTbesButton.setText(bundle.getString("FaultTreeGatePropertiesPanel.selectDiagInhibitTbesButton.text")); // NOI18N
	            selectDiagInhibitTbesButton.setName("selectDiagInhibitTbesButton"); // NOI18N
	            selectDiagInhibitTbesButton.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    presenter.showDetectTbes(gateEvent);
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 3;
	            gridBagConstraints.gridy = 13;
	            gridBagConstraints.gridwidth = 2;
	            gateTypePanel.add(selectDiagInhibitTbesButton, gridBagConstraints);

	            gateTypeGroup.add(replacementButton);
	            replacementButton.setText(bundle.getString("FaultTreeGatePropertiesPanel.gateTypeReplacement.text")); // NOI18N
	            replacementButton.setFocusPainted(false);
	            replacementButton.setName("gateTypeReplacement"); // NOI18N
	            replacementButton.addItemListener(new ItemListener() {
	                public void itemStateChanged(ItemEvent evt) {
	                	presenter.gateTypeButtonChanged(GateTypeButtons.REPLACEMENT, replacementButton.isSelected());
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 0;
	            gridBagConstraints.gridy = 14;
	            gridBagConstraints.gridwidth = 5;
	            gridBagConstraints.anchor = GridBagConstraints.WEST;
	            gridBagConstraints.insets = new Insets(0, 2, 0, 0);
	            gateTypePanel.add(replacementButton, gridBagConstraints);

	            gateTypeGroup.add(diagnosisReplacementButton);
	            diagnosisReplacementButton.setText(bundle.getString("FaultTreeGatePropertiesPanel.gateTypeDiagnosisReplacement.text")); // NOI18N
	            diagnosisReplacementButton.setFocusPainted(false);
	            diagnosisReplacementButton.setName("gateTypeDiagnosisReplacement"); // NOI18N
	            diagnosisReplacementButton.addItemListener(new ItemListener() {
	                public void itemStateChanged(ItemEvent evt) {
	                	// The Diagnosis Replacement button reports
	                	// GateTypeButtons.DIAGNOSIS_AND_REPLACEMENT, which matches the
	                	// DIAGNOSIS_AND_REPLACEMENT case that selects it in
	                	// updateDisplayedProperties.
	                	presenter.gateTypeButtonChanged(GateTypeButtons.DIAGNOSIS_AND_REPLACEMENT, diagnosisReplacementButton.isSelected());
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 0;
	            gridBagConstraints.gridy = 15;
	            gridBagConstraints.gridwidth = 3;
	            gridBagConstraints.anchor = GridBagConstraints.WEST;
	            gridBagConstraints.insets = new Insets(0, 2, 0, 0);
	            gateTypePanel.add(diagnosisReplacementButton, gridBagConstraints);

	            selectDiagReplTbesButton.setText(bundle.getString("FaultTreeGatePropertiesPanel.selectDiagReplTbesButton.text")); // NOI18N
	            selectDiagReplTbesButton.setName("selectDiagReplTbesButton"); // NOI18N
	            selectDiagReplTbesButton.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    presenter.showDetectTbes(gateEvent);
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 3;
	            gridBagConstraints.gridy = 15;
	            gridBagConstraints.gridwidth = 2;
	            gateTypePanel.add(selectDiagReplTbesButton, gridBagConstraints);

	            gateTypeGroup.add(priorityAndButton);
	            priorityAndButton.setText(bundle.getString("FaultTreeGatePropertiesPanel.gateTypePriorityAND.text")); // NOI18N
	            priorityAndButton.setFocusPainted(false);
	            priorityAndButton.setName("gateTypePriorityAND"); // NOI18N
	            priorityAndButton.addItemListener(new ItemListener() {
	                public void itemStateChanged(ItemEvent evt) {
	                	presenter.gateTypeButtonChanged(GateTypeButtons.PRIOAND, priorityAndButton.isSelected());
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 0;
	            gridBagConstraints.gridy = 16;
	            gridBagConstraints.gridwidth = 3;
	            gridBagConstraints.anchor = GridBagConstraints.WEST;
	            gridBagConstraints.insets = new Insets(0, 2, 0, 0);
	            gateTypePanel.add(priorityAndButton, gridBagConstraints);

	            selectPrioAndTbesButton.setText(bundle.getString("FaultTreeGatePropertiesPanel.selectPrioAndTbesButton.text")); // NOI18N
	            selectPrioAndTbesButton.setName("selectPrioAndTbesButton"); // NOI18N
	            selectPrioAndTbesButton.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    presenter.showDetectTbes(gateEvent);
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 3;
	            gridBagConstraints.gridy = 16;
	            gridBagConstraints.gridwidth = 2;
	            gateTypePanel.add(selectPrioAndTbesButton, gridBagConstraints);

	            gateTypeGroup.add(sequentialButton);
	            sequentialButton.setText(bundle.getString("FaultTreeGatePropertiesPanel.gateTypeSequential.text")); // NOI18N
	            sequentialButton.setFocusPainted(false);
	            sequentialButton.setName("gateTypeSequential"); // NOI18N
	            sequentialButton.addItemListener(new ItemListener() {
	                public void itemStateChanged(ItemEvent evt) {
	                	presenter.gateTypeButtonChanged(GateTypeButtons.SEQUENTIAL, sequentialButton.isSelected());
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 0;
	            gridBagConstraints.gridy = 17;
	            gridBagConstraints.gridwidth = 3;
	            gridBagConstraints.anchor = GridBagConstraints.WEST;
	            gridBagConstraints.insets = new Insets(0, 2, 0, 0);
	            gateTypePanel.add(sequentialButton, gridBagConstraints);

	            gateTypeGroup.add(spareButton);
	            spareButton.setText(bundle.getString("FaultTreeGatePropertiesPanel.gateTypeSpare.text")); // NOI18N
	            spareButton.setFocusPainted(false);
	            spareButton.setName("gateTypeSpare"); // NOI18N
	            spareButton.addItemListener(new ItemListener() {
	                public void itemStateChanged(ItemEvent evt) {
	                	presenter.gateTypeButtonChanged(GateTypeButtons.SPARE, spareButton.isSelected());
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 0;
	            // Spare uses row 18 with its n label and field in columns 1 and 2, the same
	            // columns that combination uses for m.
	            gridBagConstraints.gridy = 18;
	            gridBagConstraints.anchor = GridBagConstraints.WEST;
	            gridBagConstraints.insets = new Insets(0, 2, 0, 0);
	            gateTypePanel.add(spareButton, gridBagConstraints);

	            spareNLabel.setText(bundle.getString("FaultTreeGatePropertiesPanel.labelSpareN.text")); // NOI18N
	            spareNLabel.setFocusable(false);
	            spareNLabel.setName("labelSpareN"); // NOI18N
	            spareNLabel.setRequestFocusEnabled(false);
	            spareNLabel.setVerifyInputWhenFocusTarget(false);
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 1;
	            gridBagConstraints.gridy = 18;
	            gridBagConstraints.anchor = GridBagConstraints.EAST;
	            gridBagConstraints.insets = new Insets(0, 14, 0, 0);
	            gateTypePanel.add(spareNLabel, gridBagConstraints);

	            spareNField.setText(bundle.getString("FaultTreeGatePropertiesPanel.gateSpareNTextField.text")); // NOI18N
	            spareNField.setMinimumSize(new Dimension(30, 20));
	            spareNField.setName("gateSpareNTextField"); // NOI18N
	            spareNField.setPreferredSize(new Dimension(30, 20));
	            spareNField.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                	// The spare count is sent as GateIntegerValues.N, the same key as the
	                	// red-combination n field.
	                	presenter.gateIntegerValueChanged(GateIntegerValues.N, spareNField.getText());
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 2;
	            gridBagConstraints.gridy = 18;
	            gridBagConstraints.anchor = GridBagConstraints.WEST;
	            gridBagConstraints.insets = new Insets(0, 0, 0, 2);
	            gateTypePanel.add(spareNField, gridBagConstraints);

	            gateTypeGroup.add(restorationOnSafeFailureButton);
	            restorationOnSafeFailureButton.setText(bundle.getString("FaultTreeGatePropertiesPanel.gateTypeRestSafeFail.text")); // NOI18N
	            restorationOnSafeFailureButton.setFocusPainted(false);
	            restorationOnSafeFailureButton.setName("gateTypeRestSafeFail"); // NOI18N
	            restorationOnSafeFailureButton.addItemListener(new ItemListener() {
	                public void itemStateChanged(ItemEvent evt) {
	                	presenter.gateTypeButtonChanged(GateTypeButtons.RESTORATION_ON_SAFE_FAILURE, restorationOnSafeFailureButton.isSelected());
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 0;
	            gridBagConstraints.gridy = 19;
	            gridBagConstraints.gridwidth = 3;
	            gridBagConstraints.anchor = GridBagConstraints.WEST;
	            gridBagConstraints.insets = new Insets(0, 2, 0, 0);
	            gateTypePanel.add(restorationOnSafeFailureButton, gridBagConstraints);

	            selectSafeFailTbesButton.setText(bundle.getString("FaultTreeGatePropertiesPanel.selectSafeFailTbesButton.text")); // NOI18N
	            selectSafeFailTbesButton.setName("selectSafeFailTbesButton"); // NOI18N
	            selectSafeFailTbesButton.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    presenter.showDetectTbes(gateEvent);
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 3;
	            gridBagConstraints.gridy = 19;
	            gridBagConstraints.gridwidth = 2;
	            gateTypePanel.add(selectSafeFailTbesButton, gridBagConstraints);

	            // The help button shares row 0 with OR and is anchored EAST across columns 2 to 4,
	            // so it sits at the panel's right edge.
	            helpButton.setBackground(new Color(255, 204, 102));
	            helpButton.setText(bundle.getString("FaultTreeGatePropertiesPanel.helpButton.text")); // NOI18N
	            helpButton.setName("helpButton"); // NOI18N
	            helpButton.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                	// Every click builds and shows a new HelpFrame owned by
	                	// Presenter.mainWindow, so the help file is read again each time. Only the
	                	// latest dialog is kept in helpFrame.
	                	helpFrame = new HelpFrame(FaultTreeGatePropertiesPanel.this, Presenter.mainWindow);
	                	helpFrame.setVisible(true);
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.gridx = 2;
	            gridBagConstraints.gridy = 0;
	            gridBagConstraints.gridwidth = 3;
	            gridBagConstraints.anchor = GridBagConstraints.EAST;
	            gateTypePanel.add(helpButton, gridBagConstraints);

	            add(gateTypePanel);

	            // The qualitative panel starts visible. Each refresh shows or hides it according
	            // to presenter.isFTQualitative, and the size overrides count its height only in
	            // that mode.
	            qualitativePropertiesPanel.setBorder(BorderFactory.createTitledBorder("Qualitative Properties")); // NOI18N
	            qualitativePropertiesPanel.setName("qualitativeProperties"); // NOI18N
	            qualitativePropertiesPanel.setLayout(new GridBagLayout());

	            qualitativeLineLabel.setHorizontalAlignment(SwingConstants.CENTER);
	            qualitativeLineLabel.setText("2nd line");
	            qualitativeLineLabel.setName("qualitativeLineLabel"); // NOI18N
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.insets = new Insets(0, 0, 0, 4);
	            qualitativePropertiesPanel.add(qualitativeLineLabel, gridBagConstraints);

	            qualitativeLineTextField.setColumns(20);
	            // "SL1" is only the initial text; updateDisplayedProperties replaces it with the
	            // gate's qualitative text.
	            qualitativeLineTextField.setText("SL1");
	            qualitativeLineTextField.setName("qualitativeLineText"); // NOI18N
	            // Sends the qualitative line on the field's action event as
	            // GateEventStringValues.GATE_QUAL.
	            qualitativeLineTextField.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                    presenter.gateStringValueChanged(GateEventStringValues.GATE_QUAL, qualitativeLineTextField.getText());
	                }
	            });
	            gridBagConstraints = new GridBagConstraints();
	            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	            gridBagConstraints.weightx = 1.0;
	            qualitativePropertiesPanel.add(qualitativeLineTextField, gridBagConstraints);

	            add(qualitativePropertiesPanel);

	            backgroundColorPanel.setBorder(BorderFactory.createTitledBorder("Background Color")); // NOI18N
	            backgroundColorPanel.setName("backgroundColor"); // NOI18N
	            // BorderLayout lets the colour selector added to CENTER further down fill the
	            // whole titled panel.
	            backgroundColorPanel.setLayout(new BorderLayout());

	            add(backgroundColorPanel);

	            // The spacer is an empty, non-focusable panel placed last in the vertical box,
	            // where it takes up spare height below the real sub-panels.
	            spacerPanel.setEnabled(false);
	            spacerPanel.setFocusable(false);
	            spacerPanel.setName("jPanel1"); // NOI18N
	            // The large preferred height makes BoxLayout give this panel most of the vertical
	            // slack, which keeps the sub-panels packed at the top. getMinimumSize and
	            // getPreferredSize leave it out, so this height never counts in the panel's own
	            // size.
	            spacerPanel.setPreferredSize(new Dimension(10, 32000));
	            spacerPanel.setRequestFocusEnabled(false);
	            spacerPanel.setVerifyInputWhenFocusTarget(false);

	            // The GroupLayout gaps have no minimum and a maximum of Short.MAX_VALUE, so the
	            // spacer can shrink to nothing or stretch. Its explicit preferred size overrides
	            // the layout's 385 by 18.
	            GroupLayout layout = new GroupLayout(spacerPanel);
	            spacerPanel.setLayout(layout);
	            layout.setHorizontalGroup(
	                layout.createParallelGroup(Alignment.LEADING)
	                    .addGap(0, 385, Short.MAX_VALUE)
	            );
	            layout.setVerticalGroup(
	                layout.createParallelGroup(Alignment.LEADING)
	                    .addGap(0, 18, Short.MAX_VALUE)
	            );

	            add(spacerPanel);
	            
	            // The colour selector is created after all sub-panels are added. It goes inside
	            // backgroundColorPanel, which already has its place in the vertical box, so the
	            // stacking order is unchanged.
	            colorSelectionPanel = new ColorSelectionPanel();
	            backgroundColorPanel.add(colorSelectionPanel, BorderLayout.CENTER);
	            colorSelectionPanel.setColorChangeListener(new ChangeListener() {
					
					@Override
					public void stateChanged(ChangeEvent e) {
						// Colour changes made while the panel is refreshing, such as the setColor
						// call in updateDisplayedProperties, are not sent to
						// presenter.colorChanged.
						if (updating) return;
						// Only events whose source is a ColorSelectionPanel are forwarded; their
						// current colour is read from that source, not from the event.
						if (e.getSource() instanceof ColorSelectionPanel) {
							ColorSelectionPanel source = (ColorSelectionPanel) e.getSource();
							presenter.colorChanged(source.getColor());
						}
					}
				});
	            
	            // Every insertion or removal in the description reaches
	            // presenter.setGateDescription with the raw DocumentEvent, so typing sends one
	            // call per edit. Replacing the text with setText fires a removal and an insertion,
	            // and updating suppresses both during a refresh.
	            descriptionTextArea.getDocument().addDocumentListener(new DocumentListener() {
	    			@Override
	    			public void removeUpdate(DocumentEvent e) {
	    				if (!updating) { 
	    					presenter.setGateDescription(e);
	    				}
	    			}
	    			
	    			@Override
	    			public void insertUpdate(DocumentEvent e) {
	    				if (!updating) {
	    					presenter.setGateDescription(e);
	    				}
	    			}
	    			
	    			// Attribute-only changes are ignored; a plain text area's text edits arrive
	    			// through insertUpdate and removeUpdate.
	    			@Override
	    			public void changedUpdate(DocumentEvent e) {
	    				
	    			}
	    		});
	            // From here on, user edits to the description and colour reach the presenter. This
	            // is also the state updateDisplayedProperties returns to.
	            updating = false;
	        }
	    
	
		/**
		 * Loads the given gate into every control. It writes the texts and numbers, rebuilds both
		 * combo boxes, disables all parameter fields and TBES buttons, and then enables those of
		 * the gate's type. It then shows the transfer inputs only for Transfer In, enables type
		 * buttons by input count, and sets qualitative visibility and the colour. The gate must
		 * not be null, since its getters are called directly.
		 */
		public void updateDisplayedProperties(CGateEvent gateEvent) {
			// updating is raised before the first control is written and cleared only at the end.
			// This silences the description and colour listeners for the whole refresh, but not
			// the radio-button and combo listeners.
			updating = true;
			this.gateEvent  = gateEvent;
			nameTextField.setText(this.gateEvent.getName());
			// The description shown is the one for the language returned by
			// Presenter.getSelectedLanguageString, so other languages' texts are not shown here.
			descriptionTextArea.setText(this.gateEvent.getDescription(Presenter.getSelectedLanguageString()));
			qualitativeLineTextField.setText(this.gateEvent.getQualitativeText());
			// M and N are each written into two fields, so both fields of a pair always show the
			// same value after a refresh, whichever type the gate has.
			combinationMField.setText(String.valueOf(this.gateEvent.getM()));
			redCombinationMField.setText(String.valueOf(this.gateEvent.getM()));
			redCombinationNField.setText(String.valueOf(this.gateEvent.getN()));
			spareNField.setText(String.valueOf(this.gateEvent.getN()));
			
			// The tree list is rebuilt from scratch on each refresh. Iterating the TreeSet gives
			// the names in sorted order, and the first name added becomes the initial selection.
			referredTreeCombo.removeAllItems();
			for (String treeName : (TreeSet<String>) presenter.getSortedTreeNamesList()) {
					
				referredTreeCombo.addItem(treeName);
			}
			// If the referred name is not among the added items, the non-editable combo keeps its
			// current selection. For example, with trees A and B and a referred tree C, A stays
			// selected.
			referredTreeCombo.setSelectedItem(this.gateEvent.getReferredTreeName());
			referredEventCombo.removeAllItems();
			// The gate names offered depend on the gate's referred tree. When the presenter
			// returns null, the event combo stays empty and no selection is attempted.
			Set availableGates = presenter.getAvailableGates(this.gateEvent.getReferredTreeName());
			if (availableGates != null) {
				for (String gateName : (Set<String>) availableGates) {
					
					referredEventCombo.addItem(gateName);
				}	
				referredEventCombo.setSelectedItem(this.gateEvent.getReferredGateName());
			}
			
			transferExtensionTextField.setText(this.gateEvent.getTransferExtension());
			// All parameter inputs and TBES buttons are disabled first, so the switch below only
			// has to enable what the gate's type uses. Every other type is left with everything
			// disabled.
			combinationMLabel.setEnabled(false);
			combinationMField.setEnabled(false);
			redCombinationMLabel.setEnabled(false);
			redCombinationMField.setEnabled(false);
			redCombinationNLabel.setEnabled(false);
			redCombinationNField.setEnabled(false);
			spareNLabel.setEnabled(false);
			spareNField.setEnabled(false);
			selectAndDiagTbesButton.setEnabled(false);
			selectVotingDiagTbesButton.setEnabled(false);
			selectDiagTbesButton.setEnabled(false);
			selectDiagInhibitTbesButton.setEnabled(false);
			selectDiagReplTbesButton.setEnabled(false);
			selectPrioAndTbesButton.setEnabled(false);
			selectSafeFailTbesButton.setEnabled(false);
			
			// Selects the radio button for the gate's type and enables its inputs. For example,
			// COMBINATION enables m, RED_COMBINATION enables m and n, SPARE enables n, and each
			// diagnostic-style type, PRIORITY_AND and RESTORATION_ON_SAFE_FAILURE enable their
			// TBES button.
			switch (this.gateEvent.getType()) {
				case AND:
					andButton.setSelected(true);
					break;
				case OR:
					orButton.setSelected(true);
					break;
				case INHIBIT:
					inhibitButton.setSelected(true);
					break;
				case COMBINATION:
					combinationButton.setSelected(true);
					combinationMLabel.setEnabled(true);
					combinationMField.setEnabled(true);
					break;
				case RED_COMBINATION:
					redCombinationButton.setSelected(true);
					redCombinationMLabel.setEnabled(true);
					redCombinationNLabel.setEnabled(true);
					redCombinationMField.setEnabled(true);
					redCombinationNField.setEnabled(true);
					break;
				case TRANSFER_IN:
					transferButton.setSelected(true);
					break;
				case NOT:
					notButton.setSelected(true);
					break;
				case ITE:
					iteButton.setSelected(true);
					break;
				case DIAGNOSIS:
					diagnosisButton.setSelected(true);
					selectDiagTbesButton.setEnabled(true);
					break;
				case DIAGNOSIS_INHIBIT:
					diagnosisInhibitButton.setSelected(true);
					selectDiagInhibitTbesButton.setEnabled(true);
					break;
				case DIAGNOSIS_AND:
					diagnosisAndButton.setSelected(true);
					selectAndDiagTbesButton.setEnabled(true);
					break;
				case VOTING_AND:
					votingAndButton.setSelected(true);
					selectVotingDiagTbesButton.setEnabled(true);
					break;
				case REPLACEMENT:
					replacementButton.setSelected(true);
					break;
				case DIAGNOSIS_AND_REPLACEMENT:
					diagnosisReplacementButton.setSelected(true);
					selectDiagReplTbesButton.setEnabled(true);
					break;
				case PRIORITY_AND:
					priorityAndButton.setSelected(true);
					selectPrioAndTbesButton.setEnabled(true);
					break;
				case SEQUENTIAL:
					sequentialButton.setSelected(true);
					break;
				case SPARE:
					spareButton.setSelected(true);
					spareNLabel.setEnabled(true);
					spareNField.setEnabled(true);
					break;
				
				case RESTORATION_ON_SAFE_FAILURE:
					restorationOnSafeFailureButton.setSelected(true);
					selectSafeFailTbesButton.setEnabled(true);
					break;
				// Any GateTypes value without its own case is shown as OR, with no parameter field
				// or TBES button enabled.
				default:
					orButton.setSelected(true);
					break;
			}
			
			// The referred tree, referred event and extension rows are both enabled and visible
			// only for TRANSFER_IN. GridBagLayout skips invisible components, so those rows take
			// no space for other types.
			boolean isTransfer = this.gateEvent.getType() == GateTypes.TRANSFER_IN; 
			referredTreeLabel.setEnabled(isTransfer);
			referredTreeLabel.setVisible(isTransfer);
			referredEventLabel.setEnabled(isTransfer);
			referredEventLabel.setVisible(isTransfer);
			transferExtensionLabel.setEnabled(isTransfer);
			transferExtensionLabel.setVisible(isTransfer);
			
			referredTreeCombo.setEnabled(isTransfer);
			referredTreeCombo.setVisible(isTransfer);
			referredEventCombo.setEnabled(isTransfer);
			referredEventCombo.setVisible(isTransfer);
			transferExtensionTextField.setEnabled(isTransfer);
			transferExtensionTextField.setVisible(isTransfer);
			
			// Type buttons are enabled according to the gate's input count. Transfer In needs 0
			// inputs. Red. Combination, NOT and Spare allow at most 1. Inhibit, Diagnosis,
			// Diagnosis Inhibit, Replacement and Restoration allow at most 2. ITE and Diagnosis
			// Replacement allow at most 3. The rest are always enabled. For example, a gate with 2
			// inputs loses Transfer In, Red. Combination, NOT and Spare. The button of the current
			// type can itself end up disabled.
			orButton.setEnabled(true);
			andButton.setEnabled(true);
			
			inhibitButton.setEnabled(this.gateEvent.getNInputs() <= 2);
			combinationButton.setEnabled(true);
			transferButton.setEnabled(this.gateEvent.getNInputs() == 0);
			redCombinationButton.setEnabled(this.gateEvent.getNInputs() <= 1);
			notButton.setEnabled(this.gateEvent.getNInputs() <= 1);
			diagnosisButton.setEnabled(this.gateEvent.getNInputs() <= 2);
			diagnosisAndButton.setEnabled(true);
			iteButton.setEnabled(this.gateEvent.getNInputs() <= 3);
			diagnosisInhibitButton.setEnabled(this.gateEvent.getNInputs() <= 2);
			diagnosisReplacementButton.setEnabled(this.gateEvent.getNInputs() <= 3);
			priorityAndButton.setEnabled(true);
			replacementButton.setEnabled(this.gateEvent.getNInputs() <= 2);
			
			sequentialButton.setEnabled(true);
			
			spareButton.setEnabled(this.gateEvent.getNInputs() <= 1);
			
			votingAndButton.setEnabled(true);
			restorationOnSafeFailureButton.setEnabled(this.gateEvent.getNInputs() <= 2);
			
			// The qualitative line is shown only in qualitative mode; the size overrides use the
			// same check.
			if (presenter.isFTQualitative()) {
				qualitativePropertiesPanel.setVisible(true);
			}
			else {
				qualitativePropertiesPanel.setVisible(false);
			}
			
			// The colour is set while updating is still true, so the colour listener does not send
			// it back to the presenter.
			colorSelectionPanel.setColor(presenter.getEventBgColor());
			// Re-enables the description and colour listeners for user edits once every control
			// holds the new gate's values.
			updating = false;
			
		}

		/**
		 * Computes the minimum from the four sub-panels instead of the BoxLayout, so the spacer
		 * panel is never included.
		 */
		@Override
		public Dimension getMinimumSize() {
			// Width is the widest of the four panels, counting the qualitative panel even when it
			// is hidden. Height adds the qualitative panel only in qualitative mode. Example: widths
			// 300, 250, 420, 200 give 420. Heights 80 + 60 + 500 give 640, or 680 with a 40-high
			// qualitative panel.
			Dimension generalPanelMinSize = generalPropertiesPanel.getMinimumSize();
			Dimension colorPanelMinSize = backgroundColorPanel.getMinimumSize();
			Dimension gatePanelMinSize = gateTypePanel.getMinimumSize();
			Dimension qualPanelMinSize = qualitativePropertiesPanel.getMinimumSize();
			int width = generalPanelMinSize.width > colorPanelMinSize.width ? generalPanelMinSize.width : colorPanelMinSize.width;
			width = gatePanelMinSize.width > width ? gatePanelMinSize.width : width;
			width = qualPanelMinSize.width > width ? qualPanelMinSize.width : width;
			if (presenter.isFTQualitative()) {
				return new Dimension(width , qualPanelMinSize.height +generalPanelMinSize.height + colorPanelMinSize.height + gatePanelMinSize.height);
			}
			else {
				return new Dimension(width , generalPanelMinSize.height + colorPanelMinSize.height + gatePanelMinSize.height);
			}
		}

		/**
		 * Works like getMinimumSize but uses preferred sizes. Width is the largest of the four
		 * sub-panels' widths, and height is their sum, with the qualitative panel counted only in
		 * qualitative mode. The spacer's 32000 preferred height is left out. For example, widths
		 * 320, 280, 410 and 260 give 410, and heights 120, 70 and 540 give 730, or 760 with a
		 * 30-high qualitative panel.
		 */
		@Override
		public Dimension getPreferredSize() {
			Dimension generalPanelPrefSize = generalPropertiesPanel.getPreferredSize();
			Dimension colorPanelPrefSize = backgroundColorPanel.getPreferredSize();
			Dimension gatePanelPrefSize = gateTypePanel.getPreferredSize();
			Dimension qualPanelPrefSize = qualitativePropertiesPanel.getPreferredSize();
			int width = generalPanelPrefSize.width > colorPanelPrefSize.width ? generalPanelPrefSize.width : colorPanelPrefSize.width;
			width = gatePanelPrefSize.width > width ? gatePanelPrefSize.width : width;
			width = qualPanelPrefSize.width > width ? qualPanelPrefSize.width : width;
			if (presenter.isFTQualitative()) {
				return new Dimension(width , qualPanelPrefSize.height + generalPanelPrefSize.height + colorPanelPrefSize.height +gatePanelPrefSize.height );
			}
			else {
				return new Dimension(width , generalPanelPrefSize.height + colorPanelPrefSize.height + gatePanelPrefSize.height);
			}
		}
		
		
}
