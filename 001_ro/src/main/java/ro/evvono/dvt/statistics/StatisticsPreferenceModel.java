/*
 * Keeps the statistics preferences: a set of user-entered paths plus three flags. Each path's
 * system variables are replaced once, in addPath. validate, getInvalidPaths and containsPath all
 * work from that stored result, while file existence is checked only when validate or
 * getInvalidPaths runs.
 */
package ro.evvono.dvt.statistics;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.utils.DVTUtilsCommon;

public class StatisticsPreferenceModel {

    // paths as entered, mapped to their resolved files (null when resolving failed)
    private Map<String, File> paths = new HashMap<String, File>();
    /**
     * Defaults are system info on, macro expansion info off and full build on.
     */
    private boolean collectSystemInfo = true;
    private boolean collectMacroExpansionInfo = false;
    private boolean performFullBuild = true;

    public Set<String> getPaths() {
        return paths.keySet();
    }

    /**
     * Adding the same string again overwrites its earlier resolution, because the raw text is the
     * map key.
     */
    public void addPath(String pathStr) {
        String resolvedPathStr = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(pathStr);
        if (resolvedPathStr == null) {
            paths.put(pathStr, null);
        } else {
            paths.put(pathStr, new File(resolvedPathStr));
        }
    }

    /**
     * Returns the message for the first problem met in HashMap iteration order, or the empty
     * string when there are no paths or every path resolved and exists.
     */
    public String validate() {
        for (Map.Entry<String,File> mapEntry : paths.entrySet()) {
            String pathStr = mapEntry.getKey();
            File pathFile = mapEntry.getValue();
            if (pathFile == null) {
                return "'" + pathStr + "' contains invalid system variables!";
            }
            if (!pathFile.exists()) {
                return "'" + pathFile + "' does not exist!";
            }
        }
        return "";
    }

    /**
     * Unlike validate, this collects every problem: an unresolved entry is reported by its raw
     * text, and a missing one by its resolved file path.
     */
    public Set<String> getInvalidPaths() {
        Set<String> ret = new HashSet<String>();
        for (Map.Entry<String,File> mapEntry : paths.entrySet()) {
            String pathStr = mapEntry.getKey();
            File pathFile = mapEntry.getValue();
            if (pathFile == null) {
                ret.add(pathStr);
            } else if (!pathFile.exists()) {
                ret.add(pathFile.getPath());
            }
        }
        return ret;
    }

    public void clearPaths() {
        paths.clear();
    }

    /**
     * Matching goes segment by segment through IPath.isPrefixOf, so a stored /a/b matches
     * /a/b/c.sv but not /a/bc; stored entries are compared by their absolute path.
     */
    public boolean containsPath(String pathStr) {
        IPath path = Path.fromOSString(pathStr);
        // test if the pathStr is inside of the this paths
        for (File pathFile : paths.values()) {
            if (pathFile == null) {
                continue;
            }
            IPath pathFilePath = Path.fromOSString(pathFile.getAbsolutePath());
            if (pathFilePath.isPrefixOf(path)) {
                return true;
            }
        }
        return false;
    }

    public void setCollectSystemInfo(boolean newSetting) {
        collectSystemInfo = newSetting;
    }

    public void setCollectMacroExpansionInfo(boolean newSetting) {
        collectMacroExpansionInfo = newSetting;
    }

    public void setPerformFullBuild(boolean newSetting) {
        performFullBuild = newSetting;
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
}
