package ro.evvono.pssdt.model.reflection.elaboration;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.constraints.Equals;
import ro.evvono.dvt.csp.constraints.ListConstraint;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.ReifBoolVariable;
import ro.evvono.dvt.csp.variables.Variable;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.LazyString;
import ro.evvono.pssdt.model.reflection.Endianness;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;

public abstract class Expression implements Serializable {
	public static class ExpressionError {
		protected int line;
		protected ParserPath parserPath;
		protected String message;

		public ExpressionError(String message, int line, ParserPath parserPath) {
			this.message = message;
			this.line = line;
			this.parserPath = parserPath;
		}

		public String getMessage() {
			return message;
		}

		public void printMessage() {
			ScenarioUtils.printError(message, true, line, parserPath);
		}

		public void logMessage() {
			ScenarioUtils.logError(message, line, parserPath);
			throw new Solver.SolverException();
		}
	}

	public static class IntExpression extends PrimaryExpression {
		private static final long serialVersionUID = 1L;

		private int nofBits;
		private BigInteger intValue;
		private boolean hasSign;

		public IntExpression(String value, BigInteger bigIntegerValue, boolean hasSign, int line, ParserPath parserPath) {
			super(value, line, parserPath);
			// Width is at least 32 bits; a signed literal gets one extra bit for the sign. For
			// example, 5 with sign uses max(32, 3+1) = 32 bits, while 2^40 unsigned uses 41 bits.
			var val = Value.from(bigIntegerValue, Math.max(32, bigIntegerValue.bitLength() + (hasSign ? 1 : 0)), false).toUorS(hasSign);
			nofBits = val.nofBits();
			intValue = val.getIntValue();
			this.hasSign = hasSign;
		}

		public IntExpression(String value, BigInteger bigIntegerValue, int nofBits, boolean hasSign, int line, ParserPath parserPath) {
			super(value, line, parserPath);
			// The width is taken from the caller, and the value is built unsigned first and then
			// converted to signed or unsigned by toUorS.
			var val = Value.from(bigIntegerValue, nofBits, false).toUorS(hasSign);
			this.nofBits = val.nofBits();
			intValue = val.getIntValue();
			this.hasSign = hasSign;
		}

