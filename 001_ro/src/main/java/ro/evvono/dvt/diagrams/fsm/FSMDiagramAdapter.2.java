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
	 * Config options of this diagram.
	 */
	private final FSMDiagramConfiguration configuration;

	/**
	 * The algorithm we are using.
	 */
	public final String algorithmId;

	public FSMDiagramAdapter(FSMDiagramConfiguration configuration) {
		this.configuration = configuration;
		// The algorithm id is fixed at construction; every node, container and edge configured by
		// this adapter is tagged with the same KLay layered algorithm.
		this.algorithmId = FSMDiagramAdapterConstants.algorithmId;
	}

	/**
	 * Backs up some FSM information into the Kieler node, stores layout and
	 * appearance attributes.
	 * 
	 * @param node
	 *            palette FSM node
	 * @param state
	 *            FSM state
	 */
	public void configureNode(KNode node, IFSMState state) {
		// The identifier goes on first, and addIdentifier never replaces an existing one, so a
		// node that already carries an identifier keeps it.
		this.addIdentifier(node, baseText((IFSMBase) state));
		FSMRenderingUtils.applyStateRendering(node, state, configuration);
		// Labels must be created before the node is measured, because normalizeNodeSizes derives
		// the minimum size from the node's label layouts.
		this.addLabels(node, state);
		KShapeLayout layout = node.getData(KShapeLayout.class);
		applyLayoutOptions(layout, nodeLabelPlacement(), sizeOptions(),
				sizeConstraints(), hierarchyHandling(), portConstraints());
		// A null layer constraint is passed for states that are not flagged, so only flagged
		// states take the configured constraint.
		this.applyLayerOptions(layout, layerConstraint(state));
	}

	/**
	 * KLay option.
	 * 
	 * @return the minimum between labels
	 */
	private float minLabelSpacing() {
		return FSMDiagramAdapterConstants.minLabelSpacing;
	}

	/**
	 * KLay option.
	 * 
	 * @return chosen port constraints
	 */
	private PortConstraints portConstraints() {
		// Any ENFORCE_TRANSITION_PORTS value other than NONE fixes port sides, which must agree
		// with the sides chosen in portSide.
		if (configuration.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.ENFORCE_TRANSITION_PORTS) == FSMDiagramConfiguration.EnforceTransitionPortsOption.NONE) {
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
		// Both branches write MIN_WIDTH and MIN_HEIGHT into each node layout, and both return the
		// largest side found, or 0 for a null or empty collection.
		if (configuration.isSet(FSMDiagramConfiguration.FSMDiagramConfigurationKey.EQUAL_NODE_SIZES)) {
			return equalizeNodeSizes(allNodes);
		} else {
			return measureNodeSizes(allNodes);
		}
	}

	/**
	 * Sets all minimum node sizes equal to the maximum node size.
	 * 
	 * @param allNodes
	 *            all the node we are laying out
	 * @return the max node size
	 */
	private float equalizeNodeSizes(Collection<KNode> allNodes) {
		if (allNodes == null || allNodes.isEmpty()) {
			return 0;
		}

		float labelSpacing = minLabelSpacing();

		float maxNodeSize = 0;
		for (KNode node : allNodes) {
			// measureNode also stores the label spacing on the node layout as a side effect, so
			// this loop writes node properties even though its only visible result is the maximum.
			KLaySize size = measureNode(node, labelSpacing);

			// see the maximum
			float dim = Math.max(size.height, size.width);
			if (dim > maxNodeSize) {
				maxNodeSize = dim;
			}

		}

		FSMDebugUtils.debug("Found max dimension to be " + maxNodeSize);

		// set back all the min sizes
		for (KNode node : allNodes) {
			KShapeLayout nodeLayout = node.getData(KShapeLayout.class);
			if (nodeLayout != null) {
				nodeLayout.setProperty(LayoutOptions.MIN_WIDTH, maxNodeSize);
				nodeLayout.setProperty(LayoutOptions.MIN_HEIGHT, maxNodeSize);
			}
		}
		return maxNodeSize;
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

		float labelSpacing = minLabelSpacing();

		float maxNodeSize = 0;
		for (KNode node : allNodes) {
			KShapeLayout nodeLayout = node.getData(KShapeLayout.class);
			if (nodeLayout == null) {
				// A node without a shape layout is neither measured nor counted toward the
				// returned maximum.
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
	 * Adds predefined offsets to a node's labels and computes the best
	 * dimension for the node according to this. It's specific to the KLay
	 * algorithm alone.
	 * 
	 * @param node
	 *            the node to measure
	 * 
	 * @param labelSpacing
	 *            the already configured labels offset
	 * 
	 * @return the total min dimensions, compounded from labels and their offset
	 */
	private KLaySize measureNode(KNode node, float labelSpacing) {
		if (node == null) {
			return KLaySize.create(0, 0);
		}
		// If node has no KShapeLayout then we cannot measure it,
		// return an empty size.
		KShapeLayout nodeLayout = node.getData(KShapeLayout.class);
		if (nodeLayout == null) {
			return KLaySize.create(0, 0);
		}

		// The same spacing is given to KLay and added to the measurement below, so the computed
		// minimum size leaves room for the gaps KLay will insert.
		nodeLayout.setProperty(LayoutOptions.LABEL_SPACING, labelSpacing);

		return measureLabels(node.getLabels(), labelSpacing);

	}

	/**
	 * Measures the label sizes and computes the total size.
	 * 
	 * @param labels
	 *            the list of labels
	 * @param labelSpacing
	 *            offset from labels
	 * @return the widest label width and the summed label heights
	 */
	private KLaySize measureLabels(List<KLabel> labels, float labelSpacing) {
		// init to 0
		KLaySize total = KLaySize.create(0, 0);

		if (labels == null || labels.isEmpty()) {
			return total;
		}

		for (KLabel label : labels) {

			// This assumes each label carries a shape layout whose size was already set by
			// configureLabel; a label without one throws here.
			KShapeLayout shapeLayout = label.getData(KShapeLayout.class);

			// take in consideration the spacing
			float width = shapeLayout.getWidth() + labelSpacing;
			float height = shapeLayout.getHeight() + labelSpacing;

			if (total.width < width) {
				total.width = width;
			}

			total.height += height;
		}

		return total;
	}

	/**
	 * KLay option.
	 * 
	 * @param state
	 *            the state we are checking
	 * @return applied layer constraint
	 */
	private LayerConstraint layerConstraint(IFSMState state) {
		if (!FSMUtils.isFlaggedState(state)) {
			// A null result means no constraint at all, which differs from returning
			// LayerConstraint.NONE.
			return null;
		}
		LayerConstraint layerConstraint = configuration
				.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.LAYER_CONSTRAINT);

		// A flagged state with no configured constraint falls back to NONE.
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
	 * Applies a set of KlayOptions to a shape layout.
	 * 
	 * @param shapeLayout
	 *            the layout to set the data to
	 * @param nodeLabelPlacement
	 *            the node label placement
	 * @param sizeOptions
	 *            size options set
	 * @param sizeConstraints
	 *            size options constraints
	 * @param hierarchyHandling
	 *            inherit or include children
	 * @param portConstraints
	 *            what port constraints to be applied
	 */
	private void applyLayoutOptions(KShapeLayout shapeLayout,
			EnumSet<NodeLabelPlacement> nodeLabelPlacement,
			EnumSet<SizeOptions> sizeOptions,
			EnumSet<SizeConstraint> sizeConstraints,
			HierarchyHandling hierarchyHandling, PortConstraints portConstraints) {
		if (shapeLayout == null) {
			return;
		}

		// Direction and routing are cast straight from the configuration, so a missing entry is
		// stored as null.
		shapeLayout.setProperty(LayoutOptions.DIRECTION,
				(Direction) configuration.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.DIRECTION));
		shapeLayout.setProperty(LayoutOptions.EDGE_ROUTING,
				(EdgeRouting) configuration.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.EDGE_ROUTING));
		shapeLayout.setProperty(LayoutOptions.ALGORITHM, algorithmId);

		shapeLayout.setProperty(LayoutOptions.NODE_LABEL_PLACEMENT,
				nodeLabelPlacement);
		shapeLayout.setProperty(LayoutOptions.SIZE_OPTIONS, sizeOptions);
		shapeLayout.setProperty(LayoutOptions.SIZE_CONSTRAINT, sizeConstraints);
		shapeLayout.setProperty(LayoutOptions.PORT_CONSTRAINTS,
				portConstraints);
		shapeLayout.setProperty(LayoutOptions.HIERARCHY_HANDLING,
				hierarchyHandling);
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
		// These feedback and self-loop settings repeat the ones applyPlacementOptions puts on
		// containers, so they also apply at node level.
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
		// Rendering and the identifier are applied even when the node has no shape layout; only
		// the layout options depend on it.
		FSMRenderingUtils.applyDefaultNodeRendering(node);
		this.addIdentifier(node, baseText);
		// check for layout
		KShapeLayout nodeLayout = node.getData(KShapeLayout.class);
		if (nodeLayout == null) {
			return;
		}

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
				.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.NODE_PLACEMENT_STRATEGY);
		// When the configuration sets no strategy, Brandes-Koepf is used as the default placer.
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
				(Direction) configuration.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.DIRECTION));
		nodeLayout.setProperty(LayoutOptions.EDGE_ROUTING,
				(EdgeRouting) configuration.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.EDGE_ROUTING));
		nodeLayout.setProperty(LayoutOptions.ALGORITHM, algorithmId);

		// layout options
		nodeLayout.setProperty(LayoutOptions.EXPAND_NODES, true);
		nodeLayout.setProperty(LayoutOptions.HIERARCHY_HANDLING,
				HierarchyHandling.INCLUDE_CHILDREN);
	}

	/**
	 * Applies layout options specific to node placement in KLay graph.
	 * 
	 * @param nodeLayout
	 *            KLay layout to set the data onto
	 * @param nodePlacement
	 *            the node placements strategy to be applied
	 */
	private void applyPlacementOptions(KShapeLayout nodeLayout,
			NodePlacementStrategy nodePlacement) {
		if (nodeLayout == null) {
			return;
		}
		nodeLayout.setProperty(Properties.NODE_PLACER, nodePlacement);

		nodeLayout.setProperty(Properties.GREEDY_SWITCH_TYPE,
				GreedySwitchType.TWO_SIDED_BEST_OF_UP_OR_DOWN);

		nodeLayout.setProperty(Properties.NODE_LAYERING,
				LayeringStrategy.NETWORK_SIMPLEX);

		nodeLayout.setProperty(Properties.CROSS_MIN,
				CrossingMinimizationStrategy.LAYER_SWEEP);

		nodeLayout.setProperty(Properties.FEEDBACK_EDGES, true);
		nodeLayout.setProperty(Properties.SPLINE_SELF_LOOP_PLACEMENT,
				SelfLoopPlacement.EQUALLY_DISTRIBUTED);
	}

	/**
	 * Applies layout options specific to space between graph objects.
	 * 
	 * @param nodeLayout
	 *            KLay layout to set the data onto
	 */
	private void applySpacingOptions(KShapeLayout nodeLayout) {
		if (nodeLayout == null) {
			return;
		}
		float labelSpacing = minLabelSpacing();

		// spacing
		nodeLayout.setProperty(LayoutOptions.SPACING,
				(Float) configuration.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.SPACING));
		nodeLayout.setProperty(LayoutOptions.LABEL_SPACING, labelSpacing);
		nodeLayout
				.setProperty(
						Properties.EDGE_NODE_SPACING_FACTOR,
						(Float) configuration
								.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.EDGE_NODE_SPACING_FACTOR));
		nodeLayout
				.setProperty(Properties.EDGE_SPACING_FACTOR,
						(Float) configuration
								.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.EDGE_SPACING_FACTOR));
		nodeLayout
				.setProperty(Properties.OBJ_SPACING_IN_LAYER_FACTOR,
						(Float) configuration
								.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.OBJ_SPACING_IN_LAYER_FACTOR));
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
			// Emphasized states are shown in upper case. The name is upper-cased before the null
			// check, so a null name on an emphasized state throws instead of returning.
			String labelText = (state.isEmphasized() ? state.getName()
					.toUpperCase() : state.getName());
			if (labelText == null) {
				return;
			}
			this.createLabel(base, labelText, container);
		} else if (base instanceof IFSMTransition) { // check for transition
			// Condition labels are added only when the configuration chooses the CONDITION label
			// type; any other type leaves the transition without labels.
			if (configuration.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.TRANSITION_LABEL_TYPE) != TransitionLabelType.CONDITION) {
				return;
			}
			IFSMTransition t = (IFSMTransition) base;

			/*
			 * we only show this if we have an input with conditions
			 */
			IFSMInput input = t.getInput();
			if (input instanceof FSMInput && ((FSMInput) input).hasConditions()) {

				for (IFSMCondition condition : ((FSMInput) input)
						.getConditions()) {
					// skip flagged conditions
					if (FSMUtils.isFlaggedCondition(condition)) {
						continue;
					}
					String labelText = condition.toString();
					// A condition with null text stops all further labels for this transition, not
					// just the current one.
					if (labelText == null) {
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
	 * Creates a label with a certain text and templating base.
	 * 
	 * @param base
	 *            labeled object
	 * @param text
	 *            text content of label
	 * @param parent
	 *            the container to attach the label to
	 */
	public void createLabel(IFSMBase base, String text,
			KLabeledGraphElement parent) {
		if (text == null) {
			return;
		}
		// create the label
		KLabel label = KimlUtil.createInitializedLabel(parent);
		if (base != null) {
			// The FSM object is wrapped into the label's data so that later phases can map the
			// label back to its model object.
			label.getData().add(KLayWrapper.wrap(base));
		}

		// The padding is part of the text that is measured, so it widens the label's computed
		// size.
		label.setText(FSMDiagramAdapterConstants.labelPadding + text
				+ FSMDiagramAdapterConstants.labelPadding);

		this.configureLabel(label, base);

	}

	/**
	 * Gives a label presentation information and computes size.
	 * 
	 * @param label
	 *            KLay label
	 * @param baseObject
	 *            the templating base
	 */
	private void configureLabel(KLabel label, IFSMBase baseObject) {

		this.addIdentifier(label, baseText(baseObject));
		FSMRenderingUtils.applyLabelRendering(label, baseObject);

		// Compute the size of the label and store the result
		// in its layout
		KShapeLayout labelLayout = label.getData(KShapeLayout.class);
		// The label size comes from the rendered font; without font data it is 0x0, and such a
		// label adds only the spacing to its node's measured size.
		this.applySize(labelLayout, measureLabelText(label));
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
		// This assumes point is never null; measureLabelText always returns a Point.
		layout.setSize(point.x, point.y);
	}

	/**
	 * Measures the text of the label
	 * 
	 * @param label
	 *            a label
	 * @return measured point
	 */
	private Point measureLabelText(KLabel label) {
		if (label == null) {
			return new Point(0, 0);
		}

		// fetch the font data
		FontData fontData = FSMRenderingUtils.getFontData(label);

		// no font data, nothing to measure
		if (fontData == null) {
			return new Point(0, 0);
		}

		// measuring
		return FontFactory.getInstance().measureText(label.getText(), fontData);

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
		// baseText on a transition uses its toString, so two transitions with equal text share an
		// identifier.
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
	 * Sets properties and options on a KLay edge.
	 * 
	 * @param klayLayout
	 *            KLay edge layout
	 * @param edgeType
	 *            type of edge to set
	 * @param edgeThickness
	 *            edge thickness to set
	 * @param edgeLabelPlacement
	 *            edge label placement
	 */
	private void applyEdgeOptions(KEdgeLayout klayLayout, EdgeType edgeType,
			float edgeThickness, EdgeLabelPlacement edgeLabelPlacement) {
		if (klayLayout == null) {
			return;
		}

		if (edgeType != null) {
			klayLayout.setProperty(LayoutOptions.EDGE_TYPE, edgeType);
		}

		klayLayout.setProperty(LayoutOptions.EDGE_ROUTING,
				(EdgeRouting) configuration.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.EDGE_ROUTING));

		// The thickness is clamped to at least 1, so 0 or a negative value becomes 1.
		klayLayout.setProperty(LayoutOptions.THICKNESS,
				Math.max(edgeThickness, 1.0F));

		if (edgeLabelPlacement != null) {
			klayLayout.setProperty(LayoutOptions.EDGE_LABEL_PLACEMENT,
					edgeLabelPlacement);
		} else {
			klayLayout.setProperty(LayoutOptions.EDGE_LABEL_PLACEMENT,
					EdgeLabelPlacement.CENTER);
		}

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
		// An existing identifier is kept, so the first id assigned to an element wins and later
		// calls have no effect.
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
		if (base instanceof IFSMState) {
			// States are identified by their id and other FSM objects by toString; anything else,
			// including null, gets an empty id.
			return ((IFSMState) base).getId();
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
		this.applyPortSide(kport.getData(KShapeLayout.class), portSide(outgoing));
	}

	/**
	 * Sets a port side on a port.
	 * 
	 * @param portLayout
	 *            the port layout to store the data
	 * @param portSide
	 *            the side the port is located
	 */
	private void applyPortSide(KShapeLayout portLayout, PortSide portSide) {
		if (portLayout == null) {
			return;
		}
		portLayout.setProperty(LayoutOptions.PORT_SIDE,
				portSide != null ? portSide : PortSide.UNDEFINED);
		// Ports are made zero-sized so they act as attachment points only and take up no space.
		portLayout.setSize(0, 0);
	}

	/**
	 * @param outgoing
	 *            if true outgoing, false incoming
	 * @return the port side to set to a port
	 */
	private PortSide portSide(boolean outgoing) {

		// no constraints if no port
		if (configuration.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.ENFORCE_TRANSITION_PORTS) == FSMDiagramConfiguration.EnforceTransitionPortsOption.NONE) {
			return PortSide.UNDEFINED;
		}

		// get the direction first
		Direction dir = configuration.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.DIRECTION);
		// The outgoing side follows the layout direction. For example, with DOWN, transitions
		// leave from the SOUTH side and enter from the NORTH side. A null direction throws here.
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
