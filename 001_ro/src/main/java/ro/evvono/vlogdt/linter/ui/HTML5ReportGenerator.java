/*
 * Static helpers that write an RReport as an HTML report through VerissimoReportWriter. The work
 * runs in two steps: prepareReport resolves and prepares the output files, then writeHtmlReport
 * fills them, and a failure in either step yields null. The writeReport and writeReportOfType
 * overloads pass forUI false and, where none is given, a null report type. generate passes forUI
 * true and no file list, then opens the result in the browser. refreshReport rebuilds the report
 * from the project and rewrites it into files already resolved. Every error message goes to
 * DVTLogger through logError.
 */
package ro.evvono.vlogdt.linter.ui;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.main.Main;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.ReportManager;
import ro.evvono.vlogdt.linter.generate.AbstractGenerateHandler;
import ro.evvono.vlogdt.linter.report.VerissimoReportConverter;
import ro.evvono.vlogdt.linter.report.VerissimoReportWriter;
import ro.evvono.vlogdt.linter.report.model.RReport;

/**
 * Utility class to generate the HTML report from a {@link RReport} object.
 * <p>
 * The generated HTML files are written into the specified output directory.
 */
public interface HTML5ReportGenerator {

	public static File[] writeReport(RReport report, String outDir, OVMProject proj, List<String> files, IProgressMonitor monitor) {
		return writeReportOfType(report, outDir, proj, files, monitor, null);
	}
	
	public static File[] writeReportOfType(RReport report, String outDir, OVMProject proj, List<String> files, IProgressMonitor monitor, ReportManager.ReportType reportType) {
		return writeReportFiles(report, outDir, proj, files, false, monitor, reportType);
	}

	/**
	 * Precondition: proj must be non-null, because its HTML-code flag is read for the second step.
	 * On success it returns the same array that prepareReport produced, so element indices such as
	 * [1] keep prepareReport's meaning.
	 */
	public static File[] writeReportFiles(RReport report, String outDir, OVMProject proj, List<String> files, boolean forUI, IProgressMonitor monitor, ReportManager.ReportType reportType) {
		File[] reportFiles = VerissimoReportWriter.prepareReport(outDir, proj, files, 
				forUI, HTML5ReportGenerator::logError, monitor, reportType);
		if (reportFiles == null) {
			return null;
		}

        // write the report in the directories ensured above
		if (!VerissimoReportWriter.writeHtmlReport(VerissimoReportWriter::writeCodeFiles, report, reportFiles,
				proj.getIncludeHTMLCode(), monitor,
				HTML5ReportGenerator::limitMonitor)) {
			return null;
		}

        return reportFiles;
	}
	
	/**
	 * Writes the report as {@link #writeReportFiles} does for the UI and opens its index.html in
	 * the report browser.
	 */
	public static void generate(RReport report, String outDir, OVMProject proj, IProgressMonitor monitor, ReportManager.ReportType reportType) {
		File[] reportFiles = writeReportFiles(report, outDir, proj, null, true, monitor, reportType);
		if (reportFiles != null) {
			AbstractGenerateHandler.openDoc(reportFiles[1].getAbsolutePath());
		}
	}

	/**
	 * Unlike writeReportFiles, this never calls prepareReport. It rebuilds the RReport from the
	 * project, with the version array below and a null third argument, then writes it straight
	 * into the given reportFiles. It returns nothing and does not report whether the write
	 * succeeded.
	 */
	static void refreshReport(File[] reportFiles, OVMProject proj, IProgressMonitor monitor) {
        RReport report = VerissimoReportConverter.createReport(proj, getVersionInfo(proj),
                null, monitor, HTML5ReportGenerator::limitMonitor);
        VerissimoReportWriter.writeHtmlReport(VerissimoReportWriter::writeCodeFiles, report, reportFiles,
                proj.getIncludeHTMLCode(), monitor,
                HTML5ReportGenerator::limitMonitor);
    }
	
	public static boolean verifyReport(String outDir, OVMProject proj) {
		return verifyReportOfType(outDir, proj, null); 
	}
	
	/**
	 * Resolves the file set for outDir with no file list and only prepares the output directory.
	 * It returns whether that preparation succeeded and writes no report content.
	 */
	public static boolean verifyReportOfType(String outDir, OVMProject proj, ReportManager.ReportType reportType) {
		return VerissimoReportWriter.prepareOutputDirectory(
				VerissimoReportWriter.reportFiles(outDir, proj, null, reportType),
				HTML5ReportGenerator::logError);
	}
	
	/**	Returns a String array with
	 * [0] - the product version
	 * [1] - left empty
	 */
	static String[] getVersionInfo(OVMProject proj) {
		// Only [0] is assigned, so [1] stays null in the returned array.
		String[] versionInfo = new String[2];
		versionInfo[0] = Main.getVersion();
		return versionInfo;
	}
	
	/** Returns the given monitor unchanged.
	 */
	static IProgressMonitor limitMonitor(IProgressMonitor monitor, int limit) {
		return monitor;
	}
	static void logError(String error) {
		DVTLogger.INSTANCE.logError(error);
	}
}
