package model.faulttree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;

import model.CLiteral;
import model.CLiteralPairsList;
import model.CMarkovChain;
import model.CMarkovChains;
import model.faulttree.CFaultTree.FTUnavailabilityModes;
import model.faulttree.robdd.CBoolExpression;
import model.faulttree.robdd.IBoolExpression;

import view.TextOutput;

/**
 * Store a list of prime implicants (PIs).
 * A prime implicant is a minimal combination of the variables, connected
 * by the binary "and"-operation, such that the result is one.
 * If we negate the whole combination, it represents a minimal cut-set (MCS).
 */
public class CPrimeImplicantsList {
    /**
     * An array list that stores the implicants.
     */
    private final ArrayList implicants;
    
    /**
     * Initialize the list of PIs.
     */
    public CPrimeImplicantsList() {
        this.implicants = new ArrayList();
    }
    
    /**
     * Add an implicant to the list.
     * @param implicant the implicant to add
     */
    public void add(CPrimeImplicant implicant) {
        implicants.add(implicant);
    }
    
    /**
     * Get the number of implicants in the list.
     * @return the number of implicants in the list
     */
    public int size() {
        return implicants.size();
    }

    /**
     * Generate a list of boolean expressions from the list of
     * PIs. Each boolean expression is an AND of the boolean
     * expression of literals.
     * @return a list of boolean expressions.
     */
    public IBoolExpression[] toBoolExpressions() {
        // Copy the PI list.
        IBoolExpression[] piArray =
            new IBoolExpression[implicants.size()];
        
        // Convert to MCS each PI
        int count = 0;
        for (Object PI: implicants) {
            // Get a CBoolExpression for each PI
            IBoolExpression mcs;
            CPrimeImplicant pi = (CPrimeImplicant) PI;
            
            // The array keeps one slot per PI in list order, so entry k matches PI k even when the
            // slot is null.
            if (pi.literals.isEmpty()) {
                // No literals, return null and hope not to use it...
                mcs = null;
            } else if (pi.literals.size() == 1)  {
                // A single literal
                mcs = (IBoolExpression) pi.literals.get(0);
            }
            else {
                // At least two literals
                // Build the MCS as an AND of the literals.                
                CBoolExpression mcsAnd =
                    new CBoolExpression(IBoolExpression.Operators.AND,
                    (IBoolExpression) pi.literals.get(0),
                    (IBoolExpression) pi.literals.get(1));
                for (int i = 2; i < pi.literals.size(); i++) {
                    // The AND is nested to the left: ((l0 AND l1) AND l2) and so on.
                    mcsAnd =
                        new CBoolExpression(IBoolExpression.Operators.AND,
                        mcsAnd, (IBoolExpression) pi.literals.get(i));
                }

                mcs = mcsAnd;
            }
            
            // Store the resulting expression
            piArray[count] = mcs;
            count++;
        }
        
        return piArray;
    }
    
    /**
     * Sort the PIs in decreasing order of failure probability.
     * Since the literals contained will change, a new list is generated and
     * the original implicants are not modified.
     * @return copy of the PIs sorted by decreasing order of failure
     * probability
     */
    public ArrayList sortFValueDown() {
        // Order the PI
        ArrayList piListSort = copySortedImplicants();
        // Sort the PIs by failure probability in decreasing order
        Collections.sort(piListSort,
            CPrimeImplicant.fComparator);
        return piListSort;
    }
    
    /**
     * Sort the PIs in decreasing order of their contribution to
     * the system unavailability.
     * Note that a meaningful sorting is obtained only if the mean unavailability
     * is computed for each PI.
     * Since the literals contained will change, a new list is generated and
     * the original implicants are not modified.
     * @return copy of the PIs sorted by decreasing order of the contribution to
     * the system unavailability
     */
    public ArrayList sortQValueDown() {
        // Order the PI
        ArrayList piListSort = copySortedImplicants();
        // Sort the PIs by unavailability in decreasing order
        Collections.sort(piListSort,
            CPrimeImplicant.qComparator);
        return piListSort;
    }
    
