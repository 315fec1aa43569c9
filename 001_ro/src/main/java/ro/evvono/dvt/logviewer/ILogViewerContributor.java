package ro.evvono.dvt.logviewer;

import java.nio.file.Path;

import org.eclipse.core.resources.IProject;

/**
 * Common contract for IDE-specific log viewer contributors.
 */
public interface ILogViewerContributor {

    /**
     * Shared constants for contributors: the file extension and the two choices for where the log
     * path comes from.
     */
    String DVT_EXTENSION = ".dvt";
    String SAME_AS_FILE = "Same as file";
    String CUSTOM = "Custom";

    void resetProjectLogFile(IProject project);

    void setLogFileForProject(IProject project, String logFile, boolean flag);

    void associateLogFile(IProject project, String logFile);

    boolean isEnabled();

    /**
     * isSameAsFile picks the same-as-file mode over a custom logPath.
     */
    void applyPathSetting(Path workspace, String logPath, boolean isSameAsFile);

    IProject findProjectByName(String projectName);

    IProject getActiveProject();

    String resolveLogPath(String projectName);

    String getLogDirectory();
}
