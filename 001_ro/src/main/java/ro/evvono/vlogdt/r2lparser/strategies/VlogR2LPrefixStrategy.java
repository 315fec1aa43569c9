/*
 * Builds a prefix-matching strategy whose camel-case option is read from the plugin preference
 * store once, at construction.
 */
package ro.evvono.vlogdt.r2lparser.strategies;

import ro.evvono.dvt.r2lparser.strategies.DVTR2LPrefixStrategy;
import ro.evvono.vlogdt.core.VlogPlugin;

public class VlogR2LPrefixStrategy extends DVTR2LPrefixStrategy {

	public VlogR2LPrefixStrategy(String prefix) {
		super(prefix, VlogPlugin.getInstance().getPreferenceStore().getBoolean("ca.camel_case"));
	}

}
