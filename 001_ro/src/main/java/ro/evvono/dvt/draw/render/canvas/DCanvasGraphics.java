/*
 * Records each drawing call as a JSON object appended to one growing array instead of painting
 * pixels. Shape methods copy the stored color, cap, join and width into their own object through
 * addStyle. setLineStyle, setContentBounds and setClipRect instead append standalone entries, so
 * the array order is the call order and a dash pattern reaches later shapes only as an earlier
 * entry. getInstructions hands out the live array, so anything drawn afterwards still lands in it.
 */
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
 * Graphics backend that records each call as a JSON object instead of painting. Style setters only
 * change state; that state is copied into each later shape instruction, so a setter must come
 * before the shapes it should affect.
 * <p>
 * Records the draw operations as a list of JSON instructions for a canvas renderer.
 */
public class DCanvasGraphics implements DGraphics {


    /**
     * Field names written into the JSON objects; renaming one changes the format that any reader
     * of the array depends on.
     */
    private static final String INSTRUCTION_KEY = "instruction";
    private static final String X_KEY = "x";
    private static final String Y_KEY = "y";
    private static final String X1_KEY = "x1";
    private static final String Y1_KEY = "y1";
    private static final String X2_KEY = "x2";
    private static final String Y2_KEY = "y2";
    private static final String WIDTH_KEY = "width";
    private static final String HEIGHT_KEY = "height";
    private static final String STROKE_COLOR_KEY = "strokeColor";
    private static final String FILL_COLOR_KEY = "fillColor";
    private static final String POINTS_KEY = "points";
    private static final String LINE_CAP_KEY = "lineCap";
    private static final String LINE_JOIN_KEY = "lineJoin";
    private static final String LINE_WIDTH_KEY = "lineWidth";
    private static final String LINE_STYLE_KEY = "lineStyle";
    private static final String ARC_ANGLE_KEY = "arcAngle";
    private static final String ARC_WIDTH_KEY = "arcWidth";
    private static final String ARC_HEIGHT_KEY = "arcHeight";
    private static final String START_ANGLE_KEY = "startAngle";
    private static final String TEXT_KEY = "text";
    private static final String FONT_NAME_KEY = "fontName";
    private static final String FONT_WEIGHT_KEY = "fontWeight";

    /**
     * Canvas-style strings that the SWT cap, join and font-style constants are mapped to; the
     * round cap and the round join share the same string.
     */
    private static final String CAP_BUTT = "butt";
    private static final String CAP_ROUND = "round";
    private static final String CAP_SQUARE = "square";
    private static final String JOIN_BEVEL = "bevel";
    private static final String JOIN_MITER = "miter";
    private static final String JOIN_ROUND = "round";
    private static final String WEIGHT_NORMAL = "normal";
    private static final String WEIGHT_BOLD = "bold";

    /**
     * Rectangle given at construction; getBounds and getClipBounds return it, and no recorded clip
     * or content-bounds entry changes it.
     */
    private final Rectangle bounds;
    /**
     * Every recorded instruction in call order; this array is the only output of the class.
     */
    private JsonArray instructions = new JsonArray();

    /**
     * Holds the value FontFactory's getAscent returns for the last font set, and is added to the y
     * of each text entry; it stays 0 until setFont runs.
     */
    private int fontId;
    /**
     * Style state copied by addStyle. The string fields start null and Gson writes a null string
     * property as JSON null, so shapes drawn before their setter show null there; lineWidth starts
     * at 0.
     */
    private int lineWidth;
    private String fontName;
    private String fontWeight;
    private String strokeColor;
    private String fillColor;
    private String lineCap;
    private String lineJoin;

