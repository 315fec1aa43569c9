package ro.evvono.edt.base.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.utils.GoToImportUtils;

/**
 * This action will cause the editor to be scrolled to the corresponding import of the current file
 */
public class GoToImportAction extends TextEditorAction {

  private IEPluginConfig pluginConfig;
  
  /**
   * The plugin config is kept so the import lookup can use the matching plugin's settings.
   */
  public GoToImportAction(ResourceBundle bundle, String prefix, ITextEditor editor,
      IEPluginConfig pluginConfig) {
    super(bundle, prefix, editor);
    this.pluginConfig = pluginConfig;
  }

  @Override
  public void run() {
    try {
      // get the active editor
      if (!(getTextEditor()instanceof DVTEditor)) {
        return;
      }
      DVTEditor editor = (DVTEditor) getTextEditor();
      if (editor == null) {
        return;
      }

      // get the project of the current editor
      IProject project = editor.getProject();
      if (project == null) {
        return;
      }

      // get the resource of the current editor
      IResource editorFileResource = (IResource) editor.getAdapter(IResource.class);
      // Editors whose input does not adapt to a workspace resource have no file to locate an
      // import for.
      if (editorFileResource == null) {
        return;
      }
      
      // go to the import of the current file
      GoToImportUtils.goToImport(pluginConfig, project, editorFileResource);
    } catch (Exception e) {
      // Failures are logged, not rethrown, so a failed jump never breaks the editor action.
      DVTLogger.INSTANCE.logError(e);
    }
  }
}
