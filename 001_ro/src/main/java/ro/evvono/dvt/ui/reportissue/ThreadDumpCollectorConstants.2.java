package ro.evvono.dvt.ui.reportissue;

import java.io.File;

import ro.evvono.dvt.ls.LSStateManager;
import ro.evvono.dvt.ls.diagnostics.LSThreadDumpCollector;
import ro.evvono.dvt.startup.core.DVTStartupConstants;

public class ThreadDumpCollectorConstants extends ThreadDumpCollectorConstantsCommon {

	public static final String languageServerDirName = "language_server";
	
	/**
	 * Forced builds write under the language server logs' "profiling" folder, and other builds use
	 * the base directory.
	 */
	public static String getDumpDirectory() {
		if (DVTStartupConstants.forcedBuild.get())
			return LSThreadDumpCollector.getLSLogsDir() + File.separator + "profiling";
		else
			return getBaseDirectory();
	}


	/**
	 * An empty string outside forced builds, which matches buildFileName's use only when forced.
	 */
	public static String getLsId() {
		if (DVTStartupConstants.forcedBuild.get())
			return LSStateManager.INSTANCE.getLSId();
		else
			return "";
	}


}
