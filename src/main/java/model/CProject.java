package model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import model.eventtree.CEventTree;
import model.faulttree.CFaultTree;
import model.markov.CMarkovModel;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * This class implements the project.
 *
 * <p>
 * It is an abstracted description of the project, which contains a fault tree model, for example.
 * </p>
 *
 */
public final class CProject {
	/**
	 * Result of the creation of a project or package member
	 */
	public static enum CreationStates {
		/** created successfully */
		OK,
		/** creation failed */
		NOK
	}

	//Outdated
	private static final Namespace v6Namespace = Namespace
		.getNamespace("ftprojectns");

	/**
	 * Namespace of the current format. Both the project reader and writer and the packMember
	 * element use it.
	 */
	public static final Namespace COMMONNS = Namespace.getNamespace("com",
		"http://www.xml-schemas.example/fusasu/xml/common");

	public static final Namespace XsiNamespace = Namespace
		.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");

	public static final String CommonXsdLoc = "http://www.xml-schemas.example/fusasu/xml/common https://www.xml-schemas.example/fusasu/xml/common.xsd";

	/**
	 * Shared default event. getUsedGBEs never reports it.
	 */
	public static final CGenericBasicEvent DEFAULT_GBE = new CGenericBasicEvent(
		"DEFAULT");

	private String projectName = "Default";

	private CIntlDescriptions descriptions = new CIntlDescriptions();

	private CFaultTree.FTEvaluationTypes evaluationType = CFaultTree.FTEvaluationTypes.QUANTITATIVE;
	private CMarkovModel.MarkovFrequencyModes markovFrequencyMode = CMarkovModel.MarkovFrequencyModes.DEVIDE_BY_A;
	private CEventTree.EventTreeModes eventTreeMode = CEventTree.EventTreeModes.CALC_THR;

	/**
	 * Default mission time. The same value is passed to Conversions.s2d as the fallback when
	 * reading.
	 */
	private double systemLifeTime = 87600;
	/**
	 * -1 is kept when DT is absent and is set again when its text is not a number.
	 */
	private double timeStep = -1;

	private CPackage globalPackage;

	private final ArrayList packages = new ArrayList();

	boolean loaded = false;

	/**
	 * true if the project was read from the v6 format
	 */
	boolean legacy = false;

	private boolean changed = false;
	private final ArrayList changeListeners = new ArrayList();

	/**
	 * Status of the project. true iff the project was created and stored successfully.
	 */
	private CProject.CreationStates status = CProject.CreationStates.NOK;

