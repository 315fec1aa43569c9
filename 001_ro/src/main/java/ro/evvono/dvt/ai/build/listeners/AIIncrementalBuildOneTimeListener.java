/*
 * Hands the problems that exist after the next incremental build to a waiting caller through a
 * CompletableFuture. The first incremental event triggers the query, completes the future and
 * unregisters the listener. Full and clean build events do nothing, so the listener stays
 * registered until an incremental build happens.
 */
package ro.evvono.dvt.ai.build.listeners;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;

/**
 * One-time listener that, on the next incremental build, completes the given future with the project's errors
 * (and optionally warnings) and then unregisters itself.
 */
public class AIIncrementalBuildOneTimeListener implements IBuildEventManagerListener {
    /**
     * The caller waits on this future for the problem collection.
     */
    private CompletableFuture<Collection<DVTProblem>> future;
    /**
     * When true, the project's warnings are added after its errors in the same collection.
     */
    private boolean includeWarnings;

    public AIIncrementalBuildOneTimeListener(CompletableFuture<Collection<DVTProblem>> future, boolean includeWarnings) {
        this.includeWarnings = includeWarnings;
        this.future = future;
    }

    @Override
    public void notifyFullBuild(IProject project) {

    }

    @Override
    public void notifyIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> changedOrAdded, Set<String> deleted) {
        // The errors are read for the project named in the event; the warnings are added into this
        // same returned collection, not into a copy.
        Collection<DVTProblem> problems = DVTProblemManager.getInstance()
                .getProblems(project, DVTProblemMatcher.create().withSeverity(Severity.ERROR), null);
        if (includeWarnings) {
            problems.addAll(
                    DVTProblemManager.getInstance().getProblems(project, DVTProblemMatcher.create().withSeverity(Severity.WARNING), null));
        }
        // The future is completed before the listener is removed. The changed and deleted file
        // sets of the event are not used.
        future.complete(problems);
        BuildEventManager.getInstance().removeListener(this);
    }

    @Override
    public void notifyCleanBuild(IProject project) {

    }
}
