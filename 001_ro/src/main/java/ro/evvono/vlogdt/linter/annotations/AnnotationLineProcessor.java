/*
 * Common base for the per-source processors. process fills AnnotationResults for the given files
 * and line lists, indexAnnotations builds the field lookups that every processor uses, and
 * skipToEndOfLine supports the tokenizer-based parser.
 */
package ro.evvono.vlogdt.linter.annotations;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

@FunctionalInterface
public interface AnnotationLineProcessor extends AnnotationProcessor {
    public void process(List<Annotation> annotations, Map<String, List<Integer>> fileLines, AnnotationResults result, IProgressMonitor monitor);

    /**
     * Each annotation's value must be a constant of T; with the EnumMaps the callers pass, any
     * other value makes put throw ClassCastException. Lines collect in a set per field, so
     * duplicates collapse, and names are keyed by toString, such as author-mail.
     */
    public default <T> void indexAnnotations(List<Annotation> annotations, Map<T, Set<Integer>> linesByField, Map<String, T> fieldsByName) {
        for (Annotation annotation : annotations) {
            T field = (T) annotation.getValue();
            Set<Integer> lines = linesByField.get(field);
            if (lines == null) {
                lines = new HashSet<Integer>();
                linesByField.put(field, lines);
            }
            lines.add(annotation.getLine());
            fieldsByName.put(field.toString(), field);
        }
    }
    
    /**
     * Consumes tokens up to and including the next line end, or stops at the end of the stream.
     */
    public default void skipToEndOfLine(StreamTokenizer st) throws IOException{
        int nt = StreamTokenizer.TT_EOF;
        do {
            nt = st.nextToken();
        } while (nt != StreamTokenizer.TT_EOL && nt != StreamTokenizer.TT_EOF);
    }
    
}
