/*
 * Provides two shared LSP change annotations, looked up by id: one whose edits apply without user
 * confirmation and one whose edits require confirmation, so the client previews them first.
 */
package ro.evvono.dvt.ls;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.lsp4j.ChangeAnnotation;

public enum LSRefactorUtils {
    INSTANCE;

    public static final String NO_PREVIEW_ANNOTATION = "annotationOk";
    public static final String FORCE_PREVIEW_ANNOTATION = "annotationPreview";

    public final static Map<String, ChangeAnnotation> ANNOTATIONS;
    static {
        // Filled once when the enum class initializes, so every caller sees the same two
        // annotation objects.
        ANNOTATIONS =  new HashMap<String, ChangeAnnotation>();
        ChangeAnnotation annotation = new ChangeAnnotation();
        annotation.setNeedsConfirmation(false);
        ChangeAnnotation annotation2 = new ChangeAnnotation();
        annotation2.setNeedsConfirmation(true);
        ANNOTATIONS.put(NO_PREVIEW_ANNOTATION, annotation);
        ANNOTATIONS.put(FORCE_PREVIEW_ANNOTATION, annotation2);
    }
}
