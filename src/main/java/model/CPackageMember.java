package model;

import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom2.Element;
import org.jdom2.Namespace;

import view.TextOutput;
import view.TextOutput.TextCategories;

/**
 * Class that represents a member of a package, i.e. a model or a library.
 */
public abstract class CPackageMember {

	public String name = "";
	public CIntlDescriptions descriptions = new CIntlDescriptions();

	protected long lastModificationTime;
	public CPackage pack = null; //Reference to the package to which this model belongs

	private boolean changed;
	public CProject.CreationStates status = CProject.CreationStates.NOK;

	private final ArrayList changeListeners = new ArrayList();

	/**
	 * Creates a new, empty member. If the package is null or rejects the name, this returns early:
	 * name stays "", status stays NOK and no timestamp is set. Only a valid name marks the member
	 * changed with the current time.
	 */
	protected CPackageMember(CPackage p, String n) {
		this.pack = p;

		if (pack == null) {
			return;
		}

		if (!pack.isValidModelName(n)) {
			TextOutput.addText("A model with name " + n + " cannot be created in package " + pack.packageName + ".",
				TextOutput.TextCategories.Error);
			return;
		}

		name = n;

		lastModificationTime = Calendar.getInstance().getTimeInMillis();
		changed = true;

		status = CProject.CreationStates.OK;
	}

	/**
	 * Loads a member from XML. It has the same early returns as the other constructor. It tries
	 * the packMember child first and falls back to the old layout only when that child is missing.
	 */
	protected CPackageMember(CPackage p, Element modele, String n) {
		this.pack = p;

		if (pack == null) {
			return;
		}

		if (!pack.isValidModelName(n)) {
			TextOutput.addText("A model with name " + n + " cannot be created in package " + pack.packageName + ".",
				TextOutput.TextCategories.Error);
			return;
		}

		name = n;

		changed = false;

		// loadLegacyXml always returns true, so once the name check passes, status ends up OK on
		// either path.
		if (loadPackMember(modele)) {
			status = CProject.CreationStates.OK;
		} else if (loadLegacyXml(modele)) {
			status = CProject.CreationStates.OK;
		}

		// The attribute "Name" is checked before "name". A stored name that differs from n logs a
		// warning and marks the member changed.
		String modelName = modele.getAttributeValue("Name");

		if (modelName == null)
			modelName = modele.getAttributeValue("name");

		if ((modelName != null) && (!n.equals(modelName))) {
			LoaderInfoString.addText("Warning: Name of library or model '" + modelName + "' has been change to '" + n
				+ "'.");

			changed = true;
		}

	}

	public boolean reload(Element modele) {
		if (loadPackMember(modele))
			return true;
		else
			return loadLegacyXml(modele);
	}

	/**
	 * Loads CPackMember data from containing packMember element
	 *
	 * @param modele element containing the CPackmember data
	 * @return true iff a packMember child has been found and the data has been loaded
	 */
	private boolean loadPackMember(Element modele) {
		// A missing packMember child in the common namespace is the only case that returns false,
		// which lets callers fall back to loadLegacyXml.
		Element pm = modele.getChild("packMember", CProject.COMMONNS);

		if (pm == null)
			return false; //Cannot load here

		changed = false;
		// Status is NOK while loading. No path below leaves early, because a bad date is caught,
		// so it always ends OK.
		status = CProject.CreationStates.NOK;

		Element intlDescription = pm.getChild("intlDescriptions", CProject.COMMONNS);
		if (intlDescription != null) {
			this.descriptions = new CIntlDescriptions(intlDescription);
		}

		Element li = pm.getChild("lastmodified", CProject.COMMONNS);

		if (li != null) {
			ZonedDateTime zdt = null;

			try {
				zdt = ZonedDateTime.parse(li.getText());
			} catch (DateTimeParseException dtpe) {
				// On a parse failure the previous lastModificationTime is kept.
				TextOutput.addText("Warning: Could not read last modification date/time.", TextOutput.TextCategories.Warning);
			}

			if (zdt != null)
				lastModificationTime = zdt.toEpochSecond() * 1000L;
		}

		status = CProject.CreationStates.OK;
		return true;
	}

	/**
	 * This method loads information from a old xml structure (namespace of the given element).
	 *
	 * <p>
	 * It needs to be changed whenever the xml structure changes.
	 * </p>
	 *
	 * <p>
	 * It need also be changed if for the new xml structure new fields are added which are not saved in the packMember
	 * element part of the xml model file
	 * </p>
	 *
	 * @param modele the element
	 * @return true iff the informations have loaded, always true
	 */
	@Deprecated
	private boolean loadLegacyXml(Element modele) {
		// Old-format children live in the element's own namespace, not the common one.
		var ueNs = modele.getNamespace();

		//intl Description
		Element intlDescription = modele.getChild("desc", ueNs);
		if (intlDescription != null) {
			descriptions.setFirstDescription(intlDescription.getText());
		}

		List children = modele.getChildren("data", ueNs);
		if (!children.isEmpty()) {

			for (Object child : children) {
				Element currentElement = (Element) child;

				String key = currentElement.getAttributeValue("key");

				if (key == null) {
					continue;
				}

				// Keys are matched case-insensitively, and unknown keys are ignored.
				switch (key.toUpperCase()) {
					case "LASTMODTIME":
						// The text must be a plain decimal count of milliseconds. Other text
						// throws NumberFormatException out of this method.
						lastModificationTime = Long.valueOf(currentElement.getText());
						break;
					default:
				}

			}
		}

		// This sets lastModificationTime to now, replacing any LASTMODTIME read above, and marks
		// the member changed.
		setChanged();
		return true;
	}

