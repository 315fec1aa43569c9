package ro.evvono.dvt;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.ls.preferences.LSPreferenceStore;
import ro.evvono.dvt.main.Main;
import ro.evvono.dvt.test.TestHelper;

/**
 * Shared plug-in instance holding the splash and the preference store.
 */
public class DVTPlugin extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "ro.evvono.dvt";

    // Shared instance of the singleton
    private static enum Singleton {
        /**
         * The enum holder builds the plug-in lazily on the first getInstance and runs that only
         * once.
         */
        WRAPPER;

        private final DVTPlugin instance = new DVTPlugin();
    }

    private final DVTSplash splash = new DVTSplash();

    private final DVTSelectionManager selectionManager = new DVTSelectionManager();

    private volatile boolean shuttingDown = false;

    /**
     * Default store with an unknown language kind. Outside test mode it is never replaced.
     */
    private LSPreferenceStore lsPreferenceStore = new LSPreferenceStore(LanguageKind.UNKNOWN, null);

    public static DVTPlugin getInstance() {
        return Singleton.WRAPPER.instance;
    }

    private DVTPlugin() {
        // Lets the minimum-license-time thread of DVTSplashMLT end with the JVM
        Runtime.getRuntime().addShutdownHook(new Thread(() -> shuttingDown = true));
    }

    public boolean isShuttingDown() {
        return shuttingDown;
    }

    // The store can only be replaced while testing
    public void setLsPreferenceStore(LSPreferenceStore lsPreferenceStore) {
        if(!TestHelper.isTestMode()) {
            return;
        }
        this.lsPreferenceStore = lsPreferenceStore;
    }

    public LSPreferenceStore getLsPreferenceStore() {
        return lsPreferenceStore;
    }
    
    /**
     * The current, default and plain getters all return the same single store.
     */
    public LSPreferenceStore getCurrentLsPreferenceStore() {
        return lsPreferenceStore;
    }

    public LSPreferenceStore getDefaultLsPreferenceStore() {
    	return lsPreferenceStore;
    }
    
    public IEclipsePreferences getScopePreferences(String qualifier) {
        return null;
    }

    public static DVTSelectionManager getSelectionManager() {
        return getInstance().selectionManager;
    }

    public DVTSplash getSplash() {
        return splash;
    }

    public DVTSplash getFeatureManager() {
        return splash;
    }

    public DVTSplash getLicenseManager() {
        return splash;
    }

    public DVTSplash collect() {
        return splash;
    }

    public void initialize() {
    }

    public String getVersion() {
        return Main.getVersion();
    }
    
    /**
     * Always reports unlicensed.
     */
    public boolean isLicensed() {
        return false; 
    }

    @Override
    public IPreferenceStore getPreferenceStore() {
        return getLsPreferenceStore();
    }

    /**
     * Called after a settings page applied its values. The store is the language server's
     * in-memory store, which never needs saving, so there is nothing to write.
     */
    public void savePreferences() {
    }
}
