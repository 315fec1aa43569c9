/*
 * Carries one log message to the client with a severity, a target and an optional popup text, each
 * stored as the string value of its enum. The first two constructors always use the AI console
 * target, and the third lets the caller choose the target. When no popup is given the field stays
 * null, and Gson leaves null fields out of the JSON by default.
 */
package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;

/**
 * Class representing the params of an LSP log
 */
public class LogParams {
  public LogParams(LogSeverity severity, String message) {
    // A null severity or target throws NullPointerException, because getValue is called on it
    // directly.
    this.severity = severity.getValue();
    this.message = message;
    this.target = LogTarget.AI_CONSOLE.getValue();
  }
  
  public LogParams(LogSeverity severity, String message, String popup) {
    this.severity = severity.getValue();
    this.message = message;
    this.popup = popup;
    this.target = LogTarget.AI_CONSOLE.getValue();
  }

  public LogParams(LogTarget target, LogSeverity severity, String message, String popup) {
    this.severity = severity.getValue();
    this.message = message;
    this.popup = popup;
    this.target = target.getValue();
  }
  
  @SerializedName("target")
  String target;
  @SerializedName("severity")
  String severity;
  @SerializedName("message")
  String message;
  @SerializedName("popup")
  String popup;
  
  /**
   * hashCode and equals both use all four string fields.
   */
  @Override
  public int hashCode() {
    return Objects.hash(message, popup, severity, target);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    LogParams other = (LogParams) obj;
    return Objects.equals(message, other.message) && Objects.equals(popup, other.popup)
        && Objects.equals(severity, other.severity) && Objects.equals(target, other.target);
  }
}
