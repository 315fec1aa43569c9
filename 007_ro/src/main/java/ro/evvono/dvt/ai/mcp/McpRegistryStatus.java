/*
 * Holds a snapshot of registry status as a Gson-mapped object: a timestamp, a busy flag, a set of
 * connected process ids and a string-to-string map of project state, each under the JSON key named
 * in its @SerializedName. The constructor and setters keep the given set and map references, so
 * later changes to those collections show through the getters.
 */
package ro.evvono.dvt.ai.mcp;

import com.google.gson.annotations.SerializedName;

import java.util.Map;
import java.util.Set;

public class McpRegistryStatus {
    @SerializedName("timestamp")
    private long timestamp;

    @SerializedName("isBusy")
    private boolean isBusy;

    @SerializedName("connectedPids")
    private Set<Integer> connectedPids;

    @SerializedName("projectState")
    private Map<String, String> projectState;

    public McpRegistryStatus(long timestamp, boolean isBusy, Set<Integer> connectedPids, Map<String, String> projectState) {
        this.timestamp = timestamp;
        this.isBusy = isBusy;
        this.connectedPids = connectedPids;
        this.projectState = projectState;
    }

    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public boolean isBusy() { return isBusy; }
    public void setBusy(boolean isBusy) { this.isBusy = isBusy; }

    public Set<Integer> getConnectedPids() { return connectedPids; }
    public void setConnectedPids(Set<Integer> connectedPids) { this.connectedPids = connectedPids; }

    public Map<String, String> getProjectState() { return projectState; }
    public void setProjectState(Map<String, String> projectState) { this.projectState = projectState; }
}
