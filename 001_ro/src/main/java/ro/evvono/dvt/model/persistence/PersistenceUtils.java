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

}
