package ro.evvono.dvt.model.reflection.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BCDvtInit;
import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.model.reflection.BindingRuleWrapper;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Tree node for the build-config views, wrapping one model element and linking to its parent and
 * children.
 */
public class BCTreeElementWrapper extends IDVTElementWrapper {

	private static final int DEFAULT_CHILD_CAPACITY = 4;	
	// graphic overlay condition
	private boolean overlayStatus;
	// access decorator condition
	private boolean accessDecoratorEnable;
	private BCTreeElementWrapper selectedElement;
	private BCTreeElementWrapper parent;
	private boolean grayIcon;
	private Object item;
	// expanded criterion
	private int expanded;
	// unique tree node id
	private long uniqueID;
	private String treeName;
	private IRfNamedElement instanceType;
	private IRfNamedElement connectComponent;
	private BindingRuleWrapper connectBind;
	private IRfNamedElement connectDesign;
	private Object goToElement;
	// list of sub-elements
	protected List<BCTreeElementWrapper> children;

	/**
	 * Creates the child list on first use, so a leaf holds no list; the child becomes this node's
	 * child before it is appended.
	 */
	@Override
	public void addChild(IDVTElementWrapper child) {
		if (children == null) {
			children = new ArrayList<BCTreeElementWrapper>(DEFAULT_CHILD_CAPACITY);
		}
		((BCTreeElementWrapper) child).setParentElement(this);
		children.add((BCTreeElementWrapper) child);
	}

	/**
	 * The element is passed to the superclass and then assigned again to the inherited field.
	 */
	public BCTreeElementWrapper(Object element, boolean accessDecoratorEnabled) {
		super((element));
		this.element = element;
		this.accessDecoratorEnable = accessDecoratorEnabled;
	}

	public BCTreeElementWrapper(Object element) {
		super((element));
		this.element = element;
		this.accessDecoratorEnable = false;
	}

	public BCTreeElementWrapper() {
		super(null);
	}

