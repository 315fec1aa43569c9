package ro.evvono.dvt.ui.views.lazy.tree;

/**
 * The kind of tree iterator a lazy view runs.
 */
public enum LazyTreeIteratorType {
	/**
	 * Returned by IDVTLazyView.getIteratorType() for the iterator a view runs.
	 */
	LAZY_WAVE_VIEW_SIGNAL_PANEL, LAZY_WAVE_VIEW_SIGNAL_TABLE
}
