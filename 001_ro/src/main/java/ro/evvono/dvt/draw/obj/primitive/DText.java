package ro.evvono.dvt.draw.obj.primitive;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.base.DPrimitive;
import ro.evvono.dvt.draw.obj.utils.RGBV;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FontFactory;

/**
 * Single-line text primitive; size is in maximum-resolution pixels and is scaled by zoom when
 * drawn.
 */
public class DText extends DPrimitive {
    private final String text;
    private final FontData fontData;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    /**
     * Defaults are black text on a white highlight background.
     */
    private RGB textColor = ColorFactory.getInstance().getColor(0, 0, 0);
    private boolean visible = true;
    private RGB backgroundColor = ColorFactory.getInstance().getColor(255, 255, 255);
    /**
     * Null means no search highlight is drawn.
     */
    private Rectangle highlightBounds = null;

    /**
     * Draw a single line text
     * 
     * @param text Text to be drawn
     * @param x Text block X position
     * @param y Text block Y position
     * @param fontData Text font, <b>as reported at maximum resolution</b> (will
     * be scaled depending on current drawing zoom level)
     */
    public DText(String text, int x, int y, FontData fontData) {
        // Measures the text with the given font to get its block size.
        this(text, x, y, FontFactory.extractFontsToTempDir().measureString(text, fontData), fontData);
    }

    /**
     * Draw a single line text
     * 
     * @param text Text to be drawn
     * @param x Text block X position
     * @param y Text block Y position
     * @param size Text block size as [width, height], <b>as reported at maximum resolution</b> 
     * (will be scaled depending on current drawing zoom level)
     * @param fontData Text font, <b>as reported at maximum resolution</b> (will
     * be scaled depending on current drawing zoom level)
     */
    private DText(String text, int x, int y, Point size, FontData fontData) {
        this(text, x, y, size.x, size.y, fontData);
    }

    /**
     * Draw a single line text
     * 
     * @param text Text to be drawn
     * @param x Text block X position
     * @param y Text block Y position
     * @param width Text block width, <b>as reported at maximum resolution</b> 
     * (will be scaled depending on current drawing zoom level)
     * @param height Text block height, <b>as reported at maximum resolution</b> 
     * (will be scaled depending on current drawing zoom level)
     * @param fontData Text font, <b>as reported at maximum resolution</b> (will
     * be scaled depending on current drawing zoom level)
     */
    public DText(String text, int x, int y, int width, int height, FontData fontData) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.fontData = fontData;
    }

    /**
     * Get the background color used behind the highlighted text
     * 
     * @return Background color
     */
    public RGB getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Get the highlight text boundary rectangle
     * 
     * @return Rectangle bounding the highlighted text
     * @see #setHighlightRange(int, int)
     */
    public Rectangle getHighlightBounds() {
        return highlightBounds;
    }

    public String getText() {
        return text;
    }

    public FontData getFontData() {
        return fontData;
    }

    public void setTextColor(RGB color) {
        this.textColor = color;
    }

    public RGB getForeground() {
        return textColor;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }

    /**
     * Sets both color and visibility from one style value.
     */
    public void setTextStyle(RGBV textStyle) {
        this.textColor = textStyle.getRgb();
        this.visible = textStyle.getVisible();
    }

    public void setBackgroundColor(RGB color) {
        this.backgroundColor = color;
    }

    /**
     * Set a highlight range for the search word; equal or -1 parameter values 
     * will unset the highlight effect.
     * 
     * @param searchBegin Search match start position
     * @param searchLength Search match end position
     */
    public void setHighlightRange(int searchBegin, int searchLength) {
        // searchLength is used as an end index into text, not as a length.
        if (searchBegin > searchLength || searchLength > text.length()) {
            throw new IllegalArgumentException(
                    "DText highlight ranges must have start < end < text length!");
        }

        // An empty range or a -1 marker clears the highlight; a -1 start with a larger end passes
        // the first check and lands here.
        if (searchBegin == searchLength || searchBegin == -1 || 
                searchLength == -1) {
            highlightBounds = null;
        } else {
            // Highlight x offset is the width of the text before the match; its width is the width
            // of the matched text.
            Point searchStartPixel =
                    FontFactory.extractFontsToTempDir().measureString(text.substring(0, searchBegin), fontData);
            Point searchEndPixel =
                    FontFactory.extractFontsToTempDir().measureString(text.substring(searchBegin, searchLength), 
                                                                       fontData);
            // The highlight covers the full height of the text block.
            highlightBounds =
                    new Rectangle(x + searchStartPixel.x, y, searchEndPixel.x, height);
        }
    }

    @Override
    public void draw(DContext r) {
        // Hidden text and text the render settings reject at the current zoom draw nothing,
        // highlight included.
        if (visible &&
                r.getQuality().isTextVisible(r.getScale(), getBounds())) {
            // The highlight is filled before the text so the glyphs stay on top.
            if (highlightBounds != null) {
                r.setBackground(backgroundColor);
                r.fillRectangle(highlightBounds.x, highlightBounds.y, 
                                  highlightBounds.width, highlightBounds.height);
            }

            r.setForeground(textColor);

            r.setFont(fontData);
            r.drawText(x, y, width, height, text);
        }
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.draw.obj.base.DPrimitive#computeBounds()
     */
    @Override
    public Rectangle computeBounds() {
        // Unlike the shapes, text bounds are not padded.
        return new Rectangle(x, y, width, height);
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.draw.obj.base.DPrimitive#getTitle()
     */
    @Override
    public String getTitle() {
        return text;
    }

    /* (non-Javadoc)
     * @see ro.evvono.dvt.draw.obj.base.DPrimitive#getDetails()
     */
    @Override
    public String getDetails() {
        StringBuilder s = new StringBuilder();
        s.append('[').append(fontData.getName()).append(", ")
         .append(fontData.getHeight()).append(", ").append(fontData.getStyle())
         .append(']');
        return s.toString();
    }

    /**
     * Convert a text block with lines separated by line breaks to an {@link DGroup}
     * composed of single-line {@link DText} items, horizontally centered on the
     * longest line
     * 
     * @param text Text block
     * @param fontData Text font
     */
    public static DGroup createMultiLine(String text, FontData fontData) {
        DGroup result = new DGroup();

        // compute maximum line width, in pixels
        int lineWidth = 0;
        // \R splits on any line break form, such as \n or \r\n.
        String[] lines = text.split("\\R");
        for (String line : lines) {
            lineWidth = Math.max(lineWidth, 
                    FontFactory.extractFontsToTempDir().measureString(line, fontData).x);
        }

        // add one DText instance per each line
        int y = 0;
        for (String line : lines) {
            Point s = FontFactory.extractFontsToTempDir().measureString(line, fontData);
            // Centered on the longest line: a 40 pixel line under a 100 pixel maximum starts at x
            // = 30.
            result.addChild(new DText(line, (lineWidth - s.x) / 2, 
                                      y, s.x, s.y, fontData));
            y += s.y;
        }

        return result;
    }
}
