package ro.evvono.dvt.diagrams.uml;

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
import de.cau.cs.kieler.klay.layered.properties.Properties;
import de.cau.cs.kieler.klay.layered.properties.SelfLoopPlacement;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.diagrams.klay.model.KLaySize;
import ro.evvono.dvt.diagrams.klay.model.KLayWrapper;
import ro.evvono.dvt.diagrams.uml.model.IUMLElement;
import ro.evvono.dvt.diagrams.uml.model.UMLAbstractEdge;
import ro.evvono.dvt.diagrams.uml.model.UMLAssociationEdge;
import ro.evvono.dvt.diagrams.uml.model.UMLInheritanceEdge;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;
import ro.evvono.dvt.diagrams.uml.model.UMLNodeMember;
import ro.evvono.dvt.diagrams.uml.model.UMLPackage;
import ro.evvono.dvt.diagrams.uml.rendering.UMLRenderingUtils;
import ro.evvono.dvt.draw.utils.FontFactory;

public class UMLDiagramAdapter {
	private final String layeredAlgorithmId = "de.cau.cs.kieler.klay.layered";
	private final UMLDiagramConfiguration configuration;
	private final UMLModel model;

	public UMLDiagramAdapter(final UMLModel model) {
		this.configuration = model.getConfiguration();
		this.model = model;
	}

	/* Layout */

	public void layoutClassNode(final KNode node, final UMLNode uml) {
		if (uml == null) {
			return;
		}
		setIdentifier(node, getElementName(uml));
		UMLRenderingUtils.renderNode(node, uml, null);
		addNodeMembers(node, uml);

		/*
		 * Layouting
		 */
		final KShapeLayout shapeLayout = node.getData(KShapeLayout.class);

		applyNodeLayoutOptions(shapeLayout, Direction.RIGHT, sizeOptions(), minimumSizeConstraints(),
				hierarchyHandling(), portConstraints());

		applyLayoutDefaults(shapeLayout);
	}

	public void configureNode(final KNode node, final UMLNode uml, final UMLDiagramConfiguration configuration) {
		setIdentifier(node, getElementName(uml));
		UMLRenderingUtils.renderNode(node, uml, configuration);

		// The textual caption is added only to leaf nodes; nodes that have children get no caption
		// label here.
		if (node.getChildren().isEmpty()) {
			addElementLabel(node, uml); // textual label
		}

		final KShapeLayout shapeLayout = node.getData(KShapeLayout.class);
		applyNodeLayoutOptions(shapeLayout, Direction.RIGHT, sizeOptions(), minimumSizeConstraints(),
				hierarchyHandling(), portConstraints());
		applyLayoutDefaults(shapeLayout);
	}

	public void layoutNodeOptionalMembers(final KNode node, final UMLNode uml) {
		if (uml == null) {
			return;
		}
		setIdentifier(node, getElementName(uml));
		UMLRenderingUtils.renderNode(node, uml, null);
		addOptionalMembers(node, uml);
		final KShapeLayout shapeLayout = node.getData(KShapeLayout.class);
		applyNodeLayoutOptions(shapeLayout, Direction.RIGHT, sizeOptions(), minimumSizeConstraints(),
				hierarchyHandling(), portConstraints());
		applyLayoutDefaults(shapeLayout);
	}

	public void layoutNodeExtraMembers(final KNode node, final UMLNode uml) {
		if (uml == null) {
			return;
		}
		setIdentifier(node, getElementName(uml));
		UMLRenderingUtils.renderNode(node, uml, null);
		addExtraMembers(node, uml);
		final KShapeLayout shapeLayout = node.getData(KShapeLayout.class);
		applyNodeLayoutOptions(shapeLayout, Direction.RIGHT, sizeOptions(), minimumSizeConstraints(),
				hierarchyHandling(), portConstraints());
		applyLayoutDefaults(shapeLayout);
	}

