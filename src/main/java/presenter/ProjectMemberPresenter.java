package presenter;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;
import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import model.CGenericBasicEvent;
import model.CPackage;
import model.CPackageMember;
import model.CProject;
import model.EditReturn;
import model.IUndo;

import org.jdom2.Element;

import view.MainWindow;
import view.TextOutput;

/**
 * Superclass of the presenters of all project members (the models and the libraries). A presenter
 * keeps the file of its member, the list of commands that can be undone and redone, and the
 * windows it has opened. It edits the generic basic event that is selected in it, and it listens to
 * changes of its member and of the project.
 */
public abstract class ProjectMemberPresenter implements ChangeListener, IGenericBasicEventEditor {

	/**
	 * The file the member is stored in.
	 */
	File file;

	/**
	 * True if the presenter holds changes that are not saved yet.
	 */
	boolean modified = false;

	/**
	 * True if the presenter was built without errors. The constructors of the subclasses clear it
	 * while they build their parts and set it again at the end, so a presenter that failed keeps
	 * false.
	 */
	boolean initialized = false;

	/**
	 * Set while the presenter fills its panels and menus. The change handlers do nothing while it
	 * is set, so filling the controls creates no commands.
	 */
	boolean updating = false;

	/**
	 * The commands of this presenter in the order they were done. The first nDone of them can be
	 * undone, the others redone.
	 */
	private final List<Command> commands = new ArrayList<Command>();

	/**
	 * Number of commands that are done; the next undo takes back commands[nDone-1].
	 */
	private int nDone = 0;

	/**
	 * The dialogs and frames opened for this member. They are closed with its tab.
	 */
	private final List<JDialog> openDialogs = new ArrayList<JDialog>();
	private final List<JFrame> openFrames = new ArrayList<JFrame>();

	/**
	 * Checks that a project is open and, for a member that is loaded, that its file exists. The
	 * subclass constructors go on only if initialized is true.
	 *
	 * @param file the file of the member
	 * @param importedMode true if the member was created in memory (new, converted or imported);
	 *     it is then not saved yet. False if the member is loaded from the file.
	 */
	protected ProjectMemberPresenter(File file, boolean importedMode) {
		this.file = file;
		this.modified = importedMode;
		if (getProject() == null) {
			TextOutput.addText("Error: No project open. Cannot create presenter for '" + file.getName() + "'.", TextOutput.TextCategories.Error);
			return;
		}
		if (!importedMode && !file.isFile()) {
			TextOutput.addText("Error: File '" + file.getPath() + "' not found.", TextOutput.TextCategories.Error);
			return;
		}
		initialized = true;
	}

	/**
	 * @return the presented member
	 */
	public abstract CPackageMember getMember();

	/**
	 * @return the kind of member as shown in dialogs and messages, e.g. "Fault tree"
	 */
	public abstract String getPresenterTypeDialogString();

	/**
	 * @return the icon of the member's tab
	 */
	public abstract Icon getIcon();

	/**
	 * @return the component the member's tab shows
	 */
	public abstract Component getGraphicComponent();

	/**
	 * Called when another presenter becomes the active one.
	 */
	public abstract void lostActivePresenter();

	/**
	 * Enables the menus and tool bar buttons for this presenter.
	 */
	abstract void updateEnables();

	/**
	 * Shows the properties of the selection, or of the member if nothing is selected.
	 */
	abstract void updatePropertiesPanel();

	/**
	 * Draws the graphic of the member again.
	 */
	abstract void updateGraphicsPanel();

	/**
	 * Shows that the generic basic event was selected elsewhere (e.g. in the library).
	 */
	abstract void setSelectedGBE(CGenericBasicEvent gbe);

	/**
	 * @return the generic basic event of the selection, null if there is none
	 */
	abstract CGenericBasicEvent getSelectedGBE();

	/**
	 * Drops a selection that does not use the marked generic basic event.
	 */
	abstract void adjustSelectionToMarkedGBE();

	/**
	 * Clears the data the presenters of one kind share, e.g. their clipboard. Called when the
	 * project is closed.
	 */
	abstract void clearStaticVariables();

	/**
	 * Deletes the selection.
	 */
	public abstract void delete();

	/**
	 * Moves the selection to the clipboard.
	 *
	 * @return what a paste would insert, null if nothing was cut
	 */
	public abstract String cut();

	/**
	 * Copies the selection to the clipboard.
	 *
	 * @return what a paste would insert, null if nothing was copied
	 */
	public abstract String copy();

