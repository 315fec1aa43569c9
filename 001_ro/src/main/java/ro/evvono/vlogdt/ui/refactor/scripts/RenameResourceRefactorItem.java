/*
 * Represents a script step that replaces text in file or directory names, the choice being held in
 * fResourceKind. makeItem derives the kind from the action attribute and requires non-empty search
 * and replacement strings. getAction maps the kind back to the same action names.
 */
package ro.evvono.vlogdt.ui.refactor.scripts;

import org.eclipse.core.runtime.Assert;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RenameResourceRefactorItem extends BaseRefactorItem {
	static final String REPLACE_IN_FILE_NAME = "replace-in-file-name";
	static final String REPLACE_IN_DIR_NAME = "replace-in-dir-name";

	String fSearch;
	String fReplacement;
	// 1 for files, 2 for directories
	int fResourceKind;

	@Override
	protected String getAction() {
		// Kind 0, the default of an item not built by makeItem, and every value other than 1 and 2
		// throw here.
		if (fResourceKind == 1)
			return REPLACE_IN_FILE_NAME;
		else if (fResourceKind == 2)
			return REPLACE_IN_DIR_NAME;
		else
			throw new UnsupportedOperationException();
	}

	@Override
	public Node getXMLNode(Document document) {
		Node parent = super.getXMLNode(document);

		// Only search and replacement are written; the kind is not stored in this child element.
		Element elem = document.createElement(RefactorScriptXMLParser1.TAG_ITEM);
		elem.setAttribute(RefactorScriptXMLParser1.ATTR_SEARCH, fSearch);
		elem.setAttribute(RefactorScriptXMLParser1.ATTR_REPLACEMENT, fReplacement);
		parent.appendChild(elem);
		return parent;
	}

	public static RenameResourceRefactorItem makeItem(Element element) {
		RenameResourceRefactorItem result = new RenameResourceRefactorItem();
		result.fSearch = element.getAttribute(RefactorScriptXMLParser1.ATTR_SEARCH);
		result.fReplacement = element.getAttribute(RefactorScriptXMLParser1.ATTR_REPLACEMENT);
		// For example, action replace-in-dir-name gives kind 2 and replace-in-file-name gives kind
		// 1; any other action throws UnsupportedOperationException.
		if (REPLACE_IN_DIR_NAME.equals(element.getAttribute(RefactorScriptXMLParser1.ATTR_ACTION)))
			result.fResourceKind = 2;
		else if (REPLACE_IN_FILE_NAME.equals(element.getAttribute(RefactorScriptXMLParser1.ATTR_ACTION)))
			result.fResourceKind = 1;
		else
			throw new UnsupportedOperationException();
		Assert.isTrue(result.fSearch.length() != 0);
		Assert.isTrue(result.fReplacement.length() != 0);
		return result;
	}

}
