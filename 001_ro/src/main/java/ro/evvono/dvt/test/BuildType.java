/*
 * Enumerates build and run kinds, marked for testing or debugging only.
 */
package ro.evvono.dvt.test;

@ForTestingOrDebuggingOnly
public enum BuildType {
	FULL_BUILD, 
	INCREMENTAL_BUILD, 
	INCREMENTAL_NON_TOP_FILE_BUILD, 
	RUN_COMMAND, 
	RESTORE, 
	PRECOMPILE_LOAD_FAIL
}
