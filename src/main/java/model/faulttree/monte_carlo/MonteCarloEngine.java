package model.faulttree.monte_carlo;

import java.util.SplittableRandom;

import model.faulttree.CGateEvent;

/**
 * The single-thread simulation engine behind MonteCarloDllInterface, written in Java. MonteCarloSim
 * uses it where the native library cannot be loaded. Each fta_kernel call simulates one life from
 * 0 to the lifetime, event by event, and adds its results to the sums that getResults and
 * getTopFailedTime hand back.
 * <p>
 * Generic basic event types (f1..f8 as MonteCarloSim fills them):
 * <ul>
 * <li>0 NONREP: Weibull life (f1 = 1/λ, f2 = 1/k). A failure stays until the component is renewed
 * every f5 hours (partial replacement, 0 = never) or restored by a gate after f4 = T_rep.</li>
 * <li>1 REPAIRABLE: Weibull life. A failure is found at the next test t0 + n·T_check (f6, f5), or at
 * once if T_check is 0, and is repaired T_rep (f4) later; then the component is as new.</li>
 * <li>2 STANDBY_REP: in standby it fails with λ_sb (f1 = 1/λ_sb); such a failure is found at the
 * next test n·T_check (f6) and repaired in T_rep (f7). Activated by a gate it fails on demand
 * with γ (f3), then runs with λ_op (f4 = 1/λ_op); a failure in operation is repaired at once in
 * T_rep.</li>
 * <li>3 CYCLIC: demands every f1 hours from t0 = f2; each fails with γ (f3) and lasts for the return
 * delay f4.</li>
 * <li>4 IMMEDIATE probability: failed for the whole life with probability f1.</li>
 * <li>5 IMMEDIATE rate: failures with rate 1/f1 that last no time.</li>
 * <li>6 NONREP_SPARE: Weibull life counted in operating time only (f1 = 1/λ_op, f2 = 1/k); a spare
 * not yet activated does not age.</li>
 * </ul>
 * The CCC slot (f6, f7, f8, f2 or f3) holds c = β/n for the n basic events of a generic basic
 * event. Each of them fails on its own with (1 - β)·λ, and all of them fail together with β·λ, as
 * the common cause part of the evaluation: a basic event fails with (1 - (n-1)·c)·λ, and such a
 * failure is a common cause failure of all n with probability c / (1 - (n-1)·c).
 * <p>
 * Gates are evaluated in the given post-order, the last gate is the top. Gate type codes are the
 * ordinals of CGateEvent.GateTypes. Static gates follow their Boolean function (the same function
 * the BDD uses, COMBINATION with M, ITE as if-then-else on input 2). The dynamic gates keep the function
 * that their conservative BDD replacement names and add what the BDD leaves out:
 * DIAGNOSIS (input 0 failed, diagnosis input 1 intact), DIAGNOSIS_INHIBIT (output input 0 AND
 * input 1), DIAGNOSIS_AND and PRIORITY_AND (an input failed while the gate is not), VOTING_AND (a
 * minority of failed inputs) and RESTORATION_ON_SAFE_FAILURE (safe failure input 1) restore the
 * restore lists of their input gates, each basic event T_rep after the detection. PRIORITY_AND
 * fails only if its inputs failed from left to right. REPLACEMENT (output input 0 AND input 1)
 * activates the activate list of input 1 while input 0 is failed; DIAGNOSIS_AND_REPLACEMENT
 * (output input 0 AND (diagnosis input 2 OR input 1)) does so and restores input 0 if its failure
 * is diagnosed. SEQUENTIAL (AND) activates its inputs one after the other, SPARE keeps M of the
 * activate list of its input active.
 * <p>
 * With instantaneous replacement every top failure renews all components (conditions of type 4
 * excepted) at once. Transient arrays (dt &gt; 0) get the top failures and the top failed time per
 * step of dt.
 */
public class MonteCarloEngine implements MonteCarloDllInterface {

    private static final double INF = Double.POSITIVE_INFINITY;

    // simulation parameters
    private long seed;
    private int nBes;
    private int nGates;
    private generic_basic_event_data_t[] gbes;
    private short[] beGbe;
    private gate_data_t[] gates;
    private short[] inputs;
    private short[] restores;
    private short[] activates;
    private float lifetime;
    private boolean instantaneousReplacement;
    private float dt;

