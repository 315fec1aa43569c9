package ro.evvono.vhdldt.ui.editor.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.ui.editor.VhdlEditor;
import ro.evvono.vhdldt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * Finds the hyperlink at a position only for VHDL editors backed by a workspace file; any other
 * case yields null.
 */
public abstract class VhdlEditorActionsUtilsCommon {
  
  /**
   * Returns the hyperlink at the given position of the editor.
   */
  public RfNamedElementActionHyperlink findHyperlink(DVTEditor editor, int position) {
    // get the IDocument for this editor
    IDocument doc = getDocument(editor);

    if (doc == null) {
      return null;
    }
    
    if (editor instanceof VhdlEditor == false) {
      return null;
    }

    final IEditorInput editorInput = editor.getEditorInput();
    if (editorInput instanceof FileEditorInput == false) {
      return null;
    }

    // get the file from the editor input
    IFile file = ((FileEditorInput) editorInput).getFile();
    if (file == null) {
      return null;
    }

    // returns the eclipse project
    final IProject project = file.getProject();
    if (project == null) {
      return null;
    }
 
    // The document comes from the subclass, so it may differ from the one the editor input would
    // give.
    return RfUtils.getCustomRfNamedElementActionHyperlink(editor, project, doc, position);
  }
  
  /**
   * Gets the document of the editor.
   */
  protected abstract IDocument getDocument(DVTEditor editor);
}
