/*
 * Chooses where dumps go and which id prefixes their names. When the build flag is set, dumps go
 * under the language server's logs directory plus "profiling" with its id as prefix; otherwise
 * they use the workspace-based base directory and an empty id.
 */
package ro.evvono.dvt.ui.reportissue;

import java.io.File;

import ro.evvono.dvt.ls.LSStateManager;
import ro.evvono.dvt.ls.diagnostics.LSThreadDumpCollector;
import ro.evvono.dvt.startup.core.DVTStartupConstants;

@SuppressWarnings("nls")
public class ThreadDumpCollectorConstants extends ThreadDumpCollectorConstantsCommon {
	public final static String languageServerDirName = "language_server";

	public static String getProfilingDir() {
		if (DVTStartupConstants.buildRunning.get()) {
			/* profiling output goes under the language server logs directory */
			return LSThreadDumpCollector.getLSLogsDir() + File.separator + "profiling";
		}
		return resolveBaseDir();
	}

	public static String getLanguageServerId() {
		if (DVTStartupConstants.buildRunning.get()) {
			return LSStateManager.INSTANCE.getLSId();
		}
		return "";
	}

	/**
	 * Makes the same choice as getProfilingDir, but falls back to getBaseDirectory, which applies
	 * the same precedence as resolveBaseDir.
	 */
	public static String getDumpDirectory() {
		if (DVTStartupConstants.buildRunning.get())
			return LSThreadDumpCollector.getLSLogsDir() + File.separator + "profiling";
		else
			return getBaseDirectory();
	}

	/**
	 * Returns the same value as getLanguageServerId.
	 */
	public static String getLsId() {
		if (DVTStartupConstants.buildRunning.get())
			return LSStateManager.INSTANCE.getLSId();
		else
			return "";
	}
}
