package ro.evvono.dvt.cdt.model.reflection.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.cdt.model.reflection.CDTFileInstance;
import ro.evvono.dvt.cdt.utils.CDTUtils;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * 
 * Wrapper for every item in type definition tree
 * Keep the original object and tree information
 * Useful for label provider and content provider (children, parents)
 *
 */
public class RfTreeElementWrapper extends IDVTElementWrapper {

	/**
	 * tree structure, array in order to support multiple children (if they are)
	 */
	protected ArrayList<RfTreeElementWrapper> fChildren;
	private boolean fOverlayStatus;
	private boolean fAccessDecoratorEnable;
	private RfTreeElementWrapper fSelected;
	private RfTreeElementWrapper fParent;
	private Object fItem;
	private int fExpanded;

	/**
	 * The child's parent is set here, so every child in the list points back to this node; a
	 * non-RfTreeElementWrapper argument throws a cast error.
	 */
	public void addChild(IDVTElementWrapper element) {
		if(fChildren == null){
			fChildren = new ArrayList<RfTreeElementWrapper>();
		}

		((RfTreeElementWrapper)element).setParent(this);
		fChildren.add((RfTreeElementWrapper)element);
	}
	
	/**
	 * Drops the list without clearing the children's parent links; use deepClean to release the
	 * subtree.
	 */
	public void removeChildren() {
		fChildren = null;
	}
	
	public RfTreeElementWrapper(Object element) {
		super(element);
	}
	
	public RfTreeElementWrapper() {
		super(null);
	}

	/**
	 * Only IResource is adapted, and only for file instances, resolved against this node's
	 * project.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter != IResource.class) {
			return null;
		}

		if(!(rfElement instanceof CDTFileInstance)){
			return null;
		}
		
		return ((CDTFileInstance)rfElement).getFile(getProject());
	}
	
	/**
	 * Return the status of the overlay image of the label provider.
	 * 
	 * @return the status of the overlay image
	 */
	public boolean getOverlayStatus() {
		return fOverlayStatus;
	}

	/**
	 * Set the status of the overlay image of the label provider.
	 * 
	 * @param status
	 *            the status of the overlay image
	 */
	public void setOverlayStatus(boolean status) {
		fOverlayStatus = status;
	}
	
	/**
	 * Return the status of the decorator for package label provider.
	 * 
	 * @return the status of the decorator image
	 */
	public boolean getAccessDecoratorEnable() {
		return fAccessDecoratorEnable;
	}

	/**
	 * Set the status of the decorator for package label provider.
	 * 
	 * @param access
	 *            the status of the decorator image
	 */
	public void setAccessDecoratorEnable(boolean access) {
		fAccessDecoratorEnable = access;
	}

	/**
	 * Return the selected item, which will be marked
	 * 
	 * @return the selected item
	 */
	@Override
	public RfTreeElementWrapper getSelectedElement() {
		return fSelected;
	}

	public void setSelectedElement(Object element) {
		// Values of other types are ignored, leaving the previous selection in place.
		if (element == null || element instanceof RfTreeElementWrapper)
			fSelected = (RfTreeElementWrapper)element;
	}

	protected void setParent(RfTreeElementWrapper parent) {
		fParent = parent;
	}
	
	/**
	 * Parents of another wrapper type are ignored, so the existing parent stays.
	 */
	public void setParent(IDVTElementWrapper parent) {
		if(!(parent instanceof RfTreeElementWrapper)){
			return;
		}
		
		setParent((RfTreeElementWrapper)parent);
	}

	@Override
	public RfTreeElementWrapper getParent() {
		return fParent;
	}

	/**
	 * Specified if the element is shown type icon or not
	 * 
	 * @return true for gray icon, false else
	 */
	public boolean isGrayIcon() {
		return false;
	}

	/**
	 * Set the item from tree.
	 * 
	 */
	public void setItem(Object item) {
		fItem = item;
	}
	
	/**
	 * Get the item from tree.
	 * 
	 */
	public Object getItem() {
		return fItem;
	}

	/**
	 * Set expanded state.
	 * 
	 * @param expanded
	 *            the expanded state
	 */
	public void setExpanded(int expanded) {
		fExpanded = expanded;
	}

	/**
	 * Get expanded state.
	 * 
	 * @return the expanded state
	 */
	public int getExpanded() {
		return fExpanded;
	}

	/**
	 * Clears children first so the whole subtree drops its references; the node is unusable
	 * afterwards.
	 */
	public void deepClean() {
		if (fChildren != null) {
			for (RfTreeElementWrapper child : fChildren) {
				child.deepClean();
			}
		}

		fChildren = null;
		fParent = null;
		fSelected = null;
		additionalInfo = null;
		rfElement = null;
		fItem = null;
		project = null;		
	}
	
	@Override
	public ArrayList<RfTreeElementWrapper> getChildren() {
		return fChildren;
	}
	
	public IDVTElementWrapper getFirstChild() {
		if (fChildren == null || fChildren.isEmpty()) {
			return null;
		}
		
		return fChildren.get(0);
	}
	
	public <T extends IDVTElementWrapper> void addChildren(List<T> elements) {
		if(elements == null || elements.isEmpty()) {
			return;
		}
		for (IDVTElementWrapper iDVTElementWrapper : elements) {
			addChild(iDVTElementWrapper);
		}
	}
	
	public <T extends IDVTElementWrapper> void setChildren(List<T> elements) {
		// The list is stored as is, without setting parents; passing a non-ArrayList throws a cast
		// error.
		fChildren = (ArrayList<RfTreeElementWrapper>) elements;
	}
	
	@Override
	public boolean hasChildren() {
		if(fChildren == null || fChildren.isEmpty()){
			return false;
		}
		
		return true;
	}
	
	public void removeChild(IDVTElementWrapper elem) {
		if (!hasChildren()){
			return;
		}
		// Removes by equality only and leaves the removed child's parent link set.
		fChildren.remove(elem);
	}
	
	@Override
	public IProject getProject() {
		// A project set on this node takes precedence over the inherited lookup.
		if(project != null){
			return project;
		}
		
		return super.getProject();
	}
	
	public void setUniqueID(long uniqueId) {
		//nothing
	}
	
	/**
	 * No unique ID is kept; this always returns -1 and the setter ignores its value.
	 */
	public long getUniqueID() {
		return -1;
	}
	
	public LanguageKind getLanguageKind() {
		return LanguageKind.CPP;
	}
	
	@Override
	public String toString() {
		return CDTUtils.getMacroWrapperString(getRfElement());
	}
	
	/**
	 * Always returns null; this wrapper does not create new instances.
	 */
	public IDVTElementWrapper create() {
		return null;
	}
}
