/*
 * Runs external command lines, each on its own thread, and stores each parsed outcome in a Result
 * keyed by the trimmed command line. The shared instance starts the installation location and
 * version queries and the sn_which lookup, chosen by the language kinds set before it is built;
 * getProgram starts any other command only when none is stored for its trimmed line. Each thread
 * runs its command through DVTProcessRunner under a timeout read from the environment; then a
 * per-command parser or the default collectResult fills the Result, and done is set on every run
 * that starts. Callers poll with waitForResult and judge the outcome with isValid or getStatus.
 */
package ro.evvono.dvt;

import java.io.File;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTProcessRunner;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Runs external programs, each in its own thread, and keeps their output by command line.<br>
 * Get the shared instance using {@link DVTExternalProgramOutputCache#getInstance}.
 */
public class DVTExternalProgramOutputCache {

	public static final String timeoutEnvVar = "DVT_EXTERNAL_PROGRAM_TIMEOUT";
	/**
	 * When this variable reads as true (Boolean parsing, "true" in any case), a command containing
	 * sn_which is marked done with an error instead of run.
	 */
	public static final String neverRunSnWhichEnvVar = "DVT_NEVER_RUN_SN_WHICH";

	public static final String irunLocationCommand = "irun -location -nolog -nohistory";
	public static final String irunVersionCommand = "irun -version -nolog -nohistory";
	public static final String xrunLocationCommand = "xrun -location -nolog -nohistory";
	public static final String xrunVersionCommand = "xrun -version -nolog -nohistory";

	public static final String snWhichCommand = "sn_which.sh specman.h";

	/**
	 * Strips the leading label from a trimmed location line; whitespacePattern then removes all
	 * remaining whitespace, including any inside the path.
	 */
	private static final Pattern locationPattern = Pattern.compile("^Location of installation:");
	private static final Pattern whitespacePattern = Pattern.compile("\\s+");
	/**
	 * Captures the version after the run tool name, in any case: a line "TOOL: xrun 20.09-s003"
	 * gives "20.09-s003", while a version lacking the -s part does not match.
	 */
	private static final Pattern versionPattern = Pattern.compile("TOOL:\\s+(?:[ix])run\\s+([0-9]+\\.[0-9]+-s[0-9]+)", Pattern.CASE_INSENSITIVE);
	private static final int DEFAULT_TIMEOUT_MILLIS = 20_000;
	private static final int timeoutMillis;
	/**
	 * From java.io.tmpdir, or null when that property is unset, is not a directory or cannot be
	 * read; handed as it is to every DVTProcessRunner.
	 */
	public static final File tempDir = tempDirectory();

	private static File tempDirectory() {
		try {
			String tempDirStr = System.getProperty("java.io.tmpdir");
			if (tempDirStr == null) {
				return null;
			}
			File tempDir = new File(tempDirStr);
			if (!tempDir.isDirectory()) {
				return null;
			}
			return tempDir;
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
			return null;
		}
	}

	/**
	 * Volatile so a thread that sees a non-null instance also sees its fields fully built.
	 */
	private static volatile DVTExternalProgramOutputCache instance;
	private static final Object instanceLock = new Object();
	/**
	 * Read only by the constructor, so a change made after the instance exists starts no new
	 * queries.
	 */
	private static Set<LanguageKind> languageKinds = EnumSet.of(LanguageKind.E, LanguageKind.SLN, LanguageKind.VLOG, LanguageKind.VHDL);

	public static DVTExternalProgramOutputCache getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				instance = new DVTExternalProgramOutputCache();
			}
		}
		return instance;
	}

	public static synchronized void setLanguageKinds(Set<LanguageKind> languageKinds) {
		DVTExternalProgramOutputCache.languageKinds = languageKinds;
		getInstance();
	}

	private Map<String/*command line*/, DVTExternalProgram> programs = new ConcurrentHashMap<>();

	static {
		int timeout = DEFAULT_TIMEOUT_MILLIS;
		try {
			// An unparsable value throws, is logged, and leaves the 20-second default; a negative
			// value is kept as given.
			String s = System.getenv(DVTExternalProgramOutputCache.timeoutEnvVar);
			if (s != null) {
				timeout = Integer.parseInt(s);
			}
			// 0 means no practical limit: Integer.MAX_VALUE milliseconds, about 24.8 days.
			if (timeout == 0) {
				timeout = Integer.MAX_VALUE;
			}
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
		}
		timeoutMillis = timeout;
	}

	private DVTExternalProgramOutputCache() {
		// The four location and version queries need E or VLOG, the sn_which lookup needs E; all
		// start at once on their own threads, so construction never waits for them.
		if (languageKinds.contains(LanguageKind.E) || languageKinds.contains(LanguageKind.VLOG)) {
			// Location parser: takes the first line starting with the label, so "Location of
			// installation: /opt/tool" gives "/opt/tool"; with no such line value stays null.
			// Unlike collectResult, the exit code is not checked.
			DVTExternalProgram.start(irunLocationCommand, timeoutMillis, programs, (p, r) -> {
				for (String line : DVTStringUtil.split2(DVTStringUtil.newlinePattern, r.getOutput())) {
					if (line.trim().startsWith("Location of installation:")) {
						String path = line.trim();
						path = DVTStringUtil.replaceFirst2(locationPattern, path, "");
						p.result.value = DVTStringUtil.replaceAll2(whitespacePattern, path, "");
						break;
					}
				}
			});

			// Version parser: group 1 of the first matching line becomes the value; the exit code
			// is ignored here too.
			DVTExternalProgram.start(irunVersionCommand, timeoutMillis, programs, (p, r) -> {
				for (String line : DVTStringUtil.split2(DVTStringUtil.newlinePattern, r.getOutput())) {
					Matcher m = versionPattern.matcher(line);
					if (m.find()) {
						p.result.value = m.group(1);
						break;
					}
				}
			});

			DVTExternalProgram.start(xrunLocationCommand, timeoutMillis, programs, (p, r) -> {
				for (String line : DVTStringUtil.split2(DVTStringUtil.newlinePattern, r.getOutput())) {
					if (line.trim().startsWith("Location of installation:")) {
						String path = line.trim();
						path = DVTStringUtil.replaceFirst2(locationPattern, path, "");
						p.result.value = DVTStringUtil.replaceAll2(whitespacePattern, path, "");
						break;
					}
				}
			});

			DVTExternalProgram.start(xrunVersionCommand, timeoutMillis, programs, (p, r) -> {
				for (String line : DVTStringUtil.split2(DVTStringUtil.newlinePattern, r.getOutput())) {
					Matcher m = versionPattern.matcher(line);
					if (m.find()) {
						p.result.value = m.group(1);
						break;
					}
				}
			});
		}

		if (languageKinds.contains(LanguageKind.E)) {
			DVTExternalProgram.start(snWhichCommand, timeoutMillis, programs, null);
		}
	}

	/**
	 * Synchronized so that two callers with the same new command start it only once. The lookup
	 * trims the line, matching the key that start stores.
	 */
	public synchronized DVTExternalProgram getProgram(String commandLine) {
		DVTExternalProgram result = programs.get(commandLine.trim());
		if (result == null) {
			// start stores the program even when it makes no thread, so this second lookup always
			// finds an entry.
			DVTExternalProgram.start(commandLine, timeoutMillis, programs, null);
			result = programs.get(commandLine.trim());
		}
		return result;
	}

	public static class DVTExternalProgram {
		public static class Result {
			public String value;
			private String error;
			private boolean timedOut;
			private boolean done;

			@Override
			public String toString() {
				return "[" + "value=" + value + ", error=" + error + ", timedout=" + timedOut + ", done=" + done + "]";
			}

			public boolean isValid() {
				if (!done) {
					return false;
				}
				if (timedOut) {
					return false;
				}
				if (error != null) {
					return false;
				}
				if (value == null) {
					return false;
				}
				return true;
			}

			public String getStatus() {
				if (!done) {
					return "not finished";
				}
				if (timedOut) {
					return "timed out";
				}
				if (error != null) {
					return "error: " + error;
				}
				if (value == null || value.isEmpty()) {
					return "null value";
				}
				return "valid";
			}

			public boolean isDone() {
				return done;
			}
		}

		private String commandLine;
		protected Result result = new Result();
		private boolean waitRequested;
		private Thread thread;
		private DVTProcessRunner runner;

		/**
		 * The program goes into the map before its thread starts, so a lookup right after start
		 * finds it; a non-null c replaces the default output handling, and an existing entry for
		 * the same line is overwritten.
		 */
		private static void start(String command, int timeoutMillis, Map<String, DVTExternalProgram> map, BiConsumer<DVTExternalProgram, DVTProcessRunner> c) {
			DVTExternalProgram p = new DVTExternalProgram(command, timeoutMillis) {
				@Override
				protected void collectResult(DVTProcessRunner r) {
					if (c != null) {
						c.accept(this, r);
					} else {
						super.collectResult(r);
					}
				}
			};
			map.put(command.trim(), p);
			// No thread is made for an empty line or a disabled sn_which command; such a program
			// is stored but never runs, and for an empty line done stays false.
			if (p.thread == null) {
				return;
			}
			p.thread.start();
		}

		private DVTExternalProgram(String commandLine, int timeoutMillis) {
			this.commandLine = commandLine;
			String command = commandLine.trim();
			if (command == null || command.length() == 0) {
				DVTLogger.INSTANCE.logError(new IllegalArgumentException("Trying to get the output of an empty commandline."));
			} else if (new Boolean(System.getenv(DVTExternalProgramOutputCache.neverRunSnWhichEnvVar)) && command.contains("sn_which")) {
				String error = "DVT_NEVER_RUN_SN_WHICH is set so not running: " + command;
				DVTLogger.INSTANCE.logInfo(error);
				result.done = true;
				result.error = error;
			} else {
				thread = new Thread(command) {
					@Override
					public void run() {
						try {
							runner = new DVTProcessRunner(command, DVTExternalProgramOutputCache.tempDir);
							DVTLogger.INSTANCE.logDebug("[EXTERNAL PROGRAM OUTPUT] '" + commandLine + "' started running");
							runner.run(null, timeoutMillis);
							DVTLogger.INSTANCE.logDebug("[EXTERNAL PROGRAM OUTPUT] '" + commandLine + "' finised running");
							collectResult(runner);
						} catch (DVTProcessRunner.TimeoutException e) {
							result.timedOut = true;
							DVTLogger.INSTANCE.logDebug("[EXTERNAL PROGRAM OUTPUT] '" + commandLine + "' timed out");
						} catch (Exception e) {
							result.error = e.getMessage();
							DVTLogger.INSTANCE.logInfo("[EXTERNAL PROGRAM OUTPUT] '" + commandLine + "' error occured: " + e.getMessage());
						} finally {
							// In finally, so done is set after a timeout, an error or a normal
							// finish alike.
							result.done = true;
						}
						DVTLogger.INSTANCE.logDebug("[EXTERNAL PROGRAM OUTPUT] '" + commandLine + "' done: " + result.toString());
					}
				};
			}
		}

		/**
		 * Output is trimmed and an empty one becomes null; a non-zero exit stores the error output
		 * as error, so exit code 1 makes isValid false even with output present.
		 */
		protected void collectResult(DVTProcessRunner runner) {
			result.value = runner.getOutput();
			if (result.value != null) {
				result.value = result.value.trim();
				if (result.value.isEmpty()) {
					result.value = null;
				}
			}
			if (runner.getExitCode() != 0) {
				result.error = runner.getErrorOutput();
			}
		}

		/**
		 * With infinite true, checks done every 100 ms until the run finishes, ignoring
		 * interrupts; with false, returns the current result at once, possibly not done.
		 */
		public Result waitForResult(boolean infinite) {
			waitRequested = true;
			while (infinite && !result.done) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			return result;
		}

		public String getCommandLine() {
			return commandLine;
		}

		boolean isDone() {
			return result.done;
		}

		boolean isWaitRequested() {
			return waitRequested;
		}
	}

	/**
	 * Returns the live map, not a copy, so programs started later show up in it.
	 */
	public Map<String, DVTExternalProgram> getPrograms() {
		return programs;
	}

}
