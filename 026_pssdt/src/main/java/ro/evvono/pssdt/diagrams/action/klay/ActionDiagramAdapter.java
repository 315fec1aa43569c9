/*
 * Translates action-diagram model elements into KIELER KGraph elements, with rendering and layout
 * options, so the KLay layered algorithm can place them. Public entry points handle nodes, member
 * nodes, edges, ports, the root and containers. Each one sets a KIdentifier, passes styling to
 * ActionDiagramRenderingUtils, adds padded and measured KLabels, then writes layout properties
 * into the element's KShapeLayout or KEdgeLayout. Label sizes are measured when the labels are
 * created, so setKNodesSpacingInfo must run after the nodes and their member children have their
 * labels, because it sums those sizes into minimum widths and heights. The root and containers lay
 * out top-down with orthogonal routing, while ordinary nodes lay out their content left to right.
 */
package ro.evvono.pssdt.diagrams.action.klay;

import static ro.evvono.pssdt.diagrams.action.klay.ActionDiagramAdapterConstants.*;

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
import de.cau.cs.kieler.klay.layered.properties.ContentAlignment;
import de.cau.cs.kieler.klay.layered.properties.GreedySwitchType;
import de.cau.cs.kieler.klay.layered.properties.Properties;
import de.cau.cs.kieler.klay.layered.properties.SelfLoopPlacement;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.diagrams.klay.model.KLaySize;
import ro.evvono.dvt.diagrams.klay.model.KLayWrapper;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.pssdt.diagrams.action.ADPreferenceBundle;
import ro.evvono.pssdt.diagrams.action.draw.ActionDiagramDrawUtils;
import ro.evvono.pssdt.diagrams.action.model.ActionDiagramEdge;
import ro.evvono.pssdt.diagrams.action.model.ActionDiagramMemberNode;
import ro.evvono.pssdt.diagrams.action.model.ActionDiagramNode;
import ro.evvono.pssdt.diagrams.action.model.ActivityDiagramContainerNode;
import ro.evvono.pssdt.diagrams.action.model.IActionDiagramElement;
import ro.evvono.pssdt.diagrams.action.model.ScenarioDiagramNode;
import ro.evvono.pssdt.diagrams.action.rendering.ActionDiagramRenderingUtils;

public class ActionDiagramAdapter {

	// ================================================== K NODES
	// ===========================================
	public static void setKNodeInfo(KNode kNode, ActionDiagramNode node, ADPreferenceBundle bundle) {
		// The identifier is written only once: setKIdentifier leaves an existing KIdentifier
		// untouched, so a later call keeps the first id.
		setKIdentifier(kNode, getKIdentifier(node));
		ActionDiagramRenderingUtils.renderNode(kNode, node, null, bundle);
		// Labels are added only to a node without children; a node that already holds child KNodes
		// gets no identifier or path label from here.
		if (kNode.getChildren().isEmpty()) {
			setKLabels(kNode, node, bundle.showActionPaths);
		}

		// Each node gets a left-to-right direction, fixed-side ports, inherited hierarchy handling
		// and a minimum size that grows to fit its labels; without a shape layout both setters
		// return and nothing is applied.
		KShapeLayout nodeShapeLayout = kNode.getData(KShapeLayout.class);
		setKNodeLayoutOptions(nodeShapeLayout, Direction.RIGHT, getKNodeSizeOptions(), getKNodeSizeConstraint(),
				getKNodeHierarchyHandling(), getKNodePortContraints());
		setLNodeLayeredOptions(nodeShapeLayout);
	}

	public static void setMemberKNodeInfo(KNode kNode, ActionDiagramNode node, ActionDiagramMemberNode member, ADPreferenceBundle bundle) {
		// Member KNodes carry the owning node's identifier rather than the member's own, while
		// their labels link back to the member.
		setKIdentifier(kNode, node.getIdentifier());
		ActionDiagramRenderingUtils.renderNode(kNode, node, member, bundle);
		setMemberKLabels(kNode, member);

		KShapeLayout nodeShapeLayout = kNode.getData(KShapeLayout.class);
		setKNodeLayoutOptions(nodeShapeLayout, Direction.RIGHT, getKNodeSizeOptions(), getKNodeSizeConstraint(),
				getKNodeHierarchyHandling(), getKNodePortContraints());

		setLNodeLayeredOptions(nodeShapeLayout);
	}

