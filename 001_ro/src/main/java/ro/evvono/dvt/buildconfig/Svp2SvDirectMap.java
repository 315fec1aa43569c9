package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Two-way map between PVerilog (svp) files and the Verilog (sv) files generated from them, by
 * absolute path. An svp may generate several sv files; an sv is generated from one svp only.
 */
public class Svp2SvDirectMap implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * put fills both maps, so each mapping can be looked up from either side. Insertion order is
	 * kept for listing.
	 */
	private final Map<String, Set<String>> fSvp2Sv = new LinkedHashMap<String, Set<String>>();
	private final Map<String, Set<String>> fSv2Svp = new LinkedHashMap<String, Set<String>>();

	/**
	 * Records that the svp generates the sv, unless the sv is generated from another svp already.
	 * 
	 * @return null if the mapping was recorded, else the message telling which svp generates the
	 *         sv already
	 */
	public String putWithErrorReporting(String svp, String sv) {
		Set<String> svps = fSv2Svp.get(sv);
		// An sv already mapped to this same svp passes. Repeating a mapping changes nothing,
		// because the sets drop duplicates.
		if (svps != null && !svps.isEmpty() && !svps.contains(svp)) {
			// Only the first svp recorded for the sv is named.
			return "File " + sv + " is already generated from " + svps.iterator().next();
		}
		put(svp, sv);
		return null;
	}

	/**
	 * Records both directions without the one-svp check of putWithErrorReporting.
	 */
	public void put(String svp, String sv) {
		fSvp2Sv.computeIfAbsent(svp, k -> new LinkedHashSet<String>()).add(sv);
		fSv2Svp.computeIfAbsent(sv, k -> new LinkedHashSet<String>()).add(svp);
	}

	/**
	 * @return the sv files generated from the svp, or null
	 */
	public Set<String> get(String svp) {
		return fSvp2Sv.get(svp);
	}

	/**
	 * @return the files mapped to the given one on the other side: the svp of an sv, or the sv
	 *         files of an svp; null if the file is not mapped
	 */
	public Set<String> getSvpsFromFileAbsolutePath(String path) {
		Set<String> result = fSv2Svp.get(path);
		// The sv side is looked up first, so a path that is both an sv and an svp gives its svps.
		return result != null ? result : fSvp2Sv.get(path);
	}

	/**
	 * @return the sv files with the given file name
	 */
	public Set<String> getSvsFromFilename(String fileName) {
		Set<String> result = new LinkedHashSet<String>();
		// A linear scan comparing only the last path segment, so a.sv in two directories gives
		// both paths.
		for (String sv : fSv2Svp.keySet()) {
			if (new File(sv).getName().equals(fileName))
				result.add(sv);
		}
		return result;
	}

	public Set<String> getAllSvps() {
		return Collections.unmodifiableSet(fSvp2Sv.keySet());
	}

	public Set<String> getAllSvs() {
		return Collections.unmodifiableSet(fSv2Svp.keySet());
	}

	public boolean isEmpty() {
		// Only put modifies the maps, and it fills both, so checking one map is enough.
		return fSvp2Sv.isEmpty();
	}

	@Override
	public String toString() {
		if (fSvp2Sv.isEmpty())
			return "No mapping";
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Set<String>> entry : fSvp2Sv.entrySet()) {
			if (sb.length() > 0)
				sb.append('\n');
			// Each line reads svp=[sv1, sv2], for example /p/a.svp=[/p/a.sv, /p/b.sv].
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return sb.toString();
	}
}
