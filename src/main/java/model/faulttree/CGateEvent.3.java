package model.faulttree;
import java.util.ArrayList;
import java.util.Iterator;
import model.CEvent;
import model.CSystemModel;
import model.EditReturn;
import model.faulttree.robdd.CFinalROBDD;

import view.MainWindow;

/**
 * This class represents a gate event of the fault tree.
 */
public final class CGateEvent extends CEvent implements ITreeEvent {

    /**
     * Name.
     */
    String gateName = "";
    /**
     * Description.
     */
    String description = "";
    /**
     * Gate type.
     */
    GateTypes gateType = GateTypes.OR;
    /**
     * Combination number.
     */
    int combinationCount = 1;
    /**
     * List of input events.
     */
    ArrayList inputs = new ArrayList<>();
    /**
     * Reference Tree Name.
     */
    String refTreeName = "";
    /**
     * Reference Gate Name.
     */
    String refGateName = "";
    String transferExtension = "";
    /**
     * BDD for unreliability.
     */
    private CFinalROBDD finalBddReduced;

    public final String bddFToString() {
        StringBuilder retVal = new StringBuilder();

        // With no BDD, the status bar is updated instead and an empty string is returned.
        if (this.finalBddReduced == null) {
            MainWindow.setStatusText("No BDD for unreliability available.");
        } else {
            retVal.append("BDD for unreliability:\n").append(this.finalBddReduced.toString()).append("\n");
        }
        return retVal.toString();
    }

    /**
     * This resolves a transfer-in gate to the gate named refGateName, searched from the top event
     * of the tree named refTreeName. It returns null when this is not a transfer-in gate, when
     * that model is not a fault tree, or when its top event is not a gate.
     */
    private CGateEvent findTransferTarget() {
        if (this.gateType != GateTypes.TRANSFER_IN) {
            return null;
        }
        CSystemModel sm = this.owningModel.getPackage().getSystemModel(this.refTreeName);
        if (!(sm instanceof CFaultTree)) {
            return null;
        }

        CEvent top = ((CFaultTree) sm).getTopEvent();
        if (!(top instanceof CGateEvent)) {
            return null;
        }

        return ((CGateEvent) top).findGate(this.refGateName);
    }

    /**
     * Updates "with reminder" names of BEs.
     */
    
    public final void updateBEsNameReminders() {

        for (Iterator it = this.inputs.iterator(); it.hasNext();) {
            ITreeEvent input;

            input = (ITreeEvent) it.next();

            // Inputs are expected to be either gates or CTreeBasicEvent. Any other input type
            // throws ClassCastException here. Gates are walked recursively, so every basic event
            // below this gate is updated.
            if (input instanceof CGateEvent) {
                ((CGateEvent) input).updateBEsNameReminders();
            } else {
                ((CTreeBasicEvent) input).updateNameReminder();
            }
        }
    }

    /**
     * Adds event into common or priority gate input.
     * @param newInput new input event
     * @param index index of new input event in inputs list. If it is less than
     * zero or equal or greater than list count, input will be added to end of
     * list.
     * @return edit return with undo command.
     */
    
