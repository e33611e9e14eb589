package model.eventtree;

import java.util.ArrayList;
import java.util.Iterator;

import model.CEvent;
import model.CEvent.ConstructionStates;
import model.EditReturn;
import model.EditReturn.Editcodes;
import model.IUndo;
import model.LoaderInfoString;

import org.jdom2.Element;

/** A Damage. This is the leaf of the event tree. */
public final class CDamage extends CEvent implements IConsequence
{
	// linkage
	/** The parent crotch this event is below. */
	private CCrotch parentCrotch = null;
	/** The associated generic damage. */
	CGenericDamage genericDamage;
	
	// calculation variables
	/** Risk value on the path from root to this event. */
	private double pathRisk = -1.0;		// -1 until calculated

	
	// ====================== end of members ===============================
	
	
	
	/** Copy constructor. */
	public CDamage(CDamage oth)
	{
		// Copies keep the same parent crotch and share the generic damage object, so a name or
		// severity edit on the generic damage shows in both the original and the copy.
		super(oth);
		parentCrotch = oth.parentCrotch;
		genericDamage = oth.genericDamage;		// do not clone, reference to same
	}
	/** Constructor with linking. */
	CDamage(CEventTree ownerMod, CCrotch parent, CGenericDamage gen)
	{
		super(ownerMod);
		genericDamage = gen;
		parentCrotch = parent;
	}
	/** Constructor when importing.
	 * @param ownerMod The owning event tree.
	 * @param parent Parent crotch.
	 * @param ele XML element to parse.*/
	CDamage(CEventTree ownerMod, CCrotch parent, Element ele)
	{
		super(ownerMod);
		// If the base constructor already failed, its status is kept and nothing is linked.
		if( status != CEvent.ConstructionStates.OK ) return;
		status = CEvent.ConstructionStates.NOK;		// set to error because many possibilities
		
		// The parent is linked before the name lookup, so a damage that fails to resolve still has
		// its parent crotch.
		parentCrotch = parent;
		
		// search generic damage by name
		CEventTree owningmod = (CEventTree)owningModel;		// to avoid casts

		// The V7 format names the generic damage in the "ref" attribute. A missing "ref" leaves
		// the status NOK without a loader message.
		if( ele.getNamespace().equals(CEventTree.ETNS_V7) ){
			String refname;
			if( (refname = ele.getAttributeValue("ref")) != null ){
				genericDamage = owningmod.getGenericDamage(refname);
				if( genericDamage == null ){
					LoaderInfoString.addText("Error: Damage named '" + refname + "' doesn't exist in event tree '" + owningmod.getName() + "'.");
					return;
				}
				status = CEvent.ConstructionStates.OK;
			}
			return;
		} else {
			// old format, search data element
			String name = "";
			String keyName;
			// Older formats carry the name in a "data" child whose "key" is NAME, compared
			// case-insensitively. Only the first such child is used.
			Iterator iter = ele.getChildren("data", ele.getNamespace()).iterator();
			while( iter.hasNext() ){
				Element data;
				if( (keyName = (data = (Element) iter.next()).getAttributeValue("key")) != null ){
					if( keyName.toUpperCase().equals("NAME") ){
						name = data.getText();
						genericDamage = owningmod.getGenericDamage(name);
						if( genericDamage == null ){
							LoaderInfoString.addText("Error: Damage named '" + name + "' doesn't exist in event tree '" + owningmod.getName() + "'.");
							return;
						}
						break;
					}
				}
			}
			// Either no NAME key was present or its text was empty. Both cases leave the damage
			// unresolved.
			if( name.isEmpty() ){
				// no name found
				status = CEvent.ConstructionStates.NOK;
				return;
			}
		}
		
		// fits up to here
		status = CEvent.ConstructionStates.OK;
	}

	// ================ IO ========================
	@Override
	public final Element toElement()
	{
		// Output is always V7 with a "ref" attribute, whatever format was read, so re-reading goes
		// through the V7 branch. This needs a non-null generic damage.
		Element el = new Element("damage", CEventTree.ETNS_V7);
		// fill damage specific data
		el.setAttribute("ref", genericDamage.name);
		resetChanged();
		return el;
	}
	// ================= Duplicates ======================

	public final CDamage duplicate()
	{
		// A damage is a leaf, so duplicating it and duplicating its branch give the same shallow
		// copy.
		return new CDamage(this);
	}

	@Override
	public final CDamage duplicateBranch()
	{
		return new CDamage(this);
	}

	// ================= gets / sets / is =============================

	@Override
	public final void setParentCrotch(CCrotch mnew)
	{
		parentCrotch = mnew;
	}
	
	@Override
	public final CCrotch getParentCrotch()
	{
		return parentCrotch;
	}
	
	/** Adds this to a list of all damages (for MCS). */
	public final void getAllDamages(ArrayList list)
	{
		// This is the leaf end of the collecting recursion, so it only adds itself.
		list.add(this);
	}
	
	@Override
	public final String getName()
	{
		return genericDamage.getName();
	}
	
	@Override
	public final String getDescription(String lang)
	{
		return genericDamage.getDescription(lang);
	}
	
	// -------- sets generic damage --------------------
	/** Change generic damage. */
	public final EditReturn setGenericDamage(CGenericDamage mnew)
	{
		// An identical reference returns NOT_CHANGED with no undo object and no change flag.
		if( mnew == genericDamage ) return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
		// The undo object is built from this damage before the field is replaced.
		CDamage.SetGenericDamageUndo undoObj = new CDamage.SetGenericDamageUndo(this);
		genericDamage = mnew;
		setChanged();
		return new EditReturn(EditReturn.Editcodes.CHANGED, "", undoObj);
	}
	public final CGenericDamage getGenericDamage()
	{
		return genericDamage;
	}
	// ====================== Risk Config =======================================
	
	@Override
	public final double calcRisk()
	{
		// The own risk of a damage is just the severity of its generic damage.
		return genericDamage.severity;
	}

	
	
	// ===================================================================
	// calculation
	
	public final double getSeverity()
	{
		return genericDamage.severity;
	}
	
	@Override
	public final void calcPathRisk(double riskToHere)
	{
		// In Java, 0 times infinity gives NaN, so zero severity is special-cased. Finite example:
		// riskToHere 0.5 with severity 4 gives pathRisk 2.0.
		if( riskToHere == Double.POSITIVE_INFINITY ){
			if( genericDamage.severity == 0 ) pathRisk = 0;		// 0*Inf = 0
			else pathRisk = Double.POSITIVE_INFINITY;
		} else
			pathRisk = riskToHere * genericDamage.severity;
	}

	/** @return Risk accumulated on the path from top here. Has to be calculated by recursion before,
	 * starting at the top event. */
	public final double getPathRisk()
	{
		// This stays -1 until calcPathRisk has run, and it is not updated by later edits until it
		// is recalculated.
		return pathRisk;
	}
	
	@Override
	public final double getMaxDamageRisk()
	{
		// For a leaf, the maximum damage risk below it is its own path risk.
		return pathRisk;
	}

	/** Undo of a change of the generic damage. */
	static class SetGenericDamageUndo implements IUndo
	{
		private CDamage damage;
		private CGenericDamage savedGenericDamage;

		SetGenericDamageUndo(CDamage damage)
		{
			this.damage = damage;
			savedGenericDamage = damage.genericDamage;
		}

		@Override
		public void undo()
		{
			damage.genericDamage = savedGenericDamage;
			damage.setChanged();
		}
	}
}
