/*
 * Represents one basic event of a model that refers to a shared generic basic event (gbe) and
 * derives its probabilities, unavailabilities and rates from it. Each value getter applies the
 * impossible and certain overrides first, then the probScale factor, and then either the
 * partiality-specific gbe value (n==1) or an m-out-of-n combination that uses the binomial count
 * bino. Time-dependent getters keep a one-entry cache per quantity, and state changes go through
 * pChanged, which clears these caches and tells the owning model to reset. The set* editing
 * methods return an EditReturn carrying a nested undo object that snapshots the old state before
 * the change. The gbe link can be recovered by name through gbeNameReminder, which XML export and
 * updateGBEreference use.
 */
package model;

import java.util.Iterator;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Element;

import view.TextOutput;
import view.TextOutput.TextCategories;

/** CBasicEvent is a CEvent. In contrast to composite events it is directly linked with a specific CGenericBasicEvent.
 * 
 */
public abstract class CBasicEvent extends CEvent implements Comparable {

    // members ---------------------------------------------------------------------------------------
    /** Pointer to the linked generic basic event.*/
    public CGenericBasicEvent gbe = null;   // linked generic basic event.

    /** suffix to separate multiply used generic basic events within the same model. */
    public String suffix = "";

    /** If true the state of the basic event is negated (e.g. !a instead of a).*/
    public boolean negated = false;

    /** CBasicEvent.part defines if this basic event aggregates all errors or just single or common cause ones.*/
    public Partiality part = Partiality.ALL;
    
    /**
     * Name of the linked gbe as last seen. It is updated on every relink so the link can be found
     * again by name. When the gbe object has been replaced by the default one, addToElement writes
     * this name instead of the default gbe's name.
     */
    private String gbeNameReminder = CProject.DEFAULT_GBE.getName(); // to restore the link when a gbe is deleted temporarily.
    
    /**
     * m and n describe an m-out-of-n combination set by setCombination. With n==1 (the default),
     * every getter uses the plain single-event value. bino holds the binomial coefficient of n
     * over m, which the combined formulas use as an exponent or a factor.
     */
    protected int m=1; 
    protected int n=1;
    protected double bino=1.0;
    
    /**
     * One-entry caches for the time-dependent getters. Each index holds the Time of the cached
     * value, and -1 means empty. Only pChanged clears them, so any change that affects results
     * must call it. Most checks require Index>0, so Time 0 is recomputed on each call; getPpart_t
     * compares for equality only.
     */
    private int qCacheIndex = -1;
    private double qCache;
    private int aCacheIndex = -1;
    private double aCache;
    private int pCacheIndex = -1;
    private double pCache;
    private int wCacheIndex = -1;
    private double wCache;
    private int ftCacheIndex = -1;
    private double ftCache;
    private int hCacheIndex = -1;
    private double hCache;
    
    /**
     * Overrides set by setAlmostCertain, setImpossible, setCertain and resetState, which never
     * leave impossible and certain both true. probScale multiplies every gbe value before any
     * combination.
     */
    private double probScale = 1.0;
    private boolean impossible = false;
    private boolean certain = false;
    
    
    // constructor & destructor ------------------------------------------------------------------------------------------------------------
    
    /** It does not append the basic event automatically to the gbe's list of nodes.*/
    CBasicEvent(CGenericBasicEvent GenericBasicEvent)   {
        
        // Package-private constructor. It calls CEvent's no-argument constructor implicitly, sets
        // no owning model and does not register the event with the gbe. A null gbe leaves status
        // NOK.
        if (GenericBasicEvent==null)  { gbe = null; status = ConstructionStates.NOK;  return; }
        
        gbe = GenericBasicEvent;
        gbeNameReminder = gbe.getName();

        status = ConstructionStates.OK;
    }  
    
    public CBasicEvent(CModel OwningModel, CGenericBasicEvent GenericBasicEvent)   {

        super (OwningModel);
        // If CEvent's construction failed, the event stays unlinked and keeps the base status.
        if (status != ConstructionStates.OK)  { return; }
        
        if (GenericBasicEvent==null)  { gbe = null; status = ConstructionStates.NOK;  return; }
        
        gbe = GenericBasicEvent;
        gbeNameReminder = gbe.getName();

        status = ConstructionStates.OK;
    }  

    public CBasicEvent(CBasicEvent BasicEvent) {
        
    	// Copy constructor. It takes over the gbe reference, suffix, negation, partiality and
    	// combination from the source. probScale, impossible, certain and the caches are not
    	// copied, so the copy starts with default overrides and empty caches. The source's gbe
    	// must be non-null because its name is read.
    	super (BasicEvent);
        if (status != ConstructionStates.OK)  { return; }
         
        // clone data
        suffix = BasicEvent.suffix;
        gbe = BasicEvent.gbe;
        gbeNameReminder = gbe.getName();

        negated = BasicEvent.negated;
        part = BasicEvent.part;
        
        this.bino = BasicEvent.bino;
        this.n= BasicEvent.n;
        this.m= BasicEvent.m;
    }
    
    public CBasicEvent(CModel owningModel, CBasicEvent BasicEvent) {
        
        // Copies the same fields as the copy constructor but for a given owning model. The gbe is
        // still the source's object and is not looked up in the new model's package.
        super (owningModel);
        if (status != ConstructionStates.OK)  { return; }
         
        // clone local data.
        if (BasicEvent==null) { status = ConstructionStates.NOK; return; }
        
        suffix = BasicEvent.suffix;
        gbe = BasicEvent.gbe;
        gbeNameReminder = gbe.getName();

        negated = BasicEvent.negated;
        part = BasicEvent.part;

        this.bino = BasicEvent.bino;
        this.n= BasicEvent.n;
        this.m= BasicEvent.m;
    }

