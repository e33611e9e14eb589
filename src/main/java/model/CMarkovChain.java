package model;

import java.util.ArrayList;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * A Markov chain is a sequence of literals, i.e. events in the order of their occurrence. The state
 * reached at the end of the chain may contribute to the unavailability and to the occurrence rate.
 */
public final class CMarkovChain {
	/** the literals in the order of their occurrence */
	final ArrayList literals;
	/** the list of literal pairs the literals belong to */
	final CLiteralPairsList litPairs;
	/** flag indicating if the end state contributes to unavailability */
	private boolean contribUnavail;
	/** flag indicating if the end state contributes to occurrence rate */
	private boolean contribOccRate;

	/**
	 * Constructor for an empty chain.
	 * @param litPairs list of literal pairs the literals belong to
	 * @param contribUnavail true if the end state contributes to the unavailability
	 * @param contribOccRate true if the end state contributes to the occurrence rate
	 */
	public CMarkovChain(CLiteralPairsList litPairs, boolean contribUnavail, boolean contribOccRate) {
		this(1, litPairs, contribUnavail, contribOccRate);
	}

	/**
	 * Constructor for a chain starting with a literal.
	 * @param first first literal of the chain
	 * @param litPairs list of literal pairs the literals belong to
	 * @param contribUnavail true if the end state contributes to the unavailability
	 * @param contribOccRate true if the end state contributes to the occurrence rate
	 */
	public CMarkovChain(CLiteral first, CLiteralPairsList litPairs, boolean contribUnavail, boolean contribOccRate) {
		this(1, litPairs, contribUnavail, contribOccRate);
		literals.add(first);
	}

	/**
	 * Constructor for an empty chain with an initial capacity.
	 * @param capacity expected number of literals
	 * @param litPairs list of literal pairs the literals belong to
	 * @param contribUnavail true if the end state contributes to the unavailability
	 * @param contribOccRate true if the end state contributes to the occurrence rate
	 */
	public CMarkovChain(int capacity, CLiteralPairsList litPairs, boolean contribUnavail, boolean contribOccRate) {
		this.literals = new ArrayList(capacity);
		this.litPairs = litPairs;
		this.contribUnavail = contribUnavail;
		this.contribOccRate = contribOccRate;
	}

	/**
	 * Appends a literal at the end of the chain.
	 * @param lit the literal
	 */
	public void addMarkov(CLiteral lit) {
		literals.add(lit);
	}

	/**
	 * Appends all literals of another chain at the end of this chain. The flags are not changed.
	 * @param chain the chain to append
	 */
	public void appendChain(CMarkovChain chain) {
		literals.addAll(chain.literals);
	}

	/** @return number of literals in the chain */
	public int size() {
		return literals.size();
	}

	/**
	 * @param i position in the chain
	 * @return the literal at the position
	 */
	public CLiteral getLiteral(int i) {
		return (CLiteral) literals.get(i);
	}

	/** @return true, if the end state contributes to the unavailability */
	public boolean isContribUnavailability() {
		return contribUnavail;
	}

	/** @return true, if the end state contributes to the occurrence rate */
	public boolean isContribOccurrenceRate() {
		return contribOccRate;
	}

	/** @param c true, if the end state contributes to the unavailability */
	public void setContribUnavailability(boolean c) {
		contribUnavail = c;
	}

	/** @param c true, if the end state contributes to the occurrence rate */
	public void setContribOccurrenceRate(boolean c) {
		contribOccRate = c;
	}

	/**
	 * Returns true if both chains hold the same literals in the same order. The flags are not compared.
	 * @param chain the chain to compare
	 * @return true on the same sequence
	 */
	boolean isSameSequence(CMarkovChain chain) {
		return literals.equals(chain.literals);
	}

	/**
	 * Returns true if the chain holds the literal of the same pair with the other polarity.
	 * @param lit the literal
	 * @return true if the literal contradicts this chain
	 */
	boolean contradicts(CLiteral lit) {
		for (Object o : literals) {
			CLiteral l = (CLiteral) o;
			if (l.index == lit.index && l.isNegated() != lit.isNegated()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Translates the chain into an element.
	 * @param ns namespace of the element
	 * @return the element
	 */
	Element toElement(Namespace ns) {
		Element res = new Element("MarkovChain", ns);
		res.setAttribute("contribUnavail", Boolean.toString(contribUnavail));
		res.setAttribute("contribOccRate", Boolean.toString(contribOccRate));
		for (Object o : literals) {
			CLiteral lit = (CLiteral) o;
			Element litElement = new Element("Literal", ns);
			litElement.setAttribute("index", Integer.toString(lit.index));
			litElement.setAttribute("negated", Boolean.toString(lit.isNegated()));
			litElement.setText(lit.toString());
			res.addContent(litElement);
		}
		return res;
	}
}
