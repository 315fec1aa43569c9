package ro.evvono.dvt.model.problems;

import ro.evvono.dvt.LanguageKind;

/**
 * Categories that belong to no language: general problems, build configuration problems and
 * problems reported by external tools.
 */
public class DVTProblemCategories {

	public static final String generalMarkerId = "ro.evvono.dvt.GeneralProblemMarker";
	public static final String buildConfigMarkerId = "ro.evvono.dvt.BuildConfigProblemMarker";
	public static final String externalToolsMarkerId = "ro.evvono.dvt.ExternalToolsProblemMarker";

	/**
	 * Creating the category registers it under "GEN" and as a child of the root, so loading this
	 * class is enough to make it findable.
	 */
	public static final DVTProblemCategory GENERAL = new DVTProblemCategory("GEN", "General", DVTProblemManager.rootCategory,
			generalMarkerId, LanguageKind.UNKNOWN);

	/**
	 * The batch compiler tells build configuration problems apart by the id "BC".
	 */
	public static final DVTProblemCategory BUILD_CONFIG = new DVTProblemCategory("BC", "Build Configuration",
			DVTProblemManager.rootCategory, buildConfigMarkerId, LanguageKind.BC);

	/**
	 * General and external tool problems belong to no language, hence UNKNOWN.
	 */
	public static final DVTProblemCategory EXTERNALTOOLS = new DVTProblemCategory("EXT", "External Tools",
			DVTProblemManager.rootCategory, externalToolsMarkerId, LanguageKind.UNKNOWN);
}
