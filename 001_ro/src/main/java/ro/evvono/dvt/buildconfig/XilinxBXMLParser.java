/*
 * Reads the File entries of the SOURCES file collection from the XML document held by the base
 * parser. For each entry that names an existing file of type IP, VHDL or Verilog, it maps the
 * file's canonical path to the Name of its Library child. parse with parseDocument, and parseFiles
 * with loadDocument, do the same work into separate maps (sourceLibraries and libraryByFile). Each
 * returns the map it filled.
 */
package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.util.Arrays;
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

public class XilinxBXMLParser extends XilinxConfigParser {
	
	public static final String SOURCES_XPATH = "//Root/CompositeFile/FileCollection[@Name='SOURCES']/File";
	private Map<String, String> sourceLibraries;
	private Set<String> SOURCE_TYPES;
	{
		// The instance initializer runs before the constructor body, so the type set is ready
		// before any parse.
		SOURCE_TYPES =  new HashSet<String>(Arrays.asList(new String[] { "IP", "VHDL", "Verilog" }));
	}

	public XilinxBXMLParser(File bxmlFile, String dvtBasePath, DVTBuildConsole console, IProgressMonitor monitor) throws Exception {
		super(bxmlFile, dvtBasePath, console, monitor);
		sourceLibraries = new LinkedHashMap<String, String>();
	}

	protected void parse() throws Exception {
		NodeList srcList = (NodeList) evaluateXPath(SOURCES_XPATH, document, XPathConstants.NODESET);
		if (srcList == null) {
			return;
		}
		
		for (int i = 0; i < srcList.getLength(); i++) {
			try {
				// Cancelling stops the scan and keeps the entries gathered so far.
				if (progressMonitor.isCanceled()) return;
				
				Node fileNode = srcList.item(i);
				
				if (fileNode instanceof Element) {
					Element eltFileNode = (Element) fileNode;
					String fileName = eltFileNode.getAttribute("Name");
					
					// The Name attribute is resolved against basePath after its separators are
					// converted to the system ones. Entries whose file does not exist on disk are
					// skipped without a log entry.
					File file = basePath.resolve(FilenameUtils.separatorsToSystem(fileName)).toFile();
					if (!file.exists()) {
						continue;
					}
					
					String type = eltFileNode.getAttribute("Type");
					if (SOURCE_TYPES.contains(type)) {
						// The XPath is evaluated relative to this File element. An element with no
						// Library child gives an empty string, and a null result is also
						// normalised to "".
						String library = (String) this.evaluateXPath("Library/@Name", eltFileNode, XPathConstants.STRING);
						if (library == null) {
							library = "";
						}
						// Keys are canonical paths, so two entries resolving to the same file keep
						// one key, holding the library of the later entry.
						sourceLibraries.put(file.getCanonicalPath(), library);
					}
				}
			} catch (Exception e) {
				// An error on one entry is logged and the loop continues with the next node.
				DVTLogger.INSTANCE.logError("Exception while parsing files: ", e);
			}
		}
	}

	public Map<String, String> parseDocument() throws Exception {
		parse();
		return sourceLibraries;
	}

	
	public static final String sourceFilesXPath = "//Root/CompositeFile/FileCollection[@Name='SOURCES']/File";
	
	/**
	 * Map in which files are paired with the libraries in which they should be added.
	 */
	private Map<String, String> libraryByFile = new LinkedHashMap<String, String>();
	
	private Set<String> fileTypes = new HashSet<String>(Arrays.asList("IP", "VHDL", "Verilog"));
	
	@Override
	protected void parseFiles() throws Exception {
		NodeList fileNodes = (NodeList) evaluateXPath(sourceFilesXPath, document, XPathConstants.NODESET);
		
		if(fileNodes == null)
			return;
		
		for(int i = 0; i < fileNodes.getLength(); i++)
			try {
				if(progressMonitor.isCanceled())
					return;
				
				Node file = fileNodes.item(i);
				if(file instanceof Element) {
					Element fileElement = (Element) file;
					String fileName = fileElement.getAttribute("Name");
					// Resolved against basePath, as in parse. Files that do not exist are skipped.
					File xilinxRelativeFile = basePath.resolve(FilenameUtils.separatorsToSystem(fileName)).toFile();
					
					if(!xilinxRelativeFile.exists())
						continue;
					
					String fileType = fileElement.getAttribute("Type");
					if(fileTypes.contains(fileType)) {
						String libraryName = (String) evaluateXPath("Library/@Name", fileElement, XPathConstants.STRING);
						if(libraryName == null)
							libraryName = "";
						// Keyed by canonical path, so a later entry for the same file replaces the
						// library set by an earlier one.
						libraryByFile.put(xilinxRelativeFile.getCanonicalPath(), libraryName);
					}
				}
			} catch(Exception e) {
				DVTLogger.INSTANCE.logError("Exception while parsing files: ", e);
			}
	}
	
	/**
	 * Load Xilinx project information from .bxml file.
	 * 
	 * @return a Map pairing each source file with its library.
	 * @throws Exception any exceptions which may occur during parsing.
	 */
	public Map<String, String> loadDocument() throws Exception {
		// Calling this again rescans the document into the same map, replacing existing values and
		// adding any new files.
		parseFiles();
		return libraryByFile;
	}
}
