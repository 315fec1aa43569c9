package ro.evvono.msdldt.model;

import antlr.ASTVisitor;
import antlr.collections.AST;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.msdldt.parser.EAST;

/**
 * Utility class for walking along the AST tree
 *
 */
public class ASTUtils {
    /**
     * Runnable interface that must be implemented by all processors that are running on the syntax tree
     *
     */
    public interface ASTRunnable {
        public void process(AST item) throws Exception;
    }

    /**
     * Helper visitor for descending to all elements in the syntax tree
     *
     */
    public static class BelowASTVisitor implements ASTVisitor {
        private ASTRunnable runnable;

        public BelowASTVisitor(ASTRunnable r) {
            runnable = r;
        }

        @Override
        public void visit(AST t) {
            if (t == null)
                return;
            AST item = t;

            // The first loop only stops on the first sibling that has a child, and item is
            // reassigned right after, so it has no effect on what gets processed.
            for (; item != null; item = item.getNextSibling()) {
                if ((item.getFirstChild() != null)) {
                    break;
                }
            }
            // Each sibling is processed before its own subtree, so the order is pre-order,
            // depth-first, left to right.
            for (item = t; item != null; item = item.getNextSibling()) {
                if (item.getText() != null) {
                    try {
                        // An exception from one node is logged and the walk goes on with its
                        // children and the following siblings.
                        runnable.process(item);
                    } catch (Exception e) {
                        DVTLogger.INSTANCE.logError(e);
                    }
                }
                if (item.getFirstChild() != null) {
                    visit(item.getFirstChild());
                }
            }
        }
    }

    /**
     * Process all element in the subtree of point
     *
     * @param runnable
     *            the ASTRunnable interface implementation
     * @param point
     *            the element from which we start processing the subtree
     */
    public static final void applyToSubtree(ASTRunnable runnable, AST point) {
        // A null point throws here and again when its child is read below; the method expects a
        // non-null node.
        try {
            runnable.process(point);
        } catch (Exception e1) {
            DVTLogger.INSTANCE.logError(e1);
        }

        // The point node was processed above, so the visitor starts at its first child; a null
        // child makes the visitor return at once.
        point = point.getFirstChild();
        ASTUtils.BelowASTVisitor visitor = new ASTUtils.BelowASTVisitor(runnable);
        visitor.visit(point);
    }

    /**
     * Traverse the entire tree and invoke the runnable on all p (aka parent) and s (aka sibling) axes of all elements
     *
     * @param processor
     *            the ast runnable processor
     * @param start
     *            the start element
     */
    public static final void traverse(ASTRunnable processor, AST start) {
        EAST parent, sibling;
        try {

            sibling = (EAST) start;
            if (sibling == null) {
                return;
            }

            // The start node is marked as root so that the upward climb knows where to stop;
            // climbing past an unmarked node with no parent and no previous sibling throws.
            sibling.setRootElement(true);

            do {
                // The downward descent records parent and previous-sibling links on the way, and
                // the climb below follows them back.
                sibling = linkDownToLeaf(sibling);

                // the process function
                processor.process(sibling);

                // This is a post-order walk: a leaf is processed, then each finished parent, then
                // the walk moves on to the next sibling of a parent.
                sibling: do {
                    while (sibling.getParent() != null) {
                        sibling = sibling.getParent();

                        EAST parentsSib = (EAST) sibling.getNextSibling();
                        if (parentsSib != null) {
                            parentsSib.setPrevSibling(sibling);
                            sibling = parentsSib;
                            break sibling;
                        }

                        processor.process(sibling);

                    }

                    // With no parent link left, the walk steps back along the previous-sibling
                    // links that were recorded on the way across a level, processing each node.
                    parent = sibling.getPrevSibling();

                    if (parent != null) {
                        sibling = parent;
                        processor.process(sibling);
                        continue sibling;
                    } else if (sibling.isRootElement()) {
                        return;
                    } else {
                        throw new RuntimeException("Error scanning AST");
                    }
                } while (true);
            } while (true);
        } catch (Exception e1) {
            DVTLogger.INSTANCE.logError(e1);
        }
    }

    /**
     * Returns the first node that has neither a child nor a next sibling, going to a child before
     * a sibling and linking each step back to where it came from.
     */
    private static final EAST linkDownToLeaf(EAST t) {
        EAST parent = null, sibling = null;
        while ((t != null) && (((t.getFirstChild()) != null) || ((t.getNextSibling()) != null))) {
            if ((t.getFirstChild()) != null) {
                // link to virtual parent, where we may want to do some work
                parent = (EAST) t.getFirstChild();
                parent.setParent(t);

                t = parent;
            } else {
                sibling = (EAST) t.getNextSibling();
                if (sibling != null) {
                    sibling.setPrevSibling(t);

                    t = sibling;
                }
            }
        }
        return t;
    }
}
