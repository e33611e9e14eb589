package presenter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import model.CGenericBasicEvent;
import model.CPackage;
import model.CProject;
import model.CSystemModel;
import model.Conversions;
import model.EditReturn;
import model.IUndo;
import model.IVisParams;
import model.IVisParamsLoader;
import model.markov.CEdge;
import model.markov.CMarkovModel;
import model.markov.CState;

import org.jdom2.Element;

import view.GraphicScrollPane;
import view.MainWindow;
import view.MarkovEdgePropertiesPanel;
import view.MarkovStatePropertiesPanel;
import view.ModelGraphicPanel;
import view.SystemModelPropertiesPanel;

/**
 * The MarkovPresenter owns a CMarkovModel and manages the actions performed on it. It draws the
 * states at their stored positions and the edges between them, lets the user select, add, move
 * and delete states and edges, and edits the properties of the selected state or edge, the latter
 * with the panel of its generic basic event of the library editor. The evaluation settings
 * are edited in the MMEvaluationPropertiesDialog; evaluation, importancies and chart are those of
 * every system model.
 */
public class MarkovPresenter extends SystemModelPresenter implements IGenericBasicEventEditor, IVisParamsLoader {

	/** width and height of a drawn state */
	private static final int STATE_WIDTH = 90;
	private static final int STATE_HEIGHT = 44;
	/** distance of the drawing from the left border and of the states from the header */
	private static final int MARGIN = 10;
	/** fill of the states that contribute to the unavailability */
	private static final Color contribColor = GraphDraw.LightRed;
	/** fill of the other states */
	private static final Color stateColor = GraphDraw.LightGreen;
	/** colour of the selection and of the edges with the marked generic basic event */
	private static final Color highlightColor = Color.BLUE;

	private ModelGraphicPanel graphicPanel;
	/** the panel of the selected state */
	private MarkovStatePropertiesPanel statePanel;
	/** the panel of the selected edge, with the panel of its generic basic event */
	private MarkovEdgePropertiesPanel edgePanel;

	/** the selected state, null if none */
	private CState selectedState = null;
	/** the selected edge, null if none */
	private CEdge selectedEdge = null;

	/** y of the state positions' origin in the last drawing, i.e. the bottom of the header */
	private int yOffset = MARGIN;
	/** the line of each edge in the last drawing, as {x1, y1, x2, y2} */
	private final IdentityHashMap<CEdge, int[]> edgeLines = new IdentityHashMap<CEdge, int[]>();

	/**
	 * Constructor for a new or converted Markov model. The model is saved to the given directory.
	 *
	 * @param model  the Markov model, already added to its package.
	 * @param directory  the directory of the package.
	 */
	public MarkovPresenter(CMarkovModel model, File directory) {
		super(new File(directory, model.getName() + ".mmf"), true);
		if (!initialized) return;
		initialized = false;
		this.model = model;
		createViews();
		initialized = true;
	}

	/**
	 * Constructor for a Markov model that is loaded from a file.
	 *
	 * @param modFile  the existing model file.
	 */
	public MarkovPresenter(File modFile) {
		super(modFile, false);
		if (!initialized) return;
		initialized = false;
		Element modelelement = Presenter.loadModelElement(file);
		if (modelelement == null) return;
		String pkgname;
		// A file directly in the project directory belongs to the package named after the project.
		if (modFile.getParentFile().equals(Presenter.getProjectDirectory())) {
			pkgname = getProject().getProjectName();
		} else {
			pkgname = modFile.getParentFile().getName();
		}
		CPackage pkg = getProject().getPackage(pkgname);
		String filename = modFile.getName();
		String modelName = filename.substring(0, filename.lastIndexOf("."));
		model = new CMarkovModel(pkg, modelelement, modelName, this);
		if (model.getStatus() != CProject.CreationStates.OK) return;
		pkg.addModel(model);
		createViews();
		initialized = true;
	}

	/**
	 * Creates the graphic and the properties panel and registers the presenter as listener of the
	 * project and the model.
	 */
	private void createViews() {
		graphicScrollPane = new GraphicScrollPane(this);
		graphicPanel = new ModelGraphicPanel(this);
		graphicScrollPane.setViewComponent(graphicPanel);
		statePanel = new MarkovStatePropertiesPanel();
		edgePanel = new MarkovEdgePropertiesPanel();
		modelPropertiesPanel = new SystemModelPropertiesPanel();
		getProject().addChangeListener(this);
		model.addChangeListener(this);
	}

