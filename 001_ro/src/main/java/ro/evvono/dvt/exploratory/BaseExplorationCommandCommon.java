/*
 * Runs an exploratory pass over project files: it filters the file list, optionally samples files
 * and tokens, and for each chosen token calls the subclass's runFunctionality, timing it and
 * recording the outcome through a list of XplLogger instances. explore sets up output files and
 * loggers with initLogFiles, then calls exploreFile for each selected file. exploreFile picks a
 * contributor by the file's language syntax and lexes the file, twice when sampling, because the
 * first pass only counts tokens. The loggers, the four writers, baseName and sampled are shared by
 * these steps. explore's finally block writes reports, closes loggers and writers, keeps or
 * deletes heap dumps and zips the plain and masked log/report pairs.
 */
package ro.evvono.dvt.exploratory;

import antlr.CharScanner;
import antlr.Token;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.guifilters.DVTExplorationGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollector;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.MemUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.benchmark.StopWatch;

@SuppressWarnings("unchecked")
public abstract class BaseExplorationCommandCommon
{
	/**
	 * Used by the one-argument constructor: when sampling, at most 20 files are explored per run.
	 */
	private static final int DEFAULT_INITIAL_SAMPLE = 20;

	/**
	 * Used by the one-argument constructor: when sampling, at most 100 tokens are explored per
	 * file.
	 */
	private static final int DEFAULT_CONTENT_SAMPLE = 100;

	public static final String PROJECT_SCOPE = "Project";

	public static final String CURRENT_FILE_SCOPE = "Current File";

	/**
	 * filterFiles reads only the first character of these values as the part number, 1 to 5.
	 */
	public static final String PART_1_OF_5 = "1/5";

	public static final String PART_2_OF_5 = "2/5";

	public static final String PART_3_OF_5 = "3/5";

	public static final String PART_4_OF_5 = "4/5";

	public static final String PART_5_OF_5 = "5/5";

	/**
	 * With this part value, filterFiles returns the whole filtered list instead of one fifth of
	 * it.
	 */
	public static final String FULL_SCOPE = "FULL";

	protected static final Random RANDOM = new Random();

	protected int initialSampleSize;

	protected int contentSampleSize;

	public static final int DEFAULT_BATCH_SIZE = 10;

	protected SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Set by every caught failure and by cancellation; nothing in this class resets it.
	 */
	protected boolean hadErrors;

	/**
	 * Prefix of every output path; it is set at the start of explore, before initLogFiles builds
	 * the file names.
	 */
	protected String baseName;

	protected String heapDumpStartPath;

	protected String heapDumpEndPath;

	protected Writer logWriter;

	protected Writer reportWriter;

	protected Writer obfuscatedLogWriter;

	protected Writer obfuscatedReportWriter;

	protected File logFile;

	protected File reportFile;

	protected File obfuscatedLogFile;

	protected File obfuscatedReportFile;

	protected boolean sampled;

	/**
	 * Recreated empty by each explore call, filled by initLogFiles and cleared at the end of the
	 * run, so loggers never carry over between runs.
	 */
	protected List<XplLogger> loggers;

	protected Set<String> seenFileNames = new HashSet<>();

	protected IProject project;

	protected AtomicBoolean running;

	protected List<StringMatcher> matchers;

	protected BaseExplorationCommandCommon(boolean sampled, int initialSampleSize, int contentSampleSize)
	{
		this.sampled = sampled;
		this.initialSampleSize = initialSampleSize;
		this.contentSampleSize = contentSampleSize;
	}

	protected BaseExplorationCommandCommon(boolean sampled)
	{
		this(sampled, DEFAULT_INITIAL_SAMPLE, DEFAULT_CONTENT_SAMPLE);
	}

	protected abstract boolean canExplore(IProject project, List<IFile> allFiles,
			List<IExploratoryCommandContributor> contributors, IXPLConfig command);

	protected abstract void onExplorationStart(IProject project);

	protected abstract void onStepDone();

