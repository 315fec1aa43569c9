package ro.evvono.pssdt.diagrams.action.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * Base node class of an action diagram. It contains an safe access to the list of data and
 * flow edges and members. Based on the kind, the node might be either an action that contains
 * and/or ends a path, it may be a scheduler node (if, while, match, parallel etc). Other relevant
 * information: path to the node (the parent) and goto sources.
 * 
 */
public abstract class ActionDiagramNode implements IActionDiagramElement {

	/**
	 * Enum identifies the type of the Node, may be ACTION, POOL, RUNTIME_IF, SCHEDULE, ROOT etc
	 */
	public enum NodeKind {
		ACTION, POOL, PARALLEL, PARALLEL_END, SCHEDULE, ROOT, RUNTIME_IF, RUNTIME_IF_END, RUNTIME_WHILE, RUNTIME_WHILE_END, RUNTIME_MATCH, RUNTIME_MATCH_END
	}

	private NodeKind kind;
	private String name;
	private String path;

	private GoToInfo source; // for navigation
	/**
	 * Defaults to 0 until setIndex is called; the converter looks up per-node show/hide
	 * preferences by this value.
	 */
	private int index; // the order of appearance in an analysed path

	// members is a map from kind to a list of members
	private EnumMap<ActionDiagramMemberNode.MemberKind, List<ActionDiagramMemberNode>> members;
	/**
	 * Linked sets keep insertion order and ignore an edge that is already present; edges are
	 * compared by identity, since equals is not overridden.
	 */
	private Set<ActionDiagramEdge> dataEdges;
	private Set<ActionDiagramEdge> flowEdges;
	private List<ActionDiagramNode> parents; // there may be multiple parents
	// stores the parallel end node if this is a parallel node
	private ActionDiagramNode parallelEnd;
	private String inspectInfo;

	/**
	 * Constructs an Action Diagram Node for the creation of the diagram.
	 * 
	 * @param name Node name
	 * @param path to this this node
	 * @param parent the parent of this node
	 * @param kind {@link NodeKind} identifies the type of the Node
	 */
	protected ActionDiagramNode(String name, String path, ActionDiagramNode parent, NodeKind kind) {
		this.name = name;
		this.path = path;
		this.kind = kind;
		// A null parent is skipped, so the list stays null and getParents returns an empty list.
		addParent(parent);
	}

	/**
	 * If this is a data edge then it is added in the proper list, else nothing will be done with
	 * the passed parameter
	 * 
	 * @param edge {@link ActionDiagramEdge} wrapper object, an {@link IActionDiagramElement}
	 */
	public void addDataEdge(ActionDiagramEdge edge) {
		// An edge with a null kind is accepted as a data edge.
		if (edge == null || edge.getKind() == ActionDiagramEdge.EdgeKind.FLOW) // do not accept null or flow edges
			return;
		if (dataEdges == null)
			dataEdges = new LinkedHashSet<>();
		dataEdges.add(edge);
	}

	/**
	 * If this is a flow edge then it is added in the proper list, else nothing will be done with
	 * the passed parameter
	 * 
	 * @param edge {@link ActionDiagramEdge} wrapper object, an {@link IActionDiagramElement}
	 */
	public void addFlowEdge(ActionDiagramEdge edge) {
		// An edge with a null kind is accepted as a flow edge.
		if (edge == null || edge.getKind() == ActionDiagramEdge.EdgeKind.DATA) // do not accept null or data edges
			return;
		if (flowEdges == null)
			flowEdges = new LinkedHashSet<>();
		flowEdges.add(edge);
	}

	/**
	 * Saves the corresponding parallel end node for a parallel node.
	 * 
	 * @param node the corresponding parallel end node
	 */
	public void setParallelEnd(ActionDiagramNode node) {
		// Throws when node is null; any other pairing of kinds is silently ignored.
		if (kind == NodeKind.PARALLEL && node.kind == NodeKind.PARALLEL_END) {
			parallelEnd = node;
		}
	}

	/**
	 * @return the corresponding parallel end node
	 */
	public ActionDiagramNode getParallelEnd() {
		return parallelEnd;
	}

	/**
	 * @return Node kind, as instance of {@link NodeKind}
	 */
	public NodeKind getKind() {
		return kind;
	}

	@Override
	public String getIdentifier() {
		return name;
	}

	/**
	 * @return Returns the position as a number in the flow diagram of the proper analyzed behavior
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Sets the position as a number in the flow diagram of the proper analyzed behavior.
	 * 
	 * @param value of the index
	 */
	public void setIndex(int value) {
		index = value;
	}

	/**
	 * @return the path to the node, never null
	 */
	public String getPath() {
		return (path != null) ? path : ""; //$NON-NLS-1$
	}

	/**
	 * Data edges
	 * 
	 * @return Set of {@link ActionDiagramEdge}
	 */
	public Set<ActionDiagramEdge> getDataEdges() {
		// Returns the live set when present; the empty fallback is immutable, so callers must not
		// add to it.
		return (dataEdges != null) ? dataEdges : Collections.<ActionDiagramEdge> emptySet();
	}

	/**
	 * Flow edges
	 * 
	 * @return Set of {@link ActionDiagramEdge}
	 */
	public Set<ActionDiagramEdge> getFlowEdges() {
		return (flowEdges != null) ? flowEdges : Collections.<ActionDiagramEdge> emptySet();
	}

