package ro.evvono.dvt.main;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.wizards.templates.FileElement;
import ro.evvono.dvt.wizards.util.AttributeElement;
import ro.evvono.dvt.wizards.util.FilterElement;

/**
 * Provides methods for parsing the arguments received via command line.
 * 
 */
class TemplateProjectParser {
	/*
	 * JSON keys
	 */
	private static final String KEY_REPLACEMENT = "fReplacement";
	private static final String KEY_DESCRIPTION = "fDescription";
	private static final String KEY_DEFAULT_VALUE = "fDefaultValue";
	private static final String KEY_NAME = "fName";
	private static final String KEY_PATH_PATTERN = "pathPattern";
	private static final String KEY_IDENTIFIER = "identifier";
	private static final String KEY_TYPE = "type";
	private static final String KEY_IS_SYM_LINK = "isSymLink";
	private static final String KEY_TEMPLATE_PATH = "templatePath";

	/**
	 * List of valid arguments to be parsed
	 */
	private enum ValidArguments {
		/**
		 * `OPTION_ATTRIBUTES` json with attributes to be used by generator
		 * (see
		 * {@link TemplateProjectParser#getAttributes() getAttributes})
		 */
		OPTION_ATTRIBUTES("-attributes"),
		/**
		 * `OPTION_SRC_PATH` source path, directory with templates
		 */
		OPTION_SRC_PATH("-src"),
		/**
		 * `OPTION_TARGET_PATH` target path, directory with generated files
		 */
		OPTION_TARGET_PATH("-target"),
		/**
		 * `OPTION_FILTERS` json with filters to be used by the template engine
		 * (see {@link TemplateProjectParser#getFilters() getFilters})
		 */
		OPTION_FILTERS("-filters"),
		/**
		 * `OPTION_PATHS` json with file paths to include in generation (see
		 * {@link TemplateProjectParser#getFiles() getFiles})
		 */
		OPTION_PATHS("-paths"),
		/**
		 * `OPTION_NATURES` list of languages to be written in the `.ls` file
		 * (e.g. SystemVerilog,VHDL)
		 */
		OPTION_NATURES("-natures");

		public final String name;

		/**
		 * Sets the name field associated with the argument to be parsed
		 * 
		 * @param optName
		 */
		ValidArguments(String optName) {
			this.name = optName;
		}

		/**
		 * Returns a valid argument from the given string
		 * 
		 * @param s
		 *            the argument's value to be processed
		 * @return argument itself
		 */
		public static ValidArguments from(String s) {
			// Linear lookup of an argument by its option text; returns null when the text matches
			// no option.
			for (ValidArguments arg : ValidArguments.values()) {
				if (arg.name != null && arg.name.equals(s)) {
					return arg;
				}
			}

			return null;
		}
	}

	/*
	 * opt values
	 */
	private Map<ValidArguments, String> optionValues = new EnumMap<>(ValidArguments.class);

	/*
	 * languages
	 */
	private Map<String, String> languageNames = new HashMap<String, String>();

	/**
	 * Constructor
	 */
	public TemplateProjectParser() {
		languageNames.put("SystemVerilog", LanguageKind.VLOG.name());
		languageNames.put("VHDL", LanguageKind.VHDL.name());
	}

	/**
	 * Parses given arguments
	 * 
	 * @param args
	 *            the arguments to be parsed
	 * 
	 * @return `true` if parsed correctly; `false` otherwise
	 */
	public boolean parseArguments(String[] args) {
		// Arguments are read two at a time as option/value; a repeated option keeps its last
		// value.
		for (int i = 0; i < args.length; i += 2) {
			ValidArguments name = ValidArguments.from(args[i]);

			if (name == null) {
				TemplateLogger.INSTANCE.logErr("Invalid argument " + args[i]);
				return false;
			}

			// The value is rejected if it is missing or begins with "-", so values starting with a
			// dash cannot be passed.
			if (i + 1 > args.length - 1 || args[i + 1].startsWith("-")) {
				TemplateLogger.INSTANCE.logErr("Expected value for argument `" + name.name + "`");
				return false;
			}

			optionValues.put(name, args[i + 1]);
		}

		return true;
	}

