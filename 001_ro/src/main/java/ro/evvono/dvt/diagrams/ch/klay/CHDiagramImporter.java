/*
 * Builds a KLay layered-layout graph from a CHRoot diagram model: a tree of nodes with ports,
 * edges and labels, each carrying its rendering styles and layout options. toKLay creates an
 * invisible top node and reads display preferences into a Bundle. It then turns the component and
 * design containers into nodes with ports through recursive createContainerNode calls, and adds
 * one edge per visible connection whose endpoints exist. Finally it chains unconnected siblings
 * with layout-only edges and equalizes leaf widths. The Bundle's elements map links model objects
 * to graph elements; node creation fills it and the edge steps read it, so they must run
 * afterwards.
 */
package ro.evvono.dvt.diagrams.ch.klay;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KGraphData;
import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.kgraph.KLabeledGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.kgraph.KPort;
import de.cau.cs.kieler.core.krendering.KForeground;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KRenderingFactory;
import de.cau.cs.kieler.core.krendering.KStyle;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.kiml.klayoutdata.KEdgeLayout;
import de.cau.cs.kieler.kiml.klayoutdata.KIdentifier;
import de.cau.cs.kieler.kiml.klayoutdata.KLayoutDataFactory;
import de.cau.cs.kieler.kiml.klayoutdata.KShapeLayout;
import de.cau.cs.kieler.kiml.options.Alignment;
import de.cau.cs.kieler.kiml.options.EdgeLabelPlacement;
import de.cau.cs.kieler.kiml.options.EdgeType;
import de.cau.cs.kieler.kiml.options.HierarchyHandling;
import de.cau.cs.kieler.kiml.options.LayoutOptions;
import de.cau.cs.kieler.kiml.options.PortSide;
import de.cau.cs.kieler.kiml.util.KimlUtil;
import de.cau.cs.kieler.kiml.util.nodespacing.Spacing;
import de.cau.cs.kieler.klay.layered.p3order.CrossingMinimizationStrategy;
import de.cau.cs.kieler.klay.layered.p4nodes.NodePlacementStrategy;
import de.cau.cs.kieler.klay.layered.p4nodes.bk.CompactionStrategy;
import de.cau.cs.kieler.klay.layered.properties.GreedySwitchType;
import de.cau.cs.kieler.klay.layered.properties.Properties;
import de.cau.cs.kieler.klay.layered.properties.WideNodesStrategy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.IDiagramEngine;
import ro.evvono.dvt.diagrams.ch.model.CHConnection;
import ro.evvono.dvt.diagrams.ch.model.CHContainer;
import ro.evvono.dvt.diagrams.ch.model.CHDesign;
import ro.evvono.dvt.diagrams.ch.model.CHParameters;
import ro.evvono.dvt.diagrams.ch.model.CHPort;
import ro.evvono.dvt.diagrams.ch.model.CHRoot;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.model.CHUVMPort;
import ro.evvono.dvt.diagrams.ch.model.CHUtils;
import ro.evvono.dvt.diagrams.ch.utils.CHAdapters;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.diagrams.ch.utils.ICHFilter;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.klay.model.KLayWrapper;
import ro.evvono.dvt.diagrams.klay.rendering.KLayStyleFactory;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FontFactory;

/**
 * Single enum instance used as the diagram engine; its static language field is shared state
 * overwritten at the start of every toKLay call and read by the label code of that call.
 */
public enum CHDiagramImporter implements IDiagramEngine {
  INSTANCE;

  // strings for designs that come from UVM
  private static final String PULL_IMP_LABEL = "uvm_seq_item_pull_imp";
  private static final String EXPORT_NAME = "seq_item_export";

  /**
   * Set by toKLay before any node or edge is built, and passed to getLabel so type strings and the
   * UVM export check use the root's language.
   */
  private static LanguageKind language;

  /**
   * Per-conversion state handed through the recursive builders: display preferences, depth limit,
   * the model-to-graph map, config, monitor and element counters.
   */
  public static class Bundle {
    public final int fontSize;
    public final boolean decreasingFont;
    public final int depthLimit;
    /**
     * Keyed by model object (container, port or connection) and filled in creation order;
     * createContainerNode uses it to return an existing node, createConnectionEdge to find
     * endpoint nodes and ports, connectSiblings to find sibling nodes.
     */
    public final Map<Object, KGraphElement> elements;
    public final CHConfig config;
    public final DProgressMonitor monitor;
    public int nodeCount;
    public int edgeCount;
    public int portCount;

