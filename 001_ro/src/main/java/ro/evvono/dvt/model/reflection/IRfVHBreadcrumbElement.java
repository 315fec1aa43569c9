package ro.evvono.dvt.model.reflection;

import java.util.List;

/**
 * Breadcrumb element used in the VH view.
 */
public interface IRfVHBreadcrumbElement extends IRfBreadcrumbElement {
    default IRfNamedElement getNamedElement() {
        // Only an element that is also a named element yields itself; any other yields null.
        if(this instanceof IRfNamedElement) {
            return (IRfNamedElement) this;
        }
        return null;
    }

    /**
     * Return a list with all the children that can be visible in UI for VH.
     * It can return null.
     */
    default List<? extends IRfVHBreadcrumbElement> getAllVHChildren() {return null; }
}
