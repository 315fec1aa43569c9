/*
 * Power Format problem kinds, each with an id, the single pfCategory, a severity and a message
 * pattern with numbered placeholders. Every pattern begins with {0} and {1} in parentheses, then
 * uses {2}, and sometimes {3}, for the names involved, so callers must supply arguments in that
 * order. pfLegacyArgument is the only WARNING kind; every other kind is an ERROR.
 */
package ro.evvono.dvt.model.problems;

/**
 * Defines problem kinds for errors reported by PF semantic and syntax analyzer
 * 
 * 
 */
public class PFProblemKinds {

	/**
	 * The patterns use MessageFormat-style quoting, in which a doubled apostrophe prints as one,
	 * so ''{2}'' shows the value between single apostrophes. This kind takes four arguments: {2}
	 * is the argument name and {3} is the command.
	 */
	public static final DVTProblemKind pfMissingArgument = new DVTProblemKind(
			"PF_MISSING_ARG", PFProblemCategories.pfCategory, Severity.ERROR,
			"({0} {1}) Missing argument ''{2}'' of ''{3}'' command");
	
	/**
	 * Takes three arguments: the two prefix values, and the path as {2}.
	 */
	public static final DVTProblemKind pfUnresolvedPath = new DVTProblemKind(
			"PF_UNRESOLVED_PATH", PFProblemCategories.pfCategory,
			Severity.ERROR, "({0} {1}) Path ''{2}'' is not resolved");
	
	public static final DVTProblemKind pfUndefinedPowerDomain = new DVTProblemKind(
			"PF_UNDEFINED_PD", PFProblemCategories.pfCategory, Severity.ERROR,
			"({0} {1}) Power Domain ''{2}'' is not defined");
	
	public static final DVTProblemKind pfNonExistingArgument = new DVTProblemKind(
			"PF_NON_EXISTING_ARGUMENT", PFProblemCategories.pfCategory,
			Severity.ERROR, "({0} {1}) Non existing argument ''{2}'' of ''{3}'' command");

	public static final DVTProblemKind pfMissingRetentionCondition = new DVTProblemKind(
			"PF_MISSING_RETENTION_CONDITION", PFProblemCategories.pfCategory,
			Severity.ERROR, "({0} {1}) Retention rule ''{2}'' does not have save/restore signal nor retention condition");

	public static final DVTProblemKind pfInvalidValue = new DVTProblemKind(
			"PF_INVALID_VALUE", PFProblemCategories.pfCategory, Severity.ERROR,
			"({0} {1}) Invalid value ''{2}'' for argument ''{3}");

	public static final DVTProblemKind pfInvalidArgument = new DVTProblemKind(
			"PF_INVALID_ARGUMENT", PFProblemCategories.pfCategory,
			Severity.ERROR, "({0} {1}) Invalid argument ''{2}'' for language version ''{3}''");

	/**
	 * Uses the same id string, PF_UNDEFINED_RETENTION, as pfUndefinedRetention below. This variant
	 * adds the power domain as {3}, so it takes four arguments instead of three.
	 */
	public static final DVTProblemKind pfUndefinedRetentionInDomain = new DVTProblemKind(
			"PF_UNDEFINED_RETENTION", PFProblemCategories.pfCategory,
			Severity.ERROR, "({0} {1}) Retention strategy ''{2}'' is not defined for Power Domain ''{3}''");

	public static final DVTProblemKind pfUndefinedRetention = new DVTProblemKind(
			"PF_UNDEFINED_RETENTION", PFProblemCategories.pfCategory,
			Severity.ERROR, "({0} {1}) Retention strategy ''{2}'' is not defined");

	public static final DVTProblemKind pfInvalidParametersCombination = new DVTProblemKind(
			"PF_INVALID_PARAMETERS_COMBINATION",
			PFProblemCategories.pfCategory, Severity.ERROR,
			"({0} {1}) Parameter''{2}'' cannot be used in conjunction with ''{3}''");

	public static final DVTProblemKind pfMandatoryParametersCombination = new DVTProblemKind(
			"PF_MANDATORY_PARAMETERS_COMBINATION",
			PFProblemCategories.pfCategory, Severity.ERROR,
			"({0} {1}) Parameter''{2}'' should be used in conjunction with ''{3}''");

