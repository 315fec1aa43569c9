/*
 * Holds the default drawing style as one shared map from string keys to values, with a palette of
 * RGB constants built through ColorFactory. registerDefaults fills the map, and the rendering
 * classes read it by key, casting each value to the type stored here. The palette fields are
 * static initialisers of this class, so they already exist when registerDefaults runs.
 */
package ro.evvono.dvt.diagrams.uml.rendering;

import de.cau.cs.kieler.core.krendering.LineStyle;
import de.cau.cs.kieler.kiml.options.EdgeRouting;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.draw.utils.ColorFactory;

public class UMLRenderingConstants {

	/**
	 * Mutable and shared by all renderers, with value types that depend on the key: RGB for
	 * colours, Float for widths, EdgeRouting for routing, LineStyle for line styles, String for
	 * the font name and Integer for font sizes. Readers cast to these types, so storing another
	 * type under a key makes their cast fail.
	 */
	public static final Map<String, Object> defaults = new HashMap<String, Object>();

	/**
	 * Each colour is fixed when the class is initialised, from red, green and blue components in
	 * the range 0 to 255.
	 */
	public static final RGB RD_BLACK = ColorFactory.getInstance()
			.getRGB(0, 0, 0);
	public static final RGB RD_WHITE = ColorFactory.getInstance()
			.getRGB(255, 255, 255);
	public static final RGB RD_LIGHT_GRAY = ColorFactory.getInstance()
			.getRGB(220, 220, 220);
	public static final RGB RD_DARK_RED = ColorFactory.getInstance()
			.getRGB(150, 0, 0);
	public static final RGB RD_RED = ColorFactory.getInstance()
			.getRGB(252, 64, 64);
	public static final RGB RD_PALE_RED = ColorFactory.getInstance()
			.getRGB(251, 233, 233);
	public static final RGB RD_YELLOW = ColorFactory.getInstance()
			.getRGB(229, 230, 25);
	public static final RGB RD_LIGHT_YELLOW = ColorFactory.getInstance()
			.getRGB(255, 243, 176);
	public static final RGB RD_PALE_YELLOW = ColorFactory.getInstance()
			.getRGB(249, 249, 210);
	public static final RGB RD_GREEN = ColorFactory.getInstance()
			.getRGB(125, 242, 125);
	public static final RGB RD_PALE_GREEN = ColorFactory.getInstance()
			.getRGB(233, 251, 233);
	public static final RGB RD_BLUE = ColorFactory.getInstance()
			.getRGB(121, 202, 246);
	public static final RGB RD_LIGHT_BLUE = ColorFactory.getInstance()
			.getRGB(178, 222, 245);

	/**
	 * Colour keys; each must map to an RGB, because getColor casts the value to RGB.
	 */
	public static final String KEY_BACKGROUND_SELECTED_CLASS = "umldiagrams.background_selected_class_rgb";
	public static final String KEY_BACKGROUND_CLASS = "umldiagrams.background_class_rgb";
	public static final String KEY_FOREGROUND_CLASS = "umldiagrams.foreground_class_rgb";
	public static final String KEY_FOREGROUND_EDGE = "umldiagrams.foreground_edge_rgb";
	public static final String KEY_BACKGROUND_INHERITANCE_EDGE = "umldiagrams.background_inheritance_edge_rgb";
	public static final String KEY_BACKGROUND_ASSOCIATION_EDGE = "umldiagrams.background_association_edge_rgb";
	public static final String KEY_LABEL_FOREGROUND_EDGE = "umldiagrams.label_foregound_edge_rgb";

	public static final String KEY_SELECTION_BACKGROUND_CLASS = "umldiagrams.selection_background_class_rgb";
	public static final String KEY_SELECTION_FOREGROUND_CLASS = "umldiagrams.selection_foreground_class_rgb";
	public static final String KEY_SELECTION_FOREGROUND_PACKAGE = "umldiagrams.selection_foreground_package_rgb";
	public static final String KEY_SELECTION_FOREGROUND_EDGE = "umldiagrams.selection_foreground_edge_rgb";
	public static final String KEY_SELECTION_ASSOCIATION_BACKGROUND_EDGE = "umldiagrams.selection_association_background_edge_rgb";
	public static final String KEY_SELECTION_INHERITANCE_BACKGROUND_EDGE = "umldiagrams.selection_inheritance_background_edge_rgb";
	public static final String KEY_SELECTION_LABEL_FOREGROUND_EDGE = "umldiagrams.selection_label_foreground_edge_rgb";
	public static final String KEY_SELECTION_MEMBER_LABEL_FOREGROUND = "umldiagrams.selection_member_label_foreground_rgb";

