package ro.evvono.edt.base.model.importgraph;

import java.util.HashSet;
import java.util.Set;

/**
 * Helper class for the import graph
 * 
 */
public class ImportGraphNodeVisitor {

	/**
	 * Compute all nodes starting from the given one but do not visit the same
	 * node twice (in this way we get rid of the cycles in the graph)
	 * 
	 * @param node
	 * @return A set with the imported tree
	 */
	public static Set<String> computeImportedTree(ImportGraphNode node) {
		// Cycles are cut by path, not by node identity: two nodes with the same path count as one.
		Set<String> visited = new HashSet<String>();

		// The start path is added first so an import cycle back to it stops at once; it is always
		// in the result.
		visited.add(node.getPath());
		computeImportedTree(node, visited);

		return visited;
	}

	/**
	 * Helper recursive function
	 * 
	 * @param currentNode
	 * @param visited
	 */
	private static void computeImportedTree(ImportGraphNode currentNode, Set<String> visited) {

		if (currentNode.getImports() == null || currentNode.getImports().isEmpty()) {
			return;
		}

		// A path is marked before recursing, so each path is expanded at most once even in a
		// cyclic graph.
		for (ImportGraphNode children : currentNode.getImports()) {
			if (!visited.contains(children.getPath())) {
				visited.add(children.getPath());
				computeImportedTree(children, visited);
			}
		}
	}

}
