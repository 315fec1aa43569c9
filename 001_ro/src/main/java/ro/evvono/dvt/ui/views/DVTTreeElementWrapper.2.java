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

/**
 * Tree node that wraps a model element and keeps parent, children and view state.
 */
public class DVTTreeElementWrapper extends IDVTElementWrapper {

  /**
   * Small start size because most nodes have few children.
   */
  private static final int DEFAULT_CHILD_CAPACITY = 4;

  protected List<DVTTreeElementWrapper>  children;
  
  private boolean          selected;
  private boolean          overlayStatus;
  private boolean          accessDecoratorEnable;
  
  private DVTTreeElementWrapper     selectedWrapper;
  private DVTTreeElementWrapper     parentWrapper;
  
  private boolean          grayIcon;
  
  private int              level;
  private boolean          levelSet = false;
  
  private Object           item;
  private int              expanded;
  
  private long             uniqueID;
  
  private IRfNamedElement  instanceType;
  
  private IRfNamedElement  connectComponent;
  private IRfNamedElement  connectDesign;
  private BindingRuleWrapper  connectBind;
  
  private Object extra;
  
  public DVTTreeElementWrapper(Object element, boolean accessDecoratorEnable) {
    super(element);
    this.element = element;
    this.accessDecoratorEnable = accessDecoratorEnable;
  }

  public DVTTreeElementWrapper(Object object) {
    super(object);
    this.element = object;
    this.accessDecoratorEnable = false;
  }

  public DVTTreeElementWrapper() {
    super(null);
  }
  
