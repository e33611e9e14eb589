package presenter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import model.CGenericBasicEvent;
import model.CPackage;
import model.CProject;
import model.CProject.CreationStates;
import model.EditReturn;
import model.EditReturn.Editcodes;
import model.IUndo;
import model.IVisParams;
import model.component.CComponent;
import model.component.CFailureMode;
import model.component.CWeibullFailureMode;

import org.jdom2.Element;

import view.ComponentChartFrame;
import view.ComponentEventPropertiesPanel;
import view.ComponentGraphicPanel;
import view.ComponentPropertiesPanel;
import view.GraphicScrollPane;
import view.MainWindow;
import model.Conversions;

/**
 * The ComponentPresenter owns the CComponent and manages all the actions
 * which are performed on this component. This is the implementation of
 * the presenter component in the model-view-presenter pattern.
 * It also has a graphics panel and a properties panel.
 *
 */
public class ComponentPresenter extends SystemModelPresenter {
    private static final Color highlightColor = Color.BLUE;
    private ComponentGraphicPanel graphicPanel;
    private ComponentEventPropertiesPanel eventPropertiesPanel;
    // These are used to remember the selected failure mode and initial graphical positions.
    private CFailureMode selectedFailureMode;
    private int eventWidth = 118;
    private int failureModeCount = 0;
    private int xOffset = 20;
    private int yOffset = 190;
    // Clipboard where a failure mode can be stored when a copy or cut command is executed
    private static CFailureMode clipboardFailureMode = null;

    /**
     * Constructor of a new CComponent.
     * @param component CComponent object to be presented.
     * @param directory File object in which the created component model will be saved.
     */
    public ComponentPresenter(CComponent component, File directory) {
        // The model file is named after the component with a .cmp extension inside the given
        // directory.
        super(new File(directory, component.getName() + ".cmp"), true);
        // The super constructor may already have failed. initialized stays false until the end, so
        // every early exit leaves the presenter marked as not created.
        if ( initialized == false ) return;
        initialized = false;
        model = component;
        // Views and listeners are only set up after the model field is assigned.
        graphicScrollPane = new GraphicScrollPane(this);
        graphicPanel = new ComponentGraphicPanel(this);
        graphicScrollPane.setViewComponent(graphicPanel);
        eventPropertiesPanel = new ComponentEventPropertiesPanel(this);
        modelPropertiesPanel = new ComponentPropertiesPanel(this);
        getProject().addChangeListener(this);
        model.addChangeListener(this);
        initialized = true;
    }

    /**
     * Constructor of a component which is loaded from a file.
     * @param file File object to open.
     */
    public ComponentPresenter(File file) {
        super(file, false);
        // Same pattern as the other constructor: initialized is set true only after every step
        // below has succeeded.
        if ( initialized == false ) return;
        initialized = false;
        Element element;
        // get the root element from the ".cmp" file
        if ((element = Presenter.loadModelElement(this.file)) == null) {
            return;
        }
        // get package and component name
        String strPackageName;
        // A file directly in the project directory belongs to the default package, which takes the
        // project name. Otherwise the parent directory name is the package name.
        if (file.getParentFile().equals(Presenter.getProjectDirectory())) {
            // project itself is default package
            strPackageName = getProject().getProjectName();
        } else {
            strPackageName = file.getParentFile().getName();
        }
        CPackage pkg = getProject().getPackage(strPackageName);
        String strName = file.getName();
        // The component name is the file name without its last extension, e.g. "Pump.cmp" gives
        // "Pump".
        String strComponenName = strName.substring(0, strName.lastIndexOf("."));
        // From this element we can now create the corresponding CComponent object.
        model = new CComponent(pkg, element, strComponenName);
        if ( model == null ) {
            return;
        }
        // A component that did not load with status OK is neither added to its package nor given
        // views.
        if ( model.getStatus() != CProject.CreationStates.OK ) {
            return;
        }
        // add model to package
        pkg.addModel(model);
        // load graphical parameters
        loadVisParams(element);
        // Instantiate the graphical classes.
        graphicScrollPane = new GraphicScrollPane(this);
        graphicPanel = new ComponentGraphicPanel(this);
        graphicScrollPane.setViewComponent(graphicPanel);
        eventPropertiesPanel = new ComponentEventPropertiesPanel(this);
        modelPropertiesPanel = new ComponentPropertiesPanel(this);
        getProject().addChangeListener(this);
        model.addChangeListener(this);
        initialized = true;
    }

    /**
     * Creates a new component in the package of the active model (the global package if there is
     * none), asking the user for its name, and opens it.
     */
    public static void newComponent() {
        CPackage pkg = getPackageOfNewModel("component");
        String name = askNameOfNewModel(pkg, "component");
        if (name == null) {
            return;
        }
        CComponent component = new CComponent(pkg, name);
        if (component.getStatus() != CProject.CreationStates.OK) {
            MainWindow.setStatusText("Error: Component could not be created.");
            return;
        }
        pkg.addModel(component);
        showNewModel(new ComponentPresenter(component, Presenter.getPackageDirectory(pkg)));
    }

    @Override
    public final String getFileNameExtension() {
        return "cmp";
    }

    @Override
    public String getPresenterTypeDialogString() {
        return "Component";
    }

    @Override
    public Icon getIcon() {
        return new ImageIcon(ComponentPresenter.class.getResource("/view/resources/component_icon.png"));
    }

    /**
     * Files whose root uses the V7 namespace keep layout data in a componentVisParams child. Any
     * other file is read in the older key/value data format.
     */
    private boolean loadVisParams(Element rootElement) {
        if (rootElement.getNamespace().equals(CComponent.CNS_V7)) {
            return loadV7VisParams(rootElement);
        }
        return loadLegacyVisParams(rootElement);

    }

    private boolean loadLegacyVisParams(Element rootElement) {
        // The legacy format carries only event width and x offset, so yOffset keeps its default of
        // 190.
        List<Element> data = rootElement.getChildren("data", CComponent.CNS_V6);
        // Read in all the object data
        for (Element el : data) {
            String v;
            // First check if there is a key for this element if not skip this element
            if ((v = el.getAttributeValue("key")) == null) {
                continue;
            }
            // Keys are matched case-insensitively, and unknown keys are ignored.
            switch (v.toUpperCase()) {
                case "EVENTWIDTH":
                    int evw;
                    // Non-numeric text makes Integer.valueOf throw NumberFormatException. An
                    // out-of-range width leaves the current value unchanged.
                    if ( (evw = Integer.valueOf(el.getText())) >= 50 && evw <= 200) {
                        eventWidth = evw;
                    }
                    break;
                case "XOFFSET":
                    int xov;
                    if ( (xov = Integer.valueOf(el.getText())) >= 0 && xov <= 1000) {
                        xOffset = xov;
                    }
                    break;
            }
        }
        return true;
    }

