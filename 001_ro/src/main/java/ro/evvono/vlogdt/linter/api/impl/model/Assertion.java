/*
 * Wraps a reflection assert/expect element as an API assertion. Its kind and execution come from
 * the element's flags, and an unlabeled assertion gets a display name built from those two values.
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IAssertion;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;

public class Assertion extends NamedElementWrapper<RfAssertExpect> implements IAssertion {

	public Assertion(APIFactory factory, RfAssertExpect reference) {
		super(factory, reference);
	}
	
	/**
	 * If the assertion is a labeled assertion, it will return the
	 * assertion label instead of '(kind execution)'
	 */
	@Override
	public String getName() {
		if(!getElement().isAnonymous()) {
			return super.getName();
		}
		// With the enums' default toString, an anonymous concurrent assert gets the name "(assert
		// concurrent)".
		return "("+getKind().toString().toLowerCase()+" "+getExecution().toString().toLowerCase()+")";
	}
	@Override
	public Kind getKind() {
		// The flags are tested in this order, so the first one set wins. An element with none of
		// them set falls back to ASSERT.
		if(getElement().isAssert()) return IAssertion.Kind.ASSERT;
		if(getElement().isAssume()) return IAssertion.Kind.ASSUME;
		if(getElement().isCover()) return IAssertion.Kind.COVER;
		if(getElement().isExpect()) return IAssertion.Kind.EXPECT;
		if(getElement().isRestrict()) return IAssertion.Kind.RESTRICT;
		return IAssertion.Kind.ASSERT;
	}
	
	@Override
	public Execution getExecution() {
		// Any element not flagged as a concurrent assertion statement is reported as IMMEDIATE.
		return getElement().isConcurrentAssertionStatement() ? IAssertion.Execution.CONCURRENT : IAssertion.Execution.IMMEDIATE;
	}

	@Override
	public String toString() {
		return "assertion: "+getName();
	}	
	
}
