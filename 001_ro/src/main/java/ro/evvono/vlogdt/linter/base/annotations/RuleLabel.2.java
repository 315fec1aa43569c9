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

/**
 * Each constant carries a display value. This equals the constant name except for 4-STATE and
 * PACK/UNPACK, which are not valid Java identifiers. That is why _4_STATE and PACK_UNPACK are
 * spelled differently.
 */
public enum RuleLabel {
	_4_STATE("4-STATE"), AGENT("AGENT"), AGGREGATE_DATA_TYPE("AGGREGATE_DATA_TYPE"), ALWAYS("ALWAYS"), AMS("AMS"),
	ANALYSIS_PORT("ANALYSIS_PORT"), ARCHITECTURE("ARCHITECTURE"), ARGUMENT("ARGUMENT"), ARRAY("ARRAY"),
	ASSERTION("ASSERTION"), ASSIGNMENT("ASSIGNMENT"), BANNED_API("BANNED_API"), BASE_CLASS("BASE_CLASS"),
	BEGIN_END("BEGIN_END"), BIND("BIND"), BUILD_PHASE("BUILD_PHASE"), CASE("CASE"), CAST("CAST"), CHECKING("CHECKING"),
	CLASS("CLASS"), CLASS_INSTANTIATION("CLASS_INSTANTIATION"), CLOCK("CLOCK"), CLOCKING_BLOCK("CLOCKING_BLOCK"),
	CODE_COMPLEXITY("CODE_COMPLEXITY"), COMMENT("COMMENT"), COMPARISON("COMPARISON"), COMPILATION("COMPILATION"),
	COMPONENT("COMPONENT"), CONCATENATION("CONCATENATION"), CONDITIONAL("CONDITIONAL"),
	CONDITIONAL_DIRECTIVE("CONDITIONAL_DIRECTIVE"), CONFIG_DB("CONFIG_DB"), CONFIG_OBJECT("CONFIG_OBJECT"),
	CONNECT_PHASE("CONNECT_PHASE"), CONSTANT("CONSTANT"), CONSTRAINT("CONSTRAINT"), CONSTRUCTOR("CONSTRUCTOR"),
	COVERAGE("COVERAGE"), COVERGROUP("COVERGROUP"), COVERPOINT("COVERPOINT"), DEAD_CODE("DEAD_CODE"),
	DECLARATION_ASSIGN("DECLARATION_ASSIGN"), DELAY("DELAY"), DEPRECATED_API("DEPRECATED_API"), DESIGN("DESIGN"),
	DESIGN_INSTANTIATION("DESIGN_INSTANTIATION"), DIRECTIVE("DIRECTIVE"), DISTRIBUTION("DISTRIBUTION"),
	DOCUMENTATION("DOCUMENTATION"), DPI("DPI"), DRIVER("DRIVER"), DUPLICATE_CODE("DUPLICATE_CODE"), EDGE("EDGE"),
	ENUM("ENUM"), ENVIRONMENT("ENVIRONMENT"), EVENT("EVENT"), EVENT_CONTROL("EVENT_CONTROL"), EXTEND("EXTEND"),
	EXTERN("EXTERN"), FACTORY_CREATE("FACTORY_CREATE"), FACTORY_OVERRIDE("FACTORY_OVERRIDE"),
	FACTORY_REGISTRATION("FACTORY_REGISTRATION"), FACTORY_REGISTRATION_MACRO("FACTORY_REGISTRATION_MACRO"),
	FIELD("FIELD"), FILE("FILE"), FINAL("FINAL"), FOR("FOR"), FORK("FORK"), FORMAT_SPECIFIER("FORMAT_SPECIFIER"),
	FORWARD_TYPEDEF("FORWARD_TYPEDEF"), FUNCTIONAL("FUNCTIONAL"), FUNCTIONAL_COVERAGE("FUNCTIONAL_COVERAGE"),
	FSM("FSM"), GENERATE("GENERATE"), GLOBAL("GLOBAL"), IF("IF"), IMPORT("IMPORT"), INCLUDE("INCLUDE"),
	INCLUDE_GUARD("INCLUDE_GUARD"), INDENTATION("INDENTATION"), INITIAL("INITIAL"), INITIALIZATION("INITIALIZATION"),
	INSTANTIATION("INSTANTIATION"), INTERFACE("INTERFACE"), INTERPROCESS_COMMUNICATION("INTERPROCESS_COMMUNICATION"),
	LITERAL_VALUE("LITERAL_VALUE"), LOOP("LOOP"), MACRO("MACRO"), MESSAGING("MESSAGING"), METHOD("METHOD"),
	MODPORT("MODPORT"), MODULE("MODULE"), MONITOR("MONITOR"), NAME("NAME"), NAME_SPACE("NAME_SPACE"),
	OBJECT("OBJECT"), OBJECTION("OBJECTION"), OPERATOR("OPERATOR"), OPTION("OPTION"), OVERRIDE("OVERRIDE"),
	PACK_UNPACK("PACK/UNPACK"), PACKAGE("PACKAGE"), PARAMETER("PARAMETER"), PARENTHESIS("PARENTHESIS"),
	PERFORMANCE("PERFORMANCE"), PHASE("PHASE"), PORT("PORT"), PREDEFINED_METHOD("PREDEFINED_METHOD"),
	PROCEDURAL_STATEMENT("PROCEDURAL_STATEMENT"), PROCESS("PROCESS"), PROGRAM("PROGRAM"), PROPERTY("PROPERTY"),
	RAL("RAL"), RANDOM_STABILITY("RANDOM_STABILITY"), RANDOMIZATION("RANDOMIZATION"), RANGE("RANGE"),
	REGISTER("REGISTER"), REGISTER_BLOCK("REGISTER_BLOCK"), REGISTER_MAP("REGISTER_MAP"),
	REGISTER_MODEL("REGISTER_MODEL"), REGISTRATION_MACRO("REGISTRATION_MACRO"), REMOVED_API("REMOVED_API"),
	REPORTING_MACRO("REPORTING_MACRO"), RESET("RESET"), RETURN("RETURN"), RUN_PHASE("RUN_PHASE"),
	SCOREBOARD("SCOREBOARD"), SELECT("SELECT"), SENSITIVITY_LIST("SENSITIVITY_LIST"), SEQUENCE("SEQUENCE"),
	SEQUENCE_ITEM("SEQUENCE_ITEM"), SEQUENCER("SEQUENCER"), SHADOWING("SHADOWING"), SIGNAL("SIGNAL"),
	SINGULAR_DATA_TYPE("SINGULAR_DATA_TYPE"), STRING("STRING"), STRUCT("STRUCT"), STYLING("STYLING"),
	SUBSCRIBER("SUBSCRIBER"), SUPER("SUPER"), SYNCRONIZATION("SYNCRONIZATION"), SYNTHESIS("SYNTHESIS"), TASK("TASK"),
	TEST("TEST"), TESTBENCH("TESTBENCH"), TIMESCALE("TIMESCALE"), TLM_PORT("TLM_PORT"), TOP_MODULE("TOP_MODULE"),
	TRANSACTION("TRANSACTION"), TRANSLATOR("TRANSLATOR"), TYPEDEF("TYPEDEF"), UVM_DIRECTIVE("UVM_DIRECTIVE"),
	UVM_DO("UVM_DO"), UVM_IEEE("UVM_IEEE"), UVM_NON_STANDARD("UVM_NON_STANDARD"), UVM_SEQUENCE("UVM_SEQUENCE"),
	VERIFICATION("VERIFICATION"), VIRTUAL_INTERFACE("VIRTUAL_INTERFACE"), VIRTUAL_SEQUENCE("VIRTUAL_SEQUENCE"),
	VIRTUAL_SEQUENCER("VIRTUAL_SEQUENCER"), WAIT("WAIT"), WHILE("WHILE"), WIDTH_MISMATCH("WIDTH_MISMATCH"),
	XMR("XMR");

