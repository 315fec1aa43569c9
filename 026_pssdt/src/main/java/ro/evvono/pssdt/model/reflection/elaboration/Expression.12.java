package ro.evvono.pssdt.model.reflection.elaboration;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.BoolVariable;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.LazyString;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;

public abstract class Expression implements Serializable {
	
	protected int line;
	protected ParserPath parserPath;
	
	
	public static class ExpressionError {
		protected int line;
		protected ParserPath parserPath;
		protected String message;
		public ExpressionError(String message, int line, ParserPath parserPath){
			this.message = message;
			this.line = line;
			this.parserPath = parserPath;			
		}
		public String getMessage() {
			return message;
		}
		public void printMessage() {
			ScenarioUtils.printError(this.message, true, this.line, this.parserPath);
		}
		/**
		 * Logging always ends by throwing SolverException, so callers must not expect control to
		 * return. printMessage only reports the error.
		 */
		public void logMessage() {
			ScenarioUtils.logError(this.message, this.line, this.parserPath);
			throw new Solver.SolverException();
		}
	}
	public static class ExpressionWarning extends ExpressionError {
		public ExpressionWarning(String message, int line, ParserPath parserPath){
			super(message, line, parserPath);
		}
		public void printMessage() {
			ScenarioUtils.printWarning(this.message, true, this.line, this.parserPath);
		}
		/**
		 * Throws as well, so a logged warning also aborts solving, just like an error.
		 */
		public void logMessage() {
			ScenarioUtils.logWarning(this.message, this.line, this.parserPath);
			throw new Solver.SolverException();
		}
	}
	
	public static class Disable extends Expression {
		private static final long serialVersionUID = 1L;
		
		private Hid hid;

		public Disable(Hid hid, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.hid = hid;
		}
		
