/*
 * Saves a project folder built in memory, opens it in the running program and checks what comes
 * back, then checks the user's edits to that project through its windows. Each test gets a fresh
 * instance, so the constructor builds a new project each time. That project has two packages and
 * three models: a fault tree over A and B, a component and an event tree in "sub". Most tests
 * first call open, which writes the folder into the temporary directory and loads it. They then
 * work on the reloaded project that Presenter.getProject returns, not on the fields. Edits made
 * through the screen are checked only after "Save all" and a reopen. After each test the project
 * is closed unsaved.
 */
package presenter;

import static org.junit.jupiter.api.Assertions.*;
import static presenter.StartTest.*;

import java.io.File;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTree;

import org.jdom2.Element;
import org.jdom2.Namespace;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import model.CGenericBasicEvent;
import model.CPackage;
import model.CProject;
import model.EditReturn;
import model.EditReturn.Editcodes;
import model.Fixture;
import model.component.CComponent;
import model.eventtree.CCase;
import model.eventtree.CCondition;
import model.eventtree.CCrotch;
import model.eventtree.CDamage;
import model.eventtree.CEventTree;
import model.faulttree.CFaultTree;
import model.faulttree.CGateEvent;
import model.faulttree.CTreeBasicEvent;
import view.MyTextField;
import view.ProjectPropertiesPanel;
import view.SystemModelPropertiesPanel;

/**
 * A project folder as the program writes and reads it: the project file and the global package's
 * library and models in the project directory, each further package in a subdirectory with its
 * own library; then what the user changes of the project: its languages, the names of models,
 * mission times, the project's properties and its packages.
 */
@Timeout(60)
class ProjectFolderTest {

	/**
	 * T is the project's life time; L1 and L2 are the rates of A and B, and QF is the value given
	 * to F.
	 */
	static final double T = 1000, L1 = 1e-4, L2 = 2e-4, QF = 0.1;

	/**
	 * JUnit gives each test its own empty directory, so folders written by earlier tests never mix
	 * in.
	 */
	@TempDir
	File dir;

	final ProgressMonitor monitor = Fixture.monitor();
	final CPackage global = Fixture.project("P", T);
	/**
	 * Field initializers run in declaration order, so this is read only after Fixture.project has
	 * run.
	 */
	final CProject project = Presenter.getProject();
	final CPackage sub = new CPackage(project, "sub");
	/**
	 * A and B go into the global package's library and F into sub's, which the loaded libraries
	 * are checked against.
	 */
	final CGenericBasicEvent a = Fixture.nonrep(global, "A", L1), b = Fixture.nonrep(global, "B", L2),
		f = Fixture.condition(sub, "F", QF);
	final CFaultTree ft = new CFaultTree(global, "FT", null);
	final CComponent comp = new CComponent(global, "C");
	final CEventTree et = new CEventTree(sub, "ET");

	/**
	 * JUnit makes one instance per test method, so every test starts from this same unsaved
	 * project.
	 */
	ProjectFolderTest() {
		global.addModel(ft);
		global.addModel(comp);
		sub.addModel(et);
		CGateEvent top = ft.getTopEvent();
		// The asserted Q_mean is that of A OR B under the top event: 1 - exp(-(L1 + L2) * T).
		ft.addBranch(top, new CTreeBasicEvent(ft, top, a), -1);
		ft.addBranch(top, new CTreeBasicEvent(ft, top, b), -1);
		CCondition c1 = new CCondition(et, "C1");
		et.insertCondition(null, c1);
		et.addCase(c1, new CCase(et, f), -1);
		// The cast relies on the first consequence being a crotch once condition C1 and its case
		// for F are added.
		CCrotch root = (CCrotch) et.getFirstConsequence();
		((CDamage) root.getConsequence(1)).setGenericDamage(et.getGenericDamage("No Damage"));
	}

