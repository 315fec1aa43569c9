/*
 * Turns an activity diagram's root action into a graph of nodes and edges that the diagram can
 * render. createRoot makes the container node, then expandAction walks each activity's child
 * blocks and threads them into one flow chain. For each block, expandSequential picks either a
 * single action node or a bracketed statement with start and end nodes, and
 * expandActivityStatement recurses back into it for nested blocks. Input and output ports become
 * data edges to pool nodes when the preference bundle enables them. The single INSTANCE keeps no
 * state between calls.
 */
package ro.evvono.pssdt.diagrams.action.model;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import ro.evvono.pssdt.diagrams.action.ADPreferenceBundle;
import ro.evvono.pssdt.diagrams.action.ActivityDiagram;
import ro.evvono.pssdt.model.reflection.BlockInfo;
import ro.evvono.pssdt.model.reflection.RfBlock;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfStruct;

/**
 * Builds the {@link ActivityDiagramContainerNode} model from a given
 * {@link ActivityDiagram}.
 */
public enum ActivityDiagramModel {
	INSTANCE;

	/**
	 * Create and return the diagram model.
	 * 
	 * @param diagram
	 * @return the root node, or null if the diagram or its root action is
	 *         missing
	 */
	public ActivityDiagramContainerNode createRoot(ActivityDiagram diagram) {
		if (diagram == null) {
			return null;
		}
		RfStruct rootAction = diagram.getRootAction();
		if (rootAction == null) {
			return null;
		}
		ActivityDiagramContainerNode root = new ActivityDiagramContainerNode(
				rootAction);
		// Activities are expanded before the root's ports are added; both steps read the same
		// preference bundle, which must not be null because addInputOutputNodes dereferences it.
		expandAction(root, rootAction, diagram.getPreferenceBundle());
		addInputOutputNodes(root, rootAction, diagram.getPreferenceBundle());
		return root;
	}

	private void expandAction(ActivityDiagramContainerNode containerNode,
			RfStruct rootAction, ADPreferenceBundle prefBundle) {
		List<RfDefElement> activities = rootAction.getActivities();
		if (activities == null || activities.isEmpty()) {
			return;
		}

		// Placeholder start node with no name or parent; it only serves to find the first real
		// node, which becomes the activity root.
		ActionDiagramNode parent = new ActivityDiagramNode(null, null, null);
		// Each expansion returns the node the next block must follow, so blocks across all
		// activities chain in order: blocks A then B give placeholder -> A -> B.
		ActionDiagramNode lastNode = parent;
		for (RfDefElement activity : activities) {

			Collection<RfDefElement> children = activity.getChildren();
			if (children == null || children.isEmpty()) {
				continue;
			}
			for (RfDefElement child : children) {

				RfNamedElement namedElement = child.getNamedElement_2();

				// Children that are not blocks are skipped and do not break the chain.
				if (!(namedElement instanceof RfBlock)) {
					continue;
				}

				lastNode = expandSequential(lastNode, (RfBlock) namedElement,
						prefBundle);
			}
		}

		Set<ActionDiagramEdge> parentFlowEdges = parent.getFlowEdges();
		// The root is set only when exactly one edge leaves the placeholder; if no block produced
		// a node, the container keeps no activity root.
		if (parentFlowEdges == null || parentFlowEdges.size() != 1) {
			return;
		}
		ActionDiagramNode activityRootNode = parentFlowEdges.iterator().next()
				.getDestination();
		if (activityRootNode instanceof ActivityDiagramNode) {
			containerNode.setActivityRootNode((ActivityDiagramNode) activityRootNode);
		}
	}

	/**
	 * Add the first level of Inputs and Outputs.
	 * 
	 * @param action
	 * @param prefBundle
	 */
	private void addInputOutputNodes(ActionDiagramNode root, RfStruct action,
			ADPreferenceBundle prefBundle) {
		// Ports are drawn only when the preference is set.
		if (!prefBundle.showInputsAndOutputs) {
			return;
		}

		List<RfField> inputPorts = ActivityDiagramUtils
				.getActionInputPorts(action);
		for (RfField inputPort : inputPorts) {
			// Every port gets its own pool node labelled with the port's type name, so two ports
			// of the same type produce two separate pools.
			ActionDiagramNode inputNode = new ActivityDiagramNode(
					inputPort.getAssociatedTypeName(),
					null, ActionDiagramNode.NodeKind.POOL);
			// Input edges point from the pool into the action and output edges from the action out
			// to the pool, each labelled with the port name.
			root.addDataEdge(new ActionDiagramEdge(inputNode, root, inputPort
					.getNameForDiagram(), ActionDiagramEdge.EdgeKind.DATA));
		}

		List<RfField> outputPorts = ActivityDiagramUtils
				.getActionOutputPorts(action);
		for (RfField outputPort : outputPorts) {
			ActionDiagramNode outputNode = new ActivityDiagramNode(
					outputPort.getAssociatedTypeName(), null, ActionDiagramNode.NodeKind.POOL );
			root.addDataEdge(new ActionDiagramEdge(root, outputNode, outputPort
					.getNameForDiagram(), ActionDiagramEdge.EdgeKind.DATA));
		}
	}

