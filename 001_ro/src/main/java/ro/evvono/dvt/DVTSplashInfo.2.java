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
 * Tracks the checked-out license feature states and notifies the status listeners
 */
public enum DVTSplashInfo {
    /**
     * Single instance; its constructor subscribes to DFLI once, when the enum is first used.
     */
    INSTANCE;

    /** Feature states, in decreasing priority */
    public static enum State {
        LICENSE_NOT_SET,
        ERROR,
        QUEUED,
        TIMEOUT,
        IDLE,
        ACQUIRED,
        INITIAL
    }

    /** feature name to state */
    private final TreeMap<String, String> featureStates = new TreeMap<>();

    /** global listener interface */
    private final AtomicReference<BiConsumer<State, String>> globalStateListener = new AtomicReference<>();

    /** core feature state listener interface */
    private final AtomicReference<Consumer<State>> coreStateListener = new AtomicReference<>();

    /**
     * Seeds the states from DFLI, then keeps them current. Each update is a String array holding
     * the feature name at index 0 and its state at index 2.
     */
    DVTSplashInfo() {
        featureStates.putAll(DFLI.I.getFeatureStates());
        DFLI.I.addFeatureStateListener((update) -> {
            featureStates.put(((String[]) update)[0], ((String[]) update)[2]);
            notifyListeners(); // status change
        });
    }

    /**
     * Adds a listener interface that is called whenever the global state changes
     */
    public void addGlobalStateListener(final BiConsumer<State, String> listener) {
        globalStateListener.set(listener);
        notifyListeners();
    }

    /**
     * Removes the global state listener
     */
    public void removeGlobalStateListener() {
        globalStateListener.set(null);
    }

    /**
     * Adds a listener interface that is called whenever the core feature state changes
     */
    public void addCoreStateListener(final Consumer<State> listener) {
        coreStateListener.set(listener);
        notifyListeners();
    }

    /**
     * Removes the core state listener
     */
    public void removeCoreStateListener() {
        coreStateListener.set(null);
    }

    /**
     * Lists every feature whose state is not INITIAL. If all are INITIAL, or the map is empty, the
     * text says none are checked out.
     */
    private String buildStatusText() {
        final StringBuilder result = new StringBuilder();
        result.append("DVT Checked-out License Status").append("\n\n");

        if (!DFLI.I.isLicenseSet()) {
            result.append("    ").append("License not set.").append('\n');
        } else if (!featureStates.values().stream().anyMatch(e -> !e.equalsIgnoreCase("INITIAL"))) {
            result.append("    ").append("No features checked-out.").append('\n');
        } else {
            featureStates.entrySet().stream()
                    .filter(e -> !e.getValue().equalsIgnoreCase("INITIAL"))
                    .forEach(
                            (e) -> result.append("    ").append(e.getKey()).append(" : ").append(e.getValue()).append('\n')
                            );
        }
        return result.toString();
    }

    /**
     * Used to compute the global status from the most important/highest priority status
     */
    public State computeGlobalState() {
        if (!DFLI.I.isLicenseSet()) {
            return State.LICENSE_NOT_SET;
        }

        // retrieve the highest priority available status
        int currentStateOrdinal = State.INITIAL.ordinal();
        for (String state : featureStates.values()) {
            currentStateOrdinal = Math.min(currentStateOrdinal, State.valueOf(state).ordinal());
        }

        return State.values()[currentStateOrdinal];
    }

    /**
     * Retrieve a list of all features which are currently in the given state
     */
    public List<String> getFeaturesWithState(final State state) {
        final List<String> records = new ArrayList<>();
        for (Map.Entry<String, String> pair : featureStates.entrySet()) {
            if (state.toString().equalsIgnoreCase(pair.getValue())) {
                records.add(pair.getKey());
            }
        }
        return records;
    }

    /**
     * Looks up the core feature under the id given by the splash's getFeatureId. It returns
     * INITIAL when no state has been reported for that id yet.
     */
    private State getCoreState() {
        if (!DFLI.I.isLicenseSet()) {
            return State.LICENSE_NOT_SET;
        }

        // retrieve the core feature's status
        for (Map.Entry<String, String> stateEntry : featureStates.entrySet()) {
            if (stateEntry.getKey().equals(DVTPlugin.getDefault().getSplash().getFeatureId("F636F7265"))) {
                return State.valueOf(stateEntry.getValue());
            }
        }
        return State.INITIAL;
    }

    /**
     * Automatically notify the listener interfaces with the correct state and complete status
     */
    private void notifyListeners() {
        if (globalStateListener.get() != null) {
            try {
                globalStateListener.get().accept(computeGlobalState(), buildStatusText());
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
        }

        if (coreStateListener.get() != null) {
            try {
                coreStateListener.get().accept(getCoreState());
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
        }
    }
}
