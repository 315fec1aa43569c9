/*
 * Records each drawing call as a protobuf Instruction builder appended to one Instructions
 * builder. Setters store style state that addStyle copies into each shape, while setLineStyle and
 * the two content-bound calls append their own entries, so the list order is the call order. Two
 * fields name the same builder, so every append path ends up in one list. The builder is handed
 * back unbuilt, and callers may keep adding to it.
 */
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
 * Same recording backend as the JSON one, but builds protobuf Instruction messages. Keep both in
 * step so canvas and wave viewers read the same tags and fields.
 * <p>
 * Records the draw operations as protobuf instructions for the wave viewer.
 */
public class DWaveGraphics implements DGraphics {


    /**
     * Same strings as the JSON recorder uses for caps, joins and font weights; the round cap and
     * the round join share one value.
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
     * Rectangle given at construction; getBounds and getClipBounds return it, and neither clip nor
     * content-bounds calls change it.
     */
    private final Rectangle bounds;
    /**
     * Every recorded instruction in call order; getInstructions and getInstructionsBuilder both
     * return this object.
     */
    private Instructions.Builder instructions = Instructions.newBuilder();

    /**
     * Holds the value getAscent returns for the last font set and is added to each text entry's y;
     * it stays 0 until setFont runs.
     */
    private int fontId;
    private int lineWidth;
    private String fontName;
    private String fontWeight;
    /**
     * Style state copied by addStyle. The string fields start null, and generated protobuf string
     * setters reject null, so stroke color, cap and join need setting before the first shape, and
     * a font and foreground before the first text.
     */
    private String strokeColor;
    private String fillColor;
    private String lineCap;
    private String lineJoin;

