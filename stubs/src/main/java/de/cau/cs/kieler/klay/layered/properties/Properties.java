package de.cau.cs.kieler.klay.layered.properties;

import java.util.EnumSet;

import de.cau.cs.kieler.core.properties.IProperty;
import de.cau.cs.kieler.core.properties.Property;
import de.cau.cs.kieler.klay.layered.p2layers.LayeringStrategy;
import de.cau.cs.kieler.klay.layered.p3order.CrossingMinimizationStrategy;
import de.cau.cs.kieler.klay.layered.p4nodes.NodePlacementStrategy;
import de.cau.cs.kieler.klay.layered.p4nodes.bk.CompactionStrategy;

/**
 * Stand-in for the old KIELER layered algorithm options (not served from Maven Central): the options the program
 * sets. RecursiveGraphLayoutEngine hands them on to the matching ELK layered options.
 */
public final class Properties
{
	public static final IProperty<Integer> RANDOM_SEED = new Property<>("de.cau.cs.kieler.randomSeed", 1);
	public static final IProperty<CrossingMinimizationStrategy> CROSS_MIN = new Property<>(
			"de.cau.cs.kieler.klay.layered.crossMin", CrossingMinimizationStrategy.LAYER_SWEEP);
	public static final IProperty<NodePlacementStrategy> NODE_PLACER = new Property<>(
			"de.cau.cs.kieler.klay.layered.nodePlace", NodePlacementStrategy.BRANDES_KOEPF);
	public static final IProperty<LayeringStrategy> NODE_LAYERING = new Property<>(
			"de.cau.cs.kieler.klay.layered.nodeLayering", LayeringStrategy.NETWORK_SIMPLEX);
	public static final IProperty<GreedySwitchType> GREEDY_SWITCH_TYPE = new Property<>(
			"de.cau.cs.kieler.klay.layered.greedySwitch", GreedySwitchType.TWO_SIDED);
	public static final IProperty<LayerConstraint> LAYER_CONSTRAINT = new Property<>(
			"de.cau.cs.kieler.klay.layered.layerConstraint", LayerConstraint.NONE);
	public static final IProperty<SelfLoopPlacement> SPLINE_SELF_LOOP_PLACEMENT = new Property<>(
			"de.cau.cs.kieler.klay.layered.splines.selfLoopPlacement", SelfLoopPlacement.NORTH_STACKED);
	public static final IProperty<WideNodesStrategy> WIDE_NODES_ON_MULTIPLE_LAYERS = new Property<>(
			"de.cau.cs.kieler.klay.layered.wideNodesOnMultipleLayers", WideNodesStrategy.OFF);
	public static final IProperty<CompactionStrategy> COMPACTION_STRATEGY = new Property<>(
			"de.cau.cs.kieler.klay.layered.nodeplace.compactionStrategy", CompactionStrategy.CLASSIC);
	public static final IProperty<Boolean> FEEDBACK_EDGES = new Property<>(
			"de.cau.cs.kieler.klay.layered.feedBackEdges", false);
	public static final IProperty<Float> EDGE_SPACING_FACTOR = new Property<>(
			"de.cau.cs.kieler.klay.layered.edgeSpacingFactor", 0.5f);
	public static final IProperty<Float> EDGE_NODE_SPACING_FACTOR = new Property<>(
			"de.cau.cs.kieler.klay.layered.edgeNodeSpacingFactor", 0.5f);
	public static final IProperty<Float> OBJ_SPACING_IN_LAYER_FACTOR = new Property<>(
			"de.cau.cs.kieler.klay.layered.inLayerSpacingFactor", 1f);
	public static final IProperty<EnumSet<ContentAlignment>> CONTENT_ALIGNMENT = new Property<>(
			"de.cau.cs.kieler.klay.layered.contentAlignment", EnumSet.of(ContentAlignment.V_TOP, ContentAlignment.H_LEFT));
	public static final IProperty<Float> LINEAR_SEGMENTS_DEFLECTION_DAMPENING = new Property<>(
			"de.cau.cs.kieler.klay.layered.linearSegmentsDeflectionDampening", 0.3f);

	private Properties()
	{
	}
}
