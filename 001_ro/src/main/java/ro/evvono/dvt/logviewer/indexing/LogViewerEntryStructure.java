/*
 * Turns a user-written entry structure, a text template with typed attribute placeholders and
 * optional constant segments, into a compiled regular expression and an ordered map from attribute
 * names to types. The private constructor stores the fields and calls parseStructure, which first
 * runs the static validate check and throws on any rule it breaks. create wraps this, logs the
 * error and returns null instead of throwing. Both validate and parseStructure escape regex
 * metacharacters outside angle-bracket sections and then walk the same split pattern, so they see
 * the same tokens. An instance does not change after construction and compares equal to another by
 * structure text alone.
 */
package ro.evvono.dvt.logviewer.indexing;

import com.google.gson.annotations.SerializedName;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.logviewer.LogViewerConsole;
import ro.evvono.dvt.logviewer.LogViewerConst;
import ro.evvono.dvt.logviewer.LogViewerUtils;

public class LogViewerEntryStructure {

    @SerializedName("name")
    private final String                                      name;

    @SerializedName("structure")
    private final String                                      structure;

    @SerializedName("enabled")
    private final LogViewerEntryStructureEnabledState         enabledState;

    /**
     * Transient, so Gson's default field handling skips it; only parseStructure sets it, and it is
     * rebuilt from structure on every construction.
     */
    private transient Pattern                                 pattern;

    /**
     * Maps each attribute name to its type in the order the placeholders occur; the LinkedHashMap
     * keeps that order, and getAttributeName relies on it to return the first match.
     */
    private transient Map<String, LogViewerAttributeType>     attributes;

    /**
     * Characters that have a special meaning for regular expressions and need to be escaped.
     */
    private static final Set<Character> REGEX_META_CHARS = Set.of('^', '$', '.', '|', '*', '+', '[', ']', '{', '}');

    private LogViewerEntryStructure(String name, String structure, LogViewerEntryStructureEnabledState enabled) throws LogViewerStructureParsingException {
        this.name = name;
        this.structure = structure;
        // Must be assigned before parseStructure runs, because parsing fills this map.
        this.attributes = new LinkedHashMap<>();
        this.enabledState = enabled;
        parseStructure();
    }

    /**
     * Returns null rather than throwing when the structure breaks a rule; the message goes to the
     * log console, so callers must check for null, as the JSON deserializer does.
     */
    public static LogViewerEntryStructure create(String name, String structure, LogViewerEntryStructureEnabledState enabled) {
        try {
            return new LogViewerEntryStructure(name, structure, enabled);
        } catch (LogViewerStructureParsingException e) {
            LogViewerConsole.INSTANCE.logError(e.getMessage());
        }
        return null;
    }

    private void parseStructure() throws LogViewerStructureParsingException {
        // validate first
        validate(structure, name);
        // A StringBuffer, because Matcher.appendReplacement and appendTail build the regex into it
        // and copy the unmatched text between tokens as they go.
        StringBuffer remainder = new StringBuffer();
        // escape regex metacharacters
        String escapedStructure = escapeMetaChars(structure);
        Matcher m = LogViewerConst.structureSplitPattern.matcher(escapedStructure);
        // Numbers the optional constants so each gets its own key, optional_const0,
        // optional_const1 and so on; validate rejects user names with that prefix, so these keys
        // cannot clash with them.
        int autoAttributesCount = 0;
        String attributeName;
        String attributeTypeName;
        LogViewerAttributeType attribType;
        while (m.find()) {
            // if group 3 matched we have an optional constant
            String s = m.group(3);
            if (s != null) {
                appendLiteral(remainder, m, s, true);
                // add to attributes for color regex
                attributes.put("optional_const" + autoAttributesCount,
                               LogViewerAttributeType.OPTIONAL_CONST);
                autoAttributesCount++;
                continue;
            } else {
                // if group 4 matched we have a normal text segment
                // escape it (it might be a regex)
                s = m.group(4);
                if (s != null) {
                    appendLiteral(remainder, m, s, false);
                    continue;
                }
                boolean isOptional = false;

                attributeName = m.group(1);
                // A leading question mark makes the attribute optional: for a token named ?thread
                // the key becomes thread and the type's regex gets a trailing question mark.
                if (attributeName.startsWith("?")) {
                    attributeName = attributeName.substring("?".length());
                    isOptional = true;
                }
                // find the enum
                attributeTypeName = m.group(2);
                attribType = LogViewerAttributeType.from(attributeTypeName);
                // When no type is found nothing is appended here, so the matched token text is
                // copied unchanged by the next appendReplacement or by appendTail.
                if (attribType == null) {
                    continue;
                }
                String replaceWith = attribType.getRegex();
                if (isOptional) {
                    replaceWith += "?";
                }
                // replace the attribute type with its regex
                m.appendReplacement(remainder, replaceWith);
                // add to attributes for color regex
                attributes.put(attributeName, attribType);
                // A combined file-and-line attribute also registers FILE_PATH and FILE_LINE, keyed
                // by the types' toString values, so getAttributeName finds a key for either type.
                if (attribType == LogViewerAttributeType.FILE_AND_LINE) {
                    attributes.put(LogViewerAttributeType.FILE_PATH.toString(), LogViewerAttributeType.FILE_PATH);
                    attributes.put(LogViewerAttributeType.FILE_LINE.toString(), LogViewerAttributeType.FILE_LINE);
                }
            }
        }
        // append remaining parts to the end of string
        m.appendTail(remainder);
        // compile the string with DOTALL | MULTILINE
        pattern = Pattern.compile(remainder.toString(), Pattern.DOTALL | Pattern.MULTILINE);
    }

