package ro.evvono.dvt.ai.mcp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public enum ProcessHelperManager {
	INSTANCE;

	/**
	 * Launches the helper script with this JVM's pid as its only argument. Returns null on any
	 * failure (script not found or start error) after logging it, so callers must handle null.
	 */
	public Process startHelperProcess() {
		try {
			String dvtProcessHelperScriptPath = getProcessHelperPath();
			if (dvtProcessHelperScriptPath == null) {
				throw new IllegalStateException("Failed to find DVT Process Helper path.");
			}

			long currentPid = ProcessHandle.current().pid();

			List<String> command = Arrays.asList(dvtProcessHelperScriptPath, String.valueOf(currentPid));
			DVTLogger.INSTANCE.logDebug("Starting helper process: " + dvtProcessHelperScriptPath + " with arguments: "
					+ command);

			ProcessBuilder processBuilder = new ProcessBuilder(command);
			Process subProcess = processBuilder.start();

			DVTLogger.INSTANCE.logDebug("Started helper process with PID: " + subProcess.pid());

			// The watcher drains the helper's output; without it a full pipe buffer could block
			// the helper.
			monitorProcess(subProcess);

			return subProcess;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError("Error starting helper process", e);
			return null;
		}
	}

	/**
	 * Returns the path of the DVT process helper script, looked up under DVT_HOME first and then inside the
	 * ro.evvono.dvt.distro plugin, or null if it cannot be found.
	 */
	private String getProcessHelperPath() {
		// Any os.name containing "win" selects the .bat script; everything else gets the .sh
		// script.
		String osName = System.getProperty("os.name").toLowerCase();
		boolean isWindows = osName.contains("win");
		String scriptFileName = isWindows ? "dvt_process_helper.bat" : "dvt_process_helper.sh";

		String dvtHome = System.getenv("DVT_HOME");
		if (dvtHome != null && !dvtHome.isEmpty()) {
			// compute the path for the dvt_process_helper script
			Path dvtProcessHelperScript = Path.of(dvtHome, "bin", scriptFileName);
			if (Files.exists(dvtProcessHelperScript)) {
				return dvtProcessHelperScript.toString();
			}

			// compute the path for the dvt_process_helper script based on os arch
			String osArch = DVTUtilsCommon.INSTANCE.getOsArchString();
			if (osArch != null) {
				dvtProcessHelperScript = Path.of(dvtHome, "platform", osArch, "bin", scriptFileName);
				if (Files.exists(dvtProcessHelperScript)) {
					return dvtProcessHelperScript.toString();
				}
			}
		}

		// search inside the ro.evvono.dvt.distro plugin for the script using path
		// <plugin_root_path>/../ro.evvono.dvt.distro/scripts/<win|linux>/<script_file_name>
		// the first part of the path can be found from the ro.evvono.dvt plugin
		try {
			// Throws if the ro.evvono.dvt bundle is absent or its URL is not a file URI; the catch
			// turns that into null.
			URL bundleUrl = FileLocator.toFileURL(Platform.getBundle("ro.evvono.dvt").getEntry("/"));
			String workspaceRoot = new File(bundleUrl.toURI()).getParentFile().toString();
			Path dvtProcessHelperScript = Path.of(workspaceRoot, "ro.evvono.dvt.distro", "scripts", isWindows ? "win" : "linux", scriptFileName);
			if (!Files.exists(dvtProcessHelperScript)) {
				return null;
			}
			return dvtProcessHelperScript.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Monitors the subprocess in a separate thread.
	 * Logs its exit event through DVTLogger and drains its output streams.
	 */
	private void monitorProcess(Process process) {
		Runnable watcherTask = () -> {
			int exitCode = -1;

			// Drain stdout to avoid deadlock / blocking
			try (InputStream stdout = process.getInputStream()) {
				byte[] buffer = new byte[1024];
				while (stdout.read(buffer) != -1) {
				}
			} catch (IOException ex) {
			}

			// Drain stderr for same reason
			try (InputStream stderr = process.getErrorStream()) {
				byte[] buffer = new byte[1024];
				while (stderr.read(buffer) != -1) {
				}
			} catch (IOException ex) {
			}

			try {
				// Nothing to wait for if it has already exited
				if (!process.isAlive()) {
					return;
				}

				// Otherwise, block until it exits
				exitCode = process.waitFor();
			} catch (InterruptedException ie) {
				// Restore the interrupt flag and stop monitoring
				Thread.currentThread().interrupt();
				DVTLogger.INSTANCE.logDebug("Helper process monitoring interrupted.");
				return;
			}

			// Log the exit code
			DVTLogger.INSTANCE.logDebug("Helper process exited with code: " + exitCode);
		};

		// Create the watchdog thread
		Thread watcherThread = new Thread(watcherTask, "HelperProcessWatcher-" + process.pid());

		// Set it as a daemon thread so it doesn't block JVM shutdown
		watcherThread.setDaemon(true);

		// Start the thread
		watcherThread.start();
	}
}
