/*
 * Lazily created process-wide singleton using double-checked locking on a volatile field; reset
 * does nothing.
 */
package ro.evvono.dvt.ui.search;

public class SearchManager {
	private static final Object lock = new Object();
	private static volatile SearchManager instance;
	
	public static SearchManager getInstance() {
		if(instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new SearchManager();
				}
			}
		}
		
		return instance;
	}
	
	public void reset() {
	}
}
