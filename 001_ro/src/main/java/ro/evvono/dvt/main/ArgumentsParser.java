/*
 * Defines the command-line options, parses an argument array against them and checks the result.
 * The constructor registers each definition under its flag name; parse walks the tokens, takes the
 * next token as the value for flags that need one, and gathers every value for a flag into a
 * single list. Once all tokens match, applyLoggingAndHeader sets up output and may end the
 * process, and then validate checks the mandatory, requiredWith, excludedWith, repeat and
 * file-existence rules. Callers read results through getValues and getFirstValue. autoConfigure
 * can add a generated -cmd value after parsing, and parseLanguages and parseFileMappings turn raw
 * value lists into typed data.
 */
package ro.evvono.dvt.main;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.AutoConfig;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Abstracts command ArgumentsParser, includes all usual options for DVT command.
 */
public class ArgumentsParser {
	public static final String VERSION_FLAG = "-version";
	public static final String HELP_FLAG = "-help";
	public static final String SILENT_FLAG = "-silent";
	public static final String LOG_FLAG = "-log";
	public static final String LIC_QUEUE_FLAG = "-lic_queue";
	public static final String LICENSE_QUEUE_TIMEOUT_FLAG = "-license_queue_timeout";
	public static final String CMD_FLAG = "-cmd";
	public static final String COMPILE_WAIVERS_FLAG = "-compile_waivers";
	public static final String PRINT_COMPILE_WAIVERS_INFO_FLAG = "-print_compile_waivers_info";
	public static final String IGNORE_BUILD_CONFIG_ERRORS_FLAG = "-ignore_build_config_errors";
	public static final String IGNORE_COMPILE_ERRORS_FLAG = "-ignore_compile_errors";
	public static final String PRINT_ALL_COMPILE_PROBLEMS_FLAG = "-print_all_compile_problems";
	public static final String HEAP_SIZE_FLAG = "-heap_size";
	public static final String STACK_SIZE_FLAG = "-stack_size";
	public static final String LANG_FLAG = "-lang";

	/**
	 * Definitions for arguments.
	 */
	protected LinkedHashMap<String, ArgumentDefinition> definitions = new LinkedHashMap<String, ArgumentDefinition>();

	/**
	 * Parsed values
	 */
	protected HashMap<String, ArgumentValue> values = new HashMap<String, ArgumentValue>();

	/**
	 * All the parsed arguments so far.
	 */
	protected LinkedList<String> parsedArguments = new LinkedList<String>();

	/**
	 * Returns the parsed arguments
	 * @return all the parsed arguments so far
	 */
	public List<String> getParsedArguments() {
		// Returns the internal list itself, so a caller that changes it also changes the parser's
		// record. Each flag appears in it, followed by its value if it takes one.
		return parsedArguments;
	}

	/**
	 * Returns all values of an argument
	 *
	 * @param key the name of the argument key.
	 *
	 * @return the values of an argument if the argument is set, null otherwise.
	 */
	public List<String> getValues(String key) {
		// Only flags seen by parse or added through autoConfigure or addValue have an entry; a
		// defined but unused flag gives null here.
		ArgumentValue value = values.get(key);
		if(value == null) return null;
		return value.values;
	}

	/**
	 * Return the first value of an argument.
	 *
	 * @param key the name of the argument
	 *
	 * @return the first value of an argument if the argument is set, null otherwise
	 */
	public String getFirstValue(String key) {
		List<String> valueList = getValues(key);
		if(valueList == null) return null;
		// addValue always stores at least one element, so this only guards lists that were changed
		// through the public field.
		if(valueList.isEmpty()) return null;
		return valueList.get(0);
	}

