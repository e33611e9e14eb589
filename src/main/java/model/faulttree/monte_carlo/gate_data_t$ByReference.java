package model.faulttree.monte_carlo;

import com.sun.jna.Structure;

/**
 * Passed as a pointer, so setSimParameters receives the address of the first gate.
 */
public class gate_data_t$ByReference extends gate_data_t implements Structure.ByReference {}
