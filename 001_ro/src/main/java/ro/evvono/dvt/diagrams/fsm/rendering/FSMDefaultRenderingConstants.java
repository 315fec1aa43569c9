package ro.evvono.dvt.diagrams.fsm.rendering;

import de.cau.cs.kieler.core.krendering.LineStyle;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.utils.ColorFactory;

/**
 * Each constant is computed once when the interface is first loaded, through ColorFactory, so any
 * class that reads a constant needs ColorFactory available.
 */
public interface FSMDefaultRenderingConstants {
	/* RGB color for blue. */
	public static final RGB blue = ColorFactory.getInstance().getRGB(0x79, 0xCA, 0xF6);
	/* RGB color for blue background pale. */
	public static final RGB paleBlue = ColorFactory.getInstance().getRGB(0xB2, 0xDE, 0xF5);
	/* RGB color for green. */
	public static final RGB green = ColorFactory.getInstance().getRGB(0x7D, 0xF2, 0x7D);
	/* RGB color for green background pale. */
	public static final RGB paleGreen = ColorFactory.getInstance().getRGB(0xE9, 0xFB, 0xE9);
	/* RGB color for yellow. */
	public static final RGB yellow = ColorFactory.getInstance().getRGB(0xE5, 0xE6, 0x19);
	/* RGB color for yellow background pale. */
	public static final RGB paleYellow = ColorFactory.getInstance().getRGB(0xF9, 0xF9, 0xD2);
	/* RGB color for red. */
	public static final RGB red = ColorFactory.getInstance().getRGB(0xF2, 0x36, 0x36);
	/* RGB color for red background pale. */
	public static final RGB paleRed = ColorFactory.getInstance().getRGB(0xFB, 0xE9, 0xE9);
	/* RGB color for salmon. */
	public static final RGB salmon = ColorFactory.getInstance().getRGB(0xF5, 0xA0, 0xA0);
	/* RGB color for light gray. */
	public static final RGB lightGray = ColorFactory.getInstance().getRGB(0xDC, 0xDC, 0xDC);
	/* RGB color for white. */
	public static final RGB white = ColorFactory.getInstance().getRGB(0xFF, 0xFF, 0xFF);
	/* RGB color for black. */
	public static final RGB black = ColorFactory.getInstance().getRGB(0x00, 0x00, 0x00);

	/* Default foreground color of the states and transitions. */
	public static final RGB defaultForeground = black;
	/* Default background color of the states and transitions. */
	public static final RGB defaultBackground = white;
	/* Foreground color used for states/transitions rendering when it is erroneous. */
	public static final RGB errorForeground = red;
	/* Light gray color. */
	public static final RGB disabledColor = lightGray;
	/* Selection background color. */
	public static final RGB selectionBackground = white;
	/* Selection foreground color. */
	public static final RGB selectionForeground = black;
	/* Foreground color for states/transitions def in load. */
	public static final RGB loadForeground = black;
	/* Foreground color for states/transitions def in driver. */
	public static final RGB driverForeground = black;
	/* Background color for states/transitions def in driver. */
	public static final RGB driverBackground = red;
	/* Background color for states/transitions def in load. */
	public static final RGB loadBackground = black;
	/* Background color for states/transitions def in both driver and load. */
	public static final RGB driverAndLoadBackground = salmon;

	/* Foreground color of state/transition labels. */
	public static final RGB labelForeground = black;
	/* Background color of state/transition labels. */
	public static final RGB labelBackground = green;
	/* Line width for highlighting selected state/transition label. */
	public static final float labelLineWidth = 3F;

	/* Foreground color used to highlight selected state/transition label. */
	public static final RGB selectionLabelForeground = black;
	/* Background color used to highlight selected state/transition label. */
	public static final RGB selectionLabelBackground = yellow;
	
	/* Foreground color used for states/transitions def in driver. */
	public static final RGB driverLabelForeground = black;
	/* Background color used for states/transitions def in driver. */
	public static final RGB driverLabelBackground = red;
	
	/* Background color used for states/transitions def in load. */
	public static final RGB loadLabelBackground = salmon;
	/* Foreground color used for states/transitions def in load. */
	public static final RGB loadLabelForeground = green;
	
	/* Background color used for states/transitions labels def in driver and load. */
	public static final RGB driverAndLoadLabelBackground = yellow;
	/* Foreground color used for states/transitions labels def in driver and load. */
	public static final RGB driverAndLoadLabelForeground = red;

	/* Line width for node borders. */
	public static final float defaultLineWidth = 1F;
	/* Line width for highlighting selected nodes. */
	public static final float selectionLineWidth = 3F;
	/* Line width for highlighting selected nodes which contain driver definitions. */
	public static final float driverLineWidth = 3F;
	/* Line width for highlighting selected nodes which contain load usages. */
	public static final float loadLineWidth = 3F;
	/* Line width for highlighting selected nodes which contain both driver definition and load. */
	public static final float driverAndLoadLineWidth = 3F;
	
	/* Line style default. */
	public static final LineStyle lineStyle = LineStyle.SOLID;
	
	/* Selected font name. */
	public static final String fontName = "Ubuntu Mono";
	/* Selected font size. */
	public static final int labelFontSize = 20;
	/* Smaller font size. */
	public static final int smallFontSize = 10;
	/* Larger font size. */
	public static final int largeFontSize = 25;
}
