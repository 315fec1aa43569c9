/*
 * Translates formatting, diagram and field-operation preference values between the JSON form the
 * client sends and the internal Boolean, String and Integer form, in both directions.
 * getDVTPreferenceValue turns a JSON element into an internal value, and getVSCodePreferenceValue
 * turns an internal value back into JSON. Many settings are text labels stored as small integer
 * codes through paired ToInt and ToString helpers, so each pair must stay inverse. The no-indent
 * and vertical-align settings also change enabled flags on definitions held by the formatting
 * preferences from LSPreferencesManager. convertEncoding maps encoding ids on its own and warns
 * the client when it has to fall back.
 */
package ro.evvono.dvt.ls.preferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.BitfieldViewMode;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.RelationOption;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFNoIndentDefinition;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExBaseDefinition;

/**
 * The single INSTANCE holds no fields of its own; the state it reads and changes lives in
 * LSPreferencesManager and the CFPreferences objects it returns.
 */
public enum PreferenceValuesMapper {
	INSTANCE;

	/**
	 * The labels are matched with equals, so they must match the client's option text exactly,
	 * including case and spacing.
	 */
	public static final String LEAVE_AS_IS = "Leave as is";
	public static final String NEW_LINE = "On a new line";
	public static final String SAME_LINE = "On the same line";
	public static final String NEW_LINE_AND_INDENT = "On a new line and indent";
	public static final String ONE_PER_LINE_OPEN_PAREN_NEXT_LINE = "One per line (open parenthesis on the next line)";
	public static final String ONE_PER_LINE_OPEN_PAREN_SAME_LINE = "One per line (open parenthesis on the same line)";
	public static final String MORE_PER_LINE = "More per line";
	public static final String INDENT = "Indent";
	public static final String INDENT_AND_INCREASE_INDENT = "Indent and increase indentation level";
	public static final String INDENT_EXCEPT_FIRST = "Indent and increase indentation level - except first";
	public static final String MOVE_AT_FIRST_COLUMN = "Move at first column";
	public static final String ALL_UPPER_CASE = "All upper case";
	public static final String ALL_LOWER_CASE = "All lower case";