    // random numbers of all lives
    private SplittableRandom random;

    // state of a life: basic events
    private boolean[] beFailed;
    private double[] beFailedSince;
    private double[] beNext;          // next own change: failure, demand, end of repair or return
    private double[] beRenewal;       // next partial replacement (NONREP)
    private boolean[] beActive;       // STANDBY_REP and NONREP_SPARE in operation
    private boolean[] beStandby;      // in the activate list of a gate, so inactive at start
    private double[] beActiveSince;
    private double[] beRemainingLife; // NONREP_SPARE: operating time left
    private double[] beOwnShare;      // share of the failures that are not caused by others
    private double[] beCommonShare;   // share of the own failures that are common cause failures
    // state of a life: gates
    private boolean[] gateFailed;
    private double[] gateFailedSince;
    private boolean[] gateFailedBefore;
    private int changes;              // counts the changes of failed and active states

    // results of all lives
    private int[] beFailures;
    private double[] beFailedTimes;
    private int[] gateFailures;
    private double[] gateFailedTimes;
    private double topFailedTime;

    // transient results of the current life
    private int[] transientCounts;
    private float[] transientTimes;

    @Override
    public void setSimParameters(long total_threads, short totalGenericBasicEvents, short totalBasicEvents,
                                 short totalGates, generic_basic_event_data_t.ByReference h_gbe_data,
                                 basic_event_data_t.ByReference h_be_data, gate_data_t.ByReference h_gate_data,
                                 int total_gate_inputs, short[] h_gate_inputs, int total_restore_indexes,
                                 short[] h_restore_indexes, int total_activate_restore_indexes,
                                 short[] h_activate_restore_indexes, float total_rate, short mtbf_type,
                                 float simTime) {
        // MonteCarloSim passes the seed, the lifetime, the replacement flag and dt here.
        seed = total_threads;
        nBes = totalBasicEvents;
        nGates = totalGates;
        // The structures came from toArray: autoWrite writes the whole array to its memory, which
        // toArray reads back element by element, as the native call would see it.
        gbes = new generic_basic_event_data_t[totalGenericBasicEvents];
        if (totalGenericBasicEvents > 0) {
            h_gbe_data.autoWrite();
            Object[] a = h_gbe_data.toArray(totalGenericBasicEvents);
            for (int i = 0; i < totalGenericBasicEvents; i++) {
                gbes[i] = (generic_basic_event_data_t) a[i];
            }
        }
        beGbe = new short[nBes];
        if (nBes > 0) {
            h_be_data.autoWrite();
            Object[] a = h_be_data.toArray(nBes);
            for (int i = 0; i < nBes; i++) {
                beGbe[i] = ((basic_event_data_t) a[i]).gbe_idx;
            }
        }
        gates = new gate_data_t[nGates];
        if (nGates > 0) {
            h_gate_data.autoWrite();
            Object[] a = h_gate_data.toArray(nGates);
            for (int i = 0; i < nGates; i++) {
                gates[i] = (gate_data_t) a[i];
            }
        }
        inputs = h_gate_inputs.clone();
        restores = h_restore_indexes.clone();
        activates = h_activate_restore_indexes.clone();
        lifetime = total_rate;
        instantaneousReplacement = mtbf_type != 0;
        dt = simTime;
    }

    @Override
    public void allocate_memories() {
        beFailed = new boolean[nBes];
        beFailedSince = new double[nBes];
        beNext = new double[nBes];
        beRenewal = new double[nBes];
        beActive = new boolean[nBes];
        beStandby = new boolean[nBes];
        beActiveSince = new double[nBes];
        beRemainingLife = new double[nBes];
        beOwnShare = new double[nBes];
        beCommonShare = new double[nBes];
        gateFailed = new boolean[nGates];
        gateFailedSince = new double[nGates];
        gateFailedBefore = new boolean[nGates];
        beFailures = new int[nBes];
        beFailedTimes = new double[nBes];
        gateFailures = new int[nGates];
        gateFailedTimes = new double[nGates];
    }

    @Override
    public void free_memories() {
        beFailed = null;
        beFailedSince = null;
        beNext = null;
        beRenewal = null;
        beActive = null;
        beStandby = null;
        beActiveSince = null;
        beRemainingLife = null;
        beOwnShare = null;
        beCommonShare = null;
        gateFailed = null;
        gateFailedSince = null;
        gateFailedBefore = null;
        beFailures = null;
        beFailedTimes = null;
        gateFailures = null;
        gateFailedTimes = null;
    }