	/**
	 * Steps run in this order: log setup, filtering, preparation, start heap dump, the per-file
	 * loop, then teardown. The early returns inside the try still run the whole finally block.
	 */
	protected void explore(final IProject project,
			final List<IFile> files,
			final List<IExploratoryCommandContributor> contributors,
			final IXPLConfig config,
			final String taskName,
			final IProgressMonitor monitor,
			final SubMonitor m)
	{

		IBuildDoneListener listener = null;

		loggers = new ArrayList<>();

		// Stays -1 when the run stops before memory is measured; the teardown then writes an end
		// dump instead of deleting a start dump that was never made.
		long startMemory = -1;

		try
		{
			baseName = XPLUtil.getInstance().getLogPath(true);

			setupTask(m, taskName);

			// Without writers and loggers nothing can be recorded, so the run stops here; teardown
			// still runs.
			if (initLogFiles(project) == false)
				return;

			running = new AtomicBoolean(false);

			// filterFiles removes entries from the caller's list and, for a part value, returns a
			// subList view of it.
			final List<IFile> paths = filterFiles(files, config.getFilePath(), config.getMode());

			beginFiles(m, paths);
			prepareFiles(m, paths, taskName);

			startMemory = measureMemory();

			MemUtils.dumpHeap(heapDumpStartPath);

			for (final XplLogger logger : loggers)
			{
				logger.logContributors(contributors);
			}

			listener = createBuildListener();

			Set<Integer> sampledFileIndices = Collections.emptySet();
			if (sampled)
			{
				// For example, 50 files and a sample size of 20 give 20 distinct indices in 0..49;
				// every other file is passed over.
				sampledFileIndices = pickRandomIndices(paths.size(), initialSampleSize);
			}

			onExplorationStart(project);

			// Only consulted when logging is enabled: a later file with the same simple name, even
			// in another folder, is logged as PATH_SKIPPED and not explored.
			final Set<String> processedFileNames = new HashSet<>();

			for (int i = 0; i < paths.size(); i++)
			{
				logBatch(taskName, paths, i);

				final IFile file = paths.get(i);

				if (!sampled || sampledFileIndices.contains(i))
				{
					final EditorInfoWrapper editor = wrapEditor(file);
					if (editor == null || editor.getEditor() == null)
					{
						// A file without an editor ends the whole run, not just this file.
						return;
					}

					if (config.isLogEnabled())
					{
						if (processedFileNames.contains(file.getName()))
						{
							for (final XplLogger logger : loggers)
							{
								// Indices are shown 1-based, so the first file appears as 1/N.
								logger.logState(null, editor, i + 1, paths.size(), XplLogger.ExploreState.PATH_SKIPPED);
								logger.clear();
							}
						}
						else
						{
							exploreFile(editor, i + 1, paths.size(), monitor, contributors, config);
							processedFileNames.add(file.getName());
						}
					}
					else
					{
						exploreFile(editor, i + 1, paths.size(), monitor, contributors, config);
					}
				}

				// Checked after every file, sampled or not, so a cancel takes effect between files
				// as well as between tokens.
				if (monitor.isCanceled())
				{
					hadErrors = true;
					return;
				}

				onStepDone();
			}
		}
		catch(final IOException e)
		{
			DVTLogger.INSTANCE.logError(e);
			hadErrors = true;
		}
		finally
		{
			// A separate try, so that a failure while writing reports does not stop the loggers,
			// writers and dumps below from being handled.
			try
			{
				cleanupTask(m, taskName);
				endLoggers();
			}
			catch(final Exception e)
			{
				DVTLogger.INSTANCE.logError(e);
				hadErrors = true;
			}

			for (final XplLogger logger : loggers)
			{
				logger.start();
			}

			for (final XplLogger logger : loggers)
			{
				logger.close();
			}

			finishTask(m, taskName);

			// The end measurement is also written to the logs, after the loggers have been closed.
			final long endMemory = measureMemory();
			// keep the start dump only when memory grew noticeably, together with an end dump
			if (startMemory == -1 || (endMemory > startMemory && MemUtils.isSignificantResize(startMemory, endMemory)))
			{
				MemUtils.dumpHeap(heapDumpEndPath);
			}
			else
			{
				try
				{
					Files.delete(Paths.get(heapDumpStartPath));
				}
				catch(final Exception e)
				{
					DVTLogger.INSTANCE.logError("Could not delete heap dump from: " + heapDumpStartPath, e);
					hadErrors = true;
				}
			}

			// The writers are closed before zipping so that their buffered text is on disk when
			// zipFiles reads the files back.
			closeWriters();

			try
			{
				zipLogs();
			}
			catch(final IOException e)
			{
				DVTLogger.INSTANCE.logError(e);
				hadErrors = true;
			}

			loggers.clear();

			notifyBuildDone(m, listener);

			listener = null;
		}
	}

	protected abstract void notifyBuildDone(SubMonitor m, IBuildDoneListener listener);