	/**
	 * Creates a new Markov model with one initial state in the package of the active model (the
	 * global package if there is none), asking the user for its name, and opens it.
	 */
	public static void newMarkovModel() {
		CPackage pkg = getPackageOfNewModel("Markov model");
		String name = askNameOfNewModel(pkg, "Markov model");
		if (name == null) {
			return;
		}
		CMarkovModel mm = new CMarkovModel(pkg, name);
		if (mm.getStatus() != CProject.CreationStates.OK) {
			MainWindow.setStatusText("Error: Markov model could not be created.");
			return;
		}
		pkg.addModel(mm);
		showNewModel(new MarkovPresenter(mm, Presenter.getPackageDirectory(pkg)));
	}

	@Override
	public String getFileNameExtension() {
		return "mmf";
	}

	@Override
	public String getPresenterTypeDialogString() {
		return "Markov model";
	}

	@Override
	public Icon getIcon() {
		return new ImageIcon(MarkovPresenter.class.getResource("/view/resources/markov_icon.png"));
	}

	/**
	 * Reads the position of a state.
	 *
	 * @see model.IVisParamsLoader#loadVisParams(org.jdom2.Element)
	 */
	@Override
	public IVisParams loadVisParams(Element paramsElement) {
		if (paramsElement == null) {
			return null;
		}
		return new MarkovPresenter.StateVisParams(paramsElement);
	}

	@Override
	final boolean reload() {
		super.reload();
		CMarkovModel mm = (CMarkovModel) model;
		mm.clearChanged();
		modified = false;
		Element modelelement = Presenter.loadModelElement(file);
		if (modelelement == null) return false;
		if (!mm.reload(modelelement, this)) {
			return false;
		}
		// The reloaded model holds new state and edge objects.
		selectedState = null;
		selectedEdge = null;
		markedGbeId = -1;
		resetAfterReload();
		Presenter.refreshPresenter(this);
		return true;
	}

	@Override
	void clearStaticVariables() {
		// Markov presenters share no data.
	}

	@Override
	public void lostActivePresenter() {
	}

	@Override
	public Component getGraphicComponent() {
		return graphicScrollPane;
	}

	/**
	 * Sets the position of a state, e.g. from the layout of a model converted from a fault tree.
	 *
	 * @param i  the index of the state.
	 * @param position  the centre of the state in the drawing, below the header.
	 */
	public void setStatePosition(int i, Point position) {
		List states = ((CMarkovModel) model).getStates();
		if (i < 0 || i >= states.size()) {
			return;
		}
		MarkovPresenter.StateVisParams vp = getStateVisParams((CState) states.get(i));
		vp.position = new Point(position);
		markChanged();
		updateGraphicsPanel();
	}

	/**
	 * Returns the visual parameters of a state, giving a state without a position a place below
	 * the states that have one.
	 */
	private MarkovPresenter.StateVisParams getStateVisParams(CState state) {
		if (!(state.getVisParams() instanceof MarkovPresenter.StateVisParams)) {
			state.setVisParams(new MarkovPresenter.StateVisParams());
		}
		MarkovPresenter.StateVisParams vp = (MarkovPresenter.StateVisParams) state.getVisParams();
		if (vp.position == null) {
			int maxY = 0;
			for (Object o : ((CMarkovModel) model).getStates()) {
				IVisParams other = ((CState) o).getVisParams();
				if (other instanceof MarkovPresenter.StateVisParams && ((MarkovPresenter.StateVisParams) other).position != null) {
					maxY = Math.max(maxY, ((MarkovPresenter.StateVisParams) other).position.y);
				}
			}
			vp.position = new Point(STATE_WIDTH / 2 + MARGIN, maxY + 2 * STATE_HEIGHT);
		}
		return vp;
	}

	//***********************************************************************
	// Drawing
	//***********************************************************************

	/**
	 * Draws the header, the edges and the states. The positions of the states are taken below
	 * the header.
	 */
	@Override
	boolean draw() {
		width100 = 0;
		height100 = 0;
		yOffset = Math.max(drawGenericHeader(MARGIN, 8, true), MARGIN);
		CMarkovModel mm = (CMarkovModel) model;
		edgeLines.clear();
		for (Object o : mm.getEdges()) {
			drawEdge((CEdge) o);
		}
		for (Object o : mm.getStates()) {
			drawState((CState) o);
		}
		return true;
	}

