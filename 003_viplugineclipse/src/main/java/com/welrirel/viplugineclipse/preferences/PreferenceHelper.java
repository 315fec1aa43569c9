/*
 * Turns a color preference into an SWT Color via the RGB stored under the given key.
 */
package com.welrirel.viplugineclipse.preferences;

import com.welrirel.viplugineclipse.Activator;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.ui.utils.DVTColorUtil;

public class PreferenceHelper {
	
	/**
	 * Fetched once at class load and reused by every call.
	 */
	final static IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	
	public static Color getColor(String name) {
		RGB color = PreferenceConverter.getColor(store, name);
		return DVTColorUtil.INSTANCE.getColor(color);
	}
	
}
