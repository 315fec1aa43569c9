/*
 * Sets up a preference page for the OVM/UVM user guide help by passing fixed strings, this
 * plug-in's ID and a default directory path to HelpPreferencePage.
 */
package ro.evvono.dvt.help.cdn.ovmguide;

import ro.evvono.dvt.help.HelpPreferencePage;

public class OvmGuidePreferencePage extends HelpPreferencePage {

	public OvmGuidePreferencePage() {
		super("Cadence Open Verification Methodology/Universal Verification Methodology User Guide", 
				Activator.PLUGIN_ID, 
				"OVM/UVM Help Path",
				"/apps/cadence/ipcm_8.1/doc/ovm_guide");
	}

	
}