	/**
	 * <p>
	 * This method stores the packMember related variables in a new element called packMember in the new xml format.
	 * </p>
	 * <p>
	 * It needs to be adapted if new fields are added to packMember
	 * </p>
	 *
	 * @param parent the element to which the packMember element is added
	 */
	public void marshalToXml(Element parent, String str) {
		// Declares the common prefix on the parent so the packMember subtree can use it.
		parent.addNamespaceDeclaration(CProject.COMMONNS);

		Element packMember = new Element("packMember", CProject.COMMONNS);

		packMember.addContent(this.descriptions.marshalToXml());

		Element lastmodified = new Element("lastmodified", CProject.COMMONNS);
		lastmodified
			.setText(
				new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ssXXX").format(lastModificationTime));
		packMember.addContent(lastmodified);

		parent.addContent(packMember);
	}

	public abstract Element marshalToXml(String str);

	/**
	 * Returns the last modification time in msec since 1970
	 *
	 * @return modification time in msec since 1970
	 */
	public long getLastModificationTime() {
		return lastModificationTime;
	}

	/**
	 * Returns whether the model has been successfully created already
	 *
	 * @return the creation status
	 */
	public final CProject.CreationStates getStatus() {
		return status;
	}

	/**
	 * Reads the name of the model
	 *
	 * @return the name of the model
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Sets the name of the model
	 *
	 * @param n the new name of the model
	 */
	public EditReturn setName(String n) {
		// An unchanged name returns NOT_CHANGED with no undo and does not touch the changed flag.
		if (name.equals(n)) {
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
		}

		// Only CModel instances are checked for duplicate names, first within their own package.
		if (this instanceof CModel) {
			if (pack.getModel(n) != null) {
				return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS,
					"A model with the same name already exists in this package. Cannot rename.", null);
			}
		}

		//Models of a non-global package must also not collide with models in the global scope.
		if (this instanceof CModel && !pack.global) {
			// Models in a non-global package are also checked against the global package.
			// getProject needs pack to be non-null.
			final CPackage globalPackage = getProject().getGlobalPackage();

			if (globalPackage.getModel(n) != null) {
				return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS,
					"A model named '" + n + "' already exists in the global scope. Cannot rename.", null);
			}
		}

		// The undo is built before the assignment, while the old name is still set.
		CPackageMember.NameChangeUndo u = new CPackageMember.NameChangeUndo(this);

		name = n;
		setChanged();

		return new EditReturn(EditReturn.Editcodes.CHANGED, "", u);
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
			// setChanged also refreshes lastModificationTime.
			this.setChanged(); //Is packageMember but might have changed the description

			return true;
		}

		return false;
	}

	/**
	 * Sets a new CIntlDescriptions object. For example used for copy & paste.
	 *
	 * @param d the descriptions to copy
	 */
	public final void duplicateDescriptions(CIntlDescriptions d) {
		// This replaces the object without calling setChanged, so neither the flag nor the
		// timestamp moves.
		descriptions = new CIntlDescriptions(d);
	}

	/**
	 * Reads the package to which this model is assigned to
	 *
	 * @return the package to which this model is assigned to
	 */
	public final CPackage getPackage() {
		return pack;
	}

	/**
	 * Returns the project of which this model is part of.
	 *
	 * This is just a convenience function.
	 *
	 * @return the project of which this model is part of
	 */
	public final CProject getProject() {
		// Throws NullPointerException for a member constructed with a null package.
		return pack.project;
	}

	/**
	 * Returns whether the model has been changed since it was loaded
	 *
	 * @return true iff the model has been changed
	 */
	public final boolean isChanged() {
		return changed;
	}

	/**
	 * Sets the model to be changed
	 */
	public final void setChanged() {
		// The timestamp is refreshed on every call. Listeners fire only on the transition from
		// unchanged to changed.
		lastModificationTime = Calendar.getInstance().getTimeInMillis(); //Update

		if (!changed) {
			changed = true;

			informChangeListeners();
		}
	}

	/**
	 * Clears the changed flag
	 */
	public void clearChanged() {
		// Unlike setChanged, this does not inform listeners.
		changed = false;
	}

	/**
	 * Adds a change listener to this model.
	 *
	 * @param cl the change listener
	 */
	public final void addChangeListener(ChangeListener cl) {
		// Uses equals, so adding the same listener twice registers it once.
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
	protected final void informChangeListeners() {
		//Traverse the array backwards.
		for (int i = changeListeners.size() - 1; i >= 0; i--) {
			final ChangeListener cl = (ChangeListener) changeListeners.get(i);
			ChangeEvent ce = new ChangeEvent(this);

			cl.stateChanged(ce);
		}
	}

	/**
	 * Undo of a change of the name
	 */
	static final class NameChangeUndo implements IUndo {
		private final CPackageMember member;
		private final String oldName;

		/**
		 * Must be created while the old name is still set.
		 *
		 * @param member the renamed member
		 */
		NameChangeUndo(CPackageMember member) {
			this.member = member;
			this.oldName = member.name;
		}

		@Override
		public void undo() {
			member.name = oldName;
			member.setChanged();
		}
	}
}
