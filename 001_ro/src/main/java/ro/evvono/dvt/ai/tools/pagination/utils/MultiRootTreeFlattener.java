package ro.evvono.dvt.ai.tools.pagination.utils;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.ai.model.MultiRootTree;
import ro.evvono.dvt.ai.model.TreeElement;

/**
 * Utility for converting a {@link MultiRootTree} into flattened pagination items.
 */
public final class MultiRootTreeFlattener {
    private MultiRootTreeFlattener() {
    }

    /**
     * Flattens the provided tree using depth-first ordering.
     *
     * @param tree the tree to flatten
     * @return an ordered flattened representation of the tree
     */
    public static List<FlattenedTreeElement> flatten(MultiRootTree tree) {
        List<FlattenedTreeElement> flattenedItems = new ArrayList<>();

        // A null tree or null root list yields an empty list instead of failing.
        if (tree == null || tree.getRoots() == null) {
            return flattenedItems;
        }

        for (TreeElement root : tree.getRoots()) {
            flattenInto(root, 0, flattenedItems);
        }

        return flattenedItems;
    }

    private static void flattenInto(TreeElement node,
                                    int depth,
                                    List<FlattenedTreeElement> flattenedItems) {
        if (node == null) {
            return;
        }

        // Pre-order: the parent is added before its children, and roots are at depth 0.
        flattenedItems.add(new FlattenedTreeElement(node.getLabel(), depth));

        List<TreeElement> innerElements = node.getChildren();
        // A node with null children is treated as a leaf.
        if (innerElements == null) {
            return;
        }

        for (TreeElement child : innerElements) {
            // Recursion depth equals tree depth, so a very deep tree can overflow the stack.
            flattenInto(child, depth + 1, flattenedItems);
        }
    }
}