    private Bundle(int fontSize, boolean decreasingFont, int depthLimit,
      Map<Object, KGraphElement> elements, CHConfig config, DProgressMonitor monitor) {
      super();
      this.fontSize = fontSize;
      this.decreasingFont = decreasingFont;
      this.depthLimit = depthLimit;
      this.elements = elements;
      this.config = config;
      this.monitor = monitor;
    }


    public static Bundle create(int fontSize, boolean decreasingFont, int depthLimit,
    Map<Object, KGraphElement> elements, CHConfig config, DProgressMonitor monitor) {
      return new Bundle(fontSize, decreasingFont, depthLimit, elements, config, monitor);
    }
  }
  
  /**
   * Converts a diagram model into a KLay graph.
   */
  public KNode toKLay(CHRoot root, CHConfig config, DProgressMonitor monitor) throws DCanceledException {
    // Cancellation is checked here and again at each container and connection, so a canceled
    // monitor aborts with DCanceledException part-way through the build.
    monitor.checkCanceled();
    language = root.getLanguage();

    // create top level knode
    KNode topNode = KimlUtil.createInitializedNode();
    KRendering rendering = KRenderingFactory.eINSTANCE.createKRectangle();
    EList<KStyle> styles = rendering.getStyles();

    // Both fill and border use alpha 0, so the top node itself draws nothing and only its children
    // are visible.
    styles.add(KLayStyleFactory.INSTANCE.createBackground(KLayStyleFactory.createColorFromRGB(CHKLayRendering.WHITE), 0));
    styles.add(KLayStyleFactory.INSTANCE.createForeground(KLayStyleFactory.createColorFromRGB(CHKLayRendering.WHITE), 0));
    topNode.getData().add(rendering);
    KShapeLayout layout = topNode.getData(KShapeLayout.class);
    layout.setProperty(LayoutOptions.EXPAND_NODES, true);
    layout.setProperty(LayoutOptions.HIERARCHY_HANDLING, HierarchyHandling.INCLUDE_CHILDREN);
    layout.setProperty(LayoutOptions.ALGORITHM, "de.cau.cs.kieler.klay.layered");
    layout.setProperty(LayoutOptions.LABEL_SPACING, 0f);

    // read configuration
    config.setShowTypes(DVTPlugin.getInstance().getLsPreferenceStore().getBoolean("chdiagrams.show_types"));
    // depthLimit is the root index plus 2, e.g. index 0 gives 2, which caps node depth at 1 so
    // every container is shaded and sized as depth 1.
    Bundle bundle = Bundle.create(
      DVTPlugin.getInstance().getLsPreferenceStore().getInt("chdiagrams.font_size"),
      DVTPlugin.getInstance().getLsPreferenceStore().getBoolean("chdiagrams.decreasing_font"),
      root.getIndex() + 2,
      new LinkedHashMap<Object, KGraphElement>(),
      config,
      monitor
    );

    KNode componentsNode = createContainerNode(root.getComponent(), 0, bundle);
    if (componentsNode != null) {
      topNode.getChildren().add(componentsNode);
    }

    if (root.getDesign() != null) {
      // The design subtree is built after the component subtree with the same bundle, so a
      // container already reached through the components is returned from the map rather than
      // rebuilt.
      KNode designNode = createContainerNode(root.getDesign(), 0, bundle);
      if (designNode != null) {
        topNode.getChildren().add(designNode);
      }
    }

    // Connections are processed only after both container trees exist, because each edge needs its
    // endpoint nodes and ports already present in bundle.elements.
    List<CHConnection> connections = root.getConnections();
    if (connections != null) {
      for (CHConnection connection : connections) {
        createConnectionEdge(connection, bundle);
      }
    }
    // store instance elements to the knode data
    topNode.getData().add(KLayWrapper.wrap(bundle.elements));

    connectSiblings(root.getComponent(), bundle.elements, monitor);
    adjustMinWidths(topNode);

    return topNode;
  }

