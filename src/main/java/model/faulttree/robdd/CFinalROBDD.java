package model.faulttree.robdd;

import java.util.Arrays;

import org.apache.commons.math3.analysis.integration.gauss.GaussIntegrator;
import org.apache.commons.math3.analysis.integration.gauss.GaussIntegratorFactory;

import model.CLiteral;
import model.CLiteralPair;
import model.CSystemModel;
import model.faulttree.CFaultTree;

import presenter.ProgressMonitor;
import view.TextOutput;

/**
 * A frozen copy of a CROBDD, prepared for the calculation of probabilities.
 * The probability of the function is computed by Shannon's expansion,
 * P(node) = p1(x)·P(high) + p0(x)·P(low), where x is the node's variable and
 * p1, p0 are the probabilities of its normal and negated literal. Each node is
 * computed once, children first, and keeps its value (its P-term) until
 * clearPterms is called.
 * The probabilities of the variables are taken from the normal literals, so a
 * change of their state (impossible, certain) is seen by both literals.
 */
public final class CFinalROBDD {

    /**
     * Number of Gauss-Legendre points for the correction of mode CORRECTED.
     */
    private static final int GAUSS_POINTS = 20;

    /**
     * Gauss-Legendre rule on [0, 1].
     */
    private static final GaussIntegrator GAUSS = new GaussIntegratorFactory().legendre(GAUSS_POINTS, 0.0, 1.0);

    /**
     * The variables of the BDD, in BDD order.
     */
    private final CLiteralPair[] variables;

    /**
     * Level, low child and high child of each node. 0 and 1 are the terminals
     * false and true; every other node comes after its children.
     */
    private final int[] var;
    private final int[] low;
    private final int[] high;

    /**
     * The node of the function.
     */
    private final int root;

    /**
     * The levels of the variables the function depends on.
     */
    private final int[] usedLevels;

    /**
     * The P-term of each node; -1 where not computed.
     */
    private final double[] pterm;

    /**
     * Number of nodes copied so far, used while copying.
     */
    private int count;

    /**
     * Copy the current function of a BDD. Later changes of the BDD don't
     * affect the copy.
     * @param bdd the BDD
     */
    public CFinalROBDD(CROBDD bdd) {
        variables = bdd.getVariablesList();
        final CROBDD.NodeTable table = bdd.nodes;

        int[] number = new int[table.size];
        Arrays.fill(number, -1);
        number[CROBDD.FALSE] = CROBDD.FALSE;
        number[CROBDD.TRUE] = CROBDD.TRUE;
        int[] v = new int[table.size];
        int[] lo = new int[table.size];
        int[] hi = new int[table.size];
        v[CROBDD.FALSE] = variables.length;
        v[CROBDD.TRUE] = variables.length;
        count = 2;
        root = copyNode(table, bdd.root, number, v, lo, hi);

        var = Arrays.copyOf(v, count);
        low = Arrays.copyOf(lo, count);
        high = Arrays.copyOf(hi, count);
        pterm = new double[count];
        Arrays.fill(pterm, -1.0);

        boolean[] used = new boolean[variables.length];
        int nUsed = 0;
        for (int k = 2; k < count; k++) {
            if (!used[var[k]]) {
                used[var[k]] = true;
                nUsed++;
            }
        }
        usedLevels = new int[nUsed];
        nUsed = 0;
        for (int level = 0; level < variables.length; level++) {
            if (used[level]) usedLevels[nUsed++] = level;
        }
    }

    /**
     * Number a node after its children.
     * @return the new number of node f
     */
    private int copyNode(CROBDD.NodeTable table, int f, int[] number, int[] v, int[] lo, int[] hi) {
        if (number[f] >= 0) return number[f];
        final int l = copyNode(table, table.low[f], number, v, lo, hi);
        final int h = copyNode(table, table.high[f], number, v, lo, hi);
        final int k = count++;
        v[k] = table.var[f];
        lo[k] = l;
        hi[k] = h;
        number[f] = k;
        return k;
    }

    /**
     * Calculate the unavailability, the probability that the function is
     * true. In steady state a normal literal has the maximum unavailability
     * (mode SAFE) or the mean unavailability (OPTIMISTIC, CORRECTED), a
     * negated literal its complement; transient evaluation uses the
     * values at the time step.
     * In mode CORRECTED each path to "true" is multiplied by 2^t/(t+1), where t
     * is the sum of the integration parts of the gbes of its normal literals;
     * this is the mean over the mission time of unavailabilities that grow
     * linearly. As 2^t/(t+1) is the integral of (2u)^t over u in [0, 1], the
     * corrected value is the integral of the BDD's probability with each
     * normal literal's unavailability scaled by (2u)^(integration part).
     * @param monitor the progress monitor
     * @param mode steady state or transient evaluation
     * @param unavailMode the unavailability mode
     * @param timeStep the time step (transient evaluation)
     * @return the unavailability, or -1 if an event is not initialized
     */
    public double calcQ(ProgressMonitor monitor, CSystemModel.EvaluationModes mode,
            CFaultTree.FTUnavailabilityModes unavailMode, int timeStep) {
        return calcUnavailability(mode, unavailMode, timeStep, false);
    }

    /**
     * Calculate the unavailability like calcQ, but with every condition
     * fixed to true.
     * @param monitor the progress monitor
     * @param mode steady state or transient evaluation
     * @param unavailMode the unavailability mode
     * @param timeStep the time step (transient evaluation)
     * @return the unavailability, or -1 if an event is not initialized
     * @see #calcQ
     */
    public double calcQignoreCond(ProgressMonitor monitor, CSystemModel.EvaluationModes mode,
            CFaultTree.FTUnavailabilityModes unavailMode, int timeStep) {
        return calcUnavailability(mode, unavailMode, timeStep, true);
    }

