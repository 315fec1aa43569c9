/*
 * Reports the end of a full build to a callback that takes the project and a cancelled flag. It is
 * both a build-event listener and a build-done listener, and each path that reports also removes
 * it from both sources.
 */
package ro.evvono.dvt.ai.build.listeners;

import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.tools.AIBuildStateUtils;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;
import ro.evvono.dvt.utils.Utils;

/**
 * This class is a temporary listener. It is removed right after the first full build finishes or is canceled.
 */
public class AIFullBuildOneTimeListener implements IBuildDoneListener, IBuildEventManagerListener {
    /**
     * Receives the project and true when the full build was cancelled, false otherwise; called
     * from notifyFullBuild and from buildDone.
     */
    private final BiConsumer<IProject, Boolean> callback;

    public AIFullBuildOneTimeListener(BiConsumer<IProject, Boolean> callback) {
        this.callback = callback;
    }

    @Override
    public void notifyFullBuild(IProject project) {
        // Unregisters from both BuildEventManager and the build-done listeners.
        callback.accept(project, AIBuildStateUtils.INSTANCE.isBuildCanceled(project));
        BuildEventManager.getInstance().removeListener(this);
        DVTMixedLangModelManager.getInstance().removeBuildDoneListener(this);
    }

    /**
     * Incremental and clean builds are ignored, so the listener stays registered through them
     * until a full build event arrives.
     */
    @Override
    public void notifyIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> changedOrAdded, Set<String> deleted) {

    }

    @Override
    public void notifyCleanBuild(IProject project) {

    }

    @Override
    public void buildDone(BuildFinishReason reason, String projectName) {
        // Only a cancelled full build is handled here, and the flag is always true; the project is
        // found from its name via Utils.getBatchProjectFor.
        if (reason == BuildFinishReason.FULL_BUILD_CANCEL) {
            callback.accept(Utils.getBatchProjectFor(projectName), true);
            // Unregisters from both the build-done listeners and BuildEventManager.
            DVTMixedLangModelManager.getInstance().removeBuildDoneListener(this);
            BuildEventManager.getInstance().removeListener(this);
        }
    }
}
