package ro.evvono.pssdt.model.reflection.elaboration;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.LazyString;
import ro.evvono.pssdt.model.reflection.ExecBlockKind;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.elaboration.util.InstancePath;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;

public abstract class Expression implements Serializable {
	protected int line;
	protected ParserPath parserPath;

	public static class Randomize extends Assign {
		private static final long serialVersionUID = 1L;
		private List<Hid> variables;
		private Expression expression;
		private long seed;
		
		public Randomize(RfStruct rfStructType, List<Hid> variables, Expression expression, int line, ParserPath parserPath) {
			super(null, null, line, parserPath);

			this.variables = variables;
			this.expression = expression;
		}
		
		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> Utils.append("randomize ", variables, " with ", expression)); 
		}
		
		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, 
				InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			// The procedural-rand set is cleared at entry and again in the finally block. The
			// variables named in this statement are the only ones marked as procedurally
			// randomized, and none stay marked after a failure.
			try {
				scenario.clearProceduralRand();
				scenario.initSolverExpressionsErrors();

				// Keyed by instance name, so a variable listed twice, or reached by two paths, is
				// collected and post-solved only once. Insertion order is kept for postSolve.
				Map<String, FieldInstance> fieldInstances = new LinkedHashMap<>();
				
				for (Hid variable : variables) {
					try {
						List<InstancePath> varInstancePaths= variable.getVarInstancePaths(scenario, true, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
						
						for (InstancePath varInstancePath : varInstancePaths) {
							InstancesContainer fieldInstance = varInstancePath.getInstance();
		
							fieldInstances.put(fieldInstance.getName(), (FieldInstance) fieldInstance);
							
							scenario.addProceduralRand(fieldInstance);
							
							// preSolve comes before getVariable so that each instance is ready
							// before its solver variable is created.
							fieldInstance.preSolve();
							fieldInstance.getVariable(model, null, varInstancePath, variableSolverMap, reportEvaluationError);
						}
					}
					catch (Solver.SkipEvaluationException e) {
						ScenarioUtils.printWarning(Utils.append("Cannot evaluate '", expression.toString(false), "' expression (ignored)"), true, expression.line, expression.parserPath);
					}
				}

				// The reusable set is borrowed from a pool and must be returned. The finally block
				// returns it even when constraint application throws.
				Set<InstancesContainer> alreadyVisited = Utils.popReusableSet(InstancesContainer.class);
				try {
					scenario.applyConstraints(model, variableSolverMap, alreadyVisited, fieldInstances, cspToReadableTextMap);
				}
				finally {
					Utils.pushReusableSet(alreadyVisited);
				}
				
				// The inline 'with' constraint is added after the scenario's own constraints, and
				// both go into the same model before one solve.
				ConstraintDescriptor constraintDescriptor = new ConstraintDescriptor(null, expression, true, -1, false);
				constraintDescriptor.apply(scenario, model, variableSolverMap, forallInstanceScope, currentInstanceScope, null, cspToReadableTextMap);
				
				scenario.solver.cspSolve(true, true, false, true, model, variableSolverMap, cspToReadableTextMap, seed);
				
				for (InstancesContainer fieldInstance : fieldInstances.values()) {
					fieldInstance.postSolve();
				}

				// Randomize yields no value of its own. A 32-bit signed zero stands in as the
				// expression result.
				return Collections.singletonList(new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, true).intVar(model), (InstancesContainer) null, toString(true), line));
			}
			finally {
				scenario.clearProceduralRand();
			}
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			Model model = new Model(scenario.getSolver().getMonitor()::isCanceled, scenario.stringVariableMapping);
			Map<String, InstancesContainer.GeneratedVar> variableSolverMap = new LinkedHashMap<>();
			Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap = new IdentityHashMap<>();
			
			ActionInstance parentActionInstance;
			if (currentInstanceScope instanceof ActionInstance) {
				parentActionInstance = (ActionInstance) currentInstanceScope;
			}
			else {
				parentActionInstance = currentInstanceScope.getParentActionInstance();
			}
			
			// The seed comes from the enclosing action instance. When the scope is not an action
			// itself, the nearest parent action is used. Math.min against Long.MAX_VALUE leaves
			// the long unchanged.
			seed = Math.min(Long.MAX_VALUE, parentActionInstance.seed.longValue());
			
			// A fresh model and maps are built for each call, so a randomize statement never sees
			// solver variables from an earlier solve.
			getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, currentInstanceScope, currentInstanceScope, true, -1, true);
			
			return Collections.singletonList(new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, true), (InstancesContainer) null, toString(true), line));
		}
	}

	public static class Unsupported extends Assign {
		private static final long serialVersionUID = 1L;
		
		protected String message;
		
		public Unsupported(String message, int line, ParserPath parserPath) {
			super(null, null, line, parserPath);
			
			this.message = message;
		}
		
		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> Utils.append("Unsupported '", message, "'")); 
		}

		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			// Each use reports the message as an error and yields zero, so evaluation goes on past
			// the unsupported construct.
			ScenarioUtils.printError(message, true, line, parserPath);
			
			return Collections.singletonList(new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, true).intVar(model), (InstancesContainer) null, toString(true), line));
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			ScenarioUtils.printError(message, true, line, parserPath);
			
			return Collections.singletonList(new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, true), (InstancesContainer) null, toString(true), line));
		}
	}
	
	public static class ListExpression extends Expression {
		private static final long serialVersionUID = 1L;
		
		private List<Expression> expressions = new ArrayList<Expression>();
		
		public ListExpression(int line, ParserPath parserPath) {
			super(line, parserPath);
		}
		
		public void addExpression(Expression expression) {
			expressions.add(expression);
		}
		
		public List<Expression> getExpressions() {
			return expressions;
		}
		
		public boolean isEmpty() {
			return expressions.isEmpty();
		}
		
		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> expressions.toString());
		}

		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			List<ExprAndDep<IntVariable>> result = new ArrayList<>();
			
			for (Expression expression : expressions) {
				try {
					List<ExprAndDep<IntVariable>> expr = expression.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
					// A null result from a sub-expression adds nothing. A skipped sub-expression
					// is warned about, and the rest of the list is still translated.
					if (expr == null) {
						continue;
					}
					
					result.addAll(expr);
				}
				catch (Solver.SkipEvaluationException e) {
					ScenarioUtils.printWarning(Utils.append("Cannot evaluate '", expression.toString(false), "' expression (ignored)"), true, expression.line, expression.parserPath);
				}
			}
			
			return result;
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			for (Expression expression : expressions) {
				try {
					expression.evaluate(scenario, currentInstanceScope);
				}
				catch (Solver.SkipEvaluationException e) {
					ScenarioUtils.printWarning(Utils.append("Cannot evaluate '", expression.toString(false), "' expression (ignored)"), true, expression.line, expression.parserPath);
				}
			}
			
			// Sub-expressions run only for their side effects, in list order. Their results are
			// dropped and a null value is returned.
			return Collections.singletonList(new ExprAndDep<>(Value.from(null, -1, false), (InstancesContainer) null, toString(true), line));
		}
		
		/**
		 * A list is reported as random and never as constant, runtime or index, whatever its
		 * elements are.
		 */
		@Override
		public boolean isRand() {
			return true;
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
		public boolean isConstant() {
			return false;
		}

		@Override
		public List<ExpressionError> getErrors() {
			return Utils.collectErrors(expressions);
		}

		@Override
		public void cleanErrors() {
			Utils.cleanErrors(expressions);
		}

		@Override
		public void evaluateUnintActionHandles(Solver solver) {
			for (Expression expression : expressions) {
				expression.evaluateUnintActionHandles(solver);
			}
		}
	}

	public static class Super extends Assign {
		private static final long serialVersionUID = 1L;
		
		private ExecBlockKind execKind;
		private Id superId;

		public Super(Id superId, ExecBlockKind execKind, int line, ParserPath parserPath) {
			super(null, null, line, parserPath);
			
			this.execKind = execKind;
			this.superId = superId;
		}
		
		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> "super"); 
		}
		
		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			RfStruct rfStructType = (RfStruct) Utils.getAssociatedType(superId.rfField);
			if (rfStructType == null) {
				throw new Solver.EvaluationException(Utils.append("Fail to evaluate '", toString(false), "'"), line, parserPath);
			}
			 
			ListExpression superExpr = new ListExpression(line, parserPath);
			
			// The exec statements of the super type for the same exec kind are run in the current
			// scope. A missing or empty descriptor set runs nothing and yields a null value.
			Scenario.ExecDescriptors superExecDescriptors = scenario.getExecDescriptors(rfStructType, execKind);
			if (superExecDescriptors != null) {
				if (!superExecDescriptors.descriptors.isEmpty()) {
					for (ConstraintDescriptor.ExecStmtDescriptor superExecDescriptor : superExecDescriptors.descriptors) {
						superExpr.addExpression(superExecDescriptor.expression);
					}
				}
			}
			
			return superExpr.evaluate(scenario, currentInstanceScope);
		}
	}
	
	public static class Assign extends Expression {
		private static final long serialVersionUID = 1L;
		
		private Expression left;
		private Expression right;

		public Assign(Expression leftExpr, Expression right, int line, ParserPath parserPath) {
			super(line, parserPath);
			
			this.left = leftExpr;
			this.right = right;
		}
		
		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> Utils.append(left.toString(), " = ", right.toString())); 
		}
		
		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			// Assignments are procedural statements. Turning one into a solver expression is an
			// error; Randomize and Unsupported override this method.
			throw new UnsupportedOperationException();
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			try {
				scenario.debugBeginEvaluate(this, currentInstanceScope);

				// HID for the left expression
				Hid leftHid = null;
				if (left instanceof Hid) {
					leftHid = (Hid) left;
				}
				else if (left instanceof BitSlice && ((BitSlice) left).expression instanceof Hid) {
					leftHid = (Hid) ((BitSlice) left).expression;
				}
				else {
					throw new Solver.EvaluationException(Utils.append("Unsupported assign expression '", left.toString(false), "'"), line, parserPath);
				}
				
				// left operand
				List<InstancePath> leftInstancePath = leftHid.getVariablesPaths(scenario, false, currentInstanceScope, false, Integer.MAX_VALUE);
				// Assignment needs exactly one target. A path that resolves to none or to several
				// instances is an error, not a broadcast.
				if (leftInstancePath == null || leftInstancePath.size() != 1) {
				    if (leftHid.isUninitActionHandle()) {
						throw new Solver.EvaluationException(Utils.append("Cannot access attributes of uninitialized action-handle '", left.toString(false), "'"), line, parserPath);
				    }
					throw new Solver.EvaluationException(Utils.append("Cannot evaluate '", left.toString(false), "' expression"), line, parserPath);
				}

				InstancesContainer leftInstance = leftInstancePath.get(0).getInstance();
				
				// right operand
				List<ExprAndDep<Value>> rightResult = right.evaluate(scenario, currentInstanceScope);
				// The right-hand side must yield exactly one value. List-valued results are
				// rejected here.
				if (rightResult == null || rightResult.size() != 1) {
					throw new Solver.EvaluationException(Utils.append("Cannot evaluate '", right.toString(false), "' expression (RHS)"), line, parserPath);
				}

				Value rightValue = bitSlice(scenario, currentInstanceScope, leftInstance, rightResult.get(0).expr);
				// A null value ends the assignment with the left field left unchanged.
				if (Value.isNull(rightValue)) {
					return Collections.singletonList(new ExprAndDep<>(Value.from(null, -1, false), (InstancesContainer) null, toString(true), line));
				}
				
				// set right value to left operand
				if (Value.isReference(rightValue) && rightValue.getRefValue().isCollectionType()) {
					leftInstance.deepCopy(Utils.unwrapReferenceInstance(rightValue.getRefValue()), line, parserPath);
				}
				else if (Value.isValueCopyAssignment(rightValue)) {
					leftInstance.deepCopy(Utils.unwrapReferenceInstance(rightValue.getRefValue()), line, parserPath);
				}
				else {
					leftInstance.setVariableValue(rightValue);
				}
			}
			catch (Solver.EvaluationException e) {
				ScenarioUtils.print(e.getErrorMessage(scenario, line, parserPath));
				throw new Solver.InterruptException();
			}
			catch (Solver.SkipEvaluationException e) {
				ScenarioUtils.printWarning(Utils.append("Cannot evaluate '", toString(false), "' expression (ignored)"), true, line, parserPath);
			}
			finally {
				scenario.debugFinishEvaluate(this, currentInstanceScope);
			}
			
			return Collections.singletonList(new ExprAndDep<>(Value.from(null, -1, false), (InstancesContainer) null, toString(true), line));
		}

		/**
		 * This returns the value to store in the whole left field. For a plain Hid it is the right
		 * value unchanged. For a bit slice, the slice bits come from the right value and the other
		 * bits from the field's current value.
		 */
		private Value bitSlice(Scenario scenario, InstancesContainer currentInstanceScope, InstancesContainer leftInstance, Value rightValue) {
			if (!(left instanceof BitSlice)) {
				return rightValue;
			}

			Value leftValue = leftInstance.getVariableValue();
				
			// Slice bounds are evaluated on every assignment and must fit in an int; intValueExact
			// throws ArithmeticException for a bound outside the int range.
			int leftBit = ((BitSlice)left).leftRange.evaluate(scenario, currentInstanceScope).get(0).expr.getIntValue().intValueExact();
			int rightBit = ((BitSlice)left).rightRange.evaluate(scenario, currentInstanceScope).get(0).expr.getIntValue().intValueExact();
			
			// The slice width does not depend on bound order, so [7:4] and [4:7] are both 4 bits
			// wide.
			int nofSliceBits = Math.abs(leftBit - rightBit) + 1;
			int nofBits = ((BitSlice)left).expression.nofBits();
			
			// An ascending slice such as [0:3] counts bits from the most significant end. It is
			// mapped onto descending positions. For an 8-bit field, [0:3] becomes leftBit = 8 - 3
			// - 1 = 4 and rightBit = 4 + 4 - 1 = 7, which is bits 7..4.
			if (leftBit < rightBit) {
				// The remapping needs the declared width of the field, so a field whose width is
				// unknown (negative) cannot take an ascending slice.
				if (nofBits < 0) {
					throw new UnsupportedOperationException();
				}
				
				leftBit = nofBits - rightBit - 1;
				rightBit = leftBit + nofSliceBits - 1;
			}

			BigInteger rightIntValue = rightValue.getIntValue();
			BigInteger leftIntValue = leftValue.getIntValue();

			// shift right value bits onto the left value
			rightIntValue = rightIntValue.shiftLeft(Math.min(leftBit, rightBit));

			// keep the rest of the unsliced bits
			for (int i = 0; i < leftIntValue.bitLength(); i++) {
				if (i < Math.min(leftBit, rightBit) || i > Math.max(leftBit, rightBit)) {
					if (leftIntValue.testBit(i)) {
						rightIntValue = rightIntValue.setBit(i);
					}
				}
			}
			
			// The result always has the full field width and is unsigned, whatever the signedness
			// of the right-hand side.
			return Value.from(rightIntValue, nofBits, false);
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
		public boolean isConstant() {
			return false;
		}

		@Override
		public List<ExpressionError> getErrors() {
			return Utils.collectErrors(left, right);
		}

		@Override
		public void cleanErrors() {
			Utils.cleanErrors(left, right);
		}

		@Override
		public void evaluateUnintActionHandles(Solver solver) {
			if (left != null) {
				left.evaluateUnintActionHandles(solver);
			}
			if (right != null) {
				right.evaluateUnintActionHandles(solver);
			}
		}
	}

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
		
		/**
		 * Logging always ends by throwing SolverException, so callers must not expect control to
		 * return.
		 */
		public void logMessage() {
			ScenarioUtils.logError(message, line, parserPath);
			
			throw new Solver.SolverException();
		}
	}
	
	public static class ExpressionWarning extends ExpressionError {
		public ExpressionWarning(String message, int line, ParserPath parserPath) {
			super(message, line, parserPath);
		}
		
		@Override
		public void printMessage() {
			ScenarioUtils.printWarning(message, true, line, parserPath);
		}
		
		/**
		 * Like the error version, this logs the warning and then always throws SolverException.
		 */
		@Override
		public void logMessage() {
			ScenarioUtils.logWarning(message, line, parserPath);

			throw new Solver.SolverException();
		}
	}
}
