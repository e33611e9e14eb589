package presenter;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import model.architecture.CArchitecture;
import model.architecture.CNet;

import org.jdom2.Element;

import view.ArchNetPropertiesPanel;
import view.MainWindow;
import view.TextOutput;

/**
 * Presenter of the architecture of the opened project, which is kept in one file with the
 * extension "arc" in the project directory. Nothing draws the architecture: its nets are listed
 * in the project tree, and a selected net is shown and edited in an ArchNetPropertiesPanel. The
 * edits of the panel are javax.swing.undo edits, which take effect when they are made; the
 * presenter records them for undo and redo.
 */
public class ArchitecturePresenter {

	/**
	 * The extension of the architecture file.
	 */
	static final String FILE_EXTENSION = "arc";

	/**
	 * The presenter of the loaded architecture, null if the project has none.
	 */
	private static ArchitecturePresenter instance = null;

	/**
	 * The panel of the selected net; made when a net is first shown.
	 */
	private static ArchNetPropertiesPanel netPanel = null;

	/**
	 * The net shown in the panel, null if none.
	 */
	private static CNet shownNet = null;

	private final CArchitecture architecture;
	private final File file;
	private final UndoManager undoManager = new UndoManager();

	private ArchitecturePresenter(CArchitecture architecture, File file) {
		this.architecture = architecture;
		this.file = file;
	}

	/**
	 * Drops the architecture of the previous project, with its undo list.
	 */
	static void reset() {
		instance = null;
		shownNet = null;
	}

	/**
	 * Loads the architecture file of a project directory, if there is one. If there are several,
	 * the first by name is taken. Problems go to the LoaderInfoString and the output window.
	 *
	 * @param projectDir the project directory
	 */
	static void load(File projectDir) {
		File[] files = projectDir.listFiles((dir, name) -> name.endsWith("." + FILE_EXTENSION));
		if ((files == null) || (files.length == 0)) {
			return;
		}
		Arrays.sort(files);
		Element root = Presenter.loadModelElement(files[0]);
		if (root == null) {
			return;
		}
		instance = new ArchitecturePresenter(new CArchitecture(root), files[0]);
	}

	/**
	 * @return true if the architecture has changes that are not saved
	 */
	static boolean isChanged() {
		return (instance != null) && instance.architecture.isChanged();
	}

	/**
	 * Writes the architecture to its file if it has changed.
	 */
	static void save() {
		if (!isChanged()) {
			return;
		}
		try {
			Presenter.writeXmlFile(instance.architecture.buildXmlElement(), instance.file);
		} catch (IOException e) {
			instance.architecture.setChanged();
			TextOutput.addText("Error: Cannot save architecture file '" + instance.file.getPath() + "': " + e.getMessage(), TextOutput.TextCategories.Error);
			MainWindow.setStatusText("Error: Cannot save architecture file.");
		}
	}

	/**
	 * Records an edit of the architecture, which has already taken effect, for undo.
	 *
	 * @param edit the edit
	 * @param refresh true to show the changed architecture in the project tree and the panel
	 */
	public void addUndoable(UndoableEdit edit, boolean refresh) {
		undoManager.addEdit(edit);
		if (refresh) {
			refresh();
		}
	}

	/**
	 * Adds a node "Architecture" with a node per net below the project node of the project tree.
	 *
	 * @param root the project node
	 */
	public static void addNetNodes(DefaultMutableTreeNode root) {
		if ((instance == null) || (instance.architecture.getNNets() == 0)) {
			return;
		}
		DefaultMutableTreeNode archNode = new DefaultMutableTreeNode("Architecture");
		for (int i = 0; i < instance.architecture.getNNets(); i++) {
			archNode.add(new NetNode(instance.architecture.getNet(i)));
		}
		root.add(archNode);
	}

	/**
	 * Shows a net of the architecture in the properties panel. No model is active meanwhile, so
	 * undo and redo act on the architecture.
	 *
	 * @param net the net
	 */
	public static void showNet(CNet net) {
		if (instance == null) {
			return;
		}
		Presenter.setActivePresenter(null);
		if (netPanel == null) {
			netPanel = new ArchNetPropertiesPanel();
		}
		shownNet = net;
		netPanel.updateDisplayedProperties(instance, net);
		Presenter.mainWindow.setPropertiesPanel(netPanel);
		updateEnables();
	}

	/**
	 * Takes back the last edit of the architecture.
	 */
	public static void undo() {
		if ((instance != null) && instance.undoManager.canUndo()) {
			instance.undoManager.undo();
			instance.refresh();
		}
	}

	/**
	 * Does the last undone edit of the architecture again.
	 */
	public static void redo() {
		if ((instance != null) && instance.undoManager.canRedo()) {
			instance.undoManager.redo();
			instance.refresh();
		}
	}

	/**
	 * Shows the architecture anew in the project tree and the panel of the shown net.
	 */
	private void refresh() {
		Presenter.refreshProjectTree();
		if (shownNet != null) {
			netPanel.updateDisplayedProperties(this, shownNet);
		}
		updateEnables();
	}

	/**
	 * Enables undo and redo for the architecture while one of its nets is shown.
	 */
	static void updateEnables() {
		if ((shownNet != null) && (Presenter.getActivePresenter() == null)) {
			Presenter.mainWindow.updateEditMenuComponent(instance.undoManager.canUndo(), instance.undoManager.canRedo(), false, false, false, false);
		}
	}

	/**
	 * A node of the project tree for a net; it shows the net's label.
	 */
	@SuppressWarnings("serial")
	static class NetNode extends DefaultMutableTreeNode {

		NetNode(CNet net) {
			super(net, false);
		}

		@Override
		public String toString() {
			return ((CNet) getUserObject()).getLabel();
		}
	}
}
