/*
 * JNA binding to a native Monte Carlo fault-tree simulation library; each method maps by name to
 * an exported native function. setSimParameters passes the model as struct references plus short
 * index arrays with their counts. The other methods take Java arrays that JNA copies to native
 * memory for the call and back afterwards.
 */
package model.faulttree.monte_carlo;

import com.sun.jna.Library;

public interface MonteCarloDllInterface extends Library {

    // Method used to set simulation parameters
    void setSimParameters(long total_threads,
                          short totalGenericBasicEvents,
                          short totalBasicEvents,
                          short totalGates,
                          generic_basic_event_data_t.ByReference h_gbe_data,
                          basic_event_data_t.ByReference h_be_data,
                          gate_data_t.ByReference h_gate_data,
                          int total_gate_inputs,
                          short[] h_gate_inputs,
                          int total_restore_indexes,
                          short[] h_restore_indexes,
                          int total_activate_restore_indexes,
                          short[] h_activate_restore_indexes,
                          float total_rate,
                          short mtbf_type,
                          float simTime );


    void allocate_memories();
    void free_memories();

    void init();

    void fta_kernel(int[] d_Failures, float[] d_BasicEventRandoms );

    /**
     * Lengths are not passed, so the caller must allocate each result array at the size the native
     * side writes.
     */
    void  getResults(int[] results_top, double[] sum_top, int[] results, double[] sum);

    void getTopFailedTime(double[] top_failed_time);
}
