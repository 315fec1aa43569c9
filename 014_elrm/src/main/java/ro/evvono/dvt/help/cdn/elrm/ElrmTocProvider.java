package ro.evvono.dvt.help.cdn.elrm;

import ro.evvono.dvt.help.TocProvider;

/**
 * CDN eLRM HTML TOC provider
 * 
 */
public class ElrmTocProvider extends TocProvider
{

    public ElrmTocProvider()
    {
	// This label matches the one used by ElrmContentProducer.
	super(Activator.PLUGIN_ID, "CDN eLRM");
    }
}
