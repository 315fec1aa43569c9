/*
 * Checks that each imported source file already matches what the Verilog content formatter would
 * produce, by formatting a copy of the file's text and comparing it line by line with the
 * original. Formatting preferences come from plugin defaults or from a user file, either an
 * Eclipse .ini properties file or a DVT for VSCode .json settings file, flattened into one
 * name-to-value map. That map configures both the source viewer configuration and an inner
 * preferences class, which resolves values through three caches owned by the check. Each hit lists
 * up to three differing lines and carries the full formatted text for the autofix.
 */
package ro.evvono.vlogdt.linter.svtb;

import com.github.difflib.text.DiffRow;
import com.github.difflib.text.DiffRowGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.internal.preferences.EclipsePreferences;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.formatter.DVTContentFormatter;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExBaseDefinition;
import ro.evvono.dvt.ui.preferences.DVTPreferenceMapper;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_0;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.ui.editor.VlogSourceViewerConfiguration;
import ro.evvono.vlogdt.ui.editor.formatter.VlogFormattingPreferences;
import ro.evvono.vlogdt.ui.preferences.VlogPreferenceMapper;
import ro.evvono.vlogdt.utils.Utils;

/**
 * Reports files whose content differs from what the Verilog formatter produces
 * with the configured formatting preferences.
 */
@CheckVersion("21.1.15")

@CheckID("SVTB.1.0")
@CheckName("SVTB.1.0")
@CheckLabel(labels = { RuleLabel.STYLING, RuleLabel.FILE })
@CheckTitle("Files should be formatted")

@CheckDescription("Files should be formatted according to a common set of formatting preferences "
		+ "to ensure the code is easy to read, maintain and understand.\n\n"
		+ "Check supports pre-waiving.\n" + "Check supports auto-correcting.")

@CheckAutofix(Autofix_SVTB_1_0.class)
public class Check_SVTB_1_0 extends OVMComplianceCheck {
	// Node name of the editor plugin. In .ini files only keys under this node or the vlogdt node
	// are kept, which is how tabWidth and spacesForTabs reach the map without a node prefix.
	static private final String EDITORS_PLUGIN_ID = "org.eclipse.ui.editors";
	// Lines in the same node/key=value form that parsePreferences accepts from .ini files. In this
	// class the string is only appended to the parameter description, so editing it changes the
	// help text, not the values the formatter uses. Backslashes are properties-file escapes, so
	// the tokens line reads as =,<= once loaded.
	static private final String DEFAULT_PREFERENCES =
			EDITORS_PLUGIN_ID + "/tabWidth=4\n" 
			+ EDITORS_PLUGIN_ID + "/spacesForTabs=false\n" 
			+ "ro.evvono.vlogdt" + "/format.whitespace.add_after=\n" 
			+ "ro.evvono.vlogdt" + "/format.whitespace.add_before=\n" 
			+ "ro.evvono.vlogdt" + "/format.whitespace.remove_nl_after=\n" 
			+ "ro.evvono.vlogdt" + "/format.whitespace.remove_nl_before=\n" 
			+ "ro.evvono.vlogdt" + "/format.whitespace.compact=false\n" 
			+ "ro.evvono.vlogdt" + "/format.whitespace.trim_end_of_line=true\n" 
			+ "ro.evvono.vlogdt" + "/format.whitespace.trim_whitespace_line=true\n" 
			+ "ro.evvono.vlogdt" + "/format.whitespace.compact_consecutive_empty_lines=false\n" 
			+ "ro.evvono.vlogdt" + "/format.whitespace.maximum_nof_consecutive_empty_lines=1\n" 
			+ "ro.evvono.vlogdt" + "/format.indent.begin=1\n" 
			+ "ro.evvono.vlogdt" + "/format.indent.else=1\n" 
			+ "ro.evvono.vlogdt" + "/format.indent.params=1\n" 
			+ "ro.evvono.vlogdt" + "/format.indent.preproc=1\n" 
			+ "ro.evvono.vlogdt" + "/format.indent.skip.ml.macro.definitions=false\n" 
			+ "ro.evvono.vlogdt" + "/format.indent.preserve_sl_comment_column_zero=true\n" 
			+ "ro.evvono.vlogdt" + "/format.indent.multiline_comments=true\n" 
			+ "ro.evvono.vlogdt" + "/format.indent.skip_assigns=false\n" 
			+ "ro.evvono.vlogdt" + "/format.indent.add_new_line_after_begin_and_before_end=false\n" 
			+ "ro.evvono.vlogdt" + "/format.indent.add_new_line_after_end=false\n" 
			+ "ro.evvono.vlogdt" + "/format.indent.no_indent_keywords=\n" 
			+ "ro.evvono.vlogdt" + "/format.indent.ignore_lines=\n" 
			+ "ro.evvono.vlogdt" + "/format.indent.implicit_semi_macros="
			+ "ovm_info(), ovm_warning(), ovm_error(), ovm_fatal(), ovm_create(), ovm_create_on()" 
			+ ", ovm_do(), ovm_do_pri(), ovm_do_with(), ovm_do_pri_with(), ovm_do_on()" 
			+ ", ovm_do_on_pri(), ovm_do_on_with(), ovm_do_on_pri_with(), ovm_do_seq()" 
			+ ", ovm_do_seq_with(), ovm_send(), ovm_send_pri(), ovm_rand_send(), ovm_rand_send_pri()" 
			+ ", ovm_rand_send_with(), ovm_rand_send_pri_with(), ovm_do_callbacks(), ovm_do_obj_callbacks()" 
			+ ", ovm_do_task_callbacks(), ovm_do_callbacks_exit_on(), ovm_do_obj_callbacks_exit_on()" 
			+ ", ovm_cb_trace(), ovm_cb_trace_noobj(), uvm_info(), uvm_warning(), uvm_error(), uvm_fatal()" 
			+ ", uvm_create(), uvm_create_on(), uvm_create_seq(), uvm_do(), uvm_do_pri(), uvm_do_with()" 
			+ ", uvm_do_pri_with(), uvm_do_on(), uvm_do_on_pri(), uvm_do_on_with(), uvm_do_on_pri_with()"
			+ ", uvm_do_seq(), uvm_do_seq_with(), uvm_send(), uvm_send_pri(), uvm_rand_send()" 
			+ ", uvm_rand_send_pri(), uvm_rand_send_with(), uvm_rand_send_pri_with(), uvm_register_cb()" 
			+ ", uvm_set_super_type(), uvm_do_callbacks(), uvm_do_obj_callbacks()" 
			+ ", uvm_do_callbacks_exit_on(), uvm_do_obj_callbacks_exit_on()" 
			+ ", uvm_cb_trace(), uvm_cb_trace_noobj()\n"
			+ "ro.evvono.vlogdt" + "/format.indent.open_scope_macros=\n"
			+ "ro.evvono.vlogdt" + "/format.indent.close_scope_macros=\n"
			+ "ro.evvono.vlogdt" + "/format.vertical_align=false\n"
			+ "ro.evvono.vlogdt" + "/format.vertical_align.independent_ifdefs=false\n"
			+ "ro.evvono.vlogdt" + "/format.vertical_align.tokens=\\=,<\\=\n"
			+ "ro.evvono.vlogdt" + "/format.vertical_align.consecutive_lines=false\n"
			+ "ro.evvono.vlogdt" + "/format.vertical_align.paren=false\n"
			+ "ro.evvono.vlogdt" + "/format.vertical_align.curly=false\n"
			+ "ro.evvono.vlogdt" + "/format.vertical_align.sl_comments=false\n"
			+ "ro.evvono.vlogdt" + "/format.vertical_align.vregex=\n"
			+ "ro.evvono.vlogdt" + "/format.line_wrap=false\n"
			+ "ro.evvono.vlogdt" + "/format.line_wrap.threshold=80\n"
			+ "ro.evvono.vlogdt" + "/format.line_wrap.ml_comments=false\n"
			+ "ro.evvono.vlogdt" + "/format.line_wrap.sl_comments=false\n" 
			+ "ro.evvono.vlogdt" + "/format.pre_external=false\n" 
			+ "ro.evvono.vlogdt" + "/format.pre_external.command=pre_format_code %f\n"
			+ "ro.evvono.vlogdt" + "/format.post_external=false\n" 
			+ "ro.evvono.vlogdt" + "/format.post_external.command=post_format_code %f\n"
			+ "ro.evvono.vlogdt" + "/format.external=false\n" 
			+ "ro.evvono.vlogdt" + "/format.external.command=format_code %f.";
	
	
	// Shared int cache keyed by preference name. The preferences objects fill it, and beforeExecute() and
	// runCheck clear it.
	private final Map<String, Integer> intOptionCache = new HashMap<>();
	
