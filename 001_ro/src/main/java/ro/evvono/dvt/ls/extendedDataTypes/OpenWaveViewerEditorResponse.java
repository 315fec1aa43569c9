package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Result of opening a wave viewer editor; generationFailed signals that generation did not
 * succeed.
 */
public class OpenWaveViewerEditorResponse {
  @SerializedName("editorId")
  private String editorId;
  @SerializedName("generationFailed")
  private boolean generationFailed;

  public OpenWaveViewerEditorResponse(String editorId, boolean generationFailed) {
    this.editorId = editorId;
    this.generationFailed = generationFailed;
  }
}