	@AfterEach
	void close() throws Exception {
		// Some tests never start the program, so the window is started before the open project is
		// closed with "No" to any question.
		Ui.start();
		Ui.close();
	}

	/** Saves the project folder and opens it in the program */
	void open() throws Exception {
		// Ui.write returns the project file it saved, and that file is opened as the user's File >
		// Open project would.
		Ui.open(Ui.write(global, dir, ft, comp, et));
	}

	@Test
	void saveAndLoadProjectFolder() throws Exception {
		// The in-memory models are evaluated before saving, so F_T and THR of the originals can be
		// compared with the reloaded ones.
		assertTrue(ft.evaluateSystemModel(monitor));
		assertTrue(comp.evaluateSystemModel(monitor));
		assertTrue(et.calcSteadyState(monitor));
		project.setDescription("english", "Test project");
		open();
		CProject p = Presenter.getProject();

		assertEquals(T, p.getProjectSystemLifeTime());
		assertEquals("Test project", p.getDescription("english"));
		assertEquals(2, p.getNPackages());
		CPackage g = p.getGlobalPackage(), s = p.getPackage("sub");
		assertEquals("P", g.getPackageName());
		assertTrue(g.getLibrary().getGenericBasicEvent("B").isEqual(b));
		assertTrue(s.getLibrary().getGenericBasicEvent("F").isEqual(f));
		// A lives in the global library only, so the sub package's own library must not hold it
		// after loading.
		assertNull(s.getLibrary().getGenericBasicEvent("A"));

		CFaultTree ft2 = (CFaultTree) g.getSystemModel("FT");
		assertSame(ft2, s.getSystemModel("FT"), "global models are seen from every package");
		assertTrue(ft2.evaluateSystemModel(monitor));
		// With L1 + L2 = 3e-4 and T = 1000, the expected value is 1 - e^-0.3, about 0.2592.
		assertEquals(1 - Math.exp(-(L1 + L2) * T), ft2.getQ_mean(), 1e-12);
		CComponent comp2 = (CComponent) g.getModel("C");
		assertTrue(comp2.evaluateSystemModel(monitor));
		assertEquals(comp.getF_T(), comp2.getF_T(), 1e-15);
		CEventTree et2 = (CEventTree) s.getModel("ET");
		assertTrue(et2.calcSteadyState(monitor));
		assertEquals(QF, et2.getRisk(), 1e-15);
		assertEquals(et.getTHR(), et2.getTHR(), 1e-12);
	}

	@Test
	void addedLanguageIsSavedAndOfferedAgain() throws Exception {
		open();
		select("P/Library");
		LibraryPresenter lib = (LibraryPresenter) Presenter.getActivePresenter();
		// The event is taken from the reopened project, because field a belongs to the unsaved
		// copy.
		CGenericBasicEvent a1 = Presenter.getProject().getGlobalPackage().getLibrary().getGenericBasicEvent("A");
		Ui.edt(() -> {
			lib.setSelectedGBE(a1);
			lib.gbeDescriptionChanged("Pump fails");
		});
		Ui.edt(() -> Ui.find(Presenter.mainWindow.getContentPane(), JComboBox.class).setSelectedItem("deutsch"));
		assertEquals("deutsch", Presenter.getSelectedLanguageString());
		Ui.edt(() -> Ui.find(Presenter.mainWindow.getContentPane(), JTextArea.class, "gbeDescriptionTextArea").setText("Pumpe fällt aus"));
		// the german text is an undo step of its own
		Ui.edt(lib::undo);
		assertEquals("Pump fails", a1.getDescription("english"));
		// Redo puts the German text back so that it is saved.
		Ui.edt(lib::redo);
		Ui.edt(item("File", "Save all")::doClick);
		Ui.reopen();

		JComboBox<?> languages = Ui.get(() -> Ui.find(Presenter.mainWindow.getContentPane(), JComboBox.class));
		// After reopening, the language box offers both languages in this order.
		assertEquals(List.of("english", "deutsch"), Ui.get(() -> List.of(languages.getItemAt(0), languages.getItemAt(1))));
		CGenericBasicEvent a2 = Presenter.getProject().getGlobalPackage().getLibrary().getGenericBasicEvent("A");
		assertEquals("Pumpe fällt aus", a2.getDescription("deutsch"));
		assertEquals("Pump fails", a2.getDescription("english"));
	}

