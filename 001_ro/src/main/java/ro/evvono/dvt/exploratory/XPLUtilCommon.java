package ro.evvono.dvt.exploratory;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.reportissue.ThreadDumpCollectorConstants;

/**
 * Utilities for the Exploratory Mode of the plugin.
 *
 */
public abstract class XPLUtilCommon {

	/**
	 * Format to be used for {@link #getLogPath(boolean)}
	 */
	private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");

	/**
	 * Builds the project.
	 */
	public abstract void buildProject(final AtomicBoolean cancelled, IProject project);

	/**
	 * Returns the path where the exploration logs should be saved.
	 */
	public String getLogPath(boolean withTimestamp) {

		// The directory is created when it is missing, and a failure of mkdirs is not checked, so
		// the returned path may not exist.
		String explorationLogDir = ThreadDumpCollectorConstants.getProfilingDir() + File.separator + "exploration_logs";
		File dirFile = new File(explorationLogDir);

		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		// Without a timestamp the path ends in the separator, naming the directory itself; with
		// one it names a second-precision child entry.
		return explorationLogDir + File.separator + (withTimestamp ? timestampFormat.format(new Timestamp(System.currentTimeMillis())) : "");

	}
}
