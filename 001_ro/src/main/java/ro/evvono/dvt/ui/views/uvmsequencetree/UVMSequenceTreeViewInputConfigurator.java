/*
 * Bundles the settings for building a sequence tree view input: a history item, a target, string
 * matchers with their flags, a show-hidden switch, an expanded flag and an update job. Every value
 * except expanded is fixed at construction. The getters return the stored references, arrays
 * included, so a caller that changes an array changes this configurator too.
 */
package ro.evvono.dvt.ui.views.uvmsequencetree;

import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.utils.StringMatcher;

public class UVMSequenceTreeViewInputConfigurator {
	
	private final HistoryItem historyItem;
	private final Object target;
	private final StringMatcher matchers[];
	/**
	 * Read alongside matchers; this class does not check that both arrays have the same length.
	 */
	private final boolean matchFlags[];
	private final boolean showHidden;
	
	private boolean expanded;
	
	private UpdateJob updateJob;

	public UVMSequenceTreeViewInputConfigurator(HistoryItem historyItem, Object target, 
			StringMatcher[] matchers, boolean[] matchFlags, boolean showHidden, boolean expanded, UpdateJob job) {
		this.historyItem = historyItem;
		this.target = target;
		this.matchers = matchers;
		this.matchFlags = matchFlags;
		this.showHidden = showHidden;
		this.updateJob = job;
		// Goes through setExpanded instead of a direct field write, so a subclass override of
		// setExpanded also runs during construction.
		setExpanded(expanded);

	}
	
	public StringMatcher[] getMatchers() {
		return matchers;
	}
	
	public boolean[] getMatchFlags() {
		return matchFlags;
	}
	
	public Object getTarget() {
		return target;
	}
	
	public boolean isShowHidden() {
		return showHidden;
	}
	
	public boolean isExpanded() {
		return expanded;
	}
	
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	
	public HistoryItem getHistoryItem() {
		return historyItem;
	}
	
	public UpdateJob getUpdateJob() {
		return updateJob;
	}
}
