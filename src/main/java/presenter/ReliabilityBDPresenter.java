package presenter;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import model.CGenericBasicEvent;
import model.CSystemModel;
import model.EditReturn;
import model.IVisParams;
import model.faulttree.CFaultTree;
import model.faulttree.CGateEvent;
import model.faulttree.CTreeBasicEvent;
import model.faulttree.ITreeEvent;

import view.ReliabilityBDGatePropertiesPanel;
import view.ReliabilityBDTransferInPropertiesPanel;

/**
 * Presenter of a reliability block diagram. The diagram is a fault tree as made by
 * CFaultTree.convertToRBD: an OR gate is drawn as its inputs in series, any other gate as its
 * inputs in parallel, a basic event or a transfer-in gate as a block. The null events the
 * conversion puts beside a gate in series are not drawn. Editing works as in the fault tree.
 */
public class ReliabilityBDPresenter extends FaultTreePresenter {

    private static final int BLOCK_HEIGHT = 50;
    private static final int SERIES_GAP = 20;
    private static final int PARALLEL_GAP = 10;
    private static final int RAIL_WIDTH = 15;
    private static final int LABEL_HEIGHT = 12;
    private static final int EMPTY_WIDTH = 20;
    /**
     * Room left above the diagram for the header.
     */
    private static final int HEADER_HEIGHT = 100;

    private ReliabilityBDGatePropertiesPanel rbdGatePropertiesPanel;
    private ReliabilityBDTransferInPropertiesPanel rbdTransferInPropertiesPanel;

    /**
     * The areas drawn for the events in the last drawing, for finding the event at a mouse click.
     */
    private final List<Rectangle> drawnAreas = new ArrayList<>();
    private final List<ITreeEvent> drawnEvents = new ArrayList<>();

    /**
     * The constructor for new block diagrams
     *
     * @param model   The block diagram
     * @param modFile The directory of the model file
     */
    public ReliabilityBDPresenter(CFaultTree model, File modFile) {
        super(model, modFile, "rbd");
        if (!initialized) return;
        rbdGatePropertiesPanel = new ReliabilityBDGatePropertiesPanel(this);
        rbdTransferInPropertiesPanel = new ReliabilityBDTransferInPropertiesPanel(this);
    }

    /**
     * The constructor for block diagrams loaded from their file
     *
     * @param modFile existing model file
     */
    public ReliabilityBDPresenter(File modFile) {
        super(modFile);
        if (!initialized) return;
        rbdGatePropertiesPanel = new ReliabilityBDGatePropertiesPanel(this);
        rbdTransferInPropertiesPanel = new ReliabilityBDTransferInPropertiesPanel(this);
    }

    @Override
    public String getFileNameExtension() {
        return "rbd";
    }

    @Override
    public String getPresenterTypeDialogString() {
        return "Reliability block diagram";
    }

    @Override
    public TreeSet<String> getSortedTreeNamesList() {
        return super.getSortedTreeNamesList();
    }

    @Override
    protected void updatePropertiesPanel() {
        updating = true;
        CGateEvent gate = getSelectedGate();
        CTreeBasicEvent tbe = getSelectedTreeBasicEvent();
        if (tbe != null) {
            treeBasicEventPanel.updateDisplayedProperties(this, tbe);
            Presenter.mainWindow.setPropertiesPanel(treeBasicEventPanel);
        } else if (gate != null && gate.getType() == CGateEvent.GateTypes.TRANSFER_IN) {
            rbdTransferInPropertiesPanel.updateDisplayedProperties(gate);
            Presenter.mainWindow.setPropertiesPanel(rbdTransferInPropertiesPanel);
        } else if (gate != null) {
            rbdGatePropertiesPanel.updateDisplayedProperties(gate);
            Presenter.mainWindow.setPropertiesPanel(rbdGatePropertiesPanel);
        } else {
            modelPropertiesPanel.updateDisplayedProperties(this);
            Presenter.mainWindow.setLeftComponents(Presenter.projectTreePanel, modelPropertiesPanel);
        }
        updating = false;
    }

