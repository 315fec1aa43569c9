/*
 * Groups a named element with the named element that scopes it and a Determinant. The constructor
 * sets all three, and they stay public, mutable fields.
 */
package ro.evvono.msdldt.parser;

import ro.evvono.msdldt.model.reflection.Determinant;
import ro.evvono.msdldt.model.reflection.RfNamedElement;

/**
 * Holds an element together with its scope and determinant
 */
public class HierarchicalScope {

    public RfNamedElement element;
    public RfNamedElement scope;
    public Determinant determinant;
    
    public HierarchicalScope(RfNamedElement element, RfNamedElement scope, Determinant determinant) {
        this.element = element;
        this.scope = scope;
        this.determinant = determinant;
    }
}
