package model.faulttree.robdd;

import model.CLiteral;
import model.CLiteralPairsList;

/**
 * A boolean expression over literals. The leaves are CLiteral objects, the
 * inner nodes are CBoolExpression objects with two operands. Expressions are
 * never changed after creation, so parts of them may be shared.
 */
public interface IBoolExpression {

    /**
     * The binary operators of an inner node.
     */
    public enum Operators {
        AND,
        OR,
        XOR
    }

    /**
     * Create the logical complement of this expression. The expression itself
     * is not changed.
     * @param pairs the literal pairs the literals of this expression belong to
     * @return the negated expression
     */
    public IBoolExpression createNegated(CLiteralPairsList pairs);

    /**
     * Check whether a literal occurs in this expression.
     * @param lit the literal to look for
     * @return true if the literal, with the same polarity, occurs anywhere in
     * the expression
     */
    public boolean contains(CLiteral lit);
}
