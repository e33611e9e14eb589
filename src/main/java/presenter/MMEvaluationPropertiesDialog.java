/*
 * Presents a non-modal dialog where the user picks how a Markov model is evaluated, and sends each
 * choice straight to the MarkovPresenter instead of collecting them for a later apply step. The
 * constructor builds the Swing tree in initComponents, then copies the presenter's current values
 * into the radio buttons and the time field. Listeners attached during construction push every
 * later change back through presenter setters. The initializing flag is raised during this copy-in
 * phase, and only the two frequency-mode listeners check it. The time-interval widgets are enabled
 * from the presenter's transient flag, so they must be refreshed after each evaluation-mode
 * change.
 */
package presenter;

import java.awt.Dimension;
import java.awt.Frame;
import java.net.URL;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;

import view.MainWindow;
import view.MyTextField;

/**
 * Evaluation properties dialog.
 */
public final class MMEvaluationPropertiesDialog extends JDialog {
    /**
     * Both the source of the initial selections and the target of every change; all listeners call
     * it directly, and updateTimeFieldsEnabled reads its transient flag.
     */
    MarkovPresenter presenter;

    // Start-up
    boolean initializing = false;

    /**
     * Groups the three preprocessing mode buttons so that selecting one deselects the others;
     * calcValueGroup, evalModeGroup and devideGroup apply the same one-of-many rule to their
     * buttons.
     */
    private ButtonGroup preProcessingGroup;

    private JPanel algorithmPanel;

    private JPanel buttonPanel;

    JRadioButton calcFRadioButton;

    JRadioButton calcHRadioButton;

    JRadioButton calcQRadioButton;

    private ButtonGroup calcValueGroup;

    private JPanel calcValuePanel;

    /**
     * A toggle rather than a plain button, so its listener has to reset the pressed state after
     * closing.
     */
    JToggleButton closeButton;

    JRadioButton devideByAButton;

    JRadioButton devideByPOkButton;

    private ButtonGroup evalModeGroup;

    private JPanel evalModePanel;

    private Box.Filler bottomFiller;

    private Box.Filler generalTabFiller;

    private Box.Filler algorithmTabFiller;

    private JPanel generalParametersPanel;

    private JPanel timeIntervalPanel;

    JRadioButton markovCreateCommonCauseButton;

    JRadioButton markovCreateCompleteButton;

    JRadioButton markovEvalImmButton;

    private JPanel markovModelPropertiesPanel;

    private JTabbedPane tabbedPane;

    private ButtonGroup devideGroup;

    private JPanel preProcessingPanel;

    JRadioButton steadyStateButton;

    private JLabel timeIntervalLabel;

    /**
     * Holds the interval as text; the presenter only sees a new value when this field fires its
     * action event.
     */
    MyTextField timeIntervalField;

    private JLabel timeLabel;

    JRadioButton transientButton;

