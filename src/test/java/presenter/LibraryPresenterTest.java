/*
 * Drives the generic basic event library of a freshly created project through its menus, checking
 * the model objects and the status line after each step. Every test starts from the same state: a
 * new project made in a temporary folder, a fault tree T, and the library screen active, so lp,
 * library and ft all refer to that project. The helpers create an event by name, make the selected
 * event non-repairable with a typed failure rate, and attach that event below T's top gate.
 * addBasicEvent leaves T's screen active, so the library has to be shown again before further
 * library actions. Expected unavailabilities come from q, which uses the project's system
 * lifetime.
 */
package presenter;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import model.CGenericBasicEvent;
import model.CLibrary;
import model.CPackage;
import model.GBEmodels;
import model.faulttree.CFaultTree;
import model.faulttree.CTreeBasicEvent;
import view.GenericBasicEventPropertiesPanel;
import view.HTMLFrame;
import view.NonRepairableProbValuesPanel;

/**
 * The library of generic basic events of a new project as a user drives it from the menus:
 * Generic basic events > New generic basic event... makes the events a new fault tree T takes for
 * its basic events; then the library's own actions and the refusals of names and values.
 */
@Timeout(value = 120, unit = TimeUnit.SECONDS)
class LibraryPresenterTest {

	/**
	 * These are the same rates the tests type as "1e-4" and "2e-4", so expected results can be
	 * computed from them.
	 */
	static final double LA = 1e-4, LB = 2e-4;

	@TempDir
	File dir;
	CPackage pack;
	CLibrary library;
	/**
	 * This presenter is captured once in setup and reused even while T's screen is active.
	 */
	LibraryPresenter lp;
	/**
	 * addBasicEvent reassigns this field to T's presenter.
	 */
	FaultTreePresenter p;
	CFaultTree ft;

	/** File > New project... in an empty folder and File > New fault tree... T, then Show library */
	@BeforeEach
	void newProject() throws Exception {
		Ui.start();
		Ui.close();
		// The project folder is named Plant, which is why "Plant" appears in the exported usage
		// list and in the HTML frame title.
		StartTest.click(StartTest.item("File", "New project..."), StartTest.choosing(new File(dir, "Plant")));
		pack = Presenter.getProject().getGlobalPackage();
		library = pack.getLibrary();
		FaultTreePresenterTest.click("File", "New fault tree...", FaultTreePresenterTest.pane(Ui.input("T")));
		p = (FaultTreePresenter) Presenter.getActivePresenter();
		ft = (CFaultTree) p.getMember();
		FaultTreePresenterTest.click("Generic basic events", "Show library");
		// Showing the library makes its presenter the active one, so it is read right after the
		// click.
		lp = (LibraryPresenter) Presenter.getActivePresenter();
	}

	@AfterEach
	void close() throws Exception {
		Ui.close();
	}

	/** Generic basic events > New generic basic event... with the name typed in */
	static void newGbe(String name) throws Exception {
		// The new event becomes the library's selected event, and nonrep and addBasicEvent work on
		// that selection.
		FaultTreePresenterTest.click("Generic basic events", "New generic basic event...", FaultTreePresenterTest.pane(Ui.input(name)));
	}

	/** Makes the selected event of the library non-repairable with failure rate lambda, in its panels */
	static void nonrep(String lambda) throws Exception {
		// The mode is switched first because the lambda field is looked up in the non-repairable
		// values panel.
		Ui.edt(FaultTreePresenterTest.control(GenericBasicEventPropertiesPanel.class, JRadioButton.class, "operationalNonRepButton")::doClick);
		FaultTreePresenterTest.type(FaultTreePresenterTest.control(NonRepairableProbValuesPanel.class, JTextField.class, "valueLambdaO"), lambda);
	}

	/** Adds a basic event below the top gate of T, as Edit > Add basic event does */
	void addBasicEvent() throws Exception {
		p = Ui.activate("T");
		Ui.edt(() -> p.setSelectedEvent(ft.getTopEvent()));
		// The tree later reads OR(A,B), so each added basic event takes the event that was
		// selected in the library at that time.
		FaultTreePresenterTest.click("Edit", "Add basic event");
	}

	static double q(double lambda) {
		// Gives the unavailability at the end of the lifetime, 1 - e^(-λT). For example, λ = 1e-4
		// and T = 1000 give 1 - e^-0.1 ≈ 0.0952.
		return 1 - Math.exp(-lambda * Presenter.getProject().getProjectSystemLifeTime());
	}

