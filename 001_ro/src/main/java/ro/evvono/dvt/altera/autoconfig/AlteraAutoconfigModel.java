/*
 * Collects HDL source files, include and library paths, and Quartus settings through lazily
 * created collections, then turns them into a build file. writeBuildFile first fixes the language
 * versions from the collected settings, then appends to the file at buildFilePath in a fixed
 * order: a header, an optional -top, a placeholder, extension-to-language mappings, global library
 * paths found in a quartus2.ini, project search paths, and one section per language grouped by
 * library. getBuildFileContent reads that file back and swaps the placeholder for the caller's
 * reuse text. Files and settings must be added before writeBuildFile, because the version
 * detection and the section writers read those collections at that point. Each getter returns null
 * until its collection has been created by the matching add or put call.
 */
package ro.evvono.dvt.altera.autoconfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.AutoConfig;
import ro.evvono.dvt.buildconfig.BuildConfigParser;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.tcl.model.DVTDebugKind;
import ro.evvono.dvt.tcl.model.DVTTclUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import java.util.Set;

public class AlteraAutoconfigModel {

	/**
	 * Platform line separator, so the generated file uses the host's line endings throughout.
	 */
	private static final String lineSeparator = System.lineSeparator();
	private static final String quartusIniName = "quartus2.ini";
	private static final String verilogKey = "verilog";
	private static final String vhdlKey = "vhdl";
	private static final String systemVerilogKey = "systemverilog";
	private static final String verilogLangOption = "-lang vlog";
	private static final String vhdlLangOption = "-lang vhdl";
	/**
	 * The four environment directories are read once when the class loads and are null when unset;
	 * writeGlobalSettings checks each for null before building a candidate path from it.
	 */
	private static final String homeDir = System.getenv("HOME");
	private static final String userProfileDir = System.getenv("USERPROFILE");
	private static final String tmpDir = System.getenv("TMP");
	private static final String tempDir = System.getenv("TEMP");
	/**
	 * Passed to DVTStringUtil.split2 to break a quartus2.ini line into tokens, of which
	 * copyUserLibraries uses the third.
	 */
	private static final Pattern whitespacePattern = Pattern.compile("\\s+\\t*");

	private IProject project;
	private String projectDir;
	private String buildTitle;
	private String buildFilePath;
	/**
	 * Starts empty and gains one language switch for each language section that writeLanguageFiles
	 * actually writes; with Verilog and VHDL files present it becomes " -lang vlog -lang vhdl".
	 */
	private String extraOptions;
	/**
	 * Its invocation and reuseText are read in getBuildFileContent, which also appends to
	 * reuseText.
	 */
	private BuildConfigParser.AutoConfigParameters parameters;
	// Verilog files by library
	private Map<String, List<String>> userLibraries;
	// For vhdl files
	private Map<String, List<String>> vhdlFiles;
	// For system verilog files
	private Map<String, List<String>> systemVerilogFiles;
	// For project paths
	private List<IPath> searchPaths;
	private List<IPath> extraPaths;
	// Paths from QIP files, by library
	private Map<String, Queue<IPath>> verilogPathQueues;
	// Paths from QSF files, by library
	private Map<String, Queue<IPath>> vhdlPathQueues;
	/**
	 * Each inner LinkedHashMap serves as an ordered set of path strings; addLibraryPath stores
	 * every key with a null value.
	 */
	private Map<String, Map<String, IPath>> pathsByLibrary;
	// For Quartus settings sections
	private Map<String, String> settings;
	private Map<String, String> globalSettings;
	private Map<String, String> projectSettings;
	/**
	 * Looked up once in the constructor; writeGlobalSettings and writeLanguageFiles print their
	 * "not found" messages here.
	 */
	private DVTBuildConsole console;
	private boolean debug;

	/**
	 * Defaults that detectLanguageVersions or updateVersions may replace, including with an empty
	 * string, which makes writeSyntaxMapping write no mapping for that language.
	 */
	private String verilogVersion = "SYSTEMVERILOG_2005";
	private String vhdlVersion = "VHDL_1993";