	/**
	 * Create a ArgumentsParser with all possible ArgumentsParser for the DVT
	 * command.
	 */
	public ArgumentsParser() {
		super();

		// The six-argument form is (name, hidden, mandatory, noValue, valueName, description): no
		// file check, no requiredWith or excludedWith rules, and the flag may repeat.
		this.addDefinition(new ArgumentDefinition(VERSION_FLAG, false, false, true,"", "Print version and exit."));
		this.addDefinition(new ArgumentDefinition(HELP_FLAG, false, false, true,"", "Print help and exit."));
		this.addDefinition(new ArgumentDefinition(SILENT_FLAG, false, false, true,"", "Optional. Turn on minimal output."));
		this.addDefinition(new ArgumentDefinition(LOG_FLAG, false, false, false,"log file", "Optional. Log to specified file."));
		// hidden is true, so printUsage leaves this flag out of the help output, but parse still
		// accepts it.
		this.addDefinition(new ArgumentDefinition(LIC_QUEUE_FLAG, true, false, true,"", "Deprecated (always on). Optional. Wait in the license queue when a license is not available."));
		this.addDefinition(new ArgumentDefinition(LICENSE_QUEUE_TIMEOUT_FLAG, false, false,false,"timeout", "Optional. Maximum time in seconds to wait in queue for a license when one is not available."));
		// The seven-argument form places fileRequired before noValue; it is true here, so validate
		// rejects a -cmd path that does not exist or is not a regular file.
		this.addDefinition(new ArgumentDefinition(CMD_FLAG, false, false, true,false,"command file", "Optional. Compile using the specified compilation arguments file.\n    If not specified, compilation arguments are automatically detected by scanning the current working directory for source files."));
		// Also fileRequired, so every waiver path given is checked as an existing regular file.
		this.addDefinition(new ArgumentDefinition(COMPILE_WAIVERS_FLAG, false, false, true,false,"XML file", "Optional. Waive compilation errors using the waivers specified in the XML file. Waivers specified with this flag will have the highest precedence."));
		this.addDefinition(new ArgumentDefinition(PRINT_COMPILE_WAIVERS_INFO_FLAG, false, false, true,"", "Optional. Prints how many problems each compile waiver has matched."));
		this.addDefinition(new ArgumentDefinition(IGNORE_BUILD_CONFIG_ERRORS_FLAG, false, false, true,"","Optional. Ignore build configuration errors."));
		this.addDefinition(new ArgumentDefinition(IGNORE_COMPILE_ERRORS_FLAG, false, false, true,"", "Optional. Ignore compile errors."));
		this.addDefinition(new ArgumentDefinition(PRINT_ALL_COMPILE_PROBLEMS_FLAG, false, false, true,"", "Optional. Print all compile problems. Include waived problems if used with \"-print_compile_waivers_info\"."));		
this.addDefinition(new ArgumentDefinition(HEAP_SIZE_FLAG, false, false, false,"size", "Optional. Set the Java heap size (syntax is <N>[g|G|m|M|k|K]). Default is 3072m."));
this.addDefinition(new ArgumentDefinition(STACK_SIZE_FLAG, false, false, false, "size","Optional. Set the Java thread stack size (syntax is <N>[g|G|m|M|k|K]). Default is 4m."));
		this.addDefinition(new ArgumentDefinition(LANG_FLAG, false, false, false, "", "Optional. Set the project nature (lang)."));
	}

	/**
	 * Parse the set of arguments. In case of errors, method will return false.
	 * @param header the DVT application header string
	 * @param args command line arguments for the DVT application
	 * 
	 * @return true if the argument(s) are valid. false otherwise.
	 */
	public boolean parse(final String header,final String[] args) {
		int i;
		// Flags must match a defined name exactly and case-sensitively; the first unknown token
		// stops parsing with false.
		for (i = 0; i < args.length; i++) {
			ArgumentDefinition definition = this.definitions.get(args[i]);
			if (definition == null) {
				reportUnexpectedArgument(args, i);
				return false;
			}

			parsedArguments.add(args[i]);
			if (definition.noValue) {
				// Flags without a value store "", so presence checks elsewhere test getFirstValue
				// for non-null, not for non-empty.
				this.addValue(new ArgumentValue(args[i], ""));
			} else {
				// A value is missing when the flag is the last token or the next token starts with
				// "-". For example, "-log" alone fails because i + 1 = 1 exceeds args.length - 1 =
				// 0, and "-heap_size -1g" fails the same way.
				if (i + 1 > args.length - 1 || args[i + 1].startsWith("-")) {
					DVTLogger.INSTANCE.logInvocationError("Expecting " + definition.valueName + " after " + args[i] + ".");
					return false;
				}
				
				this.addValue(new ArgumentValue(args[i], args[i + 1]));
				
				parsedArguments.add(args[i + 1]);
				// Skips the consumed value so the loop does not try to read it as a flag.
				i++;
			}
		}

		// Runs before validate, so -version and -help end the process even when other rules would
		// fail.
		applyLoggingAndHeader(header, args);
		return validate();
	}

