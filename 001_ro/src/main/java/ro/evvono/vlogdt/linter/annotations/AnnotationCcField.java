/*
 * Names the clearcase annotate fields that the clearcase processor extracts. The declaration order
 * must match the order of the fields in the processor's -fmt string, because the parser expects
 * markers in values() order.
 */
package ro.evvono.vlogdt.linter.annotations;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Enumerates supported clearcase annotate fields.
 * 
 */
public enum AnnotationCcField implements AnnotationField {
    COMMENT,
    USERNAME,
    FULL_USERNAME,
    DATE {
        @Override
        public String prettify(String text) {
            try {
                // Keeps the part before the first dot of a yyyyMMdd.xxx value and reformats it as
                // yyyy-MM-dd. Any failure, including a missing dot, returns the text unchanged.
                return LocalDate.parse(text.substring(0, text.indexOf('.')), COMPACT_DATE_FORMAT).format(DATE_FORMAT);
            } catch (Exception e) {
                return text;
            }
        }
    };

    private static final DateTimeFormatter COMPACT_DATE_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd");

    @Override
    public String toString() {
        return name().replace('_', '-').toLowerCase();
    }
}
