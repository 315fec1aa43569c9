/*
 * Describes one symbol search: query text, project, max count per kind, the kinds to search and a
 * cancellation flag; the filter, recursion and exclusion options default to off.
 */
package ro.evvono.dvt.symbolcollector;

import org.eclipse.core.resources.IProject;

public interface ISymbolCollectorRequest {
	String getQuery();

	IProject getProject();

	int getMaxCount();

	DVTSymbolKind[] getSymbolKinds();

	boolean isCancelled();

	default boolean isFilterOnly() {
		return false;
	}

	default boolean isRecursive() {
		return false;
	}
	
	default boolean isExcluded(ISymbolCollectorPrerequisite prerequisite) {
		return false;
	}
}
