package model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import org.jdom2.Element;
import org.jdom2.Namespace;

import presenter.ProgressMonitor;
import view.TextOutput;

/**
 * A set of Markov chains. The chains describe the sequences of events leading from the initial state
 * to the states contributing to unavailability or occurrence rate. The set is built along the fault
 * tree with the logical operations and finally converted into a Markov model.
 */
public final class CMarkovChains implements Iterable {

	/** Order of the chains in a priority-and operation. */
	public static enum Sequence {
		/** the chains of this set complete first */
		THIS_FIRST,
		/** the chains of the other set complete first */
		OTHER_FIRST
	}

	/** Chains built by a priority-and operation. */
	public static enum Built {
		/** only the chains in the right order */
		NO_NONREL,
		/** also the chains in the wrong order, which don't contribute */
		ALSO_NONREL
	}

	/** Kinds of chains given by createFinalChains. */
	public static enum FinalChainTypes {
		/** the chains for the Markov model */
		FINAL,
		/** the contributing chains only */
		BASIC,
		/** the contributing chains with all conditions */
		BASIC_HARMONIZED,
		/** all chains including the non contributing ones */
		COMPLETE,
		/** all chains with all conditions */
		COMPLETE_HARMONIZED,
		/** the chains with common causes of normal events */
		NORMAL_COMMON_CAUSE_ONLY,
		/** the chains with common causes of conditions */
		CONDITION_COMMON_CAUSE_ONLY
	}

	/** maximum number of conditions, giving at most 2^15 chains per chain */
	private static final int MAX_CONDITIONS = 15;

	/** the chains */
	private final ArrayList chains = new ArrayList();

	/** Constructor for an empty set. */
	public CMarkovChains() {
	}

	/**
	 * Adds a chain to the set.
	 * @param chain the chain
	 */
	public void addChain(CMarkovChain chain) {
		chains.add(chain);
	}

	/** @return iterator over the chains */
	@Override
	public Iterator iterator() {
		return chains.iterator();
	}

	/** @return number of chains */
	public int size() {
		return chains.size();
	}

	/**
	 * Adds a chain as alternative. If a chain with the same sequence exists, its flags are combined
	 * with those of the new chain instead.
	 * @param chain the chain
	 */
	public void orMarkov(CMarkovChain chain) {
		for (Object o : chains) {
			CMarkovChain c = (CMarkovChain) o;
			if (c.isSameSequence(chain)) {
				c.setContribUnavailability(c.isContribUnavailability() || chain.isContribUnavailability());
				c.setContribOccurrenceRate(c.isContribOccurrenceRate() || chain.isContribOccurrenceRate());
				return;
			}
		}
		chains.add(chain);
	}

	/**
	 * Combines this set with another set by AND. Each pair of chains gives all sequences that merge
	 * both chains, keeping the order within each chain. Literals found in both chains occur only once.
	 * @param other the other set
	 * @return the new set
	 */
	public CMarkovChains andMarkov(CMarkovChains other) {
		CMarkovChains result = new CMarkovChains();
		for (Object o1 : chains) {
			CMarkovChain a = (CMarkovChain) o1;
			for (Object o2 : other.chains) {
				CMarkovChain b = (CMarkovChain) o2;
				boolean unavail = a.isContribUnavailability() && b.isContribUnavailability();
				boolean occRate = unavail && (a.isContribOccurrenceRate() || b.isContribOccurrenceRate());
				for (Object m : merge(a, b)) {
					CMarkovChain c = new CMarkovChain(a.literals.size() + b.literals.size(), a.litPairs, unavail, occRate);
					c.literals.addAll((ArrayList) m);
					result.orMarkov(c);
				}
			}
		}
		return result;
	}

