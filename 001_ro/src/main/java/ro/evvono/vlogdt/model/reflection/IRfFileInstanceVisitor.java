package ro.evvono.vlogdt.model.reflection;

import ro.evvono.vlogdt.parser.VlogFileInstance;

/**
 * Visits file instances; onStart and onEnd bracket the visits and do nothing by default.
 */
public interface IRfFileInstanceVisitor {

  default void onStart(VlogFileInstance startFile) {
  }

  boolean visit(VlogFileInstance includedFile) throws Exception;

  default void onEnd(VlogFileInstance endFile) {
  }


	/**
	 * Called before applying the visitor on the files
	 */
	default void beforeVisit(VlogFileInstance fileInstance) {
	}

	/**
	 * Called after applying the visitor on the files
	 */
	default void afterVisit(VlogFileInstance fileInstance) {
	}
}
