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

    void reset(IProject project);

    void clear(IProject project);

    void update(IProject project, String logFile, boolean flag);

    void associateLogFile(IProject project, String logFile);

    boolean isEnabled();

    /**
     * isSameAsFile picks the same-as-file mode over a custom logPath.
     */
    void initIndexDirectory(Path workspace, String logPath, boolean isSameAsFile);

    /**
     * Makes a file written under the folder visible to the workspace.
     */
    void refresh(Path folder, String logPath, boolean deep);

    IProject findProjectByName(String projectName);

    IProject getProject();

    IProject getDefaultProject();

    String getUvmTestName(String projectName);

    String getLogDirectory();
}