    public DCanvasGraphics(final Rectangle bounds) {
        this.bounds = bounds;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    /**
     * Appends a standalone entry and stores no state, so bounds and getClipBounds are unaffected.
     */
    public void setContentBounds(int x, int y, int width, int height) {
        final JsonObject instruction = new JsonObject();
        instruction.addProperty(INSTRUCTION_KEY, "setContentBounds");
        instruction.addProperty(X_KEY, x);
        instruction.addProperty(Y_KEY, y);
        instruction.addProperty(WIDTH_KEY, width);
        instruction.addProperty(HEIGHT_KEY, height);
        instructions.add(instruction);
    }

    @Override
    public void setFont(FontData fontData) {
        final int style;
        // Only the bold bit sets the weight; italic is not recorded.
        if (((style = fontData.getStyle()) & SWT.BOLD) == 0) {
            fontWeight = WEIGHT_NORMAL;
        } else {
            fontWeight = WEIGHT_BOLD;
        }
        this.fontName = fontData.getName();
        // The ascent kept here later shifts every text entry down, so a font set after some text
        // does not move the text already recorded.
        fontId = FontFactory.extractFontsToTempDir().getAscent(fontData);
    }

    @Override
    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    @Override
    public void setLineCap(int lineCap) {
        // An unrecognised cap constant leaves the previous value in place, which is still null if
        // no valid cap was ever set.
        if (lineCap == SWT.CAP_FLAT) {
            this.lineCap = CAP_BUTT;
        } else if (lineCap == SWT.CAP_ROUND) {
            this.lineCap = CAP_ROUND;
        } else if (lineCap == SWT.CAP_SQUARE) {
            this.lineCap = CAP_SQUARE;
        }
    }

    @Override
    public void setLineJoin(int lineJoin) {
        // Same rule as setLineCap: an unknown join constant keeps whatever join was stored before.
        if (lineJoin == SWT.JOIN_MITER) {
            this.lineJoin = JOIN_MITER;
        } else if (lineJoin == SWT.JOIN_ROUND) {
            this.lineJoin = JOIN_ROUND;
        } else if (lineJoin == SWT.JOIN_BEVEL) {
            this.lineJoin = JOIN_BEVEL;
        }
    }

    @Override
    public void setLineStyle(int lineStyle) {
        // Unlike the other style setters this appends an entry immediately instead of storing
        // state, so shape entries carry no dash field and a reader has to track the most recent
        // setLineStyle entry.
        float swtDash[] = AWTUtils.getLineDash(lineStyle);
        final int[] lineStyles;
        // Dash lengths are truncated to ints and stored as Arrays.toString text, so a pattern of
        // 4.0 and 2.5 becomes "[4, 2]"; a null pattern gives "[]".
        if (swtDash != null) {
            lineStyles = new int[swtDash.length];
            for (int j = 0; j < swtDash.length; j++) {
                lineStyles[j] = (int) swtDash[j];
            }
        } else {
            lineStyles = new int[0];
        }
        final JsonObject instruction = new JsonObject();
        instruction.addProperty(INSTRUCTION_KEY, "setLineStyle");
        instruction.addProperty(LINE_STYLE_KEY, Arrays.toString(lineStyles));
        instructions.add(instruction);
    }

    public void setStrokeColor(RGB rgb) {
        // Lower-case hex with each channel padded to two digits, so RGB(255, 128, 0) gives
        // "#ff8000" and RGB(0, 0, 10) gives "#00000a".
        this.strokeColor = String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
    }

    public void setFillColor(RGB rgb) {
        ColorFactory.getInstance().getColor(rgb);
        this.fillColor = String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        final JsonObject instruction = new JsonObject();
        // A single line is tagged "d"; a reader of the array matches on that exact tag.
        instruction.addProperty(INSTRUCTION_KEY, "d");
        instruction.addProperty(X1_KEY, x1);
        instruction.addProperty(Y1_KEY, y1);
        instruction.addProperty(X2_KEY, x2);
        instruction.addProperty(Y2_KEY, y2);
        addStyle(instruction);
        instructions.add(instruction);
    }

    @Override
    public void drawPolyline(int[] points) {
        final JsonObject instruction = new JsonObject();
        instruction.addProperty(INSTRUCTION_KEY, "drawPolyline");
        // Points are stored as one string such as "[0, 0, 10, 5]", not as a JSON array, so a
        // reader must parse the text back into x, y pairs.
        instruction.addProperty(POINTS_KEY, Arrays.toString(points));
        addStyle(instruction);
        instructions.add(instruction);
    }

    public void drawPath(int[] points) {
        final JsonObject instruction = new JsonObject();
        instruction.addProperty(INSTRUCTION_KEY, "drawPath");
        instruction.addProperty(POINTS_KEY, Arrays.toString(points));
        addStyle(instruction);
        instructions.add(instruction);
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        // Box and angles are copied as given, in the caller's units; no conversion happens here.
        final JsonObject instruction = new JsonObject();
        instruction.addProperty(INSTRUCTION_KEY, "drawArc");
        instruction.addProperty(X_KEY, x);
        instruction.addProperty(Y_KEY, y);
        instruction.addProperty(WIDTH_KEY, width);
        instruction.addProperty(HEIGHT_KEY, height);
        instruction.addProperty(START_ANGLE_KEY, startAngle);
        instruction.addProperty(ARC_ANGLE_KEY, arcAngle);
        instructions.add(instruction);
    }

    @Override
    public void drawPolygon(int[] points) {
        final JsonObject instruction = new JsonObject();
        instruction.addProperty(INSTRUCTION_KEY, "drawPolygon");
        instruction.addProperty(POINTS_KEY, Arrays.toString(points));
        // Outline and filled polygons both carry the current fill color, so only the tag tells a
        // reader whether to stroke or fill.
        instruction.addProperty(FILL_COLOR_KEY, fillColor);
        addStyle(instruction);
        instructions.add(instruction);
    }

    @Override
    public void fillPolygon(int[] points) {
        final JsonObject instruction = new JsonObject();
        instruction.addProperty(INSTRUCTION_KEY, "fillPolygon");
        instruction.addProperty(POINTS_KEY, Arrays.toString(points));
        instruction.addProperty(FILL_COLOR_KEY, fillColor);
        addStyle(instruction);
        instructions.add(instruction);
    }

    @Override
    public void drawRectangle(int x, int y, int width, int height) {
        final JsonObject instruction = new JsonObject();
        instruction.addProperty(INSTRUCTION_KEY, "drawRectangle");
        instruction.addProperty(X_KEY, x);
        instruction.addProperty(Y_KEY, y);
        instruction.addProperty(WIDTH_KEY, width);
        instruction.addProperty(HEIGHT_KEY, height);
        // The fill color is stamped even on an outline rectangle, just as for polygons and ovals.
        instruction.addProperty(FILL_COLOR_KEY, fillColor);
        addStyle(instruction);
        instructions.add(instruction);
    }

    /**
     * Core rectangle fill; the four-argument interface override delegates here, so both calls
     * produce the same entry.
     */
    public void fillRectangle(int x, int y, int width, int height, String extraInfo) {
        final JsonObject instruction = new JsonObject();
        instruction.addProperty(INSTRUCTION_KEY, "fillRectangle");
        instruction.addProperty(X_KEY, x);
        instruction.addProperty(Y_KEY, y);
        instruction.addProperty(WIDTH_KEY, width);
        instruction.addProperty(HEIGHT_KEY, height);
        instruction.addProperty(FILL_COLOR_KEY, fillColor);
        addStyle(instruction);
        instructions.add(instruction);
    }

    @Override
    public void drawRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        final JsonObject instruction = new JsonObject();
        instruction.addProperty(INSTRUCTION_KEY, "drawRoundRectangle");
        instruction.addProperty(X_KEY, x);
        instruction.addProperty(Y_KEY, y);
        instruction.addProperty(WIDTH_KEY, width);
        instruction.addProperty(HEIGHT_KEY, height);
        instruction.addProperty(ARC_WIDTH_KEY, arcWidth);
        instruction.addProperty(ARC_HEIGHT_KEY, arcHeight);
        instruction.addProperty(FILL_COLOR_KEY, fillColor);
        addStyle(instruction);
        instructions.add(instruction);
    }