    //***********************************************************************
    // Edits from the block diagram panels
    //***********************************************************************
    /**
     * A string of the selected gate is changed; the description goes through rbdEventDescription.
     */
    @Override
    public void gateStringValueChanged(GateEventStringValues property, String newvalue) {
        if (property == GateEventStringValues.GATE_DESC) {
            rbdEventDescription(newvalue);
        } else {
            super.gateStringValueChanged(property, newvalue);
        }
    }

    /**
     * Renames the selected gate or transfer-in event
     *
     * @param name the new name
     */
    public void rbdSetEventName(String name) {
        gateStringValueChanged(GateEventStringValues.GATENAME, name);
    }

    /**
     * Sets the diagram the selected transfer-in event refers to
     *
     * @param name the name of the referred diagram or fault tree
     */
    public void rbdSetReferredTreeName(String name) {
        gateStringValueChanged(GateEventStringValues.REFMODELNAME, name);
    }

    /**
     * Sets the background colour of the selected event
     *
     * @param color the new colour
     */
    public void rbdEventBackgroundColor(Color color) {
        colorChanged(color);
    }

    /**
     * Sets the description of the selected gate. Like typing in the fault tree's gate panel, the
     * changes of one gate in a row are one undo step.
     *
     * @param description the new description
     */
    public void rbdEventDescription(String description) {
        if (updating) {
            return;
        }
        CGateEvent gate = getSelectedGate();
        if (gate == null) {
            return;
        }
        String oldDescription = gate.getDescription(Presenter.getSelectedLanguageString());
        ChangeGateDescriptionCommand cmd = new ChangeGateDescriptionCommand(this, this, gate, description);
        EditReturn ret = cmd.execute();
        if (ret.code == EditReturn.Editcodes.CHANGED_NO_UNDO) {
            Command lastCommand = getLastCommand();
            if (lastCommand instanceof ChangeGateDescriptionCommand && !canRedo()) {
                ChangeGateDescriptionCommand lastDescrCmd = (ChangeGateDescriptionCommand) lastCommand;
                if (lastDescrCmd.gate == gate && lastDescrCmd.languageCode.equals(cmd.languageCode)) {
                    lastDescrCmd.newDescription = description;
                    return;
                }
            }
            cmd.oldDescription = oldDescription;
            addCommand(cmd);
        }
    }

    //***********************************************************************
    // Mouse
    //***********************************************************************
    /**
     * A single click selects the block or the gate drawn at the position (the smallest area
     * there), a double click on a transfer-in block activates the referred model.
     *
     * @param e The mouse event that happened
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        int x = (int) (e.getX() / zoomFactor);
        int y = (int) (e.getY() / zoomFactor);
        ITreeEvent clickedEvent = null;
        long clickedArea = Long.MAX_VALUE;
        for (int i = 0; i < drawnAreas.size(); i++) {
            Rectangle r = drawnAreas.get(i);
            if (r.contains(x, y) && (long) r.width * r.height < clickedArea) {
                clickedArea = (long) r.width * r.height;
                clickedEvent = drawnEvents.get(i);
            }
        }
        if (e.getClickCount() == 1) {
            setSelectedEvent(clickedEvent);
        } else if (e.getClickCount() == 2 && clickedEvent instanceof CGateEvent gate
                && gate.getType() == CGateEvent.GateTypes.TRANSFER_IN) {
            CSystemModel referredModel = model.getPackage().getSystemModel(gate.getReferredTreeName());
            ProjectMemberPresenter prs = Presenter.getPresenter(referredModel);
            if (prs != null) {
                Presenter.setActivePresenter(prs);
            }
        }
        updateGraphicsPanel();
    }

    //***********************************************************************
    // Drawing
    //***********************************************************************
    @Override
    protected boolean draw() {
        width100 = 0;
        height100 = 0;
        drawnAreas.clear();
        drawnEvents.clear();
        drawHeader();
        CGateEvent top = ((CFaultTree) model).getTopEvent();
        if (top == null) {
            return true;
        }
        int x = xOffset;
        int y = yOffset + (Presenter.isHeaderVisible() ? HEADER_HEIGHT : 0);
        int[] size = measure(top);
        // The diagram is entered from the left and left to the right.
        int yc = y + size[1] / 2;
        GraphDraw.drawLine(x, yc, x + SERIES_GAP, yc, STD_FG_COLOR, 1F);
        drawEvent(top, x + SERIES_GAP, y);
        GraphDraw.drawLine(x + SERIES_GAP + size[0], yc, x + 2 * SERIES_GAP + size[0], yc, STD_FG_COLOR, 1F);
        width100 = Math.max(width100, x + 2 * SERIES_GAP + size[0] + 5);
        height100 = Math.max(height100, y + size[1] + 5);
        return true;
    }

    /**
     * @return true, if the event is drawn as a block: a basic event or a transfer-in gate
     */
    private static boolean isBlock(ITreeEvent event) {
        return !(event instanceof CGateEvent) || ((CGateEvent) event).getType() == CGateEvent.GateTypes.TRANSFER_IN;
    }

