package ro.evvono.dvt.ui.waveviewer;

import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;

/**
 * Listener notified when the active wave diagram editor changes.
 */
public interface ICurrentWaveListener {

	/**
	 * Invoked when the current wave diagram changes.
	 * 
	 * @param currentWave
	 *            The new current wave diagram
	 */
	public void onCurrentWaveChanged(WaveDiagramEditor currentWave);

}
