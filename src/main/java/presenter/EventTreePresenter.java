/*
 * Shows an event tree model as a column drawing in a Swing scroll pane and edits it mostly through
 * command objects with undo. A presenter is built either around a new CEventTree or from an event
 * tree XML file, whose folder selects the package and whose root also supplies the layout values
 * xOffset, yOffset and conditionWidth. draw recurses from the first consequence, giving each
 * damage its own row and each crotch the midpoint of its first and last branch, and stores those
 * positions in CrotchVisParams and DamageVisParams, which mouseClicked later hit-tests. The
 * selected case, crotch or damage, together with markedGbeId, is set through selectObject, which
 * refreshes menus, panels and drawing. Property callbacks return at once while updating is set;
 * otherwise they build a nested command, execute it and store it only on CHANGED (description
 * edits on CHANGED_NO_UNDO), and calc evaluates the tree in a SwingWorker tied to the shared
 * progress monitor.
 */
package presenter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;

import model.CBasicEvent;
import model.CGenericBasicEvent;
import model.CPackage;
import model.CProject;
import model.CProject.CreationStates;
import model.Conversions;
import model.EditReturn.Editcodes;
import model.IUndo;
import model.IVisParams;
import model.IVisParamsLoader;
import model.eventtree.CCase;
import model.eventtree.CCondition;
import model.eventtree.CCrotch;
import model.eventtree.CDamage;
import model.eventtree.CEventTree;
import model.eventtree.CEventTree.EventTreeModes;
import model.eventtree.CGenericDamage;
import model.eventtree.IConsequence;

import org.jdom2.Element;
import org.jdom2.Namespace;

import view.EventTreeCasePropertiesPanel;
import view.EventTreeConditionPropertiesPanel;
import view.EventTreeDamagePropertiesPanel;
import view.EventTreeGraphicPanel;
import view.EventTreePropertiesPanel;
import view.GraphicScrollPane;
import view.MainWindow;
import view.TextOutput;
import model.EditReturn;

/**
 * Presenter class for event trees.
 */
public class EventTreePresenter extends ProjectModelPresenter implements IVisParamsLoader 
{
	
	/**
	 * The scroll pane wraps graphicPanel as its view and is the component handed out by
	 * getGraphicComponent.
	 */
	private GraphicScrollPane scrollPane;
	private EventTreeGraphicPanel graphicPanel;
	/**
	 * Static, so every event tree presenter shares this one panel; updatePropertiesPanel passes
	 * the current presenter in before showing it.
	 */
	private static final EventTreeCasePropertiesPanel casePropertiesPanel = new EventTreeCasePropertiesPanel();  //One for application.
	private EventTreeConditionPropertiesPanel conditionPropertiesPanel;
	private EventTreeDamagePropertiesPanel damagePropertiesPanel;
	/**
	 * Created anew by calc for each evaluation run.
	 */
	private EventTreePresenter.EvaluationTask evaluationTask;
	private static final Color defaultColor = Color.BLACK;
	/**
	 * Selected and linked items share this blue; in drawDamage the selected damage is told apart
	 * by its thicker outline.
	 */
	private static final Color selectedColor = Color.BLUE;
	private static final Color linkedColor = Color.BLUE;
	/**
	 * Width in pixels of one drawing column: column 0 holds the total-frequency line, columns 1..n
	 * the conditions, the next one the damages. Package-private because the vis-param classes read
	 * it for hit tests. Loading and visIntegerValueChanged accept only 50..200.
	 */
	int conditionWidth = 150;    // [pixel]
	/**
	 * Left margin of the drawing in graphic pixels; loading accepts only 0..1000, otherwise the
	 * default 5 stays.
	 */
	private int xOffset = 5;
	/**
	 * Top margin; every row's pixel y is row*32 + yOffset + 40, the 40 leaving space above the
	 * first row.
	 */
	private int yOffset = 5;
	/**
	 * At most one of the three selection fields is non-null at a time, because selectObject sets
	 * all three from a single object.
	 */
	private CCase selectedCase = null;
	private CCrotch selectedCrotch = null;
	private CDamage selectedDamage = null;
	/**
	 * Static damage clipboard shared by all event tree presenters, so a damage copied in one tree
	 * can be pasted into another; cleared by clearStaticVariables.
	 */
	private static CDamage copiedDamage = null;			//One for application.

	/**
	 * Row counter of the drawing: draw resets it to 0 and drawDamage raises it by one per damage,
	 * so after a draw it equals the number of damages, which getHeight100 uses.
	 */
	private int depth = 0;
	private final TreeMap drawnElements = new TreeMap();

	/**
	 * Constructor for new event tree.
	 *
	 * @param template event tree model.
	 * @param parentDirectory directory where file will be saved.
	 */
	public EventTreePresenter(CEventTree template, File parentDirectory) 
	{
		// The file is named after the model with extension etf inside the given directory; if the
		// superclass did not initialize, the constructor stops here.
		super(new File(parentDirectory, template.getName() + ".etf"), true);

		if (!initialized) 
		{
			return;
		}
		// initialized stays false until every member below exists; only the last line sets it to
		// true again.
		initialized = false;

		//Initialize members:
		model = template;
		// The graphic panel becomes the view of the scroll pane before the property panels are
		// created.
		scrollPane = new GraphicScrollPane(this);
		graphicPanel = new EventTreeGraphicPanel(this);

		scrollPane.setViewComponent(graphicPanel);

		conditionPropertiesPanel = new EventTreeConditionPropertiesPanel(this);
		damagePropertiesPanel = new EventTreeDamagePropertiesPanel(this);
		modelPropertiesPanel = new EventTreePropertiesPanel(this);

		// Listening on both project and model lets this presenter react to changes of either.
		getProject().addChangeListener(this);
		model.addChangeListener(this);

		initialized = true;
	}

	/**
	 * Constructor when opening existing file.
	 * Opens existing eventtree file.
	 *
	 * @param f event tree file.
	 */
	public EventTreePresenter(File f) 
	{
		// Same early-return and initialized pattern as the other constructor.
		super(f, false);

		if (!initialized) 
		{
			return;
		}
		initialized = false;

		String packageName;
		CPackage p;
		Element et;

		//Read xml file:
		if ((et = Presenter.loadModelElement(file)) == null) {
			return;
		}

		//Create new CEventTree and initialize it with content from xml file:
		if (f.getParentFile().equals(Presenter.getProjectDirectory())) {
			packageName = getProject().getProjectName();
		}
		else {
			//Sub-folder is interpreted as presenter package:
			packageName = f.getParentFile().getName();
		}
		p = getProject().getPackage(packageName);
		String tmpshort = f.getName();
		// The model name is the file name without its last extension: Tree.etf gives Tree.
		String s = tmpshort.substring(0, tmpshort.lastIndexOf("."));
		model = new CEventTree(p, et, s);
		// A tree whose status is not OK is not added to the package and the presenter stays
		// uninitialized.
		if (model.getStatus() != CProject.CreationStates.OK) {
			return;
		}
		p.addModel(model);		//Add event tree to package.

		//Initialize members:
		readVisParams(et);

		scrollPane = new GraphicScrollPane(this);
		graphicPanel = new EventTreeGraphicPanel(this);

		scrollPane.setViewComponent(graphicPanel);

		conditionPropertiesPanel = new EventTreeConditionPropertiesPanel(this);
		damagePropertiesPanel = new EventTreeDamagePropertiesPanel(this);
		modelPropertiesPanel = new EventTreePropertiesPanel(this);

		getProject().addChangeListener(this);
		model.addChangeListener(this);

		initialized = true;
	}

	/**
	 * Creates a new event tree in the package of the active model (the global package if there is
	 * none), asking the user for its name, and opens it.
	 */
	public static void newEventTree() 
	{
		// The name is asked for within the chosen package; null means the dialog was cancelled and
		// nothing is created.
		CPackage pkg = getPackageOfNewModel("event tree");
		String name = askNameOfNewModel(pkg, "event tree");
		if (name == null) {
			return;
		}
		// A tree whose creation status is not OK is dropped before it is added to any package.
		CEventTree et = new CEventTree(pkg, name);
		if (et.getStatus() != CProject.CreationStates.OK) {
			MainWindow.setStatusText("Error: Event tree could not be created.");
			return;
		}
		pkg.addModel(et);
		// The model is added to its package before the presenter is built, and the presenter's
		// file goes into that package's directory.
		showNewModel(new EventTreePresenter(et, Presenter.getPackageDirectory(pkg)));
	}

	@Override
	public final String getFileNameExtension() 
	{
		return "etf";
	}

	@Override
	public String getPresenterTypeDialogString() 
	{
		return "Event tree";
	}

	@Override
	public Icon getIcon() 
	{
		// A new ImageIcon is built from the class-path resource on every call.
		return new ImageIcon(EventTreePresenter.class.getResource("/view/resources/eventtree_icon.png"));
	}


	/**
	 * Files in the V7 namespace keep layout values in an eventtreeVisParams child; any other
	 * namespace is read with the older key/value data elements.
	 */
	private boolean readVisParams(Element et) 
	{
		if (et.getNamespace().equals(CEventTree.ETNS_V7)) {
			return readVisParamsV7(et);
		}
		else {
			return readLegacyVisParams(et);
		}
	}

	/**
	 * Each data child in the V6 namespace with a key attribute is matched case-insensitively, so
	 * xOffset and XOFFSET hit the same case; other keys are ignored. It returns true even when
	 * nothing matched.
	 */
	private boolean readLegacyVisParams(Element root) 
	{
            Element e;
            int v = 0;
            List datlis = root.getChildren("data", CEventTree.ETNS_V6);
            Iterator datiter = datlis.iterator();
            while (datiter.hasNext()) 
            {
                e = (Element) datiter.next();
                String keystring;
                if ((keystring = e.getAttributeValue("key")) != null) 
		{
                    switch (keystring.toUpperCase()) 
		    {
			// The text is parsed as a decimal integer and kept only within 0..1000; e.g. 1200
			// leaves xOffset at its previous value.
			case "XOFFSET": v = Integer.valueOf(e.getText());
				if (v >= 0 && v <= 1000) {
					xOffset = v;
				}
				break;
			case "YOFFSET": v = Integer.valueOf(e.getText());
				if (v >= 0 && v <= 1000) {
					yOffset = v;
				}
				break;
			// Column width must lie within 50..200; 40 or 250 keep the current width.
			case "CONDITIONWIDTH": v = Integer.valueOf(e.getText());
				if (v >= 50 && v <= 200) {
					conditionWidth = v;
				}
				break;
                    }
                }
            }
            return true;
	}


