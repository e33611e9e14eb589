package model;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.jdom2.Element;
import org.jdom2.Namespace;

import view.MainWindow;
import view.TextOutput;

/**
 * A library contains a number of generic basic events for import to models
 * A library can be loaded from and saved to XML.
 * With output methods like CSV, result lists and a text list of usages.
 * 
 */
public final class CLibrary extends CPackageMember {

	/** Generate a new empty library.
	 * @param owningPackage
	 */
	CLibrary( CPackage owningPackage ) {
		super(owningPackage, owningPackage.libraryName);
	}

	/** Generate a new library and load it from the xml tree.
	 * Abort upon errors.
	 * @param owningPackage
	 * @param libraryElement
	 */
	CLibrary( CPackage owningPackage, Element libraryElement ) {
		super(owningPackage, libraryElement, owningPackage.libraryName);
		// If the common package part failed, keep that status and load no events.
		if (status != CProject.CreationStates.OK) return;
		loadPackMember(libraryElement); // this sets also the status
		// Events that fail to load are only reported to LoaderInfoString and never make the
		// library status fail.
		status = CProject.CreationStates.OK;
		return;
	}

	
	/** Reload the library from the given XML element. This means, delete all old Generic Basic Events and load new ones from XML.
	 * @return always true
	 */
	@Override
	public final boolean reload(Element libraryElement) {
		super.reload(libraryElement);
		// Listeners are notified before clearing, while they can still reach the old events.
		for (CGenericBasicEvent e : events) e.notifyListeners(); // unlink all the old Generic Basic Events from their listeners
		events.clear();
		loadPackMember(libraryElement);
		LoaderInfoString.addText(pack.getLoaderInfo());
		return true;
	}

	
	/** load the Generic Basic Events of a library from the XML input
	 * @param libraryElement
	 * @return always true
	 */
	private boolean loadPackMember(Element libraryElement) {
		// possibly, there were Generic Basic Events before. 
		events.clear();

		List<Element> gbeElements = new ArrayList<Element>();
		
		// The older GenericBasicEvent tag is tried first. The per-model tags are read only if none
		// are found, so a file mixing both loads only GenericBasicEvent entries.
		gbeElements.addAll( libraryElement.getChildren("GenericBasicEvent", libraryNamespace) );
		if (gbeElements.isEmpty()) {
			// Children are collected tag by tag, so events end up grouped by kind rather than in
			// document order.
			gbeElements.addAll( libraryElement.getChildren("operational_nonrep", CProject.COMMONNS ) );
			gbeElements.addAll( libraryElement.getChildren("operational_rep", CProject.COMMONNS) );
			gbeElements.addAll( libraryElement.getChildren("standby", CProject.COMMONNS) );
			gbeElements.addAll( libraryElement.getChildren("cyclic", CProject.COMMONNS) );
			gbeElements.addAll( libraryElement.getChildren("immediate", CProject.COMMONNS) );
			gbeElements.addAll( libraryElement.getChildren("nonrep_spare", CProject.COMMONNS) );
			gbeElements.addAll( libraryElement.getChildren("link", CProject.COMMONNS) );
		}
		
		for (Element el : gbeElements) {
			CGenericBasicEvent e = new CGenericBasicEvent(this, el);
			if (e.getStatus() == CProject.CreationStates.OK) {
				// Generic Basic Events in a library must have unique names:
				if (getGenericBasicEvent( e.getName() ) != null) {
					LoaderInfoString.addText("Error: "+e.getName()+" already exists in the library.");
					continue;
				}
				// the name DEFAULT is reserved
				if (e.getName().equals("DEFAULT")) continue;
				events.add( e );
			} else LoaderInfoString.addText("Warning in library "+name+": Could not load Generic Basic Event "+e.getName()+".");
		}		
		this.status = CProject.CreationStates.OK;

		return true;
	}

