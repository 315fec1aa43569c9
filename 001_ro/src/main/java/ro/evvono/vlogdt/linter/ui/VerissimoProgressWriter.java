/*
 * Builds the progress report under <outDir>/verissimo_progress. The directory is recreated,
 * bundled static resources are extracted into it, and js/data.js is written with JavaScript
 * variables summarizing a set of reports and their compare reports. Setup comes first, through
 * writeProgressReport or prepareReportDirectory plus copyProgressResources, because preparing the
 * directory deletes whatever it held. After that, writeDataFileWithProgress or writeDataFile fills
 * in the data file. Failures are passed as messages to a Consumer<String> and signalled by a null
 * or false return. A cancelled monitor also aborts with null or false.
 */
package ro.evvono.vlogdt.linter.ui;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.JarUtils;
import ro.evvono.vlogdt.linter.ChecksSummary;
import ro.evvono.vlogdt.linter.HitsSummary;
import ro.evvono.vlogdt.linter.LinterSummary;
import ro.evvono.vlogdt.linter.report.VerissimoReportWriter;
import ro.evvono.vlogdt.linter.report.model.RReport;
import ro.evvono.vlogdt.main.VerissimoMain;

/**
 * Utility class to write the HTML content representing the Verissimo Progress Report.
 * <p>
 * The report resources are copied into the specified output directory.
 * Also a JS data file is generated in the same output directory, based on the
 * content of the given {@link RReport} objects.
 */
public class VerissimoProgressWriter {
	
	public static final String COMPARE_REPORTS_PATH = "/verissimo_progress/compare_reports";

	
	/**
	 * Returns {directory, index.html} once the directory is recreated and the resources are
	 * copied. If the monitor is cancelled after copying, the files stay on disk but null is
	 * returned.
	 */
	public static File[] writeProgressReport(String outDir, IProgressMonitor monitor) {
		File[] reportFiles = resolveProgressFiles(outDir);
		if (reportFiles == null || reportFiles.length == 0) {
			return null;
		}

		// ensure report folder (prepare and make if needed)
		if (!prepareReportDirectory(reportFiles[0], HTML5ReportGenerator::logError)) {
			return null;
		}

        // write the report content
		if (!copyProgressResources(reportFiles, HTML5ReportGenerator::logError)) {
			return null;
		}
        monitor.worked(5);
        
        if(monitor.isCanceled()) {
        	return null;
        }

        return reportFiles;
	}
	
	/**
	 * Fails, after logging, if the path is a plain file, is read-only, or cannot be deleted or
	 * created. A writable existing directory is deleted first. This order matters because mkdirs
	 * returns false for a directory that already exists, and that would be reported as a failure.
	 * A missing path is created along with any missing parents.
	 */
	public static boolean prepareReportDirectory(File progressDir, Consumer<String> logError) {
		// ensure report folder
        if (progressDir.exists()) {
        	if (!progressDir.isDirectory()) {
        		logError.accept("ERROR: Can't create report directory '" + progressDir.getAbsolutePath() + 
        				"', it is an existing file!");
        		return false;
        	}
        	if (!progressDir.canWrite()) {
        		logError.accept("ERROR: Can't create report directory '" + progressDir.getAbsolutePath() + 
        				"', it exists and has no write access!");
        		return false;
        	} else {
        		// warn and remove existing directory
        		logError.accept("WARNING: Report directory '" + progressDir.getAbsolutePath() + 
        				"' exists, contents will be overwritten!");
        		try {
					DVTFileUtils.getInstance().deleteTree(progressDir.toPath());
				} catch (IOException e) {
					logError.accept("ERROR: Can't remove existing report directory '" + progressDir.getAbsolutePath() + 
            				"'!");
					return false;
				}
        	}
        }
        // make dir
        if (!progressDir.mkdirs()) {
        	logError.accept("ERROR: Can't create report directory '" + progressDir.getAbsolutePath() + 
    				"'!");
        	return false;
        }
        return true;
	}
	
	/**
	 * Only builds the paths and touches no files. Element [0] is <outDir>/verissimo_progress and
	 * [1] is its index.html.
	 */
	public static File[] resolveProgressFiles(String outDir) {
		// determine report folder
		File progressDir = new File(outDir, "verissimo_progress");
		// determine html index file
		File htmlIndexFile = new File(progressDir, "index.html");
        
        return new File[] {progressDir, htmlIndexFile};
	}
	
	/** Copy the report resources into the report directory
	 * @param progressFiles the report directory and the html index file
	 * @param logError
	 * @return true if the resources were copied, false otherwise
	 */
	public static boolean copyProgressResources(File[] progressFiles, Consumer<String> logError) {
		// Extracts the classpath folder of report resources into progressFiles[0], using
		// HTML5ReportGenerator's class to locate it. Any IOException is turned into a logged
		// message and a false return.
		try {
			JarUtils.extractResources("/resources/verissimo_progress_report",
					HTML5ReportGenerator.class, true, progressFiles[0].toString(), false);
			return true;
		} catch (IOException e) {
			logError.accept("ERROR: Can't write Progress Report content!");
			return false;
		}
	}
	
