package model.faulttree.monte_carlo;

/**
 * Declaration order fixes each constant's ordinal, so reordering changes ordinal values.
 */
public enum MonteCarloSim$TargetValues{
    tolHR,
    tolQ,
    tolF
}
