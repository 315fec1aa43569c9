package ro.evvono.vlogdt.model.reflection.views;

import ro.evvono.dvt.model.reflection.views.DVTQuickViewersUtil;

public class VlogQuickViewersUtil extends DVTQuickViewersUtil {

    /**
     * Lazily created shared instance.
     */
    private static VlogQuickViewersUtil instance = null;
    private static final Object lock = new Object();

    /**
     * The null check sits outside the lock and is not repeated inside it, so concurrent first
     * calls may each create an instance.
     */
    public static VlogQuickViewersUtil getInstance3() {
        if (null == instance) {
            synchronized (lock) {
                instance = new VlogQuickViewersUtil();
            }
        }
        return instance;
    }
}
