package model.faulttree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import model.CBasicEvent;
import model.CLiteral;

import model.faulttree.CFaultTree.FTUnavailabilityModes;
import view.TextOutput;

/**
 * Class CPrimeImplicant represents a prime implicant (PI).
 * A prime implicant is a minimal combination of the variables, connected
 * by the binary "and"-operation, such that the result is one.
 * If we negate the whole combination, it represents a minimal cut-set (MCS).
 */
public class CPrimeImplicant {
    /**
     * Store the basic events of the PI as a list of literals.
     */
    final ArrayList literals;
    
    /**
     * Represent the mean (meant in the sense of unavailability) of the Markov
     * chains, to which the PI contributes.
     * It is initialized to -1, which means it is not computed.
     */
    double qMean = -1.;
        
    /**
     * Represent the mean (meant in the sense of unavailability) of the Markov
     * chains, to which the PI contributes, ignoring the condition literals.
     * It is initialized to -1, which means it is not computed.
     */
    private double qMeanIgnoreCond = -1.;
    
    /**
     * Represent the rate of occurrence of failures of the Markov
     * chains, to which the PI contributes.
     * It is initialized to -1, which means it is not computed.
     */
    double hMean = -1.;
        
    /**
     * Represent the inclusion-exclusion approximation for the PI contribution
     * to the Fault Tree.
     */
    double ftValue = 0.;

    /**
     * Hold a temporary value for the sum of the unavailability due to
     * PI trajectories. It is initialized to zero and it must be explicitly
     * reseted when needed.
     */
    private double qSum = 0.;

    /**
     * Hold a temporary value for the sum of the unavailability due to
     * PI trajectories ignoring the conditional value (i.e., assuming the
     * conditions to be in the "normal" state. It is initialized to zero
     * and it must be explicitly reseted when needed.
     */
    private double qSumIgnoreCond = 0.;

    /**
     * Hold a temporary value for the sum of the rate of occurrence of failures
     * due to PI trajectories. It is initialized to zero and it must be
     * explicitly reseted when needed.
     */
    private double hSum = 0.;

    /**
     * Store the sub-implicants obtained by removing one literal of PI at time
     * (in the same order they are stored in the literal list).
     * It is initialized as null, it is set in the first call to
     * "computeHMean" or "computeFTFromHMean" and can be discarded when the
     * computation is finished.
     */
    private ArrayList subImplicants = null;
    
    /**
     * Default constructor: initialize the literals list.
     */
    public CPrimeImplicant() {
        this.literals = new ArrayList();
    }
    
    /**
     * Copy constructor.
     * @param src the source from which to copy the field 
     */
    public CPrimeImplicant(CPrimeImplicant src) {
        // Copies the list, not the literals in it. The sub-implicants are not copied, so a copy
        // builds its own on first use.
        this.literals = new ArrayList(src.literals);
        this.qMean = src.qMean;
        this.qMeanIgnoreCond = src.qMeanIgnoreCond;
        this.hMean = src.hMean;
        this.ftValue = src.ftValue;
        this.qSum = src.qSum;
        this.qSumIgnoreCond = src.qSumIgnoreCond;
        this.hSum = src.hSum;
    }
    
    /**
     * Get the i-th literal of the PI.
     * @param i the index of the literal
     * @return the i-th literal of the PI
     */
    public CLiteral get(int i) {
        return (CLiteral) literals.get(i);
    }
    
    /**
     * Add a new literal to the PI.
     * @param literal the literal to add
     */
    public void add(CLiteral literal) {
        literals.add(literal);
    }
    
    /**
     * Get a copy of the PI, where the literals are sorted by index.
     * @return a copy of the PI, where the literals are sorted by index
     */
    public CPrimeImplicant getSortedLiteralsPI() {
        // Put the literals in the correct order
        CPrimeImplicant piSort = new CPrimeImplicant(this);
        // Sorting only the copy leaves this PI's literal order unchanged, and the positions of
        // subImplicants depend on that order.
        Collections.sort(piSort.literals, indexComp);
        return piSort;
    }
    
    /**
     * Get the number of literals in the PI.
     * @return the number of literals in the PI
     */
    public int size() {
        return literals.size();
    }
    
    /**
     * Get a list of the indices of the literals, which are "normal" (i.e., not
     * negated).
     * @return the list of the indices of the normal literals
     */
    final ArrayList getNormalIndices() {
        ArrayList indices = new ArrayList();
        for (Object literal : literals) {
            CLiteral lit;
            if ((lit = (CLiteral) literal).isNormal()) {
                // Indices are stored as Integer objects; callers cast them back and look them up
                // with indexOf and contains.
                indices.add(lit.index);
            }
        }
        return indices;
    }
    
