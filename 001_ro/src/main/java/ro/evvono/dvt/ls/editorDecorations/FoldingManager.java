/*
 * Answers folding range requests by turning the projection annotations of an open document into
 * start and end line pairs. foldingRange maps the request URI to a registered editor, checks the
 * document's line count against a per-language limit from getCodeFoldingNofLines, then walks the
 * annotation model and converts each annotation's character span to lines. Every failed check,
 * including a shutdown in progress, returns null rather than an empty list.
 */
package ro.evvono.dvt.ls.editorDecorations;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.lsp4j.FoldingRange;
import org.eclipse.lsp4j.FoldingRangeRequestParams;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.edt.core.EPluginConfig;
import ro.evvono.vlogdt.utils.Utils;

/**
 * Computes the folding ranges of an open file
 */
public enum FoldingManager {

    INSTANCE;

    /**
     * gets the foldable code lines
     *
     * @param isShutdownCalled boolean value for shutDown is called or not
     * @param params           FoldingRangeRequestParams request
     * @return list of FoldingRange, or null if the file is not folded
     */
    public List<FoldingRange> foldingRange(BooleanSupplier isShutdownCalled, FoldingRangeRequestParams params) {
        // Checked first so that no editor or document work is done once shutdown has begun.
        if (isShutdownCalled.getAsBoolean()) {
            return null;
        }

        String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(params.getTextDocument().getUri());
        DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
        if (editor == null) {
            return null;
        }
        IDocument document = editor.getDocument();

        // Only LSDocument exposes the projection annotation model read below, so other document
        // kinds are never folded.
        if (!(document instanceof LSDocument)) {
            return null;
        }
        // folding is only done for files with fewer lines than the configured limit
        boolean canBeFolded = document.getNumberOfLines() < getCodeFoldingNofLines(editor);
        // Example: a 5000-line file with a limit of 3000 gives 5000 < 3000, which is false, so
        // null is returned. For an unknown language the limit is -1, so no line count passes.
        if (!canBeFolded) {
            return null;
        }

        ProjectionAnnotationModel annotationModel = ((LSDocument) document).getAnnotationModel();
        if (annotationModel == null) {
            return null;
        }

        Iterator<Annotation> iterator = annotationModel.getAnnotationIterator();
        if (iterator == null) {
            return null;
        }
        List<FoldingRange> foldingRanges = new ArrayList<>();
        while (iterator.hasNext()) {
            Object annotation = iterator.next();
            // The iterator yields raw objects, so anything that is not an Annotation is skipped
            // instead of cast.
            if (!(annotation instanceof Annotation)) {
                continue;
            }

            Position position = annotationModel.getPosition((Annotation) annotation);
            if (position == null) {
                continue;
            }
            int startOffset = position.getOffset();
            // The end offset is the span's last character, not one past it. Offset 10 with length
            // 5 ends at 14, so the end line is the line holding that last character.
            int endOffset = startOffset + position.getLength() - 1;
            org.eclipse.lsp4j.Position startPosition = LSUtils.INSTANCE.convertOffsetToPosition(document, startOffset);
            org.eclipse.lsp4j.Position endPosition = LSUtils.INSTANCE.convertOffsetToPosition(document, endOffset);
            // Only the line numbers are kept; the character columns of both positions are dropped.
            foldingRanges.add(new FoldingRange(startPosition.getLine(), endPosition.getLine()));
        }
        return foldingRanges;
    }

    /**
     * Returns the code folding line limit for the editor's language, or -1 if the language is not known
     */
    int getCodeFoldingNofLines(DVTEditor editor) {
        if (editor == null) {
            return -1;
        }
        // Each of VLOG, VHDL and E reads its limit from its own utility class; any other kind
        // falls through to -1.
        LanguageKind languageKind = editor.getLanguageKind();
        if (LanguageKind.VLOG.equals(languageKind)) {
            return Utils.getInstance().getEditorLineCount();
        }
        if (LanguageKind.VHDL.equals(languageKind)) {
            return ro.evvono.vhdldt.utils.Utils.getEditorLineCount();
        }
        if (LanguageKind.E.equals(languageKind)) {
            return ro.evvono.edt.base.utils.Utils.getEditorNumberOfLines(EPluginConfig.getInstance());
        }
        return -1;
    }
}