	/**
	 * Draws a state as a box with its name, the values it contributes to and its probability.
	 */
	private void drawState(CState state) {
		Point p = getStateVisParams(state).position;
		int x = p.x;
		int y = p.y + yOffset;
		Color fill = state.isContribUnavailability() ? contribColor : stateColor;
		if (state == selectedState) {
			GraphDraw.drawRect(x - STATE_WIDTH / 2, y - STATE_HEIGHT / 2, STATE_WIDTH, STATE_HEIGHT, fill, highlightColor, 2.0F);
		} else {
			GraphDraw.drawRect(x - STATE_WIDTH / 2, y - STATE_HEIGHT / 2, STATE_WIDTH, STATE_HEIGHT, fill, Color.BLACK, 1.0F);
		}
		int ty = y - STATE_HEIGHT / 2 + 3;
		GraphDraw.drawText(state.getName(), x, ty, Color.BLACK, GraphDraw.TextAlign.CENTER, 11.0F);
		ty += 13;
		String contrib = "";
		if (state.isContribOccurrenceRate()) {
			contrib = "Q, h";
		} else if (state.isContribUnavailability()) {
			contrib = "Q";
		}
		if (state.getP0() > 0) {
			contrib = contrib.isEmpty() ? "p0=" + Presenter.NoExpFormat_1_3.format(state.getP0())
					: contrib + "  p0=" + Presenter.NoExpFormat_1_3.format(state.getP0());
		}
		GraphDraw.drawText(contrib, x, ty, Color.BLACK, GraphDraw.TextAlign.CENTER, 10.0F);
		ty += 12;
		double psteady = state.getPsteady();
		if (psteady >= 0) {
			GraphDraw.drawText("p=" + Presenter.ExpFormat_1_2.format(psteady), x, ty, Color.BLACK, GraphDraw.TextAlign.CENTER, 10.0F);
		}
		if (x + STATE_WIDTH / 2 + MARGIN > width100) {
			width100 = x + STATE_WIDTH / 2 + MARGIN;
		}
		if (y + STATE_HEIGHT / 2 + MARGIN > height100) {
			height100 = y + STATE_HEIGHT / 2 + MARGIN;
		}
	}

	/**
	 * Draws an edge as an arrow from the border of its source to the border of its target, with
	 * the name of its event at the middle. An edge that has one in the opposite direction is drawn
	 * a little aside, so both can be seen.
	 */
	private void drawEdge(CEdge edge) {
		if (edge.getSource() == null || edge.getTarget() == null) {
			return;
		}
		Point s = getStateVisParams(edge.getSource()).position;
		Point t = getStateVisParams(edge.getTarget()).position;
		double dx = t.x - s.x;
		double dy = t.y - s.y;
		double len = Math.hypot(dx, dy);
		if (len < 1) {
			return;
		}
		double sx = s.x;
		double sy = s.y + yOffset;
		double tx = t.x;
		double ty = t.y + yOffset;
		for (Object o : ((CMarkovModel) model).getEdgesFrom(edge.getTarget())) {
			if (((CEdge) o).getTarget() == edge.getSource()) {
				sx += 6 * dy / len;
				sy -= 6 * dx / len;
				tx += 6 * dy / len;
				ty -= 6 * dx / len;
				break;
			}
		}
		// Both ends are moved from the centres to the borders of the boxes.
		double scale = Math.min((STATE_WIDTH / 2.0) / Math.max(Math.abs(dx), 1e-9), (STATE_HEIGHT / 2.0) / Math.max(Math.abs(dy), 1e-9));
		int x1 = (int) Math.round(sx + dx * scale);
		int y1 = (int) Math.round(sy + dy * scale);
		int x2 = (int) Math.round(tx - dx * scale);
		int y2 = (int) Math.round(ty - dy * scale);

		Color color = Color.BLACK;
		float thickness = 1.0F;
		if (edge == selectedEdge) {
			color = highlightColor;
			thickness = 2.0F;
		} else if (edge.getGenericBasicEvent().getID() == markedGbeId) {
			color = highlightColor;
		}
		GraphDraw.drawLine(x1, y1, x2, y2, color, thickness);
		// arrow head at the target
		double ux = dx / len;
		double uy = dy / len;
		GraphDraw.drawLine(x2, y2, (int) Math.round(x2 - 9 * ux + 4 * uy), (int) Math.round(y2 - 9 * uy - 4 * ux), color, thickness);
		GraphDraw.drawLine(x2, y2, (int) Math.round(x2 - 9 * ux - 4 * uy), (int) Math.round(y2 - 9 * uy + 4 * ux), color, thickness);
		String label = edge.getName();
		if (edge.getSuffix() != null && !edge.getSuffix().isEmpty()) {
			label = label + "." + edge.getSuffix();
		}
		// The name is put beside a steep edge and above a flat one.
		if (Math.abs(dy) > Math.abs(dx)) {
			GraphDraw.drawText(label, (x1 + x2) / 2 + 4, (y1 + y2) / 2 - 6, color, GraphDraw.TextAlign.LEFT, 10.0F);
		} else {
			GraphDraw.drawText(label, (x1 + x2) / 2, (y1 + y2) / 2 - 12, color, GraphDraw.TextAlign.CENTER, 10.0F);
		}
		edgeLines.put(edge, new int[] {x1, y1, x2, y2});
	}

