/*
 * Reads a Vivado project XML document and turns its filesets into a build configuration. The
 * constructor derives the project directory and the sibling .srcs directory from the project
 * file's location. loadDocument must run first: it finds the Project element and reads the default
 * library and active simulation set. parseProjectFiles then parses the simulation fileset, the
 * design fileset and every BlockSrcs fileset, collecting per-library files, defines and generics
 * into FileSetInfo objects. Include directories and the top-module options go into state shared by
 * all filesets, which createAutoConfigResult combines into one result.
 */
package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Map.Entry;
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
 * Class used to parse the config file inside an Xilinx Vivado project.
 */
public class XilinxVivadoParser extends XilinxProjectConfigParser {
	
	/**
	 * Console messages; the ones ending in a colon or indented newline get the found value
	 * appended at the call site.
	 */
	private static final String MSG_VERILOG_INCLUDE_MISSING = "Found non existing verilog include directory: ";
	private static final String MSG_VERILOG_INCLUDE_FOUND = "Found verilog include directory: ";
	private static final String MSG_ANALYZING_FILESET = "Analyzing fileset: ";
	private static final String MSG_READING_FILESET_OPTIONS = "Reading fileset config options";
	private static final String MSG_READING_FILESET_DEFINES = "Reading fileset defines";
	private static final String MSG_READING_FILESET_GENERICS = "Reading fileset generics and parameters";
	private static final String MSG_BLOCK_DESIGN_FOUND = "Found block design file:\n    ";
	private static final String MSG_INCLUDED_BLOCKSRC_FOUND = "Found included blocksrc file:\n    ";
	private static final String MSG_GLOBAL_INCLUDE_FOUND = "Global include file:\n    ";
	private static final String MSG_VERILOG_HEADER_FOUND = "Verilog header file:\n    ";
	private static final String MSG_READING_FILESET_FILES = "Reading files in fileset";
	private static final String MSG_NO_FILE_NODES = "No file nodes found in fileset";
	private static final String MSG_WRITING_FILESET_FILES = "Writing files for fileset: ";
	private static final String MSG_FILE_MISSING = "File does not exist: ";
	private static final String MSG_NO_FILESET_OF_TYPE = "Found no fileset of type ";
	private static final String MSG_ANALYZING_BLOCK_FILESET = "Analyzing block fileset: ";
	private static final String MSG_ANALYZING_INCLUDED_SOURCES = "Analyzing included source files";
	private static final String MSG_NULL_PROJECT_ELEMENT = "Null project element.";
	private static final String MSG_SOURCES_DIR_MISSING = "Sources directory inside project not found...";
	private static final String MSG_PROJECT_DIR_MISSING = "Project directory not found!";
	private static final String MSG_NO_PROJECT_OPTIONS = "No project configuration options found.";
	private static final String MSG_PROJECT_PATH_FOUND = "Found project path : ";
	private static final String MSG_NO_PROJECT_ELEMENT = "No Project element found in project file";
	private static final String MSG_DEFAULT_LIBRARY_FOUND = "Found default library: ";
	private static final String MSG_TOP_ENTITY_FOUND = "Found top entity: ";
	private static final String MSG_ACTIVE_SIM_FILESET_FOUND = "Found active simulation fileset : ";
	private static final String MSG_ACTIVE_DESIGN_FILESET_FOUND = "Found active design fileset : ";
	private static final String MSG_READING_PROJECT_CONFIG = "Reading project configuration";
	
	/**
	 * Companion-file extensions: an .xci path is rewritten to .xml to find the IP description, and
	 * a .bd path to .bxml to find the block design listing.
	 */
	private static final String XML_EXTENSION = ".xml";
	private static final String BD_EXTENSION = ".bd";
	private static final String BXML_EXTENSION = ".bxml";
	private static final String XCI_EXTENSION = ".xci";
	private static final String TAG_PROJECT = "Project";
	private static final String ATTR_PATH = "Path";
	private static final String TAG_FILE = "File";
	private static final String TAG_FILE_INFO = "FileInfo";
	private static final String TAG_OPTION = "Option";
	private static final String TAG_ATTR = "Attr";
	private static final String TAG_DEFINE = "Define";
	private static final String TAG_GENERIC = "Generic";
	
	private static final String ATTR_NAME = "Name";
	private static final String ATTR_VAL = "Val";
	private static final String ATTR_TYPE = "Type";
	private static final String ATTR_USER_DISABLED = "UserDisabled";
	private static final String ATTR_IS_GLOBAL_INCLUDE = "IsGlobalInclude";
	/**
	 * Boolean attributes in the project file count as true only when they are exactly "1".
	 */
	private static final String VALUE_TRUE = "1";
	private static final String ATTR_SF_TYPE = "SFType";
	private static final String ATTR_LIBRARY = "Library";
	private static final String TAG_CONFIG = "Config";
	