    /**
     * Creates new form MMEvaluationPropertiesDialog
     *
     * @param parent
     *            the parent frame.
     * @param presenter
     *            the presenter.
     */
    public MMEvaluationPropertiesDialog(final Frame parent, final MarkovPresenter presenter) {
        // Non-modal, so the parent frame stays usable while the dialog is open.
        super(parent, false); // use non modal dialog
        // Raised before any button is built or preselected, so the frequency-mode listeners ignore
        // the selection changes made while presenter state is copied in; it is lowered at the end
        // of the constructor.
        initializing = true;

        this.presenter = presenter;
        // The icon is looked up relative to MainWindow's class; if the resource is absent,
        // getResource yields null and the window keeps its default icon.
        final URL url = MainWindow.class.getResource("resources/markov_icon.png");
        if (url != null) {
            super.setIconImage(new ImageIcon(url).getImage());
        }

        // The title comes from the presenter: for example, a member name of Pump gives the title
        // Pump properties.
        super.setTitle(this.presenter.getMemberName() + " properties"); //$NON-NLS-1$
        super.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Must run before any of the setSelected calls below, since it creates every widget; it
        // also packs the dialog, which gives it the size that setLocationRelativeTo needs to
        // centre it over the parent.
        initComponents();

        super.setLocationRelativeTo(parent);

        // set calculation value
        switch (this.presenter.getCalcValue()) {
            // initComponents preselects the H button, so a value outside these three cases leaves
            // that default. Selecting Q or F here fires that button's item listener, which writes
            // the same value back to the presenter; the deselected H button's listener does
            // nothing because it checks isSelected.
            case F:
                this.calcFRadioButton.setSelected(true);
                break;
            case HQ:
                this.calcHRadioButton.setSelected(true);
                break;
            case Q:
                this.calcQRadioButton.setSelected(true);
                break;
        }

        // set evaluation mode
        final boolean mode = this.presenter.isTransient();
        // With mode false, both calls leave the form default (steady state) in place and no
        // listener runs. With mode true, the transient button's item listener fires, calls
        // setTransientEvaluation again and refreshes the time widgets.
        this.steadyStateButton.setSelected(!mode);
        this.transientButton.setSelected(mode);

        // set time
        timeIntervalField.setText(this.presenter.getIntervalTimeString());

        // set markov model evaluation modes
        switch (this.presenter.getMarkovModelEvaluationMode()) {
            // The preprocessing buttons use action listeners, which Swing fires on user clicks but
            // not on setSelected, so these calls only change the display and send nothing back to
            // the presenter.
            case IMMEDIATE:
                this.markovEvalImmButton.setSelected(true);
                break;
            case COMMONCAUSES:
                this.markovCreateCommonCauseButton.setSelected(true);
                break;
            case COMPLETE:
                this.markovCreateCompleteButton.setSelected(true);
                break;
        }

        // set frequency
        if (this.presenter.isMarkovFreqDevideByA()) {
            // initializing is still true here, so the item listener on whichever frequency button
            // becomes selected skips its presenter call.
            this.devideByAButton.setSelected(true);
        } else {
            this.devideByPOkButton.setSelected(true);
        }

        // update time fields enabled
        this.updateTimeFieldsEnabled();
        // From here on, frequency-mode changes made by the user reach the presenter.
        this.initializing = false;
    }

    /**
     * Updates the enabled state of the time interval fields according to the evaluation mode.
     */
    final void updateTimeFieldsEnabled() {
        // Reads the presenter instead of the radio buttons, so callers must update the presenter's
        // evaluation mode first; all three widgets share one state and are enabled only in
        // transient mode.
        this.timeIntervalLabel.setEnabled(this.presenter.isTransient());
        this.timeIntervalField.setEnabled(this.presenter.isTransient());
        this.timeLabel.setEnabled(this.presenter.isTransient());
    }

