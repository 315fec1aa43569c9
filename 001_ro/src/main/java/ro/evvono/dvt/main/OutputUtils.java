/*
 * Formats the batch run's console output: a header framed by '=' lines, an environment block, and
 * the lint report with its summary, hit lines and check lines. The two separator strings are state
 * shared through the enum singleton and are sized by the last showHeader call, so showHeader must
 * run before anything prints a separator, or the getters return null. logOVMReport builds a
 * LinterSummary, prints the detail lines to the DVTLogger output, sends the summary with a LINT
 * PASSED or LINT FAILED suffix to the batch project's build console, and returns a bit-flag
 * result.
 */
package ro.evvono.dvt.main;

import java.lang.management.ManagementFactory;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Map;

import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.vlogdt.linter.ChecksSummary;
import ro.evvono.vlogdt.linter.HitsSummary;
import ro.evvono.vlogdt.linter.LinterSummary;
import ro.evvono.vlogdt.linter.report.model.RCheck;
import ro.evvono.vlogdt.linter.report.model.RHit;
import ro.evvono.vlogdt.linter.report.model.RReport;

public enum OutputUtils {

	INSTANCE;

	/**
	 * Both separators stay null until showHeader runs and are rebuilt on every call; logOVMReport,
	 * logHits and logChecks print whatever the last header left here.
	 */
	private String separatorEquals;
	private String separatorDash;

	/**
	 * Fills both strings with len characters each; len 0 gives two empty strings.
	 */
	private void buildSeparators(int len) {
		StringBuilder builder = new StringBuilder();
		StringBuilder builder2 = new StringBuilder();
		for (int i = 0; i < len; i++) {
			builder.append('=');
			builder2.append('-');
		}
		separatorEquals = builder.toString();
		separatorDash = builder2.toString();
	}

	public void showHeader(String header) {
		// The separators match the header length, so a 12-character header gets 12 '=' characters
		// above and below it.
		buildSeparators(header.length());
		DVTLogger.INSTANCE.logToOutput(INSTANCE.getEqualsSeparator());
		DVTLogger.INSTANCE.logToOutput(header);
		DVTLogger.INSTANCE.logToOutput(INSTANCE.getEqualsSeparator());
	}

	public void showAdditionalInfo(String[] args) {
		DVTLogger.INSTANCE.logToOutput(
				"Date ........: " + DVTUtilsCommon.INSTANCE.getCurrentTime());
		DVTLogger.INSTANCE
				.logToOutput("OS ..........: " + System.getProperty("os.arch")
						+ " " + System.getProperty("os.name") + " "
						+ System.getProperty("os.version"));
		DVTLogger.INSTANCE.logToOutput(
				"User ........: " + System.getProperty("user.name"));
		String jvmName = ManagementFactory.getRuntimeMXBean().getName();
		// The runtime name is taken as pid@host; when splitting on '@' does not give exactly two
		// parts, the Host and PID lines are left out.
		String[] jvmSplit = jvmName.split("@");
		if (jvmSplit.length == 2) {
			DVTLogger.INSTANCE.logToOutput("Host ........: " + jvmSplit[1]);
			DVTLogger.INSTANCE.logToOutput("PID .........: " + jvmSplit[0]);
		}
		DVTLogger.INSTANCE
				.logToOutput("JRE .........: " + System.getProperty("java.version")
						+ " (" + System.getProperty("java.vendor") + ") ");

		// maxMemory is in bytes, and dividing by 1048576 gives whole mebibytes rounded down, e.g.
		// 4294967296 prints as 4096m.
		DVTLogger.INSTANCE.logToOutput("Heap Size ...: "
				+ (Runtime.getRuntime().maxMemory() / 1048576L) + "m");
		DVTLogger.INSTANCE
				.logToOutput("Directory ...: " + System.getProperty("user.dir"));
		DVTLogger.INSTANCE
				.logToOutput("Arguments ...: " + DVTStringUtil.joinArray(args, " "));

		DVTLogger.INSTANCE.logToOutput(INSTANCE.getEqualsSeparator());
	}

	public String getEqualsSeparator() {
		return separatorEquals;
	}

	public String getDashSeparator() {
		return separatorDash;
	}

