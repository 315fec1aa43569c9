package ro.evvono.dvt.ui.views.lazy.tree;

/**
 * Thrown when an exceptional situation occurs during the handling of the tree iterator.
 * 
 */
public class TreeIteratorException extends RuntimeException {

}
