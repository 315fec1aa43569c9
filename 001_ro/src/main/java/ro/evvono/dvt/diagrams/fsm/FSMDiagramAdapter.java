package ro.evvono.dvt.diagrams.fsm;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.kgraph.KLabeledGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.kgraph.KPort;
import de.cau.cs.kieler.kiml.klayoutdata.KEdgeLayout;
import de.cau.cs.kieler.kiml.klayoutdata.KIdentifier;
import de.cau.cs.kieler.kiml.klayoutdata.KLayoutDataFactory;
import de.cau.cs.kieler.kiml.klayoutdata.KShapeLayout;
import de.cau.cs.kieler.kiml.options.Direction;
import de.cau.cs.kieler.kiml.options.EdgeLabelPlacement;
import de.cau.cs.kieler.kiml.options.EdgeRouting;
import de.cau.cs.kieler.kiml.options.EdgeType;
import de.cau.cs.kieler.kiml.options.HierarchyHandling;
import de.cau.cs.kieler.kiml.options.LayoutOptions;
import de.cau.cs.kieler.kiml.options.NodeLabelPlacement;
import de.cau.cs.kieler.kiml.options.PortConstraints;
import de.cau.cs.kieler.kiml.options.PortSide;
import de.cau.cs.kieler.kiml.options.SizeConstraint;
import de.cau.cs.kieler.kiml.options.SizeOptions;
import de.cau.cs.kieler.kiml.util.KimlUtil;
import de.cau.cs.kieler.klay.layered.p2layers.LayeringStrategy;
import de.cau.cs.kieler.klay.layered.p3order.CrossingMinimizationStrategy;
import de.cau.cs.kieler.klay.layered.p4nodes.NodePlacementStrategy;
import de.cau.cs.kieler.klay.layered.properties.GreedySwitchType;
import de.cau.cs.kieler.klay.layered.properties.LayerConstraint;
import de.cau.cs.kieler.klay.layered.properties.Properties;
import de.cau.cs.kieler.klay.layered.properties.SelfLoopPlacement;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration.EnforceTransitionPortsOption;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration.FSMDiagramConfigurationKey;
import ro.evvono.dvt.diagrams.fsm.editor.actions.TransitionLabelType;
import ro.evvono.dvt.diagrams.fsm.model.FSMInput;
import ro.evvono.dvt.diagrams.fsm.rendering.FSMRenderingUtils;
import ro.evvono.dvt.diagrams.klay.model.KLaySize;
import ro.evvono.dvt.diagrams.klay.model.KLayWrapper;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.fsm.debug.FSMDebugUtils;
import ro.evvono.dvt.fsm.model.IFSMBase;
import ro.evvono.dvt.fsm.model.IFSMCondition;
import ro.evvono.dvt.fsm.model.IFSMInput;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;
import ro.evvono.dvt.fsm.utils.FSMUtils;
import ro.evvono.dvt.model.reflection.NotNull;

/**
 * Configures Kieler containers in order to apply a certain layout.
 */
public class FSMDiagramAdapter {

	/**
	 * Option source for every method; each call reads current values from it, so changing the
	 * configuration between calls changes what later elements receive.
	 */
	private final FSMDiagramConfiguration configuration;
	/**
	 * Public and final; the constructor fixes it to the KLay layered id, and it is written as the
	 * ALGORITHM property on state nodes and on the root container.
	 */
	public final String algorithm;

	public FSMDiagramAdapter(final FSMDiagramConfiguration configuration) {
		this.configuration = configuration;
		this.algorithm = "de.cau.cs.kieler.klay.layered";
	}

	/**
	 * Steps run in this order: identifier first (keyed by the state name), then rendering, then
	 * the label, whose measured size the later node-sizing pass depends on. The layout options and
	 * layer constraint go onto the same KShapeLayout; a non-flagged state gets a null layer
	 * constraint.
	 */
	public void configureNode(final KNode node, final IFSMState state) {
		assignIdentifier(node, getBaseText(state));
		FSMRenderingUtils.applyStateRendering(node, state, configuration);
		labelElement(node, state);
		KShapeLayout data = node.getData(KShapeLayout.class);
		applyLayoutOptions(
				data, 
				getNodeLabelPlacement(), 
				getSizeOptions(), 
				getSizeConstraints(), 
				getHierarchyHandling(), 
				getPortConstraints());
		LayerConstraint constraint = getLayerConstraint(state);
		applyLayerConstraint(data, constraint);
	}

	/**
	 * Padding added to each label's width and height when nodes are measured, and written as
	 * LABEL_SPACING on node and root layouts.
	 */
	private float getLabelSpacing() {
		return 2f;
	}
	
	/**
	 * FIXED_SIDE lets getPortSide pin incoming and outgoing ports to opposite sides; with
	 * enforceTransitionPorts set to NONE the ports are left FREE, matching the UNDEFINED side
	 * getPortSide returns in that case.
	 */
	private PortConstraints getPortConstraints() {
		PortConstraints portConstraints = PortConstraints.FIXED_SIDE;
		if (configuration.get(
				FSMDiagramConfigurationKey.enforceTransitionPorts) == EnforceTransitionPortsOption.NONE) {
			portConstraints = PortConstraints.FREE;
		}
		return portConstraints;
	}

