/*
 * Wraps a model object (the inherited element) as a node of a view tree. It keeps child and parent
 * links, the selected child, and display state such as overlay, gray icon, expansion, label and
 * item, plus associated connection elements. Children added through addChild get a lazily created
 * list and a parent link, while setChildren replaces the list directly without touching parent
 * links. getAdapter and getProject derive a resource and a project from the wrapped element, and
 * the project is cached in the inherited field. deepClean recursively clears a subtree so its
 * references can be released.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.BindingRuleWrapper;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.parser.VlogFileInstance;

public class RfTreeElementWrapper extends IDVTElementWrapper {
  /**
   * Null until the first child is added, so callers of getChildren must handle a null result.
   */
  protected List<RfTreeElementWrapper> children;
  /**
   * Initial capacity of the lazily created children list.
   */
  private static final int childCapacity = 4;
  

  /** overlay status for decorators */
  private boolean overlayStatus;
  /**
   * Set from the constructor's deactivated argument, and false when no flag is given.
   */
  private boolean accessDecoratorEnable;
  
  /**
   * Holds only wrapper instances or null, as filtered by setSelectedElement.
   */
  private RfTreeElementWrapper selectedElement;
  private RfTreeElementWrapper parent;
  
  /** flag for icon decoration*/
  private boolean grayIcon;
  private Object item;
  private int expanded;
  
  private IRfNamedElement instanceType;
  
  private long uniqueId;

  private String label;

  private IRfNamedElement connectComponent;
  private BindingRuleWrapper connectBind;
  private IRfNamedElement connectDesign;
  
  private Object userData;
  
  @Override
  public void addChild(IDVTElementWrapper el) {
    // Lazy creation keeps leaf nodes from holding an empty list.
    if (children == null) {
      children = new ArrayList<RfTreeElementWrapper>(childCapacity);
    }
    ((RfTreeElementWrapper)el).setParentWrapper(this);
    children.add((RfTreeElementWrapper)el);
  }
  public RfTreeElementWrapper(Object element, boolean deactivated) {
    super(element);
    this.element = element;
    this.accessDecoratorEnable = deactivated;
  }
  
  public RfTreeElementWrapper(Object element) {
    super(element);
    this.element = element;
    this.accessDecoratorEnable = false;
  }

  public RfTreeElementWrapper() {
    super(null);
  }
  
  @Override
  @SuppressWarnings("rawtypes")
  public Object getAdapter(Class adapter) {
    // Adapter classes are compared by identity, and any other class, or an element of a
    // non-matching type, yields null.
    if (adapter == IResource.class) {
      // this code will try to find the IResource associated with the instance
      if (element instanceof VlogFileInstance) {
        // The file is resolved against the project from getProject, which may be null.
        return RfUtils.getFileForInstance((VlogFileInstance) element, getProject());
      }
    } else if (adapter == RfNamedElement.class) {
      if (element instanceof RfNamedElement) {
        return element;
      }
    } else if (adapter == RfDefElement.class) {
      if (element instanceof RfDefElement) {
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
  public void setOverlayStatus(boolean status) {
    overlayStatus = status; 
  }
  
  @Override
  public boolean getAccessDecoratorEnable() {
    return accessDecoratorEnable;
  }
  
  public RfTreeElementWrapper getSelectedWrapper() {
    return selectedElement; 
  }
  
  @Override
  public void setSelectedElement(Object el) {
    // Any other type is ignored and leaves the previous selection in place.
    if(el == null || el instanceof RfTreeElementWrapper) {
      this.selectedElement = (RfTreeElementWrapper)el; 
    }
  }

  /**
   * This method is for internal purpose only.
   */
  protected void setParentWrapper(RfTreeElementWrapper el) {
      this.parent = el;
  }

  @Override
  public void setParent(IDVTElementWrapper el) {
    // Uses the same filter as setSelectedElement: null clears the parent, and other wrapper types
    // are ignored.
    if (el instanceof RfTreeElementWrapper || el == null) {
      setParentWrapper((RfTreeElementWrapper) el);
    }
  }

  /**
   * This method is for internal purpose only.
   * 
   * @return the parent or null if this has no parent
   */
  public RfTreeElementWrapper getParentWrapper() {
      return parent;
  }

  public void setGrayIcon(boolean status) {
    this.grayIcon = status;
  }

  @Override
  public boolean isGrayIcon() {
    return grayIcon;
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
  public void setInstanceType(IRfDesignElement type) {
    this.instanceType = type;
  }
  
  @Override
  public IRfNamedElement getInstanceType() {
    return this.instanceType;
  }

  @Override
  public void setUniqueID(long uid) {
    this.uniqueId = uid;
  }

  @Override
  public long getUniqueID() {
    return this.uniqueId;
  }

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
    // Only the wrapped element and instance type are copied, so children, parent, label and
    // display state start fresh.
    RfTreeElementWrapper newW = new RfTreeElementWrapper(this.element);
    // The cast holds because setInstanceType only accepts IRfDesignElement values.
    newW.setInstanceType((IRfDesignElement) instanceType);
    return newW;
  }

  @Override
  public void deepClean() {
    // Children are cleaned before the list is dropped, so the whole subtree is cleared depth
    // first, and element and project are nulled as well.
    if(children != null) {
      for(RfTreeElementWrapper elem : children) {
        elem.deepClean();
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

  public void setLabel(String str) {
    this.label = str;
  }
  
  public String getLabel() {
    return label;
  }

  @Override
  public List<RfTreeElementWrapper> getChildren() {
    return children;
  }

  @Override
  public IDVTElementWrapper getFirstChild() {
    if(children == null || children.isEmpty()) {
      return null;
    }
    return children.get(0);
  }

  @Override
  public <T extends IDVTElementWrapper> void addChildren(List<T> elements) {
    if(elements != null && !elements.isEmpty()) {
      for(IDVTElementWrapper elem : elements){
        addChild(elem);
      }
    }
  }

  @Override
  public <T extends IDVTElementWrapper> void setChildren(List<T> elements) {
    // This is an unchecked cast, and the elements keep whatever parent links they had because
    // setParentWrapper is not called.
    this.children = (List<RfTreeElementWrapper>) elements;
  }

  @Override
  public boolean hasChildren() {
    if(children == null || children.isEmpty()) {
      return false;
    }
    return true;
  }

  @Override
  public void removeChild(IDVTElementWrapper elem) {
    // Guards against a null children list.
    if(!hasChildren()) {
      return;
    }
    children.remove(elem);
  }

  @Override
  public IProject getProject() {
    // Returns the project if it was set or derived earlier.
    if(project != null) {
      return project;
    }
    if(element instanceof IAdaptable) {
      // For example, an element that adapts to a named element with an rf project yields that
      // project's IProject, which is then cached, while one without an rf project returns null
      // without consulting the superclass.
      IRfNamedElement namedEl = ((IAdaptable)element).getAdapter(IRfNamedElement.class);
      if(namedEl != null) {
        IRfSingleLangProject rfSingleLangProject = namedEl.getRfProject();
        if(rfSingleLangProject != null) {
          return project = rfSingleLangProject.getProject();
        }
        return null;
      }
    }
    // Reached only when the element is not adaptable or does not adapt to a named element.
    return super.getProject();
  }
  
  @Override
  public String toString() {
    Object obj = getRfElement();
    return obj != null ? obj.toString() : "";
  }

  public Object getUserData() {
    return userData;
  }

  public void setUserData(Object userData) {
    this.userData = userData;
  }

  @Override
  public LanguageKind getLanguageKind() {
    // Always reports VLOG, whatever the wrapped element is.
    return LanguageKind.VLOG;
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
