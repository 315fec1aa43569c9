package ro.evvono.dvt.externaltools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.ui.console.TextConsole;

/**
 * Keeps the language delegates of the external tools and, for each console that shows a tool's
 * output, the tool settings and the output patterns applied to it.
 */
public class ExternalToolsModelManager {

	/**
	 * Output patterns applied to each console.
	 */
	public static final Map<TextConsole, List<ExternalToolsPattern>> fAppliedPatterns = new ConcurrentHashMap<>();

	/**
	 * Output patterns of each console whose matches are reported as problems.
	 */
	public static final Map<TextConsole, List<ExternalToolsPattern>> fAppliedProblemsPatterns = new ConcurrentHashMap<>();

	private static final ExternalToolsModelManager INSTANCE = new ExternalToolsModelManager();

	/**
	 * What a process console was set up with.
	 */
	public static class ProcessConsole {
		public final TextConsole console;
		public final IProject project;
		public final IExternalToolsConfiguration configuration;
		public final ILaunch launch;
		public final int flags;
		public final String workingDirectory;

		/**
		 * Only code of this package creates these records.
		 */
		ProcessConsole(TextConsole console, IProject project, IExternalToolsConfiguration configuration, ILaunch launch,
				int flags, String workingDirectory) {
			this.console = console;
			this.project = project;
			this.configuration = configuration;
			this.launch = launch;
			this.flags = flags;
			this.workingDirectory = workingDirectory;
		}
	}

	/**
	 * A copy-on-write list, because the list itself is handed out: callers can iterate it while
	 * delegates are being added.
	 */
	private final List<IExternalToolsDelegate> fDelegates = new CopyOnWriteArrayList<>();

	private final Map<TextConsole, ProcessConsole> fProcessConsoles = new ConcurrentHashMap<>();

	public static ExternalToolsModelManager getInstance() {
		return INSTANCE;
	}

	public void addExternalToolsDelegate(IExternalToolsDelegate delegate) {
		// Null is ignored. Duplicates are detected by equals, so each delegate is kept once.
		if (delegate != null && !fDelegates.contains(delegate)) {
			fDelegates.add(delegate);
		}
	}

	public List<IExternalToolsDelegate> getExternalToolsDelegates() {
		return fDelegates;
	}

	/**
	 * Ties a console to the tool settings it shows the output of, and applies the settings'
	 * output patterns to it.
	 */
	public void setProcessConsole(TextConsole console, IProject project, IExternalToolsConfiguration configuration,
			ILaunch launch, int flags, String workingDirectory) {
		// A null console records nothing and applies no patterns.
		if (console == null) {
			return;
		}
		// Calling this again for the same console replaces both its record and its applied
		// patterns.
		fProcessConsoles.put(console,
				new ProcessConsole(console, project, configuration, launch, flags, workingDirectory));
		ExternalToolsPattern[] patterns = configuration != null ? configuration.getPatterns() : null;
		// The applied patterns are a fresh mutable list, so editing them leaves the
		// configuration's array untouched. No configuration, or no patterns, gives an empty list.
		fAppliedPatterns.put(console,
				patterns != null ? new ArrayList<>(Arrays.asList(patterns)) : new ArrayList<>());
	}

	public ProcessConsole getProcessConsole(TextConsole console) {
		return fProcessConsoles.get(console);
	}
}
