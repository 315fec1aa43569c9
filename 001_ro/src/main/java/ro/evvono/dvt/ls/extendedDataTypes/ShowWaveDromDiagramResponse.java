/*
 * Holds the response to a WaveDrom diagram request in one of three shapes, each with its own
 * constructor. The first shape carries only an error object and kind. The second adds a title,
 * SVG, hash and WaveDrom JSON. The third adds bitfield title and table HTML, register location
 * info and a view mode on top of the second. Fields a constructor does not set keep their
 * defaults: null for objects and 0 for hash.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ls.LSConstants;

public class ShowWaveDromDiagramResponse implements ShowDiagramResponse {

  @SerializedName("errorObj")
  private JsonObject errorObj;

  @SerializedName("kind")
  private LSConstants.DiagramKinds kind;

  @SerializedName("title")
  private String title;

  @SerializedName("svg")
  private String svg;

  /**
   * Stays 0 in an error response, since that constructor does not assign it.
   */
  @SerializedName("hash")
  private int hash;

  @SerializedName("waveDromJSON")
  private String waveDromJSON;
  
  @SerializedName("bitfieldTitleHTML")
  private String bitfieldTitleHTML;
  
  @SerializedName("bitfieldTableHTML")
  private String bitfieldTableHTML;

  @SerializedName("registerLocInfo")
  private JsonObject registerLocInfo;

  @SerializedName("bitfieldViewMode")
  private String bitfieldViewMode;

  /**
   * Response carrying an error
   */
  public ShowWaveDromDiagramResponse(JsonObject errorObj, LSConstants.DiagramKinds kind) {
    this.errorObj = errorObj;
    this.kind = kind;
  }

  /**
   * Response for generate wavedrom kinds
   */
  public ShowWaveDromDiagramResponse(LSConstants.DiagramKinds kind, String title, String svg, int hash,
      String waveDromJSON) {
    this.kind = kind;
    this.title = title;
    this.svg = svg;
    this.hash = hash;
    this.waveDromJSON = waveDromJSON;
    // These explicit nulls match the defaults. bitfieldTitleHTML and bitfieldViewMode are also
    // left null by this constructor.
    this.bitfieldTableHTML = null;
    this.registerLocInfo = null;
  }

  /**
   * Response for generate wavedrom kinds
   */
  public ShowWaveDromDiagramResponse(LSConstants.DiagramKinds kind, String title, String svg, int hash,
      String waveDromJSON, String bitfieldTitleHTML, String bitfieldTableHTML,
      JsonObject registerLocInfo, String bitfieldViewMode) {
    // Sets every field except errorObj, which stays null.
    this.kind = kind;
    this.title = title;
    this.svg = svg;
    this.hash = hash;
    this.waveDromJSON = waveDromJSON;
    this.bitfieldTitleHTML = bitfieldTitleHTML;
    this.bitfieldTableHTML = bitfieldTableHTML;
    this.registerLocInfo = registerLocInfo;
    this.bitfieldViewMode = bitfieldViewMode;
  }
}
