package ro.evvono.dvt.draw.render.canvas;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
 * Records the draw operations as a list of JSON instructions for a canvas renderer.
 */
public class DCanvasGraphics implements DGraphics
{
	/**
	 * These keys name the JSON fields the canvas renderer reads, so renaming one changes the
	 * output format.
	 */
	private final static String keyInstruction = "instruction";
	private final static String keyX = "x";
	private final static String keyY = "y";
	private final static String keyX1 = "x1";
	private final static String keyY1 = "y1";
	private final static String keyX2 = "x2";
	private final static String keyY2 = "y2";
	private final static String keyWidth = "width";
	private final static String keyHeight = "height";
	private final static String keyStrokeColor = "strokeColor";
	private final static String keyFillColor = "fillColor";
	private final static String keyPoints = "points";
	private final static String keyLineCap = "lineCap";
	private final static String keyLineJoin = "lineJoin";
	private final static String keyLineWidth = "lineWidth";
	private static final String keyLineStyle = "lineStyle";
	private static final String keyArcAngle = "arcAngle";
	private static final String keyArcWidth = "arcWidth";
	private static final String keyArcHeight = "arcHeight";
	private static final String keyStartAngle = "startAngle";
	private static final String keyText = "text";
	private static final String keyFontName = "fontName";
	private static final String keyFontWeight = "fontWeight";
	
	/**
	 * Canvas keyword values. SWT's flat cap corresponds to the canvas "butt" cap.
	 */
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
	 * Instructions accumulate for the whole life of this object; nothing clears them.
	 */
	private JsonArray instructions = new JsonArray();
	/**
	 * Pixel shift applied to text Y, taken from the current font's baseline offset.
	 */
	private int fontOffset;
	private int lineWidth;
	private String fontName;
	private String fontWeight;
	/**
	 * Colors are stored as "#rrggbb" strings and stay null until the first setForeground or
	 * setBackground call.
	 */
	private String strokeColor;
	private String fillColor;
	private String lineCap;
	private String lineJoin;
	
	/**
	 * The bounds are kept only so getClipBounds can report them; drawing is never clipped here.
	 */
	public DCanvasGraphics(Rectangle bounds)
	{
		this.bounds = bounds;
	}


	@Override
	public Rectangle getClipBounds()
	{		
		return bounds;
	}

	/**
	 * The clip is recorded as an instruction rather than applied, so the renderer sees each clip
	 * change in sequence.
	 */
	@Override
	public void setClipRect(int x, int y, int width, int height)
	{
		JsonObject instruction = new JsonObject();
		instruction.addProperty(keyInstruction, "setContentBounds");
		instruction.addProperty(keyX, x);
		instruction.addProperty(keyY, y);
		instruction.addProperty(keyWidth, width);
		instruction.addProperty(keyHeight, height);
		
		instructions.add(instruction);
	}

	/**
	 * Only exactly NORMAL or BOLD updates the weight. Other styles, such as ITALIC or BOLD|ITALIC,
	 * leave the previous weight in place, and it stays null if no such font was set before.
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
	 * Unknown cap constants leave the previous cap unchanged.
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
	 * Unknown join constants leave the previous join unchanged.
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

	/**
	 * Line style is emitted as its own instruction, not as part of the per-shape style. It
	 * therefore affects later shapes only in the order the renderer replays them.
	 */
	@Override
	public void setLineStyle(int lineStyle)
	{
		float[] lineDash = AWTUtils.getLineDash(lineStyle);
		
		int[] lineDashInt;
		// A null dash array means a solid line and is sent as "[]".
		if (lineDash != null)
		{
			lineDashInt = new int[lineDash.length];
			for (int i = 0; i < lineDash.length; i++)
			{
				// Fractional dash lengths are truncated toward zero, for example 2.5 becomes 2.
				lineDashInt[i] = (int) lineDash[i];
			}
		}
		else
		{
			lineDashInt = new int[0];
		}
		
		JsonObject instruction = new JsonObject();
		instruction.addProperty(keyInstruction, "setLineStyle");
		// The dash array is sent as a string, not a JSON array. For example, {4, 2} becomes "[4,
		// 2]".
		instruction.addProperty(keyLineStyle, Arrays.toString(lineDashInt));
		
		instructions.add(instruction);
	}

