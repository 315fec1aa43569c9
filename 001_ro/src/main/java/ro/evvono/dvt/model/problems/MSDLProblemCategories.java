/*
 * M-SDL problem categories, the marker class names they use, and two sets for looking those names
 * up. The top msdlCategory hangs under DVTProblemManager.rootCategory and has semantic, syntax and
 * name-checking children. The static block fills msdlPrimaryMarkerClasses with the semantic and
 * syntax marker classes. It then copies them into msdlAllMarkerClasses and adds the obsolete
 * semantic and name-checking ones, which gives four names.
 */
package ro.evvono.dvt.model.problems;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;

/**
 * Defines categories of problems used for MSDL language.
 *  
 */
public class MSDLProblemCategories {

	public final static String msdlSyntaxMarkerClass = "ro.evvono.msdldt.SyntaxProblemMarker";
	public final static String msdlSemanticMarkerClass = "ro.evvono.msdldt.SemanticProblemMarker";
	public final static String msdlObsoleteSemanticMarkerClass = "ro.evvono.msdldt.ObsoleteSemanticProblemMarker";
	public final static String msdlNameCheckingMarkerClass = "ro.evvono.msdldt.NameCheckingProblemMarker";

	/**
	 * Both sets start empty here and are filled only by the static block below, which runs after
	 * every field initializer above it.
	 */
	public static final Set<String> msdlPrimaryMarkerClasses = new HashSet<String>();
	public static final Set<String> msdlAllMarkerClasses = new HashSet<String>();

	public static final DVTProblemCategory msdlCategory = new DVTProblemCategory("MSDL", "M-SDL", DVTProblemManager.rootCategory, null, LanguageKind.MSDL);

	public static final DVTProblemCategory msdlSemanticCategory = new DVTProblemCategory("MSDLSM", "M-SDL semantic", msdlCategory, msdlSemanticMarkerClass,
	        msdlObsoleteSemanticMarkerClass, LanguageKind.MSDL);
	public static final DVTProblemCategory msdlSyntaxCategory = new DVTProblemCategory("MSDLST", "M-SDL syntax", msdlCategory, msdlSyntaxMarkerClass, LanguageKind.MSDL);
	public static final DVTProblemCategory msdlNameCheckingCategory = new DVTProblemCategory("MSDLNC", "MS-DL name checking", msdlCategory, msdlNameCheckingMarkerClass,
	        LanguageKind.MSDL);

	static {
		msdlPrimaryMarkerClasses.add(MSDLProblemCategories.msdlSemanticMarkerClass);
		msdlPrimaryMarkerClasses.add(MSDLProblemCategories.msdlSyntaxMarkerClass);

		msdlAllMarkerClasses.addAll(msdlPrimaryMarkerClasses);
		msdlAllMarkerClasses.add(MSDLProblemCategories.msdlObsoleteSemanticMarkerClass);
		msdlAllMarkerClasses.add(MSDLProblemCategories.msdlNameCheckingMarkerClass);
	}

}
