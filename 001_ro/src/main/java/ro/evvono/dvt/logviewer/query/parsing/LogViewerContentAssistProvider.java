package ro.evvono.dvt.logviewer.query.parsing;

import java.io.StringReader;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import ro.evvono.dvt.logviewer.LogViewerConst;
import ro.evvono.dvt.logviewer.indexing.LogViewerAttributeProperty;
import ro.evvono.dvt.logviewer.indexing.LogViewerAttributeType;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructure;
import ro.evvono.dvt.logviewer.indexing.Severity;

public class LogViewerContentAssistProvider {

    private LogViewerContentAssistProvider() {
        // private constructor to prevent instantiation
    }

    /**
     * Get list of suggested content for specified input.
     *
     * @param input            Content to get assist for.
     * @param position         Position in content to get assist for.
     * @param entryStructures  List of entry structures on which content assist can be more specific.
     * @param attributeTypeMap The map of attribute names to attribute types.
     * @return List of suggested content.
     */
    public static Set<String> getCompletions(String input, int position, List<LogViewerEntryStructure> entryStructures, Map<String, LogViewerAttributeType> attributeTypeMap) {
        Set<String> set = new LinkedHashSet<>();
        // Empty input or a cursor at position 0 offers every attribute plus both commands, with no
        // parsing.
        if (input == null || input.isBlank() || position == 0) {
            set.addAll(getAttributeNames(attributeTypeMap));
            set.add("sort_by");
            set.add("hide");
            return set;
        }

        // check if the character right before position is a whitespace
        String reducedInput = input.substring(0, Math.min(position, input.length()));
        char lastChar = reducedInput.charAt(reducedInput.length() - 1);
        // A trailing space means the last token is finished, so suggestions complete the next
        // token instead of the current one.
        boolean whitespaceAfter = Character.isSpaceChar(lastChar);

        // parse the input up to position
        LogViewerQueryLexer queryLexer = new LogViewerQueryLexer(new StringReader(reducedInput));
        LogViewerContentAssistQueryParser queryParser = new LogViewerContentAssistQueryParser(queryLexer);
        try {
            queryParser.parseQuery();

            // if we get here, then the input is valid so we can stop immediately
            addTokenCompletions(queryParser, whitespaceAfter, attributeTypeMap, set);
            return set;

        } catch (LogViewerContentAssistAvailableException e1) {

            // the parser stopped at the position
            // so we need to figure out what suggestions to provide
            addValueCompletions(queryParser, whitespaceAfter, attributeTypeMap, set);
            addClauseCompletions(queryParser, whitespaceAfter, attributeTypeMap, entryStructures, set);
            return set;

        } catch (Exception e2) {

            // we have an invalid input
            // so we can't suggest anything
        }
        // A parse error of any other kind yields an empty, immutable set, not the set filled so
        // far.
        return Collections.emptySet();
    }

    /**
     * Get list of suggested content for specified input without command names.
     *
     * @param input            Content to get assist for.
     * @param position         Position in content to get assist for.
     * @param entryStructures  List of entry structures on which content assist can be more specific.
     * @param attributeTypeMap The map of attribute names to attribute types.
     * @return List of suggested content.
     */
    public static Set<String> getFilteredCompletions(String input, int position, List<LogViewerEntryStructure> entryStructures, Map<String, LogViewerAttributeType> attributeTypeMap) {
        // same as getCompletions, but with command names removed
        final Set<String> completions = getCompletions(input, position, entryStructures, attributeTypeMap);
        // Removes command names after the fact, so the result may be empty when only commands
        // matched.
        completions.removeIf(completion -> LogViewerConst.commandNames.contains(completion));
        return completions;
    }