	@Override
	public int getWidth100() {
		// Before the first drawing the size is taken from the positions of the states.
		int w = width100;
		for (Object o : ((CMarkovModel) model).getStates()) {
			w = Math.max(w, getStateVisParams((CState) o).position.x + STATE_WIDTH / 2 + MARGIN);
		}
		return w;
	}

	@Override
	public int getHeight100() {
		int h = height100;
		for (Object o : ((CMarkovModel) model).getStates()) {
			h = Math.max(h, getStateVisParams((CState) o).position.y + yOffset + STATE_HEIGHT / 2 + MARGIN);
		}
		return h;
	}

	/**
	 * Selects the state or, if there is none, the edge under the mouse on a single click.
	 *
	 * @param me  the mouse event on the graphic panel.
	 */
	public void mouseClicked(MouseEvent me) {
		if (me.getClickCount() != 1) {
			return;
		}
		// The drawn positions are unzoomed.
		double x = me.getX() / zoomFactor;
		double y = me.getY() / zoomFactor;
		CState foundState = null;
		for (Object o : ((CMarkovModel) model).getStates()) {
			Point p = getStateVisParams((CState) o).position;
			if (Math.abs(x - p.x) <= STATE_WIDTH / 2 && Math.abs(y - p.y - yOffset) <= STATE_HEIGHT / 2) {
				foundState = (CState) o;
			}
		}
		CEdge foundEdge = null;
		if (foundState == null) {
			double minDist = 5.0;
			for (Object o : ((CMarkovModel) model).getEdges()) {
				int[] line = edgeLines.get(o);
				if (line == null) {
					continue;
				}
				double dist = Line2D.ptSegDist(line[0], line[1], line[2], line[3], x, y);
				if (dist <= minDist) {
					minDist = dist;
					foundEdge = (CEdge) o;
				}
			}
		}
		setSelection(foundState, foundEdge);
	}

	/**
	 * Selects a state or an edge; both null clear the selection. Selecting an edge marks its
	 * generic basic event.
	 */
	private void setSelection(CState state, CEdge edge) {
		selectedState = state;
		selectedEdge = edge;
		if (selectedEdge != null) {
			markedGbeId = selectedEdge.getGenericBasicEvent().getID();
		} else {
			markedGbeId = -1;
		}
		updateEnables();
		updateGraphicsPanel();
		updatePropertiesPanel();
	}

	//***********************************************************************
	// Panels and menus
	//***********************************************************************

	@Override
	void updateEnables() {
		updating = true;
		CMarkovModel mm = (CMarkovModel) model;
		Presenter.mainWindow.updateZoomMenu(true);
		Presenter.mainWindow.updateFileMenu(true, true, true, true, true, true, true, true, true, true, true);
		Presenter.mainWindow.updateEditMenuMarkov(canUndo(), canRedo(), true, selectedState != null,
				selectedState != null || selectedEdge != null, selectedState != null, true);
		Presenter.mainWindow.updateCalcMenuMarkov(true, mm.isValuesValid(), mm.isValuesValid() && mm.isTransient());
		Presenter.mainWindow.updateExportMenuMarkov(mm.isValuesValid() && mm.isTransient());
		Presenter.mainWindow.updateGBEMenu(true, selectedEdge != null, selectedEdge != null);
		updating = false;
	}

