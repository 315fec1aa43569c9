package ro.evvono.dvt.buildconfig;

import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPathConstants;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Reads a Xilinx ISE project file and turns its libraries, source files, simulation libraries and
 * top instance into build options, one init section per library and syntax.
 */
public class XilinxISEParser extends XilinxProjectConfigParser {

	/**
	 * Supported file types and their conversions from Xilinx internal constants.
	 *
	 */
	enum ISEFileTypes {
		
		FILE_VHDL("FILE_VHDL", "vcom", "VHDL_93"),
		FILE_VHDL_2008("VHDL-200X", "vcom", "VHDL_2008"),
		FILE_VERILOG("FILE_VERILOG", "vlog", "Verilog_2001"),
		/**
		 * IP core includes have no syntax or compat mode; they are expanded by parsing the
		 * referenced project rather than added as sources.
		 */
		FILE_IP_INCLUDE("FILE_COREGENISE", "", "");
		
		/** The name of the file type as it is specified in the project file */
		private String typeName;
		/** The corresponding questa compatibility mode */
		private String questaCompatMode;
		/** The representation of this file type in DVT's syntax list */
		public String dvtSyntaxName;

		ISEFileTypes(String typeName, String questaCompatMode, String dvtSyntaxName) {
			this.typeName = typeName;
			this.questaCompatMode = questaCompatMode;
			this.dvtSyntaxName = dvtSyntaxName;
		}
		
		/**
		 * Finds the ISEFileType with the specified name as it is in the project file.
		 * 
		 * @param name The name of the file type
		 * @return The corresponding ISEFileType
		 */
		private static ISEFileTypes findByTypeName(String name) {
			for (ISEFileTypes fileType: values()) {
				if (fileType.typeName.equals(name)) {
					return fileType;
				}
			}
			// Null means the type is not supported, and callers skip the file.
			return null;
		}
		
		/**
		 * Given a DVT syntax name, returns the questa compatibility option for it.
		 * 
		 * @param compatMode The DVT syntax name
		 * @return The questa compatibility option, or a blank if none matches
		 */
		public static String getCompatModeForSyntax(String compatMode) {
			if (compatMode == null || compatMode.isEmpty()) {
				// A single blank is returned so the result can sit between other option words
				// without joining them.
				return " ";
			}
			
			for (ISEFileTypes fileType: values()) {
				if (fileType.dvtSyntaxName.equals(compatMode)) {
					// For example, "VHDL_93" gives "+questa.vcom "; the blank entry of
					// FILE_IP_INCLUDE can only match a blank syntax, which was already handled
					// above.
					return questaPrefix + fileType.questaCompatMode + " ";
				}
			}
			return " ";
		}
	};
	
	/** Xpath for project properties */
	private static final String propertyXPathPrefix = "/project/properties/property[@name = '";
	private static final String propertyXPathSuffix = "']";
	
	/** Xpath for file sets */
	private static final String filesXPath = "/project/files/file";
	
	/** Xpath for auto managed file sets */
	private static final String autoManagedFilesXPath = "/project/autoManagedFiles/file";
	
	/** Xpath for library definitions (outside of files) */
	private static final String librariesXPath = "/project/libraries/library";
	
	/** Message for notifying that no files were found */
	private static final String noSourceFilesMessage = "No source files found in project configuration!";
	
	/** Message for notifying that no libraries were found */
	private static final String noLibraryDefinitionsMessage = "No library definitions found.";
	
	/** Message for logging included ip core files */
	private static final String includedIpCoreMessage = "Found included ip core file:\n    ";
	
	/** The unix-style path separator to be used when parsing different paths */
	private static final char pathSeparator = '/';
	
	/** The definition of a blank library, as used by DVT */
	private static final String workLibraryName = "work";
	
	/** Library tag name inside a file element */
	private static final String libraryTagName = "library";
	
	/** The property name for file type */
	private static final String typeAttribute = "xil_pn:type";
	/** The property name for file names and libraries */
	private static final String nameAttribute = "xil_pn:name";
	/** The property name for attribute values */
	private static final String valueAttribute = "xil_pn:value";
	/** A true value in options */
	private static final String trueValue = "true";
	
	/* Specific ISE property names */
	private static final String topInstancePathProperty = "Implementation Top Instance Path";
	