    @Override
    public void init() {
        random = new SplittableRandom(seed);
        topFailedTime = 0.0;
        // basic events that a gate activates are in standby until then
        for (short a : activates) {
            beStandby[a] = true;
        }
        // common cause shares
        for (int i = 0; i < nBes; i++) {
            int n = 0;
            for (int j = 0; j < nBes; j++) {
                if (beGbe[j] == beGbe[i]) {
                    n++;
                }
            }
            double c = type(i) < 0 ? 0.0 : ccc(gbe(i));
            beOwnShare[i] = 1.0 - (n - 1) * c;
            beCommonShare[i] = beOwnShare[i] > 0.0 ? c / beOwnShare[i] : 0.0;
        }
    }

    /**
     * Simulates one life and adds its top failures and top failed times per step of dt to the
     * given arrays (null without transient analysis).
     */
    @Override
    public void fta_kernel(int[] d_Failures, float[] d_BasicEventRandoms) {
        transientCounts = d_Failures;
        transientTimes = d_BasicEventRandoms;

        // start of life: all components as new
        for (int i = 0; i < nBes; i++) {
            beFailed[i] = false;
            beActive[i] = !beStandby[i];
            beActiveSince[i] = 0.0;
            beRemainingLife[i] = 0.0;
            beRenewal[i] = INF;
        }
        for (int g = 0; g < nGates; g++) {
            gateFailed[g] = false;
        }
        for (int i = 0; i < nBes; i++) {
            renew(i, 0.0);
            if (type(i) == 0 && gbe(i).f5 > 0f) {
                beRenewal[i] = gbe(i).f5;
            }
        }
        // conditions hold for the whole life
        for (int i = 0; i < nBes; i++) {
            if (type(i) == 4 && random.nextDouble() < gbe(i).f1 * beOwnShare[i]) {
                fail(i, 0.0, true);
            }
        }
        evaluate(0.0);

        // event by event up to the lifetime
        while (true) {
            int i = -1;
            double t = INF;
            for (int j = 0; j < nBes; j++) {
                double tj = Math.min(beNext[j], beRenewal[j]);
                if (tj < t) {
                    t = tj;
                    i = j;
                }
            }
            if (i < 0 || t >= lifetime) {
                break;
            }
            if (beRenewal[i] <= beNext[i]) {
                // partial replacement: as new
                beRenewal[i] += gbe(i).f5;
                renew(i, t);
            } else if (beFailed[i]) {
                // end of repair, restore or return delay
                renew(i, t);
            } else if (type(i) == 3) {
                // cyclic demand
                if (random.nextDouble() < gbe(i).f3) {
                    fail(i, t, true);
                } else {
                    beNext[i] = t + gbe(i).f1;
                }
            } else {
                fail(i, t, true);
            }
            evaluate(t);
        }

        // end of life: count the failed times up to the lifetime
        for (int i = 0; i < nBes; i++) {
            if (beFailed[i]) {
                beFailedTimes[i] += lifetime - beFailedSince[i];
            }
        }
        for (int g = 0; g < nGates; g++) {
            if (gateFailed[g]) {
                addGateFailedTime(g, gateFailedSince[g], lifetime);
            }
        }
    }

    @Override
    public void getResults(int[] results_top, double[] sum_top, int[] results, double[] sum) {
        System.arraycopy(beFailures, 0, results_top, 0, nBes);
        System.arraycopy(beFailedTimes, 0, sum_top, 0, nBes);
        System.arraycopy(gateFailures, 0, results, 0, nGates);
        System.arraycopy(gateFailedTimes, 0, sum, 0, nGates);
    }

    /**
     * The top failed time summed over all lives simulated so far.
     */
    @Override
    public void getTopFailedTime(double[] top_failed_time) {
        top_failed_time[0] = topFailedTime;
    }

    private generic_basic_event_data_t gbe(int i) {
        return gbes[beGbe[i]];
    }

    /**
     * Model type of a basic event, -1 if it has no generic basic event (it never fails).
     */
    private int type(int i) {
        return beGbe[i] < 0 ? -1 : gbes[beGbe[i]].type;
    }