    /**
     * Add default token completions such as operators and values.
     */
    private static void addTokenCompletions(LogViewerContentAssistQueryParser queryParser, boolean whitespaceAfter, Map<String, LogViewerAttributeType> attributeTypeMap, Set<String> set) {
        // get last parsing status, which is the token under the position
        String attribute = queryParser.getAttributeName();
        LogViewerAttributeType attributeType = attribute != null ? attributeTypeMap.get(attribute) : null;
        String text = queryParser.getLastText();
        LogViewerQueryParsingStatus status = queryParser.getLastStatus();
        if (status == null || text == null) {
            return;
        }

        switch (status) {
            case ATTRIBUTE:
                // after a whitespace only the boolean operators are suggested
                // otherwise the attribute name under the cursor is completed
                if (whitespaceAfter) {
                    break;
                }
                for (Map.Entry<String, LogViewerAttributeType> typeEntry : attributeTypeMap.entrySet()) {
                    LogViewerAttributeType currentType = typeEntry.getValue();
                    if (currentType == LogViewerAttributeType.FILE_AND_LINE
                            || currentType == LogViewerAttributeType.OPTIONAL_CONST) {
                        // skip combined file-and-line and optional constant attributes
                        continue;
                    }
                    String typeText = typeEntry.getKey();
                    if (typeText.equals(text) || !typeText.startsWith(text)) {
                        // attribute is already fully defined or doesn't match
                        continue;
                    }
                    set.add(typeText);
                }
                break;
            case VALUE:
                // complete the value under the cursor unless it is followed by a whitespace
                if (!whitespaceAfter) {
                    addEnumCompletions(attributeType, text, set);
                }
                break;
            case SORTBY_COMMAND:
            case HIDE_COMMAND:
                // check what kind of command is under the cursor
                if (status == LogViewerQueryParsingStatus.SORTBY_COMMAND && !whitespaceAfter) {
                    // auto-complete sort_by attributes
                    addNumericAttributeCompletions(queryParser.getSortAttributes(), text, attributeTypeMap, set);
                } else if (status == LogViewerQueryParsingStatus.HIDE_COMMAND && !whitespaceAfter) {
                    // auto-complete hide attributes
                    addAttributeCompletions(queryParser.getHideAttributes(), text, attributeTypeMap, set);
                }
                addBooleanOperators(set);
                set.add(",");
                // Returns so that the boolean operators are not added a second time after the
                // switch.
                return;
            default:
                break;
        }

        // all the other states suggest the boolean operators
        addBooleanOperators(set);
    }

    /**
     * Add completions regarding values
     */
    private static void addValueCompletions(LogViewerContentAssistQueryParser queryParser, boolean whitespaceAfter, Map<String, LogViewerAttributeType> attributeTypeMap, Set<String> set) {
        // get last parsing status, which is the last token before the position
        String attribute = queryParser.getAttributeName();
        LogViewerAttributeType attributeType = attribute != null ? attributeTypeMap.get(attribute) : null;
        String text = queryParser.getLastText();
        LogViewerQueryParsingStatus status = queryParser.getLastStatus();
        if (text == null || status == null) {
            return;
        }

        switch (status) {
            case ATTRIBUTE:
                // if position is after a whitespace, then no suggestion can be provided here
                if (whitespaceAfter) {
                    break;
                }
                // add attributes and query commands for current last token
                for (String typeText : getAttributeNames(attributeTypeMap)) {
                    if (typeText.equals(text) || !typeText.startsWith(text)) {
                        // attribute is already fully defined or doesn't match
                        continue;
                    }
                    set.add(typeText);
                }
                // A bare prefix such as "h" still offers the command, since the parser sees it as
                // an attribute name.
                if ("hide".startsWith(text)) {
                    set.add("hide");
                }
                if ("sort_by".startsWith(text)) {
                    set.add("sort_by");
                }
                break;
            case OPERATOR:
                // check if there are any relation operator that finish with the current token
                if (whitespaceAfter || attributeType == null || !attributeType.hasProperty(LogViewerAttributeProperty.SUPPORTS_NUMERIC_QUERY)) {
                    break;
                }
                LogViewerQueryOperator currentOp = LogViewerQueryOperator.from(text);
                // Only a started ">" or "<" can still grow into ">=" or "<="; other operators are
                // already complete.
                if (currentOp == LogViewerQueryOperator.GREATER) {
                    set.add(LogViewerQueryOperator.GREATER_OR_EQUAL.toString());
                }
                if (currentOp == LogViewerQueryOperator.LESS) {
                    set.add(LogViewerQueryOperator.LESS_OR_EQUAL.toString());
                }
                break;
            case VALUE:
                if (whitespaceAfter) {
                    addBooleanOperators(set);
                    break;
                }
                // if position is right after the value, then suggest matching values
                addEnumCompletions(attributeType, text, set);
                break;
            case SORTBY_COMMAND:
            case HIDE_COMMAND:
                // check what kind of command is under the cursor
                if (status == LogViewerQueryParsingStatus.SORTBY_COMMAND && !whitespaceAfter) {
                    // suggest sort_by attributes
                    addNumericAttributeCompletions(queryParser.getSortAttributes(), text, attributeTypeMap, set);
                } else if (status == LogViewerQueryParsingStatus.HIDE_COMMAND && !whitespaceAfter) {
                    // suggest hide attributes
                    addAttributeCompletions(queryParser.getHideAttributes(), text, attributeTypeMap, set);
                }

                addBooleanOperators(set);
                set.add(",");
                break;
            case CLAUSE_CHAINING:
            case LEFT_PARENTHESIS:
                // the suggestions are the same as if the query is empty
                set.addAll(getAttributeNames(attributeTypeMap));
                // add query commands since hide and sort_by commands can be added here too
                set.add("hide");
                set.add("sort_by");
                break;
            default:
                break;
        }
    }

