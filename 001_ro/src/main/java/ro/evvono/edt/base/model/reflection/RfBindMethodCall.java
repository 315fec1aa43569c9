/*
 * Keeps the operand syntax trees of one bind call and answers queries by reading each operand's
 * resolved element from its EAST transientResult. The side accessors read only the first two
 * operands. deepClean and removeLayer drop the operand list, and after that every query acts as if
 * there were no operands.
 */
package ro.evvono.edt.base.model.reflection;

import antlr.collections.AST;

import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.etools.eparser.EAST;

/**
 * Represents a {@code bind} call together with its operands.
 */
public class RfBindMethodCall extends RfNamedElement {
	
	/**
	 * collectBindsForPort and isNonEmpty cast every non-null operand to EAST, so a plain AST here
	 * would fail with a ClassCastException.
	 */
	private List<AST> operands;

	public RfBindMethodCall(RfProject proj, String name, List<AST> operands) {
		super(proj, name);
		this.operands = operands;
	}
	
	@Override
	public String getSignature() {
		return null;
	}

	@Override
	public void deepClean() {
		// Any Throwable is logged and swallowed. Because the operands are cleared first, the list
		// is released even if super.deepClean fails.
		try {
			operands = null;
			super.deepClean();
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	protected void removeLayer(RfDefElement subElement) {
		super.removeLayer(subElement);
		operands = null;
	}
	
	// intentionally empty
	protected void resolveBindings(boolean resolveOffsets, ParserPath parserPath, RfProject proj, IRfScope scopeParent) {
	}

	/**
	 * Works in two passes. The first only tests whether field occurs among the operands. For
	 * example, with operands [a, b, c] where b resolves to field, the second pass adds the
	 * elements of a and c and leaves the set unchanged otherwise.
	 */
	public void collectBindsForPort(RfNamedElement field, Set<RfNamedElement> relatedBinds) {
		if (operands == null || operands.isEmpty())
			return;
		
		boolean isPart = false;
		for (AST child : operands) {
			if (child == null)
				continue;
			
			AST near = child;
			
			// For nodes of type 223 the match uses the first child's next sibling instead of the
			// node itself. Such a node with no first child is skipped.
			if (child.getType() == 223) {
				near = child.getFirstChild();
				if (near == null)
					continue;
				near = near.getNextSibling();
			}
			
			if (near != null) {
				if (((RfNamedElement) ((EAST) near).transientResult) == field) {
					isPart = true;
					break;
				}
			}
		}
		if (!isPart)
			return;
		
		// Like the first loop, this one skips null operands.
		for (AST child : operands) {
			if (child == null)
				continue;
			// This pass adds the operand's own element, not the inner sibling that the first pass
			// compared.
			RfNamedElement elem = (RfNamedElement) ((EAST) child).transientResult;
			if (elem != null && elem != field)
				relatedBinds.add(elem);
		}
	}

	/**
	 * Returns false only when a port operand has an unsuitable partner. For the first non-null
	 * port operand, only the first other non-null operand is examined: [portA, external] gives
	 * true and [portA, x] gives false. With no ports at all the result is true.
	 */
	public boolean isNonEmpty() {
		if (operands == null || operands.isEmpty())
			return false;
		for (AST child : operands) {
			if (child == null)
				continue;
			RfNamedElement elem = (RfNamedElement) ((EAST) child).transientResult;
			if (elem instanceof RfField && ((RfField) elem).isPort()) {
				for (AST child2 : operands) {
					if (child2 == child || child2 == null)
						continue;
					// The text "external" is checked before the operand's resolved element.
					if ("external".equals(child2.getText()))
						return true;
					RfNamedElement elem2 = (RfNamedElement) ((EAST) child2).transientResult;
					if (elem2 instanceof RfField && ((RfField) elem2).isPort())
						return true;
					else
						return false;
				}
			}
		}
		return true;
	}
	
	public EAST getLHSideAST() {
		if (operands == null || operands.isEmpty())
			return null;
		AST ast = operands.get(0);
		return ast instanceof EAST ? (EAST) ast : null;
	}

	public String getLHSideText() {
		return getNodeText(getLHSideAST());
	}
	
	public EAST getRHSideAST() {
		if (operands == null || operands.size() < 2)
			return null;
		AST ast = operands.get(1);
		return ast instanceof EAST ? (EAST) ast : null;
	}

	public String getRHSideText() {
		return getNodeText(getRHSideAST());
	}
	
	/**
	 * Maps a null node or missing "text" metadata to an empty string, so the side-text methods
	 * never return null.
	 */
	private String getNodeText(AST ast) {
		EAST east = (EAST) ast;
		if (east == null)
			return "";
		String text = east.getMeta("text");
		return text == null ? "" : text;
	}
}