	/**
	 * Returns false only when the eventtreeVisParams child is missing; a missing single child just
	 * leaves that field unchanged. Callers in this class ignore the result.
	 */
	private boolean readVisParamsV7(Element root) 
	{
            Element vpsElem;
            int v = 0;
            Namespace etns = CEventTree.ETNS_V7;
            if ((vpsElem = root.getChild("eventtreeVisParams", etns)) == null) {
                    return false;
            }
            Element vpElem;
            if ((vpElem = vpsElem.getChild("xOffset", etns)) != null) {
                v = Integer.valueOf(vpElem.getText());
                if (v >= 0 && v <= 1000) {
                        xOffset = v;
                }
            }
            if ((vpElem = vpsElem.getChild("yOffset", etns)) != null) {
                v = Integer.valueOf(vpElem.getText());
                if (v >= 0 && v <= 1000) {
                        yOffset = v;
                }
            }
            if ((vpElem = vpsElem.getChild("conditionWidth", etns)) != null) {
                v = Integer.valueOf(vpElem.getText());
                if (v >= 50 && v <= 200) {
                        conditionWidth = v;
                }
            }
            return true;
	}

	/**
	 * Reloading reuses the existing model object: the superclass reload runs first, then the
	 * change flags are cleared before the XML is read again, so the reloaded tree starts out
	 * unmodified.
	 */
	@Override
	final boolean reload() 
	{
            super.reload();
            // Any failure below returns false before the view is refreshed and before the
            // selection is cleared.
            if (!(model instanceof model.eventtree.CEventTree)) {
                    return false;
            }
            CEventTree et = (CEventTree) model;
            et.clearChanged();
            modified = false;
            Element root;
            //Read xml file:
            if ((root = Presenter.loadModelElement(file)) == null) {
                    return false;
            }
            //Load event tree again:
            if (et.reload(root) == false) {
                    return false;
            }
            //Renew visual parameters:
            readVisParams(root);

            refreshView();

            //Clear selection:
            selectedCase = null;
            selectedCrotch = null;
            selectedDamage = null;

            Presenter.refreshPresenter(this);

            return true;
	}

	@Override
	final void onSaveHook() {}

	/**
	 * Add visual parameters of the presenter to XML file.
	 *
	 * @param root root element where to add the presenter data
	 */
	@Override
	final void saveVisParams(Element root) 
	{
            // Writes the three layout values as children of one eventtreeVisParams element in the
            // V7 namespace, the layout readVisParamsV7 reads back; with defaults that is xOffset
            // 5, yOffset 5 and conditionWidth 150.
            org.jdom2.Element vpsElem = new org.jdom2.Element("eventtreeVisParams", CEventTree.ETNS_V7);
            org.jdom2.Element vpElem;

            vpElem = new org.jdom2.Element("xOffset", CEventTree.ETNS_V7);
            vpElem.setText(Integer.toString(xOffset));
            vpsElem.addContent(vpElem);
            vpElem = new org.jdom2.Element("yOffset", CEventTree.ETNS_V7);
            vpElem.setText(Integer.toString(yOffset));
            vpsElem.addContent(vpElem);
            vpElem = new org.jdom2.Element("conditionWidth", CEventTree.ETNS_V7);
            vpElem.setText(Integer.toString(conditionWidth));
            vpsElem.addContent(vpElem);

            root.addContent(vpsElem);
	}

	/**
	 * Clears all static copied data.
	 */
	@Override
	final void clearStaticVariables() {
		// The damage clipboard is the only static state cleared here.
		copiedDamage = null;
	}

	/**
	 * Mouse coordinates are divided by the zoom factor so they match the coordinates used while
	 * drawing; at zoom 2.0 a click at (300, 100) becomes (150, 50).
	 */
	public void mouseClicked(MouseEvent e) 
	{
		//Transform screen coordinates into graphic coordinate system:
		int x = (int) (e.getX() / zoomFactor);
		int y = (int) (e.getY() / zoomFactor);

		//First, try exact find:
		Object o = findClickedObject(((CEventTree) model).getFirstConsequence(), x, y);

		// Fallback: walk down the chain of first consequences and find the crotch whose stored
		// position column contains x. That position lies one column left of the crotch, where its
		// parent draws its lines, so the parent is returned. Example: width 150, xOffset 5, a root
		// crotch in column 1 stores x 5 and its first child crotch stores x 155; a click at x 200
		// misses 5..155, matches 155..305 and yields the root crotch.
		if (o == null) 
		{
			//Second, try approximation:
			IVisParams vp;
			IConsequence cons = ((CEventTree) model).getFirstConsequence();
			CCrotch retval = null;

			while (true) {
				if (cons instanceof CCrotch) {
					vp = ((CCrotch) cons).getVisParams();
					// A crotch without CrotchVisParams has not been drawn yet, so no approximation
					// is possible and nothing is found.
					if (vp instanceof EventTreePresenter.CrotchVisParams) {
						if ((x > ((EventTreePresenter.CrotchVisParams) vp).position.x) && (x < ((EventTreePresenter.CrotchVisParams) vp).position.x + conditionWidth)) {
							retval = ((CCrotch) cons).getParentCrotch();
							break;
						}
						else {
							cons = ((CCrotch) cons).getConsequence(0);
						}
					}
					else {
						retval = null;
						break;
					}
				}
				else if (cons instanceof CDamage) {
					retval = cons.getParentCrotch();
					break;
				}
				else {
					retval = null;
					break;
				}
			}
			o = retval;
		}

		// A single click selects whatever was found; null clears the selection, which draw shows
		// by drawing the total line bold.
		if (e.getClickCount() == 1) 
		{
			selectObject(o);
			updateEnables();
			updatePropertiesPanel();
		}
		else if (e.getClickCount() == 2) 
		{
			if (o instanceof CCase) 
			{

				CCase itemc = (CCase) o;
				if (itemc.isLink()) {
					//Go to linked system model:
					Presenter.setActivePresenter(Presenter.getPresenter(itemc.getGenericBasicEvent().getLinkedSystemModel()));
				}
			}
		}

		// Repaints after every click, whatever the click count.
		updateGraphicsPanel();
	}

	

	/**
	 * Do if condition description has been changed.
	 *
	 * @param e document event.
	 */
	public void setConditionDescription(DocumentEvent e) 
	{
		String s = "";
		try {
			// Takes the whole document text, not just the change, so each event carries the
			// complete description.
			s = e.getDocument().getText(0, e.getDocument().getLength());
		}
		catch (BadLocationException exc) {
		}

		// Typing while no crotch is selected changes nothing.
		if (selectedCrotch != null) 
		{
			// Read before execute, because execute writes the new text into the condition right
			// away.
			String oldDescription = selectedCrotch.getCondition().getDescription(Presenter.getSelectedLanguageString()); //Undo data.
			EventTreePresenter.ChangeConditionDescriptionCommand ec;
			// execute applies the text at once; only CHANGED_NO_UNDO, returned when the
			// description really changed, leads to an undo entry.
			if ((ec = (new EventTreePresenter.ChangeConditionDescriptionCommand(this, this, selectedCrotch, s))).execute().code == EditReturn.Editcodes.CHANGED_NO_UNDO) 
			{
				Command lastCommand;
				EventTreePresenter.ChangeConditionDescriptionCommand lastCommand_;

				// Consecutive edits merge into one undo step when the last command is a
				// description edit by this presenter on the same crotch in the same language and
				// nothing is waiting to be redone. Example: the description is x and the user
				// types a, then b; the first event adds a command with old x and new xa, the
				// second only sets its new text to xab, so one undo restores x.
				if ((lastCommand = getLastCommand()) instanceof EventTreePresenter.ChangeConditionDescriptionCommand && (lastCommand_ = (EventTreePresenter.ChangeConditionDescriptionCommand) lastCommand).ownerPresenter == this && lastCommand_.crotch == selectedCrotch && lastCommand_.languageCode.equals(ec.languageCode) && !canRedo()) //If last command is same.
				{
					//Just change last command with new data and do not add a new command:
					lastCommand_.newDescription = s;
				}
				else {
					// Only a fresh command receives the old text; a merged one keeps the text from
					// before the first keystroke.
					ec.oldDescription = oldDescription;
					addCommand(ec);
				}
			}
		}
	}

	/**
	 * Do if generic damage description has been changed.
	 *
	 * @param e document event.
	 */
	public void setDamageDescription(DocumentEvent e) 
	{
		String s = "";
		try {
			s = e.getDocument().getText(0, e.getDocument().getLength());
		}
		catch (BadLocationException exc) {
		}
		if (selectedDamage != null) 
		{
			// Captured before execute overwrites the generic damage's description.
			String oldDescription = selectedDamage.getGenericDamage().getDescription(Presenter.getSelectedLanguageString()); //Undo data.
			EventTreePresenter.ChangeGenDamageDescriptionCommand ec;
			if ((ec = (new EventTreePresenter.ChangeGenDamageDescriptionCommand(this, this, selectedDamage, s))).execute().code == EditReturn.Editcodes.CHANGED_NO_UNDO) 
			{
				Command lastCommand;
				EventTreePresenter.ChangeGenDamageDescriptionCommand lastCommand_;

				// Same merge rule as for condition descriptions, keyed on the damage instead of
				// the crotch.
				if ((lastCommand = getLastCommand()) instanceof EventTreePresenter.ChangeGenDamageDescriptionCommand && (lastCommand_ = (EventTreePresenter.ChangeGenDamageDescriptionCommand) lastCommand).ownerPresenter == this && lastCommand_.damage == selectedDamage && lastCommand_.languageCode.equals(ec.languageCode) && !canRedo()) //If last command is same.
				{
					//Just change last command with new data and do not add a new command:
					lastCommand_.newDescription = s;
				}
				else {
					ec.oldDescription = oldDescription;
					addCommand(ec);
				}
			}
		}
	}

	@Override
	public void lostActivePresenter() {
	}

	@Override
	public void setSelectedGBE(CGenericBasicEvent gbe) {
		//Update also selectedCase:
		if (selectedCase != null && selectedCase.getGenericBasicEvent() != gbe) {
			// A selected case using another GBE is dropped; one that already uses gbe stays
			// selected.
			selectedCase = null;
		}
		// Crotch and damage selections are not touched here, unlike in selectObject;
		// updateEverything then refreshes the view for the new marked id.
		markedGbeId = gbe.getID();
        
		updateEverything();
	}

	@Override
	public CGenericBasicEvent getSelectedGBE() {
		// Only a selected case yields a GBE; a GBE marked without a case gives null.
		if (selectedCase != null) {
			return selectedCase.getGenericBasicEvent();
		}
		else {
			return null;
		}

	}

	/**
	 * A case selects itself and marks its GBE. A bare GBE is marked without selecting a case.
	 * Anything else, including null, sets markedGbeId to -1. A crotch or damage is selected only
	 * when o is of that type, so the three selections never coexist.
	 */
	final void selectObject(Object o) 
	{
		if (o instanceof CCase) 
		{
			selectedCase = (CCase) o;
			markedGbeId = selectedCase.getGenericBasicEvent().getID();
		}
		else if (o instanceof CGenericBasicEvent) {
			selectedCase = null;
			markedGbeId = ((CGenericBasicEvent) o).getID();
		}
		else {
			selectedCase = null;
			markedGbeId = -1;
		}
		if (o instanceof CCrotch) {
			selectedCrotch = (CCrotch) o;
		}
		else {
			selectedCrotch = null;
		}
		if (o instanceof CDamage) {
			selectedDamage = (CDamage) o;
		}
		else {
			selectedDamage = null;
		}

		// Every selection change refreshes the whole view, so commands that call selectObject need
		// no separate repaint.
		updateEverything();
	}

