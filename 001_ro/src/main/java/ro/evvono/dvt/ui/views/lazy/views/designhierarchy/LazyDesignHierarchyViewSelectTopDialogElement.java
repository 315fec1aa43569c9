package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RootDesignElement;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Information used by the select top dialogue.
 * Has the treepath element and its label.
 * It can also contain a root element for a top
 * with unelaborated instances.
 */
public class LazyDesignHierarchyViewSelectTopDialogElement {
	
	/**
	 * Tree path if the element is in the design hierarchy
	 */
	private TreePath treePath;
	
	/**
	 * Label of the top
	 */
	private String label;
	
	/**
	 * Configuration
	 */
	private String configuration;
	
	/**
	 * Used for tops with a label different than the qualifiedname
	 * (i.e. configuration tops). The qualifiedName will be used for
	 * creating the instance filter selection
	 */
	private String qualifiedName;
	
	/**
	 * Used for tops with unelaborated instances
	 */
	private RootDesignElement rootElement;
	
	/**
	 * Dialogue element with a tree path
	 * 
	 * @param treePath Tree path object
	 * @param label Label for the top
	 * @param configuration Configuration (can be null)
	 * @param qualifiedName qualified Name for building the instance filter
	 */
	public LazyDesignHierarchyViewSelectTopDialogElement(TreePath treePath, String label, String configuration, String qualifiedName) {
		// Built for a top that has a place in the design hierarchy tree; the tree path may still
		// be null.
		this.treePath = treePath;
		this.label = label;
		this.configuration = configuration;
		this.qualifiedName = qualifiedName;
	}
	
	/**
	 * Dialogue element from a root top of the design
	 * @param rootElement Root element 
	 * @param label Label for the top
	 */
	public LazyDesignHierarchyViewSelectTopDialogElement(RootDesignElement rootElement, String label) {
		// Configuration and tree path stay null here; the given label is kept as the label and as
		// the qualified name used for the instance filter.
		this.rootElement = rootElement;
		this.label = label;
		this.qualifiedName = label;
	}
	
	/**
	 * Return label to be displayed
	 * @return label
	 */
	public String getLabel() {
		return label;
	}
	
	/**
	 * Return linked configuration
	 * @return configuration
	 */
	public String getConfiguration() {
		return configuration;
	}
	
	/**
	 * Tree path (can be null)
	 * @return Tree path
	 */
	public TreePath getTreePath() {
		return treePath;
	}
	
	/**
	 * Returns the design element if any
	 * @return design element
	 */
	public IRfNamedElement getElement() {
		// Elements built from a root element have no tree path, so this returns null for them.
		if (treePath == null) return null;
		return treePath.getNamedElement();
	}
	
	/**
	 * Qualified Name of the actual element
	 * @return qualified Name
	 */
	public String getQualifiedName() {
		return qualifiedName;
	}
	
	/**
	 * Root element for tops with unelaborated instances
	 * @return Root element
	 */
	public RootDesignElement getRootElement() {
		return rootElement;
	}
}