	/**
	 * Combines this set with another set by priority-AND. A merged sequence is in the right order, if
	 * the chain of the first set completes before the chain of the second set.
	 * @param other the other set
	 * @param sequence which set has to complete first
	 * @param built whether the sequences in the wrong order are added as non contributing chains
	 * @return the new set
	 */
	public CMarkovChains pandMarkov(CMarkovChains other, CMarkovChains.Sequence sequence, CMarkovChains.Built built) {
		CMarkovChains first = this;
		CMarkovChains second = other;
		if (sequence == CMarkovChains.Sequence.OTHER_FIRST) {
			first = other;
			second = this;
		}
		CMarkovChains result = new CMarkovChains();
		for (Object o1 : first.chains) {
			CMarkovChain a = (CMarkovChain) o1;
			for (Object o2 : second.chains) {
				CMarkovChain b = (CMarkovChain) o2;
				for (Object o : merge(a, b)) {
					ArrayList m = (ArrayList) o;
					// an empty chain is complete from the beginning
					boolean rightOrder = a.literals.isEmpty() || b.literals.isEmpty()
							|| m.indexOf(a.literals.get(a.literals.size() - 1)) < m.indexOf(b.literals.get(b.literals.size() - 1));
					if (!rightOrder && built == CMarkovChains.Built.NO_NONREL) {
						continue;
					}
					boolean unavail = rightOrder && a.isContribUnavailability() && b.isContribUnavailability();
					boolean occRate = unavail && (a.isContribOccurrenceRate() || b.isContribOccurrenceRate());
					CMarkovChain c = new CMarkovChain(m.size(), a.litPairs, unavail, occRate);
					c.literals.addAll(m);
					result.orMarkov(c);
				}
			}
		}
		return result;
	}

	/**
	 * Negates a set of condition chains. Each chain is taken as a conjunction of its literals. The
	 * result holds one chain for each assignment of all literals found in the set; it contributes if
	 * no contributing chain of this set covers the assignment.
	 * @return the negated set, or null if there are too many conditions
	 */
	public CMarkovChains negateMarkov() {
		TreeSet variables = new TreeSet();
		CLiteralPairsList pairs = null;
		for (Object o : chains) {
			CMarkovChain c = (CMarkovChain) o;
			pairs = c.litPairs;
			for (Object l : c.literals) {
				variables.add(((CLiteral) l).index);
			}
		}
		if (variables.size() > MAX_CONDITIONS) {
			TextOutput.addText("Error: Too many conditions. Negation of Markov chains aborted.",
					TextOutput.TextCategories.Error);
			return null;
		}
		ArrayList indices = new ArrayList(variables);
		int nSequences = 1 << indices.size();
		CMarkovChains result = new CMarkovChains();
		for (int j = 0; j < nSequences; j++) {
			CMarkovChain chain = new CMarkovChain(indices.size(), pairs, false, false);
			for (int i = 0; i < indices.size(); i++) {
				CLiteralPair pair = pairs.getLitPair((Integer) indices.get(i));
				chain.addMarkov((j & (1 << i)) != 0 ? pair.normal : pair.negated);
			}
			boolean covered = false;
			for (Object o : chains) {
				CMarkovChain c = (CMarkovChain) o;
				if (!c.isContribUnavailability()) {
					continue;
				}
				boolean all = true;
				for (Object l : c.literals) {
					if (!chain.literals.contains(l)) {
						all = false;
						break;
					}
				}
				if (all) {
					covered = true;
					break;
				}
			}
			chain.setContribUnavailability(!covered);
			result.addChain(chain);
		}
		return result;
	}

