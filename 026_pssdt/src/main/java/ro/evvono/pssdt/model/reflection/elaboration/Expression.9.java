package ro.evvono.pssdt.model.reflection.elaboration;

import antlr.RecognitionException;
import antlr.collections.AST;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.LazyString;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;
import ro.evvono.pssdt.parser.ModelWalker;

public abstract class Expression implements Serializable {
	protected int line;
	protected ParserPath parserPath;

	/**
	 * Control-flow signal that carries a function's return value up through the enclosing
	 * statements; the value is transient, so it is dropped if the exception is serialized.
	 */
	public static class ReturnException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		private final transient List<ExprAndDep<Value>> value;

		/**
		 * Returning null skips stack capture, which keeps throwing cheap; these exceptions steer
		 * evaluation and are never meant to be reported as faults.
		 */
		@Override
		public synchronized Throwable fillInStackTrace() {
			return null;
		}

		public ReturnException(List<ExprAndDep<Value>> value) {
			this.value = value;
		}

		public List<ExprAndDep<Value>> getReturnValue() {
			return value;
		}
	}

	/**
	 * Thrown by a break statement and caught by the innermost WhileAssign or ForeachAssign, which
	 * then leaves its loop.
	 */
	public static class BreakException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		@Override
		public synchronized Throwable fillInStackTrace() {
			return null;
		}
	}

	/**
	 * Thrown by a continue statement; the enclosing loop catches it and goes on to its next
	 * iteration.
	 */
	public static class ContinueException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		@Override
		public synchronized Throwable fillInStackTrace() {
			return null;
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
		 * Logs the error and then always throws SolverException, so callers do not resume after
		 * this call.
		 */
		public void logMessage() {
			ScenarioUtils.logError(message, line, parserPath);
			throw new Solver.SolverException();
		}
	}

	/*------------------------ STATEMENTS -------------------------------------*/

	public static class MethodCall extends Assign {
		private ListExpression bodyExpressionList;

		private transient RfMethod rfMethod;

		private final ComponentInstance getParentComponentInstance(
				InstancesContainer instancesContainer) {
			return (instancesContainer instanceof ComponentInstance) ? (ComponentInstance) instancesContainer
					: instancesContainer.getParentComponentInstance();
		}

		/**
		 * Parses the method body once and caches it, so later calls reuse the same ListExpression
		 * instead of walking the AST again.
		 */
		private final ListExpression getCachedMethodBodyExpressionList(
				Solver solver, AST proceduralAST, ParserPath parserPath)
				throws RecognitionException {
			if (bodyExpressionList != null) {
				return bodyExpressionList;
			}

			ModelWalker modelWalker = new ModelWalker(solver, parserPath);
			bodyExpressionList = modelWalker
					.procedural_function_call(proceduralAST);

			return bodyExpressionList;
		}

		/**
		 * rfMethod is transient and is stored as an integer key; readObject must read it back in
		 * the same position.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			int key = ScenarioUtils.getKeyOfRf(rfMethod);
			out.writeInt(key);
		}

		private void readObject(ObjectInputStream in) throws IOException,
				ClassNotFoundException {
			in.defaultReadObject();
			int key = in.readInt();
			rfMethod = (RfMethod) ScenarioUtils.getRfOfKey(key);
		}

		// Rethrows any throwable without declaring it.
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException rethrow$(
				Throwable thrown) throws T {
			throw (T) thrown;
		}
	}

	public static class WhileAssign extends Assign {
		private static final long serialVersionUID = 1L;
		private Expression expression;
		private Expression bodyExpression;
		private boolean isRepeatWhile;
		private transient RfStruct rfStructType;

		public WhileAssign(RfStruct rfStructType, Expression expression,
				Expression bodyExpression, boolean isRepeatWhile, int line,
				ParserPath parserPath) {
			super(null, null, line, parserPath);
			this.expression = expression;
			this.bodyExpression = bodyExpression;
			this.isRepeatWhile = isRepeatWhile;
			this.rfStructType = rfStructType;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> Utils.append("while/repeat (",
					expression.toString(), ")"));
		}

		/**
		 * The condition is evaluated on every pass. The plain while form exits before the body
		 * when it is zero; the repeat-while form always runs the body first and tests afterwards.
		 */
		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario,
				InstancesContainer currentInstanceScope) {
			try {
				Solver solver = scenario.getSolver();
				int nofRepeats = 0;
				while (true) {
					try {
						scenario.debugBeginEvaluate(this, currentInstanceScope);

						List<ExprAndDep<Value>> value = expression.evaluate(
								scenario, currentInstanceScope);
						// The condition must produce exactly one value; anything else is reported
						// and stops the evaluation.
						if ((value == null) || (value.size() != 1)) {
							throw new Solver.EvaluationException(
									Utils.append("Cannot evaluate '",
											expression.toString(false),
											"' expression"), line, parserPath);
						}

						if (!isRepeatWhile
								&& isEqualsZero(value.get(0).expr
										.getIntValue())) {
							break;
						}

						// Once CONFIG_REPEAT_LIMIT iterations have run, the loop stops with a
						// warning rather than an error. For example, with a limit of 1000 the body
						// runs at most 1000 times.
						if (nofRepeats >= solver.CONFIG_REPEAT_LIMIT) {
							ScenarioUtils.logWarning(
									Utils.append("Repeat count ", nofRepeats,
											" exceeds ",
											solver.CONFIG_REPEAT_LIMIT,
											". Limited to ",
											solver.CONFIG_REPEAT_LIMIT, "."),
									line, parserPath);
							break;
						}
						nofRepeats++;

						// Checked on each pass so that a long or endless loop can still be
						// cancelled.
						solver.checkInterrupted();

						try {
							if (bodyExpression != null) {
								bodyExpression.evaluate(scenario,
										currentInstanceScope);
							}
						} catch (BreakException e) {
							break;
						} catch (ContinueException e) {
							// Continue skips the repeat-while exit test below and goes straight
							// back to evaluating the condition.
							continue;
						}

						if (isRepeatWhile
								&& isEqualsZero(value.get(0).expr
										.getIntValue())) {
							break;
						}
					} finally {
						scenario.debugFinishEvaluate(this, currentInstanceScope);
					}
				} // while
			} catch (Solver.EvaluationException e) {
				ScenarioUtils.print(
						e.getErrorMessage(scenario, line, parserPath));
				throw new Solver.InterruptException();
			} catch (ReturnException e) {
				throw e;
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}

			// Statements produce no value; callers get a single null-valued placeholder with width
			// -1.
			return Collections.singletonList(new ExprAndDep<Value>(
					Value.from(null, -1, false), (InstancesContainer) null,
					toString(true), line));
		}

		/**
		 * A null integer counts as zero, so a condition without an integer value ends the loop.
		 */
		private boolean isEqualsZero(BigInteger value) {
			if ((value != null) && (!value.equals(BigInteger.ZERO))) {
				return false;
			} else {
				return true;
			}
		}

		/**
		 * The key is written here and read back in readObject at the same position; both methods
		 * must keep the same order.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			int key = ScenarioUtils.getKeyOfRf(rfStructType);
			out.writeInt(key);
		}

		private void readObject(ObjectInputStream in) throws IOException,
				ClassNotFoundException {
			in.defaultReadObject();
			int key = in.readInt();
			rfStructType = (RfStruct) ScenarioUtils.getRfOfKey(key);
		}

		@Override
		public void evaluateUnintActionHandles(Solver solver) {
			expression.evaluateUnintActionHandles(solver);
		}

		@Override
		public List<ExpressionError> getErrors() {
			return Utils.collectErrors(expression, bodyExpression);
		}
	}

	public static class IfAssign extends Assign {
		private static final long serialVersionUID = 1L;
		private Expression ifExpr;
		private Expression thenExpr;
		private Expression elseExpr;

		public IfAssign(Expression expression, Expression thenExpr,
				Expression elseExpr, int line, ParserPath parserPath) {
			super(null, null, line, parserPath);
			ifExpr = expression;
			this.thenExpr = thenExpr;
			this.elseExpr = elseExpr;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> Utils.append("if (", ifExpr.toString(),
					")"));
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario,
				InstancesContainer currentInstanceScope) {
			try {
				scenario.debugBeginEvaluate(this, currentInstanceScope);
				List<ExprAndDep<Value>> value = ifExpr.evaluate(scenario,
						currentInstanceScope);
				if ((value == null) || (value.size() != 1)) {
					throw new Solver.EvaluationException(
							Utils.append("Cannot evaluate '", ifExpr.toString(false),
									"' expression"), line, parserPath);
				}
				// Any non-zero value selects the then branch; a missing else branch simply does
				// nothing.
				boolean ifBranch = !value.get(0).expr.getIntValue()
						.equals(BigInteger.ZERO);
				Expression expression = ifBranch ? thenExpr : elseExpr;
				if (expression != null) {
					expression.evaluate(scenario, currentInstanceScope);
				}
			} catch (Solver.EvaluationException e) {
				ScenarioUtils.print(
						e.getErrorMessage(scenario, line, parserPath));
				throw new Solver.InterruptException();
			} catch (ReturnException | BreakException | ContinueException
					| Solver.InterruptException e) {
				throw e;
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			} finally {
				scenario.debugFinishEvaluate(this, currentInstanceScope);
			}
			return Collections.singletonList(new ExprAndDep<Value>(
					Value.from(null, -1, false), (InstancesContainer) null,
					toString(true), line));
		}

		@Override
		public void evaluateUnintActionHandles(Solver solver) {
			ifExpr.evaluateUnintActionHandles(solver);
		}

		@Override
		public List<ExpressionError> getErrors() {
			return Utils.collectErrors(ifExpr, elseExpr, thenExpr);
		}
	}

	public static class RepeatAssign extends ForeachAssign {
		private static final long serialVersionUID = 1L;

		public RepeatAssign(RfStruct rfStructType, Expression expression,
				RfField.RfIndexField rfIndexField, Expression bodyExpression, int line,
				ParserPath parserPath) {
			// Passing a null iterator field makes ForeachAssign take its counted branch, which
			// runs the body getNofRepeats times.
			super(rfStructType, expression, rfIndexField, null, bodyExpression,
					line, parserPath);
		}
	}

	public static class ForeachAssign extends Assign {
		private static final long serialVersionUID = 1L;
		protected Expression expression;
		protected Expression bodyExpression;

		private transient RfField.RfIndexField rfIndexField;
		private transient RfField.RfIteratorField rfIteratorField;
		private transient RfStruct rfStructType;

		public ForeachAssign(RfStruct rfStructType, Expression expression,
				RfField.RfIndexField rfIndexField, RfField.RfIteratorField rfIteratorField,
				Expression bodyExpression, int line,
				ParserPath parserPath) {
			super(null, null, line, parserPath);
			this.expression = expression;
			this.rfIndexField = rfIndexField;
			this.rfIteratorField = rfIteratorField;
			this.bodyExpression = bodyExpression;
			this.rfStructType = rfStructType;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			return LazyString.create(() -> Utils.append("foreach (", expression
					.toString(), ")"));
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario,
				InstancesContainer currentInstanceScope) {
			Solver solver = scenario.getSolver();
			try {
				scenario.debugBeginEvaluate(this, currentInstanceScope);
				// Loop variables are registered in this nested block context, not in the caller's
				// scope, and the body is evaluated against it.
				NestedBlockContext bc = new NestedBlockContext("[block]",
						currentInstanceScope.runtimeId, currentInstanceScope,
						scenario);
				// With an iterator field the loop walks the members of the evaluated collection;
				// without one it repeats a computed count.
				if (this.rfIteratorField != null) {
					List<ExprAndDep<Value>> value = this.expression.evaluate(
							scenario, currentInstanceScope);
					if ((value == null) || (value.size() != 1)) {
						throw new Solver.EvaluationException(
								Utils.append("Cannot evaluate '",
										this.expression.toString(false),
										"' expression"), line, parserPath);
					}
					InstancesContainer ic = Utils.unwrapReferenceInstance(
							value.get(0).expr.getRefValue());
					Collection<? extends InstancesContainer> itemInstanceCandidates = ic
							.getMembers();

					// One iterator instance is created and its value is overwritten on each
					// iteration; it is not a fresh variable per item.
					VariableInstance ci = new VariableInstance(
							this.rfIteratorField,
							this.rfIteratorField.getAssociatedType(), -1, -1,
							currentInstanceScope.runtimeId, scenario);
					bc.addChildFieldInstance(
							ScenarioUtils.getDeduplicateName(
									this.rfIteratorField), ci, false);

					VariableInstance dvState = null;
					if (this.rfIndexField != null) {
						dvState = new VariableInstance(
								this.rfIndexField, solver.intType, -1, -1,
								currentInstanceScope.runtimeId, scenario);
						bc.addChildFieldInstance(
								ScenarioUtils.getDeduplicateName(
										this.rfIndexField),
								dvState, false);
					}

					for (InstancesContainer itemInstanceCandidate : itemInstanceCandidates) {
						solver.checkInterrupted();

						// Members with a negative arrayItemIndex are not array items and are
						// skipped.
						if (itemInstanceCandidate.arrayItemIndex < 0) {
							continue;
						}
						if (dvState != null) {
							// The index variable takes the item's own array index as a signed
							// 32-bit value, so it reflects the item's position even after skipped
							// members.
							dvState.setVariableValue(Value.from(BigInteger
									.valueOf(itemInstanceCandidate.arrayItemIndex), 32, true));
						}

						ci.setVariableValue(Value.from(itemInstanceCandidate, -1, false));

						try {
							if (this.bodyExpression != null) {
								this.bodyExpression.evaluate(scenario, bc);
							}
						} catch (BreakException e) {
							break;
						} catch (ContinueException e) {
						}
					}
				} else {
					int nofRepeats = getNofRepeats(scenario,
							currentInstanceScope);
					VariableInstance dvState = null;
					if (this.rfIndexField != null) {
						dvState = new VariableInstance(
								this.rfIndexField, solver.intType, -1, -1,
								currentInstanceScope.runtimeId, scenario);
						// In this branch the index is registered under its elaboration name; the
						// iterator branch uses the deduplicated name instead.
						bc.addChildFieldInstance(
								this.rfIndexField.getElabName(),
								dvState, false);
					}
					for (int i = 0; i < nofRepeats; i++) {
						solver.checkInterrupted();

						if (dvState != null) {
							dvState.setVariableValue(Value
									.from(BigInteger.valueOf(i), 32, true));
						}
						try {
							if (this.bodyExpression != null) {
								this.bodyExpression.evaluate(scenario, bc);
							}
						} catch (BreakException e) {
							break;
						} catch (ContinueException e) {
						}
					}
				}
			} catch (Solver.EvaluationException e) {
				ScenarioUtils.print(
						e.getErrorMessage(scenario, line, parserPath));
				throw new Solver.InterruptException();
			} catch (ReturnException | Solver.InterruptException e) {
				throw e;
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			} finally {
				scenario.debugFinishEvaluate(this, currentInstanceScope);
			}
			return Collections.singletonList(new ExprAndDep<Value>(
					Value.from(null, -1, false), (InstancesContainer) null,
					toString(true), line));
		}

		protected int getNofRepeats(Scenario scenario,
				InstancesContainer currentInstanceScope) {
			Solver solver = scenario.getSolver();
			return solver.evalForeach(currentInstanceScope, expression,
					false, line, parserPath);
		}

		/**
		 * Three keys are written in a fixed order (index field, iterator field, struct type), and
		 * readObject reads them back in that same order.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();

			int key = ScenarioUtils.getKeyOfRf(rfIndexField);
			out.writeInt(key);
			key = ScenarioUtils.getKeyOfRf(rfIteratorField);
			out.writeInt(key);
			key = ScenarioUtils.getKeyOfRf(rfStructType);
			out.writeInt(key);
		}

		private void readObject(ObjectInputStream in) throws IOException,
				ClassNotFoundException {
			in.defaultReadObject();
			int key = in.readInt();
			rfIndexField = (RfField.RfIndexField) ScenarioUtils.getRfOfKey(key);
			key = in.readInt();
			rfIteratorField = (RfField.RfIteratorField) ScenarioUtils.getRfOfKey(key);
			key = in.readInt();
			rfStructType = (RfStruct) ScenarioUtils.getRfOfKey(key);
		}

		@Override
		public void evaluateUnintActionHandles(Solver solver) {
			expression.evaluateUnintActionHandles(solver);
		}

		@Override
		public List<ExpressionError> getErrors() {
			return Utils.collectErrors(expression, bodyExpression);
		}
	}

	public static class MatchAssign extends ListExpression {
		private static final long serialVersionUID = 1L;

		public static class MatchBranch extends Expression {
			private static final long serialVersionUID = 1L;
			private Expression matchExpr;
			private Expression expression;

			public MatchBranch(Expression matchExpr, Expression expression,
					int line, ParserPath parserPath) {
				super(line, parserPath);
				this.matchExpr = matchExpr;
				this.expression = expression;
			}

			/**
			 * Is the default branch. The default branch is executed if no
			 * match branch is found.
			 * 
			 * @return true if the default branch
			 */
			public boolean isDefaultBranch() {
				if (matchExpr == null) {
					return true;
				}
				return false;
			}

			@Override
			public LazyString toString(boolean enclosed) {
				return LazyString
						.create(() -> Utils.append("match (",
								(matchExpr == null) ? "default"
										: matchExpr.toString(),
								")"));
			}

			/**
			 * Match branches are never turned into solver constraints, so this returns null.
			 */
			@Override
			public List<ExprAndDep<IntVariable>> getExpression(
					Scenario scenario, Model model,
					Map<String, InstancesContainer.GeneratedVar> variableSolverMap,
					Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap,
					InstancesContainer forallInstanceScope,
					InstancesContainer currentInstanceScope,
					boolean keepClosestToMax, int maxTraversalIndex,
					boolean reportEvaluationError) {
				return null;
			}

			/**
			 * A branch's body is run as part of its own evaluation. The default branch always runs
			 * and reports 1; any other branch runs only when its match value is a strictly
			 * positive integer, so zero and negative values do not match.
			 */
			@Override
			public List<ExprAndDep<Value>> evaluate(Scenario scenario,
					InstancesContainer currentInstanceScope) {
				if (isDefaultBranch()) {
					expression.evaluate(scenario, currentInstanceScope);
					return Collections
							.singletonList(new ExprAndDep<Value>(
									Value.from(BigInteger.ONE, 32, true),
									(InstancesContainer) null, toString(true),
									line));
				}
				List<ExprAndDep<Value>> value = matchExpr.evaluate(scenario,
						currentInstanceScope);
				if ((value == null) || (value.size() != 1)) {
					throw new Solver.EvaluationException(
							Utils.append("Cannot evaluate '",
									matchExpr.toString(false),
									"' expression"), line, parserPath);
				}
				boolean isMatch = Value.isInteger(value.get(0).expr) && (BigInteger.ZERO
						.compareTo(value.get(0).expr.getIntValue()) < 0);
				if (isMatch) {
					expression.evaluate(scenario, currentInstanceScope);
				}
				return Collections
						.singletonList(new ExprAndDep<Value>(Value.from(isMatch),
								(InstancesContainer) null, toString(true), line));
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
				return Utils.collectErrors(expression, matchExpr);
			}

			@Override
			public void cleanErrors() {
				Utils.cleanErrors(expression, matchExpr);
			}

			@Override
			public void evaluateUnintActionHandles(Solver solver) {
				expression.evaluateUnintActionHandles(solver);
			}
		}

		public MatchAssign(int line, ParserPath parserPath) {
			super(line, parserPath);
		}

		/**
		 * The branch takes its position from exec, so exec must not be null.
		 */
		public void addBranch(Expression expr, Expression exec) {
			addExpression(new MatchBranch(expr, exec, exec.line, exec.parserPath));
		}

		/**
		 * Branches are tried in order and every match runs its body immediately. A second match
		 * throws only after the first body has already run. The default branch runs only when
		 * nothing matched, wherever it appears in the list.
		 */
		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario,
				InstancesContainer currentInstanceScope) {
			try { // debug feature
				scenario.debugBeginEvaluate(this, currentInstanceScope);

				boolean skipDefaultBranch = false;
				MatchBranch defaultBranch = null;
				int matchBranchChoice = 0;

				List<Expression> expressions = getExpressions();
				for (int i = 0; i < expressions.size(); i++) {
					MatchBranch matchBranch = (MatchBranch) expressions.get(i);
					if (matchBranch.isDefaultBranch()) {
						defaultBranch = matchBranch;
					} else {
						List<ExprAndDep<Value>> value = matchBranch.evaluate(
								scenario, currentInstanceScope);
						if ((value == null) || (value.size() != 1)) {
							throw new Solver.EvaluationException(
									Utils.append("Cannot evaluate '",
											matchBranch.toString(false),
											"' expression"), line, parserPath);
						}

						if (Value.isInteger(value.get(0).expr) && (BigInteger.ZERO
								.compareTo(value.get(0).expr.getIntValue()) < 0)) {
							if (skipDefaultBranch) {
								// Branch numbers are 1-based; matchBranchChoice holds the branch
								// that matched first.
								throw new Solver.EvaluationException(
										Utils.append("Multiple branches ",
												matchBranchChoice, ", ", (i + 1),
												", and possibly others match"),
												line, parserPath);
							}
							matchBranchChoice = i + 1;
							skipDefaultBranch = true;
						}
					}
				}

				if ((defaultBranch != null) && !skipDefaultBranch) {
					defaultBranch.evaluate(scenario, currentInstanceScope);
				}

				return Collections
						.singletonList(new ExprAndDep<Value>(
								Value.from(null, -1, false),
								(InstancesContainer) null, toString(true), line));
			} finally {
				scenario.debugFinishEvaluate(this, currentInstanceScope);
			}
		}
	}
}
