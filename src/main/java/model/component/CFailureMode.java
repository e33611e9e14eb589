package model.component;

import java.util.List;

import model.CEvent;
import model.CEvent.ConstructionStates;
import model.CIntlDescriptions;
import model.CProject;
import model.CSystemModel;
import model.Conversions;
import model.EditReturn;
import model.EditReturn.Editcodes;
import model.IUndo;
import model.LoaderInfoString;

import org.jdom2.Element;
import org.jdom2.Namespace;

/** Failure mode class abstract super class.
 * A failure mode defines the time prior to failure 
 *  generally T.
 * It is specified probabilistically in terms of R(t), h(t) and 
 *  the integral of h(t).
 * A failure mode may be either a hidden failure (not safe) or a safe side failure. 
 */
public abstract class CFailureMode extends CEvent {	
	/** Create a base failure mode.
	 * 
	 * @param o the owning model
	 */
	public CFailureMode(CSystemModel o) {
		super(o);
	}
	
	/** Construction from prototype.
	 * 
	 * @param prototype
	 */
	CFailureMode(CWeibullFailureMode prototype) {
		// Only Weibull modes serve as prototypes here. The cast is needed because the private
		// descriptions field cannot be reached through a subclass reference. The copy gets its own
		// CIntlDescriptions.
		super(prototype);
		name = prototype.name;
		descriptions = new CIntlDescriptions(((CFailureMode) prototype).descriptions);
		safe = prototype.safe;
		
		status = prototype.status;
	}

	/** Construction from model file.
	 */
	CFailureMode(CComponent owner, Element mfFailureMode) {
		super(owner);
		// Stop if the base event already failed. Otherwise status stays NOK while reading and
		// turns OK only at the end, so an early exception leaves the mode NOK.
		if(status == CEvent.ConstructionStates.NOK)
			return;
		status = CEvent.ConstructionStates.NOK;
		boolean read_ok = true;
		
		// In the V7 format every element is optional. Missing ones keep the defaults (name
		// "Failuremode", safe false), and this read never fails.
		if(mfFailureMode.getNamespace().equals(CComponent.CNS_V7)) {
			// Failure mode V7
		    
		    String nval;
	        // Name:
	        if((nval = mfFailureMode.getAttributeValue("name")) != null)
	            name = nval;
    		
	        // Internationalisable descriptions:
	        Element internationalisableDescription = mfFailureMode.getChild("intlDescriptions", 
                    CProject.COMMONNS);
	        if(internationalisableDescription != null)
	            descriptions = new CIntlDescriptions(internationalisableDescription);

	        // Safe side:
	        Element sSafeFl = mfFailureMode.getChild("safe", CComponent.CNS_V7);
	        if(sSafeFl != null)
	            safe = Conversions.s2b(sSafeFl.getText(), false);
		}
		else {
			// Failure mode old format
			Namespace ns = mfFailureMode.getNamespace();
			
			// Name
			String nval;
			if((nval = mfFailureMode.getAttributeValue("name")) != null)
				name = nval;
			
			// Description
			Element mfDesc = mfFailureMode.getChild("intlDescriptions", CProject.COMMONNS);
			// Old files prefer intlDescriptions and fall back to the plain desc text as first
			// description.
			if(mfDesc != null)
				descriptions = new CIntlDescriptions(mfDesc);
			else { // Old format before descriptions were implemented...
				// Description
				mfDesc = mfFailureMode.getChild("desc", ns);
				if(mfDesc != null)
				    descriptions.setFirstDescription(mfDesc.getText());
			}
	
			// Parameters
			List<Element> mfParams = mfFailureMode.getChildren("data", ns);
			// An old-format mode needs at least one data child. Without one the error is logged
			// and status stays NOK.
			if(mfParams.isEmpty()) {
			    read_ok = false;
			    LoaderInfoString.addText("Error: In Component " + owningModel.getName() + ": Event "
			            + name + " has no data.");
			}
			else
				for(Element mfParam : mfParams) {
		
					String strParamKey;
					if((strParamKey = mfParam.getAttributeValue("key")) != null) {
						// Keys are case-insensitive. Only SAFE is read here; all other keys are
						// left to the subclass. parseBoolean gives false for anything but "true"
						// in any case.
						switch(strParamKey.toUpperCase()) {
						// The following parameters are common to all modes:
						case "SAFE": safe = Boolean.parseBoolean(mfParam.getText()); 
						}
					}
				} // parameter loop
		}
		
		// Construction status
		if(read_ok)
			status = CEvent.ConstructionStates.OK;
	} // From (component) model file

