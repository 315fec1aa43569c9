package ro.evvono.edt.base.ui.editor.actions;

import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;
import ro.evvono.edt.base.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * Base for actions that work on the reflection element under the editor cursor.
 */
public abstract class BaseRfAction extends TextEditorAction {
  
  protected IEPluginConfig fPluginConfig;

  public BaseRfAction(ResourceBundle bundle, String prefix, ITextEditor editor, IEPluginConfig pluginConfig) {
    super(bundle, prefix, editor);
    this.fPluginConfig = pluginConfig;
  }
  
  /**
   * Returns null, not an empty list, when there is no editor, provider or document, when the
   * editor is not an AbstractEEditor, or when the input is not a workspace file inside a project;
   * callers must check for null.
   */
  protected List<RfNamedElementActionHyperlink> getRfNamedElementActionHyperlink(
      boolean allowMultiple) {
    ITextEditor editor = getTextEditor();
    if (editor == null) {
      return null;
    }
    IDocumentProvider provider = editor.getDocumentProvider();
    if (provider == null) {
      return null;
    }
    IDocument document = provider.getDocument(editor.getEditorInput());
    if (document == null) {
      return null;
    }
    if (!(editor instanceof AbstractEEditor)) {
      return null;
    }

    // The cursor offset is read before the file checks but is only used when all of them pass.
    int offset = ((AbstractEEditor) editor).getCursor();
    if (!(editor.getEditorInput() instanceof FileEditorInput)) {
      return null;
    }
    IFile file = ((FileEditorInput) editor.getEditorInput()).getFile();
    if (file == null) {
      return null;
    }
    IProject project = file.getProject();
    if (project == null) {
      return null;
    }
    return RfUtils.getRfNamedElementActionHyperlink(fPluginConfig, editor, project, document,
        offset, allowMultiple);
  }
}
