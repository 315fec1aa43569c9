package ro.evvono.slndt.model.reflection;

import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.AbstractRfManager;
import ro.evvono.slndt.core.SLNPluginConfig;

/**
 * A singleton instance of the reflection manager for SLN
 * 
 */
public class RfManager extends AbstractRfManager{
    /**
     * Directory name under .dvt where the dump of each reflected SLN file is kept.
     */
    private static final String RFDM_FILE_COMP_FILES = "sln_rfdm";
    private static final Object fSyncInstance = new Object(); 
    /**
     * Volatile so that the double-checked lookup in getInstance never sees a half-built manager.
     */
    private static volatile RfManager fInstance = null;
    /**
     * The instance is created only with the first getter call 
     */
    public static RfManager getInstance() {
        // The first check skips the lock once the instance exists; the second check inside the
        // lock stops two threads from both constructing it.
        if (fInstance == null) {
            synchronized (fSyncInstance) {
                if (fInstance == null) {
                    fInstance = new RfManager();
                }
            }
        }
        return fInstance;
    }

    /**
     * Private to avoid instantiation
     */
    private RfManager() {
        // The manager is initialised in the constructor, so it is ready by the time getInstance
        // returns it.
        init();
    }

    /**
     * Returns the name of the .dvt directory that will hold the dump for every reflected file for SLN
     */
    @Override
    public String getRFDMDirName() {
        return RFDM_FILE_COMP_FILES;
    }

    @Override
    public IEPluginConfig getPluginConfig() {
        return SLNPluginConfig.getInstance();
    }

}
