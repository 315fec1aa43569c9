/*
 * Sets up the shared help preference page for this plug-in with a title, label and VCS Testbench
 * documentation folder.
 */
package ro.evvono.dvt.help.snps.testbench;

import ro.evvono.dvt.help.HelpPreferencePage;

public class TestbenchPreferencePage extends HelpPreferencePage {

	public TestbenchPreferencePage() {
		super("Synopsys Testbench", "ro.evvono.dvt.help.snps.testbench", "Testbench Help Path",
				"/apps/synopsys/vcs/doc/UserGuide/userguide_html/Testbench");
	}
}
