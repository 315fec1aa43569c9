/*
 * A hash set built on AbstractHMap in which each element is stored as both key and value. It
 * supplies the node objects: SetNode for chained buckets from newNode and replacementNode, and
 * SetTreeNode for tree bins from newTreeNode and replacementTreeNode. Both node classes keep the
 * element in their own value field, and getKey and getValue read that field. The replacement
 * methods rebuild a node from an existing one, keeping its stored hash and element.
 */
package ro.evvono.dvt.optimized.collections.fast;

import java.util.Map;
import java.util.Objects;

public class BaseHSet<V> extends AbstractHMap<V,V> {
    private static final long serialVersionUID = 1L;
    public BaseHSet(int initialCapacity) {
        super(initialCapacity);
    }
    
    public static class SetNode<V> extends Node<V,V> {
        V value;
        SetNode(int hash, V key, V value, Node<V,V> next) {
            super(hash, key, value, next);
            // The element is copied into this subclass field; every accessor below reads it rather
            // than the superclass's key or value.
            this.value=value;
        }
        public final V getKey()        { return value; }
        public final V getValue()      { return value; }
        public final String toString() { return value + "=" + value; }

        /**
         * The hash is that of the element alone; the usual Map.Entry formula, key hash XOR value
         * hash, would give 0 for every node here because key and value are the same object.
         */
        public final int hashCode() {
            return Objects.hashCode(value);
        }

        /**
         * The new value becomes what both getKey and getValue report, since they share this one
         * field.
         */
        public final V setValue(V newValue) {
            V oldValue = value;
            value = newValue;
            return oldValue;
        }

        public final boolean equals(Object o) {
            if (o == this)
                return true;
            if (o instanceof Map.Entry) {
                Map.Entry<?,?> e = (Map.Entry<?,?>)o;
                // Only the other entry's value is compared with the element; its key is not
                // checked.
                if (Objects.equals(value, e.getValue()))
                    return true;
            }
            return false;
        }
    }
    
    /**
     * Tree-bin counterpart of SetNode with the same element field, hash and equality rules.
     */
    public static class SetTreeNode<V> extends TreeNode<V,V> {
        V value;
        SetTreeNode(int hash, V key, V value, Node<V,V> next) {
            super(hash, key, value, next);
            this.value=value;
        }
        public final V getKey()        { return value; }
        public final V getValue()      { return value; }
        public final String toString() { return value + "=" + value; }

        public final int hashCode() {
            return Objects.hashCode(value);
        }

        public final V setValue(V newValue) {
            V oldValue = value;
            value = newValue;
            return oldValue;
        }

        public final boolean equals(Object o) {
            if (o == this)
                return true;
            if (o instanceof Map.Entry) {
                Map.Entry<?,?> e = (Map.Entry<?,?>)o;
                if (Objects.equals(value, e.getValue()))
                    return true;
            }
            return false;
        }
    }
    
    Node<V, V> newNode(int hash, V key, V value, Node<V, V> next) {
        return new SetNode<V>(hash, key, value, next);
    }
    
    Node<V, V> replacementNode(Node<V, V> p, Node<V, V> next){
        // Because getKey and getValue of a SetNode both return the element, the copy keeps the
        // same element and the original stored hash.
        return new SetNode<V>(p.hash, p.getKey(), p.getValue(), next);
    }
    
    TreeNode<V, V> newTreeNode(int hash, V key, V value, Node<V, V> next){
        return new SetTreeNode<V>(hash, key, value, next);
    }
    
    TreeNode<V, V> replacementTreeNode(Node<V, V> p, Node<V, V> next){
        // Rebuilds p as a tree node from its stored hash and element, keeping them unchanged.
        return new SetTreeNode<V>(p.hash, p.getKey(), p.getValue(), next);
    }
}
