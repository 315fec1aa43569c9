package org.eclipse.cdt.managedbuilder.language.settings.providers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.core.language.settings.providers.LanguageSettingsSerializableProvider;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Stand-in for Eclipse CDT's AbstractBuiltinSpecsDetector (org.eclipse.cdt.managedbuilder.core, not
 * on Maven Central): finds the settings built into a compiler by running its command on an empty
 * file of each language and reading what it prints. The command is a template: ${FLAGS} stands for
 * the options (none here) and ${INPUTS} for the file. It runs the first time entries are asked for
 * a configuration, and again when the environment changed.
 */
public abstract class AbstractBuiltinSpecsDetector extends LanguageSettingsSerializableProvider {

	private static final long TIMEOUT_SECONDS = 60;

	/** The environment of the last run, by variable name. */
	protected Map<String, String> environmentMap = new HashMap<>();
	/** The configuration the detector runs for. */
	protected ICConfigurationDescription currentCfgDescription;
	/** Whether the detector ran since its entries were last cleared. */
	protected boolean isExecuted;

	private String fCommand;
	private Map<String, String> fExecutedEnvironment;
	private File fWorkingDirectory;

	public String getCommand() {
		return fCommand;
	}

	public void setCommand(String command) {
		fCommand = command;
	}

	/**
	 * @return the file extension of a language's empty input file
	 */
	protected abstract String getSpecFileExtension(String languageId);

	/**
	 * Reads one line of the compiler's output into entries.
	 */
	protected abstract void parseLine(String line, List<ICLanguageSettingEntry> entries);

	@Override
	public List<ICLanguageSettingEntry> getSettingEntries(ICConfigurationDescription cfgDescription, IResource rc,
			String languageId) {
		if (cfgDescription != null && (!isExecuted || !validateEnvironment())) {
			registerListener(cfgDescription);
		}
		return super.getSettingEntries(cfgDescription, rc, languageId);
	}

	/**
	 * Runs the detector for the configuration.
	 */
	public synchronized void registerListener(ICConfigurationDescription cfgDescription) {
		currentCfgDescription = cfgDescription;
		// Runs at once on the calling thread, unlike CDT, which listens for changes and runs the
		// detection as a background job.
		execute();
	}

	/**
	 * Runs the detector when it has not run yet or the environment changed since.
	 */
	protected void execute() {
		environmentMap = new HashMap<>(System.getenv());
		if (isExecuted && validateEnvironment()) {
			return;
		}
		try {
			startup(currentCfgDescription, null);
			runForEachLanguage(null);
		} catch (CoreException e) {
			// no entries
		} finally {
			isExecuted = true;
			shutdown();
		}
	}

	/**
	 * @return true when the environment is the one of the last run
	 */
	protected boolean validateEnvironment() {
		return environmentMap.equals(fExecutedEnvironment);
	}

	/**
	 * @return the variables of the environment the compiler runs in
	 */
	protected IEnvironmentVariable[] getEnvironmentVariables() {
		List<IEnvironmentVariable> result = new ArrayList<>();
		// The system environment, unlike CDT, which gives the configuration's build environment.
		for (Map.Entry<String, String> variable : System.getenv().entrySet()) {
			result.add(new IEnvironmentVariable() {
				@Override
				public String getName() {
					return variable.getKey();
				}

				@Override
				public String getValue() {
					return variable.getValue();
				}
			});
		}
		return result.toArray(new IEnvironmentVariable[result.size()]);
	}

	/**
	 * Prepares a run: a working directory for the input files.
	 *
	 * @param cwdTracker
	 *            kept for the signature
	 */
	public void startup(ICConfigurationDescription cfgDescription, Object cwdTracker) throws CoreException {
		currentCfgDescription = cfgDescription;
		try {
			fWorkingDirectory = Files.createTempDirectory("cdt-specs").toFile();
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.managedbuilder.core", "Cannot make a working directory", e));
		}
	}

	/**
	 * Runs the command for each language of the scope and keeps what it prints as the language's
	 * entries.
	 */
	protected void runForEachLanguage(IProgressMonitor monitor) throws CoreException {
		if (fCommand == null) {
			return;
		}
		for (String languageId : getLanguageScope()) {
			if (monitor != null && monitor.isCanceled()) {
				return;
			}
			File input = new File(fWorkingDirectory, "spec." + getSpecFileExtension(languageId));
			try {
				Files.write(input.toPath(), new byte[0]);
			} catch (IOException e) {
				continue;
			}
			// Only ${FLAGS} and ${INPUTS} are replaced, ${FLAGS} with nothing; CDT also fills
			// ${COMMAND} and ${EXT} and passes the tool's flags.
			String command = fCommand.replace("${FLAGS}", "").replace("${INPUTS}", input.getAbsolutePath());
			String output = run(splitCommandLine(command));
			if (output == null) {
				continue;
			}
			List<ICLanguageSettingEntry> detected = new ArrayList<>();
			for (String line : output.split("\\r?\\n")) {
				parseLine(line, detected);
			}
			setSettingEntries(languageId, detected);
		}
		fExecutedEnvironment = new HashMap<>(environmentMap);
	}

	/**
	 * Ends a run and removes its working directory.
	 */
	public void shutdown() {
		if (fWorkingDirectory != null) {
			File[] files = fWorkingDirectory.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
			fWorkingDirectory.delete();
			fWorkingDirectory = null;
		}
	}

	private String run(List<String> command) {
		try {
			Process process = new ProcessBuilder(command).directory(fWorkingDirectory).redirectErrorStream(true).start();
			process.getOutputStream().close();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			Thread reader = new Thread(() -> {
				try (InputStream in = process.getInputStream()) {
					in.transferTo(output);
				} catch (IOException e) {
					// the process ended
				}
			});
			reader.start();
			if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
				process.destroyForcibly();
				return null;
			}
			reader.join();
			return output.toString(StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}

	/**
	 * @return the words of a command line; double quotes group words and are dropped
	 */
	private static List<String> splitCommandLine(String commandLine) {
		List<String> words = new ArrayList<>();
		StringBuilder word = new StringBuilder();
		boolean quoted = false;
		boolean inWord = false;
		for (char c : commandLine.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				inWord = true;
			} else if (Character.isWhitespace(c) && !quoted) {
				if (inWord) {
					words.add(word.toString());
					word.setLength(0);
					inWord = false;
				}
			} else {
				word.append(c);
				inWord = true;
			}
		}
		if (inWord) {
			words.add(word.toString());
		}
		return words;
	}
}