	/**
	 * Package nodes carry a KLayWrapper; layoutNodes uses it to recognise them and skip them.
	 */
	public void layoutPackageNode(final KNode node, final UMLPackage umlp) {
		setIdentifier(node, "package_node__" + umlp.getPackageName());
		node.getData().add(KLayWrapper.create(umlp));
		UMLRenderingUtils.renderPackageNode(node);
		addElementLabel(node, umlp);

		// Layout
		final KShapeLayout shapeLayout = node.getData(KShapeLayout.class);
		shapeLayout.setProperty(LayoutOptions.BORDER_SPACING, 50f);
		// INCLUDE_CHILDREN lets a single layered run place the package contents together with the
		// edges that cross package borders. The direction comes from the configuration rather than
		// being fixed to RIGHT.
		applyNodeLayoutOptions(shapeLayout, configuration.getOption(UMLDiagramConfiguration.UMLConfigKey.direction),
				sizeOptions(), minimumSizeConstraints(), HierarchyHandling.INCLUDE_CHILDREN, portConstraints());
		applyLayoutDefaults(shapeLayout);
	}

	/**
	 * A null node, or a node without a KShapeLayout, gets no root layout options at all; in that
	 * case only the rendering and the label are applied.
	 */
	public void layoutRootNode(final String packageName, final KNode node) {
		if (node == null) {
			return;
		}
		UMLRenderingUtils.renderRootNode(node);

		addTextLabel(null, packageName, node);

		final KShapeLayout shapeLayout = node.getData(KShapeLayout.class);
		if (shapeLayout == null) {
			return;
		}

		applyDiagramLayout(shapeLayout);
		applyNodePlacement(shapeLayout, nodePlacementStrategy());
		applySpacing(shapeLayout);
	}

	public void layoutEdge(final KEdge edge, final UMLAbstractEdge uml, final EdgeType type, final boolean adjustment) {
		if (uml == null) {
			return;
		}
		setIdentifier(edge, getElementName(uml));
		EdgeType calculatedType = type;

		if (uml instanceof UMLAssociationEdge) {
			UMLRenderingUtils.renderAssociationEdge(edge, configuration);

			if (calculatedType == null) {
				calculatedType = EdgeType.ASSOCIATION;
			}

			// Link to target member
			if (uml.getSource().optionalMembers.isEmpty() == false) {
				for (final UMLNodeMember mem : uml.getSource().optionalMembers) {
					if (mem.getReferenceInfo() != null
							&& mem.getReferenceInfo().equals(((UMLAssociationEdge) uml).getGoToInfo())) {
						mem.setEdge(edge);
						break;
					}
				}
			}
		} else { // UMLInheritanceEdge
			UMLRenderingUtils.renderInheritanceEdge(edge, (UMLInheritanceEdge) uml, configuration);

			// An explicit type passed by the caller always wins; the type is derived from the edge
			// only when none is given.
			if (calculatedType == null) {
				if (((UMLInheritanceEdge) uml).isImplementsInterface()) {
					calculatedType = EdgeType.GENERALIZATION;
				} else {
					calculatedType = EdgeType.DIRECTED;
				}
			}
		}

		// Label the edge, except self-loops when orthogonal routing is on
		if (adjustment) {
			boolean labelEdge = true;

			if (uml.getSource().equals(uml.getTarget())) {
				if (configuration.getOption(UMLDiagramConfiguration.UMLConfigKey.orthogonalEdgeRouting)) {
					labelEdge = false;
				}
			}

			if (labelEdge) {
				addElementLabel(edge, uml);
			}
		}
		applyEdgeLayoutOptions(edge.getData(KEdgeLayout.class), calculatedType, edgeThickness());
	}

	public void layoutPort(final KPort port, final String id, final boolean source) {
		setIdentifier(port, id);
		UMLRenderingUtils.renderPort(port);
		applyPortSide(port.getData(KShapeLayout.class), portSideFor(source));
	}

	private void layoutLabel(final KLabel label, final IUMLElement uml) {
		setIdentifier(label, getElementName(uml));
		UMLRenderingUtils.renderLabel(label, uml);
		applyLabelPlacement(label.getData(KShapeLayout.class), measureLabel(label), label, uml);
	}

