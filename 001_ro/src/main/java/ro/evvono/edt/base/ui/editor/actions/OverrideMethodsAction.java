/*
 * Editor action that lets the user pick inherited methods to override at the cursor and inserts
 * them. run finds the enclosing struct layer, collects the missing methods per scope, shows them
 * in a dialog and passes the selection to OverrideMethodsUtils for insertion; the resulting cursor
 * position is stored for callers to read.
 */
package ro.evvono.edt.base.ui.editor.actions;

import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.ui.editor.override.EOverrideMethodsDialog;
import ro.evvono.edt.base.ui.editor.override.OverrideMethodsUtils;

public class OverrideMethodsAction extends TextEditorAction {

  /**
   * Optional prefix set before run; it is given to the dialog, and its length is passed to the
   * insertion.
   */
  private String replacementPrefix;
  /**
   * Set by run: 0 when nothing was selected, otherwise the position returned by insertInEditor.
   */
  private int cursorPosition;
  private IEPluginConfig pluginConfig;

  public OverrideMethodsAction(ResourceBundle bundle, String prefix, ITextEditor editor, IEPluginConfig pluginConfig) {
    super(bundle, prefix, editor);
    this.pluginConfig = pluginConfig;
  }

  public String getReplacementPrefix() {
    return replacementPrefix;
  }

  public void setReplacementPrefix(String replacementPrefix) {
    this.replacementPrefix = replacementPrefix;
  }

  public int getCursorPosition() {
    return cursorPosition;
  }

  public void setCursorPosition(int cursorPosition) {
    this.cursorPosition = cursorPosition;
  }

  @Override
  public void run() {
    try {
      //Variables
      Map<IRfScope, List<RfMethod>> missingFunctions;
      Map<RfMethod, String> selectedFunctions;
      EOverrideMethodsDialog dlg;
      RfStructLayer scope;


      //Verify editor
      ITextEditor editor = getTextEditor();
      if (!(editor instanceof DVTEditor)) {
        return;
      }


      //Get cursor and scope
      int offset = ((DVTEditor) editor).getCursor();
      scope = OverrideMethodsUtils.INSTANCE.getLocalStructLayer(pluginConfig, editor, true);
      if (scope == null) {
        return;
      }

      //Get functions to be overridden
      missingFunctions = OverrideMethodsUtils.INSTANCE.getOverrideContext(offset, scope);
      // With no candidate methods the dialog is not opened and cursorPosition keeps its previous
      // value.
      if (missingFunctions.isEmpty()) {
        return;
      }

      //Open dialog
      dlg = new EOverrideMethodsDialog(pluginConfig, getReplacementPrefix());
      selectedFunctions = dlg.getSelectedFunctions(missingFunctions);

      //Insert result
      if (selectedFunctions == null || selectedFunctions.isEmpty()) {
        setCursorPosition(0);
      } else {
        // A null prefix counts as length 0; a prefix of "fo" gives 2.
        int prefixLen = getReplacementPrefix() != null ? getReplacementPrefix().length() : 0;
        // offset was read before the dialog opened, so the insertion uses the cursor position from
        // when the action started.
        int cursorPosition = OverrideMethodsUtils.INSTANCE.insertInEditor(pluginConfig, scope,
            (DVTEditor) editor, prefixLen, selectedFunctions, offset);
        setCursorPosition(cursorPosition);
      }

    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }

  }
}
