package ro.evvono.dvt.model.problems;

/**
 * Defines problem kinds for errors reported by e and sln compiler
 *  
 */
public class EProblemKinds {

	/**
	 * Bridge kinds take only an id, category and severity, with no message pattern, unlike the PF
	 * and TCL kinds that carry their own text.
	 */
	public static final DVTProblemKind eSemanticError = new DVTBridgeProblemKind("ESME", EProblemCategories.eSemanticCategory, Severity.ERROR);
	public static final DVTProblemKind eSemanticWarning = new DVTBridgeProblemKind("ESMW", EProblemCategories.eSemanticCategory, Severity.WARNING);

	public static final DVTProblemKind eSyntaxError = new DVTBridgeProblemKind("ESTE", EProblemCategories.eSyntaxCategory, Severity.ERROR);
	public static final DVTProblemKind eSyntaxWarning = new DVTBridgeProblemKind("ESTW", EProblemCategories.eSyntaxCategory, Severity.WARNING);

	/**
	 * The e name-checking kind reuses the id "ENC", which is also the id of its category.
	 */
	public static final DVTProblemKind eNameCheckingWarning = new DVTBridgeProblemKind("ENC", EProblemCategories.eNameCheckingCategory, Severity.WARNING);
	/**
	 * Both warnings in this group share the name-checking category.
	 */
	public static final DVTProblemKind eIdentifierWarning = new DVTBridgeProblemKind("ERID", EProblemCategories.eNameCheckingCategory, Severity.WARNING);

	/**
	 * SLN kinds mirror the e kinds one to one, with the ids prefixed "SLN".
	 */
	public static final DVTProblemKind slnSemanticError = new DVTBridgeProblemKind("SLNSME", EProblemCategories.slnSemanticCategory, Severity.ERROR);
	public static final DVTProblemKind slnSemanticWarning = new DVTBridgeProblemKind("SLNSMW", EProblemCategories.slnSemanticCategory, Severity.WARNING);

	public static final DVTProblemKind slnSyntaxError = new DVTBridgeProblemKind("SLNSTE", EProblemCategories.slnSyntaxCategory, Severity.ERROR);
	public static final DVTProblemKind slnSyntaxWarning = new DVTBridgeProblemKind("SLNSTW", EProblemCategories.slnSyntaxCategory, Severity.WARNING);

	public static final DVTProblemKind slnNameCheckingWarning = new DVTBridgeProblemKind("SLNNC", EProblemCategories.slnNameCheckingCategory, Severity.WARNING);
	public static final DVTProblemKind slnIdentifierWarning = new DVTBridgeProblemKind("SLNRID", EProblemCategories.slnNameCheckingCategory, Severity.WARNING);

	/**
	 * The kinds above under the names other parts of the program use.
	 */
	public static final DVTProblemKind SYNTAX_ERROR = eSyntaxError;
	public static final DVTProblemKind SYNTAX_WARNING = eSyntaxWarning;
	public static final DVTProblemKind SEMANTIC_ERROR = eSemanticError;
	public static final DVTProblemKind SEMANTIC_WARNING = eSemanticWarning;
	public static final DVTProblemKind E_SYNTAX_ERROR = eSyntaxError;
	public static final DVTProblemKind E_PARSE_ERROR = eSyntaxError;
	public static final DVTProblemKind E_PARSE_WARNING = eSyntaxWarning;
	public static final DVTProblemKind E_SEMANTIC_ERROR = eSemanticError;
	public static final DVTProblemKind E_SEMANTIC_WARNING = eSemanticWarning;
	public static final DVTProblemKind NAMING_CONVENTION = eNameCheckingWarning;
	public static final DVTProblemKind RESERVED_ID = eIdentifierWarning;
	public static final DVTProblemKind RESERVED_KEYWORD = eIdentifierWarning;
	public static final DVTProblemKind SLN_SYNTAX_ERROR = slnSyntaxError;
	public static final DVTProblemKind SLN_PARSE_ERROR = slnSyntaxError;
	public static final DVTProblemKind SLN_PARSE_WARNING = slnSyntaxWarning;
	public static final DVTProblemKind SLN_SEMANTIC_ERROR = slnSemanticError;
	public static final DVTProblemKind SLN_SEMANTIC_WARNING = slnSemanticWarning;
	public static final DVTProblemKind SLN_NAMING_CONVENTION = slnNameCheckingWarning;
	public static final DVTProblemKind SLN_RESERVED_KEYWORD = slnIdentifierWarning;
}