	/**
	 * Sets minimum sizes from the measured label extents. It must run after the labels exist and
	 * have been sized by layoutLabel, because it reads their KShapeLayout width and height.
	 */
	public void layoutNodes(final Map<String, KNode> nodes) {
		if (nodes == null || nodes.isEmpty()) {
			return;
		}
		for (final KNode node : nodes.values()) {
			final KLayWrapper wrapper = node.getData(KLayWrapper.class);
			// Package nodes are left alone here; their size comes from their children through
			// INCLUDE_CHILDREN hierarchy handling and the border spacing set in layoutPackageNode.
			if (wrapper != null && wrapper.getElement() instanceof UMLPackage) {
			} else {
				final KShapeLayout slayout = node.getData(KShapeLayout.class);
				if (slayout == null) {
					continue;
				}
				// The parent's own labels set the starting size. Each child then adds its label
				// height to the parent and may widen it, so the parent ends up large enough to
				// stack every child vertically.
				final KLaySize labels1 = applyLabelSpacing(slayout, node.getLabels(), 4f);
				for (final KNode child : node.getChildren()) {
					final KShapeLayout nodeLayout = child.getData(KShapeLayout.class);
					if (nodeLayout == null) {
						continue;
					}
					final KLaySize labels2 = applyLabelSpacing(nodeLayout, child.getLabels(), 4f);
					nodeLayout.setProperty(LayoutOptions.MIN_HEIGHT, labels2.height);
					labels1.width = Math.max(labels1.width, labels2.width);
					labels1.height += labels2.height;
				}

				// This runs as a second pass because the common width is known only after every
				// child has been measured. It gives all children one column width, the widest
				// label seen in the parent or any child.
				for (final KNode child : node.getChildren()) {
					final KShapeLayout nodeLayout = child.getData(KShapeLayout.class);
					if (nodeLayout == null) {
						continue;
					}
					nodeLayout.setProperty(LayoutOptions.MIN_WIDTH, labels1.width);
				}

				slayout.setProperty(LayoutOptions.MIN_HEIGHT, labels1.height);
				slayout.setProperty(LayoutOptions.MIN_WIDTH, labels1.width);
			}
		}
	}

	/* Private methods */
	private String getElementName(final IUMLElement uml) {
		// A null element is named "Root".
		if (uml == null) {
			return "Root";
		}
		return uml.getName();
	}

	private PortConstraints portConstraints() {
		return PortConstraints.FIXED_SIDE;
	}

	private NodePlacementStrategy nodePlacementStrategy() {
		return NodePlacementStrategy.BRANDES_KOEPF;
	}

	private EnumSet<SizeConstraint> minimumSizeConstraints() {
		return EnumSet.of(SizeConstraint.MINIMUM_SIZE, SizeConstraint.NODE_LABELS);
	}

	private EnumSet<SizeOptions> sizeOptions() {
		return EnumSet.of(SizeOptions.DEFAULT_MINIMUM_SIZE);
	}

	private HierarchyHandling hierarchyHandling() {
		return HierarchyHandling.INHERIT;
	}

	private void addNodeMembers(final KNode node, final UMLNode uml) {
		for (final UMLNodeMember member : uml.members) {
			addTextLabel(member, member.getLabelText(), node);
		}
	}

	private void addOptionalMembers(final KNode node, final UMLNode uml) {
		if (uml.showOptionalMembers) {
			for (final UMLNodeMember member : uml.optionalMembers) {
				addTextLabel(member, member.getLabelText(), node);
			}
		}
	}

	private void addExtraMembers(final KNode node, final UMLNode uml) {
		if (uml.showExtraMembers) {
			for (final UMLNodeMember member : uml.extraMembers) {
				addTextLabel(member, member.getLabelText(), node);
			}
		}
	}

