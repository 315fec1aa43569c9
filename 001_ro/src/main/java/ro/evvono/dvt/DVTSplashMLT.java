package ro.evvono.dvt;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTJobsUtils;

/**
 * Minimum License time implementation
 */
public enum DVTSplashMLT {
    INSTANCE;

    private static final boolean disabled = false;
    /**
     * 60 000 ms, meaning one minute. The batch constant is 3 000 ms.
     */
    public final static long MINIMUM_LICENSE_TIME = 60 * 1000;
    public final static long BATCH_MINIMUM_LICENSE_TIME = 3 * 1000;

    /**
     * Features released with the minimum time applied and still waiting for their deferred
     * check-in.
     */
    private Set<String> checkedInFeatures = Collections.synchronizedSet(new HashSet<String>());
    private Map<String, Long> fLastFeatureCheckoutTime = Collections.synchronizedMap(new HashMap<String, Long>());

	/**
	 * Starts a background thread that, about once a second until shutdown, checks in pending
	 * features whose minimum time has run out.
	 */
	DVTSplashMLT() {
	    // Create thread that send periodical check-in request
        new Thread(() -> {
            while (!DVTPlugin.getInstance().isShuttingDown()) {
                try {
                    if (!disabled && !checkedInFeatures.isEmpty()) { // scan check-out status
                        for (Map.Entry<String, Long> entry : fLastFeatureCheckoutTime.entrySet()) {
                            // check if expired features are pending check-in
                            if (checkedInFeatures.contains(entry.getKey()) && (remainingMinimumTime(entry.getValue()) <= 0)) {
                                // forget event and send check-in
                                checkedInFeatures.remove(entry.getKey());
                                DVTPlugin.getInstance().getSplash().checkIn(entry.getKey());
                            }
                        }
                    }
                    DVTJobsUtils.sleep(1000);
                } catch (Exception e) {
                    DVTLogger.INSTANCE.logError(e);
                }
            }
        }).start();
	}

    /**
     * Records the checkout time only when the checkout succeeded and mlt is set. A failed checkout
     * never starts the minimum-time window.
     */
    public boolean checkOutFeatures(boolean mlt, String... features) {
        boolean checkedOut = disabled || DVTPlugin.getInstance().getSplash().checkOut(features);

        // record license requests; this should be done after the features are checked-out.
        if (checkedOut && mlt) { // the features were actually checked-out
            addLicenseCheckoutTime(features);
        }

        return checkedOut;
    }

    public boolean checkOutFeaturesIf(BooleanSupplier supplier, boolean mlt, String... features) {
        boolean checkedOut = disabled || DVTPlugin.getInstance().getSplash().checkLicenses(supplier, features);

        // record license requests; this should be done after the features are checked-out.
        if (checkedOut && mlt) { // the features were actually checked-out
            addLicenseCheckoutTime(features);
        }

        return checkedOut;
    }

    public boolean tryCheckOut(String... features) {
        // Requests the checkout with a first argument of 0 and records no checkout time.
        return disabled || DVTPlugin.getInstance().getSplash().requireLicenses(0, features);
    }

    /**
     * A new checkout cancels any pending deferred check-in and restarts the one-minute window.
     */
    protected void addLicenseCheckoutTime(String... features) {
        for (String feature : features) {
            // forget any previous de-activation
            checkedInFeatures.remove(feature);
            // record check-out timestamp
            fLastFeatureCheckoutTime.put(feature, System.currentTimeMillis());
        }
    }

    /**
     * With the minimum time, the feature only joins the pending set. Without it, the feature is
     * checked in now, unless a deferred check-in is already pending.
     */
    public void releaseFeature(boolean minimumLicenseTime, String featureName) {
        if (!disabled && minimumLicenseTime) {
            // this will activate a one minute check-in event
            checkedInFeatures.add(featureName);
        } else if (disabled || !checkedInFeatures.contains(featureName)) {
            // check-in immediately
            DVTPlugin.getInstance().getSplash().checkIn(featureName);
        }
        // do nothing otherwise, the pending check-in will be performed anyway
    }

    private long remainingMinimumTime(Long lastCheckout) {
        return MINIMUM_LICENSE_TIME - (System.currentTimeMillis() - lastCheckout);
    }

}
