/*
 * Configures the inherited help preference page with the eRM title, plug-in ID, path label and
 * default documentation directory.
 */
package ro.evvono.dvt.help.cdn.erm;

import ro.evvono.dvt.help.HelpPreferencePage;

public class ErmPreferencePage extends HelpPreferencePage {
	public ErmPreferencePage() {
		super("Cadence e Reuse Methodology", Activator.PLUGIN_ID, "eRM Help Path", 
				"/apps/cadence/sn_6.1/components/sn_6.1/docs/online_help/erm/");
	}
}