	private void addElementLabel(final KLabeledGraphElement node, final IUMLElement uml) {
		if (node == null || uml == null) {
			return;
		}

		if (uml instanceof UMLPackage) {
			final KLabel label = KimlUtil.createInitializedLabel(node);
			// Padding of the same width as in addTextLabel, but the size is applied through
			// applyNodeSize, which places the label outside the top of the package.
			final String delimiter = "  ";
			label.setText(delimiter + ((UMLPackage) uml).getPackageName() + delimiter);
			String name_label = "package_label_for_" + ((UMLPackage) uml).getPackageName();

			label.getData().add(KLayWrapper.create(uml));
			setIdentifier(label, name_label);
			UMLRenderingUtils.renderLabel(label, uml);
			applyNodeSize(label.getData(KShapeLayout.class), measureLabel(label));
		} else {
			String caption;
			if (uml instanceof UMLNode) {
				if (configuration.getOption(UMLDiagramConfiguration.UMLConfigKey.showPackageInformation)) {
					caption = ((UMLNode) uml).getQualifiedName();
				} else {
					caption = ((UMLNode) uml).getSimpleName();
				}

				if (caption == null) {
					return;
				}
				addTextLabel(uml, caption, node);
			} else {
				if (uml instanceof UMLAssociationEdge) {
					caption = ((UMLAssociationEdge) uml).getCaption();
					if (caption == null) {
						return;
					}

					addTextLabel(uml, caption, node);
				} else {
					// Inheritance captions are not checked for null here, but addTextLabel skips
					// null or empty text anyway.
					caption = ((UMLInheritanceEdge) uml).getDisplayText();
					addTextLabel(uml, caption, node);
				}
			}
		}
	}

	private void applyNodeSize(final KShapeLayout shapeLayout, final Point measureString) {
		if (shapeLayout == null) {
			return;
		}

		shapeLayout.setSize(measureString.x, measureString.y);
		shapeLayout.setProperty(LayoutOptions.NODE_LABEL_PLACEMENT, NodeLabelPlacement.outsideTopCenter());
	}

	private void applyNodeLayoutOptions(final KShapeLayout shapeLayout, final Direction direction,
			final EnumSet<SizeOptions> sizeOptions, final EnumSet<SizeConstraint> sizeConstraints,
			final HierarchyHandling hierarchyHandling, final PortConstraints portConstraints) {
		if (shapeLayout == null) {
			return;
		}
		shapeLayout.setProperty(LayoutOptions.DIRECTION, direction);
		shapeLayout.setProperty(LayoutOptions.ALGORITHM, layeredAlgorithmId);
		shapeLayout.setProperty(LayoutOptions.SIZE_OPTIONS, sizeOptions);
		shapeLayout.setProperty(LayoutOptions.SIZE_CONSTRAINT, sizeConstraints);
		shapeLayout.setProperty(LayoutOptions.PORT_CONSTRAINTS, portConstraints);
		shapeLayout.setProperty(LayoutOptions.HIERARCHY_HANDLING, hierarchyHandling);
	}

	private void applyEdgeLayoutOptions(final KEdgeLayout edgeLayout, final EdgeType type, final float thickness) {
		if (edgeLayout == null) {
			return;
		}
		if (type != null) {
			edgeLayout.setProperty(LayoutOptions.EDGE_TYPE, type);
		}
		edgeLayout.setProperty(LayoutOptions.EDGE_ROUTING, edgeRouting());
		// The thickness is clamped so it never drops below 2.
		edgeLayout.setProperty(LayoutOptions.THICKNESS, Math.max(thickness, 2.0f));
	}

	private void applyLayoutDefaults(final KShapeLayout shapeLayout) {
		if (shapeLayout == null) {
			return;
		}

		shapeLayout.setProperty(Properties.FEEDBACK_EDGES, true);
		shapeLayout.setProperty(Properties.SPLINE_SELF_LOOP_PLACEMENT, SelfLoopPlacement.EQUALLY_DISTRIBUTED);
	}

	private void applyPortSide(final KShapeLayout shapeLayout, final PortSide portSide) {
		if (shapeLayout == null) {
			return;
		}

		// A null side becomes UNDEFINED. Ports are given zero size so they add no extent to the
		// node.
		shapeLayout.setProperty(LayoutOptions.PORT_SIDE, portSide != null ? portSide : PortSide.UNDEFINED);
		shapeLayout.setSize(0, 0);
	}

