package model.eventtree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import model.CBasicEvent;
import model.CEvent;
import model.CGenericBasicEvent;
import model.CIntlDescriptions;
import model.CLibrary;
import model.CModel;
import model.CPackage;
import model.CProject;
import model.CResultList;
import model.CSystemModel;
import model.Conversions;
import model.EditReturn;
import model.IUndo;
import model.LoaderInfoString;
import model.StringArrayListEntry;

import org.jdom2.Element;
import org.jdom2.Namespace;

import presenter.Presenter;
import presenter.ProgressMonitor;

import view.TextOutput;

/**
 * Class implementation handling an event tree.
 */
public final class CEventTree extends CModel {
	public static final Namespace ETNS_V6 = Namespace.getNamespace("http://graphml.graphdrawing.org/xmlns");
	public static final Namespace ETNS_V7 = Namespace.getNamespace("et",
			"http://www.riskmodel.example/xml/eventtree");
	/**
	 * The xsi:schemaLocation value pairs a namespace URI with a schema location, separated by
	 * whitespace.
	 */
	public static final String EventTreeXsdLoc = ETNS_V7.getURI() + " https://www.riskmodel.example/xml/eventtree.xsd";

	/** Calculation modes of an event tree. */
	public enum EventTreeModes {
		/** The THR is calculated from the maximum risk. */
		CALC_THR,

		/** The risk is calculated from the manually set activation frequency. */
		CALC_RISK
	}

	/**
	 * This indicates whether the event tree calculates the steady state risk or the
	 * activation frequency.
	 */
	private EventTreeModes mode = EventTreeModes.CALC_THR;

	/** List of all variable conditions. */
	ArrayList conditions;

	/**
	 * List of all generic damages. The first one in the list is the default generic
	 * damage.
	 */
	private ArrayList genericDamages;

	/**
	 * Previously calculated, valid steady state risk of event tree. -1 if not
	 * calculated yet.
	 */
	private double steadyStateRisk = -1.0;

	/**
	 * If mode is CALC_THR, this field caches the automatically calculated THR.
	 * -1 if not calculated yet.
	 */
	private double thr = -1.0;

	/**
	 * A manually set activation frequency. This is only used when mode is
	 * CALC_RISK.
	 */
	double actFrequency = 1.0;

	/** The maximum risk defined for this event tree. 1 per default. */
	double maxRisk = 1.0;

	/**
	 * The consequence connected to the top of the event tree, i.e., the consequence
	 * actually describing the risk of the event tree.
	 */
	IConsequence firstConsequence;

	/**
	 * Creates a new event tree <br>
	 * Pre: aPackage != null.
	 * 
	 * @param aPackage
	 *            The (non-null) parent package.
	 * @param aName
	 *            A valid and free name.
	 */
	public CEventTree(CPackage aPackage, String aName) {
		super(aPackage, aName, false);

		if (status != CProject.CreationStates.OK) {
			// Invalid name or event tree could not be created.
			return;
		}

		// Generate new eventtree, start with single damage. It will be changed later.
		CGenericDamage gd = new CGenericDamage(this, "Default");
		// The root starts as a single damage with no parent crotch. It uses the "Default" generic
		// damage.
		CDamage firstCon = new CDamage(this, null, gd);

		// Generate default generic damage
		conditions = new ArrayList();
		genericDamages = new ArrayList();
		// "Default" must be added first: the first entry in genericDamages is the default generic
		// damage.
		genericDamages.add(gd);

		// A second, zero-severity "No Damage" entry is always present in a freshly created tree.
		// Its description is set only in the language currently selected.
		gd = new CGenericDamage(this, "No Damage");
		gd.severity = 0.0;
		gd.descriptions = new CIntlDescriptions();
		gd.setDescription(Presenter.getSelectedLanguageString(), "No damage.");
		genericDamages.add(gd);

		firstConsequence = firstCon;
	}

	/**
	 * Creates and loads a new event tree from the XML representation. If loading
	 * fails, the status is set to NOK. <br>
	 * Pre: aPackage != null, anElement != null.
	 * 
	 * @param aPackage
	 *            The (non-null) parent package.
	 * @param anElement
	 *            The XML element containing the tag of the model to be created.
	 * @param name
	 *            Optional parameter: If non-null, this is the actual name of the
	 *            event tree. This is only given if name is already specified in the
	 *            calling code, otherwise the name specified in the anElement is
	 *            used.
	 */
	public CEventTree(CPackage aPackage, Element anElement, String name) {
		super(aPackage, anElement, name);
		if (status != CProject.CreationStates.OK) {
			// Illegal name or event tree could not be created.
			return;
		}
		// The status is set from the load result even though super already reported OK, so a
		// failed parse yields NOK.
		if (loadFromElement(anElement) == true) {
			status = CProject.CreationStates.OK;
		} else {
			status = CProject.CreationStates.NOK;
		}
	}

	/**
	 * Reloads the event tree from the given XML element.
	 */
	@Override
	public final boolean reload(Element anElement) {
		// Cached risk and THR are cleared before reloading, so values computed for the old content
		// never survive a reload.
		if (!super.reload(anElement))
			return false;

		// Remove old calculated values.
		resetP();
		return loadFromElement(anElement);
	}

	private boolean loadFromElement(Element anElement) {
		// The mode starts from the project's default. Only loadCurrent can override it, and only
		// when an eventtreeMode element is present. Legacy files always keep the project mode.
		mode = Presenter.getProject().getEventTreeMode();
		// Only the ETNS_V7 namespace is read as the current format. Every other namespace,
		// including ETNS_V6, goes through the legacy reader.
		if (anElement.getNamespace().equals(ETNS_V7)) {
			return loadCurrent(anElement);
		} else {
			return loadLegacy(anElement);
		}
	}

