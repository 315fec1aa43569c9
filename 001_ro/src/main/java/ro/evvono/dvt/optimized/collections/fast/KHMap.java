package ro.evvono.dvt.optimized.collections.fast;

import java.util.Map;
import java.util.Objects;

import ro.evvono.dvt.utils.IDVTMapElement;

/**
 * Hash map whose values carry their own key, so node key reads come from the stored element rather
 * than a separate key field.
 */
public class KHMap<K, V extends IDVTMapElement<K>> extends AbstractHMap<K, V> {

	private static final long serialVersionUID = 1L;

	/**
	 * Tree-bin node variant; a bin switches to these when it is treeified, so it must behave
	 * exactly like KeylessNode.
	 */
	public static class KeylessTreeNode<K, V extends IDVTMapElement<K>> extends TreeNode {

		V element;

		/**
		 * The key is still handed to the superclass for hashing and bin placement, but getKey
		 * reads it from the element.
		 */
		KeylessTreeNode(int hash, K key, V val, Node<K, V> next) {
			super(hash, key, val, next);
			this.element = val;
		}

		@Override
		public final K getKey() {
			// Swapping the element through setElement also changes the reported key, while the
			// node stays in the bin chosen by the old key's hash.
			return this.element.getKey();
		}

		public final V getElement() {
			return this.element;
		}

		@Override
		public final String toString() {
			return this.getKey() + "=" + this.element;
		}

		@Override
		public final int hashCode() {
			// Same formula as Map.Entry.hashCode: key hash XOR value hash, with null giving 0.
			return Objects.hashCode(this.getKey()) ^ Objects.hashCode(this.element);
		}

		public final V setElement(V newElement) {
			V oldElement = this.element;
			this.element = newElement;
			return oldElement;
		}

		@Override
		public final boolean equals(Object o) {
			if (o == this)
				return true;
			if (o instanceof Map.Entry<?, ?> e) {
				// Equality checks only the value, not the key, so it agrees with hashCode only
				// when equal elements also have equal keys.
				if (Objects.equals(this.element, e.getValue()))
					return true;
			}
			return false;
		}

		@Override
		public Object setValue(Object newElement) {
			// Unchecked cast; a value that is not a V fails with ClassCastException here or later
			// when it is read as V.
			return setElement((V) newElement);
		}

		@Override
		public Object getValue() {
			return getElement();
		}

        /**
         * Method for replacing the object in the treenode with another one
         * 
         * @param newElement the new object replacing the previous object which was held by this node
         * @return the old value instead of which the new value was put
         */
		public final V swapElement(final V newElement) {
			V oldElement = element;
			element = newElement;
			return oldElement;
		}
	}

	public static class KeylessNode<K, V extends IDVTMapElement<K>> extends Node {

		V element;

		KeylessNode(int hash, K key, V value, Node<K, V> next) {
			super(hash, key, value, next);
			this.element = value;
		}

		@Override
		public final K getKey() {
			return this.element.getKey();
		}

		public final V getElement() {
			return this.element;
		}

		@Override
		public final String toString() {
			return this.getKey() + "=" + this.element;
		}

		@Override
		public final int hashCode() {
			return Objects.hashCode(this.getKey()) ^ Objects.hashCode(this.element);
		}

		public final V setElement(V newElement) {
			V oldElement = this.element;
			this.element = newElement;
			return oldElement;
		}

		@Override
		public final boolean equals(Object o) {
			if (o == this) {
				return true;
			}
			if (o instanceof Map.Entry<?, ?> e) {
				if (Objects.equals(this.getElement(), e.getValue())) {
					return true;
				}
			}
			return false;
		}

		@Override
		public Object setValue(Object newElement) {
			return setElement((V) newElement);
		}

		@Override
		public Object getValue() {
			return getElement();
		}

        /**
         * Method for replacing the object in the node with another one
         * 
         * @param newElement the new object replacing the previous object which was held by this node
         * @return the old value instead of which the new value was put
         */
		public final V swapElement(final V newElement) {
			// Swapping the element also swaps the key that getKey returns, while the node keeps
			// the bucket of the old hash.
			V oldElement = element;
			element = newElement;
			return oldElement;
		}
	}

	/**
	 * Every node the base map creates goes through these factories, so all entries are keyless
	 * nodes.
	 */
	@Override
	Node<K, V> newNode(int hash, K key, V value, Node<K, V> next) {
		return new KeylessNode<>(hash, key, value, next);
	}

	@Override
	Node<K, V> replacementNode(Node<K, V> p, Node<K, V> next) {
		// Rebuilds a plain node from p when a tree bin is split back into a list.
		return new KeylessNode<>(p.hash, p.getKey(), p.getValue(), next);
	}

	@Override
	TreeNode<K, V> newTreeNode(int hash, K key, V value, Node<K, V> next) {
		return new KeylessTreeNode<>(hash, key, value, next);
	}

	@Override
	TreeNode<K, V> replacementTreeNode(Node<K, V> p, Node<K, V> next) {
		// Rebuilds a tree node from p when a list bin is treeified.
		return new KeylessTreeNode<>(p.hash, p.getKey(), p.getValue(), next);
	}
}