  /**
   * Returns null for a null or invisible container, which makes callers drop it and its whole
   * subtree; otherwise returns a new or previously built node.
   */
  private KNode createContainerNode(CHContainer container, int depth, Bundle bundle) throws DCanceledException {
    bundle.monitor.checkCanceled();
    if (container == null || !container.isVisible()) return null;
    if (bundle.elements.containsKey(container)) {
      return (KNode) bundle.elements.get(container);
    }

    // Depth rises by one per nesting level but stops at depthLimit - 1; with limit 5, nested
    // containers get depths 1, 2, 3, 4, 4, 4.
    if (depth < bundle.depthLimit - 1) depth++;

    KNode node = KimlUtil.createInitializedNode();
    node.getData().add(KLayWrapper.wrap(container));
    // Registered before ports and children are built so that a repeated visit during this
    // recursion finds the node instead of creating a second one.
    bundle.elements.put(container, node);
    bundle.nodeCount++;

    addIdentifier(node, container.getId());
    // The node already carries its container wrapper at this point, which applyNodeRendering
    // adapts back to a CHContainer for filtering and focus.
    applyNodeRendering(node, bundle.config, bundle.depthLimit, depth);

    float minWidth = 0;
    float minHeight = 0;

    FontData fd = FontFactory.getInstance().getFontData("Ubuntu Mono", bundle.fontSize,
      SWT.BOLD);
    
    // With decreasing fonts the bold base font is derived from depthLimit and the current depth,
    // so nested labels can get a different size than outer ones.
    if (bundle.decreasingFont) {
      fd = FontFactory.getInstance().deriveFontData(fd, bundle.depthLimit, depth);
    }

    // create name and type labels
    Point size = createLabel(node, container.getName(), fd);
    minWidth = size.x;
    minHeight = size.y;
    String typeString = container.getLabel(language, false);
    // A null config counts as showing types; the type label is skipped when the container reports
    // no type string.
    if ((bundle.config == null || bundle.config.isShowTypes()) && typeString != null) {
      minWidth = Math.max(minWidth, createLabel(node, "(" + typeString + ")", fd).x);
      minHeight += minHeight;
      if ((container instanceof CHUVMComponent) && ((CHUVMComponent) container).getLabel() != null) {
        minWidth = Math.max(minWidth, createLabel(node, ((CHUVMComponent) container).getLabel(), fd).x);
        minHeight += minHeight;
      }
    }
    KShapeLayout shapeLayout = node.getData(KShapeLayout.class);
    shapeLayout.setProperty(LayoutOptions.MIN_WIDTH, minWidth);
    shapeLayout.setProperty(LayoutOptions.MIN_HEIGHT, minHeight);

    // apply layout parameters
    shapeLayout.setProperty(LayoutOptions.ALGORITHM, "de.cau.cs.kieler.klay.layered");
    shapeLayout.setProperty(LayoutOptions.HIERARCHY_HANDLING, CHKLayRendering.HIERARCHY_HANDLING);
    shapeLayout.setProperty(LayoutOptions.DIRECTION, CHKLayRendering.LAYOUT_DIRECTION);
    shapeLayout.setProperty(LayoutOptions.EDGE_ROUTING, CHKLayRendering.EDGE_ROUTING);

    shapeLayout.setProperty(LayoutOptions.NODE_LABEL_PLACEMENT, CHKLayRendering.NODE_LABEL_PLACEMENT);
    shapeLayout.setProperty(LayoutOptions.SIZE_OPTIONS, CHKLayRendering.NODE_SIZE_OPTIONS);
    shapeLayout.setProperty(LayoutOptions.SIZE_CONSTRAINT, CHKLayRendering.NODE_SIZE_CONSTRAINTS);
    shapeLayout.setProperty(LayoutOptions.PORT_LABEL_PLACEMENT, CHKLayRendering.PORT_LABEL_PLACEMENT);
    shapeLayout.setProperty(LayoutOptions.PORT_CONSTRAINTS, CHKLayRendering.PORT_CONSTRAINTS);
    shapeLayout.setProperty(LayoutOptions.ALIGNMENT, Alignment.RIGHT);
    shapeLayout.setProperty(LayoutOptions.LABEL_SPACING, 0f);
    shapeLayout.setProperty(LayoutOptions.PORT_SPACING, CHKLayRendering.PORT_SPACING);
    shapeLayout.setProperty(LayoutOptions.SPACING, 20f);
    // Copies the shared NODE_MARGINS before adding to it, and reserves room above the ports for
    // the node labels: with a label height of 32, top grows by 38.4 and bottom by 6.4.
    Spacing.Margins extraSpace = new Spacing.Margins(CHKLayRendering.NODE_MARGINS);
    extraSpace.top += 1.2f * minHeight;
    extraSpace.bottom += 0.2f * minHeight;
    shapeLayout.setProperty(LayoutOptions.ADDITIONAL_PORT_SPACE, extraSpace);
    shapeLayout.setProperty(Properties.CROSS_MIN, CrossingMinimizationStrategy.LAYER_SWEEP);
    shapeLayout.setProperty(Properties.LINEAR_SEGMENTS_DEFLECTION_DAMPENING, 0.3f);
    shapeLayout.setProperty(Properties.NODE_PLACER, NodePlacementStrategy.BRANDES_KOEPF);
    shapeLayout.setProperty(Properties.GREEDY_SWITCH_TYPE, GreedySwitchType.TWO_SIDED);
    shapeLayout.setProperty(Properties.WIDE_NODES_ON_MULTIPLE_LAYERS, WideNodesStrategy.OFF);
    shapeLayout.setProperty(Properties.FEEDBACK_EDGES, false);
    shapeLayout.setProperty(Properties.COMPACTION_STRATEGY, CompactionStrategy.IMPROVE_STRAIGHTNESS);

    // create port nodes
    boolean containsSubNodes = container.getChildren().isEmpty() ? false : true;
    float maxTextWidth = 15f;

    // Starts from the label-based minimum height set above and grows by each port label's height
    // plus 15 for ports outside the design.
    float minPortHeight = shapeLayout.getProperty(LayoutOptions.MIN_HEIGHT);

    for (CHPort port : container.getPorts()) {
      if (!port.isVisible()) continue;
      KPort newPort = KimlUtil.createInitializedPort();
      newPort.getData().add(KLayWrapper.wrap(port));
      node.getPorts().add(newPort);
      // The port is mapped only when visible, so connections to hidden ports find no KPort and are
      // skipped in createConnectionEdge.
      bundle.elements.put(port, newPort);
      bundle.portCount++;

      addIdentifier(newPort, port.getId());
      applyPortRendering(newPort, bundle.config);

      newPort.getData(KShapeLayout.class).setSize(CHKLayRendering.PORT_SIZE, CHKLayRendering.PORT_SIZE);

      // create name and type labels
      Point sz = createLabel(newPort, port.getName(), CHKLayRendering.LABEL_FONT);
      if (containsSubNodes) maxTextWidth = Math.max(maxTextWidth, sz.x);
      // Example: a 14-high name label adds 29, and a type label adds another 29, so a starting
      // height of 32 becomes 90 before the doubling below.
      if (!port.isInDesign()) minPortHeight += sz.y + 15f;
      typeString = port.getLabel(language, false);
      if ((bundle.config == null || bundle.config.isShowTypes()) && typeString != null) {
        sz = createLabel(newPort, "(" + typeString + ")", CHKLayRendering.LABEL_FONT);
        if (containsSubNodes) maxTextWidth = Math.max(maxTextWidth, sz.x);
        if (!port.isInDesign()) minPortHeight += sz.y + 15f;
      }

    }
    // Border spacing is the widest qualifying port label, at least 15.
    shapeLayout.setProperty(LayoutOptions.BORDER_SPACING, maxTextWidth);

    shapeLayout.setProperty(LayoutOptions.MIN_HEIGHT, minPortHeight);

    // all other containers get twice the minimum height
    if (container instanceof CHDesign || container.isInDesign())
      ; else {
        shapeLayout.setProperty(LayoutOptions.MIN_HEIGHT, 2f * shapeLayout.getProperty(LayoutOptions.MIN_HEIGHT));
      }

    // create subnodes
    for (CHContainer child : container.getChildren()) {
      // Children are built with this node's depth, so their own increment gives the next nesting
      // level; invisible children return null and are not attached.
      KNode subnode = createContainerNode(child, depth, bundle);
      if (subnode != null) subnode.setParent(node);
    }

    return node;
  }

