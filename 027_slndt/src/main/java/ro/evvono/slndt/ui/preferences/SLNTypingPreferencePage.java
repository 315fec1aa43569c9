package ro.evvono.slndt.ui.preferences;

import ro.evvono.edt.base.ui.preferences.BaseETypingPreferencePage;
import ro.evvono.slndt.core.SLNDTPlugin;

/** 
 * This class represents the SLN typing preference page
 * 
 */
public class SLNTypingPreferencePage extends BaseETypingPreferencePage {

	/**
	 * Binds the typing page to the SLN plugin.
	 */
	public SLNTypingPreferencePage() {
		super(SLNDTPlugin.getInstance());
	}
}
