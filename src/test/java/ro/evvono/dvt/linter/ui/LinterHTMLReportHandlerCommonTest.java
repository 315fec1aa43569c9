/*
 * Drives LinterHTMLReportHandlerCommon.checkReportFile through a stub subclass that only records
 * the message passed to showError. For report files whose text starts with "Merge report" or "Diff
 * report", checked against a build file with a null target path, it expects a refusal and the
 * matching message.
 */
package ro.evvono.dvt.linter.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * A merge or diff report is refused with its error message when no target path is given, as the
 * language server's import does.
 */
class LinterHTMLReportHandlerCommonTest
{
	/**
	 * Every abstract hook is stubbed with a no-op, null or false, so the outcome depends on
	 * checkReportFile alone. error keeps the last message shown.
	 */
	private static class Handler extends LinterHTMLReportHandlerCommon
	{
		String error;

		@Override
		protected Boolean parseReport(File reportFile, IFile buildFile, IPath reportTargetPath) { return null; }

		@Override
		protected boolean isReportForBuild(String line, String buildHash) { return false; }

		@Override
		protected boolean reportFailure(String message) { return false; }

		@Override
		protected void showError(String string) { error = string; }

		@Override
		protected void cleanUpOutput(String parent, int errors) { }
	}

	@Test
	void mergeAndDiffReportsRefusedWithoutTargetPath(@TempDir Path dir) throws Exception
	{
		// Wraps a build file written to disk as a workspace file of the batch project; the report
		// is checked against this build.
		IFile build = new org.eclipse.core.internal.resources.File(
				Files.writeString(dir.resolve("default.build"), "a.sv\n").toString(), RfMixedLangManager.BATCH_PROJECT);
		for (String kind : new String[] { "Merge", "Diff" }) {
			File report = Files.writeString(dir.resolve(kind + ".html"), kind + " report\n<html/>\n").toFile();
			// A fresh handler for each kind keeps a message left over from the merge pass from
			// satisfying the diff assertion.
			Handler handler = new Handler();
			// The null argument is the report target path. The expected message names the kind in
			// lower case.
			assertFalse(handler.checkReportFile(report, build, null, false));
			assertEquals("Importing a Verissimo " + kind.toLowerCase() + " report is not allowed", handler.error);
		}
	}
}
