/*
 * Drives the fault-tree editor through its real menus, dialogs and property panels. Each test
 * opens a project with three non-repairable events and creates tree T through File > New fault
 * tree. Most tests first build the reference tree with build(), which records the tree's state
 * after each undoable edit in states. press() clicks a button on the event thread and, while that
 * click or a task it started is still running, hands each newly shown dialog once to a scripted
 * user; click(), pane() and pressing() build on it. The tests compare the model and the status
 * line with hand-worked values and strings, walk through undo and redo, and save and reopen.
 */
package presenter;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import model.CPackage;
import model.Fixture;
import model.GBEmodels;
import model.faulttree.CFaultTree;
import model.faulttree.CGateEvent;
import model.faulttree.CTreeBasicEvent;
import model.faulttree.ITreeEvent;
import model.faulttree.monte_carlo.MonteCarloSim;
import model.markov.CMarkovModel;
import view.FaultTreeBasicEventPropertiesPanel;
import view.FaultTreeGatePropertiesPanel;
import view.GenericBasicEventPropertiesPanel;
import view.HTMLFrame;
import view.MemberTabbedPane;
import view.SafetyValuesChartFrame;
import view.TextOutput;

/**
 * The fault-tree editor as a user drives it from the program's menus and property panels: a tree
 * T made with File > New fault tree and built in the editor to OR(A, G1 = AND(B, C)) on three
 * non-repairable events (λ = 1e-4, 2e-4, 3e-4 /h) over the mission time T = 1000 h, so each event
 * has q = 1 − e^(−λT), G1 has qB·qC and the top event 1 − (1 − qA)(1 − qB·qC).
 */
@Timeout(value = 120, unit = TimeUnit.SECONDS)
class FaultTreePresenterTest {

	/**
	 * With T = 1000 h: qA = 1 − e^(−0.1) ≈ 0.0952, qB ≈ 0.1813 and qC ≈ 0.2592.
	 */
	static final double T = 1000, LA = 1e-4, LB = 2e-4, LC = 3e-4;
	/**
	 * QG1 = 0.1813 × 0.2592 ≈ 0.0470, and QTOP = 1 − 0.9048 × 0.9530 ≈ 0.1377.
	 */
	static final double QG1 = q(LB) * q(LC), QTOP = 1 - (1 - q(LA)) * (1 - QG1);
	/** Mean of Q(t) of the top event over [0, T]: 1 − (I(a+b) + I(a+c) − I(a+b+c))/T, I(k) = (1 − e^(−kT))/k */
	static final double QMEAN = 1 - (i(LA + LB) + i(LA + LC) - i(LA + LB + LC)) / T;
	/**
	 * The tree() text of the finished build(): gate name and type, then the inputs in order.
	 */
	static final String BUILT = "TE:OR(A,G1:AND(B,C))";

	@TempDir
	File dir;
	CPackage pack;
	FaultTreePresenter p;
	CFaultTree ft;
	/** The states of the tree after each edit of build(), the new tree first */
	final List<String> states = new ArrayList<>();

	static double q(double lambda) {
		return 1 - Math.exp(-lambda * T);
	}

	static double i(double k) {
		return (1 - Math.exp(-k * T)) / k;
	}

	@BeforeEach
	void newTree() throws Exception {
		CPackage pk = Fixture.project("P", T);
		Fixture.nonrep(pk, "A", LA);
		Fixture.nonrep(pk, "B", LB);
		Fixture.nonrep(pk, "C", LC);
		Ui.open(Ui.write(pk, dir));
		pack = Presenter.getProject().getGlobalPackage();
		// The name prompt is answered with T through an option-pane user. The new tree's presenter
		// is then the active one, and T.ftl already exists before any save.
		click("File", "New fault tree...", pane(Ui.input("T")));
		p = (FaultTreePresenter) Presenter.getActivePresenter();
		ft = (CFaultTree) p.getMember();
		assertTrue(new File(dir, "T.ftl").isFile());
		// states[0] is the empty new tree, the state reached by undoing every build step.
		states.add(state());
	}

