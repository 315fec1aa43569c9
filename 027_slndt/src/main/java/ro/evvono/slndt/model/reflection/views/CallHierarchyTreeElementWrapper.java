/*
 * Tags call-hierarchy tree nodes as SLN and passes construction through to the base wrapper
 * unchanged.
 */
package ro.evvono.slndt.model.reflection.views;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.edt.base.model.reflection.views.AbstractCallHierarchyTreeElementWrapper;

/**
 * Implements the AbstractCallHierarchyTreeElementWrapper for SLN.
 */
public class CallHierarchyTreeElementWrapper extends AbstractCallHierarchyTreeElementWrapper {
    
    public CallHierarchyTreeElementWrapper(Object pObj, String pMessage, WrapperKind pWrapperKind) {
        super(pObj, pMessage, pWrapperKind);
    }
    
    /**
     * Copy-style constructor that builds the wrapper from an existing one through the base class.
     */
    public CallHierarchyTreeElementWrapper(AbstractCallHierarchyTreeElementWrapper pTreeWrapper) {
        super(pTreeWrapper);
    }

    @Override
    public IDVTElementWrapper create() {
        // Returns null rather than a fresh wrapper, so callers of create get no new instance of
        // this type.
        return null;
    }
    
    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.SLN;
    }
}
