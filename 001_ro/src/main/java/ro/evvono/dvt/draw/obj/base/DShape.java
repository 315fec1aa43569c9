/*
 * Adds an interior fill to stroked paths. Draw fills the shape with the fill color when filling is
 * on and the quality settings show it at the current scale, then strokes the outline through the
 * inherited path drawing.
 */
package ro.evvono.dvt.draw.obj.base;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.obj.utils.RGBV;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.draw.utils.ColorFactory;

public abstract class DShape extends DPath {

	private RGB fillColor = ColorFactory.getInstance().getRGB(255, 255, 255);
    private boolean filled = true;

    public void setFillColor(RGB fillColor) { this.fillColor = fillColor; }
    public void setFilled(boolean filled) { this.filled = filled; }
    public boolean isFilled() { return this.filled; }
    public void applyFill(RGBV style) {
    	// A null style leaves the fill color and flag unchanged.
    	if (style == null) {
    		return;
    	}
        this.fillColor = style.getRgb();
        this.filled = style.getVisible();
    }

    @Override
    public void draw(DContext ctx) {
    	if (filled && ctx.getQuality().isShapeVisible(ctx.getScale(), getBounds())) {
    		ctx.setBackground(fillColor);
			drawShape(ctx);
    	}
    	// Stroking after filling keeps the outline on top of the interior.
    	super.draw(ctx);
    }

	protected abstract void drawShape(DContext ctx);
}