	public static boolean writeDataFileWithProgress(Set<RReport> reports, Set<RReport> compareReports, File progressDir, 
			IProgressMonitor monitor, BiFunction<IProgressMonitor, Integer, IProgressMonitor> progressProvider, 
			Consumer<String> logError, String projName, boolean loadedFromFile, boolean orderByCommit) {
		// writeDataFile gets the monitor returned by progressProvider for 90 units and calls done
		// on it itself. This method then adds 5 units on the outer monitor and checks cancellation
		// only after the file is written.
		if (!writeDataFile(reports, compareReports, logError, progressDir, progressProvider.apply(monitor, 90), 
				projName, loadedFromFile, orderByCommit)) {
			return false;
		}
        // complete work on monitor
        monitor.worked(5);
        
        if(monitor.isCanceled()) {
        	return false;
        }
        
        return true;
	}
	
	public static boolean writeDataFile(Set<RReport> reports, Set<RReport> compareReports,
			Consumer<String> logError, File reportDir, IProgressMonitor monitor, String projName,
			boolean loadedFromFile, boolean orderByCommit) {
        // Output order is bodyOnly, projName, version, timeAndDate, author, orderByCommit,
        // reports, then compareReports. The first three lines are inserted at index 0 in reverse
        // order after the body is built, and the compare array is appended last.
        try {
	    	if(monitor.isCanceled()) {
	        	return false;
	        }
        	
            StringBuilder sb = new StringBuilder();
            
            String version ="0.0.0.0";
            
            // This iterator is separate from the for-each loop below. It walks the same set again
            // to pair each report with the one that follows it.
            Iterator<RReport> itRepors = reports.iterator();

			sb.append("var timeAndDate = '" + ZonedDateTime.now().format(DateTimeFormatter.RFC_1123_DATE_TIME) + "'\n");
			sb.append("var author = '" + System.getProperty("user.name") + "'\n");
			sb.append("var orderByCommit = " + orderByCommit + "\n\n");
			sb.append("var reports = [\n");
			
			// go through all the reports and add the relevant info
			for (RReport report : reports) {
                appendReportEntry(report, sb, reportDir);
            }
			
			StringBuilder compareBr = new StringBuilder();
			compareBr.append("var compareReports = [\n");
			
			// An empty reports set yields no compare entries. The pairing order follows the
			// Set's iteration order, so adjacent pairs are only meaningful for an ordered set.
			RReport current = itRepors.hasNext() ? itRepors.next() : null;
			
			RReport previousInHistory;
			
			while (itRepors.hasNext()) {
				previousInHistory = itRepors.next();
				// Each adjacent pair (current, next) is looked up in compareReports. Pairs with no
				// existing compare report produce no entry.
				RReport compareReport = VerissimoMain.getExistingCompareReport(current,
						previousInHistory, compareReports);
				if (compareReport != null) {
					appendCompareEntry(compareReport, compareBr, reportDir);
				}
				
				current = previousInHistory;
			}
			
			sb.append("]\n\n");
			
			// also print the following information
			sb.insert(0, "'\n\n").insert(0, version).insert(0, "var version = '");
			if(projName != null && !projName.isEmpty()) {
				// projName is inserted as an escaped JS string literal.
				sb.insert(0, "\n").insert(0, VerissimoReportWriter.quoteJs(projName)).insert(0, "var projName = ");
			} else {
				sb.insert(0, "'\n").insert(0, "").insert(0, "var projName = '");
			}
			
		    compareBr.append("]\n\n");
			
			// delete the existing data file if it exists
			File dataFile = new File(reportDir + "/js", "data.js");
			// A failed delete is logged to DVTLogger rather than to logError, and writing
			// continues anyway.
			if(dataFile.exists()) {
				try {
					Files.delete(dataFile.toPath());
				} catch (NoSuchFileException e) {
					DVTLogger.INSTANCE.logError("ERROR: Could not delete the existing data from '" +
							reportDir + "/js/data.js" + "'");
				} catch (IOException e) {
					DVTLogger.INSTANCE.logError("ERROR: Could not delete '" + reportDir + "/js/data.js" + "'");
				}
			}
			sb.insert(0, "'\n\n").insert(0, loadedFromFile).insert(0, "var bodyOnly = '");
			// Write failures are reported only through logError inside writeFile. This method
			// returns true once the call completes, and the finally block still marks the monitor
			// done on every exit path.
			VerissimoReportWriter.writeFile(dataFile,sb.append(compareBr).toString(), logError);
			return true;
        } finally {
        	monitor.done();
        }
	}
	
