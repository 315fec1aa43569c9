package ro.evvono.vlogdt.linter.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Static helper class that holds names from the documented UVM API.<br>
 * Each kind of name (constants, types, ports, tasks, functions etc.) is kept in its own lazily filled set.<br>
 * A name is considered documented if it appears in the matching set. Some API elements do not have to appear literally, but may match one of a
 * set of name patterns.
 */

public class XVMDocumentedAPI {

	private static Set<String> uvmConstants;

	private static Set<String> uvmClasses;

	private static Set<String> uvmPortPatterns;

	private static Set<String> uvmMacros;

	private static Set<String> documentedTypeNames;

	private static Set<String> uvmConstructorPatterns;

	private static Set<String> exportPorts;

	private static Set<String> typeNames;

	private static Set<String> memberNames;

	/**
	 * Check whether the given name is a documented UVM constant.
	 * 
	 * @param name
	 *            - the name to check.
	 * @return true if the name is a documented constant.
	 */
	public static boolean isUvmConstant(String name) {
		// Each set is filled once, on the first query of its kind, and is reused for every later
		// call.
		if (uvmConstants == null) {
			initUvmConstants();
		}

		// A null name returns false here, because no null entry is ever added to the set.
		return uvmConstants.contains(name);
	}

	/**
	 * Check whether the given name is literally documented or matches one of the
	 * documented name patterns.
	 * 
	 * @param name
	 *            - the name to check.
	 * @return true if the name is documented or matches a pattern.
	 */
	public static boolean isDocumentedName(String name) {
		// Both sets are filled before either is read. The pattern loop below can be reached even
		// when the literal set misses, so neither set may still be null at that point.
		if (uvmClasses == null) {
			initUvmClassNames();
		}

		if (uvmPortPatterns == null) {
			initUvmPortPatterns();
		}

		// The literal set is checked first so that exact hits return without running any regular
		// expression.
		if (uvmClasses.contains(name)) {
			return true;
		}

		for (String pattern : uvmPortPatterns) {
			// String.matches needs the whole name to match the regular expression, not just a part
			// of it. Each call compiles the pattern again, so this loop costs one compile per
			// pattern for every name that is not in the literal set. A null name throws here, but
			// only after the literal check has returned false.
			if (name.matches(pattern)) {
				return true;
			}
		}

		// Reached only when the name is neither listed nor matched by any pattern, including the
		// case where the pattern set is empty.
		return false;
	}

	/**
	 * Check whether the given name is a literally documented type.
	 * 
	 * @param name
	 *            - the name to check.
	 * @return true if the name is documented.
	 */
	public static boolean isDocumentedType(String name) {
		if (uvmMacros == null) {
			initUvmMacroNames();
		}

		return uvmMacros.contains(name);
	}

	/**
	 * Check whether the given name is a literally documented type name or matches
	 * one of the documented name patterns.
	 * 
	 * @param name
	 *            - the name to check.
	 * @return true if the name is documented or matches a pattern.
	 */
	public static boolean isDocumentedTypeName(String name) {
		// This group is filled by populateDocumentedApi, and the pattern set is filled separately.
		// Both must be non-null before the lookups below.
		if (documentedTypeNames == null) {
			populateDocumentedApi();
		}

		if (uvmConstructorPatterns == null) {
			initConstructorPatterns();
		}

		// The literal set is checked first for the same reason: the pattern loop below only runs
		// for names that are not listed exactly.
		if (documentedTypeNames.contains(name)) {
			return true;
		}

		// The patterns are tried in set iteration order, which is unspecified. This is harmless
		// because the first match returns true and the order does not change the result.
		for (String pattern : uvmConstructorPatterns) {
			if (name.matches(pattern)) {
				return true;
			}
		}

		// Reached only when the name is neither listed nor matched by any pattern, including the
		// case where the pattern set is empty.
		return false;
	}

	/**
	 * Check whether the given name is a documented port.
	 * 
	 * @param name
	 *            - the name to check.
	 * @return true if the name is a documented port.
	 */
	public static boolean isDocumentedPort(String name) {
		if (exportPorts == null) {
			initExportPorts();
		}

		return exportPorts.contains(name);
	}

