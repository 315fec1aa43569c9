package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class OpenWaveViewerEditorParams {
  @SerializedName("forceOpen")
  private boolean forceOpen;

  @SerializedName("filePath")
  private String filePath;

  @SerializedName("viewKey")
  private String viewKey;
  
  /**
   * Only filePath is set here. forceOpen stays false and viewKey stays null unless deserialization
   * fills them in.
   */
  public OpenWaveViewerEditorParams(String filePath) {
    this.filePath = filePath;
  }
  
  public String getFilePath() {
    return filePath;
  }

  public String getViewKey() {
    return viewKey;
  }

  public boolean isForceOpen() {
    return forceOpen;
  }
}
