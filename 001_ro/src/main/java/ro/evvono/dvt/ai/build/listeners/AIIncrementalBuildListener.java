/*
 * Turns each incremental-build event into a flat list of absolute file-system paths and hands it
 * to AIIncrementalBuildManager, which records them as compiled. Full and clean build events are
 * ignored.
 */
package ro.evvono.dvt.ai.build.listeners;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.build.incremental.AIIncrementalBuildManager;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;

/**
 * Listens for incremental build events and notifies {@link AIIncrementalBuildManager} when these occur.
 */
public class AIIncrementalBuildListener implements IBuildEventManagerListener {
    @Override
    public void notifyFullBuild(IProject project) {

    }

    @Override
    public void notifyIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> changedOrAdded, Set<String> deleted) {
        // A null or empty event has no files, so the manager is not notified at all.
        if ((changedOrAdded == null) || changedOrAdded.isEmpty()) {
            return;
        }

        // Files of all languages go into one list; the per-language grouping and the deleted set
        // are dropped.
        List<String> all = new ArrayList<>();
        for (Map.Entry<LanguageKind, Set<FileCompileInfo>> entry : changedOrAdded.entrySet()) {
            for (FileCompileInfo fileCompileInfo : entry.getValue()) {
                // getLocation().toOSString() gives the file's absolute path in the operating
                // system's form.
                all.add(fileCompileInfo.getFile().getLocation().toOSString());
            }
        }
        AIIncrementalBuildManager.INSTANCE.notifyIncrementalBuildDone(project, all);
    }

    @Override
    public void notifyCleanBuild(IProject project) {

    }
}