	/**
	 * Names with a special mapping return from the switch; any other name falls through to the
	 * generic mapping by JSON type below. The label cases call getAsString, so they expect a
	 * string primitive.
	 */
	public Object getDVTPreferenceValue(String preferenceName, JsonElement preferenceValue, LanguageKind languageKind) {
		switch (preferenceName) {
		// special mappings
		case "uvm_field_operations":
		// The value is an object of operation name to boolean, and it becomes a comma list of the
		// enabled names, e.g. {"a":true,"b":false,"c":true} gives "a,c,".
		case "ovm_field_operations":
			return enabledKeysToString(preferenceValue);
		case "format.indent.no_indent_keywords": {
			// The flags are applied to the shared definitions first, so the string read back from
			// the same preferences object reflects them; with no preferences for the language the
			// result is null.
			applyNoIndentPreferences(preferenceValue, languageKind);
			CFPreferences fp = LSPreferencesManager.INSTANCE.getFormattingPreference(languageKind);
			return (fp == null ? null : fp.getNoIndentKeywordsString());
		}
		case "format.vertical_align.vregex": {
			// The vertical-align patterns follow the same apply-then-read order as the no-indent
			// keywords above.
			applyVRegExPreferences(preferenceValue, languageKind);
			CFPreferences fp = LSPreferencesManager.INSTANCE.getFormattingPreference(languageKind);
			return (fp == null ? null : fp.getVRegExNamesString());
		}
		case "format.indent.preproc":
			return preprocPrefToInt(preferenceValue.getAsString());
		case "format.indent.begin":
			return beginPrefToInt(preferenceValue.getAsString());
		case "format.indent.else":
			return elsePrefToInt(preferenceValue.getAsString());
		case "format.indent.params":
			return paramsPrefToInt(preferenceValue.getAsString());
		case "umldiagrams.uml_children":
			// The second argument names the stored depth, which is read only when the label picks
			// a custom depth.
			return umlDepthValue(preferenceValue.getAsString(), "DVT.diagrams.uML.childrenDepth");
		case "umldiagrams.uml_parents":
			return umlDepthValue(preferenceValue.getAsString(), "DVT.diagrams.uML.parentsDepth");
		case "umldiagrams.uml_associations":
			return umlDepthValue(preferenceValue.getAsString(), "DVT.diagrams.uML.associationsDepth");
		case "umldiagrams.uml_direction":
			return umlDirectionToValue(preferenceValue.getAsString());
		case "bitfield.view_mode":
			return bitfieldViewModeToValue(preferenceValue.getAsString());
		case "format.capitalization.keywords":
		case "format.capitalization.attributes":
		case "format.capitalization.data_types":
			return capitalizationToInt(preferenceValue.getAsString());
		case "format.whitespace.add_after":
		case "format.whitespace.add_before":
		case "format.whitespace.remove_nl_after":
		case "format.whitespace.remove_nl_before":
			// A string is passed through and an array is joined with single spaces, e.g. ["(",
			// ","] gives "( ,". Any other element is returned unchanged as JSON.
			if (preferenceValue instanceof JsonPrimitive && ((JsonPrimitive) preferenceValue).isString()) {
				return preferenceValue.getAsString();
			} else if (preferenceValue instanceof JsonArray) {
				return joinWithSpace((JsonArray) preferenceValue);
			} else {
				return preferenceValue;
			}
		}

		// default mapping
		if (preferenceValue instanceof JsonPrimitive) {
			if (((JsonPrimitive) preferenceValue).isBoolean()) {
				return (preferenceValue).getAsBoolean();
			} else if (((JsonPrimitive) preferenceValue).isString()) {
				return (preferenceValue).getAsString();
			} else if (((JsonPrimitive) preferenceValue).isNumber()) {
				// Numbers become int, truncating any fraction, e.g. 2.7 gives 2.
				return (preferenceValue).getAsNumber().intValue();
			}
		} else if (preferenceValue instanceof JsonArray) {
			// Only primitive array items are kept, e.g. ["a","b"] gives "a,b".
			return joinWithComma((JsonArray) preferenceValue);
		} else if (preferenceValue instanceof JsonNull) {
			return null;
		}
		return preferenceValue;
	}

