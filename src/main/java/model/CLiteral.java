package model;

import model.faulttree.robdd.IBoolExpression;

/**
 * A literal is a basic event used as a variable of the structure function,
 * either normal (the event has occurred) or negated (the event has not
 * occurred). Both literals of one variable are held by a CLiteralPair, and
 * all pairs of an analysis by a CLiteralPairsList.
 * A literal takes gbe, suffix, partiality and combination from the basic event
 * it stands for, so the probability getters of CBasicEvent give its values.
 * It has no owning model until one is set.
 */
public final class CLiteral extends CBasicEvent implements IBoolExpression {

    /**
     * Position of the literal's pair in its CLiteralPairsList.
     */
    public int index;

    /**
     * Position of the pair of the common cause literal, or -1 if the event has
     * no separate common cause literal. The common cause literal itself has
     * commonIndex == index.
     */
    public int commonIndex = -1;

    /**
     * Create a literal for a basic event. It is not added to the gbe's list of
     * nodes.
     * @param event the basic event the literal stands for
     * @param part the partiality of the literal
     * @param negated true for the negated literal
     * @param index position of the pair in the list
     * @param commonIndex position of the common cause pair, or -1
     */
    CLiteral(CBasicEvent event, Partiality part, boolean negated, int index, int commonIndex) {
        super(event.getGenericBasicEvent());
        this.suffix = (part == Partiality.COMMON) ? "COM" : event.suffix;
        this.part = part;
        this.negated = negated;
        this.m = event.m;
        this.n = event.n;
        this.bino = event.bino;
        this.index = index;
        this.commonIndex = commonIndex;
    }

    /**
     * The complement of a literal is the other literal of its pair.
     * @param pairs the list the literal belongs to
     * @return the other literal of the pair
     */
    @Override
    public IBoolExpression createNegated(CLiteralPairsList pairs) {
        CLiteralPair pair = pairs.getLitPair(index);
        if (isNegated()) return pair.normal;
        else return pair.negated;
    }

    /**
     * @param lit the literal to look for
     * @return true if lit is this literal, or has the same index and polarity
     */
    @Override
    public boolean contains(CLiteral lit) {
        return lit == this || (lit.index == index && lit.negated == negated);
    }
}
