package ro.evvono.edt.base.utils;

import antlr.collections.AST;

import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.semantic.SemanticUtils;

/**
 *
 * Helper class for AST tree
 *
 */
public class EASTUtils {

	private static EASTUtils fInstance;

	private EASTUtils() {
	}

	private static final Object fSyncInstance = new Object();

	/**
	 * @return the one instance of EASTUtils
	 */
	public static EASTUtils getInstance() {
		if (fInstance == null) {
			synchronized (fSyncInstance) {
				fInstance = new EASTUtils();
			}
		}
		return fInstance;
	}

	/**
	 * Checks if the layer exists on a AST Node
	 *
	 * @param node
	 *            AST that will be checked
	 * @param layer
	 *            The layer that will be checked
	 * @return true if the layer exists on the AST, false otherwise
	 */
	public boolean isLayer(AST node, RfDefElement layer) {
		// Compares by identity: the transient scope attached to the node must be the very same
		// layer object, not merely an equal one.
		RfDefElement astTransientScope = SemanticUtils.getTransientScope(RfDefElement.class, node);
		if (astTransientScope == layer) {
			return true;
		}
		return false;
	}

	/**
	 * Retrieves the AST of a layer
	 *
	 * @param node
	 *            AST containing the layer
	 * @param layer
	 *            The layer that will be searched
	 * @return the AST of the layer, null if the layer wasn't found
	 */
	public AST getLayerAST(AST node, RfDefElement layer) {
		// Depth-first, pre-order search: the node itself, then its whole first-child subtree, then
		// the following siblings. Recursion depth grows with sibling count as well as tree depth.
		if (node == null) {
			return null;
		}
		if (isLayer(node, layer)) {
			return node;
		}
		AST firstChildAst = getLayerAST(node.getFirstChild(), layer);
		if (firstChildAst != null) {
			return firstChildAst;
		}
		AST nextLayerAst = getLayerAST(node.getNextSibling(), layer);
		if (nextLayerAst != null) {
			return nextLayerAst;
		}
		return null;
	}
}