	/** The simulation library names (in Xilinx format) */
	private Map<String, String> simLibraryNames = new ImmutableMap.Builder<String, String>()
																.put("Compile CPLD Simulation Library", "CPLD")
																.put("Compile UNISIM (Functional) Simulation Library", "UNISIM")
																.put("Compile SIMPRIM (Timing) Simulation Library", "SIMPRIM")
																.put("Compile uni9000 (Functional) Simulation Library", "UNI9000_VER")
																.put("Compile XilinxCoreLib (CORE Generator) Simulation Library", "XILINXCORELIB")
																.build();
	/** The simulation general version names (in Xilinx format) */
	private Map<String, String> simLibraryVersionNames = new ImmutableMap.Builder<String, String>()
			.put("Compile CPLD Simulation Library", "CPLD_VER")
			.put("Compile UNISIM (Functional) Simulation Library", "UNISIMS_VER")
			.put("Compile SIMPRIM (Timing) Simulation Library", "SIMPRIMS_VER")
			.put("Compile uni9000 (Functional) Simulation Library", "UNI9000_VER")
			.put("Compile XilinxCoreLib (CORE Generator) Simulation Library", "XILINXCORELIB_VER").build();
	
	/** Simulation model target property name */
	private static final String simulationTargetProperty = "Simulation Model Target";
	
	/** The project simulation language property name */
	private static final String languageProperty = "Language";
	
	/** The project simulation language for verilog */
	private static final String verilogValue = "Verilog";
	
	/** The project simulation language for vhdl */
	private static final String vhdlValue = "VHDL";
	
	/** The project simulation language, all files */
	private static final String allValue = "All";
	
	/** The property that specifies the VHDL version */
	private static final String vhdlStandardProperty = "VHDL Source Analysis Standard";
	
	/** The property that specifies the Verilog version */
	private static final String verilogStandardProperty = "Verilog Standard";
	
	private static final Object nullPlaceholder = null;
	
	/** A hard-coded map of file standards as used in ISE vs as used in DVT */
	private Map<String, String> syntaxNameMap = ImmutableMap.of(
			ISEFileTypes.FILE_VHDL_2008.typeName, ISEFileTypes.FILE_VHDL_2008.dvtSyntaxName,
			"VHDL-93", ISEFileTypes.FILE_VHDL.dvtSyntaxName,
			"Verilog 2001", ISEFileTypes.FILE_VERILOG.dvtSyntaxName
			);
	
	/** The lists of files for each library */
	private Map<String, XilinxFilesContainer> libraryFiles;
	
	/** The simulation libraries to compile */
	private Set<String> compileLibraries;
	
	/** Include directories */
	private Set<String> includeDirs;
	
	private Invocation invocation;
	
	/**
	 * A null params leaves invocation null; that is how nested IP core parsers are built.
	 */
	public XilinxISEParser(File projectFile, String basePath, BuildConfigParser.AutoConfigParameters params,
			DVTBuildConsole console, IProgressMonitor progressMonitor) throws Exception {
		super(projectFile, basePath, params, console, progressMonitor);
		if (params != null) {
			invocation = params.invocation;
		} else {
			invocation = null;
		}
		
		// Insertion order is kept so libraries are emitted in the order they were first seen.
		libraryFiles = new LinkedHashMap<>();
		compileLibraries = new HashSet<>();
		includeDirs = new HashSet<>();
	}
	
	@Override
	public void loadDocument() throws Exception {
		// Only the last path segment of the top instance path is used, e.g. "/tb/uut" gives "-top
		// uut".
		Object topPathProperty = evaluateXPath(propertyXPathPrefix + topInstancePathProperty + propertyXPathSuffix, document, XPathConstants.NODE);
		
		if (topPathProperty instanceof Element) {
			String topValue = ((Element) topPathProperty).getAttribute(valueAttribute);
			int separator = topValue.lastIndexOf(pathSeparator) + 1;
			// A value with no '/' gives 0 here, so no -top option is added.
			if (separator > 0) {
				// top separator found
				String topInstance = topValue.substring(separator);
				// Prepending keeps -top ahead of any init text set up by the superclass
				// constructor.
				options = topOption + topInstance + lineSeparator + options;
			}
		}
		
		for (Map.Entry<String, String> libEntry: simLibraryNames.entrySet()) {
			String libName = libEntry.getKey();
			
			Object libraryProperty = evaluateXPath(propertyXPathPrefix + libName + propertyXPathSuffix, document, XPathConstants.NODE);
			if (libraryProperty instanceof Element 
					&& trueValue.equals(((Element) libraryProperty).getAttribute(valueAttribute))) {
				// Plain and versioned names are each added when their flag is set; getRequiredNatures
				// sets both, so after autoConfigure both kinds are added.
				if (plainLibraryNames) {
					compileLibraries.add(libEntry.getValue());
				}
				if (versionedLibraryNames) {
					compileLibraries.add(simLibraryVersionNames.get(libName));
				}
			}
		}
	}
	
