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

public abstract class McpEndpointManagerCommon {

    private static final String disableEnvVar = "DVT_MCP_SERVER_DISABLE";
    private static final String localEndpointEnvVar = "DVT_MCP_SERVER_LOCAL_ENDPOINT";
    private static final String portStartEnvVar = "DVT_MCP_SERVER_PORT_START";
    private static final String portEndEnvVar = "DVT_MCP_SERVER_PORT_END";

    private static final String cleanupEnvVar = "DVT_MCP_SERVER_CLEANUP";

    public static final int maxRetries = 5;
    private static final int schedulerThreads = 1;

    private static final ThreadPoolExecutor connectionExecutor = new ThreadPoolExecutor(4, 4, 4, TimeUnit.MINUTES, new LinkedBlockingQueue<>());

    static {
        connectionExecutor.allowCoreThreadTimeOut(true);
    }

    private static final int poolSize = 4;
    private static final long poolKeepAlive = 4;

    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(schedulerThreads);

    private final AtomicBoolean busy = new AtomicBoolean(false);
    private volatile boolean started;

    private String endpointId;
    private final Map<Integer, Launcher<IMcpConnector>> connectors = new ConcurrentHashMap<>();

    protected McpRegistry registry;

    public void start() {
        Thread serverThread = new Thread(() -> {
            if (started) {
                return;
            }
            // Check if is disabled.
            final String disable = System.getenv(disableEnvVar);
            if (Boolean.parseBoolean(disable)) {
                return;
            }
            started = true;
            McpEndpointLogger.INSTANCE.cleanRegistries();
            McpEndpointLogger.INSTANCE.cleanLogs();
            final String endpointId = buildEndpointId();
            McpEndpointLogger.INSTANCE.setup(endpointId);
            final InetAddress address = resolveAddress();
            if (address == null) {
                return;
            }
            final int port = findAvailablePort(address);

            final String runtimeMXBeanName = ManagementFactory.getRuntimeMXBean().getName();
            final String[] hostAndPid = runtimeMXBeanName.split("@");
            if (hostAndPid.length != 2) {
                McpEndpointLogger.INSTANCE.log("Failed to retrieve host and pid!");
                return;
            }
            try (final ServerSocket echoServer = new ServerSocket(port, 1, address);
                 final ServerSocket controlServer = new ServerSocket(findAvailablePort(address), 1, address)) {
                registry = McpRegistry.newBuilder()
                        .withHost(hostAndPid[1])
                        .withId(endpointId)
                        .withPort(echoServer.getLocalPort())
                        .withControlPort(controlServer.getLocalPort())
                        .withHostPid(Integer.parseInt(hostAndPid[0]))
                        .withHostPlatform(getHostPlatform())
                        .withProjectPaths(getProjectPaths())
                        .withVersion(getVersion())
                        .withLintingArguments(getLintingArguments())
                        .build();
                McpEndpointLogger.INSTANCE.writeRegistry(registry);
                startControlThread(controlServer);
                // Call on started.
                onStarted();
                // Schedulers
                scheduleRegistryTasks();
                acceptConnections(echoServer);
            } catch (final Exception e) {
                McpEndpointLogger.INSTANCE.log("Unexpected error while starting MCP Endpoint!", e);
            }

        }, "MCP Endpoint");
        serverThread.setDaemon(true);
        serverThread.start();
    }

    private void startControlThread(final ServerSocket controlServer) {
        final Thread controlThread = new Thread(() -> {
            while (DVTStartupConstants.buildRunning.get() && !controlServer.isClosed()) {
                try (final Socket socket = controlServer.accept();
                     final BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
                    try(final OutputStream os = socket.getOutputStream()) {
                        socket.setSoTimeout(10000);
                        final String formattedRequest = reader.readLine();
                        final String response = processRequest(formattedRequest);
                        if (response == null) {
                            continue;
                        }
                        os.write(response.getBytes());
                        os.flush();
                    }
                } catch (final Exception e) {
                    DVTLogger.INSTANCE.logError(e);
                }
            }
        }, "MCP Endpoint Control Thread");
        controlThread.setDaemon(true);
        controlThread.start();
    }

    protected abstract String processRequest(final String line);

    public Launcher<IMcpConnector> getConnector(final int pid) {
        return connectors.get(pid);
    }

    private void scheduleRegistryTasks() {
        // Schedule to write the registry if missing every 1 second.
        scheduler.scheduleAtFixedRate(() -> {
            McpEndpointLogger.INSTANCE.writeRegistryIfMissing(registry);
        }, 0, 1, TimeUnit.SECONDS);
        // Schedule to update the registry status every 5 seconds.
        scheduler.scheduleAtFixedRate(() -> {
            McpRegistryStatus status = new McpRegistryStatus(
                    Instant.now().getEpochSecond(),
                    busy.get(),
                    connectors.keySet(),
                    getProjectState()
            );
            McpEndpointLogger.INSTANCE.writeRegistryStatus(status);
        }, 0, 5, TimeUnit.SECONDS);
    }

    /**
     * Accepts incoming MCP Connector connections while the endpoint is started and
     * {@code canAccept} allows it, and hands them off to a shared pool.
     * <p>
     * Each accepted socket is processed by {@code handleConnection}, which runs the
     * JSON-RPC launcher for that connection until it disconnects or fails.
     * <p>
     * The pool runs up to {@code poolSize} worker threads. Worker threads idle for
     * {@code poolKeepAlive} minutes are reclaimed.
     * <p>
     * The IDE endpoint may accept concurrent connections. Other endpoint types are
     * guarded by the {@code busy} flag so only one active connection is accepted at a time.
     *
     * @param socket server socket used to accept MCP Connector connections
     * @throws IOException when the server socket cannot accept a connection
     */
    private void acceptConnections(final ServerSocket socket) throws IOException {
        while (started && canAccept()) {
            final Socket accepted = socket.accept();
            connectionExecutor.submit(() -> handleConnection(accepted));
        }
    }

