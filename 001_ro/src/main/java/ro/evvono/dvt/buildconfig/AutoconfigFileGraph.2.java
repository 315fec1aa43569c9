package ro.evvono.dvt.buildconfig;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.OperationCanceledException;

import ro.evvono.dvt.buildconfig.AutoconfigFileGraphNode.FileDependencyType;

public class AutoconfigFileGraph {

	private Map<AutoconfigFileGraphNode, List<Edge>> edgesByNode = new LinkedHashMap<AutoconfigFileGraphNode, List<Edge>>();
	private ICanceler canceler;

	public void setCanceler(ICanceler _canceler) {
		this.canceler = _canceler;
	}

	/**
	 * Compares every ordered pair of nodes, so the cost grows with the square of the node count.
	 * The same edge object is stored under both endpoints, which lets in- and out-degrees be
	 * counted once per pair.
	 */
	public void buildEdges() throws AutoConfigTimedOutException {
		List<AutoconfigFileGraphNode> nodes = getNodes(SortingCriteria.NONE);
		for (AutoconfigFileGraphNode a : nodes) {
			for (AutoconfigFileGraphNode b : nodes) {
				if (isCanceled2()) {
					throw new OperationCanceledException();
				}

				if (AutoConfig.getTimer().hasExpired()) {
					throw new AutoConfigTimedOutException(toPaths(nodes), TIMEOUT_MESSAGE);
				}

				if (a.equals(b)) continue;
				int w = pairWeight(a, b);
				// Only a nonzero weight creates an edge. The weight is negative because
				// overlapPenalty negates it.
				if (w == 0) continue;

				edgesByNode.get(a).add(new Edge(a, b, w));
				edgesByNode.get(b).add(new Edge(a, b, w));

				a.outDegree++;
				b.inDegree++;
			}
		}
	}

	private static final String TIMEOUT_MESSAGE = "Auto-Config timed out while sorting, returning partial result!";

	private List<IPath> toPaths(List<AutoconfigFileGraphNode> nodes) {
		return nodes.stream().map(node -> node.getPath()).collect(Collectors.toList());
	}

	public boolean addNode(AutoconfigFileGraphNode node) {
		if (edgesByNode.containsKey(node)) {
			return false;
		}

		edgesByNode.put(node, new LinkedList<Edge>());
		return true;
	}

	/**
	 * Returns minus the number of shared names times the weight. For example, 2 shared names at
	 * weight 100 give -200. A null set counts as no overlap.
	 */
	private int overlapPenalty(Set<String> provides, Set<String> requires, int weight) {
		if (provides == null || requires == null) {
			return 0;
		}

		Set<String> provsReqsIntersection = new HashSet<>();
		provsReqsIntersection.addAll(provides);
		provsReqsIntersection.retainAll(requires);

		return (provsReqsIntersection.size() * weight) * (-1);
	}

	private int pairWeight(AutoconfigFileGraphNode a, AutoconfigFileGraphNode b) {
		int result = 0;

		for (FileDependencyType depType : FileDependencyType.values()) {
			int bonus = overlapPenalty(a.getProvides(depType), b.getRequires(depType), depType.getWeight());
			result += bonus;
		}

		return result;
	}

	public boolean addEdge(Edge e) {
		if (!this.edgesByNode.containsKey(e.from)) {
			this.addNode(e.from);
		}

		if (!this.edgesByNode.containsKey(e.to)) {
			this.addNode(e.to);
		}

		// The edge is added to the target's list first. If that add reports false, the source list
		// is left unchanged.
		if (this.edgesByNode.get(e.to).add(e) && this.edgesByNode.get(e.from).add(e))
			return true;
		else
			return false;
	}

	public boolean removeNode(AutoconfigFileGraphNode n) {
		if (!this.edgesByNode.containsKey(n))
			return false;

		// Only this node's own list is cleared. Edge objects that point to it stay in the
		// neighbours' lists.
		this.edgesByNode.get(n).clear();
		this.edgesByNode.remove(n);
		return true;
	}

	public boolean removeEdge(AutoconfigFileGraphNode edgeOwner, Edge e) {
		if (!this.edgesByNode.containsKey(edgeOwner))
			return false;

		if (this.edgesByNode.get(edgeOwner).remove(e))
			return true;
		else
			return false;
	}