	/**
	 * Creates the chains of the given type from this set.
	 * @param type kind of chains
	 * @param selDepFailRates true for complete chains, which also hold the non contributing chains, so that
	 *            failure rates depending on the state are taken into account
	 * @param monitor progress monitor
	 * @return the chains, or null on error
	 */
	public CMarkovChains createFinalChains(CMarkovChains.FinalChainTypes type, boolean selDepFailRates, ProgressMonitor monitor) {
		monitor.createSublevel("Create Markov chains...", 4);
		monitor.nextTask("Basic chains...");
		CMarkovChains basic = new CMarkovChains();
		CMarkovChains complete = new CMarkovChains();
		for (Object o : chains) {
			CMarkovChain c = (CMarkovChain) o;
			complete.orMarkov(copy(c));
			if (c.isContribUnavailability()) {
				basic.orMarkov(copy(c));
			}
		}
		CMarkovChains base = selDepFailRates ? complete : basic;

		CMarkovChains result = null;
		switch (type) {
		case BASIC:
			result = basic;
			break;
		case COMPLETE:
			result = complete;
			break;
		case BASIC_HARMONIZED:
			monitor.nextTask("Harmonize conditions...");
			result = basic.harmonize();
			break;
		case COMPLETE_HARMONIZED:
			monitor.nextTask("Harmonize conditions...");
			result = complete.harmonize();
			break;
		case NORMAL_COMMON_CAUSE_ONLY:
			monitor.nextTask("Common causes of normal events...");
			result = base.createCommonCauseChains(false);
			break;
		case CONDITION_COMMON_CAUSE_ONLY:
			monitor.nextTask("Common causes of conditions...");
			result = base.createCommonCauseChains(true);
			break;
		case FINAL:
			monitor.nextTask("Common causes of normal events...");
			CMarkovChains all = new CMarkovChains();
			for (Object o : base.chains) {
				all.orMarkov((CMarkovChain) o);
			}
			for (Object o : base.createCommonCauseChains(false).chains) {
				all.orMarkov((CMarkovChain) o);
			}
			monitor.nextTask("Common causes of conditions...");
			for (Object o : all.createCommonCauseChains(true).chains) {
				all.orMarkov((CMarkovChain) o);
			}
			monitor.nextTask("Harmonize conditions...");
			result = all.harmonize();
			break;
		}
		monitor.finishLevel();
		return result;
	}

	/**
	 * Translates the chains into an element.
	 * @param ns namespace of the element
	 * @return the element
	 */
	public Element toElement(Namespace ns) {
		Element res = new Element("MarkovChains", ns);
		for (Object o : chains) {
			res.addContent(((CMarkovChain) o).toElement(ns));
		}
		return res;
	}

	/**
	 * Gives all sequences merging two chains. The order within each chain is kept, and a literal found
	 * in both chains is taken once. Chains with contradicting literals give no sequence.
	 * @return list of literal lists
	 */
	private static ArrayList merge(CMarkovChain a, CMarkovChain b) {
		ArrayList result = new ArrayList();
		for (Object l : a.literals) {
			if (b.contradicts((CLiteral) l)) {
				return result;
			}
		}
		merge(a.literals, 0, b.literals, 0, new ArrayList(a.literals.size() + b.literals.size()), result);
		return result;
	}

	private static void merge(ArrayList a, int i, ArrayList b, int j, ArrayList current, ArrayList result) {
		if (i == a.size() && j == b.size()) {
			result.add(new ArrayList(current));
			return;
		}
		if (i < a.size() && j < b.size() && a.get(i) == b.get(j)) {
			// a common literal occurs once for both chains
			current.add(a.get(i));
			merge(a, i + 1, b, j + 1, current, result);
			current.remove(current.size() - 1);
			return;
		}
		// a literal found later in the other chain must wait for it
		if (i < a.size() && !b.subList(j, b.size()).contains(a.get(i))) {
			current.add(a.get(i));
			merge(a, i + 1, b, j, current, result);
			current.remove(current.size() - 1);
		}
		if (j < b.size() && !a.subList(i, a.size()).contains(b.get(j))) {
			current.add(b.get(j));
			merge(a, i, b, j + 1, current, result);
			current.remove(current.size() - 1);
		}
	}

	private static CMarkovChain copy(CMarkovChain c) {
		CMarkovChain res = new CMarkovChain(c.size(), c.litPairs, c.isContribUnavailability(), c.isContribOccurrenceRate());
		res.appendChain(c);
		return res;
	}