    private boolean loadV7VisParams(Element rootElement) {
        Element componentVisParamsElement = rootElement.getChild("componentVisParams", CComponent.CNS_V7);
        // Without this child, false is returned and all three layout values keep their current
        // values.
        if (componentVisParamsElement == null) {
            return false;
        }
        Element el;
        // x offset
        if ((el = componentVisParamsElement.getChild("xOffset", CComponent.CNS_V7)) != null) {
            int v;
            // Offsets are accepted only within 0..1000 and event widths only within 50..200, the
            // same ranges as the legacy reader.
            if ( (v = Integer.valueOf(el.getText())) >= 0 && v <= 1000) {
                xOffset = v;
            }
        }
        // y offset
        if ((el = componentVisParamsElement.getChild("yOffset", CComponent.CNS_V7)) != null) {
            int v;
            if ( (v = Integer.valueOf(el.getText())) >= 0 && v <= 1000) {
                yOffset = v;
            }
        }
        // event width
        if ((el = componentVisParamsElement.getChild("eventWidth", CComponent.CNS_V7)) != null) {
            int v;
            if ( (v = Integer.valueOf(el.getText())) >= 50 && v <= 200) {
                eventWidth = v;
            }
        }
        return true;
    }

    @Override
    final boolean reload() {
        // Change flags are cleared before reading, so the reloaded state counts as unmodified.
        super.reload();
        if ( (model instanceof CComponent) == false ) return false;
        CComponent component = (CComponent) model;
        component.clearChanged();
        modified = false;
        Element element;
        // get the root element from the ".cmp" file
        if ((element = Presenter.loadModelElement(file)) == null) {
            return false;
        }
        // reload the component data from the element
        if (component.reload(element) == false) {
            return false;
        }
        // load graphical parameters
        loadVisParams(element);
        // The selection is cleared after the repaint, and listeners are notified last.
        refreshView();
        // clear the selected failure mode
        selectedFailureMode = null;
        // inform other listeners
        Presenter.refreshPresenter(this);
        return true;
    }

    @Override
    final void onSaveHook() {
    }

    @Override
    final void saveVisParams(Element rootElement) {
        // save general data in child
        Element componentVisParamsElement = new Element("componentVisParams", CComponent.CNS_V7);
        // create element for xOffset
        Element visEl = new Element("xOffset", CComponent.CNS_V7);
        // All three values are written in the V7 namespace, under the child that loadV7VisParams
        // reads back.
        visEl.setText(Integer.toString(xOffset));
        componentVisParamsElement.addContent(visEl);
        // create element for yOffset
        visEl = new Element("yOffset", CComponent.CNS_V7);
        visEl.setText(Integer.toString(yOffset));
        componentVisParamsElement.addContent(visEl);
        // create element for eventWidth
        visEl = new Element("eventWidth", CComponent.CNS_V7);
        visEl.setText(Integer.toString(eventWidth));
        componentVisParamsElement.addContent(visEl);
        rootElement.addContent(componentVisParamsElement);
    }

    @Override
    final void clearStaticVariables() {
        // The clipboard is static and shared by all component presenters, so a failure mode copied
        // in one component can be pasted into another.
        clipboardFailureMode = null;
    }

    // Selects the failure mode under the mouse position on a single click.
    public void mouseClicked(MouseEvent me) {
        // Mouse coordinates are divided by the zoom factor to get the unscaled coordinates that
        // draw() stores as positions.
        int mouseClickedX = (int) (me.getX() / zoomFactor);
        int mouseClickedY = (int) (me.getY() / zoomFactor);
        CFailureMode foundFailureMode = null;
        // go through all failure modes and check if one is located at
        // the current position.
        for (int i = 0; i < ((CComponent)model).getNFailureModes(); i++) {
            CFailureMode failureCheck = ((CComponent)model).getFailureMode(i);
            // the failure mode must hold its position information
            ComponentPresenter.ComponentEventVisParams fcvp = null;
            // A failure mode that has never been drawn gets fresh vis params here, with position
            // (0,0) until the next draw.
            if ( failureCheck.getVisParams() instanceof ComponentPresenter.ComponentEventVisParams == false) {
                fcvp = new ComponentPresenter.ComponentEventVisParams(this);
                failureCheck.setVisParams(fcvp);
            }
            fcvp = (ComponentPresenter.ComponentEventVisParams) failureCheck.getVisParams();
            // The stored position is the top centre of a mode's box. A hit needs the click within
            // half an event width of the centre and up to 80 px below the top. With width 118,
            // centre 79 and top 290, a click at (100, 330) hits.
            int left = mouseClickedX - eventWidth / 2;
            int right = mouseClickedX + eventWidth / 2;
            int bottom = mouseClickedY;
            int top = mouseClickedY -80;
            if ( fcvp.position.x >= left && fcvp.position.x <= right && fcvp.position.y >= top && fcvp.position.y <= bottom) {
                foundFailureMode = failureCheck;
                // Finish here as success.
                break;
            }
        }
        // only a single click changes the selection
        if ( me.getClickCount() == 1) {
            // set value even if this is a null pointer, cause it shows, that
            // nothing is selected here
            setSelectedFailureMode(foundFailureMode);
        }
        // Repaints on every click, including double clicks that leave the selection as it is.
        updateGraphicsPanel();
    }

    @Override
    public void lostActivePresenter() {
    }

    @Override
    public Component getGraphicComponent() {
        return graphicScrollPane;
    }

