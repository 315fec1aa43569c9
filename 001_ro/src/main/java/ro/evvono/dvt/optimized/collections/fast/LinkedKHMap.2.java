package ro.evvono.dvt.optimized.collections.fast;

import java.util.Map;
import java.util.Objects;

import ro.evvono.dvt.utils.IDVTMapElement;

/**
 * DVT Specific Hybrid  implementation which allows a set like behavior over a HashMap.
 * 
 * The implementation extends AbstractLHMap, which adds links between entries for iteration.
 * 
 **/
public class LinkedKHMap<K, V extends IDVTMapElement<K>> extends AbstractLHMap<K, V>{
	
	/**
	 * AbstractLHMap Entry class which for maximum performance derives the key from the value itself
	 *
	 * @param <K> 	    type of the keys in the map
	 * @param <V> 	    type of the objects in the map
	 */
	public static class KeylessNode<K, V extends IDVTMapElement<K>> extends AbstractLHMap.Entry{
		/**
		 * The key is always read from the element; the superclass key field is not consulted by
		 * getKey.
		 */
		V element;
	    /**
		 * Constructor of a KeylessNode
		 * 
		 * @param hash	the precomputed hash of this node 
		 * @param key	the entry key
		 * @param element the object value in the entry
		 * @param next	reference to the next entry in the same bucket
		 */
		KeylessNode(int hash, K key, V element, Node<K, V> next) {
			// Key and element go to the superclass together, and the key has to match
			// element.getKey() for bucket placement to be right.
			super(hash, key, element, next);
			this.element = element;
		}
        
		/**
         * Returns the key of this KeylessNode/Entry
         */
		public final K getKey() { return element.getKey(); }
        
		/**
         * Returns the object (V element) in this KeylessNode/Entry
         * @return the object
         */
		public final V getElement() { return element; }
        
		/**
         * Returns string representation of the KeylessNode/Entry
         * The string representation is the key of the entry plus the toString method of the mapelement
         */
		public final String toString() { return getKey() + "=" + element; }
		
		/**
         * An object hashcode computing method which is used to place the node in a particular bucket.
         * 
         * @return the objects hashcode 
         */
		public final int hashCode() {
			// The hash depends on both the key and the element, and a null on either side counts
			// as 0.
			return Objects.hashCode(getKey()) ^ Objects.hashCode(element);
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
        /**
         * Tells if two {@link KeylessNode}s are equal. This is done by 
         * checking of the keys and the values of the {@link KeylessNode} are 
         * equal using the {@link Objects#equals(Object, Object)} method
         * 
         * @param o the object which is compared to this {@link KeylessNode}
         * @return true if the values are equal; false otherwise 
         */
		public final boolean equals(Object o) {
			if (o == this)
				return true;
			if (o instanceof Map.Entry) {
				final Map.Entry<?,?> e = (Map.Entry<?,?>)o;
				// Unlike KHMap's node, both the key and the element must be equal.
				if (Objects.equals(getKey(), e.getKey()) &&
						Objects.equals(element, e.getValue()))
					return true;
			}
			return false;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public Object setValue(Object newElement) {
			return swapElement((V)newElement);
		}
		
		@Override
		public Object getValue() {
			return getElement();
		}	
	}    
    
    /**
     * AbstractLHMap TreeNode class which for maximum performance derives the key from the value itself
     *
     * @param <K> 	    type of the keys in the map
     * @param <V> 	    type of the objects in the map
     */
   public static class KeylessTreeNode<K, V extends IDVTMapElement<K>> extends AbstractHMap.TreeNode{
	   /**
	    * The tree node reads its key from this element, just as KeylessNode does.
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
         * checking of the keys and the values of the {@link KeylessTreeNode} are 
         * equal using the {@link Objects#equals(Object, Object)} method
         * 
         * @param o the object which is compared to this {@link KeylessTreeNode}
         * @return true if the values are equal; false otherwise 
         */
		public final boolean equals(Object o) {
			if (o == this)
				return true;
			if (o instanceof Map.Entry) {
				final Map.Entry<?,?> e = (Map.Entry<?,?>)o;
				// Both key and element have to match, as in this class's KeylessNode.
				if (Objects.equals(getKey(), e.getKey()) &&
						Objects.equals(element, e.getValue()))
					return true;
			}
			return false;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public Object setValue(Object newElement) {
			return swapElement((V)newElement);
		}
		@Override
		public Object getValue() {
			return getElement();
		}
	   
   }
 
	
	/**
	 * Autogenerated Serial id
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Default {@link LinkedKHMap} constructor.
	 */
	public LinkedKHMap(){
		super();
	}
	
	/**
	 * Constructor for the {@link LinkedKHMap}
	 * 
	 * @param capacity the initial capacity of the map
	 */
	public LinkedKHMap(int capacity){
		super(capacity);
	}
	
	/**
	 * Constructor for {@link LinkedKHMap} that allows the map to be filled with numerous elements.
	 * 
	 * @param m  map (which can be also a {@link LinkedKHMap}) that contains multiple elements of the type <K, V>
	 */
	public LinkedKHMap(Map<? extends K, ? extends V> m){
		super(m);
	}
	
	@Override
	Node<K,V> newNode(int hash, K key, V value, Node<K,V> next) {
		// Appended to the link list, so iteration follows insertion order.
		KeylessNode<K,V> p  = new KeylessNode<K,V>(hash, key, value, next);
		linkNodeLast(p);
		return p;
	}
	
	@Override
	Node<K,V> replacementNode(Node<K,V> p, Node<K,V> next) {
		Entry<K,V> entry = (Entry<K,V>) p;
		// The cast is unchecked; getValue returns this node's element.
		KeylessNode<K,V> twin  = new KeylessNode<K,V>(entry.hash, entry.getKey(), (V) entry.getValue(), next);
		// The twin takes over the old node's neighbours in the iteration chain, so the order is
		// kept.
		transferLinks(entry, twin);
		return twin;
	}
	
	@Override
	TreeNode<K,V> newTreeNode(int hash, K key, V value, Node<K,V> next) {
		KeylessTreeNode<K,V> p = new KeylessTreeNode<K,V>(hash, key, value, next);
		// Linked last, so tree bins keep insertion order as well.
		linkNodeLast(p);
		return p;
	}
	
	@Override
	TreeNode<K,V> replacementTreeNode(Node<K,V> p, Node<K,V> next) {
		Entry<K,V> entry = (Entry<K,V>) p;
		KeylessTreeNode<K,V> twin = new KeylessTreeNode<K,V>(entry.hash, entry.getKey(), (V) entry.getValue(), next);
		// The links move to the twin so that iteration never reaches the replaced node.
		transferLinks(entry, twin);
		return twin;
	}
}
