package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.logviewer.query.LogViewerEntry;

/**
 * The parameters containing the result of the completed query. This event is sent by the LSP server to the client when the query's execution is completed.
 * Contains the LLV entries.
 *
 */
public class LogViewerUpdateEntriesParams {

  /**
   * The location of the log file on the file system.
   */
  @SerializedName("filePath")
  private final String filePath;
  
  /**
   * The index of the window for which the entries where retrieved.
   */
  @SerializedName("pageIndex")
  private final int pageIndex;
  
  /**
   * The list of LLV entries.
   */
  @SerializedName("entries")
  private final List<LogViewerEntry> entries;
  
  /**
   * indicates if it can be performed any other operation(eg: applying filter) after updating the results 
   */
  @SerializedName("isComplete")
  private final boolean complete;

  /**
   * @param filePath
   * @param pageIndex
   * @param entries
   * @param complete
   */
  public LogViewerUpdateEntriesParams(final String filePath, final int pageIndex, final List<LogViewerEntry> entries, final boolean complete) {
    // The list is kept by reference rather than copied, so resetEntries changes the caller's list
    // too. It must be mutable, or clear and add will throw.
    this.filePath = filePath;
    this.pageIndex = pageIndex;
    this.entries = entries;
    this.complete = complete;
  }

  /**
   * @return the filePath
   */
  public String getFilePath() {
    return this.filePath;
  }

  /**
   * @return the pageIndex
   */
  public int getPageIndex() {
    return this.pageIndex;
  }

  /**
   * @return the entries
   */
  public List<LogViewerEntry> getEntries() {
    return this.entries;
  }
  
  /**
   * Reset the existing entries of this object, leaving only a placeholder entry.
   *
   */
  public void resetEntries() {
    // After a reset the list holds exactly one placeholder entry, never zero, so the client always
    // receives a non-empty page.
    entries.clear();
    entries.add(LogViewerEntry.createPlaceholder());
  }
}
