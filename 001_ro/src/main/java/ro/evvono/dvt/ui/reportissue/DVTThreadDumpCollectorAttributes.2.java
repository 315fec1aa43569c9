package ro.evvono.dvt.ui.reportissue;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Thread Dump interval for each ProfileAttribute
 */
public class DVTThreadDumpCollectorAttributes implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * ALL acts as a wildcard that matches every other attribute.
	 */
	public enum DVTProfileAttribute {
		/* Verilog profiling attributes */
		VLOG_RI,
		VLOG_RC,
		VLOG_RD,
		VLOG_US,
		VLOG_EP,
		VLOG_CP,

		/* Elaboration profiling attributes */
		ELAB,
		UNEL,

		/* VHDL profiling attributes */
		VHDL_RU,
		VHDL_RT,
		VHDL_RD,
		VHDL_US,
		VHDL_USBD,
		VHDL_CP,

		/* General attribute, covers all of the above */
		ALL
	}

	private Map<DVTProfileAttribute, Integer> fAttributes = new EnumMap<>(DVTProfileAttribute.class);
	public static final int DEFAULT_PERIOD_MS = 500;


	/**
	 * True if the attribute or ALL was added.
	 */
	public boolean hasAttribute(DVTProfileAttribute attr) {
		if (fAttributes.containsKey(DVTProfileAttribute.ALL) || fAttributes.containsKey(attr))
			return true;

		return false;
	}

	/**
	 * Lookup order: the specific attribute, then ALL, then 500 ms.
	 */
	public int getInterval(DVTProfileAttribute attr) {
		if (fAttributes.containsKey(attr))
			return fAttributes.get(attr);

		// Fall back to the interval set for ALL
		if (fAttributes.containsKey(DVTProfileAttribute.ALL))
			return fAttributes.get(DVTProfileAttribute.ALL);

		return DEFAULT_PERIOD_MS;
	}

	public void addAttribute(DVTProfileAttribute attr, int intervalMs) {
		fAttributes.put(attr, intervalMs);
	}

	public boolean isEmpty() {
		// The null check covers instances whose map was not restored, for example after
		// deserialization.
		if (fAttributes == null || fAttributes.isEmpty())
			return true;

		return false;
	}

	@Override
	public String toString() {
		if (fAttributes == null || fAttributes.isEmpty())
			return "none";

		return fAttributes.entrySet().stream().map(e -> e.getKey() + "@" + e.getValue() + "ms")
		        .collect(Collectors.joining(", "));
	}

	/**
	 * Equality and hash depend only on the attribute map.
	 */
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
