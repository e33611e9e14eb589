/*
 * Builds a four-state Markov model the way a user would: menu items, named panel fields and mouse
 * clicks on the drawing. It then checks the result, its evaluation, undo and redo, and reopening.
 * Setup writes a project with repairable events A and B to a temporary folder, opens it, and hides
 * the header so that click coordinates match the drawing. It then creates MM and adds the states
 * and edges. Selection paints the graph once so the state positions are set, then clicks midway
 * between two positions: the same state twice selects that state, two different states select the
 * edge between them. The panel helpers find components by name in the main window, so they act on
 * whatever is selected.
 */
package presenter;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import model.CPackage;
import model.Fixture;
import model.markov.CEdge;
import model.markov.CMarkovModel;
import model.markov.CState;

/**
 * A Markov model built on screen: File > New Markov model, states and edges through the Edit
 * menu, their properties through the panels. Two repairable units A and B, states OK, A failed,
 * B failed and both failed, the last one contributing to the unavailability: Q = q_A·q_B with
 * q = λ/(λ+μ).
 */
@Timeout(60)
class MarkovEditorTest {

	static final double LA = 1e-3, MA = 0.1, LB = 2e-3, MB = 0.05;
	/**
	 * Worked values: QA = 1e-3/0.101 ≈ 0.0099, QB = 2e-3/0.052 ≈ 0.0385, and their product is
	 * about 3.8e-4.
	 */
	static final double QA = LA / (LA + MA), QB = LB / (LB + MB);

	@TempDir
	File dir;
	MarkovPresenter p;
	CMarkovModel mm;

	@BeforeEach
	void build() throws Exception {
		CPackage pack = Fixture.project("P", 1000);
		// The repair time is passed as 1/μ, which is 10 h here and 20 h for B.
		Fixture.repairable(pack, "A", LA, 1 / MA);
		Fixture.repairable(pack, "B", LB, 1 / MB);
		Ui.open(Ui.write(pack, dir));
		Ui.edt(() -> Presenter.setHeaderVisible(false));
		Ui.answering(Ui.input("MM"), MarkovPresenter::newMarkovModel);
		p = Ui.activate("MM");
		mm = (CMarkovModel) p.getMember();
		// A new model starts with one state, S, which is renamed OK.
		select("S");
		type("nameTextField", "OK");
		addState("A failed");
		addState("B failed");
		// The state just added is still selected, so both moves apply to B failed.
		edit("Move right");
		edit("Move right");
		addState("both failed");
		// This flag is set on "both failed", the state just added, so it alone counts toward Q.
		check("unavailabilityCheckBox");
		// Each edge is named after its generic basic event, which is how edges() prints it.
		addEdge("OK", "A failed", "A");
		addEdge("OK", "B failed", "B");
		addEdge("A failed", "both failed", "B");
		addEdge("B failed", "both failed", "A");
	}

	@AfterEach
	void close() throws Exception {
		// The header is shown again so later tests start from the default layout.
		Ui.edt(() -> Presenter.setHeaderVisible(true));
		Ui.close();
	}

	@Test
	void builtModelGivesProductOfUnavailabilities() throws Exception {
		assertEquals(List.of("OK", "A failed", "B failed", "both failed"), names());
		assertEquals("[OK-A->A failed, OK-B->B failed, A failed-B->both failed, B failed-A->both failed]", edges());
		assertEquals(QA * QB, q(), 1e-12);
	}

	@Test
	void stateEditsAreUndoneAndRefusalsShown() throws Exception {
		select("A failed");
		check("unavailabilityCheckBox");
		// Counting A failed as well gives Q = q_A(1-q_B) + q_A·q_B = q_A.
		assertEquals(QA, q(), 1e-12, "A failed and both failed together: q_A");
		edit("Undo");
		assertFalse(Ui.get(() -> panel(JCheckBox.class, "unavailabilityCheckBox").isSelected()));
		assertEquals(QA * QB, q(), 1e-12);

		type("nameTextField", "OK");
		assertEquals("Name already exists. Please enter another name.", StartTest.status());
		// The refused name is put back into the field.
		assertEquals("A failed", Ui.get(() -> panel(JTextField.class, "nameTextField").getText()));
		type("p0TextField", "x");
		// A value that is not a number leaves p0 at 0.
		assertEquals(0.0, mm.getState("A failed").getP0());
		// the keystrokes of a description are one step
		Ui.edt(() -> panel(JTextArea.class, "descriptionTextArea").setText("unit A"));
		// Both setText calls fall into one undo step, so a single Undo below clears the
		// description.
		Ui.edt(() -> panel(JTextArea.class, "descriptionTextArea").setText("unit A down"));
		assertEquals("unit A down", mm.getState("A failed").getDescription(Presenter.getSelectedLanguageString()));
		edit("Undo");
		assertEquals("", mm.getState("A failed").getDescription(Presenter.getSelectedLanguageString()));
	}

