package ro.evvono.dvt.model;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IReflectionContributor;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Collects saved files that have not been processed yet and replays per-project backlogs into a
 * build.
 */
public class ChangedFilesManager {

    /**
     * Temporary storage for newly added/changed files that have been saved, announced, but not processed yet.
     */
    private Set<FileCompileInfo> pendingFiles = new LinkedHashSet<>();

    /**
     * Appends the given files to the pending list of to be processed files.
     *
     * @param files the files to add
     */
    public void addFiles(Set<FileCompileInfo> files) {
        pendingFiles.addAll(files);
    }

    /**
     * Cancels the running build job.
     */
    public static void cancelBuildJobs() {
        // Prefers a manual build job and falls back to an auto build; only the first job found is
        // ever cancelled.
        Job[] jobs = Job.getJobManager().find(ResourcesPlugin.FAMILY_MANUAL_BUILD);
        if (jobs == null || jobs.length == 0) {
            jobs = Job.getJobManager().find(ResourcesPlugin.FAMILY_AUTO_BUILD);
        }
        if (jobs == null || jobs.length == 0 || jobs[0] == null) {
            return;
        }
        Job currentBuild = jobs[0];

        // if the build kind property is set, don't cancel
        Object property = currentBuild.getProperty(DVTMixedLangBuilder.buildKindQualifiedName);
        if (property != null) {
            return;
        }

        currentBuild.cancel();
    }

    /**
     * Clears the pending build files.
     */
    public void clearFiles() {
        pendingFiles.clear();
    }

    /**
     * Returns the live set, not a copy, so callers can change the pending files.
     */
    public Set<FileCompileInfo> getFiles() {
        return pendingFiles;
    }
    
    /**
     * Replays each contributor's backlog files not already pending, then registers every pending
     * file as a backlog element of the contributor enabled for buildingMixedLang. Does nothing if
     * pendingFiles is null or empty.
     */
    public static void flushBacklog(Set<FileCompileInfo> pendingFiles, LanguageKind buildingMixedLang,
            IProject project, IProgressMonitor monitor, Map<LanguageKind, Set<FileCompileInfo>> pendingFilesByLang) {
        // nothing to process
        if (pendingFiles == null || pendingFiles.isEmpty()) {
            return;
        }
        Map<ParserPath, IDocument> docs = DVTFileUtils.getInstance().getDocuments();
        // NOTE: wrapped in try/finally so that the buildingMixedLang backlog is re-added also in case of failure
        try {
            for (Map.Entry<IReflectionContributor, Set<FileCompileInfo>> contributorBacklog :
                    RfMixedLangManager.getInstance().getBacklogElements(project).entrySet()) {

                Set<FileCompileInfo> backlogFiles = contributorBacklog.getValue();

                if (backlogFiles == null || backlogFiles.isEmpty()) {
                    continue;
                }

                IReflectionContributor contributor = contributorBacklog.getKey();

                for (FileCompileInfo fileCompileInfo : backlogFiles) {
                    // skip files that are already pending
                    if (!pendingFiles.contains(fileCompileInfo)) {
                        // Groups the files by the contributor's language; each file is added to
                        // the per-language map before its incremental build callback.
                        pendingFilesByLang.computeIfAbsent(LanguageKind.from(contributor.getNature()), k -> new LinkedHashSet<>())
                                .add(fileCompileInfo);
                        contributor.cbIncrementalBuild(monitor, fileCompileInfo,
                                docs.get(DVTFileUtils.getInstance().toParserPath(fileCompileInfo.getFile())), project);
                    }
                }
            }
        } finally {
            // Runs in finally so pending files are added to the backlog even if replay throws;
            // skipped when no contributor is enabled.
            IReflectionContributor enabledContributor = RfMixedLangManager.getInstance()
                    .getEnabledContributor(project, buildingMixedLang);
            if (enabledContributor != null) {
                for (FileCompileInfo fileCompileInfo : pendingFiles) {
                    enabledContributor.addBacklogElement(project, fileCompileInfo);
                }
            }
        }
    }
}