	/**
	 * Shares the id PF_INVALID_MAPPING_OPTION with pfInvalidIsolationMapping; the two differ only
	 * in the option named in the message.
	 */
	public static final DVTProblemKind pfInvalidRetentionMapping = new DVTProblemKind(
			"PF_INVALID_MAPPING_OPTION", PFProblemCategories.pfCategory,
			Severity.ERROR, "({0} {1}) Invalid mapping to ''{2}'' rule with ''-no_retention'' option specified");

	/**
	 * Takes only the two prefix arguments, because nothing is named after the parentheses.
	 */
	public static final DVTProblemKind pfNoValidRetentionRule = new DVTProblemKind(
			"PF_NO_VALID_RETENTION_RULE", PFProblemCategories.pfCategory,
			Severity.ERROR, "({0} {1}) No valid retention rule has been specified");

	public static final DVTProblemKind pfUndefinedIsolation = new DVTProblemKind(
			"PF_UNDEFINED_ISOLATION", PFProblemCategories.pfCategory,
			Severity.ERROR, "({0} {1}) Isolation strategy ''{2}'' is not defined for Power Domain ''{3}''");

	public static final DVTProblemKind pfNoValidIsolationElements = new DVTProblemKind(
			"PF_NO_VALID_ISOLATION_ELEMENTS", PFProblemCategories.pfCategory,
			Severity.ERROR, "({0} {1}) Isolation strategy ''{2}'' has no elements");
	
    public static final DVTProblemKind pfInvalidIsolationElement = new DVTProblemKind(
			"PF_INVALID_ISOLATION_ELEMENT",
			PFProblemCategories.pfCategory, Severity.ERROR,
			"({0} {1}) Isolation strategy ''{2}'' does not have element ''{3}''");
	 
    public static final DVTProblemKind pfNoValidStrategies = new DVTProblemKind(
			"PF_NO_VALID_STRATEGIES", PFProblemCategories.pfCategory,
			Severity.ERROR, "({0} {1}) Interface cell ''{2}'' has no strategies");
	
	public static final DVTProblemKind pfPinAlreadySpecified = new DVTProblemKind(
			"PF_PIN_ALREADY_SPECIFIED", PFProblemCategories.pfCategory,
			Severity.ERROR, "({0} {1}) Pin ''{2}'' has been already specified");
	
	public static final DVTProblemKind pfInvalidIsolationMapping = new DVTProblemKind(
			"PF_INVALID_MAPPING_OPTION", PFProblemCategories.pfCategory,
			Severity.ERROR, "({0} {1}) Invalid mapping to ''{2}'' rule with ''-no_isolation'' option specified");
	
	/**
	 * Like pfNoValidRetentionRule, this needs only {0} and {1}.
	 */
	public static final DVTProblemKind pfNoValidIsolationStrategy = new DVTProblemKind(
			"PF_NO_VALID_ISOLATION_STRATEGY", PFProblemCategories.pfCategory,
			Severity.ERROR, "({0} {1}) No valid isolation strategy has been specified");
		
	public static final DVTProblemKind pfParsingFailed = new DVTProblemKind(
			"PF_PARSING_FAILED", PFProblemCategories.pfCategory,
			Severity.ERROR, "({0} {1}) Error while parsing argument ''{2}''");

	public static final DVTProblemKind pfDeprecatedCommand = new DVTProblemKind(
			"PF_DEPRECATED_COMMAND", PFProblemCategories.pfCategory,
			Severity.ERROR, "({0} {1}) Deprecated argument ''{2}'' ");
	
	/**
	 * The one WARNING kind in this class. Its message has the same single-name shape as
	 * pfDeprecatedCommand, which is an ERROR.
	 */
	public static final DVTProblemKind pfLegacyArgument = new DVTProblemKind(
			"PF_LEGACY_ARG", PFProblemCategories.pfCategory,
			Severity.WARNING, "({0} {1}) Legacy argument ''{2}'' ");
	
	/**
	 * Takes four arguments, with {2} and {3} naming the two options whose argument counts the
	 * message compares.
	 */
	public static final DVTProblemKind pfInvalidArgumentCount = new DVTProblemKind(
			"PF_INVALID_NUMBER_OF_ARGUMENTS", PFProblemCategories.pfCategory, Severity.ERROR,
			"({0} {1}) Isolation strategy option ''{2}'' should have the same number of arguments as ''{3}''");	
	
}