	/**
	 * State nodes inherit the hierarchy handling of their parent, which configureRootNode sets to
	 * INCLUDE_CHILDREN.
	 */
	private HierarchyHandling getHierarchyHandling() {
		return HierarchyHandling.INHERIT;
	}

	/**
	 * Returns the largest measured dimension among the nodes, or 0 for a null or empty collection.
	 * With showStateAsCircle present every node gets the same square minimum size; otherwise each
	 * node keeps its own measured size.
	 */
	public float layoutNodes(final Collection<KNode> nodeList) {
		if (configuration.contains(FSMDiagramConfigurationKey.showStateAsCircle)) {
			return equalizeNodeSizes(nodeList);
		}
		return applyNodeSizes(nodeList);
	}

	/**
	 * Runs two passes: the first finds the largest width or height over all nodes, and the second
	 * writes that value as both minimum width and height of every node. Example: nodes measuring
	 * 42x26 and 60x14 give a maximum of 60, so both become at least 60x60. Nodes without a shape
	 * layout still take part in the first pass, where measureNode gives them 0x0.
	 */
	private float equalizeNodeSizes(final Collection<KNode> nodes) {
		if (nodes == null || nodes.isEmpty())
			return 0f;

		final float labelSpacing = getLabelSpacing();

		float maxRequiredDiameter = 0;
		for (KNode node : nodes) {
			KLaySize size = measureNode(node, labelSpacing);
			// The larger side is taken as the diameter so that a circle drawn in the square fits
			// the label block.
			float diameter = Math.max(size.height, size.width);
			if (diameter > maxRequiredDiameter) {
				maxRequiredDiameter = diameter;
			}
		}

		FSMDebugUtils.log("Found max dimension to be " + maxRequiredDiameter);

		// The second pass needs the final maximum, so it cannot be merged into the first loop.
		for (KNode node : nodes) {
			KShapeLayout shapeLayout = node.getData(KShapeLayout.class);
			if (shapeLayout == null)
				continue;

			shapeLayout.setProperty(LayoutOptions.MIN_WIDTH, maxRequiredDiameter);
			shapeLayout.setProperty(LayoutOptions.MIN_HEIGHT, maxRequiredDiameter);
		}

		return maxRequiredDiameter;
	}

	/**
	 * Unlike equalizeNodeSizes, each node keeps its own measured size as its minimum, and only the
	 * return value reflects the largest side. Example: 42x26 and 60x14 stay as they are, and 60 is
	 * returned.
	 */
	private float applyNodeSizes(Collection<KNode> nodes) {
		if (nodes == null || nodes.isEmpty())
			return 0f;

		final float labelSpacing = getLabelSpacing();

		float maxRequiredDiameter = 0;
		for (KNode node : nodes) {
			// Nodes without a shape layout are skipped entirely and do not count toward the
			// returned maximum.
			KShapeLayout shapeLayout = node.getData(KShapeLayout.class);
			if (shapeLayout == null)
				continue;

			KLaySize size = measureNode(node, labelSpacing);
			float diameter = Math.max(size.height, size.width);
			if (diameter > maxRequiredDiameter) {
				maxRequiredDiameter = diameter;
			}

			shapeLayout.setProperty(LayoutOptions.MIN_WIDTH, size.width);
			shapeLayout.setProperty(LayoutOptions.MIN_HEIGHT, size.height);
		}

		return maxRequiredDiameter;
	}

	/**
	 * Writes the spacing onto the node's layout as a side effect, so measuring also configures
	 * LABEL_SPACING; a null node or a missing layout yields 0x0 and writes nothing.
	 */
	private KLaySize measureNode(KNode node, float labelSpacing) {
		if (node == null)
			return KLaySize.create(0, 0);

		KShapeLayout shapeLayout = node.getData(KShapeLayout.class);
		if (shapeLayout == null)
			return KLaySize.create(0, 0);

		shapeLayout.setProperty(LayoutOptions.LABEL_SPACING, labelSpacing);
		return measureLabels(node.getLabels(), labelSpacing);
	}

	/**
	 * Labels are stacked vertically: width is the widest label plus spacing, and height is the sum
	 * of each label height plus spacing. Example with spacing 2 and labels 40x12 and 30x10: width
	 * max(42, 32) = 42, height 14 + 12 = 26.
	 */
	private KLaySize measureLabels(List<KLabel> labels, float labelSpacing) {
		KLaySize size = KLaySize.create(0, 0);
		if (labels == null || labels.isEmpty())
			return size;

		for (KLabel label : labels) {
			KShapeLayout shapeLayout = label.getData(KShapeLayout.class);
			// Relies on each label already having a size, set by applyLabelSize when the label was
			// created through createLabel.
			final float labelWidth = shapeLayout.getWidth() + labelSpacing;
			final float labelHeight = shapeLayout.getHeight() + labelSpacing;
			if (size.width < labelWidth)
				size.width = labelWidth;

			// Spacing is added once per label, so n labels contribute n times the spacing to the
			// height.
			size.height += labelHeight;
		}

		return size;
	}

