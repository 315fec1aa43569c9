/*
 * Forwards incremental build results to AIIncrementalBuildManager. It flattens the changed files
 * of every language into a list of their OS file-system locations and reports that list for the
 * project. Full and clean build notifications do nothing.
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

public class AIIncrementalBuildListener implements IBuildEventManagerListener {

	@Override
	public void notifyFullBuild(IProject project) {

	}

	@Override
	public void notifyIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> changedFiles,
			Set<String> updateViewIds) {
		// A null or empty map reports nothing, so the manager's records for the project stay
		// unchanged.
		if (changedFiles == null || changedFiles.isEmpty()) {
			return;
		}
		List<String> compiledFiles = new ArrayList<>();
		for (Map.Entry<LanguageKind, Set<FileCompileInfo>> lg : changedFiles.entrySet()) {
			for (FileCompileInfo i : lg.getValue()) {
				// The OS-specific location string is sent as is; the manager compares paths with
				// pathsAreEqual, so the format need not match the caller's exactly.
				compiledFiles.add(i.getFile().getLocation().toOSString());
			}
		}
		AIIncrementalBuildManager.INSTANCE.notifyIncrementalBuildDone(project, compiledFiles);

	}

	@Override
	public void notifyCleanBuild(IProject project) {
	}
}
