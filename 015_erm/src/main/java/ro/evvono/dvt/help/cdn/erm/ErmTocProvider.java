/*
 * Gives the inherited provider the plug-in ID and the same "CDN eRM" label that ErmContentProducer
 * uses.
 */
package ro.evvono.dvt.help.cdn.erm;

import ro.evvono.dvt.help.TocProvider;

public class ErmTocProvider extends TocProvider {
	public ErmTocProvider() {
		super(Activator.PLUGIN_ID, "CDN eRM");
	}
}
