/*
 * Pushes a file's override indicators to the language client as line and character positions.
 * sendAnnotations builds the file URI from the editor's path, keeps only the
 * DVTEditorCommon.OverrideIndicator entries of the given map, converts each offset through
 * LSUtils, and sends the list with a document identifier through LClient.
 */
package ro.evvono.dvt.ls.editorDecorations;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.lsp4j.TextDocumentIdentifier;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.AnnotationsParams;
import ro.evvono.dvt.ls.extendedDataTypes.ShowAnnotationsResponse;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTEditorCommon;

/**
 * Used for sending markers from the server to the client
 */
public enum MarkersManager {

    INSTANCE;

    /**
     * sends the override indicators found in the given annotations to the client,
     * or an empty list if there are no annotations
     *
     * @param editor     the DVTEditor
     * @param annotation Map of Annotations and their positions
     */
    public void sendAnnotations(DVTEditor editor, Map<Annotation, Position> annotation) {
        // Without an editor there is no document or path to report against, so nothing is sent.
        if (editor == null) {
            return;
        }

        IDocument document = editor.getDocument();
        String filePath = editor.getFilePath();
        String fileURI = LSUtils.INSTANCE.convertFilePathToFileURI(filePath);
        TextDocumentIdentifier documentIdentifier = new TextDocumentIdentifier(fileURI);

        if (annotation == null || annotation.isEmpty()) {
            // A null or empty map still sends an empty list for this document rather than skipping
            // the client call.
            LClient.INSTANCE.run(extension -> extension.showAnnotations(new ShowAnnotationsResponse(new ArrayList<>(0), documentIdentifier)));
            return;
        }

        List<AnnotationsParams> annotationParams = new ArrayList<>();
        for (Map.Entry<Annotation, Position> entry : annotation.entrySet()) {
            // Other annotation types are ignored; if none of the entries are override indicators,
            // an empty list is sent below.
            if (!(entry.getKey() instanceof DVTEditorCommon.OverrideIndicator)) {
                continue;
            }
            DVTEditorCommon.OverrideIndicator overrideIndicator = (DVTEditorCommon.OverrideIndicator) entry.getKey();
            // Only the offset of the position is used; its length is not sent.
            org.eclipse.lsp4j.Position position = LSUtils.INSTANCE.convertOffsetToPosition(document, entry.getValue().offset);
            annotationParams.add(new AnnotationsParams(overrideIndicator.getKind(), overrideIndicator.getText(), position.getLine(), position.getCharacter()));
        }

        LClient.INSTANCE.run(extension -> extension.showAnnotations(new ShowAnnotationsResponse(annotationParams, documentIdentifier)));
    }
}
