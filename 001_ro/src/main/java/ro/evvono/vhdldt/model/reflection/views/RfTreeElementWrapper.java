/*
 * A mutable tree node that wraps a model element for DVT views. Besides the element it keeps a
 * child list with parent back-pointers, a selected node, display flags (overlay, gray icon, access
 * decorator), an optional overridden line number, the UI item, an expansion state, a unique id, an
 * instance type, and the component, binding and design set through setAssociatedElements.
 * getAdapter exposes the element as a resource file or a model type. deepClean recursively drops
 * every reference so that a discarded tree can be released.
 */
package ro.evvono.vhdldt.model.reflection.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.BindingRuleWrapper;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.parser.VhdlFileInstance;

public class RfTreeElementWrapper extends IDVTElementWrapper {
	
	/**
	 * Created lazily by addChild, so null means that no child has been added yet.
	 */
	protected List<RfTreeElementWrapper> children;
	
	private boolean inTreeRoot;

	private boolean overlayStatus;
	private boolean accessDecorator;
	private RfTreeElementWrapper selectedElement;
	private RfTreeElementWrapper parent;
	private boolean grayIcon;

	private int lineNumber;
	private boolean overrideLine = false;
	
	private Object item;
	
	private int expanded;
	private long uniqueID;
	private IRfNamedElement instanceType;
	
	@Override
	public void addChild(IDVTElementWrapper child){
		// Each child must be an RfTreeElementWrapper. Its parent is set before it is appended, and
		// duplicates are not rejected.
		if(children == null){
			children = new ArrayList<RfTreeElementWrapper>();
		}
		
		((RfTreeElementWrapper) child).setParent(this);
		children.add((RfTreeElementWrapper) child);
	}
	
	@Override
	public <T extends IDVTElementWrapper> void setChildren(List<T> children) {
		// Stores the given list itself, unlike addChildren, and does not set the children's parent
		// pointers.
		this.children = (List<RfTreeElementWrapper>)children;
	}

	@Override
	public List<RfTreeElementWrapper> getChildren(){
		return this.children;
	}
	
	@Override
	public IDVTElementWrapper getFirstChild() {
		return (children != null && !children.isEmpty() ? children.get(0): null);
	}

	public RfTreeElementWrapper(Object element, boolean accessDecorator){
		super(element);
		// element is an inherited field, so it is assigned again after super.
		this.element = element;
		this.accessDecorator = accessDecorator;
	}
	
	public RfTreeElementWrapper(Object element) {
		super(element);
		this.element = element;
		accessDecorator = false;
	}
	
	/**
	 * Leaves element null. Such a wrapper must not sit among children searched by getChild, which
	 * calls equals on each child's element.
	 */
	public RfTreeElementWrapper() {
		super(null);
	}

	/**
	 * Return child with specified element object.
	 * 
	 * @param obj element object to be searched
	 * @return RfTreeElementWrapper find object, return null if have not any child with this element
	 */
	public RfTreeElementWrapper getChild(Object obj) {
		if (children == null) {
			return null;
		}

		for (int i = 0; i < children.size(); i++) {
			RfTreeElementWrapper child = children.get(i);
			// Returns the first child whose element equals obj, using the element's own equals.
			if (child.element.equals(obj)) {
				return child;
			}
		}

		return null;
	}


	public void setInTreeRoot(boolean inTreeRoot) {
		this.inTreeRoot = inTreeRoot;
	}

