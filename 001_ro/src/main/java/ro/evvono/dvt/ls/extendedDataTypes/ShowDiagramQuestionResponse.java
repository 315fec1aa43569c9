/*
 * Holds a question response for a diagram request: a JSON array of kinds together with the
 * location it refers to.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import org.eclipse.lsp4j.Location;

public class ShowDiagramQuestionResponse implements ShowDiagramResponse{

  @SerializedName("kinds")
  private JsonArray kinds;

  @SerializedName("location")
  private Location location;

  /**
   * Leaves kinds and location null.
   */
  public ShowDiagramQuestionResponse() {

  }

  public ShowDiagramQuestionResponse(JsonArray kinds, Location location) {
    this.kinds = kinds;
    this.location = location;
  }

}
