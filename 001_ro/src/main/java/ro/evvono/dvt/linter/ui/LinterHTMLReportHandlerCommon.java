/*
 * Checks a Verissimo HTML report file before import and leaves report-specific decisions to
 * subclasses. checkReportFile reads only the first line of the file. An empty first line, a merge
 * report or a diff report is rejected, and a line the subclass accepts for the build path passes
 * (any line passes when the hash check is skipped). Anything else, including a read failure, falls
 * through to parseReport. Failures are routed through the abstract reportFailure, or showError
 * plus cleanUpOutput.
 */
package ro.evvono.dvt.linter.ui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

public abstract class LinterHTMLReportHandlerCommon {

	protected Boolean checkReportFile(File reportFile, IFile buildFile, IPath reportTargetPath, boolean ignoreBuildHashCheck) {
		if (buildFile == null || buildFile.getLocation() == null) {
			return reportFailure("Unable to identify the active build file for the selected project.");
		}
		String buildPath = buildFile.getLocation().toOSString();
		// check if the file can be read
		if (reportFile.exists() && reportFile.canRead()) {
			try (BufferedReader bufferedReader = new BufferedReader(new FileReader(reportFile))) {
				String line = bufferedReader.readLine();
				if (line == null || line.isEmpty()) {
					return reportFailure("This Verissimo HTML report might be generated with an older version.");
				}
				if (line.equals("Merge report")) {
					showError("Importing a Verissimo merge report is not allowed");
					// Cleanup targets the directory containing the report target path and passes
					// zero as the error count; with a null target path nothing is cleaned.
					if (reportTargetPath != null) {
						cleanUpOutput(reportTargetPath.toFile().getParent(), 0);
					}
					return false;
				}
				if (line.equals("Diff report")) {
					showError("Importing a Verissimo diff report is not allowed");
					if (reportTargetPath != null) {
						cleanUpOutput(reportTargetPath.toFile().getParent(), 0);
					}
					return false;
				}
				if (ignoreBuildHashCheck || isReportForBuild(line, buildPath)) {
					return true;
				}
			} catch (IOException ignored) {
				// just try to parse the report
			}
		} else {
			return reportFailure("Unable to access the selected Verissimo HTML report file.");
		}

		// Reached when the header line matched none of the cases above or reading threw an
		// IOException, so parseReport produces the final result.
		return parseReport(reportFile, buildFile, reportTargetPath);
	}

	protected abstract Boolean parseReport(File reportFile, IFile buildFile, IPath reportTargetPath);

	/**
	 * Checks if the first line of the report file header matches the given build file.
	 */
	protected abstract boolean isReportForBuild(String line, String buildHash);

	/**
	 * Reports a failure message.
	 */
	protected abstract boolean reportFailure(String message);

	protected abstract void showError(String string);

	protected abstract void cleanUpOutput(String parent, int errors);

}
