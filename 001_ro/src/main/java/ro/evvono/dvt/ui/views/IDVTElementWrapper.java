package ro.evvono.dvt.ui.views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.model.reflection.BindingRuleWrapper;
import ro.evvono.dvt.model.reflection.DummyDesignElement;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.IRfBaseElement;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.ui.decorators.util.ILazyOverlayElement;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.views.designhierarchy.DHViewUtils;

/**
 * Wrapper for the element to be displayed into a tree viewer, keeping the parent-child relation
 * between the displayed elements.
 *
 */
public abstract class IDVTElementWrapper implements IAdaptable, ISymbolCollectorPrerequisite, ILazyOverlayElement {

	//Values for setExpanded method
	
	/** Element is collapsed. */
	public static final int COLLAPSED = -2;

	/** All levels are expanded. */
	public static final int ALL_LEVELS = -1;
	
	/** Expand level is irrelevant. */
	public static final int IRRELEVANT = 0;

	/** The element is expanded. */
	public static final int EXPANDED = 1;
	
	/**
	 * When set, this takes precedence over the project derived from rfElement in getProject.
	 */
	protected IProject project;
	
	/** Directly refered element in wrapper. */
	protected Object rfElement;
	
	/** Used to store additional info related to this object. */
	protected Map<Object, Object> additionalInfo;
	
	/**
	 * Attribute keys.
	 */
	public enum Attribute {
		ARHITECTURE,
		MATCH,
		TO_STRING,
		WHYPATHNODE,
		SHOW_LINE_NUMBERS,
		PREPEND_TEXT,
		OVR_OUTSIDE_PACKAGE,
		WHEN_SUBTYPE,
		TYPES_MEMBERS_DEF,
		CHILDREN_COMPUTED,
		SEQ_TREE_ARGUMENT_SEQ_ITEM_TYPE,
		SEQ_TREE_PREPEND_SCOPE_TYPE,
		SEQ_TREE_METHOD_CALL_INFO,
		SEQ_TREE_ROOT_COMMENT,
		POWER_DOMAIN_NAME,
		POWER_DOMAIN_BG_RGB,
		POWER_DOMAIN_FG_RGB,
		IS_FILTERED,
		IS_DUMMY,
		IS_MESSAGE,
		HAS_CHILDREN,
		MEMBER_PARENT_WRAPPER,
		TYPES_INDEX,
		XVM_BROWSER_IS_PHYSICAL_SEQ,
		PORT_INSTANCE,
		CDT_MACRO_EXPANSION,
		TREE_PATH,
		VHDL_RULES,
		PF_RULE_NAME,
		CLAMP_VALUE,
		QUICK_QUERY_EXTRA_INFO,
		ELEMENT_PATH,
	}
	
	/**
	 * Instantiates a new item descriptor only based on the directly refered element.
	 *
	 * @param refElement the ref element
	 */
	public IDVTElementWrapper (Object refElement) {
		// The reference may be null; getProject and getRfElement(Class) handle a null element.
		this.rfElement = refElement;
	}

	/**
	 * Gets the item.
	 *
	 * @return the item
	 */
	public abstract Object getItem();

	/**
	 * Marks the node as expanded by the user.
	 *
	 * @param newExpandedState - new expanded state: COLLAPSED, ALL_LEVELS, IRRELEVANT, or an integer 
	 * representing the expand levels going forward. For instance, 0 = IRRELEVANT, 1 = this element is expanded but its children are not,
	 * 2 = this element is expanded, its children are expanded but its grandchildren are not, etc.
	 */
	public abstract void setExpanded(int newExpandedState);
	
	/**
	 * Returns the current expanded state of the element: COLLAPSED, ALL_LEVELS, or an integer 
	 * representing the expand levels going forward. For instance, 1 = this element is expanded but its children are not,
	 * 2 = this element is expanded, its children are expanded but its grandchildren are not, etc.
	 * @return - expanded state
	 */
	public abstract int getExpanded();
	
	public Object getRfElement() {
		return rfElement;
	}
	
