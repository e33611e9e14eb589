/*
 * A non-modal Swing dialog that lets the user choose what a fault tree evaluation computes and by
 * which method, and writes each choice straight into a FaultTreePresenter. initComponents builds
 * every widget, button group and listener once. update() then copies the presenter's current
 * settings into those widgets and shows or hides whole panels for qualitative, Monte Carlo or
 * analytic evaluation and for the chosen calculated value. Listeners call presenter setters and
 * call update() again where a choice changes which controls apply. The shared updating flag
 * silences the listeners while update() itself is selecting buttons, so those selections are not
 * written back into the presenter.
 */
package presenter;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.WindowConstants;

import model.CSystemModel;
import model.Conversions;
import model.faulttree.CFaultTree;

import view.MainWindow;
import view.MyTextField;

// Dialog box for selecting the analysis to perform for a fault tree
public final class FTEvaluationPropertiesDialog extends JDialog {
    /**
     * Source and sink of every setting in the dialog: update() reads from it and each listener
     * writes to it. Its model field is cast to CFaultTree in update(), so the presenter must hold
     * a fault tree model.
     */
    FaultTreePresenter faultTreePresenter;
    /**
     * Re-entrancy guard shared by update() and every listener. update() sets it to true before
     * calling setSelected and setText, and clears it as its last step. Without it, each selection
     * made inside update() would fire an ItemEvent whose listener would write a half-refreshed
     * value back into the presenter and call update() again.
     */
    boolean updating = false;
    private JPanel buttonPanel;
    /**
     * The F, HQ and Q radios and qualitativeButton all share calcValueGroup, so selecting any one
     * of the four deselects the other three.
     */
    JRadioButton calcFRadio;
    JRadioButton calcHRadio;
    JRadioButton calcQRadio;
    private ButtonGroup calcValueGroup;
    private JPanel calcValuePanel;
    /**
     * A toggle button used as a plain push button; its action listener resets its selected state
     * before disposing the dialog.
     */
    JToggleButton closeButton;
    private JLabel confFactorLabel;
    /**
     * Holds the Monte Carlo confidence factor, shown without exponent by
     * Presenter.NoExpFormat_to5_1.
     */
    MyTextField confFactorTextField;
    private JLabel cudaTimeFactorLabel;
    /**
     * This field and openClTimeFactorTextField both show and edit the one static kernel time
     * factor of FaultTreePresenter, so an edit in either one changes what both display.
     */
    MyTextField cudaTimeFactorTextField;
    private ButtonGroup evalModeGroup;
    private JPanel evalModePanel;
    private JPanel faultTreeGateCalcModePanel;
    private JPanel faultTreeOccFreqAlgorithmPanel;
    private JPanel faultTreeUnavailAlgorithmPanel;
    private JPanel faultTreeUnavailabilityCorrectionPanel;
    private JPanel faultTreeUnreliabilityAlgorithmPanel;
    /**
     * Mirror the presenter's isFtCalcAllGates2 flag: top event only when it is false, all gates
     * when it is true.
     */
    JRadioButton ftCalcAllGatesButton;
    JRadioButton ftCalcTopEventOnlyButton;
    private ButtonGroup gateCalcGroup;
    private ButtonGroup occRateGroup;
    /**
     * The six occurrence rate radios map one to one onto CFaultTree.FTOccRateAlgorithms and share
     * occRateGroup.
     */
    JRadioButton ftOccRateBDDButton;
    JRadioButton ftOccRateBDDWButton;
    JRadioButton ftOccRatePIButton;
    JRadioButton ftOccRatePIDisjunctButton;
    JRadioButton ftOccRatePIDisjunctWButton;
    JRadioButton ftOccRatePIWButton;
    private ButtonGroup unavailAlgorithmGroup;
    /**
     * Unavailability algorithm choice, UNAVAIL_BDD or UNAVAIL_PI, within unavailAlgorithmGroup.
     */
    JRadioButton ftUnavailBDDButton;
    JRadioButton ftUnavailPIButton;
    private ButtonGroup unavailabilityModeGroup;
    /**
     * Unavailability correction modes OPTIMISTIC, CORRECTED and SAFE, within
     * unavailabilityModeGroup; their panel is shown only for steady state analytic runs.
     */
    JRadioButton ftUnavailOptimisticButton;
    JRadioButton ftUnavailCorrectedButton;
    JRadioButton ftUnavailSafeButton;
    private ButtonGroup unreliabilityAlgorithmGroup;
    /**
     * BDD and PI sub-options of direct unreliability; they belong to unreliabilityAlgorithmGroup,
     * not to the direct/via-H group, so choosing via H keeps their selection.
     */
    JRadioButton ftUnreliabilityBDDButton;
    JRadioButton ftUnreliabilityPIButton;
    private ButtonGroup unreliabilityModeGroup;
    /**
     * Direct versus via-H unreliability, within unreliabilityModeGroup; changing this choice calls
     * update() because it changes which panels are shown.
     */
    JRadioButton ftUnreliabilityDirectButton;
    JRadioButton ftUnreliabilityViaHButton;
    /**
     * Only enabled while Monte Carlo simulation is on.
     */
    JCheckBox mcImmReplOnTopFailureCheckBox;
    /**
     * Switches between Monte Carlo simulation and analytic evaluation; its state decides which
     * group of panels update() shows.
     */
    JCheckBox monteCarloCheckBox;
    private JPanel monteCarloPanel;
    private JLabel openClTimeFactorLabel;
    MyTextField openClTimeFactorTextField;
    /**
     * Lives in calcValueGroup beside the F, HQ and Q radios, not in evalModeGroup, so qualitative
     * evaluation replaces a calculated value rather than a time mode.
     */
    JRadioButton qualitativeButton;
    private JLabel seedLabel;
    /**
     * Shows the Monte Carlo seed as unsigned hexadecimal and parses it back the same way.
     */
    MyTextField seedTextField;
    /**
     * Steady state and transient share evalModeGroup.
     */
    JRadioButton steadyStateButton;
    private JLabel timeIntervalLabel;
    /**
     * Transient interval time; editable only while transient evaluation is selected.
     */
    MyTextField timeIntervalTextField;
    private JLabel timeLabel;
    private JLabel tolValueLabel;
    /**
     * Monte Carlo tolerance value; its label text is also supplied by the presenter.
     */
    MyTextField tolValueTextField;
    JRadioButton transientButton;
    private JPanel transientPanel;
    /**
     * Both accelerator checkboxes are enabled only when the presenter reports the backend as
     * available, yet their selection always mirrors the presenter's use flag.
     */
    JCheckBox useCudaCheckbox;
    JCheckBox useOpenClCheckbox;

