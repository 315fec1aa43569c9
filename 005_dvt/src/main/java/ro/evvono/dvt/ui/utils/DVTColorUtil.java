/*
 * Caches SWT colors and RGB values in a single enum instance and applies foreground and background
 * colors to controls while taking the Eclipse dark theme into account. Colors come from getColor,
 * which reuses one cached Color per RGB and recreates it if it was disposed. All cached colors are
 * disposed when the default display is disposed. In the dark theme the setters mark each control
 * they color, and the getters use that mark to choose between the control's own color and the CSS
 * default, which is found by walking up the parent chain.
 */
package ro.evvono.dvt.ui.utils;

import java.util.HashMap;

import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSValue;

public enum DVTColorUtil {
    INSTANCE;

    private final String FOREGROUND_CSS_KEY = "color";
    private final String BACKGROUND_CSS_KEY = "background-color";

    /**
     * Colors created here are disposed only by the display dispose hook, so callers must not
     * dispose them.
     */
    private final HashMap<RGB, Color> colorMap = new HashMap<>();
    private final HashMap<Integer, RGB> rgbMap = new HashMap<>();
    /**
     * Stays null until a theme id is found; after that the first answer is kept for the life of
     * the instance.
     */
    private Boolean fIsEclipseDarkTheme = null;

