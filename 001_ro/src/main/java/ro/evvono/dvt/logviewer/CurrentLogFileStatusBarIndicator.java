/*
 * Enum singleton that keeps the IDE side in step with the current log file. init registers it once
 * with LogFileManager. On each change it looks up the project's associated log file path and sends
 * it, or null when there is none, to the language client. It then refreshes the log viewer button
 * on the wave diagram canvas, when an editor is open. dispose unregisters it and resets the flag
 * so a later init can register again.
 */
package ro.evvono.dvt.logviewer;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;

/**
 * Singleton for handling the indications on the status bar
 * regarding the current log file
 */
public enum CurrentLogFileStatusBarIndicator implements ICurrentLogFileListener {

    INSTANCE;

    /**
     * Makes repeated init calls no-ops until dispose clears it.
     */
    private boolean setAsListener;

    public void init() {
        if (setAsListener) return;

        LogFileManager.INSTANCE.addCurrentLogFileListener(this);
        setAsListener = true;
    }
    
	@Override
    public void notifyCurrentLogFileChanged(IProject project) {
		// LogFileManager.clearProjectAssociation notifies with a null project, for which this
		// lookup returns null, so that case always takes the clearing branch below.
		String newLogFile = LogFileManager.INSTANCE.getAssociatedLogFilePath(project);

		if (newLogFile == null) {
			LClient.INSTANCE.run(f -> f.logViewerSetCurrentLogFile(null));
			// The editor is looked up for the language server's project, which need not be the
			// notified project.
			IProject iProject = LSManager.INSTANCE.getIProject();
	    	WaveDiagramEditor editor = DVTWaveViewIDEFactory.getInstance().getEditor(iProject);
	    	if (editor == null) return;
	    	WCanvas canvas = (WCanvas) editor.getCanvas();
	    	DVTVCDUtils.getInstance().updateLogViewerButton(canvas);
			return;
		}

		LClient.INSTANCE.run(f -> f.logViewerSetCurrentLogFile(newLogFile));
		IProject iProject = LSManager.INSTANCE.getIProject();
		WaveDiagramEditor editor = DVTWaveViewIDEFactory.getInstance().getEditor(iProject);
		if (editor == null) return;
		WCanvas canvas = (WCanvas) editor.getCanvas();
		DVTVCDUtils.getInstance().updateLogViewerButton(canvas);
	}

    public void dispose() {
        LogFileManager.INSTANCE.removeCurrentLogFileListener(this);
        setAsListener = false;
    }
}