    /**
     * Rounded fill with the same fields as drawRoundRectangle; only the tag differs.
     */
    public void fillRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        final JsonObject instruction = new JsonObject();
        instruction.addProperty(INSTRUCTION_KEY, "fillRoundRectangle");
        instruction.addProperty(X_KEY, x);
        instruction.addProperty(Y_KEY, y);
        instruction.addProperty(WIDTH_KEY, width);
        instruction.addProperty(HEIGHT_KEY, height);
        instruction.addProperty(ARC_WIDTH_KEY, arcWidth);
        instruction.addProperty(ARC_HEIGHT_KEY, arcHeight);
        instruction.addProperty(FILL_COLOR_KEY, fillColor);
        addStyle(instruction);
        instructions.add(instruction);
    }

    @Override
    public void drawOval(int x, int y, int width, int height) {
        final JsonObject instruction = new JsonObject();
        instruction.addProperty(INSTRUCTION_KEY, "drawOval");
        instruction.addProperty(X_KEY, x);
        instruction.addProperty(Y_KEY, y);
        instruction.addProperty(WIDTH_KEY, width);
        instruction.addProperty(HEIGHT_KEY, height);
        instruction.addProperty(FILL_COLOR_KEY, fillColor);
        addStyle(instruction);
        instructions.add(instruction);
    }

    @Override
    public void fillOval(int x, int y, int width, int height) {
        final JsonObject instruction = new JsonObject();
        instruction.addProperty(INSTRUCTION_KEY, "fillOval");
        instruction.addProperty(X_KEY, x);
        instruction.addProperty(Y_KEY, y);
        instruction.addProperty(WIDTH_KEY, width);
        instruction.addProperty(HEIGHT_KEY, height);
        instruction.addProperty(FILL_COLOR_KEY, fillColor);
        addStyle(instruction);
        instructions.add(instruction);
    }

    /**
     * Text entries get no addStyle fields: the color comes from the stroke color, written under
     * the fill-color key, and the font name and weight come from the last setFont.
     */
    public void drawText(String text, int x, int y, int width, int height) {
        final JsonObject instruction = new JsonObject();
        instruction.addProperty(INSTRUCTION_KEY, "drawText");
        instruction.addProperty(TEXT_KEY, text);
        instruction.addProperty(X_KEY, x);
        // Shifting by the stored ascent turns a top-based y into a baseline; with no font set the
        // shift is 0.
        instruction.addProperty(Y_KEY, y + fontId);
        instruction.addProperty(WIDTH_KEY, width);
        instruction.addProperty(FONT_WEIGHT_KEY, fontWeight);
        instruction.addProperty(HEIGHT_KEY, height);
        instruction.addProperty(FONT_NAME_KEY, fontName);
        instruction.addProperty(FILL_COLOR_KEY, strokeColor);
        instructions.add(instruction);
    }

    public void setAlpha(int alpha) {
    }

    /**
     * Fixed level; DRenderer passes it the scale and a group's bounds to decide whether that
     * group's children are recorded.
     */
    @Override
    public DQuality getQuality() {
        return DQuality.SUPER;
    }

    public void flush() {
    }

    /**
     * Returns the live array itself, so calls made after this still append to what the caller
     * holds.
     */
    public JsonArray getInstructions() {
        return instructions;
    }

    /**
     * Called by the shape methods just before they append; it reads the current fields at that
     * moment, so a later setter does not alter shapes already recorded.
     */
    private void addStyle(final JsonObject instruction) {
        instruction.addProperty(STROKE_COLOR_KEY, strokeColor);
        instruction.addProperty(LINE_CAP_KEY, lineCap);
        instruction.addProperty(LINE_JOIN_KEY, lineJoin);
        instruction.addProperty(LINE_WIDTH_KEY, lineWidth);
    }

	/**
	 * Second set of key names used by the interface overrides below; every spelling equals its
	 * counterpart above, so both groups of methods produce the same fields.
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
	
	private final static String valueButtCap = "butt";
	private static final String valueRoundCap = "round";
	private static final String valueSquareCap = "square";
	private static final String valueBevelJoin = "bevel";
	private static final String valueMiterJoin = "miter";
	private static final String valueRoundJoin = "round";
	private static final String valueNormalWeight = "normal";
	private static final String valueBoldWeight = "bold";


	/**
	 * Always the construction rectangle; setClipRect records an entry but does not change it.
	 */
	@Override
	public Rectangle getClipBounds()
	{		
		return bounds;
	}

	@Override
	public void setClipRect(int x, int y, int width, int height)
	{
		JsonObject instruction = new JsonObject();
		// Uses the same tag and fields as setContentBounds, so a reader cannot tell the two calls
		// apart, and no style is attached.
		instruction.addProperty(keyInstruction, "setContentBounds");
		instruction.addProperty(keyX, x);
		instruction.addProperty(keyY, y);
		instruction.addProperty(keyWidth, width);
		instruction.addProperty(keyHeight, height);
		
		instructions.add(instruction);
	}

	/**
	 * Same conversion as setStrokeColor; the foreground becomes the stroke color of later shapes
	 * and the color of later text.
	 */
	@Override
	public void setForeground(RGB rgb)
	{
		strokeColor = String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
	}

	/**
	 * Same conversion as setFillColor; the background becomes the fill color of later shapes.
	 */
	@Override
	public void setBackground(RGB rgb)
	{
		ColorFactory.getInstance().getColor(rgb);
		fillColor = String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
	}

	@Override
	public void fillRectangle(int x, int y, int width, int height)
	{
		fillRectangle(x, y, width, height, null);
	}

	/**
	 * Recorded under the drawPolyline tag, so in the output it is identical to a drawPolyline call
	 * with the same points.
	 */
	@Override
	public void drawLines(int[] points)
	{
		JsonObject instruction = new JsonObject();
		instruction.addProperty(keyInstruction, "drawPolyline");
		instruction.addProperty(keyPoints, Arrays.toString(points));
		
		addStyle(instruction);
		
		instructions.add(instruction);
	}

	/**
	 * Only reorders the arguments to the text-first overload, so both entry points produce the
	 * same entry.
	 */
	@Override
	public void drawText(int x, int y, int width, int height, String text)
	{
		drawText(text, x, y, width, height);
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
	public void drawImage(String text, int x, int y, int width, int height)
	{
		JsonObject instruction = new JsonObject();
		instruction.addProperty(keyInstruction, "drawText");
		instruction.addProperty(keyText, text);
		instruction.addProperty(keyX, x);
		// shift by the font's offset so the text is placed like the SWT rendering
		instruction.addProperty(keyY, y + fontId);
		instruction.addProperty(keyWidth, width);
		instruction.addProperty(keyFontWeight, fontWeight);
		instruction.addProperty(keyHeight, height);
		instruction.addProperty(keyFontName, fontName);
		instruction.addProperty(keyFillColor, strokeColor);
		
		instructions.add(instruction);
	}

	@Override
	public void applyStateFlags(int stateFlags)
	{
		// do nothing
	}

	/**
	 * Nothing to release here: the object holds only strings, ints and the JSON array.
	 */
	@Override
	public void dispose()
	{
	}
}
