package ro.evvono.dvt.buildconfig;

import antlr.Token;
import antlr.TokenStreamException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public class AutoConfigVlog extends AutoConfig {

	private static final String INCDIR_PREFIX = "+incdir+";
	private static final String QUOTE = "\"";

	private static final String OVM_MACROS_FILE = "ovm_macros.svh";

	private static final String OVM_FILE = "ovm.svh";

	private static final String OVM_SV_FILE = "ovm.sv";

	private static final String OVM_PKG_FILE = "ovm_pkg.sv";

	private static final Set<String> OVM_FILES = new HashSet<String>(Arrays.asList(OVM_MACROS_FILE, OVM_FILE, OVM_SV_FILE,
			OVM_PKG_FILE));

	private static final String UVM_MACROS_FILE = "uvm_macros.svh";

	private static final String UVM_FILE = "uvm.svh";

	private static final String UVM_SV_FILE = "uvm.sv";

	private static final String UVM_PKG_FILE = "uvm_pkg.sv";

	private static final Set<String> UVM_FILES = new HashSet<String>(Arrays.asList(UVM_MACROS_FILE, UVM_FILE, UVM_SV_FILE,
			UVM_PKG_FILE));

	private static final String OVM_PKG = "ovm_pkg";

	private static final String UVM_PKG = "uvm_pkg";

	private static final Set<String> VERILOG_DIRECTIVES = new HashSet<String>(Arrays.asList("define", "undef",
			"resetall", "undefineall", "unconnected_drive", "include", "timescale", "ifdef", "ifndef", "elsif", "else",
			"endif", "line", "begin_keywords", "end_keywords", "default_nettype", "pragma", "protect", "protected",
			"endprotect", "endprotected", "suppress_faults", "enable_portfaults", "disable_portfaults", "nosuppress_faults",
			"suppress_faults", "enable_portfaults", "disable_portfaults", "nosuppress_faults", "default_decay_time",
			"default_trireg_strength", "delay_mode_distributed", "delay_mode_path", "delay_mode_unit", "delay_mode_zero",
			"uselib", "celldefine", "endcelldefine"));

	private static final String INCLUDE_ERROR_FORMAT = "`include \"{0}\" in {1} ({2})";

	private static final Set<String> IGNORED_MACROS = new HashSet<String>(Arrays.asList("__FILE__", "__LINE__", "timescale",
			"default_nettype"));

	public static final Set<String> UVM_MACROS = new HashSet<String>(Arrays.asList("uvm_info", "uvm_warning",
			"uvm_error", "uvm_fatal", "uvm_info_context", "uvm_warning_context", "uvm_error_context",
			"uvm_fatal_context", "uvm_field_utils_begin", "uvm_field_utils_end", "uvm_object_utils",
			"uvm_object_param_utils", "uvm_object_utils_begin", "uvm_object_param_utils_begin", "uvm_object_utils_end",
			"uvm_update_sequence_lib_and_item", "uvm_component_utils", "uvm_component_param_utils",
			"uvm_component_utils_begin", "uvm_component_param_utils_begin", "uvm_component_utils_end",
			"uvm_add_to_seq_lib", "uvm_object_registry", "uvm_component_registry", "uvm_field_int", "uvm_field_object",
			"uvm_field_string", "uvm_field_enum", "uvm_field_real", "uvm_field_event", "uvm_field_sarray_int",
			"uvm_field_sarray_object", "uvm_field_sarray_string", "uvm_field_sarray_enum", "uvm_field_array_int",
			"uvm_field_array_object", "uvm_field_array_string", "uvm_field_array_enum", "uvm_field_queue_int",
			"uvm_field_queue_object", "uvm_field_queue_string", "uvm_field_queue_enum", "uvm_field_aa_int_string",
			"uvm_field_aa_object_string", "uvm_field_aa_string_string", "uvm_field_aa_object_int",
			"uvm_field_aa_int_int", "uvm_field_aa_int_int_unsigned", "uvm_field_aa_int_integer",
			"uvm_field_aa_int_integer_unsigned", "uvm_field_aa_int_byte", "uvm_field_aa_int_byte_unsigned",
			"uvm_field_aa_int_shortint", "uvm_field_aa_int_shortint_unsigned", "uvm_field_aa_int_longint",
			"uvm_field_aa_int_longint_unsigned", "uvm_field_aa_int_key", "uvm_field_aa_int_enumkey",
			"uvm_record_attribute", "uvm_record_field", "uvm_pack_intN", "uvm_pack_enumN", "uvm_pack_sarrayN",
			"uvm_pack_arrayN", "uvm_pack_queueN", "uvm_pack_int", "uvm_pack_enum", "uvm_pack_string", "uvm_pack_real",
			"uvm_pack_sarray", "uvm_pack_array", "uvm_pack_queue", "uvm_unpack_intN", "uvm_unpack_enumN",
			"uvm_unpack_sarrayN", "uvm_unpack_arrayN", "uvm_unpack_queueN", "uvm_unpack_int", "uvm_unpack_enum",
			"uvm_unpack_string", "uvm_unpack_real", "uvm_unpack_sarray", "uvm_unpack_array", "uvm_unpack_queue",
			"uvm_create", "uvm_do", "uvm_do_pri", "uvm_do_with", "uvm_do_pri_with", "uvm_create_on", "uvm_do_on",
			"uvm_do_on_pri", "uvm_do_on_with", "uvm_do_on_pri_with", "uvm_send", "uvm_send_pri", "uvm_rand_send",
			"uvm_rand_send_pri", "uvm_rand_send_with", "uvm_rand_send_pri_with", "uvm_declare_p_sequencer",
			"uvm_register_cb", "uvm_set_super_type", "uvm_do_callbacks", "uvm_do_obj_callbacks",
			"uvm_do_callbacks_exit_on", "uvm_do_obj_callbacks_exit_on", "uvm_blocking_put_imp_decl",
			"uvm_nonblocking_put_imp_decl", "uvm_put_imp_decl", "uvm_blocking_get_imp_decl",
			"uvm_nonblocking_get_imp_decl", "uvm_get_imp_decl", "uvm_blocking_peek_imp_decl",
			"uvm_nonblocking_peek_imp_decl", "uvm_peek_imp_decl", "uvm_blocking_get_peek_imp_decl",
			"uvm_nonblocking_get_peek_imp_decl", "uvm_get_peek_imp_decl", "uvm_blocking_master_imp_decl",
			"uvm_nonblocking_master_imp_decl", "uvm_master_imp_decl", "uvm_blocking_slave_imp_decl",
			"uvm_nonblocking_slave_imp_decl", "uvm_slave_imp_decl", "uvm_blocking_transport_imp_decl",
			"uvm_nonblocking_transport_imp_decl", "uvm_transport_imp_decl", "uvm_analysis_imp_decl",
			"UVM_REG_ADDR_WIDTH", "UVM_REG_DATA_WIDTH", "UVM_REG_BYTENABLE_WIDTH", "UVM_REG_CVR_WIDTH",
			"UVM_DEFAULT_TIMEOUT", "UVM_MAX_STREAMBITS", "UVM_PACKER_MAX_BYTES", "UVM_TLM_B_MASK",
			"UVM_TLM_B_TRANSPORT_IMP", "UVM_TLM_FUNCTION_ERROR", "UVM_TLM_NB_BW_MASK", "UVM_TLM_NB_FW_MASK",
			"UVM_TLM_NB_TRANSPORT_BW_IMP", "UVM_TLM_NB_TRANSPORT_FW_IMP", "UVM_TLM_TASK_ERROR", "UVM_TLM_ANALYSIS_MASK",
			"uvm_sequence_utils", "uvm_sequencer_param_utils"));

	public static final Set<String> OVM_MACROS = new HashSet<String>(Arrays.asList("ovm_phase_func_decl",
			"ovm_phase_task_decl", "ovm_phase_func_topdown_decl", "ovm_phase_func_bottomup_decl",
			"ovm_phase_task_topdown_decl", "ovm_phase_task_bottomup_decl", "ovm_info", "ovm_warning", "ovm_error",
			"ovm_fatal", "ovm_field_utils_begin", "ovm_field_utils_end", "ovm_object_utils", "ovm_object_param_utils",
			"ovm_object_utils_begin", "ovm_object_param_utils_begin", "ovm_object_utils_end", "ovm_component_utils",
			"ovm_component_param_utils", "ovm_component_utils_begin", "ovm_component_param_utils_begin",
			"ovm_component_utils_end", "ovm_field_int", "ovm_field_object", "ovm_field_string", "ovm_field_enum",
			"ovm_field_real", "ovm_field_event", "ovm_field_sarray_int", "ovm_field_sarray_object",
			"ovm_field_sarray_string", "ovm_field_sarray_enum", "ovm_field_array_int", "ovm_field_array_object",
			"ovm_field_array_string", "ovm_field_array_enum", "ovm_field_queue_int", "ovm_field_queue_object",
			"ovm_field_queue_string", "ovm_field_queue_enum", "ovm_field_aa_int_string", "ovm_field_aa_object_string",
			"ovm_field_aa_string_string", "ovm_field_aa_object_int", "ovm_field_aa_int_int",
			"ovm_field_aa_int_int_unsigned", "ovm_field_aa_int_integer", "ovm_field_aa_int_integer_unsigned",
			"ovm_field_aa_int_byte", "ovm_field_aa_int_byte_unsigned", "ovm_field_aa_int_shortint",
			"ovm_field_aa_int_shortint_unsigned", "ovm_field_aa_int_longint", "ovm_field_aa_int_longint_unsigned",
			"ovm_field_aa_int_key", "ovm_field_aa_int_enumkey", "ovm_declare_p_sequencer", "ovm_sequence_utils_begin",
			"ovm_sequence_utils_end", "ovm_sequence_utils", "ovm_update_sequence_lib",
			"ovm_update_sequence_lib_and_item", "ovm_sequencer_utils", "ovm_sequencer_utils_begin",
			"ovm_sequencer_param_utils", "ovm_sequencer_param_utils_begin", "ovm_sequencer_utils_end", "ovm_create",
			"ovm_do", "ovm_do_pri", "ovm_do_with", "ovm_do_pri_with", "ovm_send", "ovm_send_pri", "ovm_rand_send",
			"ovm_rand_send_pri", "ovm_rand_send_with", "ovm_rand_send_pri_with", "ovm_create_on", "ovm_do_on",
			"ovm_do_on_pri", "ovm_do_on_with", "ovm_do_on_pri_with", "ovm_blocking_put_imp_decl",
			"ovm_nonblocking_put_imp_decl", "ovm_put_imp_decl", "ovm_blocking_get_imp_decl",
			"ovm_nonblocking_get_imp_decl", "ovm_get_imp_decl", "ovm_blocking_peek_imp_decl",
			"ovm_nonblocking_peek_imp_decl", "ovm_peek_imp_decl", "ovm_blocking_get_peek_imp_decl",
			"ovm_nonblocking_get_peek_imp_decl", "ovm_get_peek_imp_decl", "ovm_blocking_master_imp_decl",
			"ovm_nonblocking_master_imp_decl", "ovm_master_imp_decl", "ovm_blocking_slave_imp_decl",
			"ovm_nonblocking_slave_imp_decl", "ovm_slave_imp_decl", "ovm_blocking_transport_imp_decl",
			"ovm_nonblocking_transport_imp_decl", "ovm_transport_imp_decl", "ovm_analysis_imp_decl", "ovm_do_callbacks",
			"ovm_do_obj_callbacks", "ovm_do_callbacks_exit_on", "ovm_do_obj_callbacks_exit_on", "ovm_do_task_callbacks",
			"ovm_do_ext_task_callbacks"));

	private TreeSet<IPath> scannedFiles = new TreeSet<IPath>(REVERSED_PATH_ORDER);

	private Set<IPath> excludedFiles = new TreeSet<IPath>(REVERSED_PATH_ORDER);

	private Map<IPath, Set<String>> definedMacros = new HashMap<>();

	private Map<IPath, Set<String>> definedMacrosCopy = new HashMap<>();

	private Map<IPath, Set<String>> usedMacros = new HashMap<>();

	private Map<IPath, Set<String>> usedMacrosCopy = new HashMap<>();

	private Map<IPath, Set<String>> ifdefMacros = new LinkedHashMap<>();

	private Map<IPath, Set<String>> ifdefMacrosCopy = new LinkedHashMap<>();

	private Map<IPath, Set<String>> declaredPackages = new HashMap<>();

	private Map<IPath, Set<String>> importedPackages = new HashMap<>();

	private Map<IPath, Set<String>> packageDefinitions = new HashMap<>();

	private Map<IPath, Set<String>> packageImports = new HashMap<>();

	private Map<List<String>, List<IPath>> ambiguousIncludes = new LinkedHashMap<>();

	/* file:include chain */
	private Map<IPath, List<String>> includeTexts = new TreeMap<>(PATH_ORDER);

	private Map<IPath, List<IPath>> includePaths = new TreeMap<>(PATH_ORDER);

	private Set<IPath> rootFiles = new TreeSet<>(PATH_ORDER);

	private Set<String> missingMacros = new LinkedHashSet<>();

	private boolean uvmFilesFound;

	private boolean ovmFilesFound;

	private boolean uvmPackageUsed;

	private boolean ovmPackageUsed;

	private Set<String> unresolvedIncludes = new LinkedHashSet<>();

	private Set<String> badIncludes = new LinkedHashSet<>();

	private TreeSet<IPath> knownFiles = new TreeSet<IPath>(PATH_ORDER);

	private Set<IPath> addedIncdirs = new HashSet<IPath>();

	private TreeSet<IPath> pendingFiles = new TreeSet<IPath>(REVERSED_PATH_ORDER);

	private TreeSet<IPath> libraryFiles = new TreeSet<IPath>(REVERSED_PATH_ORDER);

	private Set<String> userDefines;

	public AutoConfigVlog() {
		super();
	}

	/**
	 * Checks whether a file ending with the specified suffix lies directly in one
	 * of the include directories of the invocation.
	 *
	 * @param libSuffix
	 *            the suffix
	 */
	private boolean hasLibraryFile(Invocation invocation, String libSuffix) {
		// step 1: find the properties of every file with the specified suffix
		List<BuildConfigProperty> lPropPaths = new ArrayList<>();

		for (BuildConfigProperty prop : BuildConfigManager.getLanguageProperties(invocation, LanguageKind.VLOG)) {
			if (prop.getValue().endsWith(libSuffix)) {
				lPropPaths.add(prop);
			}
		}

		// preliminary check
		if (lPropPaths.isEmpty()) {
			return false;
		}

		// step 2: for every include library create a path
		Set<IPath> includesPaths = new HashSet<>();
		BuildConfigManager.getIncdirPaths(null, invocation).stream().map(s -> Path.fromOSString(s))
				.forEach(path -> includesPaths.add(path));

		// step 3: check if the parent folder of any file from the first step is
		// one of the library paths given via includes
		for (BuildConfigProperty curProp : lPropPaths) {
			// The file must lie directly in an include folder; deeper files do not count.
			if (includesPaths.contains(Path.fromOSString(curProp.getValue()).removeLastSegments(1))) {
				return true;
			}
		}

		return false;
	}

	private boolean matchesEnabledLibrary(BuildConfigProperty prop) {
		String curReuse = getParameters().reuseText;
		// A plain substring test: "-uvmhome" and the others also contain "-uvm", so any of them
		// enables UVM.
		boolean uvmEn = curReuse.contains("-uvm") || curReuse.contains("-uvmhome") || curReuse.contains("-ml_uvm")
				|| curReuse.contains("-uvmexthome");
		boolean ovmEn = curReuse.contains("-ovm") || curReuse.contains("-ovmhome");

		boolean isUvmPath = IBuildConfigParserConstants.uvmPkgFiles.stream().anyMatch(x -> {
			return prop.getValue().contains(x);
		});

		boolean isOvmPath = IBuildConfigParserConstants.ovmPkgFiles.stream().anyMatch(x -> {
			return prop.getValue().contains(x);
		});

		if (isUvmPath && uvmEn || isOvmPath && ovmEn) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	protected AutoConfigResult autoConfigure(BuildConfigParser.AutoConfigParameters parameters) {
		userDefines = parameters.defines == null ? Collections.emptySet() : parameters.defines;

		final StringBuilder text = new StringBuilder();
		final String comment = parameters.initText;

		final Map<IPath, String> propertyPaths = getPropertyPaths(LanguageKind.VLOG, prop -> {
			// skip library files already enabled through the reuse switches
			if (matchesEnabledLibrary(prop)) {
				return false;
			} else {
				return true;
			}
		});

		text.append(propertyPaths.values().stream().collect(Collectors.joining(LINE_SEPARATOR))).append(LINE_SEPARATOR);

		// Includes must be resolved before incdirs are written and before root files are merged
		// and sorted.
		resolveIncludes();

		// The library package file is already listed directly in an include folder, so no
		// -uvm/-ovm switch is added.
		final boolean noUvmPkg = hasLibraryFile(parameters.invocation, "/uvm_pkg.sv");
		final boolean noOvmPkg = hasLibraryFile(parameters.invocation, "/ovm_pkg.sv");

		StringBuilder output = new StringBuilder();

		// need to add -uvm or -ovm switches?
		if (uvmPackageUsed && !uvmFilesFound && !noUvmPkg) {
			output.append("-uvm").append(LINE_SEPARATOR);
		}
		if (ovmPackageUsed && !ovmFilesFound && !noOvmPkg) {
			output.append("-ovm").append(LINE_SEPARATOR);
		}
		// Add any +incdir+ settings necessary
		appendIncdirs(output);
		output.append(LINE_SEPARATOR);

		// Add filenames
		mergeIncludeChains(rootFiles);
		List<IPath> resultFiles = new ArrayList<IPath>(rootFiles);

		processFiles(resultFiles);
		collectMissingMacros(resultFiles);

		// Report missing macros
		if (!missingMacros.isEmpty()) {
			output.append(formatComment(CommentType.WARNING, "Missing macro definitions\n"
					+ "# The following macros are used but not defined:")).append(LINE_SEPARATOR);
			for (String missingMacro : missingMacros) {
				output.append("# +define+" + missingMacro).append(LINE_SEPARATOR);
			}
			output.append(LINE_SEPARATOR);
		}

		// Report `ifdef / `ifndef toggles
		List<String> ifdefs = ifdefMacrosCopy.values().stream().flatMap(Collection::stream).distinct().sorted()
				.collect(Collectors.toList());
		if (ifdefs.size() > 0) {
			output.append("# Available `ifdef / `ifndef controls:").append(LINE_SEPARATOR);
			for (String ifdefMacro : ifdefs) {
				output.append("# +define+" + ifdefMacro).append(LINE_SEPARATOR);
			}
			output.append(LINE_SEPARATOR);
		}

		// Add files
		insertIncludeDependents(filterByDefines(resultFiles), resultFiles);

		// Files already given by the existing properties are not listed again
		Set<IPath> makeRefsAbsolute = propertyPaths.keySet();
		for (IPath refFile : resultFiles) {
			// Files already given by existing properties were written at the top and are not
			// listed twice.
			if (makeRefsAbsolute.contains(refFile)) {
				continue;
			}
			// Save names with spaces between double-quotes.
			if (refFile.makeRelativeTo(getCompilationRoot()).toOSString().contains(" ")) {
				text.append(QUOTE + refFile.makeRelativeTo(getCompilationRoot()) + QUOTE).append(LINE_SEPARATOR);
			} else {
				text.append(refFile.makeRelativeTo(getCompilationRoot())).append(LINE_SEPARATOR);
			}
		}

		// An output with no file at all gives the empty result rather than only comments and
		// switches.
		if (text.toString().trim().isEmpty()) {
			return AutoConfigResult.EMPTY_RESULT;
		}

		String result = comment + buildReuseText() + output.toString() + text.toString() + LINE_SEPARATOR;

		result = DVTStringUtil.replaceAll2(AutoConfig.BLANK_LINES_PATTERN, result,
				LINE_SEPARATOR + LINE_SEPARATOR);

		// A run that ran out of time still returns its output, marked as timed out.
		if (getAnalysisTimer().hasExpired() || getScanTimer().hasExpired()) {
			return new AutoConfigResult(AutoConfigResult.Status.TIMEOUT, LanguageKind.VLOG).append(result);
		}
		return new AutoConfigResult(AutoConfigResult.Status.OK, LanguageKind.VLOG).append(result);
	}

	/**
	 * Collects, for every root file, the packages declared and imported by it and
	 * by the files of its include chain.
	 */
	private void buildFileDependencyMaps() {
		for (IPath refFile : rootFiles) {
			// declared packages
			Set<String> definedPackages = new HashSet<>();
			packageDefinitions.put(refFile, definedPackages);
			if (declaredPackages.get(refFile) != null) {
				definedPackages.addAll(declaredPackages.get(refFile));
			}

			// imported packages
			Set<String> importedPackages = new HashSet<>();
			packageImports.put(refFile, importedPackages);
			if (this.importedPackages.get(refFile) != null) {
				importedPackages.addAll(this.importedPackages.get(refFile));
			}

			// need to add packages from the included nodes
			List<IPath> includeChain = includePaths.get(refFile);
			if (includeChain == null) {
				continue;
			}

			for (IPath incNode : includeChain) {
				// get declarations from actual file
				if (declaredPackages.get(incNode) != null) {
					definedPackages.addAll(declaredPackages.get(incNode));
				}

				// get imports from actual file
				if (this.importedPackages.get(incNode) != null) {
					importedPackages.addAll(this.importedPackages.get(incNode));
				}
			}
		}
	}

	/**
	 * Writes a list of all the +incdir+ switches that need to be added.
	 * This is done by looking through the ambiguousIncludes and selecting
	 * the best ranked incdir for the includes from each of the lists.
	 *
	 * @param output
	 */
	private void appendIncdirs(StringBuilder output) {
		IProject project = getProject();
		for (Map.Entry<List<String>, List<IPath>> iInclude : ambiguousIncludes.entrySet()) {
			if (BuildConfigManager.isAutoconfigCanceled(project) || getAnalysisTimer().hasExpired()) {
				return;
			}
			List<String> includes = iInclude.getKey();
			List<IPath> incdirCandidates = iInclude.getValue();

			// remove current incdir
			incdirCandidates.remove(getCompilationRoot());
			if (incdirCandidates.isEmpty()) {
				continue;
			}

			// only one candidate for this list of includes
			if (incdirCandidates.size() == 1) {
				IPath candidateIncdir = incdirCandidates.get(0);
				// An incdir already written once is not repeated.
				if (addedIncdirs.contains(candidateIncdir)) {
					continue;
				}

				// append the incdir
				String incdirPath = toIncdirArgument(candidateIncdir);
				output.append(INCDIR_PREFIX).append(incdirPath).append(LINE_SEPARATOR);
				addedIncdirs.add(candidateIncdir);
				continue;
			}

			// check if there's at least an incdir from the list that can be used
			boolean incdirWasFound = false;
			for (IPath iIncdirCandidate : incdirCandidates) {
				if (addedIncdirs.contains(iIncdirCandidate)) {
					incdirWasFound = true;
					break;
				}
			}
			// If any candidate was already written, the group's includes already resolve and no
			// warning is needed.
			if (incdirWasFound) {
				continue;
			}

			// there are more candidate incdirs
			// see if any can be used
			output.append(LINE_SEPARATOR);
			output.append(formatComment(CommentType.WARNING, "Multiple incdir candidates.\n"
					+ "# The following includes have multiple incdir candidates:")).append(LINE_SEPARATOR);

			// write includes
			for (String include : includes) {
				output.append("#" + include).append(LINE_SEPARATOR);
			}

			// list incdir candidates
			output.append("# The list of incdir candidates is:").append(LINE_SEPARATOR);

			// rank the candidates
			List<IPath> rankedCandidates = rankIncdirCandidates(includes, incdirCandidates);
			for (int i = 0; i < rankedCandidates.size(); i++) {
				IPath iRankedCandidate = rankedCandidates.get(i);
				String incdirArgument = toIncdirArgument(iRankedCandidate);
				// Only the best ranked candidate is enabled; the rest are written as comments for
				// the user to choose.
				if (i == 0) {
					output.append(INCDIR_PREFIX).append(incdirArgument).append(LINE_SEPARATOR);
				} else {
					output.append("# " + INCDIR_PREFIX).append(incdirArgument).append(LINE_SEPARATOR);
				}
			}
			output.append(LINE_SEPARATOR);
		}

		// print unresolved includes
		if (!unresolvedIncludes.isEmpty()) {
			output.append(LINE_SEPARATOR).append(formatComment(CommentType.ERROR, "Unresolved includes\n"
					+ "# The following includes could not be resolved:"));
			for (String iUnresolvedInclude : unresolvedIncludes) {
				output.append(LINE_SEPARATOR + "#" + iUnresolvedInclude);
			}
			output.append(LINE_SEPARATOR);
		}

		// bad includes
		if (!badIncludes.isEmpty()) {
			output.append(LINE_SEPARATOR).append(formatComment(CommentType.ERROR,
					"Bad `include format\n" + "# Unable to process the following includes:"));
			for (String iBadInclude : badIncludes) {
				output.append(LINE_SEPARATOR + "#" + iBadInclude);
			}
			output.append(LINE_SEPARATOR);
		}
	}

	/**
	 * Sorts the incdir candidates by the number of hops from the including files.
	 *
	 * @param includes
	 * @param candidates
	 */
	private List<IPath> rankIncdirCandidates(List<String> includes, List<IPath> candidates) {
		if (candidates == null) {
			return Collections.emptyList();
		}

		// retrieve the paths for each include
		Pattern p = Pattern.compile("\\((.+)\\)");
		List<String> includePaths = new ArrayList<>();
		for (String iInclude : includes) {
			Matcher m = p.matcher(iInclude);
			if (m.find() == false) {
				continue;
			}

			includePaths.add(m.group(1));
		}

		// create map of Path->rank
		Map<IPath, Integer> ranking = new HashMap<>();
		for (String iIncludePath : includePaths) {
			for (IPath iCandidate : candidates) {
				// create the path
				java.nio.file.Path incDir = Paths.get(iCandidate.toOSString());
				incDir = incDir.toAbsolutePath().normalize();

				// find the relative path (this is the rank)
				int nRank = DVTFileUtils.getInstance().relativePath(Paths.get(iIncludePath), incDir).getNameCount();
				if (ranking.containsKey(iCandidate)) {
					nRank += ranking.get(iCandidate);
				}
				ranking.put(iCandidate, nRank);
			}
		}

		// rank is the number of hops
		List<IPath> rankList = ranking.entrySet().stream().sorted((x, y) -> {
			int nRank = x.getValue() - y.getValue();
			return nRank == 0 ? x.getKey().toOSString().compareTo(y.getKey().toOSString()) : nRank;	// names should
																										// be unique
		}).map(x -> {
			return x.getKey();
		}).collect(Collectors.toList());

		return rankList;
	}

	private String toIncdirArgument(IPath incdirIPath) {
		// Save names with spaces between double-quotes.
		String incdirPath = incdirIPath.makeRelativeTo(getCompilationRoot()).toOSString();
		if (incdirPath.contains(" ")) {
			incdirPath = QUOTE + incdirPath + QUOTE;
		}
		return incdirPath;
	}

	private void mergeIncludeChains(Set<IPath> resultFiles) {
		// create list of nodes to remove
		Iterator<IPath> nodeIt = includePaths.keySet().iterator();
		while (nodeIt.hasNext()) {
			IPath iNode = nodeIt.next();
			if (resultFiles.contains(iNode)) {
				continue;
			}

			// see if it's a child of any other node
			Iterator<IPath> allNodeIt = includePaths.keySet().iterator();
			while (allNodeIt.hasNext()) {
				if (BuildConfigManager.isAutoconfigCanceled(getProject()) || getAnalysisTimer().hasExpired()) {
					return;
				}
				IPath mainNode = allNodeIt.next();
				List<IPath> mainIncludeChain = includePaths.get(mainNode);
				if (mainIncludeChain.contains(iNode) == false) {
					continue;
				}

				// merge with main input list
				if (mainIncludeChain.indexOf(iNode) + 1 < mainIncludeChain.size()) {
					mainIncludeChain.addAll(mainIncludeChain.indexOf(iNode) + 1, includePaths.get(iNode));
				} else {
					mainIncludeChain.addAll(includePaths.get(iNode));
				}

				// Each merged node is removed so it is folded into only one chain.
				nodeIt.remove();
				break;
			}
		}
	}

	/**
	 * Inserts the included files that define macros needed by a file in
	 * <code>toBeInserted</code> before that file.
	 *
	 * @param resultFiles
	 * @param toBeInserted
	 */
	private void insertIncludeDependents(List<IPath> resultFiles, List<IPath> toBeInserted) {
		// check each resultant file if its using a macro not defined by it's
		// include
		for (IPath iResultFile : resultFiles) {
			List<IPath> fileIncludePathChain = new ArrayList<>();

			// include chain of resultFile
			Set<String> definedByInclude = new HashSet<>();
			Set<String> requiredMacros = new HashSet<>();
			// includePaths must hold an entry for every file passed here; filterByDefines only
			// returns files with an include chain.
			for (IPath iIncludeChain : includePaths.get(iResultFile)) {
				if (definedMacrosCopy.get(iIncludeChain) != null) {
					definedByInclude.addAll(definedMacrosCopy.get(iIncludeChain));
				}

				Set<String> usedMacrosForIncludeFile = usedMacrosCopy.get(iIncludeChain);
				if (usedMacrosForIncludeFile != null) {
					// remove from used
					if (!definedByInclude.containsAll(usedMacrosForIncludeFile)) {
						usedMacrosForIncludeFile.removeAll(definedByInclude);
						requiredMacros.addAll(usedMacrosForIncludeFile);
					}
				}
			}

			// link macros with incnode
			for (IPath iIncludeChain : includePaths.get(iResultFile)) {
				Set<String> defined = definedMacrosCopy.get(iIncludeChain);
				if (requiredMacros.isEmpty()) {
					break;
				}

				if (defined != null) {
					// An include enters the chain only if it defines one of the still missing
					// macros; the search stops once all are found.
					if (requiredMacros.removeAll(defined)) {
						fileIncludePathChain.add(iIncludeChain);
					}
				}
			}

			// insert include chain
			if (!fileIncludePathChain.isEmpty()) {
				// The includes are placed before their user in the result list, so their macros
				// are defined first.
				toBeInserted.addAll(toBeInserted.indexOf(iResultFile), fileIncludePathChain);
			}
		}
	}

	/**
	 * Returns the files that have includes and use some of the macros they define.
	 *
	 * @param files
	 */
	private List<IPath> filterByDefines(List<IPath> files) {
		List<IPath> modifiedList = new ArrayList<>();

		for (IPath iFile : files) {
			Set<String> definedMacro = definedMacros.get(iFile);
			Set<String> usedMacro = usedMacros.get(iFile);
			if (definedMacro == null || usedMacro == null) {
				continue;
			}
			List<String> includeName = includeTexts.get(iFile);
			if (includeName == null) {
				continue;
			}

			// This changes the stored defined set in place, leaving only macros that the file also
			// uses.
			definedMacro.retainAll(usedMacro);
			if (!definedMacro.isEmpty()) {
				modifiedList.add(iFile);
			}
		}

		return modifiedList;
	}

	@Override
	protected void processFiles(List<IPath> files) {
		try {
			DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(getProject());
			AutoconfigFileGraph dependencyGraph;
			boolean debugSort = getParameters().autoconfigDebugKind.contains(AutoconfigDebugKind.SORT);
			long startTime = System.currentTimeMillis();
			if (debugSort) {
				console.print(System.lineSeparator() + "Sorting files begin");
			}
			buildFileDependencyMaps();

			dependencyGraph = new AutoconfigFileGraph();
			dependencyGraph.setCanceler(() -> BuildConfigManager.isAutoconfigCanceled(getProject()));
			for (IPath iFile : files) {
				AutoconfigFileGraphNode iNode = new AutoconfigFileGraphNode(iFile);

				iNode.setDependencies(AutoconfigFileGraphNode.FileDependencyType.IFDEF, definedMacros.get(iFile),
						ifdefMacros.get(iFile));
				iNode.setDependencies(AutoconfigFileGraphNode.FileDependencyType.PACKAGE, packageDefinitions.get(iFile),
						packageImports.get(iFile));
				iNode.setDependencies(AutoconfigFileGraphNode.FileDependencyType.MACRO, definedMacros.get(iFile),
						usedMacros.get(iFile));
				dependencyGraph.addNode(iNode);
			}

			dependencyGraph.buildEdges();

			// dump graph
			if (debugSort) {
				console.print("Step 1: Dependencies between files" + System.lineSeparator() + dependencyGraph.dumpGraph());
			}

			// The list is filled again in sorted order; on cancel it is left empty, on timeout it
			// holds the partial result, and on error it stays empty.
			files.clear();

			// perform topological sort of the graph
			if (dependencyGraph.hasCycle()) {
				if (debugSort) {
					console.print("Step 2: Circular dependencies found in given files.");
					console.print("Solving them and sorting files...");
				}
				files.addAll(dependencyGraph.sortByDependencies());
			} else {
				if (debugSort) {
					console.print("Step 2: No circular dependencies found in given files.");
					console.print("Sorting files...");
				}
				files.addAll(dependencyGraph.topologicalSort());
			}
			if (debugSort) {
				console.print("");
			}

			// dump sorted files if requested
			if (debugSort) {
				console.print("Step 3: Printing files in order (" + files.size() + " files)");
				for (IPath iFile : files) {
					console.print(iFile.lastSegment());
				}
				long endTime = System.currentTimeMillis();

				console.print("Done sorting. [" + (endTime - startTime) + " ms]");
			}
		} catch (OperationCanceledException opCanceledEx) {
			files.clear();
		} catch (AutoConfigTimedOutException timedOutEx) {
			DVTLogger.INSTANCE.logInfo(timedOutEx.getMessage());
			files.clear();
			files.addAll(timedOutEx.getPartialResult());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void collectMissingMacros(List<IPath> resultFiles) {
		Set<String> definedMacros = new HashSet<>();
		if (userDefines != null) {
			definedMacros.addAll(userDefines);
		}
		definedMacros.addAll(IGNORED_MACROS);

		// When UVM/OVM is used but its sources are not listed, its macros count as defined through
		// the library switch.
		if (uvmPackageUsed && !uvmFilesFound) {
			definedMacros.addAll(UVM_MACROS);
		}
		if (ovmPackageUsed && !ovmFilesFound) {
			definedMacros.addAll(OVM_MACROS);
		}

		// Macros count as defined only by files earlier in the list, so a macro used before its
		// definition is reported.
		for (IPath iResultFile : resultFiles) {
			Set<String> definedMacroForFile = this.definedMacros.get(iResultFile);
			if (definedMacroForFile != null) {
				definedMacros.addAll(definedMacroForFile);
			}
			Set<String> usedMacroForFile = this.usedMacros.get(iResultFile);
			if (usedMacroForFile != null) {
				// Defined macros are removed from a copy of the stored used set; whatever remains
				// is reported missing.
				Set<String> missingForFile = new LinkedHashSet<>(usedMacroForFile);
				missingForFile.removeAll(definedMacros);
				missingMacros.addAll(missingForFile);
			}
		}
	}

	@Override
	protected void processFile(IPath file) {
		if (scannedFiles.contains(file)) {
			return;
		}
		scannedFiles.add(file);

		// add it to the root files
		rootFiles.add(file);

		scanFile(file);

		// remember whether UVM/OVM library files are among the sources
		uvmFilesFound = uvmFilesFound || UVM_FILES.contains(file.lastSegment());
		ovmFilesFound = ovmFilesFound || OVM_FILES.contains(file.lastSegment());
	}

	/**
	 * Scans each input file for macros, includes, imports, package declarations
	 *
	 * @param file
	 */
	private void scanFile(IPath file) {
		if (BuildConfigManager.isAutoconfigCanceled(getProject())) {
			if (getParameters().autoconfigDebugKind.contains(AutoconfigDebugKind.SCAN) && !isWildcardSortingAutoconfig()) {
				DVTBuildConsoleRegistry.getConsole(getProject())
						.print("Cancelled while scanning '" + file + "'");
			}
			return;
		}
		BufferedInputStream inputStream = null;
		try {
			inputStream = new BufferedInputStream(new FileInputStream(file.toFile()));

			Set<String> definedSet = new LinkedHashSet<>();
			Set<String> usedSet = new LinkedHashSet<>();
			Set<String> ifdefSet = new HashSet<>();
			/* tokenizing the file */
			AutoConfigVlogLexer lexer = new AutoConfigVlogLexer(inputStream);

			Token curToken = null;
			// The lexer token types are fixed numbers from AutoConfigVlogLexer; each branch below
			// handles one kind of token.
			while ((curToken = lexer.nextToken()).getType() != Token.EOF_TYPE) {
				if (BuildConfigManager.isAutoconfigCanceled(getProject())) {
					if (getParameters().autoconfigDebugKind.contains(AutoconfigDebugKind.SCAN) && !isWildcardSortingAutoconfig()) {
						DVTBuildConsoleRegistry.getConsole(getProject())
								.print("Cancelled while scanning '" + file + "'");
					}
					// The stream is closed here and again in finally; the loop then ends and the
					// partial sets are still stored.
					DVTUtilsCommon.INSTANCE.closeClosable(inputStream);
					break;
				}
				String curTokenText = curToken.getText();
				int curTokenType = curToken.getType();
				if (curTokenType == 5) {
					/* imported package name */
					boolean sourcePackageLib = UVM_PKG.equals(curTokenText);
					uvmPackageUsed = uvmPackageUsed || sourcePackageLib;

					sourcePackageLib = OVM_PKG.equals(curTokenText);
					ovmPackageUsed = ovmPackageUsed || sourcePackageLib;

					Set<String> importSet = importedPackages.get(file);
					if (importSet == null) {
						importSet = new HashSet<>();
						importedPackages.put(file, importSet);
					}
					importSet.add(curTokenText);
				} else if (curTokenType == 24) {
					// add in declaredPackages
					Set<String> declaredSet = declaredPackages.get(file);
					if (declaredSet == null) {
						declaredSet = new HashSet<>();
						declaredPackages.put(file, declaredSet);
					}
					declaredSet.add(curTokenText);
				} else if (curTokenType == 6) {
					/* file name dependency */

					String fileName = curTokenText;
					IPath includePath = Path.fromOSString(fileName);

					// including a UVM library file marks the library as used
					boolean sourceUvm = UVM_FILES.contains(includePath.lastSegment());
					uvmPackageUsed = uvmPackageUsed || sourceUvm;

					// including an OVM library file marks the library as used
					boolean sourceOvmLib = OVM_FILES.contains(includePath.lastSegment());
					ovmPackageUsed = ovmPackageUsed || sourceOvmLib;

					// UVM/OVM library files only set the usage flags; they are not added to any
					// include chain.
					if (sourceUvm || sourceOvmLib) {
						continue;
					}

					// we don't want to include an include from a library
					if (isInLibraryPath(includePath)) {
						continue;
					}

					List<String> includeChain = includeTexts.get(file);
					List<IPath> includePathChain = includePaths.get(file);
					if (includeChain == null) {
						includeChain = new ArrayList<String>();
					}

					if (includePathChain == null) {
						includePathChain = new ArrayList<IPath>();
					}

					includeChain.add(fileName);
					includePathChain.add(includePath);
					includeTexts.put(file, includeChain);
					includePaths.put(file, includePathChain);

					/* it is a non .sv or SV include so check if it has been
					 * visited */
					if (matchesAnySuffix(fileName, getExtensions())) {
						continue;
					}

					List<IPath> candidateIncludeIPaths = new ArrayList<>();
					String includeFileOsPath = includePath.toOSString();
					for (IPath iIncludeCandidate : findFilesEndingWith(pendingFiles, includePath, includeFileOsPath)) {
						// processFile recurses into scanFile; scannedFiles stops the same file
						// from being scanned twice.
						processFile(iIncludeCandidate);
						pendingFiles.remove(iIncludeCandidate);
					}
					libraryFiles.add(includePath);

				} else if (curTokenType == 4) {
					/* defined macro */
					definedSet.add(curTokenText);
				} else if (curTokenType == 7) {
					/* used macro */
					if (VERILOG_DIRECTIVES.contains(curTokenText)) {
						continue;
					}
					usedSet.add(curTokenText);
				} else if (curTokenType == 23) {
					/* `ifdef / `ifndef macro */
					if (!VERILOG_DIRECTIVES.contains(curTokenText)) {
						ifdefSet.add(curTokenText);
					}
				}
			}

			// build maps...
			usedSet.removeAll(definedSet);
			ifdefSet.removeAll(definedSet);
			// Empty sets are not stored, so a missing map entry means "none" everywhere else in
			// this class.
			if (!definedSet.isEmpty()) {
				this.definedMacros.put(file, definedSet);
			}
			if (!usedSet.isEmpty()) {
				this.usedMacros.put(file, usedSet);
			}
			if (!ifdefSet.isEmpty()) {
				this.ifdefMacros.put(file, ifdefSet);
			}

		} catch (FileNotFoundException e) {
			// A file that cannot be opened is skipped silently; the finally block still closes the
			// stream.
			return;
		} catch (TokenStreamException e) {
			DVTLogger.INSTANCE.logInfo(LOG_PREFIX + "A problem occurred during scanning: " + file.toOSString());
		} finally {
			DVTUtilsCommon.INSTANCE.closeClosable(inputStream);
		}
	}

	/**
	 * Checks whether the included file exists in an include directory outside
	 * the compilation root.
	 *
	 * @param importFile
	 */
	private boolean isInLibraryPath(IPath importFile) {
		for (String iIncPath : BuildConfigManager.getIncdirPaths(getProject(), getParameters().invocation)) {
			IPath curPath = Path.fromOSString(iIncPath);
			// Include folders inside the compilation root are not treated as library paths.
			if (getCompilationRoot().isPrefixOf(curPath)) {
				continue;
			}
			if (DVTAutoLinkManager.getInstance().fetchFileInfo(curPath.append(importFile)).exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates a list of include files names from the possible candidates
	 *
	 */
	private void resolveIncludes() {

		// The copies keep the per-file macro sets as they were when scanned, since redirectInclude
		// and later steps change the originals in place.
		for (Map.Entry<IPath, Set<String>> iDefinedMacro : definedMacros.entrySet()) {
			Set<String> macros = new HashSet<>();
			macros.addAll(iDefinedMacro.getValue());
			definedMacrosCopy.put(iDefinedMacro.getKey(), macros);
		}

		for (Map.Entry<IPath, Set<String>> iUsedMacro : usedMacros.entrySet()) {
			Set<String> macros = new HashSet<>();
			macros.addAll(iUsedMacro.getValue());
			usedMacrosCopy.put(iUsedMacro.getKey(), macros);
		}

		for (Map.Entry<IPath, Set<String>> iIfDefMacro : ifdefMacros.entrySet()) {
			Set<String> macros = new HashSet<>();
			macros.addAll(iIfDefMacro.getValue());
			ifdefMacrosCopy.put(iIfDefMacro.getKey(), macros);
		}

		// includeTexts and includePaths are in PATH_ORDER and filled together, so list positions
		// of the include text and its path match.
		for (Map.Entry<IPath, List<String>> iInclude : includeTexts.entrySet()) {
			nextInclude: for (String iIncludeFile : iInclude.getValue()) {
				if (BuildConfigManager.isAutoconfigCanceled(getProject()) || getAnalysisTimer().hasExpired()) {
					return;
				}
				List<IPath> candidateIncludeIPaths = new ArrayList<>();
				IPath includeNodeIPath = null;
				List<IPath> candidateIncludeIncdirIPaths = new ArrayList<>();

				// 1) Create a path object out of the given include
				// 2) Check if this path is actually a path that lies underneath
				// a valid compilation root (based on the given include) and
				// retrieve the valid compilation root if possible
				IPath filePath = Path.fromOSString(iIncludeFile);
				String[] segments = filePath.segments();
				String validRoot = "";
				boolean relativeInclude = false;
				int validSegmentsNum = 0;

				// 1.1) Iterate over the segments of the file path
				// It is done in reversed order to avoid some bad includes which are actually
				// relative paths. These includes will contain the segment `..`. If the path has
				// this segment it is obviously a relative path and the algorithm won't have to
				// take it into consideration
				for (int i = segments.length - 1; i >= 0; i--) {
					// each segment has to be a correct path
					if (!filePath.isValidSegment(segments[i])) {
						badIncludes.add(MessageFormat.format(INCLUDE_ERROR_FORMAT, iIncludeFile,
								iInclude.getKey().lastSegment(), iInclude.getKey()));
						continue nextInclude;
					}

					// Stop at first occurence of ".."
					if (Objects.equals("..", segments[i])) {
						relativeInclude = true;
						break;
					}

					// append the path to the valid path
					validRoot = Path.SEPARATOR + segments[i] + validRoot;
					++validSegmentsNum;
				}

				// 1.2) the file path does not contain valid segments
				IPath validRootPath = Path.fromOSString(validRoot);
				// An include made only of ".." segments, or with no segments, leaves validRoot
				// empty and is reported as a bad include.
				if (validRootPath == null || validRootPath.isEmpty()) {
					badIncludes.add(MessageFormat.format(INCLUDE_ERROR_FORMAT, iIncludeFile,
							iInclude.getKey().lastSegment(), iInclude.getKey()));
					continue nextInclude;
				}

				// An absolute include that exists on disk is taken as is, with no incdir search.
				if (filePath.isAbsolute() && filePath.toFile().exists()) {
					this.redirectInclude(filePath, iInclude.getKey(), iIncludeFile, iInclude);
					continue nextInclude;
				}

				// Candidates are the scanned files whose OS path ends with the valid tail of the
				// include; the reversed path order of scannedFiles keeps such files next to each
				// other in the tail set.
				List<IPath> candidateIncludeIPathsTmpList = findFilesEndingWith(this.scannedFiles, filePath,
						validRootPath.toOSString());

				if (candidateIncludeIPathsTmpList.isEmpty()) {
					// A missing candidate is only reported when no known file ends with the tail
					// either.
					if (!containsFile(validRootPath.toOSString())) {
						unresolvedIncludes.add(MessageFormat.format(INCLUDE_ERROR_FORMAT, iIncludeFile,
								iInclude.getKey().lastSegment(), iInclude.getKey()));
					}
					continue nextInclude;
				}

				// collect files matching the searched one
				boolean insertedSameFolderCandidate = false;
				for (IPath iIncludeCandidateIPath : candidateIncludeIPathsTmpList) {
					IPath curRefAbsolute = iIncludeCandidateIPath.removeLastSegments(filePath.segmentCount());

					// for Questa, a candidate in the folder of the including file
					// resolves the include directly
					IBuildConfigParserConstants.ToolCompat toolCompat = getParameters().invocation.getToolCompat();
					// With Questa tool compatibility, a candidate in the folder of the including
					// file wins and ends the search for this include.
					if ((toolCompat == IBuildConfigParserConstants.ToolCompat.QUESTA_VLOG
							|| toolCompat == IBuildConfigParserConstants.ToolCompat.QUESTA_QRUN)
							&& curRefAbsolute
								.equals(iInclude.getKey().removeLastSegments(1))) {
						this.redirectInclude(iIncludeCandidateIPath, iInclude.getKey(), iIncludeFile, iInclude);
						continue nextInclude;
					}

					// check if can be added as an incdir
					curRefAbsolute = curRefAbsolute.addTrailingSeparator();
					// A candidate folder that is an excluded path ends the search: the include is
					// resolved to that file and no incdir is suggested.
					if (isExcludedPath(curRefAbsolute)
							|| isExcludedPath(curRefAbsolute.makeRelativeTo(this.getCompilationRoot()))) {
						insertedSameFolderCandidate = true;
						includeNodeIPath = iIncludeCandidateIPath;
						break;
					}

					// Add as an incdir
					if (!relativeInclude && !shouldSkipPath(curRefAbsolute, false)) {
						candidateIncludeIncdirIPaths.add(curRefAbsolute.removeTrailingSeparator());
						// The first usable candidate becomes the file the include is redirected
						// to, even if several incdirs remain possible.
						if (includeNodeIPath == null) {
							includeNodeIPath = iIncludeCandidateIPath;
						}
						continue;
					}

					// get the candidate files for the include
					boolean skipPath = false;

					int lastSegNum = validSegmentsNum;
					int skippedSegNum = filePath.segmentCount() - lastSegNum;

					// get exact path
					IPath incdirCandidate = iIncludeCandidateIPath;
					// n is the depth of the folder that would act as incdir; skippedSegNum re-adds
					// the leading segments cut off at "..". Example: include "../a/b.svh" (3
					// segments, 2 valid) resolved to /p/x/a/b.svh (4 segments) gives n = 4 - 2 + 1
					// = 3, i.e. /p/x/a.
					int n = incdirCandidate.segmentCount() - lastSegNum + skippedSegNum;
					// The cut keeps at least one segment below the candidate's own count, so the
					// result is always a folder and never the file itself.
					incdirCandidate = incdirCandidate.uptoSegment(Math.min(incdirCandidate.segmentCount() - 1, n));
					// knownFiles is in PATH_ORDER, so the tail from the candidate folder holds its
					// descendants first; the loop stops at the first path it no longer prefixes.
					SortedSet<IPath> tailSet = this.knownFiles.tailSet(incdirCandidate);

					nextCandidate: for (IPath includeCandidate : tailSet) {
						// the item is relevant only if the require path is a
						// prefix of it
						if (!incdirCandidate.isPrefixOf(includeCandidate)) {
							break;
						}
						// Only folders at exactly depth n can serve as the incdir for this
						// include; deeper or shallower entries are skipped.
						if (includeCandidate.segmentCount() != n) {
							continue;
						}

						// check that we can't add this one as incdir
						IPath candIncdir = includeCandidate.addTrailingSeparator();
						if (isExcludedPath(candIncdir)
								|| isExcludedPath(candIncdir.makeRelativeTo(this.getCompilationRoot()))) {
							skipPath = true;
							break nextCandidate;
						}

						// check that if we add this as an incdir, the included file is resolved
						IPath includePath = candIncdir.append(filePath);
						// The candidate is kept only if appending the include text to it gives
						// back exactly the file that was found.
						if (!includePath.toOSString().equals(iIncludeCandidateIPath.toOSString())) {
							continue;
						}

						// everything went fine, so added it as a candidate
						if (!shouldSkipPath(candIncdir, false)) {
							candIncdir = candIncdir.removeTrailingSeparator();

							// add as a possible candidate
							candidateIncludeIncdirIPaths.add(candIncdir);

							// we might don't have any file which fully resolves that require
							if (includeNodeIPath == null) {
								includeNodeIPath = iIncludeCandidateIPath;
							}
						}
					}

					if (skipPath) {
						insertedSameFolderCandidate = true;
						includeNodeIPath = iIncludeCandidateIPath;
						break;
					}
				}

				// possible incdir was found?
				if (!insertedSameFolderCandidate) {
					if (!candidateIncludeIncdirIPaths.isEmpty()) {

						// check if another conditional list of include files is not available
						if (ambiguousIncludes.containsValue(candidateIncludeIncdirIPaths)) {
							List<String> foundList = null;
							for (Map.Entry<List<String>, List<IPath>> iIncdirList : ambiguousIncludes.entrySet()) {
								if (iIncdirList.getValue().equals(candidateIncludeIncdirIPaths)) {
									foundList = iIncdirList.getKey();
									break;
								}
							}

							if (foundList != null) {
								List<String> updatedList = new ArrayList<>();
								updatedList.addAll(foundList);
								updatedList.add(MessageFormat.format(INCLUDE_ERROR_FORMAT, iIncludeFile,
										iInclude.getKey().lastSegment(), iInclude.getKey()));
								// The key is a list and must not be changed while in the map, so
								// the entry is removed and put back with a new list.
								ambiguousIncludes.remove(foundList);
								ambiguousIncludes.put(updatedList, candidateIncludeIncdirIPaths);
							}
						} else {
							// Arrays.asList gives a fixed-size list; it is only ever replaced,
							// never appended to, above.
							ambiguousIncludes.put(Arrays.asList(MessageFormat.format(INCLUDE_ERROR_FORMAT, iIncludeFile,
									iInclude.getKey().lastSegment(), iInclude.getKey())), candidateIncludeIncdirIPaths);
						}
					} else {
						unresolvedIncludes.add(MessageFormat.format(INCLUDE_ERROR_FORMAT, iIncludeFile,
								iInclude.getKey().lastSegment(), iInclude.getKey()));
					}

				}

				// add a valid include file if it's present
				if (includeNodeIPath != null) {
					this.redirectInclude(includeNodeIPath, iInclude.getKey(), iIncludeFile, iInclude);
				}
			}
		}

		// keep the macro information only for the root files
		ifdefMacros.keySet().retainAll(rootFiles);
		usedMacros.keySet().retainAll(rootFiles);
		definedMacros.keySet().retainAll(rootFiles);
	}

	/**
	 * Replaces an include of a file with the file it resolves to and moves the
	 * macro information of that file to the including file.
	 *
	 * @param newFile
	 *            the file the include resolves to.
	 * @param oldFile
	 *            the including file.
	 * @param includeFile
	 *            the text of the include.
	 * @param fileInclude
	 *            the include entry of the including file.
	 */
	private void redirectInclude(IPath newFile, IPath oldFile, String includeFile,
			Map.Entry<IPath, List<String>> fileInclude) {
		// redo the node
		rootFiles.remove(newFile);
		// The include text and its path share the same index; both are looked up before either is
		// replaced, since the text changes after this.
		List<String> copyIncludeText = fileInclude.getValue();
		includePaths.get(fileInclude.getKey()).set(copyIncludeText.indexOf(includeFile), newFile);
		copyIncludeText.set(copyIncludeText.indexOf(includeFile), newFile.toOSString());
		Set<String> used;
		Set<String> ifdef;
		Set<String> defined;
		used = usedMacros.get(newFile);
		ifdef = ifdefMacros.get(newFile);
		defined = definedMacros.get(newFile);

		// update usages at the oldFile level where it is used on module level
		if (used != null) {
			if (usedMacros.get(oldFile) != null) {
				usedMacros.get(oldFile).addAll(used);
			} else {
				// The includer takes the included file's set itself, not a copy, so later
				// additions to one show in both.
				usedMacros.put(oldFile, used);
			}
		}

		// update ifdefs at the oldFile level where it is used on module level
		if (ifdef != null) {
			if (ifdefMacros.get(oldFile) != null) {
				ifdefMacros.get(oldFile).addAll(ifdef);
			} else {
				ifdefMacros.put(oldFile, ifdef);
			}
		}

		// update define at the oldFile level where it is used on module level
		if (defined != null) {
			if (definedMacros.get(oldFile) != null) {
				definedMacros.get(oldFile).addAll(defined);
			} else {
				definedMacros.put(oldFile, defined);
			}
		}
	}

	/**
	 *
	 * @param filePath
	 */
	public void addKnownFile(java.nio.file.Path filePath) {
		knownFiles.add(Path.fromOSString(filePath.toString()));
	}

	/**
	 * Returns the files from the tail of <code>files</code> starting at
	 * <code>refPath</code> that end with <code>suffix</code>.
	 *
	 * @param files
	 * @param refPath
	 * @param suffix
	 */
	private List<IPath> findFilesEndingWith(TreeSet<IPath> files, IPath refPath, String suffix) {
		List<IPath> result = new ArrayList<>();
		// The tail set starts at refPath in the set's order; collection stops at the first path
		// without the suffix, so only the leading run of matches is returned.
		SortedSet<IPath> tailSet = files.tailSet(refPath);
		for (IPath iRef : tailSet) {
			if (!iRef.toOSString().endsWith(suffix)) {
				break;
			}
			result.add(iRef);
		}
		return result;
	}

	@Override
	public void skipPath(IPath file) {
		// add as pending path
		pendingFiles.add(file);
	}

	@Override
	public boolean isSourceFile(IPath file) {
		// libraryFiles is in reversed path order, so starting from the file's last segment reaches
		// the entries that may form a suffix of its path.
		SortedSet<IPath> tailSet = libraryFiles.tailSet(Path.fromOSString(file.lastSegment()));
		String fileAbsPath = file.toOSString();
		for (IPath iKey : tailSet) {
			if (fileAbsPath.endsWith(iKey.toOSString())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void processRealPath(IPath realPath) {
		// A set ignores duplicates anyway; the check does not change the result.
		if (!this.excludedFiles.contains(realPath)) {
			this.excludedFiles.add(realPath);
		}
	}

	@Override
	protected Set<IPath> getSourceRoots() {
		return excludedFiles;
	}

}