	/**
	 * Returns a map of attributes for the template engine
	 * 
	 * @return a map of attributes where the string key represents its name
	 *         while the value consists of all its information
	 *         {@link AttributeElement}
	 * @throws JSONException
	 *             if json is malformed
	 */
	protected Map<String, AttributeElement> getAttributes() throws JSONException {
		Map<String, AttributeElement> attrsMap = new HashMap<String, AttributeElement>();

		String s = optionValues.get(ValidArguments.OPTION_ATTRIBUTES);
		
		// There are no attributes to be parsed.
		if (s == null || s.isEmpty()) {
			return attrsMap; // Return empty map.
		}
		
		JSONArray attrs = new JSONArray(s);

		for (int i = 0; i < attrs.length(); ++i) {
			JSONObject curAttr = attrs.getJSONObject(i);

			AttributeElement attr;

			// Attributes are keyed by name, so a later duplicate name replaces an earlier one.
			attr = new AttributeElement(curAttr.getString(KEY_NAME), curAttr.getString(KEY_DEFAULT_VALUE), curAttr.getString(KEY_DESCRIPTION),
					true);

			// We query the replacement as separate operation, because it may
			// not exist. It is the value that the engine puts in place of the attribute, as the
			// wizard's attributes are applied.
			if (curAttr.has(KEY_REPLACEMENT)) {
				attr.setValues(curAttr.getString(KEY_REPLACEMENT), attr.getDescription());
			}

			attrsMap.put(attr.getName(), attr);
		}

		return attrsMap;
	}

	/**
	 * Returns a list of file paths to be generated
	 * 
	 * @return a list of paths to be included in rendering
	 * @throws JSONException
	 *             if json is malformed
	 */
	protected List<FileElement> getFiles() throws JSONException {
		List<FileElement> files = new ArrayList<FileElement>();

		String s = optionValues.get(ValidArguments.OPTION_PATHS);

		// There are no paths to be parsed.
		if (s == null || s.isEmpty()) {
			// Unlike attributes and filters, missing paths give null, which the caller treats as
			// an error.
			return null;
		}
		
		JSONArray filesJson = new JSONArray(s);

		for (int i = 0; i < filesJson.length(); ++i) {
			JSONObject curFile = filesJson.getJSONObject(i);

			FileElement file = new FileElement(curFile.getString(KEY_TEMPLATE_PATH));

			// mark symbolic links
			if (curFile.getBoolean(KEY_IS_SYM_LINK)) {
				file.markSymbolic();
			}

			files.add(file);
		}

		return files;
	}

	/**
	 * Returns a list of filters given as JSON
	 * 
	 * @return a list of FilterElement that might be used by template engine
	 *         {@link FilterElement}
	 * @throws JSONException
	 *             if json is malformed
	 */
	protected List<FilterElement> getFilters() throws JSONException {
		List<FilterElement> filters = new ArrayList<FilterElement>();

		String s = optionValues.get(ValidArguments.OPTION_FILTERS);

		// There are no filters to be parsed.
		if (s == null || s.isEmpty()) {
			return filters; // Return empty list.
		}
		
		JSONArray filtersJson = new JSONArray(s);

		for (int i = 0; i < filtersJson.length(); ++i) {
			JSONObject curFilter = filtersJson.getJSONObject(i);

			FilterElement filterElem = new FilterElement(curFilter.getString(KEY_TYPE), curFilter.getString(KEY_IDENTIFIER),
					curFilter.getString(KEY_PATH_PATTERN));

			filters.add(filterElem);
		}

		return filters;
	}

	/**
	 * Simple getter
	 * 
	 * @return source path containing templates
	 */
	protected String getSourcePath() {
		return optionValues.get(ValidArguments.OPTION_SRC_PATH);
	}

	/**
	 * Simple getter
	 * 
	 * @return target path to save generated files
	 */
	protected String getTargetPath() {
		return optionValues.get(ValidArguments.OPTION_TARGET_PATH);
	}

	/**
	 * Simple getter
	 * 
	 * @return list of languages extracted from user options
	 */
	protected String[] getNatures() {
		String s = optionValues.get(ValidArguments.OPTION_NATURES);

		// There are no natures to be parsed.
		if (s == null || s.isEmpty()) {
			return null;
		}

		// Comma-separated language names are mapped to LanguageKind names, e.g. "SystemVerilog,
		// VHDL" becomes VLOG and VHDL; an unknown name becomes an empty string in its place.
		String split[] = s.split(",");
		for (int i = 0; i < split.length; i++) {
			String language = split[i].trim();
			split[i] = languageNames.getOrDefault(language, "");
		}
		return split;
	}
}