	@Test
	void newGenericBasicEventsAreTakenByTheTreeAndUndone() throws Exception {
		newGbe("A");
		assertEquals("Generic basic event 'A' created.", StartTest.status());
		assertSame(library.getGenericBasicEvent("A"), lp.getSelectedGBE());
		nonrep("1e-4");
		addBasicEvent();
		// The tree screen is active here, and the library's New item isn't visible on it, so the
		// library is shown again before B is created.
		assertFalse(Ui.get(StartTest.item("Generic basic events", "New generic basic event...")::isVisible));
		FaultTreePresenterTest.click("Generic basic events", "Show library");
		newGbe("B");
		nonrep("2e-4");
		addBasicEvent();
		assertEquals("TE:OR(A,B)", FaultTreePresenterTest.tree(ft.getTopEvent()));
		FaultTreePresenterTest.click("Calc", "Evaluate");
		// The top gate is an OR of two independent events, so Q = 1 - (1-q_A)(1-q_B).
		assertEquals(1 - (1 - q(LA)) * (1 - q(LB)), ft.getQ_mean(), 1e-12);

		// the creation of B isn't undone while T uses B; once T's edit is undone it is, and redo brings the same event back
		CGenericBasicEvent b = library.getGenericBasicEvent("B");
		FaultTreePresenterTest.click("Generic basic events", "Show library");
		FaultTreePresenterTest.click("Edit", "Undo");
		FaultTreePresenterTest.click("Edit", "Undo");
		// The first two undos take back B's value edits, and the third reaches B's creation, which
		// is refused.
		FaultTreePresenterTest.click("Edit", "Undo");
		assertEquals("Error: Generic basic event 'B' is used in a model, so its creation cannot be undone.", StartTest.status());
		assertSame(b, library.getGenericBasicEvent("B"));
		// The tree keeps its own undo history, so T has to be active to take B out of it.
		p = Ui.activate("T");
		FaultTreePresenterTest.click("Edit", "Undo");
		assertEquals("TE:OR(A)", FaultTreePresenterTest.tree(ft.getTopEvent()));
		FaultTreePresenterTest.click("Generic basic events", "Show library");
		FaultTreePresenterTest.click("Edit", "Undo");
		assertNull(library.getGenericBasicEvent("B"));
		// Only A is left.
		assertEquals(1, library.getNGenericBasicEvents());
		FaultTreePresenterTest.click("Edit", "Redo");
		FaultTreePresenterTest.click("Edit", "Redo");
		FaultTreePresenterTest.click("Edit", "Redo");
		// assertSame shows that redo brings back the very same object, and the lambda check shows
		// its rate came back with it.
		assertSame(b, library.getGenericBasicEvent("B"));
		assertEquals(LB, b.getLambdaOp());
	}

	/** A (λ = 1e-4) used by T, B (λ = 2e-4) and the repairable C unused */
	void usedAndUnused() throws Exception {
		newGbe("A");
		nonrep("1e-4");
		addBasicEvent();
		FaultTreePresenterTest.click("Generic basic events", "Show library");
		newGbe("B");
		nonrep("2e-4");
		// C is never set to non-repairable, so the exports below list it as Repairable.
		newGbe("C");
	}

	@Test
	void unusedEventsAreRemoved() throws Exception {
		usedAndUnused();
		FaultTreePresenterTest.click("Generic basic events", "Remove unused generic basic events");
		// The messages are joined without a separator, C first, then B.
		assertEquals("C removed.B removed.", StartTest.status());
		assertEquals(1, library.getNGenericBasicEvents());
		assertNotNull(library.getGenericBasicEvent("A"));
		// C was the selected event, and removing it leaves nothing selected.
		assertNull(lp.getSelectedGBE());
	}

	@Test
	void theLibraryAndItsUsedEventsAreExported() throws Exception {
		usedAndUnused();
		File all = new File(dir, "all.csv"), used = new File(dir, "used.csv"), list = new File(dir, "used.txt");
		FaultTreePresenterTest.click("Generic basic events", "Export library as CSV...", StartTest.choosing(all));
		// This export asks a question before the file chooser. Answering Yes writes only the used
		// events, as the used.csv check shows.
		FaultTreePresenterTest.click("Generic basic events", "Export library as CSV...", d -> {
			JOptionPane pane = Ui.find(d, JOptionPane.class);
			if (pane != null)
				pane.setValue(JOptionPane.YES_OPTION);
			else
				StartTest.choosing(used).accept(d);
		});
		FaultTreePresenterTest.click("Generic basic events", "Export list of used generic basic events...", StartTest.choosing(list));
		List<String> allLines = Files.readAllLines(all.toPath());
		// One header line and one line per event.
		assertEquals(4, allLines.size());
		assertTrue(allLines.get(1).startsWith("\"A\";\"\";\"Non repairable\";1.000E-04;"), allLines.get(1));
		assertTrue(allLines.get(2).startsWith("\"B\";\"\";\"Non repairable\";2.000E-04;"), allLines.get(2));
		assertTrue(allLines.get(3).startsWith("\"C\";\"\";\"Repairable\";"), allLines.get(3));
		// The used-only file holds the header and A, the only event T uses.
		assertEquals(allLines.subList(0, 2), Files.readAllLines(used.toPath()));
		// Usages are listed per event and again per model, with the model named as project.model.
		assertEquals(List.of("Usage(s) of each generic basic event:", "A: Plant.T; ", "", "Usage per model:", "Plant.T: A"),
				Files.readAllLines(list.toPath()));
	}