	public void logPassed(String description) {
		// PASSED and FAILED messages go to the batch project's build console, not to the DVTLogger
		// output used by the other lines.
		DVTBuildConsoleRegistry.getConsole(RfMixedLangManager.BATCH_PROJECT).logMessage("PASSED! " + description);
	}

	public void logFailed(String description) {
		DVTBuildConsoleRegistry.getConsole(RfMixedLangManager.BATCH_PROJECT).logMessage("FAILED! " + description);
	}

	private void logLintPassed(String description) {
		DVTBuildConsoleRegistry.getConsole(RfMixedLangManager.BATCH_PROJECT).logMessage(description + "\nLINT PASSED!");
	}

	public void logLintFailed(String description) {
		DVTBuildConsoleRegistry.getConsole(RfMixedLangManager.BATCH_PROJECT).logMessage(description + "\nLINT FAILED!");
	}

	/**
	 * The three disable flags and disabledIds go into LinterSummary.create and also skip printing
	 * that severity's hits; errorMessages may be null or empty. The summary always reaches the
	 * build console, whether or not printChecks is set.
	 */
	public int logOVMReport(RReport report, boolean evDisableErrors, boolean evDisableWarning, boolean evDisableInfo, boolean printChecks, String disabledIds, boolean evAutocorrect, Map<String, StringBuilder> errorMessages) {
		LinterSummary lintSummary = LinterSummary.create(report, evDisableErrors, evDisableWarning, evDisableInfo, disabledIds);
		ChecksSummary cSum = lintSummary.getChecksSummary();
		HitsSummary hSum = lintSummary.getHitsSummary();

		DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
		String nl = System.lineSeparator();
		StringBuilder bld = new StringBuilder();
		bld.append("SUMMARY:" + nl);
		// The {n,number,#} pattern prints plain integers without grouping, so 1234 appears as
		// 1234, not 1,234.
		bld.append(MessageFormat.format(
				" Checks: {0,number,#} passed, {1,number,#} errors, {2,number,#} warnings, {3,number,#} infos, {4,number,#} disabled, {5,number,#} nonexistent, {6,number,#} duplicate",
				cSum.getNofPassed(), cSum.getNofErrors(), cSum.getNofWarnings(), cSum.getNofInfos(), cSum.getNofDisabled(), cSum.getNofNonexistent(), cSum.getNofDuplicate()
		) + nl);
		bld.append(MessageFormat.format(
				" Hits:   {0,number,#} errors, {1,number,#} warnings, {2,number,#} infos, {3,number,#} disabled",
				hSum.getNofErrors(), hSum.getNofWarnings(), hSum.getNofInfos(), hSum.getNofDisabled()
		));
		int numOfErrorsFixed = lintSummary.countWaivedErrors();
		int numOfWarningsFixed = lintSummary.countWaivedWarnings();
		int numOfInfosFixed = lintSummary.countWaivedInfos();
		// The Fixed line is added only in autocorrect mode when the waived counts add up to more
		// than zero, e.g. 2 + 0 + 1 = 3 adds " Fixed:  2 errors, 0 warnings, 1 infos".
		if (evAutocorrect && numOfErrorsFixed + numOfWarningsFixed + numOfInfosFixed > 0) {
			if (lintSummary.hasWaivers()) {
				// there are new lint hits that were ignored when autocorrecting with the maxHits parameter enabled
				bld.append(nl + MessageFormat.format(
						" Additional hits found due to ignoring the maxHitsPerFile parameter while running auto-correct:\n" +
								"         {0,number,#} errors, {1,number,#} warnings, {2,number,#} infos",
						hSum.getHiddenErrors(), hSum.getHiddenWarnings(), hSum.getHiddenInfos()));
			}
			bld.append(nl + MessageFormat.format(
					" Fixed:  {0,number,#} errors, {1,number,#} warnings, {2,number,#} infos",
					numOfErrorsFixed, numOfWarningsFixed, numOfInfosFixed));
		}
		String summary = bld.toString();
		// Without printChecks, no hit or check lines are printed, but the errorMessages block
		// below still is.
		if (printChecks) {
			if (!evDisableErrors)
				logHits(lintSummary.getErrorHits(), report, evAutocorrect);
			if (!evDisableWarning)
				logHits(lintSummary.getWarningHits(), report, evAutocorrect);
			if (!evDisableInfo)
				logHits(lintSummary.getInfoHits(), report, evAutocorrect);
			if (evAutocorrect)
				logLinterAutocorrectErrors(report);
			logChecks("*** LINT NONEXISTENT", lintSummary.getNonexistentIdChecks());
			logChecks("*** LINT DUPLICATE", lintSummary.getDuplicateNameChecks());
			DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
		}

		if (errorMessages != null && !errorMessages.isEmpty()) {
			for (Map.Entry<String, StringBuilder> errorMsg : errorMessages.entrySet()) {
				DVTLogger.INSTANCE.logToOutput("*** LINT CONSOLE OUTPUT " + errorMsg.getKey() + " ***");
				DVTLogger.INSTANCE.logToOutput(errorMsg.getValue().toString());
			}
			DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
		}

		// Starts from OK's code and ORs in one flag for each severity whose hit count is nonzero,
		// so errors plus warnings set both flags; PASSED or FAILED is chosen separately by
		// isPassed, not by this value.
		int result = VerissimoReturnCode.OK.getCode();
		if (hSum.getNofErrors() != 0)
			result |= VerissimoReturnCode.ERRORS.getCode();
		if (hSum.getNofWarnings() != 0)
			result |= VerissimoReturnCode.WARNINGS.getCode();
		if (hSum.getNofInfos() != 0)
			result |= VerissimoReturnCode.INFOS.getCode();
		if (!lintSummary.isPassed())
			logLintFailed(summary);
		else
			logLintPassed(summary);
		return result;
	}