    @Override
    boolean draw() {
        if ( Presenter.isHeaderVisible() == true ) {
            // Header rows are 12 px apart. Value rows are drawn only while the component's
            // computed values are valid.
            int top = drawGenericHeader(5, 8, true);
            CComponent component =  (CComponent)model;
            // write out the quantitative values of the component
            top += 10;
            if ( component.isValuesValid() == true ) {
                // first row: MTTF and MTTF_d
                GraphDraw.drawText("MTTF="+Presenter.NoExpFormat_to9_0.format(component.getMTTF_natural())+"h", 5, top, Color.BLACK, GraphDraw.TextAlign.LEFT,11F);
                top += 12;
                GraphDraw.drawText("MTTF_dang="+Presenter.NoExpFormat_to9_0.format(component.getMTTF_natural_d())+"h", 5, top, Color.BLACK, GraphDraw.TextAlign.LEFT,11F);
                top += 12;
                // second row
                // if the maintenance type is None or repairable => MTTF_dang(t_systemLife) and lambda_dang(t_systemLife)
                // if preventive maintenance is done => MTTF_prev,dang(t_componentLife) and lambda_prev,dang(t_componentLife)
                switch (component.maintenanceType) {
                    case None:
                    case Repairable_only:
                        GraphDraw.drawText("MTTF_dang("+String.valueOf(component.getSystemLifeTime())+" h)="+Presenter.NoExpFormat_to9_0.format(component.getMTTF_preventive_d())+"h", 5, top, Color.BLACK, GraphDraw.TextAlign.LEFT,11F);
                        top += 12;
                        // The rate is the reciprocal of the MTTF, e.g. an MTTF of 100000 h is
                        // shown as 1.0E-5/h.
                        GraphDraw.drawText("λ_dang("+String.valueOf(component.getSystemLifeTime())+" h)="+Presenter.ExpFormat_1_2.format(1./component.getMTTF_preventive_d())+"/h", 5, top, Color.BLACK, GraphDraw.TextAlign.LEFT,11F);
                        top += 12;
                        break;
                    case Preventive_only:
                    case Preventive_Repairable:
                        GraphDraw.drawText("MTTF_prev,dang("+String.valueOf(component.getTComponentLife())+" h)="+Presenter.NoExpFormat_to9_0.format(component.getMTTF_preventive_d())+"h", 5, top, Color.BLACK, GraphDraw.TextAlign.LEFT,11F);
                        top += 12;
                        GraphDraw.drawText("λ_prev,dang("+String.valueOf(component.getTComponentLife())+" h)="+Presenter.ExpFormat_1_2.format(1./component.getMTTF_preventive_d())+"/h", 5, top, Color.BLACK, GraphDraw.TextAlign.LEFT,11F);
                        top += 12;
                        break;
                }
                // 3rd row: T(B10) and T(B10d)
                GraphDraw.drawText("T(B10)="+Presenter.NoExpFormat_to9_0.format(component.getTb10())+"h", 5, top, Color.BLACK, GraphDraw.TextAlign.LEFT,11F);
                top += 12;
                GraphDraw.drawText("T(B10d)="+Presenter.NoExpFormat_to9_0.format(component.getTb10d())+"h", 5, top, Color.BLACK, GraphDraw.TextAlign.LEFT,11F);
            }
        }
        // count all failure modes
        failureModeCount = 0;
        // get reference of system model for faster access
        CComponent component = (CComponent)model;
        // iterate over all failure modes
        for (int i = 0; i < component.getNFailureModes(); i++) {
            CFailureMode fm = component.getFailureMode(i);
            // increase failureModeCount in any case. this is used to calculate graph width and height
            failureModeCount++;
            // Modes are laid out left to right, one event width each. With width 118 and x offset
            // 20, the centres are 79, 197, 315 and so on.
            int nodeCenterX = failureModeCount * eventWidth - eventWidth / 2 + xOffset;
            // This y must match lineToY in the connecting-line loop below.
            int y = 100 + yOffset;
            Color borderColor;
            Color textColor;
            float borderWidth;
            // Different colors are used, depending on whether it is a safe or dangerous failure mode,
            // or whether the failure mode is selected, or not selected.
            if ( fm == selectedFailureMode ) {
                // selected
                borderColor = highlightColor;
                textColor = highlightColor;
                borderWidth = 2;
            } else if ( fm.isSafe() ) {
                // safe failure mode
                borderColor = Color.GREEN;
                textColor = Color.BLACK;
                borderWidth = 0.5F;
            } else {
                // dangerous failure mode
                borderColor = Color.RED;
                textColor = Color.BLACK;
                borderWidth = 0.5F;
            }
            // to be able to store both the position and the color of the failure mode, an
            // additional ComponentEventVisParams object is used
            ComponentPresenter.ComponentEventVisParams fcvp;
            // A mode without vis params of this type gets them here, so fcvp is never null below.
            if ( (fm.getVisParams() instanceof ComponentPresenter.ComponentEventVisParams) == false ) {
                fcvp = new ComponentPresenter.ComponentEventVisParams(this);
                fm.setVisParams(fcvp);
            }
            fcvp = (ComponentPresenter.ComponentEventVisParams) fm.getVisParams();
            // use the user-defined color unless it has the default value
            Color ceColor = fcvp.color;
            // White is the default colour and means no colour has been chosen. Such modes get
            // light green if safe and light red if dangerous, so choosing white also gives these
            // defaults.
            if (fcvp.color.equals(Color.WHITE)) {
                if (fm.isSafe()) {
                    ceColor = GraphDraw.LightGreen;
                } else {
                    ceColor = GraphDraw.LightRed;
                }

            }
            // draw the description box of the failure mode
            GraphDraw.drawRect((int) (nodeCenterX - 0.48 * eventWidth), y, (int) (0.96 * eventWidth), 40, ceColor, borderColor, borderWidth);
            String strDescription = fm.getDescription(Presenter.getSelectedLanguageString());
            if ( Presenter.isWrapTextToWidth() == true ) {
                // With wrapping, the text is fitted to 95 % of the event width in a 40 px high
                // box. Without wrapping, it is limited by the count argument instead.
                GraphDraw.drawMultilineText(strDescription, nodeCenterX, y, textColor, GraphDraw.TextAlign.CENTER, 10F, (int) (0.95 * eventWidth), 40);
            } else {
                GraphDraw.drawMultilineText(strDescription, nodeCenterX, y, textColor, GraphDraw.TextAlign.CENTER, 10F, 4);
            }
            GraphDraw.drawBASIC(nodeCenterX, y + 40, ceColor, borderColor, borderWidth);
            // Draw name
            String strName = fm.getName();
            GraphDraw.drawRect((int) (nodeCenterX - 0.4 * eventWidth), y + 53, (int) (0.8 * eventWidth), 14, ceColor, borderColor, borderWidth);
            GraphDraw.drawText(strName, nodeCenterX, y + 53, textColor, GraphDraw.TextAlign.CENTER, 12F);
            // draw the failure parameters and safe/dangerous
            int textY = 84;
            // A Weibull failure mode shall show the failure parameter values.
            if (fm instanceof CWeibullFailureMode) {
                CWeibullFailureMode wfm = (CWeibullFailureMode) fm;
                // Parameter rows start at y+84 and are 11 px apart. The k row is skipped when k is
                // 1, and the t0 row when t0 is 0. textY moves the safe/dangerous row up to match.
                GraphDraw.drawText("λ = " + Presenter.ExpFormat_1_1.format(wfm.getLambda()) + "/h", nodeCenterX, y + 84, textColor, GraphDraw.TextAlign.CENTER, 10F);
                textY += 11;
                if ( wfm.getK() != 1) {
                    GraphDraw.drawText("k = " + Presenter.NoExpFormat_to9_to4.format(wfm.getK()), nodeCenterX, y + 95, textColor, GraphDraw.TextAlign.CENTER, 10F);
                    textY += 11;
                }
                if ( wfm.getT0() > 0 ) {
                    GraphDraw.drawText("t0 = " + Presenter.NoExpFormat_to9_to4.format(wfm.getT0()) + " h", nodeCenterX, y + textY, textColor, GraphDraw.TextAlign.CENTER, 10F);
                    textY += 11;
                }
            }
            GraphDraw.drawText((fm.isSafe() == true) ? "safe" : "dangerous", nodeCenterX, y + textY, textColor, GraphDraw.TextAlign.CENTER, 10F);
            // Save the position for hit testing by mouse clicks.
            fcvp.position = new Point(nodeCenterX, y);
        }
        // Draw the OR gate at the top.
        double orPositionFactor = 0.5 + failureModeCount * 0.5;
        // The gate is centred over the row of modes. With 3 modes the factor is 2.0, giving 197,
        // the middle mode's centre. With 2 modes it gives 138, midway between 79 and 197.
        int orLeft = (int)(orPositionFactor * eventWidth) - eventWidth / 2 + xOffset;
        int orTop = yOffset;
        Color borderColor;
        Color textColor;
        Color color;
        float borderWidth;
        // Draw a OR element with the component meta data
        borderColor = Color.BLACK;
        textColor = Color.BLACK;
        color = Color.WHITE;
        borderWidth = 0.5F;
        // Draw rectangle
        GraphDraw.drawRect(orLeft - (int) (0.6 * eventWidth), orTop, 2 * (int) (0.6 * eventWidth), 40, Color.WHITE, borderColor, 0.5F);
        GraphDraw.drawMultilineText(component.getDescription(Presenter.getSelectedLanguageString()), orLeft, orTop, textColor, GraphDraw.TextAlign.CENTER,10F, 4);
        GraphDraw.drawOR(orLeft, orTop + 40, color, borderColor, borderWidth);
        if ( component.isValuesValid() == true) {
            GraphDraw.drawRect((int) (orLeft - 0.48 * eventWidth), orTop + 50, (int) (0.96 * eventWidth), 21, color, borderColor, 0.5F);
            // name
            GraphDraw.drawText(component.getName(), orLeft, orTop + 49, Color.BLACK, GraphDraw.TextAlign.CENTER,10F);
            // h
            String strH;
            // A negative h is shown as not available.
            if (component.geth_mean() >= 0) {
                strH = "h=" + Presenter.ExpFormat_1_1.format(component.geth_mean()) + "/h";
            } else {
                strH = "h=n/a";
            }
            GraphDraw.drawText(strH, orLeft - 26, orTop + 59, Color.BLACK, GraphDraw.TextAlign.CENTER,10F);
            // Q_mean
            String strQ_mean;
            // A negative Q is shown as invalid.
            if ( component.getQ_mean() >= 0) {
                strQ_mean = "Q=" + Presenter.ExpFormat_1_1.format(component.getQ_mean());
            } else {
                strQ_mean = "Q=invalid";
            }
            GraphDraw.drawText(strQ_mean, orLeft + 30, orTop + 59, Color.BLACK, GraphDraw.TextAlign.CENTER,10F);
        } else {
            GraphDraw.drawRect((int) (orLeft - 0.4 * eventWidth), orTop + 53, (int) (0.8 * eventWidth), 14, color, borderColor, 0.5F);
            // name
            GraphDraw.drawText(component.getName(), orLeft, orTop + 53, Color.BLACK, GraphDraw.TextAlign.CENTER,12F);
        }
        // iterate over all failure modes and draw lines from the failure modes to the OR gate
        for (int i = 0; i < component.getNFailureModes(); i++) {
            // Line starts are spread evenly from 10 px left to 10 px right of the gate centre;
            // with 3 modes they sit at -10, 0 and +10 (integer division). A single mode starts at
            // the centre, which also avoids dividing by zero.
            int lineONLeft;
            // there is one failure mode
            if (component.getNFailureModes() == 1) {
                lineONLeft = orLeft;
            } else {
                // spread the line starts over the gate
                lineONLeft = orLeft + 20 * i / (component.getNFailureModes() - 1) - 10;
            }
            // start of line at output of OR gate
            int lineFromY = yOffset + 80;
            // end of line at the current failure mode
            int lineToX = (i + 1) * eventWidth - eventWidth / 2 + xOffset;
            // The end point must stay at each mode's box top as drawn in the first loop: its
            // centre x and y = 100 + yOffset.
            int lineToY = yOffset + 100;
            // find a good y position for this line
            int lineEmbedY;
            // failure modes left of the gate center
            if ( i < orPositionFactor - 1.0) {
                // Each horizontal run is 4 px lower the nearer its mode lies to the gate centre,
                // counted from either outer end. This keeps each line's vertical drop clear of the
                // other lines' horizontal runs.
                lineEmbedY = yOffset + 85 + 4 * i;
            } else {
                // failure modes right of the gate center
                lineEmbedY = yOffset + 85 + 4 * (component.getNFailureModes() - i - 1);
            }
            // Lines start 6 px above yOffset + 80.
            lineFromY -= 6;
            int[] animatedLineX = new int[] {lineONLeft, lineONLeft, lineToX, lineToX};
            int[] animatedLineY = new int[] {lineFromY, lineEmbedY, lineEmbedY, lineToY};
            GraphDraw.drawMultiLines(animatedLineX, animatedLineY, Color.BLACK, 1);
        }
        // at the end everything was fine
        return true;
    }

