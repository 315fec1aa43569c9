/*
 * Builds the problem category tree for the e and SLN languages as static constants, and collects
 * their marker class names into two lookup sets. Each language gets a top category under
 * DVTProblemManager.rootCategory, with semantic, syntax and name-checking children that name it as
 * parent. All fields are set during class initialization, in the order they appear in the text.
 */
package ro.evvono.dvt.model.problems;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;

/**
 * Defines categories of problems used for e language.
 *  
 */
public class EProblemCategories {

	/**
	 * Language-level category: it passes null where the child categories pass a marker class name.
	 * It must stay above its children, because their initializers read it.
	 */
	public static final DVTProblemCategory eLanguageCategory = new DVTProblemCategory("E", "e Language", DVTProblemManager.rootCategory, null, LanguageKind.E);

	/**
	 * The two semantic categories are the only ones here built with a second marker class name,
	 * the obsolete semantic one.
	 */
	public static final DVTProblemCategory eSemanticCategory = new DVTProblemCategory("ESM", "e Language Semantic", eLanguageCategory, "ro.evvono.edt.SemanticProblemMarker",
	        "ro.evvono.edt.ObsoleteSemanticProblemMarker", LanguageKind.E);
	public static final DVTProblemCategory eSyntaxCategory = new DVTProblemCategory("EST", "e Language Syntax", eLanguageCategory, "ro.evvono.edt.SyntaxProblemMarker", LanguageKind.E);
	public static final DVTProblemCategory eNameCheckingCategory = new DVTProblemCategory("ENC", "e Name Checking", eLanguageCategory, "ro.evvono.edt.NameCheckingProblemMarker",
	        LanguageKind.E);

	public static final DVTProblemCategory slnLanguageCategory = new DVTProblemCategory("SLN", "SLN", DVTProblemManager.rootCategory, null, LanguageKind.SLN);
	public static final DVTProblemCategory slnSemanticCategory = new DVTProblemCategory("SLNSM", "SLN Semantic", slnLanguageCategory, "ro.evvono.slndt.SemanticProblemMarker",
	        "ro.evvono.slndt.ObsoleteSemanticProblemMarker", LanguageKind.SLN);
	public static final DVTProblemCategory slnSyntaxCategory = new DVTProblemCategory("SLNST", "SLN Syntax", slnLanguageCategory, "ro.evvono.slndt.SyntaxProblemMarker",
	        LanguageKind.SLN);
	public static final DVTProblemCategory slnNameCheckingCategory = new DVTProblemCategory("SLNNC", "SLN Name Checking", slnLanguageCategory,
	        "ro.evvono.slndt.NameCheckingProblemMarker", LanguageKind.SLN);

	/**
	 * Holds copies of the same literals the semantic and syntax categories use, so renaming a
	 * marker class means changing both places.
	 */
	public static final Set<String> semanticAndSyntaxMarkerClasses = new HashSet<String>();
	static {
		semanticAndSyntaxMarkerClasses.add("ro.evvono.edt.SemanticProblemMarker");
		semanticAndSyntaxMarkerClasses.add("ro.evvono.edt.SyntaxProblemMarker");
		semanticAndSyntaxMarkerClasses.add("ro.evvono.slndt.SemanticProblemMarker");
		semanticAndSyntaxMarkerClasses.add("ro.evvono.slndt.SyntaxProblemMarker");
	}

	public static final Set<String> allMarkerClasses = new HashSet<String>();
	static {
		// Relies on semanticAndSyntaxMarkerClasses being filled first, which holds because its
		// declaration and static block come earlier in the text. It holds four names by now, so
		// allMarkerClasses ends with eight.
		allMarkerClasses.addAll(semanticAndSyntaxMarkerClasses);
		allMarkerClasses.add("ro.evvono.edt.ObsoleteSemanticProblemMarker");
		allMarkerClasses.add("ro.evvono.edt.NameCheckingProblemMarker");
		allMarkerClasses.add("ro.evvono.slndt.ObsoleteSemanticProblemMarker");
		allMarkerClasses.add("ro.evvono.slndt.NameCheckingProblemMarker");
	}

}
