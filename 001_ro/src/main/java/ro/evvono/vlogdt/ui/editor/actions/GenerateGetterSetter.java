/*
 * Editor action that adds missing getter and setter functions to the class at the cursor. run
 * finds the local class and collects the fields that lack accessors. It lets the user pick
 * functions in a dialog, inserts the chosen ones into the editor and stores the returned position
 * in cursorPosition. Any exception is logged, not thrown.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.ui.editor.override.GetterSetterMethodsUtils;
import ro.evvono.vlogdt.ui.editor.override.VlogGetterSetterMethodsDialog;

public class GenerateGetterSetter extends TextEditorAction {

	/**
	 * Text that precedes the insertion. It configures the dialog, and its length goes to
	 * insertInEditor, with null counting as 0.
	 */
	private String replacementPrefix;

	/**
	 * Position returned by the last insertion, readable after run completes.
	 */
	private int cursorPosition;

	public GenerateGetterSetter(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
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
			RfClass rfLocalClass = GetterSetterMethodsUtils.getInstance().getLocalClass(getTextEditor(), true);
			VlogGetterSetterMethodsDialog dialog = new VlogGetterSetterMethodsDialog(replacementPrefix);

			if (rfLocalClass == null)
				return;

			Map<RfField, List<String>> bindings = GetterSetterMethodsUtils.getInstance()
					.findMissingAccessors(rfLocalClass);

			// No field lacks an accessor, so there is nothing to offer and no dialog is shown.
			if (bindings.isEmpty())
				return;

			List<String> result = dialog.getSelectedFunctions(bindings);
			// A null or empty choice means nothing to insert, so the editor is left unchanged.
			if (result == null || result.isEmpty())
				return;

			// For example, a prefix "get" passes length 3, and a null prefix passes 0.
			setCursorPosition(GetterSetterMethodsUtils.getInstance().insertInEditor(getTextEditor(),
					replacementPrefix == null ? 0 : replacementPrefix.length(), result, bindings));

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

}
