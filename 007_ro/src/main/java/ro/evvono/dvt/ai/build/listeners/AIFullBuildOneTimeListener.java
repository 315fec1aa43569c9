/*
 * Runs a supplied action when a full build ends, passing it the project and whether the build was
 * canceled. It receives events from two sources. The build event manager's full-build notification
 * runs the action with the cancel state read at that moment. The model manager's build-done
 * callback reacts only to a canceled full build, and passes true. Each path removes the listener
 * from its own source after running the action.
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

public class AIFullBuildOneTimeListener implements IBuildEventManagerListener, IBuildDoneListener {

	private final BiConsumer<IProject, Boolean> actionToRunWhenBuildDone;

	public AIFullBuildOneTimeListener(BiConsumer<IProject, Boolean> action) {
		actionToRunWhenBuildDone = action;
	}

	@Override
	public void notifyFullBuild(final IProject project) {
		// The cancel flag is read when the notification arrives, and the listener is unregistered
		// only after the action has returned.
		actionToRunWhenBuildDone.accept(project, AIBuildStateUtils.INSTANCE.isBuildCanceled(project));
		
		BuildEventManager.getInstance().unregisterListener(this);
	}

	@Override
	public void notifyIncrementalBuild(final IProject project,
			final Map<LanguageKind, Set<FileCompileInfo>> changedFiles, final Set<String> updateViewIds) {
		// incremental builds are ignored
	}

	@Override
	public void notifyCleanBuild(final IProject project) {
		// nothing happens on clean
	}

	@Override
	public void buildDone(BuildFinishReason reason, String projectName) {
		// Other finish reasons are ignored. The project is looked up by its name.
		if (reason == BuildFinishReason.FULL_BUILD_CANCEL) {
			actionToRunWhenBuildDone.accept(Utils.getProject(projectName), true);
			DVTMixedLangModelManager.getInstance().removeBuildDoneListener(this);
		}
	}
}