	private ActionDiagramNode expandSequential(ActionDiagramNode parent,
			RfBlock block, ADPreferenceBundle prefBundle) {
		if (block == null) {
			return null;
		}

		BlockInfo blockInfo = block.getBlockInfo();

		// A block with no kind becomes an action named by its instance scope; a DO block is named
		// after the block unless anonymous, and then the null name makes getNodeName use the
		// action name alone.
		if (blockInfo == null) {
			return createActionNode(block, block.getInstanceScopeName(),
					parent, prefBundle);
		} else if (blockInfo == BlockInfo.DO) {
			return createActionNode(block,
					block.isAnonymous() ? null : block.getName(), parent,
					prefBundle);
		} else {
			// PARALLEL, SELECT and MATCH fan out from one start node to all branches; every other
			// kind chains its members one after another.
			boolean showAsParallel = (blockInfo == BlockInfo.PARALLEL
					|| blockInfo == BlockInfo.SELECT || blockInfo == BlockInfo.MATCH);

			return expandActivityStatement(parent, block, showAsParallel,
					prefBundle);
		}
	}

	/**
	 * Create, link to the parent and return an {@link ActionDiagramNode}.
	 * 
	 * @param instanceScopeName
	 *            - the name of the instance node or NULL if the block
	 *            represents a do expression.
	 */
	private ActionDiagramNode createActionNode(RfBlock block,
			String instanceScopeName, ActionDiagramNode parent,
			ADPreferenceBundle prefBundle) {
		if (block == null) {
			return parent;
		}

		RfNamedElement constraintScope = block.getConstraintScope();
		// When the constraint scope is not an action, no node is made and the parent is returned,
		// so the caller keeps chaining from the previous node.
		if (!(constraintScope instanceof RfStruct)) {
			return parent;
		}
		RfStruct struct = (RfStruct) constraintScope;
		if (!struct.isAction(true)) {
			return parent;
		}

		String nodeName = ActivityDiagramUtils.getNodeName(struct,
				instanceScopeName);
		ActivityDiagramNode childNode = new ActivityDiagramNode(nodeName,
				parent, ActionDiagramNode.NodeKind.ACTION);
		childNode.setAction(struct);
		parent.addFlowEdge(new ActionDiagramEdge(parent, childNode, null,
				ActionDiagramEdge.EdgeKind.FLOW));
		// Each nested action also gets its own port pools when the preference allows.
		addInputOutputNodes(childNode, struct, prefBundle);
		return childNode;
	}

	private ActionDiagramNode expandActivityStatement(
			ActionDiagramNode parent, RfBlock block, boolean showAsParallel,
			ADPreferenceBundle prefBundle) {
		if (block == null) {
			return parent;
		}

		BlockInfo blockInfo = block.getBlockInfo();
		if (blockInfo == null) {
			return parent;
		}

		Collection<RfNamedElement> localMembers = block.getLocalMembers();
		// A statement with no members adds nothing, and the chain continues from the parent.
		if (localMembers == null || localMembers.isEmpty()) {
			return parent;
		}

		// Start and end labels come from the kind's string form: a kind printing as X gives "[X]"
		// and "[X end]". The end node is created without a parent.
		ActivityDiagramNode startNode = new ActivityDiagramNode("["
				+ blockInfo.toString() + "]", parent,
				ActionDiagramNode.NodeKind.PARALLEL);
		parent.addFlowEdge(new ActionDiagramEdge(parent, startNode, null,
				ActionDiagramEdge.EdgeKind.FLOW));

		ActivityDiagramNode endNode = new ActivityDiagramNode("["
				+ blockInfo.toString() + " end]", null,
				ActionDiagramNode.NodeKind.PARALLEL_END);
		
		startNode.setBlock(block);

		// Only fan-out statements record their end node on the start node.
		if (showAsParallel) {
			startNode.setParallelEnd(endNode);
		}

		ActionDiagramNode lastParentNode = startNode;
		for (RfNamedElement member : localMembers) {

			// only the blocks directly enclosed by this statement
			if (!(member instanceof RfBlock)) {
				continue;
			}
			// Blocks nested deeper belong to inner statements and are reached through recursion
			// instead.
			if (!block.equals(member.getEnclosingScope())) {
				continue;
			}

			ActionDiagramNode childNode = expandSequential(lastParentNode,
					(RfBlock) member, prefBundle);

			// In the fan-out case every branch starts at the start node and joins the end node
			// from its tail, so branches A and B give start->A, start->B, A->end, B->end;
			// otherwise lastParentNode advances, giving start->A->B.
			if (showAsParallel) {
				childNode.addFlowEdge(new ActionDiagramEdge(childNode, endNode,
						null, ActionDiagramEdge.EdgeKind.FLOW));
				endNode.addParent(childNode);
			} else {
				lastParentNode = childNode;
			}
		}

		// The sequential chain closes by linking its last node to the end node; with no block
		// members this links start directly to end.
		if (!showAsParallel) {
			lastParentNode.addFlowEdge(new ActionDiagramEdge(lastParentNode,
					endNode, null, ActionDiagramEdge.EdgeKind.FLOW));
		}

		// Returning the end node lets the enclosing chain continue after the whole statement.
		return endNode;
	}
}