    /**
     * Writes one literal segment to remainder in place of the current match. An optional literal
     * abc becomes (abc)?, an optional (abc) becomes (abc)?, and a non-optional literal is written
     * without parentheses or a question mark.
     */
    private void appendLiteral(StringBuffer remainder,
                               Matcher m,
                               String literal,
                               boolean isOptional) {
        if (literal == null) {
            return;
        }

        // prepare the replacement string: escape its backslashes and, to make it
        // optional, surround it with parentheses unless it is already wrapped in them.
        StringBuilder sb = new StringBuilder();
        boolean needParentheses = !(literal.startsWith("(") && literal.endsWith(")"));
        if (needParentheses && isOptional) {
            sb.append("(");
        }

        // Backslashes and dollar signs are preceded by a backslash because appendReplacement
        // treats them as escapes and group references.
        for (char c : literal.toCharArray()) {
            // For example the segment a\.b is turned into a\\.b here, and appendReplacement writes
            // it back out as a\.b.
            if (c == '\\' || c == '$') {
                sb.append('\\');
            }
	    sb.append(c);
        }

        if (isOptional) {
            if (needParentheses) {
                sb.append(")");
            }
            sb.append("?");
        }

        m.appendReplacement(remainder, sb.toString());
    }

    /**
     * Checks a structure without building it and throws on the first rule it breaks: null or empty
     * text, characters the token pattern rejects, reserved names, names starting with
     * optional_const, repeated names, unknown types, or a second use of a type marked IS_UNIQUE.
     */
    public static void validate(String structure, String structureName) throws LogViewerStructureParsingException {
        if (structure == null || structure.isEmpty()) {
            throw LogViewerStructureParsingException.emptyStructureException();
        }
        String attributeName;
        String attributeTypeName;
        LogViewerAttributeType attribType;
        Set<String> attributeNames = new HashSet<>();
        EnumSet<LogViewerAttributeType> uniqueTypes = EnumSet.noneOf(LogViewerAttributeType.class);
        // first try to see that there are no illegal characters in string
        Matcher tokenMatcher = LogViewerConst.structureTokenPattern.matcher(structure);
        // matches requires the whole string to fit the token pattern, not just part of it.
        if (!tokenMatcher.matches()) {
            throw LogViewerStructureParsingException.unescapedConstException(structureName);
        }
        // if pattern matches, parse the structure
        // escape regex metacharacters
        String escapedStructure = escapeMetaChars(structure);
        Matcher m = LogViewerConst.structureSplitPattern.matcher(escapedStructure);
        while (m.find()) {
            // 1 - attribute name, 2 - attribute type, 3 - optional text,
            // 4 - strings occurring between attributes
            if (m.group(3) != null) {
                continue;
            }
            if (m.group(4) != null) {
                continue;
            }
            // Names are compared after the leading question mark is removed, so ?level and level
            // count as the same name and the second one is rejected as a duplicate.
            attributeName = LogViewerUtils.stripLeadingQuestionMark(m.group(1));
            if (LogViewerConst.reservedAttributeNames.contains(attributeName)) {
                throw LogViewerStructureParsingException.reservedAttributeException(attributeName);
            }
            if (attributeName != null && attributeName.startsWith("optional_const")) {
                throw LogViewerStructureParsingException.reservedAttributePrefixException("optional_const");
            }
            if (attributeNames.contains(attributeName)) {
                throw LogViewerStructureParsingException.duplicateAttributeException(attributeName);
            }
            attributeTypeName = m.group(2);
            attribType = LogViewerAttributeType.from(attributeTypeName);
            if (attribType == null) {
                throw LogViewerStructureParsingException.invalidAttributeTypeException(attributeTypeName);
            } else {
                if (attribType.hasProperty(LogViewerAttributeProperty.IS_UNIQUE)) {
                    if (uniqueTypes.contains(attribType)) {
                        throw LogViewerStructureParsingException.uniqueAttributeTypeException(attributeTypeName);
                    } else {
                        uniqueTypes.add(attribType);
                    }
                }
            }
            // A file-and-line attribute also claims the FILE_PATH and FILE_LINE types. It fails if
            // either type is already recorded as unique, and it records both, so a later FILE_PATH
            // or FILE_LINE attribute that carries IS_UNIQUE fails.
            if (attribType == LogViewerAttributeType.FILE_AND_LINE) {
                // file path
                if (uniqueTypes.contains(LogViewerAttributeType.FILE_PATH)) {
                    throw LogViewerStructureParsingException.uniqueAttributeTypeException(LogViewerAttributeType.FILE_PATH.toString());
                } else {
                    uniqueTypes.add(LogViewerAttributeType.FILE_PATH);
                }
                // file line
                if (uniqueTypes.contains(LogViewerAttributeType.FILE_LINE)) {
                    throw LogViewerStructureParsingException.uniqueAttributeTypeException(LogViewerAttributeType.FILE_LINE.toString());
                } else {
                    uniqueTypes.add(LogViewerAttributeType.FILE_LINE);
                }
            }
            attributeNames.add(attributeName);
        }
    }

