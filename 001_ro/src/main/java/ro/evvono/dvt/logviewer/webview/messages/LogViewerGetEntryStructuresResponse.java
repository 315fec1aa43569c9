package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructureConfigurationWrapper;

/**
 * Response sent by the Log Viewer server to the Log Viewer client containing the entry structure configuration, retrieved for a specific log file.
 *
 */
public class LogViewerGetEntryStructuresResponse {
  
  /**
   * Only the wrapper reference is held, and it is serialized with its own field names under this
   * key.
   */
  @SerializedName("entryStructureConfiguration")
  private final LogViewerEntryStructureConfigurationWrapper entryStructureConfiguration;

  /**
   * @param entryStructureConfiguration entry structure configuration
   */
  public LogViewerGetEntryStructuresResponse(final LogViewerEntryStructureConfigurationWrapper entryStructureConfiguration) {
    this.entryStructureConfiguration = entryStructureConfiguration;
  }

  /**
   * @return the entryStructureConfiguration
   */
  protected LogViewerEntryStructureConfigurationWrapper getEntryStructureConfiguration() {
    // The getter is protected, so only this package and subclasses read it. Serialization goes
    // through the field, not this method.
    return this.entryStructureConfiguration;
  }
}
