/*
 * Holds a set of profiling attributes, each mapped to a sampling interval in milliseconds, with
 * ALL acting as a wildcard for every attribute. Lookups prefer a specific entry, then ALL, then
 * the 500 ms default.
 */
package ro.evvono.dvt.ui.reportissue;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;
import java.util.stream.Collectors;

public class DVTThreadDumpCollectorAttributes implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Interval returned when neither the attribute nor ALL is present.
	 */
	public static final int DEFAULT_PERIOD_MS = 500;

	@SuppressWarnings("nls")
	public enum DVTProfileAttribute {
		VLOG_RI, VLOG_RC, VLOG_RD, VLOG_US, VLOG_EP, VLOG_CP, ELAB, UNEL, VHDL_RU, VHDL_RT, VHDL_RD, VHDL_US, VHDL_USBD, VHDL_CP, ALL
	}

	/**
	 * An EnumMap, so toString lists entries in enum declaration order.
	 */
	private Map<DVTProfileAttribute, Integer> fAttributes;

	public DVTThreadDumpCollectorAttributes() {
		fAttributes = new EnumMap<>(DVTProfileAttribute.class);
	}

	public boolean hasAttribute(DVTProfileAttribute attribute) {
		if (fAttributes.containsKey(DVTProfileAttribute.ALL) || fAttributes.containsKey(attribute)) {
			return true;
		}
		return false;
	}

	/**
	 * For example, with ALL@200 and ELAB@100, ELAB gives 100 and UNEL gives 200; with an empty map
	 * any attribute gives 500.
	 */
	public int getInterval(DVTProfileAttribute attribute) {
		if (fAttributes.containsKey(attribute)) {
			return fAttributes.get(attribute).intValue();
		}
		if(fAttributes.containsKey(DVTProfileAttribute.ALL)) {
			return fAttributes.get(DVTProfileAttribute.ALL).intValue();
		}
		return DEFAULT_PERIOD_MS;
	}

	public void addAttribute(DVTProfileAttribute attribute, int profilingInterval) {
		// Replaces the interval if the attribute was already added.
		fAttributes.put(attribute, profilingInterval);
	}

	public boolean isEmpty() {
		if (fAttributes == null || fAttributes.isEmpty()) {
			return true;
		}
		return false;
	}

	@Override
	@SuppressWarnings("nls")
	public String toString() {
		if (fAttributes == null || fAttributes.isEmpty()) {
			return "none";
		} else {
			// For example, ELAB@100 and ALL@200 print as "ELAB@100ms, ALL@200ms".
			return fAttributes.entrySet().stream().map((entry) -> entry.getKey() + "@" + entry.getValue() + "ms")
					.collect(Collectors.joining(", "));
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fAttributes == null) ? 0 : fAttributes.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof DVTThreadDumpCollectorAttributes))
			return false;
		DVTThreadDumpCollectorAttributes other = (DVTThreadDumpCollectorAttributes) obj;
		if (fAttributes == null) {
			if (other.fAttributes != null)
				return false;
		} else if (!fAttributes.equals(other.fAttributes))
			return false;
		return true;
	}

}