    /**
     * Weibull or exponential life of basic event i: scale 1/λ, shape parameter 1/k, with the
     * hazard of its own failures.
     */
    private double life(int i, float invLambda, float invK) {
        return invLambda * Math.pow(-Math.log(1.0 - random.nextDouble()) / beOwnShare[i], invK);
    }

    /**
     * The CCC slot of a generic basic event.
     */
    private static float ccc(generic_basic_event_data_t d) {
        switch (d.type) {
            case 0:
                return d.f6;
            case 1:
                return d.f7;
            case 2:
                return d.f8;
            case 4:
                return d.f2;
            case 5:
                return d.f3;
            default:
                return 0f;
        }
    }

    /**
     * The basic event becomes as new at time t and its next failure or demand is drawn.
     */
    private void renew(int i, double t) {
        if (beFailed[i]) {
            beFailed[i] = false;
            beFailedTimes[i] += t - beFailedSince[i];
        }
        beNext[i] = INF;
        if (type(i) < 0) {
            return;
        }
        generic_basic_event_data_t d = gbe(i);
        switch (d.type) {
            case 0:
            case 1:
                beNext[i] = t + life(i, d.f1, d.f2);
                break;
            case 2:
                beNext[i] = t + life(i, beActive[i] ? d.f4 : d.f1, 1f);
                break;
            case 3:
                // next demand of the cycle starting at t0
                beNext[i] = d.f2 + (Math.floor((t - d.f2) / d.f1) + 1.0) * d.f1;
                if (t < d.f2) {
                    beNext[i] = d.f2;
                }
                break;
            case 5:
                beNext[i] = t + life(i, d.f1, 1f);
                break;
            case 6:
                beRemainingLife[i] = life(i, d.f1, d.f2);
                beActiveSince[i] = t;
                if (beActive[i]) {
                    beNext[i] = t + beRemainingLife[i];
                }
                break;
            default:
                break;
        }
    }

    /**
     * The basic event fails at time t; its end of failure is scheduled. A failure of its own can be
     * a common cause failure of all basic events of the same generic basic event.
     */
    private void fail(int i, double t, boolean own) {
        if (beFailed[i]) {
            return;
        }
        beFailed[i] = true;
        changes++;
        beFailedSince[i] = t;
        beFailures[i]++;
        beNext[i] = INF;
        generic_basic_event_data_t d = gbe(i);
        switch (d.type) {
            case 1:
                // found at the next test, or at once, then repaired
                beNext[i] = nextTest(t, d.f5, d.f6) + d.f4;
                break;
            case 2:
                // found at the next test in standby, at once in operation
                beNext[i] = (beActive[i] ? t : nextTest(t, d.f6, 0f)) + d.f7;
                break;
            case 3:
                beNext[i] = t + d.f4;
                break;
            case 5:
                beNext[i] = t;
                break;
            default:
                break;
        }
        if (own && beCommonShare[i] > 0.0 && random.nextDouble() < beCommonShare[i]) {
            for (int j = 0; j < nBes; j++) {
                if (j != i && beGbe[j] == beGbe[i]) {
                    fail(j, t, false);
                }
            }
        }
    }

    /**
     * Time of the first test after t of tests at t0 + n·tCheck; t itself if there are no tests.
     */
    private static double nextTest(double t, float tCheck, float t0) {
        if (tCheck <= 0f) {
            return t;
        }
        if (t < t0) {
            return t0;
        }
        return t0 + (Math.floor((t - t0) / tCheck) + 1.0) * tCheck;
    }

    /**
     * A gate restores a failed basic event: it is as new T_rep after now.
     */
    private void restore(int i, double t) {
        if (beFailed[i] && (type(i) == 0 || type(i) == 1)) {
            beNext[i] = Math.min(beNext[i], t + gbe(i).f4);
        }
    }

    /**
     * A gate puts a basic event into operation: a demand for a standby component.
     */
    private void activate(int i, double t) {
        if (beActive[i]) {
            return;
        }
        beActive[i] = true;
        changes++;
        beActiveSince[i] = t;
        if (type(i) == 2) {
            if (beFailed[i]) {
                // a hidden failure shows up now
                beNext[i] = Math.min(beNext[i], t + gbe(i).f7);
            } else if (random.nextDouble() < gbe(i).f3) {
                fail(i, t, true);
            } else {
                beNext[i] = t + life(i, gbe(i).f4, 1f);
            }
        } else if (type(i) == 6 && !beFailed[i]) {
            beNext[i] = t + beRemainingLife[i];
        }
    }

