package ro.evvono.dvt.builders;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.console.MessageConsoleStream;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildReportPrefs;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * The lines of the build report and the per-file statistics gathered while building (the files
 * that took longest to parse, by source, secondary and tertiary measure).
 */
public class DVTBuildReportModel {

	/**
	 * The statistics getters return read-only views of the live maps, whereas getLines returns a
	 * copy.
	 */
	private final List<String> lines = new ArrayList<String>();
	private final Map<String, List<TopStatsFileInfo>> sourceStats = new LinkedHashMap<String, List<TopStatsFileInfo>>();
	private final Map<String, List<TopStatsFileInfo>> secondaryStats = new LinkedHashMap<String, List<TopStatsFileInfo>>();
	private final Map<String, List<TopStatsFileInfo>> tertiaryStats = new LinkedHashMap<String, List<TopStatsFileInfo>>();
	private BuildReportPrefs prefs;
	private IProject project;

	public synchronized void addLine(String line) {
		lines.add(line);
	}

	public synchronized List<String> getLines() {
		// A copy, so callers can iterate over it while the build keeps adding lines.
		return new ArrayList<String>(lines);
	}

	public synchronized void clear() {
		lines.clear();
		// The statistics are cleared as well, but prefs and project are kept.
		sourceStats.clear();
		secondaryStats.clear();
		tertiaryStats.clear();
	}

	/**
	 * Records one load of a file: its line count and its load time in ms, under the file's path.
	 * Files read by a library scan go to the secondary statistics, the others to the source ones.
	 */
	public synchronized void addFile(ParserPath path, int lines, long time, boolean scanOnly) {
		Map<String, List<TopStatsFileInfo>> stats = scanOnly ? secondaryStats : sourceStats;
		// Keyed by the path string. Loading the same file twice keeps both records in that path's
		// list.
		stats.computeIfAbsent(path.path, p -> new ArrayList<TopStatsFileInfo>()).add(new TopStatsFileInfo(path, lines, time));
	}

	/**
	 * Later addFile calls show through this view.
	 */
	public Map<String, List<TopStatsFileInfo>> getSourceStats() {
		return Collections.unmodifiableMap(sourceStats);
	}

	public Map<String, List<TopStatsFileInfo>> getSecondaryStats() {
		return Collections.unmodifiableMap(secondaryStats);
	}

	public Map<String, List<TopStatsFileInfo>> getTertiaryStats() {
		return Collections.unmodifiableMap(tertiaryStats);
	}

	public void setPrefs(BuildReportPrefs prefs) {
		this.prefs = prefs;
	}

	public BuildReportPrefs getPrefs() {
		return prefs;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}

	/**
	 * Writes the report gathered so far to the stream, followed by the number of problems and
	 * waived problems of each language that has any.
	 */
	public synchronized void attachStream(MessageConsoleStream stream, BuildReportPrefs prefs, Map<LanguageKind, Integer> waivedCounts,
			Map<LanguageKind, Integer> problemCounts) {
		// Replaces the prefs given earlier through setPrefs.
		this.prefs = prefs;
		// Lines are printed as stored, with no separator added, so addLine callers must supply
		// their own line ends.
		for (String line : lines)
			stream.print(line);
		// Only languages in problemCounts are reported. Waived counts of other languages are left
		// out.
		for (LanguageKind kind : problemCounts.keySet()) {
			// problemCounts must hold no null values, because unboxing a null would throw.
			int problems = problemCounts.get(kind);
			int waived = waivedCounts.containsKey(kind) ? waivedCounts.get(kind) : 0;
			// A language with 3 problems and none waived prints "<kind>: 3 errors, 0 waived
			// problems".
			if (problems > 0 || waived > 0)
				stream.println(kind + ": " + problems + " errors, " + waived + " waived problems");
		}
		try {
			// A flush failure is logged rather than thrown, so the caller always continues.
			stream.flush();
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
