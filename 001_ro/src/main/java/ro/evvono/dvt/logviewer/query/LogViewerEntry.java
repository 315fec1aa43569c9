/*
 * Builds a displayable log entry from a Lucene document and a list of entry structures. The
 * document's fields become an ordered map of attribute wrappers, and the message is then rebuilt
 * by walking the chosen structure's template and putting attribute values in its place. The
 * details must be filled before the message is built, because message building reads the wrappers,
 * records each attribute's offset in the message and removes the optional constants it uses. The
 * entry_structure field holds an index into the structures list, and it decides the types and
 * links of the fields read after it. Raw lines are wrapped without a document as unstructured
 * entries.
 */
package ro.evvono.dvt.logviewer.query;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.logviewer.LogFile;
import ro.evvono.dvt.logviewer.LogViewerConst;
import ro.evvono.dvt.logviewer.LogViewerContributorUtils;
import ro.evvono.dvt.logviewer.LogViewerUtils;
import ro.evvono.dvt.logviewer.indexing.LogViewerAttributeProperty;
import ro.evvono.dvt.logviewer.indexing.LogViewerAttributeType;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructure;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.DVTConsoleHyperlinkUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Wrapper class for a log entry
 * 
 */
public class LogViewerEntry {
	/**
	 * Text built from the structure template, or the raw line for entries made by createFromLine;
	 * toString returns it.
	 */
	@SerializedName("message")
	private final String message;

	/**
	 * Attribute name to wrapper, kept in document field order; message building drops the optional
	 * constants it uses.
	 */
	@SerializedName("details")
	private final LinkedHashMap<String, LogViewerAttributeWrapper> details;

	/**
	 * Matches a lone backslash, one with no backslash directly before or after it, so an escaped
	 * pair of backslashes stays as it is.
	 */
	private static final Pattern backslashPattern = Pattern.compile("(?<!\\\\)\\\\(?!\\\\)");

	public LogViewerEntry(
		final Document document, 
		final List<LogViewerEntryStructure> structures, 
		final Set<String> stripAttributes
	) {
		this(document, structures, stripAttributes, null);
	}
	
	public LogViewerEntry(
			final Document document, 
			final List<LogViewerEntryStructure> structures, 
			final Set<String> stripAttributes,
			final LogFile logFile
	) {
		details = new LinkedHashMap<>();
		// Attributes come first: buildMessage reads details, sets wrapper offsets and removes
		// optional_const entries.
		populateAttributes(document, structures, logFile);

		this.message = buildMessage(document, structures, stripAttributes);
	}

	private LogViewerEntry(final String message, final LinkedHashMap<String, LogViewerAttributeWrapper> details) {
		this.message = message;
		this.details = details;
	}

	private void populateAttributes(
			final Document document, 
			final List<LogViewerEntryStructure> structures,
			final LogFile logFile
	) {
		if (document == null) {
			return;
		}

		// Stays -1 until the entry_structure field is seen; fields read before it get their type
		// by scanning every structure.
		int entryStructure = -1;

		for (IndexableField field : document.getFields()) {
			final String fieldName = field.name();
			String value = document.get(fieldName);
			
			boolean isHyperlink = false;
			LogViewerAttributeType type = null;
			if ("log_line".equals(fieldName)) {
				type = LogViewerAttributeType.LONG;
			} else if ("entry_structure".equals(fieldName)) { 
				// The raw value is an index into structures; the stored value becomes the
				// structure name, or N/A when the index is out of range, and N/A later marks the
				// entry as unstructured.
				entryStructure = Integer.parseInt(value);
				type = LogViewerAttributeType.WORD;
				
				if (entryStructure >= 0 && entryStructure < structures.size()) {
					LogViewerEntryStructure structureObj = structures.get(entryStructure);
					
					isHyperlink = 
						isResolvableLink(value, structureObj.getAttributes().get(fieldName), logFile);
					
					value = structureObj.getName();
				} else {
					value = "N/A"; 
				}
			} else {
				type = findAttributeType(entryStructure, structures, fieldName);

				// Enum attributes are stored in an indexed form and turned back into their text; a
				// field whose conversion gives null is left out of the details.
				if (type != null && type.hasProperty(LogViewerAttributeProperty.IS_ENUM_VALUE)) {
					value = type.convertFromIndexedVersion(value); 
					if (value == null) {
						continue;
					}
				}
				
				// Links are checked only against the structure the entry declares, so fields seen
				// before entry_structure are never flagged as links.
				if (!structures.isEmpty() && entryStructure >= 0 && entryStructure < structures.size()) {
					isHyperlink = isResolvableLink(
							value,
							structures.get(entryStructure).getAttributes().get(fieldName),
							logFile
						);
				}
			}

			details.put(fieldName, new LogViewerAttributeWrapper(value, isHyperlink, type));
		}
	}

