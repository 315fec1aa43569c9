package ro.evvono.dvt.ui.views.layers;

import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Immutable bundle of what a contributor needs to compute the layers input: the element, the
 * search matcher, an optional job and the associated-type mode.
 */
public class LayersViewInputConfigurator {

	private final HistoryItem historyItem;
	private final StringMatcher matcher;
	private final UpdateJob updateJob;
	/**
	 * True to show the layers of the element's associated type instead of the element itself.
	 */
	private final boolean showAssociatedType;

	/**
	 * @param historyItem
	 *            The item that will be used as input by the getInput and
	 *            getQuickViewInput methods.
	 * @param matcher
	 *            Matcher built from the view's search text.
	 * @param updateJob
	 *            Can be null.
	 */
	public LayersViewInputConfigurator(HistoryItem historyItem, StringMatcher matcher, UpdateJob updateJob, boolean showAssociatedType) {
		super();
		this.historyItem = historyItem;
		this.matcher = matcher;
		this.updateJob = updateJob;
		this.showAssociatedType = showAssociatedType;
	}

	public HistoryItem getHistoryItem() {
		return historyItem;
	}

	public StringMatcher getMatcher() {
		return matcher;
	}

	public UpdateJob getUpdateJob() {
		return updateJob;
	}

	public boolean isShowAssociatedType() {
		return showAssociatedType;
	}
}