	@Override
	public void setForeground(RGB rgb)
	{
		// Each channel becomes two lowercase hex digits. For example, RGB(255, 0, 16) becomes
		// "#ff0010".
		strokeColor = String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
	}

	@Override
	public void setBackground(RGB rgb)
	{
		// The returned color is discarded; the call only touches the shared color factory.
		ColorFactory.getInstance().getColor(rgb);
		fillColor = String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
	}

	@Override
	public void fillRectangle(int x1, int y1, int x2, int y2)
	{
		JsonObject instruction = new JsonObject();
		instruction.addProperty(keyInstruction, "d");
		instruction.addProperty(keyX1, x1);
		instruction.addProperty(keyY1, y1);
		instruction.addProperty(keyX2, x2);
		instruction.addProperty(keyY2, y2);
		
		addStyle(instruction);
		
		instructions.add(instruction);
	}

	@Override
	public void drawLines(int[] points)
	{
		JsonObject instruction = new JsonObject();
		instruction.addProperty(keyInstruction, "drawPolyline");
		// Points are a flat x,y list sent as a string, for example {0, 0, 10, 5} becomes "[0, 0,
		// 10, 5]".
		instruction.addProperty(keyPoints, Arrays.toString(points));
		
		addStyle(instruction);
		
		instructions.add(instruction);
	}

	@Override
	public void fillPolygon(int[] points)
	{
		JsonObject instruction = new JsonObject();
		instruction.addProperty(keyInstruction, "drawPath");
		instruction.addProperty(keyPoints, Arrays.toString(points));
		
		addStyle(instruction);
		
		instructions.add(instruction);
	}

	@Override
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		JsonObject instruction = new JsonObject();
		instruction.addProperty(keyInstruction, "drawArc");
		instruction.addProperty(keyX, x);
		instruction.addProperty(keyY, y);
		instruction.addProperty(keyWidth, width);
		instruction.addProperty(keyHeight, height);
		instruction.addProperty(keyStartAngle, startAngle);
		instruction.addProperty(keyArcAngle, arcAngle);
		
