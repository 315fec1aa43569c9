/*
 * Turns netlist model objects (gates, ports, connections and their labels) into KIELER KGraph
 * layout data for the layered layout algorithm. A caller feeds each node, port and edge through
 * layoutNode, layoutPort and layoutEdge, which attach an identifier, rendering, labels and layout
 * options to the element's KShapeLayout or KEdgeLayout. applySpacing then reads back the label
 * sizes, port sides and port label placement that those calls stored and turns them into minimum
 * sizes, insets and port spacing. The direction and edge routing given to the constructor feed the
 * options set on every node and on the root, and the direction also decides how border spacing is
 * chosen.
 */
package ro.evvono.dvt.diagrams.netlist;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.kgraph.KLabeledGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.kgraph.KPort;
import de.cau.cs.kieler.core.math.KVector;
import de.cau.cs.kieler.kiml.klayoutdata.KEdgeLayout;
import de.cau.cs.kieler.kiml.klayoutdata.KIdentifier;
import de.cau.cs.kieler.kiml.klayoutdata.KLayoutDataFactory;
import de.cau.cs.kieler.kiml.klayoutdata.KShapeLayout;
import de.cau.cs.kieler.kiml.options.Direction;
import de.cau.cs.kieler.kiml.options.EdgeLabelPlacement;
import de.cau.cs.kieler.kiml.options.EdgeRouting;
import de.cau.cs.kieler.kiml.options.HierarchyHandling;
import de.cau.cs.kieler.kiml.options.LayoutOptions;
import de.cau.cs.kieler.kiml.options.NodeLabelPlacement;
import de.cau.cs.kieler.kiml.options.PortConstraints;
import de.cau.cs.kieler.kiml.options.PortLabelPlacement;
import de.cau.cs.kieler.kiml.options.PortSide;
import de.cau.cs.kieler.kiml.options.SizeConstraint;
import de.cau.cs.kieler.kiml.options.SizeOptions;
import de.cau.cs.kieler.kiml.util.KimlUtil;
import de.cau.cs.kieler.kiml.util.nodespacing.Spacing;
import de.cau.cs.kieler.klay.layered.p3order.CrossingMinimizationStrategy;
import de.cau.cs.kieler.klay.layered.p4nodes.NodePlacementStrategy;
import de.cau.cs.kieler.klay.layered.properties.GreedySwitchType;
import de.cau.cs.kieler.klay.layered.properties.Properties;
import de.cau.cs.kieler.klay.layered.properties.WideNodesStrategy;

import java.util.EnumSet;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.klay.model.KLaySize;
import ro.evvono.dvt.diagrams.klay.model.KLayWrapper;
import ro.evvono.dvt.diagrams.netlist.NLDiagramImporter.Bundle;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLBundleGate;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLPDSwitchGate;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.rendering.NLRenderingUtils;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfiguration;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.DVTPFSupplyPortInfo;
import ro.evvono.dvt.utils.Utils;

/**
 * Helper class that assists the conversion from NL data structures into KIELER graph data structures. Provides methods
 * for applying layout and diagram options on nodes and edges.
 */
public class NLDiagramAdapter {
  /**
   * Direction and edge routing are written into every node's layout options and the root node's
   * options; direction also decides whether border spacing grows with label width or label height.
   */
  private final Direction direction;
  private final EdgeRouting edgeRouting;
  private final String algorithmId;

  /**
   * The layout algorithm id is fixed to the KLay layered algorithm, so every node and the root
   * receive the same ALGORITHM option.
   */
  public NLDiagramAdapter(Direction direction, EdgeRouting edgeRouting) {
    this.direction = direction;
    this.edgeRouting = edgeRouting;
    algorithmId = "de.cau.cs.kieler.klay.layered";
  }

  /**
   * Identifier, rendering and labels are added before the layout options are read from the node,
   * so label sizes already exist when applySpacing later measures them; the port constraints set
   * here can later be replaced by updatePortConstraints.
   */
  public final void layoutNode(KNode node, NLGate gate, Bundle bundle) {
    addIdentifier(node, gate);
    NLRenderingUtils.applyGateRendering(node, gate, bundle);
    addLabels(node, gate, bundle);

    KShapeLayout shapeLayout = node.getData(KShapeLayout.class);
    EnumSet<NodeLabelPlacement> nodeLabelPlacement = nodeLabelPlacement(gate, bundle);
    PortLabelPlacement portLabelPlacement = portLabelPlacement(gate);
    EnumSet<SizeOptions> nodeSizeOptions = nodeSizeOptions(gate);
    EnumSet<SizeConstraint> nodeSizeConstraints = nodeSizeConstraints(gate);
    PortConstraints portConstraints = portConstraints(gate);
    HierarchyHandling hierarchyHandling = hierarchyHandling(gate);
    applyLayoutOptions(shapeLayout, edgeRouting, direction, nodeLabelPlacement, portLabelPlacement, nodeSizeOptions,
      nodeSizeConstraints, portConstraints, hierarchyHandling);

    CrossingMinimizationStrategy crossingMinimizationStrategy = crossingStrategy(gate, bundle);
    setCrossingOptions(shapeLayout, crossingMinimizationStrategy);
  }

