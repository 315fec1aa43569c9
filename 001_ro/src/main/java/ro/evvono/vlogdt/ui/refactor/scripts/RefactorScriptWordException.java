package ro.evvono.vlogdt.ui.refactor.scripts;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Leaves alone the places whose word matches a wildcard pattern.
 */
public class RefactorScriptWordException extends RefactorScriptException {

	private final String fWord;

	public RefactorScriptWordException(String value) {
		fWord = value;
	}

	public String getWord() {
		return fWord;
	}

	@Override
	protected String getKind() {
		return KIND_WORD;
	}

	@Override
	public Node getXMLNode(Document document) {
		Element elem = (Element) super.getXMLNode(document);
		// Adds the word pattern as the word attribute on the element the base class builds.
		elem.setAttribute(RefactorScriptXMLParser1.ATTR_WORD, fWord);
		return elem;
	}

	@Override
	public String toString() {
		// Shown as the kind, a space and the word pattern.
		return getKind() + " " + fWord;
	}
}
