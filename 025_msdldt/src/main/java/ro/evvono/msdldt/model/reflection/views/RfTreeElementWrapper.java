/*
 * Tree node for the MSDL views that wraps one model object (rfElement) and keeps an ordered child
 * list, a parent link and per-node view state such as overlay status, gray icon, overridden line,
 * expansion, selection and a viewer item. The child list stays null until the first addChild or
 * setChildren, and only addChild, which addChildren also uses, sets each child's parent.
 * Connection data and an instance type can be attached for views that show them. deepClean clears
 * the links and model references of a whole subtree.
 */
package ro.evvono.msdldt.model.reflection.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.BindingRuleWrapper;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfNamedElement;

public class RfTreeElementWrapper extends IDVTElementWrapper {
    protected List<RfTreeElementWrapper> fChildren;

    /**
     * Creates the list lazily and makes this node the child's parent; the child is cast, so it
     * must be an RfTreeElementWrapper.
     */
    @Override
    public void addChild(IDVTElementWrapper child) {
        if (fChildren == null) {
            fChildren = new ArrayList<RfTreeElementWrapper>();
        }

        ((RfTreeElementWrapper) child).setParent(this);
        fChildren.add((RfTreeElementWrapper) child);
    }

    /**
     * Stores the given list itself, not a copy, and doesn't set the children's parents; a null
     * list leaves the node with no children.
     */
    @SuppressWarnings("unchecked")
    public <T extends IDVTElementWrapper> void setChildren(List<T> children) {
        fChildren = (List<RfTreeElementWrapper>) children;
    }

    /**
     * The live list, or null when no child was ever set or added.
     */
    @Override
    public List<RfTreeElementWrapper> getChildren() {
        return fChildren;
    }

    public IDVTElementWrapper getFirstChild() {
        return (fChildren != null && !fChildren.isEmpty()) ? fChildren.get(0) : null;
    }

    private boolean fInTreeRoot;
    private boolean fOverlayStatus;
    private boolean fAccessDecoratorEnable;
    private RfTreeElementWrapper fSelected;
    private RfTreeElementWrapper fParent;

    /**
     * access sets fAccessDecoratorEnable; the one-argument form leaves it false.
     */
    public RfTreeElementWrapper(Object element, boolean access) {
        super(element);
        this.rfElement = element;
        fAccessDecoratorEnable = access;
    }

    public RfTreeElementWrapper(Object element) {
        super(element);
        this.rfElement = element;
        fAccessDecoratorEnable = false;
    }

    public RfTreeElementWrapper() {
        super(null);
    }

    /**
     * Linear search for the first child whose wrapped object equals the given one; null when there
     * is no list or no match.
     */
    public RfTreeElementWrapper getChild(Object unwrapped) {
        if (fChildren == null) {
            return null;
        }

        for (int i = 0; i < fChildren.size(); ++i) {
            RfTreeElementWrapper child = fChildren.get(i);
            if (child.rfElement.equals(unwrapped)) {
                return child;
            }
        }

        return null;
    }

    public boolean isInTreeRoot() {
        return fInTreeRoot;
    }

    public void setInTreeRoot(boolean inTreeRoot) {
        this.fInTreeRoot = inTreeRoot;
    }

    public void setTreeName(String treeName) {
        this.fTreeName = treeName;
    }

    public String getTreeName() {
        return fTreeName;
    }