    /**
     * Add completions for next part of the clause.
     */
    private static void addClauseCompletions(LogViewerContentAssistQueryParser queryParser, boolean whitespaceAfter, Map<String, LogViewerAttributeType> attributeTypeMap, List<LogViewerEntryStructure> entryStructures, Set<String> set) {
        // get current parsing status, which is the next token after position
        LogViewerQueryParsingStatus status = queryParser.getPendingStatus();
        if (status == null) {
            return;
        }

        // get the same properties but for the last token which is before position
        // it can be used as context for current position
        String attribute = queryParser.getAttributeName();
        LogViewerAttributeType attributeType = attribute != null ? attributeTypeMap.get(attribute) : null;
        LogViewerQueryParsingStatus lastStatus = queryParser.getLastStatus();

        switch (status) {
            case ATTRIBUTE:
                if (lastStatus == null) {
                    // position is before the query
                    set.addAll(getAttributeNames(attributeTypeMap));
                    break;
                }
                switch (lastStatus) {
                    // Cursor is just after sort_by or a comma in its list, so attributes not yet
                    // used by the command are offered.
                    case SORTBY_TOKEN:
                    case SORTBY_ATTRIBUTE_SEPARATOR:
                        // position is before the sort by attribute
                        // suggestions are provided only after a whitespace
                        if (whitespaceAfter) {
                            addNumericAttributeCompletions(queryParser.getSortAttributes(), "", attributeTypeMap, set);
                        }
                        return;
                    case HIDE_TOKEN:
                    case HIDE_ATTRIBUTE_SEPARATOR:
                        // position is before the hide attribute
                        // suggestions are provided only after a whitespace
                        if (whitespaceAfter) {
                            addAttributeCompletions(queryParser.getHideAttributes(), "", attributeTypeMap, set);
                        }
                        return;
                    default:
                        // position is after the query
                        set.addAll(getAttributeNames(attributeTypeMap));
                        break;
                }
                break;
            case OPERATOR:
                // check if attribute type can be safely determined
                if (attributeType == null) {
                    break;
                }

                // add operator
                if (attributeType.hasProperty(LogViewerAttributeProperty.SUPPORTS_TEXT_QUERY)) {
                    set.add(LogViewerQueryOperator.EQUAL.toString());
                    set.add(LogViewerQueryOperator.NOT_EQUAL.toString());
                }
                if (attributeType.hasProperty(LogViewerAttributeProperty.SUPPORTS_NUMERIC_QUERY)) {
                    // Numeric attributes accept every operator, including = and != if these were
                    // already added above.
                    for (LogViewerQueryOperator operator : LogViewerQueryOperator.values()) {
                        set.add(operator.toString());
                    }
                }
                break;
            case VALUE:
                // add all enum values of the attribute
                addEnumCompletions(attributeType, "", set);
                // add specific logic to hint the entry structure names
                addEntryStructureCompletions(attribute, entryStructures, set);
                break;
            case CLAUSE_CHAINING:
                // add binary operator
                addBooleanOperators(set);
                break;
            case RIGHT_PARENTHESIS:
                // add right bracket and binary operators
                addBooleanOperators(set);
                set.add(")");
                break;
            default:
                break;
        }
    }

    /**
     * Add enum values for text assist.
     */
    private static void addEnumCompletions(LogViewerAttributeType attributeType, String text, Set<String> set) {
        if (attributeType == null || !attributeType.hasProperty(LogViewerAttributeProperty.IS_ENUM_VALUE)) {
            return;
        }

        // add all enum values; severity values use their display form
        List<Enum<?>> enumValues = attributeType.getEnumValues();
        if (enumValues == null) {
            return;
        }

        for (Enum<?> enumValue : enumValues) {
            String value = enumValue instanceof Severity ? ((Severity) enumValue).toDisplayString() : enumValue.toString();
            // Prefix match that leaves out an exact match, so a value already fully typed is not
            // offered again.
            if (value.equals(text) || !value.startsWith(text)) {
                // enum value is already fully defined or doesn't match
                continue;
            }
            set.add(value);
        }
    }

