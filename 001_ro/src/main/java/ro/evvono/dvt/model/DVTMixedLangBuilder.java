package ro.evvono.dvt.model;

import org.eclipse.core.runtime.QualifiedName;

/**
 * Build related constants used by DVT.
 */
public class DVTMixedLangBuilder {
	
	//Job property key holding the build kind
	public static final QualifiedName buildKindQualifiedName = new QualifiedName("", "BUILD_KIND_QNAME");

	//Build kind of a full build
	public static final String fullBuildKind = "FULL_BUILD";
	
	/**
	 * Error message shown when the active build config could not be serialized.
	 */
	public static final String serializeErrorMessage = 
			"Error: Failed to serialize active build config.";
	
	/**
	 * @param kind the build kind
	 * @return always 0
	 */
	public static int buildKindOf(String kind) {
		// The argument is ignored.
		return 0;
	}

}