	/**
	 * Only flagged states (as decided by FSMUtils.isFlaggedState) receive a constraint. A missing
	 * configuration value becomes NONE, so a flagged state always gets a non-null constraint,
	 * while every other state gets null.
	 */
	private LayerConstraint getLayerConstraint(IFSMState state) {
		if (!FSMUtils.isFlaggedState(state)) {
			return null;
		}

		LayerConstraint layerConstraint = configuration
				.get(FSMDiagramConfigurationKey.enforceInitialStateLayer);
		if (layerConstraint == null)
			layerConstraint = LayerConstraint.NONE;

		return layerConstraint;
	}

	private EnumSet<SizeConstraint> getSizeConstraints() {
		return EnumSet.of(SizeConstraint.MINIMUM_SIZE, SizeConstraint.NODE_LABELS);
	}

	private EnumSet<SizeOptions> getSizeOptions() {
		return EnumSet.of(SizeOptions.DEFAULT_MINIMUM_SIZE);
	}

	/**
	 * A null layout is ignored. Direction and edge routing come from the configuration; the
	 * remaining values come from the caller, which in configureNode are the fixed getters above.
	 */
	private void applyLayoutOptions(KShapeLayout shapeLayout, EnumSet<NodeLabelPlacement> placement,
			EnumSet<SizeOptions> sizeOpt, EnumSet<SizeConstraint> constraints, HierarchyHandling hierarchyHandling,
			PortConstraints portConstraints) {
		if (shapeLayout == null)
			return;

		shapeLayout.setProperty(LayoutOptions.DIRECTION,
				configuration.get(FSMDiagramConfigurationKey.direction));
		shapeLayout.setProperty(LayoutOptions.EDGE_ROUTING,
				configuration.get(FSMDiagramConfigurationKey.edgeRouting));
		shapeLayout.setProperty(LayoutOptions.ALGORITHM, algorithm);

		shapeLayout.setProperty(LayoutOptions.NODE_LABEL_PLACEMENT, placement);
		shapeLayout.setProperty(LayoutOptions.SIZE_OPTIONS, sizeOpt);
		shapeLayout.setProperty(LayoutOptions.SIZE_CONSTRAINT, constraints);
		shapeLayout.setProperty(LayoutOptions.PORT_CONSTRAINTS, portConstraints);
		shapeLayout.setProperty(LayoutOptions.HIERARCHY_HANDLING, hierarchyHandling);
	}

	/**
	 * Writes feedback-edge and self-loop placement together with the constraint for every state
	 * node, not only the flagged ones; constraint may be null.
	 */
	private void applyLayerConstraint(KShapeLayout shapeLayout, LayerConstraint constraint) {
		if (shapeLayout == null)
			return;

		// layered specific
		shapeLayout.setProperty(Properties.FEEDBACK_EDGES, true);
		shapeLayout.setProperty(Properties.SPLINE_SELF_LOOP_PLACEMENT,
				SelfLoopPlacement.EQUALLY_DISTRIBUTED);
		shapeLayout.setProperty(Properties.LAYER_CONSTRAINT, constraint);
	}

	private EnumSet<NodeLabelPlacement> getNodeLabelPlacement() {
		return NodeLabelPlacement.insideCenter();
	}

	/**
	 * Returns at once for a null node. Rendering and the identifier are applied before the layout
	 * lookup, so a node without a KShapeLayout still gets both but no layout options.
	 */
	public void configureRootNode(String name, final KNode node) {
		if (node == null)
			return;

		FSMRenderingUtils.applyDefaultNodeRendering(node);
		assignIdentifier(node, name);

		KShapeLayout shapeLayout = node.getData(KShapeLayout.class);
		if (shapeLayout == null)
			return;

		// The root gets INCLUDE_CHILDREN and EXPAND_NODES, and the placement and spacing options
		// apply to the layout of its children.
		applyHierarchyLayout(shapeLayout);
		applyPlacementOptions(shapeLayout, getNodePlacementStrategy());
		applySpacingOptions(shapeLayout);

	}

	/**
	 * Falls back to BRANDES_KOEPF when the configuration has no placement strategy.
	 */
	private NodePlacementStrategy getNodePlacementStrategy() {
		NodePlacementStrategy strategy = configuration
				.get(FSMDiagramConfigurationKey.nodePlacementStrategy);
		if (strategy == null)
			strategy = NodePlacementStrategy.BRANDES_KOEPF;
		return strategy;
	}

