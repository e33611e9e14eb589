/*
 * Swing form that shows and edits the properties of one generic basic event. It has a general
 * section with name, description and four flag checkboxes, a radio-button group that chooses the
 * event's model, and a values area that holds one model-specific sub-panel at a time.
 * updateDisplayedProperties must be called before the form is used: it stores the editor, copies
 * the event's state into the widgets while the updating flag is raised, picks the sub-panel from
 * the event's model, and enables or disables controls according to the kind of editor. After that,
 * each widget listener forwards user edits to the stored editor. getMinimumSize and
 * getPreferredSize stack the visible sections, leaving out the model section when a qualitative
 * fault tree hides it.
 */
package view;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

import model.CGenericBasicEvent;
import model.GBEmodels;

import presenter.EventTreePresenter;
import presenter.FaultTreePresenter;
import presenter.IGenericBasicEventEditor;
import presenter.LibraryPresenter;
import presenter.Presenter;

/***********************************************/
/**
 ** Form for GBE properties
 ***********************************************/
public class GenericBasicEventPropertiesPanel extends javax.swing.JPanel {

	/** Update flag. If this is on, update procedures will not do anything. 
	* */ boolean updating=true;

	 /**
	  * Shown and editable only when the editor is a LibraryPresenter; otherwise it is hidden and
	  * disabled. Its Enter action forwards the text to the editor through
	  * nameTextFieldActionPerformed.
	  */
	 MyTextField nameTextField; 
	 JCheckBox conditionEventCheckbox; 
	 JRadioButton cyclicButton; 
	/** checkbox for house event*/
	 JCheckBox houseEventCheckbox; 
	 JRadioButton immediateButton; 
	 JRadioButton linkButton; 

	/** pointer to the editor*/
	IGenericBasicEventEditor editor;
      

	 /**
	  * These checkboxes and radio buttons are package-visible, unlike the layout panels below, and
	  * their selected and enabled states are rewritten on every updateDisplayedProperties call.
	  */
	 JCheckBox noOccurrenceRateCheckbox; 
	 JRadioButton nonRepSpareButton; 
	 JCheckBox notDevelopedCheckbox; 
	 JRadioButton operationalNonRepButton; 
	 JRadioButton operationalRepButton; 
	 JRadioButton standbyRepButton; 

	/** Panel used to modify non repairable probability values*/
	private final NonRepairableProbValuesPanel nonRepairableValuesPanel;	 
	/** Panel used to modify repairable probability values*/
	private final RepairableProbValuesPanel repairableValuesPanel; 
	/** Panel used to modify standby probability values*/
	private final StandbyProbValuesPanel standbyValuesPanel; 
	/**
	 * The sub-panels are created once in the constructor and reused. updateDisplayedProperties
	 * mounts at most one of them in probValuesPanel per call and refreshes it with the same editor
	 * and event.
	 */
	private final CyclicProbValuesPanel cyclicValuesPanel; 
	private final ImmediateProbValuesPanel immediateValuesPanel; 
	private final NonRepSpareProbValuesPanel nonRepSpareValuesPanel; 
	private final LinkProbValuesPanel linkValuesPanel; 
	/**
	 * Shown instead of any model panel when the fault tree is qualitative.
	 */
	private final CommonCauseValuePanel commonCauseValuesPanel; 

	/**
	 * Makes the seven model radio buttons mutually exclusive, so choosing one deselects the
	 * previous one and both buttons fire item events.
	 */
	private javax.swing.ButtonGroup modelButtonGroup;
	private javax.swing.JLabel descriptionLabel;
	private  javax.swing.JTextArea descriptionTextArea;
	private javax.swing.JPanel generalPropertiesPanel;
	/**
	 * Empty filler added last to the vertical box; its unbounded maximum size lets it take spare
	 * height so the sections above keep their own heights.
	 */
	private javax.swing.JPanel spacerPanel;
	private  javax.swing.JPanel modelPanel;
	private javax.swing.JLabel nameLabel;
	/**
	 * Holds the current model's sub-panel; it is cleared and refilled on each update.
	 */
	private javax.swing.JPanel probValuesPanel;



