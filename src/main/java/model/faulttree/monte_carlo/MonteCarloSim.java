/*
 * Turns a fault tree's generic basic events, basic events and gates into flat numeric records,
 * then runs a Monte Carlo life simulation over those records and keeps per-event, per-gate,
 * per-life and transient results for later reading. initMonteCarloSimulation fixes the launch
 * shape and iteration count, builds one parameter record per generic event, one generic index per
 * basic event, and one gate record whose start and end indexes point into three shared index
 * lists. runMonteCarloSimulation serializes those records for the selected back end, repeats the
 * simulation nIterations times with totalThreads lives each, and gathers the top-gate failed time
 * of every life plus per-step transient sums. The calc*ForConfidence helpers turn failure counts,
 * or a mean and standard deviation, into upper bounds at a chosen confidence.
 */
package model.faulttree.monte_carlo;

import com.sun.jna.Native;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

import jcuda.CudaException;
import jcuda.Pointer;
import jcuda.driver.CUcontext;
import jcuda.driver.CUdevice;
import jcuda.driver.CUdeviceptr;
import jcuda.driver.CUfunction;
import jcuda.driver.CUmodule;
import jcuda.driver.CUresult;
import jcuda.driver.JCudaDriver;
import jcuda.runtime.JCuda;
import jcuda.runtime.cudaDeviceProp;

import model.CBasicEvent;
import model.CGenericBasicEvent;
import model.GBEmodels;
import model.faulttree.CFaultTree;
import model.faulttree.CGateEvent;
import model.faulttree.CTreeBasicEvent;
import model.faulttree.ITreeEvent;

import org.apache.commons.math3.special.Erf;
import org.lwjgl.BufferUtils;
import org.lwjgl.PointerBuffer;
import org.lwjgl.opencl.CL30;
import org.lwjgl.system.MemoryStack;

import presenter.Presenter;
import presenter.ProgressMonitor;

import view.MainWindow;
import view.TextOutput;

import static jcuda.runtime.cudaError.cudaErrorMemoryAllocation;
import static jcuda.runtime.cudaError.cudaSuccess;
import static jcuda.runtime.cudaLimit.cudaLimitMallocHeapSize;
import static org.lwjgl.opencl.CL10.CL_DEVICE_ENDIAN_LITTLE;
import static org.lwjgl.opencl.CL10.CL_DEVICE_GLOBAL_MEM_SIZE;
import static org.lwjgl.opencl.CL10.CL_MEM_COPY_HOST_PTR;
import static org.lwjgl.opencl.CL10.CL_MEM_READ_ONLY;
import static org.lwjgl.opencl.CL10.CL_MEM_READ_WRITE;
import static org.lwjgl.opencl.CL12.CL_MEM_HOST_NO_ACCESS;

/**
 * All state is static, so only one simulation can be set up and run at a time.
 * initMonteCarloSimulation must run before runMonteCarloSimulation, and the getters read what the
 * last run left. Three back ends exist: CUDA, OpenCL from a SPIR-V program, and a native DLL that
 * simulates on a single thread. Where the DLL cannot be loaded, MonteCarloEngine does the same in
 * Java.
 */
public final class MonteCarloSim {

    // return values
    public static final int MONTE_CARLO_SUCCEEDED = 0;
    /**
     * Negative codes are this class's own. runCuda can also hand back raw driver or runtime status
     * codes, which are positive, so a failure is any value other than MONTE_CARLO_SUCCEEDED, not
     * only one of these constants.
     */
    public static final int NO_CUDA = -1;
    public static final int NO_SPIRV = -2;
    public static final int NO_WINDOWS64 = -3;
    public static final int NEITHER_WINDOWS64_NOR_CUDA_NOR_SPIRV = -4;
    public static final int SIMULATION_ABORTED = -5;
    public static final int TOO_MANY_TRANSIENT_STEPS = -6;
    public static final int NOT_ENOUGH_MEMORY = -7;
    public static final int COULD_NOT_LOAD_CUDA_KERNEL = -11;
    public static final int COULD_NOT_CREATE_CUDA_CONTEXT = -12;
    public static final int COULD_NOT_FIND_SPIRV_PROGRAM = -31;
    public static final int COULD_NOT_LOAD_SPIRV_PROGRAM = -32;
    public static final int COULD_NOT_BUILD_SPIRV_KERNEL = -33;
    public static final int NO_COMPILED_OPENCL_KERNEL = -34;
    public static final int COULD_NOT_CREATE_QUEUE = -35;
    public static final int NOT_ENOUGH_CONSTANTS_MEMORY = -40;
    public static final int NOT_ENOUGH_GLOBAL_MEMORY = -41;
    public static final int COULD_NOT_CREATE_CL_CONTEXT = -42;
    public static final int COMPILATION_NOT_FINISHED = -43;
    public static final int ERROR_IN_QUEUE = -44;
    public static final int COULD_NOT_LOAD_DLL = -51;

    /**
     * Folder below the jar directory from which every back end loads its binary: fta_kernel.spv
     * for OpenCL, the fta_kernel*.cubin or fta_kernel.ptx files for CUDA, and ftamc.dll for the
     * native single-thread path.
     */
    private static File libDir = new File(Presenter.getJarDir(), "/lib");

    // constants
    private static final double SQRT_2 = Math.sqrt(2.0d);

    // maximum number of ...
    public static final int MAX_GBES = 512;
    /**
     * Also the offset added to gate numbers in gateInputIndexes. Basic events occupy 0..1023 and
     * gates 1024 upward, so gate 5 is stored as 1029 and the two kinds never share a value. The
     * kernels rely on this split.
     */
    public static final int MAX_BASIC_EVENTS = 1024;
    public static final int MAX_GATES = 1024;
    /**
     * Bounds the combined length of gateInputIndexes over all gates, not the inputs of one gate.
     * The size is checked after each gate's inputs have been appended.
     */
    public static final int MAX_INPUTS = 2048;
    /**
     * MAX_RESTORES and MAX_ACTIVATES likewise bound the total length of restoreIndexes and
     * activateResetIndexes across the whole tree.
     */
    public static final int MAX_RESTORES = 2048;
    public static final int MAX_ACTIVATES = 2048;
    /**
     * Upper limit for the number of transient steps nSteps accepted by runMonteCarloSimulation
     * when dt > 0.
     */
    public static final int MAX_INTERVALS = 10000;

    /**
     * Number of CUDA blocks or OpenCL work groups. Set by initMonteCarloSimulation from the back
     * end flags at that moment and used unchanged by the run.
     */
    private static int gridSize;
    /**
     * Threads per block (CUDA) or local work size (OpenCL), and 1 for the single-thread back ends.
     */
    private static int blockSize;
    /**
     * Lives simulated side by side in one iteration, equal to gridSize * blockSize. For CUDA this
     * is 128 * 128 = 16384, for the DLL or Java engine it is 1.
     */
    private static int totalThreads;

    // heap requirements per basic event and thread
    public static final int HEAP_PER_BASICEVENT_AND_THREAD = 28;

    // heap requirements per gate and thread
    public static final int HEAP_PER_GATE_AND_THREAD = 20;

    // heap requirements for general data (per thread)
    public static final int HEAP_GENERAL_PER_THREAD = 26;

    /**
     * Chooses which tolerance, and therefore which formula, initMonteCarloSimulation uses to
     * derive nIterations.
     */
    public static MonteCarloSim.TargetValues targetValue = MonteCarloSim.TargetValues.tolHR;
    /**
     * Tolerance on the hazard rate per hour. Halving it doubles nIterations, since it sits in the
     * denominator of the iteration formula.
     */
    public static float tolHR = 1.e-9f;
    /**
     * Tolerance used with tolQ. The iteration formula scales it by a further 1e-4 and by the
     * lifetime.
     */
    public static float tolQ = 1.e-5f;
    /**
     * Tolerance on the failure probability over the lifetime. The lifetime does not enter its
     * iteration formula.
     */
    public static float tolF = 1.e-5f;
    /**
     * Numerator of all three iteration formulas. Doubling it doubles the number of simulated
     * lives.
     */
    public static float confidence_factor = 100f;
    /**
     * Numerator of the time-slot length kernel_time_factor / totalRate / nGates that splits one
     * life into several kernel launches on CUDA and OpenCL. A larger value gives longer slots and
     * fewer launches.
     */
    public static float kernel_time_factor = 1.e9f;
    /**
     * Seed handed to every back end: to CUDA as a 64-bit constant, to the native and Java engines
     * through setSimParameters, and to OpenCL's init_PRNGs as an int.
     */
    public static long rand_seed = 0x123456789ABCDEF0L;

    /**
     * Sizes of the lists passed to initMonteCarloSimulation; they are also sent to the devices as
     * shorts, which the MAX_* limits keep in range.
     */
    private static int nGenericBasicEvents;
    private static int nBasicEvents;
    private static int nGates;
    /**
     * Lengths of the three index lists after initialization, copied out so the back ends need not
     * query the lists.
     */
    private static int nGateInputs;
    private static int nRestoreIndexes;
    private static int nActivateResetIndexes;

    /**
     * One parameter record per generic event, at the same position as in the gbes list. The
     * meaning of f1..f8 depends on the type code chosen in initMonteCarloSimulation.
     */
    private static generic_basic_event_data_t[] genericEventData;
    /**
     * For each basic event, the position of its generic event in the gbes list as a short. This
     * array is the basic event table uploaded to CUDA and OpenCL.
     */
    private static short[] basicEventGenericIndex;
    /**
     * The same generic index wrapped in a JNA structure for the native and Java engines.
     */
    private static basic_event_data_t[] basicEventData;
    /**
     * One record per gate, in the order of the gates list, holding the gate type code, m and three
     * start/end index pairs.
     */
    private static gate_data_t[] gateData;
    /**
     * Inputs of all gates in gate order, each gate's inputs contiguous. Holds boxed Short values
     * only; the CUDA and OpenCL packers cast each element back to Short.
     */
    private static ArrayList gateInputIndexes;
    /**
     * Basic event indexes to restore, grouped per gate in gate order and addressed through
     * be_restore_si/be_restore_ei of each gate record.
     */
    private static ArrayList restoreIndexes;
    /**
     * Basic event indexes to activate or reset, grouped per gate and addressed through
     * be_activate_reset_si/be_activate_reset_ei.
     */
    private static ArrayList activateResetIndexes;

    /**
     * Rough count of simulated events per life, summed over generic events. Only used to size the
     * kernel time slots; a zero total makes the slot length infinite, which results in one launch
     * per life.
     */
    private static float totalRate;

    /**
     * Created by runCuda; runMonteCarloSimulation destroys it after the run, whether the run
     * succeeded or threw.
     */
    private static CUcontext cuContext = null;
    /**
     * Fixed once by the static initializer; setUseCuda can never enable CUDA when this is false.
     */
    private static final boolean cudaAvailable;
    private static boolean useCuda = false;
    private static boolean openClAvailable = false;
    private static boolean useOpenCl = false;

    /**
     * Simulated lifetime of one life in hours, the unit used in the calculation-time message.
     */
    private static float lifetime;
    private static int nLifes;
    private static int nIterations;
    private static double overallSimTime;
    private static boolean instantaneousReplacement;
    /**
     * Result arrays are allocated by initMonteCarloSimulation with one slot per basic event or
     * gate and filled by the next run.
     */
    private static int[] basicEventFailures;
    private static double[] basicEventFailedTimes;
    private static int[] gateFailures;
    private static double[] gateFailedTimes;
    /**
     * One float per life, nLifes entries. Each iteration fills the block starting at iteration *
     * totalThreads.
     */
    private static float[] topFailedTimes;
    // transient analysis
    private static double[] wt;
    private static double[] qt;
    /**
     * Number of transient steps of the last run with dt > 0; a run with dt <= 0 leaves it
     * unchanged.
     */
    private static int nTransientSteps = 0;
    /**
     * Sums over all iterations; each iteration delivers int counts and float or int times, which
     * are added here in long and double.
     */
    private static long[] transientFailureCounts = null;
    private static double[] transientFailedTimes = null;

    // detect available accelerators
    static {
        // Probes both accelerator kinds once per class load. When both exist, CUDA is used and
        // OpenCL stays off until setUseOpenCl(true) is called.
        cudaAvailable = CudaUtils.initCuda();
        if (openClAvailable = CLUtils.initSpirvDevice()) {
            // Compilation is started here so it can run while the user works;
            // runMonteCarloSimulation returns COMPILATION_NOT_FINISHED if it has not completed
            // yet.
            CLUtils.createProgram(new File(libDir, "fta_kernel.spv")); // initiate kernel compilation
        }
        useCuda = cudaAvailable;
        if (cudaAvailable) {
            useOpenCl = false;
        } else {
            useOpenCl = openClAvailable;
        }
    }

    /**
     * Clears only the OpenCL flags; the CUDA flags and cudaAvailable are left as they are.
     */
    static void disableAccelerators() {
        openClAvailable = false;
        useOpenCl = false;
    }

    public static boolean isCudaAvailable() {
        return cudaAvailable;
    }

    public static boolean isOpenClAvailable() {
        return openClAvailable;
    }

    public static boolean isUseCuda() {
        return useCuda;
    }

    public static boolean isUseOpenCl() {
        return useOpenCl;
    }

    /**
     * Returns the effective state, not the request. setUseCuda(true) without CUDA leaves useCuda
     * false and useOpenCl unchanged; with CUDA it also switches OpenCL off, so at most one
     * accelerator flag is set.
     */
    public static boolean setUseCuda(boolean useCuda) {
        if (useCuda) {
            MonteCarloSim.useCuda = cudaAvailable;
            if (MonteCarloSim.useCuda) {
                MonteCarloSim.useOpenCl = false;
            }
        } else {
            MonteCarloSim.useCuda = false;
        }
        return MonteCarloSim.useCuda;
    }

    /**
     * Mirror of setUseCuda: enabling OpenCL only succeeds when openClAvailable is true and then
     * switches CUDA off; disabling never touches the CUDA flag.
     */
    public static boolean setUseOpenCl(boolean useOpenCl) {
        if (useOpenCl) {
            MonteCarloSim.useOpenCl = openClAvailable;
            if (MonteCarloSim.useOpenCl) {
                MonteCarloSim.useCuda = false;
            }
        } else {
            MonteCarloSim.useOpenCl = false;
        }
        return MonteCarloSim.useOpenCl;
    }

