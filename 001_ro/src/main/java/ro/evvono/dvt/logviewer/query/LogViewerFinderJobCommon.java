package ro.evvono.dvt.logviewer.query;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import ro.evvono.dvt.logviewer.BaseLogViewerJob;
import ro.evvono.dvt.logviewer.LogFileManager;
import ro.evvono.dvt.logviewer.LogViewerConsole;
import ro.evvono.dvt.logviewer.LogViewerConst;
import ro.evvono.dvt.logviewer.LogViewerFile;
import ro.evvono.dvt.logviewer.indexing.LogViewerIndexingJob;
import ro.evvono.dvt.logviewer.indexing.LogViewerIndexingWorker;
import ro.evvono.dvt.logviewer.webview.LogViewerRequestsManager;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateEntriesParams;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;

/**
 * Background job that fetches, with a {@link LogViewerFinder}, the pages requested for a query while the log file is
 * being indexed, and sends the found entries to the webview.
 */
public abstract class LogViewerFinderJobCommon extends BaseLogViewerJob {

  /** The query to be searched */
  private final LogViewerQueryWrapper queryWrapper;

  /** The finder used for getting the entries */
  private final LogViewerFinder finder;

  private final LogViewerIndexingJob indexingJob;

  /**
   * The lines (pages) to be searched using the given {@link #queryWrapper}. The loop of {@link #execute()} runs while
   * this list is not empty.
   */
  private final LinkedList<Integer> pendingLines;

  /**
   * The entries that match the query for a given line (page)
   *
   * @see #execute()
   */
  private List<LogViewerEntry> entries;

  /**
   * Creates a background job for finder operations.
   *
   * @param queryWrapper
   *          the query to be searched
   * @param line
   *          the first position (page) to be searched
   * @param finder
   *          to be used further in the jobs for getting entries
   * @param indexingJob
   *          the indexing job of the log file
   */
  protected LogViewerFinderJobCommon(LogViewerQueryWrapper queryWrapper, int line, LogViewerFinder finder, LogViewerIndexingJob indexingJob) {
    super(LogViewerConst.finderJobName(indexingJob.getFilePath()));
    this.queryWrapper = queryWrapper;
    this.finder = finder;
    this.indexingJob = indexingJob;
    pendingLines = new LinkedList<>();
    addPendingLine(line);
  }

