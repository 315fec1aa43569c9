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
import ro.evvono.vlogdt.linter.CheckStatus;
import ro.evvono.vlogdt.linter.ChecksSummary;
import ro.evvono.vlogdt.linter.HitsSummary;
import ro.evvono.vlogdt.linter.LinterSummary;
import ro.evvono.vlogdt.linter.report.model.RCheck;
import ro.evvono.vlogdt.linter.report.model.RHit;
import ro.evvono.vlogdt.linter.report.model.RReport;

/**
 * Singleton holding the separator strings shared by batch output, so separators printed later
 * match the width of the most recent header.
 */
public enum OutputUtils {
	INSTANCE;

	// separators sized to the last shown header
	private String separatorEquals;
	private String separatorDash;

	/**
	 * Build equal-size separators based on given text size
	 * 
	 * @param textSize
	 */
	private void buildSeparators(int textSize) {
		StringBuilder equals = new StringBuilder();
		StringBuilder dash = new StringBuilder();
		for (int i = 0; i < textSize; ++i) {
			equals.append('=');
			dash.append('-');
		}
		separatorEquals = equals.toString();
		separatorDash = dash.toString();
	}

	/**
	 * Show header information with the given text
	 * 
	 * @param header
	 */
	public void showHeader(String header) {
		// Separators must be rebuilt before printing so both lines match this header's length;
		// every later getEqualsSeparator/getDashSeparator call reuses this width until the next
		// header.
		buildSeparators(header.length());
		DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
		DVTLogger.INSTANCE.logToOutput(header);
		DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
	}

	/**
	 * Show additional information about runtime environment
	 * 
	 * @param args
	 */
	public void showAdditionalInfo(String[] args) {
		DVTLogger.INSTANCE.logToOutput("Date ........: " + DVTUtilsCommon.INSTANCE.getCurrentTime());
		DVTLogger.INSTANCE.logToOutput("OS ..........: " + System.getProperty("os.arch") + " "
				+ System.getProperty("os.name") + " " + System.getProperty("os.version"));
		DVTLogger.INSTANCE.logToOutput("User ........: " + System.getProperty("user.name"));
		// The runtime bean name is read as "pid@host"; if it does not split into exactly two
		// parts, the Host and PID lines are skipped.
		String[] pid = ManagementFactory.getRuntimeMXBean().getName().split("@");
		if (pid.length == 2) {
			DVTLogger.INSTANCE.logToOutput("Host ........: " + pid[1]);
			DVTLogger.INSTANCE.logToOutput("PID .........: " + pid[0]);
		}
		DVTLogger.INSTANCE.logToOutput("JRE .........: " + System.getProperty("java.version") + " ("
				+ System.getProperty("java.vendor") + ") ");
		// maxMemory is in bytes and is divided by 1024*1024 to print megabytes, e.g. 4294967296
		// becomes "4096m".
		DVTLogger.INSTANCE.logToOutput("Heap Size ...: " + (Runtime.getRuntime().maxMemory() / (1024 * 1024)) + "m");
		DVTLogger.INSTANCE.logToOutput("Directory ...: " + System.getProperty("user.dir"));
		DVTLogger.INSTANCE.logToOutput("Arguments ...: " + DVTStringUtil.join(args, " "));
		DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
	}

	/**
	 * Get a separator based on equal signs (===)
	 * 
	 * @return
	 */
	public String getEqualsSeparator() {
		// Returns null until showHeader has run at least once.
		return separatorEquals;
	}

	/**
	 * Get a separator based on dash signs (---)
	 * 
	 * @return
	 */
	public String getDashSeparator() {
		return separatorDash;
	}

	public void logPassed(String text) {
		DVTBuildConsoleRegistry.getConsole(RfMixedLangManager.BATCH_PROJECT).logMessage("PASSED! " + text);
	}

	public void logFailed(String text) {
		DVTBuildConsoleRegistry.getConsole(RfMixedLangManager.BATCH_PROJECT).logMessage("FAILED! " + text);
	}

	private void logLintPassed(String text) {
		DVTBuildConsoleRegistry.getConsole(RfMixedLangManager.BATCH_PROJECT).logMessage(text + "\nLINT PASSED!");
	}

	public void logLintFailed(String text) {
		DVTBuildConsoleRegistry.getConsole(RfMixedLangManager.BATCH_PROJECT).logMessage(text + "\nLINT FAILED!");
	}

