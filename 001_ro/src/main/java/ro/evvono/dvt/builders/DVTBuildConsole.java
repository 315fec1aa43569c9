/*
 * Formats build problems and waivers into text lines and routes each line, through the base
 * class's message queue, to the build console, the log file or the report model. Every logging
 * call ends in logMessage, which queues a line tagged with a sink. drainMessages later empties the
 * queue and picks destinations from the sink's rank, whether the language server is running, and
 * the prefs. Routing flags set by the setters, together with per-kind error counts, decide whether
 * a problem line reaches the console or only the file. beginBuild and finishBuild drain queued
 * output and bracket the building flag that awaitCompletion waits on.
 */
package ro.evvono.dvt.builders;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.console.MessageConsoleStream;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSConnectionManager;
import ro.evvono.dvt.ls.LanguageClientExtension;
import ro.evvono.dvt.ls.extendedDataTypes.PrecompiledCreateRebuildConsoleParams;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemWaiver;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;

public class DVTBuildConsole extends DVTBuildConsoleCommon
{

	/**
	 * The format is fixed once at class load, so a later change to buildRunning has no effect.
	 * Forced builds append ":line" after the path.
	 */
	public static final String errorFormat =
			DVTStartupConstants.buildRunning.get() ? "*** Error: {0}\n    at line {1} in {2}:{1}{3}{4}" : "*** Error: {0}\n    at line {1} in {2}{3}{4}";
	public static final String warningFormat =
			DVTStartupConstants.buildRunning.get() ? "*** Warning: {0}\n    at line {1} in {2}:{1}{3}{4}" : "*** Warning: {0}\n    at line {1} in {2}{3}{4}";

	/**
	 * A problem without severity prefix: message, line, path, then the compile index and the
	 * invocation parts.
	 */
	public static final String PROBLEM_FORMAT = "{0}\n    at line {1} in {2}{3}{4}";
	public static final String MEMORY_WARNING_MESSAGE = "*** Warning: {0}";
	public static final String MEMORY_ERROR_MESSAGE = "*** Error: {0}";

	/**
	 * When set and fileOnly is not, logProblemText sends every non-BC problem, warnings included,
	 * to the console without counting it; logWaiver also needs this flag to show waivers on the
	 * console.
	 */
	private boolean consoleOutput;
	/**
	 * Unless set, waivers go to the log file only.
	 */
	private boolean waiverOutput;
	/**
	 * Sends every non-BC problem to the file only; it is checked before consoleOutput, so it wins.
	 */
	private boolean fileOnly;
	/**
	 * Sends BC errors to the file as well; BC warnings go there in any case.
	 */
	private boolean bcFileOnly;
	/** Set while a build runs on this console, from beginBuild() to finishBuild(). */
	private boolean building;

	/**
	 * super() seeds every per-kind count with zero; the project is later needed by ensurePrefs and
	 * handed to the report model.
	 */
	public DVTBuildConsole(IProject project)
	{
		super();
		this.project = project;
	}

	@Override
	public void logMessage(String text)
	{
		// Appends the newline, because drainMessages writes each text as is; logRaw skips it for
		// output that continues a line.
		super.logMessage(text + '\n', MessageSink.CONSOLE);
	}

	@Override
	public void logMessage(String text, MessageSink sink)
	{
		super.logMessage(text + '\n', sink);
	}

	public void logRaw(String text)
	{
		super.logMessage(text, MessageSink.CONSOLE);
	}

	public void logRaw(String text, MessageSink sink)
	{
		super.logMessage(text, sink);
	}
	
	public void logBlank(MessageSink sink)
	{
		logMessage("", sink);
	}

	/**
	 * Problems of any severity other than warning or error are dropped before formatting.
	 */
	public void logProblem(DVTProblem problem)
	{
		if (problem.getSeverity() != Severity.WARNING && problem.getSeverity() != Severity.ERROR)
			return;

		String message =
				MessageFormat.format(problem.getSeverity() == Severity.WARNING ? warningFormat : errorFormat,
						problem.getMessage(),
						Integer.toString(problem.getLine()),
						problem.getPath(),
						problem.getFileIndex() != -1 ? " [compile index "
								+ problem.getFileIndex() + "]" : "",
						problem.getInvocationNumber() != -1 ? (problem.getFileIndex() != -1 ? "" : " ") + "[invocation "
								+ problem.getInvocationNumber() + "]" : "");
		// With the language server running, the ls route is used, and it ignores the fileOnly,
		// consoleOutput and bcFileOnly flags.
		if (LSConnectionManager.INSTANCE.isRunning().get())
		{
			logLsProblem(problem, message);
		}
		else
		{
			logProblemText(problem, message);
		}
	}