	/**
	 * Protected so subclasses can change how an unknown flag is reported.
	 */
	protected void reportUnexpectedArgument(final String[] args, final int i) { 
		DVTLogger.INSTANCE.forceLogInvocationError("Unexpected argument "+args[i]+
				". Use -help to see all valid arguments.");
	}

	protected void applyLoggingAndHeader(final String header,final String[] args) { 
		// Silent mode is set first so the log file, header and extra info that follow already
		// respect it.
		DVTLogger.INSTANCE.setSilent(this.getFirstValue(SILENT_FLAG) != null);
		// A false result from setLogFile ends the process with status 1; when -log is absent, null
		// is passed.
		if(!DVTLogger.INSTANCE.setLogFile(getFirstValue(LOG_FLAG))) System.exit(1);
		OutputUtils.INSTANCE.showHeader(header);
		OutputUtils.INSTANCE.showAdditionalInfo(args);
		// -version is checked before -help, so when both are given, only the header and info are
		// printed and the process exits with 0.
		if (this.getFirstValue(VERSION_FLAG) != null) {
			System.exit(0);
		} else if (this.getFirstValue(HELP_FLAG) != null) {
			this.printHelp();
			System.exit(0);
		}
	}

	/**
	 * Runs the checks in stages: it returns false at once for missing mandatory flags, then
	 * gathers every requiredWith, exclusion and repeat error before returning, and only when all
	 * of those pass does it check file-valued flags.
	 */
	protected boolean validate() {
		List<String> missing = new ArrayList<String>();
		for (ArgumentDefinition definition : this.definitions.values()) {
			if (definition.mandatory && this.values.get(definition.name) == null) {
				missing.add(definition.name);
			}
		}

		if (!missing.isEmpty()) {
			DVTLogger.INSTANCE.forceLogInvocationError("Missing mandatory argument" + (missing.size() == 1 ? " " : "s ") + DVTStringUtil.joinIterable(missing, ", ") + ".");
			return false;
		}
		
		// used to check all excludedWith rule at the end
		final Set<Set<String>> toCheckExlusion = new TreeSet<Set<String>>(new Comparator<Set<String>>() {
			// Orders sets by their sorted elements and then by size, so {-a, -b} and {-b, -a}
			// compare equal and a conflict listed on both flags is reported once.
			@Override
			public int compare(Set<String> o1, Set<String> o2) {
				List<String> l1 = new ArrayList<String>(o1);
				List<String> l2 = new ArrayList<String>(o2);
				Collections.sort(l1);
				Collections.sort(l2);

				// When one sorted list is a prefix of the other, the loop ends with no difference
				// and the shorter set sorts first.
				int lengh = Math.min(l1.size(), l2.size());

				for(int i = 0 ; i < lengh ; i++) {
					int result = l1.get(i).compareTo(l2.get(i));
					if(result != 0) return result;
				}

				return Integer.compare(l1.size(), l2.size());
			}
		});

		boolean hasError = false;

		// Keys come from a HashMap, so the order of the error messages that follow is not fixed.
		for (String element : this.values.keySet()) {
			final ArgumentDefinition definition = this.definitions.get(element);

			boolean ok = true;
			// The flag is accepted only if at least one listed flag other than itself was given.
			// For example, with requiredWith {-a, -b} on -a, only -b can satisfy it.
			if (definition.requiredWith != null && !definition.requiredWith.isEmpty()) {
				ok = false;

				for (String requiredName : definition.requiredWith) {
					if (requiredName.equals(element)) {
						continue;
					}
					if (this.values.get(requiredName) != null) {
						ok = true;
						break;
					}
				}
			}

			if (!ok) {
				List<String> requiredWithList = new ArrayList<>(definition.requiredWith);
				Collections.sort(requiredWithList);
				DVTLogger.INSTANCE.forceLogInvocationError("Argument " + definition.name + " can only be specified when "
					+ (definition.requiredWith.size() > 1 ? "one of " : "")
					+ DVTStringUtil.joinIterable(requiredWithList, ", ") + " is also specified.");
				hasError = true;
			}

			if(definition.excludedWith != null && !definition.excludedWith.isEmpty()) {
				for(String excludedWith : definition.excludedWith) {
					Set<String> pair = new TreeSet<String>();

					// A flag that names itself, or a listed flag that was not given, adds no pair.
					if(excludedWith.equals(element) || this.values.get(excludedWith) == null) continue;

					pair.add(element);
					pair.add(excludedWith);
					toCheckExlusion.add(pair);
				}
			}

			// Counts every occurrence, because addValue merges repeats, so two "-x" tokens give a
			// list of size 2 here.
			if(definition.repeatable == false) {
				List<String> definedValues = this.getValues(element);
				if(definedValues != null && definedValues.size() > 1) {
					DVTLogger.INSTANCE.forceLogInvocationError("Argument " + definition.name + " can only be specified once!" + 
							(definition.repeatMessage != null ? ' '+definition.repeatMessage:""));
					hasError = true;
				}
			} 
		}

		// Each distinct conflicting pair is reported, and any pair at all makes validation fail.
		if(!toCheckExlusion.isEmpty()) {
			hasError = true;
			for(Set<String> exclusionSet : toCheckExlusion) {
				DVTLogger.INSTANCE.forceLogInvocationError("The following arguments can not be used together: "
						+ DVTStringUtil.joinIterable(exclusionSet, ", ") + ".");
			}
		}

		// Stops before the file checks, so file errors show only when every other rule passed.
		if(hasError) {
			return false;
		}

		// Walks definitions in registration order and returns on the first bad path, so at most
		// one file error is logged.
		for (ArgumentDefinition definition : this.definitions.values()) {
			if (definition.fileRequired) {
				 ArgumentValue argumentValue = values.get(definition.name);
				 if (argumentValue != null && argumentValue.values != null) {
					 for (String filePath : argumentValue.values) {
						 // Relative paths resolve against the process working directory.
						 File file = new File(filePath);
						 if (!file.exists()) {
							 DVTLogger.INSTANCE.logError("ERROR: '" + filePath + "' file specified for argument " + definition.name + " does not exist.");
							 return false;
						 } else if (!file.isFile()) {
							 DVTLogger.INSTANCE.logError("ERROR: '" + filePath + "' file specified for argument " + definition.name + " is not a file.");
							 return false;
						 }
					 }
				 }
			 }
		 }

		return true;
	}

