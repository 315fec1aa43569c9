package ro.evvono.dvt.ai.mcp;

import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import ro.evvono.dvt.ai.mcp.connector.McpConnectorLogger;

/**
 * Watches the parent process to detect when it terminates.
 * This ensures that the MCP Connector doesn't remain alive if the parent process dies unexpectedly.
 */
public enum ParentProcessWatcher {
    
    INSTANCE;
    
    /**
     * Each poll reads the live process tree, so a dead ancestor is noticed at most about one
     * interval after it exits.
     */
    private static final long DEFAULT_POLL_INTERVAL_MS = 1000;
    /**
     * 143 is the conventional exit status for a process ended by SIGTERM (128 + 15).
     */
    private static final int EXIT_CODE_TERMINATED = 143;
    private static final String PROCESS_NAME = "dvt_env";
    private static final String PROCESS_NAME_EXE = "dvt_env.exe";

    /**
     * Set with compareAndSet so only one caller starts a thread; it is reset on failure paths so
     * init can be retried.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * -1 means "not recorded"; the monitor skips any ancestor level still holding -1.
     */
    private volatile long initialParentPid = -1;
    private volatile long initialGrandparentPid = -1;
    private volatile long initialGreatGrandparentPid = -1;
    private volatile long pollIntervalMs = DEFAULT_POLL_INTERVAL_MS;
    
    /**
     * Initialize the parent process watcher.
     * Starts a daemon thread that monitors the parent process.
     * 
     * @return true if initialization was successful, false otherwise
     */
    public boolean init() {
        return init(DEFAULT_POLL_INTERVAL_MS);
    }
    
    /**
     * Initialize the parent process watcher with a custom poll interval.
     * Starts a daemon thread that monitors the parent process.
     * 
     * A duplicate call is ignored and does not start another monitoring thread.
     * 
     * @param pollIntervalMs the interval in milliseconds between parent process checks
     * @return true if initialization was successful, false otherwise
     */
    public boolean init(long pollIntervalMs) {
        try {
            if (!initialized.compareAndSet(false, true)) {
                McpConnectorLogger.INSTANCE.log("ParentProcessWatcher already initialized, ignoring duplicate init call");
                return false;
            }
            
            // Stored before the thread starts, so the first poll already uses the requested
            // interval.
            this.pollIntervalMs = pollIntervalMs;
            
            // Get the parent of the current process and its PID
            Optional<ProcessHandle> currentProcess = ProcessHandle.current().parent();
            if (!currentProcess.isPresent()) {
                // Reset so a later init call is not rejected as a duplicate after this failure.
                initialized.set(false);
                McpConnectorLogger.INSTANCE.log("Unable to determine parent process");
                return false;
            }
            
            initialParentPid = currentProcess.get().pid();
            
            // Check if grandparent is dvt_env - if so, monitor great-grandparent as well
            Optional<ProcessHandle> grandparent = currentProcess.get().parent();
            // The explicit Function cast pins the map result to Long so orElse(-1L) type-checks.
            initialGrandparentPid = grandparent.map((Function<ProcessHandle, Long>) ProcessHandle::pid).orElse(-1L);
            
            // Only when the grandparent is dvt_env does the great-grandparent get recorded;
            // otherwise it stays -1 and is never checked.
            if (grandparent.isPresent() && isDvtEnvProcess(grandparent.get())) {
                Optional<ProcessHandle> greatGrandparent = grandparent.get().parent();
                initialGreatGrandparentPid = greatGrandparent.map(ProcessHandle::pid).orElse(-1L);
                McpConnectorLogger.INSTANCE.log("Grandparent is " + PROCESS_NAME + " (pid=" + initialGrandparentPid + 
                    "), also watching great-grandparent pid=" + initialGreatGrandparentPid);
            }
            
            // Start watcher thread
            startWatcherThread();
            
            return true;
        } catch (Exception e) {
            // Any exception ends up here, so initialized stays true and later init calls are
            // ignored.
            McpConnectorLogger.INSTANCE.log(
                "Failed to initialize ParentProcessWatcher! MCP Connector might remain alive even if the MCP Client that started it dies.", e
            );
            return false;
        }
    }
    