  /**
   * Skips elements whose model object is null or unnamed, and keeps the first identifier attached,
   * so repeated calls on the same element add nothing.
   */
  private void addIdentifier(KLabeledGraphElement element, NLAbstractBase base) {
    if (base == null || base.getName() == null) {
      return;
    }

    // Check if anything was already added
    KIdentifier kIdentifier = element.getData(KIdentifier.class);
    if (kIdentifier != null) {
      return;
    }

    // Create new identifier
    KIdentifier identifier = KLayoutDataFactory.eINSTANCE.createKIdentifier();
    identifier.setId(base.getName());
    element.getData().add(identifier);
  }

  /**
   * Port-kind nodes only get the default minimum size, while all other kinds also compute and
   * apply insets so that ports and labels fit inside the node.
   */
  private EnumSet<SizeOptions> nodeSizeOptions(NLGate gate) {
    NLGateKind kind = NLUtils.getGateKind(gate);
    if (kind == NLGateKind.PORT) {
      return EnumSet.of(SizeOptions.DEFAULT_MINIMUM_SIZE);
    }
    return EnumSet.of(SizeOptions.DEFAULT_MINIMUM_SIZE, SizeOptions.COMPUTE_INSETS, SizeOptions.APPLY_ADDITIONAL_INSETS);
  }

  /**
   * An empty constraint set for port-kind nodes means their size is not enlarged by ports or port
   * labels; other kinds must fit their minimum size, ports and port labels.
   */
  private EnumSet<SizeConstraint> nodeSizeConstraints(NLGate gate) {
    NLGateKind kind = NLUtils.getGateKind(gate);
    if (kind == NLGateKind.PORT) {
      return EnumSet.noneOf(SizeConstraint.class);
    }
    return EnumSet.of(SizeConstraint.MINIMUM_SIZE, SizeConstraint.PORTS, SizeConstraint.PORT_LABELS);
  }

  /**
   * Returns null only for a null gate, which applyLayoutOptions then replaces with
   * outside-bottom-center placement.
   */
  private EnumSet<NodeLabelPlacement> nodeLabelPlacement(NLGate gate, Bundle bundle) {
    if (gate == null) {
      return null;
    }

    NLGateKind kind = gate.getKind2();
    // PORT and LOGIC gates get a fixed placement; the other listed kinds break out and fall
    // through to the configuration check below, and any kind not listed returns
    // outside-bottom-center directly.
    switch (kind) {
      case BLOCK:
        break;
      case BUNDLE:
        break;
      case DESIGN:
        break;
      case INSTANCE:
      case POWER_DOMAIN:
        break;
      case POWER_SWITCH:
        break;
      case PORT:
        return NodeLabelPlacement.outsideBottomCenter();
      case LOGIC:
        return NodeLabelPlacement.insideTopCenter();
      case REFACTORING_OK:
        break;
      case REFACTORING_SIDE_EFFECT:
        break;
      case REFACTORING_SIDE_UNCONNECTED:
        break;
      default:
        return NodeLabelPlacement.outsideBottomCenter();
    }

    // placement depends on the configuration
    if (bundle.config.getConfigurations().contains(NLConfiguration.INSTANCE_GATE_LABELS_INSIDE)) {
      return NodeLabelPlacement.insideTopCenter();
    } else {
      return NodeLabelPlacement.outsideBottomCenter();
    }
  }

  /**
   * Every gate gets inside port label placement; computeContainerSpacing relies on this value when
   * it reads PORT_LABEL_PLACEMENT back to size insets.
   */
  private PortLabelPlacement portLabelPlacement(NLGate gate) {
    return PortLabelPlacement.INSIDE;
  }

  /**
   * A null gate falls back to FIXED_SIDE, the same as an ordinary gate.
   */
  private PortConstraints portConstraints(NLGate gate) {
    if (gate == null) {
      return PortConstraints.FIXED_SIDE;
    }

    // Gates drawn as blocks and bundle gates keep their port order fixed; all other gates only fix
    // which side each port sits on.
    if (gate.hasFlag(NLParameters.NLParametersFlag.IS_GATE_AS_BLOCK) || gate instanceof NLBundleGate) {
      return PortConstraints.FIXED_ORDER;
    }
    return PortConstraints.FIXED_SIDE;

  }

  /**
   * The edge thickness comes from edgeThickness and is clamped to at least 1 by setEdgeThickness,
   * so a null connection's 0 ends up as 1.
   */
  public final void layoutEdge(KEdge edge, NLConnection connection, Bundle bundle) {
    addIdentifier(edge, connection);
    NLRenderingUtils.applyConnectionRendering(edge, connection, bundle);
    KEdgeLayout edgeLayout = edge.getData(KEdgeLayout.class);
    float edgeThickness = edgeThickness(connection);
    setEdgeThickness(edgeLayout, edgeThickness);
    addEdgeLabel(edge, connection, bundle);
  }