    @Override
    public int getWidth100() {
        // failureModeCount is set only by draw(), so the width reflects the last drawing. An empty
        // component is still one event wide.
        if ( failureModeCount == 0 ) {
            // if there are no failure modes, this is an empty graph
            // with the width of one failure mode.
            return eventWidth + xOffset;
        } else {
            // one event width per failure mode
            return (failureModeCount) * eventWidth + xOffset;
        }
    }

    @Override
    public int getHeight100() {
        // The height is fixed apart from the y offset, because all modes sit in one row.
        return 232 + yOffset;
    }

    public Color getEventBgColor() {

        // Returns null when nothing is selected. Otherwise it returns the stored colour (white
        // when never set), creating vis params first if they are missing.
        if (selectedFailureMode != null) {
            IVisParams visParams;
            ComponentPresenter.ComponentEventVisParams fcvp;
            if (!((visParams = selectedFailureMode.getVisParams()) instanceof ComponentPresenter.ComponentEventVisParams)) {
                visParams = new ComponentPresenter.ComponentEventVisParams(this);
                selectedFailureMode.setVisParams(visParams);
            }
            fcvp = (ComponentPresenter.ComponentEventVisParams) visParams;
            return fcvp.color;
        }
        return null;
    }

    public void colorChanged(Color color) {
        // Ignored while controls are being filled in and when no failure mode is selected.
        if (updating) {
            return;
        }
        if (selectedFailureMode == null) {
            return;
        }
        ComponentPresenter.ChangeColorCommand cmd = new ComponentPresenter.ChangeColorCommand(this, this, selectedFailureMode, color);
        EditReturn ret = cmd.execute();
        MainWindow.setStatusText(ret.text);
        // ChangeColorCommand reports success as CHANGED_NO_UNDO, so that code is the one that
        // records it in the history.
        if (ret.code == EditReturn.Editcodes.CHANGED_NO_UNDO) {
            addCommand(cmd);
        }
    }

