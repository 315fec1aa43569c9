/*
 * Runs language-server work one task at a time on a daemon executor thread that drains a blocking
 * deque, while a daemon monitor thread polls every 500 ms and tells the client when the head of
 * the queue or the running task has waited or run for at least a second. Callers wrap a function
 * in an LSTask through a schedule overload and get back the task's future; scheduleCritical pushes
 * to the head instead of the tail. Semantic-token range requests can be held in a single slot
 * instead of queued, and enter the queue only when addLastDelayedSemanticTokensTaskToQueue is
 * called. The two threads share the current task, its start time and the processing flags through
 * atomics.
 */
package ro.evvono.dvt.ls;

import java.util.Objects;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.SemanticTokens;
import org.eclipse.lsp4j.SemanticTokensRangeParams;

import ro.evvono.dvt.logging.UnloggableException;
import ro.evvono.dvt.ls.build.LSIncrementalBuildManager;
import ro.evvono.dvt.ls.diagnostics.LSThreadDumpCollector;
import ro.evvono.dvt.ls.highlight.SemanticHighlightManager;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTFileUtils;

public enum LSExecutor
{
    INSTANCE;

    /**
     * Cleared by stop(); both thread loops and every schedule method check it, so after stop
     * nothing new is queued and the loops exit on their next pass.
     */
    private final AtomicBoolean isRunning = new AtomicBoolean(true);

    /**
     * schedule appends at the tail, scheduleCritical inserts at the head, and the executor thread
     * takes from the head.
     */
    private final BlockingDeque<LSTask<?, ?>> queue = new LSQueue<>();

    // Holds the last delayed textDocument/semanticTokens/range task. It is submitted for
    // processing by addLastDelayedSemanticTokensTaskToQueue().
    private LSTask<SemanticTokensRangeParams, SemanticTokens> lastDelayedSemanticTokensTask;

    /*
    * Last task start timestamp
    * */
    private AtomicLong currentTaskStartTimestamp = new AtomicLong(0);

    /**
     * True from the moment the executor thread takes a task until its finally block;
     * taskExceededTimeThreshold reads it with currentTaskStartTimestamp to time the running task.
     */
    private AtomicBoolean processingTask = new AtomicBoolean(false);
    /**
     * Records whether the monitor last sent a "processing" status of true, so each show or hide is
     * sent to the client once instead of on every poll.
     */
    private AtomicBoolean processingTaskIndicatorVisible = new AtomicBoolean(false);

    private AtomicReference<LSTask<?, ?>> currentTask = new AtomicReference<>(null);

    /**
     * The monitor shows the processing indicator once a task has waited or run this long.
     */
    private static final long TASK_EXCEEDED_THRESHOLD_MS = 1000 * 1;      // 1 seconds

    private static final long MONITOR_POLL_INTERVAL_MS = 500;

    /**
     * The wrapped function receives a cancellation check and the params; run completes the future
     * with its result or its exception. Equality ignores the function and the request id.
     */
    public static class LSTask<P, R> implements Runnable,
                                                CompletableFuture.AsynchronousCompletionTask
    {
        private final P params;

        private final CompletableFuture<R> future;

        private final BiFunction<BooleanSupplier, P, R> function;

        private final long startTimestamp;

        /**
         * Written by taskExceededTimeInQueue for every queued task while a whitelisted task runs,
         * and subtracted there from the head task's elapsed time.
         */
        private long excludedWaitMillis;

        private final String name;

        private final String requestId;

        public LSTask(P params, BiFunction<BooleanSupplier, P, R> function, long startTimestamp,
                String name, String requestId)
        {
            this.params = params;
            this.function = function;
            this.startTimestamp = startTimestamp;
            this.future = new CompletableFuture<>();
            this.name = name;
            this.requestId = requestId;
        }

        @Override
        public void run()
        {
            try
            {
                // A task cancelled before it starts never runs its function; passing
                // future::isCancelled lets the function check for cancellation while it works.
                if (!future.isCancelled())
                {
                    R r = function.apply(future::isCancelled, params);
                    future.complete(r);
                }
            }
            catch (Throwable e)
            {
                // Any Throwable is caught so the executor thread survives; UnloggableException
                // still fails the future but is not logged.
                if (!(e instanceof UnloggableException))
                    DVTLogger.INSTANCE.logError(e);

                future.completeExceptionally(e);
            }
        }

        public CompletableFuture<R> getFuture()
        {
            return future;
        }

        @Override
        public int hashCode()
        {
            // Uses the same three fields as equals, so two tasks with the same name and params
            // created in the same millisecond are equal and hash alike.
            return Objects.hash(name, params, startTimestamp);
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;

            LSTask<?, ?> other = (LSTask<?, ?>) obj;
            if (Objects.equals(name, other.name) &&
                    Objects.equals(params, other.params) &&
                    this.startTimestamp == other.startTimestamp)
            {

                return true;
            }
            else
            {
                return false;
            }
        }

        public String getName()
        {
            return this.name;
        }

        public String getRequestId()
        {
            return this.requestId;
        }

        public P getParams()
        {
            return params;
        }

        public long getStartTimestamp()
        {
            return startTimestamp;
        }
    }

