/*
 * Fixed problem kinds for e and SLN, each tying an id string to one category from
 * EProblemCategories and a severity. Every semantic and syntax category gets one ERROR and one
 * WARNING kind, while both name-checking categories get two WARNING kinds. None of them passes a
 * message pattern, unlike the PF kinds.
 */
package ro.evvono.dvt.model.problems;

/**
 * Defines problem kinds for errors reported by e and sln compiler
 *  
 */
public class EProblemKinds {

	public static final DVTProblemKind eSemanticError = new DVTBridgeProblemKind("ESME", EProblemCategories.eSemanticCategory, Severity.ERROR);
	public static final DVTProblemKind eSemanticWarning = new DVTBridgeProblemKind("ESMW", EProblemCategories.eSemanticCategory, Severity.WARNING);

	public static final DVTProblemKind eSyntaxError = new DVTBridgeProblemKind("ESTE", EProblemCategories.eSyntaxCategory, Severity.ERROR);
	public static final DVTProblemKind eSyntaxWarning = new DVTBridgeProblemKind("ESTW", EProblemCategories.eSyntaxCategory, Severity.WARNING);

	/**
	 * The id ENC is the same string as the id of eNameCheckingCategory, but the two are separate
	 * objects of different types.
	 */
	public static final DVTProblemKind eNameCheckingWarning = new DVTBridgeProblemKind("ENC", EProblemCategories.eNameCheckingCategory, Severity.WARNING);
	public static final DVTProblemKind eIdentifierWarning = new DVTBridgeProblemKind("ERID", EProblemCategories.eNameCheckingCategory, Severity.WARNING);

	public static final DVTProblemKind slnSemanticError = new DVTBridgeProblemKind("SLNSME", EProblemCategories.slnSemanticCategory, Severity.ERROR);
	public static final DVTProblemKind slnSemanticWarning = new DVTBridgeProblemKind("SLNSMW", EProblemCategories.slnSemanticCategory, Severity.WARNING);

	public static final DVTProblemKind slnSyntaxError = new DVTBridgeProblemKind("SLNSTE", EProblemCategories.slnSyntaxCategory, Severity.ERROR);
	public static final DVTProblemKind slnSyntaxWarning = new DVTBridgeProblemKind("SLNSTW", EProblemCategories.slnSyntaxCategory, Severity.WARNING);

	/**
	 * As with e, the kind id SLNNC repeats the id string of its category.
	 */
	public static final DVTProblemKind slnNameCheckingWarning = new DVTBridgeProblemKind("SLNNC", EProblemCategories.slnNameCheckingCategory, Severity.WARNING);
	public static final DVTProblemKind slnIdentifierWarning = new DVTBridgeProblemKind("SLNRID", EProblemCategories.slnNameCheckingCategory, Severity.WARNING);

}
