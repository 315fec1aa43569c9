package ro.evvono.pssdt.model.reflection.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.BindingRuleWrapper;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfNamedElement;

/**
 * This class is used as wrapper for model elements that are displayed in tree views.
 * For example, if we have a RfField and we want to add it just as a leaf in a hierarchy tree, in order to do this
 * operation we need to wrap it with this class.
 */
public class RfTreeElementWrapper extends IDVTElementWrapper {

	/**
	 * Child elements of this element.
	 */
	protected List<RfTreeElementWrapper> fChildren;

	/**
	 * True if this element is in the tree root (false by default).
	 */
	private boolean fInTreeRoot;

	/**
	 * @see #getOverlayStatus()
	 * @see #setOverlayStatus(boolean)
	 */
	private boolean fOverlayStatus;

	/**
	 * True if the access decorator is enabled for this element (false by default).
	 */
	private boolean fAccessDecoratorEnable;

	/**
	 * @see #getSelectedElement()
	 * @see #setSelectedElement(Object)
	 */
	private RfTreeElementWrapper fSelected;

	/**
	 * Parent element of this element.
	 */
	private RfTreeElementWrapper fParent;

	/**
	 * True if the icons displayed for the elements in the tree should be gray.
	 */
	private boolean fGrayIcon;

	/**
	 * If the default line number of this element should be overriden, this number will be used.
	 */
	private int fLineNumber;

	/**
	 * True if the default line number of this element is overriden via the method overrideLineNumber().
	 */
	private boolean fOverrideLine;

	/**
	 * Item object.
	 */
	private Object fItem;

	/**
	 * Expansion state of the subtree of this element.
	 */
	private int fExpanded;

	/**
	 * @see #setUniqueID(long)
	 * @see #getUniqueID()
	 */
	private long uniqueID;

	/**
	 * Type of the instance (bind context).
	 */
	private IRfNamedElement fInstanceType;

	/**
	 * Component containing this binding context.
	 */
	private IRfNamedElement fComponent;

	/**
	 * Binding result object.
	 */
	private BindingRuleWrapper fBindResult;

	/**
	 * Entity corresponding to the binding context.
	 */
	private IRfNamedElement fEntity;

	/**
	 * Tree name.
	 */
	private String fTreeName;

	/**
	 * This method is used to add a child wrapper object to the current element.
	 * This method will only add a single child to the current element.
	 *
	 * @param child The new element that should be added
	 */
	@Override
	public void addChild(IDVTElementWrapper child) {
		// The child list is created lazily, so it stays null until the first child is added.
		if (fChildren == null) {
			this.fChildren = new ArrayList<RfTreeElementWrapper>();
		}
		((RfTreeElementWrapper) child).setParent(this);
		this.fChildren.add((RfTreeElementWrapper) child);
	}

	/**
	 * This method is used to replace the list of children for this object.
	 *
	 * @param <T> Extends <code>IDVTElementWrapper</code>
	 * @param children The new list of children
	 */
	@SuppressWarnings("unchecked")
	public <T extends IDVTElementWrapper> void setChildren(List<T> children) {
		// The list is stored as given, not copied, so later changes by the caller show up here.
		// The unchecked cast fails only when an element is read as RfTreeElementWrapper.
		this.fChildren = (List<RfTreeElementWrapper>) (List<?>) children;
	}

	/**
	 * This method is used to get the list of this object's children.
	 * Please do not add or remove elements directly to this new list since it's the same as the contents of the field.
	 * If you want to set new children for this element please use the setChildren method with a new list of children.
	 *
	 * @return List of children objects for this element.
	 */
	@Override

	public List<RfTreeElementWrapper> getChildren() {
		// May return null when no children were ever added.
		return this.fChildren;
	}

	/**
	 * This method is used to return the first child element.
	 *
	 * @return The <code>IDVTElementWrapper</code> object that is the first child element
	 */
	public IDVTElementWrapper getFirstChild() {
		if ((fChildren == null) || fChildren.isEmpty()) {
			return null;
		} else {
			return fChildren.get(0);
		}
	}

	public RfTreeElementWrapper(Object element) {
		super(element);
		this.element = element;
		fAccessDecoratorEnable = false;
	}

	public RfTreeElementWrapper() {
		super(null);
	}

	/**
	 * Returns the first child whose wrapped element equals the argument, or null. A child wrapping
	 * null throws a NullPointerException here.
	 */
	public RfTreeElementWrapper getChild(Object unwrapped) {
		if (fChildren == null) {
			return null;
		}

		for (int i = 0; i < fChildren.size(); i++) {
			RfTreeElementWrapper child = fChildren.get(i);
			if (child.element.equals(unwrapped)) {
				return child;
			}
		}
		return null;
	}

	public RfTreeElementWrapper(Object element, boolean access) {
		super(element);
		this.element = element;
		fAccessDecoratorEnable = access;
	}

	/**
	 * Returns if the element is in the tree root.
	 *
	 * @return True if the element is in the tree root, false otherwise.
	 */
	public boolean isInTreeRoot() {
		return fInTreeRoot;
	}

	/**
	 * Sets whether or not the element is in the tree root.
	 *
	 * @param inTreeRoot Whether or not the element is in the tree root.
	 */
	public void setInTreeRoot(boolean inTreeRoot) {
		this.fInTreeRoot = inTreeRoot;
	}

	/**
	 * Set the name of the tree that is used to display the element.
	 *
	 * @param treeName Name of the tree.
	 */
	public void setTreeName(String treeName) {
		this.fTreeName = treeName;
	}

	/**
	 * Get the name of the tree that is used to display the element.
	 *
	 * @return Name of the tree.
	 */
	public String getTreeName() {
		return this.fTreeName;
	}

