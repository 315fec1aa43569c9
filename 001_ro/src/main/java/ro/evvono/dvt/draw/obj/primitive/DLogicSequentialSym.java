package ro.evvono.dvt.draw.obj.primitive;

/**
 * Mark of a sequential (clocked) logic block: the clock-input wedge on the left side of the box.
 */
public class DLogicSequentialSym extends DPolygon {

	public DLogicSequentialSym(int x, int y, int width, int height) {
		// The wedge spans the middle half of the left edge and reaches the box's horizontal
		// center.
		super(new int[] { x, y + height / 4, x + width / 2, y + height / 2, x, y + height * 3 / 4 });
	}
}
