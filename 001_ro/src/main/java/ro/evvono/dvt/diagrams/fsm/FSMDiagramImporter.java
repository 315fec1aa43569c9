/*
 * Builds a KIELER graph from an FSMModel. importDiagram walks the model breadth-first, creating a
 * child node per reached state and an edge per non-empty transition under a fresh root, then lets
 * FSMDiagramAdapter lay out the nodes and configure the root. A Bundle carries the root, the
 * state-to-node map, the model and the monitor through the walk, and counts what was created. A
 * node is created when its state is first seen, whether from a state visit or a transition end,
 * and later requests return that same node. The configuration decides tooltips and whether each
 * edge gets its own ports.
 */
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
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration.EnforceTransitionPortsOption;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration.FSMDiagramConfigurationKey;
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

/**
 * Imports an FSM model into a graph of nodes and edges.
 * <p>
 * Imports an {@link FSMModel} and converts it into a KNode drawing.
 */
public class FSMDiagramImporter {


	private final FSMDiagramAdapter adapter;
	private final FSMDiagramConfiguration configuration;

  public FSMDiagramImporter(FSMDiagramAdapter adapter, FSMDiagramConfiguration configuration) {
    this.adapter = adapter;
    this.configuration = configuration;
  }

  /**
   * Pairs the importer with an adapter built from the same configuration object.
   */
  public static FSMDiagramImporter create(FSMDiagramConfiguration configuration) {
    return new FSMDiagramImporter(new FSMDiagramAdapter(configuration), configuration);
  }

	/**
	 * Used to handle state traversal between steps.
	 * 
	 */
	public static class Bundle {
		public final KNode graph;
		/**
		 * Insertion-ordered, so nodes keep the order in which the walk first reached their states;
		 * layoutNodes receives them in that order.
		 */
		public final Map<FSMState, KNode> nodes;
		public final FSMModel model;
		public final DProgressMonitor monitor;


		/**
		 * Raised only when a new node or edge is made, so a state reached several times counts
		 * once.
		 */
		public int nodeCount;
		public int edgeCount;

		private Bundle(KNode graph, 
						Map<FSMState, KNode> nodes, 
						FSMModel model, 
						DProgressMonitor monitor) {
			this.graph = graph;
			this.nodes = nodes;
			this.model = model;
			this.monitor = monitor;
		}

		public static Bundle create(KNode graph, 
									Map<FSMState, KNode> nodes, 
									FSMModel model,
									DProgressMonitor monitor) {
			return new Bundle(graph, nodes, model, monitor);
		}
	}

	/**
	 * Uses the called adapters for configuring nodes and edges. 
	 * This method will call other methods for importing diagrams
	 */
	public KNode importDiagram(String diagramName, FSMModel fsmModel, 
								DProgressMonitor monitor) throws DCanceledException {
		// A cancelled run throws DCanceledException here, before any graph is created.
		monitor.checkCanceled();
		final Bundle bundle = Bundle.create(KimlUtil.createInitializedNode(), new LinkedHashMap<FSMState, KNode>(), fsmModel, monitor);
		// traverse and create nodes and edges also
		traverse(monitor, bundle);
		// For a null or empty model traverse adds nothing, so the report shows zero nodes and
		// edges and an empty root is still configured and returned.
		monitor.report("Nodes: " + bundle.nodeCount + "\nEdges: " + bundle.edgeCount);
		// layout the nodes
		adapter.layoutNodes(bundle.nodes.values());
		// configure the root node
		adapter.configureRootNode(diagramName, bundle.graph);
		return bundle.graph;
	}

	/**
	 * Used to traverse the FSM created, it will create nodes and edges
	 */
	private void traverse(final DProgressMonitor monitor , final Bundle bundle) {
		if (bundle.graph == null || bundle.model == null || bundle.model.isEmpty()) {
			return;
		}
		// Both visitors go through createStateNode, so a transition met before its states still
		// gets both end nodes.
		FSMExecutors.newBfsExecutor().init(bundle.model, false, monitor)
		.addVisitor(new FSMVisitors.StateVisitor() {
			@Override
			public void visitState(IFSMState state) {
				createStateNode((FSMState) state, bundle);
			}
		}).addVisitor(new FSMVisitors.TransitionVisitor() {
			@Override
			public void visitTransition(IFSMTransition transition) {
				createTransitionEdge((FSMTransition) transition, bundle);
			}
		}).execute();
	}

