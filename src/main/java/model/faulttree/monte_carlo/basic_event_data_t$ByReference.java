package model.faulttree.monte_carlo;

import com.sun.jna.Structure;

/**
 * Passed to native code as a pointer rather than by value.
 */
public class basic_event_data_t$ByReference extends basic_event_data_t implements Structure.ByReference {}
