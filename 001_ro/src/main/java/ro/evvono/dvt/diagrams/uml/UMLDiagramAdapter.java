/*
 * Turns UML model elements (class nodes, packages, association and inheritance edges, ports and
 * member labels) into KIELER KGraph elements by attaching identifiers, styling, padded text labels
 * and layout properties that drive the layered layout algorithm. Each public layout method follows
 * the same order: set an identifier, style the element through UMLRenderingUtils, add labels, then
 * write options onto its KShapeLayout or KEdgeLayout. Labels are sized right after styling, using
 * the SWT font reported for them. Direction, edge routing and name display come from the model's
 * configuration. Labels and edges are linked to model members by matching goToInfo values.
 * layoutNodes is a later pass that reads the already measured labels to set minimum node sizes, so
 * it must run after the labels exist.
 */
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
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.UMLConfigKey;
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

	/**
	 * Algorithm id written by applyNodeLayoutOptions and applyDiagramLayout; the layoutNode and
	 * layoutNamedNode paths use layoutAlgorithm instead.
	 */
	private final String layeredAlgorithmId = "de.cau.cs.kieler.klay.layered";
	/**
	 * Taken from the model at construction and read on each call for direction, routing and name
	 * display. The configuration parameters of configureNode and layoutNode only reach styling;
	 * layout options still come from this field.
	 */
	private final UMLDiagramConfiguration configuration;
	private final UMLModel model;

	/**
	 * The model must be non-null, since its configuration is read at once. Its edge map is scanned
	 * later by addTextLabel.
	 */
	public UMLDiagramAdapter(final UMLModel model) {
		this.configuration = model.getConfiguration();
		this.model = model;
	}

	/* Layout */

	public void layoutClassNode(final KNode node, final UMLNode uml) {
		// With no model element the node gets nothing, not even an identifier.
		if (uml == null) {
			return;
		}
		setIdentifier(node, getElementName(uml));
		UMLRenderingUtils.styleClassNode(node, uml, null);
		// Adds one label per field, in field order, each measured as it is created. Fields with
		// null or empty signatures get no label.
		addNodeMembers(node, uml);

		/*
		 * Layouting
		 */
		final KShapeLayout shapeLayout = node.getData(KShapeLayout.class);

		// Class nodes always flow RIGHT and inherit hierarchy handling, whatever direction is
		// configured for the diagram.
		applyNodeLayoutOptions(shapeLayout, Direction.RIGHT, sizeOptions(), minimumSizeConstraints(),
				hierarchyHandling(), portConstraints());

		applyLayoutDefaults(shapeLayout);
	}

	public void configureNode(final KNode node, final UMLNode uml, final UMLDiagramConfiguration configuration) {
		setIdentifier(node, getElementName(uml));
		UMLRenderingUtils.styleClassNode(node, uml, configuration);

		// Only a node without child nodes gets its name as a label on itself.
		if (node.getChildren().isEmpty()) {
			addElementLabel(node, uml); // textual label
		}

		final KShapeLayout shapeLayout = node.getData(KShapeLayout.class);
		applyNodeLayoutOptions(shapeLayout, Direction.RIGHT, sizeOptions(), minimumSizeConstraints(),
				hierarchyHandling(), portConstraints());
		applyLayoutDefaults(shapeLayout);
	}

	/**
	 * Same steps as layoutClassNode, but the labels are method signatures, added only when
	 * showMethods is set.
	 */
	public void layoutNodeOptionalMembers(final KNode node, final UMLNode uml) {
		if (uml == null) {
			return;
		}
		setIdentifier(node, getElementName(uml));
		UMLRenderingUtils.styleClassNode(node, uml, null);
		addOptionalMembers(node, uml);
		final KShapeLayout shapeLayout = node.getData(KShapeLayout.class);
		applyNodeLayoutOptions(shapeLayout, Direction.RIGHT, sizeOptions(), minimumSizeConstraints(),
				hierarchyHandling(), portConstraints());
		applyLayoutDefaults(shapeLayout);
	}

	/**
	 * Same steps again, with nested member signatures, added only when showNested is set.
	 */
	public void layoutNodeExtraMembers(final KNode node, final UMLNode uml) {
		if (uml == null) {
			return;
		}
		setIdentifier(node, getElementName(uml));
		UMLRenderingUtils.styleClassNode(node, uml, null);
		addExtraMembers(node, uml);
		final KShapeLayout shapeLayout = node.getData(KShapeLayout.class);
		applyNodeLayoutOptions(shapeLayout, Direction.RIGHT, sizeOptions(), minimumSizeConstraints(),
				hierarchyHandling(), portConstraints());
		applyLayoutDefaults(shapeLayout);
	}

	public void layoutPackageNode(final KNode node, final UMLPackage umlp) {
		// umlp is dereferenced at once and must not be null. The wrapper added next is what
		// layoutNodes checks to skip package nodes.
		setIdentifier(node, "package_node__" + umlp.getName2());
		node.getData().add(KLayWrapper.wrap(umlp));
		UMLRenderingUtils.stylePackageNode(node);
		addElementLabel(node, umlp);

		// Layout
		final KShapeLayout shapeLayout = node.getData(KShapeLayout.class);
		// Wide border so child nodes sit well inside the package frame. applyNodeLayoutOptions
		// does not overwrite this property.
		shapeLayout.setProperty(LayoutOptions.BORDER_SPACING, 50f);
		// Unlike class nodes, packages use the configured direction and INCLUDE_CHILDREN, so their
		// children are laid out in the same run.
		applyNodeLayoutOptions(shapeLayout, configuration.getOption(UMLDiagramConfiguration.UMLConfigKey.direction),
				sizeOptions(), minimumSizeConstraints(), HierarchyHandling.INCLUDE_CHILDREN, portConstraints());
		applyLayoutDefaults(shapeLayout);
	}

	public void layoutRootNode(final String packageName, final KNode node) {
		if (node == null) {
			return;
		}
		UMLRenderingUtils.styleBlankNode(node);

		// A null or empty package name adds no label, because addTextLabel returns early.
		addTextLabel(null, packageName, node);

		final KShapeLayout shapeLayout = node.getData(KShapeLayout.class);
		// Without a shape layout the label is kept, but no diagram options are set.
		if (shapeLayout == null) {
			return;
		}

		// Diagram-wide options go on the root; class nodes inherit hierarchy handling from here.
		applyDiagramLayout(shapeLayout);
		applyNodePlacement(shapeLayout, nodePlacementStrategy());
		applySpacing(shapeLayout);
	}

	/**
	 * A null type asks for the type to be derived from the kind of edge. A non-null type is kept
	 * as given.
	 */
	public void layoutEdge(final KEdge edge, final UMLAbstractEdge uml, final EdgeType type, final boolean adjustment) {
		if (uml == null) {
			return;
		}
		setIdentifier(edge, getElementName(uml));
		EdgeType calculatedType = type;

		if (uml instanceof UMLAssociationEdge) {
			UMLRenderingUtils.styleAssociationEdge(edge, configuration);

			if (calculatedType == null) {
				calculatedType = EdgeType.ASSOCIATION;
			}

			// Link to target member
			if (uml.getSource().fields.isEmpty() == false) {
				// Links the first field whose goToInfo equals the edge's goToInfo. Fields with a
				// null goToInfo are skipped, and break stops at the first match, so duplicate
				// matches stay unlinked.
				for (final UMLNodeMember mem : uml.getSource().fields) {
					if (mem.getGoToInfo() != null
							&& mem.getGoToInfo().equals(((UMLAssociationEdge) uml).getGoToInfo())) {
						mem.setEdge(edge);
						break;
					}
				}
			}
		} else { // UMLInheritanceEdge
			// Any edge that is not an association is cast to UMLInheritanceEdge, so another
			// subclass would throw ClassCastException here.
			UMLRenderingUtils.styleInheritanceEdge(edge, (UMLInheritanceEdge) uml, configuration);

			if (calculatedType == null) {
				// Interface implementation maps to GENERALIZATION; class extension maps to
				// DIRECTED.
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

			// Source equal to target marks a self-loop.
			if (uml.getSource().equals(uml.getTarget())) {
				if (configuration.getOption(UMLDiagramConfiguration.UMLConfigKey.orthogonalEdgeRouting)) {
					labelEdge = false;
				}
			}

			if (labelEdge) {
				addElementLabel(edge, uml);
			}
		}
		// Runs whether or not a label was added. The thickness is raised to at least 2.
		applyEdgeLayoutOptions(edge.getData(KEdgeLayout.class), calculatedType, edgeThickness());
	}

	public void layoutPort(final KPort port, final String id, final boolean source) {
		setIdentifier(port, id);
		UMLRenderingUtils.styleBlankPort(port);
		// The side follows the configured direction. For example, with RIGHT a source port goes
		// EAST and a target port goes WEST.
		applyPortSide(port.getData(KShapeLayout.class), portSideFor(source));
	}

	private void layoutLabel(KLabel label, IUMLElement linkedElement) {
		// Identifier, style, then measure. The measured size depends on the font UMLRenderingUtils
		// reports for the styled label.
		setIdentifier(label, getElementId(linkedElement));
		UMLRenderingUtils.styleLabel(label, linkedElement);
		KShapeLayout layout = label.getData(KShapeLayout.class);
		setLabelSizeAndPlacement(layout, measureLabel(label), label, linkedElement);
	}

	public void layoutNodes(Map<String, KNode> nodes) {
		// A null or empty map is a no-op. Class nodes need their member labels before this runs,
		// or their sizes come out as zero.
		if (nodes != null && !nodes.isEmpty()) {
			for (KNode packageNode : nodes.values()) {
				KLayWrapper wrapped = packageNode.getData(KLayWrapper.class);
				// Package nodes carry a UMLPackage wrapper from layoutPackageNode and are not
				// resized here.
				if (wrapped != null && wrapped.getValue() instanceof UMLPackage) {
					continue;
				}
				KShapeLayout packageNodeLayout = packageNode.getData(KShapeLayout.class);
				if (packageNodeLayout == null) {
					continue;
				}
				// children are stacked: heights add up, widths take the maximum
				KLaySize headerSize = applyLabelSpacing(packageNodeLayout, packageNode.getLabels(), UMLDiagramAdapterConstants.nodeLabelSpacing);
				for (KNode memberNode : packageNode.getChildren()) {
					KShapeLayout memberLayout = memberNode.getData(KShapeLayout.class);
					if (memberLayout == null) {
						continue;
					}
					KLaySize size = applyLabelSpacing(memberLayout, memberNode.getLabels(), UMLDiagramAdapterConstants.nodeLabelSpacing);
					// Each child is at least as tall as its own labels plus spacing.
					memberLayout.setProperty(LayoutOptions.MIN_HEIGHT, size.height);
					headerSize.width = Math.max(headerSize.width, size.width);
					headerSize.height += size.height;
				}
				// Widths get a second loop because the widest child is known only after all
				// children are measured. Example: header width 80, children widths 120 and 90 give
				// every child and the node a minimum width of 120. Header height 40 with children
				// 30 and 50 gives a node minimum height of 120.
				for (KNode memberNode : packageNode.getChildren()) {
					KShapeLayout memberLayout = memberNode.getData(KShapeLayout.class);
					if (memberLayout == null) {
						continue;
					}
					memberLayout.setProperty(LayoutOptions.MIN_WIDTH, headerSize.width);
				}
				packageNodeLayout.setProperty(LayoutOptions.MIN_HEIGHT, headerSize.height);
				packageNodeLayout.setProperty(LayoutOptions.MIN_WIDTH, headerSize.width);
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
		// Adds labels without a show flag, unlike methods and nested members.
		for (final UMLNodeMember member : uml.fields) {
			addTextLabel(member, member.getSignature(), node);
		}
	}

	private void addOptionalMembers(final KNode node, final UMLNode uml) {
		if (uml.showMethods) {
			for (final UMLNodeMember member : uml.methods) {
				addTextLabel(member, member.getSignature(), node);
			}
		}
	}

	private void addExtraMembers(final KNode node, final UMLNode uml) {
		if (uml.showNested) {
			for (final UMLNodeMember member : uml.nestedMembers) {
				addTextLabel(member, member.getSignature(), node);
			}
		}
	}

	private void addElementLabel(KLabeledGraphElement parent, IUMLElement umlElement) {
		// Missing parent or element adds nothing.
		if (parent == null || umlElement == null) {
			return;
		}
		// Package labels bypass addTextLabel: they are not linked to edges, and they are sized
		// with outside-top-center placement through setNodeSize.
		if (umlElement instanceof UMLPackage) {
			KLabel label = KimlUtil.createInitializedLabel(parent);
			String name = ((UMLPackage) umlElement).getName2();
			label.setText(UMLDiagramAdapterConstants.labelPadding + name + UMLDiagramAdapterConstants.labelPadding);
			label.getData().add(KLayWrapper.wrap(umlElement));
			String labelId = "package_label_for_" + name;
			setIdentifier(label, labelId);

			UMLRenderingUtils.styleLabel(label, umlElement);
			setNodeSize(label.getData(KShapeLayout.class), measureLabel(label));
		} else if (umlElement instanceof UMLNode) {
			String labelText;
			// showPackageInformation picks the full name over the simple name. A null name adds no
			// label.
			if (!configuration.getOption(UMLConfigKey.showPackageInformation)) {
				labelText = ((UMLNode) umlElement).getSimpleName();
			} else {
				labelText = ((UMLNode) umlElement).getFullName();
			}
			if (labelText == null) {
				return;
			}
			addTextLabel(umlElement, labelText, parent);
		} else if (umlElement instanceof UMLAssociationEdge) {
			String labelText = ((UMLAssociationEdge) umlElement).getLabelText();
			// Associations without label text get no label. An empty text is also dropped later by
			// addTextLabel.
			if (labelText == null) {
				return;
			}
			addTextLabel(umlElement, labelText, parent);
		} else {
			// Every other element is taken as an inheritance edge, and the cast throws for any
			// other type.
			UMLInheritanceEdge umlEdge = (UMLInheritanceEdge) umlElement;
			addTextLabel(umlEdge, umlEdge.getLabel(), parent);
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
		// A null type leaves any existing EDGE_TYPE on the layout unchanged.
		if (type != null) {
			edgeLayout.setProperty(LayoutOptions.EDGE_TYPE, type);
		}
		edgeLayout.setProperty(LayoutOptions.EDGE_ROUTING, edgeRouting());
		edgeLayout.setProperty(LayoutOptions.THICKNESS, Math.max(thickness, 2.0f));
	}

	private void applyLayoutDefaults(final KShapeLayout shapeLayout) {
		if (shapeLayout == null) {
			return;
		}

		// Also set on the root by applyNodePlacement.
		shapeLayout.setProperty(Properties.FEEDBACK_EDGES, true);
		shapeLayout.setProperty(Properties.SPLINE_SELF_LOOP_PLACEMENT, SelfLoopPlacement.EQUALLY_DISTRIBUTED);
	}

	private void applyPortSide(final KShapeLayout shapeLayout, final PortSide portSide) {
		if (shapeLayout == null) {
			return;
		}

		shapeLayout.setProperty(LayoutOptions.PORT_SIDE, portSide != null ? portSide : PortSide.UNDEFINED);
		shapeLayout.setSize(0, 0);
	}

	private PortSide portSideFor(final boolean source) {
		final Direction direction = configuration.getOption(UMLDiagramConfiguration.UMLConfigKey.direction);
		// A null configured direction would throw NullPointerException in this switch. Directions
		// other than the four listed give UNDEFINED.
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
		// EXPAND_NODES and INCLUDE_CHILDREN let the whole nested hierarchy be laid out in one pass
		// from the root.
		layout.setProperty(LayoutOptions.EXPAND_NODES, true);
		layout.setProperty(LayoutOptions.HIERARCHY_HANDLING, HierarchyHandling.INCLUDE_CHILDREN);
	}

	private void applyNodePlacement(final KShapeLayout shapeLayout, final NodePlacementStrategy strategy) {
		if (shapeLayout == null) {
			return;
		}
		// Fixes the layered pipeline: network-simplex layering, layer-sweep crossing minimisation,
		// greedy switch and Brandes-Koepf placement.
		shapeLayout.setProperty(Properties.NODE_PLACER, strategy);
		shapeLayout.setProperty(Properties.GREEDY_SWITCH_TYPE, GreedySwitchType.TWO_SIDED_BEST_OF_UP_OR_DOWN);

		shapeLayout.setProperty(Properties.NODE_LAYERING, LayeringStrategy.NETWORK_SIMPLEX);
		shapeLayout.setProperty(Properties.CROSS_MIN, CrossingMinimizationStrategy.LAYER_SWEEP);

		shapeLayout.setProperty(Properties.FEEDBACK_EDGES, true);
		shapeLayout.setProperty(Properties.SPLINE_SELF_LOOP_PLACEMENT, SelfLoopPlacement.EQUALLY_DISTRIBUTED);
	}

	private void setIdentifier(final KGraphElement element, final String id) {
		final KIdentifier kIdentifier = element.getData(KIdentifier.class);
		// The first identifier wins. A later call with another id leaves the existing one
		// unchanged.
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

		if (text.trim().length() > 0) {
			final char firstChar = text.trim().charAt(0);

			// Fix alignment for class label
			if ((uml instanceof UMLNode) && (text.contains(((UMLNode) uml).getSimpleName()))) {
				shapeLayout.setProperty(LayoutOptions.NODE_LABEL_PLACEMENT, NodeLabelPlacement.insideTopCenter());
			}

			if (firstChar == '+' || firstChar == '#' || firstChar == '-' || firstChar == '~') {
				shapeLayout.setProperty(LayoutOptions.NODE_LABEL_PLACEMENT, NodeLabelPlacement.insideTopLeft());
			}

			if (text.trim().matches("_*")) {
				shapeLayout.setProperty(LayoutOptions.NODE_LABEL_PLACEMENT, NodeLabelPlacement.insideTopLeft());
			}
		}

		shapeLayout.setProperty(LayoutOptions.EDGE_LABEL_PLACEMENT, EdgeLabelPlacement.CENTER);
	}

	private Point measureLabel(KLabel label) {
		// A missing label or font gives a zero size rather than an exception.
		if (label == null) {
			return new Point(0, 0);
		}

		FontData fontData = UMLRenderingUtils.getLabelFont(label);
		if (fontData == null) {
			return new Point(0, 0);
		}

		FontFactory fontFactory = FontFactory.getInstance();
		return fontFactory.measureString(label.getText(), fontData);
	}

	private float edgeThickness() {
		return UMLDiagramAdapterConstants.edgeThicknessValue;
	}

	private EdgeRouting edgeRouting() {
		// Read on every call, so a change to the configuration affects elements laid out
		// afterwards.
		return configuration.getOption(UMLDiagramConfiguration.UMLConfigKey.orthogonalEdgeRouting)
				? EdgeRouting.ORTHOGONAL
				: EdgeRouting.SPLINES;
	}

	private void addTextLabel(IUMLElement linkedElement, String labelText, KLabeledGraphElement parent) {
		// Null or empty text adds no label, which is how root and package calls with no name skip
		// labelling.
		if (labelText == null || labelText.isEmpty()) {
			return;
		}
		KLabel label = KimlUtil.createInitializedLabel(parent);
		if (linkedElement != null) {
			// The wrapper ties the label back to its model element. The root label has none.
			label.getData().add(KLayWrapper.wrap(linkedElement));
		}
		if (linkedElement instanceof UMLNodeMember) {
			// Scans every edge of the model. The first association whose goToInfo equals the
			// member's gets this label, which together with layoutEdge links a field label and its
			// edge both ways.
			for (UMLAbstractEdge abstractEdge : model.edges.keySet()) {
				if (abstractEdge instanceof UMLAssociationEdge) {
					if (((UMLAssociationEdge) abstractEdge).getGoToInfo() != null && ((UMLAssociationEdge) abstractEdge).getGoToInfo().equals(((UMLNodeMember) linkedElement).getGoToInfo())) {
						((UMLAssociationEdge) abstractEdge).setLabel(label);
						break;
					}
				}
			}
		}

		// Padding is added before measuring, so it counts in the label size.
		label.setText(UMLDiagramAdapterConstants.labelPadding + labelText + UMLDiagramAdapterConstants.labelPadding);
		layoutLabel(label, linkedElement);
	}

	private KLaySize applyLabelSpacing(KShapeLayout layout, List<KLabel> labels, float labelSpacing) {
		// Zero spacing and border on the node, so its size comes only from the summed label sizes
		// returned.
		layout.setProperty(LayoutOptions.LABEL_SPACING, labelSpacing);
		layout.setProperty(LayoutOptions.BORDER_SPACING, UMLDiagramAdapterConstants.zeroBorderSpacing);
		layout.setProperty(LayoutOptions.SPACING, UMLDiagramAdapterConstants.zeroSpacing);
		return measureLabels(labels, labelSpacing);
	}

	private KLaySize measureLabels(List<KLabel> labels, float labelSpacing) {
		// Example with spacing 5 and labels of 50x12 and 70x12: width is max(55, 75) = 75, height
		// is 17 + 17 = 34. A blank label can still widen the node. Every label must have a shape
		// layout.
		KLaySize size = KLaySize.create(0, 0);
		if (labels == null || labels.isEmpty()) {
			return size;
		}
		float devider = labelSpacing;
		for (KLabel label : labels) {
			KShapeLayout labelLayout = label.getData(KShapeLayout.class);
			float labelWidth = labelLayout.getWidth() + devider;
			float labelHeight = labelLayout.getHeight() + devider;

			if (size.width < labelWidth) {
				size.width = labelWidth;
			}

			// blank labels do not add to the height
			if (!label.getText().matches("\\s*"))
				size.height += labelHeight;
		}
		return size;
	}

	private void applySpacing(final KShapeLayout shapeLayout) {
		if (shapeLayout == null) {
			return;
		}
		// Root spacing: 20 between nodes and 12 at the border, with all spacing factors at 1.
		shapeLayout.setProperty(LayoutOptions.SPACING, 20f);
		shapeLayout.setProperty(LayoutOptions.BORDER_SPACING, 12f);
		shapeLayout.setProperty(Properties.EDGE_NODE_SPACING_FACTOR, 1.0f);
		shapeLayout.setProperty(Properties.EDGE_SPACING_FACTOR, 1.0f);
		shapeLayout.setProperty(Properties.OBJ_SPACING_IN_LAYER_FACTOR, 1.0f);
	}

	/**
	 * An instance field initializer, so it is set at construction even though it is declared after
	 * the methods that read it.
	 */
	private final String layoutAlgorithm = UMLDiagramAdapterConstants.algorithmName;

	/**
	 * Like configureNode, but takes the identifier from getElementId and the algorithm id from
	 * layoutAlgorithm.
	 */
	public void layoutNode(KNode node, UMLNode umlNode, UMLDiagramConfiguration configuration) {
		setIdentifier(node, getElementId(umlNode));

		UMLRenderingUtils.styleClassNode(node, umlNode, configuration);
		if (node.getChildren().isEmpty()) {
			addElementLabel(node, umlNode);
		}

		KShapeLayout layout = node.getData(KShapeLayout.class);
		setNodeLayoutOptions(layout, Direction.RIGHT, defaultSizeOptions(), defaultSizeConstraints(), inheritHierarchy(), fixedSidePortConstraints());
		setFeedbackOptions(layout);
	}

	/**
	 * Adds method signature labels, and only when showMethods is set.
	 */
	public void layoutAttributeNode(KNode node, UMLNode umlNode) {
		if (umlNode == null) {
			return;
		}
		setIdentifier(node, getElementId(umlNode));

		UMLRenderingUtils.styleClassNode(node, umlNode, null);
		addMethodLabels(node, umlNode);

		KShapeLayout layout = node.getData(KShapeLayout.class);
		setNodeLayoutOptions(layout, Direction.RIGHT, defaultSizeOptions(), defaultSizeConstraints(), inheritHierarchy(), fixedSidePortConstraints());
		setFeedbackOptions(layout);
	}

	/**
	 * Adds nested member labels, and only when showNested is set.
	 */
	public void layoutOperationNode(KNode node, UMLNode umlNode) {
		if (umlNode == null) {
			return;
		}
		setIdentifier(node, getElementId(umlNode));

		UMLRenderingUtils.styleClassNode(node, umlNode, null);
		addInnerLabels(node, umlNode);

		KShapeLayout layout = node.getData(KShapeLayout.class);
		setNodeLayoutOptions(layout, Direction.RIGHT, defaultSizeOptions(), defaultSizeConstraints(), inheritHierarchy(), fixedSidePortConstraints());
		setFeedbackOptions(layout);
	}

	private void setNodeLayoutOptions(KShapeLayout layout, Direction direction, EnumSet<SizeOptions> sizeOptions,
			EnumSet<SizeConstraint> sizeConstraint, HierarchyHandling hierarchyHandling, PortConstraints portConstraint) {
		if (layout == null) {
			return;
		}
		layout.setProperty(LayoutOptions.DIRECTION, direction);
		// Uses layoutAlgorithm rather than layeredAlgorithmId; otherwise it matches
		// applyNodeLayoutOptions.
		layout.setProperty(LayoutOptions.ALGORITHM, layoutAlgorithm);
		layout.setProperty(LayoutOptions.SIZE_OPTIONS, sizeOptions);
		layout.setProperty(LayoutOptions.SIZE_CONSTRAINT, sizeConstraint);
		layout.setProperty(LayoutOptions.PORT_CONSTRAINTS, portConstraint);
		layout.setProperty(LayoutOptions.HIERARCHY_HANDLING, hierarchyHandling);
	}

	private void setEdgeLayoutOptions(KEdgeLayout layout, EdgeType type, float thickness) {
		if (layout == null) {
			return;
		}
		if (type != null) {
			layout.setProperty(LayoutOptions.EDGE_TYPE, type);
		}
		layout.setProperty(LayoutOptions.EDGE_ROUTING, edgeRouting());
		layout.setProperty(LayoutOptions.THICKNESS, Math.max(thickness, UMLDiagramAdapterConstants.edgeThicknessValue));
	}

	private PortConstraints fixedSidePortConstraints() {
		return PortConstraints.FIXED_SIDE;
	}

	private String getElementId(IUMLElement element) {
		return (element == null) ? "Root" : element.getName();
	}

	private void setFeedbackOptions(KShapeLayout layout) {
		if (layout == null) {
			return;
		}
		layout.setProperty(Properties.FEEDBACK_EDGES, true);
		layout.setProperty(Properties.SPLINE_SELF_LOOP_PLACEMENT, SelfLoopPlacement.EQUALLY_DISTRIBUTED);
	}

	private HierarchyHandling inheritHierarchy() {
		return HierarchyHandling.INHERIT;
	}

	private EnumSet<SizeConstraint> defaultSizeConstraints() {
		return EnumSet.of(SizeConstraint.MINIMUM_SIZE, SizeConstraint.NODE_LABELS);
	}

	private EnumSet<SizeOptions> defaultSizeOptions() {
		return EnumSet.of(SizeOptions.DEFAULT_MINIMUM_SIZE);
	}

	/**
	 * Sets the measured size, then picks a node label placement. Later checks override earlier
	 * ones, so a label starting with a visibility sign such as "+ getId()" ends top left even if
	 * it contains the class name.
	 */
	private void setLabelSizeAndPlacement(KShapeLayout layout, Point size, KLabel label, IUMLElement linkedElement) {
		if (layout == null) {
			return;
		}
		float measuredWidth = size.x;
		float measuredHeight = size.y;

		layout.setSize(measuredWidth, measuredHeight);

		String text = label.getText();
		if (text.trim().length() > 0) {
			char first = text.trim().charAt(0);
			if (linkedElement instanceof UMLNode) {
				// A label containing the class's full name is centred at the top.
				if (text.contains(((UMLNode) linkedElement).getFullName())) {
					layout.setProperty(LayoutOptions.NODE_LABEL_PLACEMENT, NodeLabelPlacement.insideTopCenter());
				}
			}
			if (first == '+' || first == '#' || first == '-' || first == '~') {
				layout.setProperty(LayoutOptions.NODE_LABEL_PLACEMENT, NodeLabelPlacement.insideTopLeft());
			}
			// A line made only of underscores is placed top left. The guard above keeps an empty
			// text out of this match.
			if (text.trim().matches("_*")) {
				layout.setProperty(LayoutOptions.NODE_LABEL_PLACEMENT, NodeLabelPlacement.insideTopLeft());
			}
		}
		// Set on every label, node and edge labels alike.
		layout.setProperty(LayoutOptions.EDGE_LABEL_PLACEMENT, EdgeLabelPlacement.CENTER);
	}

	private void setPortSide(KShapeLayout layout, PortSide portSide) {
		if (layout == null) {
			return;
		}
		layout.setProperty(LayoutOptions.PORT_SIDE, portSide != null ? portSide : PortSide.UNDEFINED);
		layout.setSize(0, 0);
	}

	private PortSide getPortSide(boolean source) {
		Direction direction = configuration.getOption(UMLConfigKey.direction);
		switch (direction) {
		case RIGHT:
			return source ? PortSide.EAST : PortSide.WEST;
		case DOWN:
			return source ? PortSide.SOUTH : PortSide.NORTH;
		case LEFT:
			return source ? PortSide.WEST : PortSide.EAST;
		case UP:
			return source ? PortSide.NORTH : PortSide.SOUTH;
		default:
			return PortSide.UNDEFINED;
		}
	}

	/**
	 * Same steps as layoutRootNode, but the spacing values come from UMLDiagramAdapterConstants.
	 */
	public void layoutNamedNode(String name, KNode node) {
		if (node == null) {
			return;
		}
		UMLRenderingUtils.styleBlankNode(node);
		addTextLabel(null, name, node);
		KShapeLayout layout = node.getData(KShapeLayout.class);
		if (layout == null) {
			return;
		}
		setRootLayoutOptions(layout);
		setNodePlacement(layout, brandesKoepfPlacement());
		setSpacingOptions(layout);
	}

	private void setNodePlacement(KShapeLayout layout, NodePlacementStrategy placementStrategy) {
		if (layout == null) {
			return;
		}
		// Same pipeline choices as applyNodePlacement.
		layout.setProperty(Properties.NODE_PLACER, placementStrategy);
		layout.setProperty(Properties.GREEDY_SWITCH_TYPE, GreedySwitchType.TWO_SIDED_BEST_OF_UP_OR_DOWN);
		layout.setProperty(Properties.NODE_LAYERING, LayeringStrategy.NETWORK_SIMPLEX);
		layout.setProperty(Properties.CROSS_MIN, CrossingMinimizationStrategy.LAYER_SWEEP);
		layout.setProperty(Properties.FEEDBACK_EDGES, true);
		layout.setProperty(Properties.SPLINE_SELF_LOOP_PLACEMENT, SelfLoopPlacement.EQUALLY_DISTRIBUTED);
	}

	private void setSpacingOptions(KShapeLayout layout) {
		if (layout == null) {
			return;
		}
		// Root spacing taken from UMLDiagramAdapterConstants instead of literals.
		layout.setProperty(LayoutOptions.SPACING, UMLDiagramAdapterConstants.spacing);
		layout.setProperty(LayoutOptions.BORDER_SPACING, UMLDiagramAdapterConstants.borderSpacing);
		layout.setProperty(Properties.EDGE_NODE_SPACING_FACTOR, UMLDiagramAdapterConstants.edgeNodeSpacingFactor);
		layout.setProperty(Properties.EDGE_SPACING_FACTOR, UMLDiagramAdapterConstants.edgeSpacingFactor);
		layout.setProperty(Properties.OBJ_SPACING_IN_LAYER_FACTOR, UMLDiagramAdapterConstants.objSpacingFactor);
	}

	private NodePlacementStrategy brandesKoepfPlacement() {
		return NodePlacementStrategy.BRANDES_KOEPF;
	}

	private void setRootLayoutOptions(KShapeLayout layout) {
		if (layout == null) {
			return;
		}
		// Same root options as applyDiagramLayout, with the algorithm id from layoutAlgorithm.
		layout.setProperty(LayoutOptions.DIRECTION, configuration.getOption(UMLConfigKey.direction));
		layout.setProperty(LayoutOptions.EDGE_ROUTING, edgeRouting());
		layout.setProperty(LayoutOptions.ALGORITHM, layoutAlgorithm);
		layout.setProperty(LayoutOptions.EXPAND_NODES, true);
		layout.setProperty(LayoutOptions.HIERARCHY_HANDLING, HierarchyHandling.INCLUDE_CHILDREN);
	}

	private void addFieldLabels(KNode node, UMLNode umlNode) {
		for (UMLNodeMember signature : umlNode.fields) {
			addTextLabel(signature, signature.getSignature(), node);
		}
	}

	private void addMethodLabels(KNode node, UMLNode umlNode) {
		// With showMethods unset, no method labels are added.
		if (umlNode.showMethods) {
			for (UMLNodeMember signature : umlNode.methods) {
				addTextLabel(signature, signature.getSignature(), node);
			}
			return;
		}
	}

	private void addInnerLabels(KNode node, UMLNode umlNode) {
		// With showNested unset, no nested labels are added.
		if (umlNode.showNested) {
			for (UMLNodeMember signature : umlNode.nestedMembers) {
				addTextLabel(signature, signature.getSignature(), node);
			}
			return;
		}
	}

	private void setNodeSize(KShapeLayout layout, Point size) {
		if (layout == null) {
			return;
		}
		float measuredWidth = size.x;
		float measuredHeight = size.y;

		layout.setSize(measuredWidth, measuredHeight);
		// Used for package title labels, which sit outside the frame, centred at the top.
		layout.setProperty(LayoutOptions.NODE_LABEL_PLACEMENT, NodeLabelPlacement.outsideTopCenter());
	}
}