  /**
   * Only implicit signals get a label on the edge; label creation is skipped when the connection's
   * view label is null.
   */
  private void addEdgeLabel(KEdge edge, NLConnection connection, Bundle bundle) {
    if (connection == null || !connection.isImplicitSignal()) {
      return;
    }

    KLabel label = createLabel(connection.getViewLabel(), edge, connection, bundle);
    if (label == null) {
      return;
    }

    // preferred edge label placement
    KShapeLayout shapeLayout = label.getData(KShapeLayout.class);
    // HEAD placement asks the layouter to put the label near the target end of the edge.
    shapeLayout.setProperty(LayoutOptions.EDGE_LABEL_PLACEMENT, EdgeLabelPlacement.HEAD);
  }

  /**
   * Bundle connections are drawn twice as thick as plain ones; 0 for a null connection is raised
   * to 1 by setEdgeThickness.
   */
  private float edgeThickness(NLConnection connection) {
    if (connection == null) {
      return 0f;
    }
    if (connection.isBundle()) {
      return 2f;
    }
    return 1f;
  }

  /**
   * The port side is stored on the port's layout so computePortInsets can later place its label
   * width or height on the matching side of the parent node.
   */
  public final void layoutPort(KPort port, NLPort nlPort, Bundle bundle) {
    addIdentifier(port, nlPort);

    NLRenderingUtils.applyPortRendering(port, nlPort, bundle);
    addLabels(port, nlPort, bundle);

    KShapeLayout shapeLayout = port.getData(KShapeLayout.class);
    PortSide portSide = portSide(nlPort);
    setPortSide(shapeLayout, portSide);
  }

  /**
   * A null direction leaves the side UNDEFINED, which updatePortConstraints uses to free the
   * parent's port constraints.
   */
  private PortSide portSide(NLPort port) {
    NLPort.NLPortDirection portDirection = NLUtils.directionOfPort(port);
    PortSide side = PortSide.UNDEFINED;
    if (portDirection == null) {
      return side;
    }
    switch (portDirection) {
      case DIR_IN:
        side = PortSide.WEST;
        break;
      case DIR_OUT:
        side = PortSide.EAST;
        break;
      // Any direction other than in or out (for example an inout port) is placed on the west side,
      // like inputs.
      default:
        side = PortSide.WEST;
        break;
    }
    return side;
  }

  /**
   * Port offsets are not computed; always returns {@code null}.
   */
  private KVector portOffset(NLPort port, PortSide side, KLaySize fixedPortLabelDimension) {
    return null;
  }