    /**
     * Sort the PIs in decreasing order of their occurrence rate.
     * Note that a meaningful sorting is obtained only if the occurrence rate
     * per h is computed for each PI.
     * Since the literals contained will change, a new list is generated and
     * the original implicants are not modified.
     * @return copy of the PIs sorted by decreasing order of the occurrence
     * rate
     */
    public ArrayList sortHValueDown() {
        // Order the PI
        ArrayList piListSort = copySortedImplicants();
        // Sort the PIs by rate in decreasing order
        Collections.sort(piListSort,
            CPrimeImplicant.hComparator);
        return piListSort;
    }
    
    /**
     * Copy the PIs, which are sorted by increasing index.
     * @return the list of copied (and ordered) implicants
     */
    private ArrayList copySortedImplicants() {
        ArrayList piListSort = new ArrayList(implicants.size());
        // Order the PI
        for (Object impl1 : implicants) {
            CPrimeImplicant impl = (CPrimeImplicant) impl1;
            // Works on copies, so neither the literal order nor the list order of the stored PIs
            // changes. The computed values are copied along, and the comparators read them.
            piListSort.add(impl.getSortedLiteralsPI());
        }
        return piListSort;
    }
    
    /**
     * Get the failure probability of the list of PIs, computed from the
     * inclusion-exclusion approximation of each PI.
     * If the list of implicants is null, -1 is returned.
     * @param time the mission time, if time < 0 the final mission time
     * is considered
     * @return the failure probability of the list of PIs, or -1 if some PI
     * cannot be computed
     * @see CPrimeImplicant#computeFTValue
     */
    final double computeUnavailability(int time) {
        // Check failure to initialize
        if (implicants == null) {
            return -1.;
        }
        
        // Compute the FT (i.e., the probability of occurrence of the PIs)
        double fTot = 1.;
        
        // Sum each PI contribution to the FT
        for (Object implicant : implicants) {
            CPrimeImplicant PI = (CPrimeImplicant) implicant;
            double fPI;
            // One uninitialized PI aborts the whole result, but the PIs before it have already
            // updated their stored values.
            if ((fPI = PI.computeFTValue(time)) < 0.) {
                return -1.;
            }
            // Combines the PIs as independent events. For example, PI values 0.1 and 0.2 give 1 -
            // 0.9*0.8 = 0.28.
            fTot *= (1 - fPI);
        }
        
        // Compute the FT as 1 - Q
        fTot = 1 - fTot;
        
        return fTot;
    }
    
    /**
     * Get the unavailability (Q) of the list of PIs.
     * For details about computing the mean unavailabilty, see
     * CPrimeImplicant#computeQMean(int, FTUnavailabilityModes)
     * In the case of optimistic estimation, the value is computed by means of
     * the integration of the probability of failure by multiplying the mean
     * times the interval between failure and recover in the computation
     * of basic events.
     * If the list of implicants is null, -1 is returned.
     * @param mode the unavailability computation mode
     * @param time the mission time, if time < 0 the final mission time
     * is considered
     * @return the unavailability of the list of PIs
     * @see model.CBasicEvent#getQpart_t
     * @see model.CBasicEvent#getApart_t
     * @see model.CBasicEvent#getQ_max_part
     * @see model.CBasicEvent#getQ_mean_part
     * @see model.CBasicEvent#getA_mean_part
     */
    final double computeUnavailabilityByMode(FTUnavailabilityModes mode,
        int time)
    {
        // Check failure to initialize
        if (implicants == null) {
            return -1.;
        }
        
        // Compute the FT (i.e., the probability of occurrence of the PIs)
        // contributions
        double fTot = 1.;
        
        // Sum each PI contribution to the FT
        for (Object implicant : implicants) {
            CPrimeImplicant PI = (CPrimeImplicant) implicant;
            double fPI;
            if ((fPI = PI.computeQMean(time, mode)) < 0.) {
                return -1.;
            }
            // Same combination as in computeUnavailability, using each PI's value at the given
            // time.
            fTot *= (1 - fPI);
        }
        
        // Compute the FT as 1 - Q
        fTot = 1 - fTot;
        
        return fTot;
    }
    
