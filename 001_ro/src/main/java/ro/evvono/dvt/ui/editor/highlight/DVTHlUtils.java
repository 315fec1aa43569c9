/*
 * Drives semantic highlighting for a file in an editor. startHighlight runs the highlighter over
 * the whole document and adds the positions it collected under the semantic highlight category. It
 * then tells the shared listeners in the base class. createHighlightPosition is the factory that
 * the base class's addHighlight calls: it turns an offset into a position covering the word that
 * starts there, or rejects it.
 */
package ro.evvono.dvt.ui.editor.highlight;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * contains a list of utility methods for highlighting
 * 
 */
public class DVTHlUtils extends DVTHlUtilsCommon {

        /**
         * Highlights the whole file with the language's highlighter, unless the plug-in's preference
         * under enabledKey is off (with no plug-in there is no preference to read): the positions
         * found are added to the editor's document and the listeners are told.
         */
        public static void startHighlight(IRfFileDef fileDef, DVTEditor editor, DVTSemanticHighlighter<?> highlighter,
                        AbstractUIPlugin plugin, String enabledKey) {
                if (editor == null || highlighter == null)
                        return;
                IDocument document = editor.getDocument();
                try {
                        // The preference read sits inside the try, so a failure there is logged
                        // rather than thrown.
                        if (plugin != null && !plugin.getPreferenceStore().getBoolean(enabledKey))
                                return;
                        // The range from 0 to the document length covers the whole file.
                        highlighter.highlight(fileDef, null, 0, document.getLength());
                        // The highlighter's map values are copied into a new list before being
                        // added to the document.
                        addHighlightPositions(document, new ArrayList<Position>(highlighter.getHighlightPositions().values()));
                        // Listeners are told only after the positions are added; any exception in
                        // an earlier step skips the notification.
                        fireHighlightChanged(document, fileDef);
                } catch (Exception e) {
                        DVTLogger.INSTANCE.logError(e);
                }
        }
        
        protected static SemanticHighlightPosition createHighlightPosition(IDocument document, int position,
                        HighlightKind kind) {
                try {
                        // The document must be an LSDocument. The editor is found by its file
                        // path, and a file with no open editor gives no position.
                        DVTEditor editor = LSEditorsManager.INSTANCE
                                        .getEditor(((LSDocument) document).getFilePath());

                        if (editor == null)
                                return null;

                        IRegion word = editor.getWordFinder().findWordRegion(document, position);
                        int wordOffset = word.getOffset();
                        int wordLength = word.getLength();

                        // Only a non-empty word that starts exactly at the offset is accepted: if
                        // position is 12 and the word spans offsets 10 to 15, the result is null.
                        if (wordLength <= 0 || wordOffset != position) {
                                return null;
                        }

                        String wordText = document.get(wordOffset, wordLength);

                        List<String> pathSegments = editor.getPathSegments();

                        // A word that appears among the editor's path segments gets no highlight.
                        if ((pathSegments != null) && pathSegments.contains(wordText))
                                return null;

                        // The length comes from the word region, so the highlight covers the whole
                        // word.
                        return new SemanticHighlightPosition(position, wordLength, kind);
                } catch (BadLocationException e) {
                        DVTLogger.INSTANCE.logError(e);
                }

                // Reached only after a BadLocationException has been logged.
                return null;
        }
}
