package ro.evvono.dvt.ls.logger;

/**
 * Buffers build log text until it is taken and sent to the client.
 */
public enum LogBuffer {
    INSTANCE;

    /**
     * Shared by logging threads and BuildLogWatcher, so every access is synchronized.
     */
    private StringBuilder buffer = new StringBuilder();

    public synchronized void add(String message) {
        buffer.append(message);
    }

    /**
     * Takes the contents and empties the buffer in one step, so no text is lost or sent twice.
     */
    public synchronized String get() {
        String content = buffer.toString();
        buffer = new StringBuilder();
        return content;
    }


}