  /**
   * Adds labels to the given graph element, one for each non-null label line derived from {@code nlBase}.
   */
  public final void addLabels(KLabeledGraphElement graphElement, NLAbstractBase nlBase, Bundle bundle) {

    // Nothing is added when the element, the model object or its view label is null.
    if (graphElement == null || nlBase == null) {
      return;
    }
    String name = nlBase.getViewLabel();
    if (name == null) {
      return;
    }
    // Instance labels get an "[iS] " prefix for incrementally shallow-compiled designs, checked
    // first, or "[S] " for shallow-compiled ones.
    if (nlBase instanceof NLInstanceGate) {
      IRfDesignElement rfDesign = ((NLInstanceGate) nlBase).getDesign();
      if (rfDesign != null && rfDesign.isIncrementalShallowCompiled()) {
        name = "[iS] " + name;
      } else if (rfDesign != null && rfDesign.isShallowCompiled()) {
        name = "[S] " + name;
      }
    }
    NLPort port;
    // Sequential logic ports get a single blank label of four spaces instead of their name, which
    // still gives the port a measured label size.
    if ((nlBase instanceof NLPort) && ((port = (NLPort) nlBase).isSequentialLogicPort())) {
      createLabel("    ", graphElement, nlBase, bundle);
    } else {
      // Five slots hold up to five label lines; createLabel ignores null slots, so only filled
      // slots produce labels, created in index order 0 to 4.
      String[] labels = new String[5];
      int k = name.indexOf("\n");
      // A name with a newline is split at the first one only; for "top\nu1" slot 0 is "top" and
      // slot 1 is "u1", and any later newlines stay inside slot 1.
      if (k > -1) {
        labels[0] = name.substring(0, k);
        labels[1] = name.substring(k + 1, name.length());
        // here we have two labels; power domain info is added only if headless
        if (nlBase instanceof NLInstanceGate && Utils.isHeadless()) {
          DVTPFModel pfModel = NLUtils.getPowerFormatModel((Object) nlBase);
          if (pfModel != null) {
            String domain = pfModel.getDomainForPath(NLUtils.getInstancePath((NLInstanceGate) nlBase));
            DVTPFInfo pfInfo = pfModel.getInfo(domain);
            if (pfInfo != null) {
              DVTPFSupplyPortInfo powerPort = pfInfo.getPowerPort();
              DVTPFSupplyPortInfo groundPort = pfInfo.getGroundPort();
              // The name lines move down to slots 3 and 4 so the domain, power and ground lines
              // come first; if power or ground is missing, slots 1 and 2 keep what they held.
              labels[3] = labels[0];
              labels[4] = labels[1];
              labels[0] = "Domain: " + domain;
              if (powerPort != null && groundPort != null) {
                labels[1] = "Power: " + powerPort.getNetName();
                labels[2] = "Ground: " + groundPort.getNetName();
              }
            }
          }
        }
      } else {
        labels[0] = name;
        // here we have one label; power domain info is added only if headless
        if (nlBase instanceof NLInstanceGate && Utils.isHeadless()) {
          DVTPFModel pfModel = NLUtils.getPowerFormatModel((Object) nlBase);
          if (pfModel != null) {
            String domain = pfModel.getDomainForPath(NLUtils.getInstancePath((NLInstanceGate) nlBase));
            DVTPFInfo pfInfo = pfModel.getInfo(domain);
            if (pfInfo != null) {
              DVTPFSupplyPortInfo powerPort = pfInfo.getPowerPort();
              DVTPFSupplyPortInfo groundPort = pfInfo.getGroundPort();
              // With a single name line the name moves to slot 3, leaving slots 0 to 2 for domain,
              // power and ground.
              labels[3] = labels[0];
              labels[0] = "Domain: " + domain;
              if (powerPort != null && groundPort != null) {
                labels[1] = "Power: " + powerPort.getNetName();
                labels[2] = "Ground: " + groundPort.getNetName();
              }
            }
          }
        }
        // doing ports
        if (nlBase instanceof NLPort && (port = (NLPort) nlBase) == nlBase && nlBase.getGate() instanceof NLInstanceGate) {
          // Extra port lines fill slots from 1 upward in order: qualified name, width text
          // (headless only), then type; for example, without a qualified name and outside headless
          // mode the type lands in slot 1.
          int missingIndex = 1;
          // need checking for fully qualified names
          if (NLUtils.isShowingFullyQualifiedPort((NLAbstractBase) nlBase.getGate())) {
            String Qname = port.getQualifiedName();
            if (Qname != null) {
              labels[missingIndex++] = Qname;
            }
          }
          // need checking for widths in port text
          if (Utils.isHeadless()) {
            String widthText = port.getWidthText();
            if (widthText != null) {
              labels[missingIndex++] = widthText;
            }
          }
          // port type
          String portType = port.getTypeText();
          if (portType != null) {
            labels[missingIndex] = portType;
          }
        }
      }
      // Power switch gates are cut down to two labels, the "PS :" marker and the first line,
      // dropping any other filled slots.
      if (nlBase instanceof NLPDSwitchGate && ((NLPDSwitchGate) nlBase).getKind2() == NLGateKind.POWER_SWITCH) {
        labels = new String[] { "PS :", labels[0] };
      }
      // Null entries are passed through and dropped inside createLabel.
      for (String label : labels) {
        createLabel(label, graphElement, nlBase, bundle);
      }
    }
  }

  /**
   * Returns null for null text so callers can skip placement settings; otherwise the label is
   * attached to the element, rendered and sized at once.
   */
  private KLabel createLabel(String text, KLabeledGraphElement graphElement, NLAbstractBase nlBase, Bundle bundle) {
    if (text == null) {
      return null;
    }

    // Create new label.
    KLabel label = KimlUtil.createInitializedLabel(graphElement);
    // One space on each side pads the measured size, so "PS :" is stored as " PS : " and labelSize
    // trims it before comparing.
    String spacer = " ";
    label.setText(spacer + text + spacer);

    layoutLabel(label, nlBase, bundle);

    return label;
  }

  private void layoutLabel(KLabel label, NLAbstractBase nlBase, Bundle bundle) {
    NLRenderingUtils.applyLabelRendering(label, nlBase, bundle);

    KShapeLayout shapeLayout = label.getData(KShapeLayout.class);
    Point layoutSize = labelSize(label, nlBase);
    setLayoutSize(shapeLayout, layoutSize);
  }

  /**
   * Labels without a model object or font get a zero size.
   */
  private Point labelSize(KLabel label, NLAbstractBase base) {
    if (label == null || base == null) {
      return new Point(0, 0);
    }
    FontData fontData = NLRenderingUtils.createFontData(label);
    if (fontData == null) {
      return new Point(0, 0);
    }
    String lbl = label.getText();
    // Logic gate labels and the power switch marker ignore their text width and use a fixed box
    // derived from one line of the font.
    if (NLUtils.isLogicGate(base) || base instanceof NLPDSwitchGate && "PS :".equals(lbl.trim())) {
      // logic gates and the power switch marker get a size derived from the font line size
      Point lineSize = FontFactory.extractFontsToTempDir().measureLineSize(fontData);
      // With a line size of 8 by 16 the box is 32 wide and 32 high.
      int wdth = 4 * lineSize.x;
      int hgth = 2 * lineSize.y;
      return new Point(wdth, hgth);
    }

    return FontFactory.extractFontsToTempDir().measureString(lbl, fontData);
  }

