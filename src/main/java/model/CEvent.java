package model;

/**
 * Ancestor class of the events. Contains some common methods.
 * 
 */
public abstract class CEvent {

	/**
	 * Construction status of an event
	 */
	public static enum ConstructionStates {
		/** constructed successfully */
		OK,
		/** construction failed */
		NOK,
		/** not yet constructed */
		UNDEF
	}
	
	/**
	 * Constructor for internal use only
	 */
	CEvent() {
		this.status = ConstructionStates.OK;		
	}

	/**
	 * copy constructor
	 * @param event the event to be copied
	 */
	public CEvent(CEvent event) {
		// only these attributes are needed:
		this.owningModel = event.owningModel;
		// A source without an owning model yields a copy with null visParams and status UNDEF from
		// the field initializer, not the source's status.
		if (this.owningModel == null) return;
		if (event.visParams != null) this.visParams = event.visParams.duplicate();
		this.status = event.status;
		
		return;
		
	}

	/**
	 * Constructor
	 * @param owningModel the model in which this event is used
	 */
	public CEvent(CModel owningModel) {
		this.owningModel = owningModel;
		// With a null model the status stays UNDEF; only a non-null model makes the event OK.
		if (this.owningModel == null) return;
		this.status = ConstructionStates.OK;
		return;
	}

	/**
	 * Set the owning model of this event.
	 * @param owningModel the new owning model
	 * @return true if the setting was successful, i.e. if owningModel was set to a new value.
	 */
	public boolean setOwningModel(CModel owningModel) {
		// Passing the current model, including null when none is set, changes nothing and returns
		// false.
		if (owningModel == this.owningModel) return false;
		this.owningModel = owningModel; 
		return true;
	}

	/** The model in which this event is used.
	 */
	public CModel owningModel = null;

	/** The status of this event.
	 */
	public ConstructionStates status = ConstructionStates.UNDEF;

	/**
	 * The visualization parameters of this event.
	 */
	public IVisParams visParams = null;

	
	public final IVisParams getVisParams() {
		return this.visParams;
	}
	
	public final void setVisParams(IVisParams visParams) {
		this.visParams = visParams;
	}
	
	/**
	 * Set the change flag of this event if it was unset before.
	 * Set also the change flag of the owning model.
	 * @return true if the change was set to true from false.
	 */
	public final boolean setChanged() {
		// Only the first call after resetChanged reaches the owning model; later calls return at
		// once.
		if (changed) return false;
		changed = true;
		if (owningModel != null) owningModel.setChanged();
		return true;
	}

	/**
	 * Unset the change flag of this event.
	 */
	protected final void resetChanged() {
		changed = false;
	}
	
	/**
	 * Get the owning model of this event
	 * @return the owning model
	 */
	public final CModel getOwningModel() {
		return owningModel;
	}

	/**
	 * Get the construction status of this event
	 * @return the construction status
	 */
	public final ConstructionStates getStatus() {
		return status;
	};
	
	private boolean changed = false;

}
