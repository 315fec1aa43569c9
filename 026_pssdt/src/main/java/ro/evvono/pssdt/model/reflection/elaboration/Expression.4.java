package ro.evvono.pssdt.model.reflection.elaboration;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.constraints.ListConstraint;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.ReifBoolVariable;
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
			// Logging always aborts solving by throwing, so callers cannot continue after this
			// returns.
			throw new Solver.SolverException();
		}
	}

	public static class DistRange extends InRange {
		private static final long serialVersionUID = 1L;

		public static enum DistKind {
			EQUAL, SLASH
		}

		/**
		 * One range of a dist list: a single value, an open-ended bound, or a closed [left, right]
		 * range, plus its weight and whether that weight applies per value or to the whole range.
		 */
		static class DistItem {
			private DistKind distKind;
			private Expression weightExpr;

			private Expression leftExpr;
			private Expression rightExpr;

			public DistItem(Expression leftExpr, Expression rightExpr) {
				this.leftExpr = leftExpr;
				this.rightExpr = rightExpr;
			}

			public void addDistWeight(DistKind distKind, Expression weightExpr) {
				this.distKind = distKind;
				this.weightExpr = weightExpr;
			}
		}

		private List<DistItem> distItems = new ArrayList<>();

		public DistRange(Expression inVarExpr, int line, ParserPath parserPath) {
			super(inVarExpr, line, parserPath);
		}

		@Override
		public void addInRange(Expression leftExpr, Expression rightExpr) {
			distItems.add(new DistItem(leftExpr, rightExpr));
		}

		public void addDistWeight(DistKind distKind, Expression weightExpr) {
			// Attaches the weight to the item added most recently, so it must follow its
			// addInRange call.
			Utils.last(distItems).addDistWeight(distKind, weightExpr);
		}

		@Override
		public List<ExprAndDep<IntVariable>> getExpression(final Scenario scenario, Model model,
				Map<String, InstancesContainer.GeneratedVar> variableSolverMap,
				Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap,
				final InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope,
				boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			// Both arrays are sized once from distItems; the loop fills every slot in order.
			BigInteger[] weights = new BigInteger[distItems.size()];
			AbstractConstraint[] constraints = new AbstractConstraint[distItems.size()];

			// Shared constant 1 that each range condition is compared against to mean "this range
			// holds".
			IntVariable TRUE = model.getCachedConstant(false, 1, BigInteger.ONE);

			StringBuilder hrText = new StringBuilder();
			hrText.append(inVarExpr.toString()).append(" dist [");

			for (int i = 0; i < distItems.size(); i++) {
				DistItem distItem = distItems.get(i);

				Logic inRangeSubExpr = null;
				// The parser stores a single value as the same Expression object on both sides, so
				// identity, not equals, marks a one-value item that becomes a plain equality.
				if (distItem.rightExpr != null && distItem.leftExpr == distItem.rightExpr) {
					inRangeSubExpr = new Logic(Logic.Operator.EQ, inVarExpr, distItem.leftExpr, Logic.TextKind.RHS_TEXT,
							line, parserPath);
				} else if (distItem.rightExpr == null) {
					if (distItem.leftExpr == null)
						throw new UnsupportedOperationException();
					inRangeSubExpr = new Logic(Logic.Operator.GTE, inVarExpr, distItem.leftExpr,
							Logic.TextKind.RHS_RANGE_TEXT, line, parserPath);
				} else if (distItem.leftExpr == null) {
					inRangeSubExpr = new Logic(Logic.Operator.LTE, inVarExpr, distItem.rightExpr,
							Logic.TextKind.RHS_RANGE_TEXT, line, parserPath);
				} else {
					inRangeSubExpr = new Logic(Logic.Operator.AND,
							new Logic(Logic.Operator.GTE, inVarExpr, distItem.leftExpr, Logic.TextKind.RHS_TEXT, line,
									parserPath),
							new Logic(Logic.Operator.LTE, inVarExpr, distItem.rightExpr, Logic.TextKind.RHS_TEXT, line,
									parserPath),
							Logic.TextKind.RANGE_TEXT, line, parserPath);
				}

				if (i > 0)
					hrText.append(", ");

				List<ExprAndDep<IntVariable>> vars = inRangeSubExpr.getExpression(scenario, model, variableSolverMap,
						cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax,
						maxTraversalIndex, reportEvaluationError);

				// Only the first result's text is used, so the readable form shows one rendering
				// per range item.
				hrText.append(vars.get(0).hrText).append(distItem.distKind == DistKind.SLASH ? " :/ " : " := ")
						.append(distItem.weightExpr);

				List<ExprAndDep<Expression.Value>> weight = distItem.weightExpr.evaluate(scenario, currentInstanceScope);
				// The weight is evaluated to a constant now, before solving. Only the first
				// evaluated result is taken.
				weights[i] = weight.get(0).expr.getIntValue();
				if (distItem.distKind == DistKind.SLASH) {
					// SLASH weight is per value, so it is scaled by the number of values the range
					// variable's domain allows. For example, weight 3 over a domain of 4 values
					// becomes 12, while EQUAL keeps 3 for the whole range.
					weights[i] = weights[i].multiply(vars.get(0).expr.getDomain().size());
				}

				List<AbstractConstraint> rangeConstraints = new ArrayList<>();
				for (ExprAndDep<IntVariable> var : vars) {
					// Vacuous results add no condition. If all are vacuous, the item's
					// ListConstraint is built from an empty array.
					if (var.isVacuous())
						continue;

					AbstractConstraint constraint = var.expr.eq(TRUE);
					// The equality is built only to be handed to the dist constraint as an
					// alternative. Unposting keeps it from being enforced on its own, which would
					// force every range to hold at once.
					constraint.unpost();
					rangeConstraints.add(constraint);
				}

				constraints[i] = new ListConstraint(model, rangeConstraints.toArray(new AbstractConstraint[rangeConstraints.size()]));
			}

			final String text = hrText.append("]").toString();
			// Weights and constraints are index-aligned: weights[i] is the weight of
			// constraints[i]. Reifying yields a boolean variable so the dist can be combined like
			// any other condition.
			ReifBoolVariable variable = model.dist(constraints, weights).reify();

			return Collections.singletonList(
					new ExprAndDep<IntVariable>(variable, (InstancesContainer) null, LazyString.create(() -> text), line));
		}

	}

	public static class Binary extends Expression {
		private static final long serialVersionUID = 1L;

		public static enum Operator {
			U_NOT {
				@Override
				public String toString() {
					return "~";
				}
			},
			U_OR {
				@Override
				public String toString() {
					return "|";
				}
			},
			U_AND {
				@Override
				public String toString() {
					return "&";
				}
			},
			U_XOR {
				@Override
				public String toString() {
					return "^";
				}
			},
			OR {
				@Override
				public String toString() {
					return " | ";
				}
			},
			AND {
				@Override
				public String toString() {
					return " & ";
				}
			},
			XOR {
				@Override
				public String toString() {
					return " ^ ";
				}
			}
		}

		protected Operator op;
		protected Expression left;
		protected Expression right;

		public Binary(Operator op, Expression left, Expression right, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.op = op;
			this.left = left;
			this.right = right;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			// The unary operators use only the left operand; right is not read here.
			if (op == Operator.U_AND || op == Operator.U_OR || op == Operator.U_XOR || op == Operator.U_NOT) {
				return LazyString.create(() -> Utils.append(op.toString(), left.toString()));
			} else {
				return LazyString.create(() -> {
					String result = Utils.append(left.toString(), op.toString(), right.toString());
					return enclosed ? Utils.append("(", result, ")") : result;
				});
			}
		}

		@Override
		public List<ExprAndDep<Expression.Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			List<ExprAndDep<Expression.Value>> leftVars = evaluateOperand(scenario, left, currentInstanceScope);
			// Unary operators have no right operand; an empty list keeps the binary loop from
			// running.
			List<ExprAndDep<Expression.Value>> rightVars = right == null ? Collections.emptyList()
					: evaluateOperand(scenario, right, currentInstanceScope);

			List<ExprAndDep<Expression.Value>> result = new ArrayList<>();

			for (ExprAndDep<Expression.Value> leftItem : leftVars) {
				// Non-integer and vacuous operands are skipped and add no result, so the returned
				// list can be shorter than the inputs or empty.
				if (!Value.isInteger(leftItem.expr) || leftItem.isVacuous())
					continue;

				int leftBits = leftItem.expr.nofBits();

				// Each left result is combined with every right result, so n left and m right
				// values give up to n*m results.
				switch (op) {
				case U_NOT:
					// BigInteger.not on a nonnegative value gives a negative number; Value.from
					// receives the original bit width to interpret it.
					result.add(new ExprAndDep<Expression.Value>(
							Value.from(leftItem.expr.getIntValue().not(), leftBits, false),
							leftItem.dependencies, hrText(leftItem.hrText, null), line));
					break;

				case U_OR:
					result.add(new ExprAndDep<Expression.Value>(
							Value.from(Model.unaryOr(leftItem.expr.getIntValue()), leftBits, false),
							leftItem.dependencies, hrText(leftItem.hrText, null), line));
					break;

				case U_AND:
					result.add(new ExprAndDep<Expression.Value>(
							Value.from(Model.unaryAnd(leftItem.expr.getIntValue()), leftBits, false),
							leftItem.dependencies, hrText(leftItem.hrText, null), line));
					break;

				case U_XOR:
					result.add(new ExprAndDep<Expression.Value>(
							Value.from(Model.unaryXor(leftItem.expr.getIntValue()), leftBits, false),
							leftItem.dependencies, hrText(leftItem.hrText, null), line));
					break;

				default:
					for (ExprAndDep<Expression.Value> rightItem : rightVars) {
						if (!Value.isInteger(rightItem.expr) || rightItem.isVacuous())
							continue;

						// The result is as wide as the wider operand. For example, 4-bit OR 8-bit
						// gives 8 bits.
						int rightBits = Math.max(leftItem.expr.nofBits(), rightItem.expr.nofBits());
						// The result is signed only if both operands are signed.
						boolean hasSign = leftItem.expr.hasSign() & rightItem.expr.hasSign();

						switch (op) {
						case OR:
							result.add(new ExprAndDep<Expression.Value>(
									Value.from(leftItem.expr.getIntValue().or(rightItem.expr.getIntValue()), rightBits,
											hasSign),
									leftItem.dependencies, rightItem.dependencies,
									hrText(leftItem.hrText, rightItem.hrText), line));
							break;

						case AND:
							result.add(new ExprAndDep<Expression.Value>(
									Value.from(leftItem.expr.getIntValue().and(rightItem.expr.getIntValue()),
											rightBits, hasSign),
									leftItem.dependencies, rightItem.dependencies,
									hrText(leftItem.hrText, rightItem.hrText), line));
							break;

						case XOR:
							result.add(new ExprAndDep<Expression.Value>(
									Value.from(leftItem.expr.getIntValue().xor(rightItem.expr.getIntValue()),
											rightBits, hasSign),
									leftItem.dependencies, rightItem.dependencies,
									hrText(leftItem.hrText, rightItem.hrText), line));
							break;

						default:
							throw new Solver.EvaluationException(
									Utils.append("Cannot evaluate '", toString(false), "' expression (OP)"), line,
									parserPath);
						}
					}
				}
			}

			return result;
		}

		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model,
				Map<String, InstancesContainer.GeneratedVar> variableSolverMap,
				Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap,
				InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope,
				boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			List<ExprAndDep<IntVariable>> leftVars = left.getExpression(scenario, model, variableSolverMap,
					cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex,
					reportEvaluationError);
			// With no left operand there is nothing to build, and null tells the caller that no
			// expression was produced.
			if (leftVars == null || leftVars.isEmpty())
				return null;

			List<ExprAndDep<IntVariable>> rightVars = right == null ? null
					: right.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope,
							currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);

			List<ExprAndDep<IntVariable>> result = new ArrayList<>();

			for (ExprAndDep<IntVariable> leftItem : leftVars) {
				if (leftItem.isVacuous())
					continue;

				switch (op) {
				case U_NOT:
					result.add(new ExprAndDep<IntVariable>(leftItem.expr.not(), leftItem.dependencies,
							hrText(leftItem.hrText, null), line));
					break;

				case U_OR:
					result.add(new ExprAndDep<IntVariable>(leftItem.expr.uor(), leftItem.dependencies,
							hrText(leftItem.hrText, null), line));
					break;

				case U_AND:
					result.add(new ExprAndDep<IntVariable>(leftItem.expr.uand(), leftItem.dependencies,
							hrText(leftItem.hrText, null), line));
					break;

				case U_XOR:
					result.add(new ExprAndDep<IntVariable>(leftItem.expr.uxor(), leftItem.dependencies,
							hrText(leftItem.hrText, null), line));
					break;

				default:
					// A binary operator with no right operand produces null for the whole
					// expression, dropping results already gathered.
					if (rightVars == null || rightVars.isEmpty())
						return null;

					for (ExprAndDep<IntVariable> rightVar : rightVars) {
						// The same result object appearing on both sides is not paired with
						// itself.
						if (leftItem == rightVar || rightVar.isVacuous())
							continue;

						switch (op) {
						case OR:
							result.add(new ExprAndDep<IntVariable>(leftItem.expr.or(rightVar.expr),
									leftItem.dependencies, rightVar.dependencies,
									hrText(leftItem.hrText, rightVar.hrText), line));
							break;

						case AND:
							result.add(new ExprAndDep<IntVariable>(leftItem.expr.and(rightVar.expr),
									leftItem.dependencies, rightVar.dependencies,
									hrText(leftItem.hrText, rightVar.hrText), line));
							break;

						case XOR:
							result.add(new ExprAndDep<IntVariable>(leftItem.expr.xor(rightVar.expr),
									leftItem.dependencies, rightVar.dependencies,
									hrText(leftItem.hrText, rightVar.hrText), line));
							break;

						default:
							break;
						}
					}
				}
			}

			return result;
		}

		private final LazyString hrText(LazyString hrLeftText, LazyString hrRightText) {
			LazyString hrText = null;
			switch (op) {
			case U_NOT:
			case U_OR:
			case U_AND:
			case U_XOR:
				hrText = LazyString.create(() -> Utils.append(op.toString(), hrLeftText));
				break;

			default:
				// Binary text is always parenthesised, so nested operands read unambiguously
				// regardless of precedence.
				hrText = LazyString.create(() -> Utils.append("(", hrLeftText, op.toString(), hrRightText, ")"));
			}

			return hrText;
		}

		@Override
		public boolean isRand() {
			return left.isRand() || (right != null && right.isRand());
		}

		@Override
		public boolean isRuntime() {
			return left.isRuntime() || (right != null && right.isRuntime());
		}

		@Override
		public boolean isUninitActionHandle() {
			return left.isUninitActionHandle() || (right != null && right.isUninitActionHandle());
		}

		@Override
		public boolean isIndex() {
			return left.isIndex() || (right != null && right.isIndex());
		}

		@Override
		public boolean isConstant() {
			// A unary expression is constant when its one operand is; a binary one needs both
			// operands constant.
			return left.isConstant() && (right == null || right.isConstant());
		}

		@Override
		public void evaluateUnintActionHandles(Solver solver) {
			// Left is checked for null here, unlike in the other queries, where it is assumed
			// non-null.
			if (left != null)
				left.evaluateUnintActionHandles(solver);
			if (right != null)
				right.evaluateUnintActionHandles(solver);
		}

		@Override
		public List<ExpressionError> getErrors() {
			return Utils.collectErrors(left, right);
		}

		@Override
		public void cleanErrors() {
			Utils.cleanErrors(left, right);
		}
	}

	public static class Arith extends Expression {
		private static final long serialVersionUID = 1L;

		public static enum Operator {
			PLUS {
				@Override
				public String toString() {
					return " + ";
				}
			},
			MINUS {
				@Override
				public String toString() {
					return " - ";
				}
			},
			DIV {
				@Override
				public String toString() {
					return " / ";
				}
			},
			MUL {
				@Override
				public String toString() {
					return " * ";
				}
			},
			MOD {
				@Override
				public String toString() {
					return " % ";
				}
			},
			POW {
				@Override
				public String toString() {
					return " ** ";
				}
			},
			SL {
				@Override
				public String toString() {
					return " << ";
				}
			},
			SR {
				@Override
				public String toString() {
					return " >> ";
				}
			},
			NEG {
				@Override
				public String toString() {
					return "-";
				}
			},
			MIN {
				@Override
				public String toString() {
					return " min";
				}
			},
			MAX {
				@Override
				public String toString() {
					return " max";
				}
			}
		}

		protected Operator op;
		protected Expression left;
		protected Expression right;

		public Arith(Operator op, Expression left, Expression right, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.op = op;
			this.left = left;
			this.right = right;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			// NEG is the only unary arithmetic operator here, and it renders the left operand
			// only.
			if (op == Operator.NEG) {
				return LazyString.create(() -> Utils.append(op.toString(), left.toString()));
			} else {
				return LazyString.create(() -> {
					String result = Utils.append(left.toString(), op.toString(), right.toString());
					return enclosed ? Utils.append("(", result, ")") : result;
				});
			}
		}
	}

}