    /**
     * Add entry structure names for the entry_structure attribute.
     */
    private static void addEntryStructureCompletions(String attribute, List<LogViewerEntryStructure> entryStructures, Set<String> set) {
        if (!"entry_structure".equals(attribute)) {
            return;
        }

        // go through all supported entry structures
        entryStructures.forEach(structure -> {
            String structureName = structure.getName();
            // Structure names are quoted so that names containing spaces or operators parse as one
            // value.
            set.add(new StringBuilder().append("\"").append(structureName).append("\"").toString());
        });

        // also add N/A value for entries with no entry structure assigned
        set.add("N/A");
    }

    private static void addBooleanOperators(Set<String> set) {
        set.add("&&");
        set.add("||");
    }

    /**
     * Add numeric attribute suggestions for the sort_by command.
     */
    private static void addNumericAttributeCompletions(List<String> searchExcludes, String text, Map<String, LogViewerAttributeType> attributeTypeMap,
                                                       Set<String> set) {
        if (text == null) {
            text = "";
        }
        Character asstChar = null;
        if (!text.isEmpty()) {
            asstChar = text.charAt(0);
        }
        // A leading include or exclude character is kept out of the prefix match, so "-li" still
        // matches names starting with "li".
        boolean singleCharacter = Objects.equals(asstChar, LogViewerConst.includeOperator)
                || Objects.equals(asstChar, LogViewerConst.excludeOperator);

        // strip a leading include or exclude operator
        if (singleCharacter) {
            text = text.substring(1);
        }

        // go through all attributes that have numeric value
        for (Map.Entry<String, LogViewerAttributeType> typeEntry : attributeTypeMap.entrySet()) {
            String name = typeEntry.getKey();
            if (searchExcludes.contains(name)
                    || !typeEntry.getValue().hasProperty(LogViewerAttributeProperty.SUPPORTS_NUMERIC_QUERY)
                    || name.equals(text) || !name.startsWith(text)) {
                continue;
            }
            set.add(name);
            // Without a typed operator each name is also offered in its exclude form; with one,
            // only the bare name is offered.
            if (!singleCharacter) {
                // also suggest the attribute prefixed with the exclude operator
                set.add(Character.toString(LogViewerConst.excludeOperator) + name);
            }
        }
    }

    /**
     * Add attribute suggestions for the hide command.
     */
    private static void addAttributeCompletions(List<String> searchExcludes, String text, Map<String, LogViewerAttributeType> attributeTypeMap,
                                                Set<String> set) {
        // add attribute that can be used
        boolean extraDetails = hasFileAndLineAttribute(attributeTypeMap);
        for (Map.Entry<String, LogViewerAttributeType> typeEntry : attributeTypeMap.entrySet()) {
            String name = typeEntry.getKey();
            if (searchExcludes.contains(name)) {
                continue;
            }
            LogViewerAttributeType attributeType = typeEntry.getValue();
            if ((extraDetails && (attributeType == LogViewerAttributeType.FILE_PATH || attributeType == LogViewerAttributeType.FILE_LINE))
                    || attributeType == LogViewerAttributeType.OPTIONAL_CONST) {
                continue;
            }
            if (name.equals(text) || !name.startsWith(text)) {
                // attribute is already fully defined or doesn't match
                continue;
            }
            set.add(name);
        }
    }

    private static Set<String> getAttributeNames(Map<String, LogViewerAttributeType> attributeTypeMap) {
        LinkedHashSet<String> ret = new LinkedHashSet<>();
        for (Map.Entry<String, LogViewerAttributeType> typeEntry : attributeTypeMap.entrySet()) {
            LogViewerAttributeType currentType = typeEntry.getValue();
            // Same filter as for attribute completion; insertion order follows the map's iteration
            // order.
            if (currentType == LogViewerAttributeType.FILE_AND_LINE
                    || currentType == LogViewerAttributeType.OPTIONAL_CONST) {
                // skip combined file-and-line and optional constant attributes
                continue;
            }
            String typeText = typeEntry.getKey();
            ret.add(typeText);
        }
        return ret;
    }

    /**
     * Check if this log file has an attribute to represent the file path and line of generation.
     */
    private static boolean hasFileAndLineAttribute(Map<String, LogViewerAttributeType> attributeTypeMap) {
        return attributeTypeMap.containsValue(LogViewerAttributeType.FILE_AND_LINE);
    }
}
