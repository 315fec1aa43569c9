/*
 * Push-button action that zooms the wave viewer to the span of its cursors, and only when the
 * canvas is active.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Canvas;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

/**
 * ZoomToFit action for the WaveViewer.
 */
public class WaveViewerZoomToFitCursorsAction extends Action {

	/** WaveViewer canvas. */
	private WCanvas canvas;

	/**
	 * Constructor.
	 * 
	 * @param canvas
	 *            WaveViewer canvas.
	 */
	public WaveViewerZoomToFitCursorsAction(final WCanvas canvas) {
		// The same text serves as the label, the description and the tooltip.
		super("Zoom To Fit Cursors", IAction.AS_PUSH_BUTTON);
		setDescription("Zoom To Fit Cursors");
		setToolTipText("Zoom To Fit Cursors");
		setImageDescriptor(DVTImages.WAVE_FIT_CURSORS);
		this.canvas = canvas;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {

		// An inactive canvas leaves the viewport untouched.
		if (!DVTVCDUtils.getInstance().isCanvasActive((Canvas) canvas)) {
			return;
		}

		canvas.getViewport().zoomToCursors();

	}

}
