/*
 * Holds the state shared by build consoles: a concurrent queue of text lines tagged with a sink,
 * the build-report prefs, the log-file writer, the report model, and per-kind problem and waiver
 * counts. Callers queue lines through logMessage. Once prefs exist and are in immediate mode, each
 * call opens the log writer if needed and drains the queue through the subclass's drainMessages.
 * beginBuild or startBuildReport turn immediate mode on, and reset clears prefs, queue, counts and
 * writer so the next build starts afresh.
 */
package ro.evvono.dvt.builders;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.text.MessageFormat;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildReportPrefs;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemCategory;
import ro.evvono.dvt.model.problems.DVTProblemWaiver;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public abstract class DVTBuildConsoleCommon
{

	/**
	 * Ordered by reach: DVTBuildConsole.drainMessages compares ordinals, so inserting or
	 * reordering constants changes which destinations a line reaches.
	 */
	public static enum MessageSink
	{
		FILE,CONSOLE,REPORT;
		
	}
	/**
	 * Surrounds the message with two line separators on each side.
	 */
	public static final String warningBlock = System.lineSeparator() + System.lineSeparator() +
			"*** Warning: {0}" + System.lineSeparator() + System.lineSeparator();
	public static final String errorBlock = System.lineSeparator() + System.lineSeparator() +
			"*** Error: {0}" + System.lineSeparator() + System.lineSeparator();
	/**
	 * Used by logHeaderWithNewline: "Build" becomes a line separator followed by "*** Build ***".
	 */
	private static final String headerFormatWithNewline = System.lineSeparator() + "*** {0} ***";
	public static final String headerFormat =
			"*** {0} ***";
	protected IProject project;
	protected DVTMessageConsole messageConsole;
	protected BuildReportPrefs prefs;
	/**
	 * A concurrent queue, so lines can be added from any thread while another drains it.
	 */
	protected ConcurrentLinkedQueue<Message> messages = new ConcurrentLinkedQueue<>();
	protected BufferedWriter logWriter;
	public static final String LOG_FILE_NAME = "dvt_build.log";

	/**
	 * Set once opening the log file has failed for good; openLogWriter then does nothing until
	 * reset.
	 */
	private boolean logFailed;
	protected DVTBuildReportModel reportModel = new DVTBuildReportModel();
	/**
	 * Null until the first rebuild console is created.
	 */
	protected Map<Invocation, DVTPrecompiledDatabaseRebuildConsole> rebuildConsoles;

	/**
	 * Seeded with zero for every kind in the constructor and in reset, so get(kind) + 1 never
	 * unboxes null.
	 */
	protected Map<LanguageKind, Integer> waivedCounts = new EnumMap<>(LanguageKind.class);
	protected Map<LanguageKind, Integer> problemCounts = new EnumMap<>(LanguageKind.class);

	/**
	 * Cap on the errors of each kind that are counted onto the console; later ones go to the file
	 * only.
	 */
	protected static final int maxErrorsPerKind = 20;

	public DVTBuildConsoleCommon()
	{
		for (LanguageKind kind : LanguageKind.values())
		{
			problemCounts.put(kind, 0);
			waivedCounts.put(kind, 0);
		}
	}

	public void logMessage(String text)
	{
		logMessage(text, MessageSink.CONSOLE);
	}
	
	/**
	 * Without prefs or immediate mode, the line only waits in the queue until beginBuild, flush or
	 * a later immediate call drains it.
	 */
	public void logMessage(String text, MessageSink sink)
	{
		messages.add(new Message(text, sink));
		if (prefs != null && prefs.isImmediate())
		{
			openLogWriter();
			drainMessages();
			return;
		}
	}

	protected abstract void drainMessages();

	public DVTBuildReportModel getReportModel()
	{
		return reportModel;
	}

	/**
	 * Returns null when the problem has no category; callers then drop the problem without
	 * counting it.
	 */
	protected LanguageKind getLanguageKind(DVTProblem problem)
	{
		DVTProblemCategory category = problem.getCategory();
		if(category == null) return null;
		return category.getLanguageKind();
	}

	protected abstract void createConsole();

	protected abstract void disposeConsole();

	protected void openLogWriter()
	{
		// Once the log file fails to open, later calls until reset do nothing, so the error is
		// logged only once.
		if (logFailed)
			return;
		// The console is created only when it is missing and enabled, and is disposed whenever
		// disabled. prefs must already be set, because it is read without a check.
		if (messageConsole == null && prefs.consoleEnabled)
		{
			createConsole();
		}
		if (!prefs.consoleEnabled)
		{
			disposeConsole();
		}
		File logFile = getLogFile();
		// The writer is opened once and kept until reset; FileWriter truncates an existing log, so
		// each reopen starts a fresh file.
		if (prefs.logFileEnabled && logWriter == null && logFile != null)
		{
			try
			{
				logWriter = new BufferedWriter(new FileWriter(logFile));
			}
			catch (FileNotFoundException e)
			{
				if (!logFailed)
				{
					logFailed = true;
					DVTLogger.INSTANCE.logError(e);
				}
				else
					return;

			}catch (Throwable e) {
				// Permission and read-only failures mark the log as failed, the same as a
				// file-not-found failure. Other errors are logged and retried on the next call,
				// because the writer stays null.
				String errorMessage = e.getMessage();
				if(errorMessage != null && 
						(errorMessage.contains("(Permission denied)") || errorMessage.contains("(Read-only file system)"))) 
				{
					if(!logFailed) {
						logFailed = true;	
					}else {
						return;
					}
				}
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

	/**
	 * Counts the waiver before logging it, to the file only; DVTBuildConsole overrides this sink
	 * choice.
	 */
	public void logWaiver(DVTProblem problem, DVTProblemWaiver waiver)
	{
		LanguageKind kind = getLanguageKind(problem);
		if (kind == null)
			return;

		waivedCounts.put(kind, waivedCounts.get(kind) + 1);

		logMessage("Waive [" + problem.toString() + "] by [" +
				waiver.toString() + "]", MessageSink.FILE);
	}

	/**
	 * Needs a log file: with no prefs or no log directory, nothing is reported whatever the count.
	 */
	public void reportWaivedProblems()
	{
		File logFile = getLogFile();
		if (logFile == null)
			return;
		int total = waivedCounts.values().stream().mapToInt(Integer::intValue).sum();
		if (total > 0)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("There are ")
			.append(total)
			.append(" waived problems. ");
			if (prefs.logFileEnabled)
			{
				sb.append("Check the build log file for details:\n")
				.append(logFile.getAbsolutePath());
			}
			else
			{
				sb.append("\nWriting build log is disabled, remove the +dvt_build_log_to_file+false directive from the active build file to enable it.\n");
			}
			logMessage(sb.toString());
		}
	}

	/**
	 * Needs project, because getProjectLocation dereferences it.
	 */
	protected void ensurePrefs()
	{
		if (prefs == null)
			prefs = new BuildReportPrefs(true, true, getProjectLocation());
	}

	public void setLogDirectory(String logDir)
	{
		ensurePrefs();
		prefs.logDirectory = logDir;
	}

	public void setConsoleEnabled(Boolean isEnabled)
	{
		ensurePrefs();
		prefs.consoleEnabled = isEnabled;
	}

	public void setLogFileEnabled(Boolean isEnabled)
	{
		ensurePrefs();
		prefs.logFileEnabled = isEnabled;
	}

	public void beginBuild()
	{
		ensurePrefs();
		prefs.setImmediate(true);
	}

	public File getLogFile()
	{
		if (prefs == null)
			return null;
		if (prefs.logDirectory == null)
			return null;
		return new File(prefs.logDirectory, LOG_FILE_NAME);
	}

	public Map<Invocation, DVTPrecompiledDatabaseRebuildConsole> getRebuildConsoles()
	{
		return rebuildConsoles;
	}

	/**
	 * The report model is kept while a precompile is active. Clearing prefs stops immediate
	 * draining, so new lines queue until the next beginBuild. Clearing logFailed and the writer
	 * lets the next openLogWriter try again and truncate the log.
	 */
	public void reset()
	{
		if(!PrecompiledDBUtils.isPrecompileActive())
			reportModel.clear();
		prefs = null;
		messages.clear();
		logFailed = false;
		if(logWriter != null) {
			try {
				DVTUtilsCommon.INSTANCE.closeClosable(logWriter);
			} catch (Throwable e) {
				DVTLogger.INSTANCE.logError(e);
			}finally {
				logWriter = null;
			}
		}
		for (LanguageKind kind : LanguageKind.values())
		{
			problemCounts.put(kind, 0);
			waivedCounts.put(kind, 0);
		}
	}

	public void logHeader(String header)
	{
		// REPORT lines also reach the report model; "Build" becomes "*** Build ***".
		logMessage(MessageFormat.format(headerFormat, header), MessageSink.REPORT);
	}
	
	public void logHeader(String header, MessageSink sink)
	{
		logMessage(MessageFormat.format(headerFormat, header), sink);
	}

	public void logHeaderWithNewline(String header)
	{
		logMessage(MessageFormat.format(headerFormatWithNewline, header), MessageSink.REPORT);
	}

	/**
	 * Performs the same steps as the base beginBuild.
	 */
	public void startBuildReport()
	{
		ensurePrefs();
		prefs.setImmediate(true);
	}

	public void onBuildEnd()
	{
	}

	protected String getProjectLocation()
	{
		return project.getLocation().toOSString();
	}

	public boolean isLogFileEnabled()
	{
		// Returns false until prefs exist.
		if (prefs == null)
			return false;
		return prefs.logFileEnabled;
	}
	
	protected static class Message {
		String text;
		MessageSink sink;
		
		public Message(String text, MessageSink sink) {
			this.text = text;
			this.sink = sink;
		}
	}
}
