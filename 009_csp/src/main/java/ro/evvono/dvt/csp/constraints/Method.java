package ro.evvono.dvt.csp.constraints;

import java.math.BigInteger;

import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.DomainHistory;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.Variable;

/**
 * result (variables[0]) is the value a method returns for the arguments; the method runs once
 * every argument has a value.
 */
public class Method extends AbstractConstraint {

	/**
	 * Runs the method of a class outside the solver.
	 */
	public interface IMethodExecutor {
		/**
		 * @return the method's value for the argument values, null if it has none
		 */
		BigInteger execute(String className, BigInteger[] arguments);
	}

	private final String className;

	private final IMethodExecutor executor;

	protected Method(Model model, String className, IMethodExecutor executor, IntVariable result, Variable[] args) {
		// variables[0] is the result and the arguments start at index 1.
		super(model, join(result, args));
		this.className = className;
		this.executor = executor;
	}

	private static Variable[] join(Variable result, Variable[] args) {
		Variable[] vars = new Variable[args.length + 1];
		vars[0] = result;
		System.arraycopy(args, 0, vars, 1, args.length);
		return vars;
	}

	/**
	 * Posts result == className's method(args).
	 */
	public static AbstractConstraint create(Model model, String className, IMethodExecutor executor, IntVariable result, Variable[] args) {
		return new Method(model, className, executor, result, args).post();
	}

	private BigInteger call() {
		BigInteger[] values = new BigInteger[variables.length - 1];
		for (int i = 1; i < variables.length; i++) {
			// Argument i is taken from variables[i] and stored at values[i - 1].
			values[i - 1] = variables[i].getDomain().value();
		}
		// The executor is called each time propagate or isSatisfied finds the variables fixed, and
		// the value is not kept between calls.
		return executor.execute(className, values);
	}

	@Override
	public boolean propagate(DomainHistory h) {
		// This waits only for the arguments, from index 1, and the result need not be fixed yet.
		if (!allInstantiated(variables, 1)) return true;
		BigInteger value = call();
		// When the executor has no value, propagation fails. Otherwise the result is fixed to that
		// value.
		return value != null && fix(this, variables[0], value, h);
	}

	@Override
	public Boolean isSatisfied() {
		// Here the result must be fixed as well, because it is compared with the method's value.
		if (!allInstantiated(variables, 0)) return null;
		BigInteger value = call();
		// A method without a value counts as not satisfied.
		return value != null && value.equals(variables[0].getDomain().value());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(variables[0].getName()).append(" == ").append(className).append('(');
		for (int i = 1; i < variables.length; i++) {
			if (i > 1) sb.append(", ");
			sb.append(variables[i].getName());
		}
		return sb.append(')').toString();
	}
}