    public String getName() {
        return name;
    }

    protected Pattern getPattern() {
        return pattern;
    }

    /**
     * Returns the map itself, not a copy, so changes a caller makes show up in this structure.
     */
    public Map<String, LogViewerAttributeType> getAttributes() {
        return attributes;
    }

    /**
     * AUTO counts as enabled here; isAuto tells it apart from TRUE.
     */
    public boolean isEnabled() {
        return (enabledState == LogViewerEntryStructureEnabledState.TRUE) || (enabledState == LogViewerEntryStructureEnabledState.AUTO);
    }

    protected boolean isAuto() {
        return enabledState == LogViewerEntryStructureEnabledState.AUTO;
    }

    protected LogViewerEntryStructureEnabledState getEnabledState() {
        return enabledState;
    }

    public LogViewerAttributeType getAttributeType(String attributeName) {
        if (attributeName == null || attributes == null) {
            return null;
        }
        return attributes.get(attributeName);
    }

    /**
     * Scans in placeholder order and returns the first name with this type; in a structure with
     * two optional constants, OPTIONAL_CONST gives optional_const0.
     */
    public String getAttributeName(LogViewerAttributeType attribType) {
        if (attribType == null || attributes == null) {
            return null;
        }
        for (Map.Entry<String, LogViewerAttributeType> entry : attributes.entrySet()) {
            if (entry.getValue() == attribType) {
                return entry.getKey();
            }
        }
        return null;
    }

    public String getStructure() {
        return structure;
    }

    @Override
    public String toString() {
        return structure;
    }

    /**
     * The hash code depends only on the structure string.
     */
    @Override
    public int hashCode() {
        // Name and enabled state are ignored, so a LinkedHashSet keeps only the first of two
        // structures with the same text, whatever their names.
        return Objects.hash(structure);
    }

    /**
     * Two entry structures are equal if their structure strings are equal.
     */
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
        LogViewerEntryStructure other = (LogViewerEntryStructure) obj;
        return Objects.equals(this.structure, other.structure);
    }

    /**
     * Escapes characters from REGEX_META_CHARS only outside angle brackets. Tracing a.b<c.d>: the
     * first dot becomes \., the flag turns on at <, the second dot is kept as is, and > turns the
     * flag off, giving a\.b<c.d>. Brackets do not nest, so the first > ends the section.
     */
    private static String escapeMetaChars(String str) {
        if (str == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder(str.length());

        boolean withinOptional = false;

        for (char c : str.toCharArray()) {
            // we process each character sequentially and escape it if it's a metacharacter
            // outside of an angle bracket section
            if (withinOptional == false && REGEX_META_CHARS.contains(c)) {
                sb.append('\\');
            }
            // append the character itself
            sb.append(c);
            if (c == '<') {
                // start of an angle bracket section, its content is not escaped
                withinOptional = true;
            } else if (c == '>') {
                // end of the angle bracket section
                withinOptional = false;
            }
        }

        return sb.toString();
    }

}
