/*
 * Runs one Emacs function in batch mode on one file as a user-visible Eclipse job. The constructor
 * fixes the file and function and derives the job name from them. The run method merges the
 * project's environment variables and starts Emacs through the shell line that makeCmdLine builds.
 * It wraps the process in a debug launch with output capture and polls until the process ends or
 * the user cancels, then refreshes the file. A project-local .dvt/verilog-mode.el is loaded when
 * present; otherwise Emacs starts with -user. Core errors are reported on the UI thread, and other
 * exceptions are logged.
 */
package ro.evvono.vlogdt.emacs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.externaltools.ExternalToolsUtil;
import ro.evvono.dvt.externaltools.ui.ExternalToolsMessages;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTExceptionHandler;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public class EmacsJob extends Job {

	private IFile fFile;
	private String fFunction;

	/**
	 * The {function} and {file} placeholders are filled in by getJobName.
	 */
	private static String RUNNING_EMACS = "[emacs] function '{function}' for file '{file}'";

	public EmacsJob(IFile file, String function) {
		super("");

		fFile = file;
		fFunction = function;

		// The name is derived only after both fields are set, because getJobName reads both of
		// them.
		setName(getJobName());
		setPriority(Job.SHORT);
		setUser(true);
	}

	private String getJobName () {
		// quoteReplacement keeps any $ or backslash in the function or file name literal, so a
		// file named a$1.v stays a$1.v in the job name.
		return RUNNING_EMACS.replaceAll("\\{function\\}", Matcher.quoteReplacement(fFunction))
				.replaceAll("\\{file\\}", Matcher.quoteReplacement(fFile.getName()));
	}

	@Override
	public boolean shouldSchedule() {
		// A job that lacks a file or a function is never scheduled.
		if (fFile == null || fFunction == null) return false;

		return true;
	}

	@Override
	public boolean shouldRun() {
		return true;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		IStatus status = Status.OK_STATUS;
		Process process = null;
		try { // main try


			// Checking cancellation before any work lets a job cancelled while queued return at
			// once.
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			// activates the debug UI plugin
			DebugUIPlugin.getDefault();

			// The project's merged build-configuration variables become the entire environment of
			// the Emacs process.
			Map<String, String> varList = BuildConfigManager.getMergedEnvVars(fFile.getProject());

			List<String> envList = ExternalToolsUtil.makeEnv(varList);
			String [] envp = new String[envList.size()];

			process = DebugPlugin.exec(makeCmdLine(), null, envList.toArray(envp));

			IProcess process2 = null;
			ILaunch launch = null;
			ILaunchManager launchManager = null;

			// The launch has no configuration and exists only to host the process; the capture
			// attribute asks the debug framework to record its output.
			launch = new Launch( null, "run", null); // //$NON-NLS-1$


			launch.setAttribute(
					DebugPlugin.ATTR_CAPTURE_OUTPUT,
					"true"); // //$NON-NLS-1$

			launchManager = DebugPlugin.getDefault().getLaunchManager();

			if (process != null) {
				// The total work is unknown, so the monitor only receives one tick per poll.
				monitor.beginTask(getJobName(), IProgressMonitor.UNKNOWN);

				process2 =  DebugPlugin.newProcess(launch, process, getJobName());
			}


			if (process != null && process2 != null) {
				launch.addProcess(process2);
				launchManager.addLaunch(launch);
				// join with process
				while (!process2.isTerminated()) {
					try {

						if (!monitor.isCanceled()) {
							monitor.worked(1);
							Thread.sleep(100);
						} else {
							process2.terminate();
							break;
						}

					} catch (InterruptedException e) {
						status = Status.CANCEL_STATUS;
					}
				}

				// Emacs rewrites the file on disk, so the workspace resource is refreshed at depth
				// zero; a cancellation during the refresh is ignored.
				try {
					// we need to refresh the file once everything finished
					fFile.refreshLocal(IFile.DEPTH_ZERO, monitor);
				} catch (OperationCanceledException e) {
				}
			} else {
				// If the process could not be wrapped, the raw process is destroyed and a
				// CoreException is raised for the handler below.
				if (process != null) {
					process.destroy();
				}
				throw new CoreException(new Status(IStatus.ERROR,
						"ro.evvono.dvt", 150,
						ExternalToolsMessages.ProgramLaunchDelegate_4, null));
			}
		} // main try
		catch (final CoreException ce) {
			// The error is reported asynchronously on the UI thread, and the job's returned status
			// is left as it was.
			final Display display = PlatformUI.getWorkbench().getDisplay();
			display.asyncExec(new Runnable() {

				@Override
				public void run() {
					DVTExceptionHandler.handle(
							ce, "Internal error",
							new StringBuilder("DVT encountered an internal error while ")
							.append(getJobName()).toString());
				}
			});

		} catch (Exception e){
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// The streams are closed and the process destroyed on every exit path, including after
			// normal termination.
			if (process != null) {
				DVTUtilsCommon.INSTANCE.closeClosable(process.getOutputStream());
				DVTUtilsCommon.INSTANCE.closeClosable(process.getInputStream());
				DVTUtilsCommon.INSTANCE.closeClosable(process.getErrorStream());
				process.destroy();
			}
			monitor.done();
		}
		return status;
	}


	private String[] makeCmdLine() {
		// On Windows the line runs through cmd /c and elsewhere through sh -c; the whole Emacs
		// call is a single argument to that shell.
		final boolean winOS = System.getProperty("os.name").startsWith("Windows");

		List<String> commandLine = new ArrayList<>();

		String execution = ""; /*$NON-NLS-1$*/

		if (winOS) {
			commandLine.add("cmd"); /*$NON-NLS-1$*/
			commandLine.add("/c"); /*$NON-NLS-1$*/
		} else {
			commandLine.add("sh"); /*$NON-NLS-1$*/
			commandLine.add("-c"); /*$NON-NLS-1$*/
		}

		// With a project-local file, the line looks like: emacs --batch --no-site-file -l
		// '/p/.dvt/verilog-mode.el' '/p/a.v' -f verilog-batch-auto.
		if (getCustomElPath() != null) {
			execution += new StringBuilder().append(getEmacsCommand()).append(" --batch --no-site-file -l ")
					.append(quoteArg(getCustomElPath(), winOS)).append(" ")
					.append(quoteArg(fFile.getLocation().toOSString(), winOS)).append(" -f ")
					.append(fFunction).toString();
		} else {
			// Without it, -user is set to the current OS user name, so Emacs loads that user's
			// init file.
			execution += new StringBuilder().append(getEmacsCommand()).append(" -user ")
					.append(quoteArg(System.getProperty("user.name"), winOS))
					.append(" --batch ").append(quoteArg(fFile.getLocation().toOSString(), winOS))
					.append(" -f ").append(fFunction).toString();
		}

		commandLine.add(execution);

		return commandLine.toArray(new String[commandLine.size()]);
	}

	/**
	 * On Windows, double quotes are stripped before wrapping in double quotes. Elsewhere, each
	 * single quote becomes '\'' to close, escape and reopen the quoting, so it's becomes
	 * 'it'\''s'.
	 */
	private static String quoteArg(String arg, boolean winOS) {
		if (winOS) {
			return "\"" + arg.replace("\"", "") + "\"";
		}
		return "'" + arg.replace("'", "'\\''") + "'";
	}

	/**
	 * Returns null when the project or its location is missing, or when .dvt/verilog-mode.el does
	 * not exist under the project root; makeCmdLine calls this twice.
	 */
	private String getCustomElPath (){
		IProject project = fFile.getProject();

		if (project == null) return null;

		IPath location = project.getLocation();

		if (location == null) return null;


		location = location.append(".dvt").append("verilog-mode.el");

		if (!location.toFile().exists() ){ return null; }


		return location.toOSString();
	}

	private String getEmacsCommand (){
		// The command is read from the plugin preferences on every call and goes into the shell
		// line unquoted.
		return DVTPlugin.getInstance().getPreferenceStore().getString("emacs.command");
	}
}
