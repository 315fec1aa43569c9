package ro.evvono.dvt.settings.mergers;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A generic template for Map-like preferences.
 *
 * @param <K> map key.
 * @param <V> map value.
 */
public abstract class AMapMerger<K, V> implements IPreferencesMerger {

    /**
     * Provides functions for parsing, respectively saving the preference value.
     *
     * @param <K> map key.
     * @param <V> map value.
     */
    public interface IMapStringParser<K, V> {

        /**
         * Parses a serialized preference value into a map.
         *
         * @param string serialized preference value.
         * @return the preference value as a map.
         */
        Map<K, V> toMap(String string);

        /**
         * Serializes a map into a preference value.
         *
         * @param map the preference value as a map.
         * @return serialized preference value.
         */
        String toString(Map<K, V> map);
    }

    /**
     * A map parser for this kind of preference.
     *
     * @return a functional map parser.
     */
    protected abstract IMapStringParser<K, V> getParser();

    /*
     * (non-Javadoc)
     * @see ro.evvono.dvt.settings.mergers.IPreferencesMerger#equals(java.lang.String, java.lang.String)
     */
    @Override
    public boolean equals(String value1, String value2) {
        // Values are compared after parsing, so two strings that serialize the same entries
        // differently still count as equal.
        final IMapStringParser<K, V> parser = getParser();
        Map<K, V> wrapper1 = parser.toMap(value1);
        Map<K, V> wrapper2 = parser.toMap(value2);
        return wrapper1.equals(wrapper2);
    }

    /*
     * (non-Javadoc)
     * @see ro.evvono.dvt.settings.mergers.IPreferencesMerger#merge(java.lang.String, java.lang.String)
     */
    @Override
    public String merge(String commonValue, String userValue) {
        final IMapStringParser<K, V> parser = getParser();
        // A LinkedHashMap keeps the common entries in their order, with user entries that are new
        // to common added after them.
        Map<K, V> mergedMap = new LinkedHashMap<>();

        // First the common one..
        mergedMap.putAll(parser.toMap(commonValue));

        // Then the user one..
        mergedMap.putAll(parser.toMap(userValue));

        return parser.toString(mergedMap);
    }

    /*
     * (non-Javadoc)
     * @see ro.evvono.dvt.settings.mergers.IPreferencesMerger#unmerge(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public String unmerge(String mergedValue, String commonValue, String userValue) {
        final IMapStringParser<K, V> parser = getParser();
        // Builds the part of the merged value that is kept as the user value. An entry is dropped
        // only when common holds the same value and the user value has no such key.
        Map<K, V> mergedMap = parser.toMap(mergedValue);
        Map<K, V> commonMap = parser.toMap(commonValue);
        Map<K, V> userMap = parser.toMap(userValue);

        final Set<K> keys = mergedMap.keySet();
        Map<K, V> unmergedMap = new LinkedHashMap<>();
        for (K key : keys) {
            V mergedVaue = mergedMap.get(key);

            if (mergedVaue == null) {
                // Invalid key for this formatter, skip it.
                continue;
            }

            V commonValue2 = commonMap.get(key);
            // Because userMap is null-checked, a parser that returns null for the user value still
            // works here.
            V userValue2 = userMap == null ? null : userMap.get(key);

            if (commonValue2 == null) {
                // Not found in common, add it.
                unmergedMap.put(key, mergedVaue);
            } else if (commonValue2.equals(mergedVaue) && userValue2 == null) {
                // Found in common and they are equal. No need to add it!
                continue;
            }

            // If it is not equals to commonValue or not found in commonValue, then add it!
            unmergedMap.put(key, mergedVaue);
        }
        return parser.toString(unmergedMap);
    }

}
