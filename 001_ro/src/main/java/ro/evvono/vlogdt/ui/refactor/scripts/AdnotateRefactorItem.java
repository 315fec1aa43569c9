package ro.evvono.vlogdt.ui.refactor.scripts;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Annotates an element (its declaration, its usages or both) with a comment. The element is named
 * by its full name, or picked by a pattern over its comment (and optionally its file path).
 */
public class AdnotateRefactorItem extends BaseRefactorItem {
	/**
	 * The action value that BaseRefactorItem.makeItem maps to this class.
	 */
	static final String ADNOTATE = "annotate";

	String fElement;
	String fComment;
	ApplyTo fApplyTo = ApplyTo.BOTH;

	/**
	 * These are built over an empty input and must be reset onto a text before matching. A Matcher
	 * keeps state, so one instance is not for concurrent use.
	 */
	Matcher fElementPathMatcher;
	Matcher fElementCommentMatcher;
	// false when the elements are those whose comment does not match
	boolean fElementCommentMatchPositive = true;

	/**
	 * The pattern sources are kept so that getXMLNode can write back exactly what was read.
	 */
	private String fElementPath;
	private String fElementComment;

	@Override
	protected String getAction() {
		return ADNOTATE;
	}

	@Override
	public Node getXMLNode(Document document) {
		Node parent = super.getXMLNode(document);

		Element elem = document.createElement(RefactorScriptXMLParser1.TAG_ITEM);
		elem.setAttribute(RefactorScriptXMLParser1.ATTR_ACTION, getAction());
		if (fElement != null)
			elem.setAttribute(RefactorScriptXMLParser1.ATTR_ELEMENT_FULL_NAME, fElement);
		if (fElementComment != null)
			elem.setAttribute(fElementCommentMatchPositive ? RefactorScriptXMLParser1.ATTR_ELEMENT_COMMENT_CONTAINS
					: RefactorScriptXMLParser1.ATTR_ELEMENT_COMMENT_CONTAINS_NOT, fElementComment);
		if (fElementPath != null)
			elem.setAttribute(RefactorScriptXMLParser1.ATTR_ELEMENT_PATH_MATCHES, fElementPath);
		if (fComment != null)
			elem.setAttribute(RefactorScriptXMLParser1.ATTR_COMMENT, fComment);
		// BOTH writes no apply-to attribute, and makeItem reads a missing attribute as BOTH.
		if (fApplyTo == ApplyTo.DECLARATIONS)
			elem.setAttribute(RefactorScriptXMLParser1.ATTR_APPLY_TO, RefactorScriptXMLParser1.DECLARATION);
		else if (fApplyTo == ApplyTo.USAGES)
			elem.setAttribute(RefactorScriptXMLParser1.ATTR_APPLY_TO, RefactorScriptXMLParser1.USAGES);
		parent.appendChild(elem);
		return parent;
	}

	/**
	 * The element is given by element-full-name (or the deprecated element) or by one of the
	 * comment patterns, not both ways; apply-to is "declaration", "usages" or absent for both.
	 */
	public static AdnotateRefactorItem makeItem(Element element) throws RefactorScriptValidationException {
		AdnotateRefactorItem result = new AdnotateRefactorItem();

		String element2 = getAttribute(element, RefactorScriptXMLParser1.ATTR_ELEMENT);
		String elementFullName = getAttribute(element, RefactorScriptXMLParser1.ATTR_ELEMENT_FULL_NAME);
		if ((element2 != null) && (elementFullName != null)) {
			throw new RefactorScriptValidationException(
					"Only one attribute may be specified (element is deprecated): "
							+ RefactorScriptXMLParser1.ATTR_ELEMENT + ", "
							+ RefactorScriptXMLParser1.ATTR_ELEMENT_FULL_NAME);
		}
		// The full name is used when present; the deprecated attribute is used only when it is
		// absent.
		result.fElement = (elementFullName != null) ? elementFullName : element2;

		String commentMatches = getAttribute(element, RefactorScriptXMLParser1.ATTR_ELEMENT_COMMENT_CONTAINS);
		String commentMatchesNot = getAttribute(element, RefactorScriptXMLParser1.ATTR_ELEMENT_COMMENT_CONTAINS_NOT);
		if ((commentMatches != null) && (commentMatchesNot != null)) {
			throw new RefactorScriptValidationException("Only one attribute may be specified: "
					+ RefactorScriptXMLParser1.ATTR_ELEMENT_COMMENT_CONTAINS + ", "
					+ RefactorScriptXMLParser1.ATTR_ELEMENT_COMMENT_CONTAINS_NOT);
		}
		// This is true unless the -not attribute was given, and also true when neither is given.
		result.fElementCommentMatchPositive = (commentMatchesNot == null);
		result.fElementComment = (commentMatches != null) ? commentMatches : commentMatchesNot;
		if ((result.fElement != null) && (result.fElementComment != null)) {
			throw new RefactorScriptValidationException("An annotate item names its element either by "
					+ RefactorScriptXMLParser1.ATTR_ELEMENT_FULL_NAME + " or by a comment pattern, not both");
		}
		if ((result.fElement == null) && (result.fElementComment == null)) {
			throw new RefactorScriptValidationException("An annotate item needs "
					+ RefactorScriptXMLParser1.ATTR_ELEMENT_FULL_NAME + " or "
					+ RefactorScriptXMLParser1.ATTR_ELEMENT_COMMENT_CONTAINS);
		}
		if (result.fElementComment != null)
			result.fElementCommentMatcher = Pattern.compile(result.fElementComment).matcher("");
		// The path pattern is optional and may accompany either way of naming the element.
		result.fElementPath = getAttribute(element, RefactorScriptXMLParser1.ATTR_ELEMENT_PATH_MATCHES);
		if (result.fElementPath != null)
			result.fElementPathMatcher = Pattern.compile(result.fElementPath).matcher("");

		result.fComment = getAttribute(element, RefactorScriptXMLParser1.ATTR_COMMENT);

		String applyTo = getAttribute(element, RefactorScriptXMLParser1.ATTR_APPLY_TO);
		if (RefactorScriptXMLParser1.DECLARATION.equals(applyTo))
			result.fApplyTo = ApplyTo.DECLARATIONS;
		else if (RefactorScriptXMLParser1.USAGES.equals(applyTo))
			result.fApplyTo = ApplyTo.USAGES;
		else if (applyTo != null && !applyTo.isEmpty())
			throw new RefactorScriptValidationException("Unknown " + RefactorScriptXMLParser1.ATTR_APPLY_TO
					+ " value: " + applyTo);
		return result;
	}

	@Override
	public String toString() {
		// This shows whichever of the two naming ways was used; makeItem ensures exactly one is
		// set.
		return getAction() + " " + (fElement != null ? fElement : fElementComment);
	}

}
