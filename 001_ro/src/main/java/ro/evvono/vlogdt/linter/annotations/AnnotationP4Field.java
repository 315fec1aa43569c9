/*
 * Lists annotation fields whose raw text can be prettified per field: REVISION_NUMBER loses one
 * trailing colon, DATE is reparsed from yyyy/MM/dd into DATE_FORMAT, and AUTHOR keeps the
 * behaviour inherited from AnnotationField.
 */
package ro.evvono.vlogdt.linter.annotations;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

public enum AnnotationP4Field implements AnnotationField {
    REVISION_NUMBER {
        @Override
        public String prettify(String string) {
            if (string.endsWith(":"))
                return string.substring(0, string.length() - 1);
            return string;
        }
    }, 
    AUTHOR, 
    DATE {
        @Override
        public String prettify(String string) {
            try {
                // Text not matching yyyy/MM/dd is returned unchanged rather than failing.
                return LocalDate.parse(string, P4_DATE_FORMATER).format(DATE_FORMAT);
            } catch (DateTimeParseException | NumberFormatException e) {
                return string;
            }
        }
    };
    
    private static final DateTimeFormatter P4_DATE_FORMATER = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    
    /**
     * REVISION_NUMBER prints as revision-number.
     */
    public String toString() {
        return this.name().replace('_', '-').toLowerCase();
    }
}
