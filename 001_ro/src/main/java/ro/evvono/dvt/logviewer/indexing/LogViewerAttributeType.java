/*
 * Describes the kinds of attribute a log entry can carry. Each constant holds a capturing regex
 * for matching, a Lucene sort type and property flags, and addDocFields uses those flags to decide
 * how a captured value is written into a Lucene document. Constants built from another enum match
 * that enum's names and are indexed as the ordinal of the matched value; convertToIndexedVersion
 * and convertFromIndexedVersion translate in each direction. from accepts only the exact lowercase
 * name that toString produces.
 */
package ro.evvono.dvt.logviewer.indexing;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.IntPoint;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.search.SortField;

import ro.evvono.dvt.logviewer.LogViewerUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;

public enum LogViewerAttributeType {
	
	// [+-]? = optional sign; \\d = digit
	INT("([+-]?\\\\d+)", SortField.Type.INT, LogViewerAttributeProperty.SUPPORTS_NUMERIC_QUERY),
	LONG("([+-]?\\\\d+[lL]?)", SortField.Type.LONG, LogViewerAttributeProperty.SUPPORTS_NUMERIC_QUERY, LogViewerAttributeProperty.SUPPORTS_LONG_VALUES),
	
	TEXT("(.*)", null, LogViewerAttributeProperty.SUPPORTS_TEXT_QUERY, LogViewerAttributeProperty.SUPPORTS_REGEX_FILTERING),
	// \\s = whitespace; \\S = non whitespace
	WORD("(\\\\s*\\\\S*\\\\s*)", null, LogViewerAttributeProperty.SUPPORTS_TEXT_QUERY, LogViewerAttributeProperty.SUPPORTS_REGEX_FILTERING, 
							LogViewerAttributeProperty.SUPPORTS_HYPERLINKS),
	FILE_PATH("(" + DVTFileUtils.escapeReplacement(
					// Match the directory
					// (?:...) = groupless
					"(?:" + 
						// .\... or .../... or .\...\...
						"(?:[\\.]*[\\\\/]+(?:[\\.]+[\\\\/]+)*" +
						// or X:\...
						"|[a-zA-Z][a-zA-Z_0-9]*:[\\\\/]" + 
						")" +
							// folder name
							"(?:\\.?[a-zA-Z0-9&$:_\\-][ a-zA-Z0-9&$:_\\-\\.]*[\\\\/.]+)*|" + 
							// or folder names without spaces
							"(?:\\.?[a-zA-Z0-9&$:_\\-][a-zA-Z0-9&$:_\\-\\.]*[\\\\/.]+)*" +
					")?" +
					"[a-zA-Z0-9&:_\\-\\.]+"
		) +
		")", null, LogViewerAttributeProperty.SUPPORTS_TEXT_QUERY,
						LogViewerAttributeProperty.IS_UNIQUE, LogViewerAttributeProperty.SUPPORTS_REGEX_FILTERING, 
						LogViewerAttributeProperty.SUPPORTS_HYPERLINKS),
	
	/**
	 * FILE_LINE, REPORT_OBJECT and FILE_AND_LINE reuse the regexes of INT, WORD and FILE_PATH, so
	 * those constants must stay declared above them.
	 */
	FILE_LINE(/* line number */ INT.getRegex(), SortField.Type.INT, LogViewerAttributeProperty.SUPPORTS_NUMERIC_QUERY, LogViewerAttributeProperty.IS_UNIQUE),
	REPORT_OBJECT(WORD.getRegex(), null, LogViewerAttributeProperty.SUPPORTS_TEXT_QUERY, LogViewerAttributeProperty.IS_UNIQUE, 
									LogViewerAttributeProperty.SUPPORTS_REGEX_FILTERING, LogViewerAttributeProperty.SUPPORTS_HYPERLINKS), 
	
	/**
	 * Enum-backed constants get a regex made from the wrapped enum's names, an INT sort and the
	 * numeric, unique and enum-value flags, because their values are indexed as ordinals.
	 */
	UVM_SEVERITY(UvmSeverity.values()),
	UVM_VERBOSITY(UvmVerbosity.values()),
	
	// Special aggregate; not added as a document field
	FILE_AND_LINE("(" + FILE_PATH.getRegex() + /* opening bracket */ "\\\\(" +
						FILE_LINE.getRegex() + /* closing bracket */ "\\\\) )",
							null, LogViewerAttributeProperty.IS_UNIQUE, LogViewerAttributeProperty.SUPPORTS_HYPERLINKS),
	