	/**
	 * Puts the conditions at the begin of each chain, sorted by their index, and completes them, so that
	 * every chain holds all conditions found in the set. A chain is repeated for each assignment of the
	 * conditions it lacks; chains with contradicting conditions are dropped.
	 * @return the harmonized chains, or null if there are too many conditions
	 */
	private CMarkovChains harmonize() {
		TreeSet conditions = new TreeSet();
		for (Object o : chains) {
			for (Object l : ((CMarkovChain) o).literals) {
				if (((CLiteral) l).isCondition()) {
					conditions.add(((CLiteral) l).index);
				}
			}
		}
		if (conditions.size() > MAX_CONDITIONS) {
			TextOutput.addText("Error: Too many conditions. Harmonization of Markov chains aborted.",
					TextOutput.TextCategories.Error);
			return null;
		}
		ArrayList indices = new ArrayList(conditions);
		CMarkovChains result = new CMarkovChains();
		ChainLoop:
		for (Object o : chains) {
			CMarkovChain c = (CMarkovChain) o;
			HashMap assigned = new HashMap(); // index -> literal
			ArrayList rest = new ArrayList();
			for (Object l : c.literals) {
				CLiteral lit = (CLiteral) l;
				if (lit.isCondition()) {
					CLiteral old = (CLiteral) assigned.put(lit.index, lit);
					if (old != null && old.isNegated() != lit.isNegated()) {
						continue ChainLoop;
					}
				} else {
					rest.add(lit);
				}
			}
			ArrayList free = new ArrayList(indices);
			free.removeAll(assigned.keySet());
			for (int j = 0; j < (1 << free.size()); j++) {
				CMarkovChain h = new CMarkovChain(indices.size() + rest.size(), c.litPairs,
						c.isContribUnavailability(), c.isContribOccurrenceRate());
				for (Object index : indices) {
					CLiteral lit = (CLiteral) assigned.get(index);
					if (lit == null) {
						CLiteralPair pair = c.litPairs.getLitPair((Integer) index);
						lit = (j & (1 << free.indexOf(index))) != 0 ? pair.normal : pair.negated;
					}
					h.addMarkov(lit);
				}
				h.literals.addAll(rest);
				result.orMarkov(h);
			}
		}
		return result;
	}

	/**
	 * Creates the chains in which common cause events replace the single events of the same generic basic
	 * event. For each chain and each set of its common cause groups a chain is built, in which the common
	 * cause event takes the place of the first event of each group.
	 * @param conditions true for common causes of conditions, false for those of normal events
	 * @return the new chains
	 */
	private CMarkovChains createCommonCauseChains(boolean conditions) {
		CMarkovChains result = new CMarkovChains();
		for (Object o : chains) {
			CMarkovChain c = (CMarkovChain) o;
			ArrayList groups = new ArrayList(); // common indices found in the chain
			for (Object l : c.literals) {
				CLiteral lit = (CLiteral) l;
				if (!lit.isNegated() && lit.commonIndex >= 0 && lit.commonIndex != lit.index
						&& lit.isCondition() == conditions && !groups.contains(lit.commonIndex)) {
					groups.add(lit.commonIndex);
				}
			}
			for (int j = 1; j < (1 << groups.size()); j++) {
				CMarkovChain cc = new CMarkovChain(c.size(), c.litPairs, c.isContribUnavailability(), c.isContribOccurrenceRate());
				ArrayList done = new ArrayList();
				for (Object l : c.literals) {
					CLiteral lit = (CLiteral) l;
					int g = lit.isNegated() || lit.isCondition() != conditions ? -1 : groups.indexOf(lit.commonIndex);
					if (g < 0 || (j & (1 << g)) == 0 || lit.commonIndex == lit.index) {
						cc.addMarkov(lit);
					} else if (!done.contains(lit.commonIndex)) {
						done.add(lit.commonIndex);
						CLiteral com = c.litPairs.getLitPair(lit.commonIndex).normal;
						if (!c.literals.contains(com)) {
							cc.addMarkov(com);
						}
					}
				}
				result.orMarkov(cc);
			}
		}
		return result;
	}
}