    /**
     * A gate puts a basic event back into standby.
     */
    private void deactivate(int i, double t) {
        if (!beActive[i]) {
            return;
        }
        beActive[i] = false;
        changes++;
        if (type(i) == 2 && !beFailed[i]) {
            beNext[i] = t + life(i, gbe(i).f1, 1f);
        } else if (type(i) == 6 && !beFailed[i]) {
            beRemainingLife[i] -= t - beActiveSince[i];
            beNext[i] = INF;
        }
    }

    private boolean isGate(int input) {
        return input >= MonteCarloSim.MAX_BASIC_EVENTS;
    }

    private boolean inputFailed(int input) {
        return isGate(input) ? gateFailed[input - MonteCarloSim.MAX_BASIC_EVENTS] : beFailed[input];
    }

    private double inputFailedSince(int input) {
        return isGate(input) ? gateFailedSince[input - MonteCarloSim.MAX_BASIC_EVENTS] : beFailedSince[input];
    }

    /**
     * Restores the restore list of an input gate.
     */
    private void restoreInput(int input, double t) {
        if (isGate(input)) {
            gate_data_t g = gates[input - MonteCarloSim.MAX_BASIC_EVENTS];
            for (int k = g.be_restore_si; k <= g.be_restore_ei; k++) {
                restore(restores[k], t);
            }
        }
    }

    /**
     * Activates or deactivates the activate list of an input gate.
     */
    private void activateInput(int input, double t, boolean active) {
        if (isGate(input)) {
            gate_data_t g = gates[input - MonteCarloSim.MAX_BASIC_EVENTS];
            for (int k = g.be_activate_reset_si; k <= g.be_activate_reset_ei; k++) {
                if (active) {
                    activate(activates[k], t);
                } else {
                    deactivate(activates[k], t);
                }
            }
        }
    }

    /**
     * Evaluates the gates at time t, lets the dynamic gates act, and repeats until nothing changes.
     * Changes of the gate states are counted.
     */
    private void evaluate(double t) {
        for (int g = 0; g < nGates; g++) {
            gateFailedBefore[g] = gateFailed[g];
        }
        for (int pass = 0; pass < 100; pass++) {
            int changesBefore = changes;
            for (int g = 0; g < nGates; g++) {
                gateFailed[g] = gateValue(g);
                if (gateFailed[g] && !gateFailedBefore[g]) {
                    gateFailedSince[g] = t;
                }
            }
            for (int g = 0; g < nGates; g++) {
                act(g, t);
            }
            if (changes == changesBefore) {
                break;
            }
        }
        int top = nGates - 1;
        for (int g = 0; g < nGates; g++) {
            if (gateFailed[g] && !gateFailedBefore[g]) {
                gateFailures[g]++;
                if (g == top && transientCounts != null) {
                    int s = (int) (t / dt);
                    if (s < transientCounts.length) {
                        transientCounts[s]++;
                    }
                }
            } else if (!gateFailed[g] && gateFailedBefore[g]) {
                addGateFailedTime(g, gateFailedSince[g], t);
            }
        }
        if (instantaneousReplacement && top >= 0 && gateFailed[top] && !gateFailedBefore[top]) {
            // the top failure renews every component
            for (int i = 0; i < nBes; i++) {
                if (type(i) != 4) {
                    beActive[i] = !beStandby[i];
                    renew(i, t);
                }
            }
            evaluate(t);
        }
    }

    private void addGateFailedTime(int g, double from, double to) {
        gateFailedTimes[g] += to - from;
        if (g == nGates - 1) {
            topFailedTime += to - from;
            if (transientTimes != null) {
                // split the failed time over the steps of dt
                for (int s = (int) (from / dt); s < transientTimes.length && s * (double) dt < to; s++) {
                    double a = Math.max(from, s * (double) dt);
                    double b = Math.min(to, (s + 1) * (double) dt);
                    transientTimes[s] += (float) (b - a);
                }
            }
        }
    }

