package model.markov;

import java.util.List;

import model.CBasicEvent;
import model.CEvent;
import model.CEvent.ConstructionStates;
import model.CGenericBasicEvent;
import model.CGenericBasicEvent.BackwardTypes;
import model.CGenericBasicEvent.ForwardTypes;
import model.CLiteral;
import model.Conversions;
import model.EditReturn;
import model.EditReturn.Editcodes;
import model.IUndo;

import org.jdom2.Element;
import org.jdom2.Namespace;

import view.TextOutput;
import view.TextOutput.TextCategories;

/**
 * Objects of this class represent the time dependent behaviour of a
 * {@link model.CGenericBasicEvent} for a fixed source and target for the
 * {@link CState}s of a {@link CMarkovModel}.
 */
public final class CEdge extends CBasicEvent {

	/**
	 * Both stay null when the super constructor fails, and the first two constructors accept null
	 * states. setSource, setTarget and toElement dereference them without a check.
	 */
	CState source;
	CState target;
	boolean noReturn = false;
	boolean noForward = false;
	boolean contReturn = false;
	boolean contForward = false;

	double lambdaBase;
	double meanPart;

	/**
	 * Set only by computeContinuous. While true, computeBackwardType reports continuous unless
	 * noReturn is set.
	 */
	private boolean contBackwardActive = false;

	CLiteral literal;

	// Variables for the representation in the display
	private CGenericBasicEvent.BackwardTypes dispBackwardType = CGenericBasicEvent.BackwardTypes.none;
	private CGenericBasicEvent.ForwardTypes dispForwardType = CGenericBasicEvent.ForwardTypes.none;
	/**
	 * Stays -1 until computeBackwardType reaches its last branch. The other branches leave the
	 * previous value in place.
	 */
	private double dispRestorationPeriod = -1;
	private double dispUnusedPeriod = -1;
	/**
	 * Like dispRestorationPeriod, this is updated only in the last branch of computeForwardType.
	 */
	private double dispForwardPeriod = -1;
	private double dispAltPeriod = -1;

	/**
	 * The copy constructor. Do not copy all variables!
	 * 
	 * @param old
	 *            the object to copy
	 */
	private CEdge(CEdge old) {
		// The copy is never added to the source or target edge lists. Only the four flags are
		// copied; rates, literal and display fields keep their defaults.
		super(old);
		if (status != CEvent.ConstructionStates.OK) {
			return;
		}

		source = old.source;
		target = old.target;
		noReturn = old.noReturn;
		noForward = old.noForward;
		contReturn = old.contReturn;
		contForward = old.contForward;
	}

	/**
	 * The constructor from a {@link CState} {@link CGenericBasicEvent} pair.
	 * 
	 * @param model
	 *            the owning CMarkovModel
	 * @param gbe
	 *            the generic basic event
	 * @param source
	 *            the source State of this Edge
	 * @param target
	 *            the target State of this Edge
	 */
	public CEdge(CMarkovModel model, CGenericBasicEvent gbe, CState source, CState target) {
		super(model, gbe);
		if (status != CEvent.ConstructionStates.OK) {
			return;
		}

		this.source = source;
		this.target = target;

		// A null state is allowed here. The edge is then simply not registered on that side.
		if (this.source != null) {
			this.source.addOutEdge(this);
		}
		if (this.target != null) {
			this.target.addInEdge(this);
		}

	}
	
	/**
	 * The constructor from a {@link CState} {@link CBasicEvent} pair.
	 * 
	 * @param model
	 *            the owning CMarkovModel
	 * @param gbe
	 *            the basic event
	 * @param source
	 *            the source State of this Edge
	 * @param target
	 *            the target State of this Edge
	 */
	public CEdge(CMarkovModel model, CBasicEvent gbe, CState source, CState target) {
		super(model, gbe);
		if (status != CEvent.ConstructionStates.OK) {
			return;
		}

		this.source = source;
		this.target = target;

		if (this.source != null) {
			this.source.addOutEdge(this);
		}
		if (this.target != null) {
			this.target.addInEdge(this);
		}

	}

