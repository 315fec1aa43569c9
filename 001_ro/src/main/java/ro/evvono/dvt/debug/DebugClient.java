package ro.evvono.dvt.debug;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.eclipse.lsp4j.debug.services.IDebugProtocolClient;

/**
 * DebugClient class used to manage the connection with the debug client.
 */
public enum DebugClient {
    INSTANCE;

    /**
     * Atomic so that the connection thread and request threads see the same client without
     * locking.
     */
    private final AtomicReference<IDebugProtocolClient> clientReference = new AtomicReference<>();

    /**
     * Connects the debug client to the debug server.
     */
    public void connect(IDebugProtocolClient client) {
        clientReference.set(client);
    }

    /**
     * Disconnects the debug client from the debug server.
     */
    public void disconnect() {
        clientReference.set(null);
    }

    /**
     * Checks if the debug client is connected to the debug server.
     *
     * @return true if the debug client is connected, false otherwise
     */
    public boolean isConnected() {
        if (clientReference.get() != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Runs a given consumer with the debug client, or the default runnable if the debug client is not connected.
     *
     * @param consumer the consumer to run with the debug client
     * @param defaultRunnable the default runnable to run if the debug client is not connected
     */
    public void run(Consumer<IDebugProtocolClient> consumer, Runnable defaultRunnable) {
        IDebugProtocolClient client = clientReference.get();
        if (client != null) {
            // When no client is connected and no default is given, the call does nothing.
            consumer.accept(client);
        } else if (defaultRunnable != null) {
            defaultRunnable.run();
        }
    }

    /**
     * Runs a given consumer with the debug client.
     *
     * @param consumer the consumer to run with the debug client
     */
    public void run(Consumer<IDebugProtocolClient> consumer) {
        run(consumer, null);
    }
}
