package ro.evvono.dvt.diagrams.netlist.utils;

import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.filters.IDiagramFilter;

/**
 * Filter applied on the elements of a netlist diagram.
 */

public interface INLFilter extends IDiagramFilter {

	/**
	 * {@code NLFilterKind} the filter kinds:
	 * <ul>
	 * <li>{@code GATE} - if the filter is applied on a gate
	 * <li>{@code INSTANCE} - if the filter is applied on an instance gate
	 * <li>{@code TYPE} - if the filter is applied on a type
	 * <li>{@code PORT} - if the filter is applied on a port
	 * <li>{@code SIGNAL} - if the filter is applied on a signal
	 * <li>{@code INPUT_PORT} - if the filter is applied on an input port
	 * <li>{@code OUTPUT_PORT} - if the filter is applied on an output port
	 * <li>{@code INOUT_PORT} - if the filter is applied on an inout port
	 * </ul>
	 */
	public enum NLFilterKind {
		/**
		 * Constant used when the filter is applied on a gate.
		 */

		GATE,
		/**
		 * Constant used when the filter is applied on an instance gate.
		 */
		INSTANCE,
		/**
		 * Constant used when the filter is applied on a type.
		 */
		TYPE,
		/**
		 * Constant used when the filter is applied on a port.
		 */
		PORT,
		/**
		 * Constant used when the filter is applied on a signal.
		 */
		SIGNAL,
		/**
		 * Constant used when the filter is applied on an input port.
		 */
		INPUT_PORT,
		/**
		 * Constant used when the filter is applied on an output port.
		 */
		OUTPUT_PORT,
		/**
		 * Constant used when the filter is applied on an inout port.
		 */
		INOUT_PORT
	}

	/**
	 * Gets the kinds of objects that this filter processes.
	 * 
	 * @return set of filter kinds
	 */
	Set<NLFilterKind> getKinds();

	/**
	 * Field regex object to filter by name for Verilog
	 */
	Pattern getVlogNamePattern();

	/**
	 * Field regex object to filter by name for VHDL
	 */
	Pattern getVhdlNamePattern();

	/**
	 * Field regex object to filter by path for Verilog
	 */
	Pattern getVlogPathPattern();

	/**
	 * Field regex object to filter by path for VHDL
	 */
	Pattern getVhdlPathPattern();

	/**
	 * @return the name pattern text of the rule, e.g. ".*"
	 */
	String getPattern();

	/**
	 * @return whether the rule is looked up by element kind (a color rule); the filter set keeps the
	 *         others in its other filters, which the filter processors apply in order
	 */
	boolean isValid();

	/**
	 * Checks if the object respects given match arguments.
	 * 
	 * @param pathName
	 *            String pathname (fullname) of given object
	 * @param isVlog
	 *            boolean indicating whether or not it is a verilog gate
	 * @return boolean true if match; false otherwise
	 */
	default boolean matchesName(String pathName, boolean isVlog) {
		// The name check actually uses the path pattern for the language, not the name pattern; an
		// empty pathName or a null pattern always counts as a match.
		Pattern namePattern = isVlog ? getVlogPathPattern() : getVhdlPathPattern();
		if (!pathName.isEmpty()) {
			if (namePattern != null) {
				if (!namePattern.matcher(pathName).matches()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Checks if the object respects given match arguments.
	 * 
	 * @param pathName
	 *            String pathname (fullname) of given object
	 * @param language
	 *            LanguageKind of given object
	 * @return boolean true if match; false otherwise
	 */
	default boolean isAccepted(String pathName, LanguageKind language, boolean hidden) {
		// Rejects null or empty names, and hidden elements unless this filter is itself hidden or
		// reduced.
		if (pathName == null || pathName.isEmpty() || !(isHidden() || !hidden || isReduced())) {
			return false;
		}
		boolean isVlog = language == LanguageKind.VLOG;
		// VHDL names are lower-cased before matching, so VHDL patterns must be written in lower
		// case; Verilog names keep their case.
		if (!isVlog) {
			pathName = pathName.toLowerCase();
		}

		// The path keeps its trailing slash, e.g. "top/u1/sig" gives path "top/u1/" and name
		// "sig"; a name with no slash has an empty path.
		String path = "";
		if (pathName.contains("/")) {
			path = pathName.substring(0, pathName.lastIndexOf('/') + 1);
		}
		String name = pathName.substring(pathName.lastIndexOf('/') + 1);

		// match the path only when a key is set
		String key = getKey();
		if (!key.isEmpty()) {
			Pattern namePattern = isVlog ? getVlogPathPattern() : getVhdlPathPattern();
			if (namePattern != null) {
				// With a key and a path pattern set, an element without a path cannot match.
				if (path.isEmpty()) {
					return false;
				}
				if (!namePattern.matcher(path).matches()) {
					return false;
				}
			}
		}

		// only the name
		Pattern namePattern = isVlog ? getVlogNamePattern() : getVhdlNamePattern();
		// A pathName ending in "/" leaves an empty name and is rejected.
		if (name == null || name.isEmpty()) {
			return false;
		}
		// a label of ".*" matches all elements
		if ((getLabel()).equals(".*"))
			return true;
		if (namePattern != null) {
			return namePattern.matcher(name).matches();
		}
		// With no name pattern and a label other than ".*", nothing is accepted.
		return false;
	}

}