	/**
	 * Source ports sit on the side the layout flows toward and target ports on the opposite side;
	 * for example, RIGHT puts the source on EAST and the target on WEST. Any other direction
	 * leaves the side undefined.
	 */
	private PortSide portSideFor(final boolean source) {
		final Direction direction = configuration.getOption(UMLDiagramConfiguration.UMLConfigKey.direction);
		// A null direction in the configuration throws a NullPointerException when the switch
		// runs.
		switch (direction) {
		case RIGHT:
			return source ? PortSide.EAST : PortSide.WEST;
		case LEFT:
			return source ? PortSide.WEST : PortSide.EAST;
		case DOWN:
			return source ? PortSide.SOUTH : PortSide.NORTH;
		case UP:
			return source ? PortSide.NORTH : PortSide.SOUTH;
		default:
			return PortSide.UNDEFINED;
		}
	}

	private void applyDiagramLayout(final KShapeLayout layout) {
		if (layout == null) {
			return;
		}

		layout.setProperty(LayoutOptions.DIRECTION,
				configuration.getOption(UMLDiagramConfiguration.UMLConfigKey.direction));
		layout.setProperty(LayoutOptions.EDGE_ROUTING, edgeRouting());
		layout.setProperty(LayoutOptions.ALGORITHM, layeredAlgorithmId);
		layout.setProperty(LayoutOptions.EXPAND_NODES, true);
		layout.setProperty(LayoutOptions.HIERARCHY_HANDLING, HierarchyHandling.INCLUDE_CHILDREN);
	}

	private void applyNodePlacement(final KShapeLayout shapeLayout, final NodePlacementStrategy strategy) {
		if (shapeLayout == null) {
			return;
		}
		shapeLayout.setProperty(Properties.NODE_PLACER, strategy);
		shapeLayout.setProperty(Properties.GREEDY_SWITCH_TYPE, GreedySwitchType.TWO_SIDED_BEST_OF_UP_OR_DOWN);

		shapeLayout.setProperty(Properties.NODE_LAYERING, LayeringStrategy.NETWORK_SIMPLEX);
		shapeLayout.setProperty(Properties.CROSS_MIN, CrossingMinimizationStrategy.LAYER_SWEEP);

		shapeLayout.setProperty(Properties.FEEDBACK_EDGES, true);
		shapeLayout.setProperty(Properties.SPLINE_SELF_LOOP_PLACEMENT, SelfLoopPlacement.EQUALLY_DISTRIBUTED);
	}

	/**
	 * The first identifier set on an element is kept; later calls with a different id do nothing.
	 */
	private void setIdentifier(final KGraphElement element, final String id) {
		final KIdentifier kIdentifier = element.getData(KIdentifier.class);
		if (kIdentifier != null) {
			return;
		}

		final KIdentifier data = KLayoutDataFactory.eINSTANCE.createKIdentifier();
		data.setId(id);
		element.getData().add(data);
	}

	private void applyLabelPlacement(final KShapeLayout shapeLayout, final Point size, final KLabel label,
			final IUMLElement uml) {
		String text;

		if (shapeLayout == null) {
			return;
		}

		shapeLayout.setSize(size.x, size.y);
		text = label.getText();

		// A blank label keeps the default placement and only gets the edge-label setting. When
		// several rules match, the later ones override the earlier ones.
		if (text.trim().length() > 0) {
			final char firstChar = text.trim().charAt(0);

			// Fix alignment for class label
			if ((uml instanceof UMLNode) && (text.contains(((UMLNode) uml).getSimpleName()))) {
				shapeLayout.setProperty(LayoutOptions.NODE_LABEL_PLACEMENT, NodeLabelPlacement.insideTopCenter());
			}

			// Member lines that start with a UML visibility marker, or that are made only of
			// underscores, are aligned to the left.
			if (firstChar == '+' || firstChar == '#' || firstChar == '-' || firstChar == '~') {
				shapeLayout.setProperty(LayoutOptions.NODE_LABEL_PLACEMENT, NodeLabelPlacement.insideTopLeft());
			}

			// An empty trimmed string also matches "_*", but that case never reaches here because
			// of the length check above.
			if (text.trim().matches("_*")) {
				shapeLayout.setProperty(LayoutOptions.NODE_LABEL_PLACEMENT, NodeLabelPlacement.insideTopLeft());
			}
		}

		shapeLayout.setProperty(LayoutOptions.EDGE_LABEL_PLACEMENT, EdgeLabelPlacement.CENTER);
	}