	/**
	 * Inserts the clipboard at the selection.
	 */
	public abstract void paste();

	/**
	 * @return the open project
	 */
	CProject getProject() {
		return Presenter.getProject();
	}

	/**
	 * @return the name of the member
	 */
	public String getMemberName() {
		return getMember().getName();
	}

	/**
	 * Keeps a dialog that belongs to this member, so it is closed together with the member's tab.
	 */
	void addDialogToOpenDialogs(JDialog dialog) {
		openDialogs.add(dialog);
	}

	/**
	 * Keeps a frame that belongs to this member, so it is closed together with the member's tab.
	 */
	void addFrameToOpenFrames(JFrame frame) {
		openFrames.add(frame);
	}

	/**
	 * Closes the dialogs and frames opened for this member.
	 */
	final void disposeOpenWindows() {
		for (JDialog dialog : openDialogs) {
			dialog.dispose();
		}
		openDialogs.clear();
		for (JFrame frame : openFrames) {
			frame.dispose();
		}
		openFrames.clear();
	}

	/**
	 * Writes the member with the presenter's visual parameters to its file. Without force, a
	 * member without changes is not written.
	 *
	 * @param force true to write the file in any case
	 * @return true if the file was written or had nothing to write, false on an error
	 */
	public boolean save(boolean force) {
		CPackageMember member = getMember();
		if (!force && !modified && !member.isChanged()) {
			return true;
		}
		Element root = member.marshalToXml(getMemberName());
		saveVisParams(root);
		try {
			file.getParentFile().mkdirs();
			Presenter.writeXmlFile(root, file);
		} catch (IOException e) {
			TextOutput.addText("Error: Could not save " + getPresenterTypeDialogString() + " '" + getMemberName()
					+ "' to '" + file.getPath() + "'.\n" + e.toString(), TextOutput.TextCategories.Error);
			return false;
		}
		member.clearChanged();
		modified = false;
		onSaveHook();
		return true;
	}

	/**
	 * Adds the visual parameters of the presenter to the member's element before it is written.
	 *
	 * @param root the element of the member
	 */
	void saveVisParams(Element root) {
	}

	/**
	 * Called after the member was saved.
	 */
	void onSaveHook() {
	}

	/**
	 * Saves the member if it has changes, then closes its tab and the windows opened for it. Called
	 * by the close button of the tab.
	 */
	public void saveAndHide() {
		save(false);
		disposeOpenWindows();
		Presenter.mainWindow.hidePresenter(this);
	}

	/**
	 * Prepares a reload of the member from its file: the commands refer to the old content, so
	 * they can be neither undone nor redone anymore. The subclasses read the file after calling
	 * this.
	 *
	 * @return true
	 */
	boolean reload() {
		commands.clear();
		nDone = 0;
		return true;
	}

	/**
	 * Shows the reloaded member with nothing selected.
	 */
	void resetAfterReload() {
		updateEverything();
	}

	/**
	 * Marks the presenter as changed, e.g. after an edit of a visual parameter that the member does
	 * not hold itself.
	 */
	void markChanged() {
		modified = true;
	}

	/**
	 * Draws the member again after it changed.
	 */
	void refreshView() {
		updateGraphicsPanel();
	}

	/**
	 * Updates the graphic, and also the menus and the properties panel if this presenter is the
	 * active one.
	 */
	public void updateEverything() {
		if (Presenter.getActivePresenter() == this) {
			updateEnables();
			updatePropertiesPanel();
		}
		updateGraphicsPanel();
	}

	/**
	 * A change of the member marks the presenter as changed; any change of the member or the project
	 * draws the member again.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == getMember()) {
			modified = true;
		}
		updateGraphicsPanel();
	}

	//****************************************************************
	// Undo and redo
	//****************************************************************

	/**
	 * Appends a command that was executed and changed the member. Commands that were undone can no
	 * longer be redone after it.
	 */
	void addCommand(Command command) {
		while (commands.size() > nDone) {
			commands.remove(commands.size() - 1);
		}
		commands.add(command);
		nDone++;
		if (Presenter.getActivePresenter() == this) {
			updateEnables();
		}
	}

	/**
	 * @return the command the next undo would take back, null if there is none
	 */
	Command getLastCommand() {
		if (nDone == 0) {
			return null;
		}
		return commands.get(nDone - 1);
	}

	/**
	 * @return true if there is a command to undo
	 */
	boolean canUndo() {
		return nDone > 0;
	}

