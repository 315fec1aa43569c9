/*
 * Provides a linked hash map whose values carry their own key: each entry reads its key from the
 * stored IDVTMapElement instead of keeping a separate one. The four overrides at the end replace
 * the superclass's node factories so that both plain and tree nodes are created as keyless
 * variants. Each new node goes through linkNodeLast before it is returned, and each replacement
 * node receives the old node's links through transferLinks.
 */
package ro.evvono.dvt.optimized.collections.fast;

import java.util.Map;
import java.util.Objects;

import ro.evvono.dvt.utils.IDVTMapElement;

public class LinkedKHMap<K, V extends IDVTMapElement<K>> extends AbstractLHMap<K, V> {

	private static final long serialVersionUID = 1L;

	/**
	 * Tree-bin entry whose key, value, hash, equality and text form are all derived from the
	 * element field.
	 */
	public static class KeylessTreeNode<K, V extends IDVTMapElement<K>> extends TreeNode {

		/**
		 * Holds the value; replacing it through setElement, setValue or swapElement also changes
		 * the key this node reports, since getKey reads it from here.
		 */
		V element;

		KeylessTreeNode(int hash, K key, V val, Node<K, V> next) {
			super(hash, key, val, next);
			this.element = val;
		}

		/**
		 * The key passed to the constructor only reaches the superclass; a null element makes this
		 * throw NullPointerException.
		 */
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

		/**
		 * XOR of the key and element hashes, with null counted as 0; for example a key hash of 5
		 * and an element hash of 3 give 6.
		 */
		@Override
		public final int hashCode() {
			return Objects.hashCode(this.getKey()) ^ Objects.hashCode(this.element);
		}

		public final V setElement(V newElement) {
			V oldElement = this.element;
			this.element = newElement;
			return oldElement;
		}

		/**
		 * Matches any Map.Entry whose key and value both equal this node's derived key and element
		 * under Objects.equals, so a null side matches only null.
		 */
		@Override
		public final boolean equals(Object o) {
			if (o == this)
				return true;
			if (o instanceof Map.Entry<?, ?> e) {
				if (Objects.equals(this.getKey(), e.getKey()) && Objects.equals(this.element, e.getValue()))
					return true;
			}
			return false;
		}

		/**
		 * The cast to V is unchecked, so no type check happens at this point.
		 */
		@Override
		public Object setValue(Object newElement) {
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

	/**
	 * Plain keyless entry; it extends AbstractLHMap.Entry, the type that replacementNode and
	 * replacementTreeNode cast incoming nodes to.
	 */
	public static class KeylessNode<K, V extends IDVTMapElement<K>> extends AbstractLHMap.Entry {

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
				if (Objects.equals(this.getKey(), e.getKey()) && Objects.equals(this.getElement(), e.getValue())) {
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
         * Method for replacing the object in the KeylessNode with another one
         * 
         * @param newElement the new object replacing the previous object which was held by this KeylessNode
         * @return the old value instead of which the new value was put
         */
		public final V swapElement(final V newElement) {
			V oldElement = element;
			element = newElement;
			return oldElement;
		}
	}

	
	public LinkedKHMap() {
		super();
	}
	
    public LinkedKHMap(int initialCapacity) {
        super(initialCapacity);
    }
    
    public LinkedKHMap(Map<? extends K, ? extends V> m) {
    	super(m);
    }

	@Override
	Node<K, V> newNode(int hash, K key, V value, Node<K, V> next) {
		// The node is handed to linkNodeLast before being returned to the caller.
		KeylessNode<K, V> p = new KeylessNode<>(hash, key, value, next);
		linkNodeLast(p);
		return p;
	}

	@Override
	Node<K, V> replacementNode(Node<K, V> p, Node<K, V> next) {
		// Precondition: p must be an AbstractLHMap.Entry, or the cast throws ClassCastException;
		// on a keyless node e.getKey() yields the element's key.
		AbstractLHMap.Entry<K, V> e = (AbstractLHMap.Entry<K, V>) p;
		KeylessNode<K, V> t = new KeylessNode<>(e.hash, e.getKey(), e.getValue(), next);
		// The old node's links are passed to the new one before t is returned in its place.
		transferLinks(e, t);
		return t;
	}

	@Override
	TreeNode<K, V> newTreeNode(int hash, K key, V value, Node<K, V> next) {
		KeylessTreeNode<K, V> p = new KeylessTreeNode<>(hash, key, value, next);
		linkNodeLast(p);
		return p;
	}

	@Override
	TreeNode<K, V> replacementTreeNode(Node<K, V> p, Node<K, V> next) {
		// Same cast and link transfer as replacementNode, but the copy is built as a
		// KeylessTreeNode.
		AbstractLHMap.Entry<K, V> e = (AbstractLHMap.Entry<K, V>) p;
		KeylessTreeNode<K, V> t = new KeylessTreeNode<>(e.hash, e.getKey(), e.getValue(), next);
		transferLinks(e, t);
		return t;
	}
}