	@Test
	void aModelIsRenamedOnlyToAValidName() throws Exception {
		open();
		FaultTreePresenter p = Ui.activate("FT");
		// An empty name is refused: the status shows an error, the name stays FT and the model's
		// file stays on disk.
		assertFalse(Ui.get(() -> p.renameModel("")));
		assertTrue(status().startsWith("Error:"), status());
		assertEquals("FT", p.getMemberName());
		assertTrue(new File(dir, "FT.ftl").exists(), "nothing is deleted");
		assertTrue(Ui.get(() -> p.renameModel("Tree")));
		// A valid rename writes the new file and removes FT.ftl.
		assertFalse(new File(dir, "FT.ftl").exists());
		Ui.reopen();
		assertNotNull(Presenter.getProject().getGlobalPackage().getModel("Tree"));
	}

	@Test
	void missionTimesSetOnScreenAreEvaluatedAndSaved() throws Exception {
		open();
		FaultTreePresenter p = Ui.activate("FT");
		missionTime(p, "2000");
		// At a mission time of 2000, the expected value is 1 - e^-0.6, about 0.4512.
		assertEquals(1 - Math.exp(-(L1 + L2) * 2000), ((CFaultTree) p.model).getQ_mean(), 1e-12);

		// the project's node shows the project's properties
		Ui.edt(() -> {
			JTree tree = Ui.find(Presenter.mainWindow.getContentPane(), JTree.class);
			// Row 0 is the tree's root, the project node.
			tree.setSelectionRow(0);
		});
		ProjectPropertiesPanel panel = Ui.get(() -> Ui.find(Presenter.mainWindow.getContentPane(), ProjectPropertiesPanel.class));
		Ui.edt(() -> {
			Ui.find(panel, MyTextField.class).setText("500");
			// postActionEvent fires the field's action listeners as Enter would; the value must be
			// committed before the description is typed.
			Ui.find(panel, MyTextField.class).postActionEvent();
			Ui.find(panel, JTextArea.class).setText("Plant");
		});
		Ui.edt(item("File", "Save all")::doClick);
		Ui.reopen();

		assertEquals(500, Presenter.getProject().getProjectSystemLifeTime());
		assertEquals("Plant", Presenter.getProject().getDescription("english"));
		p = Ui.activate("FT");
		// The model's own mission time of 2000 survives saving and reopening, apart from the
		// project's 500.
		assertEquals(2000, ((CFaultTree) p.model).getModelMissionTime());
		missionTime(p, "");
		// With the model's mission time emptied, the tree is evaluated over the project's life
		// time of 500: 1 - e^-0.15, about 0.1393.
		assertEquals(1 - Math.exp(-(L1 + L2) * 500), ((CFaultTree) p.model).getQ_mean(), 1e-12);
	}

	/** Types the mission time into the fault tree's properties panel and evaluates the tree */
	static void missionTime(FaultTreePresenter p, String text) throws Exception {
		Ui.edt(() -> {
			// The first MyTextField in the system model's properties panel is taken to be the
			// mission time.
			MyTextField field = Ui.find(Ui.find(Presenter.mainWindow.getContentPane(), SystemModelPropertiesPanel.class), MyTextField.class);
			field.setText(text);
			field.postActionEvent();
		});
		// calc runs in its own Swing call, after the posted action has set the mission time.
		Ui.edt(p::calc);
	}

