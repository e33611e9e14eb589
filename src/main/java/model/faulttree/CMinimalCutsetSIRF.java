package model.faulttree;

import java.util.ArrayList;
import java.util.Comparator;

import view.TextOutput;
import view.TextOutput.TextCategories;

/** Class for a minimal cut set, encapsulating a simple AL with an additional minimality function. */
class CMinimalCutsetSIRF
{
	final ArrayList events;		// access in same package, but changes only via add()

	int index = -1;
	
	// members
	static Comparator comparator = new Comparator(){
		
		@Override
		public final int compare(Object o1, Object o2)
		{
			assert( o1 instanceof CMinimalCutsetSIRF && o2 instanceof CMinimalCutsetSIRF );
			// Cut sets are sorted ascending by index, and the index is -1 until it is assigned.
			return ((CMinimalCutsetSIRF) o1).index - ((CMinimalCutsetSIRF) o2).index;
		}
	};
	
	/** Constructor with initial capacity. */
	CMinimalCutsetSIRF(int size)
	{
		events = new ArrayList(size);
	}

	/** Clone constructor. */
	CMinimalCutsetSIRF(CMinimalCutsetSIRF oldmcs)
	{
		// This is a new list holding the same event objects, so adding to either list doesn't
		// affect the other.
		events = new ArrayList(oldmcs.events);
	}

	/** Constructor with one event added by default. */
	CMinimalCutsetSIRF(CTreeBasicEvent beve)
	{
		events = new ArrayList();
		events.add(beve);
	}

	/** Get event at given position. Need index in bounds. */
	final CTreeBasicEvent get(int i)
	{
		return (CTreeBasicEvent) events.get(i);
	}
	
	/** Add an event to MCS SIRF. Don't add it, if the
	 * same basic event already exists. Clear the set, if a single event is added
	 * while a common one exists, or a common event is added while a single one exists.*/
	final void add(CTreeBasicEvent beve)
	{
		int i;
		// An event with the same generic event and suffix is dropped, so only one instance is
		// kept.
		if( (i = findSameEvent(beve)) >= 0 )
			return;		// already there, reduce to just one
		
		// check if common or single event match
		if( beve.isUseCommon() ) {
			// common event, search for single
			if( findSingleEvent(beve) >= 0 ){
				// A common and a single use of one generic basic event can't be in one set, so the
				// whole set is cleared.
				events.clear();			// remove set
				return;
			}
		} else
			if( beve.isUseSingle() ){
				// single, search for common
				if( findCommonEvent(beve) >= 0 ){
					events.clear();			// delete set
					return;
				}
			}
		events.add(beve);
	}

	/** Find the same basic event with the same suffix, else -1.
	 * Of course, use of reduced gates requires only one event instance.
	 * @return index, -1 if not found. */
	private int findSameEvent(CTreeBasicEvent beve)
	{
		CTreeBasicEvent event;
		for( int i = 0; i < events.size(); i++ ){
			if( (event = (CTreeBasicEvent) events.get(i)).getGenericBasicEvent() == beve.getGenericBasicEvent()
					  && event.getSuffix().equals(beve.getSuffix()) ){
				// Differing safety levels only produce a warning, and the instance stored first is
				// kept.
				if( event.getSL() != beve.getSL() )
					if( event.getSuffix().isEmpty() )
						TextOutput.addTextIfNew("Warning: Identic basic event " + event.getName() + " is contained in one cut-set with different safety levels. No rule applies, which to keep. Result might not be correct.", TextOutput.TextCategories.Warning);
					else
						TextOutput.addTextIfNew("Warning: Identic basic event " + event.getName() + "." + event.getSuffix() + " is contained in one cut-set with different safety levels. No rule applies, which to keep. Result might not be correct.", TextOutput.TextCategories.Warning);
				return i;
			}
		}
		return -1;		// not found, else would have returned index
	}
	
	/** Find a common event of the same generic basic event, else -1.
	 * @return index, -1 if not found. */
	private int findCommonEvent(CTreeBasicEvent beve)
	{
		CTreeBasicEvent event;
		for( int i = 0; i < events.size(); i++ ){
			if( (event = (CTreeBasicEvent) events.get(i)).getGenericBasicEvent() == beve.getGenericBasicEvent()
					  && event.isUseCommon() )
				return i;
		}
		return -1;		// not found, else would have returned index
	}
	
	/** Find any non-common event, equal to the given one, else -1.
	 * @return index, -1 if not found. */
	private int findSingleEvent(CTreeBasicEvent beve)
	{
		CTreeBasicEvent event;
		for( int i = 0; i < events.size(); i++ ){
			// This matches by generic event only, so the suffix is ignored.
			if( (event = (CTreeBasicEvent) events.get(i)).getGenericBasicEvent() == beve.getGenericBasicEvent()
					  && !event.isUseCommon() )
				return i;
		}
		return -1;		// not found, else would have returned index
	}
	
	/** Test if this SIRF (of a reduced gate) is compatible with another MCS SIRF. Return FALSE,
	 * if an event of this SIRF is missing in the other one, ERROR if the same event has
	 * different m or n, else TRUE. Currently, there is no Single/common check. */
	final CMinimalCutsetSIRF.threestateBoolean checkConsistency(CMinimalCutsetSIRF otherSirf)
	{
		CTreeBasicEvent thisBeve;
		for( int i = 0; i < events.size(); i++ ){
			thisBeve = (CTreeBasicEvent) events.get(i);
			int j;
			for( j = 0; j < otherSirf.events.size(); j++ ){
				CTreeBasicEvent otherBeve;
				// Events match by generic basic event and suffix, and a match must also agree in m
				// and n.
				if( (otherBeve = (CTreeBasicEvent) otherSirf.events.get(j)).getGenericBasicEvent() == thisBeve.getGenericBasicEvent()
						  && otherBeve.getSuffix().equals(thisBeve.getSuffix()) ){
					if( thisBeve.getn() != otherBeve.getn() || thisBeve.getm() != otherBeve.getm() ){
						TextOutput.addTextIfNew("Error: There is the same basic event " + thisBeve.getName() + " below at least one reduced combination gate and (an)other gate(s)." +
							"\nIf this is really correct, add another suffix to one of them and note, that the common cause factor won't be considered between them anyhow.", TextOutput.TextCategories.Error);
						return CMinimalCutsetSIRF.threestateBoolean.ERROR;
					}
					break;
				}
			}
			// ran to the end of other sirf
			if( j >= otherSirf.events.size() )
				return CMinimalCutsetSIRF.threestateBoolean.FALSE;
		}
		// An empty SIRF always returns TRUE.
		return CMinimalCutsetSIRF.threestateBoolean.TRUE;
	}

	/** Result of checkConsistency. */
	enum threestateBoolean {
		TRUE,
		FALSE,
		ERROR
	}
}
