package model.faulttree.robdd;

import java.util.HashMap;

import model.CLiteralPair;
import model.faulttree.CPrimeImplicant;
import model.faulttree.CPrimeImplicantsList;

import view.TextOutput;

/**
 * The prime implicants of the function of a CROBDD. They are computed by
 * the recursion of Coudert and Madre: for f = ite(x, f1, f0) and
 * P = PI(f0 AND f1),
 * PI(f) = P + x·(PI(f1) - P) + (not x)·(PI(f0) - P).
 * The sets of implicants are held in a zero-suppressed BDD (ZBDD) whose
 * variables are the literals, 2·level for the normal and 2·level+1 for the
 * negated literal of a BDD variable. For a monotone function (a fault tree
 * without negations) the prime implicants are the minimal cut sets.
 */
public final class CImplicantsBDD {

    /**
     * More prime implicants than this are not listed.
     */
    private static final double MAX_IMPLICANTS = 1.0e6;

    /**
     * ZBDD node of the empty set of implicants.
     */
    private static final int EMPTY = CROBDD.FALSE;

    /**
     * ZBDD node of the set holding only the empty implicant.
     */
    private static final int BASE = CROBDD.TRUE;

    /**
     * The BDD of the function.
     */
    private final CROBDD bdd;

    /**
     * The ZBDD nodes.
     */
    private CROBDD.NodeTable zdd;

    /**
     * The prime implicants of each BDD node.
     */
    private HashMap<Integer, Integer> primes;

    /**
     * Computed table of the set difference.
     */
    private HashMap<Long, Integer> differences;

    /**
     * @param bdd the BDD whose prime implicants are wanted
     */
    public CImplicantsBDD(CROBDD bdd) {
        this.bdd = bdd;
    }

    /**
     * Compute the prime implicants. Each implicant holds the literals of the
     * BDD's variables (CLiteralPair.normal or .negated) in BDD order. A
     * function that is always true has one empty implicant, one that is never
     * true none.
     * @return the list of prime implicants, or null if there are too many
     */
    public CPrimeImplicantsList toCPrimeImplicantsList() {
        final CLiteralPair[] variables = bdd.getVariablesList();
        zdd = new CROBDD.NodeTable(2 * variables.length);
        primes = new HashMap<>();
        differences = new HashMap<>();

        final int set = primeImplicants(bdd.root);
        // The conjunctions built on the way are not part of the function
        bdd.compact();
        primes = null;
        differences = null;

        final double number = count(set, new HashMap<Integer, Double>());
        if (number > MAX_IMPLICANTS) {
            TextOutput.addText("Error: Too many prime implicants (" + (long) number + ").",
                    TextOutput.TextCategories.Error);
            zdd = null;
            return null;
        }

        CPrimeImplicantsList list = new CPrimeImplicantsList();
        addImplicants(set, new int[variables.length], 0, variables, list);
        zdd = null;
        return list;
    }

    /**
     * @param f a node of the BDD
     * @return the ZBDD of the prime implicants of f
     */
    private int primeImplicants(int f) {
        if (f == CROBDD.FALSE) return EMPTY;
        if (f == CROBDD.TRUE) return BASE;
        Integer done = primes.get(f);
        if (done != null) return done;

        final int level = bdd.nodes.var[f];
        final int f0 = bdd.nodes.low[f];
        final int f1 = bdd.nodes.high[f];
        final int both = primeImplicants(bdd.apply(IBoolExpression.Operators.AND, f0, f1));
        final int withNegated = difference(primeImplicants(f0), both);
        final int withNormal = difference(primeImplicants(f1), both);
        final int res = zmk(2 * level, zmk(2 * level + 1, both, withNegated), withNormal);
        primes.put(f, res);
        return res;
    }

    /**
     * @return the ZBDD of the sets in a that are not in b
     */
    private int difference(int a, int b) {
        if (a == EMPTY || a == b) return EMPTY;
        if (b == EMPTY) return a;
        final long key = ((long) a << 32) | (b & 0xFFFFFFFFL);
        Integer done = differences.get(key);
        if (done != null) return done;

        final int va = zdd.var[a];
        final int vb = zdd.var[b];
        int res;
        if (va < vb) {
            final int lo = zdd.low[a];
            final int hi = zdd.high[a];
            res = zmk(va, difference(lo, b), hi);
        } else if (va > vb) {
            res = difference(a, zdd.low[b]);
        } else {
            final int loA = zdd.low[a];
            final int hiA = zdd.high[a];
            final int loB = zdd.low[b];
            final int hiB = zdd.high[b];
            final int lo = difference(loA, loB);
            final int hi = difference(hiA, hiB);
            res = zmk(va, lo, hi);
        }
        differences.put(key, res);
        return res;
    }

    /**
     * Get a ZBDD node, applying the reduction rule of ZBDDs: a node whose
     * high child is the empty set is its low child.
     */
    private int zmk(int literal, int lo, int hi) {
        if (hi == EMPTY) return lo;
        return zdd.find(literal, lo, hi);
    }

    /**
     * @return the number of sets in the ZBDD z
     */
    private double count(int z, HashMap<Integer, Double> memo) {
        if (z == EMPTY) return 0.;
        if (z == BASE) return 1.;
        Double done = memo.get(z);
        if (done != null) return done;
        final double res = count(zdd.low[z], memo) + count(zdd.high[z], memo);
        memo.put(z, res);
        return res;
    }

    /**
     * Add the implicants of a ZBDD to the list.
     * @param z the ZBDD
     * @param path the literals chosen above z
     * @param length the number of literals chosen above z
     * @param variables the variables of the BDD
     * @param list the list to add to
     */
    private void addImplicants(int z, int[] path, int length, CLiteralPair[] variables, CPrimeImplicantsList list) {
        if (z == EMPTY) return;
        if (z == BASE) {
            CPrimeImplicant pi = new CPrimeImplicant();
            for (int k = 0; k < length; k++) {
                final CLiteralPair pair = variables[path[k] >> 1];
                pi.add(((path[k] & 1) == 0) ? pair.normal : pair.negated);
            }
            list.add(pi);
            return;
        }
        final int literal = zdd.var[z];
        addImplicants(zdd.low[z], path, length, variables, list);
        path[length] = literal;
        addImplicants(zdd.high[z], path, length + 1, variables, list);
    }
}
