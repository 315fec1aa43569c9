/*
 * Jump-to-time dialog bound to one canvas, built with no parent shell, no title and all flags
 * false.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.swt.SWT;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;

public class WaveformViewerJumpToTimeDialog extends
		WaveformViewerJumpToTimeDialogCommon {

	/** Waveform viewer canvas. */
	private WCanvas canvas;

	public WaveformViewerJumpToTimeDialog(WCanvas canvas) {

		super(null, SWT.NONE, false, false, false, false, false, null, null);
		this.canvas = canvas;
	}

	public void jumpToTime(long time) {

		// The inherited scroll keeps the current view span and centres it on time, clamped to the
		// trace. It moves the primary cursor there and ignores times past the parser's end time.
		scrollToTime(time, canvas);

	}

}