	private static void setMemberKLabels(KNode kNode, ActionDiagramMemberNode member) {
		// Builds one label from the kind name, then the optional struct kind name and optional
		// type, each followed by a space, then the identifier; with a null struct kind and a null
		// type the text is just the kind name, a space and the identifier.
		StringBuilder sb = new StringBuilder();
		sb.append(member.getKind().name()).append(" ");
		if (member.getStructKind() != null) {
			sb.append(member.getStructKind().name()).append(" ");
		}
		if (member.getType() != null) {
			sb.append(member.getType()).append(" ");
		}
		sb.append(member.getIdentifier());
		// Member labels are selectable, so each one keeps a KLayWrapper link to the member.
		setKLabel(member, sb.toString(), kNode, true);

		// The pool, when present, becomes a second selectable label on the same KNode.
		if (member.getPool() != null) {
			setKLabel(member, member.getPool(), kNode, true);
		}
	}

	// ================================================== K EDGES
	// ===========================================

	public static void setKEdgeInfo(KEdge kEdge, ActionDiagramEdge edge, EdgeType edgeType) {
		// A null edge gets the identifier "Root" from getKIdentifier and is rendered as a data
		// edge.
		setKIdentifier(kEdge, getKIdentifier(edge));
		// Flow edges default to ASSOCIATION and all other edges to DIRECTED; a non-null edgeType
		// passed in always wins over these defaults.
		if (edge != null && edge.isFlowEdge()) {
			ActionDiagramRenderingUtils.renderFlowEdge(kEdge);
			if (edgeType == null) {
				edgeType = EdgeType.ASSOCIATION;
			}
		} else {
			ActionDiagramRenderingUtils.renderDataEdge(kEdge);
			if (edgeType == null) {
				edgeType = EdgeType.DIRECTED;
			}
		}
		// Edge labels are selectable; an edge whose label is null gets no label.
		setKLabels(kEdge, edge, false);
		setKEdgeLayoutOptions(kEdge.getData(KEdgeLayout.class), edgeType, getKEdgeThickness());
	}

	// ================================================== SPLITTED K NODE
	// ==========================================

	private static void setKNodeLayoutOptions(KShapeLayout nodeLayout, Direction direction, EnumSet<SizeOptions> nodeSizeOptions,
			EnumSet<SizeConstraint> nodeSizeContraints, HierarchyHandling hierarchyHandling, PortConstraints portConstraints) {
		// Like the other layout setters, this returns silently when the element has no layout
		// data, so the options are simply not applied.
		if (nodeLayout == null) {
			return;
		}

		nodeLayout.setProperty(LayoutOptions.DIRECTION, direction);
		nodeLayout.setProperty(LayoutOptions.ALGORITHM, LAYOUT_ALGORITHM);
		nodeLayout.setProperty(LayoutOptions.SIZE_OPTIONS, nodeSizeOptions);
		nodeLayout.setProperty(LayoutOptions.SIZE_CONSTRAINT, nodeSizeContraints);
		nodeLayout.setProperty(LayoutOptions.PORT_CONSTRAINTS, portConstraints);
		nodeLayout.setProperty(LayoutOptions.HIERARCHY_HANDLING, hierarchyHandling);
	}

	private static void setKEdgeLayoutOptions(KEdgeLayout edgeLayout, EdgeType edgeType, float edgeThickness) {
		if (edgeLayout == null) {
			return;
		}

		// For now, there's a single edge routing type, we don't need
		// controllable preferences.
		if (edgeType != null) {
			edgeLayout.setProperty(LayoutOptions.EDGE_TYPE, edgeType);
		}
		// Orthogonal routing is set on each edge that has a layout, and the thickness never drops
		// below EDGE_COMMON_THICKNESS.
		edgeLayout.setProperty(LayoutOptions.EDGE_ROUTING, getEdgeRouting());
		edgeLayout.setProperty(LayoutOptions.THICKNESS, Math.max(edgeThickness, EDGE_COMMON_THICKNESS));
	}

