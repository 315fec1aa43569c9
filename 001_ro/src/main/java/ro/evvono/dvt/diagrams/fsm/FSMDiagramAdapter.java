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

public class FSMDiagramAdapter {
	private final FSMDiagramConfiguration configuration;
	public final String algorithm;

	public FSMDiagramAdapter(final FSMDiagramConfiguration configuration) {
		this.configuration = configuration;
		this.algorithm = "de.cau.cs.kieler.klay.layered";
	}

	public void configureNode(final KNode node, final IFSMState state) {
		assignIdentifier(node, getBaseText(state));
		FSMRenderingUtils.renderNode(node, state, configuration);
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

	private float getLabelSpacing() {
		return 2f;
	}
	
	/**
	 * Ports stay pinned to a side unless port enforcement is turned off. This must agree with
	 * getPortSide, which returns UNDEFINED in that same case.
	 */
	private PortConstraints getPortConstraints() {
		PortConstraints portConstraints = PortConstraints.FIXED_SIDE;
		if (configuration.get(
				FSMDiagramConfigurationKey.enforceTransitionPorts) == EnforceTransitionPortsOption.NONE) {
			portConstraints = PortConstraints.FREE;
		}
		return portConstraints;
	}

	private HierarchyHandling getHierarchyHandling() {
		return HierarchyHandling.INHERIT;
	}

	public float layoutNodes(final Collection<KNode> nodeList) {
		if (configuration.contains(FSMDiagramConfigurationKey.showStateAsCircle)) {
			return equalizeNodeSizes(nodeList);
		}
		return applyNodeSizes(nodeList);
	}

	/**
	 * In circle mode every node gets the largest width or height found among all nodes as both
	 * minimum width and minimum height, so all states come out as equal squares. An empty or null
	 * collection returns 0 and changes nothing.
	 */
	private float equalizeNodeSizes(final Collection<KNode> nodes) {
		if (nodes == null || nodes.isEmpty())
			return 0f;

		final float labelSpacing = getLabelSpacing();

		float maxRequiredDiameter = 0;
		// The first pass only measures; sizes are applied in a second pass once the overall
		// maximum is known, so no node is left with a smaller minimum.
		for (KNode node : nodes) {
			KLaySize size = measureNode(node, labelSpacing);
			float diameter = Math.max(size.height, size.width);
			if (diameter > maxRequiredDiameter) {
				maxRequiredDiameter = diameter;
			}
		}

		FSMDebugUtils.log("Found max dimension to be " + maxRequiredDiameter);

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
	 * Each node keeps its own measured size. The largest dimension is still returned so callers
	 * get the same kind of value as in circle mode. Nodes without a shape layout are skipped and
	 * are not measured.
	 */
	private float applyNodeSizes(Collection<KNode> nodes) {
		if (nodes == null || nodes.isEmpty())
			return 0f;

		final float labelSpacing = getLabelSpacing();

		float maxRequiredDiameter = 0;
		for (KNode node : nodes) {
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
	 * Writes the label spacing into the node layout as a side effect, so the layout engine pads
	 * labels by the same amount this measurement assumes.
	 */
	private KLaySize measureNode(KNode node, float labelSpacing) {
		if (node == null)
			return KLaySize.of(0, 0);

		KShapeLayout shapeLayout = node.getData(KShapeLayout.class);
		if (shapeLayout == null)
			return KLaySize.of(0, 0);

		shapeLayout.setProperty(LayoutOptions.LABEL_SPACING, labelSpacing);
		return measureLabels(node.getLabels(), labelSpacing);
	}

	/**
	 * Labels stack vertically: width is the widest label and height is the sum of all labels, each
	 * padded by the spacing. For example, labels of 40x10 and 30x12 with spacing 2 give 42 wide
	 * and 12+14=26 high.
	 */
	private KLaySize measureLabels(List<KLabel> labels, float labelSpacing) {
		KLaySize size = KLaySize.of(0, 0);
		if (labels == null || labels.isEmpty())
			return size;

		for (KLabel label : labels) {
			KShapeLayout shapeLayout = label.getData(KShapeLayout.class);
			// Assumes every label already has a shape layout sized by configureLabel; a label
			// without one would fail here.
			final float labelWidth = shapeLayout.getWidth() + labelSpacing;
			final float labelHeight = shapeLayout.getHeight() + labelSpacing;
			if (size.width < labelWidth)
				size.width = labelWidth;

			size.height += labelHeight;
		}

		return size;
	}

	/**
	 * Only states that FSMUtils.isRelevant reports as relevant get the configured layer
	 * constraint, falling back to NONE. For other states null is returned and written as the
	 * constraint.
	 */
	private LayerConstraint getLayerConstraint(IFSMState state) {
		if (!FSMUtils.isRelevant(state)) {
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
	 * For the root node the layout handles the whole hierarchy at once (INCLUDE_CHILDREN), while
	 * state nodes use INHERIT so they take the root's handling.
	 */
	public void configureRootNode(String name, final KNode node) {
		if (node == null)
			return;

		FSMRenderingUtils.resetNodeRendering(node);
		assignIdentifier(node, name);

		KShapeLayout shapeLayout = node.getData(KShapeLayout.class);
		if (shapeLayout == null)
			return;

		applyHierarchyLayout(shapeLayout);
		applyPlacementOptions(shapeLayout, getNodePlacementStrategy());
		applySpacingOptions(shapeLayout);

	}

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
		shapeLayout.setProperty(LayoutOptions.HIERARCHY_HANDLING, HierarchyHandling.INCLUDE_CHILDREN);
	}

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
	 * State labels use the name, upper-cased when the state asks for it. Transition labels are
	 * created only in CONDITION label mode and only for FSMInput inputs.
	 */
	private void labelElement(KLabeledGraphElement element, IFSMBase base) {
		if (element == null || base == null)
			return;

		if (base instanceof IFSMState) {
			String stateName = ((IFSMState) base).isUppercase() ? ((IFSMState) base).getName()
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
				// This skips the conditions for which isRelevant is true and labels the rest.
				if (FSMUtils.isRelevant(condition))
					continue;

				String conditionLabel = condition.toString();
				// A null condition text stops labelling of the remaining conditions too, not just
				// this one.
				if (conditionLabel == null)
					return;

				createLabel(condition, conditionLabel, element);
			}
		}
	}

	/**
	 * A null text creates no label. The label is padded with two spaces on each side, and that
	 * padding is included in the measured width.
	 */
	public void createLabel(IFSMBase base, String labelText, KLabeledGraphElement graphElement) {
		if (labelText == null)
			return;

		KLabel label = KimlUtil.createInitializedLabel(graphElement);
		// The model element is wrapped into the label data so it can be found again from the
		// label.
		if (base != null)
			label.getData().add(KLayWrapper.wrap(base));
		label.setText("  " + labelText + "  ");

		configureLabel(label, base);
	}

	private void configureLabel(KLabel label, IFSMBase base) {
		assignIdentifier(label, getBaseText(base));

		FSMRenderingUtils.renderLabel(label, base);

		KShapeLayout shapeLayout = label.getData(KShapeLayout.class);
		// The label is sized from its rendered text and font. If no font is available it gets size
		// 0x0.
		Point desiredSize = measureLabelText(label);
		applyLabelSize(shapeLayout, desiredSize);
	}

	private void applyLabelSize(KShapeLayout shapeLayout, Point size) {
		if (shapeLayout == null)
			return;
		shapeLayout.setSize(size.x, size.y);
	}

	private Point measureLabelText(KLabel label) {
		if (label == null)
			return new Point(0, 0);

		FontData labelFont = FSMRenderingUtils.getLabelFont(label);
		if (labelFont == null)
			return new Point(0, 0);

		return FontFactory.instance().measureString(label.getText(), labelFont);
	}

	public void configureEdge(KEdge edge, IFSMTransition transition) {
		assignIdentifier(edge, getBaseText(transition));
		FSMRenderingUtils.renderEdge(edge, transition, this.configuration);
		labelElement(edge, transition);

		KEdgeLayout layout = edge.getData(KEdgeLayout.class);
		EdgeType edgeType = getEdgeType(transition);
		float thickness = getEdgeThickness(transition);
		EdgeLabelPlacement labelPlacement = getEdgeLabelPlacement(transition);
		applyEdgeOptions(layout, edgeType, thickness, labelPlacement);
	}

	private EdgeLabelPlacement getEdgeLabelPlacement(IFSMTransition transition) {
		EdgeLabelPlacement labelPlacement = EdgeLabelPlacement.CENTER;
		return labelPlacement;
	}

	private void applyEdgeOptions(KEdgeLayout layout, EdgeType edgeType,
			float thickness, EdgeLabelPlacement labelPlacement) {
		if (layout == null)
			return;

		if (edgeType != null)
			layout.setProperty(LayoutOptions.EDGE_TYPE, edgeType);
		layout.setProperty(LayoutOptions.EDGE_ROUTING,
				configuration.get(FSMDiagramConfigurationKey.edgeRouting));
		// The layout never receives an edge thickness below 1.
		layout.setProperty(LayoutOptions.THICKNESS, Math.max(thickness, 1));
		
		if (labelPlacement != null) {
			layout.setProperty(LayoutOptions.EDGE_LABEL_PLACEMENT, labelPlacement);
		} else {
			layout.setProperty(LayoutOptions.EDGE_LABEL_PLACEMENT, EdgeLabelPlacement.CENTER);
		}
	}

	private float getEdgeThickness(IFSMTransition transition) {
		float thickness = 1f;
		return thickness;
	}

	private EdgeType getEdgeType(IFSMTransition edge) {
		EdgeType type = EdgeType.DIRECTED;
		return type;
	}

	/**
	 * An identifier already present is kept; only the first call on an element sets one, so later
	 * calls with a different id have no effect.
	 */
	private void assignIdentifier(KGraphElement element, String identifier) {
		KIdentifier id = (KIdentifier) element.getData(KIdentifier.class);
		if (id != null)
			return;

		id = KLayoutDataFactory.eINSTANCE.createKIdentifier();
		id.setId(identifier);
		element.getData().add(id);
	}

	/**
	 * Returns "" for types other than state, transition or condition, including null.
	 */
	@NotNull
	private String getBaseText(IFSMBase base) {
		String toString = "";
		// States are identified by their description, not their name.
		if (base instanceof IFSMState)
			toString = ((IFSMState) base).getDescription();
		else if (base instanceof IFSMTransition)
			toString = base.toString();
		else if (base instanceof IFSMCondition)
			toString = base.toString();

		return toString;
	}

	public void configurePort(KPort port, String id, boolean outgoing) {
		assignIdentifier(port, id);
		FSMRenderingUtils.renderPort(port, configuration);

		KShapeLayout shapeLayout = port.getData(KShapeLayout.class);
		PortSide side = getPortSide(outgoing);
		applyPortSide(shapeLayout, side);
	}

	private void applyPortSide(KShapeLayout shapeLayout, PortSide side) {
		if (shapeLayout == null)
			return;
		shapeLayout.setProperty(LayoutOptions.PORT_SIDE, (side == null) ? PortSide.UNDEFINED : side);
		// Ports are given zero size, so they act as attachment points only.
		shapeLayout.setSize(0, 0);
	}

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
		return PortSide.UNDEFINED;
	}

}
