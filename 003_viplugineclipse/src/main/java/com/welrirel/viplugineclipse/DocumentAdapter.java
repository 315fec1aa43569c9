/*
 * Adapts the editor's IDocument to the vi layer's document interface. Each read fetches the
 * document again from the editor's document provider and input, so it always uses whatever
 * document the provider currently returns. As a document listener, it remembers the last change
 * and mirrors typed text into Buffer's insert buffer while the layer is in insert or replace mode.
 * Writes go through replace, which only applies edits when the editor is editable and warns once
 * about read-only files. The constructor registers the listener, setLayer must be called before
 * the document changes, and unregister removes the listener.
 */
package com.welrirel.viplugineclipse;

import com.welrirel.viplugineclipse.viimplementation.interfaces.IDocumentAdapter;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;
import com.welrirel.viplugineclipse.viimplementation.util.Line;
import com.welrirel.viplugineclipse.viimplementation.util.Region;
import com.welrirel.viplugineclipse.viimplementation.util.TextUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.startup.core.DVTLogger;

public class DocumentAdapter implements IDocumentListener, IDocumentAdapter {

    private ViLayer layer;
    /**
     * Null until the first document change.
     */
    private DocumentEvent lastEvent = null;
    /**
     * Ensures the read-only warning fires at most once per adapter.
     */
    private boolean firstTime = true;

    private final ITextEditor editor;

    /**
     * Create a Document Adapter for the given editor.
     *
     * @param editor
     */
    public DocumentAdapter(ITextEditor editor) {
        this.editor = editor;

        IDocument document = editor.getDocumentProvider().getDocument(
                editor.getEditorInput());
        document.addDocumentListener(this);
    }

