package ro.evvono.dvt.draw.utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

/**
 * Conversions from the SWT drawing settings the diagrams use to their AWT counterparts, for the SVG and canvas
 * renderers.
 */
public final class AWTUtils
{
	private AWTUtils()
	{
	}

	/**
	 * The x and y coordinates of a flat x,y,x,y,... point list, as two arrays.
	 */
	public static final class CoorinateArrays
	{
		/**
		 * The i-th entries of both arrays form the i-th point.
		 */
		private final int[] xPoints;
		private final int[] yPoints;

		private CoorinateArrays(int[] xPoints, int[] yPoints)
		{
			this.xPoints = xPoints;
			this.yPoints = yPoints;
		}

		public int[] getXPoints()
		{
			return xPoints;
		}

		public int[] getYPoints()
		{
			return yPoints;
		}

		public int getPointCount()
		{
			return xPoints.length;
		}
	}

	public static CoorinateArrays toCoordinateArrays(int[] points)
	{
		// An odd trailing value is dropped; e.g. five ints give two points.
		int count = points.length / 2;
		int[] xs = new int[count];
		int[] ys = new int[count];
		for (int i = 0; i < count; i++)
		{
			xs[i] = points[2 * i];
			ys[i] = points[2 * i + 1];
		}
		return new CoorinateArrays(xs, ys);
	}

	public static Color toAWTColor(RGB rgb)
	{
		// A null color stays null.
		return rgb == null ? null : new Color(rgb.red, rgb.green, rgb.blue);
	}

	public static int toAWTLineCap(int swtCap)
	{
		switch (swtCap)
		{
			case SWT.CAP_ROUND:
				return BasicStroke.CAP_ROUND;
			case SWT.CAP_SQUARE:
				return BasicStroke.CAP_SQUARE;
			default:
				// Any other value maps to a butt cap.
				return BasicStroke.CAP_BUTT;
		}
	}

	public static int toAWTLineJoin(int swtJoin)
	{
		switch (swtJoin)
		{
			case SWT.JOIN_ROUND:
				return BasicStroke.JOIN_ROUND;
			case SWT.JOIN_BEVEL:
				return BasicStroke.JOIN_BEVEL;
			default:
				// Any other value maps to a miter join.
				return BasicStroke.JOIN_MITER;
		}
	}

	/**
	 * @return the dash pattern SWT draws for the line style, or null for a solid line
	 */
	public static float[] getLineDash(int swtLineStyle)
	{
		switch (swtLineStyle)
		{
			case SWT.LINE_DASH:
				// Each dash array alternates drawn and gap lengths, starting with a drawn length,
				// as BasicStroke reads it.
				return new float[] { 18, 6 };
			case SWT.LINE_DOT:
				return new float[] { 3, 3 };
			case SWT.LINE_DASHDOT:
				return new float[] { 9, 6, 3, 6 };
			case SWT.LINE_DASHDOTDOT:
				return new float[] { 9, 3, 3, 3, 3, 3 };
			default:
				// A solid line, or any unknown style, gets no dash array.
				return null;
		}
	}

	public static float[] toAWTDashArray(int swtLineStyle)
	{
		return getLineDash(swtLineStyle);
	}

	public static Font toAwtFont(FontData fontData)
	{
		// Only bold and italic carry over. The SWT height is used as the AWT font size.
		int style = Font.PLAIN;
		if ((fontData.getStyle() & SWT.BOLD) != 0)
		{
			style |= Font.BOLD;
		}
		if ((fontData.getStyle() & SWT.ITALIC) != 0)
		{
			style |= Font.ITALIC;
		}
		return new Font(fontData.getName(), style, fontData.getHeight());
	}
}
