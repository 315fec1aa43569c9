/*
 * Runs an MCP endpoint on a background daemon thread. Unless an environment variable turns it off,
 * it picks a bind address and two ports, opens a service socket and a control socket, and writes a
 * registry describing the endpoint. The control socket is served on its own thread: each client
 * sends one line and gets one reply. Each connection accepted on the service socket is handed to a
 * shared pool, which runs a JSON-RPC launcher until the peer goes away. A single scheduler keeps
 * the registry present and writes a periodic status record, while subclasses supply platform
 * details, project data and control-message handling.
 */
package ro.evvono.dvt.ai.mcp;

import com.google.gson.ToNumberPolicy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.lsp4j.jsonrpc.Launcher;

import ro.evvono.dvt.logviewer.ai.LogViewerAIUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Register and start the MCP Endpoint.
 */
public abstract class McpEndpointManagerCommon {
    /**
     * Names of environment variables read by start, findBindAddress, findPort and cleanup.
     */
    private static final String DISABLE_MCP = "DVT_MCP_SERVER_DISABLE";
    private static final String LOCAL_ENDPOINT = "DVT_MCP_SERVER_LOCAL_ENDPOINT";
    private static final String PORT_START_RANGE = "DVT_MCP_SERVER_PORT_START";
    private static final String PORT_END_RANGE = "DVT_MCP_SERVER_PORT_END";
    private static final String CLEANUP = "DVT_MCP_SERVER_CLEANUP";

    /**
     * Four threads is both the core and maximum pool size, and idle threads are released after
     * four minutes.
     */
    private static final int NOF_THREADS = 4;
    private static final long THREADS_TIMEOUT_MIN = 4;

    private static final ThreadPoolExecutor CONNECTIONS_EXECUTOR;

    static {
        // Because the queue is unbounded, the pool never grows past four threads; further
        // connections wait in the queue until a thread frees up.
        CONNECTIONS_EXECUTOR = new ThreadPoolExecutor(NOF_THREADS, NOF_THREADS, THREADS_TIMEOUT_MIN, TimeUnit.MINUTES, new LinkedBlockingQueue<>());
        // Lets even core threads exit after the idle timeout, so an endpoint with no connections
        // holds no pool threads.
        CONNECTIONS_EXECUTOR.allowCoreThreadTimeOut(true);
    }

    /**
     * One static thread runs both periodic writers for every instance of this class.
     */
    private static final ScheduledExecutorService REGISTRY_WATCHER_SCHEDULER = Executors.newScheduledThreadPool(1);
    /**
     * Period in seconds between status writes.
     */
    public static final int REWRITE_REGISTRY_STATUS_INTERVAL = 5;
    private static final int REWRITE_REGISTRY_INTERVAL = 1;

    /**
     * Held by at most one connection at a time on non-IDE endpoints, and reported in each status
     * record.
     */
    private final AtomicBoolean isBusy = new AtomicBoolean(false);
    /**
     * Volatile because it is set on the endpoint thread and read by the accept loop.
     */
    private volatile boolean isRunning;

    private String id;
    /**
     * Maps the pid each connector sends during the handshake to its live launcher, and is removed
     * when that connection ends.
     */
    private final Map<Integer, Launcher<IMcpConnector>> connectionsMap = new ConcurrentHashMap<>();

    protected McpRegistry mcpRegistry;

    /**
     * Start the MCP Endpoint by binding to host and port and writing its registry
     */
    public void start() {
        // Everything runs on its own daemon thread because acceptConnections blocks for the
        // endpoint's whole lifetime.
        Thread mcpEndpointThread = new Thread(() -> {
            if (isRunning) {
                return;
            }

            // Only the text "true", in any case, disables the endpoint; an unset variable leaves
            // it enabled.
            boolean mcpDisabled = Boolean.parseBoolean(System.getenv(DISABLE_MCP));

            if (mcpDisabled) {
                return;
            }

            isRunning = true;

            McpEndpointLogger.INSTANCE.cleanRegistries();
            McpEndpointLogger.INSTANCE.cleanLogs();

            String id = getId();
            McpEndpointLogger.INSTANCE.setup(id);

            InetAddress bindAddress = findBindAddress();

            if (bindAddress == null) return;

            // If no port range is configured, both calls return 0 and each ServerSocket picks a
            // free ephemeral port; the registry records the real bound ports.
            int servicePort = findPort(bindAddress);
            int controlPort = findPort(bindAddress);

            // The runtime name is expected in the form pid@host, giving the pid at index 0 and the
            // host at index 1.
            final String[] pidAndHost = ManagementFactory.getRuntimeMXBean().getName().split("@");
            if (pidAndHost.length != 2) {
                McpEndpointLogger.INSTANCE.log("Failed to retrieve host and pid!");
                return;
            }

            // Both sockets use a backlog of 1, and try-with-resources closes them once
            // acceptConnections returns or throws, which also ends the control thread's loop.
            try (ServerSocket serviceSocket = new ServerSocket(servicePort, 1, bindAddress); ServerSocket controlSocket = new ServerSocket(controlPort, 1, bindAddress)) {
                mcpRegistry = McpRegistry.builder().host(pidAndHost[1]).id(id)
                        .port(serviceSocket.getLocalPort())
                        .controlPort(controlSocket.getLocalPort())
                        .hostPid(Integer.parseInt(pidAndHost[0]))
                        .hostPlatform(getHostPlatform())
                        .projectPaths(getProjectsPaths())
                        .version(getVersion())
                        .lintingArguments(getLintingArguments())
                        .build();
                // Written only after both sockets are bound, so the ports it lists are already
                // listening.
                McpEndpointLogger.INSTANCE.writeRegistry(mcpRegistry);

                // Started before the accept loop because that loop never returns while the
                // endpoint runs.
                handleControlMessages(controlSocket);

                registerProjectChangeListener();

                watchRegistryAndStatus();
                acceptConnections(serviceSocket);
            } catch (Exception e) {
                McpEndpointLogger.INSTANCE.log("Unexpected error while starting MCP Endpoint!", e);
            }
        }, "MCP Endpoint");
        mcpEndpointThread.setDaemon(true);
        mcpEndpointThread.start();
    }

