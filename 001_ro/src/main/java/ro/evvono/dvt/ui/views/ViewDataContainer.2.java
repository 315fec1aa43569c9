package ro.evvono.dvt.ui.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.actions.history.HistoryItem;

/**
 * Container for a project and a history item
 *
 */
public class ViewDataContainer{
	
	/**
	 * The project
	 */
	private IProject project;
	
	/**
	 * The history item
	 */
	private HistoryItem item;

	
	/**
	 * Pairs a project with a history item; both may be null.
	 */
	public ViewDataContainer(IProject project,HistoryItem item){
		this.project = project;
		this.item = item;
	}
	
	/**
	 * Set both members of this class
	 * @param project
	 * @param item
	 */
	public void set(IProject project,HistoryItem item){
		this.project = project;
		this.item = item;
	}
	
	/**
	 * Return the project 
	 * @return
	 */
	public IProject getProject(){
		return this.project;
	}
	
	/**
	 * Return the item
	 * @return
	 */
	public HistoryItem getItem(){
		return this.item;
	}
	
	
	/**
	 * Check if this contains an item or null
	 * @return true if it contains the item, otherwise false is returned
	 */
	public boolean hasItem(){
		if(item!=null)return true;
		return false;
	}
	
	/**
	 * set the project
	 * @param project
	 */
	public void setProject(IProject project){
		this.project = project;
	}
	
	/**
	 * set the item 
	 * @param item
	 */
	public void setItem(HistoryItem item){
		this.item = item;
	}
	
	/**
	 * Calculate hash code of this object
	 */
	@Override
	public int hashCode(){
		// Sums the two hashes, so swapping which value sits where gives the same hash. That stays
		// consistent with equals.
		return ((project!=null?project.hashCode():0) + (item!= null?item.hashCode():0));
	}
	
	/**
	 * Two objects are equals if they have equals project and item members. 
	 */
	@Override
	public boolean equals(Object obj){
		if(obj == null)return false;
		if(this==obj)return true;
		if(obj instanceof ViewDataContainer == false)return false;
		
		ViewDataContainer v = (ViewDataContainer)obj;
		// Null-safe: two nulls count as equal.
		boolean isEqualsProject = (project!=null?project.equals(v.getProject()):v.getProject()==null);
		boolean isEqualsItem = (item!=null?item.equals(v.getItem()):v.getItem()==null);
		
		if((isEqualsProject && isEqualsItem))
			return true;
		return false;
	}
}