    @Override
    void updateEnables() {
        CComponent component = (CComponent)model;
        // While this flag is set, the change handlers ignore events raised by updating controls
        // and menus.
        updating = true;
        Presenter.mainWindow.updateZoomMenu(true);
        // FileMenu
        Presenter.mainWindow.updateFileMenu(true, true, true, true, true,
                true, true, true, true, true, true);
        // EditMenu
        // calculate enables from clipboard etc.
        boolean undoEnabled = canUndo();
        boolean redoEnabled = canRedo();
        // Cut and copy need a selection. Paste needs only the shared clipboard, which may have
        // been filled in another component.
        boolean cutEnabled = selectedFailureMode != null;
        boolean copyEnabled = selectedFailureMode != null;
        boolean pasteEnabled = clipboardFailureMode != null;
        Presenter.mainWindow.updateEditMenuComponent(undoEnabled, redoEnabled, true, cutEnabled, copyEnabled, pasteEnabled);
        // CalcMenu
        Presenter.mainWindow.updateCalcMenuComponent(true, false, component.isValuesValid() && component.isTransient(), component.isValuesValid());
        // ExportMenu
        Presenter.mainWindow.updateExportMenuComponent(true, component.isValuesValid() && component.isTransient());
        updating = false;
    }

    @Override
    void updatePropertiesPanel() {
        updating = true;
        // With a failure mode selected, the event panel is shown. Otherwise the component panel is
        // shown.
        if (hasSelection() == true) {
            eventPropertiesPanel.updateDisplayedProperties(selectedFailureMode);
            // show the event properties panel
            Presenter.mainWindow.setPropertiesPanel(eventPropertiesPanel);
        } else {
            // show the component properties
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
        // no effect in component
    }

    @Override
    CGenericBasicEvent getSelectedGBE() {
        return null;
    }

    @Override
    final IUndo changeGenericBasicEvent(CGenericBasicEvent gbe) {
        return null;
    }

    @Override
    void adjustSelectionToMarkedGBE() {
        // no effect for ComponentPresenter
    }

    @Override
    public List getSelectableImportancies() {
        return new ArrayList();
    }

    public ComponentChartFrame createComponentChart() {
        CComponent component = (CComponent) model;
        ComponentChartFrame frame = new ComponentChartFrame(model, component.calcNaturalChartValues(-1.0, -1.0));
        addFrameToOpenFrames(frame);
        return frame;
    }


    // *************************************************************************
    //
    // Action commands invoked by menus etc.
    //
    // *************************************************************************

    public void addWeibullEvent() {
        CComponent component = (CComponent) this.model;
        // A new mode gets vis params before it is added, so it can be drawn and hit-tested at
        // once.
        CFailureMode mode = new CWeibullFailureMode(component);
        // set visual parameters
        ComponentPresenter.ComponentEventVisParams visParams = new ComponentPresenter.ComponentEventVisParams(this);
        mode.setVisParams(visParams);
        // execute command
        ComponentPresenter.AddFailureModeCommand cmd = new ComponentPresenter.AddFailureModeCommand(this, this, mode);
        EditReturn ret = cmd.execute();
        MainWindow.setStatusText(ret.text);
        // Add, remove and change commands enter the history only when the model reports CHANGED.
        if (ret.code == EditReturn.Editcodes.CHANGED) {
            addCommand(cmd);
        }
    }


    @Override
    public void delete() {
        // Only the selected failure mode can be deleted.
        if (hasSelection() == false) {
            MainWindow.setStatusText("No failure mode selected.");
            return;
        }
        // now delete the failure mode with remove failure mode command
        ComponentPresenter.RemoveFailureModeCommand cmd = new ComponentPresenter.RemoveFailureModeCommand(this, this, selectedFailureMode);
        EditReturn ret = cmd.execute();
        MainWindow.setStatusText(ret.text);
        if (ret.code == EditReturn.Editcodes.CHANGED) {
            addCommand(cmd);
        }
    }

    @Override
    public void move(ProjectModelPresenter.Directions directions) {

    }

    @Override
    public String cut() {
        if (hasSelection() == true) {
            // The duplicate is taken before deletion, so the clipboard keeps the mode after it
            // leaves the component. The deletion runs as an undoable command.
            clipboardFailureMode = selectedFailureMode.duplicate();
            this.delete();
            return "paste failure mode";
        } else {
            MainWindow.setStatusText("No failure mode selected. Cannot cut.");
            // null tells the caller nothing was cut.
            return null;
        }
    }

    @Override
    public String copy() {
        if (hasSelection() == true) {
            MainWindow.setStatusText("");
            // The clipboard gets a duplicate, not the selected object itself.
            clipboardFailureMode = selectedFailureMode.duplicate();
            // the clipboard has changed => update menus
            updateEnables();
            return "paste failure mode";
        } else {
            MainWindow.setStatusText("No failure mode selected.");
            return null;
        }
    }


    @Override
    public void paste() {
        if (clipboardFailureMode == null) {
            MainWindow.setStatusText("There is no failure mode to paste.");
        } else {
            // Each paste adds a fresh duplicate, so the clipboard can be pasted repeatedly and the
            // pasted modes are separate objects.
            CFailureMode mode = clipboardFailureMode.duplicate();
            // execute command
            ComponentPresenter.AddFailureModeCommand cmd = new ComponentPresenter.AddFailureModeCommand(this, this, mode);
            EditReturn ret = cmd.execute();
            MainWindow.setStatusText(ret.text);
            if (ret.code == EditReturn.Editcodes.CHANGED) {
                addCommand(cmd);
            }
        }
    }

    // function called by failure mode palette checkboxes
    public void failureModeCheckboxStateChanged(ComponentPresenter.FailureModeCheckboxes cb, boolean checked) {
        // ignore changes while the controls are being updated
        if (updating) {
            return;
        }
        // return if no failure mode is selected
        if (hasSelection() == false) {
            return;
        }
        // Edits the selected failure mode. The same pattern is used for the double and string
        // handlers below.
        ComponentPresenter.ChangeFailureModeCommand cmd = new ComponentPresenter.ChangeFailureModeCommand(this, this, selectedFailureMode, cb, checked);
        EditReturn ret = cmd.execute();
        MainWindow.setStatusText(ret.text);
        if (ret.code == EditReturn.Editcodes.CHANGED) {
            addCommand(cmd);
        }
    }

    // function called by failure mode palette text fields whose values are doubles
    public void failureModeDoubleValueChanged(ComponentPresenter.FailureModeDoubleValues dv, String value) {
        // ignore changes while the controls are being updated
        if (updating) {
            return;
        }
        // return if no failure mode is selected
        if (hasSelection() == false) {
            return;
        }
        ComponentPresenter.ChangeFailureModeCommand cmd = new ComponentPresenter.ChangeFailureModeCommand(this, this, selectedFailureMode, dv, value);
        EditReturn ret = cmd.execute();
        MainWindow.setStatusText(ret.text);
        if (ret.code == EditReturn.Editcodes.CHANGED) {
            addCommand(cmd);
        }
    }

    // function called by failure mode palette text fields whose values are strings
    public void failureModeStringValueChanged(ComponentPresenter.FailureModeStringValues sv, String value) {
        // ignore changes while the controls are being updated
        if (updating) {
            return;
        }
        // return if no failure mode is selected
        if (hasSelection() == false) {
            return;
        }
        ComponentPresenter.ChangeFailureModeCommand cmd = new ComponentPresenter.ChangeFailureModeCommand(this, this, selectedFailureMode, sv, value);
        EditReturn ret = cmd.execute();
        MainWindow.setStatusText(ret.text);
        if (ret.code == EditReturn.Editcodes.CHANGED) {
            addCommand(cmd);
        }
    }

    // function called by component palette checkboxes
    public void componentCheckboxStateChanged(ComponentPresenter.ComponentCheckboxes cb, boolean checked) {
        // ignore changes while the controls are being updated
        if (updating) {
            return;
        }
        // create and execute command
        ComponentPresenter.ChangeComponentCommand cmd = new ComponentPresenter.ChangeComponentCommand(this, this, cb, checked);
        // Component-level edits do not depend on a selection.
        EditReturn ret = cmd.execute();
        MainWindow.setStatusText(ret.text);
        if (ret.code == EditReturn.Editcodes.CHANGED) {
            addCommand(cmd);
        }
    }

    // function called by component palette text fields whose values are doubles
    public void componentDoubleValueChanged(ComponentPresenter.ComponentDoubleValues dv, String value) {
        // ignore changes while the controls are being updated
        if (updating) {
            return;
        }
        // create and execute command
        ComponentPresenter.ChangeComponentCommand cmd = new ComponentPresenter.ChangeComponentCommand(this, this, dv, value);
        EditReturn ret = cmd.execute();
        MainWindow.setStatusText(ret.text);
        if (ret.code == EditReturn.Editcodes.CHANGED) {
            addCommand(cmd);
        }
    }

    /**
     * May only be called while a failure mode is selected, since its description is read below.
     */
    public void setEventDescription(DocumentEvent de) {
        Document doc = de.getDocument();
        String newDescription;
        try {
            newDescription = doc.getText(0, doc.getLength());
        } catch (BadLocationException ex) {
            return;
        }
        // Read before execute, so a new history entry can restore the text from before this edit.
        String oldDescription = selectedFailureMode.getDescription(Presenter.getSelectedLanguageString());
        ComponentPresenter.ChangeDescriptionCommand cmd = new ComponentPresenter.ChangeDescriptionCommand(this, this, selectedFailureMode, newDescription);
        EditReturn ret = cmd.execute();
        // Typing sends one event per change. Consecutive edits of the same failure mode in this
        // presenter are merged into the last history entry: it takes the newest text and keeps its
        // original old text, so one undo reverts the whole run.
        if ( ret.code == EditReturn.Editcodes.CHANGED_NO_UNDO) {
            // Description has changed.
            // Get latest history item. If it is also a text change, then change the
            // text without history item
            Command lastCommand = getLastCommand();
            if ( (lastCommand instanceof ComponentPresenter.ChangeDescriptionCommand) == true && !canRedo()) {
                ComponentPresenter.ChangeDescriptionCommand lastDescriptionCommand = (ComponentPresenter.ChangeDescriptionCommand)lastCommand;
                // if this last item had the same presenter and the same failure mode, the newly created one
                // can completely be ignored.
                if ( lastDescriptionCommand.ownerPresenter == this &&
                        lastDescriptionCommand.failureMode == selectedFailureMode &&
                        lastDescriptionCommand.language.equals(cmd.language)) {
                    // update new text and exit
                    lastDescriptionCommand.newDescription = newDescription;
                    return;
                }
            }
            // it was not possible to merge this change with the last one.
            cmd.oldDescription = oldDescription;
            // this command must be appended to the list
            addCommand(cmd);
        }
    }

    public double getComponentLifetime() {
        return ((CComponent)model).getTComponentLife();
    }

    public boolean isRepairable() {
        return ((CComponent)model).isRepairable();
    }

    public double getTCheck () { return ((CComponent)model).getTcheck(); }

    public double getT0() { return ((CComponent)model).getCheckT0(); }

    public double getTRepair() {
        return ((CComponent)model).getTrepair();
    }

    // Returns whether a failure mode is selected.
    private boolean hasSelection() {
        if ( selectedFailureMode != null) {
            return true;
        }
        return false;
    }

    // Sets the selected failure mode (null clears the selection) and makes sure
    // the old and new selection have vis params.
    final void setSelectedFailureMode( CFailureMode failureMode) {
        // Both the old and the new selection are given vis params of this type, so code that casts
        // getVisParams() does not fail.
        if (selectedFailureMode != null) {
            if ( (selectedFailureMode.getVisParams() instanceof ComponentPresenter.ComponentEventVisParams) == false) {
                ComponentPresenter.ComponentEventVisParams visParams = new ComponentPresenter.ComponentEventVisParams(this);
                selectedFailureMode.setVisParams(visParams);
            }
        }
        selectedFailureMode = failureMode;
        if (selectedFailureMode != null) {
            if ( (selectedFailureMode.getVisParams() instanceof ComponentPresenter.ComponentEventVisParams) == false) {
                ComponentPresenter.ComponentEventVisParams visParams = new ComponentPresenter.ComponentEventVisParams(this);
                selectedFailureMode.setVisParams(visParams);
            }
        }
        // Menus are updated first, then the view is repainted, then the properties panel is filled
        // from the new selection.
        updateEnables();
        // Tell the graphics panel to repaint itself
        updateGraphicsPanel();
        // Read out the selected failure mode and set the values of
        // the properties panel text fields, selected items etc.
        updatePropertiesPanel();
    }

	// Insert failure mode
	static class AddFailureModeCommand extends Command {
	    private ComponentPresenter presenter;
	    private CFailureMode failureMode;
	    private IUndo undo;

	    AddFailureModeCommand(ComponentPresenter presenter, ComponentPresenter p, CFailureMode failureMode) {
	        super(p);
	        this.presenter = presenter;
	        description = "add failure mode.";
	        this.failureMode = failureMode;
	    }

	    @Override
	    public EditReturn execute() {
	        // The model supplies the undo object that unexecute relies on.
	        EditReturn ret = ((CComponent)presenter.model).addFailureMode(failureMode);
	        undo = ret.getUndo();
	        presenter.markChanged();
	        // The new mode becomes the selection. Undo clears the selection again.
	        presenter.setSelectedFailureMode(failureMode);
	        return ret;
	    }

	    @Override
	    public void unexecute() {
	        undo.undo();
	        presenter.markChanged();
	        presenter.setSelectedFailureMode((CFailureMode) null);
	    }
	}

	// event colour
	static class ChangeColorCommand extends Command {
	    private ComponentPresenter p;
	    private CFailureMode failureMode;
	    private Color previousColor;
	    private Color newColor;

	    ChangeColorCommand(ComponentPresenter p, ComponentPresenter p2, CFailureMode failureMode, Color color) {
	        super(p2);
	        this.p = p;
	        description = "adjust failure color";
	        this.failureMode = failureMode;
	        newColor = color;
	    }

	    @Override
	    public EditReturn execute() {
	        IVisParams visParams;
	        ComponentPresenter.ComponentEventVisParams fcvp;
	        // Fails with OP_NOT_POSS when the mode has no vis params of this type. The old colour is
	        // kept for unexecute.
	        if ((visParams = failureMode.getVisParams()) instanceof ComponentPresenter.ComponentEventVisParams) {
	            fcvp = (ComponentPresenter.ComponentEventVisParams) visParams;
	            previousColor = fcvp.color;
	            fcvp.color = newColor;
	        } else {
	            return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "No vis data available.", null);
	        }
	        p.markChanged();
	        p.setSelectedFailureMode(failureMode);
	        // Success is always reported as CHANGED_NO_UNDO.
	        return new EditReturn(EditReturn.Editcodes.CHANGED_NO_UNDO, "", null);
	    }

	    @Override
	    public void unexecute() {
	        // Assumes execute ran successfully, so the vis params have the expected type.
	        ComponentPresenter.ComponentEventVisParams fcvp = (ComponentPresenter.ComponentEventVisParams) failureMode.getVisParams();
	        fcvp.color = previousColor;
	        p.markChanged();
	        p.setSelectedFailureMode(failureMode);
	    }
	}

