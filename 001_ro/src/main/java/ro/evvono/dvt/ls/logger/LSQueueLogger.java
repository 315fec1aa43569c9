package ro.evvono.dvt.ls.logger;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Writes a compact trace of queued document notifications, with each URI replaced by a small
 * integer id. It is active only when the DVT_LS_QUEUE_LOG_DEBUG environment variable is set.
 */
public enum LSQueueLogger {
    INSTANCE;

    /**
     * The ids are shared by both queue logs, so the same file has the same id in each. The map and
     * counter are not synchronized.
     */
    Map<String, Integer> fileUriId = new HashMap<String, Integer>();
    int currId = 1;

    private static final String QUEUE_LOG_DEBUG_TAG = "DVT_LS_QUEUE_LOG_DEBUG";
    /**
     * Read once when the class loads, so changing the variable later has no effect.
     */
    public static final boolean DVT_LS_QUEUE_LOG_DEBUG_ENABLER = System.getenv(QUEUE_LOG_DEBUG_TAG) != null;

    /**
     * Minimise logDebug function with a constant tag.
     * 
     * @param text
     */
    public void logDebug(String text) {
        DVTLogger.INSTANCE.logDebug(QUEUE_LOG_DEBUG_TAG, text);
    }

    /**
     * Minimise logQueue function with a constant tag. It tries to maintain as much as possible from the original
     * contents of the message. So it maintains the URI for the 4 queued messages that will be sent. As the queue logs
     * may become large, each file is given an id for which it can be easily traced.
     * 
     * @param paramObj, message from the queue
     * @param type, type of the message from the queue
     */
    public void logQueue(Object paramObj, String type) {
        if (!DVT_LS_QUEUE_LOG_DEBUG_ENABLER) {
            return;
        }

        String typeStr = toQueueCode(type);
        // Unknown message types are written as "? " with no id, and paramObj is never cast.
        if (typeStr.equals("?")) {
            LSLogger.INSTANCE.logQueue(typeStr + " ");
            return;
        }

        String fileUri = null;

        switch (toQueueCode(type)) {
        case "O":
            fileUri = ((DidOpenTextDocumentParams) paramObj).getTextDocument().getUri();
            break;
        case "C":
            fileUri = ((DidChangeTextDocumentParams) paramObj).getTextDocument().getUri();
            break;
        case "X":
            fileUri = ((DidCloseTextDocumentParams) paramObj).getTextDocument().getUri();
            break;
        case "S":
            fileUri = ((DidSaveTextDocumentParams) paramObj).getTextDocument().getUri();
            break;
        }

        if (fileUri != null && !fileUriId.containsKey(fileUri)) {
            // Ids start at 1 and are handed out in first-seen order. Example: the first URI gets 1
            // and the next new URI gets 2.
            fileUriId.put(fileUri, currId++);
        }

        // Example entry: "C2 " means a didChange for the file with id 2.
        LSLogger.INSTANCE.logQueue(typeStr + fileUriId.get(fileUri) + " ");
    }

    /**
     * Minimise logReorderedQueue function with a constant tag. It tries to maintain as much as possible from the
     * original contents of the message. So it maintains the URI for the 4 queued messages that will be sent. As the
     * reordered queue logs may become large, each file is given an id for which it can be easily traced.
     * 
     * @param paramObj, message from the queued map of which the messages are sorted
     * @param type, type of the message from the queued map of which the messages are sorted
     */
    public void logReorderedQueue(Object paramObj, String type) {
        if (!DVT_LS_QUEUE_LOG_DEBUG_ENABLER) {
            return;
        }

        String typeStr = toQueueCode(type);
        if (typeStr.equals("?")) {
            LSLogger.INSTANCE.logReorederdQueue(typeStr + " ");
            return;
        }

        String fileUri = null;

        switch (toQueueCode(type)) {
        case "O":
            fileUri = ((DidOpenTextDocumentParams) paramObj).getTextDocument().getUri();
            break;
        case "C":
            fileUri = ((DidChangeTextDocumentParams) paramObj).getTextDocument().getUri();
            break;
        case "X":
            fileUri = ((DidCloseTextDocumentParams) paramObj).getTextDocument().getUri();
            break;
        case "S":
            fileUri = ((DidSaveTextDocumentParams) paramObj).getTextDocument().getUri();
            break;
        }

        if (fileUri != null && !fileUriId.containsKey(fileUri)) {
            fileUriId.put(fileUri, currId++);
        }

        LSLogger.INSTANCE.logReorederdQueue(typeStr + fileUriId.get(fileUri) + " ");

    }

    /**
     * Maps an LSP notification method name to a one-letter code. An unrecognized method gives "?".
     */
    private String toQueueCode(String queueType) {
        switch (queueType) {
        case "textDocument/didOpen":
            return "O";
        case "textDocument/didChange":
            return "C";
        case "textDocument/didClose":
            return "X";
        case "textDocument/didSave":
            return "S";
        default:
            return "?";
        }
    }

    /**
     * Writes the text directly to the reordered queue log.
     * 
     * @param text
     */
    public void logReorderedQueue(String text) {
        LSLogger.INSTANCE.logReorederdQueue(text);
    }
}
