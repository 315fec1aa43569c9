package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructureConfigurationWrapper;

/**
 * The parameters passed to handleSaveConfiguration request.
 *
 */
public class LogViewerSaveConfigurationParams {

  /**
   * The path of the log file associated with the configuration.
   */
  @SerializedName("filePath")
  private final String filePath;

  /**
   * The entry structure configuration that contains the required configuration elements: entry head definition, parameter types, time stamp formats.
   */
  @SerializedName("entryStructureConfiguration")
  private final LogViewerEntryStructureConfigurationWrapper entryStructureConfiguration;

  /**
   * @param filePath the filePath
   * @param entryStructureConfiguration the entryStructureConfiguration
   */
  public LogViewerSaveConfigurationParams(final String filePath, final LogViewerEntryStructureConfigurationWrapper entryStructureConfiguration) {
    // The configuration is stored by reference together with the file it applies to. Neither value
    // is validated here.
    this.filePath = filePath;
    this.entryStructureConfiguration = entryStructureConfiguration;
  }

  /**
   * @return the filePath
   */
  public String getFilePath() {
    return this.filePath;
  }

  /**
   * @return the entryStructureConfiguration
   */
  public LogViewerEntryStructureConfigurationWrapper getEntryStructureConfiguration() {
    return this.entryStructureConfiguration;
  }

}