	public List<Edge> getEdges(AutoconfigFileGraphNode n) {
		if (this.edgesByNode.get(n) == null)
			return Collections.emptyList();
		return this.edgesByNode.get(n);
	}

	enum SortingCriteria {
		NUM_REQUIRED_DEPENDENCIES, NONE
	}

	//Sorting criteria ASC
	public List<AutoconfigFileGraphNode> getNodes(SortingCriteria sortCriteria) {
		List<AutoconfigFileGraphNode> toSort = new LinkedList<AutoconfigFileGraphNode>(this.edgesByNode.keySet());

		if (sortCriteria == SortingCriteria.NUM_REQUIRED_DEPENDENCIES) {
			toSort.sort((a, b) -> {
				if (a.getRequireWeight() == b.getRequireWeight()) {
					if (a.getProvideWeight() == b.getProvideWeight()) {
						return b.getPath().toOSString().compareTo(a.getPath().toOSString());
					} else {
						return b.getProvideWeight() - a.getProvideWeight();
					}
				} else {
					return a.getRequireWeight() - b.getRequireWeight();
				}
			});
		}

		return toSort;
	}

	private void visitDepthFirst(AutoconfigFileGraphNode n, Set<AutoconfigFileGraphNode> visited,
			List<IPath> toReturn) throws AutoConfigTimedOutException {
		visited.add(n);

		for (Edge e : getEdges(n)) {
			if (isCanceled2()) {
				throw new OperationCanceledException();
			}

			if (AutoConfig.getTimer().hasExpired()) {
				throw new AutoConfigTimedOutException(toReturn, TIMEOUT_MESSAGE);
			}

			if (e.from.equals(n) && !visited.contains(e.to)) {
				visitDepthFirst(e.to, visited, toReturn);
			}
		}
		// Prepending after all successors have been visited places each node ahead of everything
		// reachable from it.
		toReturn.add(0, n.getPath());
	}

	public List<IPath> topologicalOrder() throws AutoConfigTimedOutException {
		List<IPath> toReturn = new LinkedList<IPath>();
		Set<AutoconfigFileGraphNode> visited = new HashSet<AutoconfigFileGraphNode>();

		for (AutoconfigFileGraphNode n : getNodes(SortingCriteria.NUM_REQUIRED_DEPENDENCIES)) {
			if (!visited.contains(n)) {
				visitDepthFirst(n, visited, toReturn);
			}
		}

		return toReturn;
	}

	public String dump() {
		StringBuilder sb = new StringBuilder();
		for (AutoconfigFileGraphNode n : getNodes(SortingCriteria.NONE)) {
			sb.append(n + " :");
			sb.append(getEdges(n) + System.lineSeparator());
		}

		return sb.toString();
	}

	private boolean hasCycleFrom(AutoconfigFileGraphNode current, Set<AutoconfigFileGraphNode> visited,
			Set<AutoconfigFileGraphNode> path) throws AutoConfigTimedOutException {
		if (isCanceled2()) {
			throw new OperationCanceledException();
		}

		if (AutoConfig.getTimer().hasExpired()) {
			throw new AutoConfigTimedOutException(toPaths(getNodes(SortingCriteria.NONE)), TIMEOUT_MESSAGE);
		}

		if (path.contains(current)) {
			return true;
		}

		if (visited.contains(current)) {
			return false;
		}

		visited.add(current);
		path.add(current);

		// Follows edges backwards, from target to source. The path set holds the current recursion
		// stack, and visited prevents a node from being explored twice.
		for (Edge e : getEdges(current)) {
			if (e.to.equals(current)) {
				if (hasCycleFrom(e.from, visited, path)) {
					return true;
				}
			}
		}

		path.remove(current);
		return false;
	}

