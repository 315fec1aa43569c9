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

  @SerializedName("fileName")
  private String fileName;
  @SerializedName("initialized")
  private boolean initialized;
  @SerializedName("hasVCDOnly")
  private boolean hasVCDOnly;
  @SerializedName("loading")
  private boolean loading;

  public OpenWaveViewerEditorResponse(String editorId, boolean generationFailed) {
    this.editorId = editorId;
    this.generationFailed = generationFailed;
  }

  /**
   * An opened editor: initialized when its signals are already read, otherwise loading tells
   * whether the viewer is ready; hasVCDOnly marks a VCD source that is still converted to DST.
   */
  public OpenWaveViewerEditorResponse(String editorId, String fileName, boolean initialized, boolean hasVCDOnly,
      boolean loading) {
    this.editorId = editorId;
    this.fileName = fileName;
    this.initialized = initialized;
    this.hasVCDOnly = hasVCDOnly;
    this.loading = loading;
  }
}