    // constructor
    public FTEvaluationPropertiesDialog(Frame parent, FaultTreePresenter faultTreePresenter) {
        // The false argument makes the dialog non-modal, so the parent window stays usable while
        // it is open; update() is public so the dialog can be refreshed from outside.
        super(parent, false);
        this.faultTreePresenter = faultTreePresenter;

        // Must run before anything touches a widget field: every widget field stays null until
        // initComponents creates it, and update() dereferences them all.
        initComponents();

        // set icons and dialog title
        URL resource;
        // The icon is looked up relative to MainWindow's class; if getResource returns null the
        // icon is left as initComponents set it.
        if ((resource = MainWindow.class.getResource("resources/faulttree_icon.png")) != null) {
            super.setIconImage(new ImageIcon(resource).getImage());
        }
        // The title is built from the presenter's member name plus a fixed suffix.
        super.setTitle(this.faultTreePresenter.getMemberName() + " evaluation properties");
        super.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // Centering happens after initComponents has packed the dialog, so its size is known; the
        // pack() inside update() below can still change that size without re-centering.
        super.setLocationRelativeTo(parent);
        // Replaces the designer defaults set in initComponents (HQ, steady state, all gates, SAFE,
        // BDD, PI_W, direct) with the presenter's real settings.
        update();
    }

