package model.eventtree;

import model.CEvent;
import model.CEvent.ConstructionStates;
import model.CModel;
import model.IVisParams;

import org.jdom2.Element;

/** A consequence below a crotch of an event tree. */
public interface IConsequence
{
	/** Duplicates the branch starting here. */
	public IConsequence duplicateBranch();
	
	// need to change parent crotch
	public void setParentCrotch(CCrotch p);
	// specific gets
	public CCrotch getParentCrotch();
	
	// name, description
	public String getName();
	public String getDescription(String lang);
	/** Translates into a JDOM element. */
	public Element toElement();
	// model
	public boolean setOwningModel(CModel e);
	/**
	 * These match members of the event base class, so implementing classes such as CDamage get
	 * them without declaring them.
	 */
	public CModel getOwningModel();
	public void setVisParams(IVisParams vp);
	public IVisParams getVisParams();
	/**
	 * The status tells whether construction from XML succeeded. It should be checked before the
	 * consequence is used.
	 */
	public CEvent.ConstructionStates getStatus();
	
	// ---------------------- calculation stuff
	/** Calculates this risk due to its own structure. */
	double calcRisk();
	/** Goes down the tree to attach risk from root to all events. */
	public void calcPathRisk(double riskToHere);
	/** Returns the risk inherited on the path. */
	double getMaxDamageRisk();
}
