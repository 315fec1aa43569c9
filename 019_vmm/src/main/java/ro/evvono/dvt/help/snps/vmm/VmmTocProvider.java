/*
 * Supplies TocProvider with this plugin's ID and the SNPS VMM label.
 */
package ro.evvono.dvt.help.snps.vmm;

import ro.evvono.dvt.help.TocProvider;

public class VmmTocProvider extends TocProvider {
	public VmmTocProvider() {
		super(Activator.PLUGIN_ID, "SNPS VMM");
	}
}