	private static void setKLabels(KLabeledGraphElement parent, IActionDiagramElement object, boolean showPath) {
		if (parent == null || object == null) {
			return;
		}

		// Only nodes and edges produce labels here; any other element type gets no label.
		if (object instanceof ActionDiagramNode) {
			ActionDiagramNode node = (ActionDiagramNode) object;
			String text = node.getIdentifier();
			if (text == null) {
				return;
			}
			
			// Inferred scenario nodes get a leading asterisk, so the identifier "A" becomes the
			// label text "*A" before padding.
			boolean isInferred = false;
			if (node instanceof ScenarioDiagramNode) {
				isInferred = ((ScenarioDiagramNode) node).isInferred();
			}
			
			setKLabel(object, isInferred ? new StringBuilder("*").append(text).toString() : text, parent, false);
			
			// The path becomes a second, non-selectable label; a null path adds nothing because
			// setKLabel skips null text.
			if (showPath) {
				setKLabel(object, node.getPath(), parent, false);
			}
		} else if (object instanceof ActionDiagramEdge) {
			ActionDiagramEdge edge = (ActionDiagramEdge) object;
			String text = edge.getLabel();
			if (text == null) {
				return;
			}
			setKLabel(edge, text, parent, true);
		}
	}

	private static void setKLabel(IActionDiagramElement object, String text, KLabeledGraphElement parent, boolean selectable) {
		if (text == null) {
			return;
		}
		// The label is attached to parent as soon as it is created, before its text and layout are
		// filled in.
		KLabel label = KimlUtil.createInitializedLabel(parent);
		if (object != null && selectable) {
			// Keep a link to the diagram element
			label.getData().add(KLayWrapper.wrap(object));
		}

		// Add padding
		final String padding = LABEL_PADDING;
		// With a one-space padding, the text "A" becomes " A ", and this padded text is what gets
		// measured for the label size.
		label.setText(new StringBuilder(padding).append(text).append(padding).toString());

		setKLabelInfo(label, object, selectable);
	}

	private static void setKLabelInfo(KLabel label, IActionDiagramElement object, boolean selectable) {
		// A label takes its element's identifier, or "Root" for the null element used by the root
		// title.
		setKIdentifier(label, getKIdentifier(object));

		ActionDiagramRenderingUtils.renderLabel(label, object, selectable);

		// The size is measured from the final padded text and its font, so the text must be set
		// before this call.
		setKLabelLayoutOptions(label.getData(KShapeLayout.class), getKLabelFixedSize(label), label, object);
	}

	// ======================================== LAYOUT INFORMATION WRAPPING
	// =====================================

	private static PortConstraints getKNodePortContraints() {
		return PortConstraints.FIXED_SIDE;
	}

	/**
	 * Only the first identifier sticks: if the element already has a KIdentifier, the new id is
	 * ignored.
	 */
	private static void setKIdentifier(KGraphElement kElement, String id) {
		KIdentifier identifier = kElement.getData(KIdentifier.class);
		if (identifier != null) {
			return;
		}
		identifier = KLayoutDataFactory.eINSTANCE.createKIdentifier();
		identifier.setId(id);
		kElement.getData().add(identifier);
	}

	private static String getKIdentifier(IActionDiagramElement element) {
		if (element == null) {
			// Null elements, such as the root title label or a null edge, are identified as
			// "Root".
			return "Root";
		}
		return element.getIdentifier();
	}

	private static void setLNodeLayeredOptions(KShapeLayout nodeLayout) {
		if (nodeLayout == null) {
			return;
		}

		// Feedback edges and evenly spread spline self loops are set on each ordinary and member
		// node; setRootLNodeLayeredOptions sets the same two for the root and containers.
		nodeLayout.setProperty(Properties.FEEDBACK_EDGES, true);
		nodeLayout.setProperty(Properties.SPLINE_SELF_LOOP_PLACEMENT, SelfLoopPlacement.EQUALLY_DISTRIBUTED);
	}

