package ro.evvono.dvt.ui.utils;

import java.util.HashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;

/**
 * Utility class to handle colors inside DVT. Colors and RGB values are cached,
 * so equal values share a single instance.
 *
 */
public enum DVTColorUtil {

    INSTANCE;

    /**
     * Neither map is synchronized, so lookups are meant for one thread at a time.
     */
    private final HashMap<RGB, Color> colorMap = new HashMap<RGB, Color>();
    private final HashMap<Integer, RGB> rgbMap = new HashMap<Integer, RGB>();

    /**
     * Returns a color specified by the given RGB values.
     *
     * @param rgb
     *            the RGB values of the color
     * @return the color
     */
    public Color getColor(RGB rgb) {
        Color color = colorMap.get(rgb);
        if (null == color) {
            // The color is created on first request and kept in the map for the life of the enum,
            // so each distinct RGB holds one device color.
            color = new Color(null, rgb);
            colorMap.put(rgb, color);
        }
        return color;
    }

    /**
     * Returns a color specified by the given 8-bit R, G, and B
     * component values.
     *
     * @param red
     *            the intensity of the red component, between 0 and 255
     * @param green
     *            the intensity of the green component, between 0 and 255
     * @param blue
     *            the intensity of the blue component, between 0 and 255
     * @return the color
     */
    public Color getColor(int red, int green, int blue) {
        return getColor(getRGB(red, green, blue));
    }

    public RGB getRGB(int red, int green, int blue) {
        // Packs the three components into one int key, blue in bits 16 to 23, green in 8 to 15 and
        // red in 0 to 7; for example (1, 2, 3) gives 0x030201. Keys are unique only while each
        // component stays within 0 to 255.
        Integer key = blue << 16 | green << 8 | red;
        RGB rgb = rgbMap.get(key);

        if (null == rgb) {
            rgb = new RGB(red, green, blue);
            rgbMap.put(key, rgb);
        }

        return rgb;
    }

    /**
     * Mixes the specified {@link RGB} colors using the supplied blending ratio
     * value. Here is some examples for blending ratio: 0.5 = you get a blended
     * color that is the exact average of the two colors 0 = you get the whole
     * first color 1 = you get the whole
     * second color 0.1 = you get the 9/10 of the first and 1/10 of the second
     * 0.7 = you get 3/10 of the first and 7/10 of the second
     *
     * @param c1
     *            the first color
     * @param c2
     *            the second color
     * @param ratio
     *            the ratio value in the range of <code>[0 .. 1]</code> used to
     *            blend the colors
     * @return the blend color
     */
    public RGB blend(final RGB c1, final RGB c2, float ratio) {
        // Each channel is a linear mix truncated toward zero; with ratio 0.5, red 255 and red 0
        // give 127. A ratio outside 0 to 1 can push a channel out of range.
        final float inverseRatio = 1f - ratio;
        final int r = (int) (inverseRatio * c1.red + ratio * c2.red);
        final int g = (int) (inverseRatio * c1.green + ratio * c2.green);
        final int b = (int) (inverseRatio * c1.blue + ratio * c2.blue);
        return new RGB(r, g, b);
    }

    public void setForeground(Control widget, Color color) {
        if (widget != null) {
            widget.setForeground(color);
        }
    }

    public void setForeground(Control widget, Color color, boolean useDefaultBackground) {
        setForeground(widget, color);
        if (useDefaultBackground) {
            setBackground(widget, getDefaultBackground(widget));
        }
    }

    public void setBackground(Control widget, Color color) {
        if (widget != null) {
            widget.setBackground(color);
        }
    }

    public void setBackground(Control widget, Color color, boolean useDefaultForeground) {
        setBackground(widget, color);
        if (useDefaultForeground) {
            setForeground(widget, getDefaultForeground(widget));
        }
    }

    public Color getBackground(Control widget) {
        return widget == null ? null : widget.getBackground();
    }

    public Color getForeground(Control widget) {
        return widget == null ? null : widget.getForeground();
    }

    /**
     * No theme is applied here, so the default colors are the system ones, given as null.
     */
    public Color getDefaultForeground(Control widget) {
        return null;
    }

    public Color getDefaultBackground(Control widget) {
        return null;
    }
}
