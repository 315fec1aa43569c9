/*
 * PSS problem kinds as constants, each pairing an id with a PSSProblemCategories category and a
 * severity, with no message pattern.
 */
package ro.evvono.dvt.model.problems;

/**
 * Defines problem kinds for errors reported by PSS semantic and syntax analyser
 *  
 */
public class PSSProblemKinds {

	public static final DVTProblemKind pssSemanticError = new DVTBridgeProblemKind("PSSSME", PSSProblemCategories.pssSemanticCategory, Severity.ERROR);
	public static final DVTProblemKind pssSemanticWarning = new DVTBridgeProblemKind("PSSSMW", PSSProblemCategories.pssSemanticCategory, Severity.WARNING);

	public static final DVTProblemKind pssSyntaxError = new DVTBridgeProblemKind("PSSSTE", PSSProblemCategories.pssSyntaxCategory, Severity.ERROR);
	public static final DVTProblemKind pssSyntaxWarning = new DVTBridgeProblemKind("PSSSTW", PSSProblemCategories.pssSyntaxCategory, Severity.WARNING);
	
	/**
	 * Both name-checking kinds are warnings and share pssNameCheckingCategory; no ERROR kind
	 * exists for it.
	 */
	public static final DVTProblemKind pssNameCheckingWarning = new DVTBridgeProblemKind("PSSNC", PSSProblemCategories.pssNameCheckingCategory, Severity.WARNING);
	public static final DVTProblemKind pssIdentifierWarning = new DVTBridgeProblemKind("PSSID", PSSProblemCategories.pssNameCheckingCategory, Severity.WARNING);
	
}
