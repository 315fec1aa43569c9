/*
 * Wraps an optional list of scopes as a single-pass cursor tagged with outer and inner indices.
 */
package ro.evvono.vlogdt.interpreter.factory.systemc.vpi;

import java.util.Iterator;
import java.util.List;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;

public class XVPIIterator {

	public XVPIIterator(int _outerIndex, int _innerIndex, List<ELParamValueScope> _scopes) {
		super();
		outerIndex = _outerIndex;
		innerIndex = _innerIndex;
		// A null list is kept as a null iterator.
		scopes = _scopes == null ? null : _scopes.iterator();
	}

	private final int innerIndex;

	private final int outerIndex;

	private final Iterator<ELParamValueScope> scopes;

	public int getInnerIndex() {
		return innerIndex;
	}

	/**
	 * Returns null both for a missing list and once the scopes are exhausted.
	 */
	public ELParamValueScope next() {
		if (scopes == null) {
			return null;
		}
		if (scopes.hasNext()) {
			return scopes.next();
		}
		return null;
	}

	public int getOuterIndex() {
		return outerIndex;
	}
}