	/** Copy the missing Generic Basic Events from source to target.
	 * @param src the source library.
	 * @param tgt the target library.
	 */
	public static void copyGBEs(Element src, Element tgt) {
		// Both elements must be in the common namespace. Otherwise only a message is shown and tgt
		// is left unchanged.
		if (src.getNamespace() != CProject.COMMONNS) {
			TextOutput.addText("Error: the source library must be version 7 or newer." +
					"\n Load project with Functional Safety Suite V7 or higher and save project. Then try again.", TextOutput.TextCategories.Error);
			MainWindow.setStatusText("Error: cannot import from old library.");
			return;
		}
		if (tgt.getNamespace() != CProject.COMMONNS) {
			TextOutput.addText("Error: the target library must be version 7 or newer." +
					"\n Load project with Functional Safety Suite V7 or higher and save project. Then try again.", TextOutput.TextCategories.Error);
			MainWindow.setStatusText("Error: cannot import to old library.");
			return;
		}
		
		// Here we copy the literal XML representation of the GBEs.
		
		// collect the missing Generic Basic Events from the source:
		ArrayList<Element> glist = new ArrayList<Element>();
		glist.addAll( src.getChildren("operational_nonrep", CProject.COMMONNS ) );
		glist.addAll( src.getChildren("operational_rep", CProject.COMMONNS ) );
		glist.addAll( src.getChildren("standby", CProject.COMMONNS) );
		glist.addAll( src.getChildren("cyclic", CProject.COMMONNS) );
		glist.addAll( src.getChildren("immediate", CProject.COMMONNS) );
		glist.addAll( src.getChildren("nonrep_spare", CProject.COMMONNS) );
		glist.addAll( src.getChildren("link", CProject.COMMONNS) );

		// collect the exisiting Generic Basic Events from the target:
		ArrayList<Element> tlist = new ArrayList<Element>();
		tlist.addAll( tgt.getChildren("operational_nonrep", CProject.COMMONNS ) );
		tlist.addAll( tgt.getChildren("operational_rep", CProject.COMMONNS ) );
		tlist.addAll( tgt.getChildren("standby", CProject.COMMONNS) );
		tlist.addAll( tgt.getChildren("cyclic", CProject.COMMONNS) );
		tlist.addAll( tgt.getChildren("immediate", CProject.COMMONNS) );
		tlist.addAll( tgt.getChildren("nonrep_spare", CProject.COMMONNS) );
		tlist.addAll( tgt.getChildren("link", CProject.COMMONNS) );

		// collect all the names existing in the target:
		HashSet<String> exists = new HashSet<String>();
		// Target entries without a name attribute add nothing to the set of existing names.
		for (Element el : tlist) {
			String name = el.getAttributeValue("name");
			if (name == null) continue;
			exists.add(name);
		}
		
		// copy all GBEs from the source which do not exist in the target:
		for (Element el : glist) {
			// The clone has no parent, so JDOM lets it be added to tgt while src stays intact. A
			// source entry without a name is always copied, because null is never in the set.
			if (!exists.contains(el.getAttributeValue("name"))) tgt.addContent( el.clone() );
		}
		return;
	}

	
	/** Export to XML representation
	 * @param projectName passed on to the common package member export
	 */
	@Override
	public final Element marshalToXml(String projectName) {
		Element lib = new Element( "library", CProject.COMMONNS);
	    lib.addNamespaceDeclaration(CProject.XsiNamespace);
	    lib.setAttribute("schemaLocation", CProject.CommonXsdLoc, CProject.XsiNamespace);
		// Common package member content is written before the events.
		super.marshalToXml(lib, projectName);
		for (CGenericBasicEvent e : events) lib.addContent( e.toElement() );
		return lib;
	}
	
