package ro.evvono.dvt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import ro.evvono.dvt.flclient.DFLI;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Listener for the status of the license features.
 * <ul>
 * <li>global state listener - listen for all feature changes,</li>
 * <li>core feature listener - listen for the state of the core feature.</li>
 * </ul>
 */
public enum DVTSplashInfo {
    INSTANCE;

    public enum State {
        /**
         * The ordinal order is relied on by computeGlobalState: a lower ordinal takes priority in
         * the combined state, and INITIAL, being last, is the starting point.
         */
        LICENSE_NOT_SET, ERROR, QUEUED, TIMEOUT, IDLE, ACQUIRED, INITIAL
    }

    /**
     * Keyed by the identifier DFLI.I reports, with the state held as the name of a State constant.
     * TreeMap keeps the status text sorted by feature.
     */
    private final TreeMap<String, String> featureStates = new TreeMap<>();
    private final AtomicReference<BiConsumer<State, String>> globalStateListener = new AtomicReference<>();
    private final AtomicReference<Consumer<State>> coreStateListener = new AtomicReference<>();

    DVTSplashInfo() {
        // The snapshot is loaded before the listener is registered, so updates arriving later
        // overwrite it.
        featureStates.putAll(DFLI.I.getFeatureStates());
        DFLI.I.addFeatureStateListener(update -> {
            // Element 0 of an update is the feature and element 2 its new state; element 1 is not
            // used here.
            featureStates.put(((String[]) update)[0], ((String[]) update)[2]);
            notifyListeners();
        });
    }

    /**
     * Adds the specified listener to deal with the license feature states.
     */
    public void addGlobalStateListener(BiConsumer<State, String> listener) {
        // Only one global listener is kept; setting a new one replaces the old. It is notified at
        // once with the current state.
        this.globalStateListener.set(listener);
        notifyListeners();
    }

    /**
     * Removes the global state listener.
     */
    public void removeGlobalStateListener() {
        this.globalStateListener.set(null);
    }

    /**
     * Adds a core feature listener.
     */
    public void addCoreStateListener(Consumer<State> listener) {
        // Only one core listener is kept, replaced on each call and notified at once.
        this.coreStateListener.set(listener);
        notifyListeners();
    }

    /**
     * Removes the core feature listener.
     */
    public void removeCoreStateListener() {
        this.coreStateListener.set(null);
    }

    /**
     * Gets a new state description: a header followed by one "feature : state" line
     * for every feature that is no longer in the INITIAL state.
     */
    private String buildStatusText() {
        StringBuilder statusText = new StringBuilder();
        statusText.append("DVT Checked-out License Status").append("\n\n");
        if (!DFLI.I.isLicenseSet()) {
            statusText.append("    ").append("License not set.").append('\n');
        } else if (!featureStates.values().stream().anyMatch(str -> !str.equalsIgnoreCase(DVTSplashInfo.State.INITIAL.toString()))) {
            statusText.append("    ").append("No features checked-out.").append('\n');
        } else {
            featureStates.entrySet().stream()
                    .filter(entry -> !entry.getValue().equalsIgnoreCase(State.INITIAL.name()))
                    .forEach(entry -> statusText.append("    ").append(entry.getKey()).append(" : ").append(entry.getValue()).append('\n'));
        }
        return statusText.toString();
    }

    /**
     * Gets the combined state of all features (the one with the lowest ordinal).
     */
    public State computeGlobalState() {
        // If the license is not set, this wins before any feature state is read.
        if (!DFLI.I.isLicenseSet()) {
            return State.LICENSE_NOT_SET;
        }
        // Starts at INITIAL, so an empty map gives INITIAL. For example, QUEUED (ordinal 2) and
        // ACQUIRED (ordinal 5) combine to QUEUED.
        int minState = State.INITIAL.ordinal();
        for (String state : featureStates.values()) {
            // State.valueOf is case sensitive and throws on a name that matches no constant, while
            // the other lookups here ignore case.
            minState = Math.min(minState, State.valueOf(state).ordinal());
        }
        return State.values()[minState];
    }

    public List<String> getFeaturesWithState(State state) {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, String> e : featureStates.entrySet()) {
            // Case is ignored, so "acquired" and "ACQUIRED" both match.
            if (state.toString().equalsIgnoreCase(e.getValue())) {
                result.add(e.getKey());
            }
        }
        return result;
    }

    private State getCoreFeatureState() {
        if (!DFLI.I.isLicenseSet()) {
            return State.LICENSE_NOT_SET;
        }
        for (Map.Entry<String, String> e : featureStates.entrySet()) {
            // Map keys are converted identifiers, so the core feature key must go through the same
            // toFeatureId before comparing.
            if (e.getKey().equals(DVTPlugin.getInstance().getSplash().toFeatureId("F636F7265"))) {
                return State.valueOf(e.getValue());
            }
        }
        // INITIAL is returned when the core feature has not been reported yet.
        return State.INITIAL;
    }

    private void notifyListeners() {
        // The listener is read again after the null check. A removal in between could make the
        // second get() return null; the catch below only logs that failure.
        if (globalStateListener.get() != null) {
            try {
                globalStateListener.get().accept(computeGlobalState(), buildStatusText());
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
        }
        if (coreStateListener.get() != null) {
            try {
                coreStateListener.get().accept(getCoreFeatureState());
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
        }
    }
}