	/**
	 * Check whether the given name is a documented task.
	 * 
	 * @param name
	 *            - the name to check.
	 * @return true if the name is a documented task.
	 */
	public static boolean isDocumentedTask(String name) {
		if (typeNames == null) {
			initTypeNames();
		}

		return typeNames.contains(name);
	}

	/**
	 * Check whether the given name is a documented function.
	 * 
	 * @param name
	 *            - the name to check.
	 * @return true if the name is a documented function.
	 */
	public static boolean isDocumentedFunction(String name) {
		if (memberNames == null) {
			initMemberNames();
		}

		return memberNames.contains(name);
	}

	/**
	 * Builds the constant set on first use. Every entry carries the "uvm_pkg::" prefix, so a bare
	 * name such as "UVM_HIGH" is not found; the caller must pass the package-qualified form.
	 * Lookups are case-sensitive.
	 */
	private static void initUvmConstants() {
		// The field is assigned before it is filled, so any reader that sees it non-null during
		// this method sees a partial set.
		uvmConstants = new HashSet<String>();
		uvmConstants.add("uvm_pkg::BEGIN_REQ");
		uvmConstants.add("uvm_pkg::BEGIN_RESP");
		uvmConstants.add("uvm_pkg::END_REQ");
		uvmConstants.add("uvm_pkg::END_RESP");
		uvmConstants.add("uvm_pkg::UNINITIALIZED_PHASE");
		uvmConstants.add("uvm_pkg::UVM_ACTIVE");
		uvmConstants.add("uvm_pkg::UVM_ALL_DROPPED");
		uvmConstants.add("uvm_pkg::UVM_BACKDOOR");
		uvmConstants.add("uvm_pkg::UVM_BIG_ENDIAN");
		uvmConstants.add("uvm_pkg::UVM_BIG_FIFO");
		uvmConstants.add("uvm_pkg::UVM_BIN");
		uvmConstants.add("uvm_pkg::UVM_BODY");
		uvmConstants.add("uvm_pkg::UVM_CALL_HOOK");
		uvmConstants.add("uvm_pkg::UVM_CHECK");
		uvmConstants.add("uvm_pkg::UVM_COUNT");
		uvmConstants.add("uvm_pkg::UVM_CREATED");
		uvmConstants.add("uvm_pkg::UVM_CVR_ADDR_MAP");
		uvmConstants.add("uvm_pkg::UVM_CVR_ALL");
		uvmConstants.add("uvm_pkg::UVM_CVR_FIELD_VALS");
		uvmConstants.add("uvm_pkg::UVM_CVR_REG_BITS");
		uvmConstants.add("uvm_pkg::UVM_DEC");
		uvmConstants.add("uvm_pkg::UVM_DEEP");
		uvmConstants.add("uvm_pkg::UVM_DEFAULT_PATH");
		uvmConstants.add("uvm_pkg::UVM_DISPLAY");
		uvmConstants.add("uvm_pkg::UVM_DO_ALL_REG_MEM_TESTS");
		uvmConstants.add("uvm_pkg::UVM_DO_MEM_ACCESS");
		uvmConstants.add("uvm_pkg::UVM_DO_MEM_WALK");
		uvmConstants.add("uvm_pkg::UVM_DO_REG_ACCESS");
		uvmConstants.add("uvm_pkg::UVM_DO_REG_BIT_BASH");
		uvmConstants.add("uvm_pkg::UVM_DO_REG_HW_RESET");
		uvmConstants.add("uvm_pkg::UVM_DO_SHARED_ACCESS");
		uvmConstants.add("uvm_pkg::UVM_DROPPED");
		uvmConstants.add("uvm_pkg::UVM_ENDED");
		uvmConstants.add("uvm_pkg::UVM_ENUM");
		uvmConstants.add("uvm_pkg::UVM_EQ");
		uvmConstants.add("uvm_pkg::UVM_ERROR");
		uvmConstants.add("uvm_pkg::UVM_EXIT");
		uvmConstants.add("uvm_pkg::UVM_EXPORT");
		uvmConstants.add("uvm_pkg::UVM_FATAL");
		uvmConstants.add("uvm_pkg::UVM_FIELD");
		uvmConstants.add("uvm_pkg::UVM_FINISHED");
		uvmConstants.add("uvm_pkg::UVM_FRONTDOOR");
		uvmConstants.add("uvm_pkg::UVM_FULL");
		uvmConstants.add("uvm_pkg::UVM_GT");
		uvmConstants.add("uvm_pkg::UVM_GTE");
		uvmConstants.add("uvm_pkg::UVM_HAS_X");
		uvmConstants.add("uvm_pkg::UVM_HEX");
		uvmConstants.add("uvm_pkg::UVM_HIER");
		uvmConstants.add("uvm_pkg::UVM_HIGH");
		uvmConstants.add("uvm_pkg::UVM_IMPLEMENTATION");
		uvmConstants.add("uvm_pkg::UVM_INFO");
		uvmConstants.add("uvm_pkg::UVM_IS_OK");
		uvmConstants.add("uvm_pkg::UVM_LITTLE_ENDIAN");
		uvmConstants.add("uvm_pkg::UVM_LITTLE_FIFO");
		uvmConstants.add("uvm_pkg::UVM_LOG");
		uvmConstants.add("uvm_pkg::UVM_LOW");
		uvmConstants.add("uvm_pkg::UVM_LT");
		uvmConstants.add("uvm_pkg::UVM_LTE");
		uvmConstants.add("uvm_pkg::UVM_MEDIUM");
		uvmConstants.add("uvm_pkg::UVM_MEM");
		uvmConstants.add("uvm_pkg::UVM_NE");
		uvmConstants.add("uvm_pkg::UVM_NO_ACTION");
		uvmConstants.add("uvm_pkg::UVM_NO_CHECK");
		uvmConstants.add("uvm_pkg::UVM_NO_COVERAGE");
		uvmConstants.add("uvm_pkg::UVM_NO_ENDIAN");
		uvmConstants.add("uvm_pkg::UVM_NO_HIER");
		uvmConstants.add("uvm_pkg::UVM_NONE");
		uvmConstants.add("uvm_pkg::UVM_NOT_OK");
		uvmConstants.add("uvm_pkg::UVM_OCT");
		uvmConstants.add("uvm_pkg::UVM_PASSIVE");
		uvmConstants.add("uvm_pkg::UVM_PHASE_CLEANUP");
		uvmConstants.add("uvm_pkg::UVM_PHASE_DOMAIN");
		uvmConstants.add("uvm_pkg::UVM_PHASE_DONE");
		uvmConstants.add("uvm_pkg::UVM_PHASE_DORMANT");
		uvmConstants.add("uvm_pkg::UVM_PHASE_ENDED");
		uvmConstants.add("uvm_pkg::UVM_PHASE_EXECUTING");
		uvmConstants.add("uvm_pkg::UVM_PHASE_IMP");
		uvmConstants.add("uvm_pkg::UVM_PHASE_JUMPING");
		uvmConstants.add("uvm_pkg::UVM_PHASE_NODE");
		uvmConstants.add("uvm_pkg::UVM_PHASE_READY_TO_END");
		uvmConstants.add("uvm_pkg::UVM_PHASE_SCHEDULE");
		uvmConstants.add("uvm_pkg::UVM_PHASE_SCHEDULED");
		uvmConstants.add("uvm_pkg::UVM_PHASE_STARTED");
		uvmConstants.add("uvm_pkg::UVM_PHASE_SYNCING");
		uvmConstants.add("uvm_pkg::UVM_PHASE_TERMINAL");
		uvmConstants.add("uvm_pkg::UVM_PHASE_UNINITIALIZED");
		uvmConstants.add("uvm_pkg::UVM_PORT");
		uvmConstants.add("uvm_pkg::UVM_POST_BODY");
		uvmConstants.add("uvm_pkg::UVM_POST_START");
		uvmConstants.add("uvm_pkg::UVM_PRE_BODY");
		uvmConstants.add("uvm_pkg::UVM_PRE_START");
		uvmConstants.add("uvm_pkg::UVM_PREDICT");
		uvmConstants.add("uvm_pkg::UVM_PREDICT_DIRECT");
		uvmConstants.add("uvm_pkg::UVM_PREDICT_READ");
		uvmConstants.add("uvm_pkg::UVM_PREDICT_WRITE");
		uvmConstants.add("uvm_pkg::UVM_RAISED");
		uvmConstants.add("uvm_pkg::UVM_READ");
		uvmConstants.add("uvm_pkg::UVM_REAL");
		uvmConstants.add("uvm_pkg::UVM_REAL_DEC");
		uvmConstants.add("uvm_pkg::UVM_REAL_EXP");
		uvmConstants.add("uvm_pkg::UVM_REFERENCE");
		uvmConstants.add("uvm_pkg::UVM_REG");
		uvmConstants.add("uvm_pkg::UVM_RM_RECORD");
		uvmConstants.add("uvm_pkg::UVM_SEQ_ARB_FIFO");
		uvmConstants.add("uvm_pkg::UVM_SEQ_ARB_RANDOM");
		uvmConstants.add("uvm_pkg::UVM_SEQ_ARB_STRICT_FIFO");
		uvmConstants.add("uvm_pkg::UVM_SEQ_ARB_STRICT_RANDOM");
		uvmConstants.add("uvm_pkg::UVM_SEQ_ARB_USER");
		uvmConstants.add("uvm_pkg::UVM_SEQ_ARB_WEIGHTED");
		uvmConstants.add("uvm_pkg::UVM_SEQ_LIB_ITEM");
		uvmConstants.add("uvm_pkg::UVM_SEQ_LIB_RAND");
		uvmConstants.add("uvm_pkg::UVM_SEQ_LIB_RANDC");
		uvmConstants.add("uvm_pkg::UVM_SEQ_LIB_USER");
		uvmConstants.add("uvm_pkg::UVM_SHALLOW");
		uvmConstants.add("uvm_pkg::UVM_STOP");
		uvmConstants.add("uvm_pkg::UVM_STOPPED");
		uvmConstants.add("uvm_pkg::UVM_STRING");
		uvmConstants.add("uvm_pkg::UVM_TIME");
		uvmConstants.add("uvm_pkg::UVM_TLM_ACCEPTED");
		uvmConstants.add("uvm_pkg::UVM_TLM_ADDRESS_ERROR_RESPONSE");
		uvmConstants.add("uvm_pkg::UVM_TLM_BURST_ERROR_RESPONSE");
		uvmConstants.add("uvm_pkg::UVM_TLM_BYTE_ENABLE_ERROR_RESPONSE");
		uvmConstants.add("uvm_pkg::UVM_TLM_COMMAND_ERROR_RESPONSE");
		uvmConstants.add("uvm_pkg::UVM_TLM_COMPLETED");
		uvmConstants.add("uvm_pkg::UVM_TLM_GENERIC_ERROR_RESPONSE");
		uvmConstants.add("uvm_pkg::UVM_TLM_IGNORE_COMMAND");
		uvmConstants.add("uvm_pkg::UVM_TLM_INCOMPLETE_RESPONSE");
		uvmConstants.add("uvm_pkg::UVM_TLM_OK_RESPONSE");
		uvmConstants.add("uvm_pkg::UVM_TLM_READ_COMMAND");
		uvmConstants.add("uvm_pkg::UVM_TLM_UPDATED");
		uvmConstants.add("uvm_pkg::UVM_TLM_WRITE_COMMAND");
		uvmConstants.add("uvm_pkg::UVM_UNFORMAT2");
		uvmConstants.add("uvm_pkg::UVM_UNFORMAT4");
		uvmConstants.add("uvm_pkg::UVM_UNSIGNED");
		uvmConstants.add("uvm_pkg::UVM_WARNING");
		uvmConstants.add("uvm_pkg::UVM_WRITE");
	}
}
