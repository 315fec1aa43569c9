/*
 * Controls a native bridge process started for a simulation and exchanges string and integer
 * messages with it over a pipe protocol. The constructor starts the process from the given shared
 * objects and records either its pid or the RUN_FAILED state. openPipe then sets the current pipe,
 * which is created per id and cached, and every read and write method works on that current pipe.
 * isConnected also detects crashes: the first time it finds the process dead, it moves the state
 * from ALIVE to CORE_DUMPED and prints an error.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.console.XConsoleRegistry;
import ro.evvono.dvt.interpreter.dpi.IXCPipeProtocol;
import ro.evvono.dvt.interpreter.dpi.IXCServer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;

public class XCServer implements IXCServer {


    /**
     * Within this class only ALIVE, RUN_FAILED and CORE_DUMPED are ever assigned.
     */
    public enum XCServerState {
        ALIVE("Server is alive."),
        BUILD_FAILED("DVT System C server build failed."),
        RUN_FAILED("DVT System C server run failed."),
        CORE_DUMPED("DVT System C encountered segmentation fault."),
        BUILD_NOT_TRIGGERED("No shared object passed as runtime argument.");

        private final String message;

        XCServerState(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Stays 0 when the process could not be started.
     */
    private int pid;
    private Process process;
    /**
     * Once set, openPipe returns this pipe whatever id is asked for.
     */
    private XCPipeProtocol pipe;
    /**
     * Caches pipes by id so a repeated id reuses its existing protocol object.
     */
    private final Map<Integer, XCPipeProtocol> pipes = new HashMap<>();
    private XCServerState state = XCServerState.ALIVE;

    private IProject project;
    private IXSim simLauncher;

    private XCServer(IXSim simLauncher, List<String> sharedObjects) {
        this.project = simLauncher.getProject();
        this.simLauncher = simLauncher;
        this.process = XCServerUtils.startNativeBridge(simLauncher, sharedObjects);
        if (process == null) {
            simLauncher.printMessage("DVT System C server run failed!", true);
            state = XCServerState.RUN_FAILED;
        } else {
            pid = DVTUtilsCommon.INSTANCE.getPid(process);
        }
    }

    public static XCServer create(IXSim simLauncher, List<String> sharedObjects) {
        return new XCServer(simLauncher, sharedObjects);
    }

    @Override
    public void start() {
        // Sends "dvt_bridge_exit" with 0 on the current pipe, so openPipe must have run first. In
        // test mode the call then blocks until the process ends.
        writeStringAndInt("dvt_bridge_exit", 0);
        if (TestHelper.isTestMode()) {
            try {
                process.waitFor();
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
        }
    }

    @Override
    public boolean isConnected() {
        if (process == null)
            return false;
        boolean alive = process.isAlive();
        // The state check limits the crash message to the first time the process is found dead.
        if (state == XCServerState.ALIVE && !alive) {
            state = XCServerState.CORE_DUMPED;
            IXSim.XSimMode simMode = simLauncher.getSimMode();

            XConsoleRegistry.getConsole(project,
                    simLauncher != null
                            && (simMode == IXSim.XSimMode.SIMULATOR || simMode == IXSim.XSimMode.STANDALONE_FUNCTION),
                    simLauncher.isRunning()).print("*** Error: Segmentation fault: Core dumped!"
                    + System.lineSeparator() + "\u2007" + System.lineSeparator());
        }
        return alive;
    }

    /**
     * When the process is not alive, the shared XCPipeProtocol.INSTANCE is returned and the cache
     * is left alone. After one pipe is set, later ids are ignored: openPipe(1) and then
     * openPipe(2) both return the pipe for id 1. If creating the protocol throws, the error is
     * logged and null is returned.
     */
    public XCPipeProtocol openPipe(int id) {
        try {
            if (!isConnected())
                return XCPipeProtocol.INSTANCE;
            if (pipe != null)
                return pipe;
            XCPipeProtocol pipeProtocol = pipes.get(id);
            if (pipeProtocol == null) {
                pipeProtocol = new XCPipeProtocol(id, pid);
                pipes.put(id, pipeProtocol);
            }
            pipe = pipeProtocol;
            return pipe;
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }

    /**
     * Cleans up and forgets every cached pipe. The current pipe field is not changed.
     */
    public void closePipes() {
        for (Map.Entry<Integer, XCPipeProtocol> entry : pipes.entrySet()) {
            entry.getValue().cleanup();
        }
        pipes.clear();
    }

    /**
     * Only when checkChannelsExist returns false does this poll hasNext, and it keeps polling
     * while the process is alive. It returns true as soon as data arrives, and false once the
     * process dies or an I/O error occurs.
     */
    public boolean hasPendingData() {

        try {
            if (pipe != null && !pipe.checkChannelsExist()) {
                do {
                    if (pipe.unpacker.hasNext())
                        return true;
                } while (isConnected());
            }
        } catch (IOException e) {
        }

        return false;
    }

    public String readString() {

        // An empty string is returned if unpacking fails.
        String s = "";

        try {
            s = pipe.unpacker.unpackString();
        } catch (IOException e) {
        }

        return s;
    }

    /**
     * On any read failure the pair is (null, -1), even if the string part was already read.
     */
    public DVTPair<String, Integer> readStringAndInt() {

        String s = null;
        int i = -1;
        try {
            s = pipe.unpacker.unpackString();
            i = pipe.unpacker.unpackInt();
        } catch (IOException e) {
            return new DVTPair<>(null, -1);
        }

        return new DVTPair<>(s, i);
    }

    public void writeInt(int i) {

        try {
            // Each message is flushed right away so the native side can read it. Write errors are
            // ignored, as in the other write methods.
            pipe.packer.packInt(i).flush();
        } catch (IOException e) {
        }
    }

    public void writeStringAndInt(String s, int i) {

        try {
            pipe.packer.packString(s).packInt(i).flush();
        } catch (IOException e) {
        }
    }

    public void writeStrings(String s1, String s2) {

        try {
            pipe.packer.packString(s1).packString(s2).flush();
        } catch (IOException e) {
        }
    }

    /**
     * Uses the same encoding as writeStringAndInt: one string followed by one int, then a flush.
     */
    public void sendStringAndInt(String s, int i) {

        try {
            pipe.packer.packString(s).packInt(i).flush();
        } catch (IOException e) {
        }
    }

    public XCServerState getState() {
        return state;
    }

    @Override
    public IXCPipeProtocol getPipeProtocol(int server_id) {
        return openPipe(server_id);
    }
}
