/*
 * Shared base for function and task wrappers over an RfFunction. getArguments asks the element for
 * its arguments, calling getArgumentsWithPrefix with "" and 2, and wraps each one through the
 * method argument factory.
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import java.util.Set;

import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IMethod;
import ro.evvono.vlogdt.linter.api.model.IMethodArgument;
import ro.evvono.vlogdt.model.reflection.RfFunction;

/**
 * Abstract Method
 * - common for {@link Function} and tasks
 *
 */
public abstract class Method extends NamedElementWrapper<RfFunction> implements IMethod {

	protected Method(APIFactory facory, RfFunction task) {
		super(facory, task);
	}

	@Override
	public Set<IMethodArgument> getArguments() {
		return getFactory().getMethodArgumentFactory().createAll(getElement().getArgumentsWithPrefix("", 2));
	}
}