	private void applyHierarchyLayout(KShapeLayout shapeLayout) {
		if (shapeLayout == null)
			return;

		shapeLayout.setProperty(LayoutOptions.DIRECTION,
				configuration.get(FSMDiagramConfigurationKey.direction));
		shapeLayout.setProperty(LayoutOptions.EDGE_ROUTING,
				configuration.get(FSMDiagramConfigurationKey.edgeRouting));
		shapeLayout.setProperty(LayoutOptions.ALGORITHM, algorithm);

		shapeLayout.setProperty(LayoutOptions.EXPAND_NODES, true);
		// INCLUDE_CHILDREN lays out the whole hierarchy in one run, which the INHERIT setting on
		// state nodes relies on.
		shapeLayout.setProperty(LayoutOptions.HIERARCHY_HANDLING, HierarchyHandling.INCLUDE_CHILDREN);
	}

	/**
	 * The layering, crossing-minimisation and greedy-switch choices are fixed here; only the node
	 * placer comes from the caller.
	 */
	private void applyPlacementOptions(KShapeLayout shapeLayout, NodePlacementStrategy placer) {
		if (shapeLayout == null)
			return;

		shapeLayout.setProperty(Properties.NODE_PLACER, placer);
		shapeLayout.setProperty(Properties.GREEDY_SWITCH_TYPE,
				GreedySwitchType.TWO_SIDED_BEST_OF_UP_OR_DOWN);
		shapeLayout.setProperty(Properties.NODE_LAYERING, LayeringStrategy.NETWORK_SIMPLEX);
		shapeLayout.setProperty(Properties.CROSS_MIN, 
				CrossingMinimizationStrategy.LAYER_SWEEP);
		shapeLayout.setProperty(Properties.FEEDBACK_EDGES, true);
		shapeLayout.setProperty(Properties.SPLINE_SELF_LOOP_PLACEMENT,
				SelfLoopPlacement.EQUALLY_DISTRIBUTED);
	}

	/**
	 * Node spacing and the three spacing factors are copied straight from the configuration
	 * without defaults, so whatever value the configuration returns, including null, is written as
	 * it is.
	 */
	private void applySpacingOptions(KShapeLayout shapeLayout) {
		if (shapeLayout == null)
			return;
		
		final float labelSpacing = getLabelSpacing();

		shapeLayout.setProperty(LayoutOptions.SPACING,
				configuration.get(FSMDiagramConfigurationKey.nodeSpacing));
         shapeLayout.setProperty(LayoutOptions.LABEL_SPACING, labelSpacing);
		shapeLayout.setProperty(Properties.EDGE_NODE_SPACING_FACTOR,
				configuration.get(FSMDiagramConfigurationKey.edgeNodeSpacingFactor));
		shapeLayout.setProperty(Properties.EDGE_SPACING_FACTOR,
				configuration.get(FSMDiagramConfigurationKey.edgeSpacingFactor));
		shapeLayout.setProperty(Properties.OBJ_SPACING_IN_LAYER_FACTOR,
				configuration.get(FSMDiagramConfigurationKey.objSpacingInLayerFactor));
	}

	/**
	 * States get one label with their name, uppercased for flagged states; a null name adds none.
	 * Transitions get labels only when showEdgeTransitionLabels is CONDITION and their input is an
	 * FSMInput with conditions: one label per non-flagged condition. A condition whose text is
	 * null ends the loop, so the conditions after it get no label.
	 */
	private void labelElement(KLabeledGraphElement element, IFSMBase base) {
		if (element == null || base == null)
			return;

		if (base instanceof IFSMState) {
			String stateName = FSMUtils.isFlaggedState(base) ? ((IFSMState) base).getName()
					.toUpperCase() : ((IFSMState) base).getName();
			if (stateName == null)
				return;

			createLabel(base, stateName, element);
		} else if (base instanceof IFSMTransition) {
			if (configuration.get(FSMDiagramConfigurationKey.showEdgeTransitionLabels)
					!= TransitionLabelType.CONDITION)
				return;

			IFSMInput input = ((IFSMTransition) base).getInput();
			if (!(input instanceof FSMInput)) {
				return;
			}

			FSMInput fsmInput = (FSMInput) input;
			if (!fsmInput.hasConditions())
				return;
			
			for (IFSMCondition condition : fsmInput.getConditions()) {
				if (FSMUtils.isFlaggedCondition(condition))
					continue;

				String conditionLabel = condition.toString();
				if (conditionLabel == null)
					return;

				createLabel(condition, conditionLabel, element);
			}
		}
	}

	/**
	 * Attaches a new label to the element and stores the wrapped FSM object in the label's data
	 * when base is not null. The text is padded with two spaces on each side before measuring, so
	 * the padding counts in the label width. A null text creates nothing.
	 */
	public void createLabel(IFSMBase base, String labelText, KLabeledGraphElement graphElement) {
		if (labelText == null)
			return;

		KLabel label = KimlUtil.createInitializedLabel(graphElement);
		if (base != null)
			label.getData().add(KLayWrapper.wrap(base));
		label.setText("  " + labelText + "  ");

		configureLabel(label, base);
	}

