/*
 * Helpers over EAST trees: one climbs from a node to the parent of its first sibling, and the
 * other uses that climb and node type 223 to accept only one identifier per nested constraint.
 */
package ro.evvono.edt.base.ui.search.constraints;

import ro.evvono.etools.eparser.EAST;

public class CUtils {

	public static EAST getParentOfFirstSibling(EAST node) {
		if (node == null) {
			return null;
		}
		while (node.getPrevSibling() != null) {
			node = node.getPrevSibling();
		}
		return node.getParent();

	}

	public static boolean isOutermostConstraint(EAST ast) {

		EAST constraint = getParentOfFirstSibling(ast);
		if (constraint == null || constraint.getType() != 223) {
			return true;
		}

		EAST parent = getParentOfFirstSibling(constraint);
		if (parent == null) {
			return true;
		}
		if (parent.getType() != 223) {
			if (ast.getNextSibling() != null) {
				return false;
			}
			return true;
		}
		return false;
	}

}
