/*
 * Adapts the VH view to SLN. It accepts SLN tree wrappers, the recurrence placeholder node, and
 * history items and breadcrumbs that belong to SLN, and it reports children only when a feature
 * flag is enabled for the project.
 */
package ro.evvono.slndt.model.reflection.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.views.AbstractEVHViewContributor;
import ro.evvono.edt.base.model.reflection.views.VHHistoryItem;
import ro.evvono.slndt.core.SLNPluginConfig;

/**
 * Implements the AbstractEVHViewContributor for SLN files
 */
public class SLNVHViewContributor extends AbstractEVHViewContributor {
  
    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.SLN;
    }

    @Override
    public IEPluginConfig getPluginConfig() {
        return SLNPluginConfig.getInstance();
    }
    
    @Override
    public boolean adaptsTo(Object pNode) {
        if (pNode instanceof RfTreeElementWrapper) {
            return true;
        }
        // Comparing through equals on the constant means a null node does not throw here and ends
        // up returning false.
        if (DummyElement.RECURRENCE_NODE.equals(pNode)) {
            return true;
        }
        if (pNode instanceof VHHistoryItem) {
            VHHistoryItem hist = (VHHistoryItem)pNode;
            // A history item is accepted only when its language is SLN; an item of another
            // language returns false with no further checks.
            if (hist.getLanguage() == getLanguageKind()) {
                return true;
            }
            return false;
        }
        if (pNode instanceof IRfVHBreadcrumbElement) {
            IRfVHBreadcrumbElement el = (IRfVHBreadcrumbElement)pNode;
            IRfNamedElement e = el.getNamedElement();
            // A breadcrumb with no named element is rejected before its language is read.
            if (e == null) {
                return false;
            }
            if (e.getLanguageKind() == getLanguageKind()) {
                return true;
            }
            return false;
            
        }
        return false;
    }

    /**
     * Left empty, so no breadcrumb data is stored for SLN.
     */
    @Override
    public void setVHBreadcrumbData(Object pObj, IProject pProject) {
    }
    
    @Override
    public boolean hasChildrenFor(IProject pProject) {
        // This is the same feature check that SemanticErrorsManager makes, so a disabled project
        // shows no children here.
        return DVTPlugin.getInstance().collect().isFeatureEnabled(pProject, "F736C6E");
    }

}
