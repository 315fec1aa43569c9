/*
 * Wraps a reflected model element as a node of a view tree, holding its child list, a back link to
 * its parent and per-node view state such as expansion, selection, index, level and icon flags.
 * addChild and addChildren set each child's parent link as they append, whereas setChildren
 * replaces the list without touching parent links. getAdapter, getLanguageKind and getProject look
 * through the wrapped element, testing its runtime type in a fixed order, and getProject caches
 * the project it finds. deepClean walks the subtree and drops references to children, parent,
 * selection, model elements and project.
 */
package ro.evvono.dvt.ui.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.model.reflection.BindingRuleWrapper;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFIsolationStrategyInfo;
import ro.evvono.dvt.power.format.DVTPFRetentionRuleInfo;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCNodeSignalPair;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

public class DVTTreeElementWrapper extends IDVTElementWrapper {

    /**
     * Starting size of the child list, which is created lazily on the first addChild.
     */
    private final static int INITIAL_CHILDREN_CAPACITY = 4;

    /**
     * Stays null until the first child is added or setChildren is called, so callers of
     * getChildren must handle null.
     */
    protected List<DVTTreeElementWrapper> children;
    private boolean marked;
    private boolean overlayStatus;
    private boolean accessDecoratorEnable;
    /**
     * Set directly or through setSelectedElement, and isSelected only reports whether it is
     * non-null.
     */
    private DVTTreeElementWrapper selected;

    private DVTTreeElementWrapper parentWrapper;
    private boolean grayIcon;
    private int index;
    /**
     * Records whether setIndex has run, because otherwise the default index 0 cannot be told apart
     * from a real first position.
     */
    private boolean indexAssigned = false;
    private Object item;
    /**
     * Expansion state is kept as an int whose values are chosen by the callers of setExpanded.
     */
    private int expanded;
    private long uniqueID;
    
    private String label; 
    
    private IRfNamedElement instanceType;
    private IRfNamedElement connectComponent;
	private BindingRuleWrapper connectBind;
	private IRfNamedElement connectDesign;
	private Object userData;

    public DVTTreeElementWrapper(Object rfElem, boolean accessDecoratorEnable) {
        super(rfElem) ;
        this.rfElement = rfElem;
        // accessDecoratorEnable is fixed at construction, and the one-argument constructor sets it
        // to false.
        this.accessDecoratorEnable = accessDecoratorEnable;
    }

    public DVTTreeElementWrapper(Object rfElem) {
        super(rfElem);
        this.rfElement = rfElem;
        this.accessDecoratorEnable = false;
    }

    public DVTTreeElementWrapper() {
        super(null);
    }

    @Override
    public void addChild(IDVTElementWrapper child) {
        if (children == null) {
            children = new ArrayList<DVTTreeElementWrapper>(INITIAL_CHILDREN_CAPACITY);
        }
        ((DVTTreeElementWrapper) child).setParentWrapper(this);
        children.add((DVTTreeElementWrapper) child);
    }

    @Override
    public <T extends IDVTElementWrapper> void setChildren(List<T> children) {
        // Stores the given list itself with an unchecked cast, so it stays shared with the caller
        // and its elements keep whatever parent link they had.
        this.children = (List<DVTTreeElementWrapper>) children;
    }

    @Override
    public List<DVTTreeElementWrapper> getChildren() {
        return children;
    }

    @Override
    public IDVTElementWrapper getFirstChild() {
        if (children == null || children.isEmpty()) {
            return null;
        }

        return children.get(0);
    }

