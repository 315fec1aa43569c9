/*
 * Represents a script step that replaces regular expression matches in text, built from search and
 * replacement attributes that must both be non-empty.
 */
package ro.evvono.vlogdt.ui.refactor.scripts;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Assert;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ReplaceRefactorItem extends BaseRefactorItem {
	static final String REPLACE = "replace-in-text";

	String fSearch;
	String fReplacement;

	private Matcher fMatcher;

	/**
	 * Compiles fSearch once and caches a Matcher over empty input, so callers must reset it onto
	 * their text. A later change to fSearch is not seen, and an invalid pattern fails on the first
	 * call rather than at load. The one Matcher must not be used by two threads at once.
	 */
	public Matcher getMatcher() {
		if (fMatcher == null) {
			fMatcher = Pattern.compile(fSearch).matcher("");
		}
		return fMatcher;
	}

	@Override
	protected String getAction() {
		return REPLACE;
	}

	@Override
	public Node getXMLNode(Document document) {
		Node parent = super.getXMLNode(document);

		Element elem = document.createElement(RefactorScriptXMLParser1.TAG_ITEM);
		elem.setAttribute(RefactorScriptXMLParser1.ATTR_SEARCH, fSearch);
		elem.setAttribute(RefactorScriptXMLParser1.ATTR_REPLACEMENT, fReplacement);
		parent.appendChild(elem);
		return parent;
	}

	public static ReplaceRefactorItem makeItem(Element element) {
		ReplaceRefactorItem result = new ReplaceRefactorItem();
		result.fSearch = element.getAttribute(RefactorScriptXMLParser1.ATTR_SEARCH);
		result.fReplacement = element.getAttribute(RefactorScriptXMLParser1.ATTR_REPLACEMENT);
		Assert.isTrue(result.fSearch.length() != 0);
		Assert.isTrue(result.fReplacement.length() != 0);
		return result;
	}

	@Override
	public String toString() {
		return getAction() + " " + fSearch + " with " + fReplacement;
	}

}
