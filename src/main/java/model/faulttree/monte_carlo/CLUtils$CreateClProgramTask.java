package model.faulttree.monte_carlo;

import static org.lwjgl.opencl.CL30.*;
import static org.lwjgl.system.MemoryStack.stackPush;
import static org.lwjgl.system.MemoryUtil.NULL;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

import view.TextOutput;
import view.TextOutput$TextCategories;

/**
 * Builds the OpenCL program off the event thread. done() then runs on the Swing event thread and
 * publishes the result into CLUtils.
 */
class CLUtils$CreateClProgramTask extends SwingWorker {

    File spirvFile;

    @Override
    public Object doInBackground()
    {
        return createProgramInBackground();

    }

    private Integer createProgramInBackground(){

        try ( MemoryStack stack = stackPush()) {

            IntBuffer errBuf = stack.callocInt(1);

            // The context holds only the selected device, and the program below is built for that
            // same device.
            CLUtils.context = clCreateContext(null, CLUtils.selectedDevice, null, 0, errBuf);
            if (CLUtils.context == 0L)
            {
                // Each step returns its own negative local code. Any nonzero result makes done()
                // disable the accelerators.
                return -42;
            }

            // read SPIR-V file to ByteBuffer
            byte[] programBytes;
            try{
                programBytes = Files.readAllBytes(spirvFile.toPath());
            }
            catch(IOException e){
                TextOutput.addText("Error: Could not find SPIR-V program.", TextOutput$TextCategories.Error);
                return -31;
            }
            // LWJGL needs a native buffer. Rewinding puts the position back at 0 so the whole file
            // is passed.
            ByteBuffer binary = MemoryUtil.memAlloc(programBytes.length);
            binary.put(programBytes);
            binary.rewind();

            CLUtils.program = clCreateProgramWithIL(CLUtils.context, binary, errBuf);
            if ( CLUtils.program == 0L){
                TextOutput.addText("Error: Could not load SPIR-V program from SPIR-V code.", TextOutput$TextCategories.Error);
                return -32;
            }


            // With no callback given, the call returns only after the build completes.
            int errorcode = clBuildProgram(CLUtils.program, CLUtils.selectedDevice, "", null, NULL);


            if(errorcode != CL_SUCCESS)
            {
                TextOutput.addText("Could not build OpenCL kernel. Error code: " + errorcode, TextOutput$TextCategories.Error);
                return -33;
            }

        }

        return 0;


    }

    @Override
    public void done(){

        // Set on every outcome, so it marks completion, not success.
        CLUtils.programCreated = true;

        try {
            CLUtils.programResult = (Integer) get();
        } catch (ExecutionException e) {
            CLUtils.programResult = -2; // execution exception
        } catch (InterruptedException e) {
            CLUtils.programResult = -3; // thread interrupted
        }

        // This works because createProgramInBackground returns 0 on success, the same value as
        // CL_SUCCESS.
        if (CLUtils.programResult == CL_SUCCESS) {
            TextOutput.addText("OpenCL program created successfully.", TextOutput$TextCategories.Info);
        }
        else{
            TextOutput.addText("Error: Could not create OpenCL progam.", TextOutput$TextCategories.Error);
            MonteCarloSim.disableAccelerators();
        }

    }

}
