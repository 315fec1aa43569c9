/*
 * Shared constants; the single field is implicitly public, static and final.
 */
package ro.evvono.vlogdt.model;

public interface IVlogConstants {

	String VLOGDT_PROJECT_SETTINGS_PREFIX = ".vlog_";
	
}