	/**
	 * Reads the older graph-based format. Data keys are matched case-insensitively and unknown
	 * keys are ignored. A value that is not a number makes Double.parseDouble throw
	 * NumberFormatException, which is not caught here.
	 */
	private boolean loadLegacy(Element element) {
		Namespace xmlns = element.getNamespace();

		for (Iterator n = element.getChildren("data", xmlns).iterator(); n.hasNext();) {
			Element dataElement = (Element) n.next();
			String key = dataElement.getAttributeValue("key");
			if (key == null) {
				// Skip this <data> element.
				continue;
			}

			switch (key.toUpperCase()) {
			case "ACTFREQUENCY":
				actFrequency = Double.parseDouble(dataElement.getText());
				break;
			case "MAXRISK":
				maxRisk = Double.parseDouble(dataElement.getText());
				break;
			default:
			}
		}

		// Load all conditions
		conditions = new ArrayList();
		for (Iterator j = element.getChildren("condition", xmlns).iterator(); j.hasNext();) {
			Element conditionElement = (Element) j.next();
			conditions.add(new CCondition(this, conditionElement));
		}

		// Load all generic damages
		genericDamages = new ArrayList();
		for (Iterator j = element.getChildren("generic_damage", xmlns).iterator(); j.hasNext();) {
			Element genericDamageElement = (Element) j.next();
			genericDamages.add(new CGenericDamage(this, genericDamageElement));
		}

		// Load the event tree
		Element graphElement = element.getChild("graph", xmlns);
		if (graphElement == null) {
			LoaderInfoString.addText("Error loading event tree " + name + ". File does not contain a graph element.");
			return false;
		}
		// Exactly one node is taken as a single-damage tree. Any other count, including zero, is
		// handed to CCrotch as a whole graph.
		List etNodes = graphElement.getChildren("node", xmlns);
		if (etNodes.size() == 1) {
			// Eventtree consisting of one damage.
			Element damageElement = (Element) etNodes.get(0);
			firstConsequence = new CDamage(this, null, damageElement);
		} else {
			// More than one node, so it must have one crotch + damages.
			firstConsequence = new CCrotch(this, null, graphElement);
		}
		if (firstConsequence == null) {
			return false;
		}
		if (firstConsequence.getStatus() == CEvent.ConstructionStates.OK) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Attribute values are read through Conversions.s2d with 1.0, matching the field initializers.
	 * A missing attribute therefore does not stop loading.
	 */
	private boolean loadCurrent(Element element) {
		String val;
		val = element.getAttributeValue("maxRisk");
		maxRisk = Conversions.s2d(val, 1.0);

		val = element.getAttributeValue("actualFreq");
		actFrequency = Conversions.s2d(val, 1.0);

		Element modeElement = element.getChild("eventtreeMode", ETNS_V7);
		if (modeElement != null) {
			// The comparison ignores case. Any text other than CALC_THR selects CALC_RISK.
			if (modeElement.getText().toUpperCase().equals("CALC_THR")) {
				mode = EventTreeModes.CALC_THR;
			} else {
				mode = EventTreeModes.CALC_RISK;
			}
		}

		// Load all conditions
		conditions = new ArrayList();
		for (Iterator j = element.getChildren("condition", ETNS_V7).iterator(); j.hasNext();) {
			Element conditionElement = (Element) j.next();
			conditions.add(new CCondition(this, conditionElement));
		}

		// Load all generic damages
		genericDamages = new ArrayList();
		for (Iterator j = element.getChildren("genericDamage", ETNS_V7).iterator(); j.hasNext();) {
			Element genericDamageElement = (Element) j.next();
			genericDamages.add(new CGenericDamage(this, genericDamageElement));
		}

		// Load the event tree itself.
		Element crotchElement = element.getChild("crotch", ETNS_V7);
		// A crotch child takes precedence over a damage child. With neither present, loading
		// fails, and the constructor sets status to NOK.
		if (crotchElement != null) {
			// First consequence is a crotch.
			firstConsequence = new CCrotch(this, null, crotchElement);
		} else {
			Element damageElement = element.getChild("damage", ETNS_V7);
			if (damageElement != null) {
				// First consequence is a damage
				firstConsequence = new CDamage(this, null, damageElement);
			} else {
				return false;
			}
		}
		if (firstConsequence.getStatus() == CEvent.ConstructionStates.OK) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Creates a marshalled XML representation of the event tree <br>
	 * Pre: aLabel != null.
	 * 
	 * @param aLabel
	 *            The label to be used for the generated element.
	 */
	@Override
	public final Element marshalToXml(String aLabel) {
		Element returnElement;
		Element element;
		Element newElement;

		returnElement = new Element("eventtree", ETNS_V7);
		returnElement.addNamespaceDeclaration(CProject.COMMONNS);
		returnElement.addNamespaceDeclaration(CProject.XsiNamespace);
		// This schemaLocation attribute is written in the XSI namespace declared just above.
		returnElement.setAttribute("schemaLocation", CEventTree.EventTreeXsdLoc, CProject.XsiNamespace);

		// Call model's marshalToXml to insert name, desc., etc.
		super.marshalToXml(returnElement, aLabel);

		// Add mode
		element = new Element("eventtreeMode", ETNS_V7);
		// The mode is written as element text in exactly the spelling loadCurrent compares
		// against.
		if (mode == EventTreeModes.CALC_THR) {
			element.setText("CALC_THR");
		} else {
			element.setText("CALC_RISK");
		}
		returnElement.addContent(element);

		// Add activation frequency
		if (actFrequency > 0) {
			// Values of zero or below are not written. loadCurrent then finds no attribute and
			// uses 1.0.
			returnElement.setAttribute("actualFreq", String.valueOf(actFrequency));
		}

		// Add maximum risk
		if (maxRisk > 0) {
			returnElement.setAttribute("maxRisk", String.valueOf(maxRisk));
		}

		// Add all conditions
		for (Iterator i = conditions.iterator(); i.hasNext();) {
			CCondition cond = (CCondition) i.next();
			element = new Element("condition", ETNS_V7);
			element.setAttribute("name", cond.condition_name);
			element.addContent(cond.description.marshalToXml());
			for (Iterator c = cond.cases.iterator(); c.hasNext();) {
				CCase cas = (CCase) c.next();
				newElement = cas.toElement();
				element.addContent(newElement);
			}
			// Marshalling clears each condition's changed flag, so it acts as a save for the
			// conditions.
			cond.changed = false;
			returnElement.addContent(element);
		}

		// Add all generic damages
		for (Iterator i = genericDamages.iterator(); i.hasNext();) {
			CGenericDamage gd = (CGenericDamage) i.next();
			element = gd.toElement();
			returnElement.addContent(element);
		}

		// Add the event tree itself
		returnElement.addContent(firstConsequence.toElement());
		// The root consequence is written last, after the conditions and generic damages it refers
		// to.
		return returnElement;

	}

	/**
	 * Update all references to generic basic events (GBEs) after a system model tree
	 * change. This function calls the update of every condition of the event tree.
	 * 
	 * @return The concatenated messages of all conditions.
	 */
	@Override
	public final String updateGBEreferences() {
		// Returns the messages of all conditions joined without separators. With no conditions the
		// result is empty.
		Iterator i;
		CCondition cond;
		String msg = "";

		// Update every condition
		for (i = conditions.iterator(); i.hasNext();) {
			cond = (CCondition) i.next();
			msg = msg + cond.buildGBEReferences();
		}
		return msg;
	}

	/**
	 * Returns the number of conditions of this event tree.
	 * 
	 * @return An integer value zero or greater. Zero means no conditions have been
	 *         inserted into this event tree.
	 */
	public final int getNConditions() {
		return conditions.size();
	}

	/**
	 * Returns a condition of this event tree indexed by an integer number <br>
	 * Pre: 0 <= index < getNConditions().
	 * 
	 * @param index
	 *            The index of the condition.
	 * @return The condition with the given index.
	 */
	public final CCondition getCondition(int index) {
		return (CCondition) conditions.get(index);
	}

	/**
	 * Searches for a condition of this event tree with the given name. <br>
	 * Pre: conditionName != null. <br>
	 * Post: Returns null if this event tree does not contain a condition with the
	 * given name.
	 * 
	 * @param conditionName
	 *            The name of the condition to be searched.
	 * @return The found condition or null if not found.
	 */
	public final CCondition getCondition(String conditionName) {
		Iterator i;
		CCondition cond;

		for (i = conditions.iterator(); i.hasNext();) {
			cond = (CCondition) i.next();
			// The first exact, case-sensitive name match wins.
			if (cond.getName().equals(conditionName)) {
				return cond;
			}
		}
		return null;
	}

	/**
	 * Searches for a specific case of this event tree and returns the condition
	 * containing it. <br>
	 * Pre: case != null.<br>
	 * Post: Returns null if the case (*not* its name) is not contained in any of the
	 * conditions.
	 * 
	 * @param aCase
	 *            Case the condition is searched for.
	 * @return Condition containing given case or null if not found.
	 */
	public final CCondition getConditionOfCase(CCase aCase) {
		Iterator i;
		CCondition cond;
		for (i = conditions.iterator(); i.hasNext();) {
			cond = (CCondition) i.next();
			if (cond.indexOfCase(aCase) >= 0) {
				return cond;
			}
		}
		return null;
	}

	/**
	 * Search for a generic damage of the given name in this event tree.
	 * 
	 * @param damageName
	 *            Name of the damage to be searched.
	 * @return The generic damage or null if not found.
	 */
	public final CGenericDamage getGenericDamage(String damageName) {
		Iterator i;
		CGenericDamage gd;

		for (i = genericDamages.iterator(); i.hasNext();) {
			gd = (CGenericDamage) i.next();
			if (gd.getName().equals(damageName)) {
				return gd;
			}
		}
		return null;
	}

	/**
	 * Returns the names of all generic damages available in this event tree. After
	 * creation of a new event tree, this list contains at least one generic damage.
	 * 
	 * @return Array list of names. The order of the names is the same as in the
	 *         event tree.
	 */
	public final ArrayList getGenericDamageNames() {
		// The names keep list order, so index 0 is the default generic damage.
		ArrayList list = new ArrayList(genericDamages.size());
		Iterator i;
		CGenericDamage gd;
		for (i = genericDamages.iterator(); i.hasNext();) {
			gd = (CGenericDamage) i.next();
			list.add(gd.getName());
		}
		return list;
	}

	/**
	 * Returns the consequence encountered first when starting the event tree. In
	 * real trees, this is always a crotch. If the event tree is a stump, it may
	 * also be a single damage.
	 * 
	 * @return The connected consequence or null if not existing.
	 */
	public final IConsequence getFirstConsequence() {
		return firstConsequence;
	}

	/**
	 * Returns names of all locally linked system model trees. This method is used to
	 * determine linked system model trees without traversing all branches in the
	 * event tree.
	 * 
	 * @return Set of all locally used linked system model trees.
	 */
	public final HashSet getLocallyLinkedSystemModelNames() {
		Iterator i, j;
		CCondition cond;
		CBasicEvent be;
		CGenericBasicEvent gbe;
		// A set is used so that a model linked from several cases appears only once.
		HashSet list = new HashSet();

		// Traverse all conditions, then for each single case
		for (i = conditions.iterator(); i.hasNext();) {
			cond = (CCondition) i.next();
			for (j = cond.cases.iterator(); j.hasNext();) {
				be = (CBasicEvent) j.next();
				gbe = be.getGenericBasicEvent();
				if (gbe.isLink() == true) {
					list.add(gbe.getLinkedModelName());
				}
			}
		}
		return list;
	}

	/**
	 * Returns true if this event tree uses some of its basic events with links
	 * linked to the given system model tree.
	 * 
	 * @param aModel
	 *            The system model searched for links connected to this system model.
	 * @return true or false;
	 */
	@Override
	public final boolean hasLinkTo(CModel aModel) {
		Iterator i;
		CCondition cond;
		HashSet list = new HashSet();
		CGenericBasicEvent gbe;

		// Collect all basic events of all conditions.
		for (i = conditions.iterator(); i.hasNext();) {
			cond = (CCondition) i.next();
			cond.collectGenericBasicEvents(list);
		}

		// Check for every single basic event whether it is a link to given model.
		for (i = list.iterator(); i.hasNext();) {
			gbe = (CGenericBasicEvent) i.next();
			if (gbe.isLink() == true) {
				// Links are compared by object identity, not by model name.
				if (gbe.getLinkedSystemModel() == aModel) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Returns a set of all generic basic events which are used locally by this event
	 * tree.
	 */
	@Override
	public final HashSet getLocallyUsedGBEs() {
		Iterator i;
		CCondition cond;

		HashSet list = new HashSet();

		for (i = conditions.iterator(); i.hasNext();) {
			cond = (CCondition) i.next();
			cond.collectGenericBasicEvents(list);
		}
		return list;
	}

	/**
	 * Returns a set of all generic basic events which are used locally by this event
	 * tree and belong to the given library.
	 */
	@Override
	public final HashSet getLocallyUsedGBEs(CLibrary filter) {
		Iterator i;
		CCondition cond;

		HashSet list = new HashSet();

		for (i = conditions.iterator(); i.hasNext();) {
			cond = (CCondition) i.next();
			cond.collectGenericBasicEvents(list);
		}
		// Entries are removed through the iterator so the set can shrink while it is being
		// traversed. Libraries are compared by identity.
		Iterator j = list.iterator();
		while (j.hasNext()) {
			CGenericBasicEvent k = (CGenericBasicEvent) j.next();
			if (k.getLibrary() != filter) {
				j.remove();
			}
		}
		return list;
	}

	/**
	 * Delegates to every condition, in list order.
	 */
	@Override
	public final void updateBEsNameReminders() {
		Iterator i;
		CCondition cond;

		for (i = conditions.iterator(); i.hasNext();) {
			cond = (CCondition) i.next();
			cond.updateBEsNameReminders();
		}
	}

	/**
	 * Returns true if the event tree contains a case using the given generic basic
	 * event.
	 * 
	 * @param gbe
	 *            The generic basic event searched for.
	 * @return true if found, false if not.
	 */
	@Override
	public final boolean hasReferenceTo(CGenericBasicEvent gbe) {
		Iterator i, j;
		CCondition cond;
		CCase case1;

		for (i = conditions.iterator(); i.hasNext();) {
			cond = (CCondition) i.next();
			for (j = cond.cases.iterator(); j.hasNext();) {
				case1 = (CCase) j.next();
				// Only the generic basic event object is compared, so another event with the same
				// name does not count.
				if (case1.getGenericBasicEvent() == gbe) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns string names and descriptions of the event tree conditions in the
	 * given languages. <br>
	 * Pre: langShortcuts != null.
	 * 
	 * @param langShortcuts
	 *            The shortcuts of the languages in which the events are to be
	 *            retrieved.
	 * @return Result list containing the information on all condition names and
	 *         descriptions.
	 */
	public final CResultList getConditionDescriptions(String[] langShortcuts) {
		Iterator i;
		CCondition cond;
		int l;
		// Column 0 holds the condition name and column l + 1 holds language l. For example, {"en",
		// "de"} gives the headers Condition, Description en and Description de.
		String[] headers = new String[langShortcuts.length + 1];
		String[] lineStrings;
		String desc;
		CResultList al;

		// Generate headers for new result list
		headers[0] = "Condition";
		for (l = 0; l < langShortcuts.length; l++) {
			headers[l + 1] = "Description " + langShortcuts[l];
		}
		// Generate empty result list
		al = new CResultList(this, "List of condition descriptions", headers);
		al.typeString = "Condition descriptions";

		for (i = conditions.iterator(); i.hasNext();) {
			cond = (CCondition) i.next();
			lineStrings = new String[langShortcuts.length + 1];
			lineStrings[0] = cond.getName();
			// For all languages
			for (l = 0; l < langShortcuts.length; l++) {
				desc = cond.getDescription(langShortcuts[l]);
				// A missing translation becomes an empty cell, so every row keeps the header
				// width.
				if (desc == null) {
					desc = "";
				}

				lineStrings[l + 1] = desc;
			}
			al.addLine(new StringArrayListEntry(lineStrings));
		}
		return al;
	}

	/**
	 * Returns string names and descriptions of the event tree damages in the given
	 * languages. <br>
	 * Pre: langShortcuts != null.
	 * 
	 * @param langShortcuts
	 *            The shortcuts of the languages in which the events are to be
	 *            retrieved.
	 * @return Result list containing the information on all damage names and
	 *         descriptions.
	 */
	public final CResultList getDamageDescriptions(String[] langShortcuts) {
		Iterator i;
		CGenericDamage gd;
		int l;
		String[] headers = new String[langShortcuts.length + 1];
		String[] lineStrings;
		String desc;
		CResultList al;

		// Generate headers for new result list
		headers[0] = "Damage";
		for (l = 0; l < langShortcuts.length; l++) {
			headers[l + 1] = "Description " + langShortcuts[l];
		}
		// Generate empty result list
		al = new CResultList(this, "List of damage descriptions", headers);
		al.typeString = "Damage descriptions";

		for (i = genericDamages.iterator(); i.hasNext();) {
			gd = (CGenericDamage) i.next();
			lineStrings = new String[langShortcuts.length + 1];
			lineStrings[0] = gd.getName();
			// For all languages
			for (l = 0; l < langShortcuts.length; l++) {
				desc = gd.getDescription(langShortcuts[l]);
				if (desc == null) {
					desc = "";
				}

				lineStrings[l + 1] = desc;
			}
			al.addLine(new StringArrayListEntry(lineStrings));
		}
		return al;
	}

	/**
	 * Adds a generic damage to this event tree. Its name must not be used in this
	 * event tree. <br>
	 * Pre: gd != null. <br>
	 * Post: Damage is appended to list of generic damages of this event tree.
	 * 
	 * @param gd
	 *            The new generic damage.
	 * @return EditReturn with undo operation.
	 */
	public final EditReturn addGenericDamage(CGenericDamage gd) {
		Iterator i;
		CGenericDamage gd2;
		CEventTree.AddGenDamageUndo undo;

		// Does this name already exist?
		for (i = genericDamages.iterator(); i.hasNext();) {
			gd2 = (CGenericDamage) i.next();
			if (gd2.name.equals(gd.name) == true) {
				return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS,
						"A generic damage with this name already exists.", null);
			}
		}

		// Add damage to list
		genericDamages.add(gd);

		// The new damage is appended, so the default at index 0 stays first. Names are compared
		// with equals, which is case-sensitive.
		setChanged();
		undo = new CEventTree.AddGenDamageUndo(this, gd);
		return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
	}

	/**
	 * Removes a damage from this event tree. The damage must be part of this event
	 * tree. <br>
	 * Pre: gd != null. <br>
	 * Post: Damage is removed from the list of generic damages in this event tree.
	 */
	public final EditReturn removeGenericDamage(CGenericDamage gd) {
		CEventTree.RemoveGenDamageUndo undo;

		// Only an object already in the list is removed. A damage with an equal name but a
		// different object is rejected.
		if (genericDamages.contains(gd) == true) {
			genericDamages.remove(gd);
			setChanged();
			undo = new CEventTree.RemoveGenDamageUndo(this, gd);
			return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
		} else {
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS,
					"This generic damage doesn't belong to this event tree.", null);
		}
	}

	/**
	 * Inserts a case into the event tree. A template consequence is inserted below
	 * the new case as well. For an example, see CCrotch.insertConsequence. A case
	 * can only be added if the case (not its name!) is not already part of the
	 * condition. <br>
	 * Pre: condition != null, destIndex can be illegal. <br>
	 * Post: Case is inserted into condition, and a template consequence is inserted
	 * below it.
	 * 
	 * @param condition
	 *            The condition the case should be added to.
	 * @param newCase
	 *            The new case.
	 * @param destIndex
	 *            Index position the case should be placed into the condition. This
	 *            Index can be illegal, so that it is appended at the end of the
	 *            condition.
	 * @return EditReturn with undo operation.
	 */
	public final EditReturn addCase(CCondition condition, CCase newCase, int destIndex) {
		EditReturn r1, r2;
		CEventTree.AddRemoveCaseUndo undo;
		CCondition.ChangeCasesUndo undo2;

		// Insert the case into the given condition in database.
		if (condition == null) {
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "No condition given.", null);
		}
		if (conditions.contains(condition) == false) {
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS,
					"Given condition is no condition of this event tree.", null);
		}

		if (newCase == null) {
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "No case given.", null);
		}

		if (condition.cases.contains(newCase)) {
			r1 = new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Case already included in condition.", null);
		} else {
			// The case-list undo is built before the insertion.
			undo2 = new CCondition.ChangeCasesUndo(condition);
			// An illegal index appends the case at the end.
			if (destIndex >= 0 && destIndex < condition.cases.size()) {
				// Any destIndex outside 0 to size-1, including negative values, appends at the
				// end.
				condition.cases.add(destIndex, newCase);
			} else {
				condition.cases.add(newCase);
			}
			r1 = new EditReturn(EditReturn.Editcodes.CHANGED, "", undo2);
		}
		// Consequences are inserted only after the case is in the condition's list, and with the
		// same destIndex. An out-of-range destIndex therefore has to mean "append" in
		// insertConsequence too. The cast relies on the root being a crotch whenever the condition
		// is in this tree.
		if (r1.code == EditReturn.Editcodes.CHANGED) {
			// Insert a consequence template into all branches
			r2 = ((CCrotch) firstConsequence).insertConsequence(condition, destIndex);
			if (r2.code != EditReturn.Editcodes.CHANGED) {
				// No branch got a consequence, so the case is taken out of the list again.
				r1.getUndo().undo();
				return r2;
			}
			setChanged();
			resetP();
			// The combined undo holds both the case-list change and the consequence change, so one
			// undo reverts both.
			undo = new CEventTree.AddRemoveCaseUndo(this, r1.getUndo(), r2.getUndo());
			return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
		} else {
			// Case already included in condition.
			return r1;
		}
	}

	/**
	 * Removes a given case in a given condition of this tree. <br>
	 * Pre: condition != null, aCase can be illegal. <br>
	 * Post: Case is removed from condition and deleted from the tree. If aCase is
	 * illegal, nothing is done.
	 * 
	 * @param condition
	 *            The condition the case belongs to.
	 * @param aCase
	 *            The case to be removed. The case can be illegal.
	 */
	public final EditReturn removeCase(CCondition condition, CCase aCase) {
		EditReturn r1, r2;
		CEventTree.AddRemoveCaseUndo undo;
		CCondition.ChangeCasesUndo undo2;

		if (condition == null) {
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "No condition given.", null);
		}
		if (conditions.contains(condition) == false) {
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS,
					"Given condition is no condition of this event tree.", null);
		}
		// The case must belong to the condition before anything is touched. This also rejects a
		// null case.
		if (condition.indexOfCase(aCase) < 0) {
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS,
					"No case given or case doesn't belong to condition.", null);
		}

		// Delete the consequences first; the case can then be deleted.
		r2 = ((CCrotch) firstConsequence).removeConsequenceForCase(condition, aCase);
		// The consequences are removed before the case so the crotch can still find the case's
		// branches. At this point the condition's case list is untouched.
		if (r2.code != EditReturn.Editcodes.CHANGED) {
			return r2;
		}

		// Remove the case from the condition in the database.
		if (!condition.cases.contains(aCase)) {
			r1 = new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Case not included in condition.", null);
		} else {
			undo2 = new CCondition.ChangeCasesUndo(condition);
			condition.cases.remove(aCase);
			r1 = new EditReturn(EditReturn.Editcodes.CHANGED, "", undo2);
		}
		// If the case could not be taken out of the list, the consequence removal is rolled back
		// through its own undo. This keeps tree and list consistent.
		if (r1.code == EditReturn.Editcodes.CHANGED) {
			setChanged();
			resetP();
			undo = new CEventTree.AddRemoveCaseUndo(this, r1.getUndo(), r2.getUndo());
			return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
		} else {
			// case was not deleted in the database, so the removal of the consequences is
			// undone.
			r2.getUndo().undo();
			return r1;
		}
	}

