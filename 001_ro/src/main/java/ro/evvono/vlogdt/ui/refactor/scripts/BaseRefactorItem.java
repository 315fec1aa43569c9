package ro.evvono.vlogdt.ui.refactor.scripts;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One step of a refactor script, read from an item tag; the action attribute picks the kind.
 */
public abstract class BaseRefactorItem {

	/**
	 * The action written in the item tag for this kind of item.
	 */
	protected abstract String getAction();

	/**
	 * A fragment to which each kind appends its own item tag; it is moved under the script root
	 * when appended there.
	 */
	public Node getXMLNode(Document document) {
		// Appending a fragment moves its children, so the script root receives the item tag
		// itself.
		return document.createDocumentFragment();
	}

	/**
	 * The item of the given action, read from its tag.
	 *
	 * @throws RefactorScriptValidationException
	 *             for an action that is not known
	 */
	public static BaseRefactorItem makeItem(String action, Element element) throws RefactorScriptValidationException {
		// Actions are compared by exact case. A null action falls through to the exception. Two
		// actions map to RenameResourceRefactorItem.
		if (RenameRefactorItem.RENAME.equals(action))
			return RenameRefactorItem.makeItem(element);
		if (RenameResourceRefactorItem.REPLACE_IN_FILE_NAME.equals(action)
				|| RenameResourceRefactorItem.REPLACE_IN_DIR_NAME.equals(action))
			return RenameResourceRefactorItem.makeItem(element);
		if (ReplaceRefactorItem.REPLACE.equals(action))
			return ReplaceRefactorItem.makeItem(element);
		if (AdnotateRefactorItem.ADNOTATE.equals(action))
			return AdnotateRefactorItem.makeItem(element);
		if (ChangeSignatureRefactorItem.CHANGE_SIGNATURE.equals(action))
			return ChangeSignatureRefactorItem.makeItem(element);
		throw new RefactorScriptValidationException("Unknown refactor item action: " + action);
	}

	/**
	 * The attribute's value, or null when the tag does not have the attribute.
	 */
	protected static String getAttribute(Element element, String name) {
		// The hasAttribute check is needed because DOM getAttribute returns "" for a missing
		// attribute, which would hide absence.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}
}
