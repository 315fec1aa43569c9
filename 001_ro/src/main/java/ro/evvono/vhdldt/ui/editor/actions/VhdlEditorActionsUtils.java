/*
 * Gives the shared hyperlink lookup of VhdlEditorActionsUtilsCommon access to an editor's
 * document, and returns null for a null editor. The one instance is created lazily inside a lock
 * the first time it is requested.
 */
package ro.evvono.vhdldt.ui.editor.actions;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Singleton giving access to the document of a {@link DVTEditor}.
 */
public class VhdlEditorActionsUtils extends VhdlEditorActionsUtilsCommon {
  
  private static VhdlEditorActionsUtils instance;

  private static final Object lock = new Object();
  
  public static VhdlEditorActionsUtils getInstance() {
    if (instance == null) {
      synchronized (lock) {
        instance = new VhdlEditorActionsUtils();
      }
    }
    
    return instance;
  }
  
  @Override
  protected IDocument getDocument(DVTEditor editor) {
    if (editor == null) {
      return null;
    }

    return editor.getDocument();
  }
}
