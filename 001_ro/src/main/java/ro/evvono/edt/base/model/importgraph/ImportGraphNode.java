package ro.evvono.edt.base.model.importgraph;

import java.util.HashSet;
import java.util.Set;

/**
 * Node for the import graph
 * Contains the path to the imported file and a set of all imported files
 *
 */
public class ImportGraphNode {
	/**
	 * A HashSet of nodes, so duplicates are judged by the node's own equality and adding the same
	 * node twice keeps one entry.
	 */
	private  Set<ImportGraphNode> fImports = new HashSet<ImportGraphNode>();
	private String fPath;
	
	/**
	 * @return the imports (direct) of the file
	 */
	public Set<ImportGraphNode> getImports() {
		// Returns the live set, not a copy, so callers can change this node's imports.
		return fImports;
	}
	
	/**
	 * @param importGraphNode node of a directly imported file
	 */
	public void addImport(ImportGraphNode importGraphNode) {
		fImports.add(importGraphNode);
	}

	public String getPath() {
		return fPath;
	}

	public void setPath(String path) {
		this.fPath = path;
	}
}
