package model.faulttree.monte_carlo;

import com.sun.jna.Structure;

/**
 * Mirrors a native struct with one 16-bit field. FieldOrder must list the fields in native order.
 */
@Structure.FieldOrder({ "gbe_idx"})
public class basic_event_data_t extends Structure {
     public short  gbe_idx; // index of the generic basic event this basic event is associated with

    public basic_event_data_t() {
        super();
    }

    // Method to copy structure contents into current basic_event_data_t structure
    public void copyFrom(basic_event_data_t other) {
        // Changes only the Java field. JNA copies it to native memory when the structure is
        // written.
        this.gbe_idx = other.gbe_idx;
    }

    public basic_event_data_t(short gbe_idx) {
        this.gbe_idx = gbe_idx;
    }

	/**
	 * Passed to native code as a pointer rather than by value.
	 */
	public static class ByReference extends basic_event_data_t implements Structure.ByReference {}
}