    /**
     * Checks if the given process is a dvt_env process.
     * 
     * @param process the process handle to check
     * @return true if the process is dvt_env, false otherwise
     */
    private boolean isDvtEnvProcess(ProcessHandle process) {
        // No command info available counts as not dvt_env.
        return process.info().command()
            .map(cmd -> {
                // Keeps only the file name after the last '/', else after the last '\\', e.g.
                // "/opt/bin/dvt_env" gives "dvt_env".
                String processName = cmd.contains("/") ? 
                    cmd.substring(cmd.lastIndexOf('/') + 1) : 
                    (cmd.contains("\\") ? 
                        cmd.substring(cmd.lastIndexOf('\\') + 1) : 
                        cmd);
                    
                // Case-insensitive, so "DVT_ENV.EXE" also matches.
                return PROCESS_NAME.equalsIgnoreCase(processName) || PROCESS_NAME_EXE.equalsIgnoreCase(processName);
            })
            .orElse(false);
    }
    
    private void startWatcherThread() {
        Thread watcherThread = new Thread(this::monitorProcessTree, "ParentProcessWatcher");
        watcherThread.setDaemon(true);
        // Highest priority so polling keeps running promptly when the JVM is under load.
        watcherThread.setPriority(Thread.MAX_PRIORITY);
        watcherThread.setUncaughtExceptionHandler((thread, throwable) -> {
            McpConnectorLogger.INSTANCE.log("Uncaught exception in ParentProcessWatcher thread", throwable);
            // A crashed watcher is replaced by a fresh thread, so monitoring never silently stops;
            // a thread that keeps crashing keeps being restarted.
            startWatcherThread();
        });
        watcherThread.start();
    }
    
    private void monitorProcessTree() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // Re-queried each poll: when the original parent dies the OS reparents this
                // process, which shows up as a missing or different PID.
                Optional<ProcessHandle> parent = ProcessHandle.current().parent();
                if (parent.isEmpty()) {
                    terminateConnector("Parent process no longer exists");
                    break;
                }
                
                long currentParentPid = parent.get().pid();
                
                // Check if parent changed
                if (currentParentPid != initialParentPid) {
                    terminateConnector(
                        "Parent process changed from " + initialParentPid + " to " + currentParentPid
                    );
                    break;
                }
                
                // If grandparent was saved, check if it changed
                if (initialGrandparentPid != -1) {
                    Optional<ProcessHandle> grandparent = parent.get().parent();
                    // A missing grandparent yields -1, which differs from any recorded PID and
                    // ends the connector.
                    long currentGrandparentPid = grandparent.map((Function<ProcessHandle, Long>) ProcessHandle::pid).orElse(-1L);
                    if (currentGrandparentPid != initialGrandparentPid) {
                        terminateConnector(
                            "Grandparent process changed from " + initialGrandparentPid + " to " + currentGrandparentPid
                        );
                        break;
                    }
                    
                    // If great-grandparent was saved, check if it changed
                    if (initialGreatGrandparentPid != -1 && grandparent.isPresent()) {
                        Optional<ProcessHandle> greatGrandparent = grandparent.get().parent();
                        long currentGreatGrandparentPid = greatGrandparent.map(ProcessHandle::pid).orElse(-1L);
                        if (currentGreatGrandparentPid != initialGreatGrandparentPid) {
                            terminateConnector(
                                "Great-grandparent process changed from " + initialGreatGrandparentPid + 
                                " to " + currentGreatGrandparentPid
                            );
                            break;
                        }
                    }
                }
                
                TimeUnit.MILLISECONDS.sleep(pollIntervalMs);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the loop condition also sees it; the thread then
                // exits without terminating the process.
                Thread.currentThread().interrupt();
                break;
            }
        }
    }
    
    private void terminateConnector(String reason) {
        McpConnectorLogger.INSTANCE.log("Connector terminated. Reason: " + reason);
        // halt skips shutdown hooks and finalization, so the process ends even if other threads or
        // hooks would block.
        Runtime.getRuntime().halt(EXIT_CODE_TERMINATED);
    }
}