	@Test
	void theEventsOfOneModelAreListed() throws Exception {
		usedAndUnused();
		FaultTreePresenterTest.click("Generic basic events", "Show generic basic events of one model...", FaultTreePresenterTest.pane(pane -> {
			// Choosing NONREP leaves out C, which is repairable.
			pane.setInputValue(GBEmodels.NONREP);
			pane.setValue(JOptionPane.OK_OPTION);
		}));
		HTMLFrame frame = Ui.window(HTMLFrame.class);
		assertEquals("Generic Basic Events of type NONREP in Library Plant", Ui.get(frame::getTitle));
		// All whitespace is removed so that the cell checks don't depend on how the HTML is laid
		// out.
		String shown = Ui.get(() -> Ui.find(frame, JEditorPane.class).getText()).replaceAll("\\s+", "");
		// The third cell lists the models that use the event: T for A, nothing for B.
		assertTrue(shown.contains("<td>A</td><td></td><td>T</td><td>1.000E-04</td>"), shown);
		assertTrue(shown.contains("<td>B</td><td></td><td></td><td>2.000E-04</td>"), shown);
		assertFalse(shown.contains("<td>C</td>"), shown);
		Ui.edt(frame::dispose);
	}

	@Test
	void emptyAndDuplicateNamesAreRefused() throws Exception {
		newGbe("A");
		newGbe("B");
		// This is the name field of the panel for B, the event selected last.
		JTextField name = FaultTreePresenterTest.control(GenericBasicEventPropertiesPanel.class, JTextField.class, "NameTextField");
		FaultTreePresenterTest.type(name, "");
		assertEquals("Error: '' is no valid name of a generic basic event.", StartTest.status());
		// After an empty name is refused, the field shows B again.
		assertEquals("B", Ui.get(name::getText));
		FaultTreePresenterTest.type(name, "A");
		assertEquals("Error: Generic Basic Event named 'A' already exists.", StartTest.status());
		assertEquals("B", lp.getSelectedGBE().getName());

		// Names are checked at creation too: blank, duplicate and dotted names are refused, and
		// the count stays at 2.
		newGbe(" ");
		assertEquals("Error: ' ' is no valid name of a generic basic event.", StartTest.status());
		newGbe("A");
		assertEquals("Error: Generic Basic Event named 'A' already exists.", StartTest.status());
		newGbe("A.B");
		assertEquals("Error: 'A.B' is no valid name of a generic basic event.", StartTest.status());
		assertEquals(2, library.getNGenericBasicEvents());
		// only the two new events are undone
		FaultTreePresenterTest.click("Edit", "Undo");
		FaultTreePresenterTest.click("Edit", "Undo");
		assertEquals(0, library.getNGenericBasicEvents());
		// The refused names left no undo steps, so Undo is disabled after the two creations are
		// undone.
		assertFalse(Ui.get(StartTest.item("Edit", "Undo")::isEnabled));
	}

	@Test
	void typingAfterAnUndoDropsTheRedo() throws Exception {
		newGbe("A");
		// The presenter's edit callbacks are called directly on the event dispatch thread instead
		// of through the panel.
		Ui.edt(() -> lp.gbeDescriptionChanged("Pump"));
		Ui.edt(() -> lp.gbeNameChanged("P1"));
		FaultTreePresenterTest.click("Edit", "Undo");
		Ui.edt(() -> lp.gbeDescriptionChanged("Pump fails"));
		// A new edit after an undo clears the redo history.
		assertFalse(Ui.get(StartTest.item("Edit", "Redo")::isEnabled));
	}

	@Test
	void aValueThatIsNoNumberKeepsTheEditorsMessage() throws Exception {
		newGbe("A");
		nonrep("1e-4");
		JTextField lambda = FaultTreePresenterTest.control(NonRepairableProbValuesPanel.class, JTextField.class, "valueLambdaO");
		FaultTreePresenterTest.type(lambda, "abc");
		// A non-number is reported by the editor and stored as -1. Typing -1 explicitly is then
		// clamped to 0.
		assertEquals("Error: Not a double value. Set to -1.", StartTest.status());
		FaultTreePresenterTest.type(lambda, "-1");
		assertEquals("lambda_op < 0. Set to 0.", StartTest.status());
		assertEquals(0, library.getGenericBasicEvent("A").getLambdaOp());
	}
}
