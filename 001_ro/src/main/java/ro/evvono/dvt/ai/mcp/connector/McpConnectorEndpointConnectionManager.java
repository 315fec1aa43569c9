/*
 * Opens socket connections to endpoints described by registry entries and runs a short text
 * handshake on each. It then hands the socket to an lsp4j launcher, whose remote proxy calls the
 * endpoint and whose local service is McpConnector. Live connections are kept by registry id and
 * removed when their listener ends. When connecting fails for any reason other than a busy
 * endpoint, the registry's files are deleted before the error is rethrown.
 */
package ro.evvono.dvt.ai.mcp.connector;

import com.google.gson.ToNumberPolicy;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.lsp4j.jsonrpc.Launcher;

import ro.evvono.dvt.ai.mcp.IMcpEndpoint;
import ro.evvono.dvt.ai.mcp.McpEndpointLogger;
import ro.evvono.dvt.ai.mcp.McpRegistry;
import ro.evvono.dvt.ai.mcp.exceptions.EndpointBusyException;

public class McpConnectorEndpointConnectionManager {

    /**
     * The first attempt waits 400 ms, and a timed-out attempt is retried once with 800 ms.
     */
    private static final int CONNECT_TIMEOUT_MS = 400;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * The map is shared between callers of connect and the executor threads that remove closed
     * connections, hence a concurrent map.
     */
    private final Map<String, McpConnectorEndpointConnectionRecord> connections = new ConcurrentHashMap<>();

    public McpConnectorEndpointConnectionRecord getRecord(String endpointId) {
        return connections.get(endpointId);
    }

    public McpConnectorEndpointConnectionRecord getFirstRecord() {
        // Returns whichever entry the map yields first, as it keeps no order, or null when nothing
        // is connected.
        return connections.values().stream().findFirst().orElse(null);
    }

    public Set<Map.Entry<String, McpConnectorEndpointConnectionRecord>> getEntries() {
        return connections.entrySet();
    }

    public McpConnectorEndpointConnectionRecord connect(McpRegistry registry) throws Exception {
        try {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(registry.getHost(), registry.getPort()), CONNECT_TIMEOUT_MS);
            } catch (SocketTimeoutException e) {
                // Retries with a new Socket object after the first timeout, since a failed connect closes the socket.
                socket = new Socket();
                socket.connect(new InetSocketAddress(registry.getHost(), registry.getPort()), CONNECT_TIMEOUT_MS * 2);
            }

            // The endpoint must send a first line before anything else. A busy reply closes the
            // socket there, and the exception thrown below skips the registry cleanup.
            boolean isBusy = isEndpointBusy(socket, registry.getId());
            if (isBusy) {
                throw new EndpointBusyException("busy");
            }

            sendConnectorPid(socket, registry.getId());
            McpConnectorLogger.INSTANCE.log("Connected to '" + registry.getId() + "' endpoint");

            Launcher<IMcpEndpoint> launcher = new Launcher.Builder<IMcpEndpoint>()
                .setLocalService(McpConnector.INSTANCE)
                .setRemoteInterface(IMcpEndpoint.class)
                .setInput(socket.getInputStream())
                .setOutput(socket.getOutputStream())
                .configureGson(gsonBuilder -> {
                    // The LONG_OR_DOUBLE policies make Gson read whole JSON numbers as Long
                    // instead of Double for values parsed into Object or Number.
                    gsonBuilder.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE);
                    gsonBuilder.setNumberToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE);
                })
                .validateMessages(false)
                .create();

            McpConnectorEndpointConnectionRecord connectionRecord = new McpConnectorEndpointConnectionRecord(socket, launcher);
            // The record is stored before listening starts so that onConnectionClosed can look it
            // up by id.
            connections.put(registry.getId(), connectionRecord);

            Future<Void> startFuture = launcher.startListening();
            onConnectionClosed(startFuture, registry.getId());

            return connectionRecord;
        } catch (EndpointBusyException e) {
            throw e;
        } catch (Exception e) {
            McpConnectorLogger.INSTANCE.log("Found invalid registry with id: " + registry.getId() + "!", e);
            McpConnectorLogger.INSTANCE.log("Deleting invalid registry...");

            try {
                // The registry file is deleted first. If that fails, the status file is left and
                // the failure is only logged, and the original error is still rethrown.
                Files.delete(new File(McpEndpointLogger.INSTANCE.getRegistryDir(), registry.getId()).toPath());
                Files.delete(new File(McpEndpointLogger.INSTANCE.getRegistryDir(), registry.getId() + ".status").toPath());
                McpConnectorLogger.INSTANCE.log("Succesfully deleted registry with id: " + registry.getId());
            } catch (IOException ex) {
                McpConnectorLogger.INSTANCE.log("Failed to delete registry with id: " + registry.getId(), ex);
            }

            throw e;
        }
    }

    private void sendConnectorPid(Socket socket, String endpointId) {
        try {
            PrintStream printStream = new PrintStream(socket.getOutputStream());
            // Sends this process's pid as one text line right after the handshake. A write failure
            // is only logged, and the connection goes ahead.
            printStream.println(ProcessHandle.current().pid());
        } catch (IOException e) {
            McpConnectorLogger.INSTANCE.log("Failed to write connector pid for '" + endpointId + "' endpoint!");
        }
    }

    private boolean isEndpointBusy(Socket socket, String endpointId) throws IOException {
        Scanner scanner = new Scanner(socket.getInputStream());
        // If the stream ends before a line arrives, nextLine throws, and connect treats the entry
        // as an invalid registry.
        if ("busy".equals(scanner.nextLine())) {
            scanner.close();
            socket.close();

            McpConnectorLogger.INSTANCE.log("'" + endpointId + "' endpoint is busy");
            return true;
        }

        return false;
    }

    private void onConnectionClosed(Future<Void> startListeningFuture, String endpointId) {
        // An executor thread blocks on the listener future until the connection ends.
        McpConnectorEndpointConnectionRecord connectionRecord = connections.get(endpointId);
        // supplyAsync moves the blocking get onto the executor so the caller returns at once, and
        // a failure of get is rethrown unchecked.
        CompletableFuture.supplyAsync(() -> {
            try {
                return startListeningFuture.get();
            } catch (Exception e) {
                throw new CompletionException(e);
            }
        }, executor).thenRun(() -> {
            try {
                // Closing the socket releases it once the listener has finished reading.
                connectionRecord.getSocket().close();
            } catch (IOException ignored) {
            }

            // Removed only while the entry still holds this record, so a newer connection
            // registered under the same id is kept.
            connections.remove(endpointId, connectionRecord);
        });
    }
}