	/**
	 * This is a creator for a project element. It uses a valid Element, which contains a project model and all its
	 * contents. The project contains the mission time, the description and the evaluation type, for example.
	 *
	 * @param projectElement the base project element
	 * @param n The project name.
	 */
	public CProject(String n, Element projectElement) {
		// This constructor never sets globalPackage; it stays null until attachGlobalPackage. If
		// the namespace is neither the common nor the v6 one, nothing is read and status stays
		// NOK.
		this.projectName = n;

		Namespace nspace = projectElement.getNamespace();

		if (COMMONNS.equals(nspace)) {
			Element missiontimeEle;

			Element intlDescriptionEle = projectElement.getChild("intlDescriptions", COMMONNS);
			if (intlDescriptionEle != null) {
				this.descriptions = new CIntlDescriptions(intlDescriptionEle);
			}

			// Only the description and the mission time are read from the current format.
			// Evaluation type, modes and time step keep their defaults.
			if ((missiontimeEle = projectElement.getChild("missiontime", COMMONNS)) != null) {
				systemLifeTime = Conversions
					.s2d(missiontimeEle.getText(), 87600);
			}

			status = CProject.CreationStates.OK;
		} else if (v6Namespace.equals(nspace)) {
			//Use v6 namespace

			Element currentElement;
			String key, value;

			legacy = true;

			// In the v6 layout the description is the text of a "desc" element.
			Element intlDescriptionEle = projectElement.getChild("desc", v6Namespace);

			if (intlDescriptionEle != null) {
				this.descriptions.setFirstDescription(intlDescriptionEle.getText());
			}

			List children = projectElement.getChildren("data", v6Namespace);

			for (Object child0 : children) {
				currentElement = (Element) child0;

				if (currentElement != null) {
					key = currentElement.getAttributeValue("key");

					if (key == null) {
						continue;
					}

					// Keys are case-insensitive, and unknown keys are skipped. PROJECT_TYPE and
					// QUALITATIVE both set evaluationType, so whichever comes later in the file
					// wins.
					switch (key.toUpperCase()) {
						case "PROJECT_TYPE":
							value = currentElement.getText();
							// Any value other than QUALITATIVE, including an empty one, gives
							// QUANTITATIVE.
							switch (value.toUpperCase()) {
								case "QUALITATIVE":
									this.evaluationType = CFaultTree.FTEvaluationTypes.QUALITATIVE;
									break;
								default:
									this.evaluationType = CFaultTree.FTEvaluationTypes.QUANTITATIVE;
									break;
							}
							break;
						case "QUALITATIVE":
							if (Boolean.parseBoolean(currentElement.getText())) {
								this.evaluationType = CFaultTree.FTEvaluationTypes.QUALITATIVE;
							} else {
								this.evaluationType = CFaultTree.FTEvaluationTypes.QUANTITATIVE;
							}
							break;
						case "MARKOVFREQMODE":
							value = currentElement.getText().toUpperCase();
							// Values are matched after upper-casing. An unrecognised value leaves
							// the current mode unchanged.
							if (value
								.equals("DEVIDE_BY_A")) {
								this.markovFrequencyMode = CMarkovModel.MarkovFrequencyModes.DEVIDE_BY_A;
							} else if (value.equals("DEVIDE_BY_1MP_OK")) {
								this.markovFrequencyMode = CMarkovModel.MarkovFrequencyModes.DEVIDE_BY_1MP_OK;
							}

							break;
						case "EVENTTREE_MODE":
							value = currentElement.getText().toUpperCase();
							if (value
								.equals("CALCTHR")) {
								this.eventTreeMode = CEventTree.EventTreeModes.CALC_THR;
							} else if (value
								.equals("CALCRISK")) {
								this.eventTreeMode = CEventTree.EventTreeModes.CALC_RISK;
							}

							break;
						case "DT":
							try {
								this.timeStep = Double
									.parseDouble(currentElement.getText());
							} catch (NumberFormatException e) {
								this.timeStep = -1;
							}

							break;
						case "MISSION_TIME":
							this.systemLifeTime = Conversions
								.s2d(currentElement.getText(), 87600);
							break;
						default:
							break;
					}
				}
			}

			status = CProject.CreationStates.OK;
		}
	}

	/**
	 * Constructor
	 *
	 * @param n name of the project
	 */
	public CProject(String n) {
		this.projectName = n; //Normal or from file
		// This constructor builds its own global package named after the project, so the project
		// is OK and changed right away.
		globalPackage = new CPackage(this, n);

		changed = true;
		status = CProject.CreationStates.OK;
	}

	/* ************************************************************************************************************** */
	//project files functions

	/**
	 * Stores the data to xml. It uses the version 7 format.
	 *
	 * This function does only provide the project xml-header with version number. Data of packages and models are stored
	 * in package folders.
	 *
	 * @return The project xml-element.
	 */
	public final Element toXMLElement() {
		// Writes only the project header: version, description and mission time. Evaluation type,
		// modes and time step are not written, so they come only from v6 files.
		Element rootNode = new Element("project", COMMONNS);
		rootNode.addNamespaceDeclaration(XsiNamespace);
		rootNode.setAttribute("schemaLocation", CommonXsdLoc, XsiNamespace);

		Element fusasuVersionEle = new Element("fusasuVersion", COMMONNS);
		fusasuVersionEle.setText("7.1");
		rootNode.addContent(fusasuVersionEle);

		Element currElement;

		//Description
		rootNode.addContent(descriptions.marshalToXml());

		//SystemLife Time
		currElement = new Element("missiontime", COMMONNS);
		currElement.setText(Double.toString(systemLifeTime));
		rootNode.addContent(currElement);

		// Building the element clears the changed flag and notifies listeners, even when nothing
		// had changed.
		clearChanged();

		return rootNode;
	}

	/* ************************************************************************************************************** */
	//Creation status