	// Boolean counterpart of intOptionCache, filled by getBooleanPref and cleared at the same
	// points.
	private final Map<String, Boolean> booleanOptionCache = new HashMap<>();
	
	// String counterpart, filled by getStringPref. Two keys are never stored in it, so those are
	// looked up again on every call.
	private final Map<String, String> stringOptionCache = new HashMap<>();
	
	// Parameter name compared in formatRulesetParameterWithUserValue, getRulesetValues and
	// setRulesetValue, which give this one parameter special handling.
	private static final String PREFERENCES_FILE_PARAM = "preferencesFile";

	/**
	 * Keys contain preference names, values their corresponding value
	 */
	private Map<String, String> userPreferences;
	
	/**
	 * Contains the part of the ruleset value of preferencesFile that follows its first line
	 */
	private String preferencesContent;
	
	// Rule Parameters
	@CheckParameter(
			name = PREFERENCES_FILE_PARAM,
			description = "Use preferences defined in <preferencesFile>. DVT for VSCode and for Eclipse preferences file "
					+ "formats are supported\n"
					+ "The preferences in Eclipse format used by this rule with their corresponding default value are:\n"
					+ Check_SVTB_1_0.DEFAULT_PREFERENCES,
			defaultValue = "", 
			type = CheckParameterType.STRING, 
			required = CheckParameterRequired.OPTIONAL)
	protected String preferencesFilePath;

	public Check_SVTB_1_0(final OVMProject project, final OVMComplianceCategory parentCategory) {
		super(project, parentCategory);
	}

	// Builds the ruleset line for one parameter. Other parameters go to the base implementation.
	// preferencesFile gets its own text so the user value can show the preferences themselves
	// rather than just the path.
	@Override
	protected String formatRulesetParameterWithUserValue(final String name, final String defaultValue,
			final String valueFormat, final String description, final boolean isOptional) {
		if(!name.equals(Check_SVTB_1_0.PREFERENCES_FILE_PARAM)) {
			return super.formatRulesetParameterWithUserValue(name, defaultValue, null, description, isOptional);
		}
		
		StringBuilder builder = new StringBuilder();
		
		if (isOptional) {
			builder.append(" : [optional] " + description);
		} else {
			builder.append(" : [mandatory] " + description);
		}
		if(!defaultValue.isEmpty()) {
			builder.append(" Default value: " + defaultValue + ".");
		} else {
			builder.append(" No default value.");
		}
		
		// Before runCheck has run, userPreferences is null and the text kept by setRulesetValue is
		// shown. Afterwards the path and the parsed map are shown through onElement, so the output
		// depends on whether the check has executed.
		if(userPreferences == null) {
			if(!preferencesFilePath.isEmpty()) {
				builder.append(" User value: " + "\n" + this.preferencesContent);
			}
		} else {
			if(getRulesetValue(name) != null) {
				builder.append(" User value: " + onElement());
			}
		}
		
		builder.append('\n');
		// Example: with vendorPrefix "uvm", a description mentioning xvm_info prints uvm_info, and
		// XVM prints UVM.
		return name + builder.toString().replace("xvm", this.vendorPrefix).replace("XVM", this.vendorPrefix.toUpperCase());
	}
	