		instructions.add(instruction);
	}

	@Override
	public void drawPolygon(int[] points)
	{
		JsonObject instruction = new JsonObject();
		instruction.addProperty(keyInstruction, "drawPolygon");
		instruction.addProperty(keyPoints, Arrays.toString(points));
		instruction.addProperty(keyFillColor, fillColor);
		
		addStyle(instruction);
		
		instructions.add(instruction);
	}

	@Override
	public void drawPolyline(int[] points)
	{
		JsonObject instruction = new JsonObject();
		instruction.addProperty(keyInstruction, "fillPolygon");
		instruction.addProperty(keyPoints, Arrays.toString(points));
		instruction.addProperty(keyFillColor, fillColor);
		
		addStyle(instruction);
		
		instructions.add(instruction);
	}

	@Override
	public void drawRectangle(int x, int y, int width, int height)
	{
		JsonObject instruction = new JsonObject();
		instruction.addProperty(keyInstruction, "drawRectangle");
		instruction.addProperty(keyX, x);
		instruction.addProperty(keyY, y);
		instruction.addProperty(keyWidth, width);
		instruction.addProperty(keyHeight, height);
		instruction.addProperty(keyFillColor, fillColor);
		
		addStyle(instruction);
		
		instructions.add(instruction);
	}

	@Override
	public void drawText(int x, int y, int width, int height, String text)
	{
		JsonObject instruction = new JsonObject();
		instruction.addProperty(keyInstruction, "fillRectangle");
		instruction.addProperty(keyX, x);
		instruction.addProperty(keyY, y);
		instruction.addProperty(keyWidth, width);
		instruction.addProperty(keyHeight, height);
		instruction.addProperty(keyFillColor, fillColor);
		
		addStyle(instruction);
		
		instructions.add(instruction);
	}

	@Override
	public void fillArc(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		JsonObject instruction = new JsonObject();
		instruction.addProperty(keyInstruction, "drawRoundRectangle");
		instruction.addProperty(keyX, x);
		instruction.addProperty(keyY, y);
		instruction.addProperty(keyWidth, width);
		instruction.addProperty(keyHeight, height);
		instruction.addProperty(keyArcWidth, arcWidth);
		instruction.addProperty(keyArcHeight, arcHeight);
		instruction.addProperty(keyFillColor, fillColor);
		
		addStyle(instruction);
		
		instructions.add(instruction);
	}

	@Override
	public void drawRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		JsonObject instruction = new JsonObject();
		instruction.addProperty(keyInstruction, "fillRoundRectangle");
		instruction.addProperty(keyX, x);
		instruction.addProperty(keyY, y);
		instruction.addProperty(keyWidth, width);
		instruction.addProperty(keyHeight, height);
		instruction.addProperty(keyArcWidth, arcWidth);
		instruction.addProperty(keyArcHeight, arcHeight);
		instruction.addProperty(keyFillColor, fillColor);
		
		addStyle(instruction);
		
		instructions.add(instruction);
	}

	@Override
	public void fillOval(int x, int y, int width, int height)
	{
		JsonObject instruction = new JsonObject();
		instruction.addProperty(keyInstruction, "drawOval");
		instruction.addProperty(keyX, x);
		instruction.addProperty(keyY, y);
		instruction.addProperty(keyWidth, width);
		instruction.addProperty(keyHeight, height);
		instruction.addProperty(keyFillColor, fillColor);
		
		addStyle(instruction);
		
		instructions.add(instruction);
	}

	@Override
	public void drawOval(int x, int y, int width, int height)
	{
		JsonObject instruction = new JsonObject();
		instruction.addProperty(keyInstruction, "fillOval");
		instruction.addProperty(keyX, x);
		instruction.addProperty(keyY, y);
		instruction.addProperty(keyWidth, width);
		instruction.addProperty(keyHeight, height);
		instruction.addProperty(keyFillColor, fillColor);
		
		addStyle(instruction);
		
		instructions.add(instruction);
	}

	/**
	 * The text color comes from the stroke color, which is the foreground, not the fill.
	 */
	@Override
	public void drawImage(String text, int x, int y, int width, int height)
	{
		JsonObject instruction = new JsonObject();
		instruction.addProperty(keyInstruction, "drawText");
		instruction.addProperty(keyText, text);
		instruction.addProperty(keyX, x);
		// shift by the font's offset so the text is placed like the SWT rendering
		instruction.addProperty(keyY, y + fontOffset);
		instruction.addProperty(keyWidth, width);
		instruction.addProperty(keyFontWeight, fontWeight);
		instruction.addProperty(keyHeight, height);
		instruction.addProperty(keyFontName, fontName);
		instruction.addProperty(keyFillColor, strokeColor);
		
		instructions.add(instruction);
	}

	/**
	 * State flags have no effect on recorded output.
	 */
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
	 * Returns the live array, so later drawing calls on this object still append to it.
	 */
	public JsonArray getInstructions()
	{
		return instructions;
	}
	

	/**
	 * Stamps the current stroke and line state onto a shape. Values not yet set are added as JSON
	 * null, and lineWidth as 0.
	 */
	private void addStyle(JsonObject instruction)
	{
		instruction.addProperty(keyStrokeColor, strokeColor);
		instruction.addProperty(keyLineCap, lineCap);
		instruction.addProperty(keyLineJoin, lineJoin);
		instruction.addProperty(keyLineWidth, lineWidth);
	}
}
