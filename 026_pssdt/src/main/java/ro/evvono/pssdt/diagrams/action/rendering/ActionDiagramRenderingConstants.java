/*
 * Shared colors, line widths, line styles, edge routing and font settings for the action diagram
 * renderers. Base colors are built once through ColorFactory when the class loads. Role constants
 * such as BG_ACTION_RGB alias those base colors, so recoloring a role means changing one
 * assignment.
 */
package ro.evvono.pssdt.diagrams.action.rendering;

import de.cau.cs.kieler.core.krendering.LineStyle;
import de.cau.cs.kieler.kiml.options.EdgeRouting;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.utils.ColorFactory;

public class ActionDiagramRenderingConstants {

	public static final RGB BLACK = ColorFactory.getInstance().getRGB(0, 0, 0);
	public static final RGB WHITE = ColorFactory.getInstance().getRGB(255, 255,
			255);
	public static final RGB GRAY = ColorFactory.getInstance().getRGB(220, 220,
			220);
	public static final RGB RED = ColorFactory.getInstance().getRGB(150, 0, 0);
	public static final RGB SELECTION_RED = ColorFactory.getInstance().getRGB(
			252, 64, 64);
	public static final RGB LIGHT_RED = ColorFactory.getInstance().getRGB(251,
			233, 233);
	public static final RGB YELLOW = ColorFactory.getInstance().getRGB(229,
			230, 25);
	public static final RGB LIGHT_YELLOW = ColorFactory.getInstance().getRGB(
			249, 249, 210);
	public static final RGB GREEN = ColorFactory.getInstance().getRGB(125, 242,
			125);
	public static final RGB LIGHT_GREEN = ColorFactory.getInstance().getRGB(
			144, 238, 144);
	public static final RGB DARK_GREEN = ColorFactory.getInstance().getRGB(0,
			153, 0);
	public static final RGB BLUE = ColorFactory.getInstance().getRGB(121, 202,
			246);
	public static final RGB LIGHT_BLUE = ColorFactory.getInstance().getRGB(135,
			206, 250);

	/**
	 * Each role constant refers to the same RGB object as its base color; for example
	 * BG_ACTION_RGB and LIGHT_GREEN are one instance.
	 */
	public static final RGB BG_ACTION_RGB = LIGHT_GREEN;
	public static final RGB FG_ACTION_RGB = BLACK;

	public static final RGB BG_POOL_RGB = LIGHT_BLUE;
	public static final RGB FG_POOL_RGB = BLACK;

	public static final RGB FLOW_FG_EDGE_RGB = BLACK;
	public static final RGB FLOW_BG_EDGE_RGB = BLACK;

	public static final RGB DATA_FG_EDGE_RGB = BLACK;
	public static final RGB DATA_BG_EDGE_RGB = BLACK;

	public static final RGB LABEL_FG_EDGE_RGB = BLACK;

	/**
	 * Selected nodes get a red fill inside a black outline, while selected edges and edge labels
	 * turn red in both stroke and fill.
	 */
	public static final RGB SEL_BG_NODE_RGB = SELECTION_RED;
	public static final RGB SEL_FG_NODE_RGB = BLACK;

	public static final RGB SEL_FG_EDGE_RGB = SELECTION_RED;
	public static final RGB SEL_BG_EDGE_RGB = SELECTION_RED;
	public static final RGB SEL_LABEL_FG_EDGE_RGB = SELECTION_RED;

	public static final float LINE_WIDTH = 1f;
	public static final float FLOW_LINE_WIDTH = 1f;
	/**
	 * Selected edges go from width 1 to 2; CONTAINER_LINE_WIDTH is the selected outline width of
	 * container nodes.
	 */
	public static final float SEL_LINE_WIDTH = 2f;
	public static final float CONTAINER_LINE_WIDTH = 3f;

	public static final EdgeRouting EDGE_ROUTING = EdgeRouting.ORTHOGONAL;

	public static final LineStyle NODE_LINE_STYLE = LineStyle.SOLID;
	public static final LineStyle DATA_LINE_STYLE = LineStyle.SOLID;
	/**
	 * Data and flow edges share black color and width 1, so the dashed style is what sets flow
	 * edges apart.
	 */
	public static final LineStyle FLOW_LINE_STYLE = LineStyle.DASH;

	public static final String FONT_NAME = "Ubuntu Mono";
	/**
	 * ActionDiagramRendering.getFontSize gives node labels 22 and edge or blank labels 18.
	 */
	public static final int FONT_SIZE_NODE_LABEL = 22;
	public static final int FONT_SIZE_EDGE_LABEL = 18;
	public static final int FONT_SIZE_NESTED_LABEL = 12;

}