	private void logHits(ArrayList<RHit> hits, RReport report, boolean autocorrect) {
		if (hits.isEmpty())
			return;

		// The dash separator is printed once for a non-empty list, even if every hit in it is then
		// skipped.
		DVTLogger.INSTANCE.logToOutput(getDashSeparator());

		for (int i = 0; i < hits.size(); i++) {
			RHit hit = hits.get(i);
			// Suppressed hits are never printed; hits that report isCurrent are printed only in
			// autocorrect mode.
			if (hit.isSuppressed())
				continue;
			if (hit.isCurrent() && !autocorrect)
				continue;
			logHit(hit, report);
		}
	}

	/**
	 * Scans every hit of every check in the full report, not the filtered summary lists, and
	 * prints only hits that carry an error, with its reason; the dash separator goes out once,
	 * before the first such hit.
	 */
	void logLinterAutocorrectErrors(RReport report) {
		boolean isFirst = true;
		for (RCheck check : report.getChecks()) {
			for (RHit hit : check.getHits()) {
				if (hit.hasError()) {
					if (isFirst) {
						DVTLogger.INSTANCE.logToOutput(getDashSeparator());
						isFirst = false;
					}
					DVTLogger.INSTANCE.logToOutput(describeHit("*** UNFIXABLE LINT", hit, report) + " REASON: " + hit.getError().getReason());
				}
			}
		}
	}

	private void logHit(RHit hit, RReport report) {
		DVTLogger.INSTANCE.logToOutput(describeHit("*** LINT", hit, report));
	}

	/**
	 * Builds "<prefix> <SEVERITY> <check name>: <message>", with optional line and file parts;
	 * statuses other than the three severities add no severity word.
	 */
	private String describeHit(String description, RHit hit, RReport report) {
		switch (hit.getCheckStatus()) {
			case ERROR:
				description += " ERROR";
				break;
			case WARNING:
				description += " WARNING";
				break;
			case INFO:
				description += " INFO";
				break;
			default:
				break;
		}
		// A line of 0 leaves out the " at line:" part entirely.
		String lineStr = "";
		if (hit.getLineNumber() != 0) {
			lineStr = " at line: " + hit.getLineNumber();
		}
		String mystr = "";
		// The file "none" leaves out the " in file:" part.
		if (!"none".equals(hit.getFileName())) {
			mystr = " in file: " + hit.getFileName();
		}
		description += " " + report.checkNameOf(hit) + ": " + hit.getMessage() + lineStr+ mystr;
		return description;
	}

	private void logChecks(String desc, ArrayList<RCheck> checks) {
		// An empty list prints nothing, not even the separator.
		if (checks.isEmpty())
			return;
		DVTLogger.INSTANCE.logToOutput(getDashSeparator());
		for (RCheck check : checks) {
			DVTLogger.INSTANCE.logToOutput(desc + " " + check.getRuleName() + ": " + check.getSummary());
		}
	}
}