  @Override
  public void addChild(IDVTElementWrapper wrapper) {
    // The list is created lazily; a node with no children has a null list.
    if (children == null)
      children = new ArrayList<DVTTreeElementWrapper>(DEFAULT_CHILD_CAPACITY);
    
    ((DVTTreeElementWrapper) wrapper).setParentWrapper(this);
    children.add((DVTTreeElementWrapper) wrapper);
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public <T extends IDVTElementWrapper> void setChildren(List<T> list) {
    // Takes the caller's list as is, without copying, and sets no parent links.
    children = (List<DVTTreeElementWrapper>) list;
  }

  @Override
  public List<DVTTreeElementWrapper> getChildren() {
    return children;
  }

  @Override
  public IDVTElementWrapper getFirstChild() {
    return (children == null || children.isEmpty()) ?
            null : children.get(0);
  }
  
  public DVTTreeElementWrapper findChild(Object object) {
    if (children == null)
      return null;

    for (int i=0; i<children.size(); i++) {
      DVTTreeElementWrapper ch = children.get(i);
      // Throws NullPointerException if any child's element is null, e.g. after deepClean.
      if (ch.element.equals(object))
        return ch;

    }
    
    return null;
  }

  public boolean isSelected() {
    return selected;
  }
  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  /* (non-Javadoc)
   * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
   */
  @Override
  public Object getAdapter(Class adapter) {
    // Only these four adapter types are handled; all others yield null.
    if (adapter == IResource.class) {
      if (element instanceof IRfFileDef) {
        return ((IRfFileDef)element).getAdapter(adapter);
      }
      else if (element instanceof IDVTFileInstance) {
        return DVTRfUtils.getFile((IDVTFileInstance) element, getProject());
      }
    }
    else if (adapter == IRfNamedElement.class) {
      if (element instanceof IRfNamedElement) {
        return element;
      }
    }
    else if (adapter == IRfDefElement.class) {
      if (element instanceof IRfDefElement) {
        return element;
      }
    }
    else if (adapter == TCNode.class) {
      if (element instanceof TCNode) {
        return element;
      }
    }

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

  public DVTTreeElementWrapper getSelectedWrapper() {
    return selectedWrapper;
  }

  public void setSelectedWrapper(DVTTreeElementWrapper selectedWrapper) {
    this.selectedWrapper = selectedWrapper;
  }

  public void setParentWrapper(DVTTreeElementWrapper parentWrapper) {
    this.parentWrapper = parentWrapper;
  }

  @Override
  public void setParent(IDVTElementWrapper parent) {
    if (parent instanceof DVTTreeElementWrapper)
      setParentWrapper((DVTTreeElementWrapper) parent);
  }
  
  public DVTTreeElementWrapper getParentWrapper() {
    return parentWrapper;
  }

  /**
   * @param grayIcon the grayIcon to set
   */
  public void setGrayIcon(boolean grayIcon) {
    this.grayIcon = grayIcon;
  }

  /**
   * @return the grayIcon
   */
  @Override
  public boolean isGrayIcon() {
    return grayIcon;
  }
  
  /**
   * levelSet tells an explicit level 0 apart from the default.
   */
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
  public void setSelectedElement(Object elem) {
    if (elem instanceof DVTTreeElementWrapper)
      selectedWrapper = (DVTTreeElementWrapper) elem;
  }

  @Override
  public void setInstanceType(IRfDesignElement elem) {
    this.instanceType = elem;
  }
  
  @Override
  public IRfNamedElement getInstanceType() {
    return instanceType;
  }
  
  
  @Override
  public void setUniqueID(long ID) {
    this.uniqueID = ID;
  }
  
  @Override
  public long getUniqueID() {
    return uniqueID;
  }
  
  @Override
  public void setAssociatedElements(IRfNamedElement connectComponent, BindingRuleWrapper connectBind,
                                    IRfNamedElement connectDesign) {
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
    DVTTreeElementWrapper wrapper = new DVTTreeElementWrapper(element);
    // The copy shares the element and instance type but has no children, parent or view state.
    wrapper.setInstanceType((IRfDesignElement) instanceType);
    return wrapper;
  }
  /**
   * Recursively drops every reference in this subtree; the node is unusable afterwards.
   */
  @Override
  public void deepClean() {
    if (children != null) {
      for (DVTTreeElementWrapper ch : children) {
        ch.deepClean();
      }
    }
    children = null;
    parentWrapper = null;
    selectedWrapper = null;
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
  public <T extends IDVTElementWrapper> void addChildren(List<T> list) {
    if(list == null || list.isEmpty()) {
      return;
    }
    for(IDVTElementWrapper child : list) {
      addChild(child);
    }
  }
  @Override
  public boolean hasChildren() {
	// An empty list counts as no children, the same as a null list.
	if(children == null || children.isEmpty()) {
	  return false;
	}
	else
      return true;
  }
  @Override
  public void removeChild(IDVTElementWrapper elem) {
	if(!hasChildren()) {
	  return;
	}
	// Does not clear the removed child's parent link.
	children.remove(elem);
  }
  
  @Override
  public String toString() {
    Object elem = getRfElement();
    return elem != null ? elem.toString() : "";
  }

  /**
   * Finds out the language from the structure of the wrapped element.
   */
  @Override
  public LanguageKind getLanguageKind() {
    
    // A TreePath is unwrapped first so its leaf decides the language.
    Object obj = this.element;
    if (obj instanceof TreePath) {
      obj = ((TreePath) obj).getElement();
    }
    if (obj instanceof IRfDefElement) {
      return ((IRfDefElement) obj).getLanguageKind();
    } else if (obj instanceof IRfNamedElement) {
      return ((IRfNamedElement) obj).getLanguageKind();
    } else if(obj instanceof IRfVHBreadcrumbElement   && ((IRfVHBreadcrumbElement)obj).getNamedElement() != null) {
      return ((IRfVHBreadcrumbElement)obj).getNamedElement().getLanguageKind();
    }else if ( obj instanceof IRfNamedElementAndScope && ((IRfNamedElementAndScope)obj).getIRfNamedElement() != null) {
      return ((IRfNamedElementAndScope)obj).getIRfNamedElement().getLanguageKind();
    }else if (obj instanceof TCNode && ((TCNode)obj).element != null) {
      return ((TCNode)obj).element.getLanguageKind();
    }else if (obj instanceof TCNodeSignalPair && ((TCNodeSignalPair)obj).node != null && ((TCNodeSignalPair)obj).node.element != null ) {
      return ((TCNodeSignalPair)obj).node.element.getLanguageKind();
    }
    else if (obj instanceof IXXVMComponent) { 
      return ((IXXVMComponent)obj).getLanguageKind();
    }
    else if (obj instanceof CHUVMComponent) {
      return ((CHUVMComponent)obj).getLanguageKind() ;
    }
    
    else if (obj instanceof ElementPath || obj instanceof DVTPFInfo || obj instanceof DVTPFIsolationStrategyInfo || obj instanceof DVTPFRetentionRuleInfo) {
      return LanguageKind.PF;
    }

    // Default when no known type matches or the needed nested element is null.
    return LanguageKind.UNKNOWN;
  }
  
  private String label;

  /**
   * @param label the label to set
   */
  public void setLabel(String label) {
    this.label = label;
  }

  /**
   * @return the label
   */
  public String getLabel() {
    return label;
  }

  @Override
  public IProject getProject() {
    // Cached project from an earlier lookup or one set directly.
    if (project != null)
      return project;
    
    
    Object elem = element;
    if (elem instanceof IAdaptable) {
      // Assumes the adapter returns an IRfNamedElement or null; anything else throws
      // ClassCastException.
      IRfNamedElement namedElement = (IRfNamedElement)  ((IAdaptable) elem).getAdapter(IRfNamedElement.class);
      if (namedElement != null) {
        IRfSingleLangProject rfProject = namedElement.getRfProject();
        if (rfProject != null) {
          // Caches the result so later calls skip the adapter lookup.
          return project = rfProject.getProject();
        }
        
        // A named element without a project returns null without trying the other fallbacks.
        return null;
      }
    }
    
    // Nested wrappers hand the question to the wrapper inside.
    if (elem instanceof IDVTElementWrapper)
      return ((IDVTElementWrapper) elem).getProject();
    
    return super.getProject();
  }
  
  public Object getExtra() {
    return extra;
  }

  public void setExtra(Object extra) {
    this.extra = extra;
  }

  @Override
  public IDVTElementWrapper getParent() {
    return getParentWrapper();
  }

  @Override
  public Object getSelectedElement() {
    return getSelectedWrapper();
  }

}
