/*
 * Starts the real program and uses it through its main window as a user would: menus are found by
 * their text and clicked on the Swing thread, and dialogs are answered by a helper thread in Ui.
 * Before each test the program is started once and any open project is closed, so every test sees
 * "No project" first. The project tree is read back as "parent/node" strings and nodes are clicked
 * by the same strings. Tests that change files work on a copy of example/PumpStation in their
 * temporary directory, so the checked-in example stays as it is. Saved state is checked by
 * reopening the project file.
 */
package presenter;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import model.CGenericBasicEvent;
import view.AboutBox;
import view.MainWindow;
import view.MemberTabbedPane;
import view.MyTextField;
import view.RepairableProbValuesPanel;
import view.TextOutput;

/**
 * The program as a user starts it: the main window, File > New project and File > Open project
 * with the example project of the README, an edit of a generic basic event in the library with
 * undo, redo and save, and Help > About; then the rules these rest on.
 */
@Timeout(value = 60, unit = TimeUnit.SECONDS)
class StartTest {

	/**
	 * A fresh temporary directory for each test holds the copied example or the new project
	 * folder.
	 */
	@TempDir
	File dir;

	@BeforeEach
	void start() throws Exception {
		// The program starts only once per JVM; closing answers "No" so a project left by an
		// earlier test is dropped unsaved.
		Ui.start();
		Ui.close();
	}

	@AfterEach
	void close() throws Exception {
		Ui.close();
	}

	/** @return the item of the main window's menu */
	static JMenuItem item(String menu, String text) throws Exception {
		// The search runs on the Swing thread; only the menu with the given text is walked.
		return Ui.get(() -> {
			for (int i = 0; i < Presenter.mainWindow.getJMenuBar().getMenuCount(); i++) {
				JMenu m = Presenter.mainWindow.getJMenuBar().getMenu(i);
				// JMenu.getItem returns null for separators, hence the null check.
				for (int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++)
					if (m.getItem(j) != null && m.getItem(j).getText().equals(text))
						return m.getItem(j);
			}
			// A missing item fails the test with its menu path, such as "File > Save all".
			throw new AssertionError(menu + " > " + text);
		});
	}

	/** Clicks the item; the user answers each dialog it shows */
	static void click(JMenuItem item, Consumer<JDialog> user) throws Exception {
		Ui.answeringDialogs(user, item::doClick);
	}