    private void handleControlMessages(final ServerSocket controlSocket) {
        // Each control client sends one line, which goes to processControlMessage. A null result
        // sends nothing, and the try-with-resources still closes the client socket. Errors are
        // logged and the loop moves on to the next client until the language server stops or the
        // socket closes.
        Thread controlConnectionThread = new Thread(() -> {
            while (DVTStartupConstants.isLSRunning.get() && !controlSocket.isClosed()) {
                try (Socket clientSocket = controlSocket.accept()) {
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream())); OutputStream outputStream = clientSocket.getOutputStream()) {
                        // The timeout is set before readLine, so a client that sends nothing
                        // blocks this thread for at most ten seconds before a timeout exception is
                        // logged.
                        clientSocket.setSoTimeout(10_000);

                        String controlMessage = reader.readLine();

                        String controlMessageResult = processControlMessage(controlMessage);

                        if (controlMessageResult == null) {
                            continue;
                        }
                        // The reply is written without a trailing newline, using the platform
                        // default charset.
                        outputStream.write(controlMessageResult.getBytes());
                        outputStream.flush();
                    }
                } catch (Exception e) {
                    DVTLogger.INSTANCE.logError(e);
                }
            }
        }, "MCP Endpoint Control Thread");
        controlConnectionThread.setDaemon(true);
        controlConnectionThread.start();
    }

    protected abstract String processControlMessage(String line);

    /**
     * Returns null when no connector with that pid is currently connected.
     */
    public Launcher<IMcpConnector> getConnection(int connectorPid) {
        return connectionsMap.get(connectorPid);
    }

    private void watchRegistryAndStatus() {
        // Both tasks first run immediately; the registry check repeats every second and the status
        // write every five seconds.
        REGISTRY_WATCHER_SCHEDULER.scheduleAtFixedRate(() -> McpEndpointLogger.INSTANCE.writeRegistryIfMissing(mcpRegistry),
                0, REWRITE_REGISTRY_INTERVAL, TimeUnit.SECONDS);
        REGISTRY_WATCHER_SCHEDULER.scheduleAtFixedRate(() -> {
            McpRegistryStatus registryStatus = new McpRegistryStatus(Instant.now().getEpochSecond(), isBusy.get(), connectionsMap.keySet(), getProjectState());
            McpEndpointLogger.INSTANCE.writeRegistryStatus(registryStatus);
        }, 0, REWRITE_REGISTRY_STATUS_INTERVAL, TimeUnit.SECONDS);
    }

    private void acceptConnections(final ServerSocket sSocket) throws IOException {
        // The condition is checked only after accept returns, so the loop notices a stop only when
        // the next connection arrives. An accept failure propagates to the catch in start.
        while (isRunning && isPlatformRunnning()) {
            Socket socket = sSocket.accept();

            // The socket is handed to handleConnection, whose finally block closes it.
            CONNECTIONS_EXECUTOR.submit(() -> handleConnection(socket));
        }
    }

    /**
     * Handle the MCP Connections from MCP Connectors
     */
    protected void handleConnection(final Socket socket) {
        // Handshake: non-IDE endpoints admit one connector at a time through a compare-and-set on
        // isBusy, and a losing connector is sent "busy". The winner is sent "ready", replies with
        // its pid on one line, and then the same streams carry JSON-RPC.
        Integer connectorPid = null;
        // Makes sure only the connection that took the busy flag clears it, so a rejected
        // connection never frees another connection's claim.
        boolean ownsBusy = false;

        try (InputStream in = socket.getInputStream();
             OutputStream out = socket.getOutputStream();
             PrintStream printStream = new PrintStream(out);
             Scanner scanner = new Scanner(in)) {
            if ((!McpEndpointType.IDE.equals(getEndpointType())) && !isBusy.compareAndSet(false, true)) {
                printStream.println("busy");
                printStream.flush();
                McpEndpointLogger.INSTANCE.log("MCP Connector tried to connect but DVT MCP Endpoint is busy.");
                return;
            }

            ownsBusy = true;
            printStream.println("ready");
            printStream.flush();

            // A connector that closes before sending its pid, or sends a non-number, causes an
            // exception here. The catch logs it, and finally still releases busy and closes the
            // socket.
            String connectorPidLine = scanner.nextLine();

            connectorPid = Integer.parseInt(connectorPidLine);

            // With LONG_OR_DOUBLE, JSON numbers deserialize as Long when integral and as Double
            // otherwise, so 3 becomes 3L while 2.5 stays a Double.
            Launcher<IMcpConnector> launcher = new Launcher.Builder<IMcpConnector>()
                    .setLocalService(McpEndpoint.INSTANCE)
                    .setRemoteInterface(IMcpConnector.class)
                    .configureGson(t -> t
                            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                            .setNumberToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE))
                    .setInput(in)
                    .setOutput(out)
                    .validateMessages(false)
                    .create();

            if (connectorPid != null) {
                McpEndpointLogger.INSTANCE.log(String.format("MCP Connector with pid: %d connected.", connectorPid));
                connectionsMap.put(connectorPid, launcher);
            }

            // Blocks this pool thread until the listener ends, so each live connector occupies one
            // of the four pool threads.
            launcher.startListening().get();
            isBusy.set(false);
        } catch (Exception e) {
            McpEndpointLogger.INSTANCE.log("Unexpected error while creating JsonRPC socket for MCP Endpoint!", e);
        } finally {
            if (ownsBusy) {
                isBusy.set(false);
            }
            if (connectorPid != null) {
                connectionsMap.remove(connectorPid);
                McpEndpointLogger.INSTANCE.log(String.format("MCP Connector with pid: %d disconnected.", connectorPid));
            }

            try {
                socket.close();
            } catch (IOException e) {
                McpEndpointLogger.INSTANCE.log("Failed to close connection socket!", e);
            }
        }
    }

    public abstract McpEndpointType getEndpointType();

    protected InetAddress findBindAddress() {
        // Only the text "false", in any case, exposes the endpoint beyond loopback; unset means
        // loopback.
        boolean isEndpointLocal = !"false".equalsIgnoreCase(System.getenv(LOCAL_ENDPOINT));

        InetAddress bindAddress = null;

        try {
            // Four zero bytes form the IPv4 wildcard address, which listens on every interface.
            bindAddress = isEndpointLocal ? InetAddress.getLoopbackAddress() : InetAddress.getByAddress(new byte[4]);
        } catch (Exception e) {
            McpEndpointLogger.INSTANCE.log("Failed to find address to bind!", e);
        }
        return bindAddress;
    }

    /**
     * Returns 0 unless both range variables parse to non-zero values; for example, a start of 5000
     * and an end of 5010 asks the utility for the first free port in that range. If the end fails
     * to parse after the start succeeded, the end stays 0 and the result is 0.
     */
    protected int findPort(InetAddress bindAddress) {
        int portStartRange = 0;
        int portEndRange = 0;

        try {
            String portStartString = System.getenv(PORT_START_RANGE);
            if (portStartString != null && !portStartString.isEmpty()) {
                portStartRange = Integer.parseInt(portStartString);
            }

            String portEndString = System.getenv(PORT_END_RANGE);
            if (portEndString != null && !portEndString.isEmpty()) {
                portEndRange = Integer.parseInt(portEndString);
            }
        } catch (Exception e) {
            McpEndpointLogger.INSTANCE.log("Failed to find valid port in range " + PORT_START_RANGE + " - " + PORT_END_RANGE + " !", e);
        }

        int port = 0;

        if (portStartRange != 0 && portEndRange != 0) {
            port = DVTUtilsCommon.INSTANCE.getFirstAvailablePortInRange(portStartRange, portEndRange, bindAddress);
        }
        return port;
    }

    /**
     * Built lazily from the current timestamp plus a fixed suffix, then cached so every later call
     * returns the same id.
     */
    protected String getId() {
        if (id == null) {
            id = LocalDateTime.now().format(McpEndpointLogger.DATE_FORMATER) + ".mcp.ide";
        }
        return id;
    }

    /**
     * Does nothing unless the cleanup variable is "true", in any case.
     */
    protected void cleanup() {
        boolean shouldCleanup = Boolean.parseBoolean(System.getenv(CLEANUP));

        if (!shouldCleanup) {
            return;
        }

        LogViewerAIUtils.cleanupMcpIndexing();
    }

    /**
     * Checked together with isRunning before each accept.
     */
    protected abstract boolean isPlatformRunnning();

    protected abstract Set<String> getProjectsPaths();

    /**
     * Included in every status record, written every five seconds.
     */
    protected abstract Map<String, String> getProjectState();

    protected abstract String getLintingArguments();

    protected abstract String getHostPlatform();

    protected abstract String getVersion();

    /**
     * Called once, after the registry is written and the control thread is started.
     */
    protected abstract void registerProjectChangeListener();
}