    /**
     * Get a list of the indices of the literals, which are negated.
     * @return the list of the indices of the negated literals
     */
    final ArrayList getNegatedIndices() {
        ArrayList indices = new ArrayList();
        for (Object literal : literals) {
            CLiteral lit;
            if ((lit = (CLiteral) literal).isNegated()) {
                indices.add(lit.index);
            }
        }
        return indices;
    }
    
    /**
     * Check whether there is some literal which does not have an occurrence
     * rate. If the PI contains a basic event without an occurrence rate, then
     * the PI does not have an occurrence rate.
     * @return true if a occurrence can be computed for the PI.
     */
    final boolean hasOccurrenceRates() {
        for (Object literal : literals) {
            CLiteral lit;
            if ((lit = (CLiteral) literal)
                .getGenericBasicEvent()
                .isNoOccurrenceRate())
            {
                // The first literal without a rate decides the result. An empty PI returns true.
                return false;
            }
        }
        return true;
    }
    
    /**
     * Compute the inclusion-exclusion approximation for the events
     * corresponding to this PI, depending on the the mission time.
     * If literals == null, the value is set to zero and zero is returned.
     * @param time the mission time (if time < 0 the largest mission time is
     * assumed
     * @return the inclusion-exclusion approximation for the PI, or -1 if
     * some event is not initialized
     */
    final double computeFTValue(int time) {
        // Check failure to initialize
        if (literals == null) {
            ftValue = 0.;
            return 0.;
        }
        
        // Compute the FT value of the PI
        double res = 1.;
        
        for(Object literal1 : literals) {
            // Get the basic event 
            CLiteral literal = (CLiteral) literal1;
            double val;
            if (literal.isCondition()) {
                // Condition
                if (literal.isNormal()) {
                    val = literal.getQ_max_part();
                } else {
                    val = -literal.getQ_max_part();
                }
            } else {
                // Remove the time-independent components
                if (time < 0) {
                    // Last instant
                    if (literal.isNormal()) {
                        val = literal.getFT_part();
                    } else {
                        val = -literal.getFT_part();
                    }
                } else {
                    // Given instant
                    if (literal.isNormal()) {
                        val = literal.getFpart_t(time);
                    } else {
                        val = -literal.getFpart_t(time);
                    }
                }
            }
            
            // Only use it if it is initialized
            if (val < 0.) {
                // Not initialized
                TextOutput.addTextIfNew("Event " +
                        literal.getName() +
                        " not initialized. " +
                        "Maybe eliminated in the cut-sets.",
                        TextOutput.TextCategories.Info);
                // Returns before ftValue is assigned, so the previous value stays and the
                // comparators keep using it.
                return -1.;
            } else {
                // Initialized
                res *= val;
            }
        }
        // Product of the literal factors. For example, 0.1 and 0.02 give 0.002; an empty PI gives
        // 1.
        ftValue = res;        
        return ftValue;
    }
    
    /**
     * Get the failure probability of the sub-Markov chains that
     * contribute to the PI.
     * Note that the value is correct only after a call to
     * computeFTValue or computeFTFromHMean
     * @return the failure probability of the sub-Markov chains that
     * contribute to the PI
     * @see #computeFTValue
     */
    public double getFTValue() {
        return ftValue;
    }
    
