/*
 * Reads and writes refactor scripts as XML whose root is a refactor-script element with version
 * and name attributes. save builds a fresh DOM and appends every script exception, then every
 * item, each as the node it produces itself. It then serializes the tree with indentation to the
 * URL returned by getFile(). load parses that URL with DTD validation, resolving the
 * refactor-script public ID to a bundled refactor-script.dtd resource. It then requires exactly
 * one root element and rebuilds exceptions before items through the factory methods of
 * RefactorScriptException and BaseRefactorItem.
 */
package ro.evvono.vlogdt.ui.refactor.scripts;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ro.evvono.dvt.utils.JarUtils;
import ro.evvono.dvt.utils.XMLErrorHandler;

/*
 * TODO: make this a real XML parser e.g. JAXB
 */
public class RefactorScriptXMLParser1 extends RefactorScriptXMLParser {
	/**
	 * Written as the root's version attribute by save; load does not read it back.
	 */
	public static final String VERSION_ID = "1";
	// special attributes
	public static final String TAG_ITEM = "item";
	/**
	 * Its value is the singular exception, and on load every element with this name anywhere in
	 * the document becomes a script exception.
	 */
	public static final String TAG_EXCEPTIONS = "exception";
	// common attributes
	public static final String ATTR_NAME = "name";
	public static final String ATTR_ACTION = "action";
	public static final String ATTR_KIND = "kind";
	// rename item
	public static final String ATTR_ELEMENT = "element";
	public static final String ATTR_ELEMENT_FULL_NAME = "element-full-name";
	public static final String ATTR_ELEMENT_COMMENT_CONTAINS = "element-comment-matches";
	public static final String ATTR_ELEMENT_COMMENT_CONTAINS_NOT = "element-comment-matches-not";
	public static final String ATTR_ELEMENT_PATH_MATCHES = "element-path-matches";
	public static final String ATTR_NEWNAME = "newname";
	public static final String ATTR_COMMENT = "comment";
	// rename resource item
	public static final String ATTR_SEARCH = "search";
	public static final String ATTR_REPLACEMENT = "replacement";
	// replace item
	public static final String ATTR_TEXT = "text";
	// replace-file item
	public static final String ATTR_NEWSIG = "newsig";
	public static final String ATTR_APPLY_TO = "apply-to";
	// exceptions
	// scope of exception
	public static final String DECLARATION = "declaration";
	public static final String USAGES = "usages";
	public static final String ATTR_PATH = "path";
	public static final String ATTR_SCOPE = "scope";

	public static final String ATTR_WORD = "word";


	public RefactorScriptXMLParser1(URL url) {
		super(url);
	}

	@Override
	public void save(RefactorScript script) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.newDocument();
		Element elem = document.createElement("refactor-script");
		document.appendChild(elem);
		Node root = elem;
		elem.setAttribute("version", VERSION_ID);
		elem.setAttribute(ATTR_NAME, script.getName());
		// Exceptions go in before items, the same order load reads them back in.
		appendExceptions(script, document, root);
		appendItems(script, document, root);
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// enhance output
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// A namespaced, implementation-specific output property that sets four spaces per nesting
		// level.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		// The bytes go to the URL connection's output stream, so the URL must support output.
		StreamResult result = new StreamResult(getFile().openConnection().getOutputStream());
		DOMSource source = new DOMSource(document);
		transformer.transform(source, result);
	}

	private void appendItems(RefactorScript script, Document document, Node root) {
		List<BaseRefactorItem> refactorItems = script.getItems();
		for (BaseRefactorItem refactorItem : refactorItems) {
			// Each item builds its own node in the shared document, and that node is attached
			// directly under the root.
			root.appendChild(refactorItem.getXMLNode(document));
		}
	}

	private void appendExceptions(RefactorScript script, Document document, Node root) {
		List<RefactorScriptException> refactorExceptions = script.getExceptions();
		for (RefactorScriptException e : refactorExceptions) {
			root.appendChild(e.getXMLNode(document));
		}
	}

	@Override
	public RefactorScript load() throws Exception {
		RefactorScript script = new RefactorScript();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Validation is switched on; with the dynamic feature the parser validates only when the
		// document declares a DTD.
		factory.setFeature("http://xml.org/sax/features/validation", true);
		factory.setFeature("http://apache.org/xml/features/validation/dynamic", true);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", true);
		// the DTD is still loaded, but no external entities are resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(XMLErrorHandler.INSTANCE);
		// Maps the known public ID to the DTD resource loaded through JarUtils relative to this
		// resolver's class; returning null for any other ID leaves the parser to resolve the
		// system ID itself.
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
				// check publicId against known publicIds if there are multiple DTDs
				if ("-//DVT//refactor-script".equals(publicId))
					return new InputSource(JarUtils.getResourceStream("refactor-script.dtd", getClass()));
				else
					return null;
			}
		});

		// parse
		Document document = builder.parse(getFile().openStream());
		// load refactor script
		NodeList scriptNodes = document.getElementsByTagName("refactor-script");
		// Zero or several refactor-script elements both fail here, with the same message.
		if (scriptNodes.getLength() != 1)
			throw new RefactorScriptValidationException("Missing tag refactor-script");
		// A missing name attribute yields an empty string, as DOM getAttribute returns.
		script.setName(((Element) scriptNodes.item(0)).getAttribute(ATTR_NAME));
		// load exceptions and items
		loadExceptions(document, script);
		loadItems(document, script);
		return script;
	}

	private void loadItems(Document document, RefactorScript script) throws RefactorScriptValidationException {
		// getElementsByTagName searches the whole document in document order, so item elements at
		// any depth are picked up.
		NodeList itemNodes = document.getElementsByTagName(TAG_ITEM);
		for (int i = 0; i < itemNodes.getLength(); i++) {
			Element element = (Element) itemNodes.item(i);
			// The action attribute and the element go to BaseRefactorItem.makeItem, which builds
			// the concrete item; its validation exception propagates out of load.
			BaseRefactorItem item = BaseRefactorItem.makeItem(element.getAttribute(ATTR_ACTION),
					element);
			script.addItem(item);
		}
	}

	private void loadExceptions(Document document, RefactorScript script)
			throws RefactorScriptValidationException {
		NodeList exNodes = document.getElementsByTagName(TAG_EXCEPTIONS);
		for (int i = 0; i < exNodes.getLength(); i++) {
			Element element = (Element) exNodes.item(i);
			// Same pattern as for items, keyed by the kind attribute.
			script.addException(RefactorScriptException.makeException(element.getAttribute(ATTR_KIND),
					element));
		}
	}

}
