package ro.evvono.dvt.ui.editor.quickfix.util;

import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSExecutor;
import ro.evvono.dvt.ls.build.BuildManager;

/**
 * Helper class for quick fixes.
 */
public class DVTQuickFixUtil extends DVTQuickFixUtilCommon {

  /**
   * Prompts the user with a popup message asking if he wants
   * to run a rebuild
   *
   * @param project the project
   * @param pathAttemptedToCreate the file that was attempted to be created
   * @return a future completed with true when a rebuild was scheduled, false otherwise
   */
  @Override
  public CompletableFuture<Boolean> promptRebuildForObsoleteFile(IProject project, Path pathAttemptedToCreate) throws CoreException {
    // The future is completed only from the popup callback, so callers must not block on it from
    // the thread that delivers that callback.
    CompletableFuture<Boolean> futureRes = new CompletableFuture<>();
    LClient.INSTANCE.showPopupWithActionsAsync(MessageType.Info,
            "The error you are trying to fix might be obsolete. This file already exists:\n\n " +
                    pathAttemptedToCreate.toOSString() + "\n\nIt is recommended to rebuild the project.",
            "Build Now",
            "Cancel"
    ).thenAcceptAsync((selectedOption) -> {
      // A dismissed popup yields null and counts as a decline, so only "Build Now" schedules a
      // build.
      if (selectedOption == null || "Cancel".equals(selectedOption)) {
        futureRes.complete(false);
        return;
      }

      // The build is queued on the executor rather than run here, so true means scheduled, not
      // finished.
      LSExecutor.INSTANCE.schedule(BuildManager.INSTANCE::fullBuild, "dvt.build.startBuild");
      futureRes.complete(true);
    });

    return futureRes;
  }

  @Override
  public IEditorPart getEditorPart(IFile fileToGetEditorFor) {
    // This variant has no editor to return; callers get null for every file.
    return null;
  }
}
