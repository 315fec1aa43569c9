/*
 * Base for stroked primitives. It holds the stroke color, width, cap, join, dash and visibility,
 * and draw pushes them to the render context before drawPath draws the geometry. Only the width
 * setter marks the object dirty, since subclasses pad their bounds by half the width through
 * paddedBounds.
 */
package ro.evvono.dvt.draw.obj.base;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.utils.RGBV;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.draw.utils.ColorFactory;

public abstract class DPath extends DPrimitive {

	private RGB color = ColorFactory.getInstance().getRGB(0, 0, 0);
    private int width = 1;
    private int cap = 2;
    private int join = 2;
    private int dash = 1;
    private boolean visible = true;
    /**
     * When set, the path is drawn even if the quality settings would hide it at the current scale,
     * and its width is enlarged below scaleLimit.
     */
    private boolean forceVisible = false;
	private double scaleLimit = 0.5;

    public void setColor(RGB color) { this.color = color; }
    public void setWidth(int width) { this.width = width; markDirty(); }
	public int getWidth() { return width; }
    public void setCap(int cap) { this.cap = cap; }
    public void setJoin(int join) { this.join = join; }
    public void setDash(int dash) { this.dash = dash; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isVisible() { return this.visible; }
    public void setForceVisible(boolean forceVisible) { this.forceVisible = forceVisible; }
    public void applyStyle(RGBV style) {
        this.color = style.getRgb();
        this.visible = style.getVisible();
    }

    @Override
    public void draw(DContext ctx) {
    	if (!visible) {
    		return;
    	}
		int actualWidth = width;
		if (forceVisible || ctx.getQuality().isPathVisible(ctx.getScale(), getWidth())) {
			ctx.setForeground(color);
    		// Below scaleLimit the width is scaled so the stroke keeps the thickness it would have
    		// at scaleLimit. For example, width 2 at scale 0.25 with limit 0.5 gives (int)(2 * 0.5
    		// / 0.25) = 4.
    		if (forceVisible && ctx.getScale() < scaleLimit) {
    			actualWidth = (int) (width * scaleLimit / ctx.getScale());
    		}
			ctx.setLineWidth(actualWidth);
	    	ctx.setLineCap(cap);
	    	ctx.setLineJoin(join);
	    	ctx.setLineStyle(dash);
			drawPath(ctx);
		}
    }

    protected abstract void drawPath(DContext ctx);

    /**
     * Grows a rectangle by half the line width on every side so the whole stroke lies inside it.
     * For width 3 the pad is 2, so [10,10,20,5] becomes [8,8,24,9].
     */
    protected Rectangle paddedBounds(int x, int y, int width, int height) {
    	int pad = getHalfWidth();
		return new Rectangle(x - pad, y - pad, width + 2 * pad, height + 2 * pad);
	}

	protected int getHalfWidth() {
		// Half of the line width, rounded up.
		int pad = (width + 1) / 2;
		return pad;
	}

}
