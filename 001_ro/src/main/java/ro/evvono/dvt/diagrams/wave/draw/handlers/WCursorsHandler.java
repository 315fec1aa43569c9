/*
 * Click handler for a wave canvas that never consumes drags, lets its canvas be replaced, and
 * reports whether a drag is under way.
 */
package ro.evvono.dvt.diagrams.wave.draw.handlers;

import org.eclipse.swt.events.MouseEvent;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;

public class WCursorsHandler extends WClickHandlerCommon {

	public WCursorsHandler(WCanvas wCanvas) {
		super(wCanvas);
	}

	@Override
	protected boolean isDragConsumed(MouseEvent me) {
		return false;
	}

	public void setCanvas(WCanvas canvas) {
		this.canvas = canvas;
	}

	public boolean isDragging() {
		// Dragging while either primaryDragY or primaryDragZ is set; only both false means no
		// drag.
		if (primaryDragY || primaryDragZ) {
			return true;
		}
		return false;
	}
}