    /**
     * IResource is answered only for a file definition, by delegating to it; the named- and
     * definition-element adapters return the wrapped object itself when it has that type; anything
     * else gives null.
     */
    public Object getAdapter(Class adapter) {
        if (adapter == IResource.class) {
            if (rfElement instanceof RfFileDef) {
                return ((RfFileDef) rfElement).getAdapter(adapter);
            }
        }

        else if (adapter == RfNamedElement.class) {
            if (rfElement instanceof RfNamedElement) {
                return rfElement;
            }
        }

        else if (adapter == RfDefElement.class) {
            if (rfElement instanceof RfDefElement) {
                return rfElement;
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
        fParent = parent;
    }

    public void setParent(IDVTElementWrapper parent) {
        if (parent instanceof RfTreeElementWrapper) {
            setParent((RfTreeElementWrapper) parent);
        }
    }

    @Override
    public RfTreeElementWrapper getParent() {
        return fParent;
    }

    public void setGrayIcon(boolean grayIcon) {
        this.fGrayIcon = grayIcon;
    }

    public boolean isGrayIcon() {
        return fGrayIcon;
    }

    /**
     * Also sets the override flag, which nothing clears; getLineNumber gives 0 until a line is set
     * here.
     */
    public void overrideLineNumber(int line) {
        fLineNumber = line;
        fOverrideLine = true;
    }

    public int getLineNumber() {
        return fLineNumber;
    }

    public boolean isOverrideLine() {
        return fOverrideLine;
    }

    private boolean fGrayIcon;
    private int fLineNumber;
    private boolean fOverrideLine = false;
    private Object fItem;
    private int fExpanded;
    private long uniqueID;
    private IRfNamedElement fInstanceType;
    private IRfNamedElement fComponent;
    private BindingRuleWrapper fBindResult;
    private IRfNamedElement fEntity;
    private String fTreeName;

    public void setItem(Object item) {
        fItem = item;
    }

    @Override
    public Object getItem() {
        return fItem;
    }

    public void setExpanded(int expanded) {
        fExpanded = expanded;
    }

    public int getExpanded() {
        return fExpanded;
    }

    /**
     * Anything that isn't an RfTreeElementWrapper is ignored, and the previous selection stays.
     */
    public void setSelectedElement(Object selected) {
        if (selected instanceof RfTreeElementWrapper) {
            fSelected = (RfTreeElementWrapper) selected;
        }
    }

    public void setInstanceType(IRfDesignElement instanceType) {
        fInstanceType = instanceType;
    }

    public IRfNamedElement getInstanceType() {
        return fInstanceType;
    }

    public void setUniqueID(long id) {
        this.uniqueID = id;
    }

    public long getUniqueID() {
        return uniqueID;
    }

    public void setAssociatedElements(IRfNamedElement component, BindingRuleWrapper bindResult,
            IRfNamedElement entity) {
        this.fComponent = component;
        this.fBindResult = bindResult;
        this.fEntity = entity;
    }

    public IRfNamedElement getConnectComponent() {
        return fComponent;
    }

    public BindingRuleWrapper getConnectBind() {
        return fBindResult;
    }

    public IRfNamedElement getConnectDesign() {
        return fEntity;
    }

    /**
     * The new wrapper carries only the element and the instance type; children, parent, flags and
     * connection data are not copied.
     */
    public IDVTElementWrapper create() {
        RfTreeElementWrapper result = new RfTreeElementWrapper(rfElement);
        result.setInstanceType((IRfDesignElement) fInstanceType);
        return result;
    }

    /**
     * Cleans children depth-first before dropping this node's own references, so getChildren
     * returns null afterwards.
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
        rfElement = null;
        fEntity = null;
        fItem = null;
        fInstanceType = null;
        project = null;
    }

    @Override
    public <T extends IDVTElementWrapper> void addChildren(List<T> children) {
        // Null or empty input adds nothing; each child goes through addChild so its parent is set.
        if (children != null && !children.isEmpty()) {
            for (IDVTElementWrapper elementWrapper : children) {
                addChild(elementWrapper);
            }
        }
    }

    /**
     * False for both a null and an empty list.
     */
    @Override
    public boolean hasChildren() {
        if (fChildren != null && !fChildren.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Removes by equals; the removed child keeps its parent link.
     */
    public void removeChild(IDVTElementWrapper child) {
        if (!hasChildren()) {
            return;
        }
        fChildren.remove(child);
    }

    @Override
    public String toString() {
        Object rfElement = getRfElement();
        return (rfElement != null) ? rfElement.toString() : "";
    }

    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.MSDL;
    }
}
