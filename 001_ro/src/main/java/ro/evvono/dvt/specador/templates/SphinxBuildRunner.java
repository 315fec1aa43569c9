/*
 * Runs the external documentation build after sources are generated, except for RST output, which
 * counts as success at once. It launches make, or make.bat through cmd.exe on Windows, with the
 * output format as target in the output directory. runBuild reads the merged output line by line.
 * It stops on cancellation or a failed license check and advances progress when the writing phase
 * starts and when output ends. The process exit code is stored on the monitor and decides the
 * result.
 */
package ro.evvono.dvt.specador.templates;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.specador.SpecadorProgressMonitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.utils.DVTProfilingUtils;
import ro.evvono.dvt.utils.ProgressPrinter;
import ro.evvono.dvt.wizards.specador.SpecadorManager;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.dvt.wizards.specador.SpecadorPreviewListener;

/**
 * Runs the Sphinx build process.
 */
public class SphinxBuildRunner {
	
	private final SpecadorModel model;
	private final SpecadorProgressMonitor progressMonitor;
	/**
	 * When true, progress advances by plain units and unprinted output is buffered for a failure
	 * dialog. When false, it uses the Sphinx monitor steps, subtask labels and the project build
	 * console.
	 */
	private final boolean interactive;

	public SphinxBuildRunner(SpecadorModel model, SpecadorProgressMonitor progressMonitor, boolean interactive) {
		this.model = model;
		this.progressMonitor = progressMonitor;
		this.interactive = interactive;
	}
	
	/**
	 * Runs the Sphinx build process.
	 *
	 * @return true if the build completed successfully, false otherwise e.g. due to cancellation or errors.
	 */
	public boolean runBuild() {
		try {
			// If we created rst files, we don't need a build process, we finished generating docs
			if (model.getOutputFormat() == SpecadorModel.OutputFormat.RST) {
				return true;
			}
			
			String outputFormat = model.getOutputFormat().toConsole();
			
			List<String> command;
			if (DVTProfilingUtils.isWindows()) {
				// A batch file cannot be started directly as a process on Windows, so it goes
				// through cmd.exe /c.
				command = Arrays.asList("cmd.exe", "/c", "make.bat", outputFormat);
			} else {
				command = Arrays.asList("make", outputFormat);
			}
			
			ProcessBuilder processBuilder = new ProcessBuilder(command);
			processBuilder.directory(new File(model.getOutputPath()));
			// Merging stderr into stdout lets the single reader below drain both, so the child
			// cannot stall on a full error pipe.
			processBuilder.redirectErrorStream(true);
			if (!BuildConfigManager.isInitialized() || DVTStartupConstants.buildRunning.get()) {
				processBuilder.environment().put("NO_COLOR", "true");
			}
			Process process = processBuilder.start();
			
			if (!interactive) {
				progressMonitor.subTask("Sphinx - reading sources");
				
			}
			try (InputStream is = process.getInputStream()) {
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String line = null;
				boolean writingPhase = false;
				boolean missingHyperreference = false;
				StringBuilder errorMsgs = new StringBuilder();
				// Cancellation is only noticed when the child prints a line. Because && binds
				// tighter than ||, the license is checked only when defaults are not applied.
				while ((line = br.readLine()) != null) {
					// Stop the build if the job was canceled or the license check fails
					if (progressMonitor.isCanceled() || !model.areDefaultsApplied() && !SpecadorManager.checkLicense(model.getProject())) {
						ProgressPrinter.INSTANCE.printProgressRaw(model.getProject(), SpecadorConstants.cancelGenerateDocumentation);
						process.destroy();
						return false;
					}
					
					// A line containing both markers is wrapped twice, first as an error and then
					// as a warning.
					if (!BuildConfigManager.isInitialized()) {
						if (line.contains("ERROR: ")) {
							line = SpecadorConstants.getMessage(SpecadorConstants.errorMessage, line);
						}
						if (line.contains("WARNING: ")) {
							line = SpecadorConstants.getMessage(SpecadorConstants.warningMessage, line);
						}
					}
					
					// The flag ensures the writing-phase progress step is taken once, at the first
					// HTML or LaTeX writing marker.
					if (!writingPhase && (line.startsWith("writing output... [") || line.startsWith("The LaTeX files are in build/latex."))) {
						writingPhase = true;
						if (interactive) {
							progressMonitor.worked(1);
						} else {
							progressMonitor.workedSphinx();
							progressMonitor.subTask("Sphinx - writing output");
						}
					}
					
					// For PDF build only, keep latex warnings about missing hyperreferences out of the console.
					if (model.isPdfFormat()) {
						// Suppression lasts from a hyper reference warning to the next blank line,
						// so the warning's continuation lines are hidden too.
						if (line.startsWith("LaTeX Warning: Hyper reference ")) {
							missingHyperreference = true;
						} else if (line.isBlank()) {
							missingHyperreference = false;
						}
					}

					// Lines that are not printed are appended to errorMsgs with no separator
					// between them. That buffer is only logged on an interactive failure.
					if (!interactive && !missingHyperreference && !line.isBlank()) {
						DVTBuildConsoleRegistry.getConsole(model.getProject()).printLine(line);
					} else {
						errorMsgs.append(line);
					}
				}
				
				if (interactive) {
					progressMonitor.worked(1);
				} else {
					progressMonitor.workedSphinx();
				}

				// waitFor comes after the stream reaches its end. An InterruptedException here
				// lands in the catch below, which does not set an exit code.
				int exitCode = process.waitFor();
				progressMonitor.setExitCode(exitCode);
				if (exitCode == 0) {
					return true;
				} else {
					// The failure report depends on the mode: if the preview closed during a
					// defaults run, only a log entry is written. A non-interactive run reports to
					// the project, and an interactive run shows a dialog and logs the buffered
					// output.
					if (model.areDefaultsApplied() && !SpecadorPreviewListener.INSTANCE.isRegistered()) {
						DVTLogger.INSTANCE.logError("Specador failed with exit code: " + exitCode + ". HTML Preview view was closed before the build completed!");
					} else if (!interactive) {
						SpecadorManager.INSTANCE.logError(model.getProject(), new Exception("Sphinx build failed with exit code: " + exitCode));
					} else {
						SpecadorManager.displayFailMessage("Specador failed with exit code: " + exitCode);
						DVTLogger.INSTANCE.logError(errorMsgs.toString());
					}
					return false;
				}
			} catch (Exception ex) {
				SpecadorManager.INSTANCE.logError(model.getProject(), new Exception("Error reading Sphinx process output", ex));
				return false;
			}
		} catch (IOException ex) {
			SpecadorManager.INSTANCE.logError(model.getProject(), new Exception("Failed to start Sphinx build process", ex));
			progressMonitor.setExitCode(1);
			return false;
		} catch (Exception ex) {
			SpecadorManager.INSTANCE.logError(model.getProject(), ex);
			progressMonitor.setExitCode(1);
			return false;
		}
	}
}
