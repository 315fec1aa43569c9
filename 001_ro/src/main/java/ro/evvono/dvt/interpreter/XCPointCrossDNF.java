package ro.evvono.dvt.interpreter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Disjunctive normal form of a logical expression over cross bin selections (binsof ... && / || / !).
 * Negations are pushed down to the Variable leaves and AND is distributed over OR, so the expression
 * becomes a list of disjuncts, each one a set of terms (a Variable or a negated Variable) that are
 * all true together.
 */
public class XCPointCrossDNF {

	/**
	 * A node of the logical expression
	 */
	public static abstract class Expression {
	}

	/**
	 * Leaf of the expression, holding the value it stands for
	 */
	public static class Variable<T> extends Expression {

		private final T value;

		public Variable(T value) {
			this.value = value;
		}

		public T getValue() {
			return value;
		}
	}

	public static class Not extends Expression {

		private final Expression operand;

		public Not(Expression operand) {
			this.operand = operand;
		}

		public Expression getOperand() {
			return operand;
		}
	}

	public static class And extends Expression {

		private final Expression left;

		private final Expression right;

		public And(Expression left, Expression right) {
			this.left = left;
			this.right = right;
		}
	}

	public static class Or extends Expression {

		private final Expression left;

		private final Expression right;

		public Or(Expression left, Expression right) {
			this.left = left;
			this.right = right;
		}
	}

	private final List<Set<Expression>> disjuncts;

	public XCPointCrossDNF(Expression expression) {
		// A null expression yields no disjuncts: an empty list.
		disjuncts = expression == null ? new ArrayList<>() : toDNF(expression, false);
	}

	/**
	 * @return the disjuncts of the expression, each one the set of terms of a conjunction
	 */
	public List<Set<Expression>> getDisjuncts() {
		return disjuncts;
	}

	/**
	 * Converts the expression (negated when negate is set) into its disjuncts
	 */
	private static List<Set<Expression>> toDNF(Expression expression, boolean negate) {
		// Double negation cancels, so !!a converts exactly like a.
		if (expression instanceof Not not)
			return toDNF(not.getOperand(), !negate);

		// By De Morgan, !(a && b) = !a || !b, so a negated AND becomes the union of its negated
		// sides.
		if (expression instanceof And and)
			return negate ? union(toDNF(and.left, true), toDNF(and.right, true))
					: distribute(toDNF(and.left, false), toDNF(and.right, false));

		// By De Morgan, !(a || b) = !a && !b, so a negated OR is distributed.
		if (expression instanceof Or or)
			return negate ? distribute(toDNF(or.left, true), toDNF(or.right, true))
					: union(toDNF(or.left, false), toDNF(or.right, false));

		// a Variable leaf: a single disjunct holding a single term
		List<Set<Expression>> result = new ArrayList<>();
		Set<Expression> term = new LinkedHashSet<>();
		// Sets compare terms by identity, since no Expression overrides equals. A repeated
		// Variable object collapses into one term, but each negation is a new Not and stays
		// separate.
		term.add(negate ? new Not(expression) : expression);
		result.add(term);
		return result;
	}

	/**
	 * (a || b) || (c || d): the disjuncts of both sides
	 */
	private static List<Set<Expression>> union(List<Set<Expression>> left, List<Set<Expression>> right) {
		// A new list is built and the inputs are left unchanged. The disjunct sets themselves are
		// shared, not copied.
		List<Set<Expression>> result = new ArrayList<>(left);
		result.addAll(right);
		return result;
	}

	/**
	 * (a || b) && (c || d) = (a && c) || (a && d) || (b && c) || (b && d)
	 */
	private static List<Set<Expression>> distribute(List<Set<Expression>> left, List<Set<Expression>> right) {
		// The result has left size times right size disjuncts. For example, 3 and 4 give 12, so
		// nested ANDs of ORs grow multiplicatively.
		List<Set<Expression>> result = new ArrayList<>();
		for (Set<Expression> l : left) {
			for (Set<Expression> r : right) {
				// Each combination gets a fresh set, because every left disjunct is reused for
				// each right one.
				Set<Expression> term = new LinkedHashSet<>(l);
				term.addAll(r);
				result.add(term);
			}
		}
		return result;
	}
}
