package ro.evvono.dvt.model.problems;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;

/**
 * Defines categories of problems used for TCL language.
 *
 */
public class TclProblemCategories {

	/**
	 * Marker class used for markers of this category
	 */
	public final static String tclMarkerClass = "ro.evvono.dvt.TclProblemMarker";
	
	/** The problem category */
	public static final DVTProblemCategory tclCategory =		new DVTProblemCategory("TCL", "Tool Command Language", DVTProblemManager.rootCategory, tclMarkerClass, LanguageKind.TCL);

	/**
	 * Holds one element, the class passed to tclCategory.
	 */
	public static final Set<String> tclMarkerClasses = new HashSet<String>();
	static {
		tclMarkerClasses.add(tclMarkerClass);
	}
}