    final EditReturn addInput(ITreeEvent newInput, int index) {
        ChangeInputsUndo undo;
        String warn;
        int combCount;

        warn = "";

        if (newInput == null) {
            return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
        }

        switch (this.gateType) {
            case OR:
            case AND:
            case DIAGNOSIS_AND:
            case VOTING_AND:
            case PRIORITY_AND:
            case SEQUENTIAL:
                // no restrictions
                break;
            case COMBINATION:
                // Binomial coefficient computation displays warning for
                // more than 10 000 combinations.
                combCount = binomialCoefficient(this.inputs.size(), this.combinationCount);

                if (combCount > 10000) {

                    warn += "Warning: Gate results in " + combCount + " combinations. Maximum is "
                            + "10000 for evaluation, except of Monte Carlo simulation.";
                }
                break;
            case NOT:
                // Each case rejects the add once the gate's fixed input count is reached. The gate
                // is then left untouched and no undo is returned.
                if (this.inputs.size() == 1) {
                    warn += "Error: Could not add event because NOT gate already has an input.";

                    return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                }
                break;
            case INHIBIT:
                if (this.inputs.size() >= 2) {
                    warn += "Error: Cannot add events to Inhibit gate.";

                    return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                }
                break;
            case ITE:
                if (this.inputs.size() >= 3) {
                    warn += "Error: Cannot add events to ITE gate.";

                    return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                }
                break;
            case DIAGNOSIS:
                if (this.inputs.size() >= 2) {
                    warn += "Error: Could not add event because DIAGNOSIS gate already has two inputs.";

                    return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                }
                break;
            case DIAGNOSIS_INHIBIT:
                if (this.inputs.size() >= 2) {
                    warn += "Error: Could not add event because DIAGNOSIS_INHIBIT gate already has two inputs.";

                    return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                }
                break;
            case REPLACEMENT:
                if (this.inputs.size() >= 2) {
                    warn += "Error: Could not add event because REPLACEMENT gate already has two inputs.";

                    return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                }
                break;
            case DIAGNOSIS_AND_REPLACEMENT:
                if (this.inputs.size() >= 3) {
                    warn += "Error: Could not add event because DIAGNOSIS_AND_REPLACEMENT gate already has three inputs.";

                    return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                }
                break;
            case SPARE:
                if (this.inputs.size() > 0) {
                    warn += "Error: Could not add event because SPARE gate already has an input.";

                    return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                }
                break;
            case RESTORATION_ON_SAFE_FAILURE:
                if (this.inputs.size() >= 2) {
                    warn += "Error: Could not add event because RESTORATION_ON_SAFE_FAILURE gate already has two inputs.";

                    return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                }
                break;
            case RED_COMBINATION:
                if (this.inputs.size() == 1) {
                    warn += "Error: Could not add event because Reduced Combination gate already has an input.";

                    return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                }
                break;
            // A transfer-in gate takes its content from another tree, so it never accepts inputs.
            case TRANSFER_IN:
                warn += "Error: Cannot add events to Transfer-in gate.";

                return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
            default:
                // A gate type with no case here fails loudly, so it cannot be added silently
                // unchecked.
                throw new AssertionError(this.gateType.name());
        }

        // The undo is built before the input list is modified.
        undo = new ChangeInputsUndo(this);

        // Parent and model are set before insertion, so the new input is never in the list without
        // them.
        newInput.setParentGate(this);
        newInput.setOwningModel(this.owningModel);

        // An index that is negative, equal to the size or larger appends the event.
        if ((index >= 0) && (index < this.inputs.size())) {
            this.inputs.add(index, newInput);
        } else {
            this.inputs.add(newInput);
        }

        // Every successful change marks the gate changed and invalidates it. The failure paths do
        // neither.
        this.setChanged();
        this.invalidate();

        return new EditReturn(EditReturn.Editcodes.CHANGED, warn, undo);
    }