	@Override
	public Component getGraphicComponent() {
		return scrollPane;
	}

	@Override
	boolean draw() {
        //Clear lists from last drawing:
		String s;
		drawnElements.clear();

		EventTreePresenter presenter = this;
		//Draw header with risk values and condition captions:
		if (Presenter.isHeaderVisible()) 
		{
			// drawHeader returns the y below the lines it wrote; the risk text starts there.
			int y = presenter.drawHeader(5, 8);

			CEventTree et = (CEventTree) presenter.model;
			if (((CEventTree) model).isValuesValid()) {
				if (presenter.isCalcRisk())
				{
					s = "risk = " + Presenter.ExpFormat_1_2.format(et.getRisk()) + " DE/h";
					GraphDraw.drawText(s, 5, y, Color.BLACK, GraphDraw.TextAlign.LEFT, 11);
				}
				else
				{
					s = "accept. risk = " + Presenter.ExpFormat_1_1.format(et.getMaxRisk()) + " DE/h";
					GraphDraw.drawText(s, 5, y, Color.BLACK, GraphDraw.TextAlign.LEFT, 11);
					y += 12;
					s = "THR = " + Presenter.ExpFormat_1_1.format(et.getTHR()) + "/h";
					GraphDraw.drawText(s, 5, y, Color.BLACK, GraphDraw.TextAlign.LEFT, 11);
				}
			}
			int i;
			// Each condition's name and description are centred over its column i+1; with xOffset
			// 5 and width 150, condition 0 is centred at x 230. The selected crotch's condition is
			// drawn in the selected colour.
			for (i = 0; i < et.getNConditions(); i++) 
			{
				Color tc = defaultColor;
				if (presenter.selectedCrotch != null && presenter.selectedCrotch.getCondition() == et.getCondition(i)) {
					tc = selectedColor;
				}
				GraphDraw.drawText(((CEventTree) model).getCondition(i).getName(), xOffset + (i + 1) * conditionWidth + conditionWidth / 2, 10, tc, GraphDraw.TextAlign.CENTER, 12);
				GraphDraw.drawMultilineText(et.getCondition(i).getDescription(Presenter.getSelectedLanguageString()), xOffset + (i + 1) * conditionWidth + conditionWidth / 2, 22, tc, GraphDraw.TextAlign.CENTER, 10, 5);
			}
		}

		//Start recursion for drawing:
		depth = 0;
		// The row counter was reset just above so damages get rows 1, 2, ... in drawing order; the
		// returned y is the root's row, a half row when it lies between two branches.
		double y = 0.0d;
		IConsequence cons = ((CEventTree) model).getFirstConsequence();
		// The first consequence is either a crotch, drawn recursively, or a single damage.
		if (cons instanceof CCrotch) {
			y = drawCrotch((CCrotch) cons, 1);
		}
		else { //damage.
			y = drawDamage((CDamage) cons, 1);
		}

		//Draw total frequency of whole event tree:
		int linethickness = 1;
		Color color = Color.BLACK;
		// With nothing selected the total line is drawn bold blue, marking the whole tree as
		// selected.
		if (selectedCase == null && selectedCrotch == null && selectedDamage == null) {
			linethickness = 2;
			color = Color.BLUE;
		}

		// Rows become pixels as row*2*16 + yOffset + 40, 16 being the box height and 32 the row
		// pitch; row 1.5 with yOffset 5 gives y 93. The line runs 16/2+1 = 9 pixels lower, through
		// the box middle, in column 0.
		int yt = (int) (y * 2.0d * 16.0d) + yOffset + 40;
		GraphDraw.drawLine(xOffset, yt + 16 / 2 + 1, xOffset + conditionWidth, yt + 16 / 2 + 1, color, linethickness);

		//Draw symbol for frequency:
		s = model.getName();
		GraphDraw.drawText(s, xOffset, yt - 3, color, GraphDraw.TextAlign.LEFT, 11);
		// Below the line goes the actual frequency in risk mode, otherwise the THR, each followed
		// by /h.
		if (isCalcRisk())
		{
			s = Presenter.ExpFormat_1_2.format(((CEventTree) model).getActFrequency());
		}
		else
		{
			s = Presenter.ExpFormat_1_2.format(((CEventTree) model).getTHR());
		}
		s += "/h";
		GraphDraw.drawText(s, xOffset, yt + 12, color, GraphDraw.TextAlign.LEFT, 11);

		return true;
	}

	@Override
	public int getWidth100() 
	{
		// Column 0, one column per condition and one for the damages, plus a 5 pixel margin: 3
		// conditions at width 150 and xOffset 5 give 5 + 5*150 + 5 = 760.
		return xOffset + (2 + ((CEventTree) model).getNConditions()) * conditionWidth + 5;
	}

	@Override
	public int getHeight100() 
	{
		// Uses the row count of the last draw: 4 damages and yOffset 5 give 5 + 5*32 + 40 = 205,
		// room for the last box at 173..189. Before the first draw depth is 0.
		return yOffset + (depth + 1) * 2 * 16 + 40;
	}

	public int getConditionWidth() {
		return conditionWidth;
	}

	public final int getX0() {
		return xOffset;
	}

	public final int getY0() {
		return yOffset;
	}

	/**
	 * Sets the mode directly on the model without a command, so it is not on the undo stack; the
	 * model panel and the drawing are refreshed at once.
	 */
	public void setEventTreeMode(CEventTree.EventTreeModes etm)
	{
		((CEventTree) model).setEventTreeMode(etm);
		modelPropertiesPanel.updateDisplayedProperties(this);
		updateGraphicsPanel();

	}

	/**
	 * Each test compares against one mode only, so at most one of isCalcTHR and isCalcRisk is
	 * true.
	 */
	public boolean isCalcTHR()
	{
		if (((CEventTree) model).getEventTreeMode() == CEventTree.EventTreeModes.CALC_THR)
		{
			return true;
		}

		return false;
	}

	public boolean isCalcRisk()
	{
		if (((CEventTree) model).getEventTreeMode() == CEventTree.EventTreeModes.CALC_RISK)
		{
			return true;
		}

		return false;
	}

	/**
	 * Returns -1 when the tree is not in THR mode.
	 */
	public double getMaxRisk()
	{
		if (isCalcTHR())
		{
			return ((CEventTree) model).getMaxRisk();
		}

		return -1;
	}

	/**
	 * Returns -1 when the tree is not in risk mode.
	 */
	public double getActFrequency()
	{
		if (isCalcRisk())
		{
			return ((CEventTree) model).getActFrequency();
		}

		return -1;
	}

	/**
	 * Hands out the list exactly as getGenericDamageNames returns it.
	 */
	public ArrayList getSortedDamageNamesList()
	{
		return ((CEventTree) model).getGenericDamageNames();
	}

	@Override
	void adjustSelectionToMarkedGBE() 
	{
		// Only a positive marked id together with a selected case is checked; -1 or 0 leave the
		// selection alone.
		if (markedGbeId > 0 && selectedCase != null) 
		{
			if (selectedCase.getGenericBasicEvent().getID() != markedGbeId) {
				// selectObject(null) clears all three selections and sets markedGbeId to -1.
				selectObject(null); //This will reset also markedGbeId.

			}
		}
	}

	/**
	 * Enable/disable menu items and tool bar buttons.
	 */
	@Override
	void updateEnables() 
	{
		// While updating is true the change callbacks such as gbeNameComboBoxStateChanged return
		// at once, so refreshing menus and boxes creates no commands; it is reset at the end.
		updating = true; //Avoids generating commands while updating.
		MainWindow mainwindow = Presenter.mainWindow;
		mainwindow.updateZoomMenu(true);
		mainwindow.updateFileMenu(true, true, true, true, true, true, true, true, true, true, true);

		//Update copy/cut/paste etc:
		boolean canUndo = canUndo();
		boolean canRedo = canRedo();
		boolean canadd = false, candelete = false, cancopydamage = false, canpaste = false, canshiftleft = false, canshiftright = false;
		// Cases are added to the selected crotch's condition, so adding a case needs a crotch.
		boolean canaddcase = selectedCrotch != null;
		// A condition can be added with nothing or a crotch selected, but not with a case or
		// damage selected.
		if (selectedCase == null && selectedDamage == null) {
			canadd = true;
		}
		boolean damageselected = selectedDamage != null;
		if (selectedCrotch != null) {
			candelete = true;
		}
		if (selectedCase != null) {
			candelete = true;
		}
		if (selectedDamage != null) {
			cancopydamage = true;
		}
		// The clipboard is static, so pasting is enabled even when the damage was copied in
		// another tree; paste itself still needs a selected damage.
		if (copiedDamage != null) {
			canpaste = true;
		}
		// Shifting left needs a parent crotch, shifting right needs a crotch as first consequence.
		if (selectedCrotch != null && selectedCrotch.getParentCrotch() != null) {
			canshiftleft = true;
		}
		if (selectedCrotch != null && selectedCrotch.getConsequence(0) instanceof CCrotch) {
			canshiftright = true;
		}

		mainwindow.updateEditMenuEventTree(canUndo, canRedo, canaddcase, canadd, damageselected, candelete, cancopydamage, canpaste, canshiftleft, canshiftright);
		mainwindow.updateExportMenuEventTree(true, true);
		// The GBE actions after the first need a selected case.
		mainwindow.updateGBEMenu(true, selectedCase != null, selectedCase != null);
		mainwindow.updateCalcMenuEventTree(true);

		updating = false;

	}

	@Override
	void updatePropertiesPanel() 
	{
		// Panel precedence is case, then crotch, then damage, else the model panel; updating keeps
		// the panel refresh from creating commands.
		updating = true;
		if (selectedCase != null) {
			casePropertiesPanel.updateDisplayedProperties(this, selectedCase);
			Presenter.mainWindow.setPropertiesPanel(casePropertiesPanel);
		}
		else if (selectedCrotch != null) {
			conditionPropertiesPanel.updateDisplayedProperties(selectedCrotch.getCondition(), selectedCrotch);
			Presenter.mainWindow.setPropertiesPanel(conditionPropertiesPanel);
		}
		else if (selectedDamage != null) {
			damagePropertiesPanel.updateDisplayedProperties(selectedDamage);
			Presenter.mainWindow.setPropertiesPanel(damagePropertiesPanel);
		}
		else 
		{
			// No element selected: display the model properties.
			modelPropertiesPanel.updateDisplayedProperties(this);
			// The model panel is placed next to the project tree through setLeftComponents rather
			// than setPropertiesPanel.
			Presenter.mainWindow.setLeftComponents(Presenter.projectTreePanel, modelPropertiesPanel);
		}
		updating = false;
	}

	@Override
	void updateGraphicsPanel() 
	{
		scrollPane.repaintPanel();
	}

