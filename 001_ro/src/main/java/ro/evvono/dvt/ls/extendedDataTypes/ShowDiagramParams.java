/*
 * Holds the parameters for showing a diagram: a source location, the diagram kind, a part id and a
 * diagram file path, all taken from the constructor and read through getters. Kind and part id are
 * enums nested in LSConstants.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import org.eclipse.lsp4j.Location;

import ro.evvono.dvt.ls.LSConstants;

public class ShowDiagramParams {

  @SerializedName("location")
  private Location location;

  @SerializedName("kind")
  private LSConstants.DiagramKinds kind;

  /**
   * The Java field is partId, but it appears in JSON as "partID".
   */
  @SerializedName("partID")
  private LSConstants.PartsIDs partId;

  @SerializedName("fileDiagramPath")
  private String fileDiagramPath;

  public ShowDiagramParams(Location location, LSConstants.DiagramKinds kind, LSConstants.PartsIDs partId, String fileDiagramPath) {
    this.location = location;
    this.kind = kind;
    this.partId = partId;
    this.fileDiagramPath = fileDiagramPath;
  }

  public Location getLocation() {
    return location;
  }

  public LSConstants.DiagramKinds getKind() {
    return kind;
  }

  public LSConstants.PartsIDs getPartId() {
    return partId;
  }

  public String getFileDiagramPath() {
    return fileDiagramPath;
  }

}
