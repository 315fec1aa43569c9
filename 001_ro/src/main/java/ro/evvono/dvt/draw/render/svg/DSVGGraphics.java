package ro.evvono.dvt.draw.render.svg;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.io.IOException;
import java.io.StringWriter;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.render.DGraphics;
import ro.evvono.dvt.draw.render.DQuality;
import ro.evvono.dvt.draw.utils.AWTUtils;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * A {@link DGraphics} which renders to SVG. It converts native SWT objects to AWT objects and draws them
 * through {@link DSVGGraphics2D}.
 */
public class DSVGGraphics implements DGraphics {

	/**
	 * The canvas' bounds
	 */
	private final Rectangle canvasBounds;

	private int rectIndex = 0;

	private boolean withIds;

	private final boolean inlineFonts;

	public int textAscent;

	public Font font;

	public int strokeWidth;

	public int strokeCap;

	public int strokeJoin;

	public float[] dashArray;

	private final DSVGGraphics2D svgGraphics;

	public Color foreground;

	public Color background;

	/**
	 * @param canvasBounds
	 *            see {@link #canvasBounds}
	 * @param inlineFonts
	 *            if set to true, fonts used in the exported file will be written to that file, otherwise
	 *            they will be written to another file
	 */
	public DSVGGraphics(Rectangle canvasBounds, boolean inlineFonts, boolean withIds) {
		this.canvasBounds = canvasBounds;
		this.inlineFonts = inlineFonts;
		svgGraphics = new DSVGGraphics2D();
		svgGraphics.setSVGCanvasSize(new Dimension(this.canvasBounds.width, this.canvasBounds.height));
		this.withIds = withIds;
	}

	public void incrementRectIndex() {
		// After Integer.MAX_VALUE the index wraps to 1, not 0, so ids stay positive.
		if (rectIndex == Integer.MAX_VALUE) {
			rectIndex = 0;
		}
		rectIndex++;
	}

	public void resetRectIndex() {
		this.rectIndex = 0;
	}

	public void setRectIndex(int value) {
		this.rectIndex = value;
	}

	public int getRectIndex() {
		return rectIndex;
	}

	@Override
	public Rectangle getClipBounds() {
		return canvasBounds;
	}

	@Override
	public void setClipRect(int x, int y, int width, int height) {
		// Clipping is ignored for SVG output
	}

	/**
	 * The ascent is cached so drawText can turn a top-left y into a text baseline.
	 */
	@Override
	public void setFont(FontData font) {
		this.textAscent = FontFactory.getInstance().getAscent(font);
		this.font = FontFactory.getInstance().getFont(font);

	}

	@Override
	public void setLineWidth(int lineWidth) {
		this.strokeWidth = lineWidth;
	}

	@Override
	public void setLineCap(int cap) {
		this.strokeCap = AWTUtils.toAWTLineCap(cap);
	}

	@Override
	public void setLineJoin(int join) {
		this.strokeJoin = AWTUtils.toAWTLineJoin(join);
	}

	@Override
	public void setLineStyle(int style) {
		this.dashArray = AWTUtils.toAWTDashArray(style);
	}

	@Override
	public void setForeground(RGB foreground) {
		this.foreground = AWTUtils.toAWTColor(foreground);
	}

	@Override
	public void setBackground(RGB background) {
		this.background = AWTUtils.toAWTColor(background);
	}

	@Override
	public void fillRectangle(int x, int y, int w, int h) {
		svgGraphics.fillRect(x, y, w, h);
	}

	@Override
	public void drawLines(int[] points) {
		AWTUtils.CoorinateArrays c = AWTUtils.toCoordinateArrays(points);
		svgGraphics.drawPolyline(c.getXPoints(), c.getYPoints(), c.getPointCount());
	}

	@Override
	public void fillPolygon(int[] points) {
		Path2D.Float path = new GeneralPath();
		// Requires at least two entries. The rest are consumed greedily: 6 values make a cubic
		// curve, 4 a quadratic, 2 a line, and a trailing odd value is ignored. For example, 10
		// values give moveTo, one cubic, then one lineTo.
		path.moveTo(points[0], points[1]);

		int i = 2;

		while (i < points.length) {
			if ((points.length - i) >= 6) {
				path.curveTo(points[i], points[i + 1], points[i + 2], points[i + 3], points[i + 4], points[i + 5]);
				i += 6;
			} else if ((points.length - i) >= 4) {
				path.quadTo(points[i], points[i + 1], points[i + 2], points[i + 3]);
				i += 4;
			} else if ((points.length - i) >= 2) {
				path.lineTo(points[i], points[i + 1]);
				i += 2;
			} else {
				break;
			}
		}

		this.svgGraphics.fill(path);
	}

