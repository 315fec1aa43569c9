package ro.evvono.dvt.diagrams.wave;

import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.diagrams.wave.draw.WViewport;

/**
 * Helper class that keeps track of which viewports need to reload their waveform
 * and of the action used to refresh each viewport
 */
public enum AutomaticRefreshManager {

    /**
     * The enum's single constant gives one process-wide instance; both maps are plain HashMaps, so
     * all callers share them without synchronization.
     */
    INSTANCE;

    /**
     * Keyed by viewport identity as WViewport defines equals and hashCode; a viewport never marked
     * reads as not needing a refresh.
     */
    private Map<WViewport, Boolean> viewportNeedsRefresh = new HashMap<>();
    private Map<WViewport, RefreshAction> viewportToRefreshAction = new HashMap<>();

    /**
     * Check if a viewport needs to load a waveform.
     * @param viewport - the viewport that we check the status for
     * @return a boolean indicating if the viewport needs to reload it's content
     */
    public boolean viewportNeedsRefresh(WViewport viewport) {
        // An unknown viewport reports false rather than null.
        return viewportNeedsRefresh.getOrDefault(viewport, false);
    }

    /**
     * Set the status of a viewport wether it needs to reload the waveform or not
     * @param viewport - the viewport
     * @param refresh - a boolean indicating if we should refresh or not
     */
    public void setViewportNeedsRefresh(WViewport viewport, boolean refresh) {
        viewportNeedsRefresh.put(viewport, refresh);
    }

    /**
     * All the actions that need to be done after the viewport has refreshed it's content are placed in a
     * RefreshAction, which can be set for each viewport. This method is used to assign a RefreshAction
     * to a viewport
     * @param viewport - the viewport
     * @param refreshAction - a RefreshAction
     */
    public void setRefreshActionToViewport(WViewport viewport, RefreshAction refreshAction) {
        viewportToRefreshAction.put(viewport, refreshAction);
    }

    /**
     * Runs the action associated with the viewport, which is a RefreshAction
     * @param viewport - the viewport to refresh
     */
    public void triggerRefresh(WViewport viewport){
        // Without a registered action nothing happens, and the needs-refresh flag is left as it
        // was.
        if(!viewportToRefreshAction.containsKey(viewport)){
            return;
        }
        // set the refresh to false, so the viewport is not refreshed again until it is marked as needing a refresh
        viewportNeedsRefresh.put(viewport, false);
        // run the refresh action for the viewport
        viewportToRefreshAction.get(viewport).run();
    }

    /**
     * Removes all the informatio associated to the specified viewport
     * @param viewport - the viewport
     */
    void removeViewport(WViewport viewport) {
        // Both maps are cleared so a disposed viewport is not kept reachable by this singleton.
        viewportNeedsRefresh.remove(viewport);
        viewportToRefreshAction.remove(viewport);
    }
}
