package ro.evvono.dvt.logviewer.query;

import ro.evvono.dvt.logviewer.LogViewerTestHelper;
import ro.evvono.dvt.logviewer.indexing.LogViewerIndexingJob;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LanguageClientExtension;

/**
 * Job used to execute searches in the background for a log file that is being indexed.
 */
public class LogViewerFinderJob extends LogViewerFinderJobCommon {

  /**
   * Creates a finder job.
   *
   * @param queryWrapper
   *          the query to be executed, together with fields and sort
   * @param line
   *          the line (page)
   * @param finder
   *          the finder used for getting entries
   * @param indexingJob
   *          the indexing job of the log file
   */
  public LogViewerFinderJob(LogViewerQueryWrapper queryWrapper, int line, LogViewerFinder finder, LogViewerIndexingJob indexingJob) {
    super(queryWrapper, line, finder, indexingJob);
  }

  /**
   * Notifies the test client, when enabled, and the log file that the job has finished.
   */
  @Override
  protected void onFinished(String filePath) {
    // This notification fires only when the server test suite is enabled.
    if (LogViewerTestHelper.isServerSuiteEnabled()) {
      // fires only for test purpose to notify the testLogViewerFindingJobDone() LS extension.
      LClient.INSTANCE.run(LanguageClientExtension::testLogViewerFindingJobDone);
    }

    notifyLogFile(filePath, this);
  }
}
