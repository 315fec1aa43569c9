/*
 * Holds the file-name prefix used for PSS project settings.
 */
package ro.evvono.pssdt.model;

public interface IPSSConstants {

	public static final String PSSDT_PROJECT_SETTINGS_PREFIX = ".pss_";
}
