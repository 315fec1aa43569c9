package ro.evvono.dvt.ls.projectStatistics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.extendedDataTypes.ProjectStatisticsParams;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.statistics.StatisticsPreferenceModel;
import ro.evvono.dvt.statistics.StatisticsPreferenceParser;
import ro.evvono.dvt.statistics.StatisticsUtilProviderBase;
import ro.evvono.vlogdt.statistics.StatisticsUtilProvider;

public enum LSProjectStatisticsUtils {
	INSTANCE;

	/**
	 * Copies each flag and every filter path; an empty path set gives a model with no filters.
	 */
	StatisticsPreferenceModel convertPSParamsToSPModel(ProjectStatisticsParams psp) {
		StatisticsPreferenceModel retval = new StatisticsPreferenceModel();
		retval.setCollectMacroExpansionInfo(psp.isCollectMacroExpansionInfo());
		retval.setCollectSystemInfo(psp.isCollectSystemInfo());
		retval.setPerformFullBuild(psp.isPerformFullBuild());
		for (String path: psp.getPaths())
			retval.addPath(path);
		return retval;
	}

	ProjectStatisticsParams convertPSModelToPSParams(StatisticsPreferenceModel statisticsPreferenceModel) {
		// The constructor order is system info, macro expansion info, full build, then paths;
		// swapping the first two booleans would silently exchange the options.
		ProjectStatisticsParams retval = new ProjectStatisticsParams(statisticsPreferenceModel.isCollectSystemInfo(),
																	 statisticsPreferenceModel.isCollectMacroExpansionInfo(),
																	 statisticsPreferenceModel.isPerformFullBuild(),
																	 statisticsPreferenceModel.getPaths());
		return retval;
	}
	
	/**
	 * A set means each language adds at most one provider, and language kinds without a statistics
	 * provider are skipped.
	 */
	Set<StatisticsUtilProviderBase> getLanguageStatisticsProviders(IProject project){
		Set<StatisticsUtilProviderBase> result = new HashSet<>();
		for(LanguageKind language : project.getLanguageKinds()) {
			switch(language) {
				case VLOG:
					result.add(new StatisticsUtilProvider());
					break;
				case VHDL:
					result.add(new ro.evvono.vhdldt.statistics.StatisticsUtilProvider());
					break;					
				default:
			}
		}
		return result;
	}

	/**
	 * Reads the same file that the save method writes, so the two path builds must stay identical.
	 */
	ProjectStatisticsParams loadProjectStatisticsOptionsFromPreferenceFile() {
		File ff = LSManager.INSTANCE.getIProject().getLocation().append(".dvt").append(".project_statistics").toFile();
		if(!ff.exists())
			return null;
		try {
			StatisticsPreferenceModel statisticsPreferenceModel = StatisticsPreferenceParser.create(ff, true).read();
			return INSTANCE.convertPSModelToPSParams(statisticsPreferenceModel);
		} catch (Exception e) {
			// Any parse failure is swallowed, and the caller falls back to default options.
			return null;
		}
	}

	void saveProjectStatisticsOptionsToPreferenceFile(StatisticsPreferenceModel model) {
		File ff = LSManager.INSTANCE.getIProject().getLocation().append(".dvt").append(".project_statistics").toFile();
		try {
			StatisticsPreferenceParser.create(ff, true).write(model);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} 
	}

	File writeProjectStatisticsFile(StringBuilder statistics, IProject project) {
		File statisticsFile = project.getLocation().append("project_statistics.txt").toFile();
		
		try {
			// A file that already exists is only logged; the writer below still overwrites it.
			if(!statisticsFile.createNewFile()) {
				DVTLogger.INSTANCE.logError(new StringBuilder("[Project Statistics Collector]: Could not create file:").append(statisticsFile).append(", already exists!").toString());
			}
			try ( Writer writer = new BufferedWriter(new FileWriter(statisticsFile)) ){
				writer.write(statistics.toString());
				writer.flush();
			}
		} catch (IOException e) {
			// On an I/O error the file is still returned, so the caller may point to an empty or
			// stale report.
			DVTLogger.INSTANCE.logError(e);
		}

		return statisticsFile;
	}

	void logNonValidFilteredPaths(Set<String> invalidPaths) {
		for(String path : invalidPaths)
			DVTLogger.INSTANCE.logError(new StringBuilder("[Project Statistics Collector]: Skipping non-existing filter path ").append(path).append("!").toString());
		
	}
}
