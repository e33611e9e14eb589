package model.faulttree;

/**
 * DIRECT takes F from the tree; VIA_H derives it from h.
 */
public enum CFaultTree$FTUnreliabilityModes {
    DIRECT,
    VIA_H
}
