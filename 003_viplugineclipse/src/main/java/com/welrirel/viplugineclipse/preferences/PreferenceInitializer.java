/*
 * Supplies default values for the plugin's option keys, which the store returns until the user
 * saves a value of their own. setDefault only fills the default layer, so it never replaces a
 * value the user has stored. Each key's type must match how the pages and :set commands read it:
 * booleans, integers, plain strings, and colors written as RGB by PreferenceConverter.
 */
package com.welrirel.viplugineclipse.preferences;

import com.welrirel.viplugineclipse.Activator;

import org.apache.commons.lang.SystemUtils;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	public PreferenceInitializer() {}

	@Override
	public void initializeDefaultPreferences() {
		// Defaults go into the same plugin store that the pages edit and the service reads.
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// Boolean preferences
		store.setDefault(PreferenceConstants.VIMCURSOR, true);
		store.setDefault(PreferenceConstants.ELVIS, false);
		store.setDefault(PreferenceConstants.SWITCH_TO_COMMAND_MODE_WHEN_SAVING, true);
		store.setDefault(PreferenceConstants.IGNORECASE, true);
		store.setDefault(PreferenceConstants.SMARTCASE, true);
		store.setDefault(PreferenceConstants.WRAPSCAN, true);

		// Integer preferences
		store.setDefault(PreferenceConstants.SHIFTWIDTH, 4);
		
		// Boolean preferences
		store.setDefault(PreferenceConstants.HIGHLIGHTSEARCH, true);
		store.setDefault(PreferenceConstants.INCSEARCH, true);
		
		// Integer preferences
		store.setDefault(PreferenceConstants.UNDOLEVELS, 1000);
		
		// String preferences
		store.setDefault(PreferenceConstants.WORDSEPARATORS, 
				".,(,), ,TAB,CR_LF,ENTER,:,;,?,+,=,ANGLE_BRACKET_RIGHT,ANGLE_BRACKET_LEFT,*,{,},\",|,COMMA,-,\\,/,@,[,],},~,!,#,$,%,^,AND,',`,\ufffd");
		
		// Boolean preferences
		store.setDefault(PreferenceConstants.COPYTOCLIPBOARD, false);
		store.setDefault(PreferenceConstants.VISUALLINEMODEIMPROVED, false);

		// vim settings
		if (SystemUtils.IS_OS_WINDOWS)
			store.setDefault(PreferenceConstants.VIM, "gvim.exe");
		else
			store.setDefault(PreferenceConstants.VIM, "vim");
		
		// The OS check above picks gvim.exe on Windows and vim elsewhere; this argument default
		// applies with either executable.
		store.setDefault(PreferenceConstants.VIMARGS, "--servername FILES --remote-silent");

		// Color preferences
		PreferenceConverter.setDefault(store, PreferenceConstants.BACKGROUND_HIGHTLIGHTING, new RGB(128, 128, 128));
		// Colors go through PreferenceConverter because the store keeps them as strings; the
		// defaults are a gray background and yellow text.
		PreferenceConverter.setDefault(store, PreferenceConstants.FOREGROUND_HIGHTLIGHTING, new RGB(255, 255, 0));
	}

}