    /**
     * Get the rate of occurrence of failures of the list of PIs, weighted by
     * the probability that none of the PIs (ignoring conditions) is failed.
     * It is assumed that the unavailabilities of the basic events without
     * conditions are independent.
     * If the list of implicants is null, -1 is returned.
     * @param mode the unavailability computation mode
     * @param time the mission time, if time < 0 the final mission time
     * is considered
     * @return the weighted rate of the list of PIs
     * @see #computeHMean
     * @see CPrimeImplicant#computeQMeanIgnoreCond
     */
    final double computeQMean(FTUnavailabilityModes mode, int time) {
        // Check failure to initialize
        if (implicants == null) {
            return -1.;
        }
        
        // Compute the h (i.e., occurrence rate) and ignoring the conditions
        double hTot = computeHMean(mode, time);
        if (hTot < 0.) {
            return -1.;
        }
        double fTot = 1.;
        
        // Sum each PI contribution to the FT
        for (Object implicant : implicants) {
            CPrimeImplicant PI = (CPrimeImplicant) implicant;
            double qPI;
            // computeQMeanIgnoreCond returns -1 when an event is not initialized, which makes qPI
            // equal to 2 and ends up here. Values clamped to at most 1 keep qPI between 0 and 1.
            if ((qPI = 1 - PI.computeQMeanIgnoreCond(time, mode)) > 1.) {
                return -1.;
            }
            fTot *= qPI;
        }
        
        // For example, hTot = 1e-4 with PIs at 0.01 and 0.02 gives 1e-4 * 0.99 * 0.98.
        return hTot * fTot;
    }
    
    /**
     * Get the rate of occurrence of failures of the list of PIs.
     * In the case of the rate of occurrence of failures, it is assumed that
     * the rates of the basic events are independent.
     * If the list of implicants is null or the rate is not available,
     * -1 is returned.
     * @param mode the unavailability computation mode
     * @param time the mission time, if time < 0 the final mission time
     * is considered
     * @return the rate of occurrence of failures of the list of PIs
     * @see CPrimeImplicant#computeHMean
     */
    final double computeHMean(FTUnavailabilityModes mode, int time) {
        // Check failure to initialize
        if (implicants == null) {
            return -1.;
        }

        // Sum each PI contribution to the FT
        double hTot = 0.;
        
        for (Object implicant : implicants) {
            CPrimeImplicant PI = (CPrimeImplicant) implicant;
            double hPI;
            // Sum each part
            if ((hPI = PI.computeHMean(time, mode)) < 0.) {
                // INCLUDE in the future also the unavailability
                // due to disjoint events (i.e., those not contributing
                // to the rate of occurrence of failures).
                // It should be computed as 1 - Q of the cutsets with
                // one basic event more and checking that all events
                // are always up.
                // Not initialized
                return -1.;
            }
            // Rates of the PIs are added as independent contributions. A negative value from any
            // PI aborts the sum, after earlier PIs have already updated their means.
            hTot += hPI;
        }
        return hTot;
    }
    