    /**
     * Adds the standard attributes of this abstract class to the given
     * xml element.
     * 
     * @param failMode the element to add to
     * @return the given element
     */
    public Element addToElement(Element failMode) {
        // Writes the V7 layout the loader reads and clears the changed flag, so call it only when
        // the element is really stored.
        failMode.setAttribute("name", name);
        failMode.addContent(descriptions.marshalToXml());
        Element safeSide = new Element("safe", CComponent.CNS_V7);
        safeSide.setText(Boolean.toString(safe));
        failMode.addContent(safeSide);
        resetChanged();
        return failMode;
    }
    
    /**
     * Builds the xml element of this failure mode.
     * 
     * @return the xml element
     */
    public abstract Element toElement();
	
	/** Create a copy/prototype. 
	 * @return the new failure mode copy/prototype.
	 */
	public abstract CFailureMode duplicate();


	
	public EditReturn setName(String new_name) {
		// new_name must not be null, since it is dereferenced for the comparison.
		if(new_name.equals(name))
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
		CFailureMode.NameChangeUndo u = new CFailureMode.NameChangeUndo(this);
		name = new_name;
		setChanged();
		return new EditReturn(EditReturn.Editcodes.CHANGED, "", u);
	}



	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}



	/**
	 * @return the description
	 */
	public final String getDescription(String lang) {
		return(descriptions.getDescription(lang));
	}
	
    public final boolean setDescription(String lang, String newValue) {
        // Marks changed only when the descriptions report a change.
        boolean returnBool = descriptions.setDescription(lang, newValue);
        if(returnBool)
            setChanged();
        return returnBool;
    }



	/**
	 * @param newSafe indicates if the failure is safe 
	 */
	public EditReturn setSafe(boolean newSafe) {
		if(safe == newSafe)
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
		CFailureMode.SafeChangeUndo u = new CFailureMode.SafeChangeUndo(this);
		safe = newSafe;
		setChanged();
		// Unlike setName, a change of safe also calls resetP on the owning model.
		owningModel.resetP();
		return new EditReturn(EditReturn.Editcodes.CHANGED, "", u);
	}



	/**
	 * @return true if the failure mode is safe
	 */
	public boolean isSafe() {
		return safe;
	}

	/**
	 * @return the R
	 */
	public abstract double getR(double t);

	/**
	 * @return the h
	 */
	public abstract double geth(double t);

	/**
	 * @return the integrated h up to t
	 */
	public abstract double getIntH(double t);

	/**
	 * @return the time of start of occurrence
	 */
	public abstract double getStartTime();
	
	/**
	 * @return the time of end of occurrence
	 */
	public abstract double getEndTime();
	
	/** Name of the failure mode. */
	String name = "Failuremode";
	/**
	 * Description of the event.
	 */
	private CIntlDescriptions descriptions = new CIntlDescriptions();
	/** Failure of the failure mode makes the failure safe */
	boolean safe = false;

	/** Undo of a name change. */
	static class NameChangeUndo implements IUndo {
		private CFailureMode failureMode;
		private String savedName;

		NameChangeUndo(CFailureMode failureMode) {
			this.failureMode = failureMode;
			savedName = failureMode.name;
		}

		@Override
		public void undo() {
			failureMode.name = savedName;
			failureMode.setChanged();
		}
	}

	/** Undo of a change of the safe flag. */
	static class SafeChangeUndo implements IUndo {
		private CFailureMode failureMode;
		private boolean savedSafe;

		SafeChangeUndo(CFailureMode failureMode) {
			this.failureMode = failureMode;
			savedSafe = failureMode.safe;
		}

		@Override
		public void undo() {
			failureMode.safe = savedSafe;
			failureMode.setChanged();
			failureMode.owningModel.resetP();
		}
	}
}