	/**
	 * When we want to add a new state, we create a node but first we check if it already exists
	 */
	private KNode createStateNode(FSMState state, Bundle bundle) {
		// A null state gives no node, which makes createTransitionEdge drop an edge with a missing
		// end.
		if (state == null) {
			return null;
		}
		// Reuse keeps exactly one node per state, however many times the state is reached.
		if (bundle.nodes.containsKey(state)) {
			return bundle.nodes.get(state);
		}
		KNode node = KimlUtil.createInitializedNode();
		bundle.nodes.put(state, node);
		bundle.nodeCount++;

		// set graph element property in state
		state.setGraphNode(node);
		// The node carries the state wrapped for layout, and the state keeps a link back to the
		// node.
		node.getData().add(KLayWrapper.wrap(state));
		if (configuration.contains(FSMDiagramConfigurationKey.tooltip)) {
			// Tooltip text comes from stateLabel and is added only when the tooltip key is
			// present.
			node.getData().add(FSMTooltipDataWrapper.forTitle(stateLabel(state)));
		}
		// The node becomes a child of the root before the adapter configures it.
		bundle.graph.getChildren().add(node);
		// use the adapter to configure this node
		adapter.configureNode(node, state);
		return node;
	}
	
	/**
	 * Each time we add a new edge, we may also add ports (source and target)
	 */
	private KEdge createTransitionEdge(FSMTransition transition, Bundle bundle) {
		// Empty transitions, as FSMUtils judges them, produce no edge and create no nodes for
		// their ends.
		if (FSMUtils.isEmptyTransition(transition)) {
			return null;
		}
		// Ends are fetched or created here, so an edge may create nodes for states the walk has
		// not visited yet.
		final KNode sourceNode = createStateNode((FSMState) transition.getSource(), bundle);
		final KNode targetNode = createStateNode((FSMState) transition.getTarget(), bundle);
		if (sourceNode == null || targetNode == null) {
			// only an edge with two extremities can be created
			return null;
		}
		final KEdge transitionEdge = KimlUtil.createInitializedEdge();
		bundle.edgeCount++;

		// set graph element property in transition
		transition.setGraphEdge(transitionEdge);
		transitionEdge.getData().add(KLayWrapper.wrap(transition));
		if (configuration.contains(FSMDiagramConfigurationKey.tooltip)) {
			transitionEdge.getData().add(FSMTooltipDataWrapper.forTitle(transition.getInput().toString()));
		}
		
		// A missing enforceTransitionPorts entry reads as null, which is not NONE, so ports are
		// then created as for ALL_STATES.
		EnforceTransitionPortsOption enforceTransitionPorts = configuration.get(FSMDiagramConfigurationKey.enforceTransitionPorts);
		// source
		transitionEdge.setSource(sourceNode);
		if (enforceTransitionPorts != EnforceTransitionPortsOption.NONE) {
			// Each edge gets a new port at each end, so a state with three outgoing transitions
			// ends up with three source ports; source ports always pass true to the adapter.
			KPort sourcePort = KimlUtil.createInitializedPort();
			sourceNode.getPorts().add(sourcePort);
			transitionEdge.setSourcePort(sourcePort);
			// also use an adapter to configure source port
			adapter.configurePort(sourcePort, transition.toString() + ".source", true);
			FSMDebugUtils.debug("Created source port for transition " + transition);
		}
		// target
		transitionEdge.setTarget(targetNode);
		if (enforceTransitionPorts != EnforceTransitionPortsOption.NONE) {
			KPort targetPort = KimlUtil.createInitializedPort();
			targetNode.getPorts().add(targetPort);
			transitionEdge.setTargetPort(targetPort);
			// also use an adapter to configure target port 
			boolean defaultPort = enforceTransitionPorts == EnforceTransitionPortsOption.ALL_STATES_EXCEPT_INITIAL && transition.getTarget().isInitial();
			adapter.configurePort(targetPort, transition.toString() + ".target", defaultPort);
			FSMDebugUtils.debug("Created target port for transition " + transition);
		}

		// use the adapter to configure this edge
		adapter.configureEdge(transitionEdge, transition);
		
		return transitionEdge;
	}

  /**
   * Wraps a node inside another one and applies default layout options for the new node.
   */
  public KNode wrapNode(KNode fsmGraph) {
    // A null graph still yields a configured, empty root.
    KNode root = KimlUtil.createInitializedNode();
    if (fsmGraph != null) {
      root.getChildren().add(fsmGraph);
    }
    FSMRenderingUtils.applyDefaultNodeRendering(root);
    KShapeLayout layoutData = root.getData(KShapeLayout.class);
    // Nodes may expand, and children are laid out together with the root in one hierarchical run.
    layoutData.setProperty(LayoutOptions.EXPAND_NODES, true);
    layoutData.setProperty(LayoutOptions.HIERARCHY_HANDLING, HierarchyHandling.INCLUDE_CHILDREN);
    return root;
  }