	public static final String KEY_LINE_WIDTH = "umldiagrams.line_width";
	public static final String KEY_SELECTION_LINE_WIDTH = "umldiagrams.selection_line_width";
	public static final String KEY_EDGE_ROUTING = "umldiagrams.edge_routing";
	public static final String KEY_NODE_LINE_STYLE = "umldiagrams.node_line_style";
	public static final String KEY_INHERITANCE_LINE_STYLE = "umldiagrams.inheritance_line_style";
	public static final String KEY_ASSOCIATION_LINE_STYLE = "umldiagrams.association_line_style";

	/**
	 * The font name maps to a String and each size to an Integer, read by getFontName and
	 * getFontSize.
	 */
	public static final String KEY_FONT_NAME = "umldiagram.font_name";
	public static final String KEY_FONT_SIZE_CLASS_LABEL = "umldiagram.font_size_class_label";
	public static final String KEY_FONT_SIZE_EDGE_LABEL = "umldiagrams.font_size_edge_label";
	public static final String KEY_FONT_SIZE_NESTED_LABEL = "umldiagrams.font_size_nested_label";
	public static final String KEY_FONT_SIZE_PACKAGE_LABEL = "umldiagrams.font_size_package_label";

	/**
	 * Sets the default values for all elements
	 */
	public static void registerDefaults() {
		// Every call puts every key again, so calling it a second time restores the defaults after
		// other code has changed them.
		defaults.put(KEY_BACKGROUND_SELECTED_CLASS,RD_PALE_YELLOW);
		defaults.put(KEY_BACKGROUND_CLASS,RD_WHITE);
		defaults.put(KEY_FOREGROUND_CLASS,	RD_BLACK);
		defaults.put(KEY_FOREGROUND_EDGE,	RD_BLACK);
		defaults.put(KEY_BACKGROUND_INHERITANCE_EDGE,		RD_WHITE);
		defaults.put(KEY_BACKGROUND_ASSOCIATION_EDGE,	RD_BLACK);
		defaults.put(KEY_LABEL_FOREGROUND_EDGE,		RD_BLACK);

		// The selection keys use the red shades, with dark red for member labels and white behind
		// selected inheritance edges.
		defaults.put(KEY_SELECTION_BACKGROUND_CLASS,	RD_RED);
		defaults.put(KEY_SELECTION_FOREGROUND_CLASS,		RD_BLACK);
		defaults.put(KEY_SELECTION_FOREGROUND_PACKAGE,	RD_RED);
		defaults.put(KEY_SELECTION_FOREGROUND_EDGE,		RD_RED);
		defaults.put(KEY_SELECTION_INHERITANCE_BACKGROUND_EDGE,	RD_WHITE);
		defaults.put(KEY_SELECTION_ASSOCIATION_BACKGROUND_EDGE,RD_RED);
		defaults.put(KEY_SELECTION_LABEL_FOREGROUND_EDGE,		RD_RED);
		defaults.put(KEY_SELECTION_MEMBER_LABEL_FOREGROUND,	RD_DARK_RED);

		defaults.put(KEY_LINE_WIDTH,	2f);
		// Derived rather than fixed: it reads back the boxed Float just stored and doubles it, so
		// 2f gives 4f. It must come after the KEY_LINE_WIDTH put, otherwise get returns null and
		// unboxing throws.
		defaults.put(KEY_SELECTION_LINE_WIDTH,(float) defaults.get(KEY_LINE_WIDTH) * 2f);
		// Stored as the layout option's enum; createEdgeRendering picks spline or polyline from
		// the diagram configuration, not from this key.
		defaults.put(KEY_EDGE_ROUTING,EdgeRouting.ORTHOGONAL);
		defaults.put(KEY_NODE_LINE_STYLE,			LineStyle.SOLID);
		defaults.put(KEY_INHERITANCE_LINE_STYLE,			LineStyle.SOLID);
		// Association edges are dashed, while node outlines and inheritance edges are solid.
		defaults.put(KEY_ASSOCIATION_LINE_STYLE,	LineStyle.DASH);
		defaults.put(KEY_FONT_NAME,				"Ubuntu Mono");
		// Stored as Integers so getFontSize can cast them: class labels 20, edge labels 18, nested
		// labels 12 and package labels 36.
		defaults.put(KEY_FONT_SIZE_CLASS_LABEL,		20);
		defaults.put(KEY_FONT_SIZE_EDGE_LABEL,		18);
		defaults.put(KEY_FONT_SIZE_NESTED_LABEL,	12);
		defaults.put(KEY_FONT_SIZE_PACKAGE_LABEL,	36);
	}
}
