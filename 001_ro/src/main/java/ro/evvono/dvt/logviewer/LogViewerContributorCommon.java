package ro.evvono.dvt.logviewer;

import org.eclipse.core.resources.IProject;

/**
 * 
 * Implementation of the ILogViewerContributor interface; the methods below are
 * common to all contributors.
 * 
 * 
 */
public abstract class LogViewerContributorCommon implements ILogViewerContributor {

	/**
	 * Nothing happens unless the project has an associated log that is currently open.
	 */
	@Override
	public void reset(IProject p) {
		String filePath = LogFileManager.INSTANCE.getAssociatedLogFilePath(p);
		if(filePath == null) {
			return;
		}
		LogViewerFile logFile = LogFileManager.INSTANCE.getLogFile(filePath);
		if(logFile == null) {
			return;
		}
		logFile.refreshHyperlinks();
	}

	/**
	 * Clearing the project's log association refreshes the hyperlinks of its open log, as a reset
	 * does.
	 */
	@Override
	public void clear(IProject p) {
		reset(p);
	}

	@Override
	public IProject getDefaultProject() {
		return getProject();
	}

	/**
	 * The new path is applied only to a log already associated with the project and open;
	 * otherwise the call does nothing.
	 */
	@Override
	public void update(IProject p, String path, boolean isLSTest) {
		String filePath = LogFileManager.INSTANCE.getAssociatedLogFilePath(p);
		if(filePath == null) {
			return;
		}
		LogViewerFile logFile = LogFileManager.INSTANCE.getLogFile(filePath);
		if(logFile == null) {
			return;
		}
		logFile.setUvmTestName(path, isLSTest);
	}

	/**
	 * Enabled only when there is an active project and it has an associated log file path.
	 */
	@Override
	public boolean isEnabled() {
		IProject p = getProject();
		if (p == null) {
			return (false);
		}
		String path = LogFileManager.INSTANCE.getAssociatedLogFilePath(p);
		if (path == null) {
			return (false);
		}
		return (true);
	}
	
}
