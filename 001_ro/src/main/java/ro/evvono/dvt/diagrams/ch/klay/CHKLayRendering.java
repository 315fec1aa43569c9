/*
 * Holds the fixed values used to build and lay out diagrams: colors, the label font, line widths,
 * spacings and the KLay layered options for direction, edge routing and hierarchy handling. Every
 * field is a read-only static, and several are derived from earlier ones. Java initializes them in
 * textual order, so a derived field must stay below the fields it reads. The chain runs from the
 * font, to its measured line size, to the label height, to the port border offset, to the node
 * margins. Initializing the class calls ColorFactory and FontFactory, so both must be usable by
 * then.
 */
package ro.evvono.dvt.diagrams.ch.klay;

import de.cau.cs.kieler.core.krendering.LineStyle;
import de.cau.cs.kieler.kiml.options.Direction;
import de.cau.cs.kieler.kiml.options.EdgeRouting;
import de.cau.cs.kieler.kiml.options.HierarchyHandling;
import de.cau.cs.kieler.kiml.options.NodeLabelPlacement;
import de.cau.cs.kieler.kiml.options.PortConstraints;
import de.cau.cs.kieler.kiml.options.PortLabelPlacement;
import de.cau.cs.kieler.kiml.options.SizeConstraint;
import de.cau.cs.kieler.kiml.options.SizeOptions;
import de.cau.cs.kieler.kiml.util.nodespacing.Spacing;

import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FontFactory;

/**
 * Holds only static constants, and being abstract it cannot be instantiated directly.
 */
public abstract class CHKLayRendering {
	/**
	 * Bounds of an 8-bit color channel, 0 to 255.
	 */
	public static final int COLOR_MAX = 0xFF;
	public static final int COLOR_MIN = 0;
	
	public static final RGB BLACK = ColorFactory.getInstance().getRGB(0, 0, 0);
	public static final RGB WHITE = ColorFactory.getInstance().getRGB(255, 255, 255);
	public static final RGB RED = ColorFactory.getInstance().getRGB(242, 54, 54);

	public static final RGB LIGHT_BLUE = ColorFactory.getInstance().getRGB(173, 215, 238);
	public static final RGB LIGHT_YELLOW = ColorFactory.getInstance().getRGB(239, 248, 146);
	
	public static final RGB PURPLE = ColorFactory.getInstance().getRGB(100, 0, 178);
	
	
	/**
	 * Id of the KLay layered algorithm; with Direction.RIGHT its layers run left to right, and
	 * edges are routed with orthogonal bends.
	 */
	public static final String KLAY_LAYERED_ID = "de.cau.cs.kieler.klay.layered";
	public static final Direction LAYOUT_DIRECTION = Direction.RIGHT;
	public static final EdgeRouting EDGE_ROUTING = EdgeRouting.ORTHOGONAL;
	public static final HierarchyHandling HIERARCHY_HANDLING = HierarchyHandling.INCLUDE_CHILDREN;

	public static final String FONT_FAMILY = "Ubuntu Mono";

	public static final RGB DEFAULT_FOREGROUND = BLACK;

	public static final String LABEL_SEPARATOR = " ";

	public static final LineStyle NODE_LINE_STYLE = LineStyle.SOLID;

	public static final float NODE_LINE_WIDTH = 1f;
	public static final float NODE_THICK_LINE_WIDTH = 3f;

	public static final RGB NODE_FILL = LIGHT_YELLOW;

	public static final RGB NODE_LINE_COLOR = BLACK;
	public static final RGB NODE_SELECTED_LINE_COLOR = PURPLE;

	public static final float PORT_LINE_WIDTH = 3f;
	/**
	 * Width and height of a port box in the layout.
	 */
	public static final float PORT_SIZE = 8f;
	public static final RGB PORT_COLOR = RED;
	public static final RGB PORT_LINE_COLOR = NODE_LINE_COLOR;
	
	/**
	 * Labels sit inside the node, centered along its top edge.
	 */
	public static final EnumSet<NodeLabelPlacement> NODE_LABEL_PLACEMENT = NodeLabelPlacement.insideTopCenter();

	/**
	 * Together with the constraints below, these options let the layouter grow a node to fit its
	 * ports and port labels, starting from a default minimum size and adding computed insets.
	 */
	public static final EnumSet<SizeOptions> NODE_SIZE_OPTIONS = EnumSet.of(
			SizeOptions.DEFAULT_MINIMUM_SIZE, SizeOptions.COMPUTE_INSETS,
			SizeOptions.APPLY_ADDITIONAL_INSETS);

	public static final EnumSet<SizeConstraint> NODE_SIZE_CONSTRAINTS = EnumSet.of(
			SizeConstraint.MINIMUM_SIZE, SizeConstraint.PORTS,
			SizeConstraint.PORT_LABELS);

	public static final PortLabelPlacement PORT_LABEL_PLACEMENT = PortLabelPlacement.INSIDE;
	public static final PortConstraints PORT_CONSTRAINTS = PortConstraints.FREE;

	public static final RGB LABEL_BACKGROUND = WHITE;
	public static final RGB LABEL_FOREGROUND = BLACK;

	public static final RGB EDGE_BACKGROUND = WHITE;
	public static final RGB EDGE_FOREGROUND = BLACK;

	public static final FontData LABEL_FONT = FontFactory.getInstance().getFontData(FONT_FAMILY,
			12, SWT.NORMAL);
	/**
	 * Measured once from the 12-point font when the class is initialized; its y is the height of
	 * one text line and feeds the label height.
	 */
	public static final Point LABEL_TEXT_SIZE = FontFactory.getInstance().measureLineSize(LABEL_FONT);

	public static final LineStyle EDGE_LINE_STYLE = LineStyle.SOLID;
	public static final RGB EDGE_LINE_COLOR = BLACK;
	public static final float EDGE_LINE_WIDTH = 1f;

	public static final RGB EDGE_HIGHLIGHT_COLOR = RED;

	public static final float EDGE_THICK_LINE_WIDTH = 3;

	public static final float ZERO_SPACING = 0f;
	public static final float LAYER_SPACING = 20f;
	public static final float NODE_SPACING = 15f;
	/**
	 * Scales the measured line for the label height below. For a 15-pixel line that gives 1.3 × 15
	 * = 19.5, halved 9.75, rounded 10, doubled 20.
	 */
	public static final float LINE_HEIGHT = 1.3f;
	// label height rounded to an even number of pixels
	public static final int LABEL_HEIGHT = Math.round(LINE_HEIGHT * LABEL_TEXT_SIZE.y / 2f) * 2;
	public static final float LABEL_GAP = 2;
	public static final float PORT_SPACING = 15;

	/**
	 * At least 15, otherwise twice the label height, so a 20-pixel label gives 40.
	 */
	public static final float PORT_BORDER_OFFSET = Math.max(15f, 2f * LABEL_HEIGHT);
	public static final float NODE_MARGIN_FACTOR = 0.2f;
	public static final float LABEL_MARGIN_FACTOR = NODE_MARGIN_FACTOR;
	public static final float EDGE_SPACING_FACTOR = 1.2f;

	/**
	 * The first and third sides get the border offset times 0.2 and the other two get zero; an
	 * offset of 40 gives 8.
	 */
	public static final Spacing.Margins NODE_MARGINS = new Spacing.Margins(
			PORT_BORDER_OFFSET * NODE_MARGIN_FACTOR, 0,
			PORT_BORDER_OFFSET * NODE_MARGIN_FACTOR, 0);

}
