/*
 * Click handler for a wave canvas that keeps the inherited behaviour but never reports a drag as
 * consumed.
 */
package ro.evvono.dvt.diagrams.wave.draw.handlers;

import org.eclipse.swt.events.MouseEvent;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;

public class WMarkersHandler extends WClickHandlerCommon {

	public WMarkersHandler(WCanvas wCanvas) {
		super(wCanvas);
	}

	@Override
	protected boolean isDragConsumed(MouseEvent me) {
		return false;
	}
}
