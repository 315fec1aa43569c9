/*
 * Builds a flow diagram from an elaborated scenario. createRoot takes the scenario's tree root,
 * which must be a sequence, and expands it between a START node and an END node. expandSequential
 * chains children one after another and hands split/merge instances to expandParallel, which opens
 * a split node and closes each branch on a matching end node. The two methods recurse into each
 * other, and each returns the last node it drew so the caller can keep chaining. They share a map
 * from each drawn action instance to its node, and a one-element array that holds the running
 * action index. Once the flow graph is complete, createPools can use that map to add pool nodes
 * and the data edges between producers and consumers.
 */
package ro.evvono.pssdt.diagrams.action.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.pssdt.diagrams.action.ADPreferenceBundle;
import ro.evvono.pssdt.diagrams.action.model.ActionDiagramEdge.EdgeKind;
import ro.evvono.pssdt.diagrams.action.model.ActionDiagramNode.NodeKind;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance.ParallelActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance.RuntimeIfActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance.RuntimeMatchActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance.RuntimeWhileActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance.ScheduleActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance.SequenceActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.ComponentInstance;
import ro.evvono.pssdt.model.reflection.elaboration.FieldInstance;
import ro.evvono.pssdt.model.reflection.elaboration.PoolItem;
import ro.evvono.pssdt.model.reflection.elaboration.PortInstance;

public class ScenarioDiagramModel {
	
	/**
	 * Returns null when there is no scenario or when its tree root isn't a sequence; otherwise
	 * returns the START node, from which the whole graph is reachable through flow edges.
	 */
	public ActionDiagramNode createRoot(ActionInstance actionInstance, ADPreferenceBundle adPreferenceBundle) {
		if (actionInstance == null || actionInstance.getScenario() == null)
			return null;
		
		ActionInstance actionInstanceRoot = actionInstance.getScenario().getTreeRoot();		
		if (!(actionInstanceRoot instanceof SequenceActionInstance))
			return null; // The scenario tree root is expected to be a sequence instance.
		
		ActionDiagramNode root = new ScenarioDiagramNode("START", null, null, NodeKind.ROOT, false);
		
		Map<ActionInstance, ActionDiagramNode> instanceNodeMap = new HashMap<>();
		// A one-element array lets every recursive call increment the same counter, so action
		// nodes are numbered 1, 2, 3 in visiting order; for example, two sequential actions
		// followed by a two-branch parallel of single actions are numbered 1 to 4.
		int[] i = { 1 };
		// lastNode is the tail of the top-level chain: the last action node, the end node of a
		// trailing split, or START itself when nothing was drawn, in which case START links
		// straight to END.
		ActionDiagramNode lastNode = expandSequential(actionInstanceRoot, root, adPreferenceBundle, instanceNodeMap, i);
		ActionDiagramNode end = new ScenarioDiagramNode("END", null, lastNode, NodeKind.ROOT, false);
		lastNode.addFlowEdge(new ActionDiagramEdge(lastNode, end, null, EdgeKind.FLOW));
		
		// Pools are added only after the full expansion, because they look up consumer nodes in
		// instanceNodeMap, and a consumer drawn later would otherwise not be found.
		if (adPreferenceBundle.showDataConnections)
			createPools(actionInstanceRoot, instanceNodeMap);
		
		return root;
	}

