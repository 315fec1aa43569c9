/*
 * Holds an outgoing report from memory monitoring: the monitor state, a message, a suggested
 * memory amount kept as a string, and the kind of process monitored. It has no getters, so its
 * values are only read when Gson serializes it.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.memorymonitor.MemoryMonitorState;
import ro.evvono.dvt.memorymonitor.MemoryMonitoringType;

public class MemoryMonitorIssueParams {
  @SerializedName("state")
  private MemoryMonitorState state;
  @SerializedName("message")
  private String message;
  @SerializedName("suggestedMemory")
  private String suggestedMemory;
  @SerializedName("processType")
  private MemoryMonitoringType processType;

  public MemoryMonitorIssueParams(MemoryMonitorState state, String message, String suggestedMemory,
      MemoryMonitoringType processType) {
    this.state = state;
    this.message = message;
    this.suggestedMemory = suggestedMemory;
    this.processType = processType;
  }

}
