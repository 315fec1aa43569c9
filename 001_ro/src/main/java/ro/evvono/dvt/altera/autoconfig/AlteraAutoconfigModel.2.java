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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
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

public class AlteraAutoconfigModel {

	//Private fields
	private static final String lineSeparator = System.lineSeparator();

	private static final String settingsFileName = "quartus2.ini";
	private static final String verilogKey = "verilog";
	private static final String vhdlKey = "vhdl";
	private static final String systemVerilogKey = "systemverilog";

	private static final String verilogLangOption = "-lang vlog";
	private static final String vhdlLangOption = "-lang vhdl";

	private static final String homeDir = System.getenv("HOME");
	private static final String userProfileDir = System.getenv("USERPROFILE");
	private static final String tmpDir = System.getenv("TMP");
	private static final String tempDir = System.getenv("TEMP");

	private static final Pattern whitespacePattern = Pattern.compile("\\s+\\t*");

	private String verilogVersion = "SYSTEMVERILOG_2005";
	private String vhdlVersion = "VHDL_1993";
	private String extraArgs = "";

	// Reference to current project
	private IProject project;
	// Reference to project directory
	private String projectDir;
	// Reference to project's name
	private String projectName;
	// Reference to build file (path)
	private String buildFilePath;
	//Parameters for AutoConfig
	private BuildConfigParser.AutoConfigParameters autoConfigParameters;

	//Files grouped by working library
	private Map<String, List<String>> verilogFiles; // working library + file paths
	private Map<String, List<String>> vhdlFiles; // working library + file paths
	private Map<String, List<String>> systemVerilogFiles; // working library + file paths

	//List of library paths for the current project
	private List<IPath> projectLibraryPaths; // library paths, without associated working libraries
	private List<IPath> extraLibraryPaths; //extra library paths

	private Map<String, Queue<IPath>> qipFiles; //QIP files per module
	private Map<String, Queue<IPath>> qsfFiles; //QSF files per module

	//Libraries
	private Map<String, Map<String, IPath>> libraryFiles;

	//Project settings
	private Map<String, String> projectSettings;

	//Compiler options
	private Map<String, String> options;
	
	//Extra settings
	private Map<String, String> extraSettings;

	//Console for build messages
	private DVTBuildConsole console;

	private boolean debugEnabled;

	public AlteraAutoconfigModel(String projectName, IProject project, String projectDir, 
		String buildFilePath, BuildConfigParser.AutoConfigParameters autoConfigParameters, boolean isDebugEnabled) {
		this.project = project;
		this.projectDir = projectDir;
		this.projectName = projectName;
		this.buildFilePath = buildFilePath;
		this.autoConfigParameters = autoConfigParameters;
		this.debugEnabled = isDebugEnabled;

		console = DVTBuildConsoleRegistry.getConsole(getProject());
	}
	
	public boolean isDebugEnabled(){
		return debugEnabled;
	}

	public IProject getProject() {
		return this.project;
	}

