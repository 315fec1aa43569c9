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

/**
 * Reads a Xilinx .bxml project and maps the canonical path of each existing source file to its
 * library name; later entries for the same path overwrite earlier ones while keeping the first
 * insertion order.
 */
public class XilinxBXMLParser extends XilinxConfigParser {
	
	public static final String sourceFilesXPath = "//Root/CompositeFile/FileCollection[@Name='SOURCES']/File";
	
	/**
	 * Map in which files are paired with the libraries in which they should be added.
	 */
	private Map<String, String> libraryByFile;
	
	private Set<String> fileTypes = new HashSet<String>(Arrays.asList("IP", "VHDL", "Verilog"));

	public XilinxBXMLParser(File configFile, String basePath, DVTBuildConsole console, IProgressMonitor progressMonitor) throws Exception {
		super(configFile, basePath, console, progressMonitor);
		this.libraryByFile = new LinkedHashMap<String, String>();
	}
	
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
					// Names in the file are relative to the project directory; separators are
					// converted so paths written with either slash resolve on the current system.
					File xilinxRelativeFile = basePath.resolve(FilenameUtils.separatorsToSystem(fileName)).toFile();
					
					// Files listed in the project but absent on disk are skipped silently.
					if(!xilinxRelativeFile.exists())
						continue;
					
					String fileType = fileElement.getAttribute("Type");
					if(fileTypes.contains(fileType)) {
						String libraryName = (String) evaluateXPath("Library/@Name", fileElement, XPathConstants.STRING);
						// A missing Library child yields an empty string from a STRING evaluation,
						// so this guard only covers a null result; such files map to the empty
						// library name.
						if(libraryName == null)
							libraryName = "";
						libraryByFile.put(xilinxRelativeFile.getCanonicalPath(), libraryName);
					}
				}
			} catch(Exception e) {
				// A failure on one file is logged and parsing moves on to the next file.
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
		// The constructor has already parsed the XML; this only walks it, so calling it twice
		// re-adds the same entries to the same map.
		parseFiles();
		return libraryByFile;
	}
}
