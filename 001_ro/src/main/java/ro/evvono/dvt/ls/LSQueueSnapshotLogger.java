package ro.evvono.dvt.ls;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Logs the different states of the queue and each event in a particular time.
 */
public enum LSQueueSnapshotLogger {

    INSTANCE;

    private File file;

    private QueueSnapshot queueSnapshot = new QueueSnapshot();

    /**
     * Together with previousRunningTaskHashcode, this keeps the same over-threshold task from
     * being written more than once. Both start at zero.
     */
    private int lastExceedingTimeTaskHashCode;

    private int previousRunningTaskHashcode;

    private final Gson gson = new GsonBuilder().create();

    /**
     * The limit bounds memory: once it is exceeded, the oldest events are dropped first.
     */
    private static final int MAX_SNAPSHOT_EVENTS = 900;

    public final String START_PROCESSING_FORMAT = "Start Processing %s(%s) after %s ms";

    public final String SCHELDULE_REQUEST = "Add %s(%s)";

    public final String FINISHED_RUNNING_FORMAT = "Finished running %s(%s) at %s";

    public static final Set<String> QUEUE_SNAPSHOT_WHITELIST = new HashSet<>(
            Arrays.asList("dvt.build.startBuild", "dvt/lazyTree",
                    "dvt/fixDatabaseOutOfSync", "verissimo/session/start",
                    "verissimo/lint/rerun", "verissimo/autocorrect/check/computeEdits",
                    "verissimo/autocorrect/error/computeEdits",
                    "verissimo/ai/autocorrect/applyEdits",
                    "verissimo/lint/file",
                    "dvt/projectStatistics/collect",
                    "dvt/build/buildParserProfile",
                    "textDocument/didSave",
                    "textDocument/didSaveMultipleFiles",
                    "dvt.build.incrementalBuild"));

    /**
     * Sets file where to log queue snapshots
     *
     * @param file
     */
    public void setFile(File file) {
        this.file = file;
    }

    public enum EVENT_TYPE {
        ADD,
        BEGIN_EXEC,
        FINISH_EXEC
    }

    /**
     * Represent an event on the queue for post-analysis process
     */
    public static class QueueEvent {

        public QueueEvent(String event, long timestamp) {
            super();
            this.event = event;
            this.timestamp = timestamp;
        }

        @SerializedName("event")
        public String event;

        @SerializedName("timestamp")
        public long timestamp;

    }

    /**
     * Represent a snapshot state of the queue, which maximum number of events is always the
     * {@link LSQueueSnapshotLogger#MAX_SNAPSHOT_EVENTS}
     */
    public static class QueueSnapshot {

        @SerializedName("reason")
        public String reason;

        @SerializedName("queue")
        public BlockingDeque<QueueEvent> queue = new LinkedBlockingDeque<>();
    }

    /**
     * Adds a new entry in the snapshot
     *
     * @param task
     * @param exec
     * @param <E>
     */
    public <E extends LSExecutor.LSTask<?, ?>> void addQueueSnapshot(E task, EVENT_TYPE exec) {

        // return if task is null
        if (task == null) {
            return;
        }

        // The BEGIN_EXEC wait is measured from this enqueue timestamp. For a task queued at 1000
        // ms and started at 1250 ms, the logged wait is 250 ms.
        long enqueueTimestamp = task.getStartTimestamp();

        String message;

        // message
        switch (exec) {
            case ADD:
                message = String.format(SCHELDULE_REQUEST, task.getName(), task.hashCode());
                break;
            case BEGIN_EXEC:
                message = String.format(START_PROCESSING_FORMAT, task.getName(), task.hashCode(),
                        (System.currentTimeMillis() - enqueueTimestamp));
                break;
            case FINISH_EXEC:
                message = String.format(FINISHED_RUNNING_FORMAT, task.getName(), task.hashCode(), System.currentTimeMillis());
                break;
            default:
                message = "Unrecognized event: " + exec;
        }

        // Each event's own timestamp is the logging time, not the task's enqueue time.
        queueSnapshot.queue.add(new QueueEvent(message, System.currentTimeMillis()));

        // Make sure the current size of the queue doesn't exceed MAX_SNAPSHOT_EVENTS elements
        while (queueSnapshot.queue.size() > MAX_SNAPSHOT_EVENTS) {
            // With the default case, an unknown event type is still recorded with a fallback
            // message instead of being skipped.
            queueSnapshot.queue.poll();
        }
    }

    /**
     * Writes the whole snapshot in a file if the {@code runningTask} is in queue waiting more than
     * the "DVT.collectTasksQueueSnapshotAutomatically.threshold" preference value in msecs.
     *
     * @param runningTask
     * @param previousTask
     */
    public void printQueueSnapshots(LSExecutor.LSTask<?, ?> runningTask, LSExecutor.LSTask<?, ?> previousTask) {
        // ensure the caller doesn't pass null runningTask or other
        if (runningTask == null || previousTask == null) {
            return;
        }

        // previousRunningTaskHashcode is never assigned in this class, so this comparison only
        // rules out an id that equals its initial zero.
        int id = previousTask.hashCode();

        int autoCollectThreshold = LSPreferencesManager.INSTANCE
                .getCurrentPreferenceValueAsInt("DVT.collectTasksQueueSnapshotAutomatically.threshold");

        boolean taskExceededTimeInQueue = LSExecutor.INSTANCE.taskExceededTimeInQueue(autoCollectThreshold);

        /*
         * this condition means we are on the part of the queue that we should not log(process other tasks from time to
         * time)
         */
        if (!taskExceededTimeInQueue) {
            return;
        }

        // if we should collect queue snapshots automatically
        if (LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean("DVT.collectTasksQueueSnapshotAutomatically.enable")) {

            // if we already logged this
            if (lastExceedingTimeTaskHashCode != runningTask.hashCode() && previousRunningTaskHashcode != id) {

                lastExceedingTimeTaskHashCode = runningTask.hashCode();
                queueSnapshot.reason = String.format("%s(%s) is waiting more than %s ms threshold", runningTask.getName(),
                        runningTask.hashCode(), autoCollectThreshold);

                // The file is opened in append mode and each snapshot ends with ",\n", so the file
                // holds a comma-separated series of JSON objects, not one complete JSON document.
                try (Writer writer = new BufferedWriter(new FileWriter(file, true));) {
                    gson.toJson(queueSnapshot, writer);
                    writer.write(",\n");
                    writer.flush();

                    // clear the current queue
                    queueSnapshot.reason = "";
                    // The buffer is cleared only after a successful write; if the write fails, the
                    // events are kept for the next attempt.
                    queueSnapshot.queue.clear();

                } catch (IOException e) {
                    DVTLogger.INSTANCE.logError(e.getMessage());
                }
            }
        }
    }
}