	/**
	 * The constructor from a CBasicEvent {@link Element}. The CMarkovModel needs to be existing.
	 * 
	 * @param model
	 *            the owning CMarkovModel
	 * @param element
	 *            the <code>&lt;edge></code> Element
	 */
	public CEdge(CMarkovModel model, Element element) {
		super(model, element);
		if (status != CEvent.ConstructionStates.OK) {
			return; // forget the rest
		}

		// Both lookups are checked even if the first fails, so each missing state gets its own
		// error. With one state found, the edge is still registered there although status becomes
		// NOK.
		source = model.getState(element.getAttributeValue("source"));
		target = model.getState(element.getAttributeValue("target"));

		if (source == null) {
			status = CEvent.ConstructionStates.NOK;
			TextOutput.addText(
					"Error: In edge " + getName() + ": Source state " + element.getAttributeValue("source") + " not found. Did not create edge.",
					TextOutput.TextCategories.Error);
		} else {
			source.addOutEdge(this);
		}

		if (target == null) {
			status = CEvent.ConstructionStates.NOK;
			TextOutput.addText(
					"Error: In edge " + getName() + ": Target state " + element.getAttributeValue("target") + " not found. Did not create edge.",
					TextOutput.TextCategories.Error);
		} else {
			target.addInEdge(this);
		}

		Namespace importedNamespace = element.getNamespace();

		// The v7 format stores the flags as attributes, and a missing attribute reads as false.
		// Older formats use data children instead.
		if (importedNamespace.equals(CMarkovModel.MMNS_V7)) { // current v7 namespace
			noReturn = Conversions.s2b(element.getAttributeValue("noReturn"), false);
			noForward = Conversions.s2b(element.getAttributeValue("noForward"), false);
			contReturn = Conversions.s2b(element.getAttributeValue("continuousReturn"), false);
			contForward = Conversions.s2b(element.getAttributeValue("continuousForward"), false);

		} else { // old namespaces
			List<Element> children = element.getChildren("data", importedNamespace);
			if (!children.isEmpty()) {
				// go through all data blocks
				for (Element data : children) {

					String key = data.getAttributeValue("key");
					if (key == null) {
						continue;
					}

					// Keys match case-insensitively, and unknown keys are ignored. For a repeated
					// key the last block wins. Boolean.valueOf gives true only for "true" in any
					// case.
					switch (key.toUpperCase()) {

					case "NO_RETURN_RATE":
						noReturn = Boolean.valueOf(data.getText());
						break;

					case "NO_FORWARD":
						noForward = Boolean.valueOf(data.getText());
						break;

					case "CONT_FORWARD":
						contForward = Boolean.valueOf(data.getText());
						break;

					case "CONT_RETURN":
						contReturn = Boolean.valueOf(data.getText());
						break;
					}

				} // for all data block
			} // If data available
		} // if old ns

	}

	/**
	 * Translates this object into a {@link Element} to store in a {@link Document}.
	 * 
	 * @return Element containing the data of this node
	 */
	final Element toElement() {
		// Always written in the v7 namespace, so a file read in an old format is saved as v7.
		// Source and target must be non-null here.
		Element outputElement = new Element("edge", CMarkovModel.MMNS_V7);
		super.addToElement(outputElement);

		outputElement.setAttribute("source", source.getName());
		outputElement.setAttribute("target", target.getName());

		outputElement.setAttribute("noReturn", Boolean.toString(noReturn));
		outputElement.setAttribute("noForward", Boolean.toString(noForward));
		outputElement.setAttribute("continuousReturn", Boolean.toString(contReturn));
		outputElement.setAttribute("continuousForward", Boolean.toString(contForward));

		// Serialising counts as saving, so the changed flag is cleared.
		resetChanged();
		return outputElement;
	}

	/*
	 * Public Section
	 */
	/**
	 * This method creates a copy of this edge. The copy references the same source and target
	 * states as the original.
	 * 
	 * @return a copy of this edge
	 */
	public final CEdge duplicate() {
		return new CEdge(this);
	}

