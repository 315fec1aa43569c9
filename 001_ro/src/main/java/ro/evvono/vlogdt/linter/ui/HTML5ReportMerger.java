package ro.evvono.vlogdt.linter.ui;

import java.io.File;

import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.vlogdt.linter.ReportManager;
import ro.evvono.vlogdt.linter.report.VerissimoReportWriter;
import ro.evvono.vlogdt.linter.report.model.RReport;

/**
 * HTML5ReportMerger
 *
 * The class used for generating merged or diffed reports
 *
 */
public class HTML5ReportMerger extends HTML5ReportMergerCommon {

	/**
	 * generateMergedReport
	 *
	 * Creates HTML5 merged report
	 *
	 * @param location - full path to report
	 * @param reportInfo - the merged report
	 * @param isMergeReport - is it a report should be handled as a merged report
	 * @param isDiffReport - is it a report should be handled as a diffed report
	 *
	 */
	public static File generateMergedReport(String location, RReport reportInfo, boolean isMergeReport,
			boolean isDiffReport) {
		// Defaults: the report folder is created and the report type is null.
		return generateMergedReport(location, reportInfo, isMergeReport, isDiffReport, true, null);
	}

	/**
	 * generateMergedReport
	 *
	 * Creates HTML5 merged report
	 *
	 * @param location - full path to report
	 * @param reportInfo - the merged report
	 * @param isMergeReport - is it a report should be handled as a merged report
	 * @param isDiffReport - is it a report should be handled as a diffed report
	 * @param createReportFolder - whether the report folder should be created
	 *
	 */
	public static File generateMergedReport(String location, RReport reportInfo, boolean isMergeReport,
			boolean isDiffReport, boolean createReportFolder) {
		return generateMergedReport(location, reportInfo, isMergeReport, isDiffReport, createReportFolder, null);
	}

	public static File generateMergedReport(String location, RReport reportInfo, boolean isMergeReport,
			boolean isDiffReport, boolean createReportFolder, ReportManager.ReportType reportType) {
		// No project is given, so the structure is written without project data. Progress is not
		// reported.
		File[] reportFiles = VerissimoReportWriter.prepareReport(location, null, null, createReportFolder,
				HTML5ReportGenerator::logError, new NullProgressMonitor(), reportType);

		// HTML code files are copied from the source reports instead of written anew, and
		// inclusion is always on.
		VerissimoReportWriter.writeHtmlReport(VerissimoReportWriter::copyCodeFolders, reportInfo, reportFiles, true,
				new NullProgressMonitor(), HTML5ReportMergerCommon::withProgress, isMergeReport,
				isDiffReport);

		// Returns the index file at position 1, or null if the structure could not be written.
		return reportFiles == null ? null : reportFiles[1];
	}
}