	/***********************************************/
	/**
	 ** constructor: creates a new form
	 ***********************************************/
	public GenericBasicEventPropertiesPanel() {
		// These fields are final, so they must be assigned here; none of them is laid out until
		// updateDisplayedProperties adds it to probValuesPanel.
		nonRepairableValuesPanel= new NonRepairableProbValuesPanel();
		repairableValuesPanel=new RepairableProbValuesPanel();
		standbyValuesPanel= new  StandbyProbValuesPanel();
		cyclicValuesPanel=new CyclicProbValuesPanel();
		immediateValuesPanel=new ImmediateProbValuesPanel();
		nonRepSpareValuesPanel=new NonRepSpareProbValuesPanel();
		linkValuesPanel=new LinkProbValuesPanel();
		commonCauseValuesPanel=new CommonCauseValuePanel();

		// initComponents creates every widget, including descriptionTextArea, so the document
		// listener can only be attached after it returns.
		initComponents();
		// Every insert or remove in the description sends the whole current text to the editor, so
		// typing reports one change per keystroke. The listener reads the editor field at event
		// time, so it reports to whichever editor the last updateDisplayedProperties stored.
		// Attribute changes (changedUpdate) are ignored.
		descriptionTextArea.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
			public void changedUpdate(javax.swing.event.DocumentEvent e) { };
			public void insertUpdate(javax.swing.event.DocumentEvent e) { 
				editor.gbeDescriptionChanged(descriptionTextArea.getText());	
			}
			public void removeUpdate(javax.swing.event.DocumentEvent e) {
				editor.gbeDescriptionChanged(descriptionTextArea.getText());
			}

		} );


		// A width of 32000 combined with the preferred height lets the vertical BoxLayout stretch
		// these sections across the panel without giving them extra height. This replaces the
		// maximum set for modelPanel in initComponents.
		generalPropertiesPanel.setMaximumSize(new java.awt.Dimension(32000,  generalPropertiesPanel.getPreferredSize().height));
		modelPanel.setMaximumSize(new java.awt.Dimension(32000,  modelPanel.getPreferredSize().height));
		
		// updating starts true and is cleared only after construction, so the handlers that check
		// it ignore events fired while the widgets are set up.
		updating=false;
	}


	/***********************************************/

	/** update the displayed properties in this panel
			 * by extracting them from the requested object.
	 * Set the editor thus that changes can be communicated
	* @param editor
	* @param event
	*/
	public void updateDisplayedProperties(IGenericBasicEventEditor editor, CGenericBasicEvent event) {
		// Raised for the whole refresh so that the handlers which test it (name field and
		// no-occurrence-rate box) do not report these programmatic changes back to the editor; it
		// is cleared at the end.
		updating=true;
		// Stored first because the listeners and both size methods read this field.
		this.editor=editor;

		//Show  the name of the event if the Panel belongs to a library
		if(this.editor instanceof LibraryPresenter){
			nameTextField.setText(event.getName());
			nameTextField.setVisible(true);
			nameTextField.setEnabled(true);
		}
		else{
			nameTextField.setVisible(false);
			nameTextField.setEnabled(false);
		}
		// The description is taken in the language currently chosen in Presenter.
		descriptionTextArea.setText(event.getDescription(Presenter.getSelectedLanguageString()));
		houseEventCheckbox.setSelected (event.isHouseEvent());
		conditionEventCheckbox.setSelected (event.isCondition());
		notDevelopedCheckbox.setSelected(event.isNotDeveloped());
		noOccurrenceRateCheckbox.setSelected(event.isNoOccurrenceRate());
		// Removing the previous sub-panel first keeps a single sub-panel in the values area.
		probValuesPanel.removeAll();//clean up previous panel

		//the model type and probability values
		//are only of interest if we are editing a FT, in which the user
		//has opted for quantitative evaluations
		boolean qualitative=false;
		// qualitative is true only for a FaultTreePresenter whose tree is marked qualitative;
		// every other editor type counts as quantitative here.
		if((this.editor instanceof FaultTreePresenter)){
			if(((FaultTreePresenter) this.editor).isFTQualitative()){	
				qualitative=true;
			}
		}
		// In a qualitative tree the model choice is hidden and the common-cause panel is the only
		// content of the values area.
		if(qualitative){//no model to display
			modelPanel.setVisible(false);
			modelPanel.setEnabled(false);
			probValuesPanel.add(commonCauseValuesPanel);
			// The common-cause panel receives the same editor and event, so its edits go to the
			// same editor.
			commonCauseValuesPanel.updateDisplayedProperties(editor, event);
		}else{
			modelPanel.setVisible(true);
			modelPanel.setEnabled(true);
			// Each case selects the matching radio button, which through the button group
			// deselects the old one and fires item events, then mounts and refreshes the matching
			// sub-panel. A model with no case here leaves the values area empty and keeps the
			// previous radio selection.
			switch (event.getModel()) {
			case NONREP:
				operationalNonRepButton.setSelected(true);
				probValuesPanel.add(nonRepairableValuesPanel);
				nonRepairableValuesPanel.updateDisplayedProperties(editor, event);
				break;
			case REPAIRABLE:
				operationalRepButton.setSelected(true);
				probValuesPanel.add(repairableValuesPanel);
				repairableValuesPanel.updateDisplayedProperties(editor,event);
				break;
			case STANDBY_REP:
				standbyRepButton.setSelected(true);
				probValuesPanel.add(standbyValuesPanel);
				standbyValuesPanel.updateDisplayedProperties(editor,event);
				break;
			case CYCLIC:
				cyclicButton.setSelected(true);
				probValuesPanel.add(cyclicValuesPanel);
				cyclicValuesPanel.updateDisplayedProperties(editor,event);
				break;
			case IMMEDIATE:
				immediateButton.setSelected(true);
				probValuesPanel.add(immediateValuesPanel);
				immediateValuesPanel.updateDisplayedProperties(editor,event);
				break;
			case NONREP_SPARE:
				nonRepSpareButton.setSelected(true);
				probValuesPanel.add(nonRepSpareValuesPanel);
				nonRepSpareValuesPanel.updateDisplayedProperties(editor,event);
				break;
			case LINK:
				linkButton.setSelected(true);
				probValuesPanel.add(linkValuesPanel);
				linkValuesPanel.updateDisplayedProperties(editor,event);
				break;
			}
		}
		// The maximum height is pinned to the preferred height computed after the new sub-panel
		// was added, so the box layout does not stretch the values area vertically.
		probValuesPanel.setMaximumSize(new java.awt.Dimension(32000,  probValuesPanel.getPreferredSize().height));
		//we should at the end always be visible
		probValuesPanel.setVisible(true);
		//only cyclic and immediate events can be house events
		if(    (event.getModel()==GBEmodels.CYCLIC)
				||(event.getModel()==GBEmodels.IMMEDIATE)){
			// House events are allowed only for the cyclic and immediate models; the consistency
			// rules below can disable the box again.
			houseEventCheckbox.setEnabled(true);
		}
		else
			houseEventCheckbox.setEnabled(false);
		// The three other flags start enabled and are then narrowed by whichever flag is selected.
		conditionEventCheckbox.setEnabled(true);
		notDevelopedCheckbox.setEnabled(true);
		noOccurrenceRateCheckbox.setEnabled(true);
		//check checkbox consistencies:
		//if we are a condition event, we cannot be a house event
		if (conditionEventCheckbox.isSelected()) {
			// The priority order is condition, then house, then not developed, and only the first
			// selected flag applies. For example, with condition and house both selected, house
			// and not developed are disabled, condition stays enabled and no-occurrence-rate is
			// left as set above.
			houseEventCheckbox.setEnabled(false);
			notDevelopedCheckbox.setEnabled(false);
		} else if (houseEventCheckbox.isSelected()) {
			// A house event locks all three other flags.
			conditionEventCheckbox.setEnabled(false);
			notDevelopedCheckbox.setEnabled(false);
			noOccurrenceRateCheckbox.setEnabled(false);
		} else if (notDevelopedCheckbox.isSelected()) {
			// Not developed locks house and condition but leaves no-occurrence-rate editable.
			houseEventCheckbox.setEnabled(false);
			conditionEventCheckbox.setEnabled(false);
		}
		//check selection of operational modes
		if(houseEventCheckbox.isSelected()){
			//we are a house event. Only cyclic and immediate is allowed
			operationalNonRepButton.setEnabled(false);
			// A selected house event restricts the model choice to cyclic and immediate.
			operationalRepButton.setEnabled(false);
			standbyRepButton.setEnabled(false);
			cyclicButton.setEnabled(true);
			immediateButton.setEnabled(true);
			nonRepSpareButton.setEnabled(false);
			linkButton.setEnabled(false);
		} else {
			// Every button is re-enabled so that a restriction left over from a previous event
			// does not carry over.
			operationalNonRepButton.setEnabled(true);
			operationalRepButton.setEnabled(true);
			standbyRepButton.setEnabled(true);
			cyclicButton.setEnabled(true);
			immediateButton.setEnabled(true);
			nonRepSpareButton.setEnabled(true);
			linkButton.setEnabled(true);
		}
		//in a qualitative fault tree, only cyclic/immediate events can be house events
		if (qualitative
				&& (    event.getModel()==GBEmodels.NONREP
						||event.getModel()==GBEmodels.REPAIRABLE
						||event.getModel()==GBEmodels.STANDBY_REP)) {
			// For a qualitative fault tree whose event uses the NONREP, REPAIRABLE or STANDBY_REP
			// model, the house checkbox ends up disabled.
			houseEventCheckbox.setEnabled(false);
		}
		//in an event tree, we cannot be cyclic
		if(this.editor instanceof EventTreePresenter){
			// Runs after the house-event rules, so in an event tree the cyclic button is always
			// disabled; if the event is already cyclic, the button stays selected but cannot be
			// clicked.
			cyclicButton.setEnabled(false);
		}
		// Cleared last so that user edits after the refresh are forwarded again.
		updating=false;
	}
	/***********************************************/
	/**
	 ** Resets the minimum size of this panel based on
	 ** the selected panel elements.
	 ** @see java.awt.Component#getMinimumSize()
	 ***********************************************/
	@Override
	public java.awt.Dimension getMinimumSize() {
		// The width is the largest minimum width among the visible sections and the height is the
		// sum of their minimum heights; the spacer panel is not counted.
		int width=0; //=maximum(sub-panels, this panel)
		java.awt.Dimension generalSize= generalPropertiesPanel.getMinimumSize();
		java.awt.Dimension modelSize= modelPanel.getMinimumSize();
		java.awt.Dimension valuesSize= probValuesPanel.getMinimumSize();
		
		width=generalSize.width;
		boolean qual=false;
		// This repeats the qualitative test from updateDisplayedProperties, because in that case
		// the model panel is hidden and must add neither width nor height.
		if(editor instanceof FaultTreePresenter){
			if(((FaultTreePresenter) editor).isFTQualitative()){
				 qual=true;
			 }
		}
		//the model panel only counts when it is shown
		 if(!qual && modelSize.width>width) width=modelSize.width;
		 if(valuesSize.width>width) {width=valuesSize.width;}
		 // Worked example: general 200x100, model 250x150 and values 180x120 give 250x370 when
		 // quantitative and 200x220 when qualitative, since both the model panel's width and
		 // height are dropped.
		 if (qual) 
			 return new java.awt.Dimension(width, generalSize.height+valuesSize.height);
		 else
			 return new  java.awt.Dimension(width,generalSize.height+modelSize.height+valuesSize.height);
	}


	/***********************************************/
	/**
	 ** Sets the preferred size of this panel 
	 ** based on the preferred size of the subpanels.
	 ** @see java.awt.Component#getPreferredSize()
	 ***********************************************/
	@Override
	public java.awt.Dimension getPreferredSize() {
		// Same computation as getMinimumSize applied to preferred sizes, so the two stay
		// consistent; the spacer panel is again left out.
		java.awt.Dimension generalSize= generalPropertiesPanel.getPreferredSize();
		java.awt.Dimension modelSize= modelPanel.getPreferredSize();
		java.awt.Dimension valuesSize= probValuesPanel.getPreferredSize();

		int width;
		width=generalSize.width;
		boolean qual=false;
		// Before any editor is stored the instanceof test is false, so the model panel is counted.
		if(editor instanceof FaultTreePresenter){
			if(((FaultTreePresenter) editor).isFTQualitative()){
				 qual=true;
			 }
		}

		//the model panel only counts when it is shown
		 if(!qual && modelSize.width>width) width=modelSize.width;
		 if(valuesSize.width>width) {width=valuesSize.width;}
		 if (qual) 
			 return new java.awt.Dimension(width, generalSize.height+valuesSize.height);
		 else
			 return new  java.awt.Dimension(width,generalSize.height+modelSize.height+valuesSize.height);

	}

	/***********************************************/
	/**
	 ** Creates and lays out the components of the form.
	 ***********************************************/
	private void initComponents() {//GEN-BEGIN:initComponents
		// Builds three titled sections (general properties, model, values) plus a trailing spacer,
		// adding them in that top-to-bottom order. Each control gets an item or action listener
		// that calls the matching handler below.
		modelButtonGroup = new javax.swing.ButtonGroup();
		generalPropertiesPanel = new javax.swing.JPanel();
		nameLabel = new javax.swing.JLabel();
		descriptionLabel = new javax.swing.JLabel();
		nameTextField = new view.MyTextField();
		descriptionTextArea = new javax.swing.JTextArea();
		houseEventCheckbox = new javax.swing.JCheckBox();
		conditionEventCheckbox = new javax.swing.JCheckBox();
		notDevelopedCheckbox = new javax.swing.JCheckBox();
		noOccurrenceRateCheckbox = new javax.swing.JCheckBox();
		modelPanel = new javax.swing.JPanel();
		operationalRepButton = new javax.swing.JRadioButton();
		operationalNonRepButton = new javax.swing.JRadioButton();
		standbyRepButton = new javax.swing.JRadioButton();
		cyclicButton = new javax.swing.JRadioButton();
		immediateButton = new javax.swing.JRadioButton();
		nonRepSpareButton = new javax.swing.JRadioButton();
		linkButton = new javax.swing.JRadioButton();
		probValuesPanel = new javax.swing.JPanel();
		spacerPanel = new javax.swing.JPanel();

		setName("Form"); // NOI18N
		setOpaque(false);
		// PAGE_AXIS stacks the sections top to bottom in the order of the add calls below.
		setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.PAGE_AXIS));

		generalPropertiesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("General Properties"));
		generalPropertiesPanel.setName("generalGBEProperties"); // NOI18N
		generalPropertiesPanel.setLayout(new java.awt.GridBagLayout());

		nameLabel.setText("Name");
		nameLabel.setName("nameLabel"); // NOI18N
		// In the general section grid, labels sit in column 0 and editors in column 1 with weightx
		// 1 so they take extra width; the four checkboxes below span both columns.
		java.awt.GridBagConstraints gridBagConstraints14 = new java.awt.GridBagConstraints();
		gridBagConstraints14.gridx = 0;
		gridBagConstraints14.gridy = 0;
		gridBagConstraints14.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints14.insets = new java.awt.Insets(2, 0, 2, 4);
		generalPropertiesPanel.add(nameLabel, gridBagConstraints14);

		descriptionLabel.setText("Description");
		descriptionLabel.setName("descriptionLabel"); // NOI18N
		java.awt.GridBagConstraints gridBagConstraints15 = new java.awt.GridBagConstraints();
		gridBagConstraints15.gridx = 0;
		gridBagConstraints15.gridy = 1;
		gridBagConstraints15.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints15.insets = new java.awt.Insets(0, 0, 0, 4);
		generalPropertiesPanel.add(descriptionLabel, gridBagConstraints15);

		// Placeholder text; updateDisplayedProperties replaces it for library editors and hides
		// the field otherwise.
		nameTextField.setText("1");
		nameTextField.setAlignmentX(0.0F);
		nameTextField.setName("NameTextField"); // NOI18N
		// Fires on Enter, so the name reaches the editor only when confirmed, not on each
		// keystroke.
		nameTextField.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				nameTextFieldActionPerformed(evt);
			}
		});

		java.awt.GridBagConstraints gridBagConstraints16 = new java.awt.GridBagConstraints();
		gridBagConstraints16.gridx = 1;
		gridBagConstraints16.gridy = 0;
		gridBagConstraints16.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints16.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints16.weightx = 1.0;
		gridBagConstraints16.insets = new java.awt.Insets(2, 0, 2, 0);
		generalPropertiesPanel.add(nameTextField, gridBagConstraints16);

		descriptionTextArea.setColumns(20);
		descriptionTextArea.setFont(new java.awt.Font("Tahoma", 0, 11));
		descriptionTextArea.setRows(5);
		// Placeholder text, set before the constructor attaches the document listener, so it is
		// not reported.
		descriptionTextArea.setText("Description");
		descriptionTextArea.setAutoscrolls(false);
		descriptionTextArea.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		// Fixed minimum and preferred sizes keep the text area 80 pixels high whatever its
		// content; weightx only widens it.
		descriptionTextArea.setMinimumSize(new java.awt.Dimension(170, 80));
		descriptionTextArea.setName("gbeDescriptionTextArea"); // NOI18N
		descriptionTextArea.setPreferredSize(new java.awt.Dimension(180, 80));
		java.awt.GridBagConstraints gridBagConstraints17 = new java.awt.GridBagConstraints();
		gridBagConstraints17.gridx = 1;
		gridBagConstraints17.gridy = 1;
		gridBagConstraints17.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints17.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints17.weightx = 1.0;
		gridBagConstraints17.insets = new java.awt.Insets(0, 0, 4, 0);
		generalPropertiesPanel.add(descriptionTextArea, gridBagConstraints17);

		houseEventCheckbox.setText("House Event");
		// Tooltips and two button labels come from the view/Bundle resource bundle; a missing key
		// makes getString throw MissingResourceException during construction.
		java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("view/Bundle"); // NOI18N
		houseEventCheckbox.setToolTipText(bundle.getString("GenericBasicEventPropertiesPanel.houseEventCheckbox.toolTipText")); // NOI18N
		houseEventCheckbox.setFocusPainted(false);
		houseEventCheckbox.setName("houseEventCheckbox"); // NOI18N
		// Item listeners fire on both selection and deselection, including programmatic
		// setSelected calls made during a refresh.
		houseEventCheckbox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				houseEventCheckboxItemStateChanged(evt);
			}
		});

		java.awt.GridBagConstraints gridBagConstraints18 = new java.awt.GridBagConstraints();
		gridBagConstraints18.gridx = 0;
		gridBagConstraints18.gridy = 2;
		gridBagConstraints18.gridwidth = 2;
		gridBagConstraints18.anchor = java.awt.GridBagConstraints.WEST;
		generalPropertiesPanel.add(houseEventCheckbox, gridBagConstraints18);

		conditionEventCheckbox.setText("Condition Event");
		conditionEventCheckbox.setToolTipText(bundle.getString("GenericBasicEventPropertiesPanel.conditionEventCheckbox.toolTipText")); // NOI18N
		conditionEventCheckbox.setFocusPainted(false);
		conditionEventCheckbox.setName("conditionEventCheckbox"); // NOI18N
		conditionEventCheckbox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				conditionEventCheckboxItemStateChanged(evt);
			}
		});

		java.awt.GridBagConstraints gridBagConstraints19 = new java.awt.GridBagConstraints();
		gridBagConstraints19.gridx = 0;
		gridBagConstraints19.gridy = 3;
		gridBagConstraints19.gridwidth = 2;
		gridBagConstraints19.anchor = java.awt.GridBagConstraints.WEST;
		generalPropertiesPanel.add(conditionEventCheckbox, gridBagConstraints19);

		notDevelopedCheckbox.setText("Not developed");
		notDevelopedCheckbox.setToolTipText(bundle.getString("GenericBasicEventPropertiesPanel.notDevelopedCheckbox.toolTipText")); // NOI18N
		notDevelopedCheckbox.setFocusPainted(false);
		notDevelopedCheckbox.setName("notDevelopedCheckbox"); // NOI18N
		notDevelopedCheckbox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				notDevelopedCheckboxItemStateChanged(evt);
			}
		});

		java.awt.GridBagConstraints gridBagConstraints20 = new java.awt.GridBagConstraints();
		gridBagConstraints20.gridx = 0;
		gridBagConstraints20.gridy = 4;
		gridBagConstraints20.gridwidth = 2;
		gridBagConstraints20.anchor = java.awt.GridBagConstraints.WEST;
		generalPropertiesPanel.add(notDevelopedCheckbox, gridBagConstraints20);

		noOccurrenceRateCheckbox.setText("No contribution to occurrence rate");
		noOccurrenceRateCheckbox.setToolTipText(bundle.getString("GenericBasicEventPropertiesPanel.noOccurrenceRateCheckbox.toolTipText")); // NOI18N
		noOccurrenceRateCheckbox.setFocusPainted(false);
		noOccurrenceRateCheckbox.setName("noOccurrenceRateCheckbox"); // NOI18N
		noOccurrenceRateCheckbox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				noOccurrenceRateCheckboxItemStateChanged(evt);
			}
		});

		java.awt.GridBagConstraints gridBagConstraints21 = new java.awt.GridBagConstraints();
		gridBagConstraints21.gridx = 0;
		gridBagConstraints21.gridy = 5;
		gridBagConstraints21.gridwidth = 2;
		gridBagConstraints21.anchor = java.awt.GridBagConstraints.WEST;
		generalPropertiesPanel.add(noOccurrenceRateCheckbox, gridBagConstraints21);

		add(generalPropertiesPanel);

		modelPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Model"));
		// This maximum is replaced in the constructor once the preferred height is known.
		modelPanel.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 154));
		modelPanel.setName("modelType"); // NOI18N
		modelPanel.setLayout(new java.awt.GridBagLayout());

		// Repairable starts selected only until the first updateDisplayedProperties call sets the
		// event's own model.
		modelButtonGroup.add(operationalRepButton);
		operationalRepButton.setSelected(true);
		operationalRepButton.setText(bundle.getString("GenericBasicEventPropertiesPanel.operationalRepButton.text")); // NOI18N
		operationalRepButton.setToolTipText(bundle.getString("GenericBasicEventPropertiesPanel.operationalRepButton.toolTipText")); // NOI18N
		operationalRepButton.setFocusPainted(false);
		operationalRepButton.setName("operationalRepButton"); // NOI18N
		// With request-focus disabled, clicking a model button does not move keyboard focus to it.
		operationalRepButton.setRequestFocusEnabled(false);
		operationalRepButton.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				operationalRepButtonItemStateChanged(evt);
			}
		});

		// The model buttons form a single column, one row each, in the order repairable, non
		// repairable, standby, cyclic, immediate, non repairable spare, link.
		java.awt.GridBagConstraints gridBagConstraints22 = new java.awt.GridBagConstraints();
		gridBagConstraints22.gridx = 0;
		gridBagConstraints22.gridy = 0;
		gridBagConstraints22.anchor = java.awt.GridBagConstraints.WEST;
		modelPanel.add(operationalRepButton, gridBagConstraints22);

		modelButtonGroup.add(operationalNonRepButton);
		operationalNonRepButton.setText("Non repairable (in system lifetime)");
		operationalNonRepButton.setToolTipText(bundle.getString("GenericBasicEventPropertiesPanel.operationalNonRepButton.toolTipText")); // NOI18N
		operationalNonRepButton.setFocusPainted(false);
		operationalNonRepButton.setName("operationalNonRepButton"); // NOI18N
		operationalNonRepButton.setRequestFocusEnabled(false);
		operationalNonRepButton.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				operationalNonRepButtonItemStateChanged(evt);
			}
		});

		java.awt.GridBagConstraints gridBagConstraints23 = new java.awt.GridBagConstraints();
		gridBagConstraints23.gridx = 0;
		gridBagConstraints23.gridy = 1;
		gridBagConstraints23.anchor = java.awt.GridBagConstraints.WEST;
		modelPanel.add(operationalNonRepButton, gridBagConstraints23);

		modelButtonGroup.add(standbyRepButton);
		standbyRepButton.setText("Standby repairable");
		standbyRepButton.setToolTipText(bundle.getString("GenericBasicEventPropertiesPanel.standbyRepButton.toolTipText")); // NOI18N
		standbyRepButton.setFocusPainted(false);
		standbyRepButton.setName("standbyRepButton"); // NOI18N
		standbyRepButton.setRequestFocusEnabled(false);
		standbyRepButton.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				standbyRepButtonItemStateChanged(evt);
			}
		});

		java.awt.GridBagConstraints gridBagConstraints24 = new java.awt.GridBagConstraints();
		gridBagConstraints24.gridx = 0;
		gridBagConstraints24.gridy = 2;
		gridBagConstraints24.anchor = java.awt.GridBagConstraints.WEST;
		modelPanel.add(standbyRepButton, gridBagConstraints24);

		modelButtonGroup.add(cyclicButton);
		cyclicButton.setText("Cyclic");
		cyclicButton.setToolTipText(bundle.getString("GenericBasicEventPropertiesPanel.cyclicButton.toolTipText")); // NOI18N
		cyclicButton.setFocusPainted(false);
		cyclicButton.setName("cyclicButton"); // NOI18N
		cyclicButton.setRequestFocusEnabled(false);
		cyclicButton.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				cyclicButtonItemStateChanged(evt);
			}
		});

		java.awt.GridBagConstraints gridBagConstraints25 = new java.awt.GridBagConstraints();
		gridBagConstraints25.gridx = 0;
		gridBagConstraints25.gridy = 3;
		gridBagConstraints25.anchor = java.awt.GridBagConstraints.WEST;
		modelPanel.add(cyclicButton, gridBagConstraints25);

		modelButtonGroup.add(immediateButton);
		immediateButton.setText("Immediate values");
		immediateButton.setToolTipText(bundle.getString("GenericBasicEventPropertiesPanel.immediateButton.toolTipText")); // NOI18N
		immediateButton.setFocusPainted(false);
		immediateButton.setName("immediateButton"); // NOI18N
		immediateButton.setRequestFocusEnabled(false);
		immediateButton.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				immediateButtonItemStateChanged(evt);
			}
		});

		java.awt.GridBagConstraints gridBagConstraints26 = new java.awt.GridBagConstraints();
		gridBagConstraints26.gridx = 0;
		gridBagConstraints26.gridy = 4;
		gridBagConstraints26.anchor = java.awt.GridBagConstraints.WEST;
		modelPanel.add(immediateButton, gridBagConstraints26);

		modelButtonGroup.add(nonRepSpareButton);
		nonRepSpareButton.setText(bundle.getString("GenericBasicEventPropertiesPanel.nonRepSpareButton.text")); // NOI18N
		nonRepSpareButton.setToolTipText(bundle.getString("GenericBasicEventPropertiesPanel.nonRepSpareButton.toolTipText")); // NOI18N
		nonRepSpareButton.setFocusPainted(false);
		nonRepSpareButton.setName("nonRepSpareButton"); // NOI18N
		nonRepSpareButton.setRequestFocusEnabled(false);
		nonRepSpareButton.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				nonRepSpareButtonItemStateChanged(evt);
			}
		});

		java.awt.GridBagConstraints gridBagConstraints27 = new java.awt.GridBagConstraints();
		gridBagConstraints27.gridx = 0;
		gridBagConstraints27.gridy = 5;
		gridBagConstraints27.anchor = java.awt.GridBagConstraints.WEST;
		modelPanel.add(nonRepSpareButton, gridBagConstraints27);

		modelButtonGroup.add(linkButton);
		linkButton.setText("Link");
		linkButton.setToolTipText(bundle.getString("GenericBasicEventPropertiesPanel.linkButton.toolTipText")); // NOI18N
		linkButton.setFocusPainted(false);
		linkButton.setName("linkButton"); // NOI18N
		linkButton.setRequestFocusEnabled(false);
		linkButton.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				linkButtonItemStateChanged(evt);
			}
		});

		java.awt.GridBagConstraints gridBagConstraints28 = new java.awt.GridBagConstraints();
		gridBagConstraints28.gridx = 0;
		gridBagConstraints28.gridy = 6;
		gridBagConstraints28.anchor = java.awt.GridBagConstraints.WEST;
		modelPanel.add(linkButton, gridBagConstraints28);

		add(modelPanel);

		probValuesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Values"));
		probValuesPanel.setName("probValuesPanel"); // NOI18N
		probValuesPanel.setRequestFocusEnabled(false);
		// A centered FlowLayout with zero gaps keeps the single sub-panel at its preferred size.
		probValuesPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 0));

		add(probValuesPanel);

		spacerPanel.setName("jPanel1"); // NOI18N

		// Gaps with minimum 0, preferred 245 by 82 and maximum Short.MAX_VALUE let the spacer
		// shrink to nothing or grow to fill the remaining space.
		javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(spacerPanel);
		spacerPanel.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGap(0, 245, Short.MAX_VALUE)
		);
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGap(0, 82, Short.MAX_VALUE)
		);

		// Added last so it sits beneath the values section.
		add(spacerPanel);
	}//GEN-END:initComponents

	/**
	 * Each model-button handler sends its button's constant and the new selected state. A change
	 * of model therefore reaches the editor twice: once with false for the old button and once
	 * with true for the new one.
	 */
	private void linkButtonItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_linkButtonItemStateChanged
		editor.gbeModelChanged(IGenericBasicEventEditor.GbeModelButtons.LINK, linkButton.isSelected());
	}//GEN-LAST:event_linkButtonItemStateChanged

	private void nonRepSpareButtonItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_nonRepSpareButtonItemStateChanged
		editor.gbeModelChanged(IGenericBasicEventEditor.GbeModelButtons.NONREP_SPARE, nonRepSpareButton.isSelected());
	}//GEN-LAST:event_nonRepSpareButtonItemStateChanged

	private void immediateButtonItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_immediateButtonItemStateChanged
		// The constants here (LINK, NONREP_SPARE, IMM, CYCLIC, SBREP, NONREP, REP) belong to
		// IGenericBasicEventEditor.GbeModelButtons, not to the GBEmodels values the event reports.
		editor.gbeModelChanged(IGenericBasicEventEditor.GbeModelButtons.IMM, immediateButton.isSelected());
	}//GEN-LAST:event_immediateButtonItemStateChanged

	private void cyclicButtonItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_cyclicButtonItemStateChanged
		editor.gbeModelChanged(IGenericBasicEventEditor.GbeModelButtons.CYCLIC, cyclicButton.isSelected());
	}//GEN-LAST:event_cyclicButtonItemStateChanged

	private void standbyRepButtonItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_standbyRepButtonItemStateChanged
		editor.gbeModelChanged(IGenericBasicEventEditor.GbeModelButtons.SBREP, standbyRepButton.isSelected());
	}//GEN-LAST:event_standbyRepButtonItemStateChanged

	private void operationalNonRepButtonItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_operationalNonRepButtonItemStateChanged
		editor.gbeModelChanged(IGenericBasicEventEditor.GbeModelButtons.NONREP, operationalNonRepButton.isSelected());
	}//GEN-LAST:event_operationalNonRepButtonItemStateChanged

	private void nameTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_nameTextFieldActionPerformed
		// Skipped while updating, so filling the field from the event is not echoed back as a
		// rename.
		if(!updating){
			editor.gbeNameChanged(this.nameTextField.getText());   

		}
	}//GEN-LAST:event_nameTextFieldActionPerformed

	private void operationalRepButtonItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_operationalRepButtonItemStateChanged
		editor.gbeModelChanged(IGenericBasicEventEditor.GbeModelButtons.REP, operationalRepButton.isSelected());
	}//GEN-LAST:event_operationalRepButtonItemStateChanged

	private void noOccurrenceRateCheckboxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_noOccurrenceRateCheckboxItemStateChanged
		// Same guard as the name field: a programmatic setSelected during a refresh is not
		// forwarded.
		if(!updating){
			editor.gbeCheckboxStateChanged(
					IGenericBasicEventEditor.GbeCheckboxes.NO_OCCURRENCE_RATE, noOccurrenceRateCheckbox.isSelected()); 
		}  
	}//GEN-LAST:event_noOccurrenceRateCheckboxItemStateChanged

	private void notDevelopedCheckboxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_notDevelopedCheckboxItemStateChanged
		// Forwards the not-developed state with the NOTDEVELOPED constant. The enabling rules in
		// updateDisplayedProperties are not applied here; they take effect only on the next
		// refresh.
		editor.gbeCheckboxStateChanged(
				IGenericBasicEventEditor.GbeCheckboxes.NOTDEVELOPED, 
				notDevelopedCheckbox.isSelected());
	}//GEN-LAST:event_notDevelopedCheckboxItemStateChanged

	private void conditionEventCheckboxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_conditionEventCheckboxItemStateChanged
		// Condition toggles take the same route with the CONDITION constant.
		editor.gbeCheckboxStateChanged(
				IGenericBasicEventEditor.GbeCheckboxes.CONDITION, 
				 conditionEventCheckbox.isSelected());
	}//GEN-LAST:event_conditionEventCheckboxItemStateChanged

	private void houseEventCheckboxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_houseEventCheckboxItemStateChanged
      // House toggles are sent with the HOUSE constant; the enabled states of the model buttons
      // are recomputed only when updateDisplayedProperties runs again.
      editor.gbeCheckboxStateChanged(
    			IGenericBasicEventEditor.GbeCheckboxes.HOUSE, 
    			 houseEventCheckbox.isSelected());
	}//GEN-LAST:event_houseEventCheckboxItemStateChanged
}