    /**
     * Compute the mean (intended as probability of unavailability) of the events
     * corresponding to this PI.
     * This represents the probability of failure of the PI contribution to
     * the FT, which is then returned.
     * If each time the function is called with a different time, the values are
     * added to compute a mean.
     * In the case of optimistic estimation, the value is computed by means of
     * the integration of the probability of failure by multiplying the mean
     * times the interval between failure and recover in the computation
     * of basic events.
     * If literals == null, the mean is set to zero and zero is returned.
     * Note that the method returns only the value at the corresponding time,
     * while the mean is computed internally.
     * @param time the mission time, if time < 0 the final mission time
     * is considered; if time <= 0 the mean is resetted
     * @param mode the unavailability computation mode
     * @return the unavailability of the PI, or -1 if some event is not
     * initialized
     * @see CBasicEvent#getQpart_t
     * @see CBasicEvent#getApart_t
     * @see CBasicEvent#getQ_max_part
     * @see CBasicEvent#getQ_mean_part
     * @see CBasicEvent#getA_mean_part
     */
    final double computeQMean(int time, FTUnavailabilityModes mode) {
        // Check failure to initialize
        if (literals == null) {
            qMean = 0.;
            qSum = 0.;
            return 0.;
        }
        
        // Compute the FT value of the PI
        double res = 1.;
        double tInt = 0;
        
        // Reset the sum if required
        if (time <= 0) {
            // A new mean starts only at time <= 0, so a sequence of calls must begin with time 0
            // or use a negative time.
            qSum = 0.;
        }
        
        for(Object literal1 : literals) {
            // Get the basic event 
            CLiteral literal = (CLiteral) literal1;
            double val;
            // Remove the time-independent components
            if (time < 0) {
                // Last instant
                if (literal.isNormal()) {
                    // Choose the corresponding mode
                    switch (mode) {
                        // Optimistic estimation
                        case OPTIMISTIC:
                            val = literal.getQ_mean_part();
                            break;
                        // Corrected maximum value
                        case CORRECTED:
                            val = literal.getQ_mean_part();
                            // CORRECTED takes the same mean as OPTIMISTIC but also collects the
                            // integration part used in the correction below.
                            tInt += literal.getGenericBasicEvent()
                                .getIntegrationPart();
                            break;
                        // Upper bound
                        default: //case SAFE:
                            // Any mode other than OPTIMISTIC or CORRECTED takes the maximum value.
                            val = literal.getQ_max_part();
                    }
                } else {
                    // Negated literals use the mean availability in every mode; the mode affects
                    // only normal literals.
                    val = literal.getA_mean_part();
                }
            } else {
                // Given instant
                if (literal.isNormal()) {
                    val = literal.getQpart_t(time);
                } else {
                    val = literal.getApart_t(time);
                }
            }
            
            // Only use it if it is initialized
            if (val < 0.) {
                // Not initialized
                TextOutput.addTextIfNew("Event " +
                        literal.getName() +
                        " not initialized. " +
                        "Maybe eliminated in the cut-sets.",
                        TextOutput.TextCategories.Info);
                // Returns before qSum is updated, so an uninitialized event leaves both the
                // running sum and qMean as they were.
                return -1.;
            } else {
                // Initialized
                res *= val;
            }    
        }
        
        // Correct for mission time
        if (tInt > 1) {
            // Correction for the CORRECTED mode. tInt sums the integration parts of the normal
            // literals, and the factor is applied only above 1. For example, tInt = 3 gives
            // 2^3/(3+1) = 2, which doubles the product; at tInt = 1 the factor 2/2 would be 1
            // anyway.
            res *= Math.pow(2., tInt)/(tInt + 1.);
        }
        
        // Unavailabilities should have value between 0 and 1
        if (res > 1.) {
            res = 1.;
        }
        
        // Compute the mean
        qSum += res;
        if (time < 0) {
            // A negative time has just reset qSum, so qMean is this call's result alone.
            qMean = qSum;
        } else {
            // Running mean over calls made with times 0..time, one call per instant, where the
            // call at 0 resets the sum. For example, five calls (times 0 to 4) summing to 0.5 give
            // qMean = 0.5/5 = 0.1.
            qMean = qSum/(time + 1);
        }
        
        return res;
    }
    
    /**
     * Get the mean value of the unavailability of the
     * sub-Markov chains that contribute to the PI.
     * Note that the value is correct only after a call to
     * computeQMean
     * @return the unavailability of the PI
     * @see #computeQMean
     */
    public double getQmeanValue() {
        return qMean;
    }
    