  /**
   * Equalizes widths level by level: leaf children of a node get the largest MIN_WIDTH among that
   * node's children, while children with their own children are recursed into instead.
   */
  private void adjustMinWidths(KNode topNode) {
    float maxMinWidth = 0f;

    // find max child width
    for (KNode child : topNode.getChildren()) {
      KShapeLayout childLayout = child.getData(KShapeLayout.class);
      // The maximum covers all children, including design nodes and nodes with children, even
      // though only leaves receive it.
      maxMinWidth = childLayout.getProperty(LayoutOptions.MIN_WIDTH) > maxMinWidth ?
        childLayout.getProperty(LayoutOptions.MIN_WIDTH) : maxMinWidth;
    }

    // apply min width to children
    for (KNode child : topNode.getChildren()) {
      // Design nodes are neither widened nor recursed into, so nothing inside the design subtree
      // is adjusted.
      if (CHAdapters.adapt(child, CHDesign.class) != null) {
        continue;
      }
      if (child.getChildren().isEmpty()) {
        child.getData(KShapeLayout.class).setProperty(LayoutOptions.MIN_WIDTH, maxMinWidth);
      } else {
        adjustMinWidths(child);
      }
    }
  }

  /**
   * Adds a port-less edge used only to influence layout ordering; a null endpoint, such as an
   * invisible sibling with no node, is ignored.
   */
  private void createEdge(KNode source, KNode destination) {
    if (source == null || destination == null)
      return;

    KEdge edge = KimlUtil.createInitializedEdge();
    edge.setSource(source);
    edge.setTarget(destination);
    // Rendering is applied before EDGE_TYPE is set below, so the alpha chosen in
    // applyEdgeRendering reflects the edge type the freshly initialized layout reports at that
    // moment.
    applyEdgeRendering(edge, null);

    KEdgeLayout layout = edge.getData(KEdgeLayout.class);
    layout.setProperty(LayoutOptions.EDGE_TYPE, EdgeType.NONE);
    layout.setProperty(LayoutOptions.THICKNESS, 1f);
  }

