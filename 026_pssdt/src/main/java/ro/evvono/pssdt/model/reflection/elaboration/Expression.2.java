package ro.evvono.pssdt.model.reflection.elaboration;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.CompoundVariable;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.ReifBoolVariable;
import ro.evvono.dvt.csp.variables.Variable;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.LazyString;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;

public abstract class Expression implements Serializable {
	protected int		line;
	protected ParserPath parserPath;

	public static class Logic extends Expression {
		protected Operator						op;
		protected Expression					left;
		protected Expression					right;
		private TextKind						hrTextKind;
		private static volatile int[]			$SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$Operator;

		public enum TextKind {
			IN_TEXT,
			RANGE_TEXT,
			COMMA_TEXT,
			RHS_TEXT,
			RHS_RANGE_TEXT,
			LHS_TEXT,
			OP_TEXT,
			IF_ELSE
		}
		private static volatile int[]			$SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$TextKind;

		public Logic(Operator op, Expression left, Expression right, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.op = op;
			this.left = left;
			this.right = right;
			this.hrTextKind = TextKind.OP_TEXT;
		}

		public Logic(Operator op, Expression left, Expression right, TextKind hrTextKind, int line, ParserPath parserPath) {
			super(line, parserPath);
			this.op = op;
			this.left = left;
			this.right = right;
			this.hrTextKind = hrTextKind;
		}

		@Override
		public LazyString toString(boolean enclosed) {
			if (hrTextKind == TextKind.OP_TEXT) {
				switch ($SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$Operator()[op.ordinal()]) {
					case 9: // unary negation
						return LazyString.create(() -> {
							String result = Utils.append(op.toString(), left.toString());
							return enclosed ? Utils.append("(", result, ")") : result;
						});
					default:
						return LazyString.create(() -> {
							String result = Utils.append(left.toString(), op.toString(), right.toString());
							return enclosed ? Utils.append("(", result, ")") : result;
						});
				}
			} else {
				LazyString hrLeftText = left.toString(false);
				switch ($SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$Operator()[op.ordinal()]) {
					case 9: // unary negation
						return LazyString.create(() -> {
							String result = Utils.append(op.toString(), hrLeftText);
							return enclosed ? Utils.append("(", result, ")") : result;
						});
					default:
						LazyString hrRightText = right.toString(false);
						switch ($SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$TextKind()[hrTextKind.ordinal()]) {
							case 1: { // IN_TEXT
								return op == Operator.GTE ? LazyString.create(() -> Utils.append(hrRightText, ".."))
									: op == Operator.LTE ? LazyString.create(() -> Utils.append("..", hrRightText))
										: hrRightText;
							}
							case 2: { // RANGE_TEXT
								return LazyString.create(() -> {
									String separator = !hrLeftText.toString().endsWith("..") && !hrRightText.toString().startsWith("..")
										? ".." : "";
									return Utils.append(hrLeftText, separator, hrRightText);
								});
							}
							case 3: { // COMMA_TEXT
								return LazyString.create(() -> Utils.append(hrLeftText, ", ", hrRightText));
							}
							case 4: { // RHS_TEXT
								return hrRightText;
							}
							case 5: { // RHS_RANGE_TEXT
								// Right handed side of a range
								return op == Operator.GTE ? LazyString.create(() -> Utils.append(hrRightText, ".."))
									: op == Operator.LTE ? LazyString.create(() -> Utils.append("..", hrRightText))
										: hrRightText;
							}
							case 6: { // LHS_TEXT
								return hrLeftText;
							}
							case 8: // IF_ELSE
								if (op == Operator.IMPLY) {
									return LazyString.create(() -> Utils.append("if ", hrLeftText, " ", hrRightText));
								}
								if (op == Operator.OR) {
									return LazyString.create(() -> Utils.append(" else ", hrRightText));
								}
								return LazyString.create(() -> Utils.append(hrLeftText, hrRightText));
							default:
								return LazyString.create(() -> Utils.append("(", hrLeftText, op.toString(), hrRightText, ")"));
						}
				}
			}
		}


		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			List<ExprAndDep<Value>> result = new ArrayList<>();
			List<ExprAndDep<Value>> vars1 = evaluateOperand(scenario, left, currentInstanceScope);

			// Short-circuit: a single left result equal to zero makes AND false without evaluating
			// the right operand, so right-side evaluation errors or dependencies never appear.
			// More than one left result skips this and evaluates both sides.
			if(op == Operator.AND && vars1.size() == 1 && vars1.get(0).expr.getIntValue().equals(BigInteger.ZERO)) {
				result.add(new ExprAndDep<>(Value.from(BigInteger.ZERO, 1, false), vars1.get(0).dependencies, hrText(vars1.get(0).hrText, right.toString(true)), line));
				return result;
			}

