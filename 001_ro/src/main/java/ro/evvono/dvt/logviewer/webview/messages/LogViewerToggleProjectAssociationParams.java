package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

/**
 * The parameters sent by the Log Viewer client to the Log Viewer server to indicate that the project association needs to be toggled.
 *
 */
public class LogViewerToggleProjectAssociationParams {

  /**
   * The location of the log file on the file system.
   */
  @SerializedName("filePath")
  private final String filePath;

  /**
   * indicates if the file needs to be associated or not to the project which holds it
   */
  @SerializedName("associateProject")
  private final boolean associateProject;

/**
 * @param filePath
 * @param associateProject
 */
  public LogViewerToggleProjectAssociationParams(final String filePath, final boolean associateProject) {
    // True requests association with the holding project and false requests removal. It is an
    // explicit target state, not a flip of the current one.
    this.filePath = filePath;
    this.associateProject = associateProject;
  }

  /**
   * @return the filePath
   */
  public String getFilePath() {
    return this.filePath;
  }

  /**
   * @return the associateProject
   */
  public boolean isAssociateProject() {
    return this.associateProject;
  }
}
