/*
 * Shared string constants that name directories, interface headers, generated C sources and their
 * objects, shared-library affixes, and command identifiers. Most C units appear as a header, a
 * source and an object sharing one stem, so a change to one name should be matched in its
 * partners. The command names come in execute and result pairs, one pair for each kind of call.
 */
package ro.evvono.dvt.interpreter.dpi;

public interface SystemCConstants {

    /**
     * Only the bare option and the bare shell name, with no path; whatever builds a command line
     * supplies the rest.
     */
    public static final String COMPILE_FLAG = "-c";

    public static final String SHELL_NAME = "sh";

    /**
     * Standard interface header names, given as bare file names with no directory part.
     */
    public static final String SV_VPI_USER_HEADER = "sv_vpi_user.h";

    public static final String SV_DPI_HEADER = "svdpi.h";

    public static final String VPI_COMPAT_HEADER = "vpi_compatibility.h";

    public static final String VPI_USER_HEADER = "vpi_user.h";

    public static final String VERI_USER_HEADER = "veriuser.h";

    public static final String ACC_USER_HEADER = "acc_user.h";

    /**
     * Directory names are single path segments without separators; bin64 and bin32 sit beside the
     * plain bin name.
     */
    public static final String NATIVE_BRIDGE_DIR = "native.bridge";

    public static final String BIN_DIR = "bin";

    public static final String OBJS_DIR = "objs";

    public static final String BIN_64_DIR = "bin64";

    public static final String BIN_32_DIR = "bin32";

    public static final String HEADERS_DIR = "headers";

    public static final String STUBS_DIR = "stubs";


    /**
     * Export, import and method-call names share the dvt_ prefix, and within each group the
     * header, C source and object differ only in extension.
     */
    public static final String DPI_EXPORTS_HEADER = "dvt_dpic_exports.h";

    public static final String DPI_EXPORTS_SRC = "dvt_dpic_exports.c";

    public static final String DPI_EXPORTS_OBJ = "dvt_dpic_exports.o";


    public static final String DPI_IMPORTS_HEADER = "dvt_dpic_imports.h";

    public static final String DPI_IMPORTS_SRC = "dvt_dpic_imports.c";

    public static final String DPI_IMPORTS_OBJ = "dvt_dpic_imports.o";


    public static final String CALL_METHOD_HEADER = "dvt_call_method.h";

    public static final String METHOD_CALL_HEADERS = "dvt_method_call_headers.h";


    /**
     * Each C source here is paired with an object name built from the same stem.
     */
    public static final String SVDPI_SRC_FILE = "dvt_svdpi.c";

    public static final String SVDPI_OBJ_FILE = "dvt_svdpi.o";

    public static final String VPI_USER_SRC_FILE = "dvt_vpi_user.c";

    public static final String VPI_USER_OBJ_FILE = "dvt_vpi_user.o";


    /**
     * The types header, followed by the header and source of the type utilities.
     */
    public static final String DPI_TYPES_HEADER = "dvt_dpic_types.h";

    public static final String DPI_TYPE_UTILS_SRC = "dvt_dpic_types_utils.c";

    public static final String DPI_TYPE_UTILS_HEADER = "dvt_dpic_types_utils.h";


    /**
     * Every execute name has a matching result name; the pairs cover import and export functions
     * and tasks, user-defined tasks and functions, and callback events.
     */
    public static final String COMMAND_EXECUTE_IMPORT_FUNCTION = "dvt_command_execute_import_function";

    public static final String COMMAND_RESULT_IMPORT_FUNCTION = "dvt_command_result_import_function";

    public static final String COMMAND_EXECUTE_EXPORT_FUNCTION = "dvt_command_execute_export_function";

    public static final String COMMAND_RESULT_EXPORT_FUNCTION = "dvt_command_result_export_function";

    public static final String COMMAND_EXECUTE_IMPORT_TASK = "dvt_command_execute_import_task";

    public static final String COMMAND_RESULT_IMPORT_TASK = "dvt_command_result_import_task";

    public static final String COMMAND_EXECUTE_EXPORT_TASK = "dvt_command_execute_export_task";

    public static final String COMMAND_RESULT_EXPORT_TASK = "dvt_command_result_export_task";

    public static final String COMMAND_EXECUTE_USER_DEFINED_TASK = "dvt_command_execute_user_defined_task";

    public static final String COMMAND_RESULT_USER_DEFINED_TASK = "dvt_command_result_user_defined_task";

    public static final String COMMAND_EXECUTE_CALLBACK_EVENT = "dvt_command_execute_callback_event";

    public static final String COMMAND_RESULT_CALLBACK_EVENT = "dvt_command_result_callback_event";

    public static final String COMMAND_EXECUTE_USER_DEFINED_FUNCTION = "dvt_command_execute_user_defined_function";

    public static final String COMMAND_RESULT_USER_DEFINED_FUNCTION = "dvt_command_result_user_defined_function";

    /**
     * Stands on its own and is not part of an execute and result pair.
     */
    public static final String ENABLE_NATIVE_TRACE = "dvt_enable_native_trace";

    /**
     * Header, source and object triples for the native runtime units, each triple sharing one
     * stem.
     */
    public static final String COMMAND_HEADER = "command.h";

    public static final String COMMAND_SOURCE = "command.c";

    public static final String COMMAND_OBJ = "command.o";

    public static final String COMMAND_CENTER_HEADER = "command_center.h";

    public static final String COMMAND_CENTER_SOURCE = "command_center.c";

    public static final String COMMAND_CENTER_OBJ = "command_center.o";

    public static final String CALLER_HEADER = "caller.h";

    public static final String CALLER_SOURCE = "caller.c";

    public static final String CALLER_OBJ = "caller.o";

    public static final String CMP_HEADER = "cmp.h";

    public static final String CMP_SOURCE = "cmp.c";

    public static final String CMP_OBJ = "cmp.o";

    public static final String PROTOCOL_HEADER = "protocol.h";

    public static final String PROTOCOL_SOURCE = "protocol.c";

    public static final String PROTOCOL_OBJ = "protocol.o";

    public static final String SERVER_HEADER = "server.h";

    public static final String SERVER_SOURCE = "server.c";

    public static final String SERVER_OBJ = "server.o";

    public static final String GLOBAL_HEADER = "global.h";

    public static final String GLOBAL_SOURCE = "global.c";

    public static final String GLOBAL_OBJ = "global.o";

    public static final String SHARED_OBJ_HEADER = "dvt_so.h";

    public static final String SHARED_OBJ_SOURCE = "dvt_so.c";

    public static final String SHARED_OBJ_OBJS = "dvt_so.o";

    public static final String NATIVE_MAKEFILE = "Makefile.native";

    /**
     * Joining LIB_PREFIX, a stem and SHARED_LIB_SUFFIX gives, for a stem of x, the name libx.so.
     */
    public static final String SHARED_LIB_SUFFIX = ".so";

    public static final String LIB_PREFIX = "lib";

    /**
     * Double-colon separator for scope-qualified names, as in a::b.
     */
    public static final String SCOPE_SEPARATOR = "::";

    /**
     * Main source and object pair, again sharing one stem.
     */
    public static final String MAIN_SOURCE = "main.c";

    public static final String MAIN_OBJ = "main.o";
}