	/**
	 * Sets a new source state.
	 * 
	 * @param newSource
	 *            the new source state
	 * @return <code>false</code> if the new state was null or the same as the old and nothing was
	 *         changed
	 */
	public final boolean setSource(CState newSource) {
		if (newSource == null) {
			return false;
		}
		if (source == newSource) {
			return false;
		}
		// The edge leaves the old state's out list, if any, before the field is reassigned.
		if (source != null) {
			source.removeOutEdge(this);
		}
		source = newSource;
		source.addOutEdge(this);
		setChanged();
		// Every edit that alters the chain calls resetP on the owning model.
		owningModel.resetP();
		return true;
	}

	/**
	 * Gets the source state
	 * 
	 * @return the source state
	 */
	public final CState getSource() {
		return source;
	}

	/**
	 * Sets a new target state
	 * 
	 * @param newTarget
	 *            the new target state
	 * @return <code>false</code> if the new target was null or the same as the old and nothing
	 *         was changed.
	 */
	public final boolean setTarget(CState newTarget) {
		if (newTarget == null) {
			return false;
		}
		if (target == newTarget) {
			return false;
		}
		// Same order as setSource: the edge is unlinked from the old target, if any, first.
		if (target != null) {
			target.removeInEdge(this);
		}
		target = newTarget;
		target.addInEdge(this);
		setChanged();
		owningModel.resetP();
		return true;
	}

	/**
	 * Gets the target state.
	 * 
	 * @return the target state
	 */
	public final CState getTarget() {
		return target;
	}

	/**
	 * Marks the event as NOT(contained object )
	 */
	final void markNegated() {
		negated = true;
	}

	/**
	 * Whether the probability of restoration without external repair is neglegible for this edge.
	 * In that case it is assumed to be 0 and the edge does not create a cycle in the markov
	 * model.
	 * 
	 * @param newB
	 *            the new value
	 * @return a {@link EditReturn} with
	 *         <ul>
	 *         <li>the same value as before. Then a {@link EditReturn.Editcodes#NOT_CHANGED} code is set.</li>
	 *         <li>another value as before. Then a {@link EditReturn.Editcodes#CHANGED} code is set and the
	 *         object set up for an undo.</li>
	 */
	public final EditReturn setNoReturn(boolean newB) {
		if (noReturn == newB) {
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
		}
		// The undo object is built before the assignment, so it can capture the previous value.
		CEdge.NoReturnChangeUndo undoElement = new CEdge.NoReturnChangeUndo(this);
		noReturn = newB;

		setChanged();
		owningModel.resetP();

		return new EditReturn(EditReturn.Editcodes.CHANGED, "", undoElement);
	}

	/**
	 * Whether the probability of restoration without external repair is neglegible for this edge.
	 * In that case it is assumed to be 0 and the edge does not create a cycle in the markov
	 * model.
	 * 
	 * @return whether the return of this edge is neglected
	 */
	public final boolean isNoReturn() {
		return noReturn;
	}

	/**
	 * Sets whether a cyclic restoration of this edge is treated as continuous.
	 * 
	 * @param newB
	 *            the new value
	 * @return a {@link EditReturn} with
	 *         <ul>
	 *         <li>the same value as before. Then a {@link EditReturn.Editcodes#NOT_CHANGED} code is set.</li>
	 *         <li>another value as before. Then a {@link EditReturn.Editcodes#CHANGED} code is set and the
	 *         object set up for an undo.</li>
	 */
	public final EditReturn setContReturn(boolean newB) {
		if (contReturn == newB) {
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
		}
		CEdge.ContReturnChangeUndo undoElement = new CEdge.ContReturnChangeUndo(this);
		contReturn = newB;

		setChanged();
		owningModel.resetP();

		return new EditReturn(EditReturn.Editcodes.CHANGED, "", undoElement);

	}

	public final boolean isContRestoration() {
		return contReturn;
	}

