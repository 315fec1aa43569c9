package ro.evvono.dvt.draw.render.canvas;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.render.DGraphics;
import ro.evvono.dvt.draw.render.DQuality;
import ro.evvono.dvt.draw.utils.AWTUtils;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FontFactory;

/**
 * Records the draw operations as protobuf instructions for the wave viewer.
 */
public class DWaveGraphics implements DGraphics
{
	private final static String valueButtCap = "butt";
	private static final String valueRoundCap = "round";
	private static final String valueSquareCap = "square";
	private static final String valueBevelJoin = "bevel";
	private static final String valueMiterJoin = "miter";
	private static final String valueRoundJoin = "round";
	private static final String valueNormalWeight = "normal";
	private static final String valueBoldWeight = "bold";
	
	private final Rectangle bounds;
	/**
	 * All instructions go into one builder that lives as long as this object; nothing resets it.
	 */
	private Instructions.Builder instructionsBuilder= Instructions.newBuilder();
	/**
	 * Pixel shift added to text Y, taken from the current font's baseline offset.
	 */
	private int fontOffset;
	private int lineWidth;
	private String fontName;
	private String fontWeight;
	/**
	 * These stay null until set. Protobuf string setters reject null, so any method that copies
	 * them needs the matching setter called first.
	 */
	private String strokeColor;
	private String fillColor;
	private String lineCap;
	private String lineJoin;
	
	public DWaveGraphics(Rectangle bounds)
	{
		this.bounds = bounds;
	}


	@Override
	public Rectangle getClipBounds()
	{		
		return bounds;
	}

	/**
	 * Records the clip as an instruction for the viewer; nothing is clipped locally.
	 */
	@Override
	public void setClipRect(int x, int y, int width, int height)
	{
		Instruction.Builder instruction = Instruction.newBuilder();
		instruction.setInstruction("setContentBounds");
		instruction.setX(x);
		instruction.setY(y);
		instruction.setWidth(width);
		instruction.setHeight(height);
		
		instructionsBuilder.addInstruction(instruction);
	}

	/**
	 * Only exactly NORMAL or BOLD changes the weight. Any other style keeps the previous weight,
	 * which may still be null.
	 */
	@Override
	public void setFont(FontData data)
	{		
		final int style = data.getStyle();
		
		if (style == SWT.NORMAL)
		{
			fontWeight = valueNormalWeight;
		} 
		else if (style == SWT.BOLD)
		{
			fontWeight = valueBoldWeight;
		}
				
		fontName = data.getName();
		
		fontOffset = FontFactory.getInstance().getBaselineOffset(data);
	}

	@Override
	public void setLineWidth(int lineWidth)
	{
		this.lineWidth = lineWidth;
	}

	/**
	 * Unrecognised cap values keep the previous cap.
	 */
	@Override
	public void setLineCap(int cap)
	{
		if (cap == SWT.CAP_FLAT)
		{
			lineCap = valueButtCap;
		}
		else if (cap == SWT.CAP_ROUND)
		{
			lineCap = valueRoundCap;
		}
		else if (cap == SWT.CAP_SQUARE)
		{
			lineCap = valueSquareCap;
		}
	}

	/**
	 * Unrecognised join values keep the previous join.
	 */
	@Override
	public void setLineJoin(int join)
	{
		if (join == SWT.JOIN_MITER)
		{
			lineJoin = valueMiterJoin;
		}
		else if (join == SWT.JOIN_ROUND)
		{
			lineJoin = valueRoundJoin;
		}
		else if (join == SWT.JOIN_BEVEL)
		{
			lineJoin = valueBevelJoin;
		}
	}

	@Override
	public void setLineStyle(int lineStyle)
	{
		float[] lineDash = AWTUtils.getLineDash(lineStyle);
		
		int[] lineDashInt;
		// A null dash means a solid line and is sent as "[]". Fractional lengths are truncated,
		// for example 1.5 becomes 1.
		if (lineDash != null)
		{
			lineDashInt = new int[lineDash.length];
			for (int i = 0; i < lineDash.length; i++)
			{
				lineDashInt[i] = (int) lineDash[i];
			}
		}
		else
		{
			lineDashInt = new int[0];
		}
		
		Instruction.Builder instruction = Instruction.newBuilder();
		instruction.setInstruction("setLineStyle");
		// The dash pattern travels as its string form, for example "[4, 2]".
		instruction.setLineStyle(Arrays.toString(lineDashInt));
		
		instructionsBuilder.addInstruction(instruction);
	}

	@Override
	public void setForeground(RGB rgb)
	{
		// Formats as lowercase "#rrggbb", for example RGB(0, 128, 255) becomes "#0080ff".
		strokeColor = String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
	}

	@Override
	public void setBackground(RGB rgb)
	{
		// Only the side effect on the color factory matters here; the result is unused.
		ColorFactory.getInstance().getColor(rgb);
		fillColor = String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
	}

	@Override
	public void fillRectangle(int x1, int y1, int x2, int y2)
	{
		Instruction.Builder instruction = Instruction.newBuilder();
		instruction.setInstruction("d");
		instruction.setX1(x1);
		instruction.setY1(y1);
		instruction.setX2(x2);
		instruction.setY2(y2);
		
		addStyle(instruction);
		
		instructionsBuilder.addInstruction(instruction);
	}

	@Override
	public void drawLines(int[] points)
	{
		Instruction.Builder instruction = Instruction.newBuilder();
		instruction.setInstruction("drawPolyline");
		// Points travel as the string form of the flat x,y array.
		instruction.setPoints(Arrays.toString(points));
		
		addStyle(instruction);
		
		instructionsBuilder.addInstruction(instruction);
	}