	@Override
	public void parseProjectFiles() throws Exception {
		// Libraries go first so declared ones get their entries, in declaration order, before
		// files fill them.
		parseLibraries();
		parseSourceFiles();
		parseIncludeDirs();
	}
	
	/**
	 * Parses the auto managed files and directories for include directories.
	 * Assumes all files are included.
	 * 
	 * @throws Exception in case of an error
	 */
	private void parseIncludeDirs() throws Exception {
		try {
			Object autoManaged = evaluateXPath(autoManagedFilesXPath, document, XPathConstants.NODESET);
			if (!(autoManaged instanceof NodeList)) {
				return;
			}
			
			NodeList nodes = (NodeList) autoManaged;
			
			for (int i = 0; i < nodes.getLength(); ++i) {
				// Cancellation returns with the include dirs gathered so far kept.
				if (progressMonitor.isCanceled()) {
					return;
				}
				
				Element autoElement = (Element) nodes.item(i);
				
				String fileName = autoElement.getAttribute(nameAttribute);
				String fileType = autoElement.getAttribute(typeAttribute);
				
				fileName = FilenameUtils.separatorsToSystem(fileName);
				
				if (fileName.isEmpty() || fileType.isEmpty()) {
					continue;
				}
				
				ISEFileTypes fileTypeEnum = ISEFileTypes.findByTypeName(fileType);
				if (fileTypeEnum == null) {
					continue;
				}
				
				// Relative names resolve against the project base path, like source files do.
				Path file = Paths.get(fileName);
				
				if (!file.isAbsolute()) {
					file = basePath.resolve(file);
				}
				
				Path parent = file.getParent();
				
				// The file itself need not exist, only its parent directory.
				if (!parent.toFile().exists()) {
					continue;
				}
				
				// no need to add the base path to the include dirs list
				if (basePath.equals(parent)) {
					continue;
				}
				
				// Canonical paths let the set drop duplicates that differ only in spelling.
				includeDirs.add(parent.toFile().getCanonicalPath());
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError("Exception while parsing incdirs: ", e);
		}
	}

	private void parseSourceFiles() throws Exception {
		try {
			Object sources = evaluateXPath(filesXPath, document, XPathConstants.NODESET);
			if (!(sources instanceof NodeList)) {
				console.logMessage(noSourceFilesMessage);
				return;
			}
			
			NodeList nodes = (NodeList) sources;
			// parse source files
			for (int i = 0; i < nodes.getLength(); ++i) {
				// The per-file catch lets one bad entry be skipped without losing the rest of the
				// list.
				try {
					if (progressMonitor.isCanceled()) {
						return;
					}
					
					Element sourceFile = (Element) nodes.item(i);
					
					String fileType = sourceFile.getAttribute(typeAttribute);
					String fileName = sourceFile.getAttribute(nameAttribute);

					fileName = FilenameUtils.separatorsToSystem(fileName);
					
					if (fileName.isEmpty() || fileType.isEmpty()) {
						continue;
					}
					
					ISEFileTypes fileTypeEnum = ISEFileTypes.findByTypeName(fileType);
					
					if (fileTypeEnum == null) {
						continue;
					}
					
					// check if it's an included ip core file
					if (fileTypeEnum == ISEFileTypes.FILE_IP_INCLUDE) {
						parseIpCoreFile(fileName);
					} else {
						// find out the file library
						String libraryName = "";
						
						// Only the first library child counts; a file without one goes to "work".
						NodeList libraryNodes = sourceFile.getElementsByTagName(libraryTagName);
						
						if (libraryNodes != null && libraryNodes.getLength() > 0) {
							Node libraryNode = libraryNodes.item(0);
							if (libraryNode instanceof Element) {
								libraryName = ((Element) libraryNode).getAttribute(nameAttribute);
							}
						}
						File fileFile = Paths.get(fileName).toFile();
						
						if (!fileFile.isAbsolute()) {
							// make absolute
							fileFile = basePath.resolve(fileFile.getPath()).toFile();
						}

						// Canonical paths make the same file reached by different relative paths
						// count once.
						addToLibrary(libraryFiles, fileFile.getCanonicalPath(), libraryName.isEmpty() ? workLibraryName : libraryName, fileTypeEnum.dvtSyntaxName);
					}
				
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError("Exception while parsing file: ", e);
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError("Exception while parsing project files: ", e);
		}
	}

	private void parseIpCoreFile(String fileName) {
		try {
			if (progressMonitor.isCanceled()) {
				return;
			}
			// create a new file tied to the base path and the specified file name
			File file = basePath.resolve(fileName).toFile();
			
			if (!file.exists()) {
				return;
			}
			
			console.logMessage(includedIpCoreMessage + file.getCanonicalPath());
			
			// The nested parser gets null params, so it adds no init text and does not inherit the
			// library name flags.
			XilinxISEParser ipCoreParser = new XilinxISEParser(file, file.getParentFile().getCanonicalPath(), null, console, progressMonitor);
			// getLibraryFiles parses only the project files; the nested parser's loadDocument is
			// never called, so its top instance and sim libraries are ignored.
			Map<String, XilinxFilesContainer> ipCoreFiles = ipCoreParser.getLibraryFiles();
			
			// add all listed files to the library map, in the right library
			for (Map.Entry<String, XilinxFilesContainer> vivadoEntry: ipCoreFiles.entrySet()) {
				if (progressMonitor.isCanceled()) {
					return;
				}
				
				String libraryName = vivadoEntry.getKey();
				// add all files in this library to the library list
				for (Map.Entry<String, Collection<String>> langEntry: vivadoEntry.getValue().filesByLibrary.entrySet()) {
					String langName = langEntry.getKey();
					Collection<String> files = langEntry.getValue();
					
					// IP core files keep their own library names and are merged into this
					// project's map.
					addAllToLibrary(libraryFiles, files, libraryName, langName);
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError("Exception while parsing ip core file: " + fileName, e);
		}
	}
	
	private void parseLibraries() throws Exception {
		try {
			// find the library definitions
			Object compileLibrariesNodes = evaluateXPath(librariesXPath, document, XPathConstants.NODESET);
			if (!(compileLibrariesNodes instanceof NodeList)) {
				console.logMessage(noLibraryDefinitionsMessage);
				return;
			}
			
			NodeList nodes = (NodeList) compileLibrariesNodes;
			// parse libraries
			for (int i = 0; i < nodes.getLength(); ++i) {
				Element libraryElement = (Element) nodes.item(i);
				
				String libraryName = libraryElement.getAttribute(nameAttribute);
				
				// if the library name is empty, skip it, obviously
				// also, skip if it's already added
				if (libraryName.isEmpty() || libraryFiles.get(libraryName) != null) {
					continue;
				}
				
				libraryFiles.put(libraryName, new XilinxFilesContainer());
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError("Exception while parsing project libraries: ", e);
		}
	}

	@Override
	protected AutoConfigResult createAutoConfigResult() {
		if (progressMonitor.isCanceled()) {
			return new AutoConfigResult(AutoConfigResult.Status.CANCELED);
		}
		
		AutoConfigResult config = new AutoConfigResult(AutoConfigResult.Status.EMPTY);
		
		// Library options are left out when an earlier Xilinx init invocation already supplies
		// them.
		if (hasPreviousInit == false) {
			String optionText = AutoConfig.buildXilinxInitComment(compileLibraries, invocation);
			if (!optionText.isEmpty()) {
				// Blank lines around the library options set them apart from the init text.
				options += lineSeparator + optionText + lineSeparator;
			}
		}
		
		if (!options.isEmpty()) {
			config.append(options);
		}
		
		// ISE gives no macros here, so an empty map is passed.
		config.merge(buildAutoConfigResult(includeDirs, Collections.emptyMap(), libraryFiles));
		
		return config;
	}

	@Override
	public String[] getRequiredNatures() throws Exception {
		// Both flags are set here because autoConfigure calls this before loadDocument reads them.
		plainLibraryNames = true;
		versionedLibraryNames = true;
		
		return new String[]{"ro.evvono.vhdldt.VhdlNature", "ro.evvono.vlogdt.VlogNature"};
	}

	/**
	 * Each call parses again and adds to the existing maps.
	 */
	private Map<String, XilinxFilesContainer> getLibraryFiles() throws Exception {
		parseProjectFiles();
		
		return libraryFiles;
	}

	@Override
	protected String getCompatMode(String dvtSyntaxName) {
		return ISEFileTypes.getCompatModeForSyntax(dvtSyntaxName);
	}
}
