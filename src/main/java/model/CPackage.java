package model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeSet;

import model.faulttree.CFaultTree;
import model.faulttree.CGateEvent;

/**
 * A package is a named group of models with one library of generic basic events.
 * The first package of a project is its global package; its library is the project-wide one and
 * its models can be referred to from all packages.
 */
public final class CPackage {

	/** The project of this package, set when the project takes the package */
	public CProject project = null;

	/** The name of the package */
	String packageName;

	/** true for the global package of the project */
	boolean global = false;

	/** true if the library of this package is the project-wide library */
	boolean globalLibrary = false;

	/** true when the package has been loaded completely */
	public boolean loaded = false;

	/** The name of the library of this package */
	final String libraryName;

	/** The models of this package */
	private final ArrayList models = new ArrayList();

	/** The library of this package */
	private final CLibrary library;

	/**
	 * Creates a new, empty package with an empty library and adds it to the project.
	 * The first package of a project becomes its global package.
	 * @param aProject the project
	 * @param aName the name of the package
	 */
	public CPackage(CProject aProject, String aName) {
		this.packageName = aName;
		this.libraryName = aName;
		this.global = aProject.attachGlobalPackage(this);
		this.globalLibrary = this.global;
		aProject.addPackage(this);
		this.library = new CLibrary(this);
	}

	/**
	 * @param n a name for a model or the library
	 * @return true if n can be used as a name in this package
	 */
	public final boolean isValidModelName(String n) {
		return (n != null) && !n.isBlank();
	}

	/**
	 * @return the name of the package
	 */
	public final String getPackageName() {
		return packageName;
	}

	/**
	 * @param n the new name of the package
	 */
	public final void setPackageName(String n) {
		packageName = n;
	}

	@Override
	public final String toString() {
		return packageName;
	}

	/**
	 * @return true for the global package of the project
	 */
	public final boolean isGlobalPackage() {
		return global;
	}

	/**
	 * @return the library of this package
	 */
	public final CLibrary getLibrary() {
		return library;
	}

	/**
	 * Add a model to this package, if it is not yet part of it.
	 * @param model the model
	 */
	public final void addModel(CModel model) {
		if (!models.contains(model)) {
			models.add(model);
		}
	}

	/**
	 * Takes a model out of this package.
	 * @param model the model
	 */
	public final void removeModel(CModel model) {
		models.remove(model);
	}

	/**
	 * @return the number of models in this package
	 */
	public final int getNModels() {
		return models.size();
	}

