/*
 * Shared contract for the field enums: a yyyy-MM-dd formatter, a lookup by name, and an identity
 * prettify that individual constants override.
 */
package ro.evvono.vlogdt.linter.annotations;

import java.time.format.DateTimeFormatter;

/**
 * Enumerates annotation fields
 * 
 */
public interface AnnotationField {

    static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * Matches the trimmed input case-insensitively against each constant's toString with '_'
     * turned into '-'. So "author-mail" finds AUTHOR_MAIL but "author_mail" does not. Null, blank
     * or unmatched input returns null.
     */
    public static <E extends Enum<E>> E fromString(Class<E> enumClass, String s) {

        E[] constants;

        if (s == null)
            return null;

        s = s.trim();
        if (s.isEmpty())
            return null;

        constants = enumClass.getEnumConstants();
        for (E e : constants)
            if (e.toString().replace('_', '-').toLowerCase().equalsIgnoreCase(s))
                return e;

        return null;
    }

    public default String prettify(String text) {
        return text;
    }
}