  private void createConnectionEdge(CHConnection connection, Bundle bundle) throws DCanceledException {
    bundle.monitor.checkCanceled();
    if (!connection.isVisible()) {
      return;
    }
    // All four endpoint lookups must yield a node or port; a hidden or unbuilt container or port
    // returns null, fails the instanceof test, and no edge is created.
    KGraphElement source = bundle.elements.get(connection.getSource().getParent());
    if (!(source instanceof KNode)) {
      return;
    }
    KGraphElement sourcePort = bundle.elements.get(connection.getSource());
    if (!(sourcePort instanceof KPort)) {
      return;
    }
    KGraphElement dest = bundle.elements.get(connection.getTarget().getParent());
    if (!(dest instanceof KNode)) {
      return;
    }
    KGraphElement destPort = bundle.elements.get(connection.getTarget());
    if (!(destPort instanceof KPort)) {
      return;
    }
    KEdge edge = KimlUtil.createInitializedEdge();
    edge.getData().add(KLayWrapper.wrap(connection));
    // The edge is mapped and counted before its direction is chosen, so the map entry exists for
    // every connection that passed the endpoint checks.
    bundle.elements.put(connection, edge);
    bundle.edgeCount++;

    // When CHUtils.isAncestor holds for the source's parent and the target's parent, the source
    // port is pinned to the west side and the edge is reversed, running from the target port back
    // to the source port.
    if (CHUtils.isAncestor(connection.getSource().getParent(), connection.getTarget().getParent())) {
      sourcePort.getData(KShapeLayout.class).setProperty(LayoutOptions.PORT_SIDE, PortSide.WEST);
      edge.setSource((KNode) dest);
      edge.setSourcePort((KPort) destPort);
      edge.setTarget((KNode) source);
      edge.setTargetPort((KPort) sourcePort);
    } else if (EXPORT_NAME.equals(connection.getTarget().getName())
      && PULL_IMP_LABEL.equals(connection.getTarget().getLabel(language, true))) {
      // A target named seq_item_export whose full label is uvm_seq_item_pull_imp also gets the
      // reversed direction, without changing any port side.
      edge.setSource((KNode) dest);
      edge.setSourcePort((KPort) destPort);
      edge.setTarget((KNode) source);
      edge.setTargetPort((KPort) sourcePort);

    } else {
      edge.setSource((KNode) source);
      edge.setSourcePort((KPort) sourcePort);
      edge.setTarget((KNode) dest);
      edge.setTargetPort((KPort) destPort);
    }

    // UNDIRECTED is set before applyEdgeRendering so that method sees a type other than NONE and
    // draws the edge at alpha 255.
    KEdgeLayout layout = edge.getData(KEdgeLayout.class);

    layout.setProperty(LayoutOptions.EDGE_TYPE, EdgeType.UNDIRECTED);
    layout.setProperty(LayoutOptions.THICKNESS, 1f);

    applyEdgeRendering(edge, bundle.config);

    // label the edge with the UVM port kind, except for connections into the design
    if (connection.getTarget().getParent() instanceof CHDesign) {
      return;
    }

    // Only sources that are UVM ports with a non-null port type add a label, created after the
    // ports are set so isSelfLoop can inspect them.
    CHPort chPort = connection.getSource();
    if (chPort instanceof CHUVMPort) {
      String pType = ((CHUVMPort) chPort).getPortType();
      if (pType != null) {
        createLabel(edge, pType, CHKLayRendering.LABEL_FONT);
      }
    }
  }