	// Change component data command
	static class ChangeComponentCommand extends Command {
	    private ComponentPresenter presenter;
	    private ComponentPresenter.ComponentCheckboxes checkbox = null;
	    private boolean checked;
	    private ComponentPresenter.ComponentDoubleValues doubleValue = null;
	    private String value;
	    private IUndo undo;

	    ChangeComponentCommand(ComponentPresenter presenter, ComponentPresenter p, ComponentPresenter.ComponentCheckboxes cb, boolean checked) {
	        super(p);
	        this.presenter = presenter;
	        description = "change component data.";
	        this.checkbox = cb;
	        this.checked = checked;
	    }

	    ChangeComponentCommand(ComponentPresenter presenter, ComponentPresenter p, ComponentPresenter.ComponentDoubleValues dv, String value) {
	        super(p);
	        this.presenter = presenter;
	        description = "change component data.";
	        this.doubleValue = dv;
	        this.value = value;
	    }

	    @Override
	    public EditReturn execute() {
	        EditReturn ret;
	        CComponent component = (CComponent)presenter.model;
	        // Each constructor sets either the checkbox or the double field. The other stays null.
	        if (checkbox != null) {
	            switch(checkbox) {
	                case REPAIRABLE:
	                    ret = component.setRepairable(checked);
	                    break;
	                default:
	                    return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "", null);
	            }
	        } else if ( doubleValue != null) {
	            switch (doubleValue) {
	                case LIFETIME:
	                    // The input text goes through Conversions.s2d, with a different second
	                    // argument per field.
	                    ret = component.setTComponentLife(Conversions.s2d(value, 1000.0));
	                    break;
	                case TCHECK:
	                    ret = component.setTcheck(Conversions.s2d(value, 1.0));
	                    break;
	                case T0_CHECK:
	                    ret = component.setCheckT0(Conversions.s2d(value, 0.0));
	                    break;
	                case TREPAIR:
	                    ret = component.setTrepair(Conversions.s2d(value, 1.0));
	                    break;
	                default:
	                    return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "", null);
	            }
	        } else {
	            return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "", null);
	        }
	        // Any component change clears the selection, so the component properties panel is shown
	        // afterwards.
	        undo = ret.getUndo();
	        presenter.markChanged();
	        presenter.setSelectedFailureMode((CFailureMode)null);
	        return ret;
	    }

	    @Override
	    public void unexecute() {
	        // Needs the undo object from a successful execute.
	        undo.undo();
	        presenter.markChanged();
	        presenter.setSelectedFailureMode((CFailureMode)null);
	    }
	}

	// Change description of failure mode command
	static class ChangeDescriptionCommand extends Command {
	    private ComponentPresenter presenter;
	    CFailureMode failureMode;
	    String oldDescription;
	    String newDescription;
	    private boolean executed = false;
	    private String language;

	    ChangeDescriptionCommand(ComponentPresenter presenter, ComponentPresenter p, CFailureMode failureMode, String newDescription) {
	        super(p);
	        this.presenter = presenter;
	        // The language is fixed when the command is created, so redo and undo change the same
	        // language entry even if the selected language changes later.
	        language = Presenter.getSelectedLanguageString();
	        description = "change description of failure mode.";
	        this.failureMode = failureMode;
	        this.newDescription = newDescription;
	    }

	    @Override
	    public EditReturn execute() {
	        // The old text is re-read on every execute.
	        oldDescription = this.failureMode.getDescription(language);
	        EditReturn ret;
	        if (failureMode.setDescription(language, newDescription)) {
	            ret = new EditReturn(EditReturn.Editcodes.CHANGED_NO_UNDO, "", null);
	        } else {
	            ret = new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
	        }
	        presenter.markChanged();
	        // Only re-executions (redo) reselect the mode and refresh the panels. The first run only
	        // repaints.
	        if ( executed == true ) {
	            presenter.setSelectedFailureMode(failureMode);
	        }
	        presenter.updateGraphicsPanel();
	        executed = true;
	        return ret;
	    }

	    @Override
	    public void unexecute() {
	        failureMode.setDescription(language, oldDescription);
	        presenter.markChanged();
	        presenter.setSelectedFailureMode(failureMode);
	    }
	}

	// Change failure mode data command
	static class ChangeFailureModeCommand extends Command {
	    private ComponentPresenter presenter;
	    private CFailureMode failureMode;
	    private ComponentPresenter.FailureModeCheckboxes checkboxes = null;
	    private boolean checked;
	    private ComponentPresenter.FailureModeDoubleValues doubleValues = null;
	    private ComponentPresenter.FailureModeStringValues stringValues = null;
	    private String value;
	    private IUndo undo;

	    ChangeFailureModeCommand(ComponentPresenter presenter, ComponentPresenter p, CFailureMode failureMode, ComponentPresenter.FailureModeCheckboxes cb, boolean checked) {
	        super(p);
	        this.presenter = presenter;
	        description = "change failure mode data.";
	        this.failureMode = failureMode;
	        this.checkboxes = cb;
	        this.checked = checked;
	    }

	    ChangeFailureModeCommand(ComponentPresenter presenter, ComponentPresenter p, CFailureMode failureMode, ComponentPresenter.FailureModeDoubleValues dv, String value) {
	        super(p);
	        this.presenter = presenter;
	        description = "change failure mode data.";
	        this.failureMode = failureMode;
	        this.doubleValues = dv;
	        this.value = value;
	    }

	    ChangeFailureModeCommand(ComponentPresenter presenter, ComponentPresenter p, CFailureMode failureMode, ComponentPresenter.FailureModeStringValues sv, String value) {
	        super(p);
	        this.presenter = presenter;
	        description = "change failure mode data.";
	        this.failureMode = failureMode;
	        this.stringValues = sv;
	        this.value = value;
	    }

	    @Override
	    public EditReturn execute() {
	        EditReturn ret;
	        // Exactly one of the checkbox, double and string fields is set by the constructor used.
	        if (checkboxes != null) {
	            switch(checkboxes) {
	                case SAFE:
	                    ret = failureMode.setSafe(checked);
	                    break;
	                default:
	                    return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "", null);
	            }
	        } else if ( doubleValues != null) {
	            // Numeric parameters exist only for Weibull modes. Any other mode gets OP_NOT_POSS and
	            // nothing is changed.
	            if ( !(failureMode instanceof CWeibullFailureMode)) {
	                return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Unknown failure mode model.", null);
	            }
	            CWeibullFailureMode wMode = (CWeibullFailureMode) failureMode;
	            switch(doubleValues) {
	                case WEIBULL_MU:
	                    // The input is a mean time and is stored as its reciprocal rate, e.g. 1000
	                    // becomes a lambda of 0.001. An input of 0 gives positive infinity in double
	                    // arithmetic.
	                    ret = wMode.setLambda(1. / Conversions.s2d(value, 1000.));
	                    break;
	                case WEIBULL_LAMBDA:
	                    ret = wMode.setLambda(Conversions.s2d(value, 0.001));
	                    break;
	                case WEIBULL_K:
	                    ret = wMode.setK(Conversions.s2d(value, 1.));
	                    break;
	                case WEIBULL_T0:
	                    ret = wMode.setT0(Conversions.s2d(value, 0.));
	                    break;
	                case WEIBULL_TB10:
	                    ret = wMode.setTb10(Conversions.s2d(value, 1.));
	                    break;
	                default:
	                    return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "", null);
	            }
	        } else if ( stringValues != null) {
	            switch(stringValues) {
	                case EVENTNAME:
	                    ret = failureMode.setName(this.value);
	                    break;
	                default:
	                    return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "", null);
	            }
	        } else {
	            return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "", null);
	        }
	        // The undo comes from the model, and unexecute relies on it. The edited mode stays
	        // selected so the panel shows the new values.
	        undo = ret.getUndo();
	        presenter.markChanged();
	        presenter.setSelectedFailureMode(failureMode);
	        return ret;

	    }

	    @Override
	    public void unexecute() {
	        undo.undo();
	        presenter.markChanged();
	        presenter.setSelectedFailureMode(failureMode);
	    }
	}

	// This class is used to keep the graphical data (position and color) of a failure mode.
	static class ComponentEventVisParams implements IVisParams {
	    /**
	     * Overwritten by every draw with the box's top centre and read by mouse hit testing.
	     */
	    Point position;
	    private final Color defaultColor = Color.WHITE;
	    /**
	     * White means no colour has been chosen. draw() then uses the safe or dangerous default
	     * colour.
	     */
	    Color color = defaultColor;
	    private ComponentPresenter presenter;

	    // constructor
	    ComponentEventVisParams(ComponentPresenter p) {
	        this.presenter = p;
	        position = new Point();
	    }

	    // create a copy of this class
	    @Override
	    public IVisParams duplicate() {
	        // The position is copied into a new Point, so the copy does not share it with the
	        // original.
	        ComponentEventVisParams ceVisParams = new ComponentEventVisParams(presenter, new Point(this.position));
	        ceVisParams.color = this.color;
	        return ceVisParams;
	    }

	    // copy constructor
	    private ComponentEventVisParams(ComponentPresenter p, Point position) {
	        this.presenter = p;
	        this.position = new Point();
	        this.position = position;
	    }

	    // These vis params are not saved to an element.
	    @Override
	    public Element toElement() {
	        // Neither colour nor position is written to the file. Positions are recomputed on each
	        // draw.
	        return null;
	    }
	}

	// Remove failure mode
	static class RemoveFailureModeCommand extends Command {
	    private ComponentPresenter presenter;
	    private CFailureMode failureMode;
	    private IUndo undo;

	    RemoveFailureModeCommand(ComponentPresenter presenter, ComponentPresenter p, CFailureMode failureMode) {
	        super(p);
	        this.presenter = presenter;
	        description = "remove failure mode.";
	        this.failureMode = failureMode;
	    }

	    @Override
	    public EditReturn execute() {
	        // The model supplies the undo object that unexecute relies on.
	        EditReturn ret = ((CComponent)presenter.model).removeFailureMode(failureMode);
	        undo = ret.getUndo();
	        presenter.markChanged();
	        presenter.setSelectedFailureMode((CFailureMode) null);
	        return ret;
	    }

	    @Override
	    public void unexecute() {
	        undo.undo();
	        presenter.markChanged();
	        // After undo, the restored failure mode is selected again.
	        presenter.setSelectedFailureMode(failureMode);
	    }
	}

	/**
	 * The check boxes of a failure mode.
	 */
	public enum FailureModeCheckboxes {
	    SAFE
	}

	/**
	 * The values of a Weibull failure mode. WEIBULL_MU is the mean time to failure, which is
	 * stored as the rate 1/MU.
	 */
	public enum FailureModeDoubleValues {
	    WEIBULL_MU,
	    WEIBULL_LAMBDA,
	    WEIBULL_K,
	    WEIBULL_T0,
	    WEIBULL_TB10
	}

	/**
	 * The string properties of a failure mode.
	 */
	public enum FailureModeStringValues {
	    EVENTNAME
	}

	/**
	 * The check boxes of the component.
	 */
	public enum ComponentCheckboxes {
	    REPAIRABLE
	}

	/**
	 * The values of the component: its maximum life time, the check interval, the time of the
	 * first check and the repair time.
	 */
	public enum ComponentDoubleValues {
	    LIFETIME,
	    TCHECK,
	    T0_CHECK,
	    TREPAIR
	}
}
