package ro.evvono.dvt.diagrams.wave;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Canvas;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

/**
 * Zooms the viewport so that the whole waveform fits the canvas.
 */
public class WaveViewerFitToCanvasAction extends Action {

	private WCanvas canvas;

	public WaveViewerFitToCanvasAction(WCanvas canvas) {
		this.canvas = canvas;
		setToolTipText("Zoom To Fit Canvas");
		setDescription("Zoom To Fit Canvas");
		setImageDescriptor(DVTImages.IMG_GRAPHVIZ_ZOOM_FIT_CANVAS);
	}

	@Override
	public void run() {
		// Ignored until the canvas is ready. A missing viewport is also a no-op.
		if(!DVTVCDUtils.getInstance().isCanvasReady((Canvas) canvas)){
			return;
		}
		WViewport viewport = canvas.getViewport();
		if (viewport == null) return;
		viewport.zoomToFit();
	}
	
}
