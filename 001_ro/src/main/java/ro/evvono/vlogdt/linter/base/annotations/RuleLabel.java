/*
 * Defines the fixed set of labels that tag compliance checks. Each constant carries display text,
 * which matches its constant name except for _4_STATE ("4-STATE") and PACK_UNPACK ("PACK/UNPACK").
 * Static helpers convert in both directions: getAllLabels and getValues turn constants into their
 * texts, valueOfString turns a constant name back into a constant, and getLabelsFromCategories
 * collects the labels attached to the checks of a list of categories. The instance method getValue
 * returns the bare text, while toString returns it quoted.
 */
package ro.evvono.vlogdt.linter.base.annotations;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;

public enum RuleLabel {
    /**
     * A Java identifier cannot start with a digit, so the name gets a leading underscore, while
     * its text keeps the hyphenated form.
     */
    _4_STATE ("4-STATE"),

    AGENT ("AGENT"),
    AGGREGATE_DATA_TYPE ("AGGREGATE_DATA_TYPE"),
    ALWAYS ("ALWAYS"),
    AMS ("AMS"),
    ANALYSIS_PORT ("ANALYSIS_PORT"),
    ARCHITECTURE ("ARCHITECTURE"),
    ARGUMENT("ARGUMENT"),
    ARRAY ("ARRAY"),
    ASSERTION ("ASSERTION"),
    ASSIGNMENT ("ASSIGNMENT"),

    BANNED_API ("BANNED_API"),
    BASE_CLASS ("BASE_CLASS"),
    BEGIN_END ("BEGIN_END"),
    BIND ("BIND"),
    BUILD_PHASE ("BUILD_PHASE"),
    CASE ("CASE"),
    CAST ("CAST"),
    CHECKING ("CHECKING"),
    CLASS ("CLASS"),
    CLASS_INSTANTIATION ("CLASS_INSTANTIATION"),
    CLOCK ("CLOCK"),
    CLOCKING_BLOCK ("CLOCKING_BLOCK"),
    CODE_COMPLEXITY ("CODE_COMPLEXITY"),
    COMMENT ("COMMENT"),
    COMPARISON ("COMPARISON"),
    COMPILATION ("COMPILATION"),
    COMPONENT ("COMPONENT"),
    CONCATENATION ("CONCATENATION"),
    CONDITIONAL ("CONDITIONAL"),
    CONDITIONAL_DIRECTIVE ("CONDITIONAL_DIRECTIVE"),
    CONFIG_DB ("CONFIG_DB"),
    CONFIG_OBJECT ("CONFIG_OBJECT"),
    CONNECT_PHASE ("CONNECT_PHASE"),
    CONSTANT ("CONSTANT"),
    CONSTRAINT ("CONSTRAINT"),
    CONSTRUCTOR ("CONSTRUCTOR"),
    COVERAGE ("COVERAGE"),
    COVERGROUP ("COVERGROUP"),
    COVERPOINT ("COVERPOINT"),

    DEAD_CODE ("DEAD_CODE"),
    DECLARATION_ASSIGN ("DECLARATION_ASSIGN"),
    DELAY ("DELAY"),
    DEPRECATED_API ("DEPRECATED_API"),
    DESIGN ("DESIGN"),
    DESIGN_INSTANTIATION ("DESIGN_INSTANTIATION"),
    DIRECTIVE ("DIRECTIVE"),
    DISTRIBUTION ("DISTRIBUTION"),
    DOCUMENTATION ("DOCUMENTATION"),
    DPI ("DPI"),
    DRIVER ("DRIVER"),
    DUPLICATE_CODE ("DUPLICATE_CODE"),

    EDGE ("EDGE"),
    ENUM ("ENUM"),
    ENVIRONMENT ("ENVIRONMENT"),
    EVENT ("EVENT"),
    EVENT_CONTROL ("EVENT_CONTROL"),
    EXTEND ("EXTEND"),
    EXTERN ("EXTERN"),