	private final String value;

	private RuleLabel(String label) {
		this.value = label;
	}

	/**
	 * Get a list of all labels
	 * @return list of all labels
	 */
	public static List<String> getAllLabels() {
		// The labels come out in declaration order, and the display values are returned, not the
		// constant names.
		return Arrays.asList(RuleLabel.values()).stream().map(c -> c.value).collect(Collectors.toList());
	}

	/**
	 * Transform a string value to a label
	 * @param value String representation of a label
	 * @return Label (RuleLabel) or null if the string did not match any label
	 */
	public static RuleLabel valueOfString(String value) {
		// This matches constant names, not display values, so "4-STATE" gives null and "_4_STATE"
		// matches. A null argument throws NullPointerException rather than returning null.
		try {
			RuleLabel label = RuleLabel.valueOf(value);
			return label;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Get all the labels found in the rules of the eligible categories 
	 * @param categories Eligible categories where we search for labels 
	 * @return List of labels
	 */
	public static Set<RuleLabel> getLabelsFromCategories(List<OVMComplianceCategory> categories) {
		// A LinkedHashSet drops labels shared by several checks and keeps the order in which they
		// were first seen.
		Set<RuleLabel> resultLabels = new LinkedHashSet<>();
		if (categories == null) {
			return resultLabels;
		}
		for (OVMComplianceCategory category : categories) {
			List<OVMComplianceCheck> checks = category.getChecks();
			for (OVMComplianceCheck check : checks) {
				// Checks without labels are skipped. Categories and their check lists are assumed
				// to be non-null.
				if (check.getLabels() == null) {
					continue;
				}
				resultLabels.addAll(check.getLabels());
			}
		}
		return resultLabels;
	}
	
	/**
	 * Transforms from a collection of rule labels to a list with values of 
	 * those labels.
	 * @param labels A list or set of labels
	 * @return List with values of the labels given as parameter
	 */
	public static List<String> getValues(Collection<RuleLabel> labels) {
		// A null input gives null rather than an empty list, and callers must handle both.
		if (labels == null) {
			return null;
		}
		return labels.stream().map(RuleLabel::getValue).filter(Objects::nonNull).collect(Collectors.toList());
	}

	/**
	 * Returns the string representation of the value assigned to the label. 
	 * @return String representation of the value assigned to the label
	 */
	public String getValue() {
		return this.value;
	}

	/**
	 * Returns the label value between double quotes
	 */
	@Override
	public String toString()
	{
		// The quotes are part of the result, so toString() never equals getValue(). Use getValue()
		// for comparisons and lookups.
		return '"' + this.value + '"';
	}
}
