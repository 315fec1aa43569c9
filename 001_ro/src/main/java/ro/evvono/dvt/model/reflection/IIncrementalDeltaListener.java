package ro.evvono.dvt.model.reflection;

import java.util.Collection;

/**
 * Receives a single notification for each incremental change, carrying the affected elements and
 * files.
 */
public interface IIncrementalDeltaListener {
	/**
	 * Register a change
	 * 
	 * @param addedElements
	 *            added elements
	 * @param removedElements
	 *            removed elements
	 * @param changedElements
	 *            changed elements
	 * @param changedFiles
	 *            changed files
	 */
	public void changedElements(Collection<? extends IRfNamedElement> addedElements,
			Collection<? extends IRfNamedElement> removedElements,
			Collection<? extends IRfNamedElement> changedElements,
			Collection<ParserPath> changedFiles);
}