	// Renders the parsed preferences as a "Reading from file:" line followed by one key=value line
	// per entry; for {tabWidth=2} it yields "\nReading from file: <path>\ntabWidth=2". Entries
	// come from a HashMap, so their order is not fixed. Requires userPreferences to be non-null.
	private String onElement() {
		StringBuilder builder = new StringBuilder();
		builder.append("\nReading from file: " + this.preferencesFilePath);
		for(Map.Entry<String, String> entry: userPreferences.entrySet()) {
			builder.append("\n" + entry.getKey() + "=" + entry.getValue());
		}
		return builder.toString();
	}
	
	@Override
	public Map<String, String> getRulesetValues() {
		// Copies the base values into a LinkedHashMap so their order is kept and the base map is
		// not changed when the preferencesFile value is extended below.
		Map<String, String> map = new LinkedHashMap<>(super.getRulesetValues());
		String parameterPreferenceFile = map.get(Check_SVTB_1_0.PREFERENCES_FILE_PARAM);
		
		// The parsed preferences are appended only once runCheck has filled userPreferences;
		// before that the value is returned as configured.
		if(parameterPreferenceFile != null && userPreferences != null) {
			StringBuilder builder = new StringBuilder(parameterPreferenceFile);
			builder.append(onElement());
			map.put(Check_SVTB_1_0.PREFERENCES_FILE_PARAM, builder.toString());
		}
		
		return map;
	}
	
	@Override
	public void setRulesetValue(final String key, final String val) {
		
		// A multi-line preferencesFile value holds the path on its first line;
		// the remaining lines are kept separately.
		if (userPreferences == null && Check_SVTB_1_0.PREFERENCES_FILE_PARAM.equals(key)) {
			// A value containing a newline is split only while userPreferences is still null, that
			// is, before the first runCheck. Example: "prefs.ini\ntabWidth=2" stores the path
			// "prefs.ini" as the parameter and keeps "tabWidth=2" in preferencesContent for
			// display. Values without a newline, and all values after runCheck, pass through
			// unchanged.
			int pos = val.indexOf("\n");
			if(pos != -1) {
				String parameterPath = val.substring(0, pos);
				this.preferencesContent = val.substring(pos + 1);
				super.setRulesetValue(key, parameterPath);
				return;
			}
		}
		
		super.setRulesetValue(key, val);
	}
	
	// Each configuration failure below adds one error and ends the run before any project file is
	// read.
	@Override
	public void runCheck() {
		// A new empty map on each run, even when no file is configured. From here on
		// setRulesetValue stops splitting, and the display methods show the parsed map.
		this.userPreferences = new HashMap<>();
		VlogSourceViewerConfiguration sourceViewerConfiguration = new VlogSourceViewerConfiguration();
		VerrissimoVlogFormattingPreferences formatterPreferences;

		if (this.preferencesFilePath.isEmpty()) {
			// Without a file, null settings make applyFormattingSettings use tab size 4 and tabs,
			// and store the default align tokens in the plugin preference store. The no-argument
			// preferences class then falls back to store defaults for every lookup.
			applyFormattingSettings(sourceViewerConfiguration, null);
			formatterPreferences = new VerrissimoVlogFormattingPreferences();
		} else {
			// With the RETURN_NULL policy an unresolvable variable gives null, which is reported
			// as a configuration error.
			String settingsFilePath = LintUtils.replaceSystemVariables(this.project.getProject(),
					this.preferencesFilePath, DVTUtilsCommon.ReplaceSysvarsPolicy.RETURN_NULL);

			if (settingsFilePath == null) {
				addConfigError("Rule parameter '" + this.preferencesFilePath
						+ "' contains invalid system variable!", true);
				return;
			}

			// Returns null when the .ini or .json file cannot be loaded. A path with any other
			// extension yields an empty map, so defaults apply.
			this.userPreferences = parsePreferences(settingsFilePath);

			if(this.userPreferences == null) {
				addConfigError("Could not parse preferences!", true);
				return;
			}

			// True means an error about an external script command has already been added, so
			// nothing is formatted.
			if(validateExternalScripts(this.userPreferences)) {
				return;
			}

			// Must come before the preferences object is built, because applyVerticalAlignTokens
			// may add format.vertical_align.tokens to this same map, which the preferences object
			// then reads.
			applyFormattingSettings(sourceViewerConfiguration, this.userPreferences);
			formatterPreferences = new VerrissimoVlogFormattingPreferences(this.userPreferences);
		}

		// The viewer argument is null, so the formatter depends only on the configuration set
		// above and on formatterPreferences.
		IContentFormatter formatter = sourceViewerConfiguration.createContentFormatter(null, formatterPreferences);

		// Any other formatter type cannot be driven by the loop below, so a single hit with a null
		// macro info is added and no file is checked.
		if (!(formatter instanceof DVTContentFormatter)) {
			addMacroHit((VlogMacroInfo)null, "Could not format project!");
			return;
		}

		for (ParserPath parserPath : this.project.getAllImportedFiles()) {
			// Files the project reports through isOVMFile, matched by normalized canonical path,
			// are skipped before the timeout check.
			if (this.project.isOVMFile(Utils.getInstance().toNormalizedString(parserPath.getCanonicalPath()))) {
				continue;
			}

			// Called once per remaining file, so a long project can be stopped between files.
			checkTimeout();
			
			// Do not process file if it has been prewaived
			if (isPreWaived(parserPath)) {
				continue;
			}

			// Two documents are built from the same text. Only the copy is formatted, over its
			// whole length, so the untouched one stays available for the line comparison.
			String sourceText = DVTFileUtils.getInstance().readFile(new File(parserPath.path));
			IDocument document = new Document(sourceText);
			IDocument documentCopy = new Document(sourceText);
			((DVTContentFormatter) formatter).format(documentCopy, new Region(0, documentCopy.getLength()));
			// Holds at most three entries, keyed by 1-based line number in increasing order.
			LinkedHashMap<Integer, DiffRow> diffRows = computeDiffRows(document, documentCopy);

			if (diffRows.isEmpty()) {
				continue;
			}

			// The first key is the lowest differing line, so the hit is placed there. The
			// formatted text is attached for the autofix to apply.
			Set<Integer> keys = diffRows.keySet();
			if (keys != null && !keys.isEmpty()) {
				addHit(parserPath, keys.iterator().next(), formatDiffReport(diffRows), null, 
						new VerissimoAutofixAdditionalInfo(documentCopy.get()));
			}
		}

		// The formatter stops listening to preferences only when the loop completes. An early return above, or a
		// cancellation, skips this call.
		((DVTContentFormatter) formatter).unregisterPreferenceListener();
	}