	/**
	 * The identifier comes from the FSM object, so a condition label uses the condition's text,
	 * and an empty string is used when base is null. The label's size is measured from the font
	 * that the rendering step provides.
	 */
	private void configureLabel(KLabel label, IFSMBase base) {
		assignIdentifier(label, getBaseText(base));

		FSMRenderingUtils.applyLabelRendering(label, base);

		KShapeLayout shapeLayout = label.getData(KShapeLayout.class);
		Point desiredSize = measureLabelText(label);
		applyLabelSize(shapeLayout, desiredSize);
	}

	/**
	 * A null layout leaves the label unsized, and measureLabels later reads that label's layout.
	 */
	private void applyLabelSize(KShapeLayout shapeLayout, Point size) {
		if (shapeLayout == null)
			return;
		shapeLayout.setSize(size.x, size.y);
	}

	/**
	 * Returns 0x0 when there is no label or no font, which makes the label contribute only the
	 * spacing to its node's measured size.
	 */
	private Point measureLabelText(KLabel label) {
		if (label == null)
			return new Point(0, 0);

		FontData labelFont = FSMRenderingUtils.getFontData(label);
		if (labelFont == null)
			return new Point(0, 0);

		return FontFactory.getInstance().measureString(label.getText(), labelFont);
	}

	/**
	 * Same order as configureNode: identifier, rendering, labels, then edge options. Edge type,
	 * thickness and label placement are currently fixed values (DIRECTED, 1, CENTER).
	 */
	public void configureEdge(KEdge edge, IFSMTransition transition) {
		assignIdentifier(edge, getBaseText(transition));
		FSMRenderingUtils.applyTransitionRendering(edge, transition, this.configuration);
		labelElement(edge, transition);

		KEdgeLayout layout = edge.getData(KEdgeLayout.class);
		EdgeType edgeType = getEdgeType(transition);
		float thickness = getEdgeThickness(transition);
		EdgeLabelPlacement labelPlacement = getEdgeLabelPlacement(transition);
		applyEdgeOptions(layout, edgeType, thickness, labelPlacement);
	}

	private EdgeLabelPlacement getEdgeLabelPlacement(IFSMTransition transition) {
		return EdgeLabelPlacement.CENTER;
	}

	/**
	 * Edge routing is written per edge from the configuration, in addition to the node and root
	 * values. Thickness is raised to at least 1, so 0 or a negative value becomes 1, and a null
	 * placement falls back to CENTER.
	 */
	private void applyEdgeOptions(KEdgeLayout layout, EdgeType edgeType,
			float thickness, EdgeLabelPlacement labelPlacement) {
		if (layout == null)
			return;

		if (edgeType != null)
			layout.setProperty(LayoutOptions.EDGE_TYPE, edgeType);
		layout.setProperty(LayoutOptions.EDGE_ROUTING,
				configuration.get(FSMDiagramConfigurationKey.edgeRouting));
		layout.setProperty(LayoutOptions.THICKNESS, Math.max(thickness, 1));
		
		if (labelPlacement != null) {
			layout.setProperty(LayoutOptions.EDGE_LABEL_PLACEMENT, labelPlacement);
		} else {
			layout.setProperty(LayoutOptions.EDGE_LABEL_PLACEMENT, EdgeLabelPlacement.CENTER);
		}
	}

	private float getEdgeThickness(IFSMTransition transition) {
		return 1f;
	}

	private EdgeType getEdgeType(IFSMTransition edge) {
		return EdgeType.DIRECTED;
	}

	/**
	 * Only the first identifier is kept: an element that already has a KIdentifier keeps its id,
	 * and later calls with a different text change nothing.
	 */
	private void assignIdentifier(KGraphElement element, String identifier) {
		KIdentifier id = element.getData(KIdentifier.class);
		if (id != null)
			return;

		id = KLayoutDataFactory.eINSTANCE.createKIdentifier();
		id.setId(identifier);
		element.getData().add(id);
	}

	/**
	 * Returns the state name for states and toString for transitions and conditions; any other
	 * object, including null, gives an empty string.
	 */
	@NotNull
	private String getBaseText(IFSMBase base) {
		String toString = "";
		if (base instanceof IFSMState)
			toString = ((IFSMState) base).getName();
		else if (base instanceof IFSMTransition)
			toString = base.toString();
		else if (base instanceof IFSMCondition)
			toString = base.toString();

		return toString;
	}

	/**
	 * Identifier, rendering and side are applied in that order. The side depends on the direction
	 * of the transition: outgoing ports go on the side the layout flows toward.
	 */
	public void configurePort(KPort port, String id, boolean outgoing) {
		assignIdentifier(port, id);
		FSMRenderingUtils.applyPortRendering(port, configuration);

		KShapeLayout shapeLayout = port.getData(KShapeLayout.class);
		PortSide side = getPortSide(outgoing);
		applyPortSide(shapeLayout, side);
	}