	public AlteraAutoconfigModel(String buildTitle, IProject project, String projectDir, String buildFilePath,
			BuildConfigParser.AutoConfigParameters parameters, boolean debug) {
		this.project = project;
		this.projectDir = projectDir;
		this.buildTitle = buildTitle;
		this.buildFilePath = buildFilePath;
		this.extraOptions = "";
		this.parameters = parameters;
		this.debug = debug;
		// The console lookup calls getProject, so project has to be assigned before this line.
		this.console = DVTBuildConsoleRegistry.getConsole(this.getProject());
	}

	public boolean isVerbose() {
		return debug;
	}

	public IProject getProject() {
		return project;
	}

	/**
	 * Returns null both when no Verilog path was ever added and when this library has none.
	 */
	public Queue<IPath> getVerilogPaths(String library) {
		return (this.verilogPathQueues == null) ? null : this.verilogPathQueues.get(library);
	}

	public Queue<IPath> getVhdlPaths(String library) {
		return (this.vhdlPathQueues == null) ? null : this.vhdlPathQueues.get(library);
	}

	public Map<String, IPath> getLibraryPaths(String libName) {
		return (this.pathsByLibrary == null) ? null : this.pathsByLibrary.get(libName);
	}

	/**
	 * The queue is created on the first path for a library; paths keep insertion order and
	 * duplicates are kept.
	 */
	public void addVerilogPath(IPath path, String library) {
		if (this.verilogPathQueues == null) {
			this.verilogPathQueues = new LinkedHashMap<>();
		}

		Queue<IPath> queue = this.verilogPathQueues.get(library);

		if (queue == null) {
			queue = new LinkedList<>();
		}

		queue.add(path);
		this.verilogPathQueues.put(library, queue);
	}

	public void addVhdlPath(IPath path, String library) {
		if (this.vhdlPathQueues == null) {
			this.vhdlPathQueues = new LinkedHashMap<>();
		}

		Queue<IPath> queue = this.vhdlPathQueues.get(library);

		if (queue == null) {
			queue = new LinkedList<>();
		}

		queue.add(path);
		this.vhdlPathQueues.put(library, queue);
	}

	/**
	 * Repeated path strings for the same library collapse into one entry, and the first insertion
	 * keeps its position.
	 */
	public void addLibraryPath(String path, String libName) {
		if (this.pathsByLibrary == null) {
			this.pathsByLibrary = new LinkedHashMap<>();
		}

		Map<String, IPath> libPaths = this.pathsByLibrary.get(libName);

		if (libPaths == null) {
			libPaths = new LinkedHashMap<>();
		}

		libPaths.put(path, null);
		this.pathsByLibrary.put(libName, libPaths);
	}

	/**
	 * userLibraries holds the per-library file list that writeBuildFile emits as the verilog
	 * section; duplicates are kept here and dropped only when the section is written.
	 */
	public void addUserLibrary(String library, String paramLib) {
		if (this.userLibraries == null) {
			this.userLibraries = new LinkedHashMap<>();
		}

		List<String> libList = this.userLibraries.get(library);

		if (libList == null) {
			libList = new ArrayList<>();
		}

		libList.add(paramLib);
		this.userLibraries.put(library, libList);
	}

	public void addSystemVerilogFile(String library, String path) {
		if (this.systemVerilogFiles == null) {
			this.systemVerilogFiles = new LinkedHashMap<>();
		}

		List<String> filesList = this.systemVerilogFiles.get(library);

		if (filesList == null) {
			filesList = new ArrayList<>();
		}

		filesList.add(path);
		this.systemVerilogFiles.put(library, filesList);
	}

	public void addVhdlFile(String library, String path) {
		if (this.vhdlFiles == null) {
			this.vhdlFiles = new LinkedHashMap<>();
		}

		List<String> filesList = this.vhdlFiles.get(library);

		if (filesList == null) {
			filesList = new ArrayList<>();
		}

		filesList.add(path);
		this.vhdlFiles.put(library, filesList);
	}

