package ro.evvono.dvt.exploratory;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Carries the document, file and, when available, the editor for one explored input; the editor is
 * null when the two-argument constructor is used.
 */
public class EditorInfoWrapper {

  IDocument document;

  DVTEditor editor;

  IFile file;

  /** Creates a new wrapper for the specified editor info */
  public EditorInfoWrapper(IDocument document, IFile file) {
    this.document = document;
    this.file = file;
  }

  /** Creates a new wrapper for the specified editor info */
  public EditorInfoWrapper(DVTEditor editor, IDocument document, IFile file) {
    this.editor = editor;
    this.document = document;
    this.file = file;
  }

  public IDocument getDocument() {
    return document;
  }

  public DVTEditor getEditor() {
    return editor;
  }

  public IFile getFile() {
    return file;
  }

  /** Returns this editor's file path in the local OS */
  public String getFilePath() {
    // Requires a non-null file with a local location; getLocation returns null for resources
    // outside the local file system.
    return file.getLocation().toOSString();
  }

}