    /**
     * @return the inputs of the gate without the null events
     */
    private static List<ITreeEvent> drawnInputs(CGateEvent gate) {
        List<ITreeEvent> inputs = new ArrayList<>();
        for (int i = 0; i < gate.getNInputs(); i++) {
            ITreeEvent input = gate.getInput(i);
            if (input instanceof CTreeBasicEvent && ((CTreeBasicEvent) input).getGenericBasicEvent() == CGenericBasicEvent.NULL_EVENT) {
                continue;
            }
            inputs.add(input);
        }
        return inputs;
    }

    /**
     * @return width and height of the drawing of the event
     */
    private int[] measure(ITreeEvent event) {
        if (isBlock(event)) {
            return new int[]{getEventWidth(), BLOCK_HEIGHT};
        }
        CGateEvent gate = (CGateEvent) event;
        List<ITreeEvent> inputs = drawnInputs(gate);
        boolean series = gate.getType() == CGateEvent.GateTypes.OR;
        if (inputs.isEmpty()) {
            return new int[]{EMPTY_WIDTH, series ? BLOCK_HEIGHT : BLOCK_HEIGHT + LABEL_HEIGHT};
        }
        int width = 0;
        int height = 0;
        for (ITreeEvent input : inputs) {
            int[] size = measure(input);
            if (series) {
                width += size[0];
                height = Math.max(height, size[1]);
            } else {
                width = Math.max(width, size[0]);
                height += size[1];
            }
        }
        if (series) {
            width += SERIES_GAP * (inputs.size() - 1);
        } else {
            width += 2 * RAIL_WIDTH;
            height += PARALLEL_GAP * (inputs.size() - 1) + LABEL_HEIGHT;
        }
        return new int[]{width, height};
    }