	/**
	 * @param n the name of the model
	 * @return the model of this package with the given name or null
	 */
	public final CModel getModel(String n) {
		for (Object o : models) {
			CModel m = (CModel) o;
			if (m.getName().equals(n)) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Looks for the system model in this package and then in the global package, whose models can be
	 * referred to from all packages.
	 * @param n the name of the system model
	 * @return the system model with the given name or null
	 */
	public final CSystemModel getSystemModel(String n) {
		CModel m = getModel(n);
		if (m instanceof CSystemModel) {
			return (CSystemModel) m;
		}
		if (!global && (project != null) && (project.getGlobalPackage() != null)) {
			return project.getGlobalPackage().getSystemModel(n);
		}
		return null;
	}

	/**
	 * @return the names of the fault trees of this package
	 */
	public final TreeSet<String> getSortedTreeNames() {
		TreeSet<String> names = new TreeSet<String>();
		for (Object o : models) {
			if (o instanceof CFaultTree) {
				names.add(((CFaultTree) o).getName());
			}
		}
		return names;
	}

	/**
	 * @return the names of the system models of this package
	 */
	public final TreeSet<String> getSortedSystemModelNames() {
		TreeSet<String> names = new TreeSet<String>();
		for (Object o : models) {
			if (o instanceof CSystemModel) {
				names.add(((CSystemModel) o).getName());
			}
		}
		return names;
	}

	/**
	 * Invalidates the calculated values of all models of this package.
	 */
	public final void resetP() {
		for (Object o : models) {
			((CModel) o).resetP();
		}
	}

	/* ---------------------------------- Generic basic events ---------------------------------- */

	/**
	 * Looks for the generic basic event in the library of this package and then in the global
	 * library.
	 * @param n the name of the generic basic event
	 * @return the generic basic event or null
	 */
	public final CGenericBasicEvent getGenericBasicEventInclGlobal(String n) {
		CGenericBasicEvent gbe = library.getGenericBasicEvent(n);
		if ((gbe == null) && !global && (project != null) && (project.getGlobalPackage() != null)) {
			gbe = project.getGlobalPackage().getLibrary().getGenericBasicEvent(n);
		}
		return gbe;
	}

	/**
	 * Creates a new generic basic event with default values in the library of this package.
	 * Nothing is created if the name is illegal or already used.
	 * @param n the name of the new generic basic event
	 * @return the result of the edit
	 */
	public final EditReturn createGenericBasicEvent(String n) {
		return addGenericBasicEvent(new CGenericBasicEvent(library, n));
	}

	/**
	 * Adds a generic basic event made for the library of this package to it.
	 * Nothing is added if the name is illegal or already used.
	 * @param gbe the generic basic event
	 * @return the result of the edit
	 */
	public final EditReturn addGenericBasicEvent(CGenericBasicEvent gbe) {
		String n = gbe.getName();
		if (!isValidGBEName(n)) {
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Error: '" + n + "' is no valid name of a generic basic event.", null);
		}
		if (!library.addEvent(gbe, false)) {
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Error: Generic Basic Event named '" + n + "' already exists.", null);
		}
		return new EditReturn(EditReturn.Editcodes.CHANGED, "Generic basic event '" + n + "' created.", new CPackage.GBECreateUndo(library, gbe));
	}

	/**
	 * Creates a new generic basic event in the library of this package as a copy of the template.
	 * Nothing is created if the name is illegal or already used.
	 * @param n the name of the new generic basic event
	 * @param template the generic basic event whose values are copied
	 */
	public final void createGenericBasicEvent(String n, CGenericBasicEvent template) {
		if (!isValidGBEName(n)) {
			return;
		}
		CGenericBasicEvent gbe = template.duplicate();
		gbe.rename(n, GBElifetime.TEMPORARY);
		library.addEvent(gbe, false);
	}

	/**
	 * @param n a name for a generic basic event
	 * @return true if the name is legal
	 */
	private static boolean isValidGBEName(String n) {
		return (n != null) && !n.isBlank() && !n.contains("+") && !n.contains(".");
	}

	/**
	 * @return the generic basic event of the library of this package that was modified last, or null
	 */
	public final CGenericBasicEvent getLatestGenericBasicEvent() {
		CGenericBasicEvent latest = null;
		for (int i = 0; i < library.getNGenericBasicEvents(); i++) {
			CGenericBasicEvent gbe = library.getGenericBasicEvent(i);
			if ((latest == null) || (gbe.getLastModificationTime() >= latest.getLastModificationTime())) {
				latest = gbe;
			}
		}
		return latest;
	}

	/**
	 * Renames a generic basic event of the library of this package.
	 * @param gbe the generic basic event
	 * @param n the new name
	 * @return the result of the edit
	 */
	public final EditReturn setGBEName(CGenericBasicEvent gbe, String n) {
		if (!isValidGBEName(n)) {
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Error: '" + n + "' is no valid name of a generic basic event.", null);
		}
		CPackage.GBENameChangeUndo u = new CPackage.GBENameChangeUndo(gbe);
		if (!gbe.rename(n, GBElifetime.PERMANENT)) {
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS,
				"Cannot rename generic basic event '" + gbe.getName() + "' to '" + n + "'.", null);
		}
		return new EditReturn(EditReturn.Editcodes.CHANGED, "", u);
	}

	/**
	 * @param lib a library
	 * @return the generic basic events of the given library that are used in the models of this package
	 */
	public final HashSet<CGenericBasicEvent> getUsedGBEs(CLibrary lib) {
		HashSet<CGenericBasicEvent> gbes = new HashSet<CGenericBasicEvent>();
		for (Object o : models) {
			gbes.addAll(((CModel) o).getLocallyUsedGBEs(lib));
		}
		return gbes;
	}

	/* ---------------------------------- References ---------------------------------- */

	/**
	 * @param gbe a generic basic event
	 * @return the models of this package that use the generic basic event
	 */
	public final ArrayList getLocallyReferringModels(CGenericBasicEvent gbe) {
		ArrayList result = new ArrayList();
		for (Object o : models) {
			if (((CModel) o).hasReferenceTo(gbe)) {
				result.add(o);
			}
		}
		return result;
	}

	/**
	 * @param m a model
	 * @return the other models of this package that have links to the given model
	 */
	public final ArrayList getLinksInOtherModels(CModel m) {
		ArrayList result = new ArrayList();
		for (Object o : models) {
			if ((o != m) && ((CModel) o).hasLinkTo(m)) {
				result.add(o);
			}
		}
		return result;
	}

	/**
	 * @param m a model
	 * @return true if another model of this package has a link to the given model or, for fault
	 *         trees, a transfer gate referring to it
	 */
	public final boolean isReferenceInOtherModel(CModel m) {
		for (Object o : models) {
			if (o == m) {
				continue;
			}
			if (((CModel) o).hasLinkTo(m)) {
				return true;
			}
			if ((o instanceof CFaultTree) && (m instanceof CFaultTree)
				&& ((CFaultTree) o).hasLocalReferenceTo((CFaultTree) m)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param gate a gate
	 * @return the fault trees of this package with transfer gates referring to the given gate
	 */
	public final ArrayList getLocallyReferringTrees(CGateEvent gate) {
		ArrayList result = new ArrayList();
		for (Object o : models) {
			if ((o instanceof CFaultTree) && ((CFaultTree) o).isReferredEvent(gate)) {
				result.add(o);
			}
		}
		return result;
	}

	/**
	 * @param gate a gate
	 * @return the transfer gates of the fault trees of this package referring to the given gate
	 */
	public final ArrayList getReferringGates(CGateEvent gate) {
		ArrayList result = new ArrayList();
		for (Object o : models) {
			if (o instanceof CFaultTree) {
				result.addAll(((CFaultTree) o).getTransferInGates(gate));
			}
		}
		return result;
	}

	/* ---------------------------------- Texts ---------------------------------- */

	/**
	 * @return a summary of this package: its name, models and library
	 */
	final String getSummary() {
		String output = "Package '" + packageName + "': " + models.size() + " model(s), "
			+ library.getNGenericBasicEvents() + " generic basic event(s)\n";
		for (Object o : models) {
			output = output + "  " + ((CModel) o).getName() + "\n";
		}
		return output;
	}

	/**
	 * @return the loader message about the library of this package
	 */
	final String getLoaderInfo() {
		return "Library of package '" + packageName + "' loaded with " + library.getNGenericBasicEvents()
			+ " generic basic event(s).";
	}

	/**
	 * Undo of the creation of a generic basic event: takes the event out of the library.
	 */
	private static final class GBECreateUndo implements IUndo {
		private final CLibrary library;
		private final CGenericBasicEvent gbe;

		GBECreateUndo(CLibrary library, CGenericBasicEvent gbe) {
			this.library = library;
			this.gbe = gbe;
		}

		@Override
		public void undo() {
			library.events.remove(gbe);
			library.setChanged();
		}
	}

	/**
	 * Undo of the renaming of a generic basic event
	 */
	private static final class GBENameChangeUndo implements IUndo {
		private final CGenericBasicEvent gbe;
		private final String oldName;

		GBENameChangeUndo(CGenericBasicEvent gbe) {
			this.gbe = gbe;
			this.oldName = gbe.getName();
		}

		@Override
		public void undo() {
			gbe.rename(oldName, GBElifetime.PERMANENT);
		}
	}
}