	/**
	 * Computes the {@link CGenericBasicEvent.BackwardTypes} based on the
	 * {@link CGenericBasicEvent#getBackwardType()}, {@link #noReturn}, {@link #contReturn} and
	 * {@link #contBackwardActive}. Also {@link #dispRestorationPeriod} is prepared for display.
	 * 
	 * @return the resulting type.
	 */
	final CGenericBasicEvent.BackwardTypes computeBackwardType() {

		// Precedence is noReturn, then the global continuous switch, then the per-edge flag.
		// contReturn only has an effect when the generic type is cyclic.
		if (noReturn) {
			dispBackwardType = CGenericBasicEvent.BackwardTypes.none;
		} else if (contBackwardActive) {
			dispBackwardType = CGenericBasicEvent.BackwardTypes.continuous;
		} else if (contReturn && gbe.getBackwardType() == CGenericBasicEvent.BackwardTypes.cyclic) {
			dispBackwardType = CGenericBasicEvent.BackwardTypes.continuous;
		} else {
			dispBackwardType = gbe.getBackwardType();
			dispRestorationPeriod = gbe.getRestorationPeriod();
		}
		return dispBackwardType;
	}

	/**
	 * Whether the probability of occurrence is neglegible for this edge. In that case it is assumed
	 * to be 0 and the edge does not create a cycle in the markov model.
	 * 
	 * @param newB
	 *            the new value
	 * @return a {@link EditReturn} with
	 *         <ul>
	 *         <li>the same value as before. Then a {@link EditReturn.Editcodes#NOT_CHANGED} code is set.</li>
	 *         <li>another value as before. Then a {@link EditReturn.Editcodes#CHANGED} code is set and the
	 *         object set up for an undo.</li>
	 */
	public final EditReturn setNoForward(boolean newB) {
		if (noForward == newB) {
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
		}
		CEdge.NoForwardChangeUndo undoElement = new CEdge.NoForwardChangeUndo(this);
		noForward = newB;

		setChanged();
		owningModel.resetP();

		return new EditReturn(EditReturn.Editcodes.CHANGED, "", undoElement);
	}

	/**
	 * Whether the probability of occurrence is neglegible for this edge. In that case it is assumed
	 * to be 0 and the edge does not create a cycle in the markov model.
	 * 
	 * @return whether the occurrence of this edge is neglected
	 */
	public final boolean isNoForward() {
		return noForward;
	}

	/**
	 * Sets whether a cyclic occurrence of this edge is treated as continuous.
	 * 
	 * @param newB
	 *            the new value
	 * @return a {@link EditReturn} with
	 *         <ul>
	 *         <li>the same value as before. Then a {@link EditReturn.Editcodes#NOT_CHANGED} code is set.</li>
	 *         <li>another value as before. Then a {@link EditReturn.Editcodes#CHANGED} code is set and the
	 *         object set up for an undo.</li>
	 */
	public final EditReturn setContForward(boolean newB) {
		if (contForward == newB) {
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
		}
		CEdge.ContForwardChangeUndo undoElement = new CEdge.ContForwardChangeUndo(this);
		contForward = newB;

		setChanged();
		owningModel.resetP();

		return new EditReturn(EditReturn.Editcodes.CHANGED, "", undoElement);
	}

	public final boolean isContForward() {
		return contForward;
	}

	/**
	 * Computes the forward type based on the {@link CGenericBasicEvent#getForwardType()},
	 * {@link #noForward} and {@link #contForward}. Sets {@link #dispForwardType} and
	 * {@link #dispForwardPeriod}
	 * 
	 * @return the resulting type
	 */
	final CGenericBasicEvent.ForwardTypes computeForwardType() {

		if (noForward) {
			dispForwardType = CGenericBasicEvent.ForwardTypes.none;
		} else if (contForward && gbe.getForwardType() == CGenericBasicEvent.ForwardTypes.cyclic) {
			dispForwardType = CGenericBasicEvent.ForwardTypes.continuous;
		} else {
			dispForwardType = gbe.getForwardType();
			dispForwardPeriod = gbe.getOccurrencePeriod();
		}

		return dispForwardType;
	}