	private void applyPortSide(KShapeLayout shapeLayout, PortSide side) {
		if (shapeLayout == null)
			return;
		shapeLayout.setProperty(LayoutOptions.PORT_SIDE, (side == null) ? PortSide.UNDEFINED : side);
		// Zero size keeps the port from taking any space on the node border.
		shapeLayout.setSize(0, 0);
	}

	/**
	 * Example: with direction RIGHT, an outgoing port goes EAST and an incoming one WEST, so edges
	 * run left to right. When enforceTransitionPorts is NONE the side is UNDEFINED, in line with
	 * FREE port constraints.
	 */
	private PortSide getPortSide(boolean outgoing) {
		if (configuration.get(
				FSMDiagramConfigurationKey.enforceTransitionPorts) == EnforceTransitionPortsOption.NONE) {
			return PortSide.UNDEFINED;
		}

		// outgoing ports face the layout direction, incoming ports the opposite side
		Direction direction = configuration.get(FSMDiagramConfigurationKey.direction);
		switch (direction) {
		case LEFT:
			return outgoing ? PortSide.WEST : PortSide.EAST;
		case RIGHT:
			return outgoing ? PortSide.EAST : PortSide.WEST;
		case UP:
			return outgoing ? PortSide.NORTH : PortSide.SOUTH;
		case DOWN:
			return outgoing ? PortSide.SOUTH : PortSide.NORTH;
		case UNDEFINED:
			return PortSide.UNDEFINED;
		}
		// Reached for any direction value that no case above handles.
		return PortSide.UNDEFINED;
	}

	/**
	 * KLay option.
	 * 
	 * @return the minimum between labels
	 */
	private float minLabelSpacing() {
		// Used by measureNodeSizes as the per-label padding instead of the fixed 2 used by the
		// configure* path.
		return FSMDiagramAdapterConstants.minLabelSpacing;
	}

