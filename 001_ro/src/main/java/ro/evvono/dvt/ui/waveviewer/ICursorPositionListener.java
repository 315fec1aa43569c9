/*
 * Callback interface notified when the wave cursor position changes.
 */
package ro.evvono.dvt.ui.waveviewer;

public interface ICursorPositionListener {
	public void onCursorPositionChanged();

}