	/**
	 * Warnings go to the log file only. Errors raise the per-kind count, and only the first
	 * maxErrorsPerKind (20) of each kind reach the console: the 21st error of a kind has count 21
	 * > 20 and goes to the file only. Problems with no kind are dropped uncounted.
	 */
	private void logLsProblem(DVTProblem problem, String message)
	{
		LanguageKind kind = getLanguageKind(problem);
		if (kind == null)
			return;
		if (!problem.getSeverity().equals(Severity.ERROR))
		{ // warning are never output to console if processed by language server
			logMessage(message, MessageSink.FILE);
		}
		else
		{

			problemCounts.put(kind, problemCounts.get(kind) + 1);
			logMessage(message, problemCounts.get(kind) > maxErrorsPerKind ? MessageSink.FILE : MessageSink.CONSOLE);
		}
	}

	/**
	 * Picks a sink by precedence: BC problems first, then fileOnly, then consoleOutput, then the
	 * counted default. BC errors and the consoleOutput path are not counted, so they never reach
	 * the 20-per-kind cap.
	 */
	public void logProblemText(DVTProblem problem, String message)
	{
		LanguageKind kind = getLanguageKind(problem);
		if (kind == null)
			return;

		if (LanguageKind.BC.equals(kind))
		{
			MessageSink sink = MessageSink.CONSOLE;
			if (!problem.getSeverity().equals(Severity.ERROR) || bcFileOnly)
				sink = MessageSink.FILE;

			logMessage(message, sink);
			return;
		}

		if (fileOnly)
		{
			logMessage(message, MessageSink.FILE);
			return;
		}

		if (consoleOutput)
		{
			logMessage(message, MessageSink.CONSOLE);
			return;
		}

		// default
		if (!problem.getSeverity().equals(Severity.ERROR))
		{ // warnings are never sent to console
			logMessage(message, MessageSink.FILE);
		}
		else
		{
			problemCounts.put(kind, problemCounts.get(kind) + 1);
			logMessage(message, problemCounts.get(kind) > maxErrorsPerKind ? MessageSink.FILE : MessageSink.CONSOLE);
		}
	}

	/**
	 * The waiver line reaches the console only when the language server is off and both
	 * waiverOutput and consoleOutput are set; every other case sends it to the file. A waiver
	 * whose problem has no kind is neither counted nor logged.
	 */
	@Override
	public void logWaiver(DVTProblem problem, DVTProblemWaiver waiver)
	{
		MessageSink messageSink = LSConnectionManager.INSTANCE.isRunning().get() ? MessageSink.FILE : MessageSink.CONSOLE;

		if (!waiverOutput)
			messageSink = MessageSink.FILE;

		LanguageKind kind = getLanguageKind(problem);
		if (kind == null)
			return;

		waivedCounts.put(kind, waivedCounts.get(kind) + 1);

		if (!LSConnectionManager.INSTANCE.isRunning().get() && !consoleOutput)
		{
			messageSink = MessageSink.FILE;
		}
		logMessage("Waive [" + problem.toString() + "] by [" +
				waiver.toString() + "]", messageSink);
	}

	/**
	 * Without a running language server there is no log file, so openLogWriter opens no writer and
	 * reportWaivedProblems adds no path hint.
	 */
	@Override
	public File getLogFile()
	{
		if (!LSConnectionManager.INSTANCE.isRunning().get())
			return null;
		return super.getLogFile();
	}