	/**
	 * @return true if there is a command to redo
	 */
	boolean canRedo() {
		return nDone < commands.size();
	}

	/**
	 * Takes back the last command.
	 */
	public void undo() {
		if (!canUndo()) {
			MainWindow.setStatusText("Nothing to undo.");
			return;
		}
		Command command = commands.get(nDone - 1);
		if (!command.canUnexecute()) {
			return;
		}
		nDone--;
		command.unexecute();
		MainWindow.setStatusText("Undo " + command.description);
		if (Presenter.getActivePresenter() == this) {
			updateEnables();
		}
	}

	/**
	 * Does the last command that was taken back again.
	 */
	public void redo() {
		if (!canRedo()) {
			MainWindow.setStatusText("Nothing to redo.");
			return;
		}
		Command command = commands.get(nDone++);
		command.execute();
		MainWindow.setStatusText("Redo " + command.description);
		if (Presenter.getActivePresenter() == this) {
			updateEnables();
		}
	}

	//****************************************************************
	// Generic basic events
	//****************************************************************

	/**
	 * Adds copies of the generic basic events that neither the package's library nor the global
	 * library holds, e.g. before a branch of another package is pasted.
	 *
	 * @param gbes the generic basic events that are needed
	 * @param pkg the package that needs them
	 */
	void insertGenericBasicEvents(List<CGenericBasicEvent> gbes, CPackage pkg) {
		for (CGenericBasicEvent gbe : gbes) {
			if (pkg.getGenericBasicEventInclGlobal(gbe.getName()) == null) {
				pkg.createGenericBasicEvent(gbe.getName(), gbe);
				TextOutput.addText("Generic basic event '" + gbe.getName() + "' inserted into the library of package '"
						+ pkg.getPackageName() + "'.", TextOutput.TextCategories.Info);
			}
		}
	}

	/**
	 * Applies an edit to the selected generic basic event and puts it on the undo list if the
	 * event changed.
	 *
	 * @param description what the edit does, as shown after "Undo"
	 * @param edit the edit of the event
	 */
	private void editSelectedGBE(String description, Function<CGenericBasicEvent, EditReturn> edit) {
		if (updating) {
			return;
		}
		CGenericBasicEvent gbe = getSelectedGBE();
		if (gbe == null) {
			return;
		}
		ChangeGBECommand cmd = new ChangeGBECommand(this, gbe, description, edit);
		MainWindow.setStatusText("");
		EditReturn er = cmd.execute();
		if (er == null) {
			return;
		}
		// GBEEditor shows its own message first, e.g. for a value that is no number; it is kept.
		if (MainWindow.getStatusText().isBlank()) {
			MainWindow.setStatusText(er.text);
		}
		if (er.code == EditReturn.Editcodes.CHANGED) {
			addCommand(cmd);
		}
	}

	@Override
	public void gbeModelChanged(IGenericBasicEventEditor.GbeModelButtons button, boolean selected) {
		// Only the button that gets selected sets the model; the one that loses the selection
		// reports as well.
		if (!selected) {
			return;
		}
		editSelectedGBE("change model of generic basic event.", gbe -> GBEEditor.gbeModelChanged(gbe, button));
	}

	@Override
	public void gbeDoubleValueChanged(IGenericBasicEventEditor.GbeDoubleValues value, String text) {
		editSelectedGBE("change value of generic basic event.", gbe -> GBEEditor.gbeDoubleValueChanged(gbe, value, text));
	}

	@Override
	public void gbeStringValueChanged(IGenericBasicEventEditor.GbeStringValues value, String text) {
		editSelectedGBE("change text of generic basic event.", gbe -> GBEEditor.gbeStringChanged(gbe, value, text));
	}

	@Override
	public void gbeCheckboxStateChanged(IGenericBasicEventEditor.GbeCheckboxes checkbox, boolean state) {
		editSelectedGBE("change flag of generic basic event.", gbe -> GBEEditor.gbeCheckboxStateChanged(gbe, checkbox, state));
	}

	@Override
	public void gbeNameChanged(String name) {
		editSelectedGBE("rename generic basic event.",
				gbe -> GBEEditor.gbeStringChanged(gbe, IGenericBasicEventEditor.GbeStringValues.NAME, name));
	}