	@Override
	public void fillPolygon(int[] points)
	{
		Instruction.Builder instruction = Instruction.newBuilder();
		instruction.setInstruction("drawPath");
		instruction.setPoints(Arrays.toString(points));
		
		addStyle(instruction);
		
		instructionsBuilder.addInstruction(instruction);
	}

	@Override
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		Instruction.Builder instruction = Instruction.newBuilder();
		instruction.setInstruction("drawArc");
		instruction.setX(x);
		instruction.setY(y);
		instruction.setWidth(width);
		instruction.setHeight(height);
		instruction.setStartAngle(startAngle);
		instruction.setArcAngle(arcAngle);
		
		instructionsBuilder.addInstruction(instruction);
	}

	@Override
	public void drawPolygon(int[] points)
	{
		Instruction.Builder instruction = Instruction.newBuilder();
		instruction.setInstruction("drawPolygon");
		instruction.setPoints(Arrays.toString(points));
		instruction.setFillColor(fillColor);
		
		addStyle(instruction);
		
		instructionsBuilder.addInstruction(instruction);
	}

	@Override
	public void drawPolyline(int[] points)
	{
		Instruction.Builder instruction = Instruction.newBuilder();
		instruction.setInstruction("fillPolygon");
		instruction.setPoints(Arrays.toString(points));
		instruction.setFillColor(fillColor);
		
		addStyle(instruction);
		
		instructionsBuilder.addInstruction(instruction);
	}

	@Override
	public void drawRectangle(int x, int y, int width, int height)
	{
		Instruction.Builder instruction = Instruction.newBuilder();
		instruction.setInstruction("drawRectangle");
		instruction.setX(x);
		instruction.setY(y);
		instruction.setWidth(width);
		instruction.setHeight(height);
		instruction.setFillColor(fillColor);
		
		addStyle(instruction);
		
		instructionsBuilder.addInstruction(instruction);
	}

	@Override
	public void drawText(int x, int y, int width, int height, String text)
	{
		Instruction.Builder instruction = Instruction.newBuilder();
		instruction.setInstruction("fillRectangle");
		instruction.setX(x);
		instruction.setY(y);
		instruction.setWidth(width);
		instruction.setHeight(height);
		instruction.setFillColor(fillColor);
		
		addStyle(instruction);
		
		instructionsBuilder.addInstruction(instruction);
	}

	@Override
	public void fillArc(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		Instruction.Builder instruction = Instruction.newBuilder();
		instruction.setInstruction("drawRoundRectangle");
		instruction.setX(x);
		instruction.setY(y);
		instruction.setWidth(width);
		instruction.setHeight(height);
		instruction.setArcWidth(arcWidth);
		instruction.setArcHeight(arcHeight);
		instruction.setFillColor(fillColor);
		
		addStyle(instruction);
		
		instructionsBuilder.addInstruction(instruction);
	}

	@Override
	public void drawRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		Instruction.Builder instruction = Instruction.newBuilder();
		instruction.setInstruction("fillRoundRectangle");
		instruction.setX(x);
		instruction.setY(y);
		instruction.setWidth(width);
		instruction.setHeight(height);
		instruction.setArcWidth(arcWidth);
		instruction.setArcHeight(arcHeight);
		instruction.setFillColor(fillColor);
		
		addStyle(instruction);
		
		instructionsBuilder.addInstruction(instruction);
	}

	@Override
	public void fillOval(int x, int y, int width, int height)
	{
		Instruction.Builder instruction = Instruction.newBuilder();
		instruction.setInstruction("drawOval");
		instruction.setX(x);
		instruction.setY(y);
		instruction.setWidth(width);
		instruction.setHeight(height);
		instruction.setFillColor(fillColor);
		
		addStyle(instruction);
		
		instructionsBuilder.addInstruction(instruction);
	}

	@Override
	public void drawOval(int x, int y, int width, int height)
	{
		Instruction.Builder instruction = Instruction.newBuilder();
		instruction.setInstruction("fillOval");
		instruction.setX(x);
		instruction.setY(y);
		instruction.setWidth(width);
		instruction.setHeight(height);
		instruction.setFillColor(fillColor);
		
		addStyle(instruction);
		
		instructionsBuilder.addInstruction(instruction);
	}

	/**
	 * Needs setFont and setForeground to have been called first, because the font name, weight and
	 * stroke color are copied as strings.
	 */
	@Override
	public void drawImage(String text, int x, int y, int width, int height)
	{
		Instruction.Builder instruction = Instruction.newBuilder();
		instruction.setInstruction("drawText");
		instruction.setText(text);
		instruction.setX(x);
		// shift by the font's offset so the text is placed like the SWT rendering
		instruction.setY(y + fontOffset);
		instruction.setWidth(width);
		instruction.setFontWeight(fontWeight);
		instruction.setHeight(height);
		instruction.setFontName(fontName);
		// The text color is the stroke (foreground) color.
		instruction.setFillColor(strokeColor);
		
		instructionsBuilder.addInstruction(instruction);
	}

	@Override
	public void applyStateFlags(int stateFlags)
	{
		// do nothing
	}

	@Override
	public DQuality getQuality()
	{
		return DQuality.SUPER;
	}

	@Override
	public void dispose()
	{
	}

	/**
	 * Returns the live builder; further drawing calls still add to it.
	 */
	public Instructions.Builder getInstructionsBuilder()
	{
		return instructionsBuilder;
	}
	

	/**
	 * Requires stroke color, cap and join to be set first, since protobuf string fields do not
	 * accept null.
	 */
	private void addStyle(Instruction.Builder instruction)
	{
		instruction.setStrokeColor(strokeColor);
		instruction.setCap(lineCap);
		instruction.setJoin(lineJoin);
		instruction.setLineWidth(lineWidth);
	}
}
