/*
 * PSS problem categories, their marker class names, and two sets for looking those names up.
 * pssCategory sits under DVTProblemManager.rootCategory, and the semantic, syntax and
 * name-checking categories name it as parent. Only the semantic category also gets the obsolete
 * semantic marker class. The static block fills the primary set first and builds the full set from
 * it.
 */
package ro.evvono.dvt.model.problems;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;

/**
 * Defines categories of problems used for PSS language.
 *  
 */
public class PSSProblemCategories {

	public final static String pssSyntaxMarkerClass = "ro.evvono.pssdt.SyntaxProblemMarker";
	public final static String pssSemanticMarkerClass = "ro.evvono.pssdt.SemanticProblemMarker";
	public final static String pssObsoleteSemanticMarkerClass = "ro.evvono.pssdt.ObsoleteSemanticProblemMarker";
	public final static String pssNameCheckingMarkerClass = "ro.evvono.pssdt.NameCheckingProblemMarker";

	/**
	 * Filled only by the static block, after the marker class constants and categories above have
	 * been set; pssAllMarkerClasses ends with four names.
	 */
	public static final Set<String> pssPrimaryMarkerClasses = new HashSet<String>();
	public static final Set<String> pssAllMarkerClasses = new HashSet<String>();

	public static final DVTProblemCategory pssCategory = new DVTProblemCategory("PSS", "PSS", DVTProblemManager.rootCategory, null, LanguageKind.PSS);

	public static final DVTProblemCategory pssSemanticCategory = new DVTProblemCategory("PSSSM", "PSS semantic", pssCategory, pssSemanticMarkerClass,
	        pssObsoleteSemanticMarkerClass, LanguageKind.PSS);
	public static final DVTProblemCategory pssSyntaxCategory = new DVTProblemCategory("PSSST", "PSS syntax", pssCategory, pssSyntaxMarkerClass, LanguageKind.PSS);
	public static final DVTProblemCategory pssNameCheckingCategory = new DVTProblemCategory("PSSNC", "PSS name checking", pssCategory, pssNameCheckingMarkerClass,
	        LanguageKind.PSS);

	static {
		pssPrimaryMarkerClasses.add(PSSProblemCategories.pssSemanticMarkerClass);
		pssPrimaryMarkerClasses.add(PSSProblemCategories.pssSyntaxMarkerClass);

		// Copies the two primary names, so the primary set must be filled before this line.
		pssAllMarkerClasses.addAll(pssPrimaryMarkerClasses);
		pssAllMarkerClasses.add(PSSProblemCategories.pssObsoleteSemanticMarkerClass);
		pssAllMarkerClasses.add(PSSProblemCategories.pssNameCheckingMarkerClass);
	}

}