  /**
   * Recurses depth-first through the model, and at each level links children that report no
   * connection into rows of invisible edges so the layered layout groups them roughly in a square.
   */
  private void connectSiblings(CHContainer container, Map<Object, KGraphElement> elements,
    DProgressMonitor monitor) throws DCanceledException {
    monitor.checkCanceled();
    if (container == null) {
      return;
    }
    List<CHContainer> siblings = new ArrayList<CHContainer>();
    for (CHContainer child : container.getChildren()) {
      // The recursive call runs for every child, connected or not, so deeper levels are processed
      // regardless of this test.
      if (!child.isConnected()) {
        siblings.add(child);
      }
      connectSiblings(child, elements, monitor);
    }
    // Row length is the floor of the square root of the sibling count; with 0 siblings the loop
    // below does not run, and with 1 to 3 siblings the row length is 1 so every pair is skipped.
    double sqrt = Math.floor(Math.sqrt((double) siblings.size()));
    for (int i = 0; i < siblings.size() - 1; i++) {
      // Consecutive siblings are linked except where i + 1 is a multiple of the row length: 9
      // siblings give rows 0-1-2, 3-4-5 and 6-7-8, and 4 siblings give 0-1 and 2-3.
      if (((i + 1) % sqrt) != 0) {
        createEdge((KNode) elements.get(siblings.get(i)), (KNode) elements.get(siblings.get(i + 1)));
      }
    }
  }