	private static HierarchyHandling getKNodeHierarchyHandling() {
		return HierarchyHandling.INHERIT;
	}

	private static EnumSet<SizeConstraint> getKNodeSizeConstraint() {
		// MINIMUM_SIZE with NODE_LABELS lets a node grow to fit its labels, and the
		// DEFAULT_MINIMUM_SIZE option gives the floor.
		return EnumSet.of(SizeConstraint.MINIMUM_SIZE, SizeConstraint.NODE_LABELS);
	}

	private static java.util.EnumSet<SizeOptions> getKNodeSizeOptions() {
		return EnumSet.of(SizeOptions.DEFAULT_MINIMUM_SIZE);
	}

	private static void setKLabelLayoutOptions(KShapeLayout layout, Point size, KLabel label, IActionDiagramElement object) {
		if (layout == null) {
			return;
		}

		// The size comes from measuring the text, or is 0 by 0 when no font data is found.
		layout.setSize(size.x, size.y);

		String text = label.getText();
		// Top-center inside placement is set only for node and member-node labels whose text is
		// not blank; the trim removes the padding, so a label built from empty text is skipped.
		if (text.trim().length() > 0 && (object instanceof ActionDiagramNode || object instanceof ActionDiagramMemberNode)) {

			layout.setProperty(LayoutOptions.NODE_LABEL_PLACEMENT, NodeLabelPlacement.insideTopCenter());
		}
		// Center edge-label placement is set on every label, whatever its element type.
		layout.setProperty(LayoutOptions.EDGE_LABEL_PLACEMENT, EdgeLabelPlacement.CENTER);
	}

	private static Point getKLabelFixedSize(KLabel label) {
		if (label == null) {
			return new Point(0, 0);
		}
		// A zero size is returned for a null label or when the label has no font data.
		FontData fontData = ActionDiagramRenderingUtils.getFontData(label);
		if (fontData == null) {
			return new Point(0, 0);
		}

		return FontFactory.getInstance().measureString(label.getText(), fontData);
	}

	private static float getKEdgeThickness() {
		return EDGE_COMMON_THICKNESS;
	}

	// ================================================== K PORT
	// ===========================================

	public static void setKPortInfo(KPort port, String portID, boolean isOutgoing, boolean isDataPort) {
		// The port gets the given id, a zero size and a side chosen by getKPortSide.
		setKIdentifier(port, portID);
		ActionDiagramRenderingUtils.renderPort(port);
		setKPortLayoutOptions(port.getData(KShapeLayout.class), getKPortSide(isOutgoing, isDataPort));
	}

	private static void setKPortLayoutOptions(KShapeLayout portLayout, PortSide side) {
		if (portLayout == null) {
			return;
		}
		portLayout.setProperty(LayoutOptions.PORT_SIDE, side != null ? side : PortSide.UNDEFINED);
		// Ports are sized 0 by 0, so only their side and position take part in layout.
		portLayout.setSize(0, 0);
	}

	private static PortSide getKPortSide(boolean isOutgoing, boolean isDataPort) {
		// Outgoing data ports go EAST, outgoing flow ports SOUTH, incoming data ports WEST and
		// incoming flow ports NORTH, so flow edges enter from the top and leave from the bottom,
		// and data edges run left to right.
		return isOutgoing ? (isDataPort ? PortSide.EAST : PortSide.SOUTH) : isDataPort ? PortSide.WEST : PortSide.NORTH;
	}

