/*
 * Singleton holding the names of the UVM message macros and a helper that turns trace text into
 * one line.
 */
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


	/**
	 * Package-visible and mutable; the getter returns this same set.
	 */
	final HashSet<String> UVM_MESSAGE_MACROS = new HashSet<String>(Arrays.asList("uvm_info", "uvm_warning",
			"uvm_error", "uvm_fatal", "uvm_info_context", "uvm_warning_context", "uvm_error_context",
			"uvm_fatal_context"));

    public HashSet<String> getUvmMessageMacros() {
        return UVM_MESSAGE_MACROS;
    }

    public String sanitizeTraceText(String traceText) {
        if (traceText == null || traceText.isEmpty()) {
            // A null or empty input becomes two double-quote characters, so the result is a pair
            // of double quotes rather than an empty string.
            traceText = "\"\"";
        }

        // Pieces split by DVTStringUtil.newlinePattern are trimmed and joined with single spaces;
        // for example, lines "  x " and " y" become "x y".
        return Stream.of(DVTStringUtil.newlinePattern.split(traceText))
                .map(String::trim)
                .collect(Collectors.joining(" "));
    }

}