	/**
	 * Add new case.
	 */
	public void addCase() 
	{
		CGenericBasicEvent gbe;
		// The GBE for the new case is the latest one in the model's package, else the latest in
		// the global package; without either nothing is added.
		if ((gbe = model.getPackage().getLatestGenericBasicEvent()) == null) {
			if ((gbe = getProject().getGlobalPackage().getLatestGenericBasicEvent()) == null) {
				MainWindow.setStatusText("No generic basic event in any library. Please create new generic basic event first.");
				return;
			}
		}

		// The GBE check runs before the crotch check, so with neither present the message is about
		// the missing GBE.
		if (selectedCrotch == null) {
			MainWindow.setStatusText("No crotch selected.");
			return;
		}

		CCrotch selectedCrotchTemp = selectedCrotch;
		// The case object exists before the command runs and is handed to it; only a CHANGED
		// result puts the command on the undo stack.
		CCase caseTemp = new CCase((CEventTree) model, gbe);
		EventTreePresenter.AddCaseCommand ec;

		if ((ec = new EventTreePresenter.AddCaseCommand(this, this, selectedCrotchTemp, caseTemp)).execute().code == EditReturn.Editcodes.CHANGED) //Creates and executes a new command.
		{
			addCommand(ec);
		}
	}

	/**
	 * Add new condition.
	 */
	public void addCondition() 
	{
		String name = "";
		EventTreePresenter p = this;
		CEventTree et = (CEventTree) model;
		// A null name means the dialog was cancelled; a duplicate name re-opens the dialog until
		// the name is new or the user cancels.
		if ((name = JOptionPane.showInputDialog(Presenter.mainWindow, "Please enter the name of the new condition:", "Create new condition", JOptionPane.PLAIN_MESSAGE)) != null) 
		{
			while (((CEventTree) model).getCondition(name) != null) 
			{
				if ((name = JOptionPane.showInputDialog(Presenter.mainWindow, "A condition with this name already exists.\nPlease enter another name.", "Create new condition", JOptionPane.PLAIN_MESSAGE)) == null) {
					break;
				}
			}
			if (name != null) 
			{
				Command ec;
				CCondition condin = new CCondition(et, name);

				// The new condition is inserted relative to the selected crotch's condition, or
				// with null when no crotch is selected.
				if (p.selectedCrotch != null) {
					ec = new EventTreePresenter.AddConditionCommand(p, p, p.selectedCrotch.getCondition(), condin);
				}
				else {
					ec = new EventTreePresenter.AddConditionCommand(p, p, null, condin);
				}
				if (ec.execute().code == EditReturn.Editcodes.CHANGED) {
					p.addCommand(ec);
				}
			}
		}
	}

	/**
	 * Create new generic damage.
	 */
	public void newGenDamage() 
	{
		EventTreePresenter p = this;
		String name = "";
		// Same naming loop as addCondition, checked against the tree's generic damages.
		if ((name = JOptionPane.showInputDialog(Presenter.mainWindow, "Please enter the name of the new damage:", "Create new damage", JOptionPane.PLAIN_MESSAGE)) != null) 
		{
			while (((CEventTree) model).getGenericDamage(name) != null) 
			{
				if ((name = JOptionPane.showInputDialog(Presenter.mainWindow, "A damage with this name already exists.\nPlease enter another name.", "Create new damage", JOptionPane.PLAIN_MESSAGE)) == null) {
					break;
				}
			}
			if (name != null) 
			{
				//Create command and execute it, add it to command list:
				EventTreePresenter.NewGenDamageCommand ec;
				// The selected damage, possibly null, gets linked to the new generic damage; the
				// properties panel is refreshed after the command is stored.
				if ((ec = (new EventTreePresenter.NewGenDamageCommand(p, p, name, p.selectedDamage))).execute().code == EditReturn.Editcodes.CHANGED) {
					p.addCommand(ec);
					p.updatePropertiesPanel();
				}
			}
		}
	}

	@Override
	public void delete() 
	{
		//Displays error message if nothing to delete is available.
		EventTreePresenter.RemoveCaseCommand ecc;
		EventTreePresenter.RemoveConditionCommand eec;
		CEventTree et = (CEventTree) model;
		CCondition condition;

		// Deletion order: a selected case first, then a selected crotch's condition; damages are
		// never deleted.
		if (selectedCase != null) {
			// The command needs the condition that holds the case, found through the tree.
			condition = et.getConditionOfCase(selectedCase);
			if ((ecc = new EventTreePresenter.RemoveCaseCommand(this, this, condition, selectedCase)).execute().code == EditReturn.Editcodes.CHANGED) //Creates and executes a new command.
			{
				addCommand(ecc);
			}
			return;
		}
		if (selectedCrotch != null) { //Delete condition.
			condition = selectedCrotch.getCondition();
			// A condition that still has cases is refused before any command is made.
			if (condition.getNCases() != 0) {
				MainWindow.setStatusText("Condition contains at least one case. Delete all cases first. De-select 'always' if applicable.");
				return;
			}
			if ((eec = new EventTreePresenter.RemoveConditionCommand(this, this, condition)).execute().code == EditReturn.Editcodes.CHANGED) //Creates and executes a new command.
			{
				addCommand(eec);
			}
			return;
		}
		if (selectedDamage != null) {
			MainWindow.setStatusText("Cannot delete a damage.");
			return;
		}
		MainWindow.setStatusText("Nothing selected.");
	}

	@Override
	public void move(ProjectModelPresenter.Directions dir) 
	{
		//Check if a crotch is selected:
		if (selectedCrotch == null) {
			MainWindow.setStatusText("No crotch selected. Cannot move condition.");
			return;
		}

		// Moving acts on the selected crotch's condition; the command maps the direction to a left
		// or right shift.
		EventTreePresenter.MoveConditionCommand ecc;
		if ((ecc = new EventTreePresenter.MoveConditionCommand(this, this, selectedCrotch, dir)).execute().code == EditReturn.Editcodes.CHANGED) {
			addCommand(ecc);
		}
	}

	@Override
	public String cut() 
	{

		//Damages cannot be cut:
		if (selectedDamage != null) {
			// Returns null for a damage, so nothing is cut; for anything else it deletes and
			// returns an empty string even when delete found nothing to remove.
			return null;
		}

		//If a case or condition was selected:
		delete();
		return "";
	}

	@Override
	public String copy() 
	{
		EventTreePresenter p = this;
		//Displays error message if nothing to copy is available.
		if (p.selectedDamage != null) {
			MainWindow.setStatusText("");
			// A new CDamage built from the selected one goes to the static clipboard; the returned
			// string names the paste action.
			copiedDamage = new CDamage(p.selectedDamage);
			updateEnables();
			return "paste event tree damage";
		}
		else {
			MainWindow.setStatusText("No damage selected.");
		}
		return null;
	}

	@Override
	public void paste() 
	{
		//Displays error message if nothing to paste is available.
		if (selectedDamage == null) {
			MainWindow.setStatusText("No damage selected. Cannot paste.");
		}
		else if (copiedDamage == null) {
			MainWindow.setStatusText("Nothing to paste.");
		}
		else {
			// The pasted damage replaces the selected one at the same index of its parent crotch.
			CCrotch pcrotch = selectedDamage.getParentCrotch();
			// Each paste inserts a fresh duplicate owned by this tree, so the clipboard object
			// itself is never inserted and can be pasted again.
			CDamage ndamage = copiedDamage.duplicate();
			ndamage.setOwningModel(model);
			int idx = pcrotch.getConsequenceIdx(selectedDamage);
			//Replace consequence with a new one:
			EventTreePresenter.ChangeConsequenceCommand ecc;
			if ((ecc = new EventTreePresenter.ChangeConsequenceCommand(this, this, pcrotch, idx, ndamage)).execute().code == EditReturn.Editcodes.CHANGED) //Creates and executes a new command.
			{
				addCommand(ecc);
			}
		}
	}

	/**
	 *
	 * @param gbeNameSelectedString name of the selected generic basic event.
	 */
	public void gbeNameComboBoxStateChanged(String gbeNameSelectedString) 
	{
		EventTreePresenter p = this;
		//When update() is executed, updating the statebox calls this function again and again. To prohibit this, 'updating' is set to true while updating the box:
		if (updating) {
			return;
		}

		if (p.selectedCase != null) 
		{
			CGenericBasicEvent gbe;
			// The name is looked up in the model's package including the global package.
			if ((gbe = p.model.getPackage().getGenericBasicEventInclGlobal(gbeNameSelectedString)) == null) {
				MainWindow.setStatusText("Error: Cannot find GBE with this name.");
				return;
			}

			// Only GBEs flagged as condition may back a case; otherwise nothing changes.
			if (!gbe.isCondition()) {
				MainWindow.setStatusText("Error: The generic basic event you want to use is no 'condition'. Please set 'condition' modifier for the generic basic event in the library view.");
				return;
			}

			Command ecc; //Sets markedGbeId also.
			if ((ecc = new EventTreePresenter.ChangeCaseCommand(this, this, p.selectedCase, gbe)).execute().code == EditReturn.Editcodes.CHANGED) {
				p.addCommand(ecc);
			}
		}
		else {
			MainWindow.setStatusText("No element selected.");
		}
	}

	/**
	 * Relinks the selected damage to the generic damage of the chosen name.
	 */
	public void damageNameComboBoxStateChanged(String damageNameSelectedString) 
	{
		EventTreePresenter p = this;
		//When update() is executed, updating the state button box calls this function again and again. To prohibit this, 'updating' is set to true while updating the box:
		if (updating) {
			return;
		}

		if (p.selectedDamage != null) 
		{
			CGenericDamage gd;
			// An unknown damage name returns silently, without a status message.
			if ((gd = ((CEventTree) model).getGenericDamage(damageNameSelectedString)) == null) {
				return;
			}
			Command ec;
			if ((ec = new EventTreePresenter.ChangeDamageCommand(this, this, p.selectedDamage, gd)).execute().code == EditReturn.Editcodes.CHANGED) {
				p.addCommand(ec);
			}
		}
		else {
			MainWindow.setStatusText("No element selected.");
		}
	}

	/**
	 * Applies a checkbox change to the selected crotch; without a selected crotch nothing happens.
	 */
	public void crotchCheckboxStateChanged(EventTreePresenter.CrotchCheckboxes which, boolean newval) 
	{
		EventTreePresenter p = this;
		//When update() is executed, updating the state button box calls this function again and again. To prohibit this, 'updating' is set to true while updating the box:
		if (updating) {
			return;
		}

		if (p.selectedCrotch == null) {
			return;
		}

		EventTreePresenter.ChangeCrotchCommand ecc;
		if ((ecc = new EventTreePresenter.ChangeCrotchCommand(this, this, p.selectedCrotch, which, newval)).execute().code == EditReturn.Editcodes.CHANGED) {
			p.addCommand(ecc);
		}
	}

	public void genDamageDoubleValueChanged(EventTreePresenter.GenericDamageDoubleValues what, String newval) 
	{
		EventTreePresenter p = this;
		//When update() is executed, updating the state button box calls this function again and again. To prohibit this, 'updating' is set to true while updating the box:
		if (updating) {
			return;
		}

		if (p.selectedDamage == null) {
			return;
		}

		EventTreePresenter.ChangeGenericDamageCommand ecc;
		// The edit targets the selected damage's generic damage; drawDamage compares generic
		// damages by reference, so every damage holding that same object sees it.
		if ((ecc = new EventTreePresenter.ChangeGenericDamageCommand(this, this, p.selectedDamage.getGenericDamage(), what, newval)).execute().code == EditReturn.Editcodes.CHANGED) {
			p.addCommand(ecc);
		}
	}