	/**
	 * Analyze and log the linter report. Returns the return code for Verissimo
	 * LINT category.
	 * 
	 * @param report
	 * @param noErr
	 * @param noWrn
	 * @param noInf
	 * @param noHitdetails
	 * @param linterChecksToExclude
	 * @param isAutocorrect
	 * @param consoleOutputs
	 * @return Linter return code
	 */
	public int logOVMReport(RReport report, boolean noErr, boolean noWrn, boolean noInf, boolean noHitdetails,
			String linterChecksToExclude, boolean isAutocorrect, Map<String, StringBuilder> consoleOutputs) {
		// The summary is built with the same noErr/noWrn/noInf and exclusion settings, so the
		// counts below already reflect the disabled severities.
		LinterSummary linterSummary = LinterSummary.create(report, noErr, noWrn, noInf, linterChecksToExclude);
		ChecksSummary checksSummary = linterSummary.getChecksSummary();
		HitsSummary hitsSummary = linterSummary.getHitsSummary();

		DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());

		// logging numbers block
		String newline = System.lineSeparator();
		StringBuilder summary1Message = new StringBuilder();
		summary1Message.append("SUMMARY:");

		summary1Message
				.append(newline)
				.append(MessageFormat
						.format(" Checks: {0,number,#} passed, {1,number,#} errors, {2,number,#} warnings, {3,number,#} infos, {4,number,#} disabled, {5,number,#} nonexistent, {6,number,#} duplicate",
								checksSummary.getNofPassed(), checksSummary.getNofErrors(), checksSummary.getNofWarnings(),
								checksSummary.getNofInfos(), checksSummary.getNofDisabled(), checksSummary.getNofNonexistent(),
								checksSummary.getNofDuplicate()));
		summary1Message.append(newline).append(
				MessageFormat.format(" Hits:   {0,number,#} errors, {1,number,#} warnings, {2,number,#} infos, {3,number,#} disabled", hitsSummary.getNofErrors(),
						hitsSummary.getNofWarnings(), hitsSummary.getNofInfos(), hitsSummary.getNofDisabled()));

		int fixedErrors = linterSummary.countWaivedErrors();
		int fixedWarnings = linterSummary.countWaivedWarnings();
		int fixedInfos = linterSummary.countWaivedInfos();
		int fixedTotal = fixedErrors + fixedWarnings + fixedInfos;
		// The Fixed line, and possibly the hidden-hits line, are added only when auto-correct ran
		// and fixed at least one hit.
		if (isAutocorrect && fixedTotal > 0) {
			if (linterSummary.hasWaivers()) {
				summary1Message.append(newline)
						.append(MessageFormat
								.format(" Additional hits found due to ignoring the maxHitsPerFile parameter while running auto-correct:\n         {0,number,#} errors, {1,number,#} warnings, {2,number,#} infos",
										hitsSummary.getHiddenErrors(), hitsSummary.getHiddenWarnings(), hitsSummary.getHiddenInfos()));
			}
			summary1Message.append(newline).append(
					MessageFormat.format(" Fixed:  {0,number,#} errors, {1,number,#} warnings, {2,number,#} infos",
							fixedErrors, fixedWarnings, fixedInfos));
		}
		String summary1 = summary1Message.toString();

		// logging details block
		if (noHitdetails) {
			if (!noErr) {
				// isAutocorrect is passed as includeHidden, so hidden hits are listed only in
				// auto-correct runs.
				logHitList(linterSummary.getErrorHits(), report, isAutocorrect);
			}
			if (!noWrn) {
				logHitList(linterSummary.getWarningHits(), report, isAutocorrect);
			}
			if (!noInf) {
				logHitList(linterSummary.getInfoHits(), report, isAutocorrect);
			}

			if (isAutocorrect) {
				logLinterAutocorrectErrors(report);
			}

			// logging nonexistent check ids
			logCheckList("*** LINT NONEXISTENT", linterSummary.getNonexistentIdChecks());

			// logging duplicate check names
			logCheckList("*** LINT DUPLICATE", linterSummary.getDuplicateNameChecks());

			DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
		}

