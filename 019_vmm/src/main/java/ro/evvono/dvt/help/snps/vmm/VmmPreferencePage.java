/*
 * Supplies the superclass with a title, this plugin's ID, a path label and a documentation path.
 */
package ro.evvono.dvt.help.snps.vmm;

import ro.evvono.dvt.help.HelpPreferencePage;

public class VmmPreferencePage extends HelpPreferencePage {
	public VmmPreferencePage() {
		super("Synopsys Verification Methodology Manual", Activator.PLUGIN_ID, "VMM Help Path", "/apps/synopsys/vcs/doc/UserGuide/userguide_html/Methodology");
	}
}
