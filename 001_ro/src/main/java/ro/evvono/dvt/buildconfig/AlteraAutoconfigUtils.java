/*
 * Builds a generated build configuration for Quartus designs from their assignment files. Either a
 * revision's .qsf file or every .qip file found under the compilation root is handed to
 * runAutoconfig. runAutoconfig feeds a fresh AlteraAutoconfigModel, first with the additional
 * include folders and then with every set_global_assignment line that readAssignments reads.
 * readAssignments follows included .qip, .qsf and Tcl files and counts the source files assigned.
 * One set of canonical files, shared across the run, keeps each file from being read twice, so
 * include cycles end. The model writes a temporary build file whose content becomes the result,
 * unless no source file was found.
 */
package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.altera.autoconfig.AlteraAutoconfigModel;
import ro.evvono.dvt.buildconfig.BuildConfigParser.AutoConfigParameters;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Auto-config of Quartus (Altera) projects.
 */
public class AlteraAutoconfigUtils {

	/**
	 * The Quartus project files (.qpf) and design settings files (.qsf) found in a compilation
	 * root.
	 */
	public static class QuartusProjectInfo {
		public final File[] projectFiles;
		public final Set<File> designFiles;

		public QuartusProjectInfo(File[] projectFiles, Set<File> designFiles) {
			this.projectFiles = projectFiles;
			this.designFiles = designFiles;
		}
	}

	/** PROJECT_REVISION = "name" in a .qpf file */
	private static final Pattern PROJECT_REVISION_PATTERN = Pattern
			.compile("^\\s*PROJECT_REVISION\\s*=\\s*\"?([^\"\\s]+)\"?", Pattern.MULTILINE);