    /** Reads the basic event from a JDOM element. If the named gbe is not available, a new one is created
     * in the model's package or the default gbe is used.
     * 
     * @param EventElement JDOM element.
     */
    public CBasicEvent(CModel parentModel, Element EventElement) {
        super(parentModel);
        if (status != ConstructionStates.OK)  { return; }
        
        // Status stays NOK until the end. Every path below reaches the final assignment to OK,
        // including the fallbacks to the default gbe.
        this.status = ConstructionStates.NOK;
        
        String gbeName, dataKey, partiality, text;
        Element subElem;
    	Attribute att;
    	List<Element> kids;
    	
		// Two formats are read. Without a name attribute, the fields come from child data elements
		// selected by their key attribute: keys are matched case-insensitively, values
		// case-sensitively. Otherwise the fields come from attributes on the element itself.
		if ((gbeName=EventElement.getAttributeValue("name"))==null) {  // data stored as child elements
			// In this format gbeName stays null, so an unresolved NAME falls back to the default
			// gbe below instead of creating a new gbe.
			if (!((kids = EventElement.getChildren("data", EventElement.getNamespace())).isEmpty()))
				for (Iterator<Element> elems = kids.iterator(); elems.hasNext();)  {
					subElem = elems.next();
					if ((dataKey=subElem.getAttributeValue("key"))==null) continue;
					switch (dataKey.toUpperCase()) {
						case "NAME"       : text = subElem.getText();
						                    if ((this.gbe = owningModel.pack.getGenericBasicEventInclGlobal(text))==null) {
						                    	LoaderInfoString.addText("In Model '"+owningModel.name+"': No generic basic event '"+text+"' available.");
						                    }
						                    break;
						// Children are applied in document order, so a SUFFIX element after
						// PARTIALITY COMMON overwrites the forced "COM" suffix.
						case "SUFFIX"     : this.suffix = subElem.getText(); break;
						case "INVERT"     : this.negated   = Boolean.parseBoolean(subElem.getText()); break;
						// Unknown partiality text leaves part at its current value, which is ALL
						// unless an earlier element set it.
						case "PARTIALITY" : switch (subElem.getText()) {
							case "ALL"    : this.part = Partiality.ALL;    break;
							case "SINGLE" : this.part = Partiality.SINGLE; break;
							// Common cause events get the reserved suffix "COM", which setSuffix
							// refuses to change or assign.
							case "COMMON" : this.part = Partiality.COMMON; this.suffix="COM"; break;
						}
					}
				}
		} else {
			if ((gbeName=EventElement.getAttributeValue("name"))==null) {
				LoaderInfoString.addText("Error: In Model '"+owningModel.name+"': Basic event with no name.");
			} else {
				if ((this.gbe = owningModel.pack.getGenericBasicEventInclGlobal(gbeName))==null)  {
					LoaderInfoString.addText("Error: In Model '"+owningModel.name+"': No generic basic event '"+gbeName+"' available.");
				} else {
					// The suffix is read before the partiality, so COMMON here always ends with
					// suffix "COM".
					if ((att = EventElement.getAttribute("suffix"))   != null) this.suffix = att.getValue();
					if ((att = EventElement.getAttribute("negated"))  != null) this.negated   = Boolean.parseBoolean(att.getValue());
					if ((partiality = EventElement.getAttributeValue("partiality")) != null) switch (partiality)  {
						case "ALL"    : this.part = Partiality.ALL;    break;
						case "SINGLE" : this.part = Partiality.SINGLE; break;
						case "COMMON" : this.part = Partiality.COMMON; this.suffix="COM"; break;
					}
				}
			}
		}
                
        // Fallback when no gbe was resolved. An empty or missing name maps to the default gbe. A
        // non-empty name creates a new gbe of that name in the model's package and links it,
        // falling back to the default gbe if the lookup after creation still fails.
        if (this.gbe==null)  {
        	if (gbeName==null) gbeName ="";
            if (gbeName.isEmpty()){
                LoaderInfoString.addText("Error: Basic event "+ EventElement.getAttributeValue("id") + " has no name. Set to " + CProject.DEFAULT_GBE.getName() + "." );
                this.gbe = CProject.DEFAULT_GBE;
            } else {
                LoaderInfoString.addText("Warning: Generic basic event '"+gbeName+"' didn't exist. Created new generic basic event in library '" + this.owningModel.pack.getPackageName() + "'.");
                owningModel.pack.createGenericBasicEvent(gbeName);
                this.gbe = owningModel.pack.getGenericBasicEventInclGlobal(gbeName);
                if (this.gbe==null) {
                    LoaderInfoString.addText("Warning: Name " + gbeName + " is illegal. Set to " + CProject.DEFAULT_GBE.getName() + "." );
                    this.gbe = CProject.DEFAULT_GBE;
                }
            }
        } 

        // The reminder must match the final link so that later exports and updateGBEreference use
        // the resolved name.
        gbeNameReminder = gbe.getName();
        status = ConstructionStates.OK;        
    }

    // Member functions (public) ------------------------------------------------------------------------
    
    public void addToElement(Element element) {

        String gbeName;
        // A null gbe is replaced by the default gbe here, so this call can change the event's
        // link.
        if (gbe==null)  { gbe = CProject.DEFAULT_GBE; }
        // For the default gbe the remembered name is written. For example, after
        // updateGBEreference failed to find "Pump", the event is linked to the default gbe but
        // still exports name "Pump".
        if (gbe==CProject.DEFAULT_GBE)  gbeName = gbeNameReminder;
        else gbeName = gbe.getName();

        // Always writes the attribute format, which the element constructor reads back through its
        // name-attribute branch.
        element.setAttribute( "name",                     gbeName );
        element.setAttribute( "suffix",                   suffix  );
        element.setAttribute( "negated",          Boolean.toString(negated)  );
        switch (this.part) {
            case ALL    : element.setAttribute("partiality", "ALL"); break;
            case SINGLE : element.setAttribute("partiality", "SINGLE"); break;
            case COMMON : element.setAttribute("partiality", "COMMON"); break;
        }
        
    }
    
    public final CGenericBasicEvent getGenericBasicEvent() {
        return gbe;
    }