			// Short-circuit for OR: a single non-zero left result yields 1 without touching the
			// right operand; the text still includes the right side's printed form.
			if(op == Operator.OR && vars1.size() == 1 && !vars1.get(0).expr.getIntValue().equals(BigInteger.ZERO)) {
				result.add(new ExprAndDep<>(Value.from(BigInteger.ONE, 1, false), vars1.get(0).dependencies, hrText(vars1.get(0).hrText, right.toString(true)), line));
				return result;
			}

			// A null right operand (unary negation) gives an empty list, so the inner loop over
			// vars2 simply produces nothing for binary cases.
			List<ExprAndDep<Value>> vars2 =  right == null ? Collections.emptyList() :
				evaluateOperand(scenario, right, currentInstanceScope);


			// Every pair of left and right results yields one entry, so two left and three right
			// candidates give six results.
			for (ExprAndDep<Value> var1 : vars1) {
				// Non-integer values pass only for IN, EQ and NOT_EQ, which can compare references
				// and nulls; other operators silently drop such candidates, as do vacuous ones.
				if((Value.isInteger(var1.expr) || op == Operator.IN || op == Operator.EQ || op == Operator.NOT_EQ) && !var1.isVacuous()) {
					switch($SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$Operator()[op.ordinal()]) {
					case 9: // unary negation
						// The result is marked 1 bit wide, but BigInteger.not on an arbitrary
						// value gives its two's complement negation, e.g. not(0) is -1 and not(1)
						// is -2.
						result.add(new ExprAndDep<>(Value.from(var1.expr.getIntValue().not(), 1, false), var1.dependencies, hrText(var1.hrText, null), line));
						break;
					default:
						for(ExprAndDep<Value> var2 : vars2) {
							if((Value.isInteger(var2.expr) || op == Operator.IN || op == Operator.EQ || op == Operator.NOT_EQ) && !var2.isVacuous()) {
								switch($SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$Operator()[op.ordinal()]) {
								case 1: // less than
									result.add(new ExprAndDep<>(Value.from(var1.expr.getIntValue().compareTo(var2.expr.getIntValue()) < 0), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
									break;
								case 2: // LTE
									result.add(new ExprAndDep<>(Value.from(var1.expr.getIntValue().compareTo(var2.expr.getIntValue()) <= 0), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
									break;
								case 3: // greater than
									result.add(new ExprAndDep<>(Value.from(var1.expr.getIntValue().compareTo(var2.expr.getIntValue()) > 0), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
									break;
								case 4: // GTE
									result.add(new ExprAndDep<>(Value.from(var1.expr.getIntValue().compareTo(var2.expr.getIntValue()) >= 0), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
									break;
								case 5: // EQ
								case 6: // NOT_EQ
									boolean isEquals = false;
									// Two references compare structurally through deepCompare; two
									// nulls are equal; any other mix falls back to Value.equals.
									if (Value.isReference(var1.expr) && Value.isReference(var2.expr)) {
										isEquals = var1.expr.getRefValue().deepCompare(var2.expr.getRefValue(), false, false, line, parserPath);
									} else if (Value.isNull(var1.expr) && Value.isNull(var2.expr)) {
										isEquals = true;
									} else {
										isEquals = var1.expr.equals(var2.expr);
									}
									// XOR with the NOT_EQ test flips the equality result, so one
									// branch serves both operators.
									BigInteger value = isEquals ^ op == Operator.NOT_EQ ? BigInteger.ONE : BigInteger.ZERO;
									result.add(new ExprAndDep<>(Value.from(value, 1, false), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
									break;
								case 7: // IN
									// The right operand must be a reference to an array-like
									// instance; only fields flagged as array items are checked.
									Collection<FieldInstance> arrayElements = Utils.unwrapReferenceInstance(var2.expr.getRefValue()).getFieldInstances().values();
									for (FieldInstance arrayElement : arrayElements) {
										if (!arrayElement.isArrayItem()) {
											continue;
										}
										Value itemValue = arrayElement.getVariableValue(true);
										// Reference elements are compared with deepCompare, and
										// Value.equals is also tried, so either match counts.
										final boolean isEquals2 = (Value.isReference(var1.expr)
											&& var1.expr.getRefValue()
															.deepCompare(itemValue.getRefValue(), true, false, line, parserPath))
														|| var1.expr
														.equals(itemValue);
										if(isEquals2) {
											// A match anywhere discards all results gathered so
											// far, including those from earlier left candidates,
											// and returns only this single true result.
											result.clear();
											// IN results are 32 bits wide, unlike the 1-bit
											// results of the other boolean operators.
											result.add(new ExprAndDep<>(Value.from(BigInteger.ONE, 32, false), var1.dependencies, var2.dependencies, LazyString.create(() -> Utils.append("(", var1.hrText, " in ", var2.hrText, ")")), line));
											return result;
										}
									}
									result.add(new ExprAndDep<>(Value.from(BigInteger.ZERO, 32, false), var1.dependencies, var2.dependencies, LazyString.create(() -> Utils.append("(", var1.hrText, " in ", var2.hrText, ")")), line));
									break;
								case 8: // IMPLY
									// Implication a -> b is computed as bitwise (not a) or b, true
									// when any bit is set. For a = 0 this is -1, so the result is
									// true whatever b is.
									result.add(new ExprAndDep<>(Value.from(!var1.expr.getIntValue().not().or(var2.expr.getIntValue()).equals(BigInteger.ZERO)), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
									break;
								case 10: // OR
									// OR, AND and XOR act bitwise on the whole integers and then
									// test for non-zero. For example, 2 AND 1 is 0, so the result
									// is false even though both operands are non-zero.
									result.add(new ExprAndDep<>(Value.from(!var1.expr.getIntValue().or(var2.expr.getIntValue()).equals(BigInteger.ZERO)), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
									break;
								case 11: // AND
									result.add(new ExprAndDep<>(Value.from(!var1.expr.getIntValue().and(var2.expr.getIntValue()).equals(BigInteger.ZERO)), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
									break;
								case 12: // exclusive or
									result.add(new ExprAndDep<>(Value.from(!var1.expr.getIntValue().xor(var2.expr.getIntValue()).equals(BigInteger.ZERO)), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
									break;
								default:
									// Reached only for operators that have no evaluation here.
									throw new Solver.EvaluationException("Cannot evaluate '" + this.toString(false) + "' expression (OP)", line, this.parserPath);

								}
							}
						}
						break;
					}
				}

			}
			return result;
		}

		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model,
			Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap,
			InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope,
			boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {
			// Builds solver variables instead of concrete values. An empty or null left side makes
			// the whole expression null, and callers see no constraint.
			List<ExprAndDep<IntVariable>> vars1 = left.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);
			if (vars1 == null || vars1.isEmpty()) {
				return null;
			}
			List<ExprAndDep<IntVariable>> vars2 = right == null ? null :
				right.getExpression(scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);

			List<ExprAndDep<IntVariable>> result = new ArrayList<>();

			for(ExprAndDep<IntVariable> var1 : vars1) {
				// Vacuous candidates contribute nothing on either side.
				if (var1.isVacuous()) {
					continue;
				}

				switch($SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$Operator()[op.ordinal()]) {
					case 9: // unary negation
						result.add(new ExprAndDep<>(var1.expr.not(), var1.dependencies, hrText(var1.hrText, null), line));
						break;
					default:
						// A binary operator with a missing or empty right side drops all results,
						// including ones already collected, and returns null.
						if (vars2 == null || vars2.isEmpty()) {
							return null;
						}
						for(ExprAndDep<IntVariable> var2 : vars2) {
							// A candidate is never paired with the same object from the right
							// side.
							if(var1 == var2 || var2.isVacuous()) {
								continue;
							}
							switch($SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$Operator()[op.ordinal()]) {
							case 1: // less than
								result.add(new ExprAndDep<>(var1.expr.lt(var2.expr).reify(), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
								break;
							case 2: // LTE
								result.add(new ExprAndDep<>(var1.expr.le(var2.expr).reify(), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
								break;
							case 3: // greater than
								result.add(new ExprAndDep<>(var1.expr.gt(var2.expr).reify(), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
								break;
							case 4: // GTE
								result.add(new ExprAndDep<>(var1.expr.ge(var2.expr).reify(), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
								break;
							case 5: // EQ
								result.add(new ExprAndDep<>(var1.expr.eq(var2.expr).reify(), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
								break;
							case 6: // NOT_EQ
								result.add(new ExprAndDep<>(var1.expr.ne(var2.expr).reify(), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
								break;
							case 7: // IN
								ReifBoolVariable reif;
								IntVariable temp = null;
								// IN becomes an OR of reified equalities against each element
								// variable of the compound right operand.
								for (Variable elementVariable : ((CompoundVariable) var2.expr).variables.values()) {
									reif = var1.expr.eq((IntVariable) elementVariable).reify();
									temp = temp != null ? reif.or(temp) : reif;
								}
								// With no elements, the disjunction is a constant 0, so membership
								// is false.
								temp = temp == null ? Value.from(BigInteger.ZERO, 1, false).intVar(model) : temp;

								// Comparing the disjunction with 1 turns it into a reified
								// boolean.
								result.add(new ExprAndDep<>(temp.eq(Value.from(BigInteger.ONE, 1, false).intVar(model)).reify(),
									var1.dependencies, var2.dependencies, LazyString.create(() -> Utils.append("(", var1.hrText, " in ", var2.hrText, ")")), line));
								break;
							case 8: // IMPLY
								// Implication is encoded as (not a) or b on the solver variables.
								result.add(new ExprAndDep<>(var1.expr.not().or(var2.expr), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
								break;
							case 10: // OR
								result.add(new ExprAndDep<>(var1.expr.or(var2.expr), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
								break;
							case 11: // AND
								result.add(new ExprAndDep<>(var1.expr.and(var2.expr), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
								break;
							case 12: // exclusive or
								result.add(new ExprAndDep<>(var1.expr.xor(var2.expr), var1.dependencies, var2.dependencies, hrText(var1.hrText, var2.hrText), line));
								break;
							// Other operators add no constraint here, unlike evaluate, which
							// throws.
							default:
							}
						}
						break;
				}

			}
			return result;
		}

		/**
		 * Builds the readable text for a result from the operand texts, following hrTextKind. It
		 * differs from toString only in the IN_TEXT and IF_ELSE layouts.
		 */
		private final LazyString hrText(LazyString hrLeftText, LazyString hrRightText) {
			switch ($SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$Operator()[op.ordinal()]) {
				case 9: // unary negation
					return LazyString.create(() -> Utils.append(op.toString(), hrLeftText));
				default:
					switch ($SWITCH_TABLE$ro$amiq$pssdt$model$reflection$elaboration$Expression$Logic$TextKind()[hrTextKind.ordinal()]) {
						case 1: { // IN_TEXT
							return LazyString.create(() -> {
								String hrRightText2 = op == Operator.GTE ? Utils.append(hrRightText, "..")
									: op == Operator.LTE ? Utils.append("..", hrRightText) : hrRightText.toString();
								// The opening "[" is not closed here, so the text of other
								// operands must supply the rest.
								return Utils.append("(", hrLeftText, " in [", hrRightText2);
							});
						}
						case 2: { // RANGE_TEXT
							return LazyString.create(() -> {
								// Adds ".." only when neither side already carries it. For
								// example, "1" and "5" give "1..5", while "1.." and "5" give
								// "1..5" without doubling.
								String separator = !hrLeftText.toString().endsWith("..") && !hrRightText.toString().startsWith("..")
									? ".." : "";
								return Utils.append(hrLeftText, separator, hrRightText);
							});
						}
						case 3: { // COMMA_TEXT
							return LazyString.create(() -> Utils.append(hrLeftText, ", ", hrRightText));
						}
						case 4: { // RHS_TEXT
							return hrRightText;
						}
						case 5: { // RHS_RANGE_TEXT
							// Right handed side of a range
							return LazyString.create(() -> op == Operator.GTE ? Utils.append(hrRightText, "..")
								: op == Operator.LTE ? Utils.append("..", hrRightText) : hrRightText.toString());
						}
						case 6: { // LHS_TEXT
							return hrLeftText;
						}
						case 8: // IF_ELSE
							// In an if/else chain, the IMPLY node prints the condition and the OR
							// node prints the else branch. Any other operator simply joins the two
							// texts.
							if (op == Operator.IMPLY) {
								return LazyString.create(() -> Utils.append("if ", hrLeftText, "\n        ", hrRightText));
							}
							if (op == Operator.OR) {
								return LazyString.create(() -> Utils.append("\n    else\n        ", hrRightText));
							}
							return LazyString.create(() -> Utils.append(hrLeftText, hrRightText));
						default:
							return LazyString.create(() -> Utils.append("(", hrLeftText, op.toString(), hrRightText, ")"));
					}
			}
		}

		@Override
		public boolean isRand() {
			// The expression is random or runtime if either operand is. The right operand may be
			// null for unary operators.
			if(left.isRand() || (right != null && right.isRand())) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isRuntime() {
			if(left.isRuntime() || (right != null && right.isRuntime())) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isUninitActionHandle() {
			if(left.isUninitActionHandle() || (right != null && right.isUninitActionHandle())) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isIndex() {
			if(left.isIndex() || (right != null && right.isIndex())) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isConstant() {
			// The expression is constant only when all present operands are constant.
			if(left.isConstant() && (right == null || right.isConstant())) {
				return true;
			}
			return false;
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
}
