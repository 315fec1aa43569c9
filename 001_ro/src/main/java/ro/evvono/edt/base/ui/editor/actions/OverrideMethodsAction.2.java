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

/**
 * The action to insert overrides of inherited methods
 */
public class OverrideMethodsAction extends TextEditorAction {

  private IEPluginConfig pluginConfig;
  /**
   * Already-typed text being replaced; its length tells the insertion how many characters to
   * overwrite.
   */
  private String replacementPrefix;
  /**
   * Offset returned to callers after insertion; reset to 0 when the dialog is cancelled or nothing
   * is chosen.
   */
  private int cursorPosition;

  public OverrideMethodsAction(ResourceBundle bundle, String prefix, ITextEditor editor,
      IEPluginConfig pluginConfig) {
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
      // get the active editor from the window
      ITextEditor editor = getTextEditor();
      if (!(editor instanceof DVTEditor)) {
        return;
      }
      DVTEditor currentActiveEditor = (DVTEditor) editor;

      if (currentActiveEditor == null)
        return;

      // get the selected offset in the document
      int cursorOffset = currentActiveEditor.getCursor();

      // get the struct where we're are doing the generating
      RfStructLayer selectedStructLayer = OverrideMethodsUtils.INSTANCE.getLocalStructLayer(pluginConfig, editor, true);
      if (selectedStructLayer == null)
        return;

      // get the methods defined at the level above the local layer
      Map<IRfScope, List<RfMethod>> structLayerFunctions = OverrideMethodsUtils.INSTANCE
          .getOverrideContext(cursorOffset, selectedStructLayer);

      // if no methods were found, exit
      if (structLayerFunctions.isEmpty())
        return;

      // open the dialog
      EOverrideMethodsDialog dialog = new EOverrideMethodsDialog(pluginConfig, replacementPrefix);
      Map<RfMethod, String> selectedFunctions = dialog.getSelectedFunctions(structLayerFunctions);


      // A cancelled dialog or empty selection leaves the document untouched and clears the cursor
      // position.
      if (selectedFunctions == null || selectedFunctions.isEmpty()) {
        setCursorPosition(0);
        return;
      }

      // if some methods where selected, insert them in editor
      int editorCursor = OverrideMethodsUtils.INSTANCE.insertInEditor(pluginConfig, selectedStructLayer, currentActiveEditor, 
          replacementPrefix == null? 0: replacementPrefix.length(), selectedFunctions, cursorOffset);
      
      setCursorPosition(editorCursor);
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }
}
