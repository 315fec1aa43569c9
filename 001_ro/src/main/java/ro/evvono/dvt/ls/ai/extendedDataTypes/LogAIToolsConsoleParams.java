/*
 * Carries a single text message that Gson serializes under the JSON key "message".
 */
package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class LogAIToolsConsoleParams {
  @SerializedName("message")
  public String message;

  public LogAIToolsConsoleParams(String message) {
    this.message = message;
  }

}
