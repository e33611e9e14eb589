package presenter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import model.CPackage;
import model.Conversions;
import model.EditReturn;
import model.EditReturn$Editcodes;
import model.IUndo;
import model.faulttree.CFaultTree;
import model.faulttree.CGateEvent;
import model.faulttree.CGateEvent$GateTypes;

import view.MainWindow;

/**
 * Commands to handle the undo / redo list
 */
class FaultTreePresenter$ChangeGateEventCommand extends Command {
    private CGateEvent gate;
    /**
     * The constructor sets exactly one of typeButton, stringField, integerField and restoreNames;
     * execute tests them in this order.
     */
    private FaultTreePresenter$GateTypeButtons typeButton = null;
    private FaultTreePresenter$GateEventStringValues stringField = null;
    private FaultTreePresenter$GateIntegerValues integerField = null;
    private String value;
    private String[] restoreNames;
    private HashSet referringGates = new HashSet(); // Important to avoid duplicates.
    /**
     * Set only by execute; unexecute depends on it.
     */
    private IUndo undo;
    private FaultTreePresenter presenter;

    /**
     * Changes the gate type from a type button.
     */
    FaultTreePresenter$ChangeGateEventCommand(final FaultTreePresenter presenter, final FaultTreePresenter owner,
                                              final CGateEvent gate,
                                              final FaultTreePresenter$GateTypeButtons typeButton) {
        super(owner);
        this.presenter = presenter;
        description = "change gate parameter.";
        this.gate = gate;
        this.typeButton = typeButton;
    }

    /**
     * Changes a string attribute of the gate to value.
     */
    FaultTreePresenter$ChangeGateEventCommand(final FaultTreePresenter presenter, final FaultTreePresenter owner,
                                              final CGateEvent gate,
                                              final FaultTreePresenter$GateEventStringValues stringField,
                                              final String value) {
        super(owner);
        this.presenter = presenter;
        description = "change gate parameter.";
        this.gate = gate;
        this.stringField = stringField;
        this.value = value;
    }

    /**
     * Changes M or N from text; the text is converted in execute, not here.
     */
    FaultTreePresenter$ChangeGateEventCommand(final FaultTreePresenter presenter, final FaultTreePresenter owner,
                                              final CGateEvent gate,
                                              final FaultTreePresenter$GateIntegerValues integerField,
                                              final String value) {
        super(owner);
        this.presenter = presenter;
        description = "change gate parameter.";
        this.gate = gate;
        this.integerField = integerField;
        this.value = value;
    }

    /**
     * Replaces the gate's restore GBE names with the given array.
     */
    FaultTreePresenter$ChangeGateEventCommand(final FaultTreePresenter presenter, final FaultTreePresenter owner,
                                              final CGateEvent gate, final String[] names) {
        super(owner);
        this.presenter = presenter;
        description = "change gate parameter.";
        this.gate = gate;
        this.restoreNames = names;
    }

