package model;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.jdom2.Element;
import org.jdom2.Namespace;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import model.EditReturn.Editcodes;
import model.component.CComponent;
import model.eventtree.CCase;
import model.eventtree.CCondition;
import model.eventtree.CCrotch;
import model.eventtree.CDamage;
import model.eventtree.CEventTree;
import model.faulttree.CFaultTree;
import model.faulttree.CGateEvent;
import model.faulttree.CTreeBasicEvent;
import presenter.OpenProject;
import presenter.ProgressMonitor;

/**
 * A project folder as the program writes and reads it: the project file and the global package's
 * library and models in the project directory, each further package in a subdirectory with its
 * own library.
 */
class ProjectFolderTest {

	static final double T = 1000, L1 = 1e-4, L2 = 2e-4, QF = 0.1;

	@TempDir
	File dir;

	final ProgressMonitor monitor = Fixture.monitor();
	final CPackage global = Fixture.project("P", T);
	final CProject project = global.project;
	final CPackage sub = new CPackage(project, "sub");
	final CGenericBasicEvent a = Fixture.nonrep(global, "A", L1), b = Fixture.nonrep(global, "B", L2),
		f = Fixture.condition(sub, "F", QF);
	final CFaultTree ft = new CFaultTree(global, "FT", null);
	final CComponent comp = new CComponent(global, "C");
	final CEventTree et = new CEventTree(sub, "ET");

	ProjectFolderTest() {
		global.addModel(ft);
		global.addModel(comp);
		sub.addModel(et);
		CGateEvent top = ft.getTopEvent();
		ft.addBranch(top, new CTreeBasicEvent(ft, top, a), -1);
		ft.addBranch(top, new CTreeBasicEvent(ft, top, b), -1);
		CCondition c1 = new CCondition(et, "C1");
		et.insertCondition(null, c1);
		et.addCase(c1, new CCase(et, f), -1);
		CCrotch root = (CCrotch) et.getFirstConsequence();
		((CDamage) root.getConsequence(1)).setGenericDamage(et.getGenericDamage("No Damage"));
	}

	/** Writes the project folder */
	void save() throws Exception {
		project.setDescription("english", "Test project");
		Fixture.write(project.toXMLElement(), new File(dir, "P.prj"));
		Fixture.write(global.getLibrary().marshalToXml("P"), new File(dir, "P.gbl"));
		Fixture.write(ft.marshalToXml("FT"), new File(dir, "FT.ftl"));
		Fixture.write(comp.marshalToXml("C"), new File(dir, "C.cmp"));
		File subDir = new File(dir, "sub");
		subDir.mkdir();
		Fixture.write(sub.getLibrary().marshalToXml("P"), new File(subDir, "sub.gbl"));
		Fixture.write(et.marshalToXml("ET"), new File(subDir, "ET.etf"));
	}

	/** @return the project read from the folder the way the project loader reads it */
	static CProject load(File dir, String name) throws Exception {
		CProject p = new CProject(name, Fixture.read(new File(dir, name + ".prj")));
		assertEquals(CProject.CreationStates.OK, p.getStatus());
		OpenProject.set(p);
		loadPackage(p, dir, name);
		for (File d : dir.listFiles(File::isDirectory))
			if (new File(d, d.getName() + ".gbl").exists())
				loadPackage(p, d, d.getName());
		return p;
	}

	/** Loads the library and the models of one package directory */
	static void loadPackage(CProject p, File d, String name) throws Exception {
		CPackage pkg = new CPackage(p, name);
		pkg.getLibrary().reload(Fixture.read(new File(d, name + ".gbl")));
		for (File file : d.listFiles(File::isFile)) {
			String n = file.getName().substring(0, file.getName().lastIndexOf('.'));
			CModel m = null;
			if (file.getName().endsWith(".ftl"))
				m = new CFaultTree(pkg, Fixture.read(file), n, e -> null);
			else if (file.getName().endsWith(".etf"))
				m = new CEventTree(pkg, Fixture.read(file), n);
			else if (file.getName().endsWith(".cmp"))
				m = new CComponent(pkg, Fixture.read(file), n);
			if (m != null) {
				assertEquals(CProject.CreationStates.OK, m.getStatus(), file.getName());
				pkg.addModel(m);
			}
		}
		pkg.loaded = true;
	}

	@Test
	void saveAndLoadProjectFolder() throws Exception {
		assertTrue(ft.evaluateSystemModel(monitor));
		assertTrue(comp.evaluateSystemModel(monitor));
		assertTrue(et.calcSteadyState(monitor));
		save();
		CProject p = load(dir, "P");

		assertEquals(T, p.getProjectSystemLifeTime());
		assertEquals("Test project", p.getDescription("english"));
		assertEquals(2, p.getNPackages());
		CPackage g = p.getGlobalPackage(), s = p.getPackage("sub");
		assertEquals("P", g.getPackageName());
		assertTrue(g.getLibrary().getGenericBasicEvent("B").isEqual(b));
		assertTrue(s.getLibrary().getGenericBasicEvent("F").isEqual(f));
		assertNull(s.getLibrary().getGenericBasicEvent("A"));

		CFaultTree ft2 = (CFaultTree) g.getSystemModel("FT");
		assertSame(ft2, s.getSystemModel("FT"), "global models are seen from every package");
		assertTrue(ft2.evaluateSystemModel(monitor));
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
	void namesStayUnique() throws Exception {
		assertEquals(Editcodes.OP_NOT_POSS, ft.setName("C").code, "used in the package");
		assertEquals(Editcodes.OP_NOT_POSS, et.setName("FT").code, "used in the global package");
		EditReturn er = ft.setName("FT1");
		assertSame(ft, global.getModel("FT1"));
		er.getUndo().undo();
		assertEquals("FT", ft.getName());

		assertEquals(Editcodes.OP_NOT_POSS, global.setGBEName(a, "B").code);
		assertEquals(Editcodes.OP_NOT_POSS, global.setGBEName(a, "A+B").code);
		global.createGenericBasicEvent("B");
		assertEquals(2, global.getLibrary().getNGenericBasicEvents());
		er = global.setGBEName(a, "A1");
		assertEquals(Editcodes.CHANGED, er.code);
		er.getUndo().undo();
		assertSame(a, global.getLibrary().getGenericBasicEvent("A"));

		Element lib = global.getLibrary().marshalToXml("P");
		Element twin = lib.getChildren("operational_nonrep", CProject.COMMONNS).get(0).clone();
		twin.setAttribute("name", "B");
		lib.addContent(twin);
		global.getLibrary().reload(Fixture.roundTrip(lib));
		assertEquals(2, global.getLibrary().getNGenericBasicEvents(), "the second B is not loaded");
		assertEquals(L2, global.getLibrary().getGenericBasicEvent("B").getLambdaOp());
	}

	@Test
	void projectFileFormats() {
		Namespace v6 = CProject.getV6ProjectNamespace();
		Element old = new Element("project", v6);
		old.addContent(new Element("data", v6).setAttribute("key", "MISSION_TIME").setText("500"));
		old.addContent(new Element("data", v6).setAttribute("key", "project_type").setText("qualitative"));
		CProject p = new CProject("old", old);
		assertEquals(CProject.CreationStates.OK, p.getStatus());
		assertEquals(500, p.getProjectSystemLifeTime());
		assertEquals(CFaultTree.FTEvaluationTypes.QUALITATIVE, p.getEvaluationType());
		assertEquals(CProject.CreationStates.NOK, new CProject("x", new Element("project", Namespace.getNamespace("other"))).getStatus());
	}
}