    public DVTTreeElementWrapper findChild(Object element) {
        if (children == null) {
            return null;
        }
        for (int i = 0; i < children.size(); i++) {
            DVTTreeElementWrapper wrapper = children.get(i);
            // Matching uses equals on the wrapped element, and the first equal child wins; with
            // children wrapping A, B, A, the first A is returned.
            if (wrapper.rfElement.equals(element)) {
                return wrapper;
            }
        }
        return null;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    @Override
    public Object getAdapter(final Class adapter) {
        // A resource comes from the file definition's own adapter or, for a parsed file instance,
        // from DVTRfUtils using this wrapper's project.
        if (adapter == IResource.class) {
            if (rfElement instanceof IRfFileDef) {
                return ((IRfFileDef) rfElement).getAdapter(adapter);
            } else if (rfElement instanceof IDVTFileInstance) {
                return DVTRfUtils.getFile(((IDVTFileInstance) rfElement), getProject());
            }
        } else if (adapter == IRfNamedElement.class) {
            if (rfElement instanceof IRfNamedElement) {
                return rfElement;
            }
        } else if (adapter == IRfDefElement.class) {
            if (rfElement instanceof IRfDefElement) {
                return rfElement;
            }
        } else if (adapter == TCNode.class) {
            if (rfElement instanceof TCNode) {
                return rfElement;
            }
        }

        // Any other adapter class, or an element of the wrong type for the requested one, gives
        // null.
        return null;
    }

    @Override
    public boolean getOverlayStatus() {
        return overlayStatus;
    }

    @Override
    public void setOverlayStatus(boolean overlayStatus) {
        this.overlayStatus = overlayStatus;
    }

    @Override
    public boolean getAccessDecoratorEnable() {
        return accessDecoratorEnable;
    }

    public DVTTreeElementWrapper getSelected() {
        return selected;
    }

    public void setSelected(DVTTreeElementWrapper selected) {
        this.selected = selected;
    }

    @Override
    public void setParent(IDVTElementWrapper parent) {
        if (parent instanceof DVTTreeElementWrapper) {
            setParentWrapper((DVTTreeElementWrapper) parent);
        }
    }

    public void setParentWrapper(DVTTreeElementWrapper parentWrapper) {
        this.parentWrapper = parentWrapper;
    }

    @Override
    public IDVTElementWrapper getParent() {
        return getParentWrapper();
    }

    public DVTTreeElementWrapper getParentWrapper() {
        return parentWrapper;
    }

    public void setGrayIcon(boolean grayIcon) {
        this.grayIcon = grayIcon;
    }

    @Override
    public boolean isGrayIcon() {
        return grayIcon;
    }

    public void setIndex(int index) {
        this.index = index;
        indexAssigned = true;
    }

    public int getIndex() {
        return index;
    }

    public boolean isIndexAssigned() {
        return indexAssigned;
    }

    @Override
    public void setItem(Object item) {
        this.item = item;
    }

    @Override
    public Object getItem() {
        return item;
    }

    @Override
    public void setExpanded(int expanded) {
        this.expanded = expanded;
    }

    @Override
    public int getExpanded() {
        return expanded;
    }

    @Override
    public void setSelectedElement(Object selectedElement) {
        // Non-wrapper objects are ignored and leave the previous selection in place.
        if (selectedElement instanceof DVTTreeElementWrapper) {
            this.selected = (DVTTreeElementWrapper) selectedElement;
        }
    }

    @Override
    public Object getSelectedElement() {
        return getSelected();
    }

    /**
     * Useful for storing the instance type
     */
    @Override
    public void setInstanceType(IRfDesignElement rfElement) {
        instanceType = rfElement;
    }

    @Override
    public IRfNamedElement getInstanceType() {
        return instanceType;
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
	public void setAssociatedElements(IRfNamedElement componentElement, BindingRuleWrapper bind, IRfNamedElement designElement) {
		this.connectComponent = componentElement;
		this.connectBind = bind;
		this.connectDesign = designElement;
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
        DVTTreeElementWrapper wrapper = new DVTTreeElementWrapper(rfElement);
        // Only the element and the instance type are carried over, so children, parent, view state
        // and associated elements start empty and accessDecoratorEnable is false.
        wrapper.setInstanceType((IRfDesignElement) instanceType);
        return wrapper;
    }

    @Override
    public void deepClean() {
        if (children != null) {
            // Children are cleaned recursively before the list reference is dropped, so the whole
            // subtree below is cleared too.
            for (final DVTTreeElementWrapper child : children) {
                child.deepClean();
            }
        }

        children = null;
        parentWrapper = null;
        selected = null;
        connectBind = null;
        // Clearing the inherited project also makes the next getProject call look it up again.
        additionalInfo = null;
        connectComponent = null;
        rfElement = null;
        connectDesign = null;
        item = null;
        instanceType = null;
        project = null;
    }

    @Override
    public <T extends IDVTElementWrapper> void addChildren(List<T> children) {
        // A null or empty list changes nothing, so children stays null if it was never created.
        if (children == null || children.isEmpty()) {
            return;
        }

        for (final IDVTElementWrapper wrapper : children) {
            addChild(wrapper);
        }
    }

    @Override
    public boolean hasChildren() {
        if (children == null || children.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Remove the specified child
     * 
     * @param child
     */
    @Override
    public void removeChild(IDVTElementWrapper child) {
        if (!hasChildren()) {
            return;
        }
        // The removed child keeps its parent link to this wrapper.
        children.remove(child);
    }

    @Override
    public String toString() {
        Object rfElement_ = getRfElement();
        if (rfElement_ != null) {
            return rfElement_.toString();
        }
        return "";
    }

    @Override
    public LanguageKind getLanguageKind() {
        Object rfElement_ = rfElement;

        // A TreePath is reduced to its last segment before the type checks, which run in order and
        // return at the first match.
        if (rfElement_ instanceof TreePath) {
            rfElement_ = ((TreePath) rfElement_).getLastSegment();
        }
        if (rfElement_ instanceof IRfDefElement) {
            return ((IRfDefElement) rfElement_).getLanguageKind();
        }
        if (rfElement_ instanceof IRfNamedElement) {
            return ((IRfNamedElement) rfElement_).getLanguageKind();
        }
        if (rfElement_ instanceof IRfVHBreadcrumbElement) {
            // Breadcrumbs, scoped elements and trace-connection nodes defer to the element they
            // carry, and fall through to later checks when that element is null.
            if (((IRfVHBreadcrumbElement) rfElement_).getNamedElement() != null) {
                return ((IRfVHBreadcrumbElement) rfElement_).getNamedElement().getLanguageKind();
            }
        }
        if (rfElement_ instanceof IRfNamedElementAndScope) {
            if (((IRfNamedElementAndScope) rfElement_).getIRfNamedElement() != null) {
                return ((IRfNamedElementAndScope) rfElement_).getIRfNamedElement().getLanguageKind();
            }
        }
        if (rfElement_ instanceof TCNode) {
            if (((TCNode) rfElement_).element != null) {
                return ((TCNode) rfElement_).element.getLanguageKind();
            }
        }
        if (rfElement_ instanceof TCNodeSignalPair) {
            if (((TCNodeSignalPair) rfElement_).node != null) {
                if (((TCNodeSignalPair) rfElement_).node.element != null) {
                    return ((TCNodeSignalPair) rfElement_).node.element.getLanguageKind();
                }
            }
        }
        if (rfElement_ instanceof IXXVMComponent) {
            return ((IXXVMComponent) rfElement_).getLanguage();
        }
        if (rfElement_ instanceof CHUVMComponent) {
            return ((CHUVMComponent) rfElement_).getLanguage();
        }
        // Element paths and the power-format info records all count as the PF language.
        if ((rfElement_ instanceof ElementPath) || (rfElement_ instanceof DVTPFInfo)
                || (rfElement_ instanceof DVTPFIsolationStrategyInfo) || (rfElement_ instanceof DVTPFRetentionRuleInfo)) {
            return LanguageKind.PF;
        }

        // Also returned for a null element, as none of the instanceof tests match null.
        return LanguageKind.UNKNOWN;
    }

	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getLabel(){
		return label;
	}
    
    @Override
    public IProject getProject() {
        // A project found earlier is reused, so the lookup below runs only while project is null.
        if (project != null){
            return project;
        }
        if (rfElement instanceof IAdaptable) {
            IRfNamedElement element = ((IAdaptable) rfElement).getAdapter(IRfNamedElement.class);
            if (element != null) {
                IRfSingleLangProject rfProject = element.getRfProject();
                // An element without a reflection project returns null and caches nothing, so the
                // next call tries again.
                if (rfProject == null) {
                    return null;
                }
                // The result is cached only on this path, and results from an inner wrapper or the
                // base class are not stored.
                project = rfProject.getProject();
                return project;
            }
        }
        
        // A wrapper that wraps another wrapper delegates to the inner one.
        if (rfElement instanceof IDVTElementWrapper){
            return ((IDVTElementWrapper)rfElement).getProject();
        }
        
        return super.getProject();
    }
    
    //
    // you may use this user data field in order to store data associated to this wrapper object 
    //
    public Object getUserData(){
        return userData;
    }
    public void setUserData(Object value){
        userData = value;
    }

  /**
   * Separate from selected: only setSelectedWrapper and getSelectedWrapper use this field, and
   * isSelected ignores it.
   */
  private DVTTreeElementWrapper     selectedWrapper;

  private int              level;

  /**
   * Like indexAssigned, records whether setLevel has run so that a level of 0 can be told apart
   * from an unset level.
   */
  private boolean          levelSet = false;

  private Object extra;

  public boolean isSelected() {
    // Checks the field set by setSelected or setSelectedElement, not selectedWrapper.
    return selected != null;
  }

  public DVTTreeElementWrapper getSelectedWrapper() {
    return selectedWrapper;
  }

  public void setSelectedWrapper(DVTTreeElementWrapper selectedWrapper) {
    this.selectedWrapper = selectedWrapper;
  }

  public void setLevel(int level) {
    this.level = level;
    levelSet = true;
  }

  public int getLevel() {
    return level;
  }

  public boolean isLevelSet() {
    return levelSet;
  }

  public Object getExtra() {
    return extra;
  }

  public void setExtra(Object extra) {
    this.extra = extra;
  }
}