  private Point createLabel(KLabeledGraphElement element, String string, FontData fontData) {
    // The text is padded with one space on each side, and the padded string is what gets measured,
    // so the returned size includes that padding.
    string = " " + string + " ";
    KLabel label = KimlUtil.createInitializedLabel(element);
    label.setText(string);
    // The label carries a wrapper of itself as data, alongside the text rendering added at the
    // end.
    label.getData().add(KLayWrapper.wrap(label));

    KText text = KRenderingFactory.eINSTANCE.createKText();
    EList<KStyle> styles = text.getStyles();
    KForeground forground = KLayStyleFactory.INSTANCE.createForeground(
      KLayStyleFactory.createColorFromRGB(CHKLayRendering.LABEL_FOREGROUND), 255);
    styles.add(forground);
    styles.add(KLayStyleFactory.INSTANCE.createSelectionForeground(
      KLayStyleFactory.createColorFromRGB(CHKLayRendering.NODE_SELECTED_LINE_COLOR), 255));
    styles.add(KLayStyleFactory.INSTANCE.createFontName(fontData.getName()));
    styles.add(KLayStyleFactory.INSTANCE.createFontSize(fontData.getHeight()));
    styles.add(KLayStyleFactory.INSTANCE.createFontBold((fontData.getStyle() & SWT.BOLD) != 0));
    styles.add(KLayStyleFactory.INSTANCE.createFontItalic((fontData.getStyle() & SWT.ITALIC) != 0));

    // Ports wrapping a highlighted UVM port swap the normal label foreground for the highlight
    // colour; this relies on the port's KLayWrapper being added before the label is created.
    if (element instanceof KPort) {
      for (KGraphData data : ((KPort) element).getData()) {
        if (!(data instanceof KLayWrapper)) {
          continue;
        }
        Object obj = ((KLayWrapper) data).getValue();
        if (!(obj instanceof CHUVMPort)) {
          continue;
        }
        if (((CHUVMPort) obj).isValid()) {
          styles.remove(forground);
          styles.add(KLayStyleFactory.INSTANCE.createForeground(
            KLayStyleFactory.createColorFromRGB(CHKLayRendering.EDGE_HIGHLIGHT_COLOR), 255));
        }
      }
    }

    KShapeLayout layout = label.getData(KShapeLayout.class);
    // The measured size becomes the label's layout size and is returned so callers can build node
    // and port minimum sizes from it.
    Point size = FontFactory.getInstance().measureString(string, fontData);
    layout.setSize(size.x, size.y);
    // Labels on an edge whose ports share a node are placed at the head; all other labels use
    // center placement, which only matters for edges.
    layout.setProperty(LayoutOptions.EDGE_LABEL_PLACEMENT,
      isSelfLoop(element) ? EdgeLabelPlacement.HEAD : EdgeLabelPlacement.CENTER);

    label.getData().add(text);

    return size;
  }

  /**
   * True only for an edge with both ports set on the same non-null node; nodes, ports and
   * port-less edges give false.
   */
  private boolean isSelfLoop(KLabeledGraphElement element) {
    if (!(element instanceof KEdge)) {
      return false;
    }
    KPort srcPort = ((KEdge) element).getSourcePort();
    KPort tgtPort = ((KEdge) element).getTargetPort();

    if (srcPort == null || tgtPort == null) {
      return false;
    }

    return srcPort.getNode() != null && (srcPort.getNode() == tgtPort.getNode());
  }

  /**
   * Stores the model id on the graph element as a KIdentifier so the element can be matched to its
   * model object by id.
   */
  private void addIdentifier(KGraphElement element, String id) {
    KIdentifier ident = KLayoutDataFactory.eINSTANCE.createKIdentifier();
    ident.setId(id);
    element.getData().add(ident);
  }

  /**
   * The background is the filter colour when filtering is on and a container filter matches,
   * otherwise NODE_FILL, blended by ColorFactory using the depth limit and this node's depth.
   */
  private void applyNodeRendering(KNode node, CHConfig config, int depthLimit, int depth) {
    KRendering rendering = KRenderingFactory.eINSTANCE.createKRectangle();
    EList<KStyle> styles = rendering.getStyles();
    RGB rgb = CHKLayRendering.NODE_FILL;
    if (config != null && config.isFilterEnabled()) {
      ICHFilter filter =
        config.getFilters().findContainerFilter(CHAdapters.adapt(node, CHContainer.class), config.getFilterContext());
      if (filter != null) {
        rgb = filter.getColor();
      }
    }

    CHContainer container = CHAdapters.adapt(node, CHContainer.class);
    // A focused container gets the selection line colour at width 3; all others use the normal
    // line colour at width 1.
    if (container != null && container.hasFlag(CHParameters.CHParametersFlag.IS_FOCUSED)) {
      styles.add(KLayStyleFactory.INSTANCE.createForeground(KLayStyleFactory.createColorFromRGB(CHKLayRendering.NODE_SELECTED_LINE_COLOR), 255));
      styles.add(KLayStyleFactory.INSTANCE.createLineWidth(3f));
    } else {
      styles.add(KLayStyleFactory.INSTANCE.createForeground(KLayStyleFactory.createColorFromRGB(CHKLayRendering.NODE_LINE_COLOR), 255));
      styles.add(KLayStyleFactory.INSTANCE.createLineWidth(1f));
    }
    styles.add(KLayStyleFactory.INSTANCE.createBackground(
      KLayStyleFactory.createColorFromRGB(ColorFactory.getInstance().blend(rgb, depthLimit, depth)), 255));
    styles.add(KLayStyleFactory.INSTANCE.createLineStyle(CHKLayRendering.NODE_LINE_STYLE));
    styles.add(KLayStyleFactory.INSTANCE.createSelectionBackground(KLayStyleFactory.createColorFromRGB(CHKLayRendering.LIGHT_BLUE), 255));
    styles.add(KLayStyleFactory.INSTANCE.createSelectionForeground(KLayStyleFactory.createColorFromRGB(CHKLayRendering.NODE_SELECTED_LINE_COLOR), 255));
    styles.add(KLayStyleFactory.INSTANCE.createSelectionLineWidth(3f));
    node.getData().add(rendering);
  }

