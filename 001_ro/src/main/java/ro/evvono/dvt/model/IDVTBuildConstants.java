/*
 * Shared build constants: a full-build timeout in seconds, and prompt texts asking whether to stop
 * a running build, restore, UVM runtime elaboration, run or linting and start a build instead.
 */
package ro.evvono.dvt.model;

public interface IDVTBuildConstants {

	public static final int FULL_BUILD_TIMEOUT_SECONDS = 50;
	
    public static final String BUILD_IN_PROGRESS_MESSAGE = "A build is already in progress. Do you want to stop it and start a new one?";
	public static final String RESTORE_IN_PROGRESS_MESSAGE = "A restore is in progress. Do you want to stop it and start a build?";
    public static final String UVM_ELABORATION_IN_PROGRESS_MESSAGE = "A UVM Runtime Elaboration is in progress. Do you want to stop it and start a build?";
	public static final String RUN_IN_PROGRESS_MESSAGE = "A run is in progress. Do you want to stop it and start a build?";
	public static final String LINTING_IN_PROGRESS_MESSAGE = "Linting is already in progress. Do you want to stop it and start a build?";
	
	
}
