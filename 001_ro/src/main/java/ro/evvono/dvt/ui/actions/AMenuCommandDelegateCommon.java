/*
 * Shared logic for menu command delegates: a wrapper is turned into the named element behind it,
 * and the menu checks combine a project test with abstract per-element checks that subclasses
 * implement. canCreateChild, canShowDetails, canShowProperties and canOpenInView all return false
 * when the wrapper has no project; canShowHierarchy has no project test and relies on
 * isSupportedElement.
 */
package ro.evvono.dvt.ui.actions;

import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetGetCallInfo;
import ro.evvono.dvt.interpreter.IXXVMRegBlock;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public abstract class AMenuCommandDelegateCommon implements IMenuCommandDelegate
{
    
    // resolves the named element behind the wrapped object, or null
    protected IRfNamedElement getNamedElement2(IDVTElementWrapper wrapper)
    {
        // Tests run in order, so an object matching several types takes the first branch, a
        // HierarchicalElement giving its first segment; a null or unmatched object yields null,
        // which the per-element checks then receive.
        IRfNamedElement namedElement = null;
        Object obj = wrapper.getRfElement();
        
        if (obj instanceof HierarchicalElement)
        {
            namedElement = ((HierarchicalElement) obj).getFirstSegment();
        }
        else if (obj instanceof IRfNamedElement)
            namedElement = (IRfNamedElement) obj;
        else if (obj instanceof IRfDefElement)
            namedElement = ((IRfDefElement) obj).getNamedElement();
        else if (obj instanceof IXXVMComponent)
            namedElement = ((IXXVMComponent) obj).getNamedElement();
        else if (obj instanceof IXXVMRegBlock)
            namedElement = ((IXXVMRegBlock) obj).getNamedElement();
        else if(obj instanceof IXXVMConfigDBSetGetCallInfo)
            namedElement = ((IXXVMConfigDBSetGetCallInfo) obj).getMethodElement();
        return namedElement;
    }
    
    @Override
    public boolean canCreateChild(IDVTElementWrapper wrapper)
    {
        if (wrapper.getProject() == null)
            return false;
        
        IRfNamedElement namedElement = getNamedElement2(wrapper);
        
        if (!canHaveChildren(namedElement))
            return false;
        
        return true;
    }
    
    @Override
    public boolean canShowDetails(IDVTElementWrapper wrapper)
    {
        Object obj = wrapper.getRfElement();
        
        // Register blocks never show details, before any other test.
        if (obj instanceof IXXVMRegBlock)
            return false;
        
        if (wrapper.getProject() == null)
            return false;
        
        IRfNamedElement namedElement = getNamedElement2(wrapper);
        
        if (!canHaveDetails(namedElement))
            return false;
        
        return true;
    }
    
    @Override
    public boolean canShowProperties(IDVTElementWrapper wrapper)
    {
        if (wrapper.getProject() == null)
            return false;
        IRfNamedElement namedElement = getNamedElement2(wrapper);
        
        // Properties are offered exactly when canRemoveElement accepts the element.
        if (!canRemoveElement(namedElement))
            return false;
        
        return true;
    }
    
    @Override
    public boolean canOpenInView(IDVTElementWrapper wrapper, String viewId)
    {
        if (wrapper.getProject() == null)
            return false;
        
        // Only the lazy design hierarchy view id is accepted; any other id, or null, is refused.
        if (!"ro.evvono.dvt.ui.views.LazyDesignHierarchyView".equals(viewId))
            return false;
        
        IRfNamedElement namedElement = getNamedElement2(wrapper);
        
        return canOpenDesignView(namedElement);
    }
    
    public boolean canBeReadOrWritten(IRfNamedElement namedElement)
    {
        return RfReferencesUtils.canBeReadOrWritten(namedElement);
    }
    
    public boolean canBeAccessed(IRfNamedElement namedElement)
    {
        // Same test as canBeReadOrWritten.
        return RfReferencesUtils.canBeReadOrWritten(namedElement);
    }
    
    @Override
    public boolean canShowHierarchy(IDVTElementWrapper wrapper)
    {
        IRfNamedElement namedElement = getNamedElement2(wrapper);
        
        return isSupportedElement(namedElement);
    }
    
    public boolean isSupportedElement(IRfNamedElement namedElement)
    {
        // Refuses every element by default, so canShowHierarchy is false unless a subclass
        // overrides this.
        return false;
    }
    
    /**
     * Check if the element supports to be shown in design hierarchy view
     *
     * @param namedElement
     *            the Element to be checked
     * @return true if yes
     */
    public abstract boolean canOpenDesignView(IRfNamedElement namedElement);
    
    public abstract boolean canOpenSource(IRfNamedElement namedElement);
    
    public abstract boolean canWalkScope(IRfNamedElement namedElement, boolean recursive);
    
    /**
     * Used by canShowDetails; may receive null from getNamedElement2.
     */
    public abstract boolean canHaveDetails(IRfNamedElement namedElement);
    
    /**
     * Used by canCreateChild; may also receive null.
     */
    public abstract boolean canHaveChildren(IRfNamedElement namedElement);
    
    public abstract boolean canMoveElement(IRfNamedElement namedElement);
    
    /**
     * Used by canShowProperties; may also receive null.
     */
    public abstract boolean canRemoveElement(IRfNamedElement namedElement);
    
    public abstract boolean canRenameElement(IRfNamedElement namedElement);
    
    public abstract boolean canExecuteWrapper(IDVTElementWrapper wrapper);
    
    public abstract boolean canInspectWrapper(IDVTElementWrapper wrapper);
    
    public abstract boolean canEvaluateElement(IRfNamedElement namedElement);
    
    public abstract boolean canSetElementValue(IRfNamedElement namedElement);
    
    public abstract boolean canWatchElement(IRfNamedElement namedElement);

}