    /**
     * Compute the mean value of the unavailability of the
     * sub-Markov chains that contribute to the PI.
     * This is not equal to the value of computeQMean
     * because conditions are replaced by deterministic values.
     * Note that the method returns only the value at the corresponding time,
     * while the mean is computed internally.
     * @param time the mission time, if time < 0 the final mission time
     * is considered
     * @param mode the unavailability computation mode
     * @return the unavailability of the PI ignoring the conditions
     * @see #computeQMean
     */
    final double computeQMeanIgnoreCond(int time, FTUnavailabilityModes mode) {
        // Check failure to initialize
        if (literals == null) {
            qMeanIgnoreCond = 0.;
            qSumIgnoreCond = 0.;
            return 0.;
        }
        
        // Compute the FT value of the PI
        double res = 1.;
        double tInt = 0;
        
        // Reset the sum if required
        if (time <= 0) {
            qSumIgnoreCond = 0.;
        }
        
        for (Object literal1 : literals) {
            // Get the basic event 
            CLiteral literal = (CLiteral) literal1;
            double val;
            // Remove the time-independent components
            if (literal.isCondition()) {
                // Replace condition by deterministic
                if (literal.isNormal()) {
                    // A normal condition is taken as always present: a factor of 1 leaves the
                    // product unchanged. A negated condition forces the product, and so the
                    // contribution of the PI, to 0.
                    val = 1.;
                } else {
                    val = 0.;
                }
            } else if (time < 0) {
                // Last instant
                if (literal.isNormal()) {
                    // Choose the corresponding mode
                    switch (mode) {
                        // Optimistic estimation
                        case OPTIMISTIC:
                            val = literal.getQ_mean_part();
                            break;
                        // Corrected maximum value
                        case CORRECTED:
                            val = literal.getQ_mean_part();
                            tInt += literal.getGenericBasicEvent()
                                .getIntegrationPart();
                            break;
                        // Upper bound
                        default: //case SAFE:
                            val = literal.getQ_max_part();
                    }
                } else {
                    val = literal.getA_mean_part();
                }
            } else {
                // Given instant
                if (literal.isNormal()) {
                    val = literal.getQpart_t(time);
                } else {
                    val = literal.getApart_t(time);
                }
            }
            
            // Only use it if it is initialized
            if (val < 0.) {
                // Not initialized
                TextOutput.addTextIfNew("Event " +
                        literal.getName() +
                        " not initialized. " +
                        "Maybe eliminated in the cut-sets.",
                        TextOutput.TextCategories.Info);
                return -1.;
            } else {
                // Initialized
                res *= val;
            }    
        }
        
        // Correct for mission time
        if (tInt > 1) {
            res *= Math.pow(2., tInt)/(tInt + 1.);
        }
        
        // Unavailabilities should have value between 0 and 1
        if (res > 1.) {
            // The CORRECTED factor can push the product past 1. For example, 0.6 * 2 = 1.2 is
            // stored as 1.
            res = 1.;
        }
        
        // Compute the mean
        qSumIgnoreCond += res;
        if (time < 0) {
            qMeanIgnoreCond = qSumIgnoreCond;
        } else {
            // Same running mean as in computeQMean: the sum of the results for times 0..time,
            // divided by time + 1.
            qMeanIgnoreCond = qSumIgnoreCond/(time + 1);
        }
        
        return res;
    }
    
    /**
     * Get the mean value of the unavailability of the
     * sub-Markov chains that contribute to the PI ignoring conditions.
     * Note that the value is correct only after a call to
     * computeQMeanIgnoreCond
     * @return the unavailability of the PI ignoring the conditions
     * @see #computeQMeanIgnoreCond
     */
    public double getQmeanIgnoreCondValue() {
        return qMeanIgnoreCond;
    }
    