    // Update elements of the dialog box
    public final void update() {
        // A nested call, for instance from a listener fired by one of this method's own
        // setSelected calls, returns at once instead of rebuilding the dialog recursively.
        if (updating) return;
        updating = true;

        // set the calculation value radiobutton to the correct value
        switch (faultTreePresenter.getCalcValue()) {
            case F -> calcFRadio.setSelected(true);
            case HQ -> calcHRadio.setSelected(true);
            case Q -> calcQRadio.setSelected(true);
        }

        // activate/deactivate Monte Carlo dependent parameters
        boolean monteCarlo = faultTreePresenter.isMonteCarlo();
        monteCarloCheckBox.setSelected(monteCarlo);
        mcImmReplOnTopFailureCheckBox.setSelected(faultTreePresenter.isMCimmediateReplaceOnTopFailure());
        tolValueLabel.setText(faultTreePresenter.getMcTolLabelString());
        tolValueTextField.setText(Presenter.ExpFormat_1_3.format(faultTreePresenter.getMcTolValue()));
        confFactorTextField.setText(Presenter.NoExpFormat_to5_1.format(faultTreePresenter.getMcConfidenceFactor()));
        // Long.toHexString prints the bits as unsigned, so a seed of -1 appears as
        // ffffffffffffffff, which the seed field's listener reads back through parseUnsignedLong
        // as -1 again.
        seedTextField.setText(Long.toHexString(faultTreePresenter.getMcSeed()));
        // Disabling the checkbox does not clear it; if OpenCL is unavailable but isUseOpenCl
        // returns true, a greyed, ticked box is shown.
        useOpenClCheckbox.setEnabled(faultTreePresenter.isOpenClAvailable());
        useOpenClCheckbox.setSelected(faultTreePresenter.isUseOpenCl());
        // The time factor is a static getter, so this text and the CUDA factor text below always
        // display the same number.
        openClTimeFactorTextField.setText(Presenter.NoExpFormat_1_3.format(FaultTreePresenter.getMcKernelTimeFactor()));

        useCudaCheckbox.setEnabled(faultTreePresenter.isCudaAvailable());
        useCudaCheckbox.setSelected(faultTreePresenter.isUseCuda());
        cudaTimeFactorTextField.setText(Presenter.NoExpFormat_1_3.format(FaultTreePresenter.getMcKernelTimeFactor()));

        // activate/deactivate qualitative/steady state/transient analysis modes
        if (faultTreePresenter.isFTQualitative()) qualitativeButton.setSelected(true);
        else {
            // Within a ButtonGroup, Swing ignores setSelected(false) on the selected button, so
            // only the call that passes true has an effect; if neither isSteadyState nor
            // isTransient is true, the earlier choice stays visible.
            steadyStateButton.setSelected(faultTreePresenter.isSteadyState());
            transientButton.setSelected(faultTreePresenter.isTransient());
        }
        timeIntervalTextField.setText(faultTreePresenter.getIntervalTimeString());

        // set the gate calculation mode
        ftCalcTopEventOnlyButton.setSelected(!faultTreePresenter.isFtCalcAllGates2());
        ftCalcAllGatesButton.setSelected(faultTreePresenter.isFtCalcAllGates2());

        // set the desired approximation methods for unavailability, unreliability and occurrence rate calculations
        ftUnavailOptimisticButton.setSelected(((CFaultTree) faultTreePresenter.model).getFTUnavailabilityMode()==CFaultTree.FTUnavailabilityModes.OPTIMISTIC);
        ftUnavailCorrectedButton.setSelected(((CFaultTree) faultTreePresenter.model).getFTUnavailabilityMode()==CFaultTree.FTUnavailabilityModes.CORRECTED);
        ftUnavailSafeButton.setSelected(((CFaultTree) faultTreePresenter.model).getFTUnavailabilityMode()==CFaultTree.FTUnavailabilityModes.SAFE);
        ftUnavailBDDButton.setSelected(((CFaultTree) faultTreePresenter.model).getFTUnavailabilityAlgorithm()==CFaultTree.FTUnavailabilityAlgorithms.UNAVAIL_BDD);
        ftUnavailPIButton.setSelected(((CFaultTree) faultTreePresenter.model).getFTUnavailabilityAlgorithm()==CFaultTree.FTUnavailabilityAlgorithms.UNAVAIL_PI);
        // Direct is taken from the presenter's isFTUnreliabilityDirect, while via H compares the
        // model's mode with VIA_H; both read the same setting through different getters.
        ftUnreliabilityDirectButton.setSelected(faultTreePresenter.isFTUnreliabilityDirect());
        ftUnreliabilityViaHButton.setSelected(((CFaultTree) faultTreePresenter.model).getFTUnreliabilityMode() == CFaultTree.FTUnreliabilityModes.VIA_H);
        // The algorithm buttons are refreshed even while via H is chosen, so returning to direct
        // shows the model's stored BDD or PI choice.
        ftUnreliabilityBDDButton.setSelected(((CFaultTree) faultTreePresenter.model).getFTUnreliabilityAlgorithm()== CFaultTree.FTUnreliabilityAlgorithms.UNREL_BDD);
        ftUnreliabilityPIButton.setSelected(((CFaultTree) faultTreePresenter.model).getFTUnreliabilityAlgorithm()==CFaultTree.FTUnreliabilityAlgorithms.UNREL_PI);
        // Six comparisons against one getter: for example, if the model holds OCCRATE_BDD_W, only
        // ftOccRateBDDWButton receives true and the group switches to it.
        ftOccRateBDDButton.setSelected(((CFaultTree) faultTreePresenter.model).getFTOccRateAlgorithm()==CFaultTree.FTOccRateAlgorithms.OCCRATE_BDD);
        ftOccRatePIButton.setSelected(((CFaultTree) faultTreePresenter.model).getFTOccRateAlgorithm()==CFaultTree.FTOccRateAlgorithms.OCCRATE_PI);
        ftOccRatePIDisjunctButton.setSelected(((CFaultTree) faultTreePresenter.model).getFTOccRateAlgorithm()==CFaultTree.FTOccRateAlgorithms.OCCRATE_PI_DISJUNCT);
        ftOccRateBDDWButton.setSelected(((CFaultTree) faultTreePresenter.model).getFTOccRateAlgorithm()==CFaultTree.FTOccRateAlgorithms.OCCRATE_BDD_W);
        ftOccRatePIWButton.setSelected(((CFaultTree) faultTreePresenter.model).getFTOccRateAlgorithm()==CFaultTree.FTOccRateAlgorithms.OCCRATE_PI_W);
        ftOccRatePIDisjunctWButton.setSelected(((CFaultTree) faultTreePresenter.model).getFTOccRateAlgorithm()==CFaultTree.FTOccRateAlgorithms.OCCRATE_PI_DISJUNCT_W);

        // enable/disable Monte Carlo dependent elements ...
        mcImmReplOnTopFailureCheckBox.setEnabled(monteCarlo);
        tolValueLabel.setEnabled(monteCarlo);
        tolValueTextField.setEnabled(monteCarlo);
        confFactorLabel.setEnabled(monteCarlo);
        confFactorTextField.setEnabled(monteCarlo);
        seedLabel.setEnabled(monteCarlo);
        seedTextField.setEnabled(monteCarlo);
        cudaTimeFactorLabel.setEnabled(monteCarlo && faultTreePresenter.isUseCuda());
        cudaTimeFactorTextField.setEnabled(monteCarlo && faultTreePresenter.isUseCuda());
        openClTimeFactorLabel.setEnabled(monteCarlo && faultTreePresenter.isUseOpenCl());
        openClTimeFactorTextField.setEnabled(monteCarlo && faultTreePresenter.isUseOpenCl());

        // ... and elements for time interval specification
        timeIntervalLabel.setEnabled(faultTreePresenter.isTransient());
        timeIntervalTextField.setEnabled(faultTreePresenter.isTransient());
        timeLabel.setEnabled(faultTreePresenter.isTransient());

        // show the appropriate panels for qualitative, Monte Carlo and non-Monte Carlo analyses
        if (faultTreePresenter.isFTQualitative()) {
            monteCarloPanel.setVisible(false); // Monte Carlo parameters panel
            evalModePanel.setVisible(false); // evaluation mode panel
            faultTreeGateCalcModePanel.setVisible(false); // fault tree gate calculation mode panel
            faultTreeUnreliabilityAlgorithmPanel.setVisible(false); // unreliability algorithms panel
            faultTreeUnavailabilityCorrectionPanel.setVisible(false); // unavailability correction panel
            faultTreeUnavailAlgorithmPanel.setVisible(false); // unavailability algorithms panel
            faultTreeOccFreqAlgorithmPanel.setVisible(false); // occurrence frequency algorithms panel
        } else if (monteCarlo) {
            evalModePanel.setVisible(true); // evaluation mode panel
            monteCarloPanel.setVisible(true); // Monte Carlo parameters panel
            faultTreeGateCalcModePanel.setVisible(false); // fault tree gate calculation mode panel
            faultTreeUnreliabilityAlgorithmPanel.setVisible(false); // unreliability algorithms panel
            faultTreeUnavailabilityCorrectionPanel.setVisible(false); // unavailability correction panel
            faultTreeUnavailAlgorithmPanel.setVisible(false); // unavailability algorithms panel
            faultTreeOccFreqAlgorithmPanel.setVisible(false); // occurrence frequency algorithms panel
        } else {
            evalModePanel.setVisible(true);
            monteCarloPanel.setVisible(false);
            faultTreeGateCalcModePanel.setVisible(true); // fault tree gate calculation mode panel
            // switch the panel for unreliability algorithms depending on calculated value
            switch (faultTreePresenter.getCalcValue()) {
                case F -> {
                    faultTreeUnreliabilityAlgorithmPanel.setVisible(true); // unreliability algorithms panel
                    // The BDD and PI buttons are re-enabled here because the via-H branch, which
                    // may have run on an earlier call, disabled them.
                    if (faultTreePresenter.isFTUnreliabilityDirect()) {
                        faultTreeUnavailabilityCorrectionPanel.setVisible(false); // unavailability correction panel
                        faultTreeUnavailAlgorithmPanel.setVisible(false); // unavailability algorithms panel
                        faultTreeOccFreqAlgorithmPanel.setVisible(false); // occurrence frequency algorithms panel
                        // make the BDD and PI buttons in the unreliability algorithms panel sensitive.
                        ftUnreliabilityBDDButton.setEnabled(true);
                        ftUnreliabilityPIButton.setEnabled(true);
                    } else {
                        // unreliability via H uses the unavailability and occurrence frequency settings
                        faultTreeUnavailabilityCorrectionPanel.setVisible(faultTreePresenter.isSteadyState()); // unavailability correction panel
                        faultTreeUnavailAlgorithmPanel.setVisible(true); // unavailability algorithms panel
                        faultTreeOccFreqAlgorithmPanel.setVisible(true); // occurrence frequency algorithms panel
                        // disable the BDD and PI buttons in the unreliability algorithms panel
                        ftUnreliabilityBDDButton.setEnabled(false);
                        ftUnreliabilityPIButton.setEnabled(false);
                    }
                }
                // HQ needs both unavailability and occurrence frequency methods; the unreliability
                // panel is hidden, so BDD and PI keep whatever enabled state they had last.
                case HQ -> {
                    faultTreeUnavailAlgorithmPanel.setVisible(true); // unavailability algorithms panel
                    faultTreeUnavailabilityCorrectionPanel.setVisible(faultTreePresenter.isSteadyState()); // unavailability correction panel
                    faultTreeUnreliabilityAlgorithmPanel.setVisible(false); // unreliability algorithms panel
                    faultTreeOccFreqAlgorithmPanel.setVisible(true); // occurrence frequency algorithms panel
                }
                // Q needs only an unavailability method, so the occurrence frequency panel is
                // hidden.
                case Q -> {
                    faultTreeUnavailAlgorithmPanel.setVisible(true); // unavailability algorithms panel
                    faultTreeUnavailabilityCorrectionPanel.setVisible(faultTreePresenter.isSteadyState()); // unavailability correction panel
                    faultTreeUnreliabilityAlgorithmPanel.setVisible(false); // unreliability algorithms panel
                    faultTreeOccFreqAlgorithmPanel.setVisible(false); // occurrence frequency algorithms panel
                }
            }
        }
        // The dialog is not resizable, so pack() is what grows or shrinks it to fit the panels
        // just shown or hidden.
        pack();
        // Cleared last so every setSelected call above ran with the listeners silenced; an
        // exception thrown earlier in this method would leave it set.
        updating = false;
    }