    FACTORY_CREATE ("FACTORY_CREATE"),
    FACTORY_OVERRIDE ("FACTORY_OVERRIDE"),
    FACTORY_REGISTRATION ("FACTORY_REGISTRATION"),
    FACTORY_REGISTRATION_MACRO ("FACTORY_REGISTRATION_MACRO"),
    FIELD ("FIELD"),
    FILE ("FILE"),
    FINAL("FINAL"),
    FOR ("FOR"),
    FORK ("FORK"),
    FORMAT_SPECIFIER ("FORMAT_SPECIFIER"),
    FORWARD_TYPEDEF ("FORWARD_TYPEDEF"),
    FUNCTIONAL ("FUNCTIONAL"),
    FUNCTIONAL_COVERAGE ("FUNCTIONAL_COVERAGE"),
    FSM ("FSM"),

    GENERATE ("GENERATE"),
    GLOBAL ("GLOBAL"),

    IF ("IF"),
    IMPORT ("IMPORT"),
    INCLUDE ("INCLUDE"),
    INCLUDE_GUARD ("INCLUDE_GUARD"),
    INDENTATION ("INDENTATION"),
    INITIAL ("INITIAL"),
    INITIALIZATION ("INITIALIZATION"),
    INSTANTIATION ("INSTANTIATION"),
    INTERFACE ("INTERFACE"),
    INTERPROCESS_COMMUNICATION ("INTERPROCESS_COMMUNICATION"),

    LITERAL_VALUE ("LITERAL_VALUE"),
    LOOP ("LOOP"),

    MACRO ("MACRO"),
    MESSAGING ("MESSAGING"),
    METHOD ("METHOD"),
    MODPORT ("MODPORT"),
    MODULE ("MODULE"),
    MONITOR ("MONITOR"),

    NAME ("NAME"),
    NAME_SPACE ("NAME_SPACE"),

    OBJECT("OBJECT"),
    OBJECTION ("OBJECTION"),
    OPERATOR ("OPERATOR"),
    OPTION("OPTION"),
    OVERRIDE ("OVERRIDE"),

    /**
     * The slash in the text cannot appear in an identifier, so this is one of the constants whose
     * name and text differ.
     */
    PACK_UNPACK ("PACK/UNPACK"),
    PACKAGE ("PACKAGE"),
    PARAMETER ("PARAMETER"),
    PARENTHESIS ("PARENTHESIS"),
    PERFORMANCE ("PERFORMANCE"),
    PHASE ("PHASE"),
    PORT ("PORT"),
    PREDEFINED_METHOD ("PREDEFINED_METHOD"),
    PROCEDURAL_STATEMENT ("PROCEDURAL_STATEMENT"),
    PROCESS ("PROCESS"),
    PROGRAM ("PROGRAM"),
    PROPERTY ("PROPERTY"),

    RAL ("RAL"),


    RANDOM_STABILITY ("RANDOM_STABILITY"),
    RANDOMIZATION ("RANDOMIZATION"),
    RANGE ("RANGE"),
    REGISTER ("REGISTER"),
    REGISTER_BLOCK ("REGISTER_BLOCK"),
    REGISTER_MAP ("REGISTER_MAP"),
    REGISTER_MODEL ("REGISTER_MODEL"),
    REGISTRATION_MACRO ("REGISTRATION_MACRO"),
    REMOVED_API ("REMOVED_API"),
    REPORTING_MACRO ("REPORTING_MACRO"),
    RESET ("RESET"),
    RETURN ("RETURN"),
    RUN_PHASE ("RUN_PHASE"),


