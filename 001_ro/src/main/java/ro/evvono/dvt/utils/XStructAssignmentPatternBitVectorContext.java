package ro.evvono.dvt.utils;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;

/**
 *
 * <p>
 *
 * <ol>
 * <li><code>IELParamValue</code> defining this struct
 * <li><code>ListContainer</code> of items in struct
 * </ol>
 *
 * Used to retrieve bit vector representation of the Struct
 */
public class XStructAssignmentPatternBitVectorContext extends XBitVectorContext {
	/** items in struct */
	public ListContainer<IHidObject> items;

	/**
	 * Instantiates a new object.
	 *
	 * @param param
	 *            <code>IELParamValue</code> defining this struct
	 * @param items
	 *            <code>ListContainer</code> of items in struct
	 */
	public XStructAssignmentPatternBitVectorContext(IELParamValue param, ListContainer<IHidObject> items) {
		super(param);
		// The list is kept by reference, so later changes by the caller are visible through this
		// context.
		this.items = items;
	}

}
