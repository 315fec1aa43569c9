/*
 * Wraps nodes of the SLN reflection tree. Most view contributors in this package accept nodes of
 * this type, and create yields another wrapper of the same type.
 */
package ro.evvono.slndt.model.reflection.views;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.edt.base.model.reflection.views.AbstractRfTreeElementWrapper;

/**
 * Implements AbstractRfTreeElementWrapper for SLN.
 */
public class RfTreeElementWrapper extends AbstractRfTreeElementWrapper {

    public RfTreeElementWrapper(Object pObj, boolean pIsImplicit) {
        super(pObj, pIsImplicit);
    }

    public RfTreeElementWrapper(Object pObj) {
        super(pObj);
    }

    public RfTreeElementWrapper() {
        super();
    }

    @Override
    public IDVTElementWrapper create() {
        // The new wrapper is built through the no-argument constructor, so no wrapped object is
        // passed in.
        return new RfTreeElementWrapper();
    }
    
    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.SLN;
    }

}