	public final String toCSVString(char decimalSeparator, boolean onlyUsed) {
		String str = "\"Name\";\"Description\";\"Model\";"; // the common first columns of export table
		// Parameter indices 0, 1 and 3 fill the three fixed columns, so the loop starts at 4 and
		// index 2 is not exported.
		for (int i=4; i<CGenericBasicEvent.ParameterNames.length; i++) str = str + "\"" + CGenericBasicEvent.ParameterNames[i] + "\";"; // remaining column names
		str = str + "\"Modifier\";\n";
		
		// getString formats numbers through this static setting. It is reset to null at the end so
		// later callers get the default.
		CGenericBasicEvent.setDecimalSeparator(decimalSeparator);
		
		HashSet<CGenericBasicEvent> used = null;
		if (onlyUsed) {
			// A global library counts usage across the whole project, and any other library only
			// within its package.
			if (pack.globalLibrary) used = pack.project.getUsedGBEs();
			else used = pack.getUsedGBEs(this);
		}
		
		for (int i=0; i<this.getNGenericBasicEvents(); i++) {
			CGenericBasicEvent e = this.getGenericBasicEvent(i);
			// When onlyUsed is false, used is null and every event is written.
			if ((used != null) && (!used.contains(e))) continue;
			// first columns must be quoted, the description is written in one line
			str = str + "\"" + e.getString(0) + "\";";
			// Newlines are replaced so that each event stays on one CSV row.
			str = str + "\"" + e.getString(1).replaceAll("\n", " ") + "\";";
			str = str + "\"" + e.getString(3) + "\";";
			for (int j=4; j<CGenericBasicEvent.ParameterNames.length; j++) str = str + e.getString(j) + ";"; // the remaining columns need not be quoted
			// In the Modifier column, condition wins over house, and house wins over not
			// developed.
			if (e.isCondition()) str = str + "\"condition\";\n"; 
			else if (e.isHouseEvent()) str = str + "\"house\";\n"; 
			else if (e.isNotDeveloped()) str = str + "\"notdeveloped\";\n"; 
			else str = str + ";\n";
		}
		
		CGenericBasicEvent.setDecimalSeparator(null);
		return str;
	}

	/** Export to text according to ResultViewTable
	 * @param decimalSeparator the decimal separator to be used for exporting
	 * @param onlyUsed export only used GBEs if this flag is true
	 * @param model selects only events of the given model if it is non-null
	 * @return the result list of this export
	 */
	public final CResultList toResultList(char decimalSeparator, boolean onlyUsed, GBEmodels model) {
		
		ArrayList<CGenericBasicEvent.Parameters> parameters;
		// When a model is chosen, the MODEL column is left out, since all rows share that value.
		if (model == null) { // all parameters 
			parameters = new ArrayList<CGenericBasicEvent.Parameters>(Arrays.asList(CGenericBasicEvent.Parameters.values()));			
		} else { // select parameters which correspond to the model
			parameters = new ArrayList<CGenericBasicEvent.Parameters>();
			for (CGenericBasicEvent.Parameters p : CGenericBasicEvent.Parameters.values()) {
				if (p != CGenericBasicEvent.Parameters.MODEL) {
					if (CGenericBasicEvent.isParameterUsedBy(model, p)) parameters.add(p);
				}
			}
		}
		
		// There is one extra last column for the Modifier.
		String[] titles = new String[parameters.size()+1];
		for (int i=0; i<parameters.size(); i++) titles[i] = parameters.get(i).name();
		titles[titles.length-1] = "Modifier";
		
		CResultList list;
		if (model == null) list = new CResultList(null, "Generic Basic Events in Library "+name, titles); 
		else list = new CResultList(null, "Generic Basic Events of type "+model.name()+" in Library "+name, titles);
		
		CGenericBasicEvent.setDecimalSeparator(decimalSeparator);

		// Prepare the events vector according to the selection of onlyUsed:
		HashSet<CGenericBasicEvent> usedEvents;
		if (onlyUsed) {
			if (pack.globalLibrary) usedEvents = pack.project.getUsedGBEs();
			else  usedEvents = pack.getUsedGBEs(this);
		} else usedEvents = new HashSet<CGenericBasicEvent>(events);
		
		for (CGenericBasicEvent e : usedEvents) {
			// select the model:
			if ((model != null) && (e.getModel() != model)) continue;
			// export the relevant parameters:
			String[] entry = new String[parameters.size()+1];
			// getString is indexed by the Parameters ordinal, so the enum order must match its
			// indices.
			for (int i=0; i<parameters.size(); i++) entry[i] = e.getString(parameters.get(i).ordinal()); 
			if (e.isCondition()) entry[parameters.size()] = "Condition";
			else if (e.isHouseEvent()) entry[parameters.size()] = "House";
			else if (e.isNotDeveloped()) entry[parameters.size()] = "Not developed";
			else entry[parameters.size()] = "";
			list.addLine( new StringArrayListEntry(entry) );
		}
		
		CGenericBasicEvent.setDecimalSeparator(null);
		
		return list;
	}
	
