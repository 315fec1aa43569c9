package ro.evvono.vlogdt.linter.annotations;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public enum AnnotationLocation {
    DETAILS,
    FILTERS,
    TABLE,
    DVT_IDE;

    /**
     * Splits on commas with any surrounding whitespace, so "DETAILS ,  TABLE" yields two names.
     */
    private static final Pattern SPLIT_PATTERN = Pattern.compile("\\s*,\\s*");

    /**
     * Create list of locations from a string. Locations
     * are separated by ','. e.g. "DETAILS, FILTERS".
     * If no location is given, DETAILS is used.
     * @param string String representation of a list of AnnotationLocations.
     * @return A list of {@link AnnotationLocation}, null on exception (incorrect format)
     */
    public static Set<AnnotationLocation> from(String string) {
        // Any unknown name collapses to null here; callers wanting the bad name use
        // fromWithException.
        try {
            return fromWithException(string);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Create list of locations from a string. Locations
     * are separated by ','. e.g. "DETAILS, FILTERS".
     * If no location is given, DETAILS is used.
     * @param string String representation of a list of AnnotationLocations.
     * @return A list of {@link AnnotationLocation}
     * @throws Exception with the unknown location name on incorrect format
     */
    public static Set<AnnotationLocation> fromWithException(String string) throws Exception {
        // Insertion order is kept and duplicates are dropped, so "TABLE, table" yields one TABLE.
        LinkedHashSet<AnnotationLocation> locations = new LinkedHashSet<>();
        if (string != null) {
            string = string.trim();
            if (!string.isEmpty()) {
                for (String splitString : SPLIT_PATTERN.split(string)) {
                    splitString = splitString.trim();
                    if (!splitString.isEmpty()) {
                        boolean found = false;
                        for (AnnotationLocation location : AnnotationLocation.values()) {
                            // Names match case-insensitively, so "dvt_ide" gives DVT_IDE.
                            if (location.name().equalsIgnoreCase(
                                    splitString)) {
                                locations.add(location);
                                found = true;
                                break;
                            }
                        }
                        if (!found)
                            throw new Exception(splitString);
                    }
                }
            }
        }
        // Null, blank or all-empty input falls back to DETAILS, so the result is never empty.
        if (locations.isEmpty())
            locations.add(DETAILS);
        return locations;
    }
    /**
     * Create list of locations from an array of indexes.
     * @param locations Ordinals of the locations.
     * @return List of locations for the corresponding indexes.
     */
    public static Set<AnnotationLocation> from(Set<Integer> locations) {
        LinkedHashSet<AnnotationLocation> result = new LinkedHashSet<>();
        if (locations != null) {
            for (Integer location : locations) {
                // Each value is an ordinal; one outside 0..3 throws
                // ArrayIndexOutOfBoundsException.
                result.add(AnnotationLocation.values()[location]);
            }
        }
        if (result.isEmpty())
            result.add(DETAILS);
        return result;
    }
}
