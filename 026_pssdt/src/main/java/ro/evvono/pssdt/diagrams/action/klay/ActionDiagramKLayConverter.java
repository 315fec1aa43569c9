package ro.evvono.pssdt.diagrams.action.klay;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.kgraph.KPort;
import de.cau.cs.kieler.kiml.util.KimlUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.klay.model.KLayWrapper;
import ro.evvono.pssdt.diagrams.action.ADPreferenceBundle;
import ro.evvono.pssdt.diagrams.action.model.ActionDiagramEdge;
import ro.evvono.pssdt.diagrams.action.model.ActionDiagramMemberNode;
import ro.evvono.pssdt.diagrams.action.model.ActionDiagramMemberNode.MemberKind;
import ro.evvono.pssdt.diagrams.action.model.ActionDiagramNode;
import ro.evvono.pssdt.diagrams.action.model.ActivityDiagramContainerNode;
import ro.evvono.pssdt.diagrams.action.model.IActionDiagramElement.MemberActionKind;

/**
 * Converts an ActionDiagram model into a klay graph.
 */
public enum ActionDiagramKLayConverter {

	/**
	 * Stateless singleton; each conversion builds its own visited map, so calls share no state.
	 */
	INSTANCE;

	/**
	 * Converts an {@link ActionDiagramNode} into a KLay structure.
	 * 
	 * @param root an {@link ActionDiagramNode}
	 * @param preferenceBundle {@link ADPreferenceBundle} containing diagram formatting information
	 * @param individualNodeActions preferences set by the user for showing or hiding locks, shares
	 *            or inputs and outputs
	 * @param monitor a {@link DProgressMonitor}
	 * @return a KLay {@link KNode}
	 * @throws DCanceledException
	 */
	public KNode convertScenarioRoot(ActionDiagramNode root, ADPreferenceBundle preferenceBundle,
										Map<MemberActionKind, Set<Integer>> individualNodeActions, DProgressMonitor monitor) throws DCanceledException {

		// Cancellation is checked only once, before the build; the recursive conversion below does
		// not poll the monitor again.
		monitor.checkCanceled();

		KNode kRoot = KimlUtil.createInitializedNode();
		// Insertion order is kept so spacing info is applied in the order nodes were first
		// reached.
		Map<ActionDiagramNode, KNode> kNodes = new LinkedHashMap<>();
		// create graph from the given AD node
		createOrGetKnode(root, individualNodeActions, kRoot, preferenceBundle, kNodes);
		// Spacing runs after the whole graph is built, because edges can add nodes reached only
		// through them.
		ActionDiagramAdapter.setKNodesSpacingInfo(kNodes);
		return kRoot;
	}

	/**
	 * Converts an {@link ActivityDiagramContainerNode} into a KLay structure.
	 * 
	 * @param diagramContainer an {@link ActivityDiagramContainerNode}
	 * @param preferenceBundle {@link ADPreferenceBundle} containing diagram formatting information
	 * @param monitor a {@link DProgressMonitor}
	 * @return a KLay {@link KNode}, null if any argument is null
	 * @throws DCanceledException
	 */
	public KNode convertActivityContainer(ActivityDiagramContainerNode diagramContainer, ADPreferenceBundle preferenceBundle,
											DProgressMonitor monitor) throws DCanceledException {
		// Any null argument yields null instead of a partial graph.
		if (diagramContainer == null || preferenceBundle == null || monitor == null) {
			return null;
		}
		monitor.checkCanceled();

		KNode dummyRoot = KimlUtil.createInitializedNode();
		// create a container node for the activity
		KNode containerKNode = KimlUtil.createInitializedNode();
		containerKNode.getData().add(KLayWrapper.wrap(diagramContainer));
		dummyRoot.getChildren().add(containerKNode);
		Map<ActionDiagramNode, KNode> kNodes = new LinkedHashMap<>();
		// The container is seeded as visited, so a data edge pointing back at it reuses this node
		// instead of wrapping the container a second time.
		kNodes.put(diagramContainer, containerKNode);
		
		// add edges which should be outside the activity container
		for (ActionDiagramEdge edge : diagramContainer.getDataEdges()) {
			// No per-node preferences here, so nodes reached through these edges use only the
			// global lock/share and input/output settings.
			createKEdge(edge, dummyRoot, preferenceBundle, null, kNodes);
		}
		ActionDiagramAdapter.setKNodesSpacingInfo(kNodes);
		// The map is cleared so the second pass gets spacing applied only to nodes inside the
		// container; nodes shared with the outer pass are rebuilt inside the container.
		kNodes.clear();

		// create graph from the activity container's root node
		createOrGetKnode(diagramContainer.getActivityRootNode(), null, containerKNode, preferenceBundle, kNodes);
		ActionDiagramAdapter.setKNodesSpacingInfo(kNodes);
		ActionDiagramAdapter.setContainerKNodeInfo(containerKNode, diagramContainer);
		return dummyRoot;
	}

