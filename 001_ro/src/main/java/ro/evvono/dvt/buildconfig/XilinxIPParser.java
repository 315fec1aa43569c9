/*
 * Collects the HDL source files and include directories that a Xilinx IP component XML lists for
 * its simulation and elaboration views. parseFiles walks seven views in a fixed order. For each
 * view, parseView reads the names of the file sets it references, then looks up each set's file
 * entries and resolves their paths against the XML's directory. Each file is either stored by
 * library and syntax in filesByLibrary or, if it is an include file, contributes its directory to
 * includeDirs. Entries typed as IP includes start a nested parser whose ParseResult is merged in.
 * Callers use the public loadDocument, which runs parseFiles and returns both collections.
 */
package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.startup.core.DVTLogger;

public class XilinxIPParser extends XilinxConfigParser {
	
	/**
	 * Compared case-sensitively with the isIncludeFile text, so any other value, such as "TRUE",
	 * leaves the file treated as a source.
	 */
	private static final String trueValue = "true";

	/**
	 * file node XPath expressions.
	 */
	private static final String fileSetPrefix = "component/fileSets/fileSet[name = '";
	/**
	 * Appended after a file set name read from the document, giving for example
	 * component/fileSets/fileSet[name = 'sim']/file, which selects every file entry of the set
	 * named sim.
	 */
	private static final String fileSetSuffix = "']/file";
	private static final String fileTypeXPath = "fileType/text()";
	private static final String userFileTypeXPath = "userFileType/text()";
	private static final String nameXPath = "name/text()";
	private static final String logicalNameXPath = "logicalName/text()";
	private static final String isIncludeFileXPath = "isIncludeFile/text()";

	/**
	 * view names and the XPath expressions selecting their file sets.
	 */
	private static final String elaborateSubcoresView = "xilinx_elaboratesubcores";
	private static final String verilogBehavioralSimView = "xilinx_verilogbehavioralsimulation";
	private static final String verilogSimWrapperView = "xilinx_verilogsimulationwrapper";
	private static final String vhdlBehavioralSimView = "xilinx_vhdlbehavioralsimulation";
	private static final String vhdlSimWrapperView = "xilinx_vhdlsimulationwrapper";
	private static final String anyLanguageBehavioralSimView = "xilinx_anylanguagebehavioralsimulation";
	private static final String anyLanguageSimWrapperView = "xilinx_anylanguagesimulationwrapper";
	
	/**
	 * Each view expression yields the text of the fileSetRef localName elements of one named view,
	 * which are the names of the file sets that view uses.
	 */
	private static final String elaborateSubcoresFileSetXPath = "component/model/views/view[name = '" + elaborateSubcoresView + "']/fileSetRef/localName/text()";
	private static final String verilogBehavioralSimFileSetXPath = "component/model/views/view[name = '" + verilogBehavioralSimView + "']/fileSetRef/localName/text()";
	private static final String verilogSimWrapperFileSetXPath = "component/model/views/view[name = '" + verilogSimWrapperView + "']/fileSetRef/localName/text()";
	private static final String vhdlBehavioralSimFileSetXPath = "component/model/views/view[name = '" + vhdlBehavioralSimView + "']/fileSetRef/localName/text()";
	private static final String vhdlSimWrapperFileSetXPath = "component/model/views/view[name = '" + vhdlSimWrapperView + "']/fileSetRef/localName/text()";
	private static final String anyLanguageBehavioralSimFileSetXPath = "component/model/views/view[name = '" + anyLanguageBehavioralSimView + "']/fileSetRef/localName/text()";
	private static final String anyLanguageSimWrapperFileSetXPath = "component/model/views/view[name = '" + anyLanguageSimWrapperView + "']/fileSetRef/localName/text()";
	
	/**
	 * Directory against which the IP file set paths are resolved.
	 */
	private File ipFile;

	/**
	 * Default library for files without a non-empty logicalName; it is passed unchanged to nested
	 * IP parsers.
	 */
	private String libraryName;
	
	/**
	 * Set of '+incdir' directories.
	 */
	private Set<String> includeDirs;
	
	/**
	 * Maps library name to a container that in turn maps syntax name to files; the order in which
	 * libraries and files were first added is kept, and each file set drops duplicate paths.
	 */
	private Map<String, XilinxFilesContainer> filesByLibrary;
	
	/**
	 * Holds the very map and set owned by the producing parser, not copies, so merge reads them
	 * directly.
	 */
	static class ParseResult {
		Map<String, XilinxFilesContainer> filesByLibrary;
		Set<String> includeDirs;
		