	/**
	 * @return the inTreeRoot
	 */
	public boolean isInTreeRoot() {
		return inTreeRoot;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	@Override
	public Object getAdapter(Class adapter) {
		// A resource is available only for file definitions, or for file instances resolved
		// against this wrapper's project. Named and definition elements are returned as they are,
		// and every other request gets null.
		if (adapter == IResource.class) {
			if (element instanceof RfFileDef) {
				return ((RfFileDef) element).getAdapter(adapter);
			}
			else if(element instanceof VhdlFileInstance) {
				return RfUtils.getFile((VhdlFileInstance) element, this.getProject());
			}
			
		}
		else if (adapter == RfNamedElement.class){
			if(element instanceof RfNamedElement) return element;
		}
		else if (adapter == RfDefElement.class){
			if(element instanceof RfDefElement) return element;
		}
		return null;
	}

	@Override
	public boolean getOverlayStatus() {
		return overlayStatus;
	}
	
	@Override
	public void setOverlayStatus(boolean status) {
		overlayStatus = status;
	}
	
	@Override
	public boolean getAccessDecoratorEnable() {
		return accessDecorator;
	}

	@Override
	public RfTreeElementWrapper getSelectedElement() {
		return selectedElement;
	}

	public void setSelectedElement(RfTreeElementWrapper selected) {
		this.selectedElement = selected;
	}
	
	public void setParent(RfTreeElementWrapper parent) {
		this.parent = parent;
	}
	
	@Override
	public void setParent(IDVTElementWrapper parent) {
		// Only null or an RfTreeElementWrapper is accepted, and any other wrapper type is ignored
		// without error.
		if(parent instanceof RfTreeElementWrapper || parent == null)
			setParent((RfTreeElementWrapper) parent);
	}
	
	@Override
	public RfTreeElementWrapper getParent() {
		return parent;
	}

	public void setGrayIcon(boolean v) {
		grayIcon = v;
	}

	@Override
	public boolean isGrayIcon() {
		return grayIcon;
	}

	/**
	 * Override the line number and mark it as overridden.
	 * @param lineNumber
	 */
	public void overrideLineNumber(int lineNumber){
		// getLineNumber returns 0 until this is called, and the override flag lets callers tell
		// that default apart from a set value.
		this.lineNumber = lineNumber;
		this.overrideLine = true;
	}
	
	public int getLineNumber(){
		return this.lineNumber;
	}
	
	public boolean isOverrideLine(){
		return overrideLine;
	}
	
	@Override
	public void setItem(Object obj){
		item = obj;
	}
	
	@Override
	public Object getItem(){
		return item;
	}
	
	@Override
	public void setExpanded(int i){
		expanded = i;
	}
	
	@Override
	public int getExpanded(){
		return expanded;
	}

	@Override
	public void setSelectedElement(Object obj) {
		// Non-wrapper objects are ignored, so the previous selection stays in place.
		if(obj instanceof RfTreeElementWrapper)
			selectedElement = (RfTreeElementWrapper) obj;
	}

	@Override
	public void setInstanceType(IRfDesignElement instanceType) {
		this.instanceType = instanceType;
	}

	@Override
	public IRfNamedElement getInstanceType() {
		return instanceType;
	}

	@Override
	public void setUniqueID(long id) {
		uniqueID = id;
	}

	@Override
	public long getUniqueID() {
		return uniqueID;
	}
	
	private IRfNamedElement connectComponent;
	private BindingRuleWrapper connectBind;
	private IRfNamedElement connectDesign;

	@Override
	public void setAssociatedElements(IRfNamedElement connectComponent, BindingRuleWrapper connectBind, IRfNamedElement connectDesign) {
		this.connectComponent = connectComponent;
		this.connectBind = connectBind;
		this.connectDesign = connectDesign;
	}

	@Override
	public IRfNamedElement getConnectComponent() {
		return connectComponent;
	}

	@Override
	public BindingRuleWrapper getConnectBind() {
		return connectBind;
	}

	@Override
	public IRfNamedElement getConnectDesign() {
		return connectDesign;
	}

	@Override
	public IDVTElementWrapper create() {
		// The copy carries only the element and the instance type. Children, parent, flags and
		// associations start empty, and instanceType must be an IRfDesignElement or the cast
		// fails.
		IDVTElementWrapper newElement = new RfTreeElementWrapper(element);
		newElement.setInstanceType((IRfDesignElement) instanceType);
		return newElement;
	}

	@Override
	public void deepClean() {
		// Children are cleaned first, then every reference on this node is nulled, so the wrapper
		// is unusable afterwards and toString gives "".
		if (children != null) {
			for (RfTreeElementWrapper child : children) {
				child.deepClean();
			}
		}
		children = null;
		parent = null;
		selectedElement = null;
		connectBind = null;
		additionalInfo = null;
		connectComponent = null;
		element = null;
		connectDesign = null;
		item = null;
		instanceType = null;
		project = null;
	}

	@Override
	public <T extends IDVTElementWrapper> void addChildren(List<T> children) {
		// Goes through addChild so that every child gets this node as its parent, and a null or
		// empty list is a no-op.
		if (children == null || children.isEmpty()) return;
		for (IDVTElementWrapper child : children) {
			addChild(child);
		}
	}

	@Override
	public boolean hasChildren() {
		return (children == null || children.isEmpty() ? false : true);
	}

	@Override
	public void removeChild(IDVTElementWrapper child) {
		if (!hasChildren()) {
			return;
		}
		// Removes the first equal entry, and leaves the removed child's parent pointer unchanged.
		children.remove(child);
	}
	
	@Override
	public String toString() {
		Object object = getRfElement();
		return object != null ? object.toString() : "";
	}
	
	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VHDL;
	}
}
