/*
 * Holds one annotation request: a line, its text, a type, where it applies and a value, plus an
 * optional detail and offset. Equality and hashing use only the text, so two annotations with the
 * same text are equal in hash sets even when their other fields differ.
 */
package ro.evvono.vlogdt.linter.annotations;

import java.util.Set;

/**
 * Instances of this class model annotations.
 * 
 */
public class Annotation {

    /**
     * The processors in this package use this number as an index into the per-line values array,
     * which is sized by the result's infos.
     */
    private final int line;
    private final String text;
    private final AnnotationType type;
    private final Set<AnnotationLocation> locations;
    /**
     * The processors cast this to their own field enum constant, such as an AnnotationGitField,
     * and that constant selects the data to extract.
     */
    private final Object value;
    private String detail;
    private int offset;

    public Annotation(int line, String text, AnnotationType type, Set<AnnotationLocation> locations, Object value) {
        this.line = line;
        this.text = text;
        this.type = type;
        this.locations = locations;
        this.value = value;
    }

    /**
     * Detail and offset are set only here; the five-argument constructor leaves them null and 0.
     */
    public Annotation(int line, String text, AnnotationType type, Set<AnnotationLocation> locations, Object value, String detail, int offset) {
        this(line, text, type, locations, value);
        this.detail = detail;
        this.offset = offset;
    }

    public int getLine() {
        return line;
    }

    public String getText() {
        return text;
    }

    public Set<AnnotationLocation> getLocations() {
        return locations;
    }

    public AnnotationType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public String getDetail() {
        return detail;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public int hashCode() {
        // text must be non-null, or hashCode and equals throw NullPointerException.
        return text.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Annotation))
            return false;
        return text.equals(((Annotation) obj).text);
    }
}