	@Override
	void updatePropertiesPanel() {
		updating = true;
		if (selectedState != null) {
			statePanel.updateDisplayedProperties(this, selectedState);
			Presenter.mainWindow.setPropertiesPanel(statePanel);
		} else if (selectedEdge != null) {
			edgePanel.updateDisplayedProperties(this, selectedEdge);
			Presenter.mainWindow.setPropertiesPanel(edgePanel);
		} else {
			modelPropertiesPanel.updateDisplayedProperties(this);
			Presenter.mainWindow.setLeftComponents(Presenter.projectTreePanel, modelPropertiesPanel);
		}
		updating = false;
	}

	@Override
	void updateGraphicsPanel() {
		graphicScrollPane.repaintPanel();
	}

	@Override
	void setSelectedGBE(CGenericBasicEvent gbe) {
		adjustSelectionToMarkedGBE();
		updatePropertiesPanel();
	}

	@Override
	CGenericBasicEvent getSelectedGBE() {
		if (selectedEdge != null) {
			return selectedEdge.getGenericBasicEvent();
		}
		return null;
	}

	@Override
	void adjustSelectionToMarkedGBE() {
		// An ID of 0 or less means no GBE is marked; an edge of another GBE is deselected.
		if (markedGbeId > 0 && selectedEdge != null && selectedEdge.getGenericBasicEvent().getID() != markedGbeId) {
			setSelection(null, null);
		}
	}

	/**
	 * Gives the selected edge the generic basic event.
	 */
	@Override
	IUndo changeGenericBasicEvent(CGenericBasicEvent gbe) {
		if (selectedEdge == null) {
			return null;
		}
		EditReturn er = selectedEdge.setGenericBasicEvent(gbe);
		if (er.code != EditReturn.Editcodes.CHANGED) {
			return null;
		}
		return er.getUndo();
	}

	//***********************************************************************
	// Modifications
	//***********************************************************************

	/**
	 * Adds a new state at a free place in the drawing and selects it.
	 */
	public void addState() {
		CMarkovModel mm = (CMarkovModel) model;
		CState state = new CState(mm);
		// The place below the other states is taken now, so a redo puts the state there again.
		getStateVisParams(state);
		doEdit(new MarkovPresenter.EditCommand(this, "add state.", () -> mm.addState(state), state, null));
	}

	/**
	 * Adds an edge from the selected state to a state the user chooses and selects it. The edge
	 * gets the latest generic basic event of the package, else that of the global package.
	 */
	public void addEdge() {
		if (selectedState == null) {
			MainWindow.setStatusText("No state selected. Cannot add edge.");
			return;
		}
		CGenericBasicEvent gbe = model.getPackage().getLatestGenericBasicEvent();
		if (gbe == null) {
			gbe = getProject().getGlobalPackage().getLatestGenericBasicEvent();
			if (gbe == null) {
				MainWindow.setStatusText("No generic basic event in any library. Please create new generic basic event first.");
				return;
			}
		}
		CMarkovModel mm = (CMarkovModel) model;
		ArrayList<String> names = new ArrayList<String>();
		for (Object o : mm.getStates()) {
			if (o != selectedState) {
				names.add(((CState) o).getName());
			}
		}
		if (names.isEmpty()) {
			MainWindow.setStatusText("No other state. Cannot add edge.");
			return;
		}
		Object target = JOptionPane.showInputDialog(Presenter.mainWindow, "Please select the target state of the new edge:",
				"Add edge", JOptionPane.PLAIN_MESSAGE, null, names.toArray(), names.get(0));
		if (target == null) {
			return;
		}
		CEdge edge = new CEdge(mm, gbe, selectedState, mm.getState((String) target));
		doEdit(new MarkovPresenter.EditCommand(this, "add edge.", () -> mm.addEdge(edge), null, edge));
	}

	/**
	 * Deletes the selected state with the edges starting or ending in it, or the selected edge.
	 */
	@Override
	public void delete() {
		CMarkovModel mm = (CMarkovModel) model;
		CState state = selectedState;
		CEdge edge = selectedEdge;
		if (state != null) {
			doEdit(new MarkovPresenter.EditCommand(this, "delete state.", () -> mm.removeState(state), state, null));
		} else if (edge != null) {
			doEdit(new MarkovPresenter.EditCommand(this, "delete edge.", () -> mm.removeEdge(edge), null, edge));
		} else {
			MainWindow.setStatusText("Nothing selected.");
		}
	}

