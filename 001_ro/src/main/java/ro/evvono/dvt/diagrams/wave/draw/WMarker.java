/*
 * Named time marker whose width is measured from its name, with a hit test on a strip centred on
 * its time.
 */
package ro.evvono.dvt.diagrams.wave.draw;

import org.eclipse.swt.events.MouseEvent;

import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

public class WMarker {

	private String name;

	private long time;

	private int width;

	public WMarker(String name, long time) {
		super();
		this.name = name;
		this.time = time;
		// The width is the name's measured pixel width plus 6.
		this.width = FontFactory.extractFontsToTempDir().measureString(name,
				DVTVCDUtils.defaultFont()).x + 6;
	}

	public WMarker(WMarker copy) {

		this.name = copy.name;
		// Width is not copied, so a copied marker has width 0 and is hit only at its exact pixel.
		this.time = copy.time;
	}

	public String getName() {
		return name;
	}

	public long getTime() {
		return time;
	}

	public int getWidth() {
		return width;
	}

	public boolean isHit(MouseEvent e, WViewport viewport) {
		// Unlike WCursor, the margin is added here, so cx is an absolute canvas x.
		long cx = (long) ((time - viewport.getViewStart()) * viewport
				.getPixelsPerUnit())
				+ viewport.getMargin();
		int w2 = width / 2;
		boolean withinX = false;
		// The hit band is centred: width 40 accepts x within 20 pixels of cx.
		if (e.x >= cx - w2 && e.x <= cx + w2) {
			withinX = true;
		}
		boolean withinY = e.y >= 1 && e.y <= 15;

		if (withinX && withinY) {
			return true;
		}
		return false;
	}
}