	// User interface
	private void initComponents() {
        // The button groups are created before their buttons so each button can be added to its
        // group as it is configured below.
        calcValueGroup = new ButtonGroup();
        evalModeGroup = new ButtonGroup();
        unavailabilityModeGroup = new ButtonGroup();
        unavailAlgorithmGroup = new ButtonGroup();
        unreliabilityModeGroup = new ButtonGroup();
        unreliabilityAlgorithmGroup = new ButtonGroup();
        occRateGroup = new ButtonGroup();
        gateCalcGroup = new ButtonGroup();
        // Every widget is created before any is configured; the listeners below read sibling
        // fields only when their events fire, by which time all of them exist.
        calcValuePanel = new JPanel();
        qualitativeButton = new JRadioButton();
        calcQRadio = new JRadioButton();
        calcHRadio = new JRadioButton();
        calcFRadio = new JRadioButton();
        evalModePanel = new JPanel();
        steadyStateButton = new JRadioButton();
        transientButton = new JRadioButton();
        transientPanel = new JPanel();
        timeIntervalLabel = new JLabel();
        timeIntervalTextField = new MyTextField();
        timeLabel = new JLabel();
        monteCarloCheckBox = new JCheckBox();
        monteCarloPanel = new JPanel();
        mcImmReplOnTopFailureCheckBox = new JCheckBox();
        tolValueLabel = new JLabel();
        tolValueTextField = new MyTextField();
        confFactorLabel = new JLabel();
        confFactorTextField = new MyTextField();
        seedLabel = new JLabel();
        seedTextField = new MyTextField();
        useOpenClCheckbox = new JCheckBox();
        openClTimeFactorLabel = new JLabel();
        openClTimeFactorTextField = new MyTextField();
        useCudaCheckbox = new JCheckBox();
        cudaTimeFactorLabel = new JLabel();
        cudaTimeFactorTextField = new MyTextField();
        faultTreeGateCalcModePanel = new JPanel();
        ftCalcTopEventOnlyButton = new JRadioButton();
        ftCalcAllGatesButton = new JRadioButton();
        faultTreeUnavailabilityCorrectionPanel = new JPanel();
        ftUnavailOptimisticButton = new JRadioButton();
        ftUnavailCorrectedButton = new JRadioButton();
        ftUnavailSafeButton = new JRadioButton();
        faultTreeUnavailAlgorithmPanel = new JPanel();
        ftUnavailBDDButton = new JRadioButton();
        ftUnavailPIButton = new JRadioButton();
        faultTreeOccFreqAlgorithmPanel = new JPanel();
        ftOccRatePIButton = new JRadioButton();
        ftOccRatePIDisjunctButton = new JRadioButton();
        ftOccRateBDDButton = new JRadioButton();
        ftOccRatePIWButton = new JRadioButton();
        ftOccRatePIDisjunctWButton = new JRadioButton();
        ftOccRateBDDWButton = new JRadioButton();
        faultTreeUnreliabilityAlgorithmPanel = new JPanel();
        ftUnreliabilityDirectButton = new JRadioButton();
        ftUnreliabilityBDDButton = new JRadioButton();
        ftUnreliabilityPIButton = new JRadioButton();
        ftUnreliabilityViaHButton = new JRadioButton();
        buttonPanel = new JPanel();
        closeButton = new JToggleButton();

        // Closing through the window frame disposes the dialog, just like the close button does.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Cleared here; the constructor sets the real icon afterwards when the resource is found.
        setIconImage(null);
        // With resizing off, the size always comes from pack(), here and at the end of update().
        setResizable(false);
        // PAGE_AXIS stacks the panels top to bottom in the order they are added below: calc value,
        // evaluation mode, Monte Carlo, gate mode, unavailability correction, unavailability
        // algorithm, occurrence frequency, unreliability and finally the button panel.
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));

	    // All visible strings except one border title come from this bundle; a missing bundle or
	    // key throws MissingResourceException while the dialog is being built.
	    ResourceBundle bundle = ResourceBundle.getBundle("presenter/Bundle");
        calcValuePanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("FTEvaluationPropertiesDialog.calcValuePanel.border.title")));
        calcValuePanel.setName("calcValuePanel");
        // Four rows, one for each of the qualitative, Q, H and F radios.
        calcValuePanel.setLayout(new GridLayout(4, 1));

        calcValueGroup.add(qualitativeButton);
        qualitativeButton.setText(bundle.getString("FTEvaluationPropertiesDialog.qualitativeButton.text"));
        qualitativeButton.setName("qualitativeButton");
        // ItemEvents fire for deselection as well as selection, so each radio listener checks
        // isSelected and reacts only to the button being chosen.
        qualitativeButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (!updating && qualitativeButton.isSelected()) {
                    // Only the evaluation mode changes; the calculated value stays in the
                    // presenter, so switching back to a quantitative radio sets it explicitly.
                    faultTreePresenter.setFTEvaluationMode(CFaultTree.FTEvaluationTypes.QUALITATIVE);
                    update();
                }
            }
        });
        calcValuePanel.add(qualitativeButton);

        calcValueGroup.add(calcQRadio);
        calcQRadio.setText(bundle.getString("FTEvaluationPropertiesDialog.calcQRadioButton.text"));
        calcQRadio.setName("calcQRadioButton");
        calcQRadio.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (!updating && calcQRadio.isSelected()) {
                    // The evaluation mode is set back to quantitative before the value, because
                    // qualitative mode may have been active; update() then redraws the panels for
                    // Q.
                    faultTreePresenter.setFTEvaluationMode(CFaultTree.FTEvaluationTypes.QUANTITATIVE);
                    faultTreePresenter.setCalcValue(CSystemModel.CalcValues.Q);
                    update();
                }
            }
        });
        calcValuePanel.add(calcQRadio);

        calcValueGroup.add(calcHRadio);
        // Preselected HQ is only a designer default; the constructor's update() overwrites it.
        calcHRadio.setSelected(true);
        calcHRadio.setText(bundle.getString("FTEvaluationPropertiesDialog.calcHRadioButton.text"));
        calcHRadio.setName("calcHRadioButton");
        calcHRadio.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (!updating && calcHRadio.isSelected()) {
                    faultTreePresenter.setFTEvaluationMode(CFaultTree.FTEvaluationTypes.QUANTITATIVE);
                    faultTreePresenter.setCalcValue(CSystemModel.CalcValues.HQ);
                    update();
                }
            }
        });
        calcValuePanel.add(calcHRadio);

        calcValueGroup.add(calcFRadio);
        calcFRadio.setText(bundle.getString("FTEvaluationPropertiesDialog.calcFRadioButton.text"));
        calcFRadio.setName("calcFRadioButton");
        calcFRadio.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (!updating && calcFRadio.isSelected()) {
                    faultTreePresenter.setFTEvaluationMode(CFaultTree.FTEvaluationTypes.QUANTITATIVE);
                    faultTreePresenter.setCalcValue(CSystemModel.CalcValues.F);
                    update();
                }
            }
        });
        calcValuePanel.add(calcFRadio);
        getContentPane().add(calcValuePanel);

        evalModePanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("FTEvaluationPropertiesDialog.evalModePanel.border.title")));
        evalModePanel.setName("evalModePanel");
        // Grid rows: steady state at row 1, transient at row 2 with the interval panel beside it
        // in column 1, and the Monte Carlo checkbox at row 3; row 0 is left empty.
        evalModePanel.setLayout(new GridBagLayout());

        evalModeGroup.add(steadyStateButton);
        steadyStateButton.setSelected(true);
        steadyStateButton.setText(bundle.getString("FTEvaluationPropertiesDialog.steadyStateButton.text"));
        steadyStateButton.setName("steadyStateButton");
        steadyStateButton.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                if (!updating && steadyStateButton.isSelected()) {
                    // update() follows so the correction panel appears and the interval controls
                    // are disabled.
                    faultTreePresenter.setSteadyStateEvaluation();
                    update();
                }
            }
        });
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        evalModePanel.add(steadyStateButton, gridBagConstraints);

        evalModeGroup.add(transientButton);
        transientButton.setText(bundle.getString("FTEvaluationPropertiesDialog.transientButton.text"));
        transientButton.setName("transientButton");
        transientButton.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                if (!updating && transientButton.isSelected()) {
                    // update() follows so the interval controls become editable and the correction
                    // panel is hidden.
                    faultTreePresenter.setTransientEvaluation();
                    update();
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        evalModePanel.add(transientButton, gridBagConstraints);

        transientPanel.setName("transientPanel");
        transientPanel.setLayout(new GridBagLayout());

        timeIntervalLabel.setText(bundle.getString("FTEvaluationPropertiesDialog.timeIntervalLabel.text"));
        timeIntervalLabel.setFocusable(false);
        timeIntervalLabel.setName("timeIntervalLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 20, 0, 5);
        transientPanel.add(timeIntervalLabel, gridBagConstraints);

        timeIntervalTextField.setColumns(8);
        timeIntervalTextField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // The bundle text is a placeholder; update() replaces it with the presenter's interval
        // string.
        timeIntervalTextField.setText(bundle.getString("FTEvaluationPropertiesDialog.timeIntervalValue.text"));
        timeIntervalTextField.setAlignmentX(0.0F);
        timeIntervalTextField.setMinimumSize(new java.awt.Dimension(100, 20));
        timeIntervalTextField.setName("timeIntervalValue");
        // Fires only when the user commits the field, typically by pressing Enter.
        timeIntervalTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (!updating) {
                    // Converted by Conversions.s2d with 10.0 as second argument. No update()
                    // follows, so the field keeps the typed text until the next refresh reformats
                    // it from the presenter.
                    faultTreePresenter.setIntervalTime(Conversions.s2d(timeIntervalTextField.getText(), 10.0));
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        transientPanel.add(timeIntervalTextField, gridBagConstraints);

        timeLabel.setText(bundle.getString("FTEvaluationPropertiesDialog.timeLabel.text"));
        timeLabel.setFocusable(false);
        timeLabel.setName("timeLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        transientPanel.add(timeLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        evalModePanel.add(transientPanel, gridBagConstraints);

        monteCarloCheckBox.setText(bundle.getString("FTEvaluationPropertiesDialog.monteCarloCheckBox.text"));
        monteCarloCheckBox.setName("monteCarloCheckBox");
        monteCarloCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (!updating) {
                    // Both states matter here, so there is no isSelected filter; update() then
                    // swaps between the Monte Carlo and the analytic panel sets.
                    faultTreePresenter.setMonteCarloSim(monteCarloCheckBox.isSelected());
                    update();
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 5);
        evalModePanel.add(monteCarloCheckBox, gridBagConstraints);
        getContentPane().add(evalModePanel);

        monteCarloPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("FTEvaluationPropertiesDialog.monteCarloPanel.border.title")));
        monteCarloPanel.setName("monteCarloPanel");
        monteCarloPanel.setLayout(new GridBagLayout());

        mcImmReplOnTopFailureCheckBox.setText(bundle.getString("FTEvaluationPropertiesDialog.mcImmReplOnTopFailureCheckBox.text"));
        mcImmReplOnTopFailureCheckBox.setName("mcImmReplOnTopFailureCheckBox");
        mcImmReplOnTopFailureCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (!updating) {
                    // No update() call is needed because no other control depends on this flag.
                    faultTreePresenter.setMCimmediateReplaceOnTopFailure(mcImmReplOnTopFailureCheckBox.isSelected());
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        monteCarloPanel.add(mcImmReplOnTopFailureCheckBox, gridBagConstraints);

        tolValueLabel.setText(bundle.getString("FTEvaluationPropertiesDialog.tolValueLabel.text"));
        tolValueLabel.setName("tolValueLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(0, 10, 0, 5);
        monteCarloPanel.add(tolValueLabel, gridBagConstraints);

        tolValueTextField.setColumns(7);
        tolValueTextField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        tolValueTextField.setName("tolValueTextField");
        tolValueTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (!updating) {
                    // Parsed as float with 1e-9f as second argument; like the other parameter
                    // fields without an update() call, the typed text stays until some later
                    // refresh.
                    faultTreePresenter.setMcTolValue(Conversions.s2f(tolValueTextField.getText(), 1e-9f));
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        monteCarloPanel.add(tolValueTextField, gridBagConstraints);

        confFactorLabel.setText(bundle.getString("FTEvaluationPropertiesDialog.confFactorLabel.text"));
        confFactorLabel.setName("confFactorLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(0, 10, 0, 5);
        monteCarloPanel.add(confFactorLabel, gridBagConstraints);

        confFactorTextField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        confFactorTextField.setToolTipText(bundle.getString("FTEvaluationPropertiesDialog.confFactorTextField.toolTipText"));
        confFactorTextField.setName("confFactorTextField");
        confFactorTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (!updating) {
                    // Parsed as float with 100f as second argument; no update() follows.
                    faultTreePresenter.setMcConfidenceFactor(Conversions.s2f(confFactorTextField.getText(), 100f));
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        monteCarloPanel.add(confFactorTextField, gridBagConstraints);

        seedLabel.setText(bundle.getString("FTEvaluationPropertiesDialog.seedLabel.text"));
        seedLabel.setName("seedLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(0, 10, 0, 5);
        monteCarloPanel.add(seedLabel, gridBagConstraints);

        seedTextField.setColumns(14);
        seedTextField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        seedTextField.setToolTipText(bundle.getString("FTEvaluationPropertiesDialog.seedTextField.toolTipText"));
        seedTextField.setName("seedTextField");
        seedTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (!updating) {
                    // the seed is shown as unsigned hex, so parse it back the same way
                    try {
                        // Radix 16 without sign: up to 16 hex digits are accepted, and
                        // ffffffffffffffff becomes -1. A leading minus, a 0x prefix, a non-hex
                        // character or a 17th digit throws NumberFormatException, and the catch
                        // then keeps the stored seed.
                        faultTreePresenter.setMcSeed(Long.parseUnsignedLong(seedTextField.getText(), 16));
                    } catch (NumberFormatException ex) {
                        // keep the stored seed; update() below shows it again
                    }
                    // Runs whether or not parsing succeeded, so rejected text is replaced by the
                    // stored seed in hex.
                    update();
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        monteCarloPanel.add(seedTextField, gridBagConstraints);

        useOpenClCheckbox.setText(bundle.getString("FTEvaluationPropertiesDialog.useOpenClCheckbox.text"));
        useOpenClCheckbox.setName("useOpenClCheckbox");
        useOpenClCheckbox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (!updating) {
                    // update() follows so the OpenCL time factor row is enabled or disabled to
                    // match.
                    faultTreePresenter.setUseOpenCl(useOpenClCheckbox.isSelected());
                    update();
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        monteCarloPanel.add(useOpenClCheckbox, gridBagConstraints);

        openClTimeFactorLabel.setText(bundle.getString("FTEvaluationPropertiesDialog.openClTimeFactorLabel.text"));
        openClTimeFactorLabel.setName("openClTimeFactorLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(0, 10, 0, 5);
        monteCarloPanel.add(openClTimeFactorLabel, gridBagConstraints);

        openClTimeFactorTextField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        openClTimeFactorTextField.setName("openClTimeFactorTextField");
        openClTimeFactorTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (!updating) {
                    // The setter is static, so the factor is shared by every FaultTreePresenter;
                    // update() copies the new value into the CUDA factor field too.
                    FaultTreePresenter.setMcKernelTimeFactor(Conversions.s2f(openClTimeFactorTextField.getText(), 1.0f));
                    update();
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        monteCarloPanel.add(openClTimeFactorTextField, gridBagConstraints);

        useCudaCheckbox.setText(bundle.getString("FTEvaluationPropertiesDialog.useCudaCheckbox.text"));
        useCudaCheckbox.setName("useCudaCheckbox");
        useCudaCheckbox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (!updating) {
                    // update() follows so the CUDA time factor row is enabled or disabled to
                    // match.
                    faultTreePresenter.setUseCuda(useCudaCheckbox.isSelected());
                    update();
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        monteCarloPanel.add(useCudaCheckbox, gridBagConstraints);

        cudaTimeFactorLabel.setText(bundle.getString("FTEvaluationPropertiesDialog.cudaTimeFactorLabel.text"));
        cudaTimeFactorLabel.setName("cudaTimeFactorLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(0, 10, 0, 5);
        monteCarloPanel.add(cudaTimeFactorLabel, gridBagConstraints);

        cudaTimeFactorTextField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        cudaTimeFactorTextField.setName("cudaTimeFactorTextField");
        cudaTimeFactorTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (!updating) {
                    // Writes the same static factor as the OpenCL field; update() makes both
                    // fields show it.
                    FaultTreePresenter.setMcKernelTimeFactor(Conversions.s2f(cudaTimeFactorTextField.getText(), 1.0f));
                    update();
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        monteCarloPanel.add(cudaTimeFactorTextField, gridBagConstraints);
        getContentPane().add(monteCarloPanel);

        // Unlike the other panel titles, this one is a literal string rather than a bundle lookup.
        faultTreeGateCalcModePanel.setBorder(BorderFactory.createTitledBorder("Gate Calculation Mode"));
        faultTreeGateCalcModePanel.setName("faultTreeGateCalcModePanel");
        faultTreeGateCalcModePanel.setLayout(new GridLayout(2, 1));

        gateCalcGroup.add(ftCalcTopEventOnlyButton);
        ftCalcTopEventOnlyButton.setText(bundle.getString("FTEvaluationPropertiesDialog.ftCalcTopEventOnlyButton.text"));
        ftCalcTopEventOnlyButton.setName("ftCalcTopEventOnlyButton");
        ftCalcTopEventOnlyButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (!updating && ftCalcTopEventOnlyButton.isSelected()) {
                    // No update() follows: the gate mode does not change which controls are shown.
                    faultTreePresenter.setFtCalcAllGates2(false);
                }
            }
        });
        faultTreeGateCalcModePanel.add(ftCalcTopEventOnlyButton);

        gateCalcGroup.add(ftCalcAllGatesButton);
        ftCalcAllGatesButton.setSelected(true);
        ftCalcAllGatesButton.setText(bundle.getString("FTEvaluationPropertiesDialog.ftCalcAllGatesButton.text"));
        ftCalcAllGatesButton.setName("ftCalcAllGatesButton");
        ftCalcAllGatesButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (!updating && ftCalcAllGatesButton.isSelected()) {
                    faultTreePresenter.setFtCalcAllGates2(true);
                }
            }
        });
        faultTreeGateCalcModePanel.add(ftCalcAllGatesButton);
        getContentPane().add(faultTreeGateCalcModePanel);

        faultTreeUnavailabilityCorrectionPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("FTEvaluationPropertiesDialog.faultTreeUnavailabilityCorrectionPanel.border.title")));
        faultTreeUnavailabilityCorrectionPanel.setName("faultTreeUnavailabilityCorrectionPanel");
        // A row count of 3 with 0 columns lets GridLayout derive the column count, giving one
        // column of three buttons.
        faultTreeUnavailabilityCorrectionPanel.setLayout(new GridLayout(3, 0));

        unavailabilityModeGroup.add(ftUnavailOptimisticButton);
        ftUnavailOptimisticButton.setText(bundle.getString("FTEvaluationPropertiesDialog.ftUnavailOptimisticButton.text"));
        ftUnavailOptimisticButton.setToolTipText(bundle.getString("FTEvaluationPropertiesDialog.ftUnavailOptimisticButton.toolTipText"));
        ftUnavailOptimisticButton.setName("ftUnavailOptimisticButton");
        ftUnavailOptimisticButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (!updating && ftUnavailOptimisticButton.isSelected()) {
                    faultTreePresenter.setFTUnavailabilityMode2(CFaultTree.FTUnavailabilityModes.OPTIMISTIC);
                }
            }
        });
        faultTreeUnavailabilityCorrectionPanel.add(ftUnavailOptimisticButton);

        unavailabilityModeGroup.add(ftUnavailCorrectedButton);
        ftUnavailCorrectedButton.setText(bundle.getString("FTEvaluationPropertiesDialog.ftUnavailCorrectedButton.text"));
        ftUnavailCorrectedButton.setToolTipText(bundle.getString("FTEvaluationPropertiesDialog.ftUnavailCorrectedButton.toolTipText"));
        ftUnavailCorrectedButton.setName("ftUnavailCorrectedButton");
        ftUnavailCorrectedButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (!updating && ftUnavailCorrectedButton.isSelected()) {
                    faultTreePresenter.setFTUnavailabilityMode2(CFaultTree.FTUnavailabilityModes.CORRECTED);
                }
            }
        });
        faultTreeUnavailabilityCorrectionPanel.add(ftUnavailCorrectedButton);

        unavailabilityModeGroup.add(ftUnavailSafeButton);
        // SAFE is preselected only until the constructor's update() applies the model's mode.
        ftUnavailSafeButton.setSelected(true);
        ftUnavailSafeButton.setText(bundle.getString("FTEvaluationPropertiesDialog.ftUnavailSafeButton.text"));
        ftUnavailSafeButton.setToolTipText(bundle.getString("FTEvaluationPropertiesDialog.ftUnavailSafeButton.toolTipText"));
        ftUnavailSafeButton.setName("ftUnavailSafeButton");
        ftUnavailSafeButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (!updating && ftUnavailSafeButton.isSelected()) {
                    faultTreePresenter.setFTUnavailabilityMode2(CFaultTree.FTUnavailabilityModes.SAFE);
                }
            }
        });
        faultTreeUnavailabilityCorrectionPanel.add(ftUnavailSafeButton);
        getContentPane().add(faultTreeUnavailabilityCorrectionPanel);

        faultTreeUnavailAlgorithmPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("FTEvaluationPropertiesDialog.faultTreeUnavailAlgorithmPanel.border.title")));
        faultTreeUnavailAlgorithmPanel.setName("faultTreeUnavailAlgorithmPanel");
        // Two rows for the BDD and PI unavailability algorithms.
        faultTreeUnavailAlgorithmPanel.setLayout(new GridLayout(2, 0));

        unavailAlgorithmGroup.add(ftUnavailBDDButton);
        ftUnavailBDDButton.setSelected(true);
        ftUnavailBDDButton.setText(bundle.getString("FTEvaluationPropertiesDialog.ftUnavailBDDButton.text"));
        ftUnavailBDDButton.setName("ftUnavailBDDButton");
        ftUnavailBDDButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (!updating && ftUnavailBDDButton.isSelected()) {
                    faultTreePresenter.setFTUnavailabilityAlgorithm2(CFaultTree.FTUnavailabilityAlgorithms.UNAVAIL_BDD);
                }
            }
        });
        faultTreeUnavailAlgorithmPanel.add(ftUnavailBDDButton);

        unavailAlgorithmGroup.add(ftUnavailPIButton);
        ftUnavailPIButton.setText(bundle.getString("FTEvaluationPropertiesDialog.ftUnavailPIButton.text"));
        ftUnavailPIButton.setToolTipText(bundle.getString("FTEvaluationPropertiesDialog.ftUnavailPIButton.toolTipText"));
        ftUnavailPIButton.setName("ftUnavailPIButton");
        ftUnavailPIButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (!updating && ftUnavailPIButton.isSelected()) {
                    faultTreePresenter.setFTUnavailabilityAlgorithm2(CFaultTree.FTUnavailabilityAlgorithms.UNAVAIL_PI);
                }
            }
        });
        faultTreeUnavailAlgorithmPanel.add(ftUnavailPIButton);
        getContentPane().add(faultTreeUnavailAlgorithmPanel);

        faultTreeOccFreqAlgorithmPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("FTEvaluationPropertiesDialog.faultTreeOccFreqAlgorithmPanel.border.title")));
        faultTreeOccFreqAlgorithmPanel.setName("faultTreeOccFreqAlgorithmPanel");
        // Six rows, filled in the order PI, PI disjunct, BDD and then their W variants, which
        // differs from the order the fields are declared in.
        faultTreeOccFreqAlgorithmPanel.setLayout(new GridLayout(6, 0));

        occRateGroup.add(ftOccRatePIButton);
        ftOccRatePIButton.setText(bundle.getString("FTEvaluationPropertiesDialog.ftOccRatePIButton.text"));
        ftOccRatePIButton.setToolTipText(bundle.getString("FTEvaluationPropertiesDialog.ftOccRatePIButton.toolTipText"));
        ftOccRatePIButton.setName("ftOccRatePIButton");
        ftOccRatePIButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (!updating && ftOccRatePIButton.isSelected()) {
                    faultTreePresenter.setFTOccRateAlgorithm2(CFaultTree.FTOccRateAlgorithms.OCCRATE_PI);
                }
            }
        });
        faultTreeOccFreqAlgorithmPanel.add(ftOccRatePIButton);

        occRateGroup.add(ftOccRatePIDisjunctButton);
        ftOccRatePIDisjunctButton.setText(bundle.getString("FTEvaluationPropertiesDialog.ftOccRatePIDisjunctButton.text"));
        ftOccRatePIDisjunctButton.setToolTipText(bundle.getString("FTEvaluationPropertiesDialog.ftOccRatePIDisjunctButton.toolTipText"));
        ftOccRatePIDisjunctButton.setName("ftOccRatePIDisjunctButton");
        ftOccRatePIDisjunctButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (!updating && ftOccRatePIDisjunctButton.isSelected()) {
                    faultTreePresenter.setFTOccRateAlgorithm2(CFaultTree.FTOccRateAlgorithms.OCCRATE_PI_DISJUNCT);
                }
            }
        });
        faultTreeOccFreqAlgorithmPanel.add(ftOccRatePIDisjunctButton);

        occRateGroup.add(ftOccRateBDDButton);
        ftOccRateBDDButton.setText(bundle.getString("FTEvaluationPropertiesDialog.ftOccRateBDDButton.text"));
        ftOccRateBDDButton.setToolTipText(bundle.getString("FTEvaluationPropertiesDialog.ftOccRateBDDButton.toolTipText"));
        ftOccRateBDDButton.setName("ftOccRateBDDButton");
        ftOccRateBDDButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (!updating && ftOccRateBDDButton.isSelected()) {
                    faultTreePresenter.setFTOccRateAlgorithm2(CFaultTree.FTOccRateAlgorithms.OCCRATE_BDD);
                }
            }
        });
        faultTreeOccFreqAlgorithmPanel.add(ftOccRateBDDButton);

        occRateGroup.add(ftOccRatePIWButton);
        // PI_W is preselected only until update() applies the model's algorithm.
        ftOccRatePIWButton.setSelected(true);
        ftOccRatePIWButton.setText(bundle.getString("FTEvaluationPropertiesDialog.ftOccRatePIWButton.text"));
        ftOccRatePIWButton.setToolTipText(bundle.getString("FTEvaluationPropertiesDialog.ftOccRatePIWButton.toolTipText"));
        ftOccRatePIWButton.setName("ftOccRatePIWButton");
        ftOccRatePIWButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (!updating && ftOccRatePIWButton.isSelected()) {
                    faultTreePresenter.setFTOccRateAlgorithm2(CFaultTree.FTOccRateAlgorithms.OCCRATE_PI_W);
                }
            }
        });
        faultTreeOccFreqAlgorithmPanel.add(ftOccRatePIWButton);

        occRateGroup.add(ftOccRatePIDisjunctWButton);
        ftOccRatePIDisjunctWButton.setText(bundle.getString("FTEvaluationPropertiesDialog.ftOccRatePIDisjunctWButton.text"));
        ftOccRatePIDisjunctWButton.setToolTipText(bundle.getString("FTEvaluationPropertiesDialog.ftOccRatePIDisjunctWButton.toolTipText"));
        ftOccRatePIDisjunctWButton.setName("ftOccRatePIDisjunctWButton");
        ftOccRatePIDisjunctWButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (!updating && ftOccRatePIDisjunctWButton.isSelected()) {
                    faultTreePresenter.setFTOccRateAlgorithm2(CFaultTree.FTOccRateAlgorithms.OCCRATE_PI_DISJUNCT_W);
                }
            }
        });
        faultTreeOccFreqAlgorithmPanel.add(ftOccRatePIDisjunctWButton);

        occRateGroup.add(ftOccRateBDDWButton);
        ftOccRateBDDWButton.setText(bundle.getString("FTEvaluationPropertiesDialog.ftOccRateBDDWButton.text"));
        ftOccRateBDDWButton.setToolTipText(bundle.getString("FTEvaluationPropertiesDialog.ftOccRateBDDWButton.toolTipText"));
        ftOccRateBDDWButton.setName("ftOccRateBDDWButton");
        ftOccRateBDDWButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (!updating && ftOccRateBDDWButton.isSelected()) {
                    faultTreePresenter.setFTOccRateAlgorithm2(CFaultTree.FTOccRateAlgorithms.OCCRATE_BDD_W);
                }
            }
        });
        faultTreeOccFreqAlgorithmPanel.add(ftOccRateBDDWButton);
        getContentPane().add(faultTreeOccFreqAlgorithmPanel);

        faultTreeUnreliabilityAlgorithmPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("FTEvaluationPropertiesDialog.faultTreeUnreliabilityAlgorithmPanel.border.title")));
        faultTreeUnreliabilityAlgorithmPanel.setName("faultTreeUnreliabilityAlgorithmPanel");
        // Four rows: direct, its two indented sub-options BDD and PI, then via H. The two groups
        // interleave in one column, so the layout order alone does not show which buttons exclude
        // each other.
        faultTreeUnreliabilityAlgorithmPanel.setLayout(new GridLayout(4, 1));

        unreliabilityModeGroup.add(ftUnreliabilityDirectButton);
        ftUnreliabilityDirectButton.setSelected(true);
        ftUnreliabilityDirectButton.setText(bundle.getString("FTEvaluationPropertiesDialog.ftUnreliabilityDirectButton.text"));
        ftUnreliabilityDirectButton.setName("ftUnreliabilityDirectButton");
        ftUnreliabilityDirectButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (!updating && ftUnreliabilityDirectButton.isSelected()) {
                    // update() follows so BDD and PI become enabled again and the unavailability
                    // and occurrence frequency panels are hidden.
                    faultTreePresenter.setFTUnreliabilityMode2(CFaultTree.FTUnreliabilityModes.DIRECT);
                    update();
                }
            }
        });
        faultTreeUnreliabilityAlgorithmPanel.add(ftUnreliabilityDirectButton);

        unreliabilityAlgorithmGroup.add(ftUnreliabilityBDDButton);
        ftUnreliabilityBDDButton.setSelected(true);
        ftUnreliabilityBDDButton.setText(bundle.getString("FTEvaluationPropertiesDialog.ftUnreliabilityBDDButton.text"));
        // The wider left margin indents BDD and PI under the direct option they belong to.
        ftUnreliabilityBDDButton.setMargin(new Insets(2, 20, 2, 2));
        ftUnreliabilityBDDButton.setName("ftUnreliabilityBDDButton");
        ftUnreliabilityBDDButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (!updating && ftUnreliabilityBDDButton.isSelected()) {
                    // Writes the algorithm only; the model keeps it even while via H is later
                    // chosen.
                    faultTreePresenter.setFTUnreliabilityAlgorithm2(CFaultTree.FTUnreliabilityAlgorithms.UNREL_BDD);
                }
            }
        });
        faultTreeUnreliabilityAlgorithmPanel.add(ftUnreliabilityBDDButton);

        unreliabilityAlgorithmGroup.add(ftUnreliabilityPIButton);
        ftUnreliabilityPIButton.setText(bundle.getString("FTEvaluationPropertiesDialog.ftUnreliabilityPIButton.text"));
        ftUnreliabilityPIButton.setToolTipText(bundle.getString("FTEvaluationPropertiesDialog.ftUnreliabilityPIButton.toolTipText"));
        ftUnreliabilityPIButton.setMargin(new Insets(2, 20, 2, 2));
        ftUnreliabilityPIButton.setName("ftUnreliabilityPIButton");
        ftUnreliabilityPIButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (!updating && ftUnreliabilityPIButton.isSelected()) {
                    faultTreePresenter.setFTUnreliabilityAlgorithm2(CFaultTree.FTUnreliabilityAlgorithms.UNREL_PI);
                }
            }
        });
        faultTreeUnreliabilityAlgorithmPanel.add(ftUnreliabilityPIButton);

        unreliabilityModeGroup.add(ftUnreliabilityViaHButton);
        ftUnreliabilityViaHButton.setText(bundle.getString("FTEvaluationPropertiesDialog.ftUnreliabilityViaHButton.text"));
        ftUnreliabilityViaHButton.setToolTipText(bundle.getString("FTEvaluationPropertiesDialog.ftUnreliabilityViaHButton.toolTipText"));
        ftUnreliabilityViaHButton.setName("ftUnreliabilityViaHButton");
        ftUnreliabilityViaHButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (!updating && ftUnreliabilityViaHButton.isSelected()) {
                    // update() follows so BDD and PI are greyed out and the unavailability and
                    // occurrence frequency panels appear.
                    faultTreePresenter.setFTUnreliabilityMode2(CFaultTree.FTUnreliabilityModes.VIA_H);
                    update();
                }
            }
        });
        faultTreeUnreliabilityAlgorithmPanel.add(ftUnreliabilityViaHButton);
        getContentPane().add(faultTreeUnreliabilityAlgorithmPanel);

        buttonPanel.setName("buttonPanel");
        // One row, with the column count taken from the number of buttons and 5-pixel gaps.
        buttonPanel.setLayout(new GridLayout(1, 0, 5, 5));

        closeButton.setText(bundle.getString("FTEvaluationPropertiesDialog.closeButton.text"));
        closeButton.setName("projectPropertiesOkButton");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The toggle stays pressed after a click, so it is released before disposing; a
                // disposed dialog can be shown again with its widgets intact.
                closeButton.setSelected(false);
                dispose();
            }
        });
        buttonPanel.add(closeButton);
        getContentPane().add(buttonPanel);
        // Gives the dialog an initial size; the constructor's update() packs again once panel
        // visibility has been decided.
        pack();
    }

}
