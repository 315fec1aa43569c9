/*
 * Keeps a growing collection of =, !=, <, <= facts between integers identified by index, and
 * reports whether each new fact fits with those already known. Each add method fetches or creates
 * the two nodes and passes the fact to a propagate method on the first node. That method pushes
 * the fact one step through the nodes' current relation sets, records it in both nodes' bit sets,
 * and then checks both nodes for contradictions. A contradiction is thrown as ConflictException
 * and caught in the add method, which returns false.
 */
package ro.evvono.dvt.csp.order;

import java.io.Serializable;
import java.util.BitSet;

public class OrderRelations implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Slots stay null until getNode fills them; indices only reach the bit sets from nodes created
	 * this way, so nodes[i] in the propagation loops refers to an existing node.
	 */
	private Node[] nodes;

	/**
	 * Unwinds from any depth of nested propagation back to the add methods, which turn it into a
	 * false result.
	 */
	public static class ConflictException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public ConflictException(String msg) {
			super(msg);
		}

		/**
		 * Returning null without calling super means no stack is captured for this control-flow
		 * exception.
		 */
		@Override
		public synchronized Throwable fillInStackTrace() {
			return null;
		}
	}

	public OrderRelations(int size) {
		nodes = new Node[size];
	}
	
	// Creates the node on first access
	private final Node getNode(int index) {
		// An index at or beyond size skips creation, and the array access below then throws
		// ArrayIndexOutOfBoundsException; a negative index throws there too.
		if (index < nodes.length) {
			if (nodes[index] == null) {
				nodes[index] = new Node(index);
			}
		}
		return nodes[index];
	}

	/**
	 * A false result does not undo bits already set, because the consistency checks run only after
	 * the sets have been updated.
	 */
	public final boolean addLess(int a, int b) {
		try {
			getNode(a).propagateLess(getNode(b), true);
		} catch (ConflictException ex) {
			return false;
		}
		return true;
	}

	public final boolean addLessEqual(int a, int b) {
		try {
			getNode(a).propagateLessEqual(getNode(b), true);
		} catch (ConflictException ex) {
			return false;
		}
		return true;
	}

	/**
	 * Example: after addLess(0, 1), calling addEqual(1, 2) leaves nodes 1 and 2 with equal = {1,
	 * 2} and less = {0}, while node 0's greater stays {1}, because less sets are merged here
	 * rather than pushed back.
	 */
	public final boolean addEqual(int a, int b) {
		try {
			getNode(a).propagateEqual(getNode(b), true);
		} catch (ConflictException ex) {
			return false;
		}
		return true;
	}

	public final boolean addNotEqual(int a, int b) {
		try {
			getNode(a).propagateNotEqual(getNode(b), true);
		} catch (ConflictException ex) {
			return false;
		}
		return true;
	}

	// Each bit set holds the indices of the nodes in that relation with this node
	private class Node implements Serializable {
		private static final long serialVersionUID = 1L;
		private int index;
		/**
		 * After a merge in propagateEqual, a node's equal set also contains its own index.
		 */
		private BitSet equal;
		private BitSet notEqual;
		/**
		 * X.less holds nodes known to be below X, and X.greater holds those above it;
		 * a.propagateLess(b) puts a into b.less and b into a.greater, and the lessEqual and
		 * greaterEqual sets follow the same direction.
		 */
		private BitSet less;
		private BitSet greater;
		private BitSet lessEqual;
		private BitSet greaterEqual;

		private Node(int index) {
			this.index = index;

			equal = new BitSet();
			notEqual = new BitSet();
			less = new BitSet();
			greater = new BitSet();
			lessEqual = new BitSet();
			greaterEqual = new BitSet();
		}

		// When more is true, the relation is also pushed to the related nodes (one level only)
		public void propagateEqual(Node node, boolean more) {
			// For a == b, whatever lies above, at or above, or unequal to one side is pushed onto
			// the other; each pushed call runs with more false, so it changes only the two nodes
			// it touches.
			for (int i = greater.nextSetBit(0); more && (i >= 0) && (i < nodes.length); i = greater.nextSetBit(i + 1)) {
				node.propagateLess(nodes[i], false);
			}
			for (int i = node.greater.nextSetBit(0); more && (i >= 0) && (i < nodes.length); i = node.greater.nextSetBit(i + 1)) {
				propagateLess(nodes[i], false);
			}
			for (int i = greaterEqual.nextSetBit(0); more && (i >= 0) && (i < nodes.length); i = greaterEqual.nextSetBit(i + 1)) {
				node.propagateLessEqual(nodes[i], false);
			}
			for (int i = node.greaterEqual.nextSetBit(0); more && (i >= 0) && (i < nodes.length); i = node.greaterEqual.nextSetBit(i + 1)) {
				propagateLessEqual(nodes[i], false);
			}
			for (int i = notEqual.nextSetBit(0); more && (i >= 0) && (i < nodes.length); i = notEqual.nextSetBit(i + 1)) {
				node.propagateNotEqual(nodes[i], false);
			}
			for (int i = node.notEqual.nextSetBit(0); more && (i >= 0) && (i < nodes.length); i = node.notEqual.nextSetBit(i + 1)) {
				propagateNotEqual(nodes[i], false);
			}
			// Nodes already equal to either side become equal to the other side.
			for (int i = node.equal.nextSetBit(0); more && (i >= 0) && (i < nodes.length); i = node.equal.nextSetBit(i + 1)) {
				propagateEqual(nodes[i], false);
			}
			for (int i = equal.nextSetBit(0); more && (i >= 0) && (i < nodes.length); i = equal.nextSetBit(i + 1)) {
				node.propagateEqual(nodes[i], false);
			}

			// Marking each other first means the ORs below also add each node's own index to its
			// equal set.
			equal.set(node.index);
			node.equal.set(index);

			// The two nodes end with identical copies of all six sets, while third nodes receive
			// only the entries pushed above.
			equal.or(node.equal);
			node.equal.or(equal);

			notEqual.or(node.notEqual);
			node.notEqual.or(notEqual);

			less.or(node.less);
			node.less.or(less);

			greater.or(node.greater);
			node.greater.or(greater);

			lessEqual.or(node.lessEqual);
			node.lessEqual.or(lessEqual);

			greaterEqual.or(node.greaterEqual);
			node.greaterEqual.or(greaterEqual);

			checkConsistency();
			node.checkConsistency();
		}

		public void propagateLess(Node node, boolean more) {
			// For a < b, every node below, at or below, or equal to a is pushed below b, and a is
			// pushed below every node above, at or above, or equal to b.
			for (int i = less.nextSetBit(0); more && (i >= 0) && (i < nodes.length); i = less.nextSetBit(i + 1)) {
				nodes[i].propagateLess(node, false);
			}
			for (int i = lessEqual.nextSetBit(0); more && (i >= 0) && (i < nodes.length); i = lessEqual.nextSetBit(i + 1)) {
				nodes[i].propagateLess(node, false);
			}
			for (int i = equal.nextSetBit(0); more && (i >= 0) && (i < nodes.length); i = equal.nextSetBit(i + 1)) {
				nodes[i].propagateLess(node, false);
			}
			for (int i = node.greater.nextSetBit(0); more && (i >= 0) && (i < nodes.length); i = node.greater.nextSetBit(i + 1)) {
				propagateLess(nodes[i], false);
			}
			for (int i = node.greaterEqual.nextSetBit(0); more && (i >= 0) && (i < nodes.length); i = node.greaterEqual.nextSetBit(i + 1)) {
				propagateLess(nodes[i], false);
			}
			for (int i = node.equal.nextSetBit(0); more && (i >= 0) && (i < nodes.length); i = node.equal.nextSetBit(i + 1)) {
				propagateLess(nodes[i], false);
			}

			// Only b's less set and a's greater set are widened; a's less and b's greater stay as
			// they were.
			node.less.set(index);
			greater.set(node.index);

			node.less.or(less);
			greater.or(node.greater);

			// Nodes equal to a are also below b, and nodes equal to b are above a.
			node.less.or(equal);
			greater.or(node.equal);

			// Nested calls check their own two nodes as well, so a conflict can surface from
			// inside the loops above after earlier updates have been applied.
			checkConsistency();
			node.checkConsistency();
		}

		public void propagateLessEqual(Node node, boolean more) {
			// For a <= b, a chain stays strict when one link is strict: a node below a ends up
			// below b, and a node above b ends up above a.
			for (int i = less.nextSetBit(0); more && (i >= 0) && (i < nodes.length); i = less.nextSetBit(i + 1)) {
				nodes[i].propagateLess(node, false);
			}
			for (int i = lessEqual.nextSetBit(0); more && (i >= 0) && (i < nodes.length); i = lessEqual.nextSetBit(i + 1)) {
				nodes[i].propagateLessEqual(node, false);
			}
			for (int i = node.greater.nextSetBit(0); more && (i >= 0) && (i < nodes.length); i = node.greater.nextSetBit(i + 1)) {
				propagateLess(nodes[i], false);
			}
			for (int i = node.greaterEqual.nextSetBit(0); more && (i >= 0) && (i < nodes.length); i = node.greaterEqual.nextSetBit(i + 1)) {
				propagateLessEqual(nodes[i], false);
			}
			for (int i = equal.nextSetBit(0); more && (i >= 0) && (i < nodes.length); i = equal.nextSetBit(i + 1)) {
				nodes[i].propagateLessEqual(node, false);
			}
			for (int i = node.equal.nextSetBit(0); more && (i >= 0) && (i < nodes.length); i = node.equal.nextSetBit(i + 1)) {
				propagateLessEqual(nodes[i], false);
			}

			node.lessEqual.set(index);
			greaterEqual.set(node.index);

			node.lessEqual.or(lessEqual);
			greaterEqual.or(node.greaterEqual);

			node.lessEqual.or(equal);
			greaterEqual.or(node.equal);

			// If i < a <= b then i < b, so a's strict lower set also goes into b's strict set, and
			// b's strict upper set goes into a's.
			node.less.or(less);
			greater.or(node.greater);

			checkConsistency();
			node.checkConsistency();
		}

		public void propagateNotEqual(Node node, boolean more) {
			// Only a's equals are told about b directly; b's equals are folded into a's notEqual
			// set below but are not themselves updated.
			for (int i = equal.nextSetBit(0); more && (i >= 0) && (i < nodes.length); i = equal.nextSetBit(i + 1)) {
				nodes[i].propagateNotEqual(node, false);
			}

			node.notEqual.set(index);
			notEqual.set(node.index);

			node.notEqual.or(equal);
			notEqual.or(node.equal);

			checkConsistency();
			node.checkConsistency();
		}

		// Throws if some node is found in two incompatible relation sets
		private void checkConsistency() {
			{
				// Copying through toLongArray lets the intersection be taken without altering the
				// node's own set; only the lowest shared index is reported.
				BitSet tmp = BitSet.valueOf(equal.toLongArray());
				tmp.and(less);
				if (!tmp.isEmpty()) {
					int other = tmp.nextSetBit(0);
					throw new ConflictException("(I_" + other + " > I_" + index + ") & (I_" + other + " == I_" + index + ")");
				}
			}

			{
				BitSet tmp = BitSet.valueOf(equal.toLongArray());
				tmp.and(notEqual);
				if (!tmp.isEmpty()) {
					int other = tmp.nextSetBit(0);
					throw new ConflictException("(I_" + other + " != I_" + index + ") & (I_" + other + " == I_" + index + ")");
				}
			}

			{
				BitSet tmp = BitSet.valueOf(less.toLongArray());
				tmp.and(greater);
				if (!tmp.isEmpty()) {
					int other = tmp.nextSetBit(0);
					throw new ConflictException("(I_" + other + " < I_" + index + ") & (I_" + other + " > I_" + index + ")");
				}
			}

			{
				BitSet tmp = BitSet.valueOf(less.toLongArray());
				tmp.and(greaterEqual);
				if (!tmp.isEmpty()) {
					int other = tmp.nextSetBit(0);
					throw new ConflictException("(I_" + other + " < I_" + index + ") & (I_" + other + " >= I_" + index + ")");
				}
			}

			{
				BitSet tmp = BitSet.valueOf(lessEqual.toLongArray());
				tmp.and(greater);
				if (!tmp.isEmpty()) {
					int other = tmp.nextSetBit(0);
					throw new ConflictException("(I_" + other + " <= I_" + index + ") & (I_" + other + " > I_" + index + ")");
				}
			}

			{
				BitSet tmp = BitSet.valueOf(equal.toLongArray());
				tmp.and(greater);
				if (!tmp.isEmpty()) {
					int other = tmp.nextSetBit(0);
					throw new ConflictException("(I_" + other + " < I_" + index + ") & (I_" + other + " == I_" + index + ")");
				}
			}
		}

	}
}
