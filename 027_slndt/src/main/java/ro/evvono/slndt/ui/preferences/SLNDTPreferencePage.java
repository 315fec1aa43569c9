package ro.evvono.slndt.ui.preferences;

import ro.evvono.edt.base.ui.preferences.BaseEPreferencePage;
import ro.evvono.slndt.core.SLNDTPlugin;

/** 
 * This class represents the SLN preference page located on Windows->Preferences->SLN
 * 
 */
public class SLNDTPreferencePage extends BaseEPreferencePage {

	/**
	 * Shows the general SLN page, backed by the SLN plugin.
	 */
	public SLNDTPreferencePage() {
		super(SLNDTPlugin.getInstance(), "General Settings for SLN Development Tools");
	}
}
