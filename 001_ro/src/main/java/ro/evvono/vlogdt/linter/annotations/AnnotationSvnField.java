/*
 * Lists Subversion annotation fields; DATE converts an ISO-8601 instant to UTC and formats it with
 * DATE_FORMAT, while other fields keep the inherited prettify.
 */
package ro.evvono.vlogdt.linter.annotations;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;

public enum AnnotationSvnField implements AnnotationField{
    AUTHOR,
    DATE {
        @Override
        public String prettify(String string) {
            try {
                // Unparseable input falls back to the raw string.
                return Instant.parse(string).atZone(ZoneId.of("UTC")).format(DATE_FORMAT);
            } catch (DateTimeParseException e) {
                return string;
            }
        }
    }, 
    COMMIT;
    
    public String toString() {
        return this.name().replace('_', '-').toLowerCase();
    }
}
