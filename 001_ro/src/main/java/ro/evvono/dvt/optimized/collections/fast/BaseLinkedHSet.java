/*
 * An insertion-ordered set built on AbstractLHMap that stores each element as both key and value.
 * newNode and newTreeNode call linkNodeLast on every node they create, chained or tree, before
 * returning it. The replacement methods copy an existing node and call transferLinks, moving the
 * old node's place in that order onto the copy. getLastValue reads the element held by tail.
 */
package ro.evvono.dvt.optimized.collections.fast;

import java.util.Map;
import java.util.Objects;

public class BaseLinkedHSet<V> extends AbstractLHMap<V, V> {
	private static final long serialVersionUID = 1L;

	public BaseLinkedHSet(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * Ordered chain node whose single element field answers both getKey and getValue.
	 */
	public static class KeylessNode<V> extends AbstractLHMap.Entry<V, V> {
		V element;

		KeylessNode(int hash, V key, V value, Node<V, V> next) {
			super(hash, key, value, next);
			this.element = value;
		}

		public final V getKey() {
			return element;
		}

		public final V getValue() {
			return element;
		}

		public final String toString() {
			return element + "=" + element;
		}

		/**
		 * Hash of the element alone, so a node holding "a" hashes as "a".hashCode().
		 */
		public final int hashCode() {
			return Objects.hashCode(element);
		}

		public final V setValue(V newValue) {
			V oldValue = element;
			element = newValue;
			return oldValue;
		}

		public final boolean equals(Object o) {
			if (o == this)
				return true;
			if (o instanceof Map.Entry) {
				Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
				// Since getKey returns the element, another entry matches only if both its key and
				// its value equal this element.
				if (Objects.equals(getKey(), e.getKey()) && Objects.equals(element, e.getValue()))
					return true;
			}
			return false;
		}

		V value;
	}

	/**
	 * Tree-bin version of KeylessNode, with the same element field and equality rule.
	 */
	public static class KeylessTreeNode<V> extends TreeNode<V, V> {
		V element;

		KeylessTreeNode(int hash, V key, V value, Node<V, V> next) {
			super(hash, key, value, next);
			this.element = value;
		}

		public final V getKey() {
			return element;
		}

		public final V getValue() {
			return element;
		}

		public final String toString() {
			return element + "=" + element;
		}

		public final int hashCode() {
			return Objects.hashCode(element);
		}

		public final V setValue(V newValue) {
			V oldValue = element;
			element = newValue;
			return oldValue;
		}

		public final boolean equals(Object o) {
			if (o == this)
				return true;
			if (o instanceof Map.Entry) {
				Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
				if (Objects.equals(getKey(), e.getKey()) && Objects.equals(element, e.getValue()))
					return true;
			}
			return false;
		}

		V value;
	}

	public V getLastValue() {
		// Null when the set is empty, but also when the last element is itself null, so a null
		// result alone does not prove emptiness.
		return tail == null ? null : tail.getValue();
	}

	Node<V, V> newNode(int hash, V key, V value, Node<V, V> e) {
		KeylessNode<V> p = new KeylessNode<V>(hash, key, value, e);
		linkNodeLast(p);
		return p;
	}

	Node<V, V> replacementNode(Node<V, V> p, Node<V, V> next) {
		// The cast requires p to be an AbstractLHMap.Entry; any other node type throws
		// ClassCastException.
		AbstractLHMap.Entry<V, V> q = (AbstractLHMap.Entry<V, V>) p;
		KeylessNode<V> t = new KeylessNode<V>(q.hash, q.getKey(), q.getValue(), next);
		// The copy takes over q's links, so replacing the node keeps its position instead of
		// moving it to the end.
		transferLinks(q, t);
		return t;
	}

	TreeNode<V, V> newTreeNode(int hash, V key, V value, Node<V, V> next) {
		KeylessTreeNode<V> p = new KeylessTreeNode<V>(hash, key, value, next);
		// Tree nodes are linked in the same order as chain nodes, so tree bins are not left out of
		// the order.
		linkNodeLast(p);
		return p;
	}

	TreeNode<V, V> replacementTreeNode(Node<V, V> p, Node<V, V> next) {
		// Same cast as in replacementNode, applied before the tree-node copy takes over q's links.
		AbstractLHMap.Entry<V, V> q = (AbstractLHMap.Entry<V, V>) p;
		KeylessTreeNode<V> t = new KeylessTreeNode<V>(q.hash, q.getKey(), q.getValue(), next);
		transferLinks(q, t);
		return t;
	}

}