		if (consoleOutputs != null && !consoleOutputs.isEmpty()) {
			for (Map.Entry<String, StringBuilder> console : consoleOutputs.entrySet()) {
				DVTLogger.INSTANCE.logToOutput("*** LINT CONSOLE OUTPUT " + console.getKey() + " ***");
				DVTLogger.INSTANCE.logToOutput(console.getValue().toString());
			}
			DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
		}

		// Each severity that has hits sets its own bit, e.g. errors plus infos gives 2 | 8 = 10;
		// OK contributes 0.
		int retCode = VerissimoReturnCode.OK.getCode();

		if (hitsSummary.getNofErrors() != 0) {
			retCode |= VerissimoReturnCode.ERRORS.getCode();
		}
		if (hitsSummary.getNofWarnings() != 0) {
			retCode |= VerissimoReturnCode.WARNINGS.getCode();
		}
		if (hitsSummary.getNofInfos() != 0) {
			retCode |= VerissimoReturnCode.INFOS.getCode();
		}

		// The PASSED or FAILED verdict comes from linterSummary.isPassed, not from retCode, and is
		// printed after all details.
		if (!linterSummary.isPassed()) {
			logLintFailed(summary1);
		} else {
			logLintPassed(summary1);
		}

		return retCode;
	}

	/**
	 * Log an array of lint hits If include hidden param is false then only
	 * non-hidden hits are logged
	 * 
	 * @param hits
	 * @param report
	 * @param includeHidden
	 */
	private void logHitList(ArrayList<RHit> hits, RReport report, boolean includeHidden) {
		// Empty lists return before the dash separator so no empty section is printed.
		if (hits.isEmpty()) {
			return;
		}
		DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getDashSeparator());
		for (int i = 0; i < hits.size(); i++) {
			RHit hit = hits.get(i);
			// Suppressed hits are never logged, whether or not hidden hits are included.
			if (hit.isSuppressed() == false) {
				if (hit.isHidden() == false || includeHidden == true) { // hidden hits
																	// are
																	// logged if
																	// you
																	// include
																	// them
					logHit(hit, report);
				}
			}
		}
	}

	/**
	 * Look in report for hits that auto-correct could not fix and log them
	 * together with the reason
	 * 
	 * @param report
	 */
	void logLinterAutocorrectErrors(RReport report) {
		// Makes sure the dash separator is printed once, and only when at least one unfixable hit
		// exists.
		boolean first = true;

		for (RCheck check : report.getChecks()) {
			for (RHit hit : check.getHits()) {
				if (hit.isUnfixable()) {

					if (first) {
						DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getDashSeparator());
						first = false;
					}

					DVTLogger.INSTANCE.logToOutput(formatHit("*** UNFIXABLE LINT", hit, report) + " REASON: "
							+ hit.getUnfixableReason().getReason());

				}
			}
		}
	}

	private void logHit(RHit hit, RReport report) {
		DVTLogger.INSTANCE.logToOutput(formatHit("*** LINT", hit, report));
	}

	/**
	 * Statuses other than ERROR, WARNING and INFO leave the prefix unchanged.
	 */
	private String formatHit(String s, RHit hit, RReport report) {
		CheckStatus status = hit.getStatus();
		switch (status) {
		case ERROR:
			s = s + " ERROR";
			break;
		case WARNING:
			s = s + " WARNING";
			break;
		case INFO:
			s = s + " INFO";
			break;
		default:
			break;
		}

		String lineText = "";
		// Line 0 is treated as having no line, and the file "none" as having no file, so those
		// parts are left out of the text.
		if (hit.getLine() != 0) {
			lineText = " at line: " + hit.getLine();
		}
		String linkText = "";
		if (!"none".equals(hit.getFile())) {
			linkText = " in file: " + hit.getFile();
		}

		return s + " " + report.getCheckLabel(hit) + ": " + hit.getMessage() + lineText + linkText;
	}

	/**
	 * Log a list of checks with the given prefix + id + name
	 * 
	 * @param prefix
	 *            the prefix to be added in front of every line
	 *            (WARNING/ERROR/etc)
	 * @param listOfChecks
	 *            the array of checks
	 */
	private void logCheckList(String prefix, ArrayList<RCheck> listOfChecks) {
		if (listOfChecks.isEmpty()) {
			return;
		}
		DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getDashSeparator());
		for (RCheck check : listOfChecks) {
			DVTLogger.INSTANCE.logToOutput(prefix + " " + check.getId() + ": " + check.getName());
		}
	}

}
