package model.eventtree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import model.CEvent;
import model.CGenericBasicEvent;
import model.CIntlDescriptions;
import model.CProject;
import model.EditReturn;
import model.IUndo;
import model.LoaderInfoString;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * Named condition of an event tree holding its cases, plus an implicit default case at index equal
 * to the case count.
 */
public final class CCondition {
	String condition_name = ""; // Condition for which this event probabilities hold 
	CIntlDescriptions description = new CIntlDescriptions();
	ArrayList<CCase> cases;
	private final CEventTree et;
	boolean changed = false;

	
	/**
	* Creates a condition object for a project
	* @param et Event tree this condition belongs to
	* @param condition_name Name of this condition
	*/
	public CCondition(CEventTree et, String condition_name) {
		this.et = et;
		if(this.et == null) return;
		this.condition_name = condition_name;
		cases = new ArrayList<CCase>();	
	}
	
	/*
 	* Creates a condition object from a Jdom element
	* @param et Event tree this condition belongs to
	* @param e Jdom Element holding data for this condition
	*/
	CCondition(CEventTree et, Element e) {
		this.et = et;
		if(this.et == null) return;
		condition_name = e.getAttributeValue("name");
		// A name is required; without one loading stops and no cases are read.
		if(condition_name == null) {
			LoaderInfoString.addText("Error: Condition with no name.");
			return; 
		}
		if(condition_name.isEmpty()) {
			LoaderInfoString.addText("Error: Condition with empty name string. ");
			return; 
		}	
		
		// Only the V7 namespace selects the current format; any other is read as the older format
		// using the element's own namespace.
		if(e.getNamespace().equals(CEventTree.ETNS_V7)) {
			Element element;
			if ( (element = e.getChild("intlDescriptions", CProject.COMMONNS)) != null) 
			   description = new CIntlDescriptions(element);
			List<Element> listeData = e.getChildren("case", CEventTree.ETNS_V7);
			cases = new ArrayList<CCase>(listeData.size()+2);
			for(Element x : listeData) {
				CCase new_case = new CCase(et, x);
				// A case that fails to load is dropped with a warning while the others still load,
				// so later cases move down one index.
				if(new_case.getStatus() == CEvent.ConstructionStates.NOK)
					LoaderInfoString.addText("Warning: In Condition " + condition_name + " at least one case could not be loaded.");
				else
				cases.add(new_case);
			}
		}
		else  { // older format, namespace taken from the element
			Namespace ns = e.getNamespace();	
			Element element;
			// Multilingual descriptions take precedence over a single desc text.
			if ((element = e.getChild("intlDescriptions", CProject.COMMONNS)) != null) description = new CIntlDescriptions(element);
		    else 
			if ((element = e.getChild("desc",ns)) != null) description.setFirstDescription(element.getText());		
			List<Element> listeData = e.getChildren("case",ns);
			if(listeData.isEmpty()) LoaderInfoString.addText("Warning: Condition " + condition_name + " has no data.");
			cases = new ArrayList<CCase>(listeData.size()+2);
			for(Element x : listeData) {
				CCase new_case = new CCase(et, x);
				if(new_case.getStatus() == CEvent.ConstructionStates.NOK)
					LoaderInfoString.addText("Warning: In Condition " + condition_name + " at least one case could not be loaded.");
				else
			cases.add(new_case);
			}	
		}
	}
	