	public void eventTreeDoubleValueChanged(EventTreePresenter.EventTreeDoubleValues what, String newval) 
	{
		EventTreePresenter p = this;
		//When update() is executed, updating the state button box calls this function again and again. To prohibit this, 'updating' is set to true while updating the box:
		if (updating) {
			return;
		}

		// Event tree values need no selection.
		EventTreePresenter.ChangeEventTreeCommand ecc;
		if ((ecc = new EventTreePresenter.ChangeEventTreeCommand(this, this, what, newval)).execute().code == EditReturn.Editcodes.CHANGED) {
			p.addCommand(ecc);
		}
	}

	/**
	 * Do if condition data new.
	 *
	 * @param what what property.
	 * @param newval new property value.
	 */
	public void conditionStringValueChanged(EventTreePresenter.ConditionStringValues what, String newval) 
	{
		EventTreePresenter p = this;
		//When update() is executed, updating the text field calls this function again and again. To prohibit this, 'updating' is set to true while updating the box:
		if (updating) {
			return;
		}

		if (p.selectedCrotch == null) {
			return;
		}

		EventTreePresenter.ChangeConditionCommand ecc;
		if ((ecc = new EventTreePresenter.ChangeConditionCommand(this, this, p.selectedCrotch, what, newval)).execute().code == EditReturn.Editcodes.CHANGED) {
			p.addCommand(ecc);
		}
	}

	/**
	 * Do if value of integer variables are changed. The new value is set only if it differs.
	 *
	 * @param val what to change
	 * @param newVal new value.
	 */
	public void visIntegerValueChanged(EventTreePresenter.VisIntegerValues val, String newVal) 
	{
		if (updating) {
			return;
		}

		int value = 0;

		switch (val) 
		{
			// X0 and Y0 take any parsed value that differs, without the 0..1000 limit applied on
			// loading.
			case X0:
				value = Conversions.s2i(newVal, 10);
				if (xOffset != value) 
				{
					xOffset = value;
					markChanged();
				}
				break;

			case Y0:
				value = Conversions.s2i(newVal, 10);
				if (yOffset != value) 
				{
					yOffset = value;
					markChanged();
				}
				break;

			// A width differing from the current one is taken only within 50..200; e.g. 250 is
			// ignored and nothing is marked changed.
			case ConditionWidth:
				value = Conversions.s2i(newVal, 200);
				if (conditionWidth != value && value >= 50 && value <= 200) 
				{
					conditionWidth = value;
					markChanged();

					// If the active presenter is an event tree, it is repainted as well.
					ProjectMemberPresenter apresenter = Presenter.getActivePresenter();
					if (apresenter instanceof EventTreePresenter) 
					{
						apresenter.updateGraphicsPanel();
					}
				}
				break;

			// Unknown values return before the status line and panels are touched.
			default:
				return;
		}

		// These layout edits mark the file changed but are not stored as undoable commands.
		MainWindow.setStatusText("");
		updateGraphicsPanel();
		updatePropertiesPanel();
	}

	/**
	 * Sets the generic basic event of the selected case.
	 *
	 * @param gbe generic basic event.
	 */
	@Override final IUndo changeGenericBasicEvent(CGenericBasicEvent gbe) 
	{
		// The GBE is flagged as a condition event even when no case is selected.
		if (gbe != null) {
			gbe.setConditionEvent(true); //Mark as condition event.
		}

		if (selectedCase != null) {
			// Returns the undo of the change, or null when no case is selected.
			return selectedCase.setGenericBasicEvent(gbe).getUndo();
		}
		else {
			return null;
		}
	}

	/**
	 * Starts the evaluation task.
	 */
	public void calc() 
	{
		EventTreePresenter p = this;
		//Only evaluate if no other task is running:
		if (Presenter.progressMonitor != null) 
		{
			// calc starts nothing while the shared progress monitor is non-null, since that means
			// another task is still running; the task's done method clears it.
			MainWindow.setStatusText("Some evaluation task is already running. Cannot evaluate event tree.");
			return;
		}
		MainWindow.setStatusText("");

		// The monitor is stored before the task starts, because doInBackground evaluates nothing
		// without it.
		Presenter.progressMonitor = new ProgressMonitor(Presenter.mainWindow, "Evaluation...", p.model.getName() + ":");
		p.evaluationTask = new EventTreePresenter.EvaluationTask(this);
		// The task's fields are set before execute starts the worker thread.
		p.evaluationTask.presenter = p;
		p.evaluationTask.eventTree = (CEventTree) (p.model);
		p.evaluationTask.execute();
		Presenter.progressMonitor.setVisible(true);
	}

	/**
	 * Draw an explicit damage into the graphics panel.
	 *
	 * @param item damage.
	 * @param depth column of the damage.
	 * @return row of the damage.
	 */
	private double drawDamage(CDamage item, int depth) 
	{
		// Selected damage: blue with a 2.0 outline; any other damage with the same generic damage:
		// blue at 0.5; all others black.
		Color pc = defaultColor; //default color
		float linethickness = 0.5f;

		if (item == selectedDamage) {
			pc = selectedColor;
			linethickness = 2.0f;

		}
		else if (selectedDamage != null && item.getGenericDamage() == selectedDamage.getGenericDamage()) {
			pc = linkedColor;

		}

		int x, y;
		// The parameter depth is the column; the field this.depth counts rows and rises once per
		// damage, so each damage gets its own row. The third damage in column 3 with width 150 and
		// offsets 5 lands at x 455, y 3*32+45 = 141.
		x = depth * conditionWidth + xOffset;
		this.depth++;
		y = (this.depth) * 2 * 16 + yOffset + 40;

		//Create visparams if not given:
		Object vp = item.getVisParams();
		// The position is stored in the vis params on every draw, since the mouse hit tests read
		// it from there.
		if (!(vp instanceof EventTreePresenter.DamageVisParams)) {
			item.setVisParams(new EventTreePresenter.DamageVisParams(this, new java.awt.Point(x, y)));
		}
		else {
			((EventTreePresenter.DamageVisParams) vp).position = new java.awt.Point(x, y);
		}

		IVisParams vp1 = item.getVisParams();
		//Draw risk as rectangle:
		double maxRisk = ((CEventTree) model).getMaxDamageRisk();
		Color dc;
		// A non-negative path risk picks a colour relative to the largest damage risk in the tree;
		// otherwise the vis-param colour, white unless loaded, fills the box.
		if (item.getPathRisk() >= 0) {
			dc = riskColor(maxRisk, item.getPathRisk());
		}
		else {
			dc = ((EventTreePresenter.DamageVisParams) vp1).color;
		}

		GraphDraw.drawRect(x, y, conditionWidth, 16, dc, pc, linethickness);

		// The path risk value appears right-aligned below the box only when the model's values are
		// valid.
		if (item.getPathRisk() >= 0)
		{
			GraphDraw.drawText(item.getName(), x + conditionWidth / 2, y + 3, pc, GraphDraw.TextAlign.CENTER, 10);
			if (model.isValuesValid()) {
				GraphDraw.drawText(Presenter.ExpFormat_1_2.format(item.getPathRisk()) + " DE/h", x + conditionWidth, y + 17, pc, GraphDraw.TextAlign.RIGHT, 10);
			}
		}
		else
		{
			GraphDraw.drawText(item.getName(), x + conditionWidth / 2, y + 3, pc, GraphDraw.TextAlign.CENTER, 10);
		}

		//Left margin:
		GraphDraw.drawText(Presenter.NoExpFormat_to9_to4.format(item.getSeverity()) + " DE", x, y + 17, pc, GraphDraw.TextAlign.LEFT, 10);

		// Returns the row as a double so crotches can average rows.
		return this.depth;
	}

	/**
	 * Draw an explicit crotch into the graphics panel.
	 *
	 * @param item crotch.
	 * @param depth column of the crotch.
	 * @return row of the vertical center of the crotch.
	 */
	private double drawCrotch(CCrotch item, int depth) 
	{
		// cliff[i] holds the row of consequence i, whole for a damage and possibly a half for a
		// crotch.
		double[] cliff;
		cliff = new double[item.getNConsequences()];

		int x, y, i;

		x = depth * conditionWidth + xOffset;

		CCondition cond;
		cond = item.getCondition();

		// Children are drawn first, top to bottom, so rows grow in drawing order and each branch
		// line is placed at its child's row.
		for (i = 0; i < item.getNConsequences(); i++) {
			//Calculate positions and draw consequences:
			if (item.getConsequence(i) instanceof CCrotch) {
				cliff[i] = drawCrotch((CCrotch) (item.getConsequence(i)), depth + 1);
			}
			else { //Damage.
				cliff[i] = drawDamage((CDamage) (item.getConsequence(i)), depth + 1);
			}

			// The horizontal line for consequence i lies at its child's row: y = row*32 + yOffset
			// + 40, with the line itself 9 pixels lower.
			y = (int) (cliff[i] * 2.0d * 16.0d) + yOffset + 40;

			//Write case name and probability above and below the horizontal line:
			String s;

			Color tc = defaultColor;
			int lithi = 1;
			// An always crotch labels every branch always with p=1.0 and highlights it only when
			// the crotch is selected.
			if (item.isAlways())
			{
				if (item == selectedCrotch) {
					tc = selectedColor;
					lithi = 2;
				}
				GraphDraw.drawText("always", x + 5, y - 3, tc, GraphDraw.TextAlign.LEFT, 10);
				GraphDraw.drawText("p=1.0", x + 5, y + 12, tc, GraphDraw.TextAlign.LEFT, 10);
			}
			else
			{
				// Consequence i < n-1 belongs to case i; the last consequence has no case of its
				// own and is highlighted together with the crotch.
				if (i < item.getNConsequences() - 1)
				{
					//There are cases:
					if (cond.getCase(i) == selectedCase)
					{
						tc = linkedColor;
						lithi = 2;
					}
				}
				else
				{
					//The last consequence has no case.
					if (item == selectedCrotch)
					{
						tc = selectedColor;
						lithi = 2;
					}
				}
				s = item.getCondition().getCaseName(i);
				CBasicEvent casetemp;
				String temps;
				// A case linked to a system model gets that model's report page appended, when one
				// is returned.
				if (((casetemp = item.getCondition().getCase(i)) != null) && (casetemp.isLink()) && ((temps = Presenter.getReportPage(casetemp.getGenericBasicEvent().getLinkedSystemModel())) != null)) {
					s += ", " + temps;
				}
				GraphDraw.drawText(s, x + 5, y - 3, tc, GraphDraw.TextAlign.LEFT, 10);
				// A probability is shown only when defined: for a case when its GBE's mean values
				// are valid, for the caseless last branch when the model's values are valid.
				boolean isdefined = false;
				if (item.getCondition().getCase(i) != null) {
					if (item.getCondition().getCase(i).getGenericBasicEvent().isMeanValuesValid()) {
						isdefined = true;
					}
				}
				else {
					if (model.isValuesValid()) {
						isdefined = true;
					}
				}
				if (isdefined == true)
				{

					double q = item.getCondition().getCaseQ(i);
					// Values from 0.01 up use the fixed format, smaller ones the exponential
					// format; e.g. 0.25 is fixed, 0.004 exponential.
					if (q >= 0.01)
					{
						s = "p=" + Presenter.NoExpFormat_1_3.format(q);
					}
					else
					{
						s = "p=" + Presenter.ExpFormat_1_3.format(q);
					}
					GraphDraw.drawText(s, x + 5, y + 12, tc, GraphDraw.TextAlign.LEFT, 10);
				}
			}
			GraphDraw.drawLine(x, y + 16 / 2 + 1, x + conditionWidth, y + 16 / 2 + 1, tc, lithi);
		}
		Color pc = defaultColor;  //default color for trimline
		int lineTH = 1;    //line thickness of trimline
		if (item == selectedCrotch)
		{
			pc = selectedColor;
			lineTH = 2;
		}
		// The vertical line joins the first and the last branch line in this crotch's column.
		GraphDraw.drawLine(x, (int) (cliff[0] * 2.0d * 16.0d) + yOffset + 40 + 16 / 2 + 1, x, (int) (cliff[item.getNConsequences() - 1] * 2.0d * 16.0d) + yOffset + 40 + 16 / 2 + 1, pc, lineTH);

		// The crotch sits midway between its first and last branch: rows 1 and 3 give 2.0, rows 1
		// and 2 give 1.5.
		double cliffMid = 0.5d * (cliff[0] + cliff[item.getNConsequences() - 1]);
		IVisParams vp = item.getVisParams();
		// Its position is stored one column left, at the centre line, where the parent's line into
		// this crotch runs; findClickedObject and mouseClicked test that spot.
		y = (int) (cliffMid * 2.0d * 16.0d) + yOffset + 40;
		if (vp instanceof EventTreePresenter.CrotchVisParams) {
			((EventTreePresenter.CrotchVisParams) vp).position = new java.awt.Point(x - conditionWidth, y + 16 / 2 + 1);
		}
		else {
			item.setVisParams(new EventTreePresenter.CrotchVisParams(this, new java.awt.Point(x - conditionWidth, y + 16 / 2 + 1)));
		}

		return cliffMid;
	}

