package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;

import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.XMLErrorHandler;

/**
 * The <code>XilinxConfigParser</code> is the base class for all the parsers that handle Xilinx
 * project files.
 * 
 */
public abstract class XilinxConfigParser {
	
	/**
	 * Build options that unmap all extensions and then map files through the unmapped syntax.
	 */
	protected static final String unmapSettings = "+dvt_ext_unmap_all\n+dvt_ext_unmapped_syntax+";

	/**
	 * The file containing Xilinx project data.
	 */
	protected File configFile;
	
	/**
	 * When evaluating XPath expressions the paths present in the Xilinx files are relative to the Xilinx project directory.
	 * The required relative path of each file is obtained by resolving the relative file path against this base path.
	 */
	protected Path basePath;
	protected DVTBuildConsole console;
	protected XPath xpath;
	protected Document document;
	
	/**
	 * Files of one library grouped by syntax name; the map key is the syntax passed as "library"
	 * to addFile, and each set keeps insertion order and drops duplicates.
	 */
	protected static class XilinxFilesContainer {
		Map<String, Collection<String>> filesByLibrary;
		
		public XilinxFilesContainer() {
			this.filesByLibrary = new LinkedHashMap<String, Collection<String>>();
		}
		
		public void addFile(String file, String library) {  
			Collection<String> localFiles = filesFor(library);
			
			localFiles.add(file);
		}
		
		public void addFiles(Collection<String> files, String library) {
			Collection<String> localFiles = filesFor(library);
			
			localFiles.addAll(files);
		}
		
		/**
		 * Creates the set lazily so a syntax appears in the map only once a file is added under
		 * it.
		 */
		private Collection<String> filesFor(String library) {
			Collection<String> localFiles = filesByLibrary.get(library);
			if(localFiles == null) {
				localFiles = new LinkedHashSet<String>();
				filesByLibrary.put(library, localFiles);
			}
			
			return localFiles;
		}
	}
	
	protected static final String lineSeparator = System.lineSeparator();
	
	protected IProgressMonitor progressMonitor;

	protected String canonicalPath;
	
	/**
	 * Parsing happens here, so subclass fields set after super() are not yet initialized while the
	 * document loads; parseFiles must not be invoked from this constructor.
	 */
	public XilinxConfigParser(File configFile, String basePath, 
			DVTBuildConsole console, IProgressMonitor progressMonitor) throws Exception {
		
		this.configFile = configFile;
		this.console = console;
		this.progressMonitor = progressMonitor;
		this.basePath = Paths.get(basePath);
		
		// Throws IOException if the path cannot be canonicalized, which aborts construction before
		// the document is read.
		canonicalPath = configFile.getCanonicalPath();
		
		this.xpath = XPathFactory.newInstance().newXPath();
		// Calls the private loader of this class, not a subclass method of the same name, since
		// private methods are not overridden.
		this.loadDocument();
	}

	private void loadDocument() throws Exception {
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// Disabling external entities and DTD loading keeps parsing from reading other files or
		// the network; setFeature throws if the underlying parser does not support a feature.
		builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = builderFactory.newDocumentBuilder();
		builder.setErrorHandler(XMLErrorHandler.INSTANCE);
		this.document = builder.parse(configFile);
		
		if(document == null)
			throw new Exception("XML Document could not be created by parser!");
	}
	
	/**
	 * This method makes the process of obtaining XPath expressions value simpler.
	 * @param expression the XPath expression to evaluate.
	 * @param source the context in which the expression should be evaluated.
	 * @param returnType the object type in which the result should be stored.
	 * @return the result of the expression reported in the given returnType.
	 * @throws XPathExpressionException if error occurs while evaluating XPath expression
	 */
	public Object evaluateXPath(String expression, Object source, QName returnType) throws XPathExpressionException {
		// The expression is compiled on every call; for repeated queries over many nodes this
		// costs a compile each time.
		XPathExpression xpathExpression = xpath.compile(expression);
		return xpathExpression.evaluate(source, returnType);
	}
	
	/**
	 * Add file to library and print info on the build console.
	 * @param filesByLibrary containers mapped by library
	 * @param file the file to add
	 * @param library the library in which the file is added
	 * @param syntaxName the syntax under which the file is added
	 */
	protected void addToLibrary(Map<String, XilinxFilesContainer> filesByLibrary, String file, String library, String syntaxName) {
		// Every added file is echoed to the build console before it is stored.
		console.logMessage("Adding to library " + library + " file: " 
				+ file, DVTBuildConsoleCommon.MessageSink.FILE);
		
		XilinxFilesContainer libraryContainer = getOrCreateContainer(filesByLibrary, library);
		// The syntax name is the inner key, so one library holds separate file sets per syntax.
		libraryContainer.addFile(file, syntaxName);
	}
	
	/**
	 * Add a list of files to a library and print info on the build console.
	 * @param filesByLibrary containers mapped by library
	 * @param files the files to add
	 * @param library the library in which the files are added
	 * @param syntaxName the syntax under which the files are added
	 */
	protected void addAllToLibrary(Map<String, XilinxFilesContainer> filesByLibrary, Collection<String> files, String library, String syntaxName) {
		console.logMessage("Adding to library " + library + " file: " 
				+ DVTStringUtil.joinIterable(files, "\n"), DVTBuildConsoleCommon.MessageSink.FILE);
		
		XilinxFilesContainer libraryContainer = getOrCreateContainer(filesByLibrary, library);
		libraryContainer.addFiles(files, syntaxName);
	}

	private XilinxFilesContainer getOrCreateContainer(Map<String, XilinxFilesContainer> filesByLibrary, String library) {
		XilinxFilesContainer libraryContainer = filesByLibrary.get(library);
		if(libraryContainer == null) {
			libraryContainer = new XilinxFilesContainer();
			filesByLibrary.put(library, libraryContainer);
		}
		return libraryContainer;
	}
	
	protected abstract void parseFiles() throws Exception;

}
