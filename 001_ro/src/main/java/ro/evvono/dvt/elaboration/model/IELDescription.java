package ro.evvono.dvt.elaboration.model;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.model.reflection.BaseConfigInfo;
import ro.evvono.dvt.model.reflection.BindingRuleWrapper;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;

/**
 * Elaboration operations provided by design elements.
 */
public interface IELDescription {
	/***
	 * Get the port connections for an element
	 */
	public default Map<IRfPortElement, HidOperator> getPortConnections(List<HidOperatorWrapper> myHids, IRfDesignElement element,
			ELWidthCheckContext ctx) {
		// The default describes no port connections, so callers get an empty, immutable map rather
		// than null.
		return Collections.emptyMap();
	}

	/**
	 * Check port connections
	 */
	public default void checkPortConnections(List<HidOperatorWrapper> myHids, IRfDesignElement element,
			ELWidthCheckContext ctx, boolean checkWidthOnPorts, boolean checkWidthOnNamedElements, boolean checkWidthOnArrayElements,
			boolean checkWidthOnEnumElements, BaseConfigInfo ignoredEnumElemRule) {
		// The default performs no checks; implementations that own port connections override this.
		return;
	}

	/**
	 * Return a map containing the parameter override operators for this element.
	 * Keys are parameter names, values are the operators that modify
	 * the value of the corresponding parameter.
	 */
	public Map<String, HidOperatorWrapper> getParameterOverrides(IRfDesignElement element,
			Map<String, IRfNamedElement> parameters, boolean extractDefaultValues,
			ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<IRfInstanceElement, List<HidOperatorWrapper>>> paramOverridesCache);

	/**
	 * Runs checks on the parameter overrides of the element.
	 * 
	 * @param paramHids
	 *            parameter override operators
	 * @param checkWidthOnParameters
	 *            true = check parameter width
	 */
	public default void checkParameterOverrides(Map<String, HidOperatorWrapper> paramHids, Map<String, IRfNamedElement> parameters,
			Map<String, IRfNamedElement> paramDefValues, IRfDesignElement element, ELWidthCheckContext ctx, boolean checkWidthOnParameters,
			boolean checkWidthOnNamedElements, boolean checkWidthOnArrayElements, boolean checkWidthOnEnumElements,
			BaseConfigInfo ignoredEnumElemRule) {
		// The default leaves parameter overrides unchecked.
		return;
	}

	/**
	 * Elaborates a bind target/source.
	 */
	public default BindingRuleWrapper elaborateBinding(String instName, ElementPath bindScope,
			List<IRfLibraryElement> enclosingInstancePaths, boolean enclosingIsElab, List<IRfLibraryElement> enclosingParentLibs,
			IRfLibraryElement enclosingBindScope, boolean isElab) {
		// Null means this element does not elaborate bindings; callers must handle it.
		return null;
	}

	/**
	 * Pre-elaborates the bind target paths
	 */
	public default List<ELBindElementPath> preElaborateBindTargetPaths() {
		// Null rather than an empty list means there are no bind target paths to pre-elaborate.
		return null;
	}

	/**
	 * Elaborates a set of values into a list of ELDimension
	 */
	public default List<ELDimension> elaborateArrayRange(ELParamValues paramValues, ELManager elaborator) {
		// Null means this element has no array range to elaborate.
		return null;
	}

	/**
	 * Check if the wrapper is registered as a specialization of this
	 */
	public default boolean hasSpecialization(ELSpecializationWrapper elSpWrapper,
			ConcurrentHashMap<IELDescription, Set<ELSpecializationWrapper>> specializations) {
		// Specializations are keyed by this description, so a description never registered returns
		// null here and the check is false.
		Set<ELSpecializationWrapper> elSpTypeVensores = specializations.get(this);
		if (elSpTypeVensores != null && elSpTypeVensores.contains(elSpWrapper)) {
			return true;
		}
		return false;
	}

	/**
	 * Adds a wrapper
	 */
	public default boolean addSpecialization(ELSpecializationWrapper elSpWrapper,
			ConcurrentHashMap<IELDescription, Set<ELSpecializationWrapper>> specializations) {
		// The per-description set is created on first use and is backed by a ConcurrentHashMap, so
		// concurrent callers share one set. The result is false when the wrapper was already
		// registered.
		return specializations.computeIfAbsent(this, (e) -> Collections.newSetFromMap(new ConcurrentHashMap<>())).add(elSpWrapper);
	}

	/**
	 * Resolve local HID information for bind rules.
	 */
	public default void resolveBindLocalHids() {
		// The default has no local HIDs to resolve for bind rules.
		return;
	}

	/**
	 * Set the dependencies of this element
	 */
	public default void setDependencies(IRfNamedElement enclosingModule, IRfConfigurationRule prevElabRoot) {
		return;
	}

	/**
	 * Set the parent scope of this element
	 */
	public default void setParentScope(IRfNamedElement enclosingElement) {
		return;
	}

	/**
	 * Clean the transient pre-elaboration type.
	 */
	public default void cleanPreElabTransientType() {
		// The default keeps no transient pre-elaboration type, so there is nothing to clean.
		return;
	}

	/**
	 * Whether this is a delayed UDP instance
	 */
	public default boolean isDelayedUDPInstance() {
		// By default no element is a delayed UDP instance, so adjustDelayedUDPInstance is not
		// expected to be called.
		return false;
	}

	/**
	 * Adjust a delayed UDP instance to the enclosing element
	 */
	public default void adjustDelayedUDPInstance(IRfNamedElement enclosingElement) {
		return;
	}
}
