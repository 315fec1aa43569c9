/*
 * Defines the single file system field, last-modified, whose value is a modification time shown as
 * a UTC day.
 */
package ro.evvono.vlogdt.linter.annotations;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;

/**
 * This class enumerates the supported file system fields.
 * 
 */
public enum AnnotationFsField implements AnnotationField {
    LAST_MODIFIED {
        @Override
        public String prettify(String text) {
            try {
                // Parses the text as epoch milliseconds, the unit File.lastModified returns, and
                // formats the UTC date as yyyy-MM-dd.
                return Instant.ofEpochMilli(Long.parseLong(text)).atZone(ZoneId.of("UTC")).format(DATE_FORMAT);
            } catch (DateTimeParseException e) {
                return text;
            }
        }
    };

    @Override
    public String toString() {
        return name().replace('_', '-').toLowerCase();
    }
}