	/**
	 * Explores one file: checks for a document, a location, a language syntax and a matching
	 * contributor, then lexes the file and runs the functionality on each chosen token. Once
	 * onStart has run, every exit path reaches onEnd.
	 */
	protected final void exploreFile(final EditorInfoWrapper editor,
			final int pathIndex,
			final int pathCount,
			final IProgressMonitor monitor,
			final List<IExploratoryCommandContributor> contributors,
			final IXPLConfig config) throws IOException
	{
		final IFile file = editor.getFile();

		final IDocument document = editor.getDocument();
		// These early returns happen before onStart and before the try, so no logger records the
		// file.
		if (document == null)
		{
			return;
		}

		monitor.worked(1);
		monitor.setTaskName(String.format("Exploring file %s[%d/%d]", file.getName(), pathIndex, pathCount));

		final IPath path = file.getLocation();
		if (path == null)
		{
			return;
		}

		setCurrentPath(path.toOSString());

		final String priority = PropertiesManager.getProperty(file, PropertyTypes.LANGUAGE_SYNTAX);
		// The language comes from the file's LANGUAGE_SYNTAX property; an unknown value yields
		// null and the file is skipped without a log entry.
		IBuildConfigParserConstants.LanguageSyntax language = IBuildConfigParserConstants.LanguageSyntax.from(priority);
		if (language == null)
		{
			return;
		}

		IExploratoryCommandContributor selected = null;
		// The first contributor whose language kind matches wins, so the order of the list decides
		// between contributors of the same kind.
		for (final IExploratoryCommandContributor contributor : contributors)
		{
			if (contributor.getLanguageKind() == language.languageKind)
			{
				selected = contributor;
				break;
			}
		}

		if (selected == null)
		{
			return;
		}

		selected.onStart();

		// When sampling, this ends up as the file's token count, the range from which the token
		// sample is drawn.
		int start = 0;
		if (sampled)
		{
			// count the tokens first so that a sample of them can be picked
			try (final Reader reader = new BufferedReader(new FileReader(new File(file.getLocation().toOSString()))))
			{
				final CharScanner lexer = selected.createScanner(reader, file);
				Token token = nextToken(selected, lexer);
				while (token.getType() != Token.EOF_TYPE)
				{
					start++;
					token = nextToken(selected, lexer);
				}
			}
			catch(final Exception e)
			{
				DVTLogger.INSTANCE.logError(e);
				hadErrors = true;
				// This path returns before the main try, so onEnd is called here to keep it paired
				// with onStart.
				selected.onEnd();
				return;
			}
		}

		try (final Reader reader = new BufferedReader(new FileReader(new File(file.getLocation().toOSString()))))
		{
			// The collector is started and then paused at once, so thread dumps are only taken
			// while runFunctionality is running.
			DVTThreadDumpCollector.with().setPeriodMs(getDumpInterval()).setDelayMs(getTimeout()).setFileName(file.getName())
				.setSubDirectory("exploration_logs").setMaxIterations(getDumpCount()).start2();
			DVTThreadDumpCollector.pause();
			for (final XplLogger logger : loggers)
			{
				logger.logState(selected, editor, pathIndex, pathCount, XplLogger.ExploreState.Exploring);
			}
			// Counts every token read, including those dropped by shouldSkipToken, so it stays
			// aligned with the counting pass. For example, with 300 tokens and a sample of 100,
			// token 5 is explored only if 5 was picked.
			int i = 0;
			Set<Integer> sampledCommandIndices = Collections.emptySet();
			if (sampled)
			{
				sampledCommandIndices = pickRandomIndices(start, contentSampleSize);
			}
			final CharScanner lexer = selected.createScanner(reader, file);
			Token token = nextToken(selected, lexer);
			while (token.getType() != Token.EOF_TYPE)
			{
				if (monitor.isCanceled())
				{
					return;
				}

				if (sampled && !sampledCommandIndices.contains(i))
				{
					token = nextToken(selected, lexer);
					i++;
					continue;
				}
				i++;

				final String text = token.getText();

				final String location = formatLocation(token.getLine(), token.getColumn(), text);

				// A skipped token is neither timed nor logged, and onStepDone is not called for
				// it.
				if (shouldSkipToken(editor, config, document, selected, lexer, token, location))
				{
					token = nextToken(selected, lexer);
					continue;
				}

				final String date = timeFormat.format(System.currentTimeMillis());

				// The stopwatch covers only runFunctionality; the reported time is
				// getMillisExcludingGc, so garbage-collection time is left out.
				final StopWatch stopWatch = new StopWatch(getRunId());
				// The collector is resumed with the token's text@line,column, so dumps taken
				// during this call are tagged with the token.
				DVTThreadDumpCollector.with().setDelayMs(getTimeout()).setPeriodMs(getDumpInterval()).setResumeMessage(location)
					.resume2();
				stopWatch.start();
				final TriggeredFunctionalityResult result = runFunctionality(editor, token, config, selected);
				stopWatch.stop();
				DVTThreadDumpCollector.pause();

				for (final XplLogger logger : loggers)
				{
					logger.logCommandResult(token, file, date, result, stopWatch.getMillisExcludingGc());
				}

				token = nextToken(selected, lexer);
				onStepDone();
			}
		}
		catch(final Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
			hadErrors = true;
		}
		finally
		{
			for (final XplLogger logger : loggers)
			{
				logger.logFile(editor, selected);
			}

			finishFile();

			// The time string returned by stopping the collector is handed to the subclass through
			// reportStatus.
			final String time = DVTThreadDumpCollector.stop();
			reportStatus(time);

			selected.onEnd();
		}
	}