	/**
	 * Load Generic Basic Events from XML
	 * The Generic Basic Events are searched in the namespace of the given element; if none are found, V6 basic events are used.
	 * @param libraryElement the jdom tree to be imported
	 * @return the import summary string
	 */
	public final String importGenericBasicEvents(Element libraryElement) {
		int n = 0; // number of imported GBEs
		String str = "";
		// Tags are searched in the element's own namespace first. V6 basicevent entries are the
		// fallback.
		@SuppressWarnings("unchecked") List<Element> gbeElements = libraryElement.getChildren("GenericBasicEvent", libraryElement.getNamespace());
		if (gbeElements.isEmpty()) {
			gbeElements = libraryElement.getChildren("basicevent", CProject.getV6ProjectNamespace());
		}
		for (Element el : gbeElements) {
			CGenericBasicEvent newEvent = new CGenericBasicEvent(this, el);
			if (newEvent.getStatus() != CProject.CreationStates.OK) continue;
			CGenericBasicEvent existingGBE = getGenericBasicEvent(newEvent.getName());
			if (existingGBE != null) {
				// An existing event is never overwritten, and neither case counts as imported.
				if (existingGBE.isEqual(newEvent)) str = str + newEvent.getName() + ": Equivalent GBE already exists in the project (ok).\n";
				else str = str + newEvent.getName() + ": Warning: Different GBE with identic name already exists in the project. Did not import!\n";
			} else {
				events.add(newEvent);
				str = str + newEvent.getName() + " imported.\n";
				n++;
			}
		}
		str = str + n + " generic basic events successfully imported.";
		// The change flag is set only if at least one event was added.
		if (n>0) this.setChanged();
		return str;
	}
	
	/**
	 * Add a generic basic event to the Library.
	 * The new event must have a correct name which is not occupied til now in this library.
	 * The names of the null event and of the default event are reserved.
	 * @param newEvent
	 * @param rename rename to a numbered version of the name if the required name is not available. If false, abort then with false.
	 * @return true if the event was added successfully.
	 * Setting of changed flag is taken over by the library.
	 */
	final boolean addEvent(CGenericBasicEvent newEvent, boolean rename) {
		if (newEvent == null) return false;
		String newEventName = newEvent.getName();
		// The reserved null and default names are rejected before any lookup.
		if (newEventName.equals(CGenericBasicEvent.NULL_EVENT.getName())) return false;
		if (newEventName.equals(CProject.DEFAULT_GBE.getName())) return false;
		
		if (rename) {
			if (getGenericBasicEvent(newEventName) != null) { // if the generic basic event already exists in the library, rename the new event until its name is unique
				int i=1;
				while (getGenericBasicEvent(newEventName+Integer.toString(i)) != null) i++;
				newEvent.library = this;
				if (!newEvent.rename(newEventName+Integer.toString(i), GBElifetime.PERMANENT)) return false;
			}
		} else {
			if (getGenericBasicEvent(newEventName) != null) return false;
			newEvent.library = this;
		}
		
		events.add(newEvent);
		newEvent.clearMeanValues();
		this.setChanged();
		return true;
	}

	/**
	 * Get the number of generic basic events in the library
	 * @return the number of generic basic events
	 */
	public final int getNGenericBasicEvents() {
		return events.size();
	}

