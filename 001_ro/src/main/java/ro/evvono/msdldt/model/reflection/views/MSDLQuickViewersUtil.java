package ro.evvono.msdldt.model.reflection.views;

import ro.evvono.dvt.model.reflection.views.DVTQuickViewersUtil;

public class MSDLQuickViewersUtil extends DVTQuickViewersUtil {

	private static MSDLQuickViewersUtil instance;
	private static final Object lock = new Object();
	
	/**
	 * Lazy double-checked creation under a private lock.
	 */
	public static MSDLQuickViewersUtil getInstance2() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null)
					instance = new MSDLQuickViewersUtil();
			}
		}
		return instance;
	}
}
