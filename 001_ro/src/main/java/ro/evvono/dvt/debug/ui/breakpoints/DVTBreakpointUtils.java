package ro.evvono.dvt.debug.ui.breakpoints;

import java.util.Arrays;
import java.util.HashSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Utility class for the DVT breakpoint and watchpoint management tasks
 */
public enum DVTBreakpointUtils {

	INSTANCE;

	final HashSet<String> UVM_MESSAGE_MACROS = new HashSet<String>(Arrays.asList("uvm_info", "uvm_warning",
			"uvm_error", "uvm_fatal", "uvm_info_context", "uvm_warning_context", "uvm_error_context",
			"uvm_fatal_context"));

	/**
	 * Returns the set containing the names of the UVM message macros.
	 */
	public HashSet<String> getUvmMessageMacros() {
		// Returns the shared mutable set itself, so a change made by one caller is seen by every
		// caller of this singleton.
		return UVM_MESSAGE_MACROS;
	}

	/**
	 * Given an expression, replaces a null or empty one with an empty quoted
	 * string, trims each of its lines and joins them with single spaces.
	 */
	public String sanitizeTraceText(String text) {
		// Example: "  a\n  b " becomes "a b", and null or "" becomes two double quote characters.
		if ((text == null) || text.isEmpty())
			text = "\"\"";
		
		return Stream.of(DVTStringUtil.NEWLINE_PATTERN.split(text)).map(String::trim).collect(Collectors.joining(" "));
	}

}
