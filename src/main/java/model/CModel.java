package model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.jdom2.Element;

import presenter.ProgressMonitor;

/**
 * Ancestor class of all models of a package (system models and event trees).
 * Holds the validity of the calculated values and informs the listeners, e.g. generic basic events
 * linked to this model, when the values become invalid.
 */
public abstract class CModel extends CPackageMember implements IProbabilityChangeListener {

	/** true while the calculated values of the model are valid */
	protected boolean evaluated = false;

	/** true for temporary models, which are not part of the package */
	private final boolean temporary;

	/** Listeners that are informed once when the values become invalid */
	private final ArrayList pChangeListeners = new ArrayList();

	/**
	 * Creates a new, empty model
	 * @param aPackage the package of the model
	 * @param aName the name of the model
	 * @param temporary true for a temporary model
	 */
	public CModel(CPackage aPackage, String aName, boolean temporary) {
		super(aPackage, aName);
		this.temporary = temporary;
	}

	/**
	 * Loads a model from XML
	 * @param aPackage the package of the model
	 * @param element the XML element of the model
	 * @param aName the name of the model
	 */
	public CModel(CPackage aPackage, Element element, String aName) {
		super(aPackage, element, aName);
		this.temporary = false;
	}

	/**
	 * @return true for a temporary model
	 */
	public final boolean isTemporary() {
		return temporary;
	}

	/**
	 * @return true if the calculated values are valid
	 */
	public final boolean isValuesValid() {
		return evaluated;
	}

	/**
	 * Marks the calculated values as valid
	 */
	public final void setValuesValid() {
		evaluated = true;
	}

	/**
	 * Invalidates the calculated values and informs the listeners.
	 * Subclasses clear their results when this returns true.
	 * @return true if the values were valid before
	 */
	public boolean resetP() {
		if (evaluated) {
			evaluated = false;
			informPChangeListeners();
			return true;
		}
		return false;
	}

	/**
	 * A generic basic event used by this model has changed, so the values are invalid.
	 * @param source the changed object
	 */
	@Override
	public final void pChanged(Object source) {
		resetP();
	}

	/**
	 * Add a listener that is informed once when the values of this model change.
	 * @param aListener the listener
	 */
	public final void addPChangeListener(IProbabilityChangeListener aListener) {
		// A listener is registered at most once until it has been notified.
		if (pChangeListeners.contains(aListener))
			return;
		pChangeListeners.add(aListener);
	}

	/**
	 * Inform all listeners that the values of this model have changed and clear the listener list.
	 */
	public final void informPChangeListeners() {
		for (int i = pChangeListeners.size() - 1; i >= 0; i--) {
			((IProbabilityChangeListener) pChangeListeners.get(i)).pChanged(this);
			pChangeListeners.remove(i);
		}
	}

	/**
	 * Evaluate the given generic basic events. This model is registered as their listener, so
	 * that a change of an event invalidates the values of this model.
	 * @param gbes the generic basic events
	 * @param monitor the progress monitor
	 * @param mode steady state or transient evaluation
	 * @param dt the interval for transient evaluation in h
	 * @param missionTime the mission time in h
	 * @return false on error or when cancelled
	 */
	public final boolean evaluateGBEs(HashSet gbes, ProgressMonitor monitor, CSystemModel.EvaluationModes mode,
			double dt, double missionTime) {
		int n = gbes.size();
		int i = 0;
		for (Iterator it = gbes.iterator(); it.hasNext(); i++) {
			CGenericBasicEvent gbe = (CGenericBasicEvent) it.next();
			if (monitor != null) {
				if (monitor.isCancelled())
					return false;
				monitor.setTaskProgress((double) i / (double) n);
			}
			gbe.addPChangeListener(this);
			if (!gbe.evaluate(mode, dt, missionTime, monitor))
				return false;
		}
		return true;
	}

	/**
	 * @param model a model
	 * @return true if this model uses events linked to the given model
	 */
	public abstract boolean hasLinkTo(CModel model);

	/**
	 * @param gbe a generic basic event
	 * @return true if this model uses the given generic basic event
	 */
	public abstract boolean hasReferenceTo(CGenericBasicEvent gbe);

	/**
	 * @return the generic basic events used in this model
	 */
	public abstract HashSet getLocallyUsedGBEs();

	/**
	 * @param library a library
	 * @return the generic basic events of the given library used in this model
	 */
	public abstract HashSet getLocallyUsedGBEs(CLibrary library);

	/**
	 * Updates the names of the generic basic events stored in the basic events.
	 */
	public abstract void updateBEsNameReminders();

	/**
	 * Looks up the generic basic events of the basic events again by their names.
	 * @return a message about the update
	 */
	public abstract String updateGBEreferences();
}
