package ro.evvono.pssdt.diagrams.action;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.graphics.RGB;

/**
 * Bundle that contains the state of activity diagram view setings.
 */

public class ADPreferenceBundle {
	/** Whether to show data connections */
	public boolean showDataConnections = true;
	/** Whether to show action paths */
	public boolean showActionPaths = true;
	/** Whether to show (rs) input and output connections */
	public boolean showInputsAndOutputs;
	/** Whether to show (rs) occupy and operation in/from pool connections */
	public boolean showLocksAndShares = true;
	/** Whether to show parallel nodes with only one branch inside */
	public boolean showRedundantParallels;
	/** Wheter to keep initial seed when computing the scenario */
	public boolean keepSeed;
	/** Map containing the {@link RGB} color assigned to each pool */
	private Map<String, RGB> poolColorMap;

	/**
	 * Creates the default bundle.
	 *
	 * @return the bundle
	 */
	public static ADPreferenceBundle createActivityDiagramDefaultBundle() {
		// Every flag is cleared explicitly, overriding the field initializers that set three of
		// them to true. The pool colour map is left unset.
		ADPreferenceBundle preferenceBundle = new ADPreferenceBundle();
		preferenceBundle.showRedundantParallels = false;
		preferenceBundle.showDataConnections = false;
		preferenceBundle.showActionPaths = false;
		preferenceBundle.showInputsAndOutputs = false;
		preferenceBundle.showLocksAndShares = false;
		preferenceBundle.keepSeed = false;
		return preferenceBundle;
	}

	/**
	 * Gets the copy.
	 *
	 * @return the copy
	 */
	public ADPreferenceBundle getCopy() {
		// Only the six boolean flags are carried over. The copy starts with no pool colours, so
		// its colours are assigned again as pools are added.
		ADPreferenceBundle result = new ADPreferenceBundle();
		result.showRedundantParallels = showRedundantParallels;
		result.showDataConnections = showDataConnections;
		result.showActionPaths = showActionPaths;
		result.showInputsAndOutputs = showInputsAndOutputs;
		result.showLocksAndShares = showLocksAndShares;
		result.keepSeed = keepSeed;

		return result;
	}

	/**
	 * Gets the @RGB color assigned to the pool provied as param. Returns null if no color is associated to
	 * that pool.
	 *
	 * @param pool
	 *            the pool
	 * @return the color for pool
	 */
	public RGB getColor(String pool) {
		// The map is created lazily by addColorForPool, so a bundle that never received a pool has
		// no colours.
		if (poolColorMap == null) {
			return null;
		}
		return poolColorMap.get(pool);
	}

	/**
	 * Add a new hsv color associated with the given pool. Assure uniqueness by searching in the sorted sequence
	 * of hues for the highest difference and assigning a new one in the middle
	 *
	 * @param pool
	 *            the pool
	 */
	public void addColorForPool(String pool) {
		// An existing pool keeps its colour. Calling this again for a known pool never shifts its
		// hue.
		if (poolColorMap != null && poolColorMap.containsKey(pool)) {
			return;
		}
		if (poolColorMap == null) {
			poolColorMap = new HashMap<>();
		}
		// The hues are kept sorted so that neighbouring entries bound the gaps between the colours
		// already in use.
		Set<Float> values = new TreeSet<>();
		poolColorMap.values().forEach(color -> values.add(color.getHSB()[0]));
		// The 360 sentinel closes the last gap up to the end of the hue circle. With an empty map
		// the only gap is 0..360, which gives hue 180.
		values.add(360f); // ensure circulation
		float offset = 0;
		float lastEl = 0;
		float maxDiff = 0;
		// This finds the widest gap between consecutive hues, starting from 0. On a tie the
		// earlier gap wins because the comparison is strict. Example: hues {180} with the sentinel
		// give gaps 0..180 and 180..360, so 0..180 is kept and the new hue is 90.
		for (Iterator<Float> it = values.iterator(); it.hasNext();) {
			float curentEl = it.next();
			float curentDiff = curentEl - lastEl;
			if (curentDiff > maxDiff) {
				maxDiff = curentDiff;
				offset = lastEl;
			}
			lastEl = curentEl;
		}
		float hue = offset + maxDiff / 2.0f;
		// Saturation depends only on the name length. Example: a length of 5 gives (20 + 1) % 16 =
		// 5, so sat = 0.2 + 5/16 * 0.4 = 0.325. Over all lengths sat stays in 0.2..0.575, and
		// names of the same length get the same saturation.
		int hashIndex = (pool.length() % 16 * 4 + pool.length() % 16 / 4) % 16;
		float sat = (float) (0.2 + hashIndex / 16.f * 0.4f);
		// This uses the SWT HSB constructor: hue in degrees 0..360, saturation and brightness in
		// 0..1. Brightness is fixed at 0.9.
		RGB rgb = new RGB(hue, sat, 0.9f);
		poolColorMap.put(pool, rgb);
	}
}