	private static final String ATTR_REL_SRC_DIR = "RelSrcDir";
	private static final String ATTR_VERILOG_DIR = "VerilogDir";
	private static final String ATTR_SRC_SET = "SrcSet";
	/**
	 * Design fileset name used when no SrcSet option was seen before parseProjectFiles needs it.
	 */
	private static final String DEFAULT_FILESET_NAME = "sources_1";
	private static final String FILESET_DESIGN_SRCS = "DesignSrcs";
	private static final String FILESET_SIMULATION_SRCS = "SimulationSrcs";
	private static final String FILESET_BLOCK_SRCS = "BlockSrcs";
	private static final String ATTR_DEFAULT_LIB = "DefaultLib";
	private static final String ATTR_TOP_MODULE = "TopModule";
	private static final String ATTR_TOP_LIB = "TopLib";
	private static final String ATTR_ACTIVE_SIM_SET = "ActiveSimSet";
	
	/**
	 * Evaluated from the document root as a string, so a missing option gives an empty string
	 * rather than null.
	 */
	private static final String XPATH_SIMULATOR_LANGUAGE = "/Project/Configuration/Option[@Name = 'SimulatorLanguage']/@Val";
	private static final String LANG_VHDL = "VHDL";
	private static final String LANG_VERILOG = "Verilog";
	private static final String SRCS_DIR_SUFFIX = ".srcs";
	
	/**
	 * Placeholders that resolvePath replaces with the canonical project and sources directories.
	 */
	private static final String VAR_PROJECT_DIR = "$PPRDIR";
	private static final String VAR_SRC_DIR = "$PSRCDIR";
	private static final String DEFAULT_LIBRARY = "work";
	/**
	 * Relative to the Project element, not the document root.
	 */
	private static final String XPATH_CONFIG_OPTIONS = "Configuration/Option";
	
	/**
	 * Each constant ties together the SFType name used in the project file, the type name used in
	 * IP XML files, the DVT syntax name, the Questa compatibility mode and the file extensions.
	 */
	enum VivadoFileTypes {
		//@formatter:off
		VHDL_FILE("VHDL", "vhdlSource", "VHDL_2002", "vcom", ".vhd", ".vhdl"),
		/**
		 * Shares its extensions with VHDL_FILE, and extension lookup returns the first match in
		 * declaration order, so a .vhd file becomes VHDL 2008 only when its SFType says
		 * "VHDL2008".
		 */
		VHDL_2008_FILE("VHDL2008", "vhdlSource-2008", "VHDL_2008", "vcom", ".vhd", ".vhdl"),
		VERILOG_FILE("Verilog", "verilogSource", "Verilog_2005", "vlog", ".v"),
		SYSTEM_VERILOG_FILE("SVerilog", "systemVerilogSource", "SystemVerilog", "vlog", ".sv"),
		/**
		 * Shares "verilogSource" with VERILOG_FILE, so getFileTypeFromIPFileType, which scans in
		 * declaration order, never returns this constant.
		 */
		VERILOG_HEADER_FILE("VHeader", "verilogSource", "Verilog_2005", "vlog", ".vh", ".svh"),
		/**
		 * Empty syntax and mode strings never produce a compat flag, because
		 * getCompatModeForSyntax returns early on an empty syntax.
		 */
		BLOCK_DESIGN("BD", "", "", "", ".bd"),
		IP_INCLUDE("XCI", "xml", "", "", ".xci");
		//@formatter:on
		
		private String typeName;
		private String typeNameInIPFile;
		private Set<String> extensions;
		private String questaCompatMode;
		public String dvtSyntaxName;
		
		VivadoFileTypes(String typeName, String typeNameInIPFile, String dvtSyntaxName, String questaCompatMode,
		        String... extensionArgs) {
			this.typeName = typeName;
			this.typeNameInIPFile = typeNameInIPFile;
			this.dvtSyntaxName = dvtSyntaxName;
			this.questaCompatMode = questaCompatMode;
			// Extensions keep their leading dot and match case-sensitively, so ".VHD" matches no
			// constant.
			extensions = new HashSet<String>(Arrays.asList(extensionArgs));
		}
		
		/**
		 * A non-empty SFType wins outright: an unknown SFType returns null without falling back to
		 * the extension, so for example SFType "Foo" on top.v makes the file be skipped.
		 */
		private static VivadoFileTypes fromTypeOrExtension(String typeName, String extension) {
			if (typeName != null && !typeName.isEmpty()) {
				return fromTypeName(typeName);
			} else if (extension != null) {
				return fromExtension(extension);
			}
			return null;
		}
		
		private static VivadoFileTypes fromExtension(String extension) {
			for (VivadoFileTypes elem : values()) {
				if (elem.extensions.contains(extension))
					return elem;
			}
			return null;
		}
		
