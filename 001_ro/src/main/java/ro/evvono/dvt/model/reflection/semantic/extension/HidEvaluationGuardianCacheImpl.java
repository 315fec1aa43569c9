/*
 * Holds the mode flags of one evaluation together with a small cache of method-call results. Most
 * setters return the previous flag so a caller can switch a mode on for a nested evaluation and
 * restore the old value afterwards; setForce and setDisableNullChecks only overwrite. The cache is
 * keyed by the identity of the method object, and each stored result is handed out once.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.IdentityHashMap;
import java.util.Map;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;

public abstract class HidEvaluationGuardianCacheImpl implements IHidEvaluationGuardian {

	/**
	 * IdentityHashMap compares keys by reference, so two equal but distinct method objects get
	 * separate entries.
	 */
	private Map<Object, ELParamValueScope> methodCallCache = new IdentityHashMap<Object, ELParamValueScope>(4);
	private boolean disableNullChecks;
	private boolean lhs;
	protected boolean evaluateForSize;
	private boolean assignment;
	private boolean disableChangeUpdates;

	private boolean evalAssert;
	private boolean defaultValueSampling;

	private boolean force;

	@Override
	public void resetCache() {
		// The emptiness check skips the clear when nothing was cached.
		if (!methodCallCache.isEmpty()) {
			methodCallCache.clear();
		}
	}

	@Override
	public void cacheMethodCall(IHidObject method, ELParamValueScope result) {
		// A second call for the same method object replaces the earlier result.
		methodCallCache.put(method, result);
	}

	@Override
	public ELParamValueScope getMethodCallFromCache(IHidObject method) {
		if (methodCallCache.isEmpty()) {
			return null;
		}
		// remove rather than get: the result is consumed, so a second lookup for the same method
		// returns null until cacheMethodCall stores it again.
		return methodCallCache.remove(method);
	}

	@Override
	public void setDisableNullChecks(boolean disableNullChecks) {
		this.disableNullChecks = disableNullChecks;
	}

	@Override
	public boolean isDisableNullChecks() {
		return disableNullChecks;
	}

	@Override
	public boolean isLHS() {
		return lhs;
	}

	@Override
	public boolean setLHS(boolean lhs) {
		// Example: with lhs false, setLHS(true) returns false, which the caller passes back to
		// setLHS to undo the change.
		boolean previousLHS = this.lhs;
		this.lhs = lhs;
		return previousLHS;
	}

	@Override
	public boolean isEvalAssert() {
		return evalAssert;
	}

	@Override
	public boolean setEvalAssert(boolean evalAssert) {
		boolean previous = this.evalAssert;
		this.evalAssert = evalAssert;
		return previous;
	}

	@Override
	public boolean isDefaultValueSampling() {
		return defaultValueSampling;
	}

	@Override
	public boolean setDefaultValueSampling(boolean sampling) {
		boolean previous = this.defaultValueSampling;
		this.defaultValueSampling = sampling;
		return previous;
	}

	@Override
	public boolean isAssignment() {
		return assignment;
	}

	@Override
	public boolean setAssignment(boolean asignment) {
		boolean previous = this.assignment;
		this.assignment = asignment;
		return previous;
	}

	@Override
	public boolean isEvaluateForSize() {
		return evaluateForSize;
	}

	@Override
	public boolean setEvaluateForSize(boolean evaluateForSize) {
		boolean previous = this.evaluateForSize;
		this.evaluateForSize = evaluateForSize;
		return previous;
	}

	@Override
	public boolean isDisableChangeUpdates() {
		return disableChangeUpdates;
	}

	@Override
	public boolean setDisableChangeUpdates(boolean disableChangeUpdates) {
		boolean previous = this.disableChangeUpdates;
		this.disableChangeUpdates = disableChangeUpdates;
		return previous;
	}

	@Override
	public boolean isForce() {
		return this.force;
	}

	@Override
	public void setForce(boolean force) {
		this.force = force;
	}
}