    LSExecutor()
    {
        Thread executorThread = new Thread(() ->
        {
            while (isRunning.get())
            {
                try
                {
                    // The one-second timeout lets the loop recheck isRunning even when the queue
                    // stays empty; the second isRunning check drops a task taken after stop.
                    LSTask<?, ?> task = queue.poll(1, TimeUnit.SECONDS);

                    if (task != null && isRunning.get())
                    {
                        // The start time is set before the processing flag, so once the monitor
                        // sees the flag true it reads this task's start time, not the previous
                        // one.
                        currentTaskStartTimestamp.set(System.currentTimeMillis());
                        processingTask.set(true);

                        currentTask.set(task);
                        task.run();
                        // currentTask still holds this task here, because only this thread clears
                        // it, in the finally block.
                        LSQueueSnapshotLogger.INSTANCE.addQueueSnapshot(currentTask.get(),
                                                                        LSQueueSnapshotLogger.EVENT_TYPE.FINISH_EXEC);
                        LSThreadDumpCollector.INSTANCE.stopAutomaticThreadDumpInstantly();
                    }
                }
                catch (Exception e)
                {
                    DVTLogger.INSTANCE.logError(e);
                }
                finally
                {
                    // Runs even when run or poll throws, so the monitor stops timing a task that
                    // is no longer executing.
                    processingTask.set(false);
                    currentTask.set(null);
                }
            }
        }, "LS Executor Thread");

        executorThread.setDaemon(true);
        executorThread.start();

        Thread taskMonitorThread = new Thread(() ->
        {
            while (isRunning.get())
            {
                try
                {
                    // Shows the indicator when the head task has waited or the running task has
                    // run at least 1000 ms; a task named "x" with request id "7" is labelled "x -
                    // (7)".
                    if (taskExceededTimeThreshold(true, TASK_EXCEEDED_THRESHOLD_MS) &&
                            !processingTaskIndicatorVisible.get())
                    {
                        LSTask<?, ?> task = currentTask.get();
                        String taskName = task.getName();
                        if (task.getRequestId() != null)
                        {
                            taskName = String.format("%s - (%s)",
                                                     task.getName(),
                                                     task.getRequestId());
                        }
                        ProcessingRequest p = new ProcessingRequest(true,
                                                                    taskName);

                        LClient.INSTANCE.run(extension -> extension.sendProcessingRequestStatus(p));

                        processingTaskIndicatorVisible.set(true);
                    }

                    // Hides the indicator once neither the head of the queue nor the running task
                    // is over the threshold.
                    if (!taskExceededTimeThreshold(true, TASK_EXCEEDED_THRESHOLD_MS) &&
                            processingTaskIndicatorVisible.get())
                    {
                        LClient.INSTANCE.run(extension -> extension.sendProcessingRequestStatus(new ProcessingRequest(false,
                                                                                                                      null)));

                        processingTaskIndicatorVisible.set(false);
                    }

                    // Called on every poll with the current task; the executor thread stops the
                    // automatic dump right after each task finishes.
                    LSThreadDumpCollector.INSTANCE.startAutomaticThreadDump(currentTask.get());

                    LSQueueSnapshotLogger.INSTANCE.printQueueSnapshots(queue.peek(),
                            currentTask.get());
                    Thread.sleep(MONITOR_POLL_INTERVAL_MS);
                }
                catch (Exception e)
                {
                    DVTLogger.INSTANCE.logError(e);
                }
            }
        }, "LS Task Monitor Thread");

        taskMonitorThread.setDaemon(true);
        taskMonitorThread.start();
    }

    /**
     * Stamps the task with its creation time and the current request id and appends it. After stop
     * the function never runs and the returned future is already completed with null.
     */
    public <P, R> CompletableFuture<R> schedule(BiFunction<BooleanSupplier, P, R> function,
                                                P params, String name)
    {
        if (isRunning.get())
        {
            LSTask<P, R> task = new LSTask<>(params, function, System.currentTimeMillis(), name,
                                             LServer.INSTANCE.getCurrentRequestId());
            queue.add(task);
            return task.getFuture();
        }

        return CompletableFuture.completedFuture(null);
    }

    /**
     * Adapts a function that ignores params to the two-argument form, passing null params.
     */
    public <R> CompletableFuture<R> schedule(Function<BooleanSupplier, R> function, String name)
    {
        return schedule((r, p) ->
        {
            return function.apply(r);
        }, null, name);
    }

    /**
     * The consumer overloads return null from the adapter and discard the future, so callers
     * cannot observe completion or failure.
     */
    public <P> void schedule(BiConsumer<BooleanSupplier, P> function, P params, String name)
    {
        schedule((r, p) ->
        {
            function.accept(r, p);
            return null;
        }, params, name);
    }


