/*
 * Describes one running MCP endpoint as a record that Gson writes and reads under the annotated
 * JSON keys. Instances come from the nine-argument constructor or from the Builder, which leaves
 * any unset field null. All fields but projectPaths and lintingArguments are final, and only
 * projectPaths has a setter, which the IDE manager uses to refresh the paths when workspace
 * projects change.
 */
package ro.evvono.dvt.ai.mcp;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

public class McpRegistry {
    /**
     * The SerializedName values fix the JSON keys, so renaming a Java field leaves the written
     * registry format unchanged.
     */
    @SerializedName("id")
    private final String id;

    @SerializedName("host")
    private final String host;

    @SerializedName("port")
    private final Integer port;

    @SerializedName("controlPort")
    private final Integer controlPort;

    @SerializedName("version")
    private final String version;

    @SerializedName("hostPid")
    private final Integer hostPid;

    @SerializedName("hostPlatform")
    private final String hostPlatform;

    /**
     * Not final: the setter swaps in a new set, and the set passed in is stored as is, without a
     * copy.
     */
    @SerializedName("projectPaths")
    private Set<String> projectPaths;

    @SerializedName("lintingArguments")
    private String lintingArguments;

    /**
     * Arguments are positional and eight of the nine are String or Integer, so swapping two of
     * them still compiles; the builder avoids this by naming each value.
     */
    public McpRegistry(String id, String host, Integer port, Integer controlPort, String version, Integer hostPid, String hostPlatform, Set<String> projectPaths, String lintingArguments) {
        this.id = id;
        this.host = host;
        this.port = port;
        this.controlPort = controlPort;
        this.version = version;
        this.hostPid = hostPid;
        this.hostPlatform = hostPlatform;
        this.projectPaths = projectPaths;
        this.lintingArguments = lintingArguments;
    }

    private McpRegistry(Builder builder) {
        id = builder.id;
        host = builder.host;
        port = builder.port;
        controlPort = builder.controlPort;
        version = builder.version;
        hostPid = builder.hostPid;
        hostPlatform = builder.hostPlatform;
        projectPaths = builder.projectPaths;
        lintingArguments = builder.lintingArguments;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each setter returns the same builder for chaining, and build can be called again; each call
     * makes a new registry from the current values, sharing the same projectPaths set.
     */
    public static class Builder {
        private String id;
        private String host;
        private Integer port;
        private Integer controlPort;
        private String version;
        private Integer hostPid;
        private String hostPlatform;
        private Set<String> projectPaths;
        private String lintingArguments;

        private Builder() {
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        public Builder port(Integer port) {
            this.port = port;
            return this;
        }

        public Builder controlPort(Integer controlPort) {
            this.controlPort = controlPort;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder hostPid(Integer hostPid) {
            this.hostPid = hostPid;
            return this;
        }

        public Builder hostPlatform(String hostPlatform) {
            this.hostPlatform = hostPlatform;
            return this;
        }

        public Builder projectPaths(Set<String> projectPaths) {
            this.projectPaths = projectPaths;
            return this;
        }

        public Builder lintingArguments(String lintingArguments) {
            this.lintingArguments = lintingArguments;
            return this;
        }

        public McpRegistry build() {
            return new McpRegistry(this);
        }
    }

    public String getId() {
        return id;
    }

    public String getHost() {
        return host;
    }

    public Integer getPort() {
        return port;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Exposes hostPid under another name; the JSON key stays hostPid.
     */
    public Integer getProductPid() {
        return hostPid;
    }

    /**
     * Returns hostPlatform, which keeps its own JSON key.
     */
    public String getProductType() {
        return hostPlatform;
    }

    /**
     * Returns the stored set itself, so changes made through it show up in the registry.
     */
    public Set<String> getProjectPaths() {
        return this.projectPaths;
    }

    public void setProjectPaths(Set<String> projectPaths) {
        this.projectPaths = projectPaths;
    }
}
