/*
 * Sets up the shared table-of-contents provider with this plug-in's id and label.
 */
package ro.evvono.dvt.help.snps.testbench;

import ro.evvono.dvt.help.TocProvider;

public class TestbenchTocProvider extends TocProvider {

	public TestbenchTocProvider() {
		super("ro.evvono.dvt.help.snps.testbench", "SNPS Testbench");
	}

}