	// ================================================== K NODE SPACING
	public static void setKNodesSpacingInfo(Map<ActionDiagramNode, KNode> kNodes) {
		// Only the KNode values are sized; the map keys are not read.
		if (kNodes == null || kNodes.isEmpty())
			return;

		for (KNode kNode : kNodes.values()) {
			// Get information computed for the node itself
			KShapeLayout nodeLayout = kNode.getData(KShapeLayout.class);
			if (nodeLayout == null)
				continue;

			// Starts from the node's own label block: the widest label plus twice the spacing, and
			// the summed heights of the non-blank labels.
			KLaySize size = getKNodeSpacingInfo(nodeLayout, kNode.getLabels(), DEFAULT_NODE_LABEL_SPACING);

			// First pass: each member child gets its own minimum height, the width grows to the
			// widest of the parent and children, and the heights stack. For example, a parent
			// block of 68 by 18 with children of 50 by 18 and 80 by 18 gives a width of 80 and a
			// height of 54.
			for (KNode child : kNode.getChildren()) {
				KShapeLayout childLayout = child.getData(KShapeLayout.class);
				if (childLayout == null)
					continue;

				KLaySize localNew = getKNodeSpacingInfo(childLayout, child.getLabels(), DEFAULT_MEMBER_LABEL_SPACING);

				childLayout.setProperty(LayoutOptions.MIN_HEIGHT, localNew.height);
				size.width = Math.max(size.width, localNew.width);
				size.height += localNew.height;
			}

			// A second pass is needed because the shared width is known only after every child has
			// been measured; each child is then widened to it so the members line up.
			for (KNode child : kNode.getChildren()) {
				KShapeLayout childLayout = child.getData(KShapeLayout.class);
				if (childLayout == null)
					continue;

				childLayout.setProperty(LayoutOptions.MIN_WIDTH, size.width);
			}
			// The parent's minimum size covers its own labels plus all of its stacked children.
			nodeLayout.setProperty(LayoutOptions.MIN_HEIGHT, size.height);
			nodeLayout.setProperty(LayoutOptions.MIN_WIDTH, size.width);
		}
	}

	private static KLaySize getKNodeSpacingInfo(KShapeLayout nodeLayout, List<KLabel> labels, float labelSpacing) {
		// Measuring also writes these spacing options on the layout as a side effect, with zero
		// node spacing and zero border spacing.
		nodeLayout.setProperty(LayoutOptions.LABEL_SPACING, labelSpacing);
		nodeLayout.setProperty(LayoutOptions.BORDER_SPACING, DEFAULT_NODE_BORDER_SPACING);
		nodeLayout.setProperty(LayoutOptions.SPACING, DEFAULT_NODE_SPACING);

		return computeSpaceForNodeLabels(labels, labelSpacing);
	}

	private static KLaySize computeSpaceForNodeLabels(List<KLabel> nodeLabels, float labelSpacing) {
		KLaySize size = KLaySize.create(0f, 0f);

		if (nodeLabels == null || nodeLabels.isEmpty()) {
			return size;
		}

		for (KLabel nodeLabel : nodeLabels) {
			// Each label is expected to carry a KShapeLayout here.
			KShapeLayout labelLayout = nodeLabel.getData(KShapeLayout.class);
			// The width counts every label, blank ones included, padded by labelSpacing on both
			// sides; the height adds only non-blank labels. With a spacing of 4, labels of 40 by
			// 10 and 60 by 12 give a width of 68 and a height of 18 + 20 = 38.
			float lWidth = labelLayout.getWidth() + 2 * labelSpacing;
			float lHeight = labelLayout.getHeight() + 2 * labelSpacing;
			if (size.width < lWidth) {
				size.width = lWidth;
			}

			if (nodeLabel.getText().trim().isEmpty()) {
				continue;
			}

			size.height += lHeight;
		}

		return size;
	}

	public static void setRootKNodeInfo(String title, KNode root) {
		if (root == null) {
			return;
		}

		// A root that maps to an activity container is left alone here; containers are set up by
		// setContainerKNodeInfo.
		Object diagramObject = ActionDiagramDrawUtils.getActionDiagramObjectFromKElement(root);
		if (diagramObject instanceof ActivityDiagramContainerNode) {
			return;
		}

		// Add an invisible rectangle node (no border) to delineate the root
		// KNode (scenario)
		// and give it a name (title = 'scenario name')
		ActionDiagramRenderingUtils.renderDummyGate(root);
		// The title label has no element, so it is not selectable and gets the id "Root"; a null
		// title adds no label.
		setKLabel(null, title, root, false);

		KShapeLayout layout = root.getData(KShapeLayout.class);
		if (layout == null) {
			return;
		}

		// The root lays out top-down with orthogonal edges, expands its nodes and includes its
		// children in one layout, then gets Brandes-Koepf placement and the root spacing.
		setRootKNodeLayoutOptions(layout);
		setRootLNodeLayeredOptions(layout, getRootKNodePlacement());
		setRootKNodeSpacingOptions(layout);
	}