    SCOREBOARD ("SCOREBOARD"),
    SELECT ("SELECT"),
    SENSITIVITY_LIST ("SENSITIVITY_LIST"),
    SEQUENCE ("SEQUENCE"),
    SEQUENCE_ITEM ("SEQUENCE_ITEM"),
    SEQUENCER ("SEQUENCER"),
    SHADOWING ("SHADOWING"),
    SIGNAL ("SIGNAL"),
    SINGULAR_DATA_TYPE ("SINGULAR_DATA_TYPE"),
    STRING ("STRING"),
    STRUCT ("STRUCT"),
    STYLING ("STYLING"),
    SUBSCRIBER ("SUBSCRIBER"),
    SUPER ("SUPER"),
    SYNCRONIZATION ("SYNCRONIZATION"),
    SYNTHESIS ("SYNTHESIS"),

    TASK ("TASK"),
    TEST ("TEST"),
    TESTBENCH ("TESTBENCH"),
    TIMESCALE ("TIMESCALE"),
    TLM_PORT ("TLM_PORT"),
    TOP_MODULE ("TOP_MODULE"),
    TRANSACTION ("TRANSACTION"),
    TRANSLATOR ("TRANSLATOR"),
    TYPEDEF ("TYPEDEF"),

    UVM_DIRECTIVE ("UVM_DIRECTIVE"),
    UVM_DO ("UVM_DO"),
    UVM_IEEE ("UVM_IEEE"),
    UVM_NON_STANDARD ("UVM_NON_STANDARD"),
    UVM_SEQUENCE ("UVM_SEQUENCE"),

    VERIFICATION ("VERIFICATION"),
    VIRTUAL_INTERFACE ("VIRTUAL_INTERFACE"),
    VIRTUAL_SEQUENCE ("VIRTUAL_SEQUENCE"),
    VIRTUAL_SEQUENCER ("VIRTUAL_SEQUENCER"),

    WAIT ("WAIT"),
    WHILE ("WHILE"),
    WIDTH_MISMATCH ("WIDTH_MISMATCH"),
    XMR ("XMR");

    /**
     * The display text passed by each constant, set once in the constructor and returned by
     * getValue.
     */
    private final String value;

    RuleLabel(String value) {
        this.value = value;
    }

    /**
     * Lists the texts of every constant in declaration order, so _4_STATE's "4-STATE" comes first
     * and XMR's text comes last.
     */
    public static List<String> getAllLabels() {
        return Arrays.asList(RuleLabel.values()).stream().map(label -> label.value)
            .collect(Collectors.toList());
    }

    /**
     * Looks up by constant name, not by text: "PACK_UNPACK" gives PACK_UNPACK, while "PACK/UNPACK"
     * or any unknown string gives null instead of throwing.
     */
    public static RuleLabel valueOfString(String label) {
        try {
            return RuleLabel.valueOf(label);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Gathers the labels of every check in every category. The LinkedHashSet keeps first-seen
     * order and drops repeats, so two checks both tagged CLASS add it once.
     */
    public static Set<RuleLabel> getLabelsFromCategories(List<OVMComplianceCategory> list) {
        Set<RuleLabel> set = new LinkedHashSet<>();
        // A null list gives an empty set rather than null.
        if (list == null) return set;
        for (OVMComplianceCategory cat: list) {
            for (OVMComplianceCheck check : cat.getChecks()) {
                // Checks whose label collection is null are skipped instead of passed to addAll.
                if (check.getLabels() == null) continue;
                set.addAll(check.getLabels());
            }
        }
        return set;
    }

    public static List<String> getValues(Collection<RuleLabel> labels) {
        // Unlike getLabelsFromCategories, a null input is returned as null, so callers must handle
        // that case themselves.
        if (labels == null) return null;
        // Keeps the input's iteration order; since every constant is built with a literal text,
        // the null filter removes nothing.
        return labels.stream().map(RuleLabel::getValue).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * @return String representation of the Label
     */
    public String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        // Wraps the text in double quotes, so AGENT prints as "AGENT" with the quote marks
        // included; use getValue for the bare text.
        return '"' + this.value + '"';
    }
}
