package ro.evvono.dvt.ui.editor;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import ro.evvono.dvt.utils.LRUCache;

/**
 * Wrapper around LRUCache. Offers new functionality: the ability to set a custom filter. 
 * If a filter is set, it will be applied automatically when a value is added.
 * The filter consists of a predicate, and filtered entries are removed from cache.
 */
public class BaseLRUCache <K, V> {
  
  /**
   * Holds all entries; ordering and eviction are left to LRUCache.
   */
  private LRUCache<K, V> cache;
  /**
   * Keys failing this predicate are dropped on each put; null means no filtering.
   */
  private Predicate<K> filter;
  
  public BaseLRUCache(int capacity) {
    cache = new LRUCache<K, V>(capacity);
  }
  
  public BaseLRUCache(int capacity, Predicate<K> filter) {
    this(capacity);
    this.filter = filter;
  }
  
  /**
   * Adds a new value associated with this key. An existing value will be replaced if one already exists.
   * @see LRUCache#put(Object, Object)
   */
  public void put(K key, V value) {
    // Removing first means the put re-inserts the key as a fresh entry instead of updating it in
    // place.
    if(cache.containsKey(key)) {
      cache.remove(key);
    }
    // Filtering runs before the insert, so the new key itself is never tested until the next put
    // or explicit applyFilter call.
    applyFilter();
    cache.put(key, value);
  }
  
  /**
   * If a filter has been set, it applies it to the current cache
   */
  public void applyFilter() {
    if(filter == null) {
      return;
    }
    // Removal goes through the key-set iterator so entries can be dropped while iterating without
    // a concurrent modification error.
    Iterator<K> keyIterator = cache.keySet().iterator();
    while(keyIterator.hasNext()) {
      K key = keyIterator.next();
      // A false test evicts the key; the predicate names the keys to keep.
      if(filter.test(key) == false) {
        keyIterator.remove();
      }
    }
  }
  
  /**
   * Returns the last entry of the cache. Careful: this is a costly operation.
   */
  public Map.Entry<K, V> getLastEntry() {
    // Walks every entry, so this is linear in cache size; returns null when the cache is empty.
    Iterator<Map.Entry<K, V>> entryIterator = cache.entrySet().iterator();
    Map.Entry<K, V> currentEntry = null;
    while(entryIterator.hasNext()) {
      currentEntry = entryIterator.next();
    }
    return currentEntry;
  }
  
  /**
   * Returns the first entry of the cache.
   */
  public Map.Entry<K, V> getFirstEntry() {
    Iterator<Map.Entry<K, V>> entryIterator = cache.entrySet().iterator();
    // Returns null for an empty cache rather than throwing.
    if(entryIterator.hasNext()) {
      return entryIterator.next();
    }
    return null;
  }
  
  /**
   * Sets the filter.
   */
  public void setFilter(Predicate<K> filter) {
    this.filter = filter;
  }
  
  /**
   * Clears the current filter.
   */
  public void clearFilter() {
    this.filter = null;
  }
  
  /**
   * Calls class method
   * @see LRUCache#get(Object)
   */
  public V get(K key) {
    return cache.get(key);
  }
  
  /**
   * Calls class method
   * @see LRUCache#remove(Object)
   */
  public void remove(K key) {
    cache.remove(key);
  }
  
  /**
   * Calls class method
   * @see LRUCache#containsKey(Object)
   */
  public boolean containsKey(K key) {
    return cache.containsKey(key);
  }
  
  /**
   * Calls class method
   * @see LRUCache#containsValue(Object)
   */
  public boolean containsValue(V value) {
    return cache.containsValue(value);
  }
  
  /**
   * Calls class method
   * @see LRUCache#keySet()
   */
  public Set<K> keySet() {
    return cache.keySet();
  }
  
  /**
   * Calls class method
   * @see LRUCache#values()
   */
  public Collection<V> values() {
    return cache.values();
  }
  
  /**
   * Calls class method
   * @see LRUCache#size()
   */
  public int size() {
    return cache.size();
  }
  
  /**
   * Calls class method
   * @see LRUCache#isEmpty()
   */
  public boolean isEmpty() {
    return cache.isEmpty();
  }
  
  /**
   * Calls class method
   * @see LRUCache#clear()
   */
  public void clear() {
    cache.clear();
  }
  
}
