package ro.evvono.vlogdt.ui.refactor.scripts;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Leaves alone the places inside the named scope (full name of an element).
 */
public class RefactorScriptScopeException extends RefactorScriptException {

	private final String fScope;

	public RefactorScriptScopeException(String value) {
		fScope = value;
	}

	public String getScope() {
		return fScope;
	}

	@Override
	protected String getKind() {
		return KIND_SCOPE;
	}

	@Override
	public Node getXMLNode(Document document) {
		Element elem = (Element) super.getXMLNode(document);
		// Adds the scope name as the scope attribute on the element the base class builds.
		elem.setAttribute(RefactorScriptXMLParser1.ATTR_SCOPE, fScope);
		return elem;
	}

	@Override
	public String toString() {
		// Shown as the kind, a space and the scope name.
		return getKind() + " " + fScope;
	}
}