	/**
	 * A later value for the same name replaces the earlier one; TOP_LEVEL_ENTITY,
	 * VERILOG_INPUT_VERSION and VHDL_INPUT_VERSION are the names read back from this map.
	 */
	public void putSetting(String name, String value) {
		if (this.settings == null) {
			this.settings = new HashMap<>();
		}
		this.settings.put(name, value);
	}

	public void putGlobalSetting(String name, String value) {
		if (this.globalSettings == null) {
			this.globalSettings = new HashMap<>();
		}
		this.globalSettings.put(name, value);
	}

	public void putProjectSetting(String name, String value) {
		if (this.projectSettings == null) {
			this.projectSettings = new HashMap<>();
		}
		this.projectSettings.put(name, value);
	}

	public void addSearchPath(IPath path) {
		if (this.searchPaths == null) {
			this.searchPaths = new LinkedList<>();
		}
		this.searchPaths.add(path);
	}

	public void addExtraPath(IPath path) {
		if (this.extraPaths == null) {
			this.extraPaths = new LinkedList<>();
		}
		this.extraPaths.add(path);
	}

	public String getProjectDir() {
		return projectDir;
	}

	public String getBuildFilePath() {
		return buildFilePath;
	}

	/**
	 * Opens the file in append mode, so calling this twice, or on a file that already exists, adds
	 * a second copy of every section. IOExceptions are logged and are not passed to the caller.
	 */
	public void writeBuildFile() {
		// Must run before writeSyntaxMapping, which reads the version fields this sets.
		detectLanguageVersions();

		// A missing settings map or a missing TOP_LEVEL_ENTITY both end with no -top line, because
		// of the checks on the next lines.
		String topLevelEntity = (settings == null) ? "" : settings.get("TOP_LEVEL_ENTITY");

		File umfFile = new File(buildFilePath);

		try (Writer writer = new BufferedWriter(new FileWriter(umfFile, true))) {
			StringBuilder msg = new StringBuilder("Writing build file...");
			DVTTclUtils.printMessage(MessageFormat.format("[Quartus] {0}", msg), this.getProject(), 6,
					DVTDebugKind.QUARTUS_DEBUG_INFO, this.isVerbose());

			writer.write("// Generated build file - " + buildTitle + lineSeparator);

			if (topLevelEntity != null && !topLevelEntity.isEmpty()) {
				writer.write(lineSeparator + "-top " + topLevelEntity.trim() + lineSeparator);
			}

			writer.write(lineSeparator + "+dvt_prepend_init" + lineSeparator);
			// Written without a trailing separator; getBuildFileContent later replaces this exact
			// marker text.
			writer.write("<additional_prepend_init_directives>");

			// Write file extension to language mapping
			writeSyntaxMapping(writer);

			// Write global library paths (eg: include globals from quartus2.ini)
			writeGlobalSettings(writer, console);

			// Write project paths
			writeSearchPaths(writer);

			// Write verilog libs
			writeLanguageFiles(writer, verilogKey, userLibraries, verilogLangOption, console);

			// Write vhdl libs
			writeLanguageFiles(writer, vhdlKey, vhdlFiles, vhdlLangOption, console);

			// SystemVerilog shares the Verilog language switch, so a build with both adds "-lang
			// vlog" to extraOptions twice.
			writeLanguageFiles(writer, systemVerilogKey, systemVerilogFiles, verilogLangOption, console);

		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * An explicit version setting always wins. Without one, the current value is kept only if
	 * files of that language exist; otherwise it becomes "". For example, with no
	 * VHDL_INPUT_VERSION and no VHDL files, vhdlVersion becomes "" and no VHDL mapping is written.
	 * With no settings map at all, both defaults stay unchanged.
	 */
	public void detectLanguageVersions() {
		if (settings == null) {
			return;
		}

		String verilogInputVersion = settings.get("VERILOG_INPUT_VERSION");
		verilogVersion = (verilogInputVersion != null) ? verilogInputVersion : (hasVerilogLibraries()) ? verilogVersion : "";

		String vhdlInputVersion = settings.get("VHDL_INPUT_VERSION");
		vhdlVersion = (vhdlInputVersion != null) ? vhdlInputVersion : (hasVhdlFiles()) ? vhdlVersion : "";

	}

	/**
	 * Only the exact version strings tested below produce a mapping line. Any other value,
	 * including "", writes nothing for that language.
	 */
	private void writeSyntaxMapping(Writer writer) throws IOException {
		StringBuilder msg = new StringBuilder("Writing syntax mapping to build file...");
		DVTTclUtils.printMessage(MessageFormat.format("[Quartus] {0}", msg), this.getProject(), 6,
				DVTDebugKind.QUARTUS_DEBUG_INFO, this.isVerbose());

		if (vhdlVersion.equals("VHDL_1987")) {
			writer.write(lineSeparator + "+dvt_ext_map+VHDL_87+.vhd+.vhdl" + lineSeparator);
		} else if (vhdlVersion.equals("VHDL_1993")) {
			writer.write(lineSeparator + "+dvt_ext_map+VHDL_93+.vhd+.vhdl" + lineSeparator);
		} else if (vhdlVersion.equals("VHDL_2008")) {
			writer.write(lineSeparator + "+dvt_ext_map+VHDL_2008+.vhd+.vhdl" + lineSeparator);
		}

		if (verilogVersion.equals("SYSTEMVERILOG_2005")) {
			writer.write(lineSeparator + "+dvt_ext_map+SystemVerilog+.v+.vh+.vp+.vs+.vsh+.v95+.v95p+.sv+.svh+.svp+.svi+.sva"
							+ lineSeparator);
		} else if (verilogVersion.equals("VERILOG_1995")) {
			writer.write(lineSeparator + "+dvt_ext_map+Verilog_95++.v+.vh+.vp+.vs+.vsh+.v95+.v95p+.sv+.svh+.svp+.svi+.sva"
							+ lineSeparator);
		} else if (verilogVersion.equals("VERILOG_2001")) {
			writer.write(lineSeparator + "+dvt_ext_map+Verilog_2001+.v+.vh+.vp+.vs+.vsh+.v95+.v95p+.sv+.svh+.svp+.svi+.sva"
							+ lineSeparator);
		}
	}

	/**
	 * Skipped when there are no Verilog or SystemVerilog files, even if search paths were added.
	 * Each path becomes a -y directory line.
	 */
	private void writeSearchPaths(Writer writer) throws IOException {
		if (!hasVerilogLibraries() || searchPaths == null) {
			return;
		}

		StringBuilder msg = new StringBuilder("Writing search paths to build file...");
		DVTTclUtils.printMessage(MessageFormat.format("[Quartus] {0}", msg), this.getProject(), 6,
				DVTDebugKind.QUARTUS_DEBUG_INFO, this.isVerbose());

		writer.write("// -------------------------- Included project library paths -------------------------"
						+ lineSeparator);

		for (IPath path : searchPaths) {
			writePath(writer, path, true, false);
		}

		writer.write(lineSeparator);

	}

	/**
	 * Relative paths are resolved against projectDir; absolute paths are used unchanged. For
	 * example, projectDir "/work/proj" and "rtl/ip" give "/work/proj/rtl/ip". Setting both flags
	 * writes two lines for the same path.
	 */
	private void writePath(Writer writer, IPath path, boolean writeDir, boolean writeNormalized) throws IOException {

		String finalPath = (path.isAbsolute()) ? path.toOSString()
				: Path.fromOSString(projectDir).append(path).toOSString();

		if (writeDir) {
			writeLibraryDir(writer, finalPath);
		}

		if (writeNormalized) {
			writeNormalizedPath(writer, finalPath);
		}
	}

	/**
	 * The +libext and sim_lib lines are written whenever Verilog files exist, before any ini file
	 * is searched for. The candidate quartus2.ini locations are tried in the order below, and only
	 * the first existing one is read.
	 */
	private void writeGlobalSettings(Writer writer, DVTBuildConsole console) throws IOException {
		if (!hasVerilogLibraries()) {
			return;
		}

		StringBuilder msg = new StringBuilder("Writing global settings to build file...");
		DVTTclUtils.printMessage(MessageFormat.format("[Quartus] {0}", msg), this.getProject(), 6,
				DVTDebugKind.QUARTUS_DEBUG_INFO, this.isVerbose());

		writer.write(lineSeparator
				+ "// -------------------------- Included global library paths -------------------------"
				+ lineSeparator);

		writer.write("+libext+.v+.sv" + lineSeparator);
		writer.write("-y $QUARTUS_ROOTDIR/eda/sim_lib" + lineSeparator);

		File file = (homeDir != null)
				? Path.fromOSString(homeDir).append(".altera.quartus").append(quartusIniName).toFile() : null;

		// Search for HOME_DIR/.altera.quartus/quartus2.ini
		if (file != null && file.exists()) {
			copyUserLibraries(file, writer, console);
			return;
		}

		file = (homeDir != null) ? Path.fromOSString(homeDir).append(quartusIniName).toFile() : null;

		// Search for HOME_DIR/quartus2.ini
		if (file != null && file.exists()) {
			copyUserLibraries(file, writer, console);
			return;
		}

		file = (userProfileDir != null) ? Path.fromOSString(userProfileDir).append(quartusIniName).toFile() : null;

		// Search for USERPROFILE_DIR/quartus2.ini
		if (file != null && file.exists()) {
			copyUserLibraries(file, writer, console);
			return;
		}

		file = (tmpDir != null) ? Path.fromOSString(tmpDir).append(quartusIniName).toFile() : null;

		// Search for TMP_DIR/quartus2.ini
		if (file != null && file.exists()) {
			copyUserLibraries(file, writer, console);
			return;
		}

		file = (tempDir != null) ? Path.fromOSString(tempDir).append(quartusIniName).toFile() : null;

		// Search for TEMP_DIR/quartus2.ini
		if (file != null && file.exists()) {
			copyUserLibraries(file, writer, console);
			return;
		}

		// The last candidate, a fixed path that does not depend on any environment variable.
		file = Path.fromOSString("C:/").append(quartusIniName).toFile();

		// Search for C:/quartus2.ini
		if (file.exists()) {
			copyUserLibraries(file, writer, console);
			return;
		}

		// Reached only when no candidate exists; the lines already written above stay in the file.
		console.println("No global settings file found!");

	}

	/**
	 * Scans every line that contains USER_LIBRARIES, not just the first. Lines with fewer than
	 * three tokens are skipped. The third token is split on ";" and each non-blank piece becomes a
	 * -y line, so "/a/lib;;/b/lib" gives "-y /a/lib" and "-y /b/lib". A read error is logged here,
	 * so writeBuildFile continues with the next section.
	 */
	private void copyUserLibraries(File file, Writer writer, DVTBuildConsole console) {
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			if (hasVerilogLibraries()) {
				console.println("Processing global settings");
				String line = "";

				// Check file for user_libraries options
				while ((line = reader.readLine()) != null) {
					if (line.contains("USER_LIBRARIES")) {
						String[] userLibs = DVTStringUtil.split2(whitespacePattern, line);
						if (userLibs == null || userLibs.length < 3) {
							continue;
						}

						String libsList = userLibs[2];

						if (libsList != null) {
							// Split by ";"
							String[] libsArray = libsList.split(";");

							// Write library path
							if (libsArray != null) {
								for (String lib : libsArray) {
									// Trimming is used only for the blank test; the piece is
									// written with its original spacing.
									if (!lib.trim().isEmpty()) {
										writer.write("-y " + lib + lineSeparator);
									}
								}
							}
						}
					}
				}

				writer.write(lineSeparator + lineSeparator);
			}

		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Paths containing a space are quoted so the -y argument stays one token.
	 */
	private void writeLibraryDir(Writer writer, String path) throws IOException {

		if (path.contains(" ")) {
			writer.write("-y \"" + path + "\"" + lineSeparator);
		} else {
			writer.write("-y " + path + lineSeparator);
		}
	}

	/**
	 * normalize removes "." and ".." segments, so "/p/rtl/../src/a.v" is written as "/p/src/a.v";
	 * paths with spaces are quoted.
	 */
	private void writeNormalizedPath(Writer writer, String path) throws IOException {
		if (path.contains(" ")) {
			writer.write("\"" + Paths.get(path).normalize() + "\"" + lineSeparator);
		} else {
			writer.write(Paths.get(path).normalize() + lineSeparator);
		}
	}

	/**
	 * A null or empty map only prints a console message: no header is written and no switch is
	 * added to extraOptions. Libraries are written in case-sensitive natural String order, so "B"
	 * comes before "a". Each library gets a +dvt_init -work line followed by its files.
	 */
	private void writeLanguageFiles(Writer writer, String language, Map<String, List<String>> files, String langSwitch,
			DVTBuildConsole console) throws IOException {

		if (files == null) {
			console.println("No " + language + " files found");
			return;
		} else if (files.isEmpty()) {
			console.println("No " + language + " files found");
			return;
		}

		StringBuilder msg = new StringBuilder(
				MessageFormat.format("Writing {0} files to build file...", language));
		DVTTclUtils.printMessage(MessageFormat.format("[Quartus] {0}", msg), this.getProject(), 6,
				DVTDebugKind.QUARTUS_DEBUG_INFO, this.isVerbose());

		extraOptions = extraOptions + " " + langSwitch;

		writer.write(lineSeparator + "// -------------------------- " + language
				+ " files --------------------------" + lineSeparator);

		// Sort the dictionary
		List<String> sortedLibs = new ArrayList<>(files.keySet());
		Collections.sort(sortedLibs);

		for (String lib : sortedLibs) {

			writer.write("+dvt_init -work " + lib + lineSeparator);

			// Duplicates are removed by raw string before any resolving or normalizing, so "a.v"
			// and "./a.v" both survive. The first occurrence decides the order.
			LinkedHashSet<String> libFiles = new LinkedHashSet<>(files.get(lib));

			for (String file : libFiles) {
				writePath(writer, Path.fromOSString(file), false, true);
			}

			writer.write(lineSeparator);
		}

		writer.write(lineSeparator);
	}

	/**
	 * && binds tighter than ||, so this is true when either userLibraries or systemVerilogFiles is
	 * non-empty.
	 */
	private boolean hasVerilogLibraries() {
		if (userLibraries != null && !userLibraries.isEmpty() || systemVerilogFiles != null && !systemVerilogFiles.isEmpty()) {
			return true;
		}
		return false;
	}

	private boolean hasVhdlFiles() {
		if (vhdlFiles != null && !vhdlFiles.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Each call appends the Quartus comment to parameters.reuseText again, so repeated calls grow
	 * that text. Returns "" when the file cannot be read, for example when writeBuildFile has not
	 * produced it yet. The bytes are decoded with the platform default charset.
	 */
	public String getBuildFileContent() {
		try {
			String paramsText = AutoConfig.buildQuartusComment(parameters.invocation);

			if (!paramsText.isEmpty()) {
				parameters.reuseText = parameters.reuseText + lineSeparator + paramsText + lineSeparator;
			}

			// replace substitutes every occurrence, so a file appended twice has both placeholders
			// filled.
			return new String(Files.readAllBytes(Paths.get(buildFilePath)))
					.replace("<additional_prepend_init_directives>", parameters.reuseText);
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * QIP files map to the Verilog path queues and QSF files to the VHDL ones; any other type
	 * gives null.
	 */
	public Queue<IPath> getPathsFor(String lib, AlteraFileType type) {
		switch (type) {
		case QIP_FILE:
			return getVerilogPaths(lib);
		case QSF_FILE:
			return getVhdlPaths(lib);
		default:
			return null;
		}
	}

	/**
	 * Returns the same flag as isVerbose.
	 */
	public boolean isDebug() {
		return debug;
	}


	private static final String settingsFileName = "quartus2.ini";
	/**
	 * Grows by one language switch for each section written by writeFileSection.
	 */
	private String extraArgs = "";
	// Reference to project's name
	private String projectName;
	//Parameters for AutoConfig
	private BuildConfigParser.AutoConfigParameters autoConfigParameters;

	//Files grouped by working library
	private Map<String, List<String>> verilogFiles;
// working library + file paths

	//List of library paths for the current project
	private List<IPath> projectLibraryPaths;
// library paths, without associated working libraries
	private List<IPath> extraLibraryPaths;
//extra library paths

	private Map<String, Queue<IPath>> qipFiles;
//QIP files per module
	private Map<String, Queue<IPath>> qsfFiles;
//QSF files per module

	//Libraries
	private Map<String, Map<String, IPath>> libraryFiles;

	//Compiler options
	private Map<String, String> options;
	
	//Extra settings
	private Map<String, String> extraSettings;

	/**
	 * Starts false; writeFileSection passes it as the verbosity flag when printing its message.
	 */
	private boolean debugEnabled;
	
	public boolean isDebugEnabled(){
		return debugEnabled;
	}

	/**
	 * Null when no QIP file has been added at all or none for this module.
	 */
	public Queue<IPath> getQipFiles(String module) {
		if (qipFiles == null) {
			return null;
		}
		return qipFiles.get(module);
	}

	public Queue<IPath> getQsfFiles(String module) {
		if (qsfFiles == null) {
			return null;
		}
		return qsfFiles.get(module);
	}

	public Map<String, IPath> getLibraryFiles(String workingLibrary) {
		if (libraryFiles == null) {
			return null;
		}
		return libraryFiles.get(workingLibrary);
	}

	/**
	 * Lazily creates the map and the module's queue; paths keep insertion order and duplicates are
	 * kept.
	 */
	public void addQipFile(IPath filePath, String module) {
		if (qipFiles == null) {
			qipFiles = new LinkedHashMap<>();
		}
		Queue<IPath> filesList = qipFiles.get (module);
		if (filesList == null) {
			filesList = new LinkedList<>();
		}
		filesList.add (filePath);
		qipFiles.put (module, filesList);
	}

	public void addQsfFile(IPath filePath, String module) {
		if (qsfFiles == null) {
			qsfFiles = new LinkedHashMap<>();
		}
		Queue<IPath> filesList = qsfFiles.get (module);
		if (filesList == null) {
			filesList = new LinkedList<>();
		}
		filesList.add (filePath);
		qsfFiles.put (module, filesList);
	}

	/**
	 * Works as an ordered set per working library: keys carry null values and repeats collapse.
	 */
	public void addLibraryFile(String filePath, String workingLibrary) {
		if (libraryFiles == null) {
			libraryFiles = new LinkedHashMap<>();
		}
		Map<String, IPath> filesList = libraryFiles.get(workingLibrary);
		if (filesList == null) {
			filesList = new LinkedHashMap<>();
		}
		filesList.put (filePath, null);
		libraryFiles.put (workingLibrary, filesList);
	}

	/**
	 * Fills verilogFiles, which hasVerilogFiles, and so updateVersions, consults.
	 */
	public void addVerilogFile(String workingLibrary, String filePath) {
		if (verilogFiles == null) {
			verilogFiles = new LinkedHashMap<>();
		}
		List<String> filesList = verilogFiles.get (workingLibrary);
		if (filesList == null) {
			filesList = new ArrayList<>();
		}
		filesList.add (filePath);
		verilogFiles.put (workingLibrary, filesList);
	}

	/**
	 * A repeated name replaces the earlier value.
	 */
	public void putOption(String settingName, String setting) {
		if (options == null) {
			options = new HashMap<>();
		}
		options.put (settingName, setting);
	}

	public void putExtraSetting(String settingName, String setting) {
		if (extraSettings == null) {
			extraSettings = new HashMap<>();
		}
		extraSettings.put (settingName, setting);
	}
	
	public void addProjectLibraryPath(IPath libraryPath) {
		if (projectLibraryPaths == null) {
			projectLibraryPaths = new LinkedList<>();
		}
		projectLibraryPaths.add (libraryPath);
	}

	public void addExtraLibraryPath(IPath libraryPath) {
		if (extraLibraryPaths == null) {
			extraLibraryPaths = new LinkedList<>();
		}
		extraLibraryPaths.add (libraryPath);
	}

	/**
	 * Same rule as detectLanguageVersions, but it reads projectSettings and counts verilogFiles
	 * plus systemVerilogFiles. For example, with no VERILOG_INPUT_VERSION and both maps empty,
	 * verilogVersion becomes "".
	 */
	public void updateVersions() {
		if (projectSettings == null) {
			return;
		}
		String verilogVer = projectSettings.get ("VERILOG_INPUT_VERSION");
		verilogVersion = verilogVer != null? verilogVer : (hasVerilogFiles () ? verilogVersion : "");
		String vhdlVer = projectSettings.get ("VHDL_INPUT_VERSION");
		vhdlVersion = vhdlVer != null? vhdlVer : (hasVhdlFiles () ? vhdlVersion : "");
	}

	/**
	 * Same output format as writeLibraryDir: a -y line, quoted when the path contains a space.
	 */
	private void writeLibraryLine(Writer writer, String line) throws IOException {
		if (line.contains (" ")) {
			writer.write("-y " + "\"" + line + "\"" + lineSeparator);
		} else {
			writer.write("-y " + line  + lineSeparator);
		}
	}

	/**
	 * Same layout as writeLanguageFiles. Here key labels the header and messages, language is the
	 * switch appended to extraArgs, and a missing or empty collection is reported through
	 * console.logMessage.
	 */
	private void writeFileSection(Writer writer, String key, Map<String, List<String>> collection,
		String language, DVTBuildConsole console) throws IOException {
		if (collection == null) {
			console.logMessage ("No " + key + " files found");
			return;
		}
		if (collection.isEmpty()) {
			console.logMessage ("No " + key + " files found");
			return;
		}
		StringBuilder build = new StringBuilder("Writing ").append(key).append(" files to build file...");
		DVTTclUtils.printMessage(
			new StringBuilder("[Quartus] ").append(build).toString(),
			getProject(),
			6,
			DVTDebugKind.QUARTUS_DEBUG_INFO,
			isDebugEnabled());
		
		extraArgs = extraArgs + " " + language;
		
		writer.write(lineSeparator + "// -------------------------- " + key + " files --------------------------" + lineSeparator);
		List<String> keys = new ArrayList<> (collection.keySet());
		Collections.sort (keys);
		for (String key1 : keys) {
			// Write subsections
			writer.write("+dvt_init -work " + key1 + lineSeparator);
			List<String> values = collection.get (key1);
			// Drops repeated raw path strings while keeping the first-seen order.
			Set<String> cleanedSet = new LinkedHashSet<> (values);
			for (String fileName : cleanedSet) {
				IPath nioPath = Path.fromOSString (fileName);
				writePath (writer, nioPath, false, true);
			}
			writer.write (lineSeparator);
		}
		writer.write (lineSeparator);
	}

	// Checks if there are verilog source files
	private boolean hasVerilogFiles() {
		//Check verilog and systemverilog files
		return (verilogFiles != null && !verilogFiles.isEmpty()) ||
			   (systemVerilogFiles != null && !systemVerilogFiles.isEmpty());
	}

	/**
	 * QIP_FILE selects the QIP queue for the module and QSF_FILE the QSF queue; other types return
	 * null.
	 */
	public Queue<IPath> getFilesByType(String module, AlteraFileType type) {
		switch (type) {
			case QIP_FILE:
				return getQipFiles (module);
			case QSF_FILE:
				return getQsfFiles (module);
			default:
				return null;
		}
	}

}