	/**
	 * Returns null both when nothing was added at all and when the module has no entries.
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
	 * Paths are queued per module in insertion order; modules keep the order they were first seen.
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
	 * Only the key matters; each path is stored with a null value, and re-adding one keeps its
	 * first position.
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

	public void addSystemVerilogFile(String workingLibrary, String filePath) {
		if (systemVerilogFiles == null) {
			systemVerilogFiles = new LinkedHashMap<>();
		}
		List<String> filesList = systemVerilogFiles.get (workingLibrary);
		if (filesList == null) {
			filesList = new ArrayList<>();
		}
		filesList.add (filePath);
		systemVerilogFiles.put (workingLibrary, filesList);
	}

	public void addVhdlFile(String workingLibrary, String filePath) {
		if (vhdlFiles == null) {
			vhdlFiles = new LinkedHashMap<>();
		}
		List<String> filesList = vhdlFiles.get (workingLibrary);
		if (filesList == null) {
			filesList = new ArrayList<>();
		}
		filesList.add (filePath);
		vhdlFiles.put (workingLibrary, filesList);
	}

	public void putSetting(String settingName, String setting) {
		if (projectSettings == null) {
			projectSettings = new HashMap<>();
		}
		projectSettings.put (settingName, setting);
	}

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

	public String getProjectDir() {
		return projectDir;
	}

	public String getBuildFilePath() {
		return buildFilePath;
	}

	public void writeBuildFile() {
		// Must run before writeSyntaxMapping, which picks the extension mappings from the versions
		// this updates.
		updateVersions();
		// Get top-level design unit name
		String tdu = projectSettings == null ? "" : projectSettings.get("TOP_LEVEL_ENTITY");

		File file = new File (buildFilePath);
		// The file is opened in append mode, so a second call adds a second generated block after
		// the first instead of replacing it.
		try (Writer writer = new BufferedWriter(new FileWriter(file, true))) {
			StringBuilder build = new StringBuilder("Writing build file...");
			DVTTclUtils.printMessage(
				new StringBuilder("[Quartus] ").append(build).toString(),
				getProject(),
				6,
				DVTDebugKind.QUARTUS_DEBUG_INFO,
				isDebugEnabled());
			// Write header with the project name at the top of the file
			writer.write("// Generated build file - " + projectName + lineSeparator);

			if (tdu != null && !tdu.isEmpty()) {
				writer.write (lineSeparator + "-top " + tdu.trim() + lineSeparator);
			}
			writer.write (lineSeparator + "+dvt_prepend_init" + lineSeparator);
			// This placeholder is swapped for the reuse text by getBuildFileContent; changing it
			// here means changing the literal there too.
			writer.write("<additional_prepend_init_directives>");
			//Write DVT extension mappings
			writeSyntaxMapping (writer);
			//Write global settings
			writeGlobalSettings (writer, console);
			//Write project library paths
			writeSearchPaths (writer);
			//Write verilog files
			writeFileSection( writer, verilogKey, verilogFiles, verilogLangOption, console);
			//Write VHDL files
			writeFileSection( writer, vhdlKey, vhdlFiles, vhdlLangOption, console);
			//Write systemverilog files
			writeFileSection( writer, systemVerilogKey, systemVerilogFiles, verilogLangOption, console);
		} catch (IOException ioe) {
			// Write errors are only logged; callers get no signal and the file may be partly
			// written.
			DVTLogger.INSTANCE.logError(ioe);
		}
	}

	public void updateVersions() {
		if (projectSettings == null) {
			return;
		}
		String verilogVer = projectSettings.get ("VERILOG_INPUT_VERSION");
		// A version given in the settings always wins; with none, the default is kept only if
		// matching sources exist, else it becomes empty and no mapping line is written for that
		// language.
		verilogVersion = verilogVer != null? verilogVer : (hasVerilogFiles () ? verilogVersion : "");
		String vhdlVer = projectSettings.get ("VHDL_INPUT_VERSION");
		vhdlVersion = vhdlVer != null? vhdlVer : (hasVhdlFiles () ? vhdlVersion : "");
	}

	private void writeSyntaxMapping(Writer writer) throws IOException {
		StringBuilder build = new StringBuilder("Writing syntax mapping to build file...");
		DVTTclUtils.printMessage(
			new StringBuilder("[Quartus] ").append(build).toString(),
			getProject(),
			6,
			DVTDebugKind.QUARTUS_DEBUG_INFO,
			isDebugEnabled());
		if (vhdlVersion.equals("VHDL_1987")) {
			writer.write (lineSeparator + "+dvt_ext_map+VHDL_87+.vhd+.vhdl" + lineSeparator);
		} else if (vhdlVersion.equals("VHDL_1993")) {
			writer.write (lineSeparator + "+dvt_ext_map+VHDL_93+.vhd+.vhdl" + lineSeparator);
		} else if (vhdlVersion.equals("VHDL_2008")) {
			writer.write (lineSeparator + "+dvt_ext_map+VHDL_2008+.vhd+.vhdl" + lineSeparator);
		}
		if (verilogVersion.equals("SYSTEMVERILOG_2005")) {
			writer.write (lineSeparator + "+dvt_ext_map+SystemVerilog+.v+.vh+.vp+.vs+.vsh+.v95+.v95p+.sv+.svh+.svp+.svi+.sva" + lineSeparator); 
		} else if (verilogVersion.equals("VERILOG_1995")) {
			writer.write (lineSeparator + "+dvt_ext_map+Verilog_95++.v+.vh+.vp+.vs+.vsh+.v95+.v95p+.sv+.svh+.svp+.svi+.sva" + lineSeparator); 
		} else if (verilogVersion.equals("VERILOG_2001")) {
			writer.write (lineSeparator + "+dvt_ext_map+Verilog_2001+.v+.vh+.vp+.vs+.vsh+.v95+.v95p+.sv+.svh+.svp+.svi+.sva" + lineSeparator); 
		}
	}

	private void writeGlobalSettings(Writer writer, DVTBuildConsole console) throws IOException {
		// Global and project library paths only serve Verilog and SystemVerilog lookup, so
		// VHDL-only projects skip them.
		if (!hasVerilogFiles()) {
			return;
		}
		StringBuilder build = new StringBuilder("Writing global settings to build file...");
		DVTTclUtils.printMessage(
			new StringBuilder("[Quartus] ").append(build).toString(),
			getProject(),
			6,
			DVTDebugKind.QUARTUS_DEBUG_INFO,
			isDebugEnabled());
		writer.write (lineSeparator +
			"// -------------------------- Included global library paths -------------------------" + lineSeparator);
		writer.write ("+libext+.v+.sv" + lineSeparator);
		writer.write ("-y $QUARTUS_ROOTDIR/eda/sim_lib" + lineSeparator);
		File settingsFile = null;
		// Settings files are searched in a fixed order and only the first one found is copied:
		// HOME/.altera.quartus, HOME, USERPROFILE, TMP, TEMP, then C:/.
		settingsFile = homeDir != null ? Path.fromOSString(homeDir).append(".altera.quartus").append(settingsFileName).toFile() : null;
		if (settingsFile != null && settingsFile.exists()) {
			copyUserLibraries (settingsFile, writer, console);
			return;
		}			
		settingsFile = homeDir != null ? Path.fromOSString(homeDir).append(settingsFileName).toFile() : null;
		if (settingsFile != null && settingsFile.exists()) {
			copyUserLibraries (settingsFile, writer, console);
			return;
		}
		settingsFile = userProfileDir != null ? Path.fromOSString(userProfileDir).append(settingsFileName).toFile() : null;
		if (settingsFile != null && settingsFile.exists()) {
			copyUserLibraries (settingsFile, writer, console);
			return;
		}
		settingsFile = tmpDir != null ? Path.fromOSString(tmpDir).append(settingsFileName).toFile() : null;
		if (settingsFile != null && settingsFile.exists()) {
			copyUserLibraries (settingsFile, writer, console);
			return;
		}
		settingsFile = tempDir != null ? Path.fromOSString(tempDir).append(settingsFileName).toFile() : null;
		if (settingsFile != null && settingsFile.exists()) {
			copyUserLibraries (settingsFile, writer, console);
			return;
		}
		//Try C drive as last resort
		settingsFile = Path.fromOSString("C:/").append(settingsFileName).toFile();
		if (settingsFile.exists()) {
			copyUserLibraries (settingsFile, writer, console);
			return;
		}
		console.logMessage ("No global settings file found!");
	}

	private void copyUserLibraries(File settingsFile, Writer writer, DVTBuildConsole console) {
		try (BufferedReader reader = new BufferedReader(new FileReader(settingsFile))) {
			if (!hasVerilogFiles()) {
				return;
			}
			console.logMessage ("Processing global settings");
			String line = "", libraries = "";
			while( (line = reader.readLine()) != null) {
				if (line.contains("USER_LIBRARIES")) {
					// A matching line is split on whitespace and the third token is taken as the
					// library list, e.g. "USER_LIBRARIES = a;b" gives "a;b", written as "-y a" and
					// "-y b".
					String[] splittedLine = DVTStringUtil.split(whitespacePattern, line);
					if (splittedLine != null && splittedLine.length >= 3) {
						libraries = splittedLine[2];
						if (libraries == null) {
							continue;
						}
						String[] splittedLibraries = libraries.split(";");
						if (splittedLibraries == null) {
							continue;
						}
						for (String library : splittedLibraries) {
							if (library.trim().isEmpty()) {
								continue;
							}
							writer.write ("-y " + library + lineSeparator);
						}
					}
				}
			}
			// The closing blank lines are written even when no line mentioned USER_LIBRARIES.
			writer.write (lineSeparator + lineSeparator);
		} catch (IOException ioe) {
			// A read failure is logged and swallowed so the rest of the build file is still
			// written.
			DVTLogger.INSTANCE.logError(ioe);
		}
	}

	private void writeSearchPaths(Writer writer) throws IOException {
		if (!hasVerilogFiles()) {
			return;
		}
		if (projectLibraryPaths == null) {
			return;
		}
		StringBuilder build = new StringBuilder("Writing search paths to build file...");
		DVTTclUtils.printMessage(
			new StringBuilder("[Quartus] ").append(build).toString(),
			getProject(),
			6,
			DVTDebugKind.QUARTUS_DEBUG_INFO,
			isDebugEnabled());
		writer.write ("// -------------------------- Included project library paths -------------------------" + lineSeparator);
		for (IPath path : projectLibraryPaths) {
			writePath (writer, path, true, false);
		}
		writer.write (lineSeparator);
	}

	private void writePath(Writer writer, IPath path, boolean writeLibraryEntry, boolean writeFile) throws IOException {
		// Write the path
		String fullpath = path.isAbsolute() ? path.toOSString() : Path.fromOSString (projectDir).append (path).toOSString();
		if (writeLibraryEntry) {
			writeLibraryLine (writer, fullpath);
		}
		if (writeFile) {
			writeNormalizedPath (writer, fullpath);
		}
	}

	private void writeLibraryLine(Writer writer, String line) throws IOException {
		// Paths with spaces are quoted so they stay one argument.
		if (line.contains (" ")) {
			writer.write("-y " + "\"" + line + "\"" + lineSeparator);
		} else {
			writer.write("-y " + line  + lineSeparator);
		}
	}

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
		
		// Each non-empty section appends its language option to extraArgs, so a project with
		// Verilog and SystemVerilog files gets "-lang vlog" twice.
		extraArgs = extraArgs + " " + language;
		
		writer.write(lineSeparator + "// -------------------------- " + key + " files --------------------------" + lineSeparator);
		List<String> keys = new ArrayList<> (collection.keySet());
		Collections.sort (keys);
		for (String key1 : keys) {
			// Write subsections
			writer.write("+dvt_init -work " + key1 + lineSeparator);
			List<String> values = collection.get (key1);
			// Duplicate paths within one library are dropped here, keeping first-seen order;
			// sources are still grouped by library name sorted alphabetically.
			Set<String> cleanedSet = new LinkedHashSet<> (values);
			for (String fileName : cleanedSet) {
				IPath nioPath = Path.fromOSString (fileName);
				writePath (writer, nioPath, false, true);
			}
			writer.write (lineSeparator);
		}
		writer.write (lineSeparator);
	}

	private void writeNormalizedPath(Writer writer, String line) throws IOException {
		if (line.contains (" ")) {
			writer.write ("\"" + Paths.get(line).normalize() + "\"" + lineSeparator);
		} else {
			writer.write ("" + Paths.get(line).normalize() + lineSeparator);
		}
	}

	// Checks if there are verilog source files
	private boolean hasVerilogFiles() {
		//Check verilog and systemverilog files
		return (verilogFiles != null && !verilogFiles.isEmpty()) ||
			   (systemVerilogFiles != null && !systemVerilogFiles.isEmpty());
	}

	// Checks if there are vhdl source files
	private boolean hasVhdlFiles() {
		return (vhdlFiles != null && !vhdlFiles.isEmpty());
	}

	public String getBuildFileContent() {
		try {
			// The invocation text is appended to reuseText itself, so every call grows it again.
			String exprText = AutoConfig.getInvocationText(this.autoConfigParameters.invocation);
			if (!exprText.isEmpty()) {
				autoConfigParameters.reuseText = autoConfigParameters.reuseText +
					lineSeparator + exprText + lineSeparator;
			}
			return new String(Files.readAllBytes(Paths.get(buildFilePath)))
				.replace("<additional_prepend_init_directives>", autoConfigParameters.reuseText);
		} catch (IOException fioe) {
			// An unreadable build file yields an empty string rather than an error.
			return "";
		}
	}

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
	
	public boolean isVerbose (){
		return debugEnabled;
	}

}
