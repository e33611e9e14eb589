package presenter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JOptionPane;

import model.CGenericBasicEvent;
import model.CModel;
import model.CPackage;
import model.CPackageMember;
import model.EditReturn;
import model.IUndo;

import view.IMemberSpecificPanel;
import view.MainWindow;

/**
 * Superclass of the presenters of models. A model is drawn with GraphDraw in unzoomed ("100 %")
 * pixels; the graphic panel lets the presenter draw through paintGraphic and sizes itself from
 * getWidth100 and getHeight100 times the zoom factor. Mouse positions on the panel are divided by
 * the zoom factor before they are compared with the drawn positions.
 */
public abstract class ProjectModelPresenter extends ProjectMemberPresenter {

	/**
	 * The directions in which a selected element can be moved.
	 */
	public enum Directions {
		LEFT,
		UP,
		RIGHT,
		DOWN
	}

	/**
	 * The presented model.
	 */
	protected CModel model;

	/**
	 * The panel that shows the properties of the whole model, shown while nothing is selected.
	 */
	IMemberSpecificPanel modelPropertiesPanel;

	/**
	 * The zoom of the graphic; 1.0 shows it at 100 %.
	 */
	double zoomFactor = 1.0;

	/**
	 * Width and height of the last drawing at 100 %. The drawing widens them to what it draws.
	 */
	int width100 = 0;
	int height100 = 0;

	/**
	 * ID of the generic basic event whose uses are marked in the drawing, 0 or less if none.
	 */
	int markedGbeId = -1;

	/**
	 * @param f the file of the model
	 * @param importedMode true if the model was created in memory, false if it is loaded from f
	 */
	protected ProjectModelPresenter(File f, boolean importedMode) {
		super(f, importedMode);
	}

	@Override
	public CPackageMember getMember() {
		return model;
	}

	/**
	 * @return the extension of the model's file, without the dot
	 */
	public abstract String getFileNameExtension();

	/**
	 * Draws the model with GraphDraw.
	 *
	 * @return true if the model was drawn
	 */
	abstract boolean draw();

	/**
	 * @return the width of the drawing at 100 %
	 */
	public abstract int getWidth100();

	/**
	 * @return the height of the drawing at 100 %
	 */
	public abstract int getHeight100();

	/**
	 * Selects what was clicked on the graphic panel; the position is divided by the zoom factor.
	 *
	 * @param e the click on the graphic panel
	 */
	public abstract void mouseClicked(MouseEvent e);

	/**
	 * Moves the selected element.
	 *
	 * @param direction where to
	 */
	public abstract void move(Directions direction);

	/**
	 * Gives the selected element the generic basic event, if the model has such elements.
	 *
	 * @param gbe the generic basic event
	 * @return the undo of the change, null if nothing was changed
	 */
	abstract IUndo changeGenericBasicEvent(CGenericBasicEvent gbe);

	/**
	 * Gives the selected element the generic basic event, as an edit that can be undone.
	 *
	 * @param gbe the generic basic event
	 */
	public void setGenericBasicEventOfSelection(CGenericBasicEvent gbe) {
		ChangeGenericBasicEventCommand cmd = new ChangeGenericBasicEventCommand(this, gbe);
		EditReturn er = cmd.execute();
		if (er.code == EditReturn.Editcodes.CHANGED) {
			addCommand(cmd);
		} else {
			MainWindow.setStatusText("Nothing selected that can take generic basic event '" + gbe.getName() + "'.");
		}
	}

	/**
	 * Lets the model draw on the graphics of its panel: the graphics is scaled to the zoom and
	 * given to GraphDraw, then the model is drawn at 100 %.
	 *
	 * @param g the graphics of the graphic panel
	 */
	public void paintGraphic(Graphics2D g) {
		g.scale(zoomFactor, zoomFactor);
		GraphDraw.setGraphics(g);
		draw();
	}

	/**
	 * @return the zoom of the graphic, 1.0 for 100 %
	 */
	public double getZoomFactor() {
		return zoomFactor;
	}

	/**
	 * Sets the zoom of the graphic and draws it again.
	 *
	 * @param zoomFactor the zoom, 1.0 for 100 %
	 */
	public void setZoomFactor(double zoomFactor) {
		this.zoomFactor = zoomFactor;
		updateGraphicsPanel();
	}

	/**
	 * Draws the name of the model as the first line of the header and widens width100 to it.
	 *
	 * @param x left of the header
	 * @param y top of the header
	 * @return the y below the drawn line
	 */
	int drawHeader(int x, int y) {
		int width = GraphDraw.drawText(getPresenterTypeDialogString() + ": " + getMemberName(),
				x, y, Color.BLACK, GraphDraw.TextAlign.LEFT, 12.0F);
		if (x + width > width100) {
			width100 = x + width;
		}
		return y + 14;
	}

