package ro.evvono.dvt.model.reflection.views;

import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Gives filter logic access to a tree's labels, search patterns and update job.
 */
public interface IRfFilterableTreeAccessor {

	/* ************************************************
	 *  Model properties.
	 ************************************************* */
	
	/**
	 * Get instance label provider.
	 * 
	 * @return a label provider
	 */
	public ILabelProvider getTreeLabelProvider();
	
	/**
	 * Get an array with the patterns to search in all the instances.
	 * 
	 * @return an array with all the patterns
	 */
	public StringMatcher[] getTreeSearchSegments();
	
	/**
	 * Get the filter strictness as a boolean array.
	 * 
	 * @return boolean array with the strictness of each pattern
	 */
	public boolean[] getTreeSearchStrictness();
	
	/**
	 * Get the connected ports patterns to search in all instances.
	 * 
	 * @return a string with the connected ports patterns
	 */
	public String getTreeSearchPort();

	public List<String> getMemberNames(IDVTElementWrapper wrapper);

	/**
	 * Get a list of ports based on the TreePath.
	 * 
	 * @param treePath
	 * @return a list of ports
	 */
	public default List<? extends IRfNamedElement> getPorts(TreePath treePath) {
		return null;
	};
	
	/**
	 * Return true if the hierarchical tree used for display is a filtered one.
	 * False if this is the full unfiltered tree.
	 */
	public boolean isFiltered();
	
	/**
	 * Get the update job.
	 */
	public UpdateJob getUpdateJob();
	
	/**
	 * Get the member names without filtering.
	 * 
	 * @param wrapper
	 */
	default List<String> getUnfilteredMemberNames(IDVTElementWrapper wrapper) {
		return null;
	}
}
