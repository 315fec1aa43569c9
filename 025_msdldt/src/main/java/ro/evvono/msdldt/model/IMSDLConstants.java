/*
 * Declares a single shared string constant for implementers and callers to reference.
 */
package ro.evvono.msdldt.model;

public interface IMSDLConstants {

	public static final String MSDLDT_PROJECT_SETTINGS_PREFIX = ".pss_";
}