	/**
	 * FILE, CONSOLE and REPORT rank 0, 1 and 2. REPORT lines therefore also feed the report model,
	 * and every line, FILE ones included, goes to the open log writer when log files are enabled.
	 * A line goes to the build console when the console is enabled and its sink is CONSOLE or
	 * REPORT; otherwise, outside the language server, it goes to the general log.
	 */
	@Override
	protected void drainMessages()
	{
		while (!messages.isEmpty())
		{
			Message msg = messages.poll();
			// poll can still return null if another thread emptied the queue after the isEmpty
			// check.
			if (msg == null)
				continue;
			try
			{
				if (msg.sink.ordinal() >= MessageSink.REPORT.ordinal())
					reportModel.addLine(msg.text);
				if (prefs.consoleEnabled && msg.sink.ordinal() >= MessageSink.CONSOLE.ordinal())
					DVTLogger.INSTANCE.logToBuildConsole(msg.text);
				else
				{
					if (!LSConnectionManager.INSTANCE.isRunning().get() && prefs.logFileEnabled && msg.sink.ordinal() >= MessageSink.FILE.ordinal()) {
						DVTLogger.INSTANCE.logToLog(msg.text, false);
					}
				}
				if (prefs.logFileEnabled && logWriter != null && msg.sink.ordinal() >= MessageSink.FILE.ordinal())
				{
					logWriter.write(msg.text);
					// Flushing after each line keeps every drained line in the file without
					// waiting for a close.
					logWriter.flush();
				}
			}
			catch (Exception e)
			{
				// A failing line is logged and skipped, and draining goes on with the next one.
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

	/**
	 * building is set before draining, so a thread that calls awaitCompletion from now on blocks
	 * until finishBuild. super.beginBuild creates prefs if needed and turns on immediate mode;
	 * openLogWriter needs those prefs, and from then on each logMessage drains at once.
	 */
	@Override
	public void beginBuild()
	{
		synchronized (this)
		{
			building = true;
		}
		super.beginBuild();
		openLogWriter();
		drainMessages();
	}

	/**
	 * Drains the same way beginBuild does, then clears building and wakes every thread blocked in
	 * awaitCompletion.
	 */
	public void finishBuild()
	{
		super.beginBuild();
		openLogWriter();
		drainMessages();
		synchronized (this)
		{
			building = false;
			notifyAll();
		}
	}

	/**
	 * Waits until the build running on this console, if any, has finished.
	 */
	public synchronized void awaitCompletion()
	{
		// The loop rechecks the flag after each wake-up because wait can return spuriously. On
		// interrupt, the flag is restored and the method returns while the build may still be
		// running.
		while (building)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * Sums the waived counts over all kinds, so counts of 2 and 1 give "There are 3 waived
	 * problems. ". Only with the language server running is a log-file hint added, and then a
	 * missing log file (no directory set) suppresses the whole summary. Without the language
	 * server, the bare sentence is logged, since getLogFile returns null there.
	 */
	@Override
	public void reportWaivedProblems()
	{
		int total = waivedCounts.values().stream().mapToInt(Integer::intValue).sum();
		if (total > 0)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("There are ")
			.append(total)
			.append(" waived problems. ");
			if (LSConnectionManager.INSTANCE.isRunning().get())
			{
				File logFile = getLogFile();
				if (logFile == null)
					return;
				if (prefs.logFileEnabled)
				{
					sb.append("Check the build log file for details:\n")
					.append(logFile.getAbsolutePath());
				}
				else
				{
					sb.append("\nWriting build log is disabled, remove the +dvt_build_log_to_file+false directive from the active build file to enable it.\n");
				}
			}
			logMessage(sb.toString());
		}
	}

	/**
	 * Left empty. openLogWriter calls this and disposeConsole, so messageConsole stays null and
	 * console output goes only through DVTLogger in drainMessages.
	 */
	@Override
	protected void createConsole()
	{
	}

	@Override
	protected void disposeConsole()
	{

	}

	public void setConsoleOutput(boolean consoleOutput)
	{
		this.consoleOutput = consoleOutput;
	}

	public void setWaiverOutput(boolean isWaiverOutput)
	{
		this.waiverOutput = isWaiverOutput;
	}

	public void setFileOnly(boolean fileOnly)
	{
		this.fileOnly = fileOnly;
	}

	public void setBcFileOnly(boolean bcFileOnly)
	{
		this.bcFileOnly = bcFileOnly;
	}

	/**
	 * Hands the report model the current prefs, the project and both count maps along with the
	 * stream, then flushes the stream; a flush failure is only logged.
	 */
	public void attachConsoleStream(MessageConsoleStream msgStream)
	{
		reportModel.setPrefs(prefs);
		reportModel.setProject(project);
		reportModel.attachStream(msgStream, prefs, waivedCounts, problemCounts);
		try
		{
			msgStream.flush();
		}
		catch (IOException e1)
		{
			DVTLogger.INSTANCE.logError(e1);
		}
	}

	/**
	 * Creates the map on first use, registers a new console for the invocation in place of any
	 * earlier one, and asks the language client to create its counterpart under the same
	 * invocation number.
	 */
	public DVTPrecompiledDatabaseRebuildConsole createRebuildConsole(Invocation inv)
	{
		if (this.rebuildConsoles == null)
		{
			rebuildConsoles = new HashMap<>();
		}
		DVTPrecompiledDatabaseRebuildConsole cons =
				new DVTPrecompiledDatabaseRebuildConsole(inv.getState().invocationNumber);
		rebuildConsoles.put(inv, cons);

		LClient.INSTANCE.run((LanguageClientExtension ls) ->
			ls.createPrecompiledRebuildConsole(new PrecompiledCreateRebuildConsoleParams(inv.getState().invocationNumber)));
		return cons;
	}

	/**
	 * Clearing is left to the language client; queued messages are not touched.
	 */
	public void clearBuildConsole()
	{
		LClient.INSTANCE.run((LanguageClientExtension ls) -> ls.clearBuildConsole());
	}

	/**
	 * println, printLine, printMessage, log and writeMessage all end the line; print, write and
	 * printMinor do not.
	 */
	public void println(String text)
	{
		logMessage(text);
	}

	public void println(String text, MessageSink sink)
	{
		logMessage(text, sink);
	}

	public void printLine(String text)
	{
		logMessage(text);
	}

	public void printMessage(String text)
	{
		logMessage(text);
	}

	public void printMessage(String text, MessageSink sink)
	{
		logMessage(text, sink);
	}

	public void print(String text)
	{
		logRaw(text);
	}

	public void print(String text, MessageSink sink)
	{
		logRaw(text, sink);
	}

	/**
	 * Minor progress goes to the lowest-ranked sink, the log file.
	 */
	public void printMinor(String text)
	{
		logRaw(text, MessageSink.FILE);
	}

	public void write(String text, MessageSink sink)
	{
		logRaw(text, sink);
	}

	public void writeMessage(String text, MessageSink sink)
	{
		logMessage(text, sink);
	}

	public void log(String text)
	{
		logMessage(text);
	}

	/**
	 * Adds only the prefix: the result is a CONSOLE line that is neither routed by the problem
	 * rules nor counted.
	 */
	public void logError(String text)
	{
		logMessage("*** Error: " + text);
	}

	public void newLine()
	{
		logMessage("");
	}

	public void printHeader(String header)
	{
		logHeader(header);
	}

	public void printTitle(String title, MessageSink sink)
	{
		logHeader(title, sink);
	}

	/**
	 * The banner and section forms go to REPORT with a leading line separator.
	 */
	public void printBanner(String banner)
	{
		logHeaderWithNewline(banner);
	}

	public void printSection(String section)
	{
		logHeaderWithNewline(section);
	}

	public void printStartSection(String section)
	{
		logHeaderWithNewline(section);
	}

	/**
	 * Unlike printHeader, which uses REPORT, this uses CONSOLE and so skips the report model.
	 */
	public void printlnHighlighted(String text)
	{
		logHeader(text, MessageSink.CONSOLE);
	}

	/**
	 * Skips logProblem's formatting and its language-server check; the caller's message is routed
	 * by logProblemText.
	 */
	public void printProblem(DVTProblem problem, String message)
	{
		logProblemText(problem, message);
	}

	public void printWaivedProblem(DVTProblem problem, DVTProblemWaiver waiver)
	{
		logWaiver(problem, waiver);
	}

	public void clear()
	{
		clearBuildConsole();
	}

	/**
	 * Writes out the messages kept so far.
	 */
	public void flush()
	{
		// ensurePrefs comes first because openLogWriter reads prefs; the queue is drained even
		// when immediate mode is off.
		ensurePrefs();
		openLogWriter();
		drainMessages();
	}

	/**
	 * @return the rebuild console of the invocation, created on first use
	 */
	public DVTPrecompiledDatabaseRebuildConsole getPrecompiledDatabaseRebuildConsole(Invocation inv)
	{
		if (rebuildConsoles != null && rebuildConsoles.containsKey(inv))
		{
			return rebuildConsoles.get(inv);
		}
		return createRebuildConsole(inv);
	}

	/**
	 * Each of these three setters creates default prefs first if none exist, then overrides one
	 * setting.
	 */
	public void setLogToFile(Boolean toFile)
	{
		setLogFileEnabled(toFile);
	}

	public void setLogToConsole(Boolean toConsole)
	{
		setConsoleEnabled(toConsole);
	}

	public void setLogFileLocation(String location)
	{
		setLogDirectory(location);
	}
}
