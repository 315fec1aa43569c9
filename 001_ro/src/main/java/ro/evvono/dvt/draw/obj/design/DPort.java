/*
 * Lays out a port marker inside the LAYOUT rectangle: a solid square in the line color, then an
 * overlay in the fill color picked by the type property. The overlay is a diamond, a triangle
 * pointing north, east, south or west, a centered horizontal bar, or an X of two diagonal lines;
 * NONE adds nothing. Every shape is added as a child.
 */
package ro.evvono.dvt.draw.obj.design;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DPolygon;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.obj.utils.DProperties;

public class DPort extends DDesignObject {
    /**
     * A {@link Type} instance indicating the port type
     * <ul>
     * <li><b>default: none</b>
     * <li><b>type:</b> Type
     * </ul>
     */
    public static final DProperties.Key<Type> type = new DProperties.Key<>("DPORT.TYPE");

    /**
     * Declaration order matters: layout compares ordinals, so DIAMOND and every constant after it
     * take the polygon branch, and reordering would change which branch draws a type.
     */
    public static enum Type {
        NONE,
        BAR,
        CROSS,
        DIAMOND,
        NORTH,
        EAST,
        SOUTH,
        WEST,
    }

    /**
     * Fixed at construction and only exposed through getInput; layout does not read it.
     */
    private final boolean input;

    public boolean getInput() {
        return input;
    }

    public DPort(boolean input) {
        this.input = input;
    }

    @Override
    public void layout() {
        Rectangle r = getProperty(LAYOUT);
        DRectangle rect = new DRectangle(r.x, r.y, r.width, r.height);
        // The square is filled and outlined in the line color so the fill-colored overlay stands
        // out against it.
        rect.applyFill(getProperty(LINE_COLOR));
        rect.applyStyle(getProperty(LINE_COLOR));
        rect.setForceVisible(true);
        addChild(rect);

        // The type property must be set before layout, since its ordinal is read without a null
        // check.
        Type type = getProperty(DPort.type);
        if (type.ordinal() >= Type.DIAMOND.ordinal()) {
            DPolygon poly = null;
            switch (type) {
                case BAR:
                    poly = new DPolygon(new int[] {
                        r.x + r.width + 10, r.y + 1,
                        r.x + 1, r.y + r.height / 2,
                        r.x + r.width - 1, r.y + r.height - 1
                    });
                    break;
                case DIAMOND:
                    // The vertices are the edge midpoints, inset 1 pixel; for r = (0, 0, 10, 10)
                    // they are (5,1), (9,5), (5,9), (1,5).
                    poly = new DPolygon(new int[] {
                        r.x + r.width / 2, r.y + 1,
                        r.x + r.width - 1, r.y + r.height / 2,
                        r.x + r.width / 2, r.y + r.height - 1,
                        r.x + 1, r.y + r.height / 2
                    });
                    break;
                // Each triangle's apex points in the named direction, while its base lies on the
                // opposite side, inset 1 pixel.
                case NORTH:
                    poly = new DPolygon(new int[] {
                        r.x + 1, r.y + r.height - 1,
                        r.x + r.width / 2, r.y + 1,
                        r.x + r.width - 1, r.y + r.height - 1
                    });
                    break;
                case EAST:
                    poly = new DPolygon(new int[] {
                        r.x + 1, r.y + 1,
                        r.x + r.width - 1, r.y + r.height / 2,
                        r.x + 1, r.y + r.height - 1
                    });
                    break;
                case SOUTH:
                    poly = new DPolygon(new int[] {
                        r.x + 1, r.y + 1,
                        r.x + r.width / 2, r.y + r.height - 1,
                        r.x + r.width - 1, r.y + 1
                    });
                    break;
                case WEST:
                    poly = new DPolygon(new int[] {
                        r.x + r.width - 1, r.y + 1,
                        r.x + 1, r.y + r.height / 2,
                        r.x + r.width - 1, r.y + r.height - 1
                    });
                    break;
            }
            if (poly != null) {
                poly.applyStyle(getProperty(FILL_COLOR));
                poly.applyFill(getProperty(FILL_COLOR));
                addChild(poly);
            }
        } else if (type == Type.BAR) {
            // The bar is a third of the height, centered vertically; for height 12, h = 4 and y =
            // 4, so it covers rows 4 to 8, inset 1 pixel on each side.
            int h = r.height / 3;
            int y = (r.height - h) / 2;
            DRectangle rect2 = new DRectangle(r.x + 1, r.y + y, r.width - 2, h);
            rect2.applyStyle(getProperty(FILL_COLOR));
            rect2.applyFill(getProperty(FILL_COLOR));
            addChild(rect2);
        } else if (type == Type.CROSS) {
            // The two lines join opposite corners, inset 1 pixel, to form an X.
            DLine d = new DLine(new int[] { r.x + 1, r.y + 1, r.x + r.width - 1, r.y + r.height - 1 });
            d.applyStyle(getProperty(FILL_COLOR));
            addChild(d);

            d = new DLine(new int[] { r.x + r.width - 1, r.y + 1, r.x + 1, r.y + r.height - 1 });
            d.applyStyle(getProperty(FILL_COLOR));
            addChild(d);
        }
    }
}
