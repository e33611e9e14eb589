/*
 * Builds and evaluates a fault tree OR(A, AND(B, C)), writes a Word report on it and reads the
 * document text and picture back with Apache POI. The report draws the tree through a fault tree
 * presenter, which is registered with Presenter first. ReportOptions are static and set before
 * each write; they ask for at most one cut set and the Fussell-Vesely importance. The report is
 * written once, then updated in the same file, and must still hold the title once.
 */
package presenter.report;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.nio.file.Path;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import model.CGenericBasicEvent;
import model.CPackage;
import model.CSystemModel;
import model.Fixture;
import model.faulttree.CFaultTree;
import model.faulttree.CGateEvent;
import model.faulttree.CTreeBasicEvent;
import presenter.FaultTreePresenter;
import presenter.Presenter;
import presenter.ProgressMonitor;
import presenter.ProjectMemberPresenter;

/**
 * Writes the report of an evaluated fault tree OR(A, AND(B, C)) and
 * reads the document back.
 */
class ReportDocxTest {

	@TempDir
	Path dir;

	@Test
	void reportHoldsDrawingValuesAndCutSets() throws Exception {
		// The rates 1e-4, 2e-4 and 3e-4 over 1000 give 1 - e^-0.1 ≈ 0.095 for the cut set {A} and
		// (1 - e^-0.2)(1 - e^-0.3) ≈ 0.047 for {B, C}.
		CPackage pack = Fixture.project("P", 1000);
		CGenericBasicEvent a = Fixture.nonrep(pack, "A", 1e-4), b = Fixture.nonrep(pack, "B", 2e-4),
			c = Fixture.nonrep(pack, "C", 3e-4);
		CFaultTree tree = new CFaultTree(pack, "Top", null);
		pack.addModel(tree);
		tree.setDescription(Presenter.getSelectedLanguageString(), "Loss of function");
		tree.setCalcValue(CSystemModel.CalcValues.Q);
		CGateEvent top = tree.getTopEvent();
		top.setType(CGateEvent.GateTypes.OR);
		tree.addBranch(top, new CTreeBasicEvent(tree, top, a), -1);
		CGateEvent and = new CGateEvent(tree, top);
		and.setName("G1");
		and.setType(CGateEvent.GateTypes.AND);
		tree.addBranch(top, and, -1);
		tree.addBranch(and, new CTreeBasicEvent(tree, and, b), -1);
		tree.addBranch(and, new CTreeBasicEvent(tree, and, c), -1);
		ProgressMonitor monitor = new ProgressMonitor(null, "test", "test");
		assertTrue(tree.evaluateSystemModel(monitor));

		// the drawing is made by the fault tree's presenter, registered as the project loader does
		FaultTreePresenter presenter = new FaultTreePresenter(tree, dir.toFile());
		// addPresenter is not reachable from this package, so it is called by reflection after
		// setAccessible.
		Method add = Presenter.class.getDeclaredMethod("addPresenter", ProjectMemberPresenter.class);
		add.setAccessible(true);
		add.invoke(null, presenter);

		// These options are static, so they hold for all later reports in the same JVM and are set
		// here explicitly.
		ReportOptions.includeCutsets = true;
		ReportOptions.maxCutsets = 1;
		ReportOptions.importancies.clear();
		ReportOptions.importancies.add(CSystemModel.ImportanceTypes.FV_BE);
		File out = dir.resolve("report.docx").toFile();
		// Without an existing document, a new one is written to out.
		assertTrue(ReportDocx.updateReport(monitor, null, "Safety report", out));
		// updating the report again replaces it instead of adding a second one
		assertTrue(ReportDocx.updateReport(monitor, out, "Safety report", out));
		// The updated report records page 2 for the tree.
		assertEquals("2", Presenter.reportPages.get(tree));

		try (XWPFDocument doc = new XWPFDocument(new FileInputStream(out))) {
			String text = new XWPFWordExtractor(doc).getText();
			assertEquals(text.indexOf("Safety report"), text.lastIndexOf("Safety report"), text);
			assertTrue(text.contains("Loss of function"), text);
			assertTrue(text.contains("Q_mean\t" + Presenter.ExpFormat_1_2.format(tree.getQ_mean())), text);
			// the largest cut set {A} only, by maxCutsets
			assertTrue(text.contains("A\t"), text);
			// With maxCutsets 1, {A} is printed and the remaining cut set {B, C} is reported as
			// one line not shown.
			assertTrue(text.contains("1 more lines not shown."), text);
			assertTrue(text.contains(CSystemModel.getImportanceTypeName(CSystemModel.ImportanceTypes.FV_BE)), text);
			assertEquals(1, doc.getAllPictures().size());
			double w = doc.getParagraphs().stream().flatMap(q -> q.getRuns().stream())
					.flatMap(r -> r.getEmbeddedPictures().stream()).findFirst().get().getWidth();
			// 0.75 converts screen pixels at 96 per inch to points at 72 per inch, with a
			// tolerance of one point.
			assertEquals(0.75 * presenter.getWidth100(), w, 1, "pt, as on the screen at 100 %");
		}
	}
}
