/*
 * Command-line tool that attaches to a running JVM through the attach API, loaded by reflection,
 * and writes a series of thread dumps into a single zip entry. main reads the process id, the
 * number of samples, the pause in milliseconds and the output directory. collectThreadDumps then
 * runs "Thread.print" once per sample and appends each result under a timestamp header. The zip
 * stream is shared through static fields and is never closed by the collection code: the shutdown
 * hook registered in the static initializer closes the entry and the stream at JVM exit and prints
 * the zip path.
 */
package ro.evvono.dvt.ui.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ro.evvono.dvt.startup.core.DVTLogger;

public class DVTThreadDumpCollectorJCMD {

    private static final String METHOD_DETACH = "detach";
    private static final String METHOD_EXECUTE_J_CMD = "executeJCmd";
    private static final String METHOD_ATTACH = "attach";

    private static final String CLASS_SUN_TOOLS_ATTACH_HOT_SPOT_VIRTUAL_MACHINE =
            "sun.tools.attach.HotSpotVirtualMachine";
    private static final String CLASS_COM_SUN_TOOLS_ATTACH_VIRTUAL_MACHINE =
            "com.sun.tools.attach.VirtualMachine";

    private static final PrintStream out = System.out;
    private static final PrintStream err = System.err;

    /**
     * Set by collectThreadDumps and read by StopHook at shutdown. It stays null if collection
     * fails before the zip is created.
     */
    private static ZipOutputStream zipOS;
    private static String threadDumpZipLocation;

    static {
        // Registered when the class loads, so the hook is in place before main starts writing.
        Runtime.getRuntime().addShutdownHook(initializeHook());
    }

    public static class StopHook extends Thread {

        @Override
        public void run() {
            try {
                // There is nothing to finish if the zip stream was never opened.
                if (zipOS == null) {
                    return;
                }
                zipOS.closeEntry();
                zipOS.close();
                out.println("");
                out.println("DVT thread dump log file is: " + threadDumpZipLocation);
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
        }

    }

    public static StopHook initializeHook() {
        return new StopHook();
    }

    public static void main(String[] args) {

        // Expects four arguments: the process id, the sample count, the milliseconds between
        // samples and the output directory. A missing or non-numeric value throws before any
        // attach.
        String pid = args[0];
        String command = "Thread.print";
        int n = Integer.parseInt(args[1]);
        int tbs = Integer.parseInt(args[2]);
        String saveLocation = args[3];

        collectThreadDumps(pid, command, n, tbs, saveLocation);
    }

    private static void collectThreadDumps(String pid, String command, int n, int tbs, String saveLocation) {

        try {
            // Load the VirtualMachine class so we can use it later (reflection)
            Class cVirtualMachine = Class.forName(CLASS_COM_SUN_TOOLS_ATTACH_VIRTUAL_MACHINE);
            if (cVirtualMachine == null) {
                throw new Exception("Unable to load class " + CLASS_COM_SUN_TOOLS_ATTACH_VIRTUAL_MACHINE);
            }

            // Load the HotSpotVirtualMachine class so we can use it later (reflection)
            Class cHotSpotVirtualMachine = Class.forName(CLASS_SUN_TOOLS_ATTACH_HOT_SPOT_VIRTUAL_MACHINE);
            if (cHotSpotVirtualMachine == null) {
                throw new Exception("Unable to load class" + CLASS_SUN_TOOLS_ATTACH_HOT_SPOT_VIRTUAL_MACHINE);
            }

            // Now we are going to get the method handler and invoke it; Attach to the jvm
            Method mAttach = cVirtualMachine.getDeclaredMethod(METHOD_ATTACH, String.class);
            if (mAttach == null) {
                throw new Exception("Unable to find method " + METHOD_ATTACH);
            }

            // At this point, we should have loaded a subclass of VirtualMachine
            Object vm = mAttach.invoke(null, pid);
            if (!cHotSpotVirtualMachine.isInstance(vm)) {
                throw new Exception("Unable to invoke method " + METHOD_ATTACH);
            }

            out.println("Generating " + n + " thread dumps, " + tbs + " milliseconds apart.");
            // Spaces in the timestamp text become underscores and colons become hyphens, so text
            // shaped like "yyyy-mm-dd hh:mm:ss.f" becomes "yyyy-mm-dd_hh-mm-ss.f".
            String threadDumpFileName = "dvt_thread_dump_"
                    + new Timestamp(System.currentTimeMillis()).toString().replace(" ", "_").replace(":", "-");
            threadDumpZipLocation = saveLocation + File.separator + threadDumpFileName + ".zip";

            File saveToLocationFile = new File(saveLocation);
            if (!saveToLocationFile.exists()) {
                // Missing directories are created before the zip file is opened inside them.
                saveToLocationFile.mkdirs();
            }

            zipOS = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(threadDumpZipLocation)));

            try {
                // add a ZipEntry
                zipOS.putNextEntry(new ZipEntry(threadDumpFileName + ".log"));

                for (int i = 0; i < n; i++) {
                    // Look up the executeJCmd method by reflection
                    Method mExecuteJCmd = cHotSpotVirtualMachine.getDeclaredMethod(METHOD_EXECUTE_J_CMD, String.class);
                    if (mExecuteJCmd == null) {
                        throw new Exception("Unable to find method " + METHOD_EXECUTE_J_CMD);
                    }

                    // this returns an InputStream instance
                    Object mExecuteJCmdResult = mExecuteJCmd.invoke(vm, command);
                    if (mExecuteJCmdResult == null || !(mExecuteJCmdResult instanceof InputStream)) {
                        throw new Exception("Unable to invoke method " + METHOD_EXECUTE_J_CMD);
                    }

                    try (InputStream in = (InputStream) mExecuteJCmdResult; Scanner scanner = new Scanner(in);) {
                        String timestamp = "[Thread Dump Sample]: " + new Timestamp(System.currentTimeMillis()) + "\n";
                        zipOS.write(timestamp.getBytes(StandardCharsets.UTF_8));
                        // The "\A" delimiter makes the whole command output a single token, so an
                        // empty output writes nothing after the header.
                        zipOS.write(scanner.useDelimiter("\\A").hasNext()
                                ? scanner.useDelimiter("\\A").next().getBytes(StandardCharsets.UTF_8)
                                        : new byte[0]);
                        zipOS.flush();
                    }

                    // The pause also follows the last sample. With n = 3 and tbs = 1000 the
                    // console shows "1.. 2.. 3.. done." after at least three seconds.
                    Thread.sleep(tbs);
                    out.print((i + 1) + ".. ");

                }
                out.print("done.\n");

            } catch (Exception e) {
                // A failure during sampling is printed and ends the loop, but the code below still
                // detaches from the target VM.
                err.println(e);
            }
            // detach
            Method mDetach = vm.getClass().getDeclaredMethod(METHOD_DETACH);
            if (mDetach == null) {
                throw new Exception("Unable to find method " + METHOD_DETACH);
            }
            mDetach.invoke(vm);

        } catch (Exception e) {
            err.println(e);
        }
    }
}
