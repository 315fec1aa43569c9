package org.eclipse.cdt.core.language.settings.providers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;

/**
 * Stand-in for Eclipse CDT's LanguageSettingsStorage (org.eclipse.cdt.core, not on Maven Central):
 * the entries of a provider by language, and a pool that lets equal entry lists be one list.
 */
public class LanguageSettingsStorage implements Cloneable {

	private static final Map<List<ICLanguageSettingEntry>, List<ICLanguageSettingEntry>> POOL = new WeakHashMap<>();

	/** Language id to entries; a null language id stands for all languages. */
	protected Map<String, List<ICLanguageSettingEntry>> fStorage = new LinkedHashMap<>();

	/**
	 * @return an unmodifiable list equal to the given one, the same object for equal lists
	 */
	public static List<ICLanguageSettingEntry> getPooledList(List<ICLanguageSettingEntry> entries) {
		if (entries == null) {
			return null;
		}
		synchronized (POOL) {
			List<ICLanguageSettingEntry> pooled = POOL.get(entries);
			if (pooled == null) {
				pooled = Collections.unmodifiableList(new ArrayList<>(entries));
				POOL.put(pooled, pooled);
			}
			return pooled;
		}
	}

	/**
	 * This stub keys entries by language alone, unlike CDT's storage, which keys them by resource
	 * path and language.
	 */
	public List<ICLanguageSettingEntry> getSettingEntries(String languageId) {
		return fStorage.get(languageId);
	}

	public void setSettingEntries(String languageId, List<ICLanguageSettingEntry> entries) {
		if (entries == null) {
			fStorage.remove(languageId);
		} else {
			fStorage.put(languageId, getPooledList(entries));
		}
	}

	public boolean isEmpty() {
		return fStorage.isEmpty();
	}

	public void clear() {
		fStorage.clear();
	}

	/**
	 * @return the languages that have entries
	 */
	public List<String> getLanguages() {
		return new ArrayList<>(fStorage.keySet());
	}

	@Override
	public LanguageSettingsStorage clone() throws CloneNotSupportedException {
		LanguageSettingsStorage clone = (LanguageSettingsStorage) super.clone();
		clone.fStorage = new LinkedHashMap<>(fStorage);
		return clone;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof LanguageSettingsStorage && new HashMap<>(fStorage).equals(new HashMap<>(((LanguageSettingsStorage) obj).fStorage));
	}

	@Override
	public int hashCode() {
		return new HashMap<>(fStorage).hashCode();
	}
}