	/**
	 * Appends the children of actionInstance after parent as a chain and returns the new tail for
	 * the caller to link onward; a split/merge instance, or one with no children, adds nothing and
	 * returns parent unchanged.
	 */
	private ActionDiagramNode expandSequential(ActionInstance actionInstance, ActionDiagramNode parent, ADPreferenceBundle adPreferenceBundle, Map<ActionInstance, ActionDiagramNode> instanceNodeMap, int[] i) {
		if (isSplitMergeCandidate(actionInstance) || actionInstance.getChildren() == null) {
			return parent; // nothing to expand sequentially
		}
		
		if (actionInstance instanceof ScheduleActionInstance) {
			try {
				// FIXME Remove this
				throw new Exception("Schedule Instance found!") ;
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		
		List<ActionInstance> children = actionInstance.getChildren();
		if (children == null || children.isEmpty())
			return parent;
		
		// Only an action drawn as the first child gets the enclosing instance's branch label; a
		// skipped field wrapper leaves this flag set, so the label moves to the next child.
		boolean isFirstChild = true;
		for (final ActionInstance child : children) {
			if (isSplitMergeCandidate(child)) {
				// A split child is expanded with fromSequence true, and its end node becomes the
				// new tail, so the next sibling attaches after the merge.
				parent = expandParallel(child, parent, true, adPreferenceBundle, instanceNodeMap, i);
				isFirstChild = false;
				continue;
			} else if (child instanceof SequenceActionInstance || child.isCompound() || child.isSkipCompound()) {
				// Nested sequences and compounds are flattened into this chain: no node is drawn
				// for the container, only for its leaf actions.
				parent = expandSequential(child, parent, adPreferenceBundle, instanceNodeMap, i);
				isFirstChild = false;
				continue;
			} else if (child.isActionQualifiedFieldWrapper()) {
				continue;
			} else {
				// The label is the instance name, a colon and the action name, so "a1" and "write"
				// give "a1: write"; String.valueOf turns a null instance name into "null" instead
				// of throwing.
				String name = new StringBuilder(String.valueOf(child.getDiagramInstanceName())).append(": ").append(child.getRfAction().getNameForDiagram()).toString();
				final ComponentInstance parentComponentInstance = child.getParentComponentInstance();
				// The node's path is the instance path of the component that owns the action, and
				// the action's inferred flag is stored on the node.
				ActionDiagramNode node = new ScenarioDiagramNode(name, parentComponentInstance.getInstancePath().asString(), parent, NodeKind.ACTION, child.isInferred());
				parent.addFlowEdge(new ActionDiagramEdge(parent, node, isFirstChild ? getRuntimeBranchLabel(actionInstance) : null, EdgeKind.FLOW));
				node.setIndex(i[0]);
				i[0]++;
				addNodeDetailsSourceInfo(node, child, adPreferenceBundle);
				// This mapping is how createPools and checkBinds find where to draw data edges;
				// instances with no node, such as sequences, compounds and splits, are absent from
				// the map.
				instanceNodeMap.put(child, node);
				parent = node;
			}
			isFirstChild = false;
		}
		return parent;
	}
	
	/**
	 * Parallels and sequences pass different flags to getRuntimeBranchLabel; any other kind of
	 * instance has no label.
	 */
	private String getRuntimeBranchLabel(ActionInstance actionInstance) {
		if (actionInstance instanceof ParallelActionInstance) {
			final ParallelActionInstance parallelActionInstance = (ActionInstance.ParallelActionInstance) actionInstance;
			return parallelActionInstance.getRuntimeBranchLabel(false);
		} else if (actionInstance instanceof ActionInstance.SequenceActionInstance) {
			final ActionInstance.SequenceActionInstance sequenceActionInstance = (ActionInstance.SequenceActionInstance) actionInstance;
			return sequenceActionInstance.getRuntimeBranchLabel(true);
		}
		return null;
	}

	/**
	 * Returns {@code true} if the actionInstance is a good candidate for a split and merge point such as runtime if, while, match or a parallel action instance with more than one child
	 */
	private boolean isSplitMergeCandidate(ActionInstance actionInstance) {
		// A parallel with zero or one child is not a candidate, so neither expansion method ever
		// opens it as a split.
		if (
			((actionInstance instanceof ParallelActionInstance) && hasMoreThanOneChild(actionInstance) ) ||
			(actionInstance instanceof RuntimeIfActionInstance) ||
			(actionInstance instanceof RuntimeWhileActionInstance) ||
			(actionInstance instanceof RuntimeMatchActionInstance)
		)
			return true;
		return false;
	}

	private boolean hasMoreThanOneChild(ActionInstance actionInstance) {
		List<ActionInstance> children = actionInstance.getChildren();
		if (children != null && children.size() > 1)
			return true;
		return false;
	}

	/**
	 * Draws a split node for actionInstance after parent, attaches each child as its own branch
	 * ending on the split's end node, and returns that end node as the new tail; returns null when
	 * the instance isn't a candidate or parent is null.
	 */
	private ActionDiagramNode expandParallel(ActionInstance actionInstance, ActionDiagramNode parent, boolean fromSequence, ADPreferenceBundle adPreferenceBundle, Map<ActionInstance, ActionDiagramNode> instanceNodeMap, int[] i) {
		if (!isSplitMergeCandidate(actionInstance) || parent == null)
			return null;
		
		ActionDiagramNode parallelNode = null;
		ActionDiagramNode parallelEndNode = null;
		
		if (actionInstance instanceof RuntimeIfActionInstance) {
			// Runtime if, while and match each get a node of their own kind plus a matching end
			// node; the end nodes start with no parent and gain parents as branches close on them.
			parallelNode = new ScenarioDiagramNode(actionInstance.getDiagramName(), null, parent, NodeKind.RUNTIME_IF, false);
			parent.addFlowEdge(new ActionDiagramEdge(parent, parallelNode, getRuntimeBranchLabel(actionInstance), EdgeKind.FLOW));
			parallelEndNode = new ScenarioDiagramNode("[if end]", null, null, NodeKind.RUNTIME_IF_END, false);
			parallelNode.setParallelEnd(parallelEndNode);
		} else if (actionInstance instanceof RuntimeWhileActionInstance) {
			parallelNode = new ScenarioDiagramNode(actionInstance.getDiagramName(), null, parent, NodeKind.RUNTIME_WHILE, false);
			parent.addFlowEdge(new ActionDiagramEdge(parent, parallelNode, getRuntimeBranchLabel(actionInstance), EdgeKind.FLOW));
			parallelEndNode = new ScenarioDiagramNode("[while end]", null, null, NodeKind.RUNTIME_WHILE_END, false);
			parallelNode.setParallelEnd(parallelEndNode);
			// The while node also links straight to its end, which gives a path that bypasses the
			// loop body.
			parallelNode.addFlowEdge(new ActionDiagramEdge(parallelNode, parallelEndNode, null, EdgeKind.FLOW));
		} else if (actionInstance instanceof RuntimeMatchActionInstance) {
			parallelNode = new ScenarioDiagramNode(actionInstance.getDiagramName(), null, parent, NodeKind.RUNTIME_MATCH, false);
			parent.addFlowEdge(new ActionDiagramEdge(parent, parallelNode, getRuntimeBranchLabel(actionInstance), EdgeKind.FLOW));
			parallelEndNode = new ScenarioDiagramNode("[match end]", null, null, NodeKind.RUNTIME_MATCH_END, false);
			parallelNode.setParallelEnd(parallelEndNode);
		} else if (parent.isParallelNode() && !adPreferenceBundle.showRedundantParallels) {
			parallelNode = parent;
			parallelEndNode = fromSequence ? new ScenarioDiagramNode("[parallel end]", null,null, NodeKind.PARALLEL_END, false) : parent.getParallelEnd();
			parallelNode.setParallelEnd(parallelEndNode);
		} else {
			parallelNode = new ScenarioDiagramNode("[parallel]", null, parent, NodeKind.PARALLEL, false);
			parent.addFlowEdge(new ActionDiagramEdge(parent, parallelNode, getRuntimeBranchLabel(actionInstance), EdgeKind.FLOW));
			parallelEndNode = new ScenarioDiagramNode("[parallel end]", null, null, NodeKind.PARALLEL_END, false);
			parallelNode.setParallelEnd(parallelEndNode);
		}
		
		List<ActionInstance> children = actionInstance.getChildren();
		// With no children, the end node is returned with no branch leading into it; only a while
		// node has its direct edge to it.
		if (children == null || children.isEmpty())
			return parallelEndNode;
		
		
		for (ActionInstance child : children) {
			// for children that are split/merge candidates, expand them recursively here
			if (isSplitMergeCandidate(child)) {
				// Nested splits open from this split node with fromSequence false. When a nested
				// plain parallel is flattened into this one, the returned end is parallelEndNode
				// itself, so an edge from it would point back at itself.
				ActionDiagramNode newParallelEndNode = expandParallel(child, parallelNode, false, adPreferenceBundle, instanceNodeMap, i);
				if (newParallelEndNode.isParallelEndNode() && !adPreferenceBundle.showRedundantParallels) {
					// merge previous parallel end into current parallel end
				} else {
					newParallelEndNode.addFlowEdge(new ActionDiagramEdge(newParallelEndNode, parallelEndNode, null, EdgeKind.FLOW));
				}
			} else if (child instanceof SequenceActionInstance || child.isCompound() || child.isSkipCompound()) {
				// A sequence branch is chained from the split node, and its tail is closed on the
				// end node, which also records that tail as one of its parents.
				ActionDiagramNode lastNode = expandSequential(child, parallelNode, adPreferenceBundle, instanceNodeMap, i);
				lastNode.addFlowEdge(new ActionDiagramEdge(lastNode, parallelEndNode, null, EdgeKind.FLOW));
				parallelEndNode.addParent(lastNode);
			} else if (child.isActionQualifiedFieldWrapper()) {
				continue;
			} else {
				// A single action forms a one-node branch from the split node to the end node;
				// unlike in the sequential case, its entry edge carries no branch label.
				String name = new StringBuilder(String.valueOf(child.getDiagramInstanceName())).append(": ").append(child.getRfAction().getNameForDiagram()).toString();
				final ComponentInstance parentComponentInstance = child.getParentComponentInstance();
				ActionDiagramNode node = new ScenarioDiagramNode(name, parentComponentInstance.getInstancePath().asString(), parallelNode, NodeKind.ACTION, child.isInferred());
				parallelNode.addFlowEdge(new ActionDiagramEdge(parallelNode, node, null, EdgeKind.FLOW));
				node.addFlowEdge(new ActionDiagramEdge(node, parallelEndNode, null, EdgeKind.FLOW));
				parallelEndNode.addParent(node);
				node.setIndex(i[0]);
				i[0]++;
				addNodeDetailsSourceInfo(node, child, adPreferenceBundle);
				instanceNodeMap.put(child, node);
			}
		}
		return parallelEndNode;
	}
	
	/**
	 * Sets the node's source location and fills its inspect text and member list. Lock and share
	 * ports become members that name their pool, and input and output ports become members with
	 * their direction. The inspect text lists ports first, then the remaining typed fields.
	 */
	private void addNodeDetailsSourceInfo(ActionDiagramNode node, ActionInstance actionInstance, ADPreferenceBundle adPerfBundle) {
		if (actionInstance.getRfAction() == null ) return;
		
		node.setSourceMarker(GoToInfo.sourceOf(actionInstance.getRfAction()));
		// The placeholder stays only when the action has no field instances; otherwise it is
		// replaced at the end by the collected text.
		node.setInspectInfo("info not available");
		
		Map<String, FieldInstance> fieldInstances = actionInstance.getFieldInstances();
		if (fieldInstances == null) return;
		
		StringBuilder sbInspectInfo = new StringBuilder();
		
		// First deal with the port fields
		List<PortInstance> portInstances = actionInstance.getPortInstances();
		for (FieldInstance portInstance : portInstances) {
			RfNamedElement fieldType = portInstance.getRfFieldType();
			// A port with no resolvable type is skipped entirely and adds neither inspect text nor
			// a member.
			if (fieldType == null)
				continue;
			StringBuilder poolName = new StringBuilder();
			
			// Add details to inspect info
			sbInspectInfo.append("").append(portInstance.getInspectInfo(portInstance.getDiagramName())).append("");

			// A lock or share port may bind to a port of an enclosing action rather than directly
			// to a pool; the loop follows such binds outward until it reaches a level with none,
			// collecting pool paths along the way.
			if (portInstance.isLockOrShare()) {
				GoToInfo poolGoToInfo = null;
				// REFACTOR: Make a recursive function out of this logic?
				// Check to see if this port bound to valid pools
				// if we have valid lock or share pool, add the new bind info and pool info
				while (true) {
					FieldInstance bind = null;
					boolean hasInternalBind = false;
					// Each pool item's path is appended to poolName, which is not reset between
					// passes, and poolGoToInfo keeps the source of the last pool item seen.
					for (final FieldInstance currentIterationBind : portInstance.getBinds()) {
						bind = currentIterationBind;
						if (currentIterationBind instanceof PoolItem) {
							poolName.append(bind.getInstancePath().asString());
							poolGoToInfo = GoToInfo.sourceOf(bind.getRfField());
						} else {
							ActionInstance parentActionInstance = bind.getParentActionInstance();
							if (parentActionInstance.isParentInstanceOf(portInstance.getParentActionInstance())) {
								hasInternalBind = true;
								break;
							}
						}
					}
					// The member takes its name and lock flag from the port reached last, while
					// its type comes from the port where the walk began.
					if (!hasInternalBind) {
						// We are finished with our bind checking, lets create our member info now
						adPerfBundle.addColorForPool(poolName.toString());
						ActionDiagramMemberNode member = new ActionDiagramMemberNode(portInstance.getDiagramName(), 
								fieldType.getNameForDiagram(),
								poolName.toString(),
								(portInstance.isLock() ? ActionDiagramMemberNode.MemberKind.LOCK : ActionDiagramMemberNode.MemberKind.SHARE),
								null,
								GoToInfo.sourceOf(portInstance.getRfField()),
								poolGoToInfo,
								"info not available");
						node.addMember(member);
						break;
					} else {
						// follow the internal bind
						portInstance = bind;
						continue;
					}
				}
			} else if (portInstance.isInput() || portInstance.isOutput()) {
				ActionDiagramMemberNode member = new ActionDiagramMemberNode(portInstance.getDiagramName(),
						fieldType.getNameForDiagram(), null, (portInstance.isInput() ? ActionDiagramMemberNode.MemberKind.INPUT : ActionDiagramMemberNode.MemberKind.OUTPUT),
								(fieldType instanceof RfStruct) ? ((RfStruct) fieldType).getStructKind() : null,
										GoToInfo.sourceOf(portInstance.getRfField()), null, "info not available");
				node.addMember(member);
			}
		}
		
		// Built from the original port list, this set keeps the ports out of the second pass,
		// which only adds inspect text.
		Set<FieldInstance> portSet = new HashSet<>(portInstances);
		
		// Now deal with the rest of the fields
		for (FieldInstance fieldInstance : fieldInstances.values()) {
			if (fieldInstance.isPort() || portSet.contains(fieldInstance)) {
				continue;
			}
			
			RfNamedElement fieldType = fieldInstance.getRfFieldType();
			if (fieldType == null) {
				continue;
			}

			// Add details to inspect info
			sbInspectInfo.append("").append(fieldInstance.getInspectInfo(fieldInstance.getDiagramName())).append("");
		}
		
		node.setInspectInfo(sbInspectInfo.toString());
	}
	
	/**
	 * Walks the whole instance tree depth-first. For every drawn action it adds one pool node per
	 * typed output port (locks and shares excluded), a data edge from the action to that pool
	 * labelled with the port name, and data edges from the pool to each drawn consumer found
	 * through the port's binds.
	 */
	private void createPools(ActionInstance actionInstance, Map<ActionInstance, ActionDiagramNode> instanceNodeMap) {
		if (actionInstance == null || instanceNodeMap == null) {
			return;
		}
		
		// Create pools for the output ports of this action instance
		ActionDiagramNode node = instanceNodeMap.get(actionInstance);
		// Instances with no node add no pools, but their children are still visited.
		if (node != null) {
			List<PortInstance> portInstances = actionInstance.getPortInstances();
			for (PortInstance portInstance : portInstances) {
				// Skip Lock and Shares
				if (portInstance.isLockOrShare())
					continue;
				
				RfNamedElement fieldType = portInstance.getRfFieldType();
				if (fieldType == null)
					continue;
				
				// Create pools only for output port instances
				if (portInstance.isOutput()) {
					List<PortInstance> poolBindInstances = portInstance.getPoolBinds();
					String poolPath = getPoolPath(poolBindInstances);
					String poolName = getPoolName(portInstance, poolBindInstances);
					
					// Each output port gets its own pool node with no flow parent, so a pool joins
					// the graph only through data edges, and two ports bound to one pool still
					// give two nodes.
					ActionDiagramNode poolDiagramNode = new ScenarioDiagramNode(poolName, poolPath, null, NodeKind.POOL, false);
					// The source marker points at the field of the first pool bind, or at the
					// port's own field when there are no pool binds.
					GoToInfo goToInfo = (poolBindInstances == null || poolBindInstances.isEmpty()) ? GoToInfo.sourceOf(portInstance.getRfField()) : GoToInfo.sourceOf(poolBindInstances.get(0).getRfField());
					poolDiagramNode.setSourceMarker(goToInfo);
					StringBuilder sb = new StringBuilder();
					sb.append("").append(portInstance.getInspectInfo(portInstance.getDiagramName())).append("");
					poolDiagramNode.setInspectInfo(sb.toString());
					
					node.addDataEdge(new ActionDiagramEdge(node, poolDiagramNode, portInstance.getDiagramName(), EdgeKind.DATA));
					
					// From Pool create links to actual node
					checkBinds(instanceNodeMap, portInstance.getBinds(), poolDiagramNode);
					checkBinds(instanceNodeMap, portInstance.getHierarchicalBinds(FieldInstance.HierarchicalBindKind.BOTH), poolDiagramNode);
				}
			}
		}
		
		List<ActionInstance> childrenActionInstances = actionInstance.getChildren();
		if (childrenActionInstances == null || childrenActionInstances.isEmpty())
			return;
		
		for (ActionInstance childActionInstance : childrenActionInstances) {
			createPools(childActionInstance, instanceNodeMap);
		}
	}

	/**
	 * With no pool binds, the pool is named after the port's type; otherwise it is named after the
	 * first pool bind, using the bind itself for locks and shares and the bind's parent instance
	 * for other ports.
	 */
	private String getPoolName(PortInstance portInstance, List<PortInstance> poolBindInstances) {
		RfNamedElement portType = portInstance.getRfFieldType();
		return ((poolBindInstances == null || poolBindInstances.isEmpty()) ? portType.getNameForDiagram() : 
			(portInstance.isLockOrShare() ? poolBindInstances.get(0).getDiagramName() : poolBindInstances.get(0).getParentInstance().getDiagramName()) );
	}
	
	/**
	 * Gives the instance path of the component that owns the first pool bind, or null when there
	 * are no pool binds.
	 */
	private String getPoolPath(List<PortInstance> poolBindInstances) {
		return (poolBindInstances == null || poolBindInstances.isEmpty()) ? null : poolBindInstances.get(0).getParentComponentInstance().getInstancePath().toString();
	}
	
	/**
	 * Adds a data edge from diagramNode to the node of each input port's action. When that action
	 * has no node, the search continues through that port's hierarchical binds to reach the drawn
	 * actions inside it.
	 */
	private void checkBinds(Map<ActionInstance, ActionDiagramNode> instanceNodeMap, List<PortInstance> poolBindInstances, ActionDiagramNode diagramNode) {
		if (poolBindInstances == null || diagramNode == null || instanceNodeMap == null)
			return;
		
		for (PortInstance bindPort : poolBindInstances) {
			if (!bindPort.isInput())
				continue;
			
			ActionInstance destinationAction = bindPort.getParentActionInstance();
			ActionDiagramNode destinationActionDiagramNode = instanceNodeMap.get(destinationAction);
			if (destinationActionDiagramNode == null) {
				checkBinds(instanceNodeMap, bindPort.getHierarchicalBinds(FieldInstance.HierarchicalBindKind.BOTH), diagramNode);
				continue;
			}
			diagramNode.addDataEdge(new ActionDiagramEdge(diagramNode, destinationActionDiagramNode, bindPort.getDiagramName(), EdgeKind.DATA));
		}
	}
}
