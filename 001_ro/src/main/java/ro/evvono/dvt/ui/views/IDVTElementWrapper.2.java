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
 * Wrapper for various elements in DVT. It is used by the views that perform
 * computations and need some support in order to navigate this computation
 * results.
 * 
 * <pre>
 * The wrapper contains:
 * 	- a list of children
 * 	- a project containing the element
 * 	- an underlying element
 * 	- additional information stored under arbitrary keys
 * </pre>
 *
 */

public abstract class IDVTElementWrapper implements IAdaptable, ISymbolCollectorPrerequisite,
		ILazyOverlayElement {
	/**
	 * Values for setExpanded and getExpanded. The two negative values are sentinels for collapsed
	 * and for every level, 0 means the state does not matter, and 1 means expanded.
	 */
	public static final int COLLAPSED = -2;
	public static final int ALL_LEVELS = -1;
	public static final int IRRELEVANT = 0;
	public static final int EXPANDED = 1;

	/**
	 * Various flags names
	 */
	public enum Attribute {
		/**
		 * Keys usually passed to setAdditionalInfo. The map takes any object as a key, so these
		 * names are a convention and are not enforced.
		 */
		ARHITECTURE, MATCH, TO_STRING, WHYPATHNODE, SHOW_LINE_NUMBERS, PREPEND_TEXT, OVR_OUTSIDE_PACKAGE,
		WHEN_SUBTYPE,
		TYPES_MEMBERS_DEF,
		CHILDREN_COMPUTED, SEQ_TREE_ARGUMENT_SEQ_ITEM_TYPE,
		SEQ_TREE_PREPEND_SCOPE_TYPE, SEQ_TREE_METHOD_CALL_INFO, SEQ_TREE_ROOT_COMMENT, POWER_DOMAIN_NAME, POWER_DOMAIN_BG_RGB, POWER_DOMAIN_FG_RGB, IS_FILTERED, IS_DUMMY, IS_MESSAGE, HAS_CHILDREN, MEMBER_PARENT_WRAPPER, TYPES_INDEX,
		XVM_BROWSER_IS_PHYSICAL_SEQ, PORT_INSTANCE, CDT_MACRO_EXPANSION, TREE_PATH, VHDL_RULES, PF_RULE_NAME, CLAMP_VALUE, QUICK_QUERY_EXTRA_INFO,
		ELEMENT_PATH
	};

	/**
	 * The underlying element this wrapper represents
	 */
	protected Object element;

	/**
	 * Collection of various additional information stored by various components
	 */
	protected Map<Object, Object> additionalInfo;

	/**
	 * Explicit project override. When it is set, getProject returns it without looking at the
	 * wrapped element.
	 */
	protected IProject project;

	/**
	 * Constructor with element setting
	 */
	public IDVTElementWrapper(Object element) {
		this.element = element;
	}

	/**
	 * @return the underlying object related to the children. It is what the label
	 *         provider might use
	 */
	public abstract Object getItem();

	/**
	 * Set the element expanded state. May be used to determine whether the element
	 * was expanded in the user interface.
	 */
	public abstract void setExpanded(int expanded);

	/**
	 * @see #setExpanded(int)
	 */
	public abstract int getExpanded();

	public Object getRfElement() {
		return element;
	}

	/**
	 * Typed access to the wrapped element. Returns null when c is null or when the element is not
	 * an instance of c, so callers never get a ClassCastException.
	 */
	public <T> T getRfElement(Class<T> c) {
		if (c != null && c.isInstance(element)) {
			return (T) element;
		}
		return null;
	}

	/**
	 * @return a list of children of this wrapper, which could be used in a recursive
	 *         children query
	 */
	public <T extends IDVTElementWrapper> List<T> getAllChildren() {
		return getChildren();
	}

	/**
	 * @return the list of the children of this wrapper
	 */
	public abstract <T extends IDVTElementWrapper> List<T> getChildren();

	/**
	 * @return the first child in the existing children list. Used when there is
	 *         only a child.
	 */
	public abstract IDVTElementWrapper getFirstChild();

	/**
	 * @param item the object that is returned by {@link #getItem()} defined above.
	 */
	public abstract void setItem(Object item);

	/**
	 * get the selected element from the wrapper
	 * 
	 * @return item associated with the tree wrapper
	 */
	public abstract Object getSelectedElement();

	/**
	 * set the selected element from the wrapper
	 * 
	 * @param selectedElement associated with wrapper
	 */
	public abstract void setSelectedElement(Object selectedElement);

	/**
	 * @return the additional information associated with <code>key</code>. The
	 *         association between the key and the value must be done with the
	 *         {@link #setAdditionalInfo(Object, Object)} method
	 */
	@SuppressWarnings("unchecked")
	public <V> V getAdditionalInfo(Object key) {
		// The map is created lazily, so a wrapper that never stored any info answers null for
		// every key.
		if (additionalInfo == null) return null;

		return (V) additionalInfo.get(key);
	}

	/**
	 * store some additional information under <code>key</code>.
	 */
	public <T, V> void setAdditionalInfo(T key, V value) {
		// The first store allocates the map. Storing a null value keeps the key, but it reads back
		// the same as an absent key.
		if (additionalInfo == null) {
			additionalInfo = new HashMap<Object, Object>();
		}

		additionalInfo.put(key, value);
	}

	@SuppressWarnings("unchecked")
	public <V> V removeAdditionalInfo(Object key) {
		if (additionalInfo != null) {
			return (V) additionalInfo.remove(key);
		}
		return null;
	}

	/**
	 * @return parent element
	 */
	public abstract IDVTElementWrapper getParent();

	/**
	 * sets parent element
	 * 
	 * @param parent
	 */
	public abstract void setParent(IDVTElementWrapper parent);

	/**
	 * @return true if the icon of this element is shown grayed
	 */
	public abstract boolean isGrayIcon();

	/**
	 * Sets the unique id by which this wrapper can be identified
	 */
	public abstract void setUniqueID(long lUniqueID);

	/**
	 * Get the unique id for the wrapper
	 * 
	 * @return the unique id
	 */
	public abstract long getUniqueID();

	/**
	 * this method creates a basic wrapper associated with the view, which can be
	 * used to add additional information
	 * 
	 * @return IDVTElementWrapper
	 */
	public abstract IDVTElementWrapper create();

	/**
	 * Adds a child to this wrapper
	 * 
	 * @param iDVTElementWrapper the child to add
	 */
	public abstract void addChild(IDVTElementWrapper iDVTElementWrapper);

	/**
	 * Adds children to this wrapper
	 * 
	 * @param children the children to add
	 */
	public abstract <T extends IDVTElementWrapper> void addChildren(List<T> children);

	/**
	 * Populates children list
	 * 
	 * @param children
	 */
	public abstract <T extends IDVTElementWrapper> void setChildren(List<T> children);

	/**
	 * return true if wrapper has any existing children
	 * 
	 * @return boolean
	 */
	public abstract boolean hasChildren();

	public abstract void removeChild(IDVTElementWrapper iDVTElementWrapper);

	/**
	 * Removes all the wrapper object information associated with this element to
	 * release the space occupied by the elements
	 * 
	 */
	public abstract void deepClean();

	public boolean shouldHaveCustomColor() {
		return false;
	}

	@Override
	public IProject getProject() {
		// Resolution order: explicit project first, then the reflection element's project, then
		// the component's project, otherwise null.
		if (project != null) return project;

		if (element == null) return null;

		if (element instanceof IRfBaseElement && ((IRfBaseElement) element).getRfProject() != null) {
			IRfSingleLangProject singleLangProject = ((IRfBaseElement) element).getRfProject();

			return (singleLangProject != null ? singleLangProject.getProject() : null);
		}
		else if (element instanceof IXXVMComponent) {
			return ((IXXVMComponent) element).getProject();
		}
		return null;
	}

	public void setProject(IProject p) {
		project = p;
	}

	/**
	 * @return True if this element should show the access decorator.
	 */
	public abstract boolean getAccessDecoratorEnable();

	/**
	 * @return the language kind associated with this item. It may be used by the
	 *         view to set an appropriate language spec if this is relevant for it
	 */
	public abstract LanguageKind getLanguageKind();

	public ElementPath getInstancePath() {
		return DHViewUtils.computeInstancePath(this);
	}

	/**
	 * sets the instance name, the associated element & the bind element on this
	 * instance.
	 * 
	 * @param instanceElement
	 * @param bindingElement
	 * @param associatedElement
	 */
	public void setAssociatedElements(IRfNamedElement instanceElement, BindingRuleWrapper bindingElement,
			IRfNamedElement associatedElement) {}

	/**
	 * returns the matched connect element on this instance if the connect rule is
	 * defined for it.
	 * 
	 * @return IRfElement instance of connect component
	 */
	public IRfNamedElement getConnectComponent() {
		return null;
	}

	/**
	 * returns the bindrule element on this instance.
	 * 
	 * @return the binding rule of this instance
	 */
	public BindingRuleWrapper getConnectBind() {
		return null;
	}

	/**
	 * returns the connect design on this instance.
	 * 
	 * @return the connect design of this instance
	 */
	public IRfNamedElement getConnectDesign() {
		return null;
	}

	/**
	 * sets the type associated with this element.
	 * 
	 * @param instanceType
	 */
	public void setInstanceType(IRfDesignElement instanceType) {}

	/**
	 * returns the type.
	 * 
	 * @return IRfElement instance of type
	 */
	public IRfNamedElement getInstanceType() {
		return null;
	}

	/**
	 * Builds the breadcrumb from the root down to this wrapper. Returns null when this wrapper
	 * does not hold a breadcrumb element.
	 */
	public List<BreadcrumbSegment> getAllElementsToRoot(boolean includeFirst, boolean useDeclaration) {
		IRfBreadcrumbElement element = getRfElement(IRfBreadcrumbElement.class);
		if (element == null) {
			return null;
		}
		List<BreadcrumbSegment> result = new ArrayList<BreadcrumbSegment>();
		if (includeFirst) addSegment(element, result, useDeclaration);

		IDVTElementWrapper currentParent = this.getParent();
		// Walks up the parents and stops at the first parent that has no breadcrumb element or
		// holds a dummy or error placeholder, so the path is cut there rather than skipping the
		// gap.
		while (true) {
			if (currentParent == null) {
				break;
			}

			element = ((IDVTElementWrapper) currentParent).getRfElement(IRfBreadcrumbElement.class);
			if (element != null && !(element instanceof DummyDesignElement)
					&& !(element instanceof ErrorDesignElement)) {
				addSegment(element, result, useDeclaration);
				currentParent = currentParent.getParent();
				continue;
			}

			break;
		}
		// When includeFirst is false and the first parent already stops the walk, this element is
		// added anyway so the result always has at least one segment.
		if (result.isEmpty()) {
			addSegment(getRfElement(IRfBreadcrumbElement.class), result, useDeclaration);
		}

		// Segments are collected from the leaf upward, so they are reversed to run from the root
		// down.
		Collections.reverse(result);
		return result;
	}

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

	public List<IRfNamedElement> getAllNamedElementsToRoot(boolean includeFirst) {
		List<IRfNamedElement> namedElements = new ArrayList<>();

		List<BreadcrumbSegment> segments = getAllElementsToRoot(includeFirst, false);
		// Uses the segments without declaration mapping, ordered from the root down.
		if (segments == null || segments.isEmpty()) return Collections.emptyList();

		// possible design
		BreadcrumbSegment segment = segments.get(0);
		if (segment.getElement() instanceof IRfInstanceElement) {
			// If the root segment is an instance, its design is listed in place of the instance.
			namedElements.add(DesignUtils.getDesign(DesignUtils.DesignRequest.of((IRfNamedElement) segment.getElement())));
		}
		else {
			namedElements.add((IRfNamedElement) segment.getElement());
		}

		if (segments.size() == 1) return namedElements;

		for (int i = 1; i < segments.size(); i++) {
			segment = segments.get(i);

			// Any non-named segment below the root discards the whole path and yields an empty
			// list instead of a partial one.
			if (!(segment.getElement() instanceof IRfNamedElement)) return Collections.emptyList();

			namedElements.add((IRfNamedElement) segment.getElement());
		}

		return namedElements;
	}

	public void unfilter() {

	}

	public int getCustomColor() {
		return 0;
	}
}
