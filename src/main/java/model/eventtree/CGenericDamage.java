package model.eventtree;

import java.util.Iterator;
import java.util.List;

import model.CIntlDescriptions;
import model.CProject;
import model.Conversions;
import model.EditReturn;
import model.EditReturn.Editcodes;
import model.IUndo;
import model.LoaderInfoString;

import org.jdom2.Element;
import org.jdom2.Namespace;

/** A generic damage of an event tree, referenced by name from its damages. */
public final class CGenericDamage
{
	// linkage
	/** The event tree this generic damage is contained in. */
	private CEventTree eventTree = null;
	
	// data
	/** Name. Has to be unique. */
	String name = "";
	/** Description. */
	CIntlDescriptions descriptions = new CIntlDescriptions();
	/** Severity. */
	double severity = 1.;


	// ====================== end of members ===============================
	
	
	
	/** Constructor
	 * @param gete Parent event tree
	 * @param name Name, should be unique to be exportable. */
	public CGenericDamage(CEventTree gete, String name)
	{
		eventTree = gete;
		// A null event tree leaves the name at its empty default.
		if( eventTree == null ) return;
		this.name = name;
	}
	
	/** Constructor with existing XML source node. */
	public CGenericDamage(CEventTree gete, Element ele)
	{
		eventTree = gete;
		if( eventTree == null ) return;
		// A missing or empty name stops parsing, so severity stays 1 and descriptions stay empty.
		if( (name = ele.getAttributeValue("name")) == null ){
			LoaderInfoString.addText("Error: Damage with no name.");
			name = "";
			return;
		}
		if( name.isEmpty() ){
			LoaderInfoString.addText("Error: Damage with empty name string. ");
			return;
		}

		Element tempelem;
		List tempChildList;
		// The V7 format takes severity from a "severity" child, passing 1 as the fallback. It
		// returns before any old-format parsing.
		if( ele.getNamespace().equals(CEventTree.ETNS_V7) ){
			if( (tempelem = ele.getChild("intlDescriptions", CProject.COMMONNS)) != null ){
				// multi-language description
				descriptions = new CIntlDescriptions(tempelem);
			}
			if( (tempelem = ele.getChild("severity", CEventTree.ETNS_V7)) != null ){
				severity = Conversions.s2d(tempelem.getText(), 1.);
			}
			return;
		}
		// read elements
		Namespace ns = ele.getNamespace();
		// Descriptions from the shared namespace take precedence over a single "desc" in the
		// element's own namespace.
		if( (tempelem = ele.getChild("intlDescriptions", CProject.COMMONNS)) != null ){
			// multi-language description
			descriptions = new CIntlDescriptions(tempelem);
		} else
			if( (tempelem = ele.getChild("desc", ns)) != null )
				// get first description
				descriptions.setFirstDescription(tempelem.getText());
		
		// special data, stored in data elements of the element's namespace
		String keyword;
		tempChildList = ele.getChildren("data", ns);
		// Without any data children, an error is logged and severity stays 1.
		if( tempChildList.isEmpty() ){
			LoaderInfoString.addText("Error: Damage " + name + " has no data.");
			return;
		}
		Iterator iter = tempChildList.iterator();
		while( iter.hasNext() ){
			Element dataele;
			// Keys are compared case-insensitively, and the last SEVERITY key wins. Text that
			// doesn't parse leaves severity at its previous value.
			if( (keyword = (dataele = (Element) iter.next()).getAttributeValue("key")) != null ){
				try {
					if( keyword.toUpperCase().equals("SEVERITY") )
						severity = Double.parseDouble(dataele.getText());
				} catch( NumberFormatException e){
					LoaderInfoString.addText("Error: key " + keyword + " in " + name + " does not contain double value. Set to -1.");
				}
			}
		}
	}
	
	
	/** Create JDOM element.*/
	public final Element toElement()
	{
		// Output is always V7, which matches the V7 branch of the XML constructor.
		Element el = new Element("genericDamage", CEventTree.ETNS_V7);
		el.setAttribute("name", name);
		el.addContent(descriptions.marshalToXml());
		Element el2 = new Element("severity", CEventTree.ETNS_V7);
		el2.setText(Double.toString(severity));
		el.addContent(el2);
		return el;
	}
	/** Change name. The new name must not be used by another damage of the event tree. */
	public final EditReturn setName(String mnew)
	{
		// An unchanged name returns early. Otherwise the uniqueness check would find this damage
		// itself and reject the edit.
		if( mnew.equals(name) )
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);

		// Test name for not being used yet
		if( eventTree.getGenericDamage(mnew) != null )
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "A damage with this name already exists in this event tree.", null);

		// The undo object is built before the name changes. Only the event tree is marked as
		// changed.
		CGenericDamage.NameChangeUndo undoObj = new CGenericDamage.NameChangeUndo(this);
		name = mnew;
		eventTree.setChanged();
		return new EditReturn(EditReturn.Editcodes.CHANGED, "", undoObj);
	}
	// =============== Editor functions =====================
	
	/** get name. */
	public final String getName()
	{
		return name;
	}
	
	/** get description. */
	public final String getDescription(String lang)
	{
		return descriptions.getDescription(lang);
	}
	/** set description.
	 * @return True if the description was changed, else false. */
	public final boolean setDescription(String lang, String text)
	{
		// The tree is marked as changed only when the descriptions report a real change.
		if( descriptions.setDescription(lang, text) ){
			eventTree.setChanged();
			return true;
		}
		return false;
	}
	
	// ---------- severity --------------------------------------------------
	
	/** Change severity.*/
	public final EditReturn setSeverity(double mnew)
	{
		if( severity == mnew )
			return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);

		if( mnew < 0 )
			return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Severity must be >= 0.", null);
			
		// The undo object is built before the severity changes.
		CGenericDamage.SeverityChangeUndo undoObj = new CGenericDamage.SeverityChangeUndo(this);
		severity = mnew;
		eventTree.setChanged();
		// Severity feeds into the damages' path risk, so stored results are reset.
		eventTree.resetP();
		return new EditReturn(EditReturn.Editcodes.CHANGED, "", undoObj);
	}
	public final double getSeverity()
	{
		return severity;
	}

	/** Undo of a name change. */
	static class NameChangeUndo implements IUndo
	{
		private CGenericDamage genericDamage;
		private String savedName;

		NameChangeUndo(CGenericDamage genericDamage)
		{
			this.genericDamage = genericDamage;
			savedName = genericDamage.name;
		}

		@Override
		public void undo()
		{
			genericDamage.name = savedName;
			genericDamage.eventTree.setChanged();
		}
	}

	/** Undo of a severity change. */
	static class SeverityChangeUndo implements IUndo
	{
		private CGenericDamage genericDamage;
		private double savedSeverity;

		SeverityChangeUndo(CGenericDamage genericDamage)
		{
			this.genericDamage = genericDamage;
			savedSeverity = genericDamage.severity;
		}

		@Override
		public void undo()
		{
			genericDamage.severity = savedSeverity;
			genericDamage.eventTree.setChanged();
			// Severity feeds into the damages' path risk, so stored results are reset.
			genericDamage.eventTree.resetP();
		}
	}
}
