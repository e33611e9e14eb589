package model.markov;

import java.util.ArrayList;

/**
 * Computes the probability for a partial forward chain of edges.
 *
 */
class CMarkovModel$CalcForwardChain {
	/**
	 * A chain of edges whose probability is the first edge's lambda part times the P parts of all
	 * later edges.
	 */
	int startIndex;
	int endIndex;
	ArrayList edges; // corresponding edges
	double probability = -1;
	boolean hasVariant = false;
	double reservedValue = -1;

	CMarkovModel$CalcForwardChain(CMarkovModel model, int startIndex, int endIndex, ArrayList elist) {
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		// elist must be non-empty. The list is copied, so later changes to elist are not seen.
		this.edges = new ArrayList(elist);

		// Only the first edge's h variant matters, because later edges contribute only their P
		// part. For those, only the q variant counts.
		if (((CEdge) edges.get(0)).getGenericBasicEvent()
				.isHVariant()) {
			hasVariant = true;
		} else {
			for (int i = 1; i < edges.size(); i++) {
				if (((CEdge) edges.get(i)).getGenericBasicEvent()
						.isQVariant()) {
					hasVariant = true;
					break;
				}
			}
		}
	}

	final void computeProbability(int t) {
		// check for a time dependant element
		if (t > 0 && !hasVariant) {
			return; // t==0 to initialize
		}

		probability = ((CEdge) edges.get(0)).getLambdaPart_t(t); // lambda part from the first element
		// and multiply by the p part of all others
		for (int i = 1; i < edges.size(); i++) {
			double tp = ((CEdge) edges.get(i)).getPpart_t(t);
			probability *= tp;
		}
	}
}