	/**
	 * Emits one JS object literal with date, link, check counts, hit counts and a
	 * compilation-error flag. Each entry ends with a trailing comma.
	 */
	private static void appendReportEntry(RReport report, StringBuilder sb, File dir) {
        sb.append("\t{\n");

        String time;
        
		boolean isRfc1123;
		
		try {
			ZonedDateTime.parse(report.getInfo().getDate(), DateTimeFormatter.RFC_1123_DATE_TIME);
			isRfc1123 = true;
		} catch (DateTimeParseException e) {
			isRfc1123 = false;
		}

		// Uses the report date when it parses as RFC 1123 and otherwise the timestamp. The
		// timestamp is then parsed as RFC 1123 too, and if that also fails, the
		// DateTimeParseException propagates out through writeDataFile.
		String formatedTime = isRfc1123 ? report.getInfo().getDate() : report.getInfo().getTimestamp();
        ZonedDateTime zdt = ZonedDateTime.parse(formatedTime, DateTimeFormatter.RFC_1123_DATE_TIME);
        
        // Printed as the ISO local date, a space, then the ISO local time, and then quoted as a JS
        // string.
        time = zdt.toLocalDate() + " " + zdt.toLocalTime();
        time = VerissimoReportWriter.quoteJs(time);
        sb.append("\t\tdate: " + time + ",\n");
        // A path relative to the progress directory. For example, a progress directory
        // /out/verissimo_progress and a description of /out/run1 give ../run1/index.html.
        String link = Paths.get(dir.getAbsolutePath())
        		.relativize(Paths.get(report.getDescription())) + "/index.html";
        link = VerissimoReportWriter.quoteJs(link);
        sb.append("\t\tlink: " + link + ",\n");
        
        // get the checks and hits summary for this report
        LinterSummary reportSummary = LinterSummary.create(report, false, false, false, "info");
        
        // process the checks and hits summary
        ChecksSummary checksSummary = reportSummary.getChecksSummary();
        sb.append("\t\tchecks: {\n");
        sb.append("\t\t\terrors: " + checksSummary.getNofErrors() + ",\n");
        sb.append("\t\t\twarnings: " + checksSummary.getNofWarnings() + ",\n");
        sb.append("\t\t\tinfos: " + checksSummary.getNofInfos() + ",\n");
        sb.append("\t\t\tpassed: " + checksSummary.getNofPassed() + ",\n");
        sb.append("\t\t\tdisabled: " + checksSummary.getNofDisabled() + ",\n");
        sb.append("\t\t},\n");
        
        HitsSummary hitsSummary = reportSummary.getHitsSummary();
        sb.append("\t\thits: {\n");
        sb.append("\t\t\terrors: " + hitsSummary.getNofErrors() + ",\n");
        sb.append("\t\t\twarnings: " + hitsSummary.getNofWarnings() + ",\n");
        sb.append("\t\t\tinfos: " + hitsSummary.getNofInfos() + ",\n");
        sb.append("\t\t\tdisabled: " + hitsSummary.getNofDisabled() + ",\n");
        sb.append("\t\t},\n");
        
        // also add if the report has compilation errors in it
        sb.append("\t\thasCompilationErrors: " + report.getInfo().hasCompilationErrors() + "\n");
        
        sb.append("\t},\n");
	}
	
	/**
	 * Writes nothing if the compare report or its summary is null. Otherwise it writes one object
	 * whose keys are the summary's status names, each holding a block of counts.
	 */
	private static void appendCompareEntry(RReport compareReport, StringBuilder compareBr, File dir) {
		
		if (compareReport == null) {
			return;
		}
		
		Map<String, List<Integer>> info = VerissimoMain.getCompareReportSummary(compareReport);
		
		if (info == null) {
			return;
		}
		
		compareBr.append("\t{\n");
		
		String link = Paths.get(dir.getAbsolutePath())
        		.relativize(Paths.get(compareReport.getDescription())) + "/index.html";
        link = VerissimoReportWriter.quoteJs(link);
        compareBr.append("\t\tlink: " + link + ",\n");
        
		for (Map.Entry<String, List<Integer>> statusCount : info.entrySet()) {
			List<Integer> status = statusCount.getValue();
			compareBr.append("\t\t" + toJsKey(statusCount.getKey()) + ": {\n");
			// Reads list elements 0, 1, 2 and 4, so every count list must hold at least five
			// entries.
			compareBr.append("\t\t\terrors: " + status.get(0) + ",\n");
			compareBr.append("\t\t\twarnings: " + status.get(1) + ",\n");
			compareBr.append("\t\t\tinfos: " + status.get(2) + ",\n");
			compareBr.append("\t\t\tdisabled: " + status.get(4) + ",\n");
			compareBr.append("\t\t},\n");
		}
		compareBr.append("\t},\n");
	}
	
	private static String toJsKey(String in) {
		// Lower-cases the name and turns spaces into underscores, so "New Issues" becomes
		// new_issues.
		return StringUtils.lowerCase(in).replace(' ', '_');
	}
}