		public ParseResult(Map<String, XilinxFilesContainer> filesByLibrary, Set<String> includeDirs) {
			this.includeDirs = includeDirs;
			this.filesByLibrary = filesByLibrary;
		}
	}
	
	public XilinxIPParser(File configFile, String basePath, String libraryName, 
			DVTBuildConsole console, IProgressMonitor progressMonitor) throws Exception {
		// The base constructor already parses configFile into document through its own private
		// loader. The public loadDocument below is a different method and does not run here, so
		// construction parses the XML but collects no files.
		super(configFile, basePath, console, progressMonitor);
		
		this.libraryName = libraryName;
		// ipFile is the directory holding the XML, e.g. /ip/fifo for /ip/fifo/fifo.xml.
		this.ipFile = configFile.getParentFile();
		this.includeDirs = new HashSet<String>();
		this.filesByLibrary = new LinkedHashMap<String, XilinxFilesContainer>();
	}

	@Override
	protected void parseFiles() throws Exception {
		// Views are read in this order, so libraries and files first met in Verilog views come
		// first in the insertion-ordered maps; a file listed by several views is kept once per
		// library and syntax.
		parseView(verilogBehavioralSimFileSetXPath);
		parseView(verilogSimWrapperFileSetXPath);
		parseView(vhdlBehavioralSimFileSetXPath);
		parseView(vhdlSimWrapperFileSetXPath);
		parseView(anyLanguageBehavioralSimFileSetXPath);
		parseView(anyLanguageSimWrapperFileSetXPath);
		parseView(elaborateSubcoresFileSetXPath);
	}

	private void parseView(String viewXPath) throws Exception,
			XPathExpressionException, IOException {
		
		List<String> fileSets = selectTextValues(viewXPath);
		if(fileSets == null)
			return;
		
		// Each file set has its own try, so an exception while reading one set, for example from
		// an XPath expression that a set name makes invalid, is logged with the set name and the
		// next set is processed.
		for(String fileSetName : fileSets)
			try {
				// A cancel returns from the whole view, not just this set; the later views in
				// parseFiles stop at their own first check.
				if(progressMonitor.isCanceled())
					return;
				
				NodeList fileNodes = (NodeList) evaluateXPath(fileSetPrefix + fileSetName + fileSetSuffix, document, XPathConstants.NODESET);
				if(fileNodes == null || fileNodes.getLength() == 0)
					continue;
				
				for(int i = 0; i < fileNodes.getLength(); i++) {
					if(progressMonitor.isCanceled())
						return;
					
					// get file node
					Node file = fileNodes.item(i);
					
					// get file name node
					Node fileName = (Node) evaluateXPath(nameXPath, file, XPathConstants.NODE);
					
					// if fileNameNode is null or not a text node continue parsing
					if(fileName == null || fileName.getNodeType() != Node.TEXT_NODE)
						continue;
					
					// build file path from file name value
					String fileNameValue = fileName.getNodeValue();

					// if value is not valid continue parsing
					if(fileNameValue == null || fileNameValue.isEmpty())
						continue;
					
					// get file type node
					Node fileType = (Node) evaluateXPath(fileTypeXPath, file, XPathConstants.NODE);
					
					// if a fileType is not found extract user file type value
					if(fileType == null)
						fileType = (Node) evaluateXPath(userFileTypeXPath, file, XPathConstants.NODE);
					
					// if fileType is still not found continue parsing
					if(fileType == null || fileType.getNodeType() != Node.TEXT_NODE)
						continue;
					
					// Maps the fileType or userFileType text to a Vivado file type; a null result
					// means the type is not one this parser handles, so the entry is skipped.
					XilinxVivadoParser.VivadoFileTypes vivadoFileType = XilinxVivadoParser.VivadoFileTypes.getFileTypeFromIPFileType(fileType.getNodeValue());

					// file type was not recognized continue parsing
					if(vivadoFileType == null) {
						continue;
					}
					
					// Separators are converted first so a name like hdl/core.v resolves on any
					// platform; with ipFile /ip/fifo it becomes /ip/fifo/hdl/core.v.
					String systemFileName = FilenameUtils.separatorsToSystem(fileNameValue);
					Path filePath = ipFile.toPath().resolve(systemFileName);
					File includeFile = filePath.toFile();
					
					// Entries whose file is missing on disk are dropped without logging.
					if(!includeFile.exists()) {
						continue;
					}
					
					// if this file type is an include for another file
					if(vivadoFileType.equals(XilinxVivadoParser.VivadoFileTypes.IP_INCLUDE)) {
						// parse that xilinx file and merge files found
						Path fileParent = filePath.getParent();
						// The nested parser reads the included XML with that file's own directory
						// as base and the same default library, and its results are folded in by
						// merge; nested includes recurse the same way.
						XilinxIPParser ipParser = new XilinxIPParser(includeFile, fileParent.toAbsolutePath().toString(), libraryName, console, progressMonitor);
						ParseResult ipResults = ipParser.loadDocument();
						this.merge(ipResults);
					} else {
						// include files only contribute their directory
						Node isIncludeFileNode = (Node) evaluateXPath(isIncludeFileXPath, file, XPathConstants.NODE);
						// Files flagged as include files contribute only their canonical parent
						// directory, as an +incdir entry, and are not added to any library.
						if(isIncludeFileNode != null && isIncludeFileNode.getNodeType() == Node.TEXT_NODE && trueValue.equals(isIncludeFileNode.getNodeValue())) {
							String canonicalName = filePath.getParent().toFile().getCanonicalPath();
							includeDirs.add(canonicalName);
							continue;
						}

						// get library name
						String libraryNameValue = libraryName;
						
						Node logicalNameNode = (Node) evaluateXPath(logicalNameXPath, file, XPathConstants.NODE);
						
						// A non-empty logicalName overrides the default library for this file
						// only.
						if(logicalNameNode != null && logicalNameNode.getNodeType() == Node.TEXT_NODE) {
							String logicalName = logicalNameNode.getNodeValue();
							if(logicalName != null && !logicalName.isEmpty()) {
								libraryNameValue = logicalName;
							}
						}
						
						// add file to library
						addToLibrary(filesByLibrary, filePath.toFile().getCanonicalPath(), libraryNameValue, vivadoFileType.dvtSyntaxName);
					}
					
				}
			} catch(Exception e) {
				DVTLogger.INSTANCE.logError("Exception while parsing fileset: " + fileSetName, e);
			}
	}
	