		@Override
		public boolean isConstant() {
			return true;
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			// A literal has no instance dependency, so the dependency is null and the result is
			// never vacuous because of dependencies.
			return Collections.singletonList(new ExprAndDep<Value>(Value.from(intValue, nofBits, hasSign), (InstancesContainer) null,
					(LazyString) LazyString.create(() -> value), line));
		}

		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap,
				Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope,
				InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex,
				boolean reportEvaluationError) {
			return Collections.singletonList(new ExprAndDep<IntVariable>(Value.from(intValue, nofBits, hasSign).intVar(model), (InstancesContainer) null,
					(LazyString) LazyString.create(() -> value), line));
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> intValue.toString());
		}

		public Expression max(IntExpression expr) {
			return intValue.compareTo(expr.intValue) > 0 ? this : expr;
		}

		public Expression min(IntExpression expr) {
			return intValue.compareTo(expr.intValue) < 0 ? this : expr;
		}
	}

	public static class StringExpression extends PrimaryExpression {
		private static final long serialVersionUID = 1L;

		public StringExpression(String value, int line, ParserPath parserPath) {
			super(value, line, parserPath);
		}

		@Override
		public boolean isConstant() {
			return true;
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			// A string value has no bit width, so -1 is passed as the width.
			return Collections.singletonList(new ExprAndDep<Value>(Value.from(toString(), -1, false), (InstancesContainer) null,
					(LazyString) LazyString.create(() -> value), line));
		}

		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap,
				Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope,
				InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex,
				boolean reportEvaluationError) {

			// The string itself is passed to strVar twice; the readable text wraps it in double
			// quotes.
			return Collections.singletonList(new ExprAndDep<IntVariable>(model.strVar(value, value), (InstancesContainer) null,
					(LazyString) LazyString.create(() -> Utils.append("\"", value, "\"")), line));
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> value);
		}
	}

	public static class BoolExpression extends PrimaryExpression {
		private static final long serialVersionUID = 1L;

		public BoolExpression(String value, int line, ParserPath parserPath) {
			super(value, line, parserPath);
		}

		@Override
		public boolean isConstant() {
			return true;
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			// Only the exact text "true" is true; any other text, including "TRUE", evaluates as
			// false.
			return Collections.singletonList(new ExprAndDep<Value>(Value.from("true".equals(value)), (InstancesContainer) null,
					(LazyString) LazyString.create(() -> value), line));
		}

		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap,
				Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope,
				InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex,
				boolean reportEvaluationError) {

			// The boolean literal becomes a solver bool variable fixed to 1 for "true" and 0
			// otherwise.
			return Collections.singletonList(new ExprAndDep<IntVariable>(model.boolVar("true".equals(value) ? BigInteger.ONE : BigInteger.ZERO),
					(InstancesContainer) null, (LazyString) LazyString.create(() -> value), line));
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> value);
		}
	}

	public static abstract class PrimaryExpression extends Expression {
		private static final long serialVersionUID = 1L;

		protected String value;

		protected PrimaryExpression(String value, int line, ParserPath parserPath) {
			super(line, parserPath);

			this.value = value;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> value);
		}

		@Override
		public boolean isRand() {
			return false;
		}

		@Override
		public boolean isRuntime() {
			return false;
		}

		@Override
		public boolean isUninitActionHandle() {
			return false;
		}

		@Override
		public boolean isIndex() {
			return false;
		}

		@Override
		public List<ExpressionError> getErrors() {
			// Primary expressions hold no errors, so callers must handle a null list instead of an
			// empty one.
			return null;
		}

		@Override
		public void cleanErrors() {

		}
	}

	/**
	 * Pairs a result (a value or a solver variable) with the instances it depends on, readable
	 * text and a source line.
	 */
	public static class ExprAndDep<T> {
		protected T expr;
		protected List<InstancesContainer> dependencies;
		protected LazyString hrText;
		protected int line;

		public ExprAndDep(T expr, List<InstancesContainer> dependencies, LazyString hrText, int line) {
			this.expr = expr;
			this.hrText = hrText;
			this.line = line;
			// A null dependency list stays null rather than empty; isVacuous treats both the same
			// way.
			if (dependencies == null) {
				this.dependencies = null;
			} else {
				// The list is copied so later changes to the caller's list do not affect this
				// object.
				this.dependencies = new ArrayList<>(dependencies);
			}
		}

		public ExprAndDep(T expr, List<InstancesContainer> dependencies1, List<InstancesContainer> dependencies2, LazyString hrText, int line) {
			this.expr = expr;
			this.hrText = hrText;
			this.line = line;

			// Lists are merged in order. The result is null only when every given list is null,
			// and duplicates are kept.
			this.dependencies = dependencies1 == null ? null : new ArrayList<>(dependencies1);
			if (dependencies2 != null) {
				if (dependencies == null) {
					this.dependencies = new ArrayList<>(dependencies2);
				} else {
					this.dependencies.addAll(dependencies2);
				}
			}
		}
		
		public ExprAndDep(T expr, List<InstancesContainer> dependencies1, List<InstancesContainer> dependencies2,
				List<InstancesContainer> dependencies3, LazyString hrText, int line) {
			this.expr = expr;
			this.hrText = hrText;
			this.line = line;

			this.dependencies = dependencies1 == null ? null : new ArrayList<>(dependencies1);
			if (dependencies2 != null) {
				if (dependencies == null) {
					this.dependencies = new ArrayList<>(dependencies2);
				} else {
					this.dependencies.addAll(dependencies2);
				}
			}
			if (dependencies3 != null) {
				if (dependencies == null) {
					this.dependencies = new ArrayList<>(dependencies3);
				} else {
					this.dependencies.addAll(dependencies3);
				}
			}
		}

		/**
		 * A single null dependency leaves dependencies null.
		 */
		public ExprAndDep(T expr, InstancesContainer dependency, LazyString hrText, int line) {
			this.expr = expr;
			this.hrText = hrText;
			this.line = line;

			if (dependency != null) {
				dependencies = new ArrayList<>();
				dependencies.add(dependency);
			}
		}

		/**
		 * A result with no expression is always vacuous. Otherwise it is vacuous only when two
		 * different dependencies resolve to action instances that Utils.isVacuous reports as
		 * vacuous together.
		 */
		public boolean isVacuous() {
			if (expr == null) {
				return true;
			}
			if (dependencies == null || dependencies.isEmpty()) {
				return false;
			}
			for (var i = 0; i < dependencies.size(); i++) {
				var dep1 = dependencies.get(i);
				for (var j = i + 1; j < dependencies.size(); j++) {
					var dep2 = dependencies.get(j);
					// This is an identity check, so the same container listed twice is never
					// compared with itself.
					if (dep1 == dep2) {
						continue;
					}
					// A dependency that is not an action instance is replaced by its parent action
					// instance; one with no parent is skipped.
					var a1 = dep1 instanceof ActionInstance ? (ActionInstance) dep1 : dep1.getParentActionInstance();
					if (a1 == null) {
						continue;
					}
					var a2 = dep2 instanceof ActionInstance ? (ActionInstance) dep2 : dep2.getParentActionInstance();
					if (a2 == null) {
						continue;
					}
					if (Utils.isVacuous(a1, a2)) {
						return true;
					}
				}
			}
			return false;
		}

		public T value() {
			return expr;
		}
	}

	/**
	 * A marker variable carrying a Runnable. toConstraint turns it into a RunnableConstraint
	 * instead of an equality.
	 */
	static class RunnableIntVariable extends IntVariable {
		private Runnable runnable;

		protected RunnableIntVariable(Model model, Runnable runnable) {
			super(model, false, 1);
			this.runnable = runnable;
		}
	}

	/**
	 * An equality with no variables whose post only runs the Runnable, so it acts purely as a side
	 * effect at post time.
	 */
	static class RunnableConstraint extends Equals {
		private Runnable runnable;

		protected RunnableConstraint(Model model, Runnable runnable) {
			super(model, false, new Variable[] {});
			this.runnable = runnable;
		}

		@Override
		public AbstractConstraint post() {
			runnable.run();
			return this;
		}
	}

	protected int line;
	protected ParserPath parserPath;

	protected Expression(int line, ParserPath parserPath) {
		this.line = line;
		this.parserPath = parserPath;
	}

	@Override
	public String toString() {
		return toString(true).toString();
	}

	public int getLine() {
		return line;
	}

	public ParserPath getParserPath() {
		return parserPath;
	}

	public abstract LazyString toString(boolean enclosed);

	public abstract List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap,
			Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope,
			InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex,
			boolean reportEvaluationError);

	@NotNull
	public abstract List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope);

	public static class CspConstraint {
		protected AbstractConstraint constraint;
		protected LazyString hrText;

		public CspConstraint(AbstractConstraint cspConstraint, LazyString hrText) {
			this.constraint = cspConstraint;
			this.hrText = hrText;
		}
	}

	/**
	 * Returns null, not an empty list, when nothing is produced: for scheduling, for ignored
	 * non-rand expressions, and for empty results. Vacuous results are skipped and leave no entry.
	 */
	public static List<CspConstraint> toConstraint(Scenario scenario, Model model, Expression expression,
			Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap,
			InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean ifThenCall, boolean keepClosestToMax,
			int maxTraversalIndex) {

		/*
		 * A scheduling expression is only processed for the side effects of
		 * getExpression; no constraints are returned for it.
		 */
		if (expression instanceof Scheduling) {
			// The caller's keepClosestToMax and maxTraversalIndex are ignored here; fixed values
			// are passed instead.
			expression.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope,
					currentInstanceScope, false, Integer.MAX_VALUE, false);

			return null;
		}

		/*
		 * Constraints on non-rand expressions are ignored with a warning, except for
		 * if/then calls.
		 */
		if (!ifThenCall && !expression.isRand()) {
			ScenarioUtils.printWarning(Utils.append("Ignored constraint on non-rand expression: ", expression), true, expression.line, expression.parserPath);
			return null;
		}
		// Errors are cleared before getExpression so that only errors from this call get reported.
		expression.cleanErrors();
		List<ExprAndDep<IntVariable>> arExprs = expression.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap,
				forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, false);
		if (arExprs == null || arExprs.isEmpty()) {
			return null;
		} else {
			// Inside if/then calls the errors are not reported to the scenario here.
			if (!ifThenCall) {
				List<ExpressionError> errors = expression.getErrors();
				if (errors != null && !errors.isEmpty()) {
					scenario.addSolverExpressionsErrors(errors);
				}
			}

			List<CspConstraint> result = new ArrayList<>(arExprs.size());
			for (ExprAndDep<IntVariable> arExpr : arExprs) {
				AbstractConstraint constraint;

				if (arExpr.isVacuous()) {
					continue;
				}

				// A runnable result must be checked before the ReifBoolVariable and eq paths,
				// because it is not a real constraint.
				if (arExpr.expr instanceof RunnableIntVariable) {
					result.add(new CspConstraint(new RunnableConstraint(model, ((RunnableIntVariable) arExpr.expr).runnable), arExpr.hrText));
					continue;
				}

				if (arExpr.expr instanceof ReifBoolVariable) {
					constraint = ((ReifBoolVariable) arExpr.expr).decompose();
				} else {
					if (!ifThenCall) {
						// Outside if/then the variable is also fixed to the constant 1 before it
						// is equated with 1. Inside if/then it must stay free, since the condition
						// may be false.
						arExpr.expr.setConstant(true).setDomain(new IntDomain(BigInteger.ONE));
						constraint = arExpr.expr.eq(Value.from(BigInteger.ONE, 1, false).intVar(model));
					} else {
						constraint = arExpr.expr.eq(Value.from(BigInteger.ONE, 1, false).intVar(model));
					}
				}
				// Constraints are returned unposted, so the caller decides when and whether to
				// post them.
				constraint.unpost();
				if (cspToReadableTextMap != null) {
					// The loop variable is copied into a final local so the lambda can capture it.
					final var newArExpr = arExpr;
					cspToReadableTextMap.put(constraint, new ConstraintDescriptor.Text(LazyString.create(
							() -> Utils.append("constraint ", Utils.processHrText(newArExpr.hrText.toString()))), arExpr.line, expression.parserPath));
				}

				result.add(new CspConstraint(constraint, arExpr.hrText));
			}

			return result;
		}
	}

	protected int nofBits() {
		return -1;
	}

	public Endianness endianness() {
		return Endianness.LITTLE;
	}

	public abstract boolean isRand();

	public abstract boolean isRuntime();

	public abstract boolean isUninitActionHandle();

	public abstract boolean isIndex();

	public abstract boolean isConstant();

	public abstract List<ExpressionError> getErrors();

	public abstract void cleanErrors();

	/**
	 * Does nothing by default; subclasses may override it.
	 */
	public void evaluateUnintActionHandles(Solver solver) {
	}

	/**
	 * Never returns null or empty. A missing result throws an EvaluationException, with a more
	 * specific message for uninitialized action-handles.
	 */
	protected List<ExprAndDep<Value>> evaluateOperand(Scenario scenario, Expression operand, InstancesContainer currentInstanceScope) {
		List<ExprAndDep<Value>> vars = operand.evaluate(scenario, currentInstanceScope);
		if (vars != null && !vars.isEmpty()) {
			return vars;
		}
		if (operand.isUninitActionHandle()) {
			throw new Solver.EvaluationException(Utils.append("Cannot access attributes of uninitialized action-handle '", operand.toString(false), "'"),
					operand.line, operand.parserPath);
		}
		throw new Solver.EvaluationException(Utils.append("Cannot evaluate '", operand.toString(false), "' expression"), operand.line, operand.parserPath);
	}

	/**
	 * Drops null and vacuous entries; the input list itself is left unchanged.
	 */
	public static <T> List<ExprAndDep<T>> filterVacuous(List<ExprAndDep<T>> values) {
		List<ExprAndDep<T>> result = new ArrayList<>(values.size());
		for (var value : values) {
			if (value == null || value.isVacuous()) {
				continue;
			}
			result.add(value);
		}
		return result;
	}

	/**
	 * A null input gives null. The constraints are gathered in input order.
	 */
	protected ListConstraint toListConstraint(Model model, List<CspConstraint> cspConstraints) {
		if (cspConstraints == null) {
			return null;
		}
		AbstractConstraint[] constraints = new AbstractConstraint[cspConstraints.size()];
		for (int i = 0; i < cspConstraints.size(); i++) {
			constraints[i] = cspConstraints.get(i).constraint;
		}

		return new ListConstraint(model, constraints);
	}

	/**
	 * Joins the readable texts with " & "; an empty list gives "".
	 */
	protected String hrText(List<CspConstraint> cspConstraints) {
		StringBuilder hrText = new StringBuilder();
		boolean isFirst = true;
		for (var cspConstraint : cspConstraints) {
			if (!isFirst) {
				hrText.append(" & ");
			}
			hrText.append(cspConstraint.hrText);
			isFirst = false;
		}
		return hrText.toString();
	}

	/**
	 * Comparison operators are negated directly (for example, LT becomes GTE). Any other
	 * expression is wrapped in NOT, so double negation is not simplified.
	 */
	public static Expression not(Expression expr) {
		if ((expr instanceof Logic) && (((Logic) expr).op == Logic.Operator.EQ)) {
			return new Logic(Logic.Operator.NOT_EQ, ((Logic) expr).left, ((Logic) expr).right, expr.line, expr.parserPath);
		}
		if ((expr instanceof Logic) && (((Logic) expr).op == Logic.Operator.NOT_EQ)) {
			return new Logic(Logic.Operator.EQ, ((Logic) expr).left, ((Logic) expr).right, expr.line, expr.parserPath);
		}
		if ((expr instanceof Logic) && (((Logic) expr).op == Logic.Operator.LT)) {
			return new Logic(Logic.Operator.GTE, ((Logic) expr).left, ((Logic) expr).right, expr.line, expr.parserPath);
		}
		if ((expr instanceof Logic) && (((Logic) expr).op == Logic.Operator.GT)) {
			return new Logic(Logic.Operator.LTE, ((Logic) expr).left, ((Logic) expr).right, expr.line, expr.parserPath);
		}
		if ((expr instanceof Logic) && (((Logic) expr).op == Logic.Operator.LTE)) {
			return new Logic(Logic.Operator.GT, ((Logic) expr).left, ((Logic) expr).right, expr.line, expr.parserPath);
		}
		if ((expr instanceof Logic) && (((Logic) expr).op == Logic.Operator.GTE)) {
			return new Logic(Logic.Operator.LT, ((Logic) expr).left, ((Logic) expr).right, expr.line, expr.parserPath);
		}

		return new Logic(Logic.Operator.NOT, expr, null, expr.line, expr.parserPath);
	}
}