  /**
   * The size is written directly as the label's width and height, which computeLabelSize and
   * computePortInsets later read back.
   */
  private void setLayoutSize(KShapeLayout shapeLayout, Point layoutSize) {
    if (shapeLayout == null) {
      return;
    }
    shapeLayout.setSize(layoutSize.x, layoutSize.y);
  }

  /**
   * Apply layout options.
   */
  private void applyLayoutOptions(KShapeLayout shapeLayout, EdgeRouting edgeRouting, Direction direction,
    EnumSet<NodeLabelPlacement> nodeLabelPlacement, PortLabelPlacement portLabelPlacement, EnumSet<SizeOptions> sizeOptions,
    EnumSet<SizeConstraint> sizeConstraint, PortConstraints portConstraints, HierarchyHandling hierarchyHandling) {

    if (shapeLayout == null) {
      return;
    }

    // Each null argument is replaced by a fallback below, so the node always gets a complete
    // option set; the algorithm id is set last from the field.
    shapeLayout.setProperty(LayoutOptions.EDGE_ROUTING, edgeRouting != null ? edgeRouting : EdgeRouting.UNDEFINED);

    shapeLayout.setProperty(LayoutOptions.DIRECTION, direction != null ? direction : Direction.UNDEFINED);

    shapeLayout.setProperty(LayoutOptions.NODE_LABEL_PLACEMENT, nodeLabelPlacement != null ? nodeLabelPlacement
      : NodeLabelPlacement.outsideBottomCenter());

    shapeLayout.setProperty(LayoutOptions.PORT_LABEL_PLACEMENT,
      portLabelPlacement != null ? portLabelPlacement : PortLabelPlacement.INSIDE);

    shapeLayout.setProperty(LayoutOptions.SIZE_OPTIONS,
      sizeOptions != null ? sizeOptions : EnumSet.allOf(SizeOptions.class));

    shapeLayout.setProperty(LayoutOptions.SIZE_CONSTRAINT,
      sizeConstraint != null ? sizeConstraint : EnumSet.allOf(SizeConstraint.class));

    shapeLayout.setProperty(LayoutOptions.PORT_CONSTRAINTS, portConstraints != null ? portConstraints
      : PortConstraints.FREE);

    shapeLayout.setProperty(LayoutOptions.HIERARCHY_HANDLING, hierarchyHandling != null ? hierarchyHandling
      : HierarchyHandling.INHERIT);

    shapeLayout.setProperty(LayoutOptions.ALGORITHM, algorithmId);
  }

  /**
   * Every gate uses layer sweep crossing minimization, so the INTERACTIVE fallback in
   * setCrossingOptions is only reached if this returns null.
   */
  private CrossingMinimizationStrategy crossingStrategy(NLGate gate, Bundle bundle) {
    return CrossingMinimizationStrategy.LAYER_SWEEP;
  }

  /**
   * Sets options related to crossing edges.
   */
  private void setCrossingOptions(KShapeLayout shapeLayout, CrossingMinimizationStrategy strategy) {

    if (shapeLayout == null) {
      return;
    }

    // The remaining settings are the same for every node: 0.3 deflection dampening, Brandes-Koepf
    // node placement, two-sided greedy switch, wide nodes kept on one layer and feedback edges
    // disabled.
    shapeLayout.setProperty(Properties.CROSS_MIN, strategy != null ? strategy
      : CrossingMinimizationStrategy.INTERACTIVE);

    // deflection dampening for linear segments
    shapeLayout
      .setProperty(
        Properties.LINEAR_SEGMENTS_DEFLECTION_DAMPENING,
        0.3f);

    shapeLayout.setProperty(Properties.NODE_PLACER, NodePlacementStrategy.BRANDES_KOEPF);
    shapeLayout.setProperty(Properties.GREEDY_SWITCH_TYPE, GreedySwitchType.TWO_SIDED);
    shapeLayout.setProperty(Properties.WIDE_NODES_ON_MULTIPLE_LAYERS, WideNodesStrategy.OFF);
    shapeLayout.setProperty(Properties.FEEDBACK_EDGES, false);
  }

  /**
   * Thickness below 1 is raised to 1, for example 0f for a null connection becomes 1f.
   */
  private void setEdgeThickness(KEdgeLayout edgeLayout, float edgeThickness) {
    if (edgeLayout == null) {
      return;
    }
    edgeThickness = Math.max(edgeThickness, 1f);
    edgeLayout.setProperty(LayoutOptions.THICKNESS, edgeThickness);
  }

  private void setPortSide(KShapeLayout shapeLayout, PortSide portSide) {
    if (shapeLayout == null) {
      return;
    }

    shapeLayout.setProperty(LayoutOptions.PORT_SIDE, portSide != null ? portSide : PortSide.UNDEFINED);
  }

