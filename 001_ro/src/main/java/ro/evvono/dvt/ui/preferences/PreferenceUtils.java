/*
 * Implements the typed lookups as a single-constant enum. Each method passes the key to the
 * preference store of the DVTPlugin singleton, which it fetches again on every call, so nothing is
 * cached here.
 */
package ro.evvono.dvt.ui.preferences;

import ro.evvono.dvt.DVTPlugin;

public enum PreferenceUtils implements IPreferenceUtilsCommon
{
	/**
	 * The only instance; as an enum constant it is created once and cannot be instantiated
	 * anywhere else.
	 */
	INSTANCE;

	@Override
	public String getString(String name) {
		return DVTPlugin.getInstance().getPreferenceStore().getString(name);
	}

	@Override
	public boolean getBoolean(String name) {
		return DVTPlugin.getInstance().getPreferenceStore().getBoolean(name);
	}

	@Override
	public double getDouble(String name) {
		return DVTPlugin.getInstance().getPreferenceStore().getDouble(name);
	}

	@Override
	public float getFloat(String name) {
		return DVTPlugin.getInstance().getPreferenceStore().getFloat(name);
	}

	@Override
	public int getInt(String name) {
		return DVTPlugin.getInstance().getPreferenceStore().getInt(name);
	}

	@Override
	public long getLong(String name) {
		return DVTPlugin.getInstance().getPreferenceStore().getLong(name);
	}
}