	private LogViewerAttributeType findAttributeType(int entryStructureId, final List<LogViewerEntryStructure> structures, final String attributeName) {
		if (structures == null) {
			return null;
		}
		
		// A known structure answers alone, and returns null if it lacks the attribute; with -1 the
		// first structure that defines the name wins.
		if (entryStructureId != -1 && entryStructureId < structures.size()) { 
			return structures.get(entryStructureId).getAttributeType(attributeName);
		}

		for (LogViewerEntryStructure struct : structures) {
			final LogViewerAttributeType type = struct.getAttributeType(attributeName);
			if (type != null) {
				return type;
			}
		}

		return null;
	}

	private String buildMessage(
		final Document document, 
		final List<LogViewerEntryStructure> structures, 
		Set<String> stripAttributes
	) {
		// Without structures there is no template, so the message is empty.
		if (structures == null || structures.isEmpty()) {
			return ""; 
		}

		LogViewerEntryStructure structure = getStructure(document, structures);
		if (stripAttributes == null) {
			stripAttributes = Collections.emptySet();
		}

		final Map<String, LogViewerAttributeType> attributeMap= structure.getAttributes();
		
		final StringBuffer sb = new StringBuffer();
		// The matcher walks the template text: group 3 marks an optional constant, group 4 a
		// regular constant, and otherwise group 1 names an attribute.
		final Matcher m = LogViewerConst.structureSplitPattern.matcher(structure.toString());
		int optionalConstCounter = 0;		
		int lastOffset = 0;
		while (m.find()) { // each iteration = one of the arguments (both strings and attributes)
			final String optionalConstStringMatch = m.group(3);
			final String regularConstStringMatch = m.group(4);
			
			if (optionalConstStringMatch != null) {
				// Optional constants are numbered by their order in the template (optional_const0,
				// optional_const1 and so on), and each is looked up in the details under that key.
				final String optConstName = "optional_const" + Integer.toString(optionalConstCounter++);
				final LogViewerAttributeWrapper optionalEntry = details.get(optConstName);

				// replace the optional conditional constant if its existence is not detected
				if (optionalEntry == null) {
					m.appendReplacement(sb, "");
					continue;
				}

				// A dollar sign is preceded by a backslash, so appendReplacement does not read it as a
				// group reference.
				m.appendReplacement(sb, stripEscapes(optionalConstStringMatch).replace("$", "\\$"));
				// Once written into the message, the constant is removed so it no longer shows
				// among the attributes.
				details.remove(optConstName);
				continue;
			}
			
			if (regularConstStringMatch != null) {
				// Append only the last character of the regular constant
				final char lastChar = regularConstStringMatch.charAt(regularConstStringMatch.length() - 1);
				m.appendReplacement(sb, String.valueOf(lastChar));
				continue;
			}
			
			// A leading question mark on the name is dropped before the lookup.
			final String attName = LogViewerUtils.stripLeadingQuestionMark(m.group(1));
			final LogViewerAttributeType areacode = attributeMap.get(attName);
			final String attValue = resolveReplacement(attName, areacode, stripAttributes);

			m.appendReplacement(sb, attValue);
			// Offsets are searched in the text built so far, starting after the previous
			// attribute, so a value repeated in the message maps to its own occurrence; empty or
			// untyped values are skipped.
			if (attValue != null && !attValue.isEmpty() && areacode != null) {
				lastOffset = advanceOffset(attName, sb.toString(), lastOffset);
			}
		}
		m.appendTail(sb);

		return sb.toString();
	}