	/**
	 * Worked example: label IDLE with name idle gives IDLE, and label IDLE with name 0 gives IDLE
	 * = 0. A non-empty comment on the named element follows after the line-feed and tab character
	 * references.
	 */
	private String stateLabel(FSMState state) {
		StringBuilder builder = new StringBuilder();
		IRfNamedElement namedElement = state.getNamedElement();
		String label = state.getLabel();
		String sValue = state.getName();
		String comment = "";
		if (namedElement != null) {
			comment = namedElement.getComment();
		}
		builder.append(label);
		if (!label.equalsIgnoreCase(sValue)) {
			builder.append(" = ").append(sValue);
		}
		if (comment != null && !comment.isEmpty()) {
			builder.append("&#10;").append("&#9;").append(comment);
		}
		return builder.toString();
	}

  /**
   * Same breadth-first walk as traverse, but through createNode and createEdge.
   */
  private void traverseModel(DProgressMonitor monitor, Bundle bundle) {
    if (bundle.graph == null || bundle.model == null || bundle.model.isEmpty()) {
      return;
    }

    FSMExecutors.newBfsExecutor().init(bundle.model, false, monitor).addVisitor(new FSMVisitors.StateVisitor() {
      @Override
      public void visitState(IFSMState state) {
        createNode((FSMState) state, bundle);
      }
    }).addVisitor(new FSMVisitors.TransitionVisitor() {
      @Override
      public void visitTransition(IFSMTransition transition) {
        createEdge((FSMTransition) transition, bundle);
      }
    }).execute();
  }

  /**
   * Works like createStateNode, checking the tooltip flag through isSet and building the text with
   * buildTooltip.
   */
  private KNode createNode(FSMState state, Bundle bundle) {
    if (state == null) {
      return null;
    }

    if (bundle.nodes.containsKey(state)) {
      return bundle.nodes.get(state);
    }

    KNode node = KimlUtil.createInitializedNode();
    bundle.nodes.put(state, node);
    bundle.nodeCount++;

    state.setGraphNode(node);
    node.getData().add(KLayWrapper.wrap(state));
    if (configuration.isSet(FSMDiagramConfiguration.FSMDiagramConfigurationKey.tooltip)) {
      node.getData().add(FSMTooltipDataWrapper.forTitle(buildTooltip(state)));
    }

    bundle.graph.getChildren().add(node);
    adapter.configureNode(node, state);
    return node;
  }

  /**
   * Works like createTransitionEdge, but records the edge with setEdge and configures ports and
   * the edge through layoutPort and layoutEdge.
   */
  private KEdge createEdge(FSMTransition transition, Bundle bundle) {
    if (FSMUtils.isEmptyTransition(transition)) {
      return null;
    }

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
      edge.getData().add(FSMTooltipDataWrapper.forTitle(transition.getInput().toString()));
    }

    FSMDiagramConfiguration.EnforceTransitionPortsOption portsOption =
        configuration.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.enforceTransitionPorts);

    // set source
    edge.setSource(sourceNode);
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
      // Here a target port's flag is true only under ALL_STATES_EXCEPT_INITIAL when
      // FSMUtils.isFlaggedState reports the target; source ports again pass true.
      boolean collapse = portsOption == FSMDiagramConfiguration.EnforceTransitionPortsOption.ALL_STATES_EXCEPT_INITIAL
          && FSMUtils.isFlaggedState(transition.getTarget());
      adapter.layoutPort(port, transition.toString() + ".target", collapse);
      FSMDebugUtils.debug("Created target port for transition " + transition);
    }

    adapter.layoutEdge(edge, transition);
    return edge;
  }

  /**
   * Creates a tooltip based on the name and comments for the given state. Format:<br>
   * &lt;label&gt; = &lt;name&gt;<br>
   * &#9;&lt;comment&gt;
   */
  private String buildTooltip(FSMState state) {
    // Produces the same text as stateLabel, reading the comment from state.getElement(); a null
    // element or null comment leaves just the label part.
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
    if (!label.equalsIgnoreCase(name)) {
      builder.append(" = ").append(name);
    }
    if (comment != null && !comment.isEmpty()) {
      builder.append("&#10;&#9;").append(comment);
    }
    return builder.toString();
  }
}
