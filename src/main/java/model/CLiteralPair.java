package model;

/**
 * The normal and the negated literal of one variable. Pairs are compared by
 * identity, and a BDD uses them as its variables.
 */
public final class CLiteralPair {

    /**
     * The literal for "the event has occurred".
     */
    public final CLiteral normal;

    /**
     * The literal for "the event has not occurred".
     */
    public final CLiteral negated;

    /**
     * @param normal the normal literal
     * @param negated the negated literal of the same event
     */
    CLiteralPair(CLiteral normal, CLiteral negated) {
        this.normal = normal;
        this.negated = negated;
    }
}
