package ro.evvono.dvt.diagrams.fsm;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.kgraph.KPort;
import de.cau.cs.kieler.kiml.klayoutdata.KShapeLayout;
import de.cau.cs.kieler.kiml.options.HierarchyHandling;
import de.cau.cs.kieler.kiml.options.LayoutOptions;
import de.cau.cs.kieler.kiml.util.KimlUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.fsm.model.FSMModel;
import ro.evvono.dvt.diagrams.fsm.model.FSMState;
import ro.evvono.dvt.diagrams.fsm.model.FSMTransition;
import ro.evvono.dvt.diagrams.fsm.rendering.FSMRenderingUtils;
import ro.evvono.dvt.diagrams.klay.model.KLayWrapper;
import ro.evvono.dvt.fsm.debug.FSMDebugUtils;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;
import ro.evvono.dvt.fsm.utils.FSMExecutors;
import ro.evvono.dvt.fsm.utils.FSMUtils;
import ro.evvono.dvt.fsm.utils.FSMVisitors;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.wizards.specador.FSMTooltipDataWrapper;

/** Imports an {@link FSMModel} and converts it into a KNode drawing. */
public class FSMDiagramImporter {
  /**
   * The adapter and the importer share the same configuration instance.
   */
  private final FSMDiagramAdapter adapter;
  private final FSMDiagramConfiguration configuration;

  public FSMDiagramImporter(FSMDiagramAdapter adapter, FSMDiagramConfiguration configuration) {
    this.adapter = adapter;
    this.configuration = configuration;
  }

  public static FSMDiagramImporter create(FSMDiagramConfiguration configuration) {
    return new FSMDiagramImporter(new FSMDiagramAdapter(configuration), configuration);
  }

  /**
   * Per-import state: the root node, the map from states to nodes, and counters. The map preserves
   * insertion order, so nodes are configured in visiting order.
   */
  public static class Bundle {
    public final KNode root;
    public final Map<FSMState, KNode> nodes;
    public final FSMModel model;
    public final DProgressMonitor monitor;
    public int nodeCount;
    public int edgeCount;

    private Bundle(KNode root, Map<FSMState, KNode> nodes, FSMModel model,
        DProgressMonitor monitor) {
      this.root = root;
      this.nodes = nodes;
      this.model = model;
      this.monitor = monitor;
    }

    public static Bundle create(KNode root, Map<FSMState, KNode> nodes, FSMModel model,
        DProgressMonitor monitor) {
      return new Bundle(root, nodes, model, monitor);
    }
  }

  /**
   * Creates a FSM Diagram root from the model, adding all the children (nodes, ports and edges).
   * 
   * @param name
   *          Name of diagram
   * @param model
   *          Input model to be imported
   */
  public KNode importDiagram(String name, FSMModel model, DProgressMonitor monitor)
      throws DCanceledException {
    monitor.checkCanceled();
    Bundle bundle =
        Bundle.create(KimlUtil.createInitializedNode(), new LinkedHashMap<>(), model, monitor);
    traverseModel(monitor, bundle);

    monitor.reportInfo("Nodes: " + bundle.nodeCount + "\nEdges: " + bundle.edgeCount);

    adapter.configureNodes(bundle.nodes.values());
    adapter.configureRoot(name, bundle.root);

    return bundle.root;
  }

  private void traverseModel(DProgressMonitor monitor, Bundle bundle) {
    // With no model, or an empty one, the result is an empty root with no children.
    if (bundle.root == null || bundle.model == null || bundle.model.isEmpty()) {
      return;
    }

    FSMExecutors.instance().newExecution(bundle.model, false, monitor).withStateVisitor(new FSMVisitors.StateVisitor() {
      @Override
      public void visitState(IFSMState state) {
        createNode((FSMState) state, bundle);
      }
    }).withTransitionVisitor(new FSMVisitors.TransitionVisitor() {
      @Override
      public void visitTransition(IFSMTransition transition) {
        createEdge((FSMTransition) transition, bundle);
      }
    }).run();
  }

  /**
   * Idempotent per state: the first call creates the node, and later calls, including those from
   * edge endpoints, return the same node.
   */
  private KNode createNode(FSMState state, Bundle bundle) {
    if (state == null) {
      return null;
    }

    // Prevents duplicate nodes when a state is reached both directly and as a transition endpoint.
    if (bundle.nodes.containsKey(state)) {
      return bundle.nodes.get(state);
    }

    KNode node = KimlUtil.createInitializedNode();
    bundle.nodes.put(state, node);
    bundle.nodeCount++;

    state.setGraphNode(node);
    node.getData().add(KLayWrapper.wrap(state));
    if (configuration.isSet(FSMDiagramConfiguration.FSMDiagramConfigurationKey.tooltip)) {
      node.getData().add(FSMTooltipDataWrapper.ofTitle(buildTooltip(state)));
    }

    bundle.root.getChildren().add(node);
    adapter.configureNode(node, state);
    return node;
  }