	/**
	 * Evaluates whether the backward variant of this edge is computed continuously.
	 * 
	 * @param allGBE
	 *            true when ALL cyclic generic basic events are continuously computed
	 * @return the resulting state
	 */
	final boolean computeContinuous(boolean allGBE) {
		// The flag is cleared first so that computeBackwardType skips its continuous branch. The
		// type seen below then comes only from noReturn, contReturn and the generic event.
		contBackwardActive = false;

		if (allGBE) {
			// A cyclic result means neither noReturn nor contReturn applied. dispBackwardType
			// still reads cyclic until computeBackwardType is called again.
			if (computeBackwardType() == CGenericBasicEvent.BackwardTypes.cyclic && getMu() >= 0) {
				contBackwardActive = true;
			}
		}
		return contBackwardActive;
	}

	public final CGenericBasicEvent.BackwardTypes getDispBackwardType() {
		return dispBackwardType;
	}

	public final double getDispRestorationPeriod() {
		return dispRestorationPeriod;
	}

	public final double gett0_bwd() {
		return gbe.gett0_bwd();
	}

	public final CGenericBasicEvent.ForwardTypes getDispForwardType() {
		return dispForwardType;
	}

	public final double getDispForwardPeriod() {
		return dispForwardPeriod;
	}

	public final double gett0_fwd() {
		return gbe.gett0_fwd();
	}

	/**
	 * Saves the noReturn flag.
	 */
	static class NoReturnChangeUndo implements IUndo {
		private boolean savedValue;
		private CEdge edge;

		NoReturnChangeUndo(CEdge edge) {
			this.edge = edge;
			savedValue = edge.noReturn;
		}

		@Override
		public void undo() {
			edge.noReturn = savedValue;
			edge.setChanged();
			edge.owningModel.resetP();
		}
	}

	/**
	 * Saves the contReturn flag.
	 */
	static class ContReturnChangeUndo implements IUndo {
		private boolean savedValue;
		private CEdge edge;

		ContReturnChangeUndo(CEdge edge) {
			this.edge = edge;
			savedValue = edge.contReturn;
		}

		@Override
		public void undo() {
			edge.contReturn = savedValue;
			edge.setChanged();
			edge.owningModel.resetP();
		}
	}

	/**
	 * Saves the noForward flag.
	 */
	static class NoForwardChangeUndo implements IUndo {
		private boolean savedValue;
		private CEdge edge;

		NoForwardChangeUndo(CEdge edge) {
			this.edge = edge;
			savedValue = edge.noForward;
		}

		@Override
		public void undo() {
			edge.noForward = savedValue;
			edge.setChanged();
			edge.owningModel.resetP();
		}
	}

	/**
	 * Saves the contForward flag.
	 */
	static class ContForwardChangeUndo implements IUndo {
		private boolean savedValue;
		private CEdge edge;

		ContForwardChangeUndo(CEdge edge) {
			this.edge = edge;
			savedValue = edge.contForward;
		}

		@Override
		public void undo() {
			edge.contForward = savedValue;
			edge.setChanged();
			edge.owningModel.resetP();
		}
	}

	/*
	 ***********************************************************************
	 * From CBasicEvent
	 ***********************************************************************
	 */
	@Override
	public final double getLambdaPart() {
		// With noForward set, the edge contributes no occurrence rate at any time.
		if (noForward) {
			return 0;
		}
		return geth_mean_part();
	}

	@Override
	public final double getLambdaPart_t(int t) {
		if (noForward) {
			return 0;
		}
		return gethpart_t(t);
	}

	@Override
	public final double getMu() {
		// With noReturn set, the repair rate is 0 regardless of the generic event.
		if (noReturn) {
			return 0;
		}
		return gbe.getMu();
	}

	@Override
	public final boolean isInstantaneous() {
		// noForward suppresses the event completely, including an instantaneous one.
		if (noForward) { // covers failure and instantaneous
			return false;
		}
		return gbe.isInstantaneous();
	}

	@Override
	public final boolean hasRestoration() {
		// Consistent with getMu: a neglected return means no restoration.
		if (noReturn) {
			return false;
		}
		return gbe.hasMarkovRestoration();
	}

} // class