	/**
	 * Returns true without change when -cmd was given. Otherwise it writes a temporary build file
	 * holding a single directive and records its absolute path as the -cmd value. That value is
	 * not checked by validate.
	 */
	public boolean autoConfigure() {
		if (this.getFirstValue(CMD_FLAG) != null)
			return true;
		DVTLogger.INSTANCE.logToOutput(AutoConfig.LOG_PREFIX
				+ "No arguments file provided via " + ArgumentsParser.CMD_FLAG
				+ ", performing build auto-configuration");
		String cmdFileName = null;
		try {
			File cmdFile = File.createTempFile("dvt_", ".build");
			// A false result is turned into an exception so it shares the single failure path
			// below.
			if(!DVTFileUtils.getInstance().writeToFile(cmdFile, "+dvt_init_auto", false)) {
				throw new IOException();	
			}
			cmdFileName = cmdFile.getAbsolutePath();
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logToOutput("FATAL: Unable to create temporary compilation file!");
			return false;
		}

		this.addValue(new ArgumentValue(CMD_FLAG, cmdFileName));
		return true;
	}

	/**
	 * A second definition with the same name replaces the first but keeps its original place in
	 * the map's order.
	 */
	protected void addDefinition(ArgumentDefinition definition) {
		this.definitions.put(definition.name, definition);
	}

