package ro.evvono.dvt.optimized.collections.fast;

import java.util.Map;
import java.util.Objects;

import ro.evvono.dvt.utils.IDVTMapElement;

/**
 * DVT Specific Hybrid  implementation which allows a set like behavior over a HashMap.
 * 
 * The implementation extends AbstractHMap and has configurable performance (similar to HashMap)
 * 
 **/
public class KHMap<K, V extends IDVTMapElement<K>> extends AbstractHMap<K, V> {

	/**
	 * Serial ID for class if this will be saved to file
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Convenience class which is a replacement for Map.Entry
	 *
	 * @param <K> type of the key of the map
	 * @param <V> type of the objects in the map (extends IDVTMapElement<K>)
	 */
	public static class KeylessNode<K, V extends IDVTMapElement<K>> extends AbstractHMap.Node{
		/**
		 * The key is not kept apart from the element; it is read from the element each time, so
		 * changing the element's key afterwards leaves the node in a bucket chosen from the old
		 * key.
		 */
		V element;
		 /**
         * Constructor of a Node
         * 
         * @param hash	the precomputed hash of this node 
         * @param key	the entry key
         * @param element the object value in the entry
         * @param next	reference to the next entry in the same bucket
         */
		KeylessNode(int hash, K key, V element, Node<K, V> next) {
			// The key passed to the superclass is the one used for the hash; it should match
			// element.getKey(), which is what getKey answers with from then on.
			super(hash, key, element, next);
			this.element = element;
		}
        
		/**
         * Returns the key of this Node/Entry
         */
		public final K getKey() { return element.getKey(); }
        
		/**
         * Returns the object (V element) in this Node/Entry
         * @return the object
         */
		public final V getElement() { return element; }
        
		/**
         * Returns string representation of Node/Entry
         * The string representation is the key of the entry plus the toString method
         * of the mapelement
         */
		public final String toString() { return getKey() + "=" + element; }
		
		/**
         * An object hashcode computing method which is used to place the node in a particular bucket.
         * 
         * @return the objects hashcode 
         */
		public final int hashCode() {
			// The key's hash is XORed with the element's hash; when the element's own hash equals
			// its key's hash, the result is 0.
			return Objects.hashCode(getKey()) ^ Objects.hashCode(element);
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
        /**
         * Tells if two {@link KeylessNode}s are equal. This is done by 
         * checking the values of the {@link KeylessNode} with the {@link Objects#equals(Object, Object)} method
         * 
         * @param o the object which is compared to this {@link KeylessNode}
         * @return true if the values are equal; false otherwise 
         */
		public final boolean equals(Object o) {
			if (o == this)
				return true;
			if (o instanceof Map.Entry) {
				final Map.Entry<?,?> e = (Map.Entry<?,?>)o;
				// Only the values are compared, so two entries holding equal elements with
				// different keys still count as equal.
				if (Objects.equals(element, e.getValue()))
					return true;
			}
			return false;
		}

	@SuppressWarnings("unchecked")
	@Override
	public Object setValue(Object newValue) {
		// The cast is not checked at runtime, so an object of another type only fails later, when
		// its getKey is called.
		return swapElement((V) newValue);
	}

	@Override
	public Object getValue() {
		return getElement();
	}
		
	}
	
	/**
 * AbstractHMap TreeNode class which for maximum performance derives the key from the value itself
 *
 * @param <K> 	    type of the keys in the map
 * @param <V> 	    type of the objects in the map
 */
	public static class KeylessTreeNode<K, V extends IDVTMapElement<K>> extends AbstractHMap.TreeNode{
		/**
		 * As in KeylessNode, the key is always read from this element.
		 */
		V element;
		
		/**
         * Constructor of a Tree Node
         * 
         * @param hash	the precomputed hash of this node 
         * @param key	the entry key
         * @param element the object value in the entry
         * @param next	reference to the next entry in the same bucket
         */
		KeylessTreeNode(int hash, K key, V element, Node<K, V> next) {
			super(hash, key, element, next);
			this.element = element;
		}
        
		 /**
         * Returns the key of this TreeNode/Entry
         */
		public final K getKey() { return element.getKey(); }
        
		/**
         * Returns the object (V element) in this TreeNode/Entry
         * @return the object
         */
		public final V getElement() { return element; }
        
		/**
         * Returns string representation of the TreeNode/Entry
         * The string representation is the key of the entry plus the toString method
         * of the mapelement
         */
		public final String toString() { return getKey() + "=" + element; }
		
		/**
         * An object hashcode computing method which is used to place the node in a particular bucket.
         * 
         * @return the objects hashcode 
         */
		public final int hashCode() {
			return Objects.hashCode(getKey()) ^ Objects.hashCode(element);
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
        /**
         * Tells if two {@link KeylessTreeNode}s are equal. This is done by 
         * checking the values of the {@link KeylessTreeNode} with the {@link Objects#equals(Object, Object)} method
         * 
         * @param o the object which is compared to this {@link KeylessTreeNode}
         * @return true if the values are equal; false otherwise
         */
		public final boolean equals(Object o) {
			if (o == this)
				return true;
			if (o instanceof Map.Entry) {
				final Map.Entry<?,?> e = (Map.Entry<?,?>)o;
				// Equality looks only at the element, the same as in KeylessNode.
				if (Objects.equals(element, e.getValue()))
					return true;
			}
			return false;
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object setValue(Object newValue) {
			return swapElement((V) newValue);
		}

		@Override
		public Object getValue() {
			return getElement();
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	Node<K,V> newNode(int hash, K key, V value, Node<K,V> next) {
		return new KeylessNode<K,V>(hash, key, value, next);
	}

	@Override
	Node<K,V> replacementNode(Node<K,V> p, Node<K,V> next) {
        // The replacement takes its key from p.getKey(), which here is read from the element.
        return new KeylessNode<K,V>(p.hash, p.getKey(), p.getValue(), next);
    }

	@Override
	@SuppressWarnings("unchecked")
	TreeNode<K,V> newTreeNode(int hash, K key, V value, Node<K,V> next) {
		return new KeylessTreeNode<K,V>(hash, key, value, next);
	}
	
	@Override
	TreeNode<K,V> replacementTreeNode(Node<K,V> p, Node<K,V> next) {
		// Only the hash, key and element are copied across; the new tree node's links are set by
		// the caller.
		return new KeylessTreeNode<K,V>(p.hash, p.getKey(), p.getValue(), next);
	}
}
