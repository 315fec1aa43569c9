/*
 * Lists log indexing states, each with a fixed flag that isOpAvail returns.
 */
package ro.evvono.dvt.logviewer;

public enum LogViewerFullIndexState {
	/**
	 * Only this state reports true; both full-indexing states report false.
	 */
	INDEXING_IN_PROGRESS(true),
	FULL_INDEXING_IN_PROGRESS(false), 
	FULL_INDEXING_FINISHED(false);
	
	private final boolean fullIndexOpAvail;
	
	private LogViewerFullIndexState(boolean fullIndexOpAvail) {
		this.fullIndexOpAvail = fullIndexOpAvail;
	}
	
	public boolean isOpAvail() {
		return fullIndexOpAvail;
	}
}