	/**
	 * Finds the object at the given graphic position.
	 *
	 * @param subTree consequence to search in.
	 * @param x graphic x coordinate.
	 * @param y graphic y coordinate.
	 * @return found case, crotch or damage, or null.
	 */
	private Object findClickedObject(IConsequence subTree, int x, int y) 
	{
		Object fob = null;
		// For a crotch each consequence is tested in order, first the line into it, then its
		// subtree, so the first hit in drawing order wins.
		if (subTree instanceof CCrotch) 
		{
			int i;
			IConsequence subItem;
			//Crotch found. If the hit consequence has a case, return this case, otherwise the crotch.
			for (i = 0; i < ((CCrotch) subTree).getNConsequences(); i++) 
			{
				subItem = ((CCrotch) subTree).getConsequence(i);
				IVisParams vp;

				vp = subItem.getVisParams();
				// A child crotch's stored position marks the parent's line leading into it: a hit
				// returns case i, or the parent crotch itself for the caseless last branch.
				if (subItem instanceof CCrotch) {
					if (vp instanceof EventTreePresenter.CrotchVisParams) {
						if (((EventTreePresenter.CrotchVisParams) vp).containsPoint(x, y)) {
							if (i < ((CCrotch) subTree).getNConsequences() - 1) { //case:

								return ((CCrotch) subTree).getCondition().getCase(i);

							}
							else { //no case:

								return subTree;

							}

						}
					}
				}
				else if (subItem instanceof CDamage) {
					// For a child damage the strip just left of its box, 3..13 pixels below its
					// top, counts as the branch line. Damage at (455, 141) with width 150: x
					// 305..454 and y 144..154 pick that branch.
					if (vp instanceof EventTreePresenter.DamageVisParams) {
						if (((EventTreePresenter.DamageVisParams) vp).isOverPathRiskArea(x, y)) {
							if (i < ((CCrotch) subTree).getNConsequences() - 1) { //case:

								return ((CCrotch) subTree).getCondition().getCase(i);

							}
							else { //no case:

								return subTree;

							}

						}
					}
				}

				// No hit on this branch's line, so the child's subtree is searched.
				if ((fob = findClickedObject(subItem, x, y)) != null) {
					return fob;
				}
			}
		}
		else if (subTree instanceof CDamage) {
			//Damage found:
			IVisParams vp;
			// A damage box itself selects the damage, edges included.
			if ((vp = subTree.getVisParams()) instanceof EventTreePresenter.DamageVisParams) {
				if (((EventTreePresenter.DamageVisParams) vp).isInside(x, y)) {
					return subTree;
				}
			}
		}

		return null;
	}

	@Override
	public IVisParams loadVisParams(Element elem) 
	{
		// Crotch vis params are chosen by an element name starting with graph, damage vis params
		// by an id attribute ending with Damage; anything else gives null.
		if (elem == null) {
			return null;
		}

		//Parameter is a graph element:
		if (elem.getName().startsWith("graph")) {
			// The element's content is not read; the crotch position stays (0, 0) until the next
			// draw.
			return new EventTreePresenter.CrotchVisParams(this, elem);
		}

		if (elem.getAttributeValue("id").endsWith("Damage")) {
			return new EventTreePresenter.DamageVisParams(this, elem);
		}

		return null;
	}

	/**
	 * Calculates a RGB color.
	 */
	private static Color riskColor(double riskmax, double risk) 
	{
		// Discrete color table along total risk:
		final int[] r = {0xdc, 0xff, 0xff, 0xff, 0xff};
		final int[] g = {0xff, 0xff, 0xb2, 0x33, 0x00};
		final int[] b = {0x64, 0x64, 0x64, 0x33, 0xff};
		final double[] pos = {0.0, 0.125, 0.25, 0.5, 1.0}; //along yellow line.
		double relativerisk;
		int uhigh, ulow;
		double x;
		int red, green, blue;

		Color c = Color.GREEN;
		// Zero risk is always green.
		if (risk == 0) {
			return c;
		}
		else {
			// The risk relative to the maximum is placed between two table positions and each
			// colour channel is interpolated linearly. Example: 0.375 lies between positions 0.25
			// and 0.5, so x = 0.5 and every channel lies halfway between entries 2 and 3.
			relativerisk = (risk / riskmax);
			// Stops at the first position that is not below the relative risk; starting at 1 keeps
			// ulow at 0 or above.
			for (uhigh = 1; relativerisk > pos[uhigh]; uhigh++) {
			};
			ulow = uhigh - 1;
			x = (relativerisk - pos[ulow]) / (pos[uhigh] - pos[ulow]);
			red = (int) (r[ulow] + x * (r[uhigh] - r[ulow]));
			green = (int) (g[ulow] + x * (g[uhigh] - g[ulow]));
			blue = (int) (b[ulow] + x * (b[uhigh] - b[ulow]));

			return new Color(red, green, blue);
		}
	}

	/**
	 * Adds a case to a crotch.
	 */
	static class AddCaseCommand extends Command 
	{
		private CCrotch crotch;
		private CCase cas;
		private IUndo undo;
		private EventTreePresenter owner;

		AddCaseCommand(EventTreePresenter owner, EventTreePresenter p, CCrotch crotch, CCase cas) 
		{
	            super(p);
	            this.owner = owner;
	            description = "add case.";
	            this.crotch = crotch;
	            this.cas = cas;
		}

		@Override
		public EditReturn execute() {
			// The case goes into the crotch's condition; the status bar shows the model's message
			// and the new case becomes selected.
			EditReturn er = ((CEventTree) (owner.model)).addCase(crotch.getCondition(), cas, -1);
			MainWindow.setStatusText(er.text);
			undo = er.getUndo();
			// markChanged runs whatever the result code; the caller keeps the command only if the
			// code is CHANGED.
			owner.markChanged();
			owner.selectObject(cas);
			return er;
		}

		@Override
		public void unexecute() {
			// Undo reverts through the model's undo object and selects the crotch again.
			undo.undo();
			owner.markChanged();
			owner.selectObject(crotch);
		}
	}

	/**
	 * Adds a condition.
	 */
	static class AddConditionCommand extends Command 
	{
		private CCondition parentcondition;
		private CCondition condition;
		private IUndo undo;
		private EventTreePresenter owner;

		AddConditionCommand(EventTreePresenter owner, EventTreePresenter p, CCondition parentcondition, CCondition condition) 
		{
			super(p);

			this.owner = owner;
			description = "add condition.";
			this.parentcondition = parentcondition;
			this.condition = condition;
		}

		@Override
		public EditReturn execute() 
		{
			// parentcondition is null when no crotch was selected at creation.
			EditReturn er = ((CEventTree) owner.model).insertCondition(parentcondition, condition);
			MainWindow.setStatusText(er.text);
			undo = er.getUndo();
			owner.markChanged();
			// The selection is cleared both after inserting and after undo.
			owner.selectObject(null);
			return er;
		}

		@Override
		public void unexecute() 
		{
			undo.undo();
			owner.markChanged();
			owner.selectObject(null);
		}
	}

	/**
	 * Changes the GBE linked to a case.
	 */
	static class ChangeCaseCommand extends Command 
	{
		private CCase cas;
		private CGenericBasicEvent newGBE;
		private IUndo undo;
		private EventTreePresenter owner;

		ChangeCaseCommand(EventTreePresenter owner, EventTreePresenter p, CCase cas, CGenericBasicEvent newGBE) 
		{
	            super(p);
	            this.owner = owner;
	            description = "change case GBE.";
	            this.cas = cas;
	            this.newGBE = newGBE;
		}

		@Override
		public EditReturn execute() 
		{
			// The case stays selected, and selectObject also moves markedGbeId to the new GBE.
			EditReturn er = cas.setGenericBasicEvent(newGBE);
			MainWindow.setStatusText(er.text);
			undo = er.getUndo();
			owner.markChanged();
			owner.selectObject(cas);
			return er;
		}

		@Override
		public void unexecute() 
		{
			undo.undo();
			owner.markChanged();
			owner.selectObject(cas);
		}
	}

	/**
	 * Changes the condition of a crotch.
	 */
	static class ChangeConditionCommand extends Command 
	{
		private CCrotch crotch;
		private EventTreePresenter.ConditionStringValues values = null;
		private String newValue;
		private IUndo undo;
		private EventTreePresenter owner;

		ChangeConditionCommand(EventTreePresenter owner, EventTreePresenter p, CCrotch crotch, EventTreePresenter.ConditionStringValues values, String val) 
		{
	            super(p);
	            this.owner = owner;
	            description = "change condition.";
	            this.crotch = crotch;
	            this.values = values;
	            newValue = val;
		}

