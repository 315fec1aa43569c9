package ro.evvono.vlogdt.model.reflection;

import ro.evvono.vlogdt.parser.VlogFileInstance;

/**
 * 
 * Interface for a visitor that will be applied to a file instance. Returns
 * true/false for continuing or not the visit process .
 * 
 */
public interface IRfFileInstanceVisitor {

	/**
	 * Called before applying the visitor on the files
	 */
	default void beforeVisit(VlogFileInstance fileInstance) {
	}

	/**
	 * Visit method.
	 *
	 * @param fileInstance
	 * @return true if the visit needs to continue, false otherwise
	 */
	boolean visit(VlogFileInstance fileInstance) throws Exception;

	/**
	 * Called after applying the visitor on the files
	 */
	default void afterVisit(VlogFileInstance fileInstance) {
	}

}
