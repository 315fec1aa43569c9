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
	 * Converts the project statistics request parameters to a statistics preference model.
	 *
	 * @param ps request parameters
	 * @return statistics preference model
	 */
	StatisticsPreferenceModel convertPSParamsToSPModel(ProjectStatisticsParams ps) {
		StatisticsPreferenceModel pref = new StatisticsPreferenceModel();
		pref.setGroupingMode(ps.getGroupingMode());
		pref.setCollectionMode(ps.getCollectionMode());
		pref.setOutputMode(ps.getOutputMode());
		// Filter paths are added one at a time, so any existing-path checks in addFilterPath apply
		// to each entry.
		ps.getFilterPaths().forEach(pref::addFilterPath);
		return pref;
	}
	
	/**
	 * Converts a statistics preference model back to project statistics request parameters. This is the inverse of
	 * {@link #convertPSParamsToSPModel(ProjectStatisticsParams)}
	 *
	 * @param pref statistics preference model
	 * @return request parameters
	 */
	ProjectStatisticsParams convertPSModelToPSParams(StatisticsPreferenceModel pref) {
		// Argument order here is collection, grouping, output, filters, unlike the setter order in
		// the reverse conversion.
		return new ProjectStatisticsParams(pref.getCollectionMode(), pref.getGroupingMode(), pref.getOutputMode(), pref.getFilterPaths());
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
	
	/**
	 * Creates the statistics file in the root folder of the processed project
	 *
	 * @param builder Current statistics as a string builder
	 * @param currentProjectRoot Current project
	 * @return the statistics file
	 */
	File writeProjectStatisticsFile(StringBuilder builder, IProject currentProjectRoot) {
		// Use a new file to save the updated statistical information about the current project
		File generatedFile = currentProjectRoot.getLocation().append("project_statistics.txt").toFile();
		
		try {
			// createNewFile returning false only means the file already exists; the error is
			// logged but the write below still runs and overwrites it.
			if (!generatedFile.createNewFile()) { // attempt to create the file
				DVTLogger.INSTANCE.logError("[Project Statistics Collector]: Could not create file:" + generatedFile+", already exists!");
			}
			
			// FileWriter without the append flag truncates, so each run replaces the previous
			// statistics instead of adding to them.
			try (Writer w = new BufferedWriter(new FileWriter(generatedFile))) {
				w.write(builder.toString());
				w.flush();
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// The file is returned even when writing failed, so callers may get a path whose contents
		// are stale or empty.
		return generatedFile;
	}
	
	/**
	 * Logs every filter path that is not present in the project structure; such paths are ignored.
	 *
	 * @param n Set of non-valid paths
	 */
	void logNonValidFilteredPaths(Set<String> n) {
		for (String path : n) {
			DVTLogger.INSTANCE.logError("[Project Statistics Collector]: Skipping non-existing filter path " + path + "!");
		}
	}
}