		@Override
		public EditReturn execute() 
		{
			// A null value kind returns OP_NOT_POSS without touching the status line or the change
			// flag.
			if (values != null) 
			{
				EditReturn er;
				switch (values) {
					// Only renaming is handled; any other kind yields OP_NOT_POSS.
					case CONDITION_NAME:
						er = crotch.getCondition().setName(newValue);
						break;

					default:
						er = new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "No method implemented (Software fault).", null);
				}

				MainWindow.setStatusText(er.text);
				undo = er.getUndo();
				owner.markChanged();
				owner.selectObject(crotch);
				return er;
			}
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "", null);
		}

		@Override
		public void unexecute() {
			undo.undo();
			owner.markChanged();
			owner.selectObject(crotch);
		}
	}

	/**
	 * Changes the description of a condition.
	 */
	static class ChangeConditionDescriptionCommand extends Command 
	{
		/**
		 * Captured at construction, so undo and redo act on the language that was active while
		 * typing.
		 */
		private String languageCode;
		final CCrotch crotch;
		String newDescription;
		/**
		 * Filled in by setConditionDescription after the first execute, not by the constructor;
		 * unexecute writes it back.
		 */
		String oldDescription;
		private boolean executed = false;	//keeps track whether object is executed the first time already.
		private EventTreePresenter owner;

		ChangeConditionDescriptionCommand(EventTreePresenter owner, EventTreePresenter p, CCrotch crotch, String newDescription) {
	            super(p);
	            this.owner = owner;
	            languageCode = Presenter.getSelectedLanguageString();
	            description = "change description of condition.";
	            this.crotch = crotch;
	            this.newDescription = newDescription;
		}

		@Override
		public EditReturn execute() 
		{
			EditReturn er;
			// Reports CHANGED_NO_UNDO when the description really changed, which the presenter
			// needs in order to store or merge the command; otherwise NOT_CHANGED.
			if (crotch.getCondition().setDescription(languageCode, newDescription))
			{
				er = new EditReturn(EditReturn.Editcodes.CHANGED_NO_UNDO, "", null);
			}
			else
			{
				er = new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
			}

			owner.markChanged();
			// The first run happens while the user types and only repaints; later runs, such as a
			// redo, also select the crotch and refresh everything.
			if (executed) 
			{
				owner.selectObject(crotch);
			}
			owner.updateGraphicsPanel();
			executed = true;
			return er;
		}

		@Override
		public void unexecute() 
		{
			// Undo writes the saved text back directly, without an undo object.
			crotch.getCondition().setDescription(languageCode, oldDescription);
			owner.markChanged();
			owner.selectObject(crotch);
		}
	}

	/**
	 * Exchanges a consequence.
	 */
	static class ChangeConsequenceCommand extends Command 
	{
		private CCrotch crotch;
		private int idx;
		private CDamage consequence;
		private IUndo undo;
		private EventTreePresenter owner;

		ChangeConsequenceCommand(EventTreePresenter owner, EventTreePresenter p, CCrotch crotch, int idx, CDamage con) 
		{
	            super(p);
	            this.owner = owner;
	            description = "exchange consequence by other consequence.";
	            this.crotch = crotch;
	            this.idx = idx;
	            consequence = con;
		}

		@Override
		public EditReturn execute() 
		{
			// After execute and after undo, whatever sits at idx is selected: the pasted damage,
			// then the original one.
			EditReturn er = crotch.setConsequence(idx, consequence);
			MainWindow.setStatusText(er.text);
			undo = er.getUndo();
			owner.markChanged();
			owner.selectObject(crotch.getConsequence(idx));
			return er;
		}

		@Override
		public void unexecute() 
		{
			undo.undo();
			owner.markChanged();
			owner.selectObject(crotch.getConsequence(idx));
		}
	}

	/**
	 * Changes the setting of 'always' value of crotch.
	 */
	static class ChangeCrotchCommand extends Command 
	{
		private CCrotch crotch;
		private EventTreePresenter.CrotchCheckboxes box = null;
		private boolean newval;
		private IUndo undo;
		private EventTreePresenter owner;

		ChangeCrotchCommand(EventTreePresenter owner, EventTreePresenter p, CCrotch crotch, EventTreePresenter.CrotchCheckboxes box, boolean newval) 
		{
	            super(p);
	            this.owner = owner;
	            description = "change crotch data.";
	            this.crotch = crotch;
	            this.box = box;
	            this.newval = newval;
		}

		@Override
		public EditReturn execute() {
			EditReturn er;
			if (box != null) {
				switch (box) {
					case ALWAYS:
						// ALWAYS is the only checkbox handled.
						er = crotch.setAlways(newval);
						break;

					default:
						er = new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "No method implemented (Software fault).", null);
				}

				MainWindow.setStatusText(er.text);
				undo = er.getUndo();
				owner.markChanged();
				owner.selectObject(crotch);
				return er;
			}
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "", null);
		}

		@Override
		public void unexecute() 
		{
			undo.undo();
			owner.markChanged();
			owner.selectObject(crotch);
		}
	}

	/**
	 * Changes the generic damage linked to a damage.
	 */
	static class ChangeDamageCommand extends Command 
	{
		private CDamage damage;
		private CGenericDamage newGenDam;
		private IUndo undo;
		private EventTreePresenter owner;

		ChangeDamageCommand(EventTreePresenter owner, EventTreePresenter p, CDamage damage, CGenericDamage newGenericDamage) 
		{
	            super(p);
	            this.owner = owner;
	            description = "change damage.";
	            this.damage = damage;
	            newGenDam = newGenericDamage;
		}

		@Override
		public EditReturn execute() 
		{
			EditReturn er = damage.setGenericDamage(newGenDam);
			MainWindow.setStatusText(er.text);
			undo = er.getUndo();
			owner.markChanged();
			owner.selectObject(damage);
			return er;
		}

		@Override
		public void unexecute() 
		{
			undo.undo();
			owner.markChanged();
			owner.selectObject(damage);
		}
	}

	/**
	 * Changes data of event tree.
	 */
	static class ChangeEventTreeCommand extends Command 
	{
		private EventTreePresenter.EventTreeDoubleValues values = null;
		private String newValue;
		private IUndo undo;
		private EventTreePresenter owner;

		ChangeEventTreeCommand(EventTreePresenter owner, EventTreePresenter p, EventTreePresenter.EventTreeDoubleValues val, String newVal) {
	            super(p);
	            this.owner = owner;
	            description = "change event tree data.";
	            values = val;
	            newValue = newVal;
		}

		@Override
		public EditReturn execute() 
		{
			if (values != null) 
			{
				EditReturn er;
				switch (values) 
				{
					case MAX_RISK:
						// MAX_RISK sets the accepted risk and ACT_FREQ the actual frequency, both
						// converted from the text by Conversions.s2d.
						er =((CEventTree) owner.model).setMaxRisk(Conversions.s2d(newValue, (double) 1));
						break;
					case ACT_FREQ:
						er =((CEventTree) owner.model).setActFrequency(Conversions.s2d(newValue, (double) 1));
						break;
					default:
						er = new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "No method implemented (Software fault).", null);
				}
				MainWindow.setStatusText(er.text);
				undo = er.getUndo();
				owner.markChanged();
				// The null cast only picks a type; selectObject(null) clears the whole selection.
				owner.selectObject((CEventTree) null);
				return er;
			}
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "", null);
		}

		@Override
		public void unexecute() {
			undo.undo();
			owner.markChanged();
			owner.selectObject((CEventTree) null);
		}
	}

	/**
	 * Changes the generic damage description
	 */
	static class ChangeGenDamageDescriptionCommand extends Command 
	{
		private String languageCode;
		final CDamage damage;
		String newDescription;
		String oldDescription;
		private boolean executed = false;	//keeps track whether object is executed the first time already.
		private EventTreePresenter owner;

		ChangeGenDamageDescriptionCommand(EventTreePresenter owner, EventTreePresenter p, CDamage damage, String newDescription) 
		{
	            super(p);
	            this.owner = owner;
	            languageCode = Presenter.getSelectedLanguageString();
	            description = "change description of generic damage.";
	            this.damage = damage;
	            this.newDescription = newDescription;
		}

		@Override
		public EditReturn execute() 
		{
			EditReturn er;
			// Same CHANGED_NO_UNDO contract as the condition description command; unlike it, this
			// one does not repaint.
			if (damage.getGenericDamage().setDescription(languageCode, newDescription)) {
				er = new EditReturn(EditReturn.Editcodes.CHANGED_NO_UNDO, "", null);
			}
			else {
				er = new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
			}
			owner.markChanged();
			if (executed) {
				owner.selectObject(damage);
			}
			executed = true;
			return er;
		}

		@Override
		public void unexecute() {
			damage.getGenericDamage().setDescription(languageCode, oldDescription);
			owner.markChanged();
			owner.selectObject(damage);
		}
	}

	/**
	 * Changes data of damage.
	 */
	static class ChangeGenericDamageCommand extends Command 
	{
		private CGenericDamage genericDamage;
		private EventTreePresenter.GenericDamageDoubleValues values = null;
		private String newValue;
		private IUndo undo;
		private EventTreePresenter owner;

		ChangeGenericDamageCommand(EventTreePresenter owner, EventTreePresenter p, CGenericDamage genericDamage, EventTreePresenter.GenericDamageDoubleValues val, String newVal) 
		{
	            super(p);
	            this.owner = owner;
	            description = "change generic damage data.";
	            this.genericDamage = genericDamage;
	            values = val;
	            newValue = newVal;
		}

		@Override
		public EditReturn execute() 
		{
			if (values != null) 
			{
				EditReturn er;
				switch (values) {
					case DAMAGE_EQUIV:
						// Only the severity is editable; a null value kind gives OP_NOT_POSS.
						er = genericDamage.setSeverity(Conversions.s2d(newValue, (double) 1));
						break;

					default:
						er = new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "No method implemented (Software fault).", null);
				}
				MainWindow.setStatusText(er.text);
				undo = er.getUndo();
				owner.markChanged();
				owner.selectObject((CGenericDamage) null);
				return er;
			}
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "", null);
		}

		@Override
		public void unexecute() {
			undo.undo();
			owner.markChanged();
			owner.selectObject((CGenericDamage) null);
		}
	}

	/**
	 * Visual parameters of a crotch.
	 */
	static class CrotchVisParams implements IVisParams 
	{
		/**
		 * The left end of the parent's line into this crotch: one column left of the crotch, at
		 * its centre line; updated during draw.
		 */
		protected Point position;
		private EventTreePresenter presenter;

		CrotchVisParams(EventTreePresenter p, Point position1) {
			presenter = p;

			//Set defaults:
			position = new Point();
			position = position1;
		}

		/**
		 * Built from a stored element, but only the presenter is kept; the position stays (0, 0)
		 * until drawn.
		 */
		CrotchVisParams(EventTreePresenter p, Element elem) {
			presenter = p;

			//Set defaults:
			position = new Point();
		}

		@Override
		public Element toElement() 
		{
			return null;
		}

		final boolean containsPoint(int x, int y) 
		{
			// Hit area: the full column width and 5 pixels above and below the line, edges
			// included. Position (155, 57) with width 150 covers x 155..305 and y 52..62.
			if ((x >= position.x) && (x <= position.x + presenter.conditionWidth) && (y >= position.y - 5) && (y <= position.y + 5)) {
				return true;
			}
			else {
				return false;
			}
		}

		@Override
		public IVisParams duplicate() 
		{
			// The copy gets its own Point.
			return new CrotchVisParams(presenter, new Point(position));
		}
	}

	/**
	 * Visual parameters of a damage.
	 */
	static class DamageVisParams implements IVisParams 
	{
		/**
		 * White fill unless the element supplies a colour.
		 */
		private Color defaultColor = java.awt.Color.WHITE;
		/**
		 * Data keys are compared in upper case against this key.
		 */
		private String colorKey = "EVENT_COLOR";
		Color color;
		/**
		 * Top-left corner of the damage box, updated on every draw.
		 */
		Point position;
		private EventTreePresenter presenter;

		DamageVisParams(EventTreePresenter p, Element elem) 
		{
			presenter = p;

			//Set defaults:
			color = defaultColor;

			position = new Point(); //Default position is top left corner.

			if (elem == null) {
				return;
			}

			//Load data from other parameters:
			{
	                    Element c;
	                    String keystring;
	                    Iterator datiter = elem.getChildren("data", elem.getNamespace()).iterator();
	                    while (datiter.hasNext()) 
	                    {
	                        c = (Element) datiter.next();
	                        if ((keystring = c.getAttributeValue("key")) != null) 
	                        {
	                            // The text is read as one integer and split by Color(int) into
	                            // red, green and blue bytes; the last matching entry wins.
	                            if (keystring.toUpperCase().equals(colorKey)) {
	                                    color = new Color(Integer.valueOf(c.getText()) );
	                            }
	                        }
	                    }
			}
		}

		DamageVisParams(EventTreePresenter p, Point position1) 
		{
			presenter = p;

			//Set defaults:
			color = defaultColor;

			position = new Point(); //Default position is top left corner.
			position = position1;
		}

		@Override
		public Element toElement() 
		{
			return null;
		}

		final boolean isOverPathRiskArea(int x, int y) 
		{
			// The strip one column left of the box, where the branch line ends; x stops short of
			// the box, so it never overlaps isInside, and y spans 3..13 below the box top around
			// the line at +9.
			if ((x >= position.x - presenter.conditionWidth) && (x < position.x) && (y >= position.y + 3) && (y <= position.y + 13)) {
				return true;
			}
			else {
				return false;
			}
		}

		final boolean isInside(int x, int y) 
		{
			// The damage box, 16 pixels high, edges included.
			if ((x >= position.x) && (x <= position.x + presenter.conditionWidth) && (y >= position.y) && (y <= position.y + 16)) {
				return true;
			}
			else {
				return false;
			}
		}

		@Override
		public IVisParams duplicate() 
		{
			DamageVisParams thisdup = this;
			// Copies position and colour and shares the presenter.
			DamageVisParams newdup = new DamageVisParams(thisdup.presenter, new Point(thisdup.position));
			newdup.color = thisdup.color;
			return newdup;
		}
	}

	/**
	 * Moves a condition to the left or right.
	 */
	static class MoveConditionCommand extends Command 
	{
		private ProjectModelPresenter.Directions direction;
		private CCrotch crotch;
		private IUndo undo;
		private EventTreePresenter owner;

		MoveConditionCommand(EventTreePresenter owner, EventTreePresenter p, CCrotch crotch, ProjectModelPresenter.Directions dir) 
		{
	            super(p);
	            this.owner = owner;
	            description = "move condition.";
	            this.crotch = crotch;
	            direction = dir;
		}

		@Override
		public EditReturn execute() {
			CEventTree et = (CEventTree) owner.model;
			EditReturn er;
			// Only RIGHT and LEFT are handled; other directions return OP_NOT_POSS before the
			// status line or change flag is touched.
			switch (direction) {
				case RIGHT:
					er = et.shiftConditionRight(crotch.getCondition());
					break;

				case LEFT:
					er = et.shiftConditionLeft(crotch.getCondition());
					break;

				default:
					return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "", null);
			}
			MainWindow.setStatusText(er.text);
			undo = er.getUndo();
			owner.markChanged();
			owner.selectObject(crotch);
			return er;
		}

		@Override
		public void unexecute() {
			undo.undo();
			owner.markChanged();
			owner.selectObject(crotch);
		}
	}

	/**
	 * Creates a new generic damage and links it to the given damage, if any.
	 */
	static class NewGenDamageCommand extends Command 
	{
		private final String name;
		private final CDamage damage;  //Damage or null if no damage is to be linked.
		private final CGenericDamage genericDamage;
		private IUndo undo = null;
		private IUndo genericDamageUndo = null;
		private EventTreePresenter owner;

		NewGenDamageCommand(EventTreePresenter owner, EventTreePresenter p, String s, CDamage damage) 
		{
	            super(p);
	            this.owner = owner;
	            description = "create and add new generic damage.";
	            name = s;
	            CEventTree et = (CEventTree) owner.model;
	            // The generic damage is created once in the constructor, so every execute adds the
	            // same object.
	            genericDamage = new CGenericDamage(et, name);
	            this.damage = damage;
		}

		@Override
		public EditReturn execute() 
		{
			// The tree gets the generic damage first; only when that reports CHANGED and a damage
			// was given is the damage linked, and the link's result becomes the return value the
			// caller checks.
			EditReturn er = ((CEventTree) owner.model).addGenericDamage(genericDamage);
			undo = er.getUndo();

			//Change also linked damage:
			if (er.code == EditReturn.Editcodes.CHANGED && damage != null) 
			{
				// Linking marks the file changed and selects the damage; without a damage to link,
				// neither happens here.
				er = damage.setGenericDamage(genericDamage);
				genericDamageUndo = er.getUndo();
				owner.markChanged();
				owner.selectObject(damage);
			}

			MainWindow.setStatusText(er.text);

			return er;
		}

		@Override
		public void unexecute() 
		{
			// Undo runs in reverse order: unlink the damage first, then remove the generic damage.
			if (genericDamageUndo != null) {
				genericDamageUndo.undo();
				owner.markChanged();
				owner.selectObject(damage);
			}

			undo.undo();
		}
	}

	/**
	 * Removes a case.
	 */
	static class RemoveCaseCommand extends Command 
	{
		private CCondition condition;
		private CCase cas;
		private IUndo undo;
		private EventTreePresenter owner;

		RemoveCaseCommand(EventTreePresenter owner, EventTreePresenter p, CCondition condition, CCase cas) 
		{
	            super(p);
	            this.owner = owner;
	            description = "remove case.";
	            this.condition = condition;
	            this.cas = cas;
		}

		@Override
		public EditReturn execute() {
			// The case is removed from the given condition; undo re-selects the restored case.
			EditReturn er = ((CEventTree) owner.model).removeCase(condition, cas);
			MainWindow.setStatusText(er.text);
			undo = er.getUndo();
			owner.markChanged();
			owner.selectObject((CCase) null);
			return er;
		}

		@Override
		public void unexecute() {
			undo.undo();
			owner.markChanged();
			owner.selectObject(cas);
		}
	}

	/**
	 * Removes a condition.
	 */
	static class RemoveConditionCommand extends Command 
	{
		private CCondition condition;
		private IUndo undo;
		private EventTreePresenter owner;

		RemoveConditionCommand(EventTreePresenter owner, EventTreePresenter p, CCondition condition) 
		{
	            super(p);
	            this.owner = owner;
	            description = "remove condition.";
	            this.condition = condition;
		}

		@Override
		public EditReturn execute() 
		{
			// delete creates this command only for a condition without cases.
			EditReturn er = ((CEventTree) owner.model).removeCondition(condition);
			MainWindow.setStatusText(er.text);
			undo = er.getUndo();
			owner.markChanged();
			owner.selectObject((CCondition) null);
			return er;
		}

		@Override
		public void unexecute() 
		{
			undo.undo();
			owner.markChanged();
			owner.selectObject(condition);
		}
	}

	/**
	 * Background task that evaluates the event tree on the shared progress monitor. presenter and
	 * eventTree must be set before the task is executed.
	 */
	static class EvaluationTask extends SwingWorker<Boolean, Object> 
	{
		EventTreePresenter presenter;
		CEventTree eventTree;

		EvaluationTask(EventTreePresenter presenter) 
		{
			// presenter is set here and again by calc; eventTree is set only by calc.
			this.presenter = presenter;
		}

		@Override
		public Boolean doInBackground() 
		{
			// Without a progress monitor nothing is evaluated.
			if (Presenter.progressMonitor == null) {
				return false;
			}
			// Runs on the worker thread and passes the shared monitor to calcSteadyState; its
			// boolean result reaches done through get.
			return eventTree.calcSteadyState(Presenter.progressMonitor);
		}

		/**
		 * Closes the progress monitor and draws the tree with its risk values. Executed in the
		 * event dispatching thread.
		 */
		@Override
		public void done() 
		{
			// Disposing and clearing the monitor lets calc start another evaluation.
			if (Presenter.progressMonitor != null) {
				Presenter.progressMonitor.dispose();
				Presenter.progressMonitor = null;
			}
			try {
				// get rethrows a failure in doInBackground as ExecutionException, whose cause
				// message goes to the error output.
				if (get()) {
					MainWindow.setStatusText("Evaluation of " + eventTree.getName() + " finished.");
				}
				else {
					MainWindow.setStatusText("Evaluation of " + eventTree.getName() + " failed.");
				}
			}
			catch (InterruptedException ignore) {
			}
			catch (ExecutionException e) {
				Throwable why = e.getCause();
				TextOutput.addText("Error in evaluation of event tree " + eventTree.getName() + ": " + (why != null ? why.getMessage() : e.getMessage()), TextOutput.TextCategories.Error);
				MainWindow.setStatusText("Evaluation of " + eventTree.getName() + " failed.");
			}
			// Refreshes the whole view so the new values are drawn, whether the run succeeded or
			// not.
			presenter.updateEverything();
		}
	}

	/**
	 * The check boxes of a crotch.
	 */
	public enum CrotchCheckboxes 
	{
		/**
		 * Each constant needs a case in ChangeCrotchCommand; any other falls to OP_NOT_POSS.
		 */
		ALWAYS;
	}

	/**
	 * The string properties of a condition.
	 */
	public enum ConditionStringValues 
	{
		CONDITION_NAME;
	}

	/**
	 * The values of a generic damage: its damage equivalent (severity).
	 */
	public enum GenericDamageDoubleValues 
	{
		DAMAGE_EQUIV;
	}

	/**
	 * The values of the event tree: tolerable risk (THR mode) and actual frequency (risk mode).
	 */
	public enum EventTreeDoubleValues 
	{
		/**
		 * Both constants are handled in ChangeEventTreeCommand's switch.
		 */
		MAX_RISK,
		ACT_FREQ;
	}

	/**
	 * The layout parameters of the drawing: offsets and condition width.
	 */
	public enum VisIntegerValues 
	{
		/**
		 * Handled in visIntegerValueChanged; X0 and Y0 map to xOffset and yOffset.
		 */
		X0,
		Y0,
		ConditionWidth;
	}
}