	public boolean hasCycle() throws AutoConfigTimedOutException {
		Set<AutoconfigFileGraphNode> visited = new HashSet<>();
		Set<AutoconfigFileGraphNode> path = new HashSet<>();

		for (AutoconfigFileGraphNode node : getNodes(SortingCriteria.NONE)) {
			if (hasCycleFrom(node, visited, path)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Greedy ordering. Nodes with no outgoing edges go to the front of reverse, and nodes with no
	 * incoming edges are appended to forward. When neither kind exists, the best remaining
	 * candidate is forced into forward. On timeout, the partial order is reported as forward
	 * followed by reverse.
	 */
	public List<IPath> sortPaths() throws AutoConfigTimedOutException {
		List<AutoconfigFileGraphNode> toSort = getNodes(SortingCriteria.NUM_REQUIRED_DEPENDENCIES);
		final LinkedList<AutoconfigFileGraphNode> forward = new LinkedList<>(), reverse = new LinkedList<>();

		AutoconfigFileGraphNode no = null;

		outer: while (!toSort.isEmpty()) {
			while (true) {
				if (isCanceled2()) {
					throw new OperationCanceledException();
				}

				if (AutoConfig.getTimer().hasExpired()) {
					forward.addAll(reverse);
					throw new AutoConfigTimedOutException(toPaths(forward), TIMEOUT_MESSAGE);
				}

				no = pickNoOutgoing(toSort);
				if (no == null) {
					break;
				}

				reverse.add(0, no);
			}

			while (true) {
				if (isCanceled2()) {
					throw new OperationCanceledException();
				}

				if (AutoConfig.getTimer().hasExpired()) {
					forward.addAll(reverse);
					throw new AutoConfigTimedOutException(toPaths(forward), TIMEOUT_MESSAGE);
				}

				no = pickNoIncoming(toSort);
				if (no == null) {
					break;
				}

				forward.add(no);
			}

			if ((no = pickBestCandidate(toSort)) != null) {
				forward.add(no);
				continue outer;
			}

			break outer;
		}

		forward.addAll(reverse);

		return forward.stream().map(n -> n.getPath()).collect(Collectors.toList());
	}

	private boolean isCanceled2() {
		if (canceler != null && canceler.isCanceled()) {
			return true;
		}
		return false;
	}

	private AutoconfigFileGraphNode pickBestCandidate(List<AutoconfigFileGraphNode> toSort) {
		AutoconfigFileGraphNode cand = null;
		// Long arithmetic avoids int overflow in degree times weight. A candidate must beat both
		// maxima at once, so ties or split winners leave the first qualifying node in place.
		long maxD = (long) Integer.MIN_VALUE, maxDwDepndncWeight = (long) Integer.MIN_VALUE;

		for (AutoconfigFileGraphNode n : toSort) {
			long d = 1L * n.outDegree * n.getProvideWeight() - 1L * n.inDegree * n.getRequireWeight();
			long dNoDepndncWeights = 1L * n.outDegree - 1L * n.inDegree;

			if (dNoDepndncWeights > maxDwDepndncWeight && d > maxD) {
				cand = n;
				maxD = d;
				maxDwDepndncWeight = dNoDepndncWeights;
			}
		}

		if (cand != null)
			removeFromSort(toSort, cand);

		return cand;
	}

	private AutoconfigFileGraphNode pickNoIncoming(List<AutoconfigFileGraphNode> toSort) {
		for (AutoconfigFileGraphNode n : toSort) {
			if (n.inDegree == 0) {
				removeFromSort(toSort, n);
				return n;
			}
		}
		return null;
	}

	private AutoconfigFileGraphNode pickNoOutgoing(List<AutoconfigFileGraphNode> toSort) {
		for (AutoconfigFileGraphNode n : toSort) {
			if (n.outDegree == 0) {
				removeFromSort(toSort, n);
				return n;
			}
		}
		return null;
	}

	/**
	 * Decrements a neighbour's degree only while that neighbour is still unsorted. The node is
	 * then removed from the graph, so later getEdges calls see none of its edges.
	 */
	private void removeFromSort(List<AutoconfigFileGraphNode> toSort, AutoconfigFileGraphNode n) {
		for (Edge e : getEdges(n)) {
			if (e.from.equals(n)) {
				n.outDegree--;
				if (toSort.contains(e.to)) {
					e.to.inDegree--;
				}
			}
			if (e.to.equals(n)) {
				n.inDegree--;
				if (toSort.contains(e.from)) {
					e.from.outDegree--;
				}
			}
		}

		toSort.remove(n);
		removeNode(n);
	}

	public interface ICanceler {
		public boolean isCanceled();
	}
}
