/*
 * Finds an OpenCL device that can take SPIR-V intermediate code and builds a program from a SPIR-V
 * file on it. The device, context and program handles live in static fields shared with the rest
 * of the package. initSpirvDevice must run first: it probes GPUs, then CPUs only if no GPU
 * qualifies, logs what it finds, and copies the chosen device's compute units and SIMD width into
 * the fields. createProgram then hands context creation, file reading and the build to a
 * SwingWorker and returns at once. When the worker finishes, its done method records the outcome
 * in programCreated and programResult and disables accelerators on failure.
 */
package model.faulttree.monte_carlo;

import static org.lwjgl.opencl.CL30.*;
import static org.lwjgl.system.MemoryStack.stackPush;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;

import view.TextOutput;
import view.TextOutput.TextCategories;
import static org.lwjgl.system.MemoryUtil.NULL;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.ExecutionException;
import javax.swing.SwingWorker;
import org.lwjgl.system.MemoryUtil;

class CLUtils {

    /**
     * Handle of the chosen device; 0 means none was chosen, which createProgram treats as having
     * no SPIR-V device.
     */
    static long selectedDevice = 0L;
    private static int computeUnits = 0;
    /**
     * Stays 1 unless a GPU is chosen; a CPU device always gets 1.
     */
    private static int simdWidth = 1;
    /**
     * Context and program handles are filled by the background build and stay 0 if creation fails
     * before that step.
     */
    static long context = 0L;
    static long program = 0L;
    /**
     * Becomes true when the background task ends, whether it succeeded or not, so callers must
     * read programResult for the outcome.
     */
    static boolean programCreated = false;
    static int programResult = -1; /*-3 = interrupted execution, -2 = execution exception, -1 = still in progress, 0 = complete */


    /**
     * Best candidates found by probePlatforms, kept apart per device type so that initSpirvDevice
     * can prefer the GPU.
     */
    private static long cpuDevice = 0L;
    private static int cpuComputeUnits = 0;

    private static long gpuDevice = 0L;
    private static int gpuComputeUnits = 0;
    private static int gpuSimdWidth = 0;

    /**
     * Gets platform Info String
     */
    private static String getPlatformInfo(long platform, int paramName) {

        try (MemoryStack stack = stackPush()) {

            // Two-call pattern: the first query writes only the required byte size into pp, and
            // the second fills a buffer of exactly that size.
            PointerBuffer pp = stack.mallocPointer(1);
            clGetPlatformInfo(platform, paramName, (ByteBuffer) null, pp);
            ByteBuffer pb = stack.malloc((int) pp.get(0));
            clGetPlatformInfo(platform, paramName, pb, null);
            // The returned string ends with a NUL terminator, so one byte less is copied.
            byte[] b = new byte[pb.remaining() - 1];
            pb.get(b);
            return new String(b);

        } catch (Exception e) {
            // The returned text starts with Error:, which fails the later version substring
            // checks, so the platform or device counts as lacking SPIR-V.
            return "Error: " + e.getMessage();
        }

    }

    /**
     * Get device info
     */
    private static String getDeviceInfoString(long device, int paramName) {

        try (MemoryStack stack = stackPush()) {

            PointerBuffer pp = stack.mallocPointer(1);
            clGetDeviceInfo(device, paramName, (ByteBuffer) null, pp);

            ByteBuffer pb = stack.malloc((int) pp.get(0));
            clGetDeviceInfo(device, paramName, pb, null);
            byte[] b = new byte[pb.remaining() - 1];
            pb.get(b);
            return new String(b);

        } catch (Exception e) {
            return "Error: " + e.getMessage();
        }
    }

