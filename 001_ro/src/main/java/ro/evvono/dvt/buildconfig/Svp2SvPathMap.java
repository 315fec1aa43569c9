/*
 * Keeps an ordered map from one directory path string to another. Entries are stored with put,
 * read with get or keySet, and printed one per line. A LinkedHashMap keeps insertion order, so
 * keySet and toString list keys in the order they were first put. Equality and hash code follow
 * the map contents only.
 */
package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Directory path map to keep track of Svp and Sv paths.
 */

public class Svp2SvPathMap implements Serializable {

    private static final long serialVersionUID = 1L;
    
    private Map<String, String> fMap = new LinkedHashMap<String, String>();

    public Svp2SvPathMap() {
    }

    @Override
    public String toString() {
        // An empty map prints "No mapping" rather than an empty string.
        if (fMap.isEmpty()) {
            return "No mapping";
        }
        
        StringBuilder sb = new StringBuilder();
        
        Iterator<String> it = fMap.keySet().iterator();
        
        // Each entry prints as "key={value}", with newlines only between entries and never after
        // the last one.
        while (it.hasNext()) {
            String key = it.next();
            sb.append(key).append("=");
            sb.append("{");
            sb.append(fMap.get(key));

            sb.append("}");
            
            if (it.hasNext()) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * This is the map's live key view, so removing a key through it removes that entry from this
     * map.
     */
    public Set<String> keySet() {
         return fMap.keySet();
    }
    
    /**
     * Returns null when the key was never put.
     */
    public String get(String key) {
        return fMap.get(key);
    }
    
    /**
     * Putting an existing key replaces its value but keeps its original position in the iteration
     * order.
     */
    public void put(String key, String value) {
        fMap.put(key, value);
    }

    public boolean isEmpty() {
        return fMap.isEmpty();
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fMap == null) ? 0 : fMap.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Svp2SvPathMap))
            return false;
        Svp2SvPathMap other = (Svp2SvPathMap)obj;
        if (fMap == null) {
            if (other.fMap != null)
                return false;
        } else if (!fMap.equals(other.fMap))
            return false;
        return true;
    }
    
}