	/**
	 * Recursively adds {@link ActionDiagramNode}s to the given dummyRoot and adds its edges,
	 * locks/shares/inputs/outputs.
	 * 
	 * @param adNode an {@link ActionDiagramNode}
	 * @param individualNodeActions preferences set by the user for showing or hiding locks, shares
	 *            or inputs and outputs
	 * @param dummyRoot the {@link KNode} which will contain the new node
	 * @param preferenceBundle an {@link ADPreferenceBundle} for formatting the action diagram
	 * @return a {@link KNode} for the current {@link ActionDiagramNode}, null if the given node is
	 *         null
	 */
	private KNode createOrGetKnode(ActionDiagramNode adNode, Map<MemberActionKind, Set<Integer>> individualNodeActions, KNode dummyRoot, ADPreferenceBundle preferenceBundle,
									Map<ActionDiagramNode, KNode> kNodes) {
		// A null node yields null; createKEdge passes this straight to its port calls, so edge
		// endpoints must not be null.
		if (adNode == null)
			return null;

		// if the element was visited in this execution return the corresponding KNode
		if (kNodes.containsKey(adNode)) {
			return kNodes.get(adNode);
		}

		KNode node = KimlUtil.createInitializedNode();
		// The node is registered before its edges are followed, so cycles and nodes reached again
		// return this node instead of recursing forever.
		kNodes.put(adNode, node);
		// first wrap the main node
		node.getData().add(KLayWrapper.wrap(adNode));

		// create a child node which also wraps the main node
		KNode childNode = KimlUtil.createInitializedNode();
		// The child carries the node's own shape, and member nodes become its siblings inside the
		// outer node.
		node.getChildren().add(childNode);
		childNode.getData().add(KLayWrapper.wrap(adNode));

		ActionDiagramAdapter.setKNodeInfo(childNode, adNode, preferenceBundle);
		// if the user has set specific node preferences then use their settings, otherwise use the
		// global settings
		boolean showLocksAndShares = preferenceBundle.showLocksAndShares;
		boolean showInputsAndOutputs = preferenceBundle.showInputsAndOutputs;
		if (individualNodeActions != null) {
			Set<Integer> shownLS = individualNodeActions.get(MemberActionKind.SHOW_LOCKS_AND_SHARES);
			Set<Integer> hiddenLS = individualNodeActions.get(MemberActionKind.HIDE_LOCKS_AND_SHARES);

			// When an index is in both the show and hide sets, hide wins because it is checked
			// second.
			if (shownLS != null && shownLS.contains(adNode.getIndex())) {
				showLocksAndShares = true;
			}
			if (hiddenLS != null && hiddenLS.contains(adNode.getIndex())) {
				showLocksAndShares = false;
			}

			Set<Integer> shownIO = individualNodeActions.get(MemberActionKind.SHOW_INPUTS_AND_OUTPUTS);
			Set<Integer> hiddenIO = individualNodeActions.get(MemberActionKind.HIDE_INPUTS_AND_OUTPUTS);

			// Same rule as for locks and shares: a hide entry overrides a show entry for the same
			// index.
			if (shownIO != null && shownIO.contains(adNode.getIndex())) {
				showInputsAndOutputs = true;
			}
			if (hiddenIO != null && hiddenIO.contains(adNode.getIndex())) {
				showInputsAndOutputs = false;
			}
		}

		// add locks and shares as children of this node (if locksAndShares is set to true)
		if (showLocksAndShares) {
			for (ActionDiagramMemberNode member : adNode.getMembers(MemberKind.LOCK)) {
				KNode lockNode = KimlUtil.createInitializedNode();
				node.getChildren().add(lockNode);
				lockNode.getData().add(KLayWrapper.wrap(member));
				ActionDiagramAdapter.setMemberKNodeInfo(lockNode, adNode, member, preferenceBundle);
			}
			for (ActionDiagramMemberNode member : adNode.getMembers(MemberKind.SHARE)) {
				KNode shareNode = KimlUtil.createInitializedNode();
				node.getChildren().add(shareNode);
				shareNode.getData().add(KLayWrapper.wrap(member));
				ActionDiagramAdapter.setMemberKNodeInfo(shareNode, adNode, member, preferenceBundle);
			}
		}
		// add inputs and outputs as children of this node (if inputsAndOutputs is set to true)
		if (showInputsAndOutputs) {
			for (ActionDiagramMemberNode member : adNode.getMembers(MemberKind.INPUT)) {
				KNode inputNode = KimlUtil.createInitializedNode();
				node.getChildren().add(inputNode);
				inputNode.getData().add(KLayWrapper.wrap(member));
				ActionDiagramAdapter.setMemberKNodeInfo(inputNode, adNode, member, preferenceBundle);
			}
			for (ActionDiagramMemberNode member : adNode.getMembers(MemberKind.OUTPUT)) {
				KNode outputNode = KimlUtil.createInitializedNode();
				node.getChildren().add(outputNode);
				outputNode.getData().add(KLayWrapper.wrap(member));
				ActionDiagramAdapter.setMemberKNodeInfo(outputNode, adNode, member, preferenceBundle);
			}
		}
		// The node is added to the parent only after its members, and before edges recurse, so
		// nodes reached through edges are appended after it.
		dummyRoot.getChildren().add(node);
		// add data edges to the graph
		for (ActionDiagramEdge edge : adNode.getDataEdges()) {
			createKEdge(edge, dummyRoot, preferenceBundle, individualNodeActions, kNodes);
		}
		// add flow edges to the graph
		for (ActionDiagramEdge edge : adNode.getFlowEdges()) {
			createKEdge(edge, dummyRoot, preferenceBundle, individualNodeActions, kNodes);
		}
		// The outer node is configured last, after its children and members exist.
		ActionDiagramAdapter.setKNodeInfo(node, adNode, preferenceBundle);
		// This runs for every created node, so the root info is applied again on each recursion.
		ActionDiagramAdapter.setRootKNodeInfo("Root", dummyRoot);
		return node;
	}

