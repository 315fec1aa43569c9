package ro.evvono.pssdt.model.reflection.elaboration;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.LazyString;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;

public abstract class Expression implements Serializable {

	protected int line;
	protected ParserPath parserPath;

	/**
	 * This class represents an error reported during evaluation/elaboration phase
	 */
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
			// Logging always ends by throwing SolverException, so callers of logMessage never
			// continue past it.
			throw new Solver.SolverException();
		}
	}
	
	/**
	 * This class represents a break exception for expressions
	 */
	public static class BreakException extends RuntimeException{
		/**
		 * Serial version UID
		 */
		private static final long serialVersionUID = 1L;
		
		/**
		 * Returning null skips stack capture, which keeps these control-flow exceptions cheap
		 * because they are thrown on every break, continue and return.
		 */
		@Override
		public synchronized Throwable fillInStackTrace() {
			return null;
		}
	}
	
	/**
	 * This class represents a continue exception for expressions
	 */
	public static class ContinueException extends RuntimeException{
		/**
		 * Serial version UID
		 */
		private static final long serialVersionUID = 1L;
				
		@Override
		public synchronized Throwable fillInStackTrace() {
			return null;
		}
	}
	
	/**
	 * This class represents a return exception for expressions
	 */
	public static class ReturnException extends RuntimeException{
		/**
		 * Serial version UID
		 */
		private static final long serialVersionUID = 1L;
		/**
		 * The object to be returned
		 */
		private final transient List<ExprAndDep<Value>> value;

		@Override
		public synchronized Throwable fillInStackTrace() {
			return null;
		}
		
		public ReturnException(List<ExprAndDep<Value>> value) {
			this.value = value;
		}
		
		public List<ExprAndDep<Value>> getReturnValue(){
			return value;
		}
	}
	
	public static class Arith extends Expression {
		protected Operator op;
		protected Expression left;
		protected Expression right;

		static public enum Operator {
			PLUS {
				public String toString() {
					return " + ";
				}
			},
			MINUS {
				public String toString() {
					return " - ";
				}
			},
			DIV {
				public String toString() {
					return " / ";
				}
			},
			MUL {
				public String toString() {
					return " * ";
				}
			},
			MOD {
				public String toString() {
					return " % ";
				}
			},
			POW {
				public String toString() {
					return " ** ";
				}
			},
			SL {
				public String toString() {
					return " << ";
				}
			},
			SR {
				public String toString() {
					return " >> ";
				}
			},
			NEG {
				public String toString() {
					return "-";
				}
			},
			MIN {
				public String toString() {
					return " min";
				}
			},
			MAX {
				public String toString() {
					return " max";
				}
			}
		}

		@Override
		public List<ExprAndDep<Value>> evaluate(Scenario scenario, InstancesContainer currentInstanceScope) {
			// Each operand may evaluate to several alternatives, each with its own dependencies;
			// the result is the cross product of left and right alternatives.
			List<ExprAndDep<Value>> leftDeps = evaluateOperand(scenario, left, currentInstanceScope);

			// A null right operand is expected only for unary NEG; for binary operators an empty
			// right list produces no results.
			List<ExprAndDep<Value>> rightDeps = right == null ? Collections.emptyList() : evaluateOperand(scenario, right, currentInstanceScope);

			List<ExprAndDep<Value>> depsList = new ArrayList<>();
			for (ExprAndDep<Value> dep1 : leftDeps) {
				// Non-integer or vacuous alternatives are skipped silently, so the returned list
				// may be shorter than the cross product, or empty.
				if (!Value.isInteger(dep1.expr) || dep1.isVacuous())
					continue;

				boolean  sign1       = dep1.expr.hasSign();
				int      nofBits     = dep1.expr.nofBits();
				BigInteger v1   = dep1.expr.getIntValue();
				BigInteger value  = BigInteger.ZERO;

				switch (op) {
					case NEG:
						// Negating widens a signed operand by one bit so the most negative value
						// still fits; a signed 8-bit -128 becomes 128, which needs 9 signed bits.
						value = v1.negate();
						depsList.add(new ExprAndDep<Value>(
								Value.from(value, nofBits + (sign1 ? 1 : 0), true).toUorS(sign1),
								dep1.dependencies, LazyString.create(() -> Utils.append("-", dep1.hrText)), line));
						continue;
					default:
				}
				// NEG(-) operator is unary, so ignore right operand
				for (ExprAndDep<Value> dep2 : rightDeps) {
					if (!Value.isInteger(dep2.expr) || dep2.isVacuous())
						continue;

					// The result is signed only when both operands are signed; mixing signed and
					// unsigned yields an unsigned result.
					boolean  sign   = dep1.expr.hasSign() & dep2.expr.hasSign();
					int      nofBits2 = Math.max(nofBits, dep2.expr.nofBits());
					BigInteger v2 = dep2.expr.getIntValue();

					switch (op) {
						case PLUS:
							value = v1.add(v2);
							// The result width is the wider operand width or the bits the value
							// needs plus a sign bit, whichever is larger; 100 + 100 with two 8-bit
							// signed operands gives 200, bitLength 8, plus one sign bit, so 9
							// bits.
							depsList.add(new ExprAndDep<Value>(Value.from(value, Math.max(nofBits2, value.bitLength() + (sign ? 1 : 0)), sign), dep1.dependencies,
									dep2.dependencies, hrText(dep1.hrText, dep2.hrText), line));
							break;
						case MINUS:
							value = v1.subtract(v2);
							depsList.add(new ExprAndDep<Value>(Value.from(value, Math.max(nofBits2, value.bitLength() + (sign ? 1 : 0)), sign), dep1.dependencies, dep2.dependencies,
									hrText(dep1.hrText, dep2.hrText), line));
							break;
						case DIV:
							// On a zero divisor the error is printed and evaluation goes on with 0
							// as the result, so one bad combination does not drop the others.
							value = BigInteger.ZERO;
							if(v2.compareTo(BigInteger.ZERO) == 0) {
								ScenarioUtils.printError("Divide by zero is undefined", true, line, parserPath);
							}else {
								value = v1.divide(v2);
							}
							depsList.add(new ExprAndDep<Value>(Value.from(value, Math.max(nofBits2, value.bitLength() + (sign ? 1 : 0)), sign), dep1.dependencies, dep2.dependencies,
									hrText(dep1.hrText, dep2.hrText), line));
							break;
						case MUL:
							value = v1.multiply(v2);
							depsList.add(new ExprAndDep<Value>(Value.from(value, Math.max(nofBits2, value.bitLength() + (sign ? 1 : 0)), sign), dep1.dependencies, dep2.dependencies,
									hrText(dep1.hrText, dep2.hrText), line));
							break;
						case MOD:
							// MOD uses BigInteger.mod, which throws for a negative divisor and
							// otherwise returns a non-negative value, so -7 % 3 gives 2 here.
							value = BigInteger.ZERO;
							if(v2.compareTo(BigInteger.ZERO) == 0) {
								ScenarioUtils.printError("Divide by zero is undefined", true, line, parserPath);
							}else {
								value = v1.mod(v2);
							}
							depsList.add(new ExprAndDep<Value>(Value.from(value, Math.max(nofBits2, value.bitLength() + (sign ? 1 : 0)), sign), dep1.dependencies,
									dep2.dependencies, hrText(dep1.hrText, dep2.hrText), line));
							break;
						case POW:
							// intValueExact throws ArithmeticException when the exponent does not
							// fit in an int, so very large exponents stop evaluation here instead
							// of being reduced.
							int v2IntVal = v2.intValueExact();
							value = BigInteger.ZERO;
							if(v2IntVal == 0) {
								value = BigInteger.ONE;
							}
							else if(v2IntVal < 0) {
								if(v1.compareTo(BigInteger.ZERO) == 0) {
									ScenarioUtils.printError("Divide by zero is undefined", true, line, parserPath);
								}
								else if(v1.compareTo(Utils.MINUS_ONE) == 0) {
									// base -1 with a negative exponent: -1 for odd exponents, 1 for even ones
									value = v2.testBit(0) ? Utils.MINUS_ONE : BigInteger.ONE;
								}
								else if(v1.compareTo(BigInteger.ONE) == 0) {
									// base 1 with a negative exponent is always 1
									value = BigInteger.ONE;
								}
								else {
									value = BigInteger.ZERO;
								}
							}else {
								// BigInteger.pow can grow very large, and the width below follows
								// the real bit length, so 2 ** 100 gives a 101-bit signed or
								// 100-bit unsigned result.
								value = v1.pow(v2IntVal);
							}
							depsList.add(new ExprAndDep<Value>(Value.from(value, Math.max(nofBits2, value.bitLength() + (sign ? 1 : 0)), sign), dep1.dependencies, dep2.dependencies,
									hrText(dep1.hrText, dep2.hrText), line));
							break;
						case SL:
							// Same int range rule as for POW: a shift amount outside int throws
							// ArithmeticException.
							int v2IntVal1 = v2.intValueExact();
							// Shifts take their sign and base width from the left operand alone;
							// the right operand only gives the shift amount.
							sign = dep1.expr.hasSign();
							// An 8-bit value shifted left by 3 is sized as 11 bits, so no high
							// bits are lost.
							nofBits2 = dep1.expr.nofBits() + v2IntVal1;
							if(v2IntVal1 < 0 )
								ScenarioUtils.printError(Utils.append("Negative right hand side shift operand ", Integer.valueOf(v2IntVal1), " is not allowed"), true, line, parserPath);
							value = v1.shiftLeft(v2IntVal1);
							depsList.add(new ExprAndDep<Value>(Value.from(value, Math.max(nofBits2, value.bitLength() + (sign ? 1 : 0)), sign), dep1.dependencies, dep2.dependencies,
									hrText(dep1.hrText, dep2.hrText), line));
							break;
						case SR:
							int v2IntVal2 = v2.intValueExact();
							sign = dep1.expr.hasSign();
							// Shifting right narrows the sizing: 8 bits shifted by 3 gives 5, and
							// the outer max with the value's bitLength still keeps the value
							// representable.
							nofBits2 = dep1.expr.nofBits() - v2IntVal2;
							if(v2IntVal2 < 0 )
								ScenarioUtils.printError(Utils.append("Negative right hand side shift operand ", Integer.valueOf(v2IntVal2), " is not allowed"), true, line, parserPath);
							value = v1.shiftRight(v2IntVal2);
							depsList.add(new ExprAndDep<Value>(Value.from(value, Math.max(nofBits2, value.bitLength() + (sign ? 1 : 0)), sign), dep1.dependencies, dep2.dependencies,
									hrText(dep1.hrText, dep2.hrText), line));
							break;
						case MIN:
							value = v1.min(v2);
							depsList.add(new ExprAndDep<Value>(Value.from(value, Math.max(nofBits2, value.bitLength() + (sign ? 1 : 0)), sign), dep1.dependencies,
									dep2.dependencies, hrText(dep1.hrText, dep2.hrText), line));
							break;
						case MAX:
							value = v1.max(v2);
							depsList.add(new ExprAndDep<Value>(Value.from(value, Math.max(nofBits2, value.bitLength() + (sign ? 1 : 0)), sign), dep1.dependencies,
									dep2.dependencies, hrText(dep1.hrText, dep2.hrText), line));
							break;
						default:
							// Any operator not listed, which in practice means NEG reaching this
							// switch, is reported as not evaluable.
							throw new Solver.EvaluationException(Utils.append("Cannot evaluate '", toString(false), "' expression (OP)"), line, parserPath);
					}
				}
			}
			return depsList;
		}

		@Override
		public List<ExprAndDep<IntVariable>> getExpression(Scenario scenario, Model model, Map<String, InstancesContainer.GeneratedVar> variableSolverMap, Map<AbstractConstraint, ConstraintDescriptor.Text> cspToReadableTextMap, InstancesContainer forallInstanceScope, InstancesContainer currentInstanceScope, boolean keepClosestToMax, int maxTraversalIndex, boolean reportEvaluationError) {

		    List<ExprAndDep<IntVariable>> lefts = this.left.getExpression(
                    scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);

            // If the left side has no solver expression the whole arithmetic expression has none,
            // and callers get null rather than an empty list.
            if (lefts == null || lefts.isEmpty()) {
                return null;
            }

            List<ExprAndDep<IntVariable>> rights =
                this.right == null ? null : this.right.getExpression(
                    scenario, model, variableSolverMap, cspToReadableTextMap, forallInstanceScope, currentInstanceScope, keepClosestToMax, maxTraversalIndex, reportEvaluationError);

            List<ExprAndDep<IntVariable>> result = new ArrayList<>();

            for (ExprAndDep<IntVariable> lft : lefts) {

                if(lft.isVacuous())
                	continue;
            	
                switch (op) {
                    case NEG: {

                        // Signed operands use the solver's negation directly; unsigned ones wrap
                        // modulo 2^nofBits, so for 8 bits, -3 becomes 253.
                        if (lft.expr.isSigned()) {
                            result.add(new ExprAndDep<IntVariable>(
                                lft.expr.neg(),
                                lft.dependencies,
                                LazyString.create(() -> Utils.append("-", lft.hrText)),
                                line));
                        } else {
                            // unsigned negation: (2^nofBits - x) mod 2^nofBits
                            int nofBits = lft.expr.nofBits();
                            // The constant 2^nofBits needs nofBits + 1 bits to hold; for nofBits =
                            // 8 it is 256, which needs 9 bits, so the subtraction and mod below do
                            // not wrap early.
                            IntVariable tempVar = model.getCachedConstant(false, nofBits + 1, Utils.getPowerOfTwo(nofBits));
                            result.add(new ExprAndDep<IntVariable>(
                                tempVar.sub(lft.expr).mod(tempVar),
                                lft.dependencies,
                                LazyString.create(() -> Utils.append("-", lft.hrText)),
                                line));
                        }
                        continue;
                    }
                    default:
                }

                // A missing right operand for a binary operator makes the whole result null, even
                // if some results were built for earlier left alternatives.
                if (rights == null || rights.isEmpty()) {
                    return null;
                }

                for (ExprAndDep<IntVariable> rg : rights) {
                    // Pairs in which both sides are the very same alternative object are skipped.
                    if (lft == rg || rg.isVacuous())
                        continue;

                    switch (op) {
                        case PLUS:
                            result.add(new ExprAndDep<IntVariable>(
                                lft.expr.add(rg.expr),
                                lft.dependencies, rg.dependencies,
                                hrText(lft.hrText, rg.hrText),
                                line));
                            break;
                        case MINUS:
                            result.add(new ExprAndDep<IntVariable>(
                                lft.expr.sub(rg.expr),
                                lft.dependencies, rg.dependencies,
                                hrText(lft.hrText, rg.hrText),
                                line));
                            break;
                        case DIV:
                            result.add(new ExprAndDep<IntVariable>(
                                lft.expr.div(rg.expr),
                                lft.dependencies, rg.dependencies,
                                hrText(lft.hrText, rg.hrText),
                                line));
                            break;
                        case MUL:
                            result.add(new ExprAndDep<IntVariable>(
                                lft.expr.mul(rg.expr),
                                lft.dependencies, rg.dependencies,
                                hrText(lft.hrText, rg.hrText),
                                line));

                            break;
                        case MOD:
                            result.add(new ExprAndDep<IntVariable>(
                                lft.expr.mod(rg.expr),
                                lft.dependencies, rg.dependencies,
                                hrText(lft.hrText, rg.hrText),
                                line));
                            break;
                        case POW:
                             result.add(new ExprAndDep<IntVariable>(
                                lft.expr.pow(rg.expr),
                                lft.dependencies, rg.dependencies,
                                hrText(lft.hrText, rg.hrText),
                                line));
                            break;
                        case SL:
                             result.add(new ExprAndDep<IntVariable>(
                                lft.expr.sl(rg.expr),
                                lft.dependencies, rg.dependencies,
                                hrText(lft.hrText, rg.hrText),
                                line));
                            break;
                        case SR:
                             result.add(new ExprAndDep<IntVariable>(
                                lft.expr.sr(rg.expr),
                                lft.dependencies, rg.dependencies,
                                hrText(lft.hrText, rg.hrText),
                                line));
                            break;
                        case MIN:
                             result.add(new ExprAndDep<IntVariable>(
                                lft.expr.min(rg.expr),
                                lft.dependencies, rg.dependencies,
                                hrText(lft.hrText, rg.hrText),
                                line));
                        	break;
                        case MAX:
	                         result.add(new ExprAndDep<IntVariable>(
	                            lft.expr.max(rg.expr),
	                            lft.dependencies, rg.dependencies,
	                            hrText(lft.hrText, rg.hrText),
	                            line));
                        	break;
                        // Unknown operators add nothing here, unlike evaluate, which throws.
                        default:
                    }
                }
            }
            return result;
        }

		/**
		 * Builds the readable text lazily, so it is only produced if the text is actually asked
		 * for. NEG gives "-a", MIN and MAX give " min(a, b)", and the rest give "(a op b)".
		 */
		private final LazyString hrText(LazyString hrLeftText, LazyString hrRightText) {
            final LazyString hrText;
            switch (op) {
                case NEG:
                    hrText = LazyString.create(() -> Utils.append(this.op.toString(), hrLeftText));
                    break;
                case MIN: case MAX:
                	hrText = LazyString.create(
                            () -> Utils.append(this.op.toString(), "(",
                            hrLeftText, ", ", hrRightText, ")"));
                	break;
                default:
                    hrText = LazyString.create(
                        () -> Utils.append("(",
                            hrLeftText, this.op.toString(), hrRightText, ")"));
            }
    		return hrText;
		}

		@Override
		public boolean isRand() {
			// A null right operand only occurs for unary expressions, so each query below checks
			// it before using it.
			return left.isRand() || right != null && right.isRand();
		}

		@Override
		public boolean isRuntime() {
			return left.isRuntime() || right != null && right.isRuntime();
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
			// A unary expression is constant when its operand is; a binary one needs both operands
			// constant.
			return left.isConstant() && (right == null || right.isConstant());
		}

		@Override
		public void evaluateUnintActionHandles(Solver update) {
			if (this.left != null)
				this.left.evaluateUnintActionHandles(update);
			if (this.right != null)
				this.right.evaluateUnintActionHandles(update);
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
}