	/**
	 * Runs the full view walk and returns the live collections; calling it twice walks the XML
	 * again and adds into the same map and set, where the sets drop repeats.
	 */
	public ParseResult loadDocument() throws Exception {
		parseFiles();
		return new ParseResult(filesByLibrary, includeDirs);
	}
	
	/**
	 * Returns the text values for child nodes of selected nodes by the given XPath expression.
	 * @param xpathExpression Xpath expression
	 * @return List of strings representing text values for selected nodes; empty if no values are found
	 * @throws Exception
	 */
	private List<String> selectTextValues(String xpathExpression) throws Exception {
		List<String> result = new ArrayList<String>();
		
		// Uses a fresh XPath instance rather than the inherited one, and always evaluates against
		// the whole document.
		XPath xpath = XPathFactory.newInstance().newXPath();
        XPathExpression xpathEx = xpath.compile(xpathExpression);
		NodeList rootNodes = (NodeList) xpathEx.evaluate(document, XPathConstants.NODESET);		

		for (int i = 0; i < rootNodes.getLength(); ++i) {
			if(progressMonitor.isCanceled())
				return result;
			
		    Node fileSet = rootNodes.item(i);
		    // Only non-empty text nodes count, so an absent view or one without a fileSetRef
		    // yields an empty list and parseView does nothing; on cancel, the names gathered so
		    // far are returned.
		    if (fileSet.getNodeType() == Node.TEXT_NODE) {
		    	String fileSetName = fileSet.getNodeValue();
		    	if(fileSetName != null && !fileSetName.isEmpty()) {
		    		result.add(fileSetName);
		    	}
		    }
		}

		return result;
	}
	
	/**
	 * Unions the include directories, then replays each library and syntax group of the nested
	 * result through addAllToLibrary, which logs the group and adds it; the nested container's key
	 * is passed back as the syntax name.
	 */
	public void merge(ParseResult parseResult) {
		includeDirs.addAll(parseResult.includeDirs);
		for(Map.Entry<String, XilinxFilesContainer> entry : parseResult.filesByLibrary.entrySet()) {
			String library = entry.getKey();
			
			for(Map.Entry<String, Collection<String>> libraryEntry : entry.getValue().filesByLibrary.entrySet())
				addAllToLibrary(this.filesByLibrary, libraryEntry.getValue(), library, libraryEntry.getKey());
		}
	}
}
