/*
 * Mutable pair of a project and a history item that compares by value. Two containers are equal
 * when their projects and their items are each equal by their own equals, or both null. The hash
 * is the sum of the two parts' hashes.
 */
package ro.evvono.dvt.ui.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.actions.history.HistoryItem;

public class ViewDataContainer {

	private IProject project;
	private HistoryItem item;

	public ViewDataContainer(IProject project, HistoryItem item) {
		this.project = project;
		this.item = item;
	}

	/**
	 * assign and set both replace the two members at once; setProject and setItem each replace
	 * one.
	 */
	public void assign(IProject project, HistoryItem data) {
		this.project = project;
		this.item = data;
	}

	public IProject getProject() {
		return project;
	}

	public HistoryItem getItem() {
		return item;
	}

	public boolean hasItem() {
		if (item != null) {
			return true;
		}
		return false;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public void setItem(HistoryItem item) {
		this.item = item;
	}

	@Override
	public int hashCode() {
		// Summing gives the same hash when the project and item hashes swap; equals still tells
		// such containers apart.
		return (project != null ? project.hashCode() : 0) + (item != null ? item.hashCode() : 0);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (this == obj) {
			return true;
		}

		if (!(obj instanceof ViewDataContainer)) {
			return false;
		}

		ViewDataContainer other = (ViewDataContainer) obj;
		boolean projectCmp = (this.project != null ? this.project.equals(other.getProject())
				: other.getProject() == null);
		boolean itemCmp = (this.item != null ? this.item.equals(other.getItem()) : other.getItem() == null);
		
		if (projectCmp && itemCmp) {
			return true;
		}

		return false;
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
}
