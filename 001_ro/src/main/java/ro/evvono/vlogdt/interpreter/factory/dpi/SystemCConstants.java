/*
 * Gathers the string constants used when building and driving the native DPI side: shell
 * invocation tokens, simulator C header names, directory names, names of generated C headers,
 * sources and objects, paired execute/result command names and shared-library naming parts.
 * Interface fields are implicitly public static final, so each value is a compile-time constant
 * that implementing classes can use without qualification.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi;

public interface SystemCConstants {

	/**
	 * Together with SH this forms the standard POSIX way to run a command string, sh -c
	 * "<command>".
	 */
	final String MINUS_C = "-c";

	final String SH = "sh";

	/**
	 * Header names of the SystemVerilog DPI and Verilog VPI/PLI C interfaces, kept as plain file
	 * names so any directory can be prefixed.
	 */
	final String SV_VPI_USER_H = "sv_vpi_user.h";
	final String SV_DPI_H = "svdpi.h";
	final String VPI_COMPATIBILITY_H = "vpi_compatibility.h";
	final String VPI_USER_H = "vpi_user.h";
	final String VERIUSER_H = "veriuser.h";
	final String ACC_USER_H = "acc_user.h";

	final String NATIVE_BRIDGE = "native.bridge";

	/**
	 * Directory names, with separate entries for 64-bit and 32-bit binaries.
	 */
	final String BIN = "bin";
	final String BIN64 = "bin64";
	final String BIN32 = "bin32";
	final String HEADERS = "headers";
	final String STUBS = "stubs";

	/**
	 * Each generated unit follows the same header / .c source / .o object naming pattern.
	 */
	final String DVT_DPIC_EXPORTS_HEADER = "dvt_dpic_exports.h";
	final String DVT_DPIC_EXPORTS_SOURCE = "dvt_dpic_exports.c";
	final String DVT_DPIC_EXPORTS_OBJECT = "dvt_dpic_exports.o";

	final String DVT_DPIC_IMPORTS_HEADER = "dvt_dpic_imports.h";
	final String DVT_DPIC_IMPORTS_SOURCE = "dvt_dpic_imports.c";
	final String DVT_DPIC_IMPORTS_OBJECT = "dvt_dpic_imports.o";
	final String DVT_CALL_METHOD_HEADER = "dvt_call_method.h";
	final String DVT_METHOD_CALL_HEADERS = "dvt_method_call_headers.h";

	final String DVT_SV_DPI_SOURCE = "dvt_svdpi.c";
	final String DVT_SV_DPI_O = "dvt_svdpi.o";

	final String DVT_VPI_USER_SOURCE = "dvt_vpi_user.c";
	final String DVT_VPI_USER_O = "dvt_vpi_user.o";

	final String DVT_DPIC_TYPES_HEADER = "dvt_dpic_types.h";
	final String DVT_DPIC_TYPES_UTILS_SOURCE = "dvt_dpic_types_utils.c";
	final String DVT_DPIC_TYPES_UTILS_HEADER = "dvt_dpic_types_utils.h";

	/**
	 * Names come in execute/result pairs, one pair per call kind: import and export functions and
	 * tasks, user-defined tasks and functions, and callback events.
	 */
	final String DVT_COMMAND_EXECUTE_IMPORT_FUNCTION = "dvt_command_execute_import_function";
	final String DVT_COMMAND_RESULT_IMPORT_FUNCTION = "dvt_command_result_import_function";

	final String DVT_COMMAND_EXECUTE_EXPORT_FUNCTION = "dvt_command_execute_export_function";
	final String DVT_COMMAND_RESULT_EXPORT_FUNCTION = "dvt_command_result_export_function";

	final String DVT_COMMAND_EXECUTE_IMPORT_TASK = "dvt_command_execute_import_task";
	final String DVT_COMMAND_RESULT_IMPORT_TASK = "dvt_command_result_import_task";

	final String DVT_COMMAND_EXECUTE_EXPORT_TASK = "dvt_command_execute_export_task";
	final String DVT_COMMAND_RESULT_EXPORT_TASK = "dvt_command_result_export_task";

	final String DVT_COMMAND_EXECUTE_USER_DEFINED_TASK = "dvt_command_execute_user_defined_task";
	final String DVT_COMMAND_RESULT_USER_DEFINED_TASK = "dvt_command_result_user_defined_task";

	final String DVT_COMMAND_EXECUTE_CALLBACK_EVENT = "dvt_command_execute_callback_event";
	final String DVT_COMMAND_RESULT_CALLBACK_EVENT = "dvt_command_result_callback_event";
	
	final String DVT_COMMAND_EXECUTE_USER_DEFINED_FUNCTION = "dvt_command_execute_user_defined_function";
	final String DVT_COMMAND_RESULT_USER_DEFINED_FUNCTION = "dvt_command_result_user_defined_function";	

	final String DVT_ENABLE_NATIVE_TRACE = "dvt_enable_native_trace";
	

	final String COMMAND_H = "command.h";
	final String COMMAND_C = "command.c";
	final String COMMAND_O = "command.o";

	final String COMMAND_CENTER_H = "command_center.h";
	final String COMMAND_CENTER_C = "command_center.c";
	final String COMMAND_CENTER_O = "command_center.o";

	final String CALLER_H = "caller.h";
	final String CALLER_C = "caller.c";
	final String CALLER_O = "caller.o";

	final String CMP_H = "cmp.h";
	final String CMP_C = "cmp.c";
	final String CMP_O = "cmp.o";

	final String PROTOCOL_H = "protocol.h";
	final String PROTOCOL_C = "protocol.c";
	final String PROTOCOL_O = "protocol.o";

	final String SERVER_H = "server.h";
	final String SERVER_C = "server.c";
	final String SERVER_O = "server.o";

	final String GLOBAL_H = "global.h";
	final String GLOBAL_C = "global.c";
	final String GLOBAL_O = "global.o";

	final String DVT_SO_H = "dvt_so.h";
	final String DVT_SO_C = "dvt_so.c";
	final String DVT_SO_O = "dvt_so.o";

	final String MAKEFILE = "Makefile.native";

	/**
	 * Combined with a base name these give the conventional Unix shared-library file name, e.g.
	 * LIB + "x" + SO gives "libx.so".
	 */
	final String SO = ".so";
	final String LIB = "lib";

	/**
	 * Scope-resolution token as written in qualified names such as pkg::item.
	 */
	final String DOUBLE_COLON = "::";

	final String MAIN_C = "main.c";
	final String MAIN_O = "main.o";

}
