package ro.evvono.dvt.draw.obj.primitive;

/**
 * Mark of a combinational logic block: a diamond inscribed in the box.
 */
public class DLogicCombinationalSym extends DPolygon {

	public DLogicCombinationalSym(int x, int y, int width, int height) {
		// Points run top, right, bottom, left midpoints; integer division rounds odd sizes down.
		super(new int[] { x + width / 2, y, x + width, y + height / 2, x + width / 2, y + height, x, y + height / 2 });
	}
}