		private static VivadoFileTypes fromTypeName(String typeName) {
			for (VivadoFileTypes elem : values()) {
				if (elem.typeName.equals(typeName))
					return elem;
			}
			return null;
		}
		
		/**
		 * Exact, case-sensitive match on the IP file type name; null input gives null.
		 */
		public static VivadoFileTypes getFileTypeFromIPFileType(String ipFileType) {
			if (ipFileType == null)
				return null;
			for (VivadoFileTypes elem : values()) {
				if (elem.typeNameInIPFile.equals(ipFileType)) {
					return elem;
				}
			}
			return null;
		}
		
		/**
		 * Produces the flag with a trailing space, e.g. "SystemVerilog" gives "+questa.vlog ";
		 * null, empty or unknown syntax gives a single space, so callers can always concatenate
		 * the result.
		 */
		public static String getCompatModeForSyntax(String dvtSyntax) {
			if (dvtSyntax == null || dvtSyntax.isEmpty()) {
				return " ";
			}
			
			for (VivadoFileTypes elem : values()) {
				if (elem.dvtSyntaxName.equals(dvtSyntax))
					return "+questa." + elem.questaCompatMode + " ";
			}
			return " ";
		}
	};
	
	/**
	 * Vivado project interesting elements 
	 */
	protected static class FileSetInfo {
		/**
		 * Keyed by library name; insertion order is kept so libraries come out in the order their
		 * first file was met.
		 */
		protected Map<String, XilinxConfigParser.XilinxFilesContainer> files;
		/**
		 * Holds the RelSrcDir attribute after resolvePath, or "" when the attribute is absent.
		 */
		protected String relSrcDir;
		protected Map<String, String> defines;
		protected Map<String, String> generics;
		
		public FileSetInfo() {
			files = new LinkedHashMap<>();
			defines = new LinkedHashMap<>();
			generics = new LinkedHashMap<>();
		}
		
		/**
		 * Only files count, so a fileset holding only defines or generics is treated as empty and
		 * produces no output.
		 */
		public boolean isEmpty() {
			return files.isEmpty();
		}
	}

	/**
	 * The default library where files are added
	 */
	public String defaultLibrary = DEFAULT_LIBRARY;
	
	/**
	 * The fileset corresponding to the active simulation run
	 */
	private String activeSimulationSet = null;
	/** The natures the simulator language of the project asks for, set by getRequiredNatures */
	private boolean vhdlNature;
	private boolean verilogNature;
	
	/**
	 * The active design fileset
	 */
	private String activeDesignSet = null;
	
	/**
	 * The directory where the project lives.
	 */
	private File projectDir = null;
	
	/**
	 * The sources *.srcs directory
	 */
	private File sourcesDir = null;
	
	/**
	 * The project element in the XML
	 */
	private Element projectElement;
	
	/**
	 * set of files and settings found in the XML config file
	 */
	private Map<String, FileSetInfo> filesets;
	
	/**
	 * Include directories and global include files
	 */
	private Set<String> includeDirs;
	/**
	 * CONSTRUCTOR
	 * 
	 * @param file
	 *            - The file being parsed
	 * @param projectPath
	 *            - the project root path
	 * @param console
	 *            - the console where the process is documented
	 * @throws Exception
	 *             - all the exceptions that have ocurred
	 */
	public XilinxVivadoParser(File file, String projectPath, BuildConfigParser.AutoConfigParameters config,
	        DVTBuildConsole console, IProgressMonitor monitor)
	        throws Exception {
		super(file, projectPath, config, console, monitor);
		
		// get project elements
		projectDir = file.getParentFile();
		// Directory checks run only when a config is given; without one a missing directory is not
		// reported here.
		if (config != null) {
			if (!projectDir.exists() || !projectDir.isDirectory()) {
				throw new Exception(MSG_PROJECT_DIR_MISSING);
			}
		}
		// Base name drops the directory and last extension, e.g. /work/top.xpr gives
		// /work/top.srcs.
		sourcesDir = new File(projectDir, FilenameUtils.getBaseName(file.getAbsolutePath()) + SRCS_DIR_SUFFIX);
		
		if (config != null) {
			if (!sourcesDir.exists() || !sourcesDir.isDirectory()) {
				// A missing sources directory is only reported, since files may still be reached
				// through absolute or $PPRDIR paths.
				console.println(MSG_SOURCES_DIR_MISSING);
			}
		}
		
		filesets = new HashMap<>();
		includeDirs = new LinkedHashSet<String>();
	}
	