	/**
	 * Sets the description of the selected generic basic event in the selected language. Called on
	 * every keystroke; the keystrokes of one event are one undo step.
	 */
	@Override
	public void gbeDescriptionChanged(String text) {
		if (updating) {
			return;
		}
		CGenericBasicEvent gbe = getSelectedGBE();
		if (gbe == null) {
			return;
		}
		String oldDescription = gbe.getDescription(Presenter.getSelectedLanguageString());
		ChangeGBEDescriptionCommand cmd = new ChangeGBEDescriptionCommand(this, gbe, text);
		EditReturn ret = cmd.execute();
		if (ret.code == EditReturn.Editcodes.CHANGED_NO_UNDO) {
			// If the last command edited the description of the same event, it takes the new text
			// and keeps the text from before the first keystroke.
			Command lastCommand = getLastCommand();
			if (lastCommand instanceof ChangeGBEDescriptionCommand && !canRedo()) {
				ChangeGBEDescriptionCommand lastDescrCmd = (ChangeGBEDescriptionCommand) lastCommand;
				if (lastDescrCmd.ownerPresenter == this && lastDescrCmd.gbe == gbe
						&& Objects.equals(lastDescrCmd.languageCode, cmd.languageCode)) {
					lastDescrCmd.newDescription = text;
					return;
				}
			}
			cmd.oldDescription = oldDescription;
			addCommand(cmd);
		}
	}

	@Override
	public CGenericBasicEvent getSelectedEvent() {
		return getSelectedGBE();
	}

	/**
	 * @return the names of the system models of the member's package and of the global package,
	 *     to which a linked event can refer
	 */
	@Override
	public TreeSet<String> getSortedSystemModelNamesSet() {
		CPackage pkg = getMember().getPackage();
		TreeSet<String> names = pkg.getSortedSystemModelNames();
		if (!pkg.isGlobalPackage()) {
			names.addAll(getProject().getGlobalPackage().getSortedSystemModelNames());
		}
		return names;
	}

	/**
	 * An edit of a generic basic event. The edit itself is done by GBEEditor; it is done again on
	 * redo.
	 */
	static class ChangeGBECommand extends Command {
		final CGenericBasicEvent gbe;
		private final Function<CGenericBasicEvent, EditReturn> edit;
		private IUndo undo;

		ChangeGBECommand(ProjectMemberPresenter owner, CGenericBasicEvent gbe, String description,
				Function<CGenericBasicEvent, EditReturn> edit) {
			super(owner);
			this.description = description;
			this.gbe = gbe;
			this.edit = edit;
		}

		/**
		 * @return the result of the edit, null if GBEEditor has no edit for the value
		 */
		@Override
		public EditReturn execute() {
			EditReturn er = edit.apply(gbe);
			if (er == null) {
				return null;
			}
			// unexecute() calls this undo, so it must only run after execute().
			undo = er.getUndo();
			ownerPresenter.setSelectedGBE(gbe);
			ownerPresenter.updateGraphicsPanel();
			return er;
		}

		@Override
		public void unexecute() {
			undo.undo();
			ownerPresenter.setSelectedGBE(gbe);
			ownerPresenter.updateGraphicsPanel();
		}
	}

	/**
	 * An edit of the description of a generic basic event. The model keeps no undo of it, so the
	 * command writes the old text back itself.
	 */
	static class ChangeGBEDescriptionCommand extends Command {
		private final String languageCode;
		final CGenericBasicEvent gbe;
		String newDescription;
		String oldDescription;
		private boolean executed = false;

		ChangeGBEDescriptionCommand(ProjectMemberPresenter owner, CGenericBasicEvent gbe, String newDescription) {
			super(owner);
			// The language is fixed at construction, so undo and redo act on the same language.
			languageCode = Presenter.getSelectedLanguageString();
			description = "change description of generic basic event.";
			this.gbe = gbe;
			this.newDescription = newDescription;
		}

		@Override
		public EditReturn execute() {
			EditReturn er;
			if (gbe.setDescription(languageCode, newDescription)) {
				er = new EditReturn(EditReturn.Editcodes.CHANGED_NO_UNDO, "", null);
			} else {
				er = new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
			}
			if (executed) {
				// A redo: the panel still shows the old text. The first time, the panel is where
				// the text comes from.
				ownerPresenter.setSelectedGBE(gbe);
			}
			ownerPresenter.updateGraphicsPanel();
			executed = true;
			return er;
		}

		@Override
		public void unexecute() {
			gbe.setDescription(languageCode, oldDescription);
			ownerPresenter.setSelectedGBE(gbe);
			ownerPresenter.updateGraphicsPanel();
		}
	}
}
