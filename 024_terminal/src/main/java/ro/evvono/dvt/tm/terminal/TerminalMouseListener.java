/*
 * Opens a file when the user Ctrl+clicks a path in the terminal. mouseDown schedules a user Job
 * that rebuilds the logical line by joining wrapped rows above and below the clicked row, then
 * regex-extracts the path token under the click column and expands environment variables in it. An
 * absolute path is checked on the file system. Otherwise the last segment is searched for by name
 * across the accessible workspace projects. The resulting file path is passed to GoToInfo and
 * opened; double-click and mouse-up are ignored.
 */
package ro.evvono.dvt.tm.terminal;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.tm.internal.terminal.control.ITerminalMouseListener;
import org.eclipse.tm.terminal.model.ITerminalTextDataReadOnly;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public class TerminalMouseListener implements ITerminalMouseListener {

	// matches a path-like token, optionally prefixed by ~, $, ., \ or / (e.g. ~/a-b+c, ./file)
	private static final String PATH_GROUP_NAME = "PATH";
	/**
	 * The trailing \b makes the match end on a word character, so trailing dots or slashes are
	 * dropped: in "see ./a/b.txt." the token is "./a/b.txt".
	 */
	private static final Pattern PATH_PATTERN = Pattern.compile(
			"(?<" + PATH_GROUP_NAME + ">[~\\$\\.\\\\/]*[\\$\\w-\\\\\\._/+]+\\b)");

	private static final String TERMINAL_JOB = "Opening file from terminal...";

	/** {@inheritDoc} */
	@Override
	public void mouseDoubleClick(ITerminalTextDataReadOnly terminalText, int currentLine, int column, int stateMask) {
		// do nothing
	}

	/** {@inheritDoc} */
	@Override
	public void mouseUp(ITerminalTextDataReadOnly terminalText, int line, int column, int stateMask) {
		// do nothing
	}

	@Override
	public void mouseDown(final ITerminalTextDataReadOnly terminalText, final int currentLine, final int col, int stateMask) {
		// only react to Ctrl+click
		try {
			// Exact equality, so Ctrl combined with Shift or Alt does not trigger the lookup.
			if (stateMask != SWT.CTRL) {
				return;
			}

			if (currentLine < 0 || terminalText == null) {
				return;
			}

			// The row reading and the workspace search run in a Job, outside the mouse event,
			// using the captured final arguments.
			Job terminalJob = new Job(TERMINAL_JOB) {

				@Override
				public IStatus run(IProgressMonitor monitor) {
					try {
						String line = getLineString(terminalText.getChars(currentLine));
						int columnLocal = col;

						// search up for wrapped lines
						int previousLine = currentLine - 1;

						String previousLineString = "";
						// A row flagged as wrapped continues on the next row, so earlier rows are
						// prepended in order; e.g. with row 4 wrapped (80 chars) and a click at
						// column 3 of row 5, columnLocal becomes 83.
						while (previousLine >= 0 && terminalText.isWrappedLine(previousLine)) {
							previousLineString = getLineString(terminalText.getChars(previousLine)) + previousLineString;
							previousLine--;
						}
						if (!previousLineString.isEmpty()) {
							columnLocal += previousLineString.length();
							line = previousLineString + line;
						}

						String nextLineString = "";
						// If the clicked row wraps, following rows are appended for as long as
						// each one also wraps.
						if (terminalText.isWrappedLine(currentLine)) {
							// go to the first wrapped line and start adding
							int currentWrappedLine = currentLine + 1;
							nextLineString += getLineString(terminalText.getChars(currentWrappedLine));

							while (currentWrappedLine <= terminalText.getHeight()
									&& terminalText.isWrappedLine(currentWrappedLine)) {
								currentWrappedLine++;
								nextLineString += getLineString(terminalText.getChars(currentWrappedLine));
							}
							if (!nextLineString.isEmpty()) {
								line += nextLineString;
							}
						}

						// Null means no token covers the click; an empty line or an out-of-range
						// offset yields "" instead, which the empty-path check below cancels.
						String uncheckedPath = getPathAtOffset(line, columnLocal);
						if (uncheckedPath == null) {
							return Status.CANCEL_STATUS;
						}

						// Renames the running job so its progress entry shows the path being
						// opened.
						setName("Opening " + uncheckedPath + " from terminal...");
						IPath path = Path.fromOSString(uncheckedPath);

						String pathString = "";
						if (path.isAbsolute()) {
							pathString = getStringForAbsolutePath(path);
						} else {
							// A leading "~" is dropped, so "~/src/top.sv" is searched in the
							// workspace as "src/top.sv" rather than under a home directory;
							// makeAbsolute only adds a leading separator.
							if (!path.isEmpty() && path.segment(0).equals("~")) {
								path = path.removeFirstSegments(1);
							}
							pathString = getStringForRelativePath(monitor, path.makeAbsolute());
						}
						// Cancels when no existing file was found or the parsed path has no
						// segments.
						if (pathString == null || path.isEmpty()) {
							return Status.CANCEL_STATUS;
						}

						GoToInfo gotoInfo = GoToInfo.of(pathString, 0, 0, 0, "", null);
						gotoInfo.open(null, true);

						return Status.OK_STATUS;
					}catch(OperationCanceledException e) {
						return Status.CANCEL_STATUS;
					} catch (IOException | URISyntaxException | CoreException e) {
						DVTLogger.INSTANCE.logError(e);
						return Status.CANCEL_STATUS;
					}
				}
			};
			// Marks the job as user-initiated so the platform reports its progress to the user.
			terminalJob.setUser(true);
			terminalJob.schedule();
		} catch(Exception e) {
			// terminal internal errors should not include this plugin
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns null when nothing exists at the path or it is a directory, so only regular files are
	 * opened.
	 */
	private String getStringForAbsolutePath(IPath path) throws IOException {
		File resource = new File(path.toOSString());
		if (!resource.exists() || resource.isDirectory()) {
			return null;
		}

		String absolutePath = resource.getAbsolutePath();
		if (absolutePath == null) {
			absolutePath = resource.getCanonicalPath();
		}
		return absolutePath;
	}

	/**
	 * Only the last segment is compared, so "src/top.sv" matches the first file named top.sv met
	 * while walking the accessible projects in order. Returns null when nothing matches or the
	 * search is cancelled.
	 */
	private String getStringForRelativePath(IProgressMonitor monitor, IPath path)
			throws IOException, URISyntaxException, CoreException {
		// A one-element array lets the anonymous visitor hand its result back to this method.
		final IPath[] foundPath = new IPath[1];
		try { // the visitor throws a RuntimeException to stop the traversal once the file is found
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			if (workspace == null) {
				return null;
			}
			IWorkspaceRoot root = workspace.getRoot();
			if (root == null) {
				return null;
			}

			IResourceProxyVisitor visitor = new IResourceProxyVisitor() {

				@Override
				public boolean visit(IResourceProxy proxy) throws CoreException {
					// The monitor is checked on every visited resource; because foundPath is still
					// empty then, cancellation makes this method return null.
					if (monitor.isCanceled()) {
						throw new OperationCanceledException();
					}

					// Returning true for projects and folders makes the walk descend into their
					// children.
					if (proxy.getType() != IResource.FILE) {
						return true;
					}

					if (!path.lastSegment().equals(proxy.getName())) {
						return false;
					}

					// A matching file without a local file-system location is skipped and the
					// search goes on.
					foundPath[0] = proxy.requestResource().getLocation();
					if (foundPath[0] == null) {
						return false;
					}

					throw new RuntimeException();
				}
			};

			IProject[] projects = root.getProjects();
			if (projects == null) {
				return null;
			}

			for (IProject project : projects) {
				if (project.isAccessible()) {
					project.accept(visitor, 0);
					// Reached only when the walk over this project ended without a match, so the
					// next project is tried.
					if (foundPath.length != 1 || foundPath[0] == null) {
						continue;
					}
					return getStringForAbsolutePath(foundPath[0]);
				}
			}
		} catch (RuntimeException e) {
			// The exception thrown on a match lands here, and the stored location is checked again
			// on the file system.
			if (foundPath.length == 1 && foundPath[0] != null) {
				return getStringForAbsolutePath(foundPath[0]);
			}
		}

		return null;
	}

	/**
	 * Null rows become "", so missing rows add no text and do not shift the column.
	 */
	private String getLineString(char[] chars) {
		if (chars == null) {
			return "";
		}
		return new String(chars);
	}

	/*
	 * Returns the path found around the given offset of the line.
	 *
	 * @param  line line of text data
	 */
	public static String getPathAtOffset(String line, int offset) {
		if (line == null || line.isEmpty()) {
			return "";
		}

		// An offset equal to the line length is accepted, so a click just past the last character
		// still counts.
		if (offset < 0 || offset > line.length()) {
			return "";
		}

		return findPath(PATH_PATTERN, line, offset);
	}

	private static String findPath(Pattern pattern, String str, int offset) {
		Matcher m = pattern.matcher(str);
		String uncheckedPath = null;
		while (m.find()) {
			// if the click offset is in the found file group
			if (m.start(PATH_GROUP_NAME) > offset || m.end(PATH_GROUP_NAME) < offset) {
				continue;
			}

			String path = m.group(PATH_GROUP_NAME);
			if (path == null) {
				continue;
			}
			uncheckedPath = path;
			break;
		}

		if (uncheckedPath == null || uncheckedPath.isEmpty()) {
			return null;
		}

		// Environment variables are looked up through BuildConfigManager with the LAST_INVOCATION
		// priority, and the LEAVE_UNREPLACED policy is passed for the substitution.
		uncheckedPath = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(uncheckedPath,
				DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
				(String envVarName) -> {
					return BuildConfigManager.getEnvVarByPolicy(null, envVarName,
							BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.LAST_INVOCATION);
				});
		return uncheckedPath;
	}
}