    /**
     * Sum the rates of occurrence of failures of the PIs, computed by
     * CPrimeImplicant#computeFTFromHMean, which also stores in each PI the
     * FT value depending on the given time.
     * It does not correctly handle conditions.
     * If the list of implicants is null or the rate is not available,
     * -1 is returned.
     * @param mode the unavailability computation mode
     * @param time the mission time (if time < 0 the largest mission time is
     * assumed
     * @param t the time
     * @return the sum of the rates of occurrence of failures of the PIs
     */
    final double computeUnavailabilityWithRate(FTUnavailabilityModes mode,
        int time, double t)
    {
        // Check failure to initialize
        if (implicants == null) {
            return -1.;
        }

        // Sum each PI contribution to the FT
        double UTot = 0.;
        
        for (Object implicant : implicants) {
            CPrimeImplicant PI = (CPrimeImplicant) implicant;
            double UPI;
            // Sum each part
            if ((UPI = PI.computeFTFromHMean(time, mode, t)) < 0.) {
                // INCLUDE in the future also the unavailability
                // due to disjoint events (i.e., those not contributing
                // to the rate of occurrence of failures).
                // It should be computed as 1 - Q of the cutsets with
                // one basic event more and checking that all events
                // are always up.
                // Not initialized
                return -1.;
            }
            // Adds the rates returned for this call. Each PI also stores its own ftValue from its
            // mean rate as a side effect.
            UTot += UPI;
        }
        return UTot;
    }
    
