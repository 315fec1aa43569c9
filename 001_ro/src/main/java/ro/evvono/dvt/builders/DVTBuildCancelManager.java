package ro.evvono.dvt.builders;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.wizards.specador.SpecadorManager;

/**
 * Detects build cancellations and does the appropriate operations.
 *
 */
public enum DVTBuildCancelManager implements IBuildDoneListener {
  INSTANCE;

  /**
   * This pattern is used in MessageFormat format method.
   * Indicates that the string should have the parameter inserted (the parameter is the error message).
   */
  public static final String CANCEL_MESSAGE_PATTERN;

  static {
    // Line separators on both sides set the error apart from the surrounding console output, e.g.
    // "\n*** Error: Failed to load precompiled database.\n".
    CANCEL_MESSAGE_PATTERN = new StringBuilder().append(System.lineSeparator()).append("*** Error: {0}").append(System.lineSeparator()).toString();
  }

  public static final String BUILD_CANCEL_MESSAGE = "Project database is not up to date because build was cancelled by user.";
  public static final String PRECOMPILED_LOAD_FAIL_MESSAGE = "Failed to load precompiled database.";


  @Override
  public void buildDone(BuildFinishReason reason, String projectName) {
    // Only full-build outcomes update status; incremental builds are ignored here.
    if (BuildFinishReason.isFullBuild(reason)) {
      updateBuildStatus(reason, projectName);
    }
  }

  /**
   * Perform required update operations for the given reason.
   *
   * @param reason
   * @param projectName
   */
    public void updateBuildStatus(BuildFinishReason reason, String projectName) {
      // The console report filters by reason itself; the two trackers are notified for every
      // full-build reason, not only cancels.
      reportCancelToConsole(reason, projectName);
      // Notify the FIncrementalNotificationTracker
      FIncrementalNotificationTracker.INSTANCE.buildCancelUpdate(projectName, reason);
      // Notify the SpecadorManager
      SpecadorManager.INSTANCE.buildCancelUpdate(projectName, reason);
  }

  /**
   * Report on the console the build cancel
   *
   * @param reason
   * @param projectName
   */
  private void reportCancelToConsole(BuildFinishReason reason, String projectName) {
    // Only user cancels of a full build or of precompiled library loading are printed; other
    // reasons end here.
    if (BuildFinishReason.FULL_BUILD_CANCEL != reason && BuildFinishReason.PRECOMPILED_LIB_LOAD_CANCEL != reason) {
      return;
    }

    // A project that can no longer be resolved by name gets no console message.
    final IProject project = Utils.getBatchProjectFor(projectName);
    if (project == null) {
      return;
    }

    // Any reason other than FULL_BUILD_CANCEL reaching here is PRECOMPILED_LIB_LOAD_CANCEL,
    // reported as a load failure.
    DVTBuildConsoleRegistry.getConsole(project)
        .print(MessageFormat.format(CANCEL_MESSAGE_PATTERN,
                                   (BuildFinishReason.FULL_BUILD_CANCEL == reason)
                                       ? BUILD_CANCEL_MESSAGE :
                                       PRECOMPILED_LOAD_FAIL_MESSAGE));
  }


	private void logCancelMessage(BuildFinishReason buildFinishReason, String prjName)
	{
		// Only the two cancel reasons write to the console; any other full-build reason just
		// reaches the trackers below.
		if (BuildFinishReason.FULL_BUILD_CANCEL == buildFinishReason || BuildFinishReason.PRECOMPILED_LIB_LOAD_CANCEL == buildFinishReason)
		{
			IProject project = Utils.getBatchProjectFor(prjName);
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
