package ro.evvono.dvt.model.persistence;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.build.BuildUtils;
import ro.evvono.dvt.ls.extendedDataTypes.BuildStatusParams;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.test.TestHelper;

public class PersistenceUtils {

	public static void clearDirtyState(IProject project) {
	}

	public static boolean reportDirtyDictionary(IProject project) {
		// When the plugin path is set for tests, nothing is reported and false tells the caller no
		// full build was requested.
		if (TestHelper.isPluginPathSet()) {
			return false;
		}
		MessageParams message = new MessageParams(MessageType.Warning,
				"DVT dictionary is dirty. Starting full build for '" + project.getName() + "' project for refreshing dictionary, errors etc.");
		BuildUtils.INSTANCE.setBuildState(BuildUtils.BuildState.RESTORE_FAILED, message);
		return true;
	}

	public static void handleRestoreFailure(IProject project, String caughtExMessage, String message) {
		// Without auto configuration the failure propagates as an exception carrying the message;
		// with it, the user is only warned.
		if (!DVTStartupConstants.autoConfigEnabled.get()) {
			throw new RestoreFailedException(message);
		}
		// Under tests, the failure is silently ignored once auto configuration is on.
		if (TestHelper.isPluginPathSet()) {
			return;
		}
		String messageToUser =
				message + ".\n" + "It is recommended to rebuild '" + project.getName() + "' project for refreshing dictionary, errors etc.";
		BuildUtils.INSTANCE.setBuildState(BuildUtils.BuildState.RESTORE_FAILED, new MessageParams(MessageType.Warning, messageToUser));
		DVTLogger.INSTANCE.logToOutput(messageToUser);
	}

	public static void reportRestoreFailure(IProject project) {
		if (TestHelper.isPluginPathSet()) {
			return;
		}
		String messageToUser = "Project restore failed. Starting full build for '" + project.getName()
				+ "' project for refreshing dictionary, errors etc.";
		BuildUtils.INSTANCE.setBuildState(BuildUtils.BuildState.RESTORE_FAILED, new MessageParams(MessageType.Warning, messageToUser));
		DVTLogger.INSTANCE.logToOutput(messageToUser);
	}

	public static void markRestoreFailed(IProject project) {
		// This reports a save in progress status, not a restore failure; the flag argument is
		// passed as null.
		PersistenceUtils.reportSaveInProgress(project, null);
	}

	public static void reportSaveInProgress(IProject project, AtomicBoolean isSavingDictionary) {
		// The isSavingDictionary argument is not used; only the status is sent to the client.
		LClient.INSTANCE.run(extension -> extension.reportBuildStatus(new BuildStatusParams(BuildUtils.BuildState.SAVE_DICTIONARY_IN_PROGRESS)));
	}

	public static void reportSaveFinished() {
		LClient.INSTANCE.run(extension -> extension.reportBuildStatus(new BuildStatusParams(BuildUtils.BuildState.SAVE_DICTIONARY_FINISHED)));
	}


	public static void resetState(IProject project) {
		
	}
	
	/**
	 * Sets the build state to RESTORE_FAILED with a message telling the client that the dictionary is dirty and a full build is started.
	 * @param project a reference to the project triggering the save operation
	 * @return {@code false} when running tests, {@code true} otherwise
	 */
	public static boolean markDictionaryDirty(IProject project) {
		// Under tests no build state is changed, and false tells the caller so.
		if(TestHelper.isTestMode()) return false;
		
		MessageParams msgParams = new MessageParams(MessageType.Warning, "DVT dictionary is dirty." + " Starting full build for '" + project.getName() +
				"' project for refreshing dictionary, errors etc.");
		
		BuildUtils.INSTANCE.setBuildState(BuildUtils.BuildState.RESTORE_FAILED, msgParams);
		return true;
	}

	/**
	 * In case when the project restore fails if the AutoBuild is still enabled than 
	 * 1. Sets the build state to RESTORE_FAILED
	 * 2. Prints a message in the Dvt console
	 * @param project a reference to the project triggering the restore operation 
	 * @param msg not used
	 * @param reason used to inform the language client when the failure happens (it puts the message in the build status params)
	 */
	public static void reportRestoreFailure(IProject project, String msg,String reason) {
		
		// if the auto build was disabled, fail the restore
		if(DVTStartupConstants.autoConfigEnabled.get() == false){
            // With auto build off, the failure is raised to the caller instead of being reported
            // and left to a rebuild.
            throw new RestoreFailedException(reason);
        }
		
		if(TestHelper.isTestMode()) return;
		
		// The msg argument is overwritten here, so its incoming value never reaches the output.
		msg = reason + ".\n" +"It is recommended to rebuild '"+ project.getName() +"' project for refreshing dictionary, errors etc.";
		
		BuildUtils.INSTANCE.setBuildState(BuildUtils.BuildState.RESTORE_FAILED, new MessageParams(MessageType.Warning, msg));
        DVTLogger.INSTANCE.logToOutput(msg);
	}
	
	
	public static void reportProjectRestoreFailed(IProject project){
		if(TestHelper.isTestMode()) return;
		
		String reason = "Project restore failed. Starting full build for '" + project.getName() + "' project for refreshing dictionary, errors etc.";
		
		BuildUtils.INSTANCE.setBuildState(BuildUtils.BuildState.RESTORE_FAILED, new MessageParams(MessageType.Warning, reason));
        DVTLogger.INSTANCE.logToOutput(reason);
	}

	/**
	 * Sends the same status as notifySaveDictionaryStarted, with no background flag.
	 */
	public static void reportRestoreFailureSimple(IProject project) {
		notifySaveDictionaryStarted(project, null);
	}
	
	/**
	 * Sends a message to the client in order to make it into an 'dictionary is saving in progress'
	 * @param project 
	 */
	public static void notifySaveDictionaryStarted(IProject project, AtomicBoolean backgroundFlag){
		// send a message to the client to make it into an 'dictionary is saving' state	
		LClient.INSTANCE.run(clientConsumer -> clientConsumer.reportBuildStatus(new BuildStatusParams(BuildUtils.BuildState.SAVE_DICTIONARY_IN_PROGRESS)));
	}
	
	/**
	 * Pairs with notifySaveDictionaryStarted so the client leaves the saving state.
	 */
	public static void notifySaveDictionaryFinished(){
		LClient.INSTANCE.run(clientConsumer -> clientConsumer.reportBuildStatus(new BuildStatusParams(BuildUtils.BuildState.SAVE_DICTIONARY_FINISHED)));
	}

}
