/*
 * Draws a symbol designed on a small internal grid. The symbol is scaled by a whole factor to fit
 * a given box, centred in it, and drawn in one color used for both stroke and fill.
 */
package ro.evvono.dvt.draw.obj.base;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.utils.RGBV;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.draw.utils.ColorFactory;

public abstract class DSymbol extends DPrimitive {

	private RGB color = ColorFactory.getInstance().getRGB(0, 0, 0);
    private boolean visible = true;
	protected final int offsetX;
	protected final int offsetY;
	protected final int symbolWidth;
	protected final int symbolHeight;
	protected final int scale;

    protected DSymbol(int internalWidth, int internalHeight, int x, int y, int width, int height) {
    	// Uses the largest whole factor that fits the internal grid into the box minus one pixel
    	// per side. For example, internal 10x5 in a 42x20 box gives min(40/10, 18/5) = 3, a 30x15
    	// symbol. A box narrower than the internal size plus 2 gives factor 0 and an empty symbol.
    	this.scale = Math.min(
    			(width - 2) / internalWidth,
    			(height - 2) / internalHeight);

		this.symbolWidth = this.scale * internalWidth;
		this.symbolHeight = this.scale * internalHeight;

		// Centres the symbol; in the example the leftover 12 and 5 pixels give offsets x+6 and
		// y+3, since 2.5 rounds up.
		this.offsetX = x + Math.round((width - symbolWidth) / 2.0f);
		this.offsetY = y + Math.round((height - symbolHeight) / 2.0f);
    }


    public void setColor(RGB color) { this.color = color; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isVisible() { return this.visible; }
    public void applyStyle(RGBV style) {
        this.color = style.getRgb();
        this.visible = style.getVisible();
    }

    @Override
    public void draw(DContext ctx) {
    	if (!visible) {
    		return;
    	}
		if (ctx.getQuality().isShapeVisible(ctx.getScale(), getBounds())) {
			ctx.setForeground(color);
    		ctx.setBackground(color);
			drawSymbol(ctx);
		}
    }

    protected abstract void drawSymbol(DContext ctx);

    /**
     * The symbol area with a one pixel margin on each side.
     */
    @Override
    public Rectangle computeBounds() {
		return new Rectangle(offsetX - 1, offsetY - 1,
				symbolWidth + 2, symbolHeight + 2);
    }
}
