/*
 * Gives the TocProvider base this plug-in's ID and the same guide title that
 * OvmGuideContentProducer uses.
 */
package ro.evvono.dvt.help.cdn.ovmguide;

import ro.evvono.dvt.help.TocProvider;

public class OvmGuideTocProvider extends TocProvider {

	public OvmGuideTocProvider() {
		super(Activator.PLUGIN_ID, "CDN OVM/UVM User Guide");
	}

	

}