  private KEdge createEdge(FSMTransition transition, Bundle bundle) {
    // Empty transitions produce no edge and are not counted.
    if (FSMUtils.isEmptyTransition(transition)) {
      return null;
    }

    // Creates endpoint nodes on demand, so an edge never points to a state without a node.
    KNode sourceNode = createNode((FSMState) transition.getSource(), bundle);
    KNode targetNode = createNode((FSMState) transition.getTarget(), bundle);
    if (sourceNode == null || targetNode == null) {
      return null;
    }

    KEdge edge = KimlUtil.createInitializedEdge();
    bundle.edgeCount++;

    transition.setEdge(edge);
    edge.getData().add(KLayWrapper.wrap(transition));
    if (configuration.isSet(FSMDiagramConfiguration.FSMDiagramConfigurationKey.tooltip)) {
      // Assumes the transition has a non-null condition when tooltips are enabled.
      edge.getData().add(FSMTooltipDataWrapper.ofTitle(transition.getCondition().toString()));
    }

    FSMDiagramConfiguration.EnforceTransitionPortsOption portsOption =
        configuration.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.enforceTransitionPorts);

    // set source
    edge.setSource(sourceNode);
    // Every edge gets its own fresh port on each end; ports are never shared between edges.
    if (portsOption != FSMDiagramConfiguration.EnforceTransitionPortsOption.NONE) {
      KPort port = KimlUtil.createInitializedPort();
      sourceNode.getPorts().add(port);
      edge.setSourcePort(port);
      adapter.layoutPort(port, transition.toString() + ".source", true);

      FSMDebugUtils.debug("Created source port for transition " + transition);
    }

    // set target
    edge.setTarget(targetNode);
    if (portsOption != FSMDiagramConfiguration.EnforceTransitionPortsOption.NONE) {
      KPort port = KimlUtil.createInitializedPort();
      targetNode.getPorts().add(port);
      edge.setTargetPort(port);
      // With ALL_STATES_EXCEPT_INITIAL, the target port is collapsed only for flagged target
      // states. The source port is always collapsed.
      boolean collapse = portsOption == FSMDiagramConfiguration.EnforceTransitionPortsOption.ALL_STATES_EXCEPT_INITIAL
          && FSMUtils.isFlaggedState(transition.getTarget());
      adapter.layoutPort(port, transition.toString() + ".target", collapse);
      FSMDebugUtils.debug("Created target port for transition " + transition);
    }

    adapter.layoutEdge(edge, transition);
    return edge;
  }

  /**
   * Wraps a node inside another one and applies default layout options for the new node.
   */
  public KNode wrapNode(KNode fsmGraph) {
    KNode root = KimlUtil.createInitializedNode();
    if (fsmGraph != null) {
      root.getChildren().add(fsmGraph);
    }
    FSMRenderingUtils.applyDefaultNodeRendering(root);
    KShapeLayout layoutData = root.getData(KShapeLayout.class);
    layoutData.setProperty(LayoutOptions.EXPAND_NODES, true);
    // INCLUDE_CHILDREN makes the wrapped graph be laid out together with this wrapper.
    layoutData.setProperty(LayoutOptions.HIERARCHY_HANDLING, HierarchyHandling.INCLUDE_CHILDREN);
    return root;
  }

  /**
   * Creates a tooltip based on the name and comments for the given state. Format:<br>
   * &lt;label&gt; = &lt;name&gt;<br>
   * &#9;&lt;comment&gt;
   */
  private String buildTooltip(FSMState state) {
    // The output goes into a markup attribute, so the newline and tab are written as character
    // entities.
    StringBuilder builder = new StringBuilder();

    IRfNamedElement fe = state.getElement();
    String label = state.getLabel();
    String name = state.getName();
    String comment = "";
    // load comment from the element, if any
    if (fe != null) {
      comment = fe.getComment();
    }
    builder.append(label);
    // The name is shown only when it differs from the label, ignoring case. For example, label
    // "IDLE" with name "idle" shows only "IDLE". The label must not be null.
    if (!label.equalsIgnoreCase(name)) {
      builder.append(" = ").append(name);
    }
    if (comment != null && !comment.isEmpty()) {
      builder.append("&#10;&#9;").append(comment);
    }
    return builder.toString();
  }
}
