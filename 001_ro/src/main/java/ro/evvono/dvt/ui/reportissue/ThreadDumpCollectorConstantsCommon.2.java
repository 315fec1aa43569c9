package ro.evvono.dvt.ui.reportissue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.Utils;

class ThreadDumpCollectorConstantsCommon {
	public static final String threadDumpSuffix = ".thread_dump.zip";
	public static final String elaborationLabel = "elaboration";
	public static final String fullBuildLabel = "full_build";
	public static final String incrementalLabel = "incremental";
	public static final String toolLabel = "verissimo";
	public static final String explorationLogsDir = "exploration_logs";
	public static final String timestampPattern = "u-MM-dd_HH-mm-ss.SSS";
	protected static final int defaultDelayMs = 500;
	protected static final int defaultPeriodMs = 500;
	protected static final TimeUnit defaultTimeUnit = TimeUnit.MILLISECONDS;
	
	protected static final String profilingDirSuffix = File.separator + ".dvt" + File.separator + ".profiling";
	/**
	 * Precedence from highest to lowest: the test override, then project location plus
	 * "/.dvt/.profiling", then the workspace path, then user.dir. The project overrides the
	 * workspace because it is checked second.
	 */
	public static String getBaseDirectory() {
		String profilingDir = System.getProperty("user.dir");
		String override = TestHelper.threadDumpDirectory;
		if (override != null && !override.isEmpty()) {
			profilingDir = override;
		} else {
			IPath workspacePath = Utils.getWorkspacePath();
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
