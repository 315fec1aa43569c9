package ro.evvono.dvt.utils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * <p>An implementation of a Map that is optimized to hold zero or one elements.
 */
public class OptimizedHashMap<K, V>  implements Serializable, Map<K, V>  {
    private static final long serialVersionUID=1L;

    /**
     * We either have Map<K, V> or {@link Entry}
     */
    private Object elements;

    /**
     * Holds the single mapping while the map has exactly one element; equality and hash combine
     * key and value.
     */
    class Entry implements Serializable, Map.Entry<K, V> {
        private static final long serialVersionUID=1L;

        private final K key;
        private V value;

        public Entry(K key, V value) {
            this.key=key;
            this.value=value;
        }

        public Entry(Map.Entry<K, V> entry) {
            key=entry.getKey();
            value=entry.getValue();
        }

        public K getKey() {
            return key;
        }

        public V getValue() {
            return value;
        }

        /**
         * Unlike Map.Entry, the previous value is not returned.
         */
        public V setValue(V value) {
            this.value=value;
            return null; // the previous value is not returned
        }

        @Override
        public String toString() {
            return new StringBuilder("[").append(key).append(", ").append(value).append("]").toString();
        }

        @Override
        public int hashCode() {
            final int prime=31;
            int result=1;
            result=prime * result +
                (key == null ? 0 : key.hashCode());
            result=prime * result +
                (value == null ? 0 : value.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Entry other=(Entry)obj;
            if (key == null) {
                if (other.key != null)
                    return false;
            } else if (!key.equals(other.key))
                return false;
            if (value == null) {
                if (other.value != null)
                    return false;
            } else if (!value.equals(other.value))
                return false;
            return true;
        }
    }

    /**
     * elements is null for zero mappings, an Entry for one, and a Map for two or more.
     */
    public final int size() {
        if (elements == null) {
            // zero elements
            return 0;
        } else if (elements instanceof Map) {
            // we have a map
            return ((Map<K, V>)elements).size();
        } else {
            // a single element
            return 1;
        }
    }

    public final boolean isEmpty() {
        if (elements == null) {
            // zero elements
            return true;
        } else if (elements instanceof Map) {
            // we have a map
            return ((Map<K, V>)elements).isEmpty();
        } else {
            // a single element
            return false;
        }
    }

    static class NotImplemented extends RuntimeException {
        private static final long serialVersionUID=1L;

        public NotImplemented(String message) {
            super(message);
        }
    }

    /**
     * Clearing the inner map as well matters for any view handed out earlier that still refers to
     * it.
     */
    public final void clear() {
        if (elements instanceof Map) {
            ((Map<K, V>)elements).clear();
        }
        elements=null;
    }

    @Override
    public String toString() {
        if (elements == null) {
            return "[]";
        } else if (elements instanceof Map) {
            return ((Map<K, V>)elements).toString();
        } else {
            return elements.toString();
        }
    }

