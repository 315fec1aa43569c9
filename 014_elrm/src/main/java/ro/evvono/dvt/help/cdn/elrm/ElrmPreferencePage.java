/*
 * Defines the eLRM preference page entirely through its superclass constructor, passing fixed
 * text, this plug-in's ID and a directory path.
 */
package ro.evvono.dvt.help.cdn.elrm;

import ro.evvono.dvt.help.HelpPreferencePage;

/**
 * This class represents a preference page
 */
public class ElrmPreferencePage extends HelpPreferencePage
{
    public ElrmPreferencePage()
    {
	// The two concatenated pieces form one absolute directory path ending in a slash.
	super("Cadence e Language Reference Manual",
		Activator.PLUGIN_ID, "eLRM Help Path",
		"/apps/cadence/sn_6.1/components/sn_6.1/"
			+ "docs/online_help/sn_eref/");
    }
}