	VCS_FILE_NAME("\\\\n(^\\\\s*\\\\\"?\\\\S+\\\\.\\\\S+\\\\\"?)", null, LogViewerAttributeProperty.SUPPORTS_TEXT_QUERY, 
							LogViewerAttributeProperty.IS_UNIQUE, LogViewerAttributeProperty.SUPPORTS_REGEX_FILTERING, 
							LogViewerAttributeProperty.SUPPORTS_HYPERLINKS),
	
	// This is a catchall fallback matching any single line of text
	SINGLE_LINE_TEXT("([^\\\\r\\\\n]+)", null, LogViewerAttributeProperty.SUPPORTS_TEXT_QUERY, LogViewerAttributeProperty.SUPPORTS_REGEX_FILTERING),
	IUS_TOOL(IusTool.values()),
	SEVERITY(Severity.values()),
	/**
	 * OPTIONAL_CONST has an empty regex, no sort type and no properties. addDocFields records only
	 * that it occurred, and getFilteredEnumRegex leaves it out.
	 */
	OPTIONAL_CONST;
	
	private final String regex;
	private final SortField.Type sortFieldType;
	private final EnumSet<LogViewerAttributeProperty> properties;
	private final List<Enum<?>> enumValues;
	
	private LogViewerAttributeType(final String regex, final SortField.Type sortFieldType, LogViewerAttributeProperty... properties) {
		this.regex = regex;
		this.sortFieldType = sortFieldType;
		// EnumSet.copyOf rejects an empty collection, hence noneOf when no properties are given.
		this.properties = properties.length > 0 ? EnumSet.copyOf(Arrays.asList(properties)) : EnumSet.noneOf(LogViewerAttributeProperty.class);
		enumValues = null;
	}
	
	private LogViewerAttributeType(final Enum<?>[] enumValues) {
		regex = LogViewerUtils.joinEnumNames(enumValues);
		sortFieldType = SortField.Type.INT;
		properties = EnumSet.of(LogViewerAttributeProperty.SUPPORTS_NUMERIC_QUERY, LogViewerAttributeProperty.IS_UNIQUE, LogViewerAttributeProperty.IS_ENUM_VALUE);
		// List.of makes the list unmodifiable, and with the values() arrays passed above, each
		// entry's index equals its ordinal, which the conversions below rely on.
		this.enumValues = List.of(enumValues);
	}
	
	private LogViewerAttributeType() {
		regex = "";
		sortFieldType = null;
		properties = EnumSet.noneOf(LogViewerAttributeProperty.class);
		enumValues = null;
	}

	protected String getRegex() {
		return regex;
	}

	public SortField.Type getSortFieldType() {
		return sortFieldType;
	}

	public boolean hasProperty(LogViewerAttributeProperty property) {
		if (property == null) {
			return false;
		}
		return properties.contains(property);
	}
	
	/**
	 * The order of branches matters. LONG carries both the long and the numeric flag, so the long
	 * check has to come first, and enum-backed types reach the numeric branch after being mapped
	 * to an ordinal. Numeric values also get a "<name>_sortable" doc value for sorting. A value
	 * that does not parse, or an enum name with no match, throws NumberFormatException.
	 */
	protected void addDocFields(Document doc, String fieldName, String fieldValue) {
		if (doc == null || fieldName == null || fieldValue == null) {
			return;
		}
		if (this == FILE_AND_LINE) {
			return;
		}
		if (this == OPTIONAL_CONST) {
			// optional property enum occurred
			doc.add(new StringField(fieldName, "1", Field.Store.YES));
		} else if (hasProperty(LogViewerAttributeProperty.SUPPORTS_LONG_VALUES)) {
			// One trailing l or L is removed, so "42L" is stored as 42.
			Long num = Long.valueOf(fieldValue.replaceFirst("[lL]$", ""));
			doc.add(new StoredField(fieldName, num.longValue()));
			doc.add(new LongPoint(fieldName, new long[] {num.longValue()}));
			doc.add(new NumericDocValuesField(fieldName + "_sortable", num.longValue()));
		} else if (hasProperty(LogViewerAttributeProperty.SUPPORTS_NUMERIC_QUERY)) {
			// For INT and FILE_LINE the text passes through unchanged; for enum-backed types it
			// becomes the ordinal string.
			Integer num = Integer.valueOf(convertToIndexedVersion(fieldValue));
			doc.add(new StoredField(fieldName, num.intValue()));
			doc.add(new IntPoint(fieldName, new int[] {num.intValue()}));
			doc.add(new NumericDocValuesField(fieldName + "_sortable", num.intValue()));
		} else if (hasProperty(LogViewerAttributeProperty.SUPPORTS_TEXT_QUERY)) {
			// Text types are analyzed, so single words inside the value can be searched.
			doc.add(new TextField(fieldName, fieldValue, Field.Store.YES));
		} else {
			doc.add(new StringField(fieldName, fieldValue, Field.Store.YES));
		}
		// no docvalues needed; no sort on strings
	}