	protected abstract boolean shouldSkipToken(final EditorInfoWrapper editor,
			final IXPLConfig config,
			final IDocument document,
			final IExploratoryCommandContributor selected,
			final CharScanner lexer,
			final Token token,
			final String location);

	/**
	 * Returns min(numNeeded, totalElements) distinct indices in 0..totalElements-1. A total of
	 * zero or less, or a negative count, gives an empty set. For example, (5, 8) returns all of 0
	 * to 4, and (10, 3) returns three random distinct indices.
	 */
	public static Set<Integer> pickRandomIndices(int totalElements, int numNeeded)
	{
		if (totalElements <= 0 || numNeeded < 0)
		{
			return Collections.emptySet();
		}

		final int needed = Math.min(numNeeded, totalElements);

		if (needed == 0)
		{
			return Collections.emptySet();
		}

		if (needed == totalElements)
		{
			final Set<Integer> res = new HashSet<>(totalElements);
			for (int i = 0; i < totalElements; i++)
			{
				res.add(i);
			}
			return res;
		}

		// partial Fisher-Yates shuffle: the first 'needed' slots end up holding the chosen indices
		final int[] indices = new int[totalElements];
		for (int i = 0; i < totalElements; i++)
		{
			indices[i] = i;
		}
		for (int i = 0; i < needed; i++)
		{
			// The upper bound is exclusive, so idx lies between i and totalElements-1.
			final int idx = RANDOM.nextInt(i, totalElements);
			final int temp = indices[i];
			indices[i] = indices[idx];
			indices[idx] = temp;
		}

		final Set<Integer> res = new HashSet<>(needed);
		for (int i = 0; i < needed; i++)
		{
			res.add(indices[i]);
		}
		return res;
	}

	/**
	 * Passes this command to the contributor, which lets it read state such as isSampled while
	 * producing tokens.
	 */
	private Token nextToken(final IExploratoryCommandContributor selected, final CharScanner lexer)
	{
		return selected.nextToken(lexer, this);
	}

	protected abstract void finishFile();

	protected abstract void setCurrentPath(String osString);

	protected boolean isReadOnly(IFile file)
	{
		return file.isReadOnly();
	}

