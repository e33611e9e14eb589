package presenter;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

import model.CGenericBasicEvent;
import model.CLibrary;
import model.CPackage;
import model.CPackageMember;
import model.CResultList;
import model.EditReturn;
import model.GBEmodels;
import model.IUndo;

import org.jdom2.Element;

import view.GenericBasicEventPropertiesPanel;
import view.GraphicScrollPane;
import view.HTMLFrame;
import view.MainWindow;
import view.TextOutput;

/**
 * Presenter of the library of generic basic events of a package. Its tab shows the events as a
 * table, one row per event and one column per parameter. The event selected in the table is
 * edited in the properties panel; each edit goes through GBEEditor and can be undone.
 */
public class LibraryPresenter extends ProjectMemberPresenter {

	/**
	 * Assumed width of one character in the table, in pixels.
	 */
	private static final int CHARWIDTH = 8;

	private final CLibrary library;

	/**
	 * The event shown in the properties panel, null if none.
	 */
	private CGenericBasicEvent selectedGBE = null;

	private final LibraryTableModel tableModel = new LibraryTableModel();
	private JTable table;
	private GraphicScrollPane graphicScrollPane;
	private GenericBasicEventPropertiesPanel gbePropertiesPanel;

	/**
	 * @return the extension of library files: the library of a package is the file
	 *     &lt;package directory&gt;/&lt;package directory name&gt;.&lt;extension&gt;
	 */
	public static String getFileNameExtension() {
		return "gbl";
	}