	@Test
	void deletedStateAndEdgeComeBackOnUndo() throws Exception {
		String all = edges();
		select("B failed");
		edit("Delete");
		assertEquals(List.of("OK", "A failed", "both failed"), names());
		assertEquals("[OK-A->A failed, A failed-B->both failed]", edges());
		double a = LA / MA, b = LB / MB;
		// With B failed gone, the chain's balance gives p1 = a·p0 and p2 = b·p1. With a = 0.01 and
		// b = 0.04, Q = 0.0004/1.0104 ≈ 3.96e-4.
		assertEquals(a * b / (1 + a + a * b), q(), 1e-12, "the chain OK, A failed, both failed");
		edit("Undo");
		edit("Redo");
		assertEquals(List.of("OK", "A failed", "both failed"), names());
		edit("Undo");
		assertEquals(List.of("OK", "A failed", "B failed", "both failed"), names());
		// Undo restores the deleted state together with its two edges, in their original order.
		assertEquals(all, edges());

		selectEdge("OK", "A failed");
		edit("Delete");
		assertEquals("[OK-B->B failed, A failed-B->both failed, B failed-A->both failed]", edges());
		edit("Undo");
		assertEquals(all, edges());
		assertEquals(QA * QB, q(), 1e-12);
	}

	@Test
	void savedModelIsReopened() throws Exception {
		selectEdge("OK", "A failed");
		// This box is on the selected edge, and after reopening it reads as isContRestoration.
		check("contReturnCheckBox");
		select("both failed");
		edit("Move right");
		// The position is taken after the move so the test can compare it once the model is
		// reloaded.
		Point moved = position("both failed");
		Ui.edt(() -> panel(JTextArea.class, "descriptionTextArea").setText("A and B down"));
		Ui.edt(Presenter::saveActive);

		Ui.reopen();
		p = Ui.activate("MM");
		mm = (CMarkovModel) p.getMember();
		assertEquals(List.of("OK", "A failed", "B failed", "both failed"), names());
		assertEquals("[OK-A->A failed, OK-B->B failed, A failed-B->both failed, B failed-A->both failed]", edges());
		assertTrue(((CEdge) mm.getEdges().get(0)).isContRestoration());
		assertEquals(moved, position("both failed"));
		assertEquals("A and B down", mm.getState("both failed").getDescription(Presenter.getSelectedLanguageString()));
		// The first state keeps the initial probability 1.
		assertEquals(1.0, mm.getState("OK").getP0());
		assertEquals(QA * QB, q(), 1e-12);
	}

	/** Evaluates as Calc > Evaluate does */
	double q() throws Exception {
		Ui.edt(p::calc);
		// Reading Q is only meaningful once the evaluation has marked the values valid.
		assertTrue(mm.isValuesValid());
		return mm.getQ_mean();
	}

	List<String> names() {
		List<String> names = new ArrayList<>();
		for (Object s : mm.getStates())
			names.add(((CState) s).getName());
		return names;
	}

	/** @return the edges as source-event->target */
	String edges() {
		List<String> edges = new ArrayList<>();
		for (Object o : mm.getEdges()) {
			CEdge e = (CEdge) o;
			edges.add(e.getSource().getName() + "-" + e.getName() + "->" + e.getTarget().getName());
		}
		return edges.toString();
	}

	/** Clicks the item of the Edit menu */
	void edit(String item) throws Exception {
		JMenuItem i = StartTest.item("Edit", item);
		Ui.edt(i::doClick);
	}

	/** Adds a state by the Edit menu and names it in its panel */
	void addState(String name) throws Exception {
		edit("Add state");
		type("nameTextField", name);
	}

	/** Adds an edge by the Edit menu, choosing its target, and sets its generic basic event in its panel */
	void addEdge(String from, String to, String gbe) throws Exception {
		select(from);
		JMenuItem i = StartTest.item("Edit", "Add edge...");
		// Add edge asks for the target state by name, and the answer is the target given.
		Ui.answering(Ui.input(to), i::doClick);
		// Choosing the event in the combo box sets the new edge's event and name.
		Ui.edt(() -> panel(JComboBox.class, "gbeNameComboBox").setSelectedItem(gbe));
	}

	/** @return the component of the properties panel shown */
	<T> T panel(Class<T> type, String name) {
		return Ui.find(Presenter.mainWindow.getContentPane(), type, name);
	}

	void type(String field, String text) throws Exception {
		Ui.edt(() -> {
			JTextField f = panel(JTextField.class, field);
			f.setText(text);
			// postActionEvent commits the text the same way pressing Enter would.
			f.postActionEvent();
		});
	}

	void check(String box) throws Exception {
		Ui.edt(() -> panel(JCheckBox.class, box).doClick());
	}

	Point position(String state) {
		return ((MarkovPresenter.StateVisParams) mm.getState(state).getVisParams()).position;
	}

	void select(String state) throws Exception {
		// Clicking the midpoint of a point with itself clicks on the state.
		click(position(state), position(state));
	}

	void selectEdge(String from, String to) throws Exception {
		click(position(from), position(to));
	}

	/** Clicks the drawing halfway between the points, after drawing it */
	void click(Point a, Point b) throws Exception {
		Ui.edt(() -> {
			// Painting sets the positions the click is matched against. The image size doesn't
			// matter.
			p.paintGraphic(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics());
			// the drawing starts 10 below the hidden header
			p.mouseClicked(new MouseEvent(p.getGraphicComponent(), MouseEvent.MOUSE_CLICKED, 0, 0, (a.x + b.x) / 2,
					(a.y + b.y) / 2 + 10, 1, false, MouseEvent.BUTTON1));
		});
	}
}