	/**
	 * Inserts the condition given in newCondition into the event tree. The
	 * condition is inserted *after* the (existing) condition referenced by
	 * predecessor.<br>
	 * If predecessor is null, the new condition is inserted as the first one,
	 * before all existing conditions. In this case, only one consequence is
	 * connected to the new crotch.<br>
	 * Pre: newCondition != null, name of new condition not used in this event tree.
	 * If predecessor != null, it must point to a condition already existing in this
	 * event tree. <br>
	 * Post: Condition is inserted in the list of conditions of this event tree. If
	 * predecessor is null, only one consequence is attached to this condition. This
	 * consequence is a copy of the original first consequence.
	 * 
	 * @param predecessor
	 *            Insert new predecessor after this condition. Null if inserted as
	 *            first condition.
	 * @param newCondition
	 *            The new condition, containing valid cases.
	 * @return EditReturn
	 */
	public final EditReturn insertCondition(CCondition predecessor, CCondition newCondition) {
		EditReturn r2;
		IConsequence newConsequence;
		CCrotch newCrotch;
		CEventTree.ChangeConditionsUndo undo;

		if (newCondition == null) {
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "No condition given.", null);
		}
		if (conditions.contains(newCondition)) {
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "New condition is already part of this event tree.",
					null);
		}
		if (getCondition(newCondition.condition_name) != null) {
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS,
					"A condition with the given name is already part of this event tree.", null);
		}
		// The undo is built before any change, because it is also used below to roll back a failed
		// replaceCondition.
		undo = new CEventTree.ChangeConditionsUndo(this);

		// If inserted as first condition, only one consequence is connected.
		if (predecessor == null) {
			// With no predecessor the new condition becomes level 0. Its crotch gets a single
			// branch, which is a duplicate of the old root. The old root object is then replaced
			// by the new crotch.
			conditions.add(0, newCondition);
			// Create a crotch on the condition
			newCrotch = new CCrotch(this, null, newCondition);
			// Copy the first consequence and connect to the crotch.
			newConsequence = this.firstConsequence.duplicateBranch();
			newCrotch.setConsequence(0, newConsequence);
			newConsequence.setParentCrotch(newCrotch);
			// Set new first consequence.
			firstConsequence = newCrotch;

			// The condition was not the first one. The crotch structure must be added
			// somewhere in the existing crotch structure.
		} else { // if predecessor
			// A non-null predecessor requires an existing crotch. A tree that is still a single
			// damage only accepts a first condition.
			if (!(firstConsequence instanceof CCrotch)) {
				return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Predecessor must be null if first condition.",
						null);
			}
			if (conditions.contains(predecessor) == false) {
				return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS,
						"Given predecessor is no condition of this event tree.", null);
			}

			// We have to add the condition to the correct place in the conditions list.
			conditions.add(conditions.indexOf(predecessor) + 1, newCondition);

			// Call crotch' method here to connect to every consequence.
			r2 = ((CCrotch) firstConsequence).replaceCondition(predecessor, newCondition);

			// The condition is already in the list at this point. undo() must take it out again
			// together with any partial tree change.
			if (r2.code != EditReturn.Editcodes.CHANGED) {
				// Remove condition and undo event tree.
				undo.undo();
				return r2;
			}
			// Set undo to consequence replacement action
			undo.consequenceUndo = r2.getUndo();
		}
		setChanged();
		resetP();
		return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
	}

	/**
	 * Removes a condition from the event tree. The condition must be part of the
	 * tree, and it must not contain any cases. <br>
	 * If the condition to be deleted is the first one (position 0 in the list of
	 * conditions), then one branch of the crotch is just connected as a single
	 * consequence to the root of the tree. In all other cases, the condition is
	 * collapsed inside the crotch structure. <br>
	 * Pre: condition != null. <br>
	 * Post: The given condition is removed from the list of conditions in the tree.
	 * 
	 * @param condition
	 *            The condition to be removed.
	 * @return EditReturn in the local project context. The operation may not be
	 *         possible if the given condition is not part of the tree, or if it
	 *         still contains cases.
	 */
	public final EditReturn removeCondition(CCondition condition) {
		EditReturn r1;
		int conditionIndex;
		IConsequence newFirst;
		CEventTree.ChangeConditionsUndo undo;

		// If the condition is not part of the tree, it cannot be removed from it.
		if ((conditionIndex = conditions.indexOf(condition)) < 0) {
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Condition is not in event tree.", null);
		}
		// If the condition still has cases, the cases have to be removed first.
		if (condition.getNCases() != 0) {
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS,
					"Condition still contains cases. Delete cases first.", null);
		}
		undo = new CEventTree.ChangeConditionsUndo(this);

		// Remove the condition
		conditions.remove(conditionIndex);

		// Only conditions without cases reach this point. For the first level, branch 0 is
		// duplicated and detached from its parent crotch to become the new root. The other
		// branches of the old root crotch are dropped.
		if (conditionIndex == 0) {
			// The condition to be removed is the first one. A duplicate of the first
			// branch becomes the root consequence.
			newFirst = ((CCrotch) firstConsequence).getConsequence(0).duplicateBranch();
			newFirst.setParentCrotch(null);
			firstConsequence = newFirst;

			// If the condition was not the first one, the structure must be collapsed in
			// some place inside.
		} else {
			// The list entry is already removed here. On failure, undo() has to put it back before
			// r1 is returned.
			r1 = ((CCrotch) firstConsequence).collapseCondition(condition);
			if (r1.code != EditReturn.Editcodes.CHANGED) {
				// If condition can not be collapsed, undo everything.
				undo.undo();
				return r1;
			}
			undo.consequenceUndo = r1.getUndo();
		}
		setChanged();
		resetP();
		return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
	}

	/**
	 * Shifts a condition one place to the right, hereby swapping its position with
	 * the one below. <br>
	 * If the condition to be shifted is the first one, the first crotch is
	 * transposed. In other cases, the crotches at lower levels must be found and
	 * changed.
	 * 
	 * @param condition
	 *            The condition to be shifted.
	 * @return EditReturn with undo operation, may not succeed if the condition could
	 *         not be lifted in a lower crotch.
	 */
	public final EditReturn shiftConditionRight(CCondition condition) {
		EditReturn r1;
		CCondition newRoot;
		int conditionIndex;
		CEventTree.ChangeConditionsUndo undo;

		// If the condition is not part of the tree.
		if ((conditionIndex = conditions.indexOf(condition)) == -1) {
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Condition is not in event tree.", null);
		}
		// The last condition has no lower neighbour to swap with. Index 0 is allowed and handled
		// by transpose.
		if (conditionIndex == (conditions.size() - 1)) {
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Cannot shift the last condition.", null);
		}

		undo = new CEventTree.ChangeConditionsUndo(this);

		// Swap condition in the list of conditions.
		newRoot = (CCondition) conditions.get(conditionIndex + 1);
		// The list swap comes first, and the tree must follow it. For example, [A, B, C] shifting
		// A gives [B, A, C] and transposes the root crotch. Shifting B gives [A, C, B] and calls
		// liftCondition(B, C).
		conditions.set(conditionIndex, newRoot);
		conditions.set(conditionIndex + 1, condition);

		if (conditionIndex == 0) {
			// The first condition must be transposed with the second one.
			firstConsequence = ((CCrotch) firstConsequence).transpose();
		} else {
			r1 = ((CCrotch) firstConsequence).liftCondition(condition, newRoot);
			if (r1.code != EditReturn.Editcodes.CHANGED) {
				// If condition can not be lifted, don't change anything.
				undo.undo();
				return r1;
			}
			undo.consequenceUndo = r1.getUndo();
		}
		setChanged();
		resetP();
		return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
	}

	/**
	 * Shifts a condition one place to the left, hereby swapping its position with
	 * the one above. This calls shiftConditionRight on the condition above.
	 * 
	 * @param condition
	 *            The condition to be lifted one place.
	 * @return The EditReturn value returned from the shiftConditionRight call.
	 */
	public final EditReturn shiftConditionLeft(CCondition condition) {
		int conditionIndex;
		CCondition otherCondition;

		// If the condition is not part of the tree
		if ((conditionIndex = conditions.indexOf(condition)) == -1) {
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Condition is not in event tree.", null);
		}
		if (conditionIndex == 0) {
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Cannot shift the first condition.", null);
		}

		// Retrieve condition above, then really call shift right.
		otherCondition = (CCondition) conditions.get(conditionIndex - 1);
		// Shifting a condition left is the same as shifting its upper neighbour right. For
		// example, in [A, B, C], shifting C left shifts B right and gives [A, C, B].
		return shiftConditionRight(otherCondition);
	}

	public final EventTreeModes getEventTreeMode() {
		return mode;
	}

	/**
	 * Returns false and records no change when the mode is already set. There is no undo object
	 * for a mode change.
	 */
	public final boolean setEventTreeMode(EventTreeModes newMode) {
		if (mode == newMode) {
			return false;
		} else {
			setChanged();
			mode = newMode;
			resetP();
			return true;
		}
	}

	@Override
	public final boolean resetP() {
		// The cached risk and THR are cleared only when the base reset reports that it reset
		// something.
		if (super.resetP() == true) {
			steadyStateRisk = -1;
			thr = -1;
			return true;
		}
		return false;
	}

	/**
	 * Recomputes steadyStateRisk and, in CALC_THR mode, thr. It returns false without computing if
	 * any locally used generic basic event lacks the condition-event modifier. The lookup is
	 * repeated on every call.
	 */
	public final boolean calcSteadyState(ProgressMonitor aPrMon) {
		HashSet gbes;
		Iterator i;
		CGenericBasicEvent gbe;

		// Remove any old values that may exist.
		resetP();

		// All used generic basic events must be condition events.
		gbes = getLocallyUsedGBEs();
		// The check covers the whole set before any evaluation. A single non-condition event
		// aborts the calculation with an error message.
		for (i = gbes.iterator(); i.hasNext();) {
			gbe = (CGenericBasicEvent) i.next();
			if (gbe.isCondition() == false) {
				TextOutput
						.addText("Error: Modifier 'condition event' not set for Generic Basic Event '" + gbe.getName()
								+ "'. Go to library and set 'condition event' modifier.", TextOutput.TextCategories.Error);
				return false;
			}
		}

		// Calculate Steady State value.
		double mission = getProject().getProjectSystemLifeTime();

		// A false return leaves steadyStateRisk and thr at -1 and values not valid, because resetP
		// ran at the start.
		if (evaluateGBEs(gbes, aPrMon, CSystemModel.EvaluationModes.STEADYSTATE, -1, mission) == false) {
			return false;
		}

		// Calculate the risk.
		steadyStateRisk = firstConsequence.calcRisk();
		if (steadyStateRisk < 0) {
			return false;
		}
		// Set THR in the event tree.
		if (mode == EventTreeModes.CALC_THR) {
			// THR is the activation frequency at which the tree's risk just reaches maxRisk. For
			// example, maxRisk 1e-6 with steadyStateRisk 1e-3 gives thr 1e-3. A steadyStateRisk of
			// exactly 0 passes the check above, and the double division then yields Infinity
			// instead of throwing.
			thr = maxRisk / steadyStateRisk;
			firstConsequence.calcPathRisk(thr);
		} else {
			firstConsequence.calcPathRisk(actFrequency);
		}

		// Set all values to be valid.
		setValuesValid();
		// setValuesValid is only reached after every step succeeded. Until then getRisk keeps
		// returning -1.
		return true;

	}

	/**
	 * Equality is exact on doubles. A change clears calculated values, so getRisk returns -1 until
	 * the next calculation.
	 */
	public final EditReturn setActFrequency(double newFrequency) {
		if (actFrequency == newFrequency) {
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
		} else {
			// The undo is built before the field changes.
			CEventTree.FrequencyChangeUndo undo = new CEventTree.FrequencyChangeUndo(this);
			actFrequency = newFrequency;
			setChanged();
			resetP();
			return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
		}
	}

	/**
	 * Returns -1 until calcSteadyState has succeeded in CALC_THR mode. In CALC_RISK mode it stays
	 * -1.
	 */
	public final double getTHR() {
		return thr;
	}

	public final EditReturn setMaxRisk(double newMaxRisk) {
		if (maxRisk == newMaxRisk) {
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
		} else {
			// The undo is built before the field changes.
			CEventTree.MaxRiskChangeUndo undo = new CEventTree.MaxRiskChangeUndo(this);
			maxRisk = newMaxRisk;
			setChanged();
			resetP();
			return new EditReturn(EditReturn.Editcodes.CHANGED, "", undo);
		}
	}

	/**
	 * Returns the risk of this event tree. If the mode CALC_RISK is set, the steady
	 * state risk multiplied with the actually entered activation frequency is
	 * returned. If the mode CALC_THR is set, the steady state risk is returned. <br>
	 * Post: Returns -1 if risk could not be calculated.
	 * 
	 * @return -1 or the risk.
	 */
	public final double getRisk() {
		// Returns -1 both before any calculation and after any edit that invalidated values.
		if (steadyStateRisk < 0.0 || isValuesValid() == false) {
			return -1.0;
		}
		// For example, a steadyStateRisk of 2e-4 with actFrequency 0.5 gives 1e-4. In CALC_THR
		// mode the unscaled steady state risk is returned.
		if (mode == EventTreeModes.CALC_RISK) {
			return steadyStateRisk * actFrequency;
		} else {
			return steadyStateRisk;
		}

	}

	/**
	 * Returns the maximum damage risk of the first consequence of this event tree.
	 */
	public final double getMaxDamageRisk() {
		return firstConsequence.getMaxDamageRisk();
	}

	public final double getActFrequency() {
		return actFrequency;
	}

	public final double getMaxRisk() {
		return maxRisk;
	}

	/** Undo of the addition of a generic damage. */
	static class AddGenDamageUndo implements IUndo {
		private CEventTree eventTree;
		private CGenericDamage genericDamage;

		AddGenDamageUndo(CEventTree eventTree, CGenericDamage genericDamage) {
			this.eventTree = eventTree;
			this.genericDamage = genericDamage;
		}

		@Override
		public void undo() {
			eventTree.genericDamages.remove(genericDamage);
			eventTree.setChanged();
		}
	}

	/** Undo of the removal of a generic damage. */
	static class RemoveGenDamageUndo implements IUndo {
		private CEventTree eventTree;
		private CGenericDamage genericDamage;

		RemoveGenDamageUndo(CEventTree eventTree, CGenericDamage genericDamage) {
			this.eventTree = eventTree;
			this.genericDamage = genericDamage;
		}

		@Override
		public void undo() {
			eventTree.genericDamages.add(genericDamage);
			eventTree.setChanged();
		}
	}

	/** Undo of the addition or removal of a case: the change of the case list and of the consequences. */
	static class AddRemoveCaseUndo implements IUndo {
		private CEventTree eventTree;
		private IUndo caseListUndo;
		private IUndo consequenceUndo;

		AddRemoveCaseUndo(CEventTree eventTree, IUndo caseListUndo, IUndo consequenceUndo) {
			this.eventTree = eventTree;
			this.caseListUndo = caseListUndo;
			this.consequenceUndo = consequenceUndo;
		}

		@Override
		public void undo() {
			consequenceUndo.undo();
			caseListUndo.undo();
			eventTree.setChanged();
			eventTree.resetP();
		}
	}

	/**
	 * Undo of a change of the conditions: restores the condition list and the first consequence, and undoes
	 * the change of the consequences below, if one is set.
	 */
	static class ChangeConditionsUndo implements IUndo {
		private CEventTree eventTree;
		private ArrayList savedConditions;
		private IConsequence savedFirstConsequence;
		/** Undo of the change of the crotches, set after that change; null if none. */
		IUndo consequenceUndo = null;

		ChangeConditionsUndo(CEventTree eventTree) {
			this.eventTree = eventTree;
			// A copy, so that later changes of the list do not alter the snapshot.
			savedConditions = new ArrayList(eventTree.conditions);
			savedFirstConsequence = eventTree.firstConsequence;
		}

		@Override
		public void undo() {
			if (consequenceUndo != null) {
				consequenceUndo.undo();
			}
			eventTree.conditions = savedConditions;
			eventTree.firstConsequence = savedFirstConsequence;
			eventTree.setChanged();
			eventTree.resetP();
		}
	}

	/** Undo of a change of the activation frequency. */
	static class FrequencyChangeUndo implements IUndo {
		private CEventTree eventTree;
		private double savedActFrequency;

		FrequencyChangeUndo(CEventTree eventTree) {
			this.eventTree = eventTree;
			savedActFrequency = eventTree.actFrequency;
		}

		@Override
		public void undo() {
			eventTree.actFrequency = savedActFrequency;
			eventTree.setChanged();
			eventTree.resetP();
		}
	}

	/** Undo of a change of the maximum risk. */
	static class MaxRiskChangeUndo implements IUndo {
		private CEventTree eventTree;
		private double savedMaxRisk;

		MaxRiskChangeUndo(CEventTree eventTree) {
			this.eventTree = eventTree;
			savedMaxRisk = eventTree.maxRisk;
		}

		@Override
		public void undo() {
			eventTree.maxRisk = savedMaxRisk;
			eventTree.setChanged();
			eventTree.resetP();
		}
	}

}
