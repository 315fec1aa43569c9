package ro.evvono.dvt.precompiled;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.build.BuildManager;
import ro.evvono.dvt.ls.build.DiagnosticsManager;
import ro.evvono.dvt.ls.extendedDataTypes.DBOutOfSyncParams;
import ro.evvono.dvt.ls.extendedDataTypes.DBSyncActionPriority;
import ro.evvono.dvt.ls.extendedDataTypes.ReportIssueNotificationParams;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.test.TestHelper;

public class PrecompiledDBUtils extends PrecompiledDBUtilsCommon {

	/** Asks for and runs the precompile build on a separate thread, then triggers a full build. **/
	public static void fullBuildAsync(IProject currentProject, String popupTitle, String popupDescription, BuildConfigManagerCommon.PersistenceModeWrapper persistenceMode, List<Invocation> invocations) {
		checkRegenerationFailure();

		// Runs on its own thread because the prompt blocks until the user answers and the
		// precompile build runs synchronously after it.
		Thread buildThread = new Thread() {
			@Override
			public void run() {
				String parallelism = null;
				// The parallelism hint is only added when no persistence mode is given.
				if(persistenceMode == null) {
					 parallelism = getParallelismMessage(currentProject, invocations.size());
				}
				if(!promptRedoPrecompile(popupTitle, popupDescription, parallelism)) {
					return;
				}
				Map<?, ?> builtProjects = buildPrecompiledInvocations(currentProject, popupTitle, popupDescription, persistenceMode, invocations, new NullProgressMonitor());
				// A full build follows only if every project built; a null map or any FALSE value
				// skips it.
				if(builtProjects != null && !builtProjects.containsValue(Boolean.FALSE)) {
					// Precompile mode is turned off only for a library build, before the full
					// build starts.
					if(persistenceMode != null && persistenceMode.libraryName != null) {
						setPrecompileActive(false);
					}
					BuildManager.INSTANCE.fullBuild();
				}
			}
		};

		buildThread.start();
	}

	/**
	 * The title is not used; only the description reaches the client popup.
	 */
	public static void showWarningPopup(String popupTitle, String popupDescription) {
		// Nothing is shown under JUnit tests or when no build is running.
		if (TestHelper.isPluginPathSet() && TestHelper.isTestMode()) {
			// JUNIT TESTS
			return;
		}

		// is DVT in build?
		if (DVTStartupConstants.buildRunning.get() == false) {
			return;
		}

		LClient.INSTANCE.showPopupMessage(MessageType.Warning, popupDescription);
	}

	/**
	 * Tells the user which libraries were fully built instead of loaded from the precompiled
	 * database (the list is already in the problems and the build console).
	 */
	public static void reportFullyBuiltLibraries(IProject project, String libraries) {
		showWarningPopup(TITLE_LOAD_FAILED, MSG_INVOCATION_FULLY_BUILT + " " + libraries);
	}

	/** Popup message box asking to redo the precompilation. **/
	public static boolean askRedoPrecompile(String popupTitle, String popupDescription) {
		return promptRedoPrecompile(popupTitle, popupDescription, null);
	}

	/** Prompt the user to issue a new precompile build with an optional parallelism description suffix.                                       */
	public static boolean promptRedoPrecompile(String popupTitle, String popupDescription, String parallelismDescription) {
		// Under tests or outside a build this answers "no" without asking, so no rebuild starts.
		if (TestHelper.isPluginPathSet() && TestHelper.isTestMode()) {
			// JUNIT TESTS
			return false;
		}

		// is DVT in build?
		if (DVTStartupConstants.buildRunning.get() == false) {
			return false;
		}

		if(parallelismDescription != null) {
			popupDescription += "\n\n" + parallelismDescription;
		}
		// Captured after the suffix is added, so the out-of-sync notice carries the same text the
		// user saw.
		String description = popupDescription;
		
		// "Later" is the default, so any answer other than "Later" counts as "Build Now".
		String choice = LClient.INSTANCE.showModalWithActionsBlocking(MessageType.Warning, popupTitle, description, new String[] { "Build Now", "Later" }, "Later");
		if ("Later".equals(choice)) {
			// notify the client that the DB is out of sync
			LClient.INSTANCE.run(client -> {
				DBOutOfSyncParams params = new DBOutOfSyncParams(description, DBSyncActionPriority.REDO_PRECOMPILE, false);
				client.sendDBOutOfSyncIssue(params);
			});

			return false;
		} else {
			return true;
		}
	}

	/* Reports a precompile auto infinite loop issue to the client,
	 * with the given message.
	 */
	public static void getFileStatus(IProject project, String statsMessage) {
		LClient.INSTANCE.run(client -> {
			ReportIssueNotificationParams params = new ReportIssueNotificationParams(ReportIssueNotificationParams.ReportIssueNotificationReason.PRECOMPILE_AUTO_INFINITE_LOOP, statsMessage);
			client.sendReportIssueNotification(params);
		});
	}

	/**
	 * Refreshes all diagnostics.
	 * @param project
	 */
	protected static void updateDiagnostics(IProject project) {
		DiagnosticsManager.INSTANCE.updateAllDiagnostics(true);
	}
	
	public static void resetProject(IProject project) {
		
	}
}