	/**
	 * Presents the library of the package; the library must be loaded already.
	 *
	 * @param pkg the package
	 * @param libFile the file the library is stored in
	 */
	public LibraryPresenter(CPackage pkg, File libFile) {
		super(libFile, !libFile.isFile());
		library = pkg.getLibrary();
		if (!initialized) {
			return;
		}
		initialized = false;

		table = new JTable(tableModel) {
			@Override
			protected JTableHeader createDefaultTableHeader() {
				return new JTableHeader(columnModel) {
					@Override
					public String getToolTipText(MouseEvent e) {
						int column = columnAtPoint(e.getPoint());
						if (column < 0) {
							return null;
						}
						return CGenericBasicEvent.ParameterTooltips[convertColumnIndexToModel(column)];
					}
				};
			}
		};
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		for (int i = 0; i < tableModel.getColumnCount(); i++) {
			table.getColumnModel().getColumn(i).setPreferredWidth(CGenericBasicEvent.getAssumedStringLen(i) * CHARWIDTH);
		}
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// The table is also refilled by code; that must not change the selection.
				if (updating || e.getValueIsAdjusting()) {
					return;
				}
				int row = table.getSelectedRow();
				setSelectedGBE(row < 0 ? null : library.getGenericBasicEvent(row));
			}
		});
		graphicScrollPane = new GraphicScrollPane(this);
		graphicScrollPane.setViewComponent(table);
		gbePropertiesPanel = new GenericBasicEventPropertiesPanel();

		library.addChangeListener(this);
		getProject().addChangeListener(this);
		initialized = true;
	}

	@Override
	public CPackageMember getMember() {
		return library;
	}

	@Override
	public String getPresenterTypeDialogString() {
		return "Library";
	}

	@Override
	public Icon getIcon() {
		return new ImageIcon(LibraryPresenter.class.getResource("/view/resources/library_icon.png"));
	}

	@Override
	public Component getGraphicComponent() {
		return graphicScrollPane;
	}

	@Override
	public void lostActivePresenter() {
		//nothing to do here
	}

	@Override
	void updateEnables() {
		updating = true;
		Presenter.mainWindow.updateZoomMenu(false);
		Presenter.mainWindow.updateFileMenu(true, true, true, true, true, true, true, true, true, true, true);
		// Only undo and redo apply to a library.
		Presenter.mainWindow.updateEditMenuLibrary(canUndo(), canRedo());
		updating = false;
	}

	@Override
	void updatePropertiesPanel() {
		updating = true;
		if (selectedGBE != null) {
			gbePropertiesPanel.updateDisplayedProperties(this, selectedGBE);
			Presenter.mainWindow.setPropertiesPanel(gbePropertiesPanel);
		} else {
			// no event selected: no properties to show
			Presenter.mainWindow.setLeftComponents(Presenter.projectTreePanel, null);
		}
		updating = false;
	}

	/**
	 * Fills the table again from the library and selects the row of the selected event.
	 */
	@Override
	void updateGraphicsPanel() {
		boolean wasUpdating = updating;
		updating = true;
		tableModel.fireTableDataChanged();
		int row = getRow(selectedGBE);
		if (row >= 0) {
			table.setRowSelectionInterval(row, row);
		}
		updating = wasUpdating;
		graphicScrollPane.repaintPanel();
	}

	/**
	 * Shows the event in the properties panel and selects its row. An event that is no longer in
	 * the library deselects.
	 */
	@Override
	void setSelectedGBE(CGenericBasicEvent gbe) {
		if (getRow(gbe) < 0) {
			gbe = null;
		}
		selectedGBE = gbe;
		boolean wasUpdating = updating;
		updating = true;
		if (gbe == null) {
			table.clearSelection();
		} else {
			int row = getRow(gbe);
			table.setRowSelectionInterval(row, row);
		}
		updating = wasUpdating;
		updatePropertiesPanel();
	}

	@Override
	CGenericBasicEvent getSelectedGBE() {
		return selectedGBE;
	}

	@Override
	void adjustSelectionToMarkedGBE() {
		// the selected event is the marked one
	}

	@Override
	void clearStaticVariables() {
		// no static variables
	}

	/**
	 * Reads the library again from its file.
	 */
	@Override
	boolean reload() {
		super.reload();
		Element libraryElement = Presenter.loadModelElement(file);
		if (libraryElement == null) {
			return false;
		}
		library.reload(libraryElement);
		library.clearChanged();
		modified = false;
		selectedGBE = null;
		resetAfterReload();
		return true;
	}

	/**
	 * Asks for the name of a new generic basic event and creates it in the library. It becomes the
	 * latest event of the package, which new basic events of fault trees and new cases take.
	 */
	public void newGenericBasicEvent() {
		String name = JOptionPane.showInputDialog(Presenter.mainWindow, "Please enter the name of the new generic basic event:",
				"Create new generic basic event", JOptionPane.PLAIN_MESSAGE);
		if (name == null) {
			return;
		}
		NewGBECommand cmd = new NewGBECommand(this, name);
		EditReturn er = cmd.execute();
		MainWindow.setStatusText(er.text);
		if (er.code == EditReturn.Editcodes.CHANGED) {
			addCommand(cmd);
		}
	}

	/**
	 * Removes the generic basic events that no model uses from the library.
	 */
	public void removeUnusedGenericBasicEvents() {
		MainWindow.setStatusText(library.removeUnusedGenericBasicEvents());
		setSelectedGBE(selectedGBE);
		updateGraphicsPanel();
	}

	/**
	 * Writes the generic basic events of the library, all or only the used ones, as CSV to a file
	 * the user chooses.
	 */
	public void exportCSV() {
		int answer = JOptionPane.showConfirmDialog(Presenter.mainWindow, "Export only the generic basic events that models use?",
				"Export library as CSV", JOptionPane.YES_NO_CANCEL_OPTION);
		if ((answer != JOptionPane.YES_OPTION) && (answer != JOptionPane.NO_OPTION)) {
			return;
		}
		String path = Presenter.chooseSaveFilePath("Export library as CSV", new FileNameExtensionFilter("CSV files", "csv"));
		if (path == null) {
			return;
		}
		try (FileWriter writer = new FileWriter(path)) {
			writer.write(library.toCSVString(getDecimalSeparator(), answer == JOptionPane.YES_OPTION));
		} catch (IOException e) {
			TextOutput.addText("Error: Could not export the library to '" + path + "'.\n" + e.toString(), TextOutput.TextCategories.Error);
			MainWindow.setStatusText("Error: Library not exported.");
			return;
		}
		MainWindow.setStatusText("Library exported to '" + path + "'.");
	}

	/**
	 * Writes the list of the used generic basic events and of the models that use them to a file
	 * the user chooses.
	 */
	public void exportUsedEventsList() {
		String path = Presenter.chooseSaveFilePath("Export list of used generic basic events", new FileNameExtensionFilter("Text files", "txt"));
		if (path == null) {
			return;
		}
		String error = library.exportUsedEventsList(new File(path));
		MainWindow.setStatusText(error.isEmpty() ? "List of used generic basic events exported to '" + path + "'." : "Error: " + error);
	}

	/**
	 * Shows the generic basic events of the library of one model, which the user chooses, as a
	 * result list.
	 */
	public void showGenericBasicEventsOfModel() {
		Object model = JOptionPane.showInputDialog(Presenter.mainWindow, "Model:", "Show generic basic events of one model",
				JOptionPane.QUESTION_MESSAGE, Presenter.defaultDialogIcon, GBEmodels.values(), GBEmodels.NONREP);
		if (model == null) {
			return;
		}
		CResultList list = library.toResultList(getDecimalSeparator(), false, (GBEmodels) model);
		String html = list.toHtmlString(null, Integer.MAX_VALUE);
		if (html == null) {
			MainWindow.setStatusText("No generic basic events of model " + model + " in the library.");
			return;
		}
		HTMLFrame frame = new HTMLFrame(library, list.getTitle(), "library_icon.png", list.toSeparatedString(null, ";"), html,
				new FileNameExtensionFilter("CSV files", "csv"));
		addFrameToOpenFrames(frame);
		frame.setVisible(true);
		frame.setLocationRelativeTo(Presenter.mainWindow);
	}

	/**
	 * @return the decimal separator of the program's number format
	 */
	private static char getDecimalSeparator() {
		return Presenter.ExpFormat_1_2.getDecimalFormatSymbols().getDecimalSeparator();
	}

	// Events are not deleted, cut, copied or pasted in the library.

	@Override
	public void delete() {
	}

	@Override
	public String cut() {
		return null;
	}

	@Override
	public String copy() {
		return null;
	}

	@Override
	public void paste() {
	}

	/**
	 * @return the row of the event in the table, -1 if it is not in the library
	 */
	private int getRow(CGenericBasicEvent gbe) {
		for (int i = 0; i < library.getNGenericBasicEvents(); i++) {
			if (library.getGenericBasicEvent(i) == gbe) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Creates a generic basic event in the library and selects it. The event is made once, so a
	 * redo adds the same event again. The undo is refused while a model uses the event.
	 */
	static class NewGBECommand extends Command {
		private final LibraryPresenter presenter;
		private final CGenericBasicEvent gbe;
		private IUndo undo = null;

		NewGBECommand(LibraryPresenter owner, String name) {
			super(owner);
			this.presenter = owner;
			this.description = "create generic basic event.";
			gbe = new CGenericBasicEvent(owner.library, name);
		}

		@Override
		public EditReturn execute() {
			EditReturn er = presenter.library.getPackage().addGenericBasicEvent(gbe);
			undo = er.getUndo();
			presenter.setSelectedGBE(presenter.library.getGenericBasicEvent(gbe.getName()));
			presenter.updateGraphicsPanel();
			return er;
		}

		@Override
		public boolean canUnexecute() {
			if (presenter.library.isUsed(gbe)) {
				MainWindow.setStatusText("Error: Generic basic event '" + gbe.getName() + "' is used in a model, so its creation cannot be undone.");
				return false;
			}
			return true;
		}

		@Override
		public void unexecute() {
			undo.undo();
			presenter.setSelectedGBE(null);
			presenter.updateGraphicsPanel();
		}
	}

	/**
	 * The events of the library as table rows; the columns are the parameters of
	 * CGenericBasicEvent.ParameterNames.
	 */
	private class LibraryTableModel extends AbstractTableModel {

		@Override
		public int getRowCount() {
			return library.getNGenericBasicEvents();
		}

		@Override
		public int getColumnCount() {
			return CGenericBasicEvent.ParameterNames.length;
		}

		@Override
		public String getColumnName(int column) {
			return CGenericBasicEvent.ParameterNames[column];
		}

		@Override
		public Object getValueAt(int row, int column) {
			return library.getGenericBasicEvent(row).getString(column);
		}
	}
}