	private static void setRootLNodeLayeredOptions(KShapeLayout nodeLayout, NodePlacementStrategy nodePlacementStrategy) {
		if (nodeLayout == null) {
			return;
		}

		// Shared by the root and containers: Brandes-Koepf placement, network simplex layering,
		// layer-sweep crossing minimization with the two-sided greedy switch, and the same
		// feedback-edge and self-loop settings as ordinary nodes.
		nodeLayout.setProperty(Properties.NODE_PLACER, nodePlacementStrategy);
		nodeLayout.setProperty(Properties.GREEDY_SWITCH_TYPE, GreedySwitchType.TWO_SIDED_BEST_OF_UP_OR_DOWN);
		nodeLayout.setProperty(Properties.NODE_LAYERING, LayeringStrategy.NETWORK_SIMPLEX);
		nodeLayout.setProperty(Properties.CROSS_MIN, CrossingMinimizationStrategy.LAYER_SWEEP);
		nodeLayout.setProperty(Properties.FEEDBACK_EDGES, true);
		nodeLayout.setProperty(Properties.SPLINE_SELF_LOOP_PLACEMENT, SelfLoopPlacement.EQUALLY_DISTRIBUTED);
	}

	private static void setRootKNodeSpacingOptions(KShapeLayout nodeLayout) {
		if (nodeLayout == null) {
			return;
		}
		// Uses a spacing of 50 between objects and a border of 12, with each spacing factor set to
		// 1.
		nodeLayout.setProperty(LayoutOptions.SPACING, DEFAULT_ROOT_SPACING);
		nodeLayout.setProperty(LayoutOptions.BORDER_SPACING, DEFAULT_ROOT_BORDER_SPACING);
		nodeLayout.setProperty(Properties.EDGE_NODE_SPACING_FACTOR, DEFAULT_ROOT_EDGE_NODE_FACTOR);
		nodeLayout.setProperty(Properties.EDGE_SPACING_FACTOR, DEFAULT_ROOT_EDGE_FACTOR);
		nodeLayout.setProperty(Properties.OBJ_SPACING_IN_LAYER_FACTOR, DEFAULT_ROOT_OBJ_SPACING_IN_LAYER_FACTOR);
	}

	private static NodePlacementStrategy getRootKNodePlacement() {
		return NodePlacementStrategy.BRANDES_KOEPF;
	}

	private static EdgeRouting getEdgeRouting() {
		return EdgeRouting.ORTHOGONAL;
	}

	private static void setRootKNodeLayoutOptions(KShapeLayout nodeLayout) {
		if (nodeLayout == null) {
			return;
		}
		nodeLayout.setProperty(LayoutOptions.DIRECTION, Direction.DOWN);
		nodeLayout.setProperty(LayoutOptions.EDGE_ROUTING, getEdgeRouting());
		nodeLayout.setProperty(LayoutOptions.ALGORITHM, LAYOUT_ALGORITHM);
		nodeLayout.setProperty(LayoutOptions.EXPAND_NODES, true);
		// INCLUDE_CHILDREN lays out nested nodes in the same run, unlike ordinary nodes, which use
		// INHERIT.
		nodeLayout.setProperty(LayoutOptions.HIERARCHY_HANDLING, HierarchyHandling.INCLUDE_CHILDREN);
	}

	protected static void setContainerKNodeInfo(KNode kNode, ActivityDiagramContainerNode node) {
		// A null KNode or a null container node makes this call do nothing.
		if (kNode == null || node == null) {
			return;
		}

		// Set node Identifier
		setKIdentifier(kNode, getKIdentifier(node));

		// Set node label
		setKLabel(node, node.getIdentifier(), kNode, false);

		// Set node style
		ActionDiagramRenderingUtils.renderContainerNode(kNode);

		// The container's label is not selectable; spacing runs last because it measures the label
		// added above.
		KShapeLayout nodeShapeLayout = kNode.getData(KShapeLayout.class);
		setContainerKNodeLayoutOptions(nodeShapeLayout);
		setContainerKNodeLayeredOptions(nodeShapeLayout);

		// This will also set KNode's size options
		setContainerKNodeSpacingInfo(kNode);
	}

