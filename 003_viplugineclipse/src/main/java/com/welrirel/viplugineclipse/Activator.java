package com.welrirel.viplugineclipse;

import com.welrirel.viplugineclipse.preferences.PreferenceInitializer;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * The activator class controls the plug-in life cycle. It also holds the vi settings and the
 * debug switch (":set debug").
 */
public class Activator extends AbstractUIPlugin {

	// The shared instance
	private static Activator plugin;

	private boolean debug = false;

	/**
	 * Settings of the vi layer (options, maps, abbreviations, macros), kept in memory; the defaults
	 * come from PreferenceInitializer.
	 */
	private PreferenceStore preferenceStore;

	public Activator() {
		plugin = this;
	}

	/**
	 * Returns the shared instance; without a framework that started the plug-in, the first call
	 * creates it.
	 */
	public static Activator getDefault() {
		if (plugin == null) {
			plugin = new Activator();
		}
		return plugin;
	}

	/**
	 * The store is set before the initializer runs, since the initializer asks for it again.
	 */
	@Override
	public IPreferenceStore getPreferenceStore() {
		if (preferenceStore == null) {
			preferenceStore = new PreferenceStore();
			new PreferenceInitializer().initializeDefaultPreferences();
		}
		return preferenceStore;
	}

	public boolean getDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Written to the log only while debugging is switched on.
	 */
	public void debug(String message) {
		if (debug) {
			DVTLogger.INSTANCE.logToOutput(message);
		}
	}

	public void debug(String message, Throwable t) {
		if (debug) {
			DVTLogger.INSTANCE.logToOutput(message + ": " + t);
		}
	}

	public void log(String message, Throwable t) {
		DVTLogger.INSTANCE.logError(message, t);
	}
}
