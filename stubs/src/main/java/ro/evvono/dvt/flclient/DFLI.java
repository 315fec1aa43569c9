package ro.evvono.dvt.flclient;

import java.io.File;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Stand-in for the licence client that talks to the licence server, which is not part of this
 * build. It always refuses: no feature is ever granted. A licence counts as set when one of the
 * licence variables names a licence source (a port@host entry or an existing file); each check-out
 * request is then refused, the feature's state becomes ERROR and the first refusal is logged.
 */
public enum DFLI {
	I;

	private static final String[] LICENSE_VARIABLES = { "DVT_LICENSE_FILE", "DVTLMD_LICENSE_FILE", "LM_LICENSE_FILE" };

	/** Feature id to the name of its state (the names of DVTSplashInfo.State) */
	private final Map<String, String> featureStates = new TreeMap<>();
	private final List<Consumer<Object>> featureStateListeners = new CopyOnWriteArrayList<>();
	private final List<Consumer<String>> licenseLogListeners = new CopyOnWriteArrayList<>();
	private final StringBuilder licenseLog = new StringBuilder();

	/**
	 * True when DVT_LICENSE_FILE, DVTLMD_LICENSE_FILE or LM_LICENSE_FILE holds a licence source
	 * among its path-separated entries.
	 */
	public boolean isLicenseSet() {
		for (String variable : LICENSE_VARIABLES) {
			String value = System.getenv(variable);
			if (value == null) {
				continue;
			}
			for (String source : value.split(File.pathSeparator)) {
				source = source.trim();
				if (source.contains("@") || (!source.isEmpty() && new File(source).exists())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The returned check asks for every feature each time it runs; it is true only when all are
	 * checked out, which this client never grants.
	 */
	public Supplier<Boolean> checkFeatures(List<String> features) {
		return () -> {
			boolean granted = true;
			for (String feature : features) {
				granted &= checkOutFeature(feature);
			}
			return granted;
		};
	}

	public boolean isCheckedOut(String feature) {
		synchronized (featureStates) {
			return "ACQUIRED".equals(featureStates.get(feature));
		}
	}

	private boolean checkOutFeature(String feature) {
		if (isCheckedOut(feature)) {
			return true;
		}
		if (!isLicenseSet()) {
			setState(feature, "LICENSE_NOT_SET");
			return false;
		}
		if (setState(feature, "ERROR")) {
			log("Check-out of " + feature + " refused: no licence server is reachable from this build.");
		}
		return false;
	}

	/** Hands a feature back; a feature that was never asked for is left alone. */
	public void checkInFeature(String feature) {
		synchronized (featureStates) {
			if (!featureStates.containsKey(feature)) {
				return;
			}
		}
		if (setState(feature, "IDLE")) {
			log("Check-in of " + feature + ".");
		}
	}

	public Map<String, String> getFeatureStates() {
		synchronized (featureStates) {
			return new TreeMap<>(featureStates);
		}
	}

	/** Each update is a String array: feature, previous state (null at first), new state. */
	public void addFeatureStateListener(Consumer<Object> listener) {
		featureStateListeners.add(listener);
	}

	public void addLicenseLogListener(Consumer<String> listener) {
		licenseLogListeners.add(listener);
	}

	public void removeLicenseLogListener(Consumer<String> listener) {
		licenseLogListeners.remove(listener);
	}

	public String getLicenseLog() {
		synchronized (licenseLog) {
			return licenseLog.toString();
		}
	}

	/** Returns whether the state changed; listeners hear only of changes. */
	private boolean setState(String feature, String state) {
		String previous;
		synchronized (featureStates) {
			previous = featureStates.put(feature, state);
		}
		if (state.equals(previous)) {
			return false;
		}
		for (Consumer<Object> listener : featureStateListeners) {
			listener.accept(new String[] { feature, previous, state });
		}
		return true;
	}

	private void log(String message) {
		String line = LocalTime.now().withNano(0) + " " + message + "\n";
		synchronized (licenseLog) {
			licenseLog.append(line);
		}
		for (Consumer<String> listener : licenseLogListeners) {
			listener.accept(line);
		}
	}
}
