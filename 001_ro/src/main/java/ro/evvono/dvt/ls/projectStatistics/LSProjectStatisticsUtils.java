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

/**
 * This is a helper class that works mainly with the preference parameters and text file
 */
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
	 * Returns a set of {@link StatisticsUtilProviderBase} based on the language kinds associated with the
	 * {@link IProject} instance
	 *
	 * @param project Current project
	 * @return Set of statistics providers
	 */
	Set<StatisticsUtilProviderBase> getLanguageStatisticsProviders(IProject project) {
		Set<StatisticsUtilProviderBase> result = new HashSet<>();
		
		// A project with both VLOG and VHDL gets two providers; any other language kind adds
		// nothing, so the set can be empty.
		for (LanguageKind languageKind : project.getLanguageKinds()) {
			switch (languageKind) {
			case VLOG:
				result.add(new StatisticsUtilProvider());
				break;
			case VHDL:
				result.add(new ro.evvono.vhdldt.statistics.StatisticsUtilProvider());
				break;
			default:
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Tries to load the statistics preference file from <workspaceFolder>/.dvt/.project_statistics
	 *
	 * @return Parameters if file found and parsed, else null
	 */
	ProjectStatisticsParams loadProjectStatisticsOptionsFromPreferenceFile() {
		// The path is built from the project held by LSManager, not from a parameter, so loading
		// and saving always target the same file.
		File preferenceFile = LSManager.INSTANCE.getIProject().getLocation()
				.append(".dvt")
				.append(".project_statistics").toFile();
		
		// We read the file only if it already exists for the current project.
		if (!preferenceFile.exists()) {
			return null;
		}
		
		try {
			StatisticsPreferenceModel pref = StatisticsPreferenceParser.create(preferenceFile, true).read();
			return INSTANCE.convertPSModelToPSParams(pref);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Saves the statistics preferences for the current project to <workspaceFolder>/.dvt/.project_statistics file.
	 *
	 * @param pref preferences to save
	 */
	void saveProjectStatisticsOptionsToPreferenceFile(StatisticsPreferenceModel pref) {
		File preferenceFile = LSManager.INSTANCE.getIProject().getLocation()
				.append(".dvt")
				.append(".project_statistics").toFile();
		
		try {
			StatisticsPreferenceParser.create(preferenceFile, true).write(pref);
		} catch (Exception e) {
			// Save failures are only logged; the caller is not told the preferences were not
			// persisted.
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