	/**
	 * Removes the enclosing '(' and ')' delimiters and the single backslashes
	 * used as escape characters.
	 *
	 * @param strippedValue the escaped string
	 * @return the string without delimiters or escape characters
	 */
	private String stripEscapes(String strippedValue) {
		// Example: (a\)b) loses its outer parentheses to give a\)b, and the lone backslash is then
		// removed, giving a)b.
		if (strippedValue.startsWith("(") && strippedValue.endsWith(")")) {
			strippedValue = strippedValue.substring(1, strippedValue.length() - 1);
		}
		return backslashPattern.matcher(strippedValue).replaceAll("");
	}

	/**
	 * Advance given log entry current offset.
	 * 
	 * @param attAreaCode the attribute name
	 * @param attValue the message built so far
	 * @param currentOffset the offset to start searching from
	 * @return new offset
	 */
	private int advanceOffset(final String attAreaCode, final String attValue, final int currentOffset) {
		// A combined file-and-line attribute places two wrappers: file_path is searched first,
		// then file_line from the end of the path. For the text at a.sv(12) from offset 0,
		// file_path gets offset 3 and the search resumes at 7; file_line then gets 8, and 10 is
		// returned.
		if ("file_line_str".equals(attAreaCode)) {
			return advanceAttributeOffset(
				"file_line", 
				attValue,
				advanceAttributeOffset("file_path", attValue, currentOffset)				
				);
		}
		return advanceAttributeOffset(attAreaCode, attValue, currentOffset);
	}

	private int advanceAttributeOffset(String attAreaCode, String attValue, int currentOffset) {
		final LogViewerAttributeWrapper attWrapper = details.get(attAreaCode);
		if (attWrapper == null) {
			return currentOffset;
		}
							
		final String strValue = attWrapper.getValue();
		// A value that is not found leaves the wrapper offset unchanged (-1 unless it was set
		// earlier) and keeps the search position where it was.
		final int crtOffset = attValue.indexOf(strValue, currentOffset);
		if (crtOffset != -1) {
			attWrapper.setOffset(crtOffset);
			return crtOffset + strValue.length();
		}
		return currentOffset;
	}

	private boolean isResolvableLink(
			final String attValue, 
			final LogViewerAttributeType type, 
			final LogFile logFile
	) {
		// File path and file-and-line types count as links without checking that the path can be
		// opened.
		if (type == LogViewerAttributeType.FILE_PATH || type == LogViewerAttributeType.FILE_AND_LINE) {
			return true;
		}

		// Without a log file to resolve against, other attributes are not reported as links.
		if (logFile == null) {
			return false;
		}
		
		// The at-line suffix is removed so that only the path part is tested.
		final String rawPath = DVTStringUtil.replaceAll2(LogViewerConst.atLineSuffixPattern, (CharSequence) attValue, "");
		
		IProject project = logFile.getProject();
		if (project == null) {
			// Logs with no project are resolved against the default project.
			project = LogViewerContributorUtils.get().getDefaultProject();
		}

		return DVTConsoleHyperlinkUtils
				.getInstance()
				.canOpenPath(rawPath, logFile.getUvmTestName(), project);
	}

	/**
	 * Resolves the replacement string for a given attribute.
	 *
	 * @param attributeName         the name of the attribute
	 * @param attributeType         the type of the attribute
	 * @param attributesToBeRemoved the set of attributes that should be removed
	 * @return the replacement string
	 */
	private String resolveReplacement(
			final String attributeName, 
			final LogViewerAttributeType attributeType,
			final Set<String> attributesToBeRemoved
	) {
		// This case is handled before the strip check, because the combined value checks its own
		// name and its two parts separately.
		if (attributeType == LogViewerAttributeType.FILE_AND_LINE) {
			return buildFileLineReplacement(attributeName, attributesToBeRemoved);
		}

		if (attributesToBeRemoved.contains(attributeName)) {
			return "";
		}

		final LogViewerAttributeWrapper value = details.get(attributeName);
		if (value == null) {
			return ""; 
		}

		final String strValue = value.getValue();
		if (strValue != null) {
			// Quoted so that dollar signs and backslashes in the value are copied literally by
			// appendReplacement.
			return Matcher.quoteReplacement(strValue);
		}

		return "";
	}

