/*
 * Presents a reflected assert-like statement to the linter API, classifying it by kind and by
 * whether it runs as a concurrent or immediate assertion. Anonymous assertions get a name built
 * from those two classifications.
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IAssertion;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;

/**
 * The Class Assertion.
 */
public class Assertion extends NamedElementWrapper<RfAssertExpect> implements IAssertion {

	/**
	 * Instantiates a new assertion.
	 *
	 * @param factory
	 *            the factory
	 * @param element
	 *            the element
	 */
	public Assertion(final APIFactory factory, final RfAssertExpect element) {
		super(factory, element);
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	@Override
	public String getName() {
		String result;
		if (!this.getElement().isAnonymous()) {
			result = super.getName();
		} else {
			// Builds a label such as "(cover concurrent)" from getKind and getExecution, if their
			// constants print as their names.
			StringBuilder buff = new StringBuilder().append('(').append(this.getKind().toString().toLowerCase())
					.append(' ').append(this.getExecution().toString().toLowerCase()).append(')');
			result = buff.toString();
		}
		return result;
	}

	/**
	 * Gets the kind.
	 *
	 * @return the kind
	 */
	@Override
	public Kind getKind() {
		IAssertion.Kind result;
		// Flags are checked in a fixed order and the first true one wins; an element with none of
		// them set still reports ASSERT.
		if (this.getElement().isAssert()) {
			result = IAssertion.Kind.ASSERT;
		} else if (this.getElement().isAssume()) {
			result = IAssertion.Kind.ASSUME;
		} else if (this.getElement().isCover()) {
			result = IAssertion.Kind.COVER;
		} else if (this.getElement().isExpect()) {
			result = IAssertion.Kind.EXPECT;
		} else if (this.getElement().isRestrict()) {
			result = IAssertion.Kind.RESTRICT;
		} else {
			result = IAssertion.Kind.ASSERT;
		}
		return result;
	}

	/**
	 * Gets the execution.
	 *
	 * @return the execution
	 */
	@Override
	public Execution getExecution() {
		// Anything not flagged as a concurrent assertion statement counts as immediate.
		return this.getElement().isConcurrentAssertionStatement() ? IAssertion.Execution.CONCURRENT
				: IAssertion.Execution.IMMEDIATE;
	}

	@Override
	public String toString() {
		StringBuilder buff = new StringBuilder("assertion").append(": ").append(this.getName());
		return buff.toString();
	}
}
