package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

/**
 * Message sent by the Log Viewer client to validate the entry structure configuration.
 *
 */
public class LogViewerValidateEntryStructureParams {

  /**
   * The Entry Structure Configuration.
   */
  @SerializedName("entryStructure")
  private final String entryStructure;

/**
 * @param entryStructure
 */
  public LogViewerValidateEntryStructureParams(final String entryStructure) {
    // The configuration arrives as a raw string, and validation happens on the server.
    this.entryStructure = entryStructure;
  }

  /**
   * @return the entryStructure
   */
  public String getEntryStructure() {
    return this.entryStructure;
  }
  
}