	@AfterEach
	void close() throws Exception {
		// Windows a test left open, such as the properties dialog or chart frames, are disposed
		// before the program closes.
		Ui.edt(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w != Presenter.mainWindow)
					w.dispose();
		});
		Ui.close();
	}

	// ---------------------------------------------------------------- the user's hand

	/**
	 * Presses the button as the user does; the user answers each dialog it shows once. Returns
	 * when the press is handled and a task it started has released Presenter.progressMonitor,
	 * which the task's done() does (a modal progress dialog returns then).
	 */
	static void press(AbstractButton button, Consumer<JDialog> user) throws Exception {
		// The click is queued instead of run directly, so this thread stays free to answer any
		// modal dialog that blocks the click until it is answered.
		CountDownLatch handled = new CountDownLatch(1);
		AtomicReference<RuntimeException> failure = new AtomicReference<>();
		SwingUtilities.invokeLater(() -> {
			try {
				button.doClick(0);
			} catch (RuntimeException e) {
				// A runtime exception from the click is kept and rethrown on the test thread once
				// the loop ends.
				failure.set(e);
			} finally {
				handled.countDown();
			}
		});
		// seen stops a dialog from being answered again in later polls while it is still showing.
		Set<Window> seen = new HashSet<>();
		// Polls every 30 ms until the click has returned and Presenter.progressMonitor is null
		// again. Each pass answers the dialogs shown for the first time.
		while (!handled.await(30, TimeUnit.MILLISECONDS) || Ui.get(() -> Presenter.progressMonitor) != null)
			Ui.edt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && seen.add(w))
						user.accept((JDialog) w);
			});
		if (failure.get() != null)
			throw failure.get();
	}

	/** Clicks the item of the main window's menu, which must be enabled */
	static void click(String menu, String text, Consumer<JDialog> user) throws Exception {
		// A disabled item fails with the menu path in the message instead of being pressed.
		JMenuItem item = StartTest.item(menu, text);
		assertTrue(Ui.get(item::isEnabled), menu + " > " + text + " enabled");
		press(item, user);
	}

	static void click(String menu, String text) throws Exception {
		click(menu, text, d -> { });
	}

	/** @return a user who answers an option dialog */
	static Consumer<JDialog> pane(Consumer<JOptionPane> answer) {
		return d -> {
			JOptionPane pane = Ui.find(d, JOptionPane.class);
			// Dialogs without an option pane are passed over.
			if (pane != null)
				answer.accept(pane);
		};
	}

	/** @return a user who presses the button of that text in each dialog that has one */
	static Consumer<JDialog> pressing(String text) {
		// Only the first button with exactly that text is pressed. A dialog without one is left
		// alone.
		return d -> Ui.findAll(d, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().ifPresent(JButton::doClick);
	}

	/** Clicks the event in the drawing, as the user selects it */
	void select(ITreeEvent e) throws Exception {
		Ui.edt(() -> {
			// The tree is painted into a 1×1 off-screen image before the event's position is read,
			// so the position comes from a paint of the current tree.
			p.paintGraphic(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics());
			Point at = ((FaultTreePresenter.TreeEventVisParams) e.getVisParams()).position;
			Component panel = ((JScrollPane) p.getGraphicComponent()).getViewport().getView();
			double z = p.getZoomFactor();
			// The click point is the stored position 30 units lower, scaled by the zoom. For
			// example, (100, 40) at zoom 1.5 gives a click at (150, 105).
			p.mouseClicked(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, (int) (at.x * z), (int) ((at.y + 30) * z), 1, false));
		});
		// The check picks the selected gate or basic event by the event's kind, so a click that
		// misses fails here.
		assertSame(e, e instanceof CGateEvent ? p.getSelectedGate() : p.getSelectedTreeBasicEvent());
	}

	/** @return the named control of the properties panel shown */
	static <C extends Component> C control(Class<? extends Container> panel, Class<C> type, String name) throws Exception {
		// The panel is searched only in the main window's content pane, so this finds the control
		// of the properties panel shown there now.
		return Ui.get(() -> Ui.find(Ui.find(Presenter.mainWindow.getContentPane(), panel), type, name));
	}

	/** Types the text into the field and presses Enter */
	static void type(JTextField field, String text) throws Exception {
		Ui.edt(() -> {
			field.setText(text);
			// setText alone does not fire the field's action. postActionEvent fires it, as Enter
			// does.
			field.postActionEvent();
		});
	}

	static void gateType(String button) throws Exception {
		Ui.edt(control(FaultTreeGatePropertiesPanel.class, JRadioButton.class, button)::doClick);
	}

	static void chooseGbe(String name) throws Exception {
		JComboBox<?> box = control(FaultTreeBasicEventPropertiesPanel.class, JComboBox.class, "gbeNameComboBox");
		// Choosing by name sets the generic basic event of the selected tree event. build()
		// records a state after it.
		Ui.edt(() -> box.setSelectedItem(name));
	}

	static String status() throws Exception {
		return StartTest.status();
	}

	// ---------------------------------------------------------------- what the user sees

	CGateEvent top() {
		return ft.getTopEvent();
	}

	CGateEvent g1() {
		// After build(), the top event's second input is the AND gate G1.
		return (CGateEvent) top().getInput(1);
	}

	static String tree(ITreeEvent e) {
		if (e instanceof CTreeBasicEvent b)
			return b.getGenericBasicEvent().getName() + (b.getSuffix().isEmpty() ? "" : "." + b.getSuffix());
		CGateEvent g = (CGateEvent) e;
		// Basic events are written by generic name, plus .suffix if one is set. Gates are written
		// as name:type, with M appended for COMBINATION, followed by the inputs in brackets. For
		// example, G1 as a 2-of gate over B and C.1 reads G1:COMBINATION2(B,C.1).
		StringJoiner in = new StringJoiner(",", g.getName() + ":" + g.getType()
				+ (g.getType() == CGateEvent.GateTypes.COMBINATION ? g.getM() : "") + "(", ")");
		for (int i = 0; i < g.getNInputs(); i++)
			in.add(tree(g.getInput(i)));
		return in.toString();
	}

	/** @return the tree, and description and colour of its second input, if that is a gate */
	String state() {
		String s = tree(top());
		// Description and colour are added only when a second input exists and is a gate. So the
		// first states of build() show the tree alone.
		if (top().getNInputs() > 1 && top().getInput(1) instanceof CGateEvent g)
			s += " '" + g.getDescription(Presenter.getSelectedLanguageString()) + "' "
					+ (g.getVisParams() instanceof FaultTreePresenter.TreeEventVisParams v ? v.color : null);
		return s;
	}

	/** Builds TE:OR(A, G1:AND(B, C)) with the Edit menu and the panels; each edit adds a state */
	void build() throws Exception {
		select(top());
		click("Edit", "Add basic event");
		states.add(state());
		select(top());
		click("Edit", "Add gate");
		states.add(state());
		// G1 is selected again before each add, so both new basic events become its inputs.
		for (int i = 0; i < 2; i++) {
			select(g1());
			click("Edit", "Add basic event");
			states.add(state());
		}
		select(top().getInput(0));
		chooseGbe("A");
		states.add(state());
		select(g1().getInput(0));
		chooseGbe("B");
		states.add(state());
		select(g1().getInput(1));
		chooseGbe("C");
		// Only one state is recorded after choosing C and typing G1. So the undo walk in the first
		// test expects these to take one undo step between them.
		select(g1());
		type(control(FaultTreeGatePropertiesPanel.class, JTextField.class, "nameTextField"), "G1");
		states.add(state());
		gateType("gateTypeAND");
		states.add(state());
		assertEquals(BUILT, tree(top()));
	}

	/** Evaluates the tree as Calc > Evaluate does */
	void evaluate() throws Exception {
		click("Calc", "Evaluate");
		// The status text and isValuesValid together show that the evaluation ran to its end.
		assertEquals("Evaluation of T finished.", status());
		assertTrue(ft.isValuesValid());
	}

	/** Opens Edit > Fault tree properties... (a dialog that stays open beside the editor) */
	static FTEvaluationPropertiesDialog properties() throws Exception {
		click("Edit", "Fault tree properties...");
		// The dialog stays open, so tests keep it and drive its buttons and fields directly.
		return Ui.window(FTEvaluationPropertiesDialog.class);
	}

	// ---------------------------------------------------------------- jobs

	@Test
	void treeIsBuiltAndEditedThenUndoneRedoneSavedAndReopened() throws Exception {
		build();
		select(g1().getInput(1));
		type(control(FaultTreeBasicEventPropertiesPanel.class, JTextField.class, "suffixTextField"), "1");
		states.add(state());
		select(g1());
		gateType("gateTypeCombination");
		states.add(state());
		type(control(FaultTreeGatePropertiesPanel.class, JTextField.class, "gateCombination_M"), "2");
		states.add(state());
		JTextArea description = control(FaultTreeGatePropertiesPanel.class, JTextArea.class, "descriptionTextArea");
		Ui.edt(() -> {
			description.setText("Both B");
			// setText and then append make two changes, yet states gets one entry for the
			// description. So the undo walk expects them to go back as one step.
			description.append(" and C");
		});
		states.add(state());
		JButton choose = Ui.get(() -> Ui.findAll(Ui.find(Presenter.mainWindow.getContentPane(), FaultTreeGatePropertiesPanel.class), JButton.class)
				.stream().filter(b -> "Choose...".equals(b.getText())).findFirst().get());
		// The chooser is the dialog that Choose... opens. Picking yellow and OK makes the colour
		// part of state().
		press(choose, d -> {
			JColorChooser chooser = Ui.find(d, JColorChooser.class);
			if (chooser != null) {
				chooser.setColor(Color.YELLOW);
				pressing("OK").accept(d);
			}
		});
		states.add(state());
		String edited = "TE:OR(A,G1:COMBINATION2(B,C.1)) 'Both B and C' " + Color.YELLOW;
		assertEquals(edited, state());

		// each edit is one step back and forth
		for (int i = states.size() - 2; i >= 0; i--) {
			// One Undo is clicked per recorded state, from the second-to-last back to states[0],
			// after which Undo must be disabled. Redo then replays up to the last state.
			click("Edit", "Undo");
			assertEquals(states.get(i), state(), "undo to state " + i);
		}
		assertFalse(Ui.get(StartTest.item("Edit", "Undo")::isEnabled));
		for (int i = 1; i < states.size(); i++) {
			click("Edit", "Redo");
			assertEquals(states.get(i), state(), "redo to state " + i);
		}
		assertFalse(Ui.get(StartTest.item("Edit", "Redo")::isEnabled));

		click("File", "Save");
		// The reopened tree must read exactly as the edited one, including the description and the
		// colour.
		Ui.reopen();
		p = Ui.activate("T");
		ft = (CFaultTree) p.getMember();
		assertEquals(edited, state());
	}

	@Test
	void branchesAreMovedCopiedCutPastedDeletedAndConverted() throws Exception {
		build();
		select(g1());
		click("Edit", "Copy");
		select(top());
		click("Edit", "Paste");
		// Pasting onto the selected top event appends the copy as its third input.
		assertEquals("TE:OR(A,G1:AND(B,C),G1:AND(B,C))", tree(top()));
		select(top().getInput(0));
		click("Edit", "Move right");
		assertEquals("TE:OR(G1:AND(B,C),A,G1:AND(B,C))", tree(top()));
		select(top().getInput(2));
		click("Edit", "Delete branch");
		assertEquals("TE:OR(G1:AND(B,C),A)", tree(top()));
		select(top().getInput(0));
		click("Edit", "Cut");
		assertEquals("TE:OR(A)", tree(top()));
		select(top());
		click("Edit", "Paste");
		assertEquals(BUILT, tree(top()));

		// a gate's inputs take its place when it is deleted
		select(g1());
		// Delete, unlike Delete branch, keeps the gate's inputs: B and C move into the top event
		// in G1's place.
		click("Edit", "Delete");
		assertEquals("TE:OR(A,B,C)", tree(top()));
		click("Edit", "Undo");
		assertEquals(BUILT, tree(top()));

		// a basic event becomes a gate of its name
		select(g1().getInput(0));
		click("Edit", "Convert to gate");
		// The converted event keeps the name B and becomes an OR gate with no inputs.
		assertEquals("TE:OR(A,G1:AND(B:OR(),C))", tree(top()));
		click("Edit", "Undo");
		assertEquals(BUILT, tree(top()));

		// a gate becomes a transfer gate to a new tree of the branch
		select(g1());
		// The branch moves into a new tree named after the gate, with its own presenter. The top
		// event keeps a TRANSFER_IN gate that refers to it.
		click("Edit", "Convert to subtree");
		CGateEvent transfer = (CGateEvent) top().getInput(1);
		assertEquals(CGateEvent.GateTypes.TRANSFER_IN, transfer.getType());
		assertEquals("G1", transfer.getReferredTreeName());
		CFaultTree subtree = (CFaultTree) pack.getModel("G1");
		assertEquals("G1:AND(B,C)", tree(subtree.getTopEvent()));
		assertTrue(Presenter.getPresenter(subtree) instanceof FaultTreePresenter);
	}

	@Test
	void detectedEventsOfDiagnosisGateAreSelected() throws Exception {
		build();
		select(g1());
		gateType("gateTypeDiagnosis");
		assertEquals(CGateEvent.GateTypes.DIAGNOSIS, g1().getType());
		// A new DIAGNOSIS gate detects no events. The dialog from selectDiagTbesButton is answered
		// by ticking every check box and pressing Ok.
		assertTrue(g1().getRestoreGbeNames().isEmpty());
		press(control(FaultTreeGatePropertiesPanel.class, JButton.class, "selectDiagTbesButton"), d -> {
			if (d instanceof SelectDetectTBEsDialog) {
				for (JCheckBox box : Ui.findAll(d, JCheckBox.class))
					box.setSelected(true);
				pressing("Ok").accept(d);
			}
		});
		// With every box ticked, the chosen names equal the restorable ones, compared as sorted
		// sets. One undo empties the list again.
		assertEquals(g1().getRestorableGbeNames(), new java.util.TreeSet<>(g1().getRestoreGbeNames()));
		assertFalse(g1().getRestoreGbeNames().isEmpty());
		click("Edit", "Undo");
		assertTrue(g1().getRestoreGbeNames().isEmpty());
	}

	@Test
	void steadyStateTransientAndMonteCarloGiveTheHandValues() throws Exception {
		build();
		FTEvaluationPropertiesDialog settings = properties();
		// Steady state is the mode the dialog starts in. This evaluation gives QTOP ≈ 0.1377 for
		// the tree and QG1 ≈ 0.0470 for G1.
		assertTrue(Ui.get(settings.steadyStateButton::isSelected));
		evaluate();
		assertEquals(QTOP, ft.getQ_mean(), 1e-12);
		assertEquals(QG1, g1().getQ_mean(), 1e-12);

		// prime implicants {A} and {B, C} in an HTML frame
		click("Calc", "Prime implicants");
		HTMLFrame pis = Ui.window(HTMLFrame.class);
		assertEquals("Prime implicants of T", Ui.get(pis::getTitle));
		// Two prime implicants are expected: {A} and {B, C}.
		assertEquals(2, ft.getPiList().getLines(null).size());
		Ui.edt(pis::dispose);

		// pane(Ui.ALL) answers the dialog that Importances... shows. The resulting frame's text is
		// expected to name B.
		click("Calc", "Importances...", pane(Ui.ALL));
		HTMLFrame importances = Ui.window(HTMLFrame.class);
		assertTrue(Ui.get(() -> Ui.find(importances, JEditorPane.class).getText()).contains("B"));
		Ui.edt(importances::dispose);

		// transient: Q(t) of the top event up to T, shown in the chart and exported
		Ui.edt(settings.transientButton::doClick);
		evaluate();
		double[] qt = ft.getQVect();
		// The last point of Q(t) is Q at T, which equals QTOP. The mean over [0, T] must lie
		// within 0.1 % of QMEAN ≈ 0.064.
		assertEquals(QTOP, qt[qt.length - 1], 1e-9);
		assertEquals(QMEAN, ft.getQ_mean(), 1e-3 * QMEAN);
		click("Calc", "Chart of safety values");
		assertNotNull(Ui.window(SafetyValuesChartFrame.class));
		click("Export", "Export transient data");
		List<String> lines = Files.readAllLines(new File(Presenter.getPackageExportDirectory(pack), "T_transdata.tdf").toPath());
		// The export is checked only to hold more lines than half the Q(t) points, not for their
		// values.
		assertTrue(lines.size() > qt.length / 2, lines.size() + " lines");

		// Monte Carlo simulation of the lives: the top event's mean unavailability
		Ui.edt(() -> {
			// Steady state comes back with Monte Carlo switched on. The tolerable rate typed next
			// is read back from the tree model.
			settings.steadyStateButton.doClick();
			settings.monteCarloCheckBox.doClick();
		});
		// the simulation stops sooner for a larger tolerable hazard rate
		type(Ui.find(settings, JTextField.class, "tolValueTextField"), "1e-6");
		assertEquals(1e-6, ft.getMcTHR(), 1e-12);
		assertTrue(ft.isMonteCarloSim());
		evaluate();
		double mc = ft.getQ_mean();
		// The tolerance is the distance from mc to the bound calcQforConfidence gives at 0.9995,
		// which is a two-sided 99.9 % interval around the simulated mean.
		assertEquals(QMEAN, mc, MonteCarloSim.calcQforConfidence(mc, ft.getMcSigmaQ(), 0.9995) - mc, "two-sided 99.9 %");

		// the settings are kept with the tree
		click("File", "Save");
		Ui.reopen();
		CFaultTree saved = (CFaultTree) Ui.activate("T").getMember();
		// The Monte Carlo switch, steady state and the tolerable rate all come back from the saved
		// file.
		assertTrue(saved.isMonteCarloSim() && saved.isSteadyState());
		assertEquals(1e-6, saved.getMcTHR(), 1e-12);
	}

	@Test
	void sirfCheckNeedsSafetyLevelsInTheQualitativeLines() throws Exception {
		build();
		click("Calc", "Check tree to SIRF");
		// With no safety levels in the qualitative lines, the check reports an error and writes an
		// error message to TextOutput.
		assertTrue(ft.getSirfResult().startsWith("Error encountered"), ft.getSirfResult());
		assertTrue(TextOutput.containsErrorMessage());

		FTEvaluationPropertiesDialog settings = properties();
		Ui.edt(settings.qualitativeButton::doClick);
		// In qualitative mode, both gates get SIL 2, A gets SIL 2, and B and C get SIL 1. The
		// check then reports ok for the partitioning.
		assertTrue(p.isFTQualitative());
		for (CGateEvent g : List.of(top(), g1())) {
			select(g);
			type(control(FaultTreeGatePropertiesPanel.class, JTextField.class, "qualitativeLineText"), "SIL 2");
		}
		for (ITreeEvent e : List.of(top().getInput(0), g1().getInput(0), g1().getInput(1))) {
			select(e);
			// the qualitative line is the field after the suffix
			JTextField line = Ui.get(() -> Ui.findAll(Ui.find(Presenter.mainWindow.getContentPane(), FaultTreeBasicEventPropertiesPanel.class), JTextField.class).get(1));
			type(line, e == top().getInput(0) ? "SIL 2" : "SIL 1");
		}
		click("Calc", "Check tree to SIRF");
		assertTrue(ft.getSirfResult().startsWith("SAS/safety level partitioning\nok"), ft.getSirfResult());
		// a cyclic event may be a house event, whatever model the panel showed before
		Ui.edt(() -> pack.getLibrary().getGenericBasicEvent("A").setModel(GBEmodels.CYCLIC));
		// A's model is changed behind the panel. Selecting A again must then enable the
		// house-event box.
		select(top().getInput(0));
		assertTrue(Ui.get(control(GenericBasicEventPropertiesPanel.class, JCheckBox.class, "houseEventCheckbox")::isEnabled));
	}

	@Test
	void gateIsConvertedToMarkovModelAndTreeIsExported() throws Exception {
		build();
		select(g1());
		// Converting G1 opens a Markov model T_G1, written to T_G1.mmf, and makes its presenter
		// the active one.
		click("Export", "Convert to Markov model...", pressing("Ok"));
		ProjectMemberPresenter markov = Presenter.getActivePresenter();
		assertTrue(markov instanceof MarkovPresenter);
		assertEquals("T_G1", markov.getMemberName());
		assertTrue(markov.getMember() instanceof CMarkovModel);
		assertTrue(new File(dir, "T_G1.mmf").isFile());
		// each event of the chain stands for its mean unavailability q̄ = 1 − (1 − e^(−λT))/(λT)
		click("Calc", "Evaluate");
		assertEquals("Evaluation of T_G1 finished.", status());
		// q̄B = 1 − I(2e-4)/T ≈ 1 − 906.3/1000 ≈ 0.0937 and q̄C = 1 − 863.9/1000 ≈ 0.1361, so Q ≈
		// 0.0127.
		assertEquals((1 - i(LB) / T) * (1 - i(LC) / T), ((CMarkovModel) markov.getMember()).getQ_mean(), 1e-9);

		// The exports below work on the fault tree, so its presenter is made active again before
		// selecting in it.
		Ui.edt(() -> Presenter.setActivePresenter(p));
		select(g1());
		File chains = new File(dir, "chains.mch");
		// The MarkovChainsDialog is answered with Ok. Any other dialog is answered through
		// StartTest.choosing with chains.mch.
		click("Export", "Export Markov chains...", d -> {
			if (d instanceof MarkovChainsDialog)
				pressing("Ok").accept(d);
			else
				StartTest.choosing(chains).accept(d);
		});
		assertTrue(Fixture.read(chains).getChildren().size() > 0, "chains written");

		click("Export", "Export final fault tree");
		// The final tree becomes the active presenter, its file is written, and the status line
		// names where it was saved.
		ProjectMemberPresenter fin = Presenter.getActivePresenter();
		assertEquals("T_final", fin.getMemberName());
		assertTrue(fin.file.isFile());
		assertTrue(status().startsWith("Final model saved as"), status());

		Ui.edt(() -> Presenter.setActivePresenter(p));
		click("Export", "Convert to reliability block diagram");
		ProjectMemberPresenter rbd = Presenter.getActivePresenter();
		assertTrue(rbd instanceof ReliabilityBDPresenter);
		assertEquals("T_RBD", rbd.getMemberName());
		// The block diagram keeps the fault tree's shape, so tree() renders its top event as
		// BUILT.
		assertEquals(BUILT, tree(((CFaultTree) rbd.getMember()).getTopEvent()));
		assertTrue(new File(dir, "T_RBD.rbd").isFile());

		// the new models open again with the project
		click("File", "Save all");
		Ui.reopen();
		// pack() reads the global package again after reopening, instead of using the pack field
		// kept from setup.
		assertTrue(Presenter.getPresenter(pack().getModel("T_G1")) instanceof MarkovPresenter);
		assertTrue(Presenter.getPresenter(pack().getModel("T_RBD")) instanceof ReliabilityBDPresenter);
	}

	static CPackage pack() {
		return Presenter.getProject().getGlobalPackage();
	}

	// ---------------------------------------------------------------- rules

	@Test
	void editsThatAreNotPossibleChangeNothingAndSaySo() throws Exception {
		build();
		// steps is one more than the number of build edits, which leaves room for exactly one more
		// undo: the gate type change below.
		int steps = states.size();
		select(top().getInput(0));
		click("Edit", "Move up");
		assertEquals("Cannot move above top event.", status());
		select(top());
		Ui.edt(p::delete);
		assertEquals("Cannot delete top event.", status());
		Ui.edt(p::convertToSubtree);
		assertEquals("Cannot convert top event.", status());
		select(g1());
		gateType("gateTypeCombination");
		// M = 3 is refused on a gate with two inputs. M stays 1 and the status line starts with
		// Error.
		type(control(FaultTreeGatePropertiesPanel.class, JTextField.class, "gateCombination_M"), "3");
		assertTrue(status().startsWith("Error"), status());
		assertEquals(1, g1().getM());
		assertEquals("TE:OR(A,G1:COMBINATION1(B,C))", tree(top()));
		// text typed without Enter is replaced, and unmarked, when the gate is shown again
		JTextField name = control(FaultTreeGatePropertiesPanel.class, JTextField.class, "nameTextField");
		Color normal = Ui.get(name::getBackground);
		// replaceSelection types X without Enter. Showing the top event and then G1 again must
		// bring the field's background back to normal.
		Ui.edt(() -> name.replaceSelection("X"));
		select(top());
		select(g1());
		assertEquals(normal, Ui.get(name::getBackground));
		// only the type change went to the undo list
		for (int i = 0; i < steps; i++)
			click("Edit", "Undo");
		// After steps undos the list must be empty, so the refused moves, deletes and conversions
		// added no step.
		assertFalse(Ui.get(StartTest.item("Edit", "Undo")::isEnabled));
	}

	@Test
	void genericBasicEventSetOnAGateIsAddedUndoneAndRedone() throws Exception {
		build();
		select(g1());
		// With a gate selected, setting a generic basic event adds a new input that uses it: here
		// A is appended to G1.
		Ui.edt(() -> p.setGenericBasicEventOfSelection(pack.getLibrary().getGenericBasicEvent("A")));
		assertEquals("TE:OR(A,G1:AND(B,C,A))", tree(top()));
		click("Edit", "Undo");
		assertEquals(BUILT, tree(top()));
		click("Edit", "Redo");
		assertEquals("TE:OR(A,G1:AND(B,C,A))", tree(top()));
	}

	@Test
	void treeWithAnEmptyGateIsNotEvaluated() throws Exception {
		build();
		select(top());
		// The new gate under the top event has no inputs, so evaluation fails. TextOutput.clear()
		// before the run means any error message found comes from this evaluation.
		click("Edit", "Add gate");
		TextOutput.clear();
		click("Calc", "Evaluate");
		assertEquals("Evaluation of T failed.", status());
		assertTrue(TextOutput.containsErrorMessage());
		assertFalse(ft.isValuesValid());
		// Without valid values, Importances... stays disabled.
		assertFalse(Ui.get(StartTest.item("Calc", "Importances...")::isEnabled));
	}

	@Test
	void showValuesItemShowsWhetherValuesAreDrawn() throws Exception {
		JMenuItem item = StartTest.item("Edit", "Show values");
		// Show values starts on. Each click toggles both the check item and the presenter's flag.
		assertTrue(Ui.get(item::isSelected) && p.isShowValues());
		click("Edit", "Show values");
		assertFalse(Ui.get(item::isSelected) || p.isShowValues());
		click("Edit", "Show values");
		assertTrue(Ui.get(item::isSelected) && p.isShowValues());
	}

	@Test
	void finalTreeExportedAgainReplacesTheEarlierOne() throws Exception {
		build();
		// Each export is started from T's presenter, since the first export makes T_final the
		// active one.
		for (int i = 0; i < 2; i++) {
			Ui.edt(() -> Presenter.setActivePresenter(p));
			click("Export", "Export final fault tree");
		}
		assertSame(Presenter.getActivePresenter().getMember(), pack.getModel("T_final"));
		// The second export must replace the first, so exactly one tab and one project-tree node
		// carry T_final.
		assertEquals(List.of(1, 1), listed("T_final"), "tabs and project tree nodes");
	}

	/** @return how many tabs and how many nodes of the project tree show the model's name */
	static List<Integer> listed(String name) throws Exception {
		return Ui.get(() -> {
			MemberTabbedPane tabs = Ui.find(Presenter.mainWindow.getContentPane(), MemberTabbedPane.class);
			int nTabs = 0, nNodes = 0;
			for (int i = 0; i < tabs.getTabCount(); i++)
				if (name.equals(tabs.getTitleAt(i)))
					nTabs++;
			JTree projectTree = Ui.find(Presenter.mainWindow.getContentPane(), JTree.class);
			// depthFirstEnumeration visits every node of the tree model, expanded or not, and
			// counts those whose presenter has the name.
			Enumeration<TreeNode> nodes = ((DefaultMutableTreeNode) projectTree.getModel().getRoot()).depthFirstEnumeration();
			while (nodes.hasMoreElements())
				if (((DefaultMutableTreeNode) nodes.nextElement()).getUserObject() instanceof ProjectMemberPresenter m
						&& name.equals(m.getMemberName()))
					nNodes++;
			return List.of(nTabs, nNodes);
		});
	}

	@Test
	void gateCalculationModeIsSetAfterMonteCarloIsSwitchedOff() throws Exception {
		FTEvaluationPropertiesDialog settings = properties();
		// The gate calculation choice shows only while Monte Carlo is off. Each click of the check
		// box hides it or shows it again.
		assertTrue(Ui.get(settings.ftCalcTopEventOnlyButton::isShowing));
		Ui.edt(settings.monteCarloCheckBox::doClick);
		assertFalse(Ui.get(settings.ftCalcTopEventOnlyButton::isShowing));
		Ui.edt(settings.monteCarloCheckBox::doClick);
		assertTrue(Ui.get(settings.ftCalcTopEventOnlyButton::isShowing));
		Ui.edt(settings.ftCalcTopEventOnlyButton::doClick);
		// Choosing top event only turns off the calculation of all gates.
		assertFalse(p.isFtCalcAllGates2());

		assertFalse(Ui.get(settings::getIconImages).isEmpty(), "the fault tree icon");
		Ui.edt(settings.monteCarloCheckBox::doClick);
		long seed = p.getMcSeed();
		// Text that is not hexadecimal is refused: the seed keeps its value and the field shows it
		// again in hex.
		type(settings.seedTextField, "no hex");
		assertEquals(seed, p.getMcSeed());
		assertEquals(Long.toHexString(seed), Ui.get(settings.seedTextField::getText));
	}
}
