/*
 * Drawing surface that DContext drives: setters for clip, font, line and colour state, drawing
 * primitives taking integer coordinates, a hook receiving the applied flag mask, the quality level
 * and disposal. DContext calls each setter only when a value differs from what it last sent.
 */
package ro.evvono.dvt.draw.render;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

public interface DGraphics {

	/*
	 * State control
	 */
	Rectangle getClipBounds();
	
	/**
	 * DContext passes the four fields of the current clip Rectangle.
	 */
	void setClipRect(int x, int y, int width, int height);
	
	void setFont(FontData font);
	
	void setLineWidth(int lineWidth);
	
	void setLineCap(int lineCap);
	
	void setLineJoin(int lineJoin);
	
	void setLineStyle(int lineStyle);
	
	void setForeground(RGB foreground);
	
	void setBackground(RGB background);
	
	/*
	 * Drawing primitives
	 */
	void fillRectangle(int x, int y, int width, int height);
	
	/**
	 * Coordinates are in x, y pairs; DContext passes its varargs array straight through.
	 */
	void drawLines(int[] coords);
	
	/**
	 * DContext routes four-value arrays to fillRectangle instead, so this receives other lengths.
	 */
	void fillPolygon(int[] coords);

	void drawArc(int x, int y, int width, int height, int startAngle,
			int arcAngle);
	
	void drawPolygon(final int[] coords);
	
	void drawPolyline(final int[] coords);
	
	void drawRoundRectangle(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight);
	
	void drawRectangle(final int x, final int y, final int width, final int height);
	
	void drawText(final int x, final int y, final int width, final int height, final String text);
	
	void fillArc(final int x, final int y, final int width, final int height, final int startAngle, final int arcAngle);

	void fillOval(final int x, final int y, final int width, final int height);
	
	void drawOval(final int x, final int y, final int width, final int height);
	
	void drawImage(final String path, final int x, final int y, final int width, final int height);
		
	/*
	 * Other
	 */
	void applyStateFlags(int flags);
	
	/**
	 * DContext returns this directly from getQuality.
	 */
	DQuality getQuality();
	
	/**
	 * Called by DContext.reset after it clears its state stack.
	 */
	void dispose();
	
}
