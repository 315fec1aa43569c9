package ro.evvono.dvt.draw.obj.primitive;

/**
 * Mark of a power-domain switch: a downward triangle filling the box.
 */
public class DPDSwitchSym extends DPolygon {

	public DPDSwitchSym(int x, int y, int width, int height) {
		// The top corners come first, then the apex at the bottom center.
		super(new int[] { x, y, x + width, y, x + width / 2, y + height });
	}
}