	/**
	 * Print all events of the library to the given file which are used in models of this project
	 * The first part contains the list of used events and for each a list of models where it is used 
	 * The second part contains the list of models and for each model the list of used events 
	 * @param file
	 * @return the status (possibly error)
	 */
	public final String exportUsedEventsList(File file) {
		HashMap<CModel, String> modelsRep = new HashMap<CModel, String>();
		FileWriter writer = null;
		try {
			writer = new FileWriter(file);
			writer.write("Usage(s) of each generic basic event:\n");
			for (CGenericBasicEvent e : this.events) {
				// Events not referred to by any model get no line.
				ArrayList<CModel> upper = pack.project.getLocallyReferringModels(e);
				if (upper.isEmpty()) continue;
				writer.write( e.getName() + ": ");
				for (CModel m : upper) {
					writer.write( m.getPackage().getPackageName()+"."+m.getName() + "; " );
					String str = modelsRep.get(m); // prepare the 2nd part
					// The per-model list is built in the same pass. HashMap order makes the order
					// of the second part unspecified.
					if (str == null) modelsRep.put(m, e.getName());
					else modelsRep.put(m, str + "; " + e.getName());
				}
				writer.write("\n");
			}
			writer.write("\nUsage per model:\n");
			for (Map.Entry<CModel, String> m : modelsRep.entrySet()) {
				writer.write( m.getKey().getPackage().getPackageName()+"."+m.getKey().getName() + ": " + m.getValue() + "\n");
			}
			writer.flush();
			writer.close();
		} catch (IOException e) {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException closeException) {
					// nothing more can be done here
				}
			}
			return e.toString();
		}
		// An empty string means success, and any other value is the exception text.
		return "";
	}

	/**
	 * Return true if the library contains the given event
	 * @param event
	 * @return true if the event is in this library
	 */
	public final boolean contains(CGenericBasicEvent event) {
		// This compares identity, not name.
		for (CGenericBasicEvent e : events) if (event == e) return true;
		return false;
	}
	
	/**
	 * get the Generic Basic Event with the given name
	 * @param name
	 * @return event the Generic Basic Event or null if no such event exists
	 */
	public final CGenericBasicEvent getGenericBasicEvent(String name) {
		// name must not be null. The reserved names resolve to shared instances that are never in
		// events.
		if (name.equals(CGenericBasicEvent.NULL_EVENT.getName())) return CGenericBasicEvent.NULL_EVENT;
		if (name.equals(CProject.DEFAULT_GBE.getName())) return CProject.DEFAULT_GBE;
		for (CGenericBasicEvent e : events) {
			String eName = e.getName(); // prevent the calling of e.getName() twice
			if ((eName != null) && (eName.equals(name))) {
				// A lookup also points the found event's library back at this library.
				e.library = this;
				return e;
			}
		}
		return null;
	}

	/**
	 * get the Generic Basic Event with the given index
	 * @param index
	 * @return event the Generic Basic Event or null if no such event exists
	 */
	public final CGenericBasicEvent getGenericBasicEvent(int index) {
		// An out-of-range index returns null instead of throwing.
		if ((index < 0) || (index >= events.size())) return null;
		return events.get(index);
	}

	
	/**
	 * get a sorted set of names of the Generic Basic Events
	 * @return the Generic Basic Events names
	 */
	public final TreeSet getSortedGBENamesList() {
		// Names are sorted, and equal names collapse into one entry.
		TreeSet<String> sortedList = new TreeSet<String>();
		for (CGenericBasicEvent e : events) sortedList.add(e.getName());
		return sortedList;
	}

	/**
	 * @param e a generic basic event of this library
	 * @return true if a model uses the event
	 */
	public final boolean isUsed(CGenericBasicEvent e) {
		return (pack.globalLibrary ? pack.project.getUsedGBEs() : pack.getUsedGBEs(this)).contains(e);
	}

	/**
	 * Delete all generic basic events which are not used in any model.
	 * @return string status
	 */
	public final String removeUnusedGenericBasicEvents() {
		HashSet<CGenericBasicEvent> usedEvents;
		if (pack.globalLibrary) usedEvents = pack.project.getUsedGBEs();
		else usedEvents = pack.getUsedGBEs(this);
		String status = "";
		
		// delete the events in reverse order:
		for (int i=events.size()-1; i>=0; i--) {
			CGenericBasicEvent e = events.get(i);
			if (!usedEvents.contains(e)) {
				events.remove(i);
				e.library = null;
				status = status + e.getName() + " removed.";
				this.setChanged();
			}
		}
		return status;		
	}

	private static final Namespace libraryNamespace = Namespace.getNamespace("ftlibraryns");

	/**
	 * Events in the library
	 */
	final ArrayList<CGenericBasicEvent> events = new ArrayList<CGenericBasicEvent>();

}