    public DWaveGraphics(final Rectangle bounds) {
        this.bounds = bounds;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    /**
     * Appends a standalone entry and stores no state, so bounds is unaffected.
     */
    public void setContentBounds(int x, int y, int width, int height) {
        final Instruction.Builder instruction = Instruction.newBuilder();
        instruction.setInstruction("setContentBounds");
        instruction.setX(x);
        instruction.setY(y);
        instruction.setWidth(width);
        instruction.setHeight(height);
        instructions.addInstruction(instruction);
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
        // The ascent stored here shifts every later text entry down; text recorded before this
        // call keeps the old offset.
        fontId = FontFactory.extractFontsToTempDir().getAscent(fontData);
    }

    @Override
    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    @Override
    public void setLineCap(int lineCap) {
        // An unrecognised cap constant leaves the previous value in place, which stays null if no
        // valid cap was ever set.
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
        // Same rule as setLineCap: an unknown join constant keeps the join stored before.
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
        // Appended as its own entry rather than stored, so shapes carry no dash field; dash
        // lengths are truncated, so 4.0 and 2.5 become "[4, 2]", and a null pattern gives "[]".
        float swtDash[] = AWTUtils.getLineDash(lineStyle);
        final int[] lineStyles;
        if (swtDash != null) {
            lineStyles = new int[swtDash.length];
            for (int j = 0; j < swtDash.length; j++) {
                lineStyles[j] = (int) swtDash[j];
            }
        } else {
            lineStyles = new int[0];
        }
        final Instruction.Builder instruction = Instruction.newBuilder();
        instruction.setInstruction("setLineStyle");
        instruction.setLineStyle(Arrays.toString(lineStyles));
        instructions.addInstruction(instruction);
    }

    public void setStrokeColor(RGB rgb) {
        // Two-digit lower-case hex per channel, so RGB(255, 128, 0) gives "#ff8000".
        this.strokeColor = String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
    }

    public void setFillColor(RGB rgb) {
        ColorFactory.getInstance().getColor(rgb);
        this.fillColor = String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        final Instruction.Builder instruction = Instruction.newBuilder();
        // A single line is tagged "d", matching the JSON recorder's tag.
        instruction.setInstruction("d");
        instruction.setX1(x1);
        instruction.setY1(y1);
        instruction.setX2(x2);
        instruction.setY2(y2);
        addStyle(instruction);
        instructions.addInstruction(instruction);
    }

    @Override
    public void drawPolyline(int[] points) {
        final Instruction.Builder instruction = Instruction.newBuilder();
        instruction.setInstruction("drawPolyline");
        // Points go into one string field such as "[0, 0, 10, 5]", so the viewer must parse the
        // text back into x, y pairs.
        instruction.setPoints(Arrays.toString(points));
        addStyle(instruction);
        instructions.addInstruction(instruction);
    }

    public void drawPath(int[] points) {
        final Instruction.Builder instruction = Instruction.newBuilder();
        instruction.setInstruction("drawPath");
        instruction.setPoints(Arrays.toString(points));
        addStyle(instruction);
        instructions.addInstruction(instruction);
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        final Instruction.Builder instruction = Instruction.newBuilder();
        instruction.setInstruction("drawArc");
        instruction.setX(x);
        instruction.setY(y);
        instruction.setWidth(width);
        instruction.setHeight(height);
        instruction.setStartAngle(startAngle);
        instruction.setArcAngle(arcAngle);
        // Box and angles are copied as given and then followed by the current style.
        addStyle(instruction);
        instructions.addInstruction(instruction);
    }

    @Override
    public void drawPolygon(int[] points) {
        final Instruction.Builder instruction = Instruction.newBuilder();
        instruction.setInstruction("drawPolygon");
        instruction.setPoints(Arrays.toString(points));
        // Outline and filled polygons both carry the current fill color, so only the tag tells
        // them apart.
        instruction.setFillColor(fillColor);
        addStyle(instruction);
        instructions.addInstruction(instruction);
    }

    @Override
    public void fillPolygon(int[] points) {
        final Instruction.Builder instruction = Instruction.newBuilder();
        instruction.setInstruction("fillPolygon");
        instruction.setPoints(Arrays.toString(points));
        instruction.setFillColor(fillColor);
        addStyle(instruction);
        instructions.addInstruction(instruction);
    }

    @Override
    public void drawRectangle(int x, int y, int width, int height) {
        final Instruction.Builder instruction = Instruction.newBuilder();
        instruction.setInstruction("drawRectangle");
        instruction.setX(x);
        instruction.setY(y);
        instruction.setWidth(width);
        instruction.setHeight(height);
        instruction.setFillColor(fillColor);
        addStyle(instruction);
        instructions.addInstruction(instruction);
    }

    /**
     * Core rectangle fill; the four-argument interface override delegates here.
     */
    public void fillRectangle(int x, int y, int width, int height, String extraInfo) {
        final Instruction.Builder instruction = Instruction.newBuilder();
        instruction.setInstruction("fillRectangle");
        instruction.setX(x);
        instruction.setY(y);
        instruction.setWidth(width);
        instruction.setHeight(height);
        instruction.setFillColor(fillColor);
        addStyle(instruction);
        instructions.addInstruction(instruction);
    }

    @Override
    public void drawRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        final Instruction.Builder instruction = Instruction.newBuilder();
        instruction.setInstruction("drawRoundRectangle");
        instruction.setX(x);
        instruction.setY(y);
        instruction.setWidth(width);
        instruction.setHeight(height);
        instruction.setArcWidth(arcWidth);
        instruction.setArcHeight(arcHeight);
        instruction.setFillColor(fillColor);
        addStyle(instruction);
        instructions.addInstruction(instruction);
    }