    /**
     * {@inheritDoc}
     */
    public String getTextOfLine(Line line) {
        IDocument document = this.editor.getDocumentProvider().getDocument(
                this.editor.getEditorInput());
        try {
            // IDocument line regions exclude the delimiter, so the text returned has no line
            // ending. An invalid line is logged and yields null.
            return document.get(line.getOffset(), line.getLength());
        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    public String getTextOfLinePos(int linePos) {
        return getTextOfLine(getLine(linePos));
    }

    /**
     * {@inheritDoc}
     */
    public String getText(int offset, int length) {
        IDocument document = this.editor.getDocumentProvider().getDocument(
                this.editor.getEditorInput());
        try {
            return document.get(offset, length);
        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    public int getLength() {
        IDocument document = this.editor.getDocumentProvider().getDocument(
                this.editor.getEditorInput());
        return document.getLength();
    }

    /**
     * {@inheritDoc}
     */
    public void replace(int offset, int length, String text) {
        // The read-only check runs first and has its own editability test. The replacement itself
        // happens only when the editor is editable and is otherwise ignored. Highlighting is reset
        // after each successful replace.
        notifyReadOnly();
        if (this.editor.isEditable()) {
            try {
                IDocument document = this.editor.getDocumentProvider().getDocument(
                        this.editor.getEditorInput());
                document.replace(offset, length, text);
                this.layer.getEditor().resetHighlighting();
            } catch (BadLocationException e) {
                DVTLogger.INSTANCE.logError(e);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void documentAboutToBeChanged(DocumentEvent event) {
        // nothing to do.
    }

    /**
     * {@inheritDoc}
     */
    public void documentChanged(DocumentEvent event) {
        this.lastEvent = event;

        // Only changes whose new text is longer than the replaced span are mirrored, so pure
        // deletions are ignored. Example: buffer "ab" and an event replacing 1 char with "xy" give
        // from=1 and to=2, so the buffer becomes "axy". Typing "c" with length 0 gives from=to=2
        // and appends, giving "abc".
        if ((this.layer.isInInsertMode() || (this.layer.isInReplaceMode()))
                && (event.getText().length() > event.getLength())) {

            int from = Buffer.getInstance().getInsertBuffer().length()
                    - event.getLength();
            // The start is clamped when the event replaced more characters than the buffer holds.
            // For buffer "a" and length 3, from becomes 0 and the whole buffer is replaced.
            if (from < 0) {
                from = 0;
            }
            int to = Buffer.getInstance().getInsertBuffer().length();
            Buffer.getInstance().getInsertBuffer().replace(from, to,
                    event.getText());
        }
    }

    /**
     *
     * @return the last event that occurred
     */
    public DocumentEvent getLastEvent() {
        return this.lastEvent;
    }

    /**
     * Set the ViLayer.
     *
     * @param layer
     */
    public void setLayer(ViLayer layer) {
        this.layer = layer;
    }

    /**
     * {@inheritDoc}
     */
    public void unregister() {
        // Uses the null-checked lookup, since the provider or input may already be gone when this
        // is called.
        IDocument document = this.getDocument();
        if (document != null) {
            document.removeDocumentListener(this);
        }
    }

    /**
     *
     * @return the IDocument for this adapter.
     */
    private IDocument getDocument() {
        IDocumentProvider docProvider = this.editor.getDocumentProvider();
        if (docProvider != null) {
            IEditorInput editorInput = this.editor.getEditorInput();
            if (editorInput != null) {
                return docProvider.getDocument(editorInput);
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public int getNumberOfLines() {
        IDocument document = this.editor.getDocumentProvider().getDocument(
                this.editor.getEditorInput());
        return document.getNumberOfLines();
    }

    /**
     * {@inheritDoc}
     */
    public int getNumberofLines(Region region) {
        int last = getLinePosOfOffset(region.getOffsetEnd());
        int first = getLinePosOfOffset(region.getOffset());
        return last - first + 1;
    }

    /**
     * {@inheritDoc}
     */
    public Line getLine(int linePos) {
        try {
            IDocument document = this.editor.getDocumentProvider().getDocument(
                    this.editor.getEditorInput());
            IRegion regionOfLine = document.getLineInformation(linePos);
            String lineSep;
            lineSep = document.getLineDelimiter(linePos);
            // The last line has no delimiter, so null is turned into "" before building the Line.
            if (lineSep == null) {
                lineSep = "";
            }
            return new Line(regionOfLine.getOffset(), regionOfLine.getLength(),
                    lineSep);
        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    public Line getLineOfOffset(int offset) {
        try {
            IDocument document = this.editor.getDocumentProvider().getDocument(
                    this.editor.getEditorInput());
            int linePos = document.getLineOfOffset(offset);
            IRegion regionOfLine = document.getLineInformation(linePos);
            String lineSep;
            lineSep = document.getLineDelimiter(linePos);
            if (lineSep == null) {
                lineSep = "";
            }
            return new Line(regionOfLine.getOffset(), regionOfLine.getLength(),
                    lineSep);
        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    public int getLinePosOfOffset(int offset) {
        IDocument document = this.editor.getDocumentProvider().getDocument(
                this.editor.getEditorInput());
        // An offset past the end is clamped to the document length, which getLineOfOffset accepts.
        // On BadLocationException it retries with the original offset minus one.
        int realoffset = Math.min(document.getLength(), offset);
        try {
            return document.getLineOfOffset(realoffset);
        } catch (BadLocationException e) {
            // try again with the previous offset
            return getLinePosOfOffset(offset - 1);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean isEmpty() {
        IDocument document = this.editor.getDocumentProvider().getDocument(
                this.editor.getEditorInput());
        if (document.get().length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public String getStandardDelimiter() {
        IDocument document = this.editor.getDocumentProvider().getDocument(
                this.editor.getEditorInput());
        try {
            // The delimiter of the first line is used as the document's standard. Only
            // BadLocationException falls back to the platform delimiter.
            return document.getLineDelimiter(0);
        } catch (BadLocationException e) {
            return TextUtils.DELIMITER_ON_THIS_PLATFORM;
        }
    }

    /**
     * {@inheritDoc}
     */
    public String get() {
        // Whole text through getText, so it returns null if the read fails.
        return getText(0, getLength());
    }

    /**
     * {@inheritDoc}
     */
    public char getCharAt(int offset) {
        // Reads one character through getText at the given offset.
        return getText(offset, 1).charAt(0);
    }

    private boolean isReadOnly() {
        // The read-only state comes from the IFile the editor adapts to. Editors that are not
        // backed by a file count as writable.
        Object adapted = this.editor.getAdapter(IResource.class);
        if (!(adapted instanceof IFile)) {
            return false;
        }

        IFile file = (IFile) adapted;
        return file.isReadOnly();
    }

    /**
     * Notifies the editor once when a modification is attempted on an editable
     * editor whose file is read-only.
     */
    public void notifyReadOnly() {
        // All three conditions must hold: editable editor, read-only file, and no earlier warning
        // from this adapter.
        if (this.editor.isEditable() && this.isReadOnly() && firstTime) {
            this.layer.getEditor().notifyModification();
            this.firstTime = false;
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean isEditable() {
        return this.editor.isEditable();
    }
}