		public LazyString toString(boolean enclosed) {
			return null;
		}

		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model,
				Map<String, InstancesContainer.GeneratedVar> variableSolverMap, 
				Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap,
				InstancesContainer forallInstanceScope,
				InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, 
				boolean reportEvaluationError) {
			List<ExprAndDep<IntVariable>> hidVars = hid.getExpression(scenario, model,
					variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex,
					reportEvaluationError);
			// Null or empty results from the handle give null, the same as other expressions that
			// produce no constraints.
			if ((hidVars == null) || hidVars.isEmpty()) { return null; } 
			List<ExprAndDep<IntVariable>> result = new ArrayList<>();
			for (ExprAndDep<IntVariable> hidVar: hidVars)  
			{
				// Vacuous entries are dropped, so a handle that resolves only to vacuous results
				// yields an empty list rather than null.
				if (hidVar.isVacuous()) { continue; }
				result.add( new ExprAndDep<IntVariable>(hidVar.expr.dsbl().reify(), 
						hidVar.dependencies, 
						LazyString.create(() -> Utils.append("disable ", hidVar.hrText)), line));
			}
			return result; 
		}

		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			throw new UnsupportedOperationException();
		}

		public boolean isRand() {
			return true;
		}
		public boolean isRuntime() {
			return false;
		}
		public boolean isUninitActionHandle() {
			return false;
		}
		public boolean isIndex() {
			return false;
		}
		public boolean isConstant() {
			return false;
		}
		public List<ExpressionError> getErrors() {
			return hid.getErrors();
		}
		public void cleanErrors() {
			hid.cleanErrors();
		}

	}
	public static class Imply extends Logic {
		private static final long serialVersionUID = 1L;
		public Imply(Expression condition, Expression expr, int line, ParserPath parserPath) {
			super(Operator.IMPLY, condition, expr, line, parserPath);
		}
	}
	public static class IfThenElse extends Logic {
		private static final long serialVersionUID = 1L;
		public IfThenElse(Expression condExpr, Expression thenExpr, Expression elseExpr, int line, ParserPath parserPath) {
			// Encodes if/else as (cond -> then) AND (cond OR else): when cond is false the first
			// part holds trivially, and the second part forces else.
			super(Operator.AND, new Logic(Operator.IMPLY, condExpr, thenExpr, TextKind.IF_ELSE, line, parserPath),
					new Logic(Operator.OR, condExpr, elseExpr, TextKind.IF_ELSE, line, parserPath), TextKind.IF_ELSE, line, parserPath);
		}
	}
	public static class Conditional extends Expression { // Conditional expression
		private static final long serialVersionUID = 1L;
		private Expression condExpr;
		private Expression trueExpr;
		private Expression falseExpr;

		public Conditional(Expression condExpr, Expression trueExpr, Expression falseExpr, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.condExpr = condExpr;
			this.trueExpr = trueExpr;
			this.falseExpr = falseExpr;
		}

		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> {
				String result = Utils.append(condExpr.toString(), " ? ", trueExpr.toString(false), " : ", falseExpr.toString(false));
				return enclosed ? Utils.append("(", result, ")") : result;
			});
		}

		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			List<ExprAndDep<Value>> condCstrs = condExpr.evaluate(scenario, currentInstanceScope);
			// A condition with no results yields a single error value rather than null, so callers
			// always get a one-element list to report.
			if ((condCstrs == null) || condCstrs.isEmpty()) { 
				return Collections.singletonList( // ERROR
						new ExprAndDep<Value>(Value.errorValue(Utils.append("*** Error: Cannot evaluate '", 
								condExpr.toString(false), "' expression"), line, parserPath), (InstancesContainer) null, toString(true), line));
			}

			// Only an integer value exactly equal to one picks the true branch. Any other value,
			// including non-integer or vacuous results, falls through to the false branch.
			for (ExprAndDep<Value> condCstr : condCstrs) 
				if ( Value.isInteger(condCstr.expr) && (!condCstr.isVacuous()) && (condCstr.expr.getIntValue().equals(BigInteger.ONE)))
					return trueExpr.evaluate(scenario, currentInstanceScope);
			
			return falseExpr.evaluate(scenario, currentInstanceScope);
		}	
		
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, 
				Map<String, InstancesContainer.GeneratedVar> variableSolverMap,
				Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, 
				InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, 
				boolean reportEvaluationError)  {
			List<ExprAndDep<IntVariable>> condVars = condExpr.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, 
					forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
			List<ExprAndDep<IntVariable>> trueCondVars = trueExpr.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, 
					forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
			List<ExprAndDep<IntVariable>> falseCondVars = falseExpr.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, 
					forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
			IntVariable zero = model.getCachedConstant(false, 1, BigInteger.ZERO);
			List<ExprAndDep<IntVariable>> result = new ArrayList<>();

			// All three branches are turned into solver expressions up front, and one mux is built
			// for every combination of non-vacuous results. Two results each would give 2*2*2 = 8
			// entries; if any branch yields only vacuous or null entries, the result is empty.
			for (ExprAndDep<IntVariable> condVar: condVars) {
				if ((condVar == null) || condVar.isVacuous()) { continue; }
				for (ExprAndDep<IntVariable> trueCondVar: trueCondVars) {
					if ((trueCondVar == null) || trueCondVar.isVacuous()) { continue; }
					for (ExprAndDep<IntVariable> falseCondVar: falseCondVars) { 
						if ((falseCondVar == null) || falseCondVar.isVacuous()) { continue; }
						// A condition that is not already boolean is turned into one by comparing
						// it with the cached constant zero, so any nonzero value selects the true
						// branch.
						IntVariable temp = ((condVar.expr instanceof BoolVariable) ? (BoolVariable) condVar.expr : condVar.expr.ne(zero).reify())
								.mux(trueCondVar.expr, falseCondVar.expr);
						LazyString hrText = LazyString.create(() -> Utils.append(Utils.processHrText(condVar.hrText.toString()), " ? ", 
								Utils.processHrText(trueCondVar.hrText.toString()), " : ", Utils.processHrText(falseCondVar.hrText.toString())));
						result.add(new ExprAndDep<IntVariable>(temp, condVar.dependencies, trueCondVar.dependencies, falseCondVar.dependencies, 
								hrText, line));
					}
				}
			}
			return result;
		}

		public boolean isRand() {
			return true;
		}
		public boolean isRuntime() {
			return condExpr.isRuntime() || falseExpr.isRuntime();
		}
		public boolean isUninitActionHandle() {
			return false;
		}
		public boolean isIndex() {
			return false;
		}
		public boolean isConstant() {
			return false;
		}
		public void evaluateUnintActionHandles(Solver solver) {
			if (condExpr != null) condExpr.evaluateUnintActionHandles(solver);
			if (trueExpr != null) trueExpr.evaluateUnintActionHandles(solver);
			if (falseExpr != null) falseExpr.evaluateUnintActionHandles(solver);
		}
		public List<ExpressionError> getErrors() {
			return Utils.collectErrors(condExpr, trueExpr, falseExpr);
		}
		public void cleanErrors() {
			Utils.cleanErrors(condExpr, trueExpr, falseExpr);
		}
	}

	public static class Unique extends InRange {
		private static final long serialVersionUID = 1L;
		private List<Expression> uniques = new ArrayList<>();
		public Unique(int line, ParserPath parserPath) {
			super(null, line, parserPath);
		}

		/**
		 * A unique entry is a single expression. It may arrive with a null right side or with the
		 * same object on both sides; a real two-sided range is an internal error and interrupts
		 * solving.
		 */
		public void addInRange(Expression left, Expression right) {
			if ((left != null) && ((right == null) || (left == right)))
				uniques.add(left);
			else {
				ScenarioUtils.print("*** Error: Internal error UNQ_1");
				throw new Solver.InterruptException();
			}
		}

		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, 
				Map<String, InstancesContainer.GeneratedVar> variableSolverMap,
				Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, 
				InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, 
				boolean reportEvaluationError) {
			// Builds pairwise NOT_EQ constraints for every i<j pair, so n items give n*(n-1)/2
			// constraints. For example, 4 items give 6. Fewer than two items give no constraints,
			// and null is returned.
			ListExpression uniqueExpr = new ListExpression(maxTraversalIndex, parserPath);
			for (int i = 0; i < uniques.size(); ++i) {
				Expression first = uniques.get(i);
				for (int j = i + 1; j < uniques.size(); ++j) {
					Expression second = uniques.get(j);
					uniqueExpr.addExpression(new Logic(Logic.Operator.NOT_EQ, first, second, line, parserPath));
				}
			}
			if (uniqueExpr.getExpressions().isEmpty()) return null;

			List<ExprAndDep<IntVariable>> result = uniqueExpr.getExpression(scenario, model, 
					variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, 
					reportEvaluationError);
			
			return result;
		}
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> uniques.toString());
		}
		public boolean isRand() {
			for (Expression expression : uniques)
				if (!expression.isRand())
					return false;
			return true;
		}
		
		public boolean isUninitActionHandle() {
			for (Expression expression : uniques)
				if (expression.isUninitActionHandle())
					return true;
			return false;
		}
		public boolean isIndex() {
			return false;
		}
		public void evaluateUnintActionHandles(Solver solver) {
			for (Expression expression : uniques)
				expression.evaluateUnintActionHandles(solver);
		}
		public List<ExpressionError> getErrors() {
			return Utils.collectErrors(uniques);
		}
		public void cleanErrors() {
			Utils.cleanErrors(uniques);
		}
	}
	public static class InRange extends Expression {
		private static final long serialVersionUID = 1L;
		/**
		 * Identity sentinel for an open bound: it is compared with == only, so its stored value of
		 * zero is never read as a bound.
		 */
		private static final Expression INFINITY = new IntExpression("INFINITY", BigInteger.ZERO, true, -1, null);
		protected Expression inVarExpr;
		protected Logic inRangeExpr;
		private Expression lowerBoundExpr;
		private Expression upperBoundExpr;
		private ExpressionWarning evaluationWarning;
		
		public InRange(Expression inVarExpr, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.inVarExpr = inVarExpr;
		}

		public void addInRange(Expression leftExpr, Expression rightExpr) {
			lowerBoundExpr = getMinOrMaxExpr(Arith.Operator.MIN, lowerBoundExpr, leftExpr);
			upperBoundExpr = getMinOrMaxExpr(Arith.Operator.MAX, upperBoundExpr, rightExpr);

			// Only the first reversed literal sub-range is recorded; later ones keep the earlier
			// warning. A reversed pair such as [5..2] still adds its sub-range, which no value can
			// satisfy.
			if ((leftExpr != rightExpr) && (leftExpr instanceof IntExpression) && (rightExpr instanceof IntExpression) && (evaluationWarning == null) && 
					((IntExpression) leftExpr).intValue.compareTo(((IntExpression) rightExpr).intValue) > 0)
				evaluationWarning = new ExpressionWarning(Utils.append("Lower-bound bigger than upper-bound in sub-range [",  
							leftExpr, "..", rightExpr, "] (zero length sub-range)"), leftExpr.line, leftExpr.parserPath);

			Logic inRangeSubExpr;
			// Identity check, not equality: a single value is passed as the same object on both
			// sides and becomes an EQ test instead of a GTE/LTE pair.
			if ((leftExpr != null) && (rightExpr != null) && (leftExpr == rightExpr))
				inRangeSubExpr = new Logic(Logic.Operator.EQ, inVarExpr, leftExpr, (inRangeExpr == null) ? Logic.TextKind.IN_TEXT : Logic.TextKind.RHS_TEXT,
						line, parserPath);
			else if ((leftExpr != null) && (rightExpr != null))
				inRangeSubExpr = new Logic(Logic.Operator.AND, new Logic(Logic.Operator.GTE, inVarExpr, leftExpr, 
						(inRangeExpr == null) ? Logic.TextKind.IN_TEXT : Logic.TextKind.RHS_TEXT, line, parserPath),
						new Logic(Logic.Operator.LTE, inVarExpr, rightExpr, Logic.TextKind.RHS_TEXT, line, parserPath), 
						Logic.TextKind.RANGE_TEXT, line, parserPath);
			else if ((leftExpr != null) && (rightExpr == null))
				inRangeSubExpr = new Logic(Logic.Operator.GTE, inVarExpr, leftExpr, (inRangeExpr == null) ? Logic.TextKind.IN_TEXT : Logic.TextKind.RHS_RANGE_TEXT,
						line, parserPath);
			else if ((leftExpr == null) && (rightExpr != null))
				inRangeSubExpr = new Logic(Logic.Operator.LTE, inVarExpr, rightExpr, (inRangeExpr == null) ? Logic.TextKind.IN_TEXT : Logic.TextKind.RHS_RANGE_TEXT,
						line, parserPath);
			else
				throw new UnsupportedOperationException();

			// Sub-ranges accumulate left to right as a chain of ORs, so after the first call the
			// top node's operator is OR, which is what getExpression checks before adding the
			// outer bound filters.
			inRangeExpr = (inRangeExpr == null) ? inRangeSubExpr : new Logic(Logic.Operator.OR, inRangeExpr, inRangeSubExpr, Logic.TextKind.COMMA_TEXT,
					line, parserPath);
		}
		
		/**
		 * Once either bound of any sub-range is open, the running bound stays INFINITY for good,
		 * so no outer filter is added on that side. Two integer literals fold directly, for
		 * example min(3, 1) gives 1; otherwise an Arith MIN or MAX node is built.
		 */
		private final Expression getMinOrMaxExpr(Arith.Operator op, Expression minMaxExpr, Expression expr) {
			if (minMaxExpr == INFINITY) return INFINITY;
			if (expr == null) return INFINITY;
			if (minMaxExpr == null) return expr;
			if ((op == Arith.Operator.MIN) && (minMaxExpr instanceof IntExpression) && (expr instanceof IntExpression)) 
				return ((IntExpression) minMaxExpr).min((IntExpression) expr);
			if ((op == Arith.Operator.MAX) && (minMaxExpr instanceof IntExpression) && (expr instanceof IntExpression))
				return ((IntExpression) minMaxExpr).max((IntExpression) expr);
			return new Arith(op, minMaxExpr, expr, line, parserPath);
		}

		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			// The reversed-bound warning is printed on every evaluation, not just once.
			if (evaluationWarning != null) evaluationWarning.printMessage();
			List<ExprAndDep<Value>> value = inRangeExpr.evaluate(scenario, currentInstanceScope);
			return value;
		}


		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, 
				Map<String, InstancesContainer.GeneratedVar> variableSolverMap,
				Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, 
				InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, 
				boolean reportEvaluationError) {
			// Printed again here, so a model that is both evaluated and solved reports the warning
			// twice.
			if (evaluationWarning != null) evaluationWarning.printMessage();
			Expression rangeExpr = inRangeExpr;
			
			// With several sub-ranges, the overall min lower bound and max upper bound are ANDed
			// in front of the OR chain. For example, [1..3, 7..9] also gets x >= 1 and x <= 9.
			if (inRangeExpr.op == Logic.Operator.OR) 
				// If we have more than 1 range boundaries, filter extreme values
			{ 
				if ((lowerBoundExpr != null) && (lowerBoundExpr != INFINITY))
					rangeExpr = new Logic(Logic.Operator.AND, new Logic(Logic.Operator.GTE, inVarExpr, lowerBoundExpr, line, parserPath),
							rangeExpr, Logic.TextKind.RHS_TEXT, line, parserPath);
				if ((upperBoundExpr != null) && (upperBoundExpr != INFINITY))
					rangeExpr = new Logic(Logic.Operator.AND, new Logic(Logic.Operator.LTE, inVarExpr, upperBoundExpr, line, parserPath),
							rangeExpr, Logic.TextKind.RHS_TEXT, line, parserPath);
			}
			List<ExprAndDep<IntVariable>> vars = rangeExpr.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, 
					forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
			if ((vars == null) || vars.isEmpty()) { return null; } 
			List<ExprAndDep<IntVariable>> result = new ArrayList<>(vars.size());
			// Each result keeps its solver variable and dependencies; only the readable text gets
			// a closing "])" appended.
			for (ExprAndDep<IntVariable> rangeVar: vars)  
				result.add(new ExprAndDep<IntVariable>((IntVariable) rangeVar.expr, rangeVar.dependencies, 
						LazyString.create(() -> Utils.append(rangeVar.hrText, "])")), line));
			return result; 
		}

		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> {
				String result = Utils.append(inVarExpr.toString(), " in [", inRangeExpr.toString(false), "]");
				return enclosed ? Utils.append("(", result, ")") : result;
			});
		}
		
		public String getRangeHrText() {
			String result = Utils.append("[", inRangeExpr.toString(false), "]");
			return result;
		}

		public boolean isRand() {
			return inVarExpr.isRand();
		}
		public boolean isRuntime() {
			return inVarExpr.isRuntime();
		}
		public boolean isUninitActionHandle() {
			return inVarExpr.isUninitActionHandle();
		}
		public boolean isIndex() {
			return inVarExpr.isIndex();
		}
		public void evaluateUnintActionHandles(Solver solver) {
			if (inVarExpr != null) inVarExpr.evaluateUnintActionHandles(solver);
			if (inRangeExpr != null) inRangeExpr.evaluateUnintActionHandles(solver);
		}
		public List<ExpressionError> getErrors() {
			return inVarExpr.getErrors();
		}
		public void cleanErrors() {
			inVarExpr.cleanErrors();
		}
		public boolean isConstant() {
			return true;
		}
	}
	
}
