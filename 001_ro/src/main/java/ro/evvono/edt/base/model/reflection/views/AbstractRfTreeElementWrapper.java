/*
 * Builds a tree of wrapper nodes around model elements for the views in this package. Each node
 * holds its wrapped element, a parent link, a lazily created child list and per-node view state
 * such as overlay, gray icon, line override, expansion and tree item. addChild and addChildren
 * point each child back to this node before storing it, while setChildren installs a caller's list
 * as is. getChild, getAdapter and toString all read the wrapped element, so the element given at
 * construction decides what lookups and labels return.
 */
package ro.evvono.edt.base.model.reflection.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;

public abstract class AbstractRfTreeElementWrapper extends IDVTElementWrapper {

    private List<AbstractRfTreeElementWrapper> children;
    private boolean overlayStatus;
    private boolean accessDecoratorEnable;
    private AbstractRfTreeElementWrapper selectedElement;
    private AbstractRfTreeElementWrapper parent;
    private boolean grayIcon;
    private int lineNumber;
    private boolean overrideLine;
    private Object item;
    private int expanded;
    private String treeName;
    private long uniqueID;
	private Object goToElement;       

	@Override
    public void addChild(IDVTElementWrapper child){
    	if (children==null){
    		// The list is created on the first add, so getChildren returns null rather than an
    		// empty list until a child is added or setChildren is called.
    		children = new ArrayList<AbstractRfTreeElementWrapper> ();
    	}
		((AbstractRfTreeElementWrapper)child).setParentWrapper(this);
		children.add((AbstractRfTreeElementWrapper)child);
    }

    @Override
    public List<AbstractRfTreeElementWrapper> getChildren(){
    	return children;
    }
    
    @Override
    public IDVTElementWrapper getFirstChild() {
        if (children != null && !children.isEmpty()) {
            return children.get(0);
        }
        return null;
    }

	public AbstractRfTreeElementWrapper (Object initialObject, boolean enableDecorator){
		super(initialObject);
		this.rfElement=initialObject;
		this.accessDecoratorEnable=enableDecorator;
	}
	
    public AbstractRfTreeElementWrapper(Object newElement){
    	super (newElement);
        rfElement = newElement;
        accessDecoratorEnable=false;
    }

    public AbstractRfTreeElementWrapper(){
        super(null);
    }

    public AbstractRfTreeElementWrapper getChild(Object object){
        if (children==null){
            return null;
        }

        // Linear search that returns the first child whose wrapped element equals the argument;
        // equals is called on the child's element, so each child must wrap a non-null element.
        for (int i=0;i<children.size();i++){
            final AbstractRfTreeElementWrapper child = children.get(i);
            if (child.rfElement.equals(object)){
                return child;
            }
        }

        return null;
    }

    @Override
    public Object getAdapter(Class c){
        // An IResource is asked for only when the element is an RfModule, by delegating to the
        // module's own adapter; for RfNamedElement and RfDefElement the element itself is returned
        // when it has that type, and every other request or mismatch gives null.
        if (c==IResource.class) {
            if (rfElement instanceof RfModule) {
                return ((RfModule)rfElement).getAdapter(c);
            }
        } else if (c == RfNamedElement.class) {
            if (rfElement instanceof RfNamedElement) {
                return rfElement;
            }
        } else if (c == RfDefElement.class) {
            if (rfElement instanceof RfDefElement) {
                return rfElement;
            }
        }
        return null;
    }

    @Override
    public boolean getOverlayStatus(){
        return overlayStatus;
    }

    @Override
    public void setOverlayStatus(boolean overlayStatus){
        this.overlayStatus=overlayStatus;
    }

    @Override
	public boolean getAccessDecoratorEnable(){
        return accessDecoratorEnable;
    }
    
    @Override
	public void setSelectedElement(Object element){
    	// Values that are not wrappers, null included, are ignored and the previous selection is
    	// kept.
    	if (element instanceof AbstractRfTreeElementWrapper){
    		this.selectedElement=(AbstractRfTreeElementWrapper) element;
    	}
    }

    @Override
    public AbstractRfTreeElementWrapper getSelectedElement(){
        return selectedElement;
    }

    protected void setParentWrapper(AbstractRfTreeElementWrapper parent){
        this.parent=parent;
    }

    @Override
    public void setParent(IDVTElementWrapper parent) {
    	if (parent instanceof AbstractRfTreeElementWrapper)
    		this.parent=(AbstractRfTreeElementWrapper) parent;
        else
        	this.parent=null;
    }
    
    @Override
    public AbstractRfTreeElementWrapper getParent() {
        return parent;
    }

    public void setGrayIcon(boolean gray){
        grayIcon=gray;
    }

    @Override
    public boolean isGrayIcon(){
        return grayIcon;
    }

    public void overrideLineNumber(int line){
        // The flag is set together with the line and no method here clears it, so once overridden
        // the line stays marked as overridden.
        lineNumber=line;
        overrideLine=true;
    }

    public int getLineNumber(){
        return lineNumber;
    }

    public boolean isOverrideLine(){
        return overrideLine;
    }

    @Override
	public void setItem (Object Item){
    	this.item=Item;
    }
    
	@Override
	public Object getItem (){
		return this.item;
	}

	@Override
	public void setExpanded (int Expanded){
		this.expanded=Expanded;
	}
	
	@Override
	public int getExpanded (){
		return this.expanded;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends IDVTElementWrapper> void setChildren(List<T> children) {
	    // The caller's list becomes the child list itself: its entries get no parent link, and
	    // later addChild calls append to that same list.
	    this.children = (List<AbstractRfTreeElementWrapper>) children;
	}
	
	public void setTreeName(String treeName) {
		this.treeName = treeName;
	}
	
	public String getTreeName() {
		return this.treeName;
	}

	@Override
	public void setUniqueID(long uniqueID) {
		this.uniqueID = uniqueID;
	}
	
	@Override
	public long getUniqueID() {
		return uniqueID;
	}
	
	@Override
	public void deepClean(){				
	}

	@Override
	public <T extends IDVTElementWrapper> void addChildren(List<T> children) {
		// Each child goes through addChild, so each gets this node as parent; null or empty lists
		// change nothing.
		if(children != null && !children.isEmpty())
			for(IDVTElementWrapper dvtEW : children)
				addChild(dvtEW);
	}

	@Override
	public boolean hasChildren() {
		if(children != null && !children.isEmpty())
			return true;
		return false;
	}

	@Override
	public void removeChild(IDVTElementWrapper id) {
		if(!hasChildren())
			return;
		// Removal uses the list's equals-based remove, and the removed child keeps its parent
		// link.
		children.remove(id);
	}
	@Override
	public String toString(){
		Object rfObject=getRfElement();
		// Labels fall back to an empty string when there is no wrapped element.
		return rfObject!=null ? rfObject.toString() : "";
	}
	
    public Object getGoToElement() {
		return goToElement;
	}

	public void setGoToElement(Object goToElement) {
		this.goToElement = goToElement;
	}
}
