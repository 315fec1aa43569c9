/*
 * Finds a GCC compiler for a project and asks it which directories it searches for C++ includes.
 * The compiler path comes from the project's build configuration when that is set, otherwise from
 * the first executable named gcc on PATH. getIncludePaths runs it in verbose preprocess-only mode
 * on an empty temporary .cpp file and parses the search list it prints.
 */
package ro.evvono.dvt.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.startup.core.DVTLogger;

public class GCCUtils {
	public static String getGccPath(IProject project) {
		String cxx = BuildConfigManager.getCflagsC(project);

		if (cxx != null)
			return cxx;

		return findExecutable("gcc");
	}

	public static String findExecutable(String name) {
		// Returns null when PATH is unset or no directory holds an executable with exactly this
		// name; no file extension is added.
		String pathEnv = System.getenv("PATH");
		if (pathEnv == null)
			return null;
		String[] paths = pathEnv.split(File.pathSeparator);
		for (String path : paths) {
			File file = new File(path, name);
			if (file.exists() && file.canExecute())
				return file.getAbsolutePath();
		}
		return null;
	}

	public static List<String> getIncludePaths(IProject project) {
		List<String> result = new ArrayList<>();
		String compiler = getGccPath(project);

		if (compiler == null)
			return result;

		String compilerDefines = BuildConfigManager.getCxxStandardFlags(project);

		if (compilerDefines == null)
			compilerDefines = "";

		try {
			File blankFile = File.createTempFile("dvt_c_empty_file", ".cpp");
			// The compiler path stays first, and the configured flags are inserted right after it,
			// ahead of -v.
			List<String> arguments = new ArrayList<>(Arrays.asList(compiler, "-v", "-E", "-x", "c++", blankFile.getAbsolutePath()));
			// The configured flags are split into separate arguments, as the C/C++ build passes them.
			arguments.addAll(1, Arrays.asList(DebugPlugin.parseArguments(compilerDefines)));
			// With -v, gcc prints its include search list to standard error, which is why the
			// error output is parsed.
			DVTProcessRunner gccRunner = new DVTProcessRunner(arguments.toArray(new String[arguments.size()]));
			gccRunner.run(new NullProgressMonitor());

			// get result of compilation
			String newConsoleOutput = gccRunner.getErrorOutput();

			// capture include directories reported by the compiler
			String[] lines = newConsoleOutput.split("\\r?\\n");
			boolean foundPrint = false;

			// Every line after either header is tried as a directory. Lines that are not readable
			// directories, such as the closing line of the list, are dropped, so no end marker is
			// checked.
			for (String currentLine : lines) {
				if (currentLine.equals("#include <...> search starts here:") || currentLine.equals("#include \"...\" search starts here:"))
					foundPrint = true;
				else if (foundPrint) {
					File tempLocation = new File(currentLine.trim());

					if (tempLocation.isDirectory() && tempLocation.canRead())
						result.add(tempLocation.getAbsolutePath());
				}
			}

			blankFile.delete();
		} catch (IOException exception) {
			DVTLogger.INSTANCE.logError(exception);
		}

		return result;
	}
}