	@Test
	void onlyAnEmptyPackageIsRemoved() throws Exception {
		// The package is created before open, so Ui.write saves it with a library of its own.
		new CPackage(project, "empty");
		open();
		// The global package and sub both hold models, so each removal is refused with an error in
		// the status line.
		for (String pkg : new String[] {"P/P", "P/sub"}) {
			select(pkg);
			Ui.answering(pane -> pane.setValue(JOptionPane.OK_OPTION), item("File", "Remove package...")::doClick);
			assertTrue(status().startsWith("Error: Cannot remove"), status());
		}
		select("P/empty");
		// The confirmation is answered with OK; removing the empty package drops its tree node and
		// its subdirectory.
		Ui.answering(pane -> pane.setValue(JOptionPane.OK_OPTION), item("File", "Remove package...")::doClick);
		assertFalse(tree().contains("P/empty"));
		assertFalse(new File(dir, "empty").exists());
		Ui.reopen();
		assertNull(Presenter.getProject().getPackage("empty"));
		assertNotNull(Presenter.getProject().getPackage("sub"));
	}

	@Test
	void namesStayUnique() throws Exception {
		// Names of models must be unique in a package: FT cannot take the component's name C.
		assertEquals(Editcodes.OP_NOT_POSS, ft.setName("C").code, "used in the package");
		// The event tree in sub cannot take FT either, since global models are visible from every
		// package.
		assertEquals(Editcodes.OP_NOT_POSS, et.setName("FT").code, "used in the global package");
		EditReturn er = ft.setName("FT1");
		assertSame(ft, global.getModel("FT1"));
		// The EditReturn carries its undo; running it restores the name FT.
		er.getUndo().undo();
		assertEquals("FT", ft.getName());

		assertEquals(Editcodes.OP_NOT_POSS, global.setGBEName(a, "B").code);
		// "A+B" is refused as well as the name B that is already taken.
		assertEquals(Editcodes.OP_NOT_POSS, global.setGBEName(a, "A+B").code);
		global.createGenericBasicEvent("B");
		// Creating a second B adds nothing: the library still holds only A and B.
		assertEquals(2, global.getLibrary().getNGenericBasicEvents());
		er = global.setGBEName(a, "A1");
		assertEquals(Editcodes.CHANGED, er.code);
		er.getUndo().undo();
		// Undo gives the same object back under its old name.
		assertSame(a, global.getLibrary().getGenericBasicEvent("A"));

		Element lib = global.getLibrary().marshalToXml("P");
		// The first operational_nonrep element is cloned and renamed to B, so the library XML
		// holds B twice.
		Element twin = lib.getChildren("operational_nonrep", CProject.COMMONNS).get(0).clone();
		twin.setAttribute("name", "B");
		lib.addContent(twin);
		global.getLibrary().reload(Fixture.roundTrip(lib));
		assertEquals(2, global.getLibrary().getNGenericBasicEvents(), "the second B is not loaded");
		// The B already loaded keeps its rate L2, so the duplicate is skipped rather than
		// replacing it.
		assertEquals(L2, global.getLibrary().getGenericBasicEvent("B").getLambdaOp());
	}

	@Test
	void projectFileFormats() {
		Namespace v6 = CProject.getV6ProjectNamespace();
		Element old = new Element("project", v6);
		// A project in the v6 namespace keeps its settings as data elements keyed by name.
		old.addContent(new Element("data", v6).setAttribute("key", "MISSION_TIME").setText("500"));
		old.addContent(new Element("data", v6).setAttribute("key", "project_type").setText("qualitative"));
		CProject p = new CProject("old", old);
		assertEquals(CProject.CreationStates.OK, p.getStatus());
		assertEquals(500, p.getProjectSystemLifeTime());
		assertEquals(CFaultTree.FTEvaluationTypes.QUALITATIVE, p.getEvaluationType());
		// A root in any other namespace gives the status NOK.
		assertEquals(CProject.CreationStates.NOK, new CProject("x", new Element("project", Namespace.getNamespace("other"))).getStatus());
	}
}
