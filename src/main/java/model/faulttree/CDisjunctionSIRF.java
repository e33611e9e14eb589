package model.faulttree;

import java.util.ArrayList;
import java.util.Collections;

/** Class for a disjunction of minimal cut sets (CMinimalCutsetSIRF), used for the SiRF check. */
class CDisjunctionSIRF
{
	final ArrayList cutsets;		// access in same package, but changes only via the methods of this class

	/** Constructor. */
	CDisjunctionSIRF()
	{
		cutsets = new ArrayList();
	}

	/** Constructor with initial capacity. */
	CDisjunctionSIRF(int size)
	{
		cutsets = new ArrayList(size);
	}

	/** Get cut set at given position. Need index in bounds. */
	final CMinimalCutsetSIRF getCutset(int i)
	{
		return (CMinimalCutsetSIRF) cutsets.get(i);
	}

	/** Get cut set at given position. Need index in bounds. */
	final CMinimalCutsetSIRF get(int i)
	{
		return getCutset(i);
	}

	/** Add a cut set to the disjunction. */
	final void addCutset(CMinimalCutsetSIRF mcs)
	{
		cutsets.add(mcs);
	}

	/** AND this disjunction with another one by expanding the products, e.g.
	 * (a+b) (c+d) = (ac + ad + bc + bd). Neither disjunction is changed.
	 * @return the new disjunction, not yet normalized. */
	final CDisjunctionSIRF andDisjunction(CDisjunctionSIRF other)
	{
		CDisjunctionSIRF result = new CDisjunctionSIRF(cutsets.size() * other.cutsets.size());
		for( int i = 0; i < cutsets.size(); i++ ){
			for( int j = 0; j < other.cutsets.size(); j++ ){
				CMinimalCutsetSIRF mcs = new CMinimalCutsetSIRF(getCutset(i));
				CMinimalCutsetSIRF otherMcs = other.getCutset(j);
				for( int k = 0; k < otherMcs.events.size(); k++ ){
					mcs.add(otherMcs.get(k));
					// add() empties a set that mixes single and common use of one event; such a
					// set stays empty and is dropped.
					if( mcs.events.isEmpty() )
						break;
				}
				if( !mcs.events.isEmpty() )
					result.addCutset(mcs);
			}
		}
		return result;
	}

	/** Make the disjunction minimal: drop empty cut sets, duplicates and supersets of other cut
	 * sets, then sort the cut sets by their index. */
	final void normalize()
	{
		for( int i = cutsets.size() - 1; i >= 0; i-- ){
			if( getCutset(i).events.isEmpty() )
				cutsets.remove(i);
		}
		for( int i = 0; i < cutsets.size(); i++ ){
			CMinimalCutsetSIRF mcs = getCutset(i);
			for( int j = cutsets.size() - 1; j >= 0; j-- ){
				if( j == i )
					continue;
				CMinimalCutsetSIRF otherMcs = getCutset(j);
				// Of two equal cut sets the later one is dropped.
				if( (otherMcs.events.size() > mcs.events.size() || j > i) && containsAll(otherMcs, mcs) ){
					cutsets.remove(j);
					if( j < i )
						i--;
				}
			}
		}
		Collections.sort(cutsets, CMinimalCutsetSIRF.comparator);
	}

	/** True if every event of part is in mcs, with the same generic basic event and suffix. */
	private static boolean containsAll(CMinimalCutsetSIRF mcs, CMinimalCutsetSIRF part)
	{
		if( part.events.size() > mcs.events.size() )
			return false;
		for( int i = 0; i < part.events.size(); i++ ){
			CTreeBasicEvent event = part.get(i);
			int j;
			for( j = 0; j < mcs.events.size(); j++ ){
				if( mcs.get(j).getGenericBasicEvent() == event.getGenericBasicEvent()
						  && mcs.get(j).getSuffix().equals(event.getSuffix()) )
					break;
			}
			if( j >= mcs.events.size() )
				return false;
		}
		return true;
	}
}
