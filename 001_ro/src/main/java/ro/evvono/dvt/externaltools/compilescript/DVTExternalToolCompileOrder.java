/*
 * Resolves the dvt_sim_compile_file_list variable into the compile-ordered files of the current
 * VHDL project, one line per file giving syntax id, library and path. With no argument it covers
 * the whole project; an argument names one file, optionally prefixed by "comp_deps:" to set the
 * dependency mode flag passed to RfMixedLangManager. targetFile and compDepsMode hold per-call
 * state and are reset at the start of every getCompileFileList, so overlapping calls on one
 * instance share them.
 */
package ro.evvono.dvt.externaltools.compilescript;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IDynamicVariable;

import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.externaltools.DVTProjectEnhancedDynamicVariableResolver;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.QFileCompileInfo;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;

public class DVTExternalToolCompileOrder extends DVTProjectEnhancedDynamicVariableResolver {

	private static final String COMP_DEPS_PREFIX = "comp_deps";

	private static final String VARIABLE_NAME = "dvt_sim_compile_file_list";
	/**
	 * Prefix for error messages that name the variable, for example "Cannot resolve
	 * ${dvt_sim_compile_file_list}: " followed by the cause.
	 */
	private static final String ERROR_PREFIX = "Cannot resolve ${" + VARIABLE_NAME + "}: ";


	private String targetFile;
	private boolean compDepsMode;

	@Override
	public String resolveValue(IDynamicVariable variable, String argument)
			throws CoreException {
		// Any failure is logged, then rethrown as a CoreException with ERROR status whose message
		// is the prefix plus the cause's message.
		try {
			return getCompileFileList(argument);
		} catch (Exception t) {
			String errorMessage = ERROR_PREFIX + t.getMessage();
			DVTLogger.INSTANCE.logError(t);
			throw new CoreException(new Status(IStatus.ERROR,	"ro.evvono.dvt", errorMessage, null));
		}
	}

	/**
	 * Returns one line per compiled file: syntax id, library and path, in compile order.
	 */
	public String getCompileFileList(String argument) throws Exception {
		// Clears the state a previous argument left behind, so a "comp_deps:" flag from an earlier
		// call does not carry over.
		resetState();
		final IProject project = getProject();
		
		if (project == null) {
			throw new Exception ("unable to infer project.");
		}
		
		// Requires an accessible project with a file system location; parseArgument resolves
		// relative paths against that location.
		if (!project.isAccessible() || project.getLocation() == null) {
			throw new Exception ("project '" + project.getName() + "' is not accessible.");
		}
		
		if (!DVTNature.hasNature(project, "ro.evvono.vhdldt.VhdlNature")) {
			throw new Exception ("'" + project.getName() + "' is not a VHDL project.");
		}
		
		String errorMessage;
		List<QFileCompileInfo> allCompileInfo = null;

		if (argument == null) {
			// A null parser path requests the whole project, and compDepsMode is still false here
			// because only parseArgument sets it.
			allCompileInfo = RfMixedLangManager.getInstance().getQFileCompileInfos(project, null, true, compDepsMode);
			
			if (allCompileInfo == null) {
				errorMessage = "project '" + project.getName() + "' has not been built by DVT (no compile info available)";
			} else {
				errorMessage = "";
			}
		} else {
			parseArgument(argument);
			allCompileInfo = RfMixedLangManager.getInstance().getQFileCompileInfos(project, new ParserPath(targetFile), true, compDepsMode);
			
			if (allCompileInfo == null) {
				errorMessage =  "file '" + targetFile + "' has not been built by DVT (no compile info available)";
			} else {
				errorMessage = "";
			}
		}
		
		if (allCompileInfo == null) {
			throw new Exception(errorMessage);
		}
		
		// Each line reads "<syntax id> <library> <path>", and the lines are joined with "\n" and
		// no trailing newline, so an empty list gives "".
		return allCompileInfo.stream()
				.map(compInfo -> compInfo.getSyntax().id + " " + compInfo.getLibrary() + " " + compInfo.getPath())
				.collect(Collectors.joining("\n"));
	}

	private void resetState() {
		targetFile = null;
		compDepsMode = false;
	}

	private void parseArgument(String argument) throws Exception {
		if (argument == null) {
			return;
		}
		
		String pathString = argument;
		// Strips the prefix only when the text before the first colon is exactly "comp_deps":
		// "comp_deps:src/a.vhd" sets the flag and leaves "src/a.vhd", while "C:\a.vhd" is kept
		// whole.
		int colonIndex = pathString.indexOf(':');
		if (colonIndex != -1) {
			if (COMP_DEPS_PREFIX.equals(pathString.substring(0, colonIndex))) {
				compDepsMode = true;
				pathString = pathString.substring(colonIndex + 1); // colonIndex + 1 == length of COMP_DEPS_PREFIX prefix + ':'
			}
		}
		
		IPath targetPath = Path.fromOSString(pathString);
		
		// A relative path is appended to the project location: "src/a.vhd" in a project at /w/p
		// becomes /w/p/src/a.vhd.
		if (!targetPath.isAbsolute()) {
			targetPath = this.getProject().getLocation().append(targetPath);
		}
		
		// Error messages quote the path as it was given, after the prefix is stripped, not the
		// resolved absolute path.
		if (!targetPath.toFile().exists()) {
			throw new Exception("argument path '" + pathString + "' does not exist!");
		}
		
		if (!targetPath.toFile().isFile()) {
			throw new Exception("argument path '" + pathString + "' is not a file!");
		}
		
		// Stored as an OS-specific string, from which getCompileFileList builds the ParserPath.
		targetFile = targetPath.toOSString();
	}
}
