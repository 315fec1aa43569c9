/*
 * Serves typed preference lookups for one language kind from an in-memory map, behind the JFace
 * preference-store interface. The constructor takes the caller's map or, if that is null or empty,
 * the map the shared initializer supplies for the language. The plain getters and setters then all
 * read or write that one map. Default queries and setDefault calls ask the initializer for the
 * language's default map on each call instead of holding a copy. The listener methods keep
 * nothing, and needsSaving always reports false.
 */
package ro.evvono.dvt.ls.preferences;

import java.util.Map;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;

import ro.evvono.dvt.LanguageKind;

public class LSPreferenceStore implements IPreferenceStore {
	/**
	 * Holds the live values; getPreferencesMap hands out this same map, so a caller's edits and
	 * the setValue calls see each other.
	 */
	private Map<String, Object> preferencesMap;
	private LanguageKind languageKind;

	public LSPreferenceStore(LanguageKind kind, Map<String, Object> preferences) {
		languageKind = kind;
		// An empty map counts as missing, so a store cannot begin with a deliberately blank set of
		// values.
		if (preferences == null || preferences.isEmpty()) {
			preferences = LSPreferencesInitializer.INSTANCE.getDefaultPreferencesMap(languageKind);
		}
		preferencesMap = preferences;
	}

	@Override
	public boolean contains(String key) {
		return preferencesMap.containsKey(key);
	}
	
	public Object getValue(String key) {
		// Returns null for an absent key, and also for a key that is present with a null value.
		return preferencesMap.getOrDefault(key, null);
	}

	/**
	 * No listener is kept, so value changes made through this store are never announced.
	 */
	@Override
	public void addPropertyChangeListener(IPropertyChangeListener listener) {
	}

	@Override
	public void firePropertyChangeEvent(String name, Object oldValue, Object newValue) {
	}

	@Override
	public boolean getBoolean(String name) {
		// A missing key gives false; a present value must be a Boolean, or the cast throws
		// ClassCastException.
		return (Boolean) preferencesMap.getOrDefault(name, false);
	}

	@Override
	public boolean getDefaultBoolean(String name) {
		return (Boolean) LSPreferencesInitializer.INSTANCE.getDefaultPreferencesMap(languageKind).getOrDefault(name, false);
	}

	@Override
	public double getDefaultDouble(String name) {
		// Each typed default falls back to -1 in its own boxed type, here -1.0. The box must match
		// exactly, so an Integer stored under this name fails the Double cast.
		return (Double) LSPreferencesInitializer.INSTANCE.getDefaultPreferencesMap(languageKind).getOrDefault(name, -1.0);
	}

	@Override
	public float getDefaultFloat(String name) {
		return (Float) LSPreferencesInitializer.INSTANCE.getDefaultPreferencesMap(languageKind).getOrDefault(name, -1f);
	}

	@Override
	public int getDefaultInt(String name) {
		return (Integer) LSPreferencesInitializer.INSTANCE.getDefaultPreferencesMap(languageKind).getOrDefault(name, -1);
	}

	@Override
	public long getDefaultLong(String name) {
		return (Long) LSPreferencesInitializer.INSTANCE.getDefaultPreferencesMap(languageKind).getOrDefault(name, -1L);
	}

	@Override
	public String getDefaultString(String name) {
		// String.valueOf turns any stored default into text, so a Boolean true becomes "true",
		// whereas getString requires an actual String.
		return String.valueOf(LSPreferencesInitializer.INSTANCE.getDefaultPreferencesMap(languageKind).getOrDefault(name, ""));
	}

	@Override
	public double getDouble(String name) {
		return (Double) preferencesMap.getOrDefault(name, -1.0);
	}

	@Override
	public float getFloat(String name) {
		return (Float) preferencesMap.getOrDefault(name, -1f);
	}

	@Override
	public int getInt(String name) {
		// A missing key gives -1, so callers cannot tell an absent key from a stored -1.
		return (Integer) preferencesMap.getOrDefault(name, -1);
	}

	@Override
	public long getLong(String name) {
		return (Long) preferencesMap.getOrDefault(name, -1L);
	}

	@Override
	public String getString(String name) {
		return (String) preferencesMap.getOrDefault(name, "");
	}

	@Override
	public boolean isDefault(String name) {
		// Reports false even right after setToDefault has copied the default in.
		return false;
	}

	@Override
	public boolean needsSaving() {
		return false;
	}

	@Override
	public void putValue(String name, String value) {
		preferencesMap.put(name, value);
	}

	@Override
	public void removePropertyChangeListener(IPropertyChangeListener listener) {
	}

	@Override
	public void setDefault(String name, String defaultObject) {
		// Writes into the map the initializer returns, so later default lookups see it only if the
		// initializer hands back that same map.
		LSPreferencesInitializer.INSTANCE.getDefaultPreferencesMap(languageKind).put(name, defaultObject);
	}

	@Override
	public void setDefault(String name, boolean defaultObject) {
		LSPreferencesInitializer.INSTANCE.getDefaultPreferencesMap(languageKind).put(name, defaultObject);
	}

	@Override
	public void setDefault(String name, int defaultObject) {
		LSPreferencesInitializer.INSTANCE.getDefaultPreferencesMap(languageKind).put(name, defaultObject);		
	}

	@Override
	public void setDefault(String name, double defaultObject) {
		LSPreferencesInitializer.INSTANCE.getDefaultPreferencesMap(languageKind).put(name, defaultObject);		
	}

	@Override
	public void setDefault(String name, float defaultObject) {
		LSPreferencesInitializer.INSTANCE.getDefaultPreferencesMap(languageKind).put(name, defaultObject);		
	}

	@Override
	public void setDefault(String name, long defaultObject) {
		LSPreferencesInitializer.INSTANCE.getDefaultPreferencesMap(languageKind).put(name, defaultObject);		
	}

	/**
	 * Unlike the setValue overloads, this accepts any object, which the typed getters will later
	 * cast.
	 */
	public void storeValue(String name, Object value) {
		preferencesMap.put(name, value);
	}

	@Override
	public void setToDefault(String name) {
		// Only keys that have a default are reset; any other key keeps its current value.
		if (LSPreferencesInitializer.INSTANCE.getDefaultPreferencesMap(languageKind).containsKey(name)) {
			preferencesMap.put(name, LSPreferencesInitializer.INSTANCE.getDefaultPreferencesMap(languageKind).get(name));
		}
	}

	@Override
	public void setValue(String name, double value) {
		preferencesMap.put(name, value);
	}

	@Override
	public void setValue(String name, float value) {
		preferencesMap.put(name, value);
	}

	@Override
	public void setValue(String name, int value) {
		preferencesMap.put(name, value);
	}

	@Override
	public void setValue(String name, long value) {
		preferencesMap.put(name, value);
	}

	@Override
	public void setValue(String name, String value) {
		preferencesMap.put(name, value);
	}

	@Override
	public void setValue(String name, boolean value) {
		preferencesMap.put(name, value);
	}

	/**
	 * Accepts Eclipse preference listeners but stores none.
	 */
	public void addPreferenceChangeListener(IEclipsePreferences.IPreferenceChangeListener listener) {
	}

	public void removePreferenceChangeListener(IEclipsePreferences.IPreferenceChangeListener listener) {
	}

	public Map<String, Object> getPreferencesMap() {
		return preferencesMap;
	}

	public LanguageKind getLanguageKind() {
		return languageKind;
	}

}
