package ro.evvono.dvt.ui.actions;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.LanguageKind;

/**
 * The element filters of an outline: each category (label) is shown or hidden by a boolean
 * preference. Changing one sets its preference and announces the change under the outline's
 * "preferences changed" key, so the outline refreshes. The headless program opens no menu: run
 * does nothing visible.
 */
public class CategorySelectAction extends Action {

	private final Composite parent;
	private final IPreferenceStore store;
	private final Map<String, String> fields;
	private final LanguageKind languageKind;
	private final String prefsChangedKey;

	/**
	 * @param fields the category labels, each mapped to the key of its preference, in menu order
	 * @param prefsChangedKey the property announced when a category changes
	 */
	public CategorySelectAction(Composite parent, IPreferenceStore store, Map<String, String> fields, String title,
			LanguageKind languageKind, String prefsChangedKey) {
		super(title);
		setToolTipText(title);
		this.parent = parent;
		// A null fields map becomes empty. Otherwise it is copied in the caller's order, so later
		// changes by the caller do not reach the menu.
		this.store = store;
		this.fields = fields == null ? Collections.<String, String> emptyMap() : new LinkedHashMap<String, String>(fields);
		this.languageKind = languageKind;
		this.prefsChangedKey = prefsChangedKey;
	}

	public Map<String, String> getFields() {
		// A read-only view; the labels and keys can only be set through the constructor.
		return Collections.unmodifiableMap(fields);
	}

	public LanguageKind getLanguageKind() {
		return languageKind;
	}

	public Composite getParent() {
		return parent;
	}

	/**
	 * An unknown label counts as hidden.
	 */
	public boolean isShown(String label) {
		String key = fields.get(label);
		return key != null && store.getBoolean(key);
	}

	/**
	 * Shows or hides one category and announces the change.
	 */
	public void setShown(String label, boolean shown) {
		String key = fields.get(label);
		// No event for an unknown label or an unchanged value, so listeners only see real changes.
		if (key == null || store.getBoolean(key) == shown) {
			return;
		}
		// Stored before the event fires, so listeners reading the store see the new value.
		store.setValue(key, shown);
		store.firePropertyChangeEvent(prefsChangedKey, Boolean.valueOf(!shown), Boolean.valueOf(shown));
	}

	@Override
	public void run() {
	}
}