	/**
	 * Change the condition's name
	 * <br> no check that is a valid name is done
 	 * @param newName The new name
	 * @return The EditReturn code (changed, not changed or not possible) and an information String (mostly blank).
	 */
	public final EditReturn setName(String newName) {
		// newName must not be null; the same name gives NOT_CHANGED and no undo item.
		if(newName.equals(this.condition_name)) {
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED,"",null);
		}
		// Names are unique within the event tree, so an existing name refuses the change.
		if(et.getCondition(newName) != null) return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS,"A condition with this name already exists in this event tree.",null);
		// The undo item is built before the rename, while this still carries the old name.
		NameChangeUndo undoItem = new NameChangeUndo(this);
		this.condition_name = newName;
		return new EditReturn(EditReturn.Editcodes.CHANGED,"",undoItem);
	}
	
	/**
	* Gets the condition name 
	* @return Name of this condition (as ref)
	*/
	public final String getName() {
		return condition_name;
	}

	/**
	 * Sets a condition descriptive text in the given language
	 * @param isoString
	 * @param desc
	 * @return true = worked
	 */
	public final boolean setDescription(String isoString, String desc) {
	    if(description.setDescription(isoString, desc)) {
	    	// Only the first change notifies the event tree.
	    	if(!changed){
	    		changed = true;
	    		et.setChanged();
	    	}
	    	return true;
	    }
	    return false;
	}

	/**
	 * Gets a condition descriptive text in the given language
	 * @param isoString
	 * @return Descriptive string, may be null!
	 */
	public final String getDescription(String isoString) {
		return description.getDescription(isoString);
	}
		
	/**
	* Get a case object
	* @param nb Index of the case
	* @return Case object or null
	*/	
	public final CCase getCase(int nb) {	
		// An index at or past the case count gives null.
		if(nb >= cases.size()) return null;
		return cases.get(nb);
	}
	
	/**
	* Get the number of cases
	* @return Number of cases for this condition
	*/	
	public final int getNCases() {
		return cases.size();
	}
	
	/**
	* Get the index of a case in this condition
	* @param c case
	* @return index in cases of c (-1 if not found)
	*/
	final int indexOfCase(CCase c) {
		return cases.indexOf(c);
	}
		
	/**
	* Gets the name of a case by index
	* @param nb Case number (range 0 to n-1)
	* @return Name of the case
	*/
	public final String getCaseName(int nb) {	
		// Any index at or past the case count names the default case.
		if(nb < cases.size()) return cases.get(nb).getName();
		else return "default";
	}
		
	/**
	* Gets the q_mean_all of a case by case number
	* @param nb Case number (range 0 to n-1)
	* @return q_mean_all for the case
	*/
	public final double getCaseQ(int nb) {
		// The default case gets what the listed cases leave of 1, e.g. cases 0.2 and 0.3 give 0.5.
		if(nb > cases.size()) return -1.0;
		if(nb == cases.size()) {
			//get default case probability
			double defQmean = 1.0;
			for(CCase c : cases) {
				double Qmean = c.getQ_mean_all();
				// Any negative case value makes the default underivable, so -1 is returned.
				if(Qmean >= 0.0) defQmean -= Qmean;
				else return -1.0;
			}
			return defQmean;
		}
		else {
			return cases.get(nb).getQ_mean_all();
		}	
	}

	/**
	 * Scan through the condition and register all GBE linked to by this condition
	 * @param collectedGBE Hash set of already collected GBE
	 */
	final void collectGenericBasicEvents(HashSet<CGenericBasicEvent> collectedGBE) {
		for(CCase casetmp : cases) {
			// The set keeps one entry for a generic basic event shared by several cases.
			collectedGBE.add(casetmp.getGenericBasicEvent());
		}	
	}
	
	/**
	 * Builds the internal reference string between this condition's cases and the generic basic events they might reference   
	 * @return A reference string (huge).
	 */
	final String buildGBEReferences() {
		String ret = "";
		for(CCase e : cases) {
			ret += e.updateGBEreference();
		}
		return ret;	
	}	

	/**
	 * Updates the condition's case's basicevent's name keeper 
	 */
	public final void updateBEsNameReminders() {
		for(CCase e : cases) {
			e.updateNameReminder();
		}
		
	}

	/**
	 * Undo of a name change of a condition.
	 */
	static class NameChangeUndo implements IUndo {
		private CCondition condition;
		private String savedName;

		NameChangeUndo(CCondition condition) {
			this.condition = condition;
			savedName = condition.condition_name;
		}

		@Override
		public void undo() {
			condition.condition_name = savedName;
			condition.et.setChanged();
		}
	}

	/**
	 * Undo of a change of the case list of a condition.
	 */
	static class ChangeCasesUndo implements IUndo {
		private CCondition condition;
		private ArrayList<CCase> savedCases;

		ChangeCasesUndo(CCondition condition) {
			this.condition = condition;
			// A copy, so that later changes of the list do not alter the snapshot.
			savedCases = new ArrayList<CCase>(condition.cases);
		}

		@Override
		public void undo() {
			condition.cases = savedCases;
		}
	}
}
