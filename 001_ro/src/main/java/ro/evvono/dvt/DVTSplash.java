package ro.evvono.dvt;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.flclient.DFLI;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSConstants;
import ro.evvono.dvt.ls.WithProgressManager;
import ro.evvono.dvt.ls.logger.LSLogger;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * License checks for features.
 * The core and feature checks of the parent class are only enforced once the console is enabled.
 */
public class DVTSplash extends DVTSplashCommon {
	/**
	 * After this many seconds of waiting, a message is shown or the queue check is applied.
	 */
	private static final int MAX_WAIT_BEFORE_MESSAGE_SECONDS = 5;
	
	private static boolean consoleEnabled = false;
	private static boolean decodingEnabled = false;
	private static String queueTimeout = null;

	public static void enableConsole() {
		consoleEnabled = true;
	}

	public static void enableDecoding() {
		decodingEnabled = true;
	}

	private static void setQueueTimeout(String value) {
		queueTimeout = value;
	}

	/**
	 * Outside console mode the core license is always reported as present.
	 */
	@Override
	public boolean isLicensed() {
		if (consoleEnabled) {
			return super.isLicensed();
		} else {
			return true;
		}
	}

	@Override
	@Deprecated
	public boolean isCoreCheckedOut() {
		return true;
	}

	/**
	 * Outside console mode every feature is reported as enabled.
	 */
	@Override
	public boolean isFeatureEnabled(IProject project, String natureId) {
		if (consoleEnabled) {
			return super.isFeatureEnabled(project, natureId);
		} else {
			return true;
		}
	}

	@Override
	@Deprecated
	public boolean hasAllFeatures(String... natureIds) {
		return true;
	}

	/** Checks once, without waiting, whether all the features are granted */
	@Override
	public boolean checkOut(String... natureIds) {
		return hasLicenses(Arrays.asList(natureIds));
	}

	/** Wrapper for requireLicensesWithQueue using the last queue timeout */
	public boolean requireLicenses(int timeoutSecs, String... natureIds) {
		// Reuses the queue timeout from the last acquireLicense call that got past its early
		// checks. It is null until then.
		return requireLicensesWithQueue(queueTimeout, timeoutSecs, natureIds);
	}

	/**
	 *
	 * @param queueTimeout - a non-negative integer number of seconds to wait in the queue for a license/feature, or null
	 */
	public boolean requireLicensesWithQueue(String queueTimeout, int timeoutSecs, String... natureIds) {
		return acquireLicense(() -> false, queueTimeout, timeoutSecs, natureIds);
	}

	/** Wrapper for acquireLicense which waits until the licenses are granted
	 * or until cancel returns true.
	 */
	public boolean checkLicenses(BooleanSupplier cancel, String... natureIds) {
		// Passing null means no queue limit, and a non-zero timeout skips the one-shot check, so
		// the loop runs until cancel or a grant.
		return acquireLicense(cancel, null, 500, natureIds);
	}