	/**
	 * Gets the rf element of specified type.
	 *
	 * @param <T> the generic type
	 * @param type the type
	 * @return the rf element
	 */
	public <T> T getRfElement(Class<T> type) {
		// A null type or a mismatched or null element yields null instead of throwing a
		// ClassCastException.
		if (type != null && type.isInstance(rfElement)){
			return type.cast(rfElement);
		}
		return null;
	}
	
	/**
	 * Retrieve the list of children, regardless of the item. Used in filtering / searching
	 *
	 * @param <T> the generic type
	 * @return the all children
	 */
	public <T extends IDVTElementWrapper> List<T> getAllChildren(){
		return getChildren();
	}
	
	/**
	 * Recovers the children for a presented item element.
	 *
	 * @param <T> the generic type
	 * @return the children
	 */
	public abstract <T extends IDVTElementWrapper> List<T> getChildren();
	
	public abstract IDVTElementWrapper getFirstChild();
	
	/**
	 * Sets the item.
	 *
	 * @param item the new item
	 */
	public abstract void setItem(Object item);
	
	/**
	 * Returns the current selected element in this IDVTElementWrapper, which may be different than the item.
	 *
	 * @return the selected element
	 */
	public abstract Object getSelectedElement();
	
	/**
	 * Sets the selected element which may be different than the item (port, signal, method, variable)
	 *
	 * @param selectedElement the new selected element
	 */
	public abstract void setSelectedElement(Object selectedElement);
	
	/**
	 * Returns the value from the attribute map that matches the key.
	 *
	 * @param <V> the value type
	 * @param key the key
	 * @return the additional info
	 */
	@SuppressWarnings("unchecked")
	public <V> V getAdditionalInfo(Object key) {
		// The map is created lazily, so a wrapper that never stored info answers null for every
		// key.
		if (additionalInfo == null) {
			return null;
		}
		return (V) additionalInfo.get(key);
	}
	
	/**
	 * Stores a custom property associated with this element. Attributes is a {@link HashMap}.
	 *
	 * @param <T> the generic type
	 * @param <V> the value type
	 * @param key - key
	 * @param value - attribute value
	 */
	public <T, V> void setAdditionalInfo(T key, V value) {
		// Created on the first store; later stores overwrite any earlier value for the same key.
		if (this.additionalInfo == null) {
			this.additionalInfo = new HashMap<Object, Object>();
		}
		additionalInfo.put(key, value);
	}
	
	/**
	 * Removes the additional info.
	 *
	 * @param <V> the value type
	 * @param key the key
	 * @return the value type
	 */
	@SuppressWarnings("unchecked")
	public <V> V removeAdditionalInfo(Object key) {
		if (this.additionalInfo == null){
			return null;
		}
		return (V) additionalInfo.remove(key);
	}
	
	public abstract IDVTElementWrapper getParent();

	/**
	 * Sets the parent.
	 *
	 * @param parent the new parent
	 */
	public abstract void setParent(IDVTElementWrapper parent);
	
	/**
	 * Checks if is it should be show as gray.
	 *
	 * @return true, if is gray icon
	 */
	public abstract boolean isGrayIcon();

	/**
	 * Sets the unique id of this wrapper, used to identify it.
	 *
	 * @param newID the new unique ID
	 */
	public abstract void setUniqueID(long newID);
	
	/**
	 * Gets the unique id.
	 *
	 * @return the unique id
	 */
	public abstract long getUniqueID();
	
	/**
	 * Return a new empty identical wrapper of the current one.
	 *
	 * @return the designated IDVTElementWrapper
	 */
	public abstract IDVTElementWrapper create();
	
	/**Used to restore the children.
	 * Adds a kid to this item.
	 *
	 * @param kid the kid
	 */
	public abstract void addChild(IDVTElementWrapper kid);
	
	/**
	 * Adds the list of children.
	 *
	 * @param <T> the generic type
	 * @param childList the child list
	 */
	public abstract <T extends IDVTElementWrapper> void addChildren(List<T> childList);
	
	/**
	 * sets the list of children.
	 *
	 * @param <T> the generic type
	 * @param childList the child list
	 */
	public abstract <T extends IDVTElementWrapper> void setChildren(List<T> childList);

	
	/**
	 * Checks whether the element has children.
	 *
	 * @return true, if successful
	 */
	public abstract boolean hasChildren();
	
	
	/**
	 * Removes the child from the kids list.
	 *
	 * @param kid the kid
	 */
	public abstract void removeChild(IDVTElementWrapper kid);
	