    /**
     * Compute the failure rate of the PI.
     * For each normal, non-condition literal its rate is weighted by the
     * unavailability of the sub-implicant obtained by removing that literal;
     * the sum is then divided by the probability that the PI (ignoring
     * conditions) is not failed.
     * This represents the rate of occurrence of failures of the PI contribution
     * to the FT, which is then returned.
     * If each time the function is called with a different time, the values are
     * added to compute a mean.
     * If the rate is not available, a negative value is returned.
     * Note that the method returns only the value at the corresponding time,
     * while the mean is computed internally.
     * @param time the mission time, if time < 0 the final mission time
     * is considered; if time == 0 the mean is resetted
     * @param mode the unavailability computation mode
     * @return the occurrence rate of the PI
     * @see CBasicEvent#getwpart_t
     * @see CBasicEvent#getw_mean_part
     * @see CBasicEvent#getw_mean_safe_part
     */
    final double computeHMean(int time, FTUnavailabilityModes mode) {
        // Reset the sum if required
        if (time == 0) {
            // Only time == 0 resets hSum. A negative time still adds to hSum, but hMean then takes
            // this call's result alone.
            hSum = 0.;
        }
        
        // Compute the FT value of the PI
        double res;
        
        if (literals == null) {
            res = 0.;
        } else {
        
            // The sum of the rates is equal to the sum of
            // the unavailabilities weighted by their waiting time
            // subtract a term of lower order
            if (time <= 0 ||
                subImplicants == null)
            {
                // Sub-implicants are kept across positive times because each one keeps its own
                // running qSum in computeQMean. Rebuilding them at time <= 0 restarts those means.
                // Entry i is this PI without its i-th literal, so the list follows the order of
                // literals.
                this.subImplicants = new ArrayList(literals.size());
            
                // Generate sub implicants if they are not stored
                // Consider all sub implicants
                for (int i = 0; i < literals.size(); ++i) {
                    // Remove one literal.
                    CPrimeImplicant subPI = new CPrimeImplicant(this);
                    // remove(int) removes by position. The copy has its own list, so this PI keeps
                    // all its literals, and the copy starts with no sub-implicants of its own.
                    subPI.literals.remove(i);
                    subImplicants.add(subPI);
                }
            }

            // Consider all sub implicants
            res = 0.;
            for (int i = 0; i < literals.size(); ++i) {
                // Now consider only the basic events not used to compute
                // the unavailability.
                CBasicEvent bevStub;
                if (((bevStub = (CBasicEvent) literals.get(i))
                    .isCondition()) || (bevStub.isNegated()))
                {
                    // Not used for the unavailability calculation
                    // No contribution
                    continue;
                }

                double inclW;
                if (time < 0) {
                    if (mode == FTUnavailabilityModes.SAFE) {
                        // The rate of occurrence of failures should be assigned
                        // to the case where the component,
                        // whose occurrence contributes to the failure of
                        // the system, is up for the longest time
                        inclW = bevStub.getw_mean_safe_part();
                    } else {
                        inclW = bevStub.getw_mean_part();
                    }
                } else {
                    // Compute for the given time
                    inclW = bevStub.getwpart_t(time);
                }

                if (inclW < 0.) {
                    // Not initialized: the mean is still updated below
                    res = -1.;
                    // Stops at the first rate that is not initialized. The -1 still goes through
                    // the division and into hSum below.
                    break;
                }

                // Do we have a list of length 0?
                CPrimeImplicant subPI;
                // Only a one-literal PI has an empty sub-implicant. A product of no factors is 1,
                // so the rate is added without a weight.
                if ((subPI = (CPrimeImplicant) subImplicants.get(i))
                    .literals.isEmpty())
                {
                    // No need to compute subPI: it is 1.
                    res += inclW;
                    continue;
                }

                // Add the part due to the i-th PI subimplicant
                res += inclW * subPI.computeQMean(time, mode);
            }
        }
        
        // Divide by the probability that the PI, ignoring conditions,
        // is not failed
        res /= (1. - computeQMeanIgnoreCond(time, mode));
        
        // Compute the mean
        hSum += res;
        if (time < 0) {
            hMean = res;
        } else {
            hMean = hSum/(time + 1);
        }
        return res;
    }
    
    /**
     * Compute the rate of occurrence of failures of the PI, where each
     * normal, non-condition literal rate is weighted by the unavailability of
     * the sub-implicant obtained by removing that literal.
     * The mean of the rate is computed internally and the FT value of the PI
     * is set to [1-exp(-hMean * t)].
     * If the rate is not available, -1 is returned.
     * The value is correct only at the last obtained time instant (the
     * mean is computed internally).
     * @param time the mission time (if time < 0 the largest mission time is
     * assumed
     * @param mode the unavailability computation mode
     * @param t the time
     * @return the rate of occurrence of failures of the PI at the given time
     */
    final double computeFTFromHMean(int time, FTUnavailabilityModes mode,
        double t)
    {
        // Check failure to initialize
        if (literals == null) {
            hMean = 0.;
            hSum = 0.;
            return 0.;
        }
        
        // Set the sub implicants lists
        if ((time > 0) &&
            (subImplicants != null))
        {
            // Already there
            // Do nothing
        } else {
            // The sum is reset together with the rebuild of the sub-implicants: at time <= 0, or
            // when none are stored.
            hSum = 0.;
            this.subImplicants = new ArrayList(literals.size());
            
            // Generate sub implicants if they are not stored
            // Consider all sub implicants
            for (int i = 0; i < literals.size(); ++i) {
                // Remove one literal.
                CPrimeImplicant subPI = new CPrimeImplicant(this);
                subPI.literals.remove(i);
                subImplicants.add(subPI);
            }
        }
        
        // Compute the FT value of the PI
        double res = 0.;
        
        // Consider all sub implicants
        for (int i = 0; i < literals.size(); ++i) {
            // Now consider only the basic events not used to compute
            // the unavailability.
            CBasicEvent bevStub;
            if (((bevStub = (CBasicEvent) literals.get(i))
                .isCondition()) || (bevStub.isNegated()))
            {
                // Not used for the unavailability calculation
                // No contribution
                continue;
            }
            
            double inclW;
            if (time < 0) {
                // Compute for last time
                inclW = bevStub.geth_mean_part();
            } else {
                // Compute for the given time
                inclW = bevStub.gethpart_t(time);
            }
            
            // Returns before hSum and ftValue are updated, so both keep their previous values.
            if (inclW < 0.) {
                // Not initialized
                return -1.;
            }
            
            // Do we have a list of length 0?
            CPrimeImplicant subPI;
            if ((subPI = (CPrimeImplicant) this.subImplicants.get(i))
                .literals.isEmpty())
            {
                // No need to compute subPI: it is 1.
                res += inclW;
                continue;
            }
            
            // Add the part due to the i-th PI subimplicant
            res += inclW * subPI.computeQMean(time, mode);
        }
        
        // Compute the mean
        hSum += res;
        if (time < 0) {
            hMean = res;
        } else {
            hMean = hSum/(time + 1);
        }
        
        // -expm1(-x) equals 1 - exp(-x) but keeps its digits for small x. For example, hMean =
        // 1e-9 and t = 1000 give about 1e-6. It uses the mean hMean, not this call's res.
        ftValue = -Math.expm1(-hMean * t);
        return res;
    }
    
