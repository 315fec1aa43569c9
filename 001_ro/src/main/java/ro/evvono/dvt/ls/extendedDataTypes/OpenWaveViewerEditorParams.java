package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Names the file to open in the wave viewer editor.
 */
public class OpenWaveViewerEditorParams {
  @SerializedName("filePath")
  private String filePath;
  
  public OpenWaveViewerEditorParams(String filePath) {
    this.filePath = filePath;
  }
  
  public String getFilePath() {
    return filePath;
  }
}