    private DVTColorUtil() {
        // The registration runs later on the UI thread through asyncExec. The hook it installs
        // frees every cached color when the default display is disposed.
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                Display.getDefault().disposeExec(() -> {
                    colorMap.values().stream().forEach(color -> color.dispose());
                });
            }
        });
    }

    public RGB getRGB(int red, int green, int blue) {
        // Packs the three components into one int key. For (1, 2, 3) the key is 3<<16 | 2<<8 | 1 =
        // 197121. Components in the range 0–255 give a distinct key for each color.
        Integer rgbKey = (blue << 16 | green << 8 | red);
        RGB cachedRGB = rgbMap.get(rgbKey);
        if (cachedRGB == null) {
            cachedRGB = new RGB(red, green, blue);
            rgbMap.put(rgbKey, cachedRGB);
        }
        return cachedRGB;
    }

    public Color getColor(RGB rgb) {
        Color cachedColor = colorMap.get(rgb);
        // A disposed cached color is treated as missing and is replaced with a new one for the
        // same RGB.
        if (cachedColor != null && cachedColor.isDisposed()) {
            cachedColor = null;
        }
        if (cachedColor == null) {
            cachedColor = new Color(Display.getDefault(), rgb);
            colorMap.put(rgb, cachedColor);
        }
        return cachedColor;
    }

    public Color getColor(int red, int green, int blue) {
        return getColor(getRGB(red, green, blue));
    }

    public Color blend(Color bg, Color fg, float factor) {
        RGB bgRGB = bg.getRGB();
        RGB fgRGB = fg.getRGB();
        // Mixes linearly, where factor 0 gives bg and factor 1 gives fg. With bg (0,0,0), fg
        // (200,100,40) and factor 0.25 the result is (50,25,10); the int cast truncates fractions.
        float complement = 1f - factor;
        return getColor(new RGB((int) (complement * bgRGB.red + factor * fgRGB.red),
                (int) (complement * bgRGB.green + factor * fgRGB.green),
                (int) (complement * bgRGB.blue + factor * fgRGB.blue)));
    }

    /**
     * @param id - SWT Color Constants
     * @return a system color corresponding to the value of id
     */
    public Color getSystemColor(int id) {
        return getSystemColor(Display.getDefault(), id);
    }

    /**
     * @param display - the SWT display
     * @param id - SWT Color Constants
     * @return a system color corresponding to the value of id
     */
    public Color getSystemColor(Display display, int id) {
        // Without a display, cached black is returned instead of a system color.
        if (display == null) {
            return getColor(0, 0, 0);
        }
        if (!isEclipseDarkTheme()) {
            return display.getSystemColor(id);
        }
        // dark theme overrides for two of the system colors
        switch (id) {
        case 24:
            return getColor(224, 226, 228);

        case 25:
            return getColor(41, 48, 52);

        default:
            return display.getSystemColor(id);
        }
    }

    public boolean isEclipseDarkTheme() {
        if (fIsEclipseDarkTheme != null) {
            return fIsEclipseDarkTheme;
        }
        // If the theme engine, its active theme or the theme id is missing, false is returned
        // without being cached, so a later call checks again.
        Object themeEngine = Display.getDefault().getData("org.eclipse.e4.ui.css.swt.theme");
        if (!(themeEngine instanceof IThemeEngine)) {
            return false;
        }
        ITheme activeTheme = ((IThemeEngine) themeEngine).getActiveTheme();
        if (activeTheme == null) {
            return false;
        }
        String themeId = activeTheme.getId();
        if (themeId == null) {
            return false;
        }
        // The theme counts as dark when its id contains "e4_dark".
        fIsEclipseDarkTheme = themeId.contains("e4_dark");
        return fIsEclipseDarkTheme;
    }

    public void setForeground(Control widget, Color color) {
        if (widget == null) {
            return;
        }
        if (color == null) {
            // In a light theme the default is null, which SWT treats as a reset to the control's
            // system default color.
            color = getDefaultForeground(widget);
        }
        widget.setForeground(color);
        if (isEclipseDarkTheme()) {
            // Marks the control as explicitly colored, so getForeground and getBackground then
            // return the control's own color instead of the CSS default.
            widget.setData("org.eclipse.e4.ui.css.disabled", true);
        }
    }

    public void setForeground(Control widget, Color color, boolean useDefaultBackground) {
        setForeground(widget, color);
        if (useDefaultBackground) {
            // The default background is applied after the foreground and may be null in a light
            // theme.
            setBackground(widget, getDefaultBackground(widget));
        }
    }

    public void setForegroundRecursive(Control widget, Color color) {
        setForeground(widget, color);
        if (!(widget instanceof Composite)) {
            return;
        }
        for (Control child : ((Composite) widget).getChildren()) {
            // Applies the same color to every descendant, depth first.
            setForegroundRecursive(child, color);
        }
    }

    public void setBackground(Control widget, Color color) {
        if (widget == null) {
            return;
        }
        if (color == null) {
            color = getDefaultBackground(widget);
        }
        widget.setBackground(color);
        if (isEclipseDarkTheme()) {
            widget.setData("org.eclipse.e4.ui.css.disabled", true);
        }
    }

    public void setBackground(Control widget, Color color, boolean useDefaultForeground) {
        setBackground(widget, color);
        if (useDefaultForeground) {
            setForeground(widget, getDefaultForeground(widget));
        }
    }

    public void setBackgroundRecursive(Control widget, Color color) {
        setBackground(widget, color);
        if (!(widget instanceof Composite)) {
            return;
        }
        for (Control child : ((Composite) widget).getChildren()) {
            setBackgroundRecursive(child, color);
        }
    }

    public Color getForeground(Control widget) {
        if (widget == null) {
            return null;
        }
        if (!isEclipseDarkTheme()) {
            return widget.getForeground();
        }
        // In the dark theme only a control marked by a setter reports its own color; an unmarked
        // control reports the CSS default, which may be null.
        if (Boolean.TRUE.equals(widget.getData("org.eclipse.e4.ui.css.disabled"))) {
            return widget.getForeground();
        }
        return getDefaultColor(widget, FOREGROUND_CSS_KEY);
    }

    public Color getBackground(Control widget) {
        if (widget == null) {
            return null;
        }
        if (!isEclipseDarkTheme()) {
            return widget.getBackground();
        }
        if (Boolean.TRUE.equals(widget.getData("org.eclipse.e4.ui.css.disabled"))) {
            return widget.getBackground();
        }
        return getDefaultColor(widget, BACKGROUND_CSS_KEY);
    }

    public Color getDefaultForeground(Control widget) {
        if (!isEclipseDarkTheme()) {
            return null;
        }
        return getDefaultColor(widget, FOREGROUND_CSS_KEY);
    }

    public Color getDefaultBackground(Control widget) {
        if (!isEclipseDarkTheme()) {
            return null;
        }
        return getDefaultColor(widget, BACKGROUND_CSS_KEY);
    }

    /**
     * Based on the active eclipse theme, computes and returns the default background or foreground color,
     * walking up the parent chain until a style is found. If it cannot compute this color or if the widget
     * is null or disposed, will return null.
     * 
     * @param widget - the widget on which to compute the default color
     * @param cssKey - the style key to be searched on the current CSS
     * @return the default color, that will also be cached; this color SHOULD NOT be disposed
     */
    private Color getDefaultColor(Control widget, String cssKey) {
        if (widget == null || widget.isDisposed()) {
            return null;
        }
        // Each fallback below retries on the parent, so the search ends at a styled ancestor or
        // when the chain reaches a null or disposed control.
        Object themeEngine = Display.getDefault().getData("org.eclipse.e4.ui.css.swt.theme");
        if (!(themeEngine instanceof IThemeEngine)) {
            return getDefaultColor(widget.getParent(), cssKey);
        }
        CSSStyleDeclaration style = ((IThemeEngine) themeEngine).getStyle(widget);
        if (style == null) {
            return getDefaultColor(widget.getParent(), cssKey);
        }
        CSSValue value = style.getPropertyCSSValue(cssKey);
        if (value == null) {
            return getDefaultColor(widget.getParent(), cssKey);
        }
        String cssText = value.getCssText();
        if (cssText == null) {
            return getDefaultColor(widget.getParent(), cssKey);
        }
        // Only the rgb(...) form is parsed; any other CSS text, such as a named or hex color,
        // makes the search try the parent.
        if (!cssText.startsWith("rgb(") || !cssText.endsWith(")")) {
            return getDefaultColor(widget.getParent(), cssKey);
        }
        // For "rgb(224, 226, 228)" the inner text "224, 226, 228" splits into three parts, which
        // are trimmed and parsed.
        String rgbColors = cssText.substring(4, cssText.length() - 1);
        String[] rgb = rgbColors.split(",");
        // Unlike the cases above, a wrong component count ends the search with null instead of
        // trying the parent.
        if (rgb.length != 3) {
            return null;
        }
        try {
            int red = Integer.parseInt(rgb[0].trim());
            int green = Integer.parseInt(rgb[1].trim());
            int blue = Integer.parseInt(rgb[2].trim());
            return getColor(red, green, blue);
        } catch (Exception e) {
            return null;
        }
    }
}
