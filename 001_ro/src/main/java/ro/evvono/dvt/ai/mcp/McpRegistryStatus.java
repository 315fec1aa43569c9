/*
 * Periodic status snapshot serialized alongside the registry: the epoch-second timestamp, whether
 * a connection is held, the pids of connected connectors and a map of project state. The endpoint
 * builds one every 5 seconds.
 */
package ro.evvono.dvt.ai.mcp;

import com.google.gson.annotations.SerializedName;

import java.util.Map;
import java.util.Set;

public class McpRegistryStatus {
    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("isBusy")
    private boolean busy;
    /**
     * The endpoint passes its connector map's keySet, which is stored without copying.
     * Serialization therefore reads the pids present at write time.
     */
    @SerializedName("connectedPids")
    private Set<Integer> connectedPids;

    @SerializedName("projectState")
    private Map<String, String> projectState;
    
    /**
     * Stores each argument as given, with no copying and no null checks.
     */
    public McpRegistryStatus(final long timestamp, final boolean busy, final Set<Integer> connectedPids, final Map<String, String> projectState) {
        this.timestamp = timestamp;
        this.busy = busy;
        this.connectedPids = connectedPids;
        this.projectState = projectState;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(final boolean busy) {
        this.busy = busy;
    }

    public Set<Integer> getConnectedPids() {
        return connectedPids;
    }

    public void setConnectedPids(Set<Integer> connectedPids) {
        this.connectedPids = connectedPids;
    }

    public Map<String, String> getProjectState() {
        return projectState;
    }

    public void setProjectState(final Map<String, String> projectState) {
        this.projectState = projectState;
    }
}