    /**
     * Initializes the form components.
     */
    private void initComponents() {
        // Builds every widget, wires the listeners and lays out two tabs, a button row and a
        // filler. It reads no presenter state, so the selections made here are only defaults that
        // the constructor then overwrites.
        preProcessingGroup = new javax.swing.ButtonGroup();
        calcValueGroup = new javax.swing.ButtonGroup();
        evalModeGroup = new javax.swing.ButtonGroup();
        devideGroup = new javax.swing.ButtonGroup();
        tabbedPane = new javax.swing.JTabbedPane();
        generalParametersPanel = new javax.swing.JPanel();
        calcValuePanel = new javax.swing.JPanel();
        calcQRadioButton = new javax.swing.JRadioButton();
        calcHRadioButton = new javax.swing.JRadioButton();
        calcFRadioButton = new javax.swing.JRadioButton();
        evalModePanel = new javax.swing.JPanel();
        steadyStateButton = new javax.swing.JRadioButton();
        transientButton = new javax.swing.JRadioButton();
        timeIntervalPanel = new javax.swing.JPanel();
        timeIntervalLabel = new javax.swing.JLabel();
        timeIntervalField = new MyTextField();
        timeLabel = new javax.swing.JLabel();
        // Zero minimum and preferred sizes with a maximum height of 32767 give the vertical
        // BoxLayout a component that can take up spare height at the bottom of the tab.
        generalTabFiller = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(0, 32767));
        algorithmPanel = new javax.swing.JPanel();
        preProcessingPanel = new javax.swing.JPanel();
        markovEvalImmButton = new javax.swing.JRadioButton();
        markovCreateCommonCauseButton = new javax.swing.JRadioButton();
        markovCreateCompleteButton = new javax.swing.JRadioButton();
        markovModelPropertiesPanel = new javax.swing.JPanel();
        devideByAButton = new javax.swing.JRadioButton();
        devideByPOkButton = new javax.swing.JRadioButton();
        algorithmTabFiller = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(0, 32767));
        buttonPanel = new javax.swing.JPanel();
        closeButton = new javax.swing.JToggleButton();
        bottomFiller = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(0, 32767));
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The content pane stacks the tabbed pane, the close-button row and a filler from top to
        // bottom.
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.PAGE_AXIS));

        // Equal minimum and preferred sizes fix the size that pack computes for the tabs at 315 by
        // 228 pixels.
        tabbedPane.setMinimumSize(new java.awt.Dimension(315, 228));
        tabbedPane.setName("mmPropsTabbedPane"); // NOI18N
        tabbedPane.setPreferredSize(new java.awt.Dimension(315, 228));

        generalParametersPanel.setName("generalEvaluationParameters"); // NOI18N
        generalParametersPanel.setLayout(new javax.swing.BoxLayout(generalParametersPanel, javax.swing.BoxLayout.PAGE_AXIS));

        // Every visible text is read from this bundle; a missing key makes getString throw
        // MissingResourceException, and the dialog is not built.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("presenter/Bundle"); // NOI18N
        calcValuePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("MMEvaluationPropertiesDialog.calcValuePanel.border.title"))); // NOI18N
        calcValuePanel.setName("calcValuePanel"); // NOI18N
        // Three rows, one per calculation value button.
        calcValuePanel.setLayout(new java.awt.GridLayout(3, 1));

        calcValueGroup.add(calcQRadioButton);
        calcQRadioButton.setText(bundle.getString("MMEvaluationPropertiesDialog.calcQRadioButton.text")); // NOI18N
        calcQRadioButton.setName("calcQRadioButton"); // NOI18N
        calcQRadioButton.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(final java.awt.event.ItemEvent e) {
            	// Item listeners fire for both the deselected and the newly selected button of a
            	// group; checking isSelected makes only the newly selected one update the
            	// presenter.
            	if (MMEvaluationPropertiesDialog.this.calcQRadioButton.isSelected()) {
            		MMEvaluationPropertiesDialog.this.presenter.setCalcValue(model.CSystemModel.CalcValues.Q);
            	}
            }
        });
        calcValuePanel.add(calcQRadioButton);

        calcValueGroup.add(calcHRadioButton);
        // Default only; the constructor replaces it with the presenter's value.
        calcHRadioButton.setSelected(true);
        calcHRadioButton.setText(bundle.getString("MMEvaluationPropertiesDialog.calcHRadioButton.text")); // NOI18N
        calcHRadioButton.setName("calcHRadioButton"); // NOI18N
        calcHRadioButton.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(final java.awt.event.ItemEvent e) {
            	if (MMEvaluationPropertiesDialog.this.calcHRadioButton.isSelected()) {
            		MMEvaluationPropertiesDialog.this.presenter.setCalcValue(model.CSystemModel.CalcValues.HQ);
            	}
            }
        });
        calcValuePanel.add(calcHRadioButton);

        calcValueGroup.add(calcFRadioButton);
        calcFRadioButton.setText(bundle.getString("MMEvaluationPropertiesDialog.calcFRadioButton.text")); // NOI18N
        calcFRadioButton.setName("calcFRadioButton"); // NOI18N
        calcFRadioButton.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(final java.awt.event.ItemEvent e) {
            	if (MMEvaluationPropertiesDialog.this.calcFRadioButton.isSelected()) {
            		MMEvaluationPropertiesDialog.this.presenter.setCalcValue(model.CSystemModel.CalcValues.F);
            	}
            }
        });
        calcValuePanel.add(calcFRadioButton);

        generalParametersPanel.add(calcValuePanel);

        evalModePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("MMEvaluationPropertiesDialog.evalModePanel.border.title"))); // NOI18N
        evalModePanel.setName("evalModePanel"); // NOI18N
        // Three rows: the steady-state button, the transient button, and the time-interval row
        // beneath them.
        evalModePanel.setLayout(new java.awt.GridLayout(3, 1));

        evalModeGroup.add(steadyStateButton);
        steadyStateButton.setSelected(true);
        steadyStateButton.setText(bundle.getString("MMEvaluationPropertiesDialog.steadyStateButton.text")); // NOI18N
        steadyStateButton.setName("steadyStateButton"); // NOI18N
        steadyStateButton.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(final java.awt.event.ItemEvent e) {
            	if (MMEvaluationPropertiesDialog.this.steadyStateButton.isSelected()) {
            		MMEvaluationPropertiesDialog.this.presenter.setSteadyStateEvaluation();
            		// Called after setSteadyStateEvaluation because updateTimeFieldsEnabled reads
            		// the mode from the presenter; reversing the order would leave the time
            		// widgets reflecting the previous mode.
            		MMEvaluationPropertiesDialog.this.updateTimeFieldsEnabled();
            	}
            }
        });
        evalModePanel.add(steadyStateButton);

        evalModeGroup.add(transientButton);
        transientButton.setText(bundle.getString("MMEvaluationPropertiesDialog.transientButton.text")); // NOI18N
        transientButton.setName("transientButton"); // NOI18N
        transientButton.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(final java.awt.event.ItemEvent e) {
            	if (MMEvaluationPropertiesDialog.this.transientButton.isSelected()) {
            		MMEvaluationPropertiesDialog.this.presenter.setTransientEvaluation();
            		// Same ordering as the steady-state listener: the presenter must be in
            		// transient mode before the widgets are refreshed, or they would stay
            		// disabled.
            		MMEvaluationPropertiesDialog.this.updateTimeFieldsEnabled();
            	}
            }
        });
        evalModePanel.add(transientButton);

        timeIntervalPanel.setName("jPanel2"); // NOI18N
        timeIntervalPanel.setLayout(new java.awt.GridBagLayout());

        timeIntervalLabel.setText(bundle.getString("MMEvaluationPropertiesDialog.timeIntervalLabel.text")); // NOI18N
        timeIntervalLabel.setFocusable(false);
        timeIntervalLabel.setName("timeIntervalLabel"); // NOI18N
        // GridBag row layout: the label in column 0, the field in column 1 and the unit label in
        // column 2.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The 20-pixel left inset indents the interval row relative to the radio buttons above it.
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 5);
        timeIntervalPanel.add(timeIntervalLabel, gridBagConstraints);

        timeIntervalField.setColumns(8);
        timeIntervalField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // Placeholder text from the bundle, overwritten by the presenter's interval string right
        // after initComponents returns.
        timeIntervalField.setText(bundle.getString("MMEvaluationPropertiesDialog.timeIntervalValue.text")); // NOI18N
        timeIntervalField.setAlignmentX(0.0F);
        timeIntervalField.setMinimumSize(new java.awt.Dimension(100, 20));
        timeIntervalField.setName("timeIntervalValue"); // NOI18N
        timeIntervalField.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                // The text goes through Conversions.s2d, with 10.0 as its second argument, before
                // reaching setIntervalTime. Only this action event commits the text, so an edit
                // not followed by that event is not stored.
                MMEvaluationPropertiesDialog.this.presenter.setIntervalTime(model.Conversions.s2d(MMEvaluationPropertiesDialog.this.timeIntervalField.getText(), 10.0));
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        timeIntervalPanel.add(timeIntervalField, gridBagConstraints);

        timeLabel.setText(bundle.getString("MMEvaluationPropertiesDialog.timeLabel.text")); // NOI18N
        timeLabel.setFocusable(false);
        timeLabel.setName("timeLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        // weightx 1.0 gives all extra width to the unit label, anchored west so it stays next to
        // the field while columns 0 and 1 keep their preferred widths.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        timeIntervalPanel.add(timeLabel, gridBagConstraints);

        evalModePanel.add(timeIntervalPanel);

        generalParametersPanel.add(evalModePanel);

        generalTabFiller.setName("filler2"); // NOI18N
        generalParametersPanel.add(generalTabFiller);

        // The first tab holds the calculation value and evaluation mode panels; the second, added
        // below, holds the preprocessing and frequency options.
        tabbedPane.addTab(bundle.getString("MMEvaluationPropertiesDialog.generalEvaluationParameters.TabConstraints.tabTitle"), generalParametersPanel); // NOI18N

        algorithmPanel.setName("algorithmParameters"); // NOI18N
        algorithmPanel.setLayout(new javax.swing.BoxLayout(algorithmPanel, javax.swing.BoxLayout.PAGE_AXIS));

        preProcessingPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("MMEvaluationPropertiesDialog.preProcessingMode.border.title"))); // NOI18N
        preProcessingPanel.setName("preProcessingMode"); // NOI18N
        // Three rows, one per preprocessing mode.
        preProcessingPanel.setLayout(new java.awt.GridLayout(3, 1));

        preProcessingGroup.add(markovEvalImmButton);
        markovEvalImmButton.setSelected(true);
        markovEvalImmButton.setText(bundle.getString("MMEvaluationPropertiesDialog.markovEvalImmButton.text")); // NOI18N
        markovEvalImmButton.setName("markovEvalImmButton"); // NOI18N
        // An action listener instead of an item listener, so it reacts to user clicks only and not
        // to the constructor's setSelected calls.
        markovEvalImmButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
            	if (MMEvaluationPropertiesDialog.this.markovEvalImmButton.isSelected()) {
            		MMEvaluationPropertiesDialog.this.presenter.setMarkovModelEvaluationMode(model.markov.CMarkovModel.MarkovModelEvaluationModes.IMMEDIATE);
            	}
            }
        });
        preProcessingPanel.add(markovEvalImmButton);

        preProcessingGroup.add(markovCreateCommonCauseButton);
        markovCreateCommonCauseButton.setText(bundle.getString("MMEvaluationPropertiesDialog.markovCreateCommonCauseButton.text")); // NOI18N
        markovCreateCommonCauseButton.setName("markovCreateCommonCauseButton"); // NOI18N
        markovCreateCommonCauseButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
            	if (MMEvaluationPropertiesDialog.this.markovCreateCommonCauseButton.isSelected()) {
            		MMEvaluationPropertiesDialog.this.presenter.setMarkovModelEvaluationMode(model.markov.CMarkovModel.MarkovModelEvaluationModes.COMMONCAUSES);
            	}
            }
        });
        preProcessingPanel.add(markovCreateCommonCauseButton);

        preProcessingGroup.add(markovCreateCompleteButton);
        markovCreateCompleteButton.setText(bundle.getString("MMEvaluationPropertiesDialog.markovCreateCompleteButton.text")); // NOI18N
        markovCreateCompleteButton.setName("markovCreateCompleteButton"); // NOI18N
        markovCreateCompleteButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
            	if (MMEvaluationPropertiesDialog.this.markovCreateCompleteButton.isSelected()) {
            		MMEvaluationPropertiesDialog.this.presenter.setMarkovModelEvaluationMode(model.markov.CMarkovModel.MarkovModelEvaluationModes.COMPLETE);
            	}
            }
        });
        preProcessingPanel.add(markovCreateCompleteButton);

        algorithmPanel.add(preProcessingPanel);

        markovModelPropertiesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("MMEvaluationPropertiesDialog.markovModelPropertiesPanel.border.title"))); // NOI18N
        markovModelPropertiesPanel.setName("markovModelPropertiesPanel"); // NOI18N
        // Two rows, one per frequency mode.
        markovModelPropertiesPanel.setLayout(new java.awt.GridLayout(2, 1));

        devideGroup.add(devideByAButton);
        devideByAButton.setSelected(true);
        devideByAButton.setText(bundle.getString("MMEvaluationPropertiesDialog.devideByAButton.text")); // NOI18N
        devideByAButton.setName("devideByAButton"); // NOI18N
        devideByAButton.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(final java.awt.event.ItemEvent e) {
                // The initializing guard stops the constructor's setSelected calls from writing
                // the frequency mode back; the isSelected check keeps the deselection event from
                // doing anything.
                if ((!MMEvaluationPropertiesDialog.this.initializing) && MMEvaluationPropertiesDialog.this.devideByAButton.isSelected()) {
            		MMEvaluationPropertiesDialog.this.presenter.setMarkovFrequencyMode(model.markov.CMarkovModel.MarkovFrequencyModes.DEVIDE_BY_A);
            	}
            }
        });
        markovModelPropertiesPanel.add(devideByAButton);

        devideGroup.add(devideByPOkButton);
        devideByPOkButton.setText(bundle.getString("MMEvaluationPropertiesDialog.devideByPOkButton.text")); // NOI18N
        devideByPOkButton.setName("devideByPOkButton"); // NOI18N
        devideByPOkButton.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(final java.awt.event.ItemEvent e) {
            	// Same guard as the divide-by-A listener; while initializing is true, a selection
            	// here changes only the display.
            	if ((!MMEvaluationPropertiesDialog.this.initializing) && MMEvaluationPropertiesDialog.this.devideByPOkButton.isSelected()) {
            		MMEvaluationPropertiesDialog.this.presenter.setMarkovFrequencyMode(model.markov.CMarkovModel.MarkovFrequencyModes.DEVIDE_BY_1MP_OK);
            	}
            }
        });
        markovModelPropertiesPanel.add(devideByPOkButton);

        algorithmPanel.add(markovModelPropertiesPanel);

        algorithmTabFiller.setName("filler3"); // NOI18N
        algorithmPanel.add(algorithmTabFiller);

        tabbedPane.addTab(bundle.getString("MMEvaluationPropertiesDialog.algorithmParameters.TabConstraints.tabTitle"), algorithmPanel); // NOI18N

        getContentPane().add(tabbedPane);

        buttonPanel.setName("buttonPanel"); // NOI18N
        // One row with as many columns as there are buttons, spaced 5 pixels apart.
        buttonPanel.setLayout(new java.awt.GridLayout(1, 0, 5, 5));

        closeButton.setText(bundle.getString("MMEvaluationPropertiesDialog.closeButton.text")); // NOI18N
        closeButton.setName("projectPropertiesOkButton"); // NOI18N
        // Closing only disposes the window; every setting has already been pushed to the presenter
        // by the listeners, so there is nothing to save here.
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
            	MMEvaluationPropertiesDialog.this.dispose();
            	// A toggle button stays pressed after a click, so it is released here; a disposed
            	// dialog can be shown again and would otherwise open with the button pressed.
            	MMEvaluationPropertiesDialog.this.closeButton.setSelected(false);
            }
        });
        buttonPanel.add(closeButton);

        getContentPane().add(buttonPanel);

        bottomFiller.setName("filler1"); // NOI18N
        getContentPane().add(bottomFiller);

        // Runs last, after every component is added, so the window is sized to the full content.
        pack();
    }

}
