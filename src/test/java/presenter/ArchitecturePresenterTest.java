/*
 * Drives the architecture editor end to end. Setup writes a project plus an architecture file with
 * two nets and opens it. select() picks a net the way a tree click does, menu() fires main-menu
 * items, and the tests then check the CNet objects directly. The first test edits N1 in the shown
 * panel, saves, walks back and forth through the undo history and reopens to read the saved values
 * back. The second test checks that undo and save-all on an untouched architecture change neither
 * the model nor the file's modification time.
 */
package presenter;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom2.Element;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import model.Fixture;
import model.architecture.CArchitecture;
import model.architecture.CNet;
import view.ArchNetPropertiesPanel;

/**
 * The architecture of a project (P.arc: nets N1 of type WIRE and N2 of type BUS): its nets are
 * selected in the project tree and edited in the ArchNetPropertiesPanel shown then.
 */
@Timeout(60)
class ArchitecturePresenterTest {

	@TempDir
	File dir;

	@BeforeEach
	void open() throws Exception {
		File prj = Ui.write(Fixture.project("P", 1000), dir);
		// The root element and each net element use CArchitecture.ARCHNS. The label and type
		// attributes are what select() and the type assertions later match: N1 starts as WIRE and
		// N2 as BUS.
		Element arch = new Element("architecture", CArchitecture.ARCHNS);
		for (String[] n : new String[][] {{"N1", "WIRE"}, {"N2", "BUS"}})
			arch.addContent(new Element("net", CArchitecture.ARCHNS).setAttribute("label", n[0]).setAttribute("type", n[1]));
		Fixture.write(arch, new File(dir, "P.arc"));
		Ui.open(prj);
	}

	@AfterEach
	void close() throws Exception {
		Ui.close();
	}

	/** Selects the net in the project tree as a click does; @return the net */
	static CNet select(String label) throws Exception {
		return Ui.get(() -> {
			JTree tree = Ui.find(Presenter.mainWindow.getContentPane(), JTree.class);
			// getRowCount() is read again on each pass, so rows that appear under a node expanded
			// earlier are expanded too. The second loop then sees every node.
			for (int i = 0; i < tree.getRowCount(); i++)
				tree.expandRow(i);
			for (int i = 0; i < tree.getRowCount(); i++) {
				Object o = ((DefaultMutableTreeNode) tree.getPathForRow(i).getLastPathComponent()).getUserObject();
				// The first row whose user object is a CNet with this label is selected. If no
				// CNet has the label, null is returned, which the callers assert against.
				if (o instanceof CNet && ((CNet) o).getLabel().equals(label)) {
					tree.setSelectionRow(i);
					return (CNet) o;
				}
			}
			return null;
		});
	}

	static void menu(String menu, String item) throws Exception {
		Ui.edt(() -> {
			JMenu m = Ui.findAll(Presenter.mainWindow.getJMenuBar(), JMenu.class).stream()
					.filter(x -> x.getText().equals(menu)).findFirst().get();
			for (int i = 0; i < m.getItemCount(); i++) {
				JMenuItem it = m.getItem(i);
				if (it != null && it.getText().equals(item)) {
					// A disabled item fails the test here instead of being skipped silently. Every
					// item with the matching text, in the first menu with that title, is clicked.
					assertTrue(it.isEnabled(), item);
					it.doClick();
				}
			}
		});
	}

	@Test
	void netLabelAndTypeAreChangedSavedAndUndone() throws Exception {
		CNet net = select("N1");
		assertNotNull(net, "N1 in the project tree");
		ArchNetPropertiesPanel panel = Ui.get(() -> Ui.find(Presenter.mainWindow.getContentPane(), ArchNetPropertiesPanel.class));
		assertNotNull(panel, "the net's panel is shown");
		Ui.edt(() -> {
			JTextField label = Ui.find(panel, JTextField.class, "netLabelTextField");
			label.setText("Supply");
			// postActionEvent fires the field's action as Enter would, so the label is committed
			// before the type button is clicked.
			label.postActionEvent();
			Ui.find(panel, JRadioButton.class, "netTypeBusButton").doClick();
		});
		assertEquals("Supply", net.getLabel());
		assertEquals(CNet.NetTypes.BUS, net.getNetType());
		assertNotNull(select("Supply"), "the tree shows the new label");

		menu("File", "Save all");
		// Undo steps come back in reverse order: first the type (BUS back to WIRE), then the
		// label. Saving in between leaves both steps in the history.
		menu("Edit", "Undo");
		assertEquals(CNet.NetTypes.WIRE, net.getNetType());
		menu("Edit", "Undo");
		assertEquals("N1", net.getLabel());
		assertTrue(Ui.find(panel, JRadioButton.class, "netTypeWireButton").isSelected(), "the panel shows the undone type");
		menu("Edit", "Redo");
		assertEquals("Supply", net.getLabel());

		// The reopened project reads the file written by Save all before the undos. So it holds
		// Supply and BUS, although the net in memory ended with Supply and WIRE after the redo.
		Ui.reopen();
		CNet saved = select("Supply");
		assertNotNull(saved, "the saved label is read again");
		assertEquals(CNet.NetTypes.BUS, saved.getNetType());
	}

	@Test
	void withoutChangesNothingIsWrittenOrUndone() throws Exception {
		File arc = new File(dir, "P.arc");
		// Setting the time to 0 lets the later check tell whether saveAll rewrote P.arc.
		// setLastModified returns false if the file system refuses, so it is asserted.
		assertTrue(arc.setLastModified(0));
		CNet net = select("N2");
		Ui.edt(() -> {
			// Undo with no edit made must leave N2 as BUS and isChanged false.
			ArchitecturePresenter.undo();
			Presenter.saveAll();
		});
		assertEquals(CNet.NetTypes.BUS, net.getNetType());
		assertEquals(0, arc.lastModified(), "an unchanged architecture is not written");
		assertFalse(Ui.get(ArchitecturePresenter::isChanged));
	}
}