	/**
	 * Enum#toString() is overridden to always return lower case values
	 */
	@Override
	public String toString() {
		return name().toLowerCase();
	}
	
	/**
	 * "int" gives INT, while "INT" or "Int" give null because toString is lowercase. An unknown
	 * name makes valueOf throw, which is caught and also yields null.
	 */
	public static LogViewerAttributeType from(String value) {
		try {
			if (value == null || value.isEmpty()) {
				return null;
			}
			LogViewerAttributeType result = /* case insensitive search */ LogViewerAttributeType.valueOf(value.toUpperCase());
			if (result == null || !result.toString().equals(value)) { // value isn't exactly equal, including the case, to expected value
				return null;
			}
			return result;
		} catch (Exception e) {
			// ignore
		}
		return null;
	}
	
	public static String getFilteredEnumRegex() {
		return LogViewerUtils.joinEnumNames(Arrays.stream(LogViewerAttributeType.values())
				.filter(t -> t != OPTIONAL_CONST)
				.toArray(LogViewerAttributeType[]::new));
	}

	/**
	 * The results iterate in declaration order, and a null property yields an empty set.
	 */
	public static EnumSet<LogViewerAttributeType> valuesWithProperty(final LogViewerAttributeProperty property) {
		EnumSet<LogViewerAttributeType> results = EnumSet.noneOf(LogViewerAttributeType.class);
		if (property == null) {
			return results;
		}
		for (LogViewerAttributeType lvat : LogViewerAttributeType.values()) {
			if (lvat.hasProperty(property)) {
				results.add(lvat);
			}
		}
		return results;
	}

	/**
	 * Non-enum types return s unchanged. Otherwise the first matching value gives its ordinal as
	 * text, and null means there was no match. SEVERITY compares case-insensitively against each
	 * value's possibleValues, while the other types require s to equal the value's toString
	 * exactly. For example, if s equals the toString of the third value, the result is "2".
	 */
	public String convertToIndexedVersion(String s) {
		if (!hasProperty(LogViewerAttributeProperty.IS_ENUM_VALUE) || enumValues == null) {
			return s;
		}
		for (Enum<?> e : enumValues) {
			String result = this == SEVERITY ? convertSeverityToIndex(s, e) : convertEnumToIndex(s, e);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	private String convertSeverityToIndex(String s, Enum<?> e) {
		for (String possibleValue : ((Severity) e).possibleValues()) {
			if (s.equalsIgnoreCase(possibleValue)) {
				return Integer.toString(e.ordinal());
			}
		}
		return null;
	}

	private String convertEnumToIndex(String s, Enum<?> e) {
		return Objects.equals(s, e.toString()) ? Integer.toString(e.ordinal()) : null;
	}

	/**
	 * Reverses convertToIndexedVersion. An ordinal outside the list gives null, and text that is
	 * not an integer is logged and also gives null. SEVERITY values come back as their display
	 * string rather than their toString.
	 */
	public String convertFromIndexedVersion(String s) {
		try {
			if (!hasProperty(LogViewerAttributeProperty.IS_ENUM_VALUE) || enumValues == null) {
				return s;
			}
			int indexedValue = Integer.parseInt(s);
			if (indexedValue < 0 || indexedValue >= enumValues.size()) {
				return null;
			}
			return this == SEVERITY ? ((Severity) enumValues.get(indexedValue)).toDisplayString() : enumValues.get(Integer.parseInt(s)).toString();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}
	
	/**
	 * Returns null for constants that are not built from another enum.
	 */
	public List<Enum<?>> getEnumValues() {
		return enumValues;
	}

}
