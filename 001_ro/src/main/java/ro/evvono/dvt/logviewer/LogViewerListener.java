/*
 * Bridges model-factory events to one log file: both initialisation and readiness make it ask the
 * webview to refresh hyperlinks.
 */
package ro.evvono.dvt.logviewer;

import ro.evvono.dvt.model.IXvmFactoryInitListener;

public class LogViewerListener implements IXvmFactoryInitListener {

	private LogViewerFile file;

	public LogViewerListener(LogViewerFile logViewerFile) {
		file = logViewerFile;
	}

	@Override
	public void onFactoryInit() {
		file.refreshHyperlinks();
	}

	@Override
	public void onFactoryReady() {
		file.refreshHyperlinks();
	}

}
