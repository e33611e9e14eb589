/*
 * Checks through the JCuda driver API whether a CUDA GPU is usable and records its compute
 * capability. initCuda initializes the driver, requires at least one device, inspects only device
 * 0 and logs its multiprocessor count. It returns false with an Info message at the first failed
 * step, and a missing native library is reported the same way.
 */
package model.faulttree.monte_carlo;

import static jcuda.driver.CUdevice_attribute.CU_DEVICE_ATTRIBUTE_COMPUTE_CAPABILITY_MAJOR;
import static jcuda.driver.CUdevice_attribute.CU_DEVICE_ATTRIBUTE_COMPUTE_CAPABILITY_MINOR;
import static jcuda.driver.CUdevice_attribute.CU_DEVICE_ATTRIBUTE_MULTIPROCESSOR_COUNT;
import static jcuda.driver.CUresult.CUDA_SUCCESS;

import jcuda.driver.CUdevice;
import jcuda.driver.JCudaDriver;

import view.TextOutput;
import view.TextOutput.TextCategories;

class CudaUtils {

    /**
     * Stored as major*10+minor, so capability 8.6 becomes 86; it stays 0 until initCuda reaches
     * the attribute queries.
     */
    static int computeCapability = 0;

    static boolean initCuda()
    {
        try {
            // cuInit must succeed before any other driver call, and its flags argument must be 0.
            int result = JCudaDriver.cuInit(0);
            if (result != CUDA_SUCCESS)
            {
                TextOutput.addText("Info: No CUDA driver found.", TextOutput.TextCategories.Info);
                return false;
            }
        }
        catch(UnsatisfiedLinkError E)
        {
             TextOutput.addText("Info: No CUDA driver found.", TextOutput.TextCategories.Info);
             return false;
        }
        int[] numDevices = new int[1];
        if(JCudaDriver.cuDeviceGetCount(numDevices) != CUDA_SUCCESS)
        {
            TextOutput.addText("Info: No CUDA driver found.", TextOutput.TextCategories.Info);
            return false;
        }

        if(numDevices[0] == 0)
        {
            TextOutput.addText("Info: No CUDA capable GPU found.", TextOutput.TextCategories.Info);
            return false;
        }

        // Obtain the cudaDevice
        CUdevice cudaDevice = new CUdevice();
        // Only ordinal 0 is used, even when several devices are present.
        if(JCudaDriver.cuDeviceGet(cudaDevice, 0) != CUDA_SUCCESS)
        {
            TextOutput.addText("Info: No CUDA capable GPU found.", TextOutput.TextCategories.Info);
            return false;
        }

        int []major = {0};
        int []minor = {0};

        JCudaDriver.cuDeviceGetAttribute(major, CU_DEVICE_ATTRIBUTE_COMPUTE_CAPABILITY_MAJOR, cudaDevice);
        JCudaDriver.cuDeviceGetAttribute(minor, CU_DEVICE_ATTRIBUTE_COMPUTE_CAPABILITY_MINOR, cudaDevice);
        computeCapability = major[0]*10 + minor[0];

        int[] mpc = {0};
        JCudaDriver.cuDeviceGetAttribute(mpc, CU_DEVICE_ATTRIBUTE_MULTIPROCESSOR_COUNT, cudaDevice);

        TextOutput.addText("Info: CUDA capable GPU found with " + mpc[0] + " SMs and Compute Capability = " + computeCapability, TextOutput.TextCategories.Info);

        return true;
    }
}