	private static void setContainerKNodeLayoutOptions(KShapeLayout nodeLayout) {
		if (nodeLayout == null) {
			return;
		}

		// Containers follow the root's top-down orthogonal setup but also get the node size
		// constraint, fixed-side ports and centered content.
		nodeLayout.setProperty(LayoutOptions.DIRECTION, Direction.DOWN);
		nodeLayout.setProperty(LayoutOptions.EDGE_ROUTING, getEdgeRouting());
		nodeLayout.setProperty(LayoutOptions.ALGORITHM, LAYOUT_ALGORITHM);
		nodeLayout.setProperty(LayoutOptions.SIZE_CONSTRAINT, getKNodeSizeConstraint());
		nodeLayout.setProperty(LayoutOptions.PORT_CONSTRAINTS, getKNodePortContraints());
		nodeLayout.setProperty(LayoutOptions.EXPAND_NODES, true);
		nodeLayout.setProperty(LayoutOptions.HIERARCHY_HANDLING, HierarchyHandling.INCLUDE_CHILDREN);

		// Move root element in the middle of the layer
		nodeLayout.setProperty(Properties.CONTENT_ALIGNMENT, ContentAlignment.centerCenter());
	}

	private static void setContainerKNodeLayeredOptions(KShapeLayout nodeLayout) {
		setRootLNodeLayeredOptions(nodeLayout, getRootKNodePlacement());
	}

	private static void setContainerKNodeSpacingInfo(KNode kNode) {
		if (kNode == null) {
			return;
		}

		KShapeLayout nodeLayout = kNode.getData(KShapeLayout.class);
		if (nodeLayout == null) {
			return;
		}

		// Containers use the root spacing between their children but the node label spacing for
		// their own labels.
		nodeLayout.setProperty(LayoutOptions.LABEL_SPACING, DEFAULT_NODE_LABEL_SPACING);
		nodeLayout.setProperty(LayoutOptions.SPACING, DEFAULT_ROOT_SPACING);
		nodeLayout.setProperty(LayoutOptions.BORDER_SPACING, DEFAULT_ROOT_BORDER_SPACING);
		nodeLayout.setProperty(Properties.EDGE_NODE_SPACING_FACTOR, DEFAULT_ROOT_EDGE_NODE_FACTOR);
		nodeLayout.setProperty(Properties.EDGE_SPACING_FACTOR, DEFAULT_ROOT_EDGE_FACTOR);
		nodeLayout.setProperty(Properties.OBJ_SPACING_IN_LAYER_FACTOR, DEFAULT_ROOT_OBJ_SPACING_IN_LAYER_FACTOR);

		KLaySize size = computeSpaceForNodeLabels(kNode.getLabels(), DEFAULT_NODE_LABEL_SPACING);

		EList<KNode> children = kNode.getChildren();
		// With no child list, the container's minimum size is just its label block.
		if (children == null) {
			nodeLayout.setProperty(LayoutOptions.MIN_HEIGHT, size.height);
			nodeLayout.setProperty(LayoutOptions.MIN_WIDTH, size.width);
			return;
		}

		// Children stack vertically and the widest one sets the width, as in setKNodesSpacingInfo,
		// but here children get no shared minimum width and are measured with the node label
		// spacing.
		for (KNode child : children) {
			KShapeLayout childLayout = child.getData(KShapeLayout.class);
			if (childLayout == null) {
				continue;
			}

			KLaySize localNew = getKNodeSpacingInfo(childLayout, child.getLabels(), DEFAULT_NODE_LABEL_SPACING);

			childLayout.setProperty(LayoutOptions.MIN_HEIGHT, localNew.height);
			size.width = Math.max(size.width, localNew.width);
			size.height += localNew.height;
		}

		nodeLayout.setProperty(LayoutOptions.MIN_HEIGHT, size.height);
		nodeLayout.setProperty(LayoutOptions.MIN_WIDTH, size.width);
	}

}