    /**
     * Handles one connected MCP Connector.
     * <p>
     * The method answers "busy" or "ready", reads the connector pid, attaches a
     * JSON-RPC launcher to the socket input/output streams and waits for
     * communication to complete. Afterwards it removes the connector from the
     * connector map, logs the disconnect and closes the socket.
     * <p>
     * Connector creation is guarded by the {@code busy} flag for endpoints other
     * than IDE. IDE endpoints may accept multiple concurrent clients.
     *
     * @param accepted accepted client socket
     */
    protected void handleConnection(final Socket accepted) {
        Integer pid = null;
        boolean acquired = false;
        try (final InputStream inputStream = accepted.getInputStream();
             final OutputStream outputStream = accepted.getOutputStream();
             final PrintStream printStream = new PrintStream(outputStream)) {
            if (!McpEndpointType.IDE.equals(getEndpointType()) && !busy.compareAndSet(false, true)) {
                printStream.println("busy");
                printStream.flush();
                McpEndpointLogger.INSTANCE.log("MCP Connector tried to connect but DVT MCP Endpoint is busy.");
                return;
            }
            acquired = true;
            printStream.println("ready");
            printStream.flush();
            pid = Integer.parseInt(readLine(inputStream));
            // Create JsonRPC connector.
            final Launcher<IMcpConnector> launcher = new Launcher.Builder<IMcpConnector>()
                    .setLocalService(McpEndpoint.INSTANCE)
                    .setRemoteInterface(IMcpConnector.class)
                    .configureGson(gsonBuilder -> gsonBuilder
                            // Read JSON numbers as longs when integral, doubles otherwise.
                            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                            .setNumberToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                    )
                    .setInput(inputStream)
                    .setOutput(outputStream)
                    .validateMessages(false)
                    .create();
            if (pid != null) {
                McpEndpointLogger.INSTANCE.log(String.format("MCP Connector with pid: %d connected.", pid));
                connectors.put(pid, launcher);
            }
            // Wait for communication to be completed.
            launcher.startListening().get();
        } catch (final Exception e) {
            McpEndpointLogger.INSTANCE.log("Unexpected error while creating JsonRPC socket for MCP Endpoint!", e);
        } finally {
            if (acquired) {
                busy.set(false);
            }
            if (pid != null) {
                connectors.remove(pid);
                McpEndpointLogger.INSTANCE.log(String.format("MCP Connector with pid: %d disconnected.", pid));
            }
            try {
                accepted.close();
            } catch (final IOException e) {
                McpEndpointLogger.INSTANCE.log("Failed to close connection socket!", e);
            }
        }
    }

    private static String readLine(final InputStream in) throws IOException {
        final StringBuilder sb = new StringBuilder();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }

    public abstract McpEndpointType getEndpointType();

    protected InetAddress resolveAddress() {
        // Bind locally unless the variable is set to false.
        final String bindLocally = System.getenv(localEndpointEnvVar);
        final boolean local = !"false".equalsIgnoreCase(bindLocally);
        InetAddress address = null;
        // If to bind locally use the loop back address.
        try {
            if (local) {
                address = InetAddress.getLoopbackAddress();
            } else {
                // Bind to all interfaces.
                address = InetAddress.getByAddress(new byte[]{0, 0, 0, 0});
            }
        } catch (final Exception e) {
            McpEndpointLogger.INSTANCE.log("Failed to find address to bind!", e);
        }
        return address;
    }

    protected int findAvailablePort(final InetAddress address) {
        int startPort = 0;
        int endPort = 0;
        try {
            // Find port range
            final String start = System.getenv(portStartEnvVar);
            if (start != null && !start.isEmpty()) {
                startPort = Integer.parseInt(start);
            }
            final String end = System.getenv(portEndEnvVar);
            if (end != null && !end.isEmpty()) {
                endPort = Integer.parseInt(end);
            }
        } catch (final Exception e) {
            McpEndpointLogger.INSTANCE.log("Failed to find valid port in range " + portStartEnvVar + " - " + portEndEnvVar + " !", e);
        }
        int port = 0;
        if (startPort != 0 && endPort != 0) {
            // Find first available port in range.
            port = DVTUtilsCommon.INSTANCE.getFirstAvailablePortInRange(startPort, endPort, address);
        }
        return port;
    }

    protected String buildEndpointId() {
        if (endpointId == null) {
            endpointId = LocalDateTime.now().format(McpEndpointLogger.DATE_FORMATER) + ".mcp.ide";
        }
        return endpointId;
    }

    protected void cleanupIfEnabled() {
        final String shouldCleanup = System.getenv(cleanupEnvVar);
        if (!Boolean.parseBoolean(shouldCleanup)) {
            return;
        }
        LogViewerAIUtils.deleteIndexDirectory();
    }

    protected abstract boolean canAccept();

    protected abstract Set<String> getProjectPaths();

    protected abstract Map<String, String> getProjectState();

    protected abstract String getLintingArguments();

    protected abstract String getHostPlatform();

    protected abstract String getVersion();

    protected abstract void onStarted();
}