	/**
	 * Parent nodes, from where this is reached in this path analysis
	 * 
	 * @return List of {@link ActionDiagramNode}
	 */
	public List<ActionDiagramNode> getParents() {
		return (parents != null) ? parents : Collections.<ActionDiagramNode> emptyList();
	}

	/**
	 * Returns a list of members of a certain kind. Might be empty but not null.
	 * 
	 * @param kind the searched {@link ActionDiagramMemberNode.MemberKind}
	 * @return List with all members of the searched kind
	 */
	public List<ActionDiagramMemberNode> getMembers(ActionDiagramMemberNode.MemberKind kind) {
		// Returns the stored list itself, so changes made by the caller affect this node.
		return (members != null)
				? ((members.get(kind) != null) ? members.get(kind) : Collections.<ActionDiagramMemberNode> emptyList())
				: Collections.<ActionDiagramMemberNode> emptyList();
	}

	/**
	 * Adds a member into its proper list of members. Any member will be accepted except null.
	 * 
	 * @param member the {@link ActionDiagramMemberNode}
	 */
	public void addMember(ActionDiagramMemberNode member) {
		if (member == null)
			return;
		if (members == null)
			members = new EnumMap<ActionDiagramMemberNode.MemberKind, List<ActionDiagramMemberNode>>(
					ActionDiagramMemberNode.MemberKind.class);
		// A member with a null kind is stored under a null key, which EnumMap rejects with an
		// exception.
		if (members.get(member.getKind()) == null)
			members.put(member.getKind(), new ArrayList<ActionDiagramMemberNode>());
		members.get(member.getKind()).add(member);
	}

	/**
	 * Adds a parent into its list. Any parent will be accepted except null.
	 * 
	 * @param parent the parent (predecsor) {@link ActionDiagramNode}
	 */
	public void addParent(ActionDiagramNode parent) {
		if (parent == null)
			return;
		if (parents == null)
			parents = new ArrayList<>();
		// Duplicates are kept; the same parent added twice appears twice.
		parents.add(parent);
	}

	/**
	 * @return Source information for the Node, see {@link GoToInfo}
	 */
	public GoToInfo getSourceMarker() {
		return source;
	}

	public void setSourceMarker(GoToInfo marker) {
		this.source = marker;
	}

	/**
	 * @return true if this is an action node, false in not
	 */
	public boolean isActionNode() {
		if (kind == NodeKind.ACTION)
			return true;
		return false;
	}

	/**
	 * @return true if this is a pool node, false in not
	 */
	public boolean isPoolNode() {
		if (kind == NodeKind.POOL)
			return true;
		return false;
	}

	/**
	 * @return true if this is a parallel node, false in not
	 */
	public boolean isParallelNode() {
		if (kind == NodeKind.PARALLEL)
			return true;
		return false;
	}

	/**
	 * @return true if this is a parallel end node, false in not
	 */
	public boolean isParallelEndNode() {
		if (kind == NodeKind.PARALLEL_END)
			return true;
		return false;
	}

	/**
	 * @return true if this is an if node, false in not
	 */
	public boolean isRuntimeIfNode() {
		if (kind == NodeKind.RUNTIME_IF)
			return true;
		return false;
	}

	/**
	 * @return true if this is an if end node, false in not
	 */
	public boolean isRuntimeIfEndNode() {
		if (kind == NodeKind.RUNTIME_IF_END)
			return true;
		return false;
	}

	/**
	 * @return true if this is a while node, false in not
	 */
	public boolean isRuntimeWhileNode() {
		if (kind == NodeKind.RUNTIME_WHILE)
			return true;
		return false;
	}

	/**
	 * @return true if this is a while end node, false in not
	 */
	public boolean isRuntimeWhileEndNode() {
		if (kind == NodeKind.RUNTIME_WHILE_END)
			return true;
		return false;
	}

	/**
	 * @return true if this is a match node, false in not
	 */
	public boolean isRuntimeMatchNode() {
		if (kind == NodeKind.RUNTIME_MATCH)
			return true;
		return false;
	}

	/**
	 * @return true if this is a match end node, false in not
	 */
	public boolean isRuntimeMatchEndNode() {
		if (kind == NodeKind.RUNTIME_MATCH_END)
			return true;
		return false;
	}

	/**
	 * @return true if this is a scheduler node, false in not
	 */
	public boolean isSchedulingNode() {
		if (kind == NodeKind.SCHEDULE)
			return true;
		return false;
	}

	/**
	 * @return true if this is a root node, false in not
	 */
	public boolean isRootNode() {
		if (kind == NodeKind.ROOT)
			return true;
		return false;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(index).append(" ").append(name).append(" ").append(kind.name()); //$NON-NLS-1$ //$NON-NLS-2$
		if (members != null) {
			// EnumMap keys iterate in enum order, so members print as locks, shares, inputs, then
			// outputs.
			for (ActionDiagramMemberNode.MemberKind kind : members.keySet()) {
				for (ActionDiagramMemberNode member : getMembers(kind))
					result.append("\n").append(member.toString()); //$NON-NLS-1$
			}
		}
		return result.toString();
	}

	/**
	 * Sets the information for this node's tooltip. All needed new lines must be included in the string.
	 * 
	 * @param inspectInfo string representing the inspect info
	 */
	public void setInspectInfo(String inspectInfo) {
		this.inspectInfo = inspectInfo;
	}

	/**
	 * @return a tooltip with requested information about the the node
	 */
	public String getInspectInfo() {
		return inspectInfo;
	}

}
