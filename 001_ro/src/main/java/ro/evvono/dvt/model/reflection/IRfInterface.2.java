package ro.evvono.dvt.model.reflection;

public interface IRfInterface extends IRfNamedElement {

    /**
     * Computes inout coercion for the interface.
     */
    void xComputeCoerceInout();

    /**
     * False by default, so interfaces are taken as non-virtual unless overridden.
     */
    default boolean xIsVirtual() {return false;}
}