	/**
	 * Returns null for any adapter class other than the three handled, and also when the wrapped
	 * element is of the wrong type.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == IResource.class) {
			if (this.element instanceof RfFileDef) {
				return (((RfFileDef) this.element).getAdapter(adapter));
			}
		} else if (adapter == RfNamedElement.class) {
			if (this.element instanceof RfNamedElement) {
				return (this.element);
			}
		} else if (adapter == RfDefElement.class) {
			if (this.element instanceof RfDefElement) {
				return (this.element);
			}
		}
		return null;
	}

	@Override
	public boolean getOverlayStatus() {
		return fOverlayStatus;
	}

	public void setOverlayStatus(boolean status) {
		fOverlayStatus = status;
	}

	public boolean getAccessDecoratorEnable() {
		return fAccessDecoratorEnable;
	}

	@Override
	public RfTreeElementWrapper getSelectedElement() {
		return fSelected;
	}

	public void setSelectedElement(RfTreeElementWrapper selected) {
		fSelected = selected;
	}

	public void setParent(RfTreeElementWrapper parent) {
		this.fParent = parent;
	}

	/**
	 * Parents that are not RfTreeElementWrapper are ignored, and the previous parent is kept.
	 */
	public void setParent(IDVTElementWrapper parent) {
		if (parent instanceof RfTreeElementWrapper) {
			setParent((RfTreeElementWrapper) parent);
		}
	}

	@Override
	public RfTreeElementWrapper getParent() {
		return this.fParent;
	}

	public void setGrayIcon(boolean grayIcon) {
		this.fGrayIcon = grayIcon;
	}

	public boolean isGrayIcon() {
		return this.fGrayIcon;
	}

	/**
	 * Override the default line for the current element.
	 *
	 * @param line New line number
	 */
	public void overrideLineNumber(int line) {
		fLineNumber = line;
		fOverrideLine = true;
	}

	/**
	 * Get the overridden line number of this wrapper.
	 *
	 * @return The line number as an integer
	 */
	public int getLineNumber() {
		// Meaningful only when isOverrideLine() is true; otherwise it is 0.
		return fLineNumber;
	}

	public boolean isOverrideLine() {
		return fOverrideLine;
	}

	public void setItem(Object item) {
		this.fItem = item;
	}

	@Override
	public Object getItem() {
		return this.fItem;
	}

	public void setExpanded(int expanded) {
		this.fExpanded = expanded;
	}

	public int getExpanded() {
		return this.fExpanded;
	}

	/**
	 * Non-wrapper arguments are ignored, and the previous selection is kept.
	 */
	public void setSelectedElement(Object selected) {
		if (selected instanceof RfTreeElementWrapper) {
			fSelected = (RfTreeElementWrapper) selected;
		}
	}

	public void setInstanceType(IRfDesignElement instanceType) {
		this.fInstanceType = instanceType;
	}

	public IRfNamedElement getInstanceType() {
		return fInstanceType;
	}

	public void setUniqueID(long id) {
		this.uniqueID = id;
	}

	public long getUniqueID() {
		return this.uniqueID;
	}

	public void setAssociatedElements(IRfNamedElement component, BindingRuleWrapper bindResult,
			IRfNamedElement entity) {
		this.fComponent = component;
		this.fBindResult = bindResult;
		this.fEntity = entity;
	}

	public IRfNamedElement getConnectComponent() {
		return this.fComponent;
	}

	public BindingRuleWrapper getConnectBind() {
		return this.fBindResult;
	}

	public IRfNamedElement getConnectDesign() {
		return this.fEntity;
	}

	/**
	 * Shallow copy: only the element and instance type carry over, with no children, parent or
	 * flags.
	 */
	public IDVTElementWrapper create() {
		RfTreeElementWrapper element = new RfTreeElementWrapper(this.element);
		// The cast throws if the instance type is set to a named element that is not an
		// IRfDesignElement.
		element.setInstanceType((IRfDesignElement) this.fInstanceType);
		return element;
	}

	/**
	 * Recurses into children first, then drops every reference so the subtree can be garbage
	 * collected. The wrapper is unusable afterwards.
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
		fBindResult = null;
		additionalInfo = null;
		fComponent = null;
		this.element = null;
		fEntity = null;
		fItem = null;
		fInstanceType = null;
		project = null;
	}

	/**
	 * This method is used to add a list of children to the current element.
	 * This method will add the provided list of children elements to the existing list.
	 *
	 * @param <T> Extends <code>IDVTElementWrapper</code>
	 * @param children The new list of children
	 */
	@Override

	public <T extends IDVTElementWrapper> void addChildren(List<T> children) {

		// A null or empty list leaves the children unchanged, and the list is not created.
		if ((children != null) && !children.isEmpty()) {

			for (IDVTElementWrapper elementWrapper : children) {
				this.addChild(elementWrapper);
			}
		}
	}

	/**
	 * This method is used to check if this object has children elements.
	 *
	 * @return True if this object has children, false otherwise
	 */
	@Override
	public boolean hasChildren() {

		if ((this.fChildren == null) || this.fChildren.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	public void removeChild(IDVTElementWrapper child) {

		if (!this.hasChildren()) {
			return;
		}
		// Removal uses equals on the wrapper itself, not on the wrapped element.
		this.fChildren.remove(child);
	}

	@Override
	public String toString() {
		Object rfElement = getRfElement();
		if (rfElement != null) {
			return rfElement.toString();
		} else {
			return "";
		}
	}

	/**
	 * Get the language kind used for this wrapper.
	 *
	 * @return Return the {@link LanguageKind} enum used for this wrapper.
	 * @see LanguageKind
	 */
	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.PSS;
	}
}