	/**
	 * This method treats the tag //Project/Configuration/Option
	 */
	@Override
	public void loadDocument() throws Exception {
		// Must run before parseProjectFiles, which throws while projectElement is null.
		console.printHeader(MSG_READING_PROJECT_CONFIG);
		
		// search for the elements, and handle them
		Object evalResult = evaluateXPath(TAG_PROJECT, document, XPathConstants.NODE);
		// The instanceof test also rejects a null result, so a document whose root is not Project
		// stops here.
		if (!(evalResult instanceof Element)) {
			console.println(MSG_NO_PROJECT_ELEMENT);
			throw new Exception(MSG_NO_PROJECT_ELEMENT);
		}
		projectElement = (Element) evalResult;
		
		// check if other project path has been provided in file
		String path = projectElement.getAttribute(ATTR_PATH);
		// DOM getAttribute returns "" for an absent attribute; a Path that is not an existing
		// directory is ignored and the parent directory stays.
		if (path != null && !path.isEmpty()) {
			File projectPathFile = new File(path);
			if (projectPathFile.exists() && projectPathFile.isDirectory()) {
				console.println(MSG_PROJECT_PATH_FOUND + projectPathFile.getCanonicalPath());
				projectDir = projectPathFile;
			}
		}
		
		// Failures while reading options are logged, not thrown, leaving the defaults in place.
		try {
			// parse options
			NodeList options = (NodeList) evaluateXPath(XPATH_CONFIG_OPTIONS, projectElement, XPathConstants.NODESET);
			if (options == null) {
				console.println(MSG_NO_PROJECT_OPTIONS);
				return;
			}
			for (int opt = 0; opt < options.getLength(); opt++) {
				// On cancel the options read so far stay applied.
				if (progressMonitor.isCanceled()) return;
				Element opElem = (Element) options.item(opt);
				String name = opElem.getAttribute(ATTR_NAME);
				String val = opElem.getAttribute(ATTR_VAL);
				// Options with an empty name or value are ignored.
				if (name.isEmpty() || val.isEmpty()) {
					continue;
				}
				
				if (ATTR_DEFAULT_LIB.equals(name)) {
					defaultLibrary = val;
					console.println(MSG_DEFAULT_LIBRARY_FOUND + defaultLibrary);
				} else if (ATTR_ACTIVE_SIM_SET.equals(name)) {
					// Only the first ActiveSimSet is taken, and none at all if a set was preset.
					if (activeSimulationSet == null || activeSimulationSet.isEmpty()) {
						activeSimulationSet = val;
						console.println(MSG_ACTIVE_SIM_FILESET_FOUND + activeSimulationSet);
					}
				}
			}
			
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError("Exception while parsing project configuration: ", e);
		}
	}
	
	/**
	 * This method handles the tag //Project/FileSets (redirects to the sources)
	 */
	@Override
	public void parseProjectFiles() throws Exception {
		if (projectElement == null) {
			throw new Exception(MSG_NULL_PROJECT_ELEMENT);
		}
		
		console.printHeader(MSG_ANALYZING_INCLUDED_SOURCES);
		
		// get the sim fileset
		FileSetInfo simInfo = parseFileset(activeSimulationSet, FILESET_SIMULATION_SRCS);
		if (simInfo != null && !simInfo.isEmpty()) {
			filesets.put(activeSimulationSet, simInfo);
		}
		
		// Read only after the simulation fileset is parsed, because parseOptions may have set it
		// there.
		activeDesignSet = activeDesignSet != null ? activeDesignSet : DEFAULT_FILESET_NAME;
		
		FileSetInfo designInfo = parseFileset(activeDesignSet, FILESET_DESIGN_SRCS);
		// Null (failed) and empty results are not stored.
		if (designInfo != null && !designInfo.isEmpty()) {
			filesets.put(activeDesignSet, designInfo);
		}
		parseBlockFilesets();
	}
	
	/**
	 * Parse all existing block filesets
	 */
	private void parseBlockFilesets() throws Exception {
		// get the list of block filesets
		Object nS = evaluateXPath("FileSets/FileSet[ @" + ATTR_TYPE + " = '" + FILESET_BLOCK_SRCS + "']", projectElement,
		        XPathConstants.NODESET);
		// Anything other than a NodeList, null included, ends the block fileset search.
		if (!(nS instanceof NodeList)) {
			console.println(MSG_NO_FILESET_OF_TYPE + FILESET_BLOCK_SRCS);
			return;
		}
		NodeList filesetNodes = (NodeList) nS;
		
		// parse each fileset
		for (int i = 0; i < filesetNodes.getLength(); i++) {
			// Each fileset has its own try so one failing fileset does not stop the rest.
			try {
				Node filesetNode = filesetNodes.item(i);
				if (!(filesetNode instanceof Element)) {
					continue;
				}
				Element fileset = (Element) filesetNode;
				String filesetName = fileset.getAttribute(ATTR_NAME);
				
				console.println(MSG_ANALYZING_BLOCK_FILESET + filesetName);
				FileSetInfo result = new FileSetInfo();
				
				// get the source directory
				String srcDir = fileset.getAttribute(ATTR_REL_SRC_DIR);
				// The directory is expanded through resolvePath so file and option paths below
				// resolve against an absolute base.
				if (!srcDir.isEmpty()) {
					result.relSrcDir = resolvePath(srcDir, "");
				} else {
					result.relSrcDir = "";
				}
				
				// parse the fileset
				parseFilesetSettings(fileset, result, result.relSrcDir);
				parseFilesetFiles(fileset, result, result.relSrcDir);
				// Stored even when empty; createAutoConfigResult later skips empty entries.
				filesets.put(filesetName, result);
				
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError("Exception while parsing block fileset: ", e);
			}
		}
	}
	