	/**
	 * Attaches the global package.
	 *
	 * @param globalPackage the global package
	 * @return True, if the package has been attached. This only happens once. If the package had already been attached,
	 * all further calls will not attach and return false.
	 */
	final boolean attachGlobalPackage(CPackage globalPackage) {
		// Only the first call attaches and sets status OK. Later calls leave the existing package
		// in place.
		if (this.globalPackage == null) {
			this.globalPackage = globalPackage;

			status = CProject.CreationStates.OK;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the v6 project namespace
	 *
	 * @return the v6 project namespace
	 */
	public static Namespace getV6ProjectNamespace() {
		return v6Namespace;
	}

	/**
	 * Returns the v7 project namespace
	 *
	 * @return the v7 project namespace
	 */
	public static Namespace getV7CommonNamespace() {
		return COMMONNS;
	}

	public final CProject.CreationStates getStatus() {
		return status;
	}

	/**
	 * Reads the changed flag. If true, it is implied that the project data has changed and needs to be saved.
	 *
	 * @return true, iff the project data has changed and needs to be saved
	 */
	public final boolean isChanged() {
		return changed;
	}

	/**
	 * Sets the changed flag and informs all change listeners.
	 */
	public final void setChanged() {
		changed = true;

		fireChangeListeners();
	}

	/**
	 * Clears the changed flag and informs change listeners.
	 *
	 * This functionality is mainly for the whole project saving.
	 */
	public final void clearChanged() {
		changed = false;

		fireChangeListeners();
	}

	/**
	 * Setting the project name
	 *
	 * @param n the new project name
	 * @return true, iff the project name has been changed
	 */
	public final boolean setProjectName(String n) {
		// The same name returns false without notifying listeners. A null n throws
		// NullPointerException.
		if (n.equals(projectName)) {
			return false;
		}

		projectName = n;

		// Keeps the global package's name equal to the project name. This throws if no global
		// package has been attached yet.
		globalPackage.setPackageName(projectName);

		setChanged();

		return true;
	}

	/**
	 * Reads the project name.
	 *
	 * @return the project name
	 */
	public final String getProjectName() {
		return projectName;
	}

	/* ************************************************************************************************************** */
	//Descriptions

	/**
	 * Sets the description. This function also uses the functionality of CIntlDescription and does not need FT
	 *
	 * @param l best available language
	 * @param d description for the event
	 * @return true, iff the description has been changed, thus only false, iff language and description/shortText are
	 * not changed
	 */
	public final boolean setDescription(String l, String d) {
		if (descriptions.setDescription(l, d)) {
			setChanged();

			return true;
		}

		return false;
	}

	/**
	 * Returns a reference of the descriptions.
	 *
	 * This is for copy & paste
	 *
	 * @return descriptions
	 */
	public final CIntlDescriptions getDescriptions() {
		return descriptions;
	}

	/**
	 * Returns the description, possibly in different language
	 *
	 * @param lang If set, the description will be directly selected. If null, the default description will be chosen
	 *             which will either the description of the project or the first part of the default description.
	 * @return The description.
	 */
	public final String getDescription(String lang) {
		return descriptions.getDescription(lang);
	}

	/* ************************************************************************************************************** */
	//Project global values

	/**
	 * Reads the system life time of {@link CProject}.
	 *
	 * @return the system life time
	 */
	public final double getProjectSystemLifeTime() {
		return systemLifeTime;
	}

	/**
	 * Sets the mission time of the whole project.
	 *
	 * @param systemlt the project's mission time / system life time.
	 * @return true, if the mission time has been changed
	 */
	public final boolean setProjectSystemLifeTime(double systemlt) {
		if (systemlt == systemLifeTime) {
			return false;
		}

		// Listeners are notified before the new value is stored, so during the callback they still
		// read the old mission time.
		setChanged();

		systemLifeTime = systemlt;

		//All values of the probability are invalid, when the mission time changed:
		for (Object package1 : packages) {
			CPackage pack = (CPackage) package1;

			pack.resetP();
		}

		return true;
	}

	/**
	 * Reads the evaluation type of {@link CProject}.
	 *
	 * @return the evaluation type
	 */
	@Deprecated
	public final CFaultTree.FTEvaluationTypes getEvaluationType() {
		return evaluationType;
	}

	/**
	 * Reads the markov frequency mode of {@link CProject}.
	 *
	 * @return the markov frequency mode
	 */
	@Deprecated
	public final CMarkovModel.MarkovFrequencyModes getMarkovFrequencyMode() {
		return markovFrequencyMode;
	}

	/**
	 * Reads the event tree mode of {@link CProject}.
	 *
	 * @return the event tree mode
	 */
	@Deprecated
	public final CEventTree.EventTreeModes getEventTreeMode() {
		return eventTreeMode;
	}

	/* ************************************************************************************************************** */
	//Others

	/**
	 * Returns a package with the given name
	 *
	 * @param n The name of the package to be retrieved
	 * @return The package with the given name
	 */
	public final CPackage getPackage(String n) {
		if (n == null) {
			return null;
		}

		for (Object package1 : packages) {
			CPackage pack = (CPackage) package1;

			// Names match case-insensitively, so "Abc" and "abc" count as the same package.
			if (pack.packageName.compareToIgnoreCase(n) == 0) {
				return pack;
			}
		}

		return null;
	}

	/**
	 * Returns the number of packages
	 *
	 * @return the number of packages
	 */
	public final int getNPackages() {
		return packages.size();
	}

	/**
	 * Returns the package with the index nr
	 *
	 * @param nr The given index
	 * @return The package with the given index
	 */
	public final CPackage getPackage(int nr) {
		if (nr < 0) {
			return null;
		}

		if (nr >= packages.size()) {
			return null;
		}

		return (CPackage) packages.get(nr);
	}

	/**
	 * Returns a reference to the global package
	 *
	 * @return The global package
	 */
	public final CPackage getGlobalPackage() {
		return globalPackage;
	}

	/**
	 * Adds the package to this project, if no package with the same name exists.
	 */
	final boolean addPackage(CPackage p) {
		// A package whose name matches an existing one case-insensitively is rejected, and project
		// is not set.
		if (getPackage(p.packageName) != null) {
			return false;
		}

		if (!packages.contains(p)) {
			packages.add(p);
		}

		// The project back-reference is set even when the package was already listed.
		p.project = this;

		return true;
	}

	/**
	 * Returns a sorted list of the names of non-global packages, preceded by the name of the global package.
	 *
	 * @return the global package name followed by the sorted non-global package names
	 */
	public final List getSortedPackageNames() {
		// The global package is skipped in the loop and then inserted at index 0 after sorting, so
		// it always comes first. For packages "b" and "a" with global package "G", the result is
		// G, a, b.
		var names = new ArrayList(packages.size());

		for (Object package1 : packages) {
			CPackage p = (CPackage) package1;

			if (!p.global) {
				names.add(p.packageName);
			}
		}

		// Natural String order, which is case-sensitive, so upper-case names sort before
		// lower-case ones.
		Collections.sort(names);
		names.add(0, globalPackage.packageName);

		return names;
	}

	/**
	 * Returns an unordered list of all packages.
	 *
	 * It returns a copy of the list. Changing the returned list does not influence this object.
	 *
	 * @return unordered list of packages
	 */
	public final List getPackages() {
		// A new list holding the same package objects; the packages themselves are not copied.
		return new ArrayList(packages);
	}

	/**
	 * Removes the given package from the project, if it is an empty package.
	 *
	 * @param pack the package to be removed
	 * @return the result of the edit operation
	 */
	public final EditReturn removePackage(CPackage pack) {
		if (!packages.contains(pack)) {
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Model not found in package.", null);
		}

		// The global package can never be removed.
		if (pack.isGlobalPackage()) {
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Cannot remove global package.", null);
		}

		// Only empty packages can be removed, so no models are lost here.
		if (pack.getNModels() != 0) {
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS,
				"Cannot remove package, because package contains models.", null);
		}

		// Reset before removal, while the package is still part of the project.
		pack.resetP(); //This package and all underlying packages must be calculated again.

		// The undo is built before the package leaves the list.
		CProject.RemovePackageUndo u = new CProject.RemovePackageUndo(this, pack);

		packages.remove(pack);

		return new EditReturn(EditReturn.Editcodes.CHANGED, "", u);
	}

	/**
	 * Generates a summary of all packages
	 *
	 * @return the summary of all packages
	 */
	final String getPackagesSummary() {
		String output = "";
		for (Object package1 : packages) {
			CPackage p = (CPackage) package1;

			// The global package is left out of the summary.
			if (!p.global) {
				output = output + p.getSummary();
			}
		}

		return output;
	}

	/**
	 * Returns all GBEs used in the packages. Thus also the library ones.
	 *
	 * @return all GBEs used in the packages. Library files included.
	 */
	public final HashSet getUsedGBEs() {
		HashSet gbes = new HashSet();

		// Without a global package there is no library to pass in, so the result is empty.
		if (globalPackage == null) {
			return gbes; //No GBEs
		}

		for (Object package1 : packages) {
			CPackage pack = (CPackage) package1;

			gbes.addAll(pack.getUsedGBEs(globalPackage.getLibrary()));
		}

		// The shared default event is removed after collecting, so no package can report it.
		gbes.remove(DEFAULT_GBE);

		return gbes;
	}

	/**
	 * Returns whether a model is referenced in another model.
	 *
	 * @param m The model to check for references
	 * @return true, if the model is referenced in another model
	 */
	public final boolean isReferenceInOtherModel(CModel m) {
		if (m == null) {
			return false;
		}

		for (Object package1 : packages) {
			CPackage pack = (CPackage) package1;
			if (pack.isReferenceInOtherModel(m)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns all links in other models referencing the given model.
	 *
	 * @param m The model for which the links in other models need to be searched.
	 * @return References to the links in other models within a list.
	 */
	public final List getLinksInOtherModels(CModel m) {
		List list = new ArrayList();

		if (m == null) {
			return list;
		}

		for (Object package1 : packages) {
			CPackage pack = (CPackage) package1;

			list.addAll(pack.getLinksInOtherModels(m));
		}

		return list;
	}

	/**
	 * Returns all locally accessible models referencing the given GenericBasicEvent.
	 *
	 * This is only the local reference. The model from the library is not searched for references.
	 *
	 * @param gbe The GenericBasicEvent for which all models need to be searched for.
	 * @return An ArrayList with all models locally referencing the given GBE (not the one from a library).
	 */
	public final ArrayList getLocallyReferringModels(CGenericBasicEvent gbe) {
		ArrayList referringModel = new ArrayList();

		for (Object package1 : packages) {
			CPackage pack = (CPackage) package1;
			referringModel.addAll(pack.getLocallyReferringModels(gbe));
		}

		return referringModel;
	}

	/* ************************************************************************************************************** */
	//Change listeners

	/**
	 * Adds a change listener to this model.
	 *
	 * @param cl the change listener
	 */
	public final void addChangeListener(ChangeListener cl) {
		if (!changeListeners.contains(cl)) {
			changeListeners.add(cl);
		}
	}

	/**
	 * Removes a change listener to this model.
	 *
	 * @param cl the change listener
	 */
	public final void removeChangeListener(ChangeListener cl) {
		changeListeners.remove(cl);
	}

	/**
	 * Informes all change listeners
	 */
	private void fireChangeListeners() {
		//Traverse the array backwards.
		for (int i = changeListeners.size() - 1; i >= 0; i--) {
			final ChangeListener cl = (ChangeListener) changeListeners.get(i);
			// Each listener gets its own event with the project as its source.
			ChangeEvent ce = new ChangeEvent(this);

			cl.stateChanged(ce);
		}
	}

	/**
	 * Undo of the removal of a package
	 */
	static final class RemovePackageUndo implements IUndo {
		private final CProject project;
		private final CPackage pack;
		private final int index;

		/**
		 * Must be created before the package is removed.
		 *
		 * @param project the project
		 * @param pack the package to be removed
		 */
		RemovePackageUndo(CProject project, CPackage pack) {
			this.project = project;
			this.pack = pack;
			this.index = project.packages.indexOf(pack);
		}

		@Override
		public void undo() {
			if (!project.packages.contains(pack)) {
				project.packages.add(index, pack);
			}
		}
	}
}