	/*
	 * If a value for the same name already exists, the new value is merged with the existing one, so multiple
	 * values can be specified for the same argument.
	 */
	protected void addValue(ArgumentValue argumentValue) {
		ArgumentValue existingValue = this.values.get(argumentValue.name);
		if (existingValue != null) {
			// For example, two "-map" tokens end up as one list holding both values in the order
			// given.
			existingValue.merge(argumentValue);
		} else {
			this.values.put(argumentValue.name, argumentValue);
		}
	}

	/**
	 * Prints definitions alphabetically by flag name rather than in registration order; printUsage
	 * skips hidden ones.
	 */
	private void printHelp() {
		Set<String> keys = this.definitions.keySet();
		ArrayList<String> sortedKeys = new ArrayList<String>(keys);
		Collections.sort(sortedKeys);
		for (String key : sortedKeys) {
			this.definitions.get(key).printUsage();
		}
	}

	/**
	 * Describes one flag. The final fields fix its name, value and help shape, and the public
	 * mutable fields hold the cross-flag rules that validate applies.
	 */
	public static class ArgumentDefinition {
		public final String name;
		public final String valueName;
		public final boolean noValue;
		public final String description;
		public final boolean mandatory;
		public final boolean hidden;
		public final boolean fileRequired;
		/**
		 * A set of other arguments that this definition requires to be
		 * defined too. In other words, the current argument is valid if
		 * at least one of the arguments in the set is also defined.
		 */
		public Set<String> requiredWith;
		/**
		 * A set of other arguments that this definition can not be used with.
		 */
		public Set<String> excludedWith;
		/**
		 * True if the argument can be used multiple times.
		 */
		public boolean repeatable;
		/**
		 * The custom repeat message displayed when repeatable is false
		 * and the argument is used multiple times.
		 */
		public String repeatMessage;

		/**
		 * Delegates with fileRequired set to false.
		 */
		public ArgumentDefinition(final String name, final boolean hidden, final boolean mandatory, final boolean noValue,final String valueName, final String description) {
			this(name, hidden, mandatory, false, noValue, valueName, description);
		}

		public ArgumentDefinition(final String name, final boolean hidden, final boolean mandatory, final boolean fileRequired, final boolean noValue, final String valueName, final String description) {
			// Delegates with no requiredWith or excludedWith rules, repeatable set to true and no
			// custom repeat message.
			this(name, hidden, mandatory, fileRequired, noValue, valueName, description, null, null, true);
		}

		public ArgumentDefinition(final String name, final boolean hidden, final boolean mandatory,
			final boolean fileRequired, final boolean noValue, final String valueName, final String description,
			final Set<String> requiredWith, final Set<String> excludedWith, final boolean repeatable) {
			this(name, hidden, mandatory, fileRequired, noValue, valueName, description, requiredWith, excludedWith,
					repeatable, null);
		}

		/**
		 * Same as the ten-argument form, with fileRequired set to false.
		 */
		public ArgumentDefinition(final String name, final boolean hidden, final boolean mandatory,
			final boolean noValue, final String valueName, final String description,
			final Set<String> requiredWith, final Set<String> excludedWith, final boolean repeatable) {
			this(name, hidden, mandatory, false, noValue, valueName, description, requiredWith, excludedWith,
					repeatable, null);
		}

		public ArgumentDefinition(final String name, final boolean hidden, final boolean mandatory,
			final boolean noValue, final String valueName, final String description,
			final Set<String> requiredWith, final Set<String> excludedWith, final boolean repeatable,
			final String repeatMessage) {
			this(name, hidden, mandatory, false, noValue, valueName, description, requiredWith, excludedWith, repeatable, repeatMessage);
		}

		public ArgumentDefinition(final String name, final boolean hidden, final boolean mandatory, final boolean fileRequired,
								  final boolean noValue, final String valueName, final String description,
								  final Set<String> requiredWith, final Set<String> excludedWith,
								  final boolean repeatable, final String repeatMessage) {
			this.name = name;
			this.hidden = hidden;
			this.mandatory = mandatory;
			this.fileRequired = fileRequired;
			this.noValue = noValue;
			this.valueName = valueName;
			this.description = description;
			this.requiredWith = requiredWith;
			this.excludedWith = excludedWith;
			this.repeatable = repeatable;
			this.repeatMessage = repeatMessage;
		}