	/**
	 * Search for a fileset
	 * 
	 * @param filesetName
	 *            - The fileset name
	 * @param filesetType
	 *            - The fileset type
	 * @return result some fileset
	 */
	private FileSetInfo parseFileset(String filesetName, String filesetType) throws Exception {
		try {
			// Returned empty when the fileset is not found, which the caller treats as "nothing to
			// store".
			FileSetInfo result = new FileSetInfo();
			
			// get the design fileset
			String designFindExpresion = "FileSets/FileSet[@" + ATTR_NAME + " = " + "'" + filesetName + "' and @"
			        + ATTR_TYPE
			        + " = '" + filesetType + "']";
			Object nD = evaluateXPath(designFindExpresion, projectElement, XPathConstants.NODE);
			if (!(nD instanceof Element)) {
				console.println("Found no fileset with name '" + filesetName + "' and of type " + filesetType);
				return result;
			}
			
			// parse the fileset
			console.println(MSG_ANALYZING_FILESET + filesetName);
			// RelSrcDir is stored resolved, and the resolved value is what gets passed down
			// as the base for file and option paths.
			Element fileset = (Element) nD;
			String srcDir = fileset.getAttribute(ATTR_REL_SRC_DIR);
			if (!srcDir.isEmpty()) {
				result.relSrcDir = resolvePath(srcDir, "");
			} else {
				result.relSrcDir = "";
			}
			parseFilesetSettings(fileset, result, result.relSrcDir);
			parseFilesetFiles(fileset, result, result.relSrcDir);
			return result;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError("Exception while parsing fileset: " + filesetName, e);
			// Null signals a failure; parseProjectFiles checks for it before storing.
			return null;
		}
	}
	