  /**
   * The port fill is the matching port filter's colour when filtering is on, otherwise PORT_COLOR;
   * the outline and selection colours are fixed.
   */
  private void applyPortRendering(KPort port, CHConfig config) {
    KRendering rendering = KRenderingFactory.eINSTANCE.createKRectangle();
    EList<KStyle> styles = rendering.getStyles();

    RGB rgb = CHKLayRendering.PORT_COLOR;
    if (config != null && config.isFilterEnabled()) {
      ICHFilter filter =
        config.getFilters().findPortFilter(CHAdapters.adapt(port, CHPort.class), config.getFilterContext());
      if (config.isFilterEnabled() && filter != null) {
        rgb = filter.getColor();
      }
    }
    styles.add(KLayStyleFactory.INSTANCE.createBackground(KLayStyleFactory.createColorFromRGB(rgb), 255));
    styles.add(KLayStyleFactory.INSTANCE.createForeground(KLayStyleFactory.createColorFromRGB(CHKLayRendering.PORT_LINE_COLOR), 255));

    styles.add(KLayStyleFactory.INSTANCE.createSelectionBackground(KLayStyleFactory.createColorFromRGB(CHKLayRendering.LIGHT_BLUE), 255));

    styles.add(KLayStyleFactory.INSTANCE.createSelectionForeground(KLayStyleFactory.createColorFromRGB(CHKLayRendering.NODE_SELECTED_LINE_COLOR), 255));
    port.getData().add(rendering);
  }

  /**
   * A null config, as passed by createEdge, always keeps EDGE_LINE_COLOR; with filtering on, a
   * matching connection filter supplies the colour.
   */
  private void applyEdgeRendering(KEdge edge, CHConfig config) {
    KRendering rendering = KRenderingFactory.eINSTANCE.createKPolyline();
    EList<KStyle> styles = rendering.getStyles();

    RGB rgb = CHKLayRendering.EDGE_LINE_COLOR;
    if (config != null && config.isFilterEnabled()) {
      ICHFilter filter = config.getFilters().findConnectionFilter(CHAdapters.adapt(edge, CHConnection.class));
      if (config.isFilterEnabled() && filter != null) {
        rgb = filter.getColor();
      }
    }

    // Edges whose type is NONE at call time are drawn with alpha 0, covering both the line and its
    // selection colour; any other type is fully opaque.
    int alpha = 0;
    if (edge.getData(KEdgeLayout.class).getProperty(LayoutOptions.EDGE_TYPE) != EdgeType.NONE) {
      alpha = 255;
    }
    styles.add(KLayStyleFactory.INSTANCE.createLineStyle(CHKLayRendering.EDGE_LINE_STYLE));
    styles.add(KLayStyleFactory.INSTANCE.createForeground(KLayStyleFactory.createColorFromRGB(rgb), alpha));
    styles.add(KLayStyleFactory.INSTANCE.createSelectionForeground(KLayStyleFactory.createColorFromRGB(CHKLayRendering.NODE_SELECTED_LINE_COLOR), alpha));
    styles.add(KLayStyleFactory.INSTANCE.createLineWidth(1f));
    styles.add(KLayStyleFactory.INSTANCE.createSelectionLineWidth(3f));

    edge.getData().add(rendering);
  }
}
