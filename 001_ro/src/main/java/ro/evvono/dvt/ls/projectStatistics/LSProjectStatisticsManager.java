/*
 * Builds a project statistics report and returns where the report file was written. Saved options
 * are read from a preference file, with defaults if none exist. Collection turns the request
 * options into a preference model and writes a summary, plus a full build if the model asks for
 * one. Each language provider's report is then added under a cancellable progress notification.
 * The options are saved back for the next request.
 */
package ro.evvono.dvt.ls.projectStatistics;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

import ro.evvono.dvt.ls.BooleanSupplierBatchProgressMonitor;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.WithProgressManager;
import ro.evvono.dvt.ls.build.BuildManager;
import ro.evvono.dvt.ls.extendedDataTypes.ProjectStatisticsParams;
import ro.evvono.dvt.statistics.StatisticsPreferenceModel;
import ro.evvono.dvt.statistics.StatisticsUtilProviderBase;

public enum LSProjectStatisticsManager {
	INSTANCE;

	private static final String PROGRESS_TITLE = "Collecting Project Statistics...";

	public ProjectStatisticsParams getProjectStatisticsCachedOptions(BooleanSupplier abortChecker){
		ProjectStatisticsParams projectStatisticsParams = LSProjectStatisticsUtils.INSTANCE.loadProjectStatisticsOptionsFromPreferenceFile();
		// A null result means no saved options, so fixed defaults with an empty set are returned
		// instead.
		if(projectStatisticsParams == null)
			projectStatisticsParams = new ProjectStatisticsParams(true,false,true,Collections.emptySet());
		return 	projectStatisticsParams;
	}

	public Location collectProjectStatistics(BooleanSupplier abortChecker, ProjectStatisticsParams psp) {
		// The progress notification's cancel action sets this flag, and every provider's monitor
		// reads it.
		AtomicBoolean canceled = new AtomicBoolean(false);
		StringBuilder statistics = new StringBuilder();
		IProject project = LSManager.INSTANCE.getIProject();
		StatisticsPreferenceModel statisticsPreferenceModel = LSProjectStatisticsUtils.INSTANCE.convertPSParamsToSPModel(psp);

		// The summary is added before the optional full build, so it reflects the project as it
		// was before that build.
		statistics.append(StatisticsUtilProviderBase.buildSummary(project, statisticsPreferenceModel));
		if(statisticsPreferenceModel.isPerformFullBuild()) {
			BuildManager.INSTANCE.fullBuild();
		}

		try {
			// The cancel action of the progress notification sets the flag polled by the providers' monitors
			WithProgressManager.INSTANCE.startProgressNotification(PROGRESS_TITLE, true, () -> canceled.set(true));
			// Reports are added in the order the providers are returned, after the summary.
			for(StatisticsUtilProviderBase statisticUtil : LSProjectStatisticsUtils.INSTANCE.getLanguageStatisticsProviders(project)) {
				statistics.append(statisticUtil.generateReport(project, new BooleanSupplierBatchProgressMonitor(() -> canceled.get()), statisticsPreferenceModel));
			}

			File statisticsFile = LSProjectStatisticsUtils.INSTANCE.writeProjectStatisticsFile(statistics, project);
			// Saving the options used here makes the next getProjectStatisticsCachedOptions call
			// return them.
			LSProjectStatisticsUtils.INSTANCE.saveProjectStatisticsOptionsToPreferenceFile(statisticsPreferenceModel);
			LSProjectStatisticsUtils.INSTANCE.logNonValidFilteredPaths(statisticsPreferenceModel.getInvalidPaths());
			Position position = new Position(0,0);
			return new Location(LSUtils.INSTANCE.convertFilePathToFileURI(statisticsFile.getPath()), new Range(position, position));
		}finally {
			// Running this in finally stops the notification even if a provider or the file write
			// throws.
			WithProgressManager.INSTANCE.stopProgressNotification(PROGRESS_TITLE);
		}

	}
}