    public <P> void schedule(Consumer<P> function, P params, String name)
    {
        schedule((r, p) ->
        {
            function.accept(p);
            return null;
        }, params, name);
    }

    public void schedule(Runnable f, String name)
    {
        schedule((r, p) ->
        {
            f.run();
            return null;
        }, null, name);
    }

    /**
     * Same as schedule but inserts at the head, so it runs before every task already queued; the
     * runnable gets no cancellation check and the future's value is always null.
     */
    public <P, R> CompletableFuture<R> scheduleCritical(Runnable f, String name)
    {
        if (isRunning.get())
        {
            BiFunction<BooleanSupplier, Object, R> function = (r, p) ->
            {
                f.run();
                return null;
            };

            LSTask<Object, R> task = new LSTask<>(null, function, System.currentTimeMillis(), name,
                                                  LServer.INSTANCE.getCurrentRequestId());
            queue.addFirst(task);
            return task.getFuture();
        }

        return CompletableFuture.completedFuture(null);
    }

    public void stop()
    {
        isRunning.set(false);
    }

    /**
     * Example with a threshold of 1000: a head task created at t=0 makes this true from t=1000.
     * With includeQueue false only the running task is timed.
     */
    public boolean taskExceededTimeThreshold(boolean includeQueue,
            long thresholdMs)
    {
        if (includeQueue &&
                !queue.isEmpty() &&
                System.currentTimeMillis() - queue.peek().startTimestamp >= thresholdMs)
        {
            return true;
        }

        if (processingTask.get() &&
                System.currentTimeMillis() - currentTaskStartTimestamp.get() >= thresholdMs)
        {
            return true;
        }

        return false;
    }

    /**
     * Returns false while the running task's name is in the snapshot whitelist; otherwise times
     * only the head of the queue, minus its excludedWaitMillis.
     */
    public boolean taskExceededTimeInQueue(long thresholdMs)
    {
        LSTask<?, ?> processingTask = currentTask.get();
        if (processingTask != null &&
                LSQueueSnapshotLogger.QUEUE_SNAPSHOT_WHITELIST.contains(processingTask.getName()))
        {
            // Exclude wait time from queued tasks while processing a whitelisted task
            for (LSTask<?, ?> l : queue)
            {
                l.excludedWaitMillis = System.currentTimeMillis();
            }

            return false;
        }

        LSTask<?, ?> task = queue.peek();
        if (task == null)
        {
            return false;
        }

        if (!queue.isEmpty() &&
                System.currentTimeMillis() -
                        task.startTimestamp -
                        task.excludedWaitMillis >= thresholdMs)
        {
            return true;
        }

        return false;
    }

    /**
     * Returns a null-completed future when stopped or when the file has no editor or document.
     * Otherwise the new task is held aside, replacing any earlier held task, which is then never
     * queued, when the file is scheduled for incremental build, is dirty, or matches the held
     * task's file while shouldBuild is false; in every other case it is queued at once.
     */
    public CompletableFuture<SemanticTokens> scheduleSemanticTokens(SemanticTokensRangeParams params)
    {
        if (!isRunning.get())
        {
            return CompletableFuture.completedFuture(null);
        }

        String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocument().getUri());
        DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
        if (editor == null)
        {
            return CompletableFuture.completedFuture(null);
        }

        IDocument document = editor.getDocument();
        if (document == null)
        {
            return CompletableFuture.completedFuture(null);
        }

        LSTask<SemanticTokensRangeParams, SemanticTokens> newTask =
                new LSTask<>(params, SemanticHighlightManager.INSTANCE::semanticTokensRange,
                             System.currentTimeMillis(), "textDocument/semanticTokens/range",
                             LServer.INSTANCE.getCurrentRequestId());

        // True only when checkLineCount returns false and the automatic-build preference is on.
        boolean shouldBuild =
                !DVTFileUtils.getInstance().checkLineCount(document, null,
                                                          LSManager.INSTANCE.getIProject())
                        && LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean("DVT.buildAutomatically.enable");

        // Null when nothing is held, so the same-file test below is false.
        String lastFilePath = lastDelayedSemanticTokensTask == null ? null
                : LSUtils.INSTANCE.convertFileURIToFilePath(lastDelayedSemanticTokensTask.params.getTextDocument().getUri());

        if (LSIncrementalBuildManager.INSTANCE.isFileScheduledForIncremental(filePath)
                || LSEditorsManager.INSTANCE.isFileDirty(filePath)
                || (filePath.equals(lastFilePath) && !shouldBuild))
        {
            lastDelayedSemanticTokensTask = newTask;
        }
        else
            queue.add(newTask);
        return newTask.getFuture();
    }

    /**
     * Appends the held task at the tail and empties the slot; does nothing when no task is held.
     */
    public void addLastDelayedSemanticTokensTaskToQueue()
    {
        if (lastDelayedSemanticTokensTask == null)
        {
            return;
        }

        queue.add(lastDelayedSemanticTokensTask);
        lastDelayedSemanticTokensTask = null;
    }
}