	/**
	 * Creates a {@link KEdge} for the given {@link ActionDiagramEdge}. Checks if the edge's source
	 * or destination nodes already have {@link KNode}s in the graph, if they do then use them,
	 * otherwise create new {@link KNode}s for them.
	 * 
	 * @param adEdge the {@link ActionDiagramEdge} for which the {@link KEdge} is created
	 * @param dummyRoot the root which will contain the new {@link KEdge}
	 * @param preferenceBundle {@link ADPreferenceBundle} containing diagram formatting information
	 * @param individualNodeActions preferences set by the user for showing or hiding locks, shares
	 *            or inputs and outputs
	 */
	private void createKEdge(ActionDiagramEdge adEdge, KNode dummyRoot, ADPreferenceBundle preferenceBundle,
								Map<MemberActionKind, Set<Integer>> individualNodeActions, Map<ActionDiagramNode, KNode> kNodes) {
		KEdge edge = KimlUtil.createInitializedEdge();
		edge.getData().add(KLayWrapper.wrap(adEdge));

		// Both endpoints are created or reused first; a new endpoint recursively pulls in its own
		// edges.
		KNode sourceNode = createOrGetKnode(adEdge.getSource(), individualNodeActions, dummyRoot, preferenceBundle, kNodes);
		KNode destinationNode = createOrGetKnode(adEdge.getDestination(), individualNodeActions, dummyRoot, preferenceBundle, kNodes);
		edge.setSource(sourceNode);
		KPort sourcePort = KimlUtil.createInitializedPort();
		// Each edge gets its own pair of ports, so a node has one port per edge end and ports are
		// never shared.
		sourceNode.getPorts().add(sourcePort);
		edge.setSourcePort(sourcePort);
		// Port ids come from the edge identifier, so unlabelled edges all produce "NONE.source"
		// and "NONE.target".
		ActionDiagramAdapter.setKPortInfo(sourcePort, adEdge.getIdentifier() + ".source", true, false);

		edge.setTarget(destinationNode);
		KPort targetPort = KimlUtil.createInitializedPort();
		destinationNode.getPorts().add(targetPort);
		edge.setTargetPort(targetPort);
		ActionDiagramAdapter.setKPortInfo(targetPort, adEdge.getIdentifier() + ".target", false, false);
		ActionDiagramAdapter.setKEdgeInfo(edge, adEdge, null);
	}
}
