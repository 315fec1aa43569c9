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
 */
public class FSMDiagramImporter {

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
	 * Used to handle state traversal between steps.
	 * 
	 */
	public static class Bundle {
		public final KNode graph;
		public final Map<FSMState, KNode> nodes;
		public final FSMModel model;
		public final DProgressMonitor monitor;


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
		monitor.checkCanceled();
		// LinkedHashMap keeps nodes in the order the traversal creates them, which is the order
		// handed to the adapter for layout.
		final Bundle bundle = Bundle.create(KimlUtil.createInitializedNode(), new LinkedHashMap<FSMState, KNode>(), fsmModel, monitor);
		// traverse and create nodes and edges also
		traverse(monitor, bundle);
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
		// Nothing is created for an empty model; the caller still gets an empty root node.
		if (bundle.graph == null || bundle.model == null || bundle.model.isEmpty()) {
			return;
		}
		// Breadth-first walk; the same state can be reached from several transitions, so node
		// creation must be idempotent.
		FSMExecutors.newBfsExecutor().forModel(bundle.model, false, monitor)
		.withStateVisitor(new FSMVisitors.StateVisitor() {
			@Override
			public void visit(IFSMState state) {
				createStateNode((FSMState) state, bundle);
			}
		}).withTransitionVisitor(new FSMVisitors.TransitionVisitor() {
			@Override
			public void visit(IFSMTransition transition) {
				createTransitionEdge((FSMTransition) transition, bundle);
			}
		}).execute();
	}

	/**
	 * When we want to add a new state, we create a node but first we check if it already exists
	 */
	private KNode createStateNode(FSMState state, Bundle bundle) {
		// Returns null for a missing state, which makes createTransitionEdge drop that transition.
		if (state == null) {
			return null;
		}
		// Returns the existing node so each state maps to exactly one node and nodeCount counts
		// states once.
		if (bundle.nodes.containsKey(state)) {
			return bundle.nodes.get(state);
		}
		KNode node = KimlUtil.createInitializedNode();
		bundle.nodes.put(state, node);
		bundle.nodeCount++;

		// set graph element property in state
		state.setGraphNode(node);
		node.getData().add(KLayWrapper.wrap(state));
		if (configuration.contains(FSMDiagramConfigurationKey.tooltip)) {
			node.getData().add(FSMTooltipDataWrapper.forTitle(stateLabel(state)));
		}
		bundle.graph.getChildren().add(node);
		// use the adapter to configure this node
		adapter.configureNode(node, state);
		return node;
	}
	
	/**
	 * Each time we add a new edge, we may also add ports (source and target)
	 */
	private KEdge createTransitionEdge(FSMTransition transition, Bundle bundle) {
		// Excluded transitions are skipped before their end states are looked up, so a state
		// reached only through them gets no node from here.
		if (FSMUtils.isExcluded(transition)) {
			return null;
		}
		// Creates either end on demand, since a transition may be visited before its states.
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
		
		// Each transition gets its own fresh ports, so a node with n incident transitions carries
		// n ports; a null option also creates ports because only NONE disables them.
		EnforceTransitionPortsOption enforceTransitionPorts = configuration.get(FSMDiagramConfigurationKey.enforceTransitionPorts);
		// source
		transitionEdge.setSource(sourceNode);
		if (enforceTransitionPorts != EnforceTransitionPortsOption.NONE) {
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
			boolean defaultPort = enforceTransitionPorts == EnforceTransitionPortsOption.ALL_STATES_EXCEPT_INITIAL && FSMUtils.isInitialState(transition.getTarget());
			adapter.configurePort(targetPort, transition.toString() + ".target", defaultPort);
			FSMDebugUtils.debug("Created target port for transition " + transition);
		}

		// use the adapter to configure this edge
		adapter.configureEdge(transitionEdge, transition);
		
		return transitionEdge;
	}

	/**
	 * Creates a root node for a diagram node. 
	 */
	public KNode wrapNode(KNode node) {
		final KNode wrapper = KimlUtil.createInitializedNode();
		if (node != null) {
			wrapper.getChildren().add(node);
		}
		// set rendering information for root node
		FSMRenderingUtils.setRootNodeRendering(wrapper);
		// set layout properties
		KShapeLayout shapeLayout = wrapper.getData(KShapeLayout.class);
		shapeLayout.setProperty(LayoutOptions.EXPAND_NODES, true);
		shapeLayout.setProperty(LayoutOptions.HIERARCHY_HANDLING,
				HierarchyHandling.INCLUDE_CHILDREN);
		return wrapper;
	}

	/**
	 * Tooltip title: the label, plus " = name" when the two differ ignoring case, plus the comment
	 * on a new tab-indented line written as HTML character entities.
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

}