	// Returns true after adding a configuration error, and false when the command is usable. The
	// value is split on single spaces and must be exactly the script path followed by %f. "fmt.sh
	// %f" passes if fmt.sh exists and is executable, while "fmt.sh -q %f", or a path containing a
	// space, fails the count. A relative path is resolved against the process working directory,
	// as java.io.File does.
	private boolean validateScriptPreference(String preferenceName, String preferenceValue) {
		String[] strParams = preferenceValue.split(" ");
		if(strParams.length != 2) {
			addConfigError("The preference `" + preferenceName + "` requires exactly 2 parameters: the path to the "
					+ "script and the \"%f\" placeholder!", true);
			return true;
		}
		if(!strParams[1].equals("%f")) {
			addConfigError("The second parameter of the preference `" + preferenceName 
					+ "` needs to be exactly \"%f\"!", true);
			return true;
		}
		File file = new File(strParams[0]);
		if(!file.exists()) {
			addConfigError("The script file specified in the preference `" + preferenceName 
					+ "` does not exist!", true);
			return true;
		}
		if(!file.canExecute()) {
			addConfigError("The script file specified in the preference `" + preferenceName 
					+ "` does not have the right permissions and cannot be executed!", true);
			return true;
		}
		return false;
	}
	
	// Checks only those of the three command keys that are present in the map, in this order, and
	// stops at the first invalid one. The keys are checked whether or not the matching
	// external-format switch is enabled.
	private boolean validateExternalScripts(Map<String, String> userPreferences) {
		String[] extScriptOptions = {
			"format.pre_external.command",
			"format.post_external.command",
			"format.external.command"
		};
		for(String option : extScriptOptions) {
			if(userPreferences.containsKey(option)) {
				String value = userPreferences.get(option);
				if(validateScriptPreference(option, value)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Try to parse settingsFilePath as Eclipse file or DVT for VSCode preferences
	 * file.
	 * 
	 * @param formattingSettingsFilePath
	 *            Verrissimo settings file path
	 * @return null if there are any errors or the list of parsed preferences
	 */
	private Map<String, String> parsePreferences(String formattingSettingsFilePath) {
		
		// Keys in the returned map are bare preference names, without a node or settings prefix,
		// which is the form the tab, alignment and preferences-class lookups use.
		Map<String, String> loadedPreferences = new HashMap<String, String>();

		if (formattingSettingsFilePath.endsWith(".ini")) {
			// this is an Eclipse file
			Properties properties = loadIniFile(formattingSettingsFilePath);

			if (properties == null) {
				// load failed
				return null;
			}

			// iterate through all settings
			for (Map.Entry<Object, Object> entry : properties.entrySet()) {
				String value = (String) entry.getValue();

				if (value == null) {
					continue;
				}

				// split the key into node and preference name
				String[] nodeAndKey = EclipsePreferences.decodePath((String) entry.getKey());

				// decodePath splits a key such as org.eclipse.ui.editors/tabWidth into its node
				// path and preference name; entries missing either part are skipped.
				if (nodeAndKey[0] == null || nodeAndKey[1] == null) {
					continue;
				}

				// keep only vlogdt and editors preferences
				if ("ro.evvono.vlogdt".equals(nodeAndKey[0]) || EDITORS_PLUGIN_ID.equals(nodeAndKey[0])) {
					// Preferences under other nodes in the same file are dropped.
					loadedPreferences.put(nodeAndKey[1], value);
				}
			}
		} else if (formattingSettingsFilePath.endsWith(".json")) {
			// this is a DVT for VSCode file
			JSONObject dvtFileSettings = loadJsonFile(formattingSettingsFilePath);
			// Reassigned for each key by whichever value branch runs, and read only after one of
			// them has run.
			StringBuilder sb = null;

			if (dvtFileSettings == null) {
				// load failed
				return null;
			}

			@SuppressWarnings("unchecked")
			Iterator<String> keys = dvtFileSettings.keys();
			// Built without user values only to get the vertical-align pattern names, mapped from
			// end text to start text, for translating the JSON pattern keys below.
			Map<String, String> vAlignMap = new VerrissimoVlogFormattingPreferences().getVerticalAlignPatternMap();

			while (keys.hasNext()) {
				String key = keys.next();
				// VSCode setting names are translated to Eclipse preference names, and the DVT
				// mapper is tried below as a fallback. A key that neither maps is dropped after
				// its value has been converted.
				String preferenceName = VlogPreferenceMapper.INSTANCE.getEclipsePreference(key);

				try {
					Object value = dvtFileSettings.get(key);

					if (value instanceof JSONObject) {
						// multiple boolean values
						JSONObject objectValue = (JSONObject) value;
						@SuppressWarnings("unchecked")
						Iterator<String> it = objectValue.keys();
						sb = new StringBuilder();
						while (it.hasNext()) {
							String k = it.next();
							Object v = objectValue.get(k);
							if (!(v instanceof Boolean) || !((Boolean) v).booleanValue()) {
								continue;
							}
							// The substring spans the whole literal, so this matches only the
							// verticalAlignPatterns key, whose entry names are replaced by their
							// pattern text through vAlignMap.
							if (key.equals("DVT.textEditor.systemVerilog.formatting.verticalAlignment.verticalAlignPatterns"
									.substring(0, ("DVT.textEditor.systemVerilog.formatting."
											+ "verticalAlignment.verticalAlignPatterns").length()))) {
								k = vAlignMap.get(k);
							}
							sb.append(k);
							if (it.hasNext()) {
								sb.append(", ");
							}
						}
					} else if (value instanceof JSONArray) {
						// An array value is joined with ", ", so ["a", "b"] becomes "a, b".
						JSONArray array = (JSONArray) value;
						sb = new StringBuilder();
						for (int i = 0; i < array.length(); i++) {
							sb.append(array.get(i).toString());
							if (i < array.length() - 1) {
								sb.append(", ");
							}
						}
					} else {
						// Labelled choices become their number; for example, the indentation.else
						// label "On a new line and indent" becomes "4". A result of 0 means no
						// mapping, so numbers, booleans and other strings keep their toString
						// text.
						int iValue = mapEnumValue(key, value);
						if (iValue != 0) {
							sb = new StringBuilder();
							sb.append(iValue);
						} else {
						sb = new StringBuilder(value.toString());
						}
					}
					
					if (preferenceName == null) {
						preferenceName = DVTPreferenceMapper.INSTANCE.getEclipsePreference(key);
					}
					
					if (preferenceName != null) {
						loadedPreferences.put(preferenceName, sb.toString());
					}
				} catch (JSONException e) {
					// A JSON error affects only the current key. It is logged, and the remaining
					// keys are still read.
					this.project.notifyCheckException(this, e);
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}

		return loadedPreferences;
	}
	// Maps a display label to its 1-based position in the label list of one of four indentation
	// settings. Returns 0 for any other key or an unmatched label, which parsePreferences treats
	// as keeping the raw text. Matching is exact and case-sensitive.
	private int mapEnumValue(String key, Object value) {
		if( key.equals("DVT.textEditor.systemVerilog.formatting.indentation.optionalBegin")) {
			if (value.toString().equals("Leave as is"))
				return 1;
			if (value.toString().equals("On a new line"))
				return 2;
			if (value.toString().equals("On the same line"))
				return 3;
		} else if (key.equals("DVT.textEditor.systemVerilog.formatting.indentation.else")) {
			if (value.toString().equals("Leave as is"))
				return 1;
			if (value.toString().equals("On a new line"))
				return 2;
			if (value.toString().equals("On the same line"))
				return 3;
			if (value.toString().equals("On a new line and indent"))
				return 4;
		} else if (key.equals("DVT.textEditor.systemVerilog.formatting.indentation.parameters")) {
			if (value.toString().equals("Leave as is"))
				return 1;
			if (value.toString().equals("One per line (open parenthesis on the same line)"))
				return 2;
			if (value.toString().equals("One per line (open parenthesis on the next line)"))
				return 3;
			if (value.toString().equals("More per line"))
				return 4;
		} else if (key.equals("DVT.textEditor.systemVerilog.formatting.indentation.preprocessing")) {
			if (value.toString().equals("Leave as is"))
				return 1;
			if (value.toString().equals("Indent"))
				return 2;
			if (value.toString().equals("Indent and increase indentation level"))
				return 3;			
			if (value.toString().equals("Move at first column"))
				return 4;			
			if (value.toString().equals("Indent and increase indentation level except first"))
				return 5;
		}
		
		return 0;
	}
	/**
	 * Convert the file specified at provided path to a Properties object
	 * 
	 * @param iniFile
	 *            file absolute path
	 * @return {@link Properties} object or NULL if the file cannot be read
	 */
	private Properties loadIniFile(String iniFile) {
		// An unreadable file is reported and gives null, which runCheck turns into its "Could not
		// parse preferences" error.
		File file = new File(iniFile);

		// check file read access
		if (!file.canRead()) {
			addConfigError("Can't read " + file.getPath(), true);
			return null;
		}

		// load Eclipse settings file
		Reader reader = null;
		Properties preferenceFile = new Properties();

		try {
			reader = new BufferedReader(new FileReader(file));
			// Properties.load applies properties-file syntax, including backslash escapes and
			// comment lines starting with # or !.
			preferenceFile.load(reader);
		} catch (FileNotFoundException e) {
			addConfigError("Can't find " + file.getPath(), true);
			this.project.notifyCheckException(this, e);
			DVTLogger.INSTANCE.logError(e);
		} catch (IOException e) {
			addConfigError("I/O exception occured while reading " + file.getPath(), true);
			this.project.notifyCheckException(this, e);
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// The reader is closed even when loading failed. A close error is logged but does not
			// change the result.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					this.project.notifyCheckException(this, e);
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}

		return preferenceFile;
	}

	/**
	 * Convert the file specified at provided path to a JSONObject
	 * 
	 * @param jsonFile
	 *            file absolute path
	 * @return {@link JSONObject} object or NULL on errors
	 */
	private JSONObject loadJsonFile(String jsonFile) {
		// An unreadable file gives null here as well.
		File file = new File(jsonFile);

		// check file read access
		if (!file.canRead()) {
			addConfigError("Can't read " + file.getPath(), true);
			return null;
		}
		
		JSONObject o = null;
		BufferedReader bufferedFileReader = null;
		StringBuilder sb = new StringBuilder();

		try {
			bufferedFileReader = new BufferedReader(new FileReader(file));
			String line = null;
			// readLine drops line terminators, so the lines are joined directly; JSON does not
			// need them between tokens.
			while ((line = bufferedFileReader.readLine()) != null) {
				sb.append(line);
			}
		} catch (FileNotFoundException e) {
			addConfigError("Can't find " + file.getPath(), true);
			this.project.notifyCheckException(this, e);
			DVTLogger.INSTANCE.logError(e);
		} catch (IOException e) {
			addConfigError("I/O exception occured while reading " + file.getPath(), true);
			this.project.notifyCheckException(this, e);
			DVTLogger.INSTANCE.logError(e);
		} finally {
			if (bufferedFileReader != null) {
				try {
					bufferedFileReader.close();
				} catch (IOException e) {
					this.project.notifyCheckException(this, e);
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}

		try {
			// If reading failed, whatever text was collected is still parsed. A parse failure is
			// reported and leaves the result null.
			o = new JSONObject(sb.toString());
		} catch (JSONException e) {
			addConfigError("Exception occured while converting file content to a JSONObject  " + file.getPath(), true);
			this.project.notifyCheckException(this, e);
			DVTLogger.INSTANCE.logError(e);
		}
		return o;
	}

	/**
	 * Applies tab width, spaces for tabs and vertical align tokens settings.
	 */
	private void applyFormattingSettings(VlogSourceViewerConfiguration sourceViewerConfiguration,
			Map<String,String> formatingSettings) {
		// Called before the preferences object is built, since applyVerticalAlignTokens may change
		// the settings map passed here.
		applyTabWidth(sourceViewerConfiguration, formatingSettings);
		applySpacesForTabs(sourceViewerConfiguration, formatingSettings);
		applyVerticalAlignTokens(sourceViewerConfiguration, formatingSettings);
	}
	
	/**
	 * Set the current tab width for sourceViewerConfiguration. If no settings
	 * or no tabWidth setting is provided, then the default value 4 is set.
	 * 
	 * @param sourceViewerConfiguration
	 *            source viewer configuration
	 * @param settings
	 *            Settings from preferences file
	 */
	private void applyTabWidth(VlogSourceViewerConfiguration sourceViewerConfiguration,
			Map<String, String> settings) {
		// Do not set the tab width if sourceViewerConfiguration is null
		if (sourceViewerConfiguration == null) {
			return;
		}

		if (settings == null) {
			// settings file is missing -> set default tabWidth
			sourceViewerConfiguration.setTabSize(4);
			return;
		}
		
		// The bare key, as left by parsePreferences after the node is removed.
		String tabWidthStr = settings.get("tabWidth");

		if(tabWidthStr == null) {
			sourceViewerConfiguration.setTabSize(4);
			return;
		}

		// A non-numeric tabWidth makes Integer.parseInt throw NumberFormatException, which nothing
		// in this class catches.
		int value = Integer.parseInt(tabWidthStr);

		sourceViewerConfiguration.setTabSize(value);
	}

	/**
	 * Set the current spaces for tabs settings for sourceViewerConfiguration. If
	 * no settings or no spacesForTabs setting is provided, then the default value
	 * false is set.
	 * 
	 * @param sourceViewerConfiguration
	 *            source viewer configuration
	 * @param settings
	 *            Settings from preferences file
	 */
	private void applySpacesForTabs(VlogSourceViewerConfiguration sourceViewerConfiguration,
			Map<String, String> settings) {
		// Do not set spaces for tabs if sourceViewerConfiguration is null
		if (sourceViewerConfiguration == null) {
			return;
		}

		if (settings == null) {
			// settings file is missing -> set default spacesForTabs
			sourceViewerConfiguration.setInsertSpaces(false);
			return;
		}
		
		String spacesForTabsStr = settings.get("spacesForTabs");
		if(spacesForTabsStr == null) {
			sourceViewerConfiguration.setInsertSpaces(false);
			return;
		}

		// Boolean.parseBoolean yields true only for "true" in any letter case; any other text
		// keeps tabs.
		boolean value = Boolean.parseBoolean(spacesForTabsStr);

		sourceViewerConfiguration.setInsertSpaces(value);
	}
	
	/**
	 * Set the vertical align tokens. Without settings the default tokens are
	 * stored in the plugin preference store; otherwise a missing setting is
	 * filled in with the default tokens.
	 * 
	 * @param sourceViewerConfiguration
	 *            source viewer configuration
	 * @param settings
	 *            Settings from preferences file
	 */
	private void applyVerticalAlignTokens(VlogSourceViewerConfiguration sourceViewerConfiguration,
			Map<String, String> settings) {
		// Do nothing if sourceViewerConfiguration is null
		if (sourceViewerConfiguration == null) {
			return;
		}

		// With no map on this path, the default tokens go to the shared plugin preference store,
		// where they stay after the check.
		if (settings == null) {
			// settings file is missing -> set default tokens
			DVTPlugin.getInstance().getLsPreferenceStore().setValue("format.vertical_align.tokens", "=,<=");
			return;
		}
		
		String tabWidthStr = settings.get("format.vertical_align.tokens");

		if(tabWidthStr == null) {
			// Filled in on the user map so that the preferences object built from it sees the
			// default tokens when the file gave none.
			settings.put("format.vertical_align.tokens", "=,<=");
			return;
		}

		settings.put("format.vertical_align.tokens", tabWidthStr);
	}

	/**
	 * Get the text for specified line index.
	 * 
	 * @param document
	 *            current document
	 * @param lineIndex
	 *            line index
	 * @return a list containing line at index [lineIndex]
	 */
	private List<String> getLineText(IDocument document, int lineIndex) {
		// Returns a list holding the text of one line, without its delimiter. The list is empty
		// when the document or its text is null or the index is past the last line. The list form
		// is what DiffRowGenerator takes.
		List<String> lineText = new ArrayList<String>();
		String text;
		IRegion lineRegion;

		try {
			if (document == null) {
				return lineText;
			}

			text = document.get();

			if (text == null) {
				return lineText;
			}

			if (lineIndex >= document.getNumberOfLines()) {
				return lineText;
			}

			// getLineInformation excludes the line delimiter, so lines that differ only in CRLF
			// versus LF compare equal.
			lineRegion = document.getLineInformation(lineIndex);

			if (lineRegion != null) {
				int lineOffset = lineRegion.getOffset();
				lineText.add(text.substring(lineOffset, lineOffset + lineRegion.getLength()));
				return lineText;
			}
		} catch (BadLocationException exception) {
			// A bad location is logged, and the empty list is returned.
			this.project.notifyCheckException(this, exception);
			DVTLogger.INSTANCE.logError(exception);
		}

		return lineText;
	}

	/**
	 * Compute the diff rows between document and documentCopy.
	 * 
	 * @param document
	 *            current document
	 * @param documentCopy
	 *            document copy
	 * @return a linked hash map with (line number, DiffRow) pairs
	 */
	private LinkedHashMap<Integer, DiffRow> computeDiffRows(IDocument document,
			IDocument documentCopy) {
		LinkedHashMap<Integer, DiffRow> output;

		try {
			// Uses default generator settings. Each call below compares one original line with the
			// formatted line at the same index.
			DiffRowGenerator generator = DiffRowGenerator.create().build();
			output = new LinkedHashMap<Integer, DiffRow>();
			List<DiffRow> diffRows;
			DiffRow diffRow;

			// Lines are paired by index up to the shorter document's line count; lines past that
			// count in either document are not compared.
			int lowerDocumentLinesNo = Math.min(document.getNumberOfLines(),
					documentCopy.getNumberOfLines());

			for (int i = 0; i < lowerDocumentLinesNo; i++) {
				diffRows = generator.generateDiffRows(getLineText(document, i), getLineText(documentCopy, i));

				for (int k = 0; k < diffRows.size(); k++) {
					diffRow = diffRows.get(k);
					if(diffRow != null && diffRow.getTag() != DiffRow.Tag.EQUAL) {
						output.put(i + 1, diffRow);
					}
				}
				
				// Stops once three lines differ, which is as many as the report shows.
				if (output.size() > 2) {
					return output;
				}
			}
		} catch (Exception e) {
			// Any failure is logged and an empty map returned, which runCheck treats as a file
			// with no differences.
			this.project.notifyCheckException(this, e);
			DVTLogger.INSTANCE.logError(e);
			return new LinkedHashMap<>();
		}

		return output;
	}

	/**
	 * Format the diff rows obtained between document and documentCopy
	 * as a String.
	 * 
	 * @param diffRows
	 *            diff rows obtained between document and documentCopy
	 * @return {@link String} report, empty if there are no diff rows
	 */
	private String formatDiffReport(LinkedHashMap<Integer, DiffRow> diffRows) {
		StringBuilder stringBuilder = new StringBuilder();
		Set<Integer> keys = diffRows.keySet();
		
		if (keys == null || keys.isEmpty()) {
			return "";
		}

		// iterate through first three diff rows
		int count = 0;
		DiffRow currentLine;
		String leftUnformattedLine;
		String rightFormattedLine;

		for (Integer key : keys) {
			currentLine = diffRows.get(key);

			if(currentLine == null) {
				continue;
			}
			// Checked before a line is written, so at most three lines appear even if the map held
			// more.
			if(count == 3) {
				break;
			}
			
			leftUnformattedLine = currentLine.getOldLine();
			rightFormattedLine = currentLine.getNewLine();
			
			// Rows lacking either side are skipped without using one of the three slots.
			if (leftUnformattedLine == null || rightFormattedLine == null) {
				continue;
			}
			if (leftUnformattedLine.isEmpty()) {
				stringBuilder.append("\nLine " + key + " is empty and it ");
			} else {
				stringBuilder.append("\nLine " + key + ":\n");
				stringBuilder.append(leftUnformattedLine + "\n");
			}
			if (rightFormattedLine.isEmpty()) {
				stringBuilder.append("should be empty.\n");
			} else {
				stringBuilder.append("should be:\n");
				stringBuilder.append(currentLine.getNewLine() + "\n");
			}
			count++;
		}
	
		// The trailing "..." is added whatever the number of lines shown.
		stringBuilder.append("...\n");

		return "Several lines in this file are not formatted correctly.\n" + stringBuilder.toString();
	}

	/**
	 * A null path counts as prewaived; otherwise the project's waivers decide.
	 */
	public boolean isPreWaived(ParserPath parserPath) {
		// A null path counts as waived, so runCheck skips it instead of reading a file.
		if (parserPath == null) {
			return true;
		}
		
		return this.project.getProjectWaivers().isPathWaived(parserPath, this);
	}
	
	/**
	 * Extends {@link VlogFormattingPreferences} in order to take into account user's settings.
	 * If a user's setting cannot be found, a default preference value definition is used instead.
	 * 
	 */
	private class VerrissimoVlogFormattingPreferences extends VlogFormattingPreferences {
		
		/**
		 * Null when built with the no-argument constructor, so every lookup then falls back to the
		 * preference store defaults.
		 */
		private Map<String, String> userValues;

		public VerrissimoVlogFormattingPreferences(){
			super();
		}
		
		/**
		 * userValues can only be set after super() returns, so the caches are cleared and the
		 * derived settings reloaded here. Because the caches belong to the outer check, this also
		 * discards values cached by any other instance, such as the one parsePreferences builds
		 * for the pattern names.
		 */
		public VerrissimoVlogFormattingPreferences(Map<String, String> values){
			super();
			this.userValues = values;
			
			invalidateLocalCache();
			loadNoIndentFlags();
			updateVerticalAlignTokens();
			initVRegExDefinitions();
		}

		/** Drops the values the base constructor cached while the user values were not yet set. */
		private void invalidateLocalCache() {
			Check_SVTB_1_0.this.intOptionCache.clear();
			Check_SVTB_1_0.this.booleanOptionCache.clear();
			Check_SVTB_1_0.this.stringOptionCache.clear();
		}
		
		/**
		 * The lookup order is cache, then user map, then plugin store default. The found value is
		 * cached, so later calls skip both maps.
		 */
		@Override
		public String getStringPref(String preferenceName) {
			// first check the cache
			if (Check_SVTB_1_0.this.stringOptionCache.containsKey(preferenceName)) {
				return Check_SVTB_1_0.this.stringOptionCache.get(preferenceName);
			}
			
			// if the preferenceName was not found in the cache,
			// check in the user's settings
			String value;
			if (this.userValues != null && this.userValues.containsKey(preferenceName)) {
				value = this.userValues.get(preferenceName);
			}
			// use the default settings
			else {
				value = this.getPlugin().getPreferenceStore().getDefaultString(preferenceName);
			}

			// These two keys are resolved afresh on every call instead of being cached.
			if (
					!preferenceName.equals("format.indent.no_indent_keywords") &&
					!preferenceName.equals("format.vertical_align.vregex")
				) {
				Check_SVTB_1_0.this.stringOptionCache.put(preferenceName, value);
			}
			
			return value;
		}

		@Override
		public boolean getBooleanPref(String key) {
			// first check the cache
			if (Check_SVTB_1_0.this.booleanOptionCache.containsKey(key)) {
				return Check_SVTB_1_0.this.booleanOptionCache.get(key);
			}
			
			// if the key was not found in the cache,
			// check in the user's settings
			boolean value;
			if (this.userValues != null && this.userValues.containsKey(key)) {
				// Boolean.parseBoolean turns any user text other than "true", ignoring case, into
				// false, and that false is cached.
				value = Boolean.parseBoolean(this.userValues.get(key));
			}
			// use the default settings
			else {
				value = this.getPlugin().getPreferenceStore().getDefaultBoolean(key);
			}

			Check_SVTB_1_0.this.booleanOptionCache.put(key, value);
			return value;
		}

		@Override
		public int getIntPref(String key) {
			// first check the cache
			if (Check_SVTB_1_0.this.intOptionCache.containsKey(key)) {
				return Check_SVTB_1_0.this.intOptionCache.get(key);
			}
			
			// if the key was not found in the cache,
			// check in the user's settings
			int value;
			if (this.userValues != null && this.userValues.containsKey(key)) {
				// A non-numeric user value makes Integer.parseInt throw NumberFormatException out
				// of this getter.
				value = Integer.parseInt(this.userValues.get(key));
			}
			// use the default settings
			else {
				value = this.getPlugin().getPreferenceStore().getDefaultInt(key);
			}
			
			Check_SVTB_1_0.this.intOptionCache.put(key, value);
			return value;
		}

		@Override
		public boolean isTabsUsed() {
			// Tabs are used exactly when spacesForTabs resolves to false.
			return !getBooleanPref("spacesForTabs");
		}

		/**
		 * Maps each regex definition's end text to its start text. If two definitions share an end
		 * text, the later one wins.
		 */
		public Map<String, String> getVerticalAlignPatternMap() {
			Map<String, String> map = new HashMap<String, String>();

			for (CFVRegExBaseDefinition definition : getVRegExDefinitions()) {
				map.put(definition.getEndText(), definition.getStartText());
			}
			return map;
		}

		/**
		 * Shares the "tabWidth" entry of the int cache with getIntPref, so whichever of the two
		 * resolves it first fixes the value for both until the cache is cleared. Without a cached
		 * or user value it uses 4, not a store default.
		 */
		@Override
		public int getIndentSize() {
			// first check the cache
			String key = "tabWidth";
			if (Check_SVTB_1_0.this.intOptionCache.containsKey(key)) {
				return Check_SVTB_1_0.this.intOptionCache.get(key);
			}
			
			// if the key was not found in the cache,
			// check in the user's settings
			int value;
			if (this.userValues != null && this.userValues.containsKey(key)) {
				value = Integer.parseInt(this.userValues.get(key));
			}
			// use the default value
			else {
				value = 4;
			}
			
			Check_SVTB_1_0.this.intOptionCache.put(key, value);
			return value;
		}
		
	}

	// Clears the three caches at the start of each execution so that values resolved with an
	// earlier preference set are not reused.
	@Override
	public void beforeExecute() {
		super.beforeExecute();
		this.intOptionCache.clear();
		this.booleanOptionCache.clear();
		this.stringOptionCache.clear();
	}
}