    @Override
    public EditReturn execute() {
        EditReturn er;
        // A type change goes through setType, whose result carries the undo for the previous type.
        if (typeButton != null) {
            switch (typeButton) {
                // Some button names differ from the model's type names: COMB, PRIOAND, REDCOMB and
                // TRANSFER map to COMBINATION, PRIORITY_AND, RED_COMBINATION and TRANSFER_IN.
                case OR:
                    er = gate.setType(CGateEvent$GateTypes.OR);
                    break;
                case AND:
                    er = gate.setType(CGateEvent$GateTypes.AND);
                    break;
                case COMB:
                    er = gate.setType(CGateEvent$GateTypes.COMBINATION);
                    break;
                case NOT:
                    er = gate.setType(CGateEvent$GateTypes.NOT);
                    break;
                case INHIBIT:
                    er = gate.setType(CGateEvent$GateTypes.INHIBIT);
                    break;
                case ITE:
                    er = gate.setType(CGateEvent$GateTypes.ITE);
                    break;
                case DIAGNOSIS:
                    er = gate.setType(CGateEvent$GateTypes.DIAGNOSIS);
                    break;
                case DIAGNOSIS_INHIBIT:
                    er = gate.setType(CGateEvent$GateTypes.DIAGNOSIS_INHIBIT);
                    break;
                case DIAGNOSIS_AND:
                    er = gate.setType(CGateEvent$GateTypes.DIAGNOSIS_AND);
                    break;
                case VOTING_AND:
                    er = gate.setType(CGateEvent$GateTypes.VOTING_AND);
                    break;
                case REPLACEMENT:
                    er = gate.setType(CGateEvent$GateTypes.REPLACEMENT);
                    break;
                case DIAGNOSIS_AND_REPLACEMENT:
                    er = gate.setType(CGateEvent$GateTypes.DIAGNOSIS_AND_REPLACEMENT);
                    break;
                case PRIOAND:
                    er = gate.setType(CGateEvent$GateTypes.PRIORITY_AND);
                    break;
                case SEQUENTIAL:
                    er = gate.setType(CGateEvent$GateTypes.SEQUENTIAL);
                    break;
                case SPARE:
                    er = gate.setType(CGateEvent$GateTypes.SPARE);
                    break;
                case RESTORATION_ON_SAFE_FAILURE:
                    er = gate.setType(CGateEvent$GateTypes.RESTORATION_ON_SAFE_FAILURE);
                    break;
                case REDCOMB:
                    er = gate.setType(CGateEvent$GateTypes.RED_COMBINATION);
                    break;
                case TRANSFER:
                    er = gate.setType(CGateEvent$GateTypes.TRANSFER_IN);
                    break;
                default: // Should not occur.
                    er = new EditReturn(EditReturn$Editcodes.OP_NOT_POSS, "Unknown model (Software error).", null);
            }
        } else if (stringField != null) {
            switch (stringField) {
                case GATENAME:
                    // First, get all referring trees from all packages.
                    ArrayList locallyReferringTrees = presenter.model.getPackage()
                            .getLocallyReferringTrees(gate);
                    // A gate in the global package can be referred to from trees in every package
                    // of the project, so all of them are searched.
                    if (presenter.model.getPackage().isGlobalPackage()) {
                        List<CPackage> allpacks = presenter.getProject().getPackages();
                        for (CPackage cp : allpacks) {
                            locallyReferringTrees.addAll(cp.getLocallyReferringTrees(gate));
                        }
                    }
                    // The gates referring to this gate must be renamed accordingly.
                    referringGates.clear();
                    ArrayList<CGateEvent> tempArray;
                    CFaultTree tempTree;
                    CGateEvent tempGate;
                    // The set is cleared and rebuilt on each execute, so a redo finds the
                    // referring gates again; the HashSet keeps a gate found in several trees only
                    // once.
                    for (final Object locallyReferringTree : locallyReferringTrees) {
                        tempTree = (CFaultTree) locallyReferringTree;
                        tempArray = tempTree.getTransferInGates(gate);
                        referringGates.addAll(tempArray);
                        Iterator i = referringGates.iterator();
                        while (i.hasNext()) {
                            tempGate = (CGateEvent) i.next();
                            tempGate.setReferredGateName(value);
                        }
                    }
                    // Referring transfer-in gates follow the new name only when setName reports
                    // CHANGED.
                    er = gate.setName(value);
                    if (er.code == EditReturn$Editcodes.CHANGED) {
                        // If the name has changed, we must adapt the referring gate transfer-in gates.
                        Iterator i = referringGates.iterator();
                        while (i.hasNext()) {
                            tempGate = (CGateEvent) i.next();
                            tempGate.setReferredGateName(value);
                        }
                    }
                    break;
                case GATE_QUAL:
                    er = gate.setQualitativeText(value);
                    break;
                case REFMODELNAME:
                    er = gate.setReferredTreeName(value);
                    break;
                case REFEVENTNAME:
                    er = gate.setReferredGateName(value);
                    break;
                case TRANSFER_EXTENSION:
                    er = gate.setTransferExtension(value);
                    break;
                default: // Should not occur.
                    er = new EditReturn(EditReturn$Editcodes.OP_NOT_POSS, "No method implemented (Software error).", null);
                    break;
            }
        } else if (integerField != null) {
            switch (integerField) {
                case M:
                    er = gate.setM(Conversions.s2i(value, 1));
                    break;
                case N:
                    er = gate.setN(Conversions.s2i(value, 1));
                    break;
                default: // Should not occur.
                    er = new EditReturn(EditReturn$Editcodes.OP_NOT_POSS, "No method implemented (Software error).", null);
                    break;
            }
        } else if (restoreNames != null) {
            // The whole name array is handed to the gate; the gate's result supplies the undo.
            er = gate.setRestoreGbeNames(restoreNames);
        } else {
            // Returns before the undo handle is set; the model, status text and modified state
            // stay untouched.
            return new EditReturn(EditReturn$Editcodes.OP_NOT_POSS, "", null);  // Should not occur.
        }
        MainWindow.setStatusText(er.text);
        undo = er.getUndo();
        presenter.markModified();
        presenter.setSelectedEvent(gate);
        return er;
    }

    @Override
    public void unexecute() {
        // The gate itself is reverted first, so the referring gates below can be reset from its
        // restored name.
        undo.undo();
        // Only a name change touches other gates; every other field is reverted by the undo handle
        // alone.
        if (stringField != null && stringField == FaultTreePresenter$GateEventStringValues.GATENAME) {
            // Undo the name-change for the referring gates.
            String n = gate.getName();
            Iterator i = referringGates.iterator();
            CGateEvent tempGate;
            while (i.hasNext()) {
                tempGate = (CGateEvent) i.next();
                tempGate.setReferredGateName(n);
            }
        }
        presenter.markModified();
        presenter.setSelectedEvent(gate);
    }
}
