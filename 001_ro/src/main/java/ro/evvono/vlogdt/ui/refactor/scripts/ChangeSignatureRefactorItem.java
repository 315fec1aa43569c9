package ro.evvono.vlogdt.ui.refactor.scripts;

import org.eclipse.core.runtime.Assert;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Gives an element a new signature.
 */
public class ChangeSignatureRefactorItem extends BaseRefactorItem {
	static final String CHANGE_SIGNATURE = "change-signature";

	String fElement;
	String fNewSignature;

	@Override
	protected String getAction() {
		return CHANGE_SIGNATURE;
	}

	@Override
	public Node getXMLNode(Document document) {
		Node parent = super.getXMLNode(document);

		Element elem = document.createElement(RefactorScriptXMLParser1.TAG_ITEM);
		elem.setAttribute(RefactorScriptXMLParser1.ATTR_ACTION, getAction());
		elem.setAttribute(RefactorScriptXMLParser1.ATTR_ELEMENT_FULL_NAME, fElement);
		elem.setAttribute(RefactorScriptXMLParser1.ATTR_NEWSIG, fNewSignature);
		parent.appendChild(elem);
		return parent;
	}

	public static ChangeSignatureRefactorItem makeItem(Element element) throws RefactorScriptValidationException {
		ChangeSignatureRefactorItem result = new ChangeSignatureRefactorItem();
		String element2 = getAttribute(element, RefactorScriptXMLParser1.ATTR_ELEMENT);
		String elementFullName = getAttribute(element, RefactorScriptXMLParser1.ATTR_ELEMENT_FULL_NAME);
		if ((element2 != null) && (elementFullName != null)) {
			throw new RefactorScriptValidationException(
					"Only one attribute may be specified (element is deprecated): "
							+ RefactorScriptXMLParser1.ATTR_ELEMENT + ", "
							+ RefactorScriptXMLParser1.ATTR_ELEMENT_FULL_NAME);
		}
		// DOM getAttribute returns "" when the attribute is absent, so a missing name reaches the
		// check below as an empty string.
		result.fElement = (elementFullName != null) ? elementFullName : element.getAttribute(RefactorScriptXMLParser1.ATTR_ELEMENT);
		result.fNewSignature = element.getAttribute(RefactorScriptXMLParser1.ATTR_NEWSIG);
		// Assert.isTrue throws the unchecked AssertionFailedException, not
		// RefactorScriptValidationException, on an empty name or signature.
		Assert.isTrue(result.fElement.length() != 0);
		Assert.isTrue(result.fNewSignature.length() != 0);
		return result;
	}

	@Override
	public String toString() {
		return getAction() + " " + fElement + " to " + fNewSignature;
	}

}
