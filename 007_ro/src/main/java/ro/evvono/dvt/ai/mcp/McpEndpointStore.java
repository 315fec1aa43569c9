/*
 * Hands out one shared endpoint manager through an enum singleton, creating it on first use; the
 * volatile field and double-checked locking ensure concurrent first callers all receive the same
 * instance.
 */
package ro.evvono.dvt.ai.mcp;

public enum McpEndpointStore {
    INSTANCE;

    private volatile McpIdeEndpointManager managerInstance;

    public McpEndpointManagerCommon get() {
        if (managerInstance != null) {
            return managerInstance;
        }

        synchronized (this) {
            if (managerInstance == null) {
                managerInstance = new McpIdeEndpointManager();
            }
            return managerInstance;
        }
    }
}