    @Override
    public final int hashCode() {
        // An empty map gives 1 here, while an empty HashMap gives 0, so hashes differ by
        // representation.
        if (elements == null) {
            // zero elements
            return 1;
        } else if (elements instanceof Map) {
            // we have a map
            return ((Map<K, V>)elements).hashCode();
        } else {
            // a single element
            return elements.hashCode();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            // same object
            return true;
        }

        if (!(obj instanceof OptimizedHashMap< ? , ? >)) {
            // not our class
            return false;
        }

        Object myValues=elements;
        Object hisValues=((OptimizedHashMap)obj).elements;
        if (myValues == null) {
            // we have no values
            if (hisValues == null) {
                // we both have no values
                // we are equal
                return true;
            } else {
                return false;
            }
        } else {
            // we have values
            if (hisValues == null) {
                // he has none but we have some
                // not equal
                return false;
            }

            // because we use lazy initialization it is possible that one be a
            // MAP
            // and the other just an Entry.
            // However they must have the same data if they are equal

            if (myValues instanceof Map && hisValues instanceof Map) {
                // An Entry and a Map are never judged equal, even with the same data; remove
                // shrinks a one-element Map back to an Entry so both sides normally agree.
                return myValues.equals(hisValues);
            } else if (myValues instanceof OptimizedHashMap.Entry && hisValues instanceof OptimizedHashMap.Entry) {
                return myValues.equals(hisValues);
            } else {
                // 1 has an entry element while the other one uses a map to
                // store the values
                return false;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public final boolean containsKey(Object key) {
        if (elements == null) {
            // zero elements
            return false;
        } else if (elements instanceof Map) {
            // we have a map
            return ((Map<K, V>)elements).containsKey(key);
        } else {
            // a single element
            // see if it matches!
            if (Objects.equals(((Entry)elements).key, key)) {
                return true;
            } else {
                return false;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public final boolean containsValue(Object value) {
        if (elements == null) {
            // zero elements
            return false;
        } else if (elements instanceof Map) {
            // we have a map
            return ((Map<K, V>)elements).containsValue(value);
        } else {
            // a single element
            // see if it matches!
            if (Objects.equals(((Entry)elements).value, value)) {
                return true;
            } else {
                return false;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public final V get(Object key) {
        if (elements == null) {
            // zero elements
            return null;
        } else if (elements instanceof Map) {
            // we have a map
            return ((Map<K, V>)elements).get(key);
        } else {
            // a single element
            // see if it matches!
            if (Objects.equals(((Entry)elements).key, key)) {
                return ((Entry)elements).value;
            } else {
                return null;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public final V put(K key, V value) {
        if (elements == null) {
            // zero elements
            // NULL becomes the entry
            elements=new Entry(key, value);
            // The first put stores an Entry and allocates no map.
            return null; // nothing to return because we had nothing before
        } else if (elements instanceof Map) {
            // we have a map
            return ((Map<K, V>)elements).put(key, value);
        } else {
            // a single element
            // see if it matches!
            if (Objects.equals(((Entry)elements).key, key)) {
                // yes it matches
                // we want to change the value
                // return the old value then change it to the new value
                V oldValue=((Entry)elements).value;
                ((Entry)elements).value=value;
                return oldValue;
            } else {
                // no it does not match
                // the 1 element and the one in put must result in a Set with 2
                // elements
                // we need to create a Map
                // first we create it
                // then we add the current element to the map
                // at last we add the new value to the map too
                Map<K, V> newElements=internalCreateMap(4);
                newElements.put(((Entry)elements).key, ((Entry)elements).value);
                elements=newElements;
                return newElements.put(key, value);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public final V remove(Object key) {
        if (elements == null) {
            // zero elements
            return null; // nothing to do here
            // return null as nothing to replace
        } else if (elements instanceof Map) {
            // we have a map
            Object value=((Map<K, V>)elements).remove(key);
            // Dropping back to one element turns the map into an Entry so the single-element
            // representation is used again.
            if (((Map<K, V>)elements).size() == 1) {
                // we still have one element after removing
                // we should convert to a single Entry
                elements=new Entry(((Map<K, V>)elements).entrySet().iterator().next());
            }
            return (V)value;
        } else {
            // a single element
            // see if it matches!
            if (Objects.equals(((Entry)elements).key, key)) {
                // yes it matches
                // remove the element!
                Object value=((Entry)elements).value;
                elements=null;
                return (V)value;
            } else {
                // no it does not match
                // we have nothing to do
                return null;
            }
        }
    }

    /**
     * Create a new map for the Optimized classes.
     * 
     * <p>The default implementation instantiates a new {@link Map} object.
     * 
     * @param size This is just the hint for the constructor
     * 
     * @return The newly created map
     * 
     * @see #put(Object, Object)
     */
    Map<K, V> internalCreateMap(int size) {
        // Subclasses may override this to choose the backing map used after promotion.
        return new HashMap<K, V>(size);
    }

    public void putAll(Map<? extends K, ? extends V> m) {
        for (Map.Entry<? extends K, ? extends V> entry: m.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Walks at most one element; remove clears the whole owning map, whatever was stored.
     */
    private abstract class OneValueIterator<T> implements Iterator<T> {
        // this has not been iterated yet
        boolean pending=true;

        public final boolean hasNext() {
            if (pending == false) {
                // this is the second iteration
                // I only have 1 element
                return false;
            } else {
                // this is the first iteration
                // if we have an element then we can access it
                if (elements != null) {
                    return true;
                } else {
                    // no elements
                    return false;
                }
            }
        }

        /**
         * This method has to be overwritten.
         * 
         * @return The unique object that you can iterate on
         */
        abstract T element();

        /**
         * @see java.util.Iterator#remove()
         * 
         * This should always set the map to null
         */
        public final void remove() {
            // Clears the whole map, so this is only correct while it holds a single element.
            elements=null;
        }

        public final T next() {
            pending=false;
            return element();
        }


    }

    private abstract class OneElementSet<T> implements Set<T> {
        /* (non-Javadoc)
         * @see java.util.Set#isEmpty()
         */
        public boolean isEmpty() {
            // we should either have zero or one
            if (elements == null) {
                // no elements
                return true;
            } else {
                // we have one element
                return false;
            }
        }

        /* (non-Javadoc)
         * @see java.util.Set#contains(java.lang.Object)
         */
        public boolean contains(Object o) {
            // we should either have zero or one
            if (elements == null) {
                // no elements
                return false;
            } else {
                // we have one element
                // check if it is equal
                if (Objects.equals(element(), o)) {
                    // the only element is the right one
                    return true;
                } else {
                    // the only element is not the right one
                    return false;
                }
            }
        }

        /* (non-Javadoc)
         * @see java.lang.Iterable#iterator()
         */
        public Iterator<T> iterator() {
            return (new OneValueIterator<T>() {
                T element() {
                    return OneElementSet.this.element();
                }
            });
        }

        /* (non-Javadoc)
         * @see java.util.Set#toArray()
         */
        public Object[] toArray() {
            return new Object[] {
                                 element() };
        }

        /* (non-Javadoc)
         * @see java.util.Set#toArray(T[])
         */
        @SuppressWarnings("unchecked")
        public <E> E[] toArray(E[] a) {
            // An array too short to hold the element is replaced by a new one of length one.
            if (a.length < 1) {
                a=Arrays.copyOf(a, 1);
            }
            a[0]=(E)element();
            return a;
        }

        /* (non-Javadoc)
         * @see java.util.Set#add(java.lang.Object)
         */
        public boolean add(T e) {
            throw new NotImplemented("Method 'add(Collection c))' is not implemented");
        }

        /* (non-Javadoc)
         * @see java.util.Set#containsAll(java.util.Collection)
         */
        public boolean containsAll(Collection< ? > c) {
            throw new NotImplemented("Method 'containsAll(Collection c))' is not implemented");
        }

        /* (non-Javadoc)
         * @see java.util.Set#addAll(java.util.Collection)
         */
        public boolean addAll(Collection< ? extends T> c) {
            throw new NotImplemented("Method 'addAll(Collection c))' is not implemented");
        }

        /* (non-Javadoc)
         * @see java.util.Set#removeAll(java.util.Collection)
         */
        public boolean removeAll(Collection< ? > c) {
            throw new NotImplemented("Method 'removeAll(Collection c))' is not implemented");
        }

        /* (non-Javadoc)
         * @see java.util.Set#retainAll(java.util.Collection)
         */
        public boolean retainAll(Collection< ? > c) {
            throw new NotImplemented("Method 'retainAll(Collection c))' is not implemented");
        }

        /* (non-Javadoc)
         * @see java.util.Set#clear()
         */
        public void clear() {
            elements=null;
        }

        abstract T element();
    }

    /**
     * A view of the single entry that stays right after the map grows: its size is the map's, and
     * remove takes out only the entry's own mapping.
     */
    private abstract class OneEntryView<T> extends OneElementSet<T> {
        private final Object entry;

        OneEntryView(Object entry) {
            this.entry=entry;
        }

        @Override
        public int size() {
            return OptimizedHashMap.this.size();
        }

        @Override
        public boolean remove(Object o) {
            if (!Objects.equals(element(), o)) {
                return false;
            }
            OptimizedHashMap.this.remove(((Entry)entry).key);
            return true;
        }
    }

    @SuppressWarnings("unchecked")
    public Set<K> keySet() {
        if (elements == null) {
            // zero elements
            return Collections.EMPTY_SET;
        } else if (elements instanceof Map) {
            // we have a map
            return ((Map<K, V>)elements).keySet();
        } else {
            // a single entry
            final Object current=elements;
            return (new OneEntryView<K>(current) {
                K element() {
                    return ((Entry)current).key;
                }

                @Override
                public boolean remove(Object o) {
                    if (!containsKey(o)) {
                        return false;
                    }
                    OptimizedHashMap.this.remove(o);
                    return true;
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    public Set<Map.Entry<K, V>> entrySet() {
        if (elements == null) {
            // zero elements
            return Collections.EMPTY_SET;
        } else if (elements instanceof Map) {
            // we have a map
            return ((Map<K, V>)elements).entrySet();
        } else {
            // a single entry
            final Object current=elements;
            return (new OneEntryView<Map.Entry<K, V>>(current) {
                Map.Entry<K, V> entry() {
                    return (Map.Entry<K, V>)current;
                }

                Map.Entry<K, V> element() {
                    return entry();
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    public Collection<V> values() {
        if (elements == null) {
            // zero elements
            return Collections.EMPTY_LIST;
        } else if (elements instanceof Map) {
            // we have a map
            return ((Map<K, V>)elements).values();
        } else {
            // a single entry
            final Object current=elements;
            return (new OneEntryView<V>(current) {
                V element() {
                    return ((Entry)current).value;
                }
            });
        }
    }
}