    /**
     * Generate equivalent chains to a list of PIs.
     * In order to get a common set of conditions, we identify the
     * union of all the basic events, which affect the generation
     * of the equivalent Markov chains. We consider these events
     * to be the list of conditions, and generate all the possible
     * assignments. For each assignment, we generate one equivalent
     * Markov chain. As a consequence, we need to store at most 2^N
     * Markov chains, where N is the number of conditions in all
     * the PIs. For avoiding out of memory problems, we limit the
     * number of conditions to 15.
     * @param litPairs the list of literal pairs of the non-common-cause
     * Basic Events (those that can be used to create the right conditions) 
     * @return the equivalent Markov chains, or null if there are too many
     * conditions or a condition is not found
     */
    final CMarkovChains toMarkovChains(CLiteralPairsList litPairs) {
        // Store the conditions involved in the PIs
        TreeSet conditionSet = new TreeSet();
        for (Object implicants1 : this.implicants) {
            CPrimeImplicant PI = (CPrimeImplicant) implicants1;

            // Get the literals
            for (Object ii : PI.getNormalIndices()) {
                Integer i = (Integer) ii;
                CLiteral lit = litPairs.getLitPair(i).normal;
                // Note that if the corresponding basic event is Common-cause 
                // conditional, it cannot be included.
                // This check is important because it reduces the number of
                // Markov chains generated
                if (lit.commonIndex != lit.index) {
                    // Add the basic event as literal
                    conditionSet.add(i);
                }
            }
            
            for (Object ii : PI.getNegatedIndices()) {
                Integer i = (Integer) ii;
                CLiteral lit = litPairs.getLitPair(i).negated;
                // Note that if the corresponding basic event is Common-cause 
                // conditional, it cannot be included.
                // This check is important because it reduces the number of
                // Markov chains generated
                if (lit.commonIndex != lit.index) {
                    // Add the basic event as literal
                    conditionSet.add(i);
                }
            }
        }
        // The TreeSet removes indices shared by several PIs and keeps them sorted. A condition's
        // position in this list is its bit position in the chain masks.
        ArrayList conditions = new ArrayList(conditionSet);
        
        // The ArrayList conditions contains the union of the conditions
        int nConditions = 0;
        if ((nConditions = conditions.size()) > 15)
        {
            // Above 15 conditions no chain is built at all.
            TextOutput.addText(
                "Error: Too many conditions. Conversion to Markov chains aborted.",
                TextOutput.TextCategories.Error);
            return null;
        }
        
        int nSequences;
        // One chain per assignment of the conditions, 2^nConditions in all. The cap of 15 keeps
        // this at or below 32768.
        CMarkovChain[] chains =
            new CMarkovChain[nSequences = 1 << nConditions];
        
        // Generate the masks for the conditions
        int[] masks = new int[nConditions];
        for (int i = 0; i < nConditions; i++) {
            // masks[i] = 2^i, the bit for the condition at position i.
            masks[i] = 1 << i;
        }
        
        // Generate an array of CMarkovChain for latter filling
        for (int j = 0; j < nSequences; ++j) {
            CMarkovChain chain = new CMarkovChain(litPairs, false, false);
            // Add all the identified conditions
            for (int i = 0; i < nConditions; ++i) {
                // Bit i of j selects the state of condition i. For example, with 3 conditions, j =
                // 5 (binary 101) adds the normal literals of conditions 0 and 2 and the negated
                // literal of condition 1.
                if ((j & masks[i]) != 0) {
                    // Add one literal
                    chain.addMarkov(
                        litPairs.getLitPair(
                            (Integer) conditions.get(i)).normal);
                } else {
                    // Add the negated literal
                    chain.addMarkov(
                        litPairs.getLitPair(
                            (Integer) conditions.get(i)).negated);
                }
            }
            chains[j] = chain;
        }
        
        // Include the information about the "structure" function.
        // Consider each PI, which represents a Markov chain contribution
        for (Object implicant1 : implicants) {
            CPrimeImplicant PI = (CPrimeImplicant) implicant1;
            
            // Get the normal literals and check if they include a common-cause
            // conditional event
            int usedMask = 0;
            boolean grouped = false;
            for (Object ii : PI.getNormalIndices()) {
                // Remove condition-containing PIs
                // Get the normal literals and find the corresponding mask
                Integer i = (Integer) ii;
                CLiteral lit = litPairs.getLitPair(i).normal;
                // A PI with any use-common normal literal contributes to no chain.
                if (lit.isUseCommon()) {
                    // Common cause.
                    // Do not consider this PI for computing the contributions
                    grouped = true;
                    break;
                } else {
                    // Not common cause.
                    // Get the index of the condition (i.e., position in the
                    // generate bit mask)
                    int pos = conditions.indexOf(i);
                    if (pos >= 0) {
                        // Use the value from the "all possible combinations"
                        usedMask |= 1 << pos;
                    } else {
                        // Condition not found
                        // This should not happen
                        return null;
                    }
                }
            }
                
            // Consider negated literals
            if (!grouped) {
                // Start where the positive literals ended
                int tempMask = usedMask;
                // Get the negated literals
                ArrayList negIndices = PI.getNegatedIndices(); 
                for (Object ii : negIndices) {
                    Integer i = (Integer) ii;
                    // Consider the negated literal(s)
                    CLiteral lit = litPairs.getLitPair(i).negated;
                    if (lit.isUseCommon()) {
                        // Common cause. Skip this literal
                        continue;
                    } else if(lit.commonIndex >= 0) {
                        // Skip the PI if the common literal is not among
                        // the negated literals of the PI
                        if (!negIndices.contains(lit.commonIndex)) {
                            // Do not consider this PI for computing the
                            // contributions
                            grouped = true;
                            break;
                        }
                    }
                    // Get the index of the condition (i.e., position in the
                    // generate bit mask)
                    int pos = conditions.indexOf(i);
                    if (pos >= 0) {
                        // Use the value from the "all possible combinations"
                        tempMask |= 1 << pos;
                    } else {
                        // Condition not found.
                        return null;
                    }
                }
                if (!grouped) {
                    // Assign the contributions only if the conditions are
                    // consistent
                    for (int i = 0; i < nSequences; ++i) {
                        // Chain i receives this PI when the bits of its normal literals are set
                        // and the bits of its negated literals are clear. For example, with a
                        // normal literal at position 0 and a negated one at position 2, usedMask =
                        // 001 and tempMask = 101; chains 1 (001) and 3 (011) match, while 5 and 7
                        // do not.
                        if ((i & tempMask) == usedMask) {
                            // Got an ON contribution (chain to one)
                            chains[i].setContribUnavailability(true);

                            // Now check if it has an occurrence rate
                            if (PI.hasOccurrenceRates()) {
                                // Got all the occurrence rates
                                chains[i].setContribOccurrenceRate(true);
                            }
                        }
                    }
                }
            }
        }
        
        // Add all the Markov chains to the model
        CMarkovChains chainsAll = new CMarkovChains();
        for(CMarkovChain chain : chains) {
            chainsAll.addChain(chain);
        }
        
        return chainsAll;
    }
}
