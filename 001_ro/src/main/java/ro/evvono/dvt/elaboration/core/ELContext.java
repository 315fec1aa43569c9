/*
 * Wraps one ELInstance and forwards queries for configuration, path, liblist, rules, parameter
 * values and specialization to it. It can also hold a list of chained instances that are added
 * later. collectParamValues reads only those chained instances, not the wrapped one. The factory
 * rejects null, so the forwarding getters can rely on an instance being present.
 */
package ro.evvono.dvt.elaboration.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.evvono.dvt.elaboration.model.ELLiblist;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.OptimizedUtils;

/**
 * The elaboration context of an instance.
 */
public class ELContext {
	
	private final ELInstance instance;
	/**
	 * Stays null until the first addInstance call, which creates the list with a capacity of one.
	 */
	private List<ELInstance> chainedInstances;
	
	private ELContext(final ELInstance instance) {
		this.instance = instance;
	}
	
	public static ELContext of(ELInstance instance) {
		if (instance == null)
			return null;
		
		return new ELContext(instance);
	}
	
	/**
	 * Builds a fresh context for the given instance, so this context's chained instances are not
	 * carried over. A null instance gives null.
	 */
	public ELContext withInstance(ELInstance instance) {
		return ELContext.of(instance);
	}
	
	public IRfConfiguration getConfiguration() {
		return instance.getConfiguration();
	}

	public ElementPath getPath() {
		return instance.getPath();
	}

	public ELLiblist getLiblist() {
		return instance.getLiblist();
	}

	public Collection<? extends IRfConfigurationRule> getConfigurationRules() {
		return instance.getRules();
	}

	public IRfNamedElement getDesignElement(boolean outsideVhdlArchitecture) {
		if (instance == null)
			return null;
		
		return instance.getNamedElement(outsideVhdlArchitecture);
	}
	
	public void addInstance(ELInstance instance) {
		if (chainedInstances == null)
			chainedInstances = OptimizedUtils.createOptimizedList(1);
		
		chainedInstances.add(instance);
	}
	
	public ELParamValues getParamValues() {
		return instance.getParamValues();
	}
	
	public ELSpecialization getSpecialization() {
		return instance.getSpecialization();
	}
	
	public List<ELParamValues> collectParamValues() {
		// Returns null, not an empty list, when nothing was chained. When every chained instance
		// has null or empty values, the result is an empty list.
		if (chainedInstances == null || chainedInstances.isEmpty())
			return null;
		
		List<ELParamValues> list = new ArrayList<>();
		
		for (ELInstance i : chainedInstances) {
			ELParamValues p = i.getParamValues();
			if (p != null && !p.isEmpty())
				list.add(p);
		}
		
		return list;
	}
	
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder().append(instance);
		
		// Chained instances are appended directly after the wrapped instance's text, with no
		// separator.
		if (chainedInstances != null && !chainedInstances.isEmpty())
			builder.append(chainedInstances);
		
		return builder.toString();
	}
}