	/**
	 * Takes the model out of its package and closes the windows opened for it. The presenter must
	 * then be removed from the registry (Presenter.removePresenter).
	 *
	 * @param deleteFile true to delete the model's file as well
	 */
	public void removeModel(boolean deleteFile) {
		model.removeChangeListener(this);
		getProject().removeChangeListener(this);
		model.getPackage().removeModel(model);
		disposeOpenWindows();
		if (deleteFile) {
			file.delete();
		}
	}

	/**
	 * Renames the model and its file: the model is saved under the new name and the old file is
	 * deleted.
	 *
	 * @param newName the new name of the model
	 * @return true if the model was renamed
	 */
	public boolean renameModel(String newName) {
		if (!model.getPackage().isValidModelName(newName)) {
			MainWindow.setStatusText("Error: '" + newName + "' is not a valid model name. Cannot rename.");
			return false;
		}
		EditReturn er = model.setName(newName);
		MainWindow.setStatusText(er.text);
		if (er.code != EditReturn.Editcodes.CHANGED) {
			return false;
		}
		File oldFile = file;
		file = new File(oldFile.getParentFile(), newName + "." + getFileNameExtension());
		if (!save(true)) {
			// The model keeps its old name and file.
			er.getUndo().undo();
			file = oldFile;
			return false;
		}
		if (!oldFile.equals(file)) {
			oldFile.delete();
		}
		Presenter.updateProjectView(this);
		// Shows the new name in the model's tab.
		Presenter.mainWindow.showPresenter(this);
		updateEverything();
		return true;
	}

	/**
	 * Gives the selected element a generic basic event. Redo gives it to the element selected
	 * then.
	 */
	static class ChangeGenericBasicEventCommand extends Command {
		private final ProjectModelPresenter presenter;
		private final CGenericBasicEvent gbe;
		private IUndo undo;

		ChangeGenericBasicEventCommand(ProjectModelPresenter presenter, CGenericBasicEvent gbe) {
			super(presenter);
			this.presenter = presenter;
			this.gbe = gbe;
			description = "set generic basic event '" + gbe.getName() + "'.";
		}

		@Override
		public EditReturn execute() {
			undo = presenter.changeGenericBasicEvent(gbe);
			if (undo == null) {
				return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
			}
			presenter.markChanged();
			presenter.updateEverything();
			return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
		}

		@Override
		public void unexecute() {
			undo.undo();
			presenter.markChanged();
			presenter.updateEverything();
		}
	}

	/**
	 * @param kind the kind of the new model, as the messages name it
	 * @return the package a new model goes into: that of the active presenter, else the global
	 *         package; null if no project is open
	 */
	static CPackage getPackageOfNewModel(String kind) {
		if (Presenter.getProject() == null) {
			MainWindow.setStatusText("No project open. Cannot create " + kind + ".");
			return null;
		}
		if (Presenter.getActivePresenter() != null) {
			return Presenter.getActivePresenter().getMember().getPackage();
		}
		return Presenter.getProject().getGlobalPackage();
	}

	/**
	 * Asks the user for the name of a new model until it is valid and not taken in the package.
	 *
	 * @param pkg the package of the new model, may be null
	 * @param kind the kind of the new model, as the dialogs name it
	 * @return the name, or null if pkg is null or the user cancelled a prompt
	 */
	static String askNameOfNewModel(CPackage pkg, String kind) {
		if (pkg == null) {
			return null;
		}
		String name = JOptionPane.showInputDialog(Presenter.mainWindow, "Please enter the name of the new " + kind + ":",
				"Create new " + kind, JOptionPane.PLAIN_MESSAGE);
		while (name != null && (!pkg.isValidModelName(name) || pkg.getModel(name) != null)) {
			name = JOptionPane.showInputDialog(Presenter.mainWindow, "This name is not valid or exists already.\nPlease enter another name.",
					"Create new " + kind, JOptionPane.PLAIN_MESSAGE);
		}
		return name;
	}

	/**
	 * Registers the presenter of a new model, saves the model and shows it.
	 */
	static void showNewModel(ProjectModelPresenter prs) {
		if (!prs.initialized) {
			return;
		}
		Presenter.addPresenter(prs);
		prs.save(true);
		Presenter.setActivePresenter(prs);
		Presenter.updateProjectView(prs);
	}
}
