/*
 * Editor action that jumps to an import for the file open in the editor, handing the plugin
 * config, project and file to GoToImportUtils.
 */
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

public class GoToImportAction extends TextEditorAction {

  private IEPluginConfig pluginConfig;

  public GoToImportAction(ResourceBundle bundle, String prefix, ITextEditor editor, IEPluginConfig pluginConfig) {
    super(bundle, prefix, editor);
    this.pluginConfig = pluginConfig;
  }

  @Override
  public void run() {
    try {

      // instanceof is false for null, so this also returns when there is no editor; editors that
      // are not DVT editors are ignored.
      if (!(getTextEditor() instanceof DVTEditor)) {
        return;
      }
      DVTEditor editor = (DVTEditor) getTextEditor();
      if (editor == null) {
        return;
      }

      IProject project = editor.getProject();
      if (project == null) {
        return;
      }

      // The file comes from the editor's adapter; an editor without a workspace resource does
      // nothing.
      IResource file = editor.getAdapter(IResource.class);

      if (file == null) {
        return;
      }

      //jump to import
      GoToImportUtils.goToImport(pluginConfig, project, file);

    } catch (Exception e) {
      // Any failure is logged rather than passed on to the UI.
      DVTLogger.INSTANCE.logError(e);
    }

  }
}