    /**
     * Identity comparison: a different gbe object with the same name counts as not used.
     */
    public final boolean isGBEused(CGenericBasicEvent GBE)  {
        if (gbe==GBE)  return true;
        else return false;
    }
    
    /**
     * Null and the already-linked gbe return NOT_CHANGED without undo data. The undo snapshot is
     * taken before the link changes.
     */
    public final EditReturn setGenericBasicEvent(CGenericBasicEvent GBE) {
    	if (GBE==null)  return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
        if (gbe==GBE)  return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);

        SetGBEChangeUndo undoData = new SetGBEChangeUndo(this);
        gbe = GBE;
        gbeNameReminder = gbe.getName();
        // pChanged clears the cached values and resets the owning model, because every result
        // derives from the gbe.
        this.setChanged();
        this.pChanged();
        return new EditReturn(EditReturn.Editcodes.CHANGED, "", undoData);
    }
    
    
    /**
     * @param newOwner
     * @return True if new model is different from old model and the operation was successful, false otherwise.
     */
    @Override
    public final boolean setOwningModel (CModel newOwner) {
        
        CGenericBasicEvent gbeTemp;
        
        // Returns false only when the owner is unchanged. A null owner is accepted and returns
        // true while the current gbe is kept.
        if (newOwner==this.owningModel) return false;
        this.owningModel = newOwner;
        
        if (this.owningModel!=null) {

            // look up the gbe in the new model's package.
            // if gbe is not available there: Create new one in the package.
            if ((gbeTemp = this.owningModel.getPackage().getGenericBasicEventInclGlobal(this.gbe.getName()))==null) {
                // Creates a gbe of the same name, passing the current gbe as second argument, then
                // fetches it from the package's library. The log entry goes to the error category.
                // The current gbe must be non-null here.
                this.owningModel.getPackage().createGenericBasicEvent(this.gbe.getName(), this.gbe);
                TextOutput.addText("Error: Could not find generic basic event '"+this.gbe.getName()+"' for model '"+this.owningModel.name+"'.\nCreated new generic basic event in package '"+this.owningModel.getPackage()+"'.", TextCategories.Error);
                gbeTemp = this.owningModel.getPackage().getLibrary().getGenericBasicEvent(this.gbe.getName());
            }
            this.gbe = gbeTemp;
            this.gbeNameReminder = this.gbe.getName();
        }
        
        return true;
    }
    
    public final String getDescription(String ModelName) {
        return gbe.getDescription(ModelName);
    }
    public final String getName()  { 
        return gbe.getName();
    }

    public final EditReturn setSuffix(String suff) {
    	// The order of checks matters: an unchanged suffix returns NOT_CHANGED with an empty
    	// message before the COMMON and "COM" checks run. For example, a COMMON event set to "COM"
    	// again gets a plain NOT_CHANGED. suff must be non-null.
    	if (suff.equals(this.suffix))  return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
        if (this.part == Partiality.COMMON)  return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "Suffix of common cause events can't be changed.", null);
        if (suff.equals("COM"))  return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "Suffix 'COM' is reserved for common cause events. Cannot set suffix to 'COM'.", null);

        SuffixChangeUndo undoData = new SuffixChangeUndo(this);
        suffix = suff;
        this.setChanged();
        this.pChanged();
        return new EditReturn(EditReturn.Editcodes.CHANGED, "", undoData);
    }

    /**
     * Direct assignment with no undo data, no setChanged and no cache reset; callers must handle
     * these themselves.
     */
    public final void setSuffixImmediately(String suff) { suffix = suff; }

    public final String getSuffix() { return suffix; }
    
    public final EditReturn setNegated(boolean flag) { 
        
        if (this.negated == flag)  return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);
        // Negation is refused with OP_NOT_POSS unless partiality is ALL.
        if (this.part != Partiality.ALL)  return new EditReturn(EditReturn.Editcodes.OP_NOT_POSS, "Partiality of negated events must be 'complete'.", null);
        
        NegatedChangeUndo undoData = new NegatedChangeUndo(this);
        negated = flag;
        this.setChanged();
        this.pChanged();
        return new EditReturn(EditReturn.Editcodes.CHANGED, "", undoData);
    }

    public final boolean isNormal() {
        if (!negated)  return true;
        else  return false;
    }
    public final boolean isNegated() { return negated; }
    
    /**
     * Leaving COMMON clears the "COM" suffix and entering COMMON sets it. For example, SINGLE with
     * suffix "A" changed to COMMON gets "COM", and changing back to ALL gives "". The undo object
     * saves both part and suffix for this reason.
     */
    public final EditReturn setPartiality(Partiality part) { 
        if (this.part==part)  return new EditReturn(EditReturn.Editcodes.NOT_CHANGED, "", null);

        PartialityChangeUndo undoData = new PartialityChangeUndo(this);
        if (this.part==Partiality.COMMON) this.suffix = "";
        this.part=part; 
        if (this.part==Partiality.COMMON) this.suffix = "COM";
        this.setChanged();
        this.pChanged();
        return new EditReturn(EditReturn.Editcodes.CHANGED, "", undoData);
    }
    /**
     * Direct assignment like setSuffixImmediately. It neither sets nor clears "COM" and does not
     * reset the caches.
     */
    public final void setPartialityImmediately(Partiality part) { this.part=part; }
    public final Partiality getPartiality()                            { return part; }
    
    public final boolean isUseAll()                                    { if (part==Partiality.ALL)       return true; else return false; }
    public final boolean isUseSingle()                                 { if (part==Partiality.SINGLE)    return true; else return false; }
    public final boolean isUseCommon()                                 { if (part==Partiality.COMMON)    return true; else return false; }

    public final boolean isCondition()                                 { return gbe.isCondition();  }

    /** Returns the linked system model if this basic event is on a local level.*/
    public final CSystemModel getLocallyLinkedSystemModel() {
        // Returns null unless the gbe reports itself as a link.
        if (this.isLink()) return this.gbe.getLinkedSystemModel();
        else return null;
    }
    public final boolean isLink() { return gbe.isLink(); }
    
    /** This is used when the gbes are renamed to keep track of the correct link. */
    public final void updateNameReminder() {
        this.gbeNameReminder = gbe.getName(); 
    }
    
    /** Looks up the gbe again by its remembered name. This can be necessary when the gbe was deleted and restored with undo.
     * @return Error code as String.*/
    public final String updateGBEreference() {

    	// Re-resolves the gbe by the reminder name in the package, including global gbes. On
    	// failure the event is linked to the default gbe while the reminder keeps the missing
    	// name, so a later call can relink once that gbe exists again. Caches are reset only when
    	// the lookup failed or the linked object actually changed.
    	String errorC = "";
        CGenericBasicEvent gbeOld = this.gbe;
        this.gbe = this.owningModel.pack.getGenericBasicEventInclGlobal(this.gbeNameReminder);

        if (this.gbe==null) {
            this.pChanged();
            this.gbe=CProject.DEFAULT_GBE;
            errorC = "Error: No GBE named "+gbeNameReminder+" available.\n";
        } else if (gbeOld != this.gbe) this.pChanged();

        return errorC;
    }
    
    /**
     * bino is the binomial coefficient C(n,m), computed as a running product rather than from
     * factorials. For m=2, n=3 it starts at 2 and is multiplied by (3-2+2)/2=1.5, giving 3. n
     * above 170 yields infinity. When m<=0 or n<m, bino keeps its previous value while m and n are
     * still stored.
     */
    public final void setCombination(int m, int n)  {
    	
    	this.m=m;
    	this.n=n;
    	if (n>170) this.bino=Double.POSITIVE_INFINITY;
    	else  {
    		// bino = [(n-m+1)/m] * [ (n-m+2)/(m-1) ] * [ (n-m+3)/(m-2) ] ... [(n-1)/2] * (n/1)
    		 if (m>0 && n>=m)  {
                bino = (double)(n-m  +1);
                for (int y=2;y<=m;y++)  bino *= (n-m+y)/(double)y;
    	     }
    	}
        this.pChanged();
    }
    public final int getm()  {
    	return this.m;
    }
    public final int getn()  {
    	return this.n;
    }
    /**
     * Invalidates every cache by setting the index to -1. Without an owning model, only a warning
     * is shown (addTextIfNew) and no model reset happens.
     */
    public void pChanged() {
        
        wCacheIndex = -1;
        wCache=-1.0;
        hCacheIndex = -1;
        hCache=-1.0;
        qCacheIndex = -1;
        qCache=-1.0;
        aCacheIndex = -1;
        aCache=-1.0;
        ftCacheIndex = -1;
        ftCache=-1.0;
        pCacheIndex = -1;
        pCache=-1.0;
		
		if (this.owningModel==null) {
			TextOutput.addTextIfNew("There is at least one basic event whose values have been changed, but that doesn't belong to a model.", TextCategories.Warning);
			return;
		}
		
		this.owningModel.resetP();
    }
    
    /** Clears certainty and impossibility and scales the probability to 0.99. */
    final boolean setAlmostCertain(double scale) {
    	
    	// Immediate-model condition gbes fixed at exactly 0.0 or 1.0, and linked gbes, are left
    	// untouched and the method returns false. In all other cases probScale becomes 0.99.
    	if (this.gbe.getModel()==GBEmodels.IMMEDIATE && this.gbe.isCondition() && (this.gbe.getQImm()==0.0 || this.gbe.getQImm()==1.0))  return false;
    	if (this.gbe.getModel()==GBEmodels.LINK)  return false;
        this.impossible = false;
        this.certain    = false;
        this.probScale  = 0.99;

        this.pChanged();
        return true;
    }
    final boolean setImpossible() {
    	
    	// An immediate-model condition gbe with QImm exactly 0.0 or 1.0 keeps its state, and false
    	// is returned; setCertain uses the same rule.
    	if (this.gbe.isCondition() && this.gbe.getModel()==GBEmodels.IMMEDIATE)  {
    		if (this.gbe.getQImm()==0.0) return false; 
    		if (this.gbe.getQImm()==1.0) return false; 
    	}
        this.impossible = true;
        this.certain    = false;
        this.probScale  = 1.0;

        this.pChanged();
        return true;
    }
    final boolean setCertain() {
    	
    	if (this.gbe.isCondition() && this.gbe.getModel()==GBEmodels.IMMEDIATE)  {
    		if (this.gbe.getQImm()==0.0) return false; 
    		if (this.gbe.getQImm()==1.0) return false; 
    	}
        this.impossible = false;
        this.certain    = true;
        this.probScale  = 1.0;

        this.pChanged();
        return true;
    }
    /**
     * Clears both overrides, restores probScale to 1.0 and always returns true.
     */
    final boolean resetState() {
        this.impossible = false;
        this.certain    = false;
        this.probScale  = 1.0;

        this.pChanged();
        return true;
    }

    
    /**
     * For n>1 the m-out-of-n combination is 1-(1-p^m)^bino, with p the scaled gbe value. For
     * example, p=0.1, m=2, bino=3 gives 1-0.99^3 ≈ 0.0297. Partiality is ignored here.
     */
    public double getFT_all() { 
    	if (impossible)  return 0.0;
        if (certain)     return 1.0;

    	double val;
    	
        val = this.probScale * this.gbe.fT; 
        if (this.n==1) return val;

        val = 1.0 - Math.pow(1.0-Math.pow(val,this.m),this.bino);
        return val;
    }


    /**
     * Uses the same overrides and scaling as getFT_all but never combines, whatever n is.
     */
    public double getFT_all_noComb()  {
    	if (impossible)  return 0.0;
        if (certain)     return 1.0;

        return this.probScale * this.gbe.fT; 
    }
    
    /** Returns the gbe's frequency weighted by the partiality or 1.0 if the state of the events is certain or 0.0 if it is impossible.*/
    public final double getFT_part()  {
    	
    	if (impossible)  return 0.0;
        if (certain)     return 1.0;

        double val;
        
        // With n>1, partiality is ignored and the combined formula always starts from fT.
        if (this.n==1)  {
        	switch (this.part) {
        	
	    		case ALL   : val = this.probScale * this.gbe.fT;                  break;
	    		case SINGLE: val = this.probScale * this.gbe.fTU; break;
	    		case COMMON: val = this.probScale * this.gbe.fTC; break;
	    		
	            default    : val = this.probScale * this.gbe.fT;
        	}
        	
        	return val;
        	
        } else {
        	val = 1.0 - Math.pow(1.0-Math.pow(this.probScale * this.gbe.fT,this.m),this.bino);
        }

        return val;
    }
    
    /** Returns the gbe's frequency weighted by the partiality or 1.0 if the state of the events is certain or 0.0 if it is impossible.*/
    public final double getFpart_t(int Time)  {
    	
        // The cached value is returned before the overrides are checked. This is consistent
        // because changing the overrides calls pChanged. Override results are returned without
        // being cached.
        if (this.ftCacheIndex>0 && this.ftCacheIndex==Time) return this.ftCache;

        if (impossible)  return 0.0;
        if (certain)     return 1.0;

        if (this.n==1)  {
        	switch (this.part) {
	    		case ALL   : this.ftCache = this.probScale * this.gbe.getFT(Time);     break;
	    		case SINGLE: this.ftCache = this.probScale * this.gbe.getFTU(Time); break;
	    		case COMMON: this.ftCache = this.probScale * this.gbe.getFTC(Time); break;
	            default    : this.ftCache = this.probScale * this.gbe.getFT(Time);
        	}
        } else {
        	// Same combination as getFT_all, but with the gbe's value at this time step.
        	this.ftCache = 1.0 - Math.pow(1.0 - Math.pow(this.probScale * this.gbe.getFT(Time),this.m),this.bino);
        }
	        
        this.ftCacheIndex=Time;
        return this.ftCache;
    }
    
    /**
     * The combined rate is bino*m*h*q^(m-1), with q the scaled mean unavailability. For example,
     * h=0.001, q=0.1, m=2, bino=3 gives 0.0006. Only impossible is checked, so a certain event
     * still returns its rate.
     */
    public final double geth_mean_all() { 
    	
    	double hmean, qmean;
    	
    	if (impossible)  return 0.0;

        hmean = this.probScale * this.gbe.geth_all_mean();
        if (this.n==1) return hmean; 
    	
        qmean = this.probScale * this.gbe.getQ_all_mean();
        qmean = this.bino*this.m*hmean*Math.pow(qmean, this.m-1);
        return qmean;
    }

    public double geth_mean_all_noComb()  {
        if (impossible)  return 0.0;

    	return this.probScale * this.gbe.geth_all_mean();
    }

    public final double geth_mean_part()  { 
    	
    	double hmean, qmean;
    	
    	if (impossible)  return 0.0;

        if (this.n==1)  {
	        switch (this.part) {
	    		case ALL   : hmean = this.probScale * this.gbe.geth_all_mean(); break;
	    		// SINGLE and COMMON scale the gbe's hMean by commonCauseComplement and commonCause
	    		// respectively, while ALL uses geth_all_mean.
	    		case SINGLE: hmean = this.probScale * (this.gbe.hMean*this.gbe.commonCauseComplement);break;
	    		case COMMON: hmean = this.probScale * (this.gbe.hMean*this.gbe.commonCause); break;
	            default    : hmean = this.probScale * this.gbe.geth_all_mean();
	        }
	        return hmean;
        }
        
        // For n>1, partiality is ignored and the all-causes rate and mean unavailability are
        // combined.
        hmean = this.probScale * this.gbe.geth_all_mean();
    	
        qmean = this.probScale * this.gbe.getQ_all_mean();

        qmean = this.bino*this.m*hmean*Math.pow(qmean, this.m-1);
        return qmean;
    }
    
    /** Returns the intensity of this event when combined with others (if neccessary).*/
    public final double gethpart_t(int Time) {
    	
        // Same caching scheme as getFpart_t. certain is not checked, so a certain event still
        // returns its conditional rate.
        if (this.hCacheIndex>0 && this.hCacheIndex==Time) return this.hCache;

        if (impossible)  return 0.0;

    	
        double qtemp;
        if (this.n==1)
		    switch (this.part) {
		        case ALL   : this.hCache = this.probScale * this.gbe.getConditionalRate(Time); break;               
		        case SINGLE: this.hCache = this.probScale * (this.gbe.getConditionalRate(Time)*this.gbe.commonCauseComplement); break;
		        case COMMON: this.hCache = this.probScale * (this.gbe.getConditionalRate(Time)*this.gbe.commonCause); break;
		        default   : this.hCache = this.probScale * (this.gbe.getConditionalRate(Time));
		    }
		else  {  
		    // The combined rate at a time step uses the conditional rate as h and the restored
		    // unavailability as q in bino*m*h*q^(m-1).
		    double w = this.probScale * this.gbe.getConditionalRate(Time);
		    qtemp = this.probScale * this.gbe.getRestoredUnavail(Time);
            qtemp = this.bino*this.m * w * Math.pow(qtemp,this.m-1);
            this.hCache = qtemp;
		}
		
        this.hCacheIndex=Time;
        return this.hCache;
    }


    public final double getw_mean_part() { 
        if (impossible)  return 0.0;

        // n==1 picks the partiality-specific mean unavailability rate field. n>1 combines the
        // all-causes values with bino*m*w*q^(m-1). The result is not cached.
        if (this.n==1)
	        switch (this.part) {
	    		case ALL   : return this.probScale * this.gbe.hMeanUnavail;
	    		case SINGLE: return this.probScale * this.gbe.hMeanUnavailU;
	    		case COMMON: return this.probScale * this.gbe.hMeanUnavailC;
	            default    : return this.probScale * this.gbe.hMeanUnavail;
	        }
        
        double w = this.probScale * this.gbe.hMeanUnavail;

        double qtemp = this.probScale * this.gbe.getQ_all_mean();

        qtemp = this.bino*this.m * w * Math.pow(qtemp,this.m-1);
        return qtemp;
    }

    public final double getw_mean_safe_part() {
        if (impossible)  return 0.0;

        if (this.n==1)
	        switch (this.part) {
	    		case ALL   : return this.probScale * this.gbe.hMeanMaxUnavail;
	    		case SINGLE: return this.probScale * this.gbe.hMeanMaxUnavailU;
	    		case COMMON: return this.probScale * this.gbe.hMeanMaxUnavailC;
	            default    : return this.probScale * this.gbe.hMeanMaxUnavail;
	        }

        // Same combination as getw_mean_part but from the max-based fields, with qMax as q.
        double w = this.probScale * this.gbe.hMeanMaxUnavail;

        double qtemp = this.probScale * this.gbe.qMax;

        qtemp = this.bino*this.m * w * Math.pow(qtemp,this.m-1);

        return qtemp;
    }
    
    /** Returns the intensity of unavailability of this event when combined with others (if neccessary).*/
    public final double getwpart_t(int Time) {
    	
        if (this.wCacheIndex>0 && this.wCacheIndex==Time) return this.wCache;

        if (impossible)  return 0.0;

    	
        double qtemp;
        // Same caching and override scheme as gethpart_t, but based on the gbe's unavailability
        // rates.
        if (this.n==1)
		    switch (this.part) {
		        case ALL   : this.wCache = this.probScale * this.gbe.getUnavailRate(Time);   								  break;               
		        case SINGLE: this.wCache = this.probScale * this.gbe.getUnavailRateU(Time); break;
		        case COMMON: this.wCache = this.probScale * this.gbe.getUnavailRateC(Time); break;
		        default   : this.wCache = this.probScale * this.gbe.getUnavailRate(Time);
		    }
		else  {  
		    // The combined case uses the all-causes unavailability rate as w and the restored
		    // unavailability as q.
		    double w = this.probScale * this.gbe.getUnavailRate(Time);
		    qtemp = this.probScale * this.gbe.getRestoredUnavail(Time);
            qtemp = this.bino*this.m * w * Math.pow(qtemp,this.m-1);
            this.wCache = qtemp;
		}
		
        this.wCacheIndex=Time;
        return this.wCache;
    }

    
    public final double getQ_mean_all() { 

        if (impossible)  return 0.0;
        if (certain)     return 1.0;
        double qtemp;
        
        // For example, q=0.2 with m=1, n=2 (bino=2) gives 1-0.8^2=0.36 when combined.
        qtemp = this.probScale * this.gbe.getQ_all_mean();
        if (this.n==1) return qtemp;

        qtemp = 1.0-Math.pow(1.0-Math.pow(qtemp,this.m),this.bino);
        return qtemp;
    }
    
    public double getQ_mean_all_noComb()  {
        if (impossible)  return 0.0;
        if (certain)     return 1.0;

        return this.probScale * this.gbe.getQ_all_mean();
    }

    /**@return The mean, time-dependent unavailability.*/
    public final double getQ_mean_part() { 

        if (impossible)  return 0.0;
        if (certain)     return 1.0;
        double qtemp;

        // n==1 uses the partiality-specific mean fields qMeanU and qMeanC. n>1 ignores partiality
        // and combines getQ_all_mean.
        if (this.n==1)
	        switch (this.part) {
	    		case ALL   : return this.probScale * this.gbe.getQ_all_mean();
	    		case SINGLE: return this.probScale * this.gbe.qMeanU;
	    		case COMMON: return this.probScale * this.gbe.qMeanC;
	            default    : return this.probScale * this.gbe.getQ_all_mean();
	        }
        
        qtemp = this.probScale * this.gbe.getQ_all_mean();
        qtemp = 1.0-Math.pow(1.0-Math.pow(qtemp,this.m),this.bino);
        return qtemp;
    }

    public final double getQ_max_all() {

        if (impossible)  return 0.0;
        if (certain)     return 1.0;
        double qtemp;
        
        // Same as getQ_mean_all but starting from the gbe's qMax.
        qtemp = this.probScale * this.gbe.qMax;
        if (this.n==1) return qtemp;

        qtemp = 1.0-Math.pow(1.0-Math.pow(qtemp,this.m),this.bino);
        return qtemp;
    }

    public double getQ_max_all_noComb()  {
        if (impossible)  return 0.0;
        if (certain)     return 1.0;

        return this.probScale * this.gbe.qMax;
    }

    public final double getQ_max_part() { 

        if (impossible)  return 0.0;
        if (certain)     return 1.0;
        double qtemp;

        // n==1 picks qMax, qMaxU or qMaxC by partiality. n>1 combines qMax.
        if (this.n==1)
	        switch (this.part) {
	    		case ALL   : return this.probScale * this.gbe.qMax;
	    		case SINGLE: return this.probScale * this.gbe.qMaxU;
	    		case COMMON: return this.probScale * this.gbe.qMaxC;
	            default    : return this.probScale * this.gbe.qMax;
	        }
        
        qtemp = 1.0-Math.pow(1.0-Math.pow(this.probScale * this.gbe.qMax,this.m),this.bino);
        return qtemp;
    }

    /** If the event is impossible, Q is 0.
     *
     * @param Time time step.
     * @return The unavailability at the specified time.*/
    public final double getQpart_t(int Time) {
    	
        // Same one-entry cache as the other time getters. Override results are not cached.
        if (this.qCacheIndex>0 && this.qCacheIndex==Time) return this.qCache;

        if (impossible)  return 0.0;
        if (certain)     return 1.0;

        if (this.n==1)
	        switch (this.part) {
	    		case ALL   : this.qCache = this.probScale * this.gbe.getRestoredUnavail(Time);
    		                             break;
	    		case SINGLE: this.qCache = this.probScale * this.gbe.getRestoredUnavailU(Time);
	                                     break;
	    		case COMMON: this.qCache = this.probScale * this.gbe.getRestoredUnavailC(Time);
	          	                         break;
	            default    : this.qCache = this.probScale * this.gbe.getRestoredUnavail(Time);
	        }
		else {
        	// Combines the all-causes restored unavailability, ignoring partiality.
        	this.qCache = 1.0 - Math.pow(1.0 - Math.pow(this.probScale*this.gbe.getRestoredUnavail(Time), this.m), this.bino);
        }
		
        this.qCacheIndex=Time;
        return this.qCache;
    }

    public final double getA_mean_part() { 

        // Availability is the complement of unavailability, so the overrides are swapped:
        // impossible gives 1.0 and certain gives 0.0.
        if (impossible)  return 1.0;
        if (certain)     return 0.0;

        double a;
        if (this.n==1) switch (this.part) {
    		case ALL   : return 1.0 - this.probScale * this.gbe.getQ_all_mean();
    		case SINGLE: return 1.0 - this.probScale * this.gbe.qMeanU;
    		case COMMON: return 1.0 - this.probScale * this.gbe.qMeanC;
            default    : return 1.0 - this.probScale * this.gbe.getQ_all_mean();
        }
        
        
        // (1-q^m)^bino equals one minus the combined unavailability. For example, q=0.1, m=2,
        // bino=3 gives 0.99^3 ≈ 0.9703.
        a = this.probScale * this.gbe.getQ_all_mean();
        a = 1.0 - Math.pow(a, this.m);
        a=Math.pow(a,this.bino);
        return a;
    }
    
    public final double getApart_t(int Time) {
    	
        // Same caching scheme as getQpart_t. Swapped override results are not cached.
        if (this.aCacheIndex>0 && this.aCacheIndex==Time) return this.aCache;

        if (impossible)  return 1.0;
        if (certain)     return 0.0;

        
        
        double a;
        if (this.n==1) switch (this.part) {
    		case ALL   : this.aCache = 1.0 - this.probScale * this.gbe.getRestoredUnavail(Time);
         			         break;
    		case SINGLE: this.aCache = 1.0 - this.probScale * this.gbe.getRestoredUnavailU(Time);
						     break;
    		case COMMON: this.aCache = 1.0 - this.probScale * this.gbe.getRestoredUnavailC(Time);
							 break;
            default    : this.aCache = 1.0 - this.probScale * this.gbe.getRestoredUnavail(Time);
        }
        else  {
        	a = this.probScale  * this.gbe.getRestoredUnavail(Time);
            a = 1.0 - Math.pow(a, this.m);
            a=Math.pow(a,this.bino);
            this.aCache = a;
        }

        this.aCacheIndex=Time;
        return this.aCache;
    }

    public final double getPpart() {
        if (impossible)  return 0.0;
        if (certain)     return 1.0;
        
        double qtemp;
        // SINGLE and COMMON weight getQ_all_mean by the common-cause factors, unlike
        // getQ_mean_part, which reads qMeanU and qMeanC.
        if (this.n==1)
		switch (this.part) {
			case ALL   : qtemp = this.probScale * this.gbe.getQ_all_mean(); break;
			case SINGLE: qtemp = this.probScale * this.gbe.commonCauseComplement * this.gbe.getQ_all_mean(); break;
			case COMMON: qtemp = this.probScale * this.gbe.commonCause * this.gbe.getQ_all_mean(); break;
			default    : qtemp = this.probScale * this.gbe.getQ_all_mean();
		}
		else
		   qtemp = 1.0-Math.pow(1.0-Math.pow(this.probScale * this.gbe.getQ_all_mean(), this.m), this.bino);

		// Negation flips only the computed value; impossible and certain return 0.0 and 1.0 before
		// negation applies. For example, a negated event with q=0.3 gives 0.7.
		if (this.negated)  return 1.0-qtemp; else return qtemp;
    }
    
    public final double getPpart_t(int Time) {
    	
        // Unlike the other time caches this compares only equality, so Time 0 can be served from
        // the cache. Negation is applied before caching, so the cached value is already flipped.
        if (this.pCacheIndex==Time)  return this.pCache;

        if (impossible)  return 0.0;
        if (certain)     return 1.0;
        
		if (this.n==1)
	    switch (this.part) {
	    	case ALL   : this.pCache = this.probScale * this.gbe.getRestoredUnavail(Time); break;
	    	case SINGLE: this.pCache = this.probScale * this.gbe.commonCauseComplement * this.gbe.getRestoredUnavail(Time); break;
	    	case COMMON: this.pCache = this.probScale * this.gbe.commonCause * this.gbe.getRestoredUnavail(Time); break;
	    	default    : this.pCache = this.probScale * this.gbe.getRestoredUnavail(Time);
	    }
	    else  {
	    	this.pCache = 1.0 - Math.pow(1.0-Math.pow(this.probScale * this.gbe.getRestoredUnavail(Time), this.m), this.bino);
	    }
		
		if (this.negated)  this.pCache= 1.0 - this.pCache;
		
		this.pCacheIndex=Time;
		return this.pCache;
    }
    
 
    /** Returns the probability of cyclic events, or -1.0 if the gbe is not cyclic.*/
    public final double getP_cyclic() {
        
        // The overrides are checked before the model type, so an impossible or certain non-cyclic
        // event returns 0.0 or 1.0 rather than -1.0.
        if (impossible)  return 0.0;
        if (certain)     return 1.0;
        if (this.gbe.getModel()!=GBEmodels.CYCLIC) return -1.0;
        
        double prob;
        // For n>1, commonCauseProb is combined like the other probabilities, 1-(1-p^m)^bino.
        if (this.n==1) prob = this.probScale * this.gbe.commonCauseProb;
        else prob = 1.0 - Math.pow(1.0-Math.pow(this.probScale * this.gbe.commonCauseProb, this.m), this.bino);
	    
	    return prob;
    }


    /** Returns the probability of cyclic events at the given time, or -1.0 if the gbe is not cyclic.*/
    public final double getP_cyclic_t(int Time) {
        
        if (impossible)  return 0.0;
        if (certain)     return 1.0;
        if (this.gbe.getModel()!=GBEmodels.CYCLIC) return -1.0;
        
        // Same rules as getP_cyclic, using the gbe's value at the time step. The result is not
        // cached.
        if (this.n==1) return this.probScale * this.gbe.getCommonCauseProb(Time);
	    else return 1.0 - Math.pow(1.0-Math.pow(this.probScale * this.gbe.getCommonCauseProb(Time), this.m), this.bino);
    }


    // Markov transition values; a CEdge overrides them to neglect its forward or return transition --------

    /** Returns the occurrence rate weighted by the partiality. */
    public double getLambdaPart() {
        // Delegates to geth_mean_part, so overrides, partiality and combination all apply.
        return geth_mean_part();
    }

    /** Returns the occurrence rate weighted by the partiality at the given time step. */
    public double getLambdaPart_t(int Time) {
        return gethpart_t(Time);
    }

    /** Returns the restoration rate of the gbe. */
    public double getMu() {
        return gbe.getMu();
    }

    /** Returns true if the gbe occurs instantaneously. */
    public boolean isInstantaneous() {
        return gbe.isInstantaneous();
    }

    /** Returns true if the gbe may be restored in a Markov model. */
    public boolean hasRestoration() {
        return gbe.hasMarkovRestoration();
    }


    // public and static methods (Comparator) -----------------------------------------------------------
   
    public final int compareTo(CBasicEvent CompareTo) {
        // Ordering: condition gbes sort before non-condition ones, then events are ordered by gbe
        // name, then COMMON comes before other partialities, then by suffix (skipped when both are
        // COMMON), then non-negated before negated. ALL and SINGLE events with equal name, suffix
        // and negation compare as 0.
        if (CompareTo==null) throw new NullPointerException();
        
        if (gbe.isCondition()==false && CompareTo.gbe.isCondition()) return +1;
        if (gbe.isCondition() && CompareTo.gbe.isCondition()==false) return -1;
        
        int erg=0;
        if ((erg=getName().compareTo(CompareTo.getName()))!=0)  return erg;
        if (part==Partiality.COMMON && CompareTo.part!=Partiality.COMMON)  return -1;
        if (part!=Partiality.COMMON && CompareTo.part==Partiality.COMMON)  return +1;
        if (part==Partiality.COMMON && CompareTo.part==Partiality.COMMON)  erg=0;
        else  erg=suffix.compareTo(CompareTo.suffix);   
        if (erg!=0)  return erg;
        if (negated==false && CompareTo.negated)  return -1;
        if (negated && CompareTo.negated==false)  return +1;
        
        return 0;
    }     
    
    @Override
    public String toString() {
    	String txt="";
        // Negated events get a "¬" prefix and a non-empty suffix is appended after a dot. For
        // example, a negated gbe "P" with suffix "A" prints "¬P.A".
        if (negated) { txt = txt+"\u00ac"; }
        txt = txt+this.getName();
        if (suffix.isEmpty()==false) {
            txt = txt+"."+suffix;
        }    
        
        return txt;
    }
    @Override
    public int compareTo(Object CompareTo) {
        // Raw Comparable bridge that casts, so an argument that is not a CBasicEvent throws
        // ClassCastException.
        return compareTo((CBasicEvent)CompareTo);
    }


    // nested types -------------------------------------------------------------------------------------

    /** Defines if a basic event aggregates all errors of its gbe or just the single or the common cause ones.*/
    public static enum Partiality {
        ALL, SINGLE, COMMON
    }

    /** Undo of setGenericBasicEvent: restores the old gbe and its remembered name.*/
    static class SetGBEChangeUndo implements IUndo {
        private CBasicEvent event;
        private CGenericBasicEvent savedGbe;
        private String savedGbeNameReminder;

        SetGBEChangeUndo(CBasicEvent event) {
            this.event = event;
            // The state is captured at construction, so the undo object must be created before the
            // event is modified, as setGenericBasicEvent does.
            savedGbe = event.gbe;
            savedGbeNameReminder = event.gbeNameReminder;
        }

        @Override
        public void undo() {
            // Restores by direct assignment and then resets the caches. It does not go through
            // setGenericBasicEvent, so no new undo data is produced.
            event.gbe = savedGbe;
            event.gbeNameReminder = savedGbeNameReminder;
            event.setChanged();
            event.pChanged();
        }
    }

    /** Undo of setSuffix.*/
    static class SuffixChangeUndo implements IUndo {
        private CBasicEvent event;
        private String savedSuffix;

        SuffixChangeUndo(CBasicEvent event) {
            this.event = event;
            // Captured before setSuffix assigns, so undo restores the previous suffix, including
            // an empty one.
            savedSuffix = event.suffix;
        }

        @Override
        public void undo() {
            // Bypasses setSuffix's checks, so a "COM" suffix can be restored this way.
            event.suffix = savedSuffix;
            event.setChanged();
            event.pChanged();
        }
    }

    /** Undo of setNegated.*/
    static class NegatedChangeUndo implements IUndo {
        private CBasicEvent event;
        private boolean savedNegated;

        NegatedChangeUndo(CBasicEvent event) {
            this.event = event;
            // Captured before setNegated assigns the new flag.
            savedNegated = event.negated;
        }

        @Override
        public void undo() {
            // Direct restore without the partiality check that setNegated applies.
            event.negated = savedNegated;
            event.setChanged();
            event.pChanged();
        }
    }

    /** Undo of setPartiality. The suffix is saved too, since setPartiality may change it.*/
    static class PartialityChangeUndo implements IUndo {
        private CBasicEvent event;
        private Partiality savedPart;
        private String savedSuffix;

        PartialityChangeUndo(CBasicEvent event) {
            this.event = event;
            savedPart = event.part;
            // The suffix is saved together with part because entering or leaving COMMON rewrites
            // it.
            savedSuffix = event.suffix;
        }

        @Override
        public void undo() {
            // Both fields are restored directly, so the "COM" suffix returns together with COMMON.
            event.part = savedPart;
            event.suffix = savedSuffix;
            event.setChanged();
            event.pChanged();
        }
    }

}
