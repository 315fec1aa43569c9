/*
 * Represents a script step that renames a language element, carrying the element name, the new
 * name and a comment. makeItem builds it from an XML item element and checks it. getXMLNode writes
 * those three values back as attributes of a child item element under the node the base class
 * makes. ScriptRefactorInfo may rewrite fElement in place.
 */
package ro.evvono.vlogdt.ui.refactor.scripts;

import org.eclipse.core.runtime.Assert;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RenameRefactorItem extends BaseRefactorItem {
	static final String RENAME = "rename";

	String fElement;
	String fNewName;
	String fComment;

	@Override
	protected String getAction() {
		return RENAME;
	}

	@Override
	public Node getXMLNode(Document document) {
		Node parent = super.getXMLNode(document);

		Element elem = document.createElement(RefactorScriptXMLParser1.TAG_ITEM);
		elem.setAttribute(RefactorScriptXMLParser1.ATTR_ELEMENT, fElement);
		elem.setAttribute(RefactorScriptXMLParser1.ATTR_NEWNAME, fNewName);
		elem.setAttribute(RefactorScriptXMLParser1.ATTR_COMMENT, fComment);
		parent.appendChild(elem);
		return parent;
	}

	public static RenameRefactorItem makeItem(Element element) throws RefactorScriptValidationException {
		RenameRefactorItem result = new RenameRefactorItem();

		String element2 = getAttribute(element, RefactorScriptXMLParser1.ATTR_ELEMENT);
		String elementFullName = getAttribute(element, RefactorScriptXMLParser1.ATTR_ELEMENT_FULL_NAME);
		// element-full-name takes the place of the deprecated element attribute and giving both is
		// an error; a null from the inherited getAttribute helper marks an absent attribute.
		if ((element2 != null) && (elementFullName != null)) {
			throw new RefactorScriptValidationException(
					"Only one attribute may be specified (element is deprecated): "
							+ RefactorScriptXMLParser1.ATTR_ELEMENT + ", "
							+ RefactorScriptXMLParser1.ATTR_ELEMENT_FULL_NAME);
		} else if (elementFullName != null) {
			result.fElement = elementFullName;
		} else if (element2 != null) {
			result.fElement = element2;
		}

		result.fNewName = element.getAttribute(RefactorScriptXMLParser1.ATTR_NEWNAME);
		result.fComment = element.getAttribute(RefactorScriptXMLParser1.ATTR_COMMENT);

		// Rejects an empty element name; fElement must have been set from one of the two
		// attributes above.
		Assert.isTrue(result.fElement.length() != 0);
		Assert.isTrue(result.fNewName.length() != 0);
		return result;
	}

	@Override
	public String toString() {
		return getAction() + " " + fElement + " to " + fNewName;
	}

}
