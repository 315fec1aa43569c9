package ro.evvono.dvt.diagrams.fsm;

import de.cau.cs.kieler.kiml.options.Direction;
import de.cau.cs.kieler.kiml.options.EdgeRouting;

/**
 * Constants used in the adapter.
 */
public interface FSMDiagramAdapterConstants {

	/**
	 * Default layout direction.
	 */
	public final Direction defaultDirection = Direction.DOWN;

	/**
	 * Default edge routing method
	 */
	public final EdgeRouting defaultEdgeRouting = EdgeRouting.SPLINES;

	/**
	 * Identifier of KLay algorithm
	 */
	public final String algorithmId = "de.cau.cs.kieler.klay.layered";

	/**
	 * Default minimum spacing between labels of a node.
	 */
	public final float minLabelSpacing = 2;

	/**
	 * Default spacing.
	 */
	public final float defaultSpacing = 20f;

	/**
	 * By default, all edges will have this thickness
	 */
	public final float defaultEdgeThickness = 1;

	/**
	 * By default, all edge spacing factors will be this
	 */
	public final float defaultSpacingFactor = 1;

	/**
	 * By default, all edge spacing factors will be these
	 */
	public final float defaultEdgeSpacingFactor = 1;

	/**
	 * Padding added around label text.
	 */
	public final String labelPadding = "  ";

	/**
	 * By default, all object spacing factors will be this.
	 */
	public final float defaultObjSpacingFactor = 1;

}