	/**
	 * KLay option.
	 * 
	 * @return chosen port constraints
	 */
	private PortConstraints portConstraints() {
		// Same rule as getPortConstraints: FREE only when enforceTransitionPorts is NONE.
		if (configuration.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.enforceTransitionPorts) == FSMDiagramConfiguration.EnforceTransitionPortsOption.NONE) {
			return PortConstraints.FREE;
		} else {
			return PortConstraints.FIXED_SIDE;
		}
	}

	/**
	 * KLay option.
	 * 
	 * @return the selected hierarchy handling
	 */
	private HierarchyHandling hierarchyHandling() {
		return HierarchyHandling.INHERIT;
	}

	/**
	 * Sets the minimum node size of all nodes.
	 * 
	 * @param allNodes
	 *            all the node we are going to lay out
	 * @return normalized dimension of nodes
	 */
	public float normalizeNodeSizes(Collection<KNode> allNodes) {
		// Uses isSet on showStateAsCircle, whereas layoutNodes uses contains; either way the
		// equal-size path applies to all nodes, and otherwise each node keeps its own size.
		if (configuration.isSet(FSMDiagramConfiguration.FSMDiagramConfigurationKey.showStateAsCircle)) {
			return equalizeNodeSizes(allNodes);
		} else {
			return measureNodeSizes(allNodes);
		}
	}

	/**
	 * Measures and associates label dimensions.
	 * 
	 * @param allNodes
	 *            all the nodes we are laying out
	 * @return the maximum node dimension
	 */
	private float measureNodeSizes(Collection<KNode> allNodes) {
		// check for null
		if (allNodes == null || allNodes.isEmpty()) {
			return 0;
		}

		// Padding comes from FSMDiagramAdapterConstants, so sizes measured here can differ from
		// applyNodeSizes when that constant is not 2.
		float labelSpacing = minLabelSpacing();

		float maxNodeSize = 0;
		for (KNode node : allNodes) {
			KShapeLayout nodeLayout = node.getData(KShapeLayout.class);
			if (nodeLayout == null) {
				continue;
			}
			// apply the spacing first
			KLaySize size = measureNode(node, labelSpacing);

			// see the maximum
			float dim = Math.max(size.height, size.width);
			if (dim > maxNodeSize) {
				maxNodeSize = dim;
			}

			// set back the min sizes
			nodeLayout.setProperty(LayoutOptions.MIN_WIDTH, size.width);
			nodeLayout.setProperty(LayoutOptions.MIN_HEIGHT, size.height);
		}

		return maxNodeSize;
	}

	/**
	 * KLay option.
	 * 
	 * @param state
	 *            the state we are checking
	 * @return applied layer constraint
	 */
	private LayerConstraint layerConstraint(IFSMState state) {
		// Same rule as getLayerConstraint: null for ordinary states, and the configured value or
		// NONE for flagged ones.
		if (!FSMUtils.isFlaggedState(state)) {
			return null;
		}
		LayerConstraint layerConstraint = configuration
				.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.enforceInitialStateLayer);

		return layerConstraint != null ? layerConstraint
				: LayerConstraint.NONE;
	}

	/**
	 * KLay option.
	 * 
	 * @return MINIMUM_SIZE and NODE_LABELS
	 */
	private EnumSet<SizeConstraint> sizeConstraints() {
		return EnumSet.of(SizeConstraint.MINIMUM_SIZE,
				SizeConstraint.NODE_LABELS);
	}

	/**
	 * KLay option.
	 * 
	 * @return DEFAULT_MINIMUM_SIZE
	 */
	private EnumSet<SizeOptions> sizeOptions() {
		return EnumSet.of(SizeOptions.DEFAULT_MINIMUM_SIZE);
	}

	/**
	 * Applies multiple values to a node layout.
	 * 
	 * @param shapeLayout
	 *            the layout we are applying the options on
	 * @param layerConstraint
	 *            the layer constraint, if any
	 */
	private void applyLayerOptions(KShapeLayout shapeLayout,
			LayerConstraint layerConstraint) {
		if (shapeLayout == null) {
			return;
		}
		// Same settings as applyLayerConstraint: feedback edges, evenly distributed self loops,
		// and a constraint that may be null.
		shapeLayout.setProperty(Properties.FEEDBACK_EDGES, true);
		shapeLayout.setProperty(Properties.SPLINE_SELF_LOOP_PLACEMENT,
				SelfLoopPlacement.EQUALLY_DISTRIBUTED);

		// set layer constraints
		shapeLayout.setProperty(Properties.LAYER_CONSTRAINT, layerConstraint);

	}

	/**
	 * KLay option.
	 * 
	 * @return nodes inside center
	 */
	private EnumSet<NodeLabelPlacement> nodeLabelPlacement() {
		return NodeLabelPlacement.insideCenter();
	}

	/**
	 * Puts a set of layout annotations to a node container.
	 * 
	 * @param baseText
	 *            the base text for the identifier, used to uniquely identify
	 *            the container
	 * @param node
	 *            container to annotate
	 */
	public void layoutNode(String baseText, KNode node) {
		// check for null
		if (node == null) {
			return;
		}
		FSMRenderingUtils.applyDefaultNodeRendering(node);
		// Uses the same first-wins identifier rule as assignIdentifier, so the base text is
		// ignored if the node already has an id.
		this.addIdentifier(node, baseText);
		// check for layout
		KShapeLayout nodeLayout = node.getData(KShapeLayout.class);
		if (nodeLayout == null) {
			return;
		}

		// Writes the same root settings as configureRootNode: base options with INCLUDE_CHILDREN,
		// then placement, then spacing.
		this.applyBaseLayoutOptions(nodeLayout);
		this.applyPlacementOptions(nodeLayout, nodePlacementStrategy());
		this.applySpacingOptions(nodeLayout);
	}

	/**
	 * KLay option.
	 * 
	 * @return selected node placement strategy
	 */
	private NodePlacementStrategy nodePlacementStrategy() {
		NodePlacementStrategy nps = configuration
				.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.nodePlacementStrategy);
		// Falls back to BRANDES_KOEPF when no strategy is configured.
		return nps != null ? nps : NodePlacementStrategy.BRANDES_KOEPF;
	}

	/**
	 * Applies the base layout options specific to KLay.
	 * 
	 * @param nodeLayout
	 *            KLay layout to set the data onto
	 */
	private void applyBaseLayoutOptions(KShapeLayout nodeLayout) {
		if (nodeLayout == null) {
			return;
		}
		nodeLayout.setProperty(LayoutOptions.DIRECTION,
				configuration.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.direction));
		nodeLayout.setProperty(LayoutOptions.EDGE_ROUTING,
				configuration.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.edgeRouting));
		nodeLayout.setProperty(LayoutOptions.ALGORITHM, algorithm);

		// layout options
		nodeLayout.setProperty(LayoutOptions.EXPAND_NODES, true);
		nodeLayout.setProperty(LayoutOptions.HIERARCHY_HANDLING,
				HierarchyHandling.INCLUDE_CHILDREN);
	}

	/**
	 * Applies the label text to an object container.
	 * 
	 * @param container
	 *            container holding the label, can be either edge or node
	 * @param base
	 *            base object we are displaying as label
	 */
	private void addLabels(KLabeledGraphElement container, IFSMBase base) {
		// check for null
		if (container == null || base == null) {
			return;
		}
		// check for state
		if (base instanceof IFSMState) {
			IFSMState state = (IFSMState) base;
			String labelText = (FSMUtils.isFlaggedState(state) ? state.getName()
					.toUpperCase() : state.getName());
			if (labelText == null) {
				return;
			}
			this.createLabel(base, labelText, container);
		} else if (base instanceof IFSMTransition) { // check for transition
			if (configuration.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.showEdgeTransitionLabels) != TransitionLabelType.CONDITION) {
				return;
			}
			IFSMTransition t = (IFSMTransition) base;

			/*
			 * we only show this if we have an input with conditions
			 */
			IFSMInput input = t.getInput();
			// Only an FSMInput with conditions produces labels; any other input type ends the
			// method without labelling the edge.
			if (input instanceof FSMInput && ((FSMInput) input).hasConditions()) {

				for (IFSMCondition condition : ((FSMInput) input)
						.getConditions()) {
					// skip flagged conditions
					if (FSMUtils.isFlaggedCondition(condition)) {
						continue;
					}
					String labelText = condition.toString();
					if (labelText == null) {
						// Returning here rather than skipping means the conditions after one with
						// null text are not labelled.
						return;
					}
					this.createLabel(condition, labelText, container);
				}
			} else {
				return;
			}

		}
	}

	/**
	 * Simply sets the point as size on a KlayLayout.
	 * 
	 * @param layout
	 *            layout to be changed
	 * @param point
	 *            dimensions to be set
	 */
	private void applySize(KShapeLayout layout, Point point) {
		if (layout == null) {
			return;
		}
		// The point is read without a null check; only the layout itself is checked.
		layout.setSize(point.x, point.y);
	}

	/**
	 * Backs up some FSM information into the Kieler edge, stores layout and
	 * appearance attributes.
	 * 
	 * @param edge
	 *            palette FSM edge
	 * @param transition
	 *            FSM transition
	 */
	public void layoutEdge(KEdge edge, IFSMTransition transition) {
		// Same sequence as configureEdge: identifier, rendering, condition labels, then the fixed
		// directed, thickness 1, centered edge options.
		addIdentifier(edge, baseText((IFSMBase) transition));
		FSMRenderingUtils.applyTransitionRendering(edge, transition,
				configuration);
		addLabels(edge, transition);
		this.applyEdgeOptions(edge.getData(KEdgeLayout.class),
				edgeType(transition), edgeThickness(transition),
				edgeLabelPlacement(transition));
	}

	/**
	 * KLay option.
	 * 
	 * @param transition
	 *            our transition
	 * @return center
	 */
	private EdgeLabelPlacement edgeLabelPlacement(IFSMTransition transition) {
		return EdgeLabelPlacement.CENTER;
	}

	/**
	 * KLay option.
	 * 
	 * @param transition
	 *            our transition
	 * @return transition thickness
	 */
	private float edgeThickness(IFSMTransition transition) {
		return 1;
	}

	/**
	 * KLay option.
	 * 
	 * @param transition
	 *            our transition
	 * @return directed
	 */
	private EdgeType edgeType(IFSMTransition transition) {
		return EdgeType.DIRECTED;
	}

	/**
	 * Adds an identifier to an existing Kieler graph element to be used back by
	 * the layout algorithm.
	 * 
	 * @param container
	 *            container to add the ID
	 * @param id
	 *            the identifier to add
	 */
	private void addIdentifier(KGraphElement container, String id) {
		KIdentifier labelId = container.getData(KIdentifier.class);
		if (labelId != null) {
			return;
		}
		labelId = KLayoutDataFactory.eINSTANCE.createKIdentifier();

		labelId.setId(id);

		container.getData().add(labelId);

	}

	/**
	 * Computes the identifying text of an FSM object.
	 * 
	 * @param base
	 *            the FSM base object
	 * @return the object as text
	 */
	@NotNull
	private String baseText(IFSMBase base) {
		// Same mapping as getBaseText: state name, toString for transitions and conditions,
		// otherwise an empty string.
		if (base instanceof IFSMState) {
			return ((IFSMState) base).getName();
		} else {
			if (base instanceof IFSMTransition) {
				return base.toString();
			} else if (base instanceof IFSMCondition) {
				return base.toString();
			}
		}
		return "";
	}

	/**
	 * Adds an identifier to an existing Kieler container and constraints.
	 * 
	 * @param kport
	 *            port to store the value to
	 * @param id
	 *            the label as string
	 * @param outgoing
	 *            if true the outgoing, false incoming transition
	 */
	public void layoutPort(KPort kport, String id, boolean outgoing) {
		addIdentifier(kport, id);
		FSMRenderingUtils.applyPortRendering(kport, configuration);
		// Writes UNDEFINED when portSide returns null and always sets the port's size to zero.
		this.applyPortSide(kport.getData(KShapeLayout.class), portSide(outgoing));
	}

	/**
	 * @param outgoing
	 *            if true outgoing, false incoming
	 * @return the port side to set to a port
	 */
	private PortSide portSide(boolean outgoing) {

		// no constraints if no port
		if (configuration.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.enforceTransitionPorts) == FSMDiagramConfiguration.EnforceTransitionPortsOption.NONE) {
			return PortSide.UNDEFINED;
		}

		// get the direction first
		Direction dir = configuration.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.direction);
		// Same mapping as getPortSide: outgoing ports face the layout direction and incoming ports
		// face the opposite side.
		switch (dir) {
		case RIGHT:
			return outgoing ? PortSide.EAST : PortSide.WEST;
		case LEFT:
			return outgoing ? PortSide.WEST : PortSide.EAST;
		case DOWN:
			return outgoing ? PortSide.SOUTH : PortSide.NORTH;
		case UP:
			return outgoing ? PortSide.NORTH : PortSide.SOUTH;
		default:
			return PortSide.UNDEFINED;
		}
	}

}