	private Point measureLabel(final KLabel label) {
		if (label == null) {
			return new Point(0, 0);
		}

		final FontData fontData = UMLRenderingUtils.getLabelFont(label);
		if (fontData == null) {
			return new Point(0, 0);
		}

		// Returns (0,0) when there is no label or no font, so the layout then treats the label as
		// having zero size.
		return FontFactory.extractFontsToTempDir().measureString(label.getText(), fontData);

	}

	private float edgeThickness() {
		return 2.0f;
	}

	private EdgeRouting edgeRouting() {
		return configuration.getOption(UMLDiagramConfiguration.UMLConfigKey.orthogonalEdgeRouting)
				? EdgeRouting.ORTHOGONAL
				: EdgeRouting.SPLINES;
	}

	private void addTextLabel(final IUMLElement uml, final String name, final KLabeledGraphElement label) {
		// A null or empty name creates no label at all, so an element with no text contributes
		// nothing to the size sums.
		if (name == null || name.isEmpty()) {
			return;
		}

		final KLabel labeledGraphElement = KimlUtil.createInitializedLabel(label);
		if (uml != null) {
			labeledGraphElement.getData().add(KLayWrapper.create(uml));
		}

		// Set label of edge if edge is "semantically" linked to the given node.
		if (uml instanceof UMLNodeMember) {
			for (final UMLAbstractEdge edge : this.model.edges.keySet()) {
				if (edge instanceof UMLAssociationEdge) {
					final UMLAssociationEdge dedge = (UMLAssociationEdge) edge;
					if (dedge.getGoToInfo() != null) {
						if (dedge.getGoToInfo().equals(((UMLNodeMember) uml).getReferenceInfo())) {
							dedge.setLabel(labeledGraphElement);
							break;
						}
					}
				}
			}
		}

		// Two spaces on each side leave room around the text. The measured size includes this
		// padding, and the whitespace check in measureLabels relies on the visible part alone.
		final String padding = "  ";
		labeledGraphElement.setText(padding + name + padding);
		layoutLabel(labeledGraphElement, uml);
	}

	private KLaySize applyLabelSpacing(final KShapeLayout layout, final List<KLabel> labels, final float delimiter) {
		final KLaySize measureLabels = measureLabels(labels, delimiter);

		layout.setProperty(LayoutOptions.LABEL_SPACING, delimiter);
		layout.setProperty(LayoutOptions.BORDER_SPACING, 0.0f);
		layout.setProperty(LayoutOptions.SPACING, 0.0f);
		return measureLabels;
	}

	/**
	 * Returns the widest padded label width and the sum of padded heights. A null or empty list
	 * gives 0x0. Every label must carry a KShapeLayout, or the width lookup throws.
	 */
	private KLaySize measureLabels(final List<KLabel> labels, final float delimiter) {
		final KLaySize size = KLaySize.create(0.0f, 0.0f);
		if (labels == null || labels.isEmpty()) {
			return size;
		}

		for (final KLabel label : labels) {
			final KShapeLayout data = label.getData(KShapeLayout.class);
			// Each label is padded by the delimiter on both axes; for example, a 120x14 label with
			// a delimiter of 4 contributes width 124 and height 18.
			final float max = data.getWidth() + delimiter;
			final float sum = data.getHeight() + delimiter;
			if (size.width < max) {
				size.width = max;
			}

			// Labels whose text is empty or all whitespace still widen the box but add no height;
			// because addTextLabel pads every label with two spaces on each side, a label counts
			// here only if its name had visible text.
			if (!label.getText().matches("\\s*")) {
				// Whitespace-only labels add no height
				size.height += sum;
			}
		}
		return size;
	}

	private void applySpacing(final KShapeLayout shapeLayout) {
		if (shapeLayout == null) {
			return;
		}
		shapeLayout.setProperty(LayoutOptions.SPACING, 20f);
		shapeLayout.setProperty(LayoutOptions.BORDER_SPACING, 12f);
		shapeLayout.setProperty(Properties.EDGE_NODE_SPACING_FACTOR, 1.0f);
		shapeLayout.setProperty(Properties.EDGE_SPACING_FACTOR, 1.0f);
		shapeLayout.setProperty(Properties.OBJ_SPACING_IN_LAYER_FACTOR, 1.0f);
	}
}
