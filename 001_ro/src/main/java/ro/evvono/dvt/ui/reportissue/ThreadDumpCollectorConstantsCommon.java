/*
 * Shared labels, the timestamp pattern and suffix used in dump file names, default scheduling
 * values, and the rule for the base directory of dumps outside the language-server build. Both
 * methods resolve the same precedence.
 */
package ro.evvono.dvt.ui.reportissue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.Utils;

@SuppressWarnings("nls")
class ThreadDumpCollectorConstantsCommon {
	public final static String verissimoLabel = "verissimo";
	public final static String elaborationLabel = "elaboration";
	public final static String fullBuildLabel = "full_build";
	public final static String incrementalLabel = "incremental";
	public static final String explorationLogsDirName = "exploration_logs";
	public final static String timestampPattern = "u-MM-dd_HH-mm-ss.SSS";
	public final static String dumpFileSuffix = ".thread_dump.zip";
	/**
	 * Defaults used by start() and the builder: the first sample comes after 500 ms, then one
	 * every 500 ms.
	 */
	protected final static int defaultDelayMs = 500;
	protected final static int defaultPeriodMs = 500;
	protected final static TimeUnit defaultTimeUnit = TimeUnit.MILLISECONDS;
	/**
	 * Appended to a project location, so a project at /work/p gives /work/p/.dvt/.profiling on a
	 * system that uses "/".
	 */
	protected final static String profilingDirSuffix = File.separator + ".dvt" + File.separator + ".profiling";

	/**
	 * Precedence: a non-empty regression artifacts directory wins outright. Otherwise the working
	 * directory is used, replaced by the default path when present, and that in turn by the
	 * current project's profiling folder when the project has a location.
	 */
	public static String resolveBaseDir() {
		/* use the regression artifacts directory if set */
		String baseFolder = TestHelper.regressionArtifactsDirectory;

		if (baseFolder != null && !baseFolder.isEmpty()) {
			return baseFolder;
		}

		/* use user dir by default */
		baseFolder = System.getProperty("user.dir");

		/* prefer the default path when available */
		IPath path = Utils.getDefaultPath();

		if (path != null) {
			baseFolder = path.toOSString();
		}

		/* override with the current project's profiling folder */
		IProject currentProject = DVTThreadDumpCollectorUIDelegate.getCurrentProject();
		if (currentProject != null) {
			IPath location = currentProject.getLocation();
			if (location != null) {
				baseFolder = location.toOSString() + profilingDirSuffix;
			}
		}

		return baseFolder;
	}

	/**
	 * Gives the same result as resolveBaseDir, with the override handled in an if/else instead.
	 */
	public static String getBaseDirectory() {
		String profilingDir = System.getProperty("user.dir");
		String override = TestHelper.regressionArtifactsDirectory;
		if (override != null && !override.isEmpty()) {
			profilingDir = override;
		} else {
			IPath workspacePath = Utils.getDefaultPath();
			if (workspacePath != null) {
				profilingDir = workspacePath.toOSString();
			}
			
			IProject project = DVTThreadDumpCollectorUIDelegate.getCurrentProject();
			if (project != null) {
				IPath location = project.getLocation();
				if (location != null) {
					profilingDir = location.toOSString() + ThreadDumpCollectorConstantsCommon.profilingDirSuffix;
				}
			}
		}
		
		return profilingDir;
	}
}
