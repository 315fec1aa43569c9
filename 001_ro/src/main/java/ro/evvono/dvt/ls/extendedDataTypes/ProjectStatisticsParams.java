package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.Set;

public class ProjectStatisticsParams {

    /**
     * Each flag is independent; the constructor enforces no combination.
     */
    @SerializedName("collectSystemInfo")
    private boolean collectSystemInfo;

    @SerializedName("collectMacroExpansionInfo")
    private boolean collectMacroExpansionInfo;

    @SerializedName("performFullBuild")
    private boolean performFullBuild;

    /**
     * Serialized as a JSON array whose element order follows the set's own iteration order.
     */
    @SerializedName("paths")
    private Set<String> paths;

    public ProjectStatisticsParams(boolean collectSystemInfo, boolean collectMacroExpansionInfo, boolean performFullBuild, Set<String> paths) {
        this.collectSystemInfo = collectSystemInfo;
        this.collectMacroExpansionInfo = collectMacroExpansionInfo;
        this.performFullBuild = performFullBuild;
        // The set is kept, not copied, so later changes to it show in what is sent.
        this.paths = paths;
    }

    public boolean isCollectSystemInfo() {
        return collectSystemInfo;
    }

    public boolean isCollectMacroExpansionInfo() {
        return collectMacroExpansionInfo;
    }

    public boolean isPerformFullBuild() {
        return performFullBuild;
    }

    public Set<String> getPaths() {
        return paths;
    }
}