    // Initialize data, combine GBEs with BEs
    public static boolean initMonteCarloSimulation(ArrayList basicEvents, ArrayList gates,
                                                   ArrayList gbes, float lifetime,
                                                   boolean instantaneousReplacement) {

        // Sets launch sizes and iteration counts, packs generic events, basic events and gates
        // into flat device records, and returns false on topology errors, too many basic events, or
        // too many gates for a CUDA/OpenCL run. Too many generic events are only reported.
        MonteCarloSim.lifetime = lifetime;
        // Back end flags are read here, so the launch shape, nIterations and nLifes match the back
        // end selected at this moment; switching back ends afterwards requires another call.
        MonteCarloSim.instantaneousReplacement = instantaneousReplacement;

        // determine kernel sizes
        if (useCuda) {
            // for CUDA: set block size and grid size to 128
            blockSize = 128;
            gridSize = 128;
        } else if (useOpenCl) {
            // for OpenCL: set block size (local) to 4*SIMD-width (min. 16, max. 128) of the device, grid size (global) to 4*compute units (max. 128)
            blockSize = 4 * CLUtils.getSimdWidth();
            // The block size is clamped to 16..128. A SIMD width of 32 gives 128, a width of 8
            // gives 32, and a width of 2 gives 8, raised to 16.
            if (blockSize < 16) {
                blockSize = 16;
            }
            if (blockSize > 128) {
                blockSize = 128;
            }
            // Four work groups per compute unit, at most 128: 20 units give 80, 40 units give 160,
            // cut to 128.
            gridSize = 4 * CLUtils.getComputeUnits();
            if (gridSize > 128) {
                gridSize = 128;
            }
        } else { // no CUDA, no OpenCL: only 1 thread: Java-JNI-DLL or MonteCarloEngine!
            blockSize = 1;              // one single thread per block
            gridSize = 1;               // one single block
        }
        // For CUDA this is always 128 * 128 = 16384; for OpenCL, e.g., 64 * 80 = 5120.
        totalThreads = gridSize * blockSize;

        // All formulas truncate and add 1, so at least one iteration is run. With CUDA, lifetime
        // 1e5 h and the default tolerances, tolHR and tolQ each yield 62 iterations, tolF yields
        // 611.
        switch (targetValue) {
            case tolHR:
                // Example: 100 / (1e-9 * 1e5 * 16384) = 100 / 1.6384 = 61.03, truncated to 61,
                // plus 1 gives 62. With one thread the same settings need 100 / 1e-4 + 1 =
                // 1,000,001 iterations.
                nIterations = (int) (confidence_factor / (tolHR * MonteCarloSim.lifetime * totalThreads)) + 1;
                break;

            case tolQ:
                // The extra 1e-4 makes the default tolQ of 1e-5 act like 1e-9: 1e-4 * 1e-5 * 1e5 *
                // 16384 = 1.6384, again 62 iterations.
                nIterations = (int) (confidence_factor / (1.e-4 * tolQ * MonteCarloSim.lifetime * totalThreads)) + 1;
                break;

            case tolF:
                // Without the lifetime factor: 100 / (1e-5 * 16384) = 610.35, giving 611
                // iterations.
                nIterations = (int) (confidence_factor / (tolF * totalThreads)) + 1;
                break;

            default:
                return false;
        }
        // Total lives of the run; 62 iterations * 16384 threads = 1,015,808 lives, which is also
        // the length of topFailedTimes.
        nLifes = nIterations * totalThreads;
        // Total simulated hours, reported with the calculation time: 62 * 1e5 * 16384 is about
        // 1.0158e11 h.
        overallSimTime = nIterations * MonteCarloSim.lifetime * totalThreads; // h

        // allocate host memory
        topFailedTimes = new float[nLifes];

        // get data structure sizes
        nGenericBasicEvents = gbes.size();
        // Counts are taken before the limit checks so the error texts can report them.
        nBasicEvents = basicEvents.size();
        nGates = gates.size();

        // check if event and gate numbers are bounded
        if (nGenericBasicEvents > MAX_GBES) {
            // This count check only reports. Initialization continues.
            TextOutput.addText("Error: Maximum number of generic basic events is " + MAX_GBES
                    + " for Monte Carlo simulation. This tree has " + nGenericBasicEvents
                    + ". Please simplify or split the fault tree.", view.TextOutput.TextCategories.Error);
        }
        // A basic event overflow stops initialization for every back end, since basic event
        // indexes must stay below the gate offset MAX_BASIC_EVENTS.
        if (nBasicEvents > MAX_BASIC_EVENTS) {
            TextOutput.addText("Error: Maximum number of basic events is " + MAX_BASIC_EVENTS
                    + " for Monte Carlo simulation. This tree has " + nBasicEvents
                    + ". Please simplify or split the fault tree.", view.TextOutput.TextCategories.Error);
            return false;
        }
        // Too many gates is fatal only when an accelerator is selected; the single-thread back
        // ends continue after the message.
        if (nGates > MAX_GATES) {
            TextOutput.addText("Error: Maximum number of gates is " + MAX_GATES
                    + " for Monte Carlo simulation. This tree has " + nGates
                    + ". Please simplify or split the fault tree.", view.TextOutput.TextCategories.Error);
            if (useCuda || useOpenCl) {
                return false;
            }
        }

        // init model data structures
        genericEventData = new generic_basic_event_data_t[nGenericBasicEvents];
        // Arrays are replaced on every call, so nothing from an earlier tree is reused.
        basicEventGenericIndex = new short[nBasicEvents];
        basicEventData = new basic_event_data_t[nBasicEvents];
        gateData = new gate_data_t[nGates];

        // calculate bounds
        float threshold = 2.0f * Math.ulp(1.0f) * MonteCarloSim.lifetime;

        // init generic events
        totalRate = 0f;
        // threshold, computed just above, is two float ulps of 1.0 times the lifetime, about
        // 2.38e-7 * lifetime; for 1e5 h that is about 0.0238 h. Times below it are treated as zero
        // or raised to it. Each generic event gets a type code: 0 NONREP, 1 REPAIRABLE (also LINK
        // without condition), 2 STANDBY_REP, 3 CYCLIC, 4 IMMEDIATE with probability (also LINK
        // with condition), 5 IMMEDIATE with rate, 6 NONREP_SPARE.
        for (int i = 0; i < nGenericBasicEvents; i++) {
            CGenericBasicEvent gbe = (CGenericBasicEvent) gbes.get(i);

            // get events connected to generic events
            int eventCount = 0;
            // Counts basic events that reference this generic event by identity; the CCC value is
            // later divided by this count so it is split among them.
            for (int j = 0; j < nBasicEvents; j++) {
                CBasicEvent basicEvent = (CBasicEvent) basicEvents.get(j);
                if (basicEvent.getGenericBasicEvent() == gbe) {
                    eventCount++;
                }
            }

            double gTRep, gTCheck;
            generic_basic_event_data_t data;
            double g_lambda;
            double g_k;
            double g_l_exp_sb;
            switch (gbe.getModel()) {

                case NONREP: // Nonrepairable Components with Permanent Normal Load and Stand-by Phases
                    // dutycycle = op/(op+sb),
                    // average failure rate over all phases:
                    g_lambda = gbe.getDutycycle() * gbe.getLambdaOp() + (1.0 - gbe.getDutycycle()) * gbe.getLambdaSb();
                    // The averaged rate weights the operating rate by the duty cycle: duty cycle
                    // 0.25, λ_op 4e-6 and λ_sb 0 give λ = 1e-6 per hour.
                    g_k = gbe.getWD_k();
                    // exp(-(λ·T)^k) is the probability of surviving the whole lifetime T with
                    // shape k. For λ = 1e-5, T = 1e5 and k = 1 this is exp(-1), about 0.368.
                    g_l_exp_sb = Math.exp(-Math.pow(g_lambda * MonteCarloSim.lifetime, g_k));

                    // Repair times shorter than threshold are set to 0, so tiny positive inputs
                    // behave like no repair time.
                    if ((gTRep = gbe.getTRep()) < threshold) {
                        gTRep = 0f;
                    }

                    // set CCC from GBE
                    float CCC = (float) gbe.getCCC() / eventCount; // CCC delay is shared by all basic events!

                    // Partial Replacement
                    double partialReplacement;  // component lifetime
                    // A positive component lifetime shorter than 100 h is raised to 100 h: 50
                    // becomes 100, 250 stays 250. Zero or negative values are passed through
                    // unchanged.
                    if ((partialReplacement = gbe.getCompLifetime()) > 0.0f) {
                        if (partialReplacement < 100.0) {
                            partialReplacement = 100.0;
                        }
                    }

                    // Fields for type 0: f1 = 1/λ, f2 = 1/k, f3 = survival probability over the
                    // lifetime, f4 = repair time, f5 = component lifetime, f6 = CCC share; f7 and
                    // f8 are zero.
                    data = new generic_basic_event_data_t(
                            0,     // NONREP
                            (float) (1.0f / g_lambda),
                            (float) (1.0f / g_k),
                            (float) g_l_exp_sb,
                            (float) gTRep,
                            (float) partialReplacement,
                            CCC /* CCC */,
                            0.0f,
                            0.0f); // unused
                    genericEventData[i] = data;

                    // init total rate for kernel running time calculation
                    totalRate += (float) eventCount * MonteCarloSim.lifetime * g_lambda;
                    // Partial Replacement
                    if (partialReplacement > 0.0f) {
                        // Each renewal adds an event per component lifetime: 2 events, lifetime
                        // 1e5 h and component lifetime 1e4 h add 2 * 10 = 20 to totalRate.
                        totalRate += (float) eventCount * MonteCarloSim.lifetime / partialReplacement;
                    }
                    break;

                case REPAIRABLE: // Failure Model for Repairable Ercomponents with Permanent Normal Load and Stand-by Phases

                    // dutycycle = op/(op+sb),
                    // average failure rate over all phases:
                    g_lambda = gbe.getDutycycle() * gbe.getLambdaOp() + (1.0 - gbe.getDutycycle()) * gbe.getLambdaSb();
                    g_k = gbe.getWD_k();
                    g_l_exp_sb = Math.exp(-Math.pow(g_lambda * MonteCarloSim.lifetime, g_k));

                    // Same zeroing of short repair times as for NONREP.
                    if ((gTRep = gbe.getTRep()) < threshold) {
                        gTRep = 0f;
                    }

                    // A check time below threshold becomes threshold when the repair time is zero,
                    // and zero otherwise. For lifetime 1e5 h, check 0 and repair 0 give a check
                    // time of about 0.0238 h; check 0 and repair 8 h give check 0.
                    if ((gTCheck = gbe.getTCheck()) < threshold) {
                        if (gTRep == 0 /* not allowed */) {
                            gTCheck = threshold;
                        } else {
                            gTCheck = 0f;
                        }
                    }

                    double t0fwd;
                    // A forward start time below threshold is treated as zero.
                    if ((t0fwd = gbe.gett0_fwd()) < threshold) {
                        t0fwd = 0f;
                    }

                    // set CCC from GBE
                    CCC = (float) gbe.getCCC() / eventCount; // CCC delay is shared by all basic events!

                    // Fields for type 1 differ from type 0 from f5 on: f5 = check time, f6 =
                    // forward start time t0fwd, f7 = CCC share, f8 is zero.
                    data = new generic_basic_event_data_t(
                            1, // REPAIRABLE
                            (float) (1.0f / g_lambda),
                            (float) (1.0f / g_k), // 1/k
                            (float) g_l_exp_sb,
                            (float) gTRep,
                            (float) gTCheck,
                            (float) t0fwd,
                            CCC /* CCC */,
                            0.0f); // unused
                    genericEventData[i] = data;

                    // init total rate for kernel running time calculation
                    totalRate += (float) eventCount * MonteCarloSim.lifetime * g_lambda;
                    break;

                case STANDBY_REP: // Failure Model for Reparable and Switchable Components with two Phases
                    // These variables are reused here: g_l_exp_sb holds λ_sb and g_lambda
                    // holds λ_op, not a logarithm.
                    double g_exp_sb = Math.exp(-(g_l_exp_sb = gbe.getLambdaSb()) * MonteCarloSim.lifetime);
                    double g_l_exp_op = Math.exp(-(g_lambda = gbe.getLambdaOp()) * MonteCarloSim.lifetime);

                    // Fields for type 2: f1 = 1/λ_sb, f2 = e^(-λ_sb·T), f3 = gamma, f4 = 1/λ_op,
                    // f5 = e^(-λ_op·T), f6 = check time, f7 = repair time, f8 = CCC share.
                    data = new generic_basic_event_data_t(
                            2,     // STANDBY_REP
                            (float) (1.0f / g_l_exp_sb),            // 1/λ_sb
                            (float) g_exp_sb,                       // e^(-λ_sb*t_lifetime)
                            (float) gbe.getGamma(),
                            (float) (1.0f / g_lambda),          // 1/λ_op
                            (float) g_l_exp_op,                     // e^(-λ_op*t_lifetime)
                            (float) gbe.getTCheck(),                // check time
                            (float) gbe.getTRep(),                  // repair time
                            (float) gbe.getCCC() / eventCount); // CCC delay is shared by all basic events!
                    genericEventData[i] = data;

                    break;

                case CYCLIC: // Component Model for Generic Cyclic Components
                    double dt;
                    // A non-positive step comes from N instead, and any step is kept at least
                    // lifetime/1000. Lifetime 1000 h and N = 5000 give 1000.1/5000 = 0.20002 h,
                    // raised to 1 h.
                    if ((dt = gbe.getDt()) <= 0.0) {
                        dt = (MonteCarloSim.lifetime + 0.1) / gbe.getN();
                    }
                    if (dt < (MonteCarloSim.lifetime / 1000.)) {
                        dt = MonteCarloSim.lifetime / 1000.;
                    }

                    if ((t0fwd = gbe.gett0_fwd()) < threshold) {
                        t0fwd = 0f;
                    }

                    // Fields for type 3: f1 = time step, f2 = forward start time, f3 = gamma, f4 =
                    // return delay; the rest are zero.
                    data = new generic_basic_event_data_t(
                            3,                     // CYCLIC
                            (float) dt,                   // time step (dt)
                            (float) t0fwd,
                            (float) gbe.getGamma(),
                            (float) gbe.getReturnDelay(),
                            0f,                     // unused
                            0f, // unused
                            0f, // unused
                            0f); // unused
                    genericEventData[i] = data;

                    // The number of time steps per life enters totalRate: 3 events, lifetime 1000
                    // h and dt 1 h add 3000.
                    totalRate += (float) eventCount * MonteCarloSim.lifetime / dt; // more time steps => longer runtime!
                    break;

                case IMMEDIATE: // Immediate Failure: Basic Event Model for Generic Immediate Components
                    // A positive immediate probability selects type 4 with the probability itself
                    // in f1 and adds nothing to totalRate; otherwise the immediate rate H is used
                    // as type 5.
                    if (gbe.getQImm() > 0.0) {
                        g_lambda = gbe.getQImm();

                        data = new generic_basic_event_data_t(
                                4,     // IMMEDIATE
                                (float) g_lambda, // Q_imm
                                (float) gbe.getCCC() / eventCount,      // CCC delay is shared by all basic events!
                                0f,     // unused
                                0f,     // unused
                                0f,     // unused
                                0f,     // unused
                                0f,     // unused
                                0f); // unused
                        genericEventData[i] = data;
                    } else {
                        // Type 5 stores 1/H and e^(-H·T), with the CCC share in f3.
                        g_lambda = gbe.getHImm();
                        g_l_exp_sb = Math.exp(-gbe.getHImm() * MonteCarloSim.lifetime);

                        data = new generic_basic_event_data_t(
                                5,
                                (float) (1.0f / g_lambda),  // 1/H_imm
                                (float) g_l_exp_sb,             // e^(-H_imm*t_lifetime)
                                (float) gbe.getCCC() / eventCount,      // CCC delay is shared by all basic events!
                                0f,     // unused
                                0f,     // unused
                                0f,     // unused
                                0f,     // unused
                                0f); // unused
                        genericEventData[i] = data;

                        // init total rate for kernel running time calculation
                        totalRate += (float) eventCount * MonteCarloSim.lifetime * g_lambda;
                    }
                    break;

                case NONREP_SPARE: // Nonrepairable Spare Components with Permanent Normal Load and Stand-by Phases
                    // Spare components use the operating rate alone, without duty-cycle averaging,
                    // and carry only 1/λ, 1/k and the survival probability.
                    g_lambda = gbe.getLambdaOp();
                    g_k = gbe.getWD_k();
                    g_l_exp_sb = Math.exp(-Math.pow(g_lambda * MonteCarloSim.lifetime, g_k));

                    data = new generic_basic_event_data_t(
                            6,     // NONREP_SPARE
                            (float) (1.0f / g_lambda),
                            (float) (1.0f / g_k),
                            (float) g_l_exp_sb,
                            0f,     // unused
                            0f,     // unused
                            0f,     // unused
                            0f,     // unused
                            0f); // unused
                    genericEventData[i] = data;

                    // init total rate for kernel running time calculation
                    totalRate += (float) eventCount * MonteCarloSim.lifetime * g_lambda;
                    break;

                case LINK: // Link Component

                    // A link with condition becomes an immediate-probability record (type 4) from
                    // its mean probability; otherwise it becomes a repairable record (type 1) with
                    // shape 1 and its mean rate.
                    if (gbe.isCondition()) {
                        // copy q_all_mean
                        g_lambda = gbe.getQ_all_mean();

                        data = new generic_basic_event_data_t(
                                4,     // IMMEDIATE
                                (float) g_lambda,
                                (float) gbe.getCCC() / eventCount, // CCC delay is shared by all basic events!
                                0f,     // unused
                                0f,     // unused
                                0f,     // unused
                                0f,     // unused
                                0f,     // unused
                                0f); // unused
                        genericEventData[i] = data;

                    } else {
                        // copy h_all_mean
                        g_lambda = gbe.geth_all_mean();
                        // With shape 1 the survival probability is e^(-h·T): h = 1e-5 and T = 1e5
                        // give about 0.368.
                        g_l_exp_sb = Math.exp(-g_lambda * MonteCarloSim.lifetime);

                        // copy Intervals
                        if ((gTRep = gbe.getTRep()) < threshold) {
                            gTRep = 0f;
                        }
                        if ((gTCheck = gbe.getTCheck()) < threshold) {
                            if (gTRep == 0 /* not allowed */) {
                                gTCheck = threshold;
                            } else {
                                gTCheck = 0f;
                            }
                        }

                        if ((t0fwd = gbe.gett0_fwd()) < threshold) {
                            t0fwd = 0f;
                        }

                        data = new generic_basic_event_data_t(
                                1, // REPAIRABLE
                                (float) (1.0f / g_lambda),
                                1.0f, // 1/k = 1
                                (float) g_l_exp_sb,
                                (float) gTRep,
                                (float) gTCheck,
                                (float) t0fwd,
                                (float) gbe.getCCC() / eventCount, // CCC delay is shared by all basic events!
                                0f); // unused
                        genericEventData[i] = data;

                        // init total rate for kernel running time calculation
                        totalRate += (float) eventCount * MonteCarloSim.lifetime * g_lambda;
                    }
                    break;
            }
        }

        // init basic events
        for (int i = 0; i < nBasicEvents; i++) {
            CBasicEvent be = (CBasicEvent) basicEvents.get(i);
            // indexOf locates the generic event by equals, so a basic event whose generic event is
            // not in gbes gets -1.
            basicEventGenericIndex[i] = (short) gbes.indexOf(be.getGenericBasicEvent());
            basicEventData[i] = new basic_event_data_t(basicEventGenericIndex[i]);
        }

        // pre-calculations: determine restore and activate_reset basic events for each gate
        // reset: sequential, spare
        for (Object gObj : gates) {
            // First pass over the gates. A gate without inputs ends initialization with false
            // before any index list is built. Entries found here are added to the lists of the
            // input gates, not of the gate being visited.
            CGateEvent gate = (CGateEvent) gObj;
            // pre-check inputs
            if (gate.getNInputs() == 0) {
                return false;
            }
            // create lists
            gate.restoreTBEs = new ArrayList<>();   // gets filled below
            // Both lists are replaced on each initialization, so entries from an earlier call do
            // not accumulate.
            gate.activate_resetTBEs = new ArrayList<>(); // gets filled below

            CGateEvent.GateTypes gt = gate.getType();

            // For these gate types every input gate is scanned; NONREP and REPAIRABLE tree basic
            // events whose names are in this gate's restore set go into that input gate's
            // restoreTBEs. Basic events wired directly as inputs are not collected.
            if ((gt == CGateEvent.GateTypes.VOTING_AND)
                    || (gt == CGateEvent.GateTypes.DIAGNOSIS_AND)
                    || (gt == CGateEvent.GateTypes.PRIORITY_AND)
                    || (gt == CGateEvent.GateTypes.RESTORATION_ON_SAFE_FAILURE)) {
                // get Restorables
                HashSet restoreGbeNames = gate.getRestoreGbeNames(); // gbes with restore option

                for (int i = 0; i < gate.getNInputs(); i++) {
                    ITreeEvent iEvent = gate.getInput(i);

                    if (iEvent instanceof CGateEvent) {
                        CGateEvent iGate = (CGateEvent) iEvent;

                        // check nonrepairables and repairables
                        Iterator iter = iGate.getTBEs(GBEmodels.NONREP).iterator();
                        while (iter.hasNext()) {
                            CTreeBasicEvent t = (CTreeBasicEvent) iter.next();
                            if (restoreGbeNames.contains(t.getName())) {
                                // add to list, if restore operation was enabled
                                iGate.restoreTBEs.add(t);
                            }
                        }

                        iter = iGate.getTBEs(GBEmodels.REPAIRABLE).iterator();
                        while (iter.hasNext()) {
                            CTreeBasicEvent t = (CTreeBasicEvent) iter.next();
                            if (restoreGbeNames.contains(t.getName())) {
                                // add to list, if restore operation was enabled
                                iGate.restoreTBEs.add(t);
                            }
                        }
                    }
                }
            } else if ((gt == CGateEvent.GateTypes.DIAGNOSIS)
                    || (gt == CGateEvent.GateTypes.DIAGNOSIS_INHIBIT)
                    || (gt == CGateEvent.GateTypes.DIAGNOSIS_AND_REPLACEMENT)) {
                // get Restorable BEs from the left input of the DIAGNOSIS gate
                HashSet restoreGbeNames = gate.getRestoreGbeNames(); // gbes with restore option

                // The diagnosis family takes restorable events only from the left input, input 0,
                // and only when that input is a gate.
                if (gate.getInput(0) instanceof CGateEvent) {
                    // concatenated sub-gate
                    CGateEvent iGate = (CGateEvent) gate.getInput(0);

                    // check nonrepairables and repairables
                    Iterator iter = iGate.getTBEs(GBEmodels.NONREP).iterator();
                    while (iter.hasNext()) {
                        CTreeBasicEvent t = (CTreeBasicEvent) iter.next();
                        if (restoreGbeNames.contains(t.getName())) {
                            // add to list, if restore operation was enabled
                            iGate.restoreTBEs.add(t);
                        }
                    }

                    iter = iGate.getTBEs(GBEmodels.REPAIRABLE).iterator();
                    while (iter.hasNext()) {
                        CTreeBasicEvent t = (CTreeBasicEvent) iter.next();
                        if (restoreGbeNames.contains(t.getName())) {
                            // add to list, if restore operation was enabled
                            iGate.restoreTBEs.add(t);
                        }
                    }
                }
            }
            // warning for DIAGNOSIS_INHIBIT gates!
            if (gt == CGateEvent.GateTypes.DIAGNOSIS_INHIBIT) {
                // Only a warning: initialization continues even when some restorable generic
                // events are not selected for restore.
                HashSet restoreGbeNames = gate.getRestoreGbeNames(); // gbes with restore option
                TreeSet restorableGbeNames = gate.getRestorableGbeNames();

                // check if all basic events are restored in DIAGNOSIS_INHIBIT gates
                if ((gt == CGateEvent.GateTypes.DIAGNOSIS_INHIBIT)
                        && (!restoreGbeNames.containsAll(restorableGbeNames))) {
                    TextOutput.addText(
                            "Warning: In gate " + gate.getName() + ": you didn't select all basic events for diagnosis!\nThis is typically an error, since "
                                    + "the inhibition presumes, that all failures can be detected in order to send the system to a safe state!",
                            TextOutput.TextCategories.Warning);
                }
            }

            // Replacement gates put the STANDBY_REP events of their right input gate, input 1,
            // into that gate's activate/reset list.
            if ((gt == CGateEvent.GateTypes.REPLACEMENT)
                    || (gt == CGateEvent.GateTypes.DIAGNOSIS_AND_REPLACEMENT)) {       // with replacement on restore

                // get events with reset option out of right gate
                if (gate.getInput(1) instanceof CGateEvent) {
                    CGateEvent iGate = (CGateEvent) gate.getInput(1);

                    // add STANDBY_REPs
                    Iterator iter = iGate.getTBEs(GBEmodels.STANDBY_REP).iterator();
                    while (iter.hasNext()) {
                        iGate.activate_resetTBEs.add((CTreeBasicEvent) iter.next());
                    }
                }

            } else if ((gt == CGateEvent.GateTypes.SEQUENTIAL)
                    || (gt == CGateEvent.GateTypes.SPARE)) {

                // get events with reset option
                for (int i = 0; i < gate.getNInputs(); i++) {
                    // For SEQUENTIAL and SPARE gates every input gate contributes its STANDBY_REP
                    // events first and then its NONREP_SPARE events, which fixes their order
                    // within the gate's activate/reset range.
                    ITreeEvent iEvent = gate.getInput(i);

                    if (iEvent instanceof CGateEvent) {
                        CGateEvent iGate = (CGateEvent) iEvent;

                        // add STANDBY_REPs
                        Iterator iter = iGate.getTBEs(GBEmodels.STANDBY_REP).iterator();
                        while (iter.hasNext()) {
                            iGate.activate_resetTBEs.add((CTreeBasicEvent) iter.next());
                        }

                        // add NONREP_SPAREs
                        iter = iGate.getTBEs(GBEmodels.NONREP_SPARE).iterator();
                        while (iter.hasNext()) {
                            iGate.activate_resetTBEs.add((CTreeBasicEvent) iter.next());
                        }
                    }
                }
            }
        }

        // put all gate input indexes, restore indexes and activate indexes in one array each
        gateInputIndexes = new ArrayList(); // inputs of all gates: basic event indexes, gate indexes offset by MAX_BASIC_EVENTS
        restoreIndexes = new ArrayList(); // indexes of basic events to restore
        activateResetIndexes = new ArrayList(); // indexes of basic events to activate
        // Second pass: appends each gate's inputs, restore events and activate/reset events to the
        // shared lists and records the slice each gate owns, so the gate order here must match the
        // gates list the kernels index.
        for (int i = 0; i < nGates; i++) {
            CGateEvent gate = (CGateEvent) gates.get(i);
            CGateEvent.GateTypes gt = gate.getType();

            for (int j = 0; j < gate.getNInputs(); j++) {
                if (gate.getInput(j) instanceof CTreeBasicEvent) {
                    // Basic event inputs are resolved to their position in basicEvents; an input
                    // that matches none ends initialization with false.
                    short beIndex = findBasicEventIndex(basicEvents, (CTreeBasicEvent) gate.getInput(j));
                    if (beIndex >= 0) {
                        // OK
                        gateInputIndexes.add(beIndex);
                    } else {
                        // Error
                        return false;
                    }

                } else if (gate.getInput(j) instanceof CGateEvent) {
                    CGateEvent inputGate = (CGateEvent) gate.getInput(j);
                    // Input gates are stored as their position in gates plus MAX_BASIC_EVENTS,
                    // e.g. position 3 becomes 1027.
                    gateInputIndexes.add((short) (gates.indexOf(inputGate) + MAX_BASIC_EVENTS));
                }
            }
            // The total is checked after each gate, so initialization stops at the first gate that
            // pushes the list past MAX_INPUTS.
            if (gateInputIndexes.size() > MAX_INPUTS) {
                TextOutput.addText("Error: Too many overall gate inputs (>" + MAX_INPUTS + "). Try to simplify"
                        + " the fault tree.", view.TextOutput.TextCategories.Error);
                return false;
            }

            // Uses the restore list filled in the first pass for this gate when it was an input of
            // another gate.
            for (CTreeBasicEvent t : (ArrayList<CTreeBasicEvent>) gate.restoreTBEs) {
                short beIndex = findBasicEventIndex(basicEvents, t);
                if (beIndex >= 0) {
                    // OK
                    restoreIndexes.add(beIndex);
                } else {
                    // Error
                    return false;
                }
            }

            if (restoreIndexes.size() > MAX_RESTORES) {
                TextOutput.addText("Error: Too many basic events to be restored (>" + MAX_RESTORES + "). Try to simplify"
                        + " the fault tree.", view.TextOutput.TextCategories.Error);
                return false;
            }

            for (CTreeBasicEvent t : (ArrayList<CTreeBasicEvent>) gate.activate_resetTBEs) {
                short beIndex = findBasicEventIndex(basicEvents, t);
                if (beIndex >= 0) {
                    // OK
                    activateResetIndexes.add(beIndex);
                } else {
                    // Error
                    return false;
                }
            }

            if (activateResetIndexes.size() > MAX_ACTIVATES) {
                TextOutput.addText("Error: Too many basic events to be activated/resetted (>" + MAX_ACTIVATES + "). Try to simplify"
                        + " the fault tree.", view.TextOutput.TextCategories.Error);
                return false;
            }

            // m: M of a COMBINATION gate or N of a SPARE gate
            byte m = 0;

            // m carries M for COMBINATION gates and N for SPARE gates, e.g. 2 for a 2-of-3
            // combination; all other types send 0. The value is narrowed to a byte.
            if (gt == CGateEvent.GateTypes.COMBINATION) {
                m = (byte) gate.getM();
            } else if (gt == CGateEvent.GateTypes.SPARE) {
                m = (byte) gate.getN();
            }

            // The start and end indexes are the last getNInputs entries just appended: if the list
            // has 3 entries after a 3-input first gate, the range is 0..2.
            short gate_si = (short) (gateInputIndexes.size() - gate.getNInputs());
            short gate_ei = (short) (gateInputIndexes.size() - 1);

            // A gate without restore events gets an end one below its start: with 5 entries so far
            // the range is 5..4, which holds nothing.
            short be_restore_si = (short) (restoreIndexes.size() - gate.restoreTBEs.size());
            short be_restore_ei = (short) (restoreIndexes.size() - 1);

            short be_activate_reset_si = (short) (activateResetIndexes.size() - gate.activate_resetTBEs.size());
            short be_activate_reset_ei = (short) (activateResetIndexes.size() - 1);

            // The type code is the ordinal of CGateEvent.GateTypes, so the declaration order of
            // that enum is part of the data format the kernels read; reordering it changes every
            // gate's meaning.
            gate_data_t data
                    = new gate_data_t(
                            (byte) gt.ordinal(),
                            m,
                            gate_si,
                            gate_ei,
                            be_restore_si,
                            be_restore_ei,
                            be_activate_reset_si,
                            be_activate_reset_ei);
            gateData[i] = data;
        }

        // The list sizes are fixed only now, after every gate has been appended.
        nGateInputs = gateInputIndexes.size();
        nRestoreIndexes = restoreIndexes.size();
        nActivateResetIndexes = activateResetIndexes.size();

        // allocate host result memory
        basicEventFailures = new int[nBasicEvents];
        basicEventFailedTimes = new double[nBasicEvents];
        gateFailures = new int[nGates];
        gateFailedTimes = new double[nGates];

        return true;
    }

