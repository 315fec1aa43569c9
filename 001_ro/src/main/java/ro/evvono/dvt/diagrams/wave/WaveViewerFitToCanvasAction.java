/*
 * Toolbar action that zooms a wave canvas to show the whole waveform. run does nothing when the
 * canvas is inactive or has no viewport; otherwise it calls showAll on the viewport.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Canvas;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

public class WaveViewerFitToCanvasAction extends Action
{

	private WCanvas canvas;

	public WaveViewerFitToCanvasAction(WCanvas canvas)
	{
		this.canvas = canvas;
		setToolTipText("Zoom To Fit Canvas");
		setDescription("Zoom To Fit Canvas");
		setImageDescriptor(DVTImages.IMG_GRAPHVIZ_ZOOM_FIT_CANVAS);
	}

	@Override
	public void run()
	{
          if (!DVTVCDUtils.getInstance().isCanvasActive((Canvas) canvas))
              return;

          // The viewport can be null, for example before anything has been laid out.
          WViewport viewport = canvas.getViewport();
          if (viewport == null)
              return;

          viewport.showAll();
	}
}
