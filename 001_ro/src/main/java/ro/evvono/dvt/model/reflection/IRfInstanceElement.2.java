package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.Map;

import ro.evvono.dvt.elaboration.core.ELInterfacePortInstance;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELDescription;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;

/**
 *
 * <p>
 * Description: <br>
 *          This interface defines the available information about a
 *          module, interface, program or entity instance.
 *
 */
public interface IRfInstanceElement extends IELDescription, IRfAssociatedTypeElement, IRfNamedElement {

    /**
     * @return <code>ELEMENTKIND_INSTANCE</code>
     */
    IRfNamedElement.ElementKind getKind();

    /**
     * @return the generic(vhdl)/parameter(verilog/sv) design of the instance
     */
    IRfNamedElement getGenericDesign(ElementPath startup_InstancePath );

    /**
     * @return the local specialized EL design plus state of IT
     */
    IRfNamedElement getSpecializedDesign(ElementPath hierPath );

    /**
     * Scoped multilayer resolvers must override this to store and return the previous context for this instance. The method itself must be called only on elaborated objects
     *
     * @param parentContext is a null padded scope search context that search space precedes this bind
     * @return INTERNAL ONLY; the design resolved within parentContext if valid else the one resolved within this instance's context, or null. requires elaboration
     */
    default IRfDesignElement computeComponentBinding(IRfDesignElement parentContext) {
        // Null by default, meaning no binding is resolved.
        return null;
    }

    /**
     * @return the design of the instance in the relevant context; created at elab; locks ASAP
     */
    IRfDesignElement getInstantiatedDesign();

    /**
     * VHDL only :lock and get the design from VHDL prelab: for NON IT elements must be the same as ...
     */
    default IRfDesignElement getVHDLPreElaborationDesign() {
        // Null by default, meaning no pre-elaboration design is available.
        return null;
    }

    /**
     * No-op by default, so the map is dropped unless an implementation stores it.
     */
    default void setLocalResolvedGenericMap(Map<String, IRfNamedElement> locals) {
    }

    default Map<String, IRfNamedElement> getLocalResolvedGenericMap(boolean nonDefaultsOnly) {
        // Null by default rather than an empty map; callers must check for null.
        return null;
    }

    /**
     * Collects parents names recursively
     */
    default ElementPath computeInstanceFullName() {
        // The name is computed on every call, not cached.
        return DesignUtils.computeInstanceFullName(this);
    }

    default boolean isInstanceToBind() {
        // False by default, so instances are not bind targets unless overridden.
        return false;
    }

    default IRfNamedElement getBindInstanceScope() {
        // Null by default, meaning no bound scope.
        return null;
    }

    /**
     * No-op by default, so the scope is not kept unless an implementation stores it.
     */
    default void setBindInstanceScope(IRfNamedElement boundScope) {
        // nothing
    }

    /**
     * SV only; determines all 'target instances' from each bind so the check can be faster. The field returned is only set for each Guessed bind and it contains the set of all path elements buildup progressively during bind resolution
     * @return the useful part of the hierarchical target consisting of double/pair names like a.b.c.d => (a,b,c,d,(a,b),(b,c),(a,c),..)); null if none
     */
    default Collection<? extends String> getTargetInstanceLastSegmentNameSet() {
        // Null by default, meaning no target set.
        return null;
    }

    /**
     * @return the hierarchical target consisting of double names like a.b.c.d => a.b, b.c or null if none
     */
    default String getTargetScope() {
        // Null by default, meaning no hierarchical target.
        return null;
    }

    /**
     * SV ONLY
     * Checks to make sure the fields are enough to make the check true
     *
     * @return true if target is aligned with last parts of the instance id
     */
    default boolean isTargetInstance(boolean knownIsGlobal, final String knownRoot, final ElementPath knownScopeId, final String knownScopeBoundNameId) {
        // False by default, so no instance matches unless an implementation overrides this.
        return false;
    }

    /**
     * @return true if this instance can hold/propagate instance binds in its scope
     */
    default boolean isPotentialInstanceHolderBind() {
        // False by default, so instances do not propagate binds unless overridden.
        return false;
    }

    default IRfPredefinedGate getPredefinedGate() {
        // Null by default, meaning the instance is not a predefined gate.
        return null;
    }

    /**
     * If this instance is created from an array then true else false (same name is returned for all instances in this case)
     */
    default boolean isArray() {
        // False by default, so instances are not treated as array members unless overridden.
        return false;
    }

    /**
     * @return a supplier for the interface that the port can connect to or null
     */
    default ELInterfacePortInstance.InterfacePortInstanceSupplier computeInterfacePortConnection(IRfPortElement port, ListContainer<IHidObject> firstBitValueList, final ELParamValuesHidEvaluator callContext) {
        // Null by default, meaning no interface connection.
        return null;
    }

}
