package ro.evvono.dvt.ui.search.text;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.search.LineElement;

/**
 * One category filter of a search page: a label, the preference key that keeps it on or off, and
 * the rule telling which lines belong to the category (those are hidden while it is on).
 */
public abstract class CategoryFilterConfig {

	private final String label;
	private final String preferenceKey;

	public CategoryFilterConfig(String label, String preferenceKey) {
		this.label = label;
		this.preferenceKey = preferenceKey;
	}

	public String getLabel() {
		return label;
	}

	public String getPreferenceKey() {
		return preferenceKey;
	}

	/**
	 * @return true when the line belongs to this category
	 */
	public abstract boolean filter(LineElement lineElement);

	/**
	 * A hidden filter is applied but not offered among the page's filter entries.
	 */
	public boolean isHidden() {
		return false;
	}

	public boolean isEnabled() {
		// Read from the preference store on every call, so a change made elsewhere counts at the
		// next check.
		return DVTPlugin.getInstance().getLsPreferenceStore().getBoolean(preferenceKey);
	}

	public void setEnabled(boolean enabled) {
		// Stored under the preference key, shared by every page that uses this filter.
		DVTPlugin.getInstance().getLsPreferenceStore().setValue(preferenceKey, enabled);
	}

	/**
	 * @return true when the filter is on and the line belongs to its category
	 */
	public boolean hides(LineElement lineElement) {
		// isEnabled is checked first, so filter() runs only while the filter is on.
		return isEnabled() && filter(lineElement);
	}
}
