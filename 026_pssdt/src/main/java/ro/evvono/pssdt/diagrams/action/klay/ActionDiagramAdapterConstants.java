/*
 * Shared settings for the adapter: the layout algorithm id, label padding, edge thickness, and
 * spacing values for ordinary nodes as opposed to root and container nodes.
 */
package ro.evvono.pssdt.diagrams.action.klay;

public interface ActionDiagramAdapterConstants {

	public static final String LAYOUT_ALGORITHM = "de.cau.cs.kieler.klay.layered";

	public static final float DEFAULT_NODE_LABEL_SPACING = 4;

	public static final float DEFAULT_MEMBER_LABEL_SPACING = 4;

	public static final float DEFAULT_NODE_SPACING = 0;

	public static final float DEFAULT_NODE_BORDER_SPACING = 0;

	public final static float DEFAULT_ROOT_SPACING = 50;

	public final static float DEFAULT_ROOT_BORDER_SPACING = 12;

	public final static float DEFAULT_ROOT_EDGE_NODE_FACTOR = 1f;

	public final static float DEFAULT_ROOT_EDGE_FACTOR = 1f;

	public final static float DEFAULT_ROOT_OBJ_SPACING_IN_LAYER_FACTOR = 1f;

	/**
	 * Added before and after every label's text, before the text is measured.
	 */
	public static final String LABEL_PADDING = " ";

	public static final float EDGE_COMMON_THICKNESS = 1;
}