	@Override
	public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		this.svgGraphics.drawArc(x, y, w, h, startAngle, arcAngle);
	}

	@Override
	public void drawPolygon(int[] points) {
		AWTUtils.CoorinateArrays c = AWTUtils.toCoordinateArrays(points);
		this.svgGraphics.drawPolygon(c.getXPoints(), c.getYPoints(), c.getPointCount());

	}

	@Override
	public void drawPolyline(int[] points) {
		AWTUtils.CoorinateArrays c = AWTUtils.toCoordinateArrays(points);
		this.svgGraphics.drawPolyline(c.getXPoints(), c.getYPoints(), c.getPointCount());
	}

	@Override
	public void drawRectangle(int x, int y, int w, int h) {
		this.svgGraphics.drawRect(x, y, w, h);

	}

	@Override
	public void drawText(int x, int y, int w, int h, String text) {
		// y is shifted by the font ascent because SVG text is positioned by its baseline. For
		// example, y=10 with ascent 12 gives 22. The id uses the current rectIndex without
		// advancing it; callers step it with incrementRectIndex.
		this.svgGraphics.drawText(text, x, y + this.textAscent, w, h, this.font, withIds ? "rect_" + String.valueOf(rectIndex) : null);
	}

	@Override
	public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		this.svgGraphics.fillArc(x, y, w, h, startAngle, arcAngle);

	}

	@Override
	public void drawRoundRectangle(int x, int y, int w, int h, int arcW, int arcH) {
		this.svgGraphics.drawRoundRect(x, y, w, h, arcW, arcH);

	}

	@Override
	public void fillOval(int x, int y, int w, int h) {
		this.svgGraphics.fillOval(x, y, w, h);
	}

	@Override
	public void drawOval(int x, int y, int w, int h) {
		this.svgGraphics.drawOval(x, y, w, h);
	}

	@Override
	public void drawImage(String path, int x, int y, int w, int h) {
		// The image is a rectangle linking to the path.
		this.svgGraphics.drawRectangle(x, y, w, h, path, withIds ? "rect_" + String.valueOf(rectIndex) : null);
	}

	@Override
	public void applyStateFlags(int flags) {
		// Flag bits: 2 sets foreground paint and rebuilds the stroke, 4 sets background paint, 8
		// sets foreground paint. They are applied in this order, so 8 wins over 4 when both are
		// set.
		if ((2 & flags) != 0) {
			svgGraphics.setPaint(foreground);
			// Assumes the current stroke is a BasicStroke. Only its miter limit is kept; width,
			// cap, join and dashes come from the cached fields.
			BasicStroke stroke2 = (BasicStroke) svgGraphics.getStroke();
			svgGraphics.setStroke(new BasicStroke(this.strokeWidth, this.strokeCap, this.strokeJoin, stroke2.getMiterLimit(),
					this.dashArray, 0));
		}

		if ((4 & flags) != 0)
			svgGraphics.setPaint(background);
		if ((8 & flags) != 0)
			svgGraphics.setPaint(foreground);
	}

	@Override
	public DQuality getQuality() {
		return DQuality.SUPER;
	}

	@Override
	public void dispose() {
		// Do nothing
	}

	/**
	 * If fonts are not inlined, element 0 of the returned String array will contain the content to be written
	 * to an SVG file, and element 1 will contain the font definitions; otherwise only element 0 is returned
	 */
	public String[] getOutput() {
		StringWriter writer = new StringWriter();
		StringWriter fontWriter = null;
		// A null font writer tells writeSvg to embed the font CSS in the SVG itself.
		if (!inlineFonts) {
			fontWriter = new StringWriter();
		}

		try {
			this.svgGraphics.writeSvg(writer, fontWriter);
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return fontWriter != null ?
				new String[] { writer.toString(), fontWriter.toString() } :
						new String[] { writer.toString() };
	}

}