	/**
	 * Waits until all required features are granted.
	 *
	 * @param cancel - if cancel returns true then acquireLicense stops waiting for license and returns false
	 * @param queueTimeout - a non-negative integer number of seconds after which the program exits, or null to wait
	 * without limit; any other value makes the program exit.
	 * @param timeoutSecs - if 0, the features are checked once before waiting
	 * @param natureIds - varargs style list of nature ids, all these features must be granted
	 * @return true if all entitlements required are on or were turned on as a result of the call
	 */
	public boolean acquireLicense(BooleanSupplier cancel, String queueTimeout, int timeoutSecs, String... natureIds) {

		// Nothing was asked for, so this counts as granted. Compare hasLicenses, which returns
		// false for an empty list.
		if(natureIds == null || natureIds.length < 1) {
			return true;
		}

		if(!DFLI.I.isLicenseSet()) {
			DVTLogger.INSTANCE.logToOutput("License not set.");
			return false;
		}

		List<String> featureIds = Arrays.stream(natureIds).filter(Objects::nonNull)
				.map(id -> toFeatureId(id))
				.collect(Collectors.toList());

		// Only null ids were given.
		if(featureIds.isEmpty()) {
			return false;
		}

		// Stored before validation, so even an invalid value becomes the default for later
		// requireLicenses calls.
		setQueueTimeout(queueTimeout);

		boolean useQueue = false;
		int queueTime = -1;
		if(queueTimeout != null) {
			try {
				queueTime = Integer.parseInt(queueTimeout);
			} catch (NumberFormatException nfe) {
				queueTime = -1;
			}
			// Negative or non-numeric values end the whole process with status 1, including when
			// this runs on a UI or server thread.
			if(queueTime < 0) {
				DVTLogger.INSTANCE.logInvocationError(
						"Invalid license queue timeout value " + queueTimeout +
								", it must be a positive integer number of seconds.");
				System.exit(1);
			}
			useQueue = true;
		}

		Supplier<Boolean> check = DFLI.I.checkFeatures(featureIds);
		// A zero timeout checks once here. Otherwise the loop checks, so a grant is found in the
		// first pass either way.
		if(timeoutSecs == 0 && check.get()) {
			return true;
		}
		AtomicBoolean userCancel = new AtomicBoolean(false);
		boolean waitingForLicenseShown = false;
		long timeMark = System.currentTimeMillis();
		while (!cancel.getAsBoolean() && !userCancel.get()) {
			if (!waitingForLicenseShown &&
					System.currentTimeMillis() > (timeMark + TimeUnit.SECONDS.toMillis(MAX_WAIT_BEFORE_MESSAGE_SECONDS))) {
				waitingForLicenseShown = true;
				if(consoleEnabled) {
					// Open the license output
					LSLogger.INSTANCE.logToBuildConsole("Waiting for license ...", true);

					WithProgressManager.INSTANCE.startProgressNotification("Waiting for license ...", true, () -> userCancel.set(true));
					LClient.INSTANCE.run(server ->
							server.executeCommand(LSConstants.DVTCommands.OPEN_LICENSE_OUTPUT.getId())
					);
				} else if (useQueue && queueTime <= MAX_WAIT_BEFORE_MESSAGE_SECONDS) {
					DVTLogger.INSTANCE.forceLogToOutput("Could not acquire license, license queuing timed-out after " +
							queueTime + " seconds.");
					System.exit(1);
				} else {
					DVTLogger.INSTANCE.forceLogToOutput("Waiting for license...");
				}
			}

			if (check.get()) {
				return true;
			}

			// Polls once per second. Interrupts are swallowed, so only cancel or the user can stop
			// the loop.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			// Longer queue limits are measured from the start of the call. For example, with 30
			// the process exits at the first check after 30 s of waiting.
			if ( useQueue && queueTime > MAX_WAIT_BEFORE_MESSAGE_SECONDS &&
					System.currentTimeMillis() > (timeMark + TimeUnit.SECONDS.toMillis(queueTime))) {
				DVTLogger.INSTANCE.forceLogToOutput("Could not acquire license, license queuing timed-out after " +
						queueTime + " seconds.");
				System.exit(1);
			}
		}
		return false;
	}


	/**
	 * Checks whether all specified features are granted.
	 * 
	 * @param natureIds - a list of nature ids
	 * @return true if all the features are granted
	 */
    public boolean hasLicenses(List<String> natureIds) {
        // An empty or null list is treated as not licensed.
        if(natureIds == null || natureIds.isEmpty()) {
            return false;
        }

        List<String> featureIds = natureIds.stream().filter(Objects::nonNull)
                .map(id -> toFeatureId(id))
                .collect(Collectors.toList());

        if(featureIds.isEmpty()){
            return false;
        }
        
        if(!DFLI.I.isLicenseSet()) {
            return false; 
        }

        Supplier<Boolean> check = DFLI.I.checkFeatures(featureIds);
        return check.get();
    }

	/**
	 * Outside console mode the check-in is ignored.
	 */
	@Override
	@Deprecated
	public void checkIn(String projectPrefix) {
		if (consoleEnabled) {
			super.checkIn(projectPrefix);
		}
	}

	@Override
	@Deprecated
	public void refreshFeatureStates() {
		return;
	}

	/**
	 * Features whose ids are natures of the batch project. On any exception, the ones collected so
	 * far are returned.
	 */
	@Override
	public Set<String> getActiveFeatures() {
		Set<String> alFlexFeatures = new HashSet<String>();
		try {
			for (String featureProId : natureIds.values()) {
				if (RfMixedLangManager.BATCH_PROJECT.hasNature(featureProId)) {
					alFlexFeatures.add(featureProId);
				}
			}
		} catch (Exception e) {
			return alFlexFeatures;
		}
		return alFlexFeatures;
	}

	/**
	 * Decodes a nature id into a feature id.
	 * When decoding is enabled, some ids are first mapped to other encoded ids.
	 */
	@Override
	public String toFeatureId(String natureId) {
		// Outside decoding mode, or for ids not listed, the id is decoded directly.
		if (decodingEnabled) {
			switch (natureId) {
				case "F65":
					return DVTUtilsCommon.INSTANCE.dec("F655F7473");

				case "F7376":
					return DVTUtilsCommon.INSTANCE.dec("F73765F7473");

				case "F636F7265":
					return DVTUtilsCommon.INSTANCE.dec("F636F72655F7473");

				case "F7668646C":
					return DVTUtilsCommon.INSTANCE.dec("F7668646C5F7473");
			}
			return DVTUtilsCommon.INSTANCE.dec(natureId);
		} else {
			return DVTUtilsCommon.INSTANCE.dec(natureId);
		}
	}
}