	/**
	 * Moves the selected state by its width or height; it stays below the header.
	 */
	@Override
	public void move(ProjectModelPresenter.Directions direction) {
		if (selectedState == null) {
			MainWindow.setStatusText("No state selected. Cannot move state.");
			return;
		}
		Point p = new Point(getStateVisParams(selectedState).position);
		switch (direction) {
		case LEFT:
			p.x = Math.max(STATE_WIDTH / 2 + MARGIN, p.x - STATE_WIDTH);
			break;
		case UP:
			p.y = Math.max(STATE_HEIGHT / 2, p.y - STATE_HEIGHT);
			break;
		case RIGHT:
			p.x += STATE_WIDTH;
			break;
		case DOWN:
			p.y += STATE_HEIGHT;
			break;
		}
		setStatePosition(((CMarkovModel) model).getStates().indexOf(selectedState), p);
	}

	/**
	 * Sets the name or the entry probability of the selected state; a p0 that is no number is
	 * not taken.
	 *
	 * @param value  the property.
	 * @param text  its new value, as typed.
	 */
	public void stateValueChanged(MarkovPresenter.StateValues value, String text) {
		if (updating || selectedState == null) {
			return;
		}
		CState state = selectedState;
		if (value == MarkovPresenter.StateValues.NAME) {
			doEdit(new MarkovPresenter.EditCommand(this, "change state name.", () -> state.setName(text.trim()), state, null));
		} else {
			doEdit(new MarkovPresenter.EditCommand(this, "change p0 of state.",
					() -> state.setP0(Conversions.s2d(text, state.getP0())), state, null));
		}
	}

	/**
	 * Sets whether the selected state contributes to the unavailability or to the occurrence rate.
	 */
	public void stateCheckboxStateChanged(MarkovPresenter.StateCheckboxes checkbox, boolean selected) {
		if (updating || selectedState == null) {
			return;
		}
		CState state = selectedState;
		if (checkbox == MarkovPresenter.StateCheckboxes.UNAVAILABILITY) {
			doEdit(new MarkovPresenter.EditCommand(this, "change contribution of state.",
					() -> state.setContribUnavailability(selected), state, null));
		} else {
			doEdit(new MarkovPresenter.EditCommand(this, "change contribution of state.",
					() -> state.setContribOccurrenceRate(selected), state, null));
		}
	}

	/**
	 * Sets the description of the selected state in the selected language. Called on every
	 * keystroke; the keystrokes of one description are one undo step.
	 */
	public void stateDescriptionChanged(String text) {
		if (updating || selectedState == null) {
			return;
		}
		String oldDescription = selectedState.getDescription(Presenter.getSelectedLanguageString());
		MarkovPresenter.ChangeStateDescriptionCommand cmd = new MarkovPresenter.ChangeStateDescriptionCommand(this, selectedState, text);
		if (cmd.execute().code == EditReturn.Editcodes.CHANGED_NO_UNDO) {
			// If the last command edited the description of the same state in the same language, it
			// takes the new text and keeps the text from before the first keystroke.
			Command lastCommand = getLastCommand();
			if (lastCommand instanceof MarkovPresenter.ChangeStateDescriptionCommand && !canRedo()
					&& ((MarkovPresenter.ChangeStateDescriptionCommand) lastCommand).state == selectedState
					&& Objects.equals(((MarkovPresenter.ChangeStateDescriptionCommand) lastCommand).languageCode, cmd.languageCode)) {
				((MarkovPresenter.ChangeStateDescriptionCommand) lastCommand).newDescription = text;
				return;
			}
			cmd.oldDescription = oldDescription;
			addCommand(cmd);
		}
	}

	/**
	 * Sets a flag of the selected edge.
	 */
	public void edgeCheckboxStateChanged(MarkovPresenter.EdgeCheckboxes checkbox, boolean selected) {
		if (updating || selectedEdge == null) {
			return;
		}
		CEdge edge = selectedEdge;
		Supplier<EditReturn> edit;
		switch (checkbox) {
		case NO_FORWARD:
			edit = () -> edge.setNoForward(selected);
			break;
		case CONT_FORWARD:
			edit = () -> edge.setContForward(selected);
			break;
		case NO_RETURN:
			edit = () -> edge.setNoReturn(selected);
			break;
		default:
			edit = () -> edge.setContReturn(selected);
		}
		doEdit(new MarkovPresenter.EditCommand(this, "change flag of edge.", edit, null, edge));
	}