    /**
     * Get device info
     */
    static int getDeviceInfoInt(long device, int paramName) {

        try (MemoryStack stack = stackPush()) {

            // Reads a single 32-bit result; a failing query yields -1, which the compute-unit
            // check in probePlatforms rejects.
            IntBuffer pl = stack.mallocInt(1);
            clGetDeviceInfo(device, paramName, pl, null);
            return pl.get(0);

        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Get device info
     */
   static long getDeviceInfoLong(long device, int paramName) {

        try (MemoryStack stack = stackPush()) {

            // Used for CL_DEVICE_TYPE, a 64-bit bitfield; probePlatforms narrows the value to int
            // to switch on it.
            LongBuffer pl = stack.mallocLong(1);
            clGetDeviceInfo(device, paramName, pl, null);
            return pl.get(0);

        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Check for OpenCL error
     */
    static void checkError(int errorcode) {

        // Any code other than CL_SUCCESS becomes an unchecked exception carrying the numeric code.
        if (errorcode != CL_SUCCESS)
            throw new RuntimeException(String.format("OpenCL error [%d]", errorcode));
    }

    /**
     * Selects an OpenCL device with SPIR-V support
     */
    static boolean initSpirvDevice() {

        int numPlatformsFound = 0;

        TextOutput.addText("Info: Looking for a GPU with SPIR-V driver...", TextOutput.TextCategories.Info);
        // GPUs are probed first; CPUs only if no GPU supports SPIR-V
        try {
            // Yields the number of SPIR-V devices, or a negative OpenCL error code when the
            // platform list cannot be read.
            numPlatformsFound = probePlatforms(CL_DEVICE_TYPE_GPU);
        }
        catch(UnsatisfiedLinkError E)
        {
            // A failure to load the native OpenCL library is reported the same way as a missing
            // driver.
            numPlatformsFound = -1;
        }
        if (numPlatformsFound < 0)
        {
            TextOutput.addText("Info: No OpenCL driver found.", TextOutput.TextCategories.Info);
            return false;
        }

        if(numPlatformsFound == 0)
        {
            TextOutput.addText("Info: No GPU with SPIR-V driver found. Looking for a CPU with SPIR-V driver...", TextOutput.TextCategories.Info);
            numPlatformsFound = probePlatforms(CL_DEVICE_TYPE_CPU);
        }

        // Reached with 0 only when both the GPU probe and the CPU probe found no SPIR-V device.
        if(numPlatformsFound == 0)
        {
            TextOutput.addText("Info: OpenCL driver installed, but it cannot compile SPIRV code.", TextOutput.TextCategories.Info);
            return false;
        }


        // A recorded GPU always wins; cpuDevice is set only by the CPU probe, which runs only when
        // the GPU probe counted nothing.
        if(gpuDevice != 0L) {
            selectedDevice     = gpuDevice;
            computeUnits = gpuComputeUnits;
            simdWidth    = gpuSimdWidth;
        }
        else if(cpuDevice != 0L) {
            selectedDevice     = cpuDevice;
            computeUnits = cpuComputeUnits;
            simdWidth    = 1;
        }

        // Can still be 0 when every SPIR-V device failed the compute-unit query, so the count was
        // positive yet nothing was selected.
        if (selectedDevice != 0L) {
            return true;
        } else {
            return false;
        }
    }

    private static int probePlatforms(long deviceType)
    {

        // Despite the name, this counts SPIR-V capable devices across all platforms, not
        // platforms.
        int noSpirvPlatformsFound = 0;
        try (MemoryStack stack = stackPush()) {

            // Room for five platform IDs; pi receives the number of platforms reported.
            PointerBuffer platformIds = stack.mallocPointer(5);
            IntBuffer pi = stack.mallocInt(1);

            int errorcode;
            // A failed platform query returns the negative error code itself, which
            // initSpirvDevice reads as no driver.
            if ((errorcode = clGetPlatformIDs(platformIds, pi)) != CL_SUCCESS)
            {
                return errorcode;
            }

            if (pi.get(0) == 0) {
                TextOutput.addText("Info: OpenCL driver installed, but no OpenCL platform found.", TextOutput.TextCategories.Info);
                return 0;
            }

         /*   Get OpenCL3.x platform version */
            for (int i = 0; i < pi.get(0); i++) {

                String platformName = getPlatformInfo(platformIds.get(i), CL_PLATFORM_NAME);
                String version = getPlatformInfo(platformIds.get(i), CL_PLATFORM_VERSION);
                TextOutput.addText("Info: Platform no. " + i + ": OpenCL driver for platform " + platformName + ", version " + version + " by vendor " + getPlatformInfo(platformIds.get(i), CL_PLATFORM_VENDOR) + " found.", TextOutput.TextCategories.Info);

                // Substring test on the version string: OpenCL 3.0 followed by vendor text passes,
                // OpenCL 1.2 does not; programs from IL are core OpenCL only from 2.1 on.
                if(version.contains("OpenCL 2.1") || version.contains("OpenCL 2.2") || version.contains("OpenCL 3.0")) {

                    PointerBuffer deviceIds = stack.mallocPointer(10);
                    IntBuffer num_devices = stack.mallocInt(1);

                    // A platform with no device of the requested type returns an error here and is
                    // skipped.
                    if(clGetDeviceIDs(platformIds.get(i), deviceType, deviceIds, num_devices) != CL_SUCCESS)
                    {
                        continue;
                    }

                    TextOutput.addText("Info: Platform " + platformName + " provides " + num_devices.get(0) + " devices:", TextOutput.TextCategories.Info);

                    for(int j = 0; j < num_devices.get(0); j++) {

                        String deviceType_name;

                        // The type is a bitfield; a device reporting a combination of bits matches
                        // no case and is logged as ?.
                        switch ((int) getDeviceInfoLong(deviceIds.get(j), CL_DEVICE_TYPE)) {
                            case (int) CL_DEVICE_TYPE_DEFAULT:
                                deviceType_name = "DEFAULT";
                                break;
                            case (int) CL_DEVICE_TYPE_CPU:
                                deviceType_name = "CPU";
                                break;
                            case (int) CL_DEVICE_TYPE_GPU:
                                deviceType_name = "GPU";
                                break;
                            case (int) CL_DEVICE_TYPE_ACCELERATOR:
                                deviceType_name = "ACCELERATOR";
                                break;
                            default:
                                deviceType_name = "?";
                                break;
                        }


                        String deviceVersion = getDeviceInfoString(deviceIds.get(j), CL_DEVICE_VERSION);
                        TextOutput.addText("Info: Device no. " + j + " type: " + deviceType_name + ", Device version: " + deviceVersion  + ".", TextOutput.TextCategories.Info);

                        if(deviceVersion.contains("OpenCL 2.1") || deviceVersion.contains("OpenCL 2.2") || deviceVersion.contains("OpenCL 3.0")) {

                            String IlVersion;
                            // CL_DEVICE_ILS_WITH_VERSION is queried as a fallback when the IL version string lacks SPIR-V
                            if ((IlVersion = getDeviceInfoString(deviceIds.get(j), CL_DEVICE_IL_VERSION)).contains("SPIR-V") ||
                                    (IlVersion = getDeviceInfoString(deviceIds.get(j), CL_DEVICE_ILS_WITH_VERSION)).contains("SPIR-V")) {
                                TextOutput.addText("Info: Intermediate language version " + IlVersion + ".", TextOutput.TextCategories.Info);

                                // Counted before the compute-unit check, so a device skipped below
                                // still makes the return value nonzero.
                                noSpirvPlatformsFound++;

                                int dc;
                                if ((dc = getDeviceInfoInt(deviceIds.get(j), CL_DEVICE_MAX_COMPUTE_UNITS)) > 0) { // skip this device if compute units cannot be accessed

                                    TextOutput.addText("Info: Device provides " + dc + " compute units.", TextOutput.TextCategories.Info);

                                    // Among CPUs, the one with the most compute units is kept; on
                                    // a tie the first one found stays.
                                    if (deviceType == CL_DEVICE_TYPE_CPU) {
                                        if (cpuDevice == 0L) {
                                            cpuDevice = deviceIds.get(j);
                                            cpuComputeUnits = dc;
                                        } else if (dc > cpuComputeUnits) {
                                            cpuDevice = deviceIds.get(j);
                                            cpuComputeUnits = dc;
                                        }
                                    } else { // we use deviceType = CL_DEVICE_TYPE_GPU
                                        // Width assigned per vendor ID, used only to rank GPUs
                                        // here and later returned by getSimdWidth.
                                        int simdWidth = 4;
                                        switch (getDeviceInfoInt(deviceIds.get(j), CL_DEVICE_VENDOR_ID)) {
                                            case 0x1002: // AMD/ATI
                                                simdWidth = 64;
                                                break;
                                            case 0x10DE: // Nvidia
                                                simdWidth = 128;
                                                break;
                                            case 0x8086: // Intel
                                                simdWidth = 16;
                                                break;
                                            default:
                                                simdWidth = 4;
                                                break;
                                        }
                                        if (gpuDevice == 0L) {
                                            gpuDevice = deviceIds.get(j);
                                            gpuComputeUnits = dc;
                                            gpuSimdWidth   = simdWidth;
                                        } else if (dc * simdWidth > gpuComputeUnits * gpuSimdWidth) {
                                            gpuDevice = deviceIds.get(j);
                                            gpuComputeUnits = dc;
                                            gpuSimdWidth   = simdWidth;
                                        }
                                    }
                                }
                            }
                            else {
                                TextOutput.addText("Info: Device doesn't support SPIR-V.", TextOutput.TextCategories.Info);
                            }
                        }
                        else {
                            TextOutput.addText("Info: Device doesn't support SPIR-V.", TextOutput.TextCategories.Info);
                        }
                    }
                }
                else{ // platform doesn't support OpenCL2.1, 2.2 or 3.0x
                    TextOutput.addText("Info: Platform doesn't support SPIR-V. Check next platform ...", TextOutput.TextCategories.Info);
                }
            }
        }

        return noSpirvPlatformsFound;
    }

    static long getDevice()
    {
        return selectedDevice;
    }

    static long getContext()
    {
        return context;
    }

    static long getProgram()
    {
        return program;
    }

    /**
     * True once the build task has finished, including when it failed.
     */
    static boolean isProgramReady()
    {
        return programCreated;
    }

    static int getSimdWidth()
    {
        return simdWidth;
    }

    static int getComputeUnits()
    {
        return computeUnits;
    }
    /* create clProgram Asynchronously */
    static int createProgram(File spirVfile)
    { // return 0 if program creation started on background thread

        // Without a prior successful initSpirvDevice no device is set and no task is started.
        if(selectedDevice == 0L)
        {
            TextOutput.addText("Error: Could not find a device that can compile OpenCL from SPIR-V code.", TextOutput.TextCategories.Error);
            return MonteCarloSim.NO_SPIRV;
        }

        CLUtils.CreateClProgramTask createClProgramTask = new CLUtils.CreateClProgramTask();
        createClProgramTask.spirvFile = spirVfile;

        // execute schedules the worker on a background thread; the 0 returned below means only
        // that the build started, and its result arrives later in done.
        createClProgramTask.execute();

        return 0;
    }

	static class CreateClProgramTask extends SwingWorker {

	    File spirvFile;

	    @Override
	    public Object doInBackground()
	    {
	        return createProgramInBackground();

	    }

	    private Integer createProgramInBackground(){

	        try ( MemoryStack stack = stackPush()) {

	            IntBuffer errBuf = stack.callocInt(1);

	            // The context holds just the selected device; errBuf starts at zero from callocInt
	            // and is reused by the program creation call.
	            CLUtils.context = clCreateContext(null, CLUtils.selectedDevice, null, 0, errBuf);
	            if (CLUtils.context == 0L)
	            {
	                return MonteCarloSim.COULD_NOT_CREATE_CL_CONTEXT;
	            }

	            // read SPIR-V file to ByteBuffer
	            byte[] programBytes;
	            try{
	                programBytes = Files.readAllBytes(spirvFile.toPath());
	            }
	            catch(IOException e){
	                TextOutput.addText("Error: Could not find SPIR-V program.", TextOutput.TextCategories.Error);
	                return MonteCarloSim.COULD_NOT_FIND_SPIRV_PROGRAM;
	            }
	            // The IL is copied into off-heap memory because LWJGL passes direct buffers to
	            // native code; rewind resets the position to 0 so the whole file is handed over.
	            ByteBuffer binary = MemoryUtil.memAlloc(programBytes.length);
	            binary.put(programBytes);
	            binary.rewind();

	            CLUtils.program = clCreateProgramWithIL(CLUtils.context, binary, errBuf);
	            MemoryUtil.memFree(binary);
	            if ( CLUtils.program == 0L){
	                TextOutput.addText("Error: Could not load SPIR-V program from SPIR-V code.", TextOutput.TextCategories.Error);
	                return MonteCarloSim.COULD_NOT_LOAD_SPIRV_PROGRAM;
	            }


	            // Builds for the selected device only, with no options; with no callback the call
	            // blocks until the build ends.
	            int errorcode = clBuildProgram(CLUtils.program, CLUtils.selectedDevice, "", null, NULL);


	            if(errorcode != CL_SUCCESS)
	            {
	                TextOutput.addText("Could not build OpenCL kernel. Error code: " + errorcode, TextOutput.TextCategories.Error);
	                return MonteCarloSim.COULD_NOT_BUILD_SPIRV_KERNEL;
	            }

	        }

	        // 0 equals CL_SUCCESS, which done tests for.
	        return 0;


	    }

	    @Override
	    public void done(){

	        // Set before the result is read, so the flag marks completion, not success.
	        CLUtils.programCreated = true;

	        try {
	            // get does not wait here because done runs after doInBackground has returned; an
	            // exception thrown in the background arrives as ExecutionException.
	            CLUtils.programResult = (Integer) get();
	        } catch (ExecutionException e) {
	            CLUtils.programResult = -2; // execution exception
	        } catch (InterruptedException e) {
	            CLUtils.programResult = -3; // thread interrupted
	        }

	        if (CLUtils.programResult == CL_SUCCESS) {
	            TextOutput.addText("OpenCL program created successfully.", TextOutput.TextCategories.Info);
	        }
	        else{
	            TextOutput.addText("Error: Could not create OpenCL progam.", TextOutput.TextCategories.Error);
	            // Any nonzero result turns off accelerated simulation, whether it is one of the
	            // negative codes set above or a MonteCarloSim error code.
	            MonteCarloSim.disableAccelerators();
	        }

	    }

	}
}