    public void fillRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        final Instruction.Builder instruction = Instruction.newBuilder();
        instruction.setInstruction("fillRoundRectangle");
        instruction.setX(x);
        instruction.setY(y);
        instruction.setWidth(width);
        instruction.setHeight(height);
        instruction.setArcWidth(arcWidth);
        instruction.setArcHeight(arcHeight);
        instruction.setFillColor(fillColor);
        addStyle(instruction);
        instructions.addInstruction(instruction);
    }

    @Override
    public void drawOval(int x, int y, int width, int height) {
        final Instruction.Builder instruction = Instruction.newBuilder();
        instruction.setInstruction("drawOval");
        instruction.setX(x);
        instruction.setY(y);
        instruction.setWidth(width);
        instruction.setHeight(height);
        instruction.setFillColor(fillColor);
        addStyle(instruction);
        instructions.addInstruction(instruction);
    }

    @Override
    public void fillOval(int x, int y, int width, int height) {
        final Instruction.Builder instruction = Instruction.newBuilder();
        instruction.setInstruction("fillOval");
        instruction.setX(x);
        instruction.setY(y);
        instruction.setWidth(width);
        instruction.setHeight(height);
        instruction.setFillColor(fillColor);
        addStyle(instruction);
        instructions.addInstruction(instruction);
    }

    public void drawText(String text, int x, int y, int width, int height) {
        final Instruction.Builder instruction = Instruction.newBuilder();
        instruction.setInstruction("drawText");
        instruction.setText(text);
        instruction.setX(x);
        // Shifting by the stored ascent turns a top-based y into a baseline; with no font set the
        // shift is 0.
        instruction.setY(y + fontId);
        instruction.setWidth(width);
        instruction.setFontWeight(fontWeight);
        instruction.setHeight(height);
        instruction.setFontName(fontName);
        // Text takes the stroke color under the fill-color field and gets no addStyle fields.
        instruction.setFillColor(strokeColor);
        instructions.addInstruction(instruction);
    }

    public void setAlpha(int alpha) {
    }

    @Override
    public DQuality getQuality() {
        return DQuality.SUPER;
    }

    public void flush() {
    }

    /**
     * Returned unbuilt; the caller builds the message, and calls made afterwards still add to the
     * same builder.
     */
    public Instructions.Builder getInstructions() {
        return instructions;
    }

    /**
     * Cap and join go into fields named cap and join, where the JSON recorder uses the keys
     * lineCap and lineJoin.
     */
    private void addStyle(final Instruction.Builder instruction) {
        instruction.setStrokeColor(strokeColor);
        instruction.setCap(lineCap);
        instruction.setJoin(lineJoin);
        instruction.setLineWidth(lineWidth);
    }

	private final static String valueButtCap = "butt";
	private static final String valueRoundCap = "round";
	private static final String valueSquareCap = "square";
	private static final String valueBevelJoin = "bevel";
	private static final String valueMiterJoin = "miter";
	private static final String valueRoundJoin = "round";
	private static final String valueNormalWeight = "normal";
	private static final String valueBoldWeight = "bold";
	/**
	 * Initialized after instructions, so it refers to the same builder; entries added through
	 * either field end up in one list.
	 */
	private Instructions.Builder instructionsBuilder= instructions;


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
		Instruction.Builder instruction = Instruction.newBuilder();
		// Same tag and fields as setContentBounds, so the viewer cannot tell the two calls apart.
		instruction.setInstruction("setContentBounds");
		instruction.setX(x);
		instruction.setY(y);
		instruction.setWidth(width);
		instruction.setHeight(height);
		
		instructionsBuilder.addInstruction(instruction);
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

	/**
	 * Delegates so that both fill calls produce the same entry.
	 */
	@Override
	public void fillRectangle(int x, int y, int width, int height)
	{
		fillRectangle(x, y, width, height, null);
	}

	@Override
	public void drawLines(int[] points)
	{
		Instruction.Builder instruction = Instruction.newBuilder();
		// Recorded under the drawPolyline tag, so it matches a drawPolyline call with the same
		// points.
		instruction.setInstruction("drawPolyline");
		instruction.setPoints(Arrays.toString(points));
		
		addStyle(instruction);
		
		instructionsBuilder.addInstruction(instruction);
	}

	@Override
	public void drawText(int x, int y, int width, int height, String text)
	{
		// Only reorders the arguments to the text-first overload.
		drawText(text, x, y, width, height);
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
	public void drawImage(String text, int x, int y, int width, int height)
	{
		Instruction.Builder instruction = Instruction.newBuilder();
		instruction.setInstruction("drawText");
		instruction.setText(text);
		instruction.setX(x);
		// shift by the font's offset so the text is placed like the SWT rendering
		instruction.setY(y + fontId);
		instruction.setWidth(width);
		instruction.setFontWeight(fontWeight);
		instruction.setHeight(height);
		instruction.setFontName(fontName);
		instruction.setFillColor(strokeColor);
		
		instructionsBuilder.addInstruction(instruction);
	}

	@Override
	public void applyStateFlags(int stateFlags)
	{
		// do nothing
	}

	/**
	 * Nothing to release: the object holds only strings, ints and the builder.
	 */
	@Override
	public void dispose()
	{
	}

	/**
	 * Returns the same builder as getInstructions, through the alias field.
	 */
	public Instructions.Builder getInstructionsBuilder()
	{
		return instructionsBuilder;
	}
}
