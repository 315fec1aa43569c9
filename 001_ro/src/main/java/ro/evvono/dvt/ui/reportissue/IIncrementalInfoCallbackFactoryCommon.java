/*
 * Default methods that build lazy callbacks over a mixed-language project. One callback gathers
 * changed files and the other concatenates delta logs from each single-language project. Both skip
 * any project without a delta container, and nothing is computed until the returned callback runs,
 * so each call reflects the state at that moment.
 */
package ro.evvono.dvt.ui.reportissue;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.DeltaFileWrapper;
import ro.evvono.dvt.model.reflection.IIncrementalDeltaContainer;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;

interface IIncrementalInfoCallbackFactoryCommon {
	
	default IncrementalDeltaFilesCallback createChangedFilesCallback(RfMixedLangProject mixedProject) {
		return () -> {
			// A new set on each call keeps results from earlier calls out, and the set drops
			// duplicate wrappers reported by several projects.
			Set<DeltaFileWrapper> changedFiles = new HashSet<>();
			collectChangedFiles(mixedProject, changedFiles);
			return changedFiles;
		};
	}
	
	default void collectChangedFiles(RfMixedLangProject mixedProject, Set<DeltaFileWrapper> changedFiles) {
		// A null project leaves the set unchanged, so the callback returns an empty set.
		if (mixedProject == null)
			return;

		for (IRfSingleLangProject singleLangProject : mixedProject.getSingleLangProjects()) {
			IIncrementalDeltaContainer deltaContainer = singleLangProject.getIncrementalDeltaContainer();
			if (deltaContainer == null)
				continue;

			changedFiles.addAll(deltaContainer.getDeltaFilesParserPath(true));
		}
	}
	
	default IncrementalDeltaInfoCallback createDeltaInfoCallback(RfMixedLangProject mixedProject) {
		return () -> {
			StringBuilder builder = new StringBuilder();

			for (IRfSingleLangProject singleLangProject : mixedProject.getSingleLangProjects()) {
				IIncrementalDeltaContainer deltaContainer = singleLangProject.getIncrementalDeltaContainer();
				if (deltaContainer == null)
					continue;

				// Requests every log section except the before and after named-element snapshots
				// and the changed type names.
				String deltaInfo = deltaContainer.logDelta(
				        IIncrementalDeltaContainer.LogOption.ALL
				                .exclude(IIncrementalDeltaContainer.LogOption.BEFORE_INCREMENTAL_NAMED_ELEMENTS)
				                .exclude(IIncrementalDeltaContainer.LogOption.AFTER_INCREMENTAL_NAMED_ELEMENTS)
				                .exclude(IIncrementalDeltaContainer.LogOption.CHANGED_TYPE_NAMES));

				// Empty logs are skipped, and the remaining logs are appended with no separator
				// between projects.
				if (deltaInfo == null || deltaInfo.isEmpty())
					continue;

				builder.append(deltaInfo);
			}

			return builder.toString();
		};
	}


}
