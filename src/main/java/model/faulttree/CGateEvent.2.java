package model.faulttree;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import model.CBasicEvent;
import model.CEvent;
import model.CGenericBasicEvent;
import model.GBEmodels;
import model.CIntlDescriptions;
import model.CModel;
import model.CPackage;
import model.CSystemModel;
import model.EditReturn;
import view.TextOutput;

/// A fault tree gate.
public final class CGateEvent extends CEvent implements ITreeEvent {

	String gateName = "";

	private CIntlDescriptions descriptions = new CIntlDescriptions();

	String remark = "";

	GateTypes gateType = GateTypes.OR;

	int combinationCount = 1;	///< m

	int combinationSize = 1;	///< n

	ArrayList<ITreeEvent> inputs = new ArrayList<>();

	String refTreeName = "";

	String refGateName = "";

	String transferExtension = "";

	/**
	 * Names of generic basic events to restore; getRestorableGbeNames trims this set to the
	 * currently restorable names.
	 */
	TreeSet<String> keepNames = new TreeSet<>();

	CGateEvent parentGate = null; ///< Needed for synchronization to find out which gates are affected for a restorable GBE.

	private ITreeEvent finalBranch; ///< Final branch of the tree.

	/**
	 * When set, getRestoreGbeNames reads keepNames from this gate instead.
	 */
	private CGateEvent original;

	/**
	 * Gathers the fault trees that transfer-in gates below this one refer to. Returns false if any
	 * referred name does not resolve to a CFaultTree, but keeps collecting the rest.
	 */
	final boolean collectReferredTrees(HashSet trees) {

		boolean rval = true;
		
		if (this.gateType == GateTypes.TRANSFER_IN) {

			CSystemModel sysModel = this.owningModel.getPackage().getSystemModel(this.getReferredTreeName());
			if (sysModel instanceof CFaultTree) 
				trees.add((CFaultTree) sysModel);
			else
				rval = false;
		}
		else {
			for (ITreeEvent ev : this.inputs) 
				if (ev instanceof CGateEvent) {
					if (((CGateEvent) ev).collectReferredTrees(trees) == false)
						rval = false;
				}
		}
		return rval;
	}

	/**
	 * Returns null as soon as any linked basic event in the subtree has no resolvable system
	 * model, discarding the partial result.
	 */
	public final HashSet getLocallyLinkedSystemModels() {
		HashSet result = new HashSet();

		for (ITreeEvent ev : this.inputs) {
			if (ev instanceof CGateEvent) {
				HashSet gateResult = ((CGateEvent) ev).getLocallyLinkedSystemModels();
				if (gateResult == null)
					return null;
				else
					result.addAll(gateResult);
			}
			else {
				if (ev instanceof CTreeBasicEvent) {
					CTreeBasicEvent tbe = (CTreeBasicEvent) ev;
	
					if (tbe.isLink()) {
	
						CSystemModel systemModel = tbe.getLocallyLinkedSystemModel();
						if (systemModel == null)
							return null;
						else
							result.add(systemModel);
					}
				}
			}
		}

		return result;
	}

	/// @return true if there is a TreeBasicEvent in the tree that is linked to the specified system model, false otherwise.
	@Override
	public final boolean hasLinkTo(CModel model) {
		boolean result = false;

		for (ITreeEvent ev : this.inputs) {
			if (ev.hasLinkTo(model)) {
				result = true;
				break;
			}
		}

		return result;
	}