	/**
	 * Parse files in fileset
	 */
	private void parseFilesetFiles(Element fileset, FileSetInfo result, String relSrcDir) throws Exception {
		// getElementsByTagName searches all descendants, so File elements nested at any depth are
		// included.
		NodeList fileNodes = fileset.getElementsByTagName(TAG_FILE);
		if (fileNodes == null) {
			console.println(MSG_NO_FILE_NODES);
			return;
		}
		console.println(MSG_READING_FILESET_FILES);
		
		for (int i = 0; i < fileNodes.getLength(); i++) {
			try {
				// Each file has its own try, so one bad entry is logged and the loop continues.
				if (progressMonitor.isCanceled()) return;
				Element fileElement = (Element) fileNodes.item(i);
				
				// get the file path attribute
				String filePath = fileElement.getAttribute(ATTR_PATH);
				if (filePath.isEmpty()) continue;
				
				// Separators are converted before resolution, so paths written with '/' also work
				// on Windows.
				filePath = FilenameUtils.separatorsToSystem(filePath);
				// E.g. "hdl/a.vhd" with relSrcDir "/p/src" gives "/p/src/hdl/a.vhd";
				// "$PSRCDIR/sources_1/new/top.v" expands under the .srcs directory.
				filePath = resolvePath(filePath, relSrcDir);
				if (filePath == null) continue;
				File fileOnDisk = new File(filePath);
				// Files missing on disk are logged and skipped.
				if (!fileOnDisk.exists()) {
					DVTLogger.INSTANCE.logError(MSG_FILE_MISSING + filePath);
					continue;
				}
				
				Node sfElemChild = (Node) evaluateXPath(TAG_FILE_INFO, fileElement, XPathConstants.NODE);
				// A File without a FileInfo child is skipped even when its extension is known.
				if (!(sfElemChild instanceof Element)) continue;
				Element fileInfoElement = (Element) sfElemChild;
				
				// The leading dot makes the extension match the enum sets, e.g. "top.sv" gives
				// ".sv"; a name without extension gives "." which matches nothing.
				VivadoFileTypes fileType = VivadoFileTypes.fromTypeOrExtension(
				        fileInfoElement.getAttribute(ATTR_SF_TYPE),
				        "." + FilenameUtils.getExtension(fileOnDisk.getName()));
				if (fileType == null) continue;
				
				// Headers are not compiled; only their directory is added to the include path.
				if (VivadoFileTypes.VERILOG_HEADER_FILE.equals(fileType)) {
					console.println(MSG_VERILOG_HEADER_FOUND + filePath);
					includeDirs.add(fileOnDisk.getParent());
					
				} else {
					// files go to the default library unless the file info names another one
					String library = defaultLibrary;
					
					// Attr elements are scanned in order, so a later Library overrides an earlier
					// one; the scan stops at the first global-include flag.
					boolean isGlobalInclude = false;
					NodeList fileInfoChildren = fileInfoElement.getElementsByTagName(TAG_ATTR);
					for (int c = 0; c < fileInfoChildren.getLength(); c++) {
						Element elem = (Element) fileInfoChildren.item(c);
						String n = elem.getAttribute(ATTR_NAME);
						String v = elem.getAttribute(ATTR_VAL);
						if (ATTR_LIBRARY.equals(n) && !v.isEmpty()) {
							library = v;
						}
						
						if (ATTR_IS_GLOBAL_INCLUDE.equals(n) && VALUE_TRUE.equals(v)) {
							isGlobalInclude = true;
							break;
						}
					}
					
					if (isGlobalInclude) {
						// files marked as global includes are not added to a library
						console.println(MSG_GLOBAL_INCLUDE_FOUND + filePath);
						// The file path itself, not its directory, is added, and the file is kept
						// out of every library.
						includeDirs.add(filePath);
						continue;
					}
					
					// The chosen library becomes the default for the files listed in the IP
					// description.
					if (VivadoFileTypes.IP_INCLUDE.equals(fileType)) {
						// try to find xml IP description and add files
						parseIncludedBlockSrc(result, filePath, library);
						
					} else if (VivadoFileTypes.BLOCK_DESIGN.equals(fileType)) {
						// try to read the container file and get the files
						parseBlockDesign(result, filePath);
						
					} else {
						// all other files are added to the destination library
						addToLibrary(result.files, filePath, library, fileType.dvtSyntaxName);
					}
				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError("Exception while parsing file: ", e);
			}
		}
	}
	
	/**
	 * Handle the case when IP files are added to the project. This are instances of files received from an IP vendor
	 * which are added to the project.
	 */
	private void parseIncludedBlockSrc(FileSetInfo result, String filePath, String library) throws Exception {
		final String fileExtension = XML_EXTENSION;
		// Every ".xci" in the path is replaced, e.g. "/ip/fifo/fifo.xci" becomes
		// "/ip/fifo/fifo.xml"; no XML file means the IP contributes nothing.
		File includedFile = Paths.get(filePath.replace(XCI_EXTENSION, fileExtension)).toFile();
		if (!includedFile.exists()) return;
		console.println(MSG_INCLUDED_BLOCKSRC_FOUND + filePath);
		// The IP parser returns its own include directories and files grouped by library and then
		// by file type.
		XilinxIPParser.ParseResult xmlResult = new XilinxIPParser(includedFile, basePath.toString(), library, console,
		        progressMonitor).loadDocument();
		// On cancel the parsed IP results are discarded.
		if (progressMonitor.isCanceled()) {
			return;
		} else {
			includeDirs.addAll(xmlResult.includeDirs);
			for (Entry<String, XilinxConfigParser.XilinxFilesContainer> libraryEntry : xmlResult.filesByLibrary
			        .entrySet()) {
				String currentLibrary = libraryEntry.getKey();
				for (Entry<String, Collection<String>> fileTypeEntry : libraryEntry.getValue().filesByLibrary.entrySet()) {
					String currentFileType = fileTypeEntry.getKey();
					Collection<String> currentFileSet = fileTypeEntry.getValue();
					addAllToLibrary(result.files, currentFileSet, currentLibrary, currentFileType);
				}
			}
		}
	}
	
	/**
	 * Parse files from block designs
	 */
	private void parseBlockDesign(FileSetInfo result, String bdPath) throws Exception {
		// Paths inside the block design listing are resolved by its parser against the .bd file's
		// directory.
		String bdDir = new File(bdPath).getParent();
		final String fileExtension = BXML_EXTENSION;
		// Every ".bd" in the path is replaced, e.g. "/d/sys.bd" becomes "/d/sys.bxml"; without it
		// the block design adds nothing.
		File bxmlFile = new File(bdPath.replace(BD_EXTENSION, fileExtension));
		if (!bxmlFile.exists()) {
			return;
		}
		console.println(MSG_BLOCK_DESIGN_FOUND + bdPath);
		
		XilinxBXMLParser bxmlParser = new XilinxBXMLParser(bxmlFile, bdDir, console, progressMonitor);
		Map<String, String> filesList = bxmlParser.parseDocument();
		for (Entry<String, String> entry : filesList.entrySet()) {
			if (progressMonitor.isCanceled()) {
				return;
			}
			String currentPath = entry.getKey();
			String currentLibrary = entry.getValue();
			// Only the extension decides the type here, as the listing carries no SFType.
			VivadoFileTypes type = VivadoFileTypes.fromTypeOrExtension(null,
			        "." + FilenameUtils.getExtension(currentPath));
			// Nested .bd files are not followed, .xci files go through parseIncludedBlockSrc, and
			// unknown extensions are dropped. Header extensions are not singled out, so a .vh
			// listed here is added to the library like a source.
			if (type != null
			        && type != VivadoFileTypes.BLOCK_DESIGN
			        && type != VivadoFileTypes.IP_INCLUDE) {
				addToLibrary(result.files, entry.getKey(), entry.getValue(), type.dvtSyntaxName);
			} else if (type == VivadoFileTypes.IP_INCLUDE) {
				parseIncludedBlockSrc(result, currentPath, currentLibrary);
			}
		}
	}
	
	/**
	 * Parse all generics, parameters and options from each fileset
	 */
	private void parseFilesetSettings(Element fileset, FileSetInfo result, String srcDir) throws Exception {
		
		// parse options
		parseOptions(fileset, srcDir);
		
		// parse defines
		parseDefines(fileset, result);
		
		// parse generics and params
		parseGenerics(fileset, result);
		
	}
	
	/**
	 * Reads Config/Generic children of the fileset; entries with an empty name are skipped but an
	 * empty value is kept, and a repeated name keeps its first position with the last value.
	 */
	private void parseGenerics(Element fileset, FileSetInfo settings) throws Exception {
		NodeList options = (NodeList) evaluateXPath(TAG_CONFIG + "/" + TAG_GENERIC, fileset, XPathConstants.NODESET);
		if (options == null) {
			return;
		}
		console.println(MSG_READING_FILESET_GENERICS);
		
		for (int opt = 0; opt < options.getLength(); opt++) {
			if (progressMonitor.isCanceled()) return;
			Element opElem = (Element) options.item(opt);
			String name = opElem.getAttribute(ATTR_NAME);
			String val = opElem.getAttribute(ATTR_VAL);
			
			if (name.isEmpty()) continue;
			
			// add to generics map
			settings.generics.put(name, val);
		}
	}
	
	/**
	 * Reads Config/Define children the same way, e.g. Name="SIM" Val="" is stored as SIM with an
	 * empty value.
	 */
	private void parseDefines(Element fileset, FileSetInfo settings) throws Exception {
		NodeList options = (NodeList) evaluateXPath(TAG_CONFIG + "/" + TAG_DEFINE, fileset, XPathConstants.NODESET);
		if (options == null) {
			return;
		}
		console.println(MSG_READING_FILESET_DEFINES);
		
		for (int opt = 0; opt < options.getLength(); opt++) {
			if (progressMonitor.isCanceled()) return;
			Element opElem = (Element) options.item(opt);
			String name = opElem.getAttribute(ATTR_NAME);
			String val = opElem.getAttribute(ATTR_VAL);
			
			if (name.isEmpty()) continue;
			
			// add to defines map
			settings.defines.put(name, val);
		}
	}
	
	/**
	 * Parse options from each fileset
	 * 
	 * @param fileset
	 *            - The XML element used for search
	 * @param srcDir
	 *            - The relative source directory of the fileset
	 */
	private void parseOptions(Element fileset, String srcDir) throws Exception {
		// These options change parser-wide state (options string, activeDesignSet, includeDirs),
		// not the fileset's own settings.
		NodeList options = (NodeList) evaluateXPath(TAG_CONFIG + "/" + TAG_OPTION, fileset, XPathConstants.NODESET);
		if (options == null) {
			return;
		}
		
		console.println(MSG_READING_FILESET_OPTIONS);
		for (int opt = 0; opt < options.getLength(); opt++) {
			if (progressMonitor.isCanceled()) return;
			Element opElem = (Element) options.item(opt);
			String name = opElem.getAttribute(ATTR_NAME);
			String val = opElem.getAttribute(ATTR_VAL);
			
			if (name.isEmpty() || val.isEmpty()) continue;
			
			if (ATTR_TOP_MODULE.equals(name)) {
				// E.g. TopModule "tb" gives "-top tb" plus a line separator, prepended to the
				// options; the contains check stops the same top being added twice when several
				// filesets name it.
				String topModPars = "-top " + val + lineSeparator;
				if (!this.options.contains(topModPars)) {
					this.options = topModPars + this.options;
				}
				console.println(MSG_TOP_ENTITY_FOUND + val);
			} else if (ATTR_SRC_SET.equals(name)) {
				// Only takes effect for the design fileset when seen while parsing the simulation
				// fileset, before parseProjectFiles reads activeDesignSet.
				activeDesignSet = val;
				console.println(MSG_ACTIVE_DESIGN_FILESET_FOUND + val);
			} else if (ATTR_VERILOG_DIR.equals(name)) {
				// Relative VerilogDir values resolve against the fileset's source directory;
				// directories missing on disk are reported and not added.
				String includeDirPath = resolvePath(val, srcDir);
				File includeDir = new File(includeDirPath);
				if (!includeDir.exists()) {
					console.println(MSG_VERILOG_INCLUDE_MISSING + includeDirPath);
					continue;
				}
				if (includeDirPath != null) {
					includeDirs.add(includeDirPath);
				}
				console.println(MSG_VERILOG_INCLUDE_FOUND + includeDirPath);
			}
		}
	}
	
	/**
	 * replace all the variables and relative references
	 * 
	 * @param filePath
	 *            - the file path being thread
	 * @param srcDir
	 *            - the relative folder with respect to the file
	 * @return the processed file path
	 */
	private String resolvePath(String filePath, String srcDir) throws Exception {
		// Null or empty input gives null, which callers check before building a File.
		if (filePath == null || filePath.isEmpty()) return null;
		
		if (projectDir != null) {
			// Every occurrence of the placeholder is replaced, e.g. "$PPRDIR/../rtl/a.v" with
			// project dir /w/proj gives /w/proj/../rtl/a.v, canonicalised to /w/rtl/a.v.
			filePath = filePath.replace(VAR_PROJECT_DIR, projectDir.getCanonicalPath());
		}
		if (sourcesDir != null) {
			filePath = filePath.replace(VAR_SRC_DIR, sourcesDir.getCanonicalPath());
		}
		File file = new File(filePath);
		// Only relative paths are joined to srcDir; absolute ones are used as given.
		if (!file.isAbsolute()) {
			file = new File(srcDir, filePath);
		}
		// Canonicalisation removes "." and ".." segments and can throw IOException, which callers
		// catch and log.
		return file.getCanonicalPath();
	}
	
	@Override
	protected AutoConfigResult createAutoConfigResult() throws Exception {
		// Cancellation is checked once, before any output is built.
		if (progressMonitor.isCanceled()) {
			return new AutoConfigResult(AutoConfigResult.Status.CANCELED);
		}
		
		AutoConfigResult result = new AutoConfigResult(AutoConfigResult.Status.EMPTY);
		
		// append the options to the output
		if (!options.isEmpty()) {
			// Holds the top-module flags collected by parseOptions, followed by a line separator.
			result.append((CharSequence) (options + lineSeparator));
		}
		
		// add the configuration for each fileset
		for (Entry<String, FileSetInfo> elem : filesets.entrySet()) {
			String filesetName = elem.getKey();
			console.println(MSG_WRITING_FILESET_FILES + filesetName);
			FileSetInfo filesetInfo = elem.getValue();
			// valid output if the file set has files
			if (filesetInfo != null && !filesetInfo.isEmpty()) {
				// get the result and append to the existing
				result.merge(buildAutoConfigResult(includeDirs, filesetInfo.defines, filesetInfo.files));
			}
		}
		
		return result;
	}
	
	/**
	 * @param simSet
	 *            is the simulation set to use; it takes precedence over the active simulation set of the project
	 *            file
	 */
	public void setActiveSimulationSet(String simSet) {
		// Must be called before loadDocument so that the project file's ActiveSimSet does not
		// replace it.
		this.activeSimulationSet = simSet;
	}
	
	@Override
	public String[] getRequiredNatures() throws Exception {
		// An absent option evaluates to an empty string and selects both natures.
		String simuLanguage = (String) evaluateXPath(XPATH_SIMULATOR_LANGUAGE, document, XPathConstants.STRING);
		if (simuLanguage == null || simuLanguage.isEmpty()) {
			// no simulator language set, use both natures
			vhdlNature = true;
			verilogNature = true;
			return new String[] { "ro.evvono.vlogdt.VlogNature", "ro.evvono.vhdldt.VhdlNature" };
		} else if (LANG_VHDL.equals(simuLanguage)) {
			// The flags record which natures were returned, for use elsewhere in the parser.
			vhdlNature = true;
			return new String[] { "ro.evvono.vhdldt.VhdlNature" };
		} else if (LANG_VERILOG.equals(simuLanguage)) {
			verilogNature = true;
			return new String[] { "ro.evvono.vlogdt.VlogNature" };
		}
		// any other language, such as mixed, uses both natures
		vhdlNature = true;
		verilogNature = true;
		return new String[] { "ro.evvono.vlogdt.VlogNature", "ro.evvono.vhdldt.VhdlNature" };
	}

	@Override
	protected String getCompatMode(String source) {
		// Maps the DVT syntax name to its Questa compatibility flag through the file type table.
		return VivadoFileTypes.getCompatModeForSyntax(source);
	}
}
