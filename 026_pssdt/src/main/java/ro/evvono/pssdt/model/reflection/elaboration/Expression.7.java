package ro.evvono.pssdt.model.reflection.elaboration;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Collections;
import java.util.List;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.elaboration.util.InstancePath;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;

/**
 * <p>
 * Abstract expression.
 * </p>
 */
public abstract class Expression implements Serializable {
	/**
	 * The {@code line} where the expression defined
	 */
	protected int line;
	/**
	 * The parser path when expression is defined. Can be used to get documents or line details.
	 */
	protected ParserPath parserPath;

	/**
	 * The method invocation {@literal pkg::method(expr)}, <br>
	 * the method invocation {@literal methodInstanceHierarchicalExpr.method(expr)} <br>
	 * The hierarchical expression preceding the method name must resolve to exactly one instance scope, otherwise the
	 * evaluation fails.
	 */
	public static class MethodCall extends Expression.Assign {

		/**
		 * The list of expressions that will provide variables to elaborate.
		 */
		private List<Expression> arguments;
		/**
		 * The hierarchical path that precedes the method name.
		 * The hierarchical path value represent a instance scope, then current method will be evaluated on the
		 * particular scope instance.
		 */
		private Hid methodInstanceHierarchicalExpr;
		private transient RfMethod rfMethod;

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			try {
				scenario.debugBeginEvaluate(this, currentInstanceScope);
				// the scope from which the method is invoked
				InstancesContainer methodCallInstanceScope = currentInstanceScope;

				// if the method invocation instance is defined (it's the actor) {@code a.b.method() } then evaluate the instance value and use it as the method scope
				if (methodInstanceHierarchicalExpr != null) {
					List<InstancePath> methodInstanceScopes = methodInstanceHierarchicalExpr.getVariablesPaths(
							scenario, false, currentInstanceScope, false, Integer.MAX_VALUE);
					// Zero paths or several paths both fail; a method call on a hierarchy that
					// expands to many instances is rejected rather than evaluated once per
					// instance.
					if (methodInstanceScopes == null || methodInstanceScopes.size() != 1) {
						throw new Solver.EvaluationException( //
								Utils.append("Fail to evaluate method/function '", rfMethod.getElabName(), "' scope"), //
								line, //
								parserPath);
					}
					// 1. [actor].method() or 2. hierarchy.[actor].method()
					currentInstanceScope = methodInstanceScopes.get(0).getInstance(); // SCOPE INSTANCE
				}

				// A missing method binding is reported as a scenario error but does not interrupt
				// evaluation; a 32-bit signed zero stands in as the call result so the enclosing
				// expression can continue.
				if (rfMethod == null) {
					ScenarioUtils.printWarning( //
							Utils.append("Fail to evaluate method/function '[null]' call"), //
							true, // scenario add error
							line, //
							parserPath);
					return Collections.singletonList(new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, true), null,
							toString(true), line));
				}

				// The context receives both scopes: the caller's scope for evaluating arguments
				// and the resolved actor scope for the method body.
				MethodCallContext methodCallContext = MethodCallContext.createMethodContext(scenario.getSolver(),
						methodCallInstanceScope, currentInstanceScope, rfMethod, arguments, line, parserPath);
				// When argument binding fails, the same error-and-zero result is used, keeping
				// evaluation going.
				if (methodCallContext == null) {
					ScenarioUtils.printWarning( //
							Utils.append("Fail to evaluate method/function '", rfMethod.getElabName(), "' call"), //
							true, // scenario add error
							line, //
							parserPath);
					return Collections.singletonList(new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, true), null,
							toString(true), line));
				}

				return internalEvaluate(scenario, methodCallContext.getRfMethod(), methodCallInstanceScope,
						currentInstanceScope, methodCallContext);
			} catch (Solver.EvaluationException e) {
				ScenarioUtils.print(e.getErrorMessage(scenario, line, parserPath));
				throw new Solver.InterruptException();
			} finally {
				// Runs on every exit path, including the zero-result returns and the interrupt, so
				// debug begin and finish calls stay paired.
				scenario.debugFinishEvaluate(this, currentInstanceScope);
			}
		}

		/**
		 * Evaluates the method call. Results of pure functions are cached by the solver per parameter values.
		 *
		 * @param methodCallInstanceScope
		 *            the scope from which the method is invoked
		 * @param methodInstanceScope
		 *            the scope on which the method is evaluated
		 * @param methodCallContext
		 *            the context has the variables values.
		 */
		final public List<ExprAndDep<Value>> internalEvaluate(Scenario scenario, RfMethod rfMethod,
															  InstancesContainer methodCallInstanceScope, InstancesContainer methodInstanceScope, MethodCallContext methodCallContext) {

			// qualifier 1 marks a pure function
			boolean isPureFunction = rfMethod.hasQualifier(1);
			// Only pure functions are cached; others may depend on state beyond their parameters
			// and are evaluated on every call.
			if (!isPureFunction) {
				// no optimization
				return internalEvaluateNoCache(scenario, rfMethod, methodCallInstanceScope, methodInstanceScope,
						methodCallContext);
			}

			Solver solver = scenario.getSolver();
			List<Expression.Value> parameterValues = methodCallContext.getParameterValues();
			// get the cached result
			Expression.Value resultValue = solver.getPureFunctionCachedResult(rfMethod, parameterValues);
			// A cached hit returns with no dependency information, so the result is not tied to
			// any variables.
			if (resultValue != null) {
				return Collections.singletonList(new ExprAndDep<>(resultValue, null, toString(true), line));
			}

			// evaluate the expression : a pure function instance
			List<ExprAndDep<Value>> r = internalEvaluateNoCache(scenario, rfMethod, methodCallInstanceScope,
					methodInstanceScope, methodCallContext);

			// set the cached result
			solver.setPureFunctionCachedResult(rfMethod, parameterValues, r.get(0).expr);

			// Only the first result is cached, keyed by the method and its parameter values; later
			// calls with equal values get that single value.
			return r;
		}
	}
}
