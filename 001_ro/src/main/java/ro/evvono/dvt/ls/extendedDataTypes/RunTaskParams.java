/*
 * Names a task to run together with a map of environment variables for it.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class RunTaskParams {
  @SerializedName("taskName")
  private String taskName;

  @SerializedName("envVars")
  private Map<String, String> envVars;

  /**
   * The map passed as args is stored as envVars and serialized under "envVars".
   */
  public RunTaskParams(String taskName, Map<String, String> args) {
    this.taskName = taskName;
    this.envVars = args;
  }
}
