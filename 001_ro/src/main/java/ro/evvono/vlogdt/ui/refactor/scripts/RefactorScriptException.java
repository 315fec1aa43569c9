package ro.evvono.vlogdt.ui.refactor.scripts;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A place the script's items must leave alone, read from an exception tag; the kind attribute
 * says whether it names a resource path, an enclosing scope or a word.
 */
public abstract class RefactorScriptException {
	static final String KIND_RESOURCE = "resource";
	static final String KIND_SCOPE = "scope";
	static final String KIND_WORD = "word";

	protected abstract String getKind();

	/**
	 * The exception tag with its kind; each kind adds its own attribute.
	 */
	public Node getXMLNode(Document document) {
		// Each exception gets its own tag named TAG_EXCEPTIONS.
		Element elem = document.createElement(RefactorScriptXMLParser1.TAG_EXCEPTIONS);
		elem.setAttribute(RefactorScriptXMLParser1.ATTR_KIND, getKind());
		return elem;
	}

	/**
	 * The exception of the given kind, read from its tag.
	 *
	 * @throws RefactorScriptValidationException
	 *             for a kind that is not known or a tag without its value
	 */
	public static RefactorScriptException makeException(String kind, Element element)
			throws RefactorScriptValidationException {
		RefactorScriptException result;
		String value;
		if (KIND_RESOURCE.equals(kind)) {
			// getAttribute returns "" for a missing attribute, so a missing value is caught by the
			// isEmpty check below. The object built here is then discarded.
			value = element.getAttribute(RefactorScriptXMLParser1.ATTR_PATH);
			result = new RefactorScriptResourceException(value);
		} else if (KIND_SCOPE.equals(kind)) {
			value = element.getAttribute(RefactorScriptXMLParser1.ATTR_SCOPE);
			result = new RefactorScriptScopeException(value);
		} else if (KIND_WORD.equals(kind)) {
			value = element.getAttribute(RefactorScriptXMLParser1.ATTR_WORD);
			result = new RefactorScriptWordException(value);
		} else {
			// A null kind also ends here.
			throw new RefactorScriptValidationException("Unknown refactor script exception kind: " + kind);
		}
		if (value.isEmpty())
			throw new RefactorScriptValidationException("Missing value in " + kind + " exception");
		return result;
	}
}
