/*
 * M-SDL problem kinds as constants, each built from an id, one category from MSDLProblemCategories
 * and a severity, with no message pattern.
 */
package ro.evvono.dvt.model.problems;

/**
 * Defines problem kinds for errors reported by MSDL semantic and syntax analyzer
 *  
 */
public class MSDLProblemKinds {

	/**
	 * The semantic and syntax categories each get exactly one ERROR kind and one WARNING kind.
	 */
	public static final DVTProblemKind msdlSemanticError = new DVTBridgeProblemKind("MSDLSME", MSDLProblemCategories.msdlSemanticCategory, Severity.ERROR);
	public static final DVTProblemKind msdlSemanticWarning = new DVTBridgeProblemKind("MSDLSMW", MSDLProblemCategories.msdlSemanticCategory, Severity.WARNING);

	public static final DVTProblemKind msdlSyntaxError = new DVTBridgeProblemKind("MSDLSTE", MSDLProblemCategories.msdlSyntaxCategory, Severity.ERROR);
	public static final DVTProblemKind msdlSyntaxWarning = new DVTBridgeProblemKind("MSDLSTW", MSDLProblemCategories.msdlSyntaxCategory, Severity.WARNING);
	
	/**
	 * Both name-checking kinds are warnings in msdlNameCheckingCategory; no ERROR kind exists for
	 * that category.
	 */
	public static final DVTProblemKind msdlNameCheckingWarning = new DVTBridgeProblemKind("MSDLNC", MSDLProblemCategories.msdlNameCheckingCategory, Severity.WARNING);
	public static final DVTProblemKind msdlIdentifierWarning = new DVTBridgeProblemKind("MSDLID", MSDLProblemCategories.msdlNameCheckingCategory, Severity.WARNING);
	
}