    /**
     * Boolean value of a gate from the current states of its inputs.
     */
    private boolean gateValue(int g) {
        gate_data_t d = gates[g];
        int si = d.i1_idx;
        int n = d.im_idx - si + 1;
        int nFailed = 0;
        for (int k = si; k <= d.im_idx; k++) {
            if (inputFailed(inputs[k])) {
                nFailed++;
            }
        }
        boolean x0 = n > 0 && inputFailed(inputs[si]);
        boolean x1 = n > 1 && inputFailed(inputs[si + 1]);
        boolean x2 = n > 2 && inputFailed(inputs[si + 2]);
        switch (CGateEvent.GateTypes.values()[d.gate_type]) {
            case AND:
            case DIAGNOSIS_AND:
            case VOTING_AND:
            case SEQUENTIAL:
                return nFailed == n;
            case COMBINATION:
                return nFailed >= d.m;
            case NOT:
                return !x0;
            case INHIBIT:
            case DIAGNOSIS_INHIBIT:
            case REPLACEMENT:
                return x0 && x1;
            case ITE:
                return (x0 && x2) || (x1 && !x2);
            case DIAGNOSIS:
            case RESTORATION_ON_SAFE_FAILURE:
            case SPARE:
                return x0;
            case DIAGNOSIS_AND_REPLACEMENT:
                return x0 && (x2 || x1);
            case PRIORITY_AND:
                if (nFailed < n) {
                    return false;
                }
                // the inputs failed from left to right
                for (int k = si + 1; k <= d.im_idx; k++) {
                    if (inputFailedSince(inputs[k]) < inputFailedSince(inputs[k - 1])) {
                        return false;
                    }
                }
                return true;
            default:
                return nFailed > 0;
        }
    }

    /**
     * What a dynamic gate does on the current states: restores and activations.
     */
    private void act(int g, double t) {
        gate_data_t d = gates[g];
        int si = d.i1_idx;
        int n = d.im_idx - si + 1;
        int nFailed = 0;
        for (int k = si; k <= d.im_idx; k++) {
            if (inputFailed(inputs[k])) {
                nFailed++;
            }
        }
        boolean x0 = n > 0 && inputFailed(inputs[si]);
        switch (CGateEvent.GateTypes.values()[d.gate_type]) {
            case DIAGNOSIS:
            case DIAGNOSIS_INHIBIT:
                if (x0 && !inputFailed(inputs[si + 1])) {
                    restoreInput(inputs[si], t);
                }
                break;
            case DIAGNOSIS_AND:
            case PRIORITY_AND:
            case VOTING_AND:
                // a failed input is detected while the gate still works (by a majority if voting)
                if (!gateFailed[g] && (d.gate_type != CGateEvent.GateTypes.VOTING_AND.ordinal() || 2 * nFailed < n)) {
                    for (int k = si; k <= d.im_idx; k++) {
                        if (inputFailed(inputs[k])) {
                            restoreInput(inputs[k], t);
                        }
                    }
                }
                break;
            case RESTORATION_ON_SAFE_FAILURE:
                if (inputFailed(inputs[si + 1])) {
                    restoreInput(inputs[si], t);
                    restoreInput(inputs[si + 1], t);
                }
                break;
            case REPLACEMENT:
                activateInput(inputs[si + 1], t, x0);
                break;
            case DIAGNOSIS_AND_REPLACEMENT:
                if (x0 && !inputFailed(inputs[si + 2])) {
                    restoreInput(inputs[si], t);
                }
                activateInput(inputs[si + 1], t, x0);
                break;
            case SEQUENTIAL: {
                // the inputs up to the first intact one are in operation
                boolean on = true;
                for (int k = si; k <= d.im_idx; k++) {
                    activateInput(inputs[k], t, on);
                    if (!inputFailed(inputs[k])) {
                        on = false;
                    }
                }
                break;
            }
            case SPARE:
                // the first M intact components of the spare branch are in operation
                if (isGate(inputs[si])) {
                    gate_data_t in = gates[inputs[si] - MonteCarloSim.MAX_BASIC_EVENTS];
                    int nOn = 0;
                    for (int k = in.be_activate_reset_si; k <= in.be_activate_reset_ei; k++) {
                        int i = activates[k];
                        if (!beFailed[i]) {
                            if (nOn < d.m) {
                                activate(i, t);
                                nOn++;
                            } else {
                                deactivate(i, t);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
