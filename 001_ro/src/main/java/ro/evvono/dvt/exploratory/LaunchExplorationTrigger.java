/*
 * Runs exploratory commands either over every SystemVerilog and VHDL file in the workspace
 * metadata or over the file in the current editor. startExploration picks the file list from the
 * config target and passes it to launchExploration. launchExploration creates one contributor per
 * matching project nature and runs the commands in order until one returns true from canExplore.
 * It then shows a popup that points to the log folder. A run-state flag stays raised for the whole
 * of startExploration.
 */
package ro.evvono.dvt.exploratory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.build.BuildManager;
import ro.evvono.dvt.ls.build.WorkspaceMetadataManager;
import ro.evvono.dvt.ls.extendedDataTypes.FileAttributes;
import ro.evvono.dvt.ls.extendedDataTypes.XPLConfig;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vhdldt.exploratory.VhdlExploratoryCommandContributor;
import ro.evvono.vlogdt.exploratory.VlogExploratoryCommandContributor;

/** Starts performance explorations for a project or for the current file. */

@ForTestingOrDebuggingOnly
public enum LaunchExplorationTrigger {
  INSTANCE;

  public static final String TARGET_PROJECT = "Project";

  public static final String TARGET_FILE = "Current File";

  /** Whether the last exploration was cancelled by one of its commands */
  private static boolean explorationCancelled;

  public void startExploration(XPLConfig config) {
    try {
      TestHelper.setRunStateFlag(true);

      IProject project = LSManager.INSTANCE.getIProject();

      // Without a project nothing is explored, but the finally block still lowers the run flag.
      if (project == null) {
        return;
      }

      switch (config.getTarget()) {
        case TARGET_PROJECT:
          // When a plugin path is set, the build prompt is skipped and no build is run.
          if (!TestHelper.isPluginPathSet()) {
            String choice = LClient.INSTANCE.showModalWithActionsBlocking(MessageType.Warning,
                "Full build recommended",
                "It is recommended to build the project before starting the performance exploration.",
                new String[]{"Build", "Do not build", "Cancel exploration"}, "Cancel exploration");

            // Choosing Build runs a full build and then continues; choosing Do not build continues
            // directly.
            if ("Build".equals(choice)) {
              BuildManager.INSTANCE.fullBuild();
            }

            // This break leaves the switch, so no exploration is launched.
            if ("Cancel exploration".equals(choice)) {
              break;
            }
          }

          List<IFile> iFiles = new ArrayList<>();

          for (Map.Entry<String, FileAttributes> entry : WorkspaceMetadataManager.INSTANCE
              .getCurrentMetadata().entrySet()) {

            String fileUri = entry.getKey();
            String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(fileUri);
            String languageId = entry.getValue().getLanguageId();

            // Only entries whose language id is systemverilog or vhdl are kept. Each key is a file
            // URI, which is converted to a path and resolved against the project.
            if ("systemverilog".equals(languageId) || "vhdl".equals(languageId)) {
              iFiles.add(DVTFileUtils.getInstance().resolveRelativeFile(project, filePath));
            }
          }

          launchExploration(project, iFiles, config);

          break;
        case TARGET_FILE:
          String document = config.getCurrentEditorPath();

          // If there's no opened editor, show a warning and return
          if (document == null) {
            showNotCompiledWarning();
            return;
          } else {
            String relativePath = document;
            IFile iFile = DVTFileUtils.getInstance().resolveAbsoluteFile(project, relativePath);
            // The single-file target always runs in FULL mode, overriding any mode already set in
            // the config.
            config.setMode("FULL");
            launchExploration(project, Collections.singletonList(iFile), config);
          }
          break;
      }

    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    } finally {
      TestHelper.setRunStateFlag(false);

      if (TestHelper.isPluginPathSet()) {
        // Tells the client that the exploration finished, whether it completed, returned early or
        // failed.
        LClient.INSTANCE.run(ext -> ext.testXplCompleted());
      }
    }
  }

  private static void showNotCompiledWarning() {
    LClient.INSTANCE.showPopupMessage(MessageType.Warning,
        "Operation not available! Please open a compiled file and run again.");
  }

  /**
   * Runs the configured exploratory commands over the given files using the contributors matching
   * the project's natures, then shows where the logs were saved.
   */
  public static void launchExploration(IProject project, List<IFile> iFiles, IXPLConfig config) {
    // needed by commands for knowing what contributor to use
    List<IExploratoryCommandContributor> contributors = new ArrayList<>();

    try {
      // Natures other than the two listed add no contributor. If reading the natures throws, the
      // error is logged and the contributors found so far are used.
      for (String currentNature : project.getNatures()) {
        if ("ro.evvono.vlogdt.VlogNature".equals(currentNature)) {
          contributors.add(new VlogExploratoryCommandContributor());
        } else if ("ro.evvono.vhdldt.VhdlNature".equals(currentNature)) {
          contributors.add(new VhdlExploratoryCommandContributor());
        }
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }

    // Reset on every launch so that a stop from an earlier run does not carry over.
    explorationCancelled = false;

    for (BaseExplorationCommand command : config.getCommands()) {
      // A command that returns true marks the run as cancelled, and the remaining commands are
      // skipped.
      if (command.canExplore(project, iFiles, contributors, config)) {
        explorationCancelled = true;
        break;
      }
    }

    // Passing false yields the log directory itself, with no timestamp appended.
    String logPath = XPLUtil.getInstance().getLogPath(false);
    String completionPopup = new StringBuilder(
        "Performance exploration finished successfully. The logs can be found here: ").append(
            logPath).toString();

    // The popup is shown asynchronously, so this method returns without waiting. Choosing Open
    // Folder asks the client to open the log directory.
    LClient.INSTANCE.showPopupWithActionsAsync(MessageType.Info, completionPopup, "Open Folder")
        .thenAcceptAsync(action -> {
          if ("Open Folder".equals(action)) {
            LClient.INSTANCE.run(ext -> ext.openFolderInSystemExplorer(logPath));
          }
        });
  }

  public static boolean isExplorationCancelled() {
    return explorationCancelled;
  }

}