  /**
   * A logic gate includes its children in the layout only when it contains gates; any other gate
   * includes them only when NLUtils reports it as expanded; everything else is laid out
   * separately.
   */
  public HierarchyHandling hierarchyHandling(NLGate gate) {
    boolean includeChildren = gate instanceof NLLogicGate && ((NLLogicGate) gate).hasGates();
    includeChildren = includeChildren || !(gate instanceof NLLogicGate) && NLUtils.isExpanded(gate);
    return includeChildren ? HierarchyHandling.INCLUDE_CHILDREN : HierarchyHandling.SEPARATE_CHILDREN;
  }

  /**
   * Must run after layoutNode and layoutPort, since it reads label sizes, port sides and the port
   * label placement those calls stored; nodes without a wrapped gate or a shape layout are left
   * untouched.
   */
  public final void applySpacing(KNode knode) {
    if (knode == null) {
      return;
    }

    KLayWrapper layWrapper = knode.getData(KLayWrapper.class);
    if (layWrapper == null) {
      return;
    }

    // apply spacing only for gates
    NLAbstractBase nlBase = layWrapper.castTo(NLAbstractBase.class);
    if (!(nlBase instanceof NLGate)) {
      return;
    }

    KShapeLayout shapeLayout = knode.getData(KShapeLayout.class);
    if (shapeLayout == null) {
      return;
    }

    // Label spacing is 0 here, so label sizes below add no extra space, and node spacing is fixed
    // at 20.
    float labelSpacing = 0f;
    shapeLayout.setProperty(LayoutOptions.LABEL_SPACING, labelSpacing);

    float spacing = 20f;
    shapeLayout.setProperty(LayoutOptions.SPACING, spacing);

    NLGate gate = (NLGate) nlBase;
    NLGateKind kind = gate.getKind2();
    // BLOCK and PORT nodes only get a minimum width from their widest label; container-like kinds
    // get full inset and size computation.
    switch (kind) {
      case BLOCK:
        KLaySize labelsSize = computeLabelSize(shapeLayout, knode.getLabels(), labelSpacing);
        shapeLayout.setProperty(LayoutOptions.MIN_WIDTH, labelsSize.width);
        break;
      case BUNDLE:
      case DESIGN:
      case INSTANCE:
      case LOGIC:
      case POWER_DOMAIN:
      case POWER_SWITCH:
      case REFACTORING_OK:
      case REFACTORING_SIDE_EFFECT:
      case REFACTORING_SIDE_UNCONNECTED:
        // computePortInsets runs inside this call before computeLabelSize, so the additional port
        // space it stores exists when the label height is added to its top.
        computeContainerSpacing(gate, shapeLayout, knode.getChildren(), knode.getPorts(), knode.getLabels(), labelSpacing);
        break;
      case PORT:
        KLaySize labelsSize1 = computeLabelSize(shapeLayout, knode.getLabels(), labelSpacing);
        shapeLayout.setProperty(LayoutOptions.MIN_WIDTH, labelsSize1.width);
        break;
      default:
        break;
    }

  }

  /**
   * The minimum width is the left plus right port insets, widened to the widest external label;
   * the minimum height is top plus bottom insets plus the summed label heights.
   */
  private void computeContainerSpacing(NLGate gate, KShapeLayout shapeLayout, List<KNode> children, List<KPort> ports,
    List<KLabel> labels, float labelSpacing) {

    float childWidths = 0f;

    float childHeights = 0f;

    boolean hasChildren = !children.isEmpty();

    // border spacing for these labels and ports
    boolean insidePortLabels =
      shapeLayout.getProperty(LayoutOptions.PORT_LABEL_PLACEMENT) == PortLabelPlacement.INSIDE;

    KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ADAPT, "\nSpacing for node ", gate);

    Spacing.Insets insets = computePortInsets(shapeLayout,
      gate.hasFlag(NLParameters.NLParametersFlag.IS_GATE_WITH_FLOW_CONNECTION), ports, hasChildren,
      insidePortLabels, labelSpacing);

    // For left inset 40 and right inset 30 the width starts at 70, and for top 20 and bottom 10
    // the height starts at 30.
    childWidths += insets.left + insets.right;
    childHeights = (float) Math.max(childHeights, insets.top + insets.bottom);

    // external labels
    if (!NLUtils.isInternalLogicGate(gate)) {
      KLaySize labelsSize = computeLabelSize(shapeLayout, labels, labelSpacing);
      childWidths = Math.max(childWidths, labelsSize.width);
      childHeights += labelsSize.height;
    }

    // The current node size is a lower bound, so the minimum never shrinks below a size already
    // set on the layout.
    float totalWidthsInsets = Math.max(childWidths, shapeLayout.getWidth());
    float totalHeightInsets = Math.max(childHeights, shapeLayout.getHeight());

