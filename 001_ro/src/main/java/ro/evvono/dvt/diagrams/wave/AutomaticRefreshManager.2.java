package ro.evvono.dvt.diagrams.wave;

import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.diagrams.wave.draw.WViewport;

/**
 * Singleton that tracks, per viewport, whether a refresh is pending and which action performs it;
 * the maps are not synchronized.
 */
public enum AutomaticRefreshManager {
	INSTANCE;

	private Map<WViewport, Boolean> viewportNeedsRefresh = new HashMap<>();
	private Map<WViewport, RefreshAction> viewportToRefreshAction = new HashMap<>();

	public boolean viewportNeedsRefresh(WViewport viewport) {
		// Unknown viewports count as not needing a refresh.
		return viewportNeedsRefresh.getOrDefault(viewport, false);
	}

	public void setViewportNeedsRefresh(WViewport viewport, boolean val) {
		viewportNeedsRefresh.put(viewport, val);
	}

	public void setRefreshActionToViewport(WViewport viewport, RefreshAction act) {
		viewportToRefreshAction.put(viewport, act);
	}

	/**
	 * The pending flag is cleared before the action runs, so a refresh requested during the run
	 * stays recorded.
	 */
	public void triggerRefresh(WViewport viewport) {
		if (!viewportToRefreshAction.containsKey(viewport))
			return;
		viewportNeedsRefresh.put(viewport, false);
		viewportToRefreshAction.get(viewport).run();
	}

	/**
	 * Package-private cleanup; both maps must drop the viewport or it stays reachable from this
	 * singleton.
	 */
	void removeViewport(WViewport viewport) {
		viewportNeedsRefresh.remove(viewport);
		viewportToRefreshAction.remove(viewport);
	}

}