    /**
     * Linear search by compareTo, returning the position as a short or -1; with at most 1024 basic
     * events the position always fits. The second pass calls it once per basic event input,
     * restore entry and activate entry.
     */
    private static short findBasicEventIndex(ArrayList basicEvents, CTreeBasicEvent t) {
        for (short i = 0; i < basicEvents.size(); i++) {
            if (t.compareTo((CBasicEvent) basicEvents.get(i)) == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Requires a prior successful initMonteCarloSimulation. dt > 0 turns on transient analysis
     * with nSteps steps; nSteps is ignored otherwise. Returns MONTE_CARLO_SUCCEEDED, one of the
     * negative constants, or a raw CUDA status code.
     */
    public static int runMonteCarloSimulation(CFaultTree faultTree, ProgressMonitor pm, float dt, int nSteps) {

        // Fresh transient arrays are allocated for each transient run, so sums never carry over
        // from an earlier run.
        if (dt > 0.0) {
            if (nSteps > MAX_INTERVALS) {
                TextOutput.addText("Error: Too many transient steps. Maximum is " + MAX_INTERVALS
                        + ". Increase dt > t_lifetime/" + MAX_INTERVALS + ".",
                        view.TextOutput.TextCategories.Error);
                return TOO_MANY_TRANSIENT_STEPS;
            }
            nTransientSteps = nSteps;
            transientFailureCounts = new long[nTransientSteps];
            transientFailedTimes = new double[nTransientSteps];
        }

        int ret;
        // CUDA resources are torn down in both the normal and the exception path, so the next run
        // starts with a new context.
        if (useCuda) {
            try {
                ret = runCuda(pm, dt);
                JCuda.cudaDeviceReset();    // reset internal resources
                if (cuContext != null) {
                    JCudaDriver.cuCtxDestroy(cuContext);
                }
            } catch (CudaException e) {
                JCuda.cudaDeviceReset();    // reset internal resources
                if (cuContext != null) {
                    JCudaDriver.cuCtxDestroy(cuContext);
                }
                // Any CudaException thrown by a driver call during the run ends up here and is
                // reported as NO_CUDA.
                return NO_CUDA;
            }

        } else if (useOpenCl) {
            // The program compilation started by the static initializer must be finished;
            // otherwise nothing runs and only the status text is set.
            if (!CLUtils.isProgramReady()) {
                MainWindow.setStatusText("Error: Compilation of OpenCL kernels not finished yet. Please try again later...");
                return COMPILATION_NOT_FINISHED;
            }

            ret = runOpenCl(pm, dt);

        } else {
            // Single-thread path: the native library is used when it can be loaded, otherwise
            // MonteCarloEngine, both through the same interface and call sequence.
            MonteCarloDllInterface mcdi = null;
            // check operating system architecture and datamodel
            // The native library needs Windows on a 64-bit OS with a 64-bit JVM.
            if (System.getProperty("os.name").contains("Windows")
                    && System.getProperty("os.arch").contains("64")
                    && System.getProperty("sun.arch.data.model").contains("64")) {

                // use DLL
                TextOutput.addText("Loading DLL ...", view.TextOutput.TextCategories.Info);

                // here comes the JNA part
                try {
                    // The library is loaded by absolute path from libDir; a load failure is logged
                    // as info and falls through to the Java engine.
                    mcdi = Native.load(libDir + "\\ftamc.dll", MonteCarloDllInterface.class);
                } catch (UnsatisfiedLinkError e) {
                    TextOutput.addText("Info: " + e.getMessage(), view.TextOutput.TextCategories.Info);
                }
            }
            if (mcdi == null) {
                // the same single-thread simulation in Java
                mcdi = new MonteCarloEngine();
            }

            // store data in C-compatible structure (JNA Structure)
            short[] gate_input_indexes = new short[gateInputIndexes.size()];
            // The boxed index lists are copied into short arrays for the native interface.
            for (int i = 0; i < gateInputIndexes.size(); i++) {
                gate_input_indexes[i] = (short) gateInputIndexes.get(i);
            }

            short[] dev_be_restore_indexes = new short[restoreIndexes.size()];
            for (int i = 0; i < restoreIndexes.size(); i++) {
                dev_be_restore_indexes[i] = (short) restoreIndexes.get(i);
            }

            short[] dev_be_activate_reset_indexes = new short[activateResetIndexes.size()];
            for (int i = 0; i < activateResetIndexes.size(); i++) {
                dev_be_activate_reset_indexes[i] = (short) activateResetIndexes.get(i);
            }

            generic_basic_event_data_t.ByReference gbesb = new generic_basic_event_data_t.ByReference();
            // JNA's toArray lays the structures out contiguously starting at gbesb, so passing
            // gbesb hands over the address of the first of nGenericBasicEvents records.
            generic_basic_event_data_t[] gBes = (generic_basic_event_data_t[]) gbesb.toArray(nGenericBasicEvents); // init jna array
            for (int i = 0; i < nGenericBasicEvents; i++) {
                gBes[i].copyFrom(genericEventData[i]); // copy java_cl_data
            }

            basic_event_data_t.ByReference besb = new basic_event_data_t.ByReference();
            basic_event_data_t[] bes = (basic_event_data_t[]) besb.toArray(nBasicEvents); // init jna array
            for (int i = 0; i < nBasicEvents; i++) {
                bes[i].copyFrom(basicEventData[i]); // copy java_cl_data
            }

            gate_data_t.ByReference gsb = new gate_data_t.ByReference();
            gate_data_t[] gs = (gate_data_t[]) gsb.toArray(nGates); // init jna array
            for (int i = 0; i < nGates; i++) {
                gs[i].copyFrom(gateData[i]); // copy java_cl_data
            }

            // The flag is passed as a short with 1 for true and 0 for false.
            short instantaneousReplacementShort = 0; // to facilitate copying to DLL
            if (instantaneousReplacement) {
                instantaneousReplacementShort = 1;
            }

            mcdi.setSimParameters(rand_seed,
                    (short) nGenericBasicEvents,
                    (short) nBasicEvents,
                    (short) nGates,
                    gbesb,
                    besb,
                    gsb, nGateInputs, gate_input_indexes, nRestoreIndexes, dev_be_restore_indexes,
                    nActivateResetIndexes, dev_be_activate_reset_indexes,
                    lifetime,
                    instantaneousReplacementShort,
                    dt);

            // call JNA interface to C-function
            mcdi.allocate_memories();
            // Call order for the engine: setSimParameters, allocate_memories, init, then
            // fta_kernel once per iteration with getTopFailedTime after each, then getResults and
            // free_memories.
            mcdi.init();

            // Per-call transient buffers, only allocated for transient runs; null is passed
            // otherwise.
            int[] p_transientFailureCounts = null;
            float[] p_transientFailedTimes = null;
            if (dt > 0.0) {
                p_transientFailureCounts = new int[nTransientSteps];
                p_transientFailedTimes = new float[nTransientSteps];
            }
            // Receives the engine's running total of top failed time; the value of one life is the
            // difference to the previous total.
            double[] returnTime = new double[1];
            double returnTimeLastLife = 0.0;
            long lastTime = System.nanoTime();
            long kernelDuration = 0;
            ret = MONTE_CARLO_SUCCEEDED;
            // With the single-thread shape from initialization, one iteration simulates one life,
            // so nIterations equals nLifes and topFailedTimes is indexed by iteration.
            for (int iteration = 0; iteration < nIterations; iteration++) {
                // for each iteration ...

                // check for cancellation
                if (pm.isCancelled()) {
                    // On abort no results are fetched, but native memory is freed.
                    mcdi.free_memories();
                    ret = SIMULATION_ABORTED;
                    break;
                }
                // Progress is reported before the iteration runs, so it reaches
                // (nIterations-1)/nIterations at most here.
                pm.setTaskProgress((double) (iteration) / nIterations);

                // get start time
                long startTime = System.nanoTime();

                // run kernel!
                mcdi.fta_kernel(p_transientFailureCounts, p_transientFailedTimes);

                // Only time inside fta_kernel is counted, not the transient summing or result
                // calls.
                kernelDuration += System.nanoTime() - startTime; // kernel time

                // The engine adds into the passed arrays, so they are added to the totals and
                // zeroed after every call to keep each call's increments separate.
                if (dt > 0.0) {
                    for (int s = 0; s < nTransientSteps; s++) {
                        transientFailureCounts[s] += p_transientFailureCounts[s];
                        transientFailedTimes[s] += p_transientFailedTimes[s];
                    }

                    for (int s = 0; s < nTransientSteps; s++) {
                        p_transientFailureCounts[s] = 0;
                    }

                    for (int s = 0; s < nTransientSteps; s++) {
                        p_transientFailedTimes[s] = 0f;
                    }
                }

                mcdi.getTopFailedTime(returnTime);
                // Totals of 120.0 h after the previous life and 150.5 h now store 30.5 h for this
                // life.
                topFailedTimes[iteration] = (float) (returnTime[0] - returnTimeLastLife);
                returnTimeLastLife = returnTime[0]; // store for next life
            }

            // Results are read only after a full run.
            if (ret == MONTE_CARLO_SUCCEEDED) {
                // get results
                mcdi.getResults(
                        basicEventFailures,
                        basicEventFailedTimes,
                        gateFailures,
                        gateFailedTimes
                );

                // free all data
                mcdi.free_memories();

                // Kernel time is reported in whole milliseconds; the integer division drops
                // fractions.
                TextOutput.addText("Calculation time for " + overallSimTime + " h simulated lifetime: " + kernelDuration / 1000000 + " ms.", view.TextOutput.TextCategories.Info);
            }
        }

        // transient results, normalized per simulated life and time step
        if (dt > 0.0) {
            // Normalizes per life and per hour of step width: 10 iterations, 1 thread and dt 0.5 h
            // give 1/10/0.5 = 0.2, so a count of 3 becomes 0.6.
            double scale = 1.0f / (nIterations * totalThreads) / dt;
            wt = new double[transientFailureCounts.length];
            for (int s = 0; s < transientFailureCounts.length; s++) {
                wt[s] = transientFailureCounts[s] * scale;
            }
            qt = new double[transientFailedTimes.length];
            for (int s = 0; s < transientFailedTimes.length; s++) {
                qt[s] = transientFailedTimes[s] * scale;
            }
        }
        return ret;
    }

    /**
     * Returns NaN when no failures were seen and 0 when the chance of zero failures alone exceeds
     * the confidence. Otherwise it adds Poisson probabilities for 0, 1, 2, ... failures around the
     * observed mean until the sum reaches the confidence, and divides that failure count by
     * nLifes.
     */
    public static double calcHforConfidencePoisson(int nFailures, double nLifes, double confidence) {
        if (nFailures == 0) {
            return Double.NaN;
        }

        double p_mean = nFailures;
        double p = Math.exp(-p_mean);   // probability of zero failures
        // check if this probability already exceeds the confidence
        if (p > confidence) {
            // return lower bound as H
            return 0.0;
        }
        // Starts with the exact probabilities of zero and one failure, e^-μ and μ·e^-μ.
        double cdf = p; // init sum
        cdf += p_mean * Math.exp(-p_mean); // term for one failure

        // add further Poisson terms (Stirling approximation) until the confidence is reached
        int i = 1;
        // Later terms use μ^i·e^-μ/i! with i! approximated as sqrt(2π(i+1/6))·(i/e)^i. Example: 1
        // failure and confidence 0.9: 0.3679 + 0.3679 = 0.7358, then i = 2 adds about 0.1842,
        // giving 0.92 and the result 2/nLifes, 0.002 for 1000 lives.
        while (cdf < confidence) {
            i++;
            cdf += Math.exp(i * (1.0d + Math.log(p_mean / i)) - p_mean) / Math.sqrt(2 * Math.PI * (i + 1 / 6.0d));
        }
        // i is the smallest failure count whose cumulative probability reaches the confidence.
        return i / nLifes;
    }

    /**
     * Confidence 0.95 gives erfInv(0.9) = 1.1631, times √2 is 1.645, so H = h_bar + 1.645·σ_h.
     * Only the upper end is clamped, to 1.
     */
    public static double calcHforConfidence(double h_bar, double sigma_h, double confidence) {
        // use Gaussian approximation
        // get H so, that Integral(h_bar...H) is the confidence
        // i.e. H=Erfinv(2δ−1)√2σ_h+h_bar

        double x = Erf.erfInv(2.0d * confidence - 1.0d);
        double H;
        if ((H = SQRT_2 * sigma_h * x + h_bar) > 1.0d) {
            H = 1.0d;
        }
        return H;
    }

    /**
     * Same Gaussian bound as calcHforConfidence, applied to the failure probability: f_bar 0.01, σ
     * 0.002 and confidence 0.95 give about 0.0133.
     */
    public static double calcFforConfidence(double f_bar, double sigma_f, double confidence) {

        double x = Erf.erfInv(2.0d * confidence - 1.0d);
        double F;
        if ((F = SQRT_2 * sigma_f * x + f_bar) > 1.0d) {
            F = 1.0d;
        }
        return F;
    }

    /**
     * Same Gaussian bound for the unavailability, clamped to 1 from above.
     */
    public static double calcQforConfidence(double q_bar, double sigma_q, double confidence) {

        double x = Erf.erfInv(2.0d * confidence - 1.0d);
        double Q;
        if ((Q = SQRT_2 * sigma_q * x + q_bar) > 1.0d) {
            Q = 1.0d;
        }
        return Q;
    }

    /**
     * Loads a CUDA module matching the device, copies all model data into its constant symbols,
     * runs allocate_memories once and init on the full grid, then simulates nIterations batches of
     * lives in time slots, sums per basic event and gate on the device and copies the sums into
     * the host result arrays.
     */
    private static int runCuda(ProgressMonitor pm, float dt) {
        // pre-init CUDA
        TextOutput.addText("Loading CUDA kernels ...", view.TextOutput.TextCategories.Info);
        // With exceptions enabled a failing driver call throws CudaException, which
        // runMonteCarloSimulation maps to NO_CUDA; explicit status checks only see results of
        // calls that do not throw.
        JCudaDriver.setExceptionsEnabled(true);

        // here comes the CUDA part
        int ret;
        // Device 0 is always used.
        if ((ret = JCudaDriver.cuInit(0)) != CUresult.CUDA_SUCCESS) {
            return ret;
        }

        CUdevice device = new CUdevice();
        if ((ret = JCudaDriver.cuDeviceGet(device, 0)) != CUresult.CUDA_SUCCESS) {
            return ret;
        }

        // select kernel file by compute capability
        String kernelFileName;
        // Compute capability is compared as major*10 + minor: 5.0 is 50, so 8.6 gives 86 and loads
        // fta_kernel80.cubin; 10.0 and above use the PTX file, compiled by the driver at load
        // time.
        if (CudaUtils.computeCapability < 50) {
            TextOutput.addText("Error: CUDA Compute Capability must be at least 5.0", view.TextOutput.TextCategories.Error);
            return COULD_NOT_LOAD_CUDA_KERNEL;
        } else if (CudaUtils.computeCapability < 60) {
            kernelFileName = "fta_kernel50.cubin"; // for all compute capabilities between CC5.0 and CC5.x
        } else if (CudaUtils.computeCapability < 70) {
            kernelFileName = "fta_kernel60.cubin"; // for all compute capabilities between CC6.0 and CC6.x
        } else if (CudaUtils.computeCapability < 80) {
            kernelFileName = "fta_kernel70.cubin"; // for all compute capabilities between CC7.0 and CC7.x
        } else if (CudaUtils.computeCapability < 90) {
            kernelFileName = "fta_kernel80.cubin"; // for all compute capabilities between CC8.0 and CC8.x
        } else if (CudaUtils.computeCapability < 100) {
            kernelFileName = "fta_kernel90.cubin"; // for all compute capabilities between CC9.0 and CC9.x
        } else {
            // use just in time compilation
            kernelFileName = "fta_kernel.ptx";
        }

        // find kernel
        File kernelFile = new File(libDir, kernelFileName);

        // create the context
        cuContext = new CUcontext();

        // Context creation failure is reported with the driver's numeric code and returned as
        // COULD_NOT_CREATE_CUDA_CONTEXT.
        if ((ret = JCudaDriver.cuCtxCreate(cuContext, 0, device)) != CUresult.CUDA_SUCCESS) {
            TextOutput.addText("Error: " + String.valueOf(ret), view.TextOutput.TextCategories.Error);
            return COULD_NOT_CREATE_CUDA_CONTEXT;
        }

        // query device properties
        cudaDeviceProp devProp = new cudaDeviceProp();
        JCuda.cudaGetDeviceProperties(devProp, 0);

        long[] device_free = new long[1];
        long[] device_total = new long[1];
        // Free device memory is read here and compared with the heap the kernels need.
        JCuda.cudaMemGetInfo(device_free, device_total);

        // check free memory and increase heap size
        long required_heap = HEAP_PER_BASICEVENT_AND_THREAD * MAX_BASIC_EVENTS * totalThreads // per BE
                + HEAP_PER_GATE_AND_THREAD * MAX_GATES * totalThreads // per gate
                + HEAP_GENERAL_PER_THREAD * totalThreads;

        // The estimate uses MAX_BASIC_EVENTS and MAX_GATES rather than the tree's counts. For
        // 16384 threads: 28·1024·16384 + 20·1024·16384 + 26·16384 = 805,732,352 bytes, about 768
        // MiB, which must be below free memory.
        if (required_heap >= device_free[0]) {
            TextOutput.addText("Grid size requires too much heap. Cannot perform CUDA calculation.", view.TextOutput.TextCategories.Error);
            return cudaErrorMemoryAllocation;
        }

        // check current heap size
        long[] pValue = new long[1];
        // The device malloc heap limit is then set to required_heap plus 1 MiB, e.g. 806,780,928
        // bytes; a failing runtime status is returned as is.
        JCuda.cudaDeviceGetLimit(pValue, cudaLimitMallocHeapSize);

        // extend heap size (plus 1 MB)
        if ((ret = JCuda.cudaDeviceSetLimit(cudaLimitMallocHeapSize, required_heap + 1024 * 1024)) != cudaSuccess) {
            return ret;
        }

        // load CUDA kernel file
        CUmodule module = new CUmodule();

        try {
            // A module load failure is caught locally so it is reported as
            // COULD_NOT_LOAD_CUDA_KERNEL with its message instead of NO_CUDA.
            if ((ret = JCudaDriver.cuModuleLoad(module, kernelFile.getAbsolutePath())) != CUresult.CUDA_SUCCESS) {
                TextOutput.addText("Error: " + String.valueOf(ret), view.TextOutput.TextCategories.Error);
                return COULD_NOT_LOAD_CUDA_KERNEL;
            }
        } catch (CudaException ce) {
            TextOutput.addText("Error: " + ce.getMessage(), view.TextOutput.TextCategories.Error);
            return COULD_NOT_LOAD_CUDA_KERNEL;
        }

        // get functions
        CUfunction dev_devmem_mc_mallocSize = new CUfunction();
        // Each kernel is looked up by its exported name; all seven must exist in the loaded
        // module.
        if ((ret = JCudaDriver.cuModuleGetFunction(dev_devmem_mc_mallocSize, module, "allocate_memories")) != CUresult.CUDA_SUCCESS) {
            return ret;
        }

        CUfunction dev_devmem_mc_init = new CUfunction();
        if ((ret = JCudaDriver.cuModuleGetFunction(dev_devmem_mc_init, module, "init")) != CUresult.CUDA_SUCCESS) {
            return ret;
        }

        CUfunction sum_basic_events = new CUfunction();
        if ((ret = JCudaDriver.cuModuleGetFunction(sum_basic_events, module, "sum_basic_events")) != CUresult.CUDA_SUCCESS) {
            return ret;
        }

        CUfunction sum_gates = new CUfunction();
        if ((ret = JCudaDriver.cuModuleGetFunction(sum_gates, module, "sum_gates")) != CUresult.CUDA_SUCCESS) {
            return ret;
        }

        CUfunction dev_devmem_mc_freeSize = new CUfunction();
        if ((ret = JCudaDriver.cuModuleGetFunction(dev_devmem_mc_freeSize, module, "free_memories")) != CUresult.CUDA_SUCCESS) {
            return ret;
        }

        CUfunction fta_kernel = new CUfunction();
        if ((ret = JCudaDriver.cuModuleGetFunction(fta_kernel, module, "fta_kernel")) != CUresult.CUDA_SUCCESS) {
            return ret;
        }

        CUfunction get_top_failedTimes = new CUfunction();
        if ((ret = JCudaDriver.cuModuleGetFunction(get_top_failedTimes, module, "get_top_failedTimes")) != CUresult.CUDA_SUCCESS) {
            return ret;
        }

        // set constants to device memory
        long[] len = new long[1];
        // Constants are written into module globals found by name; each copy length must match the
        // size of the symbol on the device: 8 bytes for the seed, 2 for shorts, 4 for ints and
        // floats.
        CUdeviceptr p_symbol = new CUdeviceptr();
        JCudaDriver.cuModuleGetGlobal(p_symbol, len, module, "const_rand_seed");
        JCudaDriver.cuMemcpyHtoD(p_symbol, Pointer.to(new long[]{rand_seed}), Long.BYTES);

        JCudaDriver.cuModuleGetGlobal(p_symbol, len, module, "const_n_bes");
        JCudaDriver.cuMemcpyHtoD(p_symbol, Pointer.to(new short[]{(short) nBasicEvents}), Short.BYTES);

        JCudaDriver.cuModuleGetGlobal(p_symbol, len, module, "const_n_gates");
        JCudaDriver.cuMemcpyHtoD(p_symbol, Pointer.to(new short[]{(short) nGates}), Short.BYTES);

        JCudaDriver.cuModuleGetGlobal(p_symbol, len, module, "const_n_threads");
        JCudaDriver.cuMemcpyHtoD(p_symbol, Pointer.to(new int[]{totalThreads}), Integer.BYTES);

        JCudaDriver.cuModuleGetGlobal(p_symbol, len, module, "const_t_lifetime");
        JCudaDriver.cuMemcpyHtoD(p_symbol, Pointer.to(new float[]{lifetime}), Float.BYTES);

        JCudaDriver.cuModuleGetGlobal(p_symbol, len, module, "const_instantaneousReplacement");
        short instantaneousReplacementShort = 0; // to facilitate copying to the device

        if (instantaneousReplacement) {
            instantaneousReplacementShort = 1;
        }
        JCudaDriver.cuMemcpyHtoD(p_symbol, Pointer.to(new short[]{instantaneousReplacementShort}), Short.BYTES);

        JCudaDriver.cuModuleGetGlobal(p_symbol, len, module, "const_dt");
        JCudaDriver.cuMemcpyHtoD(p_symbol, Pointer.to(new float[]{dt}), Float.BYTES);

        // copy to device memory as C struct (36 bytes per generic basic event)
        ByteBuffer bb_device_genericEventData = ByteBuffer.allocate(nGenericBasicEvents * 36);
        // Each record is an int type followed by eight floats, 36 bytes, in little-endian order;
        // the order of these puts defines the layout const_gbes is read with.
        bb_device_genericEventData.order(ByteOrder.LITTLE_ENDIAN); // compatible with NVIDIA
        for (generic_basic_event_data_t gBe : genericEventData) {
            bb_device_genericEventData.putInt(gBe.type);
            bb_device_genericEventData.putFloat(gBe.f1);
            bb_device_genericEventData.putFloat(gBe.f2);
            bb_device_genericEventData.putFloat(gBe.f3);
            bb_device_genericEventData.putFloat(gBe.f4);
            bb_device_genericEventData.putFloat(gBe.f5);
            bb_device_genericEventData.putFloat(gBe.f6);
            bb_device_genericEventData.putFloat(gBe.f7);
            bb_device_genericEventData.putFloat(gBe.f8);
        }

        JCudaDriver.cuModuleGetGlobal(p_symbol, len, module, "const_gbes");
        JCudaDriver.cuMemcpyHtoD(p_symbol, Pointer.to(bb_device_genericEventData.array()), nGenericBasicEvents * 36);

        ByteBuffer bb_device_basicEventData = ByteBuffer.allocate(nBasicEvents * Short.BYTES);
        bb_device_basicEventData.order(ByteOrder.LITTLE_ENDIAN); // compatible with NVIDIA
        // The basic event table sent to the device is only the generic index of each basic event,
        // 2 bytes apiece.
        for (short gBeIdx : basicEventGenericIndex) {
            bb_device_basicEventData.putShort(gBeIdx);
        }

        JCudaDriver.cuModuleGetGlobal(p_symbol, len, module, "const_bes");
        JCudaDriver.cuMemcpyHtoD(p_symbol, Pointer.to(bb_device_basicEventData.array()), nBasicEvents * Short.BYTES);

        // 14 bytes per gate
        ByteBuffer bb_device_gateData = ByteBuffer.allocate(nGates * 14);
        // Each gate is 2 bytes (type, m) plus six shorts, 14 bytes; changing the puts changes the
        // layout const_gates is read with.
        bb_device_gateData.order(ByteOrder.LITTLE_ENDIAN); // compatible with NVIDIA
        for (gate_data_t gate : gateData) {
            bb_device_gateData.put(gate.gate_type);
            bb_device_gateData.put(gate.m);
            bb_device_gateData.putShort(gate.i1_idx);
            bb_device_gateData.putShort(gate.im_idx);
            bb_device_gateData.putShort(gate.be_restore_si);
            bb_device_gateData.putShort(gate.be_restore_ei);
            bb_device_gateData.putShort(gate.be_activate_reset_si);
            bb_device_gateData.putShort(gate.be_activate_reset_ei);
        }

        JCudaDriver.cuModuleGetGlobal(p_symbol, len, module, "const_gates");
        JCudaDriver.cuMemcpyHtoD(p_symbol, Pointer.to(bb_device_gateData.array()), nGates * 14);

        ByteBuffer bb_device_gateInputIndexes = ByteBuffer.allocate(gateInputIndexes.size() * Short.BYTES);
        bb_device_gateInputIndexes.order(ByteOrder.LITTLE_ENDIAN); // compatible with NVIDIA
        for (int i = 0; i < gateInputIndexes.size(); i++) {
            // The cast to Short relies on the list holding boxed shorts only.
            bb_device_gateInputIndexes.putShort((Short) gateInputIndexes.get(i));
        }

        JCudaDriver.cuModuleGetGlobal(p_symbol, len, module, "const_gate_input_indexes");
        // ret holds the status of the last copy made, which the check after the optional restore
        // and activate copies reads.
        ret = JCudaDriver.cuMemcpyHtoD(p_symbol, Pointer.to(bb_device_gateInputIndexes.array()), nGateInputs * Short.BYTES);

        // The restore and activate symbols are written only when the lists have entries.
        if (!restoreIndexes.isEmpty()) {
            ByteBuffer bb_device_beRestoreIndexes = ByteBuffer.allocate(restoreIndexes.size() * Short.BYTES);
            bb_device_beRestoreIndexes.order(ByteOrder.LITTLE_ENDIAN); // compatible with NVIDIA
            for (int i = 0; i < restoreIndexes.size(); i++) {
                bb_device_beRestoreIndexes.putShort((Short) restoreIndexes.get(i));
            }

            JCudaDriver.cuModuleGetGlobal(p_symbol, len, module, "dev_be_restore_indexes");
            ret = JCudaDriver.cuMemcpyHtoD(p_symbol, Pointer.to(bb_device_beRestoreIndexes.array()), restoreIndexes.size() * Short.BYTES);
        }

        if (!activateResetIndexes.isEmpty()) {
            ByteBuffer bb_device_beActivateResetIndexes = ByteBuffer.allocate(activateResetIndexes.size() * Short.BYTES);
            bb_device_beActivateResetIndexes.order(ByteOrder.LITTLE_ENDIAN); // compatible with NVIDIA
            for (int i = 0; i < activateResetIndexes.size(); i++) {
                bb_device_beActivateResetIndexes.putShort((Short) activateResetIndexes.get(i));
            }

            JCudaDriver.cuModuleGetGlobal(p_symbol, len, module, "dev_be_activate_reset_indexes");
            ret = JCudaDriver.cuMemcpyHtoD(p_symbol, Pointer.to(bb_device_beActivateResetIndexes.array()), activateResetIndexes.size() * Short.BYTES);
        }

        if (ret != CUresult.CUDA_SUCCESS) {
            TextOutput.addText("Error copying constants to GPU.", view.TextOutput.TextCategories.Error);
            return ret;
        }

        // alloate memory on device
        CUdeviceptr dev_basicEventFailures = new CUdeviceptr();
        // Result buffers hold one int count and one double time per basic event and gate; they are
        // zeroed right before the summing kernels.
        if ((ret = JCudaDriver.cuMemAlloc(dev_basicEventFailures, nBasicEvents * Integer.BYTES)) != CUresult.CUDA_SUCCESS) {
            return ret;
        }
        CUdeviceptr dev_basicEventFailedTimes = new CUdeviceptr();
        if ((ret = JCudaDriver.cuMemAlloc(dev_basicEventFailedTimes, nBasicEvents * Double.BYTES)) != CUresult.CUDA_SUCCESS) {
            return ret;
        }
        CUdeviceptr dev_gateFailed = new CUdeviceptr();
        if ((ret = JCudaDriver.cuMemAlloc(dev_gateFailed, nGates * Integer.BYTES)) != CUresult.CUDA_SUCCESS) {
            return ret;
        }
        CUdeviceptr dev_gateFailedTimes = new CUdeviceptr();
        if ((ret = JCudaDriver.cuMemAlloc(dev_gateFailedTimes, nGates * Double.BYTES)) != CUresult.CUDA_SUCCESS) {
            return ret;
        }

        CUdeviceptr devs_top_failedTimes = new CUdeviceptr();
        // One double per thread holding a running top failed time.
        if ((ret = JCudaDriver.cuMemAlloc(devs_top_failedTimes, totalThreads * Double.BYTES)) != CUresult.CUDA_SUCCESS) {
            return ret;
        }
        // cuMemsetD32 counts 32-bit words, so totalThreads doubles need totalThreads * 2 words.
        JCudaDriver.cuMemsetD32(devs_top_failedTimes, 0x0, totalThreads * 2);   // zero top gate failed times (doubles)

        // top failed times of the lifes of one iteration
        CUdeviceptr devs_life_top_failedTimes = new CUdeviceptr();
        // One float per thread for the top failed time of the current life, copied to the host
        // after each iteration.
        if ((ret = JCudaDriver.cuMemAlloc(devs_life_top_failedTimes, totalThreads * Float.BYTES)) != CUresult.CUDA_SUCCESS) {
            return ret;
        }

        // Transient analysis
        CUdeviceptr devTransientFailureCounts = new CUdeviceptr(); // nTransientSteps elements, init with 0
        CUdeviceptr devTransientInstantaneousUnavailabilities = new CUdeviceptr(); // nTransientSteps elements, init with 0
        int[] p_transientFailureCounts = null;
        float[] p_transientFailedTimes = null;

        // Transient device buffers exist only for transient runs; the empty pointers are still
        // passed to fta_kernel otherwise.
        if (dt > 0.0) {
            JCudaDriver.cuMemAlloc(devTransientFailureCounts, nTransientSteps * Integer.BYTES);
            JCudaDriver.cuMemAlloc(devTransientInstantaneousUnavailabilities, nTransientSteps * Float.BYTES);
            // init with zeros
            JCudaDriver.cuMemsetD32(devTransientFailureCounts, 0x0, nTransientSteps);
            JCudaDriver.cuMemsetD32(devTransientInstantaneousUnavailabilities, 0x0, nTransientSteps);

            p_transientFailureCounts = new int[nTransientSteps];
            p_transientFailedTimes = new float[nTransientSteps];
        }

        // call CUDA kernels
        if ((ret = JCudaDriver.cuLaunchKernel(dev_devmem_mc_mallocSize, // 1 block, 1 thread, no additional shared memory
                1, 1, 1,
                1, 1, 1,
                0, null,
                null, null
        )) != CUresult.CUDA_SUCCESS) {
            return ret;
        }

        // wait for kernel
        if ((ret = JCudaDriver.cuCtxSynchronize()) != CUresult.CUDA_SUCCESS) {
            return ret;
        }

        // allocate_memories has just run as a single thread; init then runs on the full grid. Each
        // launch is followed by cuCtxSynchronize so the next step never starts on unfinished work.
        if ((ret = JCudaDriver.cuLaunchKernel(dev_devmem_mc_init, // gridSize blocks, blockSize threads, no additional shared memory
                gridSize, 1, 1,
                blockSize, 1, 1,
                0, null,
                null, null
        )) != CUresult.CUDA_SUCCESS) {
            return ret;
        }

        // wait for kernel
        if ((ret = JCudaDriver.cuCtxSynchronize()) != CUresult.CUDA_SUCCESS) {
            return ret;
        }

        // get symbol of the launch end time
        JCudaDriver.cuModuleGetGlobal(p_symbol, len, module, "const_t_end_launch");

        // determine kernel launches
        float kernel_max_t_end = kernel_time_factor / totalRate / (nGates);

        // Slot length example: kernel_time_factor 1e9, totalRate 1000 and 10 gates give 1e5 h, so
        // a 1e5 h lifetime needs one launch; totalRate 1e6 would need 1000 launches.
        float t_end_launch = 0; // "current" t_end_launch simulation time, initialized with 0
        float[] t_end_launch_array = new float[1];
        t_end_launch_array[0] = t_end_launch;

        // setup argument arrays for the kernels
        Pointer pointer_fta_kernel = Pointer.to(
                Pointer.to(devTransientFailureCounts),
                Pointer.to(devTransientInstantaneousUnavailabilities));

        // Kernel arguments are pointers to device pointers, built once and reused for every
        // launch.
        Pointer pointer_get_top_failedTimes = Pointer.to(
                Pointer.to(devs_top_failedTimes),
                Pointer.to(devs_life_top_failedTimes)
        );

        float[] hostArray_TopFailedTimes = new float[totalThreads];
        long kernelDuration = 0;

        // execute MonteCarlo Kernel iteratively
        for (int iteration = 0; iteration < nIterations; iteration++) {
            // for each iteration ...

            // check for cancellation
            if (pm.isCancelled()) {
                // An abort returns at once; runMonteCarloSimulation then resets the device and
                // destroys the context.
                return SIMULATION_ABORTED;
            }
            pm.setTaskProgress((double) (iteration) / nIterations);

            // run simulation in while loop
            while (t_end_launch < lifetime) {
                // set new time
                t_end_launch += kernel_max_t_end;

                // The last slot is cut to end exactly at the lifetime: lifetime 1000 h and slot
                // 300 h give slot ends 300, 600, 900 and 1000. An infinite slot length gives a
                // single launch ending at the lifetime.
                if (t_end_launch > lifetime) {
                    t_end_launch = lifetime; // stop exactly at this time
                }

                // arrange new time to an array for memory copy
                t_end_launch_array[0] = t_end_launch;
                // The slot end goes to the device symbol const_t_end_launch before each launch.
                JCudaDriver.cuMemcpyHtoD(p_symbol, Pointer.to(t_end_launch_array), Float.BYTES);

                // execute kernel
                long startTime = System.nanoTime(); // get start time
                if ((ret = JCudaDriver.cuLaunchKernel(fta_kernel, // gridSize blocks, blockSize threads, no additional shared memory
                        gridSize, 1, 1,
                        blockSize, 1, 1,
                        0, null,
                        pointer_fta_kernel, null
                )) != CUresult.CUDA_SUCCESS) {
                    return ret;
                }

                // wait for kernel
                if ((ret = JCudaDriver.cuCtxSynchronize()) != CUresult.CUDA_SUCCESS) {
                    return ret;
                }
                // Only time from launch to synchronization is counted.
                kernelDuration += System.nanoTime() - startTime; // add time inside kernel
            }

            // Transient buffers are read and cleared after each iteration, so each read holds that
            // iteration's increments only.
            if (dt > 0.0) {
                JCudaDriver.cuMemcpyDtoH(Pointer.to(p_transientFailureCounts), devTransientFailureCounts, nTransientSteps * Integer.BYTES);
                JCudaDriver.cuMemcpyDtoH(Pointer.to(p_transientFailedTimes), devTransientInstantaneousUnavailabilities, nTransientSteps * Float.BYTES);
                JCudaDriver.cuMemsetD32(devTransientFailureCounts, 0x0, nTransientSteps);
                JCudaDriver.cuMemsetD32(devTransientInstantaneousUnavailabilities, 0x0, nTransientSteps);
                for (int s = 0; s < nTransientSteps; s++) {
                    transientFailureCounts[s] += (long) p_transientFailureCounts[s];
                    transientFailedTimes[s] += (double) p_transientFailedTimes[s];
                }
            }

            // reset simulation time
            t_end_launch = 0;

            // Run after the last slot of each iteration; it receives the running double buffer and
            // the per-life float buffer that is copied back below.
            JCudaDriver.cuLaunchKernel(get_top_failedTimes, // gridSize blocks, blockSize threads, no additional shared memory
                    gridSize, 1, 1,
                    blockSize, 1, 1,
                    0, null,
                    pointer_get_top_failedTimes, null
            );
            JCudaDriver.cuCtxSynchronize(); // wait for kernel

            // copy top failed times
            JCudaDriver.cuMemcpyDtoH(Pointer.to(hostArray_TopFailedTimes), devs_life_top_failedTimes, totalThreads * Float.BYTES);
            // Iteration 2 with 16384 threads writes topFailedTimes[32768..49151].
            System.arraycopy(hostArray_TopFailedTimes, 0, topFailedTimes, iteration * totalThreads, totalThreads); // save failed times per iteration
        }

        // Summing kernels run once after all iterations, over the totals the threads built up.
        Pointer pointer_sum_basic_events = Pointer.to(
                Pointer.to(dev_basicEventFailures),
                Pointer.to(dev_basicEventFailedTimes)
        );

        Pointer pointer_sum_gates = Pointer.to(
                Pointer.to(dev_gateFailed),
                Pointer.to(dev_gateFailedTimes)
        );

        // reset dev_basicEventFailures, dev_basicEventFailedTimes
        if ((ret = JCudaDriver.cuMemsetD32(dev_basicEventFailures, 0, nBasicEvents)) != CUresult.CUDA_SUCCESS) {
            return ret;
        }
        // Doubles again need two 32-bit words each.
        if ((ret = JCudaDriver.cuMemsetD32(dev_basicEventFailedTimes, 0, nBasicEvents * 2)) != CUresult.CUDA_SUCCESS) {
            return ret;
        }

        // perform sum_basic events
        if ((ret = JCudaDriver.cuLaunchKernel(sum_basic_events, // grid dim 1x1x1; block dim x nBasicEvents
                1, 1, 1,
                nBasicEvents, 1, 1,
                0, null,
                pointer_sum_basic_events, null
        )) != CUresult.CUDA_SUCCESS) {
            return ret;
        }

        // reset dev_gateFailed, dev_gateFailedTimes
        if ((ret = JCudaDriver.cuMemsetD32(dev_gateFailed, 0, nGates)) != CUresult.CUDA_SUCCESS) {
            return ret;
        }
        // Both summing kernels go to the same default stream and run in order; one synchronization
        // afterwards covers both.
        if ((ret = JCudaDriver.cuMemsetD32(dev_gateFailedTimes, 0, nGates * 2)) != CUresult.CUDA_SUCCESS) {
            return ret;
        }

        // perform sum gates
        if ((ret = JCudaDriver.cuLaunchKernel(sum_gates, // grid dim 1x1x1; block dim x nGates
                1, 1, 1,
                nGates, 1, 1,
                0, null,
                pointer_sum_gates, null
        )) != CUresult.CUDA_SUCCESS) {
            return ret;
        }

        // wait for kernel
        if ((ret = JCudaDriver.cuCtxSynchronize()) != CUresult.CUDA_SUCCESS) {
            return ret;
        }

        // copy event-/gate rates to host
        if ((ret = JCudaDriver.cuMemcpyDtoH(Pointer.to(basicEventFailures), dev_basicEventFailures, nBasicEvents * Integer.BYTES)) != CUresult.CUDA_SUCCESS) {
            return ret;
        }

        // The copies go straight into the host result arrays allocated by
        // initMonteCarloSimulation.
        if ((ret = JCudaDriver.cuMemcpyDtoH(Pointer.to(basicEventFailedTimes), dev_basicEventFailedTimes, nBasicEvents * Double.BYTES)) != CUresult.CUDA_SUCCESS) {
            return ret;
        }

        if ((ret = JCudaDriver.cuMemcpyDtoH(Pointer.to(gateFailures), dev_gateFailed, nGates * Integer.BYTES)) != CUresult.CUDA_SUCCESS) {
            return ret;
        }

        if ((ret = JCudaDriver.cuMemcpyDtoH(Pointer.to(gateFailedTimes), dev_gateFailedTimes, nGates * Double.BYTES)) != CUresult.CUDA_SUCCESS) {
            return ret;
        }

        // free all CUDA device memory from here!
        JCudaDriver.cuMemFree(dev_basicEventFailures);
        // Device buffers are freed on the success path; the device reset by
        // runMonteCarloSimulation follows afterwards.
        JCudaDriver.cuMemFree(dev_basicEventFailedTimes);
        JCudaDriver.cuMemFree(dev_gateFailed);
        JCudaDriver.cuMemFree(dev_gateFailedTimes);
        JCudaDriver.cuMemFree(devs_life_top_failedTimes);
        JCudaDriver.cuMemFree(devs_top_failedTimes);
        // Transient analysis
        if (dt > 0.0) {
            JCudaDriver.cuMemFree(devTransientFailureCounts);
            JCudaDriver.cuMemFree(devTransientInstantaneousUnavailabilities);
        }

        // free all data
        if ((ret = JCudaDriver.cuLaunchKernel(dev_devmem_mc_freeSize, // 1 block, 1 thread
                1, 1, 1,
                1, 1, 1,
                0, null,
                null, null
        )) != CUresult.CUDA_SUCCESS) {
            return ret;
        }

        // Reports total kernel time in whole milliseconds.
        TextOutput.addText("Calculation time for " + overallSimTime + " h simulated lifetime: " + kernelDuration / 1000000 + " ms.", view.TextOutput.TextCategories.Info);

        return MONTE_CARLO_SUCCEEDED; // OK
    }

    /**
     * Uses the device, program and context prepared by CLUtils; builds all buffers, sets kernel
     * arguments once, seeds the generators, runs nIterations batches of time slots, and sums per
     * basic event and gate on the device before releasing everything.
     */
    private static int runOpenCl(ProgressMonitor pm, float dt) {
        long devid;
        // A zero handle means no usable device, program or context; the matching code is returned
        // before anything is created.
        if ((devid = CLUtils.getDevice()) == 0) {
            return NO_SPIRV;
        }
        long cl_program;
        if ((cl_program = CLUtils.getProgram()) == 0) {
            return NO_COMPILED_OPENCL_KERNEL;
        }
        long context;
        if ((context = CLUtils.getContext()) == 0) {
            return NO_COMPILED_OPENCL_KERNEL;
        }

        // use global memory size as memory limit
        long device_max_mem_alloc = CLUtils.getDeviceInfoLong(devid, CL_DEVICE_GLOBAL_MEM_SIZE);

        // determine heap sizes for memory calculation
        long required_mem = HEAP_PER_BASICEVENT_AND_THREAD * nBasicEvents * (long) totalThreads // per BE
                + HEAP_PER_GATE_AND_THREAD * nGates * (long) totalThreads // per gate
                + HEAP_GENERAL_PER_THREAD * (long) totalThreads;

        // check free memory
        if (required_mem >= device_max_mem_alloc) {
            // Reached when the estimate reaches the device's global memory. Unlike CUDA the
            // estimate uses the tree's actual sizes: 100 basic events, 50 gates and 8192 threads
            // need 22,937,600 + 8,192,000 + 212,992 = 31,342,592 bytes.
            TextOutput.addText("Grid size requires too much heap. Cannot perform OpenCL calculation.", view.TextOutput.TextCategories.Error);
            return NOT_ENOUGH_MEMORY;
        }

        // The memory stack frame is popped on every return from this block, including the early
        // ones.
        boolean aborted = false;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // Shared error-code slot for all create calls; success is judged by a non-zero handle
            // instead.
            IntBuffer string_errcode = stack.callocInt(1);

            // get device endianness, default: little endian
            ByteOrder cl_order = ByteOrder.LITTLE_ENDIAN;
            // Buffers follow the device's byte order; a device reporting little endian as 0 gets
            // big-endian data.
            if (CLUtils.getDeviceInfoInt(devid, CL_DEVICE_ENDIAN_LITTLE) == 0) {
                cl_order = ByteOrder.BIG_ENDIAN;
            }

            // copy data to OpenCL memory structure (36 bytes per generic basic event)
            ByteBuffer bb_device_cl_data = BufferUtils.createByteBuffer(nGenericBasicEvents * 36).order(cl_order);
            for (generic_basic_event_data_t data : genericEventData) {
                bb_device_cl_data.putInt(data.type);
                bb_device_cl_data.putFloat(data.f1);
                bb_device_cl_data.putFloat(data.f2);
                bb_device_cl_data.putFloat(data.f3);
                bb_device_cl_data.putFloat(data.f4);
                bb_device_cl_data.putFloat(data.f5);
                bb_device_cl_data.putFloat(data.f6);
                bb_device_cl_data.putFloat(data.f7);
                bb_device_cl_data.putFloat(data.f8);
            }
            // put advances the position, so each buffer is rewound; without it the buffer would
            // present zero remaining bytes to clCreateBuffer.
            bb_device_cl_data.rewind();
            ByteBuffer bb_device_basicEventData = BufferUtils.createByteBuffer(nBasicEvents * Short.BYTES).order(cl_order);
            for (short gBeIdx : basicEventGenericIndex) {
                bb_device_basicEventData.putShort(gBeIdx);
            }
            bb_device_basicEventData.rewind();
            // 14 bytes per gate
            ByteBuffer bb_device_gateData = BufferUtils.createByteBuffer(nGates * 14).order(cl_order);
            for (gate_data_t gate : gateData) {
                bb_device_gateData.put(gate.gate_type);
                bb_device_gateData.put(gate.m);
                bb_device_gateData.putShort(gate.i1_idx);
                bb_device_gateData.putShort(gate.im_idx);
                bb_device_gateData.putShort(gate.be_restore_si);
                bb_device_gateData.putShort(gate.be_restore_ei);
                bb_device_gateData.putShort(gate.be_activate_reset_si);
                bb_device_gateData.putShort(gate.be_activate_reset_ei);
            }
            bb_device_gateData.rewind();
            ByteBuffer bb_device_gateInputIndexes = BufferUtils.createByteBuffer(gateInputIndexes.size() * Short.BYTES).order(cl_order);
            for (int i = 0; i < gateInputIndexes.size(); i++) {
                bb_device_gateInputIndexes.putShort((Short) gateInputIndexes.get(i));
            }
            bb_device_gateInputIndexes.rewind();

            // copy constants to global memory on device
            long d_genericEventData = CL30.clCreateBuffer(context, CL_MEM_READ_ONLY | CL_MEM_COPY_HOST_PTR, bb_device_cl_data, string_errcode);
            // CL_MEM_COPY_HOST_PTR copies the host data at creation, so the host buffers are not
            // needed by the device afterwards.
            long d_basicEventGenericIndex = CL30.clCreateBuffer(context, CL_MEM_READ_ONLY | CL_MEM_COPY_HOST_PTR, bb_device_basicEventData, string_errcode);
            long d_gateData = CL30.clCreateBuffer(context, CL_MEM_READ_ONLY | CL_MEM_COPY_HOST_PTR, bb_device_gateData, string_errcode);
            long d_gateInputIndexes = CL30.clCreateBuffer(context, CL_MEM_READ_ONLY | CL_MEM_COPY_HOST_PTR, bb_device_gateInputIndexes, string_errcode);
            if (d_genericEventData == 0
                    || d_basicEventGenericIndex == 0
                    || d_gateData == 0
                    || d_gateInputIndexes == 0) {
                return NOT_ENOUGH_CONSTANTS_MEMORY;
            }

            // An empty list leaves the handle at 0, which is still set as kernel argument 12 or
            // 13.
            long d_beRestoreIndexes = 0;
            if (!restoreIndexes.isEmpty()) {
                ByteBuffer bb_device_beRestoreIndexes = BufferUtils.createByteBuffer(restoreIndexes.size() * Short.BYTES).order(cl_order);
                for (int i = 0; i < restoreIndexes.size(); i++) {
                    bb_device_beRestoreIndexes.putShort((Short) restoreIndexes.get(i));
                }
                bb_device_beRestoreIndexes.rewind();

                if ((d_beRestoreIndexes = CL30.clCreateBuffer(context, CL_MEM_READ_WRITE | CL_MEM_COPY_HOST_PTR, bb_device_beRestoreIndexes, string_errcode)) == 0) {
                    return NOT_ENOUGH_GLOBAL_MEMORY;
                }
            }

            long d_beActivateResetIndexes = 0;
            if (!activateResetIndexes.isEmpty()) {
                ByteBuffer bb_device_beActivateResetIndexes = BufferUtils.createByteBuffer(activateResetIndexes.size() * Short.BYTES).order(cl_order);
                for (int i = 0; i < activateResetIndexes.size(); i++) {
                    bb_device_beActivateResetIndexes.putShort((Short) activateResetIndexes.get(i));
                }
                bb_device_beActivateResetIndexes.rewind();

                if ((d_beActivateResetIndexes = CL30.clCreateBuffer(context, CL_MEM_READ_WRITE | CL_MEM_COPY_HOST_PTR, bb_device_beActivateResetIndexes, string_errcode)) == 0) {
                    return NOT_ENOUGH_GLOBAL_MEMORY;
                }
            }

            // create command queue
            long cl_queue;
            // A single in-order queue carries every write, kernel and read of this run.
            if ((cl_queue = CL30.clCreateCommandQueue(context, devid, 0, string_errcode)) == 0) {
                return COULD_NOT_CREATE_QUEUE;
            }

            // create device-only buffers
            long d_devmem_fta_xs = CL30.clCreateBuffer(context, CL_MEM_READ_WRITE | CL_MEM_HOST_NO_ACCESS, (long) totalThreads << 4, string_errcode);
            // Generator state takes 16 bytes per thread (shift by 4); the helper buffer 4 bytes
            // per thread (shift by 2).
            long d_devmem_fta_c = CL30.clCreateBuffer(context, CL_MEM_READ_WRITE | CL_MEM_HOST_NO_ACCESS, (long) totalThreads << 2, string_errcode);

            // create result arrays
            long d_basic_events_be_failure_counts = CL30.clCreateBuffer(context, CL_MEM_READ_WRITE | CL_MEM_HOST_NO_ACCESS, (long) totalThreads * nBasicEvents, string_errcode);
            long d_basic_events_be_failure_counts_sum;
            // The per-thread sum buffers start from zero through the copied host buffers, since
            // the kernel adds to them for every life.
            IntBuffer devmem_basic_events_be_failure_counts_sum_buffer = BufferUtils.createIntBuffer(totalThreads * nBasicEvents);
            for (int i = 0; i < totalThreads * nBasicEvents; i++) {
                devmem_basic_events_be_failure_counts_sum_buffer.put(0);
            }
            devmem_basic_events_be_failure_counts_sum_buffer.rewind();
            d_basic_events_be_failure_counts_sum = CL30.clCreateBuffer(context, CL_MEM_READ_WRITE | CL_MEM_COPY_HOST_PTR, devmem_basic_events_be_failure_counts_sum_buffer, string_errcode);

            long d_basic_events_be_failure_times_sum;
            DoubleBuffer devmem_basic_events_be_failure_times_sum_buffer = BufferUtils.createDoubleBuffer(totalThreads * nBasicEvents);
            for (int i = 0; i < totalThreads * nBasicEvents; i++) {
                devmem_basic_events_be_failure_times_sum_buffer.put(0.0d);
            }
            devmem_basic_events_be_failure_times_sum_buffer.rewind();
            d_basic_events_be_failure_times_sum = CL30.clCreateBuffer(context, CL_MEM_READ_WRITE | CL_MEM_COPY_HOST_PTR, devmem_basic_events_be_failure_times_sum_buffer, string_errcode);

            // Per thread and basic event: shift by 2 gives 4-byte entries, shift by 1 gives 2-byte
            // entries; 8192 threads and 100 events need 3,276,800 bytes per 4-byte buffer.
            long d_basic_events_be_q_cycles = CL30.clCreateBuffer(context, CL_MEM_READ_WRITE | CL_MEM_HOST_NO_ACCESS, (long) totalThreads * nBasicEvents << 2, string_errcode);
            long d_basic_events_be_T_op = CL30.clCreateBuffer(context, CL_MEM_READ_WRITE | CL_MEM_HOST_NO_ACCESS, (long) totalThreads * nBasicEvents << 2, string_errcode);
            long d_basic_events_be_broken_bit = CL30.clCreateBuffer(context, CL_MEM_READ_WRITE | CL_MEM_HOST_NO_ACCESS, (long) totalThreads * nBasicEvents << 1, string_errcode);
            long d_basic_events_be_healing_delay_time = CL30.clCreateBuffer(context, CL_MEM_READ_WRITE | CL_MEM_HOST_NO_ACCESS, (long) totalThreads * nBasicEvents << 2, string_errcode);
            long d_basic_events_be_restore_simulation_enabled = CL30.clCreateBuffer(context, CL_MEM_READ_WRITE | CL_MEM_HOST_NO_ACCESS, (long) totalThreads * nBasicEvents << 1, string_errcode);

            long d_gate_lastDisabledBeginTime = CL30.clCreateBuffer(context, CL_MEM_READ_WRITE | CL_MEM_HOST_NO_ACCESS, (long) totalThreads * nGates, string_errcode);
            long d_gate_gate_failure_counts_sum;
            IntBuffer devmem_gate_gate_failure_counts_sum_buffer = BufferUtils.createIntBuffer(totalThreads * nGates);
            for (int i = 0; i < totalThreads * nGates; i++) {
                devmem_gate_gate_failure_counts_sum_buffer.put(0);
            }
            devmem_gate_gate_failure_counts_sum_buffer.rewind();
            d_gate_gate_failure_counts_sum = CL30.clCreateBuffer(context, CL_MEM_READ_WRITE | CL_MEM_COPY_HOST_PTR, devmem_gate_gate_failure_counts_sum_buffer, string_errcode);

            long d_gate_gate_failure_times_sum;
            DoubleBuffer devmem_gate_gate_failure_times_sum_buffer = BufferUtils.createDoubleBuffer(totalThreads * nGates);
            for (int i = 0; i < totalThreads * nGates; i++) {
                devmem_gate_gate_failure_times_sum_buffer.put(0.0d);
            }
            devmem_gate_gate_failure_times_sum_buffer.rewind();
            d_gate_gate_failure_times_sum = CL30.clCreateBuffer(context, CL_MEM_READ_WRITE | CL_MEM_COPY_HOST_PTR, devmem_gate_gate_failure_times_sum_buffer, string_errcode);

            long d_gate_deactivated_count_before_disabled_state = CL30.clCreateBuffer(context, CL_MEM_READ_WRITE | CL_MEM_HOST_NO_ACCESS, (long) totalThreads * nGates << 2, string_errcode);
            long d_gate_waiting_for_allowed_restore_bit = CL30.clCreateBuffer(context, CL_MEM_READ_WRITE | CL_MEM_HOST_NO_ACCESS, (long) totalThreads * nGates << 1, string_errcode);

            // check errors
            if (d_devmem_fta_xs == 0
                    || d_devmem_fta_c == 0
                    || d_basic_events_be_failure_counts == 0
                    || d_basic_events_be_failure_counts_sum == 0
                    || d_basic_events_be_failure_times_sum == 0
                    || d_basic_events_be_q_cycles == 0
                    || d_basic_events_be_T_op == 0
                    || d_basic_events_be_broken_bit == 0
                    || d_basic_events_be_healing_delay_time == 0
                    || d_basic_events_be_restore_simulation_enabled == 0
                    || d_gate_gate_failure_counts_sum == 0
                    || d_gate_gate_failure_times_sum == 0
                    || d_gate_lastDisabledBeginTime == 0
                    || d_gate_deactivated_count_before_disabled_state == 0
                    || d_gate_waiting_for_allowed_restore_bit == 0) {
                // One check covers all state and result buffers; any zero handle stops the run.
                return NOT_ENOUGH_GLOBAL_MEMORY;
            }

            // Transient analysis
            long d_transientFailureCounts = 0; // nTransientSteps elements, init with 0
            long d_transientFailureTimes = 0; // nTransientSteps elements, init with 0
            float force_cast_recovery_factor = 1f;
            int[] p_transientZeros = new int[1]; // zeros for resetting the transient buffers
            p_transientZeros[0] = 0;    // init with 0
            int[] p_transientFailureCounts = null;
            int[] p_transientFailedTimes = null;    // failed times are returned as integers

            // Transient failed times come back as ints scaled by 2e9/(dt·totalThreads); this
            // factor reverses that. dt 10 h and 8192 threads give 4.096e-5, so 1000 becomes
            // 0.04096.
            if (dt > 0.0) {
                // scale factor for the failed times returned as integers
                force_cast_recovery_factor = dt * totalThreads / 2e9f;

                // dev memories
                d_transientFailureCounts = CL30.clCreateBuffer(context, CL_MEM_READ_WRITE, (long) nTransientSteps << 2, string_errcode);
                d_transientFailureTimes = CL30.clCreateBuffer(context, CL_MEM_READ_WRITE, (long) nTransientSteps << 2, string_errcode);

                // check errors
                if (d_transientFailureCounts == 0 || d_transientFailureTimes == 0) {
                    return NOT_ENOUGH_GLOBAL_MEMORY;
                }

                // Zero array matching the transient buffer length, reused to clear both buffers
                // after every iteration.
                p_transientZeros = new int[nTransientSteps];

                // init with zeros
                CLUtils.checkError(CL30.clEnqueueWriteBuffer(cl_queue, d_transientFailureCounts, true, 0, p_transientZeros, null, null));
                // Blocking writes, so both buffers are zero before any kernel runs.
                CLUtils.checkError(CL30.clEnqueueWriteBuffer(cl_queue, d_transientFailureTimes, true, 0, p_transientZeros, null, null));

                p_transientFailureCounts = new int[nTransientSteps];
                p_transientFailedTimes = new int[nTransientSteps];
            }

            // pre-init PRNGs: set args and call the initial kernel once!
            long cl_kernel_init_PRNGs = CL30.clCreateKernel(cl_program, "init_PRNGs", string_errcode);
            CLUtils.checkError(CL30.clSetKernelArg1i(cl_kernel_init_PRNGs, 0, (int) rand_seed)); // only lower 32 bits
            // init_PRNGs writes generator state into d_devmem_fta_xs, which fta_kernel receives as
            // argument 14, so it is launched and finished before the first simulation slot.
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel_init_PRNGs, 1, d_devmem_fta_xs));

            // set kernel "constant" arguments (fields)
            long cl_kernel = CL30.clCreateKernel(cl_program, "fta_kernel", string_errcode);
            // Argument 0 is overwritten with each slot's end time in the main loop; argument 5
            // keeps the lifetime.
            CLUtils.checkError(CL30.clSetKernelArg1f(cl_kernel, 0, lifetime));
            CLUtils.checkError(CL30.clSetKernelArg1i(cl_kernel, 1, totalThreads));
            CLUtils.checkError(CL30.clSetKernelArg1s(cl_kernel, 2, (short) nGenericBasicEvents)); // n_gbes
            CLUtils.checkError(CL30.clSetKernelArg1s(cl_kernel, 3, (short) nBasicEvents)); // n_bes
            CLUtils.checkError(CL30.clSetKernelArg1s(cl_kernel, 4, (short) nGates)); // n_gates
            CLUtils.checkError(CL30.clSetKernelArg1f(cl_kernel, 5, lifetime));
            CLUtils.checkError(CL30.clSetKernelArg1f(cl_kernel, 6, dt));
            CLUtils.checkError(CL30.clSetKernelArg1b(cl_kernel, 7, (byte) (instantaneousReplacement ? 1 : 0))); // boolean
            // topology data
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel, 8, d_genericEventData));
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel, 9, d_basicEventGenericIndex));
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel, 10, d_gateData));
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel, 11, d_gateInputIndexes));
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel, 12, d_beRestoreIndexes));
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel, 13, d_beActivateResetIndexes));
            // xs
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel, 14, d_devmem_fta_xs)); // internal
            // BE state data
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel, 15, d_basic_events_be_broken_bit));
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel, 16, d_basic_events_be_healing_delay_time));
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel, 17, d_basic_events_be_restore_simulation_enabled));
            // BEs
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel, 18, d_basic_events_be_failure_counts));
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel, 19, d_basic_events_be_failure_counts_sum));
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel, 20, d_basic_events_be_failure_times_sum));
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel, 21, d_basic_events_be_q_cycles));
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel, 22, d_basic_events_be_T_op));
            // gate data
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel, 23, d_gate_lastDisabledBeginTime));
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel, 24, d_gate_gate_failure_counts_sum));
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel, 25, d_gate_gate_failure_times_sum));
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel, 26, d_gate_deactivated_count_before_disabled_state));
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel, 27, d_gate_waiting_for_allowed_restore_bit));
            // transient data
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel, 28, d_transientFailureCounts)); // int*
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel, 29, d_transientFailureTimes)); // int*
            // convenience data
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel, 30, d_devmem_fta_c));

            // create get_top_failedTimes kernel
            long cl_kernel_get_top_failedTimes = CL30.clCreateKernel(cl_program, "get_top_failedTimes", string_errcode);

            // Running top failed time per thread, starting at zero, read by get_top_failedTimes
            // together with the gate time sums.
            DoubleBuffer devmem_top_failed_times_init_buffer = BufferUtils.createDoubleBuffer(totalThreads);
            for (int i = 0; i < totalThreads; i++) {
                devmem_top_failed_times_init_buffer.put(0.0d);
            }
            devmem_top_failed_times_init_buffer.rewind();

            long d_devmem_top_failed_times = CL30.clCreateBuffer(context, CL_MEM_READ_WRITE | CL_MEM_COPY_HOST_PTR, devmem_top_failed_times_init_buffer, string_errcode);
            // One 4-byte value per thread, read back after each iteration into the float array of
            // per-life top failed times.
            long d_devmem_fta_events_c = CL30.clCreateBuffer(context, CL_MEM_READ_WRITE, (long) totalThreads << 2, string_errcode);

            CLUtils.checkError(CL30.clSetKernelArg1i(cl_kernel_get_top_failedTimes, 0, totalThreads)); // n_threads
            CLUtils.checkError(CL30.clSetKernelArg1s(cl_kernel_get_top_failedTimes, 1, (short) nGates)); // n_gates
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel_get_top_failedTimes, 2, d_gate_gate_failure_times_sum));
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel_get_top_failedTimes, 3, d_devmem_top_failed_times));
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel_get_top_failedTimes, 4, d_devmem_fta_events_c));

            // create sum_basic_events kernel
            long cl_kernel_sum_basic_events = CL30.clCreateKernel(cl_program, "sum_basic_events", string_errcode);

            // Final sums: one int count (4 bytes) and one double time (8 bytes) per basic event,
            // and the same per gate further down.
            long d_basic_event_basicEventFailures = CL30.clCreateBuffer(context, CL_MEM_READ_WRITE, (long) nBasicEvents << 2, string_errcode);
            long d_basic_event_basicEventFailedTimes = CL30.clCreateBuffer(context, CL_MEM_READ_WRITE, (long) nBasicEvents << 3, string_errcode);

            CLUtils.checkError(CL30.clSetKernelArg1i(cl_kernel_sum_basic_events, 0, totalThreads)); // n_threads
            CLUtils.checkError(CL30.clSetKernelArg1s(cl_kernel_sum_basic_events, 1, (short) nBasicEvents)); // n_bes
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel_sum_basic_events, 2, d_basic_events_be_failure_counts_sum));
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel_sum_basic_events, 3, d_basic_events_be_failure_times_sum));
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel_sum_basic_events, 4, d_basic_event_basicEventFailures));
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel_sum_basic_events, 5, d_basic_event_basicEventFailedTimes));

            // create sum_gates kernel
            long cl_kernel_sum_gates = CL30.clCreateKernel(cl_program, "sum_gates", string_errcode);

            long d_gate_gateFailed = CL30.clCreateBuffer(context, CL_MEM_READ_WRITE, (long) nGates << 2, string_errcode);
            long d_gate_gateFailedTimes = CL30.clCreateBuffer(context, CL_MEM_READ_WRITE, (long) nGates << 3, string_errcode);

            CLUtils.checkError(CL30.clSetKernelArg1i(cl_kernel_sum_gates, 0, totalThreads)); // n_threads
            CLUtils.checkError(CL30.clSetKernelArg1s(cl_kernel_sum_gates, 1, (short) nGates)); // n_gates
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel_sum_gates, 2, d_gate_gate_failure_counts_sum));
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel_sum_gates, 3, d_gate_gate_failure_times_sum));
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel_sum_gates, 4, d_gate_gateFailed));
            CLUtils.checkError(CL30.clSetKernelArg1p(cl_kernel_sum_gates, 5, d_gate_gateFailedTimes));

            // setup global and local work groups
            long global_work_size = (long) gridSize * (long) blockSize;
            // The global size is all threads and the local size one block, e.g. 8192 and 64,
            // giving 128 work groups.
            long local_work_size = blockSize;
            PointerBuffer global_ws = BufferUtils.createPointerBuffer(1);
            global_ws.put(0, global_work_size);
            PointerBuffer local_ws = BufferUtils.createPointerBuffer(1);
            local_ws.put(0, local_work_size);

            // Generators are seeded once per run, not per iteration, so later iterations continue
            // their random streams.
            CLUtils.checkError(CL30.clEnqueueNDRangeKernel(cl_queue, cl_kernel_init_PRNGs, 1, null, global_ws, local_ws, null, null));

            // wait for kernel
            CLUtils.checkError(CL30.clFinish(cl_queue));

            float[] hostArray_TopFailedTime = new float[totalThreads];
            long kernelDuration = 0;
            // main MC simulation: execute for each iteration, and each iteration is divided into "kernel_max_t_end" time slots
            float kernel_max_t_end = kernel_time_factor / totalRate / (nGates);
            // Each iteration simulates totalThreads new lives and appends their top failed times.
            for (int iteration = 0; iteration < nIterations; iteration++) {

                // check for cancellation
                if (pm.isCancelled()) {
                    // Breaking out still runs the summing kernels and result reads below, so the
                    // result arrays reflect the completed iterations; only the time message is
                    // skipped.
                    aborted = true;
                    break;
                }
                pm.setTaskProgress((double) (iteration) / nIterations);

                // one iteration: run simulation in time slots
                for (float t_end_launch = 0; t_end_launch < lifetime; t_end_launch += kernel_max_t_end) {
                    // start next time slot
                    float tend = t_end_launch + kernel_max_t_end;
                    // Same slot clamping as for CUDA; with an infinite slot length the first slot
                    // ends at the lifetime and the loop variable becomes infinite, ending the loop
                    // after one launch.
                    if (tend > lifetime) {
                        tend = lifetime;    // stop exactly at t_lifetime
                    }

                    // pass time to Kernel
                    CLUtils.checkError(CL30.clSetKernelArg1f(cl_kernel, 0, tend));

                    // start and time kernel
                    long startTime = System.nanoTime(); // get start time
                    // Launch and clFinish are timed together, so queue overhead is included in
                    // kernelDuration.
                    CLUtils.checkError(CL30.clEnqueueNDRangeKernel(cl_queue, cl_kernel, 1, null, global_ws, local_ws, null, null));

                    // wait for kernel
                    CLUtils.checkError(CL30.clFinish(cl_queue));
                    kernelDuration += System.nanoTime() - startTime; // add time inside kernel
                }

                if (dt > 0.0) {
                    // Blocking reads followed by writing zeros, so each iteration's transient
                    // values are read and cleared before the next iteration starts.
                    CLUtils.checkError(CL30.clEnqueueReadBuffer(cl_queue, d_transientFailureCounts, true, 0, p_transientFailureCounts, null, null));
                    CLUtils.checkError(CL30.clEnqueueReadBuffer(cl_queue, d_transientFailureTimes, true, 0, p_transientFailedTimes, null, null));
                    CLUtils.checkError(CL30.clEnqueueWriteBuffer(cl_queue, d_transientFailureCounts, true, 0, p_transientZeros, null, null));
                    CLUtils.checkError(CL30.clEnqueueWriteBuffer(cl_queue, d_transientFailureTimes, true, 0, p_transientZeros, null, null));

                    for (int s = 0; s < nTransientSteps; s++) {
                        transientFailureCounts[s] += (long) p_transientFailureCounts[s];
                        // The int-encoded times are rescaled with force_cast_recovery_factor
                        // before being added.
                        transientFailedTimes[s] += (double) (force_cast_recovery_factor * p_transientFailedTimes[s]);
                    }
                }

                // sum interim failed times
                CLUtils.checkError(CL30.clEnqueueNDRangeKernel(cl_queue, cl_kernel_get_top_failedTimes, 1, null, global_ws, local_ws, null, null));

                // wait for kernel
                CLUtils.checkError(CL30.clFinish(cl_queue));

                // copy top failed times
                CLUtils.checkError(CL30.clEnqueueReadBuffer(cl_queue, d_devmem_fta_events_c, true, 0L, hostArray_TopFailedTime, null, null));
                // Iteration 3 with 8192 threads writes topFailedTimes[24576..32767].
                System.arraycopy(hostArray_TopFailedTime, 0, topFailedTimes, iteration * totalThreads, totalThreads); // save failed times per iteration
            }

            // sum basic events
            PointerBuffer global_ws_sum_basic_events = stack.mallocPointer(1);
            // Global and local sizes are both nBasicEvents, so the whole sum runs as one work
            // group with one item per basic event.
            global_ws_sum_basic_events.put(0, nBasicEvents);
            PointerBuffer local_ws_sum_basic_events = stack.mallocPointer(1);
            local_ws_sum_basic_events.put(0, nBasicEvents);

            CLUtils.checkError(CL30.clEnqueueNDRangeKernel(cl_queue, cl_kernel_sum_basic_events, 1, null, global_ws_sum_basic_events, local_ws_sum_basic_events, null, null));

            // sum gates
            PointerBuffer global_ws_sum_gates = stack.mallocPointer(1);
            global_ws_sum_gates.put(0, nGates);
            PointerBuffer local_ws_sum_gates = stack.mallocPointer(1);
            local_ws_sum_gates.put(0, nGates);

            // Same single-group launch with one item per gate.
            CLUtils.checkError(CL30.clEnqueueNDRangeKernel(cl_queue, cl_kernel_sum_gates, 1, null, global_ws_sum_gates, local_ws_sum_gates, null, null));

            // wait for kernel
            CLUtils.checkError(CL30.clFinish(cl_queue));

            // get results
            CL30.clEnqueueReadBuffer(cl_queue, d_basic_event_basicEventFailures, true, 0, basicEventFailures, null, null);
            // Blocking reads into the host result arrays; their return status is not checked.
            CL30.clEnqueueReadBuffer(cl_queue, d_basic_event_basicEventFailedTimes, true, 0, basicEventFailedTimes, null, null);
            CL30.clEnqueueReadBuffer(cl_queue, d_gate_gateFailed, true, 0, gateFailures, null, null);
            CL30.clEnqueueReadBuffer(cl_queue, d_gate_gateFailedTimes, true, 0, gateFailedTimes, null, null);
            CL30.clFinish(cl_queue);

            // report kernel running time
            if (!aborted) {
                TextOutput.addText("Calculation time for " + overallSimTime + " h simulated lifetime: " + (kernelDuration) / 1000000 + " ms.", view.TextOutput.TextCategories.Info);
            }

            // free data
            CL30.clReleaseMemObject(d_basic_event_basicEventFailures);
            // Summing buffers and the top-time buffers are released first, then the simulation
            // state, then the input data.
            CL30.clReleaseMemObject(d_basic_event_basicEventFailedTimes);
            CL30.clReleaseMemObject(d_gate_gateFailed);
            CL30.clReleaseMemObject(d_gate_gateFailedTimes);
            CL30.clReleaseMemObject(d_devmem_fta_events_c);
            CL30.clReleaseMemObject(d_devmem_top_failed_times);

            // release dev mem
            CL30.clReleaseMemObject(d_devmem_fta_xs);
            CL30.clReleaseMemObject(d_devmem_fta_c);
            CL30.clReleaseMemObject(d_basic_events_be_failure_counts);
            CL30.clReleaseMemObject(d_basic_events_be_failure_counts_sum);
            CL30.clReleaseMemObject(d_basic_events_be_failure_times_sum);
            CL30.clReleaseMemObject(d_basic_events_be_restore_simulation_enabled);
            CL30.clReleaseMemObject(d_basic_events_be_broken_bit);

            CL30.clReleaseMemObject(d_basic_events_be_q_cycles);
            CL30.clReleaseMemObject(d_basic_events_be_T_op);
            CL30.clReleaseMemObject(d_basic_events_be_healing_delay_time);

            CL30.clReleaseMemObject(d_gate_gate_failure_times_sum);
            CL30.clReleaseMemObject(d_gate_gate_failure_counts_sum);
            CL30.clReleaseMemObject(d_gate_lastDisabledBeginTime);
            CL30.clReleaseMemObject(d_gate_deactivated_count_before_disabled_state);
            CL30.clReleaseMemObject(d_gate_waiting_for_allowed_restore_bit);

            // Transient analysis
            if (dt > 0.0) {
                CL30.clReleaseMemObject(d_transientFailureCounts);
                CL30.clReleaseMemObject(d_transientFailureTimes);
            }

            // const memory
            CL30.clReleaseMemObject(d_genericEventData);
            CL30.clReleaseMemObject(d_basicEventGenericIndex);
            CL30.clReleaseMemObject(d_gateData);
            CL30.clReleaseMemObject(d_gateInputIndexes);
            // Optional buffers are released only if they were created.
            if (d_beRestoreIndexes != 0) {
                CL30.clReleaseMemObject(d_beRestoreIndexes);
            }
            if (d_beActivateResetIndexes != 0) {
                CL30.clReleaseMemObject(d_beActivateResetIndexes);
            }

            // All five kernels and the queue are released; the program and context belong to
            // CLUtils and stay alive.
            CL30.clReleaseKernel(cl_kernel_init_PRNGs);
            CL30.clReleaseKernel(cl_kernel);
            CL30.clReleaseKernel(cl_kernel_get_top_failedTimes);

            CL30.clReleaseKernel(cl_kernel_sum_basic_events);

            CL30.clReleaseKernel(cl_kernel_sum_gates);

            CL30.clReleaseCommandQueue(cl_queue);
        }

        // The abort flag set in the iteration loop decides the code.
        return aborted ? SIMULATION_ABORTED : MONTE_CARLO_SUCCEEDED; // OK
    }

    /**
     * Lives of the current initialization: nIterations * totalThreads.
     */
    public static int getNLifes() {
        return nLifes;
    }

    /**
     * These getters return the internal arrays themselves, filled by the last run and replaced by
     * the next initialization.
     */
    public static int[] getBasicEventFailures() {
        return basicEventFailures;
    }

    public static double[] getBasicEventFailedTimes() {
        return basicEventFailedTimes;
    }

    public static int[] getGateFailures() {
        return gateFailures;
    }

    public static double[] getGateFailedTimes() {
        return gateFailedTimes;
    }

    public static float[] getTopFailedTimes() {
        return topFailedTimes;
    }

    public static double getOverallSimTime() {
        return overallSimTime;
    }

    /**
     * Null until the first run with dt > 0; afterwards the values of the last such run.
     */
    public static double[] getWt() {
        return wt;
    }

    public static double[] getQt() {
        return qt;
    }

    /**
     * Tolerance targets; initMonteCarloSimulation uses the matching tol* field and formula to size
     * nIterations.
     */
    public enum TargetValues {

        tolHR, tolQ, tolF

    }
}