    /**
     * Get the mean value of the rate of occurrence of failures
     * of the sub-Markov chains that contribute to the PI.
     * Note that the value is correct only after a call to
     * computeHMean or computeFTFromHMean
     * @return the rate of occurrence of failures of the PI
     * @see #computeHMean
     */
    public double getHmeanValue() {
        return hMean;
    }

    /**
     * Note that this comparator imposes orderings that are inconsistent with
     * equals.
     */
    final static Comparator indexComp = new Comparator() {
        /**
         * See public interface Comparator<T> for details.
         * Compare two literals according to their index.
         * @param o1 first event to compare
         * @param o2 second event to compare
         * @return o1 - o2 index
         */
        @Override
        public int compare(Object o1, Object o2) {
            // Compare the indices of the two events.
            return ((CLiteral)o1).index - ((CLiteral)o2).index;
        }
    };

    /**
     * Note that this comparator imposes orderings that are inconsistent with
     * equals.
     */
    final static Comparator fComparator = new Comparator() {
        /**
         * See public interface Comparator<T> for details.
         * Compare two cut-sets according to their FT value.
         * @param o1 first event to compare
         * @param o2 second event to compare
         * @return o2 - o1 high value first
         */
        @Override
        public int compare(Object o1, Object o2) {
            // Compare the FT values of the two cut-sets.
            double diff = ((CPrimeImplicant)o2).ftValue
                - ((CPrimeImplicant)o1).ftValue;
            // Maps the difference to its sign instead of casting it. Casting a fraction such as
            // 0.3 to int gives 0, which would make different values compare as equal. Larger
            // values sort first.
            return (diff > 0) ? 1: ((diff < 0) ? -1 : 0  );
        }
    };  
        
    /**
     * Note that this comparator imposes orderings that are inconsistent with
     * equals.
     */
    final static Comparator qComparator = new Comparator() {
        /**
         * See public interface Comparator<T> for details.
         * Compare two cut-sets according to its contribution to the
         * mean unavailability.
         * @param o1 first event to compare
         * @param o2 second event to compare
         * @return o2 - o1 high contribution first
         */
        @Override
        public int compare(Object o1, Object o2) {
            // Compare the unavailabilities of the two cut-sets.
            double diff = ((CPrimeImplicant)o2).qMean
                - ((CPrimeImplicant)o1).qMean;
            // Same sign mapping as fComparator, applied to qMean; the larger mean sorts first.
            return (diff > 0) ? 1: ((diff < 0) ? -1 : 0  );
        }
    };
        
    /**
     * Note that this comparator imposes orderings that are inconsistent with
     * equals.
     */
    final static Comparator hComparator = new Comparator() {
        /**
         * See public interface Comparator<T> for details.
         * Compare two cut-sets according to their rate of occurrence
         * of failures.
         * @param o1 first event to compare
         * @param o2 second event to compare
         * @return o2 - o1 high rate first
         */
        @Override
        public int compare(Object o1, Object o2) {
            // Compare the rates of the two cut-sets.
            double diff = ((CPrimeImplicant)o2).hMean
                - ((CPrimeImplicant)o1).hMean;
            // Same sign mapping as fComparator, applied to hMean; the larger rate sorts first.
            return (diff > 0) ? 1: ((diff < 0) ? -1 : 0  );
        }
    };
}
