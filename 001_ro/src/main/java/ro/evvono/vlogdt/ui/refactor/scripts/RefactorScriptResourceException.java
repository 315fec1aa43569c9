package ro.evvono.vlogdt.ui.refactor.scripts;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Leaves alone the resources whose path matches a wildcard pattern (absolute, or relative to the project).
 */
public class RefactorScriptResourceException extends RefactorScriptException {

	private final String fResourcePath;

	public RefactorScriptResourceException(String value) {
		fResourcePath = value;
	}

	public String getResourcePath() {
		return fResourcePath;
	}

	@Override
	protected String getKind() {
		return KIND_RESOURCE;
	}

	@Override
	public Node getXMLNode(Document document) {
		Element elem = (Element) super.getXMLNode(document);
		// Adds the path pattern as the path attribute on the element the base class builds.
		elem.setAttribute(RefactorScriptXMLParser1.ATTR_PATH, fResourcePath);
		return elem;
	}

	@Override
	public String toString() {
		// Shown as the kind, a space and the path pattern.
		return getKind() + " " + fResourcePath;
	}
}