	/**
	 * Removes excluded files from the given list in place. The checks run in order: read-only,
	 * then the content filter, then isExcluded. After that, the result is cut to the requested
	 * fifth.
	 */
	protected List<IFile> filterFiles(final List<IFile> files, final String part, final String scope)
			throws IOException
	{
		checkScope(scope);

		boolean emptied = false;

		final Iterator<IFile> it = files.iterator();
		while (it.hasNext())
		{
			final IFile file = it.next();
			final IPath path = file.getLocation();
			// Files without a local location are dropped without a log entry, and they do not set
			// emptied.
			if (path == null)
			{
				it.remove();
				continue;
			}

			final String osString = path.toOSString();
			if (isSkipReadOnly() && isReadOnly(file))
			{
				for (final XplLogger logger : loggers)
				{
					logger.logState(null, new EditorInfoWrapper(null, file), -1, -1, XplLogger.ExploreState.READ_ONLY_SKIP);
				}
				emptied = true;
				it.remove();
			}
			else if (isContentFilterEnabled() && DVTExplorationGUIFilterMatcher.match(ViewSet.ViewName.COMPILE_ORDER,
					file.getProject(), osString, () -> osString) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED)
			{
				for (final XplLogger logger : loggers)
				{
					logger.logState(null, new EditorInfoWrapper(null, file), -1, -1, XplLogger.ExploreState.CONTENT_FILTERED);
				}

				emptied = true;
				it.remove();
			}
			else
			{
				final boolean match = isExcluded(file);

				if (match)
				{
					emptied = true;
					it.remove();
				}
			}
		}

		// A file removed by any of the three checks adds one blank separator line per logger,
		// however many files were removed.
		if (emptied)
		{
			for (final XplLogger logger : loggers)
			{
				logger.clear();
			}
		}

		if (part.equals(FULL_SCOPE))
		{
			return files;
		}

		// a part such as "2/5" selects that fifth of the files; the last fifth also takes the remainder
		final int index = part.charAt(0) - 48;

		if (index < 1 || index > 5)
			return files;

		final int partSize = files.size() / 5;

		final int fromIndex = (index - 1) * partSize;
		// For example, with 23 files partSize is 4: part 2 is 4..7, and part 5 is 16..22, so the
		// last part takes the 3 leftover files.
		final int toIndex = index == 5 ? files.size() : index * partSize;

		return files.subList(fromIndex, toIndex);
	}

	protected abstract boolean isExcluded(IFile str) throws IOException;

	protected final void endLoggers() throws IOException
	{
		for (final XplLogger logger : loggers)
		{
			logger.writeReport();
		}
	}