	/**
	 * Gives the selected edge another generic basic event of the package or the global package.
	 *
	 * @param gbename  the name of the generic basic event.
	 */
	public void gbeNameComboBoxStateChanged(String gbename) {
		if (updating || selectedEdge == null) {
			return;
		}
		CGenericBasicEvent gbe = model.getPackage().getGenericBasicEventInclGlobal(gbename);
		if (gbe == null) {
			MainWindow.setStatusText("GBE " + gbename + " not existing. Cannot change.");
			return;
		}
		CEdge edge = selectedEdge;
		doEdit(new MarkovPresenter.EditCommand(this, "change generic basic event of edge.",
				() -> edge.setGenericBasicEvent(gbe), null, edge));
	}

	/**
	 * Does an edit and puts it on the undo list if it changed the model.
	 */
	private void doEdit(MarkovPresenter.EditCommand cmd) {
		if (cmd.execute().code == EditReturn.Editcodes.CHANGED) {
			addCommand(cmd);
		}
	}

	/**
	 * States and edges are not cut, copied or pasted in the Markov editor.
	 */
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

	//***********************************************************************
	// Evaluation settings
	//***********************************************************************

	/**
	 * Opens the dialog of the evaluation settings.
	 */
	public void editProperties() {
		MMEvaluationPropertiesDialog dialog = new MMEvaluationPropertiesDialog(Presenter.mainWindow, this);
		addDialogToOpenDialogs(dialog);
		dialog.setVisible(true);
	}

	/**
	 * @return how the Markov model is evaluated
	 */
	public CMarkovModel.MarkovModelEvaluationModes getMarkovModelEvaluationMode() {
		return ((CMarkovModel) model).getMarkovModelMode();
	}

	/**
	 * Sets how the Markov model is evaluated.
	 *
	 * @param mode  the evaluation mode.
	 */
	public void setMarkovModelEvaluationMode(CMarkovModel.MarkovModelEvaluationModes mode) {
		if (((CMarkovModel) model).setMarkovModelMode(mode)) {
			updateEverything();
		}
	}

	/**
	 * @return true if the occurrence rate is the failure intensity divided by the availability
	 */
	public boolean isMarkovFreqDevideByA() {
		return ((CMarkovModel) model).getMarkovFrequencyMode() == CMarkovModel.MarkovFrequencyModes.DEVIDE_BY_A;
	}

	/**
	 * Sets how the occurrence rate is derived from the failure intensity.
	 *
	 * @param mode  the frequency mode.
	 */
	public void setMarkovFrequencyMode(CMarkovModel.MarkovFrequencyModes mode) {
		if (((CMarkovModel) model).setMarkovFrequencyMode(mode)) {
			updateEverything();
		}
	}

	/**
	 * The importancies of all basic and generic basic events; risk achievement (worth) not for
	 * occurrence rates.
	 */
	@Override
	public List getSelectableImportancies() {
		if (!((CMarkovModel) model).isValuesValid()) {
			return null;
		}
		ArrayList<CSystemModel.ImportanceTypes> retlist = new ArrayList<CSystemModel.ImportanceTypes>();
		retlist.add(CSystemModel.ImportanceTypes.PD_BE);
		retlist.add(CSystemModel.ImportanceTypes.PD_GBE);
		retlist.add(CSystemModel.ImportanceTypes.FV_BE);
		retlist.add(CSystemModel.ImportanceTypes.FV_GBE);
		retlist.add(CSystemModel.ImportanceTypes.CRI_BE);
		retlist.add(CSystemModel.ImportanceTypes.CRI_GBE);
		retlist.add(CSystemModel.ImportanceTypes.RR_BE);
		retlist.add(CSystemModel.ImportanceTypes.RR_GBE);
		retlist.add(CSystemModel.ImportanceTypes.RRW_BE);
		retlist.add(CSystemModel.ImportanceTypes.RRW_GBE);
		if (((CMarkovModel) model).getCalcValue() != CSystemModel.CalcValues.HQ) {
			retlist.add(CSystemModel.ImportanceTypes.RA_BE);
			retlist.add(CSystemModel.ImportanceTypes.RA_GBE);
			retlist.add(CSystemModel.ImportanceTypes.RAW_BE);
			retlist.add(CSystemModel.ImportanceTypes.RAW_GBE);
		}
		return retlist;
	}