	private String buildFileLineReplacement(
			final String attributeName,
			final Set<String> attributesToBeRemoved
	) {
		final String filePathKey = LogViewerAttributeType.FILE_PATH.toString();
		// Without a file path attribute, the combined value is dropped entirely.
		if (!details.containsKey(filePathKey)) {
			return "";
		}

		if (attributesToBeRemoved.contains(attributeName)) {
			return "";
		}

		final String filePath = attributesToBeRemoved.contains(filePathKey) ? "" : details.get(filePathKey).getValue();
		final String fileLine = attributesToBeRemoved.contains(LogViewerAttributeType.FILE_LINE.toString()) ? "" : details.get(LogViewerAttributeType.FILE_LINE.toString()).getValue();

		return Matcher.quoteReplacement(new StringBuilder(String.valueOf(filePath)).append("(").append(fileLine).append(") ").toString());
	}

	private static LogViewerEntryStructure getStructure(Document document, final List<LogViewerEntryStructure> structures) {
		final String structureId = document.get("entry_structure");
		if (structureId == null) {
			// Entries without an index, and entries with index -1, use the default structure.
			return LogViewerConst.defaultEntryStructure;
		}

		try {
			Integer crtId = Integer.valueOf(structureId);
			return crtId == -1 ? 
					LogViewerConst.defaultEntryStructure : 
					structures.get(crtId);
		} catch (Exception e) {
			// An index that cannot be parsed or is out of range is logged, and the default
			// structure is used instead.
			DVTLogger.INSTANCE.logError(e);
			return LogViewerConst.defaultEntryStructure;
		}
	}

	public int getLogLine() {
		if (!details.containsKey("log_line")) {
			return 0;
		}
		return Integer.parseInt(details.get("log_line").getValue());
	}

	protected boolean isUnstructured() {
		if (!details.containsKey("entry_structure")) {
			return true;
		}

		// N/A is set both for an out-of-range structure index and for entries made by
		// createFromLine.
		return "N/A".equals(details.get("entry_structure").getValue());
	}
	
	protected String getMessage() {
		// Only unstructured entries expose their message attribute; structured entries return
		// null.
		if (!isUnstructured()) {
			return null;
		}
		return	details.get("message").getValue();
	}
	
	protected void removeMessage() {
		if (!isUnstructured()) {
			return;
		}
		
		details.remove("message");
	}

	public String getAttribute(String attName) {
		if (attName == null) {
			return null;
		}

		LogViewerAttributeWrapper att = details.get(attName);
		if (att == null) {
			return null;
		}

		return att.getValue();
	}

	public LinkedHashMap<String, String> getAttributes() {
		// Copies the plain values into a new map in the same order, without the wrappers.
		final LinkedHashMap<String, String> attlist = new LinkedHashMap<>(details.size());

		for (final Map.Entry<String, LogViewerAttributeWrapper> entry : details.entrySet()) {			
			attlist.put(entry.getKey(), entry.getValue().getValue());
		}

		return attlist;
	}

	protected static LogViewerEntry createFromLine(final String line, final int lineNumber) {
		// The raw line becomes the message; the details hold only the line number and the N/A
		// structure marker, so the entry reads as unstructured.
		final LinkedHashMap<String, LogViewerAttributeWrapper> entryDetails = new LinkedHashMap<>();
		entryDetails.put(
				"log_line", 
				new LogViewerAttributeWrapper(Integer.toString(lineNumber), false, LogViewerAttributeType.LONG)
		);
		entryDetails.put(
				"entry_structure",
				new LogViewerAttributeWrapper("N/A", false, LogViewerAttributeType.WORD)
		);
		return new LogViewerEntry(line, entryDetails);
	}

	public LinkedHashMap<String, LogViewerAttributeWrapper> getDetails() {
		// The live map is returned, not a copy, and only when the test helper reports a plugin
		// path; otherwise the result is null.
		if (!TestHelper.isPluginPathSet()) {
			return null;
		}

		return details;
	}


	@Override
	public int hashCode() {
		// Hash and equality cover both the details and the built message, including each wrapper's
		// offset.
		return Objects.hash(details, message);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

		LogViewerEntry other = (LogViewerEntry) obj;
		if (Objects.equals(details, other.details) && Objects.equals(message, other.message)) {
			return true;
		}

		return false;
	}

	@Override
	public String toString() {
		return message;
	}
	
	public static LogViewerEntry createPlaceholder() {
		// Builds an entry with a fixed message and a null details map; hashCode and equals accept
		// the null through Objects.
		return new LogViewerEntry("|obfuscated|", null);
	}
}
