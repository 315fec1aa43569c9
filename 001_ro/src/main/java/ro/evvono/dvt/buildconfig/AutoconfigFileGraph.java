/*
 * Orders a set of files so that each file comes after the files whose names it uses. Nodes are
 * added with addNode. Then buildEdges compares every ordered pair, records an edge from provider
 * to requirer in both nodes' edge lists, and raises the nodes' outgoingCount and incomingCount.
 * The counting sorts read those counts and remove each node they place from the graph, so a later
 * call sees fewer nodes. Long loops poll the optional canceler and the shared analysis timer,
 * throwing OperationCanceledException on cancel or AutoConfigTimedOutException carrying the paths
 * available at that point.
 */
package ro.evvono.dvt.buildconfig;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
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
	private static final String TIMEOUT_MESSAGE = "Auto-Config timed out while sorting, returning partial result!";

	/**
	 * NONE keeps the order nodes were added, since adjacency is a LinkedHashMap;
	 * NUM_REQUIRED_DEPENDENCIES applies the comparator in getNodes.
	 */
	enum SortingCriteria {
		NUM_REQUIRED_DEPENDENCIES, NONE
	};

	/**
	 * Polled between steps of the long loops; when no canceler is set, work is never cancelled.
	 */
	public static interface ICanceler {
		public boolean isCanceled();
	}

	/**
	 * Each node maps to every edge touching it, both those it provides and those it requires, so
	 * one Edge object sits in two lists and readers tell direction by comparing the current node
	 * with edge.a or edge.b.
	 */
	private Map<AutoconfigFileGraphNode, List<Edge>> adjacency;
	private ICanceler canceler;

	public void setCanceler(ICanceler canceler) {
		this.canceler = canceler;
	}

	public AutoconfigFileGraph() {
		adjacency = new LinkedHashMap<>();
	}

	/**
	 * Each node is paired with every other node in both orders, so a provider-to-requirer edge is
	 * found whichever way the names flow; self pairs are skipped and zero weight means no shared
	 * names. Running it twice adds every edge and count again.
	 */
	public void buildEdges() throws AutoConfigTimedOutException {
		List<AutoconfigFileGraphNode> nodes = getNodes(SortingCriteria.NONE);

		for (AutoconfigFileGraphNode a : nodes) {
			for (AutoconfigFileGraphNode b : nodes) {
				if (isCanceled2())
					throw new OperationCanceledException();
				if (AutoConfig.getAnalysisTimer().hasExpired())
					throw new AutoConfigTimedOutException(toPaths(nodes), TIMEOUT_MESSAGE);

				if (a.equals(b))
					continue;
				int weight = computeDependencyWeight(a, b);
				if (weight == 0)
					continue;

				adjacency.get(a).add(new Edge(a, b, weight));
				adjacency.get(b).add(new Edge(a, b, weight));
				// These counts are raised only here; the pickers used by the counting sorts rely
				// on them, and addEdge does not touch them.
				a.outgoingCount++;
				b.incomingCount++;
			}
		}
	}

	private List<IPath> toPaths(List<AutoconfigFileGraphNode> nodes) {
		return nodes.stream().map(n -> n.getPath()).collect(Collectors.toList());
	}

	/**
	 * Returns false and keeps the existing edge list when the node is already a key.
	 */
	public boolean addNode(AutoconfigFileGraphNode node) {
		if (adjacency.containsKey(node))
			return false;

		adjacency.put(node, new LinkedList<Edge>());
		return true;
	}

	private int countSharedWeight(Set<String> set0, Set<String> set1, int weight) {
		if (set0 == null || set1 == null)
			return 0;
		Set<String> commonElements = new HashSet<String>();
		commonElements.addAll(set0);
		commonElements.retainAll(set1);

		// Negated so a stronger dependency gives a lower number; for example, 2 shared names of a
		// type weighing 100 give -200. A null set on either side counts as no overlap.
		return -(commonElements.size() * weight);
	}

	/**
	 * Sums, over all dependency types, the negated weight of the names that a
	 * provides and b requires.
	 */
	private int computeDependencyWeight(AutoconfigFileGraphNode a, AutoconfigFileGraphNode b) {

		// Example: a provides MACRO {X, Y} and PACKAGE {P}, b requires MACRO {X} and PACKAGE {P},
		// giving -10000 + -100 = -10100; types with no stored pair add 0.
		int weight = 0;
		for (AutoconfigFileGraphNode.FileDependencyType type : AutoconfigFileGraphNode.FileDependencyType.values()) {
			weight += countSharedWeight(a.getProvided(type), b.getRequired(type), type.getWeight());
		}
		return weight;
	}

	/**
	 * Missing endpoints are added first, then the edge goes into both lists; LinkedList.add always
	 * returns true, so this returns true. Counts stay unchanged, so such edges guide the
	 * depth-first walks but not the counting sorts.
	 */
	public boolean addEdge(Edge edge) {
		if (!adjacency.containsKey(edge.a))
			addNode(edge.a);
		if (!adjacency.containsKey(edge.b))
			addNode(edge.b);

		if (adjacency.get(edge.b).add(edge) && adjacency.get(edge.a).add(edge))
			return true;

		return false;
	}

	/**
	 * Only the node's own list is dropped; edges to it stay in its neighbours' lists, and the
	 * contains checks in detachNode and removeFromSort keep those leftovers from changing counts.
	 */
	public boolean removeNode(AutoconfigFileGraphNode node) {

		if (!adjacency.containsKey(node))
			return false;

		adjacency.get(node).clear();
		adjacency.remove(node);

		return true;
	}

	/**
	 * Removes from this one node's list only, matching by identity since Edge does not override
	 * equals.
	 */
	public boolean removeEdge(AutoconfigFileGraphNode node, Edge edge) {
		if (!adjacency.containsKey(node))
			return false;

		return adjacency.get(node).remove(edge);
	}

	/**
	 * Unknown nodes give an empty list so callers can loop without a null check; known nodes give
	 * the live list.
	 */
	public List<Edge> getEdges(AutoconfigFileGraphNode node) {
		if (adjacency.get(node) == null)
			return Collections.emptyList();

		return adjacency.get(node);
	}

	/**
	 * Returns a fresh list, so callers may remove from it without touching adjacency. The sort
	 * puts lower getProvideWeight first, then higher getRequireWeight, then path in reverse string
	 * order; for example, weights (100, 5) and (100, 9) put the 9 first.
	 */
	public List<AutoconfigFileGraphNode> getNodes(SortingCriteria sortingCriteria) {
		List<AutoconfigFileGraphNode> result = new LinkedList<AutoconfigFileGraphNode>(adjacency.keySet());

		if (sortingCriteria == SortingCriteria.NUM_REQUIRED_DEPENDENCIES) {
			result.sort((Comparator<AutoconfigFileGraphNode>) (a, b) -> {
				if (a.getProvideWeight() == b.getProvideWeight()) {
					if (a.getRequireWeight() == b.getRequireWeight())
						return b.getPath().toOSString().compareTo(a.getPath().toOSString());

					return b.getRequireWeight() - a.getRequireWeight();
				} else
					return a.getProvideWeight() - b.getProvideWeight();
			});
		}
		return result;
	}

	/**
	 * Follows only edges whose a is this node, towards files that require it, and prepends the
	 * node once all of those are placed, so providers land ahead of their requirers.
	 */
	private void visitNode(AutoconfigFileGraphNode node, Set<AutoconfigFileGraphNode> visited, List<IPath> paths)
			throws AutoConfigTimedOutException {
		visited.add(node);

		for (Edge neighbor : getEdges(node)) {
			if (isCanceled2())
				throw new OperationCanceledException();
			if (AutoConfig.getAnalysisTimer().hasExpired()) {
				throw new AutoConfigTimedOutException(paths, TIMEOUT_MESSAGE);
			}
			if (neighbor.a.equals(node) && !visited.contains(neighbor.b))
				visitNode(neighbor.b, visited, paths);
		}

		paths.add(0, node.getPath());
	}

	/**
	 * Example: with edge A->B and B listed first, visiting B sees only A->B, where B is not a, so
	 * paths is [B]; visiting A skips visited B and prepends, giving [A, B]. Cycles are not
	 * detected here; each node is simply placed once.
	 */
	public List<IPath> topologicalSort() throws AutoConfigTimedOutException {
		List<IPath> paths = new LinkedList<>();
		Set<AutoconfigFileGraphNode> visited = new HashSet<>();

		for (AutoconfigFileGraphNode node : getNodes(SortingCriteria.NUM_REQUIRED_DEPENDENCIES)) {
			if (!visited.contains(node)) {
				visitNode(node, visited, paths);
			}
		}

		return paths;
	}

	/**
	 * One line per node in insertion order: the node's last path segment, then its edge list.
	 */
	public String dumpGraph() {
		StringBuilder sb = new StringBuilder();

		for (AutoconfigFileGraphNode node : getNodes(SortingCriteria.NONE)) {
			sb.append(node + " :");
			sb.append(getEdges(node) + System.lineSeparator());
		}

		return sb.toString();
	}

	/**
	 * Walks against edge direction, from a requirer to its providers. stack holds the nodes on the
	 * current path, so meeting one again closes a cycle; the stack test must come before the
	 * visited test because every stack node is also visited.
	 */
	private boolean hasCycleFrom(AutoconfigFileGraphNode current, Set<AutoconfigFileGraphNode> visited,
			Set<AutoconfigFileGraphNode> stack) throws AutoConfigTimedOutException {
		if (isCanceled2())
			throw new OperationCanceledException();
		if (AutoConfig.getAnalysisTimer().hasExpired())
			throw new AutoConfigTimedOutException(toPaths(getNodes(SortingCriteria.NONE)), TIMEOUT_MESSAGE);

		if (stack.contains(current)) {
			return true;
		}
		if (visited.contains(current)) {
			return false;
		}
		visited.add(current);
		stack.add(current);

		for (Edge edge : getEdges(current)) {
			if (edge.b.equals(current) && hasCycleFrom(edge.a, visited, stack))
				return true;
		}

		// Leaving the path: the node stays visited so later roots skip it, but it is no longer on
		// the stack.
		stack.remove(current);
		return false;
	}

	public boolean hasCycle() throws AutoConfigTimedOutException {
		// visited is shared across roots, so each node is expanded once overall.
		Set<AutoconfigFileGraphNode> visited = new HashSet<>();
		Set<AutoconfigFileGraphNode> stack = new HashSet<>();

		for (AutoconfigFileGraphNode frontierNode : getNodes(SortingCriteria.NONE)) {
			if (hasCycleFrom(frontierNode, visited, stack)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Orders the files so that each one comes after the files it depends on.
	 */
	public List<IPath> sortByDependencies() throws AutoConfigTimedOutException {
		// Greedy order that also copes with cycles: it peels nodes with outgoingCount 0 into a
		// tail list, then nodes with incomingCount 0 onto the front list, and when neither exists
		// it moves pickBestNode's choice to the front and starts over. Each pick detaches the node
		// and lowers its neighbours' counts, which can free more nodes.
		List<AutoconfigFileGraphNode> tempList = getNodes(SortingCriteria.NUM_REQUIRED_DEPENDENCIES);
		// contains the final list of nodes
		LinkedList<AutoconfigFileGraphNode> finalList = new LinkedList<AutoconfigFileGraphNode>();
		// nodes that provide nothing to others, appended at the end
		LinkedList<AutoconfigFileGraphNode> provideLists = new LinkedList<AutoconfigFileGraphNode>();

		outer: while (!tempList.isEmpty()) {
			while (true) {
				if (isCanceled2())
					throw new OperationCanceledException();
				if (AutoConfig.getAnalysisTimer().hasExpired()) {
					// The partial result is front plus tail; nodes still in tempList are left out.
					finalList.addAll(provideLists);
					throw new AutoConfigTimedOutException(toPaths(finalList), TIMEOUT_MESSAGE);
				}
				// pick nodes without any provide on
				AutoconfigFileGraphNode nodeWithoutProvide = pickNodeWithoutProviders(tempList);

				if (nodeWithoutProvide == null)
					break;

				// Prepended because a node freed only by an earlier pick provides to that earlier
				// node and must precede it.
				provideLists.add(0, nodeWithoutProvide);
			}
			while (true) {
				if (isCanceled2())
					throw new OperationCanceledException();
				if (AutoConfig.getAnalysisTimer().hasExpired()) {
					finalList.addAll(provideLists);
					throw new AutoConfigTimedOutException(toPaths(finalList), TIMEOUT_MESSAGE);
				}
				// pick and place to the list end nodes without any require dependency
				AutoconfigFileGraphNode node = pickNodeWithoutRequirers(tempList);

				if (node == null) {
					// otherwise take the best scored remaining node
					AutoconfigFileGraphNode bestNode = pickBestNode(tempList);
					if (bestNode == null) {
						break outer;
					}
					finalList.add(bestNode);
					// Returning to the outer loop lets nodes freed by this pick be peeled as tail
					// nodes first.
					continue outer;
				} else {
					finalList.add(node);
				}
			}
		}

		finalList.addAll(provideLists);

		return finalList.stream().map(n -> n.getPath()).collect(Collectors.toList());
	}

	private boolean isCanceled2() {
		if (canceler != null) {
			if (canceler.isCanceled()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A node replaces the current best only if it beats it on both pickPriority and pickScore, so
	 * the result is not a plain maximum of either; a later node with higher priority but lower
	 * score is skipped. Returns null when no node beats the starting minimums, which ends the
	 * sort.
	 */
	private AutoconfigFileGraphNode pickBestNode(List<AutoconfigFileGraphNode> nodes) {

		AutoconfigFileGraphNode bestNode = null;
		long maxScore = Integer.MIN_VALUE;
		long maxPriority = Integer.MIN_VALUE;

		for (AutoconfigFileGraphNode node : nodes) {
			// score by dependency counts weighted by the require and provide weights
			long pickScore = node.outgoingCount * node.getRequireWeight() * 1L
					- node.incomingCount * node.getProvideWeight() * 1L;
			long pickPriority = node.outgoingCount * 1L - node.incomingCount * 1L;
			if (pickPriority > maxPriority && pickScore > maxScore) {
				maxScore = pickScore;
				maxPriority = pickPriority;
				bestNode = node;
			}
		}

		if (bestNode != null)
			detachNode(nodes, bestNode);
		return bestNode;
	}

	/**
	 * Pick a node which has no dependency
	 */
	private AutoconfigFileGraphNode pickNodeWithoutRequirers(List<AutoconfigFileGraphNode> remainingNodes) {
		// Takes the first match in list order, which is getNodes' sort order, and detaches it
		// before returning.
		for (AutoconfigFileGraphNode node : remainingNodes) {
			if (node.incomingCount == 0) {
				detachNode(remainingNodes, node);
				return node;
			}
		}
		return null;
	}

	/**
	 * Pick a node which provides nothing to others
	 */
	private AutoconfigFileGraphNode pickNodeWithoutProviders(List<AutoconfigFileGraphNode> remainingNodes) {

		// Takes the first match in list order and detaches it before returning.
		for (AutoconfigFileGraphNode node : remainingNodes) {
			if (node.outgoingCount == 0) {
				detachNode(remainingNodes, node);
				return node;
			}
		}
		return null;
	}

	/**
	 * For each edge it owns as provider, the requirer's incomingCount drops; for each edge it owns
	 * as requirer, the provider's outgoingCount drops. This happens only for neighbours still in
	 * temp, so nodes already placed keep their counts. Then the node leaves both temp and the
	 * graph.
	 */
	private void detachNode(List<AutoconfigFileGraphNode> temp, AutoconfigFileGraphNode node) {
		List<Edge> edges = getEdges(node);

		for (Edge e : edges) {
			if (e.a.equals(node)) {
				node.outgoingCount--;
				if (temp.contains(e.b)) {
					e.b.incomingCount--;
				}
			}
			if (e.b.equals(node)) {
				node.incomingCount--;
				if (temp.contains(e.a)) {
					e.a.outgoingCount--;
				}
			}
		}

		temp.remove(node);
		removeNode(node);
	}


	private Map<AutoconfigFileGraphNode, List<Edge>> edgesByNode = new LinkedHashMap<AutoconfigFileGraphNode, List<Edge>>();

	/**
	 * Gives the same result as countSharedWeight.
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

	/**
	 * Gives the same sum as computeDependencyWeight, reading the sets through getProvides and
	 * getRequires, which return the same sets as getProvided and getRequired.
	 */
	private int pairWeight(AutoconfigFileGraphNode a, AutoconfigFileGraphNode b) {
		int result = 0;

		for (FileDependencyType depType : FileDependencyType.values()) {
			int bonus = overlapPenalty(a.getProvides(depType), b.getRequires(depType), depType.getWeight());
			result += bonus;
		}

		return result;
	}

	/**
	 * Same walk as visitNode.
	 */
	private void visitDepthFirst(AutoconfigFileGraphNode n, Set<AutoconfigFileGraphNode> visited,
			List<IPath> toReturn) throws AutoConfigTimedOutException {
		visited.add(n);

		for (Edge e : getEdges(n)) {
			if (isCanceled2()) {
				throw new OperationCanceledException();
			}

			if (AutoConfig.getAnalysisTimer().hasExpired()) {
				throw new AutoConfigTimedOutException(toReturn, TIMEOUT_MESSAGE);
			}

			if (e.a.equals(n) && !visited.contains(e.b)) {
				visitDepthFirst(e.b, visited, toReturn);
			}
		}
		toReturn.add(0, n.getPath());
	}

	/**
	 * Produces the same order as topologicalSort.
	 */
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

	/**
	 * Same peel-and-pick order as sortByDependencies, but the fallback pick uses
	 * pickBestCandidate, whose score swaps the two weights relative to pickBestNode.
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

				if (AutoConfig.getAnalysisTimer().hasExpired()) {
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

				if (AutoConfig.getAnalysisTimer().hasExpired()) {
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

	private AutoconfigFileGraphNode pickBestCandidate(List<AutoconfigFileGraphNode> toSort) {
		AutoconfigFileGraphNode cand = null;
		long maxD = (long) Integer.MIN_VALUE, maxDwDepndncWeight = (long) Integer.MIN_VALUE;

		for (AutoconfigFileGraphNode n : toSort) {
			// The leading 1L makes each product long. Example: outgoing 2, incoming 1,
			// provideWeight 100, requireWeight 10000 give d = 200 - 10000 = -9800 and a count
			// difference of 1.
			long d = 1L * n.outgoingCount * n.getProvideWeight() - 1L * n.incomingCount * n.getRequireWeight();
			long dNoDepndncWeights = 1L * n.outgoingCount - 1L * n.incomingCount;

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
			if (n.incomingCount == 0) {
				removeFromSort(toSort, n);
				return n;
			}
		}
		return null;
	}

	private AutoconfigFileGraphNode pickNoOutgoing(List<AutoconfigFileGraphNode> toSort) {
		for (AutoconfigFileGraphNode n : toSort) {
			if (n.outgoingCount == 0) {
				removeFromSort(toSort, n);
				return n;
			}
		}
		return null;
	}

	/**
	 * Adjusts counts and removes the node exactly as detachNode does.
	 */
	private void removeFromSort(List<AutoconfigFileGraphNode> toSort, AutoconfigFileGraphNode n) {
		for (Edge e : getEdges(n)) {
			if (e.a.equals(n)) {
				n.outgoingCount--;
				if (toSort.contains(e.b)) {
					e.b.incomingCount--;
				}
			}
			if (e.b.equals(n)) {
				n.incomingCount--;
				if (toSort.contains(e.a)) {
					e.a.outgoingCount--;
				}
			}
		}

		toSort.remove(n);
		removeNode(n);
	}

	/**
	 * A dependency from a (the file providing) to b (the file requiring), weighted by how much b
	 * needs a.
	 */
	static class Edge {
		/**
		 * a provides and b requires; buildEdges always passes a negative weight, while callers of
		 * addEdge pass their own.
		 */
		final AutoconfigFileGraphNode a;
		final AutoconfigFileGraphNode b;
		final int weight;

		Edge(AutoconfigFileGraphNode a, AutoconfigFileGraphNode b, int weight) {
			this.a = a;
			this.b = b;
			this.weight = weight;
		}
	}
}