    /**
     * Calculate the unreliability, the probability that the function is true
     * with each normal literal having its unreliability, conditions their
     * maximum unavailability.
     * @param mode steady state (unreliability at mission time) or transient
     * evaluation
     * @param step the time step (transient evaluation)
     * @return the unreliability, or -1 if an event is not initialized
     */
    public double calcF(CSystemModel.EvaluationModes mode, int step) {
        final double[] p1 = new double[variables.length];
        final double[] p0 = new double[variables.length];
        for (int level : usedLevels) {
            final CLiteral lit = variables[level].normal;
            double p;
            if (lit.isCondition()) {
                p = lit.getQ_max_part();
            } else if (mode == CSystemModel.EvaluationModes.STEADYSTATE) {
                p = lit.getFT_part();
            } else {
                p = lit.getFpart_t(step);
            }
            if (p < 0.) {
                notInitialized(lit);
                return -1.;
            }
            p1[level] = p;
            p0[level] = 1. - p;
        }
        return evaluate(p1, p0);
    }

    /**
     * Clear the P-terms of all nodes.
     */
    public void clearPterms() {
        Arrays.fill(pterm, -1.0);
    }

    /**
     * @param i the index of the variable
     * @return the variable at index i of the BDD's variables
     */
    public CLiteralPair getVariable(int i) {
        return variables[i];
    }

    /**
     * The BDD as text: the variable order, then one line per node with its
     * variable and its children for the variable true and false.
     */
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("Variable order:");
        for (int level = 0; level < variables.length; level++) {
            str.append(level == 0 ? " " : ", ").append(variables[level].normal.toString());
        }
        str.append("\n");
        if (root < 2) {
            str.append("Constant ").append(nodeName(root)).append("\n");
            return str.toString();
        }
        str.append("Root: ").append(nodeName(root)).append("\n");
        for (int k = root; k >= 2; k--) {
            str.append(nodeName(k)).append(": ")
               .append(variables[var[k]].normal.toString())
               .append(" ? ").append(nodeName(high[k]))
               .append(" : ").append(nodeName(low[k]))
               .append("\n");
        }
        return str.toString();
    }

    /**
     * @return "false", "true" or "N" followed by the node number
     */
    private static String nodeName(int k) {
        if (k == CROBDD.FALSE) return "false";
        if (k == CROBDD.TRUE) return "true";
        return "N" + k;
    }

    /**
     * The unavailability for calcQ and calcQignoreCond.
     */
    private double calcUnavailability(CSystemModel.EvaluationModes mode,
            CFaultTree.FTUnavailabilityModes unavailMode, int timeStep, boolean ignoreCond) {
        final boolean steadyState = (mode == CSystemModel.EvaluationModes.STEADYSTATE);
        final boolean corrected = steadyState && unavailMode == CFaultTree.FTUnavailabilityModes.CORRECTED;
        final double[] p1 = new double[variables.length];
        final double[] p0 = new double[variables.length];
        final double[] tInt = new double[variables.length];
        for (int level : usedLevels) {
            final CLiteral lit = variables[level].normal;
            if (ignoreCond && lit.isCondition()) {
                // A condition is taken as present
                p1[level] = 1.;
                p0[level] = 0.;
                continue;
            }
            if (steadyState) {
                switch (unavailMode) {
                    case OPTIMISTIC:
                        p1[level] = lit.getQ_mean_part();
                        break;
                    case CORRECTED:
                        p1[level] = lit.getQ_mean_part();
                        tInt[level] = lit.getGenericBasicEvent().getIntegrationPart();
                        break;
                    default: // SAFE
                        p1[level] = lit.getQ_max_part();
                }
                // The low branch takes the complement, so that both branches weigh to 1
                p0[level] = 1. - p1[level];
            } else {
                p1[level] = lit.getQpart_t(timeStep);
                p0[level] = lit.getApart_t(timeStep);
            }
            if (p1[level] < 0. || p0[level] < 0.) {
                notInitialized(lit);
                return -1.;
            }
        }
        if (!corrected) return evaluate(p1, p0);

        final double[] p1u = new double[variables.length];
        double res = 0.;
        for (int k = 0; k < GAUSS.getNumberOfPoints(); k++) {
            final double s = 2. * GAUSS.getPoint(k);
            for (int level : usedLevels) {
                p1u[level] = (tInt[level] > 0.) ? p1[level] * Math.pow(s, tInt[level]) : p1[level];
            }
            res += GAUSS.getWeight(k) * evaluate(p1u, p0);
        }
        // Unavailabilities should have value between 0 and 1
        if (res > 1.) res = 1.;
        return res;
    }

    /**
     * Compute the P-terms of all nodes.
     * @param p1 probability of the normal literal of each level
     * @param p0 probability of the negated literal of each level
     * @return the P-term of the root
     */
    private double evaluate(double[] p1, double[] p0) {
        pterm[CROBDD.FALSE] = 0.;
        pterm[CROBDD.TRUE] = 1.;
        for (int k = 2; k < pterm.length; k++) {
            final int level = var[k];
            pterm[k] = p1[level] * pterm[high[k]] + p0[level] * pterm[low[k]];
        }
        return pterm[root];
    }

    /**
     * Tell the user about an event without values.
     */
    private static void notInitialized(CLiteral lit) {
        TextOutput.addTextIfNew("Event " + lit.getName() + " not initialized.",
                TextOutput.TextCategories.Info);
    }
}
