/*
 * Holds the per-editor objects the vi layer shares. The editor and document are given at
 * construction; the status line manager, undo manager, caret and bookmark handler are set later
 * through setters and read back as null until then. The document cannot be replaced, while
 * setEditor can swap the editor at any time, so callers always read the current one through
 * getEditor.
 */
package com.welrirel.viplugineclipse.viimplementation.layer;

import com.welrirel.viplugineclipse.BookMarkHandler;
import com.welrirel.viplugineclipse.DocumentAdapter;
import com.welrirel.viplugineclipse.EditorImplementation;
import com.welrirel.viplugineclipse.viimplementation.interfaces.IUndoManager;

public class LayerInformation {
    private EditorImplementation editor;
    private final DocumentAdapter document;
    private ViStatusLineManager slm;
    private IUndoManager undoManager;
    private ViCaret caret;
    private BookMarkHandler bookmark;
    
    public LayerInformation(EditorImplementation editor, DocumentAdapter document) {
        this.editor = editor;
        this.document = document;
    }

    public EditorImplementation getEditor() {
        return editor;
    }

    public DocumentAdapter getDocument() {
        return document;
    }

    public ViStatusLineManager getStatusLineManager() {
        return slm;
    }

    public void setStatusLineManager(ViStatusLineManager slm) {
        this.slm = slm;
    }

    public void setEditor(EditorImplementation editor) {
        this.editor = editor;
    }

    public IUndoManager getUndoManager() {
        return undoManager;
    }

    public void setUndoManager(IUndoManager undoManager) {
        this.undoManager = undoManager;
    }

    public ViCaret getCaret() {
        return caret;
    }

    public void setCaret(ViCaret caret) {
        this.caret = caret;
    }

    public void setBookmark(BookMarkHandler bookmark) {
        this.bookmark = bookmark;
        
    }

    public BookMarkHandler getBookmark() {
        return bookmark;
    }

}
