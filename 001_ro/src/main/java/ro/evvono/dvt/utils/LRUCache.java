package ro.evvono.dvt.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * A least recently used cache automatically evicting the oldest entry when it is full.
 * It is implemented using `LinkedHashMap` with access order mode enabled.
 *
 */
public final class LRUCache<K, V> extends LinkedHashMap<K, V> {

  private static final long serialVersionUID = -4854551459259049192L;

  private static final float LOAD_FACTOR = 0.75f; // 75%

  /**
   * Eviction limit. The map may briefly hold one more entry, until removeEldestEntry runs after an
   * insert.
   */
  private final int MAX_ENTRIES;

  /**
   * Map key to store IRfNamedElement by their identity
   */
  public static class IdentityWrapper<T> {
    T value;
    public IdentityWrapper(T referent) {
      value = referent;
    }
    @Override
    public int hashCode() {
      // Hash and equality use reference identity, so two equal but distinct wrapped objects are
      // separate keys.
      return System.identityHashCode(value);
    }
    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      @SuppressWarnings("rawtypes")
      IdentityWrapper other = (IdentityWrapper) obj;
      // Reference comparison, consistent with identityHashCode in hashCode.
      if (value != other.value)
        return false;
      return true;
    }
    public static IdentityWrapper<IRfNamedElement> wrap(IRfNamedElement value) {
      return new IdentityWrapper<IRfNamedElement>(value);
    }
  }

  /**
   * Creates a new LRU cache.
   * @param maxEntries the maximum number of entries
   */
  public LRUCache(final int maxEntries) {
    // + 2 for rounding up to avoid re-hashing
    super((int) (maxEntries / LOAD_FACTOR) + 2, LOAD_FACTOR, true);
    // The capacity passed to super is maxEntries / 0.75 + 2, for example 100 gives 135, so the
    // table never resizes before eviction starts. The true flag orders by access, so get() also
    // refreshes an entry.
    MAX_ENTRIES = maxEntries;
  }

  /**
   * Returns true if eldest entry should be removed from cache.
   */
  @Override
  protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
    // Checked after each insert. At maxEntries + 1 the least recently used entry is removed, so at
    // most maxEntries remain. With 0, every new entry is evicted at once.
    return size() > MAX_ENTRIES;
  }
}
