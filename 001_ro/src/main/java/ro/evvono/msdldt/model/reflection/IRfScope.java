package ro.evvono.msdldt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfScopeElement;

/**
 * This interface marks RFDM element that start new scope of identifiers. All scenario, action and struct definition are
 * scopes.
 *
 */
public interface IRfScope extends IRfScopeElement {
    /**
     * Scope that is created by an extend scenario
     */
    public final static int SCOPE_EXTEND_SCENARIO = 1;

    /**
     * Scope that is created by first level scenario
     */
    public final static int SCOPE_SCENARIO = 2;

    /**
     * Scope that is created by a file
     */
    public final static int SCOPE_FILE = 3;

    /**
     * Scope that is created by action
     */
    public final static int SCOPE_ACTION = 4;

    /**
     * Scope that is created by struct
     */
    public final static int SCOPE_STRUCT = 5;

    /**
     * The named element that owns this scope.
     */
    RfNamedElement getScopeOwner();

    String getScopeName();
}
