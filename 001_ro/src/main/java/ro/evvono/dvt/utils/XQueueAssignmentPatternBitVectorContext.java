package ro.evvono.dvt.utils;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;

/**
 *
 * <p>
 *
 * <ol>
 * <li><code>IELParamValue</code> defining this queue
 * <li><code>ListContainer</code> of items in this queue
 * </ol>
 *
 * Used to retrieve bit vector representation of the queue
 */
public class XQueueAssignmentPatternBitVectorContext extends XBitVectorContext {
	/** items in the queue */
	public ListContainer<IHidObject> items;
	/**
	 * Set only when the parameter is also an XArrayValueHolder; otherwise it stays null, so
	 * readers must check it.
	 */
	public XArrayValueHolder arrayValue;

	/**
	 * Instantiates a new object.
	 *
	 * @param param
	 *            <code>IELParamValue</code> defining this queue
	 * @param items
	 *            <code>ListContainer</code> of items
	 */
	public XQueueAssignmentPatternBitVectorContext(IELParamValue param, ListContainer<IHidObject> items) {
		super(param);
		this.items = items;
		// The same object is kept both as the base context parameter and, when it matches, as the
		// array value.
		if (param instanceof XArrayValueHolder) {
			arrayValue = (XArrayValueHolder) param;
		}
	}

}
