package ro.evvono.dvt.model.problems;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;

/**
 * Defines categories of problems used for PF language.
 * 
 * 
 */
public class PFProblemCategories {

	/**
	 * Marker class used for markers of this category
	 */
	public final static String pfMarkerClass = "ro.evvono.dvt.PfProblemMarker";
	
	/** The problem category */
	public static final DVTProblemCategory pfCategory =		new DVTProblemCategory("PF", "Power Format", DVTProblemManager.rootCategory, pfMarkerClass, LanguageKind.PF);

	/**
	 * Holds a single element, the same class used by pfCategory.
	 */
	public static final Set<String> pfMarkerClasses = new HashSet<String>();
	static {
		pfMarkerClasses.add(pfMarkerClass);
	}
}