	@Override
	public final boolean isLocallyReferredEvent(ITreeEvent gate) { 
		boolean result = false;

		// A transfer-in matches when its referred tree is the gate's owning model and the referred
		// gate name equals the gate's name.
		if (this.gateType == GateTypes.TRANSFER_IN) {
			result = (this.owningModel.getPackage().getSystemModel(this.refTreeName) == gate.getOwningModel() &&
					this.refGateName.equals(gate.getName()));
		}
		else {
			for (ITreeEvent event : this.inputs) {
				if (event.isLocallyReferredEvent(gate)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}
	
	@Override
	public final void getLocallyUsedGenericBasicEvents(Set gbes) {

		// Transfer-ins have no inputs, so the target gate is searched instead; an unresolved
		// target contributes nothing.
		if (this.gateType == GateTypes.TRANSFER_IN) {

			ITreeEvent targetGate = this.findTransferTarget();

			if (targetGate == null)
				return;

			targetGate.getLocallyUsedGenericBasicEvents(gbes);	// Call recursively on target
		}
		else
			for (ITreeEvent event : this.inputs)
				event.getLocallyUsedGenericBasicEvents(gbes);
	}

	/**
	 * Post-order walk; a duplicate name only logs a warning and collection continues.
	 */
	final void collectGateNames(TreeSet names) {

		for (ITreeEvent ev : this.inputs) 
			if (ev instanceof CGateEvent)
				((CGateEvent) ev).collectGateNames(names);

		if (names.add(this.gateName) == false)
			TextOutput.addText("Warning: Duplicate gate name '" + this.gateName + "' in fault tree '" + this.owningModel.getName() + "'.", TextOutput.TextCategories.Warning);
	}

	/**
	 * Post-order: inputs are added before this gate, so this gate is always last.
	 */
	@Override
	public final void getLocalTreeEvents(ArrayList events) {

		for (ITreeEvent ev : this.inputs) 
			ev.getLocalTreeEvents(events);

		events.add(this);
	}

	public final ArrayList getReferringTrees() {

		ArrayList result;

		// A gate in the global package can be referred to from any package, so every package of
		// the project is searched.
		if (this.owningModel.getPackage().isGlobalPackage()) {
			result = new ArrayList();

			for (CPackage pckg : (List<CPackage>) this.owningModel.getProject().getPackages()) {
				ArrayList tmp = pckg.getLocallyReferringTrees(this);
				result.addAll(tmp);
			}
		}
		else
			result = this.owningModel.getPackage().getLocallyReferringTrees(this);
	
		return result;
	}
	
	public final ArrayList getReferringGates() {
		
		ArrayList result;

		// As above, a gate in the global package is searched for across all packages.
		if (this.owningModel.getPackage().isGlobalPackage()) {
			result = new ArrayList();

			for (CPackage pckg : (List<CPackage>) this.owningModel.getProject().getPackages()) {
				ArrayList tmp = pckg.getReferringGates(this);
				result.addAll(tmp);
			}
		}
		else
			result = this.owningModel.getPackage().getReferringGates(this);
	
		return result;
	}

	/**
	 * Returns null without a final branch and an empty list when the final branch is a basic
	 * event; otherwise it lists every gate in the final branch subtree, including its root.
	 */
	public final ArrayList getFinalTreeGates() {
		ArrayList finalTreeGates = null;
		
		if (this.finalBranch != null)
			if (this.finalBranch instanceof CTreeBasicEvent)
				finalTreeGates = new ArrayList();
			else {
				ArrayList<ITreeEvent> localTreeEvents = new ArrayList<>();
				((CGateEvent) this.finalBranch).getLocalTreeEvents(localTreeEvents);

				finalTreeGates = new ArrayList();
				
				for (ITreeEvent evt : localTreeEvents) {

					if (evt instanceof CGateEvent)
						finalTreeGates.add((CGateEvent) evt);
				}
			}

		return finalTreeGates;
	}
	
	/// Gets the names of generic basic events that need to be restored.
	public final TreeSet getRestorableGbeNames() {
		TreeSet rval;
		
		if (this.finalBranch == null)
			rval = null;
		else if (this.finalBranch instanceof CGateEvent == false)
			rval = null;
		else {
			CGateEvent dgate = (CGateEvent) this.finalBranch;
			ArrayList inputEvents = new ArrayList();
			
			// AND-like types take every basic event below the final branch, while the DIAGNOSIS
			// family looks only at its first input; any other type yields null.
			if (dgate.gateType == GateTypes.DIAGNOSIS_AND || dgate.gateType == GateTypes.VOTING_AND || dgate.gateType == GateTypes.PRIORITY_AND || dgate.gateType == GateTypes.RESTORATION_ON_SAFE_FAILURE)
				dgate.collectBasicEvents(inputEvents);
			else if (dgate.gateType == GateTypes.DIAGNOSIS || dgate.gateType == GateTypes.DIAGNOSIS_INHIBIT || dgate.gateType == GateTypes.DIAGNOSIS_AND_REPLACEMENT)
				if (((CGateEvent) this.finalBranch).inputs.get(0) instanceof CTreeBasicEvent) {
					inputEvents.add((CTreeBasicEvent) ((CGateEvent) this.finalBranch).inputs.get(0));
				}
				else if (((CGateEvent) this.finalBranch).inputs.get(0) instanceof CGateEvent)
					(((CGateEvent) ((CGateEvent) this.finalBranch).inputs.get(0))).collectBasicEvents(inputEvents);
				else
					return null;
			else
				return null;

			rval = new TreeSet();

			for (Object obj : inputEvents) {
				CBasicEvent tbe = (CBasicEvent) obj;
				// Only basic events whose generic event model is REPAIRABLE or NONREP count as
				// restorable.
				if (tbe.getGenericBasicEvent().getModel() == GBEmodels.REPAIRABLE || tbe.getGenericBasicEvent().getModel() == GBEmodels.NONREP)
					rval.add(tbe.getName());
			}
			
			// This getter also prunes keepNames in place, dropping every name that is no longer
			// restorable under the final branch.
			Iterator iter = this.keepNames.iterator();
			
			while (iter.hasNext())
				if (rval.contains(iter.next()) == false)
					iter.remove();
		}
		
		return rval;
	}
	
	/**
	 * Returns a copy, taken from original when one is set.
	 */
	public final HashSet getRestoreGbeNames() {

		if (this.original != null)
			return new HashSet(this.original.keepNames);
		else
			return new HashSet(this.keepNames);
	}
	
	/**
	 * Replaces the whole set; duplicate names collapse and order is sorted.
	 */
	public final EditReturn setRestoreGbeNames(String[] rgbes) {
		RestoreGbeNamesChangeUndo undo = new RestoreGbeNamesChangeUndo(this);

		this.keepNames = new TreeSet();

		this.keepNames.addAll(Arrays.asList(rgbes));

		this.setChanged();
		this.invalidate();

		return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
	}
	
	/// Adds all gates where the specified tbe is relevant to the specified list.
	final void addAffectedGates(CTreeBasicEvent tbe, ArrayList gates) {
	
		// Gates that refer to this one and the parent chain are walked before this gate is
		// checked, so upstream gates land in the list first.
		for (Object obj : this.getReferringGates())
			((CGateEvent) obj).addAffectedGates(tbe, gates);
		
		if (this.parentGate != null)
			this.parentGate.addAffectedGates(tbe, gates);
		
		// Only gates with a non-empty keepNames and one of these restoring types can be affected;
		// a gate is added at most once.
		if (this.keepNames.isEmpty() == false && 
				(	this.gateType == GateTypes.DIAGNOSIS || 
					this.gateType == GateTypes.DIAGNOSIS_INHIBIT || 
					this.gateType == GateTypes.DIAGNOSIS_AND ||
					this.gateType == GateTypes.VOTING_AND ||
					this.gateType == GateTypes.PRIORITY_AND ||
					this.gateType == GateTypes.DIAGNOSIS_AND_REPLACEMENT ||
					this.gateType == GateTypes.RESTORATION_ON_SAFE_FAILURE)) {

			if (this.keepNames.contains(tbe.getName()) && gates.contains(this) == false)
				gates.add(this);
		}
	}

	/// Collects all TBEs with the specifed model recursively.
	public final ArrayList getTBEs(GBEmodels model) {
		ArrayList result = new ArrayList();

		for (int i = 0; i < this.getNInputs(); ++i)

			if (this.getInput(i) instanceof CGateEvent) {
				// Basic events below this input that use the specified model
				ArrayList basicEvents = new ArrayList();

				((CGateEvent) this.getInput(i)).collectBasicEvents(basicEvents);

				ArrayList inputResult = new ArrayList();

				for (Object obj : basicEvents) {
					CBasicEvent be = (CBasicEvent) obj;
					if (be.getGenericBasicEvent().getModel() == model)
						inputResult.add((CTreeBasicEvent) be);
				}

				result.addAll(inputResult);
			}
			else if (this.getInput(i) instanceof CTreeBasicEvent) {
				GBEmodels inputModel= ((CTreeBasicEvent)this.getInput(i)).getGenericBasicEvent().getModel();

				if(inputModel == model)

					result.add((CTreeBasicEvent)this.getInput(i));
			}
			else
				return null;

		return result;
	}

	/**
	 * Depth-first search that checks this gate before its inputs and returns the first match, or
	 * null.
	 */
	private CGateEvent findGate(String gateName) {
		CGateEvent rval;
		
		if (this.gateName.equals(gateName))
			rval = this;
		else {
			for (ITreeEvent event : this.inputs)
				if (event instanceof CGateEvent)
					if ((rval = ((CGateEvent) event).findGate(gateName)) != null)
						return rval;
		
			rval = null;
		}
		
		return rval;
	}
	
	@Override
	public final boolean isGBEused(CGenericBasicEvent gbe) {
		boolean result = false;
		for (ITreeEvent event : this.inputs) {
			if (event.isGBEused(gbe)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Follows transfer-ins to their targets; an unresolved target ends the search with false.
	 */
	final boolean hasPriorityAnd() {
		boolean result = false;

		CGateEvent gate = this;

		while (true) {
			if (gate.gateType == GateTypes.PRIORITY_AND) {
				result = true;
				break; 
			}

			if (gate.gateType == GateTypes.TRANSFER_IN) {
				gate = gate.findTransferTarget();
				if (gate == null) {
					result = false;
					break;
				}
			}
			else {
				for (ITreeEvent event : gate.inputs)
					if (event instanceof CGateEvent && ((CGateEvent) event).hasPriorityAnd()) {
						result = true;
						break; 
					}
				break;
			}
		}

		return result;
	}
	
	/// Sets the description of this gate for the given culture.
	public final boolean setDescription(String culture, String description) {

		// A transfer-in with a resolvable target keeps no description of its own: it is cleared
		// and false is returned.
		if (this.gateType == GateTypes.TRANSFER_IN && this.findTransferTarget() != null) {		// Transfer-in with connected target
			this.descriptions.setDescription(culture, "");
			return false;
		}
		else if (this.descriptions.setDescription(culture, description)) {
			this.setChanged();
			return true;
		}
		else
			return false;
	}

	public final EditReturn setName(String newName) {

		if (newName.equals(this.gateName))
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
		else {
			NameChangeUndo undo = new NameChangeUndo(this);

			// When the transfer extension ends with the old gate name, it is replaced entirely by
			// the new name, not just its suffix.
			if (this.transferExtension.endsWith(this.gateName))
				this.transferExtension = newName;

			this.gateName = newName;

			this.setChanged();
			this.invalidate();

			return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
		}
	}

	public final EditReturn setType(GateTypes newType) {

		String warnings = "";

		if (newType == this.gateType)
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
		else {

			switch (newType) {
			case OR:
					break;
			case AND:
					break;
			case DIAGNOSIS_AND:
					break;
			case VOTING_AND:
					break;
			case PRIORITY_AND:
					break;
			case COMBINATION: {
					// Too many combinations only produce a warning; the type change still goes
					// through.
					int c = this.binomialCoefficient(combinationSize, this.combinationCount);
					if (c > 10000)
						warnings += "Warning: Gate results in " + c + " combinations. Maximum is 10000. Gate cannot be calculated.";
				}
					break;
			case SEQUENTIAL:
					break;
			case NOT:
					// Each type with an input limit rejects the change when the gate already has
					// more inputs, leaving the type unchanged.
					if (this.inputs.size() > 1) {
						warnings += "Error: Could not convert to NOT gate because gate has more than 1 input.";
						return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
					}
					break;
			case INHIBIT:
					if (this.inputs.size() > 2) {
						warnings += "Error: Could not convert to INHIBIT gate because gate has more than 2 inputs.";
						return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
					}
					break;
			case ITE:
					if (this.inputs.size() > 3) {
						warnings += "Error: Could not convert to ITE gate because gate has more than 3 inputs.";
						return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
					}
					break;
			case DIAGNOSIS:
					if (this.inputs.size() > 2) {
						warnings += "Error: Could not convert to DIAGNOSIS gate because gate has more than 2 inputs.";
						return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
					}
					break;
			case DIAGNOSIS_INHIBIT:
					if (this.inputs.size() > 2) {
						warnings += "Error: Could not convert to DIAGNOSIS_INHIBIT gate because gate has more than 2 inputs.";
						return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
					}
					break;
			case REPLACEMENT:
					if (this.inputs.size() > 2) {
						warnings += "Error: Could not convert to REPLACEMENT gate because gate has more than 2 inputs.";
						return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
					}
					break;
			case DIAGNOSIS_AND_REPLACEMENT:
					if (this.inputs.size() > 3) {
						warnings += "Error: Could not convert to DIAGNOSIS_AND_REPLACEMENT gate because gate has more than 3 inputs.";
						return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
					}
					break;
			case SPARE:
					if (this.inputs.size() > 1) {
						warnings += "Error: Could not convert to SPARE gate because gate has more than 1 input.";
						return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
					}
					break;
			case RESTORATION_ON_SAFE_FAILURE:
					if (this.inputs.size() > 2) {
						warnings += "Error: Could not convert to RESTORATION_ON_SAFE_FAILURE gate because gate has more than 2 inputs.";
						return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
					}
					break;
			case RED_COMBINATION:
					if (this.inputs.size() > 1) {
						warnings += "Error: Could not convert to REDUCED COMBINATION gate because gate has more than 1 input.";
						return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
					}
					break;
			case TRANSFER_IN:
					if (this.inputs.isEmpty() == false) {
						warnings += "Error: Could not convert to TRANSFER-IN gate because gate has input(s).";
						return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
					}
					break;
			default :
					throw new java.lang.AssertionError(newType.name());
			}

			// The undo object is built before the assignment so it captures the old type.
			TypeChangeUndo undo = new TypeChangeUndo(this);

			this.gateType = newType;

			this.setChanged();
			this.invalidate();

			return new EditReturn(EditReturn.Editcodes.CHANGED, warnings, undo);
		}
	}

	public final GateTypes getType() {

		return this.gateType;
	}

	public final EditReturn setM(int newValue) {

		String warnings = "";

		if (this.combinationCount == newValue)
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
		else
			if (newValue <= 0) {
				warnings += "Error: m must be >= 1.";
				return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
			}
			else
				if (this.inputs.size() != 1 && newValue > this.inputs.size()) {
					warnings += "Error: m must be <= number of inputs.";
					return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
				}
				else
					if (this. inputs.size() == 1 && newValue > this.combinationSize) {
						warnings += "Error: m must be <= n.";
						return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
					}
					else {

						MChangeUndo undo = new MChangeUndo(this);

						this.combinationCount = newValue;

						this.setChanged();
						this.invalidate();

						return new EditReturn(EditReturn.Editcodes.CHANGED, warnings, undo);
					}
	}

	public final int getM() {

		return this.combinationCount;
	}

	public final EditReturn setN(int newValue) {

		String warnings = "";

		if (this.combinationSize == newValue)
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
		else
			if (newValue <= 0) {
				warnings += "Error: n must be >=1.";
				return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
			}
			else
				if (this.inputs.size() != 1) {
					warnings += "Error: n can only be set if gate has only one input.";
					return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, warnings, null);
				}
				else {
					NChangeUndo undo = new NChangeUndo(this);

					this.combinationSize = newValue;

					this.setChanged();
					this.invalidate();

					return new EditReturn(EditReturn.Editcodes.CHANGED, warnings, undo);
				}
	}

	public final int getN() {

		return this.combinationSize;
	}

	public final EditReturn setReferredGateName(String referredGateName) {

		if (this.refGateName.equals(referredGateName))
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
		else {
			ReferredEventNameChangeUndo undo = new ReferredEventNameChangeUndo(this);

			this.refGateName = referredGateName;

			this.setChanged();
			this.invalidate();

			return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
		}
	}

	public final String getReferredGateName() {

		return this.refGateName;
	}

	public final EditReturn setReferredTreeName(String referredTreeName) {

		if (this.refTreeName.equals(referredTreeName))
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
		else {
			ReferredTreeNameChangeUndo undo = new ReferredTreeNameChangeUndo(this);

			this.refTreeName = referredTreeName;

			this.setChanged();
			this.invalidate();

			return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
		}
	}

	public final String getReferredTreeName() {

		return this.refTreeName;
	}

	public final String getTransferExtension() {
		return this.transferExtension;
	}

	public final EditReturn setTransferExtension(String extension) {

		if (extension.equals(this.transferExtension))
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
		else if (this.owningModel == null)
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Gate doesn't belong to any fault tree.", null);
		else {	

			TransferExtensionChangeUndo undo = new TransferExtensionChangeUndo(this);

			this.transferExtension = extension;

			this.setChanged();

			owningModel.resetP();

			return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
		}
	}

	/**
	 * An index at or beyond the input count returns null.
	 */
	public final ITreeEvent getInput(int inputNo) {

		if (this.inputs.size() > inputNo)
			return (ITreeEvent) this.inputs.get(inputNo);
		else
			return null;
	}

	public final int getNInputs() {

		return this.inputs.size();
	}
}