	/**
	 * Builds the six output paths from baseName and the run id, creates the four text files if
	 * needed and opens a writer on each. FileWriter truncates an existing file. A false result
	 * makes explore return before any file is processed.
	 */
	protected boolean initLogFiles(IProject project)
	{
		try
		{
			heapDumpStartPath = baseName + "_heap_dump_start" + "_" + getRunId() + ".hprof";
			heapDumpEndPath = baseName + "_heap_dump_end" + "_" + getRunId() + ".hprof";
			logFile = new File(baseName + "_" + getRunId() + ".expl.log");
			reportFile = new File(baseName + "_" + getRunId() + ".expl.report");

			obfuscatedLogFile = new File(baseName + "_" + getRunId() + ".expl.log.obfuscated");
			obfuscatedReportFile = new File(baseName + "_" + getRunId() + ".expl.report.obfuscated");

			if (!logFile.exists() && !logFile.createNewFile())
			{
				return false;
			}
			if (!reportFile.exists() && !reportFile.createNewFile())
			{
				return false;
			}
			if (!obfuscatedLogFile.exists() && !obfuscatedLogFile.createNewFile())
			{
				return false;
			}
			if (!obfuscatedReportFile.exists() && !obfuscatedReportFile.createNewFile())
			{
				return false;
			}

			logWriter = new BufferedWriter(new FileWriter(logFile));
			reportWriter = new BufferedWriter(new FileWriter(reportFile));

			obfuscatedLogWriter = new BufferedWriter(new FileWriter(obfuscatedLogFile));
			obfuscatedReportWriter = new BufferedWriter(new FileWriter(obfuscatedReportFile));

			// This must come after the writers are opened, because createLoggers hands these
			// writers to each logger.
			loggers.addAll(createLoggers(project));

			return true;
		}
		catch(final IOException e)
		{
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	protected abstract String getRunId();

	protected abstract void reportStatus(String time);

	protected abstract boolean isContentFilterEnabled();

	protected abstract boolean isSkipReadOnly();

	/**
	 * Closes the plain and masked log writers first, then both report writers.
	 */
	protected void closeWriters()
	{
		seenFileNames = null;

		DVTUtilsCommon.INSTANCE.closeClosable(logWriter);
		DVTUtilsCommon.INSTANCE.closeClosable(obfuscatedLogWriter);
		DVTUtilsCommon.INSTANCE.closeClosable(reportWriter);
		DVTUtilsCommon.INSTANCE.closeClosable(obfuscatedReportWriter);
	}

	/**
	 * Produces two archives: one holding the plain log and report, and one holding the masked
	 * pair.
	 */
	protected void zipLogs() throws IOException
	{
		final ZipOutputStream out = new ZipOutputStream(
				new BufferedOutputStream(new FileOutputStream(baseName + "_" + getRunId() + "_logs_and_reports" + ".zip")));

		zipFiles(logFile, reportFile, out);

		out.close();

		final ZipOutputStream obfuscatedOut = new ZipOutputStream(
				new BufferedOutputStream(new FileOutputStream(baseName + "_" + getRunId() + "_logs_and_reports_obfuscated" + ".zip")));

		zipFiles(obfuscatedLogFile, obfuscatedReportFile, obfuscatedOut);

		obfuscatedOut.close();
	}

	/**
	 * Copies each file line by line into its own entry. Every line ends in '\n' and is encoded
	 * with the platform default charset. A line that fails to write is logged and skipped, and the
	 * rest are still copied.
	 */
	protected void zipFiles(final File logFile, final File reportFile, final ZipOutputStream out) throws IOException
	{
		final ZipEntry log = new ZipEntry(logFile.getName());
		final ZipEntry report = new ZipEntry(reportFile.getName());
		try
		{
			out.putNextEntry(log);
			try (Stream<String> lineStream = Files.lines(logFile.toPath()))
			{
				lineStream.forEach(line ->
				{
					try
					{
						out.write((line + '\n').getBytes());
					}
					catch(final IOException e)
					{
						DVTLogger.INSTANCE.logError(e);
					}
				});
			}
			out.flush();

			out.putNextEntry(report);
			try (Stream<String> lineStream = Files.lines(reportFile.toPath()))
			{
				lineStream.forEach(line ->
				{
					try
					{
						out.write((line + '\n').getBytes());
					}
					catch(final IOException e)
					{
						DVTLogger.INSTANCE.logError(e);
					}
				});
			}
			out.flush();
		}
		catch(final IOException e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * Converts bytes to whole megabytes by integer division (1,610,612,736 bytes gives 1536) and
	 * logs the value to every logger before returning it.
	 */
	protected long measureMemory()
	{
		final long inMB = MemUtils.getUsedMemory(true) / 1024 / 1024;
		try
		{
			for (final XplLogger logger : loggers)
			{
				logger.logDuration(inMB);
			}
		}
		catch(final IOException e)
		{
			DVTLogger.INSTANCE.logError(e);
		}

		return inMB;
	}

	/**
	 * BaseLogger always comes first, followed by any subclass extras. Every logger then receives
	 * the two report writers, kept apart from the log writers passed to its constructor.
	 */
	public List<XplLogger> createLoggers(IProject project)
	{
		final List<XplLogger> res = new ArrayList<>();

		res.add(new BaseLogger(logWriter, obfuscatedLogWriter));

		res.addAll(createExtraLoggers(logWriter, obfuscatedLogWriter, project));

		for (final XplLogger logger : res)
		{
			logger.setWriters(reportWriter, obfuscatedReportWriter);
		}

		return res;
	}

	/**
	 * By default no extra loggers are added; subclasses override this to add their own.
	 */
	protected List<XplLogger> createExtraLoggers(Writer normalWriter,
			Writer obfuscateWriter,
			IProject project)
	{
		return new ArrayList<>();
	}

	protected abstract EditorInfoWrapper wrapEditor(IFile file);

	protected static String formatLocation(final int line, final int column, String value)
	{
		return new StringBuilder().append(value).append('@').append(line).append(',').append(column).toString();
	}

	protected abstract void logBatch(String taskName, List<IFile> paths, int i);

	protected abstract void checkScope(String mode);

	protected abstract IBuildDoneListener createBuildListener();

	protected abstract void prepareFiles(SubMonitor m, List<IFile> paths, String taskName);

	protected abstract void beginFiles(SubMonitor m, List<IFile> paths);

	protected abstract void setupTask(SubMonitor m, String taskName);

	protected abstract void cleanupTask(SubMonitor m, String taskName);

	protected abstract void finishTask(SubMonitor m, String taskName);

	protected abstract boolean isEnabled();

	protected abstract TriggeredFunctionalityResult runFunctionality(EditorInfoWrapper editor,
			Token command, IXPLConfig config,
			IExploratoryCommandContributor contributor);

	protected abstract int getTimeout();

	protected abstract int getDumpInterval();

	protected abstract int getDumpCount();

	/**
	 * Holds the outcome of one runFunctionality call. A non-null message is written into each
	 * logged line before the time.
	 */
	public static class TriggeredFunctionalityResult
	{
		public boolean handled;

		public String message;

		public TriggeredFunctionalityResult(boolean handled, String message)
		{
			this.handled = handled;
			this.message = message;
		}
	}

	public boolean isSampled()
	{
		return sampled;
	}
}
