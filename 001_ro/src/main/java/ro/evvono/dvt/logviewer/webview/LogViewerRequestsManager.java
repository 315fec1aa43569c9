/*
 * Forwards Log Viewer state updates to the connected client through a single enum instance. Each
 * method except updateLogEntries passes its params object unchanged to LClient.INSTANCE.run. It
 * does so with a lambda that calls the matching client method on the ext object it is given.
 * updateLogEntries first checks LogViewerTestHelper: when the server test suite is enabled, it
 * keeps the entries in the helper and sends nothing. No method keeps state of its own, so calls
 * may arrive in any order.
 */
package ro.evvono.dvt.logviewer.webview;

import ro.evvono.dvt.logviewer.LogViewerTestHelper;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerSetContentFiltersParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateEntriesParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateFullIndexParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateHyperlinksParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateIndexingProgressParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateProjectAssociationParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateResultsNumberParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateTabSizeParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateFirstLineMessagePreviewParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerUpdateAutoDetectSimulatorPrefParams;
import ro.evvono.dvt.ls.LClient;

/**
 * Provides connection with the client from which the Log Viewer webview belongs to.
 *
 */
public enum LogViewerRequestsManager implements ILogViewerRequestsManager {
  /**
   * The only instance of the enum; callers reach every forwarding method through INSTANCE.
   */
  INSTANCE;

  @Override
  public void updateLogEntries(LogViewerUpdateEntriesParams logViewerUpdateEntriesParams) {
    // With the server suite enabled, the entries params go to LogViewerTestHelper in place of the
    // client, so no update is sent.
    if (LogViewerTestHelper.isServerSuiteEnabled()) {
      LogViewerTestHelper.setEntriesParams(logViewerUpdateEntriesParams);
    } else {
      LClient.INSTANCE.run(ext -> ext.logViewerUpdateEntries(logViewerUpdateEntriesParams));
    }
  }

  @Override
  public void updateFullIndexOpState(LogViewerUpdateFullIndexParams logViewerUpdateFullIndexParams) {
    // Unlike updateLogEntries, this sends to the client even when the server suite is enabled; the
    // same holds for every method below.
    LClient.INSTANCE.run(ext -> ext.logViewerUpdateFullIndexState(logViewerUpdateFullIndexParams));
  }
  
  @Override
  public void updateResultsNumber(LogViewerUpdateResultsNumberParams logViewerUpdateResultsNumberParams) {
    LClient.INSTANCE.run(ext -> ext.updateResultsNumber(logViewerUpdateResultsNumberParams));
  }
  
  @Override
  public void updateProjectAssociation(LogViewerUpdateProjectAssociationParams params) {
    LClient.INSTANCE.run(ext -> ext.logViewerUpdateProjectAssociation(params));
  }
  
  @Override
  public void updateIndexingProgress(LogViewerUpdateIndexingProgressParams params) {
    LClient.INSTANCE.run(ext -> ext.logViewerUpdateIndexingProgress(params));
  }

  @Override
  public void updateHyperlinks(LogViewerUpdateHyperlinksParams params) {
    LClient.INSTANCE.run(ext -> ext.logViewerUpdateHyperlinks(params));
  }

  @Override
  public void updateContentFilters(LogViewerSetContentFiltersParams params) {
    LClient.INSTANCE.run(ext -> ext.logViewerSetContentFilters(params));
  }

  /**
   * These last three methods forward exactly like the ones above: the lambda runs the named client
   * method with the params as given.
   */
  public void updateTabSize(LogViewerUpdateTabSizeParams params) {
    LClient.INSTANCE.run(ext -> ext.logViewerUpdateTabSize(params));
  }

  public void updateFirstLineMessagePreview(LogViewerUpdateFirstLineMessagePreviewParams params) {
    LClient.INSTANCE.run(ext -> ext.logViewerUpdateFirstLineMessagePreview(params));
  }

  public void updateAutoDetectSimulatorPref(LogViewerUpdateAutoDetectSimulatorPrefParams params) {
    LClient.INSTANCE.run(ext -> ext.logViewerUpdateAutoDetectSimulatorPref(params));
  }
}
