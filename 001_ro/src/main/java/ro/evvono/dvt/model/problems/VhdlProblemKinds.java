/*
 * VHDL problem kinds, each pairing an id with a category from VhdlProblemCategories and a
 * severity. Syntax and semantic problems each get an ERROR kind and a WARNING kind, and name
 * checking gets two warning kinds.
 */
package ro.evvono.dvt.model.problems;

/**
 * Defines problem kinds for errors reported by Vhdl semantic and syntax
 * analyser.
 *  
 */
public class VhdlProblemKinds {

	// syntax problem kinds
	public static final DVTProblemKind vhdlSyntaxError = new DVTBridgeProblemKind("VHSTE", VhdlProblemCategories.vhdlSyntaxCategory, Severity.ERROR);
	/**
	 * Syntax kinds use vhdlSyntaxCategory, whose marker class is in vhdlAllMarkerClasses but not
	 * in vhdlPrimaryMarkerClasses, which holds only the semantic one.
	 */
	public static final DVTProblemKind vhdlSyntaxWarning = new DVTBridgeProblemKind("VHSTW", VhdlProblemCategories.vhdlSyntaxCategory, Severity.WARNING);

	// semantic problem kinds
	public static final DVTProblemKind vhdlSemanticError = new DVTBridgeProblemKind("VHSME", VhdlProblemCategories.vhdlSemanticCategory, Severity.ERROR);
	/**
	 * Semantic kinds use the one VHDL category built with a second marker class name, the obsolete
	 * semantic one.
	 */
	public static final DVTProblemKind vhdlSemanticWarning = new DVTBridgeProblemKind("VHSMW", VhdlProblemCategories.vhdlSemanticCategory, Severity.WARNING);

	// name checking	
	public static final DVTProblemKind vhdlNameCheckingWarning = new DVTBridgeProblemKind("VHNC", VhdlProblemCategories.vhdlNameCheckingCategory, Severity.WARNING);
	/**
	 * No ERROR kind exists for vhdlNameCheckingCategory, only these two warnings.
	 */
	public static final DVTProblemKind vhdlIdentifierWarning = new DVTBridgeProblemKind("VHRID", VhdlProblemCategories.vhdlNameCheckingCategory, Severity.WARNING);
	
}