	/**
	 * Answers only IResource queries, and only for BCFileInstance or BCDvtInit elements, resolving
	 * their parser path in the project; any other adapter or element gives null.
	 */
	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		// Add handler for IResource querying
		if (adapter == IResource.class) {
			if (element instanceof BCFileInstance) {
				return DVTFileUtils.getInstance().getFile(getProject(), ((BCFileInstance) element).getParserPath().path);
			} 
			if (element instanceof BCDvtInit) {
				return DVTFileUtils.getInstance().getFile(getProject(), ((BCDvtInit) element).getParserPath().path);				
			}
		}
		return null;
	}
	
	/**
	 * Gets the overlay status.
	 * 
	 * @return the overlay status
	 */
	@Override
	public boolean getOverlayStatus() {
		return overlayStatus;
	}

	/**
	 * Sets the overlay status.
	 * 
	 * @param overlayStatus the new overlay status
	 */
	@Override
	public void setOverlayStatus(boolean overlayStatus) {
		this.overlayStatus = overlayStatus;
	}

	/**
	 * Gets the enable status for the access decorator.
	 * 
	 * @return value for the access decorator
	 */
	@Override
	public boolean getAccessDecoratorEnable() {
		return accessDecoratorEnable;
	}

	/**
	 * Gets the selected element.
	 * 
	 * @return the selected element
	 */
	@Override
	public BCTreeElementWrapper getSelectedElement() {
		return this.selectedElement;
	}

	/**
	 * Values that are neither null nor a BCTreeElementWrapper are ignored, so the previous
	 * selection stays.
	 */
	@Override
	public void setSelectedElement(Object selectedElement) {
		if ((selectedElement == null) || (selectedElement instanceof BCTreeElementWrapper)) {
			this.selectedElement = ((BCTreeElementWrapper) selectedElement);
		}
	}
	
	/**
	 * Sets the parent.
	 * 
	 * @param parent the new parent
	 */
	protected void setParentElement(BCTreeElementWrapper parent) {
		this.parent = parent;
	}

	/**
	 * A parent of another wrapper type is ignored; null clears the parent.
	 */
	@Override
	public void setParent(IDVTElementWrapper parent) {
		if ((parent instanceof BCTreeElementWrapper) || (parent == null))
			setParentElement((BCTreeElementWrapper) parent);
	}

	/**
	 * Gets the parent.
	 * 
	 * @return the parent
	 */
	@Override
	public BCTreeElementWrapper getParent() {
		return this.parent;
	}

	/**
	 * Sets the grayIcon status.
	 * 
	 * @param grayIcon the new grayIcon status value
	 */
	public void setGrayIcon(boolean grayIcon) {
		this.grayIcon = grayIcon;
	}

	/**
	 * Gets the grayIcon status.
	 * 
	 * @return the grayIcon status
	 */
	@Override
	public boolean isGrayIcon() {
		return this.grayIcon;
	}

	/**
	 * Sets the item.
	 * 
	 * @param item the new item
	 */
	@Override
	public void setItem(Object item) {
		this.item = item;
	}

	/**
	 * Gets the item.
	 * 
	 * @return the item
	 */
	@Override
	public Object getItem() {
		return this.item;
	}

	/**
	 * Sets the expanded criterion for a tree node.
	 * 
	 * @param expanded the new expanded value
	 */
	@Override
	public void setExpanded(int expanded) {
		this.expanded = expanded;
	}

	/**
	 * Gets the expanded criterion.
	 * 
	 * @return the expanded
	 */
	@Override
	public int getExpanded() {
		return this.expanded;
	}
	
	/**
	 * Sets the instance type.
	 * 
	 * @param instanceType the new instance type
	 */
	@Override
	public void setInstanceType(IRfDesignElement instanceType) {
		this.instanceType = instanceType;
	}

	/**
	 * Gets the instance type.
	 * 
	 * @return the instance type
	 */
	@Override
	public IRfNamedElement getInstanceType() {
		return this.instanceType;
	}
	
	/**
	 * Special value setter.
	 * 
	 * @param uniqueID the new unique id
	 */
	@Override
	public void setUniqueID(long uniqueID) {
		this.uniqueID = uniqueID;
	}

	/**
	 * Gets the unique id.
	 * 
	 * @return the unique id
	 */
	@Override
	public long getUniqueID() {
		return this.uniqueID;
	}

	/**
	 * special value setter.
	 * 
	 */
	@Override
	public void setAssociatedElements(IRfNamedElement connectComponent, BindingRuleWrapper connectBind,
			IRfNamedElement connectDesign) {
		this.connectComponent = connectComponent;
		this.connectBind = connectBind;
		this.connectDesign = connectDesign;
	}

	/**
	 * special value getter
	 */
	@Override
	public IRfNamedElement getConnectComponent() {
		return this.connectComponent;
	}
	
	/**
	 * Special value getter.
	 * 
	 * @return the associated element
	 */
	@Override
	public BindingRuleWrapper getConnectBind() {
		return this.connectBind;
	}

	/**
	 * Special value getter.
	 * 
	 * @return the associated element
	 */
	@Override
	public IRfNamedElement getConnectDesign() {
		return this.connectDesign;
	}

	/**
	 * Creates a new wrapper for the same element and instance type.
	 * 
	 * @return the new element wrapper
	 */
	@Override
	public IDVTElementWrapper create() {
		BCTreeElementWrapper cloned = new BCTreeElementWrapper(element);
		// The cast always succeeds because setInstanceType only accepts IRfDesignElement.
		cloned.setInstanceType((IRfDesignElement) instanceType);
		return cloned;
	}

	/**
	 * Recursively clears the whole subtree first, then drops this node's references; the node
	 * cannot be used afterwards.
	 */
	@Override
	public void deepClean() {
		if (children!= null) {
			// Recursion runs before children is set to null, because it iterates over that list.
			for(BCTreeElementWrapper w : children) {
				w.deepClean();
			}
		}
		this.children = null;
		this.parent = null;
		this.selectedElement = null;
		this.connectBind = null;
		this.additionalInfo = null;
		this.connectComponent = null;
		this.element = null;
		this.connectDesign = null;
		this.item = null;
		this.instanceType = null;
		this.project = null;
	}

	public void setTreeName(String treeName) {
		this.treeName = treeName;
	}
	
	public String getTreeName() {
		return this.treeName;
	}
	
	/**
	 * Returns the live list or null when no child was ever added, so callers must handle null.
	 */
	@Override
	public List<BCTreeElementWrapper> getChildren() {
		return children;
	}

	@Override
	public IDVTElementWrapper getFirstChild() {
		return children != null && !children.isEmpty() ? children.get(0) : null;
	}
	/**
	 * A null or empty list is a no-op; each entry goes through addChild, so its parent is set.
	 */
	@Override
	public <T extends IDVTElementWrapper> void addChildren(List<T> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		for(IDVTElementWrapper w : list) {
			addChild(w);
		}
	}

	/**
	 * Stores the given list as is, with an unchecked cast and no parent links set on its entries;
	 * non-wrapper entries fail only later when they are read.
	 */
	@Override
	public <T extends IDVTElementWrapper> void setChildren(List<T> list) {
		this.children = (List<BCTreeElementWrapper>) list;
	}

	@Override
	public boolean hasChildren() {
		if((children == null) || (children.isEmpty())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Removal uses equals on the list and does not clear the removed child's parent.
	 */
	@Override
	public void removeChild(IDVTElementWrapper wrapper) {
		if(!hasChildren())
			return;
		children.remove(wrapper);
	}

	/**
	 * The project set on this node wins over the one the superclass works out.
	 */
	@Override
	public IProject getProject() {
		if(project != null) {
			return project;
		} else {
			return super.getProject();
		}
	}

	@Override
	public String toString() {
		Object o = getRfElement();
		return o != null ? o.toString() : "";
	}

	public Object getGoToElement() {
		return goToElement;
	}
	public void setGoToElement(Object goToElement) {
		this.goToElement = goToElement;
	}
	
	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.BC;
	}
	
	/**
	 * Only BCDvtInit nodes get a custom color, and getCustomColor must agree with this check.
	 */
	@Override
	public boolean shouldHaveCustomColor() {
		if (element instanceof BCDvtInit) {
			return true;
		}
		return false;
	}
	@Override
	public int getCustomColor() {
		if (element instanceof BCDvtInit) {
			return 9;
		}
		return 0;
	}

}