	/**
	 * A null field gives an empty string. Otherwise the field must be a JsonObject with boolean
	 * values, and every enabled key is followed by a comma, including the last one.
	 */
	private String enabledKeysToString(JsonElement field) {
		if (field == null) {
			return "";
		}

		Set<Map.Entry<String, JsonElement>> entrySet = ((JsonObject) field).entrySet();
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, JsonElement> entry : entrySet) {
			String key = entry.getKey();
			Boolean isSet = entry.getValue().getAsBoolean();
			if (isSet) {
				sb.append(key).append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * Reverse of getDVTPreferenceValue, keyed by internal preference names. Each special case
	 * casts the value to the type its setting stores, and any other name goes to the generic
	 * mapping by Java type.
	 */
	public JsonElement getVSCodePreferenceValue(String preferenceName, Object preferenceValue) {
		switch (preferenceName) {
		// special mappings
		case "DVT.XVM FieldEditor.systemVerilog.UVM FieldOperations":
		case "DVT.XVM FieldEditor.systemVerilog.OVM FieldOperations":
			// Only enabled operations appear in the result; ones stored as disabled are absent
			// rather than false.
			return fieldOpsToJsonObject(preferenceValue);
		case "DVT.textEditor.vHDL.formatting.verticalAlignment.verticalAlignPatterns":
			return convertVRegExToJsonObject((String) preferenceValue, LanguageKind.VHDL);
		case "DVT.textEditor.systemVerilog.formatting.verticalAlignment.verticalAlignPatterns":
			return convertVRegExToJsonObject((String) preferenceValue, LanguageKind.VLOG);
		case "DVT.textEditor.systemVerilog.formatting.indentation.noIndentKeywords":
			return convertNoIndentToJsonArray((String) preferenceValue, LanguageKind.VLOG);
		case "DVT.textEditor.vHDL.formatting.indentation.noIndentKeywords":
			return convertNoIndentToJsonArray((String) preferenceValue, LanguageKind.VHDL);
		case "DVT.textEditor.vHDL.formatting.indentation.then":
		case "DVT.textEditor.eLanguage.formatting.indentation.curly":
		case "DVT.textEditor.systemVerilog.formatting.indentation.else":
			// All three settings share the else codes, so one converter serves them: 1 and 2 are
			// fixed labels and any other code gives the same-line label.
			return new JsonPrimitive(convertElsePrefToString((int) preferenceValue));
		case "DVT.textEditor.systemVerilog.formatting.indentation.optionalBegin":
			return new JsonPrimitive(convertBeginPrefToString((int) preferenceValue));
		case "DVT.textEditor.systemVerilog.formatting.indentation.preprocessing":
			return new JsonPrimitive(convertPreprocPrefToString((int) preferenceValue));
		case "DVT.textEditor.systemVerilog.formatting.whitespace.addWhitespaceBefore":
		case "DVT.textEditor.systemVerilog.formatting.whitespace.addWhitespaceAfter":
		case "DVT.textEditor.systemVerilog.formatting.whitespace.removeNewLineAfter":
		case "DVT.textEditor.systemVerilog.formatting.whitespace.removeNewLineBefore":
		case "DVT.textEditor.vHDL.formatting.whitespace.addWhitespaceBefore":
		case "DVT.textEditor.vHDL.formatting.whitespace.addWhitespaceAfter":
			// Any value that is not a String, null included, becomes JsonNull.
			if (preferenceValue instanceof String) {
				return new JsonPrimitive((String) preferenceValue);
			}
			return JsonNull.INSTANCE;
		case "DVT.textEditor.systemVerilog.formatting.indentation.indentMulti-lineAssigns":
			// The stored flag is the inverse of the client flag, so true here is sent as false.
			return new JsonPrimitive(!(boolean) preferenceValue);
		case "DVT.textEditor.vHDL.formatting.capitalization.dataTypes":
		case "DVT.textEditor.vHDL.formatting.capitalization.keywords":
		case "DVT.textEditor.vHDL.formatting.capitalization.attributes":
			return new JsonPrimitive(capitalizationToString((int) preferenceValue));
		case "DVT.textEditor.vHDL.formatting.indentation.parameters":
		case "DVT.textEditor.systemVerilog.formatting.indentation.parameters":
			return new JsonPrimitive(convertParamsPrefToString((int) preferenceValue));

		}

		// default mapping
		if (preferenceValue instanceof Boolean) {
			return new JsonPrimitive((Boolean) preferenceValue);
		} else if (preferenceValue instanceof String) {
			String strPref = (String) preferenceValue;
			// A string with no comma, or one ending in a comma such as "a,c,", stays a single
			// string; "a,b" becomes the array ["a","b"].
			if (strPref.indexOf(",") == -1 || strPref.endsWith(",")) {
				return new JsonPrimitive(strPref);
			}
			return splitToJsonArray((String) preferenceValue);
		} else if (preferenceValue instanceof Integer) {
			return new JsonPrimitive((Integer) preferenceValue);
		} else {
			return JsonNull.INSTANCE;
		}
	}

	/**
	 * Inverse of enabledKeysToString: "a,c," splits to ["a","c"], because split drops trailing
	 * empty strings, and gives {"a":true,"c":true}. A null value gives null.
	 */
	public JsonObject fieldOpsToJsonObject(Object preferenceValue) {
		if (preferenceValue == null) {
			return null;
		} else {
			JsonObject result = new JsonObject();
			String[] opEnabled = ((String) preferenceValue).split(",");
			for (String op : opEnabled) {
				result.add(op, new JsonPrimitive(true));
			}
			return result;
		}
	}

	/**
	 * Maps a client encoding id to the encoding name used internally. When the id is known only
	 * approximately, isKnown is cleared so the client gets a warning, e.g. "iso885914" gives
	 * "ISO8859_15" with a warning.
	 */
	public String convertEncoding(String oldValue) {
		boolean isKnown = true;
		String newVal;
		if (oldValue == null) {
			// With no id at all, UTF8 is used and the client is still warned.
			newVal = "UTF8";
			isKnown = false;
		} else {
			switch (oldValue) {
			case "shiftjis":
				newVal = "shift_jis";
				break;
			case "gb2312":
			case "eucjp":
			case "euckr":
			case "cp865":
			case "cp437":
			case "cp850":
			case "cp852":
			case "cp866":
			case "cp950":
			case "big5hkscs":
				newVal = oldValue;
				break;
			case "gbk":
				newVal = "CP936";
				break;
			case "gb18030":
				newVal = "gb18030-2000";
				break;
			case "utf8":
				newVal = "UTF8";
				break;
			// The byte-order-mark variant has no exact match here, so it falls back to plain UTF8
			// with a warning.
			case "utf8bom":
				newVal = "UTF8";
				isKnown = false;
				break;
			case "utf16le":
				newVal = "UTF_16LE";
				break;
			case "utf16be":
				newVal = "UTF_16BE";
				break;
			case "macroman":
				newVal = "MacRoman";
				break;
			case "iso88591":
				newVal = "ISO8859_1";
				break;
			case "iso885910":
				newVal = "ISO8859_1";
				isKnown = false;
				break;
			case "iso88592":
				newVal = "iso8859_2";
				break;
			case "iso885916":
				newVal = "ISO8859_2";
				isKnown = false;
				break;
			case "iso88593":
				newVal = "iso8859_3";
				break;
			case "iso88594":
				newVal = "iso8859_4";
				break;
			case "iso88595":
				newVal = "iso8859_5";
				break;
			case "iso88596":
				newVal = "iso8859_6";
				break;
			case "iso88597":
				newVal = "iso8859_7";
				break;
			case "iso88598":
				newVal = "iso8859_8";
				break;
			case "iso88599":
				newVal = "iso8859_9";
				break;
			case "iso885911":
				newVal = "iso8859_11";
				break;
			case "iso885913":
				newVal = "iso8859_13";
				break;
			case "iso885914":
				newVal = "ISO8859_15";
				isKnown = false;
				break;
			case "iso885915":
				newVal = "ISO8859_15";
				break;
			case "windows1250":
				newVal = "cp1250";
				break;
			case "koi8r":
				newVal = "koi8_r";
				break;
			case "koi8ru":
			case "koi8t":
				newVal = "koi8_r";
				isKnown = false;
				break;
			case "koi8u":
				newVal = "koi8_u";
				break;
			case "windows874":
				newVal = "ms874";
				break;
			case "windows1251":
				newVal = "cp1251";
				break;
			case "windows1252":
				newVal = "cp1252";
				break;
			case "windows1253":
				newVal = "cp1253";
				break;
			case "windows1254":
				newVal = "cp1254";
				break;
			case "windows1255":
				newVal = "cp1255";
				break;
			case "windows1256":
				newVal = "cp1256";
				break;
			case "windows1257":
				newVal = "cp1257";
				break;
			case "windows1258":
				newVal = "cp1258";
				break;
			// Any id not listed falls back to UTF8 with a warning.
			default:
				newVal = "UTF8";
				isKnown = false;
				break;
			}
		}

		// The message shows both the requested id and the replacement, so the user can see what
		// was actually applied.
		if (!isKnown) {
			LClient.INSTANCE.showPopupMessage(MessageType.Warning,
					"DVT LS does not support '" + oldValue + "' encoding, falling back to '" + newVal + "' encoding instead!");
		}
		return newVal;
	}

	private String joinWithComma(JsonArray array) {
		return joinArray(array, ",");
	}

	private String joinWithSpace(JsonArray array) {
		return joinArray(array, " ");
	}

	@SuppressWarnings("rawtypes")
	private String joinArray(JsonArray array, String delimiter) {
		List<String> asList = new ArrayList<>();
		Iterator it = array.iterator();
		while (it.hasNext()) {
			JsonElement element = (JsonElement) it.next();
			if (element instanceof JsonPrimitive) {
				asList.add(element.getAsString());
			}
		}
		return String.join(delimiter, asList);
	}

	private JsonArray splitToJsonArray(String strPref) {
		JsonArray arr;
		// Pieces are not trimmed, e.g. "a, b" gives ["a", " b"].
		String[] split = strPref.split(",");
		arr = new JsonArray(split.length);
		for (String s : split) {
			arr.add(s);
		}
		return arr;
	}

	@SuppressWarnings("unchecked")
	private void applyNoIndentPreferences(Object preferenceValue, LanguageKind languageKind) {
		if (!(preferenceValue instanceof JsonObject)) {
			// A value that is not an object, or missing preferences or definitions, leaves
			// everything unchanged with no error.
			return;
		}

		CFPreferences fp = LSPreferencesManager.INSTANCE.getFormattingPreference(languageKind);
		if (fp == null) {
			return;
		}

		List<CFNoIndentDefinition> lst = fp.getNoIndentDefinitions();
		if (lst == null) {
			return;
		}

		Set<Map.Entry<String, JsonElement>> entrySet = ((JsonObject) preferenceValue).entrySet();
		for (Map.Entry<String, JsonElement> entry : entrySet) {
			String key = entry.getKey().trim();
			boolean value = entry.getValue().getAsBoolean();

			for (CFNoIndentDefinition element : lst) {
				if (element == null) {
					continue;
				}
				if (key.equals(element.getKeyword())) {
					element.setEnabled(value);
					break;
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void applyVRegExPreferences(Object preferenceValue, LanguageKind languageKind) {
		if (!(preferenceValue instanceof JsonObject)) {
			return;
		}

		CFPreferences fp = LSPreferencesManager.INSTANCE.getFormattingPreference(languageKind);
		if (fp == null) {
			return;
		}

		List<CFVRegExBaseDefinition> lst = fp.getVRegExDefinitions();
		if (lst == null) {
			return;
		}

		Set<Map.Entry<String, JsonElement>> entrySet = ((JsonObject) preferenceValue).entrySet();
		for (Map.Entry<String, JsonElement> entry : entrySet) {
			String key = entry.getKey().trim();
			boolean value = entry.getValue().getAsBoolean();

			for (CFVRegExBaseDefinition element : lst) {
				if (key.equals(element.getEndText())) {
					element.setEnabled(value);
					break;
				}
			}
		}
	}

	/**
	 * Codes 1 to 4. Any unmatched label, including the new-line-and-indent label, gives 4, which
	 * convertBeginPrefToString turns back into that label.
	 */
	private int beginPrefToInt(String preferenceValue) {
		if (LEAVE_AS_IS.equals(preferenceValue))
			return 1;
		if (NEW_LINE.equals(preferenceValue))
			return 2;
		if (SAME_LINE.equals(preferenceValue))
			return 3;
		return 4;
	}

	/**
	 * Codes 1 to 3. Any label other than leave-as-is or new-line gives 3, the same-line code.
	 */
	private int elsePrefToInt(String preferenceValue) {
		if (LEAVE_AS_IS.equals(preferenceValue))
			return 1;
		if (NEW_LINE.equals(preferenceValue))
			return 2;
		return 3;
	}

	/**
	 * The next-line option is 3 and the same-line option is 2, the reverse of their declaration
	 * order. convertParamsPrefToString uses the same numbering, and any other label gives 4.
	 */
	private int paramsPrefToInt(String preferenceValue) {
		if (LEAVE_AS_IS.equals(preferenceValue))
			return 1;
		if (ONE_PER_LINE_OPEN_PAREN_NEXT_LINE.equals(preferenceValue))
			return 3;
		if (ONE_PER_LINE_OPEN_PAREN_SAME_LINE.equals(preferenceValue))
			return 2;
		return 4;
	}

	/**
	 * Except-first is 5, while 4 is the fallback, which convertPreprocPrefToString reads as
	 * move-at-first-column.
	 */
	private int preprocPrefToInt(String preferenceValue) {
		if (LEAVE_AS_IS.equals(preferenceValue))
			return 1;
		if (INDENT.equals(preferenceValue))
			return 2;
		if (INDENT_AND_INCREASE_INDENT.equals(preferenceValue))
			return 3;
		if (INDENT_EXCEPT_FIRST.equals(preferenceValue))
			return 5;
		return 4;

	}

	/**
	 * Inverse of beginPrefToInt. Any code outside 1 to 3, e.g. 0 or 7, gives the
	 * new-line-and-indent label.
	 */
	public String convertBeginPrefToString(int begPref) {
		switch (begPref) {
		case 1:
			return LEAVE_AS_IS;
		case 2:
			return NEW_LINE;
		case 3:
			return SAME_LINE;
		default:
			return NEW_LINE_AND_INDENT;
		}
	}

	/**
	 * Inverse of elsePrefToInt, with every code other than 1 and 2 giving the same-line label.
	 */
	public String convertElsePrefToString(int elsePref) {
		switch (elsePref) {
		case 1:
			return LEAVE_AS_IS;
		case 2:
			return NEW_LINE;
		default:
			return SAME_LINE;
		}
	}

	/**
	 * Inverse of paramsPrefToInt, keeping its 3 for next-line and 2 for same-line numbering.
	 */
	public String convertParamsPrefToString(int paramsPref) {
		switch (paramsPref) {
		case 1:
			return LEAVE_AS_IS;
		case 3:
			return ONE_PER_LINE_OPEN_PAREN_NEXT_LINE;
		case 2:
			return ONE_PER_LINE_OPEN_PAREN_SAME_LINE;
		default:
			return MORE_PER_LINE;
		}
	}

	/**
	 * Inverse of preprocPrefToInt. Code 4 and any unlisted code give move-at-first-column.
	 */
	public String convertPreprocPrefToString(int preprocPref) {
		switch (preprocPref) {
		case 1:
			return LEAVE_AS_IS;
		case 2:
			return INDENT;
		case 3:
			return INDENT_AND_INCREASE_INDENT;
		case 5:
			return INDENT_EXCEPT_FIRST;
		default:
			return MOVE_AT_FIRST_COLUMN;
		}
	}

	/**
	 * Starts with every definition's end text set to false, then sets true for each trimmed comma
	 * piece that equals a start text. For a definition with start S and end E, the value "S" gives
	 * {E:true}. A null value or missing preferences gives an empty object.
	 */
	public JsonObject convertVRegExToJsonObject(String value, LanguageKind languageKind) {
		if (value == null) {
			return new JsonObject();
		}
		CFPreferences fp = LSPreferencesManager.INSTANCE.getFormattingPreference(languageKind);
		if (fp == null) {
			return new JsonObject();
		}

		List<CFVRegExBaseDefinition> lst = fp.getVRegExDefinitions();
		if (lst == null) {
			return new JsonObject();
		}

		JsonObject result = new JsonObject();
		for (CFVRegExBaseDefinition element : lst) {
			result.add(element.getEndText(), new JsonPrimitive(false));
		}

		for (String string : value.split(",")) {
			if (string == null) {
				continue;
			}
			String key = string.trim();

			for (CFVRegExBaseDefinition element : lst) {
				if (element == null) {
					continue;
				}
				// Start texts are read from the stored value, but the output is keyed by end text
				// so it matches what applyVRegExPreferences expects back.
				if (key.equals(element.getStartText())) {
					result.add(element.getEndText(), new JsonPrimitive(true));
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Builds the same all-keys-false-then-true object as the vregex conversion, but keyed by getKeyword().
	 * Despite the name, the result is a JsonObject.
	 */
	public JsonObject convertNoIndentToJsonArray(String value, LanguageKind languageKind) {
		if (value == null) {
			return new JsonObject();
		}
		List<CFNoIndentDefinition> lst = LSPreferencesManager.INSTANCE.getFormattingPreference(languageKind).getNoIndentDefinitions();
		if (lst == null) {
			return new JsonObject();
		}
		JsonObject result = new JsonObject();
		for (CFNoIndentDefinition element : lst) {
			// Every known keyword is listed first as false, so the client sees the full set and
			// not only the enabled ones.
			result.add(element.getKeyword(), new JsonPrimitive(false));
		}

		for (String string : value.split(",")) {
			if (string == null) {
				continue;
			}
			String key = string.trim();

			for (CFNoIndentDefinition element : lst) {
				if (element == null) {
					continue;
				}
				if (key.equals(element.getKeyword())) {
					// Keywords in the value that match no definition are left out of the result.
					result.add(key, new JsonPrimitive(true));
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Maps a layout label to a direction value: Top-Bottom gives Down, Left-Right gives Right,
	 * Right-Left gives Left, and any other label gives Up.
	 */
	private String umlDirectionToValue(String preferenceValue) {
		switch (preferenceValue) {
		case "Top-Bottom":
			return "Down";
		case "Left-Right":
			return "Right";
		case "Right-Left":
			return "Left";
		default:
			return "Up";
		}
	}

	private String bitfieldViewModeToValue(String preferenceValue) {
		// Only the exact "Multiple lanes" label gives SPLIT; every other value gives LINKED.
		if ("Multiple lanes".equals(preferenceValue)) {
			return BitfieldViewMode.SPLIT.toString();
		}
		return BitfieldViewMode.LINKED.toString();
	}

	/**
	 * The label chooses only the mode. For a custom depth, the number is the one currently stored
	 * under pref, e.g. "All" gives -1, while "3 levels" or any other unlisted label reads the
	 * stored depth.
	 */
	private int umlDepthValue(String preferenceValue, String pref) {
		RelationOption toRelationOption = toRelationOption(preferenceValue);
		// negative depths mark the "Selected" and "All" options
		switch (toRelationOption) {
		case SELECTED:
			return -2;
		case ALL:
			return -1;
		case NONE:
			return 0;
		case CUSTOM_DEPTH:
		default:
			return LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsInt(pref);
		}
	}

	/**
	 * Any label other than the three fixed ones is treated as a custom depth.
	 */
	private RelationOption toRelationOption(String value) {
		switch (value) {
		case "Selected":
			return RelationOption.SELECTED;
		case "All":
			return RelationOption.ALL;
		case "None":
			return RelationOption.NONE;
		default:
			return RelationOption.CUSTOM_DEPTH;
		}
	}

	/**
	 * These codes are shared by capitalizationToInt and capitalizationToString, which keeps the
	 * two directions in step.
	 */
	private static final int CAPITAL_LEAVE = 1;
	private static final int CAPITAL_UPPER = 2;
	private static final int CAPITAL_LOWER = 3;

	/**
	 * Any label that is not leave-as-is or upper case, an unknown one included, gives the
	 * lower-case code.
	 */
	private int capitalizationToInt(String preferenceValue) {
		if (LEAVE_AS_IS.equals(preferenceValue))
			return CAPITAL_LEAVE;
		if (ALL_UPPER_CASE.equals(preferenceValue))
			return CAPITAL_UPPER;
		return CAPITAL_LOWER;
	}

	/**
	 * Inverse of capitalizationToInt. Codes other than 1 and 2 give the lower-case label.
	 */
	private String capitalizationToString(int capital) {
		switch (capital) {
		case CAPITAL_LEAVE:
			return LEAVE_AS_IS;
		case CAPITAL_UPPER:
			return ALL_UPPER_CASE;
		default:
			return ALL_LOWER_CASE;
		}
	}

}
