/*
 * Turns a multi-root tree into a depth-first, pre-order list of elements, each paired with its
 * depth, where roots sit at level 0.
 */
package ro.evvono.dvt.ai.tools.pagination.utils;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.ai.model.MultiRootTree;
import ro.evvono.dvt.ai.model.TreeElement;

public final class MultiRootTreeFlattener {
	
    private MultiRootTreeFlattener() {
    }

	public static List<FlattenedTreeElement> flatten(MultiRootTree tree) {
		final List<FlattenedTreeElement> result = new ArrayList<>();
        
		// A null tree or a null root list yields an empty list rather than failing.
		if (null == tree || null == tree.getRoots()) {
            return result;
        }

		for (TreeElement root : tree.getRoots()) {
            dfs(root, 0, result);
        }

        return result;
    }

    private static void dfs(TreeElement treeElemenet, int level, List<FlattenedTreeElement> output) {
        if (treeElemenet == null) {
			return;
		}

        // Adding the node before recursing gives pre-order: each node precedes its descendants,
        // which sit at deeper levels.
        output.add(new FlattenedTreeElement(treeElemenet.getElement(), level));
        
        final List<TreeElement> children = treeElemenet.getChildren();
        if (null != children) {
			for (TreeElement child : children) {
				dfs(child, level + 1, output);
			}
        }
    }
}
