package ro.evvono.dvt.elaboration.core;

import java.util.Collection;
import java.util.StringJoiner;
import java.util.concurrent.ArrayBlockingQueue;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;

/**
 * Wraps a specialization together with the hierarchy paths where it occurred,
 * keeping them in a bounded queue.
 */
public class ELSpecializationWrapper {
	
	/**
	 * Has no paths (null queue), so addPaths() throws on it and path-based accessors cannot use
	 * it.
	 */
	public static final ELSpecializationWrapper defaultWrapper = 
			new ELSpecializationWrapper(ELSpecialization.defaultSpecialization, null, false, null);

	public ELSpecialization specialization;
	/**
	 * Bounded to 10 entries by create(). Paths added after it is full are dropped.
	 */
	public ArrayBlockingQueue<ElementPath> hierarchyPaths;

	/**
	 * Each wrapper keeps the element it belongs to because it is possible to have the same specialization
	 * for 2 different elements that have the same name. The 2 resulting wrappers would then be equal.
	 * To avoid that, if the specialization has interface specializations, then the element will be kept
	 * in order to obtain a different hashcode.
	 */
	public IRfNamedElement element;

	public boolean skipScope;
	
	static ELSpecializationWrapper of(ELSpecialization specialization) {
		if (specialization == null) {
			throw new IllegalArgumentException("Specialization cannot be null");
		}		
		return new ELSpecializationWrapper(specialization, null, false, null);
	}
	
	public static ELSpecializationWrapper create(ELSpecialization specialization, IRfNamedElement definition, boolean skipProcScope, ElementPath path) {
		if (specialization == null) {
			throw new IllegalArgumentException("Specialization cannot be null");
		}		
		if (path == null) {
			throw new IllegalArgumentException("Hierarchy path cannot be null");
		}		
		// Capacity 10 limits how many occurrence paths are remembered per specialization.
		ArrayBlockingQueue<ElementPath> queue = new ArrayBlockingQueue<ElementPath>(10);
		queue.add(path);
		// The element is kept only when ports exist, so that identical specializations of
		// same-named elements hash and compare differently.
		return new ELSpecializationWrapper(specialization, specialization.getInterfacePorts() != null ? definition : null, skipProcScope, queue);
	}
	
	private ELSpecializationWrapper(ELSpecialization specialization, IRfNamedElement definition, boolean skipBlocksForTraversal, ArrayBlockingQueue<ElementPath> paths) {
		super();
		this.specialization = specialization;
		this.element = definition;
		this.skipScope = skipBlocksForTraversal;
		this.hierarchyPaths = paths;
	}

	public void addPaths(Collection<ElementPath> paths) {
		if (hierarchyPaths == null)
			throw new IllegalArgumentException("Invalid specialization wrapper without paths");
		for (ElementPath path : paths) {
			// offer() rather than add() silently discards paths once the queue holds 10, instead
			// of throwing.
			hierarchyPaths.offer(path);
		}
	}
	
	/**
	 * Return a {@link ELWidthCheckContext} object, obtained by combining the specialization for this wrapper
	 * with the paths of the wrapper.
	 */
	public ELWidthCheckContext getWidthCheckContext(ELManager manager) {
		return ELWidthCheckContext.ofCommon(specialization.getParamValues(skipScope), hierarchyPaths, manager);
	}

	public IHidEvaluator getHidEvaluator(ELManager manager) {
		ELParamValues values = specialization.getParamValues(skipScope);
		// The HID evaluator uses only the first recorded path.
		return values != null ? values.createHidEvaluator(specialization.getElement(false), hierarchyPaths.peek(), manager) : null;
	}

	public String pathsToString() {
		StringJoiner p = new StringJoiner(", ");
		for (ElementPath path : hierarchyPaths) {
			p.add(path.toString());
		}
		return p.toString();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		ELParamValues values = specialization.getParamValues(skipScope);
		if (values != null)
			sb.append(values.toString());
		if (hierarchyPaths != null)
			sb.append("@").append(hierarchyPaths.toString());
		return sb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		if (element != null)
			result = prime * result + System.identityHashCode(element);
		// Design is excluded, matching equals() which calls matches() with considerDesign false.
		// Identity is then carried by element when it is set.
		result = prime * result + specialization.computeHash(false);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ELSpecializationWrapper other = (ELSpecializationWrapper) obj;
		// Elements are compared by identity, consistent with identityHashCode in hashCode().
		if (element != other.element)
			return false;
		if (!specialization.matches(other.specialization, false, false, false))
			return false;
		return true;
	}

}
