/*
 * Provides one shared cache, created on the first request, whose capacity comes from a plugin
 * preference.
 */
package ro.evvono.vlogdt.r2lparser.strategies;

import ro.evvono.dvt.r2lparser.strategies.DVTR2LCache;
import ro.evvono.vlogdt.core.VlogPlugin;

public class VlogR2LCache extends DVTR2LCache {

	private static VlogR2LCache instance = null;

	private VlogR2LCache() {
	}

	@Override
	protected int getCapacity() {
		// The preference is looked up each time this method runs rather than being stored in a
		// field.
		return VlogPlugin.getInstance().getPreferenceStore().getInt("ca.max_cached_proposals");
	}

	public static VlogR2LCache ensureCache() {
		if (instance == null) {
			instance = new VlogR2LCache();
		}
		return instance;
	}

}