    /**
     * Draws the event with its branch; the top left corner is at x, y. The drawing is entered and
     * left at half its height.
     */
    private void drawEvent(ITreeEvent event, int x, int y) {
        int[] size = measure(event);
        boolean selected = event == getSelectedGate() || event == getSelectedTreeBasicEvent();
        Color fg_color = selected ? SELECTED_COLOR : STD_FG_COLOR;
        float lineThickness = selected ? 2F : 0.5F;
        drawnAreas.add(new Rectangle(x, y, size[0], size[1]));
        drawnEvents.add(event);
        if (isBlock(event)) {
            drawBlock(event, x, y, fg_color, lineThickness);
            return;
        }
        CGateEvent gate = (CGateEvent) event;
        List<ITreeEvent> inputs = drawnInputs(gate);
        int yc = y + size[1] / 2;
        if (gate.getType() == CGateEvent.GateTypes.OR) {
            //In series
            if (inputs.isEmpty()) {
                GraphDraw.drawLine(x, yc, x + size[0], yc, fg_color, 1F);
            }
            int xi = x;
            for (int i = 0; i < inputs.size(); i++) {
                int[] inSize = measure(inputs.get(i));
                if (i > 0) {
                    GraphDraw.drawLine(xi - SERIES_GAP, yc, xi, yc, fg_color, 1F);
                }
                drawEvent(inputs.get(i), xi, yc - inSize[1] / 2);
                xi += inSize[0] + SERIES_GAP;
            }
        } else {
            //In parallel, with the gate's name (and m) above
            String label = gate.getName();
            if (gate.getType() == CGateEvent.GateTypes.COMBINATION) {
                label += " (m=" + gate.getM() + ")";
            }
            int textWidth = GraphDraw.drawText(label, x + 2, y, fg_color, GraphDraw.TextAlign.LEFT, 9);
            width100 = Math.max(width100, x + 2 + textWidth);
            int top = yc;
            int bottom = yc;
            int yi = y + LABEL_HEIGHT;
            for (ITreeEvent input : inputs) {
                int[] inSize = measure(input);
                int c = yi + inSize[1] / 2;
                GraphDraw.drawLine(x, c, x + RAIL_WIDTH, c, fg_color, 1F);
                drawEvent(input, x + RAIL_WIDTH, yi);
                GraphDraw.drawLine(x + RAIL_WIDTH + inSize[0], c, x + size[0], c, fg_color, 1F);
                top = Math.min(top, c);
                bottom = Math.max(bottom, c);
                yi += inSize[1] + PARALLEL_GAP;
            }
            GraphDraw.drawLine(x, top, x, bottom, fg_color, lineThickness + 0.5F);
            GraphDraw.drawLine(x + size[0], top, x + size[0], bottom, fg_color, lineThickness + 0.5F);
        }
        if (selected) {
            GraphDraw.drawMultiLines(new int[]{x - 2, x + size[0] + 2, x + size[0] + 2, x - 2, x - 2},
                    new int[]{y - 2, y - 2, y + size[1] + 2, y + size[1] + 2, y - 2}, SELECTED_COLOR, 1F);
        }
    }

    /**
     * Draws a basic event or transfer-in gate as a block: the description and, at the bottom, the
     * name (the generic basic event with its suffix, or the referred model).
     */
    private void drawBlock(ITreeEvent event, int x, int y, Color fg_color, float lineThickness) {
        IVisParams prms = event.getVisParams();
        if (!(prms instanceof TreeEventVisParams)) {
            prms = new TreeEventVisParams(this);
            event.setVisParams(prms);
        }
        TreeEventVisParams visprms = (TreeEventVisParams) prms;
        int width = getEventWidth();
        String description;
        String name;
        if (event instanceof CTreeBasicEvent tbe) {
            CGenericBasicEvent gbe = tbe.getGenericBasicEvent();
            if (gbe.getID() == markedGbeId && fg_color == STD_FG_COLOR) {
                fg_color = GBE_MARKED_FG_COLOR;
            }
            description = gbe.getDescription(Presenter.getSelectedLanguageString());
            name = tbe.getSuffix().isEmpty() ? gbe.getName() : gbe.getName() + "." + tbe.getSuffix();
        } else {
            CGateEvent gate = (CGateEvent) event;
            description = gate.getDescription(Presenter.getSelectedLanguageString());
            name = gate.getReferredTreeName() + ":" + gate.getReferredGateName();
        }
        GraphDraw.drawRect(x, y, width, BLOCK_HEIGHT, visprms.color, fg_color, lineThickness);
        if (!(event instanceof CTreeBasicEvent)) {
            //A reference to another diagram gets a double border
            GraphDraw.drawRect(x + 3, y + 3, width - 6, BLOCK_HEIGHT - 6, visprms.color, fg_color, 0.5F);
        }
        GraphDraw.drawMultilineText(description, x + width / 2, y + 4, fg_color, GraphDraw.TextAlign.CENTER, 9.5f, 2);
        GraphDraw.drawText(name, x + width / 2, y + BLOCK_HEIGHT - 16, fg_color, GraphDraw.TextAlign.CENTER, 10);
        visprms.position = new Point(x + width / 2, y);
    }
}
