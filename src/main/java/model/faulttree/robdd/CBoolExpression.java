package model.faulttree.robdd;

import model.CLiteral;
import model.CLiteralPairsList;

/**
 * An inner node of a boolean expression: a binary operator applied to two
 * operands. The operands are not copied, so an operand may be used in several
 * expressions.
 */
public final class CBoolExpression implements IBoolExpression {

    /**
     * The operator of this node.
     */
    final IBoolExpression.Operators operator;

    /**
     * The first operand.
     */
    final IBoolExpression left;

    /**
     * The second operand.
     */
    final IBoolExpression right;

    /**
     * Create the expression "a op b".
     * @param op the operator
     * @param a the first operand
     * @param b the second operand
     */
    public CBoolExpression(IBoolExpression.Operators op, IBoolExpression a, IBoolExpression b) {
        this.operator = op;
        this.left = a;
        this.right = b;
    }

    /**
     * Create the complement by De Morgan's rules: not(a AND b) = not a OR not b,
     * not(a OR b) = not a AND not b, not(a XOR b) = not a XOR b.
     * The operands are not changed.
     * @param pairs the literal pairs the literals of this expression belong to
     * @return the negated expression
     */
    @Override
    public IBoolExpression createNegated(CLiteralPairsList pairs) {
        switch (operator) {
            case AND:
                return new CBoolExpression(IBoolExpression.Operators.OR,
                    left.createNegated(pairs), right.createNegated(pairs));
            case OR:
                return new CBoolExpression(IBoolExpression.Operators.AND,
                    left.createNegated(pairs), right.createNegated(pairs));
            default: // XOR
                return new CBoolExpression(IBoolExpression.Operators.XOR,
                    left.createNegated(pairs), right);
        }
    }

    /**
     * Check whether a literal occurs in one of the operands.
     * @param lit the literal to look for
     * @return true if the literal occurs in the expression
     */
    @Override
    public boolean contains(CLiteral lit) {
        return left.contains(lit) || right.contains(lit);
    }
}
