package model.faulttree.monte_carlo;

import com.sun.jna.Structure;

/**
 * Mirrors a native struct of 36 bytes: an int type code followed by eight floats. The meaning of
 * f1..f8 depends on the type code. FieldOrder must list the fields in native order.
 */
@Structure.FieldOrder({ "type", "f1", "f2", "f3", "f4", "f5", "f6", "f7", "f8"})
public class generic_basic_event_data_t extends Structure {
    public int type; // model of the generic basic event (0 NONREP ... 6 NONREP_SPARE)
    public float f1;
    public float f2;
    public float f3;
    public float f4;
    public float f5;
    public float f6;
    public float f7;
    public float f8;

    public generic_basic_event_data_t() {
        super();
    }

    public generic_basic_event_data_t(int type, float f1, float f2, float f3, float f4, float f5, float f6,
                                      float f7, float f8) {
        this.type = type;
        this.f1 = f1;
        this.f2 = f2;
        this.f3 = f3;
        this.f4 = f4;
        this.f5 = f5;
        this.f6 = f6;
        this.f7 = f7;
        this.f8 = f8;
    }

    // Method to copy structure contents into current generic_basic_event_data_t structure
    public void copyFrom(generic_basic_event_data_t other) {
        this.type = other.type;
        this.f1 = other.f1;
        this.f2 = other.f2;
        this.f3 = other.f3;
        this.f4 = other.f4;
        this.f5 = other.f5;
        this.f6 = other.f6;
        this.f7 = other.f7;
        this.f8 = other.f8;
    }

	/**
	 * Passed to native code as a pointer rather than by value.
	 */
	public static class ByReference extends generic_basic_event_data_t implements Structure.ByReference {}
}
