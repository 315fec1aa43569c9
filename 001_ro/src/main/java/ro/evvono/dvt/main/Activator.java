package ro.evvono.dvt.main;

import java.util.List;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.flclient.DFLI;
import ro.evvono.dvt.startup.core.DVTLogger;

public final
class Activator {
    
    
    /**
     * Fails immediately when no license is set; otherwise tries to acquire the given actions for
     * the range with a 500 argument.
     */
    protected boolean runIfLicensed(String range, List<String> actions){
        if (!DFLI.I.isLicenseSet()){
            DVTLogger.INSTANCE.logToOutput("License not set.");
            return false;
        }
        return DVTPlugin.getInstance().getSplash().requireLicensesWithQueue(range,500,actions.stream().toArray(String[]::new));
    }

    /**
     * Checks in every action after resolving it; no license check is made here, so callers should
     * check first.
     */
    protected void activateLicensed(List<String> actions){
        for (String action:
             actions) {
            DFLI.I.checkInFeature(DVTPlugin.getInstance().getSplash().toFeatureId(action));
        }
    }
    
}