    /**
     * Removes event from common or priority gate input.
     * @param inputEvent event to be removed
     * @return edit return with undo command.
     */
    final EditReturn removeInput(ITreeEvent inputEvent) {
        int combCount;
        int removedGateNInputs;
        String warn;
        ChangeInputsUndo undo;

        warn = "";
        removedGateNInputs = 0;

        // Capacity checks apply only to gate children, because only they bring inputs along.
        // Removing any other event skips them.
        if (inputEvent instanceof CGateEvent) {
            removedGateNInputs = ((CGateEvent) inputEvent).getNInputs();

            switch (this.gateType) {
                case INHIBIT:
                    // This is the input count after the removed gate's inputs are spliced in. For
                    // example, an INHIBIT gate with 2 inputs losing a child gate that has 2 inputs
                    // would end with 2 + 2 - 1 = 3 and is refused.
                    if (((this.inputs.size() + removedGateNInputs) - 1) > 2) {
                        warn += "Error: Could not delete gate because INHIBIT gate would get more than 2 inputs.";

                        return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                    }
                    break;
                case ITE:
                    if (((this.inputs.size() + removedGateNInputs) - 1) > 3) {
                        warn += "Error: Could not delete gate because ITE gate would get more than 3 inputs.";

                        return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                    }
                    break;
                case DIAGNOSIS:
                    if (((this.inputs.size() + removedGateNInputs) - 1) > 2) {
                        warn += "Error: Could not delete gate because DIAGNOSIS gate would get more than 2 inputs.";

                        return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                    }
                    break;
                case DIAGNOSIS_INHIBIT:
                    if (((this.inputs.size() + removedGateNInputs) - 1) > 2) {
                        warn += "Error: Could not delete gate because DIAGNOSIS_INHIBIT gate would get more than 2 inputs.";

                        return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                    }
                    break;
                case REPLACEMENT:
                    if (((this.inputs.size() + removedGateNInputs) - 1) > 2) {
                        warn += "Error: Could not delete gate because REPLACEMENT gate would get more than 2 inputs.";

                        return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                    }
                    break;
                case DIAGNOSIS_AND_REPLACEMENT:
                    if (((this.inputs.size() + removedGateNInputs) - 1) > 3) {
                        warn += "Error: Could not delete gate because DIAGNOSIS_AND_REPLACEMENT gate would get more than 3 inputs.";

                        return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                    }
                    break;
                case SPARE:
                    // These gates hold a single input, so only a removed gate with 0 or 1 input
                    // keeps them within that limit.
                    if (removedGateNInputs > 1) {
                        warn += "Error: Can only delete gates with maximum one input below SPARE gate.";

                        return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                    }
                    break;
                case RESTORATION_ON_SAFE_FAILURE:
                    if (((this.inputs.size() + removedGateNInputs) - 1) > 2) {
                        warn += "Error: Could not delete gate because RESTORATION_ON_SAFE_FAILURE gate would get more than 2 inputs.";

                        return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                    }
                    break;
                case RED_COMBINATION:
                    if (removedGateNInputs > 1) {
                        warn += "Error: Can only delete gates with maximum one input below REDUCED-COMBINATION gate.";

                        return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                    }
                    break;
                case NOT:
                    if (removedGateNInputs > 1) {
                        warn += "Error: Can only delete gates with maximum one input below NOT gate.";

                        return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
                    }
                    break;
                case COMBINATION:
                    // Binomial coefficient computation displays warning for
                    // more than 10 000 combinations
                    combCount = binomialCoefficient(this.inputs.size() + removedGateNInputs - 1, this.combinationCount);

                    if (combCount > 10000) {
                        warn += "Warning: Gate results in " + combCount + " combinations. Maximum is "
                                + "10000 for evaluation, except of Monte Carlo simulation.";
                    }
                    break;
                case OR:
                case AND:
                case DIAGNOSIS_AND:
                case VOTING_AND:
                case PRIORITY_AND:
                case SEQUENTIAL:
                case TRANSFER_IN:
                    // unrestricted
                    break;
                default:
                    throw new AssertionError(this.gateType.name());
            }
        }

        for (int i = 0; i < this.inputs.size(); i++) {
            // This matches by reference, so an equal but distinct event is not removed.
            if (this.inputs.get(i) == inputEvent) {
                undo = new ChangeInputsUndo(this);

                if (inputEvent instanceof CGateEvent) {
                    CGateEvent g;

                    g = (CGateEvent) inputEvent;

                    // A lone grandchild takes the removed gate's slot, so the input order is kept
                    // in this case only.
                    if (g.getNInputs() == 1) {
                        ITreeEvent singleGrandChild;

                        singleGrandChild = g.getInput(0);
                        singleGrandChild.setParentGate(this);
                        this.inputs.set(i, singleGrandChild);
                    } else {
                        for (Iterator it = g.inputs.iterator(); it.hasNext();) {
                            ITreeEvent grandChild;

                            grandChild = (ITreeEvent) it.next();
                            grandChild.setParentGate(this);
                            this.inputs.add(grandChild);
                        }
                        // The gate's own inputs are appended at the end and only then is the gate
                        // removed. Appends do not shift index i, so remove(i) still hits the gate.
                        // The spliced events therefore move to the end of the list. A gate with no
                        // inputs is simply dropped.
                        this.inputs.remove(i);
                    }
                } else {
                    this.inputs.remove(i);
                }

                this.setChanged();
                this.invalidate();

                return new EditReturn(EditReturn.Editcodes.CHANGED, warn, undo);
            }
        }

        // An event not found among the direct inputs leaves the gate unchanged, with an empty
        // warning.
        return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warn, null);
    }

    /**
     * Searches for occurence of origin in child events (non recursive) and
     * replaces it by <tt>newEvent</tt>.
     * @param origin origin
     * @param newEvent replacement event
     * @return edit return, status OP_NOT_POSS if origin was not found.
     */
    final EditReturn replaceInput(ITreeEvent origin, ITreeEvent newEvent) {
        int index;
        String warn;
        ChangeInputsUndo undo;

        warn = "";

        // Unlike removeInput, this matches with equals(), not by reference.
        index = inputs.indexOf(origin);

        if (index < 0) {
            warn += "Origin not found in gate.";

            return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, warn, null);
        }
        undo = new ChangeInputsUndo(this);

        this.inputs.set(index, newEvent);

        newEvent.setParentGate(this);
        newEvent.setOwningModel(this.owningModel);

        this.setChanged();
        this.invalidate();

        return new EditReturn(EditReturn.Editcodes.CHANGED, warn, undo);
    }
}
