/*
 * Names the git blame fields that can be extracted. toString gives the lower-case hyphenated form,
 * which matches the header keys in incremental blame output. Some constants override prettify to
 * clean up their values.
 */
package ro.evvono.vlogdt.linter.annotations;

import java.time.Instant;
import java.time.ZoneId;

/**
 * Enumerates supported git blame fields.
 * 
 */
public enum AnnotationGitField implements AnnotationField {
    SHA1,
    AUTHOR,
    AUTHOR_MAIL {
        @Override
        public String prettify(String text) {
            // Turns "<x>" into "x"; a bracket at either end is removed independently of the other.
            return stripAngleBrackets(text);
        }
    },
    AUTHOR_TIME {
        @Override
        public String prettify(String text) {
            // author-time is in seconds since the epoch. The author-tz header is not used, so the
            // day is taken in UTC.
            return formatEpochSeconds(text);
        }
    },
    COMMITTER,
    COMMITTER_MAIL {
        @Override
        public String prettify(String text) {
            return stripAngleBrackets(text);
        }
    },
    COMMITTER_TIME {
        @Override
        public String prettify(String text) {
            return formatEpochSeconds(text);
        }
    },
    SUMMARY;

    @Override
    public String toString() {
        return name().replace('_', '-').toLowerCase();
    }

    private static String formatEpochSeconds(String text) {
        try {
            // Non-numeric text is returned unchanged.
            return Instant.ofEpochSecond(Long.parseLong(text)).atZone(ZoneId.of("UTC")).format(DATE_FORMAT);
        } catch (NumberFormatException e) {
            return text;
        }
    }

    private static String stripAngleBrackets(String text) {
        return text.substring(text.charAt(0) == '<' ? 1 : 0, text.charAt(text.length() - 1) == '>' ? text.length() - 1 : text.length());
    }
}