	/**
	 * An edit of the Markov model: a change of its states and edges or of a property of a state or
	 * an edge, done by the model's method with its undo. The edit is done again on redo. The state
	 * or the edge given is selected after the edit and after its undo, if the model holds it then.
	 */
	static class EditCommand extends Command {
		private final MarkovPresenter presenter;
		private final Supplier<EditReturn> edit;
		private final CState state;
		private final CEdge edge;
		private IUndo undo;

		EditCommand(MarkovPresenter presenter, String description, Supplier<EditReturn> edit, CState state, CEdge edge) {
			super(presenter);
			this.presenter = presenter;
			this.description = description;
			this.edit = edit;
			this.state = state;
			this.edge = edge;
		}

		@Override
		public EditReturn execute() {
			EditReturn er = edit.get();
			MainWindow.setStatusText(er.text);
			undo = er.getUndo();
			if (er.code == EditReturn.Editcodes.CHANGED) {
				presenter.markChanged();
			}
			select();
			return er;
		}

		@Override
		public void unexecute() {
			undo.undo();
			presenter.markChanged();
			select();
		}

		private void select() {
			CMarkovModel mm = (CMarkovModel) presenter.model;
			presenter.setSelection(mm.getStates().contains(state) ? state : null, mm.getEdges().contains(edge) ? edge : null);
		}
	}

	/**
	 * An edit of the description of a state. The model keeps no undo of it, so the command writes
	 * the old text back itself.
	 */
	static class ChangeStateDescriptionCommand extends Command {
		private final MarkovPresenter presenter;
		private final String languageCode;
		final CState state;
		String newDescription;
		String oldDescription;
		private boolean executed = false;

		ChangeStateDescriptionCommand(MarkovPresenter presenter, CState state, String newDescription) {
			super(presenter);
			this.presenter = presenter;
			// The language is fixed at construction, so undo and redo act on the same language.
			languageCode = Presenter.getSelectedLanguageString();
			description = "change description of state.";
			this.state = state;
			this.newDescription = newDescription;
		}

		@Override
		public EditReturn execute() {
			EditReturn er;
			if (state.setDescription(languageCode, newDescription)) {
				er = new EditReturn(EditReturn.Editcodes.CHANGED_NO_UNDO, "", null);
			} else {
				er = new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
			}
			presenter.markChanged();
			if (executed) {
				// A redo: the panel still shows the old text. The first time, the panel is where
				// the text comes from.
				presenter.setSelection(state, null);
			}
			executed = true;
			return er;
		}

		@Override
		public void unexecute() {
			state.setDescription(languageCode, oldDescription);
			presenter.markChanged();
			presenter.setSelection(state, null);
		}
	}

	/**
	 * The values of a state that its panel changes as typed.
	 */
	public enum StateValues {
		NAME,
		P0
	}

	/**
	 * The check boxes of a state.
	 */
	public enum StateCheckboxes {
		UNAVAILABILITY,
		OCCURRENCE_RATE
	}

	/**
	 * The check boxes of an edge.
	 */
	public enum EdgeCheckboxes {
		NO_FORWARD,
		CONT_FORWARD,
		NO_RETURN,
		CONT_RETURN
	}

	/**
	 * Visual parameters of a state: the position of its centre, below the header. They are written
	 * with the state.
	 */
	static class StateVisParams implements IVisParams {
		/** the centre of the state, null until the state gets a place */
		Point position = null;

		StateVisParams() {
		}

		/**
		 * Reads the position from the attributes x and y; without them the position stays null.
		 */
		StateVisParams(Element element) {
			String x = element.getAttributeValue("x");
			String y = element.getAttributeValue("y");
			if (x != null && y != null) {
				position = new Point(Conversions.s2i(x, 0), Conversions.s2i(y, 0));
			}
		}

		@Override
		public IVisParams duplicate() {
			StateVisParams vp = new StateVisParams();
			if (position != null) {
				vp.position = new Point(position);
			}
			return vp;
		}

		@Override
		public Element toElement() {
			Element element = new Element("stateVisParams", CMarkovModel.MMNS_V7);
			if (position != null) {
				element.setAttribute("x", Integer.toString(position.x));
				element.setAttribute("y", Integer.toString(position.y));
			}
			return element;
		}
	}
}
