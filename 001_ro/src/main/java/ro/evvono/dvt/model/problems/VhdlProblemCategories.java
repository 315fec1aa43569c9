package ro.evvono.dvt.model.problems;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;

/**
 * Defines VHDL problem categories.
 * 
 *  
 */
public class VhdlProblemCategories {

	/**
	 * Marker class used for syntax markers
	 */
	public final static String vhdlSyntaxMarkerClass = "ro.evvono.vhdldt.SyntaxProblemMarker";
	
	/**
	 * Marker class used for semantic markers
	 */
	public final static String vhdlSemanticMarkerClass = "ro.evvono.vhdldt.SemanticProblemMarker";
	
	/**
	 * Marker class used for obsolete markers
	 */
	public final static String vhdlObsoleteSemanticMarkerClass = "ro.evvono.vhdldt.ObsoleteSemanticProblemMarker";
	
	/**
	 * Marker class used for naming  markers
	 */
	public final static String vhdlNameCheckingMarkerClass = "ro.evvono.vhdldt.NameCheckingProblemMarker";
	
	/** The problem category */
	public static final DVTProblemCategory vhdlCategory =		new DVTProblemCategory("VH", "VHDL", DVTProblemManager.rootCategory, null, LanguageKind.VHDL);

	/** The problem category */
	public static final DVTProblemCategory vhdlSyntaxCategory =		new DVTProblemCategory("VHST", "VHDL Syntax", vhdlCategory, vhdlSyntaxMarkerClass, LanguageKind.VHDL);
		
	/** The problem category */
	public static final DVTProblemCategory vhdlSemanticCategory =		new DVTProblemCategory("VHSM", "VHDL Semantic", vhdlCategory, vhdlSemanticMarkerClass, vhdlObsoleteSemanticMarkerClass, LanguageKind.VHDL);
	

	/** The problem category */
	public static final DVTProblemCategory vhdlNameCheckingCategory =		new DVTProblemCategory("VHNC", "VHDL Name Checking", vhdlCategory, vhdlNameCheckingMarkerClass, LanguageKind.VHDL);

	/**
	 * Unlike the other languages, the primary set here holds only the semantic class; the syntax
	 * class goes into the all set alone.
	 */
	public static final Set<String> vhdlAllMarkerClasses = new HashSet<String>();
	public static final Set<String> vhdlPrimaryMarkerClasses = new HashSet<String>();
		
	static {		
		vhdlPrimaryMarkerClasses.add(vhdlSemanticMarkerClass);

		// Must follow the primary fill above so that the all set contains the semantic class.
		vhdlAllMarkerClasses.addAll(vhdlPrimaryMarkerClasses);
		vhdlAllMarkerClasses.add(vhdlSyntaxMarkerClass);
		vhdlAllMarkerClasses.add(vhdlObsoleteSemanticMarkerClass);
		vhdlAllMarkerClasses.add(vhdlNameCheckingMarkerClass);		
	}
	
	
}