	/**
	 * @return the revision named by the project file (the last PROJECT_REVISION line wins), or null
	 *         if it names none or cannot be read
	 */
	public static String getRevision(File projectFile) {
		if (projectFile == null)
			return null;
		try {
			String text = new String(Files.readAllBytes(projectFile.toPath()), StandardCharsets.UTF_8);
			String revision = null;
			Matcher matcher = PROJECT_REVISION_PATTERN.matcher(text);
			// Every match overwrites revision, so a file with PROJECT_REVISION = "a" followed by
			// PROJECT_REVISION = "b" gives b. Quotes are optional, and the name stops at
			// whitespace or a quote.
			while (matcher.find())
				revision = matcher.group(1);
			return revision;
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/** One assignment of a .qsf or .qip file: set_global_assignment -name NAME [-library LIB] VALUE */
	private static final Pattern ASSIGNMENT_PATTERN = Pattern.compile("^\\s*set_global_assignment\\s+(.*)$");
	/**
	 * Splits the arguments into tokens: a double-quoted string (group 1, without the quotes), a
	 * braced string (group 2, without the braces), or a bracketed command or any run of non-blank
	 * characters (group 3). For -name VHDL_FILE "my dir/a.vhd" this gives -name, VHDL_FILE and my
	 * dir/a.vhd.
	 */
	private static final Pattern ARGUMENT_PATTERN = Pattern.compile("\"([^\"]*)\"|\\{([^}]*)\\}|(\\[[^\\]]*\\]|\\S+)");
	/** [file join $::quartus(qip_path) a b] and $::quartus(qip_path)/a: paths relative to the file's folder */
	private static final Pattern FILE_JOIN_PATTERN = Pattern.compile("^\\[\\s*file\\s+join\\s+\\$::quartus\\((qip|qsf)_path\\)\\s*(.*)\\]$");
	/**
	 * Matches a leading $::quartus(qip_path) or $::quartus(qsf_path) with an optional slash, so
	 * removing it leaves a path relative to the assigning file's folder.
	 */
	private static final Pattern PATH_VARIABLE_PATTERN = Pattern.compile("^\\$::quartus\\((qip|qsf)_path\\)/?");
	private static final String DEFAULT_LIBRARY = "work";

	/**
	 * Auto-config of a Quartus project: reads the assignments of the revision's .qsf file and of
	 * the .qip files it includes, and writes the source files by library, the search paths (with
	 * the given additional include folders) and the settings into the generated configuration.
	 *
	 * @return OK with the configuration, EMPTY when no source file is assigned, CANCELED or ERROR
	 */
	public static AutoConfigResult runProjectAutoconfig(IProject project, String compilationRootPath, String revision,
			List<String> additionalIncdirs, AutoConfigParameters parameters, boolean debug, IProgressMonitor monitor) {
		List<File> files = new ArrayList<>();
		// The revision's settings file is looked for as <revision>.qsf directly in the compilation
		// root. If it is missing, readAssignments skips it without error, and the run ends as
		// EMPTY.
		files.add(new File(compilationRootPath, revision + ".qsf"));
		return runAutoconfig(project, compilationRootPath, "Quartus project revision " + revision, files,
				additionalIncdirs, parameters, debug, monitor);
	}

	/**
	 * Auto-config from the .qip files found under the compilation root, read as by
	 * {@link #runProjectAutoconfig}.
	 */
	public static AutoConfigResult runQipAutoconfig(IProject project, String compilationRootPath,
			List<String> additionalIncdirs, AutoConfigParameters parameters, boolean debug, IProgressMonitor monitor) {
		List<File> files;
		// Files.walk descends the whole tree, and the matches are sorted so files are read in the
		// same order on every run. UncheckedIOException is caught because the walk stream reports
		// errors met during iteration that way.
		try (Stream<java.nio.file.Path> walk = Files.walk(new File(compilationRootPath).toPath())) {
			files = walk.filter(p -> p.toString().endsWith(".qip") && Files.isRegularFile(p)).sorted()
					.map(java.nio.file.Path::toFile).collect(Collectors.toList());
		} catch (IOException | UncheckedIOException e) {
			DVTLogger.INSTANCE.logError(e);
			return new AutoConfigResult(AutoConfigResult.Status.ERROR, AutoConfigResult.AlgorithmKind.ALTERA)
					.addMessage(e.getMessage());
		}
		return runAutoconfig(project, compilationRootPath, "Quartus qip files", files, additionalIncdirs, parameters,
				debug, monitor);
	}

	private static AutoConfigResult runAutoconfig(IProject project, String compilationRootPath, String title,
			List<File> files, List<String> additionalIncdirs, AutoConfigParameters parameters, boolean debug,
			IProgressMonitor monitor) {
		try {
			// deleteOnExit covers the returns that leave before the explicit delete below: empty,
			// canceled and I/O error.
			File buildFile = File.createTempFile("dvt_quartus_autoconfig", ".build");
			buildFile.deleteOnExit();
			AlteraAutoconfigModel model = new AlteraAutoconfigModel(title, project, compilationRootPath,
					buildFile.getAbsolutePath(), parameters, debug);
			// Additional include folders reach the model before any assignment is read.
			if (additionalIncdirs != null) {
				for (String incdir : additionalIncdirs) {
					model.addSearchPath(Path.fromOSString(incdir));
				}
			}
			int sourceFiles = 0;
			// One set serves the whole run, so a file included by several roots, or by itself, is
			// read only once.
			Set<File> read = new HashSet<>();
			for (File file : files) {
				sourceFiles += readAssignments(model, file, read, monitor);
				// Cancellation is checked after each root file. readAssignments also stops early,
				// and the sources it counted before stopping are still added before CANCELED is
				// returned.
				if (monitor != null && monitor.isCanceled()) {
					return AutoConfigResult.CANCELED_RESULT;
				}
			}
			// No VERILOG_FILE, SYSTEMVERILOG_FILE or VHDL_FILE assignment was found anywhere, so
			// settings and search paths alone produce no configuration.
			if (sourceFiles == 0) {
				return new AutoConfigResult(AutoConfigResult.Status.EMPTY, AutoConfigResult.AlgorithmKind.ALTERA);
			}
			model.writeBuildFile();
			String content = model.getBuildFileContent();
			Files.deleteIfExists(buildFile.toPath());
			return new AutoConfigResult(AutoConfigResult.Status.OK, AutoConfigResult.AlgorithmKind.ALTERA)
					.append(content);
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
			return new AutoConfigResult(AutoConfigResult.Status.ERROR, AutoConfigResult.AlgorithmKind.ALTERA)
					.addMessage(e.getMessage());
		}
	}

	/**
	 * Reads the assignments of one .qsf or .qip file into the model, following the .qip and .qsf
	 * files it assigns (each file once).
	 *
	 * @return the number of source files assigned
	 */
	private static int readAssignments(AlteraAutoconfigModel model, File file, Set<File> read,
			IProgressMonitor monitor) throws IOException {
		// Canonical paths make ip/../a.qip and a.qip the same entry. A file is marked read before
		// the existence check, so a missing file is also skipped on every later reference.
		File canonical = file.getCanonicalFile();
		if (!read.add(canonical) || !canonical.isFile()) {
			return 0;
		}
		File folder = canonical.getParentFile();
		int sourceFiles = 0;
		// The file is read as UTF-8 lines. Lines that do not start with set_global_assignment
		// (after blanks) are ignored, and cancellation stops the loop with the count so far.
		for (String line : Files.readAllLines(canonical.toPath(), StandardCharsets.UTF_8)) {
			if (monitor != null && monitor.isCanceled()) {
				break;
			}
			Matcher assignment = ASSIGNMENT_PATTERN.matcher(line);
			if (!assignment.matches()) {
				continue;
			}
			String name = null;
			String library = DEFAULT_LIBRARY;
			String value = null;
			List<String> arguments = new ArrayList<>();
			Matcher argument = ARGUMENT_PATTERN.matcher(assignment.group(1));
			while (argument.find()) {
				String text = argument.group(1) != null ? argument.group(1)
						: argument.group(2) != null ? argument.group(2) : argument.group(3);
				// A token starting with # begins a Tcl comment and ends the arguments of the line.
				if (text.startsWith("#")) {
					break;
				}
				arguments.add(text);
			}
			// -name and -library take the next token as their value. Any other option followed by
			// a token skips that token, and any other token becomes the value, so the last one
			// wins. For -name VHDL_FILE -library lib1 -hdl_version VHDL_2008 top.vhd this gives
			// name VHDL_FILE, library lib1, value top.vhd, with VHDL_2008 skipped. An option in
			// last place becomes the value itself.
			for (int i = 0; i < arguments.size(); i++) {
				String text = arguments.get(i);
				if ("-name".equals(text) && i + 1 < arguments.size()) {
					name = arguments.get(++i);
				} else if ("-library".equals(text) && i + 1 < arguments.size()) {
					library = arguments.get(++i);
				} else if (text.startsWith("-") && i + 1 < arguments.size()) {
					i++;
				} else {
					value = text;
				}
			}
			// Assignments without a name or a value are skipped, for example a line made only of
			// options.
			if (name == null || value == null) {
				continue;
			}
			switch (name) {
			// Each HDL file counts as one source. Verilog files go to addUserLibrary, and the
			// other kinds go to their own model methods, all under the parsed or default library.
			case "VERILOG_FILE":
				model.addUserLibrary(library, resolve(folder, value));
				sourceFiles++;
				break;
			case "SYSTEMVERILOG_FILE":
				model.addSystemVerilogFile(library, resolve(folder, value));
				sourceFiles++;
				break;
			case "VHDL_FILE":
				model.addVhdlFile(library, resolve(folder, value));
				sourceFiles++;
				break;
			case "QIP_FILE":
			case "QSF_FILE":
			case "SOURCE_TCL_SCRIPT_FILE":
				// Included files are resolved from this file's folder and read with the same read
				// set and monitor. Their source counts add to this file's count.
				sourceFiles += readAssignments(model, new File(resolve(folder, value)), read, monitor);
				break;
			case "SEARCH_PATH":
				model.addSearchPath(Path.fromOSString(resolve(folder, value)));
				break;
			default:
				// Any other named assignment becomes a model setting. The library option is not
				// passed on.
				model.putSetting(name, value);
				break;
			}
		}
		return sourceFiles;
	}

	/**
	 * @return the path of an assigned file: relative paths and the qip/qsf folder variable are
	 *         taken from the folder of the file that assigns it
	 */
	private static String resolve(File folder, String value) {
		String path = value;
		Matcher join = FILE_JOIN_PATTERN.matcher(path);
		if (join.matches()) {
			// For [file join $::quartus(qip_path) "ip" "a.v"], group 2 is "ip" "a.v". The outer
			// quotes are stripped, then each blank run with its surrounding quotes becomes a
			// slash, which gives ip/a.v.
			path = join.group(2).trim().replaceAll("^\"|\"$", "").replaceAll("\"?\\s+\"?", "/");
		} else {
			// $::quartus(qsf_path)/rtl/top.v becomes rtl/top.v. Values without the variable stay
			// as they are.
			path = PATH_VARIABLE_PATTERN.matcher(path).replaceFirst("");
		}
		File file = new File(path);
		// Absolute paths are kept. Relative ones are joined to the assigning file's canonical
		// folder, so folder /p/ip and value a.v give /p/ip/a.v.
		return (file.isAbsolute() ? file : new File(folder, path)).getPath();
	}
}