    shapeLayout.setProperty(LayoutOptions.MIN_WIDTH, totalWidthsInsets);
    shapeLayout.setProperty(LayoutOptions.MIN_HEIGHT, totalHeightInsets);
    KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ADAPT, "Total size ", totalWidthsInsets, "x",
      totalHeightInsets);
  }

  private void setNodeSize(KNode node, KLaySize nodeDimension) {
    if (node == null || nodeDimension == null) {
      return;
    }

    KShapeLayout shapeLayout = node.getData(KShapeLayout.class);
    if (shapeLayout == null) {
      return;
    }

    shapeLayout.setSize(nodeDimension.width, nodeDimension.height);
  }

  /**
   * Returns insets built from the first label of each port on its side, and writes border spacing,
   * port spacing, additional port space and a square size for every port into the layouts.
   */
  private Spacing.Insets computePortInsets(KShapeLayout shapeLayout, boolean isFlowConnection, List<KPort> ports,
    boolean hasChildren, boolean insidePortLabels, float labelSpacing) {
    Spacing.Insets portsInsets = new Spacing.Insets();

    // default values
    float borderSpacing = 15;
    float portSpacing = NLDiagramAdapterConstants.DEFAULT_PORT_SPACING;
    float portWidth = NLDiagramAdapterConstants.DEFAULT_PORT_SIZE.height;

    if (isFlowConnection) {
      portSpacing = NLDiagramAdapterConstants.SIGNAL_PORT_SPACING;
      portWidth = NLDiagramAdapterConstants.SIGNAL_PORT_SIZE.height;
    }

    // iterate through ports and compute insets based on the port position and the labels inside left
    for (KPort port : ports) {
      KPort kPort = port;
      EList<KLabel> labels = kPort.getLabels();
      if (labels == null || labels.isEmpty()) {
        continue;
      }

      KLabel firstLabel = labels.get(0);

      FontData fontData = NLRenderingUtils.createFontData(firstLabel);
      if (fontData != null) {
        Point pointSize = FontFactory.extractFontsToTempDir().measureLineSize(fontData);
        // The port size follows 0.65 of the font line height plus label spacing, rounded down to
        // an even number: a 20-high line gives 13, then 12; port spacing becomes at least 1.3
        // times 2 times that width per label, so 12 with one label gives 31.2.
        float ruleOrterVerticalLabelHeight = (pointSize.y * 0.65f);
        float textWidthAsLabel = (ruleOrterVerticalLabelHeight + labelSpacing);
        textWidthAsLabel = textWidthAsLabel - textWidthAsLabel % 2;
        portWidth = Math.max(portWidth, textWidthAsLabel);
        // port size should comply with the label size and scale accordingly with the labels
        portSpacing = Math.max(portSpacing, 1.3f * 2f * portWidth * labels.size());
      }

      // Inside labels widen the inset on the port's own side and stack their heights along it:
      // east ports set the right inset to the widest label and add heights to the bottom, west
      // ports do the same on the left and top.
      if (insidePortLabels) {
        KLabel label = firstLabel;
        KShapeLayout labelLayout = label.getData(KShapeLayout.class);
        float textHeight = labelLayout.getHeight();
        float textWidth = labelLayout.getWidth() + labelSpacing;
        // With several labels the width is the widest label width, which excludes the spacing
        // added to the first label.
        if (labels.size() > 1) {
          // iterate
          textWidth = Math.max(textWidth, labels.stream().map(l -> l.getData(KShapeLayout.class).getWidth())
            .max(Float::compare).get());
        }
        textHeight += labelSpacing;
        KShapeLayout portLayout = port.getData(KShapeLayout.class);
        PortSide portSide = portLayout.getProperty(LayoutOptions.PORT_SIDE);
        if (portSide == null) {
          continue;
        }
        // Ports with no side set skip the inset and border spacing steps but still get resized in
        // the final loop.
        switch (portSide) {
          case EAST:
            portsInsets.right = Math.max(portsInsets.right, textWidth);
            portsInsets.bottom += textHeight;
            break;
          case WEST:
            portsInsets.left = Math.max(portsInsets.left, textWidth);
            portsInsets.top += textHeight;
            break;
          case NORTH:
            portsInsets.top = Math.max(portsInsets.top, textHeight);
            portsInsets.left += textWidth;
            break;
          case SOUTH:
            portsInsets.bottom = Math.max(portsInsets.bottom, textHeight);
            portsInsets.right += textWidth;
            break;
          default:
            break;
        }
        // Only nodes with children grow their border spacing; for DEFAULT_DIRECTION or LEFT
        // layouts the label width is used, otherwise the label height.
        if (hasChildren) {
          if (direction == NLDiagramAdapterConstants.DEFAULT_DIRECTION
            || direction == Direction.LEFT) {
            borderSpacing = Math.max(borderSpacing, textWidth);
          } else {
            borderSpacing = Math.max(borderSpacing, textHeight);
          }
        }
      }
    }

    shapeLayout.setProperty(LayoutOptions.BORDER_SPACING, borderSpacing);
    KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ADAPT, "Border spacing ", borderSpacing);
    shapeLayout.setProperty(LayoutOptions.PORT_SPACING, portSpacing);
    KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ADAPT, "Port spacing ", portSpacing);

    // The first and third margin values get a fifth of the port spacing, for example 6.24 for a
    // port spacing of 31.2; computeLabelSize may later add to the top of this same object.
    Spacing.Margins topMargin = new Spacing.Margins(0.2f * portSpacing, 0, 0.2f * portSpacing, 0);
    shapeLayout.setProperty(LayoutOptions.ADDITIONAL_PORT_SPACE, topMargin);
    KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ADAPT, "Margins spacing ", topMargin);

    // update all ports with the size
    for (KPort port : ports) {
      KShapeLayout portShapeLayout = port.getData(KShapeLayout.class);
      portShapeLayout.setSize(portWidth, portWidth);
      KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ADAPT, "Port size ", portWidth, "x",
        portWidth, "|", port);
    }

    return portsInsets;
  }

  /**
   * The width is the widest label plus spacing and the height is the sum of all label heights plus
   * spacing each; two labels 12 high with spacing 0 give height 24.
   */
  private KLaySize computeLabelSize(KShapeLayout shapeLayout, List<KLabel> labels, float spacing) {
    KLaySize labelsSize = KLaySize.create(0.0f, 0.0f);
    if (labels == null || labels.isEmpty()) {
      return labelsSize;
    }

    for (KLabel label : labels) {
      KShapeLayout labelLayout = label.getData(KShapeLayout.class);
      float textWidth = labelLayout.getWidth() + spacing;
      float textHeight = labelLayout.getHeight() + spacing;

      if (labelsSize.width < textWidth) {
        labelsSize.width = textWidth;
      }

      labelsSize.height += textHeight;

    }

    // The node's additional port space is changed in place: its top grows by 1.2 times the summed
    // label height, 28.8 for a height of 24, so ports sit below the labels.
    Spacing.Margins space = shapeLayout.getProperty(LayoutOptions.ADDITIONAL_PORT_SPACE);
    if (space != null) {
      float factor = 1.2f;
      float newSpace = factor * labelsSize.height;
      space.top += newSpace;
      KLayDiagramDebug.logInfo(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ADAPT, "Additional top spacing ", newSpace);
    }
    return labelsSize;
  }

  /**
   * Children are summed side by side from their MIN_WIDTH and MIN_HEIGHT: widths plus spacing are
   * added up and the tallest height is kept, when direction is DEFAULT_DIRECTION or LEFT.
   */
  private KLaySize computeChildrenSize(List<KNode> children, float spacing) {
    KLaySize childrenSize = KLaySize.create(0.0f, 0.0f);
    if (children == null || children.isEmpty()) {
      return childrenSize;
    }

    for (KNode child : children) {
      if (!(direction == NLDiagramAdapterConstants.DEFAULT_DIRECTION
        || direction == Direction.LEFT)) {
        continue;
      }
      KShapeLayout childShapeLayout = child.getData(KShapeLayout.class);
      float childWidth = childShapeLayout.getProperty(LayoutOptions.MIN_WIDTH);
      float childHeight = childShapeLayout.getProperty(LayoutOptions.MIN_HEIGHT);
      childrenSize.width += childWidth + spacing;
      childrenSize.height = Math.max(childrenSize.height, childHeight);
    }
    return childrenSize;
  }

  /**
   * The root expands nodes and lays out its whole hierarchy in one pass, taking edge routing and
   * direction straight from the fields without the fallbacks used in applyLayoutOptions.
   */
  public void applyDefaultNodeOptions(KNode rootNode) {
    if (rootNode == null) {
      return;
    }

    // root node specific settings
    NLRenderingUtils.applyNodeRendering(rootNode);
    KShapeLayout rootNodeLayout = rootNode.getData(KShapeLayout.class);
    rootNodeLayout.setProperty(LayoutOptions.EXPAND_NODES, true);
    rootNodeLayout.setProperty(LayoutOptions.HIERARCHY_HANDLING, HierarchyHandling.INCLUDE_CHILDREN);
    rootNodeLayout.setProperty(LayoutOptions.EDGE_ROUTING, edgeRouting);
    rootNodeLayout.setProperty(LayoutOptions.DIRECTION, direction);
    rootNodeLayout.setProperty(LayoutOptions.ALGORITHM, algorithmId);
    rootNodeLayout.setProperty(LayoutOptions.LABEL_SPACING, 0f);
  }

  /**
   * Should run after layoutNode, which sets the parent's port constraints; a port with an
   * UNDEFINED side makes the parent's constraints FREE so the layouter can choose that port's
   * side.
   */
  public void updatePortConstraints(KPort kPort, KNode parentNode) {
    if (kPort == null || parentNode == null) {
      return;
    }

    KShapeLayout portLayout = kPort.getData(KShapeLayout.class);
    KShapeLayout parentLayout = parentNode.getData(KShapeLayout.class);

    if (portLayout.getProperty(LayoutOptions.PORT_SIDE) == PortSide.UNDEFINED) {
      parentLayout.setProperty(LayoutOptions.PORT_CONSTRAINTS, PortConstraints.FREE);
    }
  }

}