		/**
		 * Prints the flag and, for flags that take one, its value name in angle brackets, with the
		 * description on an indented second line.
		 */
		public void printUsage() {
			if (!hidden) {
				if (noValue) {
					DVTLogger.INSTANCE.logToOutput(name + "\n    " + description);
				} else {
					DVTLogger.INSTANCE.logToOutput(name + " <" + valueName + ">" + "\n    " + description);
				}
			}
		}
	}

	/**
	 * Holds every value given for one flag name, in command-line order; a flag without a value
	 * contributes "".
	 */
	public static class ArgumentValue {
		public String name;
		public List<String> values = new ArrayList<String>();

		public ArgumentValue(final String name, final String value) {
			this.name = name;
			this.values.add(value);
		}

		/**
		 * Appends the other object's values; the other object is not changed.
		 */
		public void merge(final ArgumentValue value) {
			this.values.addAll(value.values);
		}
	}
	
	/**
	 * Fixed output order for parseLanguages; kinds not listed here go after these.
	 */
	protected static final LanguageKind[] LANGUAGE_ORDER = new LanguageKind[] {
		LanguageKind.BC,
		LanguageKind.E,
		LanguageKind.SLN,
		LanguageKind.VHDL,
		LanguageKind.MSDL,
		LanguageKind.PSS,
		LanguageKind.VLOG,
		LanguageKind.PF,
		LanguageKind.CPP
	};

	/**
	 * Returns null when the flag was absent and an empty set when any name is unknown; otherwise
	 * it returns the named kinds, each once, in LANGUAGE_ORDER. For example, ["cpp", "vhdl"] gives
	 * VHDL, CPP.
	 */
	public Set<LanguageKind> parseLanguages(List<String> langValues) {
		if (langValues == null) {
			return null;
		}

		Set<LanguageKind> langSet = EnumSet.noneOf(LanguageKind.class);

		for(String str : langValues) {
			try {
				// Matching is against enum constant names after upper-casing, so "vlog" and "VLOG"
				// are the same.
				LanguageKind lang = LanguageKind.valueOf(str.toUpperCase());
				langSet.add(lang);
			} catch (IllegalArgumentException e) {
				DVTLogger.INSTANCE.logInvocationError("Unknown language: " + str + ".");
				// One bad name makes the whole result empty, which callers can tell apart from the
				// null returned for an absent flag.
				return EnumSet.noneOf(LanguageKind.class);
			}
		}

		// Sort the languages
		Set<LanguageKind> sortedSet = new LinkedHashSet<>();

		for(LanguageKind lang : LANGUAGE_ORDER) {
			if(langSet.contains(lang)) {
				sortedSet.add(lang);
				langSet.remove(lang);
			}
		}

		// Any leftover kinds are appended in EnumSet iteration order, which is enum declaration
		// order.
		if(!langSet.isEmpty()) sortedSet.addAll(langSet);

		return sortedSet;
	}

	/**
	 * Never returns null. Keys are kept as given, and a later entry with the same key replaces an
	 * earlier one.
	 */
	public static Map<String, String> parseFileMappings(List<String> mapValues) {
		if (mapValues == null) {
			return new HashMap<String, String>();
		}
		
		Map<String, String> map = new HashMap<String, String>();
		for (String mapStr : mapValues) {
			// Splits on the first "=" only, so "a=b=c" maps "a" to the canonical path of "b=c". An
			// entry with no "=" is reported as invalid and skipped.
			String[] mapArr = mapStr.split("=", 2);
			if (mapArr.length < 2) {
				DVTLogger.INSTANCE.logInvocationError("Invalid mapping: " + mapStr + ".");
				continue;
			}
			try {
				// Stores the canonical form of the path; an entry whose path cannot be made
				// canonical is left out with no message.
				map.put(mapArr[0], new File(mapArr[1]).getCanonicalPath());
			} catch (IOException e) {
			}
		}

		return map;
	}

	/**
	 * Returns false here; being public and non-final, subclasses can override it.
	 */
	public boolean isCompileOnly() {
		return false;
	}

	public boolean isAutoDetectDisabled() {
		return false;
	}
}
