package ro.evvono.dvt.node;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Starts NodeJS runtimes and keeps them running: the output of each runtime is handed to its
 * configuration line by line and logged to its log file, and a runtime that dies is started again
 * as many times as its configuration allows.
 */
public enum NodeJSManager {
	INSTANCE;

	/**
	 * A started runtime: its process, log file and the restarts done so far.
	 */
	private static final class Runtime {
		final NodeJSConfiguration configuration;
		/**
		 * Volatile because launch writes it on one thread while stop and the reader read it on
		 * others.
		 */
		volatile Process process;
		volatile File logFile;
		volatile BufferedWriter logWriter;
		/**
		 * Set by stop before the process is destroyed, so the reader treats the end of output as a
		 * stop rather than a death.
		 */
		volatile boolean stopped;
		/**
		 * Touched only by reader threads, each started by the previous one, so Thread.start orders
		 * the accesses without volatile.
		 */
		int retries;

		Runtime(NodeJSConfiguration configuration) {
			this.configuration = configuration;
		}
	}

	private final Map<String, Runtime> runtimes = new ConcurrentHashMap<>();

	/**
	 * Starts the runtime of the configuration; a runtime of the same id still running is stopped
	 * first.
	 */
	public void start(NodeJSConfiguration configuration) {
		// Stopping the old runtime marks it stopped, so its reader will not restart it once the
		// new one is in the map.
		Runtime previous = runtimes.remove(configuration.getRuntimeId());
		if (previous != null) {
			stop(previous);
		}
		Runtime runtime = new Runtime(configuration);
		runtimes.put(configuration.getRuntimeId(), runtime);
		launch(runtime);
	}

	/**
	 * Stops the runtime of the id, without restarting it.
	 */
	public void stop(String runtimeId) {
		// Removed first, so getAndFlushLogFile no longer finds the runtime once stop returns.
		Runtime runtime = runtimes.remove(runtimeId);
		if (runtime != null) {
			stop(runtime);
		}
	}

	/**
	 * @return the log file of the runtime of the id, with all output so far written to it, or null
	 *         when no such runtime was started
	 */
	public File getAndFlushLogFile(String runtimeId) {
		Runtime runtime = runtimes.get(runtimeId);
		if (runtime == null) {
			return null;
		}
		// Read once into a local, because a restart may replace logWriter while this flushes.
		BufferedWriter writer = runtime.logWriter;
		if (writer != null) {
			// Same lock the reader thread holds while writing a line, so a flush never splits a
			// line.
			synchronized (writer) {
				try {
					writer.flush();
				} catch (IOException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}
		return runtime.logFile;
	}

	/**
	 * @return the node binary shipped with the program, else the one on the PATH
	 */
	private static String getNodeBinary() {
		// A null path or any RuntimeException from the provider falls back to the binary on the
		// PATH.
		try {
			String path = NodeBinaryProvider.getPath();
			if (path != null) {
				return path;
			}
		} catch (RuntimeException e) {
			// no bundle around the binary: fall back on the PATH
		}
		return NodeBinaryProvider.BINARY;
	}

	private void launch(Runtime runtime) {
		NodeJSConfiguration configuration = runtime.configuration;
		try {
			List<String> command = new ArrayList<>();
			command.add(getNodeBinary());
			command.addAll(configuration.getArguments());
			// FileWriter opens without append, so every start, restarts included, truncates the
			// log file.
			runtime.logFile = new File(configuration.getLogFilePath());
			runtime.logWriter = new BufferedWriter(new FileWriter(runtime.logFile, StandardCharsets.UTF_8));
			// stderr is merged into stdout, so one reader sees all output and the process never
			// blocks on an unread error pipe.
			runtime.process = new ProcessBuilder(command).redirectErrorStream(true).start();
		} catch (IOException | RuntimeException e) {
			configuration.onException(e);
			return;
		}
		// Reached only once the process has started.
		configuration.afterStart();
		Thread reader = new Thread(() -> readOutput(runtime), "NodeJS " + configuration.getRuntimeId());
		// Daemon, so a reader thread never keeps the JVM from exiting.
		reader.setDaemon(true);
		reader.start();
	}

	private void readOutput(Runtime runtime) {
		NodeJSConfiguration configuration = runtime.configuration;
		Process process = runtime.process;
		// Captured once: a restart replaces runtime.logWriter, and this thread must flush the
		// writer it wrote to.
		BufferedWriter writer = runtime.logWriter;
		try (BufferedReader in = new BufferedReader(
				new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				// processOutputLine sees every line, including those kept out of the log.
				configuration.processOutputLine(line);
				if (!configuration.shouldSkipLogLine(line)) {
					synchronized (writer) {
						writer.write(line);
						writer.newLine();
					}
				}
			}
			// Waits after the output ends so that the process has exited before a restart is
			// decided.
			process.waitFor();
		} catch (IOException e) {
			// A read error after stop, for example a stream closed by destroy, is expected and not
			// reported.
			if (!runtime.stopped) {
				configuration.onException(e);
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag and skips the restart logic; the finally block still
			// flushes.
			Thread.currentThread().interrupt();
			return;
		} finally {
			// Runs on every exit path, so buffered lines reach the log file.
			synchronized (writer) {
				try {
					writer.flush();
				} catch (IOException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}
		if (runtime.stopped) {
			return;
		}
		// the process ended on its own
		if (configuration.onKilled() && runtime.retries < configuration.getMaxNoOfRestartRetries()) {
			runtime.retries++;
			configuration.logRetry();
			// The relaunch runs on this thread; the new process gets its own reader, and this
			// thread then ends.
			launch(runtime);
		} else {
			configuration.logFailAndNotify();
		}
	}

	private static void stop(Runtime runtime) {
		runtime.stopped = true;
		// Null when the process never started.
		Process process = runtime.process;
		if (process != null) {
			process.destroy();
		}
	}
}
