package ro.evvono.dvt.ui.views.designhierarchy;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Creates the tree nodes that wrap the elements of a design hierarchy, so that one walk of the
 * elaborated design can build the nodes of different views.
 *
 * @param <T> the kind of node created
 */
public interface IDHNodeFactory<T> {

	/**
	 * @return true when the nodes are built for trace connections
	 */
	public boolean isForTraceConnections();

	/**
	 * @return the node wrapping the element
	 */
	public T create(IRfNamedElement element);
}