	/** @return a user who chooses the file in a file chooser and says "No" to questions */
	static Consumer<JDialog> choosing(File file) {
		// The helper thread hands every showing dialog to this user again every 30 ms, so a pane
		// is answered only while its value is still uninitialized.
		return d -> {
			JFileChooser chooser = Ui.find(d, JFileChooser.class);
			JOptionPane pane = Ui.find(d, JOptionPane.class);
			if (chooser != null) {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			} else if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE)
				Ui.NO.accept(pane);
		};
	}

	/** @return the project tree as paths "parent/node" of the texts shown, the root by itself */
	static List<String> tree() throws Exception {
		// Preorder enumeration lists the nodes depth-first as the tree shows them, whether
		// expanded or not; only one parent level is kept, e.g. "Unit/Library" for a subpackage's
		// library.
		return Ui.get(() -> {
			JTree tree = Ui.find(Presenter.mainWindow.getContentPane(), JTree.class);
			List<String> rows = new ArrayList<>();
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
			for (Object o : Collections.list(root.preorderEnumeration())) {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode) o;
				rows.add(n.isRoot() ? text(tree, n) : text(tree, (DefaultMutableTreeNode) n.getParent()) + "/" + text(tree, n));
			}
			return rows;
		});
	}

	static String text(JTree tree, DefaultMutableTreeNode n) {
		// The text comes from the cell renderer, so it is what the user sees, not the node's
		// toString; the cast needs the renderer's component to be a JLabel.
		return ((JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, n, false, false, n.isLeaf(), 0, false)).getText();
	}

	/** Clicks the node "parent/node" in the project tree, e.g. a package "project/package" */
	static void select(String path) throws Exception {
		Ui.edt(() -> {
			JTree tree = Ui.find(Presenter.mainWindow.getContentPane(), JTree.class);
			// Only visible rows are searched, so a node under a collapsed parent cannot be
			// selected; the root is skipped by the path count check, and when two rows match, the
			// last one stays selected.
			for (int r = 0; r < tree.getRowCount(); r++) {
				TreePath p = tree.getPathForRow(r);
				if (p.getPathCount() > 1 && path.equals(text(tree, (DefaultMutableTreeNode) p.getParentPath().getLastPathComponent()) + "/"
						+ text(tree, (DefaultMutableTreeNode) p.getLastPathComponent())))
					tree.setSelectionPath(p);
			}
		});
	}

	static String status() throws Exception {
		// The status line is the JLabel in the SOUTH place of the content pane's BorderLayout.
		return Ui.get(() -> ((JLabel) ((BorderLayout) Presenter.mainWindow.getContentPane().getLayout())
				.getLayoutComponent(BorderLayout.SOUTH)).getText());
	}

	/** @return the project file of a copy of the example project of the README */
	File example() throws Exception {
		// The path is relative to the working directory, so the tests must run from the project
		// root.
		Path source = Path.of("example", "PumpStation");
		Presenter.copyDirectory(source, dir.toPath().resolve("PumpStation"));
		return new File(dir, "PumpStation/PumpStation.prj");
	}

	@Test
	void mainWindowOpens() throws Exception {
		MainWindow w = Ui.window(MainWindow.class);
		assertNotNull(w);
		assertEquals(MainWindow.TITLE, Ui.get(w::getTitle));
		assertEquals(List.of("No project"), tree());
		assertTrue(Ui.get(item("File", "Open project...")::isEnabled));
		assertFalse(Ui.get(item("File", "Save all")::isEnabled));
	}

	@Test
	void newProjectMakesAFolderThatOpensAgain() throws Exception {
		File folder = new File(dir, "Plant");
		click(item("File", "New project..."), choosing(folder));
		assertEquals("Plant", Presenter.getProject().getProjectName());
		assertTrue(new File(folder, "Plant.prj").isFile());
		assertTrue(new File(folder, "Plant.gbl").isFile());
		// A new project shows its root, its global package of the same name and that package's
		// library.
		assertEquals(List.of("Plant", "Plant/Plant", "Plant/Library"), tree());

		Ui.close();
		// Closing the project empties the tree back to its placeholder row.
		assertEquals(List.of("No project"), tree());
		Ui.open(new File(folder, "Plant.prj"));
		assertEquals("Plant", Presenter.getProject().getProjectName());
		assertEquals(List.of("Plant", "Plant/Plant", "Plant/Library"), tree());
		assertEquals(MainWindow.TITLE + " - Plant", Ui.get(Presenter.mainWindow::getTitle));
	}

	@Test
	void openLoadsTheExampleProject() throws Exception {
		click(item("File", "Open project..."), choosing(example()));
		// The rows follow tree order: the global package's members, then each subpackage followed
		// by its own members.
		assertEquals(List.of("PumpStation", "PumpStation/PumpStation", "PumpStation/Library", "PumpStation/Motor",
				"PumpStation/NoDrain", "PumpStation/Overflow", "PumpStation/Unit", "Unit/Library", "Unit/PumpUnit",
				"PumpStation/Architecture", "Architecture/PowerBus", "Architecture/ControlLine"), tree());
		assertFalse(TextOutput.containsErrorMessage());
		assertEquals(8, Presenter.getProject().getGlobalPackage().getLibrary().getNGenericBasicEvents());

		// each member opens in its tab and draws
		for (String member : new String[] {"PumpStation/Library", "PumpStation/Motor", "PumpStation/NoDrain", "PumpStation/Overflow",
				"Unit/Library", "Unit/PumpUnit"}) {
			select(member);
			int width = Ui.get(() -> {
				Presenter.mainWindow.validate();
				Component c = Presenter.getActivePresenter().getGraphicComponent();
				// Painting into an image of the component's size fails with an exception if its
				// width or height is zero, even before the assertion below.
				c.paint(new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
				return c.getWidth();
			});
			assertTrue(width > 0, member);
			assertEquals(member.substring(member.indexOf('/') + 1), Ui.get(() -> {
				ProjectMemberPresenter p = Presenter.getActivePresenter();
				// A library presenter's member name is not compared; it counts as "Library", like
				// the tree row.
				return p instanceof LibraryPresenter ? "Library" : p.getMemberName();
			}));
		}
		// Each of the six members selected above has opened one tab.
		assertEquals(6, Ui.get(() -> Ui.find(Presenter.mainWindow.getContentPane(), MemberTabbedPane.class).getTabCount()));
		// opening and showing changed nothing, so closing asks nothing
		List<Object> asked = new ArrayList<>();
		// Every question is recorded and answered "No"; an empty list shows the project was not
		// marked as changed.
		Ui.answering(p -> {
			asked.add(p.getMessage());
			Ui.NO.accept(p);
		}, Presenter::closeProject);
		assertEquals(List.of(), asked);
	}

	@Test
	void genericBasicEventIsEditedUndoneRedoneAndSaved() throws Exception {
		Ui.open(example());
		select("PumpStation/Library");
		CGenericBasicEvent pump = Presenter.getProject().getGlobalPackage().getLibrary().getGenericBasicEvent("Pump1");
		Ui.edt(() -> {
			JTable table = Ui.find((Container) Presenter.getActivePresenter().getGraphicComponent(), JTable.class);
			// The row whose first column holds Pump1 is selected, which fills the value panel
			// below.
			for (int r = 0; r < table.getRowCount(); r++)
				if (table.getValueAt(r, 0).equals("Pump1"))
					table.setRowSelectionInterval(r, r);
		});
		MyTextField lambda = Ui.get(() -> Ui.find(Ui.find(Presenter.mainWindow.getContentPane(), RepairableProbValuesPanel.class), MyTextField.class));
		// The rate is shown with two decimals in exponent form, and nothing can be undone yet.
		assertEquals("1.00E-04", lambda.getText());
		assertFalse(Ui.get(item("Edit", "Undo")::isEnabled));

		Ui.edt(() -> {
			lambda.setText("2.5e-4");
			// Posting the action commits the text, as Enter would, and stores it in the event as
			// one undo step.
			lambda.postActionEvent();
		});
		assertEquals(2.5e-4, pump.getLambdaOp());
		Ui.edt(item("Edit", "Undo")::doClick);
		assertEquals(1e-4, pump.getLambdaOp());
		// Undo also refreshes the field's text, not only the event's value.
		assertEquals("1.00E-04", lambda.getText());
		Ui.edt(item("Edit", "Redo")::doClick);
		assertEquals(2.5e-4, pump.getLambdaOp());
		// the value panels of the immediate and link models pass their text this way
		Ui.edt(() -> Presenter.setTextDouble(new JTextField("12"), (LibraryPresenter) Presenter.getActivePresenter(), pump, "TRepFromString"));
		assertEquals(12, pump.getTRep());

		Ui.edt(item("File", "Save all")::doClick);
		Ui.reopen();
		CGenericBasicEvent saved = Presenter.getProject().getGlobalPackage().getLibrary().getGenericBasicEvent("Pump1");
		assertEquals(2.5e-4, saved.getLambdaOp());
		assertEquals(12, saved.getTRep());
	}

	@Test
	void aboutShowsTheDemoVersion() throws Exception {
		// the box is not modal
		Ui.edt(item("Help", "About...")::doClick);
		AboutBox box = Ui.window(AboutBox.class);
		List<String> texts = Ui.get(() -> {
			List<String> t = new ArrayList<>();
			for (JLabel l : Ui.findAll(box.getContentPane(), JLabel.class))
				t.add(l.getText());
			// The labels are read and the box closed in the same Swing call.
			box.closeButton.doClick();
			return t;
		});
		assertFalse(Ui.get(box::isShowing));
		assertTrue(texts.contains("7.1 Demo"), texts.toString());
		// Without a valid license, the program runs as the demo that the box names.
		assertFalse(Presenter.getLicense().isLicOk());
	}

	@Test
	void filesThatAreNoProjectAreNotOpened() throws Exception {
		Ui.open(example());
		List<String> opened = tree();
		File text = new File(dir, "notes.prj");
		// A file with the project extension that holds no XML is refused with a status error.
		Files.writeString(text.toPath(), "no XML");
		Ui.open(text);
		assertTrue(status().startsWith("Error: Cannot read project file"), status());
		assertEquals(opened, tree(), "the open project stays open");

		// a model file is XML of another kind
		Ui.open(new File(dir, "PumpStation/NoDrain.ftl"));
		assertTrue(TextOutput.containsErrorMessage());
		assertEquals("PumpStation", Presenter.getProject().getProjectName());
		assertEquals(opened, tree());

		// a project whose model can't be read leaves no package behind
		Path etf = dir.toPath().resolve("PumpStation/Overflow.etf");
		// Every element text 150 in the event tree file becomes x, which cannot be read as a
		// number.
		Files.writeString(etf, Files.readString(etf).replace(">150<", ">x<"));
		Ui.open(new File(dir, "PumpStation/PumpStation.prj"));
		// A failed load leaves no project and no packages, not a partly loaded one.
		assertNull(Presenter.getProject());
		assertTrue(Presenter.packages.isEmpty());
	}

	@Test
	void aNewProjectNeedsAnEmptyFolder() throws Exception {
		File used = example().getParentFile();
		List<String> files = List.of(used.list());
		// newProject is given the example's folder, which already holds files.
		Ui.edt(() -> Presenter.newProject(used));
		assertNull(Presenter.getProject());
		assertTrue(status().contains("is not empty"), status());
		// The refusal writes nothing into the folder.
		assertEquals(files, List.of(used.list()), "the folder is left as it is");
	}

	@Test
	void changesAreKeptWhenTheUserCancelsClosing() throws Exception {
		Ui.open(example());
		// The change marks the project as changed, so starting a new project asks whether to save
		// it.
		Ui.edt(() -> Presenter.getProject().setProjectSystemLifeTime(1000));
		// Cancel keeps the changed project open.
		Ui.answering(p -> p.setValue(JOptionPane.CANCEL_OPTION), () -> Presenter.newProject(new File(dir, "Other")));
		assertEquals("PumpStation", Presenter.getProject().getProjectName());
		// "No" drops the changes and creates the new project.
		Ui.answering(Ui.NO, () -> Presenter.newProject(new File(dir, "Other")));
		assertEquals("Other", Presenter.getProject().getProjectName());
		Ui.open(new File(dir, "PumpStation/PumpStation.prj"));
		// The life time on disk is still the file's own value, because the change was never saved.
		assertEquals(8760, Presenter.getProject().getProjectSystemLifeTime(), "not saved");
	}
}
