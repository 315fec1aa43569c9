package ro.evvono.dvt.builders;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.wizards.specador.SpecadorManager;

public enum DVTBuildCancelManager implements IBuildDoneListener
{
	/** The single instance of this Singleton. */
	INSTANCE;

	public static final String CANCEL_MESSAGE_PATTERN = System.lineSeparator() + "*** Error: {0}" + System.lineSeparator();
	public static final String BUILD_CANCEL_MESSAGE = "Project database is not up to date because build was cancelled by user.";
	public static final String PRECOMPILED_LOAD_FAIL_MESSAGE = "Failed to load precompiled database.";

	@Override
	public void buildDone(BuildFinishReason buildFinishReason, String prjName)
	{
		// Only full-build finish reasons are reported; other finishes are ignored.
		if (!BuildFinishReason.isFullBuild(buildFinishReason))
			return;
		updateBuildStatus(buildFinishReason, prjName);
	}

	public void updateBuildStatus(BuildFinishReason builReason, String prjName) {
		logCancelMessage(builReason, prjName);

		FIncrementalNotificationTracker.INSTANCE.buildCancelUpdate(prjName, builReason);


		SpecadorManager.INSTANCE.buildCancelUpdate(prjName, builReason);
	}

	private void logCancelMessage(BuildFinishReason buildFinishReason, String prjName)
	{
		// Only the two cancel reasons write to the console; any other full-build reason just
		// reaches the trackers below.
		if (BuildFinishReason.FULL_BUILD_CANCEL == buildFinishReason || BuildFinishReason.PRECOMPILED_LIB_LOAD_CANCEL == buildFinishReason)
		{
			IProject project = Utils.getProjectByName(prjName);
			// No message is logged for a project name that no longer resolves.
			if (project == null)
				return;

			DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(project);
			// FULL_BUILD_CANCEL selects the cancel text; PRECOMPILED_LIB_LOAD_CANCEL selects the
			// precompiled-load text.
			String message = MessageFormat.format(CANCEL_MESSAGE_PATTERN, BuildFinishReason.FULL_BUILD_CANCEL == buildFinishReason ? BUILD_CANCEL_MESSAGE : PRECOMPILED_LOAD_FAIL_MESSAGE);
			console.logMessage(message);
		}
	}

}