  /**
   * Searches every pending line (page) with the {@link #finder} and sends the entries to the webview. A page is
   * searched again, after waiting for the indexing to progress, until it is complete; then it is committed into the
   * finder and removed from {@link #pendingLines}.
   */
  @Override
  protected void execute() {
    long time = System.currentTimeMillis();
    String togetherId = indexingJob.getFilePath();

    try {
      indexingJob.awaitStart();
      List<LogViewerEntry> lastEntries = Collections.emptyList();

      while (!isStopRequested() && hasPendingLines()) {
        // The head of the list is only peeked here, so an incomplete page stays pending and is
        // searched again.
        int position;
        synchronized (pendingLines) {
          position = pendingLines.peek();
        }

        boolean isFinished = indexingJob.isFinished();
        // Tailing mode is used only once indexing has finished.
        finder.setTailing(isFinished);

        entries = finder.getEntries(queryWrapper, position, this::isStopRequested);

        // The page is complete if the indexing job is finished or the indexing workers have caught up with it
        boolean finished = isFinished || isCaughtUp();

        refreshEntries();

        // Send the entries when the page is complete or when they changed
        if (finished || !Objects.equals(lastEntries, entries)) {
          LogViewerUpdateEntriesParams updateEntriesParam = //
              new LogViewerUpdateEntriesParams(togetherId, position, entries, finished);

          // send the information to the WebView using the language server
          LogViewerRequestsManager.INSTANCE.updateLogEntries(updateEntriesParam);
        }

        if (!finished) {
          // the entries will be different as soon as the indexing job is progressing
          finder.reset();
          lastEntries = entries;
          // wait for the indexing to progress
          indexingJob.awaitWorkers(1);
          continue;
        }

        // Completed pages leave the queue in order and become the cached page of the finder.
        synchronized (pendingLines) {
          pendingLines.pop();
        }
        finder.commitPosition(position);
        long elapsed = System.currentTimeMillis() - time;
        LogViewerConsole.INSTANCE.logInfo( //
            LogViewerConst.finderResultMessage(togetherId, queryWrapper.getName(), entries.size(), position, elapsed));
        time = System.currentTimeMillis();
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    } finally {
      onFinished(togetherId);
    }
  }

  /** Callback method for subclasses */
  protected abstract void onFinished(String filePath);

  /** Notifies the log file that the finder job has finished, and logs when the job was stopped. */
  protected void notifyLogFile(String filePath, LogViewerFinderJob job) {
    LogViewerFile logFile = LogFileManager.INSTANCE.getLogFile(filePath);
    if (logFile != null) {
      logFile.onFinderFinished(job);
    }

    if (isStopRequested()) {
      LogViewerConsole.INSTANCE.logInfo(LogViewerConst.canceledMessage(getName()));
    }
  }

  @Override
  protected Objection createObjection() {
    return Objection.LOG_VIEWER_PAGE;
  }

  /**
   * Processes the unstructured entries of the current result.
   */
  private void refreshEntries() {
    if (entries == null || entries.isEmpty()) {
      return;
    }

    entries.stream().forEach(logViewerEntry -> {
      if (logViewerEntry.isUnstructured()) {
        logViewerEntry.removeMessage();
      }
    });
  }

  /** Checks if the indexing workers needed by the current entries are finished. */
  private boolean isCaughtUp() {
    if (entries == null) {
      return false;
    }

    Set<LogViewerIndexingWorker> workers = indexingJob.getWorkers();

    // With less entries than a page, every worker must be finished
    if (entries.size() < 100) {
      return workers.stream().allMatch(LogViewerIndexingWorker::isFinished);
    }

    // Every worker before the ones reached by the current entries must be finished
    final int numOfPassedWorkers = countPassedWorkers(workers);
    // The loop assumes the set iterates workers in index order, since it stops at the first index
    // that is not yet passed.
    for (LogViewerIndexingWorker worker : workers) {
      if (worker.getWorkerIndex() >= numOfPassedWorkers) {
        break;
      }
      if (!worker.isFinished()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns, over all the current entries, the largest number of leading workers whose first line is not after the
   * line of the entry.
   *
   * @param workers
   *          the indexing workers
   */
  private int countPassedWorkers(Set<LogViewerIndexingWorker> workers) {
    int countMax = 0;

    for (LogViewerEntry entry : entries) {
      int line = entry.getLogLine();
      int count = 0;

      // Counts leading workers, in iteration order, whose first line is at or before the entry
      // line. The loop body is empty on purpose.
      for (Iterator<LogViewerIndexingWorker> itr = workers.iterator(); 
          itr.hasNext() && line >= itr.next().getFirstLine(); 
          ++count) {
      }

      if (count > countMax) {
        countMax = count;
      }
    }

    return countMax;
  }

  /** Adds a line (position on the viewer) to the list. */
  public void addPendingLine(int position) {
    // Lines are queued in arrival order, and duplicates are kept.
    synchronized (pendingLines) {
      pendingLines.add(position);
    }
    LogViewerConsole.INSTANCE.logInfo(LogViewerConst.finderPageMessage(indexingJob.getFilePath(), queryWrapper.getName(), position));
  }

  /** Checks, under the list lock, whether any line (page) is still pending. */
  private boolean hasPendingLines() {
    synchronized (pendingLines) {
      return !pendingLines.isEmpty();
    }
  }

  public LogViewerQueryWrapper getQueryWrapper() {
    return queryWrapper;
  }

  public LogViewerFinder getFinder() {
    return finder;
  }
}
