package model.faulttree.monte_carlo;

import com.sun.jna.Structure;

import model.faulttree.CGateEvent;
import model.faulttree.CGateEvent.GateTypes;

/**
 * Field order and types must match the native struct exactly: two bytes, then six shorts. That
 * gives 14 bytes with no padding, since the first short starts at offset 2.
 */
@Structure.FieldOrder({"gate_type", "m", "i1_idx", "im_idx", "be_restore_si", "be_restore_ei", "be_activate_reset_si", "be_activate_reset_ei"})
public class gate_data_t extends Structure {
    public byte gate_type; ///< Type of gate
    // This is a signed byte, so M values above 127 cannot be stored.
    public byte m; ///< M value for voting gate (M of N)
    // Shorts limit these indices to 32767.
    public short i1_idx; ///< Index of first input
    public short im_idx; ///< Index of last input
    public short be_restore_si; ///< Start index of restore basic events in the global restore events array
    public short be_restore_ei; ///< End index of restore basic events in the global restore events array
    public short be_activate_reset_si; ///< Start index of activate basic events in the global activate events array
    public short be_activate_reset_ei; ///< End index of activate basic events in the global activate events array

    public gate_data_t() {
        super();
    }

    /**
     * Constructor
     *
     * @param gate_type
     *            type of gate
     * @param m
     *            if gate_type is voting, then this variable stores M value of
     *            M of N
     * @param i1_idx
     *            index of first input
     * @param im_idx
     *            index of last input
     * @param be_restore_si
     *            index of first basic event which can restore state of GATE object in delayed restore
     * @param be_restore_ei
     *            index of last basic event which can restore state of GATE object in delayed restore
     * @param be_activate_reset_si
     *            index of first basic event which can set or unset state of GATE object
     * @param be_activate_reset_ei
     *            index of last basic event which can set or unset state of GATE object
     */
    public gate_data_t(byte gate_type, byte m, short i1_idx, short im_idx, short be_restore_si, short be_restore_ei,
                       short be_activate_reset_si, short be_activate_reset_ei) {
        this.gate_type =  gate_type;
        this.m =  m;
        this.i1_idx =  i1_idx;
        this.im_idx  =  im_idx;
        this.be_restore_si = be_restore_si;
        this.be_restore_ei  =   be_restore_ei;
        this.be_activate_reset_si = be_activate_reset_si;
        this.be_activate_reset_ei =   be_activate_reset_ei;
    }

    // Copies every field. Native memory is updated only when JNA next writes the structure.
    public void copyFrom(gate_data_t other) {
        this.gate_type = other.gate_type;
        this.m = other.m;
        this.i1_idx = other.i1_idx;
        this.im_idx = other.im_idx;
        this.be_restore_si = other.be_restore_si;
        this.be_restore_ei = other.be_restore_ei;
        this.be_activate_reset_si = other.be_activate_reset_si;
        this.be_activate_reset_ei = other.be_activate_reset_ei;
    }

    @Override
    public String toString() {
        // gate_type is used as an ordinal of CGateEvent.GateTypes, so it must lie within that
        // enum's range. A negative or too large value throws ArrayIndexOutOfBoundsException.
        return "gate_types::" + CGateEvent.GateTypes.values()[gate_type].name() + ", " + m + ", " + i1_idx + ", " + im_idx + ", " + be_restore_si + ", " + be_restore_ei + ", " + be_activate_reset_si + ", " + be_activate_reset_ei;
    }

	/**
	 * Passed as a pointer, so setSimParameters receives the address of the first gate.
	 */
	public static class ByReference extends gate_data_t implements Structure.ByReference {}
}