	/**
	 * Removes the parent from the kids.
	 */
	public abstract void deepClean();
	
	public boolean shouldHaveCustomColor() {
		return false;
	}
	
	public int getCustomColor() {
		return 0;
	}
	
	/**
	 * @return the project associated with this
	 */
	@Override
	public IProject getProject() {
		// Resolution order: explicit project, then the project of a reflection element, then an
		// XVM component's project, otherwise null.
		if(project != null) { // if is set

			return project;
			
		} else if(rfElement == null) {
			
			return null;
			
		} else if(rfElement instanceof IRfBaseElement && ((IRfBaseElement)rfElement).getRfProject() != null){
			
			IRfSingleLangProject singleLangProject = ((IRfBaseElement) rfElement).getRfProject();
			
			if(singleLangProject != null) {
				
			   return ((IRfBaseElement)rfElement).getRfProject().getProject();
			}
		} else if(rfElement instanceof IXXVMComponent) {
			
			return ((IXXVMComponent) rfElement).getProject();
			
		}
		
		return null;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public abstract boolean getAccessDecoratorEnable();

	public abstract LanguageKind getLanguageKind();
	
	/**
	 * Get the path to this current wrapper.
	 * 
	 * @return The path of this wrapper.
	 */
	public ElementPath getInstancePath() {
		return DHViewUtils.pathOf(this);
	}
	
	/* These methods are to be used by IDVTElementWrapper classes that represent RF instances and expose
	 * extra information like the instance type (vhdl arch, verilog design).
	 */
	public void setAssociatedElements(IRfNamedElement instanceType, BindingRuleWrapper bindrule, IRfNamedElement connectExp) {}
	
	public IRfNamedElement getConnectComponent() { return null; }
	
	public BindingRuleWrapper getConnectBind() {return null;}

	public IRfNamedElement getConnectDesign() {return null;}

	public void setInstanceType(IRfDesignElement ret) {}

	public IRfNamedElement getInstanceType() { return null;	}

	/**
	 * Allows us to get the elements that make up the Breadcrumb path.
	 * @param containsItselfInList - true if the path should contain this element, false otherwise
	 * @param showerDeclaration - true if we show the declaration of the element
	 * @return the list of {@link BreadcrumbSegment} depending on parameter
	 */
	@SuppressWarnings("unchecked")
	public List<BreadcrumbSegment> getAllElementsToRoot(boolean containsItselfInList, boolean showerDeclaration) {
		// Returns null, not an empty list, when this wrapper does not hold a breadcrumb element.
		IRfBreadcrumbElement currentElement = getRfElement(IRfBreadcrumbElement.class);
		if(currentElement == null) { 
			return null;
		}
		List<BreadcrumbSegment> path = new ArrayList<BreadcrumbSegment>();
		
		// With containsItselfInList false, this element is still added when no ancestor
		// contributes a segment, so the result is never empty.
		if(containsItselfInList == true) {
			
			addBreadcrumbSegment(currentElement, path, showerDeclaration);
			
		}

		IDVTElementWrapper parentWrapper = getParent();
		
		// Walks up from the parent and collects segments leaf-first; the walk stops at the first
		// parent with no breadcrumb element.
		while(parentWrapper != null) {
			
			currentElement = parentWrapper.getRfElement(IRfBreadcrumbElement.class);
			if(currentElement != null) { 
				
				// A dummy or error design element ends the path without being included; the
				// segments gathered so far become the result.
				if(currentElement instanceof DummyDesignElement || currentElement instanceof ErrorDesignElement) {
					
					if(path.isEmpty()) {
						
						currentElement = getRfElement(IRfBreadcrumbElement.class);
						
						addBreadcrumbSegment(currentElement, path, showerDeclaration);
					}
					// Segments were collected leaf-first, so reversing puts the root first.
					Collections.reverse(path);
					
					return path;
				}
				
				addBreadcrumbSegment(currentElement, path, showerDeclaration);
				
				parentWrapper = parentWrapper.getParent();
			} else {
				break;
			}
		}
		
		if(path.isEmpty()) {
			
			currentElement = getRfElement(IRfBreadcrumbElement.class);
			
			addBreadcrumbSegment(currentElement, path, showerDeclaration);
		}
		// Example: root A, parent B, this C with containsItselfInList true gives collected [C, B,
		// A], returned as [A, B, C].
		Collections.reverse(path);
		
		return path;
	}
	
	/**
	 * wrapper method to add a {@link BreadcrumbSegment} to a specified list;
	 * Given a boolean value decides what should be added to the list based on the input element.
	 * @param inputElement - the element to add
	 * @param segmentList - the list to add to
	 * @param showerDeclaration - true if segment contains the declaration of input element,
	 *                            false element as it is
	 */
	private void addBreadcrumbSegment
	(IRfBreadcrumbElement inputElement, List<BreadcrumbSegment> segmentList, boolean showerDeclaration) {
		if(showerDeclaration == false) {
			segmentList.add(new BreadcrumbSegment(inputElement));
		} else {
			// Only named elements are replaced by their declaration; other elements are added
			// unchanged.
			if(inputElement instanceof IRfNamedElement) {
				inputElement = (IRfBreadcrumbElement) ((IRfNamedElement) inputElement).getDeclaration();
			}
			segmentList.add(new BreadcrumbSegment(inputElement));
		}
	}
	
	/**
	 * much like {@link IDVTElementWrapper#getAllElementsToRoot(boolean, boolean)}, 
	 * computes the parent path and optionally the path including the current wrapper
	 * and returns the path as a list of {@link IRfNamedElement}s.
	 * Please use {@link IDVTElementWrapper#getAllElementsToRoot(boolean, boolean)}
	 * If Breadcrumb path is needed.
	 *
	 * @param containsItselfInList - is true if current wrapper should
	 * be included in returned path, false otherwise.
	 * @return a list of {@link IRfNamedElement} that represent the path
	 * to current wrapper, if the path contains non IRfNamedElements
	 * the path is cleared and an empty list is returned.
	 */	
	public List<IRfNamedElement> getAllNamedElementsToRoot(boolean containsItselfInList) {
		List<IRfNamedElement> path = new ArrayList<IRfNamedElement>();
		
		List<BreadcrumbSegment> initialPath = getAllElementsToRoot(containsItselfInList, false);
		
		// Both a null and an empty breadcrumb path yield an immutable empty list.
		if(initialPath == null || initialPath.isEmpty()) {
			return Collections.emptyList();
		}
		BreadcrumbSegment segment = initialPath.get(0);
		
		// Only the first segment, the root, is converted: an instance is replaced by its design
		// element.
		if(segment.getElement() instanceof IRfInstanceElement) {
			path.add(DesignUtils.getDesign(DesignUtils.DesignRequest.of((IRfNamedElement) segment.getElement())));
		}
		else if(segment.getElement() instanceof IRfNamedElement) {
			path.add((IRfNamedElement)segment.getElement());
		} else {
			return Collections.emptyList();
		}
		
		if(initialPath.size() == 1) {
			return path;
		}
		
		// Any later segment that is not a named element invalidates the whole path, so an empty
		// list is returned instead of a partial one.
		for(int i = 1; i < initialPath.size(); i = i + 1) {
			
			segment = initialPath.get(i); 
			if(segment.getElement() instanceof IRfNamedElement) {
				path.add((IRfNamedElement)segment.getElement());
			} else {
				return Collections.emptyList();
			}
		}
		
		return path;
	}
	
	/**
	 * Called from Tree Viewer to remove any auto-filters (if they exist).
	 */
	public void unfilter() {}

	/**
	 * The underlying element this wrapper represents
	 */
	protected Object element;

	private void addSegment(IRfBreadcrumbElement element, List<BreadcrumbSegment> segments, boolean useDeclaration) {
		if (useDeclaration == false) {
			segments.add(new BreadcrumbSegment(element));
		}
		else {
			if (element instanceof IRfNamedElement) {
				// With useDeclaration set, named elements are replaced by their declaration. The
				// cast assumes that declaration is also a breadcrumb element.
				element = (IRfBreadcrumbElement) ((IRfNamedElement) element).getDeclaration();
			}
			segments.add(new BreadcrumbSegment(element));
		}
	}
}
