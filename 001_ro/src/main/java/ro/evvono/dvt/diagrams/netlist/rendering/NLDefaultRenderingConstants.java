/*
 * Collects the fixed style values used by the netlist renderings: a base palette of SWT RGB colors
 * built through the shared ColorFactory, role names that alias those colors, and line widths, line
 * styles, font sizes and a default font family name. The palette is built once, when the
 * interface's constants are first initialized. Each role constant holds the same RGB object as the
 * color it points to, so gate, port, connection and label colors all change together when
 * GATE_COLOR's initializer changes.
 */
package ro.evvono.dvt.diagrams.netlist.rendering;

import de.cau.cs.kieler.core.krendering.LineStyle;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.utils.ColorFactory;

public interface NLDefaultRenderingConstants {


    /**
     * Aliases below copy references, not values; SWT RGB has public fields, so changing one of
     * these objects in place shows through every alias that points at it.
     */
    public static final RGB BLACK = ColorFactory.getInstance().getRGB(0, 0, 0);
    public static final RGB WHITE = ColorFactory.getInstance().getRGB(255, 255, 255);
    public static final RGB RED = ColorFactory.getInstance().getRGB(242, 54, 54);
    public static final RGB LIGHT_BLUE = ColorFactory.getInstance().getRGB(173, 215, 238);
    public static final RGB PALE_YELLOW = ColorFactory.getInstance().getRGB(239, 248, 146);
    public static final RGB CREAM = ColorFactory.getInstance().getRGB(255, 243, 176);
    public static final RGB BRIGHT_RED = ColorFactory.getInstance().getRGB(255, 85, 85);
    public static final RGB GREEN = ColorFactory.getInstance().getRGB(85, 204, 85);
    public static final RGB LIGHT_GREEN = ColorFactory.getInstance().getRGB(160, 255, 160);
    public static final RGB DARK_GREEN = ColorFactory.getInstance().getRGB(30, 140, 30);
    public static final RGB PURPLE = ColorFactory.getInstance().getRGB(100, 0, 178);
    public static final RGB ORANGE = ColorFactory.getInstance().getRGB(255, 128, 0);

    // Default colors
    public static final RGB DEFAULT_FOREGROUND = BLACK;
    /**
     * Together with DEFAULT_FOREGROUND, this is what the default INLRendering.getColor returns for
     * a null model.
     */
    public static final RGB DEFAULT_BACKGROUND = WHITE;

    // Gate, port and label colors
    public static final RGB GATE_COLOR = PURPLE;
    /**
     * Port, connection and label colors are read from GATE_COLOR, so they follow it rather than
     * PURPLE directly.
     */
    public static final RGB PORT_COLOR = GATE_COLOR;
    public static final RGB CONNECTION_COLOR = GATE_COLOR;
    public static final RGB LABEL_COLOR = GATE_COLOR;

    // Selection colors
    public static final RGB GATE_SELECTION_BACKGROUND = BLACK;
    public static final RGB GATE_SELECTION_FOREGROUND = BLACK;
    public static final RGB PORT_SELECTION_BACKGROUND = BLACK;
    public static final RGB PORT_SELECTION_FOREGROUND = BLACK;
    public static final RGB LABEL_BACKGROUND = WHITE;
    public static final RGB CONNECTION_SELECTION_BACKGROUND = BLACK;
    /**
     * Connections pair a black selection background with a white selection foreground.
     */
    public static final RGB CONNECTION_SELECTION_FOREGROUND = WHITE;

    // UI colors
    public static final RGB PALE_YELLOW_SELECTION = PALE_YELLOW;
    public static final RGB CREAM_HIGHLIGHT = CREAM;
    public static final RGB WHITE_ALT = WHITE;
    public static final RGB LIGHT_BLUE_ALT = LIGHT_BLUE;
    public static final RGB WHITE_LABEL = WHITE;
    public static final RGB WHITE_SELECTION = WHITE;
    public static final RGB WHITE_FOREGROUND = WHITE;
    public static final RGB LIGHT_BLUE_LABEL = LIGHT_BLUE;
    public static final RGB LIGHT_BLUE_SELECTION = LIGHT_BLUE;
    public static final RGB LIGHT_BLUE_FOREGROUND = LIGHT_BLUE;
    public static final RGB WHITE_BORDER = WHITE;
    /**
     * Resolves through WHITE_ALT to WHITE, so it stays equal to WHITE_ALT if that alias is
     * repointed.
     */
    public static final RGB WHITE_SHADOW = WHITE_ALT;
    public static final RGB LIGHT_GREEN_ALT = LIGHT_GREEN;
    public static final RGB LIGHT_BLUE_BORDER = LIGHT_BLUE;
    public static final RGB ORANGE_ALT = ORANGE;
    public static final RGB PURPLE_ALT = PURPLE;
    public static final RGB WHITE_TEXT = WHITE;
    public static final RGB RED_ALT = RED;
    /**
     * Error and warning colors both go through RED_ALT, so they share one RGB object, and
     * repointing RED_ALT changes them along with the error label and selection colors.
     */
    public static final RGB ERROR_COLOR = RED_ALT;
    public static final RGB WARNING_COLOR = RED_ALT;
    public static final RGB BLACK_ALT = BLACK;
    public static final RGB ERROR_LABEL_COLOR = RED_ALT;
    public static final RGB ERROR_SELECTION_COLOR = RED_ALT;

    // Line widths
    public static final float DEFAULT_LINE_WIDTH = 1f;
    /**
     * applyConnectionRendering uses a literal 2f width for filtered or focused connections, so
     * changing this constant does not affect those.
     */
    public static final float CONNECTION_LINE_WIDTH = 2f;
    public static final float PORT_LINE_WIDTH = 3f;
    public static final float GATE_LINE_WIDTH = 3f;
    public static final float SELECTION_LINE_WIDTH = 2f;

    // Line styles
    public static final LineStyle DASHED_LINE_STYLE = LineStyle.DASH;
    public static final LineStyle SOLID_LINE_STYLE = LineStyle.SOLID;

    // Font sizes
    public static final int LARGE_FONT_SIZE = 12;
    public static final int MEDIUM_FONT_SIZE = 10;
    public static final int SMALL_FONT_SIZE = 9;
    public static final int TINY_FONT_SIZE = 8;

    /**
     * Labels use the smallest of the four sizes, 8.
     */
    public static final int LABEL_FONT_SIZE = TINY_FONT_SIZE;

    // Font names
    public static final String defaultFontName = "Ubuntu Mono";
}
