package ro.evvono.dvt.optimized.collections.fast;

import java.util.Map;
import java.util.Objects;

public class BaseHSet<V> extends AbstractHMap<V,V> {

	private static final long serialVersionUID = 1L; 
	public BaseHSet(int size) {
		super(size);
	}
	@SuppressWarnings("hiding")
	public static class SetNode<V> extends Node<V,V> {
		V value;
		/**
		 * Key and value are the same object, so each node stores the element once in its own field
		 * and reports it for both.
		 */
		final public V getKey()        { return value; }

		final public V getValue()      { return value; }

		final public String toString() {
			return new StringBuilder().append(value).append("=").append(value).toString();
		}
		
		final public int hashCode() {
			return Objects.hashCode(value);
		}
		final public V setValue(V newValue) {
			V oldValue = value;
			this.value= (V) newValue;
			return oldValue;
		}
		/**
		 * Equality compares only the value against the other entry's value, which is consistent
		 * with key and value being one element.
		 */
		final public boolean equals(Object o) {
			if (o == this)
				return true;
			if (o instanceof Map.Entry) {
				Map.Entry<?,?> e = (Map.Entry<?,?>)o;
				if (Objects.equals(value, e.getValue()))
					return true;
			}
			return false;
		}
		/**
		 * The value field is assigned after super, so this node's value shadows whatever the
		 * superclass stores.
		 */
		SetNode(int hash, V key, V value, Node<V, V> next) {
			super(hash, key, value, next);
			this.value=value;
		}
	}
	
	@SuppressWarnings("hiding")
	public static class SetTreeNode<V> extends TreeNode<V,V> {
		V value;
		final public V getKey()        { return value; }

		final public V getValue()      { return value; }

		final public String toString() {
			return new StringBuilder().append(value).append("=").append(value).toString();
		}
		
		final public int hashCode() {
			return Objects.hashCode(value);
		}
		final public V setValue(V newValue) {
			V oldValue = value;
			this.value= (V) newValue;
			return oldValue;
		}
		final public boolean equals(Object o) {
			if (o == this)
				return true;
			if (o instanceof Map.Entry) {
				Map.Entry<?,?> e = (Map.Entry<?,?>)o;
				if (Objects.equals(value, e.getValue()))
					return true;
			}
			return false;
		}
		SetTreeNode(int hash, V key, V value, Node<V, V> next) {
			super(hash, key, value, next);
			this.value=value;
		}
	}


	 /**
	  * These factory overrides make the map create set nodes for both list and tree buckets,
	  * including when a bucket's nodes are replaced.
	  */
	 Node<V, V> newNode(int hash, V key, V value, Node<V, V> next) {
		return  new SetNode<V>( hash, key, value, next);
	}

	 Node<V, V> replacementNode(Node<V, V> p, Node<V, V> next) {
		return  new SetNode<V>(p.hash, p.getKey(), p.getValue(), next);
	}

	 TreeNode<V, V> newTreeNode(int hash, V key, V value, Node<V, V> next) {
		return new SetTreeNode<V>(hash, key, value, next);
	}
	
	 TreeNode<V, V> replacementTreeNode(Node<V, V> p, Node<V, V> next) {
		return new SetTreeNode<V>(p.hash, p.getKey(), p.getValue(), next);
	}
  
}
